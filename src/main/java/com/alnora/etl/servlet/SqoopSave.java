/*
 * Saves a Sqoop record sent as JSON and returns the result. doGet forwards to doPost, which checks
 * the Content-Type. It then requires a session with a login, a profile and the SAVE_SQOOP
 * permission. The body is parsed into an ordered map, stamped with the session login as
 * modifiedBy, and passed to SqoopDAO.save. The resulting Sqoop, or one carrying "Access Denied" or
 * an exception text, is serialized with Gson.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.Sqoop;
import com.alnora.etl.dao.SqoopDAO;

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
 * Servlet implementation class SqoopSave
 */
@WebServlet(name = "SqoopSave", urlPatterns = { "/servlet/sqoopSave" })
public class SqoopSave extends HttpServlet {
	private static final long	serialVersionUID	= -271330871297525883L;
	// Charset used to decode the request body.
	String						strEncoding			= "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public SqoopSave() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		// GET is handled exactly like POST.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		// Begins as an empty Sqoop so the catch block can set a message on it even if save never
		// returns.
		Sqoop sqoop = new Sqoop();
		response.setContentType("application/json");
		// Must precede getWriter, since the writer's encoding is fixed when it is created.
		response.setCharacterEncoding("UTF-8");
		final PrintWriter out = response.getWriter();
		final Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
			// The prefix match lets a charset suffix through. A missing Content-Type is
			// rejected the same way as a wrong one.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError( HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable" );
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// The exception is logged, and processing moves on to the session check.
			logger.info("Error - " + ex.toString());			
		}
		try {
			HttpSession session = request.getSession();
			// The && chain reaches the Profile cast only after profile has passed the null and
			// empty checks. Access needs a permission whose short description equals SAVE_SQOOP.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && 
				session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") &&
				((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch(permission -> "SAVE_SQOOP".equals(permission.getPermissionShdesc()))) {
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap keeps the body's key order when it reaches the DAO. A null array
				// container leaves arrays to json-simple's default JSONArray.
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
				// A top-level value other than a JSON object fails this cast and is caught below.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				// Set after parsing, so the session login wins over any modifiedBy sent by the
				// client.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));
				SqoopDAO sqoopDAO = new SqoopDAO(mapConnection, session.getAttribute("login").toString());
				sqoop = sqoopDAO.save(mapJsonObj);
			} else {
				sqoop = new Sqoop();
				sqoop.setMessage("Access Denied");
			}
		} catch (Exception ex) {
			// No status is set; the error shows only in the message of the serialized Sqoop, and
			// the response still goes out with the default status.
			sqoop.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString());
		}
		strJSONResult = new Gson().toJson(sqoop);
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
