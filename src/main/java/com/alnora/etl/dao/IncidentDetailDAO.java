/*
 * Stores, lists, filters and deletes incident detail records in JETL_T_INCIDENT_DETAIL, and keeps
 * a copy of each row's prior state in JETL_H_INCIDENT_DETAIL. Each public method opens its own
 * connection through jUtils and closes it with try-with-resources, then returns either the saved
 * object or a Gson JSON array. Updates and deletes first call saveHistory on the same connection
 * with auto-commit off, so the history copy and the change are committed together. The
 * incidentDetail field is shared state: saveHistory reads its ID, so callers must set it before
 * calling saveHistory.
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

public class IncidentDetailDAO {

	/**
	 * Connection settings passed in by the caller; the code reads the keys "homeDir",
	 * "jetl-core-hostname" and "porta" from it.
	 */
	HashMap<String, String> mapConnection = null;
	
	/**
	 * Login written into CREATED_BY and MODIFIED_BY on every insert and update; the constructor
	 * replaces this default.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";

	Logger logger = new Logger();
	/**
	 * Holds the last SQL text built by save, saveHistory or delete, so it can be logged before it
	 * runs.
	 */
	String strCommand;
	
	/**
	 * Timing fields shared by all methods; each method sets startTime before a statement and
	 * computes elapsed after it, only for the log line.
	 */
	long startTime;
	long endTime;
	long elapsed;
	
	/**
	 * Record currently being saved or deleted; saveHistory takes the ID from here instead of from
	 * a parameter.
	 */
	IncidentDetail incidentDetail;
	JiangUtils jUtils;
	
	String strMessage = "";
	
	/**
	 * Dates in returned JSON use ISO form with milliseconds and a zone offset, for example
	 * 2020-03-05T14:07:09.120Z.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	String strServidor = "localhost";
	String strPort = "4444";
	
	/**
	 * Row cap for getByFilterJSON: it becomes the SQL LIMIT and also bounds the read loop.
	 */
	int maxRecords = 999;
	
	/**
	 * Builds the connection helper from the same map and user name that every query uses;
	 * mapConnection must not be null, because its keys are read here.
	 */
	public IncidentDetailDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
	}
	
	/**
	 * Inserts when the incident ID is 0 and otherwise updates the row with that ID; the object
	 * passed in is the one returned. Failures are not thrown: the exception text is put into the
	 * object's message and the object is returned as it is.
	 */
	public IncidentDetail save(IncidentDetail _incidentDetail ) {
		incidentDetail = _incidentDetail;

		// obtenho a conexao com o banco
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){

			logger.debug(JiangUtilsV2.messageFormat("13.1"));

			PreparedStatement pstmt = null;

			// An ID of 0 means the record has no row yet, so it is inserted and the database
			// supplies the ID.
			if(incidentDetail.getIncidentID() == 0) { // novo
				strCommand = "INSERT INTO JETL_T_INCIDENT_DETAIL (INCIDENT_TITLE, ANALYSIS_DATE, INCIDENT_SERVER_ID, INCIDENT_HOT_COLD, INCIDENT_GROUP, INCIDENT_OBJECT_TYPE_ID, INCIDENT_DESCRIPTION, INCIDENT_TYPE_ID, INCIDENT_ANALYSIS, INCIDENT_ANALYSIS_RETURN, LINKED_SOURCE, INCIDENT_SOURCE_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand) );

				connSQL.setAutoCommit(false);

				startTime = System.currentTimeMillis();
				// Asking for the INCIDENT_ID column lets getGeneratedKeys return the new ID after
				// execute.
				pstmt = connSQL.prepareStatement(strCommand,
						new String[] { "INCIDENT_ID" });
				pstmt.setString(1, incidentDetail.getIncidentTitle());
				// analysisDate must be set; a null date throws here and ends in the catch below as
				// a message on the returned object.
				pstmt.setDate(2, new java.sql.Date(incidentDetail.getAnalysisDate().getTime()));
				pstmt.setInt(3, incidentDetail.getIncidentServerID());
				pstmt.setString(4, incidentDetail.getIncidentHotCold());
				pstmt.setString(5, incidentDetail.getIncidentGroup());
				pstmt.setInt(6, incidentDetail.getIncidentObjectTypeID());
				pstmt.setString(7, incidentDetail.getIncidentDescription());
				pstmt.setInt(8, incidentDetail.getIncidentTypeID());
				pstmt.setString(9, incidentDetail.getIncidentAnalysis());
				pstmt.setString(10, incidentDetail.getIncidentAnalysisReturn());
				pstmt.setString(11, incidentDetail.getLinkedSource());
				pstmt.setInt(12, incidentDetail.getIncidentSourceID());
				// CREATED and MODIFIED get the current time and the DAO's user name, not values
				// taken from the incoming object.
				pstmt.setTimestamp(13, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(14, strUserName);
				pstmt.setTimestamp(15, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(16, strUserName);
				pstmt.execute();

				ResultSet rs = pstmt.getGeneratedKeys();
				// With one row inserted the key result has one row; its first column is the new
				// ID, stored back so the caller sees it.
				rs.next();
				incidentDetail.setIncidentID(rs.getInt(1));

				rs.close();
				rs = null;

			} else { // alteracao

				// Auto-commit is turned off before the history copy so that copy and the update
				// below commit as one unit.
				connSQL.setAutoCommit(false);

				// salvo o historico
				this.saveHistory(connSQL);

				strCommand = "UPDATE JETL_T_INCIDENT_DETAIL SET INCIDENT_TITLE = ?, ANALYSIS_DATE = ?, INCIDENT_SERVER_ID = ?, INCIDENT_HOT_COLD = ?, INCIDENT_GROUP = ? , INCIDENT_OBJECT_TYPE_ID = ?, INCIDENT_DESCRIPTION = ?, INCIDENT_TYPE_ID = ?, INCIDENT_ANALYSIS = ?, INCIDENT_ANALYSIS_RETURN = ?, LINKED_SOURCE = ?, INCIDENT_SOURCE_ID = ? , MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE INCIDENT_ID = ?";

				logger.debug( JiangUtilsV2.messageFormat("13.4", strCommand) );

				connSQL.setAutoCommit(false);

				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, incidentDetail.getIncidentTitle());
				pstmt.setDate(2, new java.sql.Date(incidentDetail.getAnalysisDate().getTime()));
				pstmt.setInt(3, incidentDetail.getIncidentServerID());
				pstmt.setString(4, incidentDetail.getIncidentHotCold());
				pstmt.setString(5, incidentDetail.getIncidentGroup());
				pstmt.setInt(6, incidentDetail.getIncidentObjectTypeID());
				pstmt.setString(7, incidentDetail.getIncidentDescription());
				pstmt.setInt(8, incidentDetail.getIncidentTypeID());
				pstmt.setString(9, incidentDetail.getIncidentAnalysis());
				pstmt.setString(10, incidentDetail.getIncidentAnalysisReturn());
				pstmt.setString(11, incidentDetail.getLinkedSource());
				pstmt.setInt(12, incidentDetail.getIncidentSourceID());
				// Only MODIFIED_DATE and MODIFIED_BY change on update; CREATED_DATE and CREATED_BY
				// keep their insert values.
				pstmt.setTimestamp(13, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(14, strUserName);
				// Parameter 15 is the WHERE key; if no row has this ID the update changes nothing
				// and no error is raised.
				pstmt.setInt(15, incidentDetail.getIncidentID());
				pstmt.execute();
			}


			// Commits the insert, or the history copy together with the update; nothing is written
			// before this point.
			connSQL.commit();

			endTime = System.currentTimeMillis();
			// elapsed covers the time from before the statement was prepared until the commit
			// finished.
			elapsed = endTime - startTime;

			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed) ));

			pstmt.close();
			connSQL.close();

			logger.debug(JiangUtilsV2.messageFormat("13.6"));

		} catch (Exception ex) {    // Catch exception if any
			// Any failure, including SQL errors and a null analysis date, is logged and copied
			// into the message field, so callers must check that message instead of catching
			// exceptions.
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			incidentDetail.setMessage(ex.toString());
		}  // end catch

		// retorno o resultado
		return incidentDetail;
	}
	
	/**
	 * Copies the current row with this.incidentDetail's ID from the live table into the history
	 * table with INSERT ... SELECT. It uses the caller's connection and does not commit, so the
	 * copy is kept only when the caller commits. Errors are thrown to the caller. If no live row
	 * has that ID, zero rows are copied.
	 */
	public void saveHistory(java.sql.Connection connSQL) throws Exception {
		// copies the current record to the history table
		strCommand = "INSERT INTO JETL_H_INCIDENT_DETAIL (INCIDENT_ID, INCIDENT_TITLE, ANALYSIS_DATE, INCIDENT_SERVER_ID, INCIDENT_HOT_COLD, INCIDENT_GROUP, INCIDENT_OBJECT_TYPE_ID, INCIDENT_DESCRIPTION, INCIDENT_TYPE_ID, INCIDENT_ANALYSIS, INCIDENT_ANALYSIS_RETURN, LINKED_SOURCE, INCIDENT_SOURCE_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY)" +
		" SELECT INCIDENT_ID, INCIDENT_TITLE, ANALYSIS_DATE, INCIDENT_SERVER_ID, INCIDENT_HOT_COLD, INCIDENT_GROUP, INCIDENT_OBJECT_TYPE_ID, INCIDENT_DESCRIPTION, INCIDENT_TYPE_ID, INCIDENT_ANALYSIS, INCIDENT_ANALYSIS_RETURN, LINKED_SOURCE, INCIDENT_SOURCE_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY" +
		" FROM JETL_T_INCIDENT_DETAIL" +
		" WHERE INCIDENT_ID = ?";

		logger.debug( JiangUtilsV2.messageFormat("13.4", strCommand) );

		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		// The ID comes from the shared incidentDetail field, so save and delete set that field
		// before calling here.
		pstmt.setInt(1, incidentDetail.getIncidentID());

		startTime = System.currentTimeMillis();
		pstmt.execute();

		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;

		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed) ));

		pstmt.close();
	}
	
	// method to get all records from database
	@SuppressWarnings("unchecked")
	public String getAllJSON() {

		LinkedList<IncidentDetail> lstIncidentDetail = new LinkedList<IncidentDetail>();
		
		// obtenho a conexao com o banco
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE))
		{
			connSQL.setAutoCommit(false);

			// O Statement nunca contem comandos parametrizados
			Statement stmt = connSQL.createStatement();

			// LEFT OUTER JOINs keep incidents whose user or lookup IDs have no match; the joined
			// columns then read as null and are replaced below.
			String strSQL = "SELECT A.INCIDENT_ID, A.INCIDENT_TITLE, A.ANALYSIS_DATE, A.INCIDENT_SERVER_ID, D.SHDESC INCIDENT_SERVER, A.INCIDENT_HOT_COLD, A.INCIDENT_GROUP, A.INCIDENT_OBJECT_TYPE_ID, E.SHDESC INCIDENT_OBJECT_TYPE , A.INCIDENT_DESCRIPTION, A.INCIDENT_TYPE_ID, F.SHDESC INCIDENT_TYPE, A.INCIDENT_ANALYSIS, A.INCIDENT_ANALYSIS_RETURN, A.LINKED_SOURCE, A.INCIDENT_SOURCE_ID, G.SHDESC INCIDENT_SOURCE, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_T_INCIDENT_DETAIL A " +
			"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " +
			"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
			"LEFT OUTER JOIN JETL_R_INCIDENT_SERVER D ON A.INCIDENT_SERVER_ID = D.INCIDENT_SERVER_ID " +
			"LEFT OUTER JOIN JETL_R_INCIDENT_OBJECT_TYPE E ON A.INCIDENT_OBJECT_TYPE_ID = E.INCIDENT_OBJECT_TYPE_ID " +
			"LEFT OUTER JOIN JETL_R_INCIDENT_TYPE F ON A.INCIDENT_TYPE_ID = F.INCIDENT_TYPE_ID " +
			"LEFT OUTER JOIN JETL_R_INCIDENT_SOURCE G ON A.INCIDENT_SOURCE_ID = G.INCIDENT_SOURCE_ID " +
			"WHERE 1=1 " +
			"ORDER BY A.ANALYSIS_DATE DESC";

			ResultSet rsConexao = stmt.executeQuery(strSQL);

			// Each row becomes a new IncidentDetail; the field incidentDetail is not touched here,
			// because the local variable hides it.
			while( rsConexao.next() ) {
				IncidentDetail incidentDetail = new IncidentDetail();

				incidentDetail.setIncidentID(rsConexao.getInt("INCIDENT_ID"));
				incidentDetail.setIncidentTitle(rsConexao.getString("INCIDENT_TITLE"));
				incidentDetail.setAnalysisDate(rsConexao.getTimestamp("ANALYSIS_DATE"));
				incidentDetail.setIncidentServerID(rsConexao.getInt("INCIDENT_SERVER_ID"));
				// Null lookup descriptions become "" so the JSON always holds a string for these
				// fields.
				incidentDetail.setIncidentServer(rsConexao.getString("INCIDENT_SERVER") != null ? rsConexao.getString("INCIDENT_SERVER") : "");
				incidentDetail.setIncidentHotCold(rsConexao.getString("INCIDENT_HOT_COLD") != null ?rsConexao.getString("INCIDENT_HOT_COLD") : "");
				incidentDetail.setIncidentGroup(rsConexao.getString("INCIDENT_GROUP") != null ?rsConexao.getString("INCIDENT_GROUP") : "");
				incidentDetail.setIncidentObjectTypeID(rsConexao.getInt("INCIDENT_OBJECT_TYPE_ID"));
				incidentDetail.setIncidentObjectType(rsConexao.getString("INCIDENT_OBJECT_TYPE") != null ? rsConexao.getString("INCIDENT_OBJECT_TYPE") : "");
				incidentDetail.setIncidentDescription(rsConexao.getString("INCIDENT_DESCRIPTION") != null ?rsConexao.getString("INCIDENT_DESCRIPTION") : "");
				incidentDetail.setIncidentTypeID(rsConexao.getInt("INCIDENT_TYPE_ID"));
				incidentDetail.setIncidentType(rsConexao.getString("INCIDENT_TYPE") != null ?rsConexao.getString("INCIDENT_TYPE") : "");
				incidentDetail.setIncidentAnalysis(rsConexao.getString("INCIDENT_ANALYSIS") != null ?rsConexao.getString("INCIDENT_ANALYSIS") : "");
				incidentDetail.setIncidentAnalysisReturn(rsConexao.getString("INCIDENT_ANALYSIS_RETURN") != null ?rsConexao.getString("INCIDENT_ANALYSIS_RETURN") : "");
				incidentDetail.setLinkedSource(rsConexao.getString("LINKED_SOURCE") != null ?rsConexao.getString("LINKED_SOURCE") : "");
				incidentDetail.setIncidentSourceID(rsConexao.getInt("INCIDENT_SOURCE_ID"));
				incidentDetail.setIncidentSource(rsConexao.getString("INCIDENT_SOURCE") != null ?rsConexao.getString("INCIDENT_SOURCE") : "");
				incidentDetail.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				incidentDetail.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// The full name falls back to the login when the user join finds no row or the
				// name is empty, for example CREATED_BY "jsilva" with no user row gives "jsilva".
				incidentDetail.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals(""))? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				incidentDetail.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				incidentDetail.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				incidentDetail.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				lstIncidentDetail.add(incidentDetail);
			}

			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;
		} catch (Exception ex) {    // Catch exception if any
			logger.error("Error - " + ex.toString());
		}
		
		// Serialised after the try, so a failed query still yields a valid JSON array.
		String strReturn = gson.toJson(lstIncidentDetail);

		return strReturn;
	}
	
	@SuppressWarnings("unchecked")
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {

		LinkedList<IncidentDetail> lstIncidentDetail = new LinkedList<IncidentDetail>();
		
		// obtenho a conexao com o banco
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){

			connSQL.setAutoCommit(false);

			String strSQL = "";
			
			// a filter on modifiedDate searches the history table
			if(mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("") ) {
				strSQL = "SELECT A.INCIDENT_ID, A.INCIDENT_TITLE, A.ANALYSIS_DATE, A.INCIDENT_SERVER_ID, D.SHDESC INCIDENT_SERVER, A.INCIDENT_HOT_COLD, A.INCIDENT_GROUP, A.INCIDENT_OBJECT_TYPE_ID, E.SHDESC INCIDENT_OBJECT_TYPE , A.INCIDENT_DESCRIPTION, A.INCIDENT_TYPE_ID, F.SHDESC INCIDENT_TYPE, A.INCIDENT_ANALYSIS, A.INCIDENT_ANALYSIS_RETURN, A.LINKED_SOURCE, A.INCIDENT_SOURCE_ID, G.SHDESC INCIDENT_SOURCE, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_INCIDENT_DETAIL A " +
				"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " +
				"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
				"LEFT OUTER JOIN JETL_R_INCIDENT_SERVER D ON A.INCIDENT_SERVER_ID = D.INCIDENT_SERVER_ID " +
				"LEFT OUTER JOIN JETL_R_INCIDENT_OBJECT_TYPE E ON A.INCIDENT_OBJECT_TYPE_ID = E.INCIDENT_OBJECT_TYPE_ID " +
				"LEFT OUTER JOIN JETL_R_INCIDENT_TYPE F ON A.INCIDENT_TYPE_ID = F.INCIDENT_TYPE_ID " +
				"LEFT OUTER JOIN JETL_R_INCIDENT_SOURCE G ON A.INCIDENT_SOURCE_ID = G.INCIDENT_SOURCE_ID " +
				"WHERE 1=1 ";
			} else {
				strSQL = "SELECT A.INCIDENT_ID, A.INCIDENT_TITLE, A.ANALYSIS_DATE, A.INCIDENT_SERVER_ID, D.SHDESC INCIDENT_SERVER, A.INCIDENT_HOT_COLD, A.INCIDENT_GROUP, A.INCIDENT_OBJECT_TYPE_ID, E.SHDESC INCIDENT_OBJECT_TYPE , A.INCIDENT_DESCRIPTION, A.INCIDENT_TYPE_ID, F.SHDESC INCIDENT_TYPE, A.INCIDENT_ANALYSIS, A.INCIDENT_ANALYSIS_RETURN, A.LINKED_SOURCE, A.INCIDENT_SOURCE_ID, G.SHDESC INCIDENT_SOURCE, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_T_INCIDENT_DETAIL A " +
				"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " +
				"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
				"LEFT OUTER JOIN JETL_R_INCIDENT_SERVER D ON A.INCIDENT_SERVER_ID = D.INCIDENT_SERVER_ID " +
				"LEFT OUTER JOIN JETL_R_INCIDENT_OBJECT_TYPE E ON A.INCIDENT_OBJECT_TYPE_ID = E.INCIDENT_OBJECT_TYPE_ID " +
				"LEFT OUTER JOIN JETL_R_INCIDENT_TYPE F ON A.INCIDENT_TYPE_ID = F.INCIDENT_TYPE_ID " +
				"LEFT OUTER JOIN JETL_R_INCIDENT_SOURCE G ON A.INCIDENT_SOURCE_ID = G.INCIDENT_SOURCE_ID " +
				"WHERE 1=1 ";
			}
			
			// builds the WHERE clause from the filter keys
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					// ID filters with value "0" are skipped, so 0 means no filter on that ID
					// rather than matching ID 0.
					if (strKeyJson.toString().equals("incidentID") && !mapJsonObj.get(strKeyJson).toString().equals("")  && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						strSQL += " AND A.INCIDENT_ID = ?";
					} else if (strKeyJson.toString().equals("incidentTitle")) {
						// Text filters use LIKE; the binding loop wraps the value in % so they
						// match anywhere in the column.
						strSQL += " AND A.INCIDENT_TITLE LIKE ?";
					} else if (strKeyJson.toString().equals("incidentServerID") && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						strSQL += " AND A.INCIDENT_SERVER_ID = ?";
					} else if (strKeyJson.toString().equals("incidentHotCold")) {
						strSQL += " AND A.INCIDENT_HOT_COLD LIKE ?";
					} else if (strKeyJson.toString().equals("linkedSource")) {
						strSQL += " AND A.LINKED_SOURCE LIKE ?";
					} else if (strKeyJson.toString().equals("incidentObjectTypeID") && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						strSQL += " AND A.INCIDENT_OBJECT_TYPE_ID = ?";
					} else if (strKeyJson.toString().equals("incidentTypeID") && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						strSQL += " AND A.INCIDENT_TYPE_ID = ?";
					} else if (strKeyJson.toString().equals("analysisDate")) {
						strSQL += " AND A.ANALYSIS_DATE = ?";
					} else if (strKeyJson.toString().equals("analysisDateStart")) {
						strSQL += " AND A.ANALYSIS_DATE >= ?";
					} else if (strKeyJson.toString().equals("analysisDateEnd")) {
						strSQL += " AND A.ANALYSIS_DATE <= ?";
					} else if (strKeyJson.toString().equals("incidentSourceID") && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						strSQL += " AND A.INCIDENT_SOURCE_ID = ?";
					} else if (strKeyJson.toString().equals("modifiedDate") ) {
						strSQL += " AND A.MODIFIED_DATE = ?";
					}

				}
			}
			
			// The limit is appended as text from the int field, not bound; there is no ORDER BY,
			// so which rows fall under the limit depends on the database.
			strSQL += " LIMIT " + this.maxRecords;

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			// Parameters are numbered from 1 and advance only when a value is bound. For example
			// {incidentTitle:"disk", incidentServerID:"3", incidentTypeID:"0"} builds "... AND
			// A.INCIDENT_TITLE LIKE ? AND A.INCIDENT_SERVER_ID = ?" and binds 1 to "%disk%" and 2
			// to 3, while the type ID is skipped.
			int countParameters = 1;
			// binds the filter values in the same order as the WHERE clause
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("incidentID") && !mapJsonObj.get(strKeyJson).toString().equals("")  && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						// Integer.parseInt throws on non-numeric text such as "abc"; the catch
						// below then logs it and an empty list is returned.
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("incidentTitle")) {
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("incidentServerID") && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("incidentHotCold")) {
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("linkedSource")) {
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("incidentObjectTypeID") && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("incidentTypeID") && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("analysisDate")) {
						// analysisDate is parsed as yyyy-MM-dd at midnight local time, so the
						// equality filter matches only rows whose stored value is exactly that
						// midnight.
						pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					} else if (strKeyJson.toString().equals("analysisDateStart") ) {
						pstmt.setTimestamp(countParameters, new Timestamp( new SimpleDateFormat("yyyy-MM-dd").parse(mapJsonObj.get(strKeyJson).toString()).getTime()) );
						countParameters++;
					} else if (strKeyJson.toString().equals("analysisDateEnd")) {
						// analysisDateEnd is also midnight of that day, so with <= a row dated
						// later the same day, for example 2021-04-10 15:00 against an end of
						// 2021-04-10, is excluded.
						pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					} else if (strKeyJson.toString().equals("incidentSourceID") && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("modifiedDate") ) {
						// modifiedDate needs seconds, for example "2021-04-10 15:30:00"; a value
						// in yyyy-MM-dd form fails to parse and the whole query ends in the catch.
						pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}
				}
			}

			ResultSet rsConexao = pstmt.executeQuery();

			// Counts rows added so far; with maxRecords 999 the check below runs only after the
			// row has been added, so it stops the loop after the 1000th row.
			int countRecords = 0;
			while( rsConexao.next()) {
				IncidentDetail incidentDetail = new IncidentDetail();

				incidentDetail.setIncidentID(rsConexao.getInt("INCIDENT_ID"));
				incidentDetail.setIncidentTitle(rsConexao.getString("INCIDENT_TITLE"));
				incidentDetail.setAnalysisDate(rsConexao.getTimestamp("ANALYSIS_DATE"));
				incidentDetail.setIncidentServerID(rsConexao.getInt("INCIDENT_SERVER_ID"));
				incidentDetail.setIncidentServer(rsConexao.getString("INCIDENT_SERVER") != null ? rsConexao.getString("INCIDENT_SERVER") : "");
				incidentDetail.setIncidentHotCold(rsConexao.getString("INCIDENT_HOT_COLD") != null ?rsConexao.getString("INCIDENT_HOT_COLD") : "");
				incidentDetail.setIncidentGroup(rsConexao.getString("INCIDENT_GROUP") != null ?rsConexao.getString("INCIDENT_GROUP") : "");
				incidentDetail.setIncidentObjectTypeID(rsConexao.getInt("INCIDENT_OBJECT_TYPE_ID"));
				incidentDetail.setIncidentObjectType(rsConexao.getString("INCIDENT_OBJECT_TYPE") != null ? rsConexao.getString("INCIDENT_OBJECT_TYPE") : "");
				incidentDetail.setIncidentDescription(rsConexao.getString("INCIDENT_DESCRIPTION") != null ?rsConexao.getString("INCIDENT_DESCRIPTION") : "");
				incidentDetail.setIncidentTypeID(rsConexao.getInt("INCIDENT_TYPE_ID"));
				incidentDetail.setIncidentType(rsConexao.getString("INCIDENT_TYPE") != null ?rsConexao.getString("INCIDENT_TYPE") : "");
				incidentDetail.setIncidentAnalysis(rsConexao.getString("INCIDENT_ANALYSIS") != null ?rsConexao.getString("INCIDENT_ANALYSIS") : "");
				incidentDetail.setIncidentAnalysisReturn(rsConexao.getString("INCIDENT_ANALYSIS_RETURN") != null ?rsConexao.getString("INCIDENT_ANALYSIS_RETURN") : "");
				incidentDetail.setLinkedSource(rsConexao.getString("LINKED_SOURCE") != null ?rsConexao.getString("LINKED_SOURCE") : "");
				incidentDetail.setIncidentSourceID(rsConexao.getInt("INCIDENT_SOURCE_ID"));
				incidentDetail.setIncidentSource(rsConexao.getString("INCIDENT_SOURCE") != null ?rsConexao.getString("INCIDENT_SOURCE") : "");
				incidentDetail.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				incidentDetail.setCreatedBy(rsConexao.getString("CREATED_BY"));
				incidentDetail.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals(""))? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				incidentDetail.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				incidentDetail.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				incidentDetail.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				lstIncidentDetail.add(incidentDetail);

				countRecords++;

				if( countRecords > this.maxRecords) {
					break;
				}
			}

			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {    // Catch exception if any
			// Errors from parsing or SQL are logged, and whatever list was built so far is still
			// serialised and returned.
			logger.error("Error - " + ex.toString());
		}
		
		String strReturn = gson.toJson(lstIncidentDetail);

		return strReturn;
	}
	
	@SuppressWarnings("unchecked")
	public IncidentDetail save(LinkedHashMap<?, ?> mapJsonObj) {

		incidentDetail = new IncidentDetail();

		// An incidentID of 0 makes save insert a new row; any other number updates that row.
		incidentDetail.setIncidentID( Integer.parseInt(mapJsonObj.get("incidentID").toString()) );
		incidentDetail.setIncidentTitle( mapJsonObj.get("incidentTitle").toString() );
		try {
			// A missing analysisDate gives null; text not in yyyy-MM-dd form is logged at info
			// level and the date is left unset instead of failing here.
			incidentDetail.setAnalysisDate( (mapJsonObj.get("analysisDate") != null) ? (new Timestamp(new SimpleDateFormat("yyyy-MM-dd").parse( mapJsonObj.get("analysisDate").toString() ).getTime())) : null );
		} catch( Exception ex ) {
			logger.info("Invalid cast - " + ex.toString() );
		}

		// Null becomes "0", so the ID is 0; a map value that is a number rather than text is
		// compared to "0" as an object, and the result is the same because its toString is parsed
		// either way.
		incidentDetail.setIncidentServerID( Integer.parseInt(((mapJsonObj.get("incidentServerID") != null && !mapJsonObj.get("incidentServerID").equals("0")) ? mapJsonObj.get("incidentServerID").toString() : "0"))  );
		incidentDetail.setIncidentHotCold( (mapJsonObj.get("incidentHotCold") != null ) ? mapJsonObj.get("incidentHotCold").toString() : "" );
		incidentDetail.setIncidentGroup( (mapJsonObj.get("incidentGroup") != null) ? mapJsonObj.get("incidentGroup").toString() : "" );
		incidentDetail.setIncidentObjectTypeID( Integer.parseInt(((mapJsonObj.get("incidentObjectTypeID") != null && !mapJsonObj.get("incidentObjectTypeID").equals("0")) ? mapJsonObj.get("incidentObjectTypeID").toString() : "0")) );
		incidentDetail.setIncidentDescription( (mapJsonObj.get("incidentDescription") != null) ? mapJsonObj.get("incidentDescription").toString() : "" );
		incidentDetail.setIncidentTypeID( Integer.parseInt(((mapJsonObj.get("incidentTypeID") != null && !mapJsonObj.get("incidentTypeID").equals("0")) ? mapJsonObj.get("incidentTypeID").toString() : "0")) );
		incidentDetail.setIncidentAnalysis( (mapJsonObj.get("incidentAnalysis") != null) ?mapJsonObj.get("incidentAnalysis").toString() : "" );
		incidentDetail.setIncidentAnalysisReturn( (mapJsonObj.get("incidentAnalysisReturn") != null) ?mapJsonObj.get("incidentAnalysisReturn").toString() : "" );
		incidentDetail.setLinkedSource( (mapJsonObj.get("linkedSource") != null) ?mapJsonObj.get("linkedSource").toString() : "" );
		incidentDetail.setIncidentSourceID( Integer.parseInt(((mapJsonObj.get("incidentSourceID") != null && !mapJsonObj.get("incidentSourceID").equals("0")) ? mapJsonObj.get("incidentSourceID").toString() : "0")) );

		// This value is kept on the object, but save writes the DAO's strUserName into
		// MODIFIED_BY.
		incidentDetail.setModifiedBy( mapJsonObj.get("modifiedBy").toString() );

		// Replaces the field with save's result, which is the same object, now carrying the new ID
		// or an error message.
		incidentDetail = save(incidentDetail);

		return incidentDetail;
		
	}

	@SuppressWarnings("unchecked")
	public String delete(LinkedHashMap mapJsonObj) {

		ArrayList<IncidentDetail> arrMapResult = new ArrayList<IncidentDetail>();

		// conversao do JSON para inteiro
		ArrayList<Integer> arrIncidentDetailID = new ArrayList<Integer>();
		
		if( mapJsonObj.containsKey("arrIncidentID") ) {
			// The value must be a json-simple JSONArray; a different type throws
			// ClassCastException here, outside the try, and so out of this method.
			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrIncidentID");

			for(int i = 0 ; i < jsonArrayTmp.size() ; i++) {

				// fixes for Json Long to Int
				long lValue = (long) jsonArrayTmp.get(i);
				// json-simple reads whole numbers as Long; narrowing to int keeps only the low 32
				// bits, so IDs above Integer.MAX_VALUE would point at a different row.
				int iValue = (int)lValue;
				arrIncidentDetailID.add( iValue );
			}
		} else {
			// Fallback for a single delete; incidentID is required here and a missing key throws
			// out of this method.
			arrIncidentDetailID.add(Integer.parseInt(mapJsonObj.get("incidentID").toString()));
		}

		incidentDetail = new IncidentDetail();

		// obtencao da conexao com o banco
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){

			for(int incidentDetailCount = 0 ; incidentDetailCount < arrIncidentDetailID.size() ; incidentDetailCount++) {
				// A new object per ID is assigned to the shared field so saveHistory below copies
				// the right row.
				incidentDetail = new IncidentDetail();
				incidentDetail.setIncidentID(arrIncidentDetailID.get(incidentDetailCount));

				connSQL.setAutoCommit(false);

				// salvo o historico
				this.saveHistory(connSQL);
				
				strCommand = "DELETE FROM JETL_T_INCIDENT_DETAIL WHERE INCIDENT_ID = ?";

				logger.debug( JiangUtilsV2.messageFormat("13.4", strCommand) );

				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, incidentDetail.getIncidentID());

				startTime = System.currentTimeMillis();
				pstmt.execute();

				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;

				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed) ));
				pstmt.close();
				
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed) ));

				startTime = System.currentTimeMillis();
				// Commits per ID: with IDs [4, 7, 9] and a failure on 7, incident 4 stays deleted
				// and 7 and 9 are untouched.
				connSQL.commit();

				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;

				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed) ));

				pstmt.close();

				logger.debug(JiangUtilsV2.messageFormat("13.6"));

				// Each deleted record is added with only its ID set, so the caller can see which
				// IDs were removed.
				arrMapResult.add( incidentDetail );
			}

			if( connSQL != null && !connSQL.isClosed() ) {
				connSQL.close();
			}
		} catch (Exception ex) {    // Catch exception if any
			logger.error("Error - " + ex.toString());
			// incidentDetail here is the record whose step failed, or the empty object from before
			// the loop if the connection could not be opened.
			incidentDetail.setMessage(ex.toString());
			arrMapResult.add( incidentDetail );
		}  // end catch

		String strReturn = gson.toJson(arrMapResult);

		// retorno o resultado
		return  strReturn;
	}

	@SuppressWarnings("unchecked")
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {

		LinkedList<IncidentDetailModificationHistory> lstIncidentDetailHistoryModification = new LinkedList<IncidentDetailModificationHistory>();
		
		// obtenho a conexao com o banco
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){

			connSQL.setAutoCommit(false);

			String strSQL = "SELECT A.INCIDENT_ID ID, A.INCIDENT_TITLE NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_INCIDENT_DETAIL A " +
					"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " +
					"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
					"WHERE A.INCIDENT_ID = ? " +
					"ORDER BY A.MODIFIED_DATE DESC";
			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			int countParameters = 1;
			// The ID is bound with setString even though INCIDENT_ID is filled as an int
			// elsewhere; the database does the conversion.
			pstmt.setString(countParameters, mapJsonObj.get("incidentID").toString());
			// maxRows caps the list size; for example 5 returns at most the five newest versions,
			// and 0 or a negative value returns an empty list.
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString()) ;

			ResultSet rsConexao = pstmt.executeQuery();

			// next() runs before the size check, so the list stops at maxRows entries.
			while( rsConexao.next() && (lstIncidentDetailHistoryModification.size() < maxRows) ) {
				IncidentDetailModificationHistory incidentDetailModificationHistory = new IncidentDetailModificationHistory();

				incidentDetailModificationHistory.setIncidentID( rsConexao.getInt("ID") );
				incidentDetailModificationHistory.setIncidentTitle( rsConexao.getString("NAME") );
				incidentDetailModificationHistory.setCreatedDate( rsConexao.getTimestamp("CREATED_DATE") );
				incidentDetailModificationHistory.setCreatedBy( rsConexao.getString("CREATED_BY") );
				// Unlike getAllJSON, the login is used only when the full name is null; an empty
				// full name is returned as "".
				incidentDetailModificationHistory.setCreatedByFullName( rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY") );
				incidentDetailModificationHistory.setModifiedDate( rsConexao.getTimestamp("MODIFIED_DATE") );
				incidentDetailModificationHistory.setModifiedBy( rsConexao.getString("MODIFIED_BY") );
				incidentDetailModificationHistory.setModifiedByFullName( rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY") );

				lstIncidentDetailHistoryModification.add(incidentDetailModificationHistory);
			}

			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {    // Catch exception if any
			logger.error("Error - " + ex.toString());
		}

		// Serialised after the try, so a failed query still returns a JSON array, "[]" when
		// nothing was read.
		String strReturn = gson.toJson(lstIncidentDetailHistoryModification);

		return strReturn;
	}	
	
}
