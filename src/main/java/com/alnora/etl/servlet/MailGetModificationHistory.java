/*
 * Returns the modification history of mail records as the JSON string from
 * MailDAO.getModificationHistoryJSON. GET and POST share one path: a JSON content type check, then
 * a session that must hold non-empty login and profile attributes. The body is then parsed into
 * insertion-ordered maps, and its top-level object goes to a MailDAO built from servlet context
 * parameters and the session login. Failures are sorted by kind: a malformed body or a non-object
 * top level gives status 400, any other exception 500, each with a fixed JSON message.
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
import org.json.simple.parser.ParseException;

@WebServlet(name = "MailGetModificationHistory", urlPatterns = { "/servlet/mailGetModificationHistory" })
public class MailGetModificationHistory extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the request body; the response encoding is set to UTF-8 separately.
	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is handled exactly like POST, so it needs the same content type and body.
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
			// A prefix test, so application/json;charset=UTF-8 passes and a null header is
			// refused; the match is case-sensitive.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
	    		response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
	    		out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch(Exception ex) {
			// An exception in the check is only logged and processing continues to the session
			// check.
			logger.info("Error - " + ex.toString());
		}
		try{
			// getSession() creates a session if none exists, so a new caller has no login and is
			// denied.
			HttpSession session = request.getSession();
			if (session.getAttribute("login")==null || session.getAttribute("login").equals("") ||
				session.getAttribute("profile")==null || session.getAttribute("profile").equals("")) {
				// Sent as bare text with the default status, though the content type says JSON.
				strJSONResult = "Access Denied";
			}
			else {
				JSONParser jsonParser = new JSONParser();
				// keeps JSON object keys in input order
				ContainerFactory orderedKeyFactory = new ContainerFactory()
				{
			        // A null return lets json-simple fall back to its JSONArray for arrays.
			        public List creatArrayContainer() {
			        	return null;
			        }
			        public Map createObjectContainer() {
			        	return new LinkedHashMap();
			        }	   
				};
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory); 
				// A body of [1] parses to a JSONArray and 5 parses to a Long; either makes this
				// cast throw ClassCastException, which the handler maps to 400.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(),logger);
				MailDAO mailDAO = new MailDAO(mapConnection,session.getAttribute("login").toString());
				
				strJSONResult = mailDAO.getModificationHistoryJSON(mapJsonObj);
				
			}
		} catch(Exception ex){
			// After a failure an error status and an error message are written.
			System.out.println("Error - " + ex.toString());
			// Worked cases: a body of { fails in the parser with ParseException and gets 400; a
			// database error from the DAO gets 500. A ClassCastException thrown anywhere in the
			// try block, including inside the DAO, is also reported as 400.
			boolean bBadRequest = ex instanceof ParseException || ex instanceof ClassCastException;
			response.setStatus(bBadRequest ? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = bBadRequest ? "{\"message\": \"JETL - Invalid Request Body - 400 - Bad Request\"}" : "{\"message\": \"JETL - Internal Error - 500 - Internal Server Error\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();   
	}
	
	
}
