/*
 * Deletes an OS command. The request body must be declared as JSON, and the session must hold a
 * login and a profile whose permissions include DELETE_OS_COMMAND. The body is parsed into an
 * insertion-ordered map, tagged with the session login under createdBy, and handed to
 * OSCommandDAO.delete; the string that call returns is written back unchanged. Callers without
 * that access get the plain text Access Denied. Exceptions turn into a fixed 500 JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.OSCommandDAO;
import com.alnora.etl.dao.Profile;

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

@WebServlet(name = "OSCommandDelete", urlPatterns = { "/servlet/osCommandDelete" })
public class OSCommandDelete extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the request body, independent of any charset the client declares.
	String strEncoding = "UTF-8";

    // GET is routed to doPost, so a delete can arrive by either method under the same checks.
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }
    
    @SuppressWarnings("unchecked")
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    		// Ends up holding the DAO result, Access Denied, or the 500 message, and is written
    		// out once at the end.
    		String strJSONResult = "";
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();

        Logger logger = new Logger();
        try {
            String strContentType = request.getContentType();
            // A prefix match, so application/json;charset=UTF-8 is accepted and a missing header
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
            // Short-circuiting keeps the Profile cast and permission scan from running until both
            // session attributes are non-null and non-empty; a profile without DELETE_OS_COMMAND
            // is denied.
            if ((session.getAttribute("login")!=null && session.getAttribute("login").equals("")==false) 
            		&& (session.getAttribute("profile")!=null && session.getAttribute("profile").equals("")==false) 
            		&& ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "DELETE_OS_COMMAND".equals(o.getPermissionShdesc()))) {
	
    			JSONParser jsonParser = new JSONParser();			
				// LinkedHashMap keeps the body's key order; the null array container makes
				// json-simple fall back to its default list.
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

			  	BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
			  	final Object jsonObj = jsonParser.parse(br,orderedKeyFactory);
			  	// A non-object body such as a bare array fails this cast and goes to the catch
			  	// block.
			  	final LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
			  	
			  	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(),logger);
			  	// Set after parsing, so the session login overwrites any createdBy value the
			  	// client sent; the login is also given to the DAO constructor.
			  	mapJsonObj.put("createdBy", session.getAttribute("login"));
				OSCommandDAO osCommandDAO = new OSCommandDAO(mapConnection,session.getAttribute("login").toString());
				// The DAO's returned text becomes the response body as is, so its format defines
				// what the client receives.
				strJSONResult = osCommandDAO.delete(mapJsonObj);
            }else{
				strJSONResult = "Access Denied";         	
            }
        }catch(Exception ex){
            // On any failure the client gets an error status and message.
            System.out.println("Error - " + ex.toString());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
        }
        
		// Written after the try block, so success, denial and error all share this single output
		// step.
		out.print(strJSONResult);
        out.flush();out.close();
    }
}
