package com.alnora.etl.server.common;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.SleepUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import org.quartz.JobKey;

public class JiangETLCronTrigger {
	/**
	 * Logger shared by the change thread for its progress and error lines.
	 */
	Logger	logger							= new Logger();

	/**
	 * These three maps are keyed by job id, and the change thread removes a job's entry from all
	 * of them together so they stay in step for that job.
	 */
	volatile HashMap<String, JobKey>	mapJobKey				= new HashMap<String, JobKey>();
	volatile HashMap<String, String>	mapJobKeepRunningRefresh	= new HashMap<String, String>();
																
	volatile HashMap<String, String>	mapJobListener			= new HashMap<String, String>();

	/**
	 * Holds the job group ids already handed to loadJobWorkflow. The shown code only adds to it
	 * and checks it first, so each group id triggers loadJobWorkflow at most once.
	 */
	ArrayList<String>					lstJobGroupLoaded		= new ArrayList<String>();

	/**
	 * Passed to every jUtils.getConnection call in run(), so it and jUtils must be assigned before
	 * any ThreadJobChanged starts.
	 */
	HashMap<String, String>				mapConnection;
	JiangUtils							jUtils;
	
	// Stops a changed or removed job, clears its pending dependencies and reloads its job group.
	private class ThreadJobChanged extends Thread {
		/**
		 * Both start empty, so setJobChanged must be called before start(). With an empty value,
		 * "".split("\\|\\|") gives one element, and reading index 1 throws; the outer catch in
		 * run() then logs it.
		 */
		String strJobChangedTmp				= "";
		String strJobChangedValuetmp		= "";
		public ThreadJobChanged() throws SQLException {
		}
		
		/**
		 * The value is expected as "A||B". Part A goes to stopJob as its first argument. Part B is
		 * either "0", meaning look up strJobChanged itself, or another job id to look up: "X||0"
		 * queries strJobChanged, while "X||42" queries job 42.
		 */
		public void setJobChanged(String strJobChanged, String strJobChangedValue) {
			strJobChangedTmp		= strJobChanged;
			strJobChangedValuetmp	= strJobChangedValue;
		}
		@Override
		public void run() {
			Connection		connSQLJobChange		= null;
			try {
				// Auto-commit is off, so each DELETE below only takes effect through the explicit
				// commit that follows it.
				connSQLJobChange = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
				connSQLJobChange.setAutoCommit(false);
				
				PreparedStatement stmtJobChanged 		= null;
				String strSQL					= "";
				String strJobIdParam			= "";
				
				// Both branches run the same query; only the bound job id differs.
				if(strJobChangedValuetmp.split("\\|\\|")[1].equals("0")) { 
					strSQL 	= "SELECT JOB_ID, JOB_NAME, FLG_KEEP_RUNNING_REFRESH, JOB_GROUP_ID FROM JETL_T_JOB WHERE JOB_ID = ? AND FG_ATV = 'S'";
					strJobIdParam = strJobChangedTmp;
				}
				else {
					strSQL 	= "SELECT JOB_ID, JOB_NAME, FLG_KEEP_RUNNING_REFRESH, JOB_GROUP_ID FROM JETL_T_JOB WHERE JOB_ID = ? AND FG_ATV = 'S'";
					strJobIdParam = strJobChangedValuetmp.split("\\|\\|")[1];
				}
				stmtJobChanged = connSQLJobChange.prepareStatement(strSQL);
				stmtJobChanged.setString(1, strJobIdParam);
				ResultSet rsConexaoJobChanged 	= stmtJobChanged.executeQuery();
				// A row means the looked-up job still exists with FG_ATV = 'S' and is handled as
				// changed; no row sends it down the removed path.
				if(rsConexaoJobChanged.next()) {
					logger.info("[ThreadJobChanged] Deleting Job " + strJobChangedTmp + " because it was changed...");
					// The changed path passes false, true as the last two stopJob arguments, while
					// the removed path passes false, false.
					String strResultStopJob = stopJob(strJobChangedValuetmp.split("\\|\\|")[0], strJobChangedTmp, false, true);
					logger.info("[ThreadJobChanged] Interruption result of Job " + strJobChangedTmp + ": " + strResultStopJob);
					
					// If removal throws, the catch repeats the same removals while holding this
					// thread object's lock.
					try { 
						mapJobKey.remove(strJobChangedTmp);
						mapJobListener.remove(strJobChangedTmp);
						mapJobKeepRunningRefresh.remove(strJobChangedTmp);
					} catch (Exception ex) {
						synchronized (this) {
							mapJobKey.remove(strJobChangedTmp);
							mapJobListener.remove(strJobChangedTmp);
							mapJobKeepRunningRefresh.remove(strJobChangedTmp);
						}
					}

					// Reconnects if the connection has closed, retrying once after a 5 second
					// sleep; a second failure propagates to the outer catch and ends the run.
					if (connSQLJobChange == null || connSQLJobChange.isClosed()) { 
						try {
							connSQLJobChange = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
						} catch (Exception ex) {
							logger.error(ex.toString() + " - sleep for 5 seconds to retry...");
							SleepUtils sleepUtils	 = new SleepUtils();
							sleepUtils.sleep(5000);
							connSQLJobChange = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
						}
					}

					// Pending dependency rows are deleted by strJobChangedTmp, even when the
					// lookup above used the id from the value's second part.
					strSQL = "DELETE FROM JETL_E_JOB_DEPENDENCY_PENDING WHERE JOB_ID = ?";
					PreparedStatement stmtJobChangedDependency = null;
					// If preparing fails, a fresh connection is opened (with the same single
					// delayed retry) and the statement is prepared once more.
					try {
						stmtJobChangedDependency = connSQLJobChange.prepareStatement(strSQL);
					} catch (Exception ex) {
						try {
							connSQLJobChange = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
						} catch (Exception ex2) {
							logger.error(ex.toString() + " - sleep for 5 seconds to retry...");
							SleepUtils sleepUtils	 = new SleepUtils();
							sleepUtils.sleep(5000);
							connSQLJobChange = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
						}
						stmtJobChangedDependency = connSQLJobChange.prepareStatement(strSQL);
					}
					stmtJobChangedDependency.setString(1, strJobChangedTmp);
					stmtJobChangedDependency.execute();
					// Needed because auto-commit is off; without it the delete would not take
					// effect.
					connSQLJobChange.commit();
					stmtJobChangedDependency.close();
					stmtJobChangedDependency = null;

					// Uses the JOB_ID from the lookup row, so in the "X||42" case this is 42, not
					// strJobChangedTmp.
					JiangETLMultiServerCronTriggerThread.cronTrigger.readScheduleConfig	(	rsConexaoJobChanged.getString("JOB_ID"), 
																					false, 
																					false, 
																					false,
																					"", 
																					new HashMap<>(),
																					true,
																					0,
																					0,
																					"",
																					"",
																					true);

					// Check-then-add keeps a group from being loaded twice. The same JOB_GROUP_ID
					// column is read both as a string and as an int for loadJobWorkflow.
					if(!lstJobGroupLoaded.contains(rsConexaoJobChanged.getString("JOB_GROUP_ID"))) { 
						lstJobGroupLoaded.add(rsConexaoJobChanged.getString("JOB_GROUP_ID"));
						
						loadJobWorkflow(rsConexaoJobChanged.getString("JOB_GROUP_ID"), "JETLADM", rsConexaoJobChanged.getInt("JOB_GROUP_ID"));
					}

				} else { 
					logger.info("[ThreadJobChanged] Removendo o Job " + strJobChangedTmp + " pois foi excluido...");
					String strResultStopJob = stopJob(strJobChangedValuetmp.split("\\|\\|")[0], strJobChangedTmp, false, false);
					logger.info("[ThreadJobChanged] Interruption result of Job " + strJobChangedTmp + ": " + strResultStopJob);
					
					strSQL = "DELETE FROM JETL_E_JOB_DEPENDENCY_PENDING WHERE JOB_ID = ?";

					// Same reconnect-with-one-delayed-retry pattern as in the changed path.
					if (connSQLJobChange == null || connSQLJobChange.isClosed()) { 
						try {
							connSQLJobChange = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
						} catch (Exception ex) {
							logger.error(ex.toString() + " - sleep for 5 seconds to retry...");
							SleepUtils sleepUtils	 = new SleepUtils();
							sleepUtils.sleep(5000);
							connSQLJobChange = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
						}
					}

					PreparedStatement stmtJobChangedDependency = null;
					try {
						stmtJobChangedDependency = connSQLJobChange.prepareStatement(strSQL);
					} catch (Exception ex) {
						try {
							connSQLJobChange = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
						} catch (Exception ex2) {
							logger.error(ex.toString() + " - sleep for 5 seconds to retry...");
							SleepUtils sleepUtils	 = new SleepUtils();
							sleepUtils.sleep(5000);
							connSQLJobChange = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
						}
						stmtJobChangedDependency = connSQLJobChange.prepareStatement(strSQL);
					}
					stmtJobChangedDependency.setString(1, strJobChangedTmp);
					stmtJobChangedDependency.execute();
					connSQLJobChange.commit();
					stmtJobChangedDependency.close();
					stmtJobChangedDependency = null;
					
					// Looks up the group of the removed id in JETL_T_JOB without the FG_ATV
					// filter, so inactive jobs still yield their group here.
					strSQL = "SELECT JOB_GROUP_ID FROM JETL_T_JOB WHERE JOB_ID = ?";
					try {
						stmtJobChangedDependency = connSQLJobChange.prepareStatement(strSQL);
					} catch (Exception ex) {
						try {
							connSQLJobChange = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
						} catch (Exception ex2) {
							logger.error(ex.toString() + " - sleep for 5 seconds to retry...");
							SleepUtils sleepUtils	 = new SleepUtils();
							sleepUtils.sleep(5000);
							connSQLJobChange = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
						}
						stmtJobChangedDependency = connSQLJobChange.prepareStatement(strSQL);
					}
					stmtJobChangedDependency.setString(1, strJobChangedTmp);
					ResultSet rsConexaoJobChangedRemoved 	= stmtJobChangedDependency.executeQuery();
					// When a group is found, it is loaded only if not already in
					// lstJobGroupLoaded, then the result set and statement are closed.
					if(rsConexaoJobChangedRemoved.next()) {
						if(!lstJobGroupLoaded.contains(rsConexaoJobChangedRemoved.getString("JOB_GROUP_ID"))) { 
							lstJobGroupLoaded.add(rsConexaoJobChangedRemoved.getString("JOB_GROUP_ID"));
							
							loadJobWorkflow(rsConexaoJobChangedRemoved.getString("JOB_GROUP_ID"), "JETLADM", rsConexaoJobChangedRemoved.getInt("JOB_GROUP_ID"));
						}
						rsConexaoJobChangedRemoved.close();
						rsConexaoJobChangedRemoved = null;
						stmtJobChangedDependency.close();
						stmtJobChangedDependency = null;
					} else { 
						// Fallback when the job row is gone: ROW_NUMBER ordered by MODIFIED_DATE
						// descending picks the single most recent history row, and ROWN = 1 keeps
						// only it.
						strSQL = "SELECT JOB_GROUP_ID FROM (SELECT JOB_GROUP_ID, ROW_NUMBER() OVER (ORDER BY MODIFIED_DATE DESC) ROWN FROM JETL_H_JOB WHERE JOB_ID = ?) A WHERE ROWN = 1";
						try {
							stmtJobChangedDependency = connSQLJobChange.prepareStatement(strSQL);
						} catch (Exception ex) {
							try {
								connSQLJobChange = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
							} catch (Exception ex2) {
								logger.error(ex.toString() + " - sleep for 5 seconds to retry...");
								SleepUtils sleepUtils	 = new SleepUtils();
								sleepUtils.sleep(5000);
								connSQLJobChange = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
							}
							stmtJobChangedDependency = connSQLJobChange.prepareStatement(strSQL);
						}
						stmtJobChangedDependency.setString(1, strJobChangedTmp);
						rsConexaoJobChangedRemoved 	= stmtJobChangedDependency.executeQuery();
						// If the job is in neither table, no group is reloaded and run() continues
						// to the cleanup below.
						if(rsConexaoJobChangedRemoved.next()) {
							if(!lstJobGroupLoaded.contains(rsConexaoJobChangedRemoved.getString("JOB_GROUP_ID"))) { 
								lstJobGroupLoaded.add(rsConexaoJobChangedRemoved.getString("JOB_GROUP_ID"));
								
								loadJobWorkflow(rsConexaoJobChangedRemoved.getString("JOB_GROUP_ID"), "JETLADM", rsConexaoJobChangedRemoved.getInt("JOB_GROUP_ID"));
							}
							rsConexaoJobChangedRemoved.close();
							rsConexaoJobChangedRemoved = null;
							stmtJobChangedDependency.close();
							stmtJobChangedDependency = null;
						}						
					}					
				}
				// Only the first lookup's result set and statement are closed here; the ones used
				// in the branches are closed inside them.
				rsConexaoJobChanged.close();
				stmtJobChanged.close();

				// Closes the connection on the normal path. The finally block repeats the isClosed
				// check, so the connection is closed exactly once on either path.
				if(!(connSQLJobChange == null || connSQLJobChange.isClosed())) { 
					connSQLJobChange.close();
					connSQLJobChange = null;
				}
			}
			catch (Exception ex) {
				logger.error("[ThreadJobChanged 1.2] Error - " + ex.toString());	
			} finally { 
				// Guards the close itself, since isClosed or close can throw SQLException.
				try { 
					if(!(connSQLJobChange == null || connSQLJobChange.isClosed())) { 
						connSQLJobChange.close();
						connSQLJobChange = null;
					}
				} catch (Exception ex) {
					logger.error("[ThreadJobChanged 1.3] Error - " + ex.toString());	
				}
			}
		}
	}
}
