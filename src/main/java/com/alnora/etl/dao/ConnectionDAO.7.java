package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ConnectionDAO {
	
	HashMap<String, String> mapConnection = null;
	Logger logger = new Logger();
	JiangUtils jUtils;
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").serializeNulls().create();
	
	java.sql.Connection connSQLEditor = null;
	Statement stmtSQLEditor = null;
	
	// Looks up a table or view through the SQL editor connection and returns its title and tree key as JSON.
	public String sqlEditorFindObject(LinkedHashMap mapJsonObj) {
		String strSQL = "";
		String strSearchObject = "";
		String[] arrSearchObjectElements = null;
		int intConnectionID = -1;
		String strReturn = "";
		boolean blnHasRecordInResultSet = false;
		Connection connectionResult = new Connection();
		
		Iterator<?> keyIteratorLinhaArquivo = mapJsonObj.keySet().iterator();
		
		while (keyIteratorLinhaArquivo.hasNext()) {
			Object strKeyJson = keyIteratorLinhaArquivo.next();
			
			if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
				if (strKeyJson.toString().equals("connectionID")) {
					intConnectionID = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
				}
				else if (strKeyJson.toString().equals("searchObject")) {
					strSearchObject = mapJsonObj.get(strKeyJson).toString();
				}
			}
		}
		
		try {
			HashMap<String, String> mapConnectionTmp = jUtils.getConnectionMap(intConnectionID, mapConnection, mapConnection.get("homeDir"));
			
			if (connSQLEditor == null || connSQLEditor.isClosed() || stmtSQLEditor == null || stmtSQLEditor.isClosed() || !connSQLEditor.isValid(5000)) {
				connSQLEditor = jUtils.getConnection(intConnectionID, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
				connSQLEditor.setAutoCommit(true);
				strReturn = "";
				
				stmtSQLEditor = connSQLEditor.createStatement();
			}
			
			ResultSet rs = null;
			DatabaseMetaData dbMetadata = connSQLEditor.getMetaData();
			String strDefaultDatabase = "", strDefaultSchema = "";
			String strObjectType = "tables.";
			
			try {				
				if (strSearchObject.indexOf(".") > -1) {
					if (strSearchObject.indexOf("`.`") > -1) arrSearchObjectElements = strSearchObject.split("`\\.`");
					else if (strSearchObject.indexOf("`.") > -1) arrSearchObjectElements = strSearchObject.split("`\\.");
					else if (strSearchObject.indexOf("`.") > -1) arrSearchObjectElements = strSearchObject.split("\\.`");
					else if (strSearchObject.indexOf("].[") > -1) arrSearchObjectElements = strSearchObject.split("\\]\\.\\[");
					else if (strSearchObject.indexOf("].") > -1) arrSearchObjectElements = strSearchObject.split("\\]\\.");
					else if (strSearchObject.indexOf(".[") > -1) arrSearchObjectElements = strSearchObject.split("\\.\\[");
					else if (strSearchObject.indexOf("\".\"") > -1) arrSearchObjectElements = strSearchObject.split("\"\\.\"");
					else if (strSearchObject.indexOf("\".") > -1) arrSearchObjectElements = strSearchObject.split("\"\\.");
					else if (strSearchObject.indexOf(".\"") > -1) arrSearchObjectElements = strSearchObject.split("\\.\"");
					else arrSearchObjectElements = strSearchObject.split("\\.");
					
					for (int countParts = 0; countParts < arrSearchObjectElements.length; countParts++) {
						if (arrSearchObjectElements[countParts].startsWith("`") || arrSearchObjectElements[countParts].startsWith("[") || arrSearchObjectElements[countParts].startsWith("\"")) {
							arrSearchObjectElements[countParts] = arrSearchObjectElements[countParts].substring(1);
						}
						
						if (arrSearchObjectElements[countParts].endsWith("`") || arrSearchObjectElements[countParts].endsWith("]") || arrSearchObjectElements[countParts].endsWith("\"")) {
							arrSearchObjectElements[countParts] = arrSearchObjectElements[countParts].substring(0, arrSearchObjectElements[countParts].length() - 1);
						}
					}
					
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB")) {
						if (arrSearchObjectElements.length == 2) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE")) {
						if (arrSearchObjectElements.length == 3) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strDefaultSchema = arrSearchObjectElements[1];
							strSearchObject = arrSearchObjectElements[2];
						}
						else if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE")) {
						if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA")) {
						if (arrSearchObjectElements.length == 2) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
				    else if (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {
				    	if (arrSearchObjectElements.length == 3) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strDefaultSchema = arrSearchObjectElements[1];
							strSearchObject = arrSearchObjectElements[2];
						}
						else if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
				    else if (mapConnectionTmp.get("tipo-conexao").equals("SAP-HANA")) {
				    	if (arrSearchObjectElements.length == 3) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strDefaultSchema = arrSearchObjectElements[1];
							strSearchObject = arrSearchObjectElements[2];
						}
						else if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
				    else if (mapConnectionTmp.get("tipo-conexao").equals("SNOWFLAKE")) {
				    	if (arrSearchObjectElements.length == 3) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strDefaultSchema = arrSearchObjectElements[1];
							strSearchObject = arrSearchObjectElements[2];
						}
						else if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
				    else if (mapConnectionTmp.get("tipo-conexao").equals("NETEZZA")) {
				    	if (arrSearchObjectElements.length == 3) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strDefaultSchema = arrSearchObjectElements[1];
							strSearchObject = arrSearchObjectElements[2];
						}
						else if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL")) {
						if (arrSearchObjectElements.length == 3) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strDefaultSchema = arrSearchObjectElements[1];
							strSearchObject = arrSearchObjectElements[2];
						}
						else if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
						if (arrSearchObjectElements.length == 3) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strDefaultSchema = arrSearchObjectElements[1];
							strSearchObject = arrSearchObjectElements[2];
						}
						else if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
					else {
						strSearchObject = strSearchObject.replace("`", "").replace("[", "").replace("]", "");
					}
				}
				else {
					if (strSearchObject.startsWith("`") || strSearchObject.startsWith("[") || strSearchObject.startsWith("\"")) {
						strSearchObject = strSearchObject.substring(1);
					}
					
					if (strSearchObject.endsWith("`") || strSearchObject.endsWith("]") || strSearchObject.endsWith("\"")) {
						strSearchObject = strSearchObject.substring(0, strSearchObject.length() - 1);
					}
				}
				
				if (strDefaultDatabase == null || strDefaultDatabase.equals("")) {
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") ||
						mapConnectionTmp.get("tipo-conexao").equals("MARIADB")) {
						
						strSQL = "select database()";
						
						rs = stmtSQLEditor.executeQuery(strSQL);
						while (rs.next()) {
							if (rs.getString(1) != null && !rs.getString(1).equals("")) {
								strDefaultDatabase = rs.getString(1);
							}
						}
						
						rs.close();
						rs = null;
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL")) {
						strSQL = "select current_database()";
						
						rs = stmtSQLEditor.executeQuery(strSQL);
						while (rs.next()) {
							if (rs.getString(1) != null && !rs.getString(1).equals("")) {
								strDefaultDatabase = rs.getString(1);
							}
						}
						
						rs.close();
						rs = null;
						
						if (strDefaultSchema == null || strDefaultSchema.equals("")) {
							strSQL = "select current_schema()";
							
							rs = stmtSQLEditor.executeQuery(strSQL);
							while (rs.next()) {
								if (rs.getString(1) != null && !rs.getString(1).equals("")) {
									strDefaultSchema = rs.getString(1);
								}
							}
							
							rs.close();
							rs = null;
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE")) {
						strSQL = "select db_name()";
						
						rs = stmtSQLEditor.executeQuery(strSQL);
						while (rs.next()) {
							if (rs.getString(1) != null && !rs.getString(1).equals("")) {
								strDefaultDatabase = rs.getString(1);
							}
						}
						
						rs.close();
						rs = null;
						
						if (strDefaultSchema == null || strDefaultSchema.equals("")) {
							strSQL = "select schema_name()";
							
							rs = stmtSQLEditor.executeQuery(strSQL);
							while (rs.next()) {
								if (rs.getString(1) != null && !rs.getString(1).equals("")) {
									strDefaultSchema = rs.getString(1);
								}
							}
							
							rs.close();
							rs = null;
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE")) {
						if (strDefaultSchema == null || strDefaultSchema.equals("")) {
							strDefaultSchema = dbMetadata.getUserName();
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA")) {
						strSQL = "select database";
						
						rs = stmtSQLEditor.executeQuery(strSQL);
						while (rs.next()) {
							if (rs.getString(1) != null && !rs.getString(1).equals("")) {
								strDefaultDatabase = rs.getString(1);
							}
						}
						
						rs.close();
						rs = null;
					}
				    else if (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {
				    	if (strDefaultDatabase == null || strDefaultDatabase.equals("")) {
				    		strDefaultDatabase = "Hive";	
				    	}
						
						if (strDefaultSchema == null || strDefaultSchema.equals("")) {
							strSQL = "select current_database()";
							
							rs = stmtSQLEditor.executeQuery(strSQL);
							while (rs.next()) {
								if (rs.getString(1) != null && !rs.getString(1).equals("")) {
									strDefaultSchema = rs.getString(1);
								}
							}
							
							rs.close();
							rs = null;
						}
					}
					else {
						strDefaultDatabase = connSQLEditor.getCatalog();
					}
				}
				
				rs = dbMetadata.getTables((strDefaultDatabase != null && strDefaultDatabase.equals("") ? null : strDefaultDatabase), (strDefaultSchema != null && strDefaultSchema.equals("") ? null : strDefaultSchema), strSearchObject, new String[]{"TABLE", "VIEW", "MATERIALIZED VIEW"});
				blnHasRecordInResultSet = rs.next();
				
				if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE")) {
					if (!blnHasRecordInResultSet) {
						rs.close();
						rs = null;
						
						strDefaultSchema = "dbo";
						rs = dbMetadata.getTables((strDefaultDatabase != null && strDefaultDatabase.equals("") ? null : strDefaultDatabase), (strDefaultSchema != null && strDefaultSchema.equals("") ? null : strDefaultSchema), strSearchObject, new String[]{"TABLE", "VIEW", "MATERIALIZED VIEW"});
						blnHasRecordInResultSet = rs.next();
					}
				}
				else if (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {
					if (!blnHasRecordInResultSet) {
						if (strDefaultSchema.equals("default")) {
							rs.close();
							rs = null;
							
							strDefaultSchema = "";
							rs = dbMetadata.getTables((strDefaultDatabase != null && strDefaultDatabase.equals("") ? null : strDefaultDatabase), (strDefaultSchema != null && strDefaultSchema.equals("") ? null : strDefaultSchema), strSearchObject, new String[]{"TABLE", "VIEW", "MATERIALIZED VIEW"});
							blnHasRecordInResultSet = rs.next();
						}
					}
				}
			}
			catch (Exception ex) {
				logger.error("Error - " + ex.toString());
				
				if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE")) {
					rs = stmtSQLEditor.executeQuery("SELECT OWNER table_schem, table_name FROM SYS.ALL_TABLES WHERE OWNER = '" + String.valueOf(strDefaultSchema).replace("'", "''") + "'");
					blnHasRecordInResultSet = rs.next();
				}
				else if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
					if (rs != null) {
						rs.close();
						rs = null;
					}
					
					// String literal values are escaped for BigQuery's backslash escape syntax
					rs = stmtSQLEditor.executeQuery("SELECT table_catalog, table_schema table_schem, table_name, table_type FROM `" + strDefaultDatabase + "." + strDefaultSchema + ".INFORMATION_SCHEMA.TABLES` WHERE table_catalog = '" + String.valueOf(strDefaultDatabase).replace("\\", "\\\\").replace("'", "\\'") + "' AND table_schema = '" + String.valueOf(strDefaultSchema).replace("\\", "\\\\").replace("'", "\\'") + "' and table_name = '" + String.valueOf(strSearchObject).replace("\\", "\\\\").replace("'", "\\'") + "' order by (case when table_type = 'TABLE' then 1 when table_type = 'VIEW' then 2 else 3 end)");
					blnHasRecordInResultSet = rs.next();
				}
				else throw ex;
			}			
			
			LinkedHashMap<String, Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();			
			String strSchemaTmp = strDefaultSchema, strTableTmp = "";
	        			
			if (blnHasRecordInResultSet) {
				if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB")) {
					strDefaultDatabase = rs.getString("TABLE_CAT");
				}
				else if (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {
					strDefaultDatabase = rs.getString("TABLE_CAT");
					strSchemaTmp = rs.getString("TABLE_SCHEM");
				}
				else {
					strSchemaTmp = rs.getString("TABLE_SCHEM");
				}

				strTableTmp = rs.getString("TABLE_NAME");
				
				String strPrefixObjectTmp = "";
				
				if (strDefaultDatabase != null && !strDefaultDatabase.equals("")) {
					strPrefixObjectTmp = "databases." + strDefaultDatabase + ".";
				}
				
				if (strSchemaTmp != null && !strSchemaTmp.equals("")) {
					strPrefixObjectTmp += "schemas." + strSchemaTmp + ".";
				}
				
				try {
					String strObjectTypeTmp = rs.getString("table_type");
					
					if (strObjectTypeTmp.equals("VIEW")) {
						strObjectType = "views.";
					}
					else if (strObjectTypeTmp.equals("MATERIALIZED")) {
						strObjectType = "materialized_views.";
					}
					else if (strObjectTypeTmp.equals("TABLE")) {
						strObjectType = "tables.";
					}
				}
				catch (Exception ex) {};
					
				lstObjectValuesTmp.put("title", strTableTmp);
				lstObjectValuesTmp.put("key", strPrefixObjectTmp + strObjectType + strTableTmp);
			}
			
			rs.close();
			rs = null;
			
			strReturn += gson.toJson(lstObjectValuesTmp);
		}
		catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			connectionResult.setMessage("Error - " + ex.toString());
			strReturn = gson.toJson(connectionResult);
		}
		
		return strReturn;
	}
}
