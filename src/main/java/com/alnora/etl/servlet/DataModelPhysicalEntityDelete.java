/*
 * Deletes a physical entity of a data model for GET and POST alike. The content type must start
 * with "application/json" or the reply is 406. The session must hold non-empty "login" and
 * "profile" attributes, and the profile must carry the DELETE_DATAMODEL_PHYSICAL_ENTITY
 * permission. The JSON body is parsed into an ordered map, stamped with the login as "createdBy"
 * and passed to DataModelPhysicalEntityDAO.delete. The string the DAO returns is written as the
 * body.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelPhysicalEntityDAO;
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

@WebServlet(name = "DataModelPhysicalEntityDelete", urlPatterns = { "/servlet/dataModelPhysicalEntityDelete" })
public class DataModelPhysicalEntityDelete extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET runs through doPost, so it faces the same content-type, session and permission
		// checks.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		
		//check content type first
		try {
		String strContentType = request.getContentType();
		// The prefix test allows parameters, so "application/json; charset=UTF-8" passes. It is
		// case-sensitive, so "Application/JSON" gets 406, and so does a missing header.
		if(strContentType == null || !strContentType.startsWith("application/json")) {
			response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
			out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
			out.flush();
			out.close();
			return;
		}
		
		}catch(Exception ex) {
			// An exception here is only logged, and the request goes on to the session check.
			logger.info("Error - " + ex.toString());
		}

		try {			
			// getSession creates a session when none exists, so a new visitor has no "login" and
			// gets "Access Denied".
			HttpSession session = request.getSession();
			// Each null test comes first, so equals and the Profile cast run only on a present
			// attribute. A profile attribute of another type fails the cast and ends in a 500.
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("") || session.getAttribute("profile") == null
					|| session.getAttribute("profile").equals("")
					|| !((Profile) (session.getAttribute("profile"))).getProfilePermission().stream()
							.anyMatch(o1 -> "DELETE_DATAMODEL_PHYSICAL_ENTITY".equals(o1.getPermissionShdesc()))) {
				// Written as plain text, with the status left unchanged.
				strJSONResult = "Access Denied";
			} else {
				JSONParser jsonParser = new JSONParser();
				// Objects become LinkedHashMaps, which keep keys in body order. Returning null for
				// arrays makes json-simple use its default array type.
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

				// The body must be a top-level JSON object. Anything else fails this cast and
				// ends in the catch.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(
						this.getServletContext(), logger);
				// This replaces any "createdBy" the client sent. A body of literal null passes the
				// cast as null and fails here with a 500.
				mapJsonObj.put("createdBy", session.getAttribute("login"));
				DataModelPhysicalEntityDAO dataModelPhysicalEntityDAO = new DataModelPhysicalEntityDAO(mapConnection,
						session.getAttribute("login").toString());
				strJSONResult = dataModelPhysicalEntityDAO.delete(mapJsonObj);
			}

		} catch (Exception ex) {
			// On any failure the reply is a 500 with a JSON message.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
