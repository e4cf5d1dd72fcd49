/*
 * Drives two background workers against the ETL database. ThreadActionsMonitor polls the
 * pending-action table every half second. It dispatches each row by action type to job control,
 * keytab generation or a server restart, then copies the row with a result message into the
 * history table and deletes it in one commit. ThreadRefresh makes one pass over the active jobs in
 * its shard and reloads each job's schedule through readScheduleConfig. Each worker opens its own
 * connection from mapConnection and stops when its own blnInterrupt flag is set, which its loop
 * checks between rows.
 */
package com.alnora.etl.server.common;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;

@SuppressWarnings("all")
public class JiangETLCronTrigger
{
	/**
	 * Passed unchanged to readScheduleConfig by every refresh thread, for every job it loads.
	 */
	boolean blnRefreshConfig = false;
	/**
	 * A job belongs to the refresh thread whose id equals JOB_ID modulo this value, so with 10 the
	 * useful thread ids run from 0 to 9.
	 */
	int intMaxThreadRefresh = 10; //Define max thread to check in data base if new jobs (or job changes) were informate
	Logger logger = new Logger();
	/**
	 * Connection settings each worker hands to JiangUtils so it can open a connection of its own.
	 */
	HashMap<String, String> mapConnection;
	
	/**
	 * Long-running poller that turns rows of JETL_E_ACTION_PENDING into work and then archives
	 * them, one row per action, in ACTION_ID order.
	 */
	private class ThreadActionsMonitor extends Thread
	{
		boolean blnInterrupt = false;
		String strActionsMonitorParameters = "";
		/**
		 * Shared across loop iterations and never cleared. A row that matches no branch, or has
		 * too few parameters, is archived with the message left by the previous row, or an empty
		 * one if no earlier row set it.
		 */
		String strResultActionsMonitor = "";
		String strSQLHistory = "";
		JiangUtils jUtilsActionsMonitor;
		
		public ThreadActionsMonitor() throws SQLException
		{
			// Built once per thread and reused to get a fresh connection on each poll; an
			// SQLException here stops construction.
			jUtilsActionsMonitor = new JiangUtils(mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, false);
			blnInterrupt = false;
		}

		public void run()
		{			
			try
			{			
				while (!blnInterrupt)
				{			
					try
					{
						// A new connection on every poll; try-with-resources closes it after the
						// batch, even when the batch fails.
						try (Connection connSQLActionsMonitor = jUtilsActionsMonitor.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE, false); )
						{
							// Auto-commit is off so that the history insert and the delete for one
							// action are committed together at the end of its finally block.
							connSQLActionsMonitor.setAutoCommit(false);
							
							Statement stmtActionsMonitor = connSQLActionsMonitor.createStatement();
							String strSQL = "SELECT A.ACTION_ID, A.ACTION_TYPE_ID, A.PARAMETERS, A.CREATED_BY, B.SHDESC ACTION_TYPE FROM JETL_E_ACTION_PENDING A LEFT OUTER JOIN JETL_R_ACTION_TYPE B ON A.ACTION_TYPE_ID = B.ACTION_TYPE_ID";
							strSQL += " ORDER BY A.ACTION_ID";
							
							// Copies the pending row with modifier, time and result message. It
							// must run before the delete below, which removes the source row.
							strSQLHistory = "INSERT INTO JETL_H_ACTION_PENDING (ACTION_ID, ACTION_TYPE_ID, PARAMETERS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, MESSAGE) SELECT ACTION_ID, ACTION_TYPE_ID, PARAMETERS, CREATED_DATE, CREATED_BY, ?, ?, ? FROM JETL_E_ACTION_PENDING WHERE ACTION_ID = ?";
							PreparedStatement pstmtActionsMonitorHistory = connSQLActionsMonitor.prepareStatement(strSQLHistory);							
							String strSQLRemove = "DELETE FROM JETL_E_ACTION_PENDING WHERE ACTION_ID = ?";
							PreparedStatement pstmtActionsMonitorRemove = connSQLActionsMonitor.prepareStatement(strSQLRemove);

							ResultSet rsActionsMonitor = stmtActionsMonitor.executeQuery(strSQL);
							while (rsActionsMonitor.next())
							{
								try
								{
									// Each branch splits PARAMETERS on the separator into
									// key=value segments and takes the text after the first '='.
									// For example, "a=5<<JETL:SEP>>b=7<<JETL:SEP>>c=9" gives "5"
									// for segment 0 and "9" for segment 2. A segment without '=',
									// or a null PARAMETERS, throws; the catch below logs it and
									// the finally block still archives the row.
									if (rsActionsMonitor.getString("ACTION_TYPE") != null && rsActionsMonitor.getString("ACTION_TYPE").equals("START_JOB"))
									{
										strActionsMonitorParameters = rsActionsMonitor.getString("PARAMETERS");
										String[] arrActionsMonitorParameters = strActionsMonitorParameters.split("<<JETL:SEP>>");
										if (arrActionsMonitorParameters.length >= 3)
										{
											// The length check requires segment 1, but this call
											// does not read it.
											strResultActionsMonitor = startJob(rsActionsMonitor.getString("CREATED_BY"), arrActionsMonitorParameters[0].split("=")[1], arrActionsMonitorParameters[2].split("=")[1]);
										}
									}
									else if (rsActionsMonitor.getString("ACTION_TYPE") != null && rsActionsMonitor.getString("ACTION_TYPE").equals("START_JOB_WITH_DEPENDENCIES"))
									{
										strActionsMonitorParameters = rsActionsMonitor.getString("PARAMETERS");
										String[] arrActionsMonitorParameters = strActionsMonitorParameters.split("<<JETL:SEP>>");
										if (arrActionsMonitorParameters.length >= 6)
										{
											// Segments 4 and 5 must parse as integers; a
											// NumberFormatException falls through to the row's
											// catch.
											strResultActionsMonitor = startJobDependencies(rsActionsMonitor.getString("CREATED_BY"), arrActionsMonitorParameters[0].split("=")[1], "false", arrActionsMonitorParameters[2].split("=")[1], Integer.parseInt(arrActionsMonitorParameters[4].split("=")[1]), Integer.parseInt(arrActionsMonitorParameters[5].split("=")[1]));
										}
									}
									else if (rsActionsMonitor.getString("ACTION_TYPE") != null && rsActionsMonitor.getString("ACTION_TYPE").equals("STOP_JOB"))
									{
										strActionsMonitorParameters = rsActionsMonitor.getString("PARAMETERS");
										String[] arrActionsMonitorParameters = strActionsMonitorParameters.split("<<JETL:SEP>>");
										if (arrActionsMonitorParameters.length >= 2)
										{
											strResultActionsMonitor = stopJob(rsActionsMonitor.getString("CREATED_BY"), arrActionsMonitorParameters[0].split("=")[1], true, true);
										}
									}
									else if (rsActionsMonitor.getString("ACTION_TYPE") != null && rsActionsMonitor.getString("ACTION_TYPE").equals("RELEASE_CONDITION"))
									{
										strActionsMonitorParameters = rsActionsMonitor.getString("PARAMETERS");
										String[] arrActionsMonitorParameters = strActionsMonitorParameters.split("<<JETL:SEP>>");
										if (arrActionsMonitorParameters.length >= 3)
										{
											// Same call as for START_JOB_WITH_DEPENDENCIES, but
											// with the flag "true" and both counts fixed at 1.
											strResultActionsMonitor = startJobDependencies(rsActionsMonitor.getString("CREATED_BY"), arrActionsMonitorParameters[0].split("=")[1], "true", arrActionsMonitorParameters[2].split("=")[1], 1, 1);
										}
									}
									else if (rsActionsMonitor.getString("ACTION_TYPE") != null && rsActionsMonitor.getString("ACTION_TYPE").equals("GENERATE_KEYTAB"))
									{
										strActionsMonitorParameters = rsActionsMonitor.getString("PARAMETERS");
										String[] arrActionsMonitorParameters = strActionsMonitorParameters.split("<<JETL:SEP>>");
										if (arrActionsMonitorParameters.length >= 3)
										{
											JiangUtilsV2 jUtilsKeyTab = new JiangUtilsV2(JiangETLMultiServer.mapConnection, rsActionsMonitor.getString("CREATED_BY"), true, JiangETLMultiServer.strHomeDir, logger);
											try
											{
												// Here each segment has its literal key prefix
												// stripped instead of being split on '='. The
												// password is decrypted before use, and the keytab
												// file is written to the tmp folder under the home
												// directory.
												jUtilsKeyTab.generateKeyTab(arrActionsMonitorParameters[1].replace("KEYTABUSER=", ""), launcherJETL.getEncryptDecrypt().decrypt(arrActionsMonitorParameters[2].replace("KEYTABPASSWORD=", "")), JiangETLMultiServer.strHomeDir + "/tmp/" + arrActionsMonitorParameters[3].replace("KEYTABNAME=", ""));
												strResultActionsMonitor = "Keytab was generated successfully!";
											}
											catch (Exception ex)
											{
												strResultActionsMonitor = "Error - " + ex.toString();
											}
										}
									}
									else if (rsActionsMonitor.getString("ACTION_TYPE") != null && rsActionsMonitor.getString("ACTION_TYPE").equals("RESTART_WEBSERVER"))
									{
										strActionsMonitorParameters = rsActionsMonitor.getString("PARAMETERS");
										try
										{
											logger.info("Shutting down Tomcat...");
											// A live web server thread is interrupted and its
											// reference cleared, then given one second before the
											// new start. Otherwise the server is simply started.
											if (JiangETLMultiServer.thrWebServer != null && JiangETLMultiServer.thrWebServer.isAlive())
											{
												JiangETLMultiServer.thrWebServer.interrupt();
												JiangETLMultiServer.thrWebServer = null;
												logger.info("Servidor Tomcat interrompido com sucesso !!!");

												Thread.sleep(1000);
												
												JiangETLMultiServer.startWebServer();
												logger.info("Webserver was restarted successfully !!!");
											}
											else
											{
												JiangETLMultiServer.startWebServer();
												logger.info("Webserver was restarted successfully !!!");
											}
											strResultActionsMonitor = "Webserver was restarted successfully!";
										}
										catch (Exception ex)
										{
											strResultActionsMonitor = "Error - " + ex.toString();
										}
									}
									else if (rsActionsMonitor.getString("ACTION_TYPE") != null && rsActionsMonitor.getString("ACTION_TYPE").equals("RELOAD_THREAD_SOCKET"))
									{
										strActionsMonitorParameters = rsActionsMonitor.getString("PARAMETERS");
										try 
										{
											logger.info("Refresh all socket threads...");
											// A failure here is only recorded as the action's
											// message; polling carries on.
											JiangETLMultiServer.restartAllMultiServerThreads();
											
											logger.info("Refresh all socket threads finished successfully !!!");
											strResultActionsMonitor = "Refresh all socket threads finished successfully!";
										}
										catch (Exception ex)
										{
											strResultActionsMonitor = "Error - " + ex.toString();
										}
									}
									else if (rsActionsMonitor.getString("ACTION_TYPE") != null && rsActionsMonitor.getString("ACTION_TYPE").equals("RELOAD_THREAD_JOBCHANGED"))
									{
										strActionsMonitorParameters = rsActionsMonitor.getString("PARAMETERS");
										try 
										{
											logger.info("Refresh Job Changed thread...");
											// Reached through the static cronTrigger of
											// JiangETLMultiServerCronTriggerThread, not through
											// this instance.
											JiangETLMultiServerCronTriggerThread.cronTrigger.startMonitorJobChanged();
											
											logger.info("Refresh Job Changed thread finished successfully !!!");
											strResultActionsMonitor = "Refresh Job Changed thread finished successfully!";
										}
										catch (Exception ex)
										{
											strResultActionsMonitor = "Error - " + ex.toString();
										}
									}
									else if (rsActionsMonitor.getString("ACTION_TYPE") != null && rsActionsMonitor.getString("ACTION_TYPE").equals("RESTART_CACHESERVER"))
									{
										strActionsMonitorParameters = rsActionsMonitor.getString("PARAMETERS");
										try
										{
											logger.info("Shutting Cache Job Workflow Server...");
											// Same stop, wait one second and start sequence as the
											// web server branch.
											if (JiangETLMultiServer.thrServerJobWorkflow != null && JiangETLMultiServer.thrServerJobWorkflow.isAlive())
											{
												JiangETLMultiServer.thrServerJobWorkflow.interrupt();
												JiangETLMultiServer.thrServerJobWorkflow = null;
												logger.info("Cache Job Workflow Server was stopped successfully !!!");

												Thread.sleep(1000);
												
												JiangETLMultiServer.startServerJobWorkflow();
												logger.info("Cache Job Workflow Server was restarted successfully !!!");
											}
											else
											{
												JiangETLMultiServer.startServerJobWorkflow();
												logger.info("Cache Job Workflow Server was restarted successfully !!!");
											}
											strResultActionsMonitor = "Cache Job Workflow Server was restarted successfully!";
										}
										catch (Exception ex)
										{
											strResultActionsMonitor = "Error - " + ex.toString();
										}
									}
								}
								catch (Exception ex)
								{
									// An error in one action stops neither the loop nor archiving;
									// the finally block still records and removes the row.
									logger.error("[ThreadMonitorActions] Error - " + ex.toString());
								}
								finally
								{
									// Runs for every row read, matched or not. No action stays
									// queued after being read, unless these statements themselves
									// fail, and the outer catch logs that.
									pstmtActionsMonitorHistory.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis())); //MODIFIED_DATE
									pstmtActionsMonitorHistory.setString(2, JiangETLMultiServer.strUserName); //MODIFIED_BY
									pstmtActionsMonitorHistory.setString(3, strResultActionsMonitor); //MESSAGE
									pstmtActionsMonitorHistory.setInt(4, rsActionsMonitor.getInt("ACTION_ID")); //ACTION_ID
									
									pstmtActionsMonitorHistory.executeUpdate();
									
									//Remove actions from JETL_E_ACTION_PENDING to another table on history...JETL_H_ACTION_PENDING
									pstmtActionsMonitorRemove.setInt(1, rsActionsMonitor.getInt("ACTION_ID"));
									pstmtActionsMonitorRemove.executeUpdate();
									
									//Commit processed actions
									connSQLActionsMonitor.commit();
								}
								
								// Checked only after the commit, so a stop request never leaves an
								// action half archived.
								if (blnInterrupt)
								{
									break;
								}
							}
							rsActionsMonitor.close();
							rsActionsMonitor = null;
							stmtActionsMonitor.close();
							stmtActionsMonitor = null;
						}						
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						logger.error("[ThreadMonitorActions] Error - " + ex.toString());
					}

					// Also reached after an error, so a failing database is retried every half
					// second.
					sleep (500); //Poll pending actions every 0.5 second
				}
			}
			catch (InterruptedException ex)
			{
				// Only sleep can throw this here, so the thread ends quietly between polls.
				logger.info("ThreadMonitorActions was interrupted.");
			}
			catch (Exception ex)
			{
				// Any other exception that escapes ends run after the stop flag is set.
				logger.error("Error - " + ex.toString());
				interrupt();
			}
		}
		
		/**
		 * This override does not call super.interrupt(), so a sleeping worker is not woken; run
		 * stops the next time it checks blnInterrupt. The one-second sleep pauses the thread that
		 * calls interrupt, not this worker.
		 */
		public void interrupt()
		{
			try
			{
				blnInterrupt = true;

				sleep(1000); //Aguarda um segundo
			}
			catch (Exception ex)
			{
				logger.error("Error - " + ex.toString());
				interrupt();
			}
		}
	}
	
	/**
	 * One-shot loader for one shard of active jobs. run makes a single pass, pauses one second and
	 * ends.
	 */
	private class ThreadRefresh extends Thread
	{
		boolean blnInterrupt = false;
		/**
		 * With -1 and non-negative job ids no row matches, so setThreadId must be called before
		 * start.
		 */
		int intThreadId = -1;
		
		public ThreadRefresh() throws SQLException
		{
			blnInterrupt = false;
		}
		
		public void setThreadId(int _intThreadId)
		{
			intThreadId = _intThreadId;
		}
		
		public void run()
		{
			try
			{
				// Created inside run, so each pass builds its own utilities and connection.
				JiangUtils jUtilsThreadRefresh = new JiangUtils(mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, false);
				try
				{
					try (Connection connSQLThreadRefresh = jUtilsThreadRefresh.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE, false); )
					{
						connSQLThreadRefresh.setAutoCommit(false);
						
						Statement stmtThreadsRefresh = connSQLThreadRefresh.createStatement();
						String strSQL = "SELECT  A.JOB_ID,";
						strSQL += " A.JOB_NAME,";
						strSQL += " A.JOB_GROUP_ID,";
						strSQL += " B.SHDESC JOB_GROUP,";
						strSQL += " C.SHDESC JOB_TYPE,";
						strSQL += " A.SCHEDULE,";							
						strSQL += " A.FLG_KEEP_RUNNING_REFRESH,";
						strSQL += " A.JVM_SETTINGS";
						strSQL += " FROM JETL_T_JOB A";
						strSQL += " INNER JOIN JETL_R_JOB_GROUP B";
						strSQL += " ON A.JOB_GROUP_ID = B.JOB_GROUP_ID";
						strSQL += " INNER JOIN JETL_R_JOB_TYPE C";
						strSQL += " ON A.JOB_TYPE_ID = C.JOB_TYPE_ID";
						strSQL += " LEFT OUTER JOIN JETL_T_CONNECTION D";
						strSQL += " ON A.CONNECTION_ID = D.CONNECTION_ID";
						// Only jobs whose FG_ATV is 'S' are loaded.
						strSQL += " WHERE A.FG_ATV = 'S'";
						// With 10 shards, for example, JOB_ID 23 is loaded by thread 3 and JOB_ID
						// 30 by thread 0.
						strSQL += " AND MOD(A.JOB_ID,'" + intMaxThreadRefresh + "') = '" + intThreadId + "'";
						strSQL += " /*AND A.JOB_GROUP_ID = '246'*/";
						strSQL += " ORDER BY 1";

						ResultSet rsThreadRefresh = stmtThreadsRefresh.executeQuery(strSQL); 
						int intCountRecord = 0;
						// The flag is checked before each fetch and after each job, so a stop
						// request takes effect at a job boundary.
						while (rsThreadRefresh.next() && !blnInterrupt)
						{
							try
							{
								// A failing job is logged and skipped, so one bad schedule does
								// not stop the rest of the shard.
								readScheduleConfig(rsThreadRefresh.getString("JOB_ID"), false, false, false, "", new HashMap<>(), blnRefreshConfig, 3, 1, "", "", false);									
							}
							catch (Exception ex)
							{
								logger.error("[ThreadMonitorActions] Error - " + ex.toString());
							}
	
							intCountRecord++;
	
							// The count is per thread and covers failed jobs too, since it grows
							// after the catch.
							logger.debug("Thread[" + intThreadId + "] - " + intCountRecord + " Jobs loaded.");
	
							if (blnInterrupt)
							{
								break;
							}
						}
						rsThreadRefresh.close();
						rsThreadRefresh = null;
						stmtThreadsRefresh.close();
						stmtThreadsRefresh = null;
					}
				}
				catch (Exception ex)
				{
					logger.error("[ThreadRefresh] Error - " + ex.toString());
				}
										
				// Runs once after the pass, even when the query failed, before run returns.
				sleep (1000);
			}
			catch (InterruptedException ex)
			{
				logger.info("ThreadRefresh was interrupted.");
			}
			catch (Exception ex)
			{
				logger.error("Error - " + ex.toString());
				interrupt();
			}
		}
		
		/**
		 * Same behaviour as the monitor's interrupt: only the flag is set and the caller is paused
		 * for one second.
		 */
		public void interrupt()
		{
			try
			{
				blnInterrupt = true;

				sleep(1000); //Aguarda um segundo
			}
			catch (Exception ex)
			{
				logger.error("Error - " + ex.toString());
				interrupt();
			}
		}
	}
	
}
