/*
 * Returns all rows of JETL_R_DATA_LAKE_ZONE_TYPE, reduced to ID and SHDESC, as a JSON array sorted
 * by SHDESC. getAllJSON opens its own connection through the helper that the constructor creates,
 * and closes it with try-with-resources. Failures are logged and swallowed, so the caller receives
 * an empty or partial array rather than an exception.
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

public class DataLakeZoneTypeDAO {
	HashMap<String, String> mapConnection = null;
	/**
	 * The constructor has no user name parameter, so this initializer's value is the one handed to
	 * the helper.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	String strMessage = "";

	JobGroup jobGroup;

	JiangUtils jUtils;

	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

    public DataLakeZoneTypeDAO(HashMap<String, String> mapConnection) {
		this.mapConnection = mapConnection;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		
	}
    
    public String getAllJSON() {
		LinkedList<DataLakeZoneType> lstDataLakeZoneType = new LinkedList();
		
		try {
			
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				
				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();
				
				ResultSet rsConexao = null;
				String strSQL = " SELECT DATA_LAKE_ZONE_TYPE_ID"
							  + " , SHDESC"
							  + " FROM JETL_R_DATA_LAKE_ZONE_TYPE"
							  + " ORDER BY SHDESC";
				rsConexao = stmt.executeQuery(strSQL);

				// A new object is built for each row and appended, preserving SHDESC order.
				while (rsConexao.next()) {
					DataLakeZoneType dataLakeZoneType = new DataLakeZoneType();
					dataLakeZoneType.setShdesc(rsConexao.getString("SHDESC"));
					dataLakeZoneType.setDataLakeZoneTypeID(rsConexao.getInt("DATA_LAKE_ZONE_TYPE_ID"));
					lstDataLakeZoneType.add(dataLakeZoneType);
				}
				rsConexao.close();
				rsConexao = null;

				stmt.close();
				stmt = null;

			} 


		} catch (Exception ex){
			logger.error("Error - " + ex.toString());
		}
		
		// Reached after success or a logged error alike. With nothing collected, the output is [].
		String strReturn = gson.toJson(lstDataLakeZoneType);

		return strReturn;
	}
   
}
