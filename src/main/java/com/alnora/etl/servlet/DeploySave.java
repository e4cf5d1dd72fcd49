/*
 * Saves a deploy from a JSON request and replies with the resulting Deploy serialized by Gson. The
 * request needs a Content-Type starting with application/json and a session with non-empty login
 * and profile. The profile's permission list must also contain SAVE_DEPLOY. The parsed body is
 * stamped with the session login as modifiedBy and passed to DeployDAO.save, and the returned
 * Deploy is serialized. Denials and exceptions are reported in that object's message field, not
 * through the HTTP status.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Deploy;
import com.alnora.etl.dao.DeployDAO;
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

@WebServlet(name = "DeploySave", urlPatterns = { "/servlet/deploySave" })
public class DeploySave extends HttpServlet {
    private static final long serialVersionUID = -271330871297525883L;

    // Charset for decoding the request body, regardless of the request's declared charset.
    String strEncoding = "UTF-8";
    // One Logger belongs to the servlet instance and is shared by every request it serves, rather
    // than being created per request.
    Logger logger = new Logger();

    public DeploySave() {
        super();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET goes through the POST handler, so it faces the same Content-Type and permission
        // checks.
        this.doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String strJSONResult = "";
        // Starts as an empty Deploy so the catch block always has an object to attach the error
        // message to.
        Deploy deploy = new Deploy();

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");

        PrintWriter out = response.getWriter();

        // A missing Content-Type is rejected like any other non-JSON type.
        try {
            String strContentType = request.getContentType();

            // Only the prefix is compared, so application/json; charset=UTF-8 passes while
            // text/plain fails.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            // If the check throws, the error is logged and handling continues to the session
            // check.
            logger.info("Error - " + ex.toString());
        }

        try {
            HttpSession session = request.getSession();

            // The profile attribute is cast to Profile and must contain a permission with short
            // description SAVE_DEPLOY. A non-Profile attribute throws, and the catch turns that
            // into a message reply.
            if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null
                    && !session.getAttribute("profile").equals("") && ((Profile) session.getAttribute("profile")).getProfilePermission().stream()
                            .anyMatch(o -> "SAVE_DEPLOY".equals(o.getPermissionShdesc()))) {
                JSONParser jsonParser = new JSONParser();
                // Objects parse into LinkedHashMap to keep body key order, and arrays fall back to
                // the parser's default list type.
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

                BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), this.strEncoding));

                Object jsonObj = jsonParser.parse(br, orderedKeyFactory);

                // A body that is not a JSON object fails this cast and lands in the catch.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);

                // put replaces any modifiedBy from the client, so save receives the session login.
                mapJsonObj.put("modifiedBy", session.getAttribute("login"));

                DeployDAO deployDAO = new DeployDAO(mapConnection, session.getAttribute("login").toString());

                deploy = deployDAO.save(mapJsonObj);
            } else {
                deploy = new Deploy();
                // A fresh Deploy carries only the Access Denied message, with no error status.
                deploy.setMessage("Access Denied");
            }
        } catch (Exception ex) {
            // The exception text is set on whatever Deploy the variable holds, and the status
            // stays at its default.
            deploy.setMessage(ex.toString());
            System.out.println("Error - " + ex.toString());
        }

        Gson gson = new Gson();
        // Every branch replies with the same serialized Deploy shape, differing only in its field
        // values.
        strJSONResult = gson.toJson(deploy);

        out.print(strJSONResult);
        out.flush();
        out.close();
    }
}
