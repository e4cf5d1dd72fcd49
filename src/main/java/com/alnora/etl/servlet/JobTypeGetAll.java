/*
 * Returns all job types as JSON to a session that holds a non-empty login and profile. No request
 * body is read, yet the content type must still start with application/json. The DAO receives only
 * the servlet's connection parameters, not the login. The DAO's JSON string is written unchanged.
 * A missing session value yields the Access Denied text, and an exception yields status 500 with
 * an error message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.JobTypeDAO;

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
 * Servlet implementation class JobTypeGetAll
 */
@WebServlet(name = "JobTypeGetAll", urlPatterns = { "/servlet/jobTypeGetAll" })
public class JobTypeGetAll extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public JobTypeGetAll() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET reuses the POST path, so even a read-only GET must send a JSON content type or it is
		// refused with 406.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		// //////////////////////////////////////////////////////////
		// 0.validate input data
		// //////////////////////////////////////////////////////////
		try {
			String strContentType = request.getContentType();

			// Prefix match: application/json;charset=UTF-8 passes, and a missing header fails on
			// the null test first.
			if (strContentType == null || strContentType.startsWith("application/json") == false) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// An exception here is only logged, and the request continues.
			logger.info("Error - " + ex.toString());
		}

		try {
			// //////////////////////////////////////////////////////////
			// 1.look for key in the SESSION (cookie)
			// //////////////////////////////////////////////////////////
			HttpSession session = request.getSession();
			// Only the presence of login and profile is tested, with no permission lookup;
			// getSession creates a session when none exists, and that new session then fails this
			// test.
			if (((session.getAttribute("login") == null) || (session.getAttribute("login").equals("")))
					|| ((session.getAttribute("profile") == null) || (session.getAttribute("profile").equals("")))) {
				strJSONResult = "Access Denied";
			} else {
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(),logger);
				// Built from the connection parameters alone; no session value is handed to this
				// DAO.
				JobTypeDAO jobTypeDAO = new JobTypeDAO(mapConnection);
				strJSONResult = jobTypeDAO.getAllJSON();
			}
		} catch (Exception ex) {
			// On failure the client receives an error status and message.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		// Writes the job type JSON, the Access Denied text or the error message, then closes the
		// writer.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
