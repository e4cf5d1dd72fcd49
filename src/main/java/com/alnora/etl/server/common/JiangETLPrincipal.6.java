package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.AWSS3Utils;
import com.alnora.etl.common.BigQueryUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.update.CheckUpdate;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import org.apache.avro.generic.GenericData;

/**
 * Coordinates one ETL job: worker threads pull rows one at a time from a single shared source
 * cursor, report their counts back here, and the last thread to finish does the cleanup.
 */
public class JiangETLPrincipal {
	Connection destinyConnection, sourceConnection;
	long startTime, startTimeIdle;
	HashMap<String,Thread> mapThrDataCopy = new HashMap<String,Thread>();
	ResultSet rs = null;
	ResultSetMetaData rsMetaData = null;
	ResultSetMetaData rsMetaDataDestiny = null;

	int finishedThreadCount = 0, intColumnCount = 0, intCommitSize = 10000,
		intDestinyCount = 0, intErrorCount = 0, intSourceCount = 0,
		intExclusionCount = 0, intJobTimeoutMinutes = 0, intJobTimeoutIdleMinutes = 0, intThreadAmount = 30, 
		intDestinyTemporaryConnectionId = 0;
	boolean blnInExecution = false, blnNextRecordInUse = false, blnDebug = false, 
		blnExportLoad = false, blnSkipRecordsWithError = false;
	String strETLName = "", strJobName = "", strOrigDestinyTemporaryPath = "";
	HashMap<String, String> mapConnection = new HashMap<String,String>(), 
							mapSourceConnection = new HashMap<String,String>(), 
							mapDestinyConnection = new HashMap<String,String>();
	Logger logger;
	Exception exThread = null;
	HashMap<String, String> dbLocalMetaDataSource = new HashMap<String,String>(); 
	HashMap<Integer, Integer> rsLocalMetaDataDestiny = new HashMap<Integer, Integer>(); 
	HashMap<Integer, MapETLColumns> mapReadMethod = new HashMap<Integer, MapETLColumns>();
	File dirExportLoadDirTmp;

	// Per-column read/write strategy, selected by the column's SQL type
	interface MapETLColumns {
		default Object readField(int intFieldCount) {
			return null;
		}

		default void writeField(int intFieldCount, PreparedStatement pstmtTmp, Object objValue) {}

		default void writeField(int intFieldCount, HashMap<String, Object> rowContent, Object objValue) {}

		default void writeField(int intFieldCount, GenericData.Record record, Object objValue, String strFileOutputTmp) {}

		default String writeField(int intFieldCount, String strRowTmp, Object objValue) {
			return null;
		}
	}
	
	/**
	 * Keeps the first reported exception. The one exception is a NullPointerException, which a
	 * later, more informative error may replace. The job is stopped on every call, outside the
	 * lock.
	 */
	public void setExThread(Exception ex) {
		synchronized (this) {
			if (exThread == null || exThread instanceof NullPointerException) {
				exThread = ex;
			}
		}
		stopETLPrincipal(true);
	}
	
	public Exception getExThread() {
		return exThread;
	}
	
	public int getDestinyCount() {
		return intDestinyCount;
	}
	
	public int getErrorCount() {
		return intErrorCount;
	}
	
	public void setSourceCount(int _intSourceCount) {
		intSourceCount = _intSourceCount;
	}
	
	public int getSourceCount() {
		return intSourceCount;
	}
	
	public int getExclusionCount() {
		return intExclusionCount;
	}
	
	/**
	 * Workers call this concurrently, so the addition is synchronized to avoid losing increments.
	 */
	public void addDestinyCount(int _intDestinyCount) {
		synchronized(this) {
			intDestinyCount += _intDestinyCount;
		}
	}
	
	public void addErrorCount(int _intErrorCount) {
		synchronized(this) {
			intErrorCount += _intErrorCount;
		}
	}

	/**
	 * Hands the next source row to a caller, or returns null when the cursor is exhausted. The
	 * whole fetch and read runs under the lock, so each row goes to exactly one worker. If an
	 * error has already been recorded, it is thrown here instead. rs.next() runs before the error
	 * check, so one extra row is consumed in that case.
	 */
	public Object[] nextRecord() throws Exception {
		Object[] rsShared = new Object[intColumnCount];
		synchronized (this) {
			blnNextRecordInUse = true;
			try {
				if (rs.next() && exThread == null) {
					// Counts rows as they are fetched, not rows that were written.
					intSourceCount++;
					int intFieldCount;
					// Inicializa MapReadMethod
					if ( mapReadMethod.size() == 0 ) {
						for( intFieldCount = 1; intFieldCount <= intColumnCount; intFieldCount++ ) {
							switch (rsMetaData.getColumnType(intFieldCount)) {
								// Every reader swallows its exception and returns null. A column
								// that fails to read is passed on as SQL NULL rather than aborting
								// the row.
								case 12:
									mapReadMethod.put( intFieldCount, new MapETLColumns() {
										public Object readField(int intFieldCount) {
											try {
												return rs.getString(intFieldCount);
											} catch (Exception ex) {
												return null;
											}
										}}	
									);
									break;
								case -1:
								case -7:
								case 16:
									mapReadMethod.put( intFieldCount, new MapETLColumns() {
										public Object readField(int intFieldCount) {
											try {
												return rs.getObject(intFieldCount);
											} catch (Exception ex) {
												return null;
											}
										}}	
									);
									break;
								case 1111:
									mapReadMethod.put( intFieldCount, new MapETLColumns() {
										public Object readField(int intFieldCount) {
											try {
												// MongoDB values of this type are taken as text;
												// other sources pass the driver object through.
												if ( mapSourceConnection.get("tipo-conexao").equals("MONGODB") ) {
													return ( rs.getString(intFieldCount) != null ? rs.getString(intFieldCount) : null );
												}
												else {
													return rs.getObject(intFieldCount);
												}
											} catch (Exception ex) {
												return null;
											}
										}}	
									);
									break;
								case -9:
									mapReadMethod.put( intFieldCount, new MapETLColumns() {
										public Object readField(int intFieldCount) {
											try {
												return ( rs.getObject(intFieldCount) != null ? rs.getObject(intFieldCount) : null );
											} catch (Exception ex) {
												return null;
											}												
										}
									});
									break;
								// getString is checked first because getInt returns 0 for SQL
								// NULL. This keeps NULL as null instead of turning it into 0.
								case 4:
									mapReadMethod.put( intFieldCount, new MapETLColumns() {
										public Object readField(int intFieldCount) {
											try {
												return ( rs.getString(intFieldCount) != null ? rs.getInt(intFieldCount) : null );
											} catch ( Exception ex ) {
												return null;
											}
										}}
									);
									break;
	    						case 5:
	    							mapReadMethod.put( intFieldCount, new MapETLColumns() {
	    								public Object readField(int intFieldCount) {
	    	    							try {
	    	    								return ( rs.getObject(intFieldCount) != null ? rs.getInt(intFieldCount) : null );
	    	    							} catch ( Exception ex ) {
	    	    								return null;
	    	    							}
	    	    						}}
	    							);
	    							break;
	    						case -6:
	    							mapReadMethod.put( intFieldCount, new MapETLColumns() {
	    								public Object readField(int intFieldCount) {
	    	    							try {
	    	    								return ( rs.getObject(intFieldCount ) != null ? rs.getInt(intFieldCount) : null );
	    	    							} catch( Exception ex ) {
	    	    								return null;
	    	    							}
	    	    						}}
	    							);
	    							break;
	    						case 2:
	    							mapReadMethod.put( intFieldCount, new MapETLColumns() {
	    								public Object readField(int intFieldCount) {
	    	    							try {
	    	    								return rs.getBigDecimal(intFieldCount);
	    	    							} catch( Exception ex ) {
	    	    								return null;
	    	    							}
	    	    						}}
	    							);
	    							break;
								case 3:
									mapReadMethod.put( intFieldCount, new MapETLColumns() {
										public Object readField(int intFieldCount) {
				    						BigDecimal bcReturn;
				    						try {
				    							bcReturn = ( rs.getBigDecimal(intFieldCount) != null ? rs.getBigDecimal(intFieldCount) : null );
				    							return bcReturn;
				    						} catch( Exception ex ) {
				    							return null;
				    						}
									}});
									break;
									
	    				case 7:
	    					mapReadMethod.put( intFieldCount, new MapETLColumns() {
	    						public Object readField(int intFieldCount) {
	    							try {
	    								return rs.getFloat(intFieldCount);
	    							}
	    						    catch( Exception ex ) {
	    						    	return null;
	    						    }
	    						}}	
	    					);
								break;
	    				case 91:
	    					mapReadMethod.put( intFieldCount, new MapETLColumns() {
	    						public Object readField(int intFieldCount) {
	    							try {
	    								// An Oracle DATE can carry a time of day. A midnight time
	    								// (00:00:00) is passed on as a Date; any other time is
	    								// passed on as a Timestamp so the time is not lost.
	    								if (mapSourceConnection.get("tipo-conexao").equals("ORACLE")) {
	    									if(rs.getTime(intFieldCount) == null || rs.getTime(intFieldCount).toString().equals("00:00:00"))
	    										return rs.getDate(intFieldCount);
	    									else
	    										return rs.getTimestamp(intFieldCount);
	    								}
	    								else {
	    									return rs.getObject(intFieldCount);
	    								}
	    							}
	    							catch( Exception ex ) {
	    								return null;
	    							}
								}}	
	    					);
							break;
	    				case 93:
	    					mapReadMethod.put( intFieldCount, new MapETLColumns() {
	    						public Object readField(int intFieldCount) {
	    							try {
	    								return rs.getTimestamp(intFieldCount);
	    							} catch( Exception ex ) {
	    								return null;
	    							}
	    						}}
	    					);
	    					break;
	    				case 2002:
	    					mapReadMethod.put( intFieldCount, new MapETLColumns() {
	    						public Object readField(int intFieldCount) {
	    							try {
	    								if ( mapSourceConnection.get("tipo-conexao").equals("ORACLE") ) {
	    									return rs.getObject(intFieldCount);
	    								}
	    								else {
	    									return rs.getObject(intFieldCount);
	    								}
	    							} catch( Exception ex ) {
	    								return null;
	    							}
	    						}}
	    					);
	    					break;
	    				case 2004:
	    					mapReadMethod.put( intFieldCount, new MapETLColumns() {
	    						public Object readField(int intFieldCount) {
	    							try {
	    								return rs.getBlob(intFieldCount);
	    							} catch( Exception ex ) {
	    								return null;
	    							}
	    						}}
	    					);
								break;
	    				case 2005:
	    					mapReadMethod.put( intFieldCount, new MapETLColumns() {
	    						public Object readField(int intFieldCount) {
	    							try {
	    								return rs.getString(intFieldCount);
	    								
	    							} catch( Exception ex ) {
	    								return null;
	    							}
	    						}}
	    					);
							break;
	    				// For a SQL Server source, or an AZURE_SQL_SYNAPSE destination, the source
	    				// database version decides the read. Below 10.00.0 the raw bytes are read;
	    				// from 10.00.0 up the driver object is used. Both versions are normalised
	    				// to four dot-separated parts before the string comparison.
	    				case -3:
	    					mapReadMethod.put( intFieldCount, new MapETLColumns() {
	    						public Object readField(int intFieldCount) {
	    							try {
	    								if ( mapSourceConnection.get("tipo-conexao").equals("SQL SERVER") 
	    										|| mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") ) {
	    									String strDatabaseVersion = CheckUpdate.normalisedVersion(dbLocalMetaDataSource.get("DatabaseProductVersion"), ".", 4);
	    									String strDatabaseVersionSqlServer10 = CheckUpdate.normalisedVersion("10.00.0", ".", 4);
	    									if (strDatabaseVersion.compareTo(strDatabaseVersionSqlServer10) < 0) {
	    										return rs.getBytes(intFieldCount);
	    										
	    									} else {
	    										return rs.getObject(intFieldCount);
	    									}
	    								}
	    								else {
	    									return rs.getObject(intFieldCount);
	    								}
	    								
	    							} catch( Exception ex ) {
	    								return null;
	    							}
	    						}}
	    					);
							break;
	    				case -4:
	    					mapReadMethod.put( intFieldCount, new MapETLColumns() {
	    						public Object readField(int intFieldCount) {
	    							try {
	    								if ( mapSourceConnection.get("tipo-conexao").equals("SQL SERVER") 
	    										|| mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") ) {
	    									String strDatabaseVersion = CheckUpdate.normalisedVersion(dbLocalMetaDataSource.get("DatabaseProductVersion"), ".", 4);
	    									String strDatabaseVersionSqlServer10 = CheckUpdate.normalisedVersion("10.00.0", ".", 4);
	    									if (strDatabaseVersion.compareTo(strDatabaseVersionSqlServer10) < 0) {
	    										return rs.getBytes(intFieldCount);
	    										
	    									} else {
	    										return rs.getObject(intFieldCount);
	    									}
	    								}
	    								else if ( mapDestinyConnection.get("tipo-conexao").equals("ORACLE") ) {
	    									return ( rs.getClob(intFieldCount) != null ? rs.getClob(intFieldCount).toString() : null );
	    								}
	    								else {
	    									return rs.getObject(intFieldCount);
	    								}
	    								
	    							} catch ( Exception ex ) {
	    								return null;
	    							}
	    						}}
	    					);
							break;
	    				default:
	    					mapReadMethod.put( intFieldCount, new MapETLColumns() {
	    						public Object readField(int intFieldCount) {
	    							try {
	    								return rs.getObject(intFieldCount);
	    							} catch( Exception ex ) {
	    								return null;
	    							}
	    						}}
	    					);
							break;
							}
						}
					}
					// Columns are 1-based in JDBC but 0-based in the returned array.
					for( intFieldCount = 1; intFieldCount <= intColumnCount; intFieldCount++ ) {
						rsShared[intFieldCount - 1] = mapReadMethod.get(intFieldCount).readField(intFieldCount);
					}
				} else {
					rsShared = null;
					if (exThread != null) {
						throw exThread;
					}
				}
			} catch (Exception ex) {
				logger.error("[" + this.strJobName + "][nextRecord] Error " + ex.toString());
				throw ex;
			} catch (OutOfMemoryError ex) {
				logger.error("[" + this.strJobName + "][nextRecord] Error " + ex.toString());
				throw ex;				
			}
		}
		// Records the time of the last row handed out. This runs after the lock is released, on
		// both the normal and the end-of-data paths.
		startTimeIdle = System.currentTimeMillis();
		blnNextRecordInUse = false;
		return rsShared;
	}

	/**
	 * Called by each worker when it ends. Only the call that brings the count to intThreadAmount
	 * runs the final cleanup and clears blnInExecution.
	 */
	void addFinishedThread(String strThreadName) throws Exception {
		synchronized (this) {
			finishedThreadCount++;
		}
		logger.info("[" + strJobName + "][addFinishedThread] - " + strThreadName);
		if(mapThrDataCopy.containsKey(strThreadName)) {
			mapThrDataCopy.remove(mapThrDataCopy.get(strThreadName));
			mapThrDataCopy.put(strThreadName, null);
		}
		if (finishedThreadCount == intThreadAmount) {
			// In export-load mode, temporary files under strOrigDestinyTemporaryPath are deleted
			// from the Redshift or BigQuery temporary storage. Any failure is only logged, so the
			// connections below still get closed. Files whose deleteFile returns false are skipped
			// without a message.
			if ( blnExportLoad == true ) {
				try {
					if ( mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT") ) {
						logger.info("Cleanup Temporary External Table Folder..");
						AWSS3Utils awsS3Utils;
						JiangUtils jUtilsTmp = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, this.logger);
							awsS3Utils = (AWSS3Utils) jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
						HashMap<String, HashMap<String, Object>> lstTemporaryExternalTable = awsS3Utils.list(strOrigDestinyTemporaryPath, "*", true);
						
						logger.info("List cleanup...");
						boolean blnSucesso = false;
						for ( String strExternalTableTemporaryFile : lstTemporaryExternalTable.keySet() ) {
							logger.info("Cleanup file -> " + strExternalTableTemporaryFile + "...");
							
							blnSucesso = awsS3Utils.deleteFile( strOrigDestinyTemporaryPath + strExternalTableTemporaryFile);
							
							if ( blnSucesso == true ) {
								logger.info("Cleanup file -> " + strExternalTableTemporaryFile + " [OK]");
							}
						}
					}
					else if ( mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY") ) {
						logger.info("Cleanup Temporary External Table Folder..");
						BigQueryUtils bigQueryUtilsTmp;
						JiangUtils jUtilsTmp = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, this.logger);
							bigQueryUtilsTmp = (BigQueryUtils) jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
						HashMap<String, HashMap<String, Object>> lstTemporaryExternalTable = bigQueryUtilsTmp.list(strOrigDestinyTemporaryPath, "*", true);
						
						logger.info("List cleanup...");
						boolean blnSucesso = false;
						for ( String strExternalTableTemporaryFile : lstTemporaryExternalTable.keySet() ) {
							logger.info("Cleanup file -> " + strExternalTableTemporaryFile + "...");
							
							blnSucesso = bigQueryUtilsTmp.deleteFile( strOrigDestinyTemporaryPath + strExternalTableTemporaryFile);
							
							if ( blnSucesso == true ) {
								logger.info("Cleanup file -> " + strExternalTableTemporaryFile + " [OK]");
							}
						}
					}
				}
				catch ( Exception ex ) {
					logger.info("Error - " + ex.toString());
				}
				// The local export directory is named after the job, with spaces replaced by
				// underscores. Example: "Daily Load" becomes <tmp>/Daily_Load.
				String strExportLoadDirTmp = JiangETLMultiServer.strTmpDir + "/" + this.strJobName.replace(" ", "_");
				dirExportLoadDirTmp = new File(strExportLoadDirTmp);
				if ( dirExportLoadDirTmp.exists() ) {
					JiangUtils.removeDirectory(dirExportLoadDirTmp);
				}
			}
			// Uncommitted work is rolled back before closing. BIG QUERY connections skip the
			// rollback. Errors while closing are ignored so the destination is still closed and
			// the job is still marked finished.
			try {
				if (sourceConnection != null) {
				    if ( ! sourceConnection.isClosed() ) {
				    	if ( ! mapSourceConnection.get("tipo-conexao").equals("BIG QUERY") ) {
				    		sourceConnection.rollback();
				    	}
				    	sourceConnection.close();
				    }
			    }
			} catch (Exception ex) {
			}
			try {
				if (destinyConnection != null) {
					if ( ! destinyConnection.isClosed() ) {
						if ( ! mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY") ) {
							destinyConnection.rollback();
						}
						destinyConnection.close();
					}
				}
			} catch (Exception ex) {
			}
			logger.info("[" + strJobName + "][addFinishedThread] All threads finished !!!");
			blnInExecution = false;
		}
	}

	/**
	 * If a worker failed, this rolls back and closes the source connection, then rethrows that
	 * worker's exception, so a caller polling for completion sees the failure. The destination
	 * connection is not touched here.
	 */
	boolean getInExecution() throws Exception {
		if ( exThread != null ) {
			if ( ! sourceConnection.isClosed() ) {
				if ( ! mapSourceConnection.get("tipo-conexao").equals("BIG QUERY") ) {
					sourceConnection.rollback();
				}
				sourceConnection.close();
			}
			throw exThread;
		}
		return blnInExecution;
	}
	
	boolean emDebug() {
		return blnDebug;
	}
	
	public int getTimeoutMinutes() {
		return this.intJobTimeoutMinutes;
	}
	
	public int getTimeoutIdleMinutes() {
		return this.intJobTimeoutIdleMinutes;
	}
	
	public Logger getLogger() {
		return this.logger;
	}
	
	public String getETLName() {
		return this.strETLName;
	}
	
	public long getStartTime() {
		return this.startTime;
	}
	
	public ResultSetMetaData getMetaData() {
		return this.rsMetaData;
	}
	
	public ResultSetMetaData getMetaDataDestiny() {
		return this.rsMetaDataDestiny;
	}
	
	public HashMap<Integer, Integer> getMetadataDestiny() {
		return this.rsLocalMetaDataDestiny;
	}
	
	public int getColumnCount() {
		return this.intColumnCount;
	}
	
	/**
	 * The number of rows per commit, 10000 unless it is changed elsewhere.
	 */
	public int getNivelCommit() {
		return this.intCommitSize;
	}
	
	public boolean getSkipRecordWithError() {
		return this.blnSkipRecordsWithError;
	}
	
	public HashMap<String, String> getMapConnection() {
		return this.mapConnection;
	}
	
	public HashMap<String, String> getMapSourceConnection() {
		return this.mapSourceConnection;
	}
	
	public HashMap<String, String> getMapDestinyConnection() {
		return this.mapDestinyConnection;
	}
	
}
