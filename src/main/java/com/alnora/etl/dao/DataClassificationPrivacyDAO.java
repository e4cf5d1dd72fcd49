/*
 * Loads every row of JETL_R_DATA_CLASSIFICATION_PRIVACY, keeping only its ID and SHDESC, and
 * returns them as a JSON array sorted by SHDESC. The constructor builds the connection helper that
 * getAllJSON uses to open a new connection on each call. Query errors are logged and produce an
 * empty or partial array instead of an exception.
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

public class DataClassificationPrivacyDAO {

	HashMap<String, String> mapConnection = null;
	/**
	 * The constructor takes no user name, so this default is the one passed to the helper. Field
	 * initializers run before the constructor body, so it is already set there.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	String strMessage = "";

	JiangUtils jUtils;

	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

    public DataClassificationPrivacyDAO(HashMap<String, String> mapConnection) {
		this.mapConnection = mapConnection;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		
	}

	public String getAllJSON() {
		LinkedList<DataClassificationPrivacy> lstDataClassificationPrivacy = new LinkedList();
		
		try {
			
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				
				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();
				
				ResultSet rsConexao = null;
				String strSQL = " SELECT DATA_CLASSIFICATION_PRIVACY_ID"
							  + " , SHDESC"
							  + " FROM JETL_R_DATA_CLASSIFICATION_PRIVACY"
							  + " ORDER BY SHDESC";
				rsConexao = stmt.executeQuery(strSQL);

				// Each row becomes its own object, added in SHDESC order.
				while (rsConexao.next()) {
					DataClassificationPrivacy dataClassificationPrivacy = new DataClassificationPrivacy();
					dataClassificationPrivacy.setShdesc(rsConexao.getString("SHDESC"));
					dataClassificationPrivacy.setDataClassificationPrivacyID(rsConexao.getInt("DATA_CLASSIFICATION_PRIVACY_ID"));
					lstDataClassificationPrivacy.add(dataClassificationPrivacy);
				}
				rsConexao.close();
				rsConexao = null;

				stmt.close();
				stmt = null;

			} 


		} catch (Exception ex){
			logger.error("Error - " + ex.toString());
		}
		
		// With no rows, or a failure before the first row, this yields [].
		String strReturn = gson.toJson(lstDataClassificationPrivacy);

		return strReturn;
	}


}
