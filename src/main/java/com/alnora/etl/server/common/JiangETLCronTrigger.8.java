/*
 * Runs scheduler-side queries and a background log cleanup for the ETL server, using the Quartz
 * scheduler, connection map and utility object held in fields. One query reads the job log tables
 * for refresh jobs whose dependency finished inside a time window and that have not run since.
 * Another reads execution counts from the scheduler's registered JiangETLJobListener instances.
 * The cleanup runs on its own thread and shares two boolean flags with the status and stop
 * methods, so a stop only takes effect between cleanup steps.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import org.quartz.JobListener;
import org.quartz.Scheduler;

public class JiangETLCronTrigger {
	/**
	 * sched, mapConnection and jUtils must be assigned before the query methods are called;
	 * otherwise the resulting exception is caught and logged, and an empty map is returned.
	 */
	Scheduler sched;
	boolean blnLogsCleanupInExecution = false;
	boolean blnLogsCleanupInterrupt = false;
	Logger logger = new Logger();
	HashMap<String, String> mapConnection;
	Thread thrLogsCleanup;
	JiangUtils jUtils;	

	// Busca os Jobs com Keep Running Refresh cuja dependência terminou no intervalo e que ainda não executaram depois dela
	public HashMap<String, HashMap<String, Object>> getJobListStartPendingDuringRefresh(long startTime, long endTime) {
		HashMap<String, HashMap<String, Object>> mapJobListStartPendingDuringRefresh = new HashMap<String, HashMap<String, Object>>();
		try {
			// The connection is closed by try-with-resources even on failure; the outer catch logs
			// any error and returns whatever rows were collected so far.
			try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){
				int intColumnIndex = 0;			
				String strSQL = "";
				strSQL = strSQL + "SELECT C.JOB_ID, C.JOB_NAME, A.CREATED_BY, A.FLG_DEPENDENCY, A.ID_UPDATE_SCHEDULE, A.ID_DEPENDENCY_KEEP, A.REFERENCE_DATE";
				strSQL = strSQL + " FROM JETL_E_JOB_LOG A";
				strSQL = strSQL + " INNER JOIN JETL_L_JOB_DEPENDENCY B ON A.JOB_ID = B.JOB_ID_DEPENDENCY";
				strSQL = strSQL + " INNER JOIN JETL_T_JOB C ON C.JOB_ID = B.JOB_ID AND C.FLG_KEEP_RUNNING_REFRESH = 'S'";
				// The outer join with the IS NULL test keeps only dependents with no log row that
				// is both later than the dependency's and inside the window: a dependency
				// finishing at 10:05 with a dependent logged at 10:07 is dropped.
				strSQL = strSQL + " LEFT OUTER JOIN JETL_E_JOB_LOG D ON C.JOB_ID = D.JOB_ID AND D.MODIFIED_DATE > A.MODIFIED_DATE AND D.MODIFIED_DATE >= ? AND D.MODIFIED_DATE <= ?";
				strSQL = strSQL + " WHERE A.MODIFIED_DATE >= ? AND A.MODIFIED_DATE <= ? AND A.STATUS NOT IN (1,2) AND D.MODIFIED_DATE IS NULL";
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				// Parameters bind in SQL order, the D window first and then the A window, so
				// startTime and endTime are each set twice.
				pstmt.setTimestamp(++intColumnIndex, new Timestamp(startTime));					
				pstmt.setTimestamp(++intColumnIndex, new Timestamp(endTime));					
				pstmt.setTimestamp(++intColumnIndex, new Timestamp(startTime));					
				pstmt.setTimestamp(++intColumnIndex, new Timestamp(endTime));					
				ResultSet rsConexao = pstmt.executeQuery(); 
				while (rsConexao.next()) {
					HashMap<String, Object> mapTmp = new HashMap<String, Object>();
					mapTmp.put("CREATED_BY", rsConexao.getString("CREATED_BY"));
					// A null FLG_DEPENDENCY becomes "N"; the getInt calls below yield 0 for SQL
					// NULL.
					mapTmp.put("FLG_DEPENDENCY", (rsConexao.getString("FLG_DEPENDENCY") == null ? "N" : rsConexao.getString("FLG_DEPENDENCY")));
					mapTmp.put("ID_UPDATE_SCHEDULE", rsConexao.getInt("ID_UPDATE_SCHEDULE"));
					mapTmp.put("ID_DEPENDENCY_KEEP", rsConexao.getInt("ID_DEPENDENCY_KEEP"));
					mapTmp.put("REFERENCE_DATE", rsConexao.getDate("REFERENCE_DATE"));
					// Keyed by JOB_ID, so a job reached through several dependencies keeps only
					// its last row.
					mapJobListStartPendingDuringRefresh.put(rsConexao.getString("JOB_ID"), mapTmp);
				}
				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
				connSQL.commit();
			}
		} catch (Exception ex) {
			logger.error("Error - "+ex.toString() );							
		}
		return mapJobListStartPendingDuringRefresh;
	}

	// Busca os Job Listeners que já executaram Jobs, com a quantidade e as condições executadas
	public HashMap<String, HashMap<String, Object>> getJobListenerRestart() {
		HashMap<String, HashMap<String, Object>> mapListenerRestart = new HashMap<String, HashMap<String, Object>>();
		try {
			List<JobListener> listJobListener = sched.getListenerManager().getJobListeners();
			for (JobListener jobListener : listJobListener) {
				// Only JiangETLJobListener instances with at least one executed job are included,
				// keyed by listener name.
				if (jobListener instanceof JiangETLJobListener) {
					HashMap<String, Object> mapTmp = new HashMap<String, Object>();
					JiangETLJobListener jiangETLJobListener = (JiangETLJobListener)jobListener;
					if (jiangETLJobListener.getQtdJobsExecuted() > 0) {
						mapTmp.put("QTD_JOBS_EXECUTED", jiangETLJobListener.getQtdJobsExecuted());
						mapTmp.put("JOB_CONDITION_EXECUTED", jiangETLJobListener.getJobConditionExecuted());
						mapListenerRestart.put(jobListener.getName(), mapTmp);
					}
				}
			}
		} catch (Exception ex) {
			logger.error("Error - "+ex.toString() );							
		}
		return mapListenerRestart;
	}

	// Start Logs Cleanup 
	public String startLogsCleanup(String strUserName) {
		// Each call creates a new thread and overwrites the previous reference.
		thrLogsCleanup = new Thread(new Runnable() {	
			public void run() {
				try {
					logger.info("Starting logs cleanup...");
					// The flag is checked before each fixed-order step, so a stop request skips
					// the remaining steps but never cuts one short.
					if (!blnLogsCleanupInterrupt) {
						logsCleanup("KEEP_LOG_DAYS");
					} 
					if (!blnLogsCleanupInterrupt) {
						logsCleanup("KEEP_LOG_DETAIL_DAYS");
					}
					if (!blnLogsCleanupInterrupt) {
						logsCleanup("KEEP_BACKUP_DAYS");
					}
					if (!blnLogsCleanupInterrupt) {
						logsCleanup("KEEP_SYSTEM_MONITOR_HISTORY_DAYS");
					}
					if (!blnLogsCleanupInterrupt) {
						logsCleanup("KEEP_MODIFICATIONS_HISTORY_DAYS");
					}
					// Both flags are reset so the next run starts uninterrupted.
					blnLogsCleanupInterrupt = false;
					blnLogsCleanupInExecution = false;
					logger.info("Logs cleanup executed with successfully !!!");
				} catch (Exception ex) {
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}				
			}
		});
		thrLogsCleanup.setName("ThrLogsCleanup");
		thrLogsCleanup.start();
		// Returns as soon as the thread starts, not when cleanup finishes.
		return "Logs Cleanup started by " + strUserName + " with successfully!";
	}
	
	// Get Logs Cleanup Status
	public boolean getLogsCleanupStatus() {
		return blnLogsCleanupInExecution;
	}

	// Stop Logs Cleanup
	public String stopLogsCleanup(String strUserName) {
		// Only sets the flag; the thread itself is not interrupted.
		blnLogsCleanupInterrupt = true;
		return "Logs Cleanup stopped by " + strUserName + " with successfully!";
	}

}
