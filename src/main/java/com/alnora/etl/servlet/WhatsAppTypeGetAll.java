/*
 * Lists all WhatsApp types for /servlet/whatsAppTypeGetAll, with GET handled as POST. The request
 * must still declare a JSON content type even though no body is read, and the session must hold
 * non-empty login and profile attributes. The JSON string from WhatsAppTypeDAO.getAllJSON is
 * written back, or a 500 status with a fixed message if anything fails.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.WhatsAppTypeDAO;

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
 * Servlet implementation class WhatsAppTypeGetAll
 */
@WebServlet(name = "WhatsAppTypeGetAll", urlPatterns = { "/servlet/whatsAppTypeGetAll" })
public class WhatsAppTypeGetAll extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	
    public WhatsAppTypeGetAll() {
        super();
    }

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {		
		// GET follows the POST path, so it too must declare a JSON content type.
		doPost(request,response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {	
		
		String strJSONResult = "";
		
		response.setContentType("application/json");	
		response.setCharacterEncoding("UTF-8");	
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		
		try{
			String strContentType = request.getContentType();
			
			// When the header is absent, getContentType() returns null. It is rejected with 406
			// like any other type.
			if(strContentType == null || strContentType.startsWith("application/json") == false){
				// Prefix test: "application/json;charset=UTF-8" passes and "text/plain" is
				// rejected with 406, ending the request.
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}catch(Exception ex){
			// Only logged, and processing continues.
			logger.info("Error - " + ex.toString());
		}
		
		try{		
			// Creates a session if absent; a new session has no login and is denied.
			HttpSession session = request.getSession();
			
			// No permission is needed beyond a present login and profile.
			if((session.getAttribute("login") != null && session.getAttribute("login").equals("") == false)
					&& (session.getAttribute("profile") != null && session.getAttribute("profile").equals("") == false)
					) {	
				// Unlike the other handlers, this one never reads the request body, so the content
				// only has to be labelled JSON.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				
				WhatsAppTypeDAO whatsAppTypeDAO = new WhatsAppTypeDAO(
																		mapConnection
																		);
				// If this throws, the catch prints the error, and the client receives a
				// server error status with a JSON message.
				strJSONResult = whatsAppTypeDAO.getAllJSON();
			}
			else {
				// Plain-text reply with the default status.
				strJSONResult = "Access Denied";
			}
		}catch(Exception ex) {
			System.out.println("Error - " + ex.toString());
			// Any failure from loading parameters or the DAO call is reported as 500.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
