/*
 * Deletes a Sqoop record described by a JSON body. doGet forwards to doPost, which checks the
 * Content-Type. It then requires a session with a login, a profile and the DELETE_SQOOP
 * permission. The body is parsed into an ordered map, given the session login as createdBy, and
 * passed to SqoopDAO.delete, whose returned string is written as is. A failure yields status 500
 * with a fixed JSON message, and missing rights yield "Access Denied".
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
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
 * Servlet implementation class SqoopDelete
 */
@WebServlet(name = "SqoopDelete", urlPatterns = { "/servlet/sqoopDelete" })
public class SqoopDelete extends HttpServlet {
	private static final long	serialVersionUID	= -271330871297525883L;
	// Charset used to decode the request body stream.
	String						strEncoding			= "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public SqoopDelete() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		// A GET follows exactly the same path as a POST.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		// The writer is obtained after the charset is set, so its UTF-8 encoding takes effect.
		final PrintWriter out = response.getWriter();
		final Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
			// The prefix match accepts a charset suffix. A missing Content-Type is rejected
			// as well.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError( HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable" );
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// Only logged; processing continues to the session check.
			logger.info("Error - " + ex.toString());			
		}
		try {
			HttpSession session = request.getSession();
			// Short-circuit evaluation keeps the Profile cast behind the null and empty checks.
			// Only a permission whose short description equals DELETE_SQOOP grants access.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && 
				session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") &&
				((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch(permission -> "DELETE_SQOOP".equals(permission.getPermissionShdesc()))) {
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap objects keep the body's key order for the DAO. A null array
				// container leaves json-simple to use its default JSONArray.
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
				// A top-level JSON array or value fails this cast, and the catch below turns that
				// into a 500.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				// The login goes under createdBy, not modifiedBy as in the save servlets, and it
				// overwrites any createdBy present in the body.
				mapJsonObj.put("createdBy", session.getAttribute("login"));
				SqoopDAO sqoopDAO = new SqoopDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = sqoopDAO.delete(mapJsonObj);
			} else {
				// Plain text, not a JSON object, sent with the default status.
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			// On failure an error status and an error message are written.
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
