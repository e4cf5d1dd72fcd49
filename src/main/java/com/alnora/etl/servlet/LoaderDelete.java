/*
 * Deletes a loader described by a JSON body. doGet forwards to doPost, which refuses non-JSON
 * content with a 406, then checks the session for a login, a profile and the DELETE_LOADER
 * permission. On success the body becomes an ordered map, the login is added as createdBy, and
 * LoaderDAO.delete receives it. The string that delete returns becomes the reply, while any
 * failure in that stage turns into a 500 with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.LoaderDAO;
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

@WebServlet(name = "LoaderDelete", urlPatterns = { "/servlet/loaderDelete" })
public class LoaderDelete extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;
	// Shared by the request reader and the response so both sides use one charset.
	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		doPost(request, response);

	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String strJSONResult = "";

		response.setContentType("application/json");
		response.setCharacterEncoding(strEncoding);
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			// Only the prefix is compared, so parameters such as a charset after the media type
			// are allowed.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// Failures here are logged and processing continues as if the content type were
			// accepted.
			logger.info("Error - " + ex.toString());
		}

		try {
			HttpSession session = request.getSession();

			// The null and empty tests guard the cast through short-circuiting. A profile with
			// permissions [EDIT_LOADER, DELETE_LOADER] passes, and one lacking DELETE_LOADER is
			// denied.
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("") || session.getAttribute("profile") == null
					|| session.getAttribute("profile").equals("")
					|| !((Profile) session.getAttribute("profile")).getProfilePermission().stream()
							.anyMatch(permission -> ("DELETE_LOADER").equals(permission.getPermissionShdesc()))) {
				// The denial is the bare text Access Denied, not a JSON object, and no status is
				// set.
				strJSONResult = "Access Denied";
			} else {
				JSONParser jsonParser = new JSONParser();
				// Returning null for arrays lets json-simple use its default list, while objects
				// become LinkedHashMaps that keep the client's key order.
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
				// If the top level of the body is not a JSON object, this cast throws and the
				// reply is an error.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
				// The session login replaces any createdBy value sent by the client before the map
				// reaches delete.
				mapJsonObj.put("createdBy", session.getAttribute("login"));

				LoaderDAO loaderDAO = new LoaderDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = loaderDAO.delete(mapJsonObj);
			}
		} catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			// Nothing has been written to out at this point, so this status goes out together with
			// the message below.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
