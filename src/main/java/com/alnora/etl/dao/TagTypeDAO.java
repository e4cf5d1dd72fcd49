/*
 * Loads all tag types from JETL_R_TAG_TYPE, sorted by SHDESC, and serializes them to a JSON array
 * string. The constructor builds the JiangUtils helper, with the fixed JETL user and the map's
 * homeDir value, and getAllJSON asks that helper for a connection. Each result row becomes one
 * TagType, kept in query order, before Gson writes the list.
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

public class TagTypeDAO {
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

	public TagTypeDAO(HashMap<String, String> mapConnection) {
		this.mapConnection = mapConnection;
		this.jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
	} // TagTypeDAO(...

	public String getAllJSON() {
		LinkedList<TagType> lstTagType = new LinkedList<TagType>();
		try {
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"),
					Integer.MIN_VALUE);) {
				connSQL.setAutoCommit(false);
				Statement stmt = connSQL.createStatement();
				String strSQL = "SELECT TAG_TYPE_ID, SHDESC FROM JETL_R_TAG_TYPE ORDER BY SHDESC";
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while (rsConexao.next()) {
					TagType tagType = new TagType();
					tagType.setShdesc(rsConexao.getString("SHDESC"));
					// Per JDBC, getInt gives 0 for a SQL NULL, so a row with no TAG_TYPE_ID
					// appears with ID 0.
					tagType.setTagTypeID(rsConexao.getInt("TAG_TYPE_ID"));
					lstTagType.add(tagType);
				} // while (rsConexao.next()){
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			} // try (Connection connSQL) {
		} catch (Exception ex) {
			// Callers receive the rows gathered so far instead of an exception; for example, a
			// failed connection yields [].
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstTagType);
		return strReturn;
	} // getAllJSON
}
