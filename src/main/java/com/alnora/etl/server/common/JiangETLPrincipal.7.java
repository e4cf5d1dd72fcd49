package com.alnora.etl.server.common;

import com.alnora.etl.common.JiangUtilsV2;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class JiangETLPrincipal {
	long startTime, endTime, elapsed, startTimeIdle;
	boolean blnInExecution = false;
	String strJobName = "";
	HashMap<String, String> mapDestinyConnection = new HashMap<String, String>();
	thrManagerTimeout thrManagerTimeout;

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

}
