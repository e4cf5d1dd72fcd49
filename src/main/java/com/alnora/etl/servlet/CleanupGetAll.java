/*
 * A servlet that handles GET and POST alike. It refuses a non-JSON content type with 406, then,
 * for a session that has a login and a profile, returns CleanupDAO.getAllJSON as the response
 * body. No request body is read, and no permission is checked beyond the session. A failure is
 * answered with 500 and a JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.CleanupDAO;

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
 * Servlet implementation class CleanupGetAll
 */
@WebServlet(
        name = "CleanupGetAll",
        urlPatterns = {"/servlet/cleanupGetAll"}
)
public class CleanupGetAll extends HttpServlet { 
	
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	// One logger per servlet instance, shared by every request this instance serves.
	Logger logger = new Logger();	

	/**
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Delegates to doPost, so a GET needs a JSON content type too.
		doPost(request, response);
	}

	/**
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Set before getWriter, so the writer encodes its output in UTF-8.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");		
		PrintWriter out = response.getWriter();	
		
		/**
		 - Check Content Type if found or acceptable
		 - If the correct one, move to the body receipt
		 */
		try {
			String strContentType = request.getContentType();
			// A missing content type is refused as well, even though this endpoint reads no body.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			logger.info("Error - " + ex.toString());
		}
		
		String strJSONResult = "";
			
		// Get all data as JSON format and send it in response
		try {
			// getSession() creates a session when none exists; a new session has no login and
			// receives Access Denied.
			HttpSession session = request.getSession();
					
			// Validate the session
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
					&& session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
				// Connection settings come from the servlet context on every request; the session
				// login is passed to the DAO along with them.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				CleanupDAO cleanupDAO = new CleanupDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = cleanupDAO.getAllJSON();
			} else {
				// This plain-text reply is sent with status 200.
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			// On any failure the response reports a server error.
			System.out.println("Error - " + ex.toString());
			// Setting the status only works while the response is uncommitted, and nothing has
			// been written to it yet at this point.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);	
			
		out.flush();
		out.close();			
	}	
}
