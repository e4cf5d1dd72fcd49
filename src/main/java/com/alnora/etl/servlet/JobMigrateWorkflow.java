/*
 * Runs a workflow migration for a job described by a JSON request body and returns the JobDAO
 * result as the response text. doPost requires a JSON content type and non-empty login and profile
 * session attributes. The profile must also hold a permission named SAVE_JOB. The body is then
 * parsed into an ordered map and passed, with the connection parameters and session login, to
 * JobDAO.migrateWorkflow. Nothing is added to the map before the DAO call.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.JobDAO;
import com.alnora.etl.dao.Profile;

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
 * Servlet implementation class JobMigrateWorkflow
 */
@WebServlet(name = "JobMigrateWorkflow", urlPatterns = { "/servlet/jobMigrateWorkflow" })
public class JobMigrateWorkflow extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public JobMigrateWorkflow() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET is served by doPost, so a GET must also send a JSON content type and body.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		// //////////////////////////////////////////////////////////
		// 0.validate input data
		// //////////////////////////////////////////////////////////
		try {
			String strContentType = request.getContentType();

			if (strContentType == null || strContentType.startsWith("application/json") == false) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// A failure while checking the header is logged and processing goes on.
			logger.info("Error - " + ex.toString());
		}

		try {
			// //////////////////////////////////////////////////////////
			// 1.look for key in the SESSION (cookie)
			// //////////////////////////////////////////////////////////
			HttpSession session = request.getSession();
			// One permission whose getPermissionShdesc equals SAVE_JOB is enough; the constant
			// comes first in equals, so a null description simply fails to match.
			if (((session.getAttribute("login") == null) || (session.getAttribute("login").equals("")))
					|| ((session.getAttribute("profile") == null) || (session.getAttribute("profile").equals("")))
					|| !((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "SAVE_JOB".equals(o.getPermissionShdesc()))
					) {
				strJSONResult = "Access Denied";
			} else {
				JSONParser jsonParser = new JSONParser();
				// Parsed objects become LinkedHashMap instances, keeping the client's key order;
				// arrays fall back to json-simple's JSONArray.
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
				// A body that is not a JSON object fails this cast. The catch reports an error
				// status and message to the client.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(),logger);
				// The login passed here is the one already checked non-empty above.
				JobDAO jobDAO = new JobDAO(mapConnection,session.getAttribute("login").toString());
				strJSONResult = jobDAO.migrateWorkflow(mapJsonObj);
			}
		} catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			// Every exception maps to 500 with the migration-failed message, including a malformed
			// body or a profile attribute that fails the Profile cast.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Migration Failed - 500 - Internal Server Error\"}";
		}
		// Writes the DAO result, the Access Denied text or the error JSON, then closes the writer.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
