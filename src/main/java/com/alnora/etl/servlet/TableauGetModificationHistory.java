/*
 * Serves one servlet endpoint that passes a JSON request body to
 * TableauDAO.getModificationHistoryJSON and writes back the string it returns. doGet delegates to
 * doPost. doPost checks in turn that the Content-Type starts with application/json, that the
 * session holds non-empty login and profile attributes, and that the body parses into a
 * key-ordered map. A TableauDAO is created for each request from the map returned by
 * JiangUtils.loadServletParameter and the login string. Any exception after the Content-Type gate
 * produces a 500 JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.TableauDAO;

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

@WebServlet(name = "TableauGetModificationHistory", urlPatterns = { "/servlet/tableauGetModificationHistory" })
public class TableauGetModificationHistory extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;
	// This charset decodes the body. The servlet instance shares it across requests, and no shown
	// code writes to it.
	String strEncoding = "UTF-8";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// A GET is held to the same Content-Type and body rules as a POST.
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String strJSONResult = "";
		response.setContentType("application/json");
		// This must come before getWriter, or the writer would not use UTF-8.
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			// Examples: application/json passes; a missing header or text/html gets a 406 reply.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
						"JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// A failure in this block is logged and does not stop the request.
			logger.info("Error - " + ex.toString());
		}

		try {
			HttpSession session = request.getSession();
			if ((session.getAttribute("login") != null)
					&& !session.getAttribute("login").equals("")
					&& (session.getAttribute("profile") != null)
					&& !session.getAttribute("profile").equals("")) {

				JSONParser jsonParser = new JSONParser();
				// keeps the key order of the request's JSON objects
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					@Override
					public List creatArrayContainer() {
						// A null return lets the parser use its default array type.
						return null;
					}

					@Override
					public Map createObjectContainer() {
						return new LinkedHashMap<>();
					}
				};
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// Only a JSON object body passes this cast; an array body ends in the 500 branch.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
				TableauDAO tableauDAO = new TableauDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = tableauDAO.getModificationHistoryJSON(mapJsonObj);
			} else {
				// Callers without both session attributes get plain text with the default status.
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			// Any failure gives the client an error status and message.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
