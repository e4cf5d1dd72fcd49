/*
 * Answers with every rebuild index type as JSON, but only for a session whose "login" and
 * "profile" attributes are set and not empty. doGet forwards to doPost, so both request methods
 * get the same Content-Type check, session check and error handling. A request without a JSON
 * Content-Type gets 406 before the session is looked at. Otherwise the reply is the DAO's JSON,
 * the text "Access Denied", or a 500 message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.RebuildIndexTypeDAO;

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
 * Servlet implementation class RebuildIndexTypeGetAll
 */
@WebServlet(
		name = "RebuildIndexTypeGetAll", 
		urlPatterns = "/servlet/rebuildIndexTypeGetAll")
public class RebuildIndexTypeGetAll extends HttpServlet 
{
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException 
	{
		doPost(request, response);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException 
	{
		String strJSONResult = "";

		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();

		Logger logger = new Logger();

		try
		{
			String strContentType = request.getContentType();
			
			// The test uses startsWith, so "application/json; charset=UTF-8" passes, while
			// "text/plain" or a missing header gets 406; since doGet delegates here, a GET without
			// a Content-Type is refused too.
			if(strContentType == null || strContentType.startsWith("application/json") == false)
			{
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - " +
                        HttpServletResponse.SC_NOT_ACCEPTABLE + " - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - " +
                        HttpServletResponse.SC_NOT_ACCEPTABLE + " - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}
		catch (Exception ex)
		{
			// An exception while checking the header is only logged, and the request goes on to
			// the session check.
			logger.info("Error - " + ex.toString());
		}
		
		try
		{
			// getSession creates a session when none exists, so a new caller reaches the else
			// branch with null attributes rather than failing here.
			HttpSession session = request.getSession();

			if ((session.getAttribute("login") != null) && (!session.getAttribute("login").equals("")) &&
					(session.getAttribute("profile") != null) && (!session.getAttribute("profile").equals("")))
			  {
				//	mapConnection = Carrega os parametros de conexao com o banco.

				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				RebuildIndexTypeDAO rebuildIndexTypeDAO = new RebuildIndexTypeDAO(mapConnection);
				strJSONResult = rebuildIndexTypeDAO.getAllJSON();
			}
			else
			{
				// The status is left at its default, so a refused caller can only tell from this
				// body.
				strJSONResult = "Access Denied";		    	
			}
		}
		catch (Exception ex)
		{
		    System.out.println("Error - " + ex.toString());
		    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		    strJSONResult = "{\"message\": \"JETL - Internal Error - " +
                        HttpServletResponse.SC_INTERNAL_SERVER_ERROR + "\"}";
		}

		// If the DAO call throws, a 500 status and an error message are written.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
