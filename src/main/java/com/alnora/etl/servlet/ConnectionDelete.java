package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ConnectionDAO;
import com.alnora.etl.dao.Profile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

/**
 * Deletes the connection described by the JSON body. Requires a logged-in session whose profile
 * grants DELETE_CONNECTION. The reply is whatever the DAO returns, "Access Denied", or an error message
 * with status 500 on error.
 */
@WebServlet(name = "ConnectionDelete", urlPatterns = {"/servlet/connectionDelete"})
public class ConnectionDelete extends HttpServlet {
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
        // GET runs the same delete path, so it also needs a JSON content type and a body.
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
            // startsWith admits "application/json" with trailing parameters. A missing header is
            // refused with 406.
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
        try {
            HttpSession session = request.getSession();
            // Null checks come first, so the Profile cast and the permission scan only run when
            // both attributes exist. A non-Profile attribute throws into the catch.
            if (session.getAttribute("login") != null && session.getAttribute("login").equals("") == false &&
                    session.getAttribute("profile") != null && session.getAttribute("profile").equals("") == false &&
                    ((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch((permission) -> ("DELETE_CONNECTION".equals(permission.getPermissionShdesc())))
                    ) {
                JSONParser jsonParser = new JSONParser();
                // Objects become LinkedHashMap, keeping the key order of the body. Null for arrays
                // leaves json-simple on its JSONArray.
                ContainerFactory orderedKeyFactory = new ContainerFactory() {
                    public List creatArrayContainer() {
                        return null;
                    }

                    public java.util.Map createObjectContainer() {
                        return new LinkedHashMap();
                    }
                };
                BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), this.strEncoding));
                Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
                // Only a top-level JSON object passes this cast. Any other body ends in the catch
                // with an error reply.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
                // Put after parsing so the session login overrides any createdBy value in the
                // request.
                mapJsonObj.put("createdBy", session.getAttribute("login"));
                ConnectionDAO connectionDAO = new ConnectionDAO(mapConnection, session.getAttribute("login").toString());
                strJSONResult = connectionDAO.delete(mapJsonObj);
            } else {
                strJSONResult = "Access Denied";
            }
        } catch (Exception ex) {
            // A failed delete answers with an error message and a 500 status.
            System.out.println("Error - " + ex.toString());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Delete Failed - 500 - Internal Server Error\"}";
        }
        out.print(strJSONResult);
        out.flush();
        out.close();
    }

}
