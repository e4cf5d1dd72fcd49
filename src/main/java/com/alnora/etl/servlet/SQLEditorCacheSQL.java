/*
 * Passes a JSON request body to ConnectionDAO.sqlEditorCacheSQL and writes back the string it
 * returns. A request goes through fixed steps in order: the Content-Type must start with
 * application/json, the session must hold a non-empty login and a Profile with the SQL_EDITOR
 * permission, the body is parsed into an insertion-ordered map, and a connectionID other than
 * empty or "0" is required. Access denial, a bad connectionID and any exception are each reported
 * as a Gson-serialized Connection whose message starts with "Error - ", and the HTTP status is
 * left unchanged. A new DAO is built per request from the servlet context parameters and the
 * session login.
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

@WebServlet(name = "SQLEditorCacheSQL", urlPatterns = {"/servlet/sqlEditorCacheSQL"})
public class SQLEditorCacheSQL extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;

    // Charset for decoding the request body; the response charset is set separately from a
    // literal.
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
        // GET goes through the same checks, so a GET with no application/json Content-Type gets
        // the 406 reply.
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

        // Every branch below assigns this before the single print at the end.
        String strJSONResult = "";

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();

        // Created per request and handed to the servlet parameter loader as well as used by the
        // Content-Type check.
        Logger logger = new Logger();

        try {
            String strContentType = request.getContentType();
            // startsWith also accepts media type parameters, such as "application/json;
            // charset=UTF-8"; a missing header counts as invalid.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
                    "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            // An exception thrown by the check is only logged, and the request then continues to
            // the session check.
            logger.info("Error - " + ex.toString());
        }

        try {

            HttpSession session = request.getSession();

            // The conditions short-circuit left to right, so the Profile cast and the permission
            // scan run only when both attributes are present and non-empty; a profile attribute of
            // another type throws ClassCastException, which the catch below turns into an error
            // message.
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
                        // Returning null leaves arrays to the parser's default list type, so only
                        // objects are forced into LinkedHashMap.
                        return null;
                    }

                    public Map createObjectContainer() {
                        return new LinkedHashMap();
                    }

                };

                // The whole body is decoded with strEncoding and parsed as one JSON value.
                BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
                Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
                // A body whose top level is not a JSON object fails this cast, and malformed JSON
                // fails in parse; both end in the catch below.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

                ConnectionDAO connectionDAO = null;

                // json-simple reads numbers as Long, so {"connectionID": 0} gives "0" and is
                // rejected just like the string "0", while a value such as "00" passes.
                if ((mapJsonObj.get("connectionID") == null) || (mapJsonObj.get("connectionID").toString().equals("")) ||
                    (mapJsonObj.get("connectionID").toString().equals("0"))) {
                    // Invalid Connection
                    Connection connectionResult = new Connection();
                    connectionResult.setMessage("Error - Invalid Connection");
                    Gson gson = new Gson();
                    strJSONResult = gson.toJson(connectionResult);
                } else {
                    // The session login goes to the DAO, which is built fresh on each call rather
                    // than kept in the session.
                    connectionDAO = new ConnectionDAO(mapConnection, session.getAttribute("login").toString());
                    // The DAO's return value is sent as is, so its format is this endpoint's
                    // response body.
                    strJSONResult = connectionDAO.sqlEditorCacheSQL(mapJsonObj);
                }
            }

        } catch (Exception ex) {
            System.out.println("Error - " + ex.toString());
            Connection connectionResult = new Connection();
            // The exception text, class name included, goes back to the caller in the message
            // field.
            connectionResult.setMessage("Error - " + ex.toString());
            Gson gson = new Gson();
            strJSONResult = gson.toJson(connectionResult);
        }
        // Closing the writer after printing ends the response.
        out.print(strJSONResult);
        out.flush();
        out.close();
    }


}
