/*
 * Lists every row of JETL_R_REASON_LOCK as a JSON array. The constructor builds a JiangUtils from
 * the connection map and the default user name. getAllJSON uses it to open a connection, copies
 * REASON_LOCK_ID and SHDESC from each row into a ReasonLock, and serializes the list with Gson.
 * Failures are logged rather than thrown, so the caller always receives JSON text.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;

public class ReasonLockDAO {
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	String strMessage = "";	
	JiangUtils jUtils;
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();


	public ReasonLockDAO (HashMap<String, String> mapConnection) {

		this.mapConnection = mapConnection;

		// The field default "JETL" is passed as user name; "homeDir" is read from the map, so a
		// null map fails here.
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);		
	}


	// ==========
	// GET
	// ==========

	// ============================================================================
	// Lista
	// ============================================================================
	public String getAllJSON() {		
		LinkedList<ReasonLock> lstReasonLock = new LinkedList<ReasonLock>();
		try {
			// Try-with-resources releases the connection whether or not the query throws.
			try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				connSQL.setAutoCommit(false);

				Statement stmt;

				stmt = connSQL.createStatement();
				String strSQL = "SELECT REASON_LOCK_ID, SHDESC FROM JETL_R_REASON_LOCK ORDER BY SHDESC";

				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while(rsConexao.next()) {
					ReasonLock reasonLock = new ReasonLock();
					reasonLock.setShdesc(rsConexao.getString("SHDESC"));
					reasonLock.setReasonLockID(rsConexao.getInt("REASON_LOCK_ID"));
					lstReasonLock.add(reasonLock);
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			}
		} 
		catch (Exception ex) {
			// Errors are only logged; any rows read before the failure are still serialized and
			// returned.
			logger.error("Error - " + ex.toString());
		}   	
		// No rows or a failure before the first one gives "[]", not null.
		String strReturn = gson.toJson(lstReasonLock);    
		return strReturn;
	}

}
