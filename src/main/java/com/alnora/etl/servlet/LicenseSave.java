/*
 * Saves a license from a JSON body. doPost first applies a 406 check on the content type, then
 * needs a session login, a profile and the SAVE_LICENSE permission. It parses the body into an
 * ordered map, stamps modifiedBy with the session login and hands the map to LicenseDAO.save. The
 * License that save returns is serialized with Gson as the reply, and denial and errors travel in
 * that same object's message.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.License;
import com.alnora.etl.dao.LicenseDAO;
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

@WebServlet(name = "LicenseSave", urlPatterns = { "/servlet/licenseSave" })
public class LicenseSave extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;
	// Decodes the request body and sets the response encoding.
	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		doPost(request, response);

	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String strJSONResult = "";
		// This placeholder gives the catch block an object to put a message on and gives Gson
		// something to serialize even when save never returns.
		License license = new License();

		response.setContentType("application/json");
		response.setCharacterEncoding(strEncoding);
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		try {
			String strContentType = request.getContentType();
			// A prefix test, so a content type carrying a charset parameter is still accepted.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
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
			// getSession creates a session when none exists, so a first-time caller arrives with
			// no attributes and is denied.
			HttpSession session = request.getSession();

			if (session.getAttribute("login") == null || session.getAttribute("login").equals("") || session.getAttribute("profile") == null
					|| session.getAttribute("profile").equals("")
					|| !((Profile) session.getAttribute("profile")).getProfilePermission().stream()
							.anyMatch(permission -> ("SAVE_LICENSE").equals(permission.getPermissionShdesc()))) {
				// On denial the caller receives a License whose only set field is this message.
				license = new License();
				license.setMessage("Access Denied");
			} else {
				JSONParser jsonParser = new JSONParser();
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
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
				// put replaces any modifiedBy the client sent, so save receives the signed-in
				// login rather than a client-supplied value.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));

				LicenseDAO licenseDAO = new LicenseDAO(mapConnection, session.getAttribute("login").toString());
				// The placeholder is replaced only if save returns; when save throws, the catch
				// below writes the exception text onto the placeholder.
				license = licenseDAO.save(mapJsonObj);
			}
		} catch (Exception ex) {
			// ex.toString() yields the exception class and message, and that text reaches the
			// client inside the JSON reply.
			license.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString());
		}
		// Every path except the 406 return reaches this line, so success, denial and failure all
		// answer with the same JSON shape.
		strJSONResult = new Gson().toJson(license);
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
