/*
 * Runs the SQL editor servlets of the web API against a connection row, saved once at class start,
 * that points at the program's own metadata database. editor() adds that connection id and SQL
 * slot 1 to every request, so all tests share one connection, and the cache test reads back what
 * it stored in that slot.
 */
package com.alnora.etl.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import java.util.HashMap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The SQL editor of the web API on a connection row that points at the metadata MariaDB. */
class SqlEditorTest {

	/**
	 * Stops the program once every test has run.
	 */
	@AfterAll
	static void stopServer() throws Exception {
		JetlWeb.stop();
	}

	static JetlWeb web;
	static int connectionID;

	/**
	 * Every test uses this admin session and the connection created here.
	 */
	@BeforeAll
	static void connection() throws Exception {
		web = JetlWeb.admin();
		connectionID = metadataConnection(web);
	}

	/** A new connection row with the metadata database of the conf file. */
	static int metadataConnection(JetlWeb web) throws Exception {
		// The URL, user and password come from the conf entries string-conexao, usuario and senha,
		// so the editor reaches the database the program keeps its metadata in.
		HashMap<String, String> conf = JetlWeb.CONF;
		JsonObject saved = web.post("connectionSave", "{\"connectionID\": 0, \"connectionName\": \"metadata" + System.nanoTime() % 1000000
				+ "\", \"connectionURL\": \"" + conf.get("string-conexao") + "\", \"connectionUser\": \"" + conf.get("usuario")
				+ "\", \"connectionPasswordChanged\": \"true\", \"connectionPassword\": \"" + conf.get("senha")
				+ "\", \"connectionFgAtv\": \"S\", \"connectionTypeID\": " + typeID(web, "MARIADB")
				+ ", \"connectionInitialSQL\": \"\", \"connectionGroupID\": 1, \"connectionRetryAttempts\": 0, \"connectionComments\": \"\"}").getAsJsonObject();
		return saved.get("connectionID").getAsInt();
	}

	/**
	 * Finds a connection type's id by its shdesc among all types; a missing type fails the test
	 * with an AssertionError that names it.
	 */
	static int typeID(JetlWeb web, String shdesc) throws Exception {
		for (var type : web.post("connectionTypeGetAll", "{}").getAsJsonArray()) {
			if (type.getAsJsonObject().get("shdesc").getAsString().equals(shdesc)) {
				return type.getAsJsonObject().get("connectionTypeID").getAsInt();
			}
		}
		throw new AssertionError(shdesc);
	}

	/**
	 * The json argument is spliced in right after sqlNumber, so it must be empty or begin with a
	 * comma.
	 */
	String editor(String servlet, String json) throws Exception {
		return web.text(servlet, "{\"connectionID\": " + connectionID + ", \"sqlNumber\": 1" + json + "}");
	}

	@Test
	void runSQL() throws Exception {
		String result = editor("sqlEditorRunSQL", ", \"sqlText\": \"SELECT SHDESC FROM JETL_R_PERMISSION WHERE SHDESC = 'SQL_EDITOR'\", \"maxTotalRecords\": 10");
		// Result columns are keyed by the column name with a C1_ prefix, and an empty message
		// means the query ran without error.
		assertTrue(result.contains("\"C1_SHDESC\":\"SQL_EDITOR\""), result);
		assertTrue(result.contains("\"message\":\"\""), result);
	}

	@Test
	void findObjectColumnsAndExplorer() throws Exception {
		// The reply is upper-cased before the check, so its letter case does not matter.
		assertTrue(editor("sqlEditorFindObject", ", \"searchObject\": \"JETL_R_PERMISSION\"").toUpperCase().contains("JETL_R_PERMISSION"));
		String columns = editor("sqlEditorGetColumns", "");
		// On failure, only the first 500 characters of the reply are shown.
		assertTrue(columns.contains("\"PERMISSION_ID\""), columns.substring(0, Math.min(500, columns.length())));
		assertTrue(editor("sqlEditorRestoreCacheAutocompleteSQL", "").contains("\"PERMISSION_ID\""));
		String menu = editor("sqlEditorGetDBExplorerMenu", ", \"parentObject\": \"\"");
		// The explorer's root level lists the metadata database under the key databases.bdjetl.
		assertTrue(menu.contains("\"key\":\"databases.bdjetl\""), menu);
	}

	@Test
	void cacheAndRestore() throws Exception {
		// Caches the text with a title in slot 1; the steps below then list, restore and delete
		// that entry, in that order.
		String cached = editor("sqlEditorCacheSQL", ", \"sqlText\": \"SELECT 42\", \"maxTotalRecords\": 10, \"sqlTitle\": \"answer\"");
		assertTrue(cached.contains("SQL Cache saved successfully."), cached);
		assertTrue(editor("sqlEditorGetCacheSQLAvailable", "").contains("\"sqlTitle\":\"answer\""));
		assertEquals("SELECT 42", web.post("sqlEditorRestoreCacheSQL", "{\"connectionID\": " + connectionID + ", \"sqlNumber\": 1}").getAsJsonObject().get("sqlText").getAsString());
		editor("sqlEditorCacheSQLDelete", "");
		// After the delete, the list of cached SQL is an empty JSON array.
		assertEquals("[]", editor("sqlEditorGetCacheSQLAvailable", ""));
	}

	@Test
	void stop() throws Exception {
		// No query is started first, yet the reply must still report the interruption.
		assertTrue(editor("sqlEditorStopSQL", "").contains("Connection was interrupted successfully!!!"));
	}
}
