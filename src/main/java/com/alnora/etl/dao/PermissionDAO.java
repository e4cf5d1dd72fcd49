/*
 * Lists every row of JETL_R_PERMISSION as a JSON array. The constructor stores the connection map
 * and the caller's user name, then builds a JiangUtils from them. getAllJSON uses it to open a
 * connection, copies PERMISSION_ID and SHDESC from each row into a Permission, and serializes the
 * list with Gson. Failures are logged rather than thrown, so the caller always receives JSON text.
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

public class PermissionDAO {
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	String strMessage = "";	
	JiangUtils jUtils;
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();


	public PermissionDAO (HashMap<String, String> mapConnection, String strUserName) {

		this.mapConnection = mapConnection;
		// This is assigned before the next line builds JiangUtils, so the caller's name, not
		// "JETL", is what that object receives.
		this.strUserName = strUserName;

		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);		
	}


	// ==========
	// GET
	// ==========

	// ============================================================================
	// Lista
	// ============================================================================
	public String getAllJSON() {		
		LinkedList<Permission> lstPermission = new LinkedList<Permission>();
		try {
			// The connection is closed by try-with-resources whether the query succeeds or throws.
			try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				connSQL.setAutoCommit(false);

				Statement stmt;

				stmt = connSQL.createStatement();
				String strSQL = "SELECT PERMISSION_ID, SHDESC FROM JETL_R_PERMISSION ORDER BY SHDESC";

				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while(rsConexao.next()) {
					Permission permission = new Permission();
					permission.setShdesc(rsConexao.getString("SHDESC"));
					permission.setPermissionID(rsConexao.getInt("PERMISSION_ID"));
					lstPermission.add(permission);
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			}
		} 
		catch (Exception ex) {
			// A failure at any point is only logged; rows read before it still go into the result.
			logger.error("Error - " + ex.toString());
		}   	
		// An empty table or an early failure gives "[]", never null.
		String strReturn = gson.toJson(lstPermission);    
		return strReturn;
	}

}
