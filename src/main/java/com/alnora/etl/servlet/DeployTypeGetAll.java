/*
 * Returns every deploy type as JSON to a caller whose session holds a login and a profile. GET and
 * POST share one handler. It first requires a Content-Type beginning with application/json, then
 * checks the session, then builds a DAO from connection settings in the servlet context and writes
 * out its JSON. The request body is never read.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DeployTypeDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "DeployTypeGetAll", urlPatterns = {"/servlet/deployTypeGetAll"})
public class DeployTypeGetAll
        extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;

    String strEncoding = "UTF-8";
    // Created once with the servlet instance, so this logger is shared by every request the
    // servlet handles.
    Logger logger = new Logger();

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");

        PrintWriter out = response.getWriter();

        try {

            // The match is a case-sensitive prefix test. "application/json; charset=UTF-8" passes,
            // while "text/plain" or "Application/JSON" gets the 406 below.
            String strContentType = request.getContentType();

            // A missing Content-Type is rejected the same way as a wrong one.
            if (strContentType == null || strContentType.startsWith("application/json") == false) {

                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");

                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");

                out.flush();
                out.close();

                return;
            }
        } catch (Exception ex) {
            // If the header check itself throws, the exception is only logged, and the request
            // still goes on to the session check.
            logger.info("Error - " + ex.toString());
        }

        String strJSONResult = "";
        try {

            // getSession creates a session when none exists. A new session has no login or
            // profile, so the caller gets Access Denied.
            HttpSession session = request.getSession();

            if (session.getAttribute("login") == null || session.getAttribute("login").equals("") || session.getAttribute("profile") == null || session.getAttribute("profile").equals("")) {

                // This plain text is written with the status unchanged, under the JSON content
                // type set above.
                strJSONResult = "Access Denied";

            } else {

                // Connection settings are loaded from the servlet context again on every request
                // and passed to a new DAO.
                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

                DeployTypeDAO deployTypeDAO = new DeployTypeDAO(mapConnection);

                strJSONResult = deployTypeDAO.getAllJSON();
            }

        } catch (Exception ex) {

            // Errors go to standard output, and the response carries status 500 with an error message.
            System.out.println("Error - " + ex.toString());

            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

            strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
        }

        // The body is the DAO's JSON, the denial text, or the 500 message. Closing the writer ends
        // the response.
        out.print(strJSONResult);

        out.flush();
        out.close();
    }
}
