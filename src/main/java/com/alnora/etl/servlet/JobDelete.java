/*
 * Deletes a job through JobDAO.delete for a session whose Profile grants the DELETE_JOB
 * permission. A non-JSON Content-Type header gets a 406. The session must hold non-empty login and
 * profile attributes, and one of the profile's permissions must have the short description
 * DELETE_JOB. The JSON body is parsed into an ordered map, and the session login is stamped into
 * it as createdBy. The login is also given to the DAO, and the DAO's string is returned. Any
 * exception yields a 500 with a fixed job-delete message.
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
 * Servlet implementation class JobDelete
 */
@WebServlet(urlPatterns = { "/servlet/jobDelete" }, name = "JobDelete")
public class JobDelete extends HttpServlet 
{
	private static final long serialVersionUID = -271330871297525883L;
	
	String strEncoding = "UTF-8";
    
    /**
     * @see HttpServlet#HttpServlet()
     */
    public JobDelete() 
    {
        super();
        
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// GET is treated like POST, so a delete can arrive by GET if it carries the JSON header
		// and body.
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
        	// Case-sensitive prefix test. "application/json; charset=UTF-8" passes, while a
        	// missing header gets 406.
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
        	// A failure in the header check is logged only, and the request continues.
        	logger.info("Error - " + ex.toString());
        }
        try
		{
        	// The checks below stop at the first false one, so the Profile cast runs only after
        	// login and profile pass. The permission test uses "DELETE_JOB".equals, so a
        	// permission with a null short description simply does not match, and "delete_job"
        	// does not match either.
        	HttpSession session = request.getSession();
        	
        	// The profile attribute must be a Profile. Any other type throws in the cast and ends
        	// in the catch with an error reply. An empty permission list means denial.
        	if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && 
    				session.getAttribute("profile") != null && !session.getAttribute("profile").equals("") &&
    				((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o1 -> "DELETE_JOB".equals(o1.getPermissionShdesc()))	
    			)	
			{
				JSONParser jsonParser = new JSONParser();
				ContainerFactory orderedKeyFactory = new ContainerFactory() 
				{			 
					// Null makes the parser use its own list type for arrays.
					public List creatArrayContainer() 
					{
						return null;
					}			 
					
					// JSON objects become LinkedHashMaps that keep body key order, which the cast
					// below requires.
					public Map createObjectContainer() 
					{
						return new LinkedHashMap();
					}			 
	
			     };		
	
		         // Decoded as UTF-8 from strEncoding, regardless of any charset in the header.
		         BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
		         Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
		         // A JSON array, bare value, empty body or malformed body fails here or in parse,
		         // and the reply is an error.
		         LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
		         
		         // Connection settings are loaded only after the body parsed into a map.
		         HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
		         
		         // put replaces a createdBy sent by the client with the session login. A replaced
		         // key keeps its position in the LinkedHashMap, while a new one is appended at the
		         // end.
		         mapJsonObj.put("createdBy", session.getAttribute("login"));		         
				 // The login cannot be null here, because the condition above required it.
				 JobDAO jobDAO = new JobDAO(mapConnection, session.getAttribute("login").toString());
	        	 // The string returned by delete is sent as the reply without change.
	        	 strJSONResult = jobDAO.delete(mapJsonObj);
			}
        	else
			{
				// Plain text with no status set, covering both a missing login and a missing
				// DELETE_JOB permission.
				strJSONResult = "Access Denied";
			}
		}
        catch(Exception ex)
		{
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// The client sees only this message, and the exception text goes to standard output
			// after the status is set.
			strJSONResult = "{\"message\": \"JETL - Job delete failed - 500 - Internal Server Error\"}";
			System.out.println("Error - " + ex.toString());			
		}
        out.print(strJSONResult);
        out.flush();
        out.close();
	}
}
