/*
 * Lists every connection group from JETL_R_CONNECTION_GROUP, with its id, description and created
 * and modified audit columns, as a JSON array sorted by SHDESC. The constructor builds a
 * JiangUtils helper from the connection map, and getAllJSON opens a connection per call, maps each
 * row to a ConnectionGroup and serializes the list through the shared Gson instance. Read errors
 * are logged and produce "[]" or a partial array instead of an exception.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;

public class ConnectionGroupDAO {
	
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();	
	
	String strCommand;
	long startTime;
    long endTime;
    long elapsed;  
	String strMessage = "";
	ConnectionType connectionType;
	JiangUtils jUtils;
	/**
	 * This pattern, milliseconds and zone offset included, applies to any Date values Gson meets
	 * while serializing the groups.
	 */
	Gson gson = new GsonBuilder()
			  .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
			  .create();

	public ConnectionGroupDAO(HashMap<String, String> mapConnection) {
		this.mapConnection = mapConnection;		
		// The map's "homeDir" entry is read here, so a null map throws in the constructor.
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
	}
	
	public String getAllJSON() {
				
		LinkedList<ConnectionGroup> lstConnectionGroup = new LinkedList<>();
		
		try {
			
			// The connection is opened on each call and closed by try-with-resources on exit.
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				
				connSQL.setAutoCommit(false);
				Statement stmt = connSQL.createStatement();
				String strSQL = "";
						    		    	
	    		strSQL = "SELECT CONNECTION_GROUP_ID, SHDESC, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY FROM JETL_R_CONNECTION_GROUP ORDER BY SHDESC";
		    	
		    		    	
		    	ResultSet rsConexao = stmt.executeQuery(strSQL);
		    	
		    	while (rsConexao.next()) {
		    		ConnectionGroup connectionGroup = new ConnectionGroup();
		    		connectionGroup.setShdesc(rsConexao.getString("SHDESC"));
		    		connectionGroup.setConnectionGroupID(rsConexao.getInt("CONNECTION_GROUP_ID"));
		    		// getTimestamp returns a java.sql.Timestamp and gives null for a NULL column; the same
		    		// holds for MODIFIED_DATE.
		    		connectionGroup.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
		    		// CREATED_BY and MODIFIED_BY come back null for NULL columns, and Gson's
		    		// default, with serializeNulls not set on the builder, leaves null fields out
		    		// of the JSON.
		    		connectionGroup.setCreatedBy(rsConexao.getString("CREATED_BY"));
		    		connectionGroup.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
		    		connectionGroup.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
		    		lstConnectionGroup.add(connectionGroup);
				}
				
				rsConexao.close();
				rsConexao = null;				
				stmt.close();
				stmt = null;				
										
			}			
				    	    	
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		
		// Groups appear in the JSON array in SHDESC order, as read.
		String strReturn = gson.toJson(lstConnectionGroup);
		return strReturn;
		
	}

}
