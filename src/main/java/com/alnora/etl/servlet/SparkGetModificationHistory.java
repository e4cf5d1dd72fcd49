/*
 * Returns the text that SparkDAO.getModificationHistoryJSON builds from the parsed JSON body, for
 * any session with a non-empty login and profile. Processing runs in a fixed order: a Content-Type
 * check that may end the request with 406, then the session check that yields Access Denied on
 * failure, then parsing and the DAO call. Exceptions past the content check turn the reply into
 * status 500 with a fixed JSON message, while the details go only to standard output.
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

@WebServlet(name="SparkGetModificationHistory", urlPatterns= {"/servlet/sparkGetModificationHistory"})
public class SparkGetModificationHistory extends HttpServlet {

	  private static final long serialVersionUID = -271330871297525883L;
	  // Not reassigned by any shown code, so bodies are read as UTF-8.
	  String strEncoding="UTF-8";
	  
	  public SparkGetModificationHistory() { super(); }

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
		    
		    // An exception thrown inside this check is logged, and the request continues
		    // unchecked.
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
		    	
		    	// Reading history needs no profile permission; login and profile only have to be
		    	// set and not equal to the empty string.
		    	if ((session.getAttribute("login") != null ) && !session.getAttribute("login").equals("") &&
		    		(session.getAttribute("profile") != null) && !session.getAttribute("profile").equals("") 		    			
		    	) {
		    					   
			    JSONParser jsonParser = new JSONParser();
			    // LinkedHashMap objects keep the body's key order; the null array container makes
			    // json-simple use JSONArray.
			    ContainerFactory orderedKeyFactory = new ContainerFactory()
			    {
			        public List creatArrayContainer() {return null;}
			        public Map createObjectContainer() {return new LinkedHashMap();}
			    };
			        
			    BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
			    Object jsonObj = jsonParser.parse(br,orderedKeyFactory);
			    // An array or scalar body fails this cast. The catch then answers with a 500 JSON
			    // message.
			    LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
			    	        
			    HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
			    			    
			    // The DAO is built per request with the session login and receives the map with no
			    // fields added.
			    SparkDAO sparkDAO = new SparkDAO(mapConnection, session.getAttribute("login").toString());
			    strJSONResult = sparkDAO.getModificationHistoryJSON(mapJsonObj);
				    
		    }else  strJSONResult = "Access Denied";
		    
		    } catch (Exception ex) { System.out.println("Error - " + ex.toString());
		    	response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		    	strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";}
		    
		    // Writes the DAO text, Access Denied, or the 500 message, then closes the writer.
		    out.print(strJSONResult);
		    out.flush();
		    out.close();
		    
		  }
}
