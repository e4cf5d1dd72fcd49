/*
 * Looks up the modification history of a physical data model from a JSON request. A request must
 * pass three checks in order: its Content-Type must begin with application/json, the session must
 * hold non-empty login and profile attributes, and its body must parse as a JSON object. The
 * parsed object goes unchanged to DataModelPhysicalModelDAO.getModificationHistoryJSON. That DAO
 * is built from the servlet context's connection settings and the session login, and the string it
 * returns is written as the reply. GET requests run through the same POST handler.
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

@WebServlet(name = "DataModelPhysicalModelGetModificationHistory", urlPatterns = { "/servlet/dataModelPhysicalModelGetModificationHistory" })
public class DataModelPhysicalModelGetModificationHistory extends HttpServlet {
    private static final long serialVersionUID = -271330871297525883L;

    // Charset used to decode the request body, whatever charset the request itself declares.
    String strEncoding = "UTF-8";

    public DataModelPhysicalModelGetModificationHistory() {
        super();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET is handled exactly like POST, so a GET also needs a JSON Content-Type and a JSON
        // object body.
        this.doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String strJSONResult = "";

        // Content type and encoding are set before getWriter is called, so the writer encodes the
        // reply as UTF-8.
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");

        PrintWriter out = response.getWriter();

        Logger logger = new Logger();

        // A missing Content-Type is rejected the same way as a wrong one.
        try {
            String strContentType = request.getContentType();

            // Only the prefix is compared, so application/json; charset=UTF-8 passes while
            // text/plain fails. The test is case-sensitive, so Application/JSON fails too.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            // If reading the Content-Type throws, the exception is only logged and handling goes
            // on to the session check.
            logger.info("Error - " + ex.toString());
        }

        try {
            HttpSession session = request.getSession();

            // Both attributes must be present and unequal to the empty string. A visitor without a
            // session gets a new one from getSession, so they fall into the Access Denied branch.
            if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null
                    && !session.getAttribute("profile").equals("")) {
                JSONParser jsonParser = new JSONParser();
                // Parsed JSON objects become LinkedHashMap, so key order follows the body.
                // Returning null for arrays leaves them to the parser's default list type.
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

                // Parsing consumes the whole body, and malformed JSON throws ParseException, which
                // ends in the catch below.
                Object jsonObj = jsonParser.parse(br, orderedKeyFactory);

                // A top-level JSON array or scalar fails this cast. The catch below then answers
                // with a 500.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

                // Connection settings are reloaded from the servlet context on every request, and
                // each call builds a new DAO from them plus the login.
                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
                DataModelPhysicalModelDAO dataModelPhysicalModelDAO = new DataModelPhysicalModelDAO(mapConnection, session.getAttribute("login")
                        .toString());

                strJSONResult = dataModelPhysicalModelDAO.getModificationHistoryJSON(mapJsonObj);
            } else {
                // No error status is set here, so the denial goes out with the default status and
                // the bare text Access Denied as its body.
                strJSONResult = "Access Denied";
            }
        } catch (Exception ex) {
            // On any failure the reply is a 500 with a JSON message.
            System.out.println("Error - " + ex.toString());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
        }

        // Whichever branch ran, the single result string is written and the writer is closed.
        out.print(strJSONResult);
        out.flush();
        out.close();
    }
}
