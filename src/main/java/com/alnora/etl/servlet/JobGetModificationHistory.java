/*
 * Returns a job's modification history from JobDAO, as JSON, to an authenticated session. doPost
 * serves both GET and POST and ends the request with 406 when the content type is not JSON. It
 * then requires the session's login and profile to be non-empty before parsing the body into an
 * insertion-ordered map. That map goes to JobDAO.getModificationHistoryJSON on a DAO built from
 * servlet context settings and the login. Whichever string results, DAO JSON, refusal or error
 * message, is written once before the writer closes.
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

/**
 * Servlet implementation class JobGetModificationHistory
 */
@WebServlet ( name="JobGetModificationHistory", urlPatterns="/servlet/jobGetModificationHistory")
public class JobGetModificationHistory extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the body; any charset in the Content-Type header is not used.
	String strEncoding="UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public JobGetModificationHistory() {
		super();
	}


	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// GET is handled by the POST code, so it too must declare a JSON content type.
		doPost(request, response);
	}


	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String strJSONResult = "";
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		// Taken before the checks so the 406 exit and the final write share one writer.
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		try {
			// --------------------------------------------------------------------------------------
			//
			// Checks that the request content type is JSON
			//
			// --------------------------------------------------------------------------------------
			String strContentType = request.getContentType();
			// startsWith accepts "application/json; charset=UTF-8"; a missing header or a type
			// like "multipart/form-data" gets 406 and an immediate return.
			if(strContentType == null || !strContentType.startsWith ("application/json")) {
				response.sendError (HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print ("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
			// --------------------------------------------------------------------------------------
		} catch (Exception ex) {
			// A failure in the check is logged and does not stop the request.
			logger.info("Error - " + ex.toString());
		}
		try {

			// getSession creates a session if there is none, and such a session has no login or
			// profile, so it is refused.
			HttpSession session = request.getSession();

			// Login and profile must each be non-null and not equal to ""; a single failing test
			// yields the refusal text.
			if ( (session.getAttribute("login") != null) && (!session.getAttribute("login").equals("")) && (session.getAttribute("profile") != null) && (!session.getAttribute("profile").equals(""))) {

				JSONParser jsonParser = new JSONParser();

				// Each parsed object is a LinkedHashMap, keeping keys in their order in the body.
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					@SuppressWarnings("rawtypes")
					public List creatArrayContainer() {
						// A null return lets json-simple use its default JSONArray for arrays.
						return null;
					}

					@SuppressWarnings("rawtypes")
					public Map createObjectContainer() {
						return new LinkedHashMap();
					}
				};

				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));

				Object jsonObj=jsonParser.parse(br, orderedKeyFactory);

				// A top-level value other than an object makes this cast throw, and an error reply
				// is returned.
				@SuppressWarnings("rawtypes")
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

				// Context parameters are read per request, and the session login, converted with
				// toString, goes to the DAO with them.
				HashMap<String,String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				JobDAO jobDAO = new JobDAO(mapConnection, (session.getAttribute("login")).toString());
				strJSONResult = jobDAO.getModificationHistoryJSON(mapJsonObj);

			} else {

				// Returned as bare text with the default status, despite the JSON content type set
				// earlier.
				strJSONResult = "Access Denied";

			}

		} catch (Exception ex) {
			// The error is printed to standard output rather than passed to the Logger.
			System.out.println("Error - " + ex.toString());
			// Parsing errors, failed casts, settings loading failures and DAO failures all give
			// 500 with a fixed message that does not include the cause.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Error processing request - 500 - Internal Server Error\"}";
		}

		// Writes the single result and closes the writer, completing the response.
		out.print(strJSONResult);
		out.flush();
		out.close();

	}

}
