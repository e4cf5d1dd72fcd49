/*
 * Saves a WhatsApp record for /servlet/whatsAppSave and treats GET like POST. The request needs a
 * JSON content type, a session with non-empty login and profile, and the SAVE_DEPLOY permission on
 * that profile. The JSON body is parsed into an ordered map, stamped with the login under
 * modifiedBy, and passed to WhatsAppDAO.save. The returned WhatsApp object, or one whose message
 * holds the denial or error text, is serialized with Gson as the response.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.WhatsApp;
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
 * Servlet implementation class WhatsAppSave
 */
@WebServlet(name = "WhatsAppSave", urlPatterns = { "/servlet/whatsAppSave" })
public class WhatsAppSave extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	
    public WhatsAppSave() {
        super();
    }

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {		
		// GET shares this path and must send a JSON content type and body too.
		doPost(request,response);
	}

	@SuppressWarnings("rawtypes")
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {	
		
		String strJSONResult = "";
		// Created before the try so the catch can attach an error message; if saving fails, this
		// empty object is what gets serialized.
		WhatsApp whatsApp = new WhatsApp();
		
		response.setContentType("application/json");	
		response.setCharacterEncoding("UTF-8");	
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		
		try{
			String strContentType = request.getContentType();
			
			// The test matches a prefix, so "application/json; charset=UTF-8" passes and a missing
			// or "text/plain" type is rejected before any body is read.
			if(strContentType == null || strContentType.startsWith("application/json") == false){
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}catch(Exception ex){
			// Only logged, and the request then continues.
			logger.info("Error - " + ex.toString());
		}
		
		try{		
			HttpSession session = request.getSession();
			
			// Null and empty checks come first, so the Profile cast and the SAVE_DEPLOY scan run
			// only on present attributes.
			if((session.getAttribute("login") != null && session.getAttribute("login").equals("") == false)
					&& (session.getAttribute("profile") != null && session.getAttribute("profile").equals("") == false)
					&& ((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch(
							o -> "SAVE_DEPLOY".equals(o.getPermissionShdesc())
							) 
					) {	
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap keeps fields in body order; null for arrays makes json-simple use
				// its default array type.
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
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				
				// Replaces any modifiedBy value from the client with the session login.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));
				
				WhatsAppDAO whatsAppDAO = new WhatsAppDAO(
																		mapConnection, 
																		session.getAttribute("login").toString());
				// The DAO returns an object, not a string, and Gson serializes it below.
				whatsApp = whatsAppDAO.save(mapJsonObj);
			}
			else {
				whatsApp = new WhatsApp();
				// Denial travels in the message field of an otherwise empty object, with the
				// default status.
				whatsApp.setMessage("Access Denied");
			}
		}catch(Exception ex) {
			// The status is left unchanged on error, so callers learn of a failure only from
			// message.
			whatsApp.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString());
		}
		
		// Convert Object to JSON
		strJSONResult = new Gson().toJson(whatsApp);
		// Gson writes every field of the object, including message when it is set.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
