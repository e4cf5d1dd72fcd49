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
 * Returns the nodes that match the JSON object filter in the body. Only a login and a profile are
 * needed, with no permission check. GET and POST are handled alike.
 */
@WebServlet(name = "NodeGetByFilter", urlPatterns = { "/servlet/nodeGetByFilter" })
public class NodeGetByFilter extends HttpServlet {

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
			// A request with no Content-Type is rejected like any other non-JSON one.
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
			// Verifies the session/login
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
					// The name must match json-simple's ContainerFactory as spelled there.
					// Returning null makes arrays parse as the default JSONArray.
					public List creatArrayContainer() {
						return null;
					}

					// Filter keys keep the order in which they appear in the body.
					public Map createObjectContainer() {
						return new LinkedHashMap();
					}
				};

				// Recovers Json from request
				BufferedReader br = new BufferedReader(
						new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);

				// A top-level array or scalar fails this cast. The catch then answers a server
				// error.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				NodeDAO nodeDAO = new NodeDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = nodeDAO.getByFilterJSON(mapJsonObj);

			}

		} catch (Exception ex) {
			// Any parse, cast or DAO error ends here and yields an error status and message.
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
