/*
 * Stores e-mail definitions in JETL_T_MAIL. It creates, updates, deletes, lists and filters them.
 * Before changing or removing a mail, it checks whether a job of type MAIL that points to the mail
 * is locked by another user. It copies the current row into JETL_H_MAIL so every update and delete
 * leaves a history entry, and the same history table serves date-filtered searches. After a write
 * it asks the core server, over a socket, to reload the menu. The fields mail, strCommand and the
 * timing values are shared between calls, so saveHistory works only after the caller has set mail.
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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class MailDAO {
  /**
   * Connection settings for this DAO. The keys "homeDir", "jetl-core-hostname" and "porta" are
   * read from it, and the whole map is passed on to JiangUtils and JobDAO.
   */
  HashMap<String, String> mapConnection = null; 
  /**
   * Login recorded in CREATED_BY/MODIFIED_BY and used in lock checks. The constructor always
   * overwrites this default.
   */
  String strUserName = "JETL";
  String strHomeDir = "";
  Logger logger = new Logger();

  /**
   * Last SQL text built. The value is kept only for debug logging and is overwritten by each
   * statement, including the one inside saveHistory.
   */
  String strCommand;
  /**
   * Timing fields shared by save, saveHistory and delete. A nested saveHistory call overwrites
   * them, so each caller resets startTime after calling it.
   */
  long startTime;
  long endTime;
  long elapsed;

  /**
   * Record currently being written or deleted. saveHistory reads its MAIL_ID, so save and delete
   * assign it before calling saveHistory.
   */
  Mail mail;
  JiangUtils jUtils;

  String strMessage = "";

  /**
   * Gson writes Date fields as ISO-8601 text with milliseconds and a zone offset, which is how the
   * created and modified timestamps appear in the returned JSON.
   */
  Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
  
  /**
   * Default host and port of the core server used by reloadMenu. The constructor replaces them
   * with the map values, which are null when those keys are missing.
   */
  String strServidor = "localhost";
  String strPort = "4444";

  /**
   * Row cap for getByFilterJSON. It is appended to the SQL as LIMIT and also checked while reading
   * rows.
   */
  int maxRecords = 100;
  
	/**
	 * Builds the JiangUtils helper that supplies connections and lock checks, then reads the core
	 * server's address from the same map. A map without "homeDir" passes null to that helper.
	 */
	public MailDAO(HashMap<String, String> _mapConnection, String _strUserName) {
    mapConnection = _mapConnection; 
    strUserName = _strUserName; 
    this.jUtils = new JiangUtils(mapConnection, strUserName, true, _mapConnection.get("homeDir"), false);
    this.strServidor = _mapConnection.get("jetl-core-hostname");
    this.strPort = _mapConnection.get("porta");    
	}

  // -----------------------------------------------------------------------------------------
  // Grava um registro
  public Mail save(Mail mailInput) {
    // Saves one mail in one transaction. A non-zero mailID means update (lock check, history copy,
    // UPDATE); zero means INSERT with a generated key. No exception leaves this method: on any
    // failure the error text is stored in mail.setMessage and the same object is returned, so
    // callers must inspect getMessage.
    mail = mailInput;

    // The connection is closed by try-with-resources even when an exception jumps to the catch
    // block, so the explicit close further down is not the only close.
    try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
      logger.debug(JiangUtilsV2.messageFormat("13.1"));

      PreparedStatement pstmt = null;

      // The id decides the path. Example: a mail with id 0 takes the INSERT branch and gets its
      // new id back from the generated keys. Id 12 takes the UPDATE branch for row 12.
      if (mail.getMailID() != 0) {
        /* Verifico o lock */
        Statement stmtJob = connSQL.createStatement();

        ResultSet rsJob = null;
        try {
          // Finds every MAIL job whose COMMAND column holds this mail id as text. Each of those
          // jobs is checked for a lock before the mail may change.
          rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'MAIL' WHERE COMMAND = '" + mail.getMailID() + "'");
        } catch (Exception ex) {
          // Fallback used when the plain comparison fails, for instance when COMMAND cannot be
          // compared with '=' directly. It compares the column as a CLOB through dbms_lob.compare
          // instead.
          rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'MAIL' WHERE dbms_lob.compare(COMMAND, to_clob('" + mail.getMailID() + "')) = 0");
        }
        
        while (rsJob.next()) {
          // The lock value is either empty or a string whose part before "||JETL||" is the login
          // holding the lock.
          String lockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
          logger.debug("lockedUser: " + lockedUser);
          logger.debug("userName: " + strUserName);
    
          // A job passes if it has no lock or is locked by this same user, compared
          // case-insensitively. Example: lockedUser "ana||JETL||x" with strUserName "ANA" gives
          // "ana" equals "ana", so the loop continues.
          if (lockedUser.toLowerCase().equals("") || lockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) continue;

          // The first job locked by someone else aborts the save before any row is written. The
          // message is built from the locking login, the job name and the text after "||JETL||".
          // The exception reaches the outer catch and ends up in mail.getMessage().
          throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[] { JiangUtilsV2.messageFormat("13.16"), lockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), lockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1] }));
        }
        rsJob.close();
        rsJob = null;
        stmtJob.close();
        stmtJob = null;

        /* Grava no historio os dados antes do UPDATE */
        connSQL.setAutoCommit(false);
        try {
        // Copies the row as it is before the UPDATE. It must run first, otherwise the history
        // would hold the new values instead of the old ones.
        saveHistory(connSQL);

        strCommand = "UPDATE JETL_T_MAIL " + "SET MAIL_NAME = ?, " 
                     + "MESSAGE = ?, " 
                     + "MAIL_TYPE_ID = ?, " 
                     + "FG_ATV = ?, " 
                     + "SUBJECT = ?, " 
                     + "SENDER = ?, " 
                     + "RECIPIENT = ?, " 
                     + "MODIFIED_DATE = ?, " 
                     + "MODIFIED_BY = ?, " 
                     + "SEND_EMPTY_MAIL = ?, " 
                     + "ATTACHMENT = ?, " 
                     + "MAIL_TEMPLATE_ID = ?, " 
                     + "MAIL_CC = ?, " 
                     + "MAIL_BCC = ?, " 
                     + "EMBEDDED_IMAGE = ?, " 
                     + "SEND_RECEIVE = ?, " 
                     + "MAIL_FOLDER = ?, " 
                     + "SENT_DATE = ?, " 
                     + "CONNECTION_ID = ? "
                     + "WHERE MAIL_ID = ?";

        logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

        connSQL.setAutoCommit(false);

        startTime = System.currentTimeMillis();

        pstmt = connSQL.prepareStatement(strCommand);

        pstmt.setString(1, mail.getMailName());
        pstmt.setString(2, mail.getMailMessage());
        pstmt.setInt(3, mail.getMailTypeID());
        pstmt.setString(4, mail.getFgAtv());
        pstmt.setString(5, mail.getSubject());
        pstmt.setString(6, mail.getSender());
        pstmt.setString(7, mail.getRecipient());
        // MODIFIED_DATE always takes the server's current time and MODIFIED_BY the DAO's user,
        // whatever the Mail object holds. CREATED_* columns are left untouched on update.
        pstmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
        pstmt.setString(9, strUserName);
        pstmt.setString(10, mail.getSendEmptyMail());
        pstmt.setString(11, mail.getAttachment());
        pstmt.setInt(12, mail.getMailTemplateID());
        pstmt.setString(13, mail.getMailCC());
        pstmt.setString(14, mail.getMailBCC());
        pstmt.setString(15, mail.getEmbeddedImage());
        pstmt.setString(16, mail.getSendReceive());
        pstmt.setString(17, mail.getMailFolder());
        pstmt.setString(18, mail.getSentDate());
        pstmt.setInt(19, mail.getConnectionID());
        // The last placeholder is the WHERE key. An id with no row updates nothing and raises no
        // error.
        pstmt.setInt(20, mail.getMailID());

        pstmt.execute();
        } catch (Exception exUpdate) {
          // Undoes the history row and any partial UPDATE, then rethrows so the outer catch
          // records the message on the mail.
          connSQL.rollback();
          throw exUpdate;
        }
      } else {
        strCommand = "INSERT INTO JETL_T_MAIL (MAIL_NAME, " 
                     + "MESSAGE, " 
                     + "MAIL_TYPE_ID, " 
                     + "FG_ATV, " 
                     + "SUBJECT, " 
                     + "SENDER, " 
                     + "RECIPIENT, " 
                     + "CREATED_DATE, " 
                     + "CREATED_BY, " 
                     + "MODIFIED_DATE, " 
                     + "MODIFIED_BY, " 
                     + "SEND_EMPTY_MAIL, " 
                     + "ATTACHMENT, " 
                     + "MAIL_TEMPLATE_ID, " 
                     + "MAIL_CC, " 
                     + "MAIL_BCC, " 
                     + "EMBEDDED_IMAGE, " 
                     + "SEND_RECEIVE, " 
                     + "MAIL_FOLDER, " 
                     + "SENT_DATE, " 
                     + "CONNECTION_ID)"
                     + " VALUES (" 
                     + " ?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?, " 
                     + "?)";

        logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

        connSQL.setAutoCommit(false);

        startTime = System.currentTimeMillis();

        // Asks the driver to return the generated MAIL_ID column, which is read back right after
        // execute.
        pstmt = connSQL.prepareStatement(strCommand, new String[] { "MAIL_ID" });

        pstmt.setString(1, mail.getMailName());
        pstmt.setString(2, mail.getMailMessage());
        pstmt.setInt(3, mail.getMailTypeID());
        pstmt.setString(4, mail.getFgAtv());
        pstmt.setString(5, mail.getSubject());
        pstmt.setString(6, mail.getSender());
        pstmt.setString(7, mail.getRecipient());
        // On insert, created and modified stamps are both set to now and both users to
        // strUserName.
        pstmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
        pstmt.setString(9, strUserName);
        pstmt.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
        pstmt.setString(11, strUserName);
        pstmt.setString(12, mail.getSendEmptyMail());
        pstmt.setString(13, mail.getAttachment());
        pstmt.setInt(14, mail.getMailTemplateID());
        pstmt.setString(15, mail.getMailCC());
        pstmt.setString(16, mail.getMailBCC());
        pstmt.setString(17, mail.getEmbeddedImage());
        pstmt.setString(18, mail.getSendReceive());
        pstmt.setString(19, mail.getMailFolder());
        pstmt.setString(20, mail.getSentDate());
        pstmt.setInt(21, mail.getConnectionID());

        pstmt.execute();

        ResultSet rs = pstmt.getGeneratedKeys();
        // Assumes the driver returns exactly one generated key row for the single inserted row.
        rs.next();

        // Writes the new key into the Mail, so the returned object can be used for a later update
        // instead of a second insert.
        mail.setMailID(rs.getInt(1));

        rs.close();
        rs = null;
      }

      // Commits whichever branch ran; until this point neither the history copy nor the row change
      // is visible to other connections.
      connSQL.commit();

      /* Força o reload do menu */
      reloadMenu(strUserName);

      endTime = System.currentTimeMillis();

      // startTime was set just before the statement was prepared, so this measures the write plus
      // the commit and the menu-reload round trip.
      elapsed = endTime - startTime;
      logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

      pstmt.close();
      pstmt = null;
      connSQL.close();

      logger.debug(JiangUtilsV2.messageFormat("13.6"));
    } catch (Exception ex) {
      // Any failure (lock conflict, SQL error, missing generated key) is logged here and turned
      // into the mail's message. The caller never sees an exception.
      logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));

      mail.setMessage(ex.toString());
    }
    
    return mail;
  }

  /**
   * Grava o histórico de um e-mail no banco de dados
   * 
   * @param connSQL Conexão com o banco de dados
   * @throws Exception Exceção
   */
  public void saveHistory(Connection connSQL) throws Exception {
    // Inserts into JETL_H_MAIL a copy of the live row for mail.getMailID(). The two placeholders
    // replace MODIFIED_DATE and MODIFIED_BY with the current time and user, so each history entry
    // records who changed or deleted the row and when. If no live row exists, the INSERT...SELECT
    // adds nothing. It uses the caller's connection and commits nothing itself.
    strCommand = "INSERT INTO JETL_H_MAIL (MAIL_ID, " 
                 + "MAIL_NAME, " 
                 + "MESSAGE, " 
                 + "MAIL_TYPE_ID, " 
                 + "FG_ATV, " 
                 + "SUBJECT, " 
                 + "SENDER, " 
                 + "RECIPIENT, " 
                 + "CREATED_DATE, " 
                 + "CREATED_BY, " 
                 + "MODIFIED_DATE, " 
                 + "MODIFIED_BY, " 
                 + "SEND_EMPTY_MAIL, " 
                 + "ATTACHMENT, " 
                 + "MAIL_TEMPLATE_ID, " 
                 + "MAIL_CC, " 
                 + "MAIL_BCC, " 
                 + "EMBEDDED_IMAGE, " 
                 + "SEND_RECEIVE, " 
                 + "MAIL_FOLDER, " 
                 + "SENT_DATE, " 
                 + "CONNECTION_ID) "
                 + "SELECT MAIL_ID, "
                 + "MAIL_NAME, "
                 + "MESSAGE, "
                 + "MAIL_TYPE_ID, "
                 + "FG_ATV, "
                 + "SUBJECT, "
                 + "SENDER, "
                 + "RECIPIENT, "
                 + "CREATED_DATE, "
                 + "CREATED_BY, "
                 + "?, "
                 + "?, "
                 + "SEND_EMPTY_MAIL, " 
                 + "ATTACHMENT, " 
                 + "MAIL_TEMPLATE_ID, " 
                 + "MAIL_CC, " 
                 + "MAIL_BCC, " 
                 + "EMBEDDED_IMAGE, " 
                 + "SEND_RECEIVE, " 
                 + "MAIL_FOLDER, " 
                 + "SENT_DATE, " 
                 + "CONNECTION_ID " 
                 + "FROM JETL_T_MAIL "
                 + "WHERE MAIL_ID = ?";

    logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

    PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
    pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
    pstmt.setString(2, strUserName);

    // The key comes from the shared mail field, not from a parameter, so it must already point at
    // the row being changed.
    pstmt.setInt(3, mail.getMailID());

    startTime = System.currentTimeMillis();

    pstmt.execute();

    endTime = System.currentTimeMillis();

    elapsed = endTime - startTime;
    logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

    pstmt.close();
    pstmt = null;
  }

  // -----------------------------------------------------------------------------------------
  // Recupera todos os registro
  public String getAllJSON() {
    // Lists every mail ordered by name as a JSON array. On failure the error is only logged, and
    // the JSON of whatever was collected (often "[]") is returned.
    LinkedList<Mail> lstMail = new LinkedList<Mail>();

    try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
      connSQL.setAutoCommit(false);

      Statement stmt = connSQL.createStatement();
      // The LEFT JOINs keep mails whose creator, modifier or connection have no matching row. The
      // lock join is limited to the 'EMAIL' object type, so FLG_LOCKED is 'Y' only when an EMAIL
      // lock exists for this MAIL_ID.
      String strSQL = "SELECT A.MAIL_ID, " 
                      + "A.MAIL_NAME, " 
                      + "A.MESSAGE, " 
                      + "A.MAIL_TYPE_ID, " 
                      + "A.FG_ATV, " 
                      + "A.SUBJECT, " 
                      + "A.SENDER, " 
                      + "A.RECIPIENT, " 
                      + "A.CREATED_DATE, " 
                      + "A.CREATED_BY, " 
                      + "A.MODIFIED_DATE, " 
                      + "A.MODIFIED_BY, " 
                      + "A.SEND_EMPTY_MAIL, " 
                      + "A.ATTACHMENT, " 
                      + "A.MAIL_TEMPLATE_ID, " 
                      + "A.MAIL_CC, " 
                      + "A.MAIL_BCC, " 
                      + "A.EMBEDDED_IMAGE, " 
                      + "A.SEND_RECEIVE, " 
                      + "A.MAIL_FOLDER, " 
                      + "A.SENT_DATE, " 
                      + "A.CONNECTION_ID, " 
                      + "D.CONNECTION_NAME CONNECTION_NAME, "
                      + "B.FULL_NAME CREATED_BY_FULL_NAME, "
                      + "C.FULL_NAME MODIFIED_BY_FULL_NAME, "
                      + "CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
                      + "FROM JETL_T_MAIL A "
                      + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
                      + "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
                      + "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
                      + "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.MAIL_ID = E.OBJECT_ID "
                      + "AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'EMAIL') "
                      + "WHERE 1=1 ORDER BY MAIL_NAME";

      ResultSet rsConexao = stmt.executeQuery(strSQL);
      while (rsConexao.next()) {
        Mail mail = new Mail();

        mail.setMailID(rsConexao.getInt("MAIL_ID"));
        mail.setMailName(rsConexao.getString("MAIL_NAME"));
        mail.setMailMessage(rsConexao.getString("MESSAGE"));
        mail.setMailTypeID(rsConexao.getInt("MAIL_TYPE_ID"));
        mail.setFgAtv(rsConexao.getString("FG_ATV"));
        mail.setSubject(rsConexao.getString("SUBJECT"));
        mail.setSender(rsConexao.getString("SENDER"));
        mail.setRecipient(rsConexao.getString("RECIPIENT"));
        mail.setSendEmptyMail(rsConexao.getString("SEND_EMPTY_MAIL"));
        mail.setAttachment(rsConexao.getString("ATTACHMENT"));
        mail.setMailTemplateID(rsConexao.getInt("MAIL_TEMPLATE_ID"));
        mail.setMailCC(rsConexao.getString("MAIL_CC"));
        mail.setMailBCC(rsConexao.getString("MAIL_BCC"));
        mail.setEmbeddedImage(rsConexao.getString("EMBEDDED_IMAGE"));
        mail.setSendReceive(rsConexao.getString("SEND_RECEIVE"));
        mail.setMailFolder(rsConexao.getString("MAIL_FOLDER"));
        mail.setSentDate(rsConexao.getString("SENT_DATE"));
        mail.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
        mail.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
        mail.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
        mail.setCreatedBy(rsConexao.getString("CREATED_BY"));
        // Shows the user's full name, falling back to the login when the joined name is null or
        // empty. Example: a missing user row gives CREATED_BY "jsilva" as the display name.
        mail.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
        mail.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
        mail.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
        mail.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
        // The CASE expression always yields 'Y' or 'N'. The null check only sets the default of
        // "N".
        mail.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null?"N":rsConexao.getString("FLG_LOCKED"));

        lstMail.add(mail);
        mail = null;
      }
      rsConexao.close();
      rsConexao = null;
      stmt.close();
      stmt = null;
      connSQL.close();
    } catch (Exception ex) {
      logger.error("Error - " + ex.toString());
    }

    String strReturn = gson.toJson(lstMail);

    lstMail = null;
    
    return strReturn;
  }
  
  // -----------------------------------------------------------------------------------------
  // Recupera um ou mais registros conforme filtro
  public String getByFilterJSON(LinkedHashMap mapJsonObj) {
    // Filters mails by the non-empty entries of a JSON map and returns them as JSON. Recognized
    // keys are mailID, mailName, mailSubject and modifiedDate. jobLinked controls extra job
    // lookups. Any other key, or a blank value, adds no condition.
    LinkedList<Mail> lstMail = new LinkedList<Mail>();
    
    try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
      connSQL.setAutoCommit(false);
      
      String strSQL = "";

      // When a modifiedDate is given, the search runs against the history table JETL_H_MAIL, where
      // each saved version carries its own MODIFIED_DATE. Otherwise it runs against the live
      // table.
      if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
        strSQL = "SELECT A.MAIL_ID, " 
                 + "A.MAIL_NAME, " 
                 + "A.MESSAGE, " 
                 + "A.MAIL_TYPE_ID, " 
                 + "A.FG_ATV, " 
                 + "A.SUBJECT, " 
                 + "A.SENDER, " 
                 + "A.RECIPIENT, " 
                 + "A.CREATED_DATE, " 
                 + "A.CREATED_BY, " 
                 + "A.MODIFIED_DATE, " 
                 + "A.MODIFIED_BY, " 
                 + "A.SEND_EMPTY_MAIL, " 
                 + "A.ATTACHMENT, " 
                 + "A.MAIL_TEMPLATE_ID, " 
                 + "A.MAIL_CC, " 
                 + "A.MAIL_BCC, " 
                 + "A.EMBEDDED_IMAGE, " 
                 + "A.SEND_RECEIVE, " 
                 + "A.MAIL_FOLDER, " 
                 + "A.SENT_DATE, " 
                 + "A.CONNECTION_ID, " 
                 + "D.CONNECTION_NAME CONNECTION_NAME, "
                 + "B.FULL_NAME CREATED_BY_FULL_NAME, "
                 + "C.FULL_NAME MODIFIED_BY_FULL_NAME, "
                 + "CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
                 + "FROM JETL_H_MAIL A "
                 + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
                 + "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
                 + "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
                 + "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.MAIL_ID = E.OBJECT_ID "
                 + "AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'EMAIL') "
                 + "WHERE 1=1 ";
      } else {
        strSQL = "SELECT A.MAIL_ID, " 
                 + "A.MAIL_NAME, " 
                 + "A.MESSAGE, " 
                 + "A.MAIL_TYPE_ID, " 
                 + "A.FG_ATV, " 
                 + "A.SUBJECT, " 
                 + "A.SENDER, " 
                 + "A.RECIPIENT, " 
                 + "A.CREATED_DATE, " 
                 + "A.CREATED_BY, " 
                 + "A.MODIFIED_DATE, " 
                 + "A.MODIFIED_BY, " 
                 + "A.SEND_EMPTY_MAIL, " 
                 + "A.ATTACHMENT, " 
                 + "A.MAIL_TEMPLATE_ID, " 
                 + "A.MAIL_CC, " 
                 + "A.MAIL_BCC, " 
                 + "A.EMBEDDED_IMAGE, " 
                 + "A.SEND_RECEIVE, " 
                 + "A.MAIL_FOLDER, " 
                 + "A.SENT_DATE, " 
                 + "A.CONNECTION_ID, " 
                 + "D.CONNECTION_NAME CONNECTION_NAME, "
                 + "B.FULL_NAME CREATED_BY_FULL_NAME, "
                 + "C.FULL_NAME MODIFIED_BY_FULL_NAME, "
                 + "CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
                 + "FROM JETL_T_MAIL A "
                 + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
                 + "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
                 + "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
                 + "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.MAIL_ID = E.OBJECT_ID "
                 + "AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'EMAIL') "
                 + "WHERE 1=1 ";
      }
      
      // Builds one condition per usable key. The binding loop below must skip the same keys in the
      // same keySet order, or the placeholders would receive the wrong values. Example:
      // {mailName:"rel", mailID:"7"} gives "AND A.MAIL_NAME LIKE ? AND A.MAIL_ID = ?", bound as
      // "%rel%" then 7.
      for (Object strKeyJson : mapJsonObj.keySet()) {

        if ((mapJsonObj.get(strKeyJson) == null) || (mapJsonObj.get(strKeyJson).toString().equals("")))
          continue;

        if (strKeyJson.toString().equals("mailID"))
          strSQL += " AND A.MAIL_ID = ?";
        else if (strKeyJson.toString().equals("mailName"))
          strSQL += " AND A.MAIL_NAME LIKE ?";
        else if (strKeyJson.toString().equals("mailSubject"))
          strSQL += " AND A.SUBJECT LIKE ?";
        else if (strKeyJson.toString().equals("modifiedDate"))
          strSQL += " AND A.MODIFIED_DATE = ?";
      }
      
      // Caps the result at maxRecords rows (LIMIT 100) in the SQL itself.
      strSQL += " LIMIT " + maxRecords;
      
      PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
      // Placeholder index, advanced only when a recognized key is bound, so it stays aligned with
      // the conditions appended above.
      int countParameters = 1;
      
      for (Object strKeyJson : mapJsonObj.keySet()) {
        if ((mapJsonObj.get(strKeyJson) == null) || (mapJsonObj.get(strKeyJson).toString().equals("")))
          continue;

        if (strKeyJson.toString().equals("mailID")) {
          // A non-numeric mailID raises NumberFormatException here. The catch below logs it and
          // the method returns "[]".
          pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
          countParameters++;
        } else if (strKeyJson.toString().equals("mailName")) {
          // Wraps the text in % so LIKE does a substring match. Any % or _ the user types still
          // acts as a wildcard.
          pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
          countParameters++;
        } else if (strKeyJson.toString().equals("mailSubject")) {
          pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
          countParameters++;
        } else if (strKeyJson.toString().equals("modifiedDate")) {
          // The date must match the pattern "yyyy-MM-dd HH:mm:ss" exactly, and it is compared with
          // '=', so only history rows stamped at that exact second match. A differently formatted
          // value causes a ParseException, which the catch turns into an empty result.
          pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
          countParameters++;
       }
      }
      
      ResultSet rsConexao = pstmt.executeQuery();
      int countRecords = 0;
      
      while (rsConexao.next()) {
        Mail mail = new Mail();

        mail.setMailID(rsConexao.getInt("MAIL_ID"));
        mail.setMailName(rsConexao.getString("MAIL_NAME"));
        mail.setMailMessage(rsConexao.getString("MESSAGE"));
        mail.setMailTypeID(rsConexao.getInt("MAIL_TYPE_ID"));
        mail.setFgAtv(rsConexao.getString("FG_ATV"));
        mail.setSubject(rsConexao.getString("SUBJECT"));
        mail.setSender(rsConexao.getString("SENDER"));
        mail.setRecipient(rsConexao.getString("RECIPIENT"));
        mail.setSendEmptyMail(rsConexao.getString("SEND_EMPTY_MAIL"));
        mail.setAttachment(rsConexao.getString("ATTACHMENT"));
        mail.setMailTemplateID(rsConexao.getInt("MAIL_TEMPLATE_ID"));
        mail.setMailCC(rsConexao.getString("MAIL_CC"));
        mail.setMailBCC(rsConexao.getString("MAIL_BCC"));
        mail.setEmbeddedImage(rsConexao.getString("EMBEDDED_IMAGE"));
        // An empty SEND_RECEIVE becomes "SEND" in this method. getAllJSON passes the column
        // through unchanged.
        mail.setSendReceive(rsConexao.getString("SEND_RECEIVE") != null && !rsConexao.getString("SEND_RECEIVE").equals("")?rsConexao.getString("SEND_RECEIVE"):"SEND");
        mail.setMailFolder(rsConexao.getString("MAIL_FOLDER"));
        mail.setSentDate(rsConexao.getString("SENT_DATE"));
        mail.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
        mail.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
        mail.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
        mail.setCreatedBy(rsConexao.getString("CREATED_BY"));
        mail.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
        mail.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
        mail.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
        mail.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
        mail.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null?"N":rsConexao.getString("FLG_LOCKED"));

        // With jobLinked "S", each row triggers a JobDAO search whose result is attached to the
        // mail. That search runs on its own DAO instance, which is separate from this connection.
        if ((mapJsonObj.get("jobLinked") != null) && (!mapJsonObj.get("jobLinked").toString().equals(""))) {
          if (mapJsonObj.get("jobLinked").toString().equals("S")) {
            JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
            // These puts change the caller's map, and the map passed to JobDAO still contains the
            // mail filter keys. Keys added on one row stay in the map for the next row and after
            // the method returns.
            mapJsonObj.put("jobTypeName", "EMAIL");
            mapJsonObj.put("jobCommand", mail.getMailID());            
            mail.setJobLinked(jobDAO.getByFilter(mapJsonObj));  
          } 
        }
        
        lstMail.add(mail);
        mail = null;

        countRecords++;
        
        // Stops once the counter passes maxRecords. This is a second bound next to the SQL LIMIT.
        if (countRecords > maxRecords) break;
      }
      rsConexao.close();
      rsConexao = null;
      pstmt.close();
      pstmt = null;
      connSQL.close();
    } catch (Exception ex) {
      logger.error("Error - " + ex.toString());
    }

    String strReturn = gson.toJson(lstMail);

    lstMail = null;
    
    return strReturn;
  }
  
  /**
   * Sends the core server a line-based handshake: it reads a greeting, sends the client version,
   * and, on "VERSAO_OK", sends "RELOAD_MENU". If the server answers "COMANDO_ACEITO", it sends
   * "<user>||N". Replies after the greeting arrive as serialized Strings. Returns true only when
   * the final reply is "RELOAD_MENU_OK". Every failure becomes false plus a log entry.
   */
  public boolean reloadMenu(String strUserName) {
    String fromServer = "";
    String fromUser = "";

    // This local variable hides the field of the same name, so the outcome here never changes the
    // DAO's strMessage.
    String strMessage = "";

    Socket clientSocket = null;
    try {
      clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
      PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
      BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
      // Replies are read as serialized objects, but deserialization accepts only java.lang.String.
      // Any other class or a proxy is rejected with InvalidClassException, an IOException handled
      // by the IOException catch below.
      ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream()) {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          if (!String.class.getName().equals(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "Unexpected class in server response");
          }
          return super.resolveClass(desc);
        }

        @Override
        protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
          throw new InvalidClassException("Unexpected proxy class in server response");
        }
      };

      // The first line is only a greeting. Its content is logged but not checked.
      fromServer = in.readLine();
      logger.info(JiangUtilsV2.messageFormat("12.1"));

      fromUser = JiangConstants.strVersion;
      logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
      out.println(fromUser);
      fromServer = (String) ois.readObject();
      
      logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
      // The version is accepted when the reply is exactly "VERSAO_OK" or begins with
      // "VERSAO_OK||". Any other reply skips the reload, and that reply ends up in strMessage,
      // which makes the method return false.
      if ((fromServer != null) && ((fromServer.equals("VERSAO_OK")) || (fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))) {
        fromUser = "RELOAD_MENU";
        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
        out.println(fromUser);
        fromServer = (String) ois.readObject();
        
        logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
        if (fromServer.equals("COMANDO_ACEITO")) {
          // Names the user whose menu should be reloaded. The reply to this line is what decides
          // the result below.
          fromUser = strUserName + "||N";
          logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
          out.println(fromUser);
          fromServer = (String) ois.readObject();
          
          logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
        }
      }
      ois.close();
      ois = null;
      out.close();
      out = null;
      in.close();
      in = null;

      // The last reply received is the outcome. If the handshake stopped early, this is an earlier
      // reply and can never equal "RELOAD_MENU_OK".
      strMessage = fromServer;
    } catch (UnknownHostException e) {
      // Host lookup, I/O and any other failures each put a formatted error text into strMessage.
      // That text differs from the success token, so the method returns false.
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
        // The socket is closed in every case. Closing it also closes the streams opened on it when
        // an exception skipped the explicit closes above.
        if (clientSocket != null) {
          clientSocket.close();
          clientSocket = null;
        }
      } catch (IOException ex) {
        logger.error(JiangUtilsV2.messageFormat("12.10"));
        strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
        logger.error(strMessage);
      }
    }

    // Success is decided purely by comparing the last server text with the expected token.
    if (!strMessage.equals("RELOAD_MENU_OK")) {
      logger.error(JiangUtilsV2.messageFormat("12.14"));
      return false;
    }

    return true;
  }
  
  /**
   * Builds a Mail from the JSON keys and delegates to save(Mail). Every key except
   * mailConnectionID must be present: a missing key throws NullPointerException from toString()
   * before any database work, and that exception is not caught here. mailConnectionID may be
   * absent or empty and then becomes 0.
   */
  public Mail save(LinkedHashMap<?, ?> mapJsonObj) {
    mail = new Mail();
    // A mailID of 0 makes save(Mail) insert a new row; any other number updates the row with that
    // id.
    mail.setMailID(Integer.parseInt(mapJsonObj.get("mailID").toString()));
    mail.setMailName(mapJsonObj.get("mailName").toString());
    mail.setMailMessage(mapJsonObj.get("mailMessage").toString());
    mail.setMailTypeID(Integer.parseInt(mapJsonObj.get("mailTypeID").toString()));
    mail.setFgAtv(mapJsonObj.get("mailFgAtv").toString());
    mail.setSubject(mapJsonObj.get("mailSubject").toString());
    mail.setSender(mapJsonObj.get("mailSender").toString());
    mail.setRecipient(mapJsonObj.get("mailRecipient").toString());
    mail.setSendEmptyMail(mapJsonObj.get("mailSendEmptyMail").toString());
    mail.setAttachment(mapJsonObj.get("mailAttachment").toString());
    mail.setMailTemplateID(Integer.parseInt(mapJsonObj.get("mailTemplateID").toString()));
    mail.setMailCC(mapJsonObj.get("mailCC").toString());
    mail.setMailBCC(mapJsonObj.get("mailBCC").toString());
    mail.setEmbeddedImage(mapJsonObj.get("mailEmbeddedImage").toString());
    mail.setSendReceive(mapJsonObj.get("mailSendReceive").toString());
    mail.setMailFolder(mapJsonObj.get("mailFolder").toString());
    mail.setSentDate(mapJsonObj.get("mailSentDate").toString());
    mail.setConnectionID(Integer.parseInt(mapJsonObj.get("mailConnectionID") != null && !mapJsonObj.get("mailConnectionID").toString().equals("")?mapJsonObj.get("mailConnectionID").toString():"0"));
    // This value stays on the returned object only. save(Mail) binds strUserName for MODIFIED_BY.
    mail.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
    
    mail = save(mail);
    
    return mail;
  }

  /**
   * Deletes one mail (mailID) or several (arrMailID) and returns JSON listing the mails processed.
   * Each id goes through its own lock check, history copy, delete and commit, so an error stops
   * the loop but keeps earlier deletions. The failing mail is appended with its error message.
   */
  public String delete(LinkedHashMap mapJsonObj) {
    ArrayList<Mail> lstMail = new ArrayList<Mail>();
    ArrayList<Integer> arrMailID = new ArrayList<Integer>();
    
    if (mapJsonObj.containsKey("arrMailID")) {
      // json-simple parses whole numbers as Long, hence the Long cast and narrowing to int.
      // Parsing of the input happens outside the try, so a malformed value throws to the caller.
      JSONArray jsonArrayTmp = ((JSONArray)mapJsonObj.get("arrMailID"));

      for (int i = 0; i < jsonArrayTmp.size(); i++) {
        arrMailID.add(((Long)jsonArrayTmp.get(i)).intValue());
      }      
    } else {
      arrMailID.add(Integer.parseInt(mapJsonObj.get("mailID").toString()));
    }
    
    PreparedStatement pstmt = null;

    try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
      for (int i = 0; i < arrMailID.size(); i++) {
        mail = new Mail();
        mail.setMailID(arrMailID.get(i));

        // Each iteration begins its own transaction, so the history copy and the delete for one id
        // commit together.
        connSQL.setAutoCommit(false);

        /* Verifico o lock */
        Statement stmtJob = connSQL.createStatement();

        ResultSet rsJob = null;
        try {
          // Same MAIL-job lock check as in save: the delete is refused if a linked job is locked
          // by another user.
          rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'MAIL' WHERE COMMAND = '" + mail.getMailID() + "'");
        } catch (Exception ex) {
          rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'MAIL' WHERE dbms_lob.compare(COMMAND, to_clob('" + mail.getMailID() + "')) = 0");
        }
        
        while (rsJob.next()) {
          String lockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
          logger.debug("lockedUser: " + lockedUser);
          logger.debug("userName: " + strUserName);
    
          // The lock is skipped when empty or held by this same user, compared case-insensitively.
          if (lockedUser.toLowerCase().equals("") || lockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) continue;

          throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[] { JiangUtilsV2.messageFormat("13.16"), lockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), lockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1] }));
        }
        rsJob.close();
        rsJob = null;
        stmtJob.close();
        stmtJob = null;

        /* Grava o histórico */
        saveHistory(connSQL);

        strCommand = "DELETE FROM JETL_T_MAIL WHERE MAIL_ID = ?";

        logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

        pstmt = connSQL.prepareStatement(strCommand);

        pstmt.setInt(1, mail.getMailID());

        startTime = System.currentTimeMillis();

        pstmt.execute();

        endTime = System.currentTimeMillis();

        elapsed = endTime - startTime;
        logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

        pstmt.close();

        logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

        startTime = System.currentTimeMillis();

        // Commits the history row and the delete for this id before moving on to the next id.
        connSQL.commit();

        endTime = System.currentTimeMillis();

        elapsed = endTime - startTime;
        logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

        pstmt.close();
        pstmt = null;

        logger.debug(JiangUtilsV2.messageFormat("13.6"));

        // Only ids whose delete committed are added here without a message.
        lstMail.add(mail);
      }
      // The database connection is released before the socket call so it is not held while waiting
      // for the core server.
      if (connSQL != null && !connSQL.isClosed()) {
        connSQL.close();
      }
      
      // Called once for the whole batch, and only if every id succeeded. Its result is not
      // checked.
      reloadMenu(strUserName);
    } catch (Exception ex) {
      logger.error("Error - " + ex.toString());
      // On failure, the mail being processed at the time (or a new empty Mail if none was
      // assigned) carries the error text as the last element of the returned list.
      if (mail == null) mail = new Mail();
      mail.setMessage(ex.toString());
      lstMail.add(mail);
    }

    String strReturn = gson.toJson(lstMail);

    lstMail = null;
    
    return strReturn;
  }
  
  // -----------------------------------------------------------------------------------------
  // Recupera o histórico do e-mail
  public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
    // Returns the history entries of one mail, newest first, as JSON with at most maxRows
    // elements. A missing mailID or maxRows, or a non-numeric maxRows, is caught and yields "[]".
    LinkedList<MailModificationHistory> lstMailHistoryModification = new LinkedList<MailModificationHistory>();

    try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
      connSQL.setAutoCommit(false);

      String strSQL = "SELECT A.MAIL_ID ID, "
                      + "A.MAIL_NAME NAME,"
                      + "A.CREATED_DATE, "
                      + "A.CREATED_BY, "
                      + "A.MODIFIED_DATE, "
                      + "A.MODIFIED_BY, "
                      + "B.FULL_NAME CREATED_BY_FULL_NAME, "
                      + "C.FULL_NAME MODIFIED_BY_FULL_NAME "
                      + "FROM JETL_H_MAIL A "
                      + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
                      + "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
                      + "WHERE A.MAIL_ID = ?"
                          + " ORDER BY A.MODIFIED_DATE DESC";

      PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
      int countParameters = 1;
      pstmt.setString(countParameters, mapJsonObj.get("mailID").toString());

      int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
      
      ResultSet rsConexao = pstmt.executeQuery();
      // The size check caps the list. Example: maxRows 3 over 10 history rows returns the 3 most
      // recent. maxRows 0 returns an empty list.
      while (rsConexao.next() && lstMailHistoryModification.size() < maxRows) {
        MailModificationHistory mailModificationHistory = new MailModificationHistory();

        mailModificationHistory.setMailID(rsConexao.getInt("ID"));
        mailModificationHistory.setMailName(rsConexao.getString("NAME"));
        mailModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
        mailModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
        // Here the fallback to the login applies only when the full name is null. An empty full
        // name is kept as is, unlike in the list methods above.
        mailModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
        mailModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
        mailModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
        mailModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
    
        lstMailHistoryModification.add(mailModificationHistory);
        mailModificationHistory = null;
      }
      rsConexao.close();
      rsConexao = null;
      pstmt.close();
      pstmt = null;
      connSQL.close();
    } catch (Exception ex) {
      logger.error("Error - " + ex.toString());
    }

    String strReturn = gson.toJson(lstMailHistoryModification);

    lstMailHistoryModification = null;
    
    return strReturn;
  }
}
