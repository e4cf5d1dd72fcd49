/*
 * Lists every export type as JSON for any session holding a non-empty login and profile, with no
 * permission check and no request body read. The request must still declare a content type
 * starting with application/json, for GET as well as POST, or it is refused with 406. The DAO is
 * built from servlet-context connection parameters and the session login, and its getAllJSON
 * result is written unchanged; failures give status 500 and a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ExportTypeDAO;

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
 * Servlet implementation class ExportTypeGetAll
 * Servlet mapping /servlet/exportTypeGetAll
 */
@WebServlet(name = "ExportTypeGetAll", urlPatterns = { "/servlet/exportTypeGetAll" })
public class ExportTypeGetAll extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;

	String strEncoding = "UTF-8";
	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public ExportTypeGetAll() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	@Override
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {

		// GET takes the same path as POST, including the content-type refusal.
		this.doPost(request, response);

	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	@Override
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {

		// Tell the response what we're sending
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		// The writer is obtained after content type and charset are set, since its encoding is
		// fixed at that point.
		final PrintWriter out = response.getWriter();

		Logger logger = new Logger();

		try {

			String strContentType = request.getContentType();

			if (strContentType == null || !strContentType.startsWith("application/json")) {

				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
						"JETL - Invalid Content Type - 406 - Not Acceptable");

				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();

				return;

			}

		} catch (Exception ex) {

			// An exception while checking the header is logged and the request continues.
			logger.info(new StringBuilder("Error - ").append(ex.toString()).toString());

		} // try

		String strJSONResult = "";

		try {

			HttpSession session = request.getSession();

			// With no prior session, getSession creates one lacking these attributes, so the reply
			// is Access Denied.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
					&& session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {

				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				ExportTypeDAO exportTypeDAO = new ExportTypeDAO(mapConnection, session.getAttribute("login").toString());

				strJSONResult = exportTypeDAO.getAllJSON();

			} else {

				// This text is sent as is, with the status left at its default.
				strJSONResult = "Access Denied";

			} // session

		} catch (Exception ex) {

			// Any failure is reported to the client as a server error.
			System.out.println(new StringBuilder("Error - ").append(ex.toString()).toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		} // end try

		out.print(strJSONResult);
		out.flush();
		out.close();

	}

}
