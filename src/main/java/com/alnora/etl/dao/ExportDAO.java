/*
 * Keeps export definitions in JETL_T_EXPORT: it creates, updates, deletes, lists and filters them,
 * and it returns lists to callers as JSON through Gson. Before an update or delete, saveHistory
 * copies the current row into JETL_H_EXPORT inside the same transaction. Writes are refused when
 * any EXPORT job whose COMMAND holds the export's ID is locked by another user. After a write,
 * reloadMenu asks a core server over a socket to reload the menu. The methods share the fields
 * export, strCommand and the timing values, so saveHistory relies on the caller having set export
 * first.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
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

/**
 * Each call overwrites the shared fields export, strCommand, startTime, endTime and elapsed, so
 * calls running at once on one instance would read each other's values.
 */
public class ExportDAO {
	/**
	 * Connection settings map; the constructor reads the homeDir, jetl-core-hostname and porta
	 * keys, and the whole map is passed to getConnection and to JobDAO.
	 */
	HashMap<String,String> mapConnection = null;
	/**
	 * The constructor replaces this default. The value is written to CREATED_BY and MODIFIED_BY,
	 * compared case-insensitively with a lock owner, and sent to the core server.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	/**
	 * Holds the SQL text of the last write; save, saveHistory and delete each overwrite it before
	 * logging it.
	 */
	String strCommand;
	/**
	 * startTime, endTime and elapsed are shared by all methods; each method resets startTime
	 * before the step it measures.
	 */
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * The export being written; saveHistory takes its ID from here rather than from a parameter.
	 */
	Export export;
	JiangUtils jUtils;
	String strMessage = "";
	/**
	 * The date pattern applies when the created and modified dates are turned into JSON, for
	 * example 2024-01-05T10:00:00.000Z style text with milliseconds and an ISO zone.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	/**
	 * These defaults are replaced in the constructor. If the map lacks a key the field becomes
	 * null, and reloadMenu then fails inside its generic catch and returns false.
	 */
	String strServidor = "localhost";
	String strPort = "4444";
	/**
	 * Caps the filter results twice: it is appended to the SQL as LIMIT, and it also ends the row
	 * loop in getByFilterJSON.
	 */
	int maxRecords = 100;
	
	public ExportDAO(HashMap<String, String> mapConnection, String strUserName){
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		// The same homeDir entry is passed again to every getConnection call below.
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
	}
	
	/**
	 * Updates the row when the export's ID is nonzero and inserts it when the ID is zero. No error
	 * is thrown to the caller; any failure, a lock conflict included, is logged and stored as the
	 * message of the returned object, which is the same object that was passed in.
	 */
	public Export save(Export _export)
	{
		export = _export;
		// The connection is closed when the block exits, whether it ends normally or with an
		// exception.
		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){
				logger.debug(JiangUtilsV2.messageFormat("13.1"));				
				PreparedStatement pstmt;
				
				// An ID of 0 marks a new export, which has no jobs yet that could hold a lock.
				if(export.getExportID() != 0)//existing
				{
					// Finds every EXPORT job whose COMMAND is the export ID as text; for example,
					// ID 42 matches COMMAND '42'.
					Statement stmtJob = connSQL.createStatement(); 
					ResultSet rsJob;

					// When the first query fails, the catch runs the second query on the same
					// Statement.
					try
					{
						//this will work when command is VARCHAR
						rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'EXPORT' WHERE COMMAND = '" + export.getExportID() + "'");
					}
					catch(Exception e)
					{
						//this will work when command is CLOB
						rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'EXPORT' WHERE dbms_lob.compare(COMMAND, to_clob('" + export.getExportID() + "')) = 0");
					}

				    String strLockedUser;
				    
					// Every linked job is checked. The first job locked by another user aborts the
					// save before any history or update is written.
					while(rsJob.next())
					{
						// The lock text is empty when there is no lock. Otherwise the owner comes
						// before "||JETL||" and further detail follows it. For example,
						// "bob||JETL||x" belongs to bob and blocks user "alice", while user "BOB"
						// passes because case is ignored.
						strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");

						logger.debug("lockedUser: " + strLockedUser);
						logger.debug("userName: " + strUserName);

						//locked by another user
					    if(!strLockedUser.toLowerCase().equals("") && !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase()))
					    {
						    // The split with limit Integer.MAX_VALUE keeps a trailing empty field,
						    // so "bob||JETL||" gives ["bob",""] and index 1 exists. Without the
						    // limit, split returns only ["bob"].
						    throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[]{JiangUtilsV2.messageFormat("13.16"), strLockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), strLockedUser.split("\\|\\|JETL\\|\\|",Integer.MAX_VALUE)[1]}));				    	
					    }
					}
					
		    	 	rsJob.close();
		    	 	rsJob = null;
					stmtJob.close();
					stmtJob = null;
		    	 	
					// Auto-commit is turned off before the history insert, so the history row and
					// the update are committed together at the single commit below.
					connSQL.setAutoCommit(false);
					// This must run before the UPDATE, because it copies the row as it is now;
					// running it afterwards would store the new values as history.
					saveHistory(connSQL);

					// this line can not be reached if object locked
					strCommand = "UPDATE JETL_T_EXPORT SET EXPORT_NAME = ?, DS_QUERY = ?, FIELD_DELIMITER = ?, FG_ATV = ?, DIRECTORY = ?, FILENAME = ?, COMPRESSION = ?, PARAMETER = ?, MODIFIED_DATE = ?, MODIFIED_BY = ?, EXPORT_TYPE_ID = ?, SQL_DIRECTORY = ?, BACKUP_SQL_DIRECTORY = ?, ERROR_SQL_DIRECTORY = ?, FILENAME_COMPRESSION = ?, FIELD_QUALIFIER = ?, TEXT_QUALIFIER = ?, FG_HEADER = ?, ENCODING_ID = ?, ROW_DELIMITER = ?, SPLIT_FILE_SIZE_MB = ?, ENCRYPT_COLUMNS = ?, ENCRYPT_TYPE_ID = ?, SKIP_HEADER_FIELD_QUALIFIER = ?, SHEET_NAME = ?, ENCRYPT_KEY_FILE_ID = ?, COMPRESSION_PASSWORD = ? WHERE EXPORT_ID = ?";
					logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
					
					connSQL.setAutoCommit(false);
					// endTime is taken only after the commit and reloadMenu, so the logged
					// duration covers prepare, execute, commit and the socket round trip.
					startTime = System.currentTimeMillis();
				
					pstmt = connSQL.prepareStatement(strCommand);
					pstmt.setString(1, export.getExportName());
					pstmt.setString(2, export.getDsQuery());
					pstmt.setString(3, export.getFieldDelimiter());
					pstmt.setString(4, export.getFgAtv());
					pstmt.setString(5, export.getDirectory());
					pstmt.setString(6, export.getFilename());
					pstmt.setString(7, export.getCompression());
					pstmt.setString(8, export.getParameter());
					// MODIFIED_DATE comes from this machine's clock, not from the database.
					pstmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(10, strUserName);
					pstmt.setInt(11, export.getExportTypeID());
					pstmt.setString(12, export.getSqlDirectory());
					pstmt.setString(13, export.getBackupSQLDirectory());
					pstmt.setString(14, export.getErrorSQLDirectory());
					pstmt.setString(15, export.getFilenameCompression());
					pstmt.setString(16, export.getFieldQualifier());
					pstmt.setString(17, export.getTextQualifier());
					pstmt.setString(18, export.getFgHeader());
					pstmt.setInt(19, export.getEncodingID());
					pstmt.setString(20, export.getRowDelimiter());
					pstmt.setInt(21, export.getSplitFileSizeMB());
					pstmt.setString(22, export.getEncryptColumns());
					pstmt.setInt(23, export.getEncryptTypeID());
					pstmt.setString(24, export.getSkipHeaderFieldQualifier());
					pstmt.setString(25, export.getSheetName());
					pstmt.setInt(26, export.getEncryptKeyFileID());
					// The password is stored encrypted. The map-based save decrypts a stored,
					// unchanged password first, so that this step encrypts it only once.
					pstmt.setString(27, launcherJETL.getEncryptDecrypt().encrypt(export.getCompressionPassword()));
					pstmt.setInt(28, export.getExportID());
					pstmt.execute();
							
				}
				else
				{						
					// 29 placeholders; EXPORT_ID is not listed because the database generates it.
					// CREATED and MODIFIED both get the current user and time.
					strCommand = "INSERT INTO JETL_T_EXPORT (EXPORT_NAME, DS_QUERY, FIELD_DELIMITER, FG_ATV, DIRECTORY, FILENAME, COMPRESSION, PARAMETER, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, EXPORT_TYPE_ID, SQL_DIRECTORY, BACKUP_SQL_DIRECTORY, ERROR_SQL_DIRECTORY, FILENAME_COMPRESSION, FIELD_QUALIFIER, TEXT_QUALIFIER, FG_HEADER, ENCODING_ID, ROW_DELIMITER, SPLIT_FILE_SIZE_MB, ENCRYPT_COLUMNS, ENCRYPT_TYPE_ID, SKIP_HEADER_FIELD_QUALIFIER, SHEET_NAME, ENCRYPT_KEY_FILE_ID, COMPRESSION_PASSWORD) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
					
					connSQL.setAutoCommit(false);
					startTime = System.currentTimeMillis();
				
					// The key column name asks the driver to return the generated EXPORT_ID
					// through getGeneratedKeys.
					pstmt = connSQL.prepareStatement(strCommand, new String[]{"EXPORT_ID"});
					pstmt.setString(1, export.getExportName());
					pstmt.setString(2, export.getDsQuery());
					pstmt.setString(3, export.getFieldDelimiter());
					pstmt.setString(4, export.getFgAtv());
					pstmt.setString(5, export.getDirectory());
					pstmt.setString(6, export.getFilename());
					pstmt.setString(7, export.getCompression());
					pstmt.setString(8, export.getParameter());
					// The created and modified timestamps come from two separate clock reads, so
					// they can differ by a millisecond.
					pstmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(10, strUserName);
					pstmt.setTimestamp(11, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(12, strUserName);
					pstmt.setInt(13, export.getExportTypeID());
					pstmt.setString(14, export.getSqlDirectory());
					pstmt.setString(15, export.getBackupSQLDirectory());
					pstmt.setString(16, export.getErrorSQLDirectory());
					pstmt.setString(17, export.getFilenameCompression());
					pstmt.setString(18, export.getFieldQualifier());
					pstmt.setString(19, export.getTextQualifier());
					pstmt.setString(20, export.getFgHeader());
					pstmt.setInt(21, export.getEncodingID());
					pstmt.setString(22, export.getRowDelimiter());
					pstmt.setInt(23, export.getSplitFileSizeMB());
					pstmt.setString(24, export.getEncryptColumns());
					pstmt.setInt(25, export.getEncryptTypeID());
					pstmt.setString(26, export.getSkipHeaderFieldQualifier());
					pstmt.setString(27, export.getSheetName());
					pstmt.setInt(28, export.getEncryptKeyFileID());
					pstmt.setString(29, launcherJETL.getEncryptDecrypt().encrypt(export.getCompressionPassword()));
					
					pstmt.execute();			
					
					ResultSet rs = pstmt.getGeneratedKeys();
					rs.next();

					// The generated ID is written back onto the object, so the caller can see
					// which row was created.
					export.setExportID(rs.getInt(1));
					rs.close();
					rs = null;
					
				}
				
				// One commit covers either the history insert plus the update, or the insert
				// alone.
				connSQL.commit();
				// The boolean result is not checked; a failed reload is only logged inside
				// reloadMenu, and the save still counts as successful.
				reloadMenu(strUserName);
				
				endTime = System.currentTimeMillis();	
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

				pstmt.close();
				connSQL.close();				
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				
		}catch (Exception ex) {
			// The caller learns of a failure only by checking the message on the returned export.
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			export.setMessage(ex.toString());
		}

		return export;
	}
	
	/**
	 * Copies the current JETL_T_EXPORT row for the export field's ID into JETL_H_EXPORT with
	 * INSERT ... SELECT. MODIFIED_DATE and MODIFIED_BY are replaced by the current time and user.
	 * It does not commit, so it joins the caller's transaction, and it inserts nothing when no row
	 * has that ID. Errors are thrown to the caller.
	 */
	public void saveHistory(Connection connSQL) throws Exception
	{
		strCommand = "INSERT INTO JETL_H_EXPORT (EXPORT_ID, EXPORT_NAME, DS_QUERY, FIELD_DELIMITER, FG_ATV, DIRECTORY, FILENAME, COMPRESSION, PARAMETER, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, EXPORT_TYPE_ID, SQL_DIRECTORY, BACKUP_SQL_DIRECTORY, ERROR_SQL_DIRECTORY, FILENAME_COMPRESSION, FIELD_QUALIFIER, TEXT_QUALIFIER, FG_HEADER, ENCODING_ID, ROW_DELIMITER, SPLIT_FILE_SIZE_MB, ENCRYPT_COLUMNS, ENCRYPT_TYPE_ID, SKIP_HEADER_FIELD_QUALIFIER, SHEET_NAME, ENCRYPT_KEY_FILE_ID, COMPRESSION_PASSWORD) SELECT EXPORT_ID, EXPORT_NAME, DS_QUERY, FIELD_DELIMITER, FG_ATV, DIRECTORY, FILENAME, COMPRESSION, PARAMETER, CREATED_DATE, CREATED_BY, ?, ?, EXPORT_TYPE_ID, SQL_DIRECTORY, BACKUP_SQL_DIRECTORY, ERROR_SQL_DIRECTORY, FILENAME_COMPRESSION, FIELD_QUALIFIER, TEXT_QUALIFIER, FG_HEADER, ENCODING_ID, ROW_DELIMITER, SPLIT_FILE_SIZE_MB, ENCRYPT_COLUMNS, ENCRYPT_TYPE_ID, SKIP_HEADER_FIELD_QUALIFIER, SHEET_NAME, ENCRYPT_KEY_FILE_ID, COMPRESSION_PASSWORD FROM JETL_T_EXPORT WHERE EXPORT_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		// Placeholders 1 and 2 sit in the SELECT list in place of MODIFIED_DATE and MODIFIED_BY;
		// placeholder 3 is the WHERE ID.
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, export.getExportID());
		
		// This overwrites the shared startTime; save and delete both set it again after this call
		// returns, so their own timings are not affected.
		startTime = System.currentTimeMillis();
		
		pstmt.execute();
		
		endTime = System.currentTimeMillis();	
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

		pstmt.close();
	}
	
	/**
	 * Returns every export ordered by name as a JSON array, with no record cap. On any error it
	 * logs and returns the rows read so far, or "[]" if none were read.
	 */
	public String getAllJSON()
	{
		String strReturn;
		LinkedList<Export> lstExport = new LinkedList<Export>();
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){
			connSQL.setAutoCommit(false);

			Statement stmt = connSQL.createStatement();
			// The outer joins keep exports whose creator or modifier has no JETL_T_USER row; the
			// full-name columns are then null.
			String strSQL = "SELECT A.EXPORT_ID, A.EXPORT_NAME, A.DS_QUERY, A.FIELD_DELIMITER, A.FG_ATV, A.DIRECTORY, A.FILENAME, A.COMPRESSION, A.PARAMETER, A.EXPORT_TYPE_ID, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.SQL_DIRECTORY, A.BACKUP_SQL_DIRECTORY, A.ERROR_SQL_DIRECTORY, A.FILENAME_COMPRESSION, A.FIELD_QUALIFIER, A.TEXT_QUALIFIER, A.FG_HEADER, A.ENCODING_ID, A.ROW_DELIMITER, A.SPLIT_FILE_SIZE_MB, A.ENCRYPT_COLUMNS, A.ENCRYPT_TYPE_ID, A.SKIP_HEADER_FIELD_QUALIFIER, A.SHEET_NAME, A.ENCRYPT_KEY_FILE_ID, A.COMPRESSION_PASSWORD, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_T_EXPORT A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE 1=1 ORDER BY EXPORT_NAME";
			ResultSet rsConexao = stmt.executeQuery(strSQL);			
			
			while (rsConexao.next()){
				Export export = new Export();
				export.setExportID(rsConexao.getInt("EXPORT_ID"));
				export.setExportName(rsConexao.getString("EXPORT_NAME"));
				export.setDsQuery(rsConexao.getString("DS_QUERY"));
				export.setFieldDelimiter(rsConexao.getString("FIELD_DELIMITER"));
				export.setFgAtv(rsConexao.getString("FG_ATV"));
				export.setDirectory(rsConexao.getString("DIRECTORY"));
				export.setFilename(rsConexao.getString("FILENAME"));
				export.setCompression(rsConexao.getString("COMPRESSION"));
				// This is the stored, encrypted value. The map-based save expects it back
				// unchanged and decrypts it when the changed flag is not set.
				export.setCompressionPassword(rsConexao.getString("COMPRESSION_PASSWORD"));
				export.setParameter(rsConexao.getString("PARAMETER"));
				export.setExportTypeID(rsConexao.getInt("EXPORT_TYPE_ID"));
				export.setSqlDirectory(rsConexao.getString("SQL_DIRECTORY"));
				export.setBackupSQLDirectory(rsConexao.getString("BACKUP_SQL_DIRECTORY"));
				export.setErrorSQLDirectory(rsConexao.getString("ERROR_SQL_DIRECTORY"));
				export.setFilenameCompression(rsConexao.getString("FILENAME_COMPRESSION"));
				export.setFieldQualifier(rsConexao.getString("FIELD_QUALIFIER"));
				export.setTextQualifier(rsConexao.getString("TEXT_QUALIFIER"));
				export.setFgHeader(rsConexao.getString("FG_HEADER"));
				export.setEncodingID(rsConexao.getInt("ENCODING_ID"));
				export.setRowDelimiter(rsConexao.getString("ROW_DELIMITER"));
				export.setSplitFileSizeMB(rsConexao.getInt("SPLIT_FILE_SIZE_MB"));
				export.setEncryptColumns(rsConexao.getString("ENCRYPT_COLUMNS"));
				export.setEncryptTypeID(rsConexao.getInt("ENCRYPT_TYPE_ID"));
				export.setSkipHeaderFieldQualifier(rsConexao.getString("SKIP_HEADER_FIELD_QUALIFIER"));
				export.setSheetName(rsConexao.getString("SHEET_NAME"));
				export.setEncryptKeyFileID(rsConexao.getInt("ENCRYPT_KEY_FILE_ID"));
				
				export.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				export.setCreatedBy(rsConexao.getString("CREATED_BY"));
				
				// Falls back to the login when the full name is null or empty; for example,
				// FULL_NAME null and CREATED_BY "etl_user" gives "etl_user".
				export.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME")!=null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals(""))?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
				
				export.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				export.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				
				export.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME")!=null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals(""))?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
				
				lstExport.add(export);
			}
			
			rsConexao.close();
			rsConexao = null;

			stmt.close();
			stmt = null;
			
		}catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		
		//get the list of exports in a json format
		strReturn = gson.toJson(lstExport);
		return strReturn;
	}
	
	/**
	 * Builds one SQL statement from a fixed base plus one clause for each recognized key with a
	 * non-empty value, then binds values in a second pass over the same keys. Both loops must test
	 * the same keys and conditions in the same order, or the placeholder indices no longer match.
	 * Keys that are not recognized are ignored. Errors give an empty or partial list.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj)
	{
		String strReturn;
		LinkedList<Export> lstExport = new LinkedList<Export>();
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){
			connSQL.setAutoCommit(false);

			String strSQL = "";
			int countParameters = 1;
			
			//if modifiedDate is filled, the filter runs on the history table JETL_H_EXPORT
			if(mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals(""))
			{			
				// Same columns as the live query, but read from JETL_H_EXPORT. FLG_LOCKED is 'Y'
				// when a lock row exists for the ID under object type EXPORT.
				strSQL = "SELECT A.EXPORT_ID, A.EXPORT_NAME, A.DS_QUERY, A.FIELD_DELIMITER, A.FG_ATV, A.DIRECTORY, A.FILENAME, A.COMPRESSION, A.PARAMETER, A.EXPORT_TYPE_ID, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.SQL_DIRECTORY, A.BACKUP_SQL_DIRECTORY, A.ERROR_SQL_DIRECTORY, A.FILENAME_COMPRESSION, A.FIELD_QUALIFIER, A.TEXT_QUALIFIER, A.FG_HEADER, A.ENCODING_ID, A.ROW_DELIMITER, A.SPLIT_FILE_SIZE_MB, A.ENCRYPT_COLUMNS, A.ENCRYPT_TYPE_ID, A.SKIP_HEADER_FIELD_QUALIFIER, A.SHEET_NAME, A.ENCRYPT_KEY_FILE_ID, A.COMPRESSION_PASSWORD, D.SHDESC ENCRYPT_KEY_FILE, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_H_EXPORT A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_R_ENCRYPT_KEY_FILE D ON A.ENCRYPT_KEY_FILE_ID = D.ENCRYPT_KEY_FILE_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.EXPORT_ID = E.OBJECT_ID AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'EXPORT')" + " WHERE 1=1 ";
			}
			else
			{
				strSQL = "SELECT A.EXPORT_ID, A.EXPORT_NAME, A.DS_QUERY, A.FIELD_DELIMITER, A.FG_ATV, A.DIRECTORY, A.FILENAME, A.COMPRESSION, A.PARAMETER, A.EXPORT_TYPE_ID, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.SQL_DIRECTORY, A.BACKUP_SQL_DIRECTORY, A.ERROR_SQL_DIRECTORY, A.FILENAME_COMPRESSION, A.FIELD_QUALIFIER, A.TEXT_QUALIFIER, A.FG_HEADER, A.ENCODING_ID, A.ROW_DELIMITER, A.SPLIT_FILE_SIZE_MB, A.ENCRYPT_COLUMNS, A.ENCRYPT_TYPE_ID, A.SKIP_HEADER_FIELD_QUALIFIER, A.SHEET_NAME, A.ENCRYPT_KEY_FILE_ID, A.COMPRESSION_PASSWORD, D.SHDESC ENCRYPT_KEY_FILE, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_T_EXPORT A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_R_ENCRYPT_KEY_FILE D ON A.ENCRYPT_KEY_FILE_ID = D.ENCRYPT_KEY_FILE_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.EXPORT_ID = E.OBJECT_ID AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'EXPORT')" + " WHERE 1=1 ";
			}
				
			// The WHERE 1=1 base lets every clause begin with AND, whatever key comes first.
			for (Object strKeyJson : mapJsonObj.keySet()) {

				// Null or empty values add no clause; the binding loop applies the same test, so
				// both loops skip the same keys.
				if(mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals(""))
				{
					if(strKeyJson.toString().equals("exportID"))
					{
						strSQL = strSQL + " AND A.EXPORT_ID = ?";
					}
					else if(strKeyJson.toString().equals("exportName"))
					{
						// Bound later as %value%, so this is a substring match; for example,
						// "sales" matches "daily_sales_2".
						strSQL = strSQL + " AND A.EXPORT_NAME LIKE ?";
					}
					else if(strKeyJson.toString().equals("exportFilename"))
					{
						strSQL = strSQL + " AND A.FILENAME LIKE ?";
					}
					else if(strKeyJson.toString().equals("exportDirectory"))
					{
						strSQL = strSQL + " AND A.DIRECTORY LIKE ?";
					}
					else if(strKeyJson.toString().equals("exportFgAtv"))
					{
						strSQL = strSQL + " AND A.FG_ATV = ?";
					}
					else if(strKeyJson.toString().equals("exportDSQuery"))
					{
						strSQL = strSQL + " AND A.DS_QUERY LIKE ?";
					}
					else if(strKeyJson.toString().equals("modifiedDate"))
					{
						// The match is exact, so the timestamp must equal a stored MODIFIED_DATE
						// exactly.
						strSQL = strSQL + " AND A.MODIFIED_DATE = ?";
					}
				}
			} 
						
			strSQL = strSQL + " LIMIT " + maxRecords; 
						
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			
			//Prepared Statement values
			countParameters = 1;

			// countParameters rises only when a placeholder was appended. For example,
			// {exportName:"a", exportFgAtv:"", exportID:"7"} gives "... AND A.EXPORT_NAME LIKE ?
			// AND A.EXPORT_ID = ?" with 1="%a%" and 2=7.
			for (Object strKeyJson : mapJsonObj.keySet()) {

				if(mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals(""))
				{
					if(strKeyJson.toString().equals("exportID"))
					{
						// A non-numeric ID throws NumberFormatException, which the outer catch
						// logs, and an empty list is returned.
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters = countParameters + 1;
					}					
					else if(strKeyJson.toString().equals("exportName"))
					{
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters = countParameters + 1;
					}
					else if(strKeyJson.toString().equals("exportFilename"))
					{
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters = countParameters + 1;
					}
					else if(strKeyJson.toString().equals("exportDirectory"))
					{
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters = countParameters + 1;
					}
					else if(strKeyJson.toString().equals("exportFgAtv"))
					{
						pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
						countParameters = countParameters + 1;
					}
					else if(strKeyJson.toString().equals("exportDSQuery"))
					{
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters = countParameters + 1;
					}
					else if(strKeyJson.toString().equals("modifiedDate"))
					{
						
						// The text must match yyyy-MM-dd HH:mm:ss and is read in the JVM's default
						// time zone; a ParseException ends in the outer catch.
						pstmt.setTimestamp(countParameters,  new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters = countParameters + 1;
					}
				}
			}

			ResultSet rsConexao = pstmt.executeQuery();
			
			int countRecords = 0;
			
			while (rsConexao.next()){
				Export export = new Export();
				export.setExportID(rsConexao.getInt("EXPORT_ID"));
				export.setExportName(rsConexao.getString("EXPORT_NAME"));
				export.setDsQuery(rsConexao.getString("DS_QUERY"));
				export.setFieldDelimiter(rsConexao.getString("FIELD_DELIMITER"));
				export.setFgAtv(rsConexao.getString("FG_ATV"));
				export.setDirectory(rsConexao.getString("DIRECTORY"));
				export.setFilename(rsConexao.getString("FILENAME"));
				export.setCompression(rsConexao.getString("COMPRESSION"));
				export.setCompressionPassword(rsConexao.getString("COMPRESSION_PASSWORD"));
				export.setParameter(rsConexao.getString("PARAMETER"));
				export.setExportTypeID(rsConexao.getInt("EXPORT_TYPE_ID"));
				export.setSqlDirectory(rsConexao.getString("SQL_DIRECTORY"));
				export.setBackupSQLDirectory(rsConexao.getString("BACKUP_SQL_DIRECTORY"));
				export.setErrorSQLDirectory(rsConexao.getString("ERROR_SQL_DIRECTORY"));
				export.setFilenameCompression(rsConexao.getString("FILENAME_COMPRESSION"));
				export.setFieldQualifier(rsConexao.getString("FIELD_QUALIFIER"));
				export.setTextQualifier(rsConexao.getString("TEXT_QUALIFIER"));
				export.setFgHeader(rsConexao.getString("FG_HEADER"));
				export.setEncodingID(rsConexao.getInt("ENCODING_ID"));
				export.setRowDelimiter(rsConexao.getString("ROW_DELIMITER"));
				export.setSplitFileSizeMB(rsConexao.getInt("SPLIT_FILE_SIZE_MB"));
				export.setEncryptColumns(rsConexao.getString("ENCRYPT_COLUMNS"));
				export.setEncryptTypeID(rsConexao.getInt("ENCRYPT_TYPE_ID"));
				export.setSkipHeaderFieldQualifier(rsConexao.getString("SKIP_HEADER_FIELD_QUALIFIER"));
				export.setSheetName(rsConexao.getString("SHEET_NAME"));
				export.setEncryptKeyFileID(rsConexao.getInt("ENCRYPT_KEY_FILE_ID"));
				export.setEncryptKeyFileShdesc(rsConexao.getString("ENCRYPT_KEY_FILE"));
				
				export.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				export.setCreatedBy(rsConexao.getString("CREATED_BY"));
				
				export.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME")!=null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals(""))?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
				
				export.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				export.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				
				export.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME")!=null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals(""))?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
				
				export.setFlgLocked(rsConexao.getString("FLG_LOCKED"));
				
				//if requested, returns the jobs linked to the export
				if(mapJsonObj.get("jobLinked") != null && !mapJsonObj.get("jobLinked").toString().equals("") && mapJsonObj.get("jobLinked").toString().equals("S"))
				{
					JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
					// These puts change the caller's map, and jobCommand is overwritten for each
					// row. The SQL was already built, so the new keys do not change this query.
					mapJsonObj.put("jobTypeName", "EXPORT");
					mapJsonObj.put("jobCommand", export.getExportID());
					
					export.setJobLinked(jobDAO.getByFilter(mapJsonObj));
				}
				
				lstExport.add(export);
				
				countRecords++;			
				// The loop stops after more than maxRecords rows have been added, that is after
				// row 101 with the default of 100.
				if (countRecords > maxRecords){break;}	
			}

			rsConexao.close();
			rsConexao = null;
			
			pstmt.close();
			pstmt = null;
					
		}catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		
		//get the list of export in a json format
		strReturn = gson.toJson(lstExport);
		return strReturn;	
	}
	
	/**
	 * Runs a short exchange with the core server. It reads a first line, sends the version, then
	 * reads a serialized String reply. On a VERSAO_OK reply it sends RELOAD_MENU, and after
	 * COMANDO_ACEITO it sends "user||N" and reads the final reply. It returns true only when that
	 * final reply is exactly RELOAD_MENU_OK. The parameter and the local strMessage hide the
	 * fields of the same names.
	 */
	public boolean reloadMenu(String strUserName)
	
	{
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		Socket clientSocket = null;
		
		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			// Auto-flush makes each println reach the server at once, which the reply that follows
			// depends on.
			PrintWriter out =  new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// The ObjectInputStream constructor reads the serialization stream header, so it
			// blocks until the server has sent that header.
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			// The filter accepts only java.lang.String. Any other class makes readObject throw,
			// which is caught as an IOException and gives a false result.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
			
			//retorno serializado
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));

			//versao
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);

			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
			
			// Accepts either plain "VERSAO_OK" or "VERSAO_OK" followed by "||" and more; for
			// example, "VERSAO_OK||x" splits to ["VERSAO_OK","x"].
			if(fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))
			{
				//reload menu
				fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2" ,fromUser));
				out.println(fromUser);

				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
				
				// For any other reply nothing more is sent, and that reply becomes the result,
				// which gives false.
				if(fromServer.equals("COMANDO_ACEITO"))
				{
					// For example, user "etl_user" sends "etl_user||N".
					fromUser = strUserName + "||N";
					logger.info(JiangUtilsV2.messageFormat("12.2" ,fromUser));
					out.println(fromUser);

					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
				}
			}
			
			ois.close();
			out.close();
			in.close();
			
			// The last reply read decides the result: after a rejected version it is the rejection
			// text, not RELOAD_MENU_OK.
			strMessage = fromServer;
		} catch (UnknownHostException e) {
			// An unknown host, an I/O failure or any other exception puts error text into
			// strMessage, so the method returns false.
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
		}
		catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
				logger.error(strMessage);
		}
		catch (Exception e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
				logger.error(strMessage);
		} finally {
			// The socket is closed in every case; a failure while closing only changes the logged
			// message.
			try{if(clientSocket!=null){clientSocket.close();}}
			catch(IOException ex)
			{
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}
		
		
		
		if(strMessage.equals("RELOAD_MENU_OK"))
		{
			return true;
		}else{
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			return false;
		}
	}
	
	/**
	 * Turns a request map into an Export and passes it to save(Export). Every key read with
	 * toString must be present: a missing key gives a NullPointerException that is not caught
	 * here. Only exportCompression, exportRowDelimiter and the password flag have defaults.
	 */
	public Export save(LinkedHashMap<?, ?> mapJsonObj)
	{
	    export = new Export();
	    
	    // An exportID of "0" leads to the insert path of save(Export).
	    export.setExportID(Integer.parseInt(mapJsonObj.get("exportID").toString()));
	    export.setExportName(mapJsonObj.get("exportName").toString());
	    export.setDsQuery(mapJsonObj.get("exportDSQuery").toString());
	    export.setFieldDelimiter(mapJsonObj.get("exportFieldDelimiter").toString());
	    export.setFgAtv(mapJsonObj.get("exportFgAtv").toString());
	    export.setDirectory(mapJsonObj.get("exportDirectory").toString());
	    export.setFilename(mapJsonObj.get("exportFilename").toString());
	    export.setCompression((mapJsonObj.get("exportCompression") == null)?"":mapJsonObj.get("exportCompression").toString());
	    
	    try
	    {
		    //password
		    if(mapJsonObj.get("exportCompressionPasswordChanged") != null && !mapJsonObj.get("exportCompressionPasswordChanged").toString().equals("") && !mapJsonObj.get("exportCompressionPasswordChanged").toString().equals("false"))//pwd changed. Need to encrypt.
			{
			    export.setCompressionPassword(mapJsonObj.get("exportCompressionPassword").toString());
			}
	    	else//pwd not changed, already encrypted
			{
	    		// When the flag is absent or "false", the value is the encrypted text the list
	    		// methods returned. It is decrypted here so that save(Export) encrypts it exactly
	    		// once.
	    		export.setCompressionPassword(launcherJETL.getEncryptDecrypt().decrypt(mapJsonObj.get("exportCompressionPassword").toString()));
			}
	    }
	    catch(Exception ex)
	    {
			// Returns without saving; the fields after the password are still unset on this
			// object.
			export.setMessage(ex.toString());
			return export;
	    }

	    export.setParameter(mapJsonObj.get("exportParameter").toString());
	    
	    export.setExportTypeID(Integer.parseInt(mapJsonObj.get("exportTypeID").toString()));
	    export.setSqlDirectory(mapJsonObj.get("exportSQLDirectory").toString());
	    export.setBackupSQLDirectory(mapJsonObj.get("exportBackupSQLDirectory").toString());
	    export.setErrorSQLDirectory(mapJsonObj.get("exportErrorSQLDirectory").toString());
	    export.setFilenameCompression(mapJsonObj.get("exportFilenameCompression").toString());
	    export.setFieldQualifier(mapJsonObj.get("exportFieldQualifier").toString());
	    export.setTextQualifier(mapJsonObj.get("exportTextQualifier").toString());
	    export.setFgHeader(mapJsonObj.get("exportFgHeader").toString());
	    export.setEncodingID(Integer.parseInt(mapJsonObj.get("exportEncodingID").toString()));
	    
	    // A missing or empty row delimiter defaults to the text {LF}.
	    export.setRowDelimiter((mapJsonObj.get("exportRowDelimiter") != null && !mapJsonObj.get("exportRowDelimiter").toString().equals(""))?mapJsonObj.get("exportRowDelimiter").toString():"{LF}");
	    
	    export.setSplitFileSizeMB(Integer.parseInt(mapJsonObj.get("exportSplitFileSizeMB").toString()));
	    export.setEncryptColumns(mapJsonObj.get("exportEncryptColumns").toString());
	    export.setEncryptTypeID(Integer.parseInt(mapJsonObj.get("exportEncryptTypeID").toString()));
	    export.setSkipHeaderFieldQualifier(mapJsonObj.get("exportSkipHeaderFieldQualifier").toString());
	    export.setSheetName(mapJsonObj.get("exportSheetName").toString());
	    export.setEncryptKeyFileID(Integer.parseInt(mapJsonObj.get("exportEncryptKeyFileId").toString()));	    
	    
	    // save(Export) writes strUserName to MODIFIED_BY, not this value.
	    export.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
	    
	    export = save(export);
	    
	    return export;
	}
	
	/**
	 * Deletes one ID from exportID or several from arrExportID. Each ID gets a lock check, a
	 * history copy, the DELETE and its own commit. The first failure stops the loop; IDs committed
	 * before it stay deleted. Returns a JSON list of the processed exports plus the failing one,
	 * which carries the error message.
	 */
	public String delete(LinkedHashMap mapJsonObj)
	{
		String strReturn = "";
		
		ArrayList<Export> lstExportResult = new ArrayList<Export>();		
		
		ArrayList<Integer> arrExportID = new ArrayList<Integer>();
		
		if (mapJsonObj.containsKey("arrExportID"))
		{
			// json-simple parses whole numbers as Long, so each element is cast to Long and
			// narrowed with intValue.
			JSONArray jsonArrayTmp = (JSONArray)(mapJsonObj.get("arrExportID"));
		
			for(int i=0; i< jsonArrayTmp.size(); i++)
			{
	        	arrExportID.add(((Long) jsonArrayTmp.get(i)).intValue());
			}
		}
		else
		{
			arrExportID.add(Integer.parseInt(mapJsonObj.get("exportID").toString()));
		}
	    
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){

			for(int exportCount = 0; exportCount < arrExportID.size();exportCount++)
			{
				export = new Export();
				export.setExportID(arrExportID.get(exportCount));				
				
				// Auto-commit is off for each ID, so the history insert and the DELETE of that ID
				// commit as one unit.
				connSQL.setAutoCommit(false);
				
				Statement stmtJob = connSQL.createStatement(); 
				ResultSet rsJob;
	
				// The same job lookup and lock rule as in save(Export); a job locked by another
				// user aborts this ID before the history copy is made.
				try
				{
					//this will work when command is VARCHAR
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'EXPORT' WHERE COMMAND = '" + export.getExportID() + "'");
				}
				catch(Exception e)
				{
					//this will work when command is CLOB
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'EXPORT' WHERE dbms_lob.compare(COMMAND, to_clob('" + export.getExportID() + "')) = 0");
				}

			    String strLockedUser;
			    while(rsJob.next())
				{
					strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");

					logger.debug("lockedUser: " + strLockedUser);
					logger.debug("userName: " + strUserName);

					//locked by another user
				    if(!strLockedUser.toLowerCase().equals("") && !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase()))
				    {
					    throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[]{JiangUtilsV2.messageFormat("13.16"), strLockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), strLockedUser.split("\\|\\|JETL\\|\\|",Integer.MAX_VALUE)[1]}));				    	
				    }
				}
				
	    	 	rsJob.close();
	    	 	rsJob = null;
				stmtJob.close();
				stmtJob = null;
	    	 	
				// saveHistory reads the export field set at the top of this pass, so the history
				// row stores this ID's values just before they are deleted.
				saveHistory(connSQL);
				
				PreparedStatement pstmt;
				
				// this line can not be reached if object locked
				strCommand = "DELETE FROM JETL_T_EXPORT WHERE EXPORT_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, export.getExportID());
				
				startTime = System.currentTimeMillis();
				
				pstmt.execute();
				
				endTime = System.currentTimeMillis();	
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

				pstmt.close();
				
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				
				startTime = System.currentTimeMillis();				
				// Each ID commits separately. For example, with [3,5] and 5 locked, 3 is deleted
				// and listed, and 5 is listed with the lock message.
				connSQL.commit();				
				endTime = System.currentTimeMillis();	
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		
				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				
				lstExportResult.add(export);
			}
			
			// The connection is closed before the socket call, so it is not held during the round
			// trip to the core server.
			if (connSQL != null && !connSQL.isClosed()){connSQL.close();}	
			
			// Runs only when every ID succeeded; a failure jumps to the catch and skips the
			// reload.
			reloadMenu(strUserName);
		}catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			// The export field can still be null when the failure comes before the loop, for
			// example from getConnection on a new instance.
			if (export == null) { export = new Export(); }
			export.setMessage(ex.toString());
			lstExportResult.add(export);
		}
		
		//makes a String out of the objects
		strReturn = gson.toJson(lstExportResult);
		
		return strReturn;	
	}
	
	/**
	 * Returns the history rows of one export, newest first, as JSON, with at most maxRows entries.
	 * Both exportID and maxRows must be present; a missing or non-numeric value is caught and
	 * gives "[]".
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj)
	{
		String strReturn;
		LinkedList<ExportModificationHistory> lstExportHistoryModification = new LinkedList<ExportModificationHistory>();
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){
			connSQL.setAutoCommit(false);

			String strSQL = "";
			
			strSQL = "SELECT A.EXPORT_ID ID, A.EXPORT_NAME NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_EXPORT A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE A.EXPORT_ID = ? ORDER BY A.MODIFIED_DATE DESC";
			int countParameters = 1;
					
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			
			//Prepared Statement values
			countParameters = 1;

			pstmt.setString(countParameters, mapJsonObj.get("exportID").toString());
			
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
			
			ResultSet rsConexao = pstmt.executeQuery();

			// The size check stops the loop once maxRows entries exist; a maxRows of 0 or below
			// returns an empty list.
			while (rsConexao.next() && lstExportHistoryModification.size() < maxRows){
				ExportModificationHistory exportModificationHistory = new ExportModificationHistory();
				
				exportModificationHistory.setExportID(rsConexao.getInt("ID"));
				exportModificationHistory.setExportName(rsConexao.getString("NAME"));
				exportModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				exportModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));				
				// Falls back to the login only on null, unlike the list methods, which also treat
				// an empty full name as missing.
				exportModificationHistory.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME")!=null)?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));				
				exportModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				exportModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				exportModificationHistory.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME")!=null)?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
				
				lstExportHistoryModification.add(exportModificationHistory);
			}
			
			rsConexao.close();
			rsConexao = null;
			
			pstmt.close();
			pstmt = null;
					
		}catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		
		strReturn = gson.toJson(lstExportHistoryModification);
		return strReturn;
	}
	
}
