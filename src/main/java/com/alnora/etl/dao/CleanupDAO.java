/*
 * Stores cleanup definitions and their rule lists in a relational database, and returns them to
 * callers as JSON. The map-based save turns a parsed JSON request into a Cleanup. The object-based
 * save then either inserts a new header with its rules, or, for an existing ID, checks job locks,
 * copies the current rows into history tables, deletes the live rules and inserts the new set in
 * one transaction. The read methods query header rows and then run a second query for each
 * header's rules, serializing through the shared Gson instance. saveHistory reads the cleanup
 * field, so save and delete set that field before calling it, and both call reloadMenu afterwards
 * to ping the core server over a socket.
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

public class CleanupDAO {
	/**
	 * Settings map used by every method; the keys read here are "homeDir", "jetl-core-hostname"
	 * and "porta", and the whole map is also handed to JiangUtils and JobDAO.
	 */
	HashMap<String, String> mapConnection = null;
	
	/**
	 * Replaced by the constructor argument; written into every CREATED_BY and MODIFIED_BY column
	 * and compared against the owner of a job lock in save.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	/**
	 * Holds the most recent SQL text only so it can be logged; each write method overwrites it
	 * before preparing a statement.
	 */
	String strCommand;
	/**
	 * Timing fields shared by save, saveHistory and delete; saveHistory overwrites them, so the
	 * value logged by save is measured from the point where save last reset startTime.
	 */
	long startTime;
	long endTime;
	long elapsed;
	
	/**
	 * Working cleanup for the current call: save and delete assign it before saveHistory reads its
	 * ID from it, and save returns it.
	 */
	Cleanup cleanup;
	/**
	 * Built once in the constructor and used for every connection and for the job lock lookup.
	 */
	JiangUtils jUtils;
	String strMessage = "";
	
	//Used to format date and time
	Gson gson = new GsonBuilder()
	.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
	.create();
	
	//Used in reloadMenu()
	String strServidor = "localhost";
	/**
	 * Replaced in the constructor by the "porta" setting and parsed with Integer.parseInt in
	 * reloadMenu, so a missing or non-numeric value ends that call in its general catch and a
	 * false return.
	 */
	String strPort = "4444";
	
	/**
	 * Row cap shared by getAllJSON (loop break) and getByFilterJSON (appended as a LIMIT clause).
	 */
	int maxRecords = 100;
	
	/**
	 * mapConnection must be non-null because it is read immediately; if the host or port keys are
	 * absent, the defaults above become null.
	 */
	public CleanupDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		
		// These replace the "localhost" and "4444" defaults, so the defaults only apply if
		// reloadMenu ran before construction finished, which cannot happen.
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
	}//end public CleanupDAO()
	
	//Save the received cleanup on the database
	public Cleanup save(Cleanup _cleanup) {
		// A cleanup ID of 0 means a new record and any other value means an update; all failures
		// are caught below and reported through the object's message, so callers must check
		// getMessage rather than expect an exception.
		cleanup = _cleanup;
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			PreparedStatement pstmt;
			
			// Negative IDs also take the update branch, since only exactly 0 selects the insert.
			if (cleanup.getCleanupID() == 0) {
				//INSERT
				//JETL_T_CLEANUP and JETL_L_CLEANUP_RULES
				
				//Cleanup
				strCommand = "INSERT INTO JETL_T_CLEANUP (CLEANUP_NAME, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES (?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				
				// Auto-commit is turned off so the header and all of its rules become visible
				// together at the single commit after both branches.
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				// Naming CLEANUP_ID as the generated-key column lets the new ID be read back,
				// because each rule row needs it as its parent key.
				pstmt = connSQL.prepareStatement(strCommand, new String[] {"CLEANUP_ID"});
				pstmt.setString(1, cleanup.getCleanupName());
				pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(3, strUserName);
				pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(5, strUserName);
				pstmt.execute();
				ResultSet rs = pstmt.getGeneratedKeys();
				// The result of next() is not tested; if the driver returns no key row, getInt
				// throws and the outer catch stores the error text on the cleanup.
				rs.next();
				cleanup.setCleanupID(rs.getInt(1));
				rs.close();
				rs = null;
				
				//Cleanup Rules
				strCommand = "INSERT INTO JETL_L_CLEANUP_RULES " + 
						"(CLEANUP_ID, CLEANUP_TYPE, FILENAME, SOURCE_CONNECTION_ID, SOURCE_DIRECTORY, DESTINY_CONNECTION_ID, DESTINY_DIRECTORY, COMPRESSION, BACKUP_DAYS, PURGE_DAYS " + 
						", CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FG_MODIFIED_DATE, MONTHLY_FOLDER) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				// One statement is reused for each rule; an empty rule list inserts only the
				// header. CLEANUP_RULE_ID is not in the column list, so the rule ID comes from the
				// database side.
				for (CleanupRule cleanupRule : cleanup.getCleanupRules()) {
					pstmt.setInt(1, cleanup.getCleanupID());
					pstmt.setString(2, cleanupRule.getCleanupType());
					pstmt.setString(3, cleanupRule.getFilename());
					pstmt.setInt(4, cleanupRule.getSourceConnectionID());
					pstmt.setString(5, cleanupRule.getSourceDirectory());
					pstmt.setInt(6, cleanupRule.getDestinyConnectionID());
					pstmt.setString(7, cleanupRule.getDestinyDirectory());
					pstmt.setString(8, cleanupRule.getCompression());
					pstmt.setInt(9, cleanupRule.getBackupDays());
					pstmt.setInt(10, cleanupRule.getPurgeDays());
					pstmt.setTimestamp(11, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(12, strUserName);
					pstmt.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(14, strUserName);
					// FG_MODIFIED_DATE and MONTHLY_FOLDER are bound as plain strings, exactly as
					// the client sent them.
					pstmt.setString(15, cleanupRule.getFgModifiedDate());
					pstmt.setString(16, cleanupRule.getMonthlyFolder());
					pstmt.execute();
				}
			} else {
				//UPDATE
				//Before editing, need to check if the cleanup job exists and if there is a lock in the job
				Statement stmtJob = connSQL.createStatement();
				// Jobs of type CLEANUP store the cleanup ID in their COMMAND column, so this finds
				// every job that runs this cleanup before anything is changed.
				ResultSet rsJob;
				try {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'CLEANUP' WHERE COMMAND = '" + cleanup.getCleanupID() + "'");
				} catch (Exception ex) {
					// If the plain text comparison fails, for example because COMMAND is a CLOB,
					// the query is retried with Oracle's dbms_lob.compare against the ID turned
					// into a CLOB.
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'CLEANUP' WHERE dbms_lob.compare(COMMAND, to_clob('" + cleanup.getCleanupID() + "')) = 0");
				}
				
				// Every linked job is checked, and the first one locked by someone else stops the
				// save before any row is written.
				while (rsJob.next()) {
					//Check if the job is locked
					String strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
					
					logger.debug("lockedUser: " + strLockedUser);
					logger.debug("userName: " + strUserName);
					
					// The lock string has the form owner||JETL||detail, and an empty string means
					// no lock. For example, the lock "ops||JETL||host1" with user "OPS" passes
					// because the owner check ignores case, while user "etl" would throw.
					if (!strLockedUser.toLowerCase().equals("") &&
							!strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {
						// The split with limit Integer.MAX_VALUE keeps trailing empty strings, so
						// "ops||JETL||" still yields a second element; a lock string without the
						// separator makes index 1 throw, and that exception is caught the same
						// way.
						throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[] {JiangUtilsV2.messageFormat("13.16")
																					,strLockedUser.split("\\|\\|JETL\\|\\|")[0]
																					,rsJob.getString("JOB_NAME")
																					,strLockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE) [1]
																					}));
					}
				}
				// Closing here frees the job query before the transaction work starts on the same
				// connection.
				rsJob.close();
				rsJob = null;
				stmtJob.close();
				stmtJob = null;
				
				//Save the current status before editing
				connSQL.setAutoCommit(false);
				// saveHistory must run before the UPDATE so the history header keeps the old name;
				// it also deletes the live rules, which lets the inserts below replace the whole
				// rule set.
				saveHistory(connSQL);
				
				//Cleanup
				strCommand = "UPDATE JETL_T_CLEANUP SET CLEANUP_NAME = ?, MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE CLEANUP_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				
				connSQL.setAutoCommit(false);
				// startTime is reset here, so the logged duration runs from the UPDATE through the
				// commit and the menu reload.
				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, cleanup.getCleanupName());
				pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(3, strUserName);
				pstmt.setInt(4, cleanup.getCleanupID());
				pstmt.execute();

				//Cleanup Rules
				strCommand = "INSERT INTO JETL_L_CLEANUP_RULES " + 
						"(CLEANUP_ID, CLEANUP_TYPE, FILENAME, SOURCE_CONNECTION_ID, SOURCE_DIRECTORY, DESTINY_CONNECTION_ID, DESTINY_DIRECTORY, COMPRESSION, BACKUP_DAYS, PURGE_DAYS " + 
						", CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FG_MODIFIED_DATE, MONTHLY_FOLDER) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				// Because saveHistory already removed the old rows, every rule is inserted again
				// with fresh CREATED_DATE and CREATED_BY values, and the cleanupRuleID carried on
				// each rule is not bound.
				for (CleanupRule cleanupRule : cleanup.getCleanupRules()) {
					pstmt.setInt(1, cleanup.getCleanupID());
					pstmt.setString(2, cleanupRule.getCleanupType());
					pstmt.setString(3, cleanupRule.getFilename());
					pstmt.setInt(4, cleanupRule.getSourceConnectionID());
					pstmt.setString(5, cleanupRule.getSourceDirectory());
					pstmt.setInt(6, cleanupRule.getDestinyConnectionID());
					pstmt.setString(7, cleanupRule.getDestinyDirectory());
					pstmt.setString(8, cleanupRule.getCompression());
					pstmt.setInt(9, cleanupRule.getBackupDays());
					pstmt.setInt(10, cleanupRule.getPurgeDays());
					pstmt.setTimestamp(11, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(12, strUserName);
					pstmt.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(14, strUserName);
					pstmt.setString(15, cleanupRule.getFgModifiedDate());
					pstmt.setString(16, cleanupRule.getMonthlyFolder());
					pstmt.execute();
				}
			}
			
			// One commit covers the history copies, the rule deletion, the header change and the
			// new rules, so none of them is visible before this point.
			connSQL.commit();
			
			//Reloads the menu in the client
			reloadMenu(strUserName);
			
			// reloadMenu has already run, so its socket time is included in elapsed; its boolean
			// result is ignored, so a failed reload leaves the committed save in place and is only
			// logged.
			endTime = System.currentTimeMillis();
			elapsed = endTime-startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			
			// Only the last prepared statement is closed explicitly; the try-with-resources block
			// still closes the connection on every path.
			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch (Exception ex) {
			// The exception text becomes the cleanup's message. In the insert branch, a failure
			// after the header insert still returns the object with the generated ID set, although
			// no commit was reached.
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			cleanup.setMessage(ex.toString());
		}
		return cleanup;
	}
	//Save the current state of the cleanup on the history tables
	public void saveHistory(Connection connSQL) throws Exception {
		// Runs on the caller's connection and never commits, so the caller's commit decides
		// whether the copies and the deletion persist. The copy statements must precede the
		// DELETE, or there would be nothing left to copy. An ID with no rows makes all three
		// statements affect zero rows.
		strCommand = "INSERT INTO JETL_H_CLEANUP "
				+ "(CLEANUP_ID, CLEANUP_NAME, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "
				+ "SELECT CLEANUP_ID, CLEANUP_NAME, CREATED_DATE, CREATED_BY, ?, ? "
				+ "FROM JETL_T_CLEANUP "
				+ "WHERE CLEANUP_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, cleanup.getCleanupID());
		
		// Each statement is timed and logged on its own, overwriting the shared timing fields each
		// time.
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime-startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
		
		// History rows keep the original CLEANUP_RULE_ID and CREATED_* values, while MODIFIED_DATE
		// and MODIFIED_BY are set to the moment of archiving and the current user.
		strCommand = "INSERT INTO JETL_H_CLEANUP_RULES "
				+ "(CLEANUP_RULE_ID, CLEANUP_ID, CLEANUP_TYPE, FILENAME, SOURCE_CONNECTION_ID, SOURCE_DIRECTORY, DESTINY_CONNECTION_ID, DESTINY_DIRECTORY "
					+ ", COMPRESSION, BACKUP_DAYS, PURGE_DAYS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FG_MODIFIED_DATE, MONTHLY_FOLDER) "
					+ "SELECT CLEANUP_RULE_ID, CLEANUP_ID "
					+ ", CLEANUP_TYPE, FILENAME, SOURCE_CONNECTION_ID, SOURCE_DIRECTORY, DESTINY_CONNECTION_ID, DESTINY_DIRECTORY, COMPRESSION, BACKUP_DAYS, PURGE_DAYS, "
					+ "CREATED_DATE " + ", CREATED_BY, ?, ?, FG_MODIFIED_DATE, MONTHLY_FOLDER "
				+ "FROM JETL_L_CLEANUP_RULES "
				+ "WHERE CLEANUP_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, cleanup.getCleanupID());
		
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime-startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
		
		//In the end, delete this from JETL_L_CLEANUP_RULES table
		strCommand = "DELETE FROM JETL_L_CLEANUP_RULES WHERE CLEANUP_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		// Only the rules are removed here; the JETL_T_CLEANUP header stays, so save can update it
		// and delete can remove it afterwards.
		pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setInt(1, cleanup.getCleanupID());
		
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime-startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
	}//end public void saveHistory()
	
	//Returns all cleanups in JSON
	public String getAllJSON() {
		// Reads every header ordered by name and runs one rules query per header, stopping after
		// maxRecords cleanups. On any error the cleanups collected so far are still serialized, so
		// a connection failure yields an empty JSON array.
		LinkedList<Cleanup> lstCleanup = new LinkedList<Cleanup>();
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();
			// The LEFT joins keep cleanups that have no matching user or lock. FLG_LOCKED is 'Y'
			// when a lock row of object type CLEANUP matches the ID, and a cleanup with several
			// matching lock rows would appear once per row.
			String strSQL = "SELECT A.CLEANUP_ID, A.CLEANUP_NAME, "
					+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "
					+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "
					+ "CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
					+ "FROM JETL_T_CLEANUP A "
					+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.CLEANUP_ID = D.OBJECT_ID "
						+ "AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'CLEANUP') "
							+ "WHERE 1=1 ORDER BY A.CLEANUP_NAME";
			ResultSet rsConexao = stmt.executeQuery(strSQL);
			int countRecords = 0;
			// Each pass builds one Cleanup together with its rule list before moving to the next
			// header.
			while (rsConexao.next()) {
				//Cleanups
				Cleanup cleanup = new Cleanup();
				cleanup.setCleanupID(rsConexao.getInt("CLEANUP_ID"));
				cleanup.setCleanupName(rsConexao.getString("CLEANUP_NAME"));
				
				cleanup.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				cleanup.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// An empty or missing full name falls back to the login, so the client always has
				// some display name unless the login is null too.
				cleanup.setCreatedByFullName( rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				cleanup.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				cleanup.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				cleanup.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				cleanup.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));
				
				//Cleanup Rules
				ArrayList<CleanupRule> lstCleanupRules = new ArrayList<CleanupRule>();
				strSQL = "SELECT A.CLEANUP_RULE_ID, A.CLEANUP_ID, A.CLEANUP_TYPE, A.FILENAME, "
						+ "A.SOURCE_CONNECTION_ID, B.CONNECTION_NAME SOURCE_CONNECTION_NAME, A.SOURCE_DIRECTORY, "
						+ "A.DESTINY_CONNECTION_ID , C.CONNECTION_NAME DESTINY_CONNECTION_NAME, A.DESTINY_DIRECTORY, "
						+ "A.COMPRESSION, A.BACKUP_DAYS, A.PURGE_DAYS, "
						+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.FG_MODIFIED_DATE, A.MONTHLY_FOLDER "
					+ "FROM JETL_L_CLEANUP_RULES A "
					+ "LEFT OUTER JOIN JETL_T_CONNECTION B ON A.SOURCE_CONNECTION_ID = B.CONNECTION_ID "
					+ "LEFT OUTER JOIN JETL_T_CONNECTION C ON A.DESTINY_CONNECTION_ID = C.CONNECTION_ID "
					+ " WHERE CLEANUP_ID = ? ORDER BY  A.CLEANUP_RULE_ID ";
				// The rules statement is prepared, executed and closed inside each pass while the
				// outer result set stays open.
				PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
				pstmt2.setInt(1, rsConexao.getInt("CLEANUP_ID"));
				ResultSet rsConexao2 = pstmt2.executeQuery();
				while (rsConexao2.next()) {
					CleanupRule cleanupRule = new CleanupRule();
					cleanupRule.setCleanupRuleID(rsConexao2.getInt("CLEANUP_RULE_ID"));
					cleanupRule.setCleanupID(rsConexao2.getInt("CLEANUP_ID"));
					cleanupRule.setCleanupType(rsConexao2.getString("CLEANUP_TYPE"));
					cleanupRule.setFilename(rsConexao2.getString("FILENAME"));
					cleanupRule.setSourceConnectionID(rsConexao2.getInt("SOURCE_CONNECTION_ID"));
					// A rule whose connection ID matches no connection row, for example 0, gets an
					// empty name instead of null.
					cleanupRule.setSourceConnectionName(rsConexao2.getString("SOURCE_CONNECTION_NAME") != null ? rsConexao2.getString("SOURCE_CONNECTION_NAME") : "");
					cleanupRule.setSourceDirectory(rsConexao2.getString("SOURCE_DIRECTORY"));
					cleanupRule.setDestinyConnectionID(rsConexao2.getInt("DESTINY_CONNECTION_ID"));
					cleanupRule.setDestinyConnectionName(rsConexao2.getString("DESTINY_CONNECTION_NAME") != null ? rsConexao2.getString("DESTINY_CONNECTION_NAME") : "");
					cleanupRule.setDestinyDirectory(rsConexao2.getString("DESTINY_DIRECTORY"));
					cleanupRule.setCompression( rsConexao2.getString("COMPRESSION") != null ? rsConexao2.getString("COMPRESSION") : "");
					// JDBC getInt returns 0 for SQL NULL, so a missing day count reads as 0.
					cleanupRule.setBackupDays(rsConexao2.getInt("BACKUP_DAYS"));
					cleanupRule.setPurgeDays(rsConexao2.getInt("PURGE_DAYS"));
					cleanupRule.setFgModifiedDate(rsConexao2.getString("FG_MODIFIED_DATE"));
					cleanupRule.setMonthlyFolder(rsConexao2.getString("MONTHLY_FOLDER"));
					cleanupRule.setCreatedDate(rsConexao2.getTimestamp("CREATED_DATE"));
					cleanupRule.setCreatedBy(rsConexao2.getString("CREATED_BY"));
					cleanupRule.setModifiedDate(rsConexao2.getTimestamp("MODIFIED_DATE"));
					cleanupRule.setModifiedBy(rsConexao2.getString("MODIFIED_BY"));
					
					lstCleanupRules.add(cleanupRule);
				}
				rsConexao2.close();
				rsConexao2 = null;
				pstmt2.close();
				pstmt2 = null;
				cleanup.setCleanupRules(lstCleanupRules);
				
				lstCleanup.add(cleanup);
				
				countRecords++;
				// The count is checked after adding, so at most maxRecords cleanups are
				// returned: 100 with the default of 100.
				if (countRecords >= maxRecords) {
					break;
				}
			}
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		} 
		// Dates are written in the Gson pattern with milliseconds and a zone offset; the list is
		// serialized as a JSON array.
		String strReturn = gson.toJson(lstCleanup);
		
		return strReturn;
	}//end public String getAllJSON()
	
	/**
	 * Builds the header query from the filter map: cleanupID matches exactly, cleanupName matches
	 * as a substring, and a non-empty modifiedDate switches both queries to the history tables.
	 * Placeholders are appended and then bound in two passes over the same key order, so they line
	 * up. For example, {cleanupName:"arch", cleanupID:"7"} adds " AND A.CLEANUP_NAME LIKE ? AND
	 * A.CLEANUP_ID = ?" and binds "%arch%" then 7. Errors yield the partial list as JSON.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		LinkedList<Cleanup> lstCleanup = new LinkedList<Cleanup>();
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "";
			
			// With a modifiedDate, the query reads the snapshots that saveHistory wrote, not the
			// live header table.
			if ((mapJsonObj.get("modifiedDate") != null) && (!(mapJsonObj.get("modifiedDate").toString().equals("")))) {
				strSQL = "SELECT A.CLEANUP_ID, A.CLEANUP_NAME, "
						+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "
						+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "
						+ "CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
						+ "FROM JETL_H_CLEANUP A "
						+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.CLEANUP_ID = D.OBJECT_ID "
							+ "AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'CLEANUP') "
								+ "WHERE 1=1 ";
			} else {
				strSQL = "SELECT A.CLEANUP_ID, A.CLEANUP_NAME, "
						+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "
						+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "
						+ "CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
						+ "FROM JETL_T_CLEANUP A "
						+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.CLEANUP_ID = D.OBJECT_ID "
							+ "AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'CLEANUP') "
								+ "WHERE 1=1 ";
			}
			
			// Keys other than the three named ones, and keys with null or empty values, add
			// nothing to the WHERE clause.
			for(Object strKeyJson : mapJsonObj.keySet()){
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("cleanupID")) {
						strSQL += " AND A.CLEANUP_ID = ?";
					} else if (strKeyJson.toString().equals("cleanupName")) {
						strSQL += " AND A.CLEANUP_NAME LIKE ?";
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						strSQL += " AND A.MODIFIED_DATE = ?";
					}
				}
			}
			
			// The cap is applied by the database, for example " LIMIT 100" with the default.
			strSQL += " LIMIT " + maxRecords;
			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			
			//Definir parametros
			int countParameters = 1;
			// This pass must apply the same null and empty tests as the first one; otherwise the
			// parameter indexes would not match the appended placeholders.
			for(Object strKeyJson : mapJsonObj.keySet()){
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("cleanupID")) {
						// A non-numeric cleanupID throws NumberFormatException, which is caught
						// and logged, and the method returns an empty array.
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("cleanupName")) {
						// The value is wrapped for a substring match, for example "arch" becomes
						// "%arch%"; any % or _ typed by the user keeps its LIKE meaning.
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						// The date must follow the pattern yyyy-MM-dd HH:mm:ss exactly to second
						// precision; a parse failure is caught and ends the method with an empty
						// array.
						pstmt.setTimestamp(countParameters, new Timestamp((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime())));
						countParameters++;
					}
				}
			}
			
			ResultSet rsConexao = pstmt.executeQuery();
			int countRecords = 0;
			while (rsConexao.next()) {
				//Cleanups
				Cleanup cleanup = new Cleanup();
				cleanup.setCleanupID(rsConexao.getInt("CLEANUP_ID"));
				cleanup.setCleanupName(rsConexao.getString("CLEANUP_NAME"));
				
				cleanup.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				cleanup.setCreatedBy(rsConexao.getString("CREATED_BY"));
				cleanup.setCreatedByFullName( rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				cleanup.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				cleanup.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				cleanup.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				cleanup.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));
				
				//Cleanup Rules
				ArrayList<CleanupRule> lstCleanupRules = new ArrayList<CleanupRule>();
				strSQL = "SELECT A.CLEANUP_RULE_ID, A.CLEANUP_ID, A.CLEANUP_TYPE, A.FILENAME, "
						+ "A.SOURCE_CONNECTION_ID, B.CONNECTION_NAME SOURCE_CONNECTION_NAME, A.SOURCE_DIRECTORY, "
						+ "A.DESTINY_CONNECTION_ID , C.CONNECTION_NAME DESTINY_CONNECTION_NAME, A.DESTINY_DIRECTORY, "
						+ "A.COMPRESSION, A.BACKUP_DAYS, A.PURGE_DAYS, "
						+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.FG_MODIFIED_DATE, A.MONTHLY_FOLDER, "
						+ "D.FULL_NAME CREATED_BY_FULL_NAME, E.FULL_NAME MODIFIED_BY_FULL_NAME ";
				
				// Historical rules are tied to a header snapshot only by the same cleanup ID and
				// an equal MODIFIED_DATE.
				if ((mapJsonObj.get("modifiedDate") != null) && (!(mapJsonObj.get("modifiedDate").toString().equals("")))) {
					strSQL += "FROM JETL_H_CLEANUP_RULES A "
							+ "LEFT OUTER JOIN JETL_T_CONNECTION B ON A.SOURCE_CONNECTION_ID = B.CONNECTION_ID "
							+ "LEFT OUTER JOIN JETL_T_CONNECTION C ON A.DESTINY_CONNECTION_ID = C.CONNECTION_ID "
							+ "LEFT OUTER JOIN JETL_T_USER D ON A.CREATED_BY = D.LOGIN "
							+ "LEFT OUTER JOIN JETL_T_USER E ON A.MODIFIED_BY = E.LOGIN "
							+ "WHERE A.CLEANUP_ID = ? AND A.MODIFIED_DATE = ?";
				} else {
					strSQL += "FROM JETL_L_CLEANUP_RULES A "
							+ "LEFT OUTER JOIN JETL_T_CONNECTION B ON A.SOURCE_CONNECTION_ID = B.CONNECTION_ID "
							+ "LEFT OUTER JOIN JETL_T_CONNECTION C ON A.DESTINY_CONNECTION_ID = C.CONNECTION_ID "
							+ "LEFT OUTER JOIN JETL_T_USER D ON A.CREATED_BY = D.LOGIN "
							+ "LEFT OUTER JOIN JETL_T_USER E ON A.MODIFIED_BY = E.LOGIN "
							+ "WHERE A.CLEANUP_ID = ? ";
				}
				
				strSQL += "ORDER BY A.CLEANUP_RULE_ID";
				
				PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
				// The header row's ID is bound as the first parameter, and the date is bound as
				// the second only in the history case, matching the two query shapes.
				pstmt2.setInt(1, rsConexao.getInt("CLEANUP_ID"));
				if ((mapJsonObj.get("modifiedDate") != null) && (!(mapJsonObj.get("modifiedDate").toString().equals("")))) {
					pstmt2.setTimestamp(2, new Timestamp((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get("modifiedDate").toString()).getTime())));
				}
				ResultSet rsConexao2 = pstmt2.executeQuery();
				
				while (rsConexao2.next()) {
					CleanupRule cleanupRule = new CleanupRule();
					cleanupRule.setCleanupRuleID(rsConexao2.getInt("CLEANUP_RULE_ID"));
					cleanupRule.setCleanupID(rsConexao2.getInt("CLEANUP_ID"));
					cleanupRule.setCleanupType(rsConexao2.getString("CLEANUP_TYPE"));
					cleanupRule.setFilename(rsConexao2.getString("FILENAME"));
					cleanupRule.setSourceConnectionID(rsConexao2.getInt("SOURCE_CONNECTION_ID"));
					cleanupRule.setSourceConnectionName(rsConexao2.getString("SOURCE_CONNECTION_NAME") != null ? rsConexao2.getString("SOURCE_CONNECTION_NAME") : "");
					cleanupRule.setSourceDirectory(rsConexao2.getString("SOURCE_DIRECTORY"));
					cleanupRule.setDestinyConnectionID(rsConexao2.getInt("DESTINY_CONNECTION_ID"));
					cleanupRule.setDestinyConnectionName(rsConexao2.getString("DESTINY_CONNECTION_NAME") != null ? rsConexao2.getString("DESTINY_CONNECTION_NAME") : "");
					cleanupRule.setDestinyDirectory(rsConexao2.getString("DESTINY_DIRECTORY"));
					cleanupRule.setCompression(rsConexao2.getString("COMPRESSION") != null ? rsConexao2.getString("COMPRESSION") : "");
					cleanupRule.setBackupDays(rsConexao2.getInt("BACKUP_DAYS"));
					cleanupRule.setPurgeDays(rsConexao2.getInt("PURGE_DAYS"));
					cleanupRule.setFgModifiedDate(rsConexao2.getString("FG_MODIFIED_DATE"));
					cleanupRule.setMonthlyFolder(rsConexao2.getString("MONTHLY_FOLDER"));
					cleanupRule.setCreatedDate(rsConexao2.getTimestamp("CREATED_DATE"));
					cleanupRule.setCreatedBy(rsConexao2.getString("CREATED_BY"));
					// Unlike the header fields, rule full names have no login fallback, so they
					// are null when no user row matches.
					cleanupRule.setCreatedByFullName(rsConexao2.getString("CREATED_BY_FULL_NAME"));
					cleanupRule.setModifiedDate(rsConexao2.getTimestamp("MODIFIED_DATE"));
					cleanupRule.setModifiedBy(rsConexao2.getString("MODIFIED_BY"));
					cleanupRule.setModifiedByFullName(rsConexao2.getString("MODIFIED_BY_FULL_NAME"));
					
					lstCleanupRules.add(cleanupRule);
				}
				rsConexao2.close();
				rsConexao2 = null;
				pstmt2.close();
				pstmt2 = null;
				cleanup.setCleanupRules(lstCleanupRules);
				
				//Job linked
				if (mapJsonObj.get("jobLinked") != null && !mapJsonObj.get("jobLinked").toString().equals("")) {
					// Only the value "S" links jobs. The caller's map is changed by adding
					// jobTypeName and jobCommand, and jobCommand is overwritten for each cleanup
					// before the whole map is passed to JobDAO.getByFilter.
					if (mapJsonObj.get("jobLinked").toString().equals("S")) {
						JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
						mapJsonObj.put("jobTypeName", "CLEANUP");
						mapJsonObj.put("jobCommand", cleanup.getCleanupID());
						cleanup.setJobLinked(jobDAO.getByFilter(mapJsonObj));
					}
				}
				
				lstCleanup.add(cleanup);
				
				countRecords++;
				if (countRecords > maxRecords) {
					break;
				}
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		} 
		// Serialization happens outside the try block, so even after an error the caller receives
		// a valid JSON array.
		String strReturn = gson.toJson(lstCleanup);
		
		return strReturn;
	}//end public String getByFilterJSON(LinkedHashMap mapJsonObj)
	
	//Sends a request to the Jiang Core Server to reload the menu in the clients
	public boolean reloadMenu(String strUserName) {
		//Variaveis para uso com o socket
		String fromServer = "";
		String fromUser = "";
		
		// This local variable shadows the field of the same name, so the reply examined at the end
		// belongs to this call alone.
		String strMessage = "";
		
		//Para o socket
		Socket clientSocket = null;
		
		// Protocol: connect, read a greeting line, send the client version, then read String
		// objects in reply. Only after "VERSAO_OK" does it send "RELOAD_MENU"; only after
		// "COMANDO_ACEITO" does it send the user followed by "||N". The last reply read decides
		// the result.
		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// ObjectInputStream's constructor reads the serialization stream header at once, so
			// the server must send that header before the greeting line is read here.
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			// The filter admits java.lang.String and rejects every other class, so any other
			// object in a reply makes readObject throw, which lands in a catch and yields false.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
			
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			//Informe a versao do cliente
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			
			//Recebendo retorno com a versao do servidor
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			// Both the bare "VERSAO_OK" and a reply with extra fields after "||", such as
			// "VERSAO_OK||x", count as a version match; a null reply stops the exchange.
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				//Envia comando para recarregar o menu
				fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				// If the command is refused, no user is sent and the refusal text becomes the
				// result, which makes the method return false.
				if (fromServer.equals("COMANDO_ACEITO")) {
					//Envia o usuario atual para o servidor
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
			
			// Whatever the last reply was, including a version refusal, is the value checked at
			// the end.
			strMessage = fromServer;
			
		} catch (UnknownHostException e) {
			// Each catch sets a message that can never equal the success reply, so every failure
			// path returns false.
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
		} catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
		} catch (Exception e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
		} finally {
			// The socket is closed on every path; a failure while closing replaces the message,
			// which also forces a false result.
			try {
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}//end try catch finally
		
		// Only the exact reply "RELOAD_MENU_OK" counts as success.
		if (!strMessage.equals("RELOAD_MENU_OK")) {
			logger.info(JiangUtilsV2.messageFormat("12.14"));
			return false;
		} else {
			return true;
		}
	}//end public boolean reloadMenu(String strUserName)
	
	//Receive a HashMap(mapJsonObj) , check the values, create a Cleanup object and save it
	public Cleanup save(LinkedHashMap<?, ?> mapJsonObj) {
		// The keys cleanupID, cleanupName, modifiedBy and cleanupRules are required: a missing one
		// throws NullPointerException straight to the caller, because only the object-based save
		// catches errors. The modifiedBy value is stored on the objects, but the SQL in save
		// writes strUserName into the user columns.
		cleanup = new Cleanup();
		
		cleanup.setCleanupID(Integer.parseInt(mapJsonObj.get("cleanupID").toString()));
		cleanup.setCleanupName(mapJsonObj.get("cleanupName").toString());
		cleanup.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		
		ArrayList<CleanupRule> lstCleanupRules = new ArrayList<CleanupRule>();
		// cleanupRules must be an org.json.simple JSONArray whose elements are LinkedHashMap
		// objects, or the casts throw ClassCastException.
		JSONArray arrCleanupRulesTmp = (JSONArray) mapJsonObj.get("cleanupRules");
		for(int s = 0; s < arrCleanupRulesTmp.size(); s++) {
			LinkedHashMap<?, ?> objCleanupRule = (LinkedHashMap) arrCleanupRulesTmp.get(s);
			CleanupRule cleanupRuleTmp = new CleanupRule();
			
			// A null or empty cleanupRuleID becomes 0; the same default applies to the two
			// connection IDs below.
			cleanupRuleTmp.setCleanupRuleID(Integer.parseInt(objCleanupRule.get("cleanupRuleID") != null && !objCleanupRule.get("cleanupRuleID").equals("") ? objCleanupRule.get("cleanupRuleID").toString() : "0"));
			// For a new cleanup this is 0, but the insert path binds the generated parent ID, not
			// this value.
			cleanupRuleTmp.setCleanupID(Integer.parseInt(mapJsonObj.get("cleanupID").toString()));
			cleanupRuleTmp.setCleanupType(objCleanupRule.get("cleanupRuleType").toString());
			cleanupRuleTmp.setFilename(objCleanupRule.get("cleanupRuleFilename").toString());
			cleanupRuleTmp.setSourceConnectionID(Integer.parseInt(objCleanupRule.get("cleanupRuleSourceConnection") != null && !objCleanupRule.get("cleanupRuleSourceConnection").equals("")? objCleanupRule.get("cleanupRuleSourceConnection").toString() : "0"));
			cleanupRuleTmp.setSourceDirectory(objCleanupRule.get("cleanupRuleSourceDirectory").toString());
			cleanupRuleTmp.setDestinyConnectionID(Integer.parseInt(objCleanupRule.get("cleanupRuleDestinyConnection") != null && !objCleanupRule.get("cleanupRuleDestinyConnection").equals("") ? objCleanupRule.get("cleanupRuleDestinyConnection").toString() : "0"));
			cleanupRuleTmp.setDestinyDirectory(objCleanupRule.get("cleanupRuleDestinyDirectory").toString());
			cleanupRuleTmp.setCompression(objCleanupRule.get("cleanupRuleCompression").toString());
			// Backup and purge days have no default, so a missing or non-numeric value throws
			// before anything is saved.
			cleanupRuleTmp.setBackupDays(Integer.parseInt(objCleanupRule.get("cleanupRuleBackupDays").toString()));
			cleanupRuleTmp.setPurgeDays(Integer.parseInt(objCleanupRule.get("cleanupRulePurgeDays").toString()));
			cleanupRuleTmp.setFgModifiedDate(objCleanupRule.get("cleanupRuleFgModifiedDate").toString());
			cleanupRuleTmp.setMonthlyFolder(objCleanupRule.get("cleanupRuleMonthlyFolder").toString());
			cleanupRuleTmp.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
			
			lstCleanupRules.add(cleanupRuleTmp);
		}
		cleanup.setCleanupRules(lstCleanupRules);
		
		// Returns the same object that save filled in, with a message set if the save failed.
		cleanup = save(cleanup);
		
		return cleanup;
	}//end public Cleanup save(LinkedHashMap<?, ?> mapJsonObj)
	
	//Delete the received cleanups
	@SuppressWarnings("unchecked")
	public String delete(LinkedHashMap mapJsonObj) {
		// Accepts either an arrCleanupID array or a single cleanupID. For each ID it archives the
		// header and rules through saveHistory, deletes the header and commits, so IDs processed
		// before a failure stay deleted. The result is a JSON array of the processed cleanups,
		// with the failing one carrying the error text.
		ArrayList<Cleanup> lstCleanupResult = new ArrayList<Cleanup>();
		ArrayList<Integer> arrCleanupID = new ArrayList<Integer>();
		
		if (mapJsonObj.containsKey("arrCleanupID")) {
			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrCleanupID");
			for (int i = 0; i < jsonArrayTmp.size(); i++) {
				// json-simple parses integer literals as Long, hence the cast; intValue keeps only
				// the low 32 bits of values outside the int range.
				arrCleanupID.add(((Long) jsonArrayTmp.get(i)).intValue()); 
			}
		} else {
			// Without arrCleanupID, cleanupID is required and must be numeric; either problem
			// throws here, outside the try block, to the caller.
			arrCleanupID.add(Integer.parseInt(mapJsonObj.get("cleanupID").toString()));
		}
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			for (int cleanupCount = 0; cleanupCount < arrCleanupID.size(); cleanupCount++) {
				cleanup = new Cleanup();
				cleanup.setCleanupID(arrCleanupID.get(cleanupCount));
				//Save the current status before deleting
				connSQL.setAutoCommit(false);
				// saveHistory must run first: it copies both tables into history and removes the
				// rules, and only then is the header itself deleted.
				saveHistory(connSQL);
				//Delete the cleanup from the JETL_T_CLEANUP
				strCommand = "DELETE FROM JETL_T_CLEANUP WHERE CLEANUP_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, cleanup.getCleanupID());
				startTime = System.currentTimeMillis();
				pstmt.execute();
				endTime = System.currentTimeMillis();
				elapsed = endTime-startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				
				startTime = System.currentTimeMillis();
				// Committing once per ID means each cleanup is archived and deleted independently
				// of the others.
				connSQL.commit();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				lstCleanupResult.add(cleanup);
			}//end for (int cleanupCount = 0; cleanupCount < arrCleanupID.size(); cleanupCount++)
			
			// The connection is closed before reloadMenu, so the socket exchange does not hold it
			// open.
			if (connSQL != null) {
				if (!connSQL.isClosed()) {
					connSQL.close();
				}
			}
			//Recarregar o menu no client
			reloadMenu(strUserName);
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			// If the failure happens before the loop assigns a cleanup, the field still holds
			// whatever an earlier call on this instance left there, or null on the first call; the
			// message is then set on that object.
			if (cleanup == null) {
				cleanup = new Cleanup();
			}
			cleanup.setMessage(ex.toString());
			lstCleanupResult.add(cleanup);
		}
		
		String strReturn = gson.toJson(lstCleanupResult);
		
		return strReturn;
	}//end public String delete(LinkedHashMap mapJsonObj)
	
	//Returns a JSON with the modification history based in a cleanup
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		// Lists history snapshots of one cleanup, newest first, capped at maxRows. Both cleanupID
		// and maxRows are read inside the try block, so a missing or non-numeric value is logged
		// and yields an empty JSON array.
		LinkedList<CleanupModificationHistory> lstCleanupHistoryModification = new LinkedList<CleanupModificationHistory>();
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "SELECT A.CLEANUP_ID ID, A.CLEANUP_NAME NAME," 
					+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " 
					+ "FROM JETL_H_CLEANUP A "
					+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "WHERE A.CLEANUP_ID = ? "
					+ "ORDER BY A.MODIFIED_DATE DESC";
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			
			int countParameters = 1;
			// The ID is bound as a string, so the database converts it when comparing it with
			// CLEANUP_ID.
			pstmt.setString(countParameters, mapJsonObj.get("cleanupID").toString());
			
			// A maxRows of 0 or less makes the loop below add nothing.
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
			
			ResultSet rsConexao = pstmt.executeQuery();
			// next() is evaluated before the size test, so the cursor advances one row past the
			// cap without reading it; with maxRows 3 and five snapshots, the list gets the three
			// newest.
			while (rsConexao.next() && lstCleanupHistoryModification.size() < maxRows) {
				CleanupModificationHistory cleanupModificationHistory = new CleanupModificationHistory();
				cleanupModificationHistory.setCleanupID(rsConexao.getInt("ID"));
				cleanupModificationHistory.setCleanupName(rsConexao.getString("NAME"));
				cleanupModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				cleanupModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Here the login is used only when the full name is null; an empty full name is
				// kept as it is.
				cleanupModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				cleanupModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				cleanupModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				cleanupModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				lstCleanupHistoryModification.add(cleanupModificationHistory);
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		} 
		String strReturn = gson.toJson(lstCleanupHistoryModification);
		
		return strReturn;
	}//end public String getModificationHistoryJSON(LinkedHashMap mapJsonObj)
}//end public class CleanupDAO
