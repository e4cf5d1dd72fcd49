/*
 * Returns the modification history of mail templates as the JSON string from
 * MailTemplateDAO.getModificationHistoryJSON. GET and POST share one path: a JSON content type
 * check, then a session that must hold non-empty login and profile attributes. The body is then
 * parsed into insertion-ordered maps and its top-level object passed to a DAO built from servlet
 * context parameters and the session login. A missing login or profile yields the bare text Access
 * Denied, and any exception in the main path yields status 500 with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.MailTemplateDAO;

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

@WebServlet(name = "MailTemplateGetModificationHistory", urlPatterns = { "/servlet/mailTemplateGetModificationHistory" })
public class MailTemplateGetModificationHistory extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the request body.
	String strEncoding = "UTF-8";
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET takes the same path as POST, including the content type check.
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
			// A prefix test, so a header carrying a charset parameter passes; a null header is
			// refused with 406.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
	    		response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
	    		out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch(Exception ex) {
			// An exception is only logged, and processing goes on to the session check.
			logger.info("Error - " + ex.toString());
		}
		try{
			// getSession() creates a session when none exists; that new session lacks a login and
			// is denied.
			HttpSession session = request.getSession();
			if (session.getAttribute("login")==null || session.getAttribute("login").equals("") ||
				session.getAttribute("profile")==null || session.getAttribute("profile").equals("")) {
				// Bare text with the default status, under the JSON content type set earlier.
				strJSONResult = "Access Denied";
			}
			else {
				JSONParser jsonParser = new JSONParser();
				// keeps JSON object keys in input order
				ContainerFactory orderedKeyFactory = new ContainerFactory()
				{
			        // Null lets json-simple use its JSONArray for arrays.
			        public List creatArrayContainer() {
			        	return null;
			        }
			        public Map createObjectContainer() {
			        	return new LinkedHashMap();
			        }	   
				};
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory); 
				// The top-level JSON must be an object. Otherwise this cast throws and an error
				// response follows.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(),logger);
				// The profile is tested only for presence, and only the login string is passed to
				// the DAO.
				MailTemplateDAO mailTemplateDAO = new MailTemplateDAO(mapConnection,session.getAttribute("login").toString());
				
				strJSONResult = mailTemplateDAO.getModificationHistoryJSON(mapJsonObj);
				
			}
		} catch(Exception ex){
			// Failures are logged and answered with an error status and message.
			logger.info("Error - " + ex.toString());
			// Every failure gets 500 here, including a malformed body or a non-object top level,
			// and the exception text goes to the Logger rather than standard output.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();   
	}
	
	
}
