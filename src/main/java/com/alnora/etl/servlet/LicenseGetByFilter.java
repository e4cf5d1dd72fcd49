/*
 * Answers a JSON filter query for licenses. doGet hands every request to doPost, which refuses
 * bodies not declared as application/json with a 406. It then requires a session holding a
 * non-empty login, a profile and the LICENSE_MANAGER permission. Only then is the body parsed into
 * an insertion-ordered map and passed, with the connection settings from the servlet context and
 * the login, to LicenseDAO.getByFilterJSON, whose text becomes the response.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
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

@WebServlet(name = "LicenseGetByFilter", urlPatterns = { "/servlet/licenseGetByFilter" })
public class LicenseGetByFilter extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;
	// Used both to decode the request body and as the response character encoding.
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
			// The check tests only a prefix, so "application/json; charset=UTF-8" passes while a
			// missing header is refused.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// If reading the header or sending the error throws, the failure is only logged and
			// the request goes on to the session check.
			logger.info("Error - " + ex.toString());
		}

		try {
			HttpSession session = request.getSession();

			// Because || short-circuits, the profile is cast only after the null and empty tests
			// pass. For example, permissions with short descriptions [VIEW, LICENSE_MANAGER] pass,
			// while an empty permission list makes anyMatch false and the caller is denied.
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("") || session.getAttribute("profile") == null
					|| session.getAttribute("profile").equals("")
					|| !((Profile) session.getAttribute("profile")).getProfilePermission().stream()
							.anyMatch(permission -> ("LICENSE_MANAGER").equals(permission.getPermissionShdesc()))) {
				strJSONResult = "Access Denied";
			} else {
				JSONParser jsonParser = new JSONParser();
				// When creatArrayContainer returns null, json-simple uses its own array type; the
				// LinkedHashMap keeps object keys in the order they were sent.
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
				LicenseDAO licenseDAO = new LicenseDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = licenseDAO.getByFilterJSON(mapJsonObj);
			}
		} catch (Exception ex) {
			// The failure is printed only to standard output and the status is left unchanged. The
			// body is whatever strJSONResult last held, which is the empty string if the failure
			// came before the DAO returned.
			System.out.println("Error - " + ex.toString());
		}
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
