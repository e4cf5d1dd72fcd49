/*
 * Returns every encoding as JSON to a caller whose session holds a login and a profile. GET and
 * POST share one handler. It checks that the Content-Type begins with application/json, then
 * checks the session. It then builds a DAO from connection settings in the servlet context and
 * writes out its JSON. The request body is never read.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.EncodingDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "EncodingGetAll", urlPatterns = {"/servlet/encodingGetAll"})
public class EncodingGetAll
        extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;

    String strEncoding = "UTF-8";

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET goes through the same content-type and session checks as POST.
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");

        PrintWriter out = response.getWriter();

        // A new logger is made for each request.
        Logger logger = new Logger();

        try {

            // The match is a case-sensitive prefix test. "application/json; charset=UTF-8" passes,
            // while a missing header or "text/plain" gets the 406 below.
            String strContentType = request.getContentType();

            // A missing Content-Type is rejected the same way as a wrong one.
            if (strContentType == null || strContentType.startsWith("application/json") == false) {

                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");

                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");

                out.flush();
                out.close();

                // Returning here skips the session check and the DAO query.
                return;
            }
        } catch (Exception ex) {
            // If the header check throws, it is only logged, and the request still goes on to the
            // session check.
            logger.info("Error - " + ex.toString());
        }

        String strJSONResult = "";
        try {

            // getSession creates a session when none exists. A fresh session has no login or
            // profile, so it is denied.
            HttpSession session = request.getSession();

            if (session.getAttribute("login") == null || session.getAttribute("login").equals("") || session.getAttribute("profile") == null || session.getAttribute("profile").equals("")) {

                // The denial is plain text with the status unchanged.
                strJSONResult = "Access Denied";

            } else {

                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

                // This DAO receives only the connection settings, not the login.
                EncodingDAO encodingDAO = new EncodingDAO(mapConnection);

                strJSONResult = encodingDAO.getAllJSON();
            }

        } catch (Exception ex) {

            // On failure the error goes to standard output, and a JSON error with status 500 is returned.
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
