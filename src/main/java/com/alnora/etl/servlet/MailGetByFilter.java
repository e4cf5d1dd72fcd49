/*
 * Answers mail filter queries with the JSON string that MailDAO.getByFilterJSON returns. GET and
 * POST take the same path: the request must declare a JSON content type, and the session must hold
 * non-empty login and profile attributes. The body is then parsed into insertion-ordered maps and
 * passed to a MailDAO built from servlet context parameters and the session login. A parse, cast,
 * configuration or DAO failure becomes status 500 with a fixed JSON message, while a missing login
 * or profile yields the bare text Access Denied.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.MailDAO;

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

@WebServlet(name = "MailGetByFilter", urlPatterns = { "/servlet/mailGetByFilter" })
public class MailGetByFilter extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the request body; the response encoding is set to UTF-8 separately.
	String strEncoding = "UTF-8";
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is routed through doPost, so a GET also needs a JSON content type and a JSON object
		// body.
		doPost(request,response);
	}
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
			// A prefix test, so a header such as application/json;charset=UTF-8 passes, while an
			// absent header is refused. The comparison is case-sensitive.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
	    		response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
	    		out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch(Exception ex) {
			// An exception here is only logged, and the request still goes on to the session
			// check.
			logger.info("Error - " + ex.toString());
		}
		try{
			// getSession() creates a session when none exists, so a caller without one gets no
			// attributes and is denied.
			HttpSession session = request.getSession();
			if (session.getAttribute("login")==null || session.getAttribute("login").equals("") ||
				session.getAttribute("profile")==null || session.getAttribute("profile").equals("")) {
				// This plain text reply keeps the default status and the application/json content
				// type set above.
				strJSONResult = "Access Denied";
			}
			else {
				JSONParser jsonParser = new JSONParser();
				// keeps JSON object keys in input order
				ContainerFactory orderedKeyFactory = new ContainerFactory()
				{
			        // Returning null makes json-simple use its own JSONArray for arrays, so only
			        // objects become LinkedHashMap.
			        public List creatArrayContainer() {
			        	return null;
			        }
			        public Map createObjectContainer() {
			        	return new LinkedHashMap();
			        }	   
				};
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory); 
				// The top-level JSON must be an object. Anything else fails this cast, and the
				// caught error is answered with status 500 and a JSON error message.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(),logger);
				// The profile is checked only for presence here, not for any permission, and only
				// the login string reaches the DAO.
				MailDAO mailDAO = new MailDAO(mapConnection,session.getAttribute("login").toString());
				
				strJSONResult = mailDAO.getByFilterJSON(mapJsonObj);
				
			}
		} catch(Exception ex){
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();   
	}
}
