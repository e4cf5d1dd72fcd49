/*
 * Stand-in for a SharePoint site, at the URL of a SHAREPOINT 365 connection (REST, what
 * PLGSharepointClient calls) or of a SHAREPOINT connection (Lists.asmx, what ListsSoap calls). It
 * keeps lists of items in memory and serves a document library from a local folder:
 *   _api/web/lists (GET; POST {"Title":..} creates a list), .../getbytitle('L')/views[/getbytitle('V')/viewfields],
 *   .../items ($select, $filter with eq/ne/gt/lt/ge/le joined by "and", $top; POST creates),
 *   .../items(ID) (POST with X-HTTP-Method MERGE or DELETE), .../items(ID)/AttachmentFiles[/add(FileName='f')],
 *   _api/web/GetFolderByServerRelativeUrl('/p')/Files|Folders, _api/web/GetFileByServerRelativeUrl('/p') (DELETE),
 *   _vti_bin/Lists.asmx GetListItems and GetListCollection.
 * Requests must carry Basic user:password or Bearer token as given at start.
 * Run: java -cp ... com.alnora.etl.standin.SharePointSiteStandIn <port> <user> <password> <token> <libraryFolder>
 */
package com.alnora.etl.standin;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

public class SharePointSiteStandIn extends StandInServer {
	private final String user;
	private final String password;
	private final String token;
	private final File library;
	/** list title -> item id -> item (fields; "ID" and "Title" always present). */
	private final LinkedHashMap<String, LinkedHashMap<Integer, JsonObject>> lists = new LinkedHashMap<String, LinkedHashMap<Integer, JsonObject>>();
	private final LinkedHashMap<String, LinkedHashMap<String, byte[]>> attachments = new LinkedHashMap<String, LinkedHashMap<String, byte[]>>();
	private int nextId = 0;

	public SharePointSiteStandIn(String user, String password, String token, File library) {
		this.user = user;
		this.password = password;
		this.token = token;
		this.library = library;
	}

	public static void main(String[] args) throws Exception {
		SharePointSiteStandIn standIn = new SharePointSiteStandIn(args[1], args[2], args[3], new File(args[4]));
		standIn.start(Integer.parseInt(args[0]));
		System.out.println("SharePoint site stand-in on " + standIn.getURL());
	}

	public synchronized LinkedHashMap<Integer, JsonObject> getList(String title) {
		return lists.get(title);
	}

	@Override
	protected synchronized void handle(HttpExchange exchange, byte[] body) throws Exception {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String basic = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		if (!basic.equals(auth) && !("Bearer " + token).equals(auth)) {
			send(exchange, 401, "application/json", "{\"error\":\"Access denied\"}");
			return;
		}
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().replace("+", "%2B"), StandardCharsets.UTF_8);
		if (path.endsWith("/_vti_bin/Lists.asmx")) {
			soap(exchange, new String(body, StandardCharsets.UTF_8));
			return;
		}
		String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method") != null ? exchange.getRequestHeaders().getFirst("X-HTTP-Method") : exchange.getRequestMethod();
		LinkedHashMap<String, String> query = form(exchange.getRequestURI().getRawQuery());
		Matcher m;
		if ((m = Pattern.compile(".*/_api/web/lists/getbytitle\\('(.*?)'\\)(/.*)?$").matcher(path)).matches()) {
			String title = m.group(1).replace("''", "'");
			String rest = m.group(2) == null ? "" : m.group(2);
			LinkedHashMap<Integer, JsonObject> items = lists.get(title);
			if (items == null) {
				send(exchange, 404, "application/json", "{\"error\":\"List '" + title + "' does not exist.\"}");
				return;
			}
			Matcher mi;
			if (rest.equals("/views")) {
				// Every list reports the single view All Items. The viewfields call below ignores
				// the named view and gives ID, Title and every field seen on any item, whereas in
				// SharePoint each view has its own fields.
				send(exchange, 200, "application/json", values(List.of(view("All Items"))).toString());
			} else if (rest.matches("/views/getbytitle\\('.*'\\)/viewfields")) {
				JsonObject json = new JsonObject();
				JsonArray fields = new JsonArray();
				for (String field : fieldsOf(items)) {
					fields.add(field);
				}
				json.add("Items", fields);
				send(exchange, 200, "application/json", json.toString());
			} else if (rest.equals("/items") && method.equals("GET")) {
				send(exchange, 200, "application/json", values(select(items, query)).toString());
			} else if (rest.equals("/items") && method.equals("POST")) {
				JsonObject item = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				// One counter numbers items across all lists, so a list's first item can get an ID
				// above 1, whereas SharePoint numbers items per list starting at 1.
				item.addProperty("ID", ++nextId);
				if (!item.has("Title")) {
					item.addProperty("Title", "");
				}
				items.put(nextId, item);
				send(exchange, 201, "application/json", item.toString());
			} else if ((mi = Pattern.compile("/items\\((\\d+)\\)(/AttachmentFiles(/add\\(FileName='(.*)'\\))?)?").matcher(rest)).matches()) {
				int id = Integer.parseInt(mi.group(1));
				JsonObject item = items.get(id);
				String key = title + "/" + id;
				if (item == null) {
					send(exchange, 404, "application/json", "{\"error\":\"Item does not exist.\"}");
				} else if (mi.group(2) == null && method.equals("MERGE")) {
					for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
						if (!entry.getKey().equals("ID")) {
							item.add(entry.getKey(), entry.getValue());
						}
					}
					send(exchange, 204, "application/json", "");
				} else if (mi.group(2) == null && method.equals("DELETE")) {
					items.remove(id);
					attachments.remove(key);
					send(exchange, 200, "application/json", "");
				} else if (mi.group(2) == null) {
					send(exchange, 200, "application/json", item.toString());
				} else if (mi.group(3) != null) {
					// Adding a file name that is already attached replaces the stored bytes,
					// whereas SharePoint rejects an attachment whose name already exists on the
					// item.
					attachments.computeIfAbsent(key, k -> new LinkedHashMap<String, byte[]>()).put(mi.group(4).replace("''", "'"), body);
					send(exchange, 200, "application/json", "{\"FileName\":\"" + mi.group(4) + "\"}");
				} else {
					ArrayList<JsonObject> files = new ArrayList<JsonObject>();
					for (String name : attachments.getOrDefault(key, new LinkedHashMap<String, byte[]>()).keySet()) {
						JsonObject file = new JsonObject();
						file.addProperty("FileName", name);
						file.addProperty("ServerRelativeUrl", sitePath(exchange) + "/Lists/" + title + "/Attachments/" + id + "/" + name);
						files.add(file);
					}
					send(exchange, 200, "application/json", values(files).toString());
				}
			} else {
				send(exchange, 404, "application/json", "{\"error\":\"Not found\"}");
			}
		} else if (path.endsWith("/_api/web/lists")) {
			if (exchange.getRequestMethod().equals("POST")) {
				String title = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("Title").getAsString();
				// Creating a list whose title already exists keeps the old list and still answers
				// 201, whereas SharePoint refuses a second list with the same title.
				lists.putIfAbsent(title, new LinkedHashMap<Integer, JsonObject>());
				send(exchange, 201, "application/json", "{\"Title\":\"" + title + "\"}");
			} else {
				ArrayList<JsonObject> values = new ArrayList<JsonObject>();
				for (String title : lists.keySet()) {
					JsonObject list = new JsonObject();
					list.addProperty("Title", title);
					values.add(list);
				}
				send(exchange, 200, "application/json", values(values).toString());
			}
		} else if ((m = Pattern.compile(".*/_api/web/GetFolderByServerRelativeUrl\\('(.*)'\\)/(Files|Folders)$").matcher(path)).matches()) {
			File dir = new File(library, m.group(1).replace("''", "'"));
			ArrayList<JsonObject> values = new ArrayList<JsonObject>();
			File[] children = dir.listFiles();
			if (children == null) {
				send(exchange, 404, "application/json", "{\"error\":\"Folder does not exist.\"}");
				return;
			}
			for (File child : children) {
				if (child.isFile() == m.group(2).equals("Files")) {
					JsonObject entry = new JsonObject();
					entry.addProperty("Name", child.getName());
					entry.addProperty("ServerRelativeUrl", m.group(1) + "/" + child.getName());
					values.add(entry);
				}
			}
			send(exchange, 200, "application/json", values(values).toString());
		} else if ((m = Pattern.compile(".*/_api/web/GetFileByServerRelativeUrl\\('(.*)'\\)$").matcher(path)).matches() && method.equals("DELETE")) {
			File file = new File(library, m.group(1).replace("''", "'"));
			send(exchange, file.isFile() && file.delete() ? 200 : 404, "application/json", "");
		} else {
			send(exchange, 404, "application/json", "{\"error\":\"Not found\"}");
		}
	}

	private static String sitePath(HttpExchange exchange) {
		String path = exchange.getRequestURI().getRawPath();
		return path.substring(0, path.indexOf("/_api/"));
	}

	private static JsonObject view(String title) {
		JsonObject view = new JsonObject();
		view.addProperty("Title", title);
		return view;
	}

	private static JsonObject values(java.util.Collection<JsonObject> items) {
		JsonArray array = new JsonArray();
		for (JsonObject item : items) {
			array.add(item);
		}
		JsonObject json = new JsonObject();
		json.add("value", array);
		return json;
	}

	private static ArrayList<String> fieldsOf(LinkedHashMap<Integer, JsonObject> items) {
		ArrayList<String> fields = new ArrayList<String>(List.of("ID", "Title"));
		for (JsonObject item : items.values()) {
			for (String key : item.keySet()) {
				if (!fields.contains(key)) {
					fields.add(key);
				}
			}
		}
		return fields;
	}

	/** $filter, $select and $top applied to the items. */
	private static ArrayList<JsonObject> select(LinkedHashMap<Integer, JsonObject> items, LinkedHashMap<String, String> query) {
		ArrayList<JsonObject> result = new ArrayList<JsonObject>();
		// The reply holds at most $top items, 100 when $top is absent, and carries no link to
		// further items, whereas SharePoint adds a next-page link when more items match.
		int top = Integer.parseInt(query.getOrDefault("$top", "100"));
		for (JsonObject item : items.values()) {
			if (result.size() >= top || !matches(item, query.getOrDefault("$filter", ""))) {
				continue;
			}
			if (!query.containsKey("$select")) {
				result.add(item);
				continue;
			}
			JsonObject selected = new JsonObject();
			for (String field : query.get("$select").split(",")) {
				// A $select name that no item has comes back as null, whereas SharePoint fails the
				// request for a field the list does not have.
				selected.add(field.trim(), item.has(field.trim()) ? item.get(field.trim()) : com.google.gson.JsonNull.INSTANCE);
			}
			result.add(selected);
		}
		return result;
	}

	private static boolean matches(JsonObject item, String filter) {
		if (filter.trim().equals("")) {
			return true;
		}
		for (String condition : filter.split("(?i)\\s+and\\s+")) {
			Matcher m = Pattern.compile("\\s*(\\w+)\\s+(eq|ne|gt|lt|ge|le)\\s+('(.*)'|(\\S+))\\s*").matcher(condition);
			if (!m.matches()) {
				// Only single comparisons joined by and are understood. Conditions with or,
				// functions such as startswith and any other form throw here, and StandInServer
				// turns that into a 500 reply, whereas SharePoint accepts them.
				throw new IllegalArgumentException("Unsupported filter " + condition);
			}
			JsonElement value = item.get(m.group(1));
			String actual = value == null || value.isJsonNull() ? null : value.getAsString();
			String expected = m.group(4) != null ? m.group(4).replace("''", "'") : m.group(5);
			int cmp;
			if (actual == null) {
				cmp = expected.equals("null") ? 0 : -1;
			} else if (m.group(4) == null && actual.matches("-?\\d+(\\.\\d+)?") && expected.matches("-?\\d+(\\.\\d+)?")) {
				cmp = Double.compare(Double.parseDouble(actual), Double.parseDouble(expected));
			} else {
				cmp = actual.compareTo(expected);
			}
			boolean ok = switch (m.group(2)) {
			case "eq" -> cmp == 0;
			case "ne" -> cmp != 0;
			case "gt" -> cmp > 0;
			case "lt" -> cmp < 0;
			case "ge" -> cmp >= 0;
			default -> cmp <= 0;
			};
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	/** Lists.asmx: GetListCollection, and GetListItems with every field of the list's items. */
	private void soap(HttpExchange exchange, String envelope) throws Exception {
		String action = exchange.getRequestHeaders().getFirst("SOAPAction") == null ? "" : exchange.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
		StringBuilder result = new StringBuilder();
		if (action.endsWith("GetListCollection")) {
			result.append("<GetListCollectionResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><GetListCollectionResult><Lists>");
			for (String title : lists.keySet()) {
				result.append("<List Title=\"").append(xml(title)).append("\"/>");
			}
			result.append("</Lists></GetListCollectionResult></GetListCollectionResponse>");
		} else if (action.endsWith("GetListItems")) {
			Matcher m = Pattern.compile("<listName>(.*?)</listName>", Pattern.DOTALL).matcher(envelope);
			String title = m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
			Matcher mr = Pattern.compile("<rowLimit>(\\d*)</rowLimit>").matcher(envelope);
			// Without a rowLimit every item is returned, and the request's query, viewName and
			// viewFields are never read, whereas SharePoint applies the CAML query and the view's
			// fields and row limit.
			int rowLimit = mr.find() && !mr.group(1).equals("") ? Integer.parseInt(mr.group(1)) : Integer.MAX_VALUE;
			LinkedHashMap<Integer, JsonObject> items = lists.get(title);
			if (items == null) {
				send(exchange, 500, "text/xml; charset=utf-8", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>List does not exist.</faultstring></soap:Fault></soap:Body></soap:Envelope>");
				return;
			}
			result.append("<GetListItemsResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><GetListItemsResult>")
			.append("<listitems xmlns:rs=\"urn:schemas-microsoft-com:rowset\" xmlns:z=\"#RowsetSchema\"><rs:data ItemCount=\"").append(Math.min(rowLimit, items.size())).append("\">");
			int count = 0;
			for (JsonObject item : items.values()) {
				if (count++ >= rowLimit) {
					break;
				}
				result.append("<z:row");
				for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
					if (!entry.getValue().isJsonNull()) {
						result.append(" ows_").append(entry.getKey().replace(" ", "_x0020_")).append("=\"").append(xml(entry.getValue().getAsString())).append("\"");
					}
				}
				result.append("/>");
			}
			result.append("</rs:data></listitems></GetListItemsResult></GetListItemsResponse>");
		} else {
			send(exchange, 500, "text/xml; charset=utf-8", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown action</faultstring></soap:Fault></soap:Body></soap:Envelope>");
			return;
		}
		send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ result + "</soap:Body></soap:Envelope>");
	}

	private static String xml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static final class List {
		static <T> java.util.List<T> of(@SuppressWarnings("unchecked") T... items) {
			return java.util.Arrays.asList(items);
		}
	}
}
