/*
 * Reads every loader type row, ordered by description, into LoaderType objects and returns them as
 * one JSON array string. The constructor builds a JiangUtils from the connection map, and each
 * getAllJSON call opens its own connection through it. On any failure the error is logged and the
 * array still returned holds the rows read before it, which is "[]" if it failed before the first
 * row.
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

public class LoaderTypeDAO {

	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";

	String strHomeDir = "";

	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;

	String strMessage = "";

	JiangUtils jUtils;

	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
			.create();

	/**
	 * The map must not be null, because its "homeDir" entry is read here and again when each
	 * connection is opened.
	 */
	public LoaderTypeDAO(HashMap<String, String> mapConnection) {
		this.mapConnection = mapConnection;
		jUtils = new JiangUtils(mapConnection, strUserName, true,
				mapConnection.get("homeDir"), false);
	}

	// ---------- LOADER TYPES -----------------
	public String getAllJSON() {
		LinkedList<LoaderType> lstLoaderType = new LinkedList<LoaderType>();

		// Try-with-resources closes the connection even when the query throws.
		try (Connection connSQL = jUtils.getConnection(0, mapConnection,
				mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);

			Statement stmt = connSQL.createStatement();

			String strSQL = "SELECT LOADER_TYPE_ID, SHDESC, CONFIG_EXAMPLE FROM JETL_R_LOADER_TYPE ORDER BY SHDESC";

			ResultSet rsConexao;
			rsConexao = stmt.executeQuery(strSQL);
			while (rsConexao.next()) {
				LoaderType loaderType = new LoaderType();

				loaderType.setShdesc(rsConexao.getString("SHDESC"));
				loaderType.setLoaderTypeID(rsConexao
						.getInt("LOADER_TYPE_ID"));

				// A null CONFIG_EXAMPLE becomes an empty string, so the field still appears in the
				// JSON, since Gson omits null fields by default.
				loaderType
						.setConfigExample((rsConexao
								.getString("CONFIG_EXAMPLE") == null) ? ""
								: rsConexao.getString("CONFIG_EXAMPLE"));

				lstLoaderType.add(loaderType);
			}

			rsConexao.close();
			rsConexao = null;

			stmt.close();
			stmt = null;
		} catch (Exception ex) {
			// The exception is swallowed rather than rethrown, so callers cannot tell an empty
			// table from a failed query.
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(lstLoaderType);

		return strReturn;

	}

}
