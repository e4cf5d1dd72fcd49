/*
 * Returns, as JSON, whatever DataClassificationPrivacyDAO.getAllJSON produces, using connection
 * settings loaded from the servlet context. A request first passes a Content-Type check, then a
 * session check on login and profile. Failures answer with 406, the text Access Denied, or 500
 * with a JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataClassificationPrivacyDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name="DataClassificationPrivacyGetAll", urlPatterns={"/servlet/dataClassificationPrivacyGetAll"} )
public class DataClassificationPrivacyGetAll extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	
	String strEncoding = "UTF-8";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		// The writer is taken before the checks so the 406 path and the normal path write through
		// the same stream.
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
			// An exception during the Content-Type check is only logged, and processing continues
			// into the session check.
			logger.info("Error - " + ex.toString());
		}
		
		String strJSONResult = "";
		
		try	{			
			HttpSession session = request.getSession();
		
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals(""))	{
				
				// Connection parameters are loaded from the context on every request and handed to
				// a new DAO.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				DataClassificationPrivacyDAO dataClassificationPrivacyDAO = new DataClassificationPrivacyDAO(mapConnection);

				strJSONResult = dataClassificationPrivacyDAO.getAllJSON();
			}
			else {
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex)	{
			// On failure a 500 status and a JSON error message are returned.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		out.print(strJSONResult);
		out.flush();	
		out.close();
	}
}
