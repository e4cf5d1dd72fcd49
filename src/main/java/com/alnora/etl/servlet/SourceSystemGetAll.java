/*
 * Returns every source system record as JSON to any logged-in user, with no permission check. GET
 * and POST share one handler. It insists on a JSON Content-Type even though no body is read, then
 * writes back whatever text SourceSystemDAO.getAllJSON returns. A DAO failure is answered with a
 * 500 and a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.SourceSystemDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(
		name = "SourceSystemGetAll",
		urlPatterns = {"/servlet/sourceSystemGetAll"}
)
public class SourceSystemGetAll extends HttpServlet {
	
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response); 
	}

	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		// Type and charset must be set before getWriter, which fixes the writer's encoding when it
		// is called.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		//check content type first
		try {
			String strContentType = request.getContentType();
			// Callers must send an application/json Content-Type even without a body. Anything
			// else, including no header, gets a 406 and nothing further runs.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - " + HttpServletResponse.SC_NOT_ACCEPTABLE + " - Not Acceptable"); 
				out.print("{\"message\": \"JETL - Invalid Content Type - " + HttpServletResponse.SC_NOT_ACCEPTABLE + " - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			logger.info("Error - " + ex.toString());
		}
        
		// check valid session
	    try {
	    	HttpSession session = request.getSession();
	    	// Only the presence of non-empty login and profile attributes is tested; the profile's
	    	// permissions are not consulted here.
	    	if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") !=  null && !session.getAttribute("profile").equals("")) {
	    		//get database parameter
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
				// The DAO is built for each request from servlet context parameters and the
				// session login.
				SourceSystemDAO sourceSystemDAO = new SourceSystemDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = sourceSystemDAO.getAllJSON();
	    	} else {
				// Without a session login the reply is the plain text Access Denied under the
				// default status.
				strJSONResult = "Access Denied";
			}			
		} catch(Exception ex) {
			// Any DAO failure is answered with a 500 status and a JSON message.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();	
	}
	
}
