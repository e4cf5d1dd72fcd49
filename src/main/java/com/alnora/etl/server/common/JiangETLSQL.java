/*
 * Runs one SQL job against the database type named by the connection's "tipo-conexao" entry and
 * totals the row counts the script reports back. execute() fills placeholders, runs the command
 * once or once per tag row, and opens and closes a connection around each run through
 * startConnection, executeCommand and closeConnection. executeCommand picks a per-database way to
 * run the text, then reads DBMS_OUTPUT or the JDBC warning chain for JETL_ markers that add to the
 * two counters. stopETLSQL can be called from another thread to cancel the live statements. The
 * statements, the connection and the interrupt flag are fields shared by these methods.
 */
package com.alnora.etl.server.common;

import com.google.common.primitives.Ints;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.BigQueryUtils;
import com.alnora.etl.common.JiangETLDbmsOutput;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

public class JiangETLSQL{
  /**
   * Command text; execute() rewrites it in place as placeholders and tags are filled, so it holds
   * the final SQL once a run starts.
   */
  String                         strCommand;
  String                         strJobName;
  /**
   * Job-level connection settings, passed to JiangUtils to resolve the connection given by
   * intConnectionId.
   */
  HashMap<String,String>         mapConnection;
  int                            intConnectionId = 0;
  /**
   * Live handles shared by executeCommand, closeConnection and stopETLSQL; stopETLSQL reads them
   * from another thread to cancel the run in progress.
   */
  Connection                     connSQL;
  Statement                      stmt;
  CallableStatement              callableStatement;
  long                           startTime, endTime, elapsed;

  /**
   * Values for the <<PARM1>>..<<PARM8>> placeholders; a null or empty value leaves its placeholder
   * untouched in the command.
   */
  String                         strParm1 = "", strParm2 = "", strParm3 = "", strParm4 = "", strParm5 = "", strParm6 = "", strParm7 = "", strParm8 = "";
  int                            pSeq = 0;
  Logger                         logger;
  JiangUtils                     jUtils;

  JiangETLDbmsOutput           dbmsOutput;

  /**
   * Both counters start at -1, meaning "no marker seen"; the first matching marker sets them to 0
   * before adding, so callers can tell "none reported" from "zero rows".
   */
  long                           intExclusionCount = -1;
  long                           intTotalRecords = -1;
  
  int                            intJobTimeoutMinutes = -1;
  
  /**
   * Resolved connection attributes; executeCommand and startConnection read "tipo-conexao" from
   * it, and the catch block in execute reads it too, which is why it starts as an empty map rather
   * than null.
   */
  HashMap<String,String>         mapConnectionTmp = new HashMap<String,String>();
  
  /**
   * Volatile because stopETLSQL sets it from another thread while execute reads it between tag
   * iterations.
   */
  volatile boolean               blnInterrupt = false;
  
  public JiangETLSQL(String strCommand, HashMap<String,String> mapConnection, int intConnectionId, String strJobName, String strParm1, String strParm2, String strParm3, String strParm4, String strParm5, String strParm6, String strParm7, String strParm8, Logger logger, int intJobTimeoutMinutes){
    this.strCommand = strCommand;
    this.mapConnection = mapConnection;
    this.intConnectionId = intConnectionId;
    this.strJobName = strJobName;
    this.strParm1 = strParm1;
    this.strParm2 = strParm2;
    this.strParm3 = strParm3;
    this.strParm4 = strParm4;
    this.strParm5 = strParm5;
    this.strParm6 = strParm6;
    this.strParm7 = strParm7;
    this.strParm8 = strParm8;
    this.logger = logger;
    this.intJobTimeoutMinutes = intJobTimeoutMinutes;
  }
  
  /**
   * Resolves the connection, substitutes parameters, runs the command and logs elapsed time; any
   * failure closes the connection, is logged and rethrown to the caller.
   */
  public void execute() throws Exception{
    this.jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, logger);
    
    HashMap<String,String>   mapParameters = new HashMap<String,String>();
    
    // Each non-empty parameter replaces its placeholder and is also passed to the tag lookup; for
    // example strParm1 "2024" turns "WHERE Y=<<PARM1>>" into "WHERE Y=2024" and adds PARM1=2024 to
    // mapParameters.
    if(strParm1 != null && !strParm1.equals("")){
      strCommand = strCommand.replace("<<PARM1>>", strParm1);
      mapParameters.put("PARM1", strParm1);
    }
    if(strParm2 != null && !strParm2.equals("")){
      strCommand = strCommand.replace("<<PARM2>>", strParm2);
      mapParameters.put("PARM2", strParm2);
    }
    if(strParm3 != null && !strParm3.equals("")){
      strCommand = strCommand.replace("<<PARM3>>", strParm3);
      mapParameters.put("PARM3", strParm3);
    }
    if(strParm4 != null && !strParm4.equals("")){
      strCommand = strCommand.replace("<<PARM4>>", strParm4);
      mapParameters.put("PARM4", strParm4);
    }
    if(strParm5 != null && !strParm5.equals("")){
      strCommand = strCommand.replace("<<PARM5>>", strParm5);
      mapParameters.put("PARM5", strParm5);
    }
    if(strParm6 != null && !strParm6.equals("")){
      strCommand = strCommand.replace("<<PARM6>>", strParm6);
      mapParameters.put("PARM6", strParm6);
    }
    if(strParm7 != null && !strParm7.equals("")){
      strCommand = strCommand.replace("<<PARM7>>", strParm7);
      mapParameters.put("PARM7", strParm7);
    }
    if(strParm8 != null && !strParm8.equals("")){
      strCommand = strCommand.replace("<<PARM8>>", strParm8);
      mapParameters.put("PARM8", strParm8);
    }
    
    // Replaced after the numbered parameters, so a parameter value that contains <<JETL_HOME>> is
    // expanded as well.
    strCommand = strCommand.replace("<<JETL_HOME>>",JiangETLMultiServer.strHomeDir);
    
    mapConnectionTmp = new HashMap<String,String>();

    try{
      mapConnectionTmp = jUtils.getConnectionMap(this.intConnectionId, this.mapConnection, JiangETLMultiServer.strHomeDir);
      // The start time is taken after the connection map is resolved, so the logged duration
      // covers the connection work and the command runs, not the map lookup.
      startTime = System.currentTimeMillis();
      
      String strTag = "";
      String strTagName = "", strTagAttribute="";
      // The text with placeholders is kept so that each tag row below starts from the unfilled
      // command.
      String strCommandOrig = strCommand; 
      if(strCommand.indexOf("<<JETL:TAG:") > -1){
        // The offset 11 is the length of "<<JETL:TAG:"; the tag text runs to the next ">>". For
        // "<<JETL:TAG:CLIENTS:ID>>" the name is CLIENTS and the attribute is ID; with no colon the
        // same text serves as both.
        strTag = strCommand.substring(strCommand.indexOf("<<JETL:TAG:") + 11, strCommand.indexOf(">>", strCommand.indexOf("<<JETL:TAG:") + 11));
        if(strTag.indexOf(":") > -1){
          strTagName = strTag.substring(0, strTag.indexOf(":"));
          strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());  
        }else{
          strTagName = strTag;
          strTagAttribute = strTag;
        }
        
        JiangUtils                     jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
        // Only the first tag's name is used to fetch rows; each row is a map from attribute name
        // to value and drives one run of the command.
        ArrayList<HashMap<String,String>>    arrTagValue = jUtils.getTagValueList(strTagName, mapParameters, this.mapConnection, this.logger);
        
        for(HashMap<String,String> item : arrTagValue){
          // The lookup signals problems with sentinel keys in a row: a missing tag aborts the job,
          // while "no records" ends the loop with nothing executed for that row onward.
          if(item.containsKey("<<TAG_NAO_ENCONTRADA>>")){
            throw new Exception("A Tag " + item.get("<<TAG_NAO_ENCONTRADA>>") + " nao foi encontrada !!!");
          }
          if(item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")){
            this.logger.info("The Job will not run because the TAG doesn't return records.");
            break;
          }
          
          strCommand = strCommandOrig; //recreate the original SQL
          
          // Fills every tag occurrence from the current row, keyed by the text after the colon; an
          // attribute the row lacks becomes an empty string. Each replace removes all copies of
          // that tag text, so the loop ends once none remain.
          while(strCommand.indexOf("<<JETL:TAG:") > -1){
            if(strCommand.indexOf("<<JETL:TAG:") > -1){
              strTag = strCommand.substring(strCommand.indexOf("<<JETL:TAG:") + 11, strCommand.indexOf(">>", strCommand.indexOf("<<JETL:TAG:") + 11));
            }
            
            if(strTag.indexOf(":") > -1){
              strTagName = strTag.substring(0, strTag.indexOf(":"));
              strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());  
            }else{
              strTagName = strTag;
              strTagAttribute = strTag;
            }
            
            strCommand = strCommand.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
          }

          // Checked once per row, so a stop request lets the current statement finish or be
          // cancelled and then prevents further rows from running.
          if(blnInterrupt){
            throw new Exception("Forced TAG Interruption");
          }else{
            // Each row gets its own connection, opened and closed around the single command run.
            startConnection();
            executeCommand(strCommand, mapConnectionTmp);
            closeConnection();
          }
        } 
      }else{
        startConnection();
        executeCommand(strCommand, mapConnectionTmp);
        closeConnection();
      }
      
      endTime = System.currentTimeMillis();
      elapsed = endTime - startTime;

      logger.debug("[" + strJobName + "] Collecting statistics...");
      logger.info(" Command was executed in " + JiangUtilsV2.formatDuration(elapsed) +  ".");
    }catch(Exception e){
      // Closes the connection left open when executeCommand fails, since closeConnection is
      // skipped on that path.
      if(connSQL != null && !connSQL.isClosed()){
        connSQL.close();
      }
      
      if("TERADATA".equals(mapConnectionTmp.get("tipo-conexao"))){
        // For Teradata, an error carrying the "JETL_ERROR:" marker is replaced by the
        // HTML-unescaped text after that marker, so the caller sees just the script's own message
        // instead of the driver exception.
        if(e.getMessage() != null && e.getMessage().indexOf("JETL_ERROR:") > -1){
          logger.error("[" + strJobName + "] Error - " + org.apache.commons.lang.StringEscapeUtils.unescapeHtml(e.toString().substring(e.toString().indexOf("JETL_ERROR:") + ("JETL_ERROR:").length())));
          throw new Exception(org.apache.commons.lang.StringEscapeUtils.unescapeHtml(e.toString().substring(e.toString().indexOf("JETL_ERROR:") + ("JETL_ERROR:").length())));
        }else{
          logger.error("[" + strJobName + "] Error - " + e.toString());
        }
      }else{
        logger.error("[" + strJobName + "] Error - " + e.toString());  
      }
      
      throw e;
    }
  }
  
  /**
   * Opens the JDBC connection into connSQL; it must run before executeCommand, which uses connSQL
   * in every branch except BIG QUERY.
   */
  public void startConnection() throws Exception{
    logger.info("Trying to get connection...");
    connSQL = jUtils.getConnection(this.intConnectionId, this.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
    logger.info("Connection Successful.");

    // Autocommit is switched on for every database type except HADOOP/HIVE, so each statement
    // commits on its own.
    if(!mapConnectionTmp.get("tipo-conexao").toUpperCase().equals("HADOOP/HIVE")){
      connSQL.setAutoCommit(true);
    }
  }
  
  /**
   * Closes whichever statements the last executeCommand created, then the connection; it expects
   * startConnection to have set connSQL.
   */
  public void closeConnection() throws SQLException{
    if(stmt != null){
      stmt.close();
    }
    if(callableStatement != null){
      callableStatement.close();
    }
    connSQL.close();
    logger.debug("[" + strJobName + "] Closed Connection.");
  }

  /**
   * Stops a running job from another thread: sets the interrupt flag, closes the Oracle output
   * reader, cancels both statement kinds and closes the connection. Each step has its own try, so
   * one failure does not skip the rest.
   */
  public void stopETLSQL(boolean blnForce){
    try{
      blnInterrupt = true;

      if(dbmsOutput != null){
        // Without force, the close and the cancel calls run on new threads so the caller is not
        // blocked by a slow driver; with force they run inline on the calling thread.
        if(!blnForce){
          Thread t = new Thread(){
            public void run(){
              try{
                dbmsOutput.close();
              }catch(SQLException ex){
                logger.error("[" + strJobName + "][stopETLSQL] Error - " + ex.toString());
              }
            }
          };

          t.start();
        }else{
          dbmsOutput.close();
        }
      }
    }catch(SQLException ex){
      logger.error("[" + strJobName + "][stopETLSQL] Error - " + ex.toString());
    }

    try{
      if(callableStatement != null){
        if(!blnForce){
          Thread t = new Thread(){
            public void run(){
              try{
                callableStatement.cancel();
              }catch(SQLException ex){
                logger.error("[" + strJobName + "][stopETLSQL] Error - " + ex.toString());
              }
            }
          };

          t.start();
        }else{
          callableStatement.cancel();
        }
      }
    }catch(SQLException ex){
      logger.error("[" + strJobName + "][stopETLSQL] Error - " + ex.toString());
    }

    try{
      if(stmt != null){
        if(!blnForce){
          Thread t = new Thread(){
            public void run(){
              try{
                stmt.cancel();
              }catch(SQLException ex){
                logger.error("[" + strJobName + "][stopETLSQL] Error - " + ex.toString());
              }
            }
          };

          t.start();
        }else{
          stmt.cancel();
        }
      }
    }catch(SQLException ex){
      logger.error("[" + strJobName + "][stopETLSQL] Error - " + ex.toString());
    }

    try{
      // The connection is closed inline in both modes, possibly before the cancel threads above
      // have run.
      if(connSQL != null && !connSQL.isClosed()){
        connSQL.close();
        logger.debug("[" + strJobName + "][stopETLSQL] - " + "Interrupted Connection !");
      }
    }catch(SQLException ex){
      logger.error("[" + strJobName + "][stopETLSQL] Error - " + ex.toString());
    }
  }

  @SuppressWarnings("deprecation")
  public void executeCommand(String strCommand, HashMap<String,String> mapConnectionTmp) throws SQLException, Exception{ 
    logger.info("[" + strJobName + "] ===============================");
    logger.info("[" + strJobName + "] [JETL] SQL - " + "\n" + strCommand);
    logger.info("[" + strJobName + "] ===============================");

    if(mapConnectionTmp.get("tipo-conexao").equals("ORACLE")){
      // DBMS_OUTPUT is enabled with a 1,000,000 buffer before the call so that PUT_LINE messages
      // from the block can be read afterwards.
      dbmsOutput = new JiangETLDbmsOutput(connSQL);
      dbmsOutput.enable(1000000);

      Statement checkOSDB = connSQL.createStatement();
      // Looks for the TNS line of the version banner; when it does not mention WINDOWS, CRLF line
      // endings are turned into LF before the command is sent.
      ResultSet rsDB = checkOSDB.executeQuery("SELECT BANNER FROM V$VERSION WHERE BANNER LIKE '%TNS%'");
      if(rsDB.next()){
        if(rsDB.getString("BANNER").toUpperCase().indexOf("WINDOWS") == -1){
          strCommand = strCommand.replaceAll("\\r\\n", "\n");
        }
      }
      rsDB.close(); rsDB = null;
      checkOSDB.close(); checkOSDB = null;
      
      callableStatement = connSQL.prepareCall(strCommand);
      SQLException ex = null;
      try{
        // The failure is caught so the output produced before the error is still logged and
        // counted; it is rethrown after the reader is closed.
        callableStatement.executeUpdate();
      }catch(SQLException exTmp){
        ex = exTmp;
      }

      ArrayList<String> arrOutput = dbmsOutput.getMessage();

      for(String sqlMessages : arrOutput){
        logger.info("[" + strJobName + "][output] - " + "\n" + sqlMessages);
        
        // A message can hold several markers, so the loop scans every occurrence; the number runs
        // from after the marker to the next newline or the end. For "JETL_INSERT: 10\nJETL_INSERT:
        // 5" the total grows by 15.
        if(sqlMessages.indexOf("JETL_INSERT:") > -1){
          int intStartJETLInsert = 0;
          while(sqlMessages.indexOf("JETL_INSERT:",intStartJETLInsert) > -1){
            try{
              if(intTotalRecords == -1){
                intTotalRecords = 0;
              }
              // Ints.tryParse gives null for non-numeric text, and unboxing it throws inside the
              // try, so such a marker adds nothing but still leaves the counter at 0 instead of
              // -1.
              intTotalRecords = intTotalRecords + Ints.tryParse(sqlMessages.substring(sqlMessages.indexOf("JETL_INSERT:", intStartJETLInsert) + ("JETL_INSERT:").length(), 
                                                                                      sqlMessages.indexOf("\n",sqlMessages.indexOf("JETL_INSERT:", intStartJETLInsert) + ("JETL_INSERT:").length()) == -1 ? 
                                                                                      sqlMessages.length() : sqlMessages.indexOf("\n",sqlMessages.indexOf("JETL_INSERT:", intStartJETLInsert) + ("JETL_INSERT:").length())).trim());
            }catch(Exception e){}
            
            // Moves the search past the current marker so the next pass finds the following
            // occurrence and the loop ends.
            intStartJETLInsert = sqlMessages.indexOf("JETL_INSERT:", intStartJETLInsert) + ("JETL_INSERT:").length();
          }
        }

        // Updates add to the same total as inserts, so intTotalRecords counts inserted plus
        // updated rows.
        if(sqlMessages.indexOf("JETL_UPDATE:") > -1){
          int intStartJETLUpdate = 0;
          while(sqlMessages.indexOf("JETL_UPDATE:",intStartJETLUpdate) > -1){
            try{
              if(intTotalRecords == -1){
                intTotalRecords = 0;
              }
              intTotalRecords = intTotalRecords + Ints.tryParse(sqlMessages.substring(sqlMessages.indexOf("JETL_UPDATE:", intStartJETLUpdate) + ("JETL_UPDATE:").length(), 
                                                                                      sqlMessages.indexOf("\n",sqlMessages.indexOf("JETL_UPDATE:", intStartJETLUpdate) + ("JETL_UPDATE:").length()) == -1 ? 
                                                                                      sqlMessages.length() : sqlMessages.indexOf("\n",sqlMessages.indexOf("JETL_UPDATE:", intStartJETLUpdate) + ("JETL_UPDATE:").length())).trim());
            }catch(Exception e){}
            
            intStartJETLUpdate = sqlMessages.indexOf("JETL_UPDATE:", intStartJETLUpdate) + ("JETL_UPDATE:").length();
          }
        }

        if(sqlMessages.indexOf("JETL_EXCLUSION:") > -1){
          int intStartJETLExclusion = 0;
          while(sqlMessages.indexOf("JETL_EXCLUSION:",intStartJETLExclusion) > -1){
            try{
              if(intExclusionCount == -1){
                intExclusionCount = 0;
              }

              intExclusionCount = intExclusionCount + Ints.tryParse(sqlMessages.substring(sqlMessages.indexOf("JETL_EXCLUSION:", intStartJETLExclusion) + ("JETL_EXCLUSION:").length(), 
                                                                                          sqlMessages.indexOf("\n",sqlMessages.indexOf("JETL_EXCLUSION:", intStartJETLExclusion) + ("JETL_EXCLUSION:").length()) == -1 ? 
                                                                                          sqlMessages.length() : sqlMessages.indexOf("\n",sqlMessages.indexOf("JETL_EXCLUSION:", intStartJETLExclusion) + ("JETL_EXCLUSION:").length())).trim());
            }catch(Exception e){}
            
            intStartJETLExclusion = sqlMessages.indexOf("JETL_EXCLUSION:", intStartJETLExclusion) + ("JETL_EXCLUSION:").length();
          }
        }

        // Deletes add to the exclusion count, the same counter as JETL_EXCLUSION.
        if(sqlMessages.indexOf("JETL_DELETE:") > -1){
          int intStartJETLDelete = 0;
          while(sqlMessages.indexOf("JETL_DELETE:",intStartJETLDelete) > -1){
            try{
              if(intExclusionCount == -1){
                intExclusionCount = 0;
              }

              intExclusionCount = intExclusionCount + Ints.tryParse(sqlMessages.substring(sqlMessages.indexOf("JETL_DELETE:", intStartJETLDelete) + ("JETL_DELETE:").length(), 
                                                                                          sqlMessages.indexOf("\n",sqlMessages.indexOf("JETL_DELETE:", intStartJETLDelete) + ("JETL_DELETE:").length()) == -1 ? 
                                                                                          sqlMessages.length() : sqlMessages.indexOf("\n",sqlMessages.indexOf("JETL_DELETE:", intStartJETLDelete) + ("JETL_DELETE:").length())).trim());
            }catch(Exception e){}
            
            intStartJETLDelete = sqlMessages.indexOf("JETL_DELETE:", intStartJETLDelete) + ("JETL_DELETE:").length();
          }
        }

      }
      logger.info("[" + strJobName + "][output] - " + "Clossing output..");
      dbmsOutput.close();
      logger.info("[" + strJobName + "][output] - " + "Closed.");
      
      if(ex != null){
        throw ex;
      }
    }else if(mapConnectionTmp.get("tipo-conexao").equals("TERADATA")){
      // Teradata runs the script as separate statements on one Statement, so the warnings read
      // below are the ones gathered on that Statement.
      stmt = connSQL.createStatement();

      SQLException ex = null;
      try{
        String strDelimiter = "";

        // The separator follows the line-ending style of the command field: ";" plus CRLF, CR or
        // LF. For "A;\r\nB" the split gives "A" and "B". String.split treats the separator as a
        // regex, which these characters match literally.
        if(this.strCommand.indexOf(";\r\n") > -1){
          strDelimiter = ";\r\n";
        }else if(this.strCommand.indexOf(";\r") > -1){
          strDelimiter = ";\r";
        }else{
          strDelimiter = ";\n";
        }

        String[] arrStatements = strCommand.split(strDelimiter);
        for(String statementTmp : arrStatements){
          if(!statementTmp.trim().equals("")){
            logger.info("[JETL] SQL: " + statementTmp);
            stmt.execute(statementTmp);  
          }
        }
      }catch(SQLException exTmp){
        ex = exTmp;
      }

      // Markers come back as warnings here; the whole message minus the marker text is parsed, so
      // "JETL_INSERT: 7" adds 7, while extra text around the number leaves the counter unchanged.
      // Each warning is counted under the first marker it matches only.
      SQLWarning sqlMessages = stmt.getWarnings();

      while(sqlMessages != null){
        logger.info("[" + strJobName + "][output] - " + "\n" + sqlMessages.getMessage());

        if(sqlMessages.getMessage().indexOf("JETL_INSERT:") > -1){
          try{
            if(intTotalRecords == -1){
              intTotalRecords = 0;
            }
            intTotalRecords = intTotalRecords + Ints.tryParse(sqlMessages.getMessage().replace("JETL_INSERT:","").trim());
          }catch(Exception e){}
        }else if(sqlMessages.getMessage().indexOf("JETL_UPDATE:") > -1){
          try{
            if(intTotalRecords == -1){
              intTotalRecords = 0;
            }
            intTotalRecords = intTotalRecords + Ints.tryParse(sqlMessages.getMessage().replace("JETL_UPDATE:","").trim());
          }catch(Exception e){}
        }else if(sqlMessages.getMessage().indexOf("JETL_EXCLUSION:") > -1){
          try{
            if(intExclusionCount == -1){
              intExclusionCount = 0;
            }
            intExclusionCount = intExclusionCount + Ints.tryParse(sqlMessages.getMessage().replace("JETL_EXCLUSION:","").trim());
          }catch(Exception e){}
        }

        sqlMessages = sqlMessages.getNextWarning();
      }  
      
      if(ex != null){
        throw ex;
      }
    }else if(mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB")){
      stmt = connSQL.createStatement();

      Exception ex = null;
      try{
        // MySQL and MariaDB send the whole command in one executeUpdate call, without splitting on
        // semicolons.
        stmt.executeUpdate(strCommand);
      }catch(SQLException exTmp){
        String strMessage = "";
        // When the driver appends "\nQuery is :" to its message, the full text is logged and only
        // the part before it is rethrown, as a plain Exception.
        if(exTmp.getMessage().indexOf("\nQuery is :") > -1){
          strMessage = "\nErrorCode - " + exTmp.getErrorCode() + "\nMessage - " + exTmp.getMessage();
          logger.error("[" + strJobName + "][exception] - " + strMessage);
          
          strMessage = exTmp.getMessage().substring(0, exTmp.getMessage().indexOf("\nQuery is :"));
          
          ex = new Exception(strMessage);
        }else{
          ex = exTmp;
        }
      }

      SQLWarning sqlMessages = stmt.getWarnings();

      while(sqlMessages != null){
        logger.info("[" + strJobName + "][output] - " + "\n" + sqlMessages.getMessage());

        if(sqlMessages.getMessage().indexOf("JETL_INSERT:") > -1){
          try{
            if(intTotalRecords == -1){
              intTotalRecords = 0;
            }
            intTotalRecords = intTotalRecords + Ints.tryParse(sqlMessages.getMessage().replace("JETL_INSERT:","").trim());
          }catch(Exception e){}
        }else if(sqlMessages.getMessage().indexOf("JETL_UPDATE:") > -1){
          try{
            if(intTotalRecords == -1){
              intTotalRecords = 0;
            }
            intTotalRecords = intTotalRecords + Ints.tryParse(sqlMessages.getMessage().replace("JETL_UPDATE:","").trim());
          }catch(Exception e){}
        }else if(sqlMessages.getMessage().indexOf("JETL_EXCLUSION:") > -1){
          try{
            if(intExclusionCount == -1){
              intExclusionCount = 0;
            }
            intExclusionCount = intExclusionCount + Ints.tryParse(sqlMessages.getMessage().replace("JETL_EXCLUSION:","").trim());
          }catch(Exception e){}
        }

        sqlMessages = sqlMessages.getNextWarning();
      } 

      if(ex != null){
        throw ex;
      }
    }else if(mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA")){
      stmt = connSQL.createStatement();

      // Names the job on the cluster for both Hive types; "Daily Load" becomes Daily_Load with
      // double quotes removed. A server that forbids changing mapred.job.name is passed over
      // without a warning, and any other failure here only logs a warning.
      if(mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA")){
        try{
          String strSQLJobName = "set mapred.job.name=\"" + strJobName.replace(" ","_").replace("\"","")  + "\"";
          logger.info("[JETL] SQL: " + strSQLJobName);
          stmt.execute(strSQLJobName);
        }catch(Exception ex){
          if(ex.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime") == -1){
            logger.warn("Error - " + ex.toString());
          }
        }
        
        try{
          String strSQLJobName = "set tez.job.name=\"" + strJobName.replace(" ","_").replace("\"","") + "\"";
          logger.info("[JETL] SQL: " + strSQLJobName);
          stmt.execute(strSQLJobName);
        }catch(Exception ex){
          logger.warn("Error - " + ex.toString());
        }  
      }
      
      SQLException ex = null;
      try{
        String strDelimiter = "";

        if(this.strCommand.indexOf(";\r\n") > -1){
          strDelimiter = ";\r\n";
        }else if(this.strCommand.indexOf(";\r") > -1){
          strDelimiter = ";\r";
        }else{
          strDelimiter = ";\n";
        }
        
        // The final ";" of the script is dropped, and each piece has its trailing ";" removed,
        // since statements are sent one at a time without it.
        if(!strCommand.trim().equals("") && strCommand.length() > 5 && strCommand.endsWith(";")){
          strCommand = strCommand.substring(0, strCommand.length()-1);
        }
        
        String[] arrStatements = strCommand.split(strDelimiter);
        for(String statementTmp : arrStatements){
          // Pieces of five characters or fewer are skipped along with blank ones.
          if(!statementTmp.trim().equals("") && statementTmp.length() > 5){
            statementTmp = (statementTmp.trim().endsWith(";") ? statementTmp.trim().substring(0, statementTmp.trim().length()-1): statementTmp);
            logger.info("[JETL] SQL: " + statementTmp);
            stmt.execute(statementTmp);  
          }
        }
      }catch(SQLException exTmp){
        ex = exTmp;
      }

      SQLWarning sqlMessages = stmt.getWarnings();

      while(sqlMessages != null){
        logger.info("[" + strJobName + "][output] - " + "\n" + sqlMessages.getMessage());

        if(sqlMessages.getMessage().indexOf("JETL_INSERT:") > -1){
          try{
            if(intTotalRecords == -1){
              intTotalRecords = 0;
            }
            intTotalRecords = intTotalRecords + Ints.tryParse(sqlMessages.getMessage().replace("JETL_INSERT:","").trim());
          }catch(Exception e){}
        }else if(sqlMessages.getMessage().indexOf("JETL_UPDATE:") > -1){
          try{
            if(intTotalRecords == -1){
              intTotalRecords = 0;
            }
            intTotalRecords = intTotalRecords + Ints.tryParse(sqlMessages.getMessage().replace("JETL_UPDATE:","").trim());
          }catch(Exception e){}
        }else if(sqlMessages.getMessage().indexOf("JETL_EXCLUSION:") > -1){
          try{
            if(intExclusionCount == -1){
              intExclusionCount = 0;
            }
            intExclusionCount = intExclusionCount + Ints.tryParse(sqlMessages.getMessage().replace("JETL_EXCLUSION:","").trim());
          }catch(Exception e){}
        }

        sqlMessages = sqlMessages.getNextWarning();
      } 

      if(ex != null){
        throw ex;
      }
    }else if(mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")){
      SQLException ex = null;
      
      try{
        String strDelimiter = "";

        if(this.strCommand.indexOf(";\r\n") > -1){
          strDelimiter = ";\r\n";
        }else if(this.strCommand.indexOf(";\r") > -1){
          strDelimiter = ";\r";
        }else{
          strDelimiter = ";\n";
        }
        
        
        String[] arrStatements = strCommand.split(strDelimiter);
        // BIG QUERY runs through BigQueryUtils rather than the JDBC connection, using a
        // "#"-separated connection string; of its fields, only KEY_PATH changes anything here.
        String[] arrBigQueryParameters = mapConnectionTmp.get("string-conexao").split("#");

        String strJSONCredentialPath = "";
        for(String item : arrBigQueryParameters){
          if(item.startsWith("SERVICE_ACCOUNT_ID=")){
            
          }else if(item.startsWith("KEY_PATH=")){
            // Doubled backslashes in the key path become single, and a configured core home
            // directory prefix is swapped for the launcher's home directory.
            strJSONCredentialPath = item.split("=")[1].replace("\\\\", "\\");
            if(launcherJETL.getMapConnection().containsKey("jetl-homedir-core") && !launcherJETL.getMapConnection().get("jetl-homedir-core").equals("")){
              strJSONCredentialPath = strJSONCredentialPath.replace(launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
            }
          }else if(item.startsWith("PROJECT=")){
            
          }else if(item.startsWith("ADD_PROJECTS=")){
            
          }else if(item.startsWith("ADD_PROJECTS=")){
            
          }else if(item.startsWith("OAUTH_TYPE=")){
            
          }else if(item.startsWith("HOST=")){
            
          }else if(item.startsWith("PORT=")){
            
          }
        }
        
        BigQueryUtils bigQueryUtilsTmp =  new BigQueryUtils(this.mapConnection, JiangETLMultiServer.strUserName, launcherJETL.getHomeDir(), logger, strJSONCredentialPath);
        for(String statementTmp : arrStatements){
          if(!statementTmp.trim().equals("")){
            logger.info("[JETL] SQL: " + statementTmp);
            // No JDBC Statement is used, so no warnings are read and the counters are not touched
            // for this type.
            bigQueryUtilsTmp.executeSQL(statementTmp);  
          }
        }
      }catch(SQLException exTmp){
        ex = exTmp;
      }
      
      if(ex != null){
        throw ex;
      }
    }else if(mapConnectionTmp.get("tipo-conexao").equals("MONGODB")){
      stmt = connSQL.createStatement();

      SQLException ex = null;
      try{
        String strDelimiter = "";

        if(this.strCommand.indexOf(";\r\n") > -1){
          strDelimiter = ";\r\n";
        }else if(this.strCommand.indexOf(";\r") > -1){
          strDelimiter = ";\r";
        }else{
          strDelimiter = ";\n";
        }
        
        if(!strCommand.trim().equals("") && strCommand.length() > 5 && strCommand.endsWith(";")){
          strCommand = strCommand.substring(0, strCommand.length()-1);
        }
        
        String[] arrStatements = strCommand.split(strDelimiter);
        for(String statementTmp : arrStatements){
          if(!statementTmp.trim().equals("") && statementTmp.length() > 5){
            statementTmp = (statementTmp.trim().endsWith(";") ? statementTmp.trim().substring(0, statementTmp.trim().length()-1): statementTmp);
            logger.info("[JETL] SQL: " + statementTmp);
            // The trailing semicolon is sent back for each MongoDB statement, and a one-second
            // pause follows each one.
            stmt.execute(statementTmp + ";");
            logger.info("OK");
            Thread.sleep(1000);
          }
        }
      }catch(SQLException exTmp){
        ex = exTmp;
      }

      if(stmt != null){
        SQLWarning sqlMessages = stmt.getWarnings();

        while(sqlMessages != null){
          logger.info("[" + strJobName + "][output] - " + "\n" + sqlMessages.getMessage());

          if(sqlMessages.getMessage().indexOf("JETL_INSERT:") > -1){
            try{
              if(intTotalRecords == -1){
                intTotalRecords = 0;
              }
              intTotalRecords = intTotalRecords + Ints.tryParse(sqlMessages.getMessage().replace("JETL_INSERT:","").trim());
            }catch(Exception e){}
          }else if(sqlMessages.getMessage().indexOf("JETL_UPDATE:") > -1){
            try{
              if(intTotalRecords == -1){
                intTotalRecords = 0;
              }
              intTotalRecords = intTotalRecords + Ints.tryParse(sqlMessages.getMessage().replace("JETL_UPDATE:","").trim());
            }catch(Exception e){}
          }else if(sqlMessages.getMessage().indexOf("JETL_EXCLUSION:") > -1){
            try{
              if(intExclusionCount == -1){
                intExclusionCount = 0;
              }
              intExclusionCount = intExclusionCount + Ints.tryParse(sqlMessages.getMessage().replace("JETL_EXCLUSION:","").trim());
            }catch(Exception e){}
          }

          sqlMessages = sqlMessages.getNextWarning();
        }
      }

      if(ex != null){
        throw ex;
      }
    }else if(mapConnectionTmp.get("tipo-conexao").equals("SNOWFLAKE")){
      // Snowflake uses execute() on a prepared call, which accepts statements that return results
      // as well as updates.
      callableStatement = connSQL.prepareCall(strCommand);
      SQLException ex = null;
      try{
        callableStatement.execute();
      }catch(SQLException exTmp){
        ex = exTmp;
      }

      SQLWarning sqlMessages = callableStatement.getWarnings();

      while(sqlMessages != null){
        logger.info("[" + strJobName + "][output] - " + "\n" + sqlMessages.getMessage());

        if(sqlMessages.getMessage().indexOf("JETL_INSERT:") > -1){
          try{
            if(intTotalRecords == -1){
              intTotalRecords = 0;
            }
            intTotalRecords = intTotalRecords + Ints.tryParse(sqlMessages.getMessage().replace("JETL_INSERT:","").trim());
          }catch(Exception e){}
        }else if(sqlMessages.getMessage().indexOf("JETL_UPDATE:") > -1){
          try{
            if(intTotalRecords == -1){
              intTotalRecords = 0;
            }
            intTotalRecords = intTotalRecords + Ints.tryParse(sqlMessages.getMessage().replace("JETL_UPDATE:","").trim());
          }catch(Exception e){}
        }else if(sqlMessages.getMessage().indexOf("JETL_EXCLUSION:") > -1){
          try{
            if(intExclusionCount == -1){
              intExclusionCount = 0;
            }
            intExclusionCount = intExclusionCount + Ints.tryParse(sqlMessages.getMessage().replace("JETL_EXCLUSION:","").trim());
          }catch(Exception e){}
        }

        sqlMessages = sqlMessages.getNextWarning();
      }

      if(ex != null){
        throw ex;
      }
    }else{
      // Any other type runs the whole command as one prepared call through executeUpdate and reads
      // its warnings for markers.
      callableStatement = connSQL.prepareCall(strCommand);
      SQLException ex = null;
      try{
        callableStatement.executeUpdate();
      }catch(SQLException exTmp){
        ex = exTmp;
      }

      SQLWarning sqlMessages = callableStatement.getWarnings();

      while(sqlMessages != null){
        logger.info("[" + strJobName + "][output] - " + "\n" + sqlMessages.getMessage());

        if(sqlMessages.getMessage().indexOf("JETL_INSERT:") > -1){
          try{
            if(intTotalRecords == -1){
              intTotalRecords = 0;
            }
            intTotalRecords = intTotalRecords + Ints.tryParse(sqlMessages.getMessage().replace("JETL_INSERT:","").trim());
          }catch(Exception e){}
        }else if(sqlMessages.getMessage().indexOf("JETL_UPDATE:") > -1){
          try{
            if(intTotalRecords == -1){
              intTotalRecords = 0;
            }
            intTotalRecords = intTotalRecords + Ints.tryParse(sqlMessages.getMessage().replace("JETL_UPDATE:","").trim());
          }catch(Exception e){}
        }else if(sqlMessages.getMessage().indexOf("JETL_EXCLUSION:") > -1){
          try{
            if(intExclusionCount == -1){
              intExclusionCount = 0;
            }
            intExclusionCount = intExclusionCount + Ints.tryParse(sqlMessages.getMessage().replace("JETL_EXCLUSION:","").trim());
          }catch(Exception e){}
        }

        sqlMessages = sqlMessages.getNextWarning();
      }

      if(ex != null){
        throw ex;
      }
    }
  }

  /**
   * Inserted plus updated rows reported by the script, or -1 if no such marker was seen.
   */
  public long getTotalRegistrosProcessados(){
    return this.intTotalRecords;
  }

  /**
   * Excluded or deleted rows reported by the script, or -1 if no such marker was seen.
   */
  public long getTotalRegistrosExcluidos(){
    return this.intExclusionCount;
  }
}
