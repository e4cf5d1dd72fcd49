/*
 * Deletes a deploy from a JSON request, for sessions whose profile grants DELETE_DEPLOY. The
 * request must pass the Content-Type check and then the login, profile and permission check. The
 * body is then parsed into an ordered map, stamped with the session login under createdBy, and
 * passed to DeployDAO.delete, whose returned string becomes the reply. Any failure after the
 * checks replies with status 500 and a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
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

@WebServlet(name = "DeployDelete", urlPatterns = { "/servlet/deployDelete" })
public class DeployDelete extends HttpServlet {
    private static final long serialVersionUID = -271330871297525883L;

    // Charset for decoding the request body, used regardless of the request's declared charset.
    String strEncoding = "UTF-8";

    public DeployDelete() {
        super();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET is served by the same handler, so a delete can also arrive as a GET with a JSON
        // body.
        this.doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String strJSONResult = "";

        // Set before getWriter so the writer is created with UTF-8 encoding.
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");

        PrintWriter out = response.getWriter();

        Logger logger = new Logger();

        // A missing or non-JSON Content-Type is rejected here.
        try {
            String strContentType = request.getContentType();

            // Only the prefix is compared, so application/json;charset=UTF-8 passes while
            // text/json and application/xml do not.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            // If the check itself throws, the error is logged and handling continues to the
            // session check.
            logger.info("Error - " + ex.toString());
        }

        try {
            HttpSession session = request.getSession();

            // The profile attribute must be a Profile with a permission whose short description is
            // DELETE_DEPLOY. Without one the request is denied, not failed.
            if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null
                    && !session.getAttribute("profile").equals("") && ((Profile) session.getAttribute("profile")).getProfilePermission().stream()
                            .anyMatch(o -> "DELETE_DEPLOY".equals(o.getPermissionShdesc()))) {
                JSONParser jsonParser = new JSONParser();
                // LinkedHashMap keeps object keys in body order, and the null array container
                // leaves arrays to the parser's default list type.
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

                // A non-object top-level body fails this cast and ends in the catch.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);

                // The key set here is createdBy, and put overwrites any createdBy value the client
                // sent.
                mapJsonObj.put("createdBy", session.getAttribute("login"));

                // Each request builds its own DAO from freshly loaded connection settings and the
                // session login.
                DeployDAO deployDAO = new DeployDAO(mapConnection, session.getAttribute("login").toString());

                strJSONResult = deployDAO.delete(mapJsonObj);
            } else {
                // Denied requests get the bare text Access Denied and no error status.
                strJSONResult = "Access Denied";
            }
        } catch (Exception ex) {
            // On failure the reply is a 500 with a JSON message.
            System.out.println("Error - " + ex.toString());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
        }

        out.print(strJSONResult);
        out.flush();
        out.close();
    }
}
