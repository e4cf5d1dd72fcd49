/*
 * Returns the full incident source list as JSON to a logged-in session, for GET and POST alike. A
 * request without a JSON Content-Type header gets a 406. Otherwise the session must hold non-empty
 * login and profile attributes. Then an IncidentSourceDAO built from the servlet's connection
 * parameters supplies the string from getAllJSON. The 406 branch and the main branch each end by
 * writing one message and closing the writer.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.IncidentSourceDAO;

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
 * Servlet implementation class IncidentSourceGetAll
 */
@WebServlet(urlPatterns = { "/servlet/incidentSourceGetAll" }, name = "IncidentSourceGetAll")
public class IncidentSourceGetAll extends HttpServlet 
{
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
    
    /**
     * @see HttpServlet#HttpServlet()
     */
    public IncidentSourceGetAll() 
    {
        super();
        
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// GET shares the POST logic, including the JSON Content-Type requirement.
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
        	// Case-sensitive prefix test. "application/json; charset=UTF-8" is accepted, while a
        	// missing header or "text/plain" is rejected with 406.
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
        	// An exception in the check is logged, and processing continues to the session test.
        	logger.info("Error - " + ex.toString());
        }
        String strJSONResult = "";
		try
		{			
			// getSession creates a session if there is none. Such a session lacks a login
			// attribute and is denied.
			HttpSession session = request.getSession();
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals(""))
			{
				// The servlet context's connection parameters are loaded anew for each request.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);				
				IncidentSourceDAO incidentSourceDAO = new IncidentSourceDAO(mapConnection);
				strJSONResult = incidentSourceDAO.getAllJSON();
			}
			else
			{
				// Sent as plain text with no status set.
				strJSONResult = "Access Denied";
			}			
		}
		catch(Exception ex)
		{
			// Any failure yields an error message with a server error status.
			System.out.println("Error - " + ex.toString());			
			// The exception text reaches only standard output, and the client sees the fixed
			// message below.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		
		// The 406 branch returned already, so this write covers the data, denial and error
		// outcomes.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
