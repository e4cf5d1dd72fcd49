/*
 * Reads every row of the encoding lookup table and returns them as a JSON array. The constructor
 * builds a JiangUtils from the connection map. getAllJSON uses it to open a connection, loads each
 * row into an Encoding bean and serializes the list with Gson.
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

public class EncodingDAO {

	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	String strMessage = "";
	JiangUtils jUtils;
	/**
	 * When Gson serializes Date fields it writes them in ISO style with milliseconds and a zone
	 * offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	/**
	 * mapConnection must be non-null, because get("homeDir") is called on it here and again in
	 * getAllJSON.
	 */
	public EncodingDAO(HashMap<String, String> mapConnection) {
		this.mapConnection = mapConnection;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
	}
	
	
	/**
	 * Errors are logged, never thrown. The caller gets the JSON of the rows read before the
	 * failure, which is "[]" if none were read.
	 */
	public String getAllJSON() {
		
		LinkedList<Encoding> lstEncoding = new LinkedList<Encoding>();
		try {
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"),
					Integer.MIN_VALUE);) {
				connSQL.setAutoCommit(false);
				Statement stmt = connSQL.createStatement();
				// The ORDER BY SHDESC sort survives into the JSON because LinkedList keeps
				// insertion order.
				String strSQL = "SELECT ENCODING_ID, SHDESC FROM JETL_R_ENCODING ORDER BY SHDESC";
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while (rsConexao.next()) {
					Encoding encoding = new Encoding();
					encoding.setShdesc(rsConexao.getString("SHDESC"));
					encoding.setEncodingID(rsConexao.getInt("ENCODING_ID"));
					lstEncoding.add(encoding);
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			}
		} catch (Exception e) {
			logger.error("Error - " + e.toString());
		}

		String strReturn = gson.toJson(lstEncoding);
		return strReturn;

	}
		
}
