/*
 * Returns, as JSON, the result of ConnectionDAO.getModificationHistoryJSON for the posted request
 * body, over both GET and POST. A request first passes a content-type check. It then passes a
 * session check that needs non-empty login and profile attributes. Its JSON body is parsed into an
 * insertion-ordered map and handed to the DAO with the loaded servlet settings and the login. Any
 * exception after the content-type check gives status 500 with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ConnectionDAO;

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
 * Servlet implementation class ConnectionGetModificationHistory
 */
@WebServlet(name="ConnectionGetModificationHistory", urlPatterns = {"/servlet/connectionGetModificationHistory"})
public class ConnectionGetModificationHistory extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	public ConnectionGetModificationHistory() {
		super();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET runs the same handler, so it must also send a JSON Content-Type; a GET without that
		// header gets 406.
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strJSONResult = "";
		response.setContentType("application/json");
		// The encoding is set before getWriter is called, because the servlet API ignores it once
		// the writer has been obtained.
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();

		Logger logger = new Logger();

		try{
			String strContentType =request.getContentType();
			// The prefix test lets parameters through, so application/json; charset=UTF-8 passes,
			// while a missing header or text/plain is rejected; the match is case-sensitive.
			if(strContentType == null || !strContentType.startsWith("application/json")){
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}catch(Exception ex){
			// An exception in the check is only logged, and processing goes on to the session
			// check.
			logger.info("Error - "+ex.toString());
		}

		try
		{
			//Take care of the Session
			HttpSession session = request.getSession();

			// getSession creates a session when none exists; a new session has no login attribute,
			// so it ends in Access Denied.
			if((session.getAttribute("login") != null && !(session.getAttribute("login").equals(""))) 
					&& (session.getAttribute("profile") != null && !(session.getAttribute("profile").equals(""))) 
					)
			{
				//Input Parameter Handling with ContainerFactory bean, keeping key order
				JSONParser jsonParser = new JSONParser();

				ContainerFactory orderedKeyFactory = new ContainerFactory()
				{
					// Returning null makes json-simple fall back to its own JSONArray for arrays,
					// so only objects get the ordered container.
					public List creatArrayContainer()
					{
						return null;
					}

					public Map createObjectContainer()
					{
						return new LinkedHashMap();
					}
				};
				//Take in the posted parameters

				BufferedReader br = new BufferedReader(
						new InputStreamReader(request.getInputStream(), strEncoding));

				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A body whose top level is not a JSON object, such as [1,2], fails this cast, and
				// an empty body fails parsing; both reach the 500 branch.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

				//Formulate the JDBC connection
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				ConnectionDAO connectionDAO = new ConnectionDAO(mapConnection, session.getAttribute("login").toString());

				//Formulate the Response JSON
				strJSONResult = connectionDAO.getModificationHistoryJSON(mapJsonObj);


			}
			else{
				// The denial body is plain text rather than JSON, and the status is left at its
				// default.
				strJSONResult = "Access Denied";
			}
		}catch(Exception ex){
			System.out.println("Error - "+ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		// Every branch that does not return early ends here, printing its result string once and
		// closing the writer.
		out.print(strJSONResult);
		out.flush();
		out.close();

	}

}
