package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelFunctionalDomainDAO;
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

/**
 * Servlet implementation class DataModelFunctionalDomainDelete
 */
@WebServlet(name = "DataModelFunctionalDomainDelete", urlPatterns = { "/servlet/dataModelFunctionalDomainDelete"})
public class DataModelFunctionalDomainDelete extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public DataModelFunctionalDomainDelete() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET runs the same code as POST, so a delete can also arrive as GET with a JSON content
		// type.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// This is replaced with an error message when an exception is caught below, so a failed
		// delete returns an error status.
		String strJSONResult = "";
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out=response.getWriter();
		Logger logger = new Logger();

		try {
			// Without a Content-Type header, getContentType() returns null and the request is
			// rejected.
			String strContentType = request.getContentType();
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}
		catch(Exception ex) {
			logger.info("Error - " + ex.toString());
		}

		try {
			HttpSession session = request.getSession();
			// Besides a non-empty login and profile, the profile must list
			// DELETE_DATAMODEL_FUNCTIONAL_DOMAIN. getSession() creates a session if none exists,
			// so a caller who never logged in is denied.
			if ((session.getAttribute("login") != null && !session.getAttribute("login").equals("")) && (session.getAttribute("profile") != null && !session.getAttribute("profile").equals(""))
					&& ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(permission -> "DELETE_DATAMODEL_FUNCTIONAL_DOMAIN".equals(permission.getPermissionShdesc()))) {
				//Convert input stream json to json object
				org.json.simple.parser.JSONParser jsonParser = new org.json.simple.parser.JSONParser();
				org.json.simple.parser.ContainerFactory orderedKeyFactory = new org.json.simple.parser.ContainerFactory() {
					@Override
					public List creatArrayContainer() {
						// Returning null makes json-simple fall back to its own JSONArray for
						// arrays.
						return null;
					}

					@Override
					public Map createObjectContainer() {
						// LinkedHashMap keeps the body's key order in the map handed to the DAO.
						return new LinkedHashMap();
					}
				};

				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A top-level array or scalar body fails this cast and returns an error status.
				// A createdBy key sent by the client is replaced below with the session login.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;

				//Load DB Connection info
				HashMap<String,String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				//Attach the current login to the request data
				mapJsonObj.put("createdBy", session.getAttribute("login"));

				// The DAO also receives the session login as its user.
				DataModelFunctionalDomainDAO dataModelFunctionalDomainDAO = new DataModelFunctionalDomainDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = dataModelFunctionalDomainDAO.delete(mapJsonObj);
			}
			else {
				strJSONResult = "Access Denied";
			}
		}
		catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Delete failed - 500 - Internal Server Error\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
