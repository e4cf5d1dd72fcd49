/*
 * Reads every job type's id and short description from JETL_R_JOB_TYPE, sorted by description, and
 * returns them as a JSON array. The constructor builds a JiangUtils helper from the connection map
 * and its "homeDir" entry. getAllJSON gets a connection from that helper, maps each row to a
 * JobType and serializes the list with Gson.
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

/**
 * Classe responsavel pela manipulacao dos dados R_JOB_TYPE
 * 
 *
 */
public class JobTypeDAO {
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new com.alnora.etl.common.Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	String strMessage = "";
	JiangUtils jUtils;
	
	Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	
	public JobTypeDAO(HashMap<String, String> mapConnection){
		this.mapConnection = mapConnection;
	    // The map must be non-null and should hold "homeDir", since both the helper and getAllJSON
	    // read it.
	    jUtils = new JiangUtils(this.mapConnection,this.strUserName, true, this.mapConnection.get("homeDir"), false);
	}	
    public  String getAllJSON(){
  	  String 			strReturn = "";
  	  
  		LinkedList<JobType>	lstJobType = new LinkedList<JobType>();
  		// Try-with-resources closes the connection even when reading fails.
  		try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"),
  					Integer.MIN_VALUE)) {
  			connSQL.setAutoCommit(false);
  			Statement stmt = connSQL.createStatement();
  			String strSQL = "SELECT JOB_TYPE_ID, SHDESC FROM JETL_R_JOB_TYPE ORDER BY SHDESC";  
  	    	ResultSet rsConexao = stmt.executeQuery(strSQL);
  			while (rsConexao.next()){
  				JobType jobType = new JobType();
  				jobType.setShdesc(rsConexao.getString("SHDESC"));
  				jobType.setJobTypeID(rsConexao.getInt("JOB_TYPE_ID"));
  				lstJobType.add(jobType);
  			}

  			rsConexao.close();
  			rsConexao = null;
  			stmt.close();
  			stmt = null;
  		} catch (Exception ex) {
  			// The exception is only logged, so rows read before the failure are still returned;
  			// with none read the result is "[]".
  			logger.error("Error - " + ex.toString());
  		}  		  		
		//convert java object to JSON format
		strReturn = gson.toJson(lstJobType);		  	  		
		return strReturn;  
    }
    
}
