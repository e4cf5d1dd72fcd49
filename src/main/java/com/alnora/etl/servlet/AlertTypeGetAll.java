/*
 * Serves the full list of alert types as JSON to a signed-in session. GET and POST share one
 * handler. It refuses non-JSON content types with 406 and requires non-empty login and profile
 * attributes on the session. It then builds a connection map from the servlet context and writes
 * the alert type DAO's JSON string unchanged, or plain text Access Denied, or a fixed 500 message
 * on failure.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.AlertTypeDAO;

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
 * Servlet implementation class AlertTypeGetAll
 */
@WebServlet(
        name = "AlertTypeGetAll",
        urlPatterns = {"/servlet/alertTypeGetAll"}
)
public class AlertTypeGetAll extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	// One logger object belongs to the servlet instance, so every request this instance handles
	// writes through it.
	Logger logger = new Logger();
		
    /**
     * Default constructor. 
     */
    public AlertTypeGetAll() {
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		// raise error if content type is not correct
		try {
			String strContentType = request.getContentType();
			// A missing header is refused, while application/json;charset=UTF-8 passes because
			// only the prefix is compared.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// A failure in this check is only logged, and the request continues to the session
			// check.
			logger.info("Error - " + ex.toString());
		}

		// Declaring variable to send output
		String strJSONResult = "";
		
		try {
			
			// getSession() creates a session when none exists, so a new caller gets an empty one
			// and ends in Access Denied.
			HttpSession session = request.getSession();
			// check if the user is logged in with a profile
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && 
					session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
	
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				AlertTypeDAO alertTypeDAO = new AlertTypeDAO(mapConnection);
				strJSONResult = alertTypeDAO.getAllJSON();
			}
			else 
				strJSONResult =  "Access Denied";
		} catch (Exception ex) {
			// log the error
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// Exception details go to standard output only; the client sees just this fixed body.
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
