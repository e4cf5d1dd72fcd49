/*
 * Reads and writes the rows of the JETL_U_CONFIG table, keeps a copy of each replaced row in
 * JETL_H_CONFIG, and returns query results as JSON built with Gson. A batch save turns each JSON
 * entry into a ServerSettings object, decrypts secret values the user did not change, and passes
 * each one to the single-item save. The single-item save first checks the profile's permission for
 * that setting's shdesc, then either inserts a new row or copies the old row to history and
 * updates it, all in one commit. After the whole batch, a socket exchange with the JETL server
 * asks it to reload its settings. The fields serverSettings, strCommand and the timing values are
 * shared per-call state, so one save must finish before another starts on the same instance.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class ServerSettingsDAO {
	/**
	 * Connection settings given to the constructor; this class reads the keys homeDir,
	 * jetl-core-hostname and porta from it.
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * User name written into CREATED_BY and MODIFIED_BY on insert and update, and into the history
	 * rows; the constructor replaces this default.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	/**
	 * Last SQL text built, kept in a field only so that it can be written to the debug log.
	 */
	String strCommand;
	/**
	 * Start and end times in milliseconds; elapsed is their difference and is logged after each
	 * statement.
	 */
	long startTime;
	long endTime;
	long elapsed = 0;
	/**
	 * Set only when the batch save's notification step throws; updateServerSettings uses its own
	 * local variable of the same name.
	 */
	String strMessage = "";
	/**
	 * The object being saved right now; save sets it, and saveHistory and checkPermission read it
	 * instead of taking it as a parameter.
	 */
	ServerSettings serverSettings;
	JiangUtils jUtils;
	/**
	 * Gson writes dates with milliseconds and an ISO 8601 zone offset, so every JSON string
	 * returned by this class uses that date layout.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	/**
	 * These host and port defaults are overwritten in the constructor, so a map without the
	 * matching keys leaves them null rather than localhost and 4444.
	 */
	String strServidor = "localhost";
	String strPort = "4444";
	/**
	 * Row cap for getByFilterJSON only; getAllJSON returns every row and the history query uses
	 * its own maxRows.
	 */
	int maxRecords = 100;
	
	/**
	 * Constructor for the class ServerSettingsDAO
	 * @param mapConnection
	 * @param strUserName
	 */
	public ServerSettingsDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		// Every query method opens its connection through this JiangUtils object, created from the
		// same map and the map's homeDir value.
		this.jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		
		// A missing "porta" key leaves strPort null, and Integer.parseInt then throws in
		// updateServerSettings, which reports false.
		this.strServidor = mapConnection.get("jetl-core-hostname");
		this.strPort = mapConnection.get("porta");
	}
	
	/**
	 * Method save used to save the server settings in the JETL Metadata
	 * @param _serverSettings
	 * @return
	 */
	public ServerSettings save(ServerSettings _serverSettings, Profile profileTmp) {
		// Stored in the field first because checkPermission and saveHistory read the field, not a
		// parameter.
		this.serverSettings = _serverSettings;
		// The try-with-resources closes the connection on every path; when an exception is thrown
		// before the commit below, this code commits nothing.
		try (Connection connSQL = this.jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), -2147483648)) {
			
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			
			// A denied setting writes nothing and only gets the "Access Denied" message below.
			boolean hasPermission = checkPermission(serverSettings, profileTmp);
			
			if(hasPermission){
				
				PreparedStatement pstmt;
				// A configID of 0 marks a setting not yet in the table and leads to an INSERT; any
				// other value is treated as an existing CONFIG_ID and updated.
				if(this.serverSettings.getConfigID() == 0) {
					this.strCommand = "INSERT INTO JETL_U_CONFIG (SHDESC, DESCRIPTION, VALUE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ( ?, ?, ?, ?, ?, ?, ?)";
							
					logger.debug(JiangUtilsV2.messageFormat("13.4", this.strCommand));
			
					// Auto-commit is turned off so that the single commit after both branches
					// makes the change.
					connSQL.setAutoCommit(false);
					
					this.startTime = System.currentTimeMillis();
					int colIndex = 1;
					// Passing the column name CONFIG_ID asks the driver to return the generated
					// key, which is read back after execute.
					pstmt = connSQL.prepareStatement(this.strCommand, new String[] { "CONFIG_ID" });
					pstmt.setString(colIndex, this.serverSettings.getShdesc()); colIndex++;
					pstmt.setString(colIndex, this.serverSettings.getDescription()); colIndex++;
					
					// These four shdesc values are encrypted before they are stored; every other
					// setting is stored as received. The batch save decrypts unchanged secrets
					// first, so an unchanged secret is decrypted there and encrypted again here.
					if (!(this.serverSettings.getShdesc().equals("SMTP_SERVER_PASSWORD")
							|| this.serverSettings.getShdesc().equals("JETL_SERVER_METADATA_PASSWORD")
							|| this.serverSettings.getShdesc().equals("JETL_SERVER_WEB_SERVER_KEY_PASSWORD")
							|| this.serverSettings.getShdesc().equals("JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_CLIENT_SECRET"))) {
						pstmt.setString(colIndex, this.serverSettings.getValue()); colIndex++;
					}else{
						pstmt.setString(colIndex, launcherJETL.getEncryptDecrypt().encrypt(this.serverSettings.getValue())); colIndex++;
					}
					
					// Created and modified dates both get the current time, and both user columns
					// get strUserName, so a new row starts with its creation and last change
					// equal.
					pstmt.setTimestamp(colIndex, new java.sql.Timestamp(System.currentTimeMillis())); colIndex++;
					pstmt.setString(colIndex, this.strUserName); colIndex++;
					pstmt.setTimestamp(colIndex, new java.sql.Timestamp(System.currentTimeMillis())); colIndex++;
					pstmt.setString(colIndex, this.strUserName); colIndex++;
					
					pstmt.execute();
					
					ResultSet rs = pstmt.getGeneratedKeys();
					// Exactly one generated key is expected; its first column becomes the object's
					// configID, so the returned object can be used for a later update.
					rs.next();
					
					serverSettings.setConfigID(rs.getInt(1));
					rs.close();
					rs = null;
			
				}else {
					// The history copy runs inside the same transaction before the UPDATE, so it
					// captures the row's values from before this change and is committed together
					// with it.
					connSQL.setAutoCommit(false);
					saveHistory(connSQL);
					
					// Only VALUE and the modified columns change; SHDESC and DESCRIPTION keep
					// their stored values even if the object carries new ones.
					this.strCommand = "UPDATE JETL_U_CONFIG SET VALUE = ?, MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE CONFIG_ID = ?";
					
					logger.debug(JiangUtilsV2.messageFormat("13.4", this.strCommand));
					
					
					connSQL.setAutoCommit(false);
					
					
					// saveHistory also set startTime, so resetting it here makes the logged time
					// cover only the UPDATE.
					this.startTime = System.currentTimeMillis();
					int colIndex = 1;
					pstmt = connSQL.prepareStatement(this.strCommand);
			
					if (!(this.serverSettings.getShdesc().equals("SMTP_SERVER_PASSWORD")
							|| this.serverSettings.getShdesc().equals("JETL_SERVER_METADATA_PASSWORD")
							|| this.serverSettings.getShdesc().equals("JETL_SERVER_WEB_SERVER_KEY_PASSWORD")
							|| this.serverSettings.getShdesc().equals("JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_CLIENT_SECRET"))) {
						pstmt.setString(colIndex, this.serverSettings.getValue()); colIndex++;
					}else{
						pstmt.setString(colIndex, launcherJETL.getEncryptDecrypt().encrypt(this.serverSettings.getValue())); colIndex++;
					}
	
					pstmt.setTimestamp(colIndex, new java.sql.Timestamp(System.currentTimeMillis())); colIndex++;
					pstmt.setString(colIndex, this.strUserName); colIndex++;
					// CONFIG_ID is bound last to match the placeholder in the WHERE clause; a
					// CONFIG_ID with no row updates nothing and raises no error.
					pstmt.setInt(colIndex, this.serverSettings.getConfigID()); colIndex++;
					
					pstmt.execute();
			
				}
				
				// One commit covers the history insert and the UPDATE, or the INSERT alone.
				connSQL.commit();
				
				this.endTime = System.currentTimeMillis();
	
				// elapsed runs from the startTime set before the statement was prepared, so it
				// includes preparing and binding as well as execution.
				this.elapsed = this.endTime - this.startTime;
	
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(this.elapsed)));
				pstmt.close();
				// The try-with-resources closes the connection again when the block ends; JDBC
				// defines closing an already closed connection as a no-op.
				connSQL.close();
	
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				
			} else {
				// configID and value stay as passed in, so the caller can only tell a denial from
				// a success by this message.
				serverSettings.setMessage("Access Denied");
			}
		}catch(Exception ex){
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			// Any failure, including one from checkPermission or encryption, ends up only in the
			// message; the object is returned as usual and nothing is rethrown.
			serverSettings.setMessage(ex.toString());
		}

		// Returns the same object that was passed in, now carrying the new configID or a message.
		return this.serverSettings;
		
	}
	
	/**
	 * Method saveHistory used to save the previous version of the server setting modified before update it with the new one
	 * @param connSQL
	 * @throws Exception
	 */
	public void saveHistory(Connection connSQL) throws Exception{
		// The INSERT has no column list, so JETL_H_CONFIG's columns must be in this order. The two
		// parameters fill the last two columns with the time and user of this change, not with the
		// row's previous modified values.
		this.strCommand = "INSERT INTO JETL_H_CONFIG SELECT CONFIG_ID, SHDESC, DESCRIPTION, VALUE, CREATED_DATE, CREATED_BY, ?, ? FROM JETL_U_CONFIG WHERE CONFIG_ID = ?";
		
		logger.debug(JiangUtilsV2.messageFormat("13.4", this.strCommand));

		// The caller's connection is used and left open, and nothing is committed here, so the
		// copy only takes effect with the caller's commit.
		PreparedStatement pstmt = connSQL.prepareStatement(this.strCommand);
		
		int col = 1;
		pstmt.setTimestamp(col, new java.sql.Timestamp(System.currentTimeMillis())); col++;
		pstmt.setString(col, this.strUserName); col++;
		// Uses the configID of the serverSettings field, so this must only run after save has set
		// that field.
		pstmt.setInt(col, this.serverSettings.getConfigID()); col++;

		this.startTime = System.currentTimeMillis();

		// When no row has that CONFIG_ID, the SELECT returns nothing and zero history rows are
		// inserted without an error.
		pstmt.execute();

		this.endTime = System.currentTimeMillis();

		this.elapsed = this.endTime - this.startTime;

		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(this.elapsed)));
		pstmt.close();
		

	}
	
	/**
	 * Method getAllJSON, getting all server settings
	 * @return
	 */
	public String getAllJSON(){
		String strReturn = "";
		
		LinkedList<ServerSettings> lstServerSettings = new LinkedList<ServerSettings>();
		
		try {
			// The outer try also catches exceptions thrown while the connection is closed, so
			// every failure ends with the list built so far.
			try (Connection connSQL = this.jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), -2147483648)) {
				connSQL.setAutoCommit(false);
				
				Statement stmt = connSQL.createStatement();
				
				// Outer joins keep settings whose creator or modifier login has no JETL_T_USER
				// row; their full-name columns come back null and are replaced below.
				String strSQL = "SELECT A.CONFIG_ID, A.SHDESC, A.DESCRIPTION, A.VALUE, " + 
						"A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY," + 
						" B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME" + 
						" FROM JETL_U_CONFIG A" + 
						" LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN" + 
						" LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN" + 
						" WHERE 1=1" + 
						" ORDER BY A.SHDESC";
				
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				
				while (rsConexao.next()) {
					ServerSettings serverSettings = new ServerSettings();
					
					serverSettings.setConfigID(rsConexao.getInt("CONFIG_ID"));
					serverSettings.setShdesc(rsConexao.getString("SHDESC"));
					serverSettings.setDescription(rsConexao.getString("DESCRIPTION"));
					// VALUE is returned as stored, so the four secret settings come back
					// encrypted; the batch save relies on this when it decrypts values that were
					// not changed.
					serverSettings.setValue(rsConexao.getString("VALUE"));
					
					serverSettings.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					serverSettings.setCreatedBy(rsConexao.getString("CREATED_BY"));
					// Uses the user's full name when it is present and not empty, and the login
					// otherwise.
					serverSettings.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME"): rsConexao.getString("CREATED_BY"));
					
					serverSettings.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					serverSettings.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					serverSettings.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME"): rsConexao.getString("MODIFIED_BY"));
					
					lstServerSettings.add(serverSettings);
				}
				
				rsConexao.close();
				rsConexao = null;
				
				stmt.close();
				stmt = null;
				 
			}
			
		} catch (Exception ex) {
			// Errors are only logged; rows already read are still serialized, and a failure before
			// the first row returns an empty JSON array, "[]".
			logger.error("Error - " + ex.toString());
		}
		

		strReturn = gson.toJson(lstServerSettings);
		
		
		return strReturn;
	}
	
	/**
	 * Method getByFilterJSON, getting the server setting by many attributes
	 * @param mapJsonObj
	 * @return
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		String strReturn = "";
		
		LinkedList<ServerSettings> lstServerSettings = new LinkedList<ServerSettings>();
		
		try {
			try (Connection connSQL = this.jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), -2147483648)) {
				connSQL.setAutoCommit(false);
				
				String strSQL = "";
				// A non-empty modifiedDate makes the query read the history table JETL_H_CONFIG
				// instead of the current table; both use the same columns and joins.
				if(mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")){
					strSQL = "SELECT A.CONFIG_ID, A.SHDESC, A.DESCRIPTION, A.VALUE, " + 
							"A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY," + 
							" B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME" + 
							" FROM JETL_H_CONFIG A" + 
							" LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN" + 
							" LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN" + 
							" WHERE 1=1 ";
				}else{
					strSQL = "SELECT A.CONFIG_ID, A.SHDESC, A.DESCRIPTION, A.VALUE, " + 
							"A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY," + 
							" B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME" + 
							" FROM JETL_U_CONFIG A" + 
							" LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN" + 
							" LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN" + 
							" WHERE 1=1 ";
				}
				
				// Two passes walk the keys in the same order: this one appends placeholders and
				// the next binds them. Both must test the same keys and conditions, or the
				// parameter indexes stop matching. For keys serverSettingsShdesc "SMTP" then
				// serverSettingsConfigID "7", the SQL gets "AND A.SHDESC LIKE ? AND A.CONFIG_ID =
				// ?", with "%SMTP%" bound at 1 and 7 at 2.
				for (Object strKeyJson : mapJsonObj.keySet()) {
					// Null or empty values add no condition, and keys outside these four are
					// ignored.
					if(mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")){
						if (strKeyJson.toString().equals("serverSettingsConfigID")) {
							strSQL += " AND A.CONFIG_ID = ?";
						}else if (strKeyJson.toString().equals("serverSettingsShdesc")) {
							strSQL += " AND A.SHDESC LIKE ?";
						}else if (strKeyJson.toString().equals("serverSettingsValue")) {
							strSQL += " AND A.VALUE LIKE ?";
						}else if (strKeyJson.toString().equals("modifiedDate")) {
							strSQL += " AND A.MODIFIED_DATE = ?";
						}
					}
				}
				
				// Rows come back sorted by SHDESC, so the row cap below keeps the first ones in
				// name order.
				strSQL += " ORDER BY A.SHDESC";
				
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			
				int countParameters = 1;
				for (Object strKeyJson : mapJsonObj.keySet()) {
					if(mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")){
						if (strKeyJson.toString().equals("serverSettingsConfigID")) {
							// A non-numeric config ID makes parseInt throw, and the outer catch
							// then returns an empty JSON array.
							pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));							countParameters++;
						}else if (strKeyJson.toString().equals("serverSettingsShdesc")) {
							// Surrounding percent signs make this a substring match; a percent
							// sign or underscore in the input also acts as a LIKE wildcard.
							pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");						countParameters++;
						}else if (strKeyJson.toString().equals("serverSettingsValue")) {
							pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");						countParameters++;
						}else if (strKeyJson.toString().equals("modifiedDate")) {
							//Converts the string value to timestamp
							pstmt.setTimestamp(countParameters,  new java.sql.Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
							countParameters++;
						}
						
					}
				}
				
				ResultSet rsConexao = pstmt.executeQuery();
				// Counts the rows added so far, for the maxRecords cap.
				int countRecords = 0;
				while (rsConexao.next()) {
					ServerSettings serverSettings = new ServerSettings();
					
					serverSettings.setConfigID(rsConexao.getInt("CONFIG_ID"));
					serverSettings.setShdesc(rsConexao.getString("SHDESC"));
					serverSettings.setDescription(rsConexao.getString("DESCRIPTION"));
					serverSettings.setValue(rsConexao.getString("VALUE"));
					
					serverSettings.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					serverSettings.setCreatedBy(rsConexao.getString("CREATED_BY"));
					serverSettings.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME"): rsConexao.getString("CREATED_BY"));
					
					serverSettings.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					serverSettings.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					serverSettings.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME"): rsConexao.getString("MODIFIED_BY"));
					
					lstServerSettings.add(serverSettings);
					
					countRecords++;
					
					// The limit is checked after the row is added, so at most maxRecords rows
					// come back. With maxRecords 100, the 100th row makes countRecords 100 and the
					// loop stops.
					if(countRecords >= this.maxRecords)
						break;
				}
				
				rsConexao.close();
				rsConexao = null;
				
				pstmt.close();
				pstmt = null;
				
			}
			
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		

		strReturn = gson.toJson(lstServerSettings);
		
		
		return strReturn;
	}
	
	/**
	 * Method save, saving the server settings in the JETL Metadata 
	 * @param mapJsonObj
	 * @return
	 */
	public LinkedList<ServerSettings> save(LinkedHashMap<?, ?> mapJsonObj, Profile profileTmp) {
		// Returns one result per input entry, in the order of the "serverSettings" array.
		LinkedList<ServerSettings> lstServerSettings = new LinkedList<ServerSettings>();
		
		// A missing or non-array "serverSettings" value throws out of this method, because only
		// the decryption and notification steps have their own catch.
		JSONArray arrServerSettingsTmp = (JSONArray) mapJsonObj.get("serverSettings");
		
		//For to get all server settings from the json object
		for(int s=0; s < arrServerSettingsTmp.size(); s++) {
			LinkedHashMap<?, ?> objServerSettings = (LinkedHashMap<?, ?>) arrServerSettingsTmp.get(s);
			
			//Created the temporary object server settings
			ServerSettings serverSettingsTmp = new ServerSettings();
			
			// Each entry must carry all four keys. A missing key throws out of the method, and
			// entries already saved stay committed because each save commits on its own.
			serverSettingsTmp.setConfigID(Integer.parseInt(objServerSettings.get("serverSettingsConfigID").toString()));
			serverSettingsTmp.setShdesc(objServerSettings.get("serverSettingsShdesc").toString());
			serverSettingsTmp.setDescription(objServerSettings.get("serverSettingsDescription").toString());
			serverSettingsTmp.setValue(objServerSettings.get("serverSettingsValue").toString());
			
			// MODIFIED_BY in the database is filled from the constructor's user name; this value
			// is carried in the returned object and sent to the server in the notification.
			serverSettingsTmp.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
			
			//Decrypt the password if the value has not been modified in the GUI
			try{
				//A missing or empty "changed" flag in the json object is treated as not modified
				if((serverSettingsTmp.getShdesc().equals("SMTP_SERVER_PASSWORD") && (objServerSettings.get("serverSettingsSMTPPasswordChanged") == null || objServerSettings.get("serverSettingsSMTPPasswordChanged").toString().equals("") || objServerSettings.get("serverSettingsSMTPPasswordChanged").toString().equals("false")))
						){
					// Only when the setting's own "changed" flag is missing, empty or "false" is
					// the value taken as the encrypted form read from the table and decrypted. A
					// flag of "true" keeps the value as new plain text.
					serverSettingsTmp.setValue(launcherJETL.getEncryptDecrypt().decrypt(objServerSettings.get("serverSettingsValue") == null ? "" : objServerSettings.get("serverSettingsValue").toString()));
				}else if((serverSettingsTmp.getShdesc().equals("JETL_SERVER_METADATA_PASSWORD") && (objServerSettings.get("serverSettingsMetadataServerPasswordDBChanged") == null || objServerSettings.get("serverSettingsMetadataServerPasswordDBChanged").toString().equals("") || objServerSettings.get("serverSettingsMetadataServerPasswordDBChanged").toString().equals("false")))
						){
					serverSettingsTmp.setValue(launcherJETL.getEncryptDecrypt().decrypt(objServerSettings.get("serverSettingsValue") == null ? "" : objServerSettings.get("serverSettingsValue").toString()));
				}else if((serverSettingsTmp.getShdesc().equals("JETL_SERVER_WEB_SERVER_KEY_PASSWORD") && (objServerSettings.get("serverSettingsCertificatePasswordWebServerChanged") == null || objServerSettings.get("serverSettingsCertificatePasswordWebServerChanged").toString().equals("") || objServerSettings.get("serverSettingsCertificatePasswordWebServerChanged").toString().equals("false")))
						){
					serverSettingsTmp.setValue(launcherJETL.getEncryptDecrypt().decrypt(objServerSettings.get("serverSettingsValue") == null ? "" : objServerSettings.get("serverSettingsValue").toString()));
				}else if((serverSettingsTmp.getShdesc().equals("JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_CLIENT_SECRET") && (objServerSettings.get("serverSettingsClientSecretAccessManagerChanged") == null || objServerSettings.get("serverSettingsClientSecretAccessManagerChanged").toString().equals("") || objServerSettings.get("serverSettingsClientSecretAccessManagerChanged").toString().equals("false")))
						){
					serverSettingsTmp.setValue(launcherJETL.getEncryptDecrypt().decrypt(objServerSettings.get("serverSettingsValue") == null ? "" : objServerSettings.get("serverSettingsValue").toString()));
				}
			}catch(Exception ex){
				// When decryption fails, the message records it and the entry still goes to save
				// with its value as received.
				serverSettingsTmp.setMessage(ex.toString());
			}
			
			//Saving this server setting and add the object serverSettings into lstServerSettings
			lstServerSettings.add(save(serverSettingsTmp, profileTmp));
		}
		
		//Send notification to all server settings be updated on memory
		try{
			// Runs once after all entries, even when some were denied or failed. With an empty
			// array no entry reads "modifiedBy", so a missing key first fails here and only logs
			// the message.
			updateServerSettings(mapJsonObj.get("modifiedBy").toString());
		}catch(Exception ex){
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
		}
		
		return lstServerSettings;
	}
	
	/**
	 * Method updateServerSettings, send a command to JETL server updating the server settings
	 * @return
	 */
	public boolean updateServerSettings(String strUserName) {
			
		
		// The exchange mixes two formats on one socket: the server's first greeting is a text
		// line, and every later reply is a serialized Java object, while the client always sends
		// text lines.
		String fromServer = "";
        String fromUser = "";
        
        // Local variable that shadows the field of the same name; it holds the last reply, or an
        // error text, and decides the result.
        String strMessage = "";
        
        Socket clientSocket = null;
		
        //Send to the correct type, socket, and message
        try{
        	// The port text must parse as an integer; a null or non-numeric port ends in the
        	// generic catch and a false result.
        	clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
        	// Auto-flush sends each println line at once, which the server needs before it can
        	// answer.
        	PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            // Constructing the ObjectInputStream reads the serialization header at once, so the
            // server must send that header before anything here proceeds.
            ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream()) {
            	@Override
            	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            		// Only java.lang.String may be deserialized; any other class in a reply raises
            		// InvalidClassException, which the IOException catch turns into a false
            		// result.
            		if (!String.class.getName().equals(desc.getName())) {
            			throw new InvalidClassException(desc.getName(), "Unexpected class in server response");
            		}
            		return super.resolveClass(desc);
            	}

            	@Override
            	protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
            		// Dynamic proxy classes are refused outright, whatever interfaces the stream
            		// names.
            		throw new InvalidClassException("Unexpected proxy class in server response");
            	}
            };
	
	        //Start the protocol, read the first server interaction
	        fromServer = in.readLine();
	
	        logger.info(JiangUtilsV2.messageFormat("12.1"));
	
	        //Send system version
	        fromUser = JiangConstants.strVersion;
	
	        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
	        out.println(fromUser);
	
	        //Get response from server
	        fromServer = (String) ois.readObject();

	        logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
	        
	        // Accepts "VERSAO_OK" alone or as the first field of a reply split on "||"; for
	        // "VERSAO_OK||x" the split gives "VERSAO_OK" and "x". Any other reply skips the
	        // command, and the method returns false.
	        if (fromServer != null && (fromServer.equals("VERSAO_OK") || (fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))) {
	        	
	        	// Send command to JETL server to update the server settings
	        	fromUser = "UPDATE_SERVER_SETTINGS";
	        	
	        	logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
	            out.println(fromUser);
	        	
	        	//Get JETL server response
	            fromServer = (String) ois.readObject();
	            logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
	            
	            // A null reply here throws NullPointerException, which the generic catch turns
	            // into a false result.
	            if (fromServer.equals("COMANDO_ACEITO")) {
	            	
	            	// Send the user name to JETL server
		        	fromUser = strUserName + "||N";
		        	logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
		        	out.println(fromUser);
		        	
		        	//Get JETL server response
		            fromServer = (String) ois.readObject();
		            logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

	            }
	            
	        }
	
	        // close the connection
	        // Close all connection
	        ois.close();
	        out.close();
	        in.close();
	        
	        // The result depends only on the last reply read; for example a rejected version
	        // leaves the version reply here, and the method returns false.
	        strMessage = fromServer;
	
		}catch (UnknownHostException e) {
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
		}catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
		}catch(Exception e){
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
		}finally {
			try {
				// The socket is closed on every path, including after an exception thrown while
				// the streams were still open.
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				// A failure to close replaces the last reply with an error text, so the method
				// returns false even when the server confirmed the update.
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}

		// True only when the final reply is exactly UPDATE_SERVER_SETTINGS_OK.
		if ("UPDATE_SERVER_SETTINGS_OK".equals(strMessage)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Method getModificationHistoryJSON, getting the modifications history of the server setting
	 * @param mapJsonObj
	 * @return
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		String strReturn = "";
		
		LinkedList<ServerSettingsModificationHistory> lstServerSettingsHistoryModification = new LinkedList<ServerSettingsModificationHistory>();
		
		try {
			try (Connection connSQL = this.jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), -2147483648)) {
				connSQL.setAutoCommit(false);
				
				// Reads only the history table and aliases CONFIG_ID and SHDESC as ID and NAME,
				// which the row mapping below reads.
				String strSQL = "SELECT A.CONFIG_ID ID, A.SHDESC NAME," +
						"A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY," + 
						" B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME" + 
						" FROM JETL_H_CONFIG A" + 
						" LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN" + 
						" LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN" + 
						" WHERE A.CONFIG_ID = ?" + 
						" ORDER BY A.MODIFIED_DATE DESC";

				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				
				int countParameters = 1;
				
				// A missing "configID" key throws NullPointerException, which the outer catch
				// turns into an empty JSON array.
				pstmt.setString(countParameters, mapJsonObj.get("configID").toString());
				
				// "maxRows" is required and must be numeric, or the method returns an empty JSON
				// array.
				int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

				ResultSet rsConexao = pstmt.executeQuery();
	
				// Rows are ordered newest first, so the cap keeps the most recent changes. With
				// maxRows 3 the third row makes the size 3 and the loop ends; with 0 or less
				// nothing is added.
				while (rsConexao.next() && lstServerSettingsHistoryModification.size() < maxRows) {
					ServerSettingsModificationHistory serverSettingsModificationHistory = new ServerSettingsModificationHistory();
	
					serverSettingsModificationHistory.setConfigID(rsConexao.getInt("ID"));
					serverSettingsModificationHistory.setShdesc(rsConexao.getString("NAME"));
					serverSettingsModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					serverSettingsModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
					// Only a null full name falls back to the login here; an empty full name is
					// kept as it is, unlike in the two other queries.
					serverSettingsModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME"): rsConexao.getString("CREATED_BY"));
					serverSettingsModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					serverSettingsModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					serverSettingsModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
					
					lstServerSettingsHistoryModification.add(serverSettingsModificationHistory);
				}
	
				rsConexao.close();
				rsConexao = null;
				
				pstmt.close();
				pstmt = null;
				 
			}
			
		} catch (Exception ex) {
			// Errors are only logged, and the rows read before the failure are still returned as
			// JSON.
			logger.error("Error - " + ex.toString());
		}
		

		strReturn = gson.toJson(lstServerSettingsHistoryModification);
		
		
		return strReturn;
	}
	
	/**
	 * Method checkPermission, checking if the role user has permission to do this action
	 * @param _serverSettings
	 * @param profileTmp
	 * @return
	 */
	public boolean checkPermission(ServerSettings _serverSettings, Profile profileTmp){
		// Each known shdesc maps to exactly one permission name, and the result is true only when
		// the profile holds that name. An unknown shdesc matches no branch and returns false.
		boolean hasPermission = false;
		
		// The checks read the serverSettings field, which save sets to the same object just before
		// calling this; the _serverSettings parameter is not read. All four SMTP settings share
		// the SAVE_SMTP_SERVER permission.
		if((serverSettings.getShdesc().equals("SMTP_SERVER") || serverSettings.getShdesc().equals("SMTP_SERVER_PORT") 
				|| serverSettings.getShdesc().equals("SMTP_SERVER_USER") || serverSettings.getShdesc().equals("SMTP_SERVER_PASSWORD"))
				){
			// anyMatch compares with the constant first, so permissions with a null shdesc never
			// match; a profile with no permissions gets false.
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SMTP_SERVER").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("REFRESH_AUTOMATICO"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_AUTOMATIC_REFRESH_HOUR").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("ORACLE_SQL_LOADER"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_ORACLE_SQL_LOADER").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("AUTO_SCHEDULE_AFTER_REFRESH"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_AUTO_SCHEDULE_AFTER_REFRESH").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("REFRESH_WARNING_MAIL"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_REFRESH_WARNING_MAIL").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("REFRESH_MAIL"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_REFRESH_MAIL").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("REFRESH_WARNING_SMS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_REFRESH_WARNING_SMS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("REFRESH_SMS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_REFRESH_SMS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("URL_SMS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_URL_SMS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("RESTART_JOB_AFTER_REFRESH"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_RESTART_JOB_AFTER_REFRESH").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("INTERVAL_HOUR_GARBAGE_COLLECTION"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_INTERVAL_HOUR_GARBAGE_COLLECTION").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("KEEP_LOG_DAYS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_KEEP_LOG_DAYS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("KEEP_LOG_DETAIL_DAYS"))
				){
			// Both log retention settings use the same SAVE_KEEP_LOG_DAYS permission, so a profile
			// that may change one may change the other.
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_KEEP_LOG_DAYS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("KEEP_LOG_AT_LEAST_EXECUTIONS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_KEEP_LOG_AT_LEAST_EXECUTIONS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("KEEP_BACKUP_DAYS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_KEEP_BACKUP_DAYS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("TABCMD"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_TABCMD").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("SPARK-SUBMIT"))
				){
			// The permission names do not always follow the setting name; SPARK-SUBMIT needs
			// SAVE_SPARK_SUBMIT_DEFAULT, with an underscore and a suffix.
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SPARK_SUBMIT_DEFAULT").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("SPARK2-SUBMIT"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SPARK_SUBMIT_2").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("SPARK3-SUBMIT"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SPARK_SUBMIT_3").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("DEFAULT_MAIL_SENDER"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_DEFAULT_MAIL_SENDER").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_NAME"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SERVER_NAME").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_METADATA_URL_CONNECION"))
				){
			// The shdesc is matched exactly as stored, spelling included, so renaming a setting
			// requires changing this string as well.
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SERVER_METADATA_STRING_CONNECTION").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_METADATA_DRIVER_CLASS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SERVER_METADATA_DRIVER_CLASS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_METADATA_USER"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SERVER_METADATA_USER").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_METADATA_PASSWORD"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SERVER_METADATA_PASSWORD").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_PORT"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SERVER_JETL_PORT").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_CACHE_SERVER_PORT"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_CACHE_SERVER_JETL_PORT").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_ENABLE_WEB_SERVER"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SERVER_ENABLE_WEB").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_WEB_SERVER_PORT"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SERVER_WEB_PORT").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_WEB_SERVER_PROTOCOL"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SERVER_WEB_PROTOCOL").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_WEB_SERVER_KEY_ALIAS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SERVER_WEB_KEY_ALIAS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_WEB_SERVER_KEY_PASSWORD"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SERVER_WEB_KEY_PASSWORD").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_WEB_SERVER_KEY_FILE"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SERVER_WEB_KEY_FILE").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("REFRESH_WHATSAPP"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_REFRESH_WHATSAPP").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("WHATSAPP_DEFAULT_CONNECTION"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_WHATSAPP_DEFAULT_CONNECTION").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("WHATSAPP_DEFAULT_MESSAGE_TYPE"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_WHATSAPP_DEFAULT_MESSAGE_TYPE").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("WHATSAPP_DEFAULT_NUMBER_GROUP_CREATOR"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_WHATSAPP_DEFAULT_NUMBER_GROUP_CREATOR").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("REFRESH_MSTEAMS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_REFRESH_MSTEAMS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("MSTEAMS_DEFAULT_CONNECTION"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_MSTEAMS_DEFAULT_CONNECTION").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("MSTEAMS_DEFAULT_MESSAGE_TYPE"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_MSTEAMS_DEFAULT_MESSAGE_TYPE").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("WEBSERVER_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_WEBSERVER_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("CACHESERVER_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_CACHESERVER_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_ETL_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_ETL_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_SQL_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_SQL_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_EXPORT_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_EXPORT_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_TRANSMISSION_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_TRANSMISSION_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_EMAIL_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_EMAIL_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_SMS_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_SMS_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_REBUILD_INDEX_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_REBUILD_INDEX_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_TABLEAU_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_TABLEAU_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_GOOGLE_ANALYTICS_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_GOOGLE_ANALYTICS_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_TWITTER_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_TWITTER_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_SHAREPOINT_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_SHAREPOINT_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_CLEANUP_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_CLEANUP_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_LOADER_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_LOADER_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_SHELL_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_SHELL_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_SQOOP_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_SQOOP_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_SPARK_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_SPARK_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_WEBSERVICE_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_WEBSERVICE_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_WHATSAPP_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_WHATSAPP_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_MSTEAMS_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_MSTEAMS_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_ALERT_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_ALERT_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_DEPLOY_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_DEPLOY_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_BROWSER_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_BROWSER_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_OS_COMMAND_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_OS_COMMAND_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_REST_API_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_REST_API_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_GIT_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_GIT_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_NODE_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_NODE_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("SHOW_YARN_LOGS_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_SHOW_YARN_LOGS_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("KILL_YARN_APP_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_KILL_YARN_APP_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JOB_DEFAULT_VM_ARGS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JOB_DEFAULT_VM_ARGS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("BYPASS_JOB_DISABLED_CONNECTION"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_BYPASS_JOB_DISABLED_CONNECTION").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("MAX_PARALLEL_JOBS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_MAX_PARALLEL_JOBS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("INTERVAL_SECONDS_SYSTEM_MONITOR_COLLECTION"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_INTERVAL_SECONDS_SYSTEM_MONITOR_COLLECTION").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("KEEP_SYSTEM_MONITOR_HISTORY_DAYS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_KEEP_SYSTEM_MONITOR_HISTORY_DAYS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("KEEP_MODIFICATIONS_HISTORY_DAYS"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_KEEP_MODIFICATIONS_HISTORY_DAYS").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("KEEP_AT_LEAST_MODIFICATIONS_IN_HISTORY"))
				){
			// The permission name here uses the singular MODIFICATION, while the setting name uses
			// MODIFICATIONS; both must match the stored values exactly.
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_KEEP_AT_LEAST_MODIFICATION_IN_HISTORY").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_WEB_AUTH_TYPE"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JETL_SERVER_WEB_AUTH_TYPE").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_WEB_WA_EXTERNAL_URL"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JETL_SERVER_WEB_WA_EXTERNAL_URL").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_WEB_LOGIN_URL"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JETL_SERVER_WEB_LOGIN_URL").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_LOGIN_EXTERNAL_URL"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_LOGIN_EXTERNAL_URL").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_CLIENT_ID"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_CLIENT_ID").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_CLIENT_SECRET"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_CLIENT_SECRET").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_LOGOUT_EXTERNAL_URL"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_LOGOUT_EXTERNAL_URL").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("THREAD_SOCKET_CLIENT_AMOUNT"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_THREAD_SOCKET_CLIENT_AMOUNT").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}else if((serverSettings.getShdesc().equals("WARNING_DAYS_BEFORE_LOGIN_EXPIRE"))
				){
			if(profileTmp.getProfilePermission().stream().anyMatch(o -> ("SAVE_WARNING_DAYS_BEFORE_LOGIN_EXPIRE").equals(o.getPermissionShdesc()))){
				hasPermission = true;
			}
		}
		
		// A null profile or a null shdesc throws before this point, and save's catch reports that
		// as the setting's message.
		return hasPermission;
	}
}
