/*
 * Returns every data-model functional domain as JSON for a logged-in user. The Content-Type must
 * start with application/json, and the session must hold a non-empty login and profile; no
 * specific permission is checked. The JSON text built by DataModelFunctionalDomainDAO.getAllJSON
 * is written unchanged. Failures produce a 500 status with a fixed message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelFunctionalDomainDAO;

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
 * Servlet implementation class DataModelFunctionalDomainGetAll
 */
@WebServlet(name = "DataModelFunctionalDomainGetAll", urlPatterns = { "/servlet/dataModelFunctionalDomainGetAll"})
public class DataModelFunctionalDomainGetAll extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public DataModelFunctionalDomainGetAll() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is handled exactly like POST, so the Content-Type check also applies to GET
		// requests.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		// The writer is taken before the checks, and the rejection path and the normal reply both
		// use it.
		PrintWriter out=response.getWriter();
		Logger logger = new Logger();

		try {
			// The JSON content type is required even though this servlet never reads the body. A
			// missing header is rejected the same way as a wrong one.
			String strContentType = request.getContentType();
			// startsWith accepts parameters such as "application/json; charset=UTF-8".
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}
		catch(Exception ex) {
			// An exception here is only logged, and processing continues to the session check.
			logger.info("Error - " + ex.toString());
		}

		// This is replaced with an error message when the lookup throws.
		String strJSONResult = "";
		try {
			HttpSession session = request.getSession();
			// Only login and profile presence are checked; no permission is looked up.
			if ((session.getAttribute("login") != null && !session.getAttribute("login").equals("")) && (session.getAttribute("profile") != null && !session.getAttribute("profile").equals(""))) {
				//Load DB Connection info
				HashMap<String,String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				DataModelFunctionalDomainDAO dataModelFunctionalDomainDAO = new DataModelFunctionalDomainDAO(mapConnection, session.getAttribute("login").toString());
				// The DAO builds the JSON text itself; this servlet does no serialization.
				strJSONResult = dataModelFunctionalDomainDAO.getAllJSON();
			}
			else {
				// Written as the bare text, and the status stays at its default.
				strJSONResult = "Access Denied";
			}
		}
		catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			// The exception detail goes only to standard output; the client receives the fixed
			// message.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
