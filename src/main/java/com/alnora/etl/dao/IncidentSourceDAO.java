/*
 * Builds a JSON array from every row of JETL_R_INCIDENT_SOURCE, sorted by SHDESC. The constructor
 * stores the connection map and creates a JiangUtils from it with the "JETL" user and the map's
 * "homeDir". getAllJSON asks that helper for a connection, reads the id and the description of
 * each row into an IncidentSource, and hands the list to Gson.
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

public class IncidentSourceDAO {
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	String strMessage = "";
	JiangUtils jUtils;
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	
	public IncidentSourceDAO(HashMap<String, String> mapConnectionParam){
		this.mapConnection = mapConnectionParam;
		// mapConnection must not be null, since get("homeDir") is called on it here.
		jUtils = new JiangUtils(mapConnection, this.strUserName, true, mapConnection.get("homeDir"), false);
	}
	
	public String getAllJSON(){
		LinkedList<IncidentSource> lstIncidentSource = new LinkedList<IncidentSource>();
		try{
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();
				String strSQL = "SELECT INCIDENT_SOURCE_ID, SHDESC FROM JETL_R_INCIDENT_SOURCE ORDER BY SHDESC";
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				// An empty table leaves the loop without adding anything, and the method returns
				// "[]".
				while (rsConexao.next()) {
					IncidentSource incidentSource = new IncidentSource();
					incidentSource.setShdesc(rsConexao.getString("SHDESC"));
					incidentSource.setIncidentSourceID(rsConexao.getInt("INCIDENT_SOURCE_ID"));
					lstIncidentSource.add(incidentSource);
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			}
		}catch(Exception ex){
			// A failure is logged only, so the caller gets the rows already read, or "[]" if there
			// were none.
			logger.error("Error - " + ex.toString());
		}
		
		String strReturn = gson.toJson(lstIncidentSource);
		
		return strReturn;
	}
}
