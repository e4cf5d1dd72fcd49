package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.EncryptUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.update.CheckUpdate;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import org.apache.avro.generic.GenericData;

public class JiangETLPrincipal {
	DatabaseMetaData dbMetaData = null;
	boolean blnInExecution = false;
	boolean blnNextRecordInUse = false;
	boolean blnKeepAlive = false;
	String strJobName = "";
	String strEncryptType = "";
	HashMap<String, String> mapConnection = new HashMap<String, String>();
	HashMap<String, String> mapSourceConnection = new HashMap<String, String>();
	HashMap<String, String> mapDestinyConnection = new HashMap<String, String>();
	Logger logger;
	JiangUtils jUtils;
	Exception exThread = null;
	HashMap<Integer, Integer> rsLocalMetaDataDestiny = new HashMap<Integer, Integer>();

	/**
	 * 1-based source column positions, held as strings, whose values are encrypted with
	 * strEncryptType before writing.
	 */
	List<String> lstEncryptColumns = new ArrayList<String>();

	/**
	 * Writer for one column. All methods default to no-ops, so each writer overrides only the
	 * target it supports. Here only the PreparedStatement variant is used.
	 */
	interface MapETLColumns {

		default Object readField(int intFieldCount) {
			return null;
		}

		default void writeField(int intFieldCount, PreparedStatement pstmtTmp, Object objValue) {
		}

		default void writeField(int intFieldCount, HashMap<String, Object> rowContent, Object objValue) {
		}

		default void writeField(int intFieldCount, GenericData.Record record, Object objValue, String strFileOutputTmp) {
		}

		default String writeField(int intFieldCount, String strRowTmp, Object objValue) {
			return null;
		}

	}

	/*
	 * Worker thread that reads rows, binds each column to the destination statement by its
	 * SQL type, commits in batches and reconnects on transient connection errors.
	 */
	private class thrDataCopy extends Thread {
		Connection destinyConnectionTmp;
		int threadId;
		String strSQLInsert;
		String strTthreadName;
		Exception exThread;
		long lastCheckConnection;
		/**
		 * -1 means rows come from nextRecord(). Any other value is the index of the next kept row
		 * to replay after a reconnect. It is set to 0 by every reconnect branch and back to -1
		 * after a commit or when the replay runs out.
		 */
		int retryRecord = -1;
		/**
		 * Rows sent since the last commit, kept only for AZURE_SQL_SYNAPSE and AZURE_POSTGRESQL so
		 * they can be re-sent on a new connection. A successful commit replaces the list with an
		 * empty one.
		 */
		ArrayList<Object[]> lstRecordsTmp = new ArrayList<Object[]>();
		PreparedStatement ps = null;
		Object[] rsLocal = null;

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
						} catch (SQLException sQLException1) {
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
														pstmtTmp.setNull(intFieldCount, 12);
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
							case 91:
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
																pstmtTmp.setNull(intFieldCount, 91);
														} else if (objTmp != null)
															pstmtTmp.setTimestamp(intFieldCount, (Timestamp) objTmp);
														else
															pstmtTmp.setNull(intFieldCount, 93);
													} else if (objTmp != null)
														pstmtTmp.setDate(intFieldCount, (Date) objTmp);
													else
														pstmtTmp.setNull(intFieldCount, 91);
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							case 93:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp != null)
														pstmtTmp.setTimestamp(intFieldCount, (Timestamp) objTmp);
													else
														pstmtTmp.setNull(intFieldCount, 93);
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
							case -4:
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
															pstmtTmp.setNull(intFieldCount, 12);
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
							case -3:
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
							case -1:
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
															pstmtTmp.setNull(intFieldCount, 12);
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
															pstmtTmp.setNull(intFieldCount, -1);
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
							case 12:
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
															pstmtTmp.setNull(intFieldCount, 12);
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
															pstmtTmp.setNull(intFieldCount, 12);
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
															pstmtTmp.setNull(intFieldCount, 12);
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
							case 16:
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
														pstmtTmp.setNull(intFieldCount, 16);
												} catch (Exception ex) {
													JiangETLPrincipal.this.logger
															.error(new StringBuilder().append("Error - ")
																	.append(ex.toString()).toString());
												}
											}
										});
								break;
							case -7:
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
														pstmtTmp.setNull(intFieldCount, 16);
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
							case -6:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp == null)
														pstmtTmp.setNull(intFieldCount, 4);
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
							case -5:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao")
															.equals("TERADATA")) {
														if (objTmp == null)
															pstmtTmp.setNull(intFieldCount, 12);
														else
															pstmtTmp.setString(intFieldCount, objTmp.toString());
													} else if (objTmp == null)
														pstmtTmp.setNull(intFieldCount, -5);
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
							case 3:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp == null)
														pstmtTmp.setNull(intFieldCount, 3);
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
							case 2:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp == null) {
														if (JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao")
																.equals("SAS_IOM"))
															pstmtTmp.setNull(intFieldCount, 12);
														else
															pstmtTmp.setNull(intFieldCount, 2);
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
							case 7:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp == null) {
														if (JiangETLPrincipal.this.mapDestinyConnection.get("tipo-conexao")
																.equals("SAS_IOM"))
															pstmtTmp.setNull(intFieldCount, 12);
														else
															pstmtTmp.setNull(intFieldCount, 7);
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
							case 4:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp == null)
														pstmtTmp.setNull(intFieldCount, 4);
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
							case 5:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp == null)
														pstmtTmp.setNull(intFieldCount, 4);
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
							case 2002:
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
							case 2004:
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
														pstmtTmp.setNull(intFieldCount, 2004);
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
							case 2005:
								mapWriteMethod.put(Integer.valueOf(intFieldCount),
										new JiangETLPrincipal.MapETLColumns() {
											@Override
											public void writeField(int intFieldCount, PreparedStatement pstmtTmp,
													Object objTmp) {
												try {
													if (objTmp == null)
														pstmtTmp.setNull(intFieldCount, 12);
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
							case -9:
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
															pstmtTmp.setNull(intFieldCount, 12);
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
															pstmtTmp.setNull(intFieldCount, 12);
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
														pstmtTmp.setNull(intFieldCount, 12);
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
						((JiangETLPrincipal.MapETLColumns) mapWriteMethod.get(Integer.valueOf(intFieldCount)))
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
								} catch (Exception exception1) {
								}
								try {
									this.destinyConnectionTmp.close();
								} catch (Exception exception2) {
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
							rsLocal = (Object[]) this.lstRecordsTmp.get(this.retryRecord);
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
												} catch (Exception exception3) {
												}
												try {
													this.destinyConnectionTmp.close();
												} catch (Exception exception4) {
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
									} catch (Exception exception5) {
									}
									try {
										this.destinyConnectionTmp.close();
									} catch (Exception exception6) {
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
									} catch (Exception localException1) {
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
													} catch (Exception exception9) {
													}
													try {
														this.destinyConnectionTmp.close();
													} catch (Exception exception10) {
													}
													this.sleep(1000L);
													setConnectionTmp();
													ps = this.destinyConnectionTmp.prepareStatement(this.strSQLInsert);
													this.retryRecord = 0;
													contador -= this.lstRecordsTmp.size();
													// Replay restarts at the first kept row, and the
													// loop continues because rsLocal is no longer null.
													rsLocal = (Object[]) this.lstRecordsTmp.get(this.retryRecord);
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
									} catch (Exception exception11) {
									}
									try {
										this.destinyConnectionTmp.close();
									} catch (Exception exception12) {
									}
									this.sleep(1000L);
									setConnectionTmp();
									ps = this.destinyConnectionTmp.prepareStatement(this.strSQLInsert);
									this.retryRecord = 0;
									contador -= this.lstRecordsTmp.size();
									// Same replay start as above, so a failure in the final flush
									// re-sends the kept rows instead of ending the thread.
									rsLocal = (Object[]) this.lstRecordsTmp.get(this.retryRecord);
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
					} catch (Exception exception7) {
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
						} catch (Exception exception8) {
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
	}

}
