/*
 * Looks up physical models of a data model that match a JSON filter and returns the JSON string
 * from DataModelPhysicalModelDAO.getByFilterJSON. doPost refuses requests whose content type does
 * not start with application/json. It then requires only a non-empty login and profile in the
 * session, with no permission check. The body becomes an insertion-ordered map that is passed to
 * the DAO unchanged. Denial yields plain text, and failures yield a fixed JSON message with status
 * 500.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelPhysicalModelDAO;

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

@WebServlet(name = "DataModelPhysicalModelGetByFilter", urlPatterns = {"/servlet/dataModelPhysicalModelGetByFilter"})
public class DataModelPhysicalModelGetByFilter extends HttpServlet {

    private static final long serialVersionUID = -271330871297525883L;
    // Charset used to decode the filter body.
    String strEncoding = "UTF-8";

    // GET follows the POST path, so it also needs a JSON content type and a JSON body.
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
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
            // The prefix test accepts application/json with parameters, and refuses a null header
            // or another media type.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            // Errors here are logged only, and the session check still follows.
            logger.info("Error - " + ex.toString());
        }
        try {
            // A missing session is created here and then fails the attribute checks.
            HttpSession session = request.getSession();
            // Only a non-empty login and profile are required; no profile permission is checked.
            if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
                    && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
                JSONParser jsonParser = new JSONParser();
                // LinkedHashMap keeps the filter keys in request order; a null array container
                // makes json-simple use its default JSONArray.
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
                // A body that is not a JSON object fails this cast and ends in the 500 response.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
                DataModelPhysicalModelDAO dataModelPhysicalModelDAO = new DataModelPhysicalModelDAO(mapConnection, session.getAttribute("login").toString());
                // The filter map is passed as parsed, with no login added, and the result is
                // written out unchanged.
                strJSONResult = dataModelPhysicalModelDAO.getByFilterJSON(mapJsonObj);
            } else {
                // This text is sent with the default status, not wrapped in JSON.
                strJSONResult = "Access Denied";
            }
        } catch (Exception ex) {
            // A failed lookup returns a 500 with a JSON message.
            System.out.println("Error - " + ex.toString());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
        }
        out.print(strJSONResult);
        out.flush();
        out.close();
    }

}
