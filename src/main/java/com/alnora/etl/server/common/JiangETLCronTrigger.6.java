/*
 * Refreshes a running Quartz scheduler by stopping ETL jobs and, optionally, scheduling them
 * again, while keeping the job log tables in the database in step. stopAllJobs works in a fixed
 * order. First it marks the log rows of executing jobs as interrupted. Then it interrupts and
 * deletes those jobs, re-registers every JiangETLJobListener with cleared state, and revisits each
 * job id in mapJobKey. Finally it clears stale active log rows. The bookkeeping maps, keyed by job
 * id or by JobKey string, are shared with the rest of the class, and sched, jUtils and
 * mapConnection must be set before the call.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.MailUtils;
import com.alnora.etl.common.SleepUtils;
import com.alnora.etl.common.launcherJETL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.Matcher;
import org.quartz.Scheduler;

/**
 * Holds the scheduler handle and per-job maps that stopAllJobs reads and rewrites during a
 * refresh; readScheduleConfig, checkJobKeepRunningRefresh and checkListenerKeepRunningRefresh are
 * called from here to reschedule jobs and to decide which jobs and listeners survive.
 */
public class JiangETLCronTrigger {
	/**
	 * Source of the executing-job lists, the listener manager and deleteJob calls; stopAllJobs
	 * dereferences it without a null check.
	 */
	Scheduler sched;
   /**
    * When true, keep-running flags are honoured and deleted jobs are handed to readScheduleConfig
    * again; when false, the flags are ignored and every job is deleted and dropped from the maps.
    */
   boolean blnAutoScheduleAfterRefresh = true;

   Logger logger = new Logger();

   /**
    * This instance variable will be used to store the key job.
   */
   volatile HashMap<String, JobKey> mapJobKey = new HashMap<String, JobKey>();

   /**
    * This instance variable will be used to store the keep running on refresh flag of each job.
   */
   volatile HashMap<String, String> mapJobKeepRunningRefresh = new HashMap<String, String>();

   /**
    * This instance variable will be used to checking jobs executed during refresh.
   */
   volatile HashMap<String, String> mapJobKeepDuringRefresh = new HashMap<String, String>();

   /**
    * This instance variable will be used to checking jobs interruped during refresh.
   */
   volatile HashMap<String, String> mapJobInterruptedRefresh = new HashMap<String, String>();

   /**
    * This instance variable will be used to store job listener name.
   */
   volatile HashMap<String, String> mapJobListener = new HashMap<String, String>();

   /**
    * This instance variable will be used to store job name.
   */
   volatile HashMap<String, String> mapJob = new HashMap<String, String>();

   /**
    * This instance variable will be used to store the connection parameters.
   */
	HashMap<String,String> mapConnection;

	/**
	 * This instance variable will be used to store the job execution context.
	*/
	JobExecutionContext jobExeContext;

	/**
	 * This instance variable will be used to store the delete job instance.
	*/
	Iterator<JobExecutionContext> itDeleteJob;

	/**
	 * This instance variable is used to store jUtils instance
	*/
	JiangUtils jUtils;

   /**
    * This method stop all jobs in execution
   */
	public boolean stopAllJobs()  {
      // Returned at the end; nothing below changes it, so the method reports false only through
      // the early returns on a closed-connection error.
      boolean bln_return = true;
      // Loop control for the refresh pass; starts true so the body runs at least once.
      boolean blnJobEmExecucao = true;
		// Shared across all phases and reassigned by each query, so each phase closes it before
		// the next one reuses it.
		ResultSet rs = null;
		Statement stmt = null;
		String strSQL = null;
		// Counts completed passes; it is compared against 10 to decide when to send the refresh
		// warning.
		int qtdVezesLoop = 0;
		// Ensures the e-mail and SMS warning is sent at most once per call, even if more passes
		// follow.
		boolean blnEmailEnviado = false;

		try {
		try {
         //Single pass: the update clause clears the flag at the end of each pass
         for (; blnJobEmExecucao; blnJobEmExecucao = false) {
				// The warning block runs only after ten passes, and only the first time that
				// threshold is reached in this call.
				if (qtdVezesLoop >= 10 && !blnEmailEnviado) {
					blnEmailEnviado = true;
					// Each SMTP setting is read with its own statement and defaults to an empty
					// string when its JETL_U_CONFIG row is missing; the connection is closed by
					// try-with-resources.
					try (Connection connSQLEmail = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
						Statement stmtEmail = connSQLEmail.createStatement();
						strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_WARNING_MAIL'";
						rs = stmtEmail.executeQuery(strSQL);
						if (rs.next()) {
							String strDestinatario = rs.getString("VALUE");
							String strSmtpServer = "";
							String strSmtpServerPort = "";
							String strSmtpServerUser = "";
							String strSmtpServerPassword = "";
							String strDefaultMailSender = "";
							Statement stmtSmtpServer = connSQLEmail.createStatement();
							ResultSet rsSmtpServer = stmtSmtpServer.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER'");
							if (rsSmtpServer.next()) {
								strSmtpServer = rsSmtpServer.getString("VALUE");
							} //End if
							rsSmtpServer.close();
							rsSmtpServer = null;
							stmtSmtpServer.close();
							stmtSmtpServer = null;
							Statement stmtSmtpServerPort = connSQLEmail.createStatement();
							ResultSet rsSmtpServerPort = stmtSmtpServerPort.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER_PORT'");
							if (rsSmtpServerPort.next()) {
								strSmtpServerPort = rsSmtpServerPort.getString("VALUE");
							} //End if
							rsSmtpServerPort.close();
							rsSmtpServerPort = null;
							stmtSmtpServerPort.close();
							stmtSmtpServerPort = null;
							Statement stmtSmtpServerUser = connSQLEmail.createStatement();
							ResultSet rsSmtpServerUser = stmtSmtpServerUser.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER_USER'");
							if (rsSmtpServerUser.next()) {
								strSmtpServerUser = rsSmtpServerUser.getString("VALUE");
							} //End if
							rsSmtpServerUser.close();
							rsSmtpServerUser = null;
							stmtSmtpServerUser.close();
							stmtSmtpServerUser = null;
							Statement stmtSmtpServerPassword = connSQLEmail.createStatement();
							ResultSet rsSmtpServerPassword = stmtSmtpServerPassword.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER_PASSWORD'");
							if (rsSmtpServerPassword.next()) {
								// A stored password is decrypted through launcherJETL's
								// encrypt/decrypt helper; a null value becomes an empty password
								// instead of being passed to decrypt.
								strSmtpServerPassword = (rsSmtpServerPassword.getString("VALUE") != null ? launcherJETL.getEncryptDecrypt().decrypt(rsSmtpServerPassword.getString("VALUE")) : "");
							} //End if
							rsSmtpServerPassword.close();
							rsSmtpServerPassword = null;
							stmtSmtpServerPassword.close();
							stmtSmtpServerPassword = null;
							Statement stmtEmailCountRetry = connSQLEmail.createStatement();
							ResultSet rsEmailCountRetry = stmtEmailCountRetry.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'EMAIL_COUNT_RETRY'");
							// Stays 0 when no EMAIL_COUNT_RETRY row exists, and that 0 is passed
							// straight to enviaEmail.
							int intEmailCountRetry = 0;
							if (rsEmailCountRetry.next()) {
								intEmailCountRetry = rsEmailCountRetry.getInt("VALUE");
							}
							rsEmailCountRetry.close();
							rsEmailCountRetry = null;
							stmtEmailCountRetry.close();
							stmtEmailCountRetry = null;
							Statement stmtDefaultMailSender = connSQLEmail.createStatement();
							ResultSet rsDefaultMailSender = stmtDefaultMailSender.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'DEFAULT_MAIL_SENDER'");
							if (rsDefaultMailSender.next()) {
								strDefaultMailSender = rsDefaultMailSender.getString("VALUE");
							}
							rsDefaultMailSender.close();
							stmtDefaultMailSender.close();
							// Mail goes out only when both the SMTP server and the recipient list
							// are non-empty; the list is split on ';', so "a;b" yields two
							// separate enviaEmail calls.
							if (!strSmtpServer.equals("") && !strDestinatario.equals("")) {
						  		for (String strDestinatarioTmp:strDestinatario.split(";")) {
									MailUtils mailUtils = new MailUtils(JiangETLMultiServer.strHomeDir, false, logger);
									mailUtils.enviaEmail(
														  new StringBuilder().append("[JETL] Refresh do Servidor ").append(mapConnection.get("nome")).append(" - Warning !!! ").toString(),
														  "Problemas durante tentativa refresh do Servidor",
														  strDestinatarioTmp,
														  strSmtpServer,
														  strSmtpServerPort,
														  strSmtpServerUser,
														  strSmtpServerPassword,
														  intEmailCountRetry,
														  strDefaultMailSender
														);
							 	}
						 	}
					 	}
						rs.close();
						rs = null;
						stmtEmail.close();
						stmtEmail = null;
					}

					//SMS
					try (Connection connSQLSMS = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
						// Only SELECTs run on this connection; it is closed by try-with-resources
						// at the end of the block.
						connSQLSMS.setAutoCommit(false);

						Statement stmtSMS = connSQLSMS.createStatement();
						strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_SMS_WARNING'";
						rs = stmtSMS.executeQuery(strSQL);
						if (rs.next()) {
							String strDestinatario = rs.getString("VALUE");
							String strSMSURL = "";
							Statement stmtSMSURL = connSQLSMS.createStatement();
							ResultSet rsSMSURL = stmtSMSURL.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'URL_SMS'");
							if (rsSMSURL.next()) {
								strSMSURL = rsSMSURL.getString("VALUE");
							} //End if
							rsSMSURL.close();
							rsSMSURL = null;
							stmtSMSURL.close();
							stmtSMSURL = null;
							if (!strSMSURL.equals("") && !strDestinatario.equals("")) {
						  		for (String strDestinatarioTmp:strDestinatario.split(";")) {
									// strSMSURL is reassigned above and cannot be captured by the
									// anonymous Runnable, so final copies are made for each
									// recipient.
									final String strDestinatarioTmpFinal = strDestinatarioTmp;
									final String strSMSURLTmp = strSMSURL;
									// Each SMS is sent on its own thread so the refresh does not
									// wait on the SMS URL; failures are only logged inside the
									// thread.
									Thread thrEnviaSMS = new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												jUtils.enviaSMS("JETL - Problems attempting JETL Scheduler refresh" + mapConnection.get("nome") + "."
																		  ,strDestinatarioTmpFinal
																		  ,strSMSURLTmp
																		 );
											} catch (Exception ex) {
												logger.error("Error [enviaSMS] - " +  ex.toString());
											}
										}
									});
									thrEnviaSMS.setName("thrLoadMenuRoot");
									thrEnviaSMS.start();
							 	}
						 	} //end if
					 	}
						rs.close();
						rs = null;
						stmtSMS.close();
						stmtSMS = null;
					}
				}
         	// Cleared before the phases run; the body itself decides nothing from it after this
         	// point.
         	blnJobEmExecucao = false;
            // Fresh maps are assigned for each pass, and the volatile fields publish the new
            // references; any holder of the old map keeps the old contents.
            mapJobKeepDuringRefresh = new HashMap<String, String>();
            mapJobInterruptedRefresh = new HashMap<String, String>();
				logger.info("[JiangETLCronTrigger[stopAllJobs] - Removing all Jobs from Queue...");
				//Remove todos os jobs da fila
				try (Connection connSQLQueue = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
					// This snapshot may differ from the list phase two fetches, because jobs can
					// finish between the two calls.
					List<JobExecutionContext> jobExeContextList = sched.getCurrentlyExecutingJobs();
					logger.info("There are " + jobExeContextList.size() + " jobs running during shutdown.");
					//Remover o job em execução
					strSQL = "SELECT JOB_ID FROM JETL_E_JOB_LOG WHERE STATUS = 1 AND JOB_ID = ? AND FG_ATV = 'S' ORDER BY PSEQ";
					PreparedStatement pstmtQueueList = connSQLQueue.prepareStatement(strSQL);
					// Writes STATUS 4 with the interruption message, the refreshing user and the
					// current time, touching only rows that are still STATUS = 1 and active.
					strSQL = "UPDATE JETL_E_JOB_LOG SET MESSAGE = 'Manual Interruption (JETL)', STATUS = 4, MODIFIED_BY = ?, MODIFIED_DATE = ? WHERE JOB_ID = ? AND STATUS = 1 AND FG_ATV = 'S'";
					PreparedStatement pstmtRemoveQueueList = connSQLQueue.prepareStatement(strSQL);
					// itDeleteJob and jobExeContext are instance fields reused as loop variables,
					// so after this loop they refer to the last executing job.
					for (itDeleteJob = jobExeContextList.iterator(); itDeleteJob.hasNext();) {
						jobExeContext = itDeleteJob.next();
						// Executing jobs that are not JiangETLJob instances are left out of phase
						// one; the condition below also skips jobs whose full JobKey string is in
						// mapJobListener.
						if (jobExeContext.getJobInstance() instanceof JiangETLJob) {
                    	//Verificar se a variável de keep running está definida como S
			   			if ((mapJobKeepRunningRefresh.get(jobExeContext.getJobDetail().getKey().getName().toString()) == null
			   					|| mapJobKeepRunningRefresh.get(jobExeContext.getJobDetail().getKey().getName().toString()).equals("N")
                           || !blnAutoScheduleAfterRefresh
                            )
                          && !mapJobListener.containsKey(jobExeContext.getJobDetail().getKey().toString())) {
                         // Set when some job flagged FLG_KEEP_RUNNING_REFRESH = 'S' is still
                         // pending on this job; the log row of such a job is left untouched.
                         boolean blnKeepRunningRefresh = false;
                     	   try {
                     			//Verificar se o job tem dependência de outro job com o flag de manter o job executando (keep running)
                     			strSQL = "SELECT A.JOB_ID FROM JETL_E_JOB_DEPENDENCY_PENDING A INNER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID  AND B.FLG_KEEP_RUNNING_REFRESH = 'S' WHERE A.JOB_ID_DEPENDENCY = ?";
                     			// Binds the job name as JOB_ID_DEPENDENCY, so it finds jobs that
                     			// wait on this one rather than jobs this one waits on.
                     			try (PreparedStatement pstmt = connSQLQueue.prepareStatement(strSQL);) {
                    				pstmt.setString(1, jobExeContext.getJobDetail().getKey().getName());
                    				rs = pstmt.executeQuery();
                    				if (rs.next()) {
                    					blnKeepRunningRefresh = true;
                    				}
                 					rs.close();
                 					rs = null;
							   	}

                     	   	// Per-job failures land in the catch below and only get logged, so one
                     	   	// bad job does not stop the others from being marked.
                     	   	if (!blnKeepRunningRefresh && jobExeContext.getJobInstance() instanceof JiangETLJob) {
                     	   		JiangETLJob job = (JiangETLJob)jobExeContext.getJobInstance();
									pstmtQueueList.setInt(1, job.getJobIdInt());
									rs = pstmtQueueList.executeQuery();
									// The update and commit happen only when an active STATUS = 1
									// row exists, and each job is committed on its own, so earlier
									// jobs stay marked even if a later one fails.
									if (rs.next()) {
										pstmtRemoveQueueList.setString(1, JiangETLMultiServer.strUserName);
										pstmtRemoveQueueList.setTimestamp(2, new Timestamp(Calendar.getInstance().getTime().getTime()));
										pstmtRemoveQueueList.setInt(3, job.getJobIdInt());
										pstmtRemoveQueueList.executeUpdate();
										connSQLQueue.commit();
									}
									rs.close();
									rs = null;
                     	   	}
					 		 	} catch (Exception ex) {
								logger.info("[JiangETLCronTrigger][stopAllJobs] - Error on Remove from Queue Jobs - " + ex.toString());
					 		}
                   } //End if
               } //End if
					}
					// Both prepared statements are closed here only when the loop finishes without
					// an exception.
					pstmtRemoveQueueList.close();
			 		pstmtRemoveQueueList = null;
					pstmtQueueList.close();
			 		pstmtQueueList = null;
				} catch (Exception ex) {
				logger.info("[JiangETLCronTrigger][stopAllJobs] - Error on Remove from Queue Jobs - " + ex.toString());
				}
				logger.info("[JiangETLCronTrigger[stopAllJobs] - All Jobs have been removed from Queue.");

				logger.info("[JiangETLCronTrigger[stopAllJobs] - Stoping and Reloading all Jobs in Execution ...");
				//Fecha todos os jobs que estão em execução
				try (Connection connSQLExecuting = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
					// Fetched again instead of reusing phase one's list, so jobs that finished in
					// between are not interrupted.
					List<JobExecutionContext> jobExeContextList = sched.getCurrentlyExecutingJobs();
					logger.info("There are " + jobExeContextList.size() + " jobs running during shutdown.");
					// Each job has its own try, so an error on one job is logged and the loop
					// continues, unless the error reports a closed connection.
					for (itDeleteJob = jobExeContextList.iterator(); itDeleteJob.hasNext();) {
						try {
							jobExeContext = itDeleteJob.next();
							logger.info("jobKey - " + jobExeContext.getJobDetail().getKey().getName().toString());
                     //Verificar se a variável de keep running está definida como S
				         if (jobExeContext.getJobInstance() instanceof JiangETLJob
                            && (mapJobKeepRunningRefresh.get(jobExeContext.getJobDetail().getKey().getName().toString()) == null
                            || mapJobKeepRunningRefresh.get(jobExeContext.getJobDetail().getKey().getName().toString()).equals("N")
                            || !blnAutoScheduleAfterRefresh
                            )
                          && !mapJobListener.containsKey(jobExeContext.getJobDetail().getKey().toString())
                               ) {
						         // Same dependency rule as phase one: a job is kept alive while
						         // any keep-running job is pending on it.
						         boolean blnKeepRunningRefresh = false;
			      			   //Verificar se o job tem dependência de outro job com o flag de manter o job executando (keep running)
			      			   strSQL = "SELECT A.JOB_ID FROM JETL_E_JOB_DEPENDENCY_PENDING A INNER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID  AND B.FLG_KEEP_RUNNING_REFRESH = 'S' WHERE A.JOB_ID_DEPENDENCY = ?";
			      			   // This statement is closed by hand right after the read, not by
			      			   // try-with-resources.
			      			   PreparedStatement pstmt = connSQLExecuting.prepareStatement(strSQL);
			      			   pstmt.setString(1, jobExeContext.getJobDetail().getKey().getName());
			      			   rs = pstmt.executeQuery();
			      			   if (rs.next()) {
			      			   	blnKeepRunningRefresh = true;
			      			   }
			      			   rs.close();
			      			   pstmt.close();
			      			   rs = null;
			      			   pstmt = null;
                        // The interrupt attempt has its own try, so deleteJob and rescheduling
                        // still run even if interrupting throws.
                        if (!blnKeepRunningRefresh) {
								try {
									if (jobExeContext.getJobInstance() instanceof JiangETLJob) {
										JiangETLJob job = (JiangETLJob)jobExeContext.getJobInstance();
                                 // Set before interrupt so the job instance carries the name of
                                 // the user performing the refresh.
                                 job.strUserName = JiangETLMultiServer.strUserName;
										logger.info("jobKey will interrupt - " + job.jobKey);
                              	// Rechecks the flag using the job's own jobKey field; interrupt is
                              	// called only when that entry is missing or "N".
                              	if (mapJobKeepRunningRefresh.get(job.jobKey) == null
                                    || mapJobKeepRunningRefresh.get(job.jobKey).equals("N")
                                   ) {
                              		job.interrupt();
                              	}
									}
									logger.info("[JiangETLCronTrigger][stopAllJobs] - Checking job interruption - " +  jobExeContext.getJobDetail().getKey() + "...");
									//Check once if the job is still running
									boolean blnJobRunning = true;
									// The running check is made once, right after interrupt and
									// before the 100 ms sleep, so a job still finishing at that
									// moment counts as running.
									if (blnJobRunning) {
										blnJobRunning = false;
										// A job counts as stopped when its JobKey no longer
										// appears among the scheduler's currently executing jobs.
										List<JobExecutionContext> jobExeContextListTmp = sched.getCurrentlyExecutingJobs();
										for (Iterator<JobExecutionContext> itTmp = jobExeContextListTmp.iterator(); itTmp.hasNext();) {
                            			JobExecutionContext jobExecContext = itTmp.next();
											if (jobExecContext.getJobDetail().getKey().equals(jobExeContext.getJobDetail().getKey())) {
												blnJobRunning = true;
												break;
											}
										}
								    }
                            // Short pause after the check gives the interrupted job time to wind
                            // down before it is deleted.
                            SleepUtils sleepUtils = new SleepUtils();
                            sleepUtils.sleep(100);

            			  	       //Check if the job was stopped successfully
									if(!blnJobRunning) {
										// The display name comes from mapJob when present,
										// otherwise from the JobKey string; the same fallback is
										// used in the later log lines.
										logger.info("Job - " + ((mapJob.get(jobExeContext.getJobDetail().getKey().toString()) != null ? mapJob.get(jobExeContext.getJobDetail().getKey().toString()) : jobExeContext.getJobDetail().getKey().toString())) +  " was interrupted successfully.");
                              	// Only for a job seen as stopped: its active log rows are set to
                              	// 'N' and its pending dependency rows are deleted, with a commit
                              	// after each statement.
                              	try (Connection connSQLDisableLog = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
                              		Statement stmtDisableLog = connSQLDisableLog.createStatement();
                              		strSQL = "UPDATE JETL_E_JOB_LOG SET FG_ATV = 'N' WHERE FG_ATV = 'S' AND JOB_ID = (SELECT JOB_ID FROM JETL_T_JOB WHERE JOB_ID = '" + jobExeContext.getJobDetail().getKey().getName() + "')";
                              		stmtDisableLog = connSQLDisableLog.createStatement();
                              		stmtDisableLog.executeUpdate(strSQL);
                              		connSQLDisableLog.commit();
                         				strSQL = "DELETE FROM JETL_E_JOB_DEPENDENCY_PENDING WHERE JOB_ID = '" + jobExeContext.getJobDetail().getKey().getName() + "'";
                         				stmtDisableLog.executeUpdate(strSQL);
                         				stmtDisableLog.close();
                         				stmtDisableLog = null;
                         				connSQLDisableLog.commit();
                              	}
									}
									// Recorded even when the job still looked like it was running;
									// the map write is done under the instance lock.
									synchronized (this) {
                              	mapJobInterruptedRefresh.put(jobExeContext.getJobDetail().getKey().toString(), (mapJob.get(jobExeContext.getJobDetail().getKey().toString()) != null ? mapJob.get(jobExeContext.getJobDetail().getKey().toString()) : jobExeContext.getJobDetail().getKey().toString()));
                             	} //end sync
                				} catch (Exception ex) {
                					logger.info("[JiangETLCronTrigger][stopAllJobs] - Thread Interrupt - " +  ex.toString());
                				}
									// Deletion happens whether or not the interrupt succeeded.
									logger.info("deleteJob - " + jobExeContext.getJobDetail().getKey());
									// deleteJob's result is only logged; a false result does not
									// stop rescheduling.
									boolean blnStatus = sched.deleteJob(jobExeContext.getJobDetail().getKey());
									if (jobExeContext.getJobInstance() instanceof JiangETLJob) {
                              	logger.info("Deleting job " +  ((mapJob.get(jobExeContext.getJobDetail().getKey().toString()) != null ? mapJob.get(jobExeContext.getJobDetail().getKey().toString()) : jobExeContext.getJobDetail().getKey().toString())) + "...: " + String.valueOf(blnStatus));
                              	// The keep-running entry is dropped before rescheduling, so the
                              	// old flag is not carried into the new registration.
                              	mapJobKeepRunningRefresh.remove(jobExeContext.getJobDetail().getKey().getName());
                                 //Verificar se deve re-schedular os jobs
                                 if (blnAutoScheduleAfterRefresh) {
                                    // Hands the job id back to readScheduleConfig; the same
                                    // argument list is used for every reschedule in this method.
                                    readScheduleConfig(jobExeContext.getJobDetail().getKey().getName(), false, false, false, "", new HashMap<>(), true, 0, 0, "", "", true);
									  	} //End if
									} //End if
                        } //End if
                     } else {
                         // This branch is taken when the job is flagged "S", auto-schedule is on,
                         // and its full key is not a listener entry.
                         logger.info("The Job - " + ((mapJob.get(jobExeContext.getJobDetail().getKey().toString()) != null ? mapJob.get(jobExeContext.getJobDetail().getKey().toString()) : jobExeContext.getJobDetail().getKey().toString())) +  " will not be interrupted because it has the flag to keeping running on refresh (" + mapJobKeepRunningRefresh.get(jobExeContext.getJobDetail().getKey().getName()) + ").");
				       } //End if
	   	    	     } catch (Exception ex) {
	   	       logger.error("Error " + ex.toString());
                     	 logger.info("[JiangETLCronTrigger][stopAllJobs] - Error on reload Job " + jobExeContext.getJobDetail().getKey().getName() + " - " + ex.toString());
                     	 // A closed-connection message aborts the whole refresh with false; any
                     	 // other error is logged and the next job is processed.
                     	 if (ex.toString().indexOf("createStatement() is called on closed connection") > -1) {
							    		return false;
							     }
						    }
				   	}
				} catch (Exception ex) {
					logger.error("Error " + ex.toString());
					logger.info("[JiangETLCronTrigger][stopAllJobs] - Error on Reload Job - " + ex.toString());
					if (ex.toString().indexOf("createStatement() is called on closed connection") > -1) {
						return false;
			     	} //End if
				}
				logger.info("[JiangETLCronTrigger][stopAllJobs] - All Jobs in Execution was Reloaded successfully.");
				//Recarrega todos os listeners
				logger.info("[JiangETLCronTrigger][stopAllJobs] - Cleaning the listeners...");
				// Phase three re-registers listeners so their per-run execution state starts empty
				// after the refresh.
				List<JobListener> listJobListener = sched.getListenerManager().getJobListeners();
				try (Connection connSQLListener = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
					for (JobListener jobListener:listJobListener) {
						try {
							// Listeners whose names begin with "listenerCron" are never removed or
							// reset.
							if (jobListener.getName().startsWith("listenerCron")) {
								continue;
                     } else {
                         // When checkListenerKeepRunningRefresh returns true, the listener stays
                         // registered with its current state.
                         if (checkListenerKeepRunningRefresh(jobListener.getName())) {
                            continue;	//ignora o listener, pois está ativo e deve continuar executando.
                         } //end if
                     } //end if
							if (jobListener instanceof JiangETLJobListener) {
								JiangETLJobListener jobListenerTmp = (JiangETLJobListener)jobListener;
								// The matchers are read before removal so the listener can be
								// added again with exactly the same job matching.
								List<Matcher<JobKey>> matcherTmp = sched.getListenerManager().getJobListenerMatchers(jobListenerTmp.getName());
								sched.getListenerManager().removeJobListener(jobListenerTmp.getName());
								//Clear the executed jobs before adding the listener again
								jobListenerTmp.setJobConditionExecuted(new HashMap<>());
								sched.getListenerManager().addJobListener(jobListenerTmp, matcherTmp);
								stmt = connSQLListener.createStatement();
								// The job id is concatenated into the SQL text, so the query
								// depends on strJobId holding a plain id value.
								strSQL = "SELECT STATUS FROM JETL_E_JOB_LOG WHERE FG_ATV = 'S' AND JOB_ID = '" + jobListenerTmp.strJobId + "'";
								rs = stmt.executeQuery(strSQL);
								if (rs.next()) {
									// Only jobs whose active log row is neither status 3 nor 4 are
									// deleted and rescheduled; status 4 is also the value phase
									// one writes on interruption.
									if (rs.getInt("STATUS") != 3 && rs.getInt("STATUS") != 4) {	//Skip the jobs that have already been run
										logger.info("deleteJob - " + jobListenerTmp.strJobId);
										boolean blnStatus = sched.deleteJob(jobListenerTmp.jobKeyToBeExecuted);
                              logger.info("Deleting job " + jobListenerTmp.strJobId + "...: " + String.valueOf(blnStatus));
                              mapJobKeepRunningRefresh.remove(jobListenerTmp.strJobId);
                              //Verificar se deve re-schedular os jobs
                              if (blnAutoScheduleAfterRefresh) {
                                 readScheduleConfig(jobListenerTmp.strJobId, false, false, false, "", new HashMap<>(), true, 0, 0, "", "", true);
						   		 	} //End if
									} //End if
								} //endif

								// Whatever the status, the listener's job then loses its active
								// log rows and pending dependencies, with a commit after each
								// statement.
								stmt = connSQLListener.createStatement();
								strSQL = "UPDATE JETL_E_JOB_LOG SET FG_ATV = 'N' WHERE FG_ATV = 'S' AND JOB_ID = '" + jobListenerTmp.strJobId + "'";
								stmt = connSQLListener.createStatement();
								stmt.executeUpdate(strSQL);
								connSQLListener.commit();
								strSQL = "DELETE FROM JETL_E_JOB_DEPENDENCY_PENDING WHERE JOB_ID = '" + jobListenerTmp.strJobId + "'";
								stmt.executeUpdate(strSQL);
								connSQLListener.commit();
								stmt.close();
								stmt = null;
							} //End if
							logger.info("[JiangETLCronTrigger][stopAllJobs] - The Listener " + jobListener.getName() + " was reloaded successfully.");
                     blnJobEmExecucao = true;
						} catch (Exception ex) {
							logger.info("[JiangETLCronTrigger][stopAllJobs] - Error on reload listener " + jobListener.getName() + " - " + ex.toString());
							if (ex.toString().indexOf("createStatement() is called on closed connection") > -1) {
								return false;
							} //End if
						} //End try
					}
				} catch (Exception ex) {
					logger.info("[JiangETLCronTrigger][stopAllJobs] - Error on reload listener - " + ex.toString());
					if (ex.toString().indexOf("createStatement() is called on closed connection") > -1) {
						return false;
					} //End if
				}
				logger.info("[JiangETLCronTrigger][stopAllJobs] - All listeners was reloaded.");
				logger.info("[JiangETLCronTrigger][stopAllJobs] - Reloading other jobs...");

				try (Connection connSQLOtherJobs = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
					//Reload existing jobs
					HashMap<String, JobKey> mapJobTmp = (HashMap<String, JobKey>)mapJobKey.clone();
					for (Iterator<String> iterator2 = mapJobTmp.keySet().iterator(); iterator2.hasNext();) {
                  String strJobIdTmp = iterator2.next();
                  try {
                     int qtdJobsExecuted = 0;
                     try {
                        // The executed count from the job's listener, or 0 when there is none, is
                        // what checkJobKeepRunningRefresh receives.
                        if (mapJobListener.containsKey(strJobIdTmp)) {
                           JobListener jobListener = sched.getListenerManager().getJobListener(mapJobListener.get(strJobIdTmp));
                           if (jobListener != null && jobListener instanceof JiangETLJobListener) {
                              qtdJobsExecuted = ((JiangETLJobListener)jobListener).getQtdJobsExecuted();
                           } //end if
                        } //end if
                     } catch (Exception ex) {
                       logger.info("Error - Checking job listener - " + ex.toString());
                       if (ex.toString().indexOf("createStatement() is called on closed connection") > -1) {
                          return false;
                       } //end if
                      } //end try

                     // Keep-running jobs are skipped only while auto-schedule is on; with it off,
                     // every job continues to the delete below.
                     if (checkJobKeepRunningRefresh(strJobIdTmp, qtdJobsExecuted) && blnAutoScheduleAfterRefresh) {
                        continue;	//ignora o job, pois está ativo e deve continuar executando.
							} //end if
                   		// Without auto-schedule the job is deleted from the scheduler here, and
                   		// its map entries are dropped at the end of this iteration.
                   		if (!blnAutoScheduleAfterRefresh) {
									boolean blnStatus = sched.deleteJob(mapJobTmp.get(strJobIdTmp));
									logger.info("Deleting job " +  mapJob.get(strJobIdTmp) + "...: " + String.valueOf(blnStatus));
                      }

							// As in the listener phase, only statuses other than 3 and 4 get
							// rescheduled.
							stmt = connSQLOtherJobs.createStatement();
							strSQL = "SELECT STATUS FROM JETL_E_JOB_LOG WHERE FG_ATV = 'S' AND JOB_ID = '" + strJobIdTmp + "'";
							rs = stmt.executeQuery(strSQL);
							if (rs.next()) {
								if (rs.getInt("STATUS") != 3 && rs.getInt("STATUS") != 4) {	//Skip the jobs that have already been run
                           mapJobKeepRunningRefresh.remove(strJobIdTmp);
                           //Verificar se deve re-schedular os jobs
                           if (blnAutoScheduleAfterRefresh) {
                              readScheduleConfig(strJobIdTmp, false, false, false, "", new HashMap<>(), true, 0, 0, "", "", true);
								   } //End if
						  		} //End if
							} //End if

							stmt = connSQLOtherJobs.createStatement();
							// The active log rows and pending dependencies are cleared for every
							// job that was not skipped, whether or not it was rescheduled.
							strSQL = "UPDATE JETL_E_JOB_LOG SET FG_ATV = 'N' WHERE FG_ATV = 'S' AND JOB_ID = '" + strJobIdTmp + "'";
							stmt.executeUpdate(strSQL);
							connSQLOtherJobs.commit();
							strSQL = "DELETE FROM JETL_E_JOB_DEPENDENCY_PENDING WHERE JOB_ID = '" + strJobIdTmp + "'";
							stmt.executeUpdate(strSQL);
							stmt.close();
							stmt = null;
                     connSQLOtherJobs.commit();
	                  // With auto-schedule off, the job disappears from all four maps, so
	                  // mapJobKey is empty once the loop ends.
	                  if (!blnAutoScheduleAfterRefresh) {
							mapJobKey.remove(strJobIdTmp);
							mapJob.remove(strJobIdTmp);
							mapJobListener.remove(strJobIdTmp);
                     mapJobKeepRunningRefresh.remove(strJobIdTmp);
							logger.info("Job " + strJobIdTmp + " was reloaded successfully.");
	                  } //end if
                  } catch (Exception ex) {
	                  logger.info("Error on delete Job " + strJobIdTmp + " - " + ex.toString());
	                  if (ex.toString().indexOf("createStatement() is called on closed connection") > -1) {
	                     return false;
	                  }
                  } //end try
              	} //end for
            } catch (Exception ex) {
	            logger.info("Error on delete other Jobs - " + ex.toString());
	            if (ex.toString().indexOf("createStatement() is called on closed connection") > -1) {
						return false;
					} //End if
            }
				logger.info("[JiangETLCronTrigger][stopAllJobs] - All other jobs was reloaded.");

				logger.info("[JiangETLCronTrigger][stopAllJobs] - Clear active logs...");
				// Final cleanup deactivates active log rows of jobs whose JETL_T_JOB row is marked
				// inactive.
				try (Connection connSQLLog = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
					stmt = connSQLLog.createStatement();
					strSQL = "UPDATE JETL_E_JOB_LOG SET FG_ATV = 'N' WHERE FG_ATV = 'S' AND JOB_ID IN (SELECT JOB_ID FROM JETL_T_JOB B WHERE B.FG_ATV = 'N')";
					stmt = connSQLLog.createStatement();
					stmt.executeUpdate(strSQL);
					connSQLLog.commit();
				} catch (Exception ex) {
					logger.info("[JiangETLCronTrigger][stopAllJobs] - Error on reload listener - " + ex.toString());
					if (ex.toString().indexOf("createStatement() is called on closed connection") > -1) {
						return false;
			     	} //End if
				} //End try
				logger.info("[JiangETLCronTrigger][stopAllJobs] - Clear active logs ");
				// Counted once per completed pass; this is the value the warning check at the top
				// of the loop compares against 10.
				qtdVezesLoop++;
		  	} //End loop
      } catch (Exception ex) {
	      logger.info("[JiangETLCronTrigger][stopAllJobs] -  Error - " + ex.toString());
	      if (ex.toString().indexOf("createStatement() is called on closed connection") > -1) {
			   return false;
        } //End if
      } //End try
      // Reached after a full pass when no closed-connection error caused an early return.
      return bln_return;
		} catch (Throwable thrown) {
			// Any Throwable escaping the body is handed to rethrow$, and whatever it returns is
			// thrown from here.
			throw rethrow$(thrown);
		}
   }
}
