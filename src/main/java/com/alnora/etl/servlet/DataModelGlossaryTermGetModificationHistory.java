/*
 * Returns the modification history of one data model glossary term, selected by a JSON object in
 * the request body. Only the content type and a session with non-empty login and profile
 * attributes are checked. The parsed, key-ordered map goes to
 * DataModelGlossaryTermDAO.getModificationHistoryJSON, and its JSON text is the reply. Any
 * exception in that stage produces a 500 status with a fixed message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelGlossaryTermDAO;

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
 * Servlet implementation class DataModelGlossaryTermGetModificationHistory
 */
/**
 * This Servlet is used to:
 * 		Modification history (versioning) for individual Glossary taxonomy
 */
@WebServlet(name = "DataModelGlossaryTermGetModificationHistory", urlPatterns = "/servlet/dataModelGlossaryTermGetModificationHistory")
public class DataModelGlossaryTermGetModificationHistory extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding="UTF-8";
    /**
     * Default constructor. 
     */
    public DataModelGlossaryTermGetModificationHistory() {
    	super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Routes GET into the POST handling, so both verbs expect a JSON body.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult ="";
		response.setContentType("application/json");		// start response output
		// Placed before getWriter, because the writer's encoding is fixed when it is created.
		response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
		    // A missing Content-Type is rejected the same way as a wrong one.
		    if (strContentType == null || !strContentType.startsWith("application/json")) {		
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush(); out.close();
                return;
			}
		} catch (Exception ex) { logger.info("Error - " + ex.toString());	}
		try {
			HttpSession session = request.getSession();
			// No permission is required beyond a logged-in session with a profile. A session just
			// created by getSession lacks both attributes and is denied.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") &&
					session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
				JSONParser jsonParser = new JSONParser();
				ContainerFactory orderedKeyFactory = new ContainerFactory(){
					public List creatArrayContainer() {
						// Returning null makes json-simple use its default array container.
						return null;
					}
					public Map createObjectContainer() {
						// Ordered map, so keys iterate in the order they appear in the body.
						return new LinkedHashMap();
					}						                
				};
		        BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
		        Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
		        // A JSON array or bare value fails this cast. The catch sets an error status
		        // and an error message for the client.
		        LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				DataModelGlossaryTermDAO dataModelGlossaryTermDAO = new DataModelGlossaryTermDAO(mapConnection, session.getAttribute("login").toString());
				// The DAO receives the body unchanged; unlike the save and delete servlets, no
				// login field is added.
				strJSONResult = dataModelGlossaryTermDAO.getModificationHistoryJSON(mapJsonObj);
			} else {
				// Sent as plain text with the default status.
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			// Any failure, from parsing to the DAO call, ends up here with status 500.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Unable to retrieve modification history\"}";
		}		
		out.print(strJSONResult);
        out.flush(); out.close();
	}
}
