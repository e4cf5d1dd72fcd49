/*
 * Deletes a responsible area described by a JSON request body, for a session that holds a
 * non-empty login and a profile granting DELETE_RESPONSIBLE_AREA. doGet forwards to doPost, which
 * checks the Content-Type first, then the session and permission. It then parses the body into an
 * ordered map, adds the login as "createdBy" and hands the map to ResponsibleAreaDAO.delete, whose
 * returned string becomes the reply. A refused caller gets "Access Denied", and any exception
 * during parsing or deletion gets a 500 message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.ResponsibleAreaDAO;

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
 * Servlet implementation class ResponsibleAreaDelete
 */
@WebServlet(
		name = "ResponsibleAreaDelete", 
		urlPatterns = "/servlet/responsibleAreaDelete")
public class ResponsibleAreaDelete extends HttpServlet 
{
	private static final long serialVersionUID = -271330871297525883L;
	/**
	 * Charset used to decode the request body before it is parsed.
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
			
			// startsWith lets "application/json; charset=UTF-8" through; a missing or different
			// type gets 406 and the method stops here.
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
			// A failure in the header check is only logged, and processing continues to the
			// session check.
			logger.info("Error - " + ex.toString());
		}
		
		try
		{
			HttpSession session = request.getSession();

			// The conditions short-circuit, so the profile is cast to Profile only once it is
			// known to be non-null and non-empty; a profile of another type throws
			// ClassCastException and ends in the 500 reply.
			if ((session.getAttribute("login") != null) && (!session.getAttribute("login").equals("")) &&
				(session.getAttribute("profile") != null) && (!session.getAttribute("profile").equals(""))
				  && ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(permission -> "DELETE_RESPONSIBLE_AREA".equals(permission.getPermissionShdesc()))
				 ) {			
			
				JSONParser jsonParser = new JSONParser();
	
				ContainerFactory orderedKeyFactory = new ContainerFactory() 
				{        
					public List creatArrayContainer() 
					{            
						return null;
					}
					
					// JSON objects in the body are built as LinkedHashMap, which keeps keys in
					// body order; the cast below depends on this.
					public Map createObjectContainer() 
					{            
						return new LinkedHashMap();
					}
				};
                  
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				
				// A body that is not a JSON object fails this cast and leads to the 500 reply.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
	
				//	mapConnection = Carrega os parametros de conexao com o banco.
	
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				// The session login is stored under "createdBy", replacing any such key sent in
				// the body, before the map reaches the DAO.
				mapJsonObj.put("createdBy", session.getAttribute("login"));
				
				// The login also goes to the DAO constructor, so the DAO gets the caller both here
				// and inside the map.
				ResponsibleAreaDAO responsibleAreaDAO = new ResponsibleAreaDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = responsibleAreaDAO.delete(mapJsonObj);
			}
			else
			{
				strJSONResult = "Access Denied";		    	
			}
		}
		catch (Exception ex)
		{
		    System.out.println("Error - " + ex.toString());
		    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		    strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}

		// This is the DAO result, "Access Denied", or the 500 error message after an exception.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
