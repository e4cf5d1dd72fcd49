/*
 * Returns the modification history of loaders selected by a JSON body. doGet delegates to doPost,
 * which refuses non-JSON content with a 406 and requires a session holding a non-empty login and
 * profile, with no permission check. The body is parsed into an ordered map, and
 * LoaderDAO.getModificationHistoryJSON, built from the servlet context's connection settings and
 * the login, turns it into the response text.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.LoaderDAO;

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

@WebServlet(name = "LoaderGetModificationHistory", urlPatterns = { "/servlet/loaderGetModificationHistory" })
public class LoaderGetModificationHistory extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;
	// Decodes the request body and sets the response encoding.
	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		doPost(request, response);

	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String strJSONResult = "";

		response.setContentType("application/json");
		response.setCharacterEncoding(strEncoding);
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			// Only the start of the header is checked, so parameters after the media type do not
			// cause a refusal.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// A failure in this check is logged and the request proceeds to the session test.
			logger.info("Error - " + ex.toString());
		}

		try {
			// getSession creates a session when absent, so a caller without one fails the
			// attribute tests below.
			HttpSession session = request.getSession();

			// The profile is only tested against null and the empty string, so any present profile
			// is enough.
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("") || session.getAttribute("profile") == null
					|| session.getAttribute("profile").equals("")) {
				// The reply on denial is plain text, not JSON, and keeps the default status.
				strJSONResult = "Access Denied";
			} else {
				JSONParser jsonParser = new JSONParser();
				// With null for arrays, json-simple falls back to its own list type; objects
				// become LinkedHashMaps, which preserve key order.
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					public List creatArrayContainer() {
						return null;
					}

					public Map createObjectContainer() {
						return new LinkedHashMap();
					}
				};

				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// If the top level of the body is not a JSON object, this cast throws and the
				// reply is an error.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
				LoaderDAO loaderDAO = new LoaderDAO(mapConnection, session.getAttribute("login").toString());
				// The DAO's returned string is sent back as the response body without change.
				strJSONResult = loaderDAO.getModificationHistoryJSON(mapJsonObj);
			}
		} catch (Exception ex) {
			// Any failure from here on is answered with a 500 status and a JSON message.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
