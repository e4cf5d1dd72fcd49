/*
 * Runs ConnectionDAO.sqlEditorFindObject for a JSON request body and keeps one DAO per connection
 * and SQL editor number in the HTTP session so later calls reuse it. After a Content-Type check
 * that answers 406, the session must hold a non-empty login and a Profile with SQL_EDITOR, and the
 * body must carry connectionID and sqlNumber, neither empty nor "0". The first call for a pair
 * creates and stores a DAO; later calls fetch it and add restoreSQLEditor=true to the request map
 * before calling it. Any rejection or exception is written as a Gson-serialized Connection with an
 * "Error - " message and the status unchanged.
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

@WebServlet(name = "SQLEditorFindObject", urlPatterns = {"/servlet/sqlEditorFindObject"})
public class SQLEditorFindObject extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;

    // Charset for reading the request body; the response uses a literal UTF-8.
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
        // GET shares the POST path, including the session cache, so either method can create or
        // reuse a cached DAO.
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

        // Assigned once in whichever branch runs, then printed at the end.
        String strJSONResult = "";

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();

        // Per-request logger, used for Content-Type check errors and handed to the parameter
        // loader.
        Logger logger = new Logger();

        try {
            String strContentType = request.getContentType();
            // Accepts any Content-Type beginning with application/json, parameters included; a
            // missing header is refused.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
                    "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            // The exception is logged and the request carries on to the session check.
            logger.info("Error - " + ex.toString());
        }

        try {

            HttpSession session = request.getSession();

            // Short-circuit evaluation keeps the cast to Profile from running on a missing or
            // empty attribute; a non-Profile attribute throws and is reported by the outer catch.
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
                        // With null here the parser keeps its default list type for arrays;
                        // objects become LinkedHashMap.
                        return null;
                    }

                    public Map createObjectContainer() {
                        return new LinkedHashMap();
                    }

                };

                BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
                // Malformed JSON throws during parse and is answered by the outer catch.
                Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
                // The body must be a JSON object; other top-level values fail this cast.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

                ConnectionDAO connectionDAO = null;

                // Both ids are compared as strings, so numeric 0 (read as Long) and "0" are
                // refused, while "00" passes; the message says "Invalid Connection" even when only
                // sqlNumber is bad.
                if ((mapJsonObj.get("connectionID") == null) || (mapJsonObj.get("connectionID").toString().equals("")) ||
                    (mapJsonObj.get("connectionID").toString().equals("0")) ||
                    (mapJsonObj.get("sqlNumber") == null) || (mapJsonObj.get("sqlNumber").toString().equals("")) ||
                    (mapJsonObj.get("sqlNumber").toString().equals("0"))) {
                    // Invalid Connection
                    Connection connectionResult = new Connection();
                    connectionResult.setMessage("Error - Invalid Connection");
                    Gson gson = new Gson();
                    strJSONResult = gson.toJson(connectionResult);
                } else {

                    // One cached DAO per connection and SQL editor number in the session
                    String strConnectionSessionTmp = "connectionID" + mapJsonObj.get("connectionID").toString()
                        + "-sqlNumber-" + mapJsonObj.get("sqlNumber").toString();

                    // An absent or empty-string attribute counts as no cached DAO, so a new one is
                    // created.
                    if ((session.getAttribute(strConnectionSessionTmp) == null) ||
                        (session.getAttribute(strConnectionSessionTmp).equals(""))) {
                        connectionDAO = new ConnectionDAO(mapConnection, session.getAttribute("login").toString());
                        // Stored before the call, so a newly created DAO stays in the session even
                        // if sqlEditorFindObject throws.
                        session.setAttribute(strConnectionSessionTmp, connectionDAO);
                        // A new DAO gets the map without restoreSQLEditor.
                        strJSONResult = connectionDAO.sqlEditorFindObject(mapJsonObj);
                    } else {
                        // The cached instance is the one created by an earlier request for the
                        // same key in this session.
                        connectionDAO = (ConnectionDAO) session.getAttribute(strConnectionSessionTmp);
                        // Added to the parsed map only on the reuse path, telling the DAO the
                        // editor is being restored rather than opened fresh.
                        mapJsonObj.put("restoreSQLEditor", "true");
                        strJSONResult = connectionDAO.sqlEditorFindObject(mapJsonObj);
                    }
                    // Stores the DAO again after the call in both branches, so the key always
                    // holds the instance that just ran.
                    session.setAttribute(strConnectionSessionTmp, connectionDAO);
                }
            }

        } catch (Exception ex) {
            System.out.println("Error - " + ex.toString());
            Connection connectionResult = new Connection();
            // The caller gets the exception's toString() text in the message field.
            connectionResult.setMessage("Error - " + ex.toString());
            Gson gson = new Gson();
            strJSONResult = gson.toJson(connectionResult);
        }
        // Printing once and closing ends the response for every branch.
        out.print(strJSONResult);
        out.flush();
        out.close();
    }


}
