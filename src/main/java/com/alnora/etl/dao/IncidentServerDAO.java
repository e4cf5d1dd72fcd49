/*
 * Reads the JETL_R_INCIDENT_SERVER lookup table and returns it as JSON. The JiangUtils built in
 * the constructor from the connection map and its "homeDir" entry supplies a new connection on
 * each getAllJSON call. Each row's INCIDENT_SERVER_ID and SHDESC fill one IncidentServer, and the
 * list is serialized by the Gson field.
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

public class IncidentServerDAO {
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	String strMessage = "";
	JiangUtils jUtils;
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	
	public IncidentServerDAO(HashMap<String, String> mapConnectionParam){
		this.mapConnection = mapConnectionParam;
		jUtils = new JiangUtils(mapConnection, this.strUserName, true, mapConnection.get("homeDir"), false);
	}
	
	public String getAllJSON(){
		LinkedList<IncidentServer> lstIncidentServer = new LinkedList<IncidentServer>();
		try{
			// try-with-resources closes the connection on both the normal path and the failure
			// path.
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();
				String strSQL = "SELECT INCIDENT_SERVER_ID, SHDESC FROM JETL_R_INCIDENT_SERVER ORDER BY SHDESC";
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				// Rows arrive sorted by SHDESC, and the LinkedList keeps that order, so two rows
				// give a two-element array sorted by description.
				while (rsConexao.next()) {
					IncidentServer incidentServer = new IncidentServer();
					incidentServer.setShdesc(rsConexao.getString("SHDESC"));
					incidentServer.setIncidentServerID(rsConexao.getInt("INCIDENT_SERVER_ID"));
					lstIncidentServer.add(incidentServer);
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			}
		}catch(Exception ex){
			// Errors are logged, not rethrown, and whatever list was built is still serialized.
			logger.error("Error - " + ex.toString());
		}
		
		String strReturn = gson.toJson(lstIncidentServer);
		
		return strReturn;
	}
}
