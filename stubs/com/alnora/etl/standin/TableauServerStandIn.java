/*
 * Stand-in for a Tableau Server's REST API (JSON), at the URL of a TABLEAU-REST-API or
 * TABLEAU-TABCMD connection; stubs/bin/tabcmd talks to it too. One site, signed in with the user
 * and password it is given; its content (projects, data sources, workbooks with views and their
 * rows) comes from a JSON file: {"projects":[{"name":..,"parent":..}], "datasources":[{"name":..,
 * "project":..}], "workbooks":[{"name":..,"project":..,"views":[{"name":..,"rows":[["h1",..],..]}]}]}.
 * It serves serverinfo, auth/signin, projects, datasources, workbooks, views (filter=name:eq:x),
 * datasources|workbooks/{id}/refresh (a job, listed by GET .../jobs), views/{id}/data (CSV of the
 * rows, vf_ filters applied), views/{id}/image (PNG), views|workbooks/{id}/pdf (PDF).
 * Run: java -cp ... com.alnora.etl.standin.TableauServerStandIn <port> <siteContentUrl> <user> <password> <content.json>
 */
package com.alnora.etl.standin;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

public class TableauServerStandIn extends StandInServer {
	private final String siteContentUrl;
	private final String user;
	private final String password;
	private final String siteId = UUID.randomUUID().toString();
	private final LinkedHashMap<String, String> tokens = new LinkedHashMap<String, String>();
	/** kind (projects, datasources, workbooks, views) -> id -> object. */
	private final LinkedHashMap<String, LinkedHashMap<String, JsonObject>> objects = new LinkedHashMap<String, LinkedHashMap<String, JsonObject>>();
	public final CopyOnWriteArrayList<JsonObject> jobs = new CopyOnWriteArrayList<JsonObject>();

	public TableauServerStandIn(String siteContentUrl, String user, String password, JsonObject content) {
		this.siteContentUrl = siteContentUrl;
		this.user = user;
		this.password = password;
		for (String kind : new String[] { "projects", "datasources", "workbooks", "views" }) {
			objects.put(kind, new LinkedHashMap<String, JsonObject>());
		}
		LinkedHashMap<String, String> projectIds = new LinkedHashMap<String, String>();
		for (JsonElement e : content.getAsJsonArray("projects")) {
			String id = UUID.randomUUID().toString();
			projectIds.put(e.getAsJsonObject().get("name").getAsString(), id);
		}
		for (JsonElement e : content.getAsJsonArray("projects")) {
			JsonObject project = new JsonObject();
			String name = e.getAsJsonObject().get("name").getAsString();
			project.addProperty("id", projectIds.get(name));
			project.addProperty("name", name);
			if (e.getAsJsonObject().has("parent")) {
				project.addProperty("parentProjectId", projectIds.get(e.getAsJsonObject().get("parent").getAsString()));
			}
			objects.get("projects").put(projectIds.get(name), project);
		}
		for (String kind : new String[] { "datasources", "workbooks" }) {
			if (!content.has(kind)) {
				continue;
			}
			for (JsonElement e : content.getAsJsonArray(kind)) {
				JsonObject source = e.getAsJsonObject();
				JsonObject object = item(source.get("name").getAsString(), projectIds.get(source.get("project").getAsString()));
				objects.get(kind).put(object.get("id").getAsString(), object);
				if (source.has("views")) {
					for (JsonElement v : source.getAsJsonArray("views")) {
						JsonObject view = item(v.getAsJsonObject().get("name").getAsString(), object.getAsJsonObject("project").get("id").getAsString());
						JsonObject workbook = new JsonObject();
						workbook.addProperty("id", object.get("id").getAsString());
						view.add("workbook", workbook);
						view.addProperty("contentUrl", source.get("name").getAsString() + "/sheets/" + v.getAsJsonObject().get("name").getAsString());
						view.add("rows", v.getAsJsonObject().get("rows"));
						objects.get("views").put(view.get("id").getAsString(), view);
					}
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		TableauServerStandIn standIn = new TableauServerStandIn(args[1], args[2], args[3], JsonParser.parseString(Files.readString(Path.of(args[4]))).getAsJsonObject());
		standIn.start(Integer.parseInt(args[0]));
		System.out.println("Tableau stand-in on " + standIn.getURL());
	}

	private static JsonObject item(String name, String projectId) {
		JsonObject object = new JsonObject();
		object.addProperty("id", UUID.randomUUID().toString());
		object.addProperty("name", name);
		JsonObject project = new JsonObject();
		project.addProperty("id", projectId);
		object.add("project", project);
		return object;
	}

	@Override
	protected synchronized void handle(HttpExchange exchange, byte[] body) throws Exception {
		String path = exchange.getRequestURI().getPath();
		LinkedHashMap<String, String> query = form(exchange.getRequestURI().getRawQuery());
		Matcher m;
		if (path.matches("/api/[0-9.]+/serverinfo")) {
			// The restApiVersion is always 3.4, whatever version the path names, unlike a real
			// Tableau Server, which reports its own supported version.
			send(exchange, 200, "application/json", "{\"serverInfo\":{\"productVersion\":{\"value\":\"stand-in\"},\"restApiVersion\":\"3.4\"}}");
			return;
		}
		if (path.matches("/api/[0-9.]+/auth/signin")) {
			JsonObject credentials = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("credentials");
			if (!credentials.get("name").getAsString().equals(user) || !credentials.get("password").getAsString().equals(password)
					|| !credentials.getAsJsonObject("site").get("contentUrl").getAsString().equals(siteContentUrl)) {
				send(exchange, 401, "application/json", "{\"error\":{\"code\":\"401001\",\"summary\":\"Signin Error\"}}");
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, user);
			// The sign-in reply carries only the token and site, without the user id a real
			// Tableau Server also returns. Tokens last as long as the process and never expire,
			// unlike real ones.
			send(exchange, 200, "application/json", "{\"credentials\":{\"token\":\"" + token + "\",\"site\":{\"id\":\"" + siteId + "\",\"contentUrl\":\"" + siteContentUrl + "\"}}}");
			return;
		}
		if (!tokens.containsKey(exchange.getRequestHeaders().getFirst("X-Tableau-Auth"))) {
			send(exchange, 401, "application/json", "{\"error\":{\"code\":\"401002\",\"summary\":\"Unauthorized Access\"}}");
			return;
		}
		if (!(m = Pattern.compile("/api/[0-9.]+/sites/([^/]+)/(\\w+)(/([^/]+)(/(\\w+))?)?").matcher(path)).matches() || !m.group(1).equals(siteId)) {
			send(exchange, 404, "application/json", "{\"error\":{\"code\":\"404000\",\"summary\":\"Resource Not Found\"}}");
			return;
		}
		String kind = m.group(2);
		String id = m.group(4);
		String action = m.group(6);
		if (kind.equals("jobs")) {
			JsonArray array = new JsonArray();
			jobs.forEach(array::add);
			JsonObject wrapper = new JsonObject();
			wrapper.add("job", array);
			JsonObject json = new JsonObject();
			json.add("backgroundJobs", wrapper);
			send(exchange, 200, "application/json", json.toString());
			return;
		}
		if (!objects.containsKey(kind) || (id != null && !objects.get(kind).containsKey(id))) {
			send(exchange, 404, "application/json", "{\"error\":{\"code\":\"404000\",\"summary\":\"Resource Not Found\"}}");
			return;
		}
		if (id == null) {
			// Only one name:eq: filter is understood, and any other filter field or operator is
			// ignored, unlike the real REST API, which accepts many fields and combined
			// expressions.
			String name = query.containsKey("filter") && query.get("filter").startsWith("name:eq:") ? query.get("filter").substring(8) : null;
			send(exchange, 200, "application/json", list(kind, objects.get(kind).values().stream().filter(o -> name == null || o.get("name").getAsString().equals(name)).toArray(JsonObject[]::new)).toString());
			return;
		}
		JsonObject object = objects.get(kind).get(id);
		if ("refresh".equals(action) && exchange.getRequestMethod().equals("POST")) {
			JsonObject job = new JsonObject();
			job.addProperty("id", UUID.randomUUID().toString());
			job.addProperty("type", kind.equals("datasources") ? "RefreshExtract" : "RefreshWorkbook");
			job.addProperty("target", object.get("name").getAsString());
			// The job is only recorded: no refresh runs and the job never changes state, unlike a
			// real server, which carries out the refresh.
			jobs.add(job);
			send(exchange, 202, "application/json", "{\"job\":" + job + "}");
		} else if ("views".equals(action) && kind.equals("workbooks")) {
			send(exchange, 200, "application/json", list("views", objects.get("views").values().stream().filter(v -> v.getAsJsonObject("workbook").get("id").getAsString().equals(id)).toArray(JsonObject[]::new)).toString());
		} else if ("data".equals(action) && kind.equals("views")) {
			StringBuilder csv = new StringBuilder();
			JsonArray rows = object.getAsJsonArray("rows");
			for (int r = 0; r < rows.size(); r++) {
				JsonArray row = rows.get(r).getAsJsonArray();
				boolean keep = true;
				for (java.util.Map.Entry<String, String> filter : query.entrySet()) {
					if (r > 0 && filter.getKey().startsWith("vf_")) {
						for (int c = 0; c < row.size(); c++) {
							if (rows.get(0).getAsJsonArray().get(c).getAsString().equals(filter.getKey().substring(3)) && !row.get(c).getAsString().equals(filter.getValue())) {
								keep = false;
							}
						}
					}
				}
				if (keep) {
					for (int c = 0; c < row.size(); c++) {
						csv.append(c == 0 ? "" : ",").append(row.get(c).getAsString());
					}
					csv.append("\n");
				}
			}
			send(exchange, 200, "text/csv", csv.toString());
		} else if ("image".equals(action) && kind.equals("views")) {
			// The PNG shows only the view's name on a blank image, not the rendered view a real
			// server returns.
			BufferedImage image = new BufferedImage(320, 80, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.drawString(object.get("name").getAsString(), 10, 40);
			g.dispose();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageIO.write(image, "png", baos);
			send(exchange, 200, "image/png", baos.toByteArray());
		} else if ("pdf".equals(action)) {
			// The PDF holds a single line of text, not the rendered view or workbook, and the type
			// and orientation parameters are only printed into it.
			send(exchange, 200, "application/pdf", pdf(object.get("name").getAsString() + " " + query.getOrDefault("type", "") + " " + query.getOrDefault("orientation", "")));
		} else {
			send(exchange, 200, "application/json", "{\"" + kind.substring(0, kind.length() - 1) + "\":" + object + "}");
		}
	}

	private static JsonObject list(String kind, JsonObject[] items) {
		JsonArray array = new JsonArray();
		for (JsonObject item : items) {
			JsonObject copy = item.deepCopy();
			copy.remove("rows");
			array.add(copy);
		}
		JsonObject wrapper = new JsonObject();
		wrapper.add(kind.substring(0, kind.length() - 1), array);
		JsonObject json = new JsonObject();
		json.add(kind, wrapper);
		// Every match comes back on one page with pageNumber 1 and pageSize 1000 whatever the
		// request asks, unlike the real API, which pages results (100 per page by default).
		json.add("pagination", JsonParser.parseString("{\"pageNumber\":\"1\",\"pageSize\":\"1000\",\"totalAvailable\":\"" + items.length + "\"}"));
		return json;
	}

	/** A one-page PDF holding the text. */
	private static byte[] pdf(String text) {
		String content = "BT /F1 12 Tf 40 780 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			sb.append(String.format("%010d 00000 n \n", offset));
		}
		sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
