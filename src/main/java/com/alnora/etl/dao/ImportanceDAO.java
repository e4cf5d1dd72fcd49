/*
 * Reads every row of JETL_R_IMPORTANCE into Importance objects, sorted by SHDESC, and returns them
 * as a JSON array. The constructor builds a JiangUtils from the connection map. getAllJSON then
 * opens a database connection through it, using the map's "homeDir".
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

/**
 * DAO da tabela Importance
 *
 * @param mapConnection
 *            Variable que receberï¿½ a conexï¿½o
 */
public class ImportanceDAO {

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

	/**
	 * Construtor. Seta a conexï¿½o.
	 *
	 * @param mapConnection
	 *            Variable que receberï¿½ a conexï¿½o
	 */
	public ImportanceDAO(HashMap<String, String> mapConnection) {

		this.mapConnection = mapConnection;
		// strUserName stays "JETL" because this constructor takes no user name.
		this.jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
	}

	/**
	 * Getter all JSON
	 *
	 * @return all lstImportance
	 */
	public String getAllJSON() {

		LinkedList<Importance> lstImportance = new LinkedList<Importance>();
		String strReturn = "";

		try {
			// Try-with-resources closes the connection even when the query fails.
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {

				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();
				String strSQL = "SELECT IMPORTANCE_ID, SHDESC " +
								"FROM JETL_R_IMPORTANCE " + 
								"ORDER BY SHDESC";
				ResultSet rsConexao = stmt.executeQuery(strSQL);

				while (rsConexao.next()) {

					Importance importance = new Importance();

					importance.setShdesc(rsConexao.getString("SHDESC"));
					importance.setImportanceID(rsConexao.getInt("IMPORTANCE_ID"));

					lstImportance.add(importance);

				}

				rsConexao.close();
				rsConexao = null;

				stmt.close();
				stmt = null;

			}

		} catch (Exception ex) {
			// Errors are only logged. The caller still gets JSON of the rows read so far, "[]"
			// when none, and never an exception.
			logger.error("Error - " + ex.toString());
		}

		strReturn = gson.toJson(lstImportance);

		return strReturn;

	}

}
