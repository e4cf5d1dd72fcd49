/*
 * Serves one servlet endpoint that deletes through TableauDAO.delete using a JSON request body and
 * returns the DAO's string result. doGet delegates to doPost. doPost requires a Content-Type
 * starting with application/json, then non-empty login and profile session attributes, and also a
 * DELETE_TABLEAU entry among the profile's permissions. The parsed body receives the caller's
 * login as createdBy before it is handed to a TableauDAO built with the map returned by
 * JiangUtils.loadServletParameter and the login string. Exceptions after the Content-Type gate
 * become a 500 JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.TableauDAO;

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

@WebServlet(name = "TableauDelete", urlPatterns = { "/servlet/tableauDelete" })
public class TableauDelete extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// A GET reaches the same delete path and needs the same Content-Type, permission and body.
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String strJSONResult = "";
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			// application/json; charset=UTF-8 passes this test, while a missing header or
			// text/plain gets a 406 reply.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
						"JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// A failure here is only logged, and the request continues to the permission check.
			logger.info("Error - " + ex.toString());
		}

		try {
			// The && chain short-circuits, so the Profile cast and permission scan run only after
			// login and profile pass their null and empty checks. getSession creates a session if
			// none exists.
			HttpSession session = request.getSession();
			// The profile attribute must be a Profile; anything else throws, is caught below, and
			// is answered with a 500 JSON message.
			if ((session.getAttribute("login") != null)
					&& !session.getAttribute("login").equals("")
					&& (session.getAttribute("profile") != null)
					&& !session.getAttribute("profile").equals("")
					&& ((Profile)session.getAttribute("profile")).getProfilePermission().stream()
					.anyMatch(o1 -> "DELETE_TABLEAU".equals(o1.getPermissionShdesc()))
				) {

				JSONParser jsonParser = new JSONParser();
				// keeps the key order of the request's JSON objects
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					@Override
					public List creatArrayContainer() {
						return null;
					}

					@Override
					public Map createObjectContainer() {
						return new LinkedHashMap<>();
					}
				};
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A body of literal null casts to a null map, and the put below then throws, which
				// gives a 500 reply. An array body fails this cast.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
				// put replaces any createdBy the client sent, so the stored value is always the
				// session login.
				mapJsonObj.put("createdBy", session.getAttribute("login"));
				// The login checks above guarantee a non-null value here.
				TableauDAO tableauDAO = new TableauDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = tableauDAO.delete(mapJsonObj);
			} else {
				// This also covers a valid session whose profile lacks DELETE_TABLEAU.
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			// On failure the client receives a 500 JSON message.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
