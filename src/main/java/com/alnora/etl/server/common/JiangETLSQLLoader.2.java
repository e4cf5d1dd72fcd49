/*
 * Runs a configured bulk-load job: execute reads one loader's settings from the JETL configuration
 * tables, fills in placeholders in its file names, directories, destination table and exclusion
 * query, and then calls startLoader once, or once per row of a tag value list. Settings are kept
 * in instance fields rather than passed as arguments, so each startLoader call sees the fields
 * exactly as execute last set them. Before execute, a caller must set strLoaderId, mapConnection,
 * logger and any of the eight parameters. The configuration connection is opened and closed before
 * any loader run begins.
 */
package com.alnora.etl.server.common;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds one loader job's settings and drives its runs; a single execute call fills every setting
 * field from the configuration database.
 */
public class JiangETLSQLLoader
{
  /**
   * Bound as the only parameter of the loader query; if no JETL_T_LOADER row matches, the setting
   * fields keep their earlier values.
   */
  String strLoaderId;
  String strJobName;
  /**
   * Connection map passed both to getConnection for the configuration reads and to getTagValueList
   * when tags are expanded.
   */
  HashMap<String, String> mapConnection;
  /**
   * Shared statement slot: it first holds a plain Statement for the config lookup, then the
   * PreparedStatement for the loader row, and is set to null after that one is closed.
   */
  Statement stmt;
  /**
   * The eight parameters default to empty, and an empty or null parameter is skipped, so its
   * <<PARMn>> placeholder is left in the text.
   */
  String strParm1 = "";
  String strParm2 = "";
  String strParm3 = "";
  String strParm4 = "";
  String strParm5 = "";
  String strParm6 = "";
  String strParm7 = "";
  String strParm8 = "";
  /**
   * Compared with intMinAmountFile only after all loader runs; execute itself never changes it.
   */
  int intTotalAmountFile = 0;
  /**
   * Used from the first line of execute and cleared at its end, so it must be assigned again
   * before execute can run a second time.
   */
  Logger logger;
  /**
   * Default used when the loader row has no ENCODING value through the outer join.
   */
  String strEncoding = "Cp1252";
  String strLoaderName;
  String strFilename;
  String strFilenameConfig;
  /**
   * Passed to getConnection before the loader row is read, so that call gets the value held before
   * execute; COMMIT_SIZE overwrites it afterwards.
   */
  int intCommitSize;
  int intConnectionId;
  String strSkipRows;
  String strDestinyTable;
  String strExclusionType;
  String strDSQueryExclusion;
  String strBackupDirectory;
  String strFgPurge;
  String strConnectionUser;
  String strListConnectionUser;
  String strConnectionPassword;
  String strListConnectionPassword;
  String strConnectionURL;
  String strListConnectionURL;
  String strLoaderType;
  String strListConnectionType;
  String strDriverClass;
  String strDirectPath;
  String strUncompressBeforeLoader;
  String strCompressBeforeMove;
  String strLoaderLogFile;
  String strLoaderBadFile;
  String strErrorDirectory;
  String strFgCreateTable;
  /**
   * Read with getInt, so a SQL NULL becomes 0, and 0 turns the final minimum-file check off.
   */
  int intMinAmountFile;
  String strSQL;
  /**
   * Value of the ORACLE_SQL_LOADER config entry, or empty when that entry is missing.
   */
  String strLoaderExec;
  JiangUtils jUtils;
  
  /**
   * Steps run in a fixed order: read config, substitute parameters, substitute <<JETL_HOME>>,
   * snapshot the templates, then expand tags per row. Each later step relies on the text the
   * earlier one produced. Any exception from the database, a missing tag or the minimum-file check
   * propagates to the caller.
   */
  public void execute()
		    throws Exception
		  {
		      // Built anew on every call from the JiangETLMultiServer shared settings, so a change
		      // to those settings is seen by the next execute.
		      this.jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
		      
		      this.logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] Starting Connection...");
		      // primaryError records the first failure so the finally block can attach a close
		      // failure to it instead of letting the close failure replace it.
		      Connection connSQL = null;Throwable primaryError = null;
		      try
		      {
		        connSQL = this.jUtils.getConnection(0, this.mapConnection, JiangETLMultiServer.strHomeDir, this.intCommitSize);
		        
		        this.logger.debug("[JiangETLSQLLoader][" + this.strJobName + "][execute] Connection Successful.");
		        connSQL.setAutoCommit(false);
		        this.stmt = connSQL.createStatement();
		        
		        // An absent config row leaves strLoaderExec empty rather than null.
		        this.strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'ORACLE_SQL_LOADER'";
		        this.strLoaderExec = "";
		        ResultSet rsConexao = this.stmt.executeQuery(this.strSQL);
		        if (rsConexao.next()) {
		          this.strLoaderExec = rsConexao.getString("VALUE");
		        }
		        rsConexao.close();
		        this.stmt.close();
		        
		        // The inner joins drop the loader row when its connection or connection type is
		        // missing. The outer joins let the exclusion, loader type, list connection and
		        // encoding be absent, and those columns then read as null.
		        this.strSQL = "SELECT A.LOADER_ID, A.LOADER_NAME, A.FILENAME, A.FILENAME_CONFIG, A.COMMIT_SIZE, A.SKIP_ROWS, D.SHDESC EXCLUSION_TYPE, A.DS_QUERY_EXCLUSION, A.DESTINY_TABLE, A.BACKUP_DIRECTORY, A.FG_PURGE, A.DIRECT_PATH, A.UNCOMPRESS_BEFORE_LOADER, A.COMPRESS_BEFORE_MOVE, A.ERROR_DIRECTORY, A.MIN_AMOUNT_FILE, A.CONNECTION_ID, B.CONNECTION_NAME, B.CONNECTION_USER, B.CONNECTION_PASSWORD, B.CONNECTION_URL, C.DRIVER_CLASS, C.SHDESC CONNECTION_TYPE, D.SHDESC EXCLUSION_TYPE, E.SHDESC LOADER_TYPE, F.CONNECTION_NAME LIST_CONNECTION_NAME, F.CONNECTION_USER LIST_CONNECTION_USER, F.CONNECTION_PASSWORD LIST_CONNECTION_PASSWORD, F.CONNECTION_URL LIST_CONNECTION_URL, G.DRIVER_CLASS LIST_DRIVER_CLASS, G.SHDESC LIST_CONNECTION_TYPE, H.SHDESC ENCODING, A.FG_CREATE_TABLE  FROM JETL_T_LOADER A INNER JOIN JETL_T_CONNECTION B ON A.CONNECTION_ID = B.CONNECTION_ID INNER JOIN JETL_R_CONNECTION_TYPE C ON B.CONNECTION_TYPE_ID = C.CONNECTION_TYPE_ID LEFT OUTER JOIN JETL_R_EXCLUSION_TYPE D ON A.EXCLUSION_TYPE_ID = D.EXCLUSION_TYPE_ID LEFT OUTER JOIN JETL_R_LOADER_TYPE E ON A.LOADER_TYPE_ID = E.LOADER_TYPE_ID LEFT OUTER JOIN JETL_T_CONNECTION F ON A.LIST_FILE_CONNECTION_ID = F.CONNECTION_ID LEFT OUTER JOIN JETL_R_CONNECTION_TYPE G ON F.CONNECTION_TYPE_ID = G.CONNECTION_TYPE_ID LEFT OUTER JOIN JETL_R_ENCODING H ON A.ENCODING_ID = H.ENCODING_ID WHERE A.LOADER_ID = ?";
		        PreparedStatement pstmtLoader = connSQL.prepareStatement(this.strSQL);
		        pstmtLoader.setString(1, this.strLoaderId);
		        // Keeps the prepared statement in the shared field so the same close further down
		        // releases it.
		        this.stmt = pstmtLoader;
		        rsConexao = pstmtLoader.executeQuery();
		        // Only the first matching row is used; any further rows are ignored.
		        if (rsConexao.next())
		        {
		          this.strLoaderName = rsConexao.getString("LOADER_NAME");
		          this.strFilename = rsConexao.getString("FILENAME");
		          this.strFilenameConfig = rsConexao.getString("FILENAME_CONFIG");
		          this.intCommitSize = rsConexao.getInt("COMMIT_SIZE");
		          this.strSkipRows = rsConexao.getString("SKIP_ROWS");
		          this.strDestinyTable = rsConexao.getString("DESTINY_TABLE");
		          this.strExclusionType = rsConexao.getString("EXCLUSION_TYPE");
		          // Fields that later get placeholder replacement default to empty here, so a null
		          // column does not reach replace. FILENAME, FILENAME_CONFIG and DESTINY_TABLE get
		          // no such default.
		          this.strDSQueryExclusion = (rsConexao.getString("DS_QUERY_EXCLUSION") == null ? "" : 
		            rsConexao.getString("DS_QUERY_EXCLUSION"));
		          this.strBackupDirectory = (rsConexao.getString("BACKUP_DIRECTORY") == null ? "" : 
		            rsConexao.getString("BACKUP_DIRECTORY"));
		          this.strFgPurge = (rsConexao.getString("FG_PURGE") == null ? "" : 
		            rsConexao.getString("FG_PURGE"));
		          this.intConnectionId = rsConexao.getInt("CONNECTION_ID");
		          this.strConnectionUser = rsConexao.getString("CONNECTION_USER");
		          this.strListConnectionUser = rsConexao.getString("LIST_CONNECTION_USER");
		          // Stored passwords are decrypted through the launcher's helper. A null password
		          // becomes empty and is not passed to decrypt.
		          this.strConnectionPassword = (
		            rsConexao.getString("CONNECTION_PASSWORD") == null ? "" : 
		            launcherJETL.getEncryptDecrypt().decrypt(rsConexao.getString("CONNECTION_PASSWORD")));
		          this.strListConnectionPassword = (
		            rsConexao.getString("LIST_CONNECTION_PASSWORD") == null ? "" : 
		            launcherJETL.getEncryptDecrypt().decrypt(rsConexao.getString("LIST_CONNECTION_PASSWORD")));
		          this.strConnectionURL = rsConexao.getString("CONNECTION_URL");
		          this.strListConnectionURL = rsConexao.getString("LIST_CONNECTION_URL");
		          this.strLoaderType = rsConexao.getString("LOADER_TYPE");
		          this.strListConnectionType = rsConexao.getString("LIST_CONNECTION_TYPE");
		          this.strDriverClass = rsConexao.getString("DRIVER_CLASS");
		          // A missing DIRECT_PATH reads as "FALSE" and a missing FG_CREATE_TABLE as "N",
		          // so these two fields always hold a value after a row is read.
		          this.strDirectPath = (rsConexao.getString("DIRECT_PATH") == null ? "FALSE" : 
		            rsConexao.getString("DIRECT_PATH"));
		          this.strUncompressBeforeLoader = (rsConexao.getString("UNCOMPRESS_BEFORE_LOADER") == null ? "" : 
		            rsConexao.getString("UNCOMPRESS_BEFORE_LOADER"));
		          this.strCompressBeforeMove = (rsConexao.getString("COMPRESS_BEFORE_MOVE") == null ? "" : 
		            rsConexao.getString("COMPRESS_BEFORE_MOVE"));
		          // Log and bad-file paths come from the home directory and loader name. For
		          // example, home "/opt/jetl" and loader "LD1" give "/opt/jetl/logs/LD1.log" and
		          // "/opt/jetl/logs/LD1.bad".
		          this.strLoaderLogFile = (JiangETLMultiServer.strHomeDir + "/logs/" + this.strLoaderName + ".log");
		          this.strLoaderBadFile = (JiangETLMultiServer.strHomeDir + "/logs/" + this.strLoaderName + ".bad");
		          this.strErrorDirectory = (rsConexao.getString("ERROR_DIRECTORY") == null ? "" : 
		            rsConexao.getString("ERROR_DIRECTORY"));
		          this.intMinAmountFile = rsConexao.getInt("MIN_AMOUNT_FILE");
		          this.strEncoding = (rsConexao.getString("ENCODING") == null ? "Cp1252" : 
		            rsConexao.getString("ENCODING"));
		          this.strFgCreateTable = (rsConexao.getString("FG_CREATE_TABLE") == null ? "N" : 
		            rsConexao.getString("FG_CREATE_TABLE"));
		        }
		        this.stmt.close();
		        this.stmt = null;
		      }
		      catch (Throwable e)
		      {
		        // Rethrown unchanged after being recorded, so callers see the original failure.
		        primaryError = e;throw e;
		      }
		      finally
		      {
		        // Close the connection; a failure while closing is attached to the first error, if any
		        if (connSQL != null) {
		          // Closing is guarded this way so a failed close never hides the error already
		          // being thrown; with no earlier error, a close failure is thrown itself.
		          if (primaryError != null) {
		            try
		            {
		              connSQL.close();
		            }
		            catch (Throwable closeError)
		            {
		              primaryError.addSuppressed(closeError);
		            }
		          } else {
		            connSQL.close();
		          }
		        }
		      }
		      // Collects the non-empty parameters under keys "PARM1" to "PARM8"; it is handed to
		      // getTagValueList so tag queries can use the same values.
		      HashMap<String, String> mapParameters = new HashMap<>();
		      // Parameters are applied in order 1 to 8, so a value of PARM1 that itself contains
		      // <<PARM2>> is expanded again by the PARM2 step.
		      if ((this.strParm1 != null) && (!this.strParm1.equals("")))
		      {
		        this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM1>>", this.strParm1);
		        this.strFilename = this.strFilename.replace("<<PARM1>>", this.strParm1);
		        this.strFilenameConfig = this.strFilenameConfig.replace("<<PARM1>>", this.strParm1);
		        this.strBackupDirectory = this.strBackupDirectory.replace("<<PARM1>>", this.strParm1);
		        this.strErrorDirectory = this.strErrorDirectory.replace("<<PARM1>>", this.strParm1);
		        this.strDestinyTable = this.strDestinyTable.replace("<<PARM1>>", this.strParm1);
		        mapParameters.put("PARM1", this.strParm1);
		      }
		      if ((this.strParm2 != null) && (!this.strParm2.equals("")))
		      {
		        this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM2>>", this.strParm2);
		        this.strFilename = this.strFilename.replace("<<PARM2>>", this.strParm2);
		        this.strFilenameConfig = this.strFilenameConfig.replace("<<PARM2>>", this.strParm2);
		        this.strBackupDirectory = this.strBackupDirectory.replace("<<PARM2>>", this.strParm2);
		        this.strErrorDirectory = this.strErrorDirectory.replace("<<PARM2>>", this.strParm2);
		        this.strDestinyTable = this.strDestinyTable.replace("<<PARM2>>", this.strParm2);
		        mapParameters.put("PARM2", this.strParm2);
		      }
		      if ((this.strParm3 != null) && (!this.strParm3.equals("")))
		      {
		        this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM3>>", this.strParm3);
		        this.strFilename = this.strFilename.replace("<<PARM3>>", this.strParm3);
		        this.strFilenameConfig = this.strFilenameConfig.replace("<<PARM3>>", this.strParm3);
		        this.strBackupDirectory = this.strBackupDirectory.replace("<<PARM3>>", this.strParm3);
		        this.strErrorDirectory = this.strErrorDirectory.replace("<<PARM3>>", this.strParm3);
		        this.strDestinyTable = this.strDestinyTable.replace("<<PARM3>>", this.strParm3);
		        mapParameters.put("PARM3", this.strParm3);
		      }
		      if ((this.strParm4 != null) && (!this.strParm4.equals("")))
		      {
		        this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM4>>", this.strParm4);
		        this.strFilename = this.strFilename.replace("<<PARM4>>", this.strParm4);
		        this.strFilenameConfig = this.strFilenameConfig.replace("<<PARM4>>", this.strParm4);
		        this.strBackupDirectory = this.strBackupDirectory.replace("<<PARM4>>", this.strParm4);
		        this.strErrorDirectory = this.strErrorDirectory.replace("<<PARM4>>", this.strParm4);
		        this.strDestinyTable = this.strDestinyTable.replace("<<PARM4>>", this.strParm4);
		        mapParameters.put("PARM4", this.strParm4);
		      }
		      if ((this.strParm5 != null) && (!this.strParm5.equals("")))
		      {
		        this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM5>>", this.strParm5);
		        this.strFilename = this.strFilename.replace("<<PARM5>>", this.strParm5);
		        this.strFilenameConfig = this.strFilenameConfig.replace("<<PARM5>>", this.strParm5);
		        this.strBackupDirectory = this.strBackupDirectory.replace("<<PARM5>>", this.strParm5);
		        this.strErrorDirectory = this.strErrorDirectory.replace("<<PARM5>>", this.strParm5);
		        this.strDestinyTable = this.strDestinyTable.replace("<<PARM5>>", this.strParm5);
		        mapParameters.put("PARM5", this.strParm5);
		      }
		      if ((this.strParm6 != null) && (!this.strParm6.equals("")))
		      {
		        this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM6>>", this.strParm6);
		        this.strFilename = this.strFilename.replace("<<PARM6>>", this.strParm6);
		        this.strFilenameConfig = this.strFilenameConfig.replace("<<PARM6>>", this.strParm6);
		        this.strBackupDirectory = this.strBackupDirectory.replace("<<PARM6>>", this.strParm6);
		        this.strErrorDirectory = this.strErrorDirectory.replace("<<PARM6>>", this.strParm6);
		        this.strDestinyTable = this.strDestinyTable.replace("<<PARM6>>", this.strParm6);
		        mapParameters.put("PARM6", this.strParm6);
		      }
		      if ((this.strParm7 != null) && (!this.strParm7.equals("")))
		      {
		        this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM7>>", this.strParm7);
		        this.strFilename = this.strFilename.replace("<<PARM7>>", this.strParm7);
		        this.strFilenameConfig = this.strFilenameConfig.replace("<<PARM7>>", this.strParm7);
		        this.strBackupDirectory = this.strBackupDirectory.replace("<<PARM7>>", this.strParm7);
		        this.strErrorDirectory = this.strErrorDirectory.replace("<<PARM7>>", this.strParm7);
		        this.strDestinyTable = this.strDestinyTable.replace("<<PARM7>>", this.strParm7);
		        mapParameters.put("PARM7", this.strParm7);
		      }
		      if ((this.strParm8 != null) && (!this.strParm8.equals("")))
		      {
		        this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM8>>", this.strParm8);
		        this.strFilename = this.strFilename.replace("<<PARM8>>", this.strParm8);
		        this.strFilenameConfig = this.strFilenameConfig.replace("<<PARM8>>", this.strParm8);
		        this.strBackupDirectory = this.strBackupDirectory.replace("<<PARM8>>", this.strParm8);
		        this.strErrorDirectory = this.strErrorDirectory.replace("<<PARM8>>", this.strParm8);
		        this.strDestinyTable = this.strDestinyTable.replace("<<PARM8>>", this.strParm8);
		        mapParameters.put("PARM8", this.strParm8);
		      }
		      // Done after the parameters, so <<JETL_HOME>> inside a parameter value is expanded
		      // too. With home "/opt/jetl" and PARM1 "A01", "<<JETL_HOME>>/in/<<PARM1>>.txt"
		      // becomes "/opt/jetl/in/A01.txt".
		      this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      this.strFilename = this.strFilename.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      this.strFilenameConfig = this.strFilenameConfig.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      this.strBackupDirectory = this.strBackupDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      this.strErrorDirectory = this.strErrorDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      this.strDestinyTable = this.strDestinyTable.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      
		      String strTag = "";String strTagName = "";String strTagAttribute = "";
		      // Snapshots of the texts after parameter and home substitution. Each tag row
		      // restarts from these, so values from one row never remain in the next.
		      String strDSQueryExclusionOrig = this.strDSQueryExclusion;
		      String strFilenameOrig = this.strFilename;
		      String strFilenameConfigOrig = this.strFilenameConfig;
		      String strBackupDirectoryOrig = this.strBackupDirectory;
		      String strErrorDirectoryOrig = this.strErrorDirectory;
		      String strDestinyTableOrig = this.strDestinyTable;
		      // A tag is written <<JETL:TAG:NAME>> or <<JETL:TAG:NAME:ATTR>>; any tag in any of
		      // the six texts switches to one run per tag row.
		      if ((this.strDSQueryExclusion.indexOf("<<JETL:TAG:") > -1) || 
		        (this.strFilename.indexOf("<<JETL:TAG:") > -1) || 
		        (this.strFilenameConfig.indexOf("<<JETL:TAG:") > -1) || 
		        (this.strBackupDirectory.indexOf("<<JETL:TAG:") > -1) || 
		        (this.strErrorDirectory.indexOf("<<JETL:TAG:") > -1) || 
		        (this.strDestinyTable.indexOf("<<JETL:TAG:") > -1))
		      {
		        // The first tag found selects the tag whose value list drives the loader runs
		        if (this.strDSQueryExclusion.indexOf("<<JETL:TAG:") > -1) {
		          // The offset 11 is the length of "<<JETL:TAG:", so the substring starts right
		          // after it and ends at the first ">>" in the text.
		          strTag = this.strDSQueryExclusion.substring(
		            this.strDSQueryExclusion.indexOf("<<JETL:TAG:") + 11, 
		            this.strDSQueryExclusion.indexOf(">>"));
		        } else if (this.strFilename.indexOf("<<JETL:TAG:") > -1) {
		          strTag = this.strFilename.substring(this.strFilename.indexOf("<<JETL:TAG:") + 11, 
		            this.strFilename.indexOf(">>"));
		        } else if (this.strFilenameConfig.indexOf("<<JETL:TAG:") > -1) {
		          strTag = this.strFilenameConfig.substring(this.strFilenameConfig.indexOf("<<JETL:TAG:") + 11, 
		            this.strFilenameConfig.indexOf(">>"));
		        } else if (this.strBackupDirectory.indexOf("<<JETL:TAG:") > -1) {
		          strTag = this.strBackupDirectory.substring(this.strBackupDirectory.indexOf("<<JETL:TAG:") + 11, 
		            this.strBackupDirectory.indexOf(">>"));
		        } else if (this.strErrorDirectory.indexOf("<<JETL:TAG:") > -1) {
		          strTag = this.strErrorDirectory.substring(this.strErrorDirectory.indexOf("<<JETL:TAG:") + 11, 
		            this.strErrorDirectory.indexOf(">>"));
		        } else if (this.strDestinyTable.indexOf("<<JETL:TAG:") > -1) {
		          strTag = this.strDestinyTable.substring(this.strDestinyTable.indexOf("<<JETL:TAG:") + 11, 
		            this.strDestinyTable.indexOf(">>"));
		        }
		        // Splits at the first colon. "REGION:CODE" gives name REGION and attribute CODE,
		        // while a plain "REGION" uses REGION for both.
		        if (strTag.indexOf(":") > -1)
		        {
		          strTagName = strTag.substring(0, strTag.indexOf(":"));
		          strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
		        }
		        else
		        {
		          strTagName = strTag;
		          strTagAttribute = strTag;
		        }
		        // Only the name of the first tag found selects the list. Each map in the list is
		        // one row, keyed by attribute, and marker keys in a map report lookup problems.
		        ArrayList<HashMap<String, String>> arrTagValue = this.jUtils.getTagValueList(strTagName, mapParameters, 
		          this.mapConnection, this.logger);
		        
		        int intContador = 0;
		        for (HashMap<String, String> item : arrTagValue) {
		          // A missing tag stops execute with an exception before any further run; runs
		          // made for earlier rows are not undone.
		          if (item.containsKey("<<TAG_NAO_ENCONTRADA>>")) {
		            throw new Exception("A Tag " + 
		              item.get("<<TAG_NAO_ENCONTRADA>>") + 
		              " nao foi encontrada !!!");
		          }
		          // A no-records marker ends the loop. With no earlier row there is no loader run
		          // at all, and execute goes on to the minimum-file check.
		          if (item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>"))
		          {
		            this.logger.info("The Job will not run because the TAG doesn't return records.");
		            break;
		          }
		          // Each row starts again from the templates snapshotted before the loop.
		          this.strDSQueryExclusion = strDSQueryExclusionOrig;
		          this.strFilename = strFilenameOrig;
		          this.strFilenameConfig = strFilenameConfigOrig;
		          this.strBackupDirectory = strBackupDirectoryOrig;
		          this.strErrorDirectory = strErrorDirectoryOrig;
		          this.strDestinyTable = strDestinyTableOrig;
		          // Each pass finds one tag text, searching in the same field order as above, and
		          // replaces every copy of it in all six texts. The loop stops when no tag
		          // remains.
		          while ((this.strDSQueryExclusion.indexOf("<<JETL:TAG:") > -1) || 
		            (this.strFilename.indexOf("<<JETL:TAG:") > -1) || 
		            (this.strFilenameConfig.indexOf("<<JETL:TAG:") > -1) || 
		            (this.strBackupDirectory.indexOf("<<JETL:TAG:") > -1) || 
		            (this.strErrorDirectory.indexOf("<<JETL:TAG:") > -1) || 
		            (this.strDestinyTable.indexOf("<<JETL:TAG:") > -1))
		          {
		            // The closing ">>" is searched for only after the tag's start, so an earlier
		            // ">>" in the text cannot cut the tag short.
		            if (this.strDSQueryExclusion.indexOf("<<JETL:TAG:") > -1) {
		              strTag = this.strDSQueryExclusion.substring(
		                this.strDSQueryExclusion.indexOf("<<JETL:TAG:") + 11, 
		                this.strDSQueryExclusion.indexOf(">>", 
		                this.strDSQueryExclusion.indexOf("<<JETL:TAG:") + 11));
		            } else if (this.strFilename.indexOf("<<JETL:TAG:") > -1) {
		              strTag = this.strFilename.substring(this.strFilename.indexOf("<<JETL:TAG:") + 11, 
		                this.strFilename.indexOf(">>", this.strFilename.indexOf("<<JETL:TAG:") + 11));
		            } else if (this.strFilenameConfig.indexOf("<<JETL:TAG:") > -1) {
		              strTag = this.strFilenameConfig.substring(
		                this.strFilenameConfig.indexOf("<<JETL:TAG:") + 11, 
		                this.strFilenameConfig.indexOf(">>", this.strFilenameConfig.indexOf("<<JETL:TAG:") + 11));
		            } else if (this.strBackupDirectory.indexOf("<<JETL:TAG:") > -1) {
		              strTag = this.strBackupDirectory.substring(
		                this.strBackupDirectory.indexOf("<<JETL:TAG:") + 11, 
		                this.strBackupDirectory.indexOf(">>", this.strBackupDirectory.indexOf("<<JETL:TAG:") + 11));
		            } else if (this.strErrorDirectory.indexOf("<<JETL:TAG:") > -1) {
		              strTag = this.strErrorDirectory.substring(
		                this.strErrorDirectory.indexOf("<<JETL:TAG:") + 11, 
		                this.strErrorDirectory.indexOf(">>", this.strErrorDirectory.indexOf("<<JETL:TAG:") + 11));
		            } else if (this.strDestinyTable.indexOf("<<JETL:TAG:") > -1) {
		              strTag = this.strDestinyTable.substring(
		                this.strDestinyTable.indexOf("<<JETL:TAG:") + 11, 
		                this.strDestinyTable.indexOf(">>", this.strDestinyTable.indexOf("<<JETL:TAG:") + 11));
		            }
		            if (strTag.indexOf(":") > -1)
		            {
		              strTagName = strTag.substring(0, strTag.indexOf(":"));
		              strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
		            }
		            else
		            {
		              strTagName = strTag;
		              strTagAttribute = strTag;
		            }
		            // The value is looked up by attribute only. The tag-name part is not used
		            // here, so every tag in the texts takes its value from the current row, and a
		            // missing attribute becomes empty.
		            this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<JETL:TAG:" + strTag + ">>", 
		              item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
		            this.strFilename = this.strFilename.replace("<<JETL:TAG:" + strTag + ">>", 
		              item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
		            this.strFilenameConfig = this.strFilenameConfig.replace("<<JETL:TAG:" + strTag + ">>", 
		              item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
		            this.strBackupDirectory = this.strBackupDirectory.replace("<<JETL:TAG:" + strTag + ">>", 
		              item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
		            this.strErrorDirectory = this.strErrorDirectory.replace("<<JETL:TAG:" + strTag + ">>", 
		              item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
		            this.strDestinyTable = this.strDestinyTable.replace("<<JETL:TAG:" + strTag + ">>", 
		              item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
		          }
		          // After the first run, skip the exclusion when its target does not depend on the tag value
		          if ((intContador > 0) && ((("TRUNCATE".equals(this.strExclusionType)) && 
		            (strDestinyTableOrig.indexOf("<<") == -1)) || ((!"TRUNCATE".equals(this.strExclusionType)) && 
		            (strDSQueryExclusionOrig.indexOf("<<") == -1)))) {
		            // The cleared value stays for all later rows. For example, TRUNCATE on table
		            // "STG_SALES" with three rows truncates only before the first run, while
		            // "STG_<<JETL:TAG:R>>" keeps TRUNCATE for every run.
		            this.strExclusionType = "";
		          }
		          this.logger.info("Starting next tag process...");
		          // startLoader takes no arguments and runs with the fields as expanded for this
		          // row.
		          startLoader();
		          intContador++;
		        }
		      }
		      else
		      {
		        // Without tags, the loader runs once with the parameter- and home-substituted
		        // fields.
		        startLoader();
		      }
		      // The check comes after every run, so loads already made stay in place. For example,
		      // a minimum of 3 with a total of 2 throws "There are only 2 file(s) available"; a
		      // minimum of 0 never throws.
		      if ((this.intMinAmountFile > 0) && (this.intMinAmountFile > this.intTotalAmountFile)) {
		        throw new Exception("There are only " + this.intTotalAmountFile + 
		          " file(s) available. Invalid Min Amount [" + this.intMinAmountFile + "].");
		      }
		      // Clearing the logger marks the end of this job.
		      this.logger = null;
		  }
}
