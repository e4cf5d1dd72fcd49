/*
 * Runs SQL from the SQL editor through ConnectionDAO.sqlEditorRunSQL. It keeps one DAO per
 * connection and SQL number in the HTTP session, so later requests for the same pair reach the
 * same object. After the JSON content-type check and the login and SQL_EDITOR permission check,
 * the body is parsed into an ordered map and must carry a non-empty, non-zero connectionID and
 * sqlNumber. A reused DAO gets restoreSQLEditor set to "true" in the map before the call. Session
 * and id refusals, and exceptions, are answered with a serialized Connection holding an error
 * message.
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

@WebServlet(name = "SQLEditorRunSQL", urlPatterns = "/servlet/sqlEditorRunSQL")
public class SQLEditorRunSQL extends HttpServlet{
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET requests follow the same path, including the content-type check.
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
    		logger.info("Error - " + ex.toString());
    	}

		try
		{
			HttpSession session = request.getSession();
			
			// Short-circuit order matters: the Profile cast and the permission stream run only
			// once both attributes are present and non-empty.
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
		                return new LinkedHashMap<>();
		            }
		        };
		        
		        BufferedReader br=new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
	            
    		    Object jsonObj = jsonParser.parse(br,orderedKeyFactory);
    		    LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj; //Transform Object to LinkedHashMap
    		    
		    	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
		    	ConnectionDAO connectionDAO = null;
		    	
		    	//Error - Invalid Connection
				if(mapJsonObj.get("connectionID") == null || mapJsonObj.get("connectionID").toString().equals("") || mapJsonObj.get("connectionID").toString().equals("0")
						|| mapJsonObj.get("sqlNumber") == null || mapJsonObj.get("sqlNumber").toString().equals("") || mapJsonObj.get("sqlNumber").toString().equals("0") )
				{
					// Either id being missing, empty or "0" refuses the run. The message says
					// Invalid Connection even when only sqlNumber is at fault, for example
					// {"connectionID":3} with no sqlNumber.
					Connection connectionResult = new Connection();
					connectionResult.setMessage("Error - Invalid Connection"); 
					strJSONResult = new Gson().toJson(connectionResult);
				}
				else
				{
					// reuse the ConnectionDAO kept in session for this connection and SQL number, or create a new one
					String strConnectionSessionTmp = "connectionID" + mapJsonObj.get("connectionID").toString() + "-sqlNumber-" + mapJsonObj.get("sqlNumber").toString();
					
					// The key is "connectionID" + id + "-sqlNumber-" + number, so connectionID 3
					// and sqlNumber 2 give "connectionID3-sqlNumber-2". Different SQL numbers on
					// one connection therefore get separate DAOs.
					if(session.getAttribute(strConnectionSessionTmp) != null && !session.getAttribute(strConnectionSessionTmp).equals(""))
					{
						connectionDAO = (ConnectionDAO) session.getAttribute(strConnectionSessionTmp);
						
						// The flag is added to the request map itself, so the DAO sees it
						// alongside the client's keys. A restoreSQLEditor value sent by the client
						// is overwritten.
						mapJsonObj.put("restoreSQLEditor","true");
						strJSONResult = connectionDAO.sqlEditorRunSQL(mapJsonObj);
					}
					else
					{
						connectionDAO = new ConnectionDAO(mapConnection, session.getAttribute("login").toString());
						
						session.setAttribute(strConnectionSessionTmp,connectionDAO); // stored in session before running the SQL
						// Because the DAO is stored first, it stays in the session even if
						// sqlEditorRunSQL throws. The next request with the same key then takes
						// the reuse branch.
						strJSONResult = connectionDAO.sqlEditorRunSQL(mapJsonObj);
					}
					
					// Rebinds the same DAO under the key after either branch, whether it was
					// reused or new.
					session.setAttribute(strConnectionSessionTmp,connectionDAO);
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
			// Any exception, from parsing to the SQL run, is printed to standard output and
			// returned as "Error - " followed by ex.toString().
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
