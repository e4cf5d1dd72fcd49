/*
 * Saves a Git record sent as a JSON object and answers with the resulting Git serialized by Gson.
 * A request first passes a JSON content-type gate. It then passes a session check that needs a
 * login, a profile and the SAVE_GIT permission. Only after both is the body parsed into an
 * insertion-ordered map, stamped with the login as modifiedBy and handed to GitDAO.save. Denied or
 * failed requests still get a serialized Git, which carries "Access Denied" or the exception text
 * in its message.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Git;
import com.alnora.etl.dao.GitDAO;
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

@WebServlet(name = "GitSave", urlPatterns = { "/servlet/gitSave" })
public class GitSave extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;

	// Charset for decoding the request body; it belongs to the servlet instance, not to each
	// request.
	String strEncoding = "UTF-8";
	Logger logger = new Logger();

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET is handled exactly like POST, so a GET must also send a JSON content type.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		String strJSONResult = "";
		// Starts as an empty Git so the catch below always has an object to hold the error
		// message.
		Git git = new Git();

		response.setContentType("application/json");
		// Set before getWriter, since the writer's charset is fixed once it is obtained.
		response.setCharacterEncoding("UTF-8");

		PrintWriter out = response.getWriter();

		try {
			String strContentType = request.getContentType();
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// The error is only logged; processing then continues to the session check.
			logger.info("Error - " + ex.toString());
		}

		try {
			HttpSession session = request.getSession();

			// The && order matters: the Profile cast and the permission scan run only after login
			// and profile are known to be present. A profile attribute that is not a Profile
			// throws and ends in the catch.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
					&& session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")
					&& ((Profile) session.getAttribute("profile")).getProfilePermission().stream()
					.anyMatch(o -> "SAVE_GIT".equals(o.getPermissionShdesc()))) {

				JSONParser jsonParser = new JSONParser();
				// Object containers are LinkedHashMaps, so the map given to the DAO keeps the
				// body's key order. Returning null for arrays lets the parser use its default
				// list.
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

				// A body whose top level is not a JSON object fails this cast and ends in the
				// catch.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				// Overwrites any modifiedBy the client sent, so the stored modifier is always the
				// session login.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));

				GitDAO gitDAO = new GitDAO(mapConnection, session.getAttribute("login").toString());

				git = gitDAO.save(mapJsonObj);
			} else {
				git = new Git();
				git.setMessage("Access Denied");
			}

		} catch (Exception ex) {
			// The response status stays at its default, so the client sees the failure only
			// through this message field.
			git.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString());
		}

		strJSONResult = new Gson().toJson(git);

		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
