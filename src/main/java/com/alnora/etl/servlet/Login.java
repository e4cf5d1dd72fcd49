/*
 * Authenticates a user from a JSON body and, on success, fills the session with the attributes the
 * other servlets check. It accepts only JSON content, parses the body into an ordered map and adds
 * the caller's IP address. Under Windows authentication, it replaces the login with the name taken
 * from the loginNTLM session attribute. It then calls UserDAO.login. The resulting User is
 * serialized with Gson and written back whether or not the login succeeded; if an exception occurs
 * first, the body is empty.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import com.alnora.etl.dao.User;
import com.alnora.etl.dao.UserDAO;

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

@WebServlet(name = "Login", urlPatterns = {"/servlet/login"})
public class Login extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;

    String strEncoding = "UTF-8";

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        Logger logger = new Logger();

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();

        try {
            String strContentType = request.getContentType();
            // A missing or non-JSON content type gets a 406 and returns before the session or body
            // is touched.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            logger.info("Error - " + ex.toString());
        }

        // Stays empty if anything below throws before the User is serialized, so the client then
        // gets an empty body.
        String strJSONResult = "";

        try {
            // Fetched before authentication because the Windows-authentication branch reads
            // loginNTLM from it, and the attributes are written to it on success.
            HttpSession session = request.getSession();

            JSONParser jsonParser = new JSONParser();

            // Objects are built as LinkedHashMap to keep key order. Returning null for arrays lets
            // json-simple use its default array type.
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
            LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

            // Any client-sent client_ip_address key is overwritten with the connection's remote
            // address.
            mapJsonObj.put("client_ip_address", request.getRemoteAddr());

            HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

            UserDAO userDAO = new UserDAO(mapConnection);

            // If the server-web-auth-type parameter is absent, get returns null and equals throws.
            // The exception is caught below, leaving an empty response body.
            if (mapConnection.get("server-web-auth-type").equals("WINDOWS AUTHENTICATION")) {
                // The loginNTLM value is split on the literal separator "||JETL||" and the second
                // piece is used, so "A||JETL||B" gives "B". replace changes only an existing login
                // key, and a missing loginNTLM attribute throws into the catch.
                mapJsonObj.replace("login", session.getAttribute("loginNTLM").toString().split("\\|\\|JETL\\|\\|")[ 1]);
            }

            User user = userDAO.login(mapJsonObj);

            // Serialized before the success test, so a failed attempt still returns the User as
            // the DAO built it.
            strJSONResult = new Gson().toJson(user);

            // A positive user ID is the success test. Only then is the session populated, so a
            // failed attempt leaves any earlier session attributes as they were.
            if (user.getUserID() > 0) {
                // Gives the existing session a new ID while keeping its attributes, so the session
                // object fetched above stays usable for the writes that follow.
                request.changeSessionId();
                // login and profile are the attributes the other servlets test before acting.
                session.setAttribute("login", user.getLogin());
                session.setAttribute("userID", user.getUserID());
                session.setAttribute("profile", user.getProfile());
                session.setAttribute("profileID", user.getProfileID());
                session.setAttribute("profileName", user.getProfileName());
                session.setAttribute("fullName", user.getFullName());
                session.setAttribute("resourceBundle", launcherJETL.getResourceBundle());
            }

        } catch (Exception ex) {
            // Failures go to both standard output and the logger. The client gets whatever
            // strJSONResult held, which is empty if serialization had not yet run.
            System.out.println("Error - " + ex.toString());
            logger.error("Error - " + ex.toString());
        }
        out.print(strJSONResult);
        out.flush();
        out.close();

    }

}
