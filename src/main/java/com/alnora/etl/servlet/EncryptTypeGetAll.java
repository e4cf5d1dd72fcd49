/*
 * Lists all encrypt types as JSON for a session that has a login and a profile attribute. No body
 * is read. After the content-type gate, EncryptTypeDAO is built from the servlet's connection map
 * alone, and its getAllJSON string is written straight to the response.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.EncryptTypeDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "EncryptTypeGetAll", urlPatterns = { "/servlet/encryptTypeGetAll" })
public class EncryptTypeGetAll extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is routed to doPost, so a plain browser GET without a JSON Content-Type is refused
		// with a 406.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		// The writer is obtained only after the UTF-8 encoding is set.
		PrintWriter out = response.getWriter();

		Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
			// The type must start with "application/json"; a charset suffix is fine, but a missing
			// header is not.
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

		// Replaced with an error message and status if the lookup throws.
		String strJSONResult = "";

		try {
			HttpSession session = request.getSession();
			// Only the presence of a login and a profile is checked; no particular permission is
			// required.
			if ((session.getAttribute("login") == null) || (session.getAttribute("login").equals("")) || (session.getAttribute("profile") == null) || (session.getAttribute("profile").equals(""))) {
				// Plain text with the default status, not a JSON object.
				strJSONResult = "Access Denied";
			} else {
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				// Unlike EncryptKeyFileDAO, this DAO gets no login, only the connection map.
				EncryptTypeDAO encryptTypeDAO = new EncryptTypeDAO(mapConnection);
				strJSONResult = encryptTypeDAO.getAllJSON();
			}

		} catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// A fixed message replaces the exception, whose text goes to standard output.
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		// The single write point for the DAO JSON, the denial, or the error message.
		out.print(strJSONResult);
		out.flush();
		out.close();

	}

}
