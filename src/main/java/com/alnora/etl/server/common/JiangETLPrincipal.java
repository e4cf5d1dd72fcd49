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
	Logger logger;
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

	Connection destinyConnection;
	Connection sourceConnection;
	PreparedStatement pstmt;
	Statement stmt2;
	Statement stmtSourceConnection;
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
	}

}
