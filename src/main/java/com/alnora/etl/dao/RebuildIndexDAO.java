/*
 * Stores and reads rebuild-index definitions in JETL_T_REBUILD_INDEX and copies each prior state
 * into JETL_H_REBUILD_INDEX. Every public method opens its own connection through jUtils and
 * reports failure in its result instead of throwing. Most methods return a Gson JSON string; save
 * returns the entity with any error in its message. Before changing or deleting a row, save and
 * delete scan the jobs whose COMMAND equals its ID and abort if another user holds a lock on one.
 * saveHistory relies on the shared rebuildIndex field, so it must run only after that field holds
 * the target ID.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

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

public class RebuildIndexDAO {
	/**
	 * Connection settings passed to the constructor; the keys read here are homeDir,
	 * jetl-core-hostname and porta, and the map is handed to every getConnection call.
	 */
	HashMap<String, String> mapConnection = null;
	String					strUserName   = "JETL";
	String					strHomeDir    = "";
	Logger					logger        = new Logger();
	String					strCommand;
	/**
	 * Timing fields shared by every method on the instance; a call to saveHistory overwrites them,
	 * so each timing is valid only until the next timed step.
	 */
	long					startTime, endTime, elapsed;
	/**
	 * Current entity for save and delete; saveHistory reads its ID from here, so it must be set
	 * before that call.
	 */
	RebuildIndex			rebuildIndex;
	JiangUtils				jUtils;
	String					strMessage    = "";

	/**
	 * Dates in the returned JSON use this ISO-style pattern, with X writing the zone offset.
	 */
	Gson					gson          = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	String					strServidor   = "localhost";
	String					strPort       = "4444";

	/**
	 * Row cap for getByFilterJSON, used both in the SQL LIMIT clause and in the row loop.
	 */
	int						maxRecords    = 100;

	/**
	 * The field defaults for host and port are always replaced; HashMap.get yields null when a key
	 * is absent.
	 */
	public RebuildIndexDAO(HashMap<String, String> mapConnectionReceive, String strUserIN) {
		mapConnection = mapConnectionReceive;
		strUserName = strUserIN;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
	}

	/**
	 * An ID of 0 means insert, and any other ID means update after the lock check and history
	 * copy. Every exception is caught and stored with toString in the entity's message, so callers
	 * must check the message rather than expect a throw.
	 */
	public RebuildIndex save(RebuildIndex rebuildIndexReceive) {
		rebuildIndex = rebuildIndexReceive;

		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) { // $codepro.audit.disable declaredExceptions

			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			PreparedStatement pstmt = null;
			// Only existing rows can be linked to jobs, so the lock check runs only on the update
			// path.
			if (rebuildIndex.getRebuildIndexID() != 0) {
				// check lock
				Statement stmtJob = connSQL.createStatement();
				ResultSet rsJob;
				// The ID is an int, so the literal in the query is digits only. If the plain =
				// comparison on COMMAND fails, the catch retries with dbms_lob.compare against
				// to_clob.
				try {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'REBUILD_INDEX' WHERE COMMAND = '" + rebuildIndex.getRebuildIndexID() + "'");
				} catch (Exception e) {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'REBUILD_INDEX' WHERE dbms_lob.compare(COMMAND, to_clob('" + rebuildIndex.getRebuildIndexID() + "')) = 0");
				}

				// Each job of type REBUILD_INDEX whose command equals this ID is checked. The
				// first one locked by a different user throws, and the catch below turns that into
				// the returned message.
				while(rsJob.next()) {
					String lockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
					logger.debug("lockedUser: " + lockedUser);
					logger.debug("userName: " + strUserName);
					// An empty lock string means the job is not locked.
					if (!lockedUser.toLowerCase().equals("")) {
						// The lock string is split on the literal ||JETL||, and part 0 is the
						// owner, compared case-insensitively. For example, alice||JETL||x gives
						// owner alice and detail x. The limit Integer.MAX_VALUE keeps trailing
						// empty parts, so index 1 exists whenever the separator is present.
						if (! lockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase()) ) {
							throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[] {JiangUtilsV2.messageFormat("13.16"), lockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), lockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1]}));
						}
					}
				}
				rsJob.close();
				rsJob = null;
				stmtJob.close();
				stmtJob = null;

				// update rebuild index
				connSQL.setAutoCommit(false);
				// This runs before the UPDATE, so the history row holds the values as they stood
				// before this save, stamped with the current time and user.
				saveHistory(connSQL);

				// CREATED_DATE and CREATED_BY are left out here, so an update keeps the original
				// creator.
				strCommand = "UPDATE JETL_T_REBUILD_INDEX SET REBUILD_INDEX_NAME = ?, DS_QUERY = ?, REBUILD_INDEX_TYPE_ID = ?, FG_ATV = ?, SCHEMA_NAME = ?, TABLE_NAME = ?, INDEX_NAME = ?, MODIFIED_DATE = ?, MODIFIED_BY = ?, CONNECTION_ID = ? WHERE REBUILD_INDEX_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, rebuildIndex.getRebuildIndexName());
				pstmt.setString(2, rebuildIndex.getDsQuery());
				pstmt.setInt(3, rebuildIndex.getRebuildIndexTypeID());
				pstmt.setString(4, rebuildIndex.getFgAtv());
				pstmt.setString(5, rebuildIndex.getSchemaName());
				pstmt.setString(6, rebuildIndex.getTableName());
				pstmt.setString(7, rebuildIndex.getIndexName());
				pstmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(9, strUserName);
				pstmt.setInt(10, rebuildIndex.getConnectionID());
				// Where
				pstmt.setInt(11, rebuildIndex.getRebuildIndexID());
				pstmt.execute();
			} else {
				// insert rebuild index
				strCommand = "INSERT INTO JETL_T_REBUILD_INDEX (REBUILD_INDEX_NAME, DS_QUERY, REBUILD_INDEX_TYPE_ID, FG_ATV, SCHEMA_NAME, TABLE_NAME, INDEX_NAME, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, CONNECTION_ID) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				// Naming REBUILD_INDEX_ID as the generated column lets getGeneratedKeys return the
				// new ID.
				pstmt = connSQL.prepareStatement(strCommand, new String[] { "REBUILD_INDEX_ID" });
				pstmt.setString(1, rebuildIndex.getRebuildIndexName());
				pstmt.setString(2, rebuildIndex.getDsQuery());
				pstmt.setInt(3, rebuildIndex.getRebuildIndexTypeID());
				pstmt.setString(4, rebuildIndex.getFgAtv());
				pstmt.setString(5, rebuildIndex.getSchemaName());
				pstmt.setString(6, rebuildIndex.getTableName());
				pstmt.setString(7, rebuildIndex.getIndexName());
				pstmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(9, strUserName);
				pstmt.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(11, strUserName);
				pstmt.setInt(12, rebuildIndex.getConnectionID());
				pstmt.execute();

				// The new key is written back into the entity, so a later save of the same object
				// takes the update path.
				ResultSet rs = pstmt.getGeneratedKeys();
				rs.next();
				rebuildIndex.setRebuildIndexID(rs.getInt(1));
				rs.close();
				rs = null;
			}

			// One commit covers the history insert and the update, or the insert alone.
			connSQL.commit();
			endTime = System.currentTimeMillis();
			// On the update path, elapsed runs from just before prepare to after commit. The
			// history insert is timed separately inside saveHistory.
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
			connSQL.close();

			logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch (Exception ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			rebuildIndex.setMessage(ex.toString());
		}
		return rebuildIndex;
	}

	/**
	 * Copies the current stored row for rebuildIndex's ID into the history table inside the
	 * caller's transaction. Modified date and user are replaced with now and this DAO's user. If
	 * no row matches, nothing is copied and no error is raised. Exceptions propagate to the
	 * caller.
	 */
	public void saveHistory(java.sql.Connection connSQL) throws Exception {
		strCommand = "INSERT INTO JETL_H_REBUILD_INDEX (REBUILD_INDEX_ID, REBUILD_INDEX_NAME, DS_QUERY, SCHEMA_NAME, TABLE_NAME, INDEX_NAME, REBUILD_INDEX_TYPE_ID, FG_ATV, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, CONNECTION_ID) SELECT REBUILD_INDEX_ID, REBUILD_INDEX_NAME, DS_QUERY, SCHEMA_NAME, TABLE_NAME, INDEX_NAME, REBUILD_INDEX_TYPE_ID, FG_ATV, CREATED_DATE, CREATED_BY, ?, ?, CONNECTION_ID FROM JETL_T_REBUILD_INDEX WHERE REBUILD_INDEX_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, rebuildIndex.getRebuildIndexID());
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
	}

	/**
	 * Returns every rebuild index ordered by name as a JSON array. On error the exception is only
	 * logged, and whatever rows were read so far are serialized, which may be none, giving [].
	 */
	public String getAllJSON() { // $codepro.audit.disable declaredExceptions
		LinkedList<RebuildIndex> lstRebuildIndex = new LinkedList<RebuildIndex>();
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) { // $codepro.audit.disable declaredExceptions
			connSQL.setAutoCommit(false);
			RebuildIndex rebuildIndex;
			Statement stmt;

			stmt = connSQL.createStatement();
			// The LEFT JOIN to the lock table, restricted to the REBUILD_INDEX object type,
			// produces FLG_LOCKED as Y when a lock row exists and N otherwise. Missing users,
			// types or connections leave those columns null instead of dropping the row.
			String strSQL = "SELECT A.REBUILD_INDEX_ID, A.REBUILD_INDEX_NAME, A.DS_QUERY, A.SCHEMA_NAME, A.TABLE_NAME, A.INDEX_NAME, A.REBUILD_INDEX_TYPE_ID, D.SHDESC REBUILD_INDEX_TYPE, A.FG_ATV, A.CONNECTION_ID, E.CONNECTION_NAME, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_T_REBUILD_INDEX A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_R_REBUILD_INDEX_TYPE D ON A.REBUILD_INDEX_TYPE_ID = D.REBUILD_INDEX_TYPE_ID LEFT OUTER JOIN JETL_T_CONNECTION E ON A.CONNECTION_ID = E.CONNECTION_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.REBUILD_INDEX_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'REBUILD_INDEX') WHERE 1=1 ORDER BY REBUILD_INDEX_NAME";
			ResultSet rsConexao = stmt.executeQuery(strSQL);
			while(rsConexao.next()) {
				rebuildIndex = new RebuildIndex();
				rebuildIndex.setRebuildIndexID(rsConexao.getInt("REBUILD_INDEX_ID"));
				rebuildIndex.setRebuildIndexName(rsConexao.getString("REBUILD_INDEX_NAME"));
				rebuildIndex.setDsQuery(rsConexao.getString("DS_QUERY"));
				rebuildIndex.setSchemaName(rsConexao.getString("SCHEMA_NAME"));
				rebuildIndex.setTableName(rsConexao.getString("TABLE_NAME"));
				rebuildIndex.setIndexName(rsConexao.getString("INDEX_NAME"));
				rebuildIndex.setRebuildIndexTypeID(rsConexao.getInt("REBUILD_INDEX_TYPE_ID"));
				rebuildIndex.setRebuildIndexType(rsConexao.getString("REBUILD_INDEX_TYPE"));
				rebuildIndex.setFgAtv(rsConexao.getString("FG_ATV"));
				rebuildIndex.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				rebuildIndex.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				rebuildIndex.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				rebuildIndex.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// The display name falls back to the login when the user's full name is null or
				// empty; the same rule applies to the modifier below.
				rebuildIndex.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")) ? rsConexao.getString("CREATED_BY_FULL_NAME"): rsConexao.getString("CREATED_BY"));
				rebuildIndex.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				rebuildIndex.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				rebuildIndex.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")) ? rsConexao.getString("MODIFIED_BY_FULL_NAME"): rsConexao.getString("MODIFIED_BY"));
				rebuildIndex.setFlgLocked((rsConexao.getString("FLG_LOCKED") == null)?"N":rsConexao.getString("FLG_LOCKED"));
				lstRebuildIndex.add(rebuildIndex);
			}
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstRebuildIndex);
		return strReturn;
	}

	/**
	 * Builds a filtered query from the non-empty map entries and returns the matches as JSON. If
	 * jobLinked is S, each result also carries its linked jobs. Errors are logged and yield the
	 * rows read so far.
	 */
	@SuppressWarnings("unchecked")
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		LinkedList<RebuildIndex> lstRebuildIndex = new LinkedList<RebuildIndex>();
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) { // $codepro.audit.disable declaredExceptions
			connSQL.setAutoCommit(false);
			String strSQL = "";
			RebuildIndex oRebuildIndex;

			// A non-empty modifiedDate switches the source to the history table
			// JETL_H_REBUILD_INDEX, so the filter can match a past version by its modification
			// time.
			if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
				strSQL = "SELECT A.REBUILD_INDEX_ID, A.REBUILD_INDEX_NAME, A.DS_QUERY, A.SCHEMA_NAME, A.TABLE_NAME, A.INDEX_NAME, A.REBUILD_INDEX_TYPE_ID, D.SHDESC REBUILD_INDEX_TYPE, A.FG_ATV, A.CONNECTION_ID, E.CONNECTION_NAME, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_H_REBUILD_INDEX A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_R_REBUILD_INDEX_TYPE D ON A.REBUILD_INDEX_TYPE_ID = D.REBUILD_INDEX_TYPE_ID LEFT OUTER JOIN JETL_T_CONNECTION E ON A.CONNECTION_ID = E.CONNECTION_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.REBUILD_INDEX_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'REBUILD_INDEX') WHERE 1=1 ";
			} else {
				strSQL = "SELECT A.REBUILD_INDEX_ID, A.REBUILD_INDEX_NAME, A.DS_QUERY, A.SCHEMA_NAME, A.TABLE_NAME, A.INDEX_NAME, A.REBUILD_INDEX_TYPE_ID, D.SHDESC REBUILD_INDEX_TYPE, A.FG_ATV, A.CONNECTION_ID, E.CONNECTION_NAME, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_T_REBUILD_INDEX A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_R_REBUILD_INDEX_TYPE D ON A.REBUILD_INDEX_TYPE_ID = D.REBUILD_INDEX_TYPE_ID LEFT OUTER JOIN JETL_T_CONNECTION E ON A.CONNECTION_ID = E.CONNECTION_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.REBUILD_INDEX_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'REBUILD_INDEX') WHERE 1=1 ";
			}
			for (Object strKeyJson: mapJsonObj.keySet()) {
				if ((mapJsonObj.get(strKeyJson) != null) && (!mapJsonObj.get(strKeyJson).toString().equals(""))) {
					if (strKeyJson.toString().equals("rebuildIndexID")) {
						strSQL += " AND A.REBUILD_INDEX_ID = ?";
					} else if (strKeyJson.toString().equals("rebuildIndexName")) {
						strSQL += " AND A.REBUILD_INDEX_NAME LIKE ?";
					} else if (strKeyJson.toString().equals("rebuildIndexTableName")) {
						strSQL += " AND A.TABLE_NAME LIKE ?";
					} else if (strKeyJson.toString().equals("rebuildIndexIndexName")) {
						strSQL += " AND A.INDEX_NAME LIKE ?";
					} else if (strKeyJson.toString().equals("rebuildIndexFgAtv")) {
						strSQL += " AND A.FG_ATV = ?";
					} else if (strKeyJson.toString().equals("rebuildIndexDSQuery")) {
						strSQL += " AND A.DS_QUERY LIKE ?";
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						strSQL += " AND A.MODIFIED_DATE = ?";
					}
				}
			}
			// LIMIT is appended directly, so the clause follows the database's LIMIT syntax.
			strSQL += " LIMIT " + maxRecords;
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			// This pass walks the same key set in the same order as the first and binds parameter
			// countParameters for each clause added there; with the example above it binds %cust%
			// then S.
			for (Object strKeyJson: mapJsonObj.keySet()) {
				if ((mapJsonObj.get(strKeyJson) != null) && (!mapJsonObj.get(strKeyJson).toString().equals(""))) {
					if (strKeyJson.toString().equals("rebuildIndexID")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("rebuildIndexName")) {
						// The LIKE filters wrap the value in %, so the match is a substring match;
						// % or _ typed by the user still act as wildcards.
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("rebuildIndexTableName")) {
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("rebuildIndexIndexName")) {
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("rebuildIndexFgAtv")) {
						pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
						countParameters++;
					} else if (strKeyJson.toString().equals("rebuildIndexDSQuery")) {
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						// modifiedDate must match yyyy-MM-dd HH:mm:ss. A parse failure throws
						// ParseException, which the outer catch logs, and an empty list is
						// returned.
						pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}
				}
			}

			ResultSet rsConexao = pstmt.executeQuery();
			int countRecords = 0;
			while(rsConexao.next()) {
				oRebuildIndex = new RebuildIndex();
				oRebuildIndex.setRebuildIndexID(rsConexao.getInt("REBUILD_INDEX_ID"));
				oRebuildIndex.setRebuildIndexName(rsConexao.getString("REBUILD_INDEX_NAME"));
				oRebuildIndex.setDsQuery(rsConexao.getString("DS_QUERY"));
				oRebuildIndex.setSchemaName(rsConexao.getString("SCHEMA_NAME"));
				oRebuildIndex.setTableName(rsConexao.getString("TABLE_NAME"));
				oRebuildIndex.setIndexName(rsConexao.getString("INDEX_NAME"));
				oRebuildIndex.setRebuildIndexTypeID(rsConexao.getInt("REBUILD_INDEX_TYPE_ID"));
				oRebuildIndex.setRebuildIndexType(rsConexao.getString("REBUILD_INDEX_TYPE"));
				oRebuildIndex.setFgAtv(rsConexao.getString("FG_ATV"));
				oRebuildIndex.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				oRebuildIndex.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				oRebuildIndex.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				oRebuildIndex.setCreatedBy(rsConexao.getString("CREATED_BY"));
				oRebuildIndex.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")) ? rsConexao.getString("CREATED_BY_FULL_NAME"): rsConexao.getString("CREATED_BY"));
				oRebuildIndex.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				oRebuildIndex.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				oRebuildIndex.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")) ? rsConexao.getString("MODIFIED_BY_FULL_NAME"): rsConexao.getString("MODIFIED_BY"));
				oRebuildIndex.setFlgLocked((rsConexao.getString("FLG_LOCKED") == null)?"N":rsConexao.getString("FLG_LOCKED"));
				// Only the exact value S triggers the job lookup, one JobDAO call per row.
				if ((mapJsonObj.get("jobLinked") != null) && (!mapJsonObj.get("jobLinked").toString().equals("")) && (mapJsonObj.get("jobLinked").toString().equals("S"))) {
					JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
					// These puts go into the caller's filter map, so the map gains jobTypeName and
					// jobCommand. jobCommand is overwritten with each row's ID before the lookup.
					mapJsonObj.put("jobTypeName", "REBUILD_INDEX");
					mapJsonObj.put("jobCommand", oRebuildIndex.getRebuildIndexID());
					oRebuildIndex.setJobLinked(jobDAO.getByFilter(mapJsonObj));
				}
				lstRebuildIndex.add(oRebuildIndex);
				countRecords++;
				// A second cap alongside the SQL LIMIT stops the loop once the count passes
				// maxRecords.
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
		String strReturn = gson.toJson(lstRebuildIndex);
		return strReturn;
	}

	/**
	 * Maps the JSON keys onto a new entity and delegates to save(RebuildIndex). The parsing here
	 * is outside any try, so a missing key or a non-numeric ID throws to the caller instead of
	 * filling the message. An ID of 0 creates a new row.
	 */
	public RebuildIndex save(LinkedHashMap<?, ?> mapJsonObj) {
		rebuildIndex = new RebuildIndex();
		rebuildIndex.setRebuildIndexID(Integer.parseInt(mapJsonObj.get("rebuildIndexID").toString()));
		rebuildIndex.setRebuildIndexName(mapJsonObj.get("rebuildIndexName").toString());
		rebuildIndex.setDsQuery(mapJsonObj.get("rebuildIndexDSQuery").toString());
		rebuildIndex.setSchemaName(mapJsonObj.get("rebuildIndexSchemaName").toString());
		rebuildIndex.setTableName(mapJsonObj.get("rebuildIndexTableName").toString());
		rebuildIndex.setIndexName(mapJsonObj.get("rebuildIndexIndexName").toString());
		rebuildIndex.setRebuildIndexTypeID(Integer.parseInt(mapJsonObj.get("rebuildIndexTypeID").toString()));
		rebuildIndex.setFgAtv(mapJsonObj.get("rebuildIndexFgAtv").toString());
		rebuildIndex.setConnectionID(Integer.parseInt(mapJsonObj.get("rebuildIndexConnectionID").toString()));
		// The stored MODIFIED_BY comes from strUserName in save, not from this value.
		rebuildIndex.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		rebuildIndex = save(this.rebuildIndex);
		return rebuildIndex;
	}

	/**
	 * Deletes one ID or a list of IDs, and returns JSON of the processed entities. Each ID is
	 * committed on its own, so when one fails the earlier deletions stay and the list ends with
	 * the failing entity carrying its message.
	 */
	public String delete(LinkedHashMap mapJsonObj) {
		ArrayList<RebuildIndex> lstRebuildIndexResult = new ArrayList<RebuildIndex>();
		ArrayList<Integer> arrRebuildIndexID = new ArrayList<Integer>();

		// The array form takes precedence. Its elements are cast to Long, the type json-simple
		// uses for parsed integers, then narrowed to int.
		if (mapJsonObj.containsKey("arrRebuildIndexID")) {
			JSONArray jsonArrayTmp = (JSONArray)mapJsonObj.get("arrRebuildIndexID");
			for (int i = 0; i < jsonArrayTmp.size(); i++) {
				arrRebuildIndexID.add(((Long)jsonArrayTmp.get(i)).intValue());
			}
		} else {
			// Without arrRebuildIndexID, rebuildIndexID must be present and numeric; otherwise the
			// exception escapes, since this runs before the try.
			arrRebuildIndexID.add(Integer.parseInt(mapJsonObj.get("rebuildIndexID").toString()));
		}
		rebuildIndex = new RebuildIndex();

		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) { // $codepro.audit.disable declaredExceptions
			// Each ID gets a fresh entity in the shared field, so saveHistory and the lock check
			// target the current ID.
			for (int rebuildIndexCount = 0; rebuildIndexCount < arrRebuildIndexID.size(); rebuildIndexCount++) {
				rebuildIndex = new RebuildIndex();
				rebuildIndex.setRebuildIndexID(arrRebuildIndexID.get(rebuildIndexCount));
				connSQL.setAutoCommit(false);

				// check lock
				Statement stmtJob = connSQL.createStatement();
				ResultSet rsJob;
				try {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'REBUILD_INDEX' WHERE COMMAND = '" + rebuildIndex.getRebuildIndexID() + "'");
				} catch (Exception e) {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'REBUILD_INDEX' WHERE dbms_lob.compare(COMMAND, to_clob('" + rebuildIndex.getRebuildIndexID() + "')) = 0");
				}

				// Same lock rule as in save: a job for this ID locked by another user stops the
				// whole loop, and later IDs are not attempted.
				while(rsJob.next()) {
					String lockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
					logger.debug("lockedUser: " + lockedUser);
					logger.debug("userName: " + strUserName);
					if (!lockedUser.toLowerCase().equals("")) {
						if (! lockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase()) ) {
							throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[] {JiangUtilsV2.messageFormat("13.16"), lockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), lockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1]}));
						}
					}
				}
				rsJob.close();
				rsJob = null;
				stmtJob.close();
				stmtJob = null;

				// delete rebuild index
				saveHistory(connSQL);

				// saveHistory has just copied the row into history, so the last state of a deleted
				// index stays readable there.
				strCommand = "DELETE FROM JETL_T_REBUILD_INDEX WHERE REBUILD_INDEX_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, rebuildIndex.getRebuildIndexID());

				startTime = System.currentTimeMillis();
				pstmt.execute();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

				startTime = System.currentTimeMillis();
				// Committing inside the loop makes the history copy and the delete for this ID
				// durable before the next ID is tried.
				connSQL.commit();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				lstRebuildIndexResult.add(rebuildIndex);
			}
			if ((connSQL != null) && (!connSQL.isClosed())) {
				connSQL.close();
			}
		} catch (Exception ex) {
			// rebuildIndex here is the entity of the ID being processed when the failure happened,
			// so the message is attached to that ID.
			logger.error("Error - " + ex.toString());
			rebuildIndex.setMessage(ex.toString());
			lstRebuildIndexResult.add(rebuildIndex);
		}
		String strReturn = gson.toJson(lstRebuildIndexResult);
		return strReturn;
	}

	/**
	 * Returns up to maxRows history entries for one rebuild index, newest first, as JSON. Both
	 * rebuildIndexID and maxRows are required; a missing key throws inside the try and yields an
	 * empty list.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		LinkedList<RebuildIndexModificationHistory> lstRebuildIndexHistoryModification = new LinkedList<RebuildIndexModificationHistory>();

		RebuildIndexModificationHistory rebuildIndexModificationHistory;
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) { // $codepro.audit.disable declaredExceptions
			connSQL.setAutoCommit(false);

			// The query reads only the history table, so an index that was never updated or
			// deleted has no entries.
			String strSQL = "SELECT A.REBUILD_INDEX_ID ID, A.REBUILD_INDEX_NAME NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_REBUILD_INDEX A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE A.REBUILD_INDEX_ID = ? ORDER BY A.MODIFIED_DATE DESC";

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;

			// The ID is bound as a string, so the database converts it for the comparison with
			// REBUILD_INDEX_ID.
			pstmt.setString(countParameters, mapJsonObj.get("rebuildIndexID").toString());

			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

			ResultSet rsConexao = pstmt.executeQuery();
			// The size test caps the list at maxRows; with maxRows 0 the list stays empty.
			while(rsConexao.next() && (lstRebuildIndexHistoryModification.size() < maxRows)) {
				rebuildIndexModificationHistory = new RebuildIndexModificationHistory();
				rebuildIndexModificationHistory.setRebuildIndexID(rsConexao.getInt("ID"));
				rebuildIndexModificationHistory.setRebuildIndexName(rsConexao.getString("NAME"));
				rebuildIndexModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				rebuildIndexModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Unlike the other readers, this fallback to the login applies only when the full
				// name is null, so an empty full name stays empty.
				rebuildIndexModificationHistory.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null)?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
				rebuildIndexModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				rebuildIndexModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				rebuildIndexModificationHistory.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null)?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
				lstRebuildIndexHistoryModification.add(rebuildIndexModificationHistory);
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstRebuildIndexHistoryModification);
		return strReturn;
	}
}
