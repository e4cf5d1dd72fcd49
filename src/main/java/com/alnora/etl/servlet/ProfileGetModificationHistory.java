/*
 * Serves profile modification history as JSON to a logged-in session whose profile holds the
 * SAVE_PREFERENCES permission. doGet forwards to doPost. doPost first rejects, with 406, any
 * request whose Content-Type does not start with application/json. It then checks the session,
 * parses the body into an insertion-ordered map and passes the map to
 * ProfileDAO.getModificationHistoryJSON, writing the returned string unchanged. A failed session
 * check writes the text Access Denied, and any exception writes a fixed 500 message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.ProfileDAO;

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

/**
 * Servlet implementation class ProfileGetModificationHistory
 */
@WebServlet(name = "ProfileGetModificationHistory", urlPatterns = "/servlet/profileGetModificationHistory")
public class ProfileGetModificationHistory extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	/**
	 * Charset used to decode the request body; the response charset is set separately in doPost.
	 */
	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET goes through every POST check, so a GET that carries no Content-Type header is
		// answered with 406.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";
		// Content type and charset are set before getWriter is called, because the writer's
		// encoding is fixed at that point.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			// A missing Content-Type header is rejected the same way as a wrong one.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
						"JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// An exception here is only logged, and processing continues to the session check.
			logger.info("Error - " + ex.toString());
		}

		try {
			// getSession creates a session when none exists; a fresh session has no login
			// attribute, so it gets Access Denied.
			HttpSession session = request.getSession();

			// The conditions short-circuit left to right, so the Profile cast and the permission
			// scan run only after both attributes are present and not empty strings. With the
			// literal first in equals, a permission whose short description is null simply does
			// not match.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") 
					&& ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(p -> "SAVE_PREFERENCES".equals(p.getPermissionShdesc()))) {
				JSONParser jsonParser = new JSONParser();
				// Objects are built as LinkedHashMap so the body's key order is kept; json-simple
				// falls back to its own array type when the array factory returns null.
				ContainerFactory orderedKeyFactory = new ContainerFactory()
				{
					public List creatArrayContainer() {
						return null;
					}

					public Map createObjectContainer() {
						return new LinkedHashMap();
					}

				};


				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));

				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// If the top level of the body is not a JSON object, this throws and an error
				// response is returned.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				ProfileDAO profileDAO = new ProfileDAO(mapConnection,session.getAttribute("login").toString());

				strJSONResult = profileDAO.getModificationHistoryJSON(mapJsonObj);
			} else {
				// Written as plain text, and the response status is left at its default.
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Error - 500 - Internal Server Error\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
