/*
 * Asks the browser DAO for modification history matching a JSON object in the request body. GET
 * and POST share one handler. It refuses non-JSON content types with 406 and requires non-empty
 * login and profile attributes on the session. It then parses the body into an insertion-ordered
 * map and writes back the DAO's JSON string as is, plain text Access Denied, or a fixed 500
 * message on failure.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.BrowserDAO;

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
 * Servlet implementation class BrowserGetModificationHistory
 */
@WebServlet(
        name = "BrowserGetModificationHistory",
        urlPatterns = {"/servlet/browserGetModificationHistory"}
)
public class BrowserGetModificationHistory extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	
    /**
     * Default constructor. 
     */
    public BrowserGetModificationHistory() {
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET goes through the same checks, so it also needs a JSON content type and a JSON body.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Declaring variable to store JSON output
		String strJSONResult = "";
		//Sending JSON as a response
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		//Objects related to Servlet Logging
		Logger logger = new Logger();
		
		// raise error if content type is not correct
		try {
			String strContentType = request.getContentType();
			// A null header is refused, and application/json with a charset suffix passes because
			// only the start is tested.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			// Errors in this check are only logged; the request continues to the session check.
			logger.info("Error - " + ex.toString());
		}
		
		try {
			
			// getSession() creates a session if none exists, so a new caller reaches the else
			// branch with Access Denied and an unchanged status.
			HttpSession session = request.getSession();
			// check if the user is logged in with a profile
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && 
					session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
				//Extracting the parameters from the request
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap keeps the body's keys in request order, and null from the array
				// factory lets json-simple use its default array type.
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					public List creatArrayContainer() {
						return null;
					}

					public Map createObjectContainer() {
						return new LinkedHashMap();
					}
				};
				BufferedReader br=new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A body that is a JSON array or a scalar, for example 5, fails this cast and ends
				// in the 500 branch.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				//Preparing the connection map to be send to DAO Entity
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				BrowserDAO browserDAO = new BrowserDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = browserDAO.getModificationHistoryJSON(mapJsonObj);
			}
			else 
				strJSONResult =  "Access Denied";
		} catch (Exception ex) {
			// log the error
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// The exception text goes to standard output only; the client receives this fixed
			// message.
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
