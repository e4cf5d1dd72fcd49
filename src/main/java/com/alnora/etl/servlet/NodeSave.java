/*
 * Saves a node. A request is rejected unless its body is declared as JSON. The session must hold a
 * login and a profile that grants SAVE_PUBLIC_PRIVATE_MANAGER. The body is parsed into an
 * insertion-ordered map, stamped with the session login as modifiedBy, and passed to NodeDAO.save.
 * The returned Node is serialized with Gson as the response; on a denied request or an exception,
 * the Node carries the message instead. Connection settings are loaded from the servlet context
 * through JiangUtils.loadServletParameter on every request.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Node;
import com.alnora.etl.dao.NodeDAO;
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

@WebServlet(name = "NodeSave", urlPatterns = { "/servlet/nodeSave" })
public class NodeSave extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the request body; the response charset is set on its own inside
	// doPost.
	String strEncoding = "UTF-8";

    // GET follows the same path as POST, so it also needs the JSON content type and the save
    // permission.
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }
    
    @SuppressWarnings("unchecked")
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    		String strJSONResult = "";
	    // Created up front so the catch block always has an object to put the exception text on,
	    // even when parsing fails before the DAO returns.
	    Node node = new Node();
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();

        Logger logger = new Logger();
        try {
            String strContentType = request.getContentType();
            // Only the prefix is compared, so a header such as application/json;charset=UTF-8
            // passes, while a missing header or text/plain stops here.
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
            // getSession creates a session when the request has none; a fresh session has no login
            // attribute, so it ends in the Access Denied branch.
            HttpSession session = request.getSession();
            // The && chain short-circuits, so the profile is cast and its permission list scanned
            // only after login and profile are both known to be non-null and not the empty string.
            if ((session.getAttribute("login")!=null && session.getAttribute("login").equals("")==false) 
            		&& (session.getAttribute("profile")!=null && session.getAttribute("profile").equals("")==false) 
            		&& ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "SAVE_PUBLIC_PRIVATE_MANAGER".equals(o.getPermissionShdesc()))) {
	
    			JSONParser jsonParser = new JSONParser();			
				// Objects are built as LinkedHashMap so the key order of the body is kept;
				// returning null for arrays lets json-simple use its default list type.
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
			  	// A body whose top level is not a JSON object fails this cast and lands in the
			  	// catch block.
			  	final LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
			  	
			  	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(),logger);
			  	// Done after parsing, so the session login replaces any modifiedBy value the
			  	// client put in the body.
			  	mapJsonObj.put("modifiedBy", session.getAttribute("login"));
				NodeDAO nodeDAO = new NodeDAO(mapConnection,session.getAttribute("login").toString());
				node = nodeDAO.save(mapJsonObj);				
            }else{
				node = new Node();
				node.setMessage("Access Denied");	            	
            }
        }catch(Exception ex){
        		// The exception text is returned inside the serialized node, and the HTTP status
        		// is left as it was.
        		node.setMessage(ex.toString());
            System.out.println("Error - " + ex.toString());
        }
		
		// A denied request is serialized the same way, so the client always gets a node object and
		// must read its message field.
		strJSONResult = new Gson().toJson(node);
        out.print(strJSONResult);
        out.flush();out.close();
    }
}
