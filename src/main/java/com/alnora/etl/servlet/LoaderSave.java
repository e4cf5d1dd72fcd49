/*
 * Saves a loader from a JSON request body. The request must have a JSON content type and a
 * logged-in session whose profile holds the SAVE_LOADER permission. The body is parsed into an
 * insertion-ordered map, stamped with the session login as modifier, and passed to LoaderDAO.save.
 * The Loader that comes back is serialized with Gson and written as the response. When access is
 * denied or an exception occurs, an otherwise empty Loader carrying a message is written instead.
 * GET requests are handled the same way.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Loader;
import com.alnora.etl.dao.LoaderDAO;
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

@WebServlet(name = "LoaderSave", urlPatterns = {"/servlet/loaderSave"})
public class LoaderSave extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;

    // Charset used to decode the request body stream.
    String strEncoding = "UTF-8";

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET follows the POST path, so the content-type and session checks apply to both.
        doPost(request, response);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        String strJSONResult = "";
        // Starts as an empty Loader so the Gson step at the end always has an object to serialize,
        // even when access is denied or an exception occurs before save returns.
        Loader loader = new Loader();
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();

        Logger logger = new Logger();

        try {
            String strContentType = request.getContentType();
            // The prefix match accepts values with parameters, such as "application/json;
            // charset=UTF-8", and a missing header is rejected. The return ends the request before
            // any session or body work.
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

        try {
            HttpSession session = request.getSession();

            // Short-circuit order matters: the null tests run before equals and the cast, and the
            // permission list is streamed only once a non-null profile is known.
            if (session.getAttribute("login") != null
                    && ! session.getAttribute("login").equals("")
                    && session.getAttribute("profile") != null
                    && ! session.getAttribute("profile").equals("")
                    && ((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o1 -> "SAVE_LOADER".equals(o1.getPermissionShdesc()))) {

                JSONParser jsonParser = new JSONParser();

                // In json-simple, returning null from creatArrayContainer makes the parser use its
                // default array type. Objects are built as LinkedHashMap, so keys keep the order
                // they had in the body.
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
                // A body whose top level is not a JSON object fails this cast. The exception is
                // caught below and its text becomes the Loader message.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

                // Overwrites any client-supplied modifiedBy with the session login.
                mapJsonObj.put("modifiedBy", session.getAttribute("login"));

                LoaderDAO loaderDAO = new LoaderDAO(mapConnection, session.getAttribute("login").toString());
                // Replaces the placeholder Loader with the DAO's result, which is what gets
                // serialized.
                loader = loaderDAO.save(mapJsonObj);

            } else {
                loader.setMessage("Access Denied");
            }

        } catch (Exception ex) {
            // The message is set on whichever Loader the variable holds at that point. No error
            // status is set, so the client reads the failure from the message field.
            loader.setMessage(ex.toString());
            System.out.println("Error - " + ex.toString());
        }

        strJSONResult = new Gson().toJson(loader);

        out.print(strJSONResult);
        out.flush();
        out.close();

    }

}
