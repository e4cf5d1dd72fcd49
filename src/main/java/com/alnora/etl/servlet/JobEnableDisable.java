/*
 * Enables or disables a job through JobDAO.enableDisable for a session whose Profile grants the
 * SAVE_JOB permission. A non-JSON Content-Type header gets a 406. The session must hold non-empty
 * login and profile attributes, and one of the profile's permissions must have the short
 * description SAVE_JOB. The JSON body is parsed into an ordered map, and the session login is
 * stamped into it as createdBy. The login is also given to the DAO, and the DAO's string is
 * returned. Any exception yields a 500 with a fixed enable/disable message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.JobDAO;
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

/**
 * Servlet implementation class JobEnableDisable
 */
@WebServlet(urlPatterns = { "/servlet/jobEnableDisable" }, name = "JobEnableDisable")
public class JobEnableDisable extends HttpServlet 
{
	private static final long serialVersionUID = -271330871297525883L;
	
	String strEncoding = "UTF-8";
    
    /**
     * @see HttpServlet#HttpServlet()
     */
    public JobEnableDisable() 
    {
        super();
        
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// GET is handled like POST, so it too must carry the JSON header and body.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		String strJSONResult = "";
		response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        Logger logger = new Logger();
        try 
        {
        	String strContentType = request.getContentType();
        	// Case-sensitive prefix match. "application/json;charset=UTF-8" is accepted, while a
        	// missing header or "text/plain" gets 406.
        	if( strContentType == null || !strContentType.startsWith("application/json")) 
        	{
        		response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406" +
						" - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
        	}
        } 
        catch (Exception ex)
        {
        	// Header-check errors are logged, and the request proceeds.
        	logger.info("Error - " + ex.toString());
        }
        try
		{
        	// The conditions stop at the first false one, so the Profile cast happens only once
        	// login and profile pass. The permission test matches only the exact text SAVE_JOB,
        	// and a null short description never matches.
        	HttpSession session = request.getSession();
        	
        	// A profile attribute that is not a Profile throws in the cast, and the catch gives an
        	// error reply. A profile with no permissions is denied.
        	if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && 
    				session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") &&
    				((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o1 -> "SAVE_JOB".equals(o1.getPermissionShdesc()))	
    			)
			{
				JSONParser jsonParser = new JSONParser();
				ContainerFactory orderedKeyFactory = new ContainerFactory() 
				{			 
					// With null, the parser uses its own list type for JSON arrays.
					public List creatArrayContainer() 
					{
						return null;
					}			 
					
					// Objects become LinkedHashMaps that keep the body's key order, which the cast
					// below relies on.
					public Map createObjectContainer() 
					{
						return new LinkedHashMap();
					}			 
	
			     };		
	
		         // The body is always decoded as UTF-8 through strEncoding, whatever charset the
		         // header declares.
		         BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
		         Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
		         // An array, bare value, empty body or malformed body fails in parse or in this
		         // cast, and the reply is an error.
		         LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
		         
		         // Connection settings are read only once the body has parsed into a map.
		         HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
		         
		         // This overwrites any client-sent createdBy with the session login. An existing
		         // key keeps its place, and a new key goes last.
		         mapJsonObj.put("createdBy", session.getAttribute("login"));		         
				 // The login is known to be non-null here because of the condition above.
				 JobDAO jobDAO = new JobDAO(mapConnection, session.getAttribute("login").toString());
	        	 // The DAO's returned string becomes the reply unchanged.
	        	 strJSONResult = jobDAO.enableDisable(mapJsonObj);
			}
        	else
			{
				// Plain text with no status set, covering both a missing login and a missing
				// SAVE_JOB permission.
				strJSONResult = "Access Denied";
			}
		}
        catch(Exception ex)
		{
			System.out.println("Error - " + ex.toString());			
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// A fixed message is all the client gets, and the exception text goes to standard
			// output.
			strJSONResult = "{\"message\": \"JETL - Job enable/disable failed - 500\"}";
		}
        out.print(strJSONResult);
        out.flush();
        out.close();
	}
}
