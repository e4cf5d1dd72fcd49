/*
 * Saves a physical data model from a JSON request and replies with the resulting model serialized
 * by Gson. The request needs a Content-Type starting with application/json and a session with
 * non-empty login and profile. The profile's permission list must also contain
 * SAVE_DATAMODEL_DATA_FLOW. The parsed body is stamped with the session login as modifiedBy and
 * passed to DataModelPhysicalModelDAO.save, and the object that call returns is what gets
 * serialized. Denials and failures are reported through the message field of that model, not
 * through the HTTP status.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelPhysicalModel;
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

@WebServlet(name = "DataModelPhysicalModelSave", urlPatterns = { "/servlet/dataModelPhysicalModelSave" })
public class DataModelPhysicalModelSave extends HttpServlet {
    private static final long serialVersionUID = -271330871297525883L;

    // Charset used to decode the request body, whatever charset the request declares.
    String strEncoding = "UTF-8";

    public DataModelPhysicalModelSave() {
        super();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET goes through the POST handler, so it carries the same Content-Type, login and
        // permission requirements.
        this.doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String strJSONResult = "";
        // Starts as an empty model so the catch block always has an object to attach the error
        // message to, even when parsing fails before save runs.
        DataModelPhysicalModel dataModelPhysicalModel = new DataModelPhysicalModel();

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");

        PrintWriter out = response.getWriter();

        Logger logger = new Logger();

        // A missing Content-Type is rejected the same way as a wrong one.
        try {
            String strContentType = request.getContentType();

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

            // The permission test casts the profile attribute to Profile. An attribute of another
            // type throws ClassCastException, and the catch turns it into a message reply.
            if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null
                    && !session.getAttribute("profile").equals("") && ((Profile)session.getAttribute("profile")).getProfilePermission().stream().
                    anyMatch(o -> "SAVE_DATAMODEL_DATA_FLOW".equals(o.getPermissionShdesc()))) {
                JSONParser jsonParser = new JSONParser();
                // Objects parse into LinkedHashMap to keep the body's key order, and the null
                // array container makes the parser fall back to its default list type.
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

                // A body that is not a JSON object, such as [1,2], fails this cast and lands in
                // the catch.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
                // put replaces any modifiedBy sent by the client, so the value handed to save is
                // the session login.
                mapJsonObj.put("modifiedBy", session.getAttribute("login"));
                DataModelPhysicalModelDAO dataModelPhysicalModelDAO = new DataModelPhysicalModelDAO(mapConnection, session.getAttribute("login")
                        .toString());

                dataModelPhysicalModel = dataModelPhysicalModelDAO.save(mapJsonObj);
            } else {
                // A fresh model carries only the Access Denied message, and no error status is
                // set.
                dataModelPhysicalModel = new DataModelPhysicalModel();
                dataModelPhysicalModel.setMessage("Access Denied");
            }
        } catch (Exception ex) {
            // The exception text becomes the message on whatever model the variable holds at that
            // point, and the status stays at its default.
            dataModelPhysicalModel.setMessage(ex.toString());
            System.out.println("Error - " + ex.toString());
        }

        Gson gson = new Gson();
        // Success, denial and failure all reply with the same serialized model shape and differ
        // only in its field values.
        strJSONResult = gson.toJson(dataModelPhysicalModel);

        out.print(strJSONResult);
        out.flush();
        out.close();
    }
}
