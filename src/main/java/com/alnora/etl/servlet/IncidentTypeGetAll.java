/*
 * Returns the full incident type list as JSON to a logged-in session, for GET and POST alike. A
 * request without a JSON Content-Type header gets a 406. Otherwise the session must hold non-empty
 * login and profile attributes. Then an IncidentTypeDAO built from the servlet's connection
 * parameters supplies the string from getAllJSON. The 406 branch and the main branch each end by
 * writing one message and closing the writer.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.IncidentTypeDAO;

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
 * Servlet implementation class IncidentTypeGetAll
 */
@WebServlet(urlPatterns = { "/servlet/incidentTypeGetAll" }, name = "IncidentTypeGetAll")
public class IncidentTypeGetAll extends HttpServlet 
{
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
    
    /**
     * @see HttpServlet#HttpServlet()
     */
    public IncidentTypeGetAll() 
    {
        super();
        
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// GET is routed through the same POST logic, so it needs the JSON Content-Type header too.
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
        	// Case-sensitive prefix match. "application/json;charset=UTF-8" passes, while a
        	// missing header or "text/html" gets 406.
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
        	// Exceptions here are logged only, and the request continues.
        	logger.info("Error - " + ex.toString());
        }
        String strJSONResult = "";
		try
		{			
			// A session is created when absent. Without a login attribute it leads to Access
			// Denied.
			HttpSession session = request.getSession();
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals(""))
			{
				// Connection parameters are read from the servlet context for each request and
				// passed to the DAO.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);				
				IncidentTypeDAO incidentTypeDAO = new IncidentTypeDAO(mapConnection);
				strJSONResult = incidentTypeDAO.getAllJSON();
			}
			else
			{
				// Plain text rather than JSON, with no status set.
				strJSONResult = "Access Denied";
			}			
		}
		catch(Exception ex)
		{
			// A failure is logged and answered with a 500 status and a JSON message.
			System.out.println("Error - " + ex.toString());			
			// The exception text is logged twice, to standard output and to the logger, but is
			// kept out of the reply.
			logger.info("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		
		// A single write for the data, denial and error cases, since the 406 branch has returned.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
