/*
 * Stand-in for com.panxoloto.sharepoint.rest.PLGSharepointClient (a SharePoint 365 REST client that
 * no registry serves). It sends the SharePoint REST calls SharePointUtils needs to the site URL it
 * is given, authenticated with the bearer token it is given, or else with Basic user:secret.
 * Answers are read as JSON ({"value":[...]} for collections, odata=nometadata).
 */
package com.panxoloto.sharepoint.rest;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class PLGSharepointClient {
	private final String siteUrl;
	private final String authorization;
	private final HttpClient client = HttpClient.newHttpClient();

	public PLGSharepointClient(String user, String secret, String siteUrl, String accessToken) {
		this.siteUrl = siteUrl.endsWith("/") ? siteUrl.substring(0, siteUrl.length() - 1) : siteUrl;
		if (accessToken != null && !accessToken.equals("")) {
			this.authorization = "Bearer " + accessToken;
		} else {
			this.authorization = "Basic " + Base64.getEncoder().encodeToString(((user == null ? "" : user) + ":" + (secret == null ? "" : secret)).getBytes(StandardCharsets.UTF_8));
		}
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public JsonObject getAllLists(String query) throws Exception {
		return send("GET", "/_api/web/lists" + (query == null || query.equals("") ? "" : "?" + query), null, null, null);
	}

	public JsonObject getListViews(String listTitle) throws Exception {
		return send("GET", list(listTitle) + "/views", null, null, null);
	}

	public JsonObject getViewFields(String listTitle, String viewTitle) throws Exception {
		return send("GET", list(listTitle) + "/views/getbytitle('" + odata(viewTitle) + "')/viewfields", null, null, null);
	}

	public JsonObject getListItems(String listTitle, String query) throws Exception {
		return send("GET", list(listTitle) + "/items" + (query == null || query.equals("") ? "" : "?" + query), null, null, null);
	}

	public JsonObject getAttachments(String listTitle, String itemId) throws Exception {
		return send("GET", list(listTitle) + "/items(" + itemId + ")/AttachmentFiles", null, null, null);
	}

	public JsonObject createListItem(String listTitle, JsonObject data) throws Exception {
		return send("POST", list(listTitle) + "/items", null, data.toString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	public JsonObject updateListItem(String listTitle, String itemId, JsonObject data) throws Exception {
		return send("POST", list(listTitle) + "/items(" + itemId + ")", "MERGE", data.toString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	public JsonObject uploadAttachment(String listTitle, String itemId, String fileName, byte[] content) throws Exception {
		return send("POST", list(listTitle) + "/items(" + itemId + ")/AttachmentFiles/add(FileName='" + odata(fileName) + "')", null, content, "application/octet-stream");
	}

	public JsonObject deleteListItem(String listTitle, String itemId) throws Exception {
		return send("POST", list(listTitle) + "/items(" + itemId + ")", "DELETE", new byte[0], null);
	}

	public JsonObject getFolderFiles(String serverRelativeUrl) throws Exception {
		return send("GET", "/_api/web/GetFolderByServerRelativeUrl('" + odata(serverRelativeUrl) + "')/Files", null, null, null);
	}

	public JsonObject getFolderFolders(String serverRelativeUrl) throws Exception {
		return send("GET", "/_api/web/GetFolderByServerRelativeUrl('" + odata(serverRelativeUrl) + "')/Folders", null, null, null);
	}

	public JsonObject deleteFile(String serverRelativeUrl) throws Exception {
		return send("POST", "/_api/web/GetFileByServerRelativeUrl('" + odata(serverRelativeUrl) + "')", "DELETE", new byte[0], null);
	}

	private static String list(String listTitle) {
		return "/_api/web/lists/getbytitle('" + odata(listTitle) + "')";
	}

	/** A literal inside '...' in an OData path: quotes doubled, then URL-encoded. */
	private static String odata(String value) {
		return URLEncoder.encode(value.replace("'", "''"), StandardCharsets.UTF_8).replace("+", "%20");
	}

	private JsonObject send(String method, String path, String xHttpMethod, byte[] body, String contentType) throws Exception {
		HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(siteUrl + path))
				.header("Authorization", authorization)
				.header("Accept", "application/json;odata=nometadata");
		if (xHttpMethod != null) {
			builder.header("X-HTTP-Method", xHttpMethod).header("IF-MATCH", "*");
		}
		if (contentType != null) {
			builder.header("Content-Type", contentType);
		}
		builder.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		HttpResponse<String> response = client.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		if (response.statusCode() >= 300) {
			throw new Exception("SharePoint answered HTTP " + response.statusCode() + " to " + method + " " + path + ": " + response.body());
		}
		String strBody = response.body();
		return (strBody == null || strBody.trim().equals("")) ? new JsonObject() : JsonParser.parseString(strBody).getAsJsonObject();
	}
}
