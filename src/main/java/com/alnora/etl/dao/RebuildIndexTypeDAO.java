/*
 * Lists every row of JETL_R_REBUILD_INDEX_TYPE as a JSON array. The constructor builds a
 * JiangUtils from the connection map and the default user name. getAllJSON uses it to open a
 * connection, copies REBUILD_INDEX_TYPE_ID and SHDESC from each row into a RebuildIndexType, and
 * serializes the list with Gson. Failures are logged rather than thrown, so callers always receive
 * JSON text.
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

public class RebuildIndexTypeDAO {
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	String strMessage = "";	
	JiangUtils jUtils;
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();


	public RebuildIndexTypeDAO (HashMap<String, String> mapConnection) {

		this.mapConnection = mapConnection;

		// The field default "JETL" becomes the user name; a null map fails at this line because
		// "homeDir" is read from it.
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);		
	}


	// ==========
	// GET
	// ==========

	// ============================================================================
	// Lista
	// ============================================================================
	public String getAllJSON() {		
		LinkedList<RebuildIndexType> lstRebuildIndexType = new LinkedList<RebuildIndexType>();
		try {
			// Try-with-resources closes the connection on both normal completion and exception.
			try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				connSQL.setAutoCommit(false);

				Statement stmt;

				stmt = connSQL.createStatement();
				// Rows come back ordered by their SHDESC text, and the JSON array keeps that
				// order.
				String strSQL = "SELECT REBUILD_INDEX_TYPE_ID, SHDESC FROM JETL_R_REBUILD_INDEX_TYPE ORDER BY SHDESC";

				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while(rsConexao.next()) {
					RebuildIndexType rebuildIndexType = new RebuildIndexType();
					rebuildIndexType.setShdesc(rsConexao.getString("SHDESC"));
					rebuildIndexType.setRebuildIndexTypeID(rsConexao.getInt("REBUILD_INDEX_TYPE_ID"));
					lstRebuildIndexType.add(rebuildIndexType);
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			}
		} 
		catch (Exception ex) {
			// A failure at any step is only logged; rows read before it stay in the list that is
			// returned.
			logger.error("Error - " + ex.toString());
		}   	
		// An empty table or an early failure serializes as "[]", never null.
		String strReturn = gson.toJson(lstRebuildIndexType);    
		return strReturn;
	}

}
