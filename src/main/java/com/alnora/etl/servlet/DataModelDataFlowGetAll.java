/*
 * Returns all data-model data flows as JSON to any session with a non-empty login and profile. It
 * reads no request body but still rejects requests whose Content-Type is not JSON. The reply is
 * the string DataModelDataFlowDAO.getAllJSON returns, Access Denied for a missing session, or a
 * JSON error with status 500 when the query throws.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelDataFlowDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "DataModelDataFlowGetAll", urlPatterns = { "/servlet/dataModelDataFlowGetAll" })
public class DataModelDataFlowGetAll extends HttpServlet {

  private static final long serialVersionUID = -271330871297525883L;
  // Declared but not read by this servlet, since no request body is decoded.
  String strEncoding = "UTF-8";

  public DataModelDataFlowGetAll() {

  }

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // GET behaves the same as POST, including the Content-Type requirement.
    this.doPost(request, response);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

    response.setContentType("application/json");
    response.setCharacterEncoding("UTF-8");
    PrintWriter out = response.getWriter();
    Logger logger = new Logger();

    // request Content-Type check
    try {

      String strContentType = request.getContentType();

      // Even a bodyless GET must send a header starting with application/json, for example
      // application/json; charset=UTF-8, or it receives 406.
      if (strContentType == null || !strContentType.startsWith("application/json")) {
        response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
            "JETL - Invalid Content Type - 406 - Not Acceptable");
        out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
        out.flush();
        out.close();
        return;
      }

    } catch (Exception ex) {
      // Errors reading the header are logged and the request continues.
      logger.info("Error - " + ex.toString());
    }

    // This is replaced by an error message if the query throws.
    String strJSONResult = "";

    try {

      // Get the session object
      HttpSession session = request.getSession();

      // Authentication Check
      if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
          && session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {

        // Load database parameter
        HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

        // No profile permission is checked before the query; a present, non-empty login and
        // profile are enough, and that same login is passed to the DAO.
        DataModelDataFlowDAO dataModelDataFlowDAO = new DataModelDataFlowDAO(mapConnection,
            session.getAttribute("login").toString());
        strJSONResult = dataModelDataFlowDAO.getAllJSON();

      } else {
        strJSONResult = "Access Denied";
      }
    } catch (Exception ex) {
      // Errors are printed, and the reply carries an error status.
      System.out.println("Error - " + ex.toString());
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
    }

    out.print(strJSONResult);
    out.flush();
    out.close();

  }

}
