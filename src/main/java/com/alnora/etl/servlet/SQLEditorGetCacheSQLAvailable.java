/*
 * Asks ConnectionDAO.sqlEditorGetCacheSQLAvailable for the editor's cached-SQL information and
 * writes its string back as the JSON response. doGet sends every request to doPost, which checks
 * in order the Content-Type, the session login and SQL_EDITOR permission on the Profile, then
 * parses the body into an insertion-ordered map and requires a connectionID that is neither empty
 * nor "0". Access denial, an invalid connection and any exception each become a Gson-serialized
 * Connection with an "Error - " message, and the HTTP status is not changed. A fresh DAO is made
 * each time from the servlet context parameters and the login, so nothing is kept between calls.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Connection;
import com.alnora.etl.dao.ConnectionDAO;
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

@WebServlet(name = "SQLEditorGetCacheSQLAvailable", urlPatterns = {"/servlet/sqlEditorGetCacheSQLAvailable"})
public class SQLEditorGetCacheSQLAvailable extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;

    // Used to decode the request body; one instance field serves every request but is never
    // changed.
    String strEncoding = "UTF-8";

    /**
     * Handles the HTTP <code>GET</code> method.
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
        // A GET is held to the same application/json Content-Type rule, so a bare GET gets the 406
        // reply.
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
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        // Every path below assigns the reply text before it is printed.
        String strJSONResult = "";

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();

        // Created per request; also handed to the loader of the servlet parameters.
        Logger logger = new Logger();

        try {
            String strContentType = request.getContentType();
            // Null is tested first so startsWith never runs on a missing header;
            // "application/json; charset=UTF-8" passes.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
                    "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                // The return stops the request before the session is touched or the body read.
                return;
            }
        } catch (Exception ex) {
            // Only logged: processing then moves on to the session check.
            logger.info("Error - " + ex.toString());
        }

        try {

            HttpSession session = request.getSession();

            // Each test guards the next: the equals calls need non-null attributes and the Profile
            // cast needs a non-empty profile; anyMatch is true once any permission's short
            // description is "SQL_EDITOR".
            if ((session.getAttribute("login") == null) || (session.getAttribute("login").equals("")) ||
                (session.getAttribute("profile") == null) || (session.getAttribute("profile").equals(""))
                    || !((Profile) session.getAttribute("profile")).getProfilePermission().stream()
                       .anyMatch(o -> "SQL_EDITOR".equals(o.getPermissionShdesc()))) {
                // Access Denied - User without Permission
                Connection connectionResult = new Connection();
                connectionResult.setMessage("Error - Access Denied");
                Gson gson = new Gson();
                strJSONResult = gson.toJson(connectionResult);
            } else {

                JSONParser jsonParser = new JSONParser();
                // Keep JSON object keys in input order
                ContainerFactory orderedKeyFactory = new ContainerFactory() {
                    public List creatArrayContainer() {
                        // Null lets the parser use its default list for JSON arrays, so only
                        // objects become LinkedHashMap.
                        return null;
                    }

                    public Map createObjectContainer() {
                        return new LinkedHashMap();
                    }

                };

                // The body is read in full using strEncoding, regardless of any charset named in
                // the Content-Type.
                BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
                Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
                // A top-level array or scalar fails this cast; the outer catch reports it like a
                // parse error.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

                ConnectionDAO connectionDAO = null;

                // Ids are compared as text, so a missing key, "", the number 0 and the string "0"
                // are all refused.
                if ((mapJsonObj.get("connectionID") == null) || (mapJsonObj.get("connectionID").toString().equals("")) ||
                    (mapJsonObj.get("connectionID").toString().equals("0"))) {
                    // Invalid Connection
                    Connection connectionResult = new Connection();
                    connectionResult.setMessage("Error - Invalid Connection");
                    Gson gson = new Gson();
                    strJSONResult = gson.toJson(connectionResult);
                } else {
                    // The DAO gets the session login; the null check above guarantees toString has
                    // a value to call.
                    connectionDAO = new ConnectionDAO(mapConnection, session.getAttribute("login").toString());
                    // The entire parsed map goes to the DAO, and its returned string is sent back
                    // unchanged.
                    strJSONResult = connectionDAO.sqlEditorGetCacheSQLAvailable(mapJsonObj);
                }
            }

        } catch (Exception ex) {
            System.out.println("Error - " + ex.toString());
            Connection connectionResult = new Connection();
            // ex.toString() puts the exception class and message into the reply.
            connectionResult.setMessage("Error - " + ex.toString());
            Gson gson = new Gson();
            strJSONResult = gson.toJson(connectionResult);
        }
        // Printed once and closed, ending the response on every path.
        out.print(strJSONResult);
        out.flush();
        out.close();
    }


}
