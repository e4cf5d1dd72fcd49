package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.EncryptUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.update.CheckUpdate;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import org.apache.avro.generic.GenericData;

public class JiangETLPrincipal {

	/** Storage for metaData. */
	DatabaseMetaData dbMetaData = null;

	boolean blnInExecution = false;
	
	boolean blnNextRecordInUse = false;
	
	boolean blnKeepAlive = false;
	
	String strJobName = "";
	
	String strDestinyTable = "";

	String strEncryptType = "";
	
	HashMap<String, String> mapConnection = new HashMap<String, String>();
	
	HashMap<String, String> mapSourceConnection = new HashMap<String, String>();
	
	HashMap<String, String> mapDestinyConnection = new HashMap<String, String>();

	Logger logger;
	JiangUtils jUtils;

	Exception exThread = null;
	
	List<String> lstEncryptColumns = new ArrayList<String>();
	
	interface MapETLColumns {  
		default Object readField(int intFieldCount) { return null; };
		default void writeField(int intFieldCount, PreparedStatement pstmtTmp, Object objTmp) { return; };
		default void writeField(int intFieldCount, HashMap<String,Object> mapRecordMongoDB, Object objTmp) { return; };
		default void writeField(int intFieldCount, GenericData.Record record, Object objTmp, String strFileOutputTmp) { return; };
		default String writeField(int intFieldCount, String strRowTmp, Object objTmp) { return null; };
	}

	/**
	 * Thread para executar copia para o MongoDB.
	 */
	private class thrDataCopyMongoDB extends Thread {

		Connection destinyConnectionTmp;
		int threadId;
		String strSQLInsert;
		String strTthreadName;
		Exception exThread;
		long lastCheckConnection;
		int retryRecord = -1;
		ArrayList<Object[]> lstRecordsTmp = new ArrayList<Object[]>();
		// define date formatter in the ISO date format (for timestamps)
		SimpleDateFormat isoDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

		/**
		 * Escapa o valor para uso dentro de um literal de texto do comando.
		 */
		private String escapeValue(String strValue) {
			StringBuilder sb = new StringBuilder(strValue.length() + 16);
			for (char c : strValue.toCharArray()) {
				switch (c) {
					case '\\': sb.append("\\\\"); break;
					case '"': sb.append("\\\""); break;
					case '\'': sb.append("\\'"); break;
					case '\n': sb.append("\\n"); break;
					case '\r': sb.append("\\r"); break;
					case '\t': sb.append("\\t"); break;
					case '<': sb.append("\\u003c"); break;
					case '>': sb.append("\\u003e"); break;
					default:
						if (c < 0x20 || c == '\u2028' || c == '\u2029') {
							sb.append(String.format("\\u%04x", (int) c));
						} else {
							sb.append(c);
						}
				}
			}
			return sb.toString();
		}

		/**
		 * Método principal da thread.
		 */
		public void run() {

			String strManyRows;
			String strManyRowsOrig;
			String strRowTmp;
			
			Statement st;
			Object[] rsLocal = null;
			HashMap<Integer, Integer> rsLocalMetaData = new HashMap<Integer, Integer>();

			try {

				EncryptUtils encryptUtils = new EncryptUtils();
				int intFieldCount;
				int contador = 0;
				st = destinyConnectionTmp.createStatement();

				for (intFieldCount = 1; intFieldCount <= getColumnCount(); intFieldCount++) {
					rsLocalMetaData.put(intFieldCount, getMetaData().getColumnType(intFieldCount));
				}

				HashMap<String,String> dbLocalMetaData = new HashMap<String,String>(); 
				dbLocalMetaData.put("DatabaseProductName", dbMetaData.getDatabaseProductName());
				dbLocalMetaData.put("DatabaseProductVersion", dbMetaData.getDatabaseProductVersion());

				//Aguardar enquanto nextRecord estiver em uso; a cada 3600 tentativas verificar se o job ainda está em execução
				for(int counterSleeping = 0 ; ; ) {
					
					if(blnNextRecordInUse) {
						sleep(1000);
						
						if(++counterSleeping >= 3600) {
							
							Connection connSQLCheckJobRunning = null;
							try {
								String strSQL = "SELECT B.PSEQ FROM JETL_T_JOB A INNER JOIN JETL_E_JOB_LOG B ON A.JOB_ID = B.JOB_ID AND B.FG_ATV = 'S' AND B.STATUS = 2 WHERE A.JOB_NAME = ?";
								connSQLCheckJobRunning = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
								
								logger.debug("[" + strJobName + "] - Checking Job is running...");
								PreparedStatement stmtCheckJobRunning = connSQLCheckJobRunning.prepareStatement(strSQL);
								stmtCheckJobRunning.setString(1, strJobName);
								ResultSet rsConexaoCheckJobRunning = stmtCheckJobRunning.executeQuery();
								
								boolean blnCheckJobRunning = true;

								if(!rsConexaoCheckJobRunning.next()) {
									blnCheckJobRunning = false;
								}

								rsConexaoCheckJobRunning.close(); rsConexaoCheckJobRunning = null;
								stmtCheckJobRunning.close(); stmtCheckJobRunning = null;

								if(!blnCheckJobRunning) {
									break;
								}

								counterSleeping = 0;
							} catch(SQLException ex) {
								logger.debug("[" + strJobName + "] - Checking Job is running... Error - " + ex.toString());
							} finally {
								if(connSQLCheckJobRunning != null && !connSQLCheckJobRunning.isClosed()) {
									connSQLCheckJobRunning.commit();
									connSQLCheckJobRunning.close();
								}
							}
						}
					} else {
						break;
					}
				}

				rsLocal = nextRecord();

				lastCheckConnection = Calendar.getInstance().getTimeInMillis();

				if(blnKeepAlive) {
					thrHearBeat.setName("thrHearBeat_" + strJobName);
					thrHearBeat.start();
				}

				strManyRowsOrig = strDestinyTable + ".insertMany([";
				strManyRows = strManyRowsOrig;

				HashMap<Integer, MapETLColumns> mapWriteMethod = new HashMap<Integer, MapETLColumns>();
				strRowTmp = "";
				
				while (rsLocal != null) {

					if (exThread != null) {
						try {
							st.close();
						} catch (SQLException ex) {
						}

						st = null;

						throw exThread;
					}

					strRowTmp = strSQLInsert;

					if(mapWriteMethod.size() == 0) {
						for (intFieldCount = 1; intFieldCount <= getColumnCount(); intFieldCount++) {

							if(lstEncryptColumns.size() > 0 && lstEncryptColumns.contains(String.valueOf(intFieldCount))) {
								mapWriteMethod.put(intFieldCount,new MapETLColumns(){
									public String writeField(int intFieldCount, String strRowTmp, Object objTmp) {
										try {
											strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", escapeValue(encryptUtils.encrypt(String.valueOf(objTmp), strEncryptType)));
										} catch(Exception ex) {
											logger.error("Error - " + ex.toString());
										}
										
										return strRowTmp; 
									}
								});
							} else {

								switch (rsLocalMetaData.get(intFieldCount)) {

									case java.sql.Types.DATE: {
										
										mapWriteMethod.put(intFieldCount,new MapETLColumns(){
											public String writeField(int intFieldCount, String strRowTmp, Object objTmp) {
												try {

													if(mapSourceConnection.get("tipo-conexao").equals("ORACLE")) {
														
														if (objTmp == null) {
															strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", "null");
														} else if(objTmp instanceof Date) {
															strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", "ISODate('" + isoDateFormatter.format((Date) objTmp) + "')");
														} else {
															strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", "ISODate('" + isoDateFormatter.format((Timestamp) objTmp) + "')");
														}
													} else {
														if (objTmp == null) {
															strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", "null");
														} else {
															strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", objTmp.toString());
														}
													}
												} catch(Exception ex) {
													logger.error("Error - " + ex.toString());
												}

												return strRowTmp;
											}
										});

										break;
									}

									case java.sql.Types.NUMERIC: {

										mapWriteMethod.put(intFieldCount,new MapETLColumns(){
											public String writeField(int intFieldCount, String strRowTmp, Object objTmp) {
												try {
													if (objTmp == null) {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", "null");
													} else if(mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM")) {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", objTmp.toString());
													} else {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", ((BigDecimal) objTmp).toString());
													}
												} catch(Exception ex) {
													logger.error("Error - " + ex.toString());
												}

												return strRowTmp;
											}
										});
										break;
									}

									case java.sql.Types.DECIMAL:
									case java.sql.Types.INTEGER:
									case java.sql.Types.TINYINT: {

										mapWriteMethod.put(intFieldCount,new MapETLColumns(){
											public String writeField(int intFieldCount, String strRowTmp, Object objTmp) {
												try {
													if (objTmp == null) {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", "null");
													} else {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", objTmp.toString());
													}
												} catch(Exception ex) {
													logger.error("Error - " + ex.toString());
												}

												return strRowTmp;
											}
										});
										break;
									}

									case java.sql.Types.NVARCHAR:
									case java.sql.Types.VARCHAR: {

										mapWriteMethod.put(intFieldCount,new MapETLColumns(){
											public String writeField(int intFieldCount, String strRowTmp, Object objTmp) {
												try {
													if (objTmp == null) {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", "null");
													} else {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", escapeValue(objTmp.toString()));
													}
												} catch(Exception ex) {
													logger.error("Error - " + ex.toString());
												}

												return strRowTmp;
											}
										});
										break;
									}

									case java.sql.Types.CLOB: {

										mapWriteMethod.put(intFieldCount,new MapETLColumns(){
											public String writeField(int intFieldCount, String strRowTmp, Object objTmp) {
												try {
													if (objTmp == null) {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", "null");
													} else {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", escapeValue(objTmp.toString()));
													}
												} catch(Exception ex) {
													logger.error("Error - " + ex.toString());
												}

												return strRowTmp;
											}
										});

										break;
									}

									case java.sql.Types.STRUCT: {

										mapWriteMethod.put(intFieldCount,new MapETLColumns(){
											public String writeField(int intFieldCount, String strRowTmp, Object objTmp) {
												try {
													if (mapSourceConnection.get("tipo-conexao").equals("ORACLE") && mapDestinyConnection.get("tipo-conexao").equals("ORACLE")) {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", objTmp.toString());
													} else if (mapSourceConnection.get("tipo-conexao").equals("ORACLE")) {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", objTmp.toString());
													} else {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", objTmp.toString());
													}
												} catch(Exception ex) {
													logger.error("Error - " + ex.toString());
												}

												return strRowTmp;
											}
										});

										break;
									}

									case java.sql.Types.BLOB: {

										mapWriteMethod.put(intFieldCount,new MapETLColumns(){
											public String writeField(int intFieldCount, String strRowTmp, Object objTmp) {
												try {
													if (objTmp != null) {
														if (mapSourceConnection.get("tipo-conexao").equals("ORACLE") && mapDestinyConnection.get("tipo-conexao").equals("ORACLE")) {
															strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", objTmp.toString());
														} else if (mapSourceConnection.get("tipo-conexao").equals("ORACLE")) {
															strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", objTmp.toString());
														} else {
															strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", objTmp.toString());
														}
													} else {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", "null");
													}
												} catch(Exception ex) {
													logger.error("Error - " + ex.toString());
												}

												return strRowTmp;
											}
										});

										break;
									}

									case java.sql.Types.VARBINARY:
									case java.sql.Types.LONGVARBINARY: {

										mapWriteMethod.put(intFieldCount,new MapETLColumns(){
											public String writeField(int intFieldCount, String strRowTmp, Object objTmp) {
												try {

													if(dbLocalMetaData.get("DatabaseProductName").equals("Microsoft SQL Server") && dbLocalMetaData.get("DatabaseProductName").equals("Microsoft SQL Server")) {

														String strDatabaseProductVersion = CheckUpdate.normalisedVersion(dbLocalMetaData.get("DatabaseProductVersion"), ".", 4);   
														String strMinimumVersion = CheckUpdate.normalisedVersion("10.00.0", ".", 4);

														if(strDatabaseProductVersion.compareTo(strMinimumVersion) < 0) {
															strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", objTmp.toString());
														} else {
															strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", objTmp.toString());
														}
													} else {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", objTmp.toString());
													}
												} catch(Exception ex) {
													logger.error("Error - " + ex.toString());
												}

												return strRowTmp;
											}
										});

										break;
									}

									default: {

										mapWriteMethod.put(intFieldCount,new MapETLColumns(){
											public String writeField(int intFieldCount, String strRowTmp, Object objTmp) {
												try {
													if (objTmp == null) {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", "null");
													} else {
														strRowTmp = strRowTmp.replace("<<JETL:FIELD:" + (intFieldCount - 1) + ">>", escapeValue(objTmp.toString()));
													}
												} catch(Exception ex) {
													logger.error("Error - " + ex.toString());
												}

												return strRowTmp;
											}
										});
										break;
									}
								}
							}
						}
					}

					//Mapeando colunas
					for (intFieldCount = 1; intFieldCount <= getColumnCount(); intFieldCount++) {
						strRowTmp = mapWriteMethod.get(intFieldCount).writeField(intFieldCount, strRowTmp, rsLocal[intFieldCount-1]);
					}

					if(!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") && !mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") && !mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")
							|| (mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")) && getNivelCommit() > 1) {

						if(strManyRows.equals(strManyRowsOrig)) {
							strManyRows += strRowTmp;
						} else {
							strManyRows += "," + strRowTmp;
						}
					} else {

						try {
							if(strManyRows.equals(strManyRowsOrig)) {
								strManyRows += strRowTmp;
							} else {
								strManyRows += "," + strRowTmp;
							}

							strManyRows += "])";

							st.executeUpdate(strManyRows);

							retryRecord = -1;
						} catch (SQLException ex) {

							getLogger().error("[" + threadId + "] - Error - " + ex.toString());

							//Assim que ocorrer uma interrupção de redes, tentar novamente
							if((ex.toString().indexOf("com.microsoft.sqlserver.jdbc.SQLServerException: Read timed out") > -1
									|| ex.toString().indexOf("com.microsoft.sqlserver.jdbc.SQLServerException: Tempo esgotado para conex\u00e3o (Read failed)") > -1
									|| ex.toString().indexOf("Erro de ES: A connection attempt failed because the connected party did not properly respond") > -1
									|| ex.toString().indexOf("com.microsoft.sqlserver.jdbc.SQLServerException: Connection reset by peer: socket write error") > -1
									|| ex.toString().indexOf("java.sql.BatchUpdateException: Read timed out") > -1
									|| ex.toString().indexOf("java.sql.BatchUpdateException: Connection reset by peer: socket write error") > -1
									|| ex.toString().indexOf("java.sql.BatchUpdateException: Connection reset") > -1
									|| ( ex.toString().indexOf("java.sql.BatchUpdateException: Unrecognized") > -1 && ex.toString().indexOf("Sockets error: 0: recv failed") > -1 )
									|| ex.toString().indexOf("java.sql.BatchUpdateException: Tempo esgotado para conex\u00e3o") > -1
									|| ex.toString().indexOf("An I/O error occurred while sending to the backend") > -1
									)
									&& (mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")) && exThread == null && retryRecord == -1) {

								try {
									st.close();
									st = null;
								} catch(Exception ex2) {}

								try {
									destinyConnectionTmp.close();
								} catch(Exception ex2) {}

								Thread.sleep(1000);
								setConnectionTmp();

								st = destinyConnectionTmp.createStatement();
								retryRecord = 0;

								contador = contador - lstRecordsTmp.size();

							} else {

								if(ex.getMessage().indexOf("A lock is not available for ") > -1) {

									while(ex != null && ex.getMessage().indexOf("A lock is not available for ") > -1) {
										sleep(1000);

										try {
											st.execute(strRowTmp);

											ex = null;
										} catch (SQLException ex2) {
											ex = ex2;
										}	
									}

									if(ex != null && ex.getMessage().indexOf("A lock is not available for ") == -1)
										throw ex;
								} else {
									throw ex;
								}
							}
						}
					}

					while(blnNextRecordInUse) {
						sleep(1000);

						if(!blnInExecution)
							break;
					}

					if(this.retryRecord == -1) {
						rsLocal = nextRecord();
						contador++;

						if((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")) && retryRecord == -1 && getNivelCommit() > 1) {
							lstRecordsTmp.add(rsLocal);
						}
					} else {
						if(this.retryRecord < lstRecordsTmp.size()) {
							rsLocal = lstRecordsTmp.get(retryRecord);
							retryRecord++;
						} else {
							this.retryRecord = -1;
							rsLocal = nextRecord();
							contador++;

							if((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")) && retryRecord == -1) {
								lstRecordsTmp.add(rsLocal);
							}
						}
					}

					if((!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") && !mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") && !mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")
							|| (mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL"))
							&& getNivelCommit() > 1 && retryRecord == -1)
							&& contador > 0 && (contador % getNivelCommit() == 0)) {

						try {
							
							getLogger().debug("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] Start executeBatch [" + contador + "]");

							strManyRows += "])";

							st.executeUpdate(strManyRows);

							getLogger().debug("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] End executeBatch [" + contador + "]");
						
							if(!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") && getNivelCommit() >= 1) {									
								if(!mapDestinyConnection.get("tipo-conexao").equals("TERADATA") && !mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")
										|| mapDestinyConnection.get("tipo-conexao").equals("TERADATA") && mapDestinyConnection.get("string-conexao").toUpperCase().indexOf("TYPE=FASTLOAD") == -1) {
									try {
										destinyConnectionTmp.commit();

										retryRecord = -1;
										
										if(mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")) {
											lstRecordsTmp= new ArrayList<Object[]>();
										}
										
										getLogger().info("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] COMMIT [" + contador + "] !!!!");
									} catch(Exception ex) {

										getLogger().error("[" + threadId + "] - Error - " + ex.toString());

										if((ex.toString().indexOf("com.microsoft.sqlserver.jdbc.SQLServerException: Read timed out") > -1
												|| ex.toString().indexOf("com.microsoft.sqlserver.jdbc.SQLServerException: Tempo esgotado para conex\u00e3o (Read failed)") > -1
												|| ex.toString().indexOf("Erro de ES: A connection attempt failed because the connected party did not properly respond") > -1
												|| ex.toString().indexOf("com.microsoft.sqlserver.jdbc.SQLServerException: Connection reset by peer: socket write error") > -1
												|| ex.toString().indexOf("java.sql.BatchUpdateException: Read timed out") > -1
												|| ex.toString().indexOf("java.sql.BatchUpdateException: Connection reset by peer: socket write error") > -1
												|| ex.toString().indexOf("java.sql.BatchUpdateException: Connection reset") > -1
												|| ( ex.toString().indexOf("java.sql.BatchUpdateException: Unrecognized") > -1 && ex.toString().indexOf("Sockets error: 0: recv failed") > -1 )
												|| ex.toString().indexOf("java.sql.BatchUpdateException: Tempo esgotado para conex\u00e3o") > -1
												|| ex.toString().indexOf("An I/O error occurred while sending to the backend") > -1
												)
												&& (mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")) && exThread == null && retryRecord == -1) {

											try {
												st.close();
												st = null;
											} catch(Exception ex2) {}

											try {
												destinyConnectionTmp.close();
											} catch(Exception ex2) {}

											Thread.sleep(1000);
											setConnectionTmp();

											st = destinyConnectionTmp.createStatement();
											retryRecord = 0;

											contador = contador - lstRecordsTmp.size();
										} else {
											throw ex;
										}
									}
								}

								strManyRows = strManyRowsOrig;
							}
						} catch (SQLException ex) {
							getLogger().error("[" + threadId + "] - Error - " + ex.toString());		
							
							if((ex.toString().indexOf("com.microsoft.sqlserver.jdbc.SQLServerException: Read timed out") > -1
									|| ex.toString().indexOf("com.microsoft.sqlserver.jdbc.SQLServerException: Tempo esgotado para conex\u00e3o (Read failed)") > -1
									|| ex.toString().indexOf("Erro de ES: A connection attempt failed because the connected party did not properly respond") > -1
									|| ex.toString().indexOf("com.microsoft.sqlserver.jdbc.SQLServerException: Connection reset by peer: socket write error") > -1
									|| ex.toString().indexOf("java.sql.BatchUpdateException: Read timed out") > -1
									|| ex.toString().indexOf("java.sql.BatchUpdateException: Connection reset by peer: socket write error") > -1
									|| ex.toString().indexOf("java.sql.BatchUpdateException: Connection reset") > -1
									|| ( ex.toString().indexOf("java.sql.BatchUpdateException: Unrecognized") > -1 && ex.toString().indexOf("Sockets error: 0: recv failed") > -1 )
									|| ex.toString().indexOf("java.sql.BatchUpdateException: Tempo esgotado para conex\u00e3o") > -1
									|| ex.toString().indexOf("An I/O error occurred while sending to the backend") > -1
									)
									&& (mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")) && exThread == null && retryRecord == -1) {

								try {
									st.close();
									st = null;
								} catch(Exception ex2) {}

								try {
									destinyConnectionTmp.close();
								} catch(Exception ex2) {}

								Thread.sleep(1000);
								setConnectionTmp();

								st = destinyConnectionTmp.createStatement();
								retryRecord = 0;

								contador = contador - lstRecordsTmp.size();
							} else {
								getLogger().error("[" + strJobName + "][execute] Error - " + ex.toString());

								int countError = 0;
								SQLException exNext = ex;
								while((exNext = exNext.getNextException()) != null && countError <= 10) {
									if(exNext != null) {
										getLogger().error("[" + strJobName + "][execute] Error - " + exNext.toString());
										countError++;
									}
								}

								throw ex;
							}
						}
					}

					if(rsLocal == null) {

						try {

							if(!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") && !mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE")
									|| (mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")) && getNivelCommit() > 1 && retryRecord == -1) {

								if(contador > 0 && (contador % getNivelCommit() != 0)) {

									strManyRows += "])";

									st.executeUpdate(strManyRows);

									if(!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") && !mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {

										try {
											destinyConnectionTmp.commit();

											retryRecord = -1;
											
											if(mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") && retryRecord == -1) {
												lstRecordsTmp= new ArrayList<Object[]>();
											}																	
										} catch(SQLException ex) {
											getLogger().error("[" + threadId + "] - Error - " + ex.toString());

											if((ex.toString().indexOf("com.microsoft.sqlserver.jdbc.SQLServerException: Read timed out") > -1
													|| ex.toString().indexOf("com.microsoft.sqlserver.jdbc.SQLServerException: Tempo esgotado para conex\u00e3o (Read failed)") > -1
													|| ex.toString().indexOf("Erro de ES: A connection attempt failed because the connected party did not properly respond") > -1
													|| ex.toString().indexOf("com.microsoft.sqlserver.jdbc.SQLServerException: Connection reset by peer: socket write error") > -1
													|| ex.toString().indexOf("java.sql.BatchUpdateException: Read timed out") > -1
													|| ex.toString().indexOf("java.sql.BatchUpdateException: Connection reset by peer: socket write error") > -1
													|| ex.toString().indexOf("java.sql.BatchUpdateException: Connection reset") > -1
													|| ( ex.toString().indexOf("java.sql.BatchUpdateException: Unrecognized") > -1 && ex.toString().indexOf("Sockets error: 0: recv failed") > -1 )
													|| ex.toString().indexOf("java.sql.BatchUpdateException: Tempo esgotado para conex\u00e3o") > -1
													|| ex.toString().indexOf("An I/O error occurred while sending to the backend") > -1
													)
													&& (mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")) && exThread == null && retryRecord == -1) {

												try {
													st.close();
													st = null;
												} catch(Exception ex2) {}

												try {
													destinyConnectionTmp.close();
												} catch(Exception ex2) {}

												Thread.sleep(1000);
												setConnectionTmp();

												st = destinyConnectionTmp.createStatement();
												retryRecord = 0;

												contador = contador - lstRecordsTmp.size();

												rsLocal = lstRecordsTmp.get(retryRecord);
												retryRecord++;
											} else {
												getLogger().error("[" + strJobName + "][execute] Error - " + ex.toString());

												int countError = 0;
												SQLException exNext = ex;
												while((exNext = exNext.getNextException()) != null && countError <= 10) {
													if(exNext != null) {
														getLogger().error("[" + strJobName + "][execute] Error - " + exNext.toString());
														countError++;
													}
												}

												throw ex;
											}
										}
									}
								} else if(contador > 0 && mapDestinyConnection.get("tipo-conexao").equals("TERADATA") && mapDestinyConnection.get("string-conexao").toUpperCase().indexOf("TYPE=FASTLOAD") > -1 && retryRecord == -1) {
									destinyConnectionTmp.commit();
								}
							}

							addDestinyCount(contador);

							getLogger().info("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - COMMIT FINAL [" + contador + "] !!!!!");
						} catch (Exception ex) {
							getLogger().error("[" + threadId + "] - Error - " + ex.toString());

							if((ex.toString().indexOf("com.microsoft.sqlserver.jdbc.SQLServerException: Read timed out") > -1
									|| ex.toString().indexOf("com.microsoft.sqlserver.jdbc.SQLServerException: Tempo esgotado para conex\u00e3o (Read failed)") > -1
									|| ex.toString().indexOf("Erro de ES: A connection attempt failed because the connected party did not properly respond") > -1
									|| ex.toString().indexOf("com.microsoft.sqlserver.jdbc.SQLServerException: Connection reset by peer: socket write error") > -1
									|| ex.toString().indexOf("java.sql.BatchUpdateException: Read timed out") > -1
									|| ex.toString().indexOf("java.sql.BatchUpdateException: Connection reset by peer: socket write error") > -1
									|| ex.toString().indexOf("java.sql.BatchUpdateException: Connection reset") > -1
									|| ( ex.toString().indexOf("java.sql.BatchUpdateException: Unrecognized") > -1 && ex.toString().indexOf("Sockets error: 0: recv failed") > -1 )
									|| ex.toString().indexOf("java.sql.BatchUpdateException: Tempo esgotado para conex\u00e3o") > -1
									|| ex.toString().indexOf("An I/O error occurred while sending to the backend") > -1
									)
									&& (mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")) && exThread == null && retryRecord == -1) {

								try {
									st.close();
									st = null;
								} catch(Exception ex2) {}

								try {
									destinyConnectionTmp.close();
								} catch(Exception ex2) {}

								Thread.sleep(1000);
								setConnectionTmp();

								st = destinyConnectionTmp.createStatement();
								retryRecord = 0;

								contador = contador - lstRecordsTmp.size();

								rsLocal = lstRecordsTmp.get(retryRecord);
								retryRecord++;
							} else {
								throw ex;
							}
						}
					}
				}

			} catch (SQLException ex) {
				SQLException exOrig = ex;
				getLogger().error("[" + strJobName + "][execute] Error - " + ex.toString());

				if(mapDestinyConnection.get("tipo-conexao").equals("TERADATA") || mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL")) {

					boolean blnError = false;

					while(ex != null) {
						if(getExThread() == null || getExThread().toString().equals("[" + threadId + "] - Error - " + ex.toString())) {

							//Erros ignorados (Teradata) e lote vazio
							if(ex.getErrorCode() != 1382 && ex.getErrorCode() != 1338 && ex.getErrorCode() != 1339 && !ex.getMessage().equals("[SQLState HY000] The batch is empty.")) {
								getLogger().error("[" + strJobName + "][execute] Error - " + ex.toString());

								blnError = true;
							}
						}

						ex = ex.getNextException();
					}

					if(blnError) {
						addErrorCount(1);
						if(!getSkipRecordWithError()) {
							interrupt();
							setExThread(new Exception("[" + threadId + "] - Error - " + exOrig.toString()));
						}
					}

				} else {
					if(getExThread() == null || getExThread().toString().equals("[" + threadId + "] - Error - " + ex.toString())) {
						getLogger().error("[" + threadId + "] - Error - " + ex.toString());

						addErrorCount(1);

						if(!getSkipRecordWithError()) {
							interrupt();
							setExThread(new Exception("[" + threadId + "] - Error - " + ex.toString()));
						}
					}
				}
			} catch (Exception ex) {
				getLogger().error("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error - " + ex.toString());
				addErrorCount(1);

				if(!getSkipRecordWithError()) {
					interrupt();
					setExThread(new Exception("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error - " + ex.toString()));
				}
			} catch (OutOfMemoryError ex) {
				getLogger().error("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error - " + ex.toString());
				addErrorCount(1);

				if(!getSkipRecordWithError()) {
					interrupt();
					setExThread(new Exception("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error - " + ex.toString()));
				}
			} finally {
				try {

					getLogger().info("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - End Session.");

					try {
						if(blnKeepAlive) {
							thrHearBeat.interrupt();
						}
					} catch(Exception ex) {							
					}

					try {
						if(!destinyConnectionTmp.isClosed()) {
							if(!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") && !mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY") && !mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") && !mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")
									|| (mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")) && getNivelCommit() > 1) {
								destinyConnectionTmp.commit();
							}

							destinyConnectionTmp.close();
						}
					} catch(Exception ex) {							
					}

					addFinishedThread(strTthreadName);
				} catch (SQLException ex) {
					getLogger().error("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error (Finally) - " + ex.toString());

					interrupt();
					setExThread(
							new Exception("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error (Finally) - " + ex.toString() + "."));
				} catch (Exception ex) {
					getLogger().error("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error (Finally) - " + ex.toString());

					interrupt();
					setExThread(
							new Exception("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error (Finally) - " + ex.toString()));
				} catch (OutOfMemoryError ex) {
					getLogger().error("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error (Finally) - " + ex.toString());

					interrupt();
					setExThread(
							new Exception("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error (Finally) - " + ex.toString()));
				}
			}
		}
	}
}
