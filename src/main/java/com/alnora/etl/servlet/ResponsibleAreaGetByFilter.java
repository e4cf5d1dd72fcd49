/*
 * Looks up responsible areas that match a JSON filter object sent in the request body, for a
 * session with a non-empty login and profile. doGet forwards to doPost, which rejects a non-JSON
 * Content-Type with 406. It then parses the body into an ordered map and passes it to
 * ResponsibleAreaDAO.getByFilterJSON, whose string is the reply. Its error path tells client
 * errors from server errors: parse and cast failures give 400, and any other exception gives 500.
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
import org.json.simple.parser.ParseException;

/**
 * Servlet implementation class ResponsibleAreaGetByFilter
 */
@WebServlet(
		name = "ResponsibleAreaGetByFilter", 
		urlPatterns = "/servlet/responsibleAreaGetByFilter")
public class ResponsibleAreaGetByFilter extends HttpServlet 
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

		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();

		Logger logger = new Logger();

		try
		{
			String strContentType = request.getContentType();
			
			// startsWith accepts parameters after the type, for example "application/json;
			// charset=UTF-8"; a missing header gets 406.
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
			// A failure here is only logged, and the request goes on.
			logger.info("Error - " + ex.toString());
		}
		
		try
		{
			// getSession creates a session if none exists, so a caller without one is refused by
			// the attribute checks below.
			HttpSession session = request.getSession();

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
					
					// JSON objects are built as LinkedHashMap, so the filter keys keep the order
					// they had in the body.
					public Map createObjectContainer() 
					{            
						return new LinkedHashMap();
					}
				};
                  
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				
				// An array or scalar body fails this cast; the exception is printed and an error
				// reply is sent.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
	
				//	mapConnection = Carrega os parametros de conexao com o banco.
	
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				ResponsibleAreaDAO responsibleAreaDAO = new ResponsibleAreaDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = responsibleAreaDAO.getByFilterJSON(mapJsonObj);
			}
			else
			{
				strJSONResult = "Access Denied";		    	
			}
		}
		catch (Exception ex)
		{
		    System.out.println("Error - " + ex.toString());
		    // For example, a body of "{bad" throws ParseException and yields status 400 with the
		    // message "JETL - Error - 400", while another kind of exception from the DAO yields
		    // 500. A ClassCastException raised anywhere in the try, not only at the body cast,
		    // also maps to 400.
		    int iStatus = (ex instanceof ParseException || ex instanceof ClassCastException) ?
		    		HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		    response.setStatus(iStatus);
		    strJSONResult = "{\"message\": \"JETL - Error - " + iStatus + "\"}";
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
