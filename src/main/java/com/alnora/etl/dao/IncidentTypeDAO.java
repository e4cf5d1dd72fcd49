/*
 * Returns the JETL_R_INCIDENT_TYPE reference rows as a JSON array of IncidentType objects, sorted
 * by SHDESC. A JiangUtils created once in the constructor from the connection map and its
 * "homeDir" entry opens a new connection for each getAllJSON call. That connection is closed when
 * the try block ends.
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

public class IncidentTypeDAO {
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	String strMessage = "";
	JiangUtils jUtils;
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	public IncidentTypeDAO(HashMap<String, String> mapConnectionParam){
		this.mapConnection = mapConnectionParam;
		// Creating the DAO needs a non-null map; the "homeDir" entry is passed through as read,
		// even when it is null.
		jUtils = new JiangUtils(mapConnection, this.strUserName, true, mapConnection.get("homeDir"), false);
	}
	
	public String getAllJSON(){
		LinkedList<IncidentType> lstIncidentType = new LinkedList<IncidentType>();
		try{
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();
				String strSQL = "SELECT INCIDENT_TYPE_ID, SHDESC FROM JETL_R_INCIDENT_TYPE ORDER BY SHDESC";
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while (rsConexao.next()) {
					IncidentType incidentType = new IncidentType();
					incidentType.setShdesc(rsConexao.getString("SHDESC"));
					// getInt gives 0 for a SQL NULL id, so such a row would appear with id 0.
					incidentType.setIncidentTypeID(rsConexao.getInt("INCIDENT_TYPE_ID"));
					lstIncidentType.add(incidentType);
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			}
		}catch(Exception ex){
			// Exceptions stop at this point: they are logged, and the JSON of the rows collected
			// so far is returned.
			logger.error("Error - " + ex.toString());
		}
		
		String strReturn = gson.toJson(lstIncidentType);
		
		return strReturn;
	}

}
