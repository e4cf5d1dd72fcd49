/*
 * Answers a JSON filter query over Git entries for a user whose session holds a non-empty login
 * and profile. The body must be declared application/json; it is parsed into an insertion-ordered
 * map and handed to GitDAO.getByFilterJSON with servlet-context connection settings and the
 * session login. The DAO's string is written back as is. A missing login or profile yields plain
 * "Access Denied" text, and any exception during parsing or the query yields one 500 JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.GitDAO;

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
 * Servlet implementation class GitGetByFilter
 */
@WebServlet(name = "GitGetByFilter", urlPatterns = { "/servlet/gitGetByFilter" })
public class GitGetByFilter extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	
	// Used only to decode the request body.
	String strEncoding = "UTF-8";
  
    public GitGetByFilter() {
        super();
    }

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is handled by the same code and faces the same content-type requirement.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";

		// Set ahead of getWriter so the writer picks up UTF-8.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		
		PrintWriter out = response.getWriter();
		
		Logger logger = new Logger();
		
		// verify the type of content, it must be JSON
		try {
			String strContentType = request.getContentType();
			// Null or non-JSON types are answered with 406; parameters after application/json are
			// allowed.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");	
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();				
				return; 
			}
		} catch(Exception ex) {
			// A failure here is logged and the session check still runs.
			logger.info("Error - " + ex.toString());
		}
		
		try {
			// getSession() creates an empty session for new clients, so they are denied below.
			HttpSession session = request.getSession();
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("") ||
				session.getAttribute("profile") == null || session.getAttribute("profile").equals("")) {
					// The denial is plain text and keeps the default status.
					strJSONResult = "Access Denied";
			} else {		
				
				JSONParser jsonParser = new JSONParser();

				// Define a base map class
		        ContainerFactory orderedKeyFactory = new ContainerFactory() { 
		            // Returning null makes json-simple use its default JSONArray.
		            public List creatArrayContainer() { 
		               return null; 
		            } 
		            
		            public Map createObjectContainer() { 
		               // Filter keys reach the DAO in the order they appear in the body.
		               return new LinkedHashMap(); 
		            } 
		        }; 
		        
		        BufferedReader br = new BufferedReader(new InputStreamReader(
						request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// Arrays or scalars at the top level throw here; the catch below reports an
				// error status.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				// Settings are loaded from the servlet context per request.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				
				// call the Data Acess Object
				GitDAO gitDAO = new GitDAO(mapConnection, session.getAttribute("login").toString());
				// The session check above ensures login is non-null for the toString passed to the
				// DAO.
				strJSONResult = gitDAO.getByFilterJSON(mapJsonObj);
			}
		} catch(Exception ex) {
			System.out.println("Error - " + ex.toString());
			// This endpoint does not separate bad input from server faults: a malformed body also
			// gets 500.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Request could not be processed - 500 - Internal Server Error\"}";
		}

		out.print(strJSONResult);
        out.flush();
        out.close();		
	}
}
