package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Exports data to files. The execute method reads the export definition from
 * the database, resolves parameters and tags in the paths and queries, and
 * runs each export.
 */
public class JiangETLExportFile {
String strFullFilePath;
String strDirectory;
String strSQLDirectory;
String strBackupSQLDirectory;
String strErrorSQLDirectory;
String strEncoding = "Cp1252";
String strDSQuery;
String strExportId;
String strFieldDelimiter;
String strFieldQualifier;
String strTextQualifier;
String strHeader;
String strRowDelimiter;
int intSplitFileSize;
String strEncryptColumns = "";
String strEncryptType = "";
String strEncryptPublicKeyFile = "";
String strJobName;
	
String strCompression;
String strCompressionPassword;	
String strParameter;
	
String strFileNameCompression;

String strSkipHeaderFieldQualifier = "";
String strSheetName = "";
int intExportTypeId;
int intConnectionId;
String strExportType;
HashMap<String, String> mapConnectionTmp;
HashMap<String, String> mapConnection;
Connection connSQLTmp;
ResultSet rs;
PreparedStatement pstmt;
long startTime;

String strParm1 = "";
String strParm2 = "";
String strParm3 = "";
String strParm4 = "";
String strParm5 = "";
String strParm6 = "";
String strParm7 = "";
String strParm8 = "";

Logger logger;

String strSQL = "";	

JiangUtils jUtils;

public void execute() throws Exception {
	
	String strTag = "";
	String strTagName = "";
	String strTagAttribute = "";

	logger.debug("[" + strJobName + "] Starting Connection...");

	startTime = System.currentTimeMillis();

	jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, 
							JiangETLMultiServer.strUserName,
							true,
							JiangETLMultiServer.strHomeDir);

	if (strExportId != null && !strExportId.equals("-1")) {
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

			logger.debug("[" + strJobName + "] Connection Successful.");

			connSQL.setAutoCommit(false);
			
			// the id is passed as a bound parameter of the query
			pstmt = connSQL.prepareStatement("SELECT A.EXPORT_ID, A.EXPORT_NAME, A.DS_QUERY, A.FIELD_DELIMITER, A.DIRECTORY, A.FILENAME, A.COMPRESSION, A.PARAMETER, "
					+ "A.EXPORT_TYPE_ID, A.SQL_DIRECTORY, A.BACKUP_SQL_DIRECTORY, A.ERROR_SQL_DIRECTORY, A.EXPORT_TYPE_ID, A.FILENAME_COMPRESSION, A.FIELD_QUALIFIER, A.TEXT_QUALIFIER, "
					+ "A.FG_HEADER, A.ROW_DELIMITER, A.SPLIT_FILE_SIZE_MB, A.ENCRYPT_COLUMNS, A.SKIP_HEADER_FIELD_QUALIFIER, A.SHEET_NAME, A.COMPRESSION_PASSWORD, "
					+ "E.KEY_FILE PUBLIC_KEY_FILE, B.SHDESC EXPORT_TYPE, C.SHDESC ENCODING, D.SHDESC ENCRYPT_TYPE "
					+ "FROM JETL_T_EXPORT A LEFT OUTER JOIN JETL_R_EXPORT_TYPE B ON A.EXPORT_TYPE_ID = B.EXPORT_TYPE_ID LEFT OUTER JOIN JETL_R_ENCODING C ON A.ENCODING_ID = C.ENCODING_ID "
					+ "LEFT OUTER JOIN JETL_R_ENCRYPT_TYPE D ON A.ENCRYPT_TYPE_ID = D.ENCRYPT_TYPE_ID LEFT OUTER JOIN JETL_R_ENCRYPT_KEY_FILE E ON A.ENCRYPT_KEY_FILE_ID = E.ENCRYPT_KEY_FILE_ID "
					+ "WHERE A.EXPORT_ID = ? AND A.FG_ATV = 'S'");
			pstmt.setString(1, strExportId);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				strFullFilePath = rs.getString("DIRECTORY") + "/" + rs.getString("FILENAME");
				strDirectory =rs.getString("DIRECTORY");
				strFieldDelimiter = rs.getString("FIELD_DELIMITER");
				strFieldQualifier = rs.getString("FIELD_QUALIFIER") == null ? "" : rs.getString("FIELD_QUALIFIER");
				strTextQualifier = rs.getString("TEXT_QUALIFIER") == null ? "" : rs.getString("TEXT_QUALIFIER");
				strHeader = rs.getString("FG_HEADER") == null ? "S" : rs.getString("FG_HEADER");
				strRowDelimiter = rs.getString("ROW_DELIMITER") == null ? "{LF}" : rs.getString("ROW_DELIMITER");
				intSplitFileSize = rs.getInt("SPLIT_FILE_SIZE_MB");
				strEncoding = rs.getString("ENCODING") == null ? "Cp1252" : rs.getString("ENCODING");
				strSQLDirectory = rs.getString("SQL_DIRECTORY") == null ? "" : rs.getString("SQL_DIRECTORY");
				strBackupSQLDirectory = rs.getString("BACKUP_SQL_DIRECTORY") == null ? "" : rs.getString("BACKUP_SQL_DIRECTORY");
				strExportType = rs.getString("EXPORT_TYPE") == null ? "" : rs.getString("EXPORT_TYPE");
				strErrorSQLDirectory = rs.getString("ERROR_SQL_DIRECTORY") == null ? "" : rs.getString("ERROR_SQL_DIRECTORY");
				strDSQuery = rs.getString("DS_QUERY") == null ? "" : rs.getString("DS_QUERY");
				strParameter = rs.getString("PARAMETER") == null ? "" : rs.getString("PARAMETER");
				intExportTypeId = rs.getInt("EXPORT_TYPE_ID");
				
				strCompression = rs.getString("COMPRESSION") == null ? "" : rs.getString("COMPRESSION");
				strCompressionPassword = rs.getString("COMPRESSION_PASSWORD") == null ? "" : 
					launcherJETL.getEncryptDecrypt().decrypt(rs.getString("COMPRESSION_PASSWORD"));
				strFileNameCompression = rs.getString("DIRECTORY") + "/" +
										(rs.getString("FILENAME") != null && !rs.getString("FILENAME").equals("") ? rs.getString("FILENAME_COMPRESSION") : rs.getString("FILENAME") + "." + rs.getString("COMPRESSION").toLowerCase());
				strEncryptColumns = rs.getString("ENCRYPT_COLUMNS") == null ? "" : rs.getString("ENCRYPT_COLUMNS");
				strEncryptPublicKeyFile = rs.getString("PUBLIC_KEY_FILE") == null ? "" : rs.getString("PUBLIC_KEY_FILE");
				strSkipHeaderFieldQualifier = rs.getString("SKIP_HEADER_FIELD_QUALIFIER") == null ? "N" : rs.getString("SKIP_HEADER_FIELD_QUALIFIER");
				strEncryptType = rs.getString("ENCRYPT_TYPE") == null ? "" : rs.getString("ENCRYPT_TYPE");
				strSheetName = rs.getString("SHEET_NAME") == null ? "" : rs.getString("SHEET_NAME");
				
				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;
			} else {
				throw new Exception("Export command is disabled !");
			}
		}
	} // if comando nao vazio

	if (!launcherJETL.getMapConnection().containsKey("jetl-homedir-core") ||
		((String)launcherJETL.getMapConnection().get("jetl-homedir-core")).equals("")) {

	} else {

		strEncryptPublicKeyFile = strEncryptPublicKeyFile.replace((String)launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
	}

	if (intConnectionId == 0) {
		logger.error("Error - Empty connection !");
		throw new Exception("Error - Empty connection !");
	} else {
		logger.debug("[" + strJobName + "] Starting Destiny Connection ...");

		mapConnectionTmp = jUtils.getConnectionMap(intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
				
		connSQLTmp = jUtils.getConnection(intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);

		logger.debug("[" + strJobName + "] Destiny Connection Successful.");
	}

	strSQL = strDSQuery;
	
	HashMap<String, String> mapParameters = new HashMap<String, String>();

	if (strParm1 != null && !strParm1.equals("")) {
		strSQL = strSQL.replace("<<PARM1>>", strParm1);
		strFullFilePath = strFullFilePath.replace("<<PARM1>>", strParm1);
		strFileNameCompression = strFileNameCompression.replace("<<PARM1>>", strParm1);
		strSQLDirectory = strSQLDirectory.replace("<<PARM1>>", strParm1);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM1>>", strParm1);
		strDirectory = strDirectory.replace("<<PARM1>>", strParm1);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM1>>", strParm1);
		strEncryptColumns = strEncryptColumns.replace("<<PARM1>>", strParm1);
		strSheetName = strSheetName.replace("<<PARM1>>", strParm1);
		strRowDelimiter = strRowDelimiter.replace("<<PARM1>>", strParm1);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM1>>", strParm1);

		mapParameters.put("PARM1", strParm1);
	}

	if (strParm2 != null && !strParm2.equals("")) {
		strSQL = strSQL.replace("<<PARM2>>", strParm2);
		strFullFilePath = strFullFilePath.replace("<<PARM2>>", strParm2);
		strFileNameCompression = strFileNameCompression.replace("<<PARM2>>", strParm2);
		strSQLDirectory = strSQLDirectory.replace("<<PARM2>>", strParm2);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM2>>", strParm2);
		strDirectory = strDirectory.replace("<<PARM2>>", strParm2);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM2>>", strParm2);
		strEncryptColumns = strEncryptColumns.replace("<<PARM2>>", strParm2);
		strSheetName = strSheetName.replace("<<PARM2>>", strParm2);
		strRowDelimiter = strRowDelimiter.replace("<<PARM2>>", strParm2);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM2>>", strParm2);

		mapParameters.put("PARM2", strParm2);
	}

	if (strParm3 != null && !strParm3.equals("")) {
		strSQL = strSQL.replace("<<PARM3>>", strParm3);
		strFullFilePath = strFullFilePath.replace("<<PARM3>>", strParm3);
		strFileNameCompression = strFileNameCompression.replace("<<PARM3>>", strParm3);
		strSQLDirectory = strSQLDirectory.replace("<<PARM3>>", strParm3);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM3>>", strParm3);
		strDirectory = strDirectory.replace("<<PARM3>>", strParm3);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM3>>", strParm3);
		strEncryptColumns = strEncryptColumns.replace("<<PARM3>>", strParm3);
		strSheetName = strSheetName.replace("<<PARM3>>", strParm3);
		strRowDelimiter = strRowDelimiter.replace("<<PARM3>>", strParm3);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM3>>", strParm3);

		mapParameters.put("PARM3", strParm3);
	}

	if (strParm4 != null && !strParm4.equals("")) {
		strSQL = strSQL.replace("<<PARM4>>", strParm4);
		strFullFilePath = strFullFilePath.replace("<<PARM4>>", strParm4);
		strFileNameCompression = strFileNameCompression.replace("<<PARM4>>", strParm4);
		strSQLDirectory = strSQLDirectory.replace("<<PARM4>>", strParm4);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM4>>", strParm4);
		strDirectory = strDirectory.replace("<<PARM4>>", strParm4);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM4>>", strParm4);
		strEncryptColumns = strEncryptColumns.replace("<<PARM4>>", strParm4);
		strSheetName = strSheetName.replace("<<PARM4>>", strParm4);
		strRowDelimiter = strRowDelimiter.replace("<<PARM4>>", strParm4);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM4>>", strParm4);

		mapParameters.put("PARM4", strParm4);
	}

	if (strParm5 != null && !strParm5.equals("")) {
		strSQL = strSQL.replace("<<PARM5>>", strParm5);
		strFullFilePath = strFullFilePath.replace("<<PARM5>>", strParm5);
		strFileNameCompression = strFileNameCompression.replace("<<PARM5>>", strParm5);
		strSQLDirectory = strSQLDirectory.replace("<<PARM5>>", strParm5);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM5>>", strParm5);
		strDirectory = strDirectory.replace("<<PARM5>>", strParm5);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM5>>", strParm5);
		strEncryptColumns = strEncryptColumns.replace("<<PARM5>>", strParm5);
		strSheetName = strSheetName.replace("<<PARM5>>", strParm5);
		strRowDelimiter = strRowDelimiter.replace("<<PARM5>>", strParm5);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM5>>", strParm5);

		mapParameters.put("PARM5", strParm5);
	}

	if (strParm6 != null && !strParm6.equals("")) {
		strSQL = strSQL.replace("<<PARM6>>", strParm6);
		strFullFilePath = strFullFilePath.replace("<<PARM6>>", strParm6);
		strFileNameCompression = strFileNameCompression.replace("<<PARM6>>", strParm6);
		strSQLDirectory = strSQLDirectory.replace("<<PARM6>>", strParm6);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM6>>", strParm6);
		strDirectory = strDirectory.replace("<<PARM6>>", strParm6);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM6>>", strParm6);
		strEncryptColumns = strEncryptColumns.replace("<<PARM6>>", strParm6);
		strSheetName = strSheetName.replace("<<PARM6>>", strParm6);
		strRowDelimiter = strRowDelimiter.replace("<<PARM6>>", strParm6);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM6>>", strParm6);

		mapParameters.put("PARM6", strParm6);
	}
	
	if (strParm7 != null && !strParm7.equals("")) {
		strSQL = strSQL.replace("<<PARM7>>", strParm7);
		strFullFilePath = strFullFilePath.replace("<<PARM7>>", strParm7);
		strFileNameCompression = strFileNameCompression.replace("<<PARM7>>", strParm7);
		strSQLDirectory = strSQLDirectory.replace("<<PARM7>>", strParm7);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM7>>", strParm7);
		strDirectory = strDirectory.replace("<<PARM7>>", strParm7);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM7>>", strParm7);
		strEncryptColumns = strEncryptColumns.replace("<<PARM7>>", strParm7);
		strSheetName = strSheetName.replace("<<PARM7>>", strParm7);
		strRowDelimiter = strRowDelimiter.replace("<<PARM7>>", strParm7);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM7>>", strParm7);

		mapParameters.put("PARM7", strParm7);
	}

	if (strParm8 != null && !strParm8.equals("")) {
		strSQL = strSQL.replace("<<PARM8>>", strParm8);
		strFullFilePath = strFullFilePath.replace("<<PARM8>>", strParm8);
		strFileNameCompression = strFileNameCompression.replace("<<PARM8>>", strParm8);
		strSQLDirectory = strSQLDirectory.replace("<<PARM8>>", strParm8);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM8>>", strParm8);
		strDirectory = strDirectory.replace("<<PARM8>>", strParm8);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM8>>", strParm8);
		strEncryptColumns = strEncryptColumns.replace("<<PARM8>>", strParm8);
		strSheetName = strSheetName.replace("<<PARM8>>", strParm8);
		strRowDelimiter = strRowDelimiter.replace("<<PARM8>>", strParm8);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM8>>", strParm8);

		mapParameters.put("PARM8", strParm8);
	}

	strSQL = strSQL.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strFullFilePath = strFullFilePath.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strFileNameCompression = strFileNameCompression.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strSQLDirectory = strSQLDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strBackupSQLDirectory = strBackupSQLDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strDirectory = strDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strErrorSQLDirectory = strErrorSQLDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strEncryptColumns = strEncryptColumns.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strSheetName = strSheetName.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strRowDelimiter = strRowDelimiter.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strFieldDelimiter = strFieldDelimiter.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	
	String strSQLOrig = strSQL;
	String strFullFilePathOrig = strFullFilePath;
	String strFileNameCompressionOrig = strFileNameCompression;
	String strSQLDirectoryOrig = strSQLDirectory;
	String strBackupSQLDirectoryOrig = strBackupSQLDirectory;
	String strDirectoryOrig = strDirectory;
	String strErrorSQLDirectoryOrig = strErrorSQLDirectory;
	String strEncryptColumnsOrig = strEncryptColumns;
	String strSheetNameOrig = strSheetName;
	String strRowDelimiterOrig = strRowDelimiter;
	String strFieldDelimiterOrig = strFieldDelimiter;
		
	if (strExportType.equals("SINGLE FILE") ||
		strExportType.equals("SINGLE FILE CSV") ||
		strExportType.equals("SINGLE FILE EXCEL") ||
		strExportType.equals("SINGLE FILE PARQUET") ||
		strExportType.equals("SINGLE FILE JSON")
	) {

		if (strSQL.indexOf("<<JETL:TAG:") > -1 ||
			strFullFilePath.indexOf("<<JETL:TAG:") > -1 ||
			strFileNameCompression.indexOf("<<JETL:TAG:") > -1 ||
			strSQLDirectory.indexOf("<<JETL:TAG:") > -1 ||
			strBackupSQLDirectory.indexOf("<<JETL:TAG:") > -1 ||
			strDirectory.indexOf("<<JETL:TAG:") > -1 ||
			strErrorSQLDirectory.indexOf("<<JETL:TAG:") > -1 ||
			strEncryptColumns.indexOf("<<JETL:TAG:") > -1 ||
			strSheetName.indexOf("<<JETL:TAG:") > -1 ||
			strRowDelimiter.indexOf("<<JETL:TAG:") > -1 ||
			strFieldDelimiter.indexOf("<<JETL:TAG:") > -1) {

			if (strSQL.indexOf("<<JETL:TAG:") > -1) {
				strTag = strSQL.substring(strSQL.indexOf("<<JETL:TAG:") + 11, strSQL.indexOf(">>", strSQL.indexOf("<<JETL:TAG:") + 11));
			} else if (strFullFilePath.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strFullFilePath.substring(strFullFilePath.indexOf("<<JETL:TAG:") + 11, strFullFilePath.indexOf(">>", strFullFilePath.indexOf("<<JETL:TAG:") + 11));
			} else if (strFileNameCompression.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strFileNameCompression.substring(strFileNameCompression.indexOf("<<JETL:TAG:") + 11, strFileNameCompression.indexOf(">>", strFileNameCompression.indexOf("<<JETL:TAG:") + 11));
			} else if (strSQLDirectory.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strSQLDirectory.substring(strSQLDirectory.indexOf("<<JETL:TAG:") + 11, strSQLDirectory.indexOf(">>", strSQLDirectory.indexOf("<<JETL:TAG:") + 11));
			} else if (strBackupSQLDirectory.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strBackupSQLDirectory.substring(strBackupSQLDirectory.indexOf("<<JETL:TAG:") + 11, strBackupSQLDirectory.indexOf(">>", strBackupSQLDirectory.indexOf("<<JETL:TAG:") + 11));
			} else if (strDirectory.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strDirectory.substring(strDirectory.indexOf("<<JETL:TAG:") + 11, strDirectory.indexOf(">>", strDirectory.indexOf("<<JETL:TAG:") + 11));
			} else if (strErrorSQLDirectory.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strErrorSQLDirectory.substring(strErrorSQLDirectory.indexOf("<<JETL:TAG:") + 11, strErrorSQLDirectory.indexOf(">>", strErrorSQLDirectory.indexOf("<<JETL:TAG:") + 11));
			} else if (strEncryptColumns.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strEncryptColumns.substring(strEncryptColumns.indexOf("<<JETL:TAG:") + 11, strEncryptColumns.indexOf(">>", strEncryptColumns.indexOf("<<JETL:TAG:") + 11));
			} else if (strSheetName.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strSheetName.substring(strSheetName.indexOf("<<JETL:TAG:") + 11, strSheetName.indexOf(">>", strSheetName.indexOf("<<JETL:TAG:") + 11));
			} else if (strRowDelimiter.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strRowDelimiter.substring(strRowDelimiter.indexOf("<<JETL:TAG:") + 11, strRowDelimiter.indexOf(">>", strRowDelimiter.indexOf("<<JETL:TAG:") + 11));
			} else if (strFieldDelimiter.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strFieldDelimiter.substring(strFieldDelimiter.indexOf("<<JETL:TAG:") + 11, strFieldDelimiter.indexOf(">>", strFieldDelimiter.indexOf("<<JETL:TAG:") + 11));
			}
			
			if (strTag.indexOf(":") > -1) {
				strTagName = strTag.substring(0, strTag.indexOf(":"));
				strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
			} else {
				strTagName = strTag;
				strTagAttribute = strTag;
			}

			ArrayList<HashMap<String, String>> arrTagValue = jUtils.getTagValueList(strTagName, mapParameters, mapConnection, logger);

			for (int i = 0; i < arrTagValue.size(); i++) {
				
				if (arrTagValue.get(i).containsKey("<<TAG_NAO_ENCONTRADA>>")) {
					throw new Exception("A Tag " + arrTagValue.get(i).get("<<TAG_NAO_ENCONTRADA>>") + " nao foi encontrada !!!");
				} else if (arrTagValue.get(i).containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) {
					logger.info("The Job will not run because the TAG doesn't return records.");
					break;
				}

				// restore SQL to pick up other tag
				strSQL = strSQLOrig;
				strFullFilePath = strFullFilePathOrig;
				strFileNameCompression = strFileNameCompressionOrig;
				strSQLDirectory = strSQLDirectoryOrig;
				strBackupSQLDirectory = strBackupSQLDirectoryOrig;
				strDirectory = strDirectoryOrig;
				strErrorSQLDirectory = strErrorSQLDirectoryOrig;
				strEncryptColumns = strEncryptColumnsOrig;
				strSheetName = strSheetNameOrig;
				strRowDelimiter = strRowDelimiterOrig;
				strFieldDelimiter = strFieldDelimiterOrig;

				while(strSQL.indexOf("<<JETL:TAG:") > -1 ||
					  strFullFilePath.indexOf("<<JETL:TAG:") > -1 ||
					  strFileNameCompression.indexOf("<<JETL:TAG:") > -1 ||
					  strSQLDirectory.indexOf("<<JETL:TAG:") > -1 ||
					  strBackupSQLDirectory.indexOf("<<JETL:TAG:") > -1 ||
					  strDirectory.indexOf("<<JETL:TAG:") > -1 ||
					  strErrorSQLDirectory.indexOf("<<JETL:TAG:") > -1 ||
					  strEncryptColumns.indexOf("<<JETL:TAG:") > -1 ||
					  strSheetName.indexOf("<<JETL:TAG:") > -1 ||
					  strRowDelimiter.indexOf("<<JETL:TAG:") > -1 ||
					  strFieldDelimiter.indexOf("<<JETL:TAG:") > -1) {

					if (strSQL.indexOf("<<JETL:TAG:") > -1) {
						strTag = strSQL.substring(strSQL.indexOf("<<JETL:TAG:") + 11, strSQL.indexOf(">>", strSQL.indexOf("<<JETL:TAG:") + 11));
					} else if (strFullFilePath.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strFullFilePath.substring(strFullFilePath.indexOf("<<JETL:TAG:") + 11, strFullFilePath.indexOf(">>", strFullFilePath.indexOf("<<JETL:TAG:") + 11));
					} else if (strFileNameCompression.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strFileNameCompression.substring(strFileNameCompression.indexOf("<<JETL:TAG:") + 11, strFileNameCompression.indexOf(">>", strFileNameCompression.indexOf("<<JETL:TAG:") + 11));
					} else if (strSQLDirectory.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strSQLDirectory.substring(strSQLDirectory.indexOf("<<JETL:TAG:") + 11, strSQLDirectory.indexOf(">>", strSQLDirectory.indexOf("<<JETL:TAG:") + 11));
					} else if (strBackupSQLDirectory.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strBackupSQLDirectory.substring(strBackupSQLDirectory.indexOf("<<JETL:TAG:") + 11, strBackupSQLDirectory.indexOf(">>", strBackupSQLDirectory.indexOf("<<JETL:TAG:") + 11));
					} else if (strDirectory.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strDirectory.substring(strDirectory.indexOf("<<JETL:TAG:") + 11, strDirectory.indexOf(">>", strDirectory.indexOf("<<JETL:TAG:") + 11));
					} else if (strErrorSQLDirectory.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strErrorSQLDirectory.substring(strErrorSQLDirectory.indexOf("<<JETL:TAG:") + 11, strErrorSQLDirectory.indexOf(">>", strErrorSQLDirectory.indexOf("<<JETL:TAG:") + 11));
					} else if (strEncryptColumns.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strEncryptColumns.substring(strEncryptColumns.indexOf("<<JETL:TAG:") + 11, strEncryptColumns.indexOf(">>", strEncryptColumns.indexOf("<<JETL:TAG:") + 11));
					} else if (strSheetName.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strSheetName.substring(strSheetName.indexOf("<<JETL:TAG:") + 11, strSheetName.indexOf(">>", strSheetName.indexOf("<<JETL:TAG:") + 11));
					} else if (strRowDelimiter.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strRowDelimiter.substring(strRowDelimiter.indexOf("<<JETL:TAG:") + 11, strRowDelimiter.indexOf(">>", strRowDelimiter.indexOf("<<JETL:TAG:") + 11));
					} else if (strFieldDelimiter.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strFieldDelimiter.substring(strFieldDelimiter.indexOf("<<JETL:TAG:") + 11, strFieldDelimiter.indexOf(">>", strFieldDelimiter.indexOf("<<JETL:TAG:") + 11));
					}
					
					if (strTag.indexOf(":") > -1) {
						strTagName = strTag.substring(0, strTag.indexOf(":"));
						strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
					} else {
						strTagName = strTag;
						strTagAttribute = strTag;
					}

					strSQL = strSQL.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strFullFilePath = strFullFilePath.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strFileNameCompression = strFileNameCompression.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strSQLDirectory = strSQLDirectory.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strBackupSQLDirectory = strBackupSQLDirectory.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strDirectory = strDirectory.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strErrorSQLDirectory = strErrorSQLDirectory.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strEncryptColumns = strEncryptColumns.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strSheetName = strSheetName.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strRowDelimiter = strRowDelimiter.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strFieldDelimiter = strFieldDelimiter.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
				}

				// A tag in the file path gives each tag value a file of its own.
				if (strFullFilePathOrig.indexOf("<<JETL:TAG:") >= 0) {
					startExport(false, true);
				} else {
				    // Se a chamada no do for da TAG e a primeira chamada, nao adiciona no arquivo.
					if (i > 0 && strFullFilePathOrig.indexOf("<<JETL:TAG:") == -1) {
						startExport(true, (i + 1 ==  arrTagValue.size() ? true : false));
					} else {
						startExport(false, (i + 1 ==  arrTagValue.size() ? true : false));
					}
				}
			}
		} else {
			startExport(false, true);
		}
		
	} else {
		startExport(false, true);
	}
	
	if (!mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") &&
		!mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
		connSQLTmp.commit();
	}
	connSQLTmp.close();
	logger.debug("[JiangETLExportFile][" + strJobName + "][execute] Closed Connection.");
	
	rs = null;
	pstmt = null;
	connSQLTmp = null;
	logger = null;
}

}
