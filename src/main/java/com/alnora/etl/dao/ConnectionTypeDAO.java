/*
 * Reads connection-type reference rows from JETL_R_CONNECTION_TYPE and returns them either as
 * ConnectionType objects or as JSON text built with one shared Gson instance. The constructor must
 * run first, because it builds the helper whose getConnection opens a new connection for each
 * method call. Errors raised while querying are logged and swallowed, so a failed query yields an
 * empty or partly filled result rather than an exception. getByID and getByIDJSON also overwrite
 * the connectionType field, so that field holds whichever lookup ran last.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class ConnectionTypeDAO {

    HashMap<String, String> mapConnection = null;
    /**
     * Default user name; the constructor always replaces it with the caller's value before it
     * builds the helper.
     */
    String strUserName = "JETL";
    String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	String strMessage = "";
	/**
	 * Written by getByID and getByIDJSON. Each call assigns a new ConnectionType here before
	 * querying, so the field reflects the most recent lookup.
	 */
	ConnectionType connectionType;
	JiangUtils jUtils;
	/**
	 * Dates such as CREATED_DATE are written as year-month-day, a literal T,
	 * hours:minutes:seconds.milliseconds and an ISO zone offset (X). serializeNulls is not
	 * enabled, so Gson leaves null fields out of the output.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

    /**
     * Keeps the settings map and user name and builds the helper from them plus the map's
     * "homeDir" entry. mapConnection must not be null, since its get is called here.
     */
    public ConnectionTypeDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		
	}

	/**
	 * Returns every row, sorted by SHDESC, as a JSON array of ConnectionType objects. With no
	 * rows, or after an error before the first row, the result is the empty array [].
	 */
	public String getAllJSON() {
		LinkedList<ConnectionType> lstConnectionType = new LinkedList();
		
		try {
			
			// A new connection is opened on each call, and try-with-resources closes it when the
			// block ends, whether or not the query fails.
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				
				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();
				
				ResultSet rsConexao = null;
				String strSQL = " SELECT CONNECTION_TYPE_ID"
							  + " , SHDESC"
							  + " , DRIVER_CLASS"
							  + " , URL_EXAMPLE"
							  + " , CREATED_DATE"
							  + " , CREATED_BY"
							  + " , MODIFIED_DATE"
							  + " , MODIFIED_BY"
							  + " , FG_ATV"
							  + " , TEMPLATE_COMMENTS"
							  + " FROM JETL_R_CONNECTION_TYPE"
							  + " ORDER BY SHDESC";
				rsConexao = stmt.executeQuery(strSQL);

				// A new ConnectionType is built for each row, so the list keeps the ORDER BY
				// SHDESC order.
				while (rsConexao.next()) {
					ConnectionType connectionType = new ConnectionType();
					connectionType.setShdesc(rsConexao.getString("SHDESC"));
					connectionType.setConnectionTypeID(rsConexao.getInt("CONNECTION_TYPE_ID"));
					connectionType.setDriverClass(rsConexao.getString("DRIVER_CLASS"));
					connectionType.setUrlExample(rsConexao.getString("URL_EXAMPLE"));
					connectionType.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					connectionType.setCreatedBy(rsConexao.getString("CREATED_BY"));
					connectionType.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					connectionType.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					connectionType.setFgAtv(rsConexao.getString("FG_ATV"));
					// A null TEMPLATE_COMMENTS becomes an empty string, so the field always
					// appears in the JSON instead of being dropped as null.
					connectionType.setTemplateComments(rsConexao.getString("TEMPLATE_COMMENTS") != null ? 
							                           rsConexao.getString("TEMPLATE_COMMENTS") : "");
					lstConnectionType.add(connectionType);
				}
				rsConexao.close();
				rsConexao = null;

				stmt.close();
				stmt = null;

			} 


		} catch (Exception ex){
			// The exception is only logged. Execution continues to the serialization below with
			// whatever rows were added before the failure.
			logger.error("Error - " + ex.toString());
		}
		
		String strReturn = gson.toJson(lstConnectionType);

		return strReturn;
	}

	/**
	 * Looks up one row by its key and returns it as an object. If no row matches, or the query
	 * fails, the caller gets the fresh ConnectionType created below, with nothing set from the
	 * table.
	 */
	public ConnectionType getByID(int connectionTypeID) {

		connectionType = new ConnectionType();
		
		try {
			
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				
				connSQL.setAutoCommit(false);
				
				ResultSet rsConexao = null;
				String strSQL = " SELECT CONNECTION_TYPE_ID"
							  + " , SHDESC"
							  + " , CONNECTION_TYPE_ID"
							  + " , DRIVER_CLASS"
							  + " , URL_EXAMPLE"
							  + " , CREATED_DATE"
							  + " , CREATED_BY"
							  + " , MODIFIED_DATE"
							  + " , MODIFIED_BY"
							  + " , FG_ATV"
							  + " , TEMPLATE_COMMENTS"
							  + " FROM JETL_R_CONNECTION_TYPE"
							  + " WHERE CONNECTION_TYPE_ID = ?";
				
				
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

				/** Bind Parameters **/
				pstmt.setInt(1, connectionTypeID);
				
				rsConexao = pstmt.executeQuery();

				
				// If several rows matched, each pass overwrites the same object, so the last row's
				// values win.
				while (rsConexao.next()) {
					connectionType.setShdesc(rsConexao.getString("SHDESC"));
					connectionType.setConnectionTypeID(rsConexao.getInt("CONNECTION_TYPE_ID"));
					connectionType.setDriverClass(rsConexao.getString("DRIVER_CLASS"));
					connectionType.setUrlExample(rsConexao.getString("URL_EXAMPLE"));
					// Unlike the list methods, this leaves a null TEMPLATE_COMMENTS as null, so
					// Gson would omit it.
					connectionType.setTemplateComments(rsConexao.getString("TEMPLATE_COMMENTS"));
					connectionType.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					connectionType.setCreatedBy(rsConexao.getString("CREATED_BY"));
					connectionType.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					connectionType.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					connectionType.setFgAtv(rsConexao.getString("FG_ATV"));

				}
				rsConexao.close();
				rsConexao = null;

				pstmt.close();
				pstmt = null;
			} 

		} catch (Exception ex){
			logger.error("Error - " + ex.toString());
		}

		return connectionType;
	}

	/**
	 * Runs the same lookup as getByID, but serializes the result as a single JSON object. With no
	 * match, or on error, it serializes the fresh, unfilled ConnectionType.
	 */
	public String getByIDJSON(int connectionTypeID) {

		connectionType = new ConnectionType();
		
		try {

			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {

				connSQL.setAutoCommit(false);

				ResultSet rsConexao = null;
				String strSQL = " SELECT CONNECTION_TYPE_ID"
							  + "   , SHDESC"
							  + "   , CONNECTION_TYPE_ID"
							  + "   , DRIVER_CLASS"
							  + "   , URL_EXAMPLE"
							  + "   , CREATED_DATE"
							  + "   , CREATED_BY"
							  + "   , MODIFIED_DATE"
							  + "   , MODIFIED_BY"
							  + "   , FG_ATV"
							  + "   , TEMPLATE_COMMENTS"
							  + " FROM JETL_R_CONNECTION_TYPE"
							  + " WHERE CONNECTION_TYPE_ID = ?";
			

				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				
				/** Bind Parameters **/
				pstmt.setInt(1, connectionTypeID);
				
				rsConexao = pstmt.executeQuery();

				
				while (rsConexao.next()) {
					connectionType.setShdesc(rsConexao.getString("SHDESC"));
					connectionType.setConnectionTypeID(rsConexao.getInt("CONNECTION_TYPE_ID"));
					connectionType.setDriverClass(rsConexao.getString("DRIVER_CLASS"));
					connectionType.setUrlExample(rsConexao.getString("URL_EXAMPLE"));
					connectionType.setTemplateComments(rsConexao.getString("TEMPLATE_COMMENTS"));
					connectionType.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					connectionType.setCreatedBy(rsConexao.getString("CREATED_BY"));
					connectionType.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					connectionType.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					connectionType.setFgAtv(rsConexao.getString("FG_ATV"));
				}
				rsConexao.close();
				rsConexao = null;

				pstmt.close();
				pstmt = null;
			} 
			
		} catch (Exception ex){
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(connectionType);

		return strReturn;
	}
	
	/**
	 * Filters connection types by the "connectionTypeMacroType" value in the map. "TRANSMISSION"
	 * selects a fixed set of ten SHDESC values, "MARIADB" selects only that one, and any other
	 * value returns all rows, as getAllJSON does. The match uses equals and is case-sensitive, so
	 * "transmission" falls through to the all-rows branch.
	 */
	public String getByMacroTypeJSON(LinkedHashMap mapJsonObj) {

		// This is read outside the try block. If the key is absent, toString on null throws
		// NullPointerException to the caller instead of being logged.
		String strConnectionTypeMacroType = mapJsonObj.get("connectionTypeMacroType").toString();
		
		LinkedList<ConnectionType> lstConnectionType = new LinkedList();
		
		try {
			
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				
				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();
				
				ResultSet rsConexao = null;
				String strSQL = "";
				
				if (strConnectionTypeMacroType.equals("TRANSMISSION")) {
					strSQL = " SELECT CONNECTION_TYPE_ID"
							  + " , SHDESC"
							  + " , DRIVER_CLASS"
							  + " , URL_EXAMPLE"
							  + " , CREATED_DATE"
							  + " , CREATED_BY"
							  + " , MODIFIED_DATE"
							  + " , MODIFIED_BY"
							  + " , FG_ATV"
							  + " , TEMPLATE_COMMENTS"
							  + " FROM JETL_R_CONNECTION_TYPE"
							  + " WHERE SHDESC IN ('FTP','SFTP/SSH','NETWORK_SHARE','DOWNLOAD','HDFS','SHAREPOINT 365','AZURE_STORAGE_BLOB','BIG QUERY','AWS-S3','GOOGLE STORAGE')"
							  + " ORDER BY SHDESC";
				} else if (strConnectionTypeMacroType.equals("MARIADB")) {
					strSQL = " SELECT CONNECTION_TYPE_ID"
							  + " , SHDESC"
							  + " , DRIVER_CLASS"
							  + " , URL_EXAMPLE"
							  + " , CREATED_DATE"
							  + " , CREATED_BY"
							  + " , MODIFIED_DATE"
							  + " , MODIFIED_BY"
							  + " , FG_ATV"
							  + " , TEMPLATE_COMMENTS"
							  + " FROM JETL_R_CONNECTION_TYPE"
							  + " WHERE SHDESC IN ('MARIADB')"
							  + " ORDER BY SHDESC";
				} else {
					strSQL = " SELECT CONNECTION_TYPE_ID"
							  + " , SHDESC"
							  + " , DRIVER_CLASS"
							  + " , URL_EXAMPLE"
							  + " , CREATED_DATE"
							  + " , CREATED_BY"
							  + " , MODIFIED_DATE"
							  + " , MODIFIED_BY"
							  + " , FG_ATV"
							  + " , TEMPLATE_COMMENTS"
							  + " FROM JETL_R_CONNECTION_TYPE"
							  + " ORDER BY SHDESC";
				}

				
				rsConexao = stmt.executeQuery(strSQL);

				while (rsConexao.next()) {
					ConnectionType connectionType = new ConnectionType();
					connectionType.setShdesc(rsConexao.getString("SHDESC"));
					connectionType.setConnectionTypeID(rsConexao.getInt("CONNECTION_TYPE_ID"));
					connectionType.setDriverClass(rsConexao.getString("DRIVER_CLASS"));
					connectionType.setUrlExample(rsConexao.getString("URL_EXAMPLE"));
					connectionType.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					connectionType.setCreatedBy(rsConexao.getString("CREATED_BY"));
					connectionType.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					connectionType.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					connectionType.setFgAtv(rsConexao.getString("FG_ATV"));
					// As in getAllJSON, a null template comment becomes "", so each array element
					// carries the field.
					connectionType.setTemplateComments(rsConexao.getString("TEMPLATE_COMMENTS") != null ? 
	                           rsConexao.getString("TEMPLATE_COMMENTS") : "");
					lstConnectionType.add(connectionType);
				}
				rsConexao.close();
				rsConexao = null;

				stmt.close();
				stmt = null;

			} 
			
			
		} catch (Exception ex){
			logger.error("Error - " + ex.toString());
		}
		
		// The list is serialized even after a logged failure, so an error and an empty match both
		// give [].
		String strReturn = gson.toJson(lstConnectionType);

		return strReturn;
	}


}
