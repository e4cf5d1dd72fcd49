/*
 * Deletes an ETL record described by a JSON request body, for a session whose profile holds the
 * DELETE_ETL permission. The handler checks the content type, the session and the permission in
 * that order. It then parses the body into an insertion-ordered map, adds the caller's login to it
 * and hands the map to the DAO's delete, whose result string becomes the response. Parse, cast and
 * DAO failures all end in a 500 with a fixed message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ETLDAO;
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

@WebServlet(name = "ETLDelete", urlPatterns = {"/servlet/etlDelete"})
public class ETLDelete
        extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;

    String strEncoding = "UTF-8";

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET goes through the same checks and also reads a JSON body.
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String strJSONResult = "";

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");

        // The writer is taken before any check, so every branch below writes through it and closes
        // it.
        PrintWriter out = response.getWriter();

        Logger logger = new Logger();

        try {

            // The match is a case-sensitive prefix test. "application/json; charset=UTF-8" passes,
            // while "text/plain" gets the 406 below.
            String strContentType = request.getContentType();

            // A missing Content-Type header is rejected the same way as a non-JSON one.
            if (strContentType == null || strContentType.startsWith("application/json") == false) {

                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");

                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");

                out.flush();
                out.close();

                // Returning here skips the session check, so the body is never parsed for a
                // rejected content type.
                return;
            }

        } catch (Exception ex) {
            // A failure inside the header check is only logged. Processing then continues to the
            // session check.
            logger.info("Error - " + ex.toString());
        }

        try {

            HttpSession session = request.getSession();

            // The || chain short-circuits, so the cast to Profile and the permission scan run only
            // when profile is present and not equal to the empty string. A profile whose
            // permission list has no entry with short description DELETE_ETL is denied.
            if (session.getAttribute("login") == null || session.getAttribute("login").equals("") || session.getAttribute("profile") == null || session.getAttribute("profile").equals("") || ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch((o1) -> "DELETE_ETL".equals(o1.getPermissionShdesc())) == false) {

                // The denial is plain text with the status unchanged.
                strJSONResult = "Access Denied";

            } else {

                JSONParser jsonParser = new JSONParser();
                // In json-simple a null array container falls back to the library's own list type.
                // A LinkedHashMap for objects keeps the body's keys in the order they arrived.
                ContainerFactory orderedKeyFactory = new ContainerFactory() {

                    @Override
                    public List creatArrayContainer() {
                        return null;
                    }

                    @Override
                    public Map createObjectContainer() {
                        return new LinkedHashMap();
                    }
                };

                // The body is decoded with the strEncoding field, whatever charset the request
                // declares.
                BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));

                Object jsonObj = jsonParser.parse(br, orderedKeyFactory);

                // If the top level of the body is not an object, this cast throws, and an
                // error status is returned.
                LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;

                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

                // The session login is stored under createdBy and overwrites any createdBy the
                // client sent. It is also passed to the DAO constructor.
                mapJsonObj.put("createdBy", session.getAttribute("login"));

                ETLDAO etlDAO = new ETLDAO(mapConnection, session.getAttribute("login").toString());

                // The DAO's return value is sent to the client as it is.
                strJSONResult = etlDAO.delete(mapJsonObj);
            }

        } catch (Exception ex) {

            // The error goes to standard output, not to the logger.
            System.out.println("Error - " + ex.toString());

            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Delete Failed - 500 - Internal Server Error\"}";
        }

        out.print(strJSONResult);

        out.flush();
        out.close();
    }
}
