package com.alnora.etl.servlet;

import static org.junit.jupiter.api.Assertions.assertTrue;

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

/**
 * The program as its web users reach it: the server is started once from the home that the build
 * assembled (the working directory of the tests), and JSON is posted to /servlet/* with the session
 * cookie of a login.
 */
final class JetlWeb {

	static final int PORT = Integer.getInteger("jetl.web.port", 8080);
	static final String ADMIN = System.getProperty("jetl.admin", "admin");
	static final String PASSWORD = System.getProperty("jetl.admin.password", "admin");
	private static Process server;

	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	static synchronized void start() throws Exception {
		if (server != null || open(PORT)) {
			return;
		}
		server = new ProcessBuilder(new File("jre/bin/java").getPath(), "-cp", "lib/*", "com.alnora.etl.common.launcherJETL")
				.redirectErrorStream(true).redirectOutput(new File("logs/test-server.out")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			server.descendants().forEach(ProcessHandle::destroy);
			server.destroy();
		}));
		for (int i = 0; i < 240 && !open(PORT); i++) {
			assertTrue(server.isAlive(), "the server stopped, see logs/test-server.out");
			Thread.sleep(500);
		}
		assertTrue(open(PORT), "no web server on port " + PORT);
	}

	private static boolean open(int port) {
		try (Socket socket = new Socket("localhost", port)) {
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/** A session of the admin of the seed. */
	static JetlWeb admin() throws Exception {
		return login(ADMIN, PASSWORD);
	}

	static JetlWeb login(String login, String password) throws Exception {
		start();
		JetlWeb web = new JetlWeb();
		JsonObject user = web.post("login", "{\"login\": \"" + login + "\", \"password\": \"" + password + "\"}").getAsJsonObject();
		assertTrue(user.get("userID").getAsInt() > 0, user.toString());
		return web;
	}

	String text(String servlet, String json) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + "/servlet/" + servlet))
				.header("Content-Type", "application/json; charset=UTF-8").POST(HttpRequest.BodyPublishers.ofString(json)).build();
		return http.send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	JsonElement post(String servlet, String json) throws Exception {
		return JsonParser.parseString(text(servlet, json));
	}
}
