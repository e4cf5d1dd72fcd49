/*
 * Saves a job group from a JSON request body and answers with the resulting JobGroup serialized by
 * Gson. doPost requires a JSON content type and a non-empty login and profile in the session. The
 * profile must also hold a permission whose short description is SAVE_JOB_GROUP. The body is
 * parsed into an ordered map and stamped with the session login as modifiedBy. It then goes to
 * JobGroupDAO.save with the servlet's connection parameters. Denials and exceptions are reported
 * through the JobGroup message field, not through the HTTP status.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.JobGroup;
import com.alnora.etl.dao.JobGroupDAO;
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
 * Servlet implementation class JobGroupSave
 */
@WebServlet(name = "JobGroupSave", urlPatterns = { "/servlet/jobGroupSave" })
public class JobGroupSave extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public JobGroupSave() {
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
		// Created up front so the catch and the final Gson call have an object to fill even when
		// the failure comes before the DAO returns.
		JobGroup jobGroup = new JobGroup();
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		// //////////////////////////////////////////////////////////
		// 0.validate input data
		// //////////////////////////////////////////////////////////
		try {
			String strContentType = request.getContentType();

			// Only a header starting with application/json passes; a refused request ends here
			// without touching the session.
			if (strContentType == null || strContentType.startsWith("application/json") == false) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			logger.info("Error - " + ex.toString());
		}

		try {
			// //////////////////////////////////////////////////////////
			// 1.look for key in the SESSION (cookie)
			// //////////////////////////////////////////////////////////
			HttpSession session = request.getSession();
			// The tests short-circuit left to right, so the Profile cast and permission scan run
			// only once both attributes are present; a profile attribute that is not a Profile
			// throws and lands in the catch.
			if (((session.getAttribute("login") == null) || (session.getAttribute("login").equals("")))
					|| ((session.getAttribute("profile") == null) || (session.getAttribute("profile").equals("")))
					|| !((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "SAVE_JOB_GROUP".equals(o.getPermissionShdesc()))
					) {
				// The reply is a fresh JobGroup carrying the denial message, serialized with the
				// normal status.
				jobGroup = new JobGroup();
				jobGroup.setMessage("Access Denied");
			} else {
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap keeps the body's key order for the DAO; null for arrays leaves
				// json-simple's JSONArray in use.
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
				// Overwrites any modifiedBy the client sent with the session login; an existing
				// key keeps its position in the LinkedHashMap.
				mapJsonObj.put("modifiedBy",session.getAttribute("login"));
				JobGroupDAO jobGroupDAO = new JobGroupDAO(mapConnection,session.getAttribute("login").toString());
				jobGroup = jobGroupDAO.save(mapJsonObj);
			}
		} catch (Exception ex) {
			// jobGroup is reassigned only when save returns, so a failing save reports the
			// exception text on the object created at the start.
			jobGroup.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString());
		}
		// The Gson output is written with the default status, so clients read success or failure
		// from the message field.
		strJSONResult = new Gson().toJson(jobGroup);
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
