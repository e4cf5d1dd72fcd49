/*
 * Looks up the id and name of every stored job definition of one job type and returns them as a
 * JSON array. The constructor builds a JiangUtils helper from the connection map, and each call to
 * getByJobTypeJSON opens its own connection through it, picks one SELECT by the jobType value,
 * maps each row into a Command and serializes the list with the shared Gson instance. Every
 * per-type query aliases its columns to COMMAND_ID and COMMAND_NAME, so one loop reads all types.
 * Errors inside the query block are logged and give an empty or partial array rather than an
 * exception.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class CommandDAO {
	
	/**
	 * Connection settings passed in by the caller; its "homeDir" entry is read in the constructor
	 * and again on every connection request.
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * Passed as the user name to the JiangUtils helper; CompanyDAO, CompanySectorDAO and
	 * ConnectionGroupDAO pass the same value.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
		
	String strCommand;
	long startTime;
    long endTime;
    long elapsed;  
	String strMessage = "";
	Connection connection;
	JiangUtils jUtils;
	/**
	 * Date values would be written with milliseconds and a zone offset ('X'); only an id and a
	 * name are set on each command here.
	 */
	Gson gson = new GsonBuilder()
			  .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
			  .create();
	
	/**
	 * The map's "homeDir" entry is read right away, so a null map throws here rather than on the
	 * first query.
	 */
	public CommandDAO(HashMap<String, String> mapConnection) {
		this.mapConnection = mapConnection;		
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);		
	}
	
	/**
	 * Expects mapJsonObj to hold a "jobType" entry, matched case-sensitively against the names
	 * below, so "ETL" finds rows and "etl" does not. A missing key makes get return null and
	 * toString throw before the try, so that NullPointerException reaches the caller instead of
	 * being logged.
	 */
	public String getByJobTypeJSON(LinkedHashMap mapJsonObj) {
				
		String strJobType = mapJsonObj.get("jobType").toString();
		// Filled in the database's ORDER BY order; it stays empty, and serializes to "[]", when
		// the query fails or returns no rows.
		LinkedList<Command> lstCommand = new LinkedList<>();
		
		try {
			
			// Try-with-resources closes the connection when the block ends, whether the read
			// succeeds or throws.
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				
				// Only a SELECT runs on this connection, so no commit follows.
				connSQL.setAutoCommit(false);
				Statement stmt = connSQL.createStatement();
				String strSQL = "";
						    	
		    	// Each branch reads a different table but aliases its id and name columns to
		    	// COMMAND_ID and COMMAND_NAME, which lets the single loop below handle every type;
		    	// for jobType "SMS" the query reads SMS_ID and SMS_NAME from JETL_T_SMS, sorted by
		    	// name.
		    	if (strJobType.equals("ETL")) {
		    		strSQL = "SELECT ETL_ID COMMAND_ID, ETL_NAME COMMAND_NAME FROM JETL_T_ETL ORDER BY ETL_NAME";
		    	} else if (strJobType.equals("EXPORT")) {
		    		strSQL = "SELECT EXPORT_ID COMMAND_ID, EXPORT_NAME COMMAND_NAME FROM JETL_T_EXPORT ORDER BY EXPORT_NAME";
		    	} else if (strJobType.equals("TRANSMISSAO") || strJobType.equals("TRANSMISSION")) {
		    		strSQL = "SELECT TRANSMISSION_ID COMMAND_ID, TRANSMISSION_NAME COMMAND_NAME FROM JETL_T_TRANSMISSION ORDER BY TRANSMISSION_NAME";
		    	} else if (strJobType.equals("EMAIL")) {
		    		strSQL = "SELECT MAIL_ID COMMAND_ID, MAIL_NAME COMMAND_NAME FROM JETL_T_MAIL ORDER BY MAIL_NAME";
		    	} else if (strJobType.equals("LOADER")) {
		    		strSQL = "SELECT LOADER_ID COMMAND_ID, LOADER_NAME COMMAND_NAME FROM JETL_T_LOADER ORDER BY LOADER_NAME";
		    	} else if (strJobType.equals("SMS")) {
		    		strSQL = "SELECT SMS_ID COMMAND_ID, SMS_NAME COMMAND_NAME FROM JETL_T_SMS ORDER BY SMS_NAME";		    		
		    	} else if (strJobType.equals("REBUILD_INDEX")) {
		    		strSQL = "SELECT REBUILD_INDEX_ID COMMAND_ID, REBUILD_INDEX_NAME COMMAND_NAME FROM JETL_T_REBUILD_INDEX ORDER BY REBUILD_INDEX_NAME";
		    	} else if (strJobType.equals("TABLEAU")) {
		    		strSQL = "SELECT TABLEAU_ID COMMAND_ID, TABLEAU_NAME COMMAND_NAME FROM JETL_T_TABLEAU ORDER BY TABLEAU_NAME";
		    	} else if (strJobType.equals("GOOGLE ANALYTICS")) {
		    		strSQL = "SELECT GOOGLE_ANALYTICS_ID COMMAND_ID, GOOGLE_ANALYTICS_NAME COMMAND_NAME FROM JETL_T_GOOGLE_ANALYTICS ORDER BY GOOGLE_ANALYTICS_NAME";
		    	} else if (strJobType.equals("TWITTER")) {
		    		strSQL = "SELECT TWITTER_ID COMMAND_ID, TWITTER_NAME COMMAND_NAME FROM JETL_T_TWITTER ORDER BY TWITTER_NAME";		    		
		    	} else if (strJobType.equals("SHAREPOINT")) {
		    		strSQL = "SELECT SHAREPOINT_ID COMMAND_ID, SHAREPOINT_NAME COMMAND_NAME FROM JETL_T_SHAREPOINT ORDER BY SHAREPOINT_NAME";
		    	} else if (strJobType.equals("CLEANUP")) {
		    		strSQL = "SELECT CLEANUP_ID COMMAND_ID, CLEANUP_NAME COMMAND_NAME FROM JETL_T_CLEANUP ORDER BY CLEANUP_NAME";
		    	} else if (strJobType.equals("SQOOP")) {
		    		strSQL = "SELECT SQOOP_ID COMMAND_ID, SQOOP_NAME COMMAND_NAME FROM JETL_T_SQOOP ORDER BY SQOOP_NAME";
		    	} else if (strJobType.equals("WEBSERVICE")) {
		    		strSQL = "SELECT WEBSERVICE_ID COMMAND_ID, WEBSERVICE_NAME COMMAND_NAME FROM JETL_T_WEBSERVICE ORDER BY WEBSERVICE_NAME";
		    	} else if (strJobType.equals("WHATSAPP")) {
		    		strSQL = "SELECT WHATSAPP_ID COMMAND_ID, WHATSAPP_NAME COMMAND_NAME FROM JETL_T_WHATSAPP ORDER BY WHATSAPP_NAME";
		    	} else if (strJobType.equals("SPARK")) {
		    		strSQL = "SELECT SPARK_ID COMMAND_ID, SPARK_NAME COMMAND_NAME FROM JETL_T_SPARK ORDER BY SPARK_NAME";
		    	} else if (strJobType.equals("BROWSER")) {
		    		strSQL = "SELECT BROWSER_ID COMMAND_ID, BROWSER_NAME COMMAND_NAME FROM JETL_T_BROWSER ORDER BY BROWSER_NAME";
		    	} else if (strJobType.equals("MSTEAMS")) {
		    		strSQL = "SELECT MSTEAMS_ID COMMAND_ID, MSTEAMS_NAME COMMAND_NAME FROM JETL_T_MSTEAMS ORDER BY MSTEAMS_NAME";
		    	} else if (strJobType.equals("ALERT")) {
		    		strSQL = "SELECT ALERT_ID COMMAND_ID, ALERT_NAME COMMAND_NAME FROM JETL_T_ALERT ORDER BY ALERT_NAME";
		    	} else if (strJobType.equals("DEPLOY")) {
		    		strSQL = "SELECT DEPLOY_ID COMMAND_ID, DEPLOY_NAME COMMAND_NAME FROM JETL_T_DEPLOY ORDER BY DEPLOY_NAME";		    	
		    	} else if (strJobType.equals("OS_COMMAND")) {
		    		strSQL = "SELECT OS_COMMAND_ID COMMAND_ID, OS_COMMAND_NAME COMMAND_NAME FROM JETL_T_OS_COMMAND ORDER BY OS_COMMAND_NAME";
		    	} else if (strJobType.equals("REST_API")) {
		    		strSQL = "SELECT REST_API_ID COMMAND_ID, REST_API_NAME COMMAND_NAME FROM JETL_T_REST_API ORDER BY REST_API_NAME";
		    	} else if (strJobType.equals("GIT")) {
		    		strSQL = "SELECT GIT_ID COMMAND_ID, GIT_NAME COMMAND_NAME FROM JETL_T_GIT ORDER BY GIT_NAME";
		    	}
		    	
		    	// When jobType matches no branch, strSQL stays the empty string and is executed as
		    	// is; any exception it raises is logged by the catch below and the method returns
		    	// "[]".
		    	ResultSet rsConexao = stmt.executeQuery(strSQL);
		    	
		    	while (rsConexao.next()) {
		    		Command command = new Command();
		    		// getInt returns 0 for a NULL id column, so such a row is kept with id 0.
		    		command.setCommandID(rsConexao.getInt("COMMAND_ID"));
		    		command.setCommandName(rsConexao.getString("COMMAND_NAME"));
		    		lstCommand.add(command);
				}
				
				rsConexao.close();
				rsConexao = null;				
				stmt.close();
				stmt = null;				
										
			}			
				    	    	
		} catch (Exception ex) {
			// Only the exception's toString is logged, and execution falls through to serialize
			// whatever rows were read before the failure.
			logger.error("Error - " + ex.toString());
		}
		
		// The list becomes a JSON array of objects in list order; for example, two rows in
		// JETL_T_ETL yield a two-element array sorted by ETL_NAME.
		String strReturn = gson.toJson(lstCommand);
		return strReturn;
		
	}

}
