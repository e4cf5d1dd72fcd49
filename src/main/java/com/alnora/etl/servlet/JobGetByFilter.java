/*
 * Reads a JSON filter object from the request body and returns the string from
 * JobDAO.getByFilterJSON to a logged-in session. A non-JSON Content-Type header gets a 406.
 * Otherwise the session needs non-empty login and profile attributes, with no further permission
 * check. The body is parsed into an insertion-ordered map and given to a JobDAO built from the
 * connection parameters and the session login. Any exception yields a 500 with a fixed
 * filter-failure message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.JobDAO;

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
 * Servlet implementation class JobGetByFilter
 */
@WebServlet(urlPatterns = { "/servlet/jobGetByFilter" }, name = "JobGetByFilter")
public class JobGetByFilter extends HttpServlet 
{
	private static final long serialVersionUID = -271330871297525883L;
	
	
	String strEncoding = "UTF-8";
    
    /**
     * @see HttpServlet#HttpServlet()
     */
    public JobGetByFilter() 
    {
        super();
        
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// GET runs the same code, so it must also send a JSON Content-Type and a JSON body.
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
        	// Case-sensitive prefix check. "application/json; charset=UTF-8" passes, while a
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
        	// An exception here is logged only, and the request goes on.
        	logger.info("Error - " + ex.toString());
        }
        try
		{
	        // A session is created when none exists. Lacking a login attribute, it is denied
	        // before the body is read.
	        HttpSession session = request.getSession();
			
			// Unlike the delete and enable/disable handlers, no profile permission is checked
			// here.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals(""))
			{
				JSONParser jsonParser = new JSONParser();
				ContainerFactory orderedKeyFactory = new ContainerFactory() 
				{			 
					// A null array container makes the parser use its own list type.
					public List creatArrayContainer() 
					{
						return null;
					}			 
					
					// Objects become LinkedHashMaps in body key order, which the cast below
					// expects.
					public Map createObjectContainer() 
					{
						return new LinkedHashMap();
					}			 
	
			     };		
	
		         // The body is read as UTF-8 via strEncoding, ignoring any charset in the header.
		         BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
		         Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
		         // A body that is a JSON array or a bare value fails this cast. An empty or
		         // malformed body fails in parse. Either way the reply is an error.
		         LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
		         
		         // Connection settings are loaded only after the body parsed successfully.
		         HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				 // The login is known non-null from the condition above. Unlike delete, it is not
				 // added to the filter map.
				 JobDAO jobDAO = new JobDAO(mapConnection, session.getAttribute("login").toString());
				 
	        	 // The filter map is passed unchanged, and the DAO's string is written as the
	        	 // reply.
	        	 strJSONResult = jobDAO.getByFilterJSON(mapJsonObj);
			}
        	else
			{
				// Plain text with no status set.
				strJSONResult = "Access Denied";
			}
		}
        catch(Exception ex)
		{
			System.out.println("Error - " + ex.toString());			
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// This fixed message carries no status code or exception text, and the exception goes
			// to standard output.
			strJSONResult = "{\"message\": \"JETL - Job filter request failed\"}";
		}
		
        out.print(strJSONResult);
        out.flush();
        out.close();
	}
}
