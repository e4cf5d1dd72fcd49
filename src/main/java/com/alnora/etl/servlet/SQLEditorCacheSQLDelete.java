/*
 * Passes a JSON request body to ConnectionDAO.sqlEditorCacheSQLDelete and returns the DAO's string
 * unchanged as the response body. doGet and doPost share a single path: a Content-Type check that
 * answers 406 and stops, a session check for a non-empty login and a Profile holding SQL_EDITOR,
 * parsing of the body into an insertion-ordered map, and validation of connectionID. Each
 * rejection after the Content-Type check, and any exception, becomes a Gson-serialized Connection
 * carrying only an "Error - " message, written with the default status. No state is kept between
 * requests: the DAO is created per call with the servlet context parameters and the login.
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

@WebServlet(name = "SQLEditorCacheSQLDelete", urlPatterns = {"/servlet/sqlEditorCacheSQLDelete"})
public class SQLEditorCacheSQLDelete extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;

    // Decodes the request body; it is read only and shared by every request the servlet handles.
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
        // Both HTTP methods need an application/json Content-Type, so a plain browser GET is
        // refused with 406.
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

        // Set by exactly one of the branches below and printed once at the end.
        String strJSONResult = "";

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();

        // A new logger per request; it receives the Content-Type check error and is passed to the
        // parameter loader.
        Logger logger = new Logger();

        try {
            String strContentType = request.getContentType();
            // A null Content-Type is refused before startsWith runs;
            // "application/json;charset=UTF-8" is accepted.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
                    "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                // Returning here skips the session and body handling completely, so nothing is
                // parsed for a refused request.
                return;
            }
        } catch (Exception ex) {
            // Only logged; processing continues to the session check as if the Content-Type were
            // valid.
            logger.info("Error - " + ex.toString());
        }

        try {

            HttpSession session = request.getSession();

            // Order matters: the null and empty checks guard the later equals calls and the cast
            // to Profile, and the permission test passes as soon as any permission's short
            // description equals "SQL_EDITOR".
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
                        // A null array container makes the parser use its own default list for
                        // JSON arrays.
                        return null;
                    }

                    public Map createObjectContainer() {
                        return new LinkedHashMap();
                    }

                };

                // The body is read with the charset in strEncoding, whatever charset the
                // Content-Type names.
                BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
                Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
                // A top-level array or scalar throws ClassCastException here, which the outer
                // catch reports as an error message.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

                ConnectionDAO connectionDAO = null;

                // toString covers both string and numeric ids, so 0 and "0" are rejected alike, as
                // are a missing key and "".
                if ((mapJsonObj.get("connectionID") == null) || (mapJsonObj.get("connectionID").toString().equals("")) ||
                    (mapJsonObj.get("connectionID").toString().equals("0"))) {
                    // Invalid Connection
                    Connection connectionResult = new Connection();
                    connectionResult.setMessage("Error - Invalid Connection");
                    Gson gson = new Gson();
                    strJSONResult = gson.toJson(connectionResult);
                } else {
                    // Uses the login string from the session; the attribute was already checked
                    // non-null above.
                    connectionDAO = new ConnectionDAO(mapConnection, session.getAttribute("login").toString());
                    // The whole parsed map is passed on, so any extra keys in the body reach the
                    // DAO.
                    strJSONResult = connectionDAO.sqlEditorCacheSQLDelete(mapJsonObj);
                }
            }

        } catch (Exception ex) {
            System.out.println("Error - " + ex.toString());
            Connection connectionResult = new Connection();
            // The message carries ex.toString(), e.g. "Error - java.lang.ClassCastException: ...".
            connectionResult.setMessage("Error - " + ex.toString());
            Gson gson = new Gson();
            strJSONResult = gson.toJson(connectionResult);
        }
        // The writer closes after the single print, whichever branch ran.
        out.print(strJSONResult);
        out.flush();
        out.close();
    }


}
