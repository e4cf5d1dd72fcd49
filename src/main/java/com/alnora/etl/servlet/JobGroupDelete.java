/*
 * Passes the request's JSON object to JobGroupDAO.delete and returns its string, but only for
 * sessions whose login and profile attributes are non-empty and whose Profile carries a permission
 * with short description DELETE_JOB_GROUP. doPost, reached from GET too, answers 406 for a missing
 * or non-JSON content type. It then parses the UTF-8 body into a key-ordered map, stamps the map
 * with the login as createdBy, and builds the DAO from servlet context parameters and the login.
 * Sessions failing any check get plain text Access Denied, and any exception after the
 * content-type check gives 500 with a JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.JobGroupDAO;
import com.alnora.etl.dao.Profile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

@WebServlet(name = "JobGroupDelete", urlPatterns = { "/servlet/jobGroupDelete" })
public class JobGroupDelete extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public JobGroupDelete() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET follows the same checks, the permission check included.
		doPost(request, response);
	}

	/**
	 * @throws IOException
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";

		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");

		PrintWriter out = response.getWriter();

		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			// Prefix match, so a charset parameter is allowed; a null type is rejected before the
			// session is read.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			logger.info("Error - " + ex.toString());
		}

		try {
			HttpSession session = request.getSession();
			// The && chain short-circuits, so the Profile cast runs only once profile is known to
			// be non-null and not the empty string. A profile that is not a Profile throws and
			// ends in the 500 reply.
			if (session.getAttribute("login") != null
					&& !session.getAttribute("login").equals("")
					&& session.getAttribute("profile") != null
					&& !session.getAttribute("profile").equals("")
					&& ((Profile) session.getAttribute("profile")).getProfilePermission().stream()
							.anyMatch(t -> {
								// Constant-first equals keeps a null short description from
								// throwing; anyMatch stops at the first matching permission and is
								// false for an empty list.
								if ("DELETE_JOB_GROUP".equals(t.getPermissionShdesc())) {
									return true;
								} else {
									return false;
								}
							})) {

				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap keeps the body's key order, and null for arrays defers to the
				// parser's default.
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					public List creatArrayContainer() {
						return null;
					}

					public Map createObjectContainer() {
						return new LinkedHashMap();
					}
				};

				BufferedReader br = new BufferedReader(new InputStreamReader(
						request.getInputStream(), strEncoding));
				java.lang.Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A non-object body or a parse failure throws and is caught, and the client gets an
				// error status and message.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

				HashMap<String, String> mapConnection = JiangUtils
						.loadServletParameter(getServletContext(), logger);

				// Overwrites any createdBy sent by the client with the session login. A new key is
				// added at the end of the ordered map, and an existing one keeps its place.
				mapJsonObj.put("createdBy", session.getAttribute("login"));

				JobGroupDAO jobGroupDAO = new JobGroupDAO(mapConnection, session.getAttribute(
						"login").toString());
				strJSONResult = jobGroupDAO.delete(mapJsonObj);

			} else {
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			// Bad JSON, a non-object body, a failed cast and a DAO failure all give the same
			// Delete Failed reply.
			logger.info("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Delete Failed - 500 - Internal Server Error\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();

	}

}
