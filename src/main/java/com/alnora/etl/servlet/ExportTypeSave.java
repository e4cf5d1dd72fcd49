/*
 * Saves an export type from a JSON body for a session user whose profile grants SAVE_EXPORT_TYPE.
 * The body is parsed into an ordered map, stamped with modifiedBy from the session login, and
 * passed to ExportTypeDAO.save; the ExportType it returns is serialized with Gson as the reply.
 * Past the content-type check, denials and exceptions set no HTTP status and are reported only
 * through the object's message field, so callers must read the body to tell success from failure.
 * A wrong content type is still rejected early with 406.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ExportType;
import com.alnora.etl.dao.ExportTypeDAO;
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
 * Servlet implementation class ExportTypeSave
 */
@WebServlet(name = "ExportTypeSave", urlPatterns = { "/servlet/exportTypeSave" })
public class ExportTypeSave extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	
	String strEncoding = "UTF-8";
  
    public ExportTypeSave() {
        super();
    }

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The ExportType below is created before any check so the catch block has an object to
		// attach the error text to even when parsing fails.
		String strJSONResult = "";
		// create a new ExportType Object
		ExportType exportType = new ExportType();
		
		// Set before getWriter, since the writer's encoding is fixed when it is obtained.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		
		PrintWriter out = response.getWriter();
		
		Logger logger = new Logger();
		
		// verify the type of content, it must be JSON
		try {
			String strContentType = request.getContentType();
			// A missing header or one not starting with application/json ends the request here
			// with 406 and nothing is saved.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");	
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();				
				return; 
			}
		} catch(Exception ex) {
			// A failure in the check itself is logged and the request continues.
			logger.info("Error - " + ex.toString());
		}
		
		try {
			HttpSession session = request.getSession();
			// The || chain short-circuits, so the Profile cast runs only after login and profile
			// are known to be non-null and non-empty. noneMatch is true for an empty permission
			// list, so a profile with no permissions is denied. A profile attribute of another
			// type makes the cast throw, and the exception text ends up in the message.
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("") ||
				session.getAttribute("profile") == null || session.getAttribute("profile").equals("") ||
				((Profile)session.getAttribute("profile")).getProfilePermission().stream()
					.noneMatch(profilePermission -> "SAVE_EXPORT_TYPE".equals(profilePermission.getPermissionShdesc()))) {
				// create a new ExportType object carrying the denial message
				exportType = new ExportType();
				exportType.setMessage("Access Denied");
			} else {
				// Create the JSON Parser
				JSONParser jsonParser = new JSONParser();

				// Define a base map class
		        ContainerFactory orderedKeyFactory = new ContainerFactory() { 
		            // Null tells json-simple to build arrays as its default JSONArray.
		            public List creatArrayContainer() { 
		               return null; 
		            } 
		            
		            public Map createObjectContainer() { 
		               // Object keys keep the order they had in the body.
		               return new LinkedHashMap(); 
		            } 
		        }; 
		        
		        BufferedReader br = new BufferedReader(new InputStreamReader(
						request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A non-object top level throws ClassCastException here, and the catch reports it
				// through the message field.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				// Connection settings come from the servlet context on each request.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				// pick the user information
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));
				
				// call the Data Acess Object
				ExportTypeDAO exportTypeDAO = new ExportTypeDAO(mapConnection, session.getAttribute("login").toString());
				// The modifiedBy entry put above replaces any value sent under that key, so the
				// DAO gets the session login whatever the body held.
				exportType = exportTypeDAO.save(mapJsonObj);
			}
		} catch(Exception ex) {
			// Since save is the last step that can throw, the message lands on the object made at
			// the start; the status remains the default.
			exportType.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString());
		}
		
		Gson gson = new Gson();
		
		// Convert the ExportType Object to JSON
		strJSONResult = gson.toJson(exportType);

		// Gson turns a null returned by save into the text null.
		out.print(strJSONResult);
        out.flush();
        out.close();		
	}
}
