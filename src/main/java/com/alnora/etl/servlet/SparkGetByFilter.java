/*
 * Passes a JSON filter from the request body to SparkDAO.getByFilterJSON and returns its text, for
 * any session with a non-empty login and profile. The body is parsed with object keys kept in
 * order and handed over unchanged. Requests not declared as JSON end early with 406, and sessions
 * without login or profile get the text Access Denied. Any exception after the content check gives
 * status 500 with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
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

@WebServlet(name="SparkGetByFilter", urlPatterns= {"/servlet/sparkGetByFilter"})
public class SparkGetByFilter extends HttpServlet {

	  private static final long serialVersionUID = -271330871297525883L;
	  String strEncoding="UTF-8";
	  
	  public SparkGetByFilter() { super(); }

	  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		    doPost(request, response);
		  }
		  
	  protected void doPost(HttpServletRequest request, HttpServletResponse response)
	      throws ServletException, IOException {
		  
		    String strJSONResult = "";
		    response.setContentType("application/json");
		    response.setCharacterEncoding("UTF-8");
		    // Taken before the checks so every exit writes through this writer, which is closed at
		    // the end of each path.
		    PrintWriter out = response.getWriter();
		    
		    Logger logger = new Logger();
		    
		    // Exceptions here are logged and ignored, so the request proceeds to the session
		    // check.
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
		    	
		    	// No permission is read from the profile; the presence of a login and a profile is
		    	// enough.
		    	if ((session.getAttribute("login") != null ) && !session.getAttribute("login").equals("") &&
		    		(session.getAttribute("profile") != null) && !session.getAttribute("profile").equals("") 		    			
		    	) {
		    					   
			    JSONParser jsonParser = new JSONParser();
			    // Objects become LinkedHashMaps so filter keys reach the DAO in body order; arrays
			    // fall back to json-simple's JSONArray because this returns null.
			    ContainerFactory orderedKeyFactory = new ContainerFactory()
			    {
			        public List creatArrayContainer() {return null;}
			        public Map createObjectContainer() {return new LinkedHashMap();}
			    };
			        
			    // Decoded with strEncoding (UTF-8), independent of any charset on the request's
			    // Content-Type.
			    BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
			    Object jsonObj = jsonParser.parse(br,orderedKeyFactory);
			    // A body that is not a JSON object throws ClassCastException here, and the reply
			    // is then a 500 JSON message.
			    LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
			    	        
			    // Connection settings and the DAO are rebuilt on every request; the filter map is
			    // passed on without added fields.
			    HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
			    			    
			    SparkDAO sparkDAO = new SparkDAO(mapConnection, session.getAttribute("login").toString());
			    strJSONResult = sparkDAO.getByFilterJSON(mapJsonObj);
				    
		    }else  strJSONResult = "Access Denied";
		    
		    } catch (Exception ex) { System.out.println("Error - " + ex.toString());
		    	response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		    	strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";}
		    
		    out.print(strJSONResult);
		    out.flush();
		    out.close();
		    
		  }
	
}
