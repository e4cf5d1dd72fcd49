/*
 * Stores, lists, searches and deletes WhatsApp message definitions in the JETL_T_WHATSAPP table,
 * and reads their history from JETL_H_WHATSAPP. Each public method opens its own JDBC connection
 * through jUtils with the settings in mapConnection, and most hand results back as JSON built by
 * the shared Gson instance. Before every update or delete, saveHistory copies the current row into
 * the history table on the same connection, so the copy and the change commit together. After a
 * save or delete, reloadMenu opens a socket to the core server and asks it to rebuild the user's
 * menu. The instance keeps state between calls (whatsApp, strCommand and the timing fields), and
 * saveHistory reads the entry ID from the whatsApp field.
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

public class WhatsAppDAO {
	/**
	 * Connection settings read by key: "homeDir" is passed to every getConnection call, and
	 * "jetl-core-hostname" and "porta" give the socket target used by reloadMenu.
	 */
	HashMap<String, String> mapConnection = null; 
	/**
	 * Login written to CREATED_BY, MODIFIED_BY and the history rows. It is sent to the server on
	 * menu reload, and it replaces the item's own modifiedBy value when rows are written.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";

	Logger logger = new Logger();
	String strCommand;
	/**
	 * startTime, endTime and elapsed are shared by every method here; each timed step sets
	 * startTime just before its statement and logs elapsed once the statement is done.
	 */
	long startTime;
	long endTime;
	long elapsed;

	/**
	 * Entry currently being saved or deleted. saveHistory takes the ID from this field, so callers
	 * set it before calling saveHistory.
	 */
	WhatsApp whatsApp;
	JiangUtils jUtils;
	String strMessage = "";

	Gson gson;
	
	/**
	 * Both defaults are replaced in the constructor by the map's values, which are null if the
	 * keys are missing.
	 */
	String strServidor 	= "localhost";
	String strPort 		= "4444";
	
	/**
	 * Row cap for getByFilterJSON, added to its SQL as a LIMIT clause.
	 */
	int maxRecords = 100;

	public WhatsAppDAO(HashMap<String, String> mapConnection, String strUserName) {
		super();
		// The date format controls how Timestamp fields such as createdDate and modifiedDate
		// appear in the returned JSON.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		// Built from the same map and user, so every connection these methods open uses these
		// settings.
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		strServidor 	= mapConnection.get("jetl-core-hostname");
		strPort 		= mapConnection.get("porta");
	}
	/**
	 * Save a new or updated whatsApp entry.
	 * 
	 * @param 	_whatsApp		WhatsApp.					
	 * @return	WhatsApp		WhatsApp details after the procedure.
	 */
	public WhatsApp save(WhatsApp _whatsApp) {
		// Stored in the field so that saveHistory, called below on the update path, sees the same
		// entry.
		this.whatsApp = _whatsApp;
		// try-with-resources closes the connection even when the inner catch swallows an error.
		// Errors are not thrown back; they are written to the entry's message, so callers check
		// getMessage on the returned object.
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			try {
		        logger.debug(JiangUtilsV2.messageFormat("13.1") );
		        PreparedStatement pstmt;
		        // An ID of 0 marks a new entry, which is inserted. Any other value updates the row
		        // with that WHATSAPP_ID. If no such row exists, the UPDATE changes nothing and no
		        // error is raised.
		        if (whatsApp.getWhatsAppID() == 0) {
			        strCommand = "INSERT INTO JETL_T_WHATSAPP " +
			        		"(WHATSAPP_NAME, MESSAGE, FG_ATV, RECIPIENT, ATTACHMENT, CONNECTION_ID, CREATED_DATE, CREATED_BY, " +
			        		"MODIFIED_DATE, MODIFIED_BY, WHATSAPP_TYPE_ID, WHATSAPP_NUMBER_GROUP_CREATOR" +
			        		") " +
			        		"VALUES " +
			        		"( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			        
			        logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
			        // Auto-commit is off so that the insert and the key read below are committed
			        // together by the commit after the branch.
			        connSQL.setAutoCommit(false);
			        
			        startTime = System.currentTimeMillis();
		            
			        // Naming WHATSAPP_ID as the generated column lets getGeneratedKeys return the
			        // ID the database assigned.
			        pstmt = connSQL.prepareStatement(strCommand, new String[] {"WHATSAPP_ID"});
		            pstmt.setString(1, whatsApp.getWhatsAppName());
		            pstmt.setString(2, whatsApp.getWhatsAppMessage());
		            pstmt.setString(3, whatsApp.getFgAtv());
		            pstmt.setString(4, whatsApp.getRecipient());
		            pstmt.setString(5, whatsApp.getAttachment());
		            pstmt.setInt(6, whatsApp.getConnectionID());
		            // Creation and modification times are both set to the current clock. The
		            // entry's own date fields are ignored.
		            pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		            pstmt.setString(8, strUserName);
		            pstmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
		            pstmt.setString(10, strUserName);
		            pstmt.setInt(11, whatsApp.getWhatsAppTypeID());
		            pstmt.setString(12, whatsApp.getWhatsAppNumberGroupCreator());

		            pstmt.execute();
		            ResultSet rs = pstmt.getGeneratedKeys();
		            // The insert produces exactly one row, so the first key row holds the new ID.
		            // It is copied into the entry so the caller gets the stored ID back.
		            rs.next();
		            whatsApp.setWhatsAppID(rs.getInt(1));
		            rs.close();
	            	rs = null;
			        	
		        } else {
		        	connSQL.setAutoCommit(false);
		        	// The old row is copied to the history table before the UPDATE overwrites it.
		        	// Both run on one connection with auto-commit off, so a failure before commit
		        	// leaves neither change committed.
		        	saveHistory(connSQL);
		        	
					// CREATED_DATE and CREATED_BY are not in the SET list, so the creation audit
					// columns keep their first values.
					strCommand = "UPDATE JETL_T_WHATSAPP SET WHATSAPP_NAME = ?, MESSAGE = ?, FG_ATV = ?, " +
							"RECIPIENT = ?, ATTACHMENT = ?, CONNECTION_ID = ?, MODIFIED_DATE = ?, MODIFIED_BY = ?, WHATSAPP_TYPE_ID = ?, WHATSAPP_NUMBER_GROUP_CREATOR = ? " +
					"WHERE WHATSAPP_ID = ?";
					
    		        logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
    		        connSQL.setAutoCommit(false);
		        	
		            startTime = System.currentTimeMillis();
		            
    				pstmt = connSQL.prepareStatement(strCommand);
    		        pstmt.setString(1, whatsApp.getWhatsAppName());
    		        pstmt.setString(2, whatsApp.getWhatsAppMessage());
    		        pstmt.setString(3, whatsApp.getFgAtv());
    		        pstmt.setString(4, whatsApp.getRecipient());
    		        pstmt.setString(5, whatsApp.getAttachment());
    		        pstmt.setInt(6, whatsApp.getConnectionID());
    		        pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
    		        pstmt.setString(8, strUserName);
    		        pstmt.setInt(9, whatsApp.getWhatsAppTypeID());
    		        pstmt.setString(10, whatsApp.getWhatsAppNumberGroupCreator());
    		        pstmt.setInt(11, whatsApp.getWhatsAppID());

    		        pstmt.execute();
		        }
		        
		        // A single commit covers the whole insert, or the history copy plus the update.
		        connSQL.commit();
	            
		        // Runs after the commit so the server reloads from data already stored. Its
		        // boolean result is not checked, so a failed reload does not mark the save as
		        // failed.
		        reloadMenu(strUserName);

		        endTime = System.currentTimeMillis();
		        // elapsed covers the statement, the commit and the menu reload, because startTime
		        // was set before the statement ran.
		        elapsed = endTime - startTime;
		        logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		        pstmt.close();
                connSQL.close();
		        logger.debug(JiangUtilsV2.messageFormat("13.6") );

	        } catch (Exception ex) {
	            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
	            whatsApp.setMessage(ex.toString());
	        } 
		} catch (Exception e) {
            logger.error(JiangUtilsV2.messageFormat("1.32", e.toString()));
            whatsApp.setMessage(e.toString());
		}

		return whatsApp;
	}
	
	
	/**
	 * Record the current state of the whatsApp entry in the history table. 
	 * 
	 * @param 	connSQL							JDBC Connection
	 * @throws  Exception
	 */
	public void saveHistory(Connection connSQL) throws Exception {
        // Copies the row's current values into the history table, but MODIFIED_DATE and
        // MODIFIED_BY are replaced by the placeholders: the time of this call and the current
        // user. If no row has the ID, nothing is inserted and no error is raised.
        strCommand = "INSERT INTO JETL_H_WHATSAPP " +
        		"(WHATSAPP_ID, WHATSAPP_NAME, MESSAGE, FG_ATV, RECIPIENT, ATTACHMENT, CONNECTION_ID, CREATED_DATE, CREATED_BY, " +
        		"MODIFIED_DATE, MODIFIED_BY, WHATSAPP_TYPE_ID, WHATSAPP_NUMBER_GROUP_CREATOR" +
        		") " +
        		"SELECT " +
        		"WHATSAPP_ID, WHATSAPP_NAME, MESSAGE, FG_ATV, RECIPIENT, ATTACHMENT, CONNECTION_ID, CREATED_DATE, CREATED_BY, " +
        		"?, ?, WHATSAPP_TYPE_ID, WHATSAPP_NUMBER_GROUP_CREATOR " +
        		"FROM JETL_T_WHATSAPP " +
        		"WHERE WHATSAPP_ID = ?";
        
        logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
        
        // Runs on the caller's connection and does not commit, so the copy joins the caller's
        // transaction.
        PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
        pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
        pstmt.setString(2, strUserName);
        // The ID comes from the whatsApp field, not from a parameter.
        pstmt.setInt(3, whatsApp.getWhatsAppID());

	    startTime = System.currentTimeMillis();
		pstmt.execute();

		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
	}
	
	
	/**
	 * Get all whatsApp entries from the repository table.
	 * 
	 * @return				whatsApp entries in String Json format.						
	 */
	@SuppressWarnings("unchecked")
	public String getAllJSON() {
		// Returned as JSON even when the query fails, so a failure gives "[]" or whatever rows
		// were read before the error. The cause appears only in the log.
		LinkedList<WhatsApp> lstWhatsApp = new LinkedList<WhatsApp>();

		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			try {
				// Auto-commit is off although nothing is written; the read ends when the
				// connection closes with no commit.
				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();
				String strSQL = 
						"SELECT A.WHATSAPP_ID, " +
					    "A.WHATSAPP_NAME, " +
						"A.MESSAGE, " +
					    "A.FG_ATV, " +
					    "A.RECIPIENT, " +
					    "A.ATTACHMENT, " +
						"A.CREATED_DATE, " +
						"A.CREATED_BY, " +
						"A.MODIFIED_DATE, " +
						"A.MODIFIED_BY, " +
						"A.CONNECTION_ID, " +
						"D.CONNECTION_NAME, " +
						"A.WHATSAPP_TYPE_ID, " +
						"E.SHDESC WHATSAPP_TYPE, " +
						"A.WHATSAPP_NUMBER_GROUP_CREATOR, " +
					    "B.FULL_NAME CREATED_BY_FULL_NAME, " +
					    "C.FULL_NAME MODIFIED_BY_FULL_NAME, " +
						"CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +						
						"FROM JETL_T_WHATSAPP A " +
					    "LEFT OUTER JOIN JETL_T_USER B " +
					    "ON A.CREATED_BY = B.LOGIN " +
					    "LEFT OUTER JOIN JETL_T_USER C " +
					    "ON A.MODIFIED_BY = C.LOGIN " +
						"LEFT OUTER JOIN JETL_T_CONNECTION D " +
						"ON A.CONNECTION_ID = D.CONNECTION_ID " +
						"LEFT OUTER JOIN JETL_R_WHATSAPP_TYPE E " +
						"ON A.WHATSAPP_TYPE_ID = E.WHATSAPP_TYPE_ID " +
						"LEFT OUTER JOIN JETL_T_OBJECT_LOCK F " +
						"ON A.WHATSAPP_ID = F.OBJECT_ID " +
						"AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'WHATSAPP') " +
						"WHERE 1=1 ORDER BY A.WHATSAPP_NAME";
				// The LEFT JOINs keep entries whose user, connection or type rows are missing;
				// those name columns come back null. FLG_LOCKED is 'Y' only when a lock row for a
				// WHATSAPP object exists with this ID.
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while (rsConexao.next()) {
					WhatsApp whatsApp = new WhatsApp();
					whatsApp.setWhatsAppID(rsConexao.getInt("WHATSAPP_ID"));
					whatsApp.setWhatsAppName(rsConexao.getString("WHATSAPP_NAME"));
					whatsApp.setWhatsAppMessage(rsConexao.getString("MESSAGE"));
					whatsApp.setFgAtv(rsConexao.getString("FG_ATV"));
					whatsApp.setRecipient(rsConexao.getString("RECIPIENT"));
					whatsApp.setAttachment(rsConexao.getString("ATTACHMENT"));
					whatsApp.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
					whatsApp.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
					whatsApp.setWhatsAppTypeID(rsConexao.getInt("WHATSAPP_TYPE_ID"));
					whatsApp.setWhatsAppType(rsConexao.getString("WHATSAPP_TYPE"));
					whatsApp.setWhatsAppNumberGroupCreator(rsConexao.getString("WHATSAPP_NUMBER_GROUP_CREATOR"));
					
					whatsApp.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					
					whatsApp.setCreatedBy(rsConexao.getString("CREATED_BY"));
					// Falls back to the login when the user has no full name, null or empty. For
					// example, CREATED_BY "jsmith" with no JETL_T_USER row shows "jsmith".
					whatsApp.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") == null || rsConexao.getString("CREATED_BY_FULL_NAME").equals("")) ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));
					whatsApp.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					whatsApp.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					whatsApp.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") == null || rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")) ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
					// The SQL CASE always yields 'Y' or 'N'; the null check makes sure "N" is used
					// even if the column is null.
					whatsApp.setFlgLocked((rsConexao.getString("FLG_LOCKED") == null) ? "N" : rsConexao.getString("FLG_LOCKED"));
					
					lstWhatsApp.add(whatsApp);
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
	        } catch (Exception ex) {
	            logger.error("Error - "+ex.toString());
	        } 
		} catch (Exception e) {
            logger.error("Error - "+e.toString());
		}

		String strReturn = gson.toJson(lstWhatsApp);

		return strReturn;
	}	
	
	/**
	 * Search whatsApp from the repository table based on the input parameters.
	 * 
	 * @param 	mapJsonObj 			Json mapObj with filter parameters.
	 * @return				whatsApp entries in String Json format.						
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		// Filters come from the request map. Only whatsAppID, whatsAppName, whatsAppMessage and
		// modifiedDate affect the query, and only when their value is non-null and not empty.
		// jobLinked adds linked jobs to each result.
		LinkedList<WhatsApp> lstWhatsApp = new LinkedList<WhatsApp>();

		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			try {
				connSQL.setAutoCommit(false);
				String strSQL = "";

				// The choice of table depends on modifiedDate. Without it, current rows are
				// searched. With it, history rows from JETL_H_WHATSAPP are searched, so one
				// earlier version can be found by its modification time.
				if (mapJsonObj.get("modifiedDate") == null || mapJsonObj.get("modifiedDate").toString().equals("")) {
					strSQL = 	
						"SELECT A.WHATSAPP_ID, " +
						"A.WHATSAPP_NAME, " +
						"A.MESSAGE, " +
						"A.FG_ATV, " +
						"A.RECIPIENT, " +
						"A.ATTACHMENT, " +
						"A.CREATED_DATE, " +
						"A.CREATED_BY, " +
						"A.MODIFIED_DATE, " +
						"A.MODIFIED_BY, " +
						"A.CONNECTION_ID, " +
						"D.CONNECTION_NAME, " +
						"A.WHATSAPP_TYPE_ID, " +
						"E.SHDESC WHATSAPP_TYPE, " +
						"A.WHATSAPP_NUMBER_GROUP_CREATOR, " +
						"B.FULL_NAME CREATED_BY_FULL_NAME, " +
						"C.FULL_NAME MODIFIED_BY_FULL_NAME, " +
						"CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +						
						"FROM JETL_T_WHATSAPP A " +
						"LEFT OUTER JOIN JETL_T_USER B " +
						"ON A.CREATED_BY = B.LOGIN " +
						"LEFT OUTER JOIN JETL_T_USER C " +
						"ON A.MODIFIED_BY = C.LOGIN " +
						"LEFT OUTER JOIN JETL_T_CONNECTION D " +
						"ON A.CONNECTION_ID = D.CONNECTION_ID " +
						"LEFT OUTER JOIN JETL_R_WHATSAPP_TYPE E " +
						"ON A.WHATSAPP_TYPE_ID = E.WHATSAPP_TYPE_ID " +
						"LEFT OUTER JOIN JETL_T_OBJECT_LOCK F " +
						"ON A.WHATSAPP_ID = F.OBJECT_ID " +
						"AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'WHATSAPP') " +
						"WHERE 1=1 ";
				} else {
					strSQL = 	
						"SELECT A.WHATSAPP_ID, " +
						"A.WHATSAPP_NAME, " +
						"A.MESSAGE, " +
						"A.FG_ATV, " +
						"A.RECIPIENT, " +
						"A.ATTACHMENT, " +
						"A.CREATED_DATE, " +
						"A.CREATED_BY, " +
						"A.MODIFIED_DATE, " +
						"A.MODIFIED_BY, " +
						"A.CONNECTION_ID, " +
						"D.CONNECTION_NAME, " +
						"A.WHATSAPP_TYPE_ID, " +
						"E.SHDESC WHATSAPP_TYPE, " +
						"A.WHATSAPP_NUMBER_GROUP_CREATOR, " +
						"B.FULL_NAME CREATED_BY_FULL_NAME, " +
						"C.FULL_NAME MODIFIED_BY_FULL_NAME, " +
						"CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +						
						"FROM JETL_H_WHATSAPP A " +
						"LEFT OUTER JOIN JETL_T_USER B " +
						"ON A.CREATED_BY = B.LOGIN " +
						"LEFT OUTER JOIN JETL_T_USER C " +
						"ON A.MODIFIED_BY = C.LOGIN " +
						"LEFT OUTER JOIN JETL_T_CONNECTION D " +
						"ON A.CONNECTION_ID = D.CONNECTION_ID " +
						"LEFT OUTER JOIN JETL_R_WHATSAPP_TYPE E " +
						"ON A.WHATSAPP_TYPE_ID = E.WHATSAPP_TYPE_ID " +
						"LEFT OUTER JOIN JETL_T_OBJECT_LOCK F " +
						"ON A.WHATSAPP_ID = F.OBJECT_ID " +
						"AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'WHATSAPP') " +
						"WHERE 1=1 ";
				}
	
				// The first pass adds one placeholder per filter. The binding loop below walks the
				// same keys with the same tests, so placeholder k gets the k-th value. Both loops
				// must change together.
				for (Object strKeyJson : mapJsonObj.keySet()) {
					if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("whatsAppID")) {
							strSQL += " AND A.WHATSAPP_ID = ?";
						} else if (strKeyJson.toString().equals("whatsAppName")) { 
							strSQL += " AND A.WHATSAPP_NAME LIKE ?";
						} else if (strKeyJson.toString().equals("whatsAppMessage")) { 
							strSQL += " AND A.MESSAGE LIKE ?";
						} else if (strKeyJson.toString().equals("modifiedDate")) { 
							strSQL += " AND A.MODIFIED_DATE = ?";
						}
					}
				}
	
				// Caps the result at maxRecords. For example, the filter {whatsAppName:"abc",
				// modifiedDate:""} reads the current table, adds "AND A.WHATSAPP_NAME LIKE ?" and
				// "LIMIT 100", and binds "%abc%".
				strSQL+=" LIMIT "+maxRecords;

		        PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
		        
		        int countParameters = 1;
		        
				for (Object strKeyJson : mapJsonObj.keySet()) {
					if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("whatsAppID")) {
							// A non-numeric ID throws NumberFormatException; the catch logs it and
							// an empty list is returned.
							pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
							countParameters++;
						} else if (strKeyJson.toString().equals("whatsAppName")) { 
							// Wrapping the value in % turns the LIKE into a "contains" match. Any
							// % or _ the user types also act as wildcards.
							pstmt.setString(countParameters, "%"+mapJsonObj.get(strKeyJson).toString()+"%");
							countParameters++;
						} else if (strKeyJson.toString().equals("whatsAppMessage")) { 
							pstmt.setString(countParameters, "%"+mapJsonObj.get(strKeyJson).toString()+"%");
							countParameters++;
						} else if (strKeyJson.toString().equals("modifiedDate")) {
							// The date must be in "yyyy-MM-dd HH:mm:ss" form and must equal
							// MODIFIED_DATE exactly. A value like "2020-01-01" fails to parse and
							// the whole search returns an empty list.
							pstmt.setTimestamp(countParameters, new Timestamp((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
							countParameters++;
						}
					}
				}
		        
				ResultSet rsConexao = pstmt.executeQuery();
				int countRecords = 0;
				while (rsConexao.next()) {
					WhatsApp whatsApp = new WhatsApp();
					whatsApp.setWhatsAppID(rsConexao.getInt("WHATSAPP_ID"));
					whatsApp.setWhatsAppName(rsConexao.getString("WHATSAPP_NAME"));
					whatsApp.setWhatsAppMessage(rsConexao.getString("MESSAGE"));
					whatsApp.setFgAtv(rsConexao.getString("FG_ATV"));
					whatsApp.setRecipient(rsConexao.getString("RECIPIENT"));
					whatsApp.setAttachment(rsConexao.getString("ATTACHMENT"));
					whatsApp.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
					whatsApp.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
					whatsApp.setWhatsAppTypeID(rsConexao.getInt("WHATSAPP_TYPE_ID"));
					whatsApp.setWhatsAppType(rsConexao.getString("WHATSAPP_TYPE"));
					whatsApp.setWhatsAppNumberGroupCreator(rsConexao.getString("WHATSAPP_NUMBER_GROUP_CREATOR"));
					
					whatsApp.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					whatsApp.setCreatedBy(rsConexao.getString("CREATED_BY"));
					whatsApp.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") == null || rsConexao.getString("CREATED_BY_FULL_NAME").equals("")) ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));
					whatsApp.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					whatsApp.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					whatsApp.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") == null || rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")) ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
					whatsApp.setFlgLocked((rsConexao.getString("FLG_LOCKED") == null) ? "N" : rsConexao.getString("FLG_LOCKED"));
					
					// Only the exact value "S" turns on the job lookup. It runs one JobDAO query
					// per result row.
					if (mapJsonObj.get("jobLinked") != null && !mapJsonObj.get("jobLinked").toString().equals("") && mapJsonObj.get("jobLinked").toString().equals("S")) {
						JobDAO jobDAO = new JobDAO(this.mapConnection, this.strUserName);
						// These keys are written into the caller's map, so the caller sees them
						// after this method returns. jobCommand is overwritten with each row's ID
						// before the job query runs.
						mapJsonObj.put("jobTypeName", "WHATSAPP");
						mapJsonObj.put("jobCommand", whatsApp.getWhatsAppID());
						whatsApp.setJobLinked(jobDAO.getByFilter(mapJsonObj));
					}
					
					lstWhatsApp.add(whatsApp);
					
					countRecords++;
					// The LIMIT clause already caps the rows at maxRecords, so this check stops
					// the loop only if the database returns more rows than that.
					if (countRecords > maxRecords) {
						break;
					}
				}
				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
	        } catch (Exception ex) {
	            logger.error("Error - "+ex.toString());
	        } 
			} catch (Exception e) {
            logger.error("Error - "+e.toString());
		}

		// As in getAllJSON, any error gives an empty or partial JSON array and is only logged.
		String strReturn = gson.toJson(lstWhatsApp);

		return strReturn;
	}
	
	/**
	 * Send reloadMenu commands to the server through the socket. 
	 * 
	 * @param 	strUserName					Username
	 * @return				true if the server answered RELOAD_MENU_OK, false otherwise.
	 */
	public boolean reloadMenu(String strUserName) {
		// strMessage here is a local variable that hides the field of the same name; the field is
		// not changed.
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		
		Socket clientSocket = null;
		PrintWriter out = null;
		BufferedReader in = null;
		ObjectInputStream ois = null;

		try {
			// A missing "porta" value makes parseInt throw; that falls into the general catch and
			// the method returns false.
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));

			out = new PrintWriter(clientSocket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// Answers after the greeting line come as serialized Java objects on the same input
			// stream, while the greeting is read as a text line.
			ois = new ObjectInputStream(clientSocket.getInputStream());
			// The filter accepts java.lang.String and rejects every other class, so readObject
			// below can only return Strings.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));

			// Version check between the server and this client.
			fromServer = in.readLine();									// SRV - Connection starts...
			logger.info(JiangUtilsV2.messageFormat("12.1") );

			fromUser = JiangConstants.strVersion;							// CLI - Return the client version to the server
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser) );
			out.println(fromUser);

			fromServer = (String) ois.readObject();						// SRV - Answer to the version check
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer) );

			// /RELOAD_MENU- Reloading menu.
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "RELOAD_MENU";										// CLI - Sending the reload menu command
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser) );
				out.println(fromUser);

				fromServer = (String) ois.readObject();						// SRV - Answer to the command
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer) );

				// Only "COMANDO_ACEITO" leads on to the username step. Any other answer becomes
				// the final result and makes the method return false.
				if (fromServer.equals("COMANDO_ACEITO")) {
					// The username is sent with a "||N" suffix after it.
					fromUser 		= strUserName+"||N";						// CLI - Username for the reload
					
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser) );
					out.println(fromUser);

					fromServer = (String) ois.readObject();					// SRV - Result of the reload
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer) );
				}
			}

			ois.close();
			out.close();
			in.close();

            // The last answer received becomes the result. Only "RELOAD_MENU_OK" counts as
            // success, tested at the end.
            strMessage = fromServer;

		} catch (UnknownHostException e) {
            // Each error path puts a formatted message in strMessage. That never equals
            // "RELOAD_MENU_OK", so every failure returns false.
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
                // Runs on both success and failure, so the socket is closed even after an early
                // error.
                if (clientSocket != null) {
                	clientSocket.close();
                }
            } catch (IOException ex) {
                logger.error(JiangUtilsV2.messageFormat("12.10") );
	            strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
	            logger.error(strMessage);
            }
		}
		// Returns true only when the server's final answer is exactly "RELOAD_MENU_OK".
		if (!strMessage.equals("RELOAD_MENU_OK")) {
			logger.error(JiangUtilsV2.messageFormat("12.14") );
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Save the whatsApp entry using a Json object as a parameter. 
	 * 
	 * @param 	mapJsonObj					Json String.			
	 * @return				WhatsApp	Object after save.
	 */
	@SuppressWarnings("rawtypes")
	public WhatsApp save(LinkedHashMap<?, ?> mapJsonObj) {
		// The required keys are read with toString or parseInt outside any try. A missing key or a
		// non-numeric ID throws to the caller, unlike the errors inside save, which are stored on
		// the entry.
		whatsApp = new WhatsApp();
		whatsApp.setWhatsAppID(Integer.parseInt(mapJsonObj.get("whatsAppID").toString()));
		whatsApp.setWhatsAppName(mapJsonObj.get("whatsAppName").toString());
		whatsApp.setWhatsAppMessage(mapJsonObj.get("whatsAppMessage").toString());
		whatsApp.setFgAtv(mapJsonObj.get("whatsAppFgAtv").toString());
		whatsApp.setRecipient(mapJsonObj.get("whatsAppRecipient").toString());
		// Attachment and group creator are optional and become "" when absent.
		whatsApp.setAttachment(mapJsonObj.get("whatsAppAttachment") == null ? "" : mapJsonObj.get("whatsAppAttachment").toString());
		whatsApp.setWhatsAppNumberGroupCreator(mapJsonObj.get("whatsAppNumberGroupCreator") == null ? "" : mapJsonObj.get("whatsAppNumberGroupCreator").toString());
		whatsApp.setConnectionID(Integer.parseInt(mapJsonObj.get("whatsAppConnectionID").toString()));
		whatsApp.setWhatsAppTypeID(Integer.parseInt(mapJsonObj.get("whatsAppTypeID").toString()));
		// modifiedBy is copied to the entry, but save writes MODIFIED_BY from strUserName, so this
		// value is not stored.
		whatsApp.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		// A "whatsAppID" of 0 inserts a new entry; any other ID updates that entry.
		whatsApp = save(whatsApp);

		return whatsApp;
	}
	
	/**
	 * Delete the whatsApp using a Json object as a parameter. 
	 * @param 	mapJsonObj 			Json mapObj with filter parameters.
	 * @return				Deleted WhatsApp entries in String Json format.
	 */
	@SuppressWarnings({ "rawtypes"})
	public String delete(LinkedHashMap mapJsonObj) {
		ArrayList<WhatsApp> lstWhatsAppResult = new ArrayList<WhatsApp>();
		ArrayList<Integer> arrWhatsAppID = new ArrayList<Integer>();
		
		// Accepts several IDs as "arrWhatsAppID" or one as "whatsAppID". JSON-simple parses JSON
		// integers as Long, so each element is cast to Long and then narrowed to int.
		if (mapJsonObj.containsKey("arrWhatsAppID")) {
			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrWhatsAppID");
			for (int i = 0; i < jsonArrayTmp.size(); i++) {
				arrWhatsAppID.add(((Long) jsonArrayTmp.get(i)).intValue());
			}
		} else {
			arrWhatsAppID.add(Integer.parseInt(mapJsonObj.get("whatsAppID").toString()));
		}
		whatsApp = new WhatsApp();
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			try {
				for (int whatsAppCount = 0; whatsAppCount < arrWhatsAppID.size(); whatsAppCount++) {
					// A fresh entry holding only the ID is placed in the field each time through
					// the loop, because saveHistory reads the ID from there.
					whatsApp = new WhatsApp();
					whatsApp.setWhatsAppID(arrWhatsAppID.get(whatsAppCount));
					connSQL.setAutoCommit(false);
	
					// The row is copied to history before it is deleted, so the deleted entry's
					// last state can still be read back through getModificationHistoryJSON.
					saveHistory(connSQL);
	
			        strCommand = "DELETE FROM JETL_T_WHATSAPP WHERE WHATSAPP_ID = ?";
			        logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		        	PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		            pstmt.setInt(1, whatsApp.getWhatsAppID());
	
		            startTime = System.currentTimeMillis();
					pstmt.execute();
					endTime = System.currentTimeMillis();
					elapsed = endTime - startTime;
					logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
					pstmt.close();
	
			        logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
	
					startTime = System.currentTimeMillis();
			        // Each ID is committed on its own. If a later ID fails, the deletions already
			        // committed stay, and the result list holds the deleted entries followed by
			        // the failing one with its message.
			        connSQL.commit();
	
			        endTime = System.currentTimeMillis();
			        elapsed = endTime - startTime;
			        logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
	
			        pstmt.close();
			        logger.debug(JiangUtilsV2.messageFormat("13.6") );
	
					// Deleted entries are returned with only their ID set; the other fields stay
					// empty.
					lstWhatsAppResult.add(whatsApp);
				}
				if (connSQL != null && !connSQL.isClosed()) {
		            connSQL.close();
				}

				// The menu reload runs once after all IDs are processed and only if no error
				// happened. Its result is not checked.
				reloadMenu(strUserName);

	        } catch (Exception ex) {
	            logger.error("Error - "+ex.toString());
                whatsApp.setMessage(ex.toString());
				// The entry that failed is added with its error text, so the caller can see which
				// ID failed.
				lstWhatsAppResult.add(whatsApp);
	        }
		} catch (Exception e) {
            logger.error("Error - "+e.toString());
            whatsApp.setMessage(e.toString());
			lstWhatsAppResult.add(whatsApp);
		}


		String strReturn = gson.toJson(lstWhatsAppResult);

		return strReturn;
	}


	/**
	 * Search a whatsApp modification history from the repository table based on the input parameters.
	 *
	 * @return				Modification history in String Json format.
	 */
	@SuppressWarnings({"rawtypes", "unchecked" })
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		// Returns the history rows of one entry, newest first, as JSON. Any error gives an empty
		// or partial list in the log only.
		LinkedList<WhatsAppModificationHistory> lstWhatsAppHistoryModification = new LinkedList<WhatsAppModificationHistory>();

		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			try {
				connSQL.setAutoCommit(false);
				String strSQL = "SELECT A.WHATSAPP_ID ID, " +
						"A.WHATSAPP_NAME NAME," +
						"A.CREATED_DATE, " +
						"A.CREATED_BY, " +
						"A.MODIFIED_DATE, " +
						"A.MODIFIED_BY, " +
						"B.FULL_NAME CREATED_BY_FULL_NAME, " +
						"C.FULL_NAME MODIFIED_BY_FULL_NAME " +
						"FROM JETL_H_WHATSAPP A " +
						"LEFT OUTER JOIN JETL_T_USER B " +
						"ON A.CREATED_BY = B.LOGIN " +
						"LEFT OUTER JOIN JETL_T_USER C " +
						"ON A.MODIFIED_BY = C.LOGIN " +
						"WHERE A.WHATSAPP_ID = ? " +
						"ORDER BY A.MODIFIED_DATE DESC";

				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

				int countParameters = 1;
				// The ID is bound as a string. Comparing it to the numeric column relies on the
				// database to convert the type.
				pstmt.setString(countParameters, mapJsonObj.get("whatsAppID").toString());

				// maxRows is required and must be numeric. The count is enforced while reading
				// rather than in SQL, so the query may return more rows than are kept.
				int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

				ResultSet rsConexao = pstmt.executeQuery();

				// The size check is tested after next() has moved to the row, so reading stops
				// once maxRows items are collected. A maxRows of 0 or less returns an empty list.
				while (rsConexao.next() && lstWhatsAppHistoryModification.size() < maxRows) {
					WhatsAppModificationHistory whatsAppModificationHistory = new WhatsAppModificationHistory();

					whatsAppModificationHistory.setWhatsAppID(rsConexao.getInt("ID"));
					whatsAppModificationHistory.setWhatsAppName(rsConexao.getString("NAME"));
					whatsAppModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					whatsAppModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
					// Unlike the other queries here, this falls back to the login only when the
					// full name is null; an empty full name is kept as it is.
					whatsAppModificationHistory.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
					whatsAppModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					whatsAppModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					whatsAppModificationHistory.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
					
					lstWhatsAppHistoryModification.add(whatsAppModificationHistory);
				}
				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
			} catch (Exception ex) {
				logger.error("Error - "+ex.toString());
			}
		} catch (Exception e) {
			logger.error("Error - "+e.toString());
		}

		String strReturn = gson.toJson(lstWhatsAppHistoryModification);

		return strReturn;
	}

}
