package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.AWSS3Utils;
import com.alnora.etl.common.BigQueryUtils;
import com.alnora.etl.common.EncryptUtils;
import com.alnora.etl.common.HDFSUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.update.CheckUpdate;

import java.io.File;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.avro.generic.GenericData;
import org.apache.commons.io.FilenameUtils;

import parquet.avro.AvroParquetWriter;
import parquet.hadoop.ParquetWriter;
import parquet.hadoop.metadata.CompressionCodecName;

/**
 * Job-wide state shared by the copy threads: source metadata, destination settings and the paths
 * that the threads read.
 */
public class JiangETLPrincipal {
	
	ResultSetMetaData rsMetaData = null;
	DatabaseMetaData dbMetaData = null;
	
	boolean blnInExecution = false;
	/**
	 * This is set while a copy thread is fetching from the shared source. Other threads sleep
	 * until it clears.
	 */
	boolean blnNextRecordInUse = false;
	boolean blnKeepAlive = false;
	boolean blnTemporaryLocationDefined = false;
	
	int intColumnCount = 0;
	
	String strJobName = "";
	
	String strDestinyTable = "";
	String strDestinyColumns = "";
	
	String strEncryptType = "";
	
	String strOrigDestinyTemporaryPath = "";
	
	/**
	 * Keys are thread ids as strings, plus "0" for the path shared by all threads.
	 */
	HashMap<String,String> mapDestinyTemporaryPath = new HashMap<String,String>();
	
	int intCommitSize = 10000;
	
	int intDestinyCount = 0; 
	
	int intDestinyConnectionId = 0;
	int intDestinyTemporaryConnectionId = 0; 
	
	HashMap<String,String> mapConnection = new HashMap<String,String>(); 
	HashMap<String,String> mapSourceConnection = new HashMap<String,String>();
	HashMap<String,String> mapDestinyConnection = new HashMap<String,String>();
	
	Logger logger = null; 
	JiangUtils jUtils; 
	
	String strExportType = ""; 
	
	Exception exThread = null; 
	
	/**
	 * These are 1-based column numbers kept as strings, e.g. "3" for the third column.
	 */
	List<String> lstEncryptColumns = new ArrayList<String>();
	
	LinkedHashMap<String, String> lstColumns = new LinkedHashMap<String, String>();
	
	/**
	 * These are per-column write strategies. Every overload is a no-op by default, so an
	 * implementation overrides only the target it writes to.
	 */
	interface MapETLColumns {
		default Object readField(int intFieldCount) {
			Object objReturn = null;
			return objReturn;
		}
		default void writeField(int intFieldCount, PreparedStatement pstmtTmp, Object objValue) {
		}
		default void writeField(int intFieldCount, HashMap<String,Object> rowContent, Object objValue) {
		}
		default void writeField(int intFieldCount, GenericData.Record record, Object objValue, String strFileOutputTmp) {
		}
		default String writeField(int intFieldCount, String strRowTmp, Object objValue) {
			String strReturn = null;
			return strReturn;
		}
	}
	
	/**
	 * This copy thread writes source rows to local Parquet files and cuts a new file every
	 * getNivelCommit() records. Each file is uploaded to the destination's staging area (HDFS, S3
	 * or a BigQuery bucket) and loaded into strDestinyTable. Errors are reported through the outer
	 * error count and setExThread.
	 */
	private class thrDataCopyExportLoadParquet extends Thread { 
		Connection destinyConnectionTmp;
		JiangUtils jUtilsTmp;
		HDFSUtils hdfsUtilsTmp;
		AWSS3Utils awsS3UtilsTmp;
		BigQueryUtils bigQueryUtilsTmp;
		String strTthreadName; 
		Exception exThread;
		int threadId; 
		long lastCheckConnection;
		/**
		 * -1 means reading from the source. Any other value is the next index to replay from
		 * lstRecordsTmp.
		 */
		int retryRecord = -1;
		ArrayList<Object[]> lstRecordsTmp = new ArrayList<Object[]>(); 
		Thread thrHearBeat;
		String strFileCompression = "";
		
		String strExportFile = "";
		int intSplitFileSize = -1; 
		String strIAMRoleTmp;
		
		/**
		 * This maps each output file name to its record count, in creation order. An entry stays 0
		 * until its file is closed.
		 */
		LinkedHashMap<String, Integer> lstFileOutput = new LinkedHashMap<String, Integer>();
		
		/**
		 * Each thread has its own writer sizes.
		 */
		int intParquetRowGroupSize = 1024 * 1024 * 256;
		int intParquetPageSize = 1024 * 32;
		
		/**
		 * Each thread owns its formatter, which matters because SimpleDateFormat is not
		 * thread-safe.
		 */
		SimpleDateFormat withMilliSecondsFormatter = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
		boolean blnSingleBinary = false; 
		
		Statement stmtCreateExternalTable = null;
		
		@Override
		public void run() {
			
			try {
				
				strExportType = "SINGLE FILE PARQUET";
				// The path is <tmp>/<job>/<job>_<threadId>.parquet with spaces turned into
				// underscores. Job "Daily Load" on thread 3 gives
				// <tmp>/Daily_Load/Daily_Load_3.parquet.
				strExportFile = JiangETLMultiServer.strTmpDir + "/" + strJobName.replace(" ", "_") + "/" + strJobName.replace(" ", "_") + "_" + threadId + ".parquet";
				// A positive split size is what makes the file name carry an index.
				intSplitFileSize = 100;
		
				EncryptUtils encryptUtils = new EncryptUtils();

				int contador = 0;
				Object[] rsLocal = null;
				
				HashMap<Integer,Integer> rsLocalMetaData = new HashMap<Integer,Integer>();
				// JDBC column types are read once, keyed by the 1-based column number, for
				// choosing the writers.
				for (int intFieldCount = 1; intFieldCount <= getColumnCount(); intFieldCount++) {
					rsLocalMetaData.put(intFieldCount, getMetaData().getColumnType(intFieldCount));
				}
				
				// PARQUET Setup
				HashMap<String, String> dbLocalMetaData = new HashMap<String, String>();
				dbLocalMetaData.put("DatabaseProductName", dbMetaData.getDatabaseProductName());
				dbLocalMetaData.put("DatabaseProductVersion", dbMetaData.getDatabaseProductVersion());
				
				ArrayList<String> lstColumns = new ArrayList<String>();
				
				String schemaParquet = "{\"namespace\": \"com.alnora.etl.server\",\"type\": \"record\",\"name\": \"JiangETLExportFile\",\"fields\": [";
				
				for (int intColumnCountTmp = 1; intColumnCountTmp <= intColumnCount; intColumnCountTmp++) {
					// Every column becomes a nullable string field, and dots in labels become
					// underscores, so "A.ID" turns into "A_ID". The same names go into lstColumns
					// so writers find their field.
					schemaParquet = schemaParquet + (intColumnCountTmp > 1 ? "," : "") + " {\"name\": \"" + rsMetaData.getColumnLabel(intColumnCountTmp).replace(".", "_") + "\",  \"type\": [\"string\", \"null\"]}";
					lstColumns.add(rsMetaData.getColumnLabel(intColumnCountTmp).replace(".", "_"));
				}
				schemaParquet = schemaParquet + " ]}";
				
				// Validation makes parse throw when a label is not a legal Avro name. That ends
				// the thread through the generic catch.
				org.apache.avro.Schema.Parser parser = new org.apache.avro.Schema.Parser().setValidate(true);
				org.apache.avro.Schema avroSchema = parser.parse(schemaParquet);
				
				lstFileOutput = new LinkedHashMap<String, Integer>();
			
				String strFileOutputTmp = "";
				
				if (intSplitFileSize > 0) {
					if (strExportFile.toLowerCase().endsWith(".parquet")) {
						// The first file gets a 9-digit index before the extension.
						// Daily_Load_3.parquet becomes Daily_Load_3_000000000.parquet. 8 is the
						// length of ".parquet", and the else branch assumes a 4-character
						// extension instead.
						strFileOutputTmp = strExportFile.substring(0, strExportFile.length() - 8) + "_" + String.format("%09d", lstFileOutput.size()) + strExportFile.substring(strExportFile.length() - 8);
					} else {
						strFileOutputTmp = strExportFile.substring(0, strExportFile.length() - 4) + "_" + String.format("%09d", lstFileOutput.size()) + strExportFile.substring(strExportFile.length() - 4);
					}
				}
				lstFileOutput.put(strFileOutputTmp, 0);
				
				// This removes a file left by an earlier run with the same name before the writer
				// creates it.
				java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get(strFileOutputTmp));
				
				// The row group is 256 MiB (268,435,456 bytes) and the page 32 KiB (32,768 bytes),
				// with no compression.
				ParquetWriter<Object> parquetWriter = (ParquetWriter<Object>)new AvroParquetWriter(new org.apache.hadoop.fs.Path(strFileOutputTmp), avroSchema, CompressionCodecName.UNCOMPRESSED, intParquetRowGroupSize, intParquetPageSize, false);

				int countSleep = 0;
				
				GenericData.Record record = null;
				
				
				// BEGIN Get records...
				while (true) {
					
					// Controle para liberar conexão
					if (blnNextRecordInUse) {
						sleep(1000);
						
						countSleep++;
						// 3600 one-second sleeps make about an hour of waiting, after which the
						// job log is checked for an active running entry of this job. If the query
						// fails, countSleep stays at or above 3600, so the check repeats on every
						// following second until it succeeds.
						if (countSleep >= (60 * 60)) {
							Connection connSQLCheckJobRunning = null;
							try {
								String strSQL = "SELECT B.PSEQ FROM JETL_T_JOB A " + 
													  	"INNER JOIN JETL_E_JOB_LOG B ON A.JOB_ID = B.JOB_ID AND B.FG_ATV = 'S' AND B.STATUS = 2 " +
													  	"WHERE A.JOB_NAME = ?"; 
								connSQLCheckJobRunning = jUtilsTmp.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
								logger.debug("[" + strJobName + "] - Checking Job is running...");
								PreparedStatement stmtCheckJobRunning = connSQLCheckJobRunning.prepareStatement(strSQL);
								stmtCheckJobRunning.setString(1, strJobName);
								ResultSet rsConexaoCheckJobRunning = stmtCheckJobRunning.executeQuery();
	
								boolean blnCheckJobRunning = true;
								
								if (!rsConexaoCheckJobRunning.next()) {
									blnCheckJobRunning = false;
								}
								
								rsConexaoCheckJobRunning.close();
								rsConexaoCheckJobRunning = null;
								stmtCheckJobRunning.close();
								stmtCheckJobRunning = null;
							
								// Job no longer running: stop waiting and read the records
								if (!blnCheckJobRunning)
									break;
								
								countSleep = 0;
							
							} catch (SQLException ex) {
								logger.debug("[" + strJobName + "] - Checking Job is running... Error - " + ex.toString());
							} finally {
								// The connection is committed before closing so the read-only
								// check ends its transaction.
								if (connSQLCheckJobRunning != null && !connSQLCheckJobRunning.isClosed()) {
									connSQLCheckJobRunning.commit();
									connSQLCheckJobRunning.close();
								}
							}
						}
					
						continue;
					}
					break;
				}
					
				// A null from nextRecord means the source is exhausted.
				rsLocal = nextRecord();
				lastCheckConnection = Calendar.getInstance().getTimeInMillis();
				
				HashMap<Integer, MapETLColumns> mapWriteMethod = new HashMap<Integer, MapETLColumns>(); 

				while (true) {
					
					// The source is exhausted: ship the last file, load it, clean up, then leave
					// the loop.
					if (rsLocal == null) {
						// Upload the last file and load it into the destiny table
						boolean blnSucesso = false;
						if (mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") || mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")) { // HIVE-FILE
							if (hdfsUtilsTmp == null) {
								hdfsUtilsTmp = (HDFSUtils)jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
							}
							
							// A flag of "Y" or "S" sends every thread's files to the shared path
							// under key "0" and skips the INSERT/DROP step below. Any other value
							// uses this thread's own path, keyed by its id as a string.
							if (strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("") && (strOrigDestinyTemporaryPath.equals("Y") || strOrigDestinyTemporaryPath.equals("S"))) {
								logger.info("Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : "") + " to " + mapDestinyTemporaryPath.get("0"));
								try {
									// A compression name adds its lower-case extension, so "GZIP"
									// makes the uploaded name end in ".gzip". With
									// strFileCompression empty the plain name is used.
									blnSucesso = hdfsUtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), mapDestinyTemporaryPath.get("0"));
								} catch (Exception ex) {
									logger.info("Retry - Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
									sleep(5000);
									hdfsUtilsTmp = (HDFSUtils)jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
									blnSucesso = hdfsUtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), mapDestinyTemporaryPath.get("0"));
								}
							} else {
								logger.info("Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : "") + " to " + mapDestinyTemporaryPath.get(String.valueOf(threadId)));
								try {
									blnSucesso = hdfsUtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), mapDestinyTemporaryPath.get(String.valueOf(threadId)));
								} catch (Exception ex) {
									logger.info("Retry - Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
									sleep(5000);
									hdfsUtilsTmp = (HDFSUtils)jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
									blnSucesso = hdfsUtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), mapDestinyTemporaryPath.get(String.valueOf(threadId)));
								}
							}
							
							// The local file is deleted only after a successful upload, so a
							// failed upload keeps it on disk.
							if (blnSucesso) {
								logger.info("Upload Temporary File[" + threadId + "] -> [OK]");
								
								File fileDeleteTmp;	
								try {
									fileDeleteTmp = new File(strFileOutputTmp);
									if (fileDeleteTmp.exists()) {
										logger.info("Delete Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
										blnSucesso = fileDeleteTmp.delete();
										if(!blnSucesso) {
											java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get(strFileOutputTmp));
										}
									}
								} catch (FileSystemException ex) {
									// Only the "file in use" message, in Portuguese or English, is
									// retried, once a second until the delete succeeds. Any other
									// FileSystemException ends the loop and leaves the local file.
									while (ex != null && (ex.getMessage().indexOf("O arquivo já está sendo usado por outro processo") > -1 || ex.getMessage().indexOf("file is being used by another process") > -1)) {
										try {
											logger.info("Retry - Delete Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
											sleep(1000);
											java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get(strFileOutputTmp));
											ex = null;
										} catch (FileSystemException e1) {
											ex = e1;
										}
									}
								}
							}
							
							if (strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("") && (strOrigDestinyTemporaryPath.equals("Y") || strOrigDestinyTemporaryPath.equals("S"))) {
								logger.info("Moving Data from Temporary External Table to Destiny Table [" + threadId + "]: SKIP");
							} else {
								try {
									if (destinyConnectionTmp == null || destinyConnectionTmp.isClosed()) {
										destinyConnectionTmp = jUtilsTmp.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
										stmtCreateExternalTable = destinyConnectionTmp.createStatement();
										try {
											// Quotes are stripped so the name cannot end the SET
											// value early. A server that forbids changing
											// mapred.job.name at runtime is not logged as a
											// warning.
											String strSQLJobName = "set mapred.job.name=\"" + strJobName.replace(" ", "_").replace("\"", "") + "_" + threadId + "\"";
											logger.info("SQL: " + strSQLJobName);
											stmtCreateExternalTable.execute(strSQLJobName);
										} catch (Exception ex2) {
											if (ex2.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime") == -1) {
												logger.warn("Error - " + ex2.toString());
											}
										}
										try {
											String strSQLJobName = "set tez.job.name=\"" + strJobName.replace(" ", "_").replace("\"", "") + "_" + threadId + "\"";
											logger.info("SQL: " + strSQLJobName);
											stmtCreateExternalTable.execute(strSQLJobName);
										} catch (Exception ex2) {
											logger.warn("Error - " + ex2.toString());
										}
									}
								} catch (Exception ex) {
									logger.error("[" + strJobName + "] Error - " + ex.toString());
									throw ex;
								}
								
								if (stmtCreateExternalTable == null) {
									stmtCreateExternalTable = destinyConnectionTmp.createStatement();
								}
								
								// The source is an external table named
								// <schema>.<job>_JETL_<threadId>, where the schema is the part of
								// strDestinyTable before the first dot. For destination
								// "stg.sales", job "Daily Load" and thread 2, the statement is
								// INSERT INTO stg.sales SELECT * FROM stg.Daily_Load_JETL_2. This
								// thread only fills and drops that table; it never creates it.
								String strSQLMoveData = "INSERT INTO " + strDestinyTable + 
										(strDestinyColumns != null && !strDestinyColumns.equals("") ? "(" + strDestinyColumns + ")" : "") + 
										" SELECT * FROM " + 
										(strDestinyTable.indexOf(".") > -1 ? strDestinyTable.split("\\.")[0] + "." : "") + 
										strJobName.replace(" ", "_").replace("\"", "") + "_JETL_" + threadId;
								logger.info("Moving Data from Temporary External Table to Destiny Table [" + threadId + "]: " + strSQLMoveData);
								try {
									stmtCreateExternalTable.executeUpdate(strSQLMoveData);
								} catch (Exception ex) {
									// Only a Kerberos GSS failure is retried, once after 5 seconds
									// on a fresh connection. Any other error, or a second failure,
									// ends the thread.
									if (ex.getMessage().indexOf("javax.security.sasl.SaslException: GSS initiate failed") > -1) {
										logger.info("Retry - Moving Data from Temporary External Table to Destiny Table [" + threadId + "]: " + strSQLMoveData);
										sleep(5000);
										destinyConnectionTmp = jUtilsTmp.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
										stmtCreateExternalTable = destinyConnectionTmp.createStatement();
										stmtCreateExternalTable.executeUpdate(strSQLMoveData);
									} else {
										throw ex;
									}
								}
								destinyConnectionTmp.commit();
								
								// The external table is dropped only after the last file. Mid-run
								// splits leave it in place for the next batch.
								strSQLMoveData = "DROP TABLE " + 
										(strDestinyTable.indexOf(".") > -1 ? strDestinyTable.split("\\.")[0] + "." : "") + 
										strJobName.replace(" ", "_").replace("\"", "") + "_JETL_" + threadId + " PURGE";
								logger.info("Drop Temporary External Table [" + threadId + "]: " + strSQLMoveData);
								try {
									stmtCreateExternalTable.executeUpdate(strSQLMoveData);
								} catch (Exception ex) {
									if (ex.getMessage().indexOf("javax.security.sasl.SaslException: GSS initiate failed") > -1) {
										logger.info("Retry Drop Temporary External Table [" + threadId + "]: " + strSQLMoveData);
										sleep(5000);
										destinyConnectionTmp = jUtilsTmp.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
										stmtCreateExternalTable = destinyConnectionTmp.createStatement();
										stmtCreateExternalTable.executeUpdate(strSQLMoveData);
									} else {
										throw ex;
									}
								}
								destinyConnectionTmp.commit();
								
								stmtCreateExternalTable.close();
								stmtCreateExternalTable = null;
								
								if (destinyConnectionTmp != null && !destinyConnectionTmp.isClosed()) {
									destinyConnectionTmp.close();
									destinyConnectionTmp = null;
								}
								
								String strHDFSFile = mapDestinyTemporaryPath.get(String.valueOf(threadId)) + "/" + new File(strFileOutputTmp).getName();
								logger.info("Cleanup file [" + threadId + "] -> " + strHDFSFile + "...");
								try {
									blnSucesso = hdfsUtilsTmp.deleteFile(strHDFSFile);
								} catch (Exception ex) {
									if (ex.getMessage().indexOf("javax.security.sasl.SaslException: GSS initiate failed") > -1) {
										logger.info("Retry cleanup HDFS file...");
										sleep(5000);
										hdfsUtilsTmp = (HDFSUtils)jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
										blnSucesso = hdfsUtilsTmp.deleteFile(strHDFSFile);
									} else if (ex.getMessage().indexOf(" does not exists") > -1) {
										blnSucesso = true;
									} else {
										throw ex;
									}
								}
								
								if (blnSucesso) {
									logger.info("Cleanup file -> " + strHDFSFile + " [OK]");
								}
								
								logger.info("Cleanup Temporary External Table Folder [" + threadId + "]..");
								if (hdfsUtilsTmp == null) {
									hdfsUtilsTmp = (HDFSUtils)jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
								}
								
								// The thread's temporary folder is then emptied of every
								// non-directory entry, including files left from earlier batches.
								if (mapDestinyTemporaryPath.containsKey(String.valueOf(threadId)) && !mapDestinyTemporaryPath.get(String.valueOf(threadId)).equals("")) {
									HashMap<String, HashMap<String, Object>> lstTemporaryExternalTable = new HashMap<String, HashMap<String, Object>>();
									try {
										lstTemporaryExternalTable = hdfsUtilsTmp.list(mapDestinyTemporaryPath.get(String.valueOf(threadId)), "*", true);
									} catch (Exception ex) {
										logger.error(ex.getMessage());
										if (ex.getMessage().indexOf("javax.security.sasl.SaslException: GSS initiate failed") > -1) {
											logger.info("Retry list HDFS files to cleanup...");
											sleep(5000);
											hdfsUtilsTmp = (HDFSUtils)jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
											lstTemporaryExternalTable = hdfsUtilsTmp.list(mapDestinyTemporaryPath.get(String.valueOf(threadId)), "*", true);
										} else if (ex.getMessage().indexOf(" does not exist") > -1) {
											lstTemporaryExternalTable = new HashMap<String, HashMap<String, Object>>();
										} else {
											throw ex;
										}
									}
									
									for (String strExternalTableTemporaryFile : lstTemporaryExternalTable.keySet()) {
										logger.info("Cleanup file -> " + strExternalTableTemporaryFile + "...");
										if (!(Boolean)lstTemporaryExternalTable.get(strExternalTableTemporaryFile).get("DIRECTORY")) {
											logger.info("Cleanup file -> " + strExternalTableTemporaryFile + "...");
											try {
												blnSucesso = hdfsUtilsTmp.deleteFile(mapDestinyTemporaryPath.get(String.valueOf(threadId)) + "/" + strExternalTableTemporaryFile);
											} catch (Exception ex) {
												if (ex.getMessage().indexOf("javax.security.sasl.SaslException: GSS initiate failed") > -1) {
													logger.info("Retry cleanup HDFS file...");
													sleep(5000);
													hdfsUtilsTmp = (HDFSUtils)jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
													blnSucesso = hdfsUtilsTmp.deleteFile(mapDestinyTemporaryPath.get(String.valueOf(threadId)) + "/" + strExternalTableTemporaryFile);
												} else if (ex.getMessage().indexOf(".parquet does not exists") > -1) {
													blnSucesso = true;
												} else {
													throw ex;
												}
											}
											if (blnSucesso) {
												logger.info("Cleanup file -> " + strExternalTableTemporaryFile + " [OK]");
											}
										}
									}
									
									// A folder the user defined is kept, and only its contents are
									// removed.
									if (!blnTemporaryLocationDefined) {
										try {
											blnSucesso = hdfsUtilsTmp.deleteFile(mapDestinyTemporaryPath.get(String.valueOf(threadId)));
										} catch (Exception ex) {
											if (ex.getMessage().indexOf("javax.security.sasl.SaslException: GSS initiate failed") > -1) {
												logger.info("Retry cleanup HDFS file...");
												sleep(5000);
												hdfsUtilsTmp = (HDFSUtils)jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
												blnSucesso = hdfsUtilsTmp.deleteFile(mapDestinyTemporaryPath.get(String.valueOf(threadId)));
											} else if (ex.getMessage().indexOf(".parquet does not exists") > -1) {
												blnSucesso = true;
											} else {
												throw ex;
											}
										}
										if (blnSucesso) {
											logger.info("Cleanup folder [" + threadId + "]-> " + mapDestinyTemporaryPath.get(String.valueOf(threadId)) + " [OK]");
										}
									}
								}
							}
						} else if (mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")) {
							if (awsS3UtilsTmp == null) {
								awsS3UtilsTmp = (AWSS3Utils)jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
							}
							logger.info("Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : "") + " to " + strOrigDestinyTemporaryPath);
							
							try {
								blnSucesso = awsS3UtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), strOrigDestinyTemporaryPath);
							} catch (FileSystemException ex) {
								logger.info("Retry - Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
								sleep(10000);
								blnSucesso = awsS3UtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), strOrigDestinyTemporaryPath);
							}
							
							if (blnSucesso) {
								logger.info("Upload Temporary File[" + threadId + "] -> [OK]");
								
								File fileDeleteTmp;	
								try {
									fileDeleteTmp = new File(strFileOutputTmp);
									if (fileDeleteTmp.exists()) {
										logger.info("Delete Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
										blnSucesso = fileDeleteTmp.delete();
										if(!blnSucesso) {
											java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get(strFileOutputTmp));
										}
									}
								} catch (FileSystemException ex) {
									logger.info("Retry - Delete Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
									sleep(10000);
									java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get(strFileOutputTmp));
								}
							}
						
							// The role is read from the connection string, from "#IAM_ROLE" up to
							// the next ";". The first 10 characters ("#IAM_ROLE=") are then
							// dropped, so "...;#IAM_ROLE=myrole;..." yields "myrole". The marker
							// only counts from index 2 on. This local hides the field, so the
							// final load parses the role again.
							String strIAMRoleTmp = "";
							if (mapDestinyConnection.get("string-conexao").indexOf("#IAM_ROLE") > 1) {
								strIAMRoleTmp = mapDestinyConnection.get("string-conexao").substring(mapDestinyConnection.get("string-conexao").indexOf("#IAM_ROLE"));
								if (strIAMRoleTmp.indexOf(";") > -1) {
									strIAMRoleTmp = strIAMRoleTmp.substring(0, strIAMRoleTmp.indexOf(";"));
								}
								strIAMRoleTmp = strIAMRoleTmp.substring(10);
							}
							
							try {
								if (destinyConnectionTmp == null || destinyConnectionTmp.isClosed()) {
									destinyConnectionTmp = jUtilsTmp.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
								}
								String strSQLMoveData = "";
								Statement stmtSQLMoveData = destinyConnectionTmp.createStatement();
								
								String strAWSS3FileNameTmp = new File(strFileOutputTmp).getName();
								
								if (strExportType.equals("SINGLE FILE CSV")) {
									strSQLMoveData = "COPY " + strDestinyTable + 
											(strDestinyColumns != null && !strDestinyColumns.equals("") ? "(" + strDestinyColumns + ")" : "") 
											+ " FROM 's3://" + 
											strOrigDestinyTemporaryPath + strAWSS3FileNameTmp  +
											(strIAMRoleTmp != null && !strIAMRoleTmp.equals("") ? "' IAM_ROLE '" + strIAMRoleTmp + "'" : "'") + 
											" CSV GZIP IGNOREHEADER 1 QUOTE AS '\"' DELIMITER AS '|' ";
								} else if (strExportType.equals("SINGLE FILE PARQUET")) {
									strSQLMoveData = "COPY " + strDestinyTable + 
											(strDestinyColumns != null && !strDestinyColumns.equals("") ? "(" + strDestinyColumns + ")" : "") 
											+ " FROM 's3://" + 
											strOrigDestinyTemporaryPath + strAWSS3FileNameTmp  +
											(strIAMRoleTmp != null && !strIAMRoleTmp.equals("") ? "' IAM_ROLE '" + strIAMRoleTmp + "'" : "'") + 
											" FORMAT PARQUET "; 
								}
								logger.info("Copy Data from bucket to Destiny Table [" + threadId + "]: " + strSQLMoveData);

								stmtSQLMoveData.executeUpdate(strSQLMoveData);
								destinyConnectionTmp.commit();
								
								if (destinyConnectionTmp != null && !destinyConnectionTmp.isClosed()) {
									destinyConnectionTmp.close();
									destinyConnectionTmp = null;
								}

								blnSucesso = awsS3UtilsTmp.deleteFile(strOrigDestinyTemporaryPath + strAWSS3FileNameTmp);
								
								if (blnSucesso) {
									logger.info("Cleanup file -> " + strAWSS3FileNameTmp + " [OK]");
								}
								
								stmtSQLMoveData.close();
								stmtSQLMoveData = null;
							} catch (Exception ex) {
								logger.error("[" + strJobName + "] Error - " + ex.toString());
								throw ex;
							}
						} else if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
							if (bigQueryUtilsTmp == null) {
								bigQueryUtilsTmp = (BigQueryUtils)jUtils.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
							}
							logger.info("Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : "") + " to " + strOrigDestinyTemporaryPath);
							try {
								blnSucesso = bigQueryUtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), strOrigDestinyTemporaryPath);
							} catch (FileSystemException ex) {
								logger.info("Retry - Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
								sleep(10000);
								blnSucesso = bigQueryUtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), strOrigDestinyTemporaryPath);
							}
							
							if (blnSucesso) {
								logger.info("Upload Temporary File[" + threadId + "] -> [OK]");
								
								File fileDeleteTmp;	
								try {
									fileDeleteTmp = new File(strFileOutputTmp);
									if (fileDeleteTmp.exists()) {
										logger.info("Delete Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
										blnSucesso = fileDeleteTmp.delete();
										if(!blnSucesso) {
											java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get(strFileOutputTmp));
										}
									}
								} catch (FileSystemException ex) {
									logger.info("Retry - Delete Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
									sleep(10000);
									java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get(strFileOutputTmp));
								}
							}
							
							try {
								if (destinyConnectionTmp == null || destinyConnectionTmp.isClosed()) {
									destinyConnectionTmp = jUtilsTmp.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
								}
								String strSQLMoveData = "";
								Statement stmtSQLMoveData = destinyConnectionTmp.createStatement();
								
								String strBigQueryBucketFileNameTmp = new File(strFileOutputTmp).getName();
								
								if (strExportType.equals("SINGLE FILE PARQUET")) { 
									strSQLMoveData = "LOAD DATA INTO " + strDestinyTable + 
											(strDestinyColumns != null && !strDestinyColumns.equals("") ? "(" + strDestinyColumns + ")" : "") 
											+ " FROM FILES (format = 'PARQUET',uris = ['gs:/" + 
											strOrigDestinyTemporaryPath + strBigQueryBucketFileNameTmp  +
											"'])";
								}
								logger.info("Copy Data from bucket to Destiny Table [" + threadId + "]: " + strSQLMoveData);

								stmtSQLMoveData.execute(strSQLMoveData);

								if (destinyConnectionTmp != null && !destinyConnectionTmp.isClosed()) {
									destinyConnectionTmp.close();
									destinyConnectionTmp = null;
								}

								blnSucesso = bigQueryUtilsTmp.deleteFile(strOrigDestinyTemporaryPath + strBigQueryBucketFileNameTmp);
								
								if (blnSucesso) {
									logger.info("Cleanup file -> " + strBigQueryBucketFileNameTmp + " [OK]");
								}
								
								stmtSQLMoveData.close();
								stmtSQLMoveData = null;
							} catch (Exception ex) {
								logger.error("[" + strJobName + "] Error - " + ex.toString());
								throw ex;
							}
						}
						// Destination types other than the three handled above only get their
						// files written locally.
						break;
					}
					
					// A fresh record per row keeps fields left unset by a writer from carrying
					// values over from the previous row.
					record = new GenericData.Record(avroSchema);
					
					// Check Error
					if (exThread != null) {
						try {
							stmtCreateExternalTable.close();
						} catch (SQLException ex) {}
						stmtCreateExternalTable = null;
						throw exThread;
					}
					
					// Writers are chosen once, on the first row, per 1-based column number. An
					// encrypted column takes precedence over its JDBC type. A writer that fails
					// only logs, leaving that field unset (null, which the schema allows), and the
					// row is still written.
					if (mapWriteMethod.size() == 0) {
						for (int intFieldCount = 1; intFieldCount <= getColumnCount(); intFieldCount++) {
							
							if (lstEncryptColumns.size() > 0 && lstEncryptColumns.contains(String.valueOf(intFieldCount))) {
								mapWriteMethod.put(intFieldCount, new MapETLColumns() {
									public void writeField(int intFieldCount, GenericData.Record record, Object objTmp, String strFileOutputTmp) {
										try {
											// Inside these writers lstColumns is the local
											// ArrayList built with the Avro schema, which hides
											// the outer LinkedHashMap field of the same name, so
											// get(intFieldCount - 1) is a 0-based list index.
											// Values are passed through String.valueOf, so a null
											// cell is encrypted as the text "null".
											record.put(lstColumns.get(intFieldCount - 1), encryptUtils.encrypt(String.valueOf(objTmp), strEncryptType));
										} catch (Exception ex) {
											logger.error("Error - " + ex.toString());
										}
									}
								});	
							} else {
								switch (rsLocalMetaData.get(intFieldCount)) {
									case Types.NVARCHAR:
										mapWriteMethod.put(intFieldCount, new MapETLColumns() {
											public void writeField(int intFieldCount, GenericData.Record record, Object objTmp, String strFileOutputTmp) {
												try {
													// A null cell is stored as an empty string rather
													// than Avro null.
													record.put(lstColumns.get(intFieldCount - 1), objTmp != null ? objTmp : "");
												} catch (Exception ex) {
													logger.error("Error - " + ex.toString());
												}
											}
										});	
										break;
									case Types.LONGVARBINARY:
										mapWriteMethod.put(intFieldCount, new MapETLColumns() {
											public void writeField(int intFieldCount, GenericData.Record record, Object objTmp, String strFileOutputTmp) {
												try {
													// The version test compares the two normalised
													// version strings lexically.
													if (dbMetaData.getDatabaseProductName().equals("Microsoft SQL Server") && dbMetaData.getDatabaseProductName().equals("Microsoft SQL Server")) {
														String s1 = CheckUpdate.normalisedVersion(dbMetaData.getDatabaseProductVersion(), ".", 4);
														String s2 = CheckUpdate.normalisedVersion("10.00.0", ".", 4);
														if (s1.compareTo(s2) < 0) {
															record.put(lstColumns.get(intFieldCount - 1), objTmp != null ? ((byte[])objTmp).toString() : "");
														} else {
															record.put(lstColumns.get(intFieldCount - 1), objTmp != null ? objTmp.toString() : "");
														}
													} else
														record.put(lstColumns.get(intFieldCount - 1), objTmp != null ? objTmp.toString() : "");
												} catch (Exception ex) {
													logger.error("Error - " + ex.toString());
												}
											}
										});	
										break;
									case -3:// VARBINARY
										mapWriteMethod.put(intFieldCount, new MapETLColumns() {
											public void writeField(int intFieldCount, GenericData.Record record, Object objTmp, String strFileOutputTmp) {
												try {
													// The binary content is never written. A non-null
													// value is stored as an empty string, and a null
													// leaves the field unset.
													objTmp = (Blob)objTmp;
													if (objTmp == null) {
														objTmp = "";
													} else {
														record.put(lstColumns.get(intFieldCount - 1), "");
													}
												} catch (Exception ex) {
													logger.error("Error - " + ex.toString());
												}
											}
										});	
										break;
									case Types.INTEGER:
										mapWriteMethod.put(intFieldCount, new MapETLColumns() {
											public void writeField(int intFieldCount, GenericData.Record record, Object objTmp, String strFileOutputTmp) {
												try {
													record.put(lstColumns.get(intFieldCount - 1), objTmp != null ? objTmp : "");
												} catch (Exception ex) {
													logger.error("Error - " + ex.toString());
												}
											}
										});	
										break;
									case Types.VARCHAR:
										mapWriteMethod.put(intFieldCount, new MapETLColumns() {
											public void writeField(int intFieldCount, GenericData.Record record, Object objTmp, String strFileOutputTmp) {
												try {
													record.put(lstColumns.get(intFieldCount - 1), objTmp != null ? objTmp : "");
												} catch (Exception ex) {
													logger.error("Error - " + ex.toString());
												}
											}
										});	
										break;
									case Types.DATE:
										mapWriteMethod.put(intFieldCount, new MapETLColumns() {
											public void writeField(int intFieldCount, GenericData.Record record, Object objTmp, String strFileOutputTmp) {
												try {
													// An Oracle DATE can carry a time of day. A
													// non-midnight value is written as a timestamp
													// without its fraction, and a midnight value as a
													// plain date.
													if (mapSourceConnection.get("tipo-conexao").equals("ORACLE")) {
														if (objTmp != null && !((java.sql.Time)objTmp).toString().equals("00:00:00"))
															record.put(lstColumns.get(intFieldCount - 1), objTmp != null ? ((Timestamp)objTmp).toString().replaceAll("\\.[^.]*", "") : "");
														else
															record.put(lstColumns.get(intFieldCount - 1), objTmp != null ? ((Date)objTmp).toString() : "");
													} else
														record.put(lstColumns.get(intFieldCount - 1), objTmp != null ? objTmp.toString() : "");
												} catch (Exception ex) {
													logger.error("Error - " + ex.toString());
												}
											}
										});	
										break;
									case Types.TIMESTAMP:
										mapWriteMethod.put(intFieldCount, new MapETLColumns() {
											public void writeField(int intFieldCount, GenericData.Record record, Object objTmp, String strFileOutputTmp) {
												try {
													// The regex drops everything from the first dot, so
													// a value ending in ":05.0" is written ending in
													// ":05".
													record.put(lstColumns.get(intFieldCount - 1), objTmp != null ? ((Timestamp)objTmp).toString().replaceAll("\\.[^.]*", "") : "");
												} catch (Exception ex) {
													logger.error("Error - " + ex.toString());
												}
											}
										});	
										break;
									case Types.BLOB:
										mapWriteMethod.put(intFieldCount, new MapETLColumns() {
											public void writeField(int intFieldCount, GenericData.Record record, Object objTmp, String strFileOutputTmp) {
												try {
													String strFileBinaryOutput = "";
													objTmp = (Blob)objTmp;
													if (objTmp == null) {
														objTmp = "";
													} else {

														// With several columns, the blob goes to a side file
														// named after the current output plus a millisecond
														// timestamp, e.g.
														// Daily_Load_3_000000000_<yyyyMMdd_HHmmssSSS>.data,
														// and the Parquet field stays unset. With a single
														// column, the blob is written over the output path
														// itself and blnSingleBinary stops Parquet writes.
														if (intColumnCount != 1) {
															strFileBinaryOutput = strFileOutputTmp.substring(0, strFileOutputTmp.lastIndexOf(".")) + "_" + withMilliSecondsFormatter.format(System.currentTimeMillis()) + ".data";
														} else {
															blnSingleBinary = true;
															strFileBinaryOutput = strFileOutputTmp;
															record.put(lstColumns.get(intFieldCount - 1), "");
														}
														jUtilsTmp.blobToFile((Blob)objTmp, strFileBinaryOutput);
													}
												} catch (Exception ex) {
													logger.error("Error - " + ex.toString());
												}
											}
										});	
										break;
									case Types.CLOB:
										mapWriteMethod.put(intFieldCount, new MapETLColumns() {
											public void writeField(int intFieldCount, GenericData.Record record, Object objTmp, String strFileOutputTmp) {
												try {
													objTmp = (Clob)objTmp;
													if (objTmp == null) {
														objTmp = "";
													} else {
														objTmp = jUtilsTmp.clobToString((Clob)objTmp);
													}
													record.put(lstColumns.get(intFieldCount - 1), objTmp != null ? objTmp.toString() : "");
												} catch (Exception ex) {
													logger.error("Error - " + ex.toString());
												}
											}
										});
										break;
									default: mapWriteMethod.put(intFieldCount, new MapETLColumns() {
										public void writeField(int intFieldCount, GenericData.Record record, Object objTmp, String strFileOutputTmp) {
											try {
												record.put(lstColumns.get(intFieldCount - 1), objTmp != null ? objTmp.toString() : "");
											} catch (Exception ex) {
												logger.error("Column Type: " + rsLocalMetaData.get(intFieldCount));
												logger.error("Error - " + ex.toString());
											}
										}
									});
									break;
								}
							}
						}
					}

					// Columns are numbered from 1, while the row array is 0-based.
					for (int intFieldCount = 1; intFieldCount <= getColumnCount(); intFieldCount++) {
						mapWriteMethod.get(intFieldCount).writeField(intFieldCount, record, rsLocal[intFieldCount - 1], strFileOutputTmp);
					}
					
					// In single-binary mode the output path holds raw blob bytes, so nothing goes
					// through Parquet.
					if (!blnSingleBinary) {
						parquetWriter.write(record);
					}

					// This waits for the shared reader only while the job is still executing.
					// Otherwise it moves on after one second even if the flag is still set.
					while (true) {
						// Controle para liberar conexão
						if (blnNextRecordInUse) {
							sleep(1000);
							if (blnInExecution)
								continue;
						}
						break;
					}
					
					// With retryRecord at -1 records come from the shared source. Otherwise
					// buffered rows in lstRecordsTmp are replayed from that index until the buffer
					// runs out, and then normal reading resumes. Rows are buffered only for the
					// Azure destinations and only when the commit level is above 1. The buffered
					// value may be the null that marks the end.
					if (retryRecord == -1) {
						contador++;
						rsLocal = nextRecord();
									
						if ((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")) && retryRecord == -1 && getNivelCommit() > 1) {
							lstRecordsTmp.add(rsLocal);
						}
					} else {
						if (retryRecord < lstRecordsTmp.size()) {
							rsLocal = lstRecordsTmp.get(retryRecord);
							retryRecord++;
						} else {
							contador++;
							retryRecord = -1;
							rsLocal = nextRecord();
							if ((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")) && retryRecord == -1) {
								lstRecordsTmp.add(rsLocal);
							}
						}
					}
					
					// Every getNivelCommit() records the current file is closed, uploaded and
					// loaded, and a new one is started. With a level of 50000 the cuts fall after
					// records 50000, 100000 and so on. The level must be at least 1, because a
					// value of 0 makes the modulo throw ArithmeticException.
					if (contador > 0 && (contador % getNivelCommit()) == 0) {
						parquetWriter.close();
						parquetWriter = null;
						// Hadoop's local writer leaves a checksum sidecar named "." + file name +
						// ".crc" in the same folder, for example
						// .Daily_Load_3_000000000.parquet.crc. It is removed so only the data file
						// stays beside the upload.
						boolean blnSucess = Files.deleteIfExists(Paths.get(strFileOutputTmp.replace(FilenameUtils.getName(strFileOutputTmp), "." + FilenameUtils.getName(strFileOutputTmp) + ".crc")));
						logger.debug("CRC File Deleted: " + blnSucess);
						
						logger.debug("Exists: " + Files.exists(Paths.get(strFileOutputTmp + ".crc")));
						// The current file's entry is still 0, so summing all entries gives the
						// records in earlier files only. For example, with contador at 150000 and
						// two earlier files of 50000 each, this file is credited 50000. The same
						// difference is added to the shared intDestinyCount.
						int intTotalRecordPrevious = 0;
						for (String strKeyTmp : lstFileOutput.keySet()) {
							intTotalRecordPrevious += lstFileOutput.get(strKeyTmp);
						}
						lstFileOutput.replace(strFileOutputTmp, contador - intTotalRecordPrevious);
						intDestinyCount += contador - intTotalRecordPrevious;
						
						// Upload
						boolean blnSucesso = false;
						if (mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") || mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")) { // HIVE-FILE
							if (hdfsUtilsTmp == null) {
								hdfsUtilsTmp = (HDFSUtils)jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
							}
							
							if (strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("") && (strOrigDestinyTemporaryPath.equals("Y") || strOrigDestinyTemporaryPath.equals("S"))) {
								logger.info("Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : "") + " to " + mapDestinyTemporaryPath.get("0"));
								try {
									blnSucesso = hdfsUtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), mapDestinyTemporaryPath.get("0"));
								} catch (Exception ex) {
									logger.info("Retry - Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
									sleep(5000);
									hdfsUtilsTmp = (HDFSUtils)jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
									blnSucesso = hdfsUtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), mapDestinyTemporaryPath.get("0"));
								}
							} else {
								logger.info("Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : "") + " to " + mapDestinyTemporaryPath.get(String.valueOf(threadId)));
								try {
									blnSucesso = hdfsUtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), mapDestinyTemporaryPath.get(String.valueOf(threadId)));
								} catch (Exception ex) {
									logger.info("Retry - Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
									sleep(5000);
									hdfsUtilsTmp = (HDFSUtils)jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
									blnSucesso = hdfsUtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), mapDestinyTemporaryPath.get(String.valueOf(threadId)));
								}
							}
							
							if (blnSucesso) {
								logger.info("Upload Temporary File[" + threadId + "] -> [OK]");
								
								File fileDeleteTmp;	
								try {
									fileDeleteTmp = new File(strFileOutputTmp);
									if (fileDeleteTmp.exists()) {
										logger.info("Delete Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
										blnSucesso = fileDeleteTmp.delete();
										if(!blnSucesso) {
											java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get(strFileOutputTmp));
										}
									}
								} catch (FileSystemException ex) {
									while (ex != null && (ex.getMessage().indexOf("O arquivo já está sendo usado por outro processo") > -1 || ex.getMessage().indexOf("file is being used by another process") > -1)) {
										try {
											logger.info("Retry - Delete Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
											sleep(1000);
											java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get(strFileOutputTmp));
											ex = null;
										} catch (FileSystemException e1) {
											ex = e1;
										}
									}
								}
							}
							
							if (strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("") && (strOrigDestinyTemporaryPath.equals("Y") || strOrigDestinyTemporaryPath.equals("S"))) {
								logger.info("Moving Data from Temporary External Table to Destiny Table [" + threadId + "]: SKIP ");
							} else {
								try {
									if (destinyConnectionTmp == null || destinyConnectionTmp.isClosed()) {
										destinyConnectionTmp = jUtilsTmp.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
										stmtCreateExternalTable = destinyConnectionTmp.createStatement();
										try {
											String strSQLJobName = "set mapred.job.name=\"" + strJobName.replace(" ", "_").replace("\"", "") + "_" + threadId + "\"";
											logger.info("SQL: " + strSQLJobName);
											stmtCreateExternalTable.execute(strSQLJobName);
										} catch (Exception ex2) {
											if (ex2.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime") == -1) {
												logger.warn("Error - " + ex2.toString());
											}
										}
										try {
											String strSQLJobName = "set tez.job.name=\"" + strJobName.replace(" ", "_").replace("\"", "") + "_" + threadId + "\"";
											logger.info("SQL: " + strSQLJobName);
											stmtCreateExternalTable.execute(strSQLJobName);
										} catch (Exception ex2) {
											logger.warn("Error - " + ex2.toString());
										}
									}
								} catch (Exception ex) {
									logger.error("[" + strJobName + "] Error - " + ex.toString());
									throw ex;
								}
								
								if (stmtCreateExternalTable == null) {
									stmtCreateExternalTable = destinyConnectionTmp.createStatement();
								}
								
								String strSQLMoveData = "INSERT INTO " + strDestinyTable + 
										(strDestinyColumns != null && !strDestinyColumns.equals("") ? "(" + strDestinyColumns + ")" : "") + 
										" SELECT * FROM " + 
										(strDestinyTable.indexOf(".") > -1 ? strDestinyTable.split("\\.")[0] + "." : "") + 
										strJobName.replace(" ", "_").replace("\"", "") + "_JETL_" + threadId;
								logger.info("Moving Data from Temporary External Table to Destiny Table [" + threadId + "]: " + strSQLMoveData);
								try {
									stmtCreateExternalTable.executeUpdate(strSQLMoveData);
								} catch (Exception ex) {
									if (ex.getMessage().indexOf("javax.security.sasl.SaslException: GSS initiate failed") > -1) {
										logger.info("Retry - Moving Data from Temporary External Table to Destiny Table [" + threadId + "]: " + strSQLMoveData);
										sleep(5000);
										destinyConnectionTmp = jUtilsTmp.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
										stmtCreateExternalTable = destinyConnectionTmp.createStatement();
										stmtCreateExternalTable.executeUpdate(strSQLMoveData);
									} else {
										throw ex;
									}
								}
								
								stmtCreateExternalTable.close();
								stmtCreateExternalTable = null;
								destinyConnectionTmp.commit();
								
								if (destinyConnectionTmp != null && !destinyConnectionTmp.isClosed()) {
									destinyConnectionTmp.close();
									destinyConnectionTmp = null;
								}
								
								String strHDFSFile = mapDestinyTemporaryPath.get(String.valueOf(threadId)) + "/" + new File(strFileOutputTmp).getName();
								logger.info("Cleanup file [" + threadId + "] -> " + strHDFSFile + "...");
								try {
									blnSucesso = hdfsUtilsTmp.deleteFile(strHDFSFile);
								} catch (Exception ex) {
									// In mid-run cleanup any error gets one retry on a fresh HDFS
									// connection after 5 seconds.
									logger.info("Retry - Cleanup file [" + threadId + "] -> " + strHDFSFile + "...");
									sleep(5000);
									hdfsUtilsTmp = (HDFSUtils)jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
									blnSucesso = hdfsUtilsTmp.deleteFile(strHDFSFile);
								}
								
								if (blnSucesso) {
									logger.info("Cleanup file -> " + strHDFSFile + " [OK]");
								}
							}
						} else if (mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")) {
							if (awsS3UtilsTmp == null) {
								awsS3UtilsTmp = (AWSS3Utils)jUtilsTmp.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
							}
							logger.info("Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : "") + " to " + strOrigDestinyTemporaryPath);
							
							try {
								blnSucesso = awsS3UtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), strOrigDestinyTemporaryPath);
							} catch (FileSystemException ex) {
								logger.info("Retry - Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
								sleep(10000);
								blnSucesso = awsS3UtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), strOrigDestinyTemporaryPath);
							}
							
							if (blnSucesso) {
								logger.info("Upload Temporary File[" + threadId + "] -> [OK]");
								
								File fileDeleteTmp;	
								try {
									fileDeleteTmp = new File(strFileOutputTmp);
									if (fileDeleteTmp.exists()) {
										logger.info("Delete Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
										blnSucesso = fileDeleteTmp.delete();
										if(!blnSucesso) {
											java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get(strFileOutputTmp));
										}
									}
								} catch (FileSystemException ex) {
									logger.info("Retry - Delete Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
									sleep(10000);
									java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get(strFileOutputTmp));
								}
							}
						
							// Here the thread field is used, so the role is parsed on the first
							// split and reused by later ones.
							if ((strIAMRoleTmp == null || strIAMRoleTmp.equals("")) && mapDestinyConnection.get("string-conexao").indexOf("#IAM_ROLE") > 1) {
								strIAMRoleTmp = mapDestinyConnection.get("string-conexao").substring(mapDestinyConnection.get("string-conexao").indexOf("#IAM_ROLE"));
								if (strIAMRoleTmp.indexOf(";") > -1) {
									strIAMRoleTmp = strIAMRoleTmp.substring(0, strIAMRoleTmp.indexOf(";"));
								}
								strIAMRoleTmp = strIAMRoleTmp.substring(10);
							}
							
							try {
								if (destinyConnectionTmp == null || destinyConnectionTmp.isClosed()) {
									destinyConnectionTmp = jUtilsTmp.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
								}
								String strSQLMoveData = "";
								Statement stmtSQLMoveData = destinyConnectionTmp.createStatement();
								
								String strAWSS3FileNameTmp = new File(strFileOutputTmp).getName();
								
								if (strExportType.equals("SINGLE FILE CSV")) {
									strSQLMoveData = "COPY " + strDestinyTable + 
											(strDestinyColumns != null && !strDestinyColumns.equals("") ? "(" + strDestinyColumns + ")" : "") 
											+ " FROM 's3://" + 
											strOrigDestinyTemporaryPath + strAWSS3FileNameTmp  +
											(strIAMRoleTmp != null && !strIAMRoleTmp.equals("") ? "' IAM_ROLE '" + strIAMRoleTmp + "'" : "'") + 
											" CSV GZIP IGNOREHEADER 1 QUOTE AS '\"' DELIMITER AS '|' ";
								} else if (strExportType.equals("SINGLE FILE PARQUET")) {
									strSQLMoveData = "COPY " + strDestinyTable + 
											(strDestinyColumns != null && !strDestinyColumns.equals("") ? "(" + strDestinyColumns + ")" : "") 
											+ " FROM 's3://" + 
											strOrigDestinyTemporaryPath + strAWSS3FileNameTmp  +
											(strIAMRoleTmp != null && !strIAMRoleTmp.equals("") ? "' IAM_ROLE '" + strIAMRoleTmp + "'" : "'") + 
											" FORMAT PARQUET "; 
								}
								logger.info("Copy Data from bucket to Destiny Table [" + threadId + "]: " + strSQLMoveData);

								try {
									stmtSQLMoveData.executeUpdate(strSQLMoveData);
								} catch(Exception ex) {
									if (ex.getMessage().indexOf("javax.security.sasl.SaslException: GSS initiate failed") > -1) {
										logger.info("Retry - Copy Data from bucket to Destiny Table [" + threadId + "]: " + strSQLMoveData);
										sleep(5000);
										
										destinyConnectionTmp = jUtilsTmp.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
										stmtSQLMoveData = destinyConnectionTmp.createStatement();
										stmtSQLMoveData.executeUpdate(strSQLMoveData);
									} else {
										throw ex;
									}
								}
								destinyConnectionTmp.commit();

								blnSucesso = awsS3UtilsTmp.deleteFile(strOrigDestinyTemporaryPath + strAWSS3FileNameTmp);
								
								if (blnSucesso) {
									logger.info("Cleanup file -> " + strAWSS3FileNameTmp + " [OK]");
								}
								
								stmtSQLMoveData.close();
								stmtSQLMoveData = null;
							} catch (Exception ex) {
								logger.error("[" + strJobName + "] Error - " + ex.toString());
								throw ex;
							}
						} else if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
							if (bigQueryUtilsTmp == null) {
								bigQueryUtilsTmp = (BigQueryUtils)jUtils.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
							}
							logger.info("Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : "") + " to " + strOrigDestinyTemporaryPath);
							try {
								blnSucesso = bigQueryUtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), strOrigDestinyTemporaryPath);
							} catch (FileSystemException ex) {
								logger.info("Retry - Upload Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
								sleep(10000);
								blnSucesso = bigQueryUtilsTmp.addFile(strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""), strOrigDestinyTemporaryPath);
							}
							
							if (blnSucesso) {
								logger.info("Upload Temporary File[" + threadId + "] -> [OK]");
								
								File fileDeleteTmp;	
								try {
									fileDeleteTmp = new File(strFileOutputTmp);
									if (fileDeleteTmp.exists()) {
										logger.info("Delete Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
										blnSucesso = fileDeleteTmp.delete();
										if(!blnSucesso) {
											java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get(strFileOutputTmp));
										}
									}
								} catch (FileSystemException ex) {
									logger.info("Retry - Delete Temporary File[" + threadId + "] -> " + strFileOutputTmp + (strFileCompression != null && !strFileCompression.equals("") ? "." + strFileCompression.toLowerCase() : ""));
									sleep(10000);
									java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get(strFileOutputTmp));
								}
							}
							
							try {
								if (destinyConnectionTmp == null || destinyConnectionTmp.isClosed()) {
									destinyConnectionTmp = jUtilsTmp.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
								}
								String strSQLMoveData = "";
								Statement stmtSQLMoveData = destinyConnectionTmp.createStatement();
								
								String strBigQueryBucketFileNameTmp = new File(strFileOutputTmp).getName();
								
								if (strExportType.equals("SINGLE FILE PARQUET")) { 
									strSQLMoveData = "LOAD DATA INTO " + strDestinyTable + 
											(strDestinyColumns != null && !strDestinyColumns.equals("") ? "(" + strDestinyColumns + ")" : "") 
											+ " FROM FILES (format = 'PARQUET',uris = ['gs:/" + 
											strOrigDestinyTemporaryPath + strBigQueryBucketFileNameTmp  +
											"'])";
								}
								logger.info("Copy Data from bucket to Destiny Table [" + threadId + "]: " + strSQLMoveData);

								try {
									stmtSQLMoveData.execute(strSQLMoveData);
								} catch(Exception ex) {
									if (ex.getMessage().indexOf("javax.security.sasl.SaslException: GSS initiate failed") > -1) {
										logger.info("Retry - Copy Data from bucket to Destiny Table [" + threadId + "]: " + strSQLMoveData);
										sleep(5000);
										
										destinyConnectionTmp = jUtilsTmp.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
										stmtSQLMoveData = destinyConnectionTmp.createStatement();
										stmtSQLMoveData.executeUpdate(strSQLMoveData);
									} else {
										throw ex;
									}
								}

								blnSucesso = bigQueryUtilsTmp.deleteFile(strOrigDestinyTemporaryPath + strBigQueryBucketFileNameTmp);
								
								if (blnSucesso) {
									logger.info("Cleanup file -> " + strBigQueryBucketFileNameTmp + " [OK]");
								}
								
								stmtSQLMoveData.close();
								stmtSQLMoveData = null;
							} catch (Exception ex) {
								logger.error("[" + strJobName + "] Error - " + ex.toString());
								throw ex;
							}
						}
						
						// Later files always strip 8 characters and put "-" before the index,
						// while the first file uses "_". Thread 3 of job "Daily Load" therefore
						// writes Daily_Load_3_000000000.parquet, then
						// Daily_Load_3-000000001.parquet, and so on. lstFileOutput.size() is the
						// next index because each file adds one entry.
						strFileOutputTmp = strExportFile.substring(0, strExportFile.length() - 8) + "-" + String.format("%09d", lstFileOutput.size()) + strExportFile.substring(strExportFile.length() - 8);
						java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get(strFileOutputTmp));
						lstFileOutput.put(strFileOutputTmp, 0);
						logger.debug("[JiangETLExportFile][" + strJobName + "][execute] Exporting to file " + strFileOutputTmp);
						parquetWriter = (ParquetWriter<Object>)AvroParquetWriter.builder(new org.apache.hadoop.fs.Path(strFileOutputTmp)).withCompressionCodec(CompressionCodecName.UNCOMPRESSED).withSchema(avroSchema).withValidation(false).withRowGroupSize(intParquetRowGroupSize).withPageSize(intParquetPageSize).withConf(new org.apache.hadoop.conf.Configuration()).withDictionaryEncoding(false).build();
					}
					
					// After the last record the open file is closed and credited here, and the
					// next pass of the loop sees rsLocal == null and uploads it. When the total is
					// an exact multiple of the commit level, the split above has just opened a
					// fresh file, so that final file holds 0 records.
					if (rsLocal == null) {
						parquetWriter.close();
						
						boolean blnSucess = Files.deleteIfExists(Paths.get(strFileOutputTmp.replace(FilenameUtils.getName(strFileOutputTmp), "." + FilenameUtils.getName(strFileOutputTmp) + ".crc")));
						logger.debug("CRC File Deleted: " + blnSucess);
						
						logger.debug("Exists: " + Files.exists(Paths.get(strFileOutputTmp + ".crc")));
						int intTotalRecordPrevious = 0;
						for (String strKeyTmp : lstFileOutput.keySet()) {
							intTotalRecordPrevious += lstFileOutput.get(strKeyTmp);
						}
						lstFileOutput.replace(strFileOutputTmp, contador - intTotalRecordPrevious);
						intDestinyCount += contador - intTotalRecordPrevious;
					}
				}
				
			} catch (SQLException ex) {
				SQLException exOrig = ex;
				getLogger().error("[" + strJobName + "][execute] Error - " + ex.toString());
				if (mapDestinyConnection.get("tipo-conexao").equals("TERADATA") || mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL")) {
					boolean blnError = false;
					
					// Tratar Próxima Exception
					while (ex != null) {
						// An error is recorded only when none is stored yet or the stored one
						// carries this same text, so the first failure reported across threads is
						// kept.
						if ((getExThread() == null || getExThread().toString().equals("[" + threadId + "] - Error - " + ex.toString())) &&  ex.getErrorCode() != 1382) {
							if (ex.getErrorCode() != 1338 && ex.getErrorCode() != 1339 && !ex.getMessage().equals("[SQLState HY000] The batch is empty.")) {
								getLogger().error("[" + strJobName + "][execute] Error - " + ex.toString());
								blnError = true;
							}
						}
						ex = ex.getNextException();
					}
					
					if (blnError) {
						addErrorCount(1);
						if (getSkipRecordWithError() == false) {
							this.interrupt();
							setExThread(new Exception("[" + threadId + "] - Error - " + exOrig.toString()));
						}
					}
				} else if (getExThread() == null || getExThread().toString().equals("[" + threadId + "] - Error - " + ex.toString())) {
					getLogger().error("[" + threadId + "] - Error - " + ex.toString());
					addErrorCount(1);
					if (getSkipRecordWithError() == false) {
						this.interrupt();
						setExThread(new Exception("[" + threadId + "] - Error - " + ex.toString()));
					}
				}
			} catch (Exception ex) {
				
				getLogger().error("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error - " + ex.toString());
				addErrorCount(1);
				if (getSkipRecordWithError() == false) {
					this.interrupt();
					setExThread(new Exception("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error - " + ex.toString()));
				}
				
			} catch (OutOfMemoryError ex) {
				
				getLogger().error("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error - " + ex.toString());
				addErrorCount(1);
				if (getSkipRecordWithError() == false) {
					this.interrupt();
					setExThread(new Exception("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error - " + ex.toString()));
				}
		
			} finally {
				try {
					getLogger().info("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - End Session.");
					try {
						if (blnKeepAlive) {
							thrHearBeat.interrupt();
						}
					} catch (Exception ex1) {}
					try {
						// A destination that was never opened, or was already closed and nulled,
						// throws here and is silently skipped. SAS_IOM and BIG QUERY are closed
						// without a commit, and the Azure types get a commit only when the commit
						// level is above 1.
						if (!destinyConnectionTmp.isClosed()) {
							if ((!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") && !mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")&& !mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") && !mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")) || ((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")) && getNivelCommit() > 1))
								destinyConnectionTmp.commit();
							destinyConnectionTmp.close();
						}
					} catch (Exception ex1) {}
					// This runs even after the swallowed errors above, so the thread is always
					// reported as finished unless the logger itself fails.
					addFinishedThread(strTthreadName);
				} catch (SQLException ex2) {
					getLogger().error("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error (Finally) - " + ex2.toString());
					this.interrupt();
					setExThread(new Exception("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error (Finally) - " + ex2.toString() + "."));
				} catch (Exception ex2) {
					getLogger().error("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error (Finally) - " + ex2.toString());
					this.interrupt();
					setExThread(new Exception("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error (Finally) - " + ex2.toString()));
				} catch (OutOfMemoryError ex2) {
					getLogger().error("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error (Finally) - " + ex2.toString());
					this.interrupt();
					setExThread(new Exception("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] - Error (Finally) - " + ex2.toString()));
				}
			}
		}
	}

}
