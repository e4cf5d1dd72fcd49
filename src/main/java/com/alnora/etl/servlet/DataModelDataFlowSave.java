/*
 * Saves a data-model data flow sent as a JSON object and replies with the saved object serialized
 * by Gson. A request passes three gates in order: the Content-Type must start with
 * application/json, the session must hold a non-empty login and profile, and the profile must
 * carry the SAVE_DATAMODEL_DATA_FLOW permission. The parsed body, with modifiedBy set to the
 * session login, goes to DataModelDataFlowDAO.save. Every failure after the Content-Type gate is
 * reported through the message field of the returned object.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelDataFlow;
import com.alnora.etl.dao.DataModelDataFlowDAO;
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
 * Servlet implementation class DataModelDataFlowSave
 */
@WebServlet(name = "DataModelDataFlowSave", urlPatterns = { "/servlet/dataModelDataFlowSave"})
public class DataModelDataFlowSave extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the request body; the response charset is set separately.
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public DataModelDataFlowSave() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is handled exactly like POST, so the same Content-Type and permission checks apply.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		// Starts as an empty object so the catch block can set a message even when the DAO call
		// never returns.
		DataModelDataFlow dataModelDataFlow = new DataModelDataFlow();
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out=response.getWriter();
		Logger logger = new Logger();

		try {
			// Without a Content-Type header, getContentType() returns null, which is rejected
			// like any other non-JSON content type.
			String strContentType = request.getContentType();
			// startsWith accepts parameters, so "application/json; charset=UTF-8" passes.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}
		catch(Exception ex) {
			// An exception here is only logged, and processing continues to the session check.
			logger.info("Error - " + ex.toString());
		}

		try {
			HttpSession session = request.getSession();
			// && short-circuits, so the Profile cast and permission scan run only after both
			// attributes are known to be non-null and non-empty.
			if ((session.getAttribute("login") != null && !session.getAttribute("login").equals("")) && (session.getAttribute("profile") != null && !session.getAttribute("profile").equals(""))
					&& ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(permission -> "SAVE_DATAMODEL_DATA_FLOW".equals(permission.getPermissionShdesc()))) {
				//Convert input stream json to json object
				org.json.simple.parser.JSONParser jsonParser = new org.json.simple.parser.JSONParser();
				// Objects are parsed into LinkedHashMap so the body's key order is kept;
				// json-simple uses its default array type when the array factory returns null.
				org.json.simple.parser.ContainerFactory orderedKeyFactory = new org.json.simple.parser.ContainerFactory() {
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
				// A top-level array or scalar body fails this cast, and the exception text becomes
				// the reply message.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;

				//Load DB Connection info
				HashMap<String,String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				//Record the current login as the modifying user
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));

				// The login is passed to the DAO as well as being stored in the map.
				DataModelDataFlowDAO dataModelDataFlowDAO = new DataModelDataFlowDAO(mapConnection, session.getAttribute("login").toString());
				dataModelDataFlow = dataModelDataFlowDAO.save(mapJsonObj);
			}
			else {
				dataModelDataFlow = new DataModelDataFlow();
				dataModelDataFlow.setMessage("Access Denied");
			}
		}
		catch (Exception ex) {
			// No error status is set here; the client gets the exception text in the message field
			// of an otherwise empty object.
			dataModelDataFlow.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString());
		}

		strJSONResult = new Gson().toJson(dataModelDataFlow);
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
