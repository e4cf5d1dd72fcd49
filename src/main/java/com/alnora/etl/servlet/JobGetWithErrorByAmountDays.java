/*
 * Returns the JSON string built by JobDAO.getWithErrorByAmountDaysJSON from the request's JSON
 * object, for sessions that have non-empty login and profile attributes. Both GET and POST run
 * doPost, where a missing or non-JSON content type ends the request with 406. Otherwise the body
 * is decoded as UTF-8, parsed into a key-ordered map, and given to a DAO built from servlet
 * context parameters and the login name. Without a valid session the body is the plain text Access
 * Denied, and any exception after the content-type check yields status 500 with a JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.JobDAO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

@WebServlet(name = "JobGetWithErrorByAmountDays", urlPatterns = { "/servlet/jobGetWithErrorByAmountDays" })
public class JobGetWithErrorByAmountDays extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public JobGetWithErrorByAmountDays() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Routes GET through the same content-type, session and body checks as POST.
		doPost(request, response);
	}

	/**
	 * @throws IOException
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";

		response.setContentType("application/json");
		// Must come before getWriter for the writer to use UTF-8.
		response.setCharacterEncoding("UTF-8");

		PrintWriter out = response.getWriter();

		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			// Only a prefix test, so a type carrying a charset parameter is still accepted.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// Only logged; the request is not stopped here.
			logger.info("Error - " + ex.toString());
		}

		try {
			HttpSession session = request.getSession();
			// Each attribute must be non-null and not the empty string, so a session fresh from
			// getSession fails this check and gets Access Denied.
			if (session.getAttribute("login") != null
					&& !session.getAttribute("login").equals("")
					&& session.getAttribute("profile") != null
					&& !session.getAttribute("profile").equals("")) {

				JSONParser jsonParser = new JSONParser();
				// Object keys keep body order through LinkedHashMap, and arrays fall back to the
				// parser's default when null is returned.
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					public List creatArrayContainer() {
						return null;
					}

					public Map createObjectContainer() {
						return new LinkedHashMap();
					}
				};

				// The body is always read as UTF-8, whatever charset the header names.
				BufferedReader br = new BufferedReader(new InputStreamReader(
						request.getInputStream(), strEncoding));
				java.lang.Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// Anything but a top-level JSON object throws here, as does a parse failure, and
				// the client gets an error reply.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

				HashMap<String, String> mapConnection = JiangUtils
						.loadServletParameter(getServletContext(), logger);

				JobDAO jobDAO = new JobDAO(mapConnection, session.getAttribute("login")
						.toString());
				strJSONResult = jobDAO.getWithErrorByAmountDaysJSON(mapJsonObj);

			} else {
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			// One 500 reply covers bad JSON, non-object bodies and DAO failures alike.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();

	}

}
