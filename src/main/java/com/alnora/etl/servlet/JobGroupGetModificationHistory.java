/*
 * Returns a job group's modification history as JSON to a logged-in session. doPost, which doGet
 * also reaches, first requires a JSON content type. It then requires non-empty login and profile
 * session attributes. Next it parses the request body into an insertion-ordered map and passes
 * that map, the servlet's connection parameters and the session login to
 * JobGroupDAO.getModificationHistoryJSON. The DAO's string is written unchanged. A failed check or
 * an exception replaces it with an access message, or with an error message and status.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.JobGroupDAO;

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
import org.json.simple.parser.ParseException;

/**
 * Servlet implementation class JobGroupGetModificationHistory
 */
@WebServlet(name = "JobGroupGetModificationHistory", urlPatterns = { "/servlet/jobGroupGetModificationHistory" })
public class JobGroupGetModificationHistory extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the request body; the response charset is set separately in doPost.
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public JobGroupGetModificationHistory() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET requests take the same path as POST, so they too must carry a JSON content type and
		// a JSON body.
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

			// A prefix test lets parameters through, so application/json; charset=UTF-8 passes
			// while text/plain or a missing header is refused.
			if (strContentType == null || strContentType.startsWith("application/json") == false) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// An exception here is only logged, and the request then continues to the session
			// check.
			logger.info("Error - " + ex.toString());
		}

		try {
			// //////////////////////////////////////////////////////////
			// 1.look for key in the SESSION (cookie)
			// //////////////////////////////////////////////////////////
			HttpSession session = request.getSession();
			// getSession creates an empty session when none exists, so a request without a session
			// cookie has no login and gets the Access Denied text with the default status.
			if (((session.getAttribute("login") == null) || (session.getAttribute("login").equals("")))
					|| ((session.getAttribute("profile") == null) || (session.getAttribute("profile").equals("")))) {
				strJSONResult = "Access Denied";
			} else {
				JSONParser jsonParser = new JSONParser();
				// Objects parse into LinkedHashMap so the DAO sees keys in the order the client
				// sent them; returning null for arrays makes json-simple use its own JSONArray.
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					public List creatArrayContainer() {
						return null;
					}

					public Map createObjectContainer() {
						return new LinkedHashMap();
					}
				};
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// The body must be a JSON object. Any other top-level value fails this cast, and
				// the catch answers with an error status.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(),logger);
				// The login is non-null here because the check above passed.
				JobGroupDAO jobGroupDAO = new JobGroupDAO(mapConnection,session.getAttribute("login").toString());
				strJSONResult = jobGroupDAO.getModificationHistoryJSON(mapJsonObj);
			}
		} catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			// Parse failures and casts that fail count as client errors (400), e.g. a truncated
			// body {"id": or an array [1]; every other exception, such as one from the DAO, gives
			// 500.
			response.setStatus((ex instanceof ParseException || ex instanceof ClassCastException)
					? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Request could not be processed\"}";
		}
		// Whatever was chosen above (DAO JSON, Access Denied or the error message) is written
		// once, then the writer is closed.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
