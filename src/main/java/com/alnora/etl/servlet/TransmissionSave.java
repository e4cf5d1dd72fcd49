/*
 * Saves a transmission sent as JSON and always answers with a Transmission serialized by Gson.
 * After a JSON content-type check, the session must hold a non-empty login and profile, and the
 * profile must have the SAVE_TRANSMISSION permission. The body is parsed into an ordered map and
 * stamped with the login as modifiedBy. TransmissionDAO.save then returns the Transmission to
 * send. Denials and exceptions are also reported as a Transmission whose message field carries the
 * text.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.Transmission;
import com.alnora.etl.dao.TransmissionDAO;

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

@WebServlet(name = "TransmissionSave", urlPatterns = { "/servlet/transmissionSave" })
public class TransmissionSave extends HttpServlet {

  private static final long serialVersionUID = -271330871297525883L;
    String strEncoding = "UTF-8";
    
    // GET is handled exactly as POST, body and content-type requirements included.
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        String strJSONResult = "";
        // This empty Transmission is what gets serialized if save throws. The assignment from save
        // never happens in that case, so the client gets this object with only the exception text
        // set.
        Transmission transmission = new Transmission();
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        
        PrintWriter out = response.getWriter();
        
        Logger logger = new Logger();
        
        try {
		String strContentType = request.getContentType();
		// Content types that start with application/json, parameters allowed, continue. Others, or
		// none, get 406 and the method returns before any Transmission is serialized.
		if (strContentType == null || !strContentType.startsWith("application/json")) {		
			response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
			out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
			out.flush();
			out.close();
			return;
		}
        } catch (Exception ex) {
           // An exception in the content-type check is only logged, and the request proceeds.
           logger.info("Error - " + ex.toString());
        }
        
        try {            
            HttpSession session = request.getSession();
            // Short-circuiting keeps the Profile cast and permission scan from running until login
            // and profile are set and not empty. The save needs a permission whose short
            // description is SAVE_TRANSMISSION.
            if (   session.getAttribute("login")   != null && !session.getAttribute("login").equals("")
			&& session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")
			&& ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "SAVE_TRANSMISSION".equals(o.getPermissionShdesc()))) {
                JSONParser jsonParser = new JSONParser();
                // LinkedHashMap keeps the body's key order. The null array container lets the
                // parser use its default array type.
                ContainerFactory orderedKeyFactory = new ContainerFactory() {
                        public List creatArrayContainer() {
                                return null;
                        }

                        public Map createObjectContainer() {
                                return new LinkedHashMap();
                        }            
                };

                BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
                Object jsonObj = jsonParser.parse(br, orderedKeyFactory);                
                // A body that is not a JSON object fails this cast. The catch below records the
                // exception text in the message.
                LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;

		HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
                
                // Overwrites any client-supplied modifiedBy, so the saved record names the session
                // login.
                mapJsonObj.put("modifiedBy", session.getAttribute("login"));
                
                TransmissionDAO transmissionDAO = new TransmissionDAO(mapConnection, session.getAttribute("login").toString());
                                        
                transmission = transmissionDAO.save(mapJsonObj);
            } else {
            	transmission = new Transmission();
            	// A denial is a Transmission whose message is Access Denied, not a bare string as
            	// in the other endpoints.
            	transmission.setMessage("Access Denied");
            }                        
        } catch (Exception ex) {
        	// Unlike the other endpoints, no 500 status is set. The error travels only in the
        	// message field.
        	transmission.setMessage(ex.toString());
            System.out.println("Error - " + ex.toString());
        }
        
        // Gson writes whatever Transmission was reached: the saved one, the denial, or the initial
        // object with an error message.
        strJSONResult = new Gson().toJson(transmission);
        out.print(strJSONResult);
        out.flush();
        out.close();
    }
}
