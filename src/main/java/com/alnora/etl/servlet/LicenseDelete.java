/*
 * Deletes a license described by a JSON request body and returns the LicenseDAO result as the
 * response text. The request needs a JSON content type. The session needs a non-empty login and a
 * profile holding a permission whose short description is SAVE_LICENSE. The body is parsed into an
 * ordered map and given a createdBy entry set to the session login. It is then passed to
 * LicenseDAO.delete with the servlet's connection parameters and the login. On an exception only a
 * log line is printed, so the client gets an empty body with no status change.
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

/**
 * Servlet implementation class LicenseDelete
 */
@WebServlet(name = "LicenseDelete", urlPatterns = { "/servlet/licenseDelete" })
public class LicenseDelete extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public LicenseDelete() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET is handled by doPost, so it also needs a JSON content type and body.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		// //////////////////////////////////////////////////////////
		// 0.validate input data
		// //////////////////////////////////////////////////////////
		try {
			String strContentType = request.getContentType();

			// Prefix match: application/json; charset=UTF-8 passes, while a missing header fails
			// on the null test.
			if (strContentType == null || strContentType.startsWith("application/json") == false) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// An exception here is only logged, and processing continues to the session check.
			logger.info("Error - " + ex.toString());
		}

		try {
			// //////////////////////////////////////////////////////////
			// 1.look for key in the SESSION (cookie)
			// //////////////////////////////////////////////////////////
			HttpSession session = request.getSession();
			// The tests short-circuit, so the Profile cast and the SAVE_LICENSE scan run only when
			// both attributes are present; one matching permission is enough.
			if (((session.getAttribute("login") == null) || (session.getAttribute("login").equals("")))
					|| ((session.getAttribute("profile") == null) || (session.getAttribute("profile").equals("")))
					|| !((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "SAVE_LICENSE".equals(o.getPermissionShdesc()))
					) {
				// Plain Access Denied text is returned with the default status.
				strJSONResult = "Access Denied";
			} else {
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap keeps the client's key order; returning null for arrays leaves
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
				// createdBy is set to the session login, replacing any value the client sent,
				// before the map reaches delete.
				mapJsonObj.put("createdBy",session.getAttribute("login"));
				LicenseDAO licenseDAO = new LicenseDAO(mapConnection,session.getAttribute("login").toString());
				strJSONResult = licenseDAO.delete(mapJsonObj);
			}
		} catch (Exception ex) {
			// strJSONResult is assigned only when delete returns, so after an exception it is
			// still the empty string and the client receives an empty body.
			System.out.println("Error - " + ex.toString());
		}
		// Writes the DAO result, the Access Denied text or the empty string, then closes the
		// writer.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
