/*
 * Accepts a JSON object over GET or POST at /servlet/googleAnalyticsSave, passes it to
 * GoogleAnalyticsDAO.save, and answers with the resulting GoogleAnalytics object serialized by
 * Gson. A request passes three gates in order: a content type starting with application/json, a
 * session holding non-empty login and profile attributes, and a profile permission whose short
 * description is SAVE_GOOGLE_ANALYTICS. Denials and exceptions still come back as a serialized
 * GoogleAnalytics whose message carries the reason, and the status is left unchanged.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.GoogleAnalytics;
import com.alnora.etl.dao.GoogleAnalyticsDAO;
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

@WebServlet(name = "GoogleAnalyticsSave", urlPatterns = { "/servlet/googleAnalyticsSave" })
public class GoogleAnalyticsSave extends HttpServlet {

  private static final long serialVersionUID = -271330871297525883L;

  // Charset used to decode the request body; the response charset is set separately from a
  // literal.
  String strEncoding = "UTF-8"; // $NON-NLS-1$

  @Override
  protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
    // GET is handled exactly like POST, so a GET must also carry a JSON content type and a JSON
    // body.
    doPost( request, response );
  }

  @Override
  protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException,
      IOException {

    String strJSONResult = "";
    // Created up front so the catch block below always has an object to attach the exception text
    // to, even when save never returns.
    GoogleAnalytics googleAnalytics = new GoogleAnalytics();
    response.setContentType( "application/json" ); //$NON-NLS-1$
    response.setCharacterEncoding( "UTF-8" ); //$NON-NLS-1$
    PrintWriter out = response.getWriter();
    Logger logger = new Logger();
    try {
      String strContentType = request.getContentType();
      // A missing header gives null and is rejected; the prefix test lets a value such as
      // application/json; charset=UTF-8 through.
      if ( strContentType == null || !strContentType.startsWith( "application/json" ) ) {
        response.sendError( HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable" ); //$NON-NLS-1$
        out.print( "{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}" ); //$NON-NLS-1$
        out.flush();
        out.close();
        return;
      }
    } catch ( Exception ex ) {
      // If the check itself throws, the error is only logged and processing falls through to the
      // session gate.
      logger.info( "Error - " + ex.toString() ); //$NON-NLS-1$
    }
    try {

      // getSession() creates a session when none exists; a new session has no login attribute, so
      // the caller gets Access Denied rather than an exception.
      HttpSession session = request.getSession();
      // equals("") matches only an empty String; the profile attribute must actually be a Profile,
      // or the cast throws and the request ends in the catch block.
      if ( session.getAttribute( "login" ) != null && !session.getAttribute( "login" ).equals( "" ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
          && session.getAttribute( "profile" ) != null && !session.getAttribute( "profile" ).equals( "" ) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
          && ( (Profile) session.getAttribute( "profile" ) ).getProfilePermission().stream().anyMatch(
              o1 -> "SAVE_GOOGLE_ANALYTICS".equals( o1.getPermissionShdesc() ) ) ) { //$NON-NLS-1$

        JSONParser jsonParser = new JSONParser();
        // Parse JSON objects into LinkedHashMap to keep the key order
        ContainerFactory orderedKeyFactory = new ContainerFactory() {

          @Override
          public List creatArrayContainer() {
            // Returning null makes json-simple fall back to its default JSONArray for arrays
            // inside the body.
            return null;
          }

          @Override
          public Map createObjectContainer() {
            return new LinkedHashMap();
          }
        };

        BufferedReader br = new BufferedReader( new InputStreamReader( request.getInputStream(), strEncoding ) );
        Object jsonObj = jsonParser.parse( br, orderedKeyFactory );
        // A body that is a JSON array or scalar fails this cast and is reported through the catch
        // block.
        LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
        HashMap<String, String> mapConnection = JiangUtils.loadServletParameter( getServletContext(), logger );
        // Overwrites any modifiedBy the client sent with the session's login, so the DAO receives
        // the signed-in user.
        mapJsonObj.put( "modifiedBy", session.getAttribute( "login" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        GoogleAnalyticsDAO googleAnalyticsDAO =
            new GoogleAnalyticsDAO( mapConnection, session.getAttribute( "login" ).toString() ); //$NON-NLS-1$

        googleAnalytics = googleAnalyticsDAO.save( mapJsonObj );
      } else {
        googleAnalytics = new GoogleAnalytics();
        googleAnalytics.setMessage( "Access Denied" ); //$NON-NLS-1$
      }
    } catch ( Exception ex ) {
      // The message lands on the object created before the try, because googleAnalytics is only
      // reassigned after save returns.
      googleAnalytics.setMessage( ex.toString() );
      System.out.println( "Error - " + ex.toString() ); //$NON-NLS-1$
    }
    // Success, denial and error all reach this point and are serialized in the same way.
    strJSONResult = new Gson().toJson( googleAnalytics );

    out.print( strJSONResult );
    out.flush();
    out.close();
  }
}
