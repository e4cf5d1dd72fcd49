/*
 * Deletes a data model glossary term described by a JSON object in the request body. The request
 * must carry a JSON content type and a session with a login, a profile and the
 * DELETE_DATAMODEL_GLOSSARY_TERM permission. The parsed map is stamped with the session login and
 * passed to DataModelGlossaryTermDAO.delete, whose string result is written out unchanged.
 * Failures in that stage produce a 500 status with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelGlossaryTermDAO;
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
 * Servlet implementation class DataModelGlossaryTermDelete
 */
/**
 * This Servlet is used to:
 * 		Data Model Glossary taxonomic deletion
 */
@WebServlet(name="DataModelGlossaryTermDelete", urlPatterns="/servlet/dataModelGlossaryTermDelete")
public class DataModelGlossaryTermDelete extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding="UTF-8";
    /**
     * Default constructor. 
     */
    public DataModelGlossaryTermDelete() {
    	super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET shares the POST path, including the content type check and body parsing.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult ="";
		response.setContentType("application/json");		// start response output
		// Must come before getWriter, since the writer takes its encoding when it is obtained.
		response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
		    // A request with no Content-Type is rejected the same way as a non-JSON one.
		    if (strContentType == null || !strContentType.startsWith("application/json")) {		
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush(); out.close();
                return;
			}
		} catch (Exception ex) { logger.info("Error - " + ex.toString());	}
		try {
			HttpSession session = request.getSession();
			// Short-circuit order keeps the Profile cast from running unless both session
			// attributes are present and non-empty. The permission must match the short
			// description exactly.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") &&
					session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") &&
					((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "DELETE_DATAMODEL_GLOSSARY_TERM".equals(o.getPermissionShdesc()))) {
				JSONParser jsonParser = new JSONParser();
				ContainerFactory orderedKeyFactory = new ContainerFactory(){
					public List creatArrayContainer() {
						// A null here makes json-simple build JSON arrays with its default list
						// type.
						return null;
					}
					public Map createObjectContainer() {
						// Object keys keep their body order in the resulting map.
						return new LinkedHashMap();
					}						                
				};
		        BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
		        Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
		        // A non-object body fails this cast. The catch then answers with an error status
		        // and message.
		        LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				// Overwrites any createdBy value in the body with the session login.
				mapJsonObj.put("createdBy", session.getAttribute("login"));
				DataModelGlossaryTermDAO dataModelGlossaryTermDAO = new DataModelGlossaryTermDAO(mapConnection, session.getAttribute("login").toString());
				// The DAO's string is sent as the whole reply, with the 200 status unchanged.
				strJSONResult = dataModelGlossaryTermDAO.delete(mapJsonObj);
			} else {
				// A plain string, not a JSON object, although the content type says JSON.
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) { System.out.println("Error - " + ex.toString());
			// Unlike the denial branch, failures change the status code to 500.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Delete failed - 500 - Internal Server Error\"}"; }		
		out.print(strJSONResult);
        out.flush(); out.close();
	}
}
