/*
 * Checks a JSON request and forwards its body to WebServiceDAO.save. The content type must start
 * with application/json, and the session must hold a non-empty login and a profile granting
 * SAVE_WEBSERVICE. The parsed body has modifiedBy set to the session login before the call. The
 * resulting WebService object, or one carrying Access Denied or an exception text, is serialized
 * with Gson and written as the response. GET is handled as POST.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.WebService;
import com.alnora.etl.dao.WebServiceDAO;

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

@WebServlet(name = "WebServiceSave", urlPatterns = "/servlet/webServiceSave")
public class WebServiceSave extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;

	/**
	 * Charset for decoding the body, shared by every request to this servlet instance.
	 */
	String strEncoding = "UTF-8";

	/**
	 * {@inheritDoc}
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {		
		
		doPost(request, response);
		
		return;
		
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Initialize variables
		String strJSONResult = "";
		
		// Declared before the try so the catch can attach a message; when save throws, this empty
		// instance is the one returned.
		WebService webService = new WebService();
		
		// Initialize response
		response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
		
        // Create output stream
		PrintWriter out = response.getWriter();
		
		// Create logger
		Logger logger = new Logger();

		// Check content type
		try {
			
			String strContentType = request.getContentType();
			
			// Prefix matching accepts application/json with parameters; a null type is caught
			// first.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
	    	    out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
			    out.flush();
			    out.close();
			
			    return;
			    
			}
			
		} catch (Exception ex) {
			// Only logged; the request then proceeds to the session check.
			logger.info("Error - " + ex.toString());
		}
		
		try {

			// Obtain session with the stored cookie data
			HttpSession session = request.getSession();
			
			// Short-circuit evaluation means the cast to Profile runs only when the profile
			// attribute is present and not empty. Access also needs an exact, case-sensitive
			// SAVE_WEBSERVICE permission.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
					&& session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")
					&& ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "SAVE_WEBSERVICE".equals(o.getPermissionShdesc()))) {
				
			    // Initialize JSON Parser
				JSONParser jsonParser = new JSONParser();

			    // Object Container
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					
			        public List creatArrayContainer() {
			            return null;
			        }

			        public Map createObjectContainer() {
			            return new LinkedHashMap();
			        }
			        
			    };

			    BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
			    
			    // Parse JSON as an object
			    Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
			    
			    // Cast JSON as an ordered map
			    LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				// Obtain connection parameters
			    HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

			    // Any client-supplied modifiedBy is replaced by the session login before saving.
			    mapJsonObj.put("modifiedBy", session.getAttribute("login"));
			    
			    // Initialize DAO
			    WebServiceDAO webServiceDAO = new WebServiceDAO(mapConnection, session.getAttribute("login").toString());

				// Save webservice
				webService = webServiceDAO.save(mapJsonObj);
				
			} else {
				
				// User is not permitted to use this webservice
				webService = new WebService();
				webService.setMessage("Access Denied");
				
			}		    
			
		} catch (Exception ex) {
			
			// The status stays unchanged, so failures such as malformed JSON or a non-object body
			// reach the client only through this message field.
			webService.setMessage(ex.toString());
			
			// Print error to console
			System.out.println("Error - " + ex.toString());
			
		}

		// Parse JSON object string
		strJSONResult = new Gson().toJson(webService);
		
		out.print(strJSONResult);			
	    out.flush();
	    out.close();
		
		return;
		
	}
	
}
