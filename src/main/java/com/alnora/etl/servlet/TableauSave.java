/*
 * Stores a tableau record sent as a JSON body and replies with the resulting Tableau serialized by
 * Gson. doPost runs three stages in order: a Content-Type gate, a check for a logged-in session
 * holding the SAVE_TABLEAU permission, and the save itself. The save parses the body into an
 * ordered map, stamps it with the session login as modifiedBy and hands it to TableauDAO.save.
 * Apart from the early Content-Type rejection, every path, including denial and failure, ends in
 * the same Gson write, so the body has the Tableau shape.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.Tableau;
import com.alnora.etl.dao.TableauDAO;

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

@WebServlet(name = "TableauSave", urlPatterns = { "/servlet/tableauSave" })
public class TableauSave extends HttpServlet {
    
	private static final long serialVersionUID = -271330871297525883L;
	
	// Charset used to decode the request body stream; the response charset is set separately from
	// a literal.
	String strEncoding = "UTF-8";
   
	// GET is routed into the same handler, so GET callers also need a JSON Content-Type and a JSON
	// body.
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		doPost(request, response);		
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";
		// Starts as an empty Tableau so the catch block has an object to attach the exception text
		// to when parsing or the save throws.
		Tableau tableau = new Tableau();

		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		
		// The writer is obtained before any check so every branch, the early rejection included,
		// writes through the same stream.
		PrintWriter out = response.getWriter();
		
		Logger logger = new Logger();
		
		try {
			String strContentType = request.getContentType();
			// startsWith accepts media-type parameters, so "application/json; charset=UTF-8"
			// passes, while a missing header or "text/plain" gets 406.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable"); 
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// An exception in this block is only logged, and the request then goes on to the
			// session check.
			logger.info("Error - "+ex.toString());
		}
		
		try {
			// getSession creates a session when none exists; a fresh session has no login
			// attribute, so such a request ends in Access Denied.
			HttpSession session = request.getSession();

			// The && chain short-circuits, so the Profile cast and the permission scan run only
			// after both attributes are present and non-empty; a profile attribute of another type
			// throws ClassCastException, whose text the catch puts in the reply.
			if(session.getAttribute("login") != null 
					&& !session.getAttribute("login").equals("")
					&& session.getAttribute("profile") != null 
					&& !session.getAttribute("profile").equals("") 
					&& ((Profile)session.getAttribute("profile")).getProfilePermission().stream()
					.anyMatch(o -> "SAVE_TABLEAU".equals(o.getPermissionShdesc())))  {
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
			    // The body is decoded with strEncoding whatever charset the request header names.
			    BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));

			    Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A body that is not a JSON object, such as a top-level array, fails this cast and
				// its exception text becomes the reply message.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

		    	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
		    	
		    	// Put after parsing so the session login overwrites any modifiedBy value the
		    	// client sent.
		    	mapJsonObj.put("modifiedBy", session.getAttribute("login"));
		    	
				TableauDAO tableauDAO = new TableauDAO(mapConnection, session.getAttribute("login").toString());

		    	tableau = tableauDAO.save(mapJsonObj);
			} else {
				tableau = new Tableau();
				// Denial still returns a Tableau object, with only the message set.
				tableau.setMessage("Access Denied");
			}
		} catch (Exception ex) {	
			// The status stays at its default, so callers detect failure from the message field;
			// if save threw, this is still the initial empty Tableau.
			tableau.setMessage(ex.toString());
			System.out.println("Error - "+ex.toString());
		}
		
		strJSONResult = new Gson().toJson(tableau);
		
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
    
}
