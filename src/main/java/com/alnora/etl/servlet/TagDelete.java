/*
 * Deletes a tag described by a JSON body, for sessions whose profile grants DELETE_TAG, and writes
 * the DAO's reply string. doPost runs a Content-Type gate, then the login, profile and permission
 * check. It then parses the body into an ordered map and adds the session login under createdBy
 * before calling TagDAO.delete. A missing permission yields the plain text Access Denied, and any
 * exception yields status 500 with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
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

@WebServlet(name = "TagDelete", urlPatterns = { "/servlet/tagDelete" })
public class TagDelete extends HttpServlet {
    
	private static final long serialVersionUID = -271330871297525883L;
	
	String strEncoding = "UTF-8";
   
	// GET is handled exactly like POST, including the requirement for a JSON body.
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
			// Parameters after the media type are allowed because only the prefix is compared;
			// anything else, or no header, is answered with 406.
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
			// A session is created if absent, and a new one lacks the login attribute, so it falls
			// to the denial branch.
			HttpSession session = request.getSession();
			 
			// Short-circuit order matters: the cast to Profile and the DELETE_TAG scan run only
			// after both attributes are known to be present and non-empty.
			if(session.getAttribute("login") != null 
					&& !session.getAttribute("login").equals("")
					&& session.getAttribute("profile") != null 
					&& !session.getAttribute("profile").equals("") 
					&& ((Profile)session.getAttribute("profile")).getProfilePermission().stream()
							.anyMatch(o -> "DELETE_TAG".equals(o.getPermissionShdesc()))) {
				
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
			    // The body is decoded with strEncoding, ignoring any charset named in the header.
			    BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));

			    Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// The body must be a JSON object. Other JSON throws here and is answered with a
				// 500 JSON message.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

		    	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
		    	
		    	// Added after parsing, so the session login replaces any createdBy the client
		    	// supplied before the map reaches the DAO.
		    	mapJsonObj.put("createdBy", session.getAttribute("login"));
		    	
				TagDAO tagDAO = new TagDAO(mapConnection, session.getAttribute("login").toString());

		    	// The DAO's returned string is sent as the body unchanged.
		    	strJSONResult = tagDAO.delete(mapJsonObj);
			} else {
				// Denial is sent as bare text with the default status, not as a JSON object.
				strJSONResult = "Access Denied";
			}

		} catch (Exception ex) {	
			// On any failure the reply is a 500 JSON message.
			System.out.println("Error - "+ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
    
}
