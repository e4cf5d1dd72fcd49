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

/**
 * Answers mail template filter queries with the JSON string that MailTemplateDAO.getByFilterJSON
 * returns. GET and POST share one path: a JSON content type check, then a session that must hold
 * non-empty login and profile attributes, with no permission check. The body is then parsed into
 * insertion-ordered maps and passed to a DAO built from servlet context parameters and the session
 * login. A missing login or profile gives the bare text Access Denied, and any exception after the
 * content type check gives status 500 with a fixed JSON message.
 */
@WebServlet(name = "MailTemplateGetByFilter", urlPatterns = { "/servlet/mailTemplateGetByFilter" })
public class MailTemplateGetByFilter extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the request body.
	String strEncoding = "UTF-8";
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is delegated to doPost and must therefore also send a JSON body.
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
			// A case-sensitive prefix test; application/json;charset=UTF-8 passes, and an absent
			// header is refused with 406.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
	    		response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
	    		out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch(Exception ex) {
			// Only logged; the request continues to the session check.
			logger.info("Error - " + ex.toString());
		}
		try{
			// getSession() creates a session if none exists, so a first request without one is
			// denied.
			HttpSession session = request.getSession();
			if (session.getAttribute("login")==null || session.getAttribute("login").equals("") ||
				session.getAttribute("profile")==null || session.getAttribute("profile").equals("")) {
				// Plain text with the default status, under the application/json content type set
				// earlier.
				strJSONResult = "Access Denied";
			}
			else {
				JSONParser jsonParser = new JSONParser();
				// keeps JSON object keys in input order
				ContainerFactory orderedKeyFactory = new ContainerFactory()
				{
			        // A null return makes json-simple use its JSONArray for arrays.
			        public List creatArrayContainer() {
			        	return null;
			        }
			        public Map createObjectContainer() {
			        	return new LinkedHashMap();
			        }	   
				};
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory); 
				// Only a JSON object passes this cast. Arrays or scalars throw, and the reply is
				// status 500 with a JSON error message.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(),logger);
				// Only the login string reaches the DAO; the profile attribute is tested solely
				// for presence.
				MailTemplateDAO mailTemplateDAO = new MailTemplateDAO(mapConnection,session.getAttribute("login").toString());
				
				strJSONResult = mailTemplateDAO.getByFilterJSON(mapJsonObj);
				
			}
		} catch(Exception ex){
			// The exception text goes to standard output only; the client receives the fixed
			// message below.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();   
	}
}
