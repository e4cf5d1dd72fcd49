/*
 * Saves a source system module for a session whose profile holds the SAVE_SOURCE_SYSTEM_MODULE
 * permission. doPost refuses content types other than JSON, then checks login, profile and
 * permission. It parses the body into an insertion-ordered map, stamps it with the login as
 * modifiedBy and passes it to SourceSystemModuleDAO.save. The module that comes out of the DAO, or
 * a fresh one carrying Access Denied or an exception text, is serialized with Gson as the reply,
 * so callers past the content check get a JSON object even on failure.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.SourceSystemModule;
import com.alnora.etl.dao.SourceSystemModuleDAO;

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

@WebServlet(name="SourceSystemModuleSave", urlPatterns= {"/servlet/sourceSystemModuleSave"})
public class SourceSystemModuleSave extends HttpServlet {

	  private static final long serialVersionUID = -271330871297525883L;
	  String strEncoding="UTF-8";
	  
	  public SourceSystemModuleSave() { super(); }

	  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		    doPost(request, response);
		  }
		  
	  protected void doPost(HttpServletRequest request, HttpServletResponse response)
	      throws ServletException, IOException {
		  
		    String strJSONResult = "";
		    // Created up front so the catch block has an object to hold the error text even when
		    // the failure happens before the DAO returns.
		    SourceSystemModule sourceSystemModule = new SourceSystemModule();
		    response.setContentType("application/json");
		    response.setCharacterEncoding("UTF-8");
		    PrintWriter out = response.getWriter();
		    
		    Logger logger = new Logger();
		    
		    // A failure inside this check is only logged, and the request continues.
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
		    	
		    	// Besides a non-empty login and profile, the profile must list a permission whose
		    	// short description is SAVE_SOURCE_SYSTEM_MODULE; the && order reaches the Profile
		    	// cast only after profile is known to be non-null.
		    	if ((session.getAttribute("login") != null ) && !session.getAttribute("login").equals("") &&
		    		(session.getAttribute("profile") != null) && !session.getAttribute("profile").equals("") && 
		    		((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "SAVE_SOURCE_SYSTEM_MODULE".equals(o.getPermissionShdesc()))	   		    			
		    	) {		    					   
			    JSONParser jsonParser = new JSONParser();
			    ContainerFactory orderedKeyFactory = new ContainerFactory()
			    {
			        public List creatArrayContainer() {return null;}
			        public Map createObjectContainer() {return new LinkedHashMap();}
			    };
			        
			    BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
			    Object jsonObj = jsonParser.parse(br,orderedKeyFactory);
			    // A body that is an array or scalar fails this cast; the catch then puts the
			    // ClassCastException text into the reply object.
			    LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
			    HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
			    
			    // Set after parsing, so it replaces any modifiedBy the client sent; the DAO
			    // receives the session login, not a value from the body.
			    mapJsonObj.put("modifiedBy", session.getAttribute("login"));
			    
			    SourceSystemModuleDAO sourceSystemModuleDAO = new SourceSystemModuleDAO(mapConnection, session.getAttribute("login").toString());
			    sourceSystemModule = sourceSystemModuleDAO.save(mapJsonObj);
				    
		    }else {
		    	sourceSystemModule= new SourceSystemModule();
		    	sourceSystemModule.setMessage("Access Denied");
		    }
		    
		    } catch (Exception ex) { 
		    	// No error status is set; the exception text travels as the message field of the
		    	// JSON reply.
		    	sourceSystemModule.setMessage(ex.toString());
		    	System.out.println("Error - " + ex.toString());
		    	}
		    
		    Gson gson = new Gson();
	        strJSONResult = gson.toJson(sourceSystemModule);
	        
		    out.print(strJSONResult);
		    out.flush();
		    out.close();
		    
		  }
}
