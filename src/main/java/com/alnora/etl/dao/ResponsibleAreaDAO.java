/*
 * Reads and writes responsible-area rows in JETL_R_RESPONSIBLE_AREA and keeps snapshots in
 * JETL_H_RESPONSIBLE_AREA. Each public method opens its own connection through jUtils, runs its
 * SQL and returns either the entity or a Gson JSON string. Writes go through save or delete; both
 * copy the current row to history with saveHistory on the same connection before changing it, then
 * commit once. saveHistory reads the instance field responsibleArea, so that field must hold the
 * target ID before it is called, and calls on one instance share the command, timer and entity
 * fields. Errors are logged and either stored in the entity's message or turned into an empty or
 * partial JSON list.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/** Data Access Object para a entidade  {@link ResponsibleArea} */
public class ResponsibleAreaDAO {

	/**
	 * Connection settings passed unchanged to every getConnection call; the constructor also reads
	 * the keys "homeDir", "jetl-core-hostname" and "porta" from it.
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * Login written to CREATED_BY and MODIFIED_BY on insert, to MODIFIED_BY on update, and to the
	 * history row's MODIFIED_BY; the constructor replaces this default.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger  = new Logger();
	String strCommand;
	/**
	 * Shared timers: saveHistory overwrites them during an update, which is why save resets
	 * startTime after calling it, so save's logged time covers only its own statement and the
	 * commit.
	 */
	long startTime, endTime, elapsed;
	/**
	 * Entity of the current save or delete; saveHistory takes the row ID from here rather than
	 * from a parameter.
	 */
	ResponsibleArea  responsibleArea;
	String strMessage = "";
	JiangUtils jUtils;
	/**
	 * One Gson instance serializes every JSON result; Timestamp fields come out in the pattern
	 * shown, with milliseconds and a zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	String strServidor = "localhost";
	String strPort = "4444";
	/**
	 * Row cap for getByFilterJSON, used both in the SQL LIMIT clause and in its read loop.
	 */
	int maxRecords = 100;

	public ResponsibleAreaDAO(HashMap<String , String> _mapConnection
													   , String _strUserName) {
		mapConnection = _mapConnection;
		strUserName = _strUserName;
		// A null map throws NullPointerException at the first get, before any field below is set.
		jUtils = new JiangUtils(_mapConnection
				, _strUserName
				, true
				, _mapConnection.get("homeDir")
				, false);
		// HashMap.get returns null for an absent key, so these fields become null if the map lacks
		// them.
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
	}


	/**
	 * Inserts when the ID is 0 and otherwise snapshots then updates; on any exception it logs,
	 * stores e.toString() in the entity's message and still returns the entity, so callers check
	 * the message to tell failure from success.
	 */
	public ResponsibleArea save(ResponsibleArea _responsibleArea) {
		responsibleArea = _responsibleArea;
		try(Connection connSQL = jUtils.getConnection(0 , mapConnection, mapConnection.get("homeDir") , Integer.MIN_VALUE)) {
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			PreparedStatement pstmt;
			ResultSet rs;
			if (responsibleArea.getResponsibleAreaID() == 0 ) {
				strCommand = "INSERT INTO JETL_R_RESPONSIBLE_AREA "
									+ "(SHDESC, RESPONSIBLE_NAME, EMAIL, MOBILE_NUMBER, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "
									+ "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4" , strCommand));
				// Turning off auto-commit makes the insert wait for the single commit after the
				// branch.
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				// Naming RESPONSIBLE_AREA_ID as the generated column lets getGeneratedKeys return
				// the new ID for this row.
				pstmt = connSQL.prepareStatement(strCommand, new String[]{"RESPONSIBLE_AREA_ID"});
				pstmt.setString(1, responsibleArea.getShdesc());
				pstmt.setString(2, responsibleArea.getResponsibleName());
				pstmt.setString(3, responsibleArea.getEmail());
				pstmt.setString(4, responsibleArea.getMobileNumber());
				// Created and modified stamps are both set to now, and both user columns use
				// strUserName, not any user held on the entity.
				pstmt.setTimestamp(5, new java.sql.Timestamp( System.currentTimeMillis()));
				pstmt.setString(6 , strUserName);
				pstmt.setTimestamp(7, new java.sql.Timestamp( System.currentTimeMillis()));
				pstmt.setString(8 , strUserName);
				pstmt.execute();
				rs = pstmt.getGeneratedKeys();
				rs.next();
				// The returned entity now carries the database ID; if the database assigned 42, a
				// later save of the same object takes the update branch.
				responsibleArea.setResponsibleAreaID(rs.getInt(1));
				rs.close();
				rs = null;
			} else {
				connSQL.setAutoCommit(false);
				// Running the snapshot first, on the same connection, stores the values as they
				// were before the UPDATE and lets the single commit cover both statements.
				saveHistory(connSQL);
				strCommand = "UPDATE JETL_R_RESPONSIBLE_AREA SET "
									+ "SHDESC = ?, "
									+ "RESPONSIBLE_NAME = ?, "
									+ "EMAIL = ?, "
									+ "MOBILE_NUMBER = ?, "
									+ "MODIFIED_DATE = ?, "
									+ "MODIFIED_BY = ? "
									+ "WHERE RESPONSIBLE_AREA_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4" , strCommand));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, responsibleArea.getShdesc());
				pstmt.setString(2, responsibleArea.getResponsibleName());
				pstmt.setString(3, responsibleArea.getEmail());
				pstmt.setString(4, responsibleArea.getMobileNumber());
				pstmt.setTimestamp(5, new java.sql.Timestamp( System.currentTimeMillis()));
				pstmt.setString(6 , strUserName);
				// If no row has this ID the UPDATE changes nothing and raises no error, though
				// saveHistory has likewise copied nothing.
				pstmt.setInt(7 , responsibleArea.getResponsibleAreaID());
				pstmt.execute();
			}
			connSQL.commit();
			endTime = System.currentTimeMillis();
			elapsed = endTime-startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed) ));
			// pstmt is assigned in both branches, so it can be closed here whichever path ran.
			pstmt.close();
			connSQL.close();
	         logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch (Exception e) {
			logger.error(JiangUtilsV2.messageFormat("1.32", e.toString()));
			responsibleArea.setMessage(e.toString());
		}
		return responsibleArea;
	}

	/**
	 * Copies the live row into history with INSERT ... SELECT, keeping its created fields and
	 * stamping MODIFIED_DATE as now and MODIFIED_BY as strUserName. It does not commit; the
	 * caller's commit makes it durable, and exceptions propagate to the caller's catch.
	 */
	public void saveHistory(Connection connSQL) throws Exception{
		strCommand = "INSERT INTO JETL_H_RESPONSIBLE_AREA "
							+ "(RESPONSIBLE_AREA_ID, SHDESC, RESPONSIBLE_NAME, EMAIL, MOBILE_NUMBER, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "
							+ "SELECT RESPONSIBLE_AREA_ID, SHDESC, RESPONSIBLE_NAME, EMAIL, MOBILE_NUMBER, CREATED_DATE, CREATED_BY, ?, ? "
							+ "FROM JETL_R_RESPONSIBLE_AREA "
							+ "WHERE RESPONSIBLE_AREA_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4" , strCommand));
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new java.sql.Timestamp( System.currentTimeMillis()));
		pstmt.setString(2 , strUserName);
		pstmt.setInt(3, responsibleArea.getResponsibleAreaID());
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime-startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed) ));
		pstmt.close();
	}

	/**
	 * Returns every live row ordered by SHDESC as a JSON array; audit columns are not selected, so
	 * those fields keep the defaults of a new ResponsibleArea.
	 */
	public String getAllJSON() {
		LinkedList<ResponsibleArea> lstResponsibleArea = new LinkedList<ResponsibleArea>();
		try(Connection connSQL = jUtils.getConnection(0 , mapConnection, mapConnection.get("homeDir") , Integer.MIN_VALUE)) {

			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();
			String strSQL = "SELECT RESPONSIBLE_AREA_ID, SHDESC, RESPONSIBLE_NAME, EMAIL, MOBILE_NUMBER "
				+ "FROM JETL_R_RESPONSIBLE_AREA "
				+ "ORDER BY SHDESC";
			ResultSet rsConexao = stmt.executeQuery(strSQL);
			while	(rsConexao.next()) {
				ResponsibleArea responsibleArea = new ResponsibleArea();
				responsibleArea.setResponsibleAreaID(rsConexao.getInt("RESPONSIBLE_AREA_ID"));
				responsibleArea.setShdesc(rsConexao.getString("SHDESC"));
				// Null name, email or mobile become "" so the JSON always carries strings for
				// these three fields.
				responsibleArea.setResponsibleName( rsConexao.getString("RESPONSIBLE_NAME") == null? "" : rsConexao.getString("RESPONSIBLE_NAME"));
				responsibleArea.setEmail( rsConexao.getString("EMAIL") == null? "" : rsConexao.getString("EMAIL"));
				responsibleArea.setMobileNumber( rsConexao.getString("MOBILE_NUMBER") == null? "" : rsConexao.getString("MOBILE_NUMBER"));
				lstResponsibleArea.add(responsibleArea);
			}
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;
		} catch (Exception e) {
			// After a failure the list holds whatever rows were read before it, so the result may
			// be "[]" or a partial array.
			logger.error("Error - " + e.toString());
		}
		String strReturn = gson.toJson(lstResponsibleArea);
		return strReturn;
	}


	/**
	 * A non-empty modifiedDate switches the query to the history table; otherwise it reads live
	 * rows. Results come back as a JSON array, "[]" on any error.
	 */
	public String getByFilterJSON(@SuppressWarnings("rawtypes") LinkedHashMap mapJsonObj) {
		LinkedList<ResponsibleArea> lstResponsibleArea = new LinkedList<ResponsibleArea>();
		try(Connection connSQL = jUtils.getConnection(0 , mapConnection, mapConnection.get("homeDir") , Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "";
			if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
				strSQL = "SELECT A.RESPONSIBLE_AREA_ID, A.SHDESC, A.RESPONSIBLE_NAME, A.EMAIL, A.MOBILE_NUMBER, "
									+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "
									+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
									+ "FROM JETL_H_RESPONSIBLE_AREA A "
									+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
									+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
									+ "WHERE 1=1 ";
			} else {
				strSQL = "SELECT A.RESPONSIBLE_AREA_ID, A.SHDESC, A.RESPONSIBLE_NAME, A.EMAIL, A.MOBILE_NUMBER, "
									+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "
									+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
									+ "FROM JETL_R_RESPONSIBLE_AREA A "
									+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
									+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
									+ "WHERE 1=1 ";
			}
			// This loop and the binding loop below walk the same keys in the same LinkedHashMap
			// order, so placeholder N always meets bind N; a filter added to one loop must be
			// added to the other. Example: {responsibleAreaShdesc:"fin", responsibleAreaID:"7"}
			// appends LIKE then "=", binding "%fin%" to 1 and 7 to 2; other keys add nothing.
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("responsibleAreaID")) {
						strSQL += " AND A.RESPONSIBLE_AREA_ID = ?";
					} else if (strKeyJson.toString().equals("responsibleAreaShdesc")) {
						strSQL += " AND A.SHDESC LIKE ?";
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						strSQL += " AND A.MODIFIED_DATE = ?";
					}
				}
			}
			strSQL += " LIMIT " + maxRecords;
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("responsibleAreaID")) {
						// A non-numeric ID throws NumberFormatException, which the catch turns
						// into "[]".
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("responsibleAreaShdesc")) {
						// Wrapping the value in % makes the LIKE match it anywhere within SHDESC.
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						// The value must match "yyyy-MM-dd HH:mm:ss", read in the JVM's default
						// time zone, and matches only exactly equal MODIFIED_DATE values; other
						// text throws ParseException.
						pstmt.setTimestamp(countParameters, new java.sql.Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}
				}
			}
			ResultSet rsConexao = pstmt.executeQuery();
			int countRecords = 0;
			while (rsConexao.next()) {
				ResponsibleArea responsibleArea = new ResponsibleArea();
				responsibleArea.setResponsibleAreaID(rsConexao.getInt("RESPONSIBLE_AREA_ID"));
				responsibleArea.setShdesc(rsConexao.getString("SHDESC"));
				responsibleArea.setResponsibleName(rsConexao.getString("RESPONSIBLE_NAME") == null ? "" : rsConexao.getString("RESPONSIBLE_NAME"));
				responsibleArea.setEmail(rsConexao.getString("EMAIL") == null ? "" : rsConexao.getString("EMAIL"));
				responsibleArea.setMobileNumber(rsConexao.getString("MOBILE_NUMBER") == null ? "" : rsConexao.getString("MOBILE_NUMBER"));
				responsibleArea.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				responsibleArea.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// The left joins give null full names when no JETL_T_USER row matches the login;
				// these become "".
				responsibleArea.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : "");
				responsibleArea.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				responsibleArea.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				responsibleArea.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : "");
				lstResponsibleArea.add(responsibleArea);
				countRecords++;
				// Second cap beside the SQL LIMIT, counted per row added.
				if (countRecords > maxRecords) {
					break;
				}
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception e) {
			logger.error("Error - " + e.toString());
		}
		String strReturn = gson.toJson(lstResponsibleArea);
		return strReturn;
	}

	/**
	 * Builds an entity from request keys and delegates to save(ResponsibleArea), so
	 * responsibleAreaID "0" inserts and any other value updates. responsibleAreaID,
	 * responsibleAreaShdesc and modifiedBy must be present, since toString on a missing key throws
	 * NullPointerException outside any try; the other three default to "".
	 */
	public ResponsibleArea save(@SuppressWarnings("rawtypes") LinkedHashMap<?, ?> mapJsonObj) {
		responsibleArea = new ResponsibleArea();
		responsibleArea.setResponsibleAreaID(Integer.parseInt(mapJsonObj.get("responsibleAreaID").toString()));
		responsibleArea.setShdesc( mapJsonObj.get("responsibleAreaShdesc").toString());
		responsibleArea.setResponsibleName( mapJsonObj.get("responsibleAreaResponsibleName") == null ? "" : mapJsonObj.get("responsibleAreaResponsibleName").toString());
		responsibleArea.setEmail( mapJsonObj.get("responsibleAreaEmail") == null ? "" : mapJsonObj.get("responsibleAreaEmail").toString());
		responsibleArea.setMobileNumber( mapJsonObj.get("responsibleAreaMobileNumber") == null ? "" : mapJsonObj.get("responsibleAreaMobileNumber").toString());
		// modifiedBy is set on the entity, but the delegated save writes strUserName to the user
		// columns.
		responsibleArea.setModifiedBy( mapJsonObj.get("modifiedBy").toString());
		responsibleArea = save (responsibleArea);
		return responsibleArea;
	}

	/**
	 * Snapshots the row to history, deletes it, and commits both together; returns the entity as
	 * JSON, with only the ID set on success and the exception text in message on failure.
	 */
	public String delete(@SuppressWarnings("rawtypes") LinkedHashMap mapJsonObj) {
		responsibleArea = new ResponsibleArea();
		// Parsing happens before the try, so a missing or non-numeric ID throws to the caller
		// instead of being returned as a message.
		responsibleArea.setResponsibleAreaID(Integer.parseInt(mapJsonObj.get("responsibleAreaID").toString()));
		try(Connection connSQL = jUtils.getConnection(0 , mapConnection, mapConnection.get("homeDir") , Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			PreparedStatement pstmt;
			// Setting the field on the previous line gives saveHistory the ID to copy before the
			// row is gone.
			saveHistory(connSQL);
			strCommand = "DELETE FROM JETL_R_RESPONSIBLE_AREA WHERE RESPONSIBLE_AREA_ID = ?";
			logger.debug(JiangUtilsV2.messageFormat("13.4" , strCommand));
			pstmt = connSQL.prepareStatement(strCommand);
			pstmt.setInt(1, responsibleArea.getResponsibleAreaID());
			startTime = System.currentTimeMillis();
			pstmt.execute();
			endTime = System.currentTimeMillis();
			elapsed = endTime-startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			// The commit is timed on its own and logged apart from the DELETE.
			startTime = System.currentTimeMillis();
			connSQL.commit();
			endTime = System.currentTimeMillis();
			elapsed = endTime-startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
			connSQL.close();
	         logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch (Exception e) {
			logger.error("Error - " + e.toString());
			responsibleArea.setMessage(e.toString());
		}
		String strReturn = gson.toJson(responsibleArea);
		return strReturn;
	}


	/**
	 * Lists history snapshots for one ID, newest MODIFIED_DATE first, as JSON; on error it returns
	 * the bare exception text instead of JSON, so callers must handle both forms.
	 */
	public String getModificationHistoryJSON(@SuppressWarnings("rawtypes") LinkedHashMap mapJsonObj) {
		LinkedList<ResponsibleAreaModificationHistory> lstResponsibleAreaHistoryModification = new LinkedList<ResponsibleAreaModificationHistory>();
		try(Connection connSQL = jUtils.getConnection(0 , mapConnection, mapConnection.get("homeDir") , Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "SELECT A.RESPONSIBLE_AREA_ID ID, A.SHDESC NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
									+ "FROM JETL_H_RESPONSIBLE_AREA A "
									+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
									+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
									+ "WHERE A.RESPONSIBLE_AREA_ID = ? "
									+ "ORDER BY A.MODIFIED_DATE DESC";
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			// The ID is bound as a string even though the column is compared with integers
			// elsewhere.
			pstmt.setString(countParameters, mapJsonObj.get("responsibleAreaID").toString());
			// maxRows is read from the request; a value of 0 or less gives "[]", and a missing or
			// non-numeric value lands in the catch.
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
			ResultSet rsConexao = pstmt.executeQuery();
			// The size check caps the list at maxRows; for example, with maxRows 3 the loop stops
			// after the third row even if more remain.
			while	(rsConexao.next() && lstResponsibleAreaHistoryModification.size() < maxRows) {
				ResponsibleAreaModificationHistory responsibleAreaModificationHistory = new ResponsibleAreaModificationHistory();
				responsibleAreaModificationHistory.setResponsibleAreaID(rsConexao.getInt("ID"));
				responsibleAreaModificationHistory.setShdesc(rsConexao.getString("NAME"));
				responsibleAreaModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				responsibleAreaModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// When no user row matches, the login itself stands in for the full name, unlike
				// getByFilterJSON which uses "".
				responsibleAreaModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				responsibleAreaModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				responsibleAreaModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				responsibleAreaModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				lstResponsibleAreaHistoryModification.add(responsibleAreaModificationHistory);
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception e) {
			logger.error("Error - " + e.toString());
			return e.toString();
		}
		String strReturn = gson.toJson(lstResponsibleAreaHistoryModification);
		return strReturn;
	}

}
