/*
 * Accepts a JSON object describing a JETL object, hands it to ObjectDAO.upload, and returns the
 * resulting ObjectJETL serialized by Gson. The request must carry a JSON content type. The session
 * must hold a non-empty login and a profile whose permissions include UPLOAD_JOB; otherwise the
 * reply is an ObjectJETL whose message is "Access Denied". The session login is stamped into the
 * payload as modifiedBy and is also given to the DAO constructor. An exception during parsing or
 * upload becomes the message text of the returned object.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ObjectDAO;
import com.alnora.etl.dao.ObjectJETL;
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

/**
 * Servlet that uploads a JETL Object 
 * 
 */
@WebServlet(name = "ObjectUpload", 
		urlPatterns = {"/servlet/objectUpload"})
public class ObjectUpload extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the request body; the response charset is set separately to the same
	// literal.
	String strEncoding = "UTF-8";
	
	@Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    		throws ServletException, IOException {
        
		// GET is served exactly like POST, so the content-type and session checks apply to both
		// verbs.
		this.doPost(request, response);
		
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    		throws ServletException, IOException {
        
		// Building JSON for response.
		String strJSONResult = "";
		
		// Object that will carry the return message.
		ObjectJETL objectJETL = new ObjectJETL();
		
		// Headers are set before getWriter is called so that the writer encodes in UTF-8.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		
		// Checking if the content-type is valid.
		try {
			
			String strContentType = request.getContentType();
			
			// Only the prefix is compared, so "application/json; charset=UTF-8" passes; a missing
			// header is rejected.
			if (strContentType == null || ! strContentType.startsWith("application/json")) {
				
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				
				return;
			}
			
		} catch (Exception ex) {
			// If reading the header throws, the request is not rejected and processing continues
			// to the session check.
			logger.info("Error - " + ex.toString());
		}
		
		try {
			
			// Validating if user is logged in, 
			// and has permission to upload jobs.
	    	HttpSession session = request.getSession();
	    	// getSession creates a session when none exists, so an anonymous caller reaches this
	    	// test with null attributes and falls into the denial branch. The profile attribute is
	    	// cast to Profile, and the permission match on the short description is exact and
	    	// case-sensitive.
	    	if (session.getAttribute("login") != null 
	    			&& ! session.getAttribute("login").equals("")
	    			&& session.getAttribute("profile") != null 
	    			&& ! session.getAttribute("profile").equals("")
	    			&& ((Profile) session.getAttribute("profile"))
	    				.getProfilePermission()
	    				.stream()
	    				.anyMatch(o1 -> "UPLOAD_JOB".equals(o1.getPermissionShdesc()))) {
			
		        // Parsing JSON
		        JSONParser jsonParser = new JSONParser();
		        // Returning null from creatArrayContainer makes json-simple use its default
		        // JSONArray for arrays, while objects become LinkedHashMaps that keep the
		        // request's field order.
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
				// If the body is a JSON array or scalar, this cast throws ClassCastException,
				// which the catch below turns into the response message.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				// Loads parameters from the servlet context.
		    	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(
		    			this.getServletContext(), 
		    			logger);
		    	
		    	// Populating parameter for dao.
		    	mapJsonObj.put("modifiedBy", session.getAttribute("login"));
		    	
		    	// Uploading object.
		    	ObjectDAO objectDAO = new ObjectDAO(
		    			mapConnection, 
		    			session.getAttribute("login").toString());
		    	
				// Getting response object
		    	objectJETL = objectDAO.upload(mapJsonObj);

	    	} else {
	    		
	    		// A fresh object is built here so the reply carries only the denial message.
	    		objectJETL = new ObjectJETL();
	    		objectJETL.setMessage("Access Denied");
	    		
	    	}
			
		} catch (Exception ex) {		
			
			// When the upload throws, objectJETL is still the empty instance created at the start,
			// so the reply carries only the exception text.
			objectJETL.setMessage(ex.toString());
			
			System.out.println("Error - " + ex.toString());
			
		}

		// Building JSON response
		strJSONResult = new Gson().toJson(objectJETL);
		
        out.print(strJSONResult);
		out.flush();
		out.close();
		
    }

}
