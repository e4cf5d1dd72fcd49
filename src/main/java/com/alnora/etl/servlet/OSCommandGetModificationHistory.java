/*
 * Returns the modification history of an OS command. The request body must be declared as JSON,
 * and the session needs a non-empty login and profile. The body is parsed into an
 * insertion-ordered map and passed unchanged to OSCommandDAO.getModificationHistoryJSON, whose
 * returned JSON text is written as the response. Sessions missing those attributes get the plain
 * text Access Denied. Exceptions produce a fixed 500 message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.OSCommandDAO;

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

@WebServlet(name = "OSCommandGetModificationHistory", urlPatterns = { "/servlet/osCommandGetModificationHistory" })
public class OSCommandGetModificationHistory extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the request body.
	String strEncoding = "UTF-8";

    // GET runs doPost, so the selecting keys must still come in a JSON body.
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }
    
    @SuppressWarnings("unchecked")
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    		// Holds the DAO result, Access Denied, or the 500 message, and is printed once at the
    		// end.
    		String strJSONResult = "";
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();

        Logger logger = new Logger();
        try {
            String strContentType = request.getContentType();
            // Only the prefix is checked, so application/json;charset=UTF-8 passes; a null header
            // is refused.
            if (strContentType == null || strContentType.startsWith("application/json")==false){
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();out.close();
                return;
            }
        }
        catch(Exception ex){
            logger.info("Error - " + ex.toString());
        }
        
        try{
            HttpSession session = request.getSession();
            // No permission entry is checked here; any session with a non-empty login and profile
            // may read the history.
            if ((session.getAttribute("login")!=null && session.getAttribute("login").equals("")==false) 
            		&& (session.getAttribute("profile")!=null && session.getAttribute("profile").equals("")==false)) { 
    			JSONParser jsonParser = new JSONParser();			
				// Parsed objects become LinkedHashMap so key order is preserved; the null array
				// container leaves arrays to the json-simple default.
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					@Override
					public List creatArrayContainer() {
						return null;
					}

					@Override
					public Map createObjectContainer() {
						return new LinkedHashMap();
					}

				};

			  	// The body is decoded with the fixed UTF-8 charset, not one taken from the request
			  	// header.
			  	BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
			  	final Object jsonObj = jsonParser.parse(br,orderedKeyFactory);
			  	// A body that is not a JSON object fails this cast, and the catch answers with an
			  	// error.
			  	final LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
			  	
			  	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(),logger);
				// The login goes to the DAO constructor only and is not written into the request
				// map.
				OSCommandDAO osCommandDAO = new OSCommandDAO(mapConnection,session.getAttribute("login").toString());
				// The DAO receives the parsed map as is and chooses which keys identify the
				// history to return.
				strJSONResult = osCommandDAO.getModificationHistoryJSON(mapJsonObj);

            }else{
				// Plain text, not JSON, even though the content type was set to application/json.
				strJSONResult = "Access Denied";         	
            }
        }catch(Exception ex){
            // On failure the client gets an error status and message.
            System.out.println("Error - " + ex.toString());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
        }
		
        // Every outcome is written here, and the writer is closed afterwards.
        out.print(strJSONResult);
        out.flush();out.close();
    }
}
