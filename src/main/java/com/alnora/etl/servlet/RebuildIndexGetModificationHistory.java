/*
 * Returns the modification history of rebuild-index records selected by a JSON body, for any
 * session with non-empty login and profile attributes. doPost, which doGet also reaches, enforces
 * an application/json Content-Type and parses the body into an insertion-ordered map. It then
 * writes the string returned by RebuildIndexDAO.getModificationHistoryJSON. Its catch block splits
 * failures: problems with the body get 400 and everything else gets 500.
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
import org.json.simple.parser.ParseException;

/**
 * Servlet implementation class RebuildIndexGetModificationHistory
 */
@WebServlet(name = "RebuildIndexGetModificationHistory", urlPatterns = "/servlet/rebuildIndexGetModificationHistory")
public class RebuildIndexGetModificationHistory extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;

	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET uses the same path, so it also needs a JSON Content-Type header.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";
		// Set before getWriter, which fixes the writer's encoding.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			// A missing Content-Type header is rejected the same way as a wrong one.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
						"JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// Only logged; processing continues to the session check.
			logger.info("Error - " + ex.toString());
		}

		try {
			// A session is created if none exists; it then has no login and is denied.
			HttpSession session = request.getSession();

			// Only presence and non-empty values are checked here, with no permission test.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap objects keep the body's key order for the DAO.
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
				// A top-level array or scalar throws ClassCastException here. It is caught below,
				// and an error status is returned.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				// The DAO gets the connection settings and the session login as a string.
				RebuildIndexDAO rebuildIndexDAO = new RebuildIndexDAO(mapConnection,session.getAttribute("login").toString());

				strJSONResult = rebuildIndexDAO.getModificationHistoryJSON(mapJsonObj);
			} else {
				// Plain text, written with the default status.
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			// A body such as {"a": raises ParseException, and a body such as [1,2] raises
			// ClassCastException at the cast above; either exception, wherever in the try it is
			// thrown, produces 400.
			if (ex instanceof ParseException || ex instanceof ClassCastException) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				strJSONResult = "{\"message\": \"JETL - Invalid Request Body - 400 - Bad Request\"}";
			} else {
				// Other failures, such as exceptions from loading settings or from the DAO, give
				// 500.
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
			}
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
