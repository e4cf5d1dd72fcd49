/*
 * Fetches every WhatsApp type from JETL_R_WHATSAPP_TYPE and returns them as one JSON array string.
 * The constructor stores the connection settings and builds a JiangUtils helper from them, with
 * the fixed JETL user and the map's homeDir. getAllJSON gets a connection from that helper, reads
 * ID, SHDESC and DESCRIPTION into one WhatsAppType per row, and passes the list to Gson.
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

public class WhatsAppTypeDAO {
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
	/**
	 * The date pattern only affects Date fields; the values set on each WhatsAppType here are
	 * Strings and an int.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	public WhatsAppTypeDAO(HashMap<String, String> mapConnection) {
		this.mapConnection = mapConnection;
		this.jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
	} // WhatsAppTypeDAO(...

	public String getAllJSON() {
		LinkedList<WhatsAppType> lstWhatsAppType = new LinkedList<WhatsAppType>();
		try {
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"),
					Integer.MIN_VALUE);) {
				connSQL.setAutoCommit(false);
				Statement stmt = connSQL.createStatement();
				// ORDER BY SHDESC sets the array order; for example, rows with SHDESC 'Text' and
				// 'Image' come out with Image first.
				String strSQL = "SELECT WHATSAPP_TYPE_ID, SHDESC, DESCRIPTION FROM JETL_R_WHATSAPP_TYPE ORDER BY SHDESC";
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while (rsConexao.next()) {
					WhatsAppType whatsAppType = new WhatsAppType();
					whatsAppType.setShdesc(rsConexao.getString("SHDESC"));
					whatsAppType.setWhatsAppTypeID(rsConexao.getInt("WHATSAPP_TYPE_ID"));
					whatsAppType.setDescription(rsConexao.getString("DESCRIPTION"));
					lstWhatsAppType.add(whatsAppType);
				} // while (rsConexao.next()){
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			} // try (Connection connSQL) {
		} catch (Exception ex) {
			// The exception is logged and dropped, so a failed query still yields JSON, which is
			// [] if it failed before any row was added.
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstWhatsAppType);
		return strReturn;
	} // getAllJSON
}
