/*
 * Passes the SQL editor's request to ConnectionDAO.sqlEditorRestoreCacheAutocompleteSQL and writes
 * back the JSON string that method returns. doPost checks the content type, then the session's
 * login and SQL_EDITOR permission. It then parses the JSON body into an ordered map and validates
 * connectionID. When the session or connectionID check fails or something throws, a Connection
 * with an error message is serialized with Gson and sent instead.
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

@WebServlet(name = "SQLEditorRestoreCacheAutocompleteSQL", urlPatterns = "/servlet/sqlEditorRestoreCacheAutocompleteSQL")
public class SQLEditorRestoreCacheAutocompleteSQL extends HttpServlet{
	private static final long serialVersionUID = -271330871297525883L;
	/**
	 * Charset for decoding the request body. A single servlet instance serves every request, and
	 * this field is only read.
	 */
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
			if(strContentType == null || !strContentType.startsWith("application/json"))
			{
				// The 406 is sent through sendError and the method returns early, so nothing below
				// runs for a wrong content type.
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
			
			// Access needs a non-empty login, a non-empty profile and at least one profile
			// permission whose short description equals SQL_EDITOR exactly. The comparison is
			// case-sensitive.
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
		        
		        // The body is decoded as UTF-8 whatever charset the request declares.
		        BufferedReader br=new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
	            
    		    Object jsonObj = jsonParser.parse(br,orderedKeyFactory);
    		    LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj; //Transform Object to LinkedHashMap
    		    
		    	// Connection settings for the DAO are read from the servlet context on each
		    	// request.
		    	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
		    	ConnectionDAO connectionDAO = null;
		    	
		    	//Error - Invalid Connection
				if(mapJsonObj.get("connectionID") == null || mapJsonObj.get("connectionID").toString().equals("") || mapJsonObj.get("connectionID").toString().equals("0"))
				{
					// Built when connectionID is null, "" or "0", for example a body
					// {"connectionID":0} or one without that key.
					Connection connectionResult = new Connection();
					connectionResult.setMessage("Error - Invalid Connection"); 
					strJSONResult = new Gson().toJson(connectionResult);
				}
				else
				{
					connectionDAO = new ConnectionDAO(mapConnection, session.getAttribute("login").toString());
					// Everything the body holds is passed to the DAO, not just connectionID. Its
					// returned JSON is written unchanged below.
					strJSONResult = connectionDAO.sqlEditorRestoreCacheAutocompleteSQL(mapJsonObj);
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
			// A ClassCastException lands here, for example when the body is not a JSON object, and
			// is reported as "Error - " plus the exception text.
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
