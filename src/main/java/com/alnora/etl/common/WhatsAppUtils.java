/*
 * Sends a text or a file to a WhatsApp user or group and reports whether the gateway accepted it.
 * Either constructor fixes the URL, credentials and flags once. Each send method builds a JSON or
 * multipart body and calls post, which joins base URL and path, picks the proxy and Authorization
 * header from those fields, and makes one blocking call.
 */
package com.alnora.etl.common;

import java.io.File;
import java.net.Proxy;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.google.gson.JsonObject;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends WhatsApp messages through the HTTP gateway of a WHATSAPP connection. The connection URL is
 * the gateway's base: text goes as JSON to {url}/messages/text (user) or {url}/groups/messages/text
 * (group), media as a multipart form to {url}/messages/media or {url}/groups/messages/media. The
 * connection's user and password authenticate with Basic; an enterprise connection sends the
 * password as a Bearer token.
 */
public class WhatsAppUtils {
	String strURL;
	String strUser;
	String strPassword;
	String strHomeDir;
	Logger logger;
	HashMap<String, String> mapConnection;
	String strUserName;
	boolean blnEnterprise;
	boolean blnUseProxy;

	public WhatsAppUtils(String _strURL, String _strUser, String _strPassword, String _strHomeDir, Logger _logger,
			HashMap<String, String> _mapConnection, String _strUserName, boolean _blnEnterprise, boolean _blnUseProxy) {
		strURL = _strURL.endsWith("/") ? _strURL.substring(0, _strURL.length() - 1) : _strURL;
		strUser = _strUser;
		strPassword = _strPassword;
		strHomeDir = _strHomeDir;
		logger = _logger;
		mapConnection = _mapConnection;
		strUserName = _strUserName;
		blnEnterprise = _blnEnterprise;
		blnUseProxy = _blnUseProxy;
	}

	/**
	 * Reads the WHATSAPP connection _intConnectionId: its URL ("url||JETL||enterprise||JETL||proxy",
	 * flags Y/N), user and password.
	 */
	public WhatsAppUtils(HashMap<String, String> _mapConnection, int _intConnectionId, Logger _logger) throws Exception {
		JiangUtils jUtils = new JiangUtils(_mapConnection, "", true, launcherJETL.getHomeDir());
		HashMap<String, String> mapConnectionTmp = jUtils.getConnectionMap(_intConnectionId, _mapConnection, launcherJETL.getHomeDir());
		String[] arrURL = mapConnectionTmp.get("string-conexao").split("\\|\\|JETL\\|\\|");
		String strURLTmp = arrURL[0];
		strURL = strURLTmp.endsWith("/") ? strURLTmp.substring(0, strURLTmp.length() - 1) : strURLTmp;
		// A missing user or password key becomes ""; an empty user means post sends no Basic
		// header.
		strUser = mapConnectionTmp.get("usuario") == null ? "" : mapConnectionTmp.get("usuario");
		strPassword = mapConnectionTmp.get("senha") == null ? "" : mapConnectionTmp.get("senha");
		strHomeDir = launcherJETL.getHomeDir();
		logger = _logger;
		mapConnection = _mapConnection;
		strUserName = "";
		// Only an exact "Y" sets a flag; "y" or a missing part leaves it off.
		blnEnterprise = arrURL.length > 1 && arrURL[1].equals("Y");
		blnUseProxy = arrURL.length > 2 && arrURL[2].equals("Y");
	}

	public boolean sendTextMessageUser(String _strTo, String _strMessage) throws Exception {
		JsonObject json = new JsonObject();
		json.addProperty("to", _strTo);
		json.addProperty("message", _strMessage);
		return post("/messages/text", RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8")), _strTo);
	}

	public boolean sendTextMessageGroup(String _strGroupCreator, String _strGroup, String _strMessage) throws Exception {
		JsonObject json = new JsonObject();
		// A null creator is sent as "", so the groupCreator key is always present.
		json.addProperty("groupCreator", _strGroupCreator == null ? "" : _strGroupCreator);
		json.addProperty("group", _strGroup);
		json.addProperty("message", _strMessage);
		return post("/groups/messages/text", RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8")), _strGroup);
	}

	public boolean sendMediaMessageUser(String _strTo, String _strMessage, String _strFile) throws Exception {
		return post("/messages/media", media("to", _strTo, _strMessage, _strFile), _strTo);
	}

	public boolean sendMediaMessageGroup(String _strGroup, String _strMessage, String _strFile) throws Exception {
		return post("/groups/messages/media", media("group", _strGroup, _strMessage, _strFile), _strGroup);
	}

	private RequestBody media(String _strKey, String _strRecipient, String _strMessage, String _strFile) throws Exception {
		File file = new File(_strFile);
		// Checked before any request: a missing path or a directory throws here, and no HTTP call
		// is made.
		if (!file.isFile()) {
			throw new Exception("File not found: " + _strFile);
		}
		// The recipient goes under the given key ("to" or "group"), a null caption as "", and the
		// file under its own name, always typed application/octet-stream.
		return new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart(_strKey, _strRecipient)
				.addFormDataPart("caption", _strMessage == null ? "" : _strMessage)
				.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")))
				.build();
	}

	/** True when the gateway answers 2xx; any other answer is logged and gives false. */
	private boolean post(String _strPath, RequestBody _body, String _strRecipient) throws Exception {
		// Each send builds a fresh client, which allows up to 60 s to connect and 120 s to wait
		// for the answer.
		OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);
		if (blnUseProxy) {
			JiangUtils jUtils = new JiangUtils(mapConnection, strUserName, true, strHomeDir);
			Proxy proxy = jUtils.getProxy(strHomeDir);
			// With the flag on but no proxy returned, the call still goes out direct.
			if (proxy != null) {
				builder.proxy(proxy).proxyAuthenticator(jUtils.getProxyAuthenticatorOKHttp(strHomeDir));
			}
		}
		Request.Builder request = new Request.Builder().url(strURL + _strPath).post(_body);
		// Enterprise wins: the Bearer header replaces Basic even when a user is set. Without
		// enterprise and with an empty user, no Authorization header goes out.
		if (blnEnterprise) {
			request.header("Authorization", "Bearer " + strPassword);
		} else if (strUser != null && !strUser.equals("")) {
			request.header("Authorization", Credentials.basic(strUser, strPassword == null ? "" : strPassword));
		}
		// The response is closed by try-with-resources. A network error or timeout from execute is
		// not caught, so the caller gets an exception, not false.
		try (Response response = builder.build().newCall(request.build()).execute()) {
			if (response.isSuccessful()) {
				logger.info(new StringBuilder().append("[WhatsAppUtils] Message sent to ").append(_strRecipient).append(".").toString());
				return true;
			}
			// Logs the status code and the whole error body, e.g. "Gateway answered HTTP 401 for
			// group1 - ...".
			logger.error(new StringBuilder().append("[WhatsAppUtils] Gateway answered HTTP ").append(response.code()).append(" for ").append(_strRecipient)
					.append(" - ").append(response.body() == null ? "" : response.body().string()).toString());
			return false;
		}
	}
}
