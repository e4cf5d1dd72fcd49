/*
 * Saves a responsible area from a JSON request body, for a session holding a non-empty login and a
 * profile granting SAVE_RESPONSIBLE_AREA. doGet forwards to doPost, which rejects a non-JSON
 * Content-Type with 406. It then parses the body into an ordered map, stamps the login as
 * "modifiedBy" and passes the map to ResponsibleAreaDAO.save. Past the Content-Type check, the
 * reply is a ResponsibleArea serialized by Gson: the one save returns, one carrying "Access
 * Denied", or one carrying the exception text.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.ResponsibleArea;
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
 * Servlet implementation class ResponsibleAreaSave
 */
@WebServlet(
		name = "ResponsibleAreaSave", 
		urlPatterns = "/servlet/responsibleAreaSave")
public class ResponsibleAreaSave extends HttpServlet 
{
	private static final long serialVersionUID = -271330871297525883L;
	/**
	 * Charset used to decode the request body.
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
		
		// Created before the try so the catch block has an object to put the error message on,
		// even when the failure happens before save returns.
		ResponsibleArea responsibleArea = new ResponsibleArea();

		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();

		Logger logger = new Logger();

		try
		{
			String strContentType = request.getContentType();
			
			// startsWith accepts "application/json; charset=UTF-8"; a missing or other type gets
			// 406, and the method returns.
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

			if ((session.getAttribute("login") != null) && (!session.getAttribute("login").equals("")) &&
				(session.getAttribute("profile") != null) && (!session.getAttribute("profile").equals("")) 
				  && ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(permission -> "SAVE_RESPONSIBLE_AREA".equals(permission.getPermissionShdesc()))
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
						return new LinkedHashMap();
					}
				};
                  
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				
				// A body that is not a JSON object fails this cast, and the catch records the
				// exception text on the ResponsibleArea.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
	
				//	mapConnection = Carrega os parametros de conexao com o banco.
	
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
	
				// The session login overrides any "modifiedBy" value sent in the body.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));
				
				ResponsibleAreaDAO responsibleAreaDAO = new ResponsibleAreaDAO(mapConnection, session.getAttribute("login").toString());

				responsibleArea = responsibleAreaDAO.save(mapJsonObj);
			}
			else
			{
				responsibleArea = new ResponsibleArea();
				responsibleArea.setMessage("Access Denied");
				
			}
		}
		catch (Exception ex)
		{
			// The status is not changed, so the error reaches the caller only through the message
			// field of the serialized object.
			responsibleArea.setMessage(ex.toString());
			
		    System.out.println("Error - " + ex.toString());
		}
		
		// On "Access Denied" or an error, only the message is set; every other field keeps what a
		// new ResponsibleArea holds.
		strJSONResult = new Gson().toJson(responsibleArea);

		out.print(strJSONResult);
		out.flush();
		out.close();

	}
}
