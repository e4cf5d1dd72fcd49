/*
 * Fetches columns for the SQL editor through ConnectionDAO.sqlEditorGetColumns and returns the
 * JSON text it produces. doPost first refuses bodies not sent as application/json. It then
 * requires a session with a login and a profile granting SQL_EDITOR, parses the body into an
 * insertion-ordered map and checks its connectionID before building a DAO from the servlet context
 * parameters and the login. Session refusals, a bad connectionID and caught exceptions are written
 * instead as a Gson-serialized Connection holding an error message.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Connection;
import com.alnora.etl.dao.ConnectionDAO;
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

@WebServlet(name = "SQLEditorGetColumns", urlPatterns = "/servlet/sqlEditorGetColumns")
public class SQLEditorGetColumns extends HttpServlet{
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		
		// Content type and charset are set before getWriter is called, because the writer's
		// encoding is fixed when it is obtained.
		response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8"); 
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		
		try
		{
			String strContentType = request.getContentType();
			// A missing header counts as wrong. startsWith lets parameters pass, so
			// "application/json; charset=UTF-8" is accepted.
			if(strContentType == null || !strContentType.startsWith("application/json"))
			{
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable"); 
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
    	}
    	catch(Exception ex)
    	{
    		logger.info("Error - " + ex.toString());
    	}

		try
		{
			HttpSession session = request.getSession();
			// Each attribute is tested for null before the profile is cast and its permissions
			// streamed. Because && stops at the first failure, a session lacking either attribute
			// gets Access Denied rather than an exception.
			if(session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") 
					&& ((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "SQL_EDITOR".equals(o.getPermissionShdesc())) )
			{
		        JSONParser jsonParser = new JSONParser();
		        
		        ContainerFactory orderedKeyFactory = new ContainerFactory()
		        {
		            public List creatArrayContainer()
		            {
		                return null;
		            }
		 
		            public Map createObjectContainer()
		            {
		                return new LinkedHashMap<>();
		            }
		        };
		        
		        BufferedReader br=new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
	            
    		    Object jsonObj = jsonParser.parse(br,orderedKeyFactory);
    		    LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj; //Transform Object to LinkedHashMap
    		    
		    	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
		    	ConnectionDAO connectionDAO = null;
		    	
		    	//Error - Invalid Connection
				if(mapJsonObj.get("connectionID") == null || mapJsonObj.get("connectionID").toString().equals("") || mapJsonObj.get("connectionID").toString().equals("0"))
				{
					// Reached when connectionID is absent, empty or "0". The value is compared
					// through toString, so a numeric 0 parsed as a Long matches "0" just as the
					// string does, and no DAO is created.
					Connection connectionResult = new Connection();
					connectionResult.setMessage("Error - Invalid Connection"); 
					strJSONResult = new Gson().toJson(connectionResult);
				}
				else
				{
					connectionDAO = new ConnectionDAO(mapConnection, session.getAttribute("login").toString());
					// The DAO returns the response body as a JSON string, which is written out
					// unchanged below.
					strJSONResult = connectionDAO.sqlEditorGetColumns(mapJsonObj);
				}
			}
			else
			{
				Connection connectionResult = new Connection();
				connectionResult.setMessage("Error - Access Denied");
				strJSONResult = new Gson().toJson(connectionResult);
			}
		}
		catch(Exception ex)
		{
			// Any failure above, including a parse error or a failed cast, ends here.
			// ex.toString() adds the exception class to the message, which is printed to standard
			// output and sent to the client.
			System.out.println("Error - " + ex.toString());
			Connection connectionResult = new Connection();
			connectionResult.setMessage("Error - " + ex.toString()); 
			strJSONResult = new Gson().toJson(connectionResult);
		}
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
