/*
 * Stores, lists, deletes and versions physical data-model records (a name plus diagram XML) in
 * relational tables reached through a connection obtained from JiangUtils, and returns most
 * results as Gson JSON. Every write copies the current row into the JETL_H history table first,
 * runs on a connection with auto-commit off, and commits only after the final statement. After a
 * successful commit, a write also asks a separate server, over a plain socket, to reload its menu.
 * The instance fields strCommand, the timing fields and dataModelPhysicalModel are rewritten by
 * each call, so they hold the state of whichever method ran last.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class DataModelPhysicalModelDAO {
  
  /**
   * Connection settings read by the constructor and passed to every getConnection call; the code
   * reads the keys homeDir, jetl-core-hostname and porta.
   */
  HashMap<String,String> mapConnection = null;
  /**
   * Login written to CREATED_BY and MODIFIED_BY, and compared against the lock owner; the
   * constructor replaces this default.
   */
  String strUserName = "JETL";
  String strHomeDir = "";
  Logger logger = new Logger();
  
  /**
   * Shared scratch state: each write method overwrites strCommand and the timer fields, and the
   * logged elapsed value covers only the span since the most recent startTime assignment.
   */
  String strCommand;
  long startTime;
  long endTime;
  long elapsed;
  
  /**
   * Record being written; saveHistory reads its ID, so every caller must set this field before
   * calling saveHistory.
   */
  DataModelPhysicalModel dataModelPhysicalModel;
  JiangUtils jUtils;
  String strMessage = "";
  
  /**
   * Serialises java.util.Date fields with milliseconds and an ISO zone offset, for example
   * 2024-01-05T10:30:00.000Z when the zone is UTC.
   */
  Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
  
  // Variavéis util para integração com JETL-CORE
  String strServidor = "localhost";
  String strPort = "4444";  
  
  // Limite de registros retornados nas consultas
  int maxRecords = 100;
  
  /**
   * Copies the host and port out of the map, replacing the localhost/4444 defaults; if either key
   * is absent the field becomes null, and reloadMenu later fails inside its own catch blocks.
   */
  public DataModelPhysicalModelDAO(HashMap<String,String> mapConnection, String jetlUserName) {
    
    this.mapConnection = mapConnection;
    this.strUserName = jetlUserName;
    jUtils = new JiangUtils(mapConnection,jetlUserName,true,mapConnection.get("homeDir"),false);
    strServidor = mapConnection.get("jetl-core-hostname");
    strPort = mapConnection.get("porta");
    
  }
  
  /**
   * Inserts when the ID is 0 and otherwise updates after a lock check and a history copy; it
   * returns the same object, with the new ID after an insert or with ex.toString() in its message
   * after any failure, instead of throwing.
   */
  public DataModelPhysicalModel save (DataModelPhysicalModel dataModelPhysicalModel) {
  
    this.dataModelPhysicalModel = dataModelPhysicalModel;
    
    try (java.sql.Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
      logger.debug(JiangUtilsV2.messageFormat("13.1"));
      PreparedStatement pstmt;
      
      // An ID of 0 marks a record that has never been stored; any other value is taken to be an
      // existing row.
      if (dataModelPhysicalModel.getPhysicalModelID() == 0) {
        
        // 4 - Prepara o insert
        strCommand = "INSERT INTO JETL_T_DM_PHYSICAL_MODEL (PHYSICAL_MODEL_NAME, DIAGRAM_XML, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ( ?, ?, ?, ?, ?, ?)";
        logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
      
        // 5 - Inicia a transacao
        connSQL.setAutoCommit(false);
        
        // 6 - Inicia o timer para medir o tempo da query
        startTime = System.currentTimeMillis();
        // Naming the key column asks the driver to return the value the database generated for
        // PHYSICAL_MODEL_ID.
        pstmt = connSQL.prepareStatement(strCommand,new String[] {"PHYSICAL_MODEL_ID"});

        // 7 - Atribui os parâmetro no insert
        pstmt.setString(1, dataModelPhysicalModel.getPhysicalModelName());
        pstmt.setString(2, dataModelPhysicalModel.getDiagramXml());
        // Creation and modification stamps come from the local clock, not the database, and the
        // login comes from strUserName rather than from the record.
        pstmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
        pstmt.setString(4, strUserName);
        pstmt.setTimestamp(5, new java.sql.Timestamp(System.currentTimeMillis()));
        pstmt.setString(6, strUserName);

        // 8 - Executa
        pstmt.execute();
        // Reads the generated ID back into the record so that the caller receives its new
        // identity; if the driver returns no key row, getInt throws and the error is stored in the
        // message.
        ResultSet rs = pstmt.getGeneratedKeys();
        rs.next();
        dataModelPhysicalModel.setPhysicalModelID(rs.getInt(1));
        rs.close();
        rs = null;
        
        
        
      } else {

        // VERIFICA SE O OBJETO ESTA LIVRE PARA ALTERACAO 
        //======================================
        // 1 - Valida se o objeto esta bloqueado
        //======================================
        String strLockedUser = jUtils.checkObjectLockByObjectId(dataModelPhysicalModel.getPhysicalModelID(),true,"DATAMODEL_PHYSICAL_MODEL");
        
        logger.debug("lockedUser: " + strLockedUser);
        logger.debug("userName: " + strUserName);        
        

        // An empty lock string means the row is free; otherwise the part before ||JETL|| is the
        // lock owner and must match this user, ignoring case. For example, userA||JETL||x blocks
        // userB but allows USERA.
        if (!strLockedUser.toLowerCase().equals("") &&
            !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {
          throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[]{JiangUtilsV2.messageFormat("13.15"),strLockedUser,dataModelPhysicalModel.getPhysicalModelPreviousName()}));
        }        

        // 2 - Grava o registro atual no histórico de alterações        
        connSQL.setAutoCommit(false);
        // Copies the row as it is before the update, so history holds each prior version; it uses
        // the same uncommitted connection, so the copy and the update commit together.
        saveHistory(connSQL);
  
        // 3 - Prepara o update
        strCommand = "UPDATE JETL_T_DM_PHYSICAL_MODEL SET PHYSICAL_MODEL_NAME = ?, DIAGRAM_XML = ?, MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE PHYSICAL_MODEL_ID = ?";
        logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
        
        // 4 - Inicia a transacao
        connSQL.setAutoCommit(false);
        
        // 5 - Inicia o timer para medir o tempo da query
        startTime = System.currentTimeMillis(); 
        pstmt = connSQL.prepareStatement(strCommand);

        // 6 - Atribui os parâmetro no update
        pstmt.setString(1, dataModelPhysicalModel.getPhysicalModelName());
        pstmt.setString(2, dataModelPhysicalModel.getDiagramXml());
        pstmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
        pstmt.setString(4, strUserName);
        // The ID binds the WHERE clause; an ID with no matching row updates nothing and still
        // reaches commit without an error.
        pstmt.setInt(5, dataModelPhysicalModel.getPhysicalModelID());

        // 7 - Executa
        pstmt.execute();
   
      }      
      // Commit executado apenas no final, caso nao haja erro
      connSQL.commit();
      
      // Runs only after a successful commit; its boolean result is not examined, so a failed
      // reload is only logged and the save still counts as done.
      reloadMenu(strUserName);
      
      // Because startTime was taken before the statement, this elapsed time also includes the
      // commit and the socket round-trip made by reloadMenu.
      endTime = System.currentTimeMillis();
      elapsed = endTime - startTime;
      logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
      
      pstmt.close();
      connSQL.close();
      logger.debug(JiangUtilsV2.messageFormat("13.6"));
    } catch (Exception ex) {
      // Any failure, including a lock conflict, ends up here; the try-with-resources closes the
      // connection and no commit has run, because the commit is the last database step.
      logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
      dataModelPhysicalModel.setMessage(ex.toString());
    }    
    return dataModelPhysicalModel; 
  }
  
  /**
   * Copies the current-table row for dataModelPhysicalModel's ID into the history table, stamping
   * MODIFIED_DATE and MODIFIED_BY with now and this user while keeping the original creation
   * columns; it neither commits nor closes the connection, which the caller owns.
   */
  public void saveHistory(java.sql.Connection connSQL) throws Exception {
    // 1 - Prepara o insert
    strCommand = "INSERT INTO JETL_H_DM_PHYSICAL_MODEL (PHYSICAL_MODEL_ID, PHYSICAL_MODEL_NAME, DIAGRAM_XML, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) " +
                 "SELECT PHYSICAL_MODEL_ID, PHYSICAL_MODEL_NAME, DIAGRAM_XML, CREATED_DATE, CREATED_BY, ?, ? FROM JETL_T_DM_PHYSICAL_MODEL WHERE PHYSICAL_MODEL_ID = ?";
    logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
    
    // 2 - Prepara o statement
    PreparedStatement pstmt = connSQL.prepareStatement(strCommand);    

    pstmt.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
    pstmt.setString(2, strUserName);
    // If no row has this ID, the INSERT…SELECT copies zero rows and no error is raised.
    pstmt.setInt(3, dataModelPhysicalModel.getPhysicalModelID());    

    startTime = System.currentTimeMillis();
    
    // 3 - Executa
    pstmt.execute();
     
    // 4 - Cleanup
    endTime = System.currentTimeMillis();
    elapsed = endTime - startTime;
    logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
    pstmt.close();
    
  }

  /**
   * Lists current records ordered by name, without DIAGRAM_XML, capped at maxRecords; on a
   * database error it logs and returns whatever was collected, possibly "[]".
   */
  public String getAllJSON () {
    LinkedList<DataModelPhysicalModel> lstDataModelPhysicalModel = new LinkedList<DataModelPhysicalModel>();
    try (java.sql.Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
    
      connSQL.setAutoCommit(false);
      Statement stmt = connSQL.createStatement();
      
      String strSQL = "SELECT A.PHYSICAL_MODEL_ID, " + 
                      "A.PHYSICAL_MODEL_NAME, " + 
                      "A.CREATED_DATE, " + 
                      "A.CREATED_BY, " + 
                      "A.MODIFIED_DATE, " + 
                      "A.MODIFIED_BY, " +
                      "B.FULL_NAME CREATED_BY_FULL_NAME, " + 
                      "C.FULL_NAME MODIFIED_BY_FULL_NAME " + 
                      "FROM JETL_T_DM_PHYSICAL_MODEL A " + 
                      "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
                      "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " + 
                      "WHERE 1=1 " + 
                      "ORDER BY A.PHYSICAL_MODEL_NAME";

      // The outer joins keep records whose creator or modifier login has no JETL_T_USER row.
      ResultSet rsConexao = stmt.executeQuery(strSQL);
      int countRecords = 0;
      
      while (rsConexao.next()) {
        
        DataModelPhysicalModel dataModelPhysicalModel = new DataModelPhysicalModel();
        dataModelPhysicalModel.setPhysicalModelID(rsConexao.getInt("PHYSICAL_MODEL_ID"));
        dataModelPhysicalModel.setPhysicalModelName(rsConexao.getString("PHYSICAL_MODEL_NAME"));
        dataModelPhysicalModel.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
        dataModelPhysicalModel.setCreatedBy(rsConexao.getString("CREATED_BY"));
        // When the outer join found no user, the full name falls back to the login itself.
        dataModelPhysicalModel.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")!=null?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
        dataModelPhysicalModel.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
        dataModelPhysicalModel.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
        dataModelPhysicalModel.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
        
        lstDataModelPhysicalModel.add(dataModelPhysicalModel);

        countRecords++;
        // Stops after maxRecords rows: with 100, the 100th row brings countRecords to 100 and the
        // loop breaks.
        if (countRecords >= maxRecords) break;
      }
      
      rsConexao.close();
      rsConexao = null;
      
      stmt.close();
      stmt = null;
      
    } catch (Exception ex) {
      logger.error("Error - " + ex.toString());
    } 
    // Devolve o JSON com o conteudo
    String strReturn = gson.toJson(lstDataModelPhysicalModel);
    return strReturn;

  }
  
  /**
   * Builds a dynamic query from the filter map: a non-empty modifiedDate switches the source to
   * the history table, and the keys physicalModelID, physicalModelName and modifiedDate each add
   * one condition; it returns JSON that includes the diagram and lock flag.
   */
  public String getByFilterJSON (LinkedHashMap mapJsonObj) {
    LinkedList<DataModelPhysicalModel> lstDataModelPhysicalModel = new LinkedList<DataModelPhysicalModel>();
    try (java.sql.Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
      
      connSQL.setAutoCommit(false);
      
      String strSQL = "";
      // Filtering by modification date searches past versions in JETL_H rather than the current
      // table, since only history rows carry many modification dates per ID.
      if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
        strSQL = "SELECT A.PHYSICAL_MODEL_ID, " + 
                        "A.PHYSICAL_MODEL_NAME, " + 
                        "A.DIAGRAM_XML, " +
                        "CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED, " +
                        "A.CREATED_DATE, " + 
                        "A.CREATED_BY, " + 
                        "A.MODIFIED_DATE, " + 
                        "A.MODIFIED_BY, " +
                        "B.FULL_NAME CREATED_BY_FULL_NAME, " + 
                        "C.FULL_NAME MODIFIED_BY_FULL_NAME " + 
                        "FROM JETL_H_DM_PHYSICAL_MODEL A " + 
                        "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
                        "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
                        "LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.PHYSICAL_MODEL_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'DATAMODEL_PHYSICAL_MODEL') " +
                        "WHERE 1=1 ";
      } else {
        strSQL = "SELECT A.PHYSICAL_MODEL_ID, " + 
                        "A.PHYSICAL_MODEL_NAME, " + 
                        "A.DIAGRAM_XML, " +
                        "CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED, " +
                        "A.CREATED_DATE, " + 
                        "A.CREATED_BY, " + 
                        "A.MODIFIED_DATE, " + 
                        "A.MODIFIED_BY, " +
                        "B.FULL_NAME CREATED_BY_FULL_NAME, " + 
                        "C.FULL_NAME MODIFIED_BY_FULL_NAME " + 
                        "FROM JETL_T_DM_PHYSICAL_MODEL A " + 
                        "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
                        "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
                        "LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.PHYSICAL_MODEL_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'DATAMODEL_PHYSICAL_MODEL') " +
                        "WHERE 1=1 ";
      }
      
      // Only non-null, non-empty values of the three known keys add a placeholder, and any other
      // key is ignored; the binding loop below must test exactly the same conditions in the same
      // key order, or the parameter positions would shift.
      for (Object strKeyJson :  mapJsonObj.keySet()) {
        if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
          if (strKeyJson.toString().equals("physicalModelID")) {
            strSQL = strSQL + " AND A.PHYSICAL_MODEL_ID = ?";
          } else if (strKeyJson.toString().equals("physicalModelName")) {
            strSQL = strSQL + " AND A.PHYSICAL_MODEL_NAME LIKE ?";
          } else if (strKeyJson.toString().equals("modifiedDate")) {
            strSQL = strSQL + " AND A.MODIFIED_DATE = ?";
          }
        }
      }
      
      // The row cap is also applied in SQL, so the database returns at most maxRecords rows.
      strSQL = strSQL + " LIMIT " + maxRecords;
      
      PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
      int countParameters = 1;
      
      // Binds in key iteration order. For example, {physicalModelName:"cust", physicalModelID:"7"}
      // yields "NAME LIKE ? AND ID = ?", with "%cust%" at position 1 and 7 at position 2.
      for (Object strKeyJson :  mapJsonObj.keySet()) {
        if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
          if (strKeyJson.toString().equals("physicalModelID")) {
            pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
            countParameters++;
          } else if (strKeyJson.toString().equals("physicalModelName")) {
            // Wrapping the value in % turns the LIKE into a contains-match, so "cust" also finds
            // "old_customer".
            pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
            countParameters++;
          } else if (strKeyJson.toString().equals("modifiedDate")) {
            // The date must follow yyyy-MM-dd HH:mm:ss exactly; any other form throws
            // ParseException, and the method returns an empty list.
            pstmt.setTimestamp(countParameters, new java.sql.Timestamp(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
            countParameters++;
          }
        }
      }      

      ResultSet rsConexao = pstmt.executeQuery();
      int countRecords = 0;
      
      while (rsConexao.next()) {
        
        DataModelPhysicalModel dataModelPhysicalModel = new DataModelPhysicalModel();
        dataModelPhysicalModel.setPhysicalModelID(rsConexao.getInt("PHYSICAL_MODEL_ID"));
        dataModelPhysicalModel.setPhysicalModelName(rsConexao.getString("PHYSICAL_MODEL_NAME"));
        dataModelPhysicalModel.setDiagramXml(rsConexao.getString("DIAGRAM_XML") != null ? rsConexao.getString("DIAGRAM_XML") : "");
        dataModelPhysicalModel.setFlgLocked(rsConexao.getString("FLG_LOCKED"));
        dataModelPhysicalModel.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
        dataModelPhysicalModel.setCreatedBy(rsConexao.getString("CREATED_BY"));
        dataModelPhysicalModel.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")!= null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
        dataModelPhysicalModel.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
        dataModelPhysicalModel.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
        dataModelPhysicalModel.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null?rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
        
        lstDataModelPhysicalModel.add(dataModelPhysicalModel);      
        
        countRecords++;
        // Uses > rather than >=, so this loop could keep up to maxRecords + 1 rows, though the
        // LIMIT clause already caps the result set at maxRecords.
        if (countRecords > maxRecords) break;
        
      }
      rsConexao.close();
      rsConexao = null;
      pstmt.close();
      pstmt = null;
      
    } catch (Exception ex) {
      logger.error("Error - " + ex.toString());
    } 
    // Devolve o JSON com o conteudo
    String strReturn = gson.toJson(lstDataModelPhysicalModel);
    // On failure the list is simply empty or partial, so callers cannot tell an error from a query
    // that matched nothing.
    return strReturn;
  }  

  /**
   * Performs a text-and-object handshake with the server at strServidor:strPort: it reads a
   * greeting line, sends the client version, and, if the version is accepted, sends RELOAD_MENU
   * and then "<user>||N". It returns true only when the last reply is exactly RELOAD_MENU_OK.
   */
  public boolean reloadMenu(String strUserName) {
    String fromServer = "";
    String fromUser = "";
    Socket clientSocket = null;
    
    // This local shadows the field of the same name, so the field keeps its value.
    String strMessage = "";
    
    try {
      // A null or non-numeric port makes parseInt throw NumberFormatException, which the generic
      // catch turns into message 12.11 and a false result.
      clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
      PrintWriter out =
          new PrintWriter(clientSocket.getOutputStream(), true);
      BufferedReader in =
          new BufferedReader(
              new InputStreamReader(clientSocket.getInputStream()));
      // Outgoing messages are println text lines, while replies after the greeting are serialized
      // Java objects; the constructor reads the serialization stream header from the socket before
      // any line is read.
      ObjectInputStream ois =
          new ObjectInputStream(clientSocket.getInputStream()) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
              // Rejects any serialized class other than String, so readObject can only yield
              // strings and anything else ends in the generic catch.
              if (!String.class.getName().equals(desc.getName())) {
                throw new InvalidClassException(desc.getName(), "Unexpected class in server response");
              }
              return super.resolveClass(desc);
            }
          };            

      // The greeting is read only to advance the stream; its content is overwritten without being
      // checked.
      fromServer = in.readLine();
      logger.info(JiangUtilsV2.messageFormat("12.1"));
      
      fromUser = JiangConstants.strVersion;
      logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
      out.println(fromUser);
      fromServer = (String)ois.readObject();

      logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
      
      // The version is accepted if the reply is exactly VERSAO_OK or starts with VERSAO_OK||; for
      // example, VERSAO_OK||extra passes, but VERSAO_NOK does not.
      if (fromServer != null &&
          (fromServer.equals("VERSAO_OK") ||
           fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
        
        fromUser = "RELOAD_MENU";

        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
        out.println(fromUser);
        fromServer = (String)ois.readObject();

        logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

        // Any reply other than COMANDO_ACEITO leaves fromServer holding that reply, so the final
        // check returns false.
        if (fromServer.equals("COMANDO_ACEITO")) {
          // The user and the N flag are joined with || as the server's field separator.
          fromUser = strUserName + "||N";
          logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
          out.println(fromUser);
          // Devolve sem checagem
          fromServer = (String)ois.readObject();
          logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
        }

      }
      
      ois.close();
      out.close();
      in.close();
      
      // The last reply received becomes the result; on the rejected-version path it is the version
      // reply, which never equals RELOAD_MENU_OK.
      strMessage = fromServer;
      
    } catch (UnknownHostException e) {
      strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
      logger.error(strMessage);
    } catch (IOException e) {
      strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
      logger.error(strMessage);
    } catch (Exception e) {
      strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
      logger.error(strMessage);
    } finally {
      try {
        if (clientSocket != null) clientSocket.close();
      } catch (IOException ex) {
        logger.error(JiangUtilsV2.messageFormat("12.10"));
        strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
        logger.error(strMessage);
      }
    }    
    
    // Error texts from the catch blocks also fail this comparison, so every exception path returns
    // false.
    if (!strMessage.equals("RELOAD_MENU_OK")) {
      logger.error(JiangUtilsV2.messageFormat("12.14"));
      return false;
    } else {
      return true;
    }
  }
  
  /**
   * Adapts a JSON-decoded map to the object-based save; physicalModelID, physicalModelName and
   * modifiedBy must be present, because toString on a missing value throws outside any try, and
   * that exception reaches the caller.
   */
  public DataModelPhysicalModel save (LinkedHashMap<?, ?> mapJsonObj) {
    dataModelPhysicalModel = new DataModelPhysicalModel();
    // An ID of "0" sends the record down the insert path.
    dataModelPhysicalModel.setPhysicalModelID(Integer.parseInt(mapJsonObj.get("physicalModelID").toString()));
    dataModelPhysicalModel.setPhysicalModelName(mapJsonObj.get("physicalModelName").toString());
    dataModelPhysicalModel.setDiagramXml(mapJsonObj.get("physicalModelDiagramXml") != null ? mapJsonObj.get("physicalModelDiagramXml").toString() : "");
    // The value is stored on the object, but the columns written by save take their login from
    // strUserName.
    dataModelPhysicalModel.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
    // The returned object replaces the field, though both normally refer to the same instance.
    dataModelPhysicalModel = save(dataModelPhysicalModel);
    return dataModelPhysicalModel;
  }    
  
  /**
   * Deletes one record by physicalModelID after copying it to history, and returns the JSON of a
   * record holding only that ID, plus an error message on failure; a missing or non-numeric ID
   * throws before the try and reaches the caller.
   */
  public String delete (LinkedHashMap mapJsonObj) {
    dataModelPhysicalModel = new DataModelPhysicalModel();
    dataModelPhysicalModel.setPhysicalModelID(Integer.parseInt(mapJsonObj.get("physicalModelID").toString()));
    try (java.sql.Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
      // With auto-commit off, the history copy and the delete form one unit that the commit below
      // makes permanent together.
      connSQL.setAutoCommit(false);

      // 1 - Grava o registro atual no histórico de alterações        
      saveHistory(connSQL);

      // 2 - Delete
      strCommand = "DELETE FROM JETL_T_DM_PHYSICAL_MODEL WHERE PHYSICAL_MODEL_ID = ?";
      logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
      PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
      pstmt.setInt(1, dataModelPhysicalModel.getPhysicalModelID());
      
      // 3 - Inicia o timer para medir o tempo da query
      startTime = System.currentTimeMillis();
      
      // 4 - Executa
      pstmt.execute();
      endTime = System.currentTimeMillis();
      elapsed = endTime - startTime;
      logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
      pstmt.close();
      logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
      startTime = System.currentTimeMillis();
      // Commits the history row and the delete in one step.
      connSQL.commit();
      endTime = System.currentTimeMillis();
      elapsed = endTime - startTime;
      logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));      
      pstmt.close();
      connSQL.close();
      logger.debug(JiangUtilsV2.messageFormat("13.6"));
      // The menu reload runs only after a successful commit, and its result is not checked.
      reloadMenu(strUserName);
    } catch (Exception ex) {
      logger.error("Error - " + ex.toString());
      dataModelPhysicalModel.setMessage(ex.toString());
    }    
    // The serialised record shows the caller which ID was targeted and, on failure, the exception
    // text.
    String strReturn = gson.toJson(dataModelPhysicalModel);
    return strReturn;    
  }

  /**
   * Saves a diagram's XML together with its entity list: the entities go through
   * DataModelPhysicalEntityDAO on the same connection, then the model row is copied to history and
   * its DIAGRAM_XML updated, all before one commit.
   */
  public DataModelPhysicalModel saveDiagram (LinkedHashMap mapJsonObj) {
    
    dataModelPhysicalModel = new DataModelPhysicalModel();
    dataModelPhysicalModel.setPhysicalModelID(Integer.parseInt(mapJsonObj.get("physicalModelID").toString()));
    dataModelPhysicalModel.setDiagramXml(mapJsonObj.get("physicalModelDiagramXml").toString());

    // Pega a lista de entidades
    ArrayList<DataModelPhysicalEntity> lstPhysicalEntity = new ArrayList<DataModelPhysicalEntity>();
    
    // lstPhysicalEntity must be an org.json.simple JSONArray whose elements are LinkedHashMaps;
    // any other shape throws ClassCastException before the try and reaches the caller, as does a
    // missing key.
    JSONArray arrPhysicalEntityTmp = (JSONArray)mapJsonObj.get("lstPhysicalEntity");
    
    for (int s=0; s < arrPhysicalEntityTmp.size(); s++) {
      LinkedHashMap<?,?> objPhysicalEntity = (LinkedHashMap<?,?>)arrPhysicalEntityTmp.get(s);
      DataModelPhysicalEntity physicalEntityTmp = new DataModelPhysicalEntity();
      physicalEntityTmp.setPhysicalEntityID(Integer.parseInt(objPhysicalEntity.get("physicalEntityID").toString()));
      // A missing table name becomes "", while a missing physicalEntityID throws.
      physicalEntityTmp.setPhysicalEntityTableName(objPhysicalEntity.get("physicalEntityTableName") == null ? "" : objPhysicalEntity.get("physicalEntityTableName").toString());
      lstPhysicalEntity.add(physicalEntityTmp);
    }
    
    dataModelPhysicalModel.setPhysicalEntity(lstPhysicalEntity);
    
    try (java.sql.Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
      connSQL.setAutoCommit(false);
      
      DataModelPhysicalEntityDAO dataModelPhysicalEntityDAO = new DataModelPhysicalEntityDAO(mapConnection,strUserName);
      // Passes the same auto-commit-off connection so that the entity changes run before the
      // commit at the end of this method.
      dataModelPhysicalEntityDAO.saveByPhysicalModel(dataModelPhysicalModel.getPhysicalEntity(),dataModelPhysicalModel.getPhysicalModelID(),connSQL);

      // 1 - Grava o registro atual no histórico de alterações        
      saveHistory(connSQL);
      
      // 2 - Prepara o update
      strCommand = "UPDATE JETL_T_DM_PHYSICAL_MODEL SET DIAGRAM_XML = ?, MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE PHYSICAL_MODEL_ID = ?";
      logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

      // Only the diagram and modification columns change; the name is left as it is.
      PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
 
      // 6 - Atribui os parâmetro no update
      pstmt.setString(1, dataModelPhysicalModel.getDiagramXml());
      pstmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
      pstmt.setString(3, strUserName);
      pstmt.setInt(4, dataModelPhysicalModel.getPhysicalModelID());

      // 7 - Executa
      startTime = System.currentTimeMillis();
      pstmt.execute();
      endTime = System.currentTimeMillis();
      elapsed = endTime - startTime;
      logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));      
      pstmt.close();
      logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
      startTime = System.currentTimeMillis();
      // The single commit covers the entity changes, the history copy and the update.
      connSQL.commit();
      endTime = System.currentTimeMillis();
      elapsed = endTime - startTime;
      logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
      
      pstmt.close();
      connSQL.close();
      logger.debug(JiangUtilsV2.messageFormat("13.6"));
      reloadMenu(strUserName);
      
    } catch (Exception ex) {
      logger.error("Error - " + ex.toString());
      dataModelPhysicalModel.setMessage(ex.toString());
    } 
    
    return dataModelPhysicalModel; 
  }  

    /**
     * Same filter rules and history-table switch as getByFilterJSON, but ordered by name with no
     * row cap, and with DIAGRAM_XML and the full names returned as stored, so they may be null
     * instead of falling back to the login or "".
     */
    public String getDiagramByFilterJSON (LinkedHashMap mapJsonObj) {
    LinkedList<DataModelPhysicalModel> lstDataModelPhysicalModel = new LinkedList<DataModelPhysicalModel>();
    try (java.sql.Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
      
      connSQL.setAutoCommit(false);
      
      String strSQL = "";
      // A non-empty modifiedDate reads from the history table; otherwise it reads from the current
      // table.
      if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
        strSQL = "SELECT A.PHYSICAL_MODEL_ID, " + 
                        "A.PHYSICAL_MODEL_NAME, " + 
                        "CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED, " +
                        "A.DIAGRAM_XML, " +
                        "A.CREATED_DATE, " + 
                        "A.CREATED_BY, " + 
                        "A.MODIFIED_DATE, " + 
                        "A.MODIFIED_BY, " +
                        "B.FULL_NAME CREATED_BY_FULL_NAME, " + 
                        "C.FULL_NAME MODIFIED_BY_FULL_NAME " + 
                        "FROM JETL_H_DM_PHYSICAL_MODEL A " + 
                        "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
                        "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
                        "LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.PHYSICAL_MODEL_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'DATAMODEL_PHYSICAL_MODEL') " +
                        "WHERE 1=1 ";
      } else {
        strSQL = "SELECT A.PHYSICAL_MODEL_ID, " + 
                        "A.PHYSICAL_MODEL_NAME, " + 
                        "CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED, " +
                        "A.DIAGRAM_XML, " +
                        "A.CREATED_DATE, " + 
                        "A.CREATED_BY, " + 
                        "A.MODIFIED_DATE, " + 
                        "A.MODIFIED_BY, " +
                        "B.FULL_NAME CREATED_BY_FULL_NAME, " + 
                        "C.FULL_NAME MODIFIED_BY_FULL_NAME " + 
                        "FROM JETL_T_DM_PHYSICAL_MODEL A " + 
                        "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
                        "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
                        "LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.PHYSICAL_MODEL_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'DATAMODEL_PHYSICAL_MODEL') " +
                        "WHERE 1=1 ";
      }
      
      for (Object strKeyJson :  mapJsonObj.keySet()) {
        if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
          if (strKeyJson.toString().equals("physicalModelID")) {
            strSQL = strSQL + " AND A.PHYSICAL_MODEL_ID = ?";
          } else if (strKeyJson.toString().equals("physicalModelName")) {
            strSQL = strSQL + " AND A.PHYSICAL_MODEL_NAME LIKE ?";
          } else if (strKeyJson.toString().equals("modifiedDate")) {
            strSQL = strSQL + " AND A.MODIFIED_DATE = ?";
          }
        }
      }

      // ORDER BY is appended after all filter conditions, so it stays at the end of the statement.
      strSQL = strSQL + " ORDER BY A.PHYSICAL_MODEL_NAME";
      
      PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
      int countParameters = 1;
      
      for (Object strKeyJson :  mapJsonObj.keySet()) {
        if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
          if (strKeyJson.toString().equals("physicalModelID")) {
            pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
            countParameters++;
          } else if (strKeyJson.toString().equals("physicalModelName")) {
            pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
            countParameters++;
          } else if (strKeyJson.toString().equals("modifiedDate")) {
            pstmt.setTimestamp(countParameters, new java.sql.Timestamp(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
            countParameters++;
          }
        }
      }      

      ResultSet rsConexao = pstmt.executeQuery();
      
      while (rsConexao.next()) {
        
        DataModelPhysicalModel dataModelPhysicalModel = new DataModelPhysicalModel();
        dataModelPhysicalModel.setPhysicalModelID(rsConexao.getInt("PHYSICAL_MODEL_ID"));
        dataModelPhysicalModel.setPhysicalModelName(rsConexao.getString("PHYSICAL_MODEL_NAME"));
        dataModelPhysicalModel.setFlgLocked(rsConexao.getString("FLG_LOCKED"));
        // No null-to-empty conversion here, so a null column serialises as absent.
        dataModelPhysicalModel.setDiagramXml(rsConexao.getString("DIAGRAM_XML"));
        dataModelPhysicalModel.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
        dataModelPhysicalModel.setCreatedBy(rsConexao.getString("CREATED_BY"));
        // No fallback to the login: the value is null when the outer join found no user.
        dataModelPhysicalModel.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME"));
        dataModelPhysicalModel.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
        dataModelPhysicalModel.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
        dataModelPhysicalModel.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME"));
        
        lstDataModelPhysicalModel.add(dataModelPhysicalModel);
        
      }
      rsConexao.close();
      rsConexao = null;
      pstmt.close();
      pstmt = null;
      
    } catch (Exception ex) {
      logger.error("Error - " + ex.toString());
    } 
    // Devolve o JSON com o conteudo
    String strReturn = gson.toJson(lstDataModelPhysicalModel);
    return strReturn;
  }  
  
  /**
   * Returns one record's history versions newest first, up to maxRows entries; a missing
   * physicalModelID or maxRows throws inside the try and yields "[]".
   */
  public String getModificationHistoryJSON (LinkedHashMap mapJsonObj) {
    LinkedList<DataModelPhysicalModelModificationHistory> lstDataModelPhysicalModelHistoryModification = new LinkedList <DataModelPhysicalModelModificationHistory>();
    try (java.sql.Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
      
      connSQL.setAutoCommit(false);
      
      String strSQL = "SELECT A.PHYSICAL_MODEL_ID ID, " + 
                      "A.PHYSICAL_MODEL_NAME NAME," +
                      "A.CREATED_DATE, " +
                      "A.CREATED_BY, " +
                      "A.MODIFIED_DATE, " +
                      "A.MODIFIED_BY, " +
                      "B.FULL_NAME CREATED_BY_FULL_NAME, " +
                      "C.FULL_NAME MODIFIED_BY_FULL_NAME " +
                      "FROM JETL_H_DM_PHYSICAL_MODEL A " +
                      "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " +
                      "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
                      "WHERE A.PHYSICAL_MODEL_ID = ? " + 
                      "ORDER BY A.MODIFIED_DATE DESC";
      
      PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
      int countParameters = 1;

      // The ID is bound as a string, and the database driver converts it for the comparison with
      // the ID column.
      pstmt.setString(countParameters, mapJsonObj.get("physicalModelID").toString());
      
      // Grava o número máximo de linhas
      int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

      // The query reads every history row for the ID, and the loop below trims the result to
      // maxRows.
      ResultSet rsConexao = pstmt.executeQuery();
      
      // next() runs before the size test, so with maxRows 3 a fourth row is fetched and then
      // discarded; a maxRows of 0 or less returns an empty list.
      while (rsConexao.next() && lstDataModelPhysicalModelHistoryModification.size() < maxRows) {
        
        DataModelPhysicalModelModificationHistory dataModelPhysicalModelModificationHistory = new DataModelPhysicalModelModificationHistory();
        dataModelPhysicalModelModificationHistory.setPhysicalModelID(rsConexao.getInt("ID"));
        dataModelPhysicalModelModificationHistory.setPhysicalModelName(rsConexao.getString("NAME"));
        dataModelPhysicalModelModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
        dataModelPhysicalModelModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
        dataModelPhysicalModelModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")!=null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
        dataModelPhysicalModelModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
        dataModelPhysicalModelModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
        dataModelPhysicalModelModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
        
        lstDataModelPhysicalModelHistoryModification.add(dataModelPhysicalModelModificationHistory);
        
      }
      
      rsConexao.close();
      rsConexao = null;
      pstmt.close();
      pstmt = null;
      
    } catch (Exception ex) {
      logger.error("Error - " + ex.toString());
    } 
    // Devolve o JSON com o conteudo
    String strReturn = gson.toJson(lstDataModelPhysicalModelHistoryModification);
    return strReturn;
  }  
  
  
}
