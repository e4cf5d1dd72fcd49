package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.NodeDAO;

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
 * Returns a node's modification history for the criteria object in the JSON body. Needs a login
 * and a profile but no specific permission. GET is routed to doPost.
 */
@WebServlet(name = "NodeGetModificationHistory", urlPatterns = { "/servlet/nodeGetModificationHistory" })
public class NodeGetModificationHistory extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;

	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String strJSONResult = "";

		// prepare the response
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		// Verifies the contentType
		try {
			String strContentType = request.getContentType();
			// A missing Content-Type is rejected the same way as a non-JSON one.
			if (strContentType == null || strContentType.startsWith("application/json") == false) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
						"JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			logger.info("Error - " + ex.toString());
		}

		try {
			/* Verifies the session/login */
			HttpSession session = request.getSession();

			if (session.getAttribute("login") == null || session.getAttribute("login").equals("")
					|| session.getAttribute("profile") == null
					|| session.getAttribute("profile").equals("")) {
				// The denial is sent as bare text, not as a JSON object.
				strJSONResult = "Access Denied";
			} else {
				
				JSONParser jsonParser = new JSONParser();

				// when recovers json object in linkedHashMap needs to preserve the order of
				// detail objects
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					// The name must match json-simple's interface as spelled there. Returning null
					// keeps arrays as the default JSONArray.
					public List creatArrayContainer() {
						return null;
					}

					public Map createObjectContainer() {
						// Keys in the criteria object keep the order in which they were sent.
						return new LinkedHashMap();
					}
				};

				// Recovers Json from request
				BufferedReader br = new BufferedReader(
						new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);

				// The body must be a JSON object at top level. Otherwise this cast throws and the
				// reply is an error.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				NodeDAO nodeDAO = new NodeDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = nodeDAO.getModificationHistoryJSON(mapJsonObj);
				
			}

		} catch (Exception ex) {
			// Failures are logged to stdout, and the client gets an error status and message.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		// return response
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
