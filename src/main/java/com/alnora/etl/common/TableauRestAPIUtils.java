/*
 * Drives a Tableau Server through its JSON REST API with OkHttp. It resolves a stored connection
 * into a server URL and site, signs in to get a token and site id, and looks up workbooks, data
 * sources and views by name within a project. It then triggers refreshes, cancels jobs or
 * downloads view and workbook exports to files. Server URL, API version, token and site id are
 * instance fields that later calls build on. signIn must run before any site-scoped call, and
 * loadAPIVersion, if used, before signIn so sign-in uses the server's version. Each request goes
 * through call or download, which throw with the HTTP code and body on any non-success answer.
 */
package com.alnora.etl.common;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Tableau Server REST API (JSON) of a TABLEAU-REST-API connection: the connection URL holds
 * "serverUrl||siteContentUrl" (no site part for the default site), the user and password sign in.
 */
public class TableauRestAPIUtils {
	Logger logger;
	HashMap<String, String> mapConnection;
	String strUserName;
	String strHomeDir;
	/**
	 * Set by loadConnection, without a trailing slash, before any URL is built.
	 */
	String strServerURL = "";
	String strSiteContentURL = "";
	/**
	 * Used in every URL until loadAPIVersion replaces it with the server's own version.
	 */
	String strAPIVersion = "2.4";
	/**
	 * Empty until signIn succeeds; while empty, requests carry no auth header.
	 */
	String strToken = "";
	String strSiteId = "";
	/**
	 * One client is shared by all calls; the 600-second read timeout leaves room for large
	 * exports.
	 */
	OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(600, TimeUnit.SECONDS).build();

	public TableauRestAPIUtils(Logger _logger, HashMap<String, String> _mapConnection, String _strUserName, String _strHomeDir) {
		logger = _logger;
		mapConnection = _mapConnection;
		strUserName = _strUserName;
		strHomeDir = _strHomeDir;
	}

	private HashMap<String, String> loadConnection(int _intConnectionId) throws Exception {
		JiangUtils jUtils = new JiangUtils(mapConnection, strUserName, true, strHomeDir);
		HashMap<String, String> mapConnectionTmp = jUtils.getConnectionMap(_intConnectionId, mapConnection, strHomeDir);
		String[] arrURL = mapConnectionTmp.get("string-conexao").split("\\|\\|");
		strServerURL = arrURL[0].endsWith("/") ? arrURL[0].substring(0, arrURL[0].length() - 1) : arrURL[0];
		strSiteContentURL = arrURL.length < 2 ? "" : arrURL[1];
		return mapConnectionTmp;
	}

	/** Reads the server's REST API version from its server info. */
	public void loadAPIVersion(int _intConnectionId) throws Exception {
		loadConnection(_intConnectionId);
		// The version is not known yet, so the server info is read through the fixed 2.4 path.
		JsonObject json = call("GET", strServerURL + "/api/2.4/serverinfo", null);
		strAPIVersion = json.getAsJsonObject("serverInfo").get("restApiVersion").getAsString();
		logger.info(new StringBuilder().append("[TableauRestAPIUtils] REST API version ").append(strAPIVersion).toString());
	}

	public void signIn(int _intConnectionId) throws Exception {
		HashMap<String, String> mapConnectionTmp = loadConnection(_intConnectionId);
		JsonObject site = new JsonObject();
		// An empty contentUrl signs in to the default site.
		site.addProperty("contentUrl", strSiteContentURL);
		JsonObject credentials = new JsonObject();
		credentials.addProperty("name", mapConnectionTmp.get("usuario"));
		credentials.addProperty("password", mapConnectionTmp.get("senha"));
		credentials.add("site", site);
		JsonObject body = new JsonObject();
		body.add("credentials", credentials);
		JsonObject json = call("POST", api("/auth/signin"), body).getAsJsonObject("credentials");
		// The token is sent as X-Tableau-Auth by request, and the site id builds every path made
		// by site.
		strToken = json.get("token").getAsString();
		strSiteId = json.getAsJsonObject("site").get("id").getAsString();
		logger.info(new StringBuilder().append("[TableauRestAPIUtils] Signed in to site ").append(strSiteContentURL).toString());
	}

	public String getWorkbookID(String _strProjectName, String _strWorkbookName) throws Exception {
		// Workbook lookups pass an empty parent project, so the parent is never checked here.
		return findInProject("workbooks", "workbook", _strWorkbookName, _strProjectName, "");
	}

	public String getDataSourceID(String _strDataSourceName, String _strProjectName, String _strParentProjectName) throws Exception {
		return findInProject("datasources", "datasource", _strDataSourceName, _strProjectName, _strParentProjectName);
	}

	public boolean refreshExtractNow(String _strDataSourceID) throws Exception {
		JsonObject json = call("POST", site("/datasources/" + _strDataSourceID + "/refresh"), new JsonObject());
		// The job id is only logged when present, and the method returns true regardless; failures
		// arrive as exceptions from call.
		logger.info(new StringBuilder().append("[TableauRestAPIUtils] Tableau Job ID: ").append(json.has("job") ? json.getAsJsonObject("job").get("id").getAsString() : "").toString());
		return true;
	}

	public boolean refreshWorkbookNow(String _strWorkbookID) throws Exception {
		JsonObject json = call("POST", site("/workbooks/" + _strWorkbookID + "/refresh"), new JsonObject());
		logger.info(new StringBuilder().append("[TableauRestAPIUtils] Tableau Job ID: ").append(json.has("job") ? json.getAsJsonObject("job").get("id").getAsString() : "").toString());
		return true;
	}

	/** Cancels a job of the site, such as an extract refresh. */
	public void cancelJob(String _strJobID) throws Exception {
		// An empty JSON body is sent because OkHttp rejects a PUT without a body.
		call("PUT", site("/jobs/" + _strJobID), new JsonObject());
	}

	public void getViewCSV(String _strProjectName, String _strViewName, String _strFile, String _strFilter, String _strParentProjectName) throws Exception {
		// Passing empty page settings leaves only the view filters in the query.
		download(site("/views/" + getViewID(_strProjectName, _strViewName, _strParentProjectName) + "/data") + query("", "", _strFilter), _strFile);
	}

	public void getViewPDF(String _strProjectName, String _strViewName, String _strFile, String _strFilter, String _strParentProjectName,
			String _strPageLayout, String _strPageSize) throws Exception {
		download(site("/views/" + getViewID(_strProjectName, _strViewName, _strParentProjectName) + "/pdf") + query(_strPageSize, _strPageLayout, _strFilter), _strFile);
	}

	public void getViewPNG(String _strProjectName, String _strViewName, String _strFile) throws Exception {
		// The image is always fetched at high resolution, with no filters and no parent-project
		// check.
		download(site("/views/" + getViewID(_strProjectName, _strViewName, "") + "/image?resolution=high"), _strFile);
	}

	public void getWorkbookPDF(String _strProjectName, String _strWorkbookName, String _strFile, String _strFilter, String _strParentProjectName,
			String _strPageLayout, String _strPageSize) throws Exception {
		String strWorkbookID = findInProject("workbooks", "workbook", _strWorkbookName, _strProjectName, _strParentProjectName);
		download(site("/workbooks/" + strWorkbookID + "/pdf") + query(_strPageSize, _strPageLayout, _strFilter), _strFile);
	}

	/** A view named "workbook/view" is looked up in that workbook, a bare name among the site's views. */
	private String getViewID(String _strProjectName, String _strViewName, String _strParentProjectName) throws Exception {
		// Splitting at the last slash lets the workbook name contain slashes: "Sales/Q1/Summary"
		// gives workbook "Sales/Q1" and view "Summary".
		if (_strViewName.indexOf("/") > -1) {
			String strWorkbookID = findInProject("workbooks", "workbook", _strViewName.substring(0, _strViewName.lastIndexOf("/")), _strProjectName, _strParentProjectName);
			String strView = _strViewName.substring(_strViewName.lastIndexOf("/") + 1);
			for (JsonElement item : list(call("GET", site("/workbooks/" + strWorkbookID + "/views"), null), "views", "view")) {
				// A view matches by display name or by the sheet segment at the end of its
				// contentUrl.
				if (item.getAsJsonObject().get("name").getAsString().equals(strView) || item.getAsJsonObject().get("contentUrl").getAsString().endsWith("/sheets/" + strView)) {
					return item.getAsJsonObject().get("id").getAsString();
				}
			}
			throw new Exception("View " + _strViewName + " not found.");
		}
		return findInProject("views", "view", _strViewName, _strProjectName, _strParentProjectName);
	}

	/** The id of the named object whose project (and the project's parent, when given) matches. */
	private String findInProject(String _strCollection, String _strItem, String _strName, String _strProjectName, String _strParentProjectName) throws Exception {
		HashMap<String, String[]> mapProjects = new HashMap<String, String[]>();
		// Up to 1000 projects are read in one page into id -> [name, parent id or ""]; items in
		// projects outside that page find no entry and are skipped.
		for (JsonElement item : list(call("GET", site("/projects?pageSize=1000"), null), "projects", "project")) {
			JsonObject project = item.getAsJsonObject();
			mapProjects.put(project.get("id").getAsString(), new String[] { project.get("name").getAsString(),
					project.has("parentProjectId") && !project.get("parentProjectId").isJsonNull() ? project.get("parentProjectId").getAsString() : "" });
		}
		// The server filters by exact name; the name is encoded with spaces as %20.
		String strFilter = "?filter=name:eq:" + URLEncoder.encode(_strName, StandardCharsets.UTF_8).replace("+", "%20");
		for (JsonElement item : list(call("GET", site("/" + _strCollection + strFilter), null), _strCollection, _strItem)) {
			JsonObject object = item.getAsJsonObject();
			String strProjectId = object.has("project") ? object.getAsJsonObject("project").get("id").getAsString() : "";
			String[] arrProject = mapProjects.get(strProjectId);
			// An empty project name accepts an item from any known project.
			if (arrProject == null || (_strProjectName != null && !_strProjectName.equals("") && !arrProject[0].equals(_strProjectName))) {
				continue;
			}
			// When a parent name is given, the project's parent must exist among the loaded
			// projects and carry that name.
			if (_strParentProjectName != null && !_strParentProjectName.equals("")
					&& (mapProjects.get(arrProject[1]) == null || !mapProjects.get(arrProject[1])[0].equals(_strParentProjectName))) {
				continue;
			}
			// The first item that passes both checks wins, in the server's order.
			return object.get("id").getAsString();
		}
		throw new Exception(_strItem + " " + _strName + " not found in project " + _strProjectName + ".");
	}

	/** Query of an export: page type and orientation, and each "name=value" of the filter as a view filter. */
	private static String query(String _strPageSize, String _strPageLayout, String _strFilter) {
		StringBuilder sb = new StringBuilder();
		if (_strPageSize != null && !_strPageSize.equals("")) {
			sb.append("&type=").append(URLEncoder.encode(_strPageSize, StandardCharsets.UTF_8));
		}
		if (_strPageLayout != null && !_strPageLayout.equals("")) {
			sb.append("&orientation=").append(URLEncoder.encode(_strPageLayout, StandardCharsets.UTF_8));
		}
		if (_strFilter != null && !_strFilter.equals("")) {
			// Pairs are split on "&" and each at its first "=", and pairs without "=" are dropped.
			// A vf_ prefix is added unless already present, so "Region=West&vf_Year=2023" becomes
			// "vf_Region=West&vf_Year=2023".
			for (String strItem : _strFilter.split("&")) {
				if (strItem.indexOf("=") > -1) {
					String strName = strItem.substring(0, strItem.indexOf("="));
					sb.append("&").append(strName.startsWith("vf_") ? "" : "vf_").append(URLEncoder.encode(strName, StandardCharsets.UTF_8))
					.append("=").append(URLEncoder.encode(strItem.substring(strItem.indexOf("=") + 1), StandardCharsets.UTF_8));
				}
			}
		}
		// Every part was added with a leading "&"; the first one is replaced by "?", and no parts
		// give "".
		return sb.length() == 0 ? "" : "?" + sb.substring(1);
	}

	private static JsonArray list(JsonObject _json, String _strCollection, String _strItem) {
		// A missing collection or item key means no results, so lookups fall through to their
		// not-found exception.
		if (!_json.has(_strCollection) || !_json.getAsJsonObject(_strCollection).has(_strItem)) {
			return new JsonArray();
		}
		return _json.getAsJsonObject(_strCollection).getAsJsonArray(_strItem);
	}

	private String api(String _strPath) {
		return strServerURL + "/api/" + strAPIVersion + _strPath;
	}

	private String site(String _strPath) {
		// Before signIn the site id is empty, which leaves an empty segment in the path.
		return api("/sites/" + strSiteId + _strPath);
	}

	private Request.Builder request(String _strMethod, String _strURL, JsonObject _body) {
		// A null body is allowed only for GET; POST and PUT callers therefore pass an empty JSON
		// object.
		Request.Builder builder = new Request.Builder().url(_strURL).header("Accept", "application/json")
				.method(_strMethod, _body == null ? null : RequestBody.create(_body.toString(), MediaType.parse("application/json")));
		if (!strToken.equals("")) {
			builder.header("X-Tableau-Auth", strToken);
		}
		return builder;
	}

	private JsonObject call(String _strMethod, String _strURL, JsonObject _body) throws Exception {
		try (Response response = client.newCall(request(_strMethod, _strURL, _body).build()).execute()) {
			// The body is read before the status check so an error message can include the
			// server's explanation.
			String strBody = response.body() == null ? "" : response.body().string();
			if (!response.isSuccessful()) {
				throw new Exception("Tableau answered HTTP " + response.code() + " to " + _strMethod + " " + _strURL + " - " + strBody);
			}
			// An empty success body becomes an empty object, so callers can test with has()
			// instead of handling null.
			return strBody.trim().equals("") ? new JsonObject() : JsonParser.parseString(strBody).getAsJsonObject();
		}
	}

	private void download(String _strURL, String _strFile) throws Exception {
		try (Response response = client.newCall(request("GET", _strURL, null).build()).execute()) {
			if (!response.isSuccessful()) {
				throw new Exception("Tableau answered HTTP " + response.code() + " to GET " + _strURL + " - " + (response.body() == null ? "" : response.body().string()));
			}
			try (InputStream is = response.body().byteStream()) {
				// The export is streamed to disk, and an existing file of the same name is
				// overwritten.
				Files.copy(is, new File(_strFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Logged only after the response is closed, once the file has been written completely.
		logger.info(new StringBuilder().append("[TableauRestAPIUtils] File saved - ").append(_strFile).toString());
	}
}
