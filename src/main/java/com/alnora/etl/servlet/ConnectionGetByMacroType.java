/*
 * Runs a connection lookup by macro type and tells the DAO which password-related permissions the
 * caller holds. It parses the JSON request body into an insertion-ordered map and stamps it with
 * the session login as modifiedBy. It then builds the subset of the profile's permissions matching
 * four fixed codes and passes both to ConnectionDAO.getByMacroTypeJSON. The request must declare a
 * JSON content type, and the session must hold non-empty login and profile attributes. Denied
 * sessions get the text Access Denied, and any exception gets a 500 with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ConnectionDAO;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.ProfilePermission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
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

@WebServlet(name = "ConnectionGetByMacroType", urlPatterns = {"/servlet/connectionGetByMacroType"})
public class ConnectionGetByMacroType extends HttpServlet {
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
        // GET is served the same way as POST, content-type check included.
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
            // Only content types starting with "application/json" continue; anything else, or no
            // header, gets 406 and the method returns.
            if (strContentType == null || strContentType.startsWith("application/json") == false) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            // Exceptions from the check are logged and do not stop the request.
            logger.info("Error - " + ex.toString());
        }
        try {
            HttpSession session = request.getSession();
            // Login alone gates the lookup; the profile's permissions affect only the list built
            // below, not access.
            if (session.getAttribute("login") != null && session.getAttribute("login").equals("") == false &&
                    session.getAttribute("profile") != null && session.getAttribute("profile").equals("") == false) {
                JSONParser jsonParser = new JSONParser();
                // LinkedHashMap objects keep the body's key order; null for arrays lets the parser
                // use its own default.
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
                // Only a top-level JSON object passes this cast. Any other body ends in the
                // catch.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
                // Connection settings come from the servlet context on every call.
                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
                // Replaces any client-supplied modifiedBy with the session login.
                mapJsonObj.put("modifiedBy", session.getAttribute("login"));
                ConnectionDAO connectionDAO = new ConnectionDAO(mapConnection, session.getAttribute("login").toString());
                // Holds the profile's permissions, in profile order, whose code is one of the four
                // password codes. For example, SAVE_BROWSER, SHOW_PASSWORD and
                // SQL_CLIENT_DEV_CONN_PASS give [SHOW_PASSWORD, SQL_CLIENT_DEV_CONN_PASS]; with no
                // match the list stays empty.
                ArrayList<ProfilePermission> lstPermission = new ArrayList<ProfilePermission>();
                // A profile attribute that is not a Profile fails this cast and is answered with a
                // 500.
                for (ProfilePermission profilePermission : ((Profile) session.getAttribute("profile")).getProfilePermission()) {
                    // A permission with a null short description throws here and ends in the
                    // catch.
                    if (profilePermission.getPermissionShdesc().equals("SHOW_PASSWORD") ||
                            profilePermission.getPermissionShdesc().equals("SQL_CLIENT_PROD_CONN_PASS") ||
                            profilePermission.getPermissionShdesc().equals("SQL_CLIENT_TEST_CONN_PASS") ||
                            profilePermission.getPermissionShdesc().equals("SQL_CLIENT_DEV_CONN_PASS")) {
                        // Duplicate permission entries in the profile are each copied, since
                        // nothing here checks for repeats.
                        lstPermission.add(profilePermission);
                    }
                }
                // The DAO receives the stamped body and the filtered permissions; everything else
                // in the profile is withheld from it.
                strJSONResult = connectionDAO.getByMacroTypeJSON(mapJsonObj, lstPermission);
            } else {
                // The reply body is the bare text Access Denied, not JSON, with the status left
                // unchanged.
                strJSONResult = "Access Denied";
            }
        } catch (Exception ex) {
            // On any failure the reply is a 500 with a JSON message.
            System.out.println("Error - " + ex.toString());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
        }
        // Exactly one string is written, whether it is the result, the denial or the error
        // message.
        out.print(strJSONResult);
        out.flush();
        out.close();
    }
}
