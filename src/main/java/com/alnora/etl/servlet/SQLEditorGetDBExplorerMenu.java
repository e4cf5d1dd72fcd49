/*
 * Fetches the database explorer menu for the SQL editor through
 * ConnectionDAO.sqlEditorGetDBExplorerMenu. The request passes three gates in order: a JSON
 * content type, a session with a login and a profile holding SQL_EDITOR, and a non-empty, non-zero
 * connectionID in the parsed body. Only then is a ConnectionDAO created, for this request alone,
 * and its JSON string returned. A failed session or connectionID gate, or a caught exception,
 * yields a serialized Connection with an error message instead.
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

@WebServlet(name = "SQLEditorGetDBExplorerMenu", urlPatterns = "/servlet/sqlEditorGetDBExplorerMenu")
public class SQLEditorGetDBExplorerMenu extends HttpServlet{
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is handled exactly like POST, so it must also carry a JSON content type and body.
		doPost(request, response);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		
		response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8"); 
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		
		try
		{
			String strContentType = request.getContentType();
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
    		// If reading the header throws, the error is only logged and the request continues to
    		// the session check.
    		logger.info("Error - " + ex.toString());
    	}

		try
		{
			HttpSession session = request.getSession();
			if(session.getAttribute("login") != null && !session.getAttribute("login").equals("") 
					&& session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") 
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
		                // Objects are built as LinkedHashMap, so the map handed to the DAO keeps
		                // the keys in the order the client sent them.
		                return new LinkedHashMap<>();
		            }
		        };
		        
		        BufferedReader br=new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
	            
    		    // Malformed JSON throws here. A body whose top level is not an object, such as 5,
    		    // parses but fails the cast on the next line. Both cases end in the catch at the
    		    // bottom.
    		    Object jsonObj = jsonParser.parse(br,orderedKeyFactory);
    		    LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj; //Transform Object to LinkedHashMap
    		    
		    	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
		    	ConnectionDAO connectionDAO = null;
		    	
		    	//Error - Invalid Connection
				if(mapJsonObj.get("connectionID") == null || mapJsonObj.get("connectionID").toString().equals("") || mapJsonObj.get("connectionID").toString().equals("0"))
				{
					Connection connectionResult = new Connection();
					connectionResult.setMessage("Error - Invalid Connection"); 
					strJSONResult = new Gson().toJson(connectionResult);
				}
				else
				{
					// A new DAO is built per request from the context settings and the login.
					// Nothing is kept in the session, unlike in SQLEditorRunSQL.
					connectionDAO = new ConnectionDAO(mapConnection, session.getAttribute("login").toString());
					strJSONResult = connectionDAO.sqlEditorGetDBExplorerMenu(mapJsonObj);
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
			System.out.println("Error - " + ex.toString());
			Connection connectionResult = new Connection();
			connectionResult.setMessage("Error - " + ex.toString()); 
			strJSONResult = new Gson().toJson(connectionResult);
		}
		// Every path except the early content-type refusal reaches this single write.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
