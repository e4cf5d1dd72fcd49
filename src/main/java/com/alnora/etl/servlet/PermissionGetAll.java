/*
 * Returns the full permission list as JSON text produced by PermissionDAO.getAllJSON to any
 * session with a non-empty login and profile. No body is read, but the request must still declare
 * a JSON content type. Failures are logged to standard output and answered with status 500 and a
 * fixed message, so exception details are not sent to the client.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.PermissionDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that retrieves a list of permission 
 * for creating profiles.
 * 
 */
@WebServlet(name = "PermissionGetAll", 
		urlPatterns = {"/servlet/permissionGetAll"})
public class PermissionGetAll extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	
	@Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    		throws ServletException, IOException {
        
		// GET and POST share one path.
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
			
			// Only the prefix is compared, and a missing header counts as invalid, so a bodyless
			// GET without a Content-Type is rejected with 406.
			if (strContentType == null || ! strContentType.startsWith("application/json")) {
				
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				
				return;
			}
			
		} catch (Exception ex) {
			// Errors while reading the header are logged, and the request proceeds.
			logger.info("Error - " + ex.toString());
		}
		
		try {
			
			// Validating if user is logged in.
	    	HttpSession session = request.getSession();
	    	// getSession creates a session if needed; a missing or empty login or profile yields
	    	// Access Denied. No specific permission is checked.
	    	if (session.getAttribute("login") != null 
	    			&& ! session.getAttribute("login").equals("")
	    			&& session.getAttribute("profile") != null 
	    			&& ! session.getAttribute("profile").equals("")){
				
				// Loads parameters from the servlet context.
		    	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(
		    			this.getServletContext(), 
		    			logger);
		    	
				// Getting retrieval message
		    	PermissionDAO permissionDAO = new PermissionDAO(
	    			mapConnection, 
	    			session.getAttribute("login").toString() );
				
				// The DAO returns the JSON text itself, which is written as-is without further
				// encoding.
				strJSONResult = permissionDAO.getAllJSON();
	
			} else {
				
				// Written as bare text, not wrapped in JSON.
				strJSONResult = "Access Denied";
				
			}
			
		} catch (Exception ex) {	
			
			System.out.println("Error - " + ex.toString());
			// Status 500 is set before any output is written, so it goes out with the fixed body.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
			
		}
		
        out.print(strJSONResult);
		out.flush();
		out.close();
		
    }

}
