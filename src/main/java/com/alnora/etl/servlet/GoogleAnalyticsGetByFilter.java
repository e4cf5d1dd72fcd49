/*
 * Looks up Google Analytics entries with filter values sent as a JSON object and returns the JSON
 * from GoogleAnalyticsDAO.getByFilterJSON. After a JSON content-type gate, the session only needs
 * a non-empty login and profile. The body is parsed into an insertion-ordered map and passed
 * unchanged to the DAO, which is built with the connection settings and the session login. Errors
 * are split by cause: parse and cast failures give 400, and anything else gives 500.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.GoogleAnalyticsDAO;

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

@WebServlet(name = "GoogleAnalyticsGetByFilter", urlPatterns = { "/servlet/googleAnalyticsGetByFilter" })
public class GoogleAnalyticsGetByFilter extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is served by the POST logic and must also send a JSON content type.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		String strJSONResult = "";
		
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");

		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// The error is only logged; the request continues to the session check.
			logger.info("Error - " + ex.toString());
		}

		try {
			HttpSession session = request.getSession();
			
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
				
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap objects keep the filter keys in body order. Returning null for
				// arrays keeps the parser's default list.
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					@SuppressWarnings("rawtypes")
					public List creatArrayContainer() {
						return null;
					}

					@SuppressWarnings("rawtypes")
					public Map createObjectContainer() {
						return new LinkedHashMap();
					}
				};
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				
				// A non-object body throws here. The catch answers with an error status and
				// message.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				// Settings are loaded only after the body has parsed, so a malformed body fails
				// before this lookup.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				GoogleAnalyticsDAO googleAnalyticsDAO = new GoogleAnalyticsDAO(mapConnection, session.getAttribute("login").toString());
				
				strJSONResult = googleAnalyticsDAO.getByFilterJSON(mapJsonObj);
				
			} else {
				strJSONResult = "Access Denied";
			}

		} catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			// For example, the body "{" raises ParseException, and the body "[1,2]" parses to a
			// list whose cast throws ClassCastException; both give 400. Any ClassCastException,
			// even one thrown by the DAO, also lands here. All other exceptions get 500.
			if (ex instanceof ParseException || ex instanceof ClassCastException) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				strJSONResult = "{\"message\": \"JETL - Invalid Request Body - 400 - Bad Request\"}";
			} else {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				strJSONResult = "{\"message\": \"JETL - Error - 500 - Internal Server Error\"}";
			}
		}
		
        // The output is the DAO JSON, Access Denied, or an error message after an exception.
        out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
