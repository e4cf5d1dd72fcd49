/*
 * Returns the modification history of Sqoop records selected by a JSON body. doGet forwards to
 * doPost, which checks the Content-Type and requires a session with a non-empty login and profile
 * but no named permission. The parsed, key-ordered map is passed as is to
 * SqoopDAO.getModificationHistoryJSON. Its string result is written back; failures become status
 * 500 with a fixed JSON message.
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
 * Servlet implementation class SqoopGetModificationHistory
 */
@WebServlet(name = "SqoopGetModificationHistory", urlPatterns = { "/servlet/sqoopGetModificationHistory" })
public class SqoopGetModificationHistory extends HttpServlet {
	private static final long	serialVersionUID	= -271330871297525883L;
	// Charset for decoding the request body.
	String						strEncoding			= "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public SqoopGetModificationHistory() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		// Both GET and POST go through the same path.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		response.setContentType("application/json");
		// Must come before getWriter so that the writer uses UTF-8.
		response.setCharacterEncoding("UTF-8");
		final PrintWriter out = response.getWriter();
		final Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
			// A charset suffix passes the prefix match. A null Content-Type is refused with 406
			// like any other type.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// Only logged; the request still reaches the session check.
			logger.info("Error - " + ex.toString());
		}
		try {
			// getSession may create a fresh session, which lacks login and so leads to "Access
			// Denied".
			HttpSession session = request.getSession();
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap keeps keys in the order they arrive. A null array container lets
				// json-simple use its default JSONArray.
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
				// A body that is not a JSON object fails this cast and is reported as a 500.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				SqoopDAO sqoopDAO = new SqoopDAO(mapConnection, session.getAttribute("login").toString());
				// Unlike the save and delete servlets, no user attribute is added to the map
				// before the DAO call.
				strJSONResult = sqoopDAO.getModificationHistoryJSON(mapJsonObj);
			} else {
				// Plain text with the default status.
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			// After a failure the response carries a 500 status and an error message.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
