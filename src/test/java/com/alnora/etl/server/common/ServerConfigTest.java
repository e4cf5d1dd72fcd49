/*
 * Checks how JiangETLMultiServer.setConfig turns a conf file under a home directory into the
 * static mapConnection. It does this once for the shipped file and once for each JDBC URL family,
 * using a minimal file in a temp home. The family test redirects the static
 * JiangConstants.strServerConfFile, and restoreConfFile puts the original back after every test so
 * later readers of that static see the shipped path.
 */
package com.alnora.etl.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.launcherJETL;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The server reads its conf file as its main does: JiangETLMultiServer.setConfig(home), run from
 * the assembled home (the tests' working directory).
 */
class ServerConfigTest {

	/**
	 * Captured when the instance is created, before the test body changes the static path.
	 */
	private final String strConfFile = JiangConstants.strServerConfFile;

	@AfterEach
	void restoreConfFile() {
		JiangConstants.strServerConfFile = strConfFile;
	}

	@Test
	void shippedConfIsReadWithTheShippedKey() {
		JiangETLMultiServer.setConfig(launcherJETL.getHomeDir());
		assertEquals("jdbc:mariadb://localhost:3307/bdjetl", JiangETLMultiServer.mapConnection.get("string-conexao"));
		assertEquals("JIANGADM", JiangETLMultiServer.mapConnection.get("usuario"));
		assertEquals("jetlmd2024", JiangETLMultiServer.mapConnection.get("senha"));
		assertEquals("org.mariadb.jdbc.Driver", JiangETLMultiServer.mapConnection.get("driver-class"));
		assertEquals("MARIADB", JiangETLMultiServer.mapConnection.get("tipo-conexao"));
		assertEquals("S", JiangETLMultiServer.mapConnection.get("server-db-local"));
		assertEquals("S", JiangETLMultiServer.mapConnection.get("server-web-local"));
		assertEquals("8080", JiangETLMultiServer.mapConnection.get("server-web-port-local"));
		assertEquals("4444", JiangETLMultiServer.mapConnection.get("porta"));
		assertEquals("4445", JiangETLMultiServer.mapConnection.get("cache-port"));
	}

	@Test
	void connectionTypeFollowsTheDriverOfEachFamily() throws Exception {
		// Temporary home under the real home's tmp directory; it gets a conf subfolder so
		// setConfig finds /conf/family.properties relative to it.
		Path home = Files.createTempDirectory(Path.of(launcherJETL.getHomeDir(), "tmp"), "conf");
		Files.createDirectories(home.resolve("conf"));
		JiangConstants.strServerConfFile = "/conf/family.properties";
		String[][] arrFamilies = {
				{"jdbc:mariadb://db.example:3306/x", "MARIADB"},
				{"jdbc:oracle:thin:@db.example:1521:x", "ORACLE"},
				{"jdbc:sqlserver://db.example:1433", "SQL SERVER"},
				{"jdbc:db2://db.example:50000/x", "DB2"},
				{"jdbc:mysql://db.example:3306/x", "MYSQL"},
				{"jdbc:hsqldb:mem:x", "HSQLDB"},
				{"jdbc:teradata://db.example/x", "TERADATA"},
				{"jdbc:postgresql://db.example/x", "POSTGRESQL"},
				{"jdbc:ucanaccess://x.accdb", "MS ACCESS"},
				{"jdbc:firebirdsql://db.example/x", "FIREBIRD"}};
		for (String[] arrFamily : arrFamilies) {
			Files.writeString(home.resolve("conf/family.properties"), "#JETL Server properties\njetl.mdconnstring=" + arrFamily[0] + "\njetl.mdconnuser=u\n");
			JiangETLMultiServer.setConfig(home.toString());
			assertEquals(arrFamily[1], JiangETLMultiServer.mapConnection.get("tipo-conexao"), arrFamily[0]);
			// None of these files sets a local database, so server-db-local comes back N for every
			// URL, the in-memory hsqldb one included.
			assertEquals("N", JiangETLMultiServer.mapConnection.get("server-db-local"), arrFamily[0]);
		}
	}
}
