/*
 * Deletes the profile identified by the posted JSON object through ProfileDAO.delete and writes
 * the string the DAO returns as the response. The caller needs a JSON content type and a session
 * whose profile includes the DELETE_PROFILE permission. The session login is added to the payload
 * under createdBy and is also given to the DAO constructor. Exceptions produce status 500 with a
 * fixed message, and a denied caller gets the bare text Access Denied.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.ProfileDAO;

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
 * Servlet that deletes a profile.
 * 
 */
@WebServlet(name = "ProfileDelete", 
		urlPatterns = {"/servlet/profileDelete"})
public class ProfileDelete extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	
	@Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    		throws ServletException, IOException {
        
		// GET requests run the same delete logic as POST.
		this.doPost(request, response);
		
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    		throws ServletException, IOException {
        
		// Building JSON for response.
		String strJSONResult = "";
		
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		
		// Checking if the content-type is valid.
		try {
			
			String strContentType = request.getContentType();
			
			// Prefix match, so "application/json;charset=UTF-8" passes; a missing header is
			// rejected.
			if (strContentType == null || ! strContentType.startsWith("application/json")) {
				
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				
				return;
			}
			
		} catch (Exception ex) {
			// If inspecting the header fails, the error is logged and processing continues.
			logger.info("Error - " + ex.toString());
		}
		
		try {
			
			// Validating if user is logged in, 
			// and has permission to delete profiles.
	    	HttpSession session = request.getSession();
	    	// getSession creates a session when one is absent. The profile attribute is cast to
	    	// Profile, and its permissions must include one whose short description equals
	    	// DELETE_PROFILE exactly.
	    	if (session.getAttribute("login") != null 
	    			&& ! session.getAttribute("login").equals("")
	    			&& session.getAttribute("profile") != null 
	    			&& ! session.getAttribute("profile").equals("")
	    			&& ((Profile) session.getAttribute("profile"))
    				.getProfilePermission()
    				.stream()
    				.anyMatch(o1 -> "DELETE_PROFILE".equals(o1.getPermissionShdesc()))) {
			
		        // Parsing JSON
		        JSONParser jsonParser = new JSONParser();
		        // Null for arrays selects json-simple's JSONArray; objects become LinkedHashMaps
		        // that keep key order.
		        ContainerFactory orderedKeyFactory = new ContainerFactory(){
		        	@Override
		        	public List creatArrayContainer() {
		        		return null;
		        	}
		 
		        	@Override
		        	public Map createObjectContainer() {
			          return new LinkedHashMap();
		        	}
		        };
		        
		        // Retrieving submitted JSON.
				BufferedReader br = new BufferedReader(
						new InputStreamReader(request.getInputStream(), strEncoding));
				
				// Convert JSON to Object.
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A body that is not a JSON object fails this cast and takes the 500 path.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				// Loads parameters from the servlet context.
		    	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(
		    			this.getServletContext(), 
		    			logger);
		    	
		    	// Populating parameter for dao.
		    	mapJsonObj.put("createdBy", session.getAttribute("login"));
		    	
		    	// Deleting profile.
		    	ProfileDAO profileDAO = new ProfileDAO(mapConnection, session.getAttribute("login").toString());
		    	// The string is written without Gson, so the response format is whatever
		    	// ProfileDAO.delete returns.
		    	strJSONResult = profileDAO.delete(mapJsonObj);
						
			} else {
				
				// Bare text rather than a JSON object.
				strJSONResult = "Access Denied";
				
			}
			
		} catch (Exception ex) {
			
			System.out.println("Error - " + ex.toString());
			// The exception is only printed to standard output; the client sees a generic message
			// with status 500.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
			
		}
		
        out.print(strJSONResult);
		out.flush();
		out.close();
		
    }

}
