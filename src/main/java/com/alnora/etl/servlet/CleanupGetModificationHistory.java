package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.CleanupDAO;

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
 * Servlet implementation class CleanupGetModificationHistory
 */
@WebServlet(
        name = "CleanupGetModificationHistory",
        urlPatterns = {"/servlet/cleanupGetModificationHistory"}
)
public class CleanupGetModificationHistory extends HttpServlet { 
	
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is handled exactly like POST, including reading a JSON body.
		doPost(request, response);
	}

	/**
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
			
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");		
		PrintWriter out = response.getWriter();	
		Logger logger = new Logger();		
		
		/**
		 - Check Content Type if found or acceptable
		 - If the correct one, move to the body receipt
		 */
		try {
			String strContentType = request.getContentType();
			// Any type starting with "application/json" passes, for example "application/json;
			// charset=UTF-8".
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
			
		// Get the modification history as JSON format and send it in response
		try {
			HttpSession session = request.getSession();
					
			// Validate the session
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
					&& session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
				// Convert JSON data to HashMap object
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap keeps the request keys in body order. When the array factory
				// returns null, json-simple falls back to its own JSONArray.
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
				// The body must be a JSON object; an array or scalar fails the cast and ends in
				// the catch.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
			
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				CleanupDAO cleanupDAO = new CleanupDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = cleanupDAO.getModificationHistoryJSON(mapJsonObj);
			} else {
				// The denial is plain text under a JSON content type, with status 200.
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			// On any failure the reply is a 500 with a JSON message.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
			
		out.flush();
		out.close();			
	}	
}
