/*
 * Saves a rebuild-index record from a JSON body for sessions whose profile holds
 * SAVE_REBUILD_INDEX, and replies with the resulting RebuildIndex serialized by Gson. The body is
 * parsed into an insertion-ordered map, stamped with modifiedBy from the session login and passed
 * to RebuildIndexDAO.save. Denials and exceptions leave the HTTP status as it is and are reported
 * through the object's message field.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.RebuildIndex;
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
 * Servlet implementation class RebuildIndexSave
 */
@WebServlet(name = "RebuildIndexSave", urlPatterns = "/servlet/rebuildIndexSave")
public class RebuildIndexSave extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";
		// Created first so the catch block always has an object to attach the error message to.
		RebuildIndex rebuildIndex = new RebuildIndex();
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			// Only the prefix is compared, so application/json; charset=UTF-8 passes, while a
			// missing header gets 406.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
						"JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// Only logged; the request continues.
			logger.info("Error - " + ex.toString());
		}

		try {
			HttpSession session = request.getSession();

			// The Profile cast and the SAVE_REBUILD_INDEX scan run only after both session
			// attributes are known to be present and non-empty.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") 
					&& ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(p -> "SAVE_REBUILD_INDEX".equals(p.getPermissionShdesc()))) {
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap keeps the body's key order; the null array container makes
				// json-simple use its default list.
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

				// The session login overwrites any modifiedBy sent by the client.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));

				RebuildIndexDAO rebuildIndexDAO = new RebuildIndexDAO(mapConnection,session.getAttribute("login").toString());
				// The returned RebuildIndex replaces the placeholder and becomes the reply.
				rebuildIndex = rebuildIndexDAO.save(mapJsonObj);	
			} else {
				// A fresh object whose only set field is the denial message.
				rebuildIndex = new RebuildIndex(); 
				rebuildIndex.setMessage("Access Denied");
			}
		} catch (Exception ex) {
			// If save threw, the placeholder is still in place, so the reply is an empty record
			// carrying the exception text.
			rebuildIndex.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString());
		}

		// Gson omits null fields by default, so only the fields that were set appear in the JSON.
		strJSONResult = new Gson().toJson(rebuildIndex);
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
