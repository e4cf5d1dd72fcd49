/*
 * Returns every physical model of a data model as a JSON string produced by
 * DataModelPhysicalModelDAO.getAllJSON. doPost still requires a content type starting with
 * application/json, even though no request body is read. It then needs a non-empty login and
 * profile in the session, with no permission check. Denial yields plain text, and any exception
 * yields a fixed JSON message with status 500.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelPhysicalModelDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "DataModelPhysicalModelGetAll", urlPatterns = {"/servlet/dataModelPhysicalModelGetAll"})
public class DataModelPhysicalModelGetAll extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;
    // Not used in this servlet, since no body is decoded.
    String strEncoding = "UTF-8";

    // GET is handled like POST, so a GET without a JSON content type is also refused.
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        Logger logger = new Logger();
        try {
            String strContentType = request.getContentType();
            // The content type is checked even though the body is never parsed; application/json;
            // charset=UTF-8 passes, and a missing header does not.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            // A failure here is only logged, and the session check still runs.
            logger.info("Error - " + ex.toString());
        }
        String strJSONResult = "";
        try {
            // getSession creates a session if none exists, which then fails the login check.
            HttpSession session = request.getSession();
            // Only the presence of a non-empty login and profile is checked, with no permission
            // lookup.
            if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
                    && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
                DataModelPhysicalModelDAO dataModelPhysicalModelDAO = new DataModelPhysicalModelDAO(mapConnection, session.getAttribute("login").toString());
                // The DAO's JSON string is written out unchanged.
                strJSONResult = dataModelPhysicalModelDAO.getAllJSON();
            } else {
                // Sent as plain text with the default status, not as JSON.
                strJSONResult = "Access Denied";
            }
        } catch (Exception ex) {
            // A failure returns an error status with a JSON message.
            System.out.println("Error - " + ex.toString());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
        }
        out.print(strJSONResult);
        out.flush();
        out.close();
    }

}
