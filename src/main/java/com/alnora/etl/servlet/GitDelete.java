/*
 * Deletes a Git entry described by a JSON body for a session user whose profile grants
 * DELETE_DEPLOY. After the content-type and permission checks, the body is parsed into an ordered
 * map and stamped with createdBy from the session login. GitDAO.delete then receives it along with
 * servlet-context connection settings, and its returned string is written back. A missing
 * permission yields plain "Access Denied" text, and any exception after the content-type check
 * yields one fixed 500 JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.GitDAO;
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

@WebServlet(name = "GitDelete", urlPatterns = { "/servlet/gitDelete" })
public class GitDelete extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	
	// Charset used to read the body; the response charset is a separate literal.
	String strEncoding = "UTF-8";
  
    public GitDelete() {
        super();
    }

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET performs a delete through the same path, subject to the same content-type and
		// permission checks.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";

		// Must precede getWriter for the UTF-8 setting to reach the writer.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		
		PrintWriter out = response.getWriter();
		
		Logger logger = new Logger();
		
		// verify the type of content, it must be JSON
		try {
			String strContentType = request.getContentType();
			// A null or non-JSON type stops the request here, before any permission check or
			// delete.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");	
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();				
				return; 
			}
		} catch(Exception ex) {
			// Errors in this check are logged, then the request proceeds.
			logger.info("Error - " + ex.toString());
		}
		
		try {
			HttpSession session = request.getSession();
			// Short-circuiting ensures the Profile cast happens only once login and profile are
			// non-null and non-empty. A profile whose permission list is empty matches nothing, so
			// noneMatch denies it. A profile attribute that is not a Profile throws and yields the
			// 500 reply.
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("") ||
				session.getAttribute("profile") == null || session.getAttribute("profile").equals("") ||
				((Profile)session.getAttribute("profile")).getProfilePermission().stream()
				.noneMatch(profilePermission -> "DELETE_DEPLOY".equals(profilePermission.getPermissionShdesc()))) {
					// Plain text with the default status, not a JSON object.
					strJSONResult = "Access Denied";
			} else {
				
				JSONParser jsonParser = new JSONParser();

				// Define a base map class
		        ContainerFactory orderedKeyFactory = new ContainerFactory() { 
		            // Null makes json-simple fall back to JSONArray for arrays.
		            public List creatArrayContainer() { 
		               return null; 
		            } 
		            
		            public Map createObjectContainer() { 
		               // Keeps body keys in their original order.
		               return new LinkedHashMap(); 
		            } 
		        }; 
		        
		        // Decoded with strEncoding regardless of any declared request charset.
		        BufferedReader br = new BufferedReader(new InputStreamReader(
						request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A body that is not a JSON object fails this cast and ends with an error
				// response.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				// Connection settings are read from the servlet context on each call.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				
				// pick the user information
				mapJsonObj.put("createdBy", session.getAttribute("login"));
				
				// call the Data Acess Object
				GitDAO gitDAO = new GitDAO(mapConnection, session.getAttribute("login").toString());
				// The createdBy entry put above replaces any client value, so the DAO sees the
				// session login under that key.
				strJSONResult = gitDAO.delete(mapJsonObj);
			}
		} catch(Exception ex) {
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// Parse errors, non-object bodies and DAO failures all map to this same 500 reply.
			strJSONResult = "{\"message\": \"JETL - Delete failed - 500 - Internal Server Error\"}";
		}

		out.print(strJSONResult);
        out.flush();
        out.close();		
	}
}
