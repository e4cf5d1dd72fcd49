package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.AWSS3Utils;
import com.alnora.etl.common.BigQueryUtils;
import com.alnora.etl.common.HDFSUtils;
import com.alnora.etl.common.Logger;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import org.apache.avro.generic.GenericData;

/**
 * Holds the state of one ETL job: parameters, connections, open statements and copy threads.
 * stopETLPrincipal tears all of these down.
 */
public class JiangETLPrincipal {

	int pSeq = -1;
	boolean blnInExecution = false;
	boolean blnDebug = false;
	boolean blnSkipRecordsWithError = false;
	boolean blnNextRecordInUse = false;
	boolean blnKeepAlive = false;
	boolean blnNeedEnableIdentityInsert = false;
	boolean blnExportLoad = false;
	boolean blnTemporaryLocationDefined = false;
	int intColumnCount = 0;
	String strETLId = "";
	String strJobName = "";
	String strDSQuery = "";
	String strDestinyTable = "";
	String strDestinyColumns = "";
	String strEncryptColumns = "";
	String strExclusionType = "";
	String strETLName = "";
	String strSourceConnection = "";
	String strDestinyConnection = "";
	String strDSQueryExclusion = "";
	String strMailFormat = "";
	String strEncryptType = "";
	String strOrigDestinyTemporaryPath = "";
	HashMap<String, String> mapDestinyTemporaryPath = new HashMap<String, String>();

	/**
	 * Passed to jUtils.getConnection when the destination connection is reopened for
	 * temporary-table cleanup.
	 */
	int intCommitSize = 10000;
	int intDestinyCount = 0;
	int intErrorCount = 0;
	int intSourceCount = 0;
	int intExclusionCount = 0;
	int intJobTimeoutMinutes = 0;
	int intJobTimeoutIdleMinutes = 0;
	int intSourceConnectionId = 0;
	int intDestinyConnectionId = 0;
	int intDestinyTemporaryConnectionId = 0;
	HashMap<String, String> mapConnection = new HashMap<String, String>();
	HashMap<String, String> mapSourceConnection = new HashMap<String, String>();
	HashMap<String, String> mapDestinyConnection = new HashMap<String, String>();
	String strParm1 = "";
	String strParm2 = "";
	String strParm3 = "";
	String strParm4 = "";
	String strParm5 = "";
	String strParm6 = "";
	String strParm7 = "";
	String strParm8 = "";
	String sql = "";

	Logger logger;
	JiangUtils jUtils;
	JiangETLExportFile jExportFile = null;
	String strExportType = "";
	int FETCH_SIZE = 5000;

	ThreadGroup thrGroupJETL;
	thrManagerTimeout thrManagerTimeout;
	/**
	 * Sets how many per-thread temporary tables and folders the export cleanup visits, with
	 * indexes 0 to intThreadAmount - 1.
	 */
	int intThreadAmount = 30;
	Exception exThread = null;
	Connection connSQL;
	List<String> lstEncryptColumns = new ArrayList<String>();
	/**
	 * Every method has an empty default, so an implementation overrides only the read or write
	 * form its column needs. The others return null or do nothing.
	 */
	interface MapETLColumns {
		default Object readField(int intFieldCount) { return null; };
		default void writeField(int intFieldCount, PreparedStatement pstmtTmp, Object objValue) {};
		default void writeField(int intFieldCount, HashMap<String, Object> rowContent, Object objValue) {};
		default void writeField(int intFieldCount, GenericData.Record record, Object objValue, String strFileOutputTmp) {}
		default String writeField(int intFieldCount, String strRowTmp, Object objValue) { return null; }
	}
	/**
	 * Keyed by column index.
	 */
	HashMap<Integer, MapETLColumns> mapReadMethod = new HashMap<>();

	LinkedHashMap<String, String> lstColumns = new LinkedHashMap<>();
	/**
	 * This thread is stopped by cancelling and closing the shared statements and connections.
	 * super.interrupt() is not called, so the thread's interrupt flag is never set.
	 */
	private class thrDataCopyBigQuery extends Thread {
		/**
		 * The thread's own field. It shadows the outer exThread, so an error recorded here is not
		 * seen through the outer field.
		 */
		Exception exThread;
		public void interrupt() {
			blnNextRecordInUse = false;
			exThread = new Exception("Error - Interrupcao Manual.");

			// Cancel sql's
			try {
				// Cancel runs before close so a query still running is aborted first. Each step
				// has its own try, so one failure does not skip the rest.
				if (pstmt != null && !pstmt.isClosed()) {
					pstmt.cancel();
					pstmt.close();
				}
			} catch (Exception ex) { }
			try {
				if (stmtSourceConnection != null && !stmtSourceConnection.isClosed()) {
					stmtSourceConnection.cancel();
					stmtSourceConnection.close();
				}
			} catch (Exception ex) { }
			// Close connections
			try {
				if (connSQL != null && !connSQL.isClosed()) {
					connSQL.close();
				}
			} catch (Exception ex) { }
			try {
				if (sourceConnection != null && !sourceConnection.isClosed()) {
					sourceConnection.close();
				}
			} catch (Exception ex) { }

		}
	}

	// variaveis de apoio javaetl
	PreparedStatement pstmt;
	Statement stmtSourceConnection;
	Statement stmtIndex = null, stmtIndex2 = null;
	ResultSet rsIndex = null;
	Connection destinyConnection, sourceConnection;
	Thread thrSourceCount;
	HashMap<String, Thread> mapThrDataCopy = new HashMap<String, Thread>();
	long startTime, endTime, elapsed, startTimeIdle;
	ResultSet rs = null;
	ResultSetMetaData rsMetaData = null, rsMetaDataDestiny = null;
	DatabaseMetaData dbMetaData = null;
	int finishedThreadCount = 0;
	HashMap<String, String> dbLocalMetaDataSource = new HashMap<String, String>();

	HashMap<Integer, Integer> rsLocalMetaDataSource = new HashMap<Integer, Integer>();
	HashMap<Integer, Integer> rsLocalMetaDataDestiny = new HashMap<Integer, Integer>();

	CallableStatement callableStatement;
	Statement stmt2;
	File dirExportLoadDirTmp;
	DecimalFormat decimalFormat = new DecimalFormat("0.00");

	/**
	 * Stores the arguments as given. The caller's mapConnection replaces the default empty map.
	 */
	public void setParameter(int pSeq, String strETLId, HashMap<String, String> mapConnection, String strJobName, int intJobTimeoutMinutes, int intJonTimeoutIdleMinutes, String strParm1, String strParm2, String strParm3, String strParm4, String strParm5, String strParm6, String strParm7, String strParm8, Logger logger) throws Exception {

		this.pSeq = pSeq;
		this.logger = logger;
		this.strJobName = strJobName;
		this.strETLId = strETLId;
		this.intJobTimeoutMinutes = intJobTimeoutMinutes;
		this.intJobTimeoutIdleMinutes = intJonTimeoutIdleMinutes;
		this.mapConnection = mapConnection;
		this.strParm1 = strParm1;
		this.strParm2 = strParm2;
		this.strParm3 = strParm3;
		this.strParm4 = strParm4;
		this.strParm5 = strParm5;
		this.strParm6 = strParm6;
		this.strParm7 = strParm7;
		this.strParm8 = strParm8;
	}

	public void stopETLPrincipal(boolean blnForce) {
		// Only set when no error is recorded yet, so an earlier real failure is kept.
		if (exThread == null) {
			exThread = new Exception("Error - Interrupcao Manual.");
		}
		try {
			if (stmt2 != null) {
				logger.error("[" + strJobName + "] Error - Stopping exclusion..");
				stmt2.cancel();
				logger.error("[" + strJobName + "] Error - Stopped exclusion finished.");
			}
		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }
		try {
			if (callableStatement != null) {
				logger.error("[" + strJobName + "] Error - Stopping exclusion (TRUNCATE_PARTITION)..");
				callableStatement.cancel();
				logger.error("[" + strJobName + "] Error - Stopped exclusion (TRUNCATE_PARTITION) finished.");
			}
		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }
		// Both flags are cleared before the copy threads are stopped.
		blnNextRecordInUse = false;
		blnInExecution = false;
		try {
			if (mapThrDataCopy != null) {
				Thread tmpThread = null;
				// Only values are replaced during the keySet loop, never keys. That is not a
				// structural change, so the iteration does not throw
				// ConcurrentModificationException. Entries stay in the map with null values.
				for (String key : mapThrDataCopy.keySet()) {
					tmpThread = mapThrDataCopy.get(key);
					if (tmpThread != null && tmpThread.isAlive()) {
						logger.error("[" + strJobName + "] Error - Stopping Thread..");
						try {
							tmpThread.interrupt();
						} catch (Exception e) { }
						logger.error("[" + strJobName + "] Error - Stopped Thread.");
					}
					mapThrDataCopy.put(key, null);
				}
			}
		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }
		try {
			if (pstmt != null) {
				logger.error("[" + strJobName + "] Error - Stopping Source SQL..");
				pstmt.cancel();
				logger.error("[" + strJobName + "] Error - Stopped Source SQL.");
			}
		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }
		try {
			if (stmtSourceConnection != null) {
				logger.error("[" + strJobName + "] Error - Stopping Source SQL..");
				stmtSourceConnection.cancel();
				logger.error("[" + strJobName + "] Error - Stopped Source SQL.");
			}
		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }
		try {
			if (rs != null) {
				logger.error("[" + strJobName + "] Error - Stopping Source SQL..");
				rs.close();
				logger.error("[" + strJobName + "] Error - Stopped Source SQL.");
			}
		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }
		try {
			if (stmtIndex != null) {
				logger.error("[" + strJobName + "] Error - Stopping Rebuild Index [1]..");
				stmtIndex.cancel();
				logger.error("[" + strJobName + "] Error - Stopped Rebuild Index [1].");
			}

		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }
		try {
			if (stmtIndex2 != null) {
				logger.error("[" + strJobName + "] Error - Stopping Rebuild Index [2]..");
				stmtIndex2.cancel();
				logger.error("[" + strJobName + "] Error - Stopped Rebuild Index [2].");
			}
		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }
		// Every teardown step has its own try/catch. A failure is logged and the next step still
		// runs.
		try {
			if (blnExportLoad && jExportFile != null) {
				jExportFile.stopETLExport();
			}
		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }
		try {
			if (blnExportLoad && jExportFile != null) {
				if (dirExportLoadDirTmp != null && dirExportLoadDirTmp.exists()) {
					JiangUtils.removeDirectory(dirExportLoadDirTmp);
				}
			}
		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }
		try {
			if (blnExportLoad && jExportFile != null) {
				if (dirExportLoadDirTmp != null && dirExportLoadDirTmp.exists()) {
					JiangUtils.removeDirectory(dirExportLoadDirTmp);
				}
			}
		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }
		try {
			if (blnExportLoad) {
				// If "tipo-conexao" is missing, get returns null and this throws. The outer catch
				// then logs the error and skips both the remote cleanup and the local
				// export-directory removal. The connections are still closed afterwards.
				if (mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE")
						|| mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA")
						|| mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {
					JiangUtils jUtilsTmp = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, logger);
					HDFSUtils hdfsUtils = (HDFSUtils) jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);

					String strExternalTableTemporaryFile = "";
					HashMap<String, HashMap<String, Object>> lstTemporaryExternalTable = null;
					boolean blnSucesso = false;
					String strSQLMoveData = "";
					Statement stmtCreateExternalTable = null;
					try {
						destinyConnection = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
						stmtCreateExternalTable = destinyConnection.createStatement();
						try {
							// Spaces become underscores and double quotes are dropped. For
							// example, job "Daily Load" gives set mapred.job.name="Daily_Load".
							String strSQLJobName = "set mapred.job.name=\"" + strJobName.replace(" ", "_").replace("\"","") + "\"";
							logger.info("SQL: " + strSQLJobName);
							stmtCreateExternalTable.execute(strSQLJobName);
							
						} catch (Exception ex) {
							// Only this one refusal message is silenced. Any other failure is
							// logged as a warning, and the tez setting is still attempted.
							if (ex.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime") == -1) {
								logger.warn("Error - " + ex.toString());
							}
						}
						try {
							String strSQLJobName = "set tez.job.name=\"" + strJobName.replace(" ", "_").replace("\"","") + "\"";
							logger.info("SQL: " + strSQLJobName);
							stmtCreateExternalTable.execute(strSQLJobName);
						} catch (Exception ex) {
							logger.warn("Error - " + ex.toString());
						}

						stmtCreateExternalTable = destinyConnection.createStatement();
						for (int idThread = 0; idThread < intThreadAmount; idThread++) {
							// The statement is closed at the end of each pass
							if (stmtCreateExternalTable == null) {
								stmtCreateExternalTable = destinyConnection.createStatement();
							}
							// With strDestinyTable "stage.sales", job "Daily Load" and idThread 2,
							// this builds DROP TABLE IF EXISTS stage.Daily_Load_JETL_2 PURGE. With
							// no dot in the table name, no schema prefix is added.
							strSQLMoveData = "DROP TABLE IF EXISTS " + (strDestinyTable.indexOf(".") > -1 ? strDestinyTable.split("\\.")[0] + "." : "") + strJobName.replace(" ", "_").replace("\"", "") + "_JETL_" + (idThread) + " PURGE";
							logger.info("Drop Temporary External Table: " + strSQLMoveData);
							stmtCreateExternalTable.executeUpdate(strSQLMoveData);
							// Each drop is committed on its own before the statement is closed.
							destinyConnection.commit();
							stmtCreateExternalTable.close();
							stmtCreateExternalTable = null;

							logger.info("Cleanup Temporary External Table Folder [" + idThread + "]..");
							// Temporary paths are keyed by the thread index as a string. A missing
							// or empty path skips the folder cleanup for that index.
							if (mapDestinyTemporaryPath.containsKey(String.valueOf(idThread)) && !mapDestinyTemporaryPath.get(String.valueOf(idThread)).equals("")) {
								lstTemporaryExternalTable = hdfsUtils.list(mapDestinyTemporaryPath.get(String.valueOf(idThread)), "*", true);
								for (String strKeyTmp : lstTemporaryExternalTable.keySet()) {
									strExternalTableTemporaryFile = strKeyTmp;
									logger.info("Cleanup file -> " + strExternalTableTemporaryFile + "...");
									// Only plain files are deleted here. A failed delete is
									// ignored and the loop continues.
									if (!(Boolean) lstTemporaryExternalTable.get(strExternalTableTemporaryFile).get("DIRECTORY")) {
										logger.info("Cleanup file -> " + strExternalTableTemporaryFile + "...");
										try {
											blnSucesso = hdfsUtils.deleteFile(mapDestinyTemporaryPath.get(String.valueOf(idThread)) + "/" + strExternalTableTemporaryFile);
											if (blnSucesso) {
												logger.info("Cleanup file -> " + strExternalTableTemporaryFile + " [OK]");
											}
										} catch (Exception ex) { }
									}
								}
								// The folder itself is removed only when
								// blnTemporaryLocationDefined is false. A defined location keeps
								// its folder and loses only its files.
								if (!blnTemporaryLocationDefined) {
									try {
										blnSucesso = hdfsUtils.deleteFile(mapDestinyTemporaryPath.get(String.valueOf(idThread)));
									} catch (Exception ex) { }
									if (blnSucesso) {
										logger.info("Cleanup folder [" + idThread + "]-> " + mapDestinyTemporaryPath.get(String.valueOf(idThread)) + " [OK]");
									}
								}
							}
						}
						
						if (destinyConnection != null && ! destinyConnection.isClosed()) {
							destinyConnection.close();
							destinyConnection = null;
						}
					} catch (Exception ex) { }
				} else if (mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")) {
					try {
						// An empty or null temporary path skips the S3 cleanup entirely.
						if (strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("")) {
							AWSS3Utils awsS3Utils = (AWSS3Utils) jUtils.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);

							logger.info("Cleanup Temporary External Table Folder..");
							awsS3Utils = (AWSS3Utils) jUtils.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
							HashMap<String, HashMap<String, Object>> lstTemporaryExternalTable = awsS3Utils.list(strOrigDestinyTemporaryPath, "*", true);
							boolean blnSucesso = false;
							for (String strExternalTableTemporaryFile : lstTemporaryExternalTable.keySet()) {
								logger.info("Cleanup file -> " + strExternalTableTemporaryFile+ "...");
								// Listed keys are appended directly to strOrigDestinyTemporaryPath
								// with no separator. The HDFS branch inserts "/" instead.
								blnSucesso = awsS3Utils.deleteFile(strOrigDestinyTemporaryPath + strExternalTableTemporaryFile);
								if (blnSucesso) {
									logger.info("Cleanup file -> " + strExternalTableTemporaryFile + " [OK]");
								}
							}
							// The base path is deleted only after the files under it.
							blnSucesso = awsS3Utils.deleteFile(strOrigDestinyTemporaryPath);
							if (blnSucesso) {
								logger.info("Cleanup file -> " + strOrigDestinyTemporaryPath + " [OK]");
							}
						}
					} catch (Exception ex) { }
				} else if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
					try {
						if (strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("")) {
							logger.info("Cleanup Temporary External Table Folder..");
							BigQueryUtils bigQueryUtilsTmp = (BigQueryUtils) jUtils.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
							HashMap<String, HashMap<String, Object>> lstTemporaryExternalTable = bigQueryUtilsTmp.list(strOrigDestinyTemporaryPath, "*", true);
							boolean blnSucesso = false;
							for (String strExternalTableTemporaryFile : lstTemporaryExternalTable.keySet()) {
								logger.info("Cleanup file -> " + strExternalTableTemporaryFile+ "...");
								// Same joining rule as the S3 branch: the key is appended directly
								// to the base path.
								blnSucesso = bigQueryUtilsTmp.deleteFile(strOrigDestinyTemporaryPath + strExternalTableTemporaryFile);
								if (blnSucesso) {
									logger.info("Cleanup file -> " + strExternalTableTemporaryFile + " [OK]");
								}
							}
							blnSucesso = bigQueryUtilsTmp.deleteFile(strOrigDestinyTemporaryPath);
							if (blnSucesso) {
								logger.info("Cleanup file -> " + strOrigDestinyTemporaryPath + " [OK]");
							}
						}
					} catch (Exception ex) { }
				}
				
				// Same name rule as the job name. For example, "Daily Load" maps to strTmpDir +
				// "/Daily_Load".
				String strExportLoadDirTmp = JiangETLMultiServer.strTmpDir + "/" + strJobName.replace(" ", "_");
				dirExportLoadDirTmp = new File(strExportLoadDirTmp);
				if (dirExportLoadDirTmp.exists()) {
					JiangUtils.removeDirectory(dirExportLoadDirTmp);
				}
			}
		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }
		try {
			// Connections are closed only after their statements were cancelled above. Each one is
			// set to null so a later call skips it.
			if (sourceConnection != null && !sourceConnection.isClosed()) {
				sourceConnection.close();
				sourceConnection = null;
			}
		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }
		try {
			if (destinyConnection != null && !destinyConnection.isClosed()) {
				destinyConnection.close();
				destinyConnection = null;
			}
		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }
		try {
			if (connSQL != null && !connSQL.isClosed()) {
				connSQL.close();
				connSQL = null;
			}
		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }

		try {
			logger.info("Calling Garbage Collection...");
			// This only requests a collection. The JVM may ignore it.
			System.gc();
			logger.info("Calling Garbage Collection finished.");
		} catch (Exception ex) { logger.error("[" + strJobName + "] Error - " + ex.toString()); }
	}

}
