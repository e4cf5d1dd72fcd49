/*
 * Stand-in for the SMS gateway (JETL_U_CONFIG URL_SMS) and the WhatsApp gateway (a WHATSAPP
 * connection's URL) that JiangUtils.enviaSMS and WhatsAppUtils post to. It checks each request
 * (credentials when it was given some, a phone number of digits, a message) and keeps the messages
 * it accepts; GET /received lists them as JSON. Credentials are checked on WhatsApp requests.
 * Run: java -cp ... com.alnora.etl.standin.GatewayStandIn <port> [user password]
 */
package com.alnora.etl.standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

public class GatewayStandIn extends StandInServer {
	private final String user;
	private final String password;
	/** Accepted messages: channel (sms, whatsapp, whatsapp-group), to, message, file name. */
	public final List<LinkedHashMap<String, String>> received = new CopyOnWriteArrayList<LinkedHashMap<String, String>>();

	public GatewayStandIn(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public static void main(String[] args) throws Exception {
		GatewayStandIn standIn = new GatewayStandIn(args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
		standIn.start(Integer.parseInt(args[0]));
		System.out.println("Gateway stand-in on " + standIn.getURL());
	}

	@Override
	protected void handle(HttpExchange exchange, byte[] body) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (exchange.getRequestMethod().equals("GET") && path.equals("/received")) {
			send(exchange, 200, "application/json", new Gson().toJson(received));
			return;
		}
		// The SMS gateway is addressed by its URL alone (URL_SMS); WhatsApp requests carry the connection's credentials.
		if (user != null && path.contains("/messages/")) {
			String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
			String bearer = "Bearer " + password;
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			if (!expected.equals(auth) && !bearer.equals(auth)) {
				send(exchange, 401, "application/json", "{\"error\":\"unauthorized\"}");
				return;
			}
		}
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type") == null ? "" : exchange.getRequestHeaders().getFirst("Content-Type");
		LinkedHashMap<String, String> message = new LinkedHashMap<String, String>();
		if (path.endsWith("/messages/text")) {
			JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			boolean group = path.startsWith("/groups");
			message.put("channel", group ? "whatsapp-group" : "whatsapp");
			message.put("to", json.has(group ? "group" : "to") ? json.get(group ? "group" : "to").getAsString() : "");
			message.put("message", json.has("message") ? json.get("message").getAsString() : "");
			if (group) {
				message.put("groupCreator", json.has("groupCreator") ? json.get("groupCreator").getAsString() : "");
			}
		} else if (path.endsWith("/messages/media")) {
			LinkedHashMap<String, Object[]> parts = multipart(contentType, body);
			boolean group = path.startsWith("/groups");
			message.put("channel", group ? "whatsapp-group" : "whatsapp");
			message.put("to", parts.containsKey(group ? "group" : "to") ? new String((byte[]) parts.get(group ? "group" : "to")[1], StandardCharsets.UTF_8) : "");
			message.put("message", parts.containsKey("caption") ? new String((byte[]) parts.get("caption")[1], StandardCharsets.UTF_8) : "");
			if (!parts.containsKey("file") || parts.get("file")[0] == null) {
				send(exchange, 400, "application/json", "{\"error\":\"file missing\"}");
				return;
			}
			message.put("file", (String) parts.get("file")[0]);
			message.put("fileSize", String.valueOf(((byte[]) parts.get("file")[1]).length));
		} else {
			LinkedHashMap<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
			message.put("channel", "sms");
			message.put("to", fields.getOrDefault("telefone", ""));
			message.put("message", fields.getOrDefault("mensagem", ""));
		}
		boolean validTo = message.get("channel").equals("whatsapp-group") ? !message.get("to").trim().equals("") : message.get("to").matches("\\+?[0-9]{6,15}");
		if (!validTo || message.get("message").equals("") && !message.containsKey("file")) {
			send(exchange, 400, "application/json", "{\"error\":\"invalid recipient or empty message\"}");
			return;
		}
		received.add(message);
		send(exchange, 200, "application/json", "{\"status\":\"sent\",\"id\":" + received.size() + "}");
	}
}
