/*
 * Saves a source system for a session whose profile grants SAVE_SOURCE_SYSTEM. The request must be
 * declared as JSON. The body is then parsed into an insertion-ordered map, given a modifiedBy
 * entry from the session login and passed to SourceSystemDAO.save. The SourceSystem that comes
 * back, or a new one whose message is Access Denied or an exception text, is turned into JSON with
 * Gson and written as the reply; doGet simply calls doPost.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.SourceSystem;
import com.alnora.etl.dao.SourceSystemDAO;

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

@WebServlet(name="SourceSystemSave", urlPatterns= {"/servlet/sourceSystemSave"})
public class SourceSystemSave extends HttpServlet {

	  private static final long serialVersionUID = -271330871297525883L;
	  // Charset for decoding the body, fixed at UTF-8 since no shown code changes it.
	  String strEncoding="UTF-8";
	  
	  public SourceSystemSave() { super(); }

	  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		    doPost(request, response);
		  }
		  
	  protected void doPost(HttpServletRequest request, HttpServletResponse response)
	      throws ServletException, IOException {
		  
		    String strJSONResult = "";
		    // Pre-created so the catch can set a message on it; if save throws, this empty object,
		    // not a DAO result, is serialized.
		    SourceSystem sourceSystem = new SourceSystem();
		    response.setContentType("application/json");
		    response.setCharacterEncoding("UTF-8");
		    PrintWriter out = response.getWriter();
		    
		    Logger logger = new Logger();
		    
		    try {
		    	String strContentType = request.getContentType();
		    	if (strContentType == null || !strContentType.startsWith("application/json")) {
					  response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,"JETL - Invalid Content Type - 406 - Not Acceptable");
					  out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
			      	  out.flush();
			    	  out.close();
		    		  return; 
		    	}
		    }catch(Exception ex) {logger.info("Error - " + ex.toString()); }
		    
		    try {
		    	
		    	HttpSession session = request.getSession();
		    	
		    	// Login, profile and the SAVE_SOURCE_SYSTEM permission are all required; a session
		    	// newly created by getSession above has no login and falls to the else branch.
		    	if ((session.getAttribute("login") != null ) && !session.getAttribute("login").equals("") &&
		    		(session.getAttribute("profile") != null) && !session.getAttribute("profile").equals("") && 
		    		((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "SAVE_SOURCE_SYSTEM".equals(o.getPermissionShdesc()))	   		    			
		    	) {		    					   
			    JSONParser jsonParser = new JSONParser();
			    // Keeps JSON objects as LinkedHashMaps so the key order of the body survives;
			    // arrays get json-simple's default JSONArray because this returns null.
			    ContainerFactory orderedKeyFactory = new ContainerFactory()
			    {
			        public List creatArrayContainer() {return null;}
			        public Map createObjectContainer() {return new LinkedHashMap();}
			    };
			        
			    BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
			    Object jsonObj = jsonParser.parse(br,orderedKeyFactory);
			    LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
			    HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
			    
			    // Overwrites any client-supplied modifiedBy with the session login before the
			    // save.
			    mapJsonObj.put("modifiedBy", session.getAttribute("login"));
			    
			    SourceSystemDAO sourceSystemDAO = new SourceSystemDAO(mapConnection, session.getAttribute("login").toString());
			    sourceSystem = sourceSystemDAO.save(mapJsonObj);
				    
		    }else {
		    	sourceSystem= new SourceSystem();
		    	sourceSystem.setMessage("Access Denied");
		    }
		    
		    } catch (Exception ex) { 
		    	// Status is left unset, so an error reply carries the exception text in message
		    	// rather than an HTTP error code.
		    	sourceSystem.setMessage(ex.toString());
		    	System.out.println("Error - " + ex.toString());
		    	}
		    
		    Gson gson = new Gson();
	        strJSONResult = gson.toJson(sourceSystem);
	        
		    out.print(strJSONResult);
		    out.flush();
		    out.close();
		    
		  }
}
