/*
 * Lists the files for a connection described in the JSON body, returning the JSON produced by
 * FileCustomFileChooseDAO, for any session user with a non-empty login and profile. The body must
 * be declared application/json and is parsed into an insertion-ordered map. That map goes, with
 * servlet-context connection settings and the session login, to
 * getFileCustomChoosegetByConnectionJSON. Its string is written back. Unlike some sibling
 * servlets, errors after the content-type check are recorded through Logger, and every such
 * failure becomes the same 500 message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.FileCustomFileChooseDAO;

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

@WebServlet(name = "FilesFromConnectionGetAll", urlPatterns = { "/servlet/filesFromConnectionGetAll" })
public class FilesFromConnectionGetAll extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	
	// Decodes the request body only; the reply charset is set separately.
	String strEncoding = "UTF-8";
  
    public FilesFromConnectionGetAll() {
        super();
    }

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET runs the same checks, so it still needs a JSON Content-Type and body.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		
		// Done before getWriter so the writer uses UTF-8.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		
		PrintWriter out = response.getWriter();
		
		Logger logger = new Logger();
		
		// verify the type of content, it must be JSON
		try {
			String strContentType = request.getContentType();
			// Null or non-JSON types are refused with 406; a charset parameter after
			// application/json still passes.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");	
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();				
				return; 
			}
		} catch(Exception ex) {
			// The check's own failure is logged and processing continues.
			logger.info("Error - " + ex.toString());
		}
		
		try {
			// A new session created here has no login, which leads to the denial branch.
			HttpSession session = request.getSession();
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("") ||
				session.getAttribute("profile") == null || session.getAttribute("profile").equals("")) {
				// Sent as plain text with the default status.
				strJSONResult = "Access Denied";
			} else {
				JSONParser jsonParser = new JSONParser();

				// Define a base map class
		        ContainerFactory orderedKeyFactory = new ContainerFactory() { 
		            // Null lets json-simple use its default JSONArray for arrays.
		            public List<?> creatArrayContainer() { 
		               return null; 
		            } 
		            
		            public Map<?, ?> createObjectContainer() { 
		               // Keeps body key order in the map passed to the DAO.
		               return new LinkedHashMap<>(); 
		            } 
		        }; 
		        
		        BufferedReader br = new BufferedReader(new InputStreamReader(
						request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A top-level array or scalar fails this cast and ends in the 500 reply.
				LinkedHashMap<?,?> mapJsonObj = (LinkedHashMap<?,?>) jsonObj;

				// Settings are reloaded from the servlet context per request.
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);		
				
				// The session check above ensures login is non-null before toString.
				FileCustomFileChooseDAO fileCustomFileChooseDAO = new FileCustomFileChooseDAO(mapConnection, 
						session.getAttribute("login").toString());
				// Any exception from parsing or from the DAO is caught below and answered with
				// an error status and message.
				strJSONResult = fileCustomFileChooseDAO.getFileCustomChoosegetByConnectionJSON(mapJsonObj);
			}
		} catch(Exception ex) {
			logger.info("Error - " + ex.toString());
			// Bad JSON, a non-object body and DAO failures all get this one 500 reply; none is
			// answered with 400.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Error - 500 - Internal Server Error\"}";
		}

		out.print(strJSONResult);
        out.flush();
        out.close();		
	}
}
