/*
 * Returns all Google Analytics entries as JSON from GoogleAnalyticsDAO.getAllJSON, using a DAO
 * built with the session login. The request needs a JSON content type and a session holding a
 * non-empty login and profile. No permission is checked and the body is not read. A failed session
 * check gives the bare text Access Denied, and a DAO exception gives status 500 with a JSON
 * message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.GoogleAnalyticsDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "GoogleAnalyticsGetAll", urlPatterns = { "/servlet/googleAnalyticsGetAll" })
public class GoogleAnalyticsGetAll extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET follows the POST path, so it too needs the JSON content type.
		doPost(request, response);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		response.setContentType("application/json");
		// Set before getWriter so the writer encodes in UTF-8.
		response.setCharacterEncoding("UTF-8");
		
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// The error is only logged; the session check still runs.
			logger.info("Error - " + ex.toString());
		}
        
		// Replaced with an error message and status if the DAO throws.
		String strJSONResult = "";
		
		try {
			
			HttpSession session = request.getSession();
			
			// A fresh session from getSession has no attributes, so it lands in the else branch.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
			 && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				
				GoogleAnalyticsDAO googleAnalyticsDAO = new GoogleAnalyticsDAO(mapConnection, session.getAttribute("login").toString());
				
		        strJSONResult = googleAnalyticsDAO.getAllJSON();
		        
				
			} else {
				strJSONResult = "Access Denied";
			}
			
		} catch (Exception ex) {
			// The failure goes to the Logger. The client gets only the generic message below, not
			// the exception text.
			logger.info("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		
        out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
