/*
 * Saves a job from a JSON request body and answers with the resulting Job serialized by Gson. The
 * request must carry a JSON content type. The session must hold a non-empty login and a profile
 * whose permissions include one with short description SAVE_JOB. The parsed body is stamped with
 * modifiedBy from the session login and goes to JobDAO.save along with the servlet's connection
 * parameters. Denials and exceptions are reported in the Job's message field, with no change of
 * HTTP status.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Job;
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
 * Servlet implementation class JobSave
 */
@WebServlet(name = "JobSave", urlPatterns = { "/servlet/jobSave" })
public class JobSave extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public JobSave() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";
		// Initialized before any check so the catch can set a message and Gson always has an
		// object to serialize.
		Job job = new Job();
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		// //////////////////////////////////////////////////////////
		// 0.validate input data
		// //////////////////////////////////////////////////////////
		try {
			String strContentType = request.getContentType();

			// Prefix match: application/json;charset=UTF-8 passes, and a missing header fails on
			// the null test before startsWith is reached.
			if (strContentType == null || strContentType.startsWith("application/json") == false) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// An exception here is only logged, and the request continues to the session check.
			logger.info("Error - " + ex.toString());
		}

		try {
			// //////////////////////////////////////////////////////////
			// 1.look for key in the SESSION (cookie)
			// //////////////////////////////////////////////////////////
			HttpSession session = request.getSession();
			// The Profile cast runs only after login and profile are known to be present; a
			// failing cast or permission lookup is caught below and becomes the message.
			if (((session.getAttribute("login") == null) || (session.getAttribute("login").equals("")))
					|| ((session.getAttribute("profile") == null) || (session.getAttribute("profile").equals("")))
					|| !((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "SAVE_JOB".equals(o.getPermissionShdesc()))
					) {
				// The denial reply is a new Job carrying the Access Denied message.
				job = new Job();
				job.setMessage("Access Denied");
			} else {
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap keeps the body's key order for the DAO; null for arrays means
				// json-simple's JSONArray is used.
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
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(),logger);
				// Replaces any client-supplied modifiedBy, so a body {"modifiedBy":"x"} reaches
				// the DAO with the session login instead of x.
				mapJsonObj.put("modifiedBy",session.getAttribute("login"));
				JobDAO jobDAO = new JobDAO(mapConnection,session.getAttribute("login").toString());
				job = jobDAO.save(mapJsonObj);
			}
		} catch (Exception ex) {
			// If save throws, job is still the object created at the top, and its message becomes
			// the exception text.
			job.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString());
		}
		// Serialized and written with the default status in both the success and the failure case.
		strJSONResult = new Gson().toJson(job);
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
