/*
 * Returns the modification history of a tag selected by a JSON object in the request body. doPost
 * rejects non-JSON Content-Types with 406, then requires a session with a non-empty login and
 * profile. It then parses the body into an ordered map and passes it as is to
 * TagDAO.getModificationHistoryJSON. No specific permission is checked, and the request map is not
 * stamped with the login. Denial gives the text Access Denied, and any exception gives status 500
 * and a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.TagDAO;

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

@WebServlet(name = "TagGetModificationHistory", urlPatterns = { "/servlet/tagGetModificationHistory" })
public class TagGetModificationHistory extends HttpServlet {
    
	private static final long serialVersionUID = -271330871297525883L;
	
	String strEncoding = "UTF-8";
   
	// GET reuses the POST handling, so the history request must be a JSON body in both cases.
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		doPost(request, response);		
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";

		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		
		PrintWriter out = response.getWriter();
		
		Logger logger = new Logger();
		
		try {
			String strContentType = request.getContentType();
			// Only the start of the header is compared, so media-type parameters are allowed;
			// otherwise the reply is 406.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable"); 
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			logger.info("Error - "+ex.toString());
		}
		
		try {
			// getSession makes a new session if needed, and a new session lacks a login, so the
			// request is denied.
			HttpSession session = request.getSession();

			// Login and profile must be non-null and not equal to the empty string; profile
			// permissions play no part here.
			if(session.getAttribute("login") != null 
					&& !session.getAttribute("login").equals("")
					&& session.getAttribute("profile") != null 
					&& !session.getAttribute("profile").equals("")
					) {
				JSONParser jsonParser = new JSONParser();

				// Parse JSON objects into LinkedHashMaps so key order is kept
			    ContainerFactory orderedKeyFactory = new ContainerFactory()
			    {
			        public List creatArrayContainer() {
			            return null;
			        }

			        public Map createObjectContainer() {
			         return new LinkedHashMap();
			        }
			    };
			    // strEncoding decides how the body bytes are decoded, whatever charset the header
			    // declares.
			    BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));

			    Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// The body must be a JSON object. Other JSON throws, and the reply body is a
				// 500 JSON message.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

		    	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				// The DAO receives the session login through its constructor; the request map
				// itself is not stamped.
				TagDAO tagDAO = new TagDAO(mapConnection, session.getAttribute("login").toString());

				// The DAO's JSON text is passed through to the reply unchanged.
				strJSONResult = tagDAO.getModificationHistoryJSON(mapJsonObj);
			} else {
				// Denial is plain text with the default status.
				strJSONResult = "Access Denied";
			}

		} catch (Exception ex) {	
			System.out.println("Error - "+ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
    
}
