/*
 * Loads the encryption-type lookup table and returns it as a JSON array. The constructor prepares
 * a JiangUtils from the connection map. getAllJSON opens a connection through it, turns each row
 * into an EncryptType bean and serializes the whole list with Gson.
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

public class EncryptTypeDAO {

	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	String strMessage = "";
	JiangUtils jUtils;
	/**
	 * The date pattern only affects Date fields in serialized objects: ISO-like text with
	 * milliseconds and a zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	/**
	 * A null map fails here with a NullPointerException, because mapConnection.get is called
	 * before anything else.
	 */
	public EncryptTypeDAO(HashMap<String, String> mapConnection) {
		this.mapConnection = mapConnection;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
	}
	
	
	/**
	 * Exceptions are caught and logged. The method still returns a JSON array of whatever rows
	 * were collected, so with no rows, or a failure before the first row, the result is "[]".
	 */
	public String getAllJSON() {
		
		LinkedList<EncryptType> lstEncryptType = new LinkedList<EncryptType>();
		try {
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"),
					Integer.MIN_VALUE);) {
				connSQL.setAutoCommit(false);
				Statement stmt = connSQL.createStatement();
				// Rows arrive sorted by SHDESC and are appended in that order, so the JSON array
				// is sorted by description.
				String strSQL = "SELECT ENCRYPT_TYPE_ID, SHDESC FROM JETL_R_ENCRYPT_TYPE ORDER BY SHDESC";
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while (rsConexao.next()) {
					EncryptType encryptType = new EncryptType();
					encryptType.setShdesc(rsConexao.getString("SHDESC"));
					encryptType.setEncryptTypeID(rsConexao.getInt("ENCRYPT_TYPE_ID"));
					lstEncryptType.add(encryptType);
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			}
		} catch (Exception e) {
			logger.error("Error - " + e.toString());
		}

		String strReturn = gson.toJson(lstEncryptType);	
		return strReturn;

	}

}
