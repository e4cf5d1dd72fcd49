/*
 * Deletes an encrypt-key-file record for a logged-in session whose profile holds the
 * SAVE_PUBLIC_PRIVATE_MANAGER permission. After the content-type gate and the session check, the
 * JSON body is parsed into an ordered map and stamped with the session login as createdBy. That
 * map goes to EncryptKeyFileDAO.delete, and its string result becomes the response body. Any
 * failure after the gate becomes a 500 with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.EncryptKeyFileDAO;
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

@WebServlet(name = "EncryptKeyFileDelete", urlPatterns = { "/servlet/encryptKeyFileDelete" })
public class EncryptKeyFileDelete extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET runs through doPost, so it faces the same JSON content-type and permission checks
		// and must also carry a JSON body.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Replaced with an error message and status if anything below throws.
		String strJSONResult = "";

		// The encoding is set before getWriter is called, because the writer fixes its charset
		// when it is first obtained.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();

		Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
			// This is a prefix match, so "application/json; charset=UTF-8" passes, while a missing
			// header or "text/plain" gets the 406 and an early return.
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
			// getSession() creates an empty session when none exists, so a caller with no session
			// cookie fails the login test below.
			HttpSession session = request.getSession();
			// The tests short-circuit left to right, so the Profile cast and the permission scan
			// run only when both attributes are present. A profile attribute of another type
			// throws and lands in the 500 branch.
			if ((session.getAttribute("login") == null) || (session.getAttribute("login").equals("")) || (session.getAttribute("profile") == null) || (session.getAttribute("profile").equals("")) || (!((Profile) session.getAttribute("profile")).getProfilePermission().stream()
					.anyMatch(o -> "SAVE_PUBLIC_PRIVATE_MANAGER".equals(o.getPermissionShdesc())))) {
				// This reply is plain text, not JSON, and the status stays at its default.
				strJSONResult = "Access Denied";
			} else {
				JSONParser jsonParser = new JSONParser();
				// Objects are built as LinkedHashMap so their keys keep the order of the body. A
				// null array container makes json-simple fall back to its own JSONArray.
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					@Override
					public List creatArrayContainer() {
						return null;
					}

					@Override
					public Map createObjectContainer() {
						return new LinkedHashMap();
					}
				};

				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A body that is not a JSON object fails this cast and ends with an error
				// response.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				// put replaces any createdBy the client sent, so the DAO sees the session login
				// under that key.
				mapJsonObj.put("createdBy", session.getAttribute("login"));

				EncryptKeyFileDAO encryptKeyFileDAO = new EncryptKeyFileDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = encryptKeyFileDAO.delete(mapJsonObj);
			}

		} catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// Only this fixed text reaches the client; the exception detail goes to standard
			// output.
			strJSONResult = "{\"message\": \"JETL - Delete Failed - 500 - Internal Server Error\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();

	}

}
