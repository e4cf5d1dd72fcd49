/*
 * Returns the modification history of a data-model data flow selected by a JSON object in the
 * request body. Requests pass the Content-Type check and then need a session with a non-empty
 * login and profile; no permission entry is checked. The parsed body, in an ordered map, goes
 * unchanged to DataModelDataFlowDAO.getModificationHistoryJSON, whose string is the reply. Any
 * exception on that path gives status 500 with a fixed JSON message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelDataFlowDAO;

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

@WebServlet(name = "DataModelDataFlowGetModificationHistory", urlPatterns = { "/servlet/dataModelDataFlowGetModificationHistory" })
public class DataModelDataFlowGetModificationHistory extends HttpServlet {

  private static final long serialVersionUID = -271330871297525883L;
  // Charset for reading the request body into the JSON parser.
  String strEncoding = "UTF-8";

  public DataModelDataFlowGetModificationHistory() {

  }

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // GET is handled exactly as POST.
    this.doPost(request, response);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

    String strJSONResult = "";

    response.setContentType("application/json");
    response.setCharacterEncoding("UTF-8");
    PrintWriter out = response.getWriter();
    Logger logger = new Logger();

    // request Content-Type check
    try {

      String strContentType = request.getContentType();

      // Only headers starting with application/json pass, for example application/json;
      // charset=UTF-8; text/plain or no header gives 406 and stops here.
      if (strContentType == null || !strContentType.startsWith("application/json")) {
        response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
            "JETL - Invalid Content Type - 406 - Not Acceptable");
        out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
        out.flush();
        out.close();
        return;
      }

    } catch (Exception ex) {
      // Errors reading the header are logged, and the session checks still run.
      logger.info("Error - " + ex.toString());
    }

    try {

      // Get the session object
      HttpSession session = request.getSession();

      // Authentication Check
      if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
          && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
      
        JSONParser jsonParser = new JSONParser();

        // Objects become LinkedHashMaps so the DAO sees keys in body order; returning null for
        // arrays defers to the parser's default list.
        ContainerFactory orderedKeyFactory = new ContainerFactory() {
          public List creatArrayContainer() {
            return null;
          }

          public Map createObjectContainer() {
            return new LinkedHashMap();
          }
        };

        // The reader wraps the request stream with the configured charset, and the parse call
        // below consumes it.
        BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));

        Object jsonObj = jsonParser.parse(br, orderedKeyFactory);

        // A top-level array or scalar fails this cast, and an error status is returned.
        LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

        // Load database parameter
        HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

        // Query the database
        DataModelDataFlowDAO dataModelDataFlowDAO = new DataModelDataFlowDAO(mapConnection,
            session.getAttribute("login").toString());
        // The login given to the DAO is the session value checked above; the map carries only what
        // the client sent.
        strJSONResult = dataModelDataFlowDAO.getModificationHistoryJSON(mapJsonObj);

      } else {
        // A missing login or profile gives the plain text Access Denied without an error status.
        strJSONResult = "Access Denied";
      }
    } catch (Exception ex) {
      // Errors are printed, and the client receives an error status with a short message.
      System.out.println("Error - " + ex.toString());
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
    }

    out.print(strJSONResult);
    out.flush();
    out.close();

  }

}
