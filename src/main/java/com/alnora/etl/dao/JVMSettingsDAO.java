/*
 * Looks up the JVM argument settings for one job type in JETL_U_CONFIG and returns them as JSON.
 * getByJobTypeJSON reads the "jobType" entry of a parsed JSON map and maps it through a fixed
 * switch to a configuration key. It then runs one query on a new connection from the JiangUtils
 * built in the constructor and turns each CONFIG_ID, SHDESC and VALUE row into a JVMSettings for
 * Gson to serialize.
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

public class JVMSettingsDAO {
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	String strMessage = "";
	Connection connection;
	JiangUtils jUtils;
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	
	public JVMSettingsDAO(HashMap<String, String> mapConnectionParam){
		this.mapConnection = mapConnectionParam;
		// The helper is built once with the "JETL" user and the map's "homeDir", but each lookup
		// still opens and closes its own connection.
		jUtils = new JiangUtils(mapConnection, this.strUserName, true, mapConnection.get("homeDir"), false);
	}
	
	/**
	 * Reads the JETL_U_CONFIG rows holding the JVM arguments for one job type and returns them as
	 * a JSON array. No matching row gives "[]"; a failed read throws.
	 */
	public String getByJobTypeJSON(LinkedHashMap mapJsonObj){
		// If "jobType" is missing, get returns null and toString throws NullPointerException
		// before any connection is opened. A non-string value is matched by its toString text.
		String strJobType = mapJsonObj.get("jobType").toString();
		LinkedList<JVMSettings> lstJVMSettings = new LinkedList<JVMSettings>();
		try{
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();
				String strSQL = "";
				// The WHERE value is always one of the fixed quoted literals from the switch
				// below; the caller's text only picks the case.
				strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = ";
				// Matching is exact and case-sensitive, so "ETL" selects 'JOB_ETL_VM_ARGS' while
				// "etl" falls through to the default key.
				switch (strJobType) {
				    case "ETL":
				    	strSQL += "'JOB_ETL_VM_ARGS'";
				        break;
				    case "GOOGLE ANALYTICS":
				    	strSQL += "'JOB_GOOGLE_ANALYTICS_VM_ARGS'";
				        break;
				    case "MSTEAMS":
				    	strSQL += "'JOB_MSTEAMS_VM_ARGS'";
				        break;
				    case "TABLEAU":
				    	strSQL += "'JOB_TABLEAU_VM_ARGS'";
				        break;
				    case "SHAREPOINT":
				    	strSQL += "'JOB_SHAREPOINT_VM_ARGS'";
				        break;
				    case "CLEANUP":
				    	strSQL += "'JOB_CLEANUP_VM_ARGS'";
				        break;
				    case "REBUILD_INDEX":
				    	strSQL += "'JOB_REBUILD_INDEX_VM_ARGS'";
				        break;
				    case "EXPORT":
				    	strSQL += "'JOB_EXPORT_VM_ARGS'";
				        break;
				    case "LOADER":
				    	strSQL += "'JOB_LOADER_VM_ARGS'";
				        break;
				    case "EMAIL":
				    	strSQL += "'JOB_EMAIL_VM_ARGS'";
				        break;
				    case "SQL":
				    	strSQL += "'JOB_SQL_VM_ARGS'";
				        break;
				    case "SQOOP":
				    	strSQL += "'JOB_SQOOP_VM_ARGS'";
				        break;
				    case "SMS":
				    	strSQL += "'JOB_SMS_VM_ARGS'";
				        break;
				    case "WHATSAPP":
				    	strSQL += "'JOB_WHATSAPP_VM_ARGS'";
				        break;
				    // The case label and the key are spelled differently, and renaming either one
				    // changes which row is read.
				    case "TRANSMISSAO":
				    	strSQL += "'JOB_TRANSMISSION_VM_ARGS'";
				        break;
				    case "TWITTER":
				    	strSQL += "'JOB_TWITTER_VM_ARGS'";
				        break;
				    case "SHELL":
				    	strSQL += "'JOB_SHELL_VM_ARGS'";
				        break;
				    case "WEBSERVICE":
				    	strSQL += "'JOB_WEBSERVICE_VM_ARGS'";
				        break;
					// An unlisted type such as "FTP" does not fail; it reads
					// 'JOB_DEFAULT_VM_ARGS'.
					default:
						strSQL += "'JOB_DEFAULT_VM_ARGS'";
				}
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				// Every matching row is kept. Duplicate SHDESC rows become separate array
				// elements, in the order the database returns them, since the query has no ORDER
				// BY.
				while (rsConexao.next()) {
					JVMSettings jvmSettings = new JVMSettings();
					jvmSettings.setConfigID(rsConexao.getInt("CONFIG_ID"));
					jvmSettings.setShdesc(rsConexao.getString("SHDESC"));
					jvmSettings.setValue(rsConexao.getString("VALUE"));
					lstJVMSettings.add(jvmSettings);
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			}
		}catch(Exception ex){
			// A failed read goes to the caller, so it is not taken for "no JVM arguments".
			logger.error("Error - " + ex.toString());
			throw new RuntimeException(ex);
		}
		
		// Reached only after a successful read, so "[]" here means that no row matched the key.
		String strReturn = gson.toJson(lstJVMSettings);
		
		return strReturn;
	}
}
