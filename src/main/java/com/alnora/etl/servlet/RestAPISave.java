/*
 * Saves a REST API record from a JSON body and returns the resulting RestAPI object serialized by
 * Gson. doGet forwards to doPost, which refuses non-JSON content types with 406. doPost then
 * requires a non-empty login, a non-empty profile, and a SAVE_REST_API permission in that profile.
 * The parsed body is stamped with the session login as modifiedBy and passed to RestAPIDAO.save.
 * Denial and errors are reported in the object's message field, not through the HTTP status.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.RestAPI;
import com.alnora.etl.dao.RestAPIDAO;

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

@WebServlet(name = "RestAPISave", urlPatterns = {"/servlet/restAPISave"})
public class RestAPISave extends HttpServlet {
	
	private static final long serialVersionUID = -271330871297525883L;
	
	// The body is read as UTF-8 regardless of any charset in the Content-Type header.
	String strEncoding = "UTF-8";	
	
	// A GET request is treated as a save, just like a POST.
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    
    	String strJSONResult = "";
    	// Created up front so the catch block always has an object to carry the error; if save
    	// throws, this object is what gets serialized.
    	RestAPI restAPI = new RestAPI();
    	
        response.setContentType("application/json");
        // Set before getWriter so the writer emits UTF-8.
        response.setCharacterEncoding("UTF-8");
        
        PrintWriter out = response.getWriter();
        Logger logger = new Logger();
        
        try {
			String strContentType = request.getContentType();
		         
			// A missing Content-Type is rejected like any other non-JSON type.
			if (strContentType == null || !strContentType.startsWith("application/json")) {	
				
				// Prefix, case-sensitive match: application/json;charset=UTF-8 passes, while
				// text/plain lands here and the method returns.
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				
		        out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
		        out.flush();
		        out.close();
		        
		        return;			
			}        
		} catch (Exception ex) {    
			// A failure here is only logged, and the request proceeds to the permission check.
			logger.info("Error - " + ex.toString());
		}
        
        try {
    		HttpSession session = request.getSession();
    		
			// The profile attribute is cast to Profile and its permissions are searched for the
			// short description SAVE_REST_API. An empty permission list means denial, and a
			// non-Profile attribute throws ClassCastException, which ends up in the message field.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && 
					session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") && 
    				((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "SAVE_REST_API".equals(o.getPermissionShdesc()))) {
				
				JSONParser jsonParser = new JSONParser();
				
				// Keeps JSON object keys in their original order
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
    				// Null tells json-simple to use its default JSONArray for arrays.
    				public List creatArrayContainer() {
    					return null;
    				}
    
    				// Objects at every depth become LinkedHashMap, so the top-level cast below can
    				// work.
    				public Map createObjectContainer() {
    					return new LinkedHashMap<>();
    				}
    			};
			
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				
				// A body whose top level is not an object fails the cast, and the exception text
				// becomes the message.
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				@SuppressWarnings("rawtypes")
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				
		    	// Any modifiedBy value sent in the body is replaced by the session login before
		    	// the DAO sees the map.
		    	mapJsonObj.put("modifiedBy", session.getAttribute("login"));
		    	
				RestAPIDAO restAPIDAO = new RestAPIDAO(mapConnection, session.getAttribute("login").toString());
				restAPI = restAPIDAO.save(mapJsonObj);
				
			} else {				
				
				// A fresh object is used so the response carries only the denial message.
				restAPI = new RestAPI();
				restAPI.setMessage("Access Denied");
			}		
    	} catch (Exception ex) {
    		// No status is set here, so errors go out with the default status and the exception
    		// text in the message field.
    		restAPI.setMessage(ex.toString());
    		System.out.println("Error - " + ex.toString());
    	}
    	
    	// Gson serializes whichever RestAPI object is held at this point: the DAO result, the
    	// denial object, or the initial object carrying the error.
    	strJSONResult = new Gson().toJson(restAPI);
    	
    	out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
