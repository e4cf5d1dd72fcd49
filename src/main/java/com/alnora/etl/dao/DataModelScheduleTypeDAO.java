/*
 * Reads every schedule type row, as an ID and a short description, from one repository table and
 * returns them as a JSON array ordered by description. The constructor keeps the connection map
 * and builds a JiangUtils helper from it and its homeDir entry. getAllJSON then asks that helper
 * for a connection, maps each row into a DataModelScheduleType, and serializes the list with Gson.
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

public class DataModelScheduleTypeDAO {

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
	 * mConn must not be null, because its homeDir entry is read at once and a null map throws
	 * NullPointerException.
	 */
	public DataModelScheduleTypeDAO(HashMap<String, String> mConn) {
		// Obtain connection information.
				mapConnection = mConn;
				// Obtain code to be executed with all common subroutines.
				jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"),false);
	}
	
	public String getAllJSON() {
		
		LinkedList<DataModelScheduleType> lstDataModelScheduleType = new LinkedList<DataModelScheduleType>();
		
		Connection connSQL = null;
		
		// The connection is opened as a try-with-resources resource, so it is closed when the
		// inner block ends, whether or not a step fails.
		try {
			// Create connection to the internal repository.
			try (
					Connection connSQLSub = jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"),Integer.MIN_VALUE);

				){

				connSQL = connSQLSub;
				connSQL.setAutoCommit(false);
				Statement stmt = connSQL.createStatement();
				
				String strSQL = "SELECT DATAMODEL_SCHEDULE_TYPE_ID, SHDESC "
								 + "FROM JETL_R_DM_SCHEDULE_TYPE "
								 + "ORDER BY SHDESC";
				// ORDER BY SHDESC fixes the order of the JSON array, because rows are appended to
				// the LinkedList in result order.
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while (rsConexao.next()) {
					DataModelScheduleType dataModelScheduleType = new DataModelScheduleType();
					
					dataModelScheduleType.setShdesc(rsConexao.getString("SHDESC"));
					dataModelScheduleType.setDataModelScheduleTypeID(rsConexao.getInt("DATAMODEL_SCHEDULE_TYPE_ID"));
					
					lstDataModelScheduleType.add(dataModelScheduleType);
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
				
				
			} catch (Exception ex) {
				// Errors are only logged, and the method still returns the rows read before the
				// failure.
				logger.error("Error - " + ex.toString());
	
			}

		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		// This runs even after an error, giving [] when no row was read, so the return value alone
		// cannot tell a failure from an empty table.
		String strReturn = gson.toJson(lstDataModelScheduleType);
		return strReturn;

	}

}
