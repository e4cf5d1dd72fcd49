/*
 * Serves /servlet/sharePointSave for both GET and POST. It differs from the read endpoints in
 * three ways. Access needs the SAVE_SHAREPOINT permission in the session profile as well as a
 * login. The response is always a Gson serialization of a SharePoint object. Failures are reported
 * through that object's message rather than through an HTTP status. On the allowed path, the JSON
 * body is parsed into an ordered map, given the login as modifiedBy, and passed to
 * SharePointDAO.save, whose returned SharePoint is serialized.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.SharePoint;
import com.alnora.etl.dao.SharePointDAO;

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

@WebServlet(name="SharePointSave", urlPatterns={"/servlet/sharePointSave"})
public class SharePointSave extends HttpServlet{

	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	doPost(request, response);	        
    } 
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	String strJSONResult = "";
    	// Created before the try so an exception thrown before save returns still has an object to
    	// carry the message and be serialized.
    	SharePoint sharePoint = new SharePoint();
    	
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
        Logger logger = new Logger();			
		
		try {
			String strContentType = request.getContentType();
			// A missing or non-JSON content type ends the request with 406, before the session or
			// the permission check is reached.
			if(strContentType == null || !strContentType.startsWith("application/json")) {				
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");	
				out.print( "{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();								
				out.close();						
				return;
			}
        } catch (Exception ex) {
        	// Errors from the content-type check are logged and otherwise skipped.
        	logger.info("Error - " + ex.toString());
        } 
		
		
        try{      
        	// A newly created session has no login, so it is denied.
        	HttpSession session = request.getSession();	
        	 
        	// The profile attribute is cast to Profile and its permissions are searched for the
        	// short description SAVE_SHAREPOINT; noneMatch is true for an empty list, so a profile
        	// with no permissions is denied.
        	if ( session.getAttribute("login") == null || session.getAttribute("login").equals("") ||  
        		 session.getAttribute("profile") == null || session.getAttribute("profile").equals("") ||
        		 ((Profile)session.getAttribute("profile")).getProfilePermission().stream().noneMatch(o -> "SAVE_SHAREPOINT".equals(o.getPermissionShdesc()))
        	) {		            		         
        		 
        		
        		// Denial returns a fresh SharePoint whose only set field is the message, at the
        		// default status.
        		sharePoint = new SharePoint();
        		sharePoint.setMessage("Access Denied");						
				
            } else {		            		
            
		        JSONParser jsonParser = new JSONParser();
		        // Objects parse into LinkedHashMap to keep key order; arrays use json-simple's
		        // JSONArray because null is returned.
		        ContainerFactory orderedKeyFactory = new ContainerFactory() {
		            public List creatArrayContainer() {
		                return null;
		            }
		
		            public Map createObjectContainer() {
		                return new LinkedHashMap<Object, Object>();
		            }
		             
		        };
		        
		        BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), this.strEncoding));
		        Object json = jsonParser.parse(br, orderedKeyFactory); 
		        // A non-object body fails this cast and is reported in the message field.
		        LinkedHashMap mapJsonObj = (LinkedHashMap) json;				
		         
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				 
				// The session login replaces any modifiedBy value sent by the client.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));
				SharePointDAO sharePointDAO = new SharePointDAO(mapConnection, session.getAttribute("login").toString());
		    	// On success the DAO's SharePoint replaces the placeholder and is what gets
		    	// serialized.
		    	sharePoint = sharePointDAO.save(mapJsonObj);		    	
            }
        } catch (Exception ex) {
        	// The exception text goes into the response object; the HTTP status is not changed, so
        	// errors arrive with the default status.
        	sharePoint.setMessage(ex.toString());
        	System.out.println("Error - " + ex.toString());
        }              
        // Serialized on every path that reaches here: denial, success or exception.
        strJSONResult = new Gson().toJson(sharePoint);        
        out.print( strJSONResult );
        out.flush();
        out.close();
    } 


}
