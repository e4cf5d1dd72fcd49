/*
 * Sends refresh notifications by SMS, WhatsApp, Microsoft Teams and email. Each method opens
 * connection 0 through jUtils, reads its recipients and channel settings from JETL_U_CONFIG rows
 * keyed by SHDESC, and sends only when the settings it needs are non-empty. Recipient lists are
 * semicolon-separated, and each entry gets its own send. The logger, mapConnection and jUtils
 * fields are shared by every method. jUtils and mapConnection are not assigned here, so they must
 * be set before any send method runs. Failures are printed and passed to
 * addJETLRefreshStepToSystemMonitor rather than thrown to the caller.
 */
package com.alnora.etl.server.common;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.MSGraphUtils;
import com.alnora.etl.common.MailUtils;
import com.alnora.etl.common.WhatsAppUtils;
import com.alnora.etl.common.launcherJETL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

public class JiangETLCronTrigger {

    /**
     * Shared by all four channels and by the SMS worker threads. It is also handed to
     * WhatsAppUtils, MSGraphUtils and MailUtils, so their output goes to the same log.
     */
    Logger logger = new Logger();
    
    /**
     * Connection settings passed to every getConnection call and to the WhatsApp and Teams
     * helpers. A null map reaches those calls unchanged.
     */
    HashMap<String, String> mapConnection;
    
    /**
     * Supplies database connections, connection maps and SMS delivery. If it is null, the
     * try-with-resources header throws, and the method's own catch reports the error.
     */
    JiangUtils jUtils;
    
    /**
     * Reads REFRESH_SMS recipients and the URL_SMS endpoint, then starts one background thread per
     * recipient. It returns without waiting for delivery, so failures inside those threads are
     * only logged and never reach the system monitor.
     */
    public void sendSMS(String _strMessage) {
        // Failures to open the connection are caught by this same try, because the catch clause of
        // a try-with-resources also covers resource initialization.
        try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){
           
           connSQL.setAutoCommit(false);
           Statement stmt = connSQL.createStatement();
           String strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_SMS'";
           ResultSet rsConexao = stmt.executeQuery(strSQL);
           // With no REFRESH_SMS row nothing is sent and URL_SMS is never queried. A null VALUE
           // becomes an empty string, which also disables sending.
           if (rsConexao.next()){
              String strDestinatario = (rsConexao.getString("VALUE") == null ? "" : rsConexao.getString("VALUE"));
              
              String strSmsURL = "";
              Statement stmtSmsURL = connSQL.createStatement();
              ResultSet rsSmsURL = stmtSmsURL.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'URL_SMS'");
              if (rsSmsURL.next()){
                  strSmsURL = (rsSmsURL.getString("VALUE") == null ? "" : rsSmsURL.getString("VALUE"));
              }
              rsSmsURL.close();
              stmtSmsURL.close();
              
              // Both the URL and the recipient list must be non-empty. For example, "a;b" starts
              // two threads and ";" starts none, because split drops trailing empty strings.
              if (!strSmsURL.equals("") && !strDestinatario.equals("")){
                 
                 for (String strDestinatarioTmp : strDestinatario.split(";")){
                     
                     // Copies the URL into a per-iteration local that is effectively final, so the
                     // anonymous Runnable can capture it.
                     String strSmsURLTmp = strSmsURL;
                     
                     // The anonymous Runnable stores the message through init, and init returns
                     // this so the configured instance can be passed inline to the Thread
                     // constructor.
                     Thread thrEnviaSMS = new Thread(new Runnable() {
                        String _strMessage = "";
                        
                        public Runnable init(String _strMessage){
                             this._strMessage = _strMessage;
                             
                             return this;
                         }
                       
                         @Override
                         public void run() {                  

                            try {         
                                 jUtils.enviaSMS(this._strMessage, strDestinatarioTmp, strSmsURLTmp); 
                                 
                            } catch (Exception ex) {                       
                               logger.error("Error [enviaSMS] - " + ex.toString());                         
                            }     
                        }  
                     }.init(_strMessage));
                    
                     // Every thread started by this loop gets the same name, so thread dumps
                     // cannot tell the recipients apart.
                     thrEnviaSMS.setName("thrLoadMenuRoot");
                     thrEnviaSMS.start(); 
                 }
              }
           }
           // These closes run only on the normal path. After an exception, only the connection is
           // closed, by try-with-resources.
           rsConexao.close();
           stmt.close();       
           
           
        } catch (Exception ex) {
           System.out.println("Error Sending SMS Refresh - " + ex.toString());
           this.addJETLRefreshStepToSystemMonitor("Error Sending SMS Refresh - " + ex.toString());
        } 
     }
    
    
    /**
     * Reads four settings (recipients, connection id, message type and group creator) and sends
     * synchronously through a single WhatsAppUtils. Nothing is sent unless the recipients and
     * message type are non-empty and the connection id is non-zero.
     */
    public void sendWhatsApp(String _strMessage) {
        try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){
           
           connSQL.setAutoCommit(false);               
           Statement stmt;
           String strSQL;           
           ResultSet rsConexao;   
           
           String strDestinatario = "";
           stmt = connSQL.createStatement();
           strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_WHATSAPP'";
           rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
               // VALUE may be null here. The null check at the send condition keeps a null from
               // reaching split.
               strDestinatario = rsConexao.getString("VALUE"); 
           }
           rsConexao.close();
           stmt.close();           
           
           int intDefaultWhatsAppConnection = 0;           
           stmt = connSQL.createStatement();
           strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'WHATSAPP_DEFAULT_CONNECTION'";
           rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
               // A null or empty value becomes 0, which disables sending. A non-numeric value
               // throws NumberFormatException, which the outer catch reports to the system
               // monitor. For example, "3" selects connection 3.
               intDefaultWhatsAppConnection = (rsConexao.getString("VALUE") == null || rsConexao.getString("VALUE").equals("")) ? 0 : Integer.parseInt(rsConexao.getString("VALUE"));                
           }
           rsConexao.close();
           stmt.close();             
           
            
           String strDefaultWhatsAppMessageType = "";           
           stmt = connSQL.createStatement();
           strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'WHATSAPP_DEFAULT_MESSAGE_TYPE'";
           rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
               strDefaultWhatsAppMessageType = rsConexao.getString("VALUE");
           }
           rsConexao.close();
           stmt.close();               
           
           
            
           String strDefaultWhatsAppGroupCreator = "";           
           stmt = connSQL.createStatement();
           strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'WHATSAPP_DEFAULT_NUMBER_GROUP_CREATOR'";
           rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
               // Used only for GROUP messages, as the first argument of sendTextMessageGroup. It
               // may stay empty or null.
               strDefaultWhatsAppGroupCreator = rsConexao.getString("VALUE");
           }
           rsConexao.close();
           stmt.close();              
                     
           if (strDestinatario != null && !strDestinatario.equals("") && intDefaultWhatsAppConnection != 0 && strDefaultWhatsAppMessageType != null && !strDefaultWhatsAppMessageType.equals("")){
              
              // Send errors are logged at info level and not reported to the system monitor. The
              // loop sits inside this try, so one failing recipient stops the rest.
              try {
                    
                   WhatsAppUtils whatsAppUtils = new WhatsAppUtils(this.mapConnection, intDefaultWhatsAppConnection, this.logger);
                   for (String strDestinatarioTmp : strDestinatario.split(";")){
                         
                       // Only "USER" and "GROUP" send. Any other type passes the check above, runs
                       // the loop and sends nothing.
                       if (strDefaultWhatsAppMessageType.equals("USER")){
                            whatsAppUtils.sendTextMessageUser(strDestinatarioTmp, _strMessage);
                       }
                       else if (strDefaultWhatsAppMessageType.equals("GROUP")){
                            whatsAppUtils.sendTextMessageGroup(strDefaultWhatsAppGroupCreator, strDestinatarioTmp, _strMessage);
                       }                            
                   }
               } catch (Exception ex) {                  
                   logger.info("Error - " + ex.toString());
               }
           }
           
        } catch (Exception ex) {
           System.out.println("Error Sending WhatsApp Refresh - " + ex.toString());
           this.addJETLRefreshStepToSystemMonitor("Error Sending WhatsApp Refresh - " + ex.toString());           
        } 
    }
     
    /**
     * Reads the Teams recipients, connection id and message type, fetches a Graph token using the
     * connection's stored parameters, writes the returned token pair back into JETL_T_CONNECTION,
     * and then messages each recipient.
     */
    public void sendMSTeams(String _strMessage) {
        try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){
           
           connSQL.setAutoCommit(false);               
           Statement stmt;
           String strSQL;           
           ResultSet rsConexao;
           
           String strDestinatario = "";
           stmt = connSQL.createStatement();
           strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_MSTEAMS'";
           rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
               strDestinatario = rsConexao.getString("VALUE"); 
           }
           rsConexao.close();
           stmt.close();           
           
           int intDefaultMSTeamsConnection = 0;           
           stmt = connSQL.createStatement();
           strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'MSTEAMS_DEFAULT_CONNECTION'";
           rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
               intDefaultMSTeamsConnection = (rsConexao.getString("VALUE") == null || rsConexao.getString("VALUE").equals("")) ? 0 : Integer.parseInt(rsConexao.getString("VALUE"));                
           }
           rsConexao.close();
           stmt.close();             
           
            
           String strDefaultMSTeamsMessageType = "";           
           stmt = connSQL.createStatement();
           strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'MSTEAMS_DEFAULT_MESSAGE_TYPE'";
           rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
               strDefaultMSTeamsMessageType = rsConexao.getString("VALUE");
           }
           rsConexao.close();
           stmt.close();               
            
           
           if (strDestinatario != null && !strDestinatario.equals("") && intDefaultMSTeamsConnection != 0 && strDefaultMSTeamsMessageType != null && !strDefaultMSTeamsMessageType.equals("")){
              
              try {
                    // Proceeds only when REFRESH_MSTEAMS contains the ||JETL|| separator. For
                    // GROUP, the second segment is the single recipient, so "x||JETL||g1" sends
                    // only to "g1". For any other type, the whole value, separator included, is
                    // split on semicolons.
                    if (strDestinatario.split("\\|\\|JETL\\|\\|").length > 1){              
                       String[] arrRecipient = new String[1];
                       if (strDefaultMSTeamsMessageType.equals("GROUP")){
                           arrRecipient[0] = strDestinatario.split("\\|\\|JETL\\|\\|")[1];                                 
                       }   
                       else {
                           arrRecipient = strDestinatario.split(";");                               
                       }
                       
                       MSGraphUtils msGraphUtils = new MSGraphUtils(this.logger, this.mapConnection, JiangETLMultiServer.strUserName, launcherJETL.getHomeDir());  
                       // The "string-conexao" entry holds ||JETL||-separated parameters. Index 2,
                       // the "usuario" entry, index 0 and the optional index 4 go to getToken, and
                       // index 1 is passed to every send call.
                       HashMap<String, String>  mapConnectionTmp = this.jUtils.getConnectionMap(intDefaultMSTeamsConnection, this.mapConnection, launcherJETL.getHomeDir());
                       String strConnectionURL = mapConnectionTmp.get("string-conexao");
                       String[] arrConnectionParameters = strConnectionURL.split("\\|\\|JETL\\|\\|"); 
                       String strMSTeamsMessageExclamation = "normal";       

                       // Reading index 2 needs at least three parameters. With fewer, the
                       // exception is caught by the inner catch and logged, and nothing is sent.
                       String strToken = msGraphUtils.getToken(arrConnectionParameters[2], mapConnectionTmp.get("usuario"), arrConnectionParameters[0], arrConnectionParameters.length >= 5 ? arrConnectionParameters[4] : "");
                           
                       // The token is expected as two ||JETL||-separated parts. If there is no
                       // separator, reading part [1] throws, the inner catch logs it, and no
                       // message is sent.
                       if (strToken.split("\\|\\|JETL\\|\\|").length > 0 && !strToken.split("\\|\\|JETL\\|\\|")[0].equals("") && !strToken.split("\\|\\|JETL\\|\\|")[1].equals("")){
                           logger.debug("MS Teams Connection Successful.");   
                           String strConnectionStringTmp = "";

                           // Keep the first three connection parameters and append the new token pair
                           for (int ii = 0; ii <= arrConnectionParameters.length; ii++){
                              if (ii == 0){
                                 strConnectionStringTmp = arrConnectionParameters[ii];
                              }
                              else if (ii == 1 || ii == 2){
                                 strConnectionStringTmp = strConnectionStringTmp + "||JETL||" + arrConnectionParameters[ii];
                              }    
                           }

                           // For example, parameters "A||JETL||B||JETL||C||JETL||o1||JETL||o2"
                           // with token "t1||JETL||t2" become
                           // "A||JETL||B||JETL||C||JETL||t1||JETL||t2". Any fifth or later
                           // parameter is dropped.
                           strConnectionStringTmp += "||JETL||" + strToken.split("\\|\\|JETL\\|\\|")[0] + "||JETL||" + strToken.split("\\|\\|JETL\\|\\|")[1];

                           // Autocommit is already off, so the explicit commit below is what makes
                           // the rewritten connection URL persist.
                           connSQL.setAutoCommit(false);

                           strSQL = "UPDATE JETL_T_CONNECTION SET CONNECTION_URL = ? WHERE CONNECTION_ID = ?";                                    

                           PreparedStatement pstmt = connSQL.prepareStatement(strSQL);                                    
                           pstmt.setString(1, strConnectionStringTmp);
                           pstmt.setInt(2, intDefaultMSTeamsConnection);
                           pstmt.executeUpdate();
                           pstmt.close();
                           connSQL.commit();   
                       }

                       // Sending still runs when the token check fails and no update is written.
                       // Part [0] of the token is used either way.
                       for (int intMSTeamsCount = 0; intMSTeamsCount < arrRecipient.length; intMSTeamsCount++){
                          logger.debug(" Sending MS Teams to " + arrRecipient[intMSTeamsCount] + ".");
                                        
                          if (strDefaultMSTeamsMessageType.equals("USER")){
                             // The message type is passed through unchanged, along with an empty
                             // string and the fixed "normal" value set earlier.
                             msGraphUtils.sendMessage(strToken.split("\\|\\|JETL\\|\\|")[0], arrConnectionParameters[1], arrRecipient[intMSTeamsCount], _strMessage, "", strMSTeamsMessageExclamation, strDefaultMSTeamsMessageType);
                          }                                       
                          else if (strDefaultMSTeamsMessageType.equals("GROUP")){  
                             msGraphUtils.sendGroupMessage(strToken.split("\\|\\|JETL\\|\\|")[0], arrConnectionParameters[1], arrRecipient[intMSTeamsCount], _strMessage, "", strMSTeamsMessageExclamation, strDefaultMSTeamsMessageType);
                          }                                   
                       }                              
                    }                         
              } catch (Exception ex) {                  
                 logger.info("Error - " + ex.toString());
              }                       
           }
                   
        } catch (Exception ex) {
           System.out.println("Error Sending MSTeams Refresh - " + ex.toString());
           this.addJETLRefreshStepToSystemMonitor("Error Sending MSTeams Refresh - " + ex.toString());           
        } 
    }
  
    /**
     * Reads the REFRESH_MAIL recipients and the SMTP server, port, user, password, retry count and
     * default sender, then sends one mail per recipient with the same subject and body.
     */
    public void sendMail(String _strSubject, String _strMessage) {
        try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){
           
           connSQL.setAutoCommit(false);
           Statement stmt = connSQL.createStatement();
           String strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_MAIL'";
           ResultSet rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
              // A null VALUE makes the emptiness check below throw NullPointerException. The outer
              // catch reports it, and no mail is sent.
              String strDestinatario = rsConexao.getString("VALUE");
              
              String strSmtpServer = "";
              Statement stmtSmtpServer = connSQL.createStatement();
              ResultSet rsSmtpServer = stmtSmtpServer.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER'");
              if (rsSmtpServer.next()){
                  // A null SMTP_SERVER value fails the same way at the emptiness check.
                  strSmtpServer = rsSmtpServer.getString("VALUE");
              }
              rsSmtpServer.close();
              stmtSmtpServer.close();
              
              String strSmtpServerPort = "";
              Statement stmtSmtpServerPort = connSQL.createStatement();
              ResultSet rsSmtpServerPort = stmtSmtpServerPort.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER_PORT'");
              if (rsSmtpServerPort.next()){
                  strSmtpServerPort = rsSmtpServerPort.getString("VALUE");
              }
              rsSmtpServerPort.close();
              stmtSmtpServerPort.close();              
              
              String strSmtpServerUser = "";
              Statement stmtSmtpServerUser = connSQL.createStatement();
              ResultSet rsSmtpServerUser = stmtSmtpServerUser.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER_USER'");
              if (rsSmtpServerUser.next()){
                  strSmtpServerUser = rsSmtpServerUser.getString("VALUE");
              }
              rsSmtpServerUser.close();
              stmtSmtpServerUser.close();               
              
              String strSmtpServerPassword = "";
              Statement stmtSmtpServerPassword = connSQL.createStatement();
              ResultSet rsSmtpServerPassword = stmtSmtpServerPassword.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER_PASSWORD'");
              if (rsSmtpServerPassword.next()){
                  // The stored password is decrypted through launcherJETL's EncryptDecrypt. A null
                  // value stays an empty string, and a decryption failure aborts the whole method
                  // through the outer catch.
                  strSmtpServerPassword = rsSmtpServerPassword.getString("VALUE") != null ? launcherJETL.getEncryptDecrypt().decrypt(rsSmtpServerPassword.getString("VALUE")) : "";
              }
              rsSmtpServerPassword.close();
              stmtSmtpServerPassword.close();    
              
              Statement stmtEmailCountRetry = connSQL.createStatement();
              ResultSet rsEmailCountRetry = stmtEmailCountRetry.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'EMAIL_COUNT_RETRY'");
              int intEmailCountRetry = 0;
              if (rsEmailCountRetry.next()){
                  // JDBC getInt returns 0 for SQL NULL, so a missing value behaves like an absent
                  // row.
                  intEmailCountRetry = rsEmailCountRetry.getInt("VALUE");
              }
              rsEmailCountRetry.close();
              stmtEmailCountRetry.close();                 
              
              Statement stmtDefaultMailSender = connSQL.createStatement();
              ResultSet rsDefaultMailSender = stmtDefaultMailSender.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'DEFAULT_MAIL_SENDER'");
              String strDefaultMailSender = "";
              if (rsDefaultMailSender.next()){
                  strDefaultMailSender = rsDefaultMailSender.getString("VALUE");
              }
              rsDefaultMailSender.close();
              stmtDefaultMailSender.close();                              
              
              // Port, user, password and sender are not checked, so empty values are passed to
              // enviaEmail as they are.
              if (!strSmtpServer.equals("") && !strDestinatario.equals("")){
                 
                 // There is no per-recipient try, so an exception from one recipient skips the
                 // remaining ones and goes to the system monitor.
                 for (String strDestinatarioTmp : strDestinatario.split(";")){
                     // A new MailUtils is built for every recipient, with the home directory,
                     // false and the shared logger.
                     MailUtils mailUtils = new MailUtils(JiangETLMultiServer.strHomeDir, false, logger);
                     mailUtils.enviaEmail(_strSubject, _strMessage, strDestinatarioTmp, strSmtpServer, strSmtpServerPort, strSmtpServerUser, strSmtpServerPassword, intEmailCountRetry, strDefaultMailSender);
                 }
              }
           }
           // Reached only when no exception occurred. On failure, the open result sets are left
           // for the connection close to release.
           rsConexao.close();
           stmt.close();
           
        } catch (Exception ex) {
           System.out.println("Error Sending Mail Refresh - " + ex.toString());
           this.addJETLRefreshStepToSystemMonitor("Error Sending Mail Refresh - " + ex.toString());           
        } 
     }
   
}
