/*
 * Returns the modification history of encrypt-key-file records, as JSON, for a criteria object
 * posted in the body. The flow is a content-type gate, then a login/profile presence check, then
 * ordered JSON parsing, then EncryptKeyFileDAO.getModificationHistoryJSON. The DAO's string is
 * written unchanged. Any exception after the gate yields a 500 with a generic message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.EncryptKeyFileDAO;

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

@WebServlet(name = "EncryptKeyFileGetModificationHistory", urlPatterns = { "/servlet/encryptKeyFileGetModificationHistory" })
public class EncryptKeyFileGetModificationHistory extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// A GET is served by doPost, so it needs a JSON content type and a JSON object body.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Replaced with an error message and status if anything below throws.
		String strJSONResult = "";

		// Both headers are set before getWriter, so that the writer encodes in UTF-8.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();

		Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
			// Only types beginning with "application/json" continue; anything else, including no
			// header, gets the 406 and an early return.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// An exception raised while checking the type is only logged, and processing goes on.
			logger.info("Error - " + ex.toString());
		}

		try {
			HttpSession session = request.getSession();
			// A request without a session gets a new, empty one here, which then fails the
			// presence check.
			if ((session.getAttribute("login") == null) || (session.getAttribute("login").equals("")) || (session.getAttribute("profile") == null) || (session.getAttribute("profile").equals(""))) {
				// A plain-text denial with the default status, not a JSON object.
				strJSONResult = "Access Denied";
			} else {
				JSONParser jsonParser = new JSONParser();
				// Parsed objects become LinkedHashMap instances in body key order; arrays use
				// json-simple's default because the factory returns null.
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
				// Invalid JSON throws here and is reported as a 500.
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A body that is not a JSON object fails this cast and ends with an error
				// response.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				// The DAO receives the connection map from the servlet context and the login as a
				// string.
				EncryptKeyFileDAO encryptKeyFileDAO = new EncryptKeyFileDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = encryptKeyFileDAO.getModificationHistoryJSON(mapJsonObj);
			}

		} catch (Exception ex) {
			// The detail is printed to standard output, while the client sees only the fixed
			// message.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();

	}

}
