package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.SMSTypeDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Returns every SMS type as JSON to a logged-in session. GET and POST behave the same.
 */
@WebServlet(name = "SMSTypeGetAll", urlPatterns = {"/servlet/smsTypeGetAll"})
public class SMSTypeGetAll extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;

    String strEncoding = "UTF-8";

    // One logger per servlet instance, so every request handled by this instance shares it.
    Logger logger = new Logger();


    /**
     * Handles the HTTP <code>GET</code> method by delegating to
     * <code>doPost</code>.
     *
     * @param request  servlet request
     * @param response servlet response
     *
     * @throws ServletException
     *                          if a servlet-specific error occurs
     * @throws IOException
     *                          if an I/O error occurs
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        doPost(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @param request  servlet request
     * @param response servlet response
     *
     * @throws ServletException
     *                          if a servlet-specific error occurs
     * @throws IOException
     *                          if an I/O error occurs
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
        IOException {

        // Replaced by an error message with an error status if the DAO call throws.
        String strJSONResult = "";

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();

        try {
            String strContentType = request.getContentType();
            // This is a prefix match, so "application/json; charset=UTF-8" passes as well as the
            // bare type.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
                    "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            logger.info("Error - " + ex.toString());
        }

        try {

            HttpSession session = request.getSession();

            // Both session attributes must be present and non-empty. An empty string counts as not
            // logged in.
            if ((session.getAttribute("login") == null) || (session.getAttribute("login").equals("")) ||
                (session.getAttribute("profile") == null) || (session.getAttribute("profile").equals(""))) {
                // Written as plain text even though the response type is JSON.
                strJSONResult = "Access Denied";
            } else {
                // Connection settings are reloaded from the servlet context on every request.
                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

                SMSTypeDAO smsTypeDAO = new SMSTypeDAO(mapConnection);
                strJSONResult = smsTypeDAO.getAllJSON();
            }


        } catch (Exception ex) {
            System.out.println("Error - " + ex.toString());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
        }
        out.print(strJSONResult);
        out.flush();
        out.close();
    }


}
