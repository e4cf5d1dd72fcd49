package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelDiagramPictureDAO;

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
 * Servlet implementation class DataModelDiagramPictureGetAvailablePictures
 */
@WebServlet(name = "DataModelDiagramPictureGetAvailablePictures", urlPatterns = { "/servlet/dataModelDiagramPictureGetAvailablePictures"})
public class DataModelDiagramPictureGetAvailablePictures extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public DataModelDiagramPictureGetAvailablePictures() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET runs the same code as POST, so both verbs need a JSON content type and a logged-in
		// session.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// This is replaced by an error message when an exception is caught below, so a failed lookup
		// returns an error status.
		String strJSONResult = "";
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out=response.getWriter();
		Logger logger = new Logger();

		try {
			// A missing Content-Type is rejected the same way as a wrong one.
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
			// This needs only a non-empty login and profile; no permission is checked here.
			// getSession() creates a session if none exists, so a caller who never logged in is
			// denied.
			if ((session.getAttribute("login") != null && !session.getAttribute("login").equals("")) && (session.getAttribute("profile") != null && !session.getAttribute("profile").equals(""))) {
				//Convert input stream json to json object
				org.json.simple.parser.JSONParser jsonParser = new org.json.simple.parser.JSONParser();
				org.json.simple.parser.ContainerFactory orderedKeyFactory = new org.json.simple.parser.ContainerFactory() {
					@Override
					public List creatArrayContainer() {
						// Returning null makes json-simple fall back to its own JSONArray for
						// arrays.
						return null;
					}

					@SuppressWarnings("rawtypes")
					@Override
					public Map createObjectContainer() {
						// LinkedHashMap keeps the body's key order in the map handed to the DAO.
						return new LinkedHashMap();
					}
				};

				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A top-level array or scalar body fails this cast, is caught below, and returns
				// an error status.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;

				//Load DB Connection info
				HashMap<String,String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				DataModelDiagramPictureDAO dataModelDiagramPictureDAO = new DataModelDiagramPictureDAO(mapConnection);
				strJSONResult = dataModelDiagramPictureDAO.getAvailablePicturesJSON(mapJsonObj);
			}
			else {
				// The denial is written as the bare text, not inside a JSON object.
				strJSONResult = "Access Denied";
			}
		}
		catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
