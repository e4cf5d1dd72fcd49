/*
 * Returns Sqoop records that match a JSON filter. doGet forwards to doPost, which checks the
 * Content-Type and requires a session holding a non-empty login and profile; no named permission
 * is checked. The body is parsed into an ordered map and passed unchanged to
 * SqoopDAO.getByFilterJSON. The returned string is written directly; failures become status 500
 * with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.SqoopDAO;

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
 * Servlet implementation class SqoopGetByFilter
 */
@WebServlet(name = "SqoopGetByFilter", urlPatterns = { "/servlet/sqoopGetByFilter" })
public class SqoopGetByFilter extends HttpServlet {
	private static final long	serialVersionUID	= -271330871297525883L;
	// Charset used when reading the filter from the request body.
	String						strEncoding			= "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public SqoopGetByFilter() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		// GET requests take the POST path, so they too must carry a JSON body.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		response.setContentType("application/json");
		// Set before getWriter, because the writer's encoding is fixed once it is obtained.
		response.setCharacterEncoding("UTF-8");
		final PrintWriter out = response.getWriter();
		final Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
			// The prefix match accepts "application/json; charset=...". A null Content-Type
			// is refused with 406 like any other type.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError( HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable" );
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// The exception is logged, and the request continues to the session check.
			logger.info("Error - " + ex.toString());			
		}
		try {
			// A new session created here has no login attribute, so that request ends in "Access
			// Denied".
			HttpSession session = request.getSession();
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
				JSONParser jsonParser = new JSONParser();
				// Filter keys are kept in request order through LinkedHashMap. The null array
				// container makes json-simple use its default JSONArray.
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
				// A filter that is not a JSON object fails this cast and ends up in the 500
				// branch.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				// The login was checked to be non-null above, so toString has a value to convert.
				SqoopDAO sqoopDAO = new SqoopDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = sqoopDAO.getByFilterJSON(mapJsonObj);
			} else {
				// A plain string rather than JSON, sent with the default status.
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			// On any failure the status is 500 and an error message is written.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
