/*
 * Returns every responsible area as JSON to a session holding a non-empty login and profile; no
 * named permission is checked. doGet forwards to doPost. doPost rejects a non-JSON Content-Type
 * with 406, checks the session, then asks ResponsibleAreaDAO.getAllJSON for the reply. A refused
 * caller gets "Access Denied", and an exception gets a 500 message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ResponsibleAreaDAO;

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
 * Servlet implementation class ResponsibleAreaGetAll
 */
@WebServlet(
		name = "ResponsibleAreaGetAll", 
		urlPatterns = "/servlet/responsibleAreaGetAll")
public class ResponsibleAreaGetAll extends HttpServlet 
{
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	/**
	 * One Logger held by the servlet instance and used by every request it handles.
	 */
	Logger logger = new Logger();
	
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

		try
		{
			String strContentType = request.getContentType();
			
			// A header such as "application/json; charset=UTF-8" passes the startsWith test; a
			// missing header gets 406, and this also applies to GET requests forwarded here.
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
			// An exception in the header check is only logged, and the request continues.
			logger.info("Error - " + ex.toString());
		}
		
		try
		{
			HttpSession session = request.getSession();

			if ((session.getAttribute("login") != null) && (!session.getAttribute("login").equals("")) &&
				(session.getAttribute("profile") != null) && (!session.getAttribute("profile").equals("")))
			{
				//	mapConnection = Carrega os parametros de conexao com o banco.

				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				// The session login goes to the DAO along with the connection parameters.
				ResponsibleAreaDAO responsibleAreaDAO = new ResponsibleAreaDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = responsibleAreaDAO.getAllJSON();
			}
			else
			{
				strJSONResult = "Access Denied";		    	
			}
		}
		catch (Exception ex)
		{
		    System.out.println("Error - " + ex.toString());
		    // The status is set before anything is printed, so the 500 goes out with this error
		    // body.
		    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		    strJSONResult = "{\"message\": \"JETL - Internal Error - " +
                        HttpServletResponse.SC_INTERNAL_SERVER_ERROR + " - Internal Server Error\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
