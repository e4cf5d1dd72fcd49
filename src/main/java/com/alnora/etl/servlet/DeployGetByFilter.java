/*
 * Looks up deploys matching a JSON filter for any session with non-empty login and profile
 * attributes. The request must first carry a Content-Type beginning with application/json. The
 * body is parsed into an ordered map and passed unchanged to DeployDAO.getByFilterJSON, whose JSON
 * string becomes the reply. Errors are split by kind: a malformed body or one that is not a JSON
 * object gets status 400, and anything else gets 500.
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
import org.json.simple.parser.ParseException;

@WebServlet(name = "DeployGetByFilter", urlPatterns = { "/servlet/deployGetByFilter" })
public class DeployGetByFilter extends HttpServlet {
    private static final long serialVersionUID = -271330871297525883L;

    // Charset for decoding the request body, applied regardless of the request's own charset.
    String strEncoding = "UTF-8";

    public DeployGetByFilter() {
        super();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET is delegated to the POST handler, so a GET must also send a JSON Content-Type and a
        // JSON object body.
        this.doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String strJSONResult = "";

        response.setContentType("application/json");
        // Set before getWriter so the writer picks up UTF-8.
        response.setCharacterEncoding("UTF-8");

        PrintWriter out = response.getWriter();

        Logger logger = new Logger();

        // A missing Content-Type is rejected the same way as a wrong one.
        try {
            String strContentType = request.getContentType();

            // Only the prefix is checked, so application/json; charset=UTF-8 passes, while a
            // differently cased Application/JSON fails.
            if (strContentType == null || !strContentType.startsWith("application/json")) {
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush();
                out.close();
                return;
            }
        } catch (Exception ex) {
            // If the check throws, the error is only logged and the request proceeds.
            logger.info("Error - " + ex.toString());
        }

        try {
            HttpSession session = request.getSession();

            // Only non-empty login and profile attributes are required; no specific permission is
            // checked for filtering.
            if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null
                    && !session.getAttribute("profile").equals("")) {
                JSONParser jsonParser = new JSONParser();
                // Object keys keep their body order in LinkedHashMap, and arrays use the parser's
                // default list type because the array container is null.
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

                // Malformed JSON throws ParseException here, which the catch maps to 400.
                Object jsonObj = jsonParser.parse(br, orderedKeyFactory);

                // A top-level array or scalar fails this cast and is answered with 400 - Bad Request.
                LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

                // Connection settings are loaded on each request. A failure here is neither a
                // ParseException nor a ClassCastException, so it is answered with 500.
                HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);

                DeployDAO deployDAO = new DeployDAO(mapConnection, session.getAttribute("login").toString());

                strJSONResult = deployDAO.getByFilterJSON(mapJsonObj);
            } else {
                // Denied sessions get the bare text Access Denied with no error status.
                strJSONResult = "Access Denied";
            }
        } catch (Exception ex) {
            // Any exception is answered with an error status instead of a normal reply.
            System.out.println("Error - " + ex.toString());
            // ParseException covers bad JSON syntax, and ClassCastException covers valid
            // non-object bodies such as [1,2]. Any ClassCastException thrown inside the DAO also
            // takes this 400 branch.
            if (ex instanceof ParseException || ex instanceof ClassCastException) {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                strJSONResult = "{\"message\": \"JETL - Invalid Request Body - 400 - Bad Request\"}";
            } else {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                strJSONResult = "{\"message\": \"JETL - Internal Error - 500 - Internal Server Error\"}";
            }
        }

        out.print(strJSONResult);
        out.flush();
        out.close();
    }
}
