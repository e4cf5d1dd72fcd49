/*
 * Runs a filtered connection lookup. It parses a JSON request body into an insertion-ordered map
 * and passes it unchanged to ConnectionDAO.getByFilterJSON, writing the DAO's string as the reply.
 * The request must declare a JSON content type. The session must hold non-empty login and profile
 * attributes; no specific permission is required. The DAO is built from connection settings read
 * from the servlet context and from the session login. Denied sessions get the text Access Denied,
 * and failures get a 500 with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ConnectionDAO;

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

@WebServlet(name = "ConnectionGetByFilter", urlPatterns = {"/servlet/connectionGetByFilter"})
public class ConnectionGetByFilter extends HttpServlet {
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
        // GET follows the POST path, so it too needs a JSON content type and body.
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
        String strJSONResult = "";
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        Logger logger = new Logger();
        try {
            String strContentType = request.getContentType();
            // The prefix test accepts "application/json; charset=UTF-8" but rejects a missing
            // header or any other type with 406, ending the request.
            if (strContentType == null || strContentType.startsWith("application/json") == false) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            // A failure inside the check is only logged; the method continues to the session test.
            logger.info("Error - " + ex.toString());
        }
        try {
            HttpSession session = request.getSession();
            // Short-circuit evaluation keeps equals off null attributes; any logged-in profile
            // passes, whatever its permissions.
            if (session.getAttribute("login") != null && session.getAttribute("login").equals("") == false &&
                    session.getAttribute("profile") != null && session.getAttribute("profile").equals("") == false) {
                JSONParser jsonParser = new JSONParser();
                // Objects become LinkedHashMaps so the filter map keeps the request's key order;
                // arrays fall back to the parser's default.
                ContainerFactory orderedKeyFactory = new ContainerFactory() {
                    public List creatArrayContainer() {
                        return null;
                    }

                    public Map createObjectContainer() {
                        return new LinkedHashMap();
                    }
                };
                BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), this.strEncoding));
                Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
                // Non-object JSON, such as a top-level array, fails this cast and is answered by
                // the catch with a 500.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
                // Connection settings are read from the servlet context again on each request.
                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
                // The session login is passed to the DAO as a string, but unlike the save and
                // delete paths it is not written into the filter map.
                ConnectionDAO connectionDAO = new ConnectionDAO(mapConnection, session.getAttribute("login").toString());
                strJSONResult = connectionDAO.getByFilterJSON(mapJsonObj);
            } else {
                // Written as plain text rather than JSON, with the status unchanged.
                strJSONResult = "Access Denied";
            }
        } catch (Exception ex) {
            // On failure the reply is a 500 with a JSON message.
            System.out.println("Error - " + ex.toString());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
        }
        // Whichever branch ran, exactly one string is written before the writer is closed.
        out.print(strJSONResult);
        out.flush();
        out.close();
    }

}
