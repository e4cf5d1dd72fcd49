/*
 * Lists every row of JETL_R_OBJECT_TYPE as a JSON array. The constructor builds a JiangUtils from
 * the connection map and the default user name. getAllJSON uses it to open a connection, copies
 * OBJECT_TYPE_ID and SHDESC from each row into an ObjectType, and serializes the list with Gson.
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

public class ObjectTypeDAO {
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	String strMessage = "";	
	JiangUtils jUtils;
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();


	public ObjectTypeDAO (HashMap<String, String> mapConnection) {

		this.mapConnection = mapConnection;

		// The field default "JETL" is the user name here; a null map fails at this line because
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
		LinkedList<ObjectType> lstObjectType = new LinkedList<ObjectType>();
		try {
			// Try-with-resources closes the connection on normal exit and on exception alike.
			try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				connSQL.setAutoCommit(false);

				Statement stmt;

				stmt = connSQL.createStatement();
				String strSQL = "SELECT OBJECT_TYPE_ID, SHDESC FROM JETL_R_OBJECT_TYPE ORDER BY SHDESC";

				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while(rsConexao.next()) {
					ObjectType objectType = new ObjectType();
					objectType.setShdesc(rsConexao.getString("SHDESC"));
					objectType.setObjectTypeID(rsConexao.getInt("OBJECT_TYPE_ID"));
					lstObjectType.add(objectType);
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			}
		} 
		catch (Exception ex) {
			// Any failure, including one partway through the loop, is only logged, and the rows
			// read before it are still returned.
			logger.error("Error - " + ex.toString());
		}   	
		// With no rows, or a failure before the first row, this yields "[]" rather than null.
		String strReturn = gson.toJson(lstObjectType);    
		return strReturn;
	}

}
