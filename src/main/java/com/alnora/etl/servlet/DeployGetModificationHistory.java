/*
 * Returns the modification history of a deploy for a JSON request. The Content-Type must begin
 * with application/json, and the session must hold non-empty login and profile attributes. The
 * body is parsed into an ordered map and passed unchanged to DeployDAO.getModificationHistoryJSON,
 * and the string it returns is written as the reply. Any exception after the checks replies with
 * status 500 and a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DeployDAO;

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

@WebServlet(name = "DeployGetModificationHistory", urlPatterns = { "/servlet/deployGetModificationHistory" })
public class DeployGetModificationHistory extends HttpServlet {
    private static final long serialVersionUID = -271330871297525883L;

    // Charset for decoding the request body, whatever charset the request declares.
    String strEncoding = "UTF-8";

    public DeployGetModificationHistory() {
        super();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET takes the same path as POST, so it needs a JSON Content-Type and a JSON object body.
        this.doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String strJSONResult = "";

        // Set before getWriter so the writer encodes the reply as UTF-8.
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");

        PrintWriter out = response.getWriter();

        Logger logger = new Logger();

        // A missing Content-Type is rejected the same way as a wrong one.
        try {
            String strContentType = request.getContentType();

            // Only the prefix is compared, so application/json; charset=UTF-8 is accepted and
            // text/plain is not.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            // An exception here is only logged, and the request continues to the session check.
            logger.info("Error - " + ex.toString());
        }

        try {
            HttpSession session = request.getSession();

            // Both login and profile must be present and non-empty; no specific permission is
            // checked for reading history.
            if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null
                    && !session.getAttribute("profile").equals("")) {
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

                // Malformed JSON throws ParseException here and ends in the catch with status 500.
                Object jsonObj = jsonParser.parse(br, orderedKeyFactory);

                // The cast fails for any body that is not a JSON object, and the reply is then
                // an error.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

                // Connection settings are reloaded for every request, and each request builds a
                // new DAO with them and the login.
                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);

                DeployDAO deployDAO = new DeployDAO(mapConnection, session.getAttribute("login").toString());

                strJSONResult = deployDAO.getModificationHistoryJSON(mapJsonObj);
            } else {
                // A denial sends the bare text Access Denied and sets no error status.
                strJSONResult = "Access Denied";
            }
        } catch (Exception ex) {
            // Failures reply with an error status and message.
            System.out.println("Error - " + ex.toString());
            // Parse errors, cast failures and DAO errors all get the same 500 reply.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
        }

        out.print(strJSONResult);
        out.flush();
        out.close();
    }
}
