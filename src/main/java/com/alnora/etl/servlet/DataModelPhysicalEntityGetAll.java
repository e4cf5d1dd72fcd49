/*
 * Returns every physical entity of the data model as JSON, for GET and POST alike. The content
 * type must still start with "application/json", although the body is never read. The session
 * needs non-empty "login" and "profile" attributes, and no permission is checked. The string from
 * DataModelPhysicalEntityDAO.getAllJSON becomes the body, and any failure after the content check
 * becomes a 500 with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelPhysicalEntityDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "DataModelPhysicalEntityGetAll", urlPatterns = { "/servlet/dataModelPhysicalEntityGetAll" })
public class DataModelPhysicalEntityGetAll extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		
		//check content type first
		try {
		String strContentType = request.getContentType();
		// This is a case-sensitive prefix test. "application/json; charset=UTF-8" passes, while
		// "text/plain" or a missing header gets 406.
		if(strContentType == null || !strContentType.startsWith("application/json")) {
			response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
			out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
			out.flush();
			out.close();
			return;
		}
		
		}catch(Exception ex) {
			// The exception is only logged, and processing continues to the session check.
			logger.info("Error - " + ex.toString());
		}
		String strJSONResult = "";
		try {
			HttpSession session = request.getSession();
			// Only presence is tested here. The profile is never cast or inspected, so any
			// logged-in profile may list all entities.
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("")
					|| session.getAttribute("profile") == null || session.getAttribute("profile").equals("")) {
				// Plain text, with the status left unchanged.
				strJSONResult = "Access Denied";
			} else {
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
				// The login's string form goes to the DAO along with the connection settings
				// loaded from the servlet context.
				DataModelPhysicalEntityDAO dataModelPhysicalEntityDAO = new DataModelPhysicalEntityDAO(mapConnection,
						session.getAttribute("login").toString());
				strJSONResult = dataModelPhysicalEntityDAO.getAllJSON();
			}

		} catch (Exception ex) {
			// On any failure the reply is a 500 with a JSON message.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
