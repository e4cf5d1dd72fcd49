/*
 * Returns diagram data for data-model data flows that match a JSON filter sent in the request
 * body. After the Content-Type check, any session with a non-empty login and profile may query;
 * unlike the delete and save endpoints, no specific permission is required. The body is parsed
 * into an ordered map and passed to DataModelDataFlowDAO.getDiagramByFilterJSON, whose string
 * result is written as the reply.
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

@WebServlet(name = "DataModelDataFlowDiagramGetByFilter", urlPatterns = { "/servlet/dataModelDataFlowDiagramGetByFilter" })
public class DataModelDataFlowDiagramGetByFilter extends HttpServlet {

  private static final long serialVersionUID = -271330871297525883L;
  // Charset used to decode the request body before parsing.
  String strEncoding = "UTF-8";

  public DataModelDataFlowDiagramGetByFilter() {

  }

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // GET and POST run the same checks and the same query.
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

      // A null header, or one not starting with application/json such as text/plain, ends the
      // request with 406; application/json;charset=UTF-8 passes.
      if (strContentType == null || !strContentType.startsWith("application/json")) {
        response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
            "JETL - Invalid Content Type - 406 - Not Acceptable");
        out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
        out.flush();
        out.close();
        return;
      }

    } catch (Exception ex) {
      // Header errors are logged and do not stop the request.
      logger.info("Error - " + ex.toString());
    }

    try {

      // Get the session object
      HttpSession session = request.getSession();

      // Authentication Check
      if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
          && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
        
        JSONParser jsonParser = new JSONParser();

        // Object containers are LinkedHashMaps, so filter keys reach the DAO in body order;
        // returning null for arrays falls back to the parser's default list.
        ContainerFactory orderedKeyFactory = new ContainerFactory() {
          public List creatArrayContainer() {
            return null;
          }

          public Map createObjectContainer() {
            return new LinkedHashMap();
          }
        };

        BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));

        Object jsonObj = jsonParser.parse(br, orderedKeyFactory);

        // A body whose top level is an array or a scalar fails this cast and lands in the 500
        // branch.
        LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

        // Load database parameter
        HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

        // Query the database
        DataModelDataFlowDAO dataModelDataFlowDAO = new DataModelDataFlowDAO(mapConnection, session.getAttribute("login").toString());
        // The login is passed to the DAO, and the filter map is passed unchanged.
        strJSONResult = dataModelDataFlowDAO.getDiagramByFilterJSON(mapJsonObj);

      } else {
        // An unauthenticated caller gets the plain text Access Denied with no error status, even
        // though the content type says JSON.
        strJSONResult = "Access Denied";
      }
    } catch (Exception ex) {
      // On any exception the client receives an error message with an error status.
      System.out.println("Error - " + ex.toString());
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      strJSONResult = "{\"message\": \"JETL - Request Failed - 500 - Internal Server Error\"}";
    }

    out.print(strJSONResult);
    out.flush();
    out.close();

  }

}
