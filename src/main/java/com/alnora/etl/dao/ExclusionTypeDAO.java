/*
 * Fetches the exclusion-type lookup table and returns it as a JSON array. The constructor creates
 * a JiangUtils from the supplied connection map. getAllJSON opens a connection with it, maps each
 * row to an ExclusionType bean, and serializes the list with Gson.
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

public class ExclusionTypeDAO {

	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	String strMessage = "";
	JiangUtils jUtils;
	/**
	 * Date fields in serialized objects would use this pattern: date and time with milliseconds
	 * plus a zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	/**
	 * The map must not be null: it is dereferenced immediately for "homeDir" and reused by every
	 * getConnection call.
	 */
	public ExclusionTypeDAO(HashMap<String, String> mapConnection) {
		this.mapConnection = mapConnection;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
	}
	
	
	/**
	 * Never throws to the caller. On any error the message is logged, and the JSON of rows
	 * gathered so far is returned, which is "[]" when nothing was read.
	 */
	public String getAllJSON() {
		
		LinkedList<ExclusionType> lstExclusionType = new LinkedList<ExclusionType>();
		try {
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"),
					Integer.MIN_VALUE);) {
				connSQL.setAutoCommit(false);
				Statement stmt = connSQL.createStatement();
				// Sorting by SHDESC in SQL sets the order of the JSON array, since rows are
				// appended to the LinkedList as they arrive.
				String strSQL = "SELECT EXCLUSION_TYPE_ID, SHDESC FROM JETL_R_EXCLUSION_TYPE ORDER BY SHDESC";
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while (rsConexao.next()) {
					ExclusionType exclusionType = new ExclusionType();
					exclusionType.setShdesc(rsConexao.getString("SHDESC"));
					exclusionType.setExclusionTypeID(rsConexao.getInt("EXCLUSION_TYPE_ID"));
					lstExclusionType.add(exclusionType);
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			}
		} catch (Exception e) {
			logger.error("Error - " + e.toString());
		}

		String strReturn = gson.toJson(lstExclusionType);
		return strReturn;

	}
		
}
