/*
 * Returns the importance list as JSON from ImportanceDAO.getAllJSON, for GET or POST at
 * /servlet/importanceGetAll. No request body is read, but the content type must still start with
 * application/json, and the session must hold non-empty login and profile attributes. No profile
 * permission is checked. The output is the DAO's JSON string, the bare text Access Denied, or a
 * fixed 500 error object.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.ImportanceDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "ImportanceGetAll", urlPatterns = { "/servlet/importanceGetAll" })
public class ImportanceGetAll extends HttpServlet {

  private static final long serialVersionUID = -271330871297525883L;

  String strEncoding = "UTF-8"; // $NON-NLS-1$

  @Override
  protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
    // Delegates so that both verbs share one content-type check and one session check.
    doPost( request, response );
  }

  @Override
  protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {

    response.setContentType( "application/json" ); //$NON-NLS-1$
    response.setCharacterEncoding( "UTF-8" ); //$NON-NLS-1$
    PrintWriter out = response.getWriter();
    
    Logger logger = new Logger();
    
    try {
      String strContentType = request.getContentType();
      // The request must declare a JSON content type even though its body is ignored; a missing
      // header gets the 406 reply.
      if ( strContentType == null || !strContentType.startsWith( "application/json" ) ) {
        response.sendError( HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable" ); //$NON-NLS-1$
        out.print( "{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}" ); //$NON-NLS-1$
        out.flush();
        out.close();
        return;
      }
    } catch ( Exception ex ) {
      // A failure in the check is logged, and the request continues rather than being rejected.
      logger.info("Error - " + ex.toString() ); //$NON-NLS-1$
    }

    // Replaced with an error message and status if anything below throws.
    String strJSONResult = ""; //$NON-NLS-1$
    try {

      HttpSession session = request.getSession();
      // Only presence and non-emptiness are tested here; any profile is enough, with no permission
      // lookup.
      if ( session.getAttribute( "login" ) != null && !session.getAttribute( "login" ).equals( "" ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
          && session.getAttribute( "profile" ) != null && !session.getAttribute( "profile" ).equals( "" ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
         ) {

        HashMap<String, String> mapConnection = JiangUtils.loadServletParameter( getServletContext(), logger );
        // This DAO receives only the connection settings loaded from the servlet context, not the
        // login.
        ImportanceDAO importanceDAO = new ImportanceDAO( mapConnection );

        strJSONResult = importanceDAO.getAllJSON();
       
      } else {
        // Written as-is with the default status, so the body is plain text rather than a JSON
        // object.
        strJSONResult = "Access Denied"; //$NON-NLS-1$
      }     
    } catch ( Exception ex ) {
      System.out.println( "Error - " + ex.toString() ); //$NON-NLS-1$
      // The error text goes only to standard output; the client sees a generic message.
      response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
      strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}"; //$NON-NLS-1$
    }
    out.print( strJSONResult );
    out.flush();
    out.close();

  }
}
