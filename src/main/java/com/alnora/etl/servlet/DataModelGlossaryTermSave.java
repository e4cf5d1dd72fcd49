/*
 * Creates or updates a data model glossary term from a JSON request body. It requires a JSON
 * content type and a session holding a login, a profile and the SAVE_DATAMODEL_GLOSSARY_TERM
 * permission. The body becomes an ordered map, is stamped with the session login as modifiedBy,
 * and is passed to DataModelGlossaryTermDAO.save. The returned term, or a placeholder carrying a
 * denial or error message, is serialized with Gson.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelGlossaryTerm;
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
 * Servlet implementation class DataModelGlossaryTermSave
 */
/**
 * This Servlet is used to:
 * 		Data Model Glossary taxonomic creation, Data Model Glossary taxonomic update
 */
@WebServlet(name="DataModelGlossaryTermSave", urlPatterns="/servlet/dataModelGlossaryTermSave")
public class DataModelGlossaryTermSave extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding="UTF-8";
    /**
     * Default constructor. 
     */
    public DataModelGlossaryTermSave() {
    	super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET goes through the same path and must also carry a JSON body.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult ="";
		// Gives the catch block a non-null target, so even a failed save yields a serializable
		// object with a message.
		DataModelGlossaryTerm dataModelGlossaryTerm = new DataModelGlossaryTerm();
		response.setContentType("application/json");		// start response output
		// Needs to run before getWriter, which fixes the writer's encoding.
		response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
		    // A request with no Content-Type is rejected in the same way as one with
		    // a different content type.
		    if (strContentType == null || !strContentType.startsWith("application/json")) {		
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush(); out.close();
                return;
			}
		} catch (Exception ex) { logger.info("Error - " + ex.toString());	}
		try {
			HttpSession session = request.getSession();
			// Evaluated left to right, so the Profile cast happens only after both attributes pass
			// the null and empty tests. Access needs an exact match on the
			// SAVE_DATAMODEL_GLOSSARY_TERM short description.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") &&
					session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") && 
					((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "SAVE_DATAMODEL_GLOSSARY_TERM".equals(o.getPermissionShdesc()))) {
				JSONParser jsonParser = new JSONParser();
				ContainerFactory orderedKeyFactory = new ContainerFactory(){
					public List creatArrayContainer() {
						// Null tells json-simple to use its default list for arrays.
						return null;
					}
					public Map createObjectContainer() {
						// Preserves body key order, e.g. {"name":..,"id":..} iterates name before
						// id.
						return new LinkedHashMap();
					}						                
				};
		        BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
		        Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
		        // A non-object body throws ClassCastException, which the catch block turns into a
		        // message.
		        LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				// Replaces any client-supplied modifiedBy, so the recorded modifier is the session
				// login.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));	// force logged user as server part
				DataModelGlossaryTermDAO dataModelGlossaryTermDAO = new DataModelGlossaryTermDAO(mapConnection, session.getAttribute("login").toString()); 
				dataModelGlossaryTerm = dataModelGlossaryTermDAO.save(mapJsonObj);
			} else {
				dataModelGlossaryTerm = new DataModelGlossaryTerm();
				dataModelGlossaryTerm.setMessage("Access Denied");
			}
		} catch (Exception ex) { 
			// The status stays at its default; the client sees the failure only as the exception
			// text in the message field.
			dataModelGlossaryTerm.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString()); 
		}
		// All three outcomes share one reply shape: the term object's fields as JSON.
		strJSONResult = new Gson().toJson(dataModelGlossaryTerm);
		out.print(strJSONResult);
        out.flush(); out.close();
	}
}
