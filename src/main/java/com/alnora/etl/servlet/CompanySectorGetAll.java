package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.CompanySectorDAO;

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
 * Lists all company sectors as JSON for any session holding both login and profile. Only the
 * content type header is checked; the body is never read.
 */
@WebServlet(name = "CompanySectorGetAll", urlPatterns = {"/servlet/companySectorGetAll"})
public class CompanySectorGetAll extends HttpServlet {
    private static final long serialVersionUID = -271330871297525883L;
    String strEncoding = "UTF-8";

    /** 
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET is handled exactly like POST and likewise needs a JSON content type.
        doPost(request, response);
    }

    /** 
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        Logger logger = new Logger();
        try {
            String strContentType = request.getContentType();
            // startsWith admits a media type followed by parameters such as a charset. A missing
            // header is refused with 406.
            if (strContentType == null || strContentType.startsWith("application/json") == false) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            logger.info("Error - " + ex.toString());
        }
        // Replaced by an error message with a 500 status if the lookup throws.
        String strJSONResult = "";
        try {
            HttpSession session = request.getSession();
            if (session.getAttribute("login") != null && session.getAttribute("login").equals("") == false &&
                    session.getAttribute("profile") != null && session.getAttribute("profile").equals("") == false) {
                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
                CompanySectorDAO companySectorDAO = new CompanySectorDAO(mapConnection);
                strJSONResult = companySectorDAO.getAllJSON();
            } else {
                // A bare string rather than JSON, so callers must check for it.
                strJSONResult = "Access Denied";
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
