package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.BigQueryUtils;
import com.alnora.etl.common.EncryptUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import com.alnora.etl.update.CheckUpdate;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.avro.generic.GenericData;
import org.apache.commons.lang3.SerializationUtils;
import com.alnora.etl.common.AWSS3Utils;
import com.alnora.etl.common.HDFSUtils;
import java.io.File;
import java.sql.ResultSetMetaData;
import java.text.DecimalFormat;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.JiangETLDbmsOutput;
import java.util.Calendar;
import java.io.StringReader;
import java.sql.Blob;
import java.text.SimpleDateFormat;
import java.util.concurrent.Executors;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Clob;
import org.apache.commons.io.FilenameUtils;
import org.apache.parquet.avro.AvroParquetWriter;
import org.apache.parquet.hadoop.ParquetWriter;
import org.apache.parquet.hadoop.metadata.CompressionCodecName;

/**
 * Holds the state of one ETL job: parameters, connections, open statements and copy threads.
 * startDataCopy runs the exclusion, opens the source query, builds the insert template and starts
 * the copy threads; they pull rows one at a time from the single shared source cursor and report
 * their counts back here. stopETLPrincipal tears all of these down.
 */
public class JiangETLPrincipal {

	DatabaseMetaData dbMetaData = null;
	boolean blnInExecution = false;
	boolean blnNextRecordInUse = false;
	String strJobName = "";
	String strDestinyTable = "";
	String strDestinyColumns = "";
	String strEncryptType = "";
	HashMap<String, String> mapConnection = new HashMap<String, String>();
	HashMap<String, String> mapSourceConnection = new HashMap<String, String>();
	HashMap<String, String> mapDestinyConnection = new HashMap<String, String>();
	Logger logger = null;
	JiangUtils jUtils;

	Exception exThread = null;

	List<String> lstEncryptColumns = new ArrayList<String>();
	LinkedHashMap<String, String> lstColumns = new LinkedHashMap<String, String>();

	interface MapETLColumns {
		default Object readField(int intFieldCount) {
			return null;
		};

		default void writeField(int intFieldCount, PreparedStatement pstmtTmp, Object objValue) {
		};

		default void writeField(int intFieldCount, HashMap<String, Object> rowContent, Object objValue) {
		};
		
		default void writeField(int intFieldCount, GenericData.Record record, Object objValue,String strFileOutputTmp) {
		};

		default String writeField(int intFieldCount, String strRowTmp, Object objValue) {
			return null;
		};

	}

	Connection       destinyConnection     = null;
	Connection       sourceConnection      = null;
	PreparedStatement pstmt                = null;
	Statement stmt2;
	Statement         stmtSourceConnection = null;
	CallableStatement callableStatement;

	/**
	 * Worker thread that pulls rows from nextRecord() and inserts them into BigQuery in batches of
	 * getNivelCommit() rows. The outer class's other workers share its record source, counters and
	 * stored error.
	 */
	private class thrDataCopyBigQuery extends Thread {

		BigQueryUtils bigQueryUtilsTmp;
		int threadId;
		String strTthreadName;
		Exception exThread;
		ArrayList<Map<String, Object>> lstRows = new ArrayList<Map<String, Object>>();
		HashMap<String, Object> rowContent = new HashMap<String, Object>();
		String[] arrDestinyColumns = null;
		String strJSONCredentialPath = "";

		/**
		 * Reads strDestinyColumns and mapDestinyConnection from the outer instance, so both must
		 * be set before the thread is built. A missing "string-conexao" entry throws here.
		 */
		public thrDataCopyBigQuery(ThreadGroup threadGroup, String _strThreadName, int _intThreadId) {
			super(threadGroup, _strThreadName);
			strTthreadName = _strThreadName;
			threadId = _intThreadId;

			// Destination names are matched to source columns by position. For example, "a, b ,c"
			// becomes ["a","b","c"], so source column 2 is written to "b".
			arrDestinyColumns = Arrays.stream(strDestinyColumns.split(",")).map(String::trim).toArray(String[]::new);

			// The connection string is a '#'-separated list of KEY=VALUE items. Only KEY_PATH is
			// read.
			String[] arrBigQueryParameters = mapDestinyConnection.get("string-conexao").split("#");
			for (String item : arrBigQueryParameters)
				if (item.startsWith("SERVICE_ACCOUNT_ID=")) {

				} else if (item.startsWith("KEY_PATH=")) {
					// Takes the text between the first and second '=' and turns doubled
					// backslashes into single ones, so C:\\keys\\a.json becomes C:\keys\a.json.
					// Anything after a second '=' in the path is lost.
					strJSONCredentialPath = item.split("=")[1].replace("\\\\", "\\");
				} else if (item.startsWith("PROJECT=")) {

				} else if (item.startsWith("ADD_PROJECTS=")) {

				} else if (item.startsWith("ADD_PROJECTS=")) {
				} else if (item.startsWith("OAUTH_TYPE=")) {

				} else if (item.startsWith("HOST=")) {
				} else if (item.startsWith("PORT=")) {
				}

			bigQueryUtilsTmp = new BigQueryUtils(mapConnection, JiangETLMultiServer.strUserName,
					launcherJETL.getHomeDir(), strJSONCredentialPath);
		}

		@Override
		public void run() {
			try {

			
				int contador = 0;

				EncryptUtils encryptUtils = new EncryptUtils();
				Object[] rsLocal = null;

				HashMap dbLocalMetaData;

				int countSleep;

				HashMap<Integer, Integer> rsLocalMetaData = new HashMap<Integer, Integer>();
				// Source column types are keyed by 1-based index, matching the writer map and the
				// rsLocal[index - 1] lookups below.
				for (int intFieldCount = 1; intFieldCount <= getColumnCount(); intFieldCount++) {
					rsLocalMetaData.put(intFieldCount, getMetaData().getColumnType(intFieldCount));
				}

				HashMap<Integer, MapETLColumns> mapWriteMethod;

				/***************************************************************************************************
				 ************************************* Get DatabaseMetaData ****************************************
				 ***************************************************************************************************/
				dbLocalMetaData = new HashMap<String, String>();
				// Captured once here and read by the VARBINARY and LONGVARBINARY writers.
				dbLocalMetaData.put("DatabaseProductName", dbMetaData.getDatabaseProductName());
				dbLocalMetaData.put("DatabaseProductVersion", dbMetaData.getDatabaseProductVersion());

				countSleep = 0;
				// Waits while another reader holds the record source. After 3600 one-second sleeps
				// it checks the job log for an active run. If no run is found, it stops waiting.
				// If one is found, the count restarts. After an SQLException the count stays at
				// 3600 or above, so the check repeats every second.
				while (blnNextRecordInUse) {
					sleep(1000);
					countSleep++;
					if (countSleep < 3600)
						continue;

					Connection connSQLCheckJobRunning = null;
					try {

						String strSQL = new StringBuilder()
								.append("SELECT B.PSEQ FROM JETL_T_JOB A INNER JOIN JETL_E_JOB_LOG B ")
								.append("ON A.JOB_ID = B.JOB_ID ")
								.append("AND B.FG_ATV = 'S' AND B.STATUS = 2 WHERE A.JOB_NAME = ?").toString();

						connSQLCheckJobRunning = jUtils.getConnection(0, mapConnection,
								JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
						logger.debug(
								"[" + strJobName + "] - " + "Checking Job is running..." + "");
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

						if (!blnCheckJobRunning)
							break;
						else
							countSleep = 0;
					} catch (SQLException ex) {
						logger.debug("[" + strJobName
								+ "] - " + "Checking Job is running... Error - " + ex.toString() + "");
					} finally {
						// The connection is committed before it is closed.
						if (connSQLCheckJobRunning != null && !connSQLCheckJobRunning.isClosed()) {
							connSQLCheckJobRunning.commit();
							connSQLCheckJobRunning.close();
						}
					}
				}

				rsLocal = nextRecord();
				rowContent = new HashMap<String, Object>();
				mapWriteMethod = new HashMap<Integer, MapETLColumns>();

				while (rsLocal != null) {

					// Inside this class, exThread is the thread's own field, which hides the outer
					// one. Rethrowing it sends control to the catch blocks and ends the loop.
					if (exThread != null) {
						throw exThread;
					}

					// DEFINE MAPETLCOLUMNS
					if (mapWriteMethod.size() == 0) {
						for (int intFieldCount = 1; intFieldCount <= getColumnCount(); intFieldCount++) {

							if (lstEncryptColumns.size() > 0
									&& lstEncryptColumns.contains(String.valueOf(intFieldCount))) {

								mapWriteMethod.put(intFieldCount, new MapETLColumns() {
									@Override
									public void writeField(int intFieldCount, HashMap<String, Object> rowContent,
											Object objTmp) {
										try {
											// String.valueOf turns a null value into the text
											// "null" before encryption.
											rowContent.put(arrDestinyColumns[intFieldCount - 1], encryptUtils.encrypt(
													String.valueOf(objTmp), strEncryptType));
										} catch (Exception ex) {
											logger.error("Error - " + ex.toString());
										}
									}

								});

							} else {
								// If a writer throws, the error is only logged and not counted.
								// The key then keeps the previous row's value, because rowContent
								// is reused across rows.
								switch (rsLocalMetaData.get(intFieldCount)) {
								case Types.TINYINT:
									mapWriteMethod.put(intFieldCount, new MapETLColumns() {
										@Override
										public void writeField(int intFieldCount, HashMap<String, Object> rowContent,
												Object objTmp) {
											try {
												if (objTmp == null) {
													rowContent.put(arrDestinyColumns[intFieldCount - 1], null);
												} else {
													rowContent.put(arrDestinyColumns[intFieldCount - 1],
															((Integer) objTmp).intValue());
												}
											} catch (Exception ex) {
												logger.error("Error - " + ex.toString());
											}
										}

									});
									break;
								case Types.INTEGER:
									mapWriteMethod.put(intFieldCount, new MapETLColumns() {
										@Override
										public void writeField(int intFieldCount, HashMap<String, Object> rowContent,
												Object objTmp) {
											try {
												if (objTmp == null) {
													rowContent.put(arrDestinyColumns[intFieldCount - 1], null);
												} else {
													rowContent.put(arrDestinyColumns[intFieldCount - 1],
															((Integer) objTmp).intValue());
												}
											} catch (Exception ex) {
												logger.error("Error - " + ex.toString());
											}
										}

									});
									// no break: the VARCHAR writer below replaces this one
								case Types.VARCHAR:
									mapWriteMethod.put(intFieldCount, new MapETLColumns() {
										@Override
										public void writeField(int intFieldCount, HashMap<String, Object> rowContent,
												Object objTmp) {
											try {
												if (objTmp == null) {
													rowContent.put(arrDestinyColumns[intFieldCount - 1], null);
												} else {
													rowContent.put(arrDestinyColumns[intFieldCount - 1],
															objTmp.toString());
												}
											} catch (Exception ex) {
												logger.error("Error - " + ex.toString());
											}
										}

									});
									break;
								case Types.CLOB:
									mapWriteMethod.put(intFieldCount, new MapETLColumns() {
										@Override
										public void writeField(int intFieldCount, HashMap<String, Object> rowContent,
												Object objTmp) {
											try {
												if (objTmp == null) {
													rowContent.put(arrDestinyColumns[intFieldCount - 1], null);
												} else {
													rowContent.put(arrDestinyColumns[intFieldCount - 1],
															objTmp.toString());
												}
											} catch (Exception ex) {
												logger.error("Error - " + ex.toString());
											}
										}

									});
									break;
								case Types.DATE:

									mapWriteMethod.put(intFieldCount, new MapETLColumns() {
										@Override
										public void writeField(int intFieldCount, HashMap<String, Object> rowContent,
												Object objTmp) {
											try {
												// Oracle sources may deliver DATE columns as either
												// Date or Timestamp. For other sources, a
												// destination column declared "STRING(65535)" in
												// lstColumns receives the text form. A name missing
												// from lstColumns throws, and the exception is
												// logged.
												if (mapSourceConnection.get("tipo-conexao").equals("ORACLE")) {
													if (objTmp == null) {
														rowContent.put(arrDestinyColumns[intFieldCount - 1], null);
													} else if (objTmp instanceof Date) {
														objTmp = (Date) objTmp;
														rowContent.put(arrDestinyColumns[intFieldCount - 1],
																(Date) objTmp);
													} else {
														rowContent.put(arrDestinyColumns[intFieldCount - 1],
																(Timestamp) objTmp);
													}
												} else {
													if (objTmp == null) {
														rowContent.put(arrDestinyColumns[intFieldCount - 1], null);
													} else {
														rowContent.put(arrDestinyColumns[intFieldCount - 1],
																(lstColumns.get(arrDestinyColumns[intFieldCount - 1])
																		.equals("STRING(65535)") ? objTmp.toString()
																				: objTmp));
													}
												}
											} catch (Exception ex) {
												logger.error("Error - " + ex.toString());
											}
										}

									});
									break;
								case Types.DECIMAL:
									mapWriteMethod.put(intFieldCount, new MapETLColumns() {
										@Override
										public void writeField(int intFieldCount, HashMap<String, Object> rowContent,
												Object objTmp) {
											try {
												if (objTmp == null) {
													rowContent.put(arrDestinyColumns[intFieldCount - 1], null);
												} else {
													rowContent.put(arrDestinyColumns[intFieldCount - 1],
															(BigDecimal) objTmp);
												}
											} catch (Exception ex) {
												logger.error("Error - " + ex.toString());
											}
										}
									});
									break;
								case Types.NUMERIC:
									mapWriteMethod.put(intFieldCount, new MapETLColumns() {
										@Override
										public void writeField(int intFieldCount, HashMap<String, Object> rowContent,
												Object objTmp) {
											try {
												if (objTmp == null) {
													rowContent.put(arrDestinyColumns[intFieldCount - 1], null);
												} else {
													rowContent.put(arrDestinyColumns[intFieldCount - 1], objTmp);
												}
											} catch (Exception ex) {
												logger.error("Error - " + ex.toString());
											}
										}
									});
									break;
								case Types.VARBINARY:
									mapWriteMethod.put(intFieldCount, new MapETLColumns() {
										@Override
										public void writeField(int intFieldCount, HashMap<String, Object> rowContent,
												Object objTmp) {
											try {
												// Version strings are normalised to four parts
												// before being compared as strings. Below "10.00.0"
												// the value is cast to byte[], so a value of any
												// other type fails the cast and is logged.
												if (dbLocalMetaData.get("DatabaseProductName")
														.equals("Microsoft SQL Server")
														&& dbLocalMetaData.get("DatabaseProductName")
																.equals("Microsoft SQL Server")) {
													String s1 = CheckUpdate.normalisedVersion(
															(String) dbLocalMetaData.get("DatabaseProductVersion"), ".",
															4);
													String s2 = CheckUpdate.normalisedVersion("10.00.0", ".", 4);
													if (s1.compareTo(s2) < 0) {
														rowContent.put(arrDestinyColumns[intFieldCount - 1],
																(byte[]) objTmp);
													} else {
														rowContent.put(arrDestinyColumns[intFieldCount - 1], objTmp);
													}
												} else {
													rowContent.put(arrDestinyColumns[intFieldCount - 1], objTmp);
												}
											} catch (Exception ex) {
												logger.error("Error - " + ex.toString());
											}
										}
									});
									break;
								case Types.LONGVARBINARY:
									mapWriteMethod.put(intFieldCount, new MapETLColumns() {
										@Override
										public void writeField(int intFieldCount, HashMap<String, Object> rowContent,
												Object objTmp) {
											try {
												if (dbLocalMetaData.get("DatabaseProductName")
														.equals("Microsoft SQL Server")
														&& dbLocalMetaData.get("DatabaseProductName")
																.equals("Microsoft SQL Server")) {
													String s1 = CheckUpdate.normalisedVersion(
															(String) dbLocalMetaData.get("DatabaseProductVersion"), ".",
															4);
													String s2 = CheckUpdate.normalisedVersion("10.00.0", ".", 4);
													if (s1.compareTo(s2) < 0) {
														rowContent.put(arrDestinyColumns[intFieldCount - 1],
																(byte[]) objTmp);
													} else {
														rowContent.put(arrDestinyColumns[intFieldCount - 1], objTmp);
													}
												} else {
													rowContent.put(arrDestinyColumns[intFieldCount - 1], objTmp);
												}
											} catch (Exception ex) {
												logger.error("Error - " + ex.toString());
											}
										}
									});

									break;
								default:
									mapWriteMethod.put(intFieldCount, new MapETLColumns() {
										@Override
										public void writeField(int intFieldCount, HashMap<String, Object> rowContent,
												Object objTmp) {
											try {
												if (objTmp == null) {
													rowContent.put(arrDestinyColumns[intFieldCount - 1], null);
												} else {
													rowContent.put(arrDestinyColumns[intFieldCount - 1], objTmp);
												}
											} catch (Exception ex) {
												logger.error("Error - " + ex.toString());
											}
										}
									});
								}
							}
						}
					}

					for (int intFieldCount = 1; intFieldCount <= getColumnCount(); intFieldCount++) {
						mapWriteMethod.get(intFieldCount).writeField(intFieldCount, rowContent,
								rsLocal[intFieldCount - 1]);
					}
					// rowContent is the same map for every row. Without a serialized deep copy,
					// every entry in lstRows would hold the last row's values. All stored values
					// must be Serializable.
					lstRows.add((Map<String, Object>) SerializationUtils.clone(rowContent));

					contador++;

					// getNivelCommit() must be positive. Zero makes the modulo throw
					// ArithmeticException, which lands in the generic catch. With 1000 and 2500
					// rows, batches go out at 1000 and 2000, and the final block sends 500.
					if (contador > 0 && contador % getNivelCommit() == 0) {

						bigQueryUtilsTmp.insertAllRows(strDestinyTable, JiangETLMultiServer.strHomeDir, lstRows);

						// The count is added only after insertAllRows returns.
						addDestinyCount(lstRows.size());
						lstRows.clear();

						getLogger().info("[" + strJobName + "]" + "[thrDataCopy][run] - " + "["
								+ threadId + "] " + "COMMIT !!!!" + "");
					}

					// Stops waiting as soon as blnInExecution turns false, even if the record
					// source is still held.
					while (blnNextRecordInUse) {
						sleep(1000);
						if (!blnInExecution)
							break;
					}

					rsLocal = nextRecord();
				}

				// Sends only the leftover rows. When the row count is an exact multiple, lstRows
				// is already empty, and with zero rows nothing is inserted.
				if (contador > 0 && contador % getNivelCommit() != 0) {

					bigQueryUtilsTmp.insertAllRows(strDestinyTable, JiangETLMultiServer.strHomeDir, lstRows);

					addDestinyCount(lstRows.size());
					lstRows.clear();

				}

				getLogger().info("[" + strJobName + "]" + "[thrDataCopy][run] - " + "["
						+ threadId + "] - " + "COMMIT FINAL !!!!!" + "");
			} catch (SQLException ex) {

				// For these destinations every chained exception is examined. Codes 1382, 1338 and
				// 1339 and the empty-batch message are not counted as errors. An error is counted
				// only if no error is stored yet or the stored one carries the same text.
				if (mapDestinyConnection.get("tipo-conexao").equals("TERADATA")
						|| mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL")) {
					while (ex != null) {
						if ((getExThread() == null || getExThread().toString()
								.equals("[" + threadId + "] - " + "Error - " + ex.toString() + ""))
								&& ex.getErrorCode() != 1382 && ex.getErrorCode() != 1338
								&& ex.getErrorCode() != 1339
								&& !ex.getMessage().equals("[SQLState HY000] The batch is empty.")) {
							addErrorCount(1);
							// With skipping enabled, the error is counted but not stored. The loop
							// has already exited, so the thread still ends and rows left in
							// lstRows are not inserted.
							if (!getSkipRecordWithError()) {
								interrupt();
								setExThread(new Exception(
										"[" + threadId + "] - " + "Error - " + ex.toString() + ""));
							}
						}
						ex = ex.getNextException();
					}
				} else {
					// Other destinations look only at the top exception, not its chain.
					if (getExThread() == null || getExThread().toString()
							.equals("[" + threadId + "] - " + "Error - " + ex.toString() + "")) {
						getLogger().error("[" + threadId + "] - " + "Error - " + ex.toString() + "");

						addErrorCount(1);
						if (!getSkipRecordWithError()) {
							interrupt();
							setExThread(new Exception(
									"[" + threadId + "] - " + "Error - " + ex.toString() + ""));
						}
					}
				}
			} catch (Exception ex) {
				getLogger().error("[" + strJobName + "]"
						+ "[thrDataCopy][run] - " + "[" + threadId + "] - "
						+ "Error - " + ex.toString() + "");
				addErrorCount(1);
				if (!getSkipRecordWithError()) {
					interrupt();
					setExThread(new Exception(
							"[" + strJobName + "][thrDataCopy]"
									+ "[run] - " + "[" + threadId + "] - "
									+ "Error - " + ex.toString() + ""));
				}
			} catch (OutOfMemoryError ex) {
				getLogger().error("[" + strJobName + "]" + "[thrDataCopy][run] - "
						+ "[" + threadId + "] - " + "Error - " + ex.toString() + "");
				addErrorCount(1);
				if (!getSkipRecordWithError()) {
					interrupt();
					setExThread(new Exception(
							"[" + strJobName + "][thrDataCopy]" + "[run] - " + "["
									+ threadId + "] - " + "Error - " + ex.toString() + ""));
				}
			} finally {
				// Runs after success or failure, so the thread is always passed to
				// addFinishedThread. A failure here interrupts the thread and stores the error
				// whatever the skip setting.
				try {
					getLogger().info("[" + strJobName + "]" + "[thrDataCopy][run] - " + "["
							+ threadId + "] - " + "End Session." + "");

					try {
						addFinishedThread(strTthreadName);
					} catch (SQLException ex) {
						getLogger().error("[" + strJobName + "]" + "[thrDataCopy][run] - "
								+ "[" + threadId + "] - " + "Error (Finally) - " + ex.toString() + "");
						interrupt();
						setExThread(new Exception("[" + strJobName + "]" + "[thrDataCopy][run] - " + "["
								+ threadId + "] - " + "Error (Finally) - " + ex.toString() + "."));
					}

				} catch (Exception ex) {
					getLogger().error("[" + strJobName + "]"
							+ "[thrDataCopy][run] - " + "[" + threadId + "] - "
							+ "Error (Finally) - " + ex.toString() + "");
					interrupt();
					setExThread(new Exception(
							"[" + strJobName + "][thrDataCopy]" + "[run] - " + "["
									+ threadId + "] - " + "Error (Finally) - " + ex.toString() + ""));
				} catch (OutOfMemoryError ex) {
					getLogger().error("[" + strJobName + "]" + "[thrDataCopy][run] - "
							+ "[" + threadId + "] - " + "Error (Finally) - " + ex.toString() + "");
					interrupt();
					setExThread(new Exception(
							"[" + strJobName + "][thrDataCopy]" + "[run] - " + "["
									+ threadId + "] - " + "Error (Finally) - " + ex.toString() + ""));
				}

			}

		}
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


	int pSeq = -1;
	boolean blnDebug = false;
	boolean blnSkipRecordsWithError = false;
	boolean blnKeepAlive = false;
	boolean blnNeedEnableIdentityInsert = false;
	boolean blnExportLoad = false;
	boolean blnTemporaryLocationDefined = false;
	int intColumnCount = 0;
	String strETLId = "";
	String strDSQuery = "";
	String strEncryptColumns = "";
	String strExclusionType = "";
	String strETLName = "";
	String strSourceConnection = "";
	String strDestinyConnection = "";
	String strDSQueryExclusion = "";
	String strMailFormat = "";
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
	String strParm1 = "";
	String strParm2 = "";
	String strParm3 = "";
	String strParm4 = "";
	String strParm5 = "";
	String strParm6 = "";
	String strParm7 = "";
	String strParm8 = "";
	String sql = "";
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
	Connection connSQL;
	/**
	 * Keyed by column index.
	 */
	HashMap<Integer, MapETLColumns> mapReadMethod = new HashMap<>();
	Statement stmtIndex = null;
	Statement stmtIndex2 = null;
	ResultSet rsIndex = null;
	Thread thrSourceCount;
	HashMap<String, Thread> mapThrDataCopy = new HashMap<String, Thread>();
	long startTime;
	long endTime;
	long elapsed;
	long startTimeIdle;
	ResultSet rs = null;
	ResultSetMetaData rsMetaData = null;
	ResultSetMetaData rsMetaDataDestiny = null;
	int finishedThreadCount = 0;
	HashMap<String, String> dbLocalMetaDataSource = new HashMap<String, String>();

	HashMap<Integer, Integer> rsLocalMetaDataSource = new HashMap<Integer, Integer>();
	HashMap<Integer, Integer> rsLocalMetaDataDestiny = new HashMap<Integer, Integer>();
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
	 

	  // Loads the ETL job configuration, substitutes parameters and tags into the job's queries and
	  // names, runs the thread manager once per tag value, then rebuilds indexes and closes the connections.
	  public void execute() throws Exception {
		    HashMap<String,String> mapParameters;
		    try {
		      this.jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, this.logger);
		      try{
			      this.connSQL = this.jUtils.getConnection(0, this.mapConnection, JiangETLMultiServer.strHomeDir,Integer.MIN_VALUE);	
			      
			      String strSQL = "SELECT A.ETL_ID, A.ETL_NAME, A.SOURCE_CONNECTION_ID, B.CONNECTION_NAME SOURCE_CONNECTION, A.DESTINY_CONNECTION_ID, C.CONNECTION_NAME DESTINY_CONNECTION, A.DS_QUERY, A.DESTINY_TABLE, D.SHDESC EXCLUSION_TYPE, A.DS_QUERY_EXCLUSION, A.THREAD_AMOUNT, A.COMMIT_SIZE, A.DESTINY_COLUMNS, A.ENCRYPT_COLUMNS, E.SHDESC ENCRYPT_TYPE FROM JETL_T_ETL A INNER JOIN JETL_T_CONNECTION B ON A.SOURCE_CONNECTION_ID = B.CONNECTION_ID INNER JOIN JETL_T_CONNECTION C ON A.DESTINY_CONNECTION_ID = C.CONNECTION_ID INNER JOIN JETL_R_EXCLUSION_TYPE D ON A.EXCLUSION_TYPE_ID = D.EXCLUSION_TYPE_ID LEFT OUTER JOIN JETL_R_ENCRYPT_TYPE E ON A.ENCRYPT_TYPE_ID = E.ENCRYPT_TYPE_ID WHERE ETL_ID = ?";
			      
			      PreparedStatement stmt = this.connSQL.prepareStatement(strSQL);
			      stmt.setString(1, this.strETLId);
			      ResultSet rsConexao = stmt.executeQuery();
			      while (rsConexao.next()) {
			        this.strETLName = rsConexao.getString("ETL_NAME");
			        this.strSourceConnection = rsConexao.getString("SOURCE_CONNECTION");
			        this.intSourceConnectionId = rsConexao.getInt("SOURCE_CONNECTION_ID");
			        this.strDestinyConnection = rsConexao.getString("DESTINY_CONNECTION");
			        this.intDestinyConnectionId = rsConexao.getInt("DESTINY_CONNECTION_ID");
			        this.strDSQuery = rsConexao.getString("DS_QUERY");
			        this.strDestinyTable = rsConexao.getString("DESTINY_TABLE");
			        this.strDestinyColumns = rsConexao.getString("DESTINY_COLUMNS") == null ? "" : rsConexao.getString("DESTINY_COLUMNS");
			        this.strExclusionType = rsConexao.getString("EXCLUSION_TYPE");
			        this.strDSQueryExclusion = rsConexao.getString("DS_QUERY_EXCLUSION") == null ? "" : rsConexao.getString("DS_QUERY_EXCLUSION");
			        this.intThreadAmount = rsConexao.getInt("THREAD_AMOUNT");
			        this.intCommitSize = rsConexao.getInt("COMMIT_SIZE");
			        this.strEncryptColumns = rsConexao.getString("ENCRYPT_COLUMNS") == null ? "" : rsConexao.getString("ENCRYPT_COLUMNS");
			        this.strEncryptType = rsConexao.getString("ENCRYPT_TYPE") == null ? "" : rsConexao.getString("ENCRYPT_TYPE");
			        			        
			        this.blnSkipRecordsWithError = false;
			      }
			      rsConexao.close();
			      stmt.close();
			      
		      }finally {
			        if ((this.connSQL != null) && (!this.connSQL.isClosed())) {
			          this.connSQL.commit();
			          this.connSQL.close();
			        }
		      }
		      
		      mapParameters = new HashMap();	    
		      if ((this.strParm1 == null) || (this.strParm1.equals(""))) {	    	  
		      }
		      else {
			        this.strDSQuery = this.strDSQuery.replace("<<PARM1>>", this.strParm1);
			        this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM1>>", this.strParm1);
			        this.strDestinyTable = this.strDestinyTable.replace("<<PARM1>>", this.strParm1);
			        this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM1>>", this.strParm1);
			        this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM1>>", this.strParm1);			    
			        mapParameters.put("PARM1", this.strParm1);
		      }
		      if ((this.strParm2 == null) || (this.strParm2.equals(""))) {
		      }
		      else	{
		      		  this.strDSQuery = this.strDSQuery.replace("<<PARM2>>", this.strParm2);
				      this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM2>>", this.strParm2);
				      this.strDestinyTable = this.strDestinyTable.replace("<<PARM2>>", this.strParm2);
				      this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM2>>", this.strParm2);
				      this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM2>>", this.strParm2);
				      mapParameters.put("PARM2", this.strParm2);
		      }
		      if ((this.strParm3 == null) || (this.strParm3.equals(""))) {
		      }
		      else	{
				  this.strDSQuery = this.strDSQuery.replace("<<PARM3>>", this.strParm3);
				  this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM3>>", this.strParm3);
			      this.strDestinyTable = this.strDestinyTable.replace("<<PARM3>>", this.strParm3);
			      this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM3>>", this.strParm3);
			      this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM3>>", this.strParm3);
			      mapParameters.put("PARM3", this.strParm3);
		      }
		      if ((this.strParm4 == null) || (this.strParm4.equals(""))) {
		      }
		      else	{
		      		  this.strDSQuery = this.strDSQuery.replace("<<PARM4>>", this.strParm4);
				      this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM4>>", this.strParm4);
				      this.strDestinyTable = this.strDestinyTable.replace("<<PARM4>>", this.strParm4);
				      this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM4>>", this.strParm4);
				      this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM4>>", this.strParm4);				      
				      mapParameters.put("PARM4", this.strParm4);
		      }
		      if ((this.strParm5 == null) || (this.strParm5.equals(""))) {	    	  
		      }
		      else	{
		      		  this.strDSQuery = this.strDSQuery.replace("<<PARM5>>", this.strParm5);
				      this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM5>>", this.strParm5);
				      this.strDestinyTable = this.strDestinyTable.replace("<<PARM5>>", this.strParm5);
				      this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM5>>", this.strParm5);
				      this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM5>>", this.strParm5);				      
				      mapParameters.put("PARM5", this.strParm5);
		      }
		      if ((this.strParm6 == null) || (this.strParm6.equals(""))) {	    	  
		      }
		      else	{
		      		  this.strDSQuery = this.strDSQuery.replace("<<PARM6>>", this.strParm6);
				      this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM6>>", this.strParm6);
				      this.strDestinyTable = this.strDestinyTable.replace("<<PARM6>>", this.strParm6);
				      this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM6>>", this.strParm6);
				      this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM6>>", this.strParm6);				      
				      mapParameters.put("PARM6", this.strParm6);
		      }
		      if ((this.strParm7 == null) || (this.strParm7.equals(""))) {
		      }
		      else	{	      		  
				      this.strDSQuery = this.strDSQuery.replace("<<PARM7>>", this.strParm7);
				      this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM7>>", this.strParm7);
				      this.strDestinyTable = this.strDestinyTable.replace("<<PARM7>>", this.strParm7);
				      this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM7>>", this.strParm7);
				      this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM7>>", this.strParm7);					      
				      mapParameters.put("PARM7", this.strParm7);
		      }
		      if ((this.strParm8 == null) || (this.strParm8.equals(""))) {
		      }
		      else	{		      		  
				      this.strDSQuery = this.strDSQuery.replace("<<PARM8>>", this.strParm8);
				      this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM8>>", this.strParm8);
			          this.strDestinyTable = this.strDestinyTable.replace("<<PARM8>>", this.strParm8);
				      this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM8>>", this.strParm8);
				      this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM8>>", this.strParm8);				      
				      mapParameters.put("PARM8", this.strParm8);
		      }
		      this.strDSQuery = this.strDSQuery.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      this.strDestinyTable = this.strDestinyTable.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      this.strDestinyColumns = this.strDestinyColumns.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      this.strEncryptColumns = this.strEncryptColumns.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      
		      this.thrGroupJETL = new ThreadGroup("BIWEBThreads" + this.strETLName);
		      this.mapSourceConnection = this.jUtils.getConnectionMap(this.intSourceConnectionId, this.mapConnection, JiangETLMultiServer.strHomeDir);
		      this.mapDestinyConnection = this.jUtils.getConnectionMap(this.intDestinyConnectionId, this.mapConnection, JiangETLMultiServer.strHomeDir);
		   
		      if (this.mapDestinyConnection.get("string-conexao").indexOf("#") >= 0) {
			        String[] arrStringConnectionParameter = this.mapDestinyConnection.get("string-conexao").split("#");
			        for (int intCount = 0; intCount < arrStringConnectionParameter.length; intCount++) {
				          if ((intCount != 0) && (arrStringConnectionParameter[intCount].equals("SEND_KEEP_ALIVE"))) {
				            this.blnKeepAlive = true;
				          }
			        }
		      }
		      
		      String strTag = "";
		      String strTagName = "";
		      String strTagNameTmp = "";
		      String strTagAttribute = "";
		      String strDSQueryOrig = this.strDSQuery;
		      String strDSQueryExclusionOrig = this.strDSQueryExclusion;
		      String strDestinyTableOrig = this.strDestinyTable;
		      String strDestinyColumnsOrig = this.strDestinyColumns;
		      String strExclusionTypeOrig = this.strExclusionType;
		      String strEncryptColumnsOrig = this.strEncryptColumns;

		      if ((strDSQueryOrig.indexOf("<<JETL:TAG:") <= -1) && (strDSQueryExclusionOrig.indexOf("<<JETL:TAG:") <= -1) && 
		    		  (strDestinyTableOrig.indexOf("<<JETL:TAG:") <= -1) && (strDestinyColumnsOrig.indexOf("<<JETL:TAG:") <= -1) && (strEncryptColumnsOrig.indexOf("<<JETL:TAG:") <= -1)) {		      
			        this.mapReadMethod = new HashMap();
			        startThreadManager();
			        while (getInExecution()) {
			        	Thread.sleep(1000L);
			        }
		      }
		      else {
		    	    if (this.strDSQuery.indexOf("<<JETL:TAG:") > -1) {
		    	      strTag = this.strDSQuery.substring(this.strDSQuery.indexOf("<<JETL:TAG:") + 11, this.strDSQuery.indexOf(">>", this.strDSQuery.indexOf("<<JETL:TAG:") + 11));
		    	    }
		    	    else if (this.strDSQueryExclusion.indexOf("<<JETL:TAG:") > -1) {
		    	      strTag = this.strDSQueryExclusion.substring(this.strDSQueryExclusion.indexOf("<<JETL:TAG:") + 11, this.strDSQueryExclusion.indexOf(">>", this.strDSQueryExclusion.indexOf("<<JETL:TAG:") + 11));
		    	    }
		    	    else if (this.strDestinyTable.indexOf("<<JETL:TAG:") > -1) {
		    	      strTag = this.strDestinyTable.substring(this.strDestinyTable.indexOf("<<JETL:TAG:") + 11, this.strDestinyTable.indexOf(">>", this.strDestinyTable.indexOf("<<JETL:TAG:") + 11));
		    	    }
		    	    else if (this.strDestinyColumns.indexOf("<<JETL:TAG:") > -1) {
		    	      strTag = this.strDestinyColumns.substring(this.strDestinyColumns.indexOf("<<JETL:TAG:") + 11, this.strDestinyColumns.indexOf(">>", this.strDestinyColumns.indexOf("<<JETL:TAG:") + 11));
		    	    } 
				    else if (this.strEncryptColumns.indexOf("<<JETL:TAG:") > -1) {
				      strTag = this.strEncryptColumns.substring(this.strEncryptColumns.indexOf("<<JETL:TAG:") + 11, this.strEncryptColumns.indexOf(">>", this.strEncryptColumns.indexOf("<<JETL:TAG:") + 11));
				    }   
		    	    if (strTag.indexOf(":") > -1) {
		    	      strTagName = strTag.substring(0, strTag.indexOf(":"));
		    	      strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
		    	    }
		    	    else {
		    	      strTagName = strTag;
		    	      strTagAttribute = strTag;
		    	    }
		    	    ArrayList<HashMap<String,String>> arrTagValue = this.jUtils.getTagValueList(strTagName, mapParameters, this.mapConnection, this.logger);
		    	    int intContador = 0;	
		    	    for (HashMap<String,String> item : arrTagValue) {
		    	      if (item.containsKey("<<TAG_NAO_ENCONTRADA>>")) {
		    	        throw new Exception("A Tag " + item.get("<<TAG_NAO_ENCONTRADA>>") + " nao foi encontrada !!!");
		    	      }
		    	      if (item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) {
		    	        this.logger.info("The Job will not run because the TAG doesn't return records.");
		    	        break;
		    	      }  
				      this.strDSQuery = strDSQueryOrig;
				      this.strDSQueryExclusion = strDSQueryExclusionOrig;
				      this.strDestinyTable = strDestinyTableOrig;
				      this.strDestinyColumns = strDestinyColumnsOrig;
				      this.strEncryptColumns = strEncryptColumnsOrig;
		    	      while ((this.strDSQuery.indexOf("<<JETL:TAG:") > -1) || (this.strDSQueryExclusion.indexOf("<<JETL:TAG:") > -1) 
		    	    		  || (this.strDestinyTable.indexOf("<<JETL:TAG:") > -1) || (this.strDestinyColumns.indexOf("<<JETL:TAG:") > -1) 
		    	    		  || (this.strEncryptColumns.indexOf("<<JETL:TAG:") > -1)){
	    	    	      if (this.strDSQuery.indexOf("<<JETL:TAG:") > -1) {
			    	    	        strTag = this.strDSQuery.substring(this.strDSQuery.indexOf("<<JETL:TAG:") + 11, this.strDSQuery.indexOf(">>", this.strDSQuery.indexOf("<<JETL:TAG:") + 11));
	    	    	      }
			    	      else if (this.strDSQueryExclusion.indexOf("<<JETL:TAG:") > -1) {
			    	          strTag = this.strDSQueryExclusion.substring(this.strDSQueryExclusion.indexOf("<<JETL:TAG:") + 11, this.strDSQueryExclusion.indexOf(">>", this.strDSQueryExclusion.indexOf("<<JETL:TAG:") + 11));
			    	      }
			    	      else if (this.strDestinyTable.indexOf("<<JETL:TAG:") > -1) {
			    	        strTag = this.strDestinyTable.substring(this.strDestinyTable.indexOf("<<JETL:TAG:") + 11, this.strDestinyTable.indexOf(">>", this.strDestinyTable.indexOf("<<JETL:TAG:") + 11));
			    	      }	    	      
			    	      else if (this.strDestinyColumns.indexOf("<<JETL:TAG:") > -1) {
			    	        strTag = this.strDestinyColumns.substring(this.strDestinyColumns.indexOf("<<JETL:TAG:") + 11, this.strDestinyColumns.indexOf(">>", this.strDestinyColumns.indexOf("<<JETL:TAG:") + 11));
			    	      } 
					      else if (this.strEncryptColumns.indexOf("<<JETL:TAG:") > -1) {
					          strTag = this.strEncryptColumns.substring(this.strEncryptColumns.indexOf("<<JETL:TAG:") + 11, this.strEncryptColumns.indexOf(">>", this.strEncryptColumns.indexOf("<<JETL:TAG:") + 11));
		    	          }
			    	      if (strTag.indexOf(":") > -1) {
			    	          strTagNameTmp = strTag.substring(0, strTag.indexOf(":"));
			    	          strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
			    	      }
			    	      else {
			    	          strTagNameTmp = strTag;
			    	          strTagAttribute = strTag;
			    	      }
			    	      if ((!strTagNameTmp.equals("")) && (!strTagNameTmp.equals(strTagName))) {
			    	        Exception ex = new Exception(JiangUtilsV2.messageFormat("1.96"));
			    	        throw ex;
			    	      }
		    	          this.strDSQuery = this.strDSQuery.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
		    	          this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
				          this.strDestinyTable = this.strDestinyTable.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
				          this.strDestinyColumns = this.strDestinyColumns.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
				          this.strEncryptColumns = this.strEncryptColumns.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
		    	      }
		    		  if(intContador > 0){
		    			  if(strExclusionTypeOrig.equals("TRUNCATE") && strDestinyTableOrig.indexOf("<<JETL:TAG:") == -1
		    					  || !strExclusionTypeOrig.equals("TRUNCATE") && strDSQueryExclusionOrig.indexOf("<<JETL:TAG:") == -1){
		    				  this.strExclusionType = "";
		    			  }
		    		  }
				        this.mapReadMethod = new HashMap();
				        startThreadManager();
			            while (getInExecution()) {
			            	Thread.sleep(1000L);
		                }
			            intContador++;
				        
			            closeConnection();
		    	    }
		    	      
		      	      this.strDSQuery = strDSQueryOrig;
		    	      this.strDSQueryExclusion = strDSQueryExclusionOrig;
		    	      this.strDestinyTable = strDestinyTableOrig;
			    	  this.strDestinyColumns = strDestinyColumnsOrig;
			    	  this.strExclusionType = strExclusionTypeOrig;
			    	  this.strEncryptColumns = strEncryptColumnsOrig;
		      }
		      if(this.exThread == null){
		    	    if ((this.mapDestinyConnection.get("tipo-conexao").equals("ORACLE")) && (this.strExclusionType.equals("TRUNCATE"))) {
		    		      if((this.jUtils == null)){
		    				  this.jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, this.logger);	    				  
		    			  }
		    		      this.destinyConnection = this.jUtils.getConnection(this.intDestinyConnectionId, this.mapConnection, JiangETLMultiServer.strHomeDir, this.intCommitSize);
					      this.logger.info(" Begin index rebuild...");

					      String strSQLIndex = "SELECT INDEX_NAME FROM ALL_INDEXES WHERE TABLE_NAME = ?  AND UNIQUENESS <> 'UNIQUE' AND OWNER = ?";
					      String strIndexTableName;
					      String strIndexOwner;
					      if (this.strDestinyTable.indexOf(".") >= 0) {
					        strIndexTableName = this.strDestinyTable.split("\\.")[1];
					        strIndexOwner = this.strDestinyTable.split("\\.")[0].toUpperCase();
					      }
					      else {
					        strIndexTableName = this.strDestinyTable;
					        strIndexOwner = this.mapDestinyConnection.get("usuario").toUpperCase();
					      }
				
					      PreparedStatement pstmtIndex = this.destinyConnection.prepareStatement(strSQLIndex);
					      stmtIndex = pstmtIndex;
					      pstmtIndex.setString(1, strIndexTableName);
					      pstmtIndex.setString(2, strIndexOwner);
					      stmtIndex2 = this.destinyConnection.createStatement();
					      rsIndex = pstmtIndex.executeQuery();
					      while (rsIndex.next()) { 
					        strSQLIndex = "ALTER INDEX " + rsIndex.getString("INDEX_NAME") + " REBUILD NOLOGGING";
					        stmtIndex2.executeUpdate(strSQLIndex);
					      }
					      rsIndex.close();
					      rsIndex = null;
					      stmtIndex2.close();
					      stmtIndex2 = null;
					      stmtIndex.close();
					      stmtIndex = null;
					      this.logger.info(" All index rebuild was completed !!!");			        
					      try {
					        if ((this.destinyConnection != null) && (!this.destinyConnection.isClosed())) {
						          if ((!this.mapSourceConnection.get("tipo-conexao").equals("HADOOP/HIVE")) && 
						       	    (!this.mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM")) && 
						       	    (!this.mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY"))) {
						       	      this.destinyConnection.commit();
					       	    }
					       	    this.destinyConnection.close();
					      }
					      }
					      catch (SQLException sqle) {
					      }
		    	    }
		    	    this.endTime = System.currentTimeMillis();
		    	    this.elapsed = (this.endTime - this.startTime);
		    	    this.logger.info("[" + this.strJobName + "] ETL was executed in " + JiangUtilsV2.formatDuration(this.elapsed));
		      } //Termino teste exThread
		      try {
		        if (this.rs != null) {
			          this.rs.close();
			          this.rs = null;
		        }
		      }
		      catch (SQLException sqle) {
		      }
		      try {
		        if (this.pstmt != null) {
			          this.pstmt.close();
			          this.pstmt = null;
		        }
		      }
		      catch (SQLException sqle) {
		      }
		      try {
		        if (this.stmtSourceConnection != null) {
			          this.stmtSourceConnection.close();
			          this.stmtSourceConnection = null;
		        }
		      }
		      catch (SQLException sqle) {
		      }
		      try {
		        if ((this.sourceConnection != null) && (!this.sourceConnection.isClosed())) {
			          if ((!this.mapSourceConnection.get("tipo-conexao").equals("HADOOP/HIVE")) && 
			        	        (!this.mapSourceConnection.get("tipo-conexao").equals("SAS_IOM")) && 
			        	        (!this.mapSourceConnection.get("tipo-conexao").equals("BIG QUERY"))) {
				          this.sourceConnection.commit();
			          }
			          this.sourceConnection.close();			          
		        }
		      } catch (SQLException sqle) {
		      }
		      try {
		        if ((this.destinyConnection != null) && (!this.destinyConnection.isClosed())) {
			          if ((!this.mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE")) && 
			       	        (!this.mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM")) && 
			       	        (!this.mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY"))) {
				       	      this.destinyConnection.commit();			       	      
			       	    }
			       	    this.destinyConnection.close();
		        }
		      } catch (SQLException sqle) {
		      }
		      this.logger.info("Calling Garbage Collection...");
		      System.gc();
		      this.logger.info("Calling Garbage Collection finished.");
		      while((this.thrManagerTimeout != null) && (this.thrManagerTimeout.isAlive())) {
		    	  this.thrManagerTimeout.interrupt();
		    	  Thread.sleep(1000L);
		      }
		      this.logger = null;		      
		    }
		    catch (SQLException sqlee){
		    	SQLException ex = sqlee;
		    	if(exThread != null){
		    		this.logger.error("[readETLConfig] - " + exThread.toString());
		    		for (int countError = 0; ((ex = ex.getNextException()) != null) && (countError <= 10); countError++) {
		    			this.logger.error("[readETLConfig][" + this.strJobName + "][execute] Error - " + ex.toString());
		    		}			    			
		    		throw exThread;
		    	}else{
			    	this.exThread = ex;
				    this.logger.error("[readETLConfig] - " + ex.toString());
				    throw ex;
		    	}		    	
		    }catch (OutOfMemoryError ooe) {		    	
		    	this.logger.error("[readETLConfig] - " + ooe.toString());
		    	throw ooe;		    	
		    }   
	  }

    /*******************************************************************************************
      Function....: closeConnection
      Description.: Method responsible to close the connections and PreparedStatements.
      @param......: n/a
      @throws.....: Exception
     *******************************************************************************************/
    public void closeConnection() throws Exception {

        try {
            // Order is result set, then statements, then connections. Each close has its own try,
            // so an SQLException in one does not stop the rest, and a field is set to null only
            // after its close succeeds.
            if (rs != null){ rs.close(); rs = null; }
        } catch (SQLException ex) { }

        try {
            if (pstmt != null){ pstmt.close(); pstmt = null; }
        } catch (SQLException ex) { }

        try {
            if (stmtSourceConnection != null){ stmtSourceConnection.close(); stmtSourceConnection = null; }
        } catch (SQLException ex) { }

        try {

            // The isClosed check keeps a connection that is already closed from being committed or
            // closed again.
            if ((sourceConnection != null) && (!sourceConnection.isClosed())){
                // Only connection types other than HADOOP/HIVE, SAS_IOM and BIG QUERY get a commit
                // before closing; for those three the connection is closed with no commit.
                if (!mapSourceConnection.get("tipo-conexao").equals("HADOOP/HIVE") &&
                    !mapSourceConnection.get("tipo-conexao").equals("SAS_IOM") &&
                    !mapSourceConnection.get("tipo-conexao").equals("BIG QUERY"))
                sourceConnection.commit();
                sourceConnection.close();
            }

        } catch (SQLException ex) { }

        try {

            if ((destinyConnection != null) && (!destinyConnection.isClosed())){
                if (!mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") &&
                    !mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") &&
                    !mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY"))
                destinyConnection.commit();
                destinyConnection.close();
            }

        } catch (SQLException ex) { }
         logger.info("Calling Garbage Collection...");
         // This is only a request; the JVM may ignore it.
         System.gc();
         logger.info("Calling Garbage Collection finished.");
    }

    /*******************************************************************************************
      Function....: setConnection
      Description.: Method responsible to setConnections for source and destiny.
      @param......: n/a
      @throws.....: Exception, SQLException, OutOfMemoryError
     *******************************************************************************************/
    public void setConnection() throws Exception {

        /* Get Connection - Source */
        try {

            // JiangUtils is built once, on the first call, and reused afterwards.
            if (jUtils == null)
                jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, logger);

            // Both connections share mapConnection and intCommitSize (10000 unless changed); only
            // the connection id differs.
            sourceConnection = jUtils.getConnection(intSourceConnectionId,mapConnection,JiangETLMultiServer.strHomeDir,intCommitSize);

            if (jUtils == null)
                jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, logger);

            destinyConnection = jUtils.getConnection(intDestinyConnectionId,mapConnection,JiangETLMultiServer.strHomeDir,intCommitSize);

        } catch (SQLException ex) {
            logger.error("[" + strJobName + "][setConnection] Error - " + ex.toString());
            throw ex;
        } catch (Exception ex) {
            logger.error("[" + strJobName + "][setConnection] Error - " + ex.toString());
            throw ex;
        } catch (OutOfMemoryError ex) {
            logger.error("[" + strJobName + "][setConnection] Error - " + ex.toString());
            throw ex;
        }

    }

    /*******************************************************************************************
      Function....: startThreadManager
      Description.: Method responsable that set source and destiny connection and start the
                    manager thread.
      @param......: n/a
      @throws.....: Exception
     *******************************************************************************************/
    public void startThreadManager() throws Exception {

        try {

            //Set source and destiny connections.
            setConnection();

            // Set only after both connections are obtained; if setConnection throws, the flag
            // keeps its old value and no thread starts.
            blnInExecution = true;

            //Start thrManager.
            thrManager thrManager = new thrManager();
                       thrManager.setName("thrManager_" + strJobName);
                       thrManager.start();

        } catch (SQLException ex) {
            // Only SQLException is logged here; any other exception from setConnection was already
            // logged there and propagates unchanged.
            logger.error("[" + strJobName + "][startThreadManager] Error - " + ex.toString());
            throw ex;
        }

    }
	
	/**
	 * Order: parse temporary parameters, run exclusion on the destination, run Hive
	 * pre-statements, open the source result set, read metadata, prepare the destination, then
	 * start one thread per slot.
	 */
	public void startDataCopy() throws Exception{
		
		finishedThreadCount = 0;
		startTime = System.currentTimeMillis();
		startTimeIdle = System.currentTimeMillis();
		
		//The destiny table may carry the temporary connection id and path after "||JETL||"
		if(strDestinyTable.indexOf("||JETL||") > -1){
			
			// "SCHEMA.T||JETL||7||JETL||Y" gives table "SCHEMA.T", temporary connection 7 and path
			// "Y". A non-numeric second part throws NumberFormatException. A marker with nothing
			// after it yields one element, so the name keeps the marker and export/load stays off.
			String[] arrDestinyTemporaryParameters = strDestinyTable.split("\\|\\|JETL\\|\\|");
			
			if(arrDestinyTemporaryParameters.length >= 2){
				blnExportLoad = true;
				strDestinyTable = arrDestinyTemporaryParameters[0];
				intDestinyTemporaryConnectionId = Integer.parseInt(arrDestinyTemporaryParameters[1]);
				
				if(arrDestinyTemporaryParameters.length >= 3){
					strOrigDestinyTemporaryPath = arrDestinyTemporaryParameters[2];
					blnTemporaryLocationDefined = true;
				}
				
				// Hadoop client code on Windows needs hadoop.home.dir. It is set before any HDFS
				// access below.
				if(launcherJETL.getOSName().toLowerCase().indexOf("windows") >= 0){
					System.setProperty("hadoop.home.dir",launcherJETL.getHomeDir()+"\\hadoop-home\\win32_x64" );
				}
			}
		}
		
		try{
			

			BigQueryUtils bqu = new BigQueryUtils(mapConnection, JiangETLMultiServer.strUserName, launcherJETL.getHomeDir(),null);
			
			sql = strDSQuery;
			
			//---------------------------	
			//EXCLUSAO
			//
			
			logger.info("["+strJobName+"] - Starting exclusion on destiny table...");

			// A failed connect is only logged; the next use of destinyConnection then fails.
			if(destinyConnection == null || destinyConnection.isClosed()){
				try{
					destinyConnection = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
					
				}catch(Exception ex){
					logger.error("["+strJobName+"] "+"Error - "+ex.toString());
				}
			}
			
			// A bare MongoDB collection gets the "db." prefix, e.g. "orders" becomes "db.orders",
			// so that "db.orders.count()" and "db.orders.remove({})" below are valid shell
			// expressions.
			if(mapDestinyConnection.get("tipo-conexao").equals("MONGODB") && strDestinyTable.indexOf(".") == -1){
				strDestinyTable = "db."+strDestinyTable;
			}
			
			// Exclusion types are TRUNCATE, SQL and TRUNCATE_PARTITION. Any other value deletes
			// nothing and leaves intExclusionCount unchanged.
			if(strExclusionType.equals("TRUNCATE")){
				
				stmt2 = destinyConnection.createStatement();
				
				// Spaces become underscores and double quotes are removed so the name cannot close
				// the quoted value: "my job" gives set mapred.job.name="my_job". The "not in list
				// of params" refusal for mapred.job.name is expected and silenced. The same
				// pattern repeats wherever a Hive/Impala statement is opened.
				if(mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") || 
						mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
							mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")){

					try{
						String strSQLJobName = "set mapred.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
						logger.info("SQL: "+strSQLJobName);
						stmt2.execute(strSQLJobName);
					}catch(Exception ex2){
						if(ex2.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime")==-1)							
							logger.warn("Error - "+ex2.toString());
					}

					try{
						String strSQLJobName = "set tez.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
						logger.info("SQL: "+strSQLJobName);
						stmt2.execute(strSQLJobName);
					}catch(Exception ex2){
						logger.warn("Error - "+ex2.toString());
					}

				}
				
				startTime = System.currentTimeMillis();
				startTimeIdle = System.currentTimeMillis();

				try{

					// The row count before truncation is what gets reported as excluded. In
					// export/load mode a failed count counts as 0. Otherwise the failure aborts
					// the job.
					String strSQLExclusion = "SELECT COUNT(0) QTD FROM "+strDestinyTable;
					ResultSet rsExclusion = null;

					if(mapDestinyConnection.get("tipo-conexao").equals("MONGODB")){
						strSQLExclusion = strDestinyTable+".count()";
						rsExclusion = stmt2.executeQuery(strSQLExclusion);
						if(rsExclusion.next()){
							intExclusionCount = Integer.parseInt(rsExclusion.getString(1));
						}
					}else{
						try{
							rsExclusion = stmt2.executeQuery(strSQLExclusion);

							if(rsExclusion.next()){
								intExclusionCount = rsExclusion.getInt("QTD");
							}
						}catch(Exception ex){
							if(blnExportLoad) {
								intExclusionCount = 0;
							}else {
								throw ex;
							}
						}
					}

					if(rsExclusion != null)
						rsExclusion.close();
					rsExclusion = null;

					if(mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") || 
						mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
							mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")){
						
						// Temporary path "Y" or "S" means the destination table is itself dropped
						// and recreated as the external table further down, so it is not truncated
						// here.
						if(strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("") &&
								(strOrigDestinyTemporaryPath.equals("Y") || strOrigDestinyTemporaryPath.equals("S")) 
								){
							
							//Skip
							logger.info("Truncate Table : SKIP");
							
						}else	
							stmt2.executeUpdate("TRUNCATE TABLE "+strDestinyTable);
						
					}else if(mapDestinyConnection.get("tipo-conexao").equals("TERADATA")){
						stmt2.executeUpdate("DELETE "+strDestinyTable+" ALL");
					}else if(mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
						stmt2.execute("TRUNCATE TABLE "+strDestinyTable);
					}else if(mapDestinyConnection.get("tipo-conexao").equals("MONGODB")){
						stmt2.execute(strDestinyTable+".remove({})");
					}else{
						stmt2.executeUpdate("TRUNCATE TABLE "+strDestinyTable);
						
					}
				}catch(Exception ex){
					
					// Recovery for a Teradata FastLoad table left in "is being Loaded" state. The
					// DDL is captured with SHOW TABLE before anything is dropped. If no DDL comes
					// back, the original error is rethrown and the table stays untouched.
					// Otherwise the table is dropped and recreated from that DDL.
					if(mapDestinyConnection.get("string-conexao").toUpperCase().indexOf("TYPE=FASTLOAD") > -1 &&
						ex != null &&
						ex.toString().indexOf("[Error 2652] [SQLState HY000] Operation not allowed: ")>-1 && 
								ex.toString().indexOf(" is being Loaded.")>-1){
					
						logger.info("Trying create table...");
						
						Statement stmt3 = destinyConnection.createStatement();
						
						if(mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") || 
								mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
									mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")){
							
							try{
								String strSQLJobName = "set mapred.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
								logger.info("SQL: "+strSQLJobName);
								stmt3.execute(strSQLJobName);
							}catch(Exception ex2){
								if(ex2.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime")==-1)							
									logger.warn("Error - "+ex2.toString());
							}

							try{
								String strSQLJobName = "set tez.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
								logger.info("SQL: "+strSQLJobName);
								stmt3.execute(strSQLJobName);
							}catch(Exception ex2){
								logger.warn("Error - "+ex2.toString());
							}

						}

						ResultSet rsDDLTable= stmt3.executeQuery("SHOW TABLE "+strDestinyTable);
						String strDDLTable = "";
						if(rsDDLTable.next()){
							strDDLTable = rsDDLTable.getString(1);
						}
						rsDDLTable.close();rsDDLTable = null;
						stmt3.close();stmt3 = null;

						if(strDDLTable == null || strDDLTable.equals("")){
							throw ex;
						}else{
							logger.info("DDL Table: "+strDDLTable);
							
							stmt3 = destinyConnection.createStatement();
							
							if(mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") || 
									mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
										mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")){

								try{
									String strSQLJobName = "set mapred.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
									logger.info("SQL: "+strSQLJobName);
									stmt3.execute(strSQLJobName);
								}catch(Exception ex2){
									if(ex2.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime")==-1)							
										logger.warn("Error - "+ex2.toString());
								}

								try{
									String strSQLJobName = "set tez.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
									logger.info("SQL: "+strSQLJobName);
									stmt3.execute(strSQLJobName);
								}catch(Exception ex2){
									logger.warn("Error - "+ex2.toString());
								}

							}
							
							stmt3.executeUpdate("DROP TABLE "+strDestinyTable);
							// Commit the drop before running the CREATE from the captured DDL.
							destinyConnection.commit();
							stmt3.executeUpdate(strDDLTable);
							stmt3.close();stmt3 = null;
						}
						
					}else{
						throw ex;
					}
				}				

				// SAS_IOM and BIG QUERY get no explicit commit. For other types the exclusion is
				// committed here, so the rollback in the catch blocks below cannot restore the
				// deleted rows.
				if(!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") &&
						!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
					destinyConnection.commit();
				}
				stmt2.close(); stmt2 = null;
				
			}else if(strExclusionType.equals("SQL")){

				// A blank exclusion statement deletes nothing. Otherwise the update count becomes
				// the excluded-row count.
				if(strDSQueryExclusion != null && !strDSQueryExclusion.trim().equals("")){
					
					stmt2 = destinyConnection.createStatement();
					
					if(mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") || 
							mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
								mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")){

						try{
							String strSQLJobName = "set mapred.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
							logger.info("SQL: "+strSQLJobName);
							stmt2.execute(strSQLJobName);
						}catch(Exception ex2){
							if(ex2.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime")==-1)							
								logger.warn("Error - "+ex2.toString());
						}

						try{
							String strSQLJobName = "set tez.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
							logger.info("SQL: "+strSQLJobName);
							stmt2.execute(strSQLJobName);
						}catch(Exception ex2){
							logger.warn("Error - "+ex2.toString());
						}

					}

					startTime = System.currentTimeMillis();
					startTimeIdle = System.currentTimeMillis();
					logger.info("[JETL] SQL - \n"+strDSQueryExclusion);
					intExclusionCount = stmt2.executeUpdate(strDSQueryExclusion);
					
					if(!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") &&
							!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
						destinyConnection.commit();
					}
					stmt2.close(); stmt2 = null;				
				}
				
			}else if(strExclusionType.equals("TRUNCATE_PARTITION")){
				
				if(strDSQueryExclusion != null && !strDSQueryExclusion.trim().equals("")){
					
					startTime = System.currentTimeMillis();
					startTimeIdle = System.currentTimeMillis();
					
					logger.info("SQL: "+strDSQueryExclusion);	
					callableStatement = null;
					
					// The configured text is the procedure call body, wrapped in JDBC escape
					// syntax, e.g. "pkg.trunc('P1')" gives "{call pkg.trunc('P1') }".
					callableStatement = destinyConnection.prepareCall("{call "+strDSQueryExclusion+" }");

					// turn on buffering
					JiangETLDbmsOutput dbmsOutput = new JiangETLDbmsOutput(destinyConnection);
					// Output buffering must be enabled before the call, or the procedure's
					// messages are not captured.
					dbmsOutput.enable(1000000);

					// execute the procedure
					callableStatement.executeUpdate();
					
					// the procedure reports the deleted row count as "DELETED:<n>"
					ArrayList<String> arrOutput = dbmsOutput.getMessage();
					// If several lines match, the last one wins. With none, intExclusionCount
					// keeps its previous value. A non-numeric count throws NumberFormatException.
					for(String sqlMessages:arrOutput){
						if(sqlMessages.startsWith("DELETED:")){
							intExclusionCount = Integer.parseInt(sqlMessages.substring(sqlMessages.indexOf(":")+1, sqlMessages.length()).trim());
						}
					}

					dbmsOutput.close();
					dbmsOutput = null;
					
					callableStatement.close(); callableStatement = null;			

					if(!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") &&
							!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
						destinyConnection.commit();
					}
				}

			}

			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;						

			logger.info("["+strJobName+"] - Exclusion was executed in "+JiangUtilsV2.formatDuration(elapsed)+".");

			try{
				
				// This must run before the connection is closed below. Columns are joined in map
				// order with ", ", e.g. a, b, c. Backticks are stripped from the name for the
				// lookup.
				if(mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
					
					if(!blnExportLoad && (this.strDestinyColumns == null || this.strDestinyColumns.equals("") )){
						lstColumns = bqu.getColumnsTable(strDestinyTable.replace("`", ""), destinyConnection);
						this.strDestinyColumns = "";
						for(String strKeyColumnName: lstColumns.keySet()){
							this.strDestinyColumns += (!this.strDestinyColumns.equals("")? ", ":"")+strKeyColumnName;
						}
					}
				}
				
				// The destination connection is closed after exclusion. Later steps reopen it
				// where they need it.
				if(destinyConnection != null && !destinyConnection.isClosed()){
					
					destinyConnection.close();
					destinyConnection = null;

				}

			}catch(Exception ex){
				logger.error("["+strJobName+"] Error - "+ex.toString());
			}			

			// Timers restart so that processing time excludes the exclusion phase.
			startTime = System.currentTimeMillis();
			startTimeIdle = System.currentTimeMillis();
			
			logger.info("["+strJobName+"] - JobTimeoutMinutes -> "+intJobTimeoutMinutes);
			logger.info("["+strJobName+"] - JobTimeoutIdleMinutes -> "+intJobTimeoutIdleMinutes);

			//---------------------------
			//PROCESSAMENTO			
			if(mapSourceConnection.get("tipo-conexao").equals("HADOOP/HIVE") || 
					mapSourceConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
							mapSourceConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")){

				if(sourceConnection == null || sourceConnection.isClosed()){
					try{
						
						logger.info("["+strJobName+"] - lost connection.. retry reconnect...");
						
						Thread.sleep(1000);
						sourceConnection = jUtils.getConnection(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);						
					}catch(Exception ex){
						logger.error("["+strJobName+"] - Cannot reconnect...");
					}
				}				
				
				try{
					String strSQLJobName = "set mapred.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
					logger.info("SQL: "+strSQLJobName);
					Statement stmtSourceTmp = sourceConnection.createStatement();
					stmtSourceTmp.execute(strSQLJobName);
					stmtSourceTmp.close(); stmtSourceTmp = null;
				}catch(Exception ex2){
					if(ex2.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime")==-1)							
						logger.warn("Error - "+ex2.toString());
				}

				try{
					String strSQLJobName = "set tez.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
					logger.info("SQL: "+strSQLJobName);
					Statement stmtSourceTmp = sourceConnection.createStatement();
					stmtSourceTmp.execute(strSQLJobName);
					stmtSourceTmp.close(); stmtSourceTmp = null;
				}catch(Exception ex2){
					logger.warn("Error - "+ex2.toString());
				}
			
				String[] arrSQL = null;
				String strDelimiterSQL = "";
				
				// Splitting uses the first line-break style found; "\r\n" wins over "\n" and "\r",
				// and " GO" is chosen over ";" if it appears anywhere. Example: "SET a=1;\nSELECT
				// * FROM t;" loses its final ';' below and splits on ";\n" into "SET a=1"
				// (executed) and "SELECT * FROM t" (becomes sql). With no line break the delimiter
				// stays empty, and split("") cuts the text into single characters; all pieces are
				// shorter than 5, so nothing runs and sql keeps the whole query.
				if(sql.indexOf("\r\n")>-1){
					if(sql.indexOf(" GO\r\n")>-1)
						strDelimiterSQL = " GO\r\n";
					else
						strDelimiterSQL = ";\r\n";
				}else if(sql.indexOf("\n")>-1){
					if(sql.indexOf(" GO\n")>-1)
						strDelimiterSQL = " GO\n";
					else
						strDelimiterSQL = ";\n";
				}else if(sql.indexOf("\r")>-1){
					if(sql.indexOf(" GO\r")>-1)
						strDelimiterSQL = " GO\r";
					else
						strDelimiterSQL = ";\r";
				}
				
				// Only one trailing ';' is removed, and only when the text is longer than 5
				// characters.
				if(!sql.trim().equals("") && sql.length() > 5 && sql.endsWith(";")){
					sql = sql.substring(0, sql.length()-1);
				}
				arrSQL = sql.trim().split(strDelimiterSQL);
				
				if(arrSQL != null){
					
					// every statement but the last is executed here; the last one becomes the source query
					for(int countSQL = 0;countSQL < arrSQL.length-1; countSQL++){	
						
						// Pieces of five characters or fewer are skipped as empty.
						if(!arrSQL[countSQL].trim().equals("") && arrSQL[countSQL].length() > 5){
							if(sourceConnection == null || sourceConnection.isClosed()){
								try{
									
									logger.info("["+strJobName+"] - lost connection.. retry reconnect...");
									
									Thread.sleep(1000);
									sourceConnection = jUtils.getConnection(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);						
								}catch(Exception ex){
									logger.error("["+strJobName+"] - Cannot reconnect...");
								}
							}
							
							String strStatementTmp = arrSQL[countSQL].trim().endsWith(";")?
							arrSQL[countSQL].trim().substring(0, arrSQL[countSQL].trim().length()-1):arrSQL[countSQL].trim();
							logger.info("["+strJobName+"] - Executing SQL...\n"+strStatementTmp);
							// Runs on the same source connection as the main query, so session
							// settings made here stay in effect for it unless a reconnect happens
							// in between.
							pstmt = sourceConnection.prepareStatement(strStatementTmp);
							pstmt.execute();
							pstmt.close(); pstmt = null;						
						}
					}
					if(arrSQL.length > 1){
						
						if(!(arrSQL[arrSQL.length-1].trim().equals("") || arrSQL[arrSQL.length-1].trim().length() < 5)){
							String strStatementTmp = arrSQL[arrSQL.length-1].trim().endsWith(";")?
							arrSQL[arrSQL.length-1].trim().substring(0, arrSQL[arrSQL.length-1].trim().length()-1):arrSQL[arrSQL.length-1].trim();
							sql = strStatementTmp;
						}
						
					}else{
						
						if(!(arrSQL[0].trim().equals("") || arrSQL[0].trim().length() < 5)){							
							String strStatementTmp = arrSQL[0].trim().endsWith(";")?
							arrSQL[0].trim().substring(0, arrSQL[0].trim().length()-1):arrSQL[0].trim();
							sql = strStatementTmp;
						}						
					}
				}
			}
			
			logger.info("["+strJobName+"] - [JETL] SQL - "+System.getProperty("line.separator")+sql);
			
			// BMC REMEDY uses no query timeout and intCommitSize as fetch size. MongoDB uses a
			// plain Statement. Everything else is forward-only, read-only with FETCH_SIZE rows per
			// fetch.
			try{
				if(mapSourceConnection.get("tipo-conexao").equals("BMC REMEDY")){
					pstmt = sourceConnection.prepareStatement(sql);
					pstmt.setQueryTimeout(0);
					pstmt.setFetchDirection(ResultSet.FETCH_FORWARD);
					pstmt.setFetchSize(intCommitSize);				
					rs = pstmt.executeQuery();
				}else if(mapSourceConnection.get("tipo-conexao").equals("MONGODB")){				
					stmtSourceConnection = sourceConnection.createStatement();
					rs = stmtSourceConnection.executeQuery(sql);			
				}else{
					pstmt = sourceConnection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					pstmt.setFetchDirection(ResultSet.FETCH_FORWARD);
					pstmt.setFetchSize(FETCH_SIZE);
					rs = pstmt.executeQuery();
				}				
			}catch(SQLException ex){				
				
				// Only Teradata error 1095 (closed connection) gets a retry: close the old
				// connection, wait 5 seconds, reconnect, then repeat the same branch once. A
				// second SQLException propagates. Any other failure during the retry is logged
				// and rethrown.
				if(ex.toString().indexOf("[Error 1095] [SQLState HY000] Cannot call a method on closed connection")> -1){
					
					try{
						logger.info("["+strJobName+"] - lost connection.. retry reconnect after 5 seconds...");
						
						try{
							sourceConnection.close();
						}catch(SQLException ex2){
							logger.error("["+strJobName+"] - Cannot reconnect..."+ex2.toString());
						}
						sourceConnection = null;
						Thread.sleep(5000);
						sourceConnection = jUtils.getConnection(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);						
						
						if(mapSourceConnection.get("tipo-conexao").equals("BMC REMEDY")){
							pstmt = sourceConnection.prepareStatement(sql);
							pstmt.setQueryTimeout(0);
							pstmt.setFetchDirection(ResultSet.FETCH_FORWARD);
							pstmt.setFetchSize(intCommitSize);				
							rs = pstmt.executeQuery();
						}else if(mapSourceConnection.get("tipo-conexao").equals("MONGODB")){
							stmtSourceConnection = sourceConnection.createStatement();
							stmtSourceConnection.setQueryTimeout(0);
							rs = stmtSourceConnection.executeQuery(sql);
						}else{
							pstmt = sourceConnection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
							pstmt.setFetchDirection(ResultSet.FETCH_FORWARD);
							pstmt.setFetchSize(FETCH_SIZE);
							rs = pstmt.executeQuery();
						}
						
					}catch(SQLException ex2){
						logger.error("["+strJobName+"] - Cannot reconnect..."+ex2.toString());
						throw ex2;
					}catch(Exception ex2){
						logger.error("["+strJobName+"] - Cannot reconnect..."+ex2.toString());
						throw ex2;
					}
					
				}else{
					throw ex;
				}
			}		

			logger.info("["+strJobName+"] - Fetching first rows...");

			logger.info("["+strJobName+"] - Getting metadata...");
			dbMetaData = sourceConnection.getMetaData();

			rsMetaData = rs.getMetaData();
			intColumnCount = rsMetaData.getColumnCount();

			logger.info("["+strJobName+"] - Metadata ok");

			// Source JDBC types keyed by 1-based column index, e.g. {1: Types.INTEGER, 2:
			// Types.VARCHAR}.
			rsLocalMetaDataSource = new HashMap<Integer,Integer>();
			
			for(int intFieldCount = 1; intFieldCount <= getColumnCount();intFieldCount++){
				rsLocalMetaDataSource.put(intFieldCount, getMetaData().getColumnType(intFieldCount));
			}

			// Destination column types for Teradata are read from a one-row select, and only when
			// no open destination connection exists at this point.
			if(mapDestinyConnection.get("tipo-conexao").equals("TERADATA")){
				String strSQLDestiny = "SELECT TOP 1 "+((strDestinyColumns != null && !strDestinyColumns.equals("")?strDestinyColumns:"*"))+" FROM "+strDestinyTable;

				if(destinyConnection == null || destinyConnection.isClosed()){
					try{
						destinyConnection = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);

					}catch(Exception ex){
						logger.error("["+strJobName+"] Error - "+ex.toString());
					}

					Statement stmtSQLDestiny = destinyConnection.createStatement();
					ResultSet rsSQLDestiny = stmtSQLDestiny.executeQuery(strSQLDestiny);

					rsMetaDataDestiny = rsSQLDestiny.getMetaData();
					rsLocalMetaDataDestiny = new HashMap<Integer,Integer>();
					
					// Uses the source column count as the bound, so the destination select must
					// return at least as many columns as the source query.
					for(int intFieldCount = 1; intFieldCount <= getColumnCount();intFieldCount++){
						rsLocalMetaDataDestiny.put(intFieldCount, rsMetaDataDestiny.getColumnType(intFieldCount));
					}
					
					rsMetaDataDestiny = null;
					
					rsSQLDestiny.close(); rsSQLDestiny = null;
					stmtSQLDestiny.close(); stmtSQLDestiny = null;
					destinyConnection.close(); destinyConnection = null;
				}
			}

			logger.info("Getting source DatabaseProductName...");
			dbLocalMetaDataSource = new HashMap<String,String>();
			dbLocalMetaDataSource.put("DatabaseProductName", dbMetaData.getDatabaseProductName());
			dbLocalMetaDataSource.put("DatabaseProductVersion", dbMetaData.getDatabaseProductVersion());
			logger.info("Getting source DatabaseProductVersion...");

			String sqlInsert = "";

			//Desabilitar indices para ambientes Oracle
			if(mapDestinyConnection.get("tipo-conexao").equals("ORACLE")){
				// Only for TRUNCATE exclusion: non-unique indexes of the destination table are set
				// UNUSABLE. The owner comes from the "OWNER." prefix or the connection user,
				// upper-cased. The table part is not upper-cased, so it must match ALL_INDEXES
				// exactly. Unique indexes stay usable.
				if(strExclusionType.equals("TRUNCATE") && (destinyConnection == null || destinyConnection.isClosed())){
					try{
						destinyConnection = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);

					}catch(Exception ex){
						logger.error("["+strJobName+"] Error - "+ex.toString());
					}

					logger.debug(" Disable all indexes...");

					String strSQLIndex = "";

					if(strDestinyTable.indexOf(".")>=0){
						strSQLIndex = "SELECT A.INDEX_NAME FROM ALL_INDEXES A WHERE A.TABLE_NAME = '"+strDestinyTable.split("\\.")[1]+"' AND A.UNIQUENESS <> 'UNIQUE' AND OWNER = '"+strDestinyTable.split("\\.")[0].toUpperCase()+"' ";
					}else{
						strSQLIndex = "SELECT A.INDEX_NAME FROM ALL_INDEXES A WHERE A.TABLE_NAME = '"+strDestinyTable+"' AND A.UNIQUENESS <> 'UNIQUE' AND OWNER = '"+mapDestinyConnection.get("usuario").toUpperCase()+"' ";
					}

					// These locals shadow the fields of the same names, which stay null.
					Statement stmtIndex = destinyConnection.createStatement();
					Statement stmtIndex2 = destinyConnection.createStatement();
					ResultSet rsIndex = stmtIndex.executeQuery(strSQLIndex);

					while(rsIndex.next()){
						strSQLIndex = "ALTER INDEX "+rsIndex.getString("INDEX_NAME")+" UNUSABLE";
						stmtIndex2.executeUpdate(strSQLIndex);
					}

					rsIndex.close();rsIndex = null;
					stmtIndex2.close();stmtIndex2 = null;
					stmtIndex.close();stmtIndex = null;

					logger.debug(" All indexes were disabled !!!");

					try{
						if(destinyConnection != null && !destinyConnection.isClosed()){
							destinyConnection.close();
							destinyConnection = null;
						}

					}catch(SQLException ex){
						logger.error("["+strJobName+"] Error - "+ex.toString());
					}

				}
			}


			if(mapDestinyConnection.get("tipo-conexao").equals("ORACLE")){

				if(strDestinyColumns != null && !strDestinyColumns.equals("")){
					sqlInsert = "INSERT /*+ append */ INTO "+strDestinyTable+" ( "+strDestinyColumns+") VALUES(";	
				}else{
					sqlInsert = "INSERT /*+ append */ INTO "+strDestinyTable+" VALUES(";	
				}

			}else if(mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE")){

				// The identity check and sqlInsert are built only when the destination connection
				// was not already open. Otherwise sqlInsert stays empty and gets no placeholders.
				if(destinyConnection == null || destinyConnection.isClosed()){
					try{
						destinyConnection = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);

					}catch(Exception ex){
						logger.error("["+strJobName+"] Error - "+ex.toString());
					}

					//----------------------------------------
					//SQL SERVER Identity

					//Verificar se existe alguma coluna identity
					String strDestinyTableCheckIdentity = strDestinyTable;
					String strDestinyTableIdentityColumn = "";
					// The schema is dropped and sys.objects is matched by name only: "dbo.Orders"
					// gives "Orders".
					if((strDestinyTableCheckIdentity).indexOf(".") > -1){
						strDestinyTableCheckIdentity = strDestinyTableCheckIdentity.substring(strDestinyTableCheckIdentity.indexOf(".")+1);
					}
					String strSQLCheckIdentity = "select a.name TABLE_NAME, b.name COLUMN_NAME from sys.objects a inner join sys.columns b on a.object_id = b.object_id where a.name = '"+strDestinyTableCheckIdentity+"' and b.is_identity = 1";

					stmt2 = destinyConnection.createStatement();

					ResultSet rsSQLCheckIdentity = stmt2.executeQuery(strSQLCheckIdentity);

					if(rsSQLCheckIdentity.next()){
						strDestinyTableIdentityColumn = rsSQLCheckIdentity.getString("COLUMN_NAME");
					}

					rsSQLCheckIdentity.close();rsSQLCheckIdentity = null;
					stmt2.close();stmt2 = null;

					if(strDestinyColumns != null && !strDestinyColumns.equals("")){

						if(strDestinyTableIdentityColumn != null && !strDestinyTableIdentityColumn.equals("")){

							// An explicit list is split on "," without trimming. "id,name" matches
							// an identity column "id"; "name, id" yields " id" and does not match.
							// Only the first identity column found is compared.
							String[] arrDestinyColumns = strDestinyColumns.split(",");
							for(int countDestinyColumns=0; countDestinyColumns < arrDestinyColumns.length; countDestinyColumns++){
								if(arrDestinyColumns[countDestinyColumns].equals(strDestinyTableIdentityColumn)){
									blnNeedEnableIdentityInsert = true;
								}
							}
						}
						sqlInsert = "INSERT INTO "+strDestinyTable+" ( "+strDestinyColumns+")  VALUES(";
					}else if(strDestinyTableIdentityColumn != null && !strDestinyTableIdentityColumn.equals("")){
						//Tabela com coluna identity: listar todas as colunas no insert

						blnNeedEnableIdentityInsert = true;

						// Column order is whatever INFORMATION_SCHEMA returns. The placeholder
						// count still comes from the source query, so both must line up column by
						// column.
						String strSQLColumns = "SELECT TABLE_NAME, COLUMN_DEFAULT, COLUMN_NAME,DATA_TYPE,CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = '"+strDestinyTableCheckIdentity+"' ";

						stmt2 = destinyConnection.createStatement();

						String strSQLColumnsName = "";
						ResultSet rsSQLColumns = stmt2.executeQuery(strSQLColumns);
						while(rsSQLColumns.next()){
							if(strSQLColumnsName.equals("")){
								strSQLColumnsName = rsSQLColumns.getString("COLUMN_NAME");
							}else{
								strSQLColumnsName += ","+rsSQLColumns.getString("COLUMN_NAME");
							}
						}

						rsSQLColumns.close();rsSQLColumns = null;
						stmt2.close();stmt2 = null;

						sqlInsert = "INSERT INTO "+strDestinyTable+" ( "+strSQLColumnsName+" ) VALUES(";							
					}else{
						sqlInsert = "INSERT INTO "+strDestinyTable+" VALUES(";
					}
					//-------------------------------------

					try{
						if(destinyConnection != null && !destinyConnection.isClosed()){
							destinyConnection.close();
							destinyConnection = null;
						}

					}catch(SQLException ex){
						logger.error("["+strJobName+"] Error - "+ex.toString());
					}
				}
			}else{

				// Export/load leaves sqlInsert empty and forces PARQUET, so the CSV branch below
				// is not reached from here. The work directory is the job name with underscores,
				// e.g. "Daily Load" gives <tmp>/Daily_Load, emptied and recreated.
				if(blnExportLoad){

					sqlInsert ="";
					//Export type fixo em PARQUET
					strExportType = "SINGLE FILE PARQUET";
					
					String strExportLoadDirTmp = JiangETLMultiServer.strTmpDir+"/"+strJobName.replace(" ", "_");
					dirExportLoadDirTmp = new File(strExportLoadDirTmp);
					if(dirExportLoadDirTmp.exists()){
						JiangUtils.removeDirectory(dirExportLoadDirTmp);
					}
					dirExportLoadDirTmp.mkdirs();
					
					if(mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") || 
							mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
								mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")){
						destinyConnection = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);

						Statement stmtCreateExternalTable = destinyConnection.createStatement();

						String strSQLCreateExternalTable = "";
						String strSQLMoveData = "";

						// One external table per thread, named <schema>.<job>_JETL_<n>. Example:
						// table "stg.t", job "Daily Load", 3 threads gives stg.Daily_Load_JETL_0
						// to _2. In "Y"/"S" mode only one iteration runs, and it targets the
						// destination table itself. Every column is STRING, and dots in labels
						// become underscores.
						for(int idThread = 0;idThread<intThreadAmount; idThread++){
							strSQLCreateExternalTable = "";
							
							if(strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("") &&
							  (strOrigDestinyTemporaryPath.equals("Y") || strOrigDestinyTemporaryPath.equals("S"))){
								
								if(idThread > 0)
									break;
								
								strSQLCreateExternalTable = "CREATE EXTERNAL TABLE "+strDestinyTable+" (\r\n";								
							}else{
								strSQLCreateExternalTable = "CREATE EXTERNAL TABLE "+
										(strDestinyTable.indexOf(".")>-1?strDestinyTable.split("\\.")[0]+".":"")+strJobName.replace(" ", "_").replace("\"", "")+"_JETL_"+idThread+" (\r\n";							
							}
							
							for(int intColumnCountTmp = 1; intColumnCountTmp <= intColumnCount;intColumnCountTmp++){								
								strSQLCreateExternalTable += "\t"+rsMetaData.getColumnLabel(intColumnCountTmp).replace(".", "_")+" STRING, \r\n";									
							}

							// Removes the trailing ", \r\n" (4 characters) after the last column,
							// e.g. "\tA STRING, \r\n" becomes "\tA STRING" before ")" is added.
							strSQLCreateExternalTable = strSQLCreateExternalTable.substring(0, strSQLCreateExternalTable.length()-4);
							strSQLCreateExternalTable += "\r\n) ";

							if(strExportType.equals("SINGLE FILE CSV")){
								strSQLCreateExternalTable += "ROW FORMAT SERDE 'org.apache.hadoop.hive.serde2.OpenCSVSerde'\r\n";
								strSQLCreateExternalTable += "WITH SERDEPROPERTIES (\n   \"separatorChar\" = \"|\",\n   \"quoteChar\"     = \"\\\"\"\n)\r\n";
								strSQLCreateExternalTable += "STORED AS TEXTFILE\r\n";
								strSQLCreateExternalTable += "TBLPROPERTIES (\"skip.header.line.count\"=\"1\")\r\n";	
							}else if(strExportType.equals("SINGLE FILE PARQUET")){
								strSQLCreateExternalTable += "STORED AS PARQUET\r\n";
								// external.table.purge, together with DROP ... PURGE, removes the
								// files along with the table, so each run starts from an empty
								// location.
								strSQLCreateExternalTable += "TBLPROPERTIES ('external.table.purge'='true')\r\n";
							}

							try{
								String strSQLJobName = "set mapred.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
								logger.info("SQL: "+strSQLJobName);
								stmtCreateExternalTable.execute(strSQLJobName);
							}catch(Exception ex2){
								if(ex2.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime")==-1)							
									logger.warn("Error - "+ex2.toString());
							}

							try{
								String strSQLJobName = "set tez.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
								logger.info("SQL: "+strSQLJobName);
								stmtCreateExternalTable.execute(strSQLJobName);
							}catch(Exception ex2){
								logger.warn("Error - "+ex2.toString());
							}
							
							strSQLMoveData = "";
							if(strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("") &&
							  (strOrigDestinyTemporaryPath.equals("Y") || strOrigDestinyTemporaryPath.equals("S"))){
							
								strSQLMoveData = "DROP TABLE IF EXISTS "+strDestinyTable+" PURGE";
								logger.info("Drop External Table : "+strSQLMoveData);
								stmtCreateExternalTable.executeUpdate(strSQLMoveData);
								logger.info("Creating External Table : "+strSQLCreateExternalTable);								
							}else{							
								strSQLMoveData = "DROP TABLE IF EXISTS "+
										(strDestinyTable.indexOf(".")>-1?strDestinyTable.split("\\.")[0]+".":"")+strJobName.replace(" ", "_").replace("\"", "")+"_JETL_"+idThread+" PURGE";
								logger.info("Drop Temporary External Table : "+strSQLMoveData);
								stmtCreateExternalTable.executeUpdate(strSQLMoveData);							
								logger.info("Creating Temporary External Table : "+strSQLCreateExternalTable);
							}
							stmtCreateExternalTable.executeUpdate(strSQLCreateExternalTable);
							
							destinyConnection.commit();
							
							if(strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("") &&
							    (strOrigDestinyTemporaryPath.equals("Y") || strOrigDestinyTemporaryPath.equals("S")) 
								){
						
								strSQLCreateExternalTable = "describe formatted "+strDestinyTable;
							}else{
								strSQLCreateExternalTable = "describe formatted "+
										(strDestinyTable.indexOf(".")>-1?strDestinyTable.split("\\.")[0]+".":"")+strJobName.replace(" ", "_").replace("\"", "")+"_JETL_"+idThread;
							}
							logger.info(strSQLCreateExternalTable);
							ResultSet rsConexao = stmtCreateExternalTable.executeQuery(strSQLCreateExternalTable);
							String strDestinyTemporaryPathSource = "";

							// read the table location from "describe formatted"
							while(rsConexao.next()){
								if(rsConexao.getString("col_name") != null && 
								   rsConexao.getString("col_name").startsWith("Location")){
									strDestinyTemporaryPathSource = rsConexao.getString("data_type").replace("hdfs://nameserviceHA", "");
									if(strDestinyTemporaryPathSource.startsWith("hdfs://")) {
										strDestinyTemporaryPathSource = strDestinyTemporaryPathSource.substring(strDestinyTemporaryPathSource.indexOf("/",8));
									}
									mapDestinyTemporaryPath.put(String.valueOf(idThread),strDestinyTemporaryPathSource);
								}
									
							}

							rsConexao.close();rsConexao = null;
							
							//Cleanup temporary folder
							boolean blnSucesso = false;
							
							HDFSUtils hdfsUtils = (HDFSUtils)jUtils.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection,JiangETLMultiServer.strHomeDir);
							
							
							if(strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("") &&
									(strOrigDestinyTemporaryPath.equals("Y") || strOrigDestinyTemporaryPath.equals("S")) 
									){
								
								logger.info("Cleanup External Table Folder..");
								
							}else {
								logger.info("Cleanup Temporary External Table Folder..");
							}
							
							HashMap<String, HashMap<String, Object>> lstTemporaryExternalTable = hdfsUtils.list(mapDestinyTemporaryPath.get(String.valueOf(idThread)),"*",true);
							
							for(String strExternalTableTemporaryFile:lstTemporaryExternalTable.keySet()){
								
								// Only files are deleted; directories stay. A failed delete is not
								// logged as OK and raises nothing.
								if(!(Boolean)lstTemporaryExternalTable.get(strExternalTableTemporaryFile).get("DIRECTORY")){
									logger.info("Cleanup file -> "+strExternalTableTemporaryFile+"...");						
									blnSucesso = hdfsUtils.deleteFile(mapDestinyTemporaryPath.get(String.valueOf(idThread))+"/"+strExternalTableTemporaryFile);
									if(blnSucesso){
										logger.info("Cleanup file -> "+strExternalTableTemporaryFile+" [OK]");
									}
								}
							}
						}
						
					}else if(mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")){
						
						if(strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("")){
							
							strOrigDestinyTemporaryPath = strOrigDestinyTemporaryPath+(strOrigDestinyTemporaryPath.endsWith("/")?"":"/")+strJobName.replace(" ", "_").replace("\"", "")+"/";
							
							//Cleanup temporary folder
							boolean blnSucesso = false;

							AWSS3Utils awsS3Utils = (AWSS3Utils)jUtils.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection,JiangETLMultiServer.strHomeDir);

							logger.info("Cleanup Temporary External Table Folder..");
							
							HashMap<String, HashMap<String, Object>> lstTemporaryExternalTable = awsS3Utils.list(strOrigDestinyTemporaryPath,"*",true);

							for(String strExternalTableTemporaryFile:lstTemporaryExternalTable.keySet()){
								logger.info("Cleanup file -> "+strExternalTableTemporaryFile+"...");						
								
								blnSucesso = awsS3Utils.deleteFile(strOrigDestinyTemporaryPath+strExternalTableTemporaryFile);
								
								if(blnSucesso){
									logger.info("Cleanup file -> "+strExternalTableTemporaryFile+" [OK]");
								}
							}							
						}
						
					}else if(mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
						
						if(strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("")){
							
							strOrigDestinyTemporaryPath = strOrigDestinyTemporaryPath+(strOrigDestinyTemporaryPath.endsWith("/")?"":"/")+strJobName.replace(" ", "_").replace("\"", "")+"/";
							
							//Cleanup temporary folder
							boolean blnSucesso = false;
							
							BigQueryUtils bigQueryUtilsTmp = (BigQueryUtils)jUtils.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection,JiangETLMultiServer.strHomeDir);
							
							logger.info("Cleanup Temporary External Table Folder..");
							
							HashMap<String, HashMap<String, Object>> lstTemporaryExternalTable = bigQueryUtilsTmp.list(strOrigDestinyTemporaryPath,"*",true);

							for(String strExternalTableTemporaryFile:lstTemporaryExternalTable.keySet()){
								logger.info("Cleanup file -> "+strExternalTableTemporaryFile+"...");						
								
								blnSucesso = bigQueryUtilsTmp.deleteFile(strOrigDestinyTemporaryPath+strExternalTableTemporaryFile);
								
								if(blnSucesso){
									logger.info("Cleanup file -> "+strExternalTableTemporaryFile+" [OK]");
								}
							}
							
							// For BIG QUERY the emptied job folder is removed too.
							blnSucesso = bigQueryUtilsTmp.deleteFile(strOrigDestinyTemporaryPath);
							
							if(blnSucesso){
								logger.info("Cleanup folder -> "+strOrigDestinyTemporaryPath+" [OK]");
							}

						}
					}
				}else{
				
					if(mapDestinyConnection.get("tipo-conexao").equals("MONGODB")){
						if(strDestinyColumns != null && !strDestinyColumns.equals("")){
							sqlInsert = "{\n";								
							String[] arrDestinyColumns = strDestinyColumns.split(",");

							// With explicit columns, placeholders are numbered from 1. "a,b" gives
							// a:"<<JETL:FIELD:1>>" and ,b:"<<JETL:FIELD:2>>". Names are used
							// untrimmed.
							for(int intColumnCountTmp = 1; intColumnCountTmp <= arrDestinyColumns.length;intColumnCountTmp++){
								sqlInsert += (intColumnCountTmp>1?",":"")+arrDestinyColumns[intColumnCountTmp-1]+":\"<<JETL:FIELD:"+intColumnCountTmp+">>\"\n";									
							}

							sqlInsert += "}";
						}else{
							sqlInsert = "{\n";								
							// Without explicit columns, placeholders use source labels (dots
							// become underscores) and are numbered from 0.
							for(int intColumnCountTmp = 1; intColumnCountTmp <= intColumnCount;intColumnCountTmp++){
								sqlInsert += (intColumnCountTmp>1?",":"")+rsMetaData.getColumnLabel(intColumnCountTmp).replace(".", "_")+":\"<<JETL:FIELD:"+(intColumnCountTmp-1)+">>\"\n";									
							}

							sqlInsert += "}";
						}
						
					}else if(strDestinyColumns != null && !strDestinyColumns.equals("")){
						sqlInsert = "INSERT INTO "+strDestinyTable+" ( "+strDestinyColumns+")  VALUES(";
					}else{

						sqlInsert = "INSERT INTO "+strDestinyTable+" VALUES(";
					}
				}
			}

			// One "?" per source column, whatever the destination column list says. Example: 3
			// columns give "INSERT INTO t VALUES(?,?,?)". An empty sqlInsert (export/load) stays
			// empty.
			if(!mapDestinyConnection.get("tipo-conexao").equals("MONGODB") && (sqlInsert != null && !sqlInsert.equals(""))){
				for(int contador=0; contador<intColumnCount;contador++){

					sqlInsert += "?,";

				}

				sqlInsert = sqlInsert.substring(0, sqlInsert.length()-1);

				sqlInsert +=")";
			}
			if(strEncryptColumns != null && !strEncryptColumns.equals("")){
				// The list is fixed-size and names are not trimmed: "a, b" yields " b".
				lstEncryptColumns = Arrays.asList(strEncryptColumns.split(","));
			}
			
			logger.info("["+strETLName+"] - SQL Insert: "+sqlInsert);
			
			// Teradata FastLoad is forced to a single thread. A thread count of 0 becomes 1 below,
			// and a negative count starts no threads.
			if(mapDestinyConnection.get("tipo-conexao").equals("TERADATA") && mapDestinyConnection.get("string-conexao").toUpperCase().indexOf("TYPE=FASTLOAD")>-1){
				intThreadAmount =1;
			}
			
			if(intThreadAmount == 0){
				intThreadAmount =1;
				logger.info("["+strETLName+"] - Changing threadAmount from 0 to 1...");
			}
			
			if(intCommitSize == 0){
				intCommitSize =10000;
				logger.info("["+strETLName+"] - Changing commitSize from 0 to 10000...");
			}			
			
			// Export/load takes precedence over destination type when picking the worker. Threads
			// are started and registered by name, but not joined here.
			for(int idThread = 0;idThread<intThreadAmount; idThread++){

				Thread thtDataCopy =null;
				
				if(blnExportLoad){
					thtDataCopy = new thrDataCopyExportLoadParquet(thrGroupJETL, "Thread_"+strJobName+"_"+idThread, idThread);
				}else if(mapDestinyConnection.get("tipo-conexao").equals("MONGODB")){
					thtDataCopy = new thrDataCopyMongoDB(thrGroupJETL, "Thread_"+strJobName+"_"+idThread, idThread, sqlInsert);
				}else if(mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
					thtDataCopy = new thrDataCopyBigQuery(thrGroupJETL, "Thread_"+strJobName+"_"+idThread, idThread);
				}else{
					thtDataCopy = new thrDataCopy(thrGroupJETL, "Thread_"+strJobName+"_"+idThread, idThread, sqlInsert);
				}

				thtDataCopy.start();
				mapThrDataCopy.put("Thread_"+strJobName+"_"+idThread,thtDataCopy);							

			}

		}catch(SQLException ex){

			logger.error("["+strJobName+"] Error - "+ex.toString());

			if(destinyConnection != null && !destinyConnection.isClosed()){
				if(!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
					destinyConnection.rollback();
				}
				destinyConnection.close();						
			}

			if(sourceConnection != null && !sourceConnection.isClosed()){
				if(!mapSourceConnection.get("tipo-conexao").equals("HADOOP/HIVE") && 
						!mapSourceConnection.get("tipo-conexao").equals("BIG QUERY")){
					sourceConnection.rollback();
				}
				sourceConnection.close();						
			}

			throw ex;

		}catch(OutOfMemoryError ex){

			logger.error("["+strJobName+"] Error - "+ex.toString());

			if(destinyConnection != null && !destinyConnection.isClosed()){
				if(!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
					destinyConnection.rollback();
				}
				destinyConnection.close();						
			}

			if(sourceConnection != null && !sourceConnection.isClosed()){
				if(!mapSourceConnection.get("tipo-conexao").equals("HADOOP/HIVE") && 
						!mapSourceConnection.get("tipo-conexao").equals("BIG QUERY")){
					sourceConnection.rollback();
				}
				sourceConnection.close();						
			}

			throw ex;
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
								case Types.VARCHAR:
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
								case Types.LONGVARCHAR:
								case Types.BIT:
								case Types.BOOLEAN:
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
								case Types.OTHER:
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
								case Types.NVARCHAR:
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
								case Types.INTEGER:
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
	    						case Types.SMALLINT:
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
	    						case Types.TINYINT:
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
	    						case Types.NUMERIC:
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
								case Types.DECIMAL:
									mapReadMethod.put( intFieldCount, new MapETLColumns() {
										public Object readField(int intFieldCount) {
				    						try {
				    							return ( rs.getBigDecimal(intFieldCount) != null ? rs.getBigDecimal(intFieldCount) : null );
				    						} catch( Exception ex ) {
				    							return null;
				    						}
									}});
									break;
									
	    				case Types.REAL:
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
	    				case Types.DATE:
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
	    				case Types.TIMESTAMP:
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
	    				case Types.STRUCT:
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
	    				case Types.BLOB:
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
	    				case Types.CLOB:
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
	    				case Types.VARBINARY:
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
	    				case Types.LONGVARBINARY:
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
		int intFinishedThreadCountTmp;
		synchronized (this) {
			finishedThreadCount++;
			intFinishedThreadCountTmp = finishedThreadCount;
		}
		logger.info("[" + strJobName + "][addFinishedThread] - " + strThreadName);
		if(mapThrDataCopy.containsKey(strThreadName)) {
			mapThrDataCopy.remove(mapThrDataCopy.get(strThreadName));
			mapThrDataCopy.put(strThreadName, null);
		}
		if (intFinishedThreadCountTmp == intThreadAmount) {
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

	private class thrManager extends Thread {

		public thrManager() throws Exception {
		}

		public void run() {
			try {
				// The timeout watcher only runs when a limit is configured
				if (getTimeoutMinutes() != 0 || getTimeoutIdleMinutes() != 0) {
					thrManagerTimeout = new thrManagerTimeout();
					thrManagerTimeout.setName("thrManagerTimeout_" + strJobName);
					thrManagerTimeout.start();
				}
				// The watcher is already running when the copy starts on this thread.
				startDataCopy();
			} catch (Exception ex) {
				getLogger().error("[" + strJobName + "][thrManager][run] Error - " + ex.toString());
				interrupt();
				setExThread(new Exception("Error [thrManager]: " + ex.toString()));
			} catch (java.lang.OutOfMemoryError ex) {
				getLogger().error("[" + strJobName + "][thrManager][run] Error - " + ex.toString());
				interrupt();
				setExThread(new Exception("Error [thrManager]: " + ex.toString()));
			}
		}
	}

	private class thrDataCopy extends Thread {
		Connection destinyConnectionTmp;
		int threadId;
		String strSQLInsert, strTthreadName;
		Exception exThread;
		long lastCheckConnection;
		int retryRecord = -1;
		ArrayList<Object[]> lstRecordsTmp = new ArrayList<Object[]>();
		PreparedStatement ps = null;
		Object[] rsLocal = null;

		// Keeps the destination connection alive with a test query every minute;
		// rolls back and closes the connection when it stops.
		Thread thrHearBeat = new Thread() {

			boolean blnHeartBeatContinue = true;

			public void run() {
				while ((destinyConnectionTmp != null) && blnHeartBeatContinue) {

					// lastCheckConnection starts at 0, so the first pass checks at once. After
					// that, the one-minute sleep normally leaves just over 60000 ms elapsed, so
					// each pass checks.
					if (Calendar.getInstance().getTimeInMillis() - lastCheckConnection > 60000) {
						getLogger().info("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] Checking connection[HeartBeat]...");
						try {
							Statement stmtHeartBeat = destinyConnectionTmp.createStatement();
							String strSQLHeartBeat = "";
							// Oracle needs FROM DUAL for a constant select, while other engines
							// take bare SELECT 1.
							if (mapDestinyConnection.get("tipo-conexao").equals("ORACLE")) {
								strSQLHeartBeat = "SELECT 1 FROM DUAL";
							} else {
								strSQLHeartBeat = "SELECT 1";
							}

							ResultSet rsHeartBeat = stmtHeartBeat.executeQuery(strSQLHeartBeat);
							rsHeartBeat.next();
							rsHeartBeat.close();
							rsHeartBeat = null;

							stmtHeartBeat.close();
							stmtHeartBeat = null;
							getLogger()
									.info("["
											+ strJobName
											+ "][thrDataCopy][run] - ["
											+ threadId
											+ "] Checking connection[HeartBeat]: OK");

						} catch (Exception ex) {
							// A failed check stops the loop, which falls through to rollback and
							// close.
							blnHeartBeatContinue = false;
							getLogger()
									.info("["
											+ strJobName
											+ "][thrDataCopy][run] - ["
											+ threadId
											+ "] "
											+ "[HeartBeat] - "
											+ ex.toString());
							getLogger()
									.info("["
											+ strJobName
											+ "][thrDataCopy][run] - ["
											+ threadId
											+ "] Connection failed[HeartBeat].");
						}

						// Updated after a failure too, so the next check waits another minute.
						lastCheckConnection = Calendar.getInstance().getTimeInMillis();
					}
					try {
						sleep(60000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Reached when the loop ends on a null connection, a failed check or the flag.
				// Uncommitted work is rolled back except for BIG QUERY connections, which are only
				// closed.
				try {
					if (!destinyConnectionTmp.isClosed()) {
						if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
							destinyConnectionTmp.rollback();
						}
						destinyConnectionTmp.close();
					}
				} catch (Exception ex) {
				}
			}

			// Overrides Thread.interrupt without calling it, so a sleeping heartbeat is not woken.
			// The flag ends the loop after the current sleep, and the connection is rolled back
			// and closed here at once.
			public void interrupt() {
				blnHeartBeatContinue = false;
				try {
					if (!destinyConnectionTmp.isClosed()) {
						if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
							destinyConnectionTmp.rollback();
						}
						destinyConnectionTmp.close();
					}
				} catch (Exception ex) {
				}
			}
		};

		public thrDataCopy(ThreadGroup threadGroup, String _strThreadName, int _intThreadId, String _strSQLInsert) {
			super(threadGroup, _strThreadName);
			strTthreadName = _strThreadName;
			threadId = _intThreadId;
			strSQLInsert = _strSQLInsert;
			// The temporary destination connection is set up while this thread is being built.
			setConnectionTmp();
		}


		@Override
		public void run() {
			int intFieldCount;
			try {
				EncryptUtils encryptUtils = new EncryptUtils();
				int contador = 0;
				ps = destinyConnectionTmp.prepareStatement(strSQLInsert);
				// Source column types are read once, keyed by 1-based position, and used for every
				// row.
				HashMap<Integer, Integer> rsLocalMetaData = new HashMap<Integer, Integer>();
				for (intFieldCount = 1; intFieldCount <= getColumnCount(); intFieldCount++)
					rsLocalMetaData.put(intFieldCount,
							Integer.valueOf(getMetaData().getColumnType(intFieldCount)));
				HashMap<String, String> dbLocalMetaData = new HashMap<String, String>();
				dbLocalMetaData.put("DatabaseProductName", dbMetaData.getDatabaseProductName());
				dbLocalMetaData.put("DatabaseProductVersion", dbMetaData.getDatabaseProductVersion());
				HashMap<Integer, Integer> rsLocalMetaDataDestiny = getMetadataDestiny();
				int countSleep = 0;
				// While the reader is busy, check every hour that the job is still marked as running
				while (blnNextRecordInUse) {
					this.sleep(1000L);
					countSleep++;
					// 3600 sleeps of 1 s give roughly one job-state check per hour while the
					// reader is busy.
					if (countSleep < 3600) {
						continue;
					}
					Connection connSQLCheckJobRunning = null;
					try {
						String strSQL = new StringBuilder("SELECT B.PSEQ").append(" FROM JETL_T_JOB A")
								.append(" INNER JOIN JETL_E_JOB_LOG B").append(" ON A.JOB_ID = B.JOB_ID")
								.append(" AND B.FG_ATV = 'S'").append(" AND B.STATUS = 2").append(" WHERE A.JOB_NAME = ?")
								.toString();
						connSQLCheckJobRunning = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir,
								Integer.MIN_VALUE);
						logger.debug(new StringBuilder().append("[").append(strJobName)
								.append("] - Checking Job is running...").toString());
						PreparedStatement stmtCheckJobRunning = connSQLCheckJobRunning.prepareStatement(strSQL);
						stmtCheckJobRunning.setString(1, strJobName);
						ResultSet rsConexaoCheckJobRunning = stmtCheckJobRunning.executeQuery();
						boolean blnCheckJobRunning = true;
						// No active log row with STATUS 2 for this job ends the wait and copying
						// starts.
						if (!rsConexaoCheckJobRunning.next()) {
							blnCheckJobRunning = false;
						}
						rsConexaoCheckJobRunning.close();
						rsConexaoCheckJobRunning = null;
						stmtCheckJobRunning.close();
						stmtCheckJobRunning = null;
						if (blnCheckJobRunning) {
							// The job is still running, so the hour count starts again.
							countSleep = 0;
							continue;
						}
						break;
					} catch (SQLException ex) {
						logger.debug(new StringBuilder().append("[").append(strJobName)
								.append("] - Checking Job is running... Error - ").append(ex.toString()).toString());
						continue;
					} finally {
						if ((connSQLCheckJobRunning != null) && (!connSQLCheckJobRunning.isClosed())) {
							connSQLCheckJobRunning.commit();
							connSQLCheckJobRunning.close();
						}
					}
				}
				// The first row is read only after the job-running wait above has ended.
				rsLocal = nextRecord();
				this.lastCheckConnection = Calendar.getInstance().getTimeInMillis();
				if (blnKeepAlive) {
					thrHearBeat.setName(new StringBuilder().append("thrHearBeat_").append(strJobName).toString());
					thrHearBeat.start();
				}
				logger.info(new StringBuilder().append("Starting Thread[").append(this.threadId).append("]").toString());
				// One writer per column, built on the first record
				HashMap<Integer, JiangETLPrincipal.MapETLColumns> mapWriteMethod = new HashMap<Integer, JiangETLPrincipal.MapETLColumns>();
				while (rsLocal != null) {
					// An error set on this thread stops the loop. The statement is closed and the
					// error is rethrown to the outer handlers.
					if (this.exThread != null) {
						try {
							ps.close();
						} catch (SQLException ignored) {
						}
						ps = null;
						throw this.exThread;
					}
					if (mapWriteMethod.size() == 0) {
						for (intFieldCount = 1; intFieldCount <= getColumnCount(); intFieldCount++) {
							// Encrypted columns skip the type switch and are always bound as text.
							// lstEncryptColumns holds 1-based positions as strings, compared with
							// String.valueOf, so "3" matches and "03" does not. A null value is
							// encrypted as the text "null".
							if ((JiangETLPrincipal.this.lstEncryptColumns.size() > 0) && (JiangETLPrincipal.this.lstEncryptColumns
									.contains(String.valueOf(intFieldCount)))) {
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													pstmtTmp.setString(intFieldCount,
															encryptUtils.encrypt(String.valueOf(objTmp),
																	JiangETLPrincipal.this.strEncryptType));
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
													// If encryption fails, the column is bound as NULL
													// of type VARCHAR (12).
													try {
														pstmtTmp.setNull(intFieldCount, Types.VARCHAR);
													} catch (Exception ex2) {
														JiangETLPrincipal.this.logger
																.error(new StringBuilder().append("Error - ")
																		.append(ex2.toString()).toString());
													}
												}
											}
										});
								continue;
							}
							// The cases are java.sql.Types codes taken from the source result set.
							// Any type not listed uses the default writer.
							switch (rsLocalMetaData.get(Integer.valueOf(intFieldCount)).intValue()) {
							// DATE (91). The branch depends on the source type, not the
							// destination. With an ORACLE source, a value that is not a
							// java.sql.Date, including null, is bound as TIMESTAMP.
							case Types.DATE:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (JiangETLPrincipal.this.mapSourceConnection.get("tipo-conexao")
															.equals("ORACLE")) {
														if ((objTmp instanceof Date)) {
															if (objTmp != null)
																pstmtTmp.setDate(intFieldCount, (Date) objTmp);
															else
																pstmtTmp.setNull(intFieldCount, Types.DATE);
														} else if (objTmp != null)
															pstmtTmp.setTimestamp(intFieldCount, (Timestamp) objTmp);
														else
															pstmtTmp.setNull(intFieldCount, Types.TIMESTAMP);
													} else if (objTmp != null)
														pstmtTmp.setDate(intFieldCount, (Date) objTmp);
													else
														pstmtTmp.setNull(intFieldCount, Types.DATE);
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							case Types.TIMESTAMP:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp != null)
														pstmtTmp.setTimestamp(intFieldCount, (Timestamp) objTmp);
													else
														pstmtTmp.setNull(intFieldCount, Types.TIMESTAMP);
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							// LONGVARBINARY (-4). The product name and version come from
							// dbMetaData. On Microsoft SQL Server, a version ordered below the
							// normalised "10.00.0" uses setBytes, and any other version uses
							// setObject. An ORACLE destination gets the value's toString() as
							// text.
							case Types.LONGVARBINARY:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (dbLocalMetaData.get("DatabaseProductName")
															.equals("Microsoft SQL Server")) {
														if (dbLocalMetaData.get("DatabaseProductName")
																.equals("Microsoft SQL Server")) {
															String s1 = CheckUpdate.normalisedVersion(
																	(String) dbLocalMetaData.get("DatabaseProductVersion"),
																	".", 4);
															String s2 = CheckUpdate.normalisedVersion("10.00.0", ".",
																	4);
															if (s1.compareTo(s2) < 0)
																pstmtTmp.setBytes(intFieldCount, (byte[]) objTmp);
															else {
																pstmtTmp.setObject(intFieldCount, objTmp);
															}
														}
													} else if (JiangETLPrincipal.this.mapDestinyConnection
															.get("tipo-conexao").equals("ORACLE")) {
														if (objTmp != null) {
															pstmtTmp.setString(intFieldCount, objTmp.toString());
														} else
															pstmtTmp.setNull(intFieldCount, Types.VARCHAR);
													} else
														pstmtTmp.setObject(intFieldCount, objTmp);
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							// VARBINARY (-3). Same SQL Server version rule as LONGVARBINARY,
							// without the ORACLE branch.
							case Types.VARBINARY:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (dbLocalMetaData.get("DatabaseProductName")
															.equals("Microsoft SQL Server")) {
														if (dbLocalMetaData.get("DatabaseProductName")
																.equals("Microsoft SQL Server")) {
															String s1 = CheckUpdate.normalisedVersion(
																	(String) dbLocalMetaData.get("DatabaseProductVersion"),
																	".", 4);
															String s2 = CheckUpdate.normalisedVersion("10.00.0", ".",
																	4);
															if (s1.compareTo(s2) < 0)
																pstmtTmp.setBytes(intFieldCount, (byte[]) objTmp);
															else
																pstmtTmp.setObject(intFieldCount, objTmp);
														}
													} else
														pstmtTmp.setObject(intFieldCount, objTmp);
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							// LONGVARCHAR (-1). PostgreSQL text cannot hold NUL characters, so
							// each one becomes a space.
							case Types.LONGVARCHAR:
								if ((JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL"))
										|| (JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao")
												.equals("AZURE_POSTGRESQL"))) {
									mapWriteMethod.put(Integer.valueOf(intFieldCount),
											new JiangETLPrincipal.MapETLColumns() {
												@Override
												public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
														Object objTmp) {
													try {
														if (objTmp == null)
															pstmtTmp.setNull(intFieldCount, Types.VARCHAR);
														else
															pstmtTmp.setString(intFieldCount,
																	objTmp.toString().replace("\000", " "));
													} catch (Exception ex) {
														JiangETLPrincipal.this.logger
																.error(new StringBuilder().append("Error - ")
																		.append(ex.toString()).toString());
													}
												}
											});
								} else
									mapWriteMethod.put(Integer.valueOf(intFieldCount),
											new JiangETLPrincipal.MapETLColumns() {
												@Override
												public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
														Object objTmp) {
													try {
														if (objTmp == null)
															pstmtTmp.setNull(intFieldCount, Types.LONGVARCHAR);
														else
															pstmtTmp.setObject(intFieldCount, objTmp);
													} catch (Exception ex) {
														JiangETLPrincipal.this.logger
																.error(new StringBuilder().append("Error - ")
																		.append(ex.toString()).toString());
													}
												}
											});
								break;
							case Types.VARCHAR:
								// VARCHAR (12) is streamed only for TERADATA when the destination
								// column at the same position is a CLOB (2005). The destination
								// types are those read by getMetadataDestiny().
								if ((JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao")
										.equals("TERADATA")) && (rsLocalMetaDataDestiny != null)
										&& (rsLocalMetaDataDestiny.get(Integer.valueOf(intFieldCount)) != null)
										&& (rsLocalMetaDataDestiny.get(Integer.valueOf(intFieldCount)).equals(2005))) {
									mapWriteMethod.put(Integer.valueOf(intFieldCount),
											new JiangETLPrincipal.MapETLColumns() {
												@Override
												public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
														Object objTmp) {
													try {
														if (objTmp != null)
															pstmtTmp.setCharacterStream(intFieldCount,
																	new StringReader(objTmp.toString()),
																	objTmp.toString().length());
														else
															pstmtTmp.setNull(intFieldCount, Types.VARCHAR);
													} catch (Exception ex) {
														JiangETLPrincipal.this.logger
																.error(new StringBuilder().append("Error - ")
																		.append(ex.toString()).toString());
													}
												}
											});
								} else if ((JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao")
										.equals("HIVE-CLOUDERA")) || (JiangETLPrincipal.this.mapDestinyConnection
												.get("tipo-conexao").equals("IMPALA-CLOUDERA"))) {
									mapWriteMethod.put(Integer.valueOf(intFieldCount),
											new JiangETLPrincipal.MapETLColumns() {
												@Override
												public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
														Object objTmp) {
													try {
														// Values must be Strings. Any other type raises
														// ClassCastException, which is only logged.
														if (objTmp != null)
															pstmtTmp.setString(intFieldCount,
																	((String) objTmp).replace("#", "").replace("--||",
																			"- -||"));
														else
															pstmtTmp.setNull(intFieldCount, Types.VARCHAR);
													} catch (Exception ex) {
														JiangETLPrincipal.this.logger
																.error(new StringBuilder().append("Error - ")
																		.append(ex.toString()).toString());
													}
												}
											});
								} else if ((JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao")
										.equals("POSTGRESQL"))
										|| (JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao")
												.equals("AZURE_POSTGRESQL"))) {
									mapWriteMethod.put(Integer.valueOf(intFieldCount),
											new JiangETLPrincipal.MapETLColumns() {
												@Override
												public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
														Object objTmp) {
													try {
														if (objTmp != null)
															pstmtTmp.setString(intFieldCount,
																	((String) objTmp).replace("\000", " "));
														else
															pstmtTmp.setNull(intFieldCount, Types.VARCHAR);
													} catch (Exception ex) {
														JiangETLPrincipal.this.logger
																.error(new StringBuilder().append("Error - ")
																		.append(ex.toString()).toString());
													}
												}
											});
								} else
									mapWriteMethod.put(Integer.valueOf(intFieldCount),
											new JiangETLPrincipal.MapETLColumns() {
												@Override
												public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
														Object objTmp) {
													try {
														pstmtTmp.setString(intFieldCount, (String) objTmp);
													} catch (Exception ex) {
														JiangETLPrincipal.this.logger
																.error(new StringBuilder().append("Error - ")
																		.append(ex.toString()).toString());
													}
												}
											});
								break;
							// BOOLEAN (16) and BIT (-7) both need a Boolean value and bind null as
							// BOOLEAN.
							case Types.BOOLEAN:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp != null)
														pstmtTmp.setBoolean(intFieldCount, ((Boolean) objTmp)
																.booleanValue());
													else
														pstmtTmp.setNull(intFieldCount, Types.BOOLEAN);
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							case Types.BIT:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp != null)
														pstmtTmp.setBoolean(intFieldCount, ((Boolean) objTmp)
																.booleanValue());
													else
														pstmtTmp.setNull(intFieldCount, Types.BOOLEAN);
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							// TINYINT (-6) and SMALLINT (5) are bound as int and need an Integer
							// value.
							case Types.TINYINT:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp == null)
														pstmtTmp.setNull(intFieldCount, Types.INTEGER);
													else
														pstmtTmp.setInt(intFieldCount, ((Integer) objTmp).intValue());
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							// BIGINT (-5) is sent to TERADATA as text.
							case Types.BIGINT:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao")
															.equals("TERADATA")) {
														if (objTmp == null)
															pstmtTmp.setNull(intFieldCount, Types.VARCHAR);
														else
															pstmtTmp.setString(intFieldCount, objTmp.toString());
													} else if (objTmp == null)
														pstmtTmp.setNull(intFieldCount, Types.BIGINT);
													else
														pstmtTmp.setObject(intFieldCount, objTmp);
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							case Types.DECIMAL:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp == null)
														pstmtTmp.setNull(intFieldCount, Types.DECIMAL);
													else
														pstmtTmp.setBigDecimal(intFieldCount, (BigDecimal) objTmp);
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							// NUMERIC (2). SAS_IOM receives text, and NULL as VARCHAR. Other
							// destinations need a BigDecimal.
							case Types.NUMERIC:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp == null) {
														if (JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao")
																.equals("SAS_IOM"))
															pstmtTmp.setNull(intFieldCount, Types.VARCHAR);
														else
															pstmtTmp.setNull(intFieldCount, Types.NUMERIC);
													} else if (JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao")
															.equals("SAS_IOM"))
														pstmtTmp.setString(intFieldCount, objTmp.toString());
													else
														pstmtTmp.setBigDecimal(intFieldCount, (BigDecimal) objTmp);
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							// REAL (7) follows the same SAS_IOM rule. Other destinations need a
							// Float.
							case Types.REAL:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp == null) {
														if (JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao")
																.equals("SAS_IOM"))
															pstmtTmp.setNull(intFieldCount, Types.VARCHAR);
														else
															pstmtTmp.setNull(intFieldCount, Types.REAL);
													} else if (JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao")
															.equals("SAS_IOM"))
														pstmtTmp.setString(intFieldCount, objTmp.toString());
													else
														pstmtTmp.setFloat(intFieldCount, ((Float) objTmp).floatValue());
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							case Types.INTEGER:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp == null)
														pstmtTmp.setNull(intFieldCount, Types.INTEGER);
													else
														pstmtTmp.setInt(intFieldCount, ((Integer) objTmp).intValue());
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							case Types.SMALLINT:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp == null)
														pstmtTmp.setNull(intFieldCount, Types.INTEGER);
													else
														pstmtTmp.setInt(intFieldCount, ((Integer) objTmp).intValue());
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							// STRUCT (2002). ORACLE to ORACLE binds bytes, ORACLE to another
							// destination binds the object, and other sources bind bytes.
							case Types.STRUCT:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if ((JiangETLPrincipal.this.mapSourceConnection.get("tipo-conexao")
															.equals("ORACLE"))
															&& (JiangETLPrincipal.this.mapDestinyConnection
																	.get("tipo-conexao").equals("ORACLE")))
														pstmtTmp.setBytes(intFieldCount, (byte[]) objTmp);
													else if (JiangETLPrincipal.this.mapSourceConnection
															.get("tipo-conexao").equals("ORACLE"))
														pstmtTmp.setObject(intFieldCount, objTmp);
													else
														pstmtTmp.setBytes(intFieldCount, (byte[]) objTmp);
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							// BLOB (2004). Only ORACLE to ORACLE reads the value as a stream. Both
							// other branches bind the Blob directly.
							case Types.BLOB:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp != null) {
														if ((JiangETLPrincipal.this.mapSourceConnection
																.get("tipo-conexao").equals("ORACLE"))
																&& (JiangETLPrincipal.this.mapDestinyConnection
																		.get("tipo-conexao").equals("ORACLE")))
															pstmtTmp.setBinaryStream(intFieldCount,
																	((Blob) objTmp).getBinaryStream());
														else if (JiangETLPrincipal.this.mapSourceConnection
																.get("tipo-conexao").equals("ORACLE"))
															pstmtTmp.setBlob(intFieldCount, (Blob) objTmp);
														else
															pstmtTmp.setBlob(intFieldCount, (Blob) objTmp);
													} else
														pstmtTmp.setNull(intFieldCount, Types.BLOB);
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							// CLOB (2005) is written as text through toString(), with null as
							// VARCHAR.
							case Types.CLOB:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp == null)
														pstmtTmp.setNull(intFieldCount, Types.VARCHAR);
													else
														pstmtTmp.setString(intFieldCount, objTmp.toString());
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							// NVARCHAR (-9). For TERADATA, strings of 64000 characters or more are
							// streamed. A 70000-character value is streamed, while a
							// 63999-character value uses setString.
							case Types.NVARCHAR:
								if ((JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL"))
										|| (JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao")
												.equals("AZURE_POSTGRESQL"))) {
									mapWriteMethod.put(Integer.valueOf(intFieldCount),
											new JiangETLPrincipal.MapETLColumns() {
												@Override
												public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
														Object objTmp) {
													try {
														if (objTmp != null)
															pstmtTmp.setString(intFieldCount,
																	((String) objTmp).replace("\000", " "));
														else
															pstmtTmp.setNull(intFieldCount, Types.VARCHAR);
													} catch (Exception ex) {
														JiangETLPrincipal.this.logger
																.error(new StringBuilder().append("Error - ")
																		.append(ex.toString()).toString());
													}
												}
											});
								} else
									mapWriteMethod.put(Integer.valueOf(intFieldCount),
											new JiangETLPrincipal.MapETLColumns() {
												@Override
												public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
														Object objTmp) {
													try {
														if (objTmp == null)
															pstmtTmp.setNull(intFieldCount, Types.VARCHAR);
														else if ((JiangETLPrincipal.this.mapDestinyConnection
																.get("tipo-conexao").equals("TERADATA"))
																&& (objTmp.toString().length() >= 64000))
															pstmtTmp.setCharacterStream(intFieldCount,
																	new StringReader(objTmp.toString()),
																	objTmp.toString().length());
														else
															pstmtTmp.setString(intFieldCount, objTmp.toString());
													} catch (Exception ex) {
														JiangETLPrincipal.this.logger
																.error(new StringBuilder().append("Error - ")
																		.append(ex.toString()).toString());
													}
												}
											});
								break;
							default:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp == null)
														pstmtTmp.setNull(intFieldCount, Types.VARCHAR);
													else
														pstmtTmp.setObject(intFieldCount, objTmp);
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							}
						}
					}
					// Writers run in column order. Columns are 1-based and rsLocal is 0-based, so
					// column 1 reads rsLocal[0].
					for (intFieldCount = 1; intFieldCount <= getColumnCount(); intFieldCount++) {
						mapWriteMethod.get(Integer.valueOf(intFieldCount))
								.writeField(intFieldCount, ps, rsLocal[(intFieldCount - 1)]);
					}
					// SAS_IOM always executes row by row. AZURE_SQL_SYNAPSE and AZURE_POSTGRESQL
					// batch only when the commit interval is above 1 and otherwise execute each
					// row. All other destinations batch.
					if (((!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM"))
							&& (!mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))
							&& (!mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")))
							|| (((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))
									|| (mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")))
									&& (getNivelCommit() > 1))) {
						ps.addBatch();
					} else {
						try {
							ps.execute();
							this.retryRecord = -1;
						} catch (SQLException ex) {
							getLogger().error(new StringBuilder().append("[").append(this.threadId)
									.append("] - Error - ").append(ex.toString()).toString());
							// Reconnect only when all of these hold: the message contains one of
							// the listed connection-failure texts, the destination is
							// AZURE_SQL_SYNAPSE or AZURE_POSTGRESQL, no error is stored in
							// exThread, and no replay is running. Because && binds tighter than
							// ||, the "Unrecognized" text counts only together with "Sockets
							// error: 0: recv failed". The same test is repeated in the three
							// blocks below, so a change here must be made there too.
							if (((ex.toString().indexOf(
									"com.microsoft.sqlserver.jdbc.SQLServerException: Read timed out") > -1)
									|| (ex.toString().indexOf(
											"com.microsoft.sqlserver.jdbc.SQLServerException: Tempo esgotado para conex\u00e3o (Read failed)") > -1)
									|| (ex.toString().indexOf(
											"Erro de ES: A connection attempt failed because the connected party did not properly respond") > -1)
									|| (ex.toString().indexOf(
											"com.microsoft.sqlserver.jdbc.SQLServerException: Connection reset by peer: socket write error") > -1)
									|| (ex.toString()
											.indexOf("java.sql.BatchUpdateException: Read timed out") > -1)
									|| (ex.toString().indexOf(
											"java.sql.BatchUpdateException: Connection reset by peer: socket write error") > -1)
									|| (ex.toString()
											.indexOf("java.sql.BatchUpdateException: Connection reset") > -1)
									|| (ex.toString()
											.indexOf("java.sql.BatchUpdateException: Unrecognized") > -1)
											&& (ex.toString().indexOf("Sockets error: 0: recv failed") > -1)
									|| (ex.toString().indexOf(
											"java.sql.BatchUpdateException: Tempo esgotado para conex\u00e3o") > -1)
									|| (ex.toString().indexOf(
											"An I/O error occurred while sending to the backend") > -1))
									&& ((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))
											|| (mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")))
									&& (this.exThread == null) && (this.retryRecord == -1)) {
								// Reconnect sequence: close statement and connection, ignoring
								// errors, wait 1 s, call setConnectionTmp(), then prepare the
								// insert again on destinyConnectionTmp.
								try {
									ps.close();
									ps = null;
								} catch (Exception ignored) {
								}
								try {
									this.destinyConnectionTmp.close();
								} catch (Exception ignored) {
								}
								this.sleep(1000L);
								setConnectionTmp();
								ps = this.destinyConnectionTmp.prepareStatement(this.strSQLInsert);
								// Replay starts from the first kept row.
								this.retryRecord = 0;
								// Kept rows are counted again as they are replayed, so they are
								// taken off here first. Example: contador 250 with 50 kept rows
								// gives 200.
								contador -= this.lstRecordsTmp.size();
							} else if (ex.getMessage().indexOf("A lock is not available for ") > -1) {
								while ((ex != null)
										&& (ex.getMessage().indexOf("A lock is not available for ") > -1)) {
									this.sleep(1000L);
									try {
										ps.execute();
										ex = null;
									} catch (SQLException ex1) {
										ex = ex1;
									}
								}
								if ((ex != null)
										&& (ex.getMessage().indexOf("A lock is not available for ") == -1))
									throw ex;
							} else {
								throw ex;
							}
						}
					}
					// Runs once per row, ending at the break below. It repeats only while the
					// reader is busy and the job is still executing, checking once a second.
					while (true) {
						if (blnNextRecordInUse) {
							this.sleep(1000L);
							if (blnInExecution) {
								continue;
							}
						}
						// Next record comes from the reader, or from the kept records when replaying after a reconnect
						if (this.retryRecord == -1) {
							// contador is raised before each read after the first. After N rows
							// have been written it equals N, and that count is what goes to
							// addDestinyCount.
							contador++;
							rsLocal = nextRecord();
							if (((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))
									|| (mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")))
									&& (this.retryRecord == -1) && (getNivelCommit() > 1)) {
								// A null from the reader is also appended here, so the kept list
								// can end with a null entry.
								this.lstRecordsTmp.add(rsLocal);
							}
						} else if (this.retryRecord < this.lstRecordsTmp.size()) {
							rsLocal = this.lstRecordsTmp.get(this.retryRecord);
							this.retryRecord += 1;
						} else {
							// Replay is over, so go back to reading new rows. Unlike the first
							// branch, this one keeps the row whatever the commit interval is.
							contador++;
							this.retryRecord = -1;
							rsLocal = nextRecord();
							if (((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))
									|| (mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")))
									&& (this.retryRecord == -1)) {
								this.lstRecordsTmp.add(rsLocal);
							}
						}
						// Flush and commit every getNivelCommit() rows. With an interval of 1000
						// and 2500 rows, the flushes happen at 1000 and 2000, and the last 500 go
						// out in the final block. For AZURE_SQL_SYNAPSE and AZURE_POSTGRESQL this
						// also needs an interval above 1 and no replay running. SAS_IOM never
						// takes this path because its rows were executed one by one.
						if ((((!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM"))
								&& (!mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))
								&& (!mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")))
								|| (((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))
										|| (mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")))
										&& (getNivelCommit() > 1) && (this.retryRecord == -1)))
								&& (contador > 0) && (contador % getNivelCommit() == 0)) {
							try {
								getLogger().info(new StringBuilder().append("[").append(strJobName)
										.append("][thrDataCopy][run] - [").append(this.threadId).append("]")
										.append(" Start executeBatch [").append(contador).append("]").toString());
								ps.executeBatch();
								getLogger().info(new StringBuilder().append("[").append(strJobName)
										.append("][thrDataCopy][run] - [").append(this.threadId).append("]")
										.append(" End executeBatch [").append(contador).append("]").toString());
								if ((!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM"))
										&& (getNivelCommit() >= 1)) {
									// No commit here for SAS_IOM, BIG QUERY, or TERADATA whose
									// string-conexao contains TYPE=FASTLOAD in any letter case.
									// For FASTLOAD the only commit is the one in the final block.
									if ((!mapDestinyConnection.get("tipo-conexao").equals("TERADATA"))
											&& (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY"))
											|| ((mapDestinyConnection.get("tipo-conexao").equals("TERADATA"))
													&& (mapDestinyConnection.get("string-conexao").toUpperCase()
															.indexOf("TYPE=FASTLOAD") == -1)))
										try {
											this.destinyConnectionTmp.commit();
											this.retryRecord = -1;
											if (((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))
													|| (mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")))
													&& (this.retryRecord == -1)) {
												// retryRecord was just set to -1, so only the
												// destination type decides whether the kept rows are
												// dropped.
												this.lstRecordsTmp = new ArrayList<Object[]>();
											}
											getLogger().info(new StringBuilder().append("[").append(strJobName)
													.append("]").append("[thrDataCopy][run] - [").append(this.threadId)
													.append("]").append(" COMMIT [").append(contador).append("] !!!!")
													.toString());
										} catch (Exception ex) {
											getLogger().error(new StringBuilder().append("[").append(this.threadId)
													.append("] - Error - ").append(ex.toString()).toString());
											if (((ex.toString().indexOf(
													"com.microsoft.sqlserver.jdbc.SQLServerException: Read timed out") > -1)
													|| (ex.toString().indexOf(
															"com.microsoft.sqlserver.jdbc.SQLServerException: Tempo esgotado para conex\u00e3o (Read failed)") > -1)
													|| (ex.toString().indexOf(
															"Erro de ES: A connection attempt failed because the connected party did not properly respond") > -1)
													|| (ex.toString().indexOf(
															"com.microsoft.sqlserver.jdbc.SQLServerException: Connection reset by peer: socket write error") > -1)
													|| (ex.toString().indexOf(
															"java.sql.BatchUpdateException: Read timed out") > -1)
													|| (ex.toString().indexOf(
															"java.sql.BatchUpdateException: Connection reset by peer: socket write error") > -1)
													|| (ex.toString().indexOf(
															"java.sql.BatchUpdateException: Connection reset") > -1)
													|| (ex.toString().indexOf(
															"java.sql.BatchUpdateException: Unrecognized") > -1)
															&& (ex.toString()
																	.indexOf("Sockets error: 0: recv failed") > -1)
													|| (ex.toString().indexOf(
															"java.sql.BatchUpdateException: Tempo esgotado para conex\u00e3o") > -1)
													|| (ex.toString().indexOf(
															"An I/O error occurred while sending to the backend") > -1))
													&& ((mapDestinyConnection.get("tipo-conexao")
															.equals("AZURE_SQL_SYNAPSE"))
															|| (mapDestinyConnection.get("tipo-conexao")
																	.equals("AZURE_POSTGRESQL")))
													&& (this.exThread == null) && (this.retryRecord == -1)) {
												try {
													ps.close();
													ps = null;
												} catch (Exception ignored) {
												}
												try {
													this.destinyConnectionTmp.close();
												} catch (Exception ignored) {
												}
												this.sleep(1000L);
												setConnectionTmp();
												ps = this.destinyConnectionTmp.prepareStatement(this.strSQLInsert);
												this.retryRecord = 0;
												contador -= this.lstRecordsTmp.size();
											} else {
												throw ex;
											}
										}
									// Runs after a reconnect too, and then clears the batch of the
									// newly prepared statement.
									ps.clearBatch();
								}
							} catch (SQLException ex) {
								getLogger().error(new StringBuilder().append("[").append(this.threadId)
										.append("] - Error - ").append(ex.toString()).toString());
								if (((ex.toString().indexOf(
										"com.microsoft.sqlserver.jdbc.SQLServerException: Read timed out") > -1)
										|| (ex.toString().indexOf(
												"com.microsoft.sqlserver.jdbc.SQLServerException: Tempo esgotado para conex\u00e3o (Read failed)") > -1)
										|| (ex.toString().indexOf(
												"Erro de ES: A connection attempt failed because the connected party did not properly respond") > -1)
										|| (ex.toString().indexOf(
												"com.microsoft.sqlserver.jdbc.SQLServerException: Connection reset by peer: socket write error") > -1)
										|| (ex.toString()
												.indexOf("java.sql.BatchUpdateException: Read timed out") > -1)
										|| (ex.toString().indexOf(
												"java.sql.BatchUpdateException: Connection reset by peer: socket write error") > -1)
										|| (ex.toString()
												.indexOf("java.sql.BatchUpdateException: Connection reset") > -1)
										|| (ex.toString().indexOf("java.sql.BatchUpdateException: Unrecognized") > -1)
												&& (ex.toString().indexOf("Sockets error: 0: recv failed") > -1)
										|| (ex.toString().indexOf(
												"java.sql.BatchUpdateException: Tempo esgotado para conex\u00e3o") > -1)
										|| (ex.toString().indexOf(
												"An I/O error occurred while sending to the backend") > -1))
										&& ((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))
												|| (mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")))
										&& (this.exThread == null) && (this.retryRecord == -1)) {
									try {
										ps.close();
										ps = null;
									} catch (Exception ignored) {
									}
									try {
										this.destinyConnectionTmp.close();
									} catch (Exception ignored) {
									}
									this.sleep(1000L);
									setConnectionTmp();
									ps = this.destinyConnectionTmp.prepareStatement(this.strSQLInsert);
									this.retryRecord = 0;
									contador -= this.lstRecordsTmp.size();
								} else {
									getLogger().error(new StringBuilder().append("[").append(strJobName)
											.append("][execute] Error - ").append(ex.toString()).toString());
									// The first error is stored through setExThread only when this
									// thread has none yet. Chained exceptions are then logged, at
									// most 11 of them, since countError runs from 0 to 10.
									SQLException exOrig = ex;
									try {
										if (this.exThread == null) {
											setExThread(ex);
										}
									} catch (Exception ignored) {
									}
									int countError = 0;
									while (((ex = ex.getNextException()) != null) && (countError <= 10)) {
										if (ex != null) {
											getLogger().error(new StringBuilder().append("[").append(strJobName)
													.append("][execute] Error - ").append(ex.toString()).toString());
											countError++;
										}
									}
									throw exOrig;
								}
							}
						}
						// No more records: flush the pending batch and do the final commit
						if (rsLocal == null) {
							try {
								// Final flush. Only SAS_IOM and AZURE_SQL_SYNAPSE are excluded
								// from the first clause here. AZURE_POSTGRESQL therefore always
								// passes, whatever the commit interval or replay state.
								if (((!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM"))
										&& (!mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE")))
										|| (((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))
												|| (mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")))
												&& (getNivelCommit() > 1) && (this.retryRecord == -1))) {
									// Only a partial last batch is left to send. When contador is
									// an exact multiple of the interval, that batch was already
									// flushed in the loop. No rows means nothing to send.
									if ((contador > 0) && (contador % getNivelCommit() != 0)) {
										ps.executeBatch();
										if ((!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM"))
												&& (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY"))) {
											try {
												this.destinyConnectionTmp.commit();
												this.retryRecord = -1;
												// Unlike the per-batch commit, only
												// AZURE_SQL_SYNAPSE drops its kept rows here.
												if ((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))
														&& (this.retryRecord == -1)) {
													this.lstRecordsTmp = new ArrayList<Object[]>();
												}
											} catch (SQLException ex) {
												getLogger().error(new StringBuilder().append("[").append(this.threadId)
														.append("] - Error - ").append(ex.toString()).toString());
												if (((ex.toString().indexOf(
														"com.microsoft.sqlserver.jdbc.SQLServerException: Read timed out") > -1)
														|| (ex.toString().indexOf(
																"com.microsoft.sqlserver.jdbc.SQLServerException: Tempo esgotado para conex\u00e3o (Read failed)") > -1)
														|| (ex.toString().indexOf(
																"Erro de ES: A connection attempt failed because the connected party did not properly respond") > -1)
														|| (ex.toString().indexOf(
																"com.microsoft.sqlserver.jdbc.SQLServerException: Connection reset by peer: socket write error") > -1)
														|| (ex.toString().indexOf(
																"java.sql.BatchUpdateException: Read timed out") > -1)
														|| (ex.toString().indexOf(
																"java.sql.BatchUpdateException: Connection reset by peer: socket write error") > -1)
														|| (ex.toString().indexOf(
																"java.sql.BatchUpdateException: Connection reset") > -1)
														|| (ex.toString().indexOf(
																"java.sql.BatchUpdateException: Unrecognized") > -1)
																&& (ex.toString()
																		.indexOf("Sockets error: 0: recv failed") > -1)
														|| (ex.toString().indexOf(
																"java.sql.BatchUpdateException: Tempo esgotado para conex\u00e3o") > -1)
														|| (ex.toString().indexOf(
																"An I/O error occurred while sending to the backend") > -1))
														&& ((mapDestinyConnection.get("tipo-conexao")
																.equals("AZURE_SQL_SYNAPSE"))
																|| (mapDestinyConnection.get("tipo-conexao")
																		.equals("AZURE_POSTGRESQL")))
														&& (this.exThread == null) && (this.retryRecord == -1)) {
													try {
														ps.close();
														ps = null;
													} catch (Exception ignored) {
													}
													try {
														this.destinyConnectionTmp.close();
													} catch (Exception ignored) {
													}
													this.sleep(1000L);
													setConnectionTmp();
													ps = this.destinyConnectionTmp.prepareStatement(this.strSQLInsert);
													this.retryRecord = 0;
													contador -= this.lstRecordsTmp.size();
													// Replay restarts at the first kept row, and the
													// loop continues because rsLocal is no longer null.
													rsLocal = this.lstRecordsTmp.get(this.retryRecord);
													this.retryRecord += 1;
												} else {
													getLogger().error(new StringBuilder().append("[").append(strJobName)
															.append("][execute] Error - ").append(ex.toString())
															.toString());
													SQLException exOrig = ex;
													int countError = 0;
													while (((ex = ex.getNextException()) != null)
															&& (countError <= 10)) {
														if (ex != null) {
															getLogger().error(new StringBuilder().append("[")
																	.append(strJobName).append("][execute] Error - ")
																	.append(ex.toString()).toString());
															countError++;
														}
													}
													throw exOrig;
												}
											}
										}
										ps.clearBatch();
									} else if ((contador > 0)
											&& (mapDestinyConnection.get("tipo-conexao").equals("TERADATA"))
											&& (mapDestinyConnection.get("string-conexao").toUpperCase()
													.indexOf("TYPE=FASTLOAD") > -1)
											&& (this.retryRecord == -1)) {
										// FASTLOAD loads are committed once, only here, when at
										// least one row was read and no replay is running.
										this.destinyConnectionTmp.commit();
									}
								}
								addDestinyCount(contador);
								getLogger().info(new StringBuilder().append("[").append(strJobName)
										.append("][thrDataCopy][run] - [").append(this.threadId)
										.append("] - COMMIT FINAL [").append(contador).append("] !!!!!").toString());
							} catch (Exception ex) {
								getLogger().error(new StringBuilder().append("[").append(this.threadId)
										.append("] - Error - ").append(ex.toString()).toString());
								if (((ex.toString().indexOf(
										"com.microsoft.sqlserver.jdbc.SQLServerException: Read timed out") > -1)
										|| (ex.toString().indexOf(
												"com.microsoft.sqlserver.jdbc.SQLServerException: Tempo esgotado para conex\u00e3o (Read failed)") > -1)
										|| (ex.toString().indexOf(
												"Erro de ES: A connection attempt failed because the connected party did not properly respond") > -1)
										|| (ex.toString().indexOf(
												"com.microsoft.sqlserver.jdbc.SQLServerException: Connection reset by peer: socket write error") > -1)
										|| (ex.toString()
												.indexOf("java.sql.BatchUpdateException: Read timed out") > -1)
										|| (ex.toString().indexOf(
												"java.sql.BatchUpdateException: Connection reset by peer: socket write error") > -1)
										|| (ex.toString()
												.indexOf("java.sql.BatchUpdateException: Connection reset") > -1)
										|| (ex.toString().indexOf("java.sql.BatchUpdateException: Unrecognized") > -1)
												&& (ex.toString().indexOf("Sockets error: 0: recv failed") > -1)
										|| (ex.toString().indexOf(
												"java.sql.BatchUpdateException: Tempo esgotado para conex\u00e3o") > -1)
										|| (ex.toString().indexOf(
												"An I/O error occurred while sending to the backend") > -1))
										&& ((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))
												|| (mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")))
										&& (this.exThread == null) && (this.retryRecord == -1)) {
									try {
										ps.close();
										ps = null;
									} catch (Exception ignored) {
									}
									try {
										this.destinyConnectionTmp.close();
									} catch (Exception ignored) {
									}
									this.sleep(1000L);
									setConnectionTmp();
									ps = this.destinyConnectionTmp.prepareStatement(this.strSQLInsert);
									this.retryRecord = 0;
									contador -= this.lstRecordsTmp.size();
									// Same replay start as above, so a failure in the final flush
									// re-sends the kept rows instead of ending the thread.
									rsLocal = this.lstRecordsTmp.get(this.retryRecord);
									this.retryRecord += 1;
								} else {
									throw ex;
								}
							}
						}
						break;
					}
				}
			} catch (SQLException ex) {
				getLogger().error(new StringBuilder().append("[").append(strJobName).append("][execute] Error - ")
						.append(ex.toString()).toString());
				SQLException exOrig = ex;

				// For destinations other than TERADATA and POSTGRESQL, a failure is reported only
				// once per job. If exThread already holds a different message, this thread ends
				// quietly without counting an error.
				if (!mapDestinyConnection.get("tipo-conexao").equals("TERADATA")
						&& !mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL")) {
					if ((getExThread() != null) && (!getExThread().toString()
							.equals(new StringBuilder().append("[").append(this.threadId).append("] - Error - ")
									.append(exOrig.toString()).toString()))) {
						return;
					}
					getLogger().error(new StringBuilder().append("[").append(this.threadId).append("] - Error - ")
							.append(exOrig.toString()).toString());
					addErrorCount(1);
					// When rows with errors are not skipped, the thread interrupts itself and
					// stores the error so the loop and other readers of exThread stop.
					if (!getSkipRecordWithError()) {
						interrupt();
						setExThread(new Exception(new StringBuilder().append("[").append(this.threadId)
								.append("] - Error - ").append(exOrig.toString()).toString()));
					}
				} else {
					boolean blnError = false;
					while (ex != null) {
						if ((getExThread() == null) || (getExThread().toString()
								.equals(new StringBuilder().append("[").append(this.threadId).append("] - Error - ")
										.append(ex.toString()).toString()))) {
							// For TERADATA and POSTGRESQL, every chained exception is examined.
							// Error codes 1382, 1338 and 1339, and the message "[SQLState HY000]
							// The batch is empty.", are not counted as failures.
							if ((ex.getErrorCode() != 1382) && (ex.getErrorCode() != 1338)
									&& (ex.getErrorCode() != 1339)
									&& (!ex.getMessage().equals("[SQLState HY000] The batch is empty."))) {

								getLogger().error(new StringBuilder().append("[").append(strJobName)
										.append("][execute] Error - ").append(ex.toString()).toString());
								blnError = true;
							}
						}
						ex = ex.getNextException();
					}
					if (blnError) {
						addErrorCount(1);
						if (!getSkipRecordWithError()) {
							interrupt();
							setExThread(new Exception(new StringBuilder().append("[").append(this.threadId)
									.append("] - Error - ").append(exOrig.toString()).toString()));
						}
					}
				}
			} catch (Exception ex) {
				getLogger().error(new StringBuilder().append("[").append(strJobName).append("][thrDataCopy][run] - [")
						.append(this.threadId).append("] - Error - ").append(ex.toString()).toString());
				addErrorCount(1);
				if (!getSkipRecordWithError()) {
					interrupt();
					setExThread(
							new Exception(new StringBuilder().append("[").append(strJobName).append("][thrDataCopy][run] - [")
									.append(this.threadId).append("] - Error - ").append(ex.toString()).toString()));
				}
			} catch (OutOfMemoryError ex) {
				getLogger().error(new StringBuilder().append("[").append(strJobName).append("][thrDataCopy][run] - [")
						.append(this.threadId).append("] - Error - ").append(ex.toString()).toString());
				addErrorCount(1);
				if (!getSkipRecordWithError()) {
					interrupt();
					setExThread(
							new Exception(new StringBuilder().append("[").append(strJobName).append("][thrDataCopy][run] - [")
									.append(this.threadId).append("] - Error - ").append(ex.toString()).toString()));
				}
			} finally {
				try {
					getLogger().info(new StringBuilder().append("[").append(strJobName)
							.append("][thrDataCopy][run] - [").append(this.threadId).append("]")
							.append(" - End Session.").toString());
					try {
						// The heartbeat thread is interrupted only when it was started, which is
						// when blnKeepAlive is set.
						if (blnKeepAlive) {
							thrHearBeat.interrupt();
						}
					} catch (Exception ignored) {
					}
					try {
						try {
							if (!this.destinyConnectionTmp.isClosed()) {
								// This commit runs after failures as well, so rows already
								// executed or batched-and-sent are committed. It is skipped for
								// SAS_IOM and BIG QUERY, and for the two Azure types when the
								// commit interval is 1.
								if ((!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM"))
										&& (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY"))
										&& (!mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))
										&& (!mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL"))
										|| (((mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))
												|| (mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")))
												&& (getNivelCommit() > 1))) {
									this.destinyConnectionTmp.commit();
								}
								this.destinyConnectionTmp.close();
							}
						} catch (Exception ignored) {
						}
						addFinishedThread(this.strTthreadName);
					} catch (SQLException ex) {
						getLogger().error(new StringBuilder().append("[").append(strJobName)
								.append("][thrDataCopy][run] - [").append(this.threadId)
								.append("] - Error (Finally) - ").append(ex.toString()).toString());
						interrupt();
						setExThread(new Exception(new StringBuilder().append("[").append(strJobName)
								.append("][thrDataCopy][run] - [").append(this.threadId).append("] - Error (Finally) - ")
								.append(ex.toString()).append(".").toString()));
					}
				} catch (Exception ex) {
					getLogger().error(new StringBuilder().append("[").append(strJobName).append("][thrDataCopy][run] - [")
							.append(this.threadId).append("] - Error (Finally) - ").append(ex.toString()).toString());
					interrupt();
					setExThread(
							new Exception(new StringBuilder().append("[").append(strJobName).append("][thrDataCopy][run] - [")
									.append(this.threadId).append("] - Error (Finally) - ").append(ex.toString()).toString()));
				} catch (OutOfMemoryError ex) {
					getLogger().error(new StringBuilder().append("[").append(strJobName).append("][thrDataCopy][run] - [")
							.append(this.threadId).append("] - Error (Finally) - ").append(ex.toString()).toString());
					interrupt();
					setExThread(
							new Exception(new StringBuilder().append("[").append(strJobName).append("][thrDataCopy][run] - [")
									.append(this.threadId).append("] - Error (Finally) - ").append(ex.toString()).toString()));
				}
			}
		}
		
		public void setConnectionTmp() {
			
			try{
				try{
					
					destinyConnectionTmp = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
				
					// SAS_IOM always runs in autocommit. AZURE_SQL_SYNAPSE runs in autocommit only
					// when getNivelCommit() returns 1.
					if(mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") || (mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") && getNivelCommit() == 1)){
						destinyConnectionTmp.setAutoCommit(true);
					}
					
					if(mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")){
						// 600000 ms is a ten-minute limit on each network call. It is set only for
						// Synapse and Azure PostgreSQL.
						destinyConnectionTmp.setNetworkTimeout(Executors.newFixedThreadPool(1), 600000);	
					}
	
				}
				catch(Exception ex){
					getLogger().error("["+strJobName+"][thrDataCopy][setConnection] - ["+threadId+"] - Error - "+ex.toString());
					getLogger().error("["+strJobName+"][thrDataCopy][setConnection] - ["+threadId+"] - Retry connection in 1 second");

					// Staggers the single retry by thread, so thread 3 waits 1300 ms and the
					// threads do not all reconnect at once. If the retry also fails, the outer
					// catch only logs the error.
					sleep(1000 + threadId * 100);
					
					destinyConnectionTmp = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
				}
								
				// SET IDENTITY_INSERT applies per session, so it is issued on every new
				// connection, including one made by the retry.
				if (blnNeedEnableIdentityInsert) {
					
					Statement stmtEnableIdentityInsert = destinyConnectionTmp.createStatement();
					stmtEnableIdentityInsert.executeUpdate("SET IDENTITY_INSERT "+strDestinyTable+" ON");
					stmtEnableIdentityInsert.close();
					stmtEnableIdentityInsert = null;
				}
			}
			catch(SQLException ex){
				getLogger().error("["+strJobName+"][thrDataCopy][setConnection] - ["+threadId+"] - Error - "+ex.toString());
			}
			catch(Exception ex){
				getLogger().error("["+strJobName+"][thrDataCopy][setConnection] - ["+threadId+"] - Error - "+ex.toString());	
			}
			catch(OutOfMemoryError ex){
				getLogger().error("["+strJobName+"][thrDataCopy][setConnection] - ["+threadId+"] - Error - "+ex.toString());		
			}
		}
		
		/**
		 * Manual stop. Statements are cancelled before they are closed so that running queries
		 * end. Each close has its own try, so one failure does not skip the rest.
		 */
		public void interrupt(){
			
			blnNextRecordInUse = false;
			
			try {
				if(blnKeepAlive)thrHearBeat.interrupt();
			}
			catch (Exception e) {}

			// Marks this thread's result as a manual interruption.
			exThread = new Exception("Error - Interrupcao Manual.");

			try {
				if (pstmt != null && !pstmt.isClosed()) {
					pstmt.cancel();
					pstmt.close();
				}
				
				if (stmtSourceConnection != null && !stmtSourceConnection.isClosed()) {
					stmtSourceConnection.cancel();
					stmtSourceConnection.close();					
				}
			} catch (Exception e) {}
			
			try {
				if (connSQL != null && !connSQL.isClosed()){
					connSQL.close();
				}
			} catch (Exception e) {}
			
			try {
				if (sourceConnection != null && !sourceConnection.isClosed()) {
					sourceConnection.close();
				}
			} catch (Exception e) {}
			
			try {
				if (destinyConnectionTmp != null && !destinyConnectionTmp.isClosed()){
					destinyConnectionTmp.close();
				}
			} catch (Exception e) {}
			
		}
	}

	private class thrManagerTimeout extends Thread {
		boolean blnInterruptThrManagerTimeout = false;

		public thrManagerTimeout() throws SQLException {
		}

		public void run() {

			try {

				getLogger().debug("[" + strJobName + "] - startTime - " + String.valueOf(getStartTime()));
				getLogger().debug("[" + strJobName + "] - JobTimeoutMinutes - " + String.valueOf(getTimeoutMinutes()));
				getLogger().debug("[" + strJobName + "] - JobTimeoutIdleMinutes - " + String.valueOf(getTimeoutIdleMinutes()));

				while (getInExecution()) {

					if (getTimeoutMinutes() != 0) {
						endTime = System.currentTimeMillis();
						elapsed = endTime - startTime;

						// Integer division counts whole minutes only. With a 3-minute limit,
						// 179999 ms gives 2 and does not fire, while 180000 ms gives 3 and fires.
						if ((elapsed / 60000) >= getTimeoutMinutes()) {
							getLogger().debug("[" + strJobName + "] - Execution Time Limit - " + JiangUtilsV2.formatDuration(elapsed));
							Exception ex = new Exception("Tempo limite de execucao - " + JiangUtilsV2.formatDuration(elapsed));
							setExThread(ex);
							try {
								finalize();
							} catch (Throwable e) {
								e.printStackTrace();
							}

						}
					}

					if (getTimeoutIdleMinutes() != 0) {
						endTime = System.currentTimeMillis();
						// Idle time runs from startTimeIdle, not from startTime.
						elapsed = endTime - startTimeIdle;

						if ((elapsed / 60000) >= getTimeoutIdleMinutes()) {
							getLogger().debug("[" + strJobName + "] Execution Idle Time Limit " + JiangUtilsV2.formatDuration(elapsed));
							Exception ex = new Exception("Tempo limite de execucao Idle - " + JiangUtilsV2.formatDuration(elapsed));
							setExThread(ex);
							try {
								finalize();
							} catch (Throwable e) {
								e.printStackTrace();
							}

						}
					}
					sleep(1000);
					// Checked after the sleep, so the watcher can outlive the job by up to one
					// second.
					if (!blnInExecution) {
						break;
					}
					if (blnInterruptThrManagerTimeout) {
						break;
					}
				}
				getLogger().debug("[" + strJobName + "] Finish thread timeout. ");
			} catch (Exception ex) {
				getLogger().error("[" + strJobName + "] Error - " + ex.toString());
				setExThread(new Exception("Error [thrManagerTimeout]: " + ex.toString()));
				interrupt();
			} catch (java.lang.OutOfMemoryError ex) {
				getLogger().error("[" + strJobName + "] Error - " + ex.toString());
				setExThread(new Exception("Error [thrManagerTimeout]: " + ex.toString()));
				interrupt();
			}
		}

		/**
		 * Only sets the flag and never calls Thread.interrupt. The loop leaves after its current
		 * one-second sleep, which also covers the calls from the catch blocks.
		 */
		public void interrupt() {
			blnInterruptThrManagerTimeout = true;
		}
	}
	
	/**
	 * Export/load worker for Parquet files. Each instance owns its own JiangUtils and destination
	 * connection.
	 */
	private class thrDataCopyExportLoadParquet extends Thread {
		
		Connection destinyConnectionTmp		= null;
		
		int threadId;
		String strTthreadName;
		
		Exception exThread;
		
		long lastCheckConnection;
		int retryRecord = -1;
		
		ArrayList<Object[]> lstRecordsTmp = new ArrayList<Object[]>();
		String strFileCompression = "";
		String strExportFile = "";
		int intSplitFileSize = -1;
		
		LinkedHashMap<String, Integer> lstFileOutput = new LinkedHashMap<String, Integer>();
		
		/**
		 * 256*1024*1024 = 268435456 bytes per row group and 32*1024 = 32768 bytes per page.
		 */
		int intParquetRowGroupSize = 256*1024*1024;
		int intParquetPageSize = 32 * 1024;
		
		/**
		 * Gives an 18-character timestamp that includes milliseconds.
		 */
		SimpleDateFormat withMilliSecondsFormatter = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
		
		boolean blnSingleBinary = false;
		
		Statement stmtCreateExternalTable = null;
		
		JiangUtils jUtilsTmp;
		HDFSUtils hdfsUtilsTmp;
		AWSS3Utils awsS3UtilsTmp;
		BigQueryUtils bigQueryUtilsTmp;
		
		String strIAMRoleTmp;
		
		ParquetWriter<Object> parquetWriter = null;
		
		public thrDataCopyExportLoadParquet(ThreadGroup threadGroup, String _strThreadName, int _intThreadId){
			 super(threadGroup, _strThreadName);

			 jUtilsTmp = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, logger);

			 strIAMRoleTmp = ""; 
			 
			 strTthreadName = _strThreadName;
			 threadId = _intThreadId;
		}
		
		// Checks the destination connection about once a minute; when stopped, rolls back and closes it
		Thread thrHearBeat = new Thread(){
			boolean blnHeartBeatContinue = true;
			 
			public void run(){
				
				Statement stmtHeartBeat;
				ResultSet rsHeartBeat;
				String strSQLHeartBeat;
				
				while(destinyConnectionTmp!= null && blnHeartBeatContinue == true){
					
					// lastCheckConnection starts at 0, so the first pass checks at once.
					if(Calendar.getInstance().getTimeInMillis() - lastCheckConnection > (60 * 1000)){
						
						getLogger().info("["+strJobName+"][thrDataCopy][run] - ["+threadId+"] Checking connection[HeartBeat]...");
						
						try{                        

                        	stmtHeartBeat = destinyConnectionTmp.createStatement();
                        	strSQLHeartBeat = "";
                        	
                        	// Oracle needs FROM DUAL for a constant query.
                        	if(mapDestinyConnection.get("tipo-conexao").equals("ORACLE")){
                        		strSQLHeartBeat = "SELECT 1 FROM DUAL";
                        	}
                        	else{
                        		strSQLHeartBeat = "SELECT 1";
                        	}
                        	
							rsHeartBeat = stmtHeartBeat.executeQuery(strSQLHeartBeat);
							rsHeartBeat.next();
							rsHeartBeat.close();
							rsHeartBeat = null;
							stmtHeartBeat.close();
							stmtHeartBeat = null;
							
							getLogger().info("["+strJobName+"][thrDataCopy][run] - ["+threadId+"] Checking connection[HeartBeat]: OK");
						}
						catch(Exception ex){
							// A single failed probe ends the loop, which then rolls back and
							// closes the connection.
							blnHeartBeatContinue = false;
							
							getLogger().info("["+strJobName+"][thrDataCopy][run] - ["+threadId+"] [HeartBeat] - "+ex.toString());
							getLogger().info("["+strJobName+"][thrDataCopy][run] - ["+threadId+"] Connection failed[HeartBeat].");
						}
						
						lastCheckConnection = Calendar.getInstance().getTimeInMillis();
					}
					
					try {
						sleep(60000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
				}
				
				// On exit, uncommitted work is rolled back and the connection is closed. A null
				// connection ends up in the silent catch.
				try{
					if(destinyConnectionTmp.isClosed() == false){
						
						// No rollback is sent to BIG QUERY connections, only a close.
						if(!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
							destinyConnectionTmp.rollback();
						}
						
						destinyConnectionTmp.close();
					}
				}
				catch (Exception e) {}
			}

			// Clears the loop flag and rolls back and closes at once, without waiting for the
			// 60-second sleep to end.
			public void interrupt(){
				blnHeartBeatContinue = false;
				
				try{
					if(destinyConnectionTmp.isClosed() == false){
						
						if(!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
							destinyConnectionTmp.rollback();
						}
						
						destinyConnectionTmp.close();
					}
				}
				catch (Exception e) {}
				
			}
		};
		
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
				parquetWriter = (ParquetWriter<Object>)new AvroParquetWriter(new org.apache.hadoop.fs.Path(strFileOutputTmp), avroSchema, CompressionCodecName.UNCOMPRESSED, intParquetRowGroupSize, intParquetPageSize, false);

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
						if (parquetWriter != null) {
							parquetWriter.close();
							parquetWriter = null;
						}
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
									case Types.VARBINARY:// VARBINARY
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
						addDestinyCount(contador - intTotalRecordPrevious);
						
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
						parquetWriter = null;
						
						boolean blnSucess = Files.deleteIfExists(Paths.get(strFileOutputTmp.replace(FilenameUtils.getName(strFileOutputTmp), "." + FilenameUtils.getName(strFileOutputTmp) + ".crc")));
						logger.debug("CRC File Deleted: " + blnSucess);
						
						logger.debug("Exists: " + Files.exists(Paths.get(strFileOutputTmp + ".crc")));
						int intTotalRecordPrevious = 0;
						for (String strKeyTmp : lstFileOutput.keySet()) {
							intTotalRecordPrevious += lstFileOutput.get(strKeyTmp);
						}
						lstFileOutput.replace(strFileOutputTmp, contador - intTotalRecordPrevious);
						addDestinyCount(contador - intTotalRecordPrevious);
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
					try {
						if (parquetWriter != null) {
							parquetWriter.close();
							parquetWriter = null;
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
		
		/**
		 *  Interrompe a thread (nao completamente)
		 */
		@Override
		public void interrupt(){
			
			blnNextRecordInUse = false;
			
			try{ 
				// The heartbeat is only interrupted when blnKeepAlive is set. Any exception here,
				// such as an unassigned thread, is ignored so the statements and connections below
				// still get closed.
				if(blnKeepAlive) thrHearBeat.interrupt();
			}catch(Exception ex){}
			
			// This sets the inner class's own exThread, which hides the outer field of the same
			// name; the outer one is left unchanged.
			exThread = new Exception("Error - Interrupcao Manual.");
			
			try{
				if(pstmt != null && !pstmt.isClosed()){
					// Cancel first so a query still running on another thread stops, then close.
					pstmt.cancel();
					pstmt.close();
				}

				if(stmtSourceConnection != null && !stmtSourceConnection.isClosed()){
					stmtSourceConnection.cancel();
					stmtSourceConnection.close();
				}
			}catch(Exception ex){};
			
			try{
				if(connSQL != null && !connSQL.isClosed()){
					connSQL.close();
				}
			}catch(Exception ex){}
			
			/* fecha a conexao com o banco de dados de origem */
			try{if(sourceConnection != null && !sourceConnection.isClosed()) sourceConnection.close();}catch(Exception ex){}
			
			/* fecha a conexao com o banco de destino */
			try{
				if(destinyConnectionTmp != null && !destinyConnectionTmp.isClosed()){				    
					destinyConnectionTmp.close();
				}	
			}catch(Exception ex){}
			
		}
	}
	
	/**
	 * Metodo para enviar dados para o mongo db
	 * @category Metodo para enviar dados para o mongo db.
	 */
	private class thrDataCopyMongoDB  extends Thread{		
		
		/* Conexao com o banco de dados destino */
		Connection destinyConnectionTmp	= null;
		/* identificador da thread (controle) */
		int threadId = 0;
		/* SQL de insert a ser executato no mongo db */
		String strSQLInsert;
		/* nome da thread, para local de saida */
		String strTthreadName;
		/* Exception*/
		Exception exThread = null;
		/* Horario da ultima comunicacao com a conexao com o banco de dados */
		long lastCheckConnection;
		int retryRecord = -1;
		
		ArrayList<Object[]> lstRecordsTmp = new ArrayList<Object[]>();
		
		/**
		 * Construtor da Classe
		 * @param threadGroup
		 * @param _strThreadName
		 * @param _intThreadId
		 */
		public thrDataCopyMongoDB(ThreadGroup threadGroup, String _strThreadName, int _intThreadId, String _strSQLInsert){
			super(threadGroup,_strThreadName);
			strTthreadName	= _strThreadName;
			threadId  		= _intThreadId;
			strSQLInsert	= _strSQLInsert;
			
			/* cria conexao com o banco de dados de destino  */
			setConnectionTmp(); 				
		}
		
		/**
		 * The Z is a literal letter, not an offset, so output uses the formatter's time zone.
		 * SimpleDateFormat is not thread-safe, so this instance stays with this thread.
		 */
		SimpleDateFormat isoDateFormatter  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		/* HeartBeat - Conexao com o banco de dados */		
		Thread thrHearBeat = new Thread(){

			/* flag para controle de execucao, true continua, false para */
			boolean blnHeartBeatContinue	= true;

			// lastCheckConnection starts at 0, so the first pass checks at once.
			@Override
			public void run(){
				
				/* realiza o loop interno para monitoramento do heartbeat com o banco de dados destino */
				while( (destinyConnectionTmp != null) && (blnHeartBeatContinue) ){
					
					/* realiza o heartbeat a cada 1 minuto */
					if( (Calendar.getInstance().getTimeInMillis() - lastCheckConnection) > 60000) {
						getLogger().info("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] Checking connection[HeartBeat]...");

						/* realiza o hear beat com o banco de dados de destino */
						try{
							Statement stmtHeartBeat = destinyConnectionTmp.createStatement();
							String strSQLHeartBeat = "";
							// Oracle needs a table in a SELECT, hence DUAL. A missing
							// "tipo-conexao" entry throws here and counts as a failed heartbeat.
							if(mapDestinyConnection.get("tipo-conexao").equals("ORACLE")) strSQLHeartBeat = "SELECT 1 FROM DUAL";
							else strSQLHeartBeat = "SELECT 1";
							ResultSet rsHeartBeat = stmtHeartBeat.executeQuery(strSQLHeartBeat);
							// The row is not inspected; only that the query ran without an
							// exception matters.
							rsHeartBeat.next();
							rsHeartBeat.close();rsHeartBeat = null;
							stmtHeartBeat.close();stmtHeartBeat = null;
						
							getLogger().info("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] Checking connection[HeartBeat]: OK");
						
						}catch(Exception ex){
							// A failure ends the loop, which then rolls back and closes the
							// destination connection.
							blnHeartBeatContinue = false;
							getLogger().info("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] [HeartBeat] - " + ex.toString());
							getLogger().info("[" + strJobName + "][thrDataCopy][run] - [" + threadId + "] Connection failed[HeartBeat].");
						}
						
						/* atualiza o ultimo horario em que a conexao foi verificada */
						lastCheckConnection = Calendar.getInstance().getTimeInMillis();
					}
					
					try{
						/* sleep por cerca de 1 minuto */
						sleep(60000);
					}catch(InterruptedException ie){
						ie.printStackTrace();
					}
				}
				
				/* caso a conexao esteja em uso, fecha a conexao com o banco de dados de destino */
				try{
					if(!destinyConnectionTmp.isClosed()){
						// BIG QUERY connections skip the rollback; other types discard uncommitted
						// work before closing.
						if(!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
							destinyConnectionTmp.rollback();
						}
						destinyConnectionTmp.close();
					}
				}catch(Exception ex){}
			}
		
			/**
			 *   Interrompe a thread (nao completamente)
			 */
			@Override
			public void interrupt(){
				// Only the flag is cleared and super.interrupt() is not called, so a heartbeat
				// asleep in sleep(60000) leaves its loop only after waking, up to a minute later.
				blnHeartBeatContinue = false;
				
				/* caso a conexao esteja em uso, fecha a conexao com o banco de dados de destino */
				try{
					if(!destinyConnectionTmp.isClosed()){
						if(!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
							destinyConnectionTmp.rollback();
						}
						destinyConnectionTmp.close();
					}
				}catch(Exception ex){}
				
			}

		};
		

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
        
        /**
         * Opens this thread's own destination connection and retries once. Every failure is only
         * logged and nothing is rethrown, so callers must check destinyConnectionTmp themselves.
         */
        public void setConnectionTmp() 
        {
            try 
            {
                try
                {
                    this.destinyConnectionTmp = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
                    
                    // Autocommit is forced on only for SAS_IOM, or for Synapse at commit level 1.
                    // Every other case keeps whatever mode getConnection returned.
                    if (mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") || (mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") && getNivelCommit() == 1)) // Azure Synapse SQL, se Commit for nivel Linha, nao precisa Transacao.
                    {
                        this.destinyConnectionTmp.setAutoCommit(true);
                    }
                    
                    if (mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL"))
                    {
                        // 600000 ms is a 10 minute network timeout.
                        this.destinyConnectionTmp.setNetworkTimeout(Executors.newFixedThreadPool(1), 600000);
                    }
                } catch (Exception ex)
                {
                    getLogger().error("[" + strJobName + "][thrDataCopy][setConnection] - [" + this.threadId + "] - Error - " + ex.toString());
                    
                    // Segunda tentativa...
                    getLogger().error("[" + strJobName + "][thrDataCopy][setConnection] - [" + this.threadId + "] - Retry connection in 1 second");
                    // Delays are staggered per thread so retries don't all fire at once. For
                    // example, threadId 3 waits 1000 + 3*100 = 1300 ms.
                    thrDataCopy.sleep(1000 + (this.threadId * (100))); // espera 1 segundo mais um atraso por thread
                    // This retry sits outside the inner try, so a second failure lands in the
                    // outer catches.
                    this.destinyConnectionTmp = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
                }
                
                // IDENTITY_INSERT is a per-session setting in SQL Server, so each thread's
                // connection must enable it itself.
                if (blnNeedEnableIdentityInsert)
                {
                    Statement stmtEnableIdentityInsert = this.destinyConnectionTmp.createStatement();
                    stmtEnableIdentityInsert.executeUpdate("SET IDENTITY_INSERT " + strDestinyTable + " ON");
                    stmtEnableIdentityInsert.close();
                    stmtEnableIdentityInsert = null;
                }
                
            } catch (SQLException ex) {
                getLogger().error("[" + strJobName + "][thrDataCopy][setConnection] - [" + this.threadId + "] - Error - " + ex.toString());
            } catch (Exception ex) {
                getLogger().error("[" + strJobName + "][thrDataCopy][setConnection] - [" + this.threadId + "] - Error - " + ex.toString());
            } catch (OutOfMemoryError ex) {
                getLogger().error("[" + strJobName + "][thrDataCopy][setConnection] - [" + this.threadId + "] - Error - " + ex.toString());
            }
        }
        
        /**
         * This override never calls Thread.interrupt, so the thread's interrupt flag stays unset.
         * Stopping relies on clearing blnNextRecordInUse and closing the statements and
         * connections below.
         */
        @Override
        public void interrupt() 
        {
            blnNextRecordInUse = false;
            
            try {
                if (blnKeepAlive)
                    thrHearBeat.interrupt();
            } catch (Exception ex) {
                
            }
            
            // This sets the thread's own exThread, which shadows the outer field of the same name.
            exThread = new Exception("Error - Interrupcao Manual.");
            
            try {
                if (pstmt != null && !pstmt.isClosed()) {
                    // Cancel comes before close so that a statement still running gets aborted.
                    pstmt.cancel();
                    pstmt.close();
                }

                if (stmtSourceConnection != null && !stmtSourceConnection.isClosed()) {
                    stmtSourceConnection.cancel();
                    stmtSourceConnection.close();
                }

            } catch (Exception ex) {

            }
            
            // Each close has its own try, so one failure doesn't skip the remaining closes.
            try {
                if (connSQL != null && !connSQL.isClosed()) {
                    connSQL.close();
                }
            } catch (Exception ex) {
            }
            
            try {
                if (sourceConnection != null && !sourceConnection.isClosed()) {
                    sourceConnection.close();
                }
            } catch (Exception ex) {
            }

            try {
                if (destinyConnectionTmp != null && !destinyConnectionTmp.isClosed()) {
                    destinyConnectionTmp.close();
                }
            } catch (Exception ex) {
            }
        }
	}
}
