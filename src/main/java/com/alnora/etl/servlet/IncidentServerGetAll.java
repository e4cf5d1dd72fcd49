/*
 * Returns the full incident server list as JSON to a logged-in session, for GET and POST alike. A
 * request without a JSON Content-Type header gets a 406. Otherwise the session must hold non-empty
 * login and profile attributes. Then an IncidentServerDAO built from the servlet's connection
 * parameters supplies the string from getAllJSON. The 406 branch and the main branch each end by
 * writing one message and closing the writer.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.IncidentServerDAO;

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
 * Servlet implementation class IncidentServerGetAll
 */
@WebServlet(urlPatterns = { "/servlet/incidentServerGetAll" }, name = "IncidentServerGetAll")
public class IncidentServerGetAll extends HttpServlet 
{
	private static final long serialVersionUID = -271330871297525883L;
	

	String strEncoding = "UTF-8";
    
    /**
     * @see HttpServlet#HttpServlet()
     */
    public IncidentServerGetAll() 
    {
        super();
        
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// GET is handled exactly like POST, so it also needs a JSON Content-Type header to avoid
		// the 406.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{		
		response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        Logger logger = new Logger();
        try 
        {
        	String strContentType = request.getContentType();
        	// The match is a case-sensitive prefix. "application/json;charset=UTF-8" passes, while
        	// a missing header or "text/xml" does not.
        	if( strContentType == null || !strContentType.startsWith("application/json")) 
        	{
        		response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406" +
						" - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
        	}
        } 
        catch (Exception ex)
        {
        	// Failures in the header check are logged and do not stop the request.
        	logger.info("Error - " + ex.toString());
        }
        String strJSONResult = "";
		try
		{			
			// A new session is created if none exists. It has no login attribute, so the reply is
			// Access Denied.
			HttpSession session = request.getSession();
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals(""))
			{
				// Connection parameters come from the servlet context on each call and configure
				// the DAO.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);				
				IncidentServerDAO incidentServerDAO = new IncidentServerDAO(mapConnection);
				strJSONResult = incidentServerDAO.getAllJSON();
			}
			else
			{
				// Plain text, not JSON, and the status is left untouched on this path.
				strJSONResult = "Access Denied";
			}			
		}
		catch(Exception ex)
		{
			// On failure the reply carries an error status and message.
			System.out.println("Error - " + ex.toString());			
			// The exception text goes to both standard output and the logger, never into the
			// reply, which carries only the fixed message below.
			logger.info("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		
		// One write serves the data, denial and error outcomes, since the 406 branch returned
		// earlier.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
