/*
 * Reads every row of JETL_R_SQOOP_TYPE_FILE, sorted by SHDESC, into SqoopTypeFile objects and
 * returns them as a Gson-built JSON array. The constructor builds a JiangUtils helper from the
 * connection map, and getAllJSON uses it to open a connection and read the rows. Errors are
 * logged, and whatever list was collected is still serialized.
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

public class SqoopTypeFileDAO {
	HashMap<String,String> mapConnection=null;
	String strUserName = "JETL"; 
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	
	long startTime;
	long endTime;
	long elapsed;
	String strMessage="";
	JiangUtils jUtils;
	
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	public SqoopTypeFileDAO(HashMap<String,String> mapConnectionProperties) {
		mapConnection = mapConnectionProperties;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnectionProperties.get("homeDir"), false);
	}	

	/**
	 * Get all Sqoop Type File.
	 * 
	 * @return String of JSON that contains a list of all Sqoop Type File.
	 */	
	public String getAllJSON() {
		LinkedList<SqoopTypeFile> lstSqoopTypeFile = new LinkedList<SqoopTypeFile>();
		// ### Open connection with database ###
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();
			ResultSet rsConexao;
			// Ordering by SHDESC fixes the array order: a row with SHDESC A comes before one with
			// B, and the LinkedList keeps that insertion order all the way into the JSON.
			String strSQL = "SELECT SQOOP_TYPE_FILE_ID, SHDESC FROM JETL_R_SQOOP_TYPE_FILE ORDER BY SHDESC";
			rsConexao = stmt.executeQuery(strSQL);

			while(rsConexao.next()) {			
				SqoopTypeFile sqoopTypeFile = new SqoopTypeFile();
				sqoopTypeFile.setShdesc(rsConexao.getString("SHDESC"));
				// A NULL SQOOP_TYPE_FILE_ID reads as 0 through JDBC getInt. A NULL SHDESC stays
				// null, and with Gson's default settings that field is left out of the JSON.
				sqoopTypeFile.setSqoopTypeFileID(rsConexao.getInt("SQOOP_TYPE_FILE_ID"));
				
				// ### Add the current record to the list ###
				lstSqoopTypeFile.add(sqoopTypeFile);
			}
			rsConexao.close();	 
			rsConexao = null;
			stmt.close();
			stmt = null;

		}
		catch (Exception ex){
			logger.error("Error - " + ex.toString());
		}

		// ### Create Json from the list ###
		String strReturn = gson.toJson(lstSqoopTypeFile);
		return strReturn;
	}
}
