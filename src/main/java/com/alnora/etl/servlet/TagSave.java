/*
 * Stores a tag sent as a JSON body for sessions whose profile grants SAVE_TAG, and replies with
 * the resulting Tag serialized by Gson. doPost checks the Content-Type, then the login, profile
 * and permission. It then parses the body into an ordered map, sets modifiedBy to the session
 * login and calls TagDAO.save. Denial and failures also produce a Tag, with only its message set,
 * so every path past the Content-Type gate ends in one Gson write.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.Tag;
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

@WebServlet(name = "TagSave", urlPatterns = { "/servlet/tagSave" })
public class TagSave extends HttpServlet {
    
	private static final long serialVersionUID = -271330871297525883L;
	
	String strEncoding = "UTF-8";
   
	// GET is treated the same as POST, so it also needs a JSON Content-Type and body.
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		doPost(request, response);		
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";
		// Initialized so the catch block can record the exception text even when the save never
		// returns a Tag.
		Tag tag = new Tag();

		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		
		// Obtained up front so the early rejection and the final write share one writer.
		PrintWriter out = response.getWriter();
		
		Logger logger = new Logger();
		
		try {
			String strContentType = request.getContentType();
			// A prefix check, so "application/json; charset=UTF-8" passes and a missing or
			// different type is answered with 406.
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
			HttpSession session = request.getSession();

			// The cast to Profile and the SAVE_TAG scan run only after the null and empty checks
			// succeed; a profile of another type throws and the exception text becomes the reply
			// message.
			if(session.getAttribute("login") != null 
					&& !session.getAttribute("login").equals("")
					&& session.getAttribute("profile") != null 
					&& !session.getAttribute("profile").equals("") 
					&& ((Profile)session.getAttribute("profile")).getProfilePermission().stream()
					.anyMatch(o -> "SAVE_TAG".equals(o.getPermissionShdesc())))  {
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
			    // The body is decoded with strEncoding regardless of the header's charset.
			    BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));

			    Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A body that is not a JSON object fails this cast and ends in the catch, whose
				// message goes into the reply.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

		    	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
		    	
		    	// Set after parsing so the session login overrides any client-sent modifiedBy.
		    	mapJsonObj.put("modifiedBy", session.getAttribute("login"));
		    	
				TagDAO tagDAO = new TagDAO(mapConnection, session.getAttribute("login").toString());

		    	// The Tag returned by the DAO is what Gson serializes below.
		    	tag = tagDAO.save(mapJsonObj);
			} else {
				tag = new Tag();
				tag.setMessage("Access Denied");
			}
		} catch (Exception ex) {	
			// No error status is set, so a failed save is visible only through the message field
			// of an otherwise empty Tag.
			tag.setMessage(ex.toString());
			System.out.println("Error - "+ex.toString());
		}
		
		strJSONResult = new Gson().toJson(tag);
		
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
    
}
