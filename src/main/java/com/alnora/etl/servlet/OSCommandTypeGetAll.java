/*
 * Lists all OS command types as JSON. The request must declare a JSON content type even though its
 * body is never read. The session must hold a non-empty login and profile. The connection settings
 * come from the servlet context and feed OSCommandTypeDAO, whose getAllJSON text is written as the
 * response; otherwise the response is Access Denied or a fixed 500 message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.OSCommandTypeDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "OSCommandTypeGetAll", urlPatterns = { "/servlet/osCommandTypeGetAll" })
public class OSCommandTypeGetAll extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

    // GET and POST behave the same, including the content-type check.
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }
    
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Holds the DAO output, Access Denied, or the 500 message, and is printed once after the
		// try block.
		String strJSONResult = "";
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        Logger logger = new Logger();

        try {
            String strContentType = request.getContentType();
            // A request with no body still needs this header, because a null content type is
            // refused here.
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
            // Only login and profile presence are checked; no permission entry is required to list
            // the types.
            if ((session.getAttribute("login")!=null && session.getAttribute("login").equals("")==false) 
            		&& (session.getAttribute("profile")!=null && session.getAttribute("profile").equals("")==false)) { 
            	HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(),logger);
            	// Unlike the DAOs that save or delete, this one is built from the connection map
            	// alone, with no login.
            	OSCommandTypeDAO osCommandTypeDAO = new OSCommandTypeDAO(mapConnection);
            	// No request data reaches the DAO, so every allowed caller gets the same full
            	// list.
            	strJSONResult = osCommandTypeDAO.getAllJSON();
            }else{
			strJSONResult = "Access Denied";         	
            }
        }catch(Exception ex){
            // Errors are printed and the client receives an error status and message.
            System.out.println("Error - " + ex.toString());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
        }
        
        // Written once here for every branch, then the writer is closed.
        out.print(strJSONResult);
        out.flush();out.close();
    }
}
