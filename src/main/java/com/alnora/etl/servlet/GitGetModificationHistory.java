/*
 * Returns the modification history of Git entries as JSON for a user whose session holds a
 * non-empty login and profile. The body must be declared application/json; it is parsed into an
 * insertion-ordered map and passed, with servlet-context connection settings and the session
 * login, to GitDAO.getModificationHistoryJSON. The resulting string is written back. Errors are
 * split by cause: a malformed or non-object body gets 400 and any other exception gets 500, while
 * a missing login or profile yields plain "Access Denied" text.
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
import org.json.simple.parser.ParseException;

/**
 * Servlet implementation class GitGetModificationHistory
 */
@WebServlet(name = "GitGetModificationHistory", urlPatterns = { "/servlet/gitGetModificationHistory" })
public class GitGetModificationHistory extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	
	// Charset for decoding the body; the reply charset is set elsewhere.
	String strEncoding = "UTF-8";
  
    public GitGetModificationHistory() {
        super();
    }

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET shares the full path, including the JSON Content-Type requirement.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		
		// Must come before getWriter to take effect on the writer.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		
		PrintWriter out = response.getWriter();
		
		Logger logger = new Logger();
		
		// verify the type of content, it must be JSON
		try {
			String strContentType = request.getContentType();
			// A null or non-JSON type ends the request with 406 before the session is touched.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");	
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();				
				return; 
			}
		} catch(Exception ex) {
			// The check's own exception is logged and processing continues.
			logger.info("Error - " + ex.toString());
		}
		
		try {
			// A fresh session has no login attribute and so falls into the denial branch.
			HttpSession session = request.getSession();
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("") ||
				session.getAttribute("profile") == null || session.getAttribute("profile").equals("")) {
				// Plain text with the default status, not JSON.
				strJSONResult = "Access Denied";
			} else {
				JSONParser jsonParser = new JSONParser();

				// Define a base map class
		        ContainerFactory orderedKeyFactory = new ContainerFactory() { 
		            // Null lets json-simple build arrays as JSONArray.
		            public List creatArrayContainer() { 
		               return null; 
		            } 
		            
		            // Keys keep their body order in the map given to the DAO.
		            public Map createObjectContainer() { 
		               return new LinkedHashMap(); 
		            } 
		        }; 
		        
		        // The body is read with strEncoding, not the request's declared charset.
		        BufferedReader br = new BufferedReader(new InputStreamReader(
						request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// Fails for any top-level value that is not a JSON object; the exception is caught
				// and an error status is returned.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				// Connection settings are read from the servlet context every time.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				
				// call the Data Acess Object
				GitDAO gitDAO = new GitDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = gitDAO.getModificationHistoryJSON(mapJsonObj);
			}
		} catch(Exception ex) {
			System.out.println("Error - " + ex.toString());
			// Bad JSON throws ParseException and a non-object body throws ClassCastException; both
			// become 400. Everything else, such as a DAO failure, becomes 500. Example: a body of
			// "abc" fails parsing and gets 400.
			if (ex instanceof ParseException || ex instanceof ClassCastException) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				strJSONResult = "{\"message\": \"JETL - Invalid Request Body - 400 - Bad Request\"}";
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
