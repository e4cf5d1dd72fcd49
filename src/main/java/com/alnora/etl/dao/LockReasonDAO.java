/*
 * Reads every lock reason from the reference table, ordered by short description, and returns them
 * as a JSON array of id and description pairs; on failure it logs the error and returns whatever
 * was collected, which is an empty array if the query never ran.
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

public class LockReasonDAO {
	HashMap<String, String>  mapConnection = null;
	String                   strUserName   = "JETL";
	String                   strHomeDir    = "";
	Logger logger               = new Logger();
	String                   strCommand;
	long                     startTime;
	long                     endTime;
	long                     elapsed;
	String                   strMessage    = "";
	JobGroup                 jobGroup;
	
	JiangUtils jUtils;
	
	/**
	 * Dates are written as ISO-8601 with milliseconds and offset, the same format the lock object
	 * code uses.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	
	/**
	 * The user name keeps its default value here, since this constructor takes none.
	 */
	public LockReasonDAO(HashMap<String, String> mapConnection){
		this.mapConnection    = mapConnection;
		this.jUtils           = new JiangUtils(this.mapConnection, this.strUserName, true, mapConnection.get("homeDir"), false);
	}
	
	public String getAllJSON() {
	    java.sql.Connection connSQL     = null;
		String              strSQL      = "";
		
	    Statement         stmt          = null;
	    ResultSet         rsConexao     = null;
	    
	    LinkedList<ReasonLock> lstLockReason = new LinkedList<ReasonLock>();
	    	    
	    try {
    		try {
        		connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
        		// Auto-commit is turned off even though only a read follows; the connection is
        		// closed without commit.
        		connSQL.setAutoCommit(false);
        		stmt = connSQL.createStatement();
        	
            	strSQL = "SELECT REASON_LOCK_ID, SHDESC FROM JETL_R_REASON_LOCK ORDER BY SHDESC";
        		rsConexao = stmt.executeQuery(strSQL);
        		while (rsConexao.next()) {
        			ReasonLock lockReason = new ReasonLock();
        			lockReason.setShdesc(rsConexao.getString("SHDESC"));
        			lockReason.setReasonLockID(rsConexao.getInt("REASON_LOCK_ID"));
        			
        			lstLockReason.add(lockReason);
        		}
        		rsConexao.close();
        		rsConexao = null;
        		stmt.close();
        		stmt = null;
                    
    		} finally {
    			if (connSQL != null) {	connSQL.close(); }
    		}
        } catch (Exception ex) {
        	logger.error("Error - " + ex.toString());
        }
	    
	    String strReturn = gson.toJson(lstLockReason);
		return strReturn;
	}
}
