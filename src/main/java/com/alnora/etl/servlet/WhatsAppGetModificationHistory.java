/*
 * Returns the modification history of WhatsApp records for
 * /servlet/whatsAppGetModificationHistory, with GET routed to POST. A JSON content type is
 * required, and the session must hold non-empty login and profile attributes; no permission is
 * checked. The JSON body is parsed into an insertion-ordered map and passed as is to
 * WhatsAppDAO.getModificationHistoryJSON, whose string is returned. Every failure after the
 * content-type check, malformed input included, yields a 500 status with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.WhatsAppDAO;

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
 * Servlet implementation class WhatsAppGetModificationHistory
 */
@WebServlet(name = "WhatsAppGetModificationHistory", urlPatterns = { "/servlet/whatsAppGetModificationHistory" })
public class WhatsAppGetModificationHistory extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	
    public WhatsAppGetModificationHistory() {
        super();
    }

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {		
		// GET follows the POST path and so must also carry a JSON content type and body.
		doPost(request,response);
	}

	@SuppressWarnings("rawtypes")
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {	
		
		String strJSONResult = "";
		
		response.setContentType("application/json");	
		response.setCharacterEncoding("UTF-8");	
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		
		try{
			String strContentType = request.getContentType();
			
			// getContentType() is null when the header is absent. Such a request is rejected
			// like any other non-JSON content type.
			if(strContentType == null || strContentType.startsWith("application/json") == false){
				// Prefix match: "application/json; charset=UTF-8" passes and "text/html" is
				// rejected; the return stops the request here.
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}catch(Exception ex){
			// Only logged; execution continues to the session check.
			logger.info("Error - " + ex.toString());
		}
		
		try{		
			// A new session is created when none exists, and it lacks login, so the caller is
			// denied.
			HttpSession session = request.getSession();
			
			// Login and profile must both be non-null and non-empty; no permission on the profile
			// is consulted.
			if((session.getAttribute("login") != null && session.getAttribute("login").equals("") == false)
					&& (session.getAttribute("profile") != null && session.getAttribute("profile").equals("") == false)
					) {	
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap keeps request keys in body order; null for arrays lets json-simple
				// use its default array type.
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
				    public List creatArrayContainer() {
				        return null;
				    }
				    public Map createObjectContainer() {
				        return new LinkedHashMap();
				    }				    
				};
				
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A non-object body, such as an array, fails this cast. The client then receives
				// an error response.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				
				WhatsAppDAO whatsAppDAO = new WhatsAppDAO(
																		mapConnection, 
																		session.getAttribute("login").toString());
				// The parsed map is passed on unchanged; the DAO's returned string becomes the
				// response body.
				strJSONResult = whatsAppDAO.getModificationHistoryJSON(mapJsonObj);
			}
			else {
				// Returned as plain text with the default status.
				strJSONResult = "Access Denied";
			}
		}catch(Exception ex) {
			System.out.println("Error - " + ex.toString());
			// Malformed JSON, a wrong body shape and DAO errors all end up here, so each gets 500
			// rather than a client-error status.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Error - 500 - Internal Server Error\"}";
		}
		
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
