package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.stream.Collectors;

public class ConnectionDAO	{
	
	HashMap<String,String> mapConnection = null;
	
    Logger logger = new Logger();
    
    JiangUtils jUtils;
    
  	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").serializeNulls().create();
  	
  	int FETCH_SIZE = 20 * 1_000;
  	
	public String sqlEditorRestoreCacheAutocompleteSQL(LinkedHashMap mapJsonObj)	{
		
		try	{
			
			String strSQL = "";
			int intConnectionID = -1;
			
			String strReturn = ""; 
			Connection connectionResult = new Connection();
			
			for (Object strKeyJson : mapJsonObj.keySet())	{
				
				// Verifica se o valor e nulo
				if (mapJsonObj.get(strKeyJson) == null)	{
					continue;
					
				} else if (mapJsonObj.get(strKeyJson).toString().equals("") || mapJsonObj.get(strKeyJson).toString().equals("0"))	{
					continue;
					
				}

				if (strKeyJson.toString().equals("connectionID"))	{
					intConnectionID = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
				}
			
			}
			
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE))	{
				
				strSQL = "SELECT CONNECTION_ID, JSON_METADATA FROM JETL_E_SQLEDITOR_CACHE_AUTOCOMPLETE WHERE CONNECTION_ID = ?";
				
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				pstmt.setInt(1, intConnectionID);
				
				ResultSet rs = pstmt.executeQuery();
				
				// Se encontrou o registro com o cache, pega os dados
				if (rs.next())	{
					
					strReturn = rs.getString("JSON_METADATA");
					
				} else	{	// Se nao encontrou, preenche com um JSON vazio
					
					strReturn = "{}";
					
				}
				
				rs.close(); rs = null;
				
				pstmt.close(); pstmt = null;
				
			} catch (Exception ex)	{
				
				logger.error("Error - " + ex.toString());
				connectionResult.setMessage("Error - " + ex.toString());
				strReturn = gson.toJson(connectionResult);
				
			}
			
			return strReturn;
			
		} catch (Throwable undeclared$)	{
			throw rethrow$(undeclared$);
		}
		
	}
	
	public String sqlEditorGetDBExplorerMenu(LinkedHashMap mapJsonObj)	{
		
		try	{
		
		int intConnectionID = -1;
		String strParentObject = "";
		String strReturn = ""; 
		Connection connectionResult = new Connection();
		
		LinkedList<LinkedHashMap<String,Object>> lstObjectTmp = new LinkedList<LinkedHashMap<String, Object>>();
		
		for (Object strKeyJson : mapJsonObj.keySet())	{
			
			// Verifica se o valor e nulo
			if (mapJsonObj.get(strKeyJson) == null)	{
				continue;
			}
			
			if (strKeyJson.toString().equals("connectionID"))	{
				intConnectionID = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
			} else if (strKeyJson.toString().equals("parentObject"))	{
				strParentObject = mapJsonObj.get(strKeyJson).toString();
			}
		
		}
		
		try (java.sql.Connection connSQL = jUtils.getConnection(intConnectionID, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE))	{
			
			HashMap<String,String> mapConnectionTmp = jUtils.getConnectionMap(intConnectionID, mapConnection, mapConnection.get("homeDir"));
			
			// Cria o statement de conexao com o banco de destino
			Statement stmt = connSQL.createStatement();
			stmt.setFetchDirection(ResultSet.FETCH_FORWARD);
			stmt.setFetchSize(FETCH_SIZE);
			
			String strDefaultDatabase = "";
			String strDefaultSchema = "";
			ResultSet rs = null;
			
			DatabaseMetaData dbMetadata = connSQL.getMetaData();
			
			logger.info("Getting default database and schema...");
			
			if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
				
				strDefaultDatabase = dbMetadata.getUserName();
				strDefaultSchema = connSQL.getSchema();
				
			} else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA"))	{
				
				strDefaultDatabase = connSQL.getCatalog();
				
				try	{
					
					rs = stmt.executeQuery("select database");
					
					while (rs.next())	{
						
						if (rs.getString(1) != null && !rs.getString(1).equals(""))	{
							strDefaultSchema = rs.getString(1);
						}
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					
					logger.error("Error - " + ex.toString());
					
				}
				
			} else if (mapConnectionTmp.get("tipo-conexao").equals("NETEZZA"))	{
				
				logger.info("Getting default database and schema 2...");
				
				try	{
					
					rs = stmt.executeQuery("select database, defschema from _v_database where objid = current_db");
					
					while (rs.next())	{
						
						if (rs.getString(1) != null && !rs.getString(1).equals(""))	{
							strDefaultDatabase = rs.getString(1);
						}
						
						if (rs.getString(2) != null && !rs.getString(2).equals(""))	{
							strDefaultSchema = rs.getString(2);
						}
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				logger.info("Default database:" + strDefaultDatabase);
				logger.info("Default schema:" + strDefaultSchema);
				
			} else if (mapConnectionTmp.get("tipo-conexao").equals("SAP-HANA"))	{
				
				logger.info("Getting default database and schema 2...");
				
				try	{
					
					rs = stmt.executeQuery("SELECT CURRENT_DATABASE() \"CURRENT_DATABASE\", CURRENT_OBJECT_SCHEMA() \"CURRENT_SCHEMA\" FROM DUMMY");
					
					while (rs.next())	{
						
						if (rs.getString(1) != null && !rs.getString(1).equals(""))	{
							strDefaultDatabase = rs.getString(1);
						}
						
						if (rs.getString(2) != null && !rs.getString(2).equals(""))	{
							strDefaultSchema = rs.getString(2);
						}
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				logger.info("Default database:" + strDefaultDatabase);
				logger.info("Default schema:" + strDefaultSchema);
				
			} else if (mapConnectionTmp.get("tipo-conexao").equals("SNOWFLAKE"))	{
				
				logger.info("Getting default database and schema 2...");
				
				try	{
					
					rs = stmt.executeQuery("SELECT CURRENT_DATABASE() \"CURRENT_DATABASE\", CURRENT_SCHEMA() \"CURRENT_SCHEMA\" ");
					
					while (rs.next())	{
						
						if (rs.getString(1) != null && !rs.getString(1).equals(""))	{
							strDefaultDatabase = rs.getString(1);
						}
						
						if (rs.getString(2) != null && !rs.getString(2).equals(""))	{
							strDefaultSchema = rs.getString(2);
						}
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				logger.info("Default database:" + strDefaultDatabase);
				logger.info("Default schema:" + strDefaultSchema);
				
			} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
				
				logger.info("Getting default database and schema 2...");
				
				try	{
					
					rs = stmt.executeQuery("select CURRENT SERVER AS CURRENT_DATABASE, CURRENT SCHEMA AS CURRENT_SCHEMA from SYSIBM.SYSDUMMY1");
					
					while (rs.next())	{
						
						if (rs.getString(1) != null && !rs.getString(1).equals(""))	{
							strDefaultDatabase = rs.getString(1);
						}
						
						if (rs.getString(2) != null && !rs.getString(2).equals(""))	{
							strDefaultSchema = rs.getString(2);
						}
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				logger.info("Default database:" + strDefaultDatabase);
				logger.info("Default schema:" + strDefaultSchema);
				
				
			} else	{
				
				try	{
					strDefaultDatabase = connSQL.getCatalog();
				} catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex)	{
					strDefaultDatabase = "";
				}
				
				try	{
					strDefaultSchema = connSQL.getSchema();
				} catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex)	{
					strDefaultSchema = "";
				}
				
			}
			
			if (rs != null)	{
				rs.close(); rs = null;
			}
			
			// Quando estiver na raiz
			if (strParentObject.equals("connectionName") || strParentObject.equals("") || strParentObject.equals("databases"))	{
				
				// Executa a query para retornar os objetos raiz
				if (mapConnectionTmp.get("tipo-conexao").equals("NETEZZA"))	{
					
					rs = stmt.executeQuery("select database table_cat from _v_database");
					
				} else if (mapConnectionTmp.get("tipo-conexao").equals("SAP-HANA"))	{
					
					rs = stmt.executeQuery("select DATABASE_NAME AS table_cat from \"SYS\".\"M_DATABASES\"");
					
				} else	{
					
					rs = dbMetadata.getCatalogs();
					
				}
				
				while (rs.next())	{
					
					try	{
						
						if (rs.getString("table_cat").equals("master") || rs.getString("table_cat").equals("model") || rs.getString("table_cat").equals("msdb") || rs.getString("table_cat").equals("tempdb"))	{
							continue;
						}
						
					} catch (SQLException ex)	{
						
						if (rs.getString("TABLE_CAT").equals("master") || rs.getString("TABLE_CAT").equals("model") || rs.getString("TABLE_CAT").equals("msdb") || rs.getString("TABLE_CAT").equals("tempdb"))	{
							continue;
						}
						
					}
					
					LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
					
					try	{
						lstObjectValuesTmp.put("title", strDefaultDatabase.equals(rs.getString("table_cat")) ? "<b>" + rs.getString("table_cat") + "</b>" : rs.getString("table_cat"));
					} catch (SQLException ex)	{
						lstObjectValuesTmp.put("title", strDefaultDatabase.equals(rs.getString("TABLE_CAT")) ? "<b>" + rs.getString("TABLE_CAT") + "</b>" : rs.getString("TABLE_CAT"));
					}
					
					try	{
						lstObjectValuesTmp.put("key", "databases." + rs.getString("table_cat"));
					} catch (SQLException ex)	{
						lstObjectValuesTmp.put("key", "databases." + rs.getString("TABLE_CAT"));
					}
					
					lstObjectValuesTmp.put("folder", true);
					lstObjectValuesTmp.put("lazy", true);
					
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
						
						LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
						
						// Adiciona a arvore de folder para tabelas
						
						LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Tables");
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".tables");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "View");
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".views");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Materialized View");
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".materialized_views");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Procedures");
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".procedures");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Packages");
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".packages");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesTmp.put("children", lstObjectChildrenTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
						
						// Adiciona a arvore de folder para schemas
						
						LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Schemas");
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".schemas");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesTmp.put("children", lstObjectChildrenTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SAP-HANA"))	{
						
						LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
						
						// Adiciona a arvore de folder para schemas
						
						LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Schemas");
						
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".schemas");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesTmp.put("children", lstObjectChildrenTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SNOWFLAKE"))	{
						
						LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
						
						// Adiciona a arvore de folder para schemas
						
						LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Schemas");
						
						try	{
							lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".schemas");
						} catch (SQLException ex)	{
							lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("TABLE_CAT") + ".schemas");
						}
						
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesTmp.put("children", lstObjectChildrenTmp);						
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
						
						LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
						
						// Adiciona a arvore de folder para schemas
						
						LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Schemas");
						
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".schemas");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesTmp.put("children", lstObjectChildrenTmp);						
						
					}
					
					lstObjectTmp.add(lstObjectValuesTmp);
					
				}
				
				// Ordena de forma alfabetica
				lstObjectTmp.sort((linkedhash1, linkedhash2) -> linkedhash1.get("key").toString().toLowerCase().compareToIgnoreCase(linkedhash2.get("key").toString().toLowerCase()));
				
			} else if (strParentObject.startsWith("databases") && (strParentObject.split("\\.").length == 2 || strParentObject.endsWith(".schemas")))	{	// Busca por objetos do banco
				
				// Pega o nome do database
				String strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				
				// Executa a query para retornar os schemas do banco
				if (mapConnectionTmp.get("tipo-conexao").equals("NETEZZA"))	{
					rs = stmt.executeQuery("select schema table_schem from " + strObjectDatabaseTmp + "._v_schema");
				} else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
					rs = stmt.executeQuery("SELECT A.USERNAME table_schem FROM SYS.ALL_USERS A WHERE EXISTS (SELECT 1 FROM SYS.ALL_OBJECTS B WHERE A.USERNAME = B.OWNER AND ROWNUM = 1) GROUP BY A.USERNAME");
				} else if (mapConnectionTmp.get("tipo-conexao").equals("SAP-HANA"))	{
					rs = stmt.executeQuery("SELECT SCHEMA_NAME as \"table_schem\" FROM SYS.SCHEMAS WHERE SCHEMA_NAME NOT LIKE '_SYS_%' AND SCHEMA_NAME NOT LIKE 'SAP_XS%' AND SCHEMA_NAME NOT IN ('SYS','HANA_XS_BASE')\r\n" + 
							"UNION ALL \r\n" + 
							"SELECT 'PUBLIC' as \"table_schem\" FROM DUMMY\r\n" + 
							"ORDER BY 1");
				} else if (mapConnectionTmp.get("tipo-conexao").equals("SNOWFLAKE"))	{
					rs = stmt.executeQuery("SELECT SCHEMA_NAME as \"table_schem\" FROM " + strObjectDatabaseTmp + ".INFORMATION_SCHEMA.schemata WHERE SCHEMA_NAME NOT IN ('pg_catalog','LS_INFORMATION_SCHEMA')\r\n" + 
							"ORDER BY 1");
				} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
					rs = stmt.executeQuery("SELECT TABSCHEMA table_schem FROM SYSCAT.TABLES t GROUP BY TABSCHEMA ORDER BY 1");
				} else	{
					rs = dbMetadata.getSchemas(strObjectDatabaseTmp, null);
				}
				
				while (rs.next())	{
					
					if (rs.getString("table_schem").equals("information_schema") || rs.getString("table_schem").equals("pg_catalog") || rs.getString("table_schem").equals("db_accessadmin") || rs.getString("table_schem").equals("db_backupoperator") || rs.getString("table_schem").equals("db_datareader") || rs.getString("table_schem").equals("db_datawriter") || rs.getString("table_schem").equals("db_ddladmin") || rs.getString("table_schem").equals("db_denydatareader") || rs.getString("table_schem").equals("db_denydatawriter") || rs.getString("table_schem").equals("db_owner") || rs.getString("table_schem").equals("db_securityadmin") || rs.getString("table_schem").equals("guest") || rs.getString("table_schem").toLowerCase().equals("information_schema") || rs.getString("table_schem").toLowerCase().equals("sys"))	{
						continue;
					}
					
					String strPrefixObjectTmp = "databases." + strObjectDatabaseTmp + ".";
					
					LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
					
					LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
					
					lstObjectValuesTmp.put("title", strDefaultSchema.equals(rs.getString("table_schem")) ? "<b>" + rs.getString("table_schem") + "</b>" : rs.getString("table_schem"));
					lstObjectValuesTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem"));
					lstObjectValuesTmp.put("folder", true);
					
					// Adiciona a arvore de folder para tabelas
					
					LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
					
					lstObjectValuesDatabaseChildrenTmp.put("title", "Tables");
					lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem") + ".tables");
					lstObjectValuesDatabaseChildrenTmp.put("folder", true);
					lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
					
					lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
					
					lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
					
					lstObjectValuesDatabaseChildrenTmp.put("title", "View");
					lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem") + ".views");
					lstObjectValuesDatabaseChildrenTmp.put("folder", true);
					lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
					
					lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
					
					lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
					
					lstObjectValuesDatabaseChildrenTmp.put("title", "Materialized View");
					lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem") + ".materialized_views");
					lstObjectValuesDatabaseChildrenTmp.put("folder", true);
					lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
					
					lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
					
					// Para SQL Server, adiciona uma arvore para as procedures
					if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Procedures");
						lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem") + ".procedures");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Functions");
						lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem") + ".functions");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL"))	{
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Procedures");
						lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem") + ".procedures");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Functions");
						lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem") + ".functions");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
					}
					
					lstObjectValuesTmp.put("children", lstObjectChildrenTmp);
					
					lstObjectTmp.add(lstObjectValuesTmp);
					
				}
				
				// Ordena de forma alfabetica
				lstObjectTmp.sort((linkedhash1, linkedhash2) -> 1* linkedhash1.get("key").toString().toLowerCase().compareTo(linkedhash2.get("key").toString().toLowerCase()));
				
				rs.close(); rs = null;
				
			} else if (strParentObject.equals("schemas"))	{	// Busca por objetos do banco
				
				// Executa a query para retornar os schemas
				if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
					rs = stmt.executeQuery("SELECT A.USERNAME table_schem FROM SYS.ALL_USERS A WHERE EXISTS (SELECT 1 FROM SYS.ALL_OBJECTS B WHERE A.USERNAME = B.OWNER AND ROWNUM = 1) GROUP BY A.USERNAME");
				} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
					rs = stmt.executeQuery("SELECT RTRIM(LTRIM(TABSCHEMA)) table_schem FROM SYSCAT.TABLES t GROUP BY TABSCHEMA ORDER BY 1");
				} else	{
					rs = dbMetadata.getSchemas(null, null);
				}
				
				while (rs.next())	{
					
					if (rs.getString("table_schem").equals("information_schema") || rs.getString("table_schem").equals("pg_catalog") || rs.getString("table_schem").equals("master") || rs.getString("table_schem").equals("model") || rs.getString("table_schem").equals("msdb") || rs.getString("table_schem").equals("tempdb"))	{
						continue;
					}
					
					LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
					
					LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
					
					lstObjectValuesTmp.put("title", strDefaultSchema.equals(rs.getString("table_schem")) ? "<b>" + rs.getString("table_schem") + "</b>" : rs.getString("table_schem"));
					lstObjectValuesTmp.put("key", "schemas." + rs.getString("table_schem"));
					lstObjectValuesTmp.put("folder", true);
					
					// Adiciona a arvore de folder para tabelas
					
					LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
					
					lstObjectValuesDatabaseChildrenTmp.put("title", "Tables");
					lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".tables");
					lstObjectValuesDatabaseChildrenTmp.put("folder", true);
					lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
					
					lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
					
					lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
					
					lstObjectValuesDatabaseChildrenTmp.put("title", "View");
					lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".views");
					lstObjectValuesDatabaseChildrenTmp.put("folder", true);
					lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
					
					lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
					
					lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
					
					lstObjectValuesDatabaseChildrenTmp.put("title", "Materialized View");
					lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".materialized_views");
					lstObjectValuesDatabaseChildrenTmp.put("folder", true);
					lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
					
					lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
					
					// Para SQL Server, adiciona uma arvore para as procedures
					if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Procedures");
						lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".procedures");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Packages");
						lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".packages");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Functions");
						lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".functions");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Procedures");
						lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".procedures");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Packages");
						lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".packages");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Functions");
						lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".functions");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA"))	{
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Procedures");
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_schem") + ".procedures");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Functions");
						lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".functions");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
					}
					
					lstObjectValuesTmp.put("children", lstObjectChildrenTmp);
					
					lstObjectTmp.add(lstObjectValuesTmp);
					
				}
				
				// Ordena de forma alfabetica
				lstObjectTmp.sort((linkedhash1, linkedhash2) -> linkedhash1.get("key").toString().toLowerCase().compareToIgnoreCase(linkedhash2.get("key").toString().toLowerCase()));
				
				rs.close(); rs = null;
				
				if (stmt != null && !stmt.isClosed())	{
					stmt.close(); stmt = null;
				}
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.endsWith(".tables") || strParentObject.endsWith(".views") || strParentObject.endsWith(".materialized_views")))	{	// Busca por objetos de tabela
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnTable = strParentObject.endsWith(".tables");
				boolean blnMaterializedView = strParentObject.endsWith(".materialized_views");
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
				}
				
				try	{
					
					// Executa a query para retornar as tabelas e views
					try	{
						
						if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE") && blnMaterializedView)	{
							
							rs = stmt.executeQuery("SELECT OWNER table_schem, MVIEW_NAME table_name FROM sys.all_mviews WHERE OWNER = '" + strObjectSchemaTmp + "'");
							
						} else if (mapConnectionTmp.get("tipo-conexao").equals("SNOWFLAKE"))	{
							
							rs = stmt.executeQuery("SELECT TABLE_SCHEMA \"table_schem\", TABLE_NAME \"table_name\" FROM " + strObjectDatabaseTmp + ".INFORMATION_SCHEMA." + (blnTable ? "TABLES" : "VIEWS") + " WHERE TABLE_SCHEMA = '" + strObjectSchemaTmp + "'");
							
						} else	{
							
							rs = dbMetadata.getTables(strObjectDatabaseTmp, strObjectSchemaTmp, null, new String[]{blnTable ? "TABLE" : (blnMaterializedView ? "MATERIALIZED VIEW" : "VIEW")});
							
						}
						
					} catch (Exception ex)	{
						
						logger.error("Error - " + ex.toString());
						
						if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
							
							rs = stmt.executeQuery("SELECT OWNER table_schem, table_name FROM SYS.ALL_TABLES WHERE OWNER = '" + strObjectSchemaTmp + "'");
							
						} else	{
							
							if (!mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY"))	{
								throw ex;
							}
							
							if (rs != null)	{
								rs.close(); rs = null;
							}
							
							rs = stmt.executeQuery("SELECT table_schema table_schem, table_name FROM " + (blnDatabase ? strObjectDatabaseTmp + "." : "") + (blnSchema ? strObjectSchemaTmp + "." : "") + "INFORMATION_SCHEMA.TABLES WHERE TABLE_CATALOG = '" + (blnDatabase ? strObjectDatabaseTmp : "") + "' AND table_schema = '" + (blnSchema ? strObjectSchemaTmp : "") + "' AND TABLE_TYPE = '" + (blnTable ? "TABLE" : (blnMaterializedView ? "MATERIALIZED VIEW" : "VIEW")) + "'");
							
						}
						
					}
					
					String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "");
					
					while (rs.next())	{
						
						LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
						
						LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
						
						lstObjectValuesTmp.put("title", rs.getString("table_name"));
						lstObjectValuesTmp.put("key", strPrefixObjectTmp + (blnTable ? "tables" : (blnMaterializedView ? "materialized_views" : "views")) + "." + rs.getString("table_name"));
						lstObjectValuesTmp.put("folder", true);
						
						// Adiciona a arvore de folder para colunas
						
						LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Columns");
						lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + (blnTable ? "tables" : (blnMaterializedView ? "materialized_views" : "views")) + "." + rs.getString("table_name") + ".columns");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						if (blnTable)	{
							
							lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
							
							lstObjectValuesDatabaseChildrenTmp.put("title", "Constraints");
							lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + (blnTable ? "tables" : (blnMaterializedView ? "materialized_views" : "views")) + "." + rs.getString("table_name") + ".primary_foreign_key");
							lstObjectValuesDatabaseChildrenTmp.put("folder", true);
							lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
							
							lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);	
							
							lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
							
							lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
							lstObjectValuesDatabaseChildrenTmp.put("title", "Triggers");
							lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + (blnTable ? "tables" : (blnMaterializedView ? "materialized_views" : "views")) + "." + rs.getString("table_name") + ".triggers");
							lstObjectValuesDatabaseChildrenTmp.put("folder", true);
							lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
							
							lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
							
							lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
							
							lstObjectValuesDatabaseChildrenTmp.put("title", "Indexes");
							lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + (blnTable ? "tables" : (blnMaterializedView ? "materialized_views" : "views")) + "." + rs.getString("table_name") + ".indexes");
							lstObjectValuesDatabaseChildrenTmp.put("folder", true);
							lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
							
							lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						}
						
						lstObjectValuesTmp.put("children", lstObjectChildrenTmp);
						
						lstObjectTmp.add(lstObjectValuesTmp);
						
					}
					
					// Ordena de forma alfabetica
					lstObjectTmp.sort((linkedhash1, linkedhash2) -> 1* linkedhash1.get("title").toString().toLowerCase().compareTo(linkedhash2.get("title").toString().toLowerCase()));
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.endsWith(".procedures") || strParentObject.endsWith(".packages") || strParentObject.endsWith(".functions")))	{	// Busca por procedures, packages e funcoes
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnProcedure = strParentObject.endsWith(".procedures");
				boolean blnFunction = strParentObject.endsWith(".functions");
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
				}
				
				try	{
					
					// Executa a query para retornar as procedures
					try	{
						
						if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
							
							rs = stmt.executeQuery("SELECT OWNER table_schem, OBJECT_NAME procedure_name, OBJECT_TYPE PROCEDURE_TYPE, STATUS FROM sys.all_objects WHERE OWNER = '" + strObjectSchemaTmp + "' AND OBJECT_TYPE IN (" + (blnProcedure ? "'PROCEDURE'" : (blnFunction ? "'FUNCTION'" : "'PACKAGE'")) + ") ");
							
						} else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA"))	{
							
							rs = stmt.executeQuery("SELECT DATABASENAME table_schem, TABLENAME procedure_name, TABLEKIND PROCEDURE_TYPE  FROM dbc.TablesV WHERE TableKind IN (" + (blnProcedure ? "'P'" : (blnFunction ? "'F'" : "'P'")) + ") AND DataBaseName = '" + strObjectSchemaTmp + "'");
							
						} else if (!mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") && !mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL"))	{
							
							rs = dbMetadata.getProcedures(strObjectDatabaseTmp, strObjectSchemaTmp, null);
							
						} else	{
							
							rs = stmt.executeQuery("SELECT n.nspname AS table_schem\r\n" + 
									"     , p.proname AS procedure_name\r\n" + 
									"     , p.prokind as PROCEDURE_TYPE\r\n" + 
									"\t\t, u.usename as table_catalog \r\n" + 
									"FROM   pg_proc p \r\n" + 
									"JOIN   pg_namespace n ON n.oid = p.pronamespace \r\n" + 
									"JOIN   pg_catalog.pg_user u on p.proowner = u.usesysid \r\n" + 
									"WHERE  u.usename = '" + strObjectDatabaseTmp + "' and n.nspname = '" + strObjectSchemaTmp + "' and p.prokind in (" + (blnProcedure ? "'p'" : (blnFunction ? "'f'" : "'p'")) + ")");
							
						}
						
					} catch (Exception ex)	{
						
						logger.error("Error - " + ex.toString());
						
						if (!mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
							throw ex;
						}
						
						rs = dbMetadata.getProcedures(strObjectDatabaseTmp, strObjectSchemaTmp, null);
						
					}
					
					String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "");
					
					while (rs.next())	{
						
						String strProcedureName = rs.getString("procedure_name");
						
						if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
							
							if (blnFunction && !strProcedureName.endsWith(";0") || (blnProcedure && !strProcedureName.endsWith(";1")))	{
								continue;
							} else	{
								strProcedureName = strProcedureName.substring(0, strProcedureName.length() - 2);
							}
							
						} else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
							
							if (rs.getString("status").equals("INVALID"))	{
								strProcedureName = strProcedureName + " (invalid)";
							}
							
						}
						
						LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesTmp.put("title", strProcedureName);
						lstObjectValuesTmp.put("key", strPrefixObjectTmp + (blnProcedure ? "procedures" : (blnFunction ? "functions" : "packages")) + "." + strProcedureName.replace(" (invalid)", ""));
						lstObjectValuesTmp.put("procedure_type", rs.getString("procedure_type"));
						lstObjectValuesTmp.put("folder", false);
						
						lstObjectTmp.add(lstObjectValuesTmp);
						
					}
					
					// Ordena de forma alfabetica
					lstObjectTmp.sort((linkedhash1, linkedhash2) -> 1* linkedhash1.get("title").toString().toLowerCase().compareTo(linkedhash2.get("title").toString().toLowerCase()));
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.indexOf(".tables.") > -1 || strParentObject.indexOf(".views.") > -1 || strParentObject.indexOf(".materialized_views.") > -1) && strParentObject.endsWith(".columns"))	{	// Busca por colunas de tabelas e views
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnTable = strParentObject.indexOf(".tables.") > -1;
				boolean blnMaterializedView = strParentObject.indexOf(".materialized_views.") > -1;
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null, strObjectTableNameTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".columns")[0];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".columns")[0];
				} else if (blnDatabase && !blnSchema)	{
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".columns")[0];
				}
				
				LinkedHashMap<String,LinkedHashMap<String,String>> mapTabPrimaryKey = new LinkedHashMap<String,LinkedHashMap<String,String>>();
				
				// Busca as PKs
				rs = null;
				
				try	{
					
					if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
						rs = stmt.executeQuery("SELECT A.CONSTNAME PK_NAME, B.COLNAME COLUMN_NAME, B.COLSEQ KEY_SEQ FROM SYSCAT.TABCONST A \r\n" + 
								"INNER JOIN SYSCAT.KEYCOLUSE B ON A.TABSCHEMA = B.TABSCHEMA AND A.TABNAME = B.TABNAME AND A.CONSTNAME = B.CONSTNAME\r\n" + 
								"WHERE A.TABSCHEMA = '" + strObjectSchemaTmp + "' AND A.TABNAME = '" + strObjectTableNameTmp + "' AND A.TYPE = 'P'");
					} else	{
						rs = dbMetadata.getPrimaryKeys(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp);
					}
					
					while (rs.next())	{
						
						LinkedHashMap<String,String> mapTabPrimaryKeyTmp = new LinkedHashMap<String,String>();
						
						try	{
							mapTabPrimaryKeyTmp.put("primary_key_sequence", rs.getString("KEY_SEQ"));
						} catch (Exception ex2)	{
							mapTabPrimaryKeyTmp.put("primary_key_sequence", Integer.valueOf(rs.getInt("KEY_SEQ")).toString());
						}
						mapTabPrimaryKeyTmp.put("primary_key_name", rs.getString("PK_NAME"));
						
						mapTabPrimaryKey.put(rs.getString("COLUMN_NAME"), mapTabPrimaryKeyTmp);
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					
					logger.error("Error - " + ex.toString());
					
				} finally	{
					
					if (rs != null)	{
						rs.close(); rs = null;
					}
					
				}
				
				// Executa a query para retornar as colunas
				try	{
					
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
						
						try	{
							rs = stmt.executeQuery("select table_catalog as table_cat, table_schema as table_schem, table_name, column_name, ordinal_position, column_default as column_def, data_type, column_type as type_name, character_maximum_length column_size, numeric_scale decimal_digits, is_nullable , character_octet_length char_octet_length, case when extra = 'auto_increment' then \"YES\" else \"NO\" end is_autoincrement, case when is_generated = \"NEVER\" then \"NO\" else \"YES\" end is_generatedcolumn, column_key, extra, generation_expression, column_comment as remarks from information_schema.columns where table_schema = '" + strObjectDatabaseTmp + "' and table_name = '" + strObjectTableNameTmp + "' ORDER BY 1,2,3,5");
						} catch (Exception ex)	{
							rs = stmt.executeQuery("select table_catalog as table_cat, table_schema as table_schem, table_name, column_name, ordinal_position, column_default as column_def, data_type, column_type as type_name, character_maximum_length column_size, numeric_scale decimal_digits, is_nullable , character_octet_length char_octet_length, case when extra = 'auto_increment' then \"YES\" else \"NO\" end is_autoincrement, \"NO\" is_generatedcolumn, column_key, extra, \"\" generation_expression, column_comment as remarks from information_schema.columns where table_schema = '" + strObjectDatabaseTmp + "' and table_name = '" + strObjectTableNameTmp + "' ORDER BY 1,2,3,5");
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY"))	{
						
						rs = stmt.executeQuery("SELECT a.table_catalog as table_cat, a.table_schema as table_schem, a.table_name, a.column_name, a.ordinal_position, a.column_default as column_def, a.data_type, a.data_type as type_name ,null column_size, null decimal_digits, a.is_nullable, null char_octet_length, null is_autoincrement, 'NO' is_generatedcolumn , CASE WHEN pk.COLUMN_NAME IS NOT NULL THEN 'PRI' ELSE '' END column_key\r\n" + 
								", '' extra, a.collation_name, '' generation_expression, '' remarks FROM " + 
								(blnDatabase ? strObjectDatabaseTmp + "." : "") + 
								(blnSchema ? strObjectSchemaTmp + "." : "") + "INFORMATION_SCHEMA.COLUMNS a " + 
								"LEFT JOIN (\r\n" + 
								"            SELECT ku.TABLE_CATALOG,ku.TABLE_SCHEMA,ku.TABLE_NAME,ku.COLUMN_NAME\r\n" + 
								"            FROM " + (blnDatabase ? strObjectDatabaseTmp + "." : "") + 
								(blnSchema ? strObjectSchemaTmp + "." : "") + "INFORMATION_SCHEMA.TABLE_CONSTRAINTS AS tc\r\n" + 
								"            INNER JOIN " + (blnDatabase ? strObjectDatabaseTmp + "." : "") + 
								(blnSchema ? strObjectSchemaTmp + "." : "") + "INFORMATION_SCHEMA.KEY_COLUMN_USAGE AS ku\r\n" + 
								"                ON tc.CONSTRAINT_TYPE = 'PRIMARY KEY' \r\n" + 
								"                AND tc.CONSTRAINT_NAME = ku.CONSTRAINT_NAME\r\n" + 
								"         )   pk \r\n" + 
								"ON A.TABLE_CATALOG = PK.TABLE_CATALOG AND A.TABLE_SCHEMA = PK.TABLE_SCHEMA AND A.TABLE_NAME = PK.TABLE_NAME AND A.COLUMN_NAME = pk.COLUMN_NAME \r\n" + 
								"WHERE a.TABLE_CATALOG = '" + (blnDatabase ? strObjectDatabaseTmp : "") + "' AND a.table_schema = '" + (blnSchema ? strObjectSchemaTmp : "") + "' AND a.TABLE_NAME = '" + strObjectTableNameTmp + "'");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
						
						rs = stmt.executeQuery("SELECT CURRENT SERVER AS table_cat, a.TABSCHEMA AS table_schema, a.TABNAME AS table_name, a.COLNAME AS column_name, a.COLNO AS ordinal_position, A.DEFAULT column_def, A.TYPENAME AS data_type, A.TYPENAME AS type_name, A.LENGTH column_size, A.SCALE decimal_digits, A.NULLS is_nullable\r\n" + 
								"\t   , A.LENGTH char_octet_length, CASE WHEN A.IDENTITY = 'Y' THEN 'YES' ELSE 'NO' END is_autoincrement, case when a.GENERATED <> '' THEN 'YES' ELSE 'NO' end is_generatedcolumn, CASE WHEN B.TYPE = 'P' THEN 'PRI' ELSE '' END column_key, '' EXTRA, '' generation_expression, A.REMARKS \r\n" + 
								"FROM SYSCAT.COLUMNS A\r\n" + 
								"LEFT OUTER JOIN SYSCAT.TABCONST B ON A.TABSCHEMA = B.TABSCHEMA AND A.TABNAME = B.TABNAME AND A.COLNAME = B.CONSTNAME\r\n" + 
								"LEFT OUTER JOIN SYSCAT.KEYCOLUSE C ON B.TABSCHEMA = C.TABSCHEMA AND B.TABNAME = C.TABNAME AND B.CONSTNAME = B.CONSTNAME\r\n" + 
								"WHERE A.TABSCHEMA = '" + (blnSchema ? strObjectSchemaTmp : "") + "' AND A.TABNAME = '" + strObjectTableNameTmp + "' ORDER BY a.COLNO");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						rs = stmt.executeQuery("select c.table_catalog as table_cat, c.table_schema as table_schem, c.table_name, c.column_name, c.ordinal_position, c.column_default as column_def\r\n" + 
								" , c.data_type, data_type as type_name, c.character_maximum_length column_size, c.numeric_scale decimal_digits, c.is_nullable \r\n" + 
								", c.character_octet_length char_octet_length\r\n" + 
								", CASE COLUMNPROPERTY (OBJECT_ID(c.table_name),c.column_name,'IsIdentity') WHEN 1 THEN 'YES' ELSE 'NO' END is_autoincrement\r\n" + 
								", 'NO' is_generatedcolumn\r\n" + 
								", CASE WHEN pk.COLUMN_NAME IS NOT NULL THEN 'PRI' ELSE '' END column_key\r\n" + 
								", '' extra, c.collation_name\r\n" + 
								", '' generation_expression\r\n" + 
								", '' as remarks \r\n" + 
								"from [" + strObjectDatabaseTmp + "].information_schema.columns c\r\n" + 
								"LEFT JOIN (\r\n" + 
								"            SELECT ku.TABLE_CATALOG,ku.TABLE_SCHEMA,ku.TABLE_NAME,ku.COLUMN_NAME\r\n" + 
								"            FROM [" + strObjectDatabaseTmp + "].INFORMATION_SCHEMA.TABLE_CONSTRAINTS AS tc\r\n" + 
								"            INNER JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE AS ku\r\n" + 
								"                ON tc.CONSTRAINT_TYPE = 'PRIMARY KEY' \r\n" + 
								"                AND tc.CONSTRAINT_NAME = ku.CONSTRAINT_NAME\r\n" + 
								"         )   pk \r\n" + 
								"ON  c.TABLE_CATALOG = pk.TABLE_CATALOG\r\n" + 
								"            AND c.TABLE_SCHEMA = pk.TABLE_SCHEMA\r\n" + 
								"            AND c.TABLE_NAME = pk.TABLE_NAME\r\n" + 
								"            AND c.COLUMN_NAME = pk.COLUMN_NAME\r\n" + 
								"where c.table_schema = '" + strObjectSchemaTmp + "' and c.table_name = '" + strObjectTableNameTmp.replace("'", "''") + "' ORDER BY 1,2,3,5");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL"))	{
						
						if (blnMaterializedView)	{
							
							rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
							
						} else	{
							
							rs = stmt.executeQuery("select c.table_catalog as table_cat, c.table_schema as table_schem, c.table_name, c.column_name, c.ordinal_position, c.column_default as column_def\r\n" + 
									" , c.data_type, data_type as type_name, c.character_maximum_length column_size, c.numeric_scale decimal_digits, c.is_nullable \r\n" + 
									", c.character_octet_length char_octet_length\r\n" + 
									", is_identity is_autoincrement\r\n" + 
									", 'NO' is_generatedcolumn\r\n" + 
									", CASE WHEN pk.COLUMN_NAME IS NOT NULL THEN 'PRI' ELSE '' END column_key\r\n" + 
									", '' extra, coalesce(c.collation_name,'default') collation_name\r\n" + 
									", '' generation_expression\r\n" + 
									", pg_catalog.col_description(format('%s.%s',c.table_schema,c.table_name)::regclass::oid,c.ordinal_position) as remarks \r\n" + 
									"from " + strObjectDatabaseTmp + ".information_schema.columns c\r\n" + 
									"LEFT JOIN (\r\n" + 
									"            SELECT ku.TABLE_CATALOG,ku.TABLE_SCHEMA,ku.TABLE_NAME,ku.COLUMN_NAME\r\n" + 
									"            FROM " + strObjectDatabaseTmp + ".INFORMATION_SCHEMA.TABLE_CONSTRAINTS AS tc\r\n" + 
									"            INNER JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE AS ku\r\n" + 
									"                ON tc.CONSTRAINT_TYPE = 'PRIMARY KEY' \r\n" + 
									"                AND tc.CONSTRAINT_NAME = ku.CONSTRAINT_NAME\r\n" + 
									"         )   pk \r\n" + 
									"ON  c.TABLE_CATALOG = pk.TABLE_CATALOG\r\n" + 
									"            AND c.TABLE_SCHEMA = pk.TABLE_SCHEMA\r\n" + 
									"            AND c.TABLE_NAME = pk.TABLE_NAME\r\n" + 
									"            AND c.COLUMN_NAME = pk.COLUMN_NAME\r\n" + 
									"where c.table_schema = '" + strObjectSchemaTmp + "' and c.table_name = '" + strObjectTableNameTmp + "' ORDER BY 1,2,3,5");
							
						}
						
					} else	{
						
						rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
						
					}
					
					String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "") + (blnTable ? "tables." + strObjectTableNameTmp + "." : "views." + strObjectTableNameTmp + ".");
					
					while (rs.next())	{
						
						LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
						
						String strDataTypeTmp = "";
						
						try	{
							strDataTypeTmp = rs.getString("type_name");
						} catch (SQLException ex)	{
							strDataTypeTmp = rs.getString("TYPE_NAME");
						}
						
						String strDataTypeOrigTmp = "";
						
						try	{
							strDataTypeOrigTmp = rs.getString("data_type");
						} catch (SQLException ex)	{
							strDataTypeOrigTmp = rs.getString("DATA_TYPE");
						}
						
						int intDataTypeOrigTmp = 0;
						
						try	{
							if (strDataTypeOrigTmp.chars().allMatch(Character::isDigit)) {
								intDataTypeOrigTmp = rs.getInt("data_type");
							}
						} catch (SQLException ex)	{
							intDataTypeOrigTmp = rs.getInt("DATA_TYPE");
						}
						
						String strColumnSizeTmp = "";
						
						try	{
							strColumnSizeTmp = rs.getString("column_size");
						} catch (SQLException ex)	{
							strColumnSizeTmp = rs.getString("COLUMN_SIZE");
						}
						
						long longColumnSizeTmp = 0L;
						
						try	{
							longColumnSizeTmp = rs.getLong("column_size");
						} catch (SQLException ex)	{
							longColumnSizeTmp = rs.getLong("COLUMN_SIZE");
						}
						
						String strDecimalDigitsTmp = "";
						
						try	{
							strDecimalDigitsTmp = rs.getString("decimal_digits");
						} catch (SQLException ex)	{
							strDecimalDigitsTmp = rs.getString("DECIMAL_DIGITS");
						}
						
						int intDecimalDigitsTmp = 0;
						
						try	{
							intDecimalDigitsTmp = rs.getInt("decimal_digits");
						} catch (SQLException ex)	{
							intDecimalDigitsTmp = rs.getInt("DECIMAL_DIGITS");
						}
						
						String strColumnNameTmp = "";
						
						try	{
							strColumnNameTmp = rs.getString("column_name");
						} catch (SQLException ex)	{
							strColumnNameTmp = rs.getString("COLUMN_NAME");
						}
						
						String strOrdinalPositionTmp = "";
						
						try	{
							strOrdinalPositionTmp = rs.getString("ordinal_position");
						} catch (SQLException ex)	{
							strOrdinalPositionTmp = rs.getString("ORDINAL_POSITION");
						}
						
						int intOrdinalPositionTmp = 0;
						
						try	{
							intOrdinalPositionTmp = rs.getInt("ordinal_position");
						} catch (SQLException ex)	{
							intOrdinalPositionTmp = rs.getInt("ORDINAL_POSITION");
						}
						
						String strColumnDefTmp = "";
						
						try	{
							strColumnDefTmp = rs.getString("column_def");
						} catch (SQLException ex)	{
							strColumnDefTmp = rs.getString("COLUMN_DEF");
						}
						
						String strIsNullableTmp = "";
						
						try	{
							strIsNullableTmp = rs.getString("is_nullable");
						} catch (SQLException ex)	{
							strIsNullableTmp = rs.getString("IS_NULLABLE");
						}
						
						String strCharOctetLengthTmp = "";
						
						try	{
							strCharOctetLengthTmp = rs.getString("char_octet_length");
						} catch (SQLException ex)	{
							strCharOctetLengthTmp = rs.getString("CHAR_OCTET_LENGTH");
						}
						
						int intCharOctetLengthTmp = 0;
						
						try	{
							intCharOctetLengthTmp = rs.getInt("char_octet_length");
						} catch (SQLException ex)	{
							intCharOctetLengthTmp = rs.getInt("CHAR_OCTET_LENGTH");
						}
						
						String strIsAutoIncrementTmp = "";
						
						try	{
							strIsAutoIncrementTmp = rs.getString("is_autoincrement");
						} catch (SQLException ex)	{
							strIsAutoIncrementTmp = rs.getString("IS_AUTOINCREMENT");
						}
						
						String strRemarksTmp = "";
						
						try	{
							strRemarksTmp = rs.getString("remarks");
						} catch (SQLException ex)	{
							strRemarksTmp = rs.getString("REMARKS");
						}
						
						if (strDataTypeTmp.toLowerCase().equals("serial"))	{
							
							try	{
								strDataTypeTmp = strDataTypeTmp + rs.getString("data_type");
							} catch (SQLException ex)	{
								strDataTypeTmp = rs.getString("DATA_TYPE");
							}
							
						} else if (strDataTypeTmp.toLowerCase().equals("int identity"))	{
							
							strDataTypeTmp = strDataTypeTmp.replace(" identity", "");
							
						} else if (strDataTypeTmp.toLowerCase().equals("timestamp(6)"))	{
							
							strDataTypeTmp = strDataTypeTmp.replace("(6)", "");
							
						} else if (strColumnSizeTmp != null && (strDataTypeTmp.toLowerCase().equals("varchar") || strDataTypeTmp.toLowerCase().equals("varchar2") || strDataTypeTmp.toLowerCase().equals("nvarchar") || strDataTypeTmp.toLowerCase().equals("nvarchar2") || strDataTypeTmp.toLowerCase().equals("char") || strDataTypeTmp.toLowerCase().equals("nchar") || strDataTypeTmp.toLowerCase().equals("character") || (mapConnectionTmp.get("tipo-conexao").equals("SNOWFLAKE") && strDataTypeTmp.toLowerCase().equals("text")) || (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY") && strDataTypeTmp.toLowerCase().equals("string"))))	{
							
							strDataTypeTmp = strDataTypeTmp + "(" + strColumnSizeTmp +")";
							
						} else if (strColumnSizeTmp != null && longColumnSizeTmp > 0 && (strDataTypeTmp.toLowerCase().equals("number") || strDataTypeTmp.toLowerCase().equals("decimal")))	{
							
							strDataTypeTmp = strDataTypeTmp + "(" + strColumnSizeTmp + "," + strDecimalDigitsTmp + ")";
							
						}
						
						lstObjectValuesTmp.put("title", strColumnNameTmp + " [" + strDataTypeTmp + "]");
						lstObjectValuesTmp.put("key", strPrefixObjectTmp + "columns." + strColumnNameTmp);
						lstObjectValuesTmp.put("column_name", strColumnNameTmp);
						
						try	{
							lstObjectValuesTmp.put("ordinal_position", strOrdinalPositionTmp);
						} catch (Exception ex2)	{
							lstObjectValuesTmp.put("ordinal_position", Integer.valueOf(intOrdinalPositionTmp).toString());
						}
						
						lstObjectValuesTmp.put("column_def", strColumnDefTmp);
						
						lstObjectValuesTmp.put("is_nullable", strIsNullableTmp);
						
						try	{
							lstObjectValuesTmp.put("data_type", strDataTypeOrigTmp);
						} catch (Exception ex2)	{
							lstObjectValuesTmp.put("data_type", Integer.valueOf(intDataTypeOrigTmp).toString());
						}
						
						lstObjectValuesTmp.put("type_name", strDataTypeTmp.startsWith("(") ? strDataTypeTmp.subSequence(1, strDataTypeTmp.length() - 1) : strDataTypeTmp);
						
						lstObjectValuesTmp.put("column_size", strColumnSizeTmp);
						
						try	{
							lstObjectValuesTmp.put("decimal_digits", strDecimalDigitsTmp);
						} catch (Exception ex2)	{
							lstObjectValuesTmp.put("decimal_digits", Integer.valueOf(intDecimalDigitsTmp).toString());
						}
						
						try	{
							lstObjectValuesTmp.put("character_octet_length", strCharOctetLengthTmp);
						} catch (Exception ex2)	{
							lstObjectValuesTmp.put("character_octet_length", Integer.valueOf(intCharOctetLengthTmp).toString());
						}
						
						if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA"))	{
							
							lstObjectValuesTmp.put("is_autoincrement", "");
							lstObjectValuesTmp.put("extra", "");
							
						} else	{
							
							lstObjectValuesTmp.put("is_autoincrement", strIsAutoIncrementTmp);
							
							if (strIsAutoIncrementTmp != null && strIsAutoIncrementTmp.equals("YES"))	{
								lstObjectValuesTmp.put("extra", "auto_increment");
							} else	{
								lstObjectValuesTmp.put("extra", "");
							}
							
						}
						
						if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB") || mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
							lstObjectValuesTmp.put("is_generatedcolumn", rs.getString("is_generatedcolumn"));
						} else	{
							lstObjectValuesTmp.put("is_generatedcolumn", "");
						}
						lstObjectValuesTmp.put("column_comment", strRemarksTmp);
						
						
						// Verifica se a coluna e pk
						if (mapTabPrimaryKey.containsKey(strColumnNameTmp))	{
							
							lstObjectValuesTmp.put("pk_fk", "PRI");
							
						} else	{
							
							try	{
								
								if (rs.getString("column_key") != null && rs.getString("column_key").equals("PRI"))	{
									lstObjectValuesTmp.put("pk_fk", "PRI");
								} else	{
									lstObjectValuesTmp.put("pk_fk", "");
								}
								
							} catch (Exception ex2)	{
								lstObjectValuesTmp.put("pk_fk", "");
							}
							
						}
						
						if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
							lstObjectValuesTmp.put("collation_name", rs.getString("collation_name"));
						} else	{
							lstObjectValuesTmp.put("collation_name", "");
						}
						lstObjectValuesTmp.put("expression", "");
						
						
						lstObjectValuesTmp.put("folder", false);
						
						lstObjectTmp.add(lstObjectValuesTmp);
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.indexOf(".tables.") > -1 || strParentObject.indexOf(".views.") > -1 || strParentObject.indexOf(".materialized_views.") > -1) && strParentObject.endsWith(".indexes"))	{	// Busca por indexes de tabelas e views
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnTable = strParentObject.indexOf(".tables.") > -1;
				boolean blnMaterializedView = strParentObject.indexOf(".materialized_views.") > -1;
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null, strObjectTableNameTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView? 20 : 7))).split(".indexes")[0];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView? 20 : 7))).split(".indexes")[0];
				} else if (blnDatabase && !blnSchema)	{
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".indexes")[0];
				}
				
				try	{
					
					boolean blnGeneric = false;
					
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
						
						try	{
							
							rs = stmt.executeQuery("select table_schema TABLE_SCHEM,\r\n" + 
									"\t   table_name,\r\n" + 
									"       index_name,\r\n" + 
									"       column_name,\r\n" + 
									"       NON_UNIQUE,\r\n" + 
									"       NULL INDEX_QUALIFIER,       \r\n" + 
									"       index_type TYPE,\r\n" + 
									"       seq_in_index ordinal_position,\r\n" + 
									"       `collation` asc_or_desc,\r\n" + 
									"       `CARDINALITY`,\r\n" + 
									"       NULL PAGES,\r\n" + 
									"       NULL FILTER_CONDITION\r\n" + 
									"from information_schema.statistics\r\n" + 
									"where table_schema = '" + strObjectDatabaseTmp + "' and table_name = '" + strObjectTableNameTmp + "' \r\n" + 
									"order by index_schema,index_name,ordinal_position");
							
						} catch (Exception ex)	{
							
							rs = dbMetadata.getIndexInfo(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, false, true);
							
							throw ex;
							
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
						
						rs = stmt.executeQuery("select ind.table_owner TABLE_SCHEM, \r\n" + 
								"\t   ind.table_name,\r\n" + 
								"       ind.index_name,\r\n" + 
								"       ind_col.column_name,\r\n" + 
								"       ind_col.column_position as ordinal_position,\r\n" + 
								"       ind.index_type \"TYPE\", \r\n" + 
								"       CASE WHEN ind.uniqueness = 'NONUNIQUE' THEN 1 ELSE 0 END NON_UNIQUE,\r\n" + 
								"       NULL INDEX_QUALIFIER,\r\n" + 
								"       ind_col.DESCEND ASC_OR_DESC,\r\n" + 
								"       NULL \"CARDINALITY\",\r\n" + 
								"       NULL \"PAGES\",\r\n" + 
								"       ind.TABLESPACE_NAME \"FILTER_CONDITION\"\r\n" + 
								"from sys.all_indexes ind\r\n" + 
								"join sys.all_ind_columns ind_col\r\n" + 
								"           on ind.owner = ind_col.index_owner\r\n" + 
								"           and ind.index_name = ind_col.index_name\r\n" + 
								"where ind.table_owner = '" + strObjectSchemaTmp + "'\r\n" + 
								"      AND ind.table_name = '" + strObjectTableNameTmp + "'\r\n" + 
								"order by ind.table_owner,\r\n" + 
								"         ind.table_name, ind.index_name, ordinal_position");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY"))	{
						
						rs = stmt.executeQuery("SELECT a.index_schema table_schem, a.table_name, b.index_column_name column_name, 1 ordinal_position, 'SEARCH' AS TYPE, 0 NON_UNIQUE, NULL INDEX_QUALIFIER, 'ASC' ASC_OR_DESC,  NULL AS CARDINALITY, NULL AS PAGES, NULL AS FILTER_CONDITION\r\n" + 
								"from `" + strDefaultDatabase + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.SEARCH_INDEXES` A \r\n" + 
								"LEFT OUTER JOIN `" + strDefaultDatabase + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.SEARCH_INDEX_COLUMNS` B ON A.INDEX_CATALOG = B.INDEX_CATALOG AND A.INDEX_SCHEMA = B.INDEX_SCHEMA AND A.TABLE_NAME = B.TABLE_NAME AND A.INDEX_NAME = B.INDEX_NAME " + 
								"WHERE a.INDEX_CATALOG = '"+ strDefaultDatabase +"' and A.INDEX_SCHEMA = '" + strObjectSchemaTmp + "' AND a.TABLE_NAME = '" + strObjectTableNameTmp + "'");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
						
						rs = stmt.executeQuery("select \r\n" + 
								"\ta.tabschema table_schem, a.tabname table_name, a.indname index_name, b.colname COLUMN_NAME, b.colseq ordinal_position, a.indextype TYPE, CASE WHEN a.uniquerule = 'U' THEN 1 ELSE 0 END NON_UNIQUE, CAST(NULL AS VARCHAR(10)) INDEX_QUALIFIER, CASE WHEN B.COLORDER = 'A' THEN 'ASC' ELSE 'DESC' END ASC_OR_DESC,  CAST(NULL AS VARCHAR(10)) AS CARDINALITY, CAST(NULL AS VARCHAR(10)) AS PAGES, CAST(NULL AS VARCHAR(10)) AS FILTER_CONDITION\r\n" + 
								"from syscat.indexes a \r\n" + 
								"left outer join syscat.INDEXCOLUSE b on a.indname = b.indname and a.indschema = b.indschema\r\n" + 
								"WHERE A.TABSCHEMA = '" + strObjectSchemaTmp + "' AND A.TABNAME = '" + strObjectTableNameTmp + "' ");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						rs = stmt.executeQuery("SELECT s.NAME TABLE_SCHEM\r\n" + 
								"\t, so.NAME AS TABLE_NAME\r\n" + 
								"    , i.NAME AS INDEX_NAME\r\n" + 
								"    , sc.name AS COLUMN_NAME\r\n" + 
								"    , I.IS_UNIQUE NON_UNIQUE\r\n" + 
								"    , NULL INDEX_QUALIFIER\r\n" + 
								"    , I.type_desc [TYPE]\r\n" + 
								"    , IC.KEY_ORDINAL ordinal_position\r\n" + 
								"    , CASE WHEN IC.is_descending_key = 0 THEN 'A' ELSE 'D'  END ASC_OR_DESC\r\n" + 
								"    , NULL [CARDINALITY]\r\n" + 
								"    , NULL [PAGES]\r\n" + 
								"    , CASE WHEN ic.is_included_column = 1 THEN 'INCLUDED' ELSE NULL END filter_condition    \r\n" + 
								"FROM [" + strObjectDatabaseTmp + "].sys.indexes AS i\r\n" + 
								"INNER JOIN [" + strObjectDatabaseTmp + "].sys.objects AS so ON so.object_id = i.object_id \r\n" + 
								"    AND so.is_ms_shipped = 0 -- Exclude objects created by internal component\r\n" + 
								"INNER JOIN [" + strObjectDatabaseTmp + "].sys.schemas AS s ON s.schema_id = so.schema_id\r\n" + 
								"INNER JOIN [" + strObjectDatabaseTmp + "].sys.columns AS sc ON sc.object_id = so.object_id\r\n" + 
								"INNER JOIN [" + strObjectDatabaseTmp + "].sys.index_columns AS ic ON ic.object_id = sc.object_id AND ic.column_id = sc.column_id AND ic.index_id = i.index_id\r\n" + 
								"WHERE so.type = 'U'\r\n" + 
								"    AND i.type <> 0 -- Exclude heaps\r\n" + 
								"    AND so.NAME <> 'sysdiagrams'      \r\n" + 
								"AND S.NAME = '" + strObjectSchemaTmp + "'\r\n" + 
								"AND SO.NAME = '" + strObjectTableNameTmp.replace("'", "''") + "'\r\n" + 
								"ORDER BY I.NAME, IC.KEY_ORDINAL");
						
					} else	{
						
						blnGeneric = true;
						rs = dbMetadata.getIndexInfo(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, false, true);
						
					}
					
					String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "") + (blnTable ? "tables." + strObjectTableNameTmp + "." : "views." + strObjectTableNameTmp + ".");
					
					while (rs.next())	{
						
						LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
						
						String strIndexType = "";
						
						if (blnGeneric)	{
							
							if (rs.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic)	{
								strIndexType = "STATISTICS";
							} else if (rs.getShort("TYPE") == DatabaseMetaData.tableIndexClustered)	{
								strIndexType = "CLUSTERED";
							} else if (rs.getShort("TYPE") == DatabaseMetaData.tableIndexHashed)	{
								strIndexType = "HASHED";
							} else	{
								strIndexType = "OTHER";
							}
							
						} else	{
							strIndexType = rs.getString("TYPE");
						}
						
						if (rs.getString("INDEX_NAME") != null)	{
							
							lstObjectValuesTmp.put("title", rs.getString("INDEX_NAME") == null ? "IDX_" + rs.getString("COLUMN_NAME") : rs.getString("INDEX_NAME"));
							lstObjectValuesTmp.put("key", strPrefixObjectTmp + "indexes." + (rs.getString("INDEX_NAME") == null ? "IDX_" + rs.getString("COLUMN_NAME") : rs.getString("INDEX_NAME")));
							lstObjectValuesTmp.put("column_name", rs.getString("COLUMN_NAME"));
							lstObjectValuesTmp.put("table_schema", rs.getString("TABLE_SCHEM"));
							lstObjectValuesTmp.put("table_name", rs.getString("TABLE_NAME"));
							lstObjectValuesTmp.put("non_unique", rs.getString("NON_UNIQUE"));
							lstObjectValuesTmp.put("index_qualifier", rs.getString("INDEX_QUALIFIER") == null ? "" : rs.getString("INDEX_QUALIFIER"));
							lstObjectValuesTmp.put("index_type", strIndexType);
							lstObjectValuesTmp.put("ordinal_position", rs.getString("ORDINAL_POSITION"));
							lstObjectValuesTmp.put("asc_or_desc", rs.getString("ASC_OR_DESC") == null ? "" : rs.getString("ASC_OR_DESC"));
							lstObjectValuesTmp.put("cardinality", rs.getString("CARDINALITY") == null ? "" : rs.getString("CARDINALITY"));
							lstObjectValuesTmp.put("pages", rs.getString("PAGES") == null ? "" : rs.getString("PAGES"));
							lstObjectValuesTmp.put("filter_condition", rs.getString("FILTER_CONDITION") == null ? "" : rs.getString("FILTER_CONDITION"));
							
							lstObjectTmp.add(lstObjectValuesTmp);
							
						}
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.indexOf(".tables.") > -1 || strParentObject.indexOf(".views.") > -1 || strParentObject.indexOf(".materialized_views.") > -1) && strParentObject.endsWith(".privileges"))	{	// Busca por Priviliges de tabelas e views
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnTable = strParentObject.indexOf(".tables.") > -1;
				boolean blnMaterializedView = strParentObject.indexOf(".materialized_views.") > -1;
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null, strObjectTableNameTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView? 20 : 7))).split(".privileges")[0];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView? 20 : 7))).split(".privileges")[0];
				} else if (blnDatabase && !blnSchema)	{
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".privileges")[0];
				}
				
				try	{
					
					rs = dbMetadata.getTablePrivileges(strDefaultDatabase, strDefaultSchema, strObjectTableNameTmp);
					
					String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "") + (blnTable ? "tables." + strObjectTableNameTmp + "." : "views." + strObjectTableNameTmp + ".");
					
					while (rs.next())	{
						
						LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesTmp.put("title", rs.getString("GRANTEE"));
						lstObjectValuesTmp.put("key", strPrefixObjectTmp + "privileges." + rs.getString("GRANTEE"));
						lstObjectValuesTmp.put("table_schema", rs.getString("TABLE_SCHEM"));
						lstObjectValuesTmp.put("table_name", rs.getString("TABLE_NAME"));
						lstObjectValuesTmp.put("grantor", rs.getString("GRANTOR"));
						lstObjectValuesTmp.put("privileges", rs.getString("PRIVILEGE"));
						lstObjectValuesTmp.put("is_grantable", rs.getString("IS_GRANTABLE"));
						
						lstObjectTmp.add(lstObjectValuesTmp);
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.indexOf(".tables.") > -1 || strParentObject.indexOf(".views.") > -1 || strParentObject.indexOf(".materialized_views.") > -1) && strParentObject.endsWith(".primary_foreign_key"))	{	// Busca por Constraints de tabelas e views
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnTable = strParentObject.indexOf(".tables.") > -1;
				boolean blnMaterializedView = strParentObject.indexOf(".materialized_views.") > -1;
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null, strObjectTableNameTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView? 20 : 7))).split(".primary_foreign_key")[0];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView? 20 : 7))).split(".primary_foreign_key")[0];
				} else if (blnDatabase && !blnSchema)	{
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".primary_foreign_key")[0];
				}
				
				try	{
					
					boolean blnGeneric = false;
					
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
						
						try	{
							
							rs = stmt.executeQuery("SELECT null FKTABLE_CAT, tc.constraint_schema FKTABLE_SCHEM,tc.table_name FKTABLE_NAME,tc.constraint_name FK_NAME,tc.constraint_type, kcu.column_name FKCOLUMN_NAME,kcu.referenced_table_name PKTABLE_NAME,kcu.referenced_column_name PKCOLUMN_NAME,rc.update_rule,rc.delete_rule\r\n" + 
									"FROM information_schema.table_constraints tc\r\n" + 
									"inner JOIN information_schema.key_column_usage kcu\r\n" + 
									"ON tc.constraint_catalog = kcu.constraint_catalog\r\n" + 
									"AND tc.constraint_schema = kcu.constraint_schema\r\n" + 
									"AND tc.constraint_name = kcu.constraint_name\r\n" + 
									"AND tc.table_name = kcu.table_name\r\n" + 
									"LEFT JOIN information_schema.referential_constraints rc\r\n" + 
									"ON tc.constraint_catalog = rc.constraint_catalog\r\n" + 
									"AND tc.constraint_schema = rc.constraint_schema\r\n" + 
									"AND tc.constraint_name = rc.constraint_name\r\n" + 
									"AND tc.table_name = rc.table_name\r\n" + 
									"LEFT JOIN information_schema.COLUMNS c\r\n" + 
									"ON kcu.constraint_schema = c.table_schema\r\n" + 
									"AND kcu.table_name = c.table_name\r\n" + 
									"AND kcu.column_name = c.column_name\r\n" + 
									"WHERE tc.constraint_schema = '" + strObjectDatabaseTmp + "' and tc.table_name = '" + strObjectTableNameTmp + "' ORDER BY 1,2,3,5");
							
						} catch (Exception ex)	{
							
							throw ex;
							
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY"))	{
						
						rs = stmt.executeQuery("SELECT\r\n" + 
								"\ttc.constraint_catalog FKTABLE_CAT,\r\n" + 
								"    tc.constraint_schema FKTABLE_SCHEM, \r\n" + 
								"    tc.table_name FKTABLE_NAME,\r\n" + 
								"    tc.constraint_name FK_NAME,     \r\n" + 
								"    kcu.column_name FKCOLUMN_NAME, \r\n" + 
								"    tc.constraint_type,\r\n" + 
								"    ccu.table_name AS PKTABLE_NAME ,\r\n" + 
								"    ccu.column_name AS PKCOLUMN_NAME \r\n" + 
								"FROM `" + strDefaultDatabase + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.TABLE_CONSTRAINTS` AS tc \r\n" + 
								"LEFT OUTER JOIN `" + strDefaultDatabase + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.KEY_COLUMN_USAGE` AS kcu \r\n" + 
								"    ON tc.constraint_name = kcu.constraint_name \r\n" + 
								"    AND tc.table_schema = kcu.table_schema \r\n" + 
								"    AND tc.table_catalog = kcu.table_catalog \r\n" + 
								"LEFT OUTER JOIN `" + strDefaultDatabase + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE` AS ccu \r\n" + 
								"    ON ccu.constraint_name = tc.constraint_name \r\n" + 
								"WHERE tc.constraint_type NOT IN ('CHECK') \r\n" + 
								"AND tc.constraint_catalog='" + strObjectDatabaseTmp + "' \r\n" + 
								"AND tc.constraint_schema='" + strObjectSchemaTmp + "' \r\n" + 
								"    AND tc.table_name='" + strObjectTableNameTmp + "' \r\n" + 
								"ORDER BY 1,2,3,4,5");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
						
						rs = stmt.executeQuery("SELECT CURRENT SERVER AS table_cat, A.TABSCHEMA AS table_schema, a.TABNAME AS table_name, A.CONSTNAME FK_NAME, \r\n" + 
								"\t   C.COLNAME FKCOLUMN_NAME, A.TYPE constraint_type, C.TABNAME PKTABLE_NAME, C.COLNAME PKCOLUMN_NAME \r\n" + 
								"FROM SYSCAT.TABCONST A \r\n" + 
								"LEFT OUTER JOIN SYSCAT.REFERENCES B ON A.TABSCHEMA = B.TABSCHEMA AND A.TABNAME = B.TABNAME AND A.CONSTNAME = B.CONSTNAME \r\n" + 
								"LEFT OUTER JOIN SYSCAT.KEYCOLUSE C ON A.TABSCHEMA = C.TABSCHEMA AND A.TABNAME = C.TABNAME AND A.CONSTNAME = C.CONSTNAME \r\n" + 
								"LEFT OUTER JOIN SYSCAT.KEYCOLUSE D ON B.REFTABSCHEMA = D.TABSCHEMA AND B.REFTABNAME = D.TABNAME AND B.REFKEYNAME = D.CONSTNAME AND C.COLSEQ = D.COLSEQ \r\n" + 
								"WHERE A.TABSCHEMA = '" + strObjectSchemaTmp + "' AND A.TABNAME = '" + strObjectTableNameTmp + "' \r\n" + 
								"ORDER BY 1,2,3,4,5");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						rs = stmt.executeQuery("SELECT tc.CONSTRAINT_CATALOG FKTABLE_CAT, tc.CONSTRAINT_SCHEMA FKTABLE_SCHEM, tc.TABLE_NAME FKTABLE_NAME, tc.CONSTRAINT_NAME FK_NAME, c.COLUMN_NAME FKCOLUMN_NAME, tc.CONSTRAINT_TYPE, t2.TABLE_NAME AS PKTABLE_NAME, t2.COLUMN_NAME AS PKCOLUMN_NAME\r\n" + 
								"FROM [" + strObjectDatabaseTmp + "].INFORMATION_SCHEMA.COLUMNS c\r\n" + 
								"LEFT JOIN [" + strObjectDatabaseTmp + "].INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE ccu ON c.COLUMN_NAME = ccu.COLUMN_NAME AND c.TABLE_NAME = ccu.TABLE_NAME\r\n" + 
								"INNER JOIN [" + strObjectDatabaseTmp + "].INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc ON ccu.CONSTRAINT_NAME = tc.CONSTRAINT_NAME\r\n" + 
								"LEFT JOIN (SELECT  ccu1.TABLE_NAME, ccu1.COLUMN_NAME, rc.UNIQUE_CONSTRAINT_NAME, rc.CONSTRAINT_NAME\r\n" + 
								"FROM [" + strObjectDatabaseTmp + "].INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS rc \r\n" + 
								"LEFT JOIN [" + strObjectDatabaseTmp + "].INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE ccu1 ON ccu1.CONSTRAINT_NAME = rc.UNIQUE_CONSTRAINT_NAME)t2\r\n" + 
								"ON ccu.CONSTRAINT_NAME = t2.CONSTRAINT_NAME\r\n" + 
								"WHERE c.TABLE_SCHEMA = '" + strObjectSchemaTmp + "' and c.TABLE_NAME = '" + strObjectTableNameTmp.replace("'", "''") + "'\r\n" +
								"ORDER BY 1,2,3,4,5");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL"))	{
						
						rs = stmt.executeQuery("SELECT\r\n" + 
								"\ttc.constraint_catalog FKTABLE_CAT,\r\n" + 
								"    tc.constraint_schema FKTABLE_SCHEM, \r\n" + 
								"    tc.table_name FKTABLE_NAME,\r\n" + 
								"    tc.constraint_name FK_NAME,     \r\n" + 
								"    kcu.column_name FKCOLUMN_NAME, \r\n" + 
								"    tc.constraint_type,\r\n" + 
								"    ccu.table_name AS PKTABLE_NAME ,\r\n" + 
								"    ccu.column_name AS PKCOLUMN_NAME \r\n" + 
								"FROM " + strObjectDatabaseTmp + ".information_schema.table_constraints AS tc \r\n" + 
								"LEFT OUTER JOIN " + strObjectDatabaseTmp + ".information_schema.key_column_usage AS kcu \r\n" + 
								"    ON tc.constraint_name = kcu.constraint_name \r\n" + 
								"    AND tc.table_schema = kcu.table_schema \r\n" + 
								"LEFT OUTER JOIN " + strObjectDatabaseTmp + ".information_schema.constraint_column_usage AS ccu \r\n" + 
								"    ON ccu.constraint_name = tc.constraint_name \r\n" + 
								"WHERE tc.constraint_type NOT IN ('CHECK') \r\n" + 
								"AND tc.constraint_schema='" + strObjectSchemaTmp + "' \r\n" + 
								"    AND tc.table_name='" + strObjectTableNameTmp + "' \r\n" + 
								"ORDER BY 1,2,3,4,5");
						
					} else	{
						
						blnGeneric = true;
						
						rs = dbMetadata.getPrimaryKeys(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp);
						
						String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "") + (blnTable ? "tables." + strObjectTableNameTmp + "." : "views." + strObjectTableNameTmp + ".");
						
						// Gera a lista de primary keys
						while (rs.next())	{
							
							LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
							
							lstObjectValuesTmp.put("title", rs.getString("PK_NAME"));
							lstObjectValuesTmp.put("key", strPrefixObjectTmp + "constraints." + rs.getString("PK_NAME"));
							
							try {
								lstObjectValuesTmp.put("column_name", rs.getString("column_name"));
							} catch (SQLException ex)	{
								lstObjectValuesTmp.put("column_name", rs.getString("COLUMN_NAME"));
							}
							lstObjectValuesTmp.put("constraint_type", "PRIMARY KEY");
							lstObjectValuesTmp.put("referenced_table_name", rs.getString("TABLE_NAME"));
							try {
								lstObjectValuesTmp.put("referenced_column_name", rs.getString("column_name"));
							} catch (SQLException ex)	{
								lstObjectValuesTmp.put("referenced_column_name", rs.getString("COLUMN_NAME"));
							}
							
							lstObjectTmp.add(lstObjectValuesTmp);

						}
						
						rs.close(); rs = null;
						
						rs = dbMetadata.getImportedKeys(strDefaultDatabase, strDefaultSchema, strObjectTableNameTmp);
						
					}
					
					String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "") + (blnTable ? "tables." + strObjectTableNameTmp + "." : "views." + strObjectTableNameTmp + ".");
					
					// Gera a lista de constraints
					while (rs.next())	{
						
						LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesTmp.put("title", rs.getString("FK_NAME"));
						lstObjectValuesTmp.put("key", strPrefixObjectTmp + "constraints." + rs.getString("FK_NAME"));
						
						lstObjectValuesTmp.put("column_name", rs.getString("FKCOLUMN_NAME"));
						
						lstObjectValuesTmp.put("constraint_type", blnGeneric ? "FOREIGN KEY" : rs.getString("constraint_type"));
						
						lstObjectValuesTmp.put("referenced_table_name", (rs.getString("PKTABLE_NAME") != null && !rs.getString("PKTABLE_NAME").equals("")) ? rs.getString("PKTABLE_NAME") : rs.getString("FKTABLE_NAME"));
						lstObjectValuesTmp.put("referenced_column_name", (rs.getString("PKCOLUMN_NAME") != null && !rs.getString("PKCOLUMN_NAME").equals("")) ? rs.getString("PKCOLUMN_NAME") : rs.getString("FKCOLUMN_NAME"));
						
						lstObjectTmp.add(lstObjectValuesTmp);

					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex2)	{
					logger.error("Error - " + ex2.toString());
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.indexOf(".procedures.") > -1 || strParentObject.indexOf(".packages.") > -1 || strParentObject.indexOf(".functions.") > -1) && strParentObject.endsWith(".ddl"))	{	// Pega o DDL da procedure
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnProcedure = strParentObject.indexOf(".procedures.") > -1;
				boolean blnFunction = strParentObject.indexOf(".functions.") > -1;
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null, strObjectTableNameTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnProcedure ? ".procedures." : (blnFunction ? ".functions." : ".packages.")) + (blnProcedure ? 12 : (blnFunction ? 11 : 10))).split(".ddl")[0];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnProcedure ? ".procedures." : (blnFunction ? ".functions." : ".packages.")) + (blnProcedure ? 12 : (blnFunction ? 11 : 10))).split(".ddl")[0];
				} else if (blnDatabase && !blnSchema)	{
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnProcedure ? ".procedures." : (blnFunction ? ".functions." : ".packages.")) + (blnProcedure ? 12 : (blnFunction ? 11 : 10))).split(".ddl")[0];
				}
				
				// Executa a query para retornar o DDL
				try	{
					
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
						
						rs = stmt.executeQuery("show create " + (blnProcedure ? "procedure" : (blnFunction ? "function" : "package")) + " `" + strObjectDatabaseTmp + "`.`" + strObjectTableNameTmp + "`");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						rs = stmt.executeQuery("SELECT a.name,\r\n" + 
								"       b.name AS schema_name,\r\n" + 
								"       object_definition(a.object_id),  \r\n" + 
								"       a.type_desc\r\n" + 
								"FROM " + strObjectDatabaseTmp + ".sys.objects a\r\n" + 
								"INNER JOIN " + strObjectDatabaseTmp +".sys.schemas b ON a.schema_id = b.schema_id\r\n" + 
								"WHERE a.TYPE_DESC IN (" + (blnProcedure ? "'SQL_STORED_PROCEDURE'" : (blnFunction ? "'SQL_SCALAR_FUNCTION','SQL_TABLE_VALUED_FUNCTION'" : "")) + ") " + 
								"and b.name = '" + strObjectSchemaTmp + "' and a.name = '" + strObjectTableNameTmp + "'");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
						
						rs = stmt.executeQuery("select dbms_metadata.get_ddl('" + (blnProcedure ? "PROCEDURE" : (blnFunction ? "FUNCTION" : "PACKAGE")) + "','" + strObjectTableNameTmp + "', schema => '" + strObjectSchemaTmp + "') \"DDL_PROCEDURE\" from dual");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA"))	{
						
						rs = stmt.executeQuery("show " + (blnProcedure ? "procedure" : (blnFunction ? "function" : "package")) + " " + strObjectSchemaTmp + "." + strObjectTableNameTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL"))	{
						
						rs = stmt.executeQuery("SELECT n.nspname AS schema_name\r\n" + 
								"     , p.proname AS procedure_name\r\n" + 
								"     , pg_get_functiondef(p.oid)        AS proc_def\r\n" + 
								"\t\t, p.prokind as procedure_type\r\n" + 
								"     , pg_get_function_arguments(p.oid) AS proc_args\r\n" + 
								"     , pg_get_function_result(p.oid)    AS proc_result\r\n" + 
								"\t\t, u.usename as ObjectOwner\r\n" + 
								"FROM   pg_proc p\r\n" + 
								"JOIN   pg_namespace n ON n.oid = p.pronamespace\r\n" + 
								"JOIN   pg_catalog.pg_user u on p.proowner = u.usesysid\r\n" + 
								"WHERE  u.usename = '" + strObjectDatabaseTmp + "' and n.nspname in ('" + strObjectSchemaTmp + "') and p.prokind in (" + (blnProcedure ? "'p'" : (blnFunction ? "'f'" : "'p'")) + ") and p.proname = '" + strObjectTableNameTmp + "'");
						
					}
					
					LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
					
					String strDDLTmp = "";
					
					while (rs.next())	{
						
						if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
							
							strDDLTmp = strDDLTmp + rs.getString(3);
							
						} else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
							
							strDDLTmp = strDDLTmp + rs.getString(3);
							
						} else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
							
							strDDLTmp = strDDLTmp + rs.getString(1);
							
						} else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA"))	{
							
							strDDLTmp = strDDLTmp + (rs.getString(1).startsWith("(") ? " " : "") + rs.getString(1) + (rs.getString(1).startsWith("(") ? " " : "");
							
						} else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL"))	{
							
							strDDLTmp = strDDLTmp + rs.getString(3);
							
						} else	{
							
							strDDLTmp = strDDLTmp + (strDDLTmp.length() > 0 ? "\n" : "") + rs.getString(1);
							
						}
						
					}
					
					rs.close(); rs = null;
					
					if (!mapConnectionTmp.get("tipo-conexao").equals("TERADATA") && !strDDLTmp.startsWith("CREATE"))	{
						// Remove tudo que fica anterior ao CREATE
						strDDLTmp = strDDLTmp.substring(strDDLTmp.indexOf("CREATE"));
					}
					
					lstObjectValuesTmp.put("ddl", strDDLTmp);
					
					lstObjectTmp.add(lstObjectValuesTmp);
					
				} catch (Exception ex2)	{
					
					logger.error("Error - " + ex2.toString());
					
					LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
					lstObjectValuesTmp.put("ddl", "Error - " + ex2.toString());
					
					if (lstObjectTmp != null)	{
						lstObjectTmp.add(lstObjectValuesTmp);
					}
					
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.indexOf(".tables.") > -1 || strParentObject.indexOf(".views.") > -1 || strParentObject.indexOf(".materialized_views.") > -1) && strParentObject.endsWith(".ddl"))	{	// Pega o DDL da tabela ou view
				
				boolean blnGeneric = false;
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnTable = strParentObject.indexOf(".tables.") > -1;
				boolean blnMaterializedView = strParentObject.indexOf(".materialized_views.") > -1;
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null, strObjectTableNameTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".ddl")[0];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".ddl")[0];
				} else if (blnDatabase && !blnSchema)	{
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".ddl")[0];
				}
				
				// Executa a query para retornar o DDL
				try	{
					
					String strDDLViewTmp = null;
					
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
						
						rs = stmt.executeQuery("show create table `" + strObjectDatabaseTmp + "`.`" + strObjectTableNameTmp + "`");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						if (blnTable)	{
							
							rs = stmt.executeQuery(getDDLSQLServerScript(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp));
							
						} else	{
							
							rs = stmt.executeQuery("SELECT OBJECT_DEFINITION(object_id) DDL_TABLE FROM SYS.VIEWS A INNER JOIN SYS.SCHEMAS B ON A.schema_id = B.schema_id WHERE B.NAME = '" + strObjectSchemaTmp + "' AND a.NAME = '" + strObjectTableNameTmp + "'");
							
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA"))	{
						
						rs = stmt.executeQuery("show create table `" + strObjectDatabaseTmp + "`.`" + strObjectSchemaTmp + "`.`" + strObjectTableNameTmp + "`");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
						
						if (blnTable)	{
							
							try	{
								
								rs = stmt.executeQuery("select dbms_metadata.get_ddl('TABLE','" + strObjectTableNameTmp + "', schema => '" + strObjectSchemaTmp + "') \"DDL_TABLE\" from dual");
								
							} catch (Exception ex)	{
								
								logger.error("Error - " + ex.toString());
								blnGeneric = true;
								
								rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
								
							}
							
						} else if (blnMaterializedView)	{
							
							rs = stmt.executeQuery("select v.query \"DDL_TABLE\" from sys.all_mviews v where v.owner = '" + strObjectSchemaTmp + "' and v.mview_name = '" + strObjectTableNameTmp + "'");
							
							if (rs.next())	{
								strDDLViewTmp = rs.getString("DDL_TABLE");
							}
							
							rs.close(); rs = null;
							
							rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
							
						} else	{
							
							rs = stmt.executeQuery("SELECT \"TEXT\" DDL_TABLE FROM ALL_VIEWS WHERE OWNER = '" + strObjectSchemaTmp + "' AND VIEW_NAME = '" + strObjectTableNameTmp + "'");
							
							if (rs.next())	{
								strDDLViewTmp = rs.getString("DDL_TABLE");
							}
							
							rs.close(); rs = null;
							
							rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
							
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA"))	{
						
						if (blnTable)	{
							rs = stmt.executeQuery("show table " + strObjectSchemaTmp + "." + strObjectTableNameTmp);
						} else	{
							rs = stmt.executeQuery("show view " + strObjectSchemaTmp + "." + strObjectTableNameTmp);
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY"))	{
						
						if (blnTable)	{
							rs = stmt.executeQuery("select ddl from `" + strDefaultDatabase + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.TABLES` WHERE TABLE_CATALOG = '"+ strDefaultDatabase +"' and TABLE_SCHEMA = '" + strObjectSchemaTmp + "' AND TABLE_NAME = '" + strObjectTableNameTmp + "'");
						} else	{
							rs = stmt.executeQuery("select view_definition from `" + strDefaultDatabase + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.VIEWS` WHERE TABLE_CATALOG = '"+ strDefaultDatabase +"' and TABLE_SCHEMA = '" + strObjectSchemaTmp + "' AND TABLE_NAME = '" + strObjectTableNameTmp + "'");
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("AWS-REDSHIFT"))	{
						
						rs = stmt.executeQuery("show table " + strDefaultDatabase + "." + strObjectSchemaTmp + "." + strObjectTableNameTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("AWS-ATHENA"))	{
						
						rs = stmt.executeQuery("show create table " + strDefaultDatabase + "." + strObjectSchemaTmp + "." + strObjectTableNameTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
						
						if (blnTable)	{
							
							blnGeneric = true;
							
							rs = stmt.executeQuery("SELECT CURRENT SERVER AS table_cat, a.TABSCHEMA AS table_schema, a.TABNAME AS table_name, a.COLNAME AS column_name, a.COLNO AS ordinal_position, A.DEFAULT column_def, A.TYPENAME AS data_type, A.TYPENAME AS type_name, A.LENGTH column_size, A.SCALE decimal_digits, A.NULLS is_nullable\r\n" + 
									"\t   , A.LENGTH char_octet_length, CASE WHEN A.IDENTITY = 'Y' THEN 'YES' ELSE 'NO' END is_autoincrement, case when a.GENERATED <> '' THEN 'YES' ELSE 'NO' end is_generatedcolumn, CASE WHEN B.TYPE = 'P' THEN 'PRI' ELSE '' END column_key, '' EXTRA, '' generation_expression, A.REMARKS \r\n" + 
									"FROM SYSCAT.COLUMNS A\r\n" + 
									"LEFT OUTER JOIN SYSCAT.TABCONST B ON A.TABSCHEMA = B.TABSCHEMA AND A.TABNAME = B.TABNAME AND A.COLNAME = B.CONSTNAME\r\n" + 
									"LEFT OUTER JOIN SYSCAT.KEYCOLUSE C ON B.TABSCHEMA = C.TABSCHEMA AND B.TABNAME = C.TABNAME AND B.CONSTNAME = B.CONSTNAME\r\n" + 
									"WHERE A.TABSCHEMA = '" + (blnSchema ? strObjectSchemaTmp : "") + "' AND A.TABNAME = '" + strObjectTableNameTmp + "' ORDER BY a.COLNO");
							
						} else	{
							
							rs = stmt.executeQuery("SELECT TEXT DDL_TABLE FROM SYSIBM.SYSVIEWS WHERE CREATOR = '" + (blnSchema ? strObjectSchemaTmp : "") + "' AND NAME = '" + strObjectTableNameTmp + "'");
							
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SNOWFLAKE"))	{
						
						if (blnTable)	{
							
							try	{
								rs = stmt.executeQuery("select get_ddl('TABLE', '" + strDefaultDatabase + "." + strObjectSchemaTmp + "." + strObjectTableNameTmp + "') AS \"DDL_TABLE\" ");
							} catch (SQLException ex)	{
								blnGeneric = true;
								rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
							}
							
						} else	{
							
							try	{
								rs = stmt.executeQuery("select get_ddl('VIEW', '" + strDefaultDatabase + "." + strObjectSchemaTmp + "." + strObjectTableNameTmp + "') AS \"DDL_TABLE\" ");
							} catch (SQLException ex)	{
								blnGeneric = true;
								rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
							}
							
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL"))	{
						
						if (blnTable)	{
							
							// Cria a view temporaria com o DDL da tabela e consulta o resultado
							stmt.executeUpdate(getDDLPostgreSQLScript(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp));
							
							rs = stmt.executeQuery("select table_ddd from tmp_v_table_ddl");
							
						} else	{
							
							if (blnMaterializedView)	{
							
								rs = stmt.executeQuery("select CONCAT('CREATE MATERIALIZED VIEW AS ',v.matviewname,' AS \n ',v.definition) \"DDL_TABLE\" from pg_catalog.\"pg_matviews\" v where schemaname = '" + strObjectSchemaTmp + "' and matviewname = '" + strObjectTableNameTmp + "'");
								
							} else	{
								
								rs = stmt.executeQuery("select CONCAT('CREATE VIEW AS ',table_name,' AS \n ',v.view_definition) \"DDL_TABLE\" from information_schema.\"views\" v where table_schema = '" + strObjectSchemaTmp + "' and table_name = '" + strObjectTableNameTmp + "'");
								
							}
							
						}
						
					} else	{
						
						blnGeneric = true;
						rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
						
					}
					
					LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
					
					String strDDLTmp = "";
					
					HashMap<Integer,String> mapColumns = new HashMap<Integer,String>();
					
					while (rs.next())	{
						
						if (!blnTable && mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
							
							if (!blnMaterializedView && strDDLTmp.equals(""))	{
								strDDLTmp = "CREATE OR REPLACE VIEW " + strObjectSchemaTmp + "." + strObjectTableNameTmp + "\n (" + rs.getString("column_name");
							} else if (blnMaterializedView && strDDLTmp.equals(""))	{
								strDDLTmp = "CREATE OR REPLACE MATERIALIZED VIEW " + strObjectSchemaTmp + "." + strObjectTableNameTmp + "\n (" + rs.getString("column_name");
							} else	{
								strDDLTmp = strDDLTmp + ", " + rs.getString("column_name");
							}
							
						} else if (blnGeneric)	{
							
							String strDataTypeTmp = "";
							
							try	{
								strDataTypeTmp = rs.getString("type_name");
							} catch (SQLException ex)	{
								strDataTypeTmp = rs.getString("TYPE_NAME");
							}
							
							String strColumnSizeTmp = "";
							
							try	{
								strColumnSizeTmp = rs.getString("column_size");
							} catch (SQLException ex)	{
								strColumnSizeTmp = rs.getString("COLUMN_SIZE");
							}
							
							long longColumnSizeTmp = 0L;
							
							try	{
								longColumnSizeTmp = rs.getLong("column_size");
							} catch (SQLException ex)	{
								longColumnSizeTmp = rs.getLong("COLUMN_SIZE");
							}
							
							String strDecimalDigitsTmp = "";
							
							try	{
								strDecimalDigitsTmp = rs.getString("decimal_digits");
							} catch (SQLException ex)	{
								strDecimalDigitsTmp = rs.getString("DECIMAL_DIGITS");
							}
							
							String strColumnNameTmp = "";
							
							try	{
								strColumnNameTmp = rs.getString("column_name");
							} catch (SQLException ex)	{
								strColumnNameTmp = rs.getString("COLUMN_NAME");
							}
							
							int intOrdinalPositionTmp = 0;
							
							try	{
								intOrdinalPositionTmp = rs.getInt("ordinal_position");
							} catch (SQLException ex)	{
								intOrdinalPositionTmp = rs.getInt("ORDINAL_POSITION");
							}
							
							String strIsNullableTmp = "";
							
							try	{
								strIsNullableTmp = rs.getString("is_nullable");
							} catch (SQLException ex)	{
								strIsNullableTmp = rs.getString("IS_NULLABLE");
							}
							
							if (strDataTypeTmp.toLowerCase().equals("serial"))	{
								
								try	{
									strDataTypeTmp = strDataTypeTmp + rs.getString("data_type");
								} catch (SQLException ex)	{
									strDataTypeTmp = rs.getString("DATA_TYPE");
								}
								
								strDataTypeTmp = strDataTypeTmp + rs.getString("data_type");
								
							} else if (strDataTypeTmp.toLowerCase().equals("int identity"))	{
								
								strDataTypeTmp = strDataTypeTmp.replace(" identity", "");
								
							} else if (strDataTypeTmp.toLowerCase().equals("timestamp(6)"))	{
								
								strDataTypeTmp = strDataTypeTmp.replace("(6)", "");
								
							} else if (strColumnSizeTmp != null && (strDataTypeTmp.toLowerCase().equals("varchar") || strDataTypeTmp.toLowerCase().equals("varchar2") || strDataTypeTmp.toLowerCase().equals("nvarchar") || strDataTypeTmp.toLowerCase().equals("nvarchar2") || strDataTypeTmp.toLowerCase().equals("char") || strDataTypeTmp.toLowerCase().equals("nchar") || strDataTypeTmp.toLowerCase().equals("character") || (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY") && strDataTypeTmp.toLowerCase().equals("string"))))	{
								
								strDataTypeTmp = strDataTypeTmp + "(" + strColumnSizeTmp +")";
								
							} else if (strColumnSizeTmp != null && longColumnSizeTmp > 0 && (strDataTypeTmp.toLowerCase().equals("number") || strDataTypeTmp.toLowerCase().equals("decimal")))	{
								
								strDataTypeTmp = strDataTypeTmp + "(" + strColumnSizeTmp + "," + strDecimalDigitsTmp + ")";
								
							}
							
							mapColumns.put(intOrdinalPositionTmp, "\n\t" + strColumnNameTmp + "\t" + strDataTypeTmp + " " + (strIsNullableTmp.equals("YES") ? "NULL" : "NOT NULL") + " ,");
							
						} else	{
							
							if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
								
								strDDLTmp = strDDLTmp + rs.getString(2);
								
							} else	{
								
								strDDLTmp = strDDLTmp + (strDDLTmp.length() > 0 ? "\n" : "") + rs.getString(1);
								
							}
							
						}
						
					}
					
					rs.close(); rs = null;
					
					if (blnGeneric)	{
						
						// Ordena o mapa
						Map<Integer,String> sortedColumns = mapColumns.entrySet().stream().sorted(Map.Entry.comparingByKey()).collect(Collectors.toMap(Map.Entry::getKey,Map.Entry::getValue,(oldValue, newValue) -> oldValue,LinkedHashMap::new));
						
                        // Incluir a lista ordenada no DDL
						for (Integer intColumnTmp : sortedColumns.keySet())	{
							
							if (strDDLTmp.length() == 0)	{
								strDDLTmp = "-- DDL generated by JETL\r\n" + 
										"-- WARNING: It may differ from database DDL\r\n\n";
								
								strDDLTmp = strDDLTmp + "CREATE TABLE " + (blnDatabase ? strObjectDatabaseTmp + "." : "") + (blnSchema ? strObjectSchemaTmp + "." : "") + strObjectTableNameTmp + " (";
							}
							
							strDDLTmp = strDDLTmp + sortedColumns.get(intColumnTmp);
						}
						
						
					}
					
					if (!blnTable && mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
						
						strDDLTmp = strDDLTmp + ")\nAS\n" + strDDLViewTmp;
						
					} else if (blnGeneric)	{
						
						// Adiciona as constraints
						try	{
							
							if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
								
								rs = stmt.executeQuery("SELECT alc.constraint_name,\r\n" + 
										"         CASE alc.constraint_type\r\n" + 
										"            WHEN 'P' THEN 'PRIMARY KEY'\r\n" + 
										"            WHEN 'R' THEN 'FOREIGN KEY'\r\n" + 
										"            WHEN 'U' THEN 'UNIQUE'\r\n" + 
										"            WHEN 'C' THEN 'CHECK'\r\n" + 
										"          END \"constraint_type\",\r\n" + 
										"          alc.DELETE_RULE \"on_delete\",\r\n" + 
										"          CASE alc.deferrable WHEN 'NOT DEFERRABLE' THEN 0 ELSE 1 END \"deferrable\",\r\n" + 
										"          CASE alc.deferred WHEN 'IMMEDIATE' THEN 1 ELSE 0 END \"initially_deferred\",\r\n" + 
										"          alc.search_condition,\r\n" + 
										"          alc.table_name,\r\n" + 
										"          cols.column_name,\r\n" + 
										"          cols.position,\r\n" + 
										"          r_alc.table_name \"references_table\",\r\n" + 
										"          r_cols.column_name \"references_field\",\r\n" + 
										"          r_cols.position \"references_field_position\"\r\n" + 
										"     FROM all_cons_columns cols\r\n" + 
										"LEFT JOIN all_constraints alc\r\n" + 
										"       ON alc.constraint_name = cols.constraint_name\r\n" + 
										"      AND alc.owner = cols.owner\r\n" + 
										"LEFT JOIN all_constraints r_alc\r\n" + 
										"       ON alc.r_constraint_name = r_alc.constraint_name\r\n" + 
										"      AND alc.r_owner = r_alc.owner\r\n" + 
										"LEFT JOIN all_cons_columns r_cols\r\n" + 
										"       ON r_alc.constraint_name = r_cols.constraint_name\r\n" + 
										"      AND r_alc.owner = r_cols.owner\r\n" + 
										"      AND cols.position = r_cols.position\r\n" + 
										"    WHERE alc.constraint_name = cols.constraint_name\r\n" + 
										"      AND alc.owner = '"+ strObjectSchemaTmp +"'\r\n" + 
										"      AND alc.table_name = '"+ strObjectTableNameTmp +"'\r\n" + 
										"ORDER BY CASE WHEN ALC.CONSTRAINT_TYPE = 'P' THEN 1 ELSE 2 END, POSITION, CONSTRAINT_NAME ");
								
								String strConstraintNameTmp = "";
								
								while (rs.next())	{
									
									if (strConstraintNameTmp.equals(""))	{
										
										strDDLTmp = strDDLTmp + 
												"\n\tCONSTRAINT " + rs.getString("constraint_name") + "\t" + ((rs.getString("constraint_type") != null && rs.getString("constraint_type").equals("PRIMARY KEY")) ? "PRIMARY KEY (" + rs.getString("column_name") : "CHECK (" + rs.getString("SEARCH_CONDITION")) + ",";
										
									} else if (!strConstraintNameTmp.equals("") && !strConstraintNameTmp.equals(rs.getString("constraint_name")))	{
										
										strDDLTmp = strDDLTmp.substring(0, strDDLTmp.length() - 1) + ") ,";
										
										strDDLTmp = strDDLTmp + 
												"\n\tCONSTRAINT " + rs.getString("constraint_name") + "\t" + ((rs.getString("constraint_type") != null && rs.getString("constraint_type").equals("PRIMARY KEY")) ? "PRIMARY KEY (" + rs.getString("column_name") : "CHECK (" + rs.getString("SEARCH_CONDITION")) + ",";
										
									} else	{
										
										strDDLTmp = strDDLTmp + ((rs.getString("constraint_type") != null && rs.getString("constraint_type").equals("PRIMARY KEY")) ? rs.getString("column_name") : rs.getString("SEARCH_CONDITION")) + ",";
										
									}
									
									strConstraintNameTmp = rs.getString("constraint_name");
									
								}
								
								if (strConstraintNameTmp != null && !strConstraintNameTmp.equals(""))	{
									strDDLTmp = strDDLTmp.substring(0, strDDLTmp.length() - 1) + ") ,";
								}
								
								rs.close(); rs = null;
								
							}
							
						} catch (Exception ex)	{
							
							logger.error("Error - " + ex.toString());
							
						}
						
						if (strDDLTmp.endsWith(","))	{
							// Remove the ','
							strDDLTmp = strDDLTmp.substring(0, strDDLTmp.length() - 1);
						}
						
						strDDLTmp = strDDLTmp + "\n)" + ";";
						
						// Consulta os indexes dos objetos
						try	{
							
							if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
								
								rs = stmt.executeQuery("SELECT aic.index_name,\r\n" + 
										"          aic.column_name,\r\n" + 
										"          aic.column_position,\r\n" + 
										"          aic.descend,\r\n" + 
										"          aic.table_owner,\r\n" + 
										"          aic.table_name,\r\n" + 
										"          CASE alc.constraint_type\r\n" + 
										"            WHEN 'U' THEN 'UNIQUE'\r\n" + 
										"            WHEN 'P' THEN 'PRIMARY KEY'\r\n" + 
										"            ELSE CASE WHEN alidx.UNIQUENESS = 'UNIQUE' THEN 'UNIQUE' ELSE '' END \r\n" + 
										"          END AS index_type\r\n" + 
										"     FROM all_ind_columns aic\r\n" + 
										"LEFT JOIN all_constraints alc\r\n" + 
										"       ON aic.index_name = alc.constraint_name\r\n" + 
										"      AND aic.table_name = alc.table_name\r\n" + 
										"      AND aic.table_owner = alc.owner\r\n" + 
										"LEFT JOIN ALL_INDEXES alidx \r\n" + 
										"\t  \t  ON aic.INDEX_NAME = alidx.INDEX_NAME \r\n" + 
										"\t     AND aic.table_name = alidx.table_name\r\n" + 
										"\t     AND aic.table_owner = alidx.table_owner\r\n" + 
										"    WHERE aic.table_owner = '"+ strObjectSchemaTmp +"' -- table owner\r\n" + 
										"      and aic.table_name = '"+ strObjectTableNameTmp +"'            -- table name        \r\n" + 
										"    --AND aic.index_name = 'TEST2_FIELD5_IDX' -- index name          \r\n" + 
										" ORDER BY index_name,column_position");
								
								String strIndexNameTmp = "";
								
								while (rs.next())	{
									
									if (strIndexNameTmp.equals(""))	{
										
										strDDLTmp = strDDLTmp + 
												"\n\nCREATE " + (((rs.getString("index_type") != null) && (rs.getString("index_type").equals("PRIMARY KEY") || rs.getString("index_type").equals("UNIQUE"))) ? "UNIQUE " : "") + "INDEX " + rs.getString("index_name") + " ON " + rs.getString("table_owner") + "." + rs.getString("table_name") + "(" + rs.getString("column_name") + ",";
										
									} else if (!strIndexNameTmp.equals("") && !strIndexNameTmp.equals(rs.getString("index_name")))	{
										
										strDDLTmp = strDDLTmp.substring(0, strDDLTmp.length() - 1) + ");\r\n";
										
										strDDLTmp = strDDLTmp + 
												"\nCREATE " + (((rs.getString("index_type") != null) && (rs.getString("index_type").equals("PRIMARY KEY") || rs.getString("index_type").equals("UNIQUE"))) ? "UNIQUE " : "") + "INDEX " + rs.getString("index_name") + " ON " + rs.getString("table_owner") + "." + rs.getString("table_name") + "(" + rs.getString("column_name") + ",";
										
									} else	{
										
										strDDLTmp = strDDLTmp + rs.getString("column_name") + ",";
										
									}
									
									strIndexNameTmp = rs.getString("index_name");
									
								}
								
								if (strIndexNameTmp != null && !strIndexNameTmp.equals(""))	{
									strDDLTmp = strDDLTmp.substring(0, strDDLTmp.length() - 1) + ");";
								}
								
								rs.close(); rs = null;
								
							}
							
						} catch (Exception ex)	{
							
							logger.error("Error - " + ex.toString());
							strDDLTmp = "Error - " + ex.toString();
							
						}
						
					}
					
					lstObjectValuesTmp.put("ddl", strDDLTmp);
					
					lstObjectTmp.add(lstObjectValuesTmp);
					
				} catch (Exception ex2)	{
					
					logger.error("Error - " + ex2.toString());
					
					LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
					lstObjectValuesTmp.put("ddl", "Error - " + ex2.toString());
					
					if (lstObjectTmp != null)	{
						lstObjectTmp.add(lstObjectValuesTmp);
					}
					
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.indexOf(".tables.") > -1 || strParentObject.indexOf(".views.") > -1 || strParentObject.indexOf(".materialized_views.") > -1) && strParentObject.endsWith(".partitions"))	{	// Busca por particoes de tabelas e views
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnTable = strParentObject.indexOf(".tables.") > -1;
				boolean blnMaterializedView = strParentObject.indexOf(".materialized_views.") > -1;
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null, strObjectTableNameTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".partitions")[0];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".partitions")[0];
				} else if (blnDatabase && !blnSchema)	{
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".partitions")[0];
				}
				
				try	{
					
					if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
						
						rs = stmt.executeQuery("SELECT TABLE_OWNER TABLE_SCHEM, TABLE_NAME,PARTITION_NAME, PARTITION_POSITION, HIGH_VALUE, NUM_ROWS, TABLESPACE_NAME, SAMPLE_SIZE, LAST_ANALYZED FROM ALL_TAB_PARTITIONS \r\n" + 
								"WHERE TABLE_OWNER = '" + strObjectSchemaTmp + "' AND TABLE_NAME ='" + strObjectTableNameTmp + "' ORDER BY PARTITION_POSITION");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY"))	{
						
						rs = stmt.executeQuery("SELECT a.table_schema TABLE_SCHEM, a.TABLE_NAME, a.partition_id PARTITION_NAME, null PARTITION_POSITION, null HIGH_VALUE, a.total_rows NUM_ROWS, null TABLESPACE_NAME, a.total_logical_bytes SAMPLE_SIZE, a.last_modified_time LAST_ANALYZED \r\n" + 
								"FROM `" + strObjectDatabaseTmp + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.PARTITIONS` a \r\n" + 
								"WHERE a.table_catalog = '" + strObjectDatabaseTmp + "' AND a.table_schema = '" + strObjectSchemaTmp + "' AND a.table_name ='" + strObjectTableNameTmp + "' AND a.partition_id IS NOT NULL ORDER BY a.partition_id");
						
					}
					
					String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "") + (blnTable ? "tables." + strObjectTableNameTmp + "." : "views." + strObjectTableNameTmp + ".");
					
					while (rs != null && rs.next())	{
						
						LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesTmp.put("title", rs.getString("PARTITION_NAME") == null ? "PART_" + rs.getString("PARTITION_POSITION") : rs.getString("PARTITION_NAME"));
						lstObjectValuesTmp.put("key", strPrefixObjectTmp + "partitions." + (rs.getString("PARTITION_NAME") == null ? "PART_" + rs.getString("PARTITION_POSITION") : rs.getString("PARTITION_NAME")));
						lstObjectValuesTmp.put("table_schema", rs.getString("TABLE_SCHEM"));
						lstObjectValuesTmp.put("table_name", rs.getString("TABLE_NAME"));
						lstObjectValuesTmp.put("partition_position", rs.getString("PARTITION_POSITION"));
						lstObjectValuesTmp.put("high_value", rs.getString("HIGH_VALUE") == null ? "" : rs.getString("HIGH_VALUE"));
						lstObjectValuesTmp.put("num_rows", rs.getString("NUM_ROWS") == null ? "" : rs.getString("NUM_ROWS"));
						lstObjectValuesTmp.put("tablespace_name", rs.getString("TABLESPACE_NAME") == null ? "" : rs.getString("TABLESPACE_NAME"));
						lstObjectValuesTmp.put("sample_size", rs.getString("SAMPLE_SIZE") == null ? "" : rs.getString("SAMPLE_SIZE"));
						lstObjectValuesTmp.put("last_analyzed", rs.getTimestamp("LAST_ANALYZED"));
						
						lstObjectTmp.add(lstObjectValuesTmp);
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				stmt.close(); stmt = null;
				
			}
			
			if (stmt != null && !stmt.isClosed())	{
				stmt.close(); stmt = null;
			}
			
			// Commita a transacao
			if (mapConnectionTmp.get("tipo-conexao").equals("DB2") && connSQL != null && !connSQL.isClosed())	{
				connSQL.commit();
			}
			
			LinkedList<Object> lstResultSet = new LinkedList<Object>();
			lstResultSet.add(lstObjectTmp);
			connectionResult.setLstResultSets(lstResultSet);
			
			strReturn = gson.toJson(lstObjectTmp);
			
		} catch (Exception | OutOfMemoryError | java.lang.NoClassDefFoundError | java.lang.AbstractMethodError  ex)	{
			
			logger.error("Error - " + ex.toString());
			
		}
		
		return strReturn;
		
		} catch (Throwable undeclared$)	{
			throw rethrow$(undeclared$);
		}
	}
	
}
