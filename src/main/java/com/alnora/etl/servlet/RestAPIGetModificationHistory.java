/*
 * Returns the modification history of REST API records as JSON. doGet forwards to doPost, which
 * rejects non-JSON content types with 406 and then checks that the session holds non-empty login
 * and profile attributes. The request body is parsed into a LinkedHashMap and passed to
 * RestAPIDAO.getModificationHistoryJSON, together with the login and the servlet-context
 * parameters, and the returned string is written out. A denied session receives the text Access
 * Denied, and an exception yields 500 with a fixed message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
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

@WebServlet(name = "RestAPIGetModificationHistory", urlPatterns = {"/servlet/restAPIGetModificationHistory"})
public class RestAPIGetModificationHistory extends HttpServlet {
	
	private static final long serialVersionUID = -271330871297525883L;
	
	// Used to decode the body as UTF-8 even when the request declares another charset.
	String strEncoding = "UTF-8";	
	
	// GET and POST are handled identically, so a GET without a JSON Content-Type is also refused.
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    
    	String strJSONResult = "";
    	
        response.setContentType("application/json");
        // Must precede getWriter so the writer uses UTF-8.
        response.setCharacterEncoding("UTF-8");
        
        PrintWriter out = response.getWriter();
        Logger logger = new Logger();
        
        try {
			String strContentType = request.getContentType();
		         
			// A missing Content-Type is rejected the same way as a non-JSON one.
			if (strContentType == null || !strContentType.startsWith("application/json")) {	
				
				// Matching is by prefix and case-sensitive, so application/json;charset=UTF-8 is
				// accepted but Application/Json is not.
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				
		        out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
		        out.flush();
		        out.close();
		        
		        // Nothing after this point runs for a rejected type.
		        return;			
			}        
		} catch (Exception ex) {    
			// A failure while reading the type is logged, and processing continues with the
			// session check.
			logger.info("Error - " + ex.toString());
		}
        
        try {
    		// A request without a session gets a fresh, empty one here, which fails the attribute
    		// test below.
    		HttpSession session = request.getSession();
    		
			// Any session with non-empty login and profile values passes; no profile permission is
			// consulted.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && 
					session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
				
				JSONParser jsonParser = new JSONParser();
				
				// Keeps JSON object keys in their original order
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
    				// A null return makes json-simple use its default JSONArray for arrays.
    				public List creatArrayContainer() {
    					return null;
    				}
    
    				// Nested objects also become LinkedHashMap, so keys keep their order at every
    				// depth.
    				public Map createObjectContainer() {
    					return new LinkedHashMap<>();
    				}
    			};
			
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				
				// A top-level array or scalar fails the cast below. The error is printed and the
				// caller gets an error status.
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				@SuppressWarnings("rawtypes")
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
		    	
				// The query criteria reach the DAO exactly as parsed, with the session login as a
				// separate argument.
				RestAPIDAO restAPIDAO = new RestAPIDAO(mapConnection, session.getAttribute("login").toString());
			    strJSONResult = restAPIDAO.getModificationHistoryJSON(mapJsonObj);
				
			} else {				
				// This is plain text sent with the default status, not a JSON object.
				strJSONResult = "Access Denied";
			}		
    	} catch (Exception ex) {
    		System.out.println("Error - " + ex.toString());
    		// The exception text is printed only to standard output; the client gets status 500
    		// with a generic message.
    		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    		strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
    	}
    	
    	// The writer is flushed and closed once, after the body has been chosen on one of the
    	// three paths.
    	out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
