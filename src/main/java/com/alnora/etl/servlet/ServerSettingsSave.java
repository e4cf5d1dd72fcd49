/*
 * Saves server settings from a JSON request body and answers with a Gson-serialized list of
 * ServerSettings, so every path past the content-type check writes a JSON array. The session must
 * hold a login and a profile with the SAVE_PREFERENCES permission. The parsed, insertion-ordered
 * map is stamped with the login as modifiedBy. It is then passed, with the profile, to the save
 * method of a ServerSettingsDAO built from servlet-context parameters. Denials and exceptions
 * become a one-element list whose message explains the outcome.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.ServerSettings;
import com.alnora.etl.dao.ServerSettingsDAO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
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

@WebServlet(name = "ServerSettingsSave", urlPatterns = { "/servlet/serverSettingsSave" })
public class ServerSettingsSave extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is handled as POST, so a save can also arrive by GET with a JSON content type.
		doPost(request, response);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
	IOException {
		String strJSONResult = "";
		// This list becomes the response. On success the DAO's result replaces it; otherwise it
		// holds a single ServerSettings carrying a message.
		LinkedList<ServerSettings> lstServerSettings = new LinkedList<ServerSettings>();
		// The catch block sets the exception text on this instance and appends it, so a failure
		// still yields a one-element array.
		ServerSettings serverSettings = new ServerSettings();
		response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
			// A missing or non-JSON Content-Type gets 406 and no save is attempted; an exception
			// during this check is only logged.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
		        response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
		        out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}
		catch (Exception ex) {
			logger.info("Error - " + ex.toString());
	 	}
		
			
		try {
			HttpSession session = request.getSession();
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")) {
				if (session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
					
					// Saving needs a profile permission whose short description is exactly
					// SAVE_PREFERENCES.
					if (((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch((profilePermission) -> ("SAVE_PREFERENCES".equals(profilePermission.getPermissionShdesc())))) {
						JSONParser jsonParser = new JSONParser();
						
						// Keeps JSON object keys in their original order
						ContainerFactory orderedKeyFactory = new ContainerFactory() {
							@Override
							public List creatArrayContainer() {
								// Null keeps json-simple's own JSONArray for arrays, so a
								// top-level array body fails the LinkedHashMap cast and is
								// reported through the catch block.
								return null;
							}

							@Override
							public Map createObjectContainer() {
								return new LinkedHashMap();
							}
						};
						BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
						Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
						LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
		        		HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
		        		// The session login overwrites any modifiedBy value the client sent,
		        		// because put replaces an existing key.
		        		mapJsonObj.put("modifiedBy", session.getAttribute("login"));
						ServerSettingsDAO serverSettingsDAO = new ServerSettingsDAO(mapConnection, session.getAttribute("login").toString());
						// The profile from the session is passed to the DAO too, and the list it
						// returns is serialized as the response.
						lstServerSettings = serverSettingsDAO.save(mapJsonObj, (Profile)session.getAttribute("profile"));
					}
					else {
						// Each denial branch yields a one-element array whose only message is
						// Access Denied.
						serverSettings = new ServerSettings();
						serverSettings.setMessage("Access Denied");
						lstServerSettings.add(serverSettings);
					}
				}
				else {
					serverSettings = new ServerSettings();
					serverSettings.setMessage("Access Denied");
					lstServerSettings.add(serverSettings);
				}
			}
			else {
				serverSettings = new ServerSettings();
				serverSettings.setMessage("Access Denied");
				lstServerSettings.add(serverSettings);
			}
		} catch(Exception ex) {
			// Unlike the other endpoints here, the client receives the exception text itself, and
			// the status is left at its default.
			serverSettings.setMessage(ex.toString());
			lstServerSettings.add(serverSettings);
			System.out.println("Error - " + ex.toString() );
		}
		// Serialization happens once, after every branch, so the response is always a JSON array.
		strJSONResult = (new Gson()).toJson(lstServerSettings);
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
