/*
 * Returns the modification history of ETL records selected by a JSON object in the request body.
 * GET and POST share one handler. It checks the content type first, then that the session holds a
 * login and a profile. It then parses the body into an insertion-ordered map and passes it to the
 * DAO's history query, whose JSON is the response. Parse, cast and query failures end in a 500
 * with a fixed message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ETLDAO;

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

@WebServlet(name = "ETLGetModificationHistory", urlPatterns = {"/servlet/etlGetModificationHistory"})
public class ETLGetModificationHistory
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

        // The writer is taken before any check, so each branch writes through it and closes it.
        PrintWriter out = response.getWriter();

        Logger logger = new Logger();

        try {

            // The match is a case-sensitive prefix test. "application/json; charset=UTF-8" passes,
            // while "Application/Json" or a missing header gets the 406 below.
            String strContentType = request.getContentType();

            // A missing Content-Type header is rejected in the same way as a wrong one.
            if (strContentType == null || strContentType.startsWith("application/json") == false) {

                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");

                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");

                out.flush();
                out.close();

                // Returning here skips parsing and the DAO call.
                return;
            }

        } catch (Exception ex) {
            // If the header check throws, it is only logged, and the session check still runs.
            logger.info("Error - " + ex.toString());
        }

        try {

            // getSession creates a session when none exists. A new session lacks login and
            // profile, so the caller is denied.
            HttpSession session = request.getSession();

            if (session.getAttribute("login") == null || session.getAttribute("login").equals("") || session.getAttribute("profile") == null || session.getAttribute("profile").equals("")) {

                // The denial is plain text with the status unchanged.
                strJSONResult = "Access Denied";

            } else {

                JSONParser jsonParser = new JSONParser();
                // In json-simple a null array container falls back to the library's own list type.
                // Objects become LinkedHashMaps, so keys keep the order they had in the body.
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

                // The body is decoded with strEncoding, whatever charset the request declares.
                BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));

                Object jsonObj = jsonParser.parse(br, orderedKeyFactory);

                // Only a JSON object at the top level passes this cast. Anything else throws, and
                // an error status is returned.
                LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;

                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

                // The login is passed to the DAO as a string. The selection map is passed on
                // without session values added.
                ETLDAO etlDAO = new ETLDAO(mapConnection, session.getAttribute("login").toString());

                strJSONResult = etlDAO.getModificationHistoryJSON(mapJsonObj);
            }

        } catch (Exception ex) {

            // Errors are printed to standard output, and the client receives an error status.
            System.out.println("Error - " + ex.toString());

            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Error - 500 - Internal Server Error\"}";
        }

        // The body is the DAO's JSON, the denial text, or the 500 message.
        out.print(strJSONResult);

        out.flush();
        out.close();
    }
}
