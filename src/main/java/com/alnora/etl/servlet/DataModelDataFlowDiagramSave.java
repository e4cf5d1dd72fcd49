/*
 * Saves a data-model data-flow diagram sent as a JSON object and always answers with a
 * DataModelDataFlow serialized by Gson. The request must pass the Content-Type check, a session
 * login check and a check for the SAVE_DATAMODEL_DATA_FLOW permission. The parsed body, with
 * modifiedBy set to the session login, goes to DataModelDataFlowDAO.saveDiagram, whose returned
 * object becomes the reply. Denials and exceptions are reported through that object's message
 * field rather than through a separate error body.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelDataFlow;
import com.alnora.etl.dao.DataModelDataFlowDAO;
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

@WebServlet(name = "DataModelDataFlowDiagramSave", urlPatterns = { "/servlet/dataModelDataFlowDiagramSave" })
public class DataModelDataFlowDiagramSave extends HttpServlet {

  private static final long serialVersionUID = -271330871297525883L;
  String strEncoding = "UTF-8";

  public DataModelDataFlowDiagramSave() {

  }

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    this.doPost(request, response);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

    String strJSONResult = "";
    // Starts as an empty object so the catch block has something to set a message on; an exception
    // thrown before saveDiagram returns leaves this instance in place.
    DataModelDataFlow dataModelDataFlow = new DataModelDataFlow();
    response.setContentType("application/json");
    response.setCharacterEncoding("UTF-8");
    PrintWriter out = response.getWriter();
    Logger logger = new Logger();

    // request Content-Type check
    try {

      String strContentType = request.getContentType();

      // Case-sensitive prefix test: application/json; charset=UTF-8 passes, while text/plain or no
      // header yields 406 and nothing is saved.
      if (strContentType == null || !strContentType.startsWith("application/json")) {
        response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
            "JETL - Invalid Content Type - 406 - Not Acceptable");
        out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
        out.flush();
        out.close();
        return;
      }

    } catch (Exception ex) {
      logger.info("Error - " + ex.toString());
    }

    try {

      // Get the session object
      HttpSession session = request.getSession();

      // Authentication Check
      if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
          && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {

        // User credentials grant check
        Profile profile = (Profile) session.getAttribute("profile");
        // Saving requires a permission entry whose short description is exactly
        // SAVE_DATAMODEL_DATA_FLOW.
        if (profile.getProfilePermission().stream()
            .anyMatch(o -> "SAVE_DATAMODEL_DATA_FLOW".equals(o.getPermissionShdesc()))) {

          JSONParser jsonParser = new JSONParser();

          // Objects parse into LinkedHashMaps to keep the body's key order; a null array container
          // leaves arrays to the parser's default type.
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

          // A non-object top-level value throws here, and the reply then carries the exception
          // text in its message.
          LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

          // Load database parameter
          HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

          // Add the session user to the given name value pair
          // to store who is the one that modified this record
          mapJsonObj.put("modifiedBy", session.getAttribute("login"));

          // Update the database
          DataModelDataFlowDAO dataModelDataFlowDAO = new DataModelDataFlowDAO(mapConnection,
              session.getAttribute("login").toString());
          dataModelDataFlow = dataModelDataFlowDAO.saveDiagram(mapJsonObj);

        } else {
          // Each denial builds a fresh object with only the message set, so the reply has the same
          // shape as a successful save.
          dataModelDataFlow = new DataModelDataFlow();
          dataModelDataFlow.setMessage("Access Denied");
        }

      } else {
        dataModelDataFlow = new DataModelDataFlow();
        dataModelDataFlow.setMessage("Access Denied");
      }
    } catch (Exception ex) {
      // Unlike the other endpoints, this one does not set the status to 500; the failure shows
      // only in the message.
      dataModelDataFlow.setMessage(ex.toString());
      System.out.println("Error - " + ex.toString());
    }

    // Serialization runs on every path that reaches here: success, denial or exception.
    strJSONResult = new Gson().toJson(dataModelDataFlow);

    out.print(strJSONResult);
    out.flush();
    out.close();

  }

}
