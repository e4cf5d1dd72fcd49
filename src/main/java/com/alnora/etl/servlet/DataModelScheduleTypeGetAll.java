/*
 * Returns all data model schedule types as JSON to a logged-in session. The Content-Type must
 * start with application/json, and the session must hold non-empty login and profile attributes. A
 * DataModelScheduleTypeDAO built from the servlet context's connection settings then supplies the
 * JSON string that is written back. The request body is never read, but the JSON Content-Type is
 * still required.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelScheduleTypeDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "DataModelScheduleTypeGetAll", urlPatterns = { "/servlet/dataModelScheduleTypeGetAll" })
public class DataModelScheduleTypeGetAll extends HttpServlet {
    private static final long serialVersionUID = -271330871297525883L;

    String strEncoding = "UTF-8";

    public DataModelScheduleTypeGetAll() {
        super();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET goes through the POST handler, so it too must send a JSON Content-Type even though
        // no body is used.
        this.doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType("application/json");
        // Set before getWriter so the writer encodes the reply as UTF-8.
        response.setCharacterEncoding("UTF-8");

        PrintWriter out = response.getWriter();

        Logger logger = new Logger();

        // A missing Content-Type is rejected the same way as a wrong one.
        try {
            String strContentType = request.getContentType();

            // A value such as application/json; charset=UTF-8 passes because only the prefix is
            // compared.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            // An exception during this check is only logged, and the request then goes on to the
            // session check.
            logger.info("Error - " + ex.toString());
        }

        String strJSONResult = "";
        try {
            HttpSession session = request.getSession();

            // Only non-empty login and profile attributes are checked here; no specific permission
            // is needed for this listing.
            if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null
                    && !session.getAttribute("profile").equals("")) {
                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
                // This DAO is given only the connection settings, not the session login.
                DataModelScheduleTypeDAO dmScheduleTypeDAO = new DataModelScheduleTypeDAO(mapConnection);

                strJSONResult = dmScheduleTypeDAO.getAllJSON();
            } else {
                // A denial sends the bare text Access Denied and sets no error status.
                strJSONResult = "Access Denied";
            }
        } catch (Exception ex) {
            // On any failure the reply is a 500 with a JSON message.
            System.out.println("Error - " + ex.toString());
            // Any exception from the session lookup, the settings load or the DAO ends here with
            // status 500.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
        }

        out.print(strJSONResult);
        out.flush();
        out.close();
    }
}
