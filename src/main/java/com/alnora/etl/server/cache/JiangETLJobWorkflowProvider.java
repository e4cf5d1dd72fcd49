/*
 * Builds the set of jobs that make up an ETL workflow, starting from one job or from all jobs in a
 * job group, by following dependency links through a shared cache of job entries. Both public
 * entry points read the cache from JiangETLServerJobWorkflow.multiServerCron and pass in an empty
 * LinkedHashMap. The recursive methods fill that map in visit order, keyed by job id. The group
 * method queries the job table for the group's members and hands each unseen linked job to the
 * single-job method, which recurses in both directions. The values put into the result are the
 * cache's own HashMap objects, so the DEPENDENCY_CHECK flag and any pruned link keys are written
 * back into the cache.
 */
package com.alnora.etl.server.cache;

import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.SleepUtils;
import com.alnora.etl.common.launcherJETL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class JiangETLJobWorkflowProvider{

	/**
	 * Created in the constructor from the connection settings and the launcher's home directory;
	 * only the group lookup uses it, to open a database connection.
	 */
	JiangUtilsV2 jUtils			= null;
	Logger logger 				= new Logger();
	
	HashMap<String, String> mapConnection	= null;
	String		strUserName					= "JETL"			;
		
	
	public JiangETLJobWorkflowProvider(HashMap<String, String> _mapConnection, String _strUserName) {
		this.mapConnection	= _mapConnection	;
		this.strUserName	= _strUserName		;

		jUtils	= new JiangUtilsV2(mapConnection, strUserName, true, launcherJETL.getHomeDir(), logger);
	}

	public LinkedHashMap<String, HashMap<String, Object>> getJobWorkflowByJob(String strJobId){
		LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflow = new LinkedHashMap<String, HashMap<String, Object>>();

		// The cache maps each job id to that job's entry, whose DEPENDENCY and DEPENDENT values
		// are maps keyed by the ids of linked jobs.
		LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflowTmp = JiangETLServerJobWorkflow.multiServerCron.getJobWorkflow();
		
		// An id missing from the cache yields an empty map.
		mapJobWorkflow = getJobMapWithDepedency(strJobId, new LinkedHashMap<String, HashMap<String, Object>>(), false, mapJobWorkflowTmp, false, true);

		return mapJobWorkflow;
	}

	public LinkedHashMap<String, HashMap<String, Object>> getJobWorkflowByJobGroup(String strJobGroupId){
		LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflow = new LinkedHashMap<String, HashMap<String, Object>>();
		
		LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflowTmp = JiangETLServerJobWorkflow.multiServerCron.getJobWorkflow();
		try {
			mapJobWorkflow = getJobMapWithDepedencyByGroup(strJobGroupId, new LinkedHashMap<String, HashMap<String, Object>>(), false, mapJobWorkflowTmp, false, true, false);
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			logger.info("Trying to reload JobGroup["+strJobGroupId+"]...");
			
			SleepUtils sleepUtils = new SleepUtils();
			// The group is loaded a second time after the pause, again into a fresh empty map, so
			// nothing collected by the failed attempt is kept.
			sleepUtils.sleep(2000);
			
			try {
				mapJobWorkflow = getJobMapWithDepedencyByGroup(strJobGroupId, new LinkedHashMap<String, HashMap<String, Object>>(), false, mapJobWorkflowTmp, false, true, false);
			}catch (Exception ex2) {
				logger.error("Error JobGroup["+strJobGroupId+"] - " + ex2.toString());				
			}
			
			logger.info("JobGroup["+strJobGroupId+"] was loaded successfully.");
		}
		// When both attempts throw, mapJobWorkflow still holds the empty map created at the start,
		// so the caller gets an empty workflow instead of an exception.
		return mapJobWorkflow;
	}

	/**
	 * Adds strJobId, and every job reachable from it through DEPENDENCY and DEPENDENT keys, to
	 * mapJobParameter and returns that same map. Each job is put in the map before its links are
	 * followed, and a link is only followed when its id is not yet present, which stops cycles.
	 * For example, if A depends on B and B lists A as a dependent, A is added, B is reached from
	 * A, B's link back to A is skipped, and the result order is A, B.
	 */
	public LinkedHashMap<String, HashMap<String, Object>> getJobMapWithDepedency(String strJobId, LinkedHashMap<String, HashMap<String, Object>> mapJobParameter, boolean blnCheckDepedency, LinkedHashMap<String, HashMap<String, Object>> mapJobParameterCache, boolean blnSingleJob, boolean blnFullJobWorkflow){
		try {
			// Shallow copy of the ids present on entry, so a job that was already collected before
			// this call is not expanded again.
			LinkedHashMap<String, HashMap<String, Object>> mapJobParameterOrig = (LinkedHashMap<String, HashMap<String, Object>>) (mapJobParameter.clone());
			
			LinkedHashMap<String, HashMap<String, Object>> mapJobParameterTmp = new LinkedHashMap<String, HashMap<String, Object>>();
	
			HashMap<String, Object> mapTmp = mapJobParameterCache.get(strJobId);
			if (mapTmp != null) {
				// Clears an OK flag left on the shared cache entry by an earlier call, so this
				// job's links are walked again.
				mapTmp.remove("DEPENDENCY_CHECK");
				HashMap<String, String> mapJobDependentTmp = (HashMap<String, String>) mapTmp.get("DEPENDENT");
				
				mapJobParameterTmp.put(strJobId, mapTmp);
				synchronized (this) {
					mapJobParameter.put(strJobId, mapTmp);
				}
				
				// Links are skipped only when blnSingleJob is set and this is a recursive call
				// (blnCheckDepedency true); with blnSingleJob false, every job that is reached is
				// expanded.
				if (!blnSingleJob || (blnSingleJob && !blnCheckDepedency) ) {
					// mapJobParameterTmp holds only strJobId here, so this loop body runs at most
					// once.
					for (String strKeyCheckDependency : mapJobParameterTmp.keySet()) {
						if (!mapJobParameterOrig.containsKey(strKeyCheckDependency)) {

							HashMap<String, Object> mapCheckDependency = mapJobParameter.get(strKeyCheckDependency);
							if (mapCheckDependency.get("DEPENDENCY_CHECK") != null && mapCheckDependency.get("DEPENDENCY_CHECK").equals("OK")) 
								continue;

							HashMap<String, String> mapJobDependencyTmp = (HashMap<String, String>) mapCheckDependency.get("DEPENDENCY");
							
							try {
								if (mapJobDependencyTmp != null) {
									for (String strJobDepedencyTmp : mapJobDependencyTmp.keySet()) {
										if (strJobDepedencyTmp != null && !strJobDepedencyTmp.equals("")) {
											if (!mapJobParameter.containsKey(strJobDepedencyTmp)) {
												// The recursive call fills and returns the same map
												// object, so the assignment leaves the reference
												// unchanged.
												mapJobParameter = getJobMapWithDepedency(strJobDepedencyTmp, mapJobParameter, true, mapJobParameterCache, blnSingleJob, blnFullJobWorkflow);
											}
										}
									}
								}
								mapJobDependentTmp = (HashMap<String, String>) mapCheckDependency.get("DEPENDENT");
							} catch (Exception ex) {
								logger.error("Error - " + ex.toString());						
								throw ex;
							}

							try {
								if (mapJobDependentTmp != null) {
									for (String strJobDependentTmp : mapJobDependentTmp.keySet()) {
										if (strJobDependentTmp != null && !strJobDependentTmp.equals("")) {
											if (!mapJobParameter.containsKey(strJobDependentTmp)) {
												mapJobParameter = getJobMapWithDepedency(strJobDependentTmp, mapJobParameter, true, mapJobParameterCache, blnSingleJob, blnFullJobWorkflow);
											}
										}
									}
								}
								
								// The flag is set only after both link maps have been walked, and
								// it is stored on the cache entry itself.
								mapCheckDependency.put("DEPENDENCY_CHECK", "OK");
								
								synchronized (this) {
									mapJobParameter.put(strKeyCheckDependency, mapCheckDependency);
								}						
							} catch (Exception ex) {
								logger.error("Error - " + ex.toString());						
								throw ex;
							}
						}
					}
					
				}
				
			}
			
		}catch(Exception ex) {
			// Any failure, including those rethrown by the inner blocks, is logged under message
			// code 1.32 and not rethrown, so the caller receives the map as filled so far.
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));		
		}

		return mapJobParameter;
	}
	
	
	 /**
	  * Collects every job of the given group from the database, then expands each member's links
	  * through getJobMapWithDepedency. Group members absent from the cache are stored as empty
	  * maps, which have no links and are only marked as checked. Unlike the single-job method,
	  * failures are logged and rethrown so the caller can retry.
	  */
	 public LinkedHashMap<String, HashMap<String, Object>> getJobMapWithDepedencyByGroup(String strJobGroupId, LinkedHashMap<String, HashMap<String, Object>> mapJobParameter, boolean blnCheckDepedency, LinkedHashMap<String, HashMap<String, Object>> mapJobParameterCache, boolean blnSingleJob, boolean blnFullJobWorkflow, boolean blnRetry) throws Exception
	{
		// try-with-resources closes the connection when the block ends, on success or failure.
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, launcherJETL.getHomeDir(), Integer.MIN_VALUE, false, true);){
			
			LinkedHashMap<String, HashMap<String, Object>> mapJobParameterOrig = (LinkedHashMap<String, HashMap<String, Object>>) (mapJobParameter.clone());
		
			LinkedHashMap<String, HashMap<String, Object>> mapJobParameterTmp = new LinkedHashMap<String, HashMap<String, Object>>();
		
			// The inner joins drop any job whose group row or job type row is missing. The
			// left-joined connection table adds no columns.
			PreparedStatement pstmtJobMapByGroup = connSQL.prepareStatement("SELECT A.JOB_ID, A.JOB_NAME, A.COMMAND, A.COMMENTS, A.JOB_GROUP_ID, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE, A.SCHEDULE FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID INNER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID WHERE B.JOB_GROUP_ID = ?");
	
			pstmtJobMapByGroup.setString(1, strJobGroupId);
			
			// Find the new resultset.
	       	ResultSet rsConexao = pstmtJobMapByGroup.executeQuery();
			
			// Get the data from the row using the column name
			while (rsConexao.next())
			{

				HashMap<String, Object> mapTmp = mapJobParameterCache.get(rsConexao.getString("JOB_ID"));
				
				HashMap<String, String> mapJobDependentTmp = new HashMap<String, String>();
				
				if (mapTmp != null) {

					mapTmp.remove("DEPENDENCY_CHECK");

					mapJobDependentTmp = (HashMap<String, String>) mapTmp.get("DEPENDENT");

					// Remove jobs with jobtype = CHECK
					HashMap<String, String> mapJobDependentTmp2 = (HashMap<String, String>) (mapJobDependentTmp.clone());
					// Iterates over a clone because keys are removed from the cached DEPENDENT map
					// inside the loop. Dependents whose cached JOB_TYPE is CHECK are removed from
					// that map; dependents not in the cache are kept because their type cannot be
					// read.
					for (String strJobIdDependent : mapJobDependentTmp2.keySet()) {
						if (mapJobParameterCache.get(strJobIdDependent) != null) {
							if (mapJobParameterCache.get(strJobIdDependent).get("JOB_TYPE").equals("CHECK")) {
								mapJobDependentTmp.remove(strJobIdDependent);
							}
						}
					}

					mapTmp.put("DEPENDENT", mapJobDependentTmp);								
				} else {
					// A group member with no cache entry is still listed, as an empty map.
					mapTmp = new HashMap<String, Object>();
				}

				mapJobParameterTmp.put(rsConexao.getString("JOB_ID"), mapTmp);
				
				synchronized (this) {
					mapJobParameter.put(rsConexao.getString("JOB_ID"), mapTmp);
				}

			}
			
			// With the arguments passed by getJobWorkflowByJobGroup, both flags are false, so
			// every group member added above is expanded.
			if (!blnSingleJob || (blnSingleJob && !blnCheckDepedency) ) {
				for (String strKeyCheckDependency : mapJobParameterTmp.keySet()) {
					if (!mapJobParameterOrig.containsKey(strKeyCheckDependency)) {

						HashMap<String, Object> mapCheckDependency = new HashMap<String, Object>();
						
						try {
							mapCheckDependency = mapJobParameter.get(strKeyCheckDependency);
						} catch (Exception ex) {
							logger.error("keyCheckDependency: " + strKeyCheckDependency);						
							logger.error("Error - " + ex.toString());						
						}
						
						if (mapCheckDependency == null) 
							continue;
						
						if (mapCheckDependency.get("DEPENDENCY_CHECK") != null && mapCheckDependency.get("DEPENDENCY_CHECK").equals("OK")) 
							continue;
						
						HashMap<String, String> mapJobDependencyTmp = (HashMap<String, String>) mapCheckDependency.get("DEPENDENCY");
						
						if (mapJobDependencyTmp != null) {
							// Loops over a copy because an unresolved id is removed from this
							// entry's DEPENDENCY map inside the loop.
							for (String strJobDepedencyTmp : new HashMap<String, String>(mapJobDependencyTmp).keySet()) {
								if (strJobDepedencyTmp != null && !strJobDepedencyTmp.equals("")) {
									if (!mapJobParameter.containsKey(strJobDepedencyTmp)) {

										try {
											// All group members were put in the map before this
											// loop, so a link to another member is not fetched
											// here; that member is expanded in its own pass of the
											// outer loop. An id absent from the cache leaves the
											// map unchanged, so the removal below edits the shared
											// cache entry.
											mapJobParameter = getJobMapWithDepedency(strJobDepedencyTmp, mapJobParameter, true, mapJobParameterCache, blnSingleJob, blnFullJobWorkflow);
										} catch (Exception ex) {
											logger.error("jobDependency: " + strJobDepedencyTmp);						
											logger.error("Error - " + ex.toString());						
										}
										
										// Drop the reference to a job that could not be loaded
										if (mapJobParameter != null && !mapJobParameter.containsKey(strJobDepedencyTmp)) {
											((HashMap<String, String>) mapCheckDependency.get("DEPENDENCY")).remove(strJobDepedencyTmp);
										}
										

									}
								}
							}
						}
						
						HashMap<String, String> mapJobDependentTmp = (HashMap<String, String>) mapCheckDependency.get("DEPENDENT");
						if (mapJobDependentTmp != null) {
							// Uses a copy for the same reason as the DEPENDENCY loop; unresolved
							// dependents are removed from the cached entry.
							for (String strJobDependentTmp : new HashMap<String, String>(mapJobDependentTmp).keySet()) {
								if (strJobDependentTmp != null && !strJobDependentTmp.equals("")) {
									if (!mapJobParameter.containsKey(strJobDependentTmp)) {
										
										try {
											mapJobParameter = getJobMapWithDepedency(strJobDependentTmp, mapJobParameter, true, mapJobParameterCache, blnSingleJob, blnFullJobWorkflow);

										} catch (Exception ex) {
											logger.error("JobDependent: " + strJobDependentTmp);						
											logger.error("Error - " + ex.toString());						
										}

										logger.info("step 7..");

										// Drop the reference to a job that could not be loaded
										if (mapJobParameter != null && !mapJobParameter.containsKey(strJobDependentTmp)) {
											((HashMap<String, String>) mapCheckDependency.get("DEPENDENT")).remove(strJobDependentTmp);
										}

									}
								}
							}
						}
						
						// Any exception thrown before this point leaves the entry without the OK
						// flag.
						mapCheckDependency.put("DEPENDENCY_CHECK", "OK");
						
						synchronized (this) {
							mapJobParameter.put(strKeyCheckDependency, mapCheckDependency);
						}						
						
					}
				}
				
			}
			
			
		
		}catch(Exception ex) {
			// Errors are rethrown after logging so that getJobWorkflowByJobGroup can retry the
			// whole group.
			logger.error("Error - " + ex.toString());
			throw ex;
		}
		
		return mapJobParameter;
	}

}
