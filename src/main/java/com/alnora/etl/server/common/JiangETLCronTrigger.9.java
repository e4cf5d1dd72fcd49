/*
 * Runs one retention pass over the ETL server's database tables and log, cache and backup files,
 * chosen by the retention key passed to logsCleanup. The method reads the day count for that key
 * and two minimum-keep counts from JETL_U_CONFIG, then subtracts the day count from the current
 * time to get a cutoff. Database work runs first on one connection; file sweeps and later passes
 * open their own connections, so a database failure is logged and the file cleanup still runs.
 * Every loop checks the shared blnLogsCleanupInterrupt field and stops at the next row or file
 * once it is true.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.io.File;
import java.io.FilenameFilter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

/**
 * 作业调度器
 */
public class JiangETLCronTrigger {

	Logger logger = new Logger();
	/**
	 * Source of every connection opened by logsCleanup; it is dereferenced without a null check,
	 * so it must be set before the call or every database step fails and is only logged.
	 */
	JiangUtils jUtils;
	/**
	 * Passed unchanged to each getConnection call, including the separate connections opened for
	 * the second expunge pass and the system-monitor steps.
	 */
	HashMap<String, String> mapConnection;
	
	/**
	 * 清理日志
	 */
	boolean blnLogsCleanupInExecution = false;
	/**
	 * Read at the top of each row or file loop; when true the current loop breaks, but later steps
	 * of the same call still run and check it again.
	 */
	boolean blnLogsCleanupInterrupt = false;

	/**
	 * 定期清理日志
	 */
	public void logsCleanup(String strLogType) {

		try {
			// This inner try turns any Exception into a logged error, so logsCleanup normally
			// returns without throwing; only non-Exception throwables reach the outer handler.
			try {

				blnLogsCleanupInExecution = true;

				Calendar calCleanLogs = Calendar.getInstance();
				// Defaults used when a config key has no row: no minimum count of execution logs,
				// 999 history versions kept per item, and 9999 days of retention.
				int intMinKeepExecutionLog = 0;
				int intMinKeepHistoryModification = 999;
				int intKeepLogDays = 9999;

				// If this connection cannot be opened, the catch at the end of this block logs it
				// and control falls through to the file-based branches below.
				try (Connection connSQL = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

					String strSQL = "";
					// Each known retention key reads its own day count; the two minimum-keep
					// counts below are read whatever the key is.
					if (strLogType.equals("KEEP_LOG_DAYS")) {
						strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'KEEP_LOG_DAYS'";
					} else if (strLogType.equals("KEEP_LOG_DETAIL_DAYS")) {
						strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'KEEP_LOG_DETAIL_DAYS'";
					} else if (strLogType.equals("KEEP_BACKUP_DAYS")) {
						strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'KEEP_BACKUP_DAYS'";
					} else if (strLogType.equals("KEEP_SYSTEM_MONITOR_HISTORY_DAYS")) {
						strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'KEEP_SYSTEM_MONITOR_HISTORY_DAYS'";
					} else if (strLogType.equals("KEEP_MODIFICATIONS_HISTORY_DAYS")) {
						strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'KEEP_MODIFICATIONS_HISTORY_DAYS'";
					}

					// 获取天数
					Statement stmt = connSQL.createStatement();
					ResultSet rsConexao = stmt.executeQuery(strSQL);
					// With several matching rows the last one wins; with none, the default of 9999
					// days stays.
					while (rsConexao.next()) {
						intKeepLogDays = rsConexao.getInt("VALUE");
					}
					rsConexao.close();
					rsConexao = null;
					stmt.close();
					stmt = null;

					// The minimum count of execution logs is read even for keys that never use it,
					// because the later expunge pass for KEEP_LOG_DETAIL_DAYS reads this variable
					// too.
					strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'KEEP_LOG_AT_LEAST_EXECUTIONS'";
					stmt = connSQL.createStatement();
					rsConexao = stmt.executeQuery(strSQL);
					while (rsConexao.next()) {
						intMinKeepExecutionLog = rsConexao.getInt("VALUE");
					}
					rsConexao.close();
					rsConexao = null;
					stmt.close();
					stmt = null;

					// Minimum number of history versions to keep per job, ETL, export or
					// transmission in the KEEP_MODIFICATIONS_HISTORY_DAYS branch.
					strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'KEEP_AT_LEAST_MODIFICATIONS_IN_HISTORY'";
					stmt = connSQL.createStatement();
					rsConexao = stmt.executeQuery(strSQL);
					while (rsConexao.next()) {
						intMinKeepHistoryModification = rsConexao.getInt("VALUE");
					}
					rsConexao.close();
					rsConexao = null;
					stmt.close();
					stmt = null;

					logger.info("[cleanLog] (before) " + strLogType + " -> " + (new SimpleDateFormat("yyyyMMdd").format(calCleanLogs.getTimeInMillis())));

					// 计算时间
					calCleanLogs.add(Calendar.DATE, intKeepLogDays * -1);
					// The cutoff keeps the current time of day; with a day count of 30 it is
					// exactly 30 days before now, and every later comparison uses this instant.
					logger.info("[cleanLog] (after) " + strLogType + " -> " + (new SimpleDateFormat("yyyyMMdd").format(calCleanLogs.getTimeInMillis())));

					// Moves expired execution logs into the JETL_H_ history tables and deletes
					// their log files.
					if (strLogType.equals("KEEP_LOG_DAYS")) {

						// ROW_NUMBER ranks each job's logs newest first by CREATED_DATE, so ROWN >
						// N always spares the newest N; with N = 5 and eight logs all older than
						// the cutoff, only ranks 6, 7 and 8 are returned.
						if (intMinKeepExecutionLog > 0) {
							strSQL = "SELECT * FROM (SELECT A.PSEQ, A.REFERENCE_DATE, A.CREATED_DATE, A.MODIFIED_DATE, B.JOB_ID, B.JOB_NAME, ROW_NUMBER() OVER (PARTITION BY A.JOB_ID ORDER BY A.CREATED_DATE DESC) ROWN FROM JETL_E_JOB_LOG A LEFT OUTER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID) A WHERE A.MODIFIED_DATE < ? AND ROWN > ?";
						} else {
							// Without a minimum count, every log last modified before the cutoff
							// is selected; the LEFT OUTER JOIN keeps logs whose job no longer
							// exists in JETL_T_JOB, with JOB_NAME null.
							strSQL = "SELECT A.PSEQ, A.REFERENCE_DATE, A.CREATED_DATE, B.JOB_ID, B.JOB_NAME FROM JETL_E_JOB_LOG A LEFT OUTER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID "
							 		+ "WHERE A.MODIFIED_DATE < ? /*AND NVL(EXPUNGED_LOG IS NULL*/";
						}

						PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
						// Parameter 2 exists only in the ranked query, so it is bound only when
						// the same condition chose that query.
						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						if (intMinKeepExecutionLog > 0)
							pstmt.setInt(2, intMinKeepExecutionLog);
						rsConexao = pstmt.executeQuery();

						// All copy, delete and update statements are prepared once and rebound
						// with each PSEQ inside the loop below.
						strSQL = "INSERT INTO JETL_H_JOB_LOG (PSEQ, JOB_ID, STATUS, MESSAGE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FLG_MANUAL, SOURCE_COUNT, DESTINY_COUNT, REFERENCE_DATE, FG_ATV, EXCLUSION_COUNT, FLG_DEPENDENCY, ID_UPDATE_SCHEDULE, "
								+ "ID_DEPENDENCY_KEEP, EXPUNGED_LOG, HOSTNAME, PID, NODE_ID, PRIORITY, EXECUTION_START) "
								+ "SELECT PSEQ, JOB_ID, STATUS, MESSAGE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FLG_MANUAL, SOURCE_COUNT, DESTINY_COUNT, REFERENCE_DATE, FG_ATV, EXCLUSION_COUNT, FLG_DEPENDENCY, ID_UPDATE_SCHEDULE, "
								+ "ID_DEPENDENCY_KEEP, EXPUNGED_LOG, HOSTNAME, PID, NODE_ID, PRIORITY, EXECUTION_START "
								+ "FROM JETL_E_JOB_LOG "
								+ "WHERE PSEQ = ? ";
						PreparedStatement pstmtInsertHistLog = connSQL.prepareStatement(strSQL);

						strSQL = "DELETE FROM JETL_E_JOB_LOG WHERE PSEQ = ? ";
						PreparedStatement pstmtDeleteLog = connSQL.prepareStatement(strSQL);

						strSQL = "INSERT INTO JETL_H_JOB_LOG_DETAIL (PSEQ, FILENAME, RECORD_COUNT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FILESIZE, CHECKSUM, FILESIZE_IN_BYTES, FILESIZE_MODIFIED_DATE) "
								+ "SELECT PSEQ, FILENAME, RECORD_COUNT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FILESIZE, CHECKSUM, FILESIZE_IN_BYTES, FILESIZE_MODIFIED_DATE "
								+ "FROM JETL_E_JOB_LOG_DETAIL "
								+ "WHERE PSEQ = ? ";
						PreparedStatement pstmtInsertHistLogDetail = connSQL.prepareStatement(strSQL);

						strSQL = "INSERT INTO JETL_H_DEPLOY_LOG_DETAIL (PSEQ, DEPLOY_ID, DEPLOY_LABEL, DEPLOY_ARTIFACT_TYPE, DEPLOY_ARTIFACT_ACTION, DEPLOY_ARTIFACT_NAME, DEPLOY_ARTIFACT_STATUS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "
								+ "SELECT PSEQ, DEPLOY_ID, DEPLOY_LABEL, DEPLOY_ARTIFACT_TYPE, DEPLOY_ARTIFACT_ACTION, DEPLOY_ARTIFACT_NAME, DEPLOY_ARTIFACT_STATUS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY "
								+ "FROM JETL_E_DEPLOY_LOG_DETAIL "
								+ "WHERE PSEQ = ? ";
						PreparedStatement pstmtInsertHistDeployLog = connSQL.prepareStatement(strSQL);

						strSQL = "DELETE FROM JETL_E_JOB_LOG_DETAIL WHERE PSEQ = ? ";
						PreparedStatement pstmtDeleteHistLogDetail = connSQL.prepareStatement(strSQL);

						strSQL = "DELETE FROM JETL_E_DEPLOY_LOG_DETAIL WHERE PSEQ = ? ";
						PreparedStatement pstmtDeleteHistDeployLog = connSQL.prepareStatement(strSQL);

						// Marks a log as having had its files dealt with; it is run once per
						// file-name variant, so a row can be updated up to three times.
						strSQL = "UPDATE JETL_E_JOB_LOG SET EXPUNGED_LOG = 'S' WHERE PSEQ = ?";
						PreparedStatement pstmtUpdateExpungedLog = connSQL.prepareStatement(strSQL);

						String strLogName = "";
						String strLogName2 = "";
						String strLogName3 = "";
						int pSeqCleanLogs = -1;
						String strJobName = "";
						String strCreatedDate = "";
						String strJobId = "";

						// Each iteration handles one PSEQ from start to finish: delete its files,
						// copy its rows to history, then delete the live rows.
						while (rsConexao.next()) {

							try {

								if (blnLogsCleanupInterrupt == true) {
									logger.info("Interrupting  [" + strLogType + "]");
									break;
								}

								pSeqCleanLogs = rsConexao.getInt("PSEQ");
								strJobName = rsConexao.getString("JOB_NAME");
								// The date suffix of the log file names uses yyyy-MM-dd; a null
								// CREATED_DATE gives an empty suffix, so the names end in ".log.".
								strCreatedDate = rsConexao.getDate("CREATED_DATE") == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(rsConexao.getDate("CREATED_DATE"));
								strJobId = rsConexao.getString("JOB_ID");

								// Three naming forms are tried for each execution: PSEQ_JOBNAME,
								// PSEQ_JOBID and plain PSEQ, each followed by .log. and the date.
								if (rsConexao.getString("JOB_NAME") != null && rsConexao.getString("JOB_NAME").equals("") == false) {

									strLogName = JiangETLMultiServer.strHomeDir + "/logs/" + pSeqCleanLogs + "_" + strJobName + ".log." + strCreatedDate;
									strLogName2 = JiangETLMultiServer.strHomeDir + "/logs/" + pSeqCleanLogs + "_" + strJobId + ".log." + strCreatedDate;
									strLogName3 = JiangETLMultiServer.strHomeDir + "/logs/" + pSeqCleanLogs + ".log." + strCreatedDate;
								}

								// Logs whose job has no name skip file handling entirely but are
								// still moved to history below.
								if (strJobName != null && strJobName.equals("") == false) {

									boolean blnSuccess;
									File fileLog = new File(strLogName3);
									// A missing file counts as already expunged, so EXPUNGED_LOG
									// is set; only a failed delete of an existing file leaves the
									// flag alone for that variant.
									if (fileLog.exists()) {
										blnSuccess = FileUtils.deleteQuietly(fileLog);
										if (blnSuccess) {
											logger.info("Deleted log file " + strLogName3 + " with successfully.");
											pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
											pstmtUpdateExpungedLog.executeUpdate();
										} else {
											logger.info("Unable to delete log file " + strLogName3 + ".");
										}
									} else {
										logger.info("There is no log file " + pSeqCleanLogs + " ( " + strLogName3 + ").");
										pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
										pstmtUpdateExpungedLog.executeUpdate();
									}

									fileLog = new File(strLogName2);
									if (fileLog.exists()) {
										blnSuccess = FileUtils.deleteQuietly(fileLog);
										if (blnSuccess) {
											logger.info("Deleted log file " + strLogName2 + " with successfully.");
											pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
											pstmtUpdateExpungedLog.executeUpdate();
										} else {
											logger.info("Unable to delete log file " + strLogName2 + ".");
										}
									} else {
										logger.info("There is no log file " + pSeqCleanLogs + " ( " + strLogName2 + ").");
										pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
										pstmtUpdateExpungedLog.executeUpdate();
									}

									fileLog = null;
									fileLog = new File(strLogName);
									if (fileLog.exists()) {
										blnSuccess = FileUtils.deleteQuietly(fileLog);
										if (blnSuccess) {
											logger.info("Deleted log file " + strLogName + " with successfully.");
											pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
											pstmtUpdateExpungedLog.executeUpdate();
										} else {
											logger.info("Unable to delete log file " + strLogName + ".");
										}
									} else {
										logger.info("There is no log file for " + pSeqCleanLogs + " ( " + strLogName + ").");
										pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
										pstmtUpdateExpungedLog.executeUpdate();
									}

									fileLog = null;

								}

								// ---------------------------------------------------
								// Historico
								pstmtInsertHistLog.setInt(1, pSeqCleanLogs);
								pstmtInsertHistLog.executeUpdate();
								// The detail and deploy rows are copied before their live rows are
								// deleted, so they exist in history before removal.
								pstmtInsertHistLogDetail.setInt(1, pSeqCleanLogs);
								pstmtInsertHistLogDetail.executeUpdate();
								pstmtDeleteHistLogDetail.setInt(1, pSeqCleanLogs);
								pstmtDeleteHistLogDetail.executeUpdate();
								pstmtInsertHistDeployLog.setInt(1, pSeqCleanLogs);
								pstmtInsertHistDeployLog.executeUpdate();
								pstmtDeleteHistDeployLog.setInt(1, pSeqCleanLogs);
								pstmtDeleteHistDeployLog.executeUpdate();
								// The parent log row is deleted last, after its detail and deploy
								// rows have been copied and removed.
								pstmtDeleteLog.setInt(1, pSeqCleanLogs);
								pstmtDeleteLog.executeUpdate();

								logger.info("The log " + pSeqCleanLogs + " was moved to history with successfully.");

							} catch (Exception ex) {
								// A failure on one PSEQ is logged and the loop moves to the next;
								// statements that already ran for that PSEQ are not undone here
								// and are included in the commit below.
								logger.error("Unable to purge log [" + pSeqCleanLogs + "]");
								logger.error("Error - " + ex.toString());
							}
						}

						// One commit after the loop covers all rows handled, including those
						// handled before an interrupt break.
						connSQL.commit();

					} else if (strLogType.equals("KEEP_MODIFICATIONS_HISTORY_DAYS")) {

						// Each history table below is pruned in its own try, so a failure in one
						// is logged and the next table is still processed.
						try {

							strSQL = "DELETE FROM JETL_H_JOB WHERE JOB_ID = ? AND MODIFIED_DATE <= ?";
							PreparedStatement pstmtDeleteHistModification = connSQL.prepareStatement(strSQL);

							strSQL = "DELETE FROM JETL_H_JOB_DEPENDENCY WHERE JOB_ID = ? AND MODIFIED_DATE <= ?";
							PreparedStatement pstmtDeleteHistModification2 = connSQL.prepareStatement(strSQL);

							strSQL = "DELETE FROM JETL_H_JOB_DETAIL WHERE JOB_ID = ? AND MODIFIED_DATE <= ?";
							PreparedStatement pstmtDeleteHistModification3 = connSQL.prepareStatement(strSQL);

							// For each JOB_ID this finds the newest MODIFIED_DATE among versions
							// that are both older than the cutoff and ranked past the minimum;
							// deleting everything up to that date then keeps the newest N versions
							// and anything newer than the cutoff. With N = 999, a job with 1005
							// old versions yields the date of rank 1000, so ranks 1000 to 1005 go.
							strSQL = "SELECT JOB_ID, MAX(MODIFIED_DATE) MAX_MODIFIED_DATE FROM (SELECT A.JOB_ID, A.MODIFIED_DATE, ROW_NUMBER() OVER (PARTITION BY A.JOB_ID ORDER BY A.MODIFIED_DATE DESC) ROWN FROM JETL_H_JOB A) A WHERE A.MODIFIED_DATE < ? AND ROWN > ? GROUP BY JOB_ID";
							PreparedStatement pstmtHistModification = connSQL.prepareStatement(strSQL);

							pstmtHistModification.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
							pstmtHistModification.setInt(2, intMinKeepHistoryModification);

							rsConexao = pstmtHistModification.executeQuery();

							logger.info("Starting to clean JETL_H_JOB AND JETL_H_JOB_DEPENDENCY...");

							while (rsConexao.next()) {
								// The same JOB_ID and boundary date are applied to the job, its
								// dependency and its detail history tables.
								pstmtDeleteHistModification.setInt(1, rsConexao.getInt("JOB_ID"));
								pstmtDeleteHistModification.setTimestamp(2, rsConexao.getTimestamp("MAX_MODIFIED_DATE"));
								pstmtDeleteHistModification.executeUpdate();

								pstmtDeleteHistModification2.setInt(1, rsConexao.getInt("JOB_ID"));
								pstmtDeleteHistModification2.setTimestamp(2, rsConexao.getTimestamp("MAX_MODIFIED_DATE"));
								pstmtDeleteHistModification2.executeUpdate();

								pstmtDeleteHistModification3.setInt(1, rsConexao.getInt("JOB_ID"));
								pstmtDeleteHistModification3.setTimestamp(2, rsConexao.getTimestamp("MAX_MODIFIED_DATE"));
								pstmtDeleteHistModification3.executeUpdate();

								// Commits per job, so work already done for earlier jobs stays
								// even if a later job fails.
								connSQL.commit();
							}

							rsConexao.close();
							rsConexao = null;
							pstmtHistModification.close();
							pstmtHistModification = null;
							pstmtDeleteHistModification.close();
							pstmtDeleteHistModification = null;
							pstmtDeleteHistModification2.close();
							pstmtDeleteHistModification2 = null;
							pstmtDeleteHistModification3.close();
							pstmtDeleteHistModification3 = null;
							connSQL.commit();
							logger.info("Finished to clean JETL_H_JOB AND JETL_H_JOB_DEPENDENCY.");

						} catch (Exception ex) {
							logger.error(ex.toString());
						}

						// Job-log history uses the same ranking, with MODIFIED_DATE per JOB_ID and
						// the shared minimum count of history modifications.
						logger.info("Starting to clean JETL_H_JOB_LOG AND JETL_H_JOB_LOG_DETAIL...");
						try {

							// JETL_H_JOB_LOG
							strSQL = "DELETE FROM JETL_H_JOB_LOG WHERE JOB_ID = ? AND MODIFIED_DATE <= ?";
							PreparedStatement pstmtDeleteHistModification = connSQL.prepareStatement(strSQL);

							// The join to grouped JETL_H_JOB_LOG_DETAIL rows does not change which
							// rows are deleted; the boundary comes only from MAX_MODIFIED_DATE.
							strSQL = "SELECT JOB_ID, MAX(MODIFIED_DATE) MAX_MODIFIED_DATE, MAX(PSEQ_DETAIL) MAX_PSEQ_DETAIL FROM (SELECT A.JOB_ID, A.MODIFIED_DATE, B.PSEQ PSEQ_DETAIL, ROW_NUMBER() OVER (PARTITION BY A.JOB_ID ORDER BY A.MODIFIED_DATE DESC) ROWN FROM JETL_H_JOB_LOG A LEFT OUTER JOIN (SELECT BB.PSEQ FROM JETL_H_JOB_LOG_DETAIL BB GROUP BY BB.PSEQ) B ON A.PSEQ = B.PSEQ) A WHERE A.MODIFIED_DATE < ? AND ROWN > ? GROUP BY JOB_ID";
							PreparedStatement pstmtHistModification = connSQL.prepareStatement(strSQL);

							pstmtHistModification.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
							pstmtHistModification.setInt(2, intMinKeepHistoryModification);

							rsConexao = pstmtHistModification.executeQuery();

							while (rsConexao.next()) {
								pstmtDeleteHistModification.setInt(1, rsConexao.getInt("JOB_ID"));
								pstmtDeleteHistModification.setTimestamp(2, rsConexao.getTimestamp("MAX_MODIFIED_DATE"));
								pstmtDeleteHistModification.executeUpdate();
								
								// Each job's deletion is committed on its own before the next
								// job's.
								connSQL.commit();
							}

							rsConexao.close();
							rsConexao = null;
							pstmtHistModification.close();
							pstmtHistModification = null;
							pstmtDeleteHistModification.close();
							pstmtDeleteHistModification = null;
							connSQL.commit();

							// Remove details whose log no longer exists
							strSQL = "DELETE A FROM JETL_H_JOB_LOG_DETAIL A LEFT OUTER JOIN JETL_H_JOB_LOG B ON A.PSEQ = B.PSEQ WHERE B.PSEQ IS NULL";
							// Runs after the parent deletions are committed, and removes every
							// detail row whose PSEQ no longer has a JETL_H_JOB_LOG row, whether or
							// not this pass deleted that parent.
							pstmtDeleteHistModification = connSQL.prepareStatement(strSQL);
							pstmtDeleteHistModification.executeUpdate();
							pstmtDeleteHistModification.close();
							pstmtDeleteHistModification = null;
							connSQL.commit();

						} catch (Exception ex) {
							logger.error(ex.toString());
						}

						logger.info("Finished to clean JETL_H_JOB_LOG AND JETL_H_JOB_LOG_DETAIL.");

						logger.info("Starting to clean JETL_H_ETL...");

						try {

							strSQL = "DELETE FROM JETL_H_ETL WHERE ETL_ID = ? AND MODIFIED_DATE <= ?";
							PreparedStatement pstmtDeleteHistModification = connSQL.prepareStatement(strSQL);

							// Same keep-the-newest-N pruning, keyed by ETL_ID.
							strSQL = "SELECT ETL_ID, MAX(MODIFIED_DATE) MAX_MODIFIED_DATE FROM (SELECT A.ETL_ID, A.MODIFIED_DATE, ROW_NUMBER() OVER (PARTITION BY A.ETL_ID ORDER BY A.MODIFIED_DATE DESC) ROWN FROM JETL_H_ETL A) A WHERE A.MODIFIED_DATE < ? AND ROWN > ? GROUP BY ETL_ID";
							PreparedStatement pstmtHistModification = connSQL.prepareStatement(strSQL);

							pstmtHistModification.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
							pstmtHistModification.setInt(2, intMinKeepHistoryModification);

							rsConexao = pstmtHistModification.executeQuery();

							while (rsConexao.next()) {
								pstmtDeleteHistModification.setInt(1, rsConexao.getInt("ETL_ID"));
								pstmtDeleteHistModification.setTimestamp(2, rsConexao.getTimestamp("MAX_MODIFIED_DATE"));
								pstmtDeleteHistModification.executeUpdate();

								connSQL.commit();
							}

							rsConexao.close();
							rsConexao = null;
							pstmtHistModification.close();
							pstmtHistModification = null;
							pstmtDeleteHistModification.close();
							pstmtDeleteHistModification = null;
							connSQL.commit();

						} catch (Exception ex) {
							logger.error(ex.toString());
						}

						logger.info("Finished to clean JETL_H_ETL.");

						logger.info("Starting to clean JETL_H_EXPORT...");
						try {

							strSQL = "DELETE FROM JETL_H_EXPORT WHERE EXPORT_ID = ? AND MODIFIED_DATE <= ?";
							PreparedStatement pstmtDeleteHistModification = connSQL.prepareStatement(strSQL);

							// Same keep-the-newest-N pruning, keyed by EXPORT_ID.
							strSQL = "SELECT EXPORT_ID, MAX(MODIFIED_DATE) MAX_MODIFIED_DATE FROM (SELECT A.EXPORT_ID, A.MODIFIED_DATE, ROW_NUMBER() OVER (PARTITION BY A.EXPORT_ID ORDER BY A.MODIFIED_DATE DESC) ROWN FROM JETL_H_EXPORT A) A WHERE A.MODIFIED_DATE < ? AND ROWN > ? GROUP BY EXPORT_ID";
							PreparedStatement pstmtHistModification = connSQL.prepareStatement(strSQL);

							pstmtHistModification.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
							pstmtHistModification.setInt(2, intMinKeepHistoryModification);

							rsConexao = pstmtHistModification.executeQuery();

							while (rsConexao.next()) {
								pstmtDeleteHistModification.setInt(1, rsConexao.getInt("EXPORT_ID"));
								pstmtDeleteHistModification.setTimestamp(2, rsConexao.getTimestamp("MAX_MODIFIED_DATE"));
								pstmtDeleteHistModification.executeUpdate();

								connSQL.commit();
							}

							rsConexao.close();
							rsConexao = null;
							pstmtHistModification.close();
							pstmtHistModification = null;
							pstmtDeleteHistModification.close();
							pstmtDeleteHistModification = null;
							connSQL.commit();

						} catch (Exception ex) {
							logger.error(ex.toString());
						}

						logger.info("Finished to clean JETL_H_EXPORT.");

						logger.info("Starting to clean JETL_H_TRANSMISSION...");
						try {

							strSQL = "DELETE FROM JETL_H_TRANSMISSION WHERE TRANSMISSION_ID = ? AND MODIFIED_DATE <= ?";
							PreparedStatement pstmtDeleteHistModification = connSQL.prepareStatement(strSQL);

							// Same keep-the-newest-N pruning, keyed by TRANSMISSION_ID.
							strSQL = "SELECT TRANSMISSION_ID, MAX(MODIFIED_DATE) MAX_MODIFIED_DATE FROM (SELECT A.TRANSMISSION_ID, A.MODIFIED_DATE, ROW_NUMBER() OVER (PARTITION BY A.TRANSMISSION_ID ORDER BY A.MODIFIED_DATE DESC) ROWN FROM JETL_H_TRANSMISSION A) A WHERE A.MODIFIED_DATE < ? AND ROWN > ? GROUP BY TRANSMISSION_ID";
							PreparedStatement pstmtHistModification = connSQL.prepareStatement(strSQL);

							pstmtHistModification.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
							pstmtHistModification.setInt(2, intMinKeepHistoryModification);
							rsConexao = pstmtHistModification.executeQuery();

							while (rsConexao.next()) {
								pstmtDeleteHistModification.setInt(1, rsConexao.getInt("TRANSMISSION_ID"));
								pstmtDeleteHistModification.setTimestamp(2, rsConexao.getTimestamp("MAX_MODIFIED_DATE"));
								pstmtDeleteHistModification.executeUpdate();

								connSQL.commit();
							}

							rsConexao.close();
							rsConexao = null;
							pstmtHistModification.close();
							pstmtHistModification = null;
							pstmtDeleteHistModification.close();
							pstmtDeleteHistModification = null;
							connSQL.commit();

						} catch (Exception ex) {
							logger.error(ex.toString());
						}

						logger.info("Finished to clean JETL_H_TRANSMISSION.");

					}

				} catch (Exception ex) {
					// Any database error in this block, including a failed connection, ends the
					// database part only; file cleanup below still runs with the cutoff already
					// computed.
					logger.error("Error - " + ex.toString());
				}

				// filtro dos nomes do arquivo de log
				FilenameFilter filenameFilter;
				File dir;
				SimpleDateFormat sdf;
				File[] files;

				// Deletes dated server, cache, client, zipped and web-server log files in the logs
				// folder, then runs a second expunge pass over execution-log rows.
				if (strLogType.equals("KEEP_LOG_DETAIL_DAYS")) {

					final String strFilename = "jetl_server.log.*";
					dir = new File(JiangETLMultiServer.strHomeDir + "/logs/");
					// The pattern is split at the asterisk into a prefix and a suffix, and an
					// empty part is not checked; "jetl_server.log.*" gives prefix
					// "jetl_server.log." and no suffix, so "jetl_server_x.log.zip" does not match
					// because of its underscore.
					filenameFilter = new FilenameFilter() {

						public boolean accept(File dir, String name) {

							try {
								if (strFilename.indexOf("*") >= 0) {
									String strPrefix = (strFilename.substring(0, strFilename.indexOf("*")) == null ? "" : strFilename.substring(0, strFilename.indexOf("*")));
									String strSuffix = (strFilename.substring(strFilename.indexOf("*") + 1, strFilename.length()) == null ? "" : strFilename.substring(strFilename.indexOf("*") + 1, strFilename.length()));

									if ((strPrefix.equals("") == false && !name.startsWith(strPrefix)) || (strSuffix.equals("") == false && !name.endsWith(strSuffix))) {
										return false;
									} else {
										return true;
									}
								} else {
									return name.equals(strFilename);
								}
							} catch (Exception ex) {
								logger.error("[JiangETLCronTrigger][cleanLog][filenameFilter] Error - " + ex.toString());
								return false;
							}
						}
					};

					// If the logs folder is missing, listFiles returns null, the loop below
					// throws, and the outer catch logs it, which skips every later step of this
					// call.
					files = dir.listFiles(filenameFilter);
					sdf = new SimpleDateFormat("yyyy-MM-dd");
					for (File f : files) {

						try {

							if (blnLogsCleanupInterrupt == true) {
								logger.info("Interrupting  [" + strLogType + "]");
								break;
							}

							// Checks if the date is present in the file name
							// name jetl_server.log.yyyy-MM-dd
							if (f.getName().length() >= 16) {
								// "jetl_server.log." is 16 characters, so the text from index 16
								// on is parsed as yyyy-MM-dd; a tail that does not parse throws,
								// is logged, and that file is skipped.
								long dateFile = sdf.parse(f.getName().substring(16)).getTime();

								// The parsed date is midnight of that day, while the cutoff keeps
								// the current time, so with 7 days kept a file dated exactly 7
								// days ago is deleted.
								if (dateFile < calCleanLogs.getTimeInMillis()) {
									boolean blnSuccess = f.delete();
									if (blnSuccess) {
										logger.info("Deleted log file " + f.getAbsolutePath() + " with successfully.");
									} else {
										logger.info("Unable to delete log file " + f.getAbsolutePath() + ".");
									}
								}
							}

						} catch (Exception ex) {
							logger.error("Unable to delete log file " + f.getAbsolutePath() + "." + ex.toString());
						}
					}

					// Cache log files
					final String strCacheFilename = "jetl_cache_server.log.*";
					// The cache log name has its own prefix, so the server-log pattern above never
					// matches it.
					dir = new File(JiangETLMultiServer.strHomeDir + "/logs/");
					filenameFilter = new FilenameFilter() {

						public boolean accept(File dir, String name) {

							try {
								if (strCacheFilename.indexOf("*") >= 0) {
									String strPrefix = (strCacheFilename.substring(0, strCacheFilename.indexOf("*")) == null ? "" : strCacheFilename.substring(0, strCacheFilename.indexOf("*")));
									String strSuffix = (strCacheFilename.substring(strCacheFilename.indexOf("*") + 1, strCacheFilename.length()) == null ? "" : strCacheFilename.substring(strCacheFilename.indexOf("*") + 1, strCacheFilename.length()));

									if ((strPrefix.equals("") == false && !name.startsWith(strPrefix)) || (strSuffix.equals("") == false && !name.endsWith(strSuffix))) {
										return false;
									} else {
										return true;
									}
								} else {
									return name.equals(strCacheFilename);
								}
							} catch (Exception ex) {
								logger.error("[JiangETLCronTrigger][cleanLog][cacheFilenameFilter] Error - " + ex.toString());
								return false;
							}
						}
					};

					files = dir.listFiles(filenameFilter);
					for (File f : files) {

						try {

							if (blnLogsCleanupInterrupt == true) {
								logger.info("Interrupting  [" + strLogType + "]");
								break;
							}

							// Checks if the date is present in the file name
							// name jetl_cache_server.log.yyyy-MM-dd
							if (f.getName().length() >= 22) {
								// "jetl_cache_server.log." is 22 characters, so the date starts at
								// index 22.
								long dateFile = sdf.parse(f.getName().substring(22)).getTime();

								if (dateFile < calCleanLogs.getTimeInMillis()) {
									boolean blnSuccess = f.delete();
									if (blnSuccess) {
										logger.info("Deleted log file " + f.getAbsolutePath() + " with successfully.");
									} else {
										logger.info("Unable to delete log file " + f.getAbsolutePath() + ".");
									}
								}
							}

						} catch (Exception ex) {
							logger.error("Unable to delete log file " + f.getAbsolutePath() + "." + ex.toString());
						}
					}

					// Apaga os arquivos de log do cliente
					final String strFilename2 = "jetl_client.log.*";
					dir = new File(JiangETLMultiServer.strHomeDir + "/logs/");
					filenameFilter = new FilenameFilter() {

						public boolean accept(File dir, String name) {

							try {
								if (strFilename2.indexOf("*") >= 0) {
									String strPrefix = (strFilename2.substring(0, strFilename2.indexOf("*")) == null ? "" : strFilename2.substring(0, strFilename2.indexOf("*")));
									String strSuffix = (strFilename2.substring(strFilename2.indexOf("*") + 1, strFilename2.length()) == null ? "" : strFilename2.substring(strFilename2.indexOf("*") + 1, strFilename2.length()));

									if ((strPrefix.equals("") == false && !name.startsWith(strPrefix)) || (strSuffix.equals("") == false && !name.endsWith(strSuffix))) {
										return false;
									} else {
										return true;
									}
								} else {
									return name.equals(strFilename2);
								}
							} catch (Exception ex) {
								logger.error("[JiangETLCronTrigger][cleanLog][filenameFilter] Error - " + ex.toString());
								return false;
							}
						}
					};

					files = dir.listFiles(filenameFilter);
					sdf = new SimpleDateFormat("yyyy-MM-dd");
					for (File f : files) {

						try {

							if (blnLogsCleanupInterrupt == true) {
								logger.info("Interrupting  [" + strLogType + "]");
								break;
							}

							// Checks if the date is present in the file name
							// name jetl_client.log.yyyy-MM-dd
							if (f.getName().length() >= 16) {
								// "jetl_client.log." is 16 characters, the same offset as the
								// server log.
								long dateFile = sdf.parse(f.getName().substring(16)).getTime();
								if (dateFile < calCleanLogs.getTimeInMillis()) {
									boolean blnSuccess = FileUtils.deleteQuietly(f);
									if (blnSuccess) {
										logger.info("Deleted log file " + f.getAbsolutePath() + " with successfully.");
									} else {
										logger.info("Unable to delete log file " + f.getAbsolutePath() + ".");
									}
								}
							}

						} catch (Exception ex) {
							logger.error("Unable to delete log file " + f.getAbsolutePath() + "." + ex.toString());
						}
					}

					// jetl_server_*.log.zip
					final String strFilename3 = "jetl_server_*.log.zip";
					dir = new File(JiangETLMultiServer.strHomeDir + "/logs/");
					filenameFilter = new FilenameFilter() {

						public boolean accept(File dir, String name) {

							try {
								if (strFilename3.indexOf("*") >= 0) {
									// Here the asterisk is mid-pattern, so a name must start with
									// "jetl_server_" and end with ".log.zip".
									String strPrefix = (strFilename3.substring(0, strFilename3.indexOf("*")) == null ? "" : strFilename3.substring(0, strFilename3.indexOf("*")));
									String strSuffix = (strFilename3.substring(strFilename3.indexOf("*") + 1, strFilename3.length()) == null ? "" : strFilename3.substring(strFilename3.indexOf("*") + 1, strFilename3.length()));

									if ((strPrefix.equals("") == false && !name.startsWith(strPrefix)) || (strSuffix.equals("") == false && !name.endsWith(strSuffix))) {
										return false;
									} else {
										return true;
									}
								} else {
									return name.equals(strFilename);
								}
							} catch (Exception ex) {
								logger.error("[JiangETLCronTrigger][cleanLog][filenameFilter] Error - " + ex.toString());
								return false;
							}
						}
					};

					files = dir.listFiles(filenameFilter);
					sdf = new SimpleDateFormat("yyyy-MM-dd");
					for (File f : files) {

						try {

							if (blnLogsCleanupInterrupt == true) {
								logger.info("Interrupting  [" + strLogType + "]");
								break;
							}

							// Checks if the date is present in the file name
							// name jetl_server_yyyy-MM-dd*.log.zip
							if (f.getName().length() >= 16) {
								// "jetl_server_" is 12 characters, so indexes 12 to 22 hold the
								// ten-character yyyy-MM-dd date that follows it.
								long dateFile = sdf.parse(f.getName().substring(12, 22)).getTime();

								if (dateFile < calCleanLogs.getTimeInMillis()) {
									boolean blnSuccess = f.delete();
									if (blnSuccess) {
										logger.info("Deleted log file " + f.getAbsolutePath() + " with successfully.");
									} else {
										logger.info("Unable to delete log file " + f.getAbsolutePath() + ".");
									}
								}
							}

						} catch (Exception ex) {
							logger.error("Unable to delete log file " + f.getAbsolutePath() + "." + ex.toString());
						}

					}

					// Web Server
					final String strFilename4 = "jetl_webserver.log.*";
					dir = new File(JiangETLMultiServer.strHomeDir + "/logs/");
					filenameFilter = new FilenameFilter() {

						public boolean accept(File dir, String name) {

							try {
								if (strFilename4.indexOf("*") >= 0) {
									String strPrefix = (strFilename4.substring(0, strFilename4.indexOf("*")) == null ? "" : strFilename4.substring(0, strFilename4.indexOf("*")));
									String strSuffix = (strFilename4.substring(strFilename4.indexOf("*") + 1, strFilename4.length()) == null ? "" : strFilename4.substring(strFilename4.indexOf("*") + 1, strFilename4.length()));

									if ((strPrefix.equals("") == false && !name.startsWith(strPrefix)) || (strSuffix.equals("") == false && !name.endsWith(strSuffix))) {
										return false;
									} else {
										return true;
									}
								} else {
									return name.equals(strFilename4);
								}
							} catch (Exception ex) {
								logger.error("[JiangETLCronTrigger][cleanLog][filenameFilter] Error - " + ex.toString());
								return false;
							}
						}
					};

					files = dir.listFiles(filenameFilter);
					sdf = new SimpleDateFormat("yyyy-MM-dd");
					for (File f : files) {

						try {

							if (blnLogsCleanupInterrupt == true) {
								logger.info("Interrupting  [" + strLogType + "]");
								break;
							}

							// Checks if the date is present in the file name
							// name jetl_webserver.log.yyyy-MM-dd
							if (f.getName().length() >= 19) {
								// "jetl_webserver.log." is 19 characters, so the date starts at
								// index 19.
								long dateFile = sdf.parse(f.getName().substring(19)).getTime();
								if (dateFile < calCleanLogs.getTimeInMillis()) {
									boolean blnSuccess = f.delete();
									if (blnSuccess) {
										logger.info("Deleted log file " + f.getAbsolutePath() + " with successfully.");
									} else {
										logger.info("Unable to delete log file " + f.getAbsolutePath() + ".");
									}
								}
							}

						} catch (Exception ex) {
							logger.error("Unable to delete log file " + f.getAbsolutePath() + "." + ex.toString());
						}
					}

					// ---------------------------------------------------------------------------------------------------------
					try (Connection connSQValidQLog = jUtils.getConnection(-1, this.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						// This second pass uses its own connection and only sees rows whose
						// EXPUNGED_LOG is still null, so logs already marked, by this pass or by
						// the KEEP_LOG_DAYS branch, are not visited again.
						String strSQL = "";
						if (intMinKeepExecutionLog > 0) {
							// Same per-job ranking as the KEEP_LOG_DAYS branch, but the cutoff
							// here comes from the KEEP_LOG_DETAIL_DAYS day count, and the minimum
							// count comes from the same config read at the top.
							strSQL = "SELECT * FROM (SELECT A.PSEQ, A.REFERENCE_DATE, A.CREATED_DATE, A.MODIFIED_DATE, A.EXPUNGED_LOG, B.JOB_ID, B.JOB_NAME, ROW_NUMBER() OVER (PARTITION BY A.JOB_ID ORDER BY A.CREATED_DATE DESC) ROWN FROM JETL_E_JOB_LOG A LEFT OUTER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID) A WHERE A.MODIFIED_DATE < ? AND A.ROWN > ? AND EXPUNGED_LOG IS NULL";
						} else {
							strSQL = "SELECT A.PSEQ, A.REFERENCE_DATE, A.CREATED_DATE, B.JOB_ID, B.JOB_NAME FROM JETL_E_JOB_LOG A LEFT OUTER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID WHERE A.MODIFIED_DATE < ? AND EXPUNGED_LOG IS NULL";
						}

						PreparedStatement pstmt = connSQValidQLog.prepareStatement(strSQL);

						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						if (intMinKeepExecutionLog > 0)
							pstmt.setInt(2, intMinKeepExecutionLog);

						// Unlike the KEEP_LOG_DAYS branch, rows are not moved to history here;
						// only the files are deleted and the EXPUNGED_LOG flag is set.
						ResultSet rsConexao = pstmt.executeQuery();

						strSQL = "UPDATE JETL_E_JOB_LOG SET EXPUNGED_LOG = 'S' WHERE PSEQ = ?";
						PreparedStatement pstmtUpdateExpungedLog = connSQValidQLog.prepareStatement(strSQL);

						String strLogName = "";
						String strLogName2 = "";
						String strLogName3 = "";
						int pSeqCleanLogs = -1;
						String strJobName = "";
						String strCreatedDate = "";
						String strJobId = "";
						int countRecords = 0;

						// This loop has no interrupt check and no per-row try, so an exception on
						// one row ends the pass and is logged by the catch below.
						while (rsConexao.next()) {

							pSeqCleanLogs = rsConexao.getInt("PSEQ");
							strJobName = rsConexao.getString("JOB_NAME");
							strCreatedDate = rsConexao.getDate("CREATED_DATE") == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(rsConexao.getDate("CREATED_DATE"));
							strJobId = rsConexao.getString("JOB_ID");

							// Rows without a job name are neither renamed nor marked, so they stay
							// with EXPUNGED_LOG null and are selected again on the next run.
							if (strJobName != null && strJobName.equals("") == false) {
								strLogName = JiangETLMultiServer.strHomeDir + "/logs/" + pSeqCleanLogs + "_" + strJobName + ".log." + strCreatedDate;
								strLogName2 = JiangETLMultiServer.strHomeDir + "/logs/" + pSeqCleanLogs + "_" + strJobId + ".log." + strCreatedDate;
								strLogName3 = JiangETLMultiServer.strHomeDir + "/logs/" + pSeqCleanLogs + ".log." + strCreatedDate;
							}

							if (strJobName != null && strJobName.equals("") == false) {
								boolean blnSuccess;
								File fileLog = new File(strLogName3);
								if (fileLog.exists()) {
									blnSuccess = FileUtils.deleteQuietly(fileLog);
									if (blnSuccess) {
										logger.info("Deleted log file " + strLogName3 + " with successfully.");
										pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
										pstmtUpdateExpungedLog.executeUpdate();
										// countRecords counts updates, not rows, and a row can add
										// up to three.
										countRecords++;

									} else {
										logger.info("Unable to delete log file " + strLogName3 + ".");
									}

									// caso não encontre o arquivo, marcar como excluido
								} else {
									logger.info("There is no log file " + pSeqCleanLogs + " ( " + strLogName3 + ").");
									pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
									pstmtUpdateExpungedLog.executeUpdate();
									countRecords++;
								}

								fileLog = new File(strLogName2);
								if (fileLog.exists()) {
									blnSuccess = FileUtils.deleteQuietly(fileLog);
									if (blnSuccess) {
										logger.info("Deleted log file " + strLogName2 + " with successfully.");
										pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
										pstmtUpdateExpungedLog.executeUpdate();
										countRecords++;

									} else {
										logger.info("Unable to delete log file " + strLogName2 + ".");
									}

									// caso não encontre o arquivo, marcar como excluido
								} else {
									logger.info("There is no log file " + pSeqCleanLogs + " ( " + strLogName2 + ").");
									pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
									pstmtUpdateExpungedLog.executeUpdate();
									countRecords++;
								}

								fileLog = null;
								fileLog = new File(strLogName);
								if (fileLog.exists()) {
									blnSuccess = FileUtils.deleteQuietly(fileLog);
									if (blnSuccess) {
										logger.info("Deleted log file " + strLogName + " with successfully.");
										pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
										pstmtUpdateExpungedLog.executeUpdate();
										countRecords++;

									} else {
										logger.info("Unable to delete log file " + strLogName + ".");
									}

									// caso não encontre o arquivo, marcar como excluido
								} else {
									logger.info("There is no log file for " + pSeqCleanLogs + " ( " + strLogName + ").");
									pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
									pstmtUpdateExpungedLog.executeUpdate();
									countRecords++;
								}

								fileLog = null;

								// The check runs once per row after up to three increments, so a
								// commit happens only when the total lands exactly on a multiple
								// of 10000; going from 9999 to 10002 gives no commit here.
								if (countRecords % 10000 == 0) {
									connSQValidQLog.commit();
								}

							}

						}

						// The final commit covers everything not committed inside the loop.
						connSQValidQLog.commit();

					} catch (Exception ex) {
						logger.error("Error - " + ex.toString());
					}

				}

				
				// Deletes SQL dump files in the dump folder whose name date is before the cutoff.
				if (strLogType.equals("KEEP_BACKUP_DAYS")) {
					logger.info("Log Type: " + strLogType);

					final String strFilename = "jetl_server_*.sql";
					dir = new File(JiangETLMultiServer.strHomeDir + "/dump/");
					// The folder is checked first, so a missing dump folder is skipped instead of
					// giving a null file list.
					if (dir.exists()) {
						filenameFilter = new FilenameFilter() {

							public boolean accept(File dir, String name) {

								try {
									if (strFilename.indexOf("*") >= 0) {
										String strPrefix = (strFilename.substring(0, strFilename.indexOf("*")) == null ? "" : strFilename.substring(0, strFilename.indexOf("*")));
										String strSuffix = (strFilename.substring(strFilename.indexOf("*") + 1, strFilename.length()) == null ? "" : strFilename.substring(strFilename.indexOf("*") + 1, strFilename.length()));

										if ((strPrefix.equals("") == false && !name.startsWith(strPrefix)) || (strSuffix.equals("") == false && !name.endsWith(strSuffix))) {
											return false;
										} else {
											return true;
										}
									} else {
										return name.equals(strFilename);
									}
								} catch (Exception ex) {
									logger.error("[JiangETLCronTrigger][cleanLog][filenameFilter] Error - " + ex.toString());
									return false;
								}
							}
						};

						files = dir.listFiles(filenameFilter);
						sdf = new SimpleDateFormat("yyyyMMdd");
						for (File f : files) {

							try {

								if (blnLogsCleanupInterrupt == true) {
									logger.info("Interrupting  [" + strLogType + "]");
									break;
								}

								// Checks if the date is present in the file name
								// name jetl_server_yyyyMMdd*.sql
								if (f.getName().length() >= 20) {
									// "jetl_server_" is 12 characters, so indexes 12 to 20 hold
									// the eight-digit yyyyMMdd date; the format here is yyyyMMdd,
									// unlike the yyyy-MM-dd used for the logs.
									long dateFile = sdf.parse(f.getName().substring(12, 20)).getTime();

									if (dateFile < calCleanLogs.getTimeInMillis()) {
										boolean blnSuccess = FileUtils.deleteQuietly(f);
										if (blnSuccess) {
											logger.info("Backup deleted " + f.getAbsolutePath() + " with successfully.");
										} else {
											logger.info("Unable to delete backup " + f.getAbsolutePath() + ".");
										}
									}
								}

							} catch (Exception ex) {
								logger.error("Unable to delete backup " + f.getAbsolutePath() + "." + ex.toString());
							}
						}
					}

				}


				// Moves live monitor, login and SQL-editor rows into history and prunes the
				// history tables, each step on a fresh connection with its own catch.
				if (strLogType.equals("KEEP_SYSTEM_MONITOR_HISTORY_DAYS")) {

					logger.info("Log Type: " + strLogType);

					try (Connection connSQL2 = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						// Auto-commit is turned off so that the copy and the delete below are
						// committed together.
						connSQL2.setAutoCommit(false);

						String strSQL = "INSERT INTO JETL_H_SYSTEM_MONITOR (PSEQ, COLLECT_DATE, SYSTEM_MONITOR_TYPE_ID, SYSTEM_MONITOR_STATISTICS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, NODE_ID) " 
													+ "SELECT PSEQ, COLLECT_DATE, SYSTEM_MONITOR_TYPE_ID, SYSTEM_MONITOR_STATISTICS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, NODE_ID FROM JETL_T_SYSTEM_MONITOR "
													+ "WHERE MODIFIED_DATE < ?";

						PreparedStatement pstmt = connSQL2.prepareStatement(strSQL);
						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						// Rows are copied before the delete with the same cutoff and the same
						// strict comparison, so exactly the copied rows are removed.
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;

						// Apaga registros
						strSQL = "DELETE FROM JETL_T_SYSTEM_MONITOR WHERE MODIFIED_DATE < ?";
						pstmt = connSQL2.prepareStatement(strSQL);
						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;

						connSQL2.commit();

					} catch (Exception ex) {
						logger.error("[JiangETLCronTrigger][cleanLog][SystemMonitorHistoryDays] Error - " + ex.toString());
					}

					logger.info("Starting to clean JETL_H_SYSTEM_MONITOR.");
					try (Connection connSQL2 = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						String strSQL = "DELETE FROM JETL_H_SYSTEM_MONITOR WHERE MODIFIED_DATE <= ?";
						PreparedStatement pstmtDeleteSystemMonitor = connSQL2.prepareStatement(strSQL);

						// calCleanLogs is shared and shifted again here, so this history delete
						// uses twice the day count; with 30 days it keeps 60 days of
						// JETL_H_SYSTEM_MONITOR.
						calCleanLogs.add(Calendar.DATE, intKeepLogDays * -1);
						pstmtDeleteSystemMonitor.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmtDeleteSystemMonitor.executeUpdate();

						connSQL2.commit();

					} catch (Exception ex) {
						logger.error(ex.toString());
					}
					logger.info("Finished to clean JETL_H_SYSTEM_MONITOR.");

					// ----------------------------------------------------------------------------------------------------------------------------------------------------
					// Rotina para mover os registros para o historico.
					try (Connection connSQL2 = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						// The login move reuses the already shifted calendar, so with 30 days it
						// moves rows older than 60 days, not 30.
						connSQL2.setAutoCommit(false);
						String strSQL = "INSERT INTO JETL_H_LOGIN_DETAIL (PSEQ, LOGIN, PROFILE, WEB_SESSION_ID, WEB_ACCESS_TOKEN, CLIENT_IP_ADDRESS, STATUS, MESSAGE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, SOURCE_PROFILE) " 
								+ "SELECT PSEQ, LOGIN, PROFILE, WEB_SESSION_ID, WEB_ACCESS_TOKEN, CLIENT_IP_ADDRESS, STATUS, MESSAGE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, SOURCE_PROFILE FROM JETL_E_LOGIN_DETAIL "
								+ "WHERE MODIFIED_DATE < ?";

						PreparedStatement pstmt = connSQL2.prepareStatement(strSQL);
						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;

						// Apaga registros
						strSQL = "DELETE FROM JETL_E_LOGIN_DETAIL WHERE MODIFIED_DATE < ?";
						pstmt = connSQL2.prepareStatement(strSQL);
						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;

						connSQL2.commit();

					} catch (Exception ex) {
						logger.error("[JiangETLCronTrigger][cleanLog][SystemMonitorHistoryDays] Error - " + ex.toString());
					}

					logger.info("Starting to clean JETL_H_LOGIN_DETAIL.");
					try (Connection connSQL2 = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						String strSQL = "DELETE FROM JETL_H_LOGIN_DETAIL WHERE MODIFIED_DATE <= ?";
						PreparedStatement pstmtDeleteSystemMonitor = connSQL2.prepareStatement(strSQL);

						// A third shift; with 30 days, JETL_H_LOGIN_DETAIL rows older than 90 days
						// are deleted.
						calCleanLogs.add(Calendar.DATE, intKeepLogDays * -1);
						pstmtDeleteSystemMonitor.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmtDeleteSystemMonitor.executeUpdate();

						connSQL2.commit();

					} catch (Exception ex) {
						logger.error(ex.toString());
					}
					logger.info("Finished to clean JETL_H_LOGIN_DETAIL.");



					// ----------------------------------------------------------------------------------------------------------------------------------------------------
					// Apaga registros
					logger.info("Starting to clean JETL_H_NAV_DETAIL.");
					try (Connection connSQL2 = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						String strSQL = "DELETE FROM JETL_H_NAV_DETAIL WHERE MODIFIED_DATE <= ?";
						PreparedStatement pstmtDeleteSystemMonitor = connSQL2.prepareStatement(strSQL);

						// A fourth shift; with 30 days, JETL_H_NAV_DETAIL keeps 120 days.
						calCleanLogs.add(Calendar.DATE, intKeepLogDays * -1);
						pstmtDeleteSystemMonitor.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmtDeleteSystemMonitor.executeUpdate();

						connSQL2.commit();

					} catch (Exception ex) {
						logger.error(ex.toString());
					}
					logger.info("Finished to clean JETL_H_NAV_DETAIL.");


					// ----------------------------------------------------------------------------------------------------------------------------------------------------
					// Rotina para mover os registros para o historico.
					try (Connection connSQL2 = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						connSQL2.setAutoCommit(false);
						String strSQL = "INSERT INTO JETL_H_SQLEDITOR_DETAIL (PSEQ, CONNECTION_ID, SQL_NUMBER, SQL_TEXT, MAX_ROWS, STATUS, MESSAGE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) " 
								+ "SELECT PSEQ, CONNECTION_ID, SQL_NUMBER, SQL_TEXT, MAX_ROWS, STATUS, MESSAGE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY FROM JETL_E_SQLEDITOR_DETAIL "
								+ "WHERE MODIFIED_DATE < ?";

						PreparedStatement pstmt = connSQL2.prepareStatement(strSQL);
						// The calendar still holds four shifts here, so with 30 days the
						// SQL-editor move takes rows older than 120 days.
						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;

						// Apaga registros
						strSQL = "DELETE FROM JETL_E_SQLEDITOR_DETAIL WHERE MODIFIED_DATE < ?";
						pstmt = connSQL2.prepareStatement(strSQL);
						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;

						connSQL2.commit();

					} catch (Exception ex) {
						logger.error("[JiangETLCronTrigger][cleanLog][SystemMonitorHistoryDays] Error - " + ex.toString());
					}

					logger.info("Starting to clean JETL_H_SQLEDITOR_DETAIL.");
					try (Connection connSQL2 = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						String strSQL = "DELETE FROM JETL_H_SQLEDITOR_DETAIL WHERE MODIFIED_DATE <= ?";
						PreparedStatement pstmtDeleteSystemMonitor = connSQL2.prepareStatement(strSQL);

						// A fifth shift; with 30 days, JETL_H_SQLEDITOR_DETAIL rows older than 150
						// days are deleted.
						calCleanLogs.add(Calendar.DATE, intKeepLogDays * -1);
						pstmtDeleteSystemMonitor.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmtDeleteSystemMonitor.executeUpdate();

						connSQL2.commit();

					} catch (Exception ex) {
						logger.error(ex.toString());
					}
					logger.info("Finished to clean JETL_H_SQLEDITOR_DETAIL.");

				}

			} catch (Exception ex) {
				// Reached for errors outside the per-step catches, such as a null file list from a
				// missing logs folder; the remaining steps of this call do not run.
				logger.error("Error - " + ex.toString());
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}

	}

}
