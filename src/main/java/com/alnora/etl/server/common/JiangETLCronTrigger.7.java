/*
 * Decides, during a refresh of the Quartz scheduler, whether each job should keep running, and
 * tidies the job log table when the server starts or refreshes. checkListenerKeepRunningRefresh
 * turns a job listener into a job id and a run count and hands them to checkJobKeepRunningRefresh.
 * That method runs up to three queries over job, dependency, pending and log tables, and records
 * every job it keeps in mapJobKeepDuringRefresh. updateJobLogStatus calls the same check for each
 * stale log row, and getJobListRestart reads the log rows that are still active. The connection
 * map, scheduler, jUtils, mapJobKey, startRefreshTime and strAutoRefreshMinuteHour must be set
 * before these methods are called.
 */
package com.alnora.etl.server.common;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.Scheduler;

public class JiangETLCronTrigger {

	/**
	 * Passed unchanged to jUtils.getConnection for every query here, and returned by
	 * getMapConnection.
	 */
	HashMap<String,String> mapConnection;
	Scheduler sched;
	/**
	 * When false, both check methods return false at once, so no job is kept and
	 * mapJobKeepDuringRefresh is not filled.
	 */
	boolean blnAutoScheduleAfterRefresh = true;
	/**
	 * Only the keys are read here: a job or dependency can count as kept only if its id is a key.
	 */
	volatile HashMap<String,JobKey> mapJobKey = new HashMap<>();
	/**
	 * Used as a set, with each key equal to its value, holding the ids for which
	 * checkJobKeepRunningRefresh returned true. A dependency already listed can keep its dependent
	 * job in a later check.
	 */
	volatile HashMap<String,String> mapJobKeepDuringRefresh = new HashMap<>();
	/**
	 * Read as HHMM: "0230" gives hour 2 and minute 30. A value shorter than four characters makes
	 * substring throw inside updateJobLogStatus, where the exception is logged.
	 */
	String strAutoRefreshMinuteHour = "";
	/**
	 * Epoch milliseconds, compared against log MODIFIED_DATE values.
	 */
	long startRefreshTime = 0;
	Logger logger = new Logger();
	JiangUtils jUtils;

	
	/**
	 * Returns false when auto scheduling is off, when the listener is not a JiangETLJobListener,
	 * or when an exception is logged.
	 */
	public boolean checkListenerKeepRunningRefresh(String strListenerName) {
		if(!blnAutoScheduleAfterRefresh) return false;
		
		boolean blnKeepRunningRefresh = false;
		try {
			JobListener jobListener = sched.getListenerManager().getJobListener(strListenerName); 
			if(jobListener instanceof JiangETLJobListener) {
				JiangETLJobListener jiangETLJobListener = (JiangETLJobListener) jobListener;
				if(jiangETLJobListener != null) {
					blnKeepRunningRefresh = checkJobKeepRunningRefresh(((JiangETLJobListener) jobListener).strJobId, ((JiangETLJobListener) jobListener).getQtdJobsExecuted());
				}
			}else {
				logger.info("[checkListenerKeepRunningRefresh] - Can't identify listener type: "+strListenerName);
			}
		} catch (Exception ex) {
			logger.error("Error [checkListenerKeepRunningRefresh] - " + ex.toString());
		}
		
		return blnKeepRunningRefresh;
	}
	
	/**
	 * Returns true if any of three checks keeps the job. SQL exceptions are not caught here and
	 * reach the caller.
	 */
	public boolean checkJobKeepRunningRefresh(String strJobId, int intQtdJobsExecuted) throws Exception {
		boolean blnKeepRunningRefresh = false;
		if(!blnAutoScheduleAfterRefresh) return false;
		
		try (Connection connSQL = jUtils.getConnection(0,mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE, true) ) {
			// Because of the left joins there is one row per dependency, or a single row with null
			// dependency columns when the job has none. D and E are the active log rows (FG_ATV =
			// 'S'), and JOB_DEP_PEND is 'N' unless a pending row exists.
			String strSQL = "SELECT A.JOB_ID, A.JOB_NAME, A.FLG_KEEP_RUNNING_REFRESH, "
					+ "CASE WHEN D.STATUS = 2 THEN 'EXECUTANDO' "
					+ "WHEN D.STATUS = 3 THEN 'OK' "
					+ "WHEN D.STATUS = '4' THEN 'ERROR' "
					+ "WHEN D.STATUS = '5' THEN 'ERROR_RETRY' "
					+ "WHEN D.STATUS = '6' THEN 'ERROR_EXPECTED' "
					+ "ELSE '' END STATUS_JOB, "
					+ "B.JOB_ID_DEPENDENCY, C.JOB_ID JOB_ID_DEP, C.FLG_KEEP_RUNNING_REFRESH FLG_KEEP_RUNNING_REFRESH_DEP, "
					+ "CASE WHEN E.STATUS = 2 THEN 'EXECUTANDO' WHEN E.STATUS = 3 THEN 'OK' WHEN E.STATUS = '4' THEN 'ERROR' WHEN E.STATUS = '5' THEN 'ERROR_RETRY' ELSE '' END STATUS_JOB_DEP, "
					+ "E.MODIFIED_DATE MODIFIED_DATE_DEP, IFNULL(F.JOB_ID,'N') JOB_DEP_PEND "
					+ "FROM JETL_T_JOB A "
					+ "LEFT OUTER JOIN JETL_L_JOB_DEPENDENCY B ON A.JOB_ID = B.JOB_ID "
					+ "LEFT OUTER JOIN JETL_T_JOB C ON B.JOB_ID_DEPENDENCY = C.JOB_ID "
					+ "LEFT OUTER JOIN JETL_E_JOB_LOG D ON A.JOB_ID = D.JOB_ID AND D.FG_ATV = 'S'  "
					+ "LEFT OUTER JOIN JETL_E_JOB_LOG E ON C.JOB_ID = E.JOB_ID AND E.FG_ATV = 'S' "
					+ "LEFT OUTER JOIN JETL_E_JOB_DEPENDENCY_PENDING F ON B.JOB_ID = F.JOB_ID AND B.JOB_ID AND B.JOB_ID_DEPENDENCY = F.JOB_ID_DEPENDENCY "
					+ "WHERE A.JOB_ID = ?";

			PreparedStatement stmt = connSQL.prepareStatement(strSQL);
			stmt.setString(1, strJobId);
			ResultSet rsConexao = stmt.executeQuery();

			while (rsConexao.next()) {
				// Once the result is true, the first two checks are skipped for later rows, but
				// the run-count check below still runs.
				if( !blnKeepRunningRefresh){
					// The job itself is flagged and running or retrying, so scanning stops here.
					if( rsConexao.getString("FLG_KEEP_RUNNING_REFRESH") != null
							&& rsConexao.getString("FLG_KEEP_RUNNING_REFRESH").equals("S")
							&& rsConexao.getString("STATUS_JOB") != null
							&& mapJobKey.containsKey(strJobId)
							&& (rsConexao.getString("STATUS_JOB").trim().equals("EXECUTANDO")
							|| rsConexao.getString("STATUS_JOB").trim().equals("ERROR_RETRY"))) {
						blnKeepRunningRefresh = true;
						break;
					}
					//If there are dependencies
					/*
						The dependency keeps running when it is executing or retrying, or when it was already kept
						during this refresh, was modified after startRefreshTime (minus 5 minutes) and is still pending
					*/
					if( rsConexao.getString("FLG_KEEP_RUNNING_REFRESH_DEP") != null
							&& rsConexao.getString("FLG_KEEP_RUNNING_REFRESH_DEP").equals("S")
							&& rsConexao.getString("STATUS_JOB_DEP") != null
							&& rsConexao.getString("JOB_ID_DEP") != null
							&& mapJobKey.containsKey(rsConexao.getString("JOB_ID_DEP"))
							&& (rsConexao.getString("STATUS_JOB_DEP").trim().equals("EXECUTANDO")
							|| rsConexao.getString("STATUS_JOB_DEP").trim().equals("ERROR_RETRY")
							||(mapJobKeepDuringRefresh.containsKey(rsConexao.getString("JOB_ID_DEP"))
									&& rsConexao.getTimestamp("MODIFIED_DATE_DEP") != null
									&& rsConexao.getTimestamp("MODIFIED_DATE_DEP").getTime() >= (startRefreshTime - TimeUnit.MINUTES.toMillis(5))
									&& !rsConexao.getString("JOB_DEP_PEND").equals("N")))){
						// Example for the window: with startRefreshTime at 10:00, a dependency log
						// modified at 09:56 passes, since the cutoff is 09:55. The continue skips
						// the run-count check for this row only.
						blnKeepRunningRefresh = true;
						continue;
					}
				}
				/*
				The job itself is marked with S in FLG_KEEP_RUNNING_REFRESH and has already executed jobs
				*/
				if( rsConexao.getString("FLG_KEEP_RUNNING_REFRESH") != null
						&& rsConexao.getString("FLG_KEEP_RUNNING_REFRESH").equals("S")) {
					// updateJobLogStatus passes 0, so this rule never keeps a job there.
					if (intQtdJobsExecuted > 0) {
						blnKeepRunningRefresh = true;
					}
				}
			}
			rsConexao.close();
			stmt.close();
			rsConexao = null;
			stmt = null;
			
			// Second check: a dependency log modified strictly after startRefreshTime, with no
			// five-minute margin, keeps a flagged job.
			if ( !blnKeepRunningRefresh) {
				/*
				 * JOB whose dependency was modified after startRefreshTime
				 * FLG_KEEP_RUNNING_REFRESH = S, because if it's N, the job does not keep running
				*/
				strSQL = "SELECT A.JOB_ID FROM JETL_T_JOB A " + 
						"INNER JOIN JETL_L_JOB_DEPENDENCY B ON A.JOB_ID = B.JOB_ID " + 
						"INNER JOIN JETL_E_JOB_LOG C ON B.JOB_ID_DEPENDENCY = C.JOB_ID AND C.MODIFIED_DATE > ? " + 
						"WHERE A.JOB_ID = ? AND A.FLG_KEEP_RUNNING_REFRESH = 'S'";
				
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				// If startRefreshTime is still 0, any dependency log modified after the epoch
				// matches.
				pstmt.setTimestamp(1, new Timestamp(startRefreshTime));
				pstmt.setString(2, strJobId);
				rsConexao = pstmt.executeQuery();
				if(rsConexao.next()) {
					blnKeepRunningRefresh = true;
				}
				
				rsConexao.close();
				pstmt.close();
				rsConexao = null;
				pstmt = null;
			}
			/*
			 * JOB with dependency pending
			 * If the Job has a pending dependency and is configured to keep running, it keeps running
			 */
			if ( !blnKeepRunningRefresh) {
				strSQL = "SELECT A.JOB_ID FROM JETL_E_JOB_DEPENDENCY_PENDING A INNER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID "
						+ " AND B.FLG_KEEP_RUNNING_REFRESH = 'S' WHERE A.JOB_ID = ?";
				
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				pstmt.setString(1, strJobId);
				rsConexao = pstmt.executeQuery();
				if(rsConexao.next()) {
					blnKeepRunningRefresh = true;
				}
				
				rsConexao.close();
				pstmt.close();
				rsConexao = null;
				pstmt = null;
			}

		}
		
		if( blnKeepRunningRefresh) {
			// Locked on this instance so that concurrent checks do not write into the HashMap at
			// the same time.
			synchronized (this) {
				mapJobKeepDuringRefresh.put(strJobId, strJobId);
			}
		}
		
		return blnKeepRunningRefresh;
	}
	
	public Scheduler getSchedule() {
		return sched;
	}
	
	public HashMap<String,String> getMapConnection() {
		return mapConnection;
	}
	
	/**
	 * Exceptions are logged and not rethrown. Because each step commits on its own, the steps that
	 * finished before a failure stay in place.
	 */
	public void updateJobLogStatus( boolean blnInactiveAllLogs, boolean blnStart, long lastDayCheckRefresh) {
		// On start inactivate old logs of jobs that don't keep running during refresh
		// If blnStart is false mark running logs as interrupted, except those of jobs that keep running during refresh
		try (Connection connSQL = jUtils.getConnection(0,mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
			String strSQL;
			PreparedStatement pstmt;
			if(blnStart) {
				strSQL = "SELECT PSEQ, JOB_ID,STATUS,MESSAGE,CREATED_BY,CREATED_DATE,MODIFIED_BY,MODIFIED_DATE, FLG_MANUAL, REFERENCE_DATE, FG_ATV, FLG_DEPENDENCY, ID_UPDATE_SCHEDULE, ID_DEPENDENCY_KEEP FROM JETL_E_JOB_LOG WHERE FG_ATV = 'S' AND MODIFIED_DATE < ?";
				pstmt = connSQL.prepareStatement(strSQL);
				Calendar calTmp = Calendar.getInstance();
				// Builds the cutoff from the day in lastDayCheckRefresh with the hour and minute
				// replaced. For example, "0230" gives 02:30 that day, with seconds and
				// milliseconds kept from lastDayCheckRefresh.
				calTmp.setTimeInMillis(lastDayCheckRefresh);
				calTmp.set(Calendar.HOUR_OF_DAY, Integer.valueOf(strAutoRefreshMinuteHour.substring(0,2)));
				calTmp.set(Calendar.MINUTE, Integer.valueOf(strAutoRefreshMinuteHour.substring(2,4)));
				pstmt.setTimestamp(1, new java.sql.Timestamp(calTmp.getTimeInMillis()));
				
				ResultSet rsCleanLogs = pstmt.executeQuery();
				strSQL = "UPDATE JETL_E_JOB_LOG SET FG_ATV = 'N' WHERE PSEQ = ?";
				PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
				
				while(rsCleanLogs.next()) {
					// Each job found to be kept here is also added to mapJobKeepDuringRefresh.
					if( !checkJobKeepRunningRefresh(rsCleanLogs.getString("JOB_ID"), 0)) {
						pstmt2.setInt(1, rsCleanLogs.getInt("PSEQ"));
						pstmt2.executeUpdate();
						// Commits per row, so rows already inactivated stay inactive if a later
						// row fails.
						connSQL.commit();
					}
				}
				
				pstmt.close();
				pstmt2.close();
				connSQL.commit();
				
				//Mark running logs as interrupted
				strSQL = "UPDATE JETL_E_JOB_LOG SET STATUS = '4', MESSAGE = 'Interrupcao do Servidor', MODIFIED_BY = 'JETL', MODIFIED_DATE = ? WHERE STATUS IN (1,2)";
				// The WHERE has no FG_ATV or keep flag filter, so every status 1 or 2 row becomes
				// status 4, including rows of jobs kept above.
				pstmt = connSQL.prepareStatement(strSQL);
				pstmt.setTimestamp(1, new java.sql.Timestamp(Calendar.getInstance().getTime().getTime()));
				pstmt.executeUpdate();
				pstmt.close();
				connSQL.commit();

				//Active logs with status 5 are duplicated with status 4 and the original line is inactivated
				strSQL = "SELECT PSEQ, JOB_ID,STATUS,MESSAGE,CREATED_BY,CREATED_DATE,MODIFIED_BY,MODIFIED_DATE, FLG_MANUAL, REFERENCE_DATE, FG_ATV, FLG_DEPENDENCY, ID_UPDATE_SCHEDULE, ID_DEPENDENCY_KEEP FROM JETL_E_JOB_LOG WHERE STATUS = '5' AND FG_ATV = 'S'";
				pstmt = connSQL.prepareStatement(strSQL);
				rsCleanLogs = pstmt.executeQuery();
				
				while(rsCleanLogs.next()) {
					// The new row copies the job, manual flag, reference date and dependency
					// fields, but gets status 4, a fresh timestamp and FG_ATV 'S'. It therefore
					// stays the job's active row after the original is inactivated.
					strSQL = "INSERT INTO JETL_E_JOB_LOG (JOB_ID,STATUS,MESSAGE,CREATED_BY,CREATED_DATE,MODIFIED_BY,MODIFIED_DATE, FLG_MANUAL, REFERENCE_DATE, FG_ATV, FLG_DEPENDENCY, ID_UPDATE_SCHEDULE, ID_DEPENDENCY_KEEP) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?)";
					pstmt2 = connSQL.prepareStatement(strSQL);
					pstmt2.setInt(1, rsCleanLogs.getInt("JOB_ID"));
					pstmt2.setInt(2, 4);
					pstmt2.setString(3,"JETL Server interruption");
					pstmt2.setString(4, "JETL");
					pstmt2.setTimestamp(5, new java.sql.Timestamp(Calendar.getInstance().getTime().getTime()));
					pstmt2.setString(6, "JETL");
					pstmt2.setTimestamp(7, new java.sql.Timestamp(Calendar.getInstance().getTime().getTime()));
					pstmt2.setString(8, rsCleanLogs.getString("FLG_MANUAL"));
					pstmt2.setDate(9, rsCleanLogs.getDate("REFERENCE_DATE"));
					pstmt2.setString(10, "S");
					pstmt2.setString(11, rsCleanLogs.getString("FLG_DEPENDENCY"));
					// getInt returns 0 for SQL NULL, so a null ID_UPDATE_SCHEDULE or
					// ID_DEPENDENCY_KEEP is written as 0.
					pstmt2.setInt(12, rsCleanLogs.getInt("ID_UPDATE_SCHEDULE"));
					pstmt2.setInt(13, rsCleanLogs.getInt("ID_DEPENDENCY_KEEP"));
					pstmt2.execute();
					pstmt2.close();
					connSQL.commit();

					//Update this line as inactive
					strSQL = "UPDATE JETL_E_JOB_LOG SET FG_ATV = 'N' WHERE PSEQ = ?";
					pstmt2 = connSQL.prepareStatement(strSQL);
					pstmt2.setInt(1, rsCleanLogs.getInt("PSEQ"));
					pstmt2.executeUpdate();
					pstmt2.close();
					connSQL.commit();
				}
				pstmt.close();
			}else{
				//Mark running logs as interrupted, except those of jobs that keep running during refresh
				strSQL = "UPDATE JETL_E_JOB_LOG SET STATUS = '4', MESSAGE = 'Interrupcao do Servidor', MODIFIED_BY = 'JETL', MODIFIED_DATE = ? WHERE STATUS IN (1,2) AND PSEQ NOT IN (SELECT PSEQ FROM JETL_T_JOB A INNER JOIN JETL_E_JOB_LOG B ON A.JOB_ID = B.JOB_ID AND B.FG_ATV ='S' AND B.STATUS IN (1,2) WHERE FLG_KEEP_RUNNING_REFRESH = 'S')";
				pstmt = connSQL.prepareStatement(strSQL);
				pstmt.setTimestamp(1, new java.sql.Timestamp(Calendar.getInstance().getTime().getTime()));
				pstmt.executeUpdate();
				pstmt.close();
				connSQL.commit();
			}
			
			// Runs after either branch.
			if( blnInactiveAllLogs) {
				//set all logs as inactive, except those of jobs that keep running during refresh
				strSQL = "UPDATE JETL_E_JOB_LOG SET FG_ATV = 'N' WHERE FG_ATV = 'S' AND PSEQ NOT IN (SELECT PSEQ FROM JETL_T_JOB A INNER JOIN JETL_E_JOB_LOG B ON A.JOB_ID = B.JOB_ID AND B.FG_ATV ='S' AND B.STATUS IN (1,2,5) WHERE FLG_KEEP_RUNNING_REFRESH = 'S')";
				pstmt = connSQL.prepareStatement(strSQL);
				pstmt.executeUpdate();
				pstmt.close();
				connSQL.commit();
			}
			
		} catch (Exception ex) {
			logger.error( "Error - " + ex.toString());
		}

	}
	
	//Load map jobs to restart
	public HashMap<String, HashMap<String, Object>> getJobListRestart(){
		// Keyed by JOB_ID. If a job has several active rows with status 1, 2 or 5, the last row
		// read wins. The map is empty when there are no rows or an error occurs.
		HashMap<String, HashMap<String, Object>> mapJobListRestart = new HashMap<>();
		try (Connection connSQL = jUtils.getConnection(0,mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
			String strSQL = "SELECT B.JOB_ID, B.JOB_NAME, A.CREATED_BY, A.REFERENCE_DATE, A.FLG_DEPENDENCY, A.ID_UPDATE_SCHEDULE, A.ID_DEPENDENCY_KEEP FROM JETL_E_JOB_LOG A INNER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID WHERE A.STATUS IN (1,2,5) AND A.FG_ATV = 'S'";
			Statement stmt = connSQL.createStatement();
			ResultSet rsConexao = stmt.executeQuery(strSQL);
			while(rsConexao.next()) {
				HashMap<String,Object> mapTmp = new HashMap<>();
				mapTmp.put("CREATED_BY",rsConexao.getString("CREATED_BY"));
				// A null FLG_DEPENDENCY defaults to "N". The integer fields become 0 on NULL
				// through getInt.
				mapTmp.put("FLG_DEPENDENCY",rsConexao.getString("FLG_DEPENDENCY") == null ? "N" : rsConexao.getString("FLG_DEPENDENCY"));
				mapTmp.put("ID_UPDATE_SCHEDULE",rsConexao.getInt("ID_UPDATE_SCHEDULE"));
				mapTmp.put("ID_DEPENDENCY_KEEP",rsConexao.getInt("ID_DEPENDENCY_KEEP"));
				mapTmp.put("REFERENCE_DATE",rsConexao.getDate("REFERENCE_DATE"));
				mapJobListRestart.put(rsConexao.getString("JOB_ID"), mapTmp);
			}
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;
			// Commits even though the method only reads, which ends the read transaction on this
			// connection.
			connSQL.commit();
		} catch (Exception ex) {
			logger.error( "Error - " + ex.toString());
		}
		
		return mapJobListRestart;
	}
}
