/*
 * Holds the settings and working state of one loader run. The constructor copies the caller's
 * identifiers, connection map, eight string parameters, sequence number, user name and logger into
 * fields, and leaves every other field at its declared default. Collections
 * declared with initializers are created fresh for each instance, so instances never share them.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.BigQueryUtils;
import com.alnora.etl.common.Logger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import org.apache.poi.ss.usermodel.Workbook;
import com.alnora.etl.common.launcherJETL;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.sql.SQLException;
import java.util.Collections;
import org.apache.commons.lang3.StringUtils;
import java.io.File;
import java.io.FileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import com.alnora.etl.common.JiangUtilsV2;
import java.util.Arrays;
import java.util.LinkedHashMap;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import com.fasterxml.uuid.Generators;
import com.monitorjbl.xlsx.StreamingReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.OLE2NotOfficeXmlFileException;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import com.univocity.parsers.common.AbstractParser;
import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;
import com.univocity.parsers.csv.UnescapedQuoteHandling;
import com.univocity.parsers.fixed.FixedWidthFields;
import com.univocity.parsers.fixed.FixedWidthParser;
import com.univocity.parsers.fixed.FixedWidthParserSettings;
import com.univocity.parsers.tsv.TsvParser;
import com.univocity.parsers.tsv.TsvParserSettings;
import java.io.InputStreamReader;
import java.util.regex.Pattern;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Fields have package-private access, so code in the same package can read and assign them
 * directly; nothing here guards them with synchronization.
 */
public class JiangETLSQLLoader {
	String strLoaderId;
	String strJobName;
	/**
	 * The constructor stores the caller's map by reference and does not copy it, so later changes
	 * the caller makes to that map show through here.
	 */
	HashMap<String, String> mapConnection;
	HashMap<String, String> mapDestinyConnection;
	Connection connSQLDestiny;
	HashMap<String, String> dbDestinyMetaDataSource = new HashMap<String, String>();
	Statement stmt;
	Statement stmtDestiny;
	PreparedStatement pstmtDestiny;
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * These fields start as empty strings, but the constructor overwrites all eight, so passing
	 * null leaves the field null rather than empty.
	 */
	String strParm1 = "";
	String strParm2 = "";
	String strParm3 = "";
	String strParm4 = "";
	String strParm5 = "";
	String strParm6 = "";
	String strParm7 = "";
	String strParm8 = "";
	String strUserName = "";
	String guidTmp = "";
	Process proc;
	java.lang.Runtime rt;
	int intDestinyCount = 0;
	int intExclusionCount = 0;
	int intDestinyCountTmp = 0;
	int intTotalAmountFile = 0;
	/**
	 * Starts at -1 rather than 0, and the constructor leaves it unchanged.
	 */
	int maxRowSize = -1;
	
	int pSeq;
	Logger logger;
	/**
	 * The constructor never sets this, so every instance starts with this encoding name.
	 */
	String strEncoding = "Cp1252";
	
	String strLoaderName;
	String strFilename;
	String strFilenameConfig;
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
	
	int intMinAmountFile;
	
	String strDirDelimiter;
	String strSQL;
	String strSQLInsert;
	
	String strLoaderExec;
	String strSQLColumnsName;
	
	Workbook workbookSR;
	Workbook workbook;
	
	SimpleDateFormat sdfCurrentDate;
	SimpleDateFormat sdfCurrentDateTime;
	
	JiangUtils jUtils;
	LinkedList<Integer> arrCreatedTableColumnSize = new LinkedList<Integer>();
	LinkedList<String> arrCreatedTableColumnName = new LinkedList<String>();
	boolean blnCreatedTable = false;
	int rowSize = 0;
	BigQueryUtils bigQueryUtilsTmp = null;
	String[] arrDestinyColumns = null;
	/**
	 * Each instance gets its own empty list and map.
	 */
	ArrayList<Map<String, Object>> lstRows = new ArrayList<Map<String, Object>>();
	HashMap<String, Object> rowContent = new HashMap<String, Object>();
	String strJSONCredentialPath = "";
	LinkedList<String> lstFileLineColumnsOld;
	boolean blnNeedEnableIdentityInsert = false;
	String[] arrIndexOrder;
	boolean blnExistTable;
	long longCurrentTime;
	String strDestinyTableIdentityColumn;
	
	int startColumn;
	String strIndexOrderTmp;
	int totalColumns;
	ArrayList<Vector> lstRecordsTmp = new ArrayList<Vector>();

	/**
	 * No argument is checked, and no connection or statement is opened here. The connection fields
	 * and statements stay null until other code assigns them.
	 */
	public JiangETLSQLLoader(
			String strLoaderId, HashMap<String, String> mapConnection, String strJobName, String strParm1,
			String strParm2, String strParm3, String strParm4, String strParm5, String strParm6, String strParm7, String strParm8,
			int pSeq, String strUserName, Logger logger
	) {
		this.strLoaderId = strLoaderId;
		this.mapConnection = mapConnection;
				
		this.strJobName = strJobName;
		this.strParm1 = strParm1;
		this.strParm2 = strParm2;
		this.strParm3 = strParm3;
		this.strParm4 = strParm4;
		this.strParm5 = strParm5;
		this.strParm6 = strParm6;
		this.strParm7 = strParm7;
		this.strParm8 = strParm8;
		
		this.pSeq = pSeq;
		this.strUserName = strUserName;
		this.logger = logger;
	}
  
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
		          // after it and ends at the first ">>" after it.
		          strTag = this.strDSQueryExclusion.substring(
		            this.strDSQueryExclusion.indexOf("<<JETL:TAG:") + 11, 
		            this.strDSQueryExclusion.indexOf(">>", this.strDSQueryExclusion.indexOf("<<JETL:TAG:") + 11));
		        } else if (this.strFilename.indexOf("<<JETL:TAG:") > -1) {
		          strTag = this.strFilename.substring(this.strFilename.indexOf("<<JETL:TAG:") + 11, 
		            this.strFilename.indexOf(">>", this.strFilename.indexOf("<<JETL:TAG:") + 11));
		        } else if (this.strFilenameConfig.indexOf("<<JETL:TAG:") > -1) {
		          strTag = this.strFilenameConfig.substring(this.strFilenameConfig.indexOf("<<JETL:TAG:") + 11, 
		            this.strFilenameConfig.indexOf(">>", this.strFilenameConfig.indexOf("<<JETL:TAG:") + 11));
		        } else if (this.strBackupDirectory.indexOf("<<JETL:TAG:") > -1) {
		          strTag = this.strBackupDirectory.substring(this.strBackupDirectory.indexOf("<<JETL:TAG:") + 11, 
		            this.strBackupDirectory.indexOf(">>", this.strBackupDirectory.indexOf("<<JETL:TAG:") + 11));
		        } else if (this.strErrorDirectory.indexOf("<<JETL:TAG:") > -1) {
		          strTag = this.strErrorDirectory.substring(this.strErrorDirectory.indexOf("<<JETL:TAG:") + 11, 
		            this.strErrorDirectory.indexOf(">>", this.strErrorDirectory.indexOf("<<JETL:TAG:") + 11));
		        } else if (this.strDestinyTable.indexOf("<<JETL:TAG:") > -1) {
		          strTag = this.strDestinyTable.substring(this.strDestinyTable.indexOf("<<JETL:TAG:") + 11, 
		            this.strDestinyTable.indexOf(">>", this.strDestinyTable.indexOf("<<JETL:TAG:") + 11));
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


	/**
	 * One load of the files named by strFilename (a folder and a file name with * and ?): opens the
	 * destination, checks the table (created later from the file when FG_CREATE_TABLE is S), runs
	 * the exclusion on an existing table, then hands the matching files, in name order, to the
	 * Excel or the flat file loader, which count the files and rows they load.
	 */
	public void startLoader() throws Exception {
		startTime = System.currentTimeMillis();
		longCurrentTime = startTime;
		sdfCurrentDate = new SimpleDateFormat("yyyy-MM-dd");
		sdfCurrentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		logger.info("[JiangETLSQLLoader][" + strLoaderName + "][startLoader] Loader type " + strLoaderType + ", files " + strFilename + ", table " + strDestinyTable + ".");

		mapDestinyConnection = jUtils.getConnectionMap(intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		connSQLDestiny = jUtils.getConnection(intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
		try {
			if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
				connSQLDestiny.setAutoCommit(false);
			}

			blnCreatedTable = false;
			blnExistTable = checkExistTable();

			if (blnExistTable && "TRUNCATE".equals(strExclusionType)) {
				stmtDestiny = connSQLDestiny.createStatement();
				ResultSet rsExclusion = stmtDestiny.executeQuery("SELECT COUNT(0) QTD FROM " + strDestinyTable);
				if (rsExclusion.next()) {
					intExclusionCount += rsExclusion.getInt("QTD");
				}
				rsExclusion.close();
				if (mapDestinyConnection.get("tipo-conexao").equals("TERADATA")) {
					stmtDestiny.executeUpdate("DELETE " + strDestinyTable + " ALL");
				} else {
					stmtDestiny.executeUpdate("TRUNCATE TABLE " + strDestinyTable);
				}
				stmtDestiny.close();
				stmtDestiny = null;
				logger.info("[JiangETLSQLLoader][" + strLoaderName + "][startLoader] Exclusion - TRUNCATE TABLE " + strDestinyTable + ".");
			} else if (blnExistTable && "SQL".equals(strExclusionType) && !strDSQueryExclusion.trim().equals("")) {
				stmtDestiny = connSQLDestiny.createStatement();
				logger.info("[JiangETLSQLLoader][" + strLoaderName + "][startLoader] Exclusion - " + strDSQueryExclusion);
				intExclusionCount += stmtDestiny.executeUpdate(strDSQueryExclusion);
				stmtDestiny.close();
				stmtDestiny = null;
			}
			if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY") && !connSQLDestiny.getAutoCommit()) {
				connSQLDestiny.commit();
			}
		} finally {
			// The loaders open their own destination connection for each file.
			connSQLDestiny.close();
			connSQLDestiny = null;
		}

		strDirDelimiter = strFilename.lastIndexOf("/") >= strFilename.lastIndexOf("\\") ? "/" : "\\";
		File dir = new File(strFilename.substring(0, Math.max(strFilename.lastIndexOf(strDirDelimiter), 0)));
		String strFileMask = strFilename.substring(strFilename.lastIndexOf(strDirDelimiter) + 1);
		File[] files = dir.listFiles((FileFilter) new WildcardFileFilter(strFileMask));
		if (files != null) {
			Arrays.sort(files);
			logger.info("[JiangETLSQLLoader][" + strLoaderName + "][startLoader] " + files.length + " file(s) found in " + dir.getPath() + ".");
		}

		if ("EXCEL LOADER".equals(strLoaderType)) {
			excelLoader(files, dir);
		} else if ("FLAT FILE LOADER".equals(strLoaderType)) {
			flatFileLoader(files, dir);
		} else {
			throw new Exception("Loader type " + strLoaderType + " is not supported.");
		}

		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info("[JiangETLSQLLoader][" + strLoaderName + "][startLoader] Loader was executed in " + JiangUtilsV2.formatDuration(elapsed) + ".");
	}

	/**
	 * Each resource is released in its own try block, so a failure on one is logged and the rest
	 * are still cancelled or closed; statements are cancelled before the connection they run on is
	 * closed.
	 */
	public void stopSQLLoader(){

		try	{
			if ( this.stmtDestiny != null){
				this.stmtDestiny.cancel();
			}
			logger.debug("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Interrupted Execution !");
		} catch(Exception ex){
			logger.error("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Error - "+ex.toString());
		}
		try	{
			if ( this.pstmtDestiny != null){
				this.pstmtDestiny.cancel();
			}
			logger.debug("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Interrupted Execution !");
		} catch(Exception ex){
			logger.error("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Error - "+ex.toString());
		}

		try {
			if (this.connSQLDestiny != null) {

				this.connSQLDestiny.close();

			}
			logger.debug("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Interrupted Connection !");
		} catch (Exception ex) {
			logger.error("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Error - "+ex.toString());
		}

		try {
			if (this.proc != null) {
				this.proc.destroy();
			}
		} catch (Exception ex) {
			logger.error("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Error - "+ex.toString());
		}

		try {
			if (this.workbookSR != null) {
				this.workbookSR.close();
			}
		} catch (Exception ex) {
			logger.error("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Error - "+ex.toString());
		}

		try {
			if (this.workbook != null) {
				this.workbook.close();
			}
		} catch (Exception ex) {
			logger.error("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Error - "+ex.toString());
		}

		connSQLDestiny = null;
	}


	public int getTotalRegistrosProcessados(){
		return this.intDestinyCount;
	}

	public int getTotalRegistrosExcluidos(){
		return this.intExclusionCount;
	}

	/**
	 * Opens a fresh connection for every call, inserts one detail row, commits it and closes the
	 * connection in finally, so log writes never share the load transaction.
	 */
	public void writeLogDetail(int pSeq, String strFilename, int intRecordCount, long longFileSize, long longModifiedDate) throws Exception{
		Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
		try {
			String strSQL = "INSERT INTO JETL_E_JOB_LOG_DETAIL (PSEQ, FILENAME, RECORD_COUNT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FILESIZE, FILESIZE_IN_BYTES, FILESIZE_MODIFIED_DATE) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			pstmt.setInt(1, pSeq);
			pstmt.setString(2, strFilename);
			pstmt.setInt(3, intRecordCount);
			// Creation and modification times come from two separate clock reads, so they can
			// differ by a few milliseconds.
			pstmt.setTimestamp(4, new Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmt.setString(5, strUserName);
			pstmt.setTimestamp(6, new Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmt.setString(7, strUserName);
			pstmt.setString(8, JiangUtils.humanReadableByteCount(longFileSize, false));
			// The byte count is stored both as the formatted text above and as its raw decimal
			// string.
			pstmt.setString(9, String.valueOf(longFileSize));
			pstmt.setTimestamp(10, new Timestamp(longModifiedDate));

			pstmt.execute();

			connSQL.commit();


			pstmt.close();
		} finally {
			if (connSQL != null) {
				connSQL.close();
			}
		}
	}

	/**
	 * Chooses the DDL by the destination's tipo-conexao value, runs it, and then records newSize
	 * at columnIndex; callers must pass a position valid in both column lists.
	 */
	public void increaseSizeColumn(int columnIndex, int newSize) throws Exception{
		if(mapDestinyConnection.get("tipo-conexao").equals("ORACLE")){
			Statement stmtDestiny = null;
			// A recorded size of 0 means the column is already a CLOB, so nothing is altered and 0
			// stays recorded.
			if(arrCreatedTableColumnSize.get(columnIndex)==0){
				newSize = 0;
			} else if(newSize <= 4000){
				strSQL = "ALTER TABLE "+strDestinyTable+" MODIFY "+arrCreatedTableColumnName.get(columnIndex)+" VARCHAR2("+newSize+")";
				stmtDestiny = connSQLDestiny.createStatement();
				stmtDestiny.executeUpdate(strSQL);
			} else {
				// past the VARCHAR2 limit: park the data in a temporary column and turn the column into a CLOB via LONG
				strSQL = "ALTER TABLE "+strDestinyTable+" ADD TMP_COLUMN VARCHAR2(4000)";
				stmtDestiny = connSQLDestiny.createStatement();
				stmtDestiny.executeUpdate(strSQL);
				
				strSQL = "UPDATE "+strDestinyTable+" SET TMP_COLUMN = "+arrCreatedTableColumnName.get(columnIndex);
				stmtDestiny.executeUpdate(strSQL);
				
				strSQL = "UPDATE "+strDestinyTable+" SET "+arrCreatedTableColumnName.get(columnIndex)+" = NULL ";
				stmtDestiny.executeUpdate(strSQL);
				
				strSQL = "ALTER TABLE "+strDestinyTable+" MODIFY "+arrCreatedTableColumnName.get(columnIndex)+" LONG ";
				stmtDestiny.executeUpdate(strSQL);
				
				strSQL = "ALTER TABLE "+strDestinyTable+" MODIFY "+arrCreatedTableColumnName.get(columnIndex)+" CLOB ";
				stmtDestiny.executeUpdate(strSQL);
				
				strSQL = "UPDATE "+strDestinyTable+" SET "+arrCreatedTableColumnName.get(columnIndex)+" = TMP_COLUMN ";
				stmtDestiny.executeUpdate(strSQL);
				
				strSQL = "ALTER TABLE "+strDestinyTable+" DROP COLUMN TMP_COLUMN ";
				stmtDestiny.executeUpdate(strSQL);
				
				newSize = 0;
				rowSize -= arrCreatedTableColumnSize.get(columnIndex);
			}
			if(stmtDestiny!=null) {
				stmtDestiny.close();
				stmtDestiny = null;
			}
		} else if(mapDestinyConnection.get("tipo-conexao").equals("TERADATA")){
			strSQL = "ALTER TABLE "+strDestinyTable+" ADD "+arrCreatedTableColumnName.get(columnIndex)+" VARCHAR("+(newSize <= 8000 ? newSize : "MAX")+")";
			Statement stmtDestiny = connSQLDestiny.createStatement();
			stmtDestiny.executeUpdate(strSQL);
			stmtDestiny.close();
			stmtDestiny = null;
		} else if(mapDestinyConnection.get("tipo-conexao").equals("MARIADB") || mapDestinyConnection.get("tipo-conexao").equals("MYSQL")){
			// Stays VARCHAR only while the new row total is within 15000 and the column within
			// 4000; for example rowSize 12000, old size 200 and new size 3500 give 15300, so the
			// column becomes TEXT.
			if(rowSize + (newSize-arrCreatedTableColumnSize.get(columnIndex)) <= 15000 && newSize <= 4000) {
				strSQL = "ALTER TABLE "+strDestinyTable+" MODIFY COLUMN "+arrCreatedTableColumnName.get(columnIndex)+" VARCHAR("+newSize+")";
			} else {
				strSQL = "ALTER TABLE "+strDestinyTable+" MODIFY COLUMN "+arrCreatedTableColumnName.get(columnIndex)+" TEXT";
			}

			Statement stmtDestiny = connSQLDestiny.createStatement();
			stmtDestiny.executeUpdate(strSQL);
			stmtDestiny.close();
			stmtDestiny = null;
		} else if(mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER")){
			if(arrCreatedTableColumnSize.get(columnIndex)==0){
				newSize = 0;
			} else {
				// NTEXT is chosen when the widened row would reach maxRowSize; for example rowSize
				// 7000, old size 500, new size 2000 and maxRowSize 8000 give 8500, so NTEXT,
				// otherwise NVARCHAR up to 4000 or NVARCHAR(MAX).
				strSQL = "ALTER TABLE "+strDestinyTable+" ALTER COLUMN ["+arrCreatedTableColumnName.get(columnIndex)+"] "+(	(rowSize + (newSize-arrCreatedTableColumnSize.get(columnIndex)) >= maxRowSize) && maxRowSize != -1 ? "NTEXT" : (newSize <= 4000 ? "NVARCHAR("+newSize+")" : "NVARCHAR(MAX)"));
				Statement stmtDestiny = connSQLDestiny.createStatement();
				stmtDestiny.executeUpdate(strSQL);
				stmtDestiny.close();
				stmtDestiny = null;
				// Repeats the type choice from the ALTER so that an NTEXT column is recorded as
				// size 0 and its old size is taken out of rowSize.
				if((	(rowSize + (newSize-arrCreatedTableColumnSize.get(columnIndex)) >= maxRowSize) && maxRowSize != -1 ? "NTEXT" : (newSize <= 4000 ? "NVARCHAR("+newSize+")" : "NVARCHAR(MAX)")).equals("NTEXT")){
					newSize = 0;
					rowSize -= arrCreatedTableColumnSize.get(columnIndex);
					arrCreatedTableColumnSize.set(columnIndex, newSize);
				}
			}
		} else if(mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") || mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")){
			// Sizes above 65535 become TEXT; for example newSize 70000 yields TYPE TEXT, while
			// 3000 yields VARCHAR(3000).
			strSQL = "ALTER TABLE "+strDestinyTable+" ALTER COLUMN "+arrCreatedTableColumnName.get(columnIndex)+" TYPE "+( newSize <= 65535 ? "VARCHAR("+newSize+")" : " TEXT");
			// The DDL runs on its own auto-commit connection, which is closed right after, so it
			// is applied apart from the load work on connSQLDestiny.
			Connection connSQLDestinyAlterTable = jUtils.getConnection(intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
			connSQLDestinyAlterTable.setAutoCommit(true);
			Statement stmtDestiny = null;
			stmtDestiny = connSQLDestinyAlterTable.createStatement();
			stmtDestiny.executeUpdate(strSQL);
			stmtDestiny.close();
			stmtDestiny = null;
			connSQLDestinyAlterTable.close();
			connSQLDestinyAlterTable = null;
		} else if(mapDestinyConnection.get("tipo-conexao").equals("SNOWFLAKE")) {
			// Above 8000 the length is dropped and the column becomes a plain VARCHAR.
			strSQL = "ALTER TABLE "+strDestinyTable+" ALTER COLUMN "+arrCreatedTableColumnName.get(columnIndex)+" VARCHAR"+(newSize <= 8000 ? ("("+newSize+")") : ("") );
			Statement stmtDestiny = null;
			stmtDestiny = connSQLDestiny.createStatement();
			stmtDestiny.executeUpdate(strSQL);
			stmtDestiny.close();
			stmtDestiny = null;
		} else if(mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") || mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA") || mapDestinyConnection.get("tipo-conexao").equals("BMC REMEDY") || mapDestinyConnection.get("tipo-conexao").equals("NETEZZA") || mapDestinyConnection.get("tipo-conexao").equals("DB2") || mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY") || mapDestinyConnection.get("tipo-conexao").equals("SAP-HANA")) {
			// columns are not altered for these connection types
		} else {
			// Any other connection type uses VARCHAR with MAX beyond 8000.
			strSQL = "ALTER TABLE "+strDestinyTable+" ALTER COLUMN "+arrCreatedTableColumnName.get(columnIndex)+" VARCHAR("+(newSize <= 8000 ? newSize : "MAX")+")";
			Statement stmtDestiny = null;
			stmtDestiny = connSQLDestiny.createStatement();
			stmtDestiny.executeUpdate(strSQL);
			stmtDestiny.close();
			stmtDestiny = null;
		}
		if(!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY") && !mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") || !mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")){
			connSQLDestiny.commit();
		}
		// Shifts the row total by the size difference; for example old size 100 and new size 250
		// raise rowSize by 150.
		rowSize += newSize-arrCreatedTableColumnSize.get(columnIndex);
		arrCreatedTableColumnSize.set(columnIndex, newSize);
	}

    public void createTable(String[] arrColumnsName) throws SQLException {
        this.logger.info("Begin create table...");

        //Inicialize string name of columns
        this.strSQLColumnsName = "";

        String strColumnName, strColumnNameTmp;

        int qtdAddColumnStep = 1;

        //Create statement SQL to create a table, based on columns name
        this.strSQL = "CREATE TABLE " + strDestinyTable + " ( ";

        //Control variable to add initial column changing
        boolean blnFirst = true;

        // Teradata starts with an identity column, so blnFirst is cleared and the first real
        // column gets a leading comma; that column is later named as the primary index.
        if (this.mapDestinyConnection.get("tipo-conexao").equals("TERADATA")) {
            this.strSQL = "CREATE MULTISET TABLE " + strDestinyTable;
            this.strSQL += " , NO FALLBACK ";
            this.strSQL += " ( JETL_ID_TMP INTEGER GENERATED BY DEFAULT AS IDENTITY ";
            blnFirst = false;
        }

        //Count of columns in the row (used to limit row size on MariaDB / MySQL)
        rowSize = 0;
        qtdAddColumnStep = 1;
        strColumnNameTmp = "";

        //Loop in list of columns to create a table
        for (String strColumnNameParam : arrColumnsName) {

            strColumnName = strColumnNameParam;

            // A null name becomes empty and, after formatting, receives a FIELD_n name.
            if (strColumnName == null) {
                strColumnName = "";
            }

            //If not first field, add commas and space
            if (!blnFirst) {
                this.strSQL += ", ";
            }

            //Format name: rename token
            strColumnNameTmp = strColumnName.toUpperCase();
            // Double spaces are replaced first so "A  B" becomes "A_B" rather than "A__B". The
            // character-class step drops punctuation, while line breaks, being whitespace, survive
            // it and become underscores in the later steps. Example: "Price ($)" becomes
            // "PRICE_($)" and then "PRICE_".
            strColumnNameTmp = strColumnNameTmp.replaceAll("  ", "_");
            strColumnNameTmp = strColumnNameTmp.replaceAll(" ", "_");
            strColumnNameTmp = strColumnNameTmp.replaceAll("\\.", "_");
            strColumnNameTmp = strColumnNameTmp.replaceAll("\\\\", "_");
            strColumnNameTmp = strColumnNameTmp.replaceAll("/", "_");
            strColumnNameTmp = strColumnNameTmp.replaceAll("[^\\w\\s]+", "");
            strColumnNameTmp = strColumnNameTmp.replaceAll("\\r\\n", "_");
            strColumnNameTmp = strColumnNameTmp.replaceAll("\\n\\r", "_");
            strColumnNameTmp = strColumnNameTmp.replaceAll("\\n", "_");
            strColumnNameTmp = strColumnNameTmp.replaceAll("\\r", "_");
            strColumnNameTmp = StringUtils.stripAccents(strColumnNameTmp);

            //Reserved word problem
            if (strColumnNameTmp.equals("CLUSTER")) strColumnNameTmp = strColumnNameTmp.replaceAll("CLUSTER", "CLUSTER_");

            //Format name: if empty name
            if (strColumnNameTmp.equals("")) strColumnNameTmp = "FIELD_" + (arrCreatedTableColumnSize.size() + 1);

            //Format name: limit size paramer to commons databases
            if (this.mapDestinyConnection.get("tipo-conexao").equals("ORACLE")) {
                // Only one leading underscore is removed. Names over 30 characters are cut to 29,
                // and a name still over 27 characters that is already used is cut to 26 so a
                // suffix such as _2 keeps it at 28.
                if (strColumnNameTmp.startsWith("_")) strColumnNameTmp = strColumnNameTmp.substring(1);
                //Limit 30 columns caracters (Oracle)
                if (strColumnNameTmp.length() > 30) strColumnNameTmp = strColumnNameTmp.substring(0, 29);
                //Leave room for the _N suffix of a repeated column
                if (strColumnNameTmp.length() > 27 && arrCreatedTableColumnName.contains(strColumnNameTmp)) strColumnNameTmp = strColumnNameTmp.substring(0, 26);
            }

            //Loop to avoid duplicate columns
            String strColumnNameOrig = strColumnNameTmp;
            // Each round appends to the unsuffixed name the count of the current candidate in the
            // list plus a growing step. Example: with NAME and NAME_2 present, a new NAME first
            // becomes NAME_2 (1 + 1), which is taken, then NAME_3 (1 + 2).
            qtdAddColumnStep = 1;

            while (arrCreatedTableColumnName.contains(strColumnNameTmp)) {
                strColumnNameTmp = strColumnNameOrig + "_" + (Collections.frequency(arrCreatedTableColumnName, strColumnNameTmp) + qtdAddColumnStep);
                qtdAddColumnStep = qtdAddColumnStep + 1;
            }

            //Create first varchar2(1) to create a table
            if (this.mapDestinyConnection.get("tipo-conexao").equals("ORACLE")) {
                // Every column starts one character wide, matching the width recorded in the size
                // list.
                this.strSQL += " " + strColumnNameTmp + " VARCHAR2(1) ";
            } else if (this.mapDestinyConnection.get("tipo-conexao").equals("TERADATA")) {
                this.strSQL += " " + strColumnNameTmp + " VARCHAR(1) ";
            } else if (this.mapDestinyConnection.get("tipo-conexao").equals("MARIADB") || this.mapDestinyConnection.get("tipo-conexao").equals("MYSQL")) {
                //Row size limit: columns beyond 15000 are created as TEXT
                if ((rowSize + 1) <= 15000) {
                    // rowSize counts only earlier columns of this call, so the first 15000 columns
                    // are VARCHAR(1) and column 15001 onward is TEXT.
                    this.strSQL += " " + strColumnNameTmp + " VARCHAR(1) ";
                } else {
                    this.strSQL += " " + strColumnNameTmp + " TEXT ";
                }
            } else if (this.mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || this.mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {
                // Hive and Impala quote names with backticks and use STRING, which takes no width.
                this.strSQL += " `" + strColumnNameTmp + "` STRING ";
            } else if (this.mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER")) {
                this.strSQL += " [" + strColumnNameTmp + "] NVARCHAR(1) ";
            } else {
                this.strSQL += " " + strColumnNameTmp + " VARCHAR(1) ";
            }

            rowSize = rowSize + 1;

            // The name is stored only after its type text is added, so the clash checks above saw
            // only earlier columns.
            arrCreatedTableColumnSize.add(1);
            arrCreatedTableColumnName.add(strColumnNameTmp);

            //SQL Server: quote column name in brackets for the column list
            if (this.mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER")) {
                // Brackets are added after the name is stored, so the name list keeps bare names
                // while the column list gets [NAME].
                if (!strColumnNameTmp.startsWith("[")) {
                    strColumnNameTmp = "[" + strColumnNameTmp + "]";
                }
            }

            //Concat columns name
            if (this.strSQLColumnsName.equals("")) {
                this.strSQLColumnsName = strColumnNameTmp;
            } else {
                this.strSQLColumnsName += "," + strColumnNameTmp;
            }

            //Remove variable of first column
            blnFirst = false;

        }

        //Close sql statement
        this.strSQL += ")";

        //Force create table with primary index based on system ID
        if (this.mapDestinyConnection.get("tipo-conexao").equals("TERADATA")) {
            // The primary index uses the identity column added at the start.
            this.strSQL += " PRIMARY INDEX (JETL_ID_TMP) ";
        } else if (this.mapDestinyConnection.get("tipo-conexao").equals("MARIADB") || this.mapDestinyConnection.get("tipo-conexao").equals("MYSQL")) {
            //Force create table with MyISAM engine
            this.strSQL += " ENGINE=MyISAM ";
        } else if (this.mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || this.mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {
            this.strSQL += " STORED AS PARQUET ";
        }

        //Create a table on destiny connection
        Statement stmtDestiny = connSQLDestiny.createStatement();
        // The local statement shadows the field. If the DDL throws, the exception leaves the
        // method and blnCreatedTable stays false.
        stmtDestiny.executeUpdate(this.strSQL);

        this.strSQL = "";

        blnCreatedTable = true;

        stmtDestiny.close();
        stmtDestiny = null;

        //Commit
        if (!this.mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
            // Commit is skipped only for BIG QUERY.
            connSQLDestiny.commit();
        }

        this.logger.info("End create table...");
    }

    /**
     * Returns true when the table exists, when the check is off (strFgCreateTable not "S"), or
     * when the lookup throws, so false only means the catalog query ran and returned no row.
     */
    public boolean checkExistTable() {
        boolean blnExistTable = true;
        ResultSet rsTmp;
        String strDestinyTableNameTmp = "", strDestinySchemaTmp = "", strDestinyDatabaseTmp = "";
        LinkedList<String> arrQueryParameters = new LinkedList<String>();
        strDestinyTableNameTmp = this.strDestinyTable;

        // Two parts are read as schema.table and three as database.schema.table; any other count
        // keeps the whole string as the table name.
        if (strDestinyTableNameTmp.indexOf(".") > -1) {
            String[] arrTableParameters = strDestinyTable.split("\\.");
            if (arrTableParameters.length == 2) {
                strDestinySchemaTmp = this.strDestinyTable.split("\\.")[0];
                strDestinyTableNameTmp = this.strDestinyTable.split("\\.")[1];
            }

            if (arrTableParameters.length == 3) {
                strDestinyDatabaseTmp = this.strDestinyTable.split("\\.")[0];
                strDestinySchemaTmp = this.strDestinyTable.split("\\.")[1];
                strDestinyTableNameTmp = this.strDestinyTable.split("\\.")[2];
            }
        }
        if (strFgCreateTable.equals("S")) {

            //Build query of select to check exists table
            if (this.mapDestinyConnection.get("tipo-conexao").equals("ORACLE")) {
                // Table name and owner are bound exactly as given, with no case change.
                this.strSQL = "SELECT TABLE_NAME FROM ALL_TABLES WHERE TABLE_NAME = ?" + (!strDestinySchemaTmp.equals("") ? " AND OWNER = ?" : "");
                arrQueryParameters.add(strDestinyTableNameTmp);
                if (!strDestinySchemaTmp.equals("")) arrQueryParameters.add(strDestinySchemaTmp);
            } else if (this.mapDestinyConnection.get("tipo-conexao").equals("TERADATA")) {
                this.strSQL = "SELECT TABLENAME FROM DBC.TABLESV WHERE TABLENAME = ?" + (!strDestinySchemaTmp.equals("") ? " AND DATABASENAME = ?" : "");
                arrQueryParameters.add(strDestinyTableNameTmp);
                if (!strDestinySchemaTmp.equals("")) arrQueryParameters.add(strDestinySchemaTmp);
            } else if (this.mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || this.mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {
                // Built with no parameters, so it runs through a plain Statement below; only the
                // table name goes through escapeStringLiteral, and the schema is added as is.
                this.strSQL = "SHOW TABLES " + (!strDestinySchemaTmp.equals("") ? " IN " + strDestinySchemaTmp + " LIKE '" + escapeStringLiteral(strDestinyTableNameTmp) + "'" : (" LIKE '" + escapeStringLiteral(strDestinyTableNameTmp) + "'"));
            } else if (this.mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") || this.mapDestinyConnection.get("tipo-conexao").equals("BMC REMEDY")  || this.mapDestinyConnection.get("tipo-conexao").equals("NETEZZA") || this.mapDestinyConnection.get("tipo-conexao").equals("DB2") || this.mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY") || this.mapDestinyConnection.get("tipo-conexao").equals("SAP-HANA")) {
                //Do nothing
            } else {
                //Advanced check table
                this.strSQL = "SELECT TABLE_NAME FROM " + (!strDestinyDatabaseTmp.equals("") ? strDestinyDatabaseTmp + "." : "") + "INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?";

                //PostgreSQL / Redshift look up table names in lowercase
                if (this.mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") || this.mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")) {
                    // Only the table name is lowercased for these two types; schema and catalog
                    // are bound as given.
                    arrQueryParameters.add(strDestinyTableNameTmp.toLowerCase());
                } else {
                    arrQueryParameters.add(strDestinyTableNameTmp);
                }

                // Parameters are added in placeholder order: table, schema, catalog. Example:
                // db.sales.orders queries db.INFORMATION_SCHEMA.TABLES and binds orders, sales,
                // db.
                this.strSQL += " " + (!strDestinySchemaTmp.equals("") ? " AND TABLE_SCHEMA = ?" : "") + (!strDestinyDatabaseTmp.equals("") ? " AND TABLE_CATALOG = ?" : "");
                if (!strDestinySchemaTmp.equals("")) arrQueryParameters.add(strDestinySchemaTmp);
                if (!strDestinyDatabaseTmp.equals("")) arrQueryParameters.add(strDestinyDatabaseTmp);
            }


            //Check if table exist
            try {
                //Execute query
                if (arrQueryParameters.isEmpty()) {
                    // An empty parameter list covers the Hive/Impala text and the types for which
                    // no query is built, where strSQL keeps the text it last held.
                    stmtDestiny = connSQLDestiny.createStatement();
                    rsTmp = stmtDestiny.executeQuery(this.strSQL);
                } else {
                    // Stored in the field so the single close below covers both paths.
                    PreparedStatement pstmtDestiny = connSQLDestiny.prepareStatement(this.strSQL);
                    stmtDestiny = pstmtDestiny;
                    for (int i = 0; i < arrQueryParameters.size(); i++) {
                        pstmtDestiny.setString(i + 1, arrQueryParameters.get(i));
                    }
                    rsTmp = pstmtDestiny.executeQuery();
                }

                //Set false to first check boolean of replacement table
                blnExistTable = false;

                // The loop stops at the first row; any row means the table exists.
                while (rsTmp.next()) {
                    blnExistTable = true;
                    break;
                }

                rsTmp.close();
                rsTmp = null;

                stmtDestiny.close();
                stmtDestiny = null;

            } catch (Exception ex) {
                //Error - show message
                this.logger.info("[JiangETLSQLLoader][" + this.strJobName + "][check if table exist] Error - " + ex.toString());

                //If error, return exist table to locking data movement
                blnExistTable = true;
            }

        }
        return blnExistTable;
    }

    /**
     * Doubles backslashes before escaping quotes; the reverse order would also double the
     * backslash just added for each quote. Example: O'Neil becomes O\'Neil.
     */
    private static String escapeStringLiteral(String strValue) {
        return strValue.replace("\\", "\\\\").replace("'", "\\'");
    }
	
	// Builds the INSERT statement for a spreadsheet row and prepares it on the destination connection.
	public void generateExcelInsert(File fileArrItem, Row rowExcel) throws Exception
	{
		logger.info("Fields detected in the file: "+String.join(",", lstFileLineColumnsOld.toArray(new String[] {})));
		
		// The table is created from the file's own field names only when no column list was given,
		// the flag is "S", the table is absent and none was created yet.
		if (this.strSQLColumnsName.equals("") && strFgCreateTable.equals("S")  && !blnExistTable && !this.blnCreatedTable)
		{
			this.createTable(lstFileLineColumnsOld.toArray(new String[] {}));
			
		}
		
		
		// Any value other than the two handled here skips both branches and uses strSQLColumnsName
		// as already set.
		if (mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER"))
		{
			String strDestinyTableCheckIdentity = strDestinyTable;
			// Strip the schema prefix, the catalog queries below match on the bare table name
			if (strDestinyTableCheckIdentity.indexOf(".") > -1)
			{
				strDestinyTableCheckIdentity = strDestinyTableCheckIdentity.substring(strDestinyTableCheckIdentity.indexOf(".") + 1);
			}
			String strSQLCheckIdentity = "select a.name TABLE_NAME, b.name COLUMN_NAME from sys.objects a inner join sys.columns b on a.object_id = b.object_id where a.name = ? and b.is_identity = 1";
			PreparedStatement stmt2 = connSQLDestiny.prepareStatement(strSQLCheckIdentity);
			stmt2.setString(1, strDestinyTableCheckIdentity);
			ResultSet rsSQLCheckIdentity = stmt2.executeQuery();
			// Only the first row is read; SQL Server allows at most one identity column per table.
			if (rsSQLCheckIdentity.next())
			{
				strDestinyTableIdentityColumn = rsSQLCheckIdentity.getString("COLUMN_NAME");
			}
			
			rsSQLCheckIdentity.close();
			rsSQLCheckIdentity = null;
			stmt2.close();
			stmt2 = null;
			
			if (strDestinyTableIdentityColumn != null && !strDestinyTableIdentityColumn.equals(""))
			{
				
				String strSQLColumns = "SELECT TABLE_NAME, COLUMN_DEFAULT, COLUMN_NAME,DATA_TYPE,CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? ";
				
				stmt2 = connSQLDestiny.prepareStatement(strSQLColumns);
				stmt2.setString(1, strDestinyTableCheckIdentity);
				ArrayList <String> lstColumnsTmp = new ArrayList <String> ();
				ResultSet rsSQLColumns = stmt2.executeQuery();
				while (rsSQLColumns.next())
				{
					lstColumnsTmp.add(rsSQLColumns.getString("COLUMN_NAME"));
				}
				rsSQLColumns.close();
				rsSQLColumns = null;
				stmt2.close();
				stmt2 = null;
				
				for (String strColumnNameTmp : lstColumnsTmp)
				{
					// Names are bracketed, so Id becomes [Id], matching how the identity column is
					// compared below.
					if (!strColumnNameTmp.startsWith("["))
					{
						strColumnNameTmp = "[" + strColumnNameTmp + "]";	
					}
					
					// Leave out the identity column when the file does not provide a value for it
					if (lstFileLineColumnsOld.size() < lstColumnsTmp.size() && (strColumnNameTmp.equals(strDestinyTableIdentityColumn) || strColumnNameTmp.equals("[" + strDestinyTableIdentityColumn + "]")))
					{
						continue;
					}
					if (this.strSQLColumnsName.equals(""))
					{
						this.strSQLColumnsName = (strColumnNameTmp);	
					}else
					{
						this.strSQLColumnsName += ("," + strColumnNameTmp);
					}
				}
				
				// Example: a 5-column table with an identity column and a 5-field file keeps the
				// identity column and turns on IDENTITY_INSERT; a 4-field file skips it instead.
				if (lstFileLineColumnsOld.size() >= lstColumnsTmp.size())
				{
					blnNeedEnableIdentityInsert = true;
				}
			}
		}else if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY"))
		{
			// Parameters are '#'-separated; only KEY_PATH is used, the others are recognised and
			// ignored.
			for (String strParameterItem : mapDestinyConnection.get("string-conexao").split("#"))
			{
				if (strParameterItem.startsWith("SERVICE_ACCOUNT_ID="))
				{
					
				}else if (strParameterItem.startsWith("KEY_PATH="))
				{
					// Takes the text after the first '=', then collapses each doubled backslash to
					// one, so C:\\keys\\a.json becomes C:\keys\a.json.
					strJSONCredentialPath = strParameterItem.split("=")[1].replace("\\\\", "\\");
				}else if (strParameterItem.startsWith("PROJECT="))
				{
					
				}else if (strParameterItem.startsWith("ADD_PROJECTS="))
				{
					
				}else if (strParameterItem.startsWith("ADD_PROJECTS="))
				{
					
				}else if (strParameterItem.startsWith("OAUTH_TYPE="))
				{
					
				}else if (strParameterItem.startsWith("HOST="))
				{
					
				}else if (strParameterItem.startsWith("PORT="))
				{
					
				}
			}
			
			if (this.strSQLColumnsName == null || this.strSQLColumnsName.equals(""))
			{
				BigQueryUtils bqu = new BigQueryUtils(mapConnection, JiangETLMultiServer.strUserName, launcherJETL.getHomeDir(), strJSONCredentialPath);
				// The keys of the returned map give the column names in map order, joined with ",
				// ".
				LinkedHashMap <String, String> lstColumns = bqu.getColumnsTable(strDestinyTable, this.connSQLDestiny);
				
				this.strSQLColumnsName = "";
				for (String strKeyColumnName : lstColumns.keySet())
				{
					this.strSQLColumnsName += (!this.strSQLColumnsName.equals("")? ", ":"")+strKeyColumnName;
				}
			}
			// Splits and trims the list, so "a, b" gives {"a","b"}.
			this.arrDestinyColumns = Arrays.stream(this.strSQLColumnsName.split(",")).map(String::trim).toArray(String[]::new);
		}
		
		
		this.strSQL = "INSERT INTO " + this.strDestinyTable;
		if (!this.strSQLColumnsName.equals(""))
		{
			this.strSQL += " ( " + this.strSQLColumnsName + " ) ";
		}
		
		// A non-empty index order drives the VALUES list. Example: {"0","<<FILENAME>>","2"} for
		// x.xlsx gives ?,'x.xlsx',? and adds 2 to totalColumns.
		if (!strIndexOrderTmp.equals(""))
		{
			// Placeholders like <<FILENAME>> are written as literals, every other column becomes a parameter
			String strSQLColumnsValues = "";
			for (int intColumns = 0; intColumns < this.arrIndexOrder.length; intColumns++) {
				if (intColumns > 0)
					strSQLColumnsValues += ",";
				if (arrIndexOrder[intColumns].equals("<<FILENAME>>"))
				{
					// Single quotes are doubled so a name like O'Neil.xlsx stays a valid literal:
					// 'O''Neil.xlsx'.
					strSQLColumnsValues += "'"+fileArrItem.getName().replace("'", "''")+"'";
				}else if (arrIndexOrder[intColumns].equals("<<CURRENT_DATE>>"))
				{
					// Uses the longCurrentTime field rather than the clock.
					strSQLColumnsValues += "'"+this.sdfCurrentDate.format(longCurrentTime)+"'";
				}else if (arrIndexOrder[intColumns].equals("<<CURRENT_DATETIME>>"))
				{
					strSQLColumnsValues += "'"+this.sdfCurrentDateTime.format(longCurrentTime)+"'";
				}else if (arrIndexOrder[intColumns].equals("<<FILE_MODIFIED_DATE>>"))
				{
					strSQLColumnsValues += "'"+this.sdfCurrentDateTime.format(fileArrItem.lastModified())+"'";
				}else
				{
					strSQLColumnsValues += "?";
					totalColumns++;	
				}
			}
			
			
			this.strSQL += " VALUES (";
			this.strSQL += strSQLColumnsValues +" ";
			
			
		}else
		{
			this.strSQL += " VALUES (";
			// One '?' per non-null cell of the given row, so a row with three cells gives VALUES
			// (?,?,?.
			for (Cell cell : rowExcel)
			{
				if (cell != null)
				{
					if (totalColumns > 0)
					{
						this.strSQL += (",");		
					}
					
					this.strSQL += ("?");		
					totalColumns++;
					if (startColumn == -1)
					{
						startColumn = cell.getColumnIndex();
					}
				}
			}
		}
		// Closes the VALUES list opened by either branch.
		this.strSQL += (")");	
		

		// Enabled before the statement is prepared. The setting lasts for the session on this
		// connection, and SQL Server allows it on only one table per session.
		if (blnNeedEnableIdentityInsert)
		{
			Statement stmtEnableIdentityInsert = connSQLDestiny.createStatement();
			stmtEnableIdentityInsert.executeUpdate("SET IDENTITY_INSERT " + this.strDestinyTable + " ON");
			
			stmtEnableIdentityInsert.close();
			stmtEnableIdentityInsert = null;
		}
		// Prepared but not executed or bound here; callers use pstmtDestiny.
		this.pstmtDestiny = connSQLDestiny.prepareStatement(this.strSQL);
		
	}

	public void excelLoader(File[] files,File dir) throws Exception{		
		String strTrimField = "N";
		
	    if (strFilenameConfig.indexOf("TRIM_COLUMNS=")>=0){
	    	String[] arrFlatFileParameters = strFilenameConfig.split("<<JETL:SEP>>");
	    	for (String strItemParameter : arrFlatFileParameters) {
	    		if (strItemParameter.startsWith("TRIM_COLUMNS=")){
	    			String[] tmpTrimField = strItemParameter.split("=");	    			
	    			strTrimField = tmpTrimField[1];
	    		}			
	    	}		    	
	    }	    
	    
	    LinkedHashMap<String, String> mapReplaceText = new LinkedHashMap<String, String>();
	    if (strFilenameConfig.indexOf("REPLACE_TEXT=")>=0){
	    	String[] arrFlatFileParameters = strFilenameConfig.split("<<JETL:SEP>>");
	    	for (String strItemParameter : arrFlatFileParameters) {
	    		if (strItemParameter.startsWith("REPLACE_TEXT=")){
	    			String[] tmpReplaceText = strItemParameter.split("=")[1].split("\\|JETL:SEP\\|<->\\|JETL:SEP\\|");
	    			if (tmpReplaceText.length==1){
	    				mapReplaceText.put(tmpReplaceText[0], "");
	    			}else if (tmpReplaceText.length==2){
	    				mapReplaceText.put(tmpReplaceText[0], tmpReplaceText[1]);	    				
	    			}
	    		}			
	    	}		    	
	    }
	    
		String strReplaceNullField = "N";
		
	    if (strFilenameConfig.indexOf("REPLACE_NULL_VALUE=")>=0){
	    	String[] arrFlatFileParameters = strFilenameConfig.split("<<JETL:SEP>>");
	    	for (String strItemParameter : arrFlatFileParameters) {
	    		if (strItemParameter.startsWith("REPLACE_NULL_VALUE=")){
	    			String[] tmpTrimField = strItemParameter.split("=");	    			
	    			strReplaceNullField = tmpTrimField[1];
	    		}			
	    	}		    	
	    }	    

	    String strSkipAdditionalRows = "0";
	    if (strFilenameConfig.indexOf("SKIP_ROWS=")>=0){
	    	String[] arrFlatFileParameters = strFilenameConfig.split("<<JETL:SEP>>");
	    	for (String strItemParameter : arrFlatFileParameters) {
	    		if (strItemParameter.startsWith("SKIP_ROWS=")){
	    			String[] tmpTrimField = strItemParameter.split("=");	    			
	    			strSkipAdditionalRows = tmpTrimField[1];
	    		}			
	    	}		    	
	    }
	    
	    String strIndexOrder = "";
	    if (strFilenameConfig.indexOf("<<JETL:SEP>>INDEX_ORDER=")>=0){
	    	String[] arrFlatFileParameters = strFilenameConfig.split("<<JETL:SEP>>");
			strFilenameConfig = "";	    	
	    	for (String strItemParameter : arrFlatFileParameters) {
	    		if (strItemParameter.startsWith("INDEX_ORDER=")){
	    			String[] tmpTrimField = strItemParameter.split("=");	    			
	    			strIndexOrder = tmpTrimField[1];
	    		}else{
					strFilenameConfig += strFilenameConfig.equals("")?strItemParameter:"<<JETL:SEP>>"+strItemParameter;	    			
	    		}			
	    	}		    	
	    }
	    
		ArrayList<Integer> arrLstFormatted = new ArrayList<Integer>();
	    arrIndexOrder = strIndexOrder.split(",", -1);
	    for (int i=0;i<arrIndexOrder.length;i++){
	    	if (arrIndexOrder[i].indexOf("#")>-1){
	    		arrLstFormatted.add(i);
	    		arrIndexOrder[i] = arrIndexOrder[i].split("#")[0];
	    	}	    	
	    }
	    
	    String strSkipRowsOrig = strSkipRows;
	    if (StringUtils.isNumeric(strSkipAdditionalRows)){
	    	strSkipRows = String.valueOf((Integer.valueOf(strSkipRows)+Integer.valueOf(strSkipAdditionalRows)));
	    }
		
		lstFileLineColumnsOld = new LinkedList<String>();
		
		if (files!=null){
			for(File f:files){
				LinkedHashMap<File,String> arrExtractedFiles = new LinkedHashMap<File,String>(); 
				if (strUncompressBeforeLoader.equals("ZIP")){
					if (f.toString().toLowerCase().endsWith(".zip")){
						JiangETLZipper zip = new JiangETLZipper();
						arrExtractedFiles = zip.extrairZip(f, dir);						
					}else{
						continue;
					}					
				}else if (strUncompressBeforeLoader.equals("GZIP")){
					if (f.toString().toLowerCase().endsWith(".gz")){
						JiangETLZipper zip = new JiangETLZipper();
						arrExtractedFiles = zip.extrairGZIP(f, dir);						
					}else{
						continue;
					}
				}else if (strUncompressBeforeLoader.equals("RAR")){
					if (f.toString().toLowerCase().endsWith(".rar")){
						JiangETLZipper zip = new JiangETLZipper();
						arrExtractedFiles = zip.extrairRAR(f, dir);						
					}else{
						continue;
					}					
				}else if (strUncompressBeforeLoader.equals("7Z")){
					if (f.toString().toLowerCase().endsWith(".7z")){
						JiangETLZipper zip = new JiangETLZipper();
						arrExtractedFiles = zip.extrair7z(f, dir);						
					}else{
						continue;
					}					
				}else{
					arrExtractedFiles.put(f, "FILE");
				}

				strIndexOrderTmp = "";				

				for (File fileArrItem : arrExtractedFiles.keySet()){
					if (arrExtractedFiles.get(fileArrItem).equals("FOLDER")){
						continue;
					}
					
					String strFilenameData = fileArrItem.toString();

					strIndexOrderTmp = strIndexOrder;
					
					logger.info("[JiangETLSQLLoader]["+strLoaderName+"][execute] Excel - Loading file "+strFilenameData+" into the table "+ strDestinyTable +".");
					
					FileInputStream file = new FileInputStream(new File(strFilenameData));

					int totalRecords = 0;					
					
					connSQLDestiny = jUtils.getConnection(intConnectionId,mapConnection,JiangETLMultiServer.strHomeDir,intCommitSize);

			  		blnNeedEnableIdentityInsert = false;
					
					lstFileLineColumnsOld.clear();
					
			  		strSQLColumnsName = "";			  			
					strDestinyTableIdentityColumn = "";			  			
				  			
					pstmtDestiny = null;
					
					//Get the workbook instance for the Excel file 
					ArrayList<String> lstSheet = new ArrayList<String>();
					
					String strFullFileNameTmp = "";
					
					if (strFilenameData.endsWith(".xlsb") || strFilenameData.endsWith(".XLSB")){
						com.aspose.cells.Workbook wb = new com.aspose.cells.Workbook(strFilenameData);
						File fileTmp = new File(strFilenameData);
						String fileNameTmp = fileTmp.getName().substring(0, fileTmp.getName().length()-4)+".xlsx";
						strFullFileNameTmp = launcherJETL.getHomeDir()+"/tmp/"+fileNameTmp;
						FileUtils.deleteQuietly(new File(strFullFileNameTmp));
						// save as XLSX
						wb.save(strFullFileNameTmp, 6);
						wb.dispose();
						
						try{
							InputStream is = new FileInputStream(new File(strFullFileNameTmp));
							workbookSR = StreamingReader.builder().rowCacheSize(100).bufferSize(4096).open(is);
				        } catch (Exception ex) {
				        	try{
								workbookSR = new XSSFWorkbook(new FileInputStream(strFullFileNameTmp));
				        	} catch (OfficeXmlFileException | OLE2NotOfficeXmlFileException ex2) {
								workbookSR = new HSSFWorkbook(new FileInputStream(strFullFileNameTmp));
							}							
				        }
						
					}else if (strFilenameData.endsWith(".xlsx") || strFilenameData.endsWith(".XLSX")){
				        try {
				            //Creating Input Stream
				            InputStream is = new FileInputStream(new File(strFilenameData));
				            
				            workbookSR = StreamingReader.builder().rowCacheSize(100).bufferSize(4096).open(is);
				        } catch (Exception ex) {
				        	try{
								workbookSR = new XSSFWorkbook(new FileInputStream(strFilenameData));
				        	} catch (OfficeXmlFileException | OLE2NotOfficeXmlFileException ex2) {
								workbookSR = new HSSFWorkbook(new FileInputStream(strFilenameData));
							}							
				        }					
				        
					}else{					
						try{
							workbookSR = new XSSFWorkbook(new FileInputStream(strFilenameData));
			        	} catch (OfficeXmlFileException | OLE2NotOfficeXmlFileException ex2) {
							workbookSR = new HSSFWorkbook(new FileInputStream(strFilenameData));
						}						
					}
				    
				    
					if (strFilenameConfig.indexOf("SHEETNAME=")>=0){
				    	String[] arrExcelParameters = strFilenameConfig.split("<<JETL:SEP>>");
				    	for (String excelSheetName : arrExcelParameters) {
				    		if (excelSheetName.startsWith("SHEETNAME=")){
				    			String[] tmpExcelSheetName = excelSheetName.split("=");
				    			lstSheet.add(tmpExcelSheetName[1]);	    			
				    		}			
				    	}					
					}else{
						for (Sheet sheet : workbookSR) {
							if (!sheet.getSheetName().equals("Evaluation Warning")){
								lstSheet.add(sheet.getSheetName());
							}
				        }					
					}
					
				    Sheet sheet = null;
				    totalRecords = 0;
					totalColumns = 0;
					int tmpColumnNum = 0;
					int rowNumber = 0;
			    	startColumn = -1;
			    	String strCellValue = "";
			    	strSQL = "";
			    	boolean blnEmptyRow = false;				    
				    for (String strSheetName:lstSheet){
					 	
					 	try{
							sheet = workbookSR.getSheet(strSheetName);
					 	}catch(Exception ex){
					 		try {
								file.close();
							} catch (Exception e) {
								//Do Nothing
							}
				    		throw new Exception("Sheet cannot be found. Please check the Sheet Name in Loader Config.");
					 	}				    
					    
					    rowNumber = 0;
					    //For each row, iterate through all the columns
						for (Row r : sheet) {
							if (rowNumber == Integer.valueOf(strSkipAdditionalRows)){
								if (!strIndexOrderTmp.equals("")){
									if (strIndexOrder.indexOf("*")>-1){
										String strIndexOrderTmp2 = "";
										int headerColumnCount=0;
										for (Cell c : r){
											if (c!=null){
												strIndexOrderTmp2 += (headerColumnCount==0?"":",")+String.valueOf(c.getColumnIndex()+1);
												headerColumnCount++;
											}
										}	
										strIndexOrder = strIndexOrder.replace("*", strIndexOrderTmp2);
									    arrLstFormatted = new ArrayList<Integer>();
									    arrIndexOrder = strIndexOrder.split(",", -1);
									    for (int i=0;i<arrIndexOrder.length;i++){
									    	if (arrIndexOrder[i].indexOf("#")>-1){
									    		arrLstFormatted.add(i);
									    		arrIndexOrder[i] = arrIndexOrder[i].split("#")[0];
									    	}	    	
									    }
										strIndexOrderTmp = strIndexOrder;										
									}
									
									for (int intColumns = 0; intColumns < arrIndexOrder.length; intColumns++) {
										if (arrIndexOrder[intColumns].equals("<<FILENAME>>")){
											lstFileLineColumnsOld.add("JETL_FILENAME");
										}else if (arrIndexOrder[intColumns].equals("[NULL]")){
											lstFileLineColumnsOld.add("JETL_NULL_COLUMN");
										}else if (arrIndexOrder[intColumns].equals("<<CURRENT_DATE>>")){
											lstFileLineColumnsOld.add("JETL_CURRENT_DATE");														
										}else if (arrIndexOrder[intColumns].equals("<<CURRENT_DATETIME>>")){
											lstFileLineColumnsOld.add("JETL_CURRENT_DATETIME");														
										}else if (arrIndexOrder[intColumns].equals("<<ROW_NUMBER>>")){
											lstFileLineColumnsOld.add("JETL_ROW_NUMBER");																										
										}else if (arrIndexOrder[intColumns].equals("<<GUID>>")){
											lstFileLineColumnsOld.add("JETL_GUID");
										}else if (arrIndexOrder[intColumns].equals("<<FILE_MODIFIED_DATE>>")){
											lstFileLineColumnsOld.add("JETL_FILE_MODIFIED_DATE");											
										}else{
											
											if (!NumberUtils.isNumber(arrIndexOrder[intColumns])){
												
												lstFileLineColumnsOld.add(JiangUtils.getColumnNameFormatted(arrIndexOrder[intColumns],lstFileLineColumnsOld));
												
											}else{
												
												if (r.getCell((Integer.parseInt(arrIndexOrder[intColumns]))-1)!=null){
													
													Cell cellValue = r.getCell((Integer.parseInt(arrIndexOrder[intColumns]))-1);													
													
													strCellValue = cellValue.getStringCellValue();
													
													if (strTrimField.equals("S")){
														strCellValue = strCellValue.trim();									
													}
													
													if (strReplaceNullField.equals("S")){
														strCellValue = strCellValue.replaceAll("\u0000", "");								
													}
													
													for (String strKey : mapReplaceText.keySet()) {
													    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
													}													
													
													lstFileLineColumnsOld.add(strCellValue);
												}															
											}	
										}
									}
									
								}else{
									for (Cell c : r) {
										if (c!=null){
											strCellValue = c.getStringCellValue();
											
											if (strTrimField.equals("S")){
												strCellValue = strCellValue.trim();									
											}
											
											if (strReplaceNullField.equals("S")){
												strCellValue = strCellValue.replaceAll("\u0000", "");								
											}											
											
											for (String strKey : mapReplaceText.keySet()) {
											    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
											}													
											
											lstFileLineColumnsOld.add(strCellValue);														
										}
									} 						
								}							
								
								if (strSQL.equals("")){
									generateExcelInsert(fileArrItem,r);
								}
							}
							
							if (rowNumber > Integer.valueOf(strSkipAdditionalRows) || Integer.valueOf(strSkipRowsOrig)==0){
								
								tmpColumnNum = 1;
								blnEmptyRow = true;
								if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
									rowContent = new HashMap<String,Object>();
								}								
								if (!strIndexOrderTmp.equals("")){
									for (int intColumns = 0; intColumns < arrIndexOrder.length; intColumns++) {														
											// These columns bind no statement parameter, so tmpColumnNum is not advanced
											if (arrIndexOrder[intColumns].equals("<<FILENAME>>")){
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<fileArrItem.getName().length())){
													increaseSizeColumn(intColumns,fileArrItem.getName().length());
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],fileArrItem.getName());
												}
												continue;
												
											}else if (arrIndexOrder[intColumns].equals("<<CURRENT_DATE>>")){
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<10)){
													increaseSizeColumn(intColumns,10);
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],sdfCurrentDate.format(longCurrentTime));
												}
												continue;
												
											}else if (arrIndexOrder[intColumns].equals("<<CURRENT_DATETIME>>")){
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<20)){
													increaseSizeColumn(intColumns,20);
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],sdfCurrentDateTime.format(longCurrentTime));
												}
												continue;
												
											}else if (arrIndexOrder[intColumns].equals("<<ROW_NUMBER>>")){
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<String.valueOf(totalRecords+1).length())){
													increaseSizeColumn(intColumns,String.valueOf(totalRecords+1).length());
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],String.valueOf(totalRecords+1));	
												}else{
													pstmtDestiny.setString(tmpColumnNum, String.valueOf(totalRecords+1));
												}
												
											}else if (arrIndexOrder[intColumns].equals("<<GUID>>")){
												guidTmp = String.valueOf(Generators.timeBasedGenerator().generate());
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<guidTmp.length())){
													increaseSizeColumn(intColumns,guidTmp.length());
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],guidTmp);
												}else{
													pstmtDestiny.setString(tmpColumnNum, guidTmp);
												}												
												
											}else if (arrIndexOrder[intColumns].equals("<<FILE_MODIFIED_DATE>>")){
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<20)){
													increaseSizeColumn(intColumns,20);
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],sdfCurrentDateTime.format(fileArrItem.lastModified()));	
												}
												continue;
												
											}else if (arrIndexOrder[intColumns].equals("[NULL]")){
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],null);
												}else{													
													pstmtDestiny.setNull(tmpColumnNum, java.sql.Types.VARCHAR);
												}												
												
											}else if (!NumberUtils.isNumber(arrIndexOrder[intColumns])){
												
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<arrIndexOrder[intColumns].length())){
													increaseSizeColumn(intColumns,arrIndexOrder[intColumns].length());
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],arrIndexOrder[intColumns]);
												}else{													
													pstmtDestiny.setString(tmpColumnNum, arrIndexOrder[intColumns]);
												}												
												
											}else if ((arrLstFormatted.contains(new Integer(intColumns)) && (r.getCell((Integer.parseInt(arrIndexOrder[intColumns]))-1)!=null))){
												
												blnEmptyRow = false;
												Cell cellValue = r.getCell((Integer.parseInt(arrIndexOrder[intColumns]))-1);
												
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<cellValue.getStringCellValue().length())){
													increaseSizeColumn(intColumns,cellValue.getStringCellValue().length());
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getStringCellValue());
												}else{													
													pstmtDestiny.setString(tmpColumnNum, cellValue.getStringCellValue());
												}

											}else if (r.getCell((Integer.parseInt(arrIndexOrder[intColumns]))-1)!=null){
												
												Cell cellValue = r.getCell((Integer.parseInt(arrIndexOrder[intColumns]))-1);
												
												switch (cellValue.getCellType()) {
													case Cell.CELL_TYPE_NUMERIC: {
														blnEmptyRow = false;
														if (DateUtil.isCellDateFormatted(cellValue)) {
															if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length())){
																increaseSizeColumn(intColumns,(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length());
															}													
															
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																rowContent.put(arrDestinyColumns[tmpColumnNum - 1],new Timestamp(cellValue.getDateCellValue().getTime()));
															}else if (mapDestinyConnection.get("tipo-conexao").equals("TERADATA") && strTrimField.equals("S") || blnCreatedTable){
																pstmtDestiny.setString(tmpColumnNum, sdfCurrentDateTime.format(new Timestamp(cellValue.getDateCellValue().getTime())));																	
															}else{
																if ((cellValue.getDateCellValue().getYear()<=10000) && (cellValue.getDateCellValue().getYear()>=-10000)){
																	pstmtDestiny.setTimestamp(tmpColumnNum, new Timestamp(cellValue.getDateCellValue().getTime()));
																}else{
					                                                pstmtDestiny.setNull(tmpColumnNum, java.sql.Types.TIMESTAMP);
																}
															}													
														} else { 															
															if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new BigDecimal(cellValue.getNumericCellValue())).toString().length())){
																increaseSizeColumn(intColumns,(new BigDecimal(cellValue.getNumericCellValue())).toString().length());
															}
															
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																rowContent.put(arrDestinyColumns[tmpColumnNum - 1],new BigDecimal(cellValue.getNumericCellValue()));
															}else{
																pstmtDestiny.setBigDecimal(tmpColumnNum, new BigDecimal(cellValue.getNumericCellValue()));
															}
														}
														break; 
													}
													case Cell.CELL_TYPE_STRING: {
														blnEmptyRow = false;
														strCellValue = cellValue.getStringCellValue();
														
														if (strTrimField.equals("S")){
															strCellValue = strCellValue.trim();									
														}
														
														if (strReplaceNullField.equals("S")){
															strCellValue = strCellValue.replaceAll("\u0000", "");								
														}
														
														for (String strKey : mapReplaceText.keySet()) {
														    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
														}
														
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
															increaseSizeColumn(intColumns,strCellValue.length());
														}														
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);
														}else{															
															pstmtDestiny.setString(tmpColumnNum, strCellValue);	
														}
														break; }
													case Cell.CELL_TYPE_BLANK:
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],"");
														}else{
															pstmtDestiny.setString(tmpColumnNum, "");
														}
														break;
													case Cell.CELL_TYPE_FORMULA: {
														blnEmptyRow = false;
														try {
															strCellValue = cellValue.getStringCellValue();
															if (strCellValue.startsWith("\"")){
																strCellValue = strCellValue.substring(1); 
															}														
															if (strCellValue.endsWith("\"")){														
																strCellValue = strCellValue.substring(0, strCellValue.length()-1); 
															}
															
															if (strTrimField.equals("S")){
																strCellValue = strCellValue.trim();									
															}
															
															if (strReplaceNullField.equals("S")){
																strCellValue = strCellValue.replaceAll("\u0000", "");								
															}
															
															for (String strKey : mapReplaceText.keySet()) {
															    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
															}															
															
															if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
																increaseSizeColumn(intColumns,strCellValue.length());
															}															
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);	
															}else{																
																pstmtDestiny.setString(tmpColumnNum, strCellValue);																
															}
															break; 
														} catch(Exception ex) {
															try {
																if (DateUtil.isCellDateFormatted(cellValue)) {																	
																	if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length())){
																		increaseSizeColumn(intColumns,(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length());
																	}																	
																	pstmtDestiny.setTimestamp(tmpColumnNum, new Timestamp(cellValue.getDateCellValue().getTime()));
																} else { 
																	if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new Double(cellValue.getNumericCellValue()).toString().length()))){
																		increaseSizeColumn(intColumns,(new Double(cellValue.getNumericCellValue()).toString().length()));
																	}
																	if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																		rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getNumericCellValue());
																	}else{																		
																		pstmtDestiny.setDouble(tmpColumnNum, cellValue.getNumericCellValue());
																	}																	
																}
																break; }
															catch(Exception ex1) {
																try {
																	if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																		rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getBooleanCellValue());
																	}else{																		
																		pstmtDestiny.setBoolean(tmpColumnNum, cellValue.getBooleanCellValue());
																	}																	
																	break; 
																}																	
																catch(Exception ex2) {															    
																	pstmtDestiny.setString(tmpColumnNum, "");
																	break; 
																}
															}								    
														}
													}
													case Cell.CELL_TYPE_BOOLEAN: {
														blnEmptyRow = false;
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new Boolean(cellValue.getBooleanCellValue()).toString().length()))){
															increaseSizeColumn(intColumns,(new Boolean(cellValue.getBooleanCellValue()).toString().length()));
														}														
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getBooleanCellValue());
														}else{															
															pstmtDestiny.setBoolean(tmpColumnNum, cellValue.getBooleanCellValue());
														}														
														break; }
													case Cell.CELL_TYPE_ERROR:
														blnEmptyRow = false;
														try {
															strCellValue = cellValue.getStringCellValue().replace("ERROR:  ", "");
															if (strCellValue.startsWith("\"")){
																strCellValue = strCellValue.substring(1); 
															}														
															if (strCellValue.endsWith("\"")){														
																strCellValue = strCellValue.substring(0, strCellValue.length()-1); 
															}
															
															if (strTrimField.equals("S")){
																strCellValue = strCellValue.trim();									
															}
															
															if (strReplaceNullField.equals("S")){
																strCellValue = strCellValue.replaceAll("\u0000", "");								
															}
															
															for (String strKey : mapReplaceText.keySet()) {
															    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
															}															
															
															if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
																increaseSizeColumn(intColumns,strCellValue.length());
															}															
															if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<cellValue.getStringCellValue().length())){
																increaseSizeColumn(intColumns,cellValue.getStringCellValue().length());
															}
															
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);	
															}else{
																pstmtDestiny.setString(tmpColumnNum, strCellValue);
															}															
															break; } 
														catch(Exception ex) {
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getStringCellValue().replace("ERROR:  ", ""));
															}else{																
																pstmtDestiny.setString(tmpColumnNum, cellValue.getStringCellValue().replace("ERROR:  ", ""));
															}															
															break; 
														}														
													default:
														blnEmptyRow = false;
														try {
															strCellValue = cellValue.getStringCellValue().replace("ERROR:  ", "");
															if (strCellValue.startsWith("\"")){
																strCellValue = strCellValue.substring(1); 
															}														
															if (strCellValue.endsWith("\"")){														
																strCellValue = strCellValue.substring(0, strCellValue.length()-1); 
															}
															
															if (strTrimField.equals("S")){
																strCellValue = strCellValue.trim();									
															}
															
															if (strReplaceNullField.equals("S")){
																strCellValue = strCellValue.replaceAll("\u0000", "");								
															}
															
															for (String strKey : mapReplaceText.keySet()) {
															    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
															}															
															
															if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
																increaseSizeColumn(intColumns,strCellValue.length());
															}															
															if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<cellValue.getStringCellValue().length())){
																increaseSizeColumn(intColumns,cellValue.getStringCellValue().length());
															}
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);
															}else{																
																pstmtDestiny.setString(tmpColumnNum, strCellValue);
															}															
															break; } 
														catch(Exception ex) {
															pstmtDestiny.setString(tmpColumnNum, cellValue.getStringCellValue());
															break; }
												}												
												
											}else{
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],null);
												}else{													
													pstmtDestiny.setNull(tmpColumnNum, java.sql.Types.VARCHAR);
												}												
											}
										tmpColumnNum++;
									}
									
								}else{								
									for (int intColumns = 0; intColumns < totalColumns; intColumns++) {
										if (r.getCell(startColumn + intColumns)!=null){
											
											Cell cellValue = r.getCell(startColumn + intColumns);
											
											switch (cellValue.getCellType()) {
												case Cell.CELL_TYPE_NUMERIC: {
													blnEmptyRow = false;
													if (DateUtil.isCellDateFormatted(cellValue)) {
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(sdfCurrentDateTime.format(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length()))){
															increaseSizeColumn(intColumns,(sdfCurrentDateTime.format(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length()));
														}														
														
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],new Timestamp(cellValue.getDateCellValue().getTime()));
														}else if (mapDestinyConnection.get("tipo-conexao").equals("TERADATA") && strTrimField.equals("S") || blnCreatedTable){
															pstmtDestiny.setString(tmpColumnNum, sdfCurrentDateTime.format(new Timestamp(cellValue.getDateCellValue().getTime())));
														}else{
															if ((cellValue.getDateCellValue().getYear()<=10000) && (cellValue.getDateCellValue().getYear()>=-10000)){
																pstmtDestiny.setTimestamp(tmpColumnNum, new Timestamp(cellValue.getDateCellValue().getTime()));
															}else{
                                                                pstmtDestiny.setNull(tmpColumnNum, java.sql.Types.TIMESTAMP);
															}
														}														
													} else { 														
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<String.valueOf(new BigDecimal(cellValue.getNumericCellValue())).length())){
															if (mapDestinyConnection.get("tipo-conexao").equals("TERADATA")){
																increaseSizeColumn(intColumns,(new BigDecimal(cellValue.getNumericCellValue())).toPlainString().trim().length());
															}else{
																increaseSizeColumn(intColumns,String.valueOf(new BigDecimal(cellValue.getNumericCellValue())).length());
															}
														}
														
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],(blnCreatedTable?String.valueOf(new BigDecimal(cellValue.getNumericCellValue())):new BigDecimal(cellValue.getNumericCellValue())));
														}else{
															if (blnCreatedTable){
																pstmtDestiny.setString(tmpColumnNum, String.valueOf(new BigDecimal(cellValue.getNumericCellValue())));	
															}else{																																								
																if (mapDestinyConnection.get("tipo-conexao").equals("TERADATA") && strTrimField.equals("S")){
																	pstmtDestiny.setString(tmpColumnNum,(new BigDecimal(cellValue.getNumericCellValue())).toPlainString().trim());
																}else{
																	pstmtDestiny.setBigDecimal(tmpColumnNum, new BigDecimal(cellValue.getNumericCellValue()));
																}
															}															
														}														
													}
													break; 
												}
												case Cell.CELL_TYPE_STRING: {
													blnEmptyRow = false;
													strCellValue = cellValue.getStringCellValue();
													
													if (strTrimField.equals("S")){
														strCellValue = strCellValue.trim();									
													}
													
													if (strReplaceNullField.equals("S")){
														strCellValue = strCellValue.replaceAll("\u0000", "");								
													}
													
													for (String strKey : mapReplaceText.keySet()) {
													    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
													}															
													
													if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
														increaseSizeColumn(intColumns,strCellValue.length());
													}
													if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
														rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);
													}else{
														pstmtDestiny.setString(tmpColumnNum, strCellValue);
													}														
													break; }
												case Cell.CELL_TYPE_BLANK:
													if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
														rowContent.put(arrDestinyColumns[tmpColumnNum - 1],"");
													}else{
														pstmtDestiny.setString(tmpColumnNum, "");
													}													
													break;
												case Cell.CELL_TYPE_FORMULA: {
													blnEmptyRow = false;
													try {
														strCellValue = cellValue.getStringCellValue();
														if (strCellValue.startsWith("\"")){
															strCellValue = strCellValue.substring(1); 
														}														
														if (strCellValue.endsWith("\"")){														
															strCellValue = strCellValue.substring(0, strCellValue.length()-1); 
														}
														
														if (strTrimField.equals("S")){
															strCellValue = strCellValue.trim();									
														}
														
														if (strReplaceNullField.equals("S")){
															strCellValue = strCellValue.replaceAll("\u0000", "");								
														}
														
														for (String strKey : mapReplaceText.keySet()) {
														    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
														}															
														
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
															increaseSizeColumn(intColumns,strCellValue.length());
														}														
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);
														}else{
															pstmtDestiny.setString(tmpColumnNum, strCellValue);
														}															
														break; } 
													catch(Exception ex) {
														try {
															if (DateUtil.isCellDateFormatted(cellValue)) {																
																if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length())){
																	increaseSizeColumn(intColumns,(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length());
																}																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																	rowContent.put(arrDestinyColumns[tmpColumnNum - 1],new Timestamp(cellValue.getDateCellValue().getTime()));
																}else{
																	pstmtDestiny.setTimestamp(tmpColumnNum, new Timestamp(cellValue.getDateCellValue().getTime()));
																}															
															} else { 
																if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new Double(cellValue.getNumericCellValue()).toString().length()))){
																	increaseSizeColumn(intColumns,(new Double(cellValue.getNumericCellValue()).toString().length()));
																}																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																	rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getNumericCellValue());
																}else{
																	pstmtDestiny.setDouble(tmpColumnNum, cellValue.getNumericCellValue());
																}															
															}
															break; }
														catch(Exception ex1) {
															try {
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																	rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getBooleanCellValue());
																}else{
																	pstmtDestiny.setBoolean(tmpColumnNum, cellValue.getBooleanCellValue());
																}															
																break; 
															}																
															catch(Exception ex2) {
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																	rowContent.put(arrDestinyColumns[tmpColumnNum - 1],"");
																}else{																
																	pstmtDestiny.setString(tmpColumnNum, "");
																}															
																break; 
															}
														}								    
													}
												}
												case Cell.CELL_TYPE_BOOLEAN: {
													blnEmptyRow = false;
													if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new Boolean(cellValue.getBooleanCellValue()).toString().length()))){
														increaseSizeColumn(intColumns,(new Boolean(cellValue.getBooleanCellValue()).toString().length()));
													}													
													if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
														rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getBooleanCellValue());
													}else{
														pstmtDestiny.setBoolean(tmpColumnNum, cellValue.getBooleanCellValue());
													}													
													break; }
												case Cell.CELL_TYPE_ERROR:
													blnEmptyRow = false;
													try {
														strCellValue = cellValue.getStringCellValue().replace("ERROR:  ", "");
														if (strCellValue.startsWith("\"")){
															strCellValue = strCellValue.substring(1); 
														}														
														if (strCellValue.endsWith("\"")){														
															strCellValue = strCellValue.substring(0, strCellValue.length()-1); 
														}
														
														if (strTrimField.equals("S")){
															strCellValue = strCellValue.trim();									
														}
														
														if (strReplaceNullField.equals("S")){
															strCellValue = strCellValue.replaceAll("\u0000", "");								
														}
														
														for (String strKey : mapReplaceText.keySet()) {
														    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
														}															
														
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
															increaseSizeColumn(intColumns,strCellValue.length());
														}														
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);
														}else{															
															pstmtDestiny.setString(tmpColumnNum, strCellValue);
														}															
														break; } 
													catch(Exception ex) {
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getStringCellValue().replace("ERROR:  ", ""));
														}else{															
															pstmtDestiny.setString(tmpColumnNum, cellValue.getStringCellValue().replace("ERROR:  ", ""));
														}														
														break; }													
												default:
													blnEmptyRow = false;
													try {
														strCellValue = cellValue.getStringCellValue().replace("ERROR:  ", "");
														if (strCellValue.startsWith("\"")){
															strCellValue = strCellValue.substring(1); 
														}														
														if (strCellValue.endsWith("\"")){														
															strCellValue = strCellValue.substring(0, strCellValue.length()-1); 
														}
														
														if (strTrimField.equals("S")){
															strCellValue = strCellValue.trim();									
														}
														
														if (strReplaceNullField.equals("S")){
															strCellValue = strCellValue.replaceAll("\u0000", "");								
														}
														
														for (String strKey : mapReplaceText.keySet()) {
														    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
														}															
														
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
															increaseSizeColumn(intColumns,strCellValue.length());
														}														
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<cellValue.getStringCellValue().length())){
															increaseSizeColumn(intColumns,cellValue.getStringCellValue().length());
														}
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);
														}else{															
															pstmtDestiny.setString(tmpColumnNum, strCellValue);
														}														
														break; } 
													catch(Exception ex) {
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getStringCellValue());
														}else{															
															pstmtDestiny.setString(tmpColumnNum, cellValue.getStringCellValue());
														}														
														break; }
											}											
										}else{
											if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
												rowContent.put(arrDestinyColumns[tmpColumnNum - 1],null);
											}else{												
												pstmtDestiny.setNull(tmpColumnNum, java.sql.Types.VARCHAR);
											}											
										}
										tmpColumnNum++;
									}							
								}
								
								if (!blnEmptyRow){
									if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
										pstmtDestiny.addBatch();
									}else{											
										lstRows.add((Map<String, Object>) SerializationUtils.clone(rowContent));	
									}
									totalRecords++;	
								}									
								
							}
							rowNumber++;
							
						    if (pstmtDestiny!=null){
							    if (totalRecords>0 && ((totalRecords) % intCommitSize == 0)){		
								    logger.info("Total Records: "+totalRecords);
								    if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){										    		
											try {
												pstmtDestiny.executeBatch();
											    pstmtDestiny.clearBatch();
												
											    if (!connSQLDestiny.getAutoCommit()){
											    	connSQLDestiny.commit();
											    }												
											} catch (SQLException ex) {
												logger.error("[JiangETLSQLLoader]["+strJobName+"][execute] Error - "+ex.toString());
												int countError = 0;
												SQLException exTmp = ex;
												while ((exTmp = exTmp.getNextException()) != null) {
													logger.error("[JiangETLSQLLoader]["+strJobName+"][execute] Error - "+exTmp.toString());
										        	countError++;
													if (countError>10){
														break;
													}
												}											
												try {
													connSQLDestiny.close();
												} catch (Exception e) {
													//Do Nothing
												}
												
												try {
													file.close();
												} catch (Exception e1) {
													//Do Nothing
												}	
												throw ex;
											}										    		

								    }else{										    			
										bigQueryUtilsTmp.insertAllRows(strDestinyTable,JiangETLMultiServer.strHomeDir,lstRows);
										lstRows.clear();
								    }
							    }
						    }										
					    }
				    }										
						    
					if (pstmtDestiny!=null){
						if ((totalRecords % intCommitSize != 0)){		
							logger.info("Total Records: "+totalRecords);
							if (totalRecords>0){
								if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
							    	try {
										pstmtDestiny.executeBatch();
										pstmtDestiny.clearBatch();

										if (!connSQLDestiny.getAutoCommit()){
										  	connSQLDestiny.commit();
									    }
									} catch (SQLException ex) {
										logger.error("[JiangETLSQLLoader]["+strJobName+"][execute] Error - "+ex.toString());
										int countError = 0;
										SQLException exTmp = ex;
										while ((exTmp = exTmp.getNextException()) != null) {
											logger.error("[JiangETLSQLLoader]["+strJobName+"][execute] Error - "+exTmp.toString());
								        	countError++;
											if (countError>10){
												break;
											}
										}
										
										try {
											connSQLDestiny.close();
										} catch (Exception e) {
											//Do Nothing
										}
										try {
											file.close();
										} catch (Exception e) {
											//Do Nothing
										}												
										throw ex;
									}
								}else{								    	
									bigQueryUtilsTmp.insertAllRows(strDestinyTable,JiangETLMultiServer.strHomeDir,lstRows);
									lstRows.clear();									    	
								}								
							}
							pstmtDestiny.close();
							pstmtDestiny = null;
						}
					}

					try {
						sheet = null;
						workbookSR.close();
					} catch (final Throwable ex) {
						logger.info("[JiangETLSQLLoader]["+strJobName+"][excelFileReader][finalize] Error - "+ex.toString());
						file.close();									
						file = null;	
						throw new Exception(ex);
					}								
					
					workbookSR = null;
										
					if (strFilenameData.endsWith(".xlsb") || strFilenameData.endsWith(".XLSB")){
						FileUtils.deleteQuietly(new File(strFullFileNameTmp));
					}
										
					connSQLDestiny.close();
					connSQLDestiny = null;
					file.close();
					file = null;									
					
					intDestinyCountTmp = totalRecords;
					
					intDestinyCount+=intDestinyCountTmp;
					
					logger.info("[JiangETLSQLLoader]["+strLoaderName+"][execute] Excel - Foram carregado "+totalRecords+" registros do arquivo "+strFilenameData+".");		
					
					if (strUncompressBeforeLoader.equals("ZIP") || 
							strUncompressBeforeLoader.equals("GZIP") || 
							strUncompressBeforeLoader.equals("RAR") || 
							strUncompressBeforeLoader.equals("7Z")){
					    File f2Tmp = new File(strFilenameData); 
					    if(f2Tmp.delete())
					    {
							logger.info("[JiangETLSQLLoader]["+strLoaderName+"][execute] Temporary filename data "+f2Tmp.getPath()+" was deleted successfully.");
					    }
					    else
					    {
							logger.info("[JiangETLSQLLoader]["+strLoaderName+"][execute] Can't delete temporary filename data "+f2Tmp.getPath()+".");
					    } 
					}

					writeLogDetail(pSeq,fileArrItem.getName(),intDestinyCountTmp,0,Calendar.getInstance().getTime().getTime());
					intTotalAmountFile++;										
				}										
				
				if (strUncompressBeforeLoader.equals("ZIP")){
					for (File fileArrItem : arrExtractedFiles.keySet()){
						if (arrExtractedFiles.get(fileArrItem).equals("FOLDER")){
							fileArrItem.delete();
						}					
					}					
				}			
							
				if (!strBackupDirectory.equals("")){
					File dirBackup = new File(strBackupDirectory);
					if (dirBackup.exists()){
						logger.info("[JiangETLSQLLoader]["+strJobName+"][execute] Moving file "+f.toString()+" to "+strBackupDirectory);
						
						// File (or directory) to move
						File filetmp;
						String strFilenameTmp;
						if (strCompressBeforeMove.equals("ZIP")){
							JiangETLZipper zip = new JiangETLZipper();
							zip.criarZip(new File(f.toString()+".zip"), f);
							strFilenameTmp = f.getName()+".zip";
							filetmp = new File(f.toString()+".zip");
					        f.delete();
						}else if (strCompressBeforeMove.equals("GZIP")){
							JiangETLZipper zip = new JiangETLZipper();
							zip.criarGZIP(new File(f.toString()+".gz"), f);
							strFilenameTmp = f.getName()+".gz";
							filetmp = new File(f.toString()+".gz");
					        f.delete();
						}else if (strCompressBeforeMove.equals("7Z")){
							JiangETLZipper zip = new JiangETLZipper();
							zip.criar7z(new File(f.toString()+".7z"), f);
							strFilenameTmp = f.getName()+".7z";
							filetmp = new File(f.toString()+".7z");
					        f.delete();
						}else{
							filetmp = new File(f.toString());
							strFilenameTmp = f.getName();
						}						
						
						File dirBackupFile = new File(strBackupDirectory+"/"+strFilenameTmp);
						
						if (dirBackupFile.exists()){
							dirBackupFile.delete();
						}		
						
				        // Move into the backup directory
				        boolean sucessBackup = filetmp.renameTo(new File(strBackupDirectory+"/"+strFilenameTmp));
				        if (sucessBackup){
							logger.info("[JiangETLSQLLoader]["+strJobName+"][execute] Movement successfully performed !!!");	
				        }else{
							logger.info("[JiangETLSQLLoader]["+strJobName+"][execute] Movement not performed !!!");					        	
				        }						
					}
				}else if (strFgPurge.equals("S")){
					logger.info("[JiangETLSQLLoader]["+strJobName+"][execute] Deleting file "+f.getPath()+"...");
					if (f.delete())
					{
						logger.info("[JiangETLSQLLoader]["+strJobName+"][execute] The file "+f.getPath()+" was successfully deleted.");		
					}else{
						logger.info("[JiangETLSQLLoader]["+strJobName+"][execute] Can't delete file "+f.getPath()+".");
					}
				}			
			 
			}			
			// The next tag row starts again from the configured skip count
			strSkipRows = strSkipRowsOrig;
		}else{
			
			logger.info("[JiangETLSQLLoader]["+strJobName+"][execute] The directory "+dir.getCanonicalPath()+" is invalid !");
			throw new Exception("Diretorio Invalido !!!");
			
		}
	}
	
	/**
	 * Throws when files is null; dir is the extraction target for archives and appears in that
	 * error message. Each file is decompressed if configured, each extracted entry is parsed and
	 * inserted on its own connection, and then the original file is moved or purged.
	 */
	public void flatFileLoader(File[] files, File dir) throws Exception {

		
		// Keeps the configured base skip count, because strSkipRows is rewritten for each file
		// below.
		String strSkipRowsOrig = this.strSkipRows;
		
		if (files != null) {
			
			for (File f : files) {

				// Maps each entry to load to its kind. Extractor results tag directories as
				// "FOLDER", so they are skipped while loading and deleted afterwards for ZIP.
				LinkedHashMap<File, String> arrExtractedFiles = new LinkedHashMap<File, String>();
			
				// When an archive format is configured, a file without the matching extension is
				// skipped completely: it is not loaded, moved or purged.
				if (this.strUncompressBeforeLoader.equals("ZIP")) {
					
					if (f.toString().toLowerCase().endsWith(".zip")) {
						
						JiangETLZipper zip = new JiangETLZipper();
						
						arrExtractedFiles = zip.extrairZip(f, dir);
						
					} else {
						
						continue;
						
					}
					
				} else if (this.strUncompressBeforeLoader.equals("GZIP")) {
					
					if (f.toString().toLowerCase().endsWith(".gz")) {
						JiangETLZipper zip = new JiangETLZipper();
						
						arrExtractedFiles = zip.extrairGZIP(f, dir);
					} else {
						continue;
					}
					
				} else if (this.strUncompressBeforeLoader.equals("RAR")) {
					
					if (f.toString().toLowerCase().endsWith(".rar")) {
						
						JiangETLZipper zip = new JiangETLZipper();
						
						arrExtractedFiles = zip.extrairRAR(f, dir);
						
					} else {
						
						continue;
						
					}
					
				} else if (this.strUncompressBeforeLoader.equals("7Z")) {
					
					if (f.toString().toLowerCase().endsWith(".7z")) {
						
						JiangETLZipper zip = new JiangETLZipper();
						
						arrExtractedFiles = zip.extrair7z(f, dir);
						
					} else {
						
						continue;
						
					}
					
				} else {
					
					// No decompression, so the file itself is the only entry to load.
					arrExtractedFiles.put(f, "FILE");
					
				}

				// Each extracted entry gets its own connection, option parse, parser and INSERT
				// statement.
				for (File fileArrItem : arrExtractedFiles.keySet()) {
					
					if (arrExtractedFiles.get(fileArrItem).equals("FOLDER")) {
						
						continue;
						
					}

					String strFilenameData = fileArrItem.toString();
				
					logger.info("[JiangETLSQLLoader][" + this.strLoaderName + "][execute] Flat File - Loading file " + strFilenameData + ".");
			
					int totalRecords = 0;
					
					
					logger.info("Getting destiny connection...");
						
					// The commit size is passed along with the connection settings. This
					// connection is closed at the end of the entry, even when no rows were
					// inserted.
					this.connSQLDestiny = jUtils.getConnection(this.intConnectionId, this.mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);

					// Stays null until the first accepted row builds the INSERT. While it is null,
					// batch execution and the final flush are skipped.
					PreparedStatement pstmtDestiny = null;
						
					logger.info("Destiny connection ready...");
					
					// Any FILETYPE other than FIXED_WIDTH is parsed as delimited text.
					String strFileType = "DELIMITED";
					
					// Every option scan below splits strFilenameConfig on the same separator, and
					// with a repeated key the last one wins. split("=")[1] keeps only the text
					// between the first and second "=", and an empty value (e.g. "FILETYPE=")
					// makes [1] throw ArrayIndexOutOfBoundsException.
					if (this.strFilenameConfig.indexOf("FILETYPE=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("FILETYPE=")) {
								
                                String[] tmpFieldDelimiterName = strItemParameter.split("=");
                                
                                strFileType = tmpFieldDelimiterName[1];
                                
							}
							
						}
						
					}
					
					//FORMATO FIXO
					LinkedHashMap<String, String> mapFixedWidthFields = new LinkedHashMap<String, String>();
						
					// FIELDS lists name:start-end pairs separated by "||" and wrapped in one
					// character on each side. For example "[ID:1-5||NAME:6-30]" becomes the
					// entries ID to "1-5" and NAME to "6-30", kept in insertion order.
					if (this.strFilenameConfig.indexOf("FIELDS=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("FIELDS=")) {
								
								String strFixedWidthFieldsTmp = strItemParameter.split("=")[1];
								
								// substring drops the first and last characters whatever they are,
								// then Pattern.quote makes "||" a literal separator rather than a
								// regex alternation.
								String[] arrFixedWidthFieldsTmp = strFixedWidthFieldsTmp.substring(1, strFixedWidthFieldsTmp.length() - 1).split(Pattern.quote("||"));
								
								String strFieldName = "";
								String strFieldValue = "";
								
								for (String strItem : arrFixedWidthFieldsTmp) {
									
									// An entry without ":" makes [1] throw; names and ranges are
									// trimmed before they are stored.
									strFieldName = strItem.split(":")[0];
									strFieldValue = strItem.split(":")[1];
									
									mapFixedWidthFields.put(strFieldName.trim(), strFieldValue.trim());
									
								}
								
							}
							
						}
						
					}
					
					// Semicolon is the default delimiter; the two-character text backslash-t
					// selects the TSV parser below.
					String strFieldDelimiter = ";";
						
					if (this.strFilenameConfig.indexOf("FIELD_DELIMITER=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("FIELD_DELIMITER=")) {
								
	                            String[] tmpFieldDelimiterName = strItemParameter.split("=");
	                            
	                            strFieldDelimiter = tmpFieldDelimiterName[1];
	                            
	                            // The value cannot hold the option separator literally without
	                            // splitting the config, so the placeholder JETL_DELIMITER is
	                            // turned back into it here.
	                            strFieldDelimiter = strFieldDelimiter.replace("JETL_DELIMITER", "<<JETL:SEP>>");

							}
							
						}
						
					}
					
					// Left empty, quoting is switched off in the CSV settings below.
					String strEnclosedCharacter = "";
						
					if (this.strFilenameConfig.indexOf("ENCLOSED_CHARACTER=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("ENCLOSED_CHARACTER=")) {
								
	                            String[] tmpEnclosedCharacterName = strItemParameter.split("=");
	                            
	                            strEnclosedCharacter = tmpEnclosedCharacterName[1];
	                            
							}
							
						}
						
					}
					
					String strUnescapedQuoteHandling = "";
					
					if (this.strFilenameConfig.indexOf("UNESCAPED_QUOTED_HANDLING=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("UNESCAPED_QUOTED_HANDLING=")) {
								
                                String[] tmpUnescapedQuoteHandling = strItemParameter.split("=");
                                
                                strUnescapedQuoteHandling = tmpUnescapedQuoteHandling[1];
                                
							}
							
						}
						
					}
					
					String strTrimField = "N";
					
					if (this.strFilenameConfig.indexOf("TRIM_COLUMNS=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("TRIM_COLUMNS=")) {
								
                                String[] tmpTrimField = strItemParameter.split("=");
                                
                                strTrimField = tmpTrimField[1];
                                
							}
							
						}
						
					}
					
					// Each REPLACE_TEXT holds a search and a replacement joined by the literal
					// "|JETL:SEP|<->|JETL:SEP|". With no replacement part the matches are deleted.
					// Several REPLACE_TEXT entries accumulate, and a repeated search text keeps
					// the last replacement.
					LinkedHashMap<String, String> mapReplaceText = new LinkedHashMap<String, String>();
					
					if (this.strFilenameConfig.indexOf("REPLACE_TEXT=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("REPLACE_TEXT=")) {
								
                                String[] tmpReplaceText = strItemParameter.split("=")[1].split("\\|JETL:SEP\\|<->\\|JETL:SEP\\|");
                                
                                if (tmpReplaceText.length == 1) {
                                	
                                	mapReplaceText.put(tmpReplaceText[0], "");
                                	
                                } else if (tmpReplaceText.length == 2) {
                                	
                                	mapReplaceText.put(tmpReplaceText[0], tmpReplaceText[1]);
                                	
                                }
                                
							}
							
						}
						
					}
					
					// Any value other than "N" makes missing values come out of the parser as ""
					// instead of null.
					String strReplaceNullField = "N";
					
					if (this.strFilenameConfig.indexOf("REPLACE_NULL_VALUE=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("REPLACE_NULL_VALUE=")) {
								
                                String[] tmpTrimField = strItemParameter.split("=");
                                
                                strReplaceNullField = tmpTrimField[1];
                                
							}
							
						}
						
					}
					
					// "N" keeps empty CSV values as "". "S" is also checked when an empty
					// INDEX_ORDER token is bound, turning it into NULL.
					String strReplaceEmptyWithNull = "N";
					
					if (this.strFilenameConfig.indexOf("REPLACE_EMPTY_NULL=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("REPLACE_EMPTY_NULL=")) {
								
                                String[] tmpTrimField = strItemParameter.split("=");
                                
                                strReplaceEmptyWithNull = tmpTrimField[1];
                                
							}
							
						}
						
					}
					
					
					// Extra leading rows the parser skips, added to the base skip count for
					// strSkipRows.
					String strSkipAdditionalRows = "0";
					
					if (this.strFilenameConfig.indexOf("SKIP_ROWS=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("SKIP_ROWS=")) {
								
                                String[] tmpTrimField = strItemParameter.split("=");
                                
                                strSkipAdditionalRows = tmpTrimField[1];
                                
							}
							
						}
						
					}
					
					//INDEX_ORDER
					String strIndexOrder = "";
					
					// INDEX_ORDER is a comma list of output columns: 1-based file column numbers,
					// "*" for all columns, placeholders like <<FILENAME>> or [NULL], or any other
					// text, which is inserted as a constant. For example "2,1,<<FILENAME>>".
					if (this.strFilenameConfig.indexOf("INDEX_ORDER=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("INDEX_ORDER=")) {
								
                                String[] tmpTrimField = strItemParameter.split("=");
                                
                                strIndexOrder = tmpTrimField[1];
                                
							}
							
						}
						
					}
					
					String strMaxRowSize = "";
					
					if (this.strFilenameConfig.indexOf("MAX_ROW_SIZE=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("MAX_ROW_SIZE=")) {
								
                                String[] tmpMaxRowSize = strItemParameter.split("=");
                                
                                strMaxRowSize = tmpMaxRowSize[1];
                                
							}
							
						}
						
					}
					
					
					// Only an all-digits value is accepted, so "-1" or "10k" leave maxRowSize
					// unchanged.
					if (strMaxRowSize != null && !strMaxRowSize.equals("") && StringUtils.isNumeric(strMaxRowSize)) {
						
						maxRowSize = Integer.parseInt(strMaxRowSize);
						
					}
					
					// Base name of the loaded entry, used for <<FILENAME>> values.
					String strFileName = new File(strFilenameData).getName();
					
					String strFileHeader = "";
					
					// Emptying strSQL forces the INSERT to be rebuilt on this entry's first
					// accepted row.
					this.strSQL = "";
					
					// Integer.valueOf normalises e.g. "01" to "1", and a non-numeric base throws
					// NumberFormatException here.
					this.strSkipRows = String.valueOf(Integer.valueOf(strSkipRowsOrig));
							
					String strHeader = "N";
			
					// A positive base count only means the first line the parser reads after
					// SKIP_ROWS is a header. With base "1" and SKIP_ROWS "2", two rows are
					// skipped, the third is the header, and strSkipRows becomes "3".
					if (this.strSkipRows != null && Integer.valueOf(this.strSkipRows) > 0) {
						
						strHeader = "S";
						
					}
					
					// isNumeric rejects signs, so a negative SKIP_ROWS is not added here, though
					// it still reaches setNumberOfRowsToSkip.
					if (StringUtils.isNumeric(strSkipAdditionalRows)) {
						
						this.strSkipRows = String.valueOf(Integer.valueOf(strSkipRowsOrig) + Integer.valueOf(strSkipAdditionalRows));
						
					}
					
					AbstractParser flatParser = null;
					
					Vector<String> rowTmp = null;
					
					int tmpTotalRecords = 0;
						
					// Per-entry reset of the destination column list and the identity state, so
					// nothing leaks from the previous entry. The widths of a table this loader
					// created stay, since later entries still widen its columns.
					if (!blnCreatedTable) {
						arrCreatedTableColumnSize = new LinkedList<Integer>();
					
						arrCreatedTableColumnName = new LinkedList<String>();
					}
					
					boolean blnNeedEnableIdentityInsert = false;
					
					this.strSQLColumnsName = "";
					
					String strDestinyTableIdentityColumn = "";
					
					try {
								
						// Picks the univocity parser. The three branches share the null, trim,
						// empty-line, header and skip settings, differing only in format-specific
						// options.
						if (strFileType != null && !strFileType.equals("FIXED_WIDTH")) {
															
							if (strFieldDelimiter.equals("\\t")) {

								TsvParserSettings parserSettings = new TsvParserSettings();
								  
								// Separator detection lets files ending lines with \n, \r\n or \r
								// parse alike.
								parserSettings.setLineSeparatorDetectionEnabled(true);
								
								if (strReplaceNullField != null && !strReplaceNullField.equals("N")) {
									parserSettings.setNullValue("");
								}
			
								if (strTrimField == null || strTrimField.equals("N")) {
									parserSettings.trimValues(false);
								} else {
									parserSettings.trimValues(true);
								}
								
								parserSettings.setSkipEmptyLines(true);
								
								if (strHeader == null || strHeader.equals("N")) {
									parserSettings.setHeaderExtractionEnabled(false);
								} else {
									parserSettings.setHeaderExtractionEnabled(true);
								}
								
								if (strSkipAdditionalRows != null && !strSkipAdditionalRows.equals("")) {
									parserSettings.setNumberOfRowsToSkip(Integer.valueOf(strSkipAdditionalRows));
								}
								
								// -1 lifts the per-value length limit; at most 2000 columns are
								// accepted per row.
								parserSettings.setMaxCharsPerColumn(-1);
								parserSettings.setMaxColumns(2000);
								
								flatParser = new TsvParser(parserSettings);
								
							} else {
									
								CsvParserSettings parserSettings = new CsvParserSettings();

								parserSettings.setLineSeparatorDetectionEnabled(true);
								
								if (strReplaceNullField != null && !strReplaceNullField.equals("N")) {
									parserSettings.setNullValue("");
								}
								
								if (strReplaceEmptyWithNull == null || strReplaceEmptyWithNull.equals("N")) {
									parserSettings.setEmptyValue("");
								}
								
								if (strTrimField == null || strTrimField.equals("N")) {
									parserSettings.trimValues(false);
								} else {
									parserSettings.trimValues(true);
								}
								
								parserSettings.setSkipEmptyLines(true);
								
								parserSettings.setMaxCharsPerColumn(999999);
								
								if (strHeader == null || strHeader.equals("N")) {
									parserSettings.setHeaderExtractionEnabled(false);
								} else {
									parserSettings.setHeaderExtractionEnabled(true);
								}
			
								parserSettings.getFormat().setDelimiter(strFieldDelimiter);
						
								// With no ENCLOSED_CHARACTER, quote and escape are set to '\0', so
								// quote characters in the data are read as plain text. Otherwise
								// the first character serves as both quote and escape, so a
								// doubled quote inside a quoted value reads as one quote.
								if (strEnclosedCharacter == null || strEnclosedCharacter.equals("")) {
									
									parserSettings.getFormat().setQuote('\0');
									parserSettings.getFormat().setQuoteEscape('\0');
									
								} else {
									
									parserSettings.getFormat().setQuote(strEnclosedCharacter.toCharArray()[0]);
									parserSettings.getFormat().setQuoteEscape(strEnclosedCharacter.toCharArray()[0]);
									
									if (strUnescapedQuoteHandling == null || strUnescapedQuoteHandling.equals("") || strUnescapedQuoteHandling.equals("")) {
										
									} else {
										
										// Names must match exactly; an unknown name leaves the
										// library's default handling in place.
										switch(strUnescapedQuoteHandling) {
											case "RAISER_ERROR" :
												parserSettings.setUnescapedQuoteHandling(UnescapedQuoteHandling.RAISE_ERROR);
												break;
											case "STOP_AT_CLOSING_QUOTE" :
												parserSettings.setUnescapedQuoteHandling(UnescapedQuoteHandling.STOP_AT_CLOSING_QUOTE);
												break;
											case "BACK_TO_DELIMITER" :
												parserSettings.setUnescapedQuoteHandling(UnescapedQuoteHandling.BACK_TO_DELIMITER);
												break;
											case "STOP_AT_DELIMITER" :
												parserSettings.setUnescapedQuoteHandling(UnescapedQuoteHandling.STOP_AT_DELIMITER);
												break;
											case "SKIP_VALUE" :
												parserSettings.setUnescapedQuoteHandling(UnescapedQuoteHandling.SKIP_VALUE);
												break;
										}
										
									}
									
								}
								
								// SKIP_ROWS lines are dropped before header extraction, so the
								// header is the first line after them.
								if (strSkipAdditionalRows != null && !strSkipAdditionalRows.equals("")) {
									parserSettings.setNumberOfRowsToSkip(Integer.valueOf(strSkipAdditionalRows));
								}
								
								parserSettings.setMaxCharsPerColumn(-1);
								parserSettings.setMaxColumns(2000);
								
								logger.info("Begin parser...");
								
								flatParser = new CsvParser(parserSettings);
																		
							}
							
						} else if (strFileType != null && strFileType.equals("FIXED_WIDTH")) {
							
							// Start-end positions are 1-based and inclusive and become widths:
							// "6-30" gives start 5, end 30 and width 25. Only widths are kept, so
							// fields are read back to back in map order and a gap between ranges
							// is not skipped.
							LinkedHashMap<String, Integer> vctFixedWidth = new LinkedHashMap<String, Integer>();
							
							for (String strKey : mapFixedWidthFields.keySet()) {
								
								String strFieldValue = mapFixedWidthFields.get(strKey);
								
								int intStartValue = Integer.valueOf(strFieldValue.split("-")[0]) - 1;
								int intEndValue = Integer.valueOf(strFieldValue.split("-")[1]);
								
								vctFixedWidth.put(strKey, intEndValue - intStartValue);
								
							}
			
							FixedWidthFields lengths = new FixedWidthFields(vctFixedWidth);
							
							FixedWidthParserSettings parserSettings = new FixedWidthParserSettings(lengths);
							
							parserSettings.setLineSeparatorDetectionEnabled(true);
							
							parserSettings.getFormat().setPadding('_');
							
							if (strReplaceNullField != null && !strReplaceNullField.equals("N")) {
								parserSettings.setNullValue("");
							}
							
							if (strTrimField == null || strTrimField.equals("N")) {
								parserSettings.trimValues(false);
							} else {
								parserSettings.trimValues(true);
							}
							
							parserSettings.setSkipEmptyLines(true);
							
							// Characters past the last field are ignored and each line ends a
							// record, so longer lines do not spill into the next record.
							parserSettings.setSkipTrailingCharsUntilNewline(true);
							parserSettings.setRecordEndsOnNewline(true);
							
							if (strHeader == null || strHeader.equals("N")) {
								parserSettings.setHeaderExtractionEnabled(false);
							} else {
								parserSettings.setHeaderExtractionEnabled(true);
							}
							
							if (strSkipAdditionalRows != null && !strSkipAdditionalRows.equals("")) {
								parserSettings.setNumberOfRowsToSkip(Integer.valueOf(strSkipAdditionalRows));
							}
								
							logger.info("Begin parser...");
							
							flatParser = new FixedWidthParser(parserSettings);
							
						}
						
						logger.info("Begin input stream...");
							
						// The reader decodes with strEncoding. The streams are closed after
						// parsing finishes, and close errors are ignored there.
						FileInputStream fis = new FileInputStream(strFilenameData);
						InputStreamReader isr = new InputStreamReader(fis, strEncoding);
													
						flatParser.beginParsing(isr);
						
						logger.info("Parser ready...");
						
						String[] row;
						
						// rowHeader starts with "#" so its positions line up with rowTmp, where
						// index 0 is the row counter. The "#" is removed before createTable and
						// cut off when columns are logged.
						Vector<String> rowHeader = new Vector<String>();
						
						rowHeader = new Vector<String>();

						rowHeader.add("#");
						
						// Header names printed by Arrays.toString, e.g. "[A, B]", become the
						// <<FILE_HEADER>> value; a null header array prints as "null".
						strFileHeader = Arrays.toString(flatParser.getRecordMetadata().headers());
						
						String[] arrIndexOrder = null;
						
						if (strIndexOrder != null && !strIndexOrder.equals("")) {
							
							// Limit -1 keeps trailing empty tokens, so "1,2," gives three entries,
							// the last being an empty constant.
							arrIndexOrder = strIndexOrder.split(",", -1);
							
						}
							
						int qtdColumns = 0;
						
						if (strHeader != null && !strHeader.equals("N")) {
														
							String[] rowHeaderTmp = flatParser.getRecordMetadata().headers();
							
							// "*" expands to every column number: with three headers,
							// "*,<<FILENAME>>" becomes "1,2,3,<<FILENAME>>". String.replace
							// expands every "*" present.
							if (strIndexOrder.indexOf("*") > -1) {
								
								String strIndexOrderTmp = "";
								
								for (int headerColumnCount = 0; headerColumnCount < rowHeaderTmp.length; headerColumnCount++) {
									
									strIndexOrderTmp += (headerColumnCount == 0 ? "" : ",") + String.valueOf(headerColumnCount + 1);
									
								}
								
								strIndexOrder = strIndexOrder.replace("*", strIndexOrderTmp);
								
								arrIndexOrder = strIndexOrder.split(",", -1);

							}
							
							qtdColumns = rowHeaderTmp.length;
							
							// Without INDEX_ORDER the file's header names are used unchanged.
							if (arrIndexOrder == null || arrIndexOrder.length <= 0) {
								
								for (int countColumn = 0; countColumn < rowHeaderTmp.length ; countColumn++) {
									
									rowHeader.add(rowHeaderTmp[countColumn]);
									
								}
								
							} else {
								
								for (String strItem : arrIndexOrder) {
									
									try {
										
										// A numeric token selects a 1-based header name, and
										// placeholders get fixed JETL_ names. Any other text
										// becomes the column name as written.
										if (strItem != null && NumberUtils.isNumber(strItem.trim())) {
											
											rowHeader.add(rowHeaderTmp[Integer.parseInt(strItem) - 1]);
											
										} else {
											
											if (strItem.equals("<<FILENAME>>")) {
												
												rowHeader.add("JETL_FILENAME");
												
											} else if (strItem.equals("<<FILE_HEADER>>")) {
												
												rowHeader.add("JETL_FILEHEADER");
												
											} else if (strItem.equals("[NULL]")) {
												
												rowHeader.add("JETL_NULL_COLUMN");
												
											} else if (strItem.equals("<<CURRENT_DATE>>")) {
												
												rowHeader.add("JETL_CURRENT_DATE");
												
											} else if (strItem.equals("<<CURRENT_DATETIME>>")) {
												
												rowHeader.add("JETL_CURRENT_DATETIME");
												
											} else if (strItem.equals("<<ROW_NUMBER>>")) {
												
												rowHeader.add("JETL_ROW_NUMBER");
												
											} else if (strItem.equals("<<GUID>>")) {
												
												rowHeader.add("JETL_GUID");
												
											} else if (strItem.equals("<<FILE_MODIFIED_DATE>>")) {
												
												rowHeader.add("FILE_MODIFIED_DATE");
												
											} else {
												
												rowHeader.add(strItem);
												
											}
											
											
										}
										
									} catch (StringIndexOutOfBoundsException | ArrayIndexOutOfBoundsException ex) {
										
										// An out-of-range number (e.g. 5 with three headers) stops
										// header building there, and later tokens get no name.
										break;
										
									}
									
								}
								
							}

						}
							
						String[] nextRow = null;
						
						String[] previousRow = null;
						
						while ((row = flatParser.parseNext()) != null) {
														
							// Without a header, the column count and any "*" expansion come from
							// the first data row.
							if (qtdColumns == 0) {
								
								qtdColumns = row.length;
								
								if (strIndexOrder != null && !strIndexOrder.equals("")) {
									
									if (strIndexOrder.indexOf("*") > -1) {
										
										String strIndexOrderTmp = "";

										for (int headerColumnCount = 0; headerColumnCount < row.length; headerColumnCount++) {
											
											strIndexOrderTmp += (headerColumnCount == 0 ? "" : ",") + String.valueOf(headerColumnCount + 1);
											
										}
										
										strIndexOrder = strIndexOrder.replace("*", strIndexOrderTmp);
										
										arrIndexOrder = strIndexOrder.split(",", -1);

									}
									
								}
								
							}
							
							// A row shorter than expected is joined with the following one(s) until it has the expected column count
							while (row.length < qtdColumns) {
								
								// The short fragment is kept and the next row is read. A null
								// first cell in the continuation, as when a line break split a
								// value, is dropped before joining. With qtdColumns 4, ["a","b"]
								// plus [null,"c","d"] gives ["a","b","c","d"]. If the joined row
								// is too long, the fragment is discarded and the next row is tried
								// alone; at end of input the fragment is kept.
								previousRow = (String[]) SerializationUtils.clone(row);
								row = flatParser.parseNext();
								
								if (row == null) {
									
									row = (String[]) SerializationUtils.clone(previousRow);
									break;
									
								} else {
									
									if (row[0] == null) {
										
										nextRow = (String[]) SerializationUtils.clone(Arrays.copyOfRange(row, 1, row.length));
										
									} else {
										
										nextRow = (String[]) SerializationUtils.clone(row);

									}
									
									row = (String[]) ArrayUtils.addAll(previousRow, nextRow);
									
									if (row.length > qtdColumns) {
										
										row = (String[]) SerializationUtils.clone(nextRow);
										
									}
									
								}
								
							}
							
							// Counts every parsed row, including ones later dropped. It is stored
							// at rowTmp index 0 and reported in error messages.
							tmpTotalRecords++;
								
								if (strSkipAdditionalRows != null 
										&& !strSkipAdditionalRows.equals("")) {
										
									// A row still shorter than qtdColumns, possible only after the
									// joining loop hit end of input, is silently dropped.
									if (row != null && row.length >= qtdColumns) {
										
										// Replacements run on every non-null cell in map order, so
										// a later rule sees the output of earlier ones.
										if (mapReplaceText != null
												&& mapReplaceText.size() > 0) {
										
											for (int countColumn = 0; countColumn < row.length; countColumn++) {
											
												for (String strKey : mapReplaceText.keySet()) {
													
													if (row[countColumn] != null) {
														row[countColumn] = row[countColumn].replace(strKey, mapReplaceText.get(strKey));
													}
													
												}
												
											}
											
										}
	
										// Index 0 holds the parse counter, so file column n lands
										// at index n, matching the 1-based INDEX_ORDER numbers.
										rowTmp = new Vector<String>();

										rowTmp.add(String.valueOf(tmpTotalRecords));
										
										for (int countColumn = 0; countColumn < row.length; countColumn++) {
											
											rowTmp.add(row[countColumn]);
											
										}
											
										//Se não tiver sql, então cria do zero.
										if (this.strSQL.equals("")) {
											// Runs at most once per loader, since blnCreatedTable
											// is not reset per file.
											if (strFgCreateTable.equals("S") && !blnExistTable && !blnCreatedTable) {
				
												//Criar Tabela de Destino
												if (strHeader != null && strHeader.equals("N") && rowTmp != null && rowTmp.size() > 0) {
												
													// With no header, names are synthesised. Without
													// INDEX_ORDER they are FIELD_1 to FIELD_n; with it,
													// "3,<<GUID>>" gives FIELD_3 and JETL_GUID, and
													// constant tokens use their own text.
													rowHeader = new Vector<String>();
													
													if (strIndexOrder == null || strIndexOrder.equals("")) {
														
														for (int countColumn = 1; countColumn < rowTmp.size(); countColumn++) {
															
															rowHeader.add("FIELD_" + countColumn);
															
														}
														
													} else {
														
														if (strIndexOrder.indexOf("*") > -1) {
															
															String strIndexOrderTmp = "";

															for (int headerColumnCount = 0; headerColumnCount < row.length; headerColumnCount++) {
																
																strIndexOrderTmp += (headerColumnCount == 0 ? "" : ",") + String.valueOf(headerColumnCount + 1);
																
															}
															
															strIndexOrder = strIndexOrder.replace("*", strIndexOrderTmp);
															
															arrIndexOrder = strIndexOrder.split(",", -1);

														}
														
														for (int countColumn = 0; countColumn < arrIndexOrder.length; countColumn++) {
															
															if (arrIndexOrder[countColumn] != null && NumberUtils.isNumber(arrIndexOrder[countColumn].trim())) {
																
																rowHeader.add("FIELD_" + Integer.parseInt(arrIndexOrder[countColumn].trim()));
																
															} else {
																
																if (arrIndexOrder[countColumn].equals("<<FILENAME>>")) {
																	
																	rowHeader.add("JETL_FILENAME");
																	
																} else if (arrIndexOrder[countColumn].equals("<<FILE_HEADER>>")) {
																	
																	rowHeader.add("JETL_FILEHEADER");
																	
																} else if (arrIndexOrder[countColumn].equals("[NULL]")) {
																	
																	rowHeader.add("JETL_NULL_COLUMN");
																	
																} else if (arrIndexOrder[countColumn].equals("<<CURRENT_DATE>>")) {
																	
																	rowHeader.add("JETL_CURRENT_DATE");
																	
																} else if (arrIndexOrder[countColumn].equals("<<CURRENT_DATETIME>>")) {
																	
																	rowHeader.add("JETL_CURRENT_DATETIME");
																	
																} else if (arrIndexOrder[countColumn].equals("<<ROW_NUMBER>>")) {
																	
																	rowHeader.add("JETL_ROW_NUMBER");
																	
																} else if (arrIndexOrder[countColumn].equals("<<GUID>>")) {
																	
																	rowHeader.add("JETL_GUID");
																	
																} else if (arrIndexOrder[countColumn].equals("<<FILE_MODIFIED_DATE>>")) {
																	
																	rowHeader.add("FILE_MODIFIED_DATE");
																	
																} else {
																	
																	rowHeader.add(arrIndexOrder[countColumn]);
																	
																}
															
															}
															
														}

													}
			
												}
												
												// createTable must receive only real column names,
												// not the "#" placeholder.
												if (rowHeader.get(0).equals("#")) {
													
													rowHeader.remove(0);
													
												}
			
												this.createTable(rowHeader.toArray(new String[rowHeader.size()]));
												
											}
			
											if (rowHeader.size() > 0) {
												
												
												String strColumnsInTheFile = String.join(",", rowHeader.toArray(new String[rowHeader.size()]));
												
												if (rowHeader.get(0).equals("#")) {
													
													// substring strips the leading "#," of the joined
													// list, or the lone "#" of a file without a header.
													strColumnsInTheFile = strColumnsInTheFile.substring(Math.min(2, strColumnsInTheFile.length()));
													
												}
												
												logger.info("Field(s) detected in the file: " + strColumnsInTheFile);
												
											}
										
											// SQL Server only: find the table's identity column,
											// then list all its columns. If the file has fewer
											// fields than the table, the identity column is left
											// out of the list; otherwise every column is listed
											// and IDENTITY_INSERT is switched on.
											if (mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER")) {
												
												String strDestinyTableCheckIdentity = this.strDestinyTable;
												
												if (strDestinyTableCheckIdentity.indexOf(".") > -1) {
													
													// Keeps the text after the first dot: "dbo.T" gives
													// "T" and "db.dbo.T" gives "dbo.T".
													strDestinyTableCheckIdentity = strDestinyTableCheckIdentity.substring(strDestinyTableCheckIdentity.indexOf(".") + 1);
													
												}
												
												// Matches on object name alone, and if several rows
												// come back only the first identity column is used.
												String strSQLCheckIdentity = "select a.name TABLE_NAME, b.name COLUMN_NAME from sys.objects a inner join sys.columns b on a.object_id = b.object_id where a.name = ? and b.is_identity = 1";
												
												PreparedStatement stmt2 = this.connSQLDestiny.prepareStatement(strSQLCheckIdentity);
												
												stmt2.setString(1, strDestinyTableCheckIdentity);
												
												ResultSet rsSQLCheckIdentity = stmt2.executeQuery();
												
												if (rsSQLCheckIdentity.next()) {
													
													strDestinyTableIdentityColumn = rsSQLCheckIdentity.getString("COLUMN_NAME");
													
												}
												
												rsSQLCheckIdentity.close();
												rsSQLCheckIdentity = null;
												
												stmt2.close();
												stmt2 = null;
												
												if (strDestinyTableIdentityColumn != null && !strDestinyTableIdentityColumn.equals("")) {
												
													String strSQLColumns = "SELECT TABLE_NAME, COLUMN_DEFAULT, COLUMN_NAME," +
															 "DATA_TYPE,CHARACTER_MAXIMUM_LENGTH FROM " +
															 "INFORMATION_SCHEMA.COLUMNS WHERE "
															+ "TABLE_NAME = ? ";
													
													stmt2 = this.connSQLDestiny.prepareStatement(strSQLColumns);
													
													stmt2.setString(1, strDestinyTableCheckIdentity);
													
													ArrayList<String> lstColumnsTmp = new ArrayList<String>();
											
													ResultSet rsSQLColumns = stmt2.executeQuery();
											
													while (rsSQLColumns.next()) {
														
														lstColumnsTmp.add(rsSQLColumns.getString("COLUMN_NAME"));
														
													}
													
													rsSQLColumns.close();
													rsSQLColumns = null;
													
													stmt2.close();
													stmt2 = null;
													
													for (String strColumnNameTmp : lstColumnsTmp) {
														
														// The identity column is left out when the file has fewer fields than the table
														if ((rowHeader.size() - 1) >= lstColumnsTmp.size() || !strColumnNameTmp.equals(strDestinyTableIdentityColumn)) {
															
															if (this.strSQLColumnsName.equals("")) {
																
																this.strSQLColumnsName = "[" + strColumnNameTmp + "]";
																
																
															} else {
																
																this.strSQLColumnsName += ",[" + strColumnNameTmp + "]";
																
															}
															
														}
														
													}
													
													// Example: a table of four columns with identity ID.
													// Headers "#",A,B,C give 3 >= 4 false, so the list
													// is [B],[C],[D] without ID. Four file fields give 4
													// >= 4, so all columns are listed and
													// IDENTITY_INSERT is enabled.
													if (((rowHeader.size() - 1) >= lstColumnsTmp.size())) {
														
														blnNeedEnableIdentityInsert = true;
														
													}
													
												}
												
											}
											
											
											// With INDEX_ORDER there is one placeholder per token.
											// Without it there is one per file column, so three
											// columns give "VALUES (?,?,?)". The column list
											// appears only if strSQLColumnsName is already filled
											// at this point.
											if (!strIndexOrder.equals("")) {
												
												this.strSQL = "INSERT INTO " + this.strDestinyTable;
												
												String strSQLColumnsValue = "";
												
												for (int intColumns = 0; intColumns < arrIndexOrder.length; intColumns++) {
													
													if (intColumns > 0) {
														strSQLColumnsValue += ",";
													}
													
													strSQLColumnsValue += "?";
													
													// Accumulates without a reset in this method, and
													// the binding loop compares against it.
													totalColumns ++;
													
												}
												
												if (!this.strSQLColumnsName.equals("")) {
																							
													if (mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER")) {
														
														this.strSQL += " (" + this.strSQLColumnsName + " ) ";
														
													} else {
														
														this.strSQL += " ( " + this.strSQLColumnsName + " ) ";
														
													}
													
												}
	
												this.strSQL += " VALUES ( " + strSQLColumnsValue;
												
												this.strSQL += ")";
												
											} else {
												
												this.strSQL = "INSERT INTO " + this.strDestinyTable;
												
												if (!this.strSQLColumnsName.equals("")) {
													
													if (mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER")) {
														
														this.strSQL += " ( " + this.strSQLColumnsName + " ) ";
														
													} else {
														
														this.strSQL += " ( " + this.strSQLColumnsName + " ) ";
														
													}
													
												}
												
												this.strSQL += " VALUES (";
												
												for (int intColumns = 1; intColumns < rowTmp.size(); intColumns++) {
													
													if (intColumns > 1) {
														this.strSQL += ",";
													}
													
													this.strSQL += "?";
													
													totalColumns ++;
													
												}
												
												this.strSQL += ")";
												
											}
											
											// For BigQuery the column list is resolved after the
											// INSERT text is built. It maps output positions to
											// keys in rowContent and never appears in the SQL.
											if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
												
												String[] arrBigQueryParameters = mapDestinyConnection.get("string-conexao").split("#");
												
												// Only the key path is needed here; the other connection parameters are skipped
												for (String item : arrBigQueryParameters) {

													if (item.startsWith("SERVICE_ACCOUNT_ID=")) {
														
													} else if (item.startsWith("KEY_PATH=")) {
														
														// Doubled backslashes in the key path are collapsed
														// to single ones; a path containing "=" is cut at it
														// by split.
														this.strJSONCredentialPath = item.split("=")[1].replace("\\\\", "\\");
														
													} else if (item.startsWith("PROJECT=")) {
														
													} else if (item.startsWith("ADD_PROJECTS=")) {
														
													} else if (item.startsWith("ADD_PROJECTS=")) {
														
													} else if (item.startsWith("OAUTH_TYPE=")) {
														
													} else if (item.startsWith("HOST=")) {
														
													} else if (item.startsWith("PORT=")) {
														
													}
													
												}
												
												// The column order follows getColumnsTable's map
												// order. Names are joined with ", " and trimmed back
												// by the stream below.
												if (this.strSQLColumnsName == null || this.strSQLColumnsName.equals("")) {
													
													BigQueryUtils bqu = new BigQueryUtils(this.mapConnection, JiangETLMultiServer.strUserName, launcherJETL.getHomeDir(), this.strJSONCredentialPath);
																									
													LinkedHashMap<String, String> lstColumns = bqu.getColumnsTable(this.strDestinyTable, this.connSQLDestiny);
													
													this.strSQLColumnsName = "";
													
													for (String strKeyColumnName : lstColumns.keySet()) {
														
														this.strSQLColumnsName += (!this.strSQLColumnsName.equals("") ? ", " : "") + strKeyColumnName;
														
													}
													
												}
												
												arrDestinyColumns = Arrays.stream(this.strSQLColumnsName.split(",")).map(String::trim).toArray(String[]::new);
												
											}
			
											// Issued once per entry on this connection, before the
											// statement is prepared, so every batched insert may
											// supply explicit identity values.
											if (blnNeedEnableIdentityInsert) {
												
												Statement stmtEnableIdentityInsert = this.connSQLDestiny.createStatement();
												stmtEnableIdentityInsert.executeUpdate("SET IDENTITY_INSERT " + this.strDestinyTable + " ON");
												stmtEnableIdentityInsert.close();
												stmtEnableIdentityInsert = null;
												
											}
											
											if (!this.strSQLColumnsName.equals("")) {
												
												logger.info("Column(s) to be used in the table: " + this.strSQLColumnsName);
												
											}
				
											// Prepared for BigQuery too; the commit checks below
											// depend on it being non-null.
											pstmtDestiny = this.connSQLDestiny.prepareStatement(this.strSQL);
										
										}
										
										if (rowTmp.size() > 0) {
											
											if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
												
												// A fresh map per row keeps values from the previous
												// row out of this one.
												rowContent = new HashMap<String, Object>();
												
											}
										
												if (!strIndexOrder.equals("")) {
													
													for (int countColumns = 0; countColumns < arrIndexOrder.length; countColumns++) {
														
														// On a table this loader created, a value longer
														// than the recorded width widens the column before
														// binding.
														if (blnCreatedTable && NumberUtils.isNumber(arrIndexOrder[countColumns].trim()) 
																
																&& rowTmp.get(Integer.parseInt(arrIndexOrder[countColumns])) != null 
																
																&& arrCreatedTableColumnSize.get(countColumns) < rowTmp.get(Integer.parseInt(arrIndexOrder[countColumns])).length()) {
															
															this.increaseSizeColumn(countColumns, rowTmp.get(Integer.parseInt(arrIndexOrder[countColumns])).length());
															
														}
														
														if (arrIndexOrder[countColumns] != null && NumberUtils.isNumber(arrIndexOrder[countColumns].trim())) {
															
															// A number past the row's end, a null cell or the
															// literal text "[NULL]" binds SQL NULL. With three
															// file columns, token "5" fails 3 >= 5 and gives
															// NULL.
															if ((rowTmp.size() - 1) >= Integer.parseInt(arrIndexOrder[countColumns].trim())
																	&& rowTmp.get(Integer.parseInt(arrIndexOrder[countColumns].trim())) != null
																	&& !rowTmp.get(Integer.parseInt(arrIndexOrder[countColumns].trim())).equals("[NULL]")) {
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																	rowContent.put(arrDestinyColumns[countColumns], rowTmp.get(Integer.parseInt(arrIndexOrder[countColumns].trim())));
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, rowTmp.get(Integer.parseInt(arrIndexOrder[countColumns].trim())));
																	
																}
																
															} else {
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																	rowContent.put(arrDestinyColumns[countColumns], null);
																	
																} else {
																	
																	pstmtDestiny.setNull(countColumns + 1, java.sql.Types.VARCHAR);
																
																}
																
															}
															
														} else {
															
															// Placeholders bind computed values, each first
															// growing a created column to fit: the entry name,
															// the header text, NULL, or the shared current date.
															if (arrIndexOrder[countColumns].equals("<<FILENAME>>")) {
																
																if (blnCreatedTable && arrCreatedTableColumnSize.get(countColumns) < strFileName.length()) {
																	
																	this.increaseSizeColumn(countColumns, strFileName.length());
																	
																}
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																	rowContent.put(arrDestinyColumns[countColumns], strFileName);
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, strFileName);
																	
																}
																
															} else if (arrIndexOrder[countColumns].equals("<<FILE_HEADER>>")) {
																
																if (blnCreatedTable && arrCreatedTableColumnSize.get(countColumns) < strFileHeader.length()) {
																	
																	this.increaseSizeColumn(countColumns, strFileHeader.length());
																	
																}
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																	rowContent.put(arrDestinyColumns[countColumns], strFileHeader);
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, strFileHeader);
																	
																}
																
															} else if (arrIndexOrder[countColumns].equals("[NULL]")) {
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																	rowContent.put(arrDestinyColumns[countColumns], null);
																	
																} else {
																	
																	pstmtDestiny.setNull(countColumns + 1, java.sql.Types.VARCHAR);
																
																}
																
															} else if (arrIndexOrder[countColumns].equals("<<CURRENT_DATE>>")) {
																
																// 10 characters are reserved for the date and 20 for
																// date-time values.
																if (blnCreatedTable && arrCreatedTableColumnSize.get(countColumns) < 10) {
																	
																	this.increaseSizeColumn(countColumns, 10);
																	
																}
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																	rowContent.put(arrDestinyColumns[countColumns], sdfCurrentDate.format(longCurrentTime));
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, sdfCurrentDate.format(longCurrentTime));
																	
																}
																
															} else if (arrIndexOrder[countColumns].equals("<<CURRENT_DATETIME>>")) {
																
																if (blnCreatedTable && arrCreatedTableColumnSize.get(countColumns) < 20) {
																	
																	this.increaseSizeColumn(countColumns, 20);
																	
																}
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																
																	rowContent.put(arrDestinyColumns[countColumns], sdfCurrentDateTime.format(longCurrentTime));
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, sdfCurrentDateTime.format(longCurrentTime));
																	
																}
																
															} else if (arrIndexOrder[countColumns].equals("<<ROW_NUMBER>>")) {
																
																// Numbers inserted rows, not parsed ones, starting
																// at 1 per entry; rows dropped as too short leave no
																// gaps.
																if (blnCreatedTable && arrCreatedTableColumnSize.get(countColumns) < String.valueOf(totalRecords + 1).length()) {
																	
																	this.increaseSizeColumn(countColumns, String.valueOf(totalRecords + 1).length());
																	
																}
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																
																	rowContent.put(arrDestinyColumns[countColumns], String.valueOf(totalRecords + 1));
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, String.valueOf(totalRecords + 1));
																	
																}
																
															} else if (arrIndexOrder[countColumns].equals("<<GUID>>")) {
																
																// A new time-based UUID is generated for every row.
																guidTmp = String.valueOf(Generators.timeBasedGenerator().generate());
																
																if (blnCreatedTable && arrCreatedTableColumnSize.get(countColumns) < guidTmp.length()) {
																	
																	this.increaseSizeColumn(countColumns, guidTmp.length());
																	
																}
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																	rowContent.put(arrDestinyColumns[countColumns], guidTmp);
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, guidTmp);
																	
																}
																
															} else if (arrIndexOrder[countColumns].equals("<<FILE_MODIFIED_DATE>>")) {
																
																if (blnCreatedTable && arrCreatedTableColumnSize.get(countColumns) < 20) {
																	
																	this.increaseSizeColumn(countColumns, 20);
																	
																}
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																
																	// The entry's last-modified time is formatted with
																	// the date-time format.
																	rowContent.put(arrDestinyColumns[countColumns], sdfCurrentDateTime.format(fileArrItem.lastModified()));
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, sdfCurrentDateTime.format(fileArrItem.lastModified()));
																	
																}
																
															} else {
																
																// Any other token is a constant. Empty with
																// REPLACE_EMPTY_NULL "S" binds NULL; for Hive
																// destinations "--" is written as "- -".
																if (arrIndexOrder[countColumns].equals("") && strReplaceEmptyWithNull.equals("S")) {
																	
																	if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																		rowContent.put(arrDestinyColumns[countColumns], null);
																		
																	} else {
																
																		pstmtDestiny.setNull(countColumns + 1, java.sql.Types.VARCHAR);
																		
																	}
																	
																} else {
																	
																	if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																		rowContent.put(arrDestinyColumns[countColumns], arrIndexOrder[countColumns]);
																		
																	} else if (mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE")
																			|| mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA")) {
																		
																		pstmtDestiny.setString(countColumns + 1, arrIndexOrder[countColumns].replace("--", "- -"));
																		
																	} else {
																	
																		pstmtDestiny.setString(countColumns + 1, arrIndexOrder[countColumns]);
																		
																	}
																	
																}
																
															}
															
														}
														
													}
													
												} else {
										
													// Without INDEX_ORDER, file column n binds
													// placeholder n. Binding stops at the shorter of the
													// row and totalColumns, so extra file columns are
													// ignored.
													for (int countColumns = 1; countColumns < rowTmp.size() && countColumns <= totalColumns; countColumns++) {
														
														if (blnCreatedTable && rowTmp.get(countColumns) != null && arrCreatedTableColumnSize.get(countColumns - 1) < rowTmp.get(countColumns).length()) {
															
															this.increaseSizeColumn(countColumns - 1, rowTmp.get(countColumns).length());
															
														}
														
														if (rowTmp.get(countColumns) != null && !rowTmp.get(countColumns).equals("[NULL]")) {
														
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																rowContent.put(arrDestinyColumns[countColumns - 1], rowTmp.get(countColumns));
																
															} else {
															
																if (mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE")
																		|| mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA")) {
																	
																	pstmtDestiny.setString(countColumns, rowTmp.get(countColumns).replace("--", "- -"));
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns, rowTmp.get(countColumns));
																	
																}
																
															}
															
														} else {
															
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																
																rowContent.put(arrDestinyColumns[countColumns - 1], null);
																
															} else {
															
																pstmtDestiny.setNull(countColumns, java.sql.Types.VARCHAR);
															
															}
															
														}
														
													}
													
												}
												
												if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
												
													pstmtDestiny.addBatch();
													
												} else {
													
													// The clone decouples the buffered row from
													// rowContent.
													lstRows.add(SerializationUtils.clone(rowContent));
													
												}
											
												// Counts rows added to the batch or buffer; it
												// drives the commit interval and <<ROW_NUMBER>>.
												totalRecords += 1;
											
												if (pstmtDestiny != null) {
												
													// At every multiple of intCommitSize the batch is
													// executed. With 1000 this happens at 1000 and 2000,
													// and 2500 rows leave 500 for the flush after
													// parsing.
													if ((totalRecords % intCommitSize) == 0) {
					
														pstmtDestiny.executeBatch();
													
														// Teradata FastLoad and BigQuery are not committed per batch
														if ((!mapDestinyConnection.get("tipo-conexao").equals("TERADATA")
																&& !mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY"))
																|| (mapDestinyConnection.get("tipo-conexao").equals("TERADATA")
																&& mapDestinyConnection.get("string-conexao").toUpperCase().indexOf("TYPE=FASTLOAD") == -1)) {
																
															if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
															
																// Commits only when auto-commit is off, since the
																// connection otherwise commits each statement
																// itself.
																if (!connSQLDestiny.getAutoCommit()) {
																	
																	connSQLDestiny.commit();
																	
																}
																
															} else {
																
																bigQueryUtilsTmp.insertAllRows(this.strDestinyTable, JiangETLMultiServer.strHomeDir, lstRows);
																
															}
															
														}
														
														// Clearing after execution keeps rows from being
														// sent twice in the next batch.
														if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
		
															pstmtDestiny.clearBatch();
															
														} else {
															
															lstRows.clear();
															
														}
														
													}
													
												}
											
										}
									
								}
									
							}
							
						}
						
						logger.info("Stopping parser...");
						
						// Stops the parser and releases its input; the stream closes below ignore
						// their own failures.
						flatParser.stopParsing();
						
						flatParser = null;
						
						logger.info("Parser closed...");
						
						try {
							isr.close();
						} catch (Exception e) {
						}
						
						try {
							fis.close();
						} catch (Exception e) {
						}
						
					} catch (OutOfMemoryError ex) {
					
						// The parse counter locates the failing row, and the error is then
						// rethrown unchanged.
						logger.error("[JiangETLSQLLoader][" + this.strJobName + "][execute] Error in the line " + tmpTotalRecords + ".");
						logger.error("[JiangETLSQLLoader][" + this.strJobName + "][execute] Error - " + ex.toString());
							
						throw ex;
							
					} catch (SQLException ex) {
					
						logger.error("[JiangETLSQLLoader][" + this.strJobName + "][execute] Error in the line " + tmpTotalRecords + ".");
						logger.error("[JiangETLSQLLoader][" + this.strJobName + "][execute] Error - " + ex.toString());
						SQLException exTmp = ex;
						int countError = 0;
						
						// Logs up to eleven chained exceptions: the check runs after each
						// getNextException, allowing countError values 0 to 10.
						while ((exTmp = exTmp.getNextException()) != null && countError <= 10) {
							
							logger.error("[JiangETLSQLLoader][" + this.strJobName + "][execute] Error - " + exTmp.toString());
							
							countError++;
							
						}
						
						// On an SQL error the loaded entry, compressed if configured, is moved to
						// strErrorDirectory, replacing any copy already there, and the exception
						// is rethrown.
						if (strErrorDirectory != null && !strErrorDirectory.equals("")) {
							
							String strFilenameTmp;
							File filetmp;

							if (this.strCompressBeforeMove.equals("ZIP")) {
								
								JiangETLZipper zip = new JiangETLZipper();
								
								zip.criarZip(new File(fileArrItem.toString() + ".zip"), f);
								
								strFilenameTmp = fileArrItem.getName() + ".zip";
								filetmp = new File(fileArrItem.toString() + ".zip");
								
							} else if (this.strCompressBeforeMove.equals("GZIP")) {
			
								JiangETLZipper zip = new JiangETLZipper();
								
								zip.criarGZIP(new File(fileArrItem.toString() + ".gz"), f);
								
								strFilenameTmp = fileArrItem.getName() + ".gz";
								filetmp = new File(fileArrItem.toString() + ".gz");
								
							} else if (this.strCompressBeforeMove.equals("7Z")) {
								
								JiangETLZipper zip = new JiangETLZipper();
								
								zip.criar7z(new File(fileArrItem.toString() + ".7z"), f);
								
								strFilenameTmp = fileArrItem.getName() + ".7z";
								filetmp = new File(fileArrItem.toString() + ".7z");
								
							} else {																			
															
								filetmp = new File(fileArrItem.toString());
								strFilenameTmp = fileArrItem.getName();
								
							}
							
							File dirBackupFile = new File(this.strErrorDirectory + "/" + strFilenameTmp);
						
							// An existing target is removed first because File.renameTo does not
							// reliably overwrite.
							if (dirBackupFile.exists()) {
							
								dirBackupFile.delete();
							
							}
							
							boolean sucessBackup = filetmp.renameTo(new File(this.strErrorDirectory + "/" + strFilenameTmp));
						
							if (sucessBackup) {
								
								logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] Movement Error successfully performed !!!");
							
							} else {
							
							    logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] Movement Error not performed !!!");
							    
							}

							filetmp = null;
							
						}
							
						throw ex;
											
					} finally {
						
						// After a failed parse the parser is still set, and stopping it closes
						// the reader and the stream too.
						if (flatParser != null) {
							flatParser.stopParsing();
						}
						
					}
					
					//close connection
					
					logger.info("Clossing connection...");
	 
					// If the total is an exact multiple of the commit size, the loop already ran
					// the last batch, and only Teradata FastLoad, which skipped per-batch commits,
					// commits here. Otherwise the remainder, e.g. 500 of 2500 with 1000, is
					// executed and committed.
					if (pstmtDestiny != null && totalRecords > 0) {
							
						if ((totalRecords > 0) && (totalRecords % intCommitSize) == 0) {
													
							if (mapDestinyConnection.get("tipo-conexao").equals("TERADATA")
									&& mapDestinyConnection.get("string-conexao").toUpperCase().indexOf("TYPE=FASTLOAD") > -1) {

								connSQLDestiny.commit();
									
							}
							
						} else if ((totalRecords > 0) && (totalRecords % intCommitSize) != 0) {
							
							if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
												
								try {
							
									pstmtDestiny.executeBatch();
									
									if (!connSQLDestiny.getAutoCommit()) {
									
										connSQLDestiny.commit();
										
									}
									
									pstmtDestiny.clearBatch();
									
								} catch (SQLException ex) {
									
									logger.error("[JiangETLSQLLoader][" + this.strJobName + "][execute] Error - " + ex.toString());
									SQLException exTmp = ex;
									int countError = 0;
									
									while ((exTmp = exTmp.getNextException()) != null && countError <= 10) {
										
										logger.error("[JiangETLSQLLoader][" + this.strJobName + "][execute] Error - " + exTmp.toString());
										
										countError++;
										
									}
							
									throw ex;
									
								}
								
							} else {
								
								// The BigQuery remainder is sent and the buffer cleared for the
								// next entry.
								bigQueryUtilsTmp.insertAllRows(this.strDestinyTable, JiangETLMultiServer.strHomeDir, lstRows);
								
								lstRows.clear();
								
							}
							
						}
						
					    pstmtDestiny.close();
						pstmtDestiny = null;
											
					}
					
					// Closed for every entry, so the next entry opens a new connection.
					connSQLDestiny.close();
					connSQLDestiny = null;
					
					logger.info("Connection closed...");
						
					intDestinyCountTmp = totalRecords;
					intDestinyCount  += totalRecords;
					
					logger.info("[JiangETLSQLLoader][" + this.strLoaderName + "][execute] Flat File - Foram carregado " + totalRecords + " registros do arquivo " + strFilenameData + ".");
					
					// An entry extracted from an archive is deleted after loading; the archive
					// itself is handled by the move or purge below.
					if (strUncompressBeforeLoader.equals("ZIP")
							|| strUncompressBeforeLoader.equals("GZIP")
							|| strUncompressBeforeLoader.equals("RAR")
							|| strUncompressBeforeLoader.equals("7Z")) {
					
						File f2Tmp = new File(strFilenameData);
				    
						if(f2Tmp.delete()) { 
							
							logger.info("[JiangETLSQLLoader][" + this.strLoaderName + "][execute] Temporary filename data " + f2Tmp.getPath() + " was deleted successfully.");
							
						} else { 
							
							logger.info("[JiangETLSQLLoader][" + this.strLoaderName + "][execute] Can't delete temporary filename data " + f2Tmp.getPath() + ".");
							
						}
					
					}

					logger.info("Writing log detail...");
					
					// Logs pSeq, the entry name, this entry's row count, a zero and the current
					// time in milliseconds.
					writeLogDetail(pSeq, fileArrItem.getName(), intDestinyCountTmp, 0, Calendar.getInstance().getTime().getTime());
							
					intTotalAmountFile++;
					
					logger.info("Log detai written...");
					
				}
					
				// Directory entries left by ZIP extraction are deleted after their files were
				// handled.
				if (strUncompressBeforeLoader.equals("ZIP")) {
					
					for (File fileArrItem : arrExtractedFiles.keySet()) {

						if (arrExtractedFiles.get(fileArrItem).equals("FOLDER")) {
							
							fileArrItem.delete();
							
						}
						
					}
					
				}
							
				// With a backup directory that exists, the original input, which is the archive
				// when decompression is used, is moved there. If it is configured but missing,
				// nothing is moved or purged.
				if (!this.strBackupDirectory.equals("")) {
					
					File dirBackup = new File(this.strBackupDirectory);
	
					if (dirBackup.exists()) {
						
						// Move file to new directory
						
						logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] Moving file " + f.toString() + " to " + this.strBackupDirectory);
						
						String strFilenameTmp;
						File filetmp;
						
						if (this.strCompressBeforeMove.equals("ZIP")) {
						
							JiangETLZipper zip = new JiangETLZipper();
							
							zip.criarZip(new File(f.toString() + ".zip"), f);
							
							strFilenameTmp = f.getName() + ".zip";
							filetmp = new File(f.toString() + ".zip");
							
							// The source is deleted after compressing, and only the compressed
							// copy is moved.
							f.delete();
							
						} else if (this.strCompressBeforeMove.equals("GZIP")) {
		
							JiangETLZipper zip = new JiangETLZipper();
							
							zip.criarGZIP(new File(f.toString() + ".gz"), f);
							
							strFilenameTmp = f.getName() + ".gz";
							filetmp = new File(f.toString() + ".gz");
							
							f.delete();
							
						} else if (this.strCompressBeforeMove.equals("7Z")) {
							
							JiangETLZipper zip = new JiangETLZipper();
							
							zip.criar7z(new File(f.toString() + ".7z"), f);
							
							strFilenameTmp = f.getName() + ".7z";
							filetmp = new File(f.toString() + ".7z");
							
							f.delete();
							
						} else {																			
														
							filetmp = new File(f.toString());
							strFilenameTmp = f.getName();
							
						}
						
						
						File dirBackupFile = new File(this.strBackupDirectory + "/" + strFilenameTmp);
					
						if (dirBackupFile.exists()) {
						
							dirBackupFile.delete();
						
						}
						
					    boolean sucessBackup = filetmp.renameTo(new File(this.strBackupDirectory + "/" + strFilenameTmp));
					
					    if (sucessBackup) {
					    	
						    logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] Movement successfully performed !!!");
					    	
					    } else {
					    	
						    logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] Movement not performed !!!");
					    	
					    }
					    
					}
									
				} else {
					
					if (this.strFgPurge.equals("S")) {
						
						logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] Deleting file " + f.getPath() + "...");

						if (f.delete()) {
							
							logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] The file " + f.getPath() + " was successfully deleted.");
						
						} else {
							
							logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] Can't delete file " + f.getPath() + ".");
							
						}
						
					}
					
				}
			
			}
			
			// The next tag row starts again from the configured skip count
			this.strSkipRows = strSkipRowsOrig;
				
		} else {
				
			// A null files array means no listing was available for dir, so the load stops with an
			// exception.
			logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] The directory " + dir.getCanonicalPath()  + " is invalid !");
				
			Exception ex = new Exception("Diretorio Invalido !!!");
				
			throw ex;
				
		}

	}
}
