/*
 * Stops one scheduled ETL job on a Quartz scheduler and clears the per-job bookkeeping this class
 * keeps. stopJob first interrupts any executing instance whose job key equals the key stored in
 * mapJobKey. If none was running and logging was asked for, it closes the job's active log rows
 * and inserts a manual-interruption row. It then deletes the job from the scheduler, moves its key
 * from mapJobKey to mapJobKeyStopped and removes its job listeners, retrying that cleanup twice on
 * failure. Last, it waits while the shared blnInRefresh flag is set and can reload the job's
 * schedule configuration.
 */
package com.alnora.etl.server.common;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.SleepUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.Scheduler;

public class JiangETLCronTrigger {
		Scheduler sched;
		
		/**
		 * Static, so every instance shares it; stopJob polls it every second with no upper bound,
		 * so whatever sets it must clear it or stopJob never returns.
		 */
		public static boolean blnInRefresh=false;
		Logger logger = new Logger();
		
		/**
		 * Job id to the scheduler's JobKey; stopJob deletes and unregisters a job only when its id
		 * has an entry here.
		 */
		volatile HashMap<String, JobKey> mapJobKey = new HashMap<String, JobKey>();
		/**
		 * Receives a stopped job's key; a put happens only when the id is absent, so an existing
		 * entry is never overwritten.
		 */
		volatile HashMap<String, JobKey> mapJobKeyStopped = new HashMap<String, JobKey>();
		/**
		 * Keyed by job id and cleared for that id on every stop; stopJob never reads its values.
		 */
		volatile HashMap<String, String> mapJobKeepRunningRefresh = new HashMap<String, String>();
		/**
		 * Job id to the name of one more listener, which stopJob removes from the listener manager
		 * in addition to the name-matched ones.
		 */
		volatile HashMap<String, String> mapJobListener = new HashMap<String, String>();
		/**
		 * Connection settings handed to jUtils.getConnection when the manual-interruption log is
		 * written.
		 */
		HashMap<String, String> mapConnection	;
		JobExecutionContext jobExeContext;
		JiangUtils jUtils ;

		/**
		 * Returns the message from JiangUtilsV2.messageFormat("1.91") whether or not the id was
		 * known, because almost every failure inside is logged rather than thrown. _strUserName is
		 * stored on interrupted job instances and in the log row. blnInsertLog matters only when
		 * nothing was running, and reloadDefaultConfig decides whether readScheduleConfig runs at
		 * the end.
		 */
		public String stopJob(String _strUserName, String strJobId, boolean blnInsertLog, boolean reloadDefaultConfig) throws Exception {
			try {
				List<JobExecutionContext> jobExeContextList = sched.getCurrentlyExecutingJobs();
				Iterator<JobExecutionContext> it = jobExeContextList.iterator();
				boolean blnLoaded = false;
				
				while (it.hasNext()) {
					JobExecutionContext jobExeContext = it.next();
					// The null check keeps an id with no stored key from matching anything; every
					// matching context is interrupted, so overlapping runs of one job are all
					// stopped.
					if (mapJobKey.get(strJobId) != null && jobExeContext.getJobDetail().getKey().equals(mapJobKey.get(strJobId))) {
						JiangETLJob job = (JiangETLJob) jobExeContext.getJobInstance();
						// Set before interrupt so the instance carries the stopping user's name.
						job.strUserName = _strUserName;
						blnLoaded = true;
						try {
							job.interrupt();
						} catch (Exception ex) {
							logger.info("stopJob 1 - " + ex.toString());
						}
					}
				}
				if (mapJobKey.get(strJobId) != null) {
					try {
						
						// Log rows are written only when no running instance matched, so an
						// interrupted run gets no row from this method.
						if (!blnLoaded && blnInsertLog) {
							try {
								// The connection is closed by try-with-resources; the update is
								// committed on its own before the insert is prepared.
								try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
									
										// remove active status in log
										String strSQL = "UPDATE JETL_E_JOB_LOG SET FG_ATV = 'N' WHERE JOB_ID = ? AND FG_ATV = 'S'";
										PreparedStatement stmt2 = connSQL.prepareStatement(strSQL);
										stmt2.setString(1, strJobId);
										stmt2.executeUpdate();
										connSQL.commit();
										stmt2.close();
										stmt2 = null;	
									
										// log the manual interruption
										strSQL = "INSERT INTO JETL_E_JOB_LOG (JOB_ID,STATUS,MESSAGE,CREATED_BY,CREATED_DATE,MODIFIED_BY,MODIFIED_DATE, FLG_MANUAL, REFERENCE_DATE, FG_ATV, FLG_DEPENDENCY, ID_UPDATE_SCHEDULE, ID_DEPENDENCY_KEEP) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?)";
										PreparedStatement pstmt = connSQL.prepareStatement(strSQL, new String[]{"PSEQ"});
										// A non-numeric id throws NumberFormatException here; the
										// catch below logs it and the job is still deleted.
										pstmt.setInt(1, Integer.parseInt(strJobId));
										pstmt.setInt(2, 4);
										pstmt.setString(3, "Error - Manual Interruption (" + _strUserName + ").");
										pstmt.setString(4, _strUserName);	
										pstmt.setTimestamp(5,  new java.sql.Timestamp(Calendar.getInstance().getTime().getTime()));	
										pstmt.setString(6, _strUserName);			
										pstmt.setTimestamp(7, new java.sql.Timestamp(Calendar.getInstance().getTime().getTime()));
										pstmt.setString(8, "S");	
										// reference date is today at midnight
										java.sql.Timestamp tsReferenceDate = new java.sql.Timestamp(Calendar.getInstance().getTime().getTime());
										tsReferenceDate.setMinutes(0);
										tsReferenceDate.setHours(0);									
										tsReferenceDate.setSeconds(0);
										tsReferenceDate.setNanos(0);
										pstmt.setTimestamp(9, tsReferenceDate);
										
										pstmt.setString(10, "S");	
										pstmt.setString(11, "N");	
										pstmt.setInt(12, 0);
										pstmt.setInt(13, 0);
										pstmt.execute();
										pstmt.close();
								}

							} catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
								logger.error("Error - " + ex.toString());
								
							}
						}
						
						// blnStatus is reused for each listener removal, so the message logged
						// after cleanup shows the last removal result, not this deletion.
						boolean blnStatus = sched.deleteJob(mapJobKey.get(strJobId));
						
						try {
							
							// The key must be copied into mapJobKeyStopped before it is removed,
							// because the put reads it from mapJobKey.
							if (!mapJobKeyStopped.containsKey(strJobId)) {
								mapJobKeyStopped.put(strJobId, mapJobKey.get(strJobId));
							}
							if (mapJobKey.containsKey(strJobId)) {
								mapJobKey.remove(strJobId);
							}

							// Selects names containing "To<id>#" or equal to "listenerCron<id>":
							// for id 12, "listenerCron12" and any name containing "To12#" match,
							// while "To123#" does not, because of the '#'.
							List<JobListener> lstListernerTmp = sched.getListenerManager().getJobListeners()
					                .stream().filter(
					                		c -> c.getName().contains("To" + strJobId + "#") || c.getName().equals("listenerCron" + strJobId)  ).collect(Collectors.toList());
					        for (JobListener jobListenerTmp: lstListernerTmp) {
					        	logger.info("Removing JobListener " + jobListenerTmp.getName() + "..." );
					        	blnStatus = sched.getListenerManager().removeJobListener(jobListenerTmp.getName());
					        	logger.info("Removing JobListener " + jobListenerTmp.getName() +  ": " + blnStatus );
					        }
					        logger.info("Removing JobListener listenerCron" + strJobId + "..." );
					        // Removed by name again even if the filter already did so; a second
					        // removal of the same name simply returns false.
					        blnStatus=sched.getListenerManager().removeJobListener ("listenerCron" + strJobId);
							 logger.info("Removing JobListener listenerCron" + strJobId + ": " +  blnStatus  );
							 
							 if (mapJobListener.containsKey(strJobId)) {
								 logger.info("Removing JobListener " + mapJobListener.get(strJobId)  + "..." );
								 blnStatus=sched.getListenerManager().removeJobListener (mapJobListener.get(strJobId));
								 logger.info("Removing JobListener " + mapJobListener.get(strJobId) + ": " +  blnStatus  );							 
							 }
					        
					        if (mapJobListener.containsKey(strJobId)) {
					        	mapJobListener.remove(strJobId);
							}
					        
							if (mapJobKeepRunningRefresh.containsKey(strJobId)) {
								mapJobKeepRunningRefresh.remove(strJobId);
							}
						} catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
							// The first retry repeats the same cleanup inside synchronized(this),
							// so it cannot interleave with other code holding this object's
							// monitor.
							logger.info("retry stopJob[" + strJobId + "]..." );
							try {
								synchronized (this) {
									if (!mapJobKeyStopped.containsKey(strJobId)) {
										mapJobKeyStopped.put(strJobId, mapJobKey.get(strJobId));
									}
									if (mapJobKey.containsKey(strJobId)) {
										mapJobKey.remove(strJobId);
									}
									List<JobListener> lstListernerTmp = sched.getListenerManager().getJobListeners()
						                .stream().filter(
						                		c -> c.getName().contains("To" + strJobId + "#") || c.getName().equals("listenerCron" + strJobId)  ).collect(Collectors.toList());
						        for (JobListener jobListenerTmp: lstListernerTmp) {
						        	logger.info("Removing JobListener " + jobListenerTmp.getName() + "..." );
						        	blnStatus = sched.getListenerManager().removeJobListener(jobListenerTmp.getName());
						        	logger.info("Removing JobListener " + jobListenerTmp.getName() +  ": " + blnStatus );
						        }
						        logger.info("Removing JobListener listenerCron" + strJobId + "..." );
						        blnStatus=sched.getListenerManager().removeJobListener ("listenerCron" + strJobId);
								 logger.info("Removing JobListener listenerCron" + strJobId + ": " +  blnStatus  );
								 if (mapJobListener.containsKey(strJobId)) {
									 logger.info("Removing JobListener " + mapJobListener.get(strJobId)  + "..." );
									 blnStatus=sched.getListenerManager().removeJobListener (mapJobListener.get(strJobId));
									 logger.info("Removing JobListener " + mapJobListener.get(strJobId) + ": " +  blnStatus  );							 
								 }
							        
							        if (mapJobListener.containsKey(strJobId)) {
							        	mapJobListener.remove(strJobId);
									}
							        
									if (mapJobKeepRunningRefresh.containsKey(strJobId)) {
										mapJobKeepRunningRefresh.remove(strJobId);
									}

								}

							} catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError exRetry) {
								// On a second failure the method waits five seconds and tries the
								// cleanup once more; each map update now has its own try, so a
								// failure there does not skip listener removal.
								logger.info("stopJob 2 - " + ex.toString()) ;
								try {
									logger.info("sleep for 5 seconds to retry stopJob...")  ;
									SleepUtils sleepUtils = new SleepUtils();
									sleepUtils.sleep(5000);
									logger.info("retry stopJob[" + strJobId + "]..." );
									
									try {
										if (!mapJobKeyStopped.containsKey(strJobId)) {
											mapJobKeyStopped.put(strJobId, mapJobKey.get(strJobId));
										}
									} catch (Exception exAddStopped) {
										logger.info("stopJob - failed to add mapJobKeyStopped[" + strJobId + "]..." )	 ;
									}
									try {
										if (mapJobKey.containsKey(strJobId)) {
											mapJobKey.remove(strJobId);
										}
									} catch (Exception exRemoveKey) {
										logger.info("stopJob - failed to remove mapJobKey[" + strJobId + "]..." )	 ;
									}	
									List<JobListener> lstListernerTmp = sched.getListenerManager().getJobListeners()
						                .stream().filter(
						                		c -> c.getName().contains("To" + strJobId + "#") || c.getName().equals("listenerCron" + strJobId)  ).collect(Collectors.toList());
							        for (JobListener jobListenerTmp: lstListernerTmp) {
							        	logger.info("Removing JobListener " + jobListenerTmp.getName() + "..." );
							        	blnStatus = sched.getListenerManager().removeJobListener(jobListenerTmp.getName());
							        	logger.info("Removing JobListener " + jobListenerTmp.getName() +  ": " + blnStatus );
							        }
							        logger.info("Removing JobListener listenerCron" + strJobId + "..." );
							       blnStatus=sched.getListenerManager().removeJobListener ("listenerCron" + strJobId);
									 logger.info("Removing JobListener listenerCron" + strJobId + ": " +  blnStatus  );
									 if (mapJobListener.containsKey(strJobId)) {
										 logger.info("Removing JobListener " + mapJobListener.get(strJobId)  + "..." );
										 blnStatus=sched.getListenerManager().removeJobListener (mapJobListener.get(strJobId));
										 logger.info("Removing JobListener " + mapJobListener.get(strJobId) + ": " +  blnStatus  );							 
									 }

										        if (mapJobListener.containsKey(strJobId)) {
										        	mapJobListener.remove(strJobId);
												}
										        
												if (mapJobKeepRunningRefresh.containsKey(strJobId)) {
													mapJobKeepRunningRefresh.remove(strJobId);
												}

									} catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError exFinal) {
										// A third failure is only logged and stopJob goes on to
										// the refresh wait.
										logger.info("stopJob 3 - " + ex.toString());
									}
								
							}
							
						}
						logger.info("Deleting job " + strJobId + "...: " +  blnStatus  );
					} catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
						logger.info("stopJob 1 - " + ex.toString());
					}
				} 

				// This runs even when the id was unknown: it always waits at least one second,
				// then a further second for each check that finds blnInRefresh still true.
				try {
					// wait until a running refresh has finished
					SleepUtils sleepUtils = new SleepUtils();
					sleepUtils.sleep(1000);
					while (blnInRefresh) {
						sleepUtils = new SleepUtils();
						sleepUtils.sleep(1000);
					}
					// Cleared again after the wait, so the entry is gone before any reload,
					// however the cleanup above ended.
					if (mapJobKeepRunningRefresh.containsKey(strJobId)) {
						mapJobKeepRunningRefresh.remove(strJobId);
					}
					if (reloadDefaultConfig) {
						
						// Reloads this job's configuration with an empty map, zero counts, empty
						// strings and fixed flags; an exception from it is logged below and the
						// method still returns the message.
						readScheduleConfig(strJobId, false, false, false, "", new HashMap<String, String>(), true, 0, 0, "", "", false);
					
					}
				} catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
					logger.info("stopJob Reloading Job - " + ex.toString());
				}

				return JiangUtilsV2.messageFormat("1.91");
			} catch (Throwable thrown) {
				// Reached by anything the inner handlers do not catch, such as a failure in
				// getCurrentlyExecutingJobs or the JiangETLJob cast above.
				throw rethrow$(thrown);
			}
		}

	}
