/*
 * Stores, lists, filters and deletes REST API definitions in JETL_T_REST_API, and returns the
 * results as Gson JSON. Before a row is updated or deleted, it is copied into JETL_H_REST_API.
 * Each public method opens its own JDBC connection through JiangUtils, using the settings in
 * mapConnection. Fields such as restAPI, strCommand and the timing values are shared between
 * methods and overwritten by every call, so concurrent calls on one instance would overwrite each
 * other's state. After a save or delete, reloadMenu exchanges messages over a socket with the
 * configured server and throws unless the final reply is RELOAD_MENU_OK; a separate method reads a
 * WSDL with SoapUI.
 */
package com.alnora.etl.dao;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.WsdlInterfaceFactory;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.settings.HttpSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class RestAPIDAO {

	/**
	 * Connection settings; the keys read here are homeDir, jetl-core-hostname and porta.
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * Login written to CREATED_BY and MODIFIED_BY and compared with lock owners; the constructor
	 * replaces this default.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	/**
	 * Holds the last SQL text built. saveHistory overwrites it, which is why save and delete
	 * assign their own statement after calling it.
	 */
	String strCommand;

	/**
	 * Timing fields shared by save, saveHistory and delete. saveHistory resets startTime, so save
	 * restarts the clock before its own statement.
	 */
	long startTime;
	long endTime;
	long elapsed;

	/**
	 * Record being saved or deleted. saveHistory reads its ID, so it must be set before that call.
	 */
	RestAPI restAPI;
	JiangUtils jUtils;
	String strMessage = "";
	/**
	 * Dates are serialized as ISO-8601 with milliseconds and a zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	/**
	 * These defaults are replaced in the constructor, with null if the map lacks the keys.
	 */
	String strServidor = "localhost";
	String strPort = "4444";

	/**
	 * Row cap for getByFilterJSON, applied as a SQL LIMIT.
	 */
	int maxRecords = 100;

	/**
	 * Builds the JiangUtils helper from the same settings map and home directory, then takes the
	 * reload-menu server host and port from the map.
	 */
	public RestAPIDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		this.jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		this.strServidor = mapConnection.get("jetl-core-hostname");
		this.strPort = mapConnection.get("porta");
	}

	/**
	 * Inserts when the ID is 0 and updates otherwise, commits, then asks the server to reload its
	 * menu. Any exception is logged and its text stored in the returned object's message instead
	 * of being thrown. This covers a lock held by another user or a failed reload. On insert, the
	 * generated REST_API_ID is set on the object.
	 */
	public RestAPI save(RestAPI _restAPI) {
		this.restAPI = _restAPI;

		try (
			java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,
					mapConnection.get("homeDir"), Integer.MIN_VALUE);
		){
			logger.debug(JiangUtilsV2.messageFormat("13.1"));

			PreparedStatement pstmt;

			// Update path: the change is refused if any REST_API job whose COMMAND holds this ID
			// is locked by another user.
			if (this.restAPI.getRestAPIID() != 0) {
				
				Statement stmtJob = connSQL.createStatement();
				ResultSet rsJob;
				// The plain comparison is tried first. If it throws, the query is repeated with
				// dbms_lob.compare against to_clob, the Oracle form for comparing a CLOB COMMAND
				// column.
				try {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A " + 
							"INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'REST_API' " + 
							"WHERE COMMAND = '" + this.restAPI.getRestAPIID() + "'");
				}catch(Exception ex) {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A " + 
							"INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'REST_API' " + 
							"WHERE dbms_lob.compare(COMMAND, to_clob('" + this.restAPI.getRestAPIID() + "')) = 0");
				}
				
				// Every matching job is checked; the first one locked by someone else aborts the
				// save before anything is written.
				while(rsJob.next()) {
					String strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
					logger.debug("lockedUser: " + strLockedUser);
					logger.debug("userName: " + this.strUserName);
					
					// A lock value holds the owner before the "||JETL||" separator. For example,
					// "user1||JETL||X" passes only for login user1 in any letter case, and an
					// empty value means no lock. Otherwise the error message gets the owner, the
					// job name and the text after the separator.
					if (strLockedUser.toLowerCase().equals("")
							|| (strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(this.strUserName.toLowerCase()))) {
						//OK
					}else {
						throw new Exception(JiangUtilsV2.messageFormat("13.9", 
								new String[] { JiangUtilsV2.messageFormat("13.16"), strLockedUser.split("\\|\\|JETL\\|\\|")[0], 
										rsJob.getString("JOB_NAME"), strLockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1]}));
					}	
				}
				
				rsJob.close();
				rsJob = null;
				stmtJob.close();
				stmtJob = null;
				
				// Autocommit is off before saveHistory, so the history copy and the update commit
				// together below.
				connSQL.setAutoCommit(false);
				// Runs before the UPDATE, so the history row holds the previous values.
				saveHistory(connSQL);

				this.strCommand = "UPDATE JETL_T_REST_API SET REST_API_NAME = ?, CONNECTION_ID = ?, "
						+ "REQUEST_TYPE = ?, REQUEST_ENDPOINT = ?, REQUEST_HEADER = ?, PATH_PARAMS = ?, "
						+ "QUERY_PARAMS = ?, BODY_PARAMS = ?, DESTINY_DIRECTORY = ?, FILENAME = ? , "
						+ "MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE REST_API_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", this.strCommand));

				connSQL.setAutoCommit(false);

				startTime = System.currentTimeMillis();

				pstmt = connSQL.prepareStatement(this.strCommand);
				pstmt.setString(1, this.restAPI.getRestAPIName());
				pstmt.setInt(2, this.restAPI.getConnectionID());
				pstmt.setString(3, this.restAPI.getRequestType());
				pstmt.setString(4, this.restAPI.getRequestEndPoint());
				pstmt.setString(5, this.restAPI.getRequestHeader());
				pstmt.setString(6, this.restAPI.getPathParams());
				pstmt.setString(7, this.restAPI.getQueryParams());
				pstmt.setString(8, this.restAPI.getBodyParams());
				pstmt.setString(9, this.restAPI.getDestinyDirectory());
				pstmt.setString(10, this.restAPI.getFileName());
				// MODIFIED_BY is filled from strUserName, not from any modifiedBy on the object.
				pstmt.setTimestamp(11, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(12, this.strUserName);
				pstmt.setInt(13, this.restAPI.getRestAPIID());
				pstmt.execute();

			} else {
				
				this.strCommand = "INSERT INTO JETL_T_REST_API (REST_API_NAME, CONNECTION_ID, "
						+ "REQUEST_TYPE, REQUEST_ENDPOINT, REQUEST_HEADER, PATH_PARAMS, QUERY_PARAMS, "
						+ "BODY_PARAMS, DESTINY_DIRECTORY, FILENAME, CREATED_DATE , CREATED_BY, "
						+ "MODIFIED_DATE, MODIFIED_BY) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4", this.strCommand));

				connSQL.setAutoCommit(false);

				startTime = System.currentTimeMillis();

				// Asks the driver to return REST_API_ID, so the new key can be read back after
				// execute.
				pstmt = connSQL.prepareStatement(this.strCommand, new String[] { "REST_API_ID" });
				pstmt.setString(1, this.restAPI.getRestAPIName());
				pstmt.setInt(2, this.restAPI.getConnectionID());
				pstmt.setString(3, this.restAPI.getRequestType());
				pstmt.setString(4, this.restAPI.getRequestEndPoint());
				pstmt.setString(5, this.restAPI.getRequestHeader());
				pstmt.setString(6, this.restAPI.getPathParams());
				pstmt.setString(7, this.restAPI.getQueryParams());
				pstmt.setString(8, this.restAPI.getBodyParams());
				pstmt.setString(9, this.restAPI.getDestinyDirectory());
				pstmt.setString(10, this.restAPI.getFileName());
				pstmt.setTimestamp(11, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(12, this.strUserName);
				pstmt.setTimestamp(13, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(14, this.strUserName);				
			    

				pstmt.execute();

				// Exactly one row is inserted, so the first generated key is the new ID.
				ResultSet rs = pstmt.getGeneratedKeys();
				rs.next();
				this.restAPI.setRestAPIID(rs.getInt(1));
				rs.close();
				rs = null;

			}

			// The commit comes before reloadMenu. If the reload throws, the saved data remains and
			// only the message reports the failure.
			connSQL.commit();
			
			reloadMenu(strUserName);

			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

			// Reached only when every step succeeded; on an exception, the try-with-resources
			// still closes the connection.
			pstmt.close();
			connSQL.close();

			logger.debug(JiangUtilsV2.messageFormat("13.6"));

		} catch (Exception ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32",ex.toString()));
			this.restAPI.setMessage(ex.toString());
		}
		return this.restAPI;
	}
	
	/**
	 * Copies the current row for this.restAPI's ID into the history table, keeping the original
	 * creation columns. MODIFIED_DATE is stamped with now and MODIFIED_BY with strUserName. It
	 * uses the caller's connection and does not commit, so its insert joins the caller's
	 * transaction. With no matching row, it inserts nothing.
	 */
	public void saveHistory(java.sql.Connection connSQL) throws Exception{
		
		this.strCommand = "INSERT INTO JETL_H_REST_API (REST_API_ID, REST_API_NAME, CONNECTION_ID, "
				+ "REQUEST_TYPE, REQUEST_ENDPOINT, REQUEST_HEADER, PATH_PARAMS, QUERY_PARAMS, "
				+ "BODY_PARAMS, DESTINY_DIRECTORY, FILENAME , CREATED_DATE, CREATED_BY, "
				+ "MODIFIED_DATE, MODIFIED_BY) " + " SELECT REST_API_ID, REST_API_NAME, CONNECTION_ID, "
				+ "REQUEST_TYPE, REQUEST_ENDPOINT, REQUEST_HEADER, PATH_PARAMS, QUERY_PARAMS, "
				+ "BODY_PARAMS, DESTINY_DIRECTORY, FILENAME, CREATED_DATE , CREATED_BY, ?, ? "
				+ "FROM JETL_T_REST_API WHERE REST_API_ID = ?";
		
		logger.debug(JiangUtilsV2.messageFormat("13.4", this.strCommand));

		PreparedStatement pstmt = connSQL.prepareStatement(this.strCommand);
		pstmt.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, this.strUserName);
		pstmt.setInt(3, this.restAPI.getRestAPIID());
		
		startTime = System.currentTimeMillis();
		pstmt.execute();
		
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
	}
	
	/**
	 * Lists every REST API sorted by name as a JSON array. Errors are logged and the rows read so
	 * far are still serialized, so a failure yields a partial or empty array rather than an
	 * exception.
	 */
	public String getAllJSON() {
		LinkedList<RestAPI> lstRestAPI = new LinkedList<RestAPI>();
		try (
				java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,
						mapConnection.get("homeDir"), Integer.MIN_VALUE);
				){

			connSQL.setAutoCommit(false);

			Statement stmt = connSQL.createStatement();
			// FLG_LOCKED is Y when a lock row exists for this ID under the REST_API object type.
			// The left joins keep rows that have no user, connection or lock.
			String strSQL = "SELECT A.REST_API_ID, A.REST_API_NAME, A.CONNECTION_ID, D.CONNECTION_NAME, A.REQUEST_TYPE, "
					+ "A.REQUEST_ENDPOINT, A.REQUEST_HEADER, A.PATH_PARAMS, A.QUERY_PARAMS, A.BODY_PARAMS, "
					+ "A.DESTINY_DIRECTORY, A.FILENAME, A.CREATED_DATE, A.CREATED_BY, "
					+ "A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, "
					+ "C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
					+ "FROM JETL_T_REST_API A " + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
					+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.REST_API_ID = E.OBJECT_ID AND E.OBJECT_TYPE_ID = "
					+ "(SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'REST_API') " + "WHERE 1=1 "
					+ "ORDER BY A.REST_API_NAME";

			ResultSet rsConexao = stmt.executeQuery(strSQL);

			while (rsConexao.next()) {

				RestAPI restAPI = new RestAPI();
				restAPI.setRestAPIID(rsConexao.getInt("REST_API_ID"));
				restAPI.setRestAPIName(rsConexao.getString("REST_API_NAME"));
				restAPI.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				restAPI.setConnectionName(
						rsConexao.getString("CONNECTION_NAME") == null ? "" : rsConexao.getString("CONNECTION_NAME"));
				restAPI.setRequestType(rsConexao.getString("REQUEST_TYPE"));
				restAPI.setRequestEndPoint(rsConexao.getString("REQUEST_ENDPOINT"));
				restAPI.setRequestHeader(rsConexao.getString("REQUEST_HEADER"));
				restAPI.setPathParams(rsConexao.getString("PATH_PARAMS"));
				restAPI.setQueryParams(rsConexao.getString("QUERY_PARAMS"));
				restAPI.setBodyParams(rsConexao.getString("BODY_PARAMS"));
				restAPI.setDestinyDirectory(rsConexao.getString("DESTINY_DIRECTORY"));
				restAPI.setFileName(rsConexao.getString("FILENAME"));
				restAPI.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				restAPI.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// The creator's full name falls back to the login when null or empty; the same
				// rule applies to the modifier below.
				restAPI.setCreatedByFullName(
						rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? 
						rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				restAPI.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				restAPI.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				restAPI.setModifiedByFullName(
						rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? 
								rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				restAPI.setFlgLocked(
						rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));

				lstRestAPI.add(restAPI);

			}
			rsConexao.close();
			rsConexao = null;

			stmt.close();
			stmt = null;

		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(lstRestAPI);

		return strReturn;
	}

	/**
	 * Returns matching REST APIs as JSON. Each non-empty entry among restAPIID, restAPIName,
	 * restAPIConnectionID (except "0") and modifiedDate adds one condition; other keys add nothing
	 * to the SQL. Errors are logged and whatever was read is returned.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		LinkedList<RestAPI> lstRestAPI = new LinkedList<RestAPI>();
		try (
				java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,
						mapConnection.get("homeDir"), Integer.MIN_VALUE);
				){

			connSQL.setAutoCommit(false);

			String strSQL = "";
			// A modifiedDate filter switches the source to the history table, so a past version
			// can be found by its modification time.
			if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
				strSQL = "SELECT A.REST_API_ID, A.REST_API_NAME, A.CONNECTION_ID, D.CONNECTION_NAME, A.REQUEST_TYPE, "
						+ "A.REQUEST_ENDPOINT, A.REQUEST_HEADER, A.PATH_PARAMS, A.QUERY_PARAMS, A.BODY_PARAMS, "
						+ "A.DESTINY_DIRECTORY, A.FILENAME, A.CREATED_DATE, A.CREATED_BY, "
						+ "A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, "
						+ "C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
						+ "FROM JETL_H_REST_API A " + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.REST_API_ID = E.OBJECT_ID AND E.OBJECT_TYPE_ID = "
						+ "(SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'REST_API') "
						+ "WHERE 1=1 ";
			} else {
				strSQL = "SELECT A.REST_API_ID, A.REST_API_NAME, A.CONNECTION_ID, D.CONNECTION_NAME, A.REQUEST_TYPE, "
						+ "A.REQUEST_ENDPOINT, A.REQUEST_HEADER, A.PATH_PARAMS, A.QUERY_PARAMS, A.BODY_PARAMS, "
						+ "A.DESTINY_DIRECTORY, A.FILENAME, A.CREATED_DATE, A.CREATED_BY, "
						+ "A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, "
						+ "C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
						+ "FROM JETL_T_REST_API A " + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.REST_API_ID = E.OBJECT_ID AND E.OBJECT_TYPE_ID = "
						+ "(SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'REST_API') "
						+ "WHERE 1=1 ";
			}

			// Conditions are appended in the map's key order. The binding loop below must walk the
			// same keys with identical tests, or placeholders and values would be paired wrongly.
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("restAPIID")) {
						strSQL += " AND A.REST_API_ID = ?";
					} else if (strKeyJson.toString().equals("restAPIName")) {
						// Matches the name as a substring; the bound value is wrapped in % below.
						strSQL += " AND A.REST_API_NAME LIKE ?";
					} else if (strKeyJson.toString().equals("restAPIConnectionID")
							&& !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						strSQL += " AND A.CONNECTION_ID LIKE ?";
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						strSQL += " AND A.MODIFIED_DATE = ?";
					}
				}
			}

			strSQL += " LIMIT " + maxRecords;

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			int countParameters = 1;
			// Binds values in the same key order. For example, a map with restAPIName "abc" then
			// restAPIID "7" gives "NAME LIKE ? AND ID = ?", binding 1 to "%abc%" and 2 to 7.
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("restAPIID")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("restAPIName")) {
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("restAPIConnectionID")
							&& !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						// modifiedDate must match yyyy-MM-dd HH:mm:ss. A parse failure ends the
						// call through the catch, before the query runs, so the result is an empty
						// list.
						pstmt.setTimestamp(countParameters,
								new java.sql.Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
										.parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}
				}
			}

			ResultSet rsConexao = pstmt.executeQuery();
			int countRecords = 0;
			while (rsConexao.next()) {

				RestAPI restAPI = new RestAPI();
				restAPI.setRestAPIID(rsConexao.getInt("REST_API_ID"));
				restAPI.setRestAPIName(rsConexao.getString("REST_API_NAME"));
				restAPI.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				restAPI.setConnectionName(
						rsConexao.getString("CONNECTION_NAME") == null ? "" : rsConexao.getString("CONNECTION_NAME"));
				restAPI.setRequestType(rsConexao.getString("REQUEST_TYPE"));
				restAPI.setRequestEndPoint(rsConexao.getString("REQUEST_ENDPOINT"));
				restAPI.setRequestHeader(rsConexao.getString("REQUEST_HEADER"));
				restAPI.setPathParams(rsConexao.getString("PATH_PARAMS"));
				restAPI.setQueryParams(rsConexao.getString("QUERY_PARAMS"));
				restAPI.setBodyParams(rsConexao.getString("BODY_PARAMS"));
				restAPI.setDestinyDirectory(rsConexao.getString("DESTINY_DIRECTORY"));
				restAPI.setFileName(rsConexao.getString("FILENAME"));
				restAPI.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				restAPI.setCreatedBy(rsConexao.getString("CREATED_BY"));				
				restAPI.setCreatedByFullName(
						rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? 
						rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				restAPI.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				restAPI.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				restAPI.setModifiedByFullName(
						rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? 
						rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				restAPI.setFlgLocked(
						rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));

				// With jobLinked "S", each row also gets its linked jobs, found through JobDAO
				// using this same map with jobTypeName and jobCommand added. Those keys stay in
				// the caller's map, and jobCommand ends up holding the last row's ID.
				if (mapJsonObj.get("jobLinked") != null && !mapJsonObj.get("jobLinked").toString().equals("")
						&& mapJsonObj.get("jobLinked").toString().equals("S")) {
					JobDAO jobDAO = new JobDAO(this.mapConnection, this.strUserName);
					mapJsonObj.put("jobTypeName", "REST_API");
					mapJsonObj.put("jobCommand", restAPI.getRestAPIID());
					restAPI.setJobLinked(jobDAO.getByFilter(mapJsonObj));
				}

				lstRestAPI.add(restAPI);
				countRecords++;
				// The break comes only after maxRecords + 1 rows, so the LIMIT clause is what
				// keeps the result at maxRecords.
				if (countRecords > this.maxRecords) {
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

		String strReturn = gson.toJson(lstRestAPI);

		return strReturn;

	}
	
	/**
	 * Wraps the stream so deserialization resolves only java.lang.String; any other class or proxy
	 * is rejected with InvalidClassException. The ObjectInputStream constructor reads the stream
	 * header, so it blocks until the server has sent one.
	 */
	private ObjectInputStream createStringInputStream(InputStream inputStream) throws IOException {
		return new ObjectInputStream(inputStream) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in stream");
			}
		};
	}

	/**
	 * Performs the menu-reload handshake and returns true only when the final reply is
	 * RELOAD_MENU_OK. Any other reply, an unknown host or an I/O error becomes a thrown exception
	 * after the socket is closed. The strMessage local hides the field of the same name.
	 */
	public boolean reloadMenu(String strUserName) throws Exception {
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		Socket clientSocket = null;
		try {
			// strPort must hold a number; a missing or non-numeric value lands in the generic
			// catch.
			clientSocket = new Socket(this.strServidor, Integer.parseInt(this.strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// Both readers share the socket input. The greeting is read as a text line, and every
			// later reply as a serialized String.
			ObjectInputStream ois = createStringInputStream(clientSocket.getInputStream());

			fromServer = in.readLine();

			logger.info(JiangUtilsV2.messageFormat("12.1"));

			// Sends this client's version first. The reload continues only if the reply is
			// VERSAO_OK alone or before "||", so "VERSAO_OK||x" also passes.
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);

			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			// Verificar se eh possivel recarregar o Menu de acordo com a versao.
			if (fromServer != null
					&& (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {

				fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);

				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				// Recarregar o Menu
				if (fromServer.equals("COMANDO_ACEITO")) {

					// Sends the user name with the suffix "||N"; the reply to it becomes the
					// result checked below.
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

			// If the version or command step was refused, the last reply received is what gets
			// checked, so the call throws.
			strMessage = fromServer;

		} catch (UnknownHostException e) {
			strMessage = JiangUtilsV2.messageFormat("12.8", this.strServidor);
			logger.error(strMessage);
		} catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", this.strServidor);
			logger.error(strMessage);
		} catch (Exception e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", this.strServidor);
			logger.error(strMessage);
		} finally {
			try {
				if (clientSocket != null) {
					clientSocket.close();
				}

			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32",ex.toString());
				logger.error(strMessage);
			}

		}


		// Anything but RELOAD_MENU_OK throws, including the error texts set in the catch blocks.
		if (strMessage.equals("RELOAD_MENU_OK")) {

		} else {
			Exception ex = new Exception(JiangUtilsV2.messageFormat("12.14"));
			throw ex;
		}

		return true;
	}

	/**
	 * Maps request keys onto a new RestAPI and saves it. restAPIID, restAPIName and modifiedBy are
	 * required, since toString on a missing value throws here, outside save's own catch. Missing
	 * optional fields become "" and a missing connection ID becomes 0; a restAPIID of 0 makes save
	 * insert a new row.
	 */
	public RestAPI save(LinkedHashMap<?, ?> mapJsonObj) {

		this.restAPI = new RestAPI();
		this.restAPI.setRestAPIID(Integer.parseInt(mapJsonObj.get("restAPIID").toString()));
		this.restAPI.setRestAPIName(mapJsonObj.get("restAPIName").toString());
		this.restAPI.setConnectionID(Integer
				.parseInt(mapJsonObj.get("restAPIConnectionID") != null ? mapJsonObj.get("restAPIConnectionID").toString() : "0"));
		this.restAPI.setRequestType(mapJsonObj.get("restAPIRequestType") != null ? mapJsonObj.get("restAPIRequestType").toString() : "");
		this.restAPI.setRequestEndPoint(mapJsonObj.get("restAPIRequestEndPoint") != null ? mapJsonObj.get("restAPIRequestEndPoint").toString() : "");
		this.restAPI.setRequestHeader(mapJsonObj.get("restAPIRequestHeader") != null ? mapJsonObj.get("restAPIRequestHeader").toString() : "");
		this.restAPI.setPathParams(mapJsonObj.get("restAPIPathParams") != null ? mapJsonObj.get("restAPIPathParams").toString() : "");
		this.restAPI.setQueryParams(mapJsonObj.get("restAPIQueryParams") != null ? mapJsonObj.get("restAPIQueryParams").toString() : "");
		this.restAPI.setBodyParams(mapJsonObj.get("restAPIBodyParams") != null ? mapJsonObj.get("restAPIBodyParams").toString() : "");
		this.restAPI.setDestinyDirectory(mapJsonObj.get("restAPIDestinyDirectory") != null ? mapJsonObj.get("restAPIDestinyDirectory").toString() : "");
		this.restAPI.setFileName(mapJsonObj.get("restAPIFileName") != null ? mapJsonObj.get("restAPIFileName").toString() : "");
		// Set on the object only; the SQL in save writes strUserName instead.
		this.restAPI.setModifiedBy(mapJsonObj.get("modifiedBy").toString());

		this.restAPI = save(this.restAPI);

		return this.restAPI;
	}
	
	/**
	 * Deletes one or many REST APIs and returns a JSON array of the processed records, or of the
	 * record carrying an error message. IDs come from the arrRestAPIID array when that key is
	 * present, else from restAPIID.
	 */
	public String delete(LinkedHashMap mapJsonObj) {
		
		ArrayList<RestAPI> lstRestAPIResult = new ArrayList<>();
		ArrayList<Integer> arrRestAPIID = new ArrayList<>();
		
		if (mapJsonObj.containsKey("arrRestAPIID")) {
			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrRestAPIID");
			for (int i=0; i<jsonArrayTmp.size(); i++) {
				// json-simple parses JSON integers as Long, hence the cast before narrowing to
				// int.
				arrRestAPIID.add(((Long)jsonArrayTmp.get(i)).intValue());
			}
		}else {
			arrRestAPIID.add(Integer.parseInt(mapJsonObj.get("restAPIID").toString()));
		}

		try (
				java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,
						mapConnection.get("homeDir"), Integer.MIN_VALUE);
				){

			// Each ID is copied to history, deleted and committed on its own. A failure partway
			// leaves earlier deletions committed and skips the rest.
			for (int i=0; i<arrRestAPIID.size(); i++) {
				
				this.restAPI = new RestAPI();
				this.restAPI.setRestAPIID(arrRestAPIID.get(i));
	
				connSQL.setAutoCommit(false);
				
				// this.restAPI was set just above, so saveHistory copies the row about to be
				// deleted.
				saveHistory(connSQL);
	
				this.strCommand = "DELETE FROM JETL_T_REST_API WHERE REST_API_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", this.strCommand));
	
				PreparedStatement pstmt = connSQL.prepareStatement(this.strCommand);
				pstmt.setInt(1, this.restAPI.getRestAPIID());
				
				startTime = System.currentTimeMillis();
				
				pstmt.execute();
	
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
	
				pstmt.close();
	
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				startTime = System.currentTimeMillis();
				connSQL.commit();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
	
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
	
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				lstRestAPIResult.add(restAPI);
			}
			
			if (connSQL != null && !connSQL.isClosed()) {
				connSQL.close();
			}
			
			// Runs once after all deletions. If it throws, the last processed record gets the
			// error message and is appended to the result a second time.
			reloadMenu(strUserName);

		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			// this.restAPI is still null when the connection fails before the loop on an instance
			// that has not saved or deleted anything.
			if (this.restAPI == null) {
				this.restAPI = new RestAPI();
			}
			this.restAPI.setMessage(ex.toString());
			lstRestAPIResult.add(restAPI);
		}

		String strReturn = gson.toJson(lstRestAPIResult);

		return strReturn;
	}
	
	/**
	 * Returns up to maxRows history versions of one REST API as JSON, newest modification first.
	 * restAPIID and maxRows are required, and errors yield the rows read so far.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		LinkedList<RestAPIModificationHistory> lstRestAPIHistoryModification = new LinkedList<RestAPIModificationHistory>();
		try (
				java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,
						mapConnection.get("homeDir"), Integer.MIN_VALUE);
				){

			connSQL.setAutoCommit(false);

			String strSQL = "SELECT A.REST_API_ID ID, A.REST_API_NAME NAME,"
					+ "A.CREATED_DATE, A.CREATED_BY, "
					+ "A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, "
					+ "C.FULL_NAME MODIFIED_BY_FULL_NAME "
					+ "FROM JETL_H_REST_API A "
					+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "WHERE A.REST_API_ID = ? "
					+ "ORDER BY A.MODIFIED_DATE DESC";

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			int countParameters = 1;
			
			pstmt.setString(countParameters, mapJsonObj.get("restAPIID").toString());
			
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

			ResultSet rsConexao = pstmt.executeQuery();
			
			// Stops once maxRows entries are kept; for example, maxRows 3 returns three versions
			// even if more exist, and 0 or less returns none.
			while (rsConexao.next() && lstRestAPIHistoryModification.size() < maxRows) {

				RestAPIModificationHistory restAPIModificationHistory = new RestAPIModificationHistory();
				restAPIModificationHistory.setRestAPIID(rsConexao.getInt("ID"));
				restAPIModificationHistory.setRestAPIName(rsConexao.getString("NAME"));
				restAPIModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				restAPIModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Here the full name falls back to the login only when null; an empty name is kept
				// as is.
				restAPIModificationHistory.setCreatedByFullName(
						rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				restAPIModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				restAPIModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				restAPIModificationHistory.setModifiedByFullName(
						rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				
				lstRestAPIHistoryModification.add(restAPIModificationHistory);
			}
			rsConexao.close();
			rsConexao = null;

			pstmt.close();
			pstmt = null;

		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(lstRestAPIHistoryModification);

		return strReturn;
	}
	
	/**
	 * Loads the WSDL at webServiceInitialWSDL with SoapUI and returns JSON with two entries.
	 * "operations" lists the operation names of the first imported interface, and
	 * "operationsTemplate" maps each name to a request generated by SoapUI. On failure, "message"
	 * holds the error and the lists hold whatever was gathered.
	 */
	public String getOperationNameByInitialWSDL(LinkedHashMap mapJsonObj) {
		
		HashMap<String, Object> mapReturn = new HashMap<String, Object>();

		ArrayList<String> lstOperations = new ArrayList<String>();
		HashMap<String,String> lstOperationsTemplate = new HashMap<String,String>();
		
		try {

			jUtils.getProxy(launcherJETL.getHomeDir());
			
			// The SoapUI core and settings are static, so this setup applies to every later SoapUI
			// use in the process; response compression is switched off.
			DefaultSoapUICore core = DefaultSoapUICore.createDefault();
            SoapUI.setSoapUICore( core );
            SoapUI.setStandalone( true );
            SoapUI.getSettings().setBoolean( HttpSettings.RESPONSE_COMPRESSION, false); 
            
			WsdlProject project = new WsdlProject();

            // Only the first interface is used; a WSDL that yields none raises an index error
            // handled by the catch.
            WsdlInterface iface = WsdlInterfaceFactory.importWsdl(project, mapJsonObj.get("webServiceInitialWSDL").toString(), true)[0];
            Operation[] arrOperation = iface.getAllOperations();

			lstOperations = new ArrayList<String>();
			lstOperationsTemplate = new HashMap<String,String>();
			
			// The empty name and empty template come first, so a successful result always starts
			// with a blank entry.
			lstOperations.add("");
			lstOperationsTemplate.put("", "");
			for (int i = 0; i < arrOperation.length; i++) {
				Operation operationTmp = arrOperation[i];
				lstOperations.add(operationTmp.getName());
				lstOperationsTemplate.put(operationTmp.getName(), operationTmp.createRequest(true));
			}

			
			// Releasing the interface and project frees the SoapUI resources held by the import.
			iface.release();
			iface = null;
			project.release();
			project = null;
			
		} catch (Exception ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			strMessage = ex.toString();
			mapReturn.put("message", strMessage);
		} catch (OutOfMemoryError | NoClassDefFoundError ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			strMessage = ex.toString();
			mapReturn.put("message", strMessage);
		}
		
		mapReturn.put("operations", lstOperations);
		mapReturn.put("operationsTemplate", lstOperationsTemplate);
		
		String strReturn = gson.toJson(mapReturn);
		return strReturn;
	}

}
