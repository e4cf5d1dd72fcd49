/*
 * Passes the JSON object from the request body, stamped with the session login as modifiedBy, to
 * GoogleAnalyticsDAO.getGoogleAnalyticsSimulation and writes back the string it returns. The
 * request needs a JSON content type and a session with a non-empty login and profile; no
 * permission is checked. The body is parsed into an insertion-ordered map before the stamp is
 * added. Any exception gives status 500 and a fixed message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.GoogleAnalyticsDAO;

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

@WebServlet(name = "GoogleAnalyticsGetSimulation", urlPatterns = { "/servlet/googleAnalyticsGetSimulation" })
public class GoogleAnalyticsGetSimulation extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is delegated to POST, so it also needs a JSON content type.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		String strJSONResult = "";
		
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		
		PrintWriter out = response.getWriter();
		// The logger records content-type errors and is passed to loadServletParameter. Later
		// failures print to standard output instead.
		Logger logger = new Logger();
		
		try {
			String strContentType = request.getContentType();
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// The error is only logged; control moves on to the session check.
			logger.info("Error - " + ex.toString());
		}
		
		try {
			// getSession makes a new session if needed; such a session has no login, so the
			// request is denied.
			HttpSession session = request.getSession();

			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap objects keep the body's key order for the DAO. Returning null for
				// arrays leaves the parser's default.
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					@SuppressWarnings("rawtypes")
					public List creatArrayContainer() {
						return null;
					}

					@SuppressWarnings("rawtypes")
					public Map createObjectContainer() {
						return new LinkedHashMap();
					}
				};
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A non-object body throws here. The catch answers it with an error status and
				// message.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				// Overwrites any modifiedBy the client sent with the session login.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));
				
				GoogleAnalyticsDAO googleAnalyticsDAO = new GoogleAnalyticsDAO(mapConnection, session.getAttribute("login").toString());

				strJSONResult = googleAnalyticsDAO.getGoogleAnalyticsSimulation(mapJsonObj);
			} else {
				strJSONResult = "Access Denied";
			}

		} catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// Parse, cast and DAO failures all map to this single 500 response.
			strJSONResult = "{\"message\": \"JETL - Simulation failed - 500 - Internal Server Error\"}";
		}
		
        // The output is the DAO result, Access Denied, or an error message after an exception.
        out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
