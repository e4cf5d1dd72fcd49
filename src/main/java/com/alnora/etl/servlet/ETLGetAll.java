/*
 * Returns every ETL record as JSON to a caller whose session holds a login and a profile. GET and
 * POST share one handler. It checks the content type first and the session second. It then builds
 * a DAO from the servlet context's connection settings and the caller's login, and writes out the
 * DAO's JSON. The request body is never read.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ETLDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "ETLGetAll", urlPatterns = {"/servlet/etlGetAll"})
public class ETLGetAll
        extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;

    String strEncoding = "UTF-8";

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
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
            // while a missing header or "text/html" gets the 406 below.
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
            // If the header check throws, the exception is only logged, and the session check
            // still runs.
            logger.info("Error - " + ex.toString());
        }

        String strJSONResult = "";
        try {

            // getSession creates a session when none exists. A fresh session lacks login and
            // profile, so the caller gets Access Denied.
            HttpSession session = request.getSession();

            if (session.getAttribute("login") == null || session.getAttribute("login").equals("") || session.getAttribute("profile") == null || session.getAttribute("profile").equals("")) {

                // The denial is plain text and leaves the status unchanged.
                strJSONResult = "Access Denied";

            } else {

                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

                // Unlike the deploy-type DAO, this DAO also receives the login, as a string.
                ETLDAO etlDAO = new ETLDAO(mapConnection, session.getAttribute("login").toString());

                strJSONResult = etlDAO.getAllJSON();
            }
        } catch (Exception ex) {

            // On failure the error is printed to standard output, and a 500 status is returned.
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
