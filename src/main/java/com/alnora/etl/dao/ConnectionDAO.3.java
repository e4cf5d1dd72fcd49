package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Lists stored connections as JSON, filtered by a connection "macro type". Both jUtils and
 * mapConnection must be set before getByMacroTypeJSON is called, because that method dereferences
 * both and nothing in this class assigns them.
 */
public class ConnectionDAO  {
	HashMap<String, String> mapConnection = null;
	Logger logger = new Logger();	
	Connection connection;
	JiangUtils jUtils;
	/**
	 * Nulls are serialized, so a connection whose name or type is NULL still carries that key with
	 * a null value instead of dropping it.
	 */
	Gson gson = new GsonBuilder()
	        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
	        .serializeNulls()
	        .create();
	
	/**
	 * Returns a JSON array of connections whose type matches the requested macro type. Returns
	 * "[]" when the type is unknown or nothing matches.
	 */
	public String getByMacroTypeJSON(LinkedHashMap mapJsonObj, ArrayList<ProfilePermission> lstPermission) {
		String strReturn = "";
		// Read outside the try, so a missing "connectionMacroType" key throws a
		// NullPointerException to the caller instead of being logged.
		String strConnectionMacroType = mapJsonObj.get("connectionMacroType").toString();
		LinkedList<Connection> lstConnection = new LinkedList<Connection>();
	      
        try {
        	// The connection is opened in try-with-resources, so it is closed on every path,
        	// including when a query fails.
        	try (java.sql.Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
            	connSQL.setAutoCommit(false);

        		Statement stmt = connSQL.createStatement();
        		String strSQL = "";
        		// Macro types are matched by exact, case-sensitive string equality. Each branch
        		// maps one macro type to a fixed set of JETL_R_CONNECTION_TYPE.SHDESC values.
        		if(strConnectionMacroType.equals("DB")) {
        			// DB is an exclusion list, so any connection type not named here counts as a
        			// database. A new non-database type must be added here and to the DB_SQLEDITOR
        			// list, or it will appear in both.
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC NOT IN ('FTP','SFTP/SSH','NETWORK_SHARE','DOWNLOAD','TABLEAU','TABLEAU-TABCMD','TABLEAU-REST-API','GOOGLE ANALYTICS','TWITTER','SHAREPOINT','SHAREPOINT 365','SSH WINDOWS','JETL AGENT','HDFS','WHATSAPP','OUTLOOK 365','GMAIL','BROWSER CHROME','BROWSER EDGE CHROMIUM','MS-GRAPH','AZURE_STORAGE_BLOB','AWS-S3','GOOGLE STORAGE','JETL SERVER','REST-API','GIT') ORDER BY CONNECTION_NAME"; 
        		}
        		else if(strConnectionMacroType.equals("DB_SQLEDITOR")) {
        			// The LEFT OUTER JOIN keeps connections that have no group, and the "C.SHDESC
        			// IS NULL" test below lets them through. A permission the user lacks leaves
        			// its slot as an empty literal, so the IN list always has three entries and
        			// stays valid SQL. For example, holding only the TEST permission gives IN
        			// ('','TEST','').
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID LEFT OUTER JOIN JETL_R_CONNECTION_GROUP C ON A.CONNECTION_GROUP_ID = C.CONNECTION_GROUP_ID WHERE B.SHDESC NOT IN ('FTP','SFTP/SSH','NETWORK_SHARE','DOWNLOAD','TABLEAU','TABLEAU-TABCMD','TABLEAU-REST-API','GOOGLE ANALYTICS','TWITTER','SHAREPOINT','SHAREPOINT 365','SSH WINDOWS','JETL AGENT','HDFS','WHATSAPP','OUTLOOK 365','GMAIL','BROWSER CHROME','BROWSER EDGE CHROMIUM','MS-GRAPH','AZURE_STORAGE_BLOB','AWS-S3','GOOGLE STORAGE','JETL SERVER','REST-API','GIT') ";
        			// Only connection groups the user's permissions grant access to
        			strSQL += "AND (C.SHDESC IS NULL OR C.SHDESC IN ('" + (lstPermission.stream().anyMatch(p-> "SQL_CLIENT_PROD_CONN_PASS".equals(p.getPermissionShdesc())) ? "PRODUCTION" : "") + "'," +
        								      "'" + (lstPermission.stream().anyMatch(p-> "SQL_CLIENT_TEST_CONN_PASS".equals(p.getPermissionShdesc())) ? "TEST" : "") + "'," +
						  					  "'" + (lstPermission.stream().anyMatch(p-> "SQL_CLIENT_DEV_CONN_PASS".equals(p.getPermissionShdesc())) ? "DEVELOPMENT" : "") + "')) ";
        			// This must be appended last, after the permission clause, so that ORDER BY
        			// closes the statement.
        			strSQL += "ORDER BY CONNECTION_NAME"; 
        		}	
        		else if(strConnectionMacroType.equals("DB_PHYSICAL_ENTITY")) {
        			// Unlike DB, this is an inclusion list, so a new database type appears here
        			// only once it is added by name.
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('HIVE-CLOUDERA','IMPALA-CLOUDERA','TERADATA','ORACLE','MYSQL','MARIADB','POSTGRESQL','AZURE_POSTGRESQL','SQL SERVER','AZURE_SQL_SYNAPSE','AWS-REDSHIFT','SNOWFLAKE') ORDER BY CONNECTION_NAME"; 
        		}	
        		else if(strConnectionMacroType.equals("SHELL")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('SFTP/SSH','SSH WINDOWS','JETL AGENT') ORDER BY CONNECTION_NAME";
        		}	
        		else if(strConnectionMacroType.equals("MAIL")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('OUTLOOK 365','GMAIL') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("TWITTER")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('TWITTER') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("TABLEAU")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('TABLEAU','TABLEAU-TABCMD','TABLEAU-REST-API') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("MARIADB")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('MARIADB') ORDER BY CONNECTION_NAME";
        		}		
        		else if(strConnectionMacroType.equals("MS-GRAPH")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('MS-GRAPH') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("WHATSAPP")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('WHATSAPP') ORDER BY CONNECTION_NAME";
        		}
         		else if(strConnectionMacroType.equals("BROWSER")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('BROWSER CHROME','BROWSER EDGE CHROMIUM') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("DOWNLOAD")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('DOWNLOAD') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("CLEANUP_FILE")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('FTP','SFTP/SSH','NETWORK_SHARE','DOWNLOAD') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("SHAREPOINT")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('SHAREPOINT', 'SHAREPOINT 365') ORDER BY CONNECTION_NAME";
        		}
         		else if(strConnectionMacroType.equals("GOOGLE_ANALYTICS")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('GOOGLE ANALYTICS') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("JETL_SERVER")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('JETL SERVER') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("OS_COMMAND")) {
        			// This mixes storage, file-transfer and query types. It is the only branch
        			// that offers these types together.
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('AWS-S3','SHAREPOINT 365','FTP','SFTP/SSH','BIG QUERY', 'GOOGLE STORAGE') ORDER BY CONNECTION_NAME";
        		}	
        		else if(strConnectionMacroType.equals("FTP")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('FTP') ORDER BY CONNECTION_NAME";
        		}	
        		else if(strConnectionMacroType.equals("SFTP/SSH")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('SFTP/SSH') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("NETWORK_SHARE")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('NETWORK_SHARE') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("HDFS")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('HDFS') ORDER BY CONNECTION_NAME";
        		}	
        		else if(strConnectionMacroType.equals("SHAREPOINT 365")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('SHAREPOINT 365') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("AZURE_STORAGE_BLOB")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('AZURE_STORAGE_BLOB') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("BIG QUERY")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('BIG QUERY') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("AWS-S3")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('AWS-S3') ORDER BY CONNECTION_NAME";
        		}	
        		else if(strConnectionMacroType.equals("GOOGLE STORAGE")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('GOOGLE STORAGE') ORDER BY CONNECTION_NAME";
        		}	
        		else if(strConnectionMacroType.equals("BIG QUERY,GOOGLE STORAGE")) {
        			// The key is the literal comma-joined string and must arrive exactly in that
        			// form. It is not split into separate types.
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('BIG QUERY','GOOGLE STORAGE') ORDER BY CONNECTION_NAME"; 
        		}	
        		else if(strConnectionMacroType.equals("REST-API")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('REST-API') ORDER BY CONNECTION_NAME";
        		}	
        		else if(strConnectionMacroType.equals("GIT")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('GIT') ORDER BY CONNECTION_NAME";
        		}	
        		// An empty statement means no branch matched. Only a log line is written, and the
        		// empty list below is returned.
        		if (!strSQL.equals("")) {		
	                ResultSet rsConexao = stmt.executeQuery(strSQL);
					while (rsConexao.next()) {
						// This local variable shadows the field of the same name, so only the list
						// receives each row.
						Connection connection = new Connection();
						// JDBC getInt returns 0 for a SQL NULL, so a missing ID or type ID appears
						// as 0 in the JSON.
						connection.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
						connection.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
						connection.setConnectionTypeID(rsConexao.getInt("CONNECTION_TYPE_ID"));
						connection.setConnectionTypeName(rsConexao.getString("CONNECTION_TYPE"));
						lstConnection.add(connection);
					}
					
					rsConexao.close();	
					rsConexao = null;
					stmt.close();
					stmt = null;
        		}
        		else 
        			logger.info("Error - Macro Type: " + strConnectionMacroType);
        		
        	}
        } 
        catch (Exception ex) {
        	// Any failure, whether in connecting, querying or reading rows, is logged here. The
        	// rows already added to the list are still serialized and returned.
        	logger.error("Error - " + ex.toString());
        }
		
        // When the list is empty, this produces "[]" rather than null.
        strReturn = gson.toJson(lstConnection);
        return strReturn;
	}

}
