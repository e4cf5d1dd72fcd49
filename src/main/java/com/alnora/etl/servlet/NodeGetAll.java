/*
 * Lists all nodes as the JSON string returned by the node DAO. It first checks that the
 * Content-Type starts with application/json and that the session holds a non-empty login and
 * profile. No permission entry is examined and no request body is read, and the DAO is opened with
 * connection settings from the servlet context and the session login.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.NodeDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "NodeGetAll", urlPatterns = { "/servlet/nodeGetAll" })
public class NodeGetAll extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;

	String strEncoding = "UTF-8";

	// GET and POST share one handler.
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String strJSONResult = "";

		// prepare the response
		response.setContentType("application/json");
		// Set before getWriter, or the writer would not encode the reply as UTF-8.
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		// Verifies the contentType
		try {
			String strContentType = request.getContentType();
			if (strContentType == null || strContentType.startsWith("application/json") == false) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
						"JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// An exception in this check is only logged, and the request still reaches the session
			// check.
			logger.info("Error - " + ex.toString());
		}

		try {
			/* Verifies the session/login */
			HttpSession session = request.getSession();

			// getSession creates a session when none exists; a new one has no login, so the
			// request falls into the denied branch.
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("")
					|| session.getAttribute("profile") == null
					|| session.getAttribute("profile").equals("")) {
				// A denied request gets this plain text with the default status.
				strJSONResult = "Access Denied";
			} else {

				// Connection settings are loaded on each request.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				NodeDAO nodeDAO = new NodeDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = nodeDAO.getAllJSON();

			}

		} catch (Exception ex) {
			// On any exception the reply carries an error status and message.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		// return response
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
