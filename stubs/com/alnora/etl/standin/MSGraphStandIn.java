/*
 * Stand-in for the Microsoft identity platform token endpoint and the Microsoft Graph calls of
 * MSGraphUtils, reached when the JVM gets -Djetl.msgraph.login.url=<url>/login and
 * -Djetl.msgraph.url=<url>/v1.0 (JOB_MSTEAMS_VM_ARGS, JOB_SHAREPOINT_VM_ARGS ...).
 * Tokens: {tenant}/oauth2/v2.0/token redeems a refresh token it issued (or the one it was started
 * with) or the client credentials of the client id/secret it was started with, and issues new ones.
 * Graph: POST /chats (oneOnOne, the same two members give the same chat), POST /chats/{id}/messages,
 * GET /chats/{id}/messages, GET /users/{u}/chats, PUT /users/{u}/drive/root:/{path}:/content,
 * POST /chats with a topic to create a group chat. Calls need a Bearer token it issued.
 * Run: java -cp ... com.alnora.etl.standin.MSGraphStandIn <port> <clientId> <clientSecret> <refreshToken>
 */
package com.alnora.etl.standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

public class MSGraphStandIn extends StandInServer {
	private final String clientId;
	private final String clientSecret;
	private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	/** chat id -> chat (id, topic, chatType, members as a sorted list, messages). */
	public final LinkedHashMap<String, JsonObject> chats = new LinkedHashMap<String, JsonObject>();
	public final LinkedHashMap<String, byte[]> drive = new LinkedHashMap<String, byte[]>();

	public MSGraphStandIn(String clientId, String clientSecret, String refreshToken) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		refreshTokens.add(refreshToken);
	}

	public static void main(String[] args) throws Exception {
		MSGraphStandIn standIn = new MSGraphStandIn(args[1], args[2], args[3]);
		standIn.start(Integer.parseInt(args[0]));
		System.out.println("MS Graph stand-in on " + standIn.getURL() + " (/login, /v1.0)");
	}

	@Override
	protected synchronized void handle(HttpExchange exchange, byte[] body) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/login/") && path.endsWith("/oauth2/v2.0/token")) {
			LinkedHashMap<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
			boolean ok = clientId.equals(fields.get("client_id"));
			if ("refresh_token".equals(fields.get("grant_type"))) {
				ok &= refreshTokens.remove(fields.getOrDefault("refresh_token", ""));
			} else {
				ok &= "client_credentials".equals(fields.get("grant_type")) && clientSecret.equals(fields.get("client_secret"));
			}
			if (!ok) {
				send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
				return;
			}
			JsonObject json = new JsonObject();
			String access = UUID.randomUUID().toString();
			accessTokens.add(access);
			json.addProperty("token_type", "Bearer");
			json.addProperty("expires_in", 3600);
			json.addProperty("access_token", access);
			if ("refresh_token".equals(fields.get("grant_type"))) {
				String refresh = UUID.randomUUID().toString();
				refreshTokens.add(refresh);
				json.addProperty("refresh_token", refresh);
			}
			send(exchange, 200, "application/json", json.toString());
			return;
		}
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !accessTokens.contains(auth.replace("Bearer ", ""))) {
			send(exchange, 401, "application/json", "{\"error\":{\"code\":\"InvalidAuthenticationToken\"}}");
			return;
		}
		Matcher m;
		if (path.equals("/v1.0/chats") && exchange.getRequestMethod().equals("POST")) {
			JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			TreeSet<String> members = new TreeSet<String>();
			for (JsonElement member : request.getAsJsonArray("members")) {
				Matcher mu = Pattern.compile("users\\('(.*)'\\)").matcher(member.getAsJsonObject().get("user@odata.bind").getAsString());
				members.add(mu.find() ? mu.group(1) : "");
			}
			JsonObject chat = null;
			for (JsonObject existing : chats.values()) {
				if (existing.get("chatType").getAsString().equals("oneOnOne") && request.get("chatType").getAsString().equals("oneOnOne")
						&& existing.get("members").getAsString().equals(members.toString())) {
					chat = existing;
				}
			}
			if (chat == null) {
				chat = new JsonObject();
				chat.addProperty("id", "19:" + UUID.randomUUID() + "@thread.v2");
				chat.addProperty("chatType", request.get("chatType").getAsString());
				chat.addProperty("topic", request.has("topic") ? request.get("topic").getAsString() : null);
				chat.addProperty("members", members.toString());
				chat.add("messages", new JsonArray());
				chats.put(chat.get("id").getAsString(), chat);
			}
			send(exchange, 201, "application/json", view(chat).toString());
		} else if ((m = Pattern.compile("/v1.0/chats/([^/]+)/messages").matcher(path)).matches()) {
			JsonObject chat = chats.get(m.group(1));
			if (chat == null) {
				send(exchange, 404, "application/json", "{\"error\":{\"code\":\"NotFound\"}}");
			} else if (exchange.getRequestMethod().equals("POST")) {
				JsonObject message = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				// The posted body is stored and returned with only an id added, whereas Graph
				// fills in fields such as createdDateTime and from.
				message.addProperty("id", String.valueOf(System.nanoTime()));
				chat.getAsJsonArray("messages").add(message);
				send(exchange, 201, "application/json", message.toString());
			} else {
				// Every message of the chat comes back in one reply with no paging, and query
				// options are ignored, whereas Graph pages chat messages with @odata.nextLink.
				JsonObject json = new JsonObject();
				json.add("value", chat.getAsJsonArray("messages"));
				send(exchange, 200, "application/json", json.toString());
			}
		} else if ((m = Pattern.compile("/v1.0/users/([^/]+)/chats").matcher(path)).matches()) {
			JsonArray value = new JsonArray();
			for (JsonObject chat : chats.values()) {
				if (chat.get("members").getAsString().contains(m.group(1))) {
					value.add(view(chat));
				}
			}
			JsonObject json = new JsonObject();
			json.add("value", value);
			send(exchange, 200, "application/json", json.toString());
		} else if ((m = Pattern.compile("/v1.0/users/([^/]+)/drive/root:/(.+):/content").matcher(path)).matches() && exchange.getRequestMethod().equals("PUT")) {
			drive.put(m.group(1) + "/" + m.group(2), body);
			JsonObject item = new JsonObject();
			String id = UUID.randomUUID().toString().toUpperCase();
			item.addProperty("id", id);
			item.addProperty("name", m.group(2).substring(m.group(2).lastIndexOf("/") + 1));
			item.addProperty("eTag", "\"{" + id + "},1\"");
			item.addProperty("webUrl", getURL() + "/drive/" + m.group(1) + "/" + m.group(2));
			send(exchange, 201, "application/json", item.toString());
		} else {
			send(exchange, 404, "application/json", "{\"error\":{\"code\":\"NotFound\"}}");
		}
	}

	private static JsonObject view(JsonObject chat) {
		JsonObject copy = chat.deepCopy();
		copy.remove("messages");
		copy.remove("members");
		return copy;
	}
}
