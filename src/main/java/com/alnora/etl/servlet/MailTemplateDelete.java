/*
 * Deletes a mail template described by a JSON body through MailTemplateDAO.delete and writes the
 * DAO's returned string as the response. GET and POST share one path: a JSON content type check,
 * then a session check. That check needs non-empty login and profile attributes and a profile
 * permission whose short description is DELETE_MAIL_TEMPLATE. The body is parsed into
 * insertion-ordered maps and stamped with the session login under createdBy before it reaches a
 * DAO built from servlet context parameters and that login. Any exception in that path is answered
 * with status 500 and a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.MailTemplateDAO;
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

@WebServlet(name = "MailTemplateDelete", urlPatterns = { "/servlet/mailTemplateDelete" })
public class MailTemplateDelete extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the request body; the response encoding is set to UTF-8 separately.
	String strEncoding = "UTF-8";
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET performs the same delete as POST, with the same checks.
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
			// A prefix test, so a header with a charset parameter passes, while a null header is
			// refused with 406.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
	    		response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
	    		out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch(Exception ex) {
			// The exception is only logged, and the request proceeds to the session check.
			logger.info("Error - " + ex.toString());
		}
		try{
			// getSession() creates a session when none exists; a fresh session has no login, so
			// the caller is denied.
			HttpSession session = request.getSession();
			// Short-circuit order keeps the Profile cast from running on a null or empty-string
			// profile. An empty permission list makes anyMatch false and so denies. A profile of
			// another type throws ClassCastException, which ends in the 500 reply.
			if (session.getAttribute("login")==null || session.getAttribute("login").equals("") ||
				session.getAttribute("profile")==null || session.getAttribute("profile").equals("") ||
				!((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "DELETE_MAIL_TEMPLATE".equals(o.getPermissionShdesc()))) {
				// Written as bare text with the default status.
				strJSONResult = "Access Denied";
			}
			else {
				JSONParser jsonParser = new JSONParser();
				// keeps JSON object keys in input order
				ContainerFactory orderedKeyFactory = new ContainerFactory()
				{
			        public List creatArrayContainer() {
			        	// Null makes json-simple use its JSONArray for arrays, so objects alone
			        	// arrive as LinkedHashMap.
			        	return null;
			        }
			        public Map createObjectContainer() {
			        	return new LinkedHashMap();
			        }	   
				};
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory); 
				// The body must be a JSON object. Any other top-level value throws, and the
				// response is an error.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(),logger);
				// Put after parsing, so a createdBy in the request body is replaced by the session
				// login before the DAO sees it.
				mapJsonObj.put("createdBy", session.getAttribute("login"));
				MailTemplateDAO mailTemplateDAO = new MailTemplateDAO(mapConnection,session.getAttribute("login").toString());
				strJSONResult = mailTemplateDAO.delete(mapJsonObj);
			}
		} catch(Exception ex){
			// Errors are printed and answered with a 500 status and a JSON message.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();   
	}  
}
