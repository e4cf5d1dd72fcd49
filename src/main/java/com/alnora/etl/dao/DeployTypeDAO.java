/*
 * Reads every deploy type row, as an ID and a short description, from one repository table and
 * returns them as a JSON array ordered by description. The constructor builds a JiangUtils helper
 * from the connection map and its homeDir entry. getAllJSON then opens a connection through that
 * helper, turns each row into a DeployType, and serializes the list with Gson.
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

public class DeployTypeDAO {

	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	// Obtain JETL HOME Directory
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
	 * mConn must not be null, because its homeDir entry is read immediately.
	 */
	public DeployTypeDAO(HashMap<String, String> mConn) {
		// Obtain connection information.
				mapConnection = mConn;
				// Obtain code to be executed with all common subroutines.
				jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"),false);
	}
	
	public String getAllJSON() {
		
		LinkedList<DeployType> lstDeployType = new LinkedList<DeployType>();
		
		Connection connSQL = null;
		
		// The connection is closed automatically when the inner try-with-resources block exits,
		// including on error.
		try {
			// Create connection to the internal repository.
			try (
					Connection connSQLSub = jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"),Integer.MIN_VALUE);

				){

				connSQL = connSQLSub;
				connSQL.setAutoCommit(false);
				Statement stmt = connSQL.createStatement();
				
				String strSQL = "SELECT DEPLOY_TYPE_ID, SHDESC "
								 + "FROM JETL_R_DEPLOY_TYPE "
								 + "ORDER BY SHDESC";
				// Rows arrive sorted by SHDESC, and the list keeps that order in the output.
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while (rsConexao.next()) {
					DeployType deployType = new DeployType();
					
					deployType.setShdesc(rsConexao.getString("SHDESC"));
					deployType.setDeployTypeID(rsConexao.getInt("DEPLOY_TYPE_ID"));
					
					lstDeployType.add(deployType);
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
				
				
			} catch (Exception ex) {
				// Failures are logged and swallowed, so rows read before the error are still
				// returned.
				logger.error("Error - " + ex.toString());
	
			}

		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		// This runs on every path; with no rows it yields [], so callers cannot tell an empty
		// table from a failure.
		String strReturn = gson.toJson(lstDeployType);
		return strReturn;

	}

}
