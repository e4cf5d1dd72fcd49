/*
 * Looks up rebuild-index records that match filter fields in a JSON body and returns the DAO's
 * JSON string. Any session with non-empty login and profile attributes may call it; no permission
 * is checked. Inside doPost, which doGet calls, the Content-Type gate, session check, ordered
 * parsing and the call to RebuildIndexDAO.getByFilterJSON run in that order. Any exception,
 * including malformed JSON, yields a fixed 500 message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.RebuildIndexDAO;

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
 * Servlet implementation class RebuildIndexGetByFilter
 */
@WebServlet(name = "RebuildIndexGetByFilter", urlPatterns = "/servlet/rebuildIndexGetByFilter")
public class RebuildIndexGetByFilter extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;

	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET requests are handled identically, including the Content-Type requirement.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";
		// Set before getWriter so the writer encodes in UTF-8.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			// A missing header is rejected in the same way as a wrong one.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
						"JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// Only logged; processing continues.
			logger.info("Error - " + ex.toString());
		}

		try {
			// getSession creates a session if absent, and such a session lacks login, so it is
			// denied.
			HttpSession session = request.getSession();

			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
				JSONParser jsonParser = new JSONParser();
				// The object factory returns LinkedHashMap so the filter keys keep the order they
				// had in the body.
				ContainerFactory orderedKeyFactory = new ContainerFactory()
				{
					public List creatArrayContainer() {
						return null;
					}

					public Map createObjectContainer() {
						return new LinkedHashMap();
					}

				};

				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));

				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// If the top level is not a JSON object, this throws and the catch returns an
				// error.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				// The session login is passed to the DAO as a string along with the connection
				// settings.
				RebuildIndexDAO rebuildIndexDAO = new RebuildIndexDAO(mapConnection,session.getAttribute("login").toString());

				strJSONResult = rebuildIndexDAO.getByFilterJSON(mapJsonObj);
			} else {
				// Plain text with the default status.
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			// Malformed JSON, a non-object body and DAO failures all land here and share one 500
			// message.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Request could not be processed - 500 - Internal Server Error\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
