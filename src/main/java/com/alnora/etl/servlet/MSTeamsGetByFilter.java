/*
 * Returns MS Teams records that match a JSON filter, for any logged-in user with a profile in the
 * session; no extra permission is checked. doPost first requires a JSON content type, answering
 * 406 otherwise. It then checks the session and parses the body into an insertion-ordered map.
 * That map goes unchanged to MSTeamsDAO.getByFilterJSON, together with the session login given to
 * the DAO constructor. The DAO's string is written as the response, or a fixed JSON message with
 * status 500 if anything throws.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.MSTeamsDAO;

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

@WebServlet(name="MSTeamsGetByFilter",urlPatterns = "/servlet/msTeamsGetByFilter")
public class MSTeamsGetByFilter extends HttpServlet{
	private static final long serialVersionUID = -271330871297525883L;
	/**
	 * Decodes the request body in doPost; not used for the response.
	 */
	String strEncoding = "UTF-8";
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
        // GET requests follow the POST path, so they need the same JSON content type and body.
        doPost(request, response);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		String strJSONResult = "";
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		
		try
		{
		String strContentType = request.getContentType();
		// Only the prefix is compared, so a charset parameter after "application/json" is
		// accepted, while a missing header is rejected.
		if (strContentType == null || !strContentType.startsWith("application/json"))
		{
			response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,"JETL - Invalid Content Type - 406 - Not Acceptable");
			out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
			out.flush();
			out.close();
			return;
		}
		} catch(Exception ex) {
			// Failures in the content-type check are swallowed after logging, and processing
			// continues.
			logger.info("Error - "+ex.toString());
		}
		
		try
		{
			// Creates a session if the request has none; a fresh session has no login and is
			// refused.
			HttpSession session = request.getSession();
			// Requires only non-null, non-empty login and profile attributes; unlike the delete
			// and save servlets, no named permission is required.
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("") || session.getAttribute("profile") == null || session.getAttribute("profile").equals(""))
			{
				// Plain-text answer with no status change.
				strJSONResult = "Access Denied";
			} else {
				JSONParser jsonParser = new JSONParser();
				// Keeps JSON object keys in body order by building LinkedHashMap; null for arrays
				// lets the parser pick its own list type.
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
				// A body that is not a JSON object fails this cast. Any exception here is answered
				// with status 500 and a JSON error message.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				// The login is passed as a String; toString cannot see null here because the check
				// above has already ruled it out.
				MSTeamsDAO msTeamsDAO = new MSTeamsDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = msTeamsDAO.getByFilterJSON(mapJsonObj);
			}
		} catch (Exception ex) {
			// Covers malformed JSON, a non-object body and DAO errors alike.
			System.out.println("Error - "+ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
