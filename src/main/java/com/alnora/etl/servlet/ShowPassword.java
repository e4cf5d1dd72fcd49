/*
 * Serves /servlet/showPassword for both GET and POST. It decrypts a password sent in the JSON body
 * and returns it inside a Gson-serialized User. The caller needs a non-empty login and a profile
 * holding the SHOW_PASSWORD permission. That permission is checked once before parsing and again
 * after the body is read, with a redirect to /login if the session is new or has no profile. Every
 * outcome other than the 406 and the redirect is reported through the User's message or password
 * field, with no status change.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.ProfilePermission;
import com.alnora.etl.dao.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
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

@WebServlet(name="ShowPassword", urlPatterns={"/servlet/showPassword"})
public class ShowPassword extends HttpServlet{

	private static final long serialVersionUID = -271330871297525883L;
	// Charset for decoding the request body that carries the encrypted password.
	String strEncoding = "UTF-8";
	
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// GET goes through the same handling as POST.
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
			// Without a JSON content type the request ends here with 406 and no User is produced.
			if(strContentType == null || !strContentType.startsWith("application/json")) {				
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");	
				out.print( "{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();								
				out.close();						
				return;
			}
        } catch (Exception ex) {
        	// Logged only; if the check throws, the request continues to authentication.
        	logger.info("Error - " + ex.toString());
        } 
		
		// Created before the try so the catch block can always attach an exception message to it.
		User user = new User();
        try{      
        	HttpSession session = request.getSession();	
        	 
        	// Access also requires a permission whose short description equals SHOW_PASSWORD; an
        	// empty permission list fails noneMatch and is denied.
        	if ( session.getAttribute("login") == null || session.getAttribute("login").equals("") ||  
        		 session.getAttribute("profile") == null || session.getAttribute("profile").equals("") ||
        		 ((Profile)session.getAttribute("profile")).getProfilePermission().stream().noneMatch(o -> "SHOW_PASSWORD".equals(o.getPermissionShdesc()))
        	) {		            		         
        		 
        		// Denial returns a User carrying only the message, at the default status.
        		user = new User();
        		user.setMessage("Access Denied");						
				
            } else {	
            	
            	JSONParser jsonParser = new JSONParser();
    	        // LinkedHashMap keeps the body's key order; json-simple supplies JSONArray for
    	        // arrays because null is returned.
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
    	        // A body that is not a JSON object throws here, and its text ends up in the User
    	        // message.
    	        LinkedHashMap mapJsonObj = (LinkedHashMap) json;		
    	        
    	        // Records the session login as modifiedBy, overwriting any value of that key in
    	        // the body.
    	        mapJsonObj.put("modifiedBy", session.getAttribute("login"));
    	        
            	// A session created by this request, or one whose profile has gone, is sent to
            	// /login instead of getting a JSON reply.
            	if (session.isNew() || session.getAttribute("profile") == null) {   
        			out.println("Redirect <br>"); 
        			response.setStatus(HttpServletResponse.SC_FOUND); // 302 	        				        				
        			response.setHeader("Location", "/login");
        			response.sendRedirect("/login");
        			return;
        		}
        		
        		Profile profileTmp = (Profile)session.getAttribute("profile");
        		
        		List<ProfilePermission> lstProfilePermission = profileTmp.getProfilePermission();
        		// The permission is looked up again through the profile's list; any match leads to
        		// decryption.
        		if ( lstProfilePermission.stream().filter(c -> c.getPermissionShdesc().equals("SHOW_PASSWORD")).findAny().orElse(null) != null) {
	    	        // Both a missing password key and an empty string give the Invalid password
	    	        // message rather than a decrypt call.
	    	        if (mapJsonObj.get("password") != null && !mapJsonObj.get("password").toString().equals("")) {
			        	// The shared encrypt/decrypt helper from launcherJETL turns the supplied
			        	// value into the plain password placed on the User.
			        	user.setPassword(launcherJETL.getEncryptDecrypt().decrypt(mapJsonObj.get("password").toString() ));
	    	        } else {
			        	user.setMessage("Invalid password");
	    	        }
        		} else {
	        		// Reached only when no SHOW_PASSWORD entry is found in this second lookup.
	        		user.setMessage("You don't have permission");	        		
	        	}
            }
        } catch (Exception ex) {
        	// Exceptions, including decryption failures, are returned as the User message with the
        	// default status.
        	user.setMessage(ex.toString());
        	System.out.println("Error - " + ex.toString());
        }        
        // Serializes whatever the User holds at this point: a password, a message, or both unset.
        strJSONResult = new Gson().toJson(user);      
        
        out.print( strJSONResult );
        out.flush();
        out.close(); 
    } 


}
