/*
 * Returns WhatsApp records that match a JSON filter for /servlet/whatsAppGetByFilter, with GET
 * handled exactly as POST. The request must have a JSON content type and a session with non-empty
 * login and profile attributes; no permission is checked. The body is parsed into an
 * insertion-ordered map and passed unchanged to WhatsAppDAO.getByFilterJSON, whose string is
 * written back. Errors from a malformed body get 400, and other failures get 500.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.WhatsAppDAO;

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
 * Servlet implementation class WhatsAppGetByFilter
 */
@WebServlet(name = "WhatsAppGetByFilter", urlPatterns = { "/servlet/whatsAppGetByFilter" })
public class WhatsAppGetByFilter extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";
	
    public WhatsAppGetByFilter() {
        super();
    }

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {		
		// GET shares the POST path, so it too needs a JSON content type and body.
		doPost(request,response);
	}

	@SuppressWarnings("rawtypes")
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {	
		
		String strJSONResult = "";
		
		response.setContentType("application/json");	
		response.setCharacterEncoding("UTF-8");	
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		
		try{
			String strContentType = request.getContentType();
			
			// A missing Content-Type gives null here and is rejected with 406 like any other type.
			if(strContentType == null || strContentType.startsWith("application/json") == false){
				// The prefix test accepts "application/json;charset=UTF-8" and rejects
				// "text/plain", and the return ends the request.
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}catch(Exception ex){
			// A failure here is only logged, and processing continues.
			logger.info("Error - " + ex.toString());
		}
		
		try{		
			// Creates a session if none exists; such a session has no login and falls through to
			// Access Denied.
			HttpSession session = request.getSession();
			
			// Only the presence of login and profile is checked here, with no permission lookup.
			if((session.getAttribute("login") != null && session.getAttribute("login").equals("") == false)
					&& (session.getAttribute("profile") != null && session.getAttribute("profile").equals("") == false)
					) {	
				JSONParser jsonParser = new JSONParser();
				// LinkedHashMap keeps filter keys in body order; a null array container makes
				// json-simple use its default array type.
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
				    public List creatArrayContainer() {
				        return null;
				    }
				    public Map createObjectContainer() {
				        return new LinkedHashMap();
				    }				    
				};
				
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A body that is not a JSON object fails this cast. The catch below answers it with 400.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				
				WhatsAppDAO whatsAppDAO = new WhatsAppDAO(
																		mapConnection, 
																		session.getAttribute("login").toString());
				// The filter map reaches the DAO exactly as sent, with no server-side fields
				// added.
				strJSONResult = whatsAppDAO.getByFilterJSON(mapJsonObj);
			}
			else {
				// Plain text with the default status rather than JSON.
				strJSONResult = "Access Denied";
			}
		}catch(Exception ex) {
			System.out.println("Error - " + ex.toString());
			// A ParseException from malformed JSON or a ClassCastException from a non-object body
			// maps to 400, and anything else, such as a DAO failure, maps to 500; both get the
			// same generic message.
			response.setStatus((ex instanceof ParseException || ex instanceof ClassCastException)
					? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Request could not be processed\"}";
		}
		
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
