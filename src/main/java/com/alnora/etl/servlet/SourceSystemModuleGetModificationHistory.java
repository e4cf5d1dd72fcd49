/*
 * Returns a source system module's modification history to a logged-in session. doPost first
 * refuses any body not declared as JSON, then requires the login and profile session attributes.
 * It then parses the body into an insertion-ordered map and hands it unchanged to
 * SourceSystemModuleDAO, whose returned text is written out. doGet delegates to doPost, so both
 * methods follow that path.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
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

/**
 * Serves /servlet/sourceSystemModuleGetModificationHistory. The reply body is the DAO's JSON text,
 * the bare text Access Denied, or an error message with status 500 if anything below throws.
 */
@WebServlet(name="SourceSystemModuleGetModificationHistory", urlPatterns= {"/servlet/sourceSystemModuleGetModificationHistory"})
public class SourceSystemModuleGetModificationHistory extends HttpServlet {

	  private static final long serialVersionUID = -271330871297525883L;
	  // Body charset; nothing here reassigns it, so the body is decoded as UTF-8 whatever charset
	  // the client declares.
	  String strEncoding="UTF-8";
	  
	  public SourceSystemModuleGetModificationHistory() { super(); }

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
		    
		    // Exceptions from this check are only logged, and the request then goes on to the
		    // session check.
		    try {
		    	String strContentType = request.getContentType();
		    	// A prefix test: application/json; charset=UTF-8 passes, while a missing header or
		    	// text/plain ends the request here.
		    	if (strContentType == null || !strContentType.startsWith("application/json")) {
					  response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,"JETL - Invalid Content Type - 406 - Not Acceptable");
					  out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
			      	  out.flush();
			    	  out.close();
		    		  return; 
		    	}
		    }catch(Exception ex) {logger.info("Error - " + ex.toString()); }
		    
		    try {
		    	
		    	// getSession creates a session when none exists; a new one has no login attribute
		    	// and so gets Access Denied.
		    	HttpSession session = request.getSession();
		    	
		    	// Only a non-empty login and profile are checked; no profile permission is needed
		    	// to read history.
		    	if ((session.getAttribute("login") != null ) && !session.getAttribute("login").equals("") &&
		    		(session.getAttribute("profile") != null) && !session.getAttribute("profile").equals("") 		    			
		    	) {
		    					   
			    JSONParser jsonParser = new JSONParser();
			    // Objects at any depth become LinkedHashMaps, which keep the body's key order;
			    // returning null for arrays makes json-simple use its own JSONArray.
			    ContainerFactory orderedKeyFactory = new ContainerFactory()
			    {
			        public List creatArrayContainer() {return null;}
			        public Map createObjectContainer() {return new LinkedHashMap();}
			    };
			        
			    BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
			    Object jsonObj = jsonParser.parse(br,orderedKeyFactory);
			    // A body that is a JSON array or a scalar fails this cast. The catch below then
			    // answers with an error.
			    LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
			    	        
			    // Connection settings are reloaded from the servlet context on each request; the
			    // DAO below is likewise built per request with the session login.
			    HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
			    			    
			    SourceSystemModuleDAO sourceSystemModuleDAO = new SourceSystemModuleDAO(mapConnection, session.getAttribute("login").toString());
			    strJSONResult = sourceSystemModuleDAO.getModificationHistoryJSON(mapJsonObj);
				    
		    }else  strJSONResult = "Access Denied";
		    
		    } catch (Exception ex) { logger.info("Error - " + ex.toString()); response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";}
		    
		    out.print(strJSONResult);
		    out.flush();
		    out.close();
		    
		  }
		  
}
