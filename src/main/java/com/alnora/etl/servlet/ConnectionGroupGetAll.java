/*
 * Returns the JSON string from ConnectionGroupDAO.getAllJSON to GET and POST callers. It reads no
 * request body, yet it still demands a JSON Content-Type. It also requires a session with
 * non-empty login and profile attributes. The DAO is built only from the servlet settings, and any
 * exception gives status 500 with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ConnectionGroupDAO;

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
 * Servlet implementation class ConnectionGroupGetAll
 */
@WebServlet(name="ConnectionGroupGetAll", urlPatterns = {"/servlet/connectionGroupGetAll"})
public class ConnectionGroupGetAll extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	public ConnectionGroupGetAll() {
		super();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// A GET is handled as a POST, so it also needs the JSON Content-Type header or it gets
		// 406.
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("application/json");
		// The encoding must be set before getWriter, or the writer does not pick it up.
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();

		Logger logger = new Logger();

		try{
			String strContentType =request.getContentType();
			// The body is never read here, but the header must still start with application/json,
			// so application/json; charset=UTF-8 passes and text/plain fails.
			if(strContentType == null || !strContentType.startsWith("application/json")){
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}catch(Exception ex){
			// An exception in the content-type check is logged, and the request continues.
			logger.info("Error - "+ex.toString());
		}

		String strJSONResult = "";
		try
		{
			//Take care of the Session
			HttpSession session = request.getSession();

			// A session that getSession has just created carries no attributes and is therefore
			// denied.
			if((session.getAttribute("login") != null && !(session.getAttribute("login").equals(""))) 
					&& (session.getAttribute("profile") != null && !(session.getAttribute("profile").equals(""))) 
					)
			{
				//Formulate the JDBC connection
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				// Unlike the other DAOs built in these servlets, this one gets only the settings
				// and not the session login.
				ConnectionGroupDAO connectionGroupDAO = new ConnectionGroupDAO(mapConnection);

				//Formulate the Response JSON
				strJSONResult = connectionGroupDAO.getAllJSON();

			}
			else{
				// The denial is plain text with the default status.
				strJSONResult = "Access Denied";
			}
		}catch(Exception ex){
			logger.info("Error - "+ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// The error text carries no status number, though the status line is set to 500.
			strJSONResult = "{\"message\": \"JETL - Internal Server Error\"}";
		}
		// Each branch that gets this far writes its result exactly once here.
		out.print(strJSONResult);
		out.flush();
		out.close();

	}

}
