/*
 * Deletes a mail record through MailDAO. Only a logged-in user whose profile holds the DELETE_MAIL
 * permission can do this. doGet forwards to doPost, which requires a JSON content type (406
 * otherwise) and then checks the session and permission. It parses the body into an
 * insertion-ordered map, sets createdBy to the session login and calls MailDAO.delete, whose
 * string becomes the response. Any exception gives status 500 and a mail-specific JSON error
 * message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.MailDAO;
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

@WebServlet(name="MailDelete",urlPatterns = "/servlet/mailDelete")
public class MailDelete extends HttpServlet{
	private static final long serialVersionUID = -271330871297525883L;
	/**
	 * Charset used to read the request body.
	 */
	String strEncoding = "UTF-8";
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
        // Shares the POST path, so GETs need a JSON content type and body too.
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
		// Only the prefix "application/json" is checked; a null header is refused.
		if (strContentType == null || !strContentType.startsWith("application/json"))
		{
			response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,"JETL - Invalid Content Type - 406 - Not Acceptable");
			out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
			out.flush();
			out.close();
			return;
		}
		} catch(Exception ex) {
			// Errors from the content-type check are logged and otherwise ignored.
			logger.info("Error - "+ex.toString());
		}
		
		try
		{
			// A new session is created when absent and then fails the login check.
			HttpSession session = request.getSession();
			// The chain stops at the first failing condition, so the Profile cast happens only
			// after profile is confirmed non-null and non-empty; a permission with short
			// description DELETE_MAIL is then required.
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("") || session.getAttribute("profile") == null || session.getAttribute("profile").equals("") || !((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(profilePermission -> "DELETE_MAIL".equals(profilePermission.getPermissionShdesc())))
			{
				// Sent as plain text with the status unchanged.
				strJSONResult = "Access Denied";
			} else {
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap keeps object keys in body order; null for arrays defers to the
				// parser's default list.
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
				// A top-level array or scalar fails this cast. Any exception here is answered
				// with status 500 and a JSON error message.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
			
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
			
				// Any createdBy in the body is overwritten with the session login before the DAO
				// sees the map.
				mapJsonObj.put("createdBy", session.getAttribute("login"));
				MailDAO mailDAO = new MailDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = mailDAO.delete(mapJsonObj);
			}		
		} catch (Exception ex) {
			// Parse, cast and DAO failures all end here, and the reply names the failed mail
			// delete rather than a generic error.
			System.out.println("Error - "+ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Mail delete failed - 500 - Internal Server Error\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
