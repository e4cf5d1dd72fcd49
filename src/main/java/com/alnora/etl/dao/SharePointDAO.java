/*
 * Stores, reads and deletes SharePoint list definitions in JETL_T_SHAREPOINT, keeps earlier
 * versions in JETL_H_SHAREPOINT, and sends line-based requests over a socket to a core server to
 * reload the menu or fetch SharePoint lists and simulated results. The map-based save builds a
 * SharePoint and hands it to the object-based save, which updates or inserts the row. Updates and
 * deletes first refuse to proceed while a linked SHAREPOINT job is locked by another user, then
 * copy the current row into history in the same transaction, commit, and call reloadMenu. The
 * shared sharePoint field must hold the target record before saveHistory runs. Read methods return
 * Gson JSON arrays and log failures instead of throwing.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

/**
 * Each instance serves one connection map and one user, and its fields carry state between method
 * calls, so a call on one instance affects the next.
 */
public class SharePointDAO {
	
	// Globais
	HashMap<String, String> mapConnection = null;
	/**
	 * Default login, replaced in the constructor; it is bound as CREATED_BY and MODIFIED_BY, is
	 * compared without regard to case against lock owners, and is sent to the core server as the
	 * first field of request messages.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	/**
	 * strCommand and the timing fields are rewritten by save, saveHistory and delete, so at any
	 * moment they describe only the latest statement run on this instance.
	 */
	String strCommand;
	long startTime, endTime, elapsed;
	/**
	 * Current record: save and delete assign it before calling saveHistory, which reads its ID,
	 * and save returns it with an error text in its message when something fails.
	 */
	SharePoint sharePoint;
	/**
	 * Supplies the database connections and the object-lock lookups; it is built once in the
	 * constructor from the same connection map.
	 */
	JiangUtils jUtils;
	String strMessage = "";
	// Formato usado para as datas no json
	Gson gson = new GsonBuilder()
		    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
		    .create();
	
	// Config soquete
	String strServidor = "localhost";
	/**
	 * Core server address used by the three socket methods; the constructor replaces both defaults
	 * with the map's jetl-core-hostname and porta entries, which are null when those keys are
	 * missing.
	 */
	String strPort = "4444";
	
	// Filtro
	int maxRecords = 100;
	
	/**
	 * The map must contain homeDir, which is passed to JiangUtils here and to every later
	 * getConnection call; strPort is parsed only when a socket method runs.
	 */
	public SharePointDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		this.strServidor = mapConnection.get("jetl-core-hostname");
		this.strPort = mapConnection.get("porta");
	}
	
	/**
	 * Returns the same object it was given, with the generated ID set after an insert; failures
	 * are not rethrown but written to the record's message, so callers must check that field.
	 */
	public SharePoint save(SharePoint newSharePoint) {
		sharePoint = newSharePoint;
		try ( java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			PreparedStatement pstmt;
			// A nonzero ID means an existing row and goes through the lock check, the history copy
			// and the UPDATE. An ID of zero goes to the INSERT branch, where the database assigns
			// the ID.
			if (sharePoint.getSharePointID() != 0) {
				// checa se algum job vinculado a este sharepoint está bloqueado por outro usuário, se estiver envia uma mensagem de erro.
				Statement stmtJob = connSQL.createStatement();
				ResultSet rsJob;
				try {
					// Linked jobs are those of type SHAREPOINT whose COMMAND text equals this ID
					// written as a string, e.g. record 42 matches COMMAND '42'.
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'SHAREPOINT' WHERE COMMAND = '" + sharePoint.getSharePointID() + "'");
				} catch (Exception ex) {
					// If the plain equality throws, for example when COMMAND is a CLOB that cannot
					// be compared with =, the same lookup is retried with Oracle's
					// dbms_lob.compare against the ID turned into a CLOB.
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'SHAREPOINT' WHERE dbms_lob.compare(COMMAND, to_clob('" + sharePoint.getSharePointID() + "')) = 0");
				}
				String strLockedUser;
				while (rsJob.next()) {
					strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
					logger.debug("lockedUser: " + strLockedUser);
					logger.debug("userName: " + strUserName);
					// The lock value has the form owner||JETL||detail. For "userA||JETL||x",
					// element 0 is "userA". An empty value means the job is unlocked, and a lock
					// owned by the current user, in any letter case, is allowed.
					if (!strLockedUser.toLowerCase().equals("") && !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {
						// The thrown message gets the 13.16 text, the lock owner, the job name and
						// the detail after the separator; the Integer.MAX_VALUE limit keeps
						// trailing empty fields so that element 1 exists even when the detail is
						// empty.
						throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[] { JiangUtilsV2.messageFormat("13.16"), strLockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), strLockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1] }));
					}
				}
				rsJob.close();
				rsJob = null;
				stmtJob.close();
				stmtJob = null;
				// Saving version history
				connSQL.setAutoCommit(false);
				// Runs before the UPDATE on the same uncommitted connection, so the history row
				// keeps the values about to be replaced, stamped with the current time and user,
				// and is committed together with the update.
				this.saveHistory(connSQL);
				strCommand = "UPDATE JETL_T_SHAREPOINT"
					  		 + " SET SHAREPOINT_NAME = ?, SHAREPOINT_TYPE_ID = ?, CONNECTION_ID = ?, LIST_NAME = ?,"
					  		 + " COLUMNS = ?, RESULTS_TYPE = ?, RESULTS_DESTINY = ?, MODIFIED_DATE = ?, MODIFIED_BY = ?,"
					  		 + " DESTINY_CONNECTION_ID = ?, EXCLUSION_TYPE_ID = ?, DS_QUERY_EXCLUSION = ?, VIEW_NAME = ?,"
					  		 + " ENCODING_ID = ?, FILTER = ?, FLG_INCLUDE_ATTACHMENTS_LINKS = ?"
					  		 + " WHERE SHAREPOINT_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				// The timer starts here and is read only after the commit and the menu reload, so
				// the logged duration also includes the socket round trip.
				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, sharePoint.getSharePointName());
				pstmt.setInt(2, sharePoint.getSharePointTypeID());
				pstmt.setInt(3, sharePoint.getConnectionID());
				pstmt.setString(4, sharePoint.getListName());
				pstmt.setString(5, sharePoint.getColumns());
				pstmt.setString(6, sharePoint.getResultsType());
				pstmt.setString(7, sharePoint.getResultsDestiny());
				// MODIFIED_DATE comes from this JVM's clock, and MODIFIED_BY is this DAO's
				// strUserName, not the record's own modifiedBy value.
				pstmt.setTimestamp(8, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(9, strUserName);
				pstmt.setInt(10, sharePoint.getDestinyConnectionID());
				pstmt.setInt(11, sharePoint.getExclusionTypeID());
				pstmt.setString(12, sharePoint.getDsQueryExclusion());
				pstmt.setString(13, sharePoint.getViewName());
				pstmt.setInt(14, sharePoint.getEncodingID());
				pstmt.setString(15, sharePoint.getFilter());
				pstmt.setString(16, sharePoint.getFlgIncludeAttachmentsLinks());
				// The ID is the WHERE placeholder, number 17. Any column added to the SET list has
				// to shift this index to keep the bindings aligned.
				pstmt.setInt(17, sharePoint.getSharePointID());
				pstmt.execute();
			} else {
				strCommand = "INSERT INTO JETL_T_SHAREPOINT"
 					  		 + " (SHAREPOINT_NAME, SHAREPOINT_TYPE_ID, CONNECTION_ID, LIST_NAME, COLUMNS, RESULTS_TYPE,"
 					  		 + " RESULTS_DESTINY, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, DESTINY_CONNECTION_ID,"
 					  		 + " EXCLUSION_TYPE_ID, DS_QUERY_EXCLUSION, VIEW_NAME, ENCODING_ID, FILTER, FLG_INCLUDE_ATTACHMENTS_LINKS)"
 					  		 + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				// Naming SHAREPOINT_ID as the generated column lets getGeneratedKeys return the
				// new ID, which is then written back into the record.
				pstmt = connSQL.prepareStatement(strCommand, new String[] { "SHAREPOINT_ID" });
				pstmt.setString(1, sharePoint.getSharePointName());
				pstmt.setInt(2, sharePoint.getSharePointTypeID());
				pstmt.setInt(3, sharePoint.getConnectionID());
				pstmt.setString(4, sharePoint.getListName());
				pstmt.setString(5, sharePoint.getColumns());
				pstmt.setString(6, sharePoint.getResultsType());
				pstmt.setString(7, sharePoint.getResultsDestiny());
				pstmt.setTimestamp(8, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(9, strUserName);
				pstmt.setTimestamp(10, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(11, strUserName);
				pstmt.setInt(12, sharePoint.getDestinyConnectionID());
				pstmt.setInt(13, sharePoint.getExclusionTypeID());
				pstmt.setString(14, sharePoint.getDsQueryExclusion());
				pstmt.setString(15, sharePoint.getViewName());
				pstmt.setInt(16, sharePoint.getEncodingID());
				pstmt.setString(17, sharePoint.getFilter());
				pstmt.setString(18, sharePoint.getFlgIncludeAttachmentsLinks());
				pstmt.execute();
				ResultSet rs = pstmt.getGeneratedKeys();
				// One key row is expected for a single-row INSERT; the first column of that row is
				// the new ID.
				rs.next();
				sharePoint.setSharePointID(rs.getInt(1));
				rs.close();
				rs = null;
			}
			// A single commit covers both branches; in the update branch it also makes the history
			// row permanent.
			connSQL.commit();
			// Recarrega o menu no aplicativo JETL
			this.reloadMenu(strUserName);
			// Logging time
			endTime = System.currentTimeMillis();
			// elapsed spans from the statement setup in either branch to after reloadMenu returns;
			// the boolean result of reloadMenu is not checked.
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch (Exception ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			// Lock conflicts, SQL errors and missing generated keys all end here, and the
			// exception text is returned to the caller through the record's message.
			this.sharePoint.setMessage(ex.toString());
		}
		return this.sharePoint;
	}
	
	/**
	 * Copies the current JETL_T_SHAREPOINT row for the ID held in the sharePoint field into
	 * JETL_H_SHAREPOINT. The source row's MODIFIED_DATE and MODIFIED_BY are replaced by the
	 * current time and strUserName. If no row matches, nothing is inserted, and errors go to the
	 * caller so they stay inside the caller's transaction.
	 */
	public void saveHistory(java.sql.Connection connSQL) throws Exception {
		strCommand = "INSERT INTO JETL_H_SHAREPOINT"
			  		 + " (SHAREPOINT_ID, SHAREPOINT_NAME, SHAREPOINT_TYPE_ID, CONNECTION_ID, LIST_NAME, COLUMNS, RESULTS_TYPE,"
			  		 + " RESULTS_DESTINY, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, DESTINY_CONNECTION_ID,"
			  		 + " EXCLUSION_TYPE_ID, DS_QUERY_EXCLUSION, VIEW_NAME, ENCODING_ID, FILTER, FLG_INCLUDE_ATTACHMENTS_LINKS)"
			  		 + " SELECT SHAREPOINT_ID, SHAREPOINT_NAME, SHAREPOINT_TYPE_ID, CONNECTION_ID, LIST_NAME, COLUMNS, RESULTS_TYPE,"
			  		 + " RESULTS_DESTINY, CREATED_DATE, CREATED_BY, ?, ?, DESTINY_CONNECTION_ID, EXCLUSION_TYPE_ID,"
			  		 + " DS_QUERY_EXCLUSION, VIEW_NAME, ENCODING_ID, FILTER, FLG_INCLUDE_ATTACHMENTS_LINKS"
			  		 + " FROM JETL_T_SHAREPOINT WHERE SHAREPOINT_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		// The ID comes from the shared field, so the caller must set sharePoint first, as save and
		// delete both do.
		pstmt.setInt(3, sharePoint.getSharePointID());
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
	}
	
	/**
	 * Lists every record ordered by name, with no row limit. The joins add the type description,
	 * the source and destination connection names, the creator's and modifier's full names, and a
	 * lock flag.
	 */
	public String getAllJSON() {
		LinkedList<SharePoint> lstSharePoint = new LinkedList<SharePoint>();
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();
			String strSQL = "SELECT A.SHAREPOINT_ID, A.SHAREPOINT_NAME, A.SHAREPOINT_TYPE_ID, F.SHDESC SHAREPOINT_TYPE, A.CONNECTION_ID, D.CONNECTION_NAME,"
					  + " A.LIST_NAME, A.COLUMNS, A.RESULTS_TYPE, A.RESULTS_DESTINY, A.DESTINY_CONNECTION_ID, E.CONNECTION_NAME DESTINY_CONNECTION_NAME,"
					  + " A.EXCLUSION_TYPE_ID, A.DS_QUERY_EXCLUSION, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY,"
					  + " B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME,"
					  + " A.VIEW_NAME, A.ENCODING_ID, A.FILTER, A.FLG_INCLUDE_ATTACHMENTS_LINKS,"
					  + " CASE WHEN G.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED"
					  + " FROM JETL_T_SHAREPOINT A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN"
					  + " LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN"
					  + " LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID"
					  + " LEFT OUTER JOIN JETL_T_CONNECTION E ON A.DESTINY_CONNECTION_ID = E.CONNECTION_ID"
					  + " LEFT OUTER JOIN JETL_R_SHAREPOINT_TYPE F ON A.SHAREPOINT_TYPE_ID = F.SHAREPOINT_TYPE_ID"
					  + " LEFT OUTER JOIN JETL_T_OBJECT_LOCK G ON A.SHAREPOINT_ID = G.OBJECT_ID AND G.OBJECT_TYPE_ID = (SELECT H.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE H WHERE H.SHDESC = 'SHAREPOINT')"
					  + " WHERE 1=1"
					  + " ORDER BY A.SHAREPOINT_NAME";
			ResultSet rsConexao = stmt.executeQuery(strSQL);
			while (rsConexao.next()) {
				SharePoint sharePoint = new SharePoint();
				sharePoint.setSharePointID(rsConexao.getInt("SHAREPOINT_ID"));
				sharePoint.setSharePointName(rsConexao.getString("SHAREPOINT_NAME"));
				sharePoint.setSharePointTypeID(rsConexao.getInt("SHAREPOINT_TYPE_ID"));
				sharePoint.setSharePointType(rsConexao.getString("SHAREPOINT_TYPE"));
				sharePoint.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				sharePoint.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				sharePoint.setListName(rsConexao.getString("LIST_NAME"));
				sharePoint.setColumns(rsConexao.getString("COLUMNS"));
				sharePoint.setResultsType(rsConexao.getString("RESULTS_TYPE"));
				sharePoint.setResultsDestiny(rsConexao.getString("RESULTS_DESTINY"));
				sharePoint.setDestinyConnectionID(rsConexao.getInt("DESTINY_CONNECTION_ID"));
				sharePoint.setDestinyConnectionName(rsConexao.getString("DESTINY_CONNECTION_NAME"));
				sharePoint.setExclusionTypeID(rsConexao.getInt("EXCLUSION_TYPE_ID"));
				// A null exclusion query becomes an empty string, so the JSON always carries a
				// string for it.
				sharePoint.setDsQueryExclusion((rsConexao.getString("DS_QUERY_EXCLUSION") == null) ? "" : rsConexao.getString("DS_QUERY_EXCLUSION"));
				sharePoint.setViewName(rsConexao.getString("VIEW_NAME"));
				sharePoint.setEncodingID(rsConexao.getInt("ENCODING_ID"));
				sharePoint.setFilter(rsConexao.getString("FILTER"));
				sharePoint.setFlgIncludeAttachmentsLinks(rsConexao.getString("FLG_INCLUDE_ATTACHMENTS_LINKS"));
				sharePoint.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				sharePoint.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Falls back to the login when the user has no JETL_T_USER match or an empty full
				// name, e.g. a creator whose FULL_NAME is blank is shown by login.
				sharePoint.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				sharePoint.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				sharePoint.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				sharePoint.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				// The CASE gives 'Y' when a SHAREPOINT-type lock row exists for this ID and 'N'
				// otherwise; the null check still defaults the flag to N.
				sharePoint.setFlgLocked((rsConexao.getString("FLG_LOCKED") == null) ? "N" : rsConexao.getString("FLG_LOCKED"));
				lstSharePoint.add(sharePoint);
			}
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		// On an error the rows read before the failure are still serialized; a failure before the
		// first row yields "[]".
		String strReturn = gson.toJson(lstSharePoint);
		return strReturn;
	}
	
	/**
	 * Builds a query from the keys present in the JSON map and returns matching records as JSON.
	 * Empty values are ignored, and unrecognized keys do not filter. When jobLinked is "S", each
	 * record also carries its linked jobs.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		LinkedList<SharePoint> lstSharePoint = new LinkedList<SharePoint>();
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "";
			// A non-empty modifiedDate switches the source to the history table, so the filter can
			// select the saved version whose MODIFIED_DATE equals that exact value.
			if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
				strSQL = "SELECT A.SHAREPOINT_ID, A.SHAREPOINT_NAME, A.SHAREPOINT_TYPE_ID, F.SHDESC SHAREPOINT_TYPE, A.CONNECTION_ID, D.CONNECTION_NAME,"
					  + " A.LIST_NAME, A.COLUMNS, A.RESULTS_TYPE, A.RESULTS_DESTINY, A.DESTINY_CONNECTION_ID, E.CONNECTION_NAME DESTINY_CONNECTION_NAME,"
					  + " A.EXCLUSION_TYPE_ID, A.DS_QUERY_EXCLUSION, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY,"
					  + " B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME,"
					  + " A.VIEW_NAME, A.ENCODING_ID, A.FILTER, A.FLG_INCLUDE_ATTACHMENTS_LINKS,"
					  + " CASE WHEN G.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED"
					  + " FROM JETL_H_SHAREPOINT A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN"
					  + " LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN"
					  + " LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID"
					  + " LEFT OUTER JOIN JETL_T_CONNECTION E ON A.DESTINY_CONNECTION_ID = E.CONNECTION_ID"
					  + " LEFT OUTER JOIN JETL_R_SHAREPOINT_TYPE F ON A.SHAREPOINT_TYPE_ID = F.SHAREPOINT_TYPE_ID"
					  + " LEFT OUTER JOIN JETL_T_OBJECT_LOCK G ON A.SHAREPOINT_ID = G.OBJECT_ID AND G.OBJECT_TYPE_ID = (SELECT H.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE H WHERE H.SHDESC = 'SHAREPOINT')"
					  + " WHERE 1=1 ";
			} else {
				strSQL = "SELECT A.SHAREPOINT_ID, A.SHAREPOINT_NAME, A.SHAREPOINT_TYPE_ID, F.SHDESC SHAREPOINT_TYPE, A.CONNECTION_ID, D.CONNECTION_NAME,"
					  + " A.LIST_NAME, A.COLUMNS, A.RESULTS_TYPE, A.RESULTS_DESTINY, A.DESTINY_CONNECTION_ID, E.CONNECTION_NAME DESTINY_CONNECTION_NAME,"
					  + " A.EXCLUSION_TYPE_ID, A.DS_QUERY_EXCLUSION, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY,"
					  + " B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME,"
					  + " A.VIEW_NAME, A.ENCODING_ID, A.FILTER, A.FLG_INCLUDE_ATTACHMENTS_LINKS,"
					  + " CASE WHEN G.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED"
					  + " FROM JETL_T_SHAREPOINT A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN"
					  + " LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN"
					  + " LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID"
					  + " LEFT OUTER JOIN JETL_T_CONNECTION E ON A.DESTINY_CONNECTION_ID = E.CONNECTION_ID"
					  + " LEFT OUTER JOIN JETL_R_SHAREPOINT_TYPE F ON A.SHAREPOINT_TYPE_ID = F.SHAREPOINT_TYPE_ID"
					  + " LEFT OUTER JOIN JETL_T_OBJECT_LOCK G ON A.SHAREPOINT_ID = G.OBJECT_ID AND G.OBJECT_TYPE_ID = (SELECT H.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE H WHERE H.SHDESC = 'SHAREPOINT')"
					  + " WHERE 1=1 ";
			}
			// This loop adds placeholders and the one below binds them. Both walk the map in the
			// same order and skip the same cases, so their conditions must stay identical or the
			// parameter indexes shift.
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("sharePointID")) {
						strSQL += " AND A.SHAREPOINT_ID = ?";
					} else if (strKeyJson.toString().equals("sharePointName")) {
						strSQL += " AND A.SHAREPOINT_NAME LIKE ?";
					} else if (strKeyJson.toString().equals("sharePointConnectionID") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						strSQL += " AND A.CONNECTION_ID = ?";
					}  else if (strKeyJson.toString().equals("modifiedDate")) {
						strSQL += " AND A.MODIFIED_DATE = ?";
					}
				}
			}
			// Row cap taken from maxRecords, which is 100 by default.
			strSQL += " LIMIT " + maxRecords;
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			// Example: for {sharePointName: "Sales", sharePointConnectionID: "0", sharePointID:
			// ""}, only the LIKE clause was added, and "%Sales%" becomes parameter 1.
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("sharePointID")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("sharePointName")) {
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("sharePointConnectionID") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					}  else if (strKeyJson.toString().equals("modifiedDate")) {
						// The value must match yyyy-MM-dd HH:mm:ss. A parse failure throws, is
						// logged by the catch, and the method returns whatever is in the list,
						// which is "[]" at this point.
						pstmt.setTimestamp(countParameters, new java.sql.Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}
				}
			}
			ResultSet rsConexao = pstmt.executeQuery();
			int countRecords = 0;
			while (rsConexao.next()) {
				SharePoint sharePoint = new SharePoint();
				sharePoint.setSharePointID(rsConexao.getInt("SHAREPOINT_ID"));
				sharePoint.setSharePointName(rsConexao.getString("SHAREPOINT_NAME"));
				sharePoint.setSharePointTypeID(rsConexao.getInt("SHAREPOINT_TYPE_ID"));
				sharePoint.setSharePointType(rsConexao.getString("SHAREPOINT_TYPE"));
				sharePoint.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				sharePoint.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				sharePoint.setListName(rsConexao.getString("LIST_NAME"));
				sharePoint.setColumns(rsConexao.getString("COLUMNS"));
				sharePoint.setResultsType(rsConexao.getString("RESULTS_TYPE"));
				sharePoint.setResultsDestiny(rsConexao.getString("RESULTS_DESTINY"));
				sharePoint.setDestinyConnectionID(rsConexao.getInt("DESTINY_CONNECTION_ID"));
				sharePoint.setDestinyConnectionName(rsConexao.getString("DESTINY_CONNECTION_NAME"));
				sharePoint.setExclusionTypeID(rsConexao.getInt("EXCLUSION_TYPE_ID"));
				sharePoint.setDsQueryExclusion((rsConexao.getString("DS_QUERY_EXCLUSION") == null) ? "" : rsConexao.getString("DS_QUERY_EXCLUSION"));
				sharePoint.setViewName(rsConexao.getString("VIEW_NAME"));
				sharePoint.setEncodingID(rsConexao.getInt("ENCODING_ID"));
				sharePoint.setFilter(rsConexao.getString("FILTER"));
				sharePoint.setFlgIncludeAttachmentsLinks(rsConexao.getString("FLG_INCLUDE_ATTACHMENTS_LINKS"));
				sharePoint.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				sharePoint.setCreatedBy(rsConexao.getString("CREATED_BY"));
				sharePoint.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				sharePoint.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				sharePoint.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				sharePoint.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				sharePoint.setFlgLocked((rsConexao.getString("FLG_LOCKED") == null) ? "N" : rsConexao.getString("FLG_LOCKED"));
				// Only the exact value "S" fetches linked jobs, with one JobDAO query per returned
				// record.
				if (mapJsonObj.get("jobLinked") != null && !mapJsonObj.get("jobLinked").toString().equals("") && mapJsonObj.get("jobLinked").toString().equals("S")) {
					JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
					// Writes into the caller's map, so these keys stay there after the call.
					// JobDAO receives the whole map, including the caller's other filter keys,
					// along with the job type and this record's ID as the command.
					mapJsonObj.put("jobTypeName", "SHAREPOINT");
					mapJsonObj.put("jobCommand", sharePoint.getSharePointID());
					sharePoint.setJobLinked(jobDAO.getByFilter(mapJsonObj));
				}
				lstSharePoint.add(sharePoint);
				countRecords++;
				// This check breaks once more than maxRecords rows have been added, which the SQL
				// LIMIT already prevents at the default of 100.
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
		// Any failure after some records were read still returns those records as JSON.
		String strReturn = gson.toJson(lstSharePoint);
		return strReturn;
	}
	
	/**
	 * Asks the core server to reload the menu for the given user. The exchange is a greeting line,
	 * the version, RELOAD_MENU, and then "user||N". Returns true only when the last reply is
	 * exactly RELOAD_MENU_OK; every error or unexpected answer is logged and returns false.
	 */
	public boolean reloadMenu(String strUserName) {
		String fromServer = "", fromUser = "", strMessage = "";
		Socket clientSocket = null;
		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// Commands go out as lines, but replies after the greeting are read as serialized
			// objects from the same input stream. The ObjectInputStream constructor reads the
			// serialization header, so it waits until the server has sent it.
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			// Only String objects are accepted from this stream; any other class is rejected and
			// the resulting exception lands in the generic catch.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
			// The first text line is the server greeting; its content is not checked and is
			// replaced by the next reply.
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			// Verifica versão
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			// Accepts both "VERSAO_OK" and replies like "VERSAO_OK||extra", whose first
			// ||-separated field is VERSAO_OK; any other reply skips the command, and the method
			// returns false.
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				// Only COMANDO_ACEITO leads to sending the user; otherwise that reply becomes the
				// final message and the result is false.
				if (fromServer.equals("COMANDO_ACEITO")) {
					// Example: for user "userA" the server receives "userA||N".
					fromUser = strUserName + "||N";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
			}
			// encerrando
			ois.close();
			out.close();
			in.close();
			// The last server reply decides the result, e.g. "COMANDO_ACEITO" after a rejected
			// user line still gives false.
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
		// A socket close failure in finally overwrites the message with the 1.32 text, so the
		// result is false even after a successful exchange.
		if (!strMessage.equals("RELOAD_MENU_OK")) {
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Asks the core server for a simulated SharePoint read using the list settings in the map, and
	 * returns the server's reply object as JSON.
	 */
	public String getSharePointSimulation(LinkedHashMap<?, ?> mapJsonObj) {
		String fromServer = "", fromUser = "", strMessage = "";
		Object viewList = null;
		Socket clientSocket = null;
		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			// Unlike reloadMenu, any java.lang or java.util class is accepted, so the reply can be
			// a collection or map.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*"));
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			// Verifica versão
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "GET_SHAREPOINT_LIST_SIMULATE";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				if (fromServer.equals("COMANDO_ACEITO")) {
					// Example: user "userA", connection 5, list "Tasks", columns "Title", view
					// "All", filter "" and flag "N" give "userA||5||Tasks||Title||All||||N". A
					// missing key throws NullPointerException, which the generic catch logs.
					fromUser = strUserName + 
							   "||" + mapJsonObj.get("sharePointConnectionID").toString() + 
							   "||" + mapJsonObj.get("sharePointListName").toString() + 
							   "||" + mapJsonObj.get("sharePointColumns").toString() + 
							   "||" + mapJsonObj.get("sharePointViewName").toString() +
							   "||" + mapJsonObj.get("sharePointFilter").toString() +
							   "||" + mapJsonObj.get("sharePointFlgIncludeAttachmentsLinks").toString();
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					// The reply is taken as whatever object the filter lets through; it is not
					// cast, only its class name is logged.
					viewList = ois.readObject();
					if (viewList != null) {
						logger.info(JiangUtilsV2.messageFormat("12.18", viewList.getClass().getName()));
					}
				}
			}
			// encerrando
			ois.close();
			out.close();
			in.close();
			// The OK marker is set whenever no exception occurred, even if the server declined the
			// version or command, in which case viewList is still null.
			strMessage = "GET_SHAREPOINT_LIST_SIMULATE_OK";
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
		if (!strMessage.equals("GET_SHAREPOINT_LIST_SIMULATE_OK")) {
			logger.error(JiangUtilsV2.messageFormat("12.20"));
		}
		// When no list was received, Gson serializes null as the text "null".
		String strReturn = gson.toJson(viewList);
		return strReturn;
	}
	
	/**
	 * Copies the form values into a new SharePoint and saves it through save(SharePoint). Keys
	 * read directly must be present, or toString throws NullPointerException before the catch in
	 * save is reached. An ID of "0" creates a new record.
	 */
	public SharePoint save(LinkedHashMap<?, ?> mapJsonObj) {
		sharePoint = new SharePoint();
		sharePoint.setSharePointID(Integer.parseInt(mapJsonObj.get("sharePointID").toString()));
		sharePoint.setSharePointName(mapJsonObj.get("sharePointName").toString());
		sharePoint.setSharePointTypeID(Integer.parseInt(mapJsonObj.get("sharePointTypeID").toString()));
		sharePoint.setConnectionID(Integer.parseInt(mapJsonObj.get("sharePointConnectionID").toString()));
		sharePoint.setListName(mapJsonObj.get("sharePointListName").toString());
		sharePoint.setColumns(mapJsonObj.get("sharePointColumns").toString());
		sharePoint.setResultsType(mapJsonObj.get("sharePointResultsType").toString());
		sharePoint.setResultsDestiny(mapJsonObj.get("sharePointResultsDestiny").toString());
		// Optional numeric fields default to 0 when missing or empty, e.g. an empty
		// sharePointDestinyConnectionID is stored as 0.
		sharePoint.setDestinyConnectionID(Integer.parseInt((mapJsonObj.get("sharePointDestinyConnectionID") != null && !mapJsonObj.get("sharePointDestinyConnectionID").toString().equals("")) ? mapJsonObj.get("sharePointDestinyConnectionID").toString() : "0"));
		sharePoint.setExclusionTypeID(Integer.parseInt((mapJsonObj.get("sharePointExclusionTypeID") != null && !mapJsonObj.get("sharePointExclusionTypeID").toString().equals("")) ? mapJsonObj.get("sharePointExclusionTypeID").toString() : "0"));
		sharePoint.setDsQueryExclusion((mapJsonObj.get("sharePointDsQueryExclusion") == null) ? "" : mapJsonObj.get("sharePointDsQueryExclusion").toString());
		sharePoint.setViewName(mapJsonObj.get("sharePointViewName").toString());
		sharePoint.setEncodingID(Integer.parseInt((mapJsonObj.get("sharePointEncodingID") != null && !mapJsonObj.get("sharePointEncodingID").toString().equals("")) ? mapJsonObj.get("sharePointEncodingID").toString() : "0"));
		sharePoint.setFilter(mapJsonObj.get("sharePointFilter").toString());
		sharePoint.setFlgIncludeAttachmentsLinks(mapJsonObj.get("sharePointFlgIncludeAttachmentsLinks").toString());
		// save information to database
		sharePoint.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		sharePoint = this.save(sharePoint);
		return sharePoint;
	}
	
	/**
	 * Deletes one ID, from sharePointID, or several, from the arrSharePointID array. For each ID
	 * it checks job locks, copies the row to history, deletes and commits. Returns a JSON list of
	 * the records handled, with the failing one carrying the exception text.
	 */
	public String delete(LinkedHashMap mapJsonObj) {
		ArrayList<SharePoint> lstSharePointResult = new ArrayList<SharePoint>();
		ArrayList<Integer> arrSharePointID = new ArrayList<Integer>();
		if (mapJsonObj.containsKey("arrSharePointID")) {
			// json-simple parses whole numbers as Long, so each element is cast to Long and
			// narrowed to int, e.g. [3, 7] gives IDs 3 and 7.
			JSONArray jsonArrayTmp = (JSONArray)mapJsonObj.get("arrSharePointID");
			for (int i = 0; i < jsonArrayTmp.size(); i++) {
				arrSharePointID.add(((Long)jsonArrayTmp.get(i)).intValue());
			}
		} else {
			// Without an array, sharePointID is required and must parse as an integer; this runs
			// outside the try, so a failure here reaches the caller.
			arrSharePointID.add(Integer.parseInt(mapJsonObj.get("sharePointID").toString()));
		}
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			// excluindo todos os sharepoints
			for (int sharePointCount = 0; sharePointCount < arrSharePointID.size(); sharePointCount++) {
				// The shared field is reset for each ID because saveHistory reads its ID, and the
				// catch block reports the record being processed.
				sharePoint = new SharePoint();
				sharePoint.setSharePointID(arrSharePointID.get(sharePointCount));
				// inicia transação
				connSQL.setAutoCommit(false);
				// checa se algum job vinculado a este sharepoint está bloqueado por outro usuário, se estiver envia uma mensagem de erro.
				Statement stmtJob = connSQL.createStatement();
				ResultSet rsJob;
				try {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'SHAREPOINT' WHERE COMMAND = '" + sharePoint.getSharePointID() + "'");
				} catch (Exception ex) {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'SHAREPOINT' WHERE dbms_lob.compare(COMMAND, to_clob('" + sharePoint.getSharePointID() + "')) = 0");
				}
				String strLockedUser;
				while (rsJob.next()) {
					strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
					logger.debug("lockedUser: " + strLockedUser);
					logger.debug("userName: " + strUserName);
					if (!strLockedUser.toLowerCase().equals("") && !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {
						throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[] { JiangUtilsV2.messageFormat("13.16"), strLockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), strLockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1] }));
					}
				}
				rsJob.close();
				rsJob = null;
				stmtJob.close();
				stmtJob = null;
				// Saving version history
				this.saveHistory(connSQL);
				// delete sharepoint
				strCommand = "DELETE FROM JETL_T_SHAREPOINT WHERE SHAREPOINT_ID = ?";
				// History was copied just before this, so the deleted row's last state remains in
				// JETL_H_SHAREPOINT, stamped with the deleting user and time.
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, sharePoint.getSharePointID());
				startTime = System.currentTimeMillis();
				pstmt.execute();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				startTime = System.currentTimeMillis();
				// commit
				connSQL.commit();
				// Each ID is committed on its own, so when a later ID fails, the earlier deletions
				// stay and the list holds those records followed by the failing one.
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				// Only the ID is set on records added here, so the JSON shows the deleted IDs with
				// their other fields empty or zero.
				lstSharePointResult.add(sharePoint);
			}
			// The menu reload below runs only after every ID was deleted without an exception.
			if (connSQL != null && !connSQL.isClosed()) {
				connSQL.close();
			}
			// recarrega o menu no aplicativo JETL
			this.reloadMenu(strUserName);
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			// sharePoint is null only if the failure came before the first ID was processed and
			// the field had not been set by an earlier call.
			if (sharePoint == null) {
				sharePoint = new SharePoint();
			}
			// Lock conflicts end the loop here, and the message names the lock owner and the
			// linked job.
			sharePoint.setMessage(ex.toString());
			lstSharePointResult.add(sharePoint);
		}
		String strReturn = gson.toJson(lstSharePointResult);
		return strReturn;
	}
	
	/**
	 * Returns a record's saved versions, newest MODIFIED_DATE first, capped by maxRows. Both
	 * sharePointID and maxRows are required; a missing key or a non-numeric maxRows is logged, and
	 * the method returns "[]".
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		LinkedList<SharePointModificationHistory> lstSharePointHistoryModification = new LinkedList<SharePointModificationHistory>();
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "SELECT A.SHAREPOINT_ID ID, A.SHAREPOINT_NAME NAME,"
	  			  + "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY,"
	  			  + " B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME"
	  			  + " FROM JETL_H_SHAREPOINT A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN"
	  			  + " LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN"
	  			  + " WHERE A.SHAREPOINT_ID = ?"
	  			  + " ORDER BY A.MODIFIED_DATE DESC";
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			// The ID is bound as a string, and the database converts it when comparing with
			// SHAREPOINT_ID.
			pstmt.setString(countParameters, mapJsonObj.get("sharePointID").toString());
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
			ResultSet rsConexao = pstmt.executeQuery();
			// Stops once the list holds maxRows entries, e.g. maxRows 5 returns at most the five
			// newest versions, and maxRows 0 returns an empty list.
			while (rsConexao.next() && lstSharePointHistoryModification.size() < maxRows) {
				SharePointModificationHistory sharePointModificationHistory = new SharePointModificationHistory();
				sharePointModificationHistory.setSharePointID(rsConexao.getInt("ID"));
				sharePointModificationHistory.setSharePointName((rsConexao.getString("NAME") == null) ? "" : rsConexao.getString("NAME"));
				sharePointModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				sharePointModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Here only a null full name falls back to the login; an empty full name is kept,
				// unlike in the list queries.
				sharePointModificationHistory.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				sharePointModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				sharePointModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				sharePointModificationHistory.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				lstSharePointHistoryModification.add(sharePointModificationHistory);
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstSharePointHistoryModification);
		return strReturn;
	}
	
	/**
	 * Asks the core server for the lists and views reachable through one SharePoint connection,
	 * using the same handshake as the other socket methods, and returns the reply as JSON.
	 */
	public String getSharePointListAndViewByConnection(LinkedHashMap<?, ?> mapJsonObj) {
		String fromServer = "", fromUser = "", strMessage = "";
		Object viewList = null;
		Socket clientSocket = null;
		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*"));
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			// Verifica versão
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "GET_SHAREPOINT_LIST";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				if (fromServer.equals("COMANDO_ACEITO")) {
					// Example: user "userA" and connection 5 send "userA||5"; a missing
					// sharePointConnectionID throws and is logged by the generic catch.
					fromUser = strUserName + "||" + mapJsonObj.get("sharePointConnectionID").toString();
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					viewList = ois.readObject();
					if (viewList != null) {
						logger.info(JiangUtilsV2.messageFormat("12.18", viewList.getClass().getName()));
					}
				}
			}
			// encerrando
			ois.close();
			out.close();
			in.close();
			// Set whenever no exception occurred, even if the server declined the version or the
			// command.
			strMessage = "GET_SHAREPOINT_LIST_OK";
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
		if (!strMessage.equals("GET_SHAREPOINT_LIST_OK")) {
			logger.error(JiangUtilsV2.messageFormat("12.19"));
		}
		// When the server did not accept the request or an error occurred, viewList is null and
		// the returned text is "null".
		String strReturn = gson.toJson(viewList);
		return strReturn;
	}
}
