/*
 * Base of the host stand-ins in this package (small HTTP servers on loopback that take the place
 * of outside hosts a job talks to: SMS and WhatsApp gateways, MS Graph, SharePoint, Tableau,
 * Twitter). It serves requests with one handler and keeps what it received.
 */
package com.alnora.etl.standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public abstract class StandInServer {
	protected HttpServer server;

	/** Starts on 127.0.0.1:port (0 picks a free port). */
	public StandInServer start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				byte[] body = readAll(exchange.getRequestBody());
				handle(exchange, body);
			} catch (Exception ex) {
				try {
					send(exchange, 500, "text/plain", ex.toString());
				} catch (Exception sendEx) {
				}
			} finally {
				exchange.close();
			}
		});
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getURL() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	protected abstract void handle(HttpExchange exchange, byte[] body) throws Exception;

	protected static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		is.transferTo(baos);
		return baos.toByteArray();
	}

	protected static void send(HttpExchange exchange, int status, String contentType, String body) throws Exception {
		send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	protected static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		}
	}

	/** The fields of a query string or an x-www-form-urlencoded body. */
	protected static LinkedHashMap<String, String> form(String text) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		if (text == null || text.equals("")) {
			return map;
		}
		for (String pair : text.split("&")) {
			int i = pair.indexOf("=");
			String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			map.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	/** The parts of a multipart/form-data body: name -> {filename or null, bytes}. */
	protected static LinkedHashMap<String, Object[]> multipart(String contentType, byte[] body) {
		LinkedHashMap<String, Object[]> parts = new LinkedHashMap<String, Object[]>();
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			parts.put(name.group(1), new Object[] { file.find() ? file.group(1) : null, content.getBytes(StandardCharsets.ISO_8859_1) });
		}
		return parts;
	}
}
