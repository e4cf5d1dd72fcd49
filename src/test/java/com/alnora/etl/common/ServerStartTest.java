/*
 * Drives one real server process end to end. Class setup removes the embedded database folder and
 * launches the server, and the tests then run in @Order sequence against that single process,
 * sharing conf, server and web. Test 1 restarts the server, test 3 inserts users, test 4 changes a
 * user row and test 5 deletes and restores a table, so the order matters for the counts checked.
 * HTTP calls use clients with their own cookie stores, and each database check opens its own JDBC
 * connection from the conf values. stop ends the process through the socket protocol and then
 * kills whatever is left.
 */
package com.alnora.etl.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.CookieManager;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The server started from the assembled home with the README's start command: the embedded
 * MariaDB on a first and a second start, the web server child, the socket listener, login and
 * logout, access tokens, showPassword, the refusals, and a backup restored.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerStartTest {

	/**
	 * The home the launcher reports. The conf file, the java binary, the logs folder, the database
	 * folder and the dump path are all resolved under it.
	 */
	static final String HOME = launcherJETL.getHomeDir();
	/**
	 * Filled in firstStart from the server conf file. The keys read are porta for the socket port,
	 * server-web-port-local, string-conexao, usuario and senha.
	 */
	static HashMap<String, String> conf;
	static Process server;
	static String web;

	@BeforeAll
	static void firstStart() throws Exception {
		// Skips the whole class, rather than failing it, when the server class is not on the test
		// classpath.
		assumeTrue(ServerStartTest.class.getResource("/com/alnora/etl/server/common/JiangETLMultiServer.class") != null, "the server is not in the build yet");
		conf = JiangUtilsV2.readConfProperties(HOME + JiangConstants.strServerConfFile);
		web = "http://localhost:" + conf.get("server-web-port-local");
		// Deletes the mariadb folder deepest path first, since reverse order puts children before
		// their parents. The start below is then a first start with no database folder.
		if (new File(HOME + "/mariadb").exists()) {
			try (Stream<Path> files = Files.walk(Path.of(HOME, "mariadb"))) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		start();
	}

	@AfterAll
	static void stop() throws Exception {
		// Only a live process is shut down. The finally block kills descendants and then the
		// process itself, so nothing is left running if shutdown throws or times out.
		if (server != null && server.isAlive()) {
			try {
				shutdown();
			} finally {
				server.descendants().forEach(ProcessHandle::destroyForcibly);
				server.destroyForcibly();
			}
		}
	}

	/** The README's start command, run in the home. */
	static void start() throws Exception {
		// Output and errors go to one file under logs and are appended, so earlier runs' output is
		// kept. The logs folder is not created here.
		server = new ProcessBuilder(HOME + "/jre/bin/java", "-Djava.io.tmpdir=" + HOME + "/tmp", "-cp", "lib/*", "com.alnora.etl.common.launcherJETL")
				.directory(new File(HOME)).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(HOME + "/logs/server-start-test.out"))).start();
		// Ready means a login that answers a profile and an open socket port together. Refused
		// connections while the server starts count as not ready (see waitFor).
		waitFor(180, () -> login(client(), "admin", "jetladmin").has("profile") && open(Integer.parseInt(conf.get("porta"))));
	}

	/** The SHUTDOWN command of the socket protocol; the server stops its children and MariaDB. */
	static void shutdown() throws Exception {
		// The protocol order is fixed: read the greeting line, send the version, expect VERSAO_OK,
		// send SHUTDOWN, expect COMANDO_ACEITO, then send the login.
		try (Socket socket = new Socket("localhost", Integer.parseInt(conf.get("porta")))) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// the server writes the object stream header before its greeting line
			ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
			in.readLine();
			out.println(JiangConstants.strVersion);
			assertEquals("VERSAO_OK", ois.readObject());
			out.println("SHUTDOWN");
			assertEquals("COMANDO_ACEITO", ois.readObject());
			out.println("admin");
		}
		// The process must exit within 60 s, and then the web port and the database port must both
		// close before shutdown returns.
		assertTrue(server.waitFor(60, java.util.concurrent.TimeUnit.SECONDS), "server stopped");
		int intDBPort = Integer.parseInt(conf.get("string-conexao").split(":")[3].split("/")[0]);
		waitFor(60, () -> !open(Integer.parseInt(conf.get("server-web-port-local"))) && !open(intDBPort));
	}

	@Test
	@Order(1)
	void serverComesUpOnFirstAndSecondStartAndStops() throws Exception {
		// Relies on firstStart; after a first start the admin user must exist exactly once.
		assertTrue(open(Integer.parseInt(conf.get("porta"))), "socket listener");
		assertEquals(1, count("SELECT COUNT(0) FROM JETL_T_USER WHERE LOGIN = 'admin'"));
		// start logs in while it waits, so the count after the restart can exceed this one only if
		// the rows written before the restart were kept.
		int intLogins = count("SELECT COUNT(0) FROM JETL_E_LOGIN_DETAIL");
		shutdown();
		start();
		// the second start keeps the data of the first
		assertTrue(count("SELECT COUNT(0) FROM JETL_E_LOGIN_DETAIL") > intLogins);
	}

	@Test
	@Order(2)
	void loginAnswersUserAndProfileAndLogoutEndsTheSession() throws Exception {
		CookieManager cookies = new CookieManager();
		HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();
		// A failed login first, so the client already holds a session cookie to compare with the
		// one after a successful login.
		login(http, "admin", "wrong");
		String strSessionBefore = cookies.getCookieStore().getCookies().toString();
		JsonObject user = login(http, "admin", "jetladmin");
		// the login renews the session id: an id known before it gains no rights
		assertNotEquals(strSessionBefore, cookies.getCookieStore().getCookies().toString());
		assertEquals(1, user.get("userID").getAsInt());
		assertEquals("ADMIN", user.getAsJsonObject("profile").get("profileName").getAsString());
		// The exact number of profilePermission entries the ADMIN profile must carry.
		assertEquals(168, user.getAsJsonObject("profile").getAsJsonArray("profilePermission").size());
		// showPassword answers only while the session is logged in; after logout the same servlet
		// refuses with Access Denied.
		assertEquals("jetladmin", JsonParser.parseString(post(http, "/servlet/showPassword", "{\"password\":\"iKMJzRtSctzNitm9vfXBcF==\"}").body()).getAsJsonObject().get("password").getAsString());
		assertEquals("admin", JsonParser.parseString(post(http, "/servlet/logout", "{}").body()).getAsJsonObject().get("login").getAsString());
		assertEquals("Access Denied", message(post(http, "/servlet/showPassword", "{\"password\":\"x\"}")));
	}

	@Test
	@Order(3)
	void refusals() throws Exception {
		// A wrong password and an unknown login get the same message, so the answer does not say
		// which one was wrong.
		assertEquals("User not found", login(client(), "admin", "wrong").get("message").getAsString());
		assertEquals("User not found", login(client(), "nobody", "jetladmin").get("message").getAsString());
		// Users are inserted straight through JDBC with the same stored password value used in the
		// showPassword check. The password matches, so only FG_ATV 'N' can cause the refusal.
		update("INSERT INTO JETL_T_USER (LOGIN, FULL_NAME, FG_ATV, PASSWORD, PROFILE_ID, LOGIN_OFFLINE) VALUES (?, ?, ?, ?, 1, ?)", "inactive", "Inactive", "N", "iKMJzRtSctzNitm9vfXBcF==", "Y");
		assertEquals("Login Inactive !!!", login(client(), "inactive", "jetladmin").get("message").getAsString());
		// This user is active with FG_ATV 'S' but has LOGIN_OFFLINE 'N'. Its login, sent with
		// loginForce 1, must be refused for its authentication type.
		update("INSERT INTO JETL_T_USER (LOGIN, FULL_NAME, FG_ATV, PASSWORD, PROFILE_ID, LOGIN_OFFLINE) VALUES (?, ?, ?, ?, 1, ?)", "online", "Online only", "S", "iKMJzRtSctzNitm9vfXBcF==", "N");
		assertEquals("Authetication Type Not Authorized !!!", message(post(client(), "/servlet/login", "{\"login\":\"online\",\"password\":\"jetladmin\",\"loginForce\":1}")));
		HttpClient http = client();
		// A new client has no session, so the token request is denied.
		assertEquals("Access Denied", JsonParser.parseString(post(http, "/servlet/userGenerateAccessToken", "{\"userID\":1}").body()).getAsJsonObject().get("message").getAsString());
		HttpResponse<String> response = http.send(HttpRequest.newBuilder(URI.create(web + "/servlet/showPassword")).header("Content-Type", "text/plain")
				.POST(HttpRequest.BodyPublishers.ofString("{}")).build(), HttpResponse.BodyHandlers.ofString());
		// Both calls must get HTTP 406: showPassword because the content type is text/plain, and
		// alertDelete because no Content-Type header is sent.
		assertEquals(406, response.statusCode());
		response = http.send(HttpRequest.newBuilder(URI.create(web + "/servlet/alertDelete")).POST(HttpRequest.BodyPublishers.ofString("{}")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(406, response.statusCode());
	}

	@Test
	@Order(4)
	void accessTokenLogsInABearerRequest() throws Exception {
		HttpClient http = client();
		login(http, "admin", "jetladmin");
		String strToken = JsonParser.parseString(post(http, "/servlet/userGenerateAccessToken", "{\"userID\":1}").body()).getAsJsonObject().get("accessToken").getAsString();
		// the client keeps the token on the user (UserSave's userAccessToken)
		update("UPDATE JETL_T_USER SET ACCESS_TOKEN = ? WHERE USER_ID = 1", strToken);
		// A fresh client with no session cookie, so only the Bearer header can authenticate, and
		// an answer naming admin shows that it did.
		HttpResponse<String> response = client().send(HttpRequest.newBuilder(URI.create(web + "/servlet/userGenerateAccessToken")).header("Content-Type", "application/json")
				.header("Authorization", "Bearer " + strToken).POST(HttpRequest.BodyPublishers.ofString("{\"userID\":1}")).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals("admin", JsonParser.parseString(response.body()).getAsJsonObject().get("login").getAsString());
		// a login by the token alone: the detail row takes the login of the user found
		JsonObject user = JsonParser.parseString(post(client(), "/servlet/login", "{\"jetl_access_token\":\"" + strToken + "\"}").body()).getAsJsonObject();
		assertTrue(user.get("login").getAsString().equals("admin") && !user.has("message"), user.toString());
		// Expects exactly two STATUS 3 rows carrying this token, one for each of the two token
		// requests above.
		assertEquals(2, count("SELECT COUNT(0) FROM JETL_E_LOGIN_DETAIL WHERE STATUS = 3 AND LOGIN = 'admin' AND WEB_ACCESS_TOKEN = '" + strToken + "'"));
		assertEquals("User not found", message(post(client(), "/servlet/login", "{\"jetl_access_token\":\"nope\"}")));
		// A rejected token is recorded as well, with STATUS 4 and the refusal message.
		assertEquals(1, count("SELECT COUNT(0) FROM JETL_E_LOGIN_DETAIL WHERE STATUS = 4 AND MESSAGE = 'User not found' AND WEB_ACCESS_TOKEN = 'nope'"));
	}

	@Test
	@Order(5)
	void backupIsWrittenAndRestored() throws Exception {
		HttpClient http = client();
		login(http, "admin", "jetladmin");
		String strFile = HOME + "/dump/server-start-test.sql";
		// Removing any old dump first makes the length check below prove that this run wrote it.
		new File(strFile).delete();
		// Success is recognised by comparing against the text messageFormat gives for its key, not
		// against a literal.
		assertEquals(JiangUtilsV2.messageFormat("1.127"), message(post(http, "/servlet/backupRestore", "{\"backupRestoreType\":\"BACKUP\",\"destinationFile\":\"" + strFile + "\"}")));
		assertTrue(new File(strFile).length() > 0);
		// Emptying the table gives the restore something to bring back; exactly one row must
		// return.
		update("DELETE FROM JETL_R_COMPANY_SECTOR");
		assertEquals(JiangUtilsV2.messageFormat("1.122"), message(post(http, "/servlet/backupRestore", "{\"backupRestoreType\":\"RESTORE\",\"destinationFile\":\"" + strFile + "\",\"port\":\"0\"}")));
		assertEquals(1, count("SELECT COUNT(0) FROM JETL_R_COMPANY_SECTOR"));
	}

	/**
	 * Each call gives a client with its own empty cookie store, so it starts with no session.
	 */
	static HttpClient client() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	/**
	 * The JSON is built by concatenation, so it only works for logins and passwords with no
	 * characters that need JSON escaping.
	 */
	static JsonObject login(HttpClient http, String strLogin, String strPassword) throws Exception {
		return JsonParser.parseString(post(http, "/servlet/login", "{\"login\":\"" + strLogin + "\",\"password\":\"" + strPassword + "\"}").body()).getAsJsonObject();
	}

	static HttpResponse<String> post(HttpClient http, String strPath, String strBody) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(web + strPath)).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(strBody)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static String message(HttpResponse<String> response) {
		return JsonParser.parseString(response.body()).getAsJsonObject().get("message").getAsString();
	}

	static Connection db() throws Exception {
		return DriverManager.getConnection(conf.get("string-conexao"), conf.get("usuario"), conf.get("senha"));
	}

	/**
	 * Reads the first column of the first row, which suits COUNT queries returning one row. The
	 * SQL runs as given, so any values in it are inlined by the caller.
	 */
	static int count(String strSQL) throws Exception {
		try (Connection conn = db(); ResultSet rs = conn.createStatement().executeQuery(strSQL)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Binds every parameter as a String, in order. Numeric values such as PROFILE_ID are therefore
	 * written into the SQL at the call sites.
	 */
	static void update(String strSQL, String... arrParams) throws Exception {
		try (Connection conn = db(); PreparedStatement pstmt = conn.prepareStatement(strSQL)) {
			for (int i = 0; i < arrParams.length; i++) {
				pstmt.setString(i + 1, arrParams[i]);
			}
			pstmt.executeUpdate();
		}
	}

	/**
	 * A port counts as open when a TCP connect succeeds; any failure, refused or otherwise, reads
	 * as closed.
	 */
	static boolean open(int intPort) {
		try (Socket socket = new Socket("localhost", intPort)) {
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Polls once a second until the condition holds, and an exception from the condition counts as
	 * not yet. With 60 s that is about 60 tries before AssertionError is thrown.
	 */
	static void waitFor(int intSeconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + intSeconds * 1000L;
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.call()) {
					return;
				}
			} catch (Exception ex) {
			}
			Thread.sleep(1000);
		}
		throw new AssertionError("not reached in " + intSeconds + " s");
	}
}
