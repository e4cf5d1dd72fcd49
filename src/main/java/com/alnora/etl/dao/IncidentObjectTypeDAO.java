/*
 * Returns every row of JETL_R_INCIDENT_OBJECT_TYPE as a JSON array, ordered by SHDESC. The
 * constructor keeps the connection map and builds one JiangUtils from it, the "JETL" user name and
 * the map's "homeDir" entry. Each call to getAllJSON then opens its own connection through that
 * helper, turns each row's id and description into an IncidentObjectType, and serializes the list
 * with the Gson field.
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

public class IncidentObjectTypeDAO {
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	String strMessage = "";
	JiangUtils jUtils;
	/**
	 * Any Date field written through this Gson gets milliseconds and a zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	
	public IncidentObjectTypeDAO(HashMap<String, String> mapConnectionParam){
		this.mapConnection = mapConnectionParam;
		// A null map throws NullPointerException here, so the DAO cannot be built without
		// connection settings.
		jUtils = new JiangUtils(mapConnection, this.strUserName, true, mapConnection.get("homeDir"), false);
	}
	
	public String getAllJSON(){
		LinkedList<IncidentObjectType> lstIncidentObjectType = new LinkedList<IncidentObjectType>();
		try{
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();
				String strSQL = "SELECT INCIDENT_OBJECT_TYPE_ID, SHDESC FROM JETL_R_INCIDENT_OBJECT_TYPE ORDER BY SHDESC";
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while (rsConexao.next()) {
					IncidentObjectType incidentObjectType = new IncidentObjectType();
					incidentObjectType.setShdesc(rsConexao.getString("SHDESC"));
					incidentObjectType.setIncidentObjectTypeID(rsConexao.getInt("INCIDENT_OBJECT_TYPE_ID"));
					lstIncidentObjectType.add(incidentObjectType);
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			}
		}catch(Exception ex){
			// A failed connection or query is only logged, and the method still returns the rows
			// read before the failure, so a caller sees "[]" rather than an exception.
			logger.error("Error - " + ex.toString());
		}
		
		String strReturn = gson.toJson(lstIncidentObjectType);
		
		return strReturn;
	}
}
