/*
 * Handles a JSON request that creates or updates a data model functional domain. The content type
 * is checked first. Then the session must hold a login, a profile and the
 * SAVE_DATAMODEL_FUNCTIONAL_DOMAIN permission before the body is parsed into an ordered map and
 * handed to DataModelFunctionalDomainDAO.save. Whatever object results (saved, denied or errored)
 * is serialized with Gson as the reply.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelFunctionalDomain;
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

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

/**
 * Servlet implementation class DataModelFunctionalDomainSave
 */
/**
 * This Servlet is used to:
 * 		Data Model Functional Domain creation and update
 */
@WebServlet(name="DataModelFunctionalDomainSave", urlPatterns="/servlet/dataModelFunctionalDomainSave")
public class DataModelFunctionalDomainSave extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding="UTF-8";
    /**
     * Default constructor. 
     */
    public DataModelFunctionalDomainSave() {
    	super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is routed to the POST logic, so GET callers must also send a JSON content type and
		// body.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult ="";
		// Created up front so the catch block always has an object to attach a message to; if save
		// throws, this empty instance is what gets serialized.
		DataModelFunctionalDomain dataModelFunctionalDomain = new DataModelFunctionalDomain();
		response.setContentType("application/json");		// start response output
		// Set before getWriter is called, because a writer obtained earlier keeps the previous
		// character encoding.
		response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		try {
			// A request with no Content-Type is rejected the same way as a non-JSON one.
			String strContentType = request.getContentType();
		    // A prefix test lets values with parameters pass, e.g. "application/json;
		    // charset=UTF-8".
		    if (strContentType == null || !strContentType.startsWith("application/json")) {		
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush(); out.close();
                return;
			}
		} catch (Exception ex) { logger.info("Error - " + ex.toString());	}
		try {
			HttpSession session = request.getSession();
			// The conditions short-circuit left to right, so the Profile cast runs only once login
			// and profile are both present and non-empty. getSession creates a session when none
			// exists, so a caller with no session lands in the Access Denied branch.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") &&
					session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") && 
					((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "SAVE_DATAMODEL_FUNCTIONAL_DOMAIN".equals(o.getPermissionShdesc()))) {
				JSONParser jsonParser = new JSONParser();
				ContainerFactory orderedKeyFactory = new ContainerFactory(){
					public List creatArrayContainer() {
						// Returning null lets json-simple use its default list type for JSON
						// arrays.
						return null;
					}
					public Map createObjectContainer() {
						// Keeps object keys in body order, e.g. {"b":1,"a":2} iterates b then a.
						return new LinkedHashMap();
					}						                
				};
		        BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
		        Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
		        // A body that is an array or bare value throws ClassCastException here, and the
		        // catch block handles it.
		        LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				// put replaces any modifiedBy sent by the client, so the DAO receives the session
				// login.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));	// force logged user as server part
				DataModelFunctionalDomainDAO dataModelFunctionalDomainDAO = new DataModelFunctionalDomainDAO(mapConnection, session.getAttribute("login").toString()); 
				dataModelFunctionalDomain = dataModelFunctionalDomainDAO.save(mapJsonObj);
			} else {
				dataModelFunctionalDomain = new DataModelFunctionalDomain();
				dataModelFunctionalDomain.setMessage("Access Denied");
			}
		} catch (Exception ex) { 
			// The HTTP status is left unchanged; the error reaches the client only through the
			// message field of the serialized object.
			dataModelFunctionalDomain.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString()); 
		}
		// Success, denial and error all reply with the same JSON object shape.
		strJSONResult = new Gson().toJson(dataModelFunctionalDomain);
		out.print(strJSONResult);
        out.flush(); out.close();
	}
}
