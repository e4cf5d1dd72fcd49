/*
 * Runs one client conversation as a three-phase line protocol: the client first sends its version,
 * then the name of a command taken from a fixed list, then one argument line whose fields are
 * separated by "||". Each call to processInput consumes one line and returns one reply. Most
 * replies are strings, but some commands return maps, lists or arrays for the caller to send back.
 * Most commands act on static fields of other server classes, such as the cron trigger, the job
 * workflow cache, the web server thread and the tray icon, so their effects reach the whole server
 * process and not just this session. Only a completed login query moves the conversation back to
 * command selection; after any other command the next line is treated as another argument line for
 * the same command.
 */
package com.alnora.etl.server.cache;

import com.alnora.etl.client.desktop.common.JiangComboItem;
import com.alnora.etl.client.desktop.common.JiangNode;
import com.alnora.etl.client.desktop.common.JiangNodeType;
import com.alnora.etl.common.GoogleAnalyticsUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.MSGraphUtils;
import com.alnora.etl.common.SleepUtils;
import com.alnora.etl.common.TelnetUtils;
import com.alnora.etl.common.launcherJETL;
import com.alnora.etl.server.common.JiangETLMultiServer;
import com.alnora.etl.server.common.JiangETLMultiServerCronTriggerThread;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Keeps its progress in the instance fields state and strCommand, so one instance tracks the
 * progress of exactly one conversation; getState lets the caller read the current phase.
 */
public class JiangETLServerJobWorkflowProtocol {
  
  /**
   * Values of the protocol phases held in state; the normal path is CHECK_VERSION, then WAITING,
   * then COMMAND.
   */
  private final int CHECK_VERSION = 0;
  private final int WAITING = 1;
  private final int COMMAND = 2;
  /**
   * Starts at CHECK_VERSION, so the very first non-null line is always read as a client version
   * string, never as a command.
   */
  private int state = CHECK_VERSION;
  
  /**
   * Receives every info and error line written by processInput, including the command name logged
   * on each argument line.
   */
  Logger logger = new Logger();
  /**
   * Connection settings read by the login command; the keys used are driver-class, string-conexao,
   * usuario, senha, nome and the optional usuario-os, senha-os, tipo-conexao-os, homedir-os and
   * servidor-os.
   */
  HashMap<String, String> mapConnection;
  
  /**
   * Whitelist of command names accepted in the WAITING phase; indexOf matches with equals, so a
   * name must match exactly, including case.
   */
  Vector<String> vetCommand = new Vector<String>();
  
  /**
   * Name of the last accepted command; every argument line received in the COMMAND phase is
   * dispatched on this value until another command is accepted.
   */
  String strCommand = "";
  /**
   * Used only to tag the command log line, so the log shows which server thread handled each
   * command.
   */
  String multiServerThreadName = "";
  
  /**
   * Builds the command whitelist; registration order has no effect because only membership is
   * tested.
   */
  public JiangETLServerJobWorkflowProtocol(String _multiServerThreadName) {
    this.multiServerThreadName = _multiServerThreadName;
    // Holds a reference to the same map object as the static field, not a copy, so later changes
    // to that map are visible here.
    this.mapConnection = JiangETLServerJobWorkflow.mapConnection;
    vetCommand.add("BUSCAR_STRING_CONEXAO");
    vetCommand.add("START_JOB");
    vetCommand.add("STOP_JOB");
    vetCommand.add("START_SCHEDULE");
    vetCommand.add("STOP_SCHEDULE");
    vetCommand.add("STOP_SCHEDULE_LOG");
    vetCommand.add("START_JOB_DEPENDENCIES");
    vetCommand.add("BUSCAR_LOG_DETALHADO");
    vetCommand.add("BUSCAR_CADEIA_JOBS");
    vetCommand.add("GET_JOB_WORKFLOW_LAST");
    vetCommand.add("ATUALIZAR_JOB_CADEIA_JOBS");
    vetCommand.add("RELOAD_JOB_CADEIA_JOBS");
    vetCommand.add("RELOAD_JOB_CADEIA_JOBS_FULL");
    vetCommand.add("DELETAR_JOB_CADEIA_JOBS");
    vetCommand.add("RELOAD_MENU");
    vetCommand.add("GET_MENU_CHILD");
    vetCommand.add("GET_LIST_FILES_FROM_CONNECTION");
    vetCommand.add("GET_GOOGLE_ANALYTICS_VIEW");
    vetCommand.add("GET_GOOGLE_ANALYTICS_QUERY_PARAMETERS");
    vetCommand.add("GET_GOOGLE_ANALYTICS_SIMULATE");
    vetCommand.add("GET_TWITTER_SIMULATE");
    vetCommand.add("GET_SHAREPOINT_LIST");
    vetCommand.add("GET_SHAREPOINT_LIST_SIMULATE");
    vetCommand.add("GET_LIST_JOBS_CONDITION");
    
    vetCommand.add("GET_LOGS_CLEANUP_STATUS");
    vetCommand.add("GET_MSTEAMS_CHATID");
    
    vetCommand.add("START_LOGS_CLEANUP");
    vetCommand.add("STOP_LOGS_CLEANUP");
    vetCommand.add("UPDATE_SERVER_SETTINGS");
    vetCommand.add("CONNECTION_TEST_STRING");
    vetCommand.add("GET_JOB_ACTIVE_COUNT");
    
    vetCommand.add("PORT_CONNECTION_TEST");
    
    vetCommand.add("START_WEBSERVER");
    vetCommand.add("STOP_WEBSERVER");
    
    vetCommand.add("RELOAD_THREAD_SOCKET");
    
    vetCommand.add("RELOAD_JOB_SEARCH_CACHE");
    
    // Last registered command; every name added to the list also needs a matching branch in
    // processInput, or the final else answers COMANDO_INVALIDO for it.
    vetCommand.add("SHUTDOWN");
  }
  
  /**
   * Advances the state machine by one line and returns the reply for that line; a null input
   * matches no branch, so it returns null and leaves the state unchanged.
   */
  public Object processInput(String theInput) {
    Object theOutput = null;
    // Each phase tests theInput for null separately, so a null line in any phase falls through to
    // the final return with a null reply.
    if (state == CHECK_VERSION && theInput != null) {
      // Accepts the client when compareVersions returns zero or more for the client's version
      // against the server's own version string.
      if (JiangUtilsV2.compareVersions(theInput, JiangConstants.strVersion) >= 0) {
        state = WAITING;
        theOutput = "VERSAO_OK";
      } else {
        // The rejection carries the server version after "||" so the client can report it; state
        // stays CHECK_VERSION, so the next line is treated as a new version attempt.
        theOutput = "VERSAO_INVALIDA||" + JiangConstants.strVersion;
      }
    } else if (state == WAITING && theInput != null) {
      // Todo comando precisa ser pre-definido
      if (vetCommand.indexOf(theInput) >= 0) {
        // From here on, the next line is not a command name but the argument line for strCommand.
        state = COMMAND;
        theOutput = "COMANDO_ACEITO";
        strCommand = theInput;
      } else {
        // State stays WAITING, so the client may send another command name straight away.
        theOutput = "COMANDO_INVALIDO";
      }
    } else if (state == COMMAND && theInput != null) {
      // Logged before dispatch, so every argument line is recorded even if the command then fails.
      logger.info("strCommand[" + multiServerThreadName + "] -> " + strCommand);
      // Login command: the argument line is login||password||authentication type, e.g.
      // "ana||||Windows Authentication" splits into three fields with an empty password in the
      // middle.
      if (strCommand.equals("BUSCAR_STRING_CONEXAO")) {
        
        try {
          
          // Without a split limit, trailing empty fields are dropped, so "ana||secret||" gives
          // only two elements and reading index 2 throws, which the catch below turns into an
          // "Erro - " reply.
          String[] arrTheInput = theInput.split("\\|\\|");
          
          // Loads the JDBC driver class named in the settings before DriverManager is asked for a
          // connection.
          Class.forName(mapConnection.get("driver-class"));
          // The try-with-resources closes the connection when the block ends, including when an
          // exception is thrown inside it.
          try (Connection connSQL = (Connection) DriverManager.getConnection(mapConnection.get("string-conexao"),                                                                           
                                                                        mapConnection.get("usuario"),
                                                                        mapConnection.get("senha"))) {
          
          // Only a SELECT runs on this connection, so there is nothing to commit.
          connSQL.setAutoCommit(false);
          Statement stmt = connSQL.createStatement();
          String strSQL = "";
          // DAYS_TO_EXPIRE is the number of days since MODIFIED_DATE, not the days left; the LEFT
          // OUTER JOIN keeps the user row even when the warning setting is absent, in which case
          // WARNING_DAYS_BEFORE_LOGIN_EXPIRE is NULL.
          strSQL = "SELECT A.USER_ID, A.LOGIN, A.PASSWORD, A.FG_ATV, A.INTERVAL_DAYS_TO_EXPIRE, A.MODIFIED_DATE, B.VALUE WARNING_DAYS_BEFORE_LOGIN_EXPIRE, DATEDIFF(CURRENT_DATE(),A.MODIFIED_DATE) DAYS_TO_EXPIRE  FROM JETL_T_USER A LEFT OUTER JOIN JETL_U_CONFIG B ON B.SHDESC = 'WARNING_DAYS_BEFORE_LOGIN_EXPIRE' WHERE A.LOGIN = ?";
          PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
          // The login is bound as a parameter rather than concatenated into the SQL text.
          pstmt.setString(1, arrTheInput[0]);
          ResultSet rsConexao = pstmt.executeQuery();
          
          // Only the first matching row is read; if the login matches no user, the reply is
          // LOGIN_NOT_FOUND.
          if (rsConexao.next()){
            String strConnectionString = "";
            // The check is greater than zero, not at least zero, so "localhost:" is replaced only
            // when it appears after the first character of the connection string, as it does after
            // a URL prefix.
            if (mapConnection.get("string-conexao").indexOf("localhost:") > 0) {
              
              //Recupera o ip
              JiangUtilsV2 jUtils = new JiangUtilsV2(JiangETLMultiServer.mapConnection, arrTheInput[0], true, JiangETLMultiServer.strHomeDir,
                                                     logger);
              // Builds the utility with the login and the home directory only to ask it for the
              // current IP of this machine.
              InetAddress IP = jUtils.getCurrentIp();
              logger.info("JETL Server IP - " + IP.getHostAddress());
              
              // Rewrites only the host part, e.g. "//localhost:3306/db" becomes the server IP
              // followed by ":3306/db", so a remote client receives an address it can reach.
              strConnectionString = mapConnection.get("string-conexao").replace("localhost:", IP.getHostAddress() + ":");
            }
            else {
              strConnectionString = mapConnection.get("string-conexao");
            }
            // -1 is sent when no expiry warning is due, including when the interval or the warning
            // setting is zero or NULL, because getInt returns 0 for SQL NULL.
            int daysToExpire = -1;
            // Warns once the elapsed days reach interval minus warning: with interval 90 and
            // warning 10 the warning starts at 80 elapsed days; at 70 days the value stays -1.
            if (rsConexao.getInt("INTERVAL_DAYS_TO_EXPIRE") > 0 && rsConexao.getInt("WARNING_DAYS_BEFORE_LOGIN_EXPIRE") > 0 && rsConexao.getInt("DAYS_TO_EXPIRE") >= (rsConexao.getInt("INTERVAL_DAYS_TO_EXPIRE")-rsConexao.getInt("WARNING_DAYS_BEFORE_LOGIN_EXPIRE")) ) {
              // Days left: with interval 90 and 85 elapsed days this gives 5; at 95 elapsed days
              // it gives -5, because nothing caps the result at zero.
              daysToExpire = rsConexao.getInt("INTERVAL_DAYS_TO_EXPIRE") - rsConexao.getInt("DAYS_TO_EXPIRE");
            }
            // Windows-authenticated users pass on the active flag "S" alone; the stored password
            // is not compared in this branch.
            if (arrTheInput[2].equals("Windows Authentication") && rsConexao.getString("FG_ATV").equals("S")) {
              logger.info("[JiangETLMultiServerProtocol][processInput] - Usuario encontrado !!!");
              // Reply of eleven "||" fields: name, connection string, driver class, user,
              // encrypted password, OS user, encrypted OS password, OS connection type, OS home
              // directory, OS server and days to expire; a missing optional key becomes an empty
              // field, so the field count never changes.
              theOutput = mapConnection.get("nome") + "||" 
                  + strConnectionString + "||" 
                  + mapConnection.get("driver-class") + "||" 
                  + mapConnection.get("usuario") + "||" 
                  + launcherJETL.getEncryptDecrypt().encrypt(mapConnection.get("senha")) + "||"                            
                  + ((mapConnection.get("usuario-os") == null) ? "" : mapConnection.get("usuario-os")) + "||" 
                  + ((mapConnection.get("senha-os") == null) ? "" : launcherJETL.getEncryptDecrypt().encrypt(mapConnection.get("senha-os"))) + "||" 
                  + ((mapConnection.get("tipo-conexao-os") == null) ? "" : mapConnection.get("tipo-conexao-os")) + "||" 
                  + ((mapConnection.get("homedir-os") == null) ? "" : mapConnection.get("homedir-os")) + "||"
                  + ((mapConnection.get("servidor-os") == null) ? "" : mapConnection.get("servidor-os")) + "||"
                  + String.valueOf(daysToExpire);
              // The query completes normally after this branch, so state is set to WAITING again
              // once the statement is closed.
              state = COMMAND;
              
            }
            else if (!(arrTheInput[2].equals("Windows Authentication")) &&  (rsConexao.getString("PASSWORD").equals(arrTheInput[1])) && rsConexao.getString("FG_ATV").equals("S")){
              // Password login succeeds only when the stored PASSWORD equals the sent field
              // exactly and the user is active.
              logger.info("[JiangETLMultiServerProtocol][processInput] - Usuario encontrado !!!");
              theOutput = mapConnection.get("nome") + "||" 
                  + strConnectionString + "||" 
                  + mapConnection.get("driver-class") + "||" 
                  + mapConnection.get("usuario") + "||" 
                  + launcherJETL.getEncryptDecrypt().encrypt(mapConnection.get("senha")) + "||"                           
                  + ((mapConnection.get("usuario-os") == null) ? "" : mapConnection.get("usuario-os")) + "||" 
                  + ((mapConnection.get("senha-os") == null) ? "" : launcherJETL.getEncryptDecrypt().encrypt(mapConnection.get("senha-os"))) + "||" 
                  + ((mapConnection.get("tipo-conexao-os") == null) ? "" : mapConnection.get("tipo-conexao-os")) + "||" 
                  + ((mapConnection.get("homedir-os") == null) ? "" : mapConnection.get("homedir-os")) + "||"
                  + ((mapConnection.get("servidor-os") == null) ? "" : mapConnection.get("servidor-os")) + "||"
                  + String.valueOf(daysToExpire);
              state = COMMAND;
              
            }
            else if (!(arrTheInput[2].equals("Windows Authentication")) && !(rsConexao.getString("PASSWORD").equals(arrTheInput[1]))){
              // Checked before the active flag, so an inactive user who sends a wrong password
              // gets LOGIN_FOUND_INVALID_PASSWORD, not LOGIN_INACTIVE.
              logger.info("[JiangETLMultiServerProtocol][processInput] - Usuario encontrado com senha invalida !!!");
              theOutput = "LOGIN_FOUND_INVALID_PASSWORD";
            }
            else if (!(rsConexao.getString("FG_ATV").equals("S"))){
              // Reached by an inactive Windows-authenticated user, or by an inactive user whose
              // password matched.
              logger.info("[JiangETLMultiServerProtocol][processInput] - Usuario inativo !!!");
              theOutput = "LOGIN_INACTIVE";
            }
          } else {
            // No row means the login does not exist; the password and authentication type are not
            // checked.
            logger.info("[JiangETLMultiServerProtocol][processInput] - Usuario nao encontrado !!!");
            theOutput = "LOGIN_NOT_FOUND";            
          }
          // Every outcome that reaches this point, found or not found, ends here, so state returns
          // to WAITING for the next command name.
          stmt.close();
          connSQL.close();
          // Returning to WAITING is what allows this connection to issue further commands after
          // logging in.
          state = WAITING;
          }
        } catch (Exception ex) {
          // On any failure, including a missing argument field or a database error, state stays
          // COMMAND, so the next line is taken as a new login attempt.
          logger.error("[JiangETLMultiServerProtocol][processInput][BUSCAR_STRING_CONEXAO] - " + ex.toString());
          theOutput = "Erro - " + ex.toString();
          
        }
        
      } else {
        
        // Returns the workflow map itself rather than a string, so the caller must send an object
        // back to the client.
        if (strCommand.equals("BUSCAR_CADEIA_JOBS")) {
          
          try {
            LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflow = new LinkedHashMap<String, HashMap<String, Object>>();
            String[] arrTheInput = theInput.split("\\|\\|");
              
            //Buscar apenas pelo Job ou JobGroup
            if (arrTheInput.length == 3) {
              // With exactly three fields the provider loads from the database only the part
              // requested: field 1 is the job or job group key and field 2 selects which.
              JiangETLJobWorkflowProvider jobWorkflowProvider = new JiangETLJobWorkflowProvider(mapConnection, arrTheInput[0]);
              // "S" in field 2 selects a job group lookup; any other value looks up a single job.
              mapJobWorkflow = (arrTheInput[2].equals("S")) ? jobWorkflowProvider.getJobWorkflowByJobGroup(arrTheInput[1]) : jobWorkflowProvider.getJobWorkflowByJob(arrTheInput[1]);
            }
            //Buscar toda a cadeia de jobs
            else
            {
              // Caso ja exista o jobworkflow no cache, buscar atraves deste.
              mapJobWorkflow = JiangETLServerJobWorkflow.multiServerCron.getJobWorkflow();
              
            }
              
            logger.info("[JiangETLMultiServerProtocol][processInput][BUSCAR_CADEIA_JOBS] - OK");
            // Returned straight away, skipping the shared return at the end of the method; a call
            // with one or two fields gets the whole cached workflow.
            return mapJobWorkflow;              
          }
          catch(Exception ex)
          {
            logger.error("[JiangETLMultiServerProtocol][processInput][BUSCAR_CADEIA_JOBS] - " + ex.toString());
            theOutput = "Erro - " + ex.toString();
            // The error string is returned here too, so the client must check the type of the
            // reply before treating it as a map.
            return theOutput;
          }
        }
        else if (strCommand.equals("GET_JOB_WORKFLOW_LAST")) {
          try {
            // Returns the map held by the cached workflow object as is, without any argument
            // fields being read.
            LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflow = JiangETLServerJobWorkflow.multiServerCron.getJobWorkflowLast();
            return mapJobWorkflow;
          }
          catch(Exception ex)
          {
            logger.error("[JiangETLMultiServerProtocol][processInput][GET_JOB_WORKFLOW_LAST] - " + ex.toString());
            theOutput = "Erro - " + ex.toString();
            return theOutput;
          }  
        }
        else {
          
          // Fields: job key, user and a third value, passed in that order; the reply is whatever
          // startJob returns.
          if (strCommand.equals("START_JOB")) {
            
            try {
              String[] arrTheInput = theInput.split("\\|\\|");
              // Fewer than three fields throws ArrayIndexOutOfBoundsException, which the catch
              // below turns into an "Erro - " reply.
              theOutput =  JiangETLMultiServerCronTriggerThread.cronTrigger.startJob(arrTheInput[0], arrTheInput[1], arrTheInput[2]);  
              logger.info("[JiangETLMultiServerProtocol][processInput][START_JOB] - " + theOutput);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][START_JOB] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
            
          } else if (strCommand.equals("START_JOB_DEPENDENCIES")) {
            
            try {
              String[] arrTheInput = theInput.split("\\|\\|");
              // Needs six fields; the last two must parse as integers, otherwise
              // NumberFormatException is caught and answered with "Erro - ".
              theOutput =  JiangETLMultiServerCronTriggerThread.cronTrigger.startJobDependencies(arrTheInput[0], arrTheInput[1], arrTheInput[2], arrTheInput[3],  Integer.parseInt(arrTheInput[4]), Integer.parseInt(arrTheInput[5]));  
              // This command's log lines carry the START_JOB tag, so log searches for it must look
              // under START_JOB.
              logger.info("[JiangETLMultiServerProtocol][processInput][START_JOB] - " + theOutput);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][START_JOB] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
            
          } else if (strCommand.equals("STOP_JOB")) {
            
            try {
              String[] arrTheInput = theInput.split("\\|\\|");
              // Only the first two fields are read; both boolean flags are always true from this
              // command.
              theOutput =  JiangETLMultiServerCronTriggerThread.cronTrigger.stopJob(arrTheInput[0], arrTheInput[1], true, true);  
              logger.info("[JiangETLMultiServerProtocol][processInput][STOP_JOB] - " + theOutput);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][STOP_JOB] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
            
          } else if (strCommand.equals("START_SCHEDULE")) {
            
            try {
              String[] arrTheInput = theInput.split("\\|\\|");
              // The tray icon shows loading while the new trigger thread starts, and running once
              // the schedule is up.
              launcherJETL.setTrayIconLoading();

                // Replaces the static trigger thread with a new one; the old object is not stopped
                // here.
                JiangETLMultiServer.multiServerCron = new JiangETLMultiServerCronTriggerThread();
                JiangETLMultiServer.multiServerCron.start();
                // Blocks this protocol call, polling every 100 ms, until the static cronTrigger
                // reports that its schedule is no longer shut down.
                while(JiangETLMultiServerCronTriggerThread.cronTrigger.getSchedule().isShutdown()) {
                  SleepUtils sleepUtils = new SleepUtils();
                  sleepUtils.sleep(100);
                }
                
              launcherJETL.setTrayIconRunning();
              
              theOutput = "Schedule iniciado com sucesso !!!";
              // Field 0 is used only as the user name in the log line.
              logger.info("[JiangETLMultiServerProtocol][processInput][START_SCHEDULE] - Schedule iniciado pelo usuario " + arrTheInput[0] + ".");
              
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][START_SCHEDULE] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
            
          } else if (strCommand.equals("STOP_SCHEDULE")) {
            
            try {
              
              String[] arrTheInput = theInput.split("\\|\\|");
              // Asks the trigger thread to stop on behalf of the user in field 0.
              JiangETLMultiServer.multiServerCron.stopCronTrigger(arrTheInput[0]);
              // Blocks, polling every 100 ms, until the schedule reports shutdown, so the success
              // reply is sent only after it has fully stopped.
              while(!JiangETLMultiServerCronTriggerThread.cronTrigger.getSchedule().isShutdown()) {
                SleepUtils sleepUtils = new SleepUtils();
                sleepUtils.sleep(100);
              }
              logger.info("[JiangETLMultiServerProtocol][processInput][STOP_SCHEDULE] - Schedule interrompido pelo usuario " + arrTheInput[0]);
              // The tray icon is switched only after the schedule is confirmed shut down.
              launcherJETL.setTrayIconStopped();
              theOutput = "O schedule foi interrompido com sucesso !!!";
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][STOP_SCHEDULE] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
            
          } else if (strCommand.equals("STOP_SCHEDULE_LOG")) {
            
            try {
              
              String[] arrTheInput = theInput.split("\\|\\|");
              // Only logs who stopped the schedule; theOutput stays null, so a successful call
              // replies with null.
              logger.info("[JiangETLMultiServerProtocol][processInput][STOP_SCHEDULE] - Schedule interrompido pelo usuario " + arrTheInput[0]);
              
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][STOP_SCHEDULE] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
            
          } else if (strCommand.equals("BUSCAR_LOG_DETALHADO")) {
            
          } else if (strCommand.equals("BUSCAR_CADEIA_JOBS")) {
            try {
              theOutput = JiangETLServerJobWorkflow.multiServerCron.getJobWorkflow();
              logger.info("[JiangETLMultiServerProtocol][processInput][BUSCAR_CADEIA_JOBS] - " + theOutput);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][BUSCAR_CADEIA_JOBS] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
          } else if (strCommand.equals("ATUALIZAR_JOB_CADEIA_JOBS")) {
            
            try  {
              String[] arrTheInput = theInput.split("\\|\\|");
              // Field 2 must be an integer; the job key and user in fields 0 and 1 are passed to
              // the cron trigger's change list.
              JiangETLMultiServerCronTriggerThread.cronTrigger.addJobChanged(arrTheInput[0], arrTheInput[1], Integer.parseInt(arrTheInput[2]));
              theOutput = "UPDATE_JOB_CADEIA_JOBS_OK";
              logger.info("[JiangETLMultiServerProtocol][processInput][ATUALIZAR_JOB_CADEIA_JOBS] - Atualizado o Job " + arrTheInput[0] + " pelo usuario " + arrTheInput[1]);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][ATUALIZAR_JOB_CADEIA_JOBS] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
            
          } else if (strCommand.equals("RELOAD_JOB_CADEIA_JOBS")) {
            
            try  {
              String[] arrTheInput = theInput.split("\\|\\|");
              
              //Reload Job
              if (arrTheInput.length == 3) {
                // Three fields mean a single job; field 1 is the user and is used only in the log
                // line.
                JiangETLServerJobWorkflow.multiServerCron.addJobChanged(arrTheInput[0], arrTheInput[2]);
              } 
              //Reload JobGroup
              else
              {
                // Any field count other than three is treated as a job group reload, using the
                // same fields 0 and 2.
                JiangETLServerJobWorkflow.multiServerCron.addJobGroupChanged(arrTheInput[0], arrTheInput[2]);                  
              }
              theOutput = "RELOAD_JOB_CADEIA_JOBS_OK";
              logger.info("[JiangETLMultiServerProtocol][processInput][RELOAD_JOB_CADEIA_JOBS] - Reload Cache JobWorkflow of Job " + arrTheInput[0] + " by user " + arrTheInput[1]);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][RELOAD_JOB_CADEIA_JOBS] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
            
          } else if (strCommand.equals("DELETAR_JOB_CADEIA_JOBS")) {
            
            try  {
              String[] arrTheInput = theInput.split("\\|\\|");
              // Fields are job key, user and an integer third value; a non-numeric third field is
              // caught and answered with "Erro - ".
              JiangETLServerJobWorkflow.multiServerCron.deleteJobWorkflow(arrTheInput[0], arrTheInput[1],  Integer.parseInt(arrTheInput[2]));
              
              theOutput = "DELETAR_JOB_CADEIA_JOBS_OK";
              logger.info("[JiangETLMultiServerProtocol][processInput][DELETAR_JOB_CADEIA_JOBS] - Excluido o Job " + arrTheInput[0] + " pelo usuario " + arrTheInput[1]);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][DELETAR_JOB_CADEIA_JOBS] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
            
          } else if (strCommand.equals("RELOAD_JOB_CADEIA_JOBS_FULL")) {
            
            try  {
              String[] arrTheInput = theInput.split("\\|\\|");
              // Reloads the whole workflow cache; field 0 is only the user name for the log.
              JiangETLServerJobWorkflow.multiServerCron.loadJobWorkflow();
              theOutput = "RELOAD_JOB_CADEIA_JOBS_FULL_OK";
              logger.info("[JiangETLMultiServerProtocol][processInput][RELOAD_JOB_CADEIA_JOBS] - Reload Full Cache JobWorkflow of Job by user " + arrTheInput[0]);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][RELOAD_JOB_CADEIA_JOBS] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
            
          } else if (strCommand.equals("RELOAD_MENU")) {
              
            try  {
              // Field 1 equal to "S" passes true to reloadMenu; any other value passes false.
              String[] arrTheInput = theInput.split("\\|\\|");
              //Reload Menu
              if (arrTheInput[1].equals("S"))
                JiangETLServerJobWorkflow.multiServerCron.reloadMenu(true);
              else
                JiangETLServerJobWorkflow.multiServerCron.reloadMenu(false);
              // Fewer than two fields throws before this line, so RELOAD_MENU_OK is sent only
              // after reloadMenu has returned.
              theOutput = "RELOAD_MENU_OK";
              logger.info("[JiangETLMultiServerProtocol][processInput][RELOAD_MENU] - Menu atualizado pelo usuario " + arrTheInput[0]);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][RELOAD_MENU] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }              
          } else if (strCommand.equals("GET_MENU_CHILD")) {
            
            try {
              String[] arrTheInput = theInput.split("\\|\\|");
              
              // The field count chooses the overload: six fields pass two extra arguments, five
              // pass one, and four pass an empty string.
              if (arrTheInput.length == 6) {
                // The parent node is built from a combo item made of fields 1 and 2, and a node
                // type matched to field 3 regardless of case.
                JiangNode nodeParent = new JiangNode(new JiangComboItem(arrTheInput[1], arrTheInput[2]), JiangUtilsV2.valueOfIgnoreCase(JiangNodeType.class, arrTheInput[3]));
                JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();                                              
                logger.info("[JiangETLMultiServerProtocol][processInput][GET_MENU_CHILD] - Trying to get menu [" + arrTheInput[0] + "]");                                              
                LinkedList<JiangNode> mapJiangNode = jiangETLMenuProvider.loadChildsFromCache(nodeParent, arrTheInput[4], arrTheInput[5]);
                logger.info("[JiangETLMultiServerProtocol][processInput][GET_MENU_CHILD] - Meu obtained with successfully  [" + arrTheInput[0] + "]");                                                                                                                                      
                theOutput = mapJiangNode;
              } else if (arrTheInput.length == 5) {
                // Five fields: the same parent node, with field 4 as the single extra argument.
                JiangNode nodeParent = new JiangNode(new JiangComboItem(arrTheInput[1], arrTheInput[2]), JiangUtilsV2.valueOfIgnoreCase(JiangNodeType.class, arrTheInput[3]));
                JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();                                              
                logger.info("[JiangETLMultiServerProtocol][processInput][GET_MENU_CHILD] - Trying to get menu [" + arrTheInput[0] + "]");                                              
                LinkedList<JiangNode> mapJiangNode = jiangETLMenuProvider.loadChildsFromCache(nodeParent, arrTheInput[4]);
                logger.info("[JiangETLMultiServerProtocol][processInput][GET_MENU_CHILD] - Meu obtained with successfully  [" + arrTheInput[0] + "]");                                                                                                                                      
                theOutput = mapJiangNode;
              } else if (arrTheInput.length == 4) {
                // Four fields: the same parent node, with an empty string as the extra argument
                // and no "Trying to get menu" log lines.
                JiangNode nodeParent = new JiangNode(new JiangComboItem(arrTheInput[1], arrTheInput[2]), JiangUtilsV2.valueOfIgnoreCase(JiangNodeType.class, arrTheInput[3]));
                JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();                                              
                LinkedList<JiangNode> mapJiangNode = jiangETLMenuProvider.loadChildsFromCache(nodeParent, "");
                theOutput = mapJiangNode;
              }              
              // Logged for any field count; with fewer than four or more than six fields no branch
              // runs and the reply is null.
              logger.info("[JiangETLMultiServerProtocol][processInput][GET_MENU_CHILD] - Menu obtido pelo usuario " + arrTheInput[0]);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][GET_MENU_CHILD] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }              
          } else if (strCommand.equals("GET_LIST_FILES_FROM_CONNECTION")) {
            
          } else if (strCommand.equals("GET_GOOGLE_ANALYTICS_VIEW")) {
            
            try {
              // Fields: user name, P12 key value and service account email, read by position.
              String[] arrTheInput = theInput.split("\\|\\|");
              
              String strUserName  = arrTheInput[0];
              String strGoogleAnalyticsP12  = arrTheInput[1];
              String strServiceAccountEmail = arrTheInput[2];
              GoogleAnalyticsUtils gaUtils = new GoogleAnalyticsUtils(JiangETLMultiServer.mapConnection, strUserName, JiangETLMultiServer.strHomeDir, logger);
              
              Object viewList = null;
              // The false flag is passed unchanged; the returned object becomes the reply as is.
              viewList = gaUtils.getGoogleAnalyticsViews(strGoogleAnalyticsP12, strServiceAccountEmail, false);
              theOutput = viewList;
              logger.info("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_VIEW] - Lista de views do Google Analytics obtida pelo usuario "+ strUserName);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_VIEW] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
          } else if (strCommand.equals("GET_GOOGLE_ANALYTICS_QUERY_PARAMETERS")) {
            
            try {
              // The limit of -1 keeps trailing empty fields, so a line that ends in an empty value
              // still yields every position.
              String[] arrTheInput = theInput.split("\\|\\|", -1);
              
              String strUserName  = arrTheInput[0];
              int intConnectionId  = Integer.parseInt(arrTheInput[1]);
              GoogleAnalyticsUtils gaUtils = new GoogleAnalyticsUtils(JiangETLMultiServer.mapConnection, strUserName, JiangETLMultiServer.strHomeDir, logger);
              
              Object viewList = null;
              // Field 1 must be an integer connection id; the reply is the object returned by the
              // utility.
              viewList = gaUtils.getGoogleAnalyticsQueryParameters(intConnectionId, false, JiangETLMultiServer.mapConnection);
              theOutput = viewList;
              logger.info("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_VIEW] - Lista de Parametros do Google Analytics obtida pelo usuario "+ strUserName);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_VIEW] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }            
            
          } else if (strCommand.equals("GET_GOOGLE_ANALYTICS_SIMULATE")) {
            
            try {
              // Thirteen positional fields are read: with limit -1 a line whose last three values
              // are empty still splits into 13 elements, while without it trailing empties would
              // be dropped and reading index 12 would throw.
              String[] arrTheInput = theInput.split("\\|\\|", -1);
              
              String strUserName  = arrTheInput[0];
              int intConnectionId  = Integer.parseInt(arrTheInput[1]);                
              String strStartDate  = arrTheInput[2];
              String strEndDate  = arrTheInput[3];
              String strMetrics  = arrTheInput[4];
              String strDimensions  = arrTheInput[5];
              String strSort  = arrTheInput[6];
              String strFilters  = arrTheInput[7];
              String strSegments  = arrTheInput[8];
              String strSamplingLevel  = arrTheInput[9];
              String strIncludeEmptyRows  = arrTheInput[10];
              String strStartIndex  = arrTheInput[11];
              String strMaxResults  = arrTheInput[12];
              
              GoogleAnalyticsUtils gaUtils = new GoogleAnalyticsUtils(JiangETLMultiServer.mapConnection, strUserName, JiangETLMultiServer.strHomeDir, logger);
              
              Object viewList = null;
              // Every optional value is passed as the raw string received, including empty
              // strings; no parsing happens here except the connection id.
              viewList = gaUtils.getGoogleAnalyticsSimulation(intConnectionId, 
                  false, 
                  strStartDate, 
                  strEndDate, 
                  strMetrics, 
                  strDimensions, 
                  strSort, 
                  strFilters, 
                  strSegments, 
                  strSamplingLevel, 
                  strIncludeEmptyRows, 
                  strStartIndex, 
                  strMaxResults, 
                  JiangETLMultiServer.mapConnection, 
                  JiangETLMultiServer.strHomeDir);
              theOutput = viewList;
              logger.info("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_SIMULATE] - Simulacao do Google Analytics obtida pelo usuario "+ strUserName);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_SIMULATE] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }                         
          } else if (strCommand.equals("GET_TWITTER_SIMULATE")) {
            
          } else if (strCommand.equals("GET_SHAREPOINT_LIST") || strCommand.equals("GET_SHAREPOINT_LIST_SIMULATE")) {
          } else if (strCommand.equals("GET_LIST_JOBS_CONDITION")) {
            
            try  {
              
              // Returns the cached two-dimensional array straight away; no argument fields are
              // read.
              Object[][] objListaJobs = JiangETLServerJobWorkflow.multiServerCron.getListaJobsSearchCache();
              logger.info("[JiangETLMultiServerProtocol][processInput][GET_LIST_JOBS_CONDITION] - OK");
              // Like the other direct returns, this skips the shared return at the end, so the
              // reply is an array object rather than a string.
              return objListaJobs;
              
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][GET_LIST_JOBS_CONDITION] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }              
            
          } else if (strCommand.equals("GET_MSTEAMS_CHATID")) {
              
            try  {
              // Fields: user name, integer connection id and recipient; a non-numeric id is caught
              // and answered with an error string.
              String[] arrTheInput = theInput.split("\\|\\|");
              
              String strUserName = arrTheInput[0];                
              int intConnectionId = Integer.parseInt(arrTheInput[1]);
              String strRecipient  = arrTheInput[2];
              
              MSGraphUtils msGraphUtils = new MSGraphUtils(logger, JiangETLMultiServer.mapConnection, arrTheInput[0], JiangETLMultiServer.strHomeDir);
              // The fifth argument is always an empty string from this command; the chat id string
              // becomes the reply.
              String strChatId = msGraphUtils.getChatId(intConnectionId, JiangETLMultiServer.mapConnection, arrTheInput[0], JiangETLMultiServer.strHomeDir, "", strRecipient);
              theOutput = strChatId;
              logger.info("[JiangETLMultiServerProtocol][processInput][GET_MSTEAMS_CHATID] - Lista(s) do SharePoint obtida pelo usuario "+ strUserName);
              logger.info("[JiangETLMultiServerProtocol][processInput][GET_MSTEAMS_CHATID] - Chat Id -> "+ strChatId);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][GET_MSTEAMS_CHATID] - " + ex.toString());
              // This command's error replies start with "Error - " rather than the "Erro - " used
              // by the others, so a client checking for that prefix must allow for both.
              theOutput = "Error - " + ex.toString();
            }                
          } else if (strCommand.equals("START_LOGS_CLEANUP")) {
            
            try  {
              String[] arrTheInput = theInput.split("\\|\\|");
              // Field 0 is passed to the cron trigger; its return value becomes the reply and is
              // logged.
              theOutput =  JiangETLMultiServerCronTriggerThread.cronTrigger.startLogsCleanup(arrTheInput[0]);
              logger.info("[JiangETLMultiServerProtocol][processInput][START_LOGS_CLEANUP] - " + theOutput);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][START_LOGS_CLEANUP] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }                
          } else if (strCommand.equals("STOP_LOGS_CLEANUP")) {
            
            try  {
              String[] arrTheInput = theInput.split("\\|\\|");
              theOutput =  JiangETLMultiServerCronTriggerThread.cronTrigger.stopLogsCleanup(arrTheInput[0]);
              logger.info("[JiangETLMultiServerProtocol][processInput][STOP_LOGS_CLEANUP] - " + theOutput);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][STOP_LOGS_CLEANUP] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }                  
          } else if (strCommand.equals("GET_LOGS_CLEANUP_STATUS")) {
            try  {
              // Reads no argument fields, so any argument line, even an empty one, returns the
              // current status.
              theOutput =  JiangETLMultiServerCronTriggerThread.cronTrigger.getLogsCleanupStatus();
              logger.info("[JiangETLMultiServerProtocol][processInput][GET_LOGS_CLEANUP_STATUS] - " + theOutput);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][GET_LOGS_CLEANUP_STATUS] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }                
          } else if (strCommand.equals("UPDATE_SERVER_SETTINGS")) {
            try  {
              String[] arrTheInput = theInput.split("\\|\\|");
              // Only field 0 is passed; the reply is what updateServerSettings returns.
              theOutput =  JiangETLMultiServerCronTriggerThread.cronTrigger.updateServerSettings(arrTheInput[0]);
              logger.info("[JiangETLMultiServerProtocol][processInput][UPDATE_SERVER_SETTINGS] - " + theOutput);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][UPDATE_SERVER_SETTINGS] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }                 
          } else if (strCommand.equals("SHUTDOWN")) {
              
            try  {
              String[] arrTheInput = theInput.split("\\|\\|");                
              // Interrupts the multi-server before the process ends, logging the user from field
              // 0.
              JiangETLMultiServer.interrupt();
              logger.info("[JiangETLMultiServerProtocol][processInput][SHUTDOWN] - Server shut down by user " + arrTheInput[0]);
              
              theOutput = "O servidor foi interrompido com sucesso !!!";
              
              // System.exit ends the JVM, so the success message assigned above is never returned
              // to the client.
              System.exit(0);
                          
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][SHUTDOWN] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
            
            
          } else if (strCommand.equals("CONNECTION_TEST_STRING")) {
          } else if (strCommand.equals("GET_JOB_ACTIVE_COUNT")) {
            try  {
              // Reply has the form active||maximum, e.g. "3||10" for three active jobs with a
              // licence limit of ten.
              String strMessage = String.valueOf(JiangETLMultiServerCronTriggerThread.cronTrigger.getJobActiveCount()) + "||" + String.valueOf(JiangETLMultiServerCronTriggerThread.cronTrigger.getLicenseManagerMaxAllowed());
              theOutput = strMessage;
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][GET_JOB_ACTIVE_COUNT] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
          }
          else if (strCommand.equals("PORT_CONNECTION_TEST")) {
              
            try  {
              // Fields: user name, host and port; the reply is "true", "false" or the text of an
              // exception.
              String[] arrTheInput = theInput.split("\\|\\|", -1);                
              String strUserName  = arrTheInput[0];
              String blnResult = "true";
              try
              {
                TelnetUtils tUtils = new TelnetUtils();
                try
                {
                  // A port that is not a number throws NumberFormatException here, which the inner
                  // catch turns into that exception's text.
                  boolean blnSuccess = tUtils.checkConnection(arrTheInput[1], Integer.valueOf(arrTheInput[2]));
                  if (blnSuccess) {
                    blnResult = "true";
                  } else {
                    blnResult = "false";
                  }
                }
                catch (Exception ex)
                {
                  // A message containing "Connection timed out" is reported as "false" like a
                  // refused check; a null message throws inside this catch and ends in the outer
                  // catch, which returns the new exception's text.
                  if (ex.getMessage().indexOf("Connection timed out") > -1) {
                    System.out.println("false");
                    blnResult = "false";
                  } else {
                    blnResult = ex.toString();
                  }
                }
              }
              catch (Exception | OutOfMemoryError | NoClassDefFoundError ex)
              {
                // Also catches OutOfMemoryError and NoClassDefFoundError, so these errors become a
                // reply string instead of ending the protocol call.
                blnResult = ex.toString();
              }
              // Whatever text was chosen above is sent, and the test is logged with the user even
              // when it failed.
              theOutput = blnResult;
              logger.info("[JiangETLMultiServerProtocol][processInput][PORT_CONNECTION_TEST] - Port Connection tested by user " + strUserName);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][PORT_CONNECTION_TEST] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
          } else if (strCommand.equals("START_WEBSERVER")) {
              
            try  {
              String[] arrTheInput = theInput.split("\\|\\|", -1);                
              String strUserName  = arrTheInput[0];
              String blnResult = "true";
              try
              {
                boolean blnSuccess = true;
                try
                {
                  logger.info("Shutting down Tomcat...");
                  
                  // Restarts rather than merely starts: a live web server thread is interrupted
                  // and cleared first; a missing or finished thread is started without waiting.
                  if (JiangETLMultiServer.thrWebServer != null) {
                    if (JiangETLMultiServer.thrWebServer.isAlive()) {
                      // The static reference is cleared right after the interrupt, so later checks
                      // treat the web server as absent until startWebServer runs.
                      JiangETLMultiServer.thrWebServer.interrupt();
                      JiangETLMultiServer.thrWebServer = null;
                      logger.info("[JiangETLMultiServer][interruptTomcat] Servidor Tomcat interrompido com sucesso !!!");                    
                      
                      SleepUtils sleepUtils = new SleepUtils();
                      // Pauses one second between the interrupt and the new start.
                      sleepUtils.sleep(1000);
                      
                      // blnSuccess is never set to false on any path, so the reply is "true"
                      // unless an exception is thrown.
                      JiangETLMultiServer.startWebServer();
                      logger.info("[JiangETLCronTrigger][run] Webserver was restarted successfully !!!");
                      blnSuccess = true;
                      
                    }
                    else {
                      JiangETLMultiServer.startWebServer();
                      logger.info("[JiangETLCronTrigger][run] Webserver was restarted successfully !!!");
                      blnSuccess = true;
                      
                    }
                  }
                  else {
                    // With no thread recorded, the web server is simply started.
                    JiangETLMultiServer.startWebServer();
                    logger.info("[JiangETLCronTrigger][run] Webserver was restarted successfully !!!");
                    blnSuccess = true;
                    
                  }
                  
                  if (blnSuccess) {
                    blnResult = "true";
                  } else {
                    blnResult = "false";
                  }
                }
                catch (Exception ex)
                {
                  if (ex.getMessage().indexOf("Connection timed out") > -1) {
                    System.out.println("false");
                    blnResult = "false";
                  } else {
                    // Any other failure replies with the exception text; a timeout message replies
                    // "false".
                    blnResult = ex.toString();
                  }
                }
              }
              catch (Exception | OutOfMemoryError | NoClassDefFoundError ex)
              {
                blnResult = ex.toString();
              }
              theOutput = blnResult;
              logger.info("[JiangETLMultiServerProtocol][processInput][START_WEBSERVER] - Webserver was started by user " + strUserName);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][START_WEBSERVER] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
          } else if (strCommand.equals("STOP_WEBSERVER")) {
              
            try  {
              String[] arrTheInput = theInput.split("\\|\\|", -1);                
              String strUserName  = arrTheInput[0];
              String blnResult = "true";
              try
              {
                boolean blnSuccess = true;
                try
                {
                  logger.info("Shutting down Tomcat...");
                  
                  // Only a live thread is interrupted; if the thread is absent or already finished
                  // nothing is done and the reply is still "true".
                  if (JiangETLMultiServer.thrWebServer != null) {
                    if (JiangETLMultiServer.thrWebServer.isAlive()) {
                      JiangETLMultiServer.thrWebServer.interrupt();
                      JiangETLMultiServer.thrWebServer = null;
                      logger.info("[JiangETLMultiServer][interruptTomcat] Servidor Tomcat interrompido com sucesso !!!");                    
                      
                      SleepUtils sleepUtils = new SleepUtils();
                      sleepUtils.sleep(1000);
                      
                      blnSuccess = true;
                      
                    }                    
                  }
                  
                  if (blnSuccess) {
                    blnResult = "true";
                  } else {
                    blnResult = "false";
                  }
                }
                catch (Exception ex)
                {
                  // On a timeout message only "false" is printed to standard output; blnResult
                  // keeps its "true" value and the reply is "true".
                  if (ex.getMessage().indexOf("Connection timed out") > -1) {
                    System.out.println("false");
                  } else {
                    blnResult = ex.toString();
                  }
                }
              }
              catch (Exception | OutOfMemoryError | NoClassDefFoundError ex)
              {
                blnResult = ex.toString();
              }
              theOutput = blnResult;
              logger.info("[JiangETLMultiServerProtocol][processInput][STOP_WEBSERVER] - Webserver was stopped by user " + strUserName);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][STOP_WEBSERVER] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
          } else if (strCommand.equals("RELOAD_THREAD_SOCKET")) {
              
            try  {
              String[] arrTheInput = theInput.split("\\|\\|", -1);                
              String strUserName  = arrTheInput[0];
              String blnResult = "true";
              try
              {
                boolean blnSuccess = true;
                try
                {
                  logger.info("[JiangETLCronTrigger][run] Refresh all socket threads...");                                              
                                                
                  // Restarts every multi-server socket thread, then waits one second before
                  // replying "true".
                  JiangETLMultiServer.restartAllMultiServerThreads();                                              
                                                
                  logger.info("[JiangETLCronTrigger][run] Refresh all socket threads finished successfully !!!");                                            
                  
                  SleepUtils sleepUtils = new SleepUtils();
                  sleepUtils.sleep(1000);
                  
                  blnSuccess = true;                        
                  
                  if (blnSuccess) {
                    blnResult = "true";
                  } else {
                    blnResult = "false";
                  }
                }
                catch (Exception ex)
                {
                  if (ex.getMessage().indexOf("Connection timed out") > -1) {
                    System.out.println("false");
                  } else {
                    blnResult = ex.toString();
                  }
                }
              }
              catch (Exception | OutOfMemoryError | NoClassDefFoundError ex)
              {
                blnResult = ex.toString();
              }
              theOutput = blnResult;
              logger.info("[JiangETLMultiServerProtocol][processInput][RELOAD_THREAD_SOCKET] - Thread socket was reloaded by user " + strUserName);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][RELOAD_THREAD_SOCKET] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
          } else if (strCommand.equals("RELOAD_JOB_SEARCH_CACHE")) {
              
            try  {
              String[] arrTheInput = theInput.split("\\|\\|");
              // Rebuilds the job search cache that GET_LIST_JOBS_CONDITION reads; field 0 is only
              // the user name for the log.
              JiangETLServerJobWorkflow.multiServerCron.loadJobSearchCache(); 
              theOutput = "RELOAD_JOB_SEARCH_CACHE_OK";
              logger.info("[JiangETLMultiServerProtocol][processInput][RELOAD_JOB_SEARCH_CACHE] - Reload Full Cache JobWorkflow of Job by user " + arrTheInput[0]);
            } catch (Exception ex) {
              logger.error("[JiangETLMultiServerProtocol][processInput][RELOAD_JOB_SEARCH_CACHE] - " + ex.toString());
              theOutput = "Erro - " + ex.toString();
            }
            
          } else {
            
            // Every name in vetCommand has its own branch above, so this is reached only if a name
            // is added to the list without a matching branch.
            theOutput = "COMANDO_INVALIDO";       
          }
          
        }
        
      }
    } 
    // Returns null for a null input and for commands that assign no reply; the direct returns
    // above never reach this line.
    return theOutput;
  }
  
  /**
   * Returns one of the three phase values, so the caller can tell whether the next line will be
   * read as a version, a command name or an argument line.
   */
  public int getState() {
    return state;
  }
}
