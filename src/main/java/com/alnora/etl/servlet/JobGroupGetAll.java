/*
 * Returns the string from JobGroupDAO.getAllJSON for sessions with non-empty login and profile
 * attributes. The request body is never read, yet doPost, which GET also reaches, still answers
 * 406 unless the content type starts with application/json. A failed session check sends plain
 * text Access Denied, and an exception from parameter loading or the DAO gives status 500 with a
 * JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.JobGroupDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "JobGroupGetAll", urlPatterns = { "/servlet/jobGroupGetAll" })
public class JobGroupGetAll extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public JobGroupGetAll() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET must also send a JSON content type to get past the check in doPost.
		doPost(request, response);
	}

	/**
	 * @throws IOException
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Replaced by a JSON error message if loading the parameters or the DAO call throws.
		String strJSONResult = "";

		response.setContentType("application/json");
		// Set before getWriter so the writer encodes in UTF-8.
		response.setCharacterEncoding("UTF-8");

		PrintWriter out = response.getWriter();

		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			// A null type is refused here even though no body is read afterwards.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// Only logged; the request continues.
			logger.info("Error - " + ex.toString());
		}

		try {
			HttpSession session = request.getSession();
			// A session newly made by getSession lacks both attributes and is denied without an
			// error status.
			if (session.getAttribute("login") != null
					&& !session.getAttribute("login").equals("")
					&& session.getAttribute("profile") != null
					&& !session.getAttribute("profile").equals("")) {

				// Loaded from the servlet context on every call and handed, with the login name,
				// to the DAO.
				HashMap<String, String> mapConnection = JiangUtils
						.loadServletParameter(getServletContext(), logger);

				JobGroupDAO jobGroupDAO = new JobGroupDAO(mapConnection, session.getAttribute(
						"login").toString());
				strJSONResult = jobGroupDAO.getAllJSON();

			} else {
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		// Reached on every path except the 406 return.
		out.print(strJSONResult);
		out.flush();
		out.close();

	}

}
