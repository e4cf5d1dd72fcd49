/*
 * Stores and reads source system module records over JDBC, writing to JETL_R_SOURCE_SYSTEM_MODULE
 * and copying earlier row states into JETL_H_SOURCE_SYSTEM_MODULE. Each public method opens its
 * own connection from the map given to the constructor, turns off auto-commit, and either commits
 * or logs the exception. Updates and deletes first call saveHistory on the same connection, so the
 * history copy and the change commit together. Read methods return Gson JSON arrays. The instance
 * keeps the current module, SQL text and timings in fields that every call reuses, so saveHistory
 * relies on sourceSystemModule being set before it runs.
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class SourceSystemModuleDAO {
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	SourceSystemModule sourceSystemModule;
	String strMessage = "";
	JiangUtils jUtils;
	/**
	 * Dates in the returned JSON are written in ISO form with milliseconds and a zone offset, for
	 * example 2020-01-31T14:05:09.123Z.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	String strServidor = "localhost", strPort = "4444";
	/**
	 * Caps the rows returned by getByFilterJSON, both through the SQL LIMIT clause and the read
	 * loop.
	 */
	int maxRecords = 100;

	/**
	 * The map must hold "homeDir", which is passed to both JiangUtils and every getConnection
	 * call, and the user name is written into the CREATED_BY and MODIFIED_BY columns.
	 */
	public SourceSystemModuleDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		// If the hostname or port key is absent, HashMap.get returns null, so these fields become
		// null rather than keeping the defaults set above.
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
	}

	/**
	 * Inserts when the module ID is 0 and otherwise updates. The same object is returned in both
	 * cases, carrying the generated ID after an insert or an exception text in its message after a
	 * failure.
	 */
	public SourceSystemModule save(SourceSystemModule _sourceSystemModule) {
		this.sourceSystemModule = _sourceSystemModule;
		try (java.sql.Connection connSQL = jUtils.getConnection(0, this.mapConnection,
				this.mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			PreparedStatement pstmt;

			if (sourceSystemModule.getSourceSystemModuleID() == 0) {
				strCommand = "INSERT INTO JETL_R_SOURCE_SYSTEM_MODULE"
						+ " (SHDESC, SOURCE_SYSTEM_ID, EXTERNAL_SOURCE_SYSTEM_MODULE_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ( ?, ?, ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();

				// Naming SOURCE_SYSTEM_MODULE_ID as the generated-key column lets getGeneratedKeys
				// return the new ID, which is then written back into the module.
				pstmt = connSQL.prepareStatement(strCommand, new String[] { "SOURCE_SYSTEM_MODULE_ID" });

				pstmt.setString(1, this.sourceSystemModule.getShdesc());
				pstmt.setInt(2, this.sourceSystemModule.getSourceSystemID());
				pstmt.setString(3, this.sourceSystemModule.getExternalSourceSystemModuleID());
				// Created and modified stamps come from two separate clock reads, so they can
				// differ by a millisecond or so.
				pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(5, this.strUserName);
				pstmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(7, this.strUserName);
				pstmt.execute();
				ResultSet rs = pstmt.getGeneratedKeys();
				// The insert is expected to yield exactly one key row. If it does not, rs.getInt
				// throws and the catch block records the error on the module.
				rs.next();
				this.sourceSystemModule.setSourceSystemModuleID(rs.getInt(1));
				rs.close();
				rs = null;
			} else {

				connSQL.setAutoCommit(false);
				// The current row is copied to history before it is overwritten. Both statements
				// share this connection's transaction, so either both persist at the commit below
				// or neither does.
				saveHistory(connSQL);

				strCommand = "UPDATE JETL_R_SOURCE_SYSTEM_MODULE SET SHDESC = ?, "
						+ "SOURCE_SYSTEM_ID = ?, EXTERNAL_SOURCE_SYSTEM_MODULE_ID = ?, MODIFIED_DATE"
						+ " = ?, MODIFIED_BY = ? WHERE SOURCE_SYSTEM_MODULE_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();

				pstmt = connSQL.prepareStatement(strCommand);

				pstmt.setString(1, this.sourceSystemModule.getShdesc());
				pstmt.setInt(2, this.sourceSystemModule.getSourceSystemID());
				pstmt.setString(3, this.sourceSystemModule.getExternalSourceSystemModuleID());
				pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(5, this.strUserName);
				pstmt.setInt(6, this.sourceSystemModule.getSourceSystemModuleID());
				pstmt.execute();
			}
			// A single commit covers the insert, or the history copy plus the update in the other
			// branch.
			connSQL.commit();
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch (Exception e) {
			logger.error(JiangUtilsV2.messageFormat("1.32", e.toString()));
			// Callers detect failure through the module's message, since no exception leaves this
			// method.
			this.sourceSystemModule.setMessage(e.toString());
		}
		return this.sourceSystemModule;
	}

	/**
	 * Copies the row whose ID matches this.sourceSystemModule into the history table. It keeps the
	 * creation columns but stamps MODIFIED_DATE and MODIFIED_BY with now and the current user, so
	 * each history row records who replaced or deleted that state. If no row matches, nothing is
	 * inserted. Errors propagate to the caller, which owns the commit.
	 */
	public void saveHistory(java.sql.Connection connSQL) throws Exception {
		this.strCommand = "INSERT INTO JETL_H_SOURCE_SYSTEM_MODULE (SOURCE_SYSTEM_MODULE_ID, "
				+ "SHDESC, SOURCE_SYSTEM_ID, EXTERNAL_SOURCE_SYSTEM_MODULE_ID, "
				+ "CREATED_DATE, CREATED_BY, MODIFIED_DATE, "
				+ "MODIFIED_BY) SELECT SOURCE_SYSTEM_MODULE_ID, SHDESC, "
				+ "SOURCE_SYSTEM_ID, EXTERNAL_SOURCE_SYSTEM_MODULE_ID, CREATED_DATE"
				+ ", CREATED_BY, ?, ? FROM JETL_R_SOURCE_SYSTEM_MODULE WHERE "
				+ "SOURCE_SYSTEM_MODULE_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", this.strCommand));

		PreparedStatement pstmt = connSQL.prepareStatement(this.strCommand);
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, this.strUserName);
		pstmt.setInt(3, this.sourceSystemModule.getSourceSystemModuleID());
		this.startTime = System.currentTimeMillis();
		pstmt.execute();
		this.endTime = System.currentTimeMillis();
		this.elapsed = this.endTime - this.startTime;

		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(this.elapsed)));
		pstmt.close();
	}

	/**
	 * Returns every module as a JSON array ordered by name. If an error occurs, the message is
	 * logged and the JSON holds whatever rows were read before it, often just "[]".
	 */
	public String getAllJSON() {

		LinkedList<SourceSystemModule> lstSourceSystemModule = new LinkedList<SourceSystemModule>();
		try (java.sql.Connection connSQL = this.jUtils.getConnection(0, this.mapConnection,
				this.mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();
			// The LEFT OUTER JOIN keeps modules whose source system ID has no match, and
			// SOURCE_SYSTEM is null for those.
			String strSQL = "SELECT A.SOURCE_SYSTEM_MODULE_ID, A.SHDESC, A."
					+ "SOURCE_SYSTEM_ID, B.SHDESC SOURCE_SYSTEM, A."
					+ "EXTERNAL_SOURCE_SYSTEM_MODULE_ID FROM JETL_R_SOURCE_SYSTEM_MODULE A "
					+ "LEFT OUTER JOIN JETL_R_SOURCE_SYSTEM B ON A.SOURCE_SYSTEM_ID = B."
					+ "SOURCE_SYSTEM_ID ORDER BY A.SHDESC";
			ResultSet rsConexao = stmt.executeQuery(strSQL);
			while (rsConexao.next()) {
				SourceSystemModule sourceSystemModule = new SourceSystemModule();
				sourceSystemModule.setSourceSystemModuleID(rsConexao.getInt("SOURCE_SYSTEM_MODULE_ID"));
				sourceSystemModule.setShdesc(rsConexao.getString("SHDESC"));
				sourceSystemModule.setSourceSystemID(rsConexao.getInt("SOURCE_SYSTEM_ID"));
				sourceSystemModule.setSourceSystem(rsConexao.getString("SOURCE_SYSTEM"));
				sourceSystemModule
						.setExternalSourceSystemModuleID(rsConexao.getString("EXTERNAL_SOURCE_SYSTEM_MODULE_ID"));
				lstSourceSystemModule.add(sourceSystemModule);
			}
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;
		} catch (Exception e) {
			logger.error("Error - " + e.toString());
		}
		String _strReturn = gson.toJson(lstSourceSystemModule);
		return _strReturn;
	}

	/**
	 * Builds a filtered query from the map's non-empty values. The keys it recognises are
	 * sourceSystemModuleID, sourceSystemModuleShdesc, sourceSystemID and modifiedDate, and any
	 * other key is ignored. Results are returned as JSON, and a parse or SQL error yields "[]"
	 * after logging.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {

		LinkedList<SourceSystemModule> lstSourceSystemModule = new LinkedList<SourceSystemModule>();
		try (java.sql.Connection connSQL = this.jUtils.getConnection(0, this.mapConnection,
				this.mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "";
			// a modification date filter searches the history table
			if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
				// A non-empty modifiedDate switches the source to the history table, so the filter
				// matches past states rather than the current row.
				strSQL = "SELECT A.SOURCE_SYSTEM_MODULE_ID, A.SHDESC, A.SOURCE_SYSTEM_ID, D.SHDESC SOURCE_SYSTEM, "
						+ "A.EXTERNAL_SOURCE_SYSTEM_MODULE_ID, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, "
						+ "A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
						+ "FROM JETL_H_SOURCE_SYSTEM_MODULE A "
						+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_R_SOURCE_SYSTEM D ON A.SOURCE_SYSTEM_ID = D.SOURCE_SYSTEM_ID "
						+ "WHERE 1=1 ";
			} else {
				strSQL = "SELECT A.SOURCE_SYSTEM_MODULE_ID, A.SHDESC, A.SOURCE_SYSTEM_ID, D.SHDESC SOURCE_SYSTEM, "
						+ "A.EXTERNAL_SOURCE_SYSTEM_MODULE_ID, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, "
						+ "A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
						+ "FROM JETL_R_SOURCE_SYSTEM_MODULE A "
						+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_R_SOURCE_SYSTEM D ON A.SOURCE_SYSTEM_ID = D.SOURCE_SYSTEM_ID "
						+ "WHERE 1=1 ";
			}
			// The first pass appends one placeholder clause per usable key in the map's iteration
			// order. The binding pass below must test the same keys with the same conditions in
			// the same order, or values land on the wrong placeholders.
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("sourceSystemModuleID") == true) {
						strSQL += " AND A.SOURCE_SYSTEM_MODULE_ID = ?";
					} else if (strKeyJson.toString().equals("sourceSystemModuleShdesc") == true) {
						strSQL += " AND A.SHDESC LIKE ?";
					} else if (strKeyJson.toString().equals("sourceSystemID") == true) {
						strSQL += " AND A.SOURCE_SYSTEM_ID = ?";
					} else if (strKeyJson.toString().equals("modifiedDate") == true) {
						strSQL += " AND A.MODIFIED_DATE = ?";
					}
				}
			}
			// The LIMIT clause is appended after all WHERE clauses. With the default of 100, the
			// query returns at most 100 rows.
			strSQL += " LIMIT " + maxRecords;
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			// Binding walks the same LinkedHashMap again, so the order matches the first pass. For
			// example, {"sourceSystemModuleShdesc":"crm","sourceSystemID":"3"} binds parameter 1
			// to "%crm%" and parameter 2 to 3.
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("sourceSystemModuleID") == true) {
						// A value that is not an integer throws NumberFormatException here, which
						// the catch block turns into an empty result.
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("sourceSystemModuleShdesc") == true) {
						// Wrapping the value in % turns the LIKE into a substring match anywhere
						// in the name.
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("sourceSystemID") == true) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("modifiedDate") == true) {
						// The date must be in the form yyyy-MM-dd HH:mm:ss and is compared with =,
						// so only rows stamped at exactly that second match.
						pstmt.setTimestamp(countParameters,
								new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
										.parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}
				}
			}
			ResultSet rsConexao = pstmt.executeQuery();
			int countRecords = 0;
			while (rsConexao.next()) {
				SourceSystemModule sourceSystemModule = new SourceSystemModule();
				sourceSystemModule.setSourceSystemModuleID(rsConexao.getInt("SOURCE_SYSTEM_MODULE_ID"));
				sourceSystemModule.setShdesc(rsConexao.getString("SHDESC"));
				sourceSystemModule.setSourceSystemID(rsConexao.getInt("SOURCE_SYSTEM_ID"));
				// Null source system, external ID and full names become "" so the JSON carries
				// empty strings instead of omitting the fields. Dates and logins stay as read.
				sourceSystemModule.setSourceSystem(rsConexao.getString("SOURCE_SYSTEM") != null ? rsConexao.getString("SOURCE_SYSTEM") : "");
				sourceSystemModule.setExternalSourceSystemModuleID(rsConexao.getString("EXTERNAL_SOURCE_SYSTEM_MODULE_ID") != null ? rsConexao.getString("EXTERNAL_SOURCE_SYSTEM_MODULE_ID") : "");
				sourceSystemModule.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				sourceSystemModule.setCreatedBy(rsConexao.getString("CREATED_BY"));
				sourceSystemModule.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : "");
				sourceSystemModule.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				sourceSystemModule.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				sourceSystemModule.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : "");
				lstSourceSystemModule.add(sourceSystemModule);
				countRecords++;
				if (countRecords > this.maxRecords)
					break;
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception e) {
			logger.error("Error - " + e.toString());
		}
		String _strReturn = gson.toJson(lstSourceSystemModule);
		return _strReturn;
	}

	/**
	 * Maps request JSON onto a module and delegates to save(SourceSystemModule). The keys
	 * sourceSystemModuleID, sourceSystemModuleShdesc and modifiedBy are required, and an absent
	 * one throws NullPointerException to the caller because this code sits outside any try. A
	 * missing sourceSystemID defaults to 0, and a missing external ID defaults to "".
	 */
	public SourceSystemModule save(LinkedHashMap<?, ?> mapJsonObj) {
		sourceSystemModule = new SourceSystemModule();
		sourceSystemModule.setSourceSystemModuleID(Integer.parseInt(mapJsonObj.get("sourceSystemModuleID").toString()));
		sourceSystemModule.setShdesc(mapJsonObj.get("sourceSystemModuleShdesc").toString());
		sourceSystemModule.setSourceSystemID(Integer.parseInt(mapJsonObj.get("sourceSystemID") != null ? mapJsonObj.get("sourceSystemID").toString() : "0"));
		sourceSystemModule.setExternalSourceSystemModuleID(mapJsonObj.get("sourceSystemModuleExternalSourceSystemModuleID") != null ? mapJsonObj.get("sourceSystemModuleExternalSourceSystemModuleID").toString() : "");
		// The modifiedBy value is kept only on the object. The MODIFIED_BY column written by save
		// comes from strUserName.
		sourceSystemModule.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		sourceSystemModule = save(sourceSystemModule);
		return sourceSystemModule;
	}
	
	/**
	 * Deletes the module named by sourceSystemModuleID after copying its current row to history.
	 * The copy and the delete share this connection's transaction, so a failure before the commit
	 * leaves both uncommitted. The result is the module as JSON, holding only its ID plus a
	 * message if an error occurred.
	 */
	public String delete( LinkedHashMap mapJsonObj ) {
		sourceSystemModule = new SourceSystemModule();
		sourceSystemModule.setSourceSystemModuleID(Integer.parseInt(mapJsonObj.get("sourceSystemModuleID").toString()));
		try (java.sql.Connection connSQL = jUtils.getConnection(0, this.mapConnection,
				this.mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			
			// saveHistory reads sourceSystemModule, which was set just above, so the history row
			// is taken from the record about to be deleted.
			saveHistory( connSQL );

			strCommand = "DELETE FROM JETL_R_SOURCE_SYSTEM_MODULE WHERE SOURCE_SYSTEM_MODULE_ID = ?";
		    logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		    PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		    pstmt.setInt(1, sourceSystemModule.getSourceSystemModuleID());
		    startTime = System.currentTimeMillis();
		    pstmt.execute();
		    endTime = System.currentTimeMillis();
		    elapsed = endTime - startTime;
		    logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		    pstmt.close();
			
		    logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			startTime = System.currentTimeMillis();
			// The commit is timed separately from the delete, so the last duration logged is the
			// commit time alone.
			connSQL.commit();
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch (Exception e) {
			logger.error("Error - " + e.toString());
			sourceSystemModule.setMessage(e.toString());
		}
		String _strReturn = gson.toJson(sourceSystemModule);
		return _strReturn;
	}

	/**
	 * Returns up to maxRows history rows for one module, newest first. Both sourceSystemModuleID
	 * and maxRows are read inside the try, so a missing or non-numeric value returns the exception
	 * text instead of JSON.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {

		int maxRows = 0;
		LinkedList<SourceSystemModuleModificationHistory> lstSourceSystemModuleHistoryModification = new LinkedList<SourceSystemModuleModificationHistory>();
		try (java.sql.Connection connSQL = jUtils.getConnection(0, this.mapConnection,
				this.mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "";
			strSQL = "SELECT A.SOURCE_SYSTEM_MODULE_ID ID, A.SHDESC NAME,"
					+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME "
					+ "CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
					+ "FROM JETL_H_SOURCE_SYSTEM_MODULE A LEFT OUTER JOIN JETL_T_USER B ON A."
					+ "CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A."
					+ "MODIFIED_BY = C.LOGIN WHERE A.SOURCE_SYSTEM_MODULE_ID"
					+ " = ? ORDER BY A.MODIFIED_DATE DESC";
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			// The ID is bound as a string, and the database converts it for the comparison with
			// the ID column.
			pstmt.setString(countParameters, mapJsonObj.get("sourceSystemModuleID").toString());
			maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
			ResultSet rsConexao = pstmt.executeQuery();
			while (rsConexao.next()) {
				// Because rows arrive ordered by MODIFIED_DATE descending, stopping at maxRows
				// keeps the most recent entries. With maxRows 5 and 12 history rows, the 5 newest
				// are returned, and a maxRows of 0 or less gives "[]".
				if (lstSourceSystemModuleHistoryModification.size() < maxRows) {
					SourceSystemModuleModificationHistory sourceSystemModuleModificationHistory = new SourceSystemModuleModificationHistory();
					sourceSystemModuleModificationHistory.setSourceSystemModuleID(rsConexao.getInt("ID"));
					sourceSystemModuleModificationHistory.setShdesc(rsConexao.getString("NAME"));
					sourceSystemModuleModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					sourceSystemModuleModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
					// When the login has no matching user row, the login itself stands in for the
					// full name.
					sourceSystemModuleModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
					sourceSystemModuleModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					sourceSystemModuleModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					sourceSystemModuleModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
					lstSourceSystemModuleHistoryModification.add(sourceSystemModuleModificationHistory);
				} else {
					break;
				}
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception e) {
			logger.error("Error - " + e.toString());
			// On failure, the exception's text is returned instead of a JSON array, so callers
			// must tell the two apart.
			return e.toString();
		}
		String _strReturn = gson.toJson(lstSourceSystemModuleHistoryModification);
		return _strReturn;
	}
}
