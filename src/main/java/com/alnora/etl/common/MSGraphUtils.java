/*
 * Obtains OAuth tokens from the identity platform and uses them on Graph REST paths to post HTML
 * messages to Teams chats, optionally with files uploaded to OneDrive and attached by reference.
 * getToken(int) reads the connection's stored fields through JiangUtils and fetches a token
 * through tokenRequest. It then writes the new access and refresh pair back into the connection
 * URL, so the next call starts from the latest refresh token. sendMessage and sendGroupMessage
 * both end in postMessage. getChatId pages through the sender's chats. All requests share one
 * OkHttpClient, and any non-2xx answer becomes an exception carrying the status and body.
 */
package com.alnora.etl.common;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Microsoft Graph calls of the MS-GRAPH connection: OAuth tokens, Teams chat messages, the chat id
 * of a group chat, and the SharePoint 365 token of a site.
 * An MS-GRAPH connection URL holds "tenant||JETL||sender||JETL||clientSecret||JETL||accessToken||JETL||refreshToken";
 * its user is the application's client id. The sender is the user (id or principal name) the
 * messages are sent as.
 * The identity platform and Graph bases are https://login.microsoftonline.com and
 * https://graph.microsoft.com/v1.0; the JVM properties jetl.msgraph.login.url and jetl.msgraph.url
 * (JOB_MSTEAMS_VM_ARGS, JOB_SHAREPOINT_VM_ARGS ...) replace them.
 */
public class MSGraphUtils {
	Logger logger;
	HashMap<String, String> mapConnection;
	String strUserName;
	String strHomeDir;
	String strLoginURL = System.getProperty("jetl.msgraph.login.url", "https://login.microsoftonline.com");
	String strGraphURL = System.getProperty("jetl.msgraph.url", "https://graph.microsoft.com/v1.0");
	/**
	 * One client per instance, shared by every token and Graph call: 60 seconds to connect, 120
	 * seconds for each read.
	 */
	OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();

	public MSGraphUtils(Logger _logger, HashMap<String, String> _mapConnection, String _strUserName, String _strHomeDir) {
		logger = _logger;
		mapConnection = _mapConnection;
		strUserName = _strUserName;
		strHomeDir = _strHomeDir;
	}

	/**
	 * A Graph token: with a refresh token it is redeemed (delegated access), without one the
	 * application's own credentials are used. Returns "accessToken||JETL||refreshToken" (the given
	 * refresh token when the answer brings no new one).
	 */
	public String getToken(String _strClientSecret, String _strClientId, String _strTenant, String _strRefreshToken) throws Exception {
		FormBody.Builder form = new FormBody.Builder().add("client_id", _strClientId);
		// The secret is left out when empty, so the same form also serves a client registered
		// without a secret.
		if (_strClientSecret != null && !_strClientSecret.equals("")) {
			form.add("client_secret", _strClientSecret);
		}
		// With a refresh token, the delegated grant asks for offline_access so that the answer can
		// carry a new refresh token. Otherwise the app-only client_credentials grant asks only for
		// .default and brings no refresh token.
		if (_strRefreshToken != null && !_strRefreshToken.equals("")) {
			form.add("grant_type", "refresh_token").add("refresh_token", _strRefreshToken).add("scope", "https://graph.microsoft.com/.default offline_access");
		} else {
			form.add("grant_type", "client_credentials").add("scope", "https://graph.microsoft.com/.default");
		}
		JsonObject json = tokenRequest(_strTenant, form.build());
		// The old refresh token is kept when the answer has none; null becomes "" so the joined
		// result never holds the text "null".
		String strRefresh = json.has("refresh_token") ? json.get("refresh_token").getAsString() : (_strRefreshToken == null ? "" : _strRefreshToken);
		logger.debug("[MSGraphUtils][getToken] Token obtained.");
		return json.get("access_token").getAsString() + "||JETL||" + strRefresh;
	}

	/**
	 * The token of the MS-GRAPH connection _intConnectionId, its new pair written back to the
	 * connection URL. Returns "accessToken||JETL||refreshToken||JETL||tenant||JETL||clientId||JETL||clientSecret".
	 */
	public String getToken(int _intConnectionId) throws Exception {
		JiangUtils jUtils = new JiangUtils(mapConnection, strUserName, true, strHomeDir);
		HashMap<String, String> mapConnectionTmp = jUtils.getConnectionMap(_intConnectionId, mapConnection, strHomeDir);
		// The -1 limit keeps trailing empty fields, so "t||JETL||s||JETL||" still gives three
		// fields with an empty secret. A five-field URL carries the stored refresh token at index
		// 4; the old access token at index 3 is not read.
		String[] arrParameters = mapConnectionTmp.get("string-conexao").split("\\|\\|JETL\\|\\|", -1);
		if (arrParameters.length < 3) {
			throw new Exception("Invalid MS Graph connection parameters. The format must be <<TENANT>>||JETL||<<SENDER>>||JETL||<<CLIENT_SECRET>>");
		}
		String strClientId = mapConnectionTmp.get("usuario") == null ? "" : mapConnectionTmp.get("usuario");
		// A three- or four-field URL has no refresh token and so gets an app-only token.
		String strToken = getToken(arrParameters[2], strClientId, arrParameters[0], arrParameters.length >= 5 ? arrParameters[4] : "");

		// The UPDATE runs in its own transaction, committed explicitly because auto-commit is
		// switched off.
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, strHomeDir, Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			PreparedStatement pstmt = connSQL.prepareStatement("UPDATE JETL_T_CONNECTION SET CONNECTION_URL = ? WHERE CONNECTION_ID = ?");
			// The URL is rebuilt as tenant, sender and secret followed by the new
			// "access||JETL||refresh" pair, restoring the five-field layout; any fields past the
			// fifth are dropped.
			pstmt.setString(1, arrParameters[0] + "||JETL||" + arrParameters[1] + "||JETL||" + arrParameters[2] + "||JETL||" + strToken);
			pstmt.setInt(2, _intConnectionId);
			pstmt.executeUpdate();
			pstmt.close();
			connSQL.commit();
		}
		// Callers split on ||JETL||: [0] access token, [1] refresh token, [2] tenant, [3] client
		// id, [4] secret; getChatId uses only [0].
		return strToken + "||JETL||" + arrParameters[0] + "||JETL||" + strClientId + "||JETL||" + arrParameters[2];
	}

	/** Redeems the refresh token for a token of the SharePoint site's host. Returns "accessToken||JETL||refreshToken". */
	public String getTokenSharePoint365(String _strClientId, String _strTenant, String _strRefreshToken, String _strSiteURL) throws Exception {
		URI uri = URI.create(_strSiteURL);
		String strResource = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
		FormBody form = new FormBody.Builder().add("client_id", _strClientId).add("grant_type", "refresh_token")
				.add("refresh_token", _strRefreshToken).add("scope", strResource + "/.default offline_access").build();
		JsonObject json = tokenRequest(_strTenant, form);
		// No client secret is sent here, and the given refresh token is kept when the answer
		// brings none.
		return json.get("access_token").getAsString() + "||JETL||" + (json.has("refresh_token") ? json.get("refresh_token").getAsString() : _strRefreshToken);
	}

	/**
	 * Sends _strMessage (HTML) to the one-on-one chat of the sender and _strRecipient, creating the
	 * chat when needed. _strAttachment, when given, is uploaded to the sender's OneDrive and
	 * attached as a reference.
	 */
	public boolean sendMessage(String _strToken, String _strSender, String _strRecipient, String _strMessage, String _strAttachment,
			String _strImportance, String _strType) throws Exception {
		// Both users join as owners; Graph answers with the chat object, whose id is passed to
		// postMessage.
		JsonObject chat = new JsonObject();
		chat.addProperty("chatType", "oneOnOne");
		JsonArray members = new JsonArray();
		members.add(member(_strSender));
		members.add(member(_strRecipient));
		chat.add("members", members);
		String strChatId = graph(_strToken, "POST", "/chats", chat).get("id").getAsString();
		return postMessage(_strToken, _strSender, strChatId, _strMessage, _strAttachment, _strImportance);
	}

	/** Sends _strMessage to the group chat whose id is _strChatId. */
	public boolean sendGroupMessage(String _strToken, String _strSender, String _strChatId, String _strMessage, String _strAttachment,
			String _strImportance, String _strType) throws Exception {
		return postMessage(_strToken, _strSender, _strChatId, _strMessage, _strAttachment, _strImportance);
	}

	/** The id of the sender's chat whose topic is _strRecipient, "" when there is none. */
	public String getChatId(int _intConnectionId, HashMap<String, String> _mapConnection, String _strUserName, String _strHomeDir, String _strFilter,
			String _strRecipient) throws Exception {
		String[] arrToken = getToken(_intConnectionId).split("\\|\\|JETL\\|\\|", -1);
		JiangUtils jUtils = new JiangUtils(_mapConnection, _strUserName, true, _strHomeDir);
		// The sender is field [1] of the same connection URL that getToken(int) has just
		// rewritten.
		String strSender = jUtils.getConnectionMap(_intConnectionId, _mapConnection, _strHomeDir).get("string-conexao").split("\\|\\|JETL\\|\\|", -1)[1];
		// The sender is URL-encoded so that a principal name with "@" fits the path; $select trims
		// each page to the three fields used.
		String strPath = "/users/" + URLEncoder.encode(strSender, StandardCharsets.UTF_8) + "/chats?$select=id,topic,chatType";
		while (strPath != null) {
			JsonObject json = graph(arrToken[0], "GET", strPath, null);
			for (JsonElement item : json.getAsJsonArray("value")) {
				JsonObject chat = item.getAsJsonObject();
				// The topic must match exactly, case included; chats whose topic is absent or JSON
				// null are passed over.
				if (chat.has("topic") && !chat.get("topic").isJsonNull() && chat.get("topic").getAsString().equals(_strRecipient)) {
					return chat.get("id").getAsString();
				}
			}
			// The absolute next link has strGraphURL cut from its front so that graph() can
			// prepend it again; the loop ends after a page with no next link.
			strPath = json.has("@odata.nextLink") ? json.get("@odata.nextLink").getAsString().substring(strGraphURL.length()) : null;
		}
		return "";
	}

	/**
	 * The message is HTML content with an importance that defaults to "normal". Each ';'-separated
	 * file becomes a reference attachment, and its <attachment id> tag is appended to the content.
	 */
	private boolean postMessage(String _strToken, String _strSender, String _strChatId, String _strMessage, String _strAttachment, String _strImportance) throws Exception {
		JsonObject message = new JsonObject();
		JsonObject body = new JsonObject();
		body.addProperty("contentType", "html");
		String strContent = _strMessage;
		if (_strAttachment != null && !_strAttachment.equals("")) {
			JsonArray attachments = new JsonArray();
			for (String strFile : _strAttachment.split(";")) {
				File file = new File(strFile);
				// The file goes to the JETL folder of the sender's OneDrive under its own name.
				// URLEncoder writes spaces as "+", which is turned into "%20" for the path, so "my
				// report.csv" becomes "my%20report.csv".
				JsonObject item = graph(_strToken, "PUT", "/users/" + URLEncoder.encode(_strSender, StandardCharsets.UTF_8) + "/drive/root:/JETL/"
						+ URLEncoder.encode(file.getName(), StandardCharsets.UTF_8).replace("+", "%20") + ":/content", file);
				// The regex keeps the 36-character identifier from the item's eTag, dropping the
				// quotes, braces and trailing suffix. If the eTag does not match the pattern,
				// replaceAll leaves it whole.
				String strId = item.get("eTag").getAsString().replaceAll("^\"?\\{?([0-9A-Fa-f-]{36}).*$", "$1");
				JsonObject attachment = new JsonObject();
				attachment.addProperty("id", strId);
				attachment.addProperty("contentType", "reference");
				attachment.addProperty("contentUrl", item.get("webUrl").getAsString());
				attachment.addProperty("name", file.getName());
				attachments.add(attachment);
				// The tag's id must equal the attachment's id for the message to link the two.
				strContent += "<attachment id=\"" + strId + "\"></attachment>";
			}
			message.add("attachments", attachments);
		}
		body.addProperty("content", strContent);
		message.add("body", body);
		message.addProperty("importance", _strImportance == null || _strImportance.equals("") ? "normal" : _strImportance);
		// The answer is not read; graph() throws on any non-2xx status, so this method either
		// returns true or throws.
		graph(_strToken, "POST", "/chats/" + _strChatId + "/messages", message);
		logger.info(new StringBuilder().append("[MSGraphUtils] Message sent to chat ").append(_strChatId).append(".").toString());
		return true;
	}

	/**
	 * The user is bound by id or principal name inside users('...') on the fixed v1.0 base,
	 * independent of strGraphURL.
	 */
	private static JsonObject member(String _strUser) {
		JsonObject member = new JsonObject();
		member.addProperty("@odata.type", "#microsoft.graph.aadUserConversationMember");
		JsonArray roles = new JsonArray();
		roles.add("owner");
		member.add("roles", roles);
		member.addProperty("user@odata.bind", "https://graph.microsoft.com/v1.0/users('" + _strUser + "')");
		return member;
	}

	private JsonObject tokenRequest(String _strTenant, FormBody _form) throws Exception {
		// The tenant (id or domain) goes into the v2.0 token endpoint path.
		Request request = new Request.Builder().url(strLoginURL + "/" + _strTenant + "/oauth2/v2.0/token").post(_form).build();
		try (Response response = client.newCall(request).execute()) {
			// The body is read once, before the status check, so that an error message can include
			// it.
			String strBody = response.body() == null ? "" : response.body().string();
			if (!response.isSuccessful()) {
				throw new Exception("Token request answered HTTP " + response.code() + " - " + strBody);
			}
			return JsonParser.parseString(strBody).getAsJsonObject();
		}
	}

	/**
	 * A JsonObject is sent as JSON and a File as octet-stream; null or any other type sends no
	 * body, as GET needs.
	 */
	private JsonObject graph(String _strToken, String _strMethod, String _strPath, Object _body) throws Exception {
		RequestBody body = null;
		if (_body instanceof JsonObject) {
			body = RequestBody.create(_body.toString(), MediaType.parse("application/json; charset=utf-8"));
		} else if (_body instanceof File) {
			body = RequestBody.create((File) _body, MediaType.parse("application/octet-stream"));
		}
		Request request = new Request.Builder().url(strGraphURL + _strPath).header("Authorization", "Bearer " + _strToken).method(_strMethod, body).build();
		try (Response response = client.newCall(request).execute()) {
			String strBody = response.body() == null ? "" : response.body().string();
			if (!response.isSuccessful()) {
				throw new Exception("MS Graph answered HTTP " + response.code() + " to " + _strMethod + " " + _strPath + " - " + strBody);
			}
			// An empty answer, such as a 204, becomes an empty object, so callers can still call
			// has() on it.
			return strBody.trim().equals("") ? new JsonObject() : JsonParser.parseString(strBody).getAsJsonObject();
		}
	}
}
