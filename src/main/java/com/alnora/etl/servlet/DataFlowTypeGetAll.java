/*
 * Serves the JSON produced by DataFlowTypeDAO.getAllJSON for callers whose session holds non-empty
 * login and profile attributes and whose request declares a JSON Content-Type. Connection settings
 * come from the servlet context on each call; a wrong Content-Type gets 406, a missing login gets
 * Access Denied, and any exception gets 500.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataFlowTypeDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name="DataFlowTypeGetAll", urlPatterns={"/servlet/dataFlowTypeGetAll"} )
public class DataFlowTypeGetAll extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	
	String strEncoding = "UTF-8";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is handled exactly like POST, so a GET also needs a JSON Content-Type.
		doPost(request, response);
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		try	{
			String strContentType = request.getContentType();
		
			// A missing Content-Type is rejected the same way as a wrong one.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();

				return;
			}
		} catch (Exception ex) {
			logger.info("Error - " + ex.toString());
		}
		
		String strJSONResult = "";
		
		try	{			
			HttpSession session = request.getSession();
		
			// getSession creates a session when none exists, so a caller without one gets a new
			// empty session and the Access Denied reply.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals(""))	{
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				DataFlowTypeDAO dataFlowTypeDAO = new DataFlowTypeDAO(mapConnection);

				strJSONResult = dataFlowTypeDAO.getAllJSON();
			}
			else {
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex)	{
			// Errors are printed, and the client receives a 500 status with an error message.
			System.out.println("Error - " + ex.toString());
			// Only failures from the session check onward reach this catch; the Content-Type check
			// has its own.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
