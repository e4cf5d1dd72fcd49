/*
 * Saves a physical entity of a data model from a JSON request body and answers with the resulting
 * entity serialized by Gson. doPost first requires a content type beginning with application/json.
 * It then checks that the session holds a non-empty login and profile, and that the profile has a
 * permission whose short description is SAVE_DATAMODEL_PHYSICAL_ENTITY. On success the body is
 * parsed into an insertion-ordered map, stamped with the login under modifiedBy and passed to
 * DataModelPhysicalEntityDAO.save. After the content-type check, denial and exceptions are both
 * reported through the message field of a DataModelPhysicalEntity.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelPhysicalEntity;
import com.alnora.etl.dao.DataModelPhysicalEntityDAO;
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

@WebServlet(name = "DataModelPhysicalEntitySave", urlPatterns = {"/servlet/dataModelPhysicalEntitySave"})
public class DataModelPhysicalEntitySave extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;
    // Charset used to decode the request body; the response charset is set separately to the same
    // literal.
    String strEncoding = "UTF-8";

    // GET follows the POST path, so a GET also needs a JSON content type and a JSON body.
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String strJSONResult = "";
        // Starts as an empty entity so the catch block below always has an object to carry the
        // exception text, even when the failure comes before save returns.
        DataModelPhysicalEntity dataModelPhysicalEntity = new DataModelPhysicalEntity();
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        Logger logger = new Logger();
        try {
            String strContentType = request.getContentType();
            // The test uses startsWith, so application/json; charset=UTF-8 passes, while a missing
            // header or text/plain is refused.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            // An exception here is only logged, and processing then continues to the session check
            // instead of stopping.
            logger.info("Error - " + ex.toString());
        }
        try {
            // getSession creates a session when none exists, so a request without one reaches the
            // attribute checks and is denied instead of failing.
            HttpSession session = request.getSession();
            // All three conditions must hold, and the stream stops at the first permission whose
            // short description matches; a profile attribute that is not a Profile throws and is
            // reported through the catch block.
            if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
                    && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")
                    && ((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch((o) -> "SAVE_DATAMODEL_PHYSICAL_ENTITY".equals(o.getPermissionShdesc()))) {
                JSONParser jsonParser = new JSONParser();
                // Object containers are LinkedHashMap so the body's key order is kept; returning
                // null for arrays makes json-simple fall back to its default JSONArray.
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
                // A body whose top level is not an object, such as [1,2], fails this cast and is
                // reported through the catch block.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
                // put replaces any modifiedBy sent by the client, so the recorded modifier is the
                // session login.
                mapJsonObj.put("modifiedBy", session.getAttribute("login"));
                DataModelPhysicalEntityDAO dataModelPhysicalEntityDAO = new DataModelPhysicalEntityDAO(mapConnection, session.getAttribute("login").toString());
                dataModelPhysicalEntity = dataModelPhysicalEntityDAO.save(mapJsonObj);
            } else {
                // A denial is still sent as a Gson-serialized entity with the default status, with
                // only its message set.
                dataModelPhysicalEntity = new DataModelPhysicalEntity();
                dataModelPhysicalEntity.setMessage("Access Denied");
            }
        } catch (Exception ex) {
            // The exception text goes into whichever entity the variable holds at that moment, and
            // the response status is left unchanged.
            dataModelPhysicalEntity.setMessage(ex.toString());
            System.out.println("Error - " + ex.toString());
        }
        strJSONResult = new Gson().toJson(dataModelPhysicalEntity);
        out.print(strJSONResult);
        out.flush();
        out.close();
    }

}
