/*
 * Deletes a data-flow record of a data model when the request body is a JSON object. A request
 * passes a Content-Type check, then a session login check, then a check that the session profile
 * holds the DELETE_DATAMODEL_DATA_FLOW permission. Only after all three checks is the body parsed
 * into an ordered map, tagged with the session login and handed to DataModelDataFlowDAO.delete,
 * whose returned string becomes the reply. A failed login or permission check replies with the
 * text Access Denied, and any exception on that path replies with a JSON error message and status
 * 500.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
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

@WebServlet(name = "DataModelDataFlowDelete", urlPatterns = { "/servlet/dataModelDataFlowDelete" })
public class DataModelDataFlowDelete extends HttpServlet {

  private static final long serialVersionUID = -271330871297525883L;
  // Charset used to decode the request body; the reply charset is set separately in doPost.
  String strEncoding = "UTF-8";

  public DataModelDataFlowDelete() {
    
  }

  // GET is routed to doPost, so a GET must also carry a JSON Content-Type and a JSON body.
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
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

      // The match is a case-sensitive prefix test: application/json; charset=UTF-8 passes, while
      // text/plain or a missing header ends the request with 406.
      if (strContentType == null || !strContentType.startsWith("application/json")) {
        response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
        out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
        out.flush();
        out.close();
        return;
      }

    } catch (Exception ex) {
      // If reading the header throws, the error is only logged and processing continues to the
      // session checks.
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
        // Permissions are matched by their short description, and one matching entry is enough to
        // allow the delete.
        if (profile.getProfilePermission().stream().anyMatch(o -> "DELETE_DATAMODEL_DATA_FLOW".equals(o.getPermissionShdesc()))
            ) {
        
          JSONParser jsonParser = new JSONParser();
    
          // Makes every JSON object a LinkedHashMap so keys keep their order from the body;
          // returning null for arrays lets the parser use its default array type.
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
    
          // The top-level JSON value must be an object. An array or a scalar fails this cast, and
          // the reply is an error.
          LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
    
          // Load database parameter
          HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

          // put the session user to "createdBy" field of the given map
          mapJsonObj.put("createdBy", session.getAttribute("login"));
    
          // Delete from the database
          DataModelDataFlowDAO dataModelDataFlowDAO = new DataModelDataFlowDAO(mapConnection, session.getAttribute("login").toString());
          // The DAO receives the login twice: in its constructor and as the createdBy entry in the
          // map.
          strJSONResult = dataModelDataFlowDAO.delete(mapJsonObj);
 
        } else {
          // A denied caller gets plain text with no error status set.
          strJSONResult = "Access Denied";
        }
      } else {
        strJSONResult = "Access Denied";
      }
    } catch (Exception ex) {
      System.out.println("Error - " + ex.toString());
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      strJSONResult = "{\"message\": \"JETL - Request could not be processed\"}";
    }

    out.print(strJSONResult);
    out.flush();
    out.close();

  }

}
