/*
 * Stores, lists, deletes and versions saved Twitter search definitions in the JETL_T_TWITTER
 * table, and talks to a core server over a socket. Writes take one connection with auto-commit
 * off. Before an existing definition is updated or deleted, they refuse to go on if a linked
 * TWITTER job is locked by another user. They then copy the current row into JETL_H_TWITTER with
 * saveHistory, change the main table, commit and ask the core server to reload the user's menu.
 * Reads build Twitter objects from joined user, connection and lock tables and return them as JSON
 * through the shared Gson instance. One instance keeps the current record, last SQL text and
 * timing values in fields, so its methods share that state.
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class TwitterDAO {
	/**
	 * Connection settings; the keys read here are "homeDir", "jetl-core-hostname" and "porta", and
	 * the constructor reads them at once, so a null map fails there.
	 */
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	/**
	 * Timing values shared by save, saveHistory and delete; saveHistory overwrites them, so
	 * callers set startTime again after calling it.
	 */
	long startTime, endTime, elapsed;

	/**
	 * Record being saved or deleted; saveHistory reads its ID from here, so it must be set before
	 * saveHistory is called.
	 */
	Twitter twitter;
	JiangUtils jUtils;
	String strMessage = "";

	/**
	 * Dates serialise as ISO 8601 with milliseconds and zone offset, for example
	 * 2024-05-01T13:45:10.250Z for a UTC time.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	/**
	 * Defaults only; the constructor replaces both with the config values, which become null if
	 * the keys are absent, and then each socket call fails into its generic error branch.
	 */
	String strServidor = "localhost";
	String strPort = "4444";

	/**
	 * Caps filtered searches, both in the SQL LIMIT clause and in the row loop of getByFilterJSON.
	 */
	int maxRecords = 100;

	public TwitterDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;

		// Every database call in this class gets its connection from this helper, passing the
		// configured home directory.
		this.jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);

		this.strServidor = mapConnection.get("jetl-core-hostname");
		this.strPort = mapConnection.get("porta");
	}

	/**
	 * Inserts when the record's ID is 0 and otherwise updates that row, then commits and reloads
	 * the menu. On any exception the error text goes into the record's message and the same object
	 * is returned, so callers check getMessage rather than catch.
	 */
	public Twitter save(Twitter _twitter) {
		twitter = _twitter;

		// The try-with-resources closes the connection when the block ends, even when an exception
		// sends control to the catch below.
		try (Connection connSQL = jUtils.getConnection(0, mapConnection,
				mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			logger.debug(JiangUtilsV2.messageFormat("13.1"));

			PreparedStatement pstmt;

			// A non-zero ID means the row already exists. The job lock check, history copy and
			// UPDATE below apply only to that case.
			if (!(twitter.getTwitterID() == 0)) {

				Statement stmtJob = connSQL.createStatement();
				ResultSet rsJob;
				// Jobs of type TWITTER keep this definition's ID as text in COMMAND, so the ID is
				// compared as a quoted literal.
				try {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM " + "JETL_T_JOB"
							+ " A INNER JOIN " + "JETL_R_JOB_TYPE"
							+ " B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'TWITTER' WHERE COMMAND = '"
							+ twitter.getTwitterID() + "'");
				} catch (Exception ex) {
					// Runs when the plain equality query throws, for databases where COMMAND is a
					// large-object column, as in Oracle, which needs dbms_lob.compare against
					// to_clob of the ID instead.
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM " + "JETL_T_JOB"
							+ " A INNER JOIN " + "JETL_R_JOB_TYPE"
							+ " B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'TWITTER' WHERE dbms_lob.compare(COMMAND, to_clob('"
							+ twitter.getTwitterID() + "')) = 0");
				}

				// Each linked job is checked; one lock held by another user aborts the whole save
				// before anything is written.
				while (rsJob.next()) {
					// verifica se o job esta lockado por outro usuario
					String strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true,
							"JOB");
					logger.debug("lockedUser: " + strLockedUser);
					logger.debug("userName: " + strUserName);
					// The lock string is the owner, then "||JETL||", then further detail. An empty
					// string, or an owner equal to the current user ignoring case, lets the save
					// go on; for example "userA||JETL||x" passes only when strUserName is userA in
					// any case.
					if (strLockedUser.toLowerCase().equals("")
							|| strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase()
									.equals(strUserName.toLowerCase())) {

					} else {
						// The second split uses the limit Integer.MAX_VALUE so trailing empty
						// parts are kept: "userB||JETL||" still gives two elements, and index 1 is
						// an empty string rather than out of range.
						throw new Exception(JiangUtilsV2.messageFormat("13.9",
								new String[] { JiangUtilsV2.messageFormat("13.16"),
										strLockedUser.split("\\|\\|JETL\\|\\|")[0],
										rsJob.getString("JOB_NAME"),
										strLockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1] }));
					}
				}

				rsJob.close();
				rsJob = null;
				stmtJob.close();
				stmtJob = null;

				// Auto-commit is turned off before saveHistory so the history copy and the UPDATE
				// commit together in the single commit below.
				connSQL.setAutoCommit(false);
				// Runs before the UPDATE so the history table gets the row's old values, stamped
				// with the current time and user.
				saveHistory(connSQL);

				// Parameters 1 to 15 are the editable columns plus the modification stamp, and
				// parameter 16 is the WHERE key. CREATED_DATE and CREATED_BY are not in the SET
				// list, so they keep their first values.
				strCommand = "UPDATE " + "JETL_T_TWITTER" + " SET TWITTER_NAME = ?, CONNECTION_ID = ?, SEARCH_TEXT = ?, RESULT_TYPE = ?, LANGUAGE = ?, START_DATE = ?, END_DATE = ?, GEO_LOCATION = ?, RESULTS_TYPE = ?, RESULTS_DESTINY = ?, MODIFIED_DATE = ?, MODIFIED_BY = ?, DESTINY_CONNECTION_ID = ?, EXCLUSION_TYPE_ID = ?, DS_QUERY_EXCLUSION = ? WHERE TWITTER_ID = ?";

				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();

				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, twitter.getTwitterName());
				pstmt.setInt(2, twitter.getConnectionID());
				pstmt.setString(3, twitter.getSearchText());
				pstmt.setString(4, twitter.getResultType());
				pstmt.setString(5, twitter.getLanguage());
				pstmt.setString(6, twitter.getStartDate());
				pstmt.setString(7, twitter.getEndDate());
				pstmt.setString(8, twitter.getGeoLocation());
				pstmt.setString(9, twitter.getResultsType());
				pstmt.setString(10, twitter.getResultsDestiny());
				pstmt.setTimestamp(11, new java.sql.Timestamp(System.currentTimeMillis()));
				// MODIFIED_BY comes from the user given to the constructor, not from the record's
				// modifiedBy field.
				pstmt.setString(12, strUserName);
				pstmt.setInt(13, twitter.getDestinyConnectionID());
				pstmt.setInt(14, twitter.getExclusionTypeID());
				pstmt.setString(15, twitter.getDsQueryExclusion());
				pstmt.setInt(16, twitter.getTwitterID());
				pstmt.execute();

			} else {

				strCommand = "INSERT INTO " + "JETL_T_TWITTER"
						+ " (TWITTER_NAME, CONNECTION_ID, SEARCH_TEXT, RESULT_TYPE, LANGUAGE, START_DATE, END_DATE, GEO_LOCATION, RESULTS_TYPE, RESULTS_DESTINY, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, DESTINY_CONNECTION_ID, EXCLUSION_TYPE_ID, DS_QUERY_EXCLUSION) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();

				// Asks the driver to return the TWITTER_ID that the database generated, read back
				// just after the insert.
				pstmt = connSQL.prepareStatement(strCommand, new String[] { "TWITTER_ID" });
				pstmt.setString(1, twitter.getTwitterName());
				pstmt.setInt(2, twitter.getConnectionID());
				pstmt.setString(3, twitter.getSearchText());
				pstmt.setString(4, twitter.getResultType());
				pstmt.setString(5, twitter.getLanguage());
				pstmt.setString(6, twitter.getStartDate());
				pstmt.setString(7, twitter.getEndDate());
				pstmt.setString(8, twitter.getGeoLocation());
				pstmt.setString(9, twitter.getResultsType());
				pstmt.setString(10, twitter.getResultsDestiny());
				pstmt.setTimestamp(11, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(12, strUserName);
				pstmt.setTimestamp(13, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(14, strUserName);
				pstmt.setInt(15, twitter.getDestinyConnectionID());
				pstmt.setInt(16, twitter.getExclusionTypeID());
				pstmt.setString(17, twitter.getDsQueryExclusion());
				pstmt.execute();

				// The new key is written into the record, so the returned object carries its real
				// ID; a later save of the same object will then take the UPDATE path.
				ResultSet rs = pstmt.getGeneratedKeys();
				rs.next();
				twitter.setTwitterID(rs.getInt(1));
				rs.close();
				rs = null;
			}

			// A single commit covers either branch; on the update path that includes the history
			// row.
			connSQL.commit();

			// Its boolean result is ignored, so a failed menu reload does not mark the save as
			// failed; the commit has already happened.
			this.reloadMenu(strUserName);

			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

			pstmt.close();
			connSQL.close();

			logger.debug(JiangUtilsV2.messageFormat("13.6"));

		} catch (Exception ex) {
			// The record's message holds the exception text, and the record is still returned.
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			twitter.setMessage(ex.toString());
		}

		return twitter;
	}

	/**
	 * Copies the current main-table row for the ID in the shared record field into JETL_H_TWITTER.
	 * MODIFIED_DATE and MODIFIED_BY are replaced by now and the current user, while the other
	 * columns are copied as they are. It does not commit; the caller's transaction owns it.
	 */
	public void saveHistory(Connection connSQL) throws Exception {
		// INSERT ... SELECT copies the row inside the database; if no row has that ID, nothing is
		// inserted and no error is raised.
		strCommand = "INSERT INTO " + "JETL_H_TWITTER"
				+ " (TWITTER_ID, TWITTER_NAME, CONNECTION_ID, SEARCH_TEXT, RESULT_TYPE, LANGUAGE, START_DATE, END_DATE, GEO_LOCATION, RESULTS_TYPE, RESULTS_DESTINY, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, DESTINY_CONNECTION_ID, EXCLUSION_TYPE_ID, DS_QUERY_EXCLUSION) SELECT TWITTER_ID, TWITTER_NAME, CONNECTION_ID, SEARCH_TEXT, RESULT_TYPE, LANGUAGE, START_DATE, END_DATE, GEO_LOCATION, RESULTS_TYPE, RESULTS_DESTINY, CREATED_DATE, CREATED_BY, ?, ?, DESTINY_CONNECTION_ID, EXCLUSION_TYPE_ID, DS_QUERY_EXCLUSION FROM "
				+ "JETL_T_TWITTER" + " WHERE TWITTER_ID = ?";

		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, twitter.getTwitterID());

		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;

		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

		pstmt.close();
	}

	/**
	 * Returns every definition ordered by name as a JSON array. If the query fails, the error is
	 * logged and the rows read so far are returned, so a failure can look like an empty "[]".
	 */
	public String getAllJSON() {
		LinkedList<Twitter> lstTwitter = new LinkedList<Twitter>();

		try (Connection connSQL = jUtils.getConnection(0, mapConnection,
				mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();

			// Outer joins keep definitions that have no matching user, connection or lock row.
			// FLG_LOCKED is 'Y' only when a lock row exists for this ID with the TWITTER object
			// type.
			String strSQL = "SELECT A.TWITTER_ID, A.TWITTER_NAME, A.SEARCH_TEXT, A.RESULT_TYPE, A.LANGUAGE, A.START_DATE, A.END_DATE, A.GEO_LOCATION, A.CONNECTION_ID, D.CONNECTION_NAME, A.RESULTS_TYPE, A.RESULTS_DESTINY, A.DESTINY_CONNECTION_ID, E.CONNECTION_NAME DESTINY_CONNECTION_NAME, A.EXCLUSION_TYPE_ID, A.DS_QUERY_EXCLUSION, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM "
					+ "JETL_T_TWITTER" + " A LEFT OUTER JOIN " + "JETL_T_USER"
					+ " B ON A.CREATED_BY = B.LOGIN" + " LEFT OUTER JOIN " + "JETL_T_USER"
					+ " C ON A.MODIFIED_BY = C.LOGIN" + " LEFT OUTER JOIN " + "JETL_T_CONNECTION"
					+ " D ON A.CONNECTION_ID = D.CONNECTION_ID" + " LEFT OUTER JOIN "
					+ "JETL_T_CONNECTION" + " E ON A.DESTINY_CONNECTION_ID = E.CONNECTION_ID"
					+ " LEFT OUTER JOIN " + "JETL_T_OBJECT_LOCK" + " F ON A.TWITTER_ID = F.OBJECT_ID"
					+ " AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM " + "JETL_R_OBJECT_TYPE"
					+ " G WHERE G.SHDESC = '" + "TWITTER" + "')" + " WHERE 1=1 "
					+ "ORDER BY A.TWITTER_NAME";

			ResultSet rsConexao = stmt.executeQuery(strSQL);

			while (rsConexao.next()) {
				Twitter twitter = new Twitter();
				twitter.setTwitterID(rsConexao.getInt("TWITTER_ID"));
				twitter.setTwitterName(rsConexao.getString("TWITTER_NAME"));
				twitter.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				twitter.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				twitter.setSearchText(rsConexao.getString("SEARCH_TEXT"));
				twitter.setResultType(rsConexao.getString("RESULT_TYPE"));
				twitter.setLanguage(rsConexao.getString("LANGUAGE"));
				twitter.setStartDate(rsConexao.getString("START_DATE"));
				twitter.setEndDate(rsConexao.getString("END_DATE"));
				twitter.setGeoLocation(rsConexao.getString("GEO_LOCATION"));
				twitter.setResultsType(rsConexao.getString("RESULTS_TYPE"));
				twitter.setResultsDestiny(rsConexao.getString("RESULTS_DESTINY"));
				twitter.setDestinyConnectionID(rsConexao.getInt("DESTINY_CONNECTION_ID"));
				twitter.setDestinyConnectionName(rsConexao.getString("DESTINY_CONNECTION_NAME"));
				twitter.setExclusionTypeID(rsConexao.getInt("EXCLUSION_TYPE_ID"));
				// A null DS_QUERY_EXCLUSION becomes an empty string, so the JSON always holds a
				// string for it.
				twitter.setDsQueryExclusion(
						rsConexao.getString("DS_QUERY_EXCLUSION") == null ? "" : rsConexao.getString("DS_QUERY_EXCLUSION"));
				twitter.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				twitter.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// The display name falls back to the login when the joined full name is null or
				// empty. For example, a row with CREATED_BY "jdoe" and no matching user row shows
				// "jdoe".
				twitter.setCreatedByFullName(
						rsConexao.getString("CREATED_BY_FULL_NAME") != null
								&& !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")
										? rsConexao.getString("CREATED_BY_FULL_NAME")
										: rsConexao.getString("CREATED_BY"));
				twitter.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				twitter.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				twitter.setModifiedByFullName(
						rsConexao.getString("MODIFIED_BY_FULL_NAME") != null
								&& !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")
										? rsConexao.getString("MODIFIED_BY_FULL_NAME")
										: rsConexao.getString("MODIFIED_BY"));

				// The CASE in the query always yields Y or N; the null check defaults to "N" in
				// any case.
				twitter.setFlgLocked(
						rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));

				lstTwitter.add(twitter);
			}
			rsConexao.close();
			rsConexao = null;

			stmt.close();
			stmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(lstTwitter);
		return strReturn;
	}

	/**
	 * Searches definitions by the optional filter keys twitterID, twitterName, twitterConnectionID
	 * and modifiedDate, and returns up to maxRecords rows as JSON. When jobLinked is "S" it also
	 * attaches each row's linked jobs. Keys with null or empty values are ignored; keys it does
	 * not know are skipped.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		LinkedList<Twitter> lstTwitter = new LinkedList<Twitter>();

		try (Connection connSQL = jUtils.getConnection(0, mapConnection,
				mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);

			String strSQL = "";

			// A modifiedDate filter switches the source to the history table, so a past version
			// can be found by the time it was modified; otherwise the current table is searched.
			if (!(mapJsonObj.get("modifiedDate") == null || mapJsonObj.get("modifiedDate").toString().equals(""))) {
				strSQL = "SELECT A.TWITTER_ID, A.TWITTER_NAME, A.SEARCH_TEXT, A.RESULT_TYPE, A.LANGUAGE, A.START_DATE, A.END_DATE, A.GEO_LOCATION, A.CONNECTION_ID, D.CONNECTION_NAME, A.RESULTS_TYPE, A.RESULTS_DESTINY, A.DESTINY_CONNECTION_ID, E.CONNECTION_NAME DESTINY_CONNECTION_NAME, A.EXCLUSION_TYPE_ID, A.DS_QUERY_EXCLUSION, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM "
						+ "JETL_H_TWITTER" + " A LEFT OUTER JOIN " + "JETL_T_USER"
						+ " B ON A.CREATED_BY = B.LOGIN" + " LEFT OUTER JOIN " + "JETL_T_USER"
						+ " C ON A.MODIFIED_BY = C.LOGIN" + " LEFT OUTER JOIN " + "JETL_T_CONNECTION"
						+ " D ON A.CONNECTION_ID = D.CONNECTION_ID" + " LEFT OUTER JOIN "
						+ "JETL_T_CONNECTION" + " E ON A.DESTINY_CONNECTION_ID = E.CONNECTION_ID"
						+ " LEFT OUTER JOIN " + "JETL_T_OBJECT_LOCK"
						+ " F ON A.TWITTER_ID = F.OBJECT_ID" + " AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM "
						+ "JETL_R_OBJECT_TYPE" + " G WHERE G.SHDESC = '"
						+ "TWITTER" + "')" + " WHERE 1=1 ";
			} else {
				strSQL = "SELECT A.TWITTER_ID, A.TWITTER_NAME, A.SEARCH_TEXT, A.RESULT_TYPE, A.LANGUAGE, A.START_DATE, A.END_DATE, A.GEO_LOCATION, A.CONNECTION_ID, D.CONNECTION_NAME, A.RESULTS_TYPE, A.RESULTS_DESTINY, A.DESTINY_CONNECTION_ID, E.CONNECTION_NAME DESTINY_CONNECTION_NAME, A.EXCLUSION_TYPE_ID, A.DS_QUERY_EXCLUSION, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM "
						+ "JETL_T_TWITTER" + " A LEFT OUTER JOIN " + "JETL_T_USER"
						+ " B ON A.CREATED_BY = B.LOGIN" + " LEFT OUTER JOIN " + "JETL_T_USER"
						+ " C ON A.MODIFIED_BY = C.LOGIN" + " LEFT OUTER JOIN " + "JETL_T_CONNECTION"
						+ " D ON A.CONNECTION_ID = D.CONNECTION_ID" + " LEFT OUTER JOIN "
						+ "JETL_T_CONNECTION" + " E ON A.DESTINY_CONNECTION_ID = E.CONNECTION_ID"
						+ " LEFT OUTER JOIN " + "JETL_T_OBJECT_LOCK"
						+ " F ON A.TWITTER_ID = F.OBJECT_ID" + " AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM "
						+ "JETL_R_OBJECT_TYPE" + " G WHERE G.SHDESC = '"
						+ "TWITTER" + "')" + " WHERE 1=1 ";
			}

			// The first pass adds one clause per usable key. The second pass below walks the same
			// LinkedHashMap in the same order with the same tests, so placeholder numbers line up;
			// any new filter key must be added to both loops.
			Iterator<?> itrKey = mapJsonObj.keySet().iterator();

			while (itrKey.hasNext()) {
				Object strKeyJson = itrKey.next();

				if (!(mapJsonObj.get(strKeyJson) == null || mapJsonObj.get(strKeyJson).toString().equals(""))) {

					if (strKeyJson.toString().equals("twitterID")) {
						strSQL += " AND A.TWITTER_ID = ?";
					} else if (strKeyJson.toString().equals("twitterName")) {
						strSQL += " AND A.TWITTER_NAME LIKE ?";
					} else if (strKeyJson.toString().equals("twitterConnectionID")) {
						strSQL += " AND A.CONNECTION_ID = ?";
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						strSQL += " AND A.MODIFIED_DATE = ?";
					}
				}
			}
			// The row cap is added to the SQL as a literal LIMIT; with maxRecords 100 this gives "
			// LIMIT 100".
			strSQL += " LIMIT " + String.valueOf(maxRecords);

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			// Parameter positions start at 1 and grow only for keys that produced a clause. For
			// example, {twitterID: "", twitterName: "abc"} binds "%abc%" to position 1 and nothing
			// else.
			int countParameters = 1;
			itrKey = mapJsonObj.keySet().iterator();
			while (itrKey.hasNext()) {
				Object strKeyJson = itrKey.next();
				if (!(mapJsonObj.get(strKeyJson) == null || mapJsonObj.get(strKeyJson).toString().equals(""))) {
					if (strKeyJson.toString().equals("twitterID")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("twitterName")) {
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("twitterConnectionID")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						// The date must look like "2024-05-01 13:45:10", with no fraction, and is
						// read in the JVM's default time zone. Another format throws
						// ParseException, which the outer catch logs, and an empty list is
						// returned.
						pstmt.setTimestamp(countParameters, new Timestamp(
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}
				}
			}

			ResultSet rsConexao = pstmt.executeQuery();

			int countRecords = 0;

			while (rsConexao.next()) {
				Twitter twitter = new Twitter();
				twitter.setTwitterID(rsConexao.getInt("TWITTER_ID"));
				twitter.setTwitterName(
						rsConexao.getString("TWITTER_NAME") == null ? "" : rsConexao.getString("TWITTER_NAME"));
				twitter.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				twitter.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				twitter.setSearchText(rsConexao.getString("SEARCH_TEXT"));
				twitter.setResultType(rsConexao.getString("RESULT_TYPE"));
				twitter.setLanguage(rsConexao.getString("LANGUAGE"));
				twitter.setStartDate(rsConexao.getString("START_DATE"));
				twitter.setEndDate(rsConexao.getString("END_DATE"));
				twitter.setGeoLocation(rsConexao.getString("GEO_LOCATION"));
				twitter.setResultsType(rsConexao.getString("RESULTS_TYPE"));
				twitter.setResultsDestiny(rsConexao.getString("RESULTS_DESTINY"));
				twitter.setDestinyConnectionID(rsConexao.getInt("DESTINY_CONNECTION_ID"));
				twitter.setDestinyConnectionName(rsConexao.getString("DESTINY_CONNECTION_NAME"));
				twitter.setExclusionTypeID(rsConexao.getInt("EXCLUSION_TYPE_ID"));
				twitter.setDsQueryExclusion(
						rsConexao.getString("DS_QUERY_EXCLUSION") == null ? "" : rsConexao.getString("DS_QUERY_EXCLUSION"));
				twitter.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				twitter.setCreatedBy(rsConexao.getString("CREATED_BY"));
				twitter.setCreatedByFullName(
						rsConexao.getString("CREATED_BY_FULL_NAME") != null
								&& !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")
										? rsConexao.getString("CREATED_BY_FULL_NAME")
										: rsConexao.getString("CREATED_BY"));
				twitter.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				twitter.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				twitter.setModifiedByFullName(
						rsConexao.getString("MODIFIED_BY_FULL_NAME") != null
								&& !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")
										? rsConexao.getString("MODIFIED_BY_FULL_NAME")
										: rsConexao.getString("MODIFIED_BY"));

				twitter.setFlgLocked(
						rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));

				// With jobLinked "S", every returned row costs one extra JobDAO query.
				if (!(mapJsonObj.get("jobLinked") == null || mapJsonObj.get("jobLinked").toString().equals(""))) {
					if (mapJsonObj.get("jobLinked").toString().equals("S")) {
						JobDAO jobDAO = new JobDAO(mapConnection, strUserName);

						// The caller's map is changed in place: jobTypeName and jobCommand are
						// overwritten on each row and stay in the map after the method returns.
						mapJsonObj.put("jobTypeName", "TWITTER");
						mapJsonObj.put("jobCommand", twitter.getTwitterID());

						twitter.setJobLinked(jobDAO.getByFilter(mapJsonObj));
					}
				}

				lstTwitter.add(twitter);

				countRecords++;

				// The counter is tested after the add, so the loop stops once countRecords passes
				// maxRecords; the SQL LIMIT already bounds the rows that reach it.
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

		String strReturn = gson.toJson(lstTwitter);
		return strReturn;
	}

	/**
	 * Runs a short text protocol with the core server and returns true only if the final reply is
	 * exactly "RELOAD_MENU_OK". Any network error, rejected version or different reply gives
	 * false.
	 */
	public boolean reloadMenu(String strUserName) {
		boolean isSuccess = true;

		String fromServer = "";
		String fromUser = "";
		String strMessage = "";

		Socket clientSocket = null;

		try {
			// parseInt throws NumberFormatException if the port setting is null or not numeric;
			// the generic Exception branch catches it.
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));

			// Client lines go out through the PrintWriter. After the first greeting line, every
			// server reply is read as a serialized object from the same socket stream.
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			// The filter accepts only java.lang.String and rejects every other class, so a reply
			// of any other type fails readObject and ends in the generic error branch.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));

			// The greeting line is read only to move the exchange on; its content is not checked.
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));

			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			// The version reply passes either as exactly "VERSAO_OK" or as "VERSAO_OK" followed by
			// "||" and more, since only the first split part is compared. Otherwise the reply
			// itself becomes the result, and the method returns false.
			if (fromServer != null
					&& (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				// Only an accepted command leads to sending the user; the "||N" suffix is sent as
				// a fixed value.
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

			// The last reply read decides success. If any step stopped early, this is the reply
			// from that step.
			strMessage = fromServer;

		} catch (UnknownHostException e) {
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
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Runs the same version handshake as reloadMenu, then asks the core server to simulate a
	 * search built from the map. The one object the server returns is passed back as JSON. When no
	 * object arrives, Gson turns the null into the text "null".
	 */
	public String getTwitterSimulation(LinkedHashMap<?, ?> mapJsonObj) {
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";

		Object viewList = null;
		Socket clientSocket = null;

		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));

			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			// This filter is wider than in reloadMenu: any class directly in java.lang or
			// java.util, such as String, ArrayList or HashMap, is accepted; classes in subpackages
			// and everywhere else are rejected.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*"));

			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));

			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			if (fromServer != null
					&& (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "GET_TWITTER_SIMULATE";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				if (fromServer.equals("COMANDO_ACEITO")) {
					// The request is the user and seven map values joined by "||", in this fixed
					// order. Each key must be present, or toString on a missing value throws, and
					// the generic error branch logs it. Values that themselves contain "||" would
					// add fields.
					fromUser = strUserName + "||" + mapJsonObj.get("twitterConnectionID").toString() + "||"
							+ mapJsonObj.get("twitterStartDate").toString() + "||"
							+ mapJsonObj.get("twitterEndDate").toString() + "||"
							+ mapJsonObj.get("twitterSearchText").toString() + "||"
							+ mapJsonObj.get("twitterLanguage").toString() + "||"
							+ mapJsonObj.get("twitterResultType").toString() + "||"
							+ mapJsonObj.get("twitterGeoLocation").toString();
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					// Whatever the filter accepts is kept as is; its class name is logged but no
					// type is required.
					viewList = ois.readObject();

					if (viewList != null) {
						logger.info(JiangUtilsV2.messageFormat("12.18", viewList.getClass().getName()));
					}
				}
			}

			ois.close();
			out.close();
			in.close();

			// The success text is set whenever the exchange finishes without an exception,
			// whatever the server replied, so the error log below fires only for exceptions and
			// close failures.
			strMessage = "GET_TWITTER_SIMULATE_OK";
		} catch (UnknownHostException e) {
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
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}

		if (!strMessage.equals("GET_TWITTER_SIMULATE_OK")) {
			logger.error(JiangUtilsV2.messageFormat("12.20"));
		}

		String strReturn = gson.toJson(viewList);
		return strReturn;
	}

	/**
	 * Builds a record from the request map and delegates to save(Twitter). The required keys are
	 * read with toString and parseInt without a null check. A missing key or non-numeric ID
	 * therefore throws here, before the error handling in save(Twitter) is reached.
	 */
	public Twitter save(LinkedHashMap<?, ?> mapJsonObj) {
		twitter = new Twitter();

		// An ID of "0" makes save(Twitter) insert; any other value updates that row.
		twitter.setTwitterID(Integer.parseInt(mapJsonObj.get("twitterID").toString()));
		twitter.setTwitterName(mapJsonObj.get("twitterName").toString());
		twitter.setConnectionID(Integer.parseInt(mapJsonObj.get("twitterConnectionID").toString()));
		twitter.setSearchText(mapJsonObj.get("twitterSearchText").toString());
		twitter.setResultType(mapJsonObj.get("twitterResultType").toString());
		twitter.setLanguage(mapJsonObj.get("twitterLanguage").toString());
		twitter.setStartDate(mapJsonObj.get("twitterStartDate").toString());
		twitter.setEndDate(mapJsonObj.get("twitterEndDate").toString());
		twitter.setGeoLocation(mapJsonObj.get("twitterGeoLocation").toString());
		twitter.setResultsType(mapJsonObj.get("twitterResultsType").toString());
		twitter.setResultsDestiny(mapJsonObj.get("twitterResultsDestiny").toString());
		
		// A missing or empty value becomes 0; for example "" gives 0 and "12" gives 12. A
		// non-numeric value still throws.
		twitter.setDestinyConnectionID(Integer.parseInt(mapJsonObj.get("twitterDestinyConnectionID") == null ? "0" : mapJsonObj.get("twitterDestinyConnectionID").toString().equals("") ? "0" : mapJsonObj.get("twitterDestinyConnectionID").toString()));
		twitter.setExclusionTypeID(Integer.parseInt(mapJsonObj.get("twitterExclusionTypeID") == null ? "0" : mapJsonObj.get("twitterExclusionTypeID").toString().equals("") ? "0" : mapJsonObj.get("twitterExclusionTypeID").toString()));
		twitter.setDsQueryExclusion(mapJsonObj.get("twitterDsQueryExclusion") == null ? "" : mapJsonObj.get("twitterDsQueryExclusion").toString());
		
		// Set on the object only; the column written by save(Twitter) uses the constructor's user
		// name instead.
		twitter.setModifiedBy(mapJsonObj.get("modifiedBy").toString());

		twitter = this.save(twitter);

		return twitter;
	}
	
	/**
	 * Deletes one or many definitions and returns a JSON array of the records handled. Each ID
	 * runs its own lock check, history copy, DELETE and commit, so IDs removed before a failure
	 * stay deleted.
	 */
	public String delete(LinkedHashMap mapJsonObj) {
		ArrayList<Twitter> lstTwitterResult = new ArrayList<Twitter>();
		
		ArrayList<Integer> arrTwitterID = new ArrayList<Integer>();
		
		// json-simple parses JSON numbers as Long, so each element is cast to long and then
		// narrowed to int. A single ID may be given as "twitterID" instead.
		if (mapJsonObj.containsKey("arrTwitterID")) {
			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrTwitterID");
			for (int i = 0; i < jsonArrayTmp.size(); i++) {
				// A non-numeric element, or a missing twitterID in the other branch, throws here,
				// outside the try, so the exception reaches the caller rather than the error list.
				arrTwitterID.add((int) (long) jsonArrayTmp.get(i));
			}
		} else {
			arrTwitterID.add(Integer.parseInt(mapJsonObj.get("twitterID").toString()));
		}
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection,
				mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			
			// The shared record field is replaced for each ID, so saveHistory and the catch block
			// below both see the ID being processed at that moment.
			for (int i=0; i<arrTwitterID.size(); i++) {
				twitter = new Twitter();
				twitter.setTwitterID(arrTwitterID.get(i));

				connSQL.setAutoCommit(false);

				Statement stmtJob = connSQL.createStatement();
				ResultSet rsJob;
				try {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM " + "JETL_T_JOB"
							+ " A INNER JOIN " + "JETL_R_JOB_TYPE"
							+ " B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'TWITTER' WHERE COMMAND = '"
							+ twitter.getTwitterID() + "'");
				} catch (Exception ex) {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM " + "JETL_T_JOB"
							+ " A INNER JOIN " + "JETL_R_JOB_TYPE"
							+ " B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'TWITTER' WHERE dbms_lob.compare(COMMAND, to_clob('"
							+ twitter.getTwitterID() + "')) = 0");
				}

				while (rsJob.next()) {
					// verifica se o job esta lockado por outro usuario
					String strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true,
							"JOB");
					logger.debug("lockedUser: " + strLockedUser);
					logger.debug("userName: " + strUserName);
					if (strLockedUser.toLowerCase().equals("")
							|| strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase()
									.equals(strUserName.toLowerCase())) {

					} else {
						throw new Exception(JiangUtilsV2.messageFormat("13.9",
								new String[] { JiangUtilsV2.messageFormat("13.16"),
										strLockedUser.split("\\|\\|JETL\\|\\|")[0],
										rsJob.getString("JOB_NAME"),
										strLockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1] }));
					}
				}

				rsJob.close();
				rsJob = null;
				stmtJob.close();
				stmtJob = null;

				// The row is copied to history before it is deleted, so the deletion time and user
				// are recorded in the copied modification columns.
				saveHistory(connSQL);

				strCommand = "DELETE FROM " + "JETL_T_TWITTER" + " WHERE TWITTER_ID = ?";

				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, twitter.getTwitterID());

				startTime = System.currentTimeMillis();
				pstmt.execute();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

				pstmt.close();

				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

				startTime = System.currentTimeMillis();
				// A commit per ID means a later failure cannot undo earlier deletions. For
				// example, with IDs [5, 7] where 7 has a job locked by someone else, 5 stays
				// deleted and the result lists 5 and then 7 with its error message.
				connSQL.commit();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

				pstmt.close();

				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				
				lstTwitterResult.add(twitter);
			}
			
			if (connSQL != null && !connSQL.isClosed()) {
				connSQL.close();
			}
			
			// The menu is reloaded once, only after every ID has been deleted without an
			// exception.
			this.reloadMenu(strUserName);

		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			// The field may still hold a record from an earlier call on this instance; the failed
			// record is added to the result with the exception text.
			if (twitter == null) {
				twitter = new Twitter();
			}
			twitter.setMessage(ex.toString());
			lstTwitterResult.add(twitter);
		}
		
		String strReturn = gson.toJson(lstTwitterResult);
		return strReturn;
	}
	
	/**
	 * Returns the history versions of one definition, newest first, capped at the caller's
	 * maxRows. Both twitterID and maxRows must be in the map; if either is missing, the error is
	 * logged and an empty list is returned.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		LinkedList<TwitterModificationHistory> lstTwitterHistoryModification = new LinkedList<TwitterModificationHistory>();

		try (Connection connSQL = jUtils.getConnection(0, mapConnection,
				mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);

			String strSQL = "SELECT A.TWITTER_ID ID, A.TWITTER_NAME NAME,"
					+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
					+ "FROM " + "JETL_H_TWITTER" + " A LEFT OUTER JOIN " + "JETL_T_USER"
					+ " B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN " + "JETL_T_USER"
					+ " C ON A.MODIFIED_BY = C.LOGIN WHERE A.TWITTER_ID = ? ORDER BY A.MODIFIED_DATE DESC";

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			int countParameters = 1;
			// The ID is bound as a string and compared with the numeric TWITTER_ID column, so the
			// database does the conversion.
			pstmt.setString(countParameters, mapJsonObj.get("twitterID").toString());

			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

			ResultSet rsConexao = pstmt.executeQuery();

			// rs.next() is tested first, so with maxRows 3 and ten history rows the loop adds
			// three rows and stops. A maxRows of 0 or less returns an empty array.
			while (rsConexao.next() && lstTwitterHistoryModification.size() < maxRows) {
				TwitterModificationHistory twitterModificationHistory = new TwitterModificationHistory();
				twitterModificationHistory.setTwitterID(rsConexao.getInt("ID"));
				twitterModificationHistory
						.setTwitterName(rsConexao.getString("NAME") == null ? "" : rsConexao.getString("NAME"));
				twitterModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				twitterModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Unlike the list methods, this falls back to the login only when the full name is
				// null; an empty full name is kept as it is.
				twitterModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null
						? rsConexao.getString("CREATED_BY_FULL_NAME")
						: rsConexao.getString("CREATED_BY"));
				twitterModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				twitterModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				twitterModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null
						? rsConexao.getString("MODIFIED_BY_FULL_NAME")
						: rsConexao.getString("MODIFIED_BY"));

				lstTwitterHistoryModification.add(twitterModificationHistory);
			}
			rsConexao.close();
			rsConexao = null;

			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(lstTwitterHistoryModification);
		return strReturn;
	}
}
