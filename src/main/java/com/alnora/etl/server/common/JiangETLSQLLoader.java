/*
 * Holds the settings and working state of one loader run. Only the constructor is shown: it copies
 * the caller's identifiers, connection map, eight string parameters, sequence number, user name
 * and logger into fields, and leaves every other field at its declared default. Collections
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
}
