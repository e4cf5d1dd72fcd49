package com.alnora.etl.servlet;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.net.CookieManager;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;

/**
 * The program as its web users reach it: the server is started once from the home that the build
 * assembled (the working directory of the tests), and JSON is posted to /servlet/* with the session
 * cookie of a login.
 */
public final class JetlWeb {

	static final HashMap<String, String> CONF = JiangUtilsV2.readConfProperties(new File(JiangConstants.strServerConfFile.substring(1)).getAbsolutePath());
	static final int PORT = Integer.getInteger("jetl.web.port", Integer.parseInt(CONF.get("server-web-port-local")));
	private static Process server;

	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	public static synchronized void start() throws Exception {
		if (open(PORT)) {
			return;
		}
		assumeTrue(JetlWeb.class.getResource("/com/alnora/etl/server/common/JiangETLMultiServer.class") != null, "the server is not in the build yet");
		// a server that another test class stopped may still be closing its socket port and database
		int dbPort = Integer.parseInt(CONF.get("string-conexao").replaceAll(".*://[^:/]+:(\\d+)/.*", "$1"));
		for (int i = 0; i < 120 && (open(Integer.parseInt(CONF.get("porta"))) || open(dbPort)); i++) {
			Thread.sleep(500);
		}
		server = new ProcessBuilder(new File("jre/bin/java").getPath(), "-Djava.io.tmpdir=" + new File("tmp").getAbsolutePath(), "-cp", "lib/*", "com.alnora.etl.common.launcherJETL")
				.redirectErrorStream(true).redirectOutput(new File("logs/test-server.out")).start();
		for (int i = 0; i < 240 && !open(PORT); i++) {
			assertTrue(server.isAlive(), "the server stopped, see logs/test-server.out");
			Thread.sleep(500);
		}
		assertTrue(open(PORT), "no web server on port " + PORT);
	}

	/** Stops the server that start() started, with its children (web server, cache server, database). */
	public static synchronized void stop() throws Exception {
		if (server != null) {
			server.descendants().forEach(ProcessHandle::destroy);
			server.destroy();
			server.waitFor();
			for (int i = 0; i < 60 && open(PORT); i++) {
				Thread.sleep(500);
			}
			server = null;
		}
	}

	private static boolean open(int port) {
		try (Socket socket = new Socket("localhost", port)) {
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/** A session of the admin of the seed. */
	public static JetlWeb admin() throws Exception {
		return login("admin", "jetladmin");
	}

	static JetlWeb login(String login, String password) throws Exception {
		start();
		JetlWeb web = new JetlWeb();
		JsonObject user = web.post("login", "{\"login\": \"" + login + "\", \"password\": \"" + password + "\"}").getAsJsonObject();
		assertTrue(user.get("userID").getAsInt() > 0, user.toString());
		return web;
	}

	/** The metadata database of the program, as its conf file names it (fixture rows that only a job run would write). */
	static Connection db() throws Exception {
		return DriverManager.getConnection(CONF.get("string-conexao"), CONF.get("usuario"), CONF.get("senha"));
	}

	static void sql(String statement, Object... parameters) throws Exception {
		try (Connection connection = db(); PreparedStatement pstmt = connection.prepareStatement(statement)) {
			for (int i = 0; i < parameters.length; i++) {
				pstmt.setObject(i + 1, parameters[i]);
			}
			pstmt.execute();
		}
	}

	String text(String servlet, String json) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + "/servlet/" + servlet))
				.header("Content-Type", "application/json; charset=UTF-8").POST(HttpRequest.BodyPublishers.ofString(json)).build();
		return http.send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	public JsonElement post(String servlet, String json) throws Exception {
		return JsonParser.parseString(text(servlet, json));
	}
}
