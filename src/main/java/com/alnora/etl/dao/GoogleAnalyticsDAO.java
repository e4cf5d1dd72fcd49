/*
 * Keeps Google Analytics query definitions in JETL_T_GOOGLE_ANALYTICS over JDBC, with history
 * copies in JETL_H_GOOGLE_ANALYTICS, and talks to a server at the configured host and port over a
 * socket. save(map) turns a JSON-derived map into a GoogleAnalytics for save(GoogleAnalytics).
 * That method inserts when the ID is 0 and otherwise checks job locks, writes history and updates;
 * delete repeats the lock and history steps per ID. Both then ask the server to reload its menu
 * via reloadMenu, whose handshake getGoogleAnalyticsSimulation reuses. Readers map rows to objects
 * and return Gson JSON, logging errors and returning what was collected.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

/**
 * The fields googleAnalytics, strCommand, startTime, endTime and elapsed are written by several
 * methods in turn, so two calls running at once on one instance would overwrite each other's
 * values; saveHistory in particular reads the record ID from the googleAnalytics field.
 */
public class GoogleAnalyticsDAO {
	/**
	 * Connection settings from the caller; this class reads the keys "homeDir",
	 * "jetl-core-hostname" and "porta" and passes the whole map on to JiangUtils and JobDAO.
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * Replaced by the constructor argument; it is the login written into CREATED_BY and
	 * MODIFIED_BY, compared with job lock owners and sent to the server.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	/**
	 * Last SQL text prepared; save and delete set it, and saveHistory overwrites it with its own
	 * statement in between.
	 */
	String strCommand;
	/**
	 * Timing values shared by save, saveHistory and delete; each sets startTime before its
	 * statement and logs elapsed = endTime - startTime.
	 */
	long startTime;
	long endTime;
	long elapsed;

	/**
	 * The record being saved or deleted; it must be set before saveHistory runs, since that method
	 * binds this object's ID.
	 */
	GoogleAnalytics googleAnalytics;
	JiangUtils jUtils;
	String strMessage = "";
	/**
	 * Dates in the returned JSON are written in ISO form with milliseconds and an X-pattern zone
	 * offset, such as Z for UTC.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
			.create();
	/**
	 * Defaults that the constructor replaces with map values; if "porta" is missing, strPort
	 * becomes null and Integer.parseInt throws inside the socket methods' try blocks, which then
	 * log an error instead of connecting.
	 */
	String strServidor = "localhost";
	String strPort = "4444";
	/**
	 * Row cap for getByFilterJSON, used both in the SQL LIMIT clause and in the read loop.
	 */
	int maxRecords = 100;

	/**
	 * Builds the JiangUtils helper that supplies database connections and lock checks, and takes
	 * the server host and port from the map, overriding the field defaults.
	 */
	public GoogleAnalyticsDAO(HashMap<String, String> _mapConnection,
			String _strUserName) {
		mapConnection = _mapConnection;
		strUserName = _strUserName;
		jUtils = new JiangUtils(mapConnection, strUserName, true,
				mapConnection.get("homeDir"), false);
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
	}

	/**
	 * Writes one record and returns the same object: with its generated ID filled in after an
	 * insert, or with setMessage holding the exception text when any step fails, so callers check
	 * the message rather than catch. The lock check, history copy and update or insert share one
	 * connection with auto-commit off and are committed together at the end, so commit is reached
	 * only when every earlier step succeeded.
	 */
	public GoogleAnalytics save(GoogleAnalytics _googleAnalytics) {
		try {
			googleAnalytics = _googleAnalytics;
			try (Connection connSQL = jUtils.getConnection(0, mapConnection,
					mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				logger.debug(JiangUtilsV2.messageFormat("13.1"));

				PreparedStatement pstmt = null;

				// A nonzero ID means the row already exists and takes the lock, history and update
				// path; 0 takes the insert path.
				if (googleAnalytics.getGoogleAnalyticsID() != 0) {
					//Verificar se este job está locado para ser modificarado por algum outro usuario, 
					// caso o nome de usuario seja diferente do atual, não deve deixar salvar.
					Statement stmtJob = connSQL.createStatement();
					ResultSet rsJob = null;
					
					// Jobs of type GOOGLE ANALYTICS store this record's ID as their COMMAND text,
					// so this finds every job that runs it. If the plain comparison throws, such
					// as where COMMAND is a CLOB column that = cannot compare, the query is
					// retried with dbms_lob.compare against to_clob of the ID, which returns 0 on
					// equality.
					try{
						rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'GOOGLE ANALYTICS' WHERE COMMAND = '" + googleAnalytics.getGoogleAnalyticsID() + "'");
					}catch(Exception ex){
						rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'GOOGLE ANALYTICS' WHERE dbms_lob.compare(COMMAND, to_clob('" + googleAnalytics.getGoogleAnalyticsID() + "')) = 0");							
					}
			        while(rsJob.next()){
			        	
						// The lock string is empty when the job is unlocked, otherwise the owner
						// followed by "||JETL||" and more text. For "userA||JETL||info" and
						// strUserName "UserB" the owners differ ignoring case, so the save is
						// refused with an exception naming the owner, the job name and "info"; for
						// "userb||JETL||info" the same user holds the lock and the loop goes on.
						String strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
												
						logger.debug("lockedUser: " + strLockedUser);
						logger.debug("userName: " + strUserName);
						
						// Splitting with limit Integer.MAX_VALUE keeps trailing empty strings, so
						// "userA||JETL||" still yields a second element "" for the message; the
						// plain split used for the owner would drop it.
						if(!strLockedUser.toLowerCase().equals("") && !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase()))
							throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[]{JiangUtilsV2.messageFormat("13.16"),strLockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), strLockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1]}));
			        }
			        
			        rsJob.close();
			        rsJob = null;
			        stmtJob.close();
			        stmtJob = null;
					
			        //Save the current record to the history table
			        connSQL.setAutoCommit(false);
			        // Auto-commit is already off here, so the history snapshot of the current row
			        // joins the same transaction as the update below; it must run before the
			        // UPDATE to capture the old values.
			        saveHistory(connSQL);
					
					// Existing record
					strCommand = "UPDATE JETL_T_GOOGLE_ANALYTICS SET GOOGLE_ANALYTICS_NAME = ?, CONNECTION_ID = ?, IDS = ?, START_DATE = ?, END_DATE = ?, METRICS = ?, DIMENSIONS = ?, SORT = ?, FILTERS = ?, SEGMENTS = ?, SAMPLING_LEVEL = ?, INCLUDE_EMPTY_ROWS = ?, START_INDEX = ?, MAX_RESULTS = ?, RESULTS_TYPE = ?, RESULTS_DESTINY = ?, MODIFIED_DATE = ?, MODIFIED_BY = ?, DESTINY_CONNECTION_ID = ?, EXCLUSION_TYPE_ID = ?, DS_QUERY_EXCLUSION = ? WHERE GOOGLE_ANALYTICS_ID = ?";

					logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
					connSQL.setAutoCommit(false);
					// startTime set here is read only after commit and reloadMenu, so the logged
					// duration includes the socket round trip to the server.
					startTime = System.currentTimeMillis();
					// Parameters are bound by position and must follow the column order of the SQL
					// above: 21 SET columns, then the ID for the WHERE clause as the 22nd.
					// MODIFIED_BY takes strUserName, the DAO's user, and MODIFIED_DATE the current
					// time.
					pstmt = connSQL.prepareStatement(strCommand);
					pstmt.setString(1, googleAnalytics.getGoogleAnalyticsName());
					pstmt.setInt(2, googleAnalytics.getConnectionID());
					pstmt.setString(3, googleAnalytics.getIds());
					pstmt.setString(4, googleAnalytics.getStartDate());
					pstmt.setString(5, googleAnalytics.getEndDate());
					pstmt.setString(6, googleAnalytics.getMetrics());
					pstmt.setString(7, googleAnalytics.getDimensions());
					pstmt.setString(8, googleAnalytics.getSort());
					pstmt.setString(9, googleAnalytics.getFilters());
					pstmt.setString(10, googleAnalytics.getSegments());
					pstmt.setString(11, googleAnalytics.getSamplingLevel());
					pstmt.setString(12, googleAnalytics.getIncludeEmptyRows());
					pstmt.setInt(13, googleAnalytics.getStartIndex());
					pstmt.setInt(14, googleAnalytics.getMaxResults());
					pstmt.setString(15, googleAnalytics.getResultsType());
					pstmt.setString(16, googleAnalytics.getResultsDestiny());
					pstmt.setTimestamp(17, new java.sql.Timestamp(System
							.currentTimeMillis()));
					pstmt.setString(18, strUserName);
					pstmt.setInt(19, googleAnalytics.getDestinyConnectionID());
					pstmt.setInt(20, googleAnalytics.getExclusionTypeID());
					pstmt.setString(21, googleAnalytics.getDsQueryExclusion());
					pstmt.setInt(22, googleAnalytics.getGoogleAnalyticsID());
					pstmt.execute();
				} else {
					// New record
					strCommand = "INSERT INTO JETL_T_GOOGLE_ANALYTICS (GOOGLE_ANALYTICS_NAME, CONNECTION_ID, IDS, START_DATE, END_DATE, METRICS, DIMENSIONS, SORT, FILTERS, SEGMENTS, SAMPLING_LEVEL, INCLUDE_EMPTY_ROWS, START_INDEX, MAX_RESULTS, RESULTS_TYPE, RESULTS_DESTINY, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, DESTINY_CONNECTION_ID, EXCLUSION_TYPE_ID, DS_QUERY_EXCLUSION) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

					connSQL.setAutoCommit(false);
					startTime = System.currentTimeMillis();
					// Naming GOOGLE_ANALYTICS_ID as the generated-key column lets getGeneratedKeys
					// return the ID the database assigned to the new row.
					pstmt = connSQL.prepareStatement(
							strCommand,
							new String[] { "GOOGLE_ANALYTICS_ID"});
					pstmt.setString(1, googleAnalytics.getGoogleAnalyticsName());
					pstmt.setInt(2, googleAnalytics.getConnectionID());
					pstmt.setString(3, googleAnalytics.getIds());
					pstmt.setString(4, googleAnalytics.getStartDate());
					pstmt.setString(5, googleAnalytics.getEndDate());
					pstmt.setString(6, googleAnalytics.getMetrics());
					pstmt.setString(7, googleAnalytics.getDimensions());
					pstmt.setString(8, googleAnalytics.getSort());
					pstmt.setString(9, googleAnalytics.getFilters());
					pstmt.setString(10, googleAnalytics.getSegments());
					pstmt.setString(11, googleAnalytics.getSamplingLevel());
					pstmt.setString(12, googleAnalytics.getIncludeEmptyRows());
					pstmt.setInt(13, googleAnalytics.getStartIndex());
					pstmt.setInt(14, googleAnalytics.getMaxResults());
					pstmt.setString(15, googleAnalytics.getResultsType());
					pstmt.setString(16, googleAnalytics.getResultsDestiny());
					// On insert both the created and the modified audit columns get the current
					// time and strUserName.
					pstmt.setTimestamp(17, new java.sql.Timestamp(System
							.currentTimeMillis()));
					pstmt.setString(18, strUserName);
					pstmt.setTimestamp(19, new java.sql.Timestamp(System
							.currentTimeMillis()));
					pstmt.setString(20, strUserName);
					pstmt.setInt(21, googleAnalytics.getDestinyConnectionID());
					pstmt.setInt(22, googleAnalytics.getExclusionTypeID());
					pstmt.setString(23, googleAnalytics.getDsQueryExclusion());
					pstmt.execute();
					// One row was inserted, so the key result set has one row; its first column is
					// copied back into the record so the caller gets the new ID.
					ResultSet rs = pstmt.getGeneratedKeys();
					rs.next();
					googleAnalytics
							.setGoogleAnalyticsID((rs.getInt(1)));
					rs.close();
					rs = null;
				}

				// Commits the history copy and update, or the insert, as one unit.
				connSQL.commit();
				
				// Runs after commit so the server rebuilds its menu from saved data; its boolean
				// result is not checked, so a failed reload is only logged and the save still
				// returns without a message.
				reloadMenu(strUserName);
				
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
			} catch (Exception ex) {
				// Any failure, including a refused lock, is logged and stored on the record
				// through setMessage instead of being thrown.
				logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				googleAnalytics.setMessage(ex.toString());
			}
			return googleAnalytics;
		} finally {

		}
	}
	
	/**
	 * Copies the live row for googleAnalytics's ID into the history table via INSERT ... SELECT,
	 * replacing MODIFIED_DATE and MODIFIED_BY with the current time and strUserName while every
	 * other column keeps its pre-change value. If no live row has that ID, nothing is inserted. It
	 * runs on the caller's connection and leaves commit to the caller, and it overwrites
	 * strCommand and the timing fields.
	 */
	public void saveHistory(Connection connSQL) throws Exception{
		strCommand = "INSERT INTO JETL_H_GOOGLE_ANALYTICS (GOOGLE_ANALYTICS_ID, GOOGLE_ANALYTICS_NAME, CONNECTION_ID, IDS, START_DATE, END_DATE, METRICS, DIMENSIONS, SORT, FILTERS, SEGMENTS, SAMPLING_LEVEL, INCLUDE_EMPTY_ROWS, START_INDEX, MAX_RESULTS, RESULTS_TYPE, RESULTS_DESTINY, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, DESTINY_CONNECTION_ID, EXCLUSION_TYPE_ID, DS_QUERY_EXCLUSION) SELECT GOOGLE_ANALYTICS_ID, GOOGLE_ANALYTICS_NAME, CONNECTION_ID, IDS, START_DATE, END_DATE, METRICS, DIMENSIONS, SORT, FILTERS, SEGMENTS, SAMPLING_LEVEL, INCLUDE_EMPTY_ROWS, START_INDEX, MAX_RESULTS, RESULTS_TYPE, RESULTS_DESTINY, CREATED_DATE, CREATED_BY, ?, ?, DESTINY_CONNECTION_ID, EXCLUSION_TYPE_ID, DS_QUERY_EXCLUSION FROM JETL_T_GOOGLE_ANALYTICS WHERE GOOGLE_ANALYTICS_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		// The third placeholder is the WHERE filter; the first two replace the modified columns in
		// the SELECT list.
		pstmt.setInt(3, googleAnalytics.getGoogleAnalyticsID());		
		
		startTime = System.currentTimeMillis();
		pstmt.execute();		
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();		
	}

	/**
	 * Returns every stored definition, ordered by name, as a JSON array. The left outer joins keep
	 * rows whose creator, modifier or connections have no matching user or connection row; their
	 * names then come back null. If the connection or query fails, the error is logged and the
	 * JSON holds whatever rows were read before the failure, "[]" when none.
	 */
	public String getAllJSON() {
		try {
			LinkedList<GoogleAnalytics> lstGoogleAnalytics = new LinkedList<GoogleAnalytics>();

			try (Connection connSQL = jUtils.getConnection(0, mapConnection,
					mapConnection.get("homeDir"), Integer.MIN_VALUE)) {

				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();
				String strSQL = "SELECT A.GOOGLE_ANALYTICS_ID, A.GOOGLE_ANALYTICS_NAME, A.CONNECTION_ID, D.CONNECTION_NAME, A.IDS, A.START_DATE, A.END_DATE, A.METRICS, A.DIMENSIONS, A.SORT, A.FILTERS, A.SEGMENTS, A.SAMPLING_LEVEL, A.INCLUDE_EMPTY_ROWS, A.START_INDEX, A.MAX_RESULTS, A.RESULTS_TYPE, A.RESULTS_DESTINY, A.DESTINY_CONNECTION_ID, E.CONNECTION_NAME DESTINY_CONNECTION_NAME, A.EXCLUSION_TYPE_ID, A.DS_QUERY_EXCLUSION, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_T_GOOGLE_ANALYTICS A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID LEFT OUTER JOIN JETL_T_CONNECTION E ON A.DESTINY_CONNECTION_ID = E.CONNECTION_ID WHERE 1=1 ORDER BY A.GOOGLE_ANALYTICS_NAME";

				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while (rsConexao.next()) {
					GoogleAnalytics googleAnalytics = new GoogleAnalytics();

					// getInt returns 0 for SQL NULL under JDBC, so missing IDs and numbers appear
					// as 0 in the JSON.
					googleAnalytics.setGoogleAnalyticsID(rsConexao
							.getInt("GOOGLE_ANALYTICS_ID"));
					googleAnalytics.setGoogleAnalyticsName(rsConexao
							.getString("GOOGLE_ANALYTICS_NAME"));
					googleAnalytics.setConnectionID(rsConexao
							.getInt("CONNECTION_ID"));
					googleAnalytics.setConnectionName(rsConexao
							.getString("CONNECTION_NAME"));
					googleAnalytics.setIds(rsConexao.getString("IDS"));
					googleAnalytics
							.setStartDate(rsConexao.getString("START_DATE"));
					googleAnalytics.setEndDate(rsConexao.getString("END_DATE"));
					googleAnalytics.setMetrics(rsConexao.getString("METRICS"));
					googleAnalytics
							.setDimensions(rsConexao.getString("DIMENSIONS"));
					googleAnalytics.setSort(rsConexao.getString("SORT"));
					googleAnalytics.setFilters(rsConexao.getString("FILTERS"));
					googleAnalytics
							.setSegments(rsConexao.getString("SEGMENTS"));
					googleAnalytics.setSamplingLevel(rsConexao
							.getString("SAMPLING_LEVEL"));
					googleAnalytics.setIncludeEmptyRows(rsConexao
							.getString("INCLUDE_EMPTY_ROWS"));
					googleAnalytics
							.setStartIndex(rsConexao.getInt("START_INDEX"));
					googleAnalytics
							.setMaxResults(rsConexao.getInt("MAX_RESULTS"));
					googleAnalytics.setResultsType(rsConexao
							.getString("RESULTS_TYPE"));
					googleAnalytics.setResultsDestiny(rsConexao
							.getString("RESULTS_DESTINY"));
					googleAnalytics.setDestinyConnectionID(rsConexao
							.getInt("DESTINY_CONNECTION_ID"));
					googleAnalytics.setDestinyConnectionName(rsConexao
							.getString("DESTINY_CONNECTION_NAME"));
					googleAnalytics.setExclusionTypeID(rsConexao
							.getInt("EXCLUSION_TYPE_ID"));
					// A null exclusion query is returned as "" rather than omitted.
					googleAnalytics.setDsQueryExclusion(rsConexao
							.getString("DS_QUERY_EXCLUSION") == null ? ""
							: rsConexao.getString("DS_QUERY_EXCLUSION"));
					googleAnalytics.setCreatedDate(rsConexao
							.getTimestamp("CREATED_DATE"));
					googleAnalytics
							.setCreatedBy(rsConexao.getString("CREATED_BY"));
					// Falls back to the login when the user has no full name: a null or ""
					// FULL_NAME for CREATED_BY "user1" yields "user1".
					googleAnalytics.setCreatedByFullName(rsConexao
							.getString("CREATED_BY_FULL_NAME") == null
							|| rsConexao.getString("CREATED_BY_FULL_NAME")
									.equals("") ? rsConexao
							.getString("CREATED_BY") : rsConexao
							.getString("CREATED_BY_FULL_NAME"));
					googleAnalytics.setModifiedDate(rsConexao
							.getTimestamp("MODIFIED_DATE"));
					googleAnalytics.setModifiedBy(rsConexao
							.getString("MODIFIED_BY"));
					// Same fallback for the modifier.
					googleAnalytics.setModifiedByFullName(rsConexao
							.getString("MODIFIED_BY_FULL_NAME") == null
							|| rsConexao.getString("MODIFIED_BY_FULL_NAME")
									.equals("") ? rsConexao
							.getString("MODIFIED_BY") : rsConexao
							.getString("MODIFIED_BY_FULL_NAME"));
					lstGoogleAnalytics.add(googleAnalytics);

				}

				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
			}

			String strReturn = gson.toJson(lstGoogleAnalytics);
			return strReturn;

		} finally {
		}
	}

	/**
	 * Returns up to maxRecords definitions matching the filters in the map, as JSON. A non-empty
	 * modifiedDate switches the source to the history table, so a past version can be fetched by
	 * its modification time; otherwise the live table is read. Both queries add FLG_LOCKED, 'Y'
	 * when a lock row exists for the ID under the GOOGLE ANALYTICS object type. Parse or SQL
	 * failures are logged and give the rows read so far.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		try {
			LinkedList<GoogleAnalytics> lstGoogleAnalytics = new LinkedList<GoogleAnalytics>();

			try (Connection connSQL = jUtils
					.getConnection(0, mapConnection,
							mapConnection.get("homeDir"),
							Integer.MIN_VALUE)) {

				connSQL.setAutoCommit(false);

				String strSQL = "";
				
				if(mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals(""))
					strSQL = "SELECT A.GOOGLE_ANALYTICS_ID, A.GOOGLE_ANALYTICS_NAME, A.CONNECTION_ID, D.CONNECTION_NAME, A.IDS, A.START_DATE, A.END_DATE, A.METRICS, A.DIMENSIONS, A.SORT, A.FILTERS, A.SEGMENTS, A.SAMPLING_LEVEL, A.INCLUDE_EMPTY_ROWS, A.START_INDEX, A.MAX_RESULTS, A.RESULTS_TYPE, A.RESULTS_DESTINY, A.DESTINY_CONNECTION_ID, E.CONNECTION_NAME DESTINY_CONNECTION_NAME, A.EXCLUSION_TYPE_ID, A.DS_QUERY_EXCLUSION, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_H_GOOGLE_ANALYTICS A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID LEFT OUTER JOIN JETL_T_CONNECTION E ON A.DESTINY_CONNECTION_ID = E.CONNECTION_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.GOOGLE_ANALYTICS_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'GOOGLE ANALYTICS') WHERE 1=1 ";	
				else
					strSQL = "SELECT A.GOOGLE_ANALYTICS_ID, A.GOOGLE_ANALYTICS_NAME, A.CONNECTION_ID, D.CONNECTION_NAME, A.IDS, A.START_DATE, A.END_DATE, A.METRICS, A.DIMENSIONS, A.SORT, A.FILTERS, A.SEGMENTS, A.SAMPLING_LEVEL, A.INCLUDE_EMPTY_ROWS, A.START_INDEX, A.MAX_RESULTS, A.RESULTS_TYPE, A.RESULTS_DESTINY, A.DESTINY_CONNECTION_ID, E.CONNECTION_NAME DESTINY_CONNECTION_NAME, A.EXCLUSION_TYPE_ID, A.DS_QUERY_EXCLUSION, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_T_GOOGLE_ANALYTICS A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID LEFT OUTER JOIN JETL_T_CONNECTION E ON A.DESTINY_CONNECTION_ID = E.CONNECTION_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.GOOGLE_ANALYTICS_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'GOOGLE ANALYTICS') WHERE 1=1 ";
				
				// Conditions are added in this pass and their values bound in the second pass
				// below; both walk the same keySet in the same order with the same tests, so the
				// Nth ? gets the Nth value. For {googleAnalyticsName: "sales",
				// googleAnalyticsConnectionID: "3"} the SQL gains " AND A.GOOGLE_ANALYTICS_NAME
				// LIKE ? AND A.CONNECTION_ID = ?" bound to "%sales%" and 3; a connection ID of "0"
				// is skipped by both passes. Other keys, such as jobLinked, add nothing.
				for (Object strKeyJson : mapJsonObj.keySet()) {
					if (mapJsonObj.get(strKeyJson) != null
							&& !mapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("googleAnalyticsID")) {
							strSQL += " AND A.GOOGLE_ANALYTICS_ID = ?";
						} else if (strKeyJson.toString()
								.equals("googleAnalyticsName")) {
							strSQL += " AND A.GOOGLE_ANALYTICS_NAME LIKE ?";
						} else if (strKeyJson.toString().equals("googleAnalyticsConnectionID") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
							strSQL += " AND A.CONNECTION_ID = ?";
						} else if (strKeyJson.toString().equals("modifiedDate")) {
				            strSQL += " AND A.MODIFIED_DATE = ?";
				        }
					}
				}

				//Controlando o limite de registros da consulta						
				strSQL += " LIMIT " + maxRecords;
				// The LIMIT clause appended just above caps the result at maxRecords rows.
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				int countParameters = 1;
				for (Object strKeyJson : mapJsonObj.keySet()) {
					if (mapJsonObj.get(strKeyJson) != null
							&& !mapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("googleAnalyticsID")) {
							// Integer.parseInt throws NumberFormatException for a non-numeric ID,
							// which ends the method through the catch below with an empty list.
							pstmt.setInt(countParameters, Integer
									.parseInt(mapJsonObj.get(strKeyJson).toString()));
							countParameters++;
						} else if (strKeyJson.toString()
								.equals("googleAnalyticsName")) {
							// The name is matched as a substring: "sales" becomes "%sales%".
							pstmt.setString(countParameters, "%"
									+ mapJsonObj.get(strKeyJson).toString()
									+ "%");
							countParameters++;
						} else if(strKeyJson.toString().equals("googleAnalyticsConnectionID") && !mapJsonObj.get(strKeyJson).toString().equals("0")){
							pstmt.setInt(countParameters, Integer
									.parseInt(mapJsonObj.get(strKeyJson).toString()));
							countParameters++;
						} else if(strKeyJson.toString().equals("modifiedDate")){
							// modifiedDate must be in "yyyy-MM-dd HH:mm:ss" form; any other form
							// throws ParseException and the method returns "[]". The value is
							// compared with MODIFIED_DATE for equality.
							pstmt.setTimestamp(countParameters, new java.sql.Timestamp(
									new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
											.parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
							countParameters++;
				        }
					}
				}

				ResultSet rsConexao = pstmt.executeQuery();
				
				int countRecords = 0;
				while (rsConexao.next()) {
					GoogleAnalytics googleAnalytics = new GoogleAnalytics();

					googleAnalytics.setGoogleAnalyticsID(rsConexao
							.getInt("GOOGLE_ANALYTICS_ID"));
					googleAnalytics.setGoogleAnalyticsName(rsConexao
							.getString("GOOGLE_ANALYTICS_NAME"));
					googleAnalytics.setConnectionID(rsConexao
							.getInt("CONNECTION_ID"));
					googleAnalytics.setConnectionName(rsConexao
							.getString("CONNECTION_NAME"));
					googleAnalytics.setIds(rsConexao.getString("IDS"));
					googleAnalytics
							.setStartDate(rsConexao.getString("START_DATE"));
					googleAnalytics.setEndDate(rsConexao.getString("END_DATE"));
					googleAnalytics.setMetrics(rsConexao.getString("METRICS"));
					googleAnalytics
							.setDimensions(rsConexao.getString("DIMENSIONS"));
					googleAnalytics.setSort(rsConexao.getString("SORT"));
					googleAnalytics.setFilters(rsConexao.getString("FILTERS"));
					googleAnalytics
							.setSegments(rsConexao.getString("SEGMENTS"));
					googleAnalytics.setSamplingLevel(rsConexao
							.getString("SAMPLING_LEVEL"));
					googleAnalytics.setIncludeEmptyRows(rsConexao
							.getString("INCLUDE_EMPTY_ROWS"));
					googleAnalytics
							.setStartIndex(rsConexao.getInt("START_INDEX"));
					googleAnalytics
							.setMaxResults(rsConexao.getInt("MAX_RESULTS"));
					googleAnalytics.setResultsType(rsConexao
							.getString("RESULTS_TYPE"));
					googleAnalytics.setResultsDestiny(rsConexao
							.getString("RESULTS_DESTINY"));
					googleAnalytics.setDestinyConnectionID(rsConexao
							.getInt("DESTINY_CONNECTION_ID"));
					googleAnalytics.setDestinyConnectionName(rsConexao
							.getString("DESTINY_CONNECTION_NAME"));
					googleAnalytics.setExclusionTypeID(rsConexao
							.getInt("EXCLUSION_TYPE_ID"));
					googleAnalytics.setDsQueryExclusion(rsConexao
							.getString("DS_QUERY_EXCLUSION") == null ? ""
							: rsConexao.getString("DS_QUERY_EXCLUSION"));
					googleAnalytics.setFlgLocked(rsConexao
							.getString("FLG_LOCKED") == null ? "" : rsConexao
							.getString("FLG_LOCKED"));
					googleAnalytics.setCreatedDate(rsConexao
							.getTimestamp("CREATED_DATE"));
					googleAnalytics
							.setCreatedBy(rsConexao.getString("CREATED_BY"));
					googleAnalytics.setCreatedByFullName(rsConexao
							.getString("CREATED_BY_FULL_NAME") == null
							|| rsConexao.getString("CREATED_BY_FULL_NAME")
									.equals("") ? rsConexao
							.getString("CREATED_BY") : rsConexao
							.getString("CREATED_BY_FULL_NAME"));
					googleAnalytics.setModifiedDate(rsConexao
							.getTimestamp("MODIFIED_DATE"));
					googleAnalytics.setModifiedBy(rsConexao
							.getString("MODIFIED_BY"));
					googleAnalytics.setModifiedByFullName(rsConexao
							.getString("MODIFIED_BY_FULL_NAME") == null
							|| rsConexao.getString("MODIFIED_BY_FULL_NAME")
									.equals("") ? rsConexao
							.getString("MODIFIED_BY") : rsConexao
							.getString("MODIFIED_BY_FULL_NAME"));

					// When jobLinked is "S", each row gets its linked jobs from
					// JobDAO.getByFilter. The filter map passed on is the caller's own map with
					// jobTypeName and jobCommand written into it, so those keys are overwritten
					// for every row and remain in the caller's map after return; the SQL was
					// already built, so they do not change this query.
					if (mapJsonObj.get("jobLinked") != null && !mapJsonObj.get("jobLinked").toString().equals("") && mapJsonObj.get("jobLinked").toString().equals("S")) {
						JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
						mapJsonObj.put("jobTypeName", "GOOGLE ANALYTICS");
						mapJsonObj.put("jobCommand",googleAnalytics.getGoogleAnalyticsID());
						googleAnalytics.setJobLinked(jobDAO.getByFilter(mapJsonObj));
					}

					lstGoogleAnalytics.add(googleAnalytics);
					countRecords++;
					
					// The loop ends once countRecords exceeds maxRecords, that is after 101 rows
					// when maxRecords is 100.
					if (countRecords > maxRecords)
						break;
				}

				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;

			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
			}

			String strReturn = gson.toJson(lstGoogleAnalytics);
			return strReturn;

		} finally {

		}
	}

	/**
	 * Asks the server to reload the menu for the given user and returns true only when the last
	 * reply is "RELOAD_MENU_OK". The exchange is: read a greeting line, send the client version,
	 * expect "VERSAO_OK" (alone or before "||"), send "RELOAD_MENU", expect "COMANDO_ACEITO", send
	 * "user||N", then read the result. Any other reply, a network error or a failure to close the
	 * socket makes it return false.
	 */
	public boolean reloadMenu(String strUserName) {
		String fromServer = "";
		String fromUser = "";
		// This local hides the field strMessage, which this method leaves unchanged.
		String strMessage = "";
		// Declare a client socket
		Socket clientSocket = null;

		try {

			// Connect to Server
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(),
					true);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					clientSocket.getInputStream()));
			// The ObjectInputStream constructor reads the serialization stream header from the
			// socket straight away, so it blocks until the server has sent it; replies after the
			// greeting line are read as serialized objects through it.
			ObjectInputStream ois = new ObjectInputStream(
					clientSocket.getInputStream());
			// The filter admits only java.lang.String and rejects every other class, so each reply
			// must be a serialized String.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));

			// The greeting line is read and then discarded; fromServer is overwritten by the next
			// reply.
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));

			// Confirm the version is compatible with the server
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			// Both "VERSAO_OK" and, for example, "VERSAO_OK||extra" pass, since the second splits
			// to "VERSAO_OK" before "||".
			if (fromServer != null
					&& (fromServer.equals("VERSAO_OK") || fromServer
							.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				if (fromServer.equals("COMANDO_ACEITO")) {
					// The user name and the flag "N" are joined with "||", the separator the
					// server's replies also use.
					fromUser = strUserName + "||N";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
			}

			// Close streams
			ois.close();
			out.close();
			in.close();
			// strMessage carries the last reply to the check below.
			strMessage = fromServer;
		} catch (UnknownHostException e) {
			// Host desconhecido
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
		} catch (IOException e) {
			// Erro de entrada e saida

			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);

			logger.error(strMessage);
		} catch (Exception e) {
			// Erro de comunicação

			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);

			logger.error(strMessage);
		} finally {
			try {
				// If the socket is still open, close it
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				// A failure to close overwrites strMessage, so the method returns false even if
				// the exchange had succeeded.
				strMessage = JiangUtilsV2.messageFormat("1.32",
						ex.toString());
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
	 * Sends the query fields from the map to the server under the command
	 * "GET_GOOGLE_ANALYTICS_SIMULATE" and returns the server's answer serialized by Gson. It uses
	 * the same handshake as reloadMenu, then sends the user and twelve map values joined by "||"
	 * and reads one object back. On any failure the answer stays null and the JSON text "null" is
	 * returned; the failure is only logged.
	 */
	public String getGoogleAnalyticsSimulation(LinkedHashMap<?, ?> mapJsonObj) {
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		Object viewList = null;
		// Declare a client socket
		Socket clientSocket = null;

		try {

			// Connect to Server
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(),
					true);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					clientSocket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(
					clientSocket.getInputStream());
			// This filter admits classes in java.lang and java.util; an answer of any class
			// outside these packages is rejected and readObject throws.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*"));

			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));

			// Confirm the version is compatible with the server
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			if (fromServer != null
					&& (fromServer.equals("VERSAO_OK") || fromServer
							.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "GET_GOOGLE_ANALYTICS_SIMULATE";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				if (fromServer.equals("COMANDO_ACEITO")) {
					// Field order is fixed: user, connection ID, start date, end date, metrics,
					// dimensions, sort, filters, segments, sampling level, include-empty-rows,
					// start index, max results. Each key must be present; a missing one makes
					// toString throw a NullPointerException, caught below, and nothing is sent.
					fromUser = strUserName
							+ "||"
							+ mapJsonObj.get("googleAnalyticsConnectionID").toString()
							+ "||"
							+ mapJsonObj.get("googleAnalyticsStartDate").toString()
							+ "||"
							+ mapJsonObj.get("googleAnalyticsEndDate").toString()
							+ "||"
							+ mapJsonObj.get("googleAnalyticsMetrics").toString()
							+ "||"
							+ mapJsonObj.get("googleAnalyticsDimensions").toString()
							+ "||"
							+ mapJsonObj.get("googleAnalyticsSort").toString()
							+ "||"
							+ mapJsonObj.get("googleAnalyticsFilters").toString()
							+ "||"
							+ mapJsonObj.get("googleAnalyticsSegments").toString()
							+ "||"
							+ mapJsonObj.get("googleAnalyticsSamplingLevel").toString()
							+ "||"
							+ mapJsonObj.get("googleAnalyticsIncludeEmptyRows").toString()
							+ "||"
							+ mapJsonObj.get("googleAnalyticsStartIndex").toString()
							+ "||"
							+ mapJsonObj.get("googleAnalyticsMaxResults").toString();
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					viewList = ois.readObject();

					if (viewList != null)
						logger.info(JiangUtilsV2.messageFormat("12.18", viewList
								.getClass().getName()));

				}
			}

			// Close streams
			ois.close();
			out.close();
			in.close();
			// Success is judged only by receiving a non-null object; otherwise strMessage holds
			// the last String reply.
			strMessage = viewList != null ? "GET_GOOGLE_ANALYTICS_SIMULATE_OK" : String.valueOf(fromServer);
		} catch (UnknownHostException e) {
			// Host desconhecido
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
		} catch (IOException e) {
			// Erro de entrada e saida

			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);

			logger.error(strMessage);
		} catch (Exception e) {
			// Erro de comunicação

			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);

			logger.error(strMessage);
		} finally {
			try {
				// If the socket is still open, close it
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32",
						ex.toString());
				logger.error(strMessage);
			}
		}

		// The failure is logged but the method still returns, passing Gson's "null" for an absent
		// answer.
		if (!strMessage.equals("GET_GOOGLE_ANALYTICS_SIMULATE_OK")) {
			logger.error(JiangUtilsV2.messageFormat("12.20"));
		}

		String strReturn = gson.toJson(viewList);

		return strReturn;
	}

	/**
	 * Builds a GoogleAnalytics from the JSON-derived map and stores it through
	 * save(GoogleAnalytics). Most keys are required: a missing one makes toString throw, and a
	 * non-numeric ID or connection ID makes parseInt throw; these exceptions happen before save
	 * and reach the caller, unlike failures inside save, which end up in the record's message. An
	 * ID of 0 creates a new record.
	 */
	public GoogleAnalytics save(LinkedHashMap<?, ?> mapJsonObj) {
		googleAnalytics = new GoogleAnalytics();
		googleAnalytics.setGoogleAnalyticsID(Integer.parseInt(mapJsonObj
				.get("googleAnalyticsID").toString()));
		googleAnalytics.setGoogleAnalyticsName(mapJsonObj.get(
				"googleAnalyticsName").toString());
		googleAnalytics.setConnectionID(Integer.parseInt(mapJsonObj.get(
				"googleAnalyticsConnectionID").toString()));
		googleAnalytics.setIds(mapJsonObj.get("googleAnalyticsIDS").toString());
		googleAnalytics.setStartDate(mapJsonObj.get("googleAnalyticsStartDate")
				.toString());
		googleAnalytics.setEndDate(mapJsonObj
				.get("googleAnalyticsEndDate").toString());
		googleAnalytics.setMetrics(mapJsonObj.get("googleAnalyticsMetrics")
				.toString());
		googleAnalytics.setDimensions(mapJsonObj.get("googleAnalyticsDimensions")
				.toString());
		googleAnalytics.setSort(mapJsonObj
				.get("googleAnalyticsSort").toString());
		googleAnalytics.setFilters(mapJsonObj.get("googleAnalyticsFilters")
				.toString());
		googleAnalytics.setSegments(mapJsonObj
				.get("googleAnalyticsSegments").toString());
		googleAnalytics.setSamplingLevel(mapJsonObj.get("googleAnalyticsSamplingLevel")
				.toString());
		googleAnalytics.setIncludeEmptyRows(mapJsonObj
				.get("googleAnalyticsIncludeEmptyRows").toString());
		// An absent or empty start index becomes 0; the empty test compares the raw value with "",
		// so it matches only an empty String, and other values go through toString, so a Long 10
		// gives 10.
		googleAnalytics.setStartIndex(Integer.parseInt(mapJsonObj
				.get("googleAnalyticsStartIndex") == null
				|| mapJsonObj.get("googleAnalyticsStartIndex").equals("") ? "0"
				: mapJsonObj.get("googleAnalyticsStartIndex").toString()));
		// Same rule with a default of 100: "" gives 100, "500" gives 500.
		googleAnalytics.setMaxResults(Integer.parseInt(mapJsonObj
				.get("googleAnalyticsMaxResults") == null
				|| mapJsonObj.get("googleAnalyticsMaxResults").equals("") ? "100"
				: mapJsonObj.get("googleAnalyticsMaxResults").toString()));
		googleAnalytics.setResultsType(mapJsonObj.get(
				"googleAnalyticsResultsType").toString());
		googleAnalytics.setResultsDestiny(mapJsonObj.get(
				"googleAnalyticsResultsDestiny").toString());
		// Absent or empty destination connection and exclusion type IDs become 0; here the empty
		// test applies to toString, so any value printing as "" counts.
		googleAnalytics.setDestinyConnectionID(Integer.parseInt(mapJsonObj
				.get("googleAnalyticsDestinyConnectionID") == null
				|| mapJsonObj.get("googleAnalyticsDestinyConnectionID")
						.toString().equals("") ? "0" : mapJsonObj.get(
				"googleAnalyticsDestinyConnectionID").toString()));
		googleAnalytics.setExclusionTypeID(Integer.parseInt(mapJsonObj.get("googleAnalyticsExclusionTypeID") == null
				|| mapJsonObj.get("googleAnalyticsExclusionTypeID")
						.toString().equals("") ? "0" : mapJsonObj.get(
				"googleAnalyticsExclusionTypeID").toString()));
		// A missing exclusion query is stored as "".
		googleAnalytics.setDsQueryExclusion(mapJsonObj.get(
				"googleAnalyticsDSQueryExclusion") == null ? "" : mapJsonObj
				.get("googleAnalyticsDSQueryExclusion").toString());
		googleAnalytics.setModifiedBy(mapJsonObj.get("modifiedBy")
				.toString());

		googleAnalytics = save(googleAnalytics);

		return googleAnalytics;
	}

	/**
	 * Deletes one ID or a list of IDs and returns a JSON array of the records handled. The input
	 * is either "arrGoogleAnalyticsID", a JSONArray of numbers, or a single "googleAnalyticsID".
	 * Each ID gets the lock check, history copy and delete, and is committed on its own before the
	 * next starts. On the first failure the loop stops: for [5, 7, 9] with 7 locked, 5 stays
	 * deleted, 7 is returned with its message, 9 is untouched and no menu reload is requested.
	 */
	public String delete(LinkedHashMap mapJsonObj) {
		try {
			ArrayList<GoogleAnalytics> lstGoogleAnalyticsResult = new ArrayList<GoogleAnalytics>();
			
			//Conversão do JsonObject para uma Lista de ID Google Analytics.
			ArrayList<Integer> arrGoogleAnalyticsID = new ArrayList<Integer>();
	        if (mapJsonObj.containsKey("arrGoogleAnalyticsID")) {
	            JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrGoogleAnalyticsID");
				for (int i = 0; i < jsonArrayTmp.size(); i++) {
					// Each element is cast to Long, the type json-simple uses for integral JSON
					// numbers, and narrowed to int.
					arrGoogleAnalyticsID.add(((Long)jsonArrayTmp.get(i)).intValue());
				}
	        }else{
	        	arrGoogleAnalyticsID.add(Integer.parseInt(mapJsonObj
	    				.get("googleAnalyticsID").toString()));
	        }
		
			try (Connection connSQL = jUtils.getConnection(0, mapConnection,
					mapConnection.get("homeDir"),Integer.MIN_VALUE)) {

				for(int googleAnalyticsCount = 0; googleAnalyticsCount < arrGoogleAnalyticsID.size() ;googleAnalyticsCount++){
						
					// The field, not a local, receives the record because saveHistory reads the ID
					// from it.
					googleAnalytics = new GoogleAnalytics();
	
					googleAnalytics.setGoogleAnalyticsID(arrGoogleAnalyticsID.get(googleAnalyticsCount));
	
					// Auto-commit off ties this ID's history copy and delete together until the
					// commit below.
					connSQL.setAutoCommit(false);
	
					//Verificar se este job está locado para ser modificarado por algum outro usuario, 
					// caso o nome de usuario seja diferente do atual, não deve deixar excluir.
					Statement stmtJob = connSQL.createStatement();
					ResultSet rsJob = null;
					
					try{
						// Same job lookup and fallback as in save: jobs whose COMMAND is this ID.
						rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'GOOGLE ANALYTICS' WHERE COMMAND = '" + googleAnalytics.getGoogleAnalyticsID() + "'");
					}catch(Exception ex){
						rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'GOOGLE ANALYTICS' WHERE dbms_lob.compare(COMMAND, to_clob('" + googleAnalytics.getGoogleAnalyticsID() + "')) = 0");							
					}
			        while(rsJob.next()){
			        	
						String strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
												
						logger.debug("lockedUser: " + strLockedUser);
						logger.debug("userName: " + strUserName);
						
						// A lock held by another user, compared ignoring case as in save, aborts
						// the whole loop with an exception naming the owner and job.
						if(!strLockedUser.toLowerCase().equals("") && !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase()))
							throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[]{JiangUtilsV2.messageFormat("13.16"),strLockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), strLockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1]}));
			        }
			        
			        rsJob.close();
			        rsJob = null;
			        stmtJob.close();
			        stmtJob = null;
					
			        //Save the current record to the history table
			        saveHistory(connSQL);
					
					// Deletes the live row only after its snapshot has been written to the history
					// table above.
					strCommand = "DELETE FROM JETL_T_GOOGLE_ANALYTICS WHERE GOOGLE_ANALYTICS_ID = ?";
					logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
					PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
					pstmt.setInt(1, googleAnalytics.getGoogleAnalyticsID());
					
					startTime = System.currentTimeMillis();
					pstmt.execute();
					endTime = System.currentTimeMillis();
					elapsed = endTime - startTime;
					logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
					pstmt.close();
					
					logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
					startTime = System.currentTimeMillis();
					// Committing per ID means each completed delete survives a failure on a later
					// ID.
					connSQL.commit();
					endTime = System.currentTimeMillis();
					elapsed = endTime - startTime;
					logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
					pstmt.close();
					
					logger.debug(JiangUtilsV2.messageFormat("13.6"));
					
					// Successful records are added without a message.
					lstGoogleAnalyticsResult.add(googleAnalytics);
				}

				// Closes the database connection before the socket call to the server.
				if (connSQL != null && !connSQL.isClosed())
					connSQL.close();
				
				// Reached only when every ID was deleted; its result is not checked.
				reloadMenu(strUserName);
			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
				// If the failure comes before the loop assigns the field, the message lands on
				// whatever record the field already held, or on a new one when it is null.
				if (googleAnalytics == null)
					googleAnalytics = new GoogleAnalytics();
				googleAnalytics.setMessage(ex.toString());
				lstGoogleAnalyticsResult.add(googleAnalytics);
			}

			String strReturn = gson.toJson(lstGoogleAnalyticsResult);

			return strReturn;

		} finally {

		}
	}
	
	/**
	 * Returns the history rows of one record, newest modification first, as JSON, up to "maxRows"
	 * entries. Both "googleAnalyticsID" and "maxRows" are required: a missing key or a non-numeric
	 * maxRows is logged and yields "[]". Full names fall back to the login only when null, not
	 * when empty, unlike the other readers.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		try {
			LinkedList<GoogleAnalyticsModificationHistory> lstGoogleAnalyticsHistoryModification = new LinkedList<GoogleAnalyticsModificationHistory>();
			
			try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				connSQL.setAutoCommit(false);

				String strSQL = "SELECT A.GOOGLE_ANALYTICS_ID ID, A.GOOGLE_ANALYTICS_NAME NAME," +
								"A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, " +
								"A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " +
								"FROM JETL_H_GOOGLE_ANALYTICS A " +
								"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " +
								"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
								"WHERE A.GOOGLE_ANALYTICS_ID = ? ORDER BY A.MODIFIED_DATE DESC";				
								
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);  
				int countParameters = 1;
				pstmt.setString(countParameters, mapJsonObj.get("googleAnalyticsID").toString());
				int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
				ResultSet rsConexao = pstmt.executeQuery();
			    
				// rs.next() is tested before the size check, so with maxRows 0 the loop advances
				// one row and stops without adding it; with maxRows 3 at most three rows are
				// added.
				while (rsConexao.next() && lstGoogleAnalyticsHistoryModification.size() < maxRows) {
					GoogleAnalyticsModificationHistory googleAnalyticsModificationHistory = new GoogleAnalyticsModificationHistory();
					googleAnalyticsModificationHistory.setGoogleAnalyticsID(rsConexao.getInt("ID"));
					googleAnalyticsModificationHistory.setGoogleAnalyticsName(rsConexao.getString("NAME") == null ? "" : rsConexao.getString("NAME"));
					googleAnalyticsModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					googleAnalyticsModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
					googleAnalyticsModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
					googleAnalyticsModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));							
					googleAnalyticsModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));							
					googleAnalyticsModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
			
					lstGoogleAnalyticsHistoryModification.add(googleAnalyticsModificationHistory);
				}

				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;

			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
			}

			String strReturn = gson.toJson(lstGoogleAnalyticsHistoryModification);
			return strReturn;
		} finally {
		}
	}

}
