/*
 * Passes criteria from a JSON request body to SourceSystemDAO.getModificationHistoryJSON and
 * writes back the string it returns, for any logged-in user. GET and POST share one handler. It
 * rejects requests whose Content-Type does not start with application/json, checks the session for
 * a non-empty login and profile, and parses the body into an ordered map before the DAO call.
 * Parse or DAO errors give a 500 with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.SourceSystemDAO;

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

@WebServlet(
		name = "SourceSystemGetModificationHistory",
		urlPatterns = {"/servlet/sourceSystemGetModificationHistory"}
)
public class SourceSystemGetModificationHistory extends HttpServlet {
	
	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the request body; the client's declared charset is not consulted.
	String strEncoding = "UTF-8";
	
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response); 
	}

	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		// Type and charset go on the response before getWriter, which fixes the writer's encoding
		// when called.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		//check Content Type first
		try {
			String strContentType = request.getContentType();
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - " + HttpServletResponse.SC_NOT_ACCEPTABLE + " - Not Acceptable"); 
				out.print("{\"message\": \"JETL - Invalid Content Type - " + HttpServletResponse.SC_NOT_ACCEPTABLE + " - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			logger.info("Error - " + ex.toString());
		}
        
		// check valid session
	    try {
	    	HttpSession session = request.getSession();
	    	// No permission is checked here, only that login and profile are set and are not empty
	    	// strings. getSession() creates a fresh session for new callers, which then fail this
	    	// test.
	    	if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") !=  null && !session.getAttribute("profile").equals("")) {
	    		JSONParser jsonParser = new JSONParser();
	    	    // LinkedHashMap objects keep the body's key order; a null array container lets
	    	    // json-simple use its default JSONArray.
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
	    	    // A body that is not a JSON object fails this cast, and the catch answers
	    	    // with an error.
	    	    LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				//get database parameter
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
				SourceSystemDAO sourceSystemDAO = new SourceSystemDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = sourceSystemDAO.getModificationHistoryJSON(mapJsonObj);
	    	} else {
				// Without a login the reply is the plain text Access Denied under the default
				// status.
				strJSONResult = "Access Denied";
			}			
		} catch(Exception ex) {
			// Parse or DAO failures end here, and an error status and message are written.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		// A single print, then flush and close, ends the response whichever branch produced the
		// text.
		out.print(strJSONResult);
		out.flush();
		out.close();	
	}
	
}
