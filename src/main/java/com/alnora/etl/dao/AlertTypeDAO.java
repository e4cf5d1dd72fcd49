/*
 * Loads every alert type row, ordered by SHDESC, and returns them as a JSON array of AlertType
 * beans.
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


public class AlertTypeDAO {
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
    String strCommand;
    long startTime;
    long endTime;
    long elapsed;
    String strMessage = "";
	JiangUtils jUtils;
	
    Gson gson = new GsonBuilder()
    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
    .create();
        
	/**
	 * No user name is passed in, so jUtils is built with the field default "JETL".
	 */
	public AlertTypeDAO(HashMap<String, String> mapConnection) {
		this.mapConnection = mapConnection;
		jUtils = new JiangUtils(this.mapConnection, strUserName, true, this.mapConnection.get("homeDir"), false);
	}
	
	public String getAllJSON() {
		LinkedList<AlertType> lstAlertType = new LinkedList<AlertType>();
		// try-with-resources closes the connection even when a query step throws. Auto-commit is
		// switched off although only a SELECT runs.
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();
			String strSQL = "SELECT ALERT_TYPE_ID, SHDESC FROM JETL_R_ALERT_TYPE ORDER BY SHDESC";
			ResultSet rsConexao = stmt.executeQuery(strSQL);
			while(rsConexao.next()) {
				AlertType alertType = new AlertType();
				alertType.setShdesc(rsConexao.getString("SHDESC"));
				alertType.setAlertTypeID(rsConexao.getInt("ALERT_TYPE_ID"));
				lstAlertType.add(alertType);
			}
			rsConexao.close();rsConexao=null;
			stmt.close();stmt=null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstAlertType);
		return strReturn;
	}	
}
