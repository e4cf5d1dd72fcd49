/*
 * Returns every Sqoop file type as JSON. doGet forwards to doPost, which checks the Content-Type
 * and requires a session with a non-empty login and profile, without any named permission. The
 * string from SqoopTypeFileDAO.getAllJSON is written out unchanged, and the request body is never
 * read.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.SqoopTypeFileDAO;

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
 * Servlet implementation class SqoopTypeFileGetAll
 */
@WebServlet(name = "SqoopTypeFileGetAll", urlPatterns = { "/servlet/sqoopTypeFileGetAll" })
public class SqoopTypeFileGetAll extends HttpServlet {
	private static final long	serialVersionUID	= -271330871297525883L;
	// Declared charset; this servlet never reads a request body.
	String						strEncoding			= "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public SqoopTypeFileGetAll() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		// Both HTTP methods run the same logic.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		response.setContentType("application/json");
		// Set before getWriter so that the writer encodes its output in UTF-8.
		response.setCharacterEncoding("UTF-8");
		final PrintWriter out = response.getWriter();
		final Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
			// The Content-Type must start with application/json even though no body is read. A
			// null value is refused with 406 like any other type.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError( HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable" );
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// Logged only; the request continues to the session check.
			logger.info("Error - " + ex.toString());			
		}
		try {
			// A session created by getSession has no login, so that request receives "Access
			// Denied".
			HttpSession session = request.getSession();
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
				// Connection settings are read from the servlet context on each request and given
				// to the DAO.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				SqoopTypeFileDAO sqoopTypeFileDAO = new SqoopTypeFileDAO(mapConnection);
				strJSONResult = sqoopTypeFileDAO.getAllJSON();
			} else {
				// A bare string rather than JSON, sent with the default status.
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			// On failure an error status and message are returned.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
