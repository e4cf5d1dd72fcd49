/*
 * Saves an MS Teams record and always answers with an MSTeams object serialised to JSON by Gson.
 * doPost rejects non-JSON content types with 406 and then requires a session login and a profile
 * holding SAVE_MSTEAMS. It parses the body into an insertion-ordered map, sets modifiedBy to the
 * session login and hands the map to MSTeamsDAO.save, whose returned object is serialised. Denials
 * and exceptions are reported through the object's message field, and the status code is never
 * changed.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.MSTeams;
import com.alnora.etl.dao.MSTeamsDAO;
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

@WebServlet(name="MSTeamsSave",urlPatterns = "/servlet/msTeamsSave")
public class MSTeamsSave extends HttpServlet{
	private static final long serialVersionUID = -271330871297525883L;
	/**
	 * Charset for decoding the request body only.
	 */
	String strEncoding = "UTF-8";
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
        // Routes GET through the same path as POST.
        doPost(request, response);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		String strJSONResult = "";
		// Created before any step can fail, so the catch block always has an object to set a
		// message on.
		MSTeams msTeams = new MSTeams();
		
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		
		try
		{
		String strContentType = request.getContentType();
		// A missing Content-Type or one not beginning with "application/json" is refused; trailing
		// parameters are allowed.
		if (strContentType == null || !strContentType.startsWith("application/json"))
		{
			response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,"JETL - Invalid Content Type - 406 - Not Acceptable");
			out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
			out.flush();
			out.close();
			return;
		}
		} catch(Exception ex) {
			// Exceptions from this check are logged and the save still proceeds.
			logger.info("Error - "+ex.toString());
		}
		
		try
		{
			// A request without a session gets a new, empty one, which lacks login and is denied.
			HttpSession session = request.getSession();
			// The short-circuit order ensures the Profile cast runs only after profile is known to
			// be non-null and non-empty; the profile then needs a permission whose short
			// description is SAVE_MSTEAMS.
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("") || session.getAttribute("profile") == null || session.getAttribute("profile").equals("") || !((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(profilePermission -> "SAVE_MSTEAMS".equals(profilePermission.getPermissionShdesc())))
			{
				msTeams = new MSTeams();
				// The denial is carried in the serialised object, so the reply is JSON with the
				// default status.
				msTeams.setMessage("Access Denied");
			} else {
				JSONParser jsonParser = new JSONParser();
				// Object keys keep their body order in a LinkedHashMap; null for arrays leaves the
				// list type to the parser.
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
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
			
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
			
				// Overrides any client-supplied modifiedBy with the session login.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));
				MSTeamsDAO msTeamsDAO = new MSTeamsDAO(mapConnection, session.getAttribute("login").toString());
				msTeams =msTeamsDAO.save(mapJsonObj);
			}		
		} catch (Exception ex) {
			// The exception text goes into the object's message and is sent to the client, with no
			// 500 status set.
			msTeams.setMessage(ex.toString());
			System.out.println("Error - "+ex.toString());
		}

		// Serialises whichever object is current: the DAO result, the denial object or the one
		// carrying the error message.
		strJSONResult = new Gson().toJson(msTeams);

		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
