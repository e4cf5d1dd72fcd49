/*
 * Lists all MS Teams types as JSON for any logged-in user with a profile in the session. doPost
 * still demands a JSON content type and answers 406 otherwise, though the request body is never
 * read. After the session check, it builds MSTeamsTypeDAO from the context-loaded map, with no
 * login, and returns getAllJSON's string. Any exception yields status 500 with a fixed JSON
 * message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.MSTeamsTypeDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name="MSTeamsTypeGetAll",urlPatterns = "/servlet/msTeamsTypeGetAll")
public class MSTeamsTypeGetAll extends HttpServlet{
	private static final long serialVersionUID = -271330871297525883L;
	/**
	 * Unused in this servlet, since no request body is decoded.
	 */
	String strEncoding = "UTF-8";
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
        // GET is handled exactly like POST.
        doPost(request, response);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		String strJSONResult = "";
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		
		try
		{
			String strContentType = request.getContentType();
			// Even though the body is ignored, the request must declare a Content-Type starting
			// with "application/json".
			if (strContentType == null || !strContentType.startsWith("application/json"))
			{
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,"JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch(Exception ex) {
			// A failed check is only logged, and the request goes on.
			logger.info("Error - "+ex.toString());
		}
		
		try
		{
			// Creates a session when none exists; it then fails for lacking login.
			HttpSession session = request.getSession();
			// No named permission is checked, only non-empty login and profile attributes.
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("") || session.getAttribute("profile") == null || session.getAttribute("profile").equals(""))
			{
				// Plain-text denial with the default status.
				strJSONResult = "Access Denied";
			} else {
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
	
				// Unlike the MS Teams servlets, the DAO gets no login, only the loaded map.
				MSTeamsTypeDAO msTeamsTypeDAO = new MSTeamsTypeDAO(mapConnection);
				strJSONResult = msTeamsTypeDAO.getAllJSON();
		
			}
		} catch (Exception ex) {
			// An exception is reported to the client as a server error.
			System.out.println("Error - "+ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
