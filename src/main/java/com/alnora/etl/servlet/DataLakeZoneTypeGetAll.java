/*
 * Serves the JSON produced by DataLakeZoneTypeDAO.getAllJSON once the request has a JSON
 * Content-Type and the session holds non-empty login and profile attributes. The DAO is built from
 * connection settings read from the servlet context. A wrong Content-Type answers 406, a missing
 * login answers Access Denied, and an exception answers 500 with a JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataLakeZoneTypeDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name="DataLakeZoneTypeGetAll", urlPatterns={"/servlet/dataLakeZoneTypeGetAll"} )
public class DataLakeZoneTypeGetAll extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	
	String strEncoding = "UTF-8";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET goes through the same checks as POST, including the JSON Content-Type requirement.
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
		
			// Both attributes must be non-null and not equal to the empty string; otherwise the
			// plain text Access Denied is sent, still labelled application/json.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals(""))	{
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				DataLakeZoneTypeDAO dataLakeZoneTypeDAO = new DataLakeZoneTypeDAO(mapConnection);

				// The DAO's JSON string is passed through unchanged as the response body.
				strJSONResult = dataLakeZoneTypeDAO.getAllJSON();
			}
			else {
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex)	{
			// After any exception the reply is a 500 status with a generic JSON message.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
