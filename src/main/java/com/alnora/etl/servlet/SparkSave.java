/*
 * Saves a Spark record sent as JSON and returns the result. doGet forwards to doPost, which first
 * checks the Content-Type. It then requires a session with a login, a profile and the SAVE_SPARK
 * permission. The JSON body is parsed into an ordered map, stamped with the session login as
 * modifiedBy, and handed to SparkDAO.save. The Spark that comes back, or one carrying "Access
 * Denied" or an exception text, is serialized with Gson and written out.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.Spark;
import com.alnora.etl.dao.SparkDAO;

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
 * Servlet implementation class SparkSave
 */
@WebServlet(name = "SparkSave", urlPatterns = { "/servlet/sparkSave" })
public class SparkSave extends HttpServlet {
	private static final long	serialVersionUID	= -271330871297525883L;
	// Charset used to decode the request body; the response charset is set separately in doPost.
	String						strEncoding			= "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public SparkSave() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		// GET and POST share one path, so a GET carrying a JSON body is handled exactly like a
		// POST.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		// Starts as an empty Spark so the catch block below has an object to attach an exception
		// message to, even when the failure comes before save returns.
		Spark spark = new Spark();
		response.setContentType("application/json");
		// Type and charset are set before getWriter because the writer's encoding is fixed at the
		// moment it is obtained.
		response.setCharacterEncoding("UTF-8");
		final PrintWriter out = response.getWriter();
		final Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
			// Matching on the prefix lets "application/json; charset=UTF-8" through. A missing
			// Content-Type is refused like any other.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError( HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable" );
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// A failure inside the check is only logged, and the request goes on to the session
			// check.
			logger.info("Error - " + ex.toString());			
		}
		try {
			HttpSession session = request.getSession();
			// The && chain short-circuits, so the cast to Profile runs only once profile is known
			// to be non-null and non-empty. Access also needs a permission whose short description
			// equals SAVE_SPARK exactly.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && 
				session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") &&
				((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch(permission -> "SAVE_SPARK".equals(permission.getPermissionShdesc()))) {
				JSONParser jsonParser = new JSONParser();
				// Objects are built as LinkedHashMap so keys keep their request order; for
				// example, {"b":1,"a":2} iterates b then a. A null array container makes
				// json-simple fall back to its default JSONArray.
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
				// A body whose top level is not a JSON object fails this cast, and the exception
				// is caught below.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				// Written after parsing, so the session login replaces any modifiedBy the client
				// sent.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));
				SparkDAO sparkDAO = new SparkDAO(mapConnection, session.getAttribute("login").toString());
				spark = sparkDAO.save(mapJsonObj);
			} else {
				spark = new Spark();
				spark.setMessage("Access Denied");
			}
		} catch (Exception ex) {
			// The status stays at its default here; the error reaches the client only through the
			// message field of the serialized Spark.
			spark.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString());
		}
		strJSONResult = new Gson().toJson(spark);
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
