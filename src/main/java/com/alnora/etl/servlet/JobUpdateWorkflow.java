/*
 * Returns the JSON produced by JobDAO.getUpdateWorkflowJSON to a session with a non-empty login
 * and profile. The request body is never read, but the content type must still begin with
 * application/json. The DAO is built from the servlet's connection parameters and the session
 * login. An exception sets status 500 and replaces the reply with an error message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.JobDAO;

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
 * Servlet implementation class JobUpdateWorkflow
 */
@WebServlet(name = "JobUpdateWorkflow", urlPatterns = { "/servlet/jobUpdateWorkflow" })
public class JobUpdateWorkflow extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public JobUpdateWorkflow() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET takes the POST path, including the JSON content type requirement.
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

			// Only a header starting with application/json passes; a missing header is caught by
			// the null test.
			if (strContentType == null || strContentType.startsWith("application/json") == false) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// An exception here is only logged, and the request then continues.
			logger.info("Error - " + ex.toString());
		}

		try {
			// //////////////////////////////////////////////////////////
			// 1.look for key in the SESSION (cookie)
			// //////////////////////////////////////////////////////////
			HttpSession session = request.getSession();
			// Only presence of login and profile is tested, with no permission check; a session
			// created by getSession has neither and is denied.
			if (((session.getAttribute("login") == null) || (session.getAttribute("login").equals("")))
					|| ((session.getAttribute("profile") == null) || (session.getAttribute("profile").equals("")))) {
				strJSONResult = "Access Denied";
			} else {
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(),logger);
				// The login is non-null here because the check above passed.
				JobDAO jobDAO = new JobDAO(mapConnection,session.getAttribute("login").toString());
				strJSONResult = jobDAO.getUpdateWorkflowJSON();
			}
		} catch (Exception ex) {
			// The status is set before anything is written to the response, so it still takes
			// effect.
			System.out.println("Error[JobUpdateWorkflow] - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		// After a failure this writes an error message.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
