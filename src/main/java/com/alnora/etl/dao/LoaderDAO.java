/*
 * Stores, lists, deletes and previews loader definitions kept in the JETL_T_LOADER table, and
 * keeps a snapshot of each changed row in JETL_H_LOADER. Every public method returns a Loader or a
 * Gson JSON string, and most failures are caught, logged and returned rather than thrown. Writes
 * borrow a connection from the shared JiangUtils helper, turn autocommit off, snapshot the current
 * row through saveHistory, apply the UPDATE, INSERT or DELETE, commit, and then call reloadMenu.
 * reloadMenu runs a short line-out, serialized-String-in exchange with a server socket.
 * saveHistory reads the ID from the shared loader field, so callers must set that field first.
 * Reads join lookup, user and lock tables, and replace null columns with defaults such as "N", ""
 * or the login name.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JETLLoaderUtils;
import com.alnora.etl.common.JETLXmlUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.JsonUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.WordUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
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

public class LoaderDAO {
	/**
	 * Connection settings passed in by the caller. The keys this class reads are "homeDir",
	 * "jetl-core-hostname" and "porta".
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * The constructor replaces this default. The value is written to CREATED_BY and MODIFIED_BY,
	 * and is compared case-insensitively with the owner of a job lock.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	/**
	 * The command text and timing fields are instance state reused by save, saveHistory and
	 * delete. Each timed step resets startTime before it measures.
	 */
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * The loader being saved or deleted right now. saveHistory takes its ID from here, and delete
	 * reuses the field for each ID in turn.
	 */
	Loader loader;
	JiangUtils jUtils;
	String strMessage = "";
	/**
	 * Dates are written with milliseconds and an ISO 8601 zone designator (the X pattern letter).
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX") .create(); 
	/**
	 * The constructor overwrites both defaults from the map. If "porta" is missing, parseInt in
	 * reloadMenu throws, the generic catch handles it, and reloadMenu returns false.
	 */
	String strServidor = "localhost";
	String strPort = "4444";
	int intBlnJobDetail = 0;
	/**
	 * Caps getByFilterJSON: it is appended as a LIMIT clause and also checked in the row loop.
	 */
	int maxRecords = 100;
	
	/**
	 * The map must not be null, because the constructor reads "homeDir", the host and the port
	 * from it right away.
	 */
	public LoaderDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		this.strServidor = mapConnection.get("jetl-core-hostname");
		this.strPort = mapConnection.get("porta");
	}
	
	/**
	 * An ID of 0 inserts a new row and stores the generated key back on the object. Any other ID
	 * updates that row, after checking that no linked job is locked by another user and after
	 * writing a history snapshot. The same object is returned in both cases, and a failure is
	 * reported through its message rather than thrown. The boolean from reloadMenu is ignored, so
	 * a failed menu reload does not mark the save as failed.
	 */
	public Loader save(Loader _loader) {
		loader = _loader;
		// try-with-resources closes the connection on every path, including when an exception
		// lands in the catch at the bottom.
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE))
		{
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			PreparedStatement pstmt;
			if (loader.getLoaderID() != 0) {
				Statement stmtJob = connSQL.createStatement();
				ResultSet rsJob;
				try {
					// Finds the LOADER-type jobs whose COMMAND column holds this loader ID as
					// text.
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A "
							+ "INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'LOADER' "
							+ "WHERE COMMAND = '" + loader.getLoaderID() + "'");					
				} catch (Exception ex) {
					// Used when the plain equality query fails. It compares through
					// dbms_lob.compare, which works when COMMAND is a LOB column.
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A "
							+ "INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'LOADER' "
							+ "WHERE dbms_lob.compare(COMMAND, to_clob('"+loader.getLoaderID()+"')) = 0");
				}
				// Every linked job is checked, and the first one locked by someone else aborts the
				// save before anything is written.
				while (rsJob.next()) {
					String strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
					logger.debug("lockedUser: "+strLockedUser);
					logger.debug("userName: "+strUserName);
					// An empty lock string means the job is unlocked. Otherwise the owner is the
					// text before "||JETL||". For example, the lock "etl1||JETL||x" held by user
					// "ETL1" passes, because both sides are lowercased before comparing.
					if (!strLockedUser.toLowerCase().equals("")
							&& !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {
						// This exception goes to the outer catch. Autocommit is still on and no
						// write has run yet, so the database is left unchanged.
						throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[] {
								JiangUtilsV2.messageFormat("13.16")
								, strLockedUser.split("\\|\\|JETL\\|\\|")[0]
								, rsJob.getString("JOB_NAME")
								, strLockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1]} ));
					}
				}
				rsJob.close();
				rsJob = null;
				stmtJob.close();
				stmtJob = null;
				// Autocommit is turned off before saveHistory, so the snapshot and the UPDATE
				// commit or roll back as one transaction.
				connSQL.setAutoCommit(false);
				
				// The snapshot is taken before the UPDATE, so the history row keeps the previous
				// column values, stamped with the current time and user.
				saveHistory(connSQL);
				
				strCommand = "UPDATE JETL_T_LOADER SET"
						+ " LOADER_NAME = ?"
						+ ", CONNECTION_ID = ?"
						+ ", FILENAME = ?"
						+ ", FILENAME_CONFIG = ?"
						+ ", MODIFIED_DATE = ?"
						+ ", MODIFIED_BY = ?"
						+ ", FG_CREATE_TABLE = ?"
						+ ", COMMIT_SIZE = ?"
						+ ", SKIP_ROWS = ?"
						+ ", EXCLUSION_TYPE_ID = ?"
						+ ", DS_QUERY_EXCLUSION = ?"
						+ ", DESTINY_TABLE = ?"
						+ ", BACKUP_DIRECTORY = ?"
						+ ", FG_PURGE = ?"
						+ ", DIRECT_PATH = ?"
						+ ", UNCOMPRESS_BEFORE_LOADER = ?"
						+ ", COMPRESS_BEFORE_MOVE = ?"
						+ ", ERROR_DIRECTORY = ?"
						+ ", MIN_AMOUNT_FILE = ?"
						+ ", LOADER_TYPE_ID = ?"
						+ ", LIST_FILE_CONNECTION_ID = ?"
						+ ", ENCODING_ID = ?"
						+ " WHERE LOADER_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, loader.getLoaderName());
				pstmt.setInt(2, loader.getConnectionID());
				pstmt.setString(3, loader.getFilename());
				pstmt.setString(4, loader.getFilenameConfig());
				// MODIFIED_DATE comes from the application's clock, not the database clock.
				// MODIFIED_BY is set from strUserName, not from loader.getModifiedBy().
				pstmt.setTimestamp(5, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(6, strUserName);
				pstmt.setString(7, loader.getFgCreateTable());
				pstmt.setInt(8, loader.getCommitSize());
				pstmt.setInt(9, loader.getSkipRows());
				pstmt.setInt(10, loader.getExclusionTypeID());
				pstmt.setString(11, loader.getDsQueryExclusion());
				pstmt.setString(12, loader.getDestinyTable());
				pstmt.setString(13, loader.getBackupDirectory());
				pstmt.setString(14, loader.getFgPurge());
				pstmt.setString(15, loader.getDirectPath());
				pstmt.setString(16, loader.getUncompressBeforeLoader());
				pstmt.setString(17, loader.getCompressBeforeMove());
				pstmt.setString(18, loader.getErrorDirectory());
				pstmt.setInt(19, loader.getMinAmountFile());
				pstmt.setInt(20, loader.getLoaderTypeID());
				pstmt.setInt(21, loader.getListFileConnectionID());
				pstmt.setInt(22, loader.getEncodingID());
				// Parameter 23 binds the WHERE clause. The 22 SET values above must stay in the
				// same order as the column list.
				pstmt.setInt(23, loader.getLoaderID());
				try {
					pstmt.execute();
				} catch (Exception ex) {
					// The rollback also removes the history row inserted earlier in this
					// transaction. The exception is rethrown so the outer catch records it on the
					// loader.
					connSQL.rollback();
					throw ex;
				}
			} else {
				strCommand = "INSERT INTO JETL_T_LOADER ("
						+ "LOADER_NAME, CONNECTION_ID, FILENAME, FILENAME_CONFIG, FG_CREATE_TABLE, CREATED_DATE, "
						+ "CREATED_BY, MODIFIED_DATE, MODIFIED_BY, COMMIT_SIZE, SKIP_ROWS, "
						+ "EXCLUSION_TYPE_ID, DS_QUERY_EXCLUSION, DESTINY_TABLE, BACKUP_DIRECTORY, FG_PURGE, DIRECT_PATH, "
						+ "UNCOMPRESS_BEFORE_LOADER, COMPRESS_BEFORE_MOVE, ERROR_DIRECTORY, MIN_AMOUNT_FILE, LOADER_TYPE_ID, "
						+ "LIST_FILE_CONNECTION_ID, ENCODING_ID) VALUES ( "
						+ "?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, "
						+ "?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				// Asks the driver to return the generated LOADER_ID column, which is read back
				// after execute.
				pstmt = connSQL.prepareStatement(strCommand, new String[] {"LOADER_ID"});
				pstmt.setString(1, loader.getLoaderName());
				pstmt.setInt(2, loader.getConnectionID());
				pstmt.setString(3, loader.getFilename());
				pstmt.setString(4, loader.getFilenameConfig());
				pstmt.setString(5, loader.getFgCreateTable());
				pstmt.setTimestamp(6, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(7, strUserName);
				pstmt.setTimestamp(8, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(9, strUserName);
				pstmt.setInt(10, loader.getCommitSize());
				pstmt.setInt(11, loader.getSkipRows());
				pstmt.setInt(12, loader.getExclusionTypeID());
				pstmt.setString(13, loader.getDsQueryExclusion());
				pstmt.setString(14, loader.getDestinyTable());
				pstmt.setString(15, loader.getBackupDirectory());
				pstmt.setString(16, loader.getFgPurge());
				pstmt.setString(17, loader.getDirectPath());
				pstmt.setString(18, loader.getUncompressBeforeLoader());
				pstmt.setString(19, loader.getCompressBeforeMove());
				pstmt.setString(20, loader.getErrorDirectory());
				pstmt.setInt(21, loader.getMinAmountFile());
				pstmt.setInt(22, loader.getLoaderTypeID());
				pstmt.setInt(23, loader.getListFileConnectionID());
				pstmt.setInt(24, loader.getEncodingID());
				pstmt.execute();
				
				// Only the first generated key is read. If the driver returns none, getInt throws
				// and the outer catch reports that error on the loader.
				ResultSet rs = pstmt.getGeneratedKeys();
				rs.next();
				loader.setLoaderID(rs.getInt(1));
				rs.close();
				rs = null;
			}

			// One commit covers both the snapshot and the UPDATE, or the INSERT alone.
			connSQL.commit();

			// Runs only after a successful commit, so the server is asked to reload only when the
			// stored data has actually changed.
			reloadMenu(strUserName);	

			endTime = System.currentTimeMillis();
			// startTime was set just before the statement was prepared, so the logged duration
			// also covers the commit and the socket round trip in reloadMenu.
			elapsed = (endTime - startTime);
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch (Exception ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			loader.setMessage(ex.toString());
		}
		return loader;
	}

	/**
	 * Copies the current JETL_T_LOADER row for loader.getLoaderID() into JETL_H_LOADER with an
	 * INSERT ... SELECT. MODIFIED_DATE and MODIFIED_BY are replaced with the current time and
	 * user, while the CREATED_* columns are kept. It does not commit, and it throws on failure, so
	 * the caller owns the transaction. If no row matches the ID, nothing is inserted and no error
	 * is raised.
	 */
	public void saveHistory(java.sql.Connection connSQL) throws Exception {
		strCommand = "INSERT INTO JETL_H_LOADER (LOADER_ID"
				+ ", LOADER_NAME"
				+ ", CONNECTION_ID"
				+ ", FILENAME"
				+ ", FILENAME_CONFIG"
				+ ", FG_CREATE_TABLE"
				+ ", CREATED_DATE"
				+ ", CREATED_BY"
				+ ", MODIFIED_DATE"
				+ ", MODIFIED_BY"
				+ ", COMMIT_SIZE"
				+ ", SKIP_ROWS"
				+ ", EXCLUSION_TYPE_ID"
				+ ", DS_QUERY_EXCLUSION"
				+ ", DESTINY_TABLE"
				+ ", BACKUP_DIRECTORY"
				+ ", FG_PURGE"
				+ ", DIRECT_PATH"
				+ ", UNCOMPRESS_BEFORE_LOADER"
				+ ", COMPRESS_BEFORE_MOVE"
				+ ", ERROR_DIRECTORY"
				+ ", MIN_AMOUNT_FILE"
				+ ", LOADER_TYPE_ID"
				+ ", LIST_FILE_CONNECTION_ID"
				+ ", ENCODING_ID)"
				+ " SELECT LOADER_ID"
				+ ", LOADER_NAME"
				+ ", CONNECTION_ID"
				+ ", FILENAME"
				+ ", FILENAME_CONFIG"
				+ ", FG_CREATE_TABLE"
				+ ", CREATED_DATE"
				+ ", CREATED_BY"
				+ ", ?"
				+ ", ?"
				+ ", COMMIT_SIZE"
				+ ", SKIP_ROWS"
				+ ", EXCLUSION_TYPE_ID"
				+ ", DS_QUERY_EXCLUSION"
				+ ", DESTINY_TABLE"
				+ ", BACKUP_DIRECTORY"
				+ ", FG_PURGE"
				+ ", DIRECT_PATH"
				+ ", UNCOMPRESS_BEFORE_LOADER"
				+ ", COMPRESS_BEFORE_MOVE"
				+ ", ERROR_DIRECTORY"
				+ ", MIN_AMOUNT_FILE"
				+ ", LOADER_TYPE_ID"
				+ ", LIST_FILE_CONNECTION_ID"
				+ ", ENCODING_ID"
				+ " FROM JETL_T_LOADER WHERE LOADER_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		// Parameters 1 and 2 fill the two placeholders in the SELECT list, and parameter 3 is the
		// WHERE ID. The order must follow the placeholders in the text.
		pstmt.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, loader.getLoaderID());
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = (endTime - startTime);
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();

	}
	
	/**
	 * Returns every loader sorted by name, with no row cap, as a JSON array. Lookup names come
	 * from left joins, so a missing lookup row leaves that name null instead of dropping the
	 * loader.
	 */
	public String getAllJSON()  {
		LinkedList<Loader> lstLoader = new LinkedList<Loader>();
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE))
		{
			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();
			// FLG_LOCKED is 'Y' when a JETL_T_OBJECT_LOCK row exists for this ID with the object
			// type whose SHDESC is 'LOADER'.
			String strSQL = "SELECT A.LOADER_ID, A.LOADER_NAME, A.CONNECTION_ID, D.CONNECTION_NAME, A.FILENAME, "
					+ "A.FILENAME_CONFIG, A.FG_CREATE_TABLE, A.COMMIT_SIZE, A.SKIP_ROWS, A.EXCLUSION_TYPE_ID, " 
					+ "E.SHDESC EXCLUSION_TYPE, A.DS_QUERY_EXCLUSION, A.DESTINY_TABLE, A.BACKUP_DIRECTORY, A.FG_PURGE, "
					+ "A.DIRECT_PATH, A.UNCOMPRESS_BEFORE_LOADER, A.COMPRESS_BEFORE_MOVE, A.CREATED_DATE, A.CREATED_BY, "
					+ "A.MODIFIED_DATE, A.MODIFIED_BY, A.ERROR_DIRECTORY, A.MIN_AMOUNT_FILE, A.LOADER_TYPE_ID, "
					+ "F.SHDESC LOADER_TYPE, A.LIST_FILE_CONNECTION_ID, A.ENCODING_ID, G.SHDESC ENCODING, "
					+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "
					+ "CASE WHEN H.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' "
					+ "END FLG_LOCKED "
					+ "FROM JETL_T_LOADER A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
					+ "LEFT OUTER JOIN JETL_R_EXCLUSION_TYPE E ON A.EXCLUSION_TYPE_ID = E.EXCLUSION_TYPE_ID "
					+ "LEFT OUTER JOIN JETL_R_LOADER_TYPE F ON A.LOADER_TYPE_ID = F.LOADER_TYPE_ID "
					+ "LEFT OUTER JOIN JETL_R_ENCODING G ON A.ENCODING_ID = G.ENCODING_ID "
					+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK H ON A.LOADER_ID = H.OBJECT_ID "
					+ "AND H.OBJECT_TYPE_ID = (SELECT I.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE I WHERE I.SHDESC = 'LOADER') "
					+ "WHERE 1=1 ORDER BY A.LOADER_NAME";
			ResultSet rsConexao = stmt.executeQuery(strSQL);
			while (rsConexao.next()) {
				Loader loader = new Loader();
				loader.setLoaderID(rsConexao.getInt("LOADER_ID"));
				loader.setLoaderName(rsConexao.getString("LOADER_NAME"));
				loader.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				loader.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				loader.setFilename(rsConexao.getString("FILENAME"));
				loader.setFilenameConfig(rsConexao.getString("FILENAME_CONFIG"));
				// Null flags default to "N" and null texts to "". Numeric columns need no default,
				// because JDBC getInt returns 0 for SQL NULL.
				loader.setFgCreateTable(rsConexao.getString("FG_CREATE_TABLE") == null ? "N" : rsConexao.getString("FG_CREATE_TABLE"));
				loader.setCommitSize(rsConexao.getInt("COMMIT_SIZE"));
				loader.setSkipRows(rsConexao.getInt("SKIP_ROWS"));
				loader.setExclusionTypeID(rsConexao.getInt("EXCLUSION_TYPE_ID"));
				loader.setExclusionType(rsConexao.getString("EXCLUSION_TYPE"));
				loader.setDsQueryExclusion(rsConexao.getString("DS_QUERY_EXCLUSION") == null ? "" : rsConexao.getString("DS_QUERY_EXCLUSION"));
				loader.setDestinyTable(rsConexao.getString("DESTINY_TABLE"));
				loader.setBackupDirectory(rsConexao.getString("BACKUP_DIRECTORY") == null ? "" : rsConexao.getString("BACKUP_DIRECTORY"));
				loader.setFgPurge(rsConexao.getString("FG_PURGE") == null ? "N" : rsConexao.getString("FG_PURGE"));
				loader.setDirectPath(rsConexao.getString("DIRECT_PATH") == null ? "" : rsConexao.getString("DIRECT_PATH"));
				loader.setUncompressBeforeLoader(rsConexao.getString("UNCOMPRESS_BEFORE_LOADER") == null ? "" : rsConexao.getString("UNCOMPRESS_BEFORE_LOADER"));
				loader.setCompressBeforeMove(rsConexao.getString("COMPRESS_BEFORE_MOVE") == null ? "" : rsConexao.getString("COMPRESS_BEFORE_MOVE"));
				loader.setErrorDirectory(rsConexao.getString("ERROR_DIRECTORY") == null ? "" : rsConexao.getString("ERROR_DIRECTORY"));
				loader.setMinAmountFile(rsConexao.getInt("MIN_AMOUNT_FILE"));
				loader.setLoaderTypeID(rsConexao.getInt("LOADER_TYPE_ID"));
				loader.setLoaderType(rsConexao.getString("LOADER_TYPE"));
				loader.setListFileConnectionID(rsConexao.getInt("LIST_FILE_CONNECTION_ID"));
				loader.setEncodingID(rsConexao.getInt("ENCODING_ID"));
				loader.setEncoding(rsConexao.getString("ENCODING") == null ? "" : rsConexao.getString("ENCODING"));
				loader.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));
				loader.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				loader.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// When the user join finds no full name, the raw login is used instead.
				loader.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") == null ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));
				loader.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				loader.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				loader.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") == null ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
	
				lstLoader.add(loader);
			}
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstLoader);
	
		return strReturn;
	}
	
	/**
	 * Builds a filtered query in two passes over the same map. The first pass adds placeholders
	 * and the second binds values, both in the map's iteration order. The conditions in the two
	 * loops must stay identical, or the parameter indexes will shift. For example,
	 * {loaderName:"abc", loaderTypeID:"0", loaderID:"5"} produces "AND A.LOADER_NAME LIKE ? AND
	 * A.LOADER_ID = ?" with 1="%abc%" and 2=5. The type "0" is skipped in both passes.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj)  {
		LinkedList<Loader> lstLoader = new LinkedList<Loader>();
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "";
			// A non-empty modifiedDate switches the source to the history table, so a past
			// snapshot can be found. The lock flag still comes from the current lock table.
			if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
				strSQL = "SELECT A.LOADER_ID, A.LOADER_NAME, A.CONNECTION_ID, D.CONNECTION_NAME, A.FILENAME, "
						+ "A.FILENAME_CONFIG, A.FG_CREATE_TABLE, A.COMMIT_SIZE, A.SKIP_ROWS, A.EXCLUSION_TYPE_ID, " 
						+ "E.SHDESC EXCLUSION_TYPE, A.DS_QUERY_EXCLUSION, A.DESTINY_TABLE, A.BACKUP_DIRECTORY, A.FG_PURGE, "
						+ "A.DIRECT_PATH, A.UNCOMPRESS_BEFORE_LOADER, A.COMPRESS_BEFORE_MOVE, A.CREATED_DATE, A.CREATED_BY, "
						+ "A.MODIFIED_DATE, A.MODIFIED_BY, A.ERROR_DIRECTORY, A.MIN_AMOUNT_FILE, A.LOADER_TYPE_ID, "
						+ "F.SHDESC LOADER_TYPE, A.LIST_FILE_CONNECTION_ID, A.ENCODING_ID, G.SHDESC ENCODING, "
						+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "
						+ "CASE WHEN H.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' "
						+ "END FLG_LOCKED "
						+ "FROM JETL_H_LOADER A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
						+ "LEFT OUTER JOIN JETL_R_EXCLUSION_TYPE E ON A.EXCLUSION_TYPE_ID = E.EXCLUSION_TYPE_ID "
						+ "LEFT OUTER JOIN JETL_R_LOADER_TYPE F ON A.LOADER_TYPE_ID = F.LOADER_TYPE_ID "
						+ "LEFT OUTER JOIN JETL_R_ENCODING G ON A.ENCODING_ID = G.ENCODING_ID "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK H ON A.LOADER_ID = H.OBJECT_ID "
						+ "AND H.OBJECT_TYPE_ID = (SELECT I.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE I WHERE I.SHDESC = 'LOADER') "
						+ "WHERE 1=1 ";
			} else {
				strSQL = "SELECT A.LOADER_ID, A.LOADER_NAME, A.CONNECTION_ID, D.CONNECTION_NAME, A.FILENAME, "
						+ "A.FILENAME_CONFIG, A.FG_CREATE_TABLE, A.COMMIT_SIZE, A.SKIP_ROWS, A.EXCLUSION_TYPE_ID, " 
						+ "E.SHDESC EXCLUSION_TYPE, A.DS_QUERY_EXCLUSION, A.DESTINY_TABLE, A.BACKUP_DIRECTORY, A.FG_PURGE, "
						+ "A.DIRECT_PATH, A.UNCOMPRESS_BEFORE_LOADER, A.COMPRESS_BEFORE_MOVE, A.CREATED_DATE, A.CREATED_BY, "
						+ "A.MODIFIED_DATE, A.MODIFIED_BY, A.ERROR_DIRECTORY, A.MIN_AMOUNT_FILE, A.LOADER_TYPE_ID, "
						+ "F.SHDESC LOADER_TYPE, A.LIST_FILE_CONNECTION_ID, A.ENCODING_ID, G.SHDESC ENCODING, "
						+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "
						+ "CASE WHEN H.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' "
						+ "END FLG_LOCKED "
						+ "FROM JETL_T_LOADER A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
						+ "LEFT OUTER JOIN JETL_R_EXCLUSION_TYPE E ON A.EXCLUSION_TYPE_ID = E.EXCLUSION_TYPE_ID "
						+ "LEFT OUTER JOIN JETL_R_LOADER_TYPE F ON A.LOADER_TYPE_ID = F.LOADER_TYPE_ID "
						+ "LEFT OUTER JOIN JETL_R_ENCODING G ON A.ENCODING_ID = G.ENCODING_ID "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK H ON A.LOADER_ID = H.OBJECT_ID "
						+ "AND H.OBJECT_TYPE_ID = (SELECT I.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE I WHERE I.SHDESC = 'LOADER') "
						+ "WHERE 1=1 ";
			}
			// Only loaderID, loaderName, loaderTypeID and modifiedDate add conditions. Other keys,
			// such as jobLinked, are ignored here.
			for(Object strKeyJson : mapJsonObj.keySet()){
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("loaderID")) {
						strSQL += " AND A.LOADER_ID = ?";
					} else if (strKeyJson.toString().equals("loaderName")) {
						strSQL += " AND A.LOADER_NAME LIKE ?";
					} else if (strKeyJson.toString().equals("loaderTypeID")
							&& !mapJsonObj.get(strKeyJson).toString().equals("")
							&& !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						strSQL += " AND A.LOADER_TYPE_ID = ?";
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						strSQL += " AND A.MODIFIED_DATE = ?";
					}
				}
			}

			// With the default maxRecords, at most 100 rows come back.
			strSQL += " LIMIT " + maxRecords;
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			
			for(Object strKeyJson : mapJsonObj.keySet()){
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("loaderID")) {
						// A non-numeric loaderID makes parseInt throw. The catch then logs the
						// error and an empty array is returned.
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters += 1;
					} else if (strKeyJson.toString().equals("loaderName")) {
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters += 1;
					} else if (strKeyJson.toString().equals("loaderTypeID")
							&& !mapJsonObj.get(strKeyJson).toString().equals("")
							&& !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters += 1;
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						// modifiedDate must match "yyyy-MM-dd HH:mm:ss". It is parsed in the JVM's
						// default time zone and compared for equality.
						pstmt.setTimestamp(countParameters, new java.sql.Timestamp(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters += 1;
					}
				}
			}

			ResultSet rsConexao = pstmt.executeQuery();
			int countRecords = 0;
			while (rsConexao.next()) {
				Loader loader = new Loader();
				loader.setLoaderID(rsConexao.getInt("LOADER_ID"));
				loader.setLoaderName(rsConexao.getString("LOADER_NAME"));
				loader.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				loader.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				loader.setFilename(rsConexao.getString("FILENAME"));
				loader.setFilenameConfig(rsConexao.getString("FILENAME_CONFIG"));
				loader.setFgCreateTable(rsConexao.getString("FG_CREATE_TABLE") == null ? "N" : rsConexao.getString("FG_CREATE_TABLE"));
				loader.setCommitSize(rsConexao.getInt("COMMIT_SIZE"));
				loader.setSkipRows(rsConexao.getInt("SKIP_ROWS"));
				loader.setExclusionTypeID(rsConexao.getInt("EXCLUSION_TYPE_ID"));
				loader.setExclusionType(rsConexao.getString("EXCLUSION_TYPE"));
				loader.setDsQueryExclusion(rsConexao.getString("DS_QUERY_EXCLUSION") == null ? "" : rsConexao.getString("DS_QUERY_EXCLUSION"));
				loader.setDestinyTable(rsConexao.getString("DESTINY_TABLE"));
				loader.setBackupDirectory(rsConexao.getString("BACKUP_DIRECTORY") == null ? "" : rsConexao.getString("BACKUP_DIRECTORY"));
				loader.setFgPurge(rsConexao.getString("FG_PURGE") == null ? "N" : rsConexao.getString("FG_PURGE"));
				loader.setDirectPath(rsConexao.getString("DIRECT_PATH") == null ? "" : rsConexao.getString("DIRECT_PATH"));
				loader.setUncompressBeforeLoader(rsConexao.getString("UNCOMPRESS_BEFORE_LOADER") == null ? "" : rsConexao.getString("UNCOMPRESS_BEFORE_LOADER"));
				loader.setCompressBeforeMove(rsConexao.getString("COMPRESS_BEFORE_MOVE") == null ? "" : rsConexao.getString("COMPRESS_BEFORE_MOVE"));
				loader.setErrorDirectory(rsConexao.getString("ERROR_DIRECTORY") == null ? "" : rsConexao.getString("ERROR_DIRECTORY"));
				loader.setMinAmountFile(rsConexao.getInt("MIN_AMOUNT_FILE"));
				loader.setLoaderTypeID(rsConexao.getInt("LOADER_TYPE_ID"));
				loader.setLoaderType(rsConexao.getString("LOADER_TYPE"));
				loader.setListFileConnectionID(rsConexao.getInt("LIST_FILE_CONNECTION_ID"));
				loader.setEncodingID(rsConexao.getInt("ENCODING_ID"));
				loader.setEncoding(rsConexao.getString("ENCODING") == null ? "" : rsConexao.getString("ENCODING"));
				loader.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));
				loader.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				loader.setCreatedBy(rsConexao.getString("CREATED_BY"));
				loader.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") == null ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));
				loader.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				loader.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				loader.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") == null ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));

				// When jobLinked is "S", each row runs its own JobDAO query. The whole filter map
				// is passed on after jobTypeName and jobCommand are written into it, so the
				// caller's map is changed and jobCommand keeps the last row's ID.
				if (mapJsonObj.get("jobLinked") != null && !mapJsonObj.get("jobLinked").toString().equals("")
						&& mapJsonObj.get("jobLinked").toString().equals("S")) {
					JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
					mapJsonObj.put("jobTypeName", "LOADER");
					mapJsonObj.put("jobCommand", loader.getLoaderID()); 
					loader.setJobLinked(jobDAO.getByFilter(mapJsonObj));
				}

				lstLoader.add(loader);
				countRecords += 1;
				// The break fires only when countRecords reaches maxRecords + 1, which is 101 rows
				// with the default of 100.
				if (countRecords > maxRecords) break;
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstLoader);
	
		return strReturn;
	}
	
	/**
	 * Runs the menu-reload exchange: read a greeting line, send the client version, read a
	 * serialized reply, and on "VERSAO_OK" send "RELOAD_MENU". On "COMANDO_ACEITO" it then sends
	 * "<user>||N" and reads the last reply. It returns true only when that last reply is
	 * "RELOAD_MENU_OK". Any other reply, or any exception, gives false. The local strMessage hides
	 * the field of the same name.
	 */
	public boolean reloadMenu(String strUserName) {
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";

		Socket clientSocket = null;
		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// The ObjectInputStream constructor reads the serialization stream header as soon as
			// it is built. That header is therefore consumed here, before the greeting line is
			// read below.
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream()) {
				@Override
				protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only java.lang.String may be deserialized. Any other class raises
					// InvalidClassException, an IOException, which the IOException catch turns
					// into a false result.
					if (!desc.getName().equals("java.lang.String")) {
						throw new java.io.InvalidClassException(desc.getName(), "unexpected type");
					}
					return super.resolveClass(desc);
				}
			};

			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			// The first message sent is the client version string from JiangConstants.
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);

			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			// The reply is accepted either as exactly "VERSAO_OK" or with "||" and extra text
			// after it. For example, "VERSAO_OK||x" splits to "VERSAO_OK" at index 0.
			if (fromServer != null && (fromServer.equals("VERSAO_OK")
					|| fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				if (fromServer.equals("COMANDO_ACEITO")) {
					fromUser = strUserName + "||N";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
			}
			ois.close();
			out.close();
			in.close();
			// If the version or the command is rejected, this holds that reply, which is not
			// "RELOAD_MENU_OK", so the method returns false.
			strMessage = fromServer;

		} catch (UnknownHostException ex) {
			// Each failure stores a localized message, which can never equal "RELOAD_MENU_OK", so
			// the result is false.
			strMessage = (JiangUtilsV2.messageFormat("12.8", strServidor));
			logger.error(strMessage);
		} catch (IOException ex) {
			strMessage = (JiangUtilsV2.messageFormat("12.11", strServidor));
			logger.error(strMessage);
		} catch (Exception ex) {
			strMessage = (JiangUtilsV2.messageFormat("12.11", strServidor));
			logger.error(strMessage);
		} finally {
			// The socket is closed on every path. If that close throws, strMessage is overwritten
			// and the method returns false, even after a successful exchange.
			try {
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}

		if (!strMessage.equals("RELOAD_MENU_OK")) {
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			return false;
		} else {
			return true;
		}
	}	
	
	/**
	 * Copies request fields into a new Loader and hands it to save(Loader), so a loaderID of "0"
	 * inserts and any other value updates. loaderID, loaderName, loaderConnectionID,
	 * loaderFilename, loaderFilenameConfig and modifiedBy are required: these reads run outside
	 * any try, so a missing key throws to the caller. Other numbers default to 0 and texts to "".
	 * loaderFgPurge defaults to "N", but loaderFgCreateTable defaults to "", unlike the reads,
	 * which turn a null create-table flag into "N".
	 */
	public Loader save(LinkedHashMap<?, ?> mapJsonObj) {
		loader = new Loader();
		loader.setLoaderID(Integer.parseInt(mapJsonObj.get("loaderID").toString()));
		loader.setLoaderName(mapJsonObj.get("loaderName").toString());
		loader.setConnectionID(Integer.parseInt(mapJsonObj.get("loaderConnectionID").toString()));
		loader.setFilename(mapJsonObj.get("loaderFilename").toString());
		loader.setFilenameConfig(mapJsonObj.get("loaderFilenameConfig").toString());
		loader.setFgCreateTable(mapJsonObj.get("loaderFgCreateTable") == null ? "" : mapJsonObj.get("loaderFgCreateTable").toString());
		loader.setCommitSize(Integer.parseInt(mapJsonObj.get("loaderCommitSize") == null ? "0" : mapJsonObj.get("loaderCommitSize").toString()));
		loader.setSkipRows(Integer.parseInt(mapJsonObj.get("loaderSkipRows") == null ? "0" : mapJsonObj.get("loaderSkipRows").toString()));
		loader.setExclusionTypeID(Integer.parseInt(mapJsonObj.get("loaderExclusionTypeID") == null ? "0" : mapJsonObj.get("loaderExclusionTypeID").toString()));
		loader.setDsQueryExclusion(mapJsonObj.get("loaderDsQueryExclusion") == null ? "" : mapJsonObj.get("loaderDsQueryExclusion").toString());
		loader.setDestinyTable(mapJsonObj.get("loaderDestinyTable") == null ? "" : mapJsonObj.get("loaderDestinyTable").toString());
		loader.setBackupDirectory(mapJsonObj.get("loaderBackupDirectory") == null ? "" : mapJsonObj.get("loaderBackupDirectory").toString());
		loader.setFgPurge(mapJsonObj.get("loaderFgPurge") == null ? "N" : mapJsonObj.get("loaderFgPurge").toString());
		loader.setDirectPath(mapJsonObj.get("loaderDirectPath") == null ? "" : mapJsonObj.get("loaderDirectPath").toString());
		loader.setUncompressBeforeLoader(mapJsonObj.get("loaderUncompressBeforeLoader") == null ? "" : mapJsonObj.get("loaderUncompressBeforeLoader").toString());
		loader.setCompressBeforeMove(mapJsonObj.get("loaderCompressBeforeMove") == null ? "" : mapJsonObj.get("loaderCompressBeforeMove").toString());
		loader.setErrorDirectory(mapJsonObj.get("loaderErrorDirectory") == null ? "" : mapJsonObj.get("loaderErrorDirectory").toString());
		loader.setMinAmountFile(Integer.parseInt(mapJsonObj.get("loaderMinAmountFile") == null ? "0" : mapJsonObj.get("loaderMinAmountFile").toString()));
		loader.setLoaderTypeID(Integer.parseInt(mapJsonObj.get("loaderTypeID") == null ? "0" : mapJsonObj.get("loaderTypeID").toString()));
		loader.setListFileConnectionID(Integer.parseInt(mapJsonObj.get("loaderListFileConnectionID") == null ? "0" : mapJsonObj.get("loaderListFileConnectionID").toString()));
		loader.setEncodingID(Integer.parseInt(mapJsonObj.get("loaderEncodingID") == null ? "0" : mapJsonObj.get("loaderEncodingID").toString()));
		// The value is stored on the object, but save(Loader) writes MODIFIED_BY from strUserName
		// instead.
		loader.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		
		loader = save(loader);
	
		return loader;
	}

	/**
	 * Deletes one or more loaders and returns a JSON array of the loaders processed. Each ID gets
	 * its own snapshot, DELETE and commit, so if a later ID fails, the earlier deletions stay
	 * committed. The failing loader is added with its message, and reloadMenu is then skipped.
	 */
	public String delete(LinkedHashMap mapJsonObj) {
		ArrayList<Loader> lstLoaderResult = new ArrayList<Loader>();
		ArrayList<Integer> arrLoaderID = new ArrayList<Integer>();
		if (mapJsonObj.containsKey("arrLoaderID")) {
			// json-simple stores integral numbers as Long, so each element is cast to Long. This
			// parsing runs outside the try, so a bad element or a missing loaderID throws to the
			// caller.
			JSONArray jsonArrayTmp = (JSONArray)mapJsonObj.get("arrLoaderID");
			for (int i = 0; i < jsonArrayTmp.size(); i++) {
				arrLoaderID.add(((Long)jsonArrayTmp.get(i)).intValue());
			}
		} else {
			arrLoaderID.add(Integer.parseInt(mapJsonObj.get("loaderID").toString()));
		}
		
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			for (int loaderCount = 0; loaderCount < arrLoaderID.size(); loaderCount++) {
				loader = new Loader();
				loader.setLoaderID(arrLoaderID.get(loaderCount));
				connSQL.setAutoCommit(false);
			
				// Called after the shared loader field is set to the current ID, so the snapshot
				// is taken for the right row before it is deleted.
				saveHistory(connSQL);
			
				strCommand = "DELETE FROM JETL_T_LOADER WHERE LOADER_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, loader.getLoaderID());
				startTime = System.currentTimeMillis();
				pstmt.execute();
				endTime = System.currentTimeMillis();
				elapsed = (endTime - startTime);
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			
				startTime = System.currentTimeMillis();
				connSQL.commit();
				endTime = System.currentTimeMillis();
				elapsed = (endTime - startTime);
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				lstLoaderResult.add(loader);
			}

			// The connection is closed before the socket exchange, so it is not held during
			// reloadMenu. try-with-resources still closes it on the error paths.
			if (connSQL != null && !connSQL.isClosed()) {
				connSQL.close();
			}

			// Runs once after all deletions, and only if none of them failed.
			reloadMenu(strUserName);	
			
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			// If getConnection fails before the loop starts, loader still holds whatever a
			// previous call left. A new Loader is created only when the field is null.
			if (loader == null) loader = new Loader();
			loader.setMessage(ex.toString());
			lstLoaderResult.add(loader);
		}
		
		String strReturn = gson.toJson(lstLoaderResult);
		return strReturn;
	}

	/**
	 * Returns the history snapshots of one loader, newest MODIFIED_DATE first, capped at the
	 * caller's maxRows. For example, maxRows 3 with 5 snapshots returns the 3 newest, and maxRows
	 * 0 returns "[]". A missing loaderID or maxRows throws inside the try, so an empty array is
	 * returned.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj)  {
		LinkedList<LoaderModificationHistory> lstLoaderHistoryModification = new LinkedList<LoaderModificationHistory>();
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "SELECT A.LOADER_ID ID, A.LOADER_NAME NAME,"
					+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "
					+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
					+ "FROM JETL_H_LOADER A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "WHERE A.LOADER_ID = ? ORDER BY A.MODIFIED_DATE DESC";
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			
			// The ID is bound as a string, so the database converts it when comparing with
			// LOADER_ID.
			pstmt.setString(countParameters, mapJsonObj.get("loaderID").toString());
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
			ResultSet rsConexao = pstmt.executeQuery();
			// rs.next() is evaluated before the size check, so the cursor moves one row past the
			// cap before the loop stops.
			while (rsConexao.next() && lstLoaderHistoryModification.size() < maxRows) {
				LoaderModificationHistory loaderModificationHistory = new LoaderModificationHistory();
				loaderModificationHistory.setLoaderID(rsConexao.getInt("ID"));
				loaderModificationHistory.setLoaderName(rsConexao.getString("NAME"));
				loaderModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				loaderModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				loaderModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				loaderModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				loaderModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				loaderModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ?
						rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				lstLoaderHistoryModification.add(loaderModificationHistory);
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstLoaderHistoryModification);
	
		return strReturn;

	}
	
	/**
	 * Builds a preview of how a file would be parsed. The file path is resolved first, then one of
	 * five parsers is chosen by the exact, case-sensitive loaderType text, using the caller's
	 * start and end rows. The parser's result is serialized as it is. An unknown type leaves
	 * viewList null, and Gson then returns "null".
	 */
	public String getLoaderSimulation(LinkedHashMap<?, ?> mapJsonObj) {
		Object viewList = null;
		try {
			JETLLoaderUtils jLoaderUtils = new JETLLoaderUtils();
			String strFullFileName = mapJsonObj.get("fullFileName").toString();
			File fileArrItem = new File(strFullFileName);
			logger.info("File exists: " + fileArrItem.exists());
			// When the path does not exist, the code tries the name's UTF-8 bytes read as
			// ISO-8859-1. For example, a "ç" stored as bytes C3 A7 becomes the two characters
			// "Ã§". The path is replaced only if that variant exists.
			if (!fileArrItem.exists()) {
				String strFileNameBeforeEncoding = fileArrItem.getName();
				logger.info("fileNameBeforeEncoding: " + strFileNameBeforeEncoding);
				// Detection is limited to the two candidate charsets given here. The retry happens
				// only when the name is detected as UTF-8.
				String strFileNameEncoding = JiangConstants.charset(strFileNameBeforeEncoding, new String[] {"ISO-8859-1", "UTF-8"});
				String strFileNameAfterEncoding = strFileNameBeforeEncoding;
				logger.info("fileNameEncoding: " + strFileNameEncoding);
				logger.info("fileNameAfterEncoding: " + strFileNameAfterEncoding);
				if (strFileNameEncoding != null && strFileNameEncoding.equals("UTF-8")) {
					byte[] utf8Bytes = strFileNameAfterEncoding.getBytes("UTF-8");
					strFileNameAfterEncoding = new String(utf8Bytes, "ISO-8859-1");
					logger.info("fileNameAfterEncoding2: " + fileArrItem.getParentFile().getAbsolutePath() + "/" + strFileNameAfterEncoding);
					fileArrItem = new File(fileArrItem.getParentFile().getAbsolutePath() + "/" + strFileNameAfterEncoding);
					logger.info("File exists: " + fileArrItem.exists());
					if (fileArrItem.exists())
						strFullFileName = fileArrItem.getAbsolutePath();
				}
			}
			if (mapJsonObj.get("loaderType") != null && mapJsonObj.get("loaderType").toString().equals("FLAT FILE LOADER"))
					viewList = jLoaderUtils.simulateLoaderFlatFile(strFullFileName, 
							mapJsonObj.get("filenameConfig").toString(),
							mapJsonObj.get("fgHeader").toString(),
							Integer.parseInt(mapJsonObj.get("startDemoData").toString()), 
							Integer.parseInt(mapJsonObj.get("endDemoData").toString()),
							mapJsonObj.get("fileEncoding").toString());
			else if (mapJsonObj.get("loaderType") != null && mapJsonObj.get("loaderType").toString().equals("EXCEL LOADER"))
					viewList = jLoaderUtils.simulateLoaderExcelFile(strFullFileName, 
							mapJsonObj.get("filenameConfig").toString(),
							mapJsonObj.get("fgHeader").toString(),
							Integer.parseInt(mapJsonObj.get("startDemoData").toString()), 
							Integer.parseInt(mapJsonObj.get("endDemoData").toString()));
			else if (mapJsonObj.get("loaderType") != null && mapJsonObj.get("loaderType").toString().equals("JSON LOADER")) {
				JsonUtils jsonUtils = new JsonUtils(mapConnection, strUserName, mapConnection.get("homeDir"));
				viewList = jsonUtils.simulateLoaderJsonFile(strFullFileName, 
						mapJsonObj.get("filenameConfig").toString(),
						mapJsonObj.get("fgHeader").toString(),
						Integer.parseInt(mapJsonObj.get("startDemoData").toString()), 
						Integer.parseInt(mapJsonObj.get("endDemoData").toString()),
						mapJsonObj.get("fileEncoding").toString());
				jsonUtils = null;
			}
			else if (mapJsonObj.get("loaderType") != null && mapJsonObj.get("loaderType").toString().equals("WORD LOADER")) {
				WordUtils wordUtils = new WordUtils(mapConnection, strUserName, mapConnection.get("homeDir"), logger);
				viewList = wordUtils.simulateLoaderWordFile(strFullFileName, 
						mapJsonObj.get("filenameConfig").toString(),
						mapJsonObj.get("fgHeader").toString(),
						Integer.parseInt(mapJsonObj.get("startDemoData").toString()), 
						Integer.parseInt(mapJsonObj.get("endDemoData").toString()),
						mapJsonObj.get("fileEncoding").toString());
				wordUtils = null;
			}
			else if (mapJsonObj.get("loaderType") != null && mapJsonObj.get("loaderType").toString().equals("XML LOADER")) {
				JETLXmlUtils xmlUtils = new JETLXmlUtils(mapConnection, strUserName, mapConnection.get("homeDir"), logger);
				viewList = xmlUtils.simulateLoaderXmlFile(strFullFileName, 
						mapJsonObj.get("filenameConfig").toString(),
						mapJsonObj.get("fgHeader").toString(),
						Integer.parseInt(mapJsonObj.get("startDemoData").toString()), 
						Integer.parseInt(mapJsonObj.get("endDemoData").toString()),
						mapJsonObj.get("fileEncoding").toString());
				
				xmlUtils = null;
			}
		}catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			Loader loader = new Loader();
			loader.setMessage(ex.toString());
			viewList = loader;
		}
		
		String strReturn = gson.toJson(viewList);
		return strReturn;
	}
}
