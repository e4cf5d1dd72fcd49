/*
 * Performs a delete through SparkDAO for a session whose profile holds DELETE_SPARK. After the
 * content-type gate and the permission check, the JSON body is parsed into an insertion-ordered
 * map and the session login is added under createdBy. The text returned by SparkDAO.delete becomes
 * the reply. Denied sessions get the plain text Access Denied, and any exception past the gate
 * yields status 500 with a fixed JSON message; doGet routes to doPost.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.SparkDAO;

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

@WebServlet(name="SparkDelete", urlPatterns= {"/servlet/sparkDelete"})
public class SparkDelete extends HttpServlet {

	  private static final long serialVersionUID = -271330871297525883L;
	  String strEncoding="UTF-8";
	  
	  public SparkDelete() { super(); }

	  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		    doPost(request, response);
		  }
		  
	  protected void doPost(HttpServletRequest request, HttpServletResponse response)
	      throws ServletException, IOException {
		  
		    String strJSONResult = "";
		    response.setContentType("application/json");
		    response.setCharacterEncoding("UTF-8");
		    PrintWriter out = response.getWriter();
		    
		    Logger logger = new Logger();
		    
		    // Only a thrown exception skips the 406 path; it is logged and processing continues.
		    try {
		    	String strContentType = request.getContentType();
		    	// startsWith lets parameters follow the type, so application/json;charset=UTF-8 is
		    	// accepted.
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
		    	
		    	// The Profile cast runs last, after profile is known to be non-null, and needs a
		    	// permission whose short description is DELETE_SPARK.
		    	if ((session.getAttribute("login") != null ) && !session.getAttribute("login").equals("") &&
		    		(session.getAttribute("profile") != null) && !session.getAttribute("profile").equals("") 	
		    		&& 
		    		((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "DELETE_SPARK".equals(o.getPermissionShdesc()))	   		    			
		    	) {		    					   
			    JSONParser jsonParser = new JSONParser();
			    // Nested objects come back as LinkedHashMaps in body order; null from the array
			    // method makes json-simple use JSONArray.
			    ContainerFactory orderedKeyFactory = new ContainerFactory()
			    {
			        public List creatArrayContainer() {return null;}
			        public Map createObjectContainer() {return new LinkedHashMap();}
			    };
			        
			    BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
			    Object jsonObj = jsonParser.parse(br,orderedKeyFactory);
			    // Parse errors and non-object bodies are caught below, and the reply is then
			    // a 500 JSON message.
			    LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
			    	        
			    HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
			    
			    // The key here is createdBy, not modifiedBy; any value sent in the body under that
			    // key is replaced by the login.
			    mapJsonObj.put("createdBy", session.getAttribute("login"));
			    			    
			    SparkDAO sparkDAO = new SparkDAO(mapConnection, session.getAttribute("login").toString());
			    strJSONResult = sparkDAO.delete(mapJsonObj);
				    
		    }else  strJSONResult = "Access Denied";
		    
		    } catch (Exception ex) { System.out.println("Error - " + ex.toString());
		    	// The exception is printed to standard output rather than through the Logger, and
		    	// its details never reach the client.
		    	response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		    	strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";}
		    
		    out.print(strJSONResult);
		    out.flush();
		    out.close();
		    
		  }

}
