/*
 * Passes a JSON request body to RestAPIDAO.delete for a session holding a non-empty login and a
 * profile granting DELETE_REST_API. doGet forwards to doPost, which first rejects a non-JSON
 * Content-Type with 406. It then checks the session and permission, parses the body into an
 * ordered map, adds the login as "createdBy" and calls the DAO. Any exception from parsing through
 * deletion turns into a 500 message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.RestAPIDAO;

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
 * Servlet implementation class RestAPIDelete
 */
@WebServlet(
		name = "RestAPIDelete", 
		urlPatterns = "/servlet/restAPIDelete")

public class RestAPIDelete extends HttpServlet 
{
	private static final long serialVersionUID = -271330871297525883L;
	/**
	 * Charset used to decode the request body before parsing.
	 */
	String strEncoding = "UTF-8";
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException 
	{
		doPost(request, response);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException 
	{
		String strJSONResult = "";

		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();

		Logger logger = new Logger();

		try
		{
			String strContentType = request.getContentType();
			
			// startsWith lets "application/json; charset=UTF-8" pass; a missing header, as on a
			// plain GET forwarded here, gets 406.
			if(strContentType == null || strContentType.startsWith("application/json") == false)
			{
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - " +
                        HttpServletResponse.SC_NOT_ACCEPTABLE + " - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - " +
                        HttpServletResponse.SC_NOT_ACCEPTABLE + " - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}
		catch (Exception ex)
		{
			// An exception in the header check is only logged, and the request continues.
			logger.info("Error - " + ex.toString());
		}
		
		try
		{
			HttpSession session = request.getSession();

			// The checks short-circuit, so the Profile cast runs only on a present, non-empty
			// profile; the permission must match "DELETE_REST_API" exactly, case included, since
			// equals is used.
			if ((session.getAttribute("login") != null) && (!session.getAttribute("login").equals("")) &&
				(session.getAttribute("profile") != null) && (!session.getAttribute("profile").equals("")) 
				  && ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(permission -> "DELETE_REST_API".equals(permission.getPermissionShdesc()))
				 ) {			
			
				JSONParser jsonParser = new JSONParser();
	
				ContainerFactory orderedKeyFactory = new ContainerFactory() 
				{        
					public List creatArrayContainer() 
					{            
						return null;
					}
					
					public Map createObjectContainer() 
					{            
						// Body objects are built as LinkedHashMap, which keeps key order and
						// matches the cast below.
						return new LinkedHashMap();
					}
				};
                  
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				
				// A body that is not a JSON object fails this cast, and a 500 error reply is sent.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
	
				//	mapConnection = Carrega os parametros de conexao com o banco.
	
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				// The session login replaces any "createdBy" key sent in the body.
				mapJsonObj.put("createdBy", session.getAttribute("login"));
				
				// The DAO also receives the login through its constructor, in addition to the map
				// entry.
				RestAPIDAO restAPIDAO = new RestAPIDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = restAPIDAO.delete(mapJsonObj);
			}
			else
			{
				strJSONResult = "Access Denied";		    	
			}
		}
		catch (Exception ex)
		{
		    System.out.println("Error - " + ex.toString());
		    // The status is set before printing, so the 500 goes out with the generic message; the
		    // exception text is written only to standard output.
		    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		    strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		// This is the DAO result, the plain text "Access Denied", or the 500 error message after
		// an exception.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
