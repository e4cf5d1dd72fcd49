/*
 * Deletes WhatsApp records for /servlet/whatsAppDelete and sends GET through the same handler as
 * POST. A request must declare a JSON content type. Its session must hold non-empty login and
 * profile attributes, and the profile must carry the DELETE_WHATSAPP permission. The JSON body is
 * parsed into an insertion-ordered map, stamped with the session login under createdBy, and passed
 * to WhatsAppDAO.delete, whose string result is written back. A failure after the content-type
 * check becomes a 500 status with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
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
 * Servlet implementation class WhatsAppDelete
 */
@WebServlet(name = "WhatsAppDelete", urlPatterns = { "/servlet/whatsAppDelete" })
public class WhatsAppDelete extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the request body; nothing here reassigns it, so one value serves
	// every request to this servlet instance.
	String strEncoding = "UTF-8";
	
    public WhatsAppDelete() {
        super();
    }

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {		
		// Both HTTP methods share one path, so a GET must also send a JSON content type and a JSON
		// body.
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
			
			// A request with no Content-Type makes getContentType() return null. It is rejected
			// with 406 like any other type.
			if(strContentType == null || strContentType.startsWith("application/json") == false){
				// Only a prefix is tested: "application/json; charset=UTF-8" passes, while
				// "text/plain" is rejected here, and the return stops all further work.
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}catch(Exception ex){
			// An exception here is only logged, and the request still goes on to the session
			// checks.
			logger.info("Error - " + ex.toString());
		}
		
		try{		
			// getSession() creates a session when none exists, so a first-time caller reaches the
			// checks with no attributes and is denied.
			HttpSession session = request.getSession();
			
			// The && chain runs left to right, so the Profile cast and the permission scan happen
			// only after both attributes are known to be non-null and non-empty.
			if((session.getAttribute("login") != null && session.getAttribute("login").equals("") == false)
					&& (session.getAttribute("profile") != null && session.getAttribute("profile").equals("") == false)
					&& ((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch(
							o -> "DELETE_WHATSAPP".equals(o.getPermissionShdesc())
							) 
					) {	
				JSONParser jsonParser = new JSONParser();
				// Objects are built as LinkedHashMap so keys keep their body order; returning null
				// for arrays makes json-simple use its default array type.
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
				// If the top level of the body is not a JSON object, this cast fails. The catch
				// prints the error and answers with a 500 JSON message.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				
				// Overwrites any createdBy value the client sent with the logged-in user.
				mapJsonObj.put("createdBy", session.getAttribute("login"));
				
				WhatsAppDAO whatsAppDAO = new WhatsAppDAO(
																	mapConnection, 
																	session.getAttribute("login").toString());
				strJSONResult = whatsAppDAO.delete(mapJsonObj);
			}
			else {
				// Sent as plain text with the default status, not as a JSON object.
				strJSONResult = "Access Denied";
			}
		}catch(Exception ex) {
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Delete failed - 500 - Internal Server Error\"}";
		}
		
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
