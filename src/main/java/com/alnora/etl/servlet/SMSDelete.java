package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.SMSDAO;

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
 * Deletes the SMS record described by the JSON body. The caller's profile must hold the DELETE_SMS
 * permission.
 */
@WebServlet(name = "SMSDelete", urlPatterns = {"/servlet/smsDelete"})
public class SMSDelete extends HttpServlet {
	
	private static final long serialVersionUID = -271330871297525883L;
	
	String strEncoding = "UTF-8";	
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is handled exactly like POST, so a GET must also carry a JSON body.
		doPost(request, response);
	}

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    
    	String strJSONResult = "";
    	
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        
        PrintWriter out = response.getWriter();
        Logger logger = new Logger();
        
        try {
			String strContentType = request.getContentType();
		         
			// A missing Content-Type is rejected the same way as a non-JSON one.
			if (strContentType == null || !strContentType.startsWith("application/json")) {	
				
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				
		        out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
		        out.flush();
		        out.close();
		        
		        return;			
			}        
		} catch (Exception ex) {    
			logger.info("Error - " + ex.toString());
		}
        
        try {
    		HttpSession session = request.getSession();
    		
			// Login and profile must be present and non-empty. The profile must also list
			// DELETE_SMS; a non-Profile attribute throws and yields an error response.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && 
					session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") && 
    				((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "DELETE_SMS".equals(o.getPermissionShdesc()))) {
				
				JSONParser jsonParser = new JSONParser();
				
				// Keeps JSON object keys in their original order
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
    				public List creatArrayContainer() {
    					return null;
    				}
    
    				public Map createObjectContainer() {
    					return new LinkedHashMap<>();
    				}
    			};
			
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				
				// A body that is not a JSON object fails the cast below. The result is an error
				// response.
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				@SuppressWarnings("rawtypes")
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				
		    	// The session login goes into the map as createdBy, replacing any value the client
		    	// sent.
		    	mapJsonObj.put("createdBy", session.getAttribute("login"));
		    	
				SMSDAO smsDAO = new SMSDAO(mapConnection, session.getAttribute("login").toString());
			    // The DAO's string is returned as is. On denial the body is the bare text Access
			    // Denied, and on an exception it is an error message with status 500.
			    strJSONResult = smsDAO.delete(mapJsonObj);
				
			} else {				
				strJSONResult = "Access Denied";
			}		
    	} catch (Exception ex) {
    		System.out.println("Error - " + ex.toString());
    		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    		strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
    	}
    	
    	out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
