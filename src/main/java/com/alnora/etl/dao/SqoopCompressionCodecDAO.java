/*
 * Reads every row of JETL_R_SQOOP_COMPRESSION_CODEC, sorted by SHDESC, into SqoopCompressionCodec
 * objects and returns them as a JSON array built by Gson. The constructor prepares a JiangUtils
 * helper from the given connection map. getAllJSON asks that helper for a JDBC connection, maps
 * each row to an object, and then serializes the list. Failures are logged and do not propagate to
 * the caller.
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

public class SqoopCompressionCodecDAO {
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

	/**
	 * The map must be non-null and should carry a homeDir entry. A null map throws here, and if
	 * the key is absent, null is passed on instead.
	 */
	public SqoopCompressionCodecDAO(HashMap<String,String> mapConnectionProperties) {
		mapConnection = mapConnectionProperties;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnectionProperties.get("homeDir"), false);
	}	

	/**
	 * Get all Sqoop Compression Codec.
	 * 
	 * @return String of JSON that contains a list of all Sqoop Compression Codec.
	 */	
	public String getAllJSON() {
		LinkedList<SqoopCompressionCodec> lstSqoopCompressionCodec = new LinkedList<SqoopCompressionCodec>();
		// ### Open connection with database ###
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();
			ResultSet rsConexao;
			String strSQL = "SELECT SQOOP_COMPRESSION_CODEC_ID, SHDESC FROM JETL_R_SQOOP_COMPRESSION_CODEC ORDER BY SHDESC";
			rsConexao = stmt.executeQuery(strSQL);

			while(rsConexao.next()) {			
				SqoopCompressionCodec sqoopCompressionCodec = new SqoopCompressionCodec();
				sqoopCompressionCodec.setShdesc(rsConexao.getString("SHDESC"));
				sqoopCompressionCodec.setSqoopCompressionCodecID(rsConexao.getInt("SQOOP_COMPRESSION_CODEC_ID"));
				
				// ### Add the current record to the list ###
				lstSqoopCompressionCodec.add(sqoopCompressionCodec);
			}
			rsConexao.close();	 
			rsConexao = null;
			stmt.close();
			stmt = null;

		}
		catch (Exception ex){
			// Any failure is logged and then swallowed, so the method still returns JSON for the
			// rows read so far, which is [] when the failure happens before the first row.
			logger.error("Error - " + ex.toString());
		}

		// ### Create Json from the list ###
		String strReturn = gson.toJson(lstSqoopCompressionCodec);
		return strReturn;
	}
}
