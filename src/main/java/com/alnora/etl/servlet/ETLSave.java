/*
 * Saves an ETL record from a JSON request body, for a session whose profile holds the SAVE_ETL
 * permission, and answers with the resulting ETL object serialized by Gson. The handler checks the
 * content type, then the session and the permission. It then parses the body into an
 * insertion-ordered map, stamps the caller's login as modifiedBy and passes the map to the DAO's
 * save. Denial and errors are reported in the ETL object's message field, not through the HTTP
 * status.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ETL;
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

@WebServlet(name = "ETLSave", urlPatterns = {"/servlet/etlSave"})
public class ETLSave
        extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;

    String strEncoding = "UTF-8";

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String strJSONResult = "";

        // Created before the try blocks, so the catch below always has an object to put the error
        // text on.
        ETL etl = new ETL();

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");

        PrintWriter out = response.getWriter();

        Logger logger = new Logger();

        try {

            // The match is a case-sensitive prefix test. "application/json; charset=UTF-8" passes,
            // while "text/plain" gets the 406 below.
            String strContentType = request.getContentType();

            // A missing Content-Type header is rejected the same way as a wrong one.
            if (strContentType == null || strContentType.startsWith("application/json") == false) {

                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");

                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");

                out.flush();
                out.close();

                // Returning here skips the Gson output, so a rejected request gets only the 406
                // message.
                return;
            }

        } catch (Exception ex) {
            // A failure inside the header check is only logged, and processing continues.
            logger.info("Error - " + ex.toString());
        }

        try {

            HttpSession session = request.getSession();

            // The || chain short-circuits, so the cast to Profile and the permission scan run only
            // when profile is present and not equal to the empty string. A profile with no
            // permission whose short description is SAVE_ETL is denied.
            if (session.getAttribute("login") == null || session.getAttribute("login").equals("") || session.getAttribute("profile") == null || session.getAttribute("profile").equals("") || ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch((o1) -> "SAVE_ETL".equals(o1.getPermissionShdesc())) == false) {

                etl = new ETL();

                // The denial goes out as an ETL whose message is Access Denied, with the status
                // unchanged.
                etl.setMessage("Access Denied");

            } else {

                JSONParser jsonParser = new JSONParser();
                // In json-simple a null array container falls back to the library's own list type.
                // Objects become LinkedHashMaps, so the body's key order is kept.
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

                BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));

                Object jsonObj = jsonParser.parse(br, orderedKeyFactory);

                LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;

                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

                // The session login is stored under modifiedBy and overwrites any modifiedBy the
                // client sent.
                mapJsonObj.put("modifiedBy", session.getAttribute("login"));

                ETLDAO etlDAO = new ETLDAO(mapConnection, session.getAttribute("login").toString());

                // The DAO's returned ETL replaces the placeholder, so its fields are what the
                // client receives.
                etl = etlDAO.save(mapJsonObj);
            }

        } catch (Exception ex) {

            // The exception text becomes the message on whatever ETL is current. If parsing or
            // save failed, that is the empty one, and no error status is set.
            etl.setMessage(ex.toString());

            System.out.println("Error - " + ex.toString());
        }

        // Every path that reaches here, whether success, denial or error, answers with a
        // Gson-serialized ETL.
        strJSONResult = new Gson().toJson(etl);

        out.print(strJSONResult);

        out.flush();
        out.close();
    }
}
