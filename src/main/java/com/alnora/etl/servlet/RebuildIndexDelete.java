/*
 * Deletes rebuild-index data described by a JSON body, for sessions whose profile holds
 * DELETE_REBUILD_INDEX. doPost enforces an application/json Content-Type, then checks the session
 * and the permission. It parses the body into an insertion-ordered map, adds createdBy from the
 * session login and hands the map to RebuildIndexDAO.delete, writing the returned string
 * unchanged. A failed check writes Access Denied, and an exception writes a fixed 500 message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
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
 * Servlet implementation class RebuildIndexDelete
 */
@WebServlet(name = "RebuildIndexDelete", urlPatterns = "/servlet/rebuildIndexDelete")
public class RebuildIndexDelete extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET follows the same path, so it too needs a JSON Content-Type header and the delete
		// permission.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";
		// Content type and charset are set before getWriter, which fixes the writer's encoding.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			// Accepts values such as application/json; charset=UTF-8, because only the prefix is
			// compared.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
						"JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// Only logged; the request goes on to the session check.
			logger.info("Error - " + ex.toString());
		}

		try {
			HttpSession session = request.getSession();

			// Needs DELETE_REBUILD_INDEX on the session profile. If the attribute is not a
			// Profile, the cast throws and the client gets an error.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") 
					&& ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(p -> "DELETE_REBUILD_INDEX".equals(p.getPermissionShdesc()))) {
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap keeps the body's key order; json-simple uses its default array
				// type because the array factory returns null.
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
				// If the top level of the body is not a JSON object, this throws and an error
				// response is returned.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				// Any createdBy in the body is replaced by the session login before the map
				// reaches the DAO.
				mapJsonObj.put("createdBy", session.getAttribute("login"));

				// The DAO also receives the login string alongside the connection settings.
				RebuildIndexDAO rebuildIndexDAO = new RebuildIndexDAO(mapConnection,session.getAttribute("login").toString());
				strJSONResult = rebuildIndexDAO.delete(mapJsonObj);
			} else {
				// Plain text with the default status; no delete is attempted.
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
