/*
 * Looks up incident details matching the criteria in a JSON request body through
 * IncidentDetailDAO.getByFilterJSON, for GET or POST at /servlet/incidentDetailGetByFilter. After
 * a JSON content-type check and a session check for non-empty login and profile attributes, the
 * body is parsed into an insertion-ordered map. That map goes unchanged to the DAO, and the DAO's
 * JSON string becomes the response. No permission beyond login is checked, and nothing is added to
 * the criteria.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.IncidentDetailDAO;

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

@WebServlet(name = "IncidentDetailGetByFilter", urlPatterns = { "/servlet/incidentDetailGetByFilter" })
public class IncidentDetailGetByFilter extends HttpServlet {

  private static final long serialVersionUID = -271330871297525883L;

  String strEncoding = "UTF-8"; // $NON-NLS-1$

  @Override
  protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
    // Shares doPost, so filters can be sent with either verb as long as they are in the body.
    doPost( request, response );
  }

  @Override
  protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException,
      IOException {

    // Replaced with an error message and status on any exception below.
    String strJSONResult = "";
    response.setContentType( "application/json" ); //$NON-NLS-1$
    response.setCharacterEncoding( "UTF-8" ); //$NON-NLS-1$
    PrintWriter out = response.getWriter();

    Logger logger = new Logger();

    try {
      String strContentType = request.getContentType();
      // Checked first so that a request not declared as JSON never reaches the parser.
      if ( strContentType == null || !strContentType.startsWith( "application/json" ) ) {
        response.sendError( HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable" ); //$NON-NLS-1$
        out.print( "{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}" ); //$NON-NLS-1$
        out.flush();
        out.close();
        return;
      }
    } catch ( Exception ex ) {
      // Logged only; execution continues to the session check.
      logger.info( "Error - " + ex.toString() ); //$NON-NLS-1$
    }

    try {

      HttpSession session = request.getSession();
      // Any session with a non-empty login and profile may filter; the profile's permissions are
      // not consulted.
      if ( session.getAttribute( "login" ) != null && !session.getAttribute( "login" ).equals( "" ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
          && session.getAttribute( "profile" ) != null && !session.getAttribute( "profile" ).equals( "" ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
         ) {

        JSONParser jsonParser = new JSONParser();
        // Parse JSON objects into LinkedHashMap to keep the key order
        ContainerFactory orderedKeyFactory = new ContainerFactory() {

          @Override
          public List creatArrayContainer() {
            // null tells json-simple to use its default JSONArray for array values inside the
            // criteria.
            return null;
          }

          @Override
          public Map createObjectContainer() {
            return new LinkedHashMap();
          }
        };

        // The servlet's strEncoding decodes the body; a charset named in the header is not
        // applied.
        BufferedReader br = new BufferedReader( new InputStreamReader( request.getInputStream(), strEncoding ) );
        Object jsonObj = jsonParser.parse( br, orderedKeyFactory );
        // A body that is not a JSON object throws during parsing or at this cast and ends in the
        // 500 branch.
        LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
        HashMap<String, String> mapConnection = JiangUtils.loadServletParameter( getServletContext(), logger );
        IncidentDetailDAO incidentDetailDAO = new IncidentDetailDAO( mapConnection, session.getAttribute( "login" ).toString() ); //$NON-NLS-1$
        // Unlike save and delete, the criteria map is passed without a createdBy or modifiedBy
        // entry.
        strJSONResult = incidentDetailDAO.getByFilterJSON( mapJsonObj );
      } else {
        strJSONResult = "Access Denied"; //$NON-NLS-1$
      }
    } catch ( Exception ex ) {
      System.out.println( "Error - " + ex.toString() ); //$NON-NLS-1$
      response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
      // The client gets only this generic text; the exception is printed to standard output.
      strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}"; //$NON-NLS-1$
    }
    out.print( strJSONResult );
    out.flush();
    out.close();

  }
}
