/*
 * Reads every row of JETL_R_TABLEAU_TYPE, sorted by SHDESC, and returns the rows as a JSON array
 * string. The constructor keeps the connection settings and builds a JiangUtils helper from them,
 * with the fixed JETL user and the map's homeDir entry. getAllJSON asks that helper for a
 * connection, turns each row into a TableauType and hands the list to Gson.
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

public class TableauTypeDAO {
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
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	public TableauTypeDAO(HashMap<String, String> mapConnection) {
		this.mapConnection = mapConnection;
		// A null mapConnection throws NullPointerException here, because get is called on it.
		this.jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
	} // TableauTypeDAO(...

	public String getAllJSON() {
		LinkedList<TableauType> lstTableauType = new LinkedList<TableauType>();
		try {
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"),
					Integer.MIN_VALUE);) {
				connSQL.setAutoCommit(false);
				Statement stmt = connSQL.createStatement();
				String strSQL = "SELECT TABLEAU_TYPE_ID, SHDESC FROM JETL_R_TABLEAU_TYPE ORDER BY SHDESC";
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while (rsConexao.next()) {
					TableauType tableauType = new TableauType();
					tableauType.setShdesc(rsConexao.getString("SHDESC"));
					tableauType.setTableauTypeID(rsConexao.getInt("TABLEAU_TYPE_ID"));
					lstTableauType.add(tableauType);
				} // while (rsConexao.next()){
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			} // try (Connection connSQL) {
		} catch (Exception ex) {
			// The error is only logged, so the method still returns JSON for the rows read before
			// the failure, or [] if none were read.
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstTableauType);
		return strReturn;
	} // getAllJSON
}
