/*
 * Returns the full incident object type list as JSON to a logged-in session, for GET and POST
 * alike. A request without a JSON Content-Type header gets a 406. Otherwise the session must hold
 * non-empty login and profile attributes. Then an IncidentObjectTypeDAO built from the servlet's
 * connection parameters supplies the string from getAllJSON. The 406 branch and the main branch
 * each end by writing one message and closing the writer.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.IncidentObjectTypeDAO;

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
 * Servlet implementation class IncidentObjectTypeGetAll
 */
@WebServlet(urlPatterns = { "/servlet/incidentObjectTypeGetAll" }, name = "IncidentObjectTypeGetAll")
public class IncidentObjectTypeGetAll extends HttpServlet 
{
	private static final long serialVersionUID = -271330871297525883L;
	

	String strEncoding = "UTF-8";
    
    /**
     * @see HttpServlet#HttpServlet()
     */
    public IncidentObjectTypeGetAll() 
    {
        super();
        
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// GET takes the same path, so a GET must also send a JSON Content-Type header or it is
		// answered with 406.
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
        	// The prefix test is case-sensitive. "application/json; charset=UTF-8" passes, while a
        	// missing header or "text/plain" is rejected.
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
        	// An exception here is only logged, and the request goes on to the session check.
        	logger.info("Error - " + ex.toString());
        }
        String strJSONResult = "";
		try
		{			
			// getSession creates a session when none exists. A fresh session has no login
			// attribute, so it ends in Access Denied.
			HttpSession session = request.getSession();
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals(""))
			{
				// Connection settings are read from the servlet context on every request and
				// handed to the DAO.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);				
				IncidentObjectTypeDAO incidentObjectTypeDAO = new IncidentObjectTypeDAO(mapConnection);
				strJSONResult = incidentObjectTypeDAO.getAllJSON();
			}
			else
			{
				// This is plain text rather than JSON, and no status is set on this path.
				strJSONResult = "Access Denied";
			}			
		}
		catch(Exception ex)
		{
			// Any failure is reported with a 500 status and a JSON error message.
			System.out.println("Error - " + ex.toString());			
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// The client gets only this fixed message, and the exception text goes to standard
			// output.
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		
		// The 406 branch has already returned, so this single write covers the data, denial and
		// error outcomes.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
