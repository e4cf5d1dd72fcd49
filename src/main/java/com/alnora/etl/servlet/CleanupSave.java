/*
 * Saves a cleanup record sent as a JSON body and answers with that record serialized by Gson. The
 * request must declare a JSON content type. The session must hold a non-empty login and a profile
 * whose permissions include SAVE_BROWSER. The body is parsed into an insertion-ordered map,
 * stamped with the session login as modifiedBy, and handed to CleanupDAO.save together with
 * connection settings from the servlet context. Every reply past the content-type check is a
 * single Cleanup object in JSON, with denials and errors carried in its message.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Cleanup;
import com.alnora.etl.dao.CleanupDAO;
import com.alnora.etl.dao.Profile;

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

@WebServlet(name = "CleanupSave", urlPatterns = {"/servlet/cleanupSave"})
public class CleanupSave extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;
    // Charset used to decode the request body, whatever charset the client declares.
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
        // GET takes the same path as POST, so a GET also needs a JSON content type and a JSON
        // body.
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
        // Starts as an empty Cleanup so the catch block has an object to put an error message on
        // even if save never returns.
        Cleanup cleanup = new Cleanup();
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        Logger logger = new Logger();
        try {
            String strContentType = request.getContentType();
            // startsWith lets parameters through, so "application/json; charset=UTF-8" passes,
            // while a missing header or "text/plain" ends the request with 406.
            if (strContentType == null || strContentType.startsWith("application/json") == false) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            // An exception here is only logged, and processing goes on to the session check.
            logger.info("Error - " + ex.toString());
        }
        try {
            HttpSession session = request.getSession();
            // The && chain short-circuits, so the Profile cast and the permission scan run only
            // after both attributes are found non-null and not equal to the empty string.
            if (session.getAttribute("login") != null && session.getAttribute("login").equals("") == false &&
                    session.getAttribute("profile") != null && session.getAttribute("profile").equals("") == false &&
                    ((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch((permission) -> ("SAVE_BROWSER".equals(permission.getPermissionShdesc())))
                    ) {
                JSONParser jsonParser = new JSONParser();
                // Objects are built as LinkedHashMaps so the map keeps the key order of the
                // request body; returning null for arrays leaves them to the parser's own default.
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
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
                // Overwrites any modifiedBy the client sent, so the saved record names the session
                // login.
                mapJsonObj.put("modifiedBy", session.getAttribute("login"));
                CleanupDAO cleanupDAO = new CleanupDAO(mapConnection, session.getAttribute("login").toString());
                cleanup = cleanupDAO.save(mapJsonObj);
            } else {
                cleanup = new Cleanup();
                cleanup.setMessage("Access Denied");
            }
        } catch (Exception ex) {
            // The error text goes into the message of whichever Cleanup is current; the status is
            // not changed, so errors reach the client as an ordinary JSON reply.
            cleanup.setMessage(ex.toString());
            System.out.println("Error - " + ex.toString());
        }
        // The Cleanup returned by save, or the one built above, is what the client receives.
        strJSONResult = new Gson().toJson(cleanup);
        out.print(strJSONResult);
        out.flush();
        out.close();
    }

}
