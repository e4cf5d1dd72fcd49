/*
 * Answers a JSON filter query over export types for a user whose session holds a login and a
 * profile. The body must be declared as application/json; it is parsed into an insertion-ordered
 * map and passed to ExportTypeDAO.getByFilterJSON together with connection settings read from the
 * servlet context and the session login. Whatever string the DAO returns is written back. Three
 * checks run in order (content type, then session, then parsing) and each path past the first ends
 * by printing one string and closing the writer.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ExportTypeDAO;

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
import org.json.simple.parser.ParseException;

/**
 * Servlet implementation class ExportTypeGetByFilter
 */
@WebServlet(name = "ExportTypeGetByFilter", urlPatterns = { "/servlet/exportTypeGetByFilter" })
public class ExportTypeGetByFilter extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	
	// Charset for decoding the request body only; the response charset is set from a literal, so
	// changing this field does not affect output.
	String strEncoding = "UTF-8";
  
    public ExportTypeGetByFilter() {
        super();
    }

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET shares every check with POST, so a GET without a JSON Content-Type and JSON body is
		// rejected the same way.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		
		// Set before getWriter is called, because the writer's encoding is fixed once it has been
		// obtained.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		
		PrintWriter out = response.getWriter();
		
		Logger logger = new Logger();
		
		// verify the type of content, it must be JSON
		try {
			// startsWith accepts values with parameters such as "application/json; charset=UTF-8";
			// a missing header yields null and is rejected like any other type.
			String strContentType = request.getContentType();
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");	
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();				
				return; 
			}
		} catch(Exception ex) {
			// A failure while checking is only logged, and the request then continues to the
			// session check.
			logger.info("Error - " + ex.toString());
		}
		
		try {
			// getSession() creates a session when none exists, so a new client gets empty
			// attributes and lands in the denial branch.
			HttpSession session = request.getSession();
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("") ||
				session.getAttribute("profile") == null || session.getAttribute("profile").equals("")) {
				// Plain text rather than a JSON object, sent with the default status because none
				// is set on this path.
				strJSONResult = "Access Denied";
			} else {
				JSONParser jsonParser = new JSONParser();

				// Define a base map class
		        ContainerFactory orderedKeyFactory = new ContainerFactory() { 
		            // Returning null makes json-simple fall back to its own JSONArray, so only
		            // objects use the ordered map.
		            public List creatArrayContainer() { 
		               return null; 
		            } 
		            
		            public Map createObjectContainer() { 
		               // LinkedHashMap keeps keys in the order they appear in the body, so the DAO
		               // sees the filter fields in client order.
		               return new LinkedHashMap(); 
		            } 
		        }; 
		        
		        BufferedReader br = new BufferedReader(new InputStreamReader(
						request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A body whose top level is an array or a scalar fails this cast; the exception is
				// caught below and an error response is returned.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				// Connection settings are loaded from the servlet context on every request rather
				// than cached in the servlet.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				
				// call the Data Acess Object
				ExportTypeDAO exportTypeDAO = new ExportTypeDAO(mapConnection, session.getAttribute("login").toString());
				// The session check above ensures login is non-null here, so the toString in the
				// DAO constructor call does not see null.
				strJSONResult = exportTypeDAO.getByFilterJSON(mapJsonObj);
			}
		} catch(Exception ex) {
			System.out.println("Error - " + ex.toString());
			// Bad JSON and a non-object body become 400; failures loading settings or inside the
			// DAO become 500. Example: a body of [1,2] parses, fails the cast, and returns 400.
			if (ex instanceof ParseException || ex instanceof ClassCastException) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				strJSONResult = "{\"message\": \"JETL - Invalid Request - 400 - Bad Request\"}";
			} else {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				strJSONResult = "{\"message\": \"JETL - Internal Error - 500 - Internal Server Error\"}";
			}
		}

		out.print(strJSONResult);
        out.flush();
        out.close();		
	}
}
