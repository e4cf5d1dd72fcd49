/*
 * Passes the SQL editor's request to ConnectionDAO.sqlEditorRestoreCacheSQL and writes back the
 * JSON the DAO returns. Each request is screened for a JSON content type, for a logged-in session
 * whose profile grants SQL_EDITOR, and for a usable connectionID in the ordered map parsed from
 * the body. Session and connectionID failures, and exceptions, produce a Gson-serialized
 * Connection carrying an error message, so the client receives JSON on those paths too.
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

@WebServlet(name = "SQLEditorRestoreCacheSQL", urlPatterns = "/servlet/sqlEditorRestoreCacheSQL")
public class SQLEditorRestoreCacheSQL extends HttpServlet{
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
		
		response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8"); 
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		
		try
		{
			String strContentType = request.getContentType();
			// The test is a prefix match on the raw header. "application/json" with a charset
			// parameter passes, but "text/plain" or a missing header does not.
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
			
			// The profile attribute is cast to Profile only after both attributes are known to be
			// non-null and non-empty. A request without a logged-in session therefore gets the
			// Access Denied reply, not an exception.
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
	            
    		    // Parsing reads the whole request stream. Errors raised here skip the connection
    		    // check and go to the catch.
    		    Object jsonObj = jsonParser.parse(br,orderedKeyFactory);
    		    LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj; //Transform Object to LinkedHashMap
    		    
		    	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
		    	ConnectionDAO connectionDAO = null;
		    	
				//Error - Invalid Connection
				if(mapJsonObj.get("connectionID") == null || mapJsonObj.get("connectionID").toString().equals("") || mapJsonObj.get("connectionID").toString().equals("0"))
				{
					// The connectionID check rejects null, "" and "0" before any ConnectionDAO is
					// constructed.
					Connection connectionResult = new Connection();
					connectionResult.setMessage("Error - Invalid Connection"); 
					strJSONResult = new Gson().toJson(connectionResult);
				}
				else
				{
					// The session's login string is given to the DAO along with the context
					// settings. This DAO lives only for this request.
					connectionDAO = new ConnectionDAO(mapConnection, session.getAttribute("login").toString());
					strJSONResult = connectionDAO.sqlEditorRestoreCacheSQL(mapJsonObj);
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
			// This catch prints to standard output and also returns the exception text to the
			// client. The content-type catch above only logs.
			System.out.println("Error - " + ex.toString());
			Connection connectionResult = new Connection();
			connectionResult.setMessage("Error - " + ex.toString()); 
			strJSONResult = new Gson().toJson(connectionResult);
		}
		// Written once after all branches, then the writer is flushed and closed.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
