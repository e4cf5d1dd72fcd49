/*
 * Answers with the JSON that ResponsibleAreaDAO.getModificationHistoryJSON builds from a JSON
 * object in the request body, for a session holding a non-empty login and profile. doGet forwards
 * to doPost, which rejects a non-JSON Content-Type with 406. It then checks the session, parses
 * the body into an ordered map and passes the map to the DAO. The DAO's string, "Access Denied",
 * or a 500 message is written as the reply.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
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
 * Servlet implementation class ResponsibleAreaGetModificationHistory
 */
@WebServlet(
		name = "ResponsibleAreaGetModificationHistory", 
		urlPatterns = "/servlet/responsibleAreaGetModificationHistory")
public class ResponsibleAreaGetModificationHistory extends HttpServlet 
{
	private static final long serialVersionUID = -271330871297525883L;
	/**
	 * Charset for decoding the request body.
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
			
			// A header such as "application/json; charset=UTF-8" passes; a missing or different
			// type gets 406, and nothing else runs.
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
			// An exception in the header check is logged, and processing continues to the session
			// check.
			logger.info("Error - " + ex.toString());
		}
		
		try
		{
			HttpSession session = request.getSession();

			// All four conditions must hold; an absent or empty login or profile leads to "Access
			// Denied" with the default status.
			if ((session.getAttribute("login") != null) && (!session.getAttribute("login").equals("")) &&
					(session.getAttribute("profile") != null) && (!session.getAttribute("profile").equals("")))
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
						// Objects parsed from the body become LinkedHashMap instances, which keep
						// key order and match the cast below.
						return new LinkedHashMap();
					}
				};
                  
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				
				// A body that is not a JSON object fails this cast, and an error reply is sent.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
	
				//	mapConnection = Carrega os parametros de conexao com o banco.
	
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				ResponsibleAreaDAO responsibleAreaDAO = new ResponsibleAreaDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = responsibleAreaDAO.getModificationHistoryJSON(mapJsonObj);
			}
			else
			{
				strJSONResult = "Access Denied";		    	
			}
		}
		catch (Exception ex)
		{
		    // Errors here go to the Logger rather than standard output, and every exception type,
		    // a malformed body included, gets 500.
		    logger.info("Error - " + ex.toString());
		    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		    strJSONResult = "{\"message\": \"JETL - Error reading modification history - " +
		            HttpServletResponse.SC_INTERNAL_SERVER_ERROR + "\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
