/*
 * Runs the server side of scheduled ETL jobs. It caches the count of active jobs, works out a
 * licensed job limit and the latest expiry from stored keys, queues job start requests, restarts
 * jobs after a refresh and stops running Quartz jobs at shutdown. Background threads are kept in
 * fields so that each start method can interrupt the previous instance before launching a new one.
 * Every database read opens a fresh connection through jUtils with mapConnection, so both must be
 * set before those methods run. mapJob supplies display names for logging, and mapJobToStart holds
 * the pending-start requests that addJobToStart fills.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.SleepUtils;
import com.alnora.etl.common.launcherJETL;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;

public class JiangETLCronTrigger {
	Logger logger = new Logger();

	/**
	 * Maps a job key, either a job ID or a Quartz job key string, to a readable name; every lookup
	 * in this file falls back to the key itself when no name is stored.
	 */
	volatile HashMap<String, String> mapJob = new HashMap<String, String>();
	/**
	 * Pending start requests keyed by job ID; each value is the six-field string joined with "||"
	 * that addJobToStart builds.
	 */
	volatile HashMap<String, String> mapJobToStart = new HashMap<String, String>();
	/**
	 * Cached active job count kept as text; "0", empty or null makes getJobActiveCount query the
	 * database again, and any other value is returned as is.
	 */
	volatile String strJobActiveCount = "0";
	/**
	 * Connection settings handed to jUtils.getConnection for every query in this class.
	 */
	HashMap<String, String> mapConnection;

	Thread thrLoadMenu;
	Thread thrRestartJobsAfterRefresh;

	Thread thrMonitorActions;
	ThreadMonitorJobToStart thrMonitorJobToStart;
	ThreadMonitorJobActiveCount thrMonitorJobActiveCount;

	JiangUtils jUtils;

	/**
	 * Replaces the active-count monitor thread. A live instance is asked to stop by interrupt,
	 * which does not wait for it to end, and then a new thread is started. Failures are only
	 * logged, so callers never see an exception.
	 */
	public void startMonitorJobActiveCount() {
		try {
			if (thrMonitorJobActiveCount != null && thrMonitorJobActiveCount.isAlive()) {
				thrMonitorJobActiveCount.interrupt();
			}
		} catch (Exception ex) {
			logger.error("[startMonitorJobActiveCount] Error - " + ex.toString());
		}

		try {
			if (thrMonitorJobActiveCount != null && thrMonitorJobActiveCount.isAlive()) {
				thrMonitorJobActiveCount.interrupt();
			}

			thrMonitorJobActiveCount = new ThreadMonitorJobActiveCount();
			thrMonitorJobActiveCount.setName("thrMonitorJobActiveCount");
			thrMonitorJobActiveCount.start();
		} catch (Exception ex) {
			logger.error("[startMonitorJobActiveCount] Error - " + ex.toString());
		}
	}

	/**
	 * Synchronized on this instance, so workflow reloads run one at a time and also exclude the
	 * queue insertion in addJobToStart, which locks the same monitor. The reload is handed to a
	 * new protocol object tagged with the caller name.
	 */
	public synchronized void loadJobWorkflow(String strJobName, String strUserName, int intJobId) throws Exception {
		JiangETLMultiServerProtocol muliServerProtocol = new JiangETLMultiServerProtocol("loadJobWorkflow");
		muliServerProtocol.reloadJobScheduleJobWorkflow(strJobName, strUserName, intJobId);
	}

	// retorna a quantidade de Jobs ativos, consultando o banco apenas quando o valor esta zerado
	public String getJobActiveCount() {
		try {
			// Only an unset or zero cache triggers the query, so a nonzero count, once stored, is
			// returned unchanged until the field is reset. Example: a cached "12" is returned with
			// no database access.
			if (strJobActiveCount == null || strJobActiveCount.equals("") || strJobActiveCount.equals("0")) {
				try (Connection connSQLJobActiveCount = jUtils.getConnection(0, mapConnection,
						JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
					connSQLJobActiveCount.setAutoCommit(false);
					Statement stmtJobActiveCount = connSQLJobActiveCount.createStatement();
					// Counts jobs flagged active (FG_ATV = 'S') whose type description is not
					// 'CHECK'. The filter on B sits in WHERE, so a job with no matching type row
					// fails the <> test and is not counted despite the outer join.
					String strSQL = "SELECT COUNT(0) QTD FROM JETL_T_JOB A "
							+ "LEFT OUTER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID "
							+ "WHERE A.FG_ATV = 'S' AND B.SHDESC <> 'CHECK'";
					ResultSet rsConexaoJobActiveCount = stmtJobActiveCount.executeQuery(strSQL);
					// COUNT always returns one row, so the cache takes the fresh count. If the
					// query throws, the error is logged and the old value is returned.
					if (rsConexaoJobActiveCount.next()) {
						strJobActiveCount = rsConexaoJobActiveCount.getString("QTD");
					}
					getLicenseManagerMaxAllowed();
				}
			}
		} catch (Exception ex) {
			logger.error("[getJobActiveCount] Error - " + ex.toString());
		}

		return strJobActiveCount;
	}

	/**
	 * Adds up the job allowance of every unexpired license key and returns at least 1. Each stored
	 * key is decrypted and split on "||". Only keys with exactly three fields count: the second is
	 * read as a yyyy-MM-dd date and the third as a whole number of jobs. Example: keys allowing 5
	 * and 10 jobs, where the second has already expired, give 5; no valid key gives 1.
	 */
	public int getLicenseManagerMaxAllowed() {
		int intAmountJobs = 0;
		try (Connection connSQLJobActiveCount = jUtils.getConnection(0, mapConnection,
				JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
			connSQLJobActiveCount.setAutoCommit(false);
			Statement stmtJobActiveCount = connSQLJobActiveCount.createStatement();
			String strSQL = "SELECT A.LICENSE_ID, A.LICENSE_KEY, " + "A.CREATED_DATE, A.CREATED_BY, "
					+ "A.MODIFIED_DATE, A.MODIFIED_BY, " + "B.FULL_NAME CREATED_BY_FULL_NAME, "
					+ "C.FULL_NAME MODIFIED_BY_FULL_NAME " + "FROM JETL_T_LICENSE A "
					+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + "LEFT OUTER JOIN "
					+ "JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "ORDER BY A.LICENSE_ID DESC";
			ResultSet rsConexaoJobActiveCount = stmtJobActiveCount.executeQuery(strSQL);
			String strLinceseKeyTmp = "";
			String strLicenseKeyDecripted = "";
			String[] arrLicenseKeyDecripted = null;

			while (rsConexaoJobActiveCount.next()) {
				strLinceseKeyTmp = rsConexaoJobActiveCount.getString("LICENSE_KEY");
				// Rows with a null or empty key are skipped before decryption.
				if (strLinceseKeyTmp == null || strLinceseKeyTmp.equals("")) {
					continue;
				}
				try {
					strLicenseKeyDecripted = launcherJETL.getEncryptDecrypt().decrypt(strLinceseKeyTmp);
				} catch (Exception ex) {
					logger.error("Error - " + JiangUtilsV2.messageFormat("71.16"));
				}
				arrLicenseKeyDecripted = strLicenseKeyDecripted.split("\\|\\|");
				if (arrLicenseKeyDecripted.length == 3) {
					// The date parses to midnight local time at the start of that day, so a key
					// stops counting as soon as its expiry day begins.
					long longExpireDate = new SimpleDateFormat("yyyy-MM-dd").parse(arrLicenseKeyDecripted[1]).getTime();
					if (longExpireDate >= System.currentTimeMillis()) {
						// A non-numeric third field throws NumberFormatException, which leaves the
						// loop through the outer catch; the total gathered so far (or 1) is then
						// returned.
						intAmountJobs = intAmountJobs + Integer.parseInt(arrLicenseKeyDecripted[2]);
					}
				}
			}
		} catch (Exception ex) {
			logger.error("[getLicenseManagerMaxAllowed] Error - " + ex.toString());
		}

		// Zero becomes 1, so a caller never sees a limit of zero, even when the table is empty or
		// the query failed.
		intAmountJobs = intAmountJobs == 0 ? 1 : intAmountJobs;
		return intAmountJobs;
	}

	// retornar valor data de expiração
	public long getLicenseManagerMaxExpirationDate() {
		// Returns the latest expiry among the keys as epoch milliseconds, including keys that have
		// already expired. It returns 0 when no key has three fields or the query fails early. It
		// uses the same decrypt, split and parse steps as getLicenseManagerMaxAllowed.
		long longMaxExpirationDate = 0L;
		try (Connection connSQLJobActiveCount = jUtils.getConnection(0, mapConnection,
				JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
			connSQLJobActiveCount.setAutoCommit(false);
			Statement stmtJobActiveCount = connSQLJobActiveCount.createStatement();
			String strSQL = "SELECT A.LICENSE_ID, A.LICENSE_KEY, " + "A.CREATED_DATE, A.CREATED_BY, "
					+ "A.MODIFIED_DATE, A.MODIFIED_BY, " + "B.FULL_NAME CREATED_BY_FULL_NAME, "
					+ "C.FULL_NAME MODIFIED_BY_FULL_NAME " + "FROM JETL_T_LICENSE A "
					+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + "LEFT OUTER JOIN "
					+ "JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "ORDER BY A.LICENSE_ID DESC";
			ResultSet rsConexaoJobActiveCount = stmtJobActiveCount.executeQuery(strSQL);
			String strLinceseKeyTmp = "";
			String strLicenseKeyDecripted = "";
			String[] arrLicenseKeyDecripted = null;

			while (rsConexaoJobActiveCount.next()) {
				strLinceseKeyTmp = rsConexaoJobActiveCount.getString("LICENSE_KEY");
				if (strLinceseKeyTmp == null || strLinceseKeyTmp.equals("")) {
					continue;
				}
				try {
					strLicenseKeyDecripted = launcherJETL.getEncryptDecrypt().decrypt(strLinceseKeyTmp);
				} catch (Exception ex) {
					logger.error("Error - " + JiangUtilsV2.messageFormat("71.16"));
				}
				arrLicenseKeyDecripted = strLicenseKeyDecripted.split("\\|\\|");
				if (arrLicenseKeyDecripted.length == 3) {
					long longExpireDate = new SimpleDateFormat("yyyy-MM-dd").parse(arrLicenseKeyDecripted[1]).getTime();
					// Keeps the largest value seen, so the ORDER BY does not affect the result; a
					// parse error stops the loop and returns the maximum found so far.
					if (longExpireDate > longMaxExpirationDate) {
						longMaxExpirationDate = longExpireDate;
					}
				}
			}
		} catch (Exception ex) {
			logger.error("[getLicenseManagerMaxAllowed] Error - " + ex.toString());
		}

		return longMaxExpirationDate;
	}

	/**
	 * Recarregar o menu em uma thread separada
	 */
	public void reloadMenu(final boolean blnBackground) throws Exception {
		// Each call creates a new loader thread and overwrites thrLoadMenu with it, so the field
		// only refers to the latest one.
		thrLoadMenu = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					logger.info("Loading JETL Menu...");
					// If the workflow server thread is alive, the menu is reloaded through the
					// protocol for the server user. Otherwise the server is started and this
					// thread waits 5 seconds without issuing a reload itself.
					if (JiangETLMultiServer.thrServerJobWorkflow != null && JiangETLMultiServer.thrServerJobWorkflow.isAlive()) {
						JiangETLMultiServerProtocol muliServerProtocol = new JiangETLMultiServerProtocol(
								"thrLoadMenu");
						muliServerProtocol.reloadMenu(JiangETLMultiServer.strUserName, blnBackground);
					} else {
						JiangETLMultiServer.startServerJobWorkflow();
						// aguardar um certo tempo para o Server ser iniciado
						SleepUtils sleepUtils = new SleepUtils();
						sleepUtils.sleep(5000);
					}
					logger.info("JETL Menu was loaded with sucessfully !!!");
				} catch (Exception ex) {
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
		});
		thrLoadMenu.setName("ThrCacheMenu");
		thrLoadMenu.start();
	}

	/**************************************
	 * Restart Jobs após refresh
	 * @param mapJobListRestart
	 * @throws Exception 
	 **************************************/
	public void restartJobsAfterRefresh(HashMap<String, HashMap<String, Object>> mapJobListRestart) throws Exception {
		thrRestartJobsAfterRefresh = new Thread() {
			@Override
			public void run() {
				try {
					if (blnRestartJobAfterRefresh) {
						logger.info("restarting Jobs ...");
						String strMessageRestartJob = "";
						// Reference dates are passed on as dd/MM/yyyy text.
						SimpleDateFormat sdfJobRestart = new SimpleDateFormat("dd/MM/yyyy");

						for (String strJobId : mapJobListRestart.keySet()) {
							strMessageRestartJob = "";
							try {
								logger.info("Realizando restart do Job "
										+ (mapJob.get(strJobId) == null ? strJobId : mapJob.get(strJobId)) + "...");
								HashMap<String, Object> mapTmp = mapJobListRestart.get(strJobId);
								// Jobs created by "JETL" always go through startJobDependencies
								// with fixed options 1 and 1. Other jobs use startJob when
								// FLG_DEPENDENCY is "N", and startJobDependencies with their
								// stored options when it is "S".
								if (mapTmp.get("CREATED_BY").equals("JETL")) {
									strMessageRestartJob = startJobDependencies("JETL", strJobId, "false",
											sdfJobRestart.format((Date) mapTmp.get("REFERENCE_DATE")), 1, 1);
								} else if (mapTmp.get("FLG_DEPENDENCY").equals("N")) {
									strMessageRestartJob = startJob(mapTmp.get("CREATED_BY").toString(),
											strJobId,
											sdfJobRestart.format((Date) mapTmp.get("REFERENCE_DATE")));
								} else if (mapTmp.get("FLG_DEPENDENCY").equals("S")) {
									strMessageRestartJob = startJobDependencies(mapTmp.get("CREATED_BY").toString(),
											strJobId, "false",
											sdfJobRestart.format((Date) mapTmp.get("REFERENCE_DATE")),
											(Integer) mapTmp.get("ID_UPDATE_SCHEDULE"),
											(Integer) mapTmp.get("ID_DEPENDENCY_KEEP"));
								}
								logger.info("Job " + (mapJob.get(strJobId) == null ? strJobId : mapJob.get(strJobId))
										+ " foi iniciado com sucesso.");
								// Pauses one second between restarts. A missing key or a wrong
								// type in a job's map throws inside this try, so that job is
								// logged as failed and the loop moves on to the next one.
								sleep(1000);
							} catch (Exception ex) {
								logger.info(
										"Unable to restart Job " + (mapJob.get(strJobId) == null ? strJobId : mapJob.get(strJobId))
												+ ". " + strMessageRestartJob);
								logger.info("Error: " + ex.toString());
							}
						}
						logger.info("All Jobs have been restarted successfully.");
					}
				} catch (Exception ex) {
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
		};
		thrRestartJobsAfterRefresh.setName("thrRestartJobsAfterRefresh");
		thrRestartJobsAfterRefresh.start();
	}

	/************************************************************************************************
	 * função que adiciona na Fila de jobs a serem executados futuramente,
	 * caso o Job ainda não esteja na fila
	 *
	 * @param _strUserName
	 * @param strJobId
	 * @param blnStartWithDependence
	 * @param strConditionFree
	 * @param strReferenceDate
	 * @param intUpdateSchedule
	 * @param intDependencyKeep
	 * @throws Exception 
	 ************************************************************************************************/
	public void addJobToStart(String _strUserName, String strJobId, boolean blnStartWithDependence, String strConditionFree,
			String strReferenceDate, int intUpdateSchedule, int intDependencyKeep) throws Exception {
		// Only the first request for a job ID is kept; later requests for the same ID are ignored
		// while the entry remains. The value joins six fields with "||": user, DEPENDENCY or
		// SINGLE, condition, reference date, update schedule and dependency keep. Example: user
		// "u1", dependence true, condition "X", date "R", 1 and 0 give
		// "u1||DEPENDENCY||X||R||1||0".
		if (!mapJobToStart.containsKey(strJobId)) {
			synchronized (this) {
				mapJobToStart.put(String.valueOf(strJobId),
						_strUserName + "||" + (blnStartWithDependence == true ? "DEPENDENCY" : "SINGLE") + "||" + strConditionFree + "||"
								+ String.valueOf(strReferenceDate) + "||" + String.valueOf(intUpdateSchedule) + "||"
								+ String.valueOf(intDependencyKeep));
			}
		}
	}

	/**
	 * Same restart pattern as startMonitorJobActiveCount, applied to the job-to-start monitor. The
	 * old thread is interrupted but not awaited, so both may run at once for a short time.
	 */
	public void startMonitorJobToStart() {
		try {
			if (thrMonitorJobToStart != null && thrMonitorJobToStart.isAlive()) {
				thrMonitorJobToStart.interrupt();
			}
		} catch (Exception ex) {
			logger.error("[startMonitorJobToStart] Error - " + ex.toString());
		}

		try {
			if (thrMonitorJobToStart != null && thrMonitorJobToStart.isAlive()) {
				thrMonitorJobToStart.interrupt();
			}

			thrMonitorJobToStart = new ThreadMonitorJobToStart();
			thrMonitorJobToStart.setName("thrMonitorJobToStart");
			thrMonitorJobToStart.start();
		} catch (Exception ex) {
			logger.error("[startMonitorJobToStart] Error - " + ex.toString());
		}
	}

	/**
	 * Same interrupt-then-replace pattern, applied to the actions monitor thread.
	 */
	public void startActionsMonitor() {
		try {
			if (thrMonitorActions != null && thrMonitorActions.isAlive()) {
				thrMonitorActions.interrupt();
			}
		} catch (Exception ex) {
			logger.error("[starActionstMonitor] Error - " + ex.toString());
		}

		try {
			if (thrMonitorActions != null && thrMonitorActions.isAlive()) {
				thrMonitorActions.interrupt();
			}

			thrMonitorActions = new ThreadActionsMonitor();
			thrMonitorActions.setName("thrActionsMonitor");
			thrMonitorActions.start();
		} catch (Exception ex) {
			logger.error("[startActionsMonitor] Error - " + ex.toString());
		}
	}

	Scheduler sched;
	/**
	 * Read by the restart thread; when false, restartJobsAfterRefresh starts a thread that does
	 * nothing.
	 */
	boolean blnRestartJobAfterRefresh = true;
	/**
	 * Iteration state that killAllJobs stores in fields while it walks the executing jobs.
	 */
	JobExecutionContext jobExeContext;
	Iterator<JobExecutionContext> itDeleteJob;
	
	/**
	 * Stops the jobs that Quartz reports as currently executing. When os.name does not contain
	 * "windows", a helper thread runs first and gets up to about 16 seconds to finish. Then every
	 * running job that is a JiangETLJob has kill() called; other job types are left alone. Every
	 * failure is logged and none is thrown.
	 */
	public void killAllJobs() {
		try {
			List<JobExecutionContext> jobExeContextList = sched.getCurrentlyExecutingJobs();
			logger.info("There are " + jobExeContextList.size() + " jobs running during shutdown.");

			if (!(System.getProperty("os.name").toLowerCase().indexOf("windows") > -1)) {
				try {
					Thread t = new Thread() {
                        @Override
                        public void run() {
                            try {
                                String strPID = "0";

								if (logger != null) {
                                    logger.info("Interrupt PID - " + strPID);
                                } else {
                                    System.out.println("Interrupt PID - " + strPID);
                                }

                                // The kill command is built only for a PID other than -1, 0, this
                                // process's own PID and the MariaDB PID, so those PIDs are never
                                // passed to kill -9.
                                if (strPID == null || strPID.equals("-1")
                                        || strPID.equals("0")
										|| strPID.equals(String.valueOf(launcherJETL.getPID()))
										|| strPID.equals(String.valueOf(launcherJETL.getPIDMariaDB()))) {
                                    // sair do método
                                } else {
                                    String strCommandTmp = "kill -9 " + strPID;
                                    String[] cmdline = {"bash", "-c", strCommandTmp};
                                    if (logger != null) {
                                        logger.info("[interrupt] " + Arrays.toString(cmdline));
                                    } else {
                                        System.out.println("[interrupt] " + Arrays.toString(cmdline));
                                    }
                                    Runtime rt = Runtime.getRuntime();
                                    // Runs the command through bash in the launcher home directory
                                    // and waits for it. A nonzero exit code becomes an exception
                                    // that the catch below logs as a warning.
                                    Process proc = rt.exec(cmdline, null, new File(launcherJETL.getHomeDir()));

                                    int exitVal = proc.waitFor();
                                    if (exitVal != 0) {
                                        Exception ex = new Exception("Process finished with errors !!!");
                                        throw ex;
                                    }

                                    proc.destroy();
                                    if (proc != null) {
                                        try {
                                            proc.destroy();
                                        } catch (Exception e) {
                                        }
                                    }

                                    rt = null;
                                }
                            } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                                if (logger != null) {
                                    logger.warn(ex.toString());
                                } else {
                                    System.out.println(ex.toString());
                                }
                            }
                        }
                    };
					t.start();

					try {
						int countRetry = 0;
						// countRetry runs from 0 to 15, so there are at most 16 sleeps of 1000 ms,
						// and the loop ends early once the helper thread has finished. A helper
						// that is still running after that is not stopped.
						while (countRetry <= 15) {
							if (!t.isAlive()) {
								break;
							}
							countRetry = countRetry + 1;
							SleepUtils sleepUtils = new SleepUtils();
							sleepUtils.sleep(1000);
						}
					} catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
						logger.error("[killAllJobs] Error - " + ex.toString());
					}
				} catch (Exception ex) {
					logger.error("[killAllJobs] Error - " + ex.toString());
				}
			}

			itDeleteJob = jobExeContextList.iterator();
			while (itDeleteJob.hasNext()) {
				jobExeContext = itDeleteJob.next();
				logger.info("[killAllJobs] Checking if instance of Job...");
				// Only JiangETLJob instances have a kill method to call; the job key in toString
				// form is used to look up a display name in mapJob.
				if (jobExeContext.getJobInstance() instanceof JiangETLJob) {
					JiangETLJob job = ((JiangETLJob) jobExeContext.getJobInstance());
					logger.info("[killAllJobs] Trying to kill " + (mapJob.get(jobExeContext.getJobDetail().getKey().toString()) != null
									? mapJob.get(jobExeContext.getJobDetail().getKey().toString())
									: jobExeContext.getJobDetail().getKey().toString()) + "...");
					try {
						// A failure while killing one job is logged, and the loop continues with
						// the remaining jobs.
						job.kill();
					} catch (Exception ex) {
						logger.error("[killAllJobs] Error on interrupting Job "
							+ (mapJob.get(jobExeContext.getJobDetail().getKey().toString()) != null
									? mapJob.get(jobExeContext.getJobDetail().getKey().toString())
									: jobExeContext.getJobDetail().getKey().toString()) + " - " + ex.toString());
					}
				}
			}
		} catch (Exception ex) {
			logger.error("[killAllJobs] Error - " + ex.toString());
		}
	}
}
