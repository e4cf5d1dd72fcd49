/*
 * Background thread that reads every job of one job group from the JETL tables into an ordered
 * in-memory map holding each job's attributes, upstream and downstream dependency links and latest
 * execution status. A caller sets the group id, starts the thread and reads the result through
 * getJobMap. run drives a single load, with one delayed retry when the failure text reports a
 * closed statement. The load opens one connection and prepares its queries once. For each group
 * row it then runs three per-job queries (dependencies, dependents, latest log) before storing the
 * assembled entry under its JOB_ID.
 */
package com.alnora.etl.server.cache;

import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Thread that loads the full Job Workflow cache of a Job Group
 */
@SuppressWarnings("all")
public class ThreadJobWorkflowCacheFull extends Thread {
	
	// Variables
	boolean blnInterrupt = false;
	/**
	 * Starts at -1, and loadJobWorkflowCache does nothing unless the id is greater than zero, so a
	 * thread started without setJobGroupId finishes with an empty map and no database access.
	 */
	int intJobGroupId = -1;
	boolean blnFullJobWorkflow = true;
	/**
	 * Result cache keyed by JOB_ID as a string; being a LinkedHashMap, it keeps the order in which
	 * the group query returned the jobs. Each value map holds the job columns plus DEPENDENCY,
	 * JOB_CHECK_DEPENDENCY and DEPENDENT sub-maps and the STATUS, FLG_MANUAL, EXECUTED_BY and
	 * FLG_DEPENDENCY log fields.
	 */
	LinkedHashMap<String, HashMap<String, Object>> mapJobParameterThread = new LinkedHashMap<String, HashMap<String, Object>>();
	/**
	 * Number of retries already made by run; because the retry branch requires zero, a load is
	 * attempted at most twice per thread.
	 */
	int retryAccount = 0;
	
	// Global Variables
	Logger logger = new Logger();
	
	/**
	 * Thread Constructor
	 * @throws SQLException 
	 */
	public ThreadJobWorkflowCacheFull() throws SQLException {
		// Set Thread Interrupt as FALSE
		this.blnInterrupt = false;
	}
	
	/**
	 * Set JobGroupId
	 * @param _intJobGroupId 
	 */
	public void setJobGroupId(final int _intJobGroupId) {
		// Set Job Group Id
		this.intJobGroupId = _intJobGroupId;
		
		// The id is read only when the load runs, so it must be set before start() for the value
		// to take effect.
		return;
	}
	
	/**
	 * Get JobMap Update
	 * @return LinkedHashMap<String, HashMap<String, Object>>
	 */
	public LinkedHashMap<String, HashMap<String, Object>> getJobMap() {
		// Returns the same map instance the thread fills, not a copy, so it only holds the full
		// group once run has returned.
		return mapJobParameterThread;
	}
	
	/**
	 * Thread - run
	 */
	@Override
	public void run() {
		// A failure whose text contains " is called on closed statement" gets one retry after a
		// one second pause. Any other failure, or a failure during the retry, ends in this class's
		// interrupt override. Exceptions are logged here and never propagate out of run.
		try {
			// Load JobWorkflow Cache
			loadJobWorkflowCache();
		} catch (Exception ex) {
			// Exception
			logger.error(new StringBuilder("[ThreadJobWorkflowCacheFull] Error - ").append(ex.toString()).toString());
			
			// Check "is called on closed statement" && "First Retry"
			if (ex.toString().indexOf(" is called on closed statement") > -1 && retryAccount == 0) {
				// Retry Account++
				retryAccount++;

				// A retry reuses mapJobParameterThread as filled before the failure; the
				// containsKey check skips jobs already stored, so only the missing ones are
				// queried again.
				try {
					// Show Info (Retry)
					logger.info(new StringBuilder("[ThreadJobWorkflowCacheFull] Retry - JobGroupId - ").append(this.intJobGroupId).toString());
					
					// Sleep 1 Second
					this.sleep(1000);
					
					// Load JobWorkflow Cache
					loadJobWorkflowCache();
				} catch (Exception ex2) {
					// Exception [After Retry]
					logger.error(new StringBuilder("[ThreadJobWorkflowCacheFull] Error [After Retry] - ").append(ex2.toString()).toString());
					
					// Interrupt Thread
					this.interrupt();
				}
			} else {
				// Interrupt Thread
				this.interrupt();				
			}
		}
	}

	/**
	 * Job Workflow Load Cache (LinkedHashMap)
	 * @throws Exception
	 */
	public void loadJobWorkflowCache() throws Exception {	
		// Check [JobGroupId is Valid]
		if (this.intJobGroupId > 0) {
			// ETL Version
			final String strETLVersion = "JETL";
			
			// Utility object built from the launcher's connection map and home directory, sharing
			// this thread's logger; it supplies the connection opened just below.
			JiangUtilsV2 jUtilsV2Thread = new JiangUtilsV2(launcherJETL.getMapConnection(), strETLVersion, true, launcherJETL.getHomeDir(), logger);
			// Any exception from connecting or querying is logged with message "1.32" and
			// rethrown, which lets run inspect its text for the retry decision.
			try {
				// Get Connection
				try (Connection connSQLTmp = jUtilsV2Thread.getConnection(0, launcherJETL.getMapConnection(), JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true);) {
					// Show Info
					logger.info(new StringBuilder("ThreadJobWorkflowCacheFull[").append(this.intJobGroupId).append("]...").toString());
					
					// PreparedStatement
					PreparedStatement pstmtJobMap = connSQLTmp.prepareStatement("SELECT A.JOB_ID, A.JOB_NAME, A.COMMAND, A.COMMENTS, A.JOB_GROUP_ID, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE, A.SCHEDULE, "
						   																				  + "CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED, E.MODIFIED_BY LOCKED_BY, F.FULL_NAME LOCKED_BY_FULL_NAME, E.DESCRIPTION_LOCK, G.SHDESC REASON_LOCK, H.SHDESC DATA_LAKE_ZONE_TYPE, I.SHDESC IMPORTANCE "
				   													                                          + "FROM JETL_T_JOB A "
						   																				  + "INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID "
						   																				  + "INNER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID "
					  													                                  + "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
					  													                                  + "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.JOB_ID = E.OBJECT_ID "
																		        		                      + "AND E.OBJECT_TYPE_ID = (SELECT OT.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE OT WHERE OT.SHDESC = 'JOB') "
					  																				          + "LEFT OUTER JOIN JETL_T_USER F ON E.CREATED_BY = F.LOGIN "
					  													                                  + "LEFT OUTER JOIN JETL_R_REASON_LOCK G ON E.REASON_LOCK_ID = G.REASON_LOCK_ID "
					  													                                  + "LEFT OUTER JOIN JETL_R_DATA_LAKE_ZONE_TYPE H ON A.DATA_LAKE_ZONE_TYPE_ID = H.DATA_LAKE_ZONE_TYPE_ID "
					  													                                  + "LEFT OUTER JOIN JETL_R_IMPORTANCE I ON A.IMPORTANCE_ID = I.IMPORTANCE_ID "
					  													                          + "WHERE A.JOB_ID = ?");
					
					// Same columns and joins as the single-job query, filtered by job group; this
					// is the query whose rows drive the whole load. FLG_LOCKED is 'S' when a lock
					// row of object type 'JOB' exists for the job, else 'N'. A job with more than
					// one lock row comes back more than once, and only its first row is kept,
					// because of the containsKey check.
					PreparedStatement pstmtJobMapByGroup = connSQLTmp.prepareStatement("SELECT A.JOB_ID, A.JOB_NAME, A.COMMAND, A.COMMENTS, A.JOB_GROUP_ID, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE, A.SCHEDULE, "
							                                                                                                             + "CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED, E.MODIFIED_BY LOCKED_BY, F.FULL_NAME LOCKED_BY_FULL_NAME, E.DESCRIPTION_LOCK, G.SHDESC REASON_LOCK, H.SHDESC DATA_LAKE_ZONE_TYPE, I.SHDESC IMPORTANCE "
							                                                                                                             + "FROM JETL_T_JOB A "
							                                                                                                             + "INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID "
							                                                                                                             + "INNER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID "
						                                                                                                                 + "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
						                                                                                                                 + "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.JOB_ID = E.OBJECT_ID "
						                                                                                                                 + "AND E.OBJECT_TYPE_ID = (SELECT OT.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE OT WHERE OT.SHDESC = 'JOB') "
								                                                                                                         + "LEFT OUTER JOIN JETL_T_USER F ON E.CREATED_BY = F.LOGIN "
						                                                                                                                 + "LEFT OUTER JOIN JETL_R_REASON_LOCK G ON E.REASON_LOCK_ID = G.REASON_LOCK_ID "
						                                                                                                                 + "LEFT OUTER JOIN JETL_R_DATA_LAKE_ZONE_TYPE H ON A.DATA_LAKE_ZONE_TYPE_ID = H.DATA_LAKE_ZONE_TYPE_ID "
						                                                                                                                 + "LEFT OUTER JOIN JETL_R_IMPORTANCE I ON A.IMPORTANCE_ID = I.IMPORTANCE_ID "
					                                                                                                                     + "WHERE B.JOB_GROUP_ID = ?");
					
					// Upstream links: rows where the given job is A.JOB_ID, returning the job it
					// depends on together with the link's status text. Status codes 1 to 6 map to
					// WAITING, RUNNING, OK, ERROR, ERROR_RETRY and ERROR_EXPECTED; any other code
					// gives an empty string. DEPENDENCY_MODIFIED_DATE is non-null only when a
					// matching pending row exists.
					PreparedStatement pstmtDependency = connSQLTmp.prepareStatement("SELECT B.JOB_ID, B.JOB_NAME, C.SHDESC JOB_TYPE, RTRIM(CASE WHEN A.STATUS = 1 THEN 'WAITING' "
							                                                                                               + "WHEN A.STATUS = 2 THEN 'RUNNING' "
						                                                                                                   + "WHEN A.STATUS = 3 THEN 'OK' "
							                                                                                               + "WHEN A.STATUS = '4' THEN 'ERROR' "
						                                                                                                   + "WHEN A.STATUS = '5' THEN 'ERROR_RETRY' "
							                                                                                               + "WHEN A.STATUS = '6' THEN 'ERROR_EXPECTED' "
							                                                                                               + "ELSE '' END) STATUS, "
					                                                                                                       + "A.CONDITION_TYPE, D.MODIFIED_DATE DEPENDENCY_MODIFIED_DATE "
					                                                                                                       + "FROM JETL_L_JOB_DEPENDENCY A "
							                                                                                               + "INNER JOIN JETL_T_JOB B ON A.JOB_ID_DEPENDENCY = B.JOB_ID "
							                                                                                               + "INNER JOIN JETL_R_JOB_TYPE C ON B.JOB_TYPE_ID = C.JOB_TYPE_ID "
					                                                                                                       + "LEFT OUTER JOIN JETL_E_JOB_DEPENDENCY_PENDING D ON A.JOB_ID = D.JOB_ID AND A.JOB_ID_DEPENDENCY = D.JOB_ID_DEPENDENCY "
							                                                                                               + "WHERE A.JOB_ID = ?");
					
					// Downstream links, the mirror of the previous query: rows where the given job
					// is A.JOB_ID_DEPENDENCY, returning the jobs that depend on it, with the same
					// status mapping and pending-date column.
					PreparedStatement pstmtDependent = connSQLTmp.prepareStatement("SELECT B.JOB_ID, B.JOB_NAME, C.SHDESC JOB_TYPE, RTRIM(CASE WHEN A.STATUS = 1 THEN 'WAITING' "
                                                                                                                                               + "WHEN A.STATUS = 2 THEN 'RUNNING' "
					                                                                                                                           + "WHEN A.STATUS = 3 THEN 'OK' "
                                                                                                                                               + "WHEN A.STATUS = '4' THEN 'ERROR' "
					                                                                                                                           + "WHEN A.STATUS = '5' THEN 'ERROR_RETRY' "
                                                                                                                                               + "WHEN A.STATUS = '6' THEN 'ERROR_EXPECTED' "
                                                                                                                                               + "ELSE '' END) STATUS, "
							     		                                                                                                       + "A.CONDITION_TYPE, D.MODIFIED_DATE DEPENDENCY_MODIFIED_DATE "
							     		                                                                                                       + "FROM JETL_L_JOB_DEPENDENCY A "
                                                                                                                                               + "INNER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID "
                                                                                                                                               + "INNER JOIN JETL_R_JOB_TYPE C ON B.JOB_TYPE_ID = C.JOB_TYPE_ID "
					     		                                                                                                               + "LEFT OUTER JOIN JETL_E_JOB_DEPENDENCY_PENDING D ON A.JOB_ID = D.JOB_ID AND A.JOB_ID_DEPENDENCY = D.JOB_ID_DEPENDENCY "
                                                                                                                                               + "WHERE A.JOB_ID_DEPENDENCY = ?");
					
					// Latest execution of one job: the left join keeps only the active log row
					// with no active row of higher PSEQ, so for example PSEQ 7 wins over PSEQ 5. A
					// job with no log still returns one row with null log columns. An inactive job
					// (FG_ATV 'N') reports STATUS 'INACTIVE' whatever its log says, and runs
					// created by 'JETL' always report FLG_DEPENDENCY 'S'.
					PreparedStatement pstmtStatusLog = connSQLTmp.prepareStatement("SELECT A.JOB_ID, A.JOB_NAME, RTRIM(CASE WHEN A.FG_ATV = 'N' THEN 'INACTIVE' "
                                                                                                                                                   + "WHEN E.STATUS = 1 THEN 'WAITING' "
                                                                                                                                                   + "WHEN E.STATUS = 2 THEN 'RUNNING' "
                                                                                                                                                   + "WHEN STATUS = 3 THEN 'OK' "
                                                                                                                                                   + "WHEN STATUS = '4' THEN 'ERROR' "
                                                                                                                                                   + "WHEN STATUS = '5' THEN 'ERROR_RETRY' "
                                                                                                                                                   + "WHEN STATUS = '6' THEN 'ERROR_EXPECTED' "
                                                                                                                                                   + "ELSE '' END) STATUS, "
                                                                                                                                           + "E.FLG_MANUAL, E.CREATED_BY EXECUTED_BY, "
                                                                                                                                           + "(CASE WHEN E.CREATED_BY = 'JETL' THEN 'S' ELSE E.FLG_DEPENDENCY END) FLG_DEPENDENCY, "
                                                                                                                                           + "G.FULL_NAME EXECUTED_BY_FULL_NAME "
                                                                                                                                           + "FROM JETL_T_JOB A "
                                                                                                                                           + "LEFT OUTER JOIN JETL_E_JOB_LOG E ON A.JOB_ID = E.JOB_ID AND E.FG_ATV = 'S' "
                                                                                                                                           + "AND NOT EXISTS (SELECT 1 FROM JETL_E_JOB_LOG F WHERE E.JOB_ID = F.JOB_ID AND E.PSEQ < F.PSEQ AND F.FG_ATV = 'S') "
                                                                                                                                           + "LEFT OUTER JOIN JETL_T_USER G ON E.CREATED_BY = G.LOGIN "
                                                                                                                                       + "WHERE A.JOB_ID = ? ");
					
					// Set Parameters - pstmtJobMapByGroup
					pstmtJobMapByGroup.setInt(1, this.intJobGroupId);
					
					// ResultSet
					ResultSet rsJobMapByGroup = pstmtJobMapByGroup.executeQuery();
					
					// Iterate ResultSet
					while (rsJobMapByGroup.next()) {
																								
						// Check [Add Job to Local JobMap]
						if (!mapJobParameterThread.containsKey(rsJobMapByGroup.getString("JOB_ID"))) {
							// Map
							HashMap<String, Object> mapTmp = new HashMap<String, Object>();
							
							// Update Map Values
							mapTmp.put("JOB_ID", rsJobMapByGroup.getString("JOB_ID") == null ? 0 : rsJobMapByGroup.getString("JOB_ID"));
							// Null columns are stored as empty strings so readers of the map can
							// use the values without null checks.
							mapTmp.put("JOB_NAME", rsJobMapByGroup.getString("JOB_NAME") == null ? "" : rsJobMapByGroup.getString("JOB_NAME"));
							mapTmp.put("JOB_GROUP", rsJobMapByGroup.getString("JOB_GROUP") == null ? "" : rsJobMapByGroup.getString("JOB_GROUP"));
							// The group id is kept as text, like every other column here, rather
							// than as the int passed to the query.
							mapTmp.put("JOB_GROUP_ID", rsJobMapByGroup.getString("JOB_GROUP_ID") == null ? "" : rsJobMapByGroup.getString("JOB_GROUP_ID"));
							mapTmp.put("JOB_TYPE", rsJobMapByGroup.getString("JOB_TYPE") == null ? "" : rsJobMapByGroup.getString("JOB_TYPE"));
							mapTmp.put("SCHEDULE", rsJobMapByGroup.getString("SCHEDULE") == null ? "" : rsJobMapByGroup.getString("SCHEDULE"));
							mapTmp.put("COMMAND", rsJobMapByGroup.getString("COMMAND") == null ? "" : rsJobMapByGroup.getString("COMMAND"));
							mapTmp.put("COMMENTS", rsJobMapByGroup.getString("COMMENTS") == null ? "" : rsJobMapByGroup.getString("COMMENTS"));
							// A missing lock flag defaults to "N", matching what the query itself
							// produces when no lock row exists.
							mapTmp.put("FLG_LOCKED", rsJobMapByGroup.getString("FLG_LOCKED") == null ? "N" : rsJobMapByGroup.getString("FLG_LOCKED"));
							mapTmp.put("LOCKED_BY", rsJobMapByGroup.getString("LOCKED_BY") == null ? "" : rsJobMapByGroup.getString("LOCKED_BY"));
							mapTmp.put("LOCKED_BY_FULL_NAME", rsJobMapByGroup.getString("LOCKED_BY_FULL_NAME") == null ? "" : rsJobMapByGroup.getString("LOCKED_BY_FULL_NAME"));
							mapTmp.put("DESCRIPTION_LOCK", rsJobMapByGroup.getString("DESCRIPTION_LOCK") == null ? "" : rsJobMapByGroup.getString("DESCRIPTION_LOCK"));
							mapTmp.put("REASON_LOCK", rsJobMapByGroup.getString("REASON_LOCK") == null ? "" : rsJobMapByGroup.getString("REASON_LOCK"));
							mapTmp.put("DATA_LAKE_ZONE_TYPE", rsJobMapByGroup.getString("DATA_LAKE_ZONE_TYPE") == null ? "" : rsJobMapByGroup.getString("DATA_LAKE_ZONE_TYPE"));
							mapTmp.put("IMPORTANCE", rsJobMapByGroup.getString("IMPORTANCE") == null ? "" : rsJobMapByGroup.getString("IMPORTANCE"));
							
							// Dependency
							HashMap<String, String> mapJobDependencyTmp = new HashMap<String, String>();
														
							// Set Dependency Parameters
							pstmtDependency.setInt(1, rsJobMapByGroup.getInt("JOB_ID"));							
							
							// Get Dependency Update
							ResultSet rsDependency = pstmtDependency.executeQuery();
							
							// Iterate ResultSet
							while (rsDependency.next()) {
								// Map Job Dependency
								mapJobDependencyTmp.put(rsDependency.getString("JOB_ID"), new StringBuilder(String.valueOf(rsDependency.getString("JOB_TYPE"))).append("||").append(rsDependency.getString("STATUS")).append("||").append(rsDependency.getString("CONDITION_TYPE")).append("||").append(rsDependency.getString("JOB_NAME")).append("||").append(rsDependency.getString("DEPENDENCY_MODIFIED_DATE") == null ? "NOK" : "OK").toString());
							}
							
							// Close ResultSet
							rsDependency.close();
							// The dependency map now has one entry per upstream job, keyed by that
							// job's JOB_ID, with the value
							// "JOB_TYPE||STATUS||CONDITION_TYPE||JOB_NAME||OK-or-NOK". For
							// example, a running shell job with a pending row gives
							// "SHELL||RUNNING||<condition>||<name>||OK". Without a pending row the
							// last part is NOK. A null job type appears as "null" because of
							// String.valueOf.
							rsDependency = null;
							
							// Map Dependency
							mapTmp.put("DEPENDENCY", rsJobMapByGroup.getString("JOB_TYPE").equals("CHECK") ? new HashMap<String, String>() : mapJobDependencyTmp);
							// For jobs of type CHECK the upstream rows are filed under
							// JOB_CHECK_DEPENDENCY and DEPENDENCY is left empty; every other type
							// gets the reverse. Both keys are always present.
							mapTmp.put("JOB_CHECK_DEPENDENCY", rsJobMapByGroup.getString("JOB_TYPE").equals("CHECK") ? mapJobDependencyTmp : new HashMap<String, String>());
							
							// Dependent
							HashMap<String, String> mapJobDependentTmp = new HashMap<String, String>();
														
							// Set Dependent Parameters
							if (rsJobMapByGroup.getInt("JOB_ID") == 373) 
								logger.info(mapJobDependentTmp);
							// The same prepared statement is rebound for each job, so its previous
							// result set must already be closed, as it is above.
							pstmtDependent.setInt(1, rsJobMapByGroup.getInt("JOB_ID"));
							
							// Get Dependent Update
							ResultSet rsDependent = pstmtDependent.executeQuery();
							
							// Iterate ResultSet
							while (rsDependent.next()) {
								// Map Job Dependent
								mapJobDependentTmp.put(rsDependent.getString("JOB_ID"), new StringBuilder(String.valueOf(rsDependent.getString("JOB_TYPE"))).append("||").append(rsDependent.getString("STATUS")).append("||").append(rsDependent.getString("CONDITION_TYPE")).append("||").append(rsDependent.getString("JOB_NAME")).append("||").append(rsDependent.getString("DEPENDENCY_MODIFIED_DATE") == null ? "NOK" : JiangUtilsV2.messageFormat("53.2")).toString());
							}
							
							// Close ResultSet
							rsDependent.close();
							// The dependent map uses the same five-part value as the dependency
							// map. Its last part is "NOK" when no pending row exists; otherwise it
							// is the text of message "53.2" rather than a literal.
							rsDependent = null;
							
							// Add Dependent Map
							mapTmp.put("DEPENDENT", mapJobDependentTmp);
							
							// Execution Log
							String strJobStatusLog = "";
							// These stay empty when the status query returns no row.
							String strJobFlgManual = "";
							String strJobExecutedBy = "";
							String strJobFlgDependency = "";
							
							// Set Job Log Parameters
							pstmtStatusLog.setInt(1, rsJobMapByGroup.getInt("JOB_ID"));
							
							// Get Status Update
							ResultSet rsStatusLog = pstmtStatusLog.executeQuery();
							
							// Iterate ResultSet
							while (rsStatusLog.next()) {
								// The loop keeps the values of the last row returned. The query is
								// built to return a single row per job, so this is normally its
								// only row.
								strJobStatusLog = rsStatusLog.getString("STATUS") == null ? "" : rsStatusLog.getString("STATUS");
								strJobFlgManual = rsStatusLog.getString("FLG_MANUAL") == null ? "" : rsStatusLog.getString("FLG_MANUAL");
								// Executor shown by full name when the user is known, otherwise by
								// login, otherwise empty.
								strJobExecutedBy = rsStatusLog.getString("EXECUTED_BY_FULL_NAME") == null ? rsStatusLog.getString("EXECUTED_BY") == null ? "" : rsStatusLog.getString("EXECUTED_BY") : rsStatusLog.getString("EXECUTED_BY_FULL_NAME");
								strJobFlgDependency = rsStatusLog.getString("FLG_DEPENDENCY") == null ? "" : rsStatusLog.getString("FLG_DEPENDENCY");
							}
							
							// Close ResultSet
							rsStatusLog.close();
							// The job entry is complete apart from the four execution log fields
							// set next.
							rsStatusLog = null;
							
							// Map Execution Log
							mapTmp.put("STATUS", strJobStatusLog);
							// FLG_MANUAL and FLG_DEPENDENCY are copied as stored, with empty
							// strings in place of nulls.
							mapTmp.put("FLG_MANUAL", strJobFlgManual);
							mapTmp.put("EXECUTED_BY", strJobExecutedBy);
							mapTmp.put("FLG_DEPENDENCY", strJobFlgDependency);
							
							// Update JobMap
							mapJobParameterThread.put(rsJobMapByGroup.getString("JOB_ID"), mapTmp);
						}
					}
					
					// Close ResultSet
					rsJobMapByGroup.close();
					// At this point every job of the group is in mapJobParameterThread, apart from
					// any that already existed from an earlier attempt.
					rsJobMapByGroup = null;
					
					// Close Connection
					connSQLTmp.close();
					
					// Close PreparedStatement - pstmtJobMap
					pstmtJobMap.close();
					// Each prepared statement is closed explicitly here; the try-with-resources
					// header manages only the connection.
					pstmtJobMap = null;
					
					// Close PreparedStatement - pstmtJobMapByGroup
					pstmtJobMapByGroup.close();
					pstmtJobMapByGroup = null;
					
					// Close PreparedStatement - pstmtDependency
					pstmtDependency.close();
					// Closing each statement also releases any result set it still holds.
					pstmtDependency = null;
					
					// Close PreparedStatement - pstmtDependent
					pstmtDependent.close();
					pstmtDependent = null;
					
					// Close PreparedStatement - pstmtStatusLog
					pstmtStatusLog.close();
					pstmtStatusLog = null;
				}
			}
			catch (Exception ex) {
				// Exception - Display Error Message
				logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				// Rethrowing hands the original exception to run, whose retry decision depends on
				// this exception's toString text.
				throw ex;
			}
		}
	}
	
	/**
	 * Thread Interrupt
	 */
	@Override
	public void interrupt () {
		// Sets blnInterrupt and then pauses the calling thread for one second through the static
		// Thread.sleep. Since super.interrupt is never called, the thread's own interrupt status
		// stays as it was. If the pause is itself interrupted, the error is logged and this method
		// is called again.
		try {
			// Set Interrupt as TRUE
			this.blnInterrupt = true;
			
			// Sleep
			this.sleep(1000);
		} catch (Exception ex) {
			// Exception
			logger.error(new StringBuilder("[ThreadJobWorkflowCacheFull] Error - ").append(ex.toString()).toString());
			
			// Interrupt Thread
			this.interrupt();
		}
	}
}
