/*
 * Returns exports matching a filter: the JSON object in the request body is parsed into an ordered
 * map and passed as is to ExportDAO.getByFilterJSON, whose string becomes the reply. Access needs
 * a session with a non-empty login and profile but no specific permission, and the request content
 * type must start with application/json. GET and POST are handled alike. Parse errors, a body that
 * is not a JSON object and DAO failures all end in status 500 with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ExportDAO;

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

/**
 * Servlet implementation class ExportGetByFilter Servlet mapping
 * /servlet/exportGetByFilter
 */
@WebServlet(name = "ExportGetByFilter", urlPatterns = { "/servlet/exportGetByFilter" })
public class ExportGetByFilter extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;

	// Charset used to decode the body, applied whatever charset the request declares.
	String strEncoding = "UTF-8";
	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public ExportGetByFilter() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	@Override
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {

		this.doPost(request, response);

	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	@Override
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
	                throws ServletException, IOException {

		String strJSONResult = "";

		// Tell the response what we're sending
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		final PrintWriter out = response.getWriter();

		Logger logger = new Logger();

		try {

			String strContentType = request.getContentType();

			// A content type such as "application/json;charset=UTF-8" passes this prefix test; a
			// missing one is refused.
			if (strContentType == null || !strContentType.startsWith("application/json")) {

				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
						"JETL - Invalid Content Type - 406 - Not Acceptable");

				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();

				return;

			}

		} catch (Exception ex) {

			logger.info(new StringBuilder("Error - ").append(ex.toString()).toString());

		} // try

		try {

			// If the client has no session, one is created here; it holds no login, so the reply
			// is Access Denied.
			HttpSession session = request.getSession();

			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
					&& session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {

				JSONParser jsonParser = new JSONParser();
				// Objects become LinkedHashMap so the filter keys reach the DAO in the order they
				// were written; a null array container makes the parser fall back to its default
				// list type.
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					@Override
					public List creatArrayContainer() {
						return null;
					}

					@Override
					public Map createObjectContainer() {
						return new LinkedHashMap();
					}
				};
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);

				// The filter body must be a top-level JSON object; anything else fails this cast
				// and returns an error reply.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				// The session login goes to the DAO, while the filter map is passed on without any
				// keys added.
				ExportDAO exportDAO = new ExportDAO(mapConnection, session.getAttribute("login").toString());

				strJSONResult = exportDAO.getByFilterJSON(mapJsonObj);

			} else {

				strJSONResult = "Access Denied";

			} // session

		} catch (Exception ex) {

			System.out.println(new StringBuilder("Error - ").append(ex.toString()).toString());
			// The exception text is printed to standard output only; the client receives the
			// generic message below.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		} // end try

		out.print(strJSONResult);
		out.flush();
		out.close();

	}

}
