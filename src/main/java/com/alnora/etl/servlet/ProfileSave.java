/*
 * Saves a profile from a JSON body for a logged-in session whose profile holds SAVE_PROFILE, and
 * answers with the resulting Profile serialized by Gson. After the Content-Type and session
 * checks, the body is parsed into an insertion-ordered map, stamped with modifiedBy from the
 * session login and passed to ProfileDAO.save. Denials and exceptions are reported through the
 * message field of a Profile object, not through an HTTP status.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.ProfileDAO;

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
 * Servlet implementation class ProfileSave
 */
@WebServlet(name = "ProfileSave", urlPatterns = "/servlet/profileSave")
public class ProfileSave extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";
		// Created up front so the catch block always has an object to set the message on, even
		// when the failure happens before the DAO returns.
		Profile profile = new Profile();
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			// startsWith lets media-type parameters through, so application/json; charset=UTF-8 is
			// accepted, while a missing header or text/plain gets 406.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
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
			HttpSession session = request.getSession();

			// Requires SAVE_PROFILE among the session profile's permissions, matched on each
			// permission's short description.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") 
					&& ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(p -> "SAVE_PROFILE".equals(p.getPermissionShdesc()))) {
				JSONParser jsonParser = new JSONParser();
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
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				// Replaces any modifiedBy sent by the client with the session login; put on an
				// existing key keeps that key's original position in the map.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));

				ProfileDAO profileDAO = new ProfileDAO(mapConnection,session.getAttribute("login").toString());
				// The Profile returned by the DAO replaces the placeholder and is the object that
				// gets serialized.
				profile = profileDAO.save(mapJsonObj);	
			} else {
				profile = new Profile();
				profile.setMessage("Access Denied");
			}
		} catch (Exception ex) {
			// If save threw, profile is still the empty placeholder, so the reply is that empty
			// profile carrying the exception text, with the status unchanged.
			profile.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString());
		}

		// Gson by default leaves out null fields, so only the fields set on whichever Profile
		// ended up here appear in the reply.
		strJSONResult = new Gson().toJson(profile);
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
