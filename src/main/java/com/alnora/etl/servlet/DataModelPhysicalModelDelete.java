/*
 * Deletes a physical model of a data model described by a JSON request body and writes back the
 * string that DataModelPhysicalModelDAO.delete returns. doPost refuses requests whose content type
 * does not start with application/json. It then requires a non-empty login and profile in the
 * session and a profile permission whose short description is DELETE_DATAMODEL_PHYSICAL_MODEL. The
 * parsed body is stamped with the login under createdBy before the DAO call. A denied request gets
 * plain text, and any exception replaces the result with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelPhysicalModelDAO;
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

@WebServlet(name = "DataModelPhysicalModelDelete", urlPatterns = {"/servlet/dataModelPhysicalModelDelete"})
public class DataModelPhysicalModelDelete extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;
    // Charset used to decode the request body.
    String strEncoding = "UTF-8";

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET follows the POST path, so it also needs a JSON content type and body.
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String strJSONResult = "";
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        Logger logger = new Logger();
        try {
            String strContentType = request.getContentType();
            // application/json; charset=UTF-8 passes this prefix test, while a null header or
            // text/plain is refused.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            // A failure in the content-type check is only logged, and the request still proceeds
            // to the session check.
            logger.info("Error - " + ex.toString());
        }
        try {
            // getSession creates a session if needed, so a request without a session ends up in
            // the Access Denied branch.
            HttpSession session = request.getSession();
            // The permission lookup stops at the first matching entry, and a profile attribute of
            // another type throws into the catch block.
            if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
                    && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")
                    && ((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch((o) -> "DELETE_DATAMODEL_PHYSICAL_MODEL".equals(o.getPermissionShdesc()))) {
                JSONParser jsonParser = new JSONParser();
                // Objects become LinkedHashMap to keep key order; a null array container makes
                // json-simple use its default JSONArray.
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
                // A top-level JSON array or value fails this cast and ends in the 500 response.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
                // The session login overwrites any createdBy sent in the body, and the same login
                // is also given to the DAO constructor.
                mapJsonObj.put("createdBy", session.getAttribute("login"));
                DataModelPhysicalModelDAO dataModelPhysicalModelDAO = new DataModelPhysicalModelDAO(mapConnection, session.getAttribute("login").toString());
                strJSONResult = dataModelPhysicalModelDAO.delete(mapJsonObj);
            } else {
                // This text is written as-is, not wrapped in JSON, with the default status.
                strJSONResult = "Access Denied";
            }
        } catch (Exception ex) {
            // On any failure the client receives a 500 status with an error message body.
            System.out.println("Error - " + ex.toString());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            // The exception detail is printed only to standard output; the client sees this fixed
            // text.
            strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
        }
        out.print(strJSONResult);
        out.flush();
        out.close();
    }

}
