/*
 * Deletes a Google Analytics entry described by a JSON object in the request body and writes back
 * the string that GoogleAnalyticsDAO.delete returns. The request passes a JSON content-type gate
 * and then a session check that needs a login, a profile and the DELETE_GOOGLE_ANALYTICS
 * permission. The body is parsed into an insertion-ordered map and stamped with the session login
 * as createdBy. That map and the connection settings then go to the DAO. Every exception, whatever
 * its cause, becomes status 500 with one fixed message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.GoogleAnalyticsDAO;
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

@WebServlet(name = "GoogleAnalyticsDelete", urlPatterns = { "/servlet/googleAnalyticsDelete" })
public class GoogleAnalyticsDelete extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is routed to POST and follows the same content-type and permission rules.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		String strJSONResult = "";

		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		
		PrintWriter out = response.getWriter();
		// The logger is created per request here rather than kept as a field.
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
			// The error is only logged; control falls through to the session check.
			logger.info("Error - " + ex.toString());
		}
		
		try {
			HttpSession session = request.getSession();
			
			// Because && short-circuits, the Profile cast and the permission scan run only once
			// the null and empty checks pass. A profile attribute that is not a Profile throws and
			// ends in the catch.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") 
			 && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") 
			 && ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "DELETE_GOOGLE_ANALYTICS".equals(o.getPermissionShdesc()))) {
				
				JSONParser jsonParser = new JSONParser();
				// Objects become LinkedHashMaps, so the DAO sees keys in body order. Returning
				// null for arrays keeps the parser's default list.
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
				
				// A body that is not a JSON object fails this cast. The error is printed, and
				// the client gets an error status and message.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				// Replaces any createdBy value from the client with the session login.
				mapJsonObj.put("createdBy", session.getAttribute("login"));
				
				GoogleAnalyticsDAO googleAnalyticsDAO = new GoogleAnalyticsDAO(mapConnection, session.getAttribute("login").toString());
				
				strJSONResult = googleAnalyticsDAO.delete(mapJsonObj);
				
			} else {
				strJSONResult = "Access Denied";
			}

		} catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// Parse errors, cast errors and DAO errors all get this same 500 answer.
			strJSONResult = "{\"message\": \"JETL - Delete Failed - 500 - Internal Server Error\"}";
		}
		
        // The output is the DAO result string, Access Denied, or an error message after an exception.
        out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
