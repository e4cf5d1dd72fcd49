/*
 * Returns every Twitter record as JSON for any logged-in session. The request must still carry a
 * JSON content type, although no body is read. The session must hold a non-empty login and
 * profile. TwitterDAO.getAllJSON then produces the string that is written back. No profile
 * permission is checked, and exceptions after the content-type check lead to status 500 with a
 * fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.TwitterDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "TwitterGetAll", urlPatterns = { "/servlet/twitterGetAll" })
public class TwitterGetAll extends HttpServlet {

  private static final long serialVersionUID = -271330871297525883L;
    String strEncoding = "UTF-8";
    Logger logger = new Logger();
    
    // GET is forwarded to doPost, so a GET must also declare a JSON content type.
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        String strJSONResult = "";
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        
        PrintWriter out = response.getWriter();
        
        Logger logger = new Logger();
        
        try {
		String strContentType = request.getContentType();
		// The content type is required even though this endpoint ignores the body. A null or
		// non-JSON type returns 406 at once.
		if (strContentType == null || !strContentType.startsWith("application/json")) {		
			response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
			out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
			out.flush();
			out.close();
			return;
		}
        } catch (Exception ex) {
           // A failure during the content-type check is logged, and the session check still runs.
           logger.info("Error - " + ex.toString());
        }
        
        try {            
            // getSession creates a session if none came with the request.
            HttpSession session = request.getSession();
            // Only a present, non-empty login and profile are required. No permission is looked up
            // for reading all records.
            if (   session.getAttribute("login")   != null && !session.getAttribute("login").equals("")
			&& session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {		
		// Connection settings are loaded from the servlet context on each call and combined with
		// the session login to build the DAO.
		HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
                TwitterDAO twitterDAO = new TwitterDAO(mapConnection, session.getAttribute("login").toString());
                                        
                strJSONResult = twitterDAO.getAllJSON();
            } else {
                // A caller without a valid session gets the text Access Denied with the default
                // status.
                strJSONResult = "Access Denied";
            }                        
        } catch (Exception ex) {
            // Exception details reach standard output only. The body carries the fixed 500
            // message.
            System.out.println("Error - " + ex.toString());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
        }
        
        // On any exception above, a JSON error message is sent with a 500 status.
        out.print(strJSONResult);
        out.flush();
        out.close();
    }
}
