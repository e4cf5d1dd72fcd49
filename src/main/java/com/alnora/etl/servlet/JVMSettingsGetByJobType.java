/*
 * Reads a JSON object from the request body and passes it to JVMSettingsDAO.getByJobTypeJSON, then
 * returns the DAO's string to a logged-in session. A non-JSON Content-Type header gets a 406. The
 * session must hold non-empty login and profile attributes. The body is then parsed into an
 * insertion-ordered map, and the connection parameters are loaded before the DAO call. A parse,
 * cast or DAO failure produces a 500 with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.JVMSettingsDAO;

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
 * Servlet implementation class JVMSettingsGetByJobType
 */
@WebServlet(urlPatterns = { "/servlet/jvmSettingsGetByJobType" }, name = "JVMSettingsGetByJobType")
public class JVMSettingsGetByJobType extends HttpServlet 
{
	private static final long serialVersionUID = -271330871297525883L;
	
	
	String strEncoding = "UTF-8";
	JiangUtils jUtils = null;
    /**
     * @see HttpServlet#HttpServlet()
     */
    public JVMSettingsGetByJobType() 
    {
        super();
        
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// GET goes through doPost too, so a GET needs both a JSON Content-Type header and a JSON
		// body.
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
        	// Errors in the header check are logged, and processing goes on.
        	logger.info("Error - " + ex.toString());
        }
        try
		{
        	HttpSession session = request.getSession();
        	// getSession creates a session if needed. A new one has no login attribute, so the
        	// body is never read.
        	if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals(""))
			{

				JSONParser jsonParser = new JSONParser();
				ContainerFactory orderedKeyFactory = new ContainerFactory() 
				{			 
					// Returning null makes the parser fall back to its own list type for JSON
					// arrays.
					public List creatArrayContainer() 
					{
						return null;
					}			 
					
					// Objects, nested ones included, become LinkedHashMaps, so key order follows
					// the body. The cast below depends on this container type.
					public Map createObjectContainer() 
					{
						return new LinkedHashMap();
					}			 
	
			     };		
	
		         // The body is decoded with strEncoding (UTF-8) whatever charset the Content-Type
		         // header names.
		         BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
		         Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
		         // A body that is a JSON array or a bare value fails this cast. An empty or
		         // malformed body fails in parse. Both end in the catch with an error reply.
		         LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;	         
		         // Loaded after parsing, so a bad body fails before any connection settings are
		         // read.
		         HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
					
		         JVMSettingsDAO jvmSettingsDAO = new JVMSettingsDAO(mapConnection);
	        	 // The parsed map goes to the DAO unchanged, and the DAO's returned string is
	        	 // written as the reply.
	        	 strJSONResult = jvmSettingsDAO.getByJobTypeJSON(mapJsonObj);
			}
        	else
			{
				// Plain text, sent without setting a status.
				strJSONResult = "Access Denied";
			}
		}
        catch(Exception ex)
		{
			System.out.println("Error - " + ex.toString());			
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// Only this fixed message reaches the client, and the exception text goes to standard
			// output.
			strJSONResult = "{\"message\": \"JETL - Request could not be processed - 500\"}";
		}
        out.print(strJSONResult);
        out.flush();
        out.close();
	}
}
