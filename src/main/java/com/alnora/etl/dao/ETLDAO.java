/*
 * Stores, lists, filters, deletes and audits ETL definitions held in JETL_T_ETL, and asks a
 * separate server over a socket to reload its menu after a change. Each public method opens its
 * own JDBC connection through jUtils, using the settings map given to the constructor, and the
 * list-style methods return their rows as a JSON array built with Gson. Before an existing
 * definition is updated or deleted, the code checks that no ETL-type Job whose COMMAND holds the
 * ETL id is locked by another user. It then copies the current row into JETL_H_ETL through
 * saveHistory. saveHistory reads the shared etl field and overwrites the shared strCommand and
 * timing fields, so callers set etl first and build their own command afterwards. Failures are
 * logged and then reported on the returned ETL (save), on the last list entry (delete), or not at
 * all (the read methods).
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
 * Instances keep per-call state in fields such as etl, strCommand and the timing values, and each
 * method overwrites them as it runs.
 */
public class ETLDAO {
	//Parameters necessary to control the access of users
	//  - userName : necessary to create the lock on "save" operations (JETL_T_OBJECT_LOCK table)
	HashMap<String, String> mapConnection = null;
	/**
	 * Login written into CREATED_BY and MODIFIED_BY and compared against lock owners; the
	 * constructor replaces this default with its argument.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	//New logger for this class
	Logger logger = new Logger();
	/**
	 * Text of the SQL command built most recently; saveHistory replaces it, which is why save
	 * builds its UPDATE only after the history copy.
	 */
	String strCommand;
	/**
	 * Start, end and difference in milliseconds for the last timed step, logged through message
	 * 13.5.
	 */
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * ETL currently being saved or deleted; saveHistory reads its id, so it must be set before
	 * that call.
	 */
	ETL etl;
	JiangUtils jUtils;
	String strMessage = "";
	/**
	 * Dates are serialized with milliseconds and a zone offset, following the pattern's X field.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	/**
	 * Host and port that reloadMenu contacts; the constructor replaces both defaults with the map
	 * entries jetl-core-hostname and porta. A missing porta makes Integer.parseInt throw inside
	 * reloadMenu, so the reload reports false.
	 */
	String strServidor = "localhost";
	String strPort = "4444";
	/*
	 * Parameters necessary to control response between Client and Server
	 * 	- intBlnJobDetail : used to control if the method getByFilter should return details
	 *	- maxRecords: max records returned by filter
	 */
	int intBlnJobDetail = 0;
	/**
	 * Appended as a LIMIT clause in getByFilterJSON, so the database returns at most this many
	 * rows to that method.
	 */
	int maxRecords = 100;
	

	//Constructor
	public ETLDAO(HashMap<String, String> _mapConnection, String _strUserName) {
		//Parameters - necessary to control the access of users
		//  - userName : necessary to create the lock on "save" operations (JETL_T_OBJECT_LOCK table)
		mapConnection = _mapConnection;
		strUserName = _strUserName;
		
		//Instance with necessary method to manipulate JETL_T_ETL
		jUtils = new JiangUtils(_mapConnection, strUserName, true, _mapConnection.get("homeDir"), false);
		strServidor = _mapConnection.get("jetl-core-hostname");
		strPort = _mapConnection.get("porta");
	}

	/**
	 * Inserts when the id is 0, otherwise updates after a lock check and a history copy,
	 * committing those steps together; the server menu is then reloaded. Errors do not propagate:
	 * the exception text is put on the ETL through setMessage and the same object is returned, so
	 * callers must inspect it.
	 */
	public ETL save(ETL _etl) {
		etl = _etl;
		//Objects to control open Connections and Resulsets of JDBC
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			logger.debug(JiangUtilsV2.messageFormat("13.1"));

			//PreparedStatement used to insert/update records of JETL_T_ETL
			PreparedStatement pstmt;
			//Check whether or not it will be an insert or an update
			if (etl.getEtlID() == 0) {  //Means that it is new and, then, an insert is needed
				// On insert, both the CREATED and the MODIFIED columns get the current time and
				// strUserName.
				strCommand = "INSERT INTO JETL_T_ETL (ETL_NAME, SOURCE_CONNECTION_ID, DESTINY_CONNECTION_ID, DS_QUERY, DESTINY_TABLE, EXCLUSION_TYPE_ID, DS_QUERY_EXCLUSION, THREAD_AMOUNT, COMMIT_SIZE, DESTINY_COLUMNS, ENCRYPT_COLUMNS, ENCRYPT_TYPE_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

				// Auto-commit is off, so the new row is kept only by the commit that follows both
				// branches.
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();

				//Set variables into sql
				pstmt = connSQL.prepareStatement(strCommand, new String[] { "ETL_ID" });
				pstmt.setString(1, etl.getEtlName());
				pstmt.setInt(2, etl.getSourceConnectionID());
				pstmt.setInt(3, etl.getDestinyConnectionID());
				pstmt.setString(4, etl.getDsQuery());
				pstmt.setString(5, etl.getDestinyTable());
				pstmt.setInt(6, etl.getExclusionTypeID());
				pstmt.setString(7, etl.getDsQueryExclusion());
				pstmt.setInt(8, etl.getThreadAmount());
				pstmt.setInt(9, etl.getCommitSize());
				pstmt.setString(10, etl.getDestinyColumns());
				pstmt.setString(11, etl.getEncryptColumn());
				pstmt.setInt(12, etl.getEncryptTypeID());
				pstmt.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(14, strUserName);
				pstmt.setTimestamp(15, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(16, strUserName);

				//Execute command in database
				pstmt.execute();
				
				ResultSet rs = pstmt.getGeneratedKeys();
				// Exactly one row is inserted, so the first generated-key row holds the new id;
				// writing it back lets the caller see the 0 replaced by the assigned id.
				rs.next();
				etl.setEtlID(rs.getInt(1));
				rs.close();
				rs = null;

			} else { //	elements already exist in database and then a update is necessary
				//Check if Record is being Edited by Another User
				{
					// Finds every ETL-type Job whose COMMAND equals this ETL's id as text, so id
					// 42 matches COMMAND '42'. The save is refused if any of those Jobs is locked
					// by someone else.
					Statement stmtJob = connSQL.createStatement();
					ResultSet rsJob;
					//Get JOB_ID to check Lock
					try { //COMMAND field. Does not support datatype TEXT
						rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'ETL' WHERE COMMAND = '" + etl.getEtlID() + "'");
					}
					//If COMMAND field which does not support datatype TEXT (TEXT or CLOB) its types must be comparable to VARCHAR
					catch (Exception ex) {
						// Runs when the plain comparison throws, and compares the value as a CLOB
						// with dbms_lob.compare instead; an exception here leaves the method
						// through the outer catch.
						rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'ETL' WHERE dbms_lob.compare(COMMAND, to_clob('" + etl.getEtlID() + "')) = 0");
					}
					
					//At this moment, only one Job exists with this "scripted" object. Depend of ETL_ID
					while(rsJob.next()){
						// User can only change the record if record is not locked or if record is locked by himself
						String lockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
						logger.debug("lockedUser: " + lockedUser);
						logger.debug("userName: " + strUserName);
						if (lockedUser.toLowerCase().equals("") || lockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {
							continue;
						}
						else {
							// The thrown message names the owner, the Job name and the text after
							// ||JETL||. The split with limit Integer.MAX_VALUE keeps trailing
							// empty parts, so "USER1||JETL||" still yields an index 1 (an empty
							// string).
							throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[]{JiangUtilsV2.messageFormat("13.16"), lockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), lockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1]}));
						}
					}
					rsJob.close();
					rsJob = null;
					stmtJob.close();
					stmtJob = null;
				}

				//Save current record in History Table
				connSQL.setAutoCommit(false);
				// The history copy runs in the same transaction and before the UPDATE, so
				// JETL_H_ETL receives the values as they were before this save, stamped with the
				// current time and strUserName.
				saveHistory(connSQL);
				
				// MODIFIED_BY comes from strUserName, not from the ETL's modifiedBy; CREATED_DATE
				// and CREATED_BY are left unchanged.
				strCommand = "UPDATE JETL_T_ETL SET ETL_NAME = ?, SOURCE_CONNECTION_ID = ?, DESTINY_CONNECTION_ID = ?, DS_QUERY = ?, DESTINY_TABLE = ?, EXCLUSION_TYPE_ID = ?, DS_QUERY_EXCLUSION = ?, THREAD_AMOUNT = ?, COMMIT_SIZE = ?, DESTINY_COLUMNS = ?, ENCRYPT_COLUMNS = ?, ENCRYPT_TYPE_ID = ?, MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE ETL_ID = ? ";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

				//Start the transaction
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);

				//Set variables into sql
				pstmt.setString(1, etl.getEtlName());
				pstmt.setInt(2, etl.getSourceConnectionID());
				pstmt.setInt(3, etl.getDestinyConnectionID());
				pstmt.setString(4, etl.getDsQuery());
				pstmt.setString(5, etl.getDestinyTable());
				pstmt.setInt(6, etl.getExclusionTypeID());
				pstmt.setString(7, etl.getDsQueryExclusion());
				pstmt.setInt(8, etl.getThreadAmount());
				pstmt.setInt(9, etl.getCommitSize());
				pstmt.setString(10, etl.getDestinyColumns());
				pstmt.setString(11, etl.getEncryptColumn());
				pstmt.setInt(12, etl.getEncryptTypeID());
				pstmt.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(14, strUserName);
				pstmt.setInt(15, etl.getEtlID());
				
				//Execute command in database
				pstmt.execute();
			}
			// One commit covers either the insert or the history row plus the update; an exception
			// before this point skips it.
			connSQL.commit();
			
			//Reload Menu
			reloadMenu(strUserName);
			
			// endTime is taken after reloadMenu, so the logged duration includes the socket
			// exchange; reloadMenu's true or false result is not checked here.
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

			//Close PreparedStatement and Connection
			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));        
		}

		catch (Exception ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			// The caller sees the failure only here, as the exception text on the returned ETL.
			etl.setMessage(ex.toString());
		}
		return etl;
	}
	
	
	/**
	 * Copies the live JETL_T_ETL row whose id is etl.getEtlID() into JETL_H_ETL, replacing its
	 * MODIFIED_DATE and MODIFIED_BY with the current time and strUserName. It does not commit, so
	 * the caller's transaction decides whether the copy stays. When no row matches, the INSERT ...
	 * SELECT adds nothing, and SQL errors propagate to the caller.
	 */
	public void saveHistory(Connection connSQL) throws Exception{
		strCommand = "INSERT INTO JETL_H_ETL (ETL_ID, "
				+ "ETL_NAME, "
				+ "SOURCE_CONNECTION_ID, "
				+ "DESTINY_CONNECTION_ID, "
				+ "DS_QUERY, "
				+ "DESTINY_TABLE, "
				+ "EXCLUSION_TYPE_ID, "
				+ "DS_QUERY_EXCLUSION, "
				+ "THREAD_AMOUNT, "
				+ "COMMIT_SIZE, "
				+ "DESTINY_COLUMNS, "
				+ "ENCRYPT_COLUMNS, "
				+ "ENCRYPT_TYPE_ID, "
				+ "CREATED_DATE, "
				+ "CREATED_BY, "
				+ "MODIFIED_DATE, "
				+ "MODIFIED_BY) "
				+ "SELECT ETL_ID, "
				+ "ETL_NAME, "
				+ "SOURCE_CONNECTION_ID, "
				+ "DESTINY_CONNECTION_ID, "
				+ "DS_QUERY, "
				+ "DESTINY_TABLE, "
				+ "EXCLUSION_TYPE_ID, "
				+ "DS_QUERY_EXCLUSION, "
				+ "THREAD_AMOUNT, "
				+ "COMMIT_SIZE, "
				+ "DESTINY_COLUMNS, "
				+ "ENCRYPT_COLUMNS, "
				+ "ENCRYPT_TYPE_ID, "
				+ "CREATED_DATE, "
				+ "CREATED_BY, "
				+ "?, "
				+ "? "
				+ "FROM JETL_T_ETL "
				+ "WHERE ETL_ID = ?";

		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

		//Prepare Statement
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);

		//Set variables into sql
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, etl.getEtlID());
		
		startTime = System.currentTimeMillis();

		//Execute command in database
		pstmt.execute();
		
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

		//Close PreparedStatement
		pstmt.close();
	}

	/**
	 * Returns every ETL row, ordered by name, as a JSON array. Connection names and users' full
	 * names are joined in with outer joins, so rows whose references are missing still appear. On
	 * any error the method logs and serializes the rows read so far, which is [] when none were
	 * read.
	 */
	public String getAllJSON() {
		LinkedList<ETL> lstETL = new LinkedList<ETL>();
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();
			ResultSet rsConexao;

			String strSQL = "SELECT A.ETL_ID,"
					+ " A.ETL_NAME,"
					+ " A.SOURCE_CONNECTION_ID,"
					+ " D.CONNECTION_NAME SOURCE_CONNECTION_NAME,"
					+ " A.DESTINY_CONNECTION_ID,"
					+ " E.CONNECTION_NAME DESTINY_CONNECTION_NAME,"
					+ " A.DS_QUERY,"
					+ " A.DESTINY_TABLE,"
					+ " A.EXCLUSION_TYPE_ID,"
					+ " A.DS_QUERY_EXCLUSION,"
					+ " A.THREAD_AMOUNT,"
					+ " A.COMMIT_SIZE,"
					+ " A.DESTINY_COLUMNS,"
					+ " A.ENCRYPT_COLUMNS,"
					+ " A.ENCRYPT_TYPE_ID,"
					+ " A.CREATED_DATE,"
					+ " A.CREATED_BY,"
					+ " A.MODIFIED_DATE,"
					+ " A.MODIFIED_BY,"
					+ " B.FULL_NAME CREATED_BY_FULL_NAME,"
					+ " C.FULL_NAME MODIFIED_BY_FULL_NAME "
					+ "FROM JETL_T_ETL A "
					+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.SOURCE_CONNECTION_ID = D.CONNECTION_ID "
					+ "LEFT OUTER JOIN JETL_T_CONNECTION E ON A.DESTINY_CONNECTION_ID = E.CONNECTION_ID "
					+ "WHERE 1=1 "
					+ "ORDER BY A.ETL_NAME";

			//Get all records
			rsConexao = stmt.executeQuery(strSQL);

			//Add returned recorrds into a LinkedList
			while (rsConexao.next()) {
				ETL etl = new ETL();
				etl.setEtlID(rsConexao.getInt("ETL_ID"));
				etl.setEtlName(rsConexao.getString("ETL_NAME"));
				etl.setSourceConnectionID(rsConexao.getInt("SOURCE_CONNECTION_ID"));
				etl.setSourceConnectionName(rsConexao.getString("SOURCE_CONNECTION_NAME")); 
				etl.setDestinyConnectionID(rsConexao.getInt("DESTINY_CONNECTION_ID")); 
				etl.setDestinyConnectionName(rsConexao.getString("DESTINY_CONNECTION_NAME"));
				etl.setDsQuery(rsConexao.getString("DS_QUERY"));
				etl.setDestinyTable(rsConexao.getString("DESTINY_TABLE"));
				etl.setExclusionTypeID(rsConexao.getInt("EXCLUSION_TYPE_ID"));
				etl.setDsQueryExclusion(rsConexao.getString("DS_QUERY_EXCLUSION"));
				etl.setThreadAmount(rsConexao.getInt("THREAD_AMOUNT"));
				etl.setCommitSize(rsConexao.getInt("COMMIT_SIZE"));
				etl.setDestinyColumns(rsConexao.getString("DESTINY_COLUMNS"));
				etl.setEncryptColumn(rsConexao.getString("ENCRYPT_COLUMNS"));
				etl.setEncryptTypeID(rsConexao.getInt("ENCRYPT_TYPE_ID"));
				etl.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				etl.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// The creator's full name falls back to the login when the joined name is null or
				// empty; the modifier's full name has no fallback and can be null.
				etl.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && ! rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				etl.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				etl.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				etl.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME"));

				lstETL.add(etl);
			}
			//Close Resultset	 
			rsConexao.close(); rsConexao = null; 

			//Close Statement
			stmt.close(); stmt = null;
		}
		catch (Exception ex){
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstETL);
		return strReturn;
	}

	/**
	 * Builds a filtered query from the map and returns the matching rows as JSON. A non-empty
	 * modifiedDate switches the source to the history table JETL_H_ETL, so a past version can be
	 * found by its modification time. Each row also carries FLG_LOCKED, which is Y when a
	 * JETL_T_OBJECT_LOCK row of object type ETL exists for its id.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		LinkedList<ETL> lstETL = new LinkedList<ETL>();
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);

			String strSQL = "";

			//Initialize SQL using or not history of table (JETL_T_ETL * JETL_H_ETL) 
			if (mapJsonObj.get("modifiedDate") != null && ! mapJsonObj.get("modifiedDate").toString().equals("")) {
				strSQL = "SELECT A.ETL_ID,"
						+ " A.ETL_NAME,"
						+ " A.SOURCE_CONNECTION_ID,"
						+ " D.CONNECTION_NAME SOURCE_CONNECTION_NAME,"
						+ " A.DESTINY_CONNECTION_ID,"
						+ " E.CONNECTION_NAME DESTINY_CONNECTION_NAME,"
						+ " A.DS_QUERY,"
						+ " A.DESTINY_TABLE,"
						+ " A.EXCLUSION_TYPE_ID,"
						+ " A.DS_QUERY_EXCLUSION,"
						+ " A.THREAD_AMOUNT,"
						+ " A.COMMIT_SIZE,"
						+ " A.DESTINY_COLUMNS,"
						+ " A.ENCRYPT_COLUMNS,"
						+ " A.ENCRYPT_TYPE_ID,"
						+ " A.CREATED_DATE,"
						+ " A.CREATED_BY,"
						+ " A.MODIFIED_DATE,"
						+ " A.MODIFIED_BY,"
						+ " B.FULL_NAME CREATED_BY_FULL_NAME,"
						+ " C.FULL_NAME MODIFIED_BY_FULL_NAME,"
						+ " CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
						+ "FROM JETL_H_ETL A "
						+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.SOURCE_CONNECTION_ID = D.CONNECTION_ID "
						+ "LEFT OUTER JOIN JETL_T_CONNECTION E ON A.DESTINY_CONNECTION_ID = E.CONNECTION_ID "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.ETL_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'ETL') "
						+ "WHERE 1=1 ";
			}
			else {
				strSQL = "SELECT A.ETL_ID,"
						+ " A.ETL_NAME,"
						+ " A.SOURCE_CONNECTION_ID,"
						+ " D.CONNECTION_NAME SOURCE_CONNECTION_NAME,"
						+ " A.DESTINY_CONNECTION_ID,"
						+ " E.CONNECTION_NAME DESTINY_CONNECTION_NAME,"
						+ " A.DS_QUERY,"
						+ " A.DESTINY_TABLE,"
						+ " A.EXCLUSION_TYPE_ID,"
						+ " A.DS_QUERY_EXCLUSION,"
						+ " A.THREAD_AMOUNT,"
						+ " A.COMMIT_SIZE,"
						+ " A.DESTINY_COLUMNS,"
						+ " A.ENCRYPT_COLUMNS,"
						+ " A.ENCRYPT_TYPE_ID,"
						+ " A.CREATED_DATE,"
						+ " A.CREATED_BY,"
						+ " A.MODIFIED_DATE,"
						+ " A.MODIFIED_BY,"
						+ " B.FULL_NAME CREATED_BY_FULL_NAME,"
						+ " C.FULL_NAME MODIFIED_BY_FULL_NAME,"
						+ " CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
						+ "FROM JETL_T_ETL A "
						+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.SOURCE_CONNECTION_ID = D.CONNECTION_ID "
						+ "LEFT OUTER JOIN JETL_T_CONNECTION E ON A.DESTINY_CONNECTION_ID = E.CONNECTION_ID "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.ETL_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'ETL') "
						+ "WHERE 1=1 ";
			}

			//Append parameters into existing SQL
			for (Object strKeyJson : mapJsonObj.keySet()) {
				// Only keys with a non-empty value add a condition, and unknown keys add nothing;
				// a connection id of "0" means no filter on that connection.
				if (mapJsonObj.get(strKeyJson) != null && ! mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("etlID")) {
						strSQL += " AND A.ETL_ID = ?";
					}
					else if (strKeyJson.toString().equals("etlName")) {
						strSQL += " AND A.ETL_NAME LIKE ?";
					}
					else if (strKeyJson.toString().equals("etlSourceConnectionID")) {
						if (! mapJsonObj.get(strKeyJson).toString().equals("0")) {
							strSQL += " AND A.SOURCE_CONNECTION_ID = ?";
						}
					}
					else if (strKeyJson.toString().equals("etlDestinyConnectionID")) {
						if (! mapJsonObj.get(strKeyJson).toString().equals("0")) {
							strSQL += " AND A.DESTINY_CONNECTION_ID = ?";
						}
					}
					else if (strKeyJson.toString().equals("etlDestinyTable")) {
						strSQL += " AND A.DESTINY_TABLE LIKE ?";
					}
					else if (strKeyJson.toString().equals("etlDSQuery")) {
						strSQL += " AND A.DS_QUERY LIKE ?";
					}
					else if (strKeyJson.toString().equals("modifiedDate")) {
						strSQL += " AND A.MODIFIED_DATE = ?";
					}
				}
			}
			
			// For a map holding etlName "load" and etlSourceConnectionID "0", the SQL ends with
			// WHERE 1=1  AND A.ETL_NAME LIKE ? LIMIT 100.
			strSQL += " LIMIT " + maxRecords;

			//Prepare Statement
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			//Set variables into sql
			//Retrive parameters from Hashmap
			int countParameters = 1;

			//Append parameters into existing SQL
			for (Object strKeyJson : mapJsonObj.keySet()) {
				// This second pass must test the same keys with the same conditions as the first,
				// in the same map order, so each placeholder number matches the clause added for
				// it. LinkedHashMap iteration keeps that order the same in both passes.
				if (mapJsonObj.get(strKeyJson) != null && ! mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("etlID")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					}
					else if (strKeyJson.toString().equals("etlName")) {
						// Text filters match anywhere in the column because the value is wrapped
						// in %, so "load" becomes %load%.
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					}
					else if (strKeyJson.toString().equals("etlSourceConnectionID")) {
						if (! mapJsonObj.get(strKeyJson).toString().equals("0")) {
							pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
							countParameters++;
						}
					}
					else if (strKeyJson.toString().equals("etlDestinyConnectionID")) {
						if (! mapJsonObj.get(strKeyJson).toString().equals("0")) {
							pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
							countParameters++;
						}
					}
					else if (strKeyJson.toString().equals("etlDestinyTable")) {
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					}
					else if (strKeyJson.toString().equals("etlDSQuery")) {
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					}
					else if (strKeyJson.toString().equals("modifiedDate")) {
						// The date must parse with the pattern yyyy-MM-dd HH:mm:ss and is matched
						// exactly against MODIFIED_DATE; a parse failure ends the method through
						// the catch.
						pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}
				}
			}

    		//Execute statement
			ResultSet rsConexao = pstmt.executeQuery();

			ETL etl = null;
			int countRecords = 0;
			//Add returned recorrds into a LinkedList
			while (rsConexao.next()) {					
				etl = new ETL();
				etl.setEtlID(rsConexao.getInt("ETL_ID"));
				etl.setEtlName(rsConexao.getString("ETL_NAME"));
				etl.setSourceConnectionID(rsConexao.getInt("SOURCE_CONNECTION_ID"));
				// Missing connection names and optional text columns become empty strings, while
				// creator and modifier full names fall back to the login only when null.
				etl.setSourceConnectionName(rsConexao.getString("SOURCE_CONNECTION_NAME") == null ? "" : rsConexao.getString("SOURCE_CONNECTION_NAME"));
				etl.setDestinyConnectionID(rsConexao.getInt("DESTINY_CONNECTION_ID"));
				etl.setDestinyConnectionName(rsConexao.getString("DESTINY_CONNECTION_NAME") == null ? "" : rsConexao.getString("DESTINY_CONNECTION_NAME")) ;
				etl.setDsQuery(rsConexao.getString("DS_QUERY"));
				etl.setDestinyTable(rsConexao.getString("DESTINY_TABLE"));
				etl.setExclusionTypeID(rsConexao.getInt("EXCLUSION_TYPE_ID"));
				etl.setDsQueryExclusion(rsConexao.getString("DS_QUERY_EXCLUSION") == null ? "" : rsConexao.getString("DS_QUERY_EXCLUSION"));
				etl.setThreadAmount(rsConexao.getInt("THREAD_AMOUNT"));
				etl.setCommitSize(rsConexao.getInt("COMMIT_SIZE"));
				etl.setDestinyColumns(rsConexao.getString("DESTINY_COLUMNS") == null ? "" : rsConexao.getString("DESTINY_COLUMNS"));
				etl.setEncryptColumn(rsConexao.getString("ENCRYPT_COLUMNS") == null ? "" : rsConexao.getString("ENCRYPT_COLUMNS"));
				etl.setEncryptTypeID(rsConexao.getInt("ENCRYPT_TYPE_ID"));
				etl.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				etl.setCreatedBy(rsConexao.getString("CREATED_BY"));
				etl.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") == null ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));
				etl.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				etl.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
		   		etl.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") == null ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				etl.setFlgLocked(rsConexao.getString("FLG_LOCKED"));
				
				//Return Job Linked as well
				if (mapJsonObj.get("jobLinked") != null && ! mapJsonObj.get("jobLinked").toString().equals("") && mapJsonObj.get("jobLinked").toString().equals("S")) {
			   		JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
			   		mapJsonObj.put("jobTypeName", "ETL");
			   		mapJsonObj.put("jobCommand", etl.getEtlID());
			   		etl.setJobLinked(jobDAO.getByFilter(mapJsonObj));
				}
				lstETL.add(etl);
				
				//Break loop to just get maxRecords amount
				countRecords++;
				// The LIMIT already caps the rows the database returns at maxRecords, so this
				// counter is a second bound on the loop.
				if (countRecords > maxRecords) {
					break;
				}
			}
			//Close Resultset	 
			rsConexao.close(); rsConexao = null; 

			//Close PreparedStatement
			pstmt.close(); pstmt = null;
		}
		catch (Exception ex){
			logger.error("Error - " + ex.toString());
		}
		// Errors are only logged; the JSON holds the rows added before the failure.
		String strReturn = gson.toJson(lstETL);
		return strReturn;
	}

	/**
	 * Runs an exchange with the server at strServidor:strPort: read a greeting line, send the
	 * client version, and on acceptance send RELOAD_MENU, then, after COMANDO_ACEITO, the user
	 * name followed by ||N. Requests go out as text lines, while each reply after the greeting is
	 * read as a serialized String. The result is true only when the last reply read is exactly
	 * RELOAD_MENU_OK; a refused version, a refused command or any exception gives false.
	 */
	public boolean reloadMenu(String strUserName) {
		//Creating connection
		String fromServer, fromUser;
		// The local strMessage and the parameter strUserName shadow the fields of the same names,
		// so the user sent is the argument.
		String strMessage = "";
		Socket clientSocket = null;
		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			//Create the connection protocol
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            // Constructing the ObjectInputStream reads the stream header from the socket, so it
            // waits until the server has written one. The filter then accepts only
            // java.lang.String and rejects every other class during readObject.
            ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
			//Initiate the protocol
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
		
			//Check version between Client and Server
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);

			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			//If version are the same, so get here
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));

				//Send the reload command
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				if (fromServer.equals("COMANDO_ACEITO")) {
					fromUser = strUserName + "||N";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));

					//Send the user name
					out.println(fromUser);
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
				
			}
			ois.close();
    		out.close();
			in.close();
			// Reached only when no exception occurred, so strMessage holds the last reply read;
			// after a refused version that reply is the refusal itself.
			strMessage = fromServer;
		}
		catch (UnknownHostException e) {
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
		}

		
		finally { 
			// Closing the socket in finally releases it on every path; a failure to close
			// overwrites strMessage, which makes the result false.
			try {
				//Release the socket connection
				if (clientSocket != null) { clientSocket.close(); }    
			} catch (IOException e) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", e.toString());
				logger.error(strMessage);
			}    	
		}

		//Check, again, if JETL-Core Server was able to reload menu
		if (! strMessage.equals("RELOAD_MENU_OK")) {
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			return false;
		}
		else {
			return true;
		}
	}
	
	
	/**
	 * Builds an ETL from the map's fields and passes it to save(ETL), returning that method's
	 * result. Every key read here must be present, because get(...).toString() on a missing key
	 * throws and nothing in this method catches it. The numbers go through Integer.parseInt, so an
	 * etlID of "0" inserts and any other id updates. modifiedBy is stored on the object, but
	 * save(ETL) writes strUserName as the modifier.
	 */
	public ETL save (LinkedHashMap<?, ?> mapJsonObj) {
		//Initialize Object attached to Job
		etl = new ETL();
		etl.setEtlID(Integer.parseInt(mapJsonObj.get("etlID").toString()));
		etl.setEtlName(mapJsonObj.get("etlName").toString());
		etl.setSourceConnectionID(Integer.parseInt(mapJsonObj.get("sourceConnectionID").toString()));
		etl.setDestinyConnectionID(Integer.parseInt(mapJsonObj.get("destinyConnectionID").toString()));
		etl.setDsQuery(mapJsonObj.get("dsQuery").toString());
		etl.setDestinyTable(mapJsonObj.get("destinyTable").toString());
		etl.setExclusionTypeID(Integer.parseInt(mapJsonObj.get("exclusionTypeID").toString()));
		etl.setDsQueryExclusion(mapJsonObj.get("dsQueryExclusion").toString());
		etl.setThreadAmount(Integer.parseInt(mapJsonObj.get("threadAmount").toString()));
		etl.setCommitSize(Integer.parseInt(mapJsonObj.get("commitSize").toString()));
		etl.setDestinyColumns(mapJsonObj.get("destinyColumns").toString());
		etl.setEncryptColumn(mapJsonObj.get("encryptColumn").toString());
		etl.setEncryptTypeID(Integer.parseInt(mapJsonObj.get("encryptTypeID").toString()));
		etl.setModifiedBy(mapJsonObj.get("modifiedBy").toString());

		//Send Object to be saved in JETL_T_ETL
		etl = save(etl);
		return etl;
	}
	
	/**
	 * Deletes one id or a list of ids, committing each record separately after its lock check and
	 * history copy. A failure stops the loop: records committed before it stay deleted, and the
	 * result list holds those ETLs followed by the failing one with its exception text. The menu
	 * reload runs only when every id was deleted.
	 */
	public String delete(LinkedHashMap mapJsonObj) {
		ArrayList<ETL> lstETLResult = new ArrayList<ETL>();

		ArrayList<Integer> arrETLID = new ArrayList<Integer>();
    	if (mapJsonObj.containsKey("arrETLID")) {
			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrETLID");
			for(int i=0; i < jsonArrayTmp.size() ; i++){
				// json-simple stores whole numbers as Long, so each element is unboxed to long and
				// then narrowed to int; an element of any other type makes the cast throw before a
				// connection is opened.
				arrETLID.add((int) (long) jsonArrayTmp.get(i));
			}
    	}
    	else {
    		// Without arrETLID, a single etlID is read from the map, so "7" gives the list [7].
    		arrETLID.add(Integer.parseInt(mapJsonObj.get("etlID").toString()));
    	}
		etl = new ETL();
		
		//Objects to control open Connections and Resulsets of JDBC
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			//Loop into all ETL record ids
			for (int i = 0; i < arrETLID.size(); i++) {
				// etl is replaced for each id because saveHistory reads the id from this field.
				etl = new ETL();
				//Read all received informations and retrieve them in Object ETL
				etl.setEtlID(arrETLID.get(i));			

				//Start the transaction
				connSQL.setAutoCommit(false);

				//Objects used to check the lock of linked Jobs
				ResultSet rsJob;
				PreparedStatement pstmt;

				//Check if a Job linked to this ETL is locked by another user
				{
					Statement stmtJob = connSQL.createStatement();
					//Get JOB_ID to check Lock
					try { //COMMAND field. Does not support datatype TEXT
						// Same Job lock lookup as in save: a Job locked by a different user throws
						// here and ends the whole loop at this id.
						rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'ETL' WHERE COMMAND = '" + etl.getEtlID() + "'");
					}
					//If COMMAND field which does not support datatype TEXT (TEXT or CLOB) its types must be comparable to VARCHAR
					catch (Exception ex) {
						rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'ETL' WHERE dbms_lob.compare(COMMAND, to_clob('" + etl.getEtlID() + "')) = 0");
					}
					
					//At this moment, only one Job exists with this "scripted" object. Depend of ETL_ID
					while(rsJob.next()){
						// User can only change the record if record is not locked or if record is locked by himself
						String lockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
						logger.debug("lockedUser: " + lockedUser);
						logger.debug("userName: " + strUserName);
						if (lockedUser.toLowerCase().equals("") || lockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {
							continue;
						}
						else {
							throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[]{JiangUtilsV2.messageFormat("13.16"), lockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), lockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1]}));
						}
					}
					rsJob.close();
					rsJob = null;
					stmtJob.close();
					stmtJob = null;
				}
				
				//Save current record in History Table
				saveHistory(connSQL);					
				
				//If end of function is reached, the SQL commands are executed
				strCommand = "DELETE FROM JETL_T_ETL WHERE ETL_ID = ?";
				// The DELETE runs after the history copy and in the same transaction, so the
				// removed row's last state stays in JETL_H_ETL, stamped with the deleting user and
				// time.
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

				pstmt = connSQL.prepareStatement(strCommand);

				//Initialize variables
				pstmt.setInt(1, etl.getEtlID());
				
				startTime = System.currentTimeMillis();

				//Execute command in database
				pstmt.execute();
				
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

				//Close PreparedStatement
				pstmt.close();   
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

				//Commit each deleted record
				startTime = System.currentTimeMillis();
				// Committing per record makes each deletion final before the next id is checked.
				connSQL.commit();
				
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				lstETLResult.add(etl);
			}

			//Close Connection
			if (connSQL != null && !connSQL.isClosed()) {
				connSQL.close();
			}

			//Reload Menu
			reloadMenu(strUserName);
		}
		catch(Exception ex) {
			logger.error("Error - " + ex.toString());
			etl.setMessage(ex.toString());
			// At this point etl is the record being processed when the error occurred, or the
			// blank ETL from before the loop if the connection could not be opened; it is appended
			// with the message.
			lstETLResult.add(etl);
		}

		//Return result as JSON format
		String strReturn = gson.toJson(lstETLResult);
		return strReturn;
	}
	
	
	/**
	 * Lists the history rows of one ETL, newest modification first, as JSON of
	 * ETLModificationHistory objects; full names fall back to logins when null. The etlID and
	 * maxRows keys are both required: a missing key or a non-numeric maxRows ends in the catch and
	 * returns [].
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		LinkedList<ETLModificationHistory> lstETLHistoryModification = new LinkedList<ETLModificationHistory>();
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			
			String strSQL = "SELECT A.ETL_ID ID,"
					+ " A.ETL_NAME NAME,"
					+ "A.CREATED_DATE,"
					+ " A.CREATED_BY,"
					+ " A.MODIFIED_DATE,"
					+ " A.MODIFIED_BY,"
					+ " B.FULL_NAME CREATED_BY_FULL_NAME,"
					+ " C.FULL_NAME MODIFIED_BY_FULL_NAME "
					+ "FROM JETL_H_ETL A "
					+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "WHERE A.ETL_ID = ? "
					+ "ORDER BY A.MODIFIED_DATE DESC";
			
			
			//Prepare Statement
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			//Set variables into sql
			//Retrive parameters from Hashmap
			int countParameters = 1;

			
			// The id is bound as a string, which leaves its conversion to the database.
			pstmt.setString(countParameters, mapJsonObj.get("etlID").toString());

			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

    		//Execute statement
			ResultSet rsConexao = pstmt.executeQuery();
			
			ETLModificationHistory etlModificationHistory;
			//Add returned recorrds into a LinkedList
			while (rsConexao.next() && lstETLHistoryModification.size() < maxRows) {	
				etlModificationHistory = new ETLModificationHistory();
				etlModificationHistory.setEtlID(rsConexao.getInt("ID"));
				etlModificationHistory.setEtlName(rsConexao.getString("NAME"));
				etlModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				etlModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				etlModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				etlModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				etlModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				etlModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));

				lstETLHistoryModification.add(etlModificationHistory);
			}
			//Close Resultset	 
			rsConexao.close(); 
			rsConexao = null; 
			//Close Statement
			pstmt.close(); 
			pstmt = null;
		}
		catch (Exception ex){
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstETLHistoryModification);
		return strReturn;
	}
}
