/*
 * Background monitors for a Quartz scheduler, sharing job maps that other code fills. One thread
 * polls the changed-job map, resets the job group, runs one ThreadJobChanged worker per entry and
 * waits for them all to end. A second thread counts the active jobs in the database every 10
 * seconds. A third drains the jobs-to-start map: it loads each job's schedule through
 * readScheduleConfig, then fires it once with a start-now trigger. In each monitor, an entry
 * leaves its map once it has been handled.
 */
package com.alnora.etl.server.common;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;

public class JiangETLCronTrigger {
	
	//---------------------------------------------------------------------------------------------------------------------------------------	
	
	Scheduler sched;	
	
	Logger logger = new Logger();	
	/**
	 * Job name to Quartz JobKey; ThreadMonitorJobToStart reads it after readScheduleConfig to
	 * fetch the JobDetail.
	 */
	volatile HashMap<String, JobKey> mapJobKey = new HashMap<String, JobKey>();
	/**
	 * Key is the changed job; its value is handed to ThreadJobChanged.setJobChanged.
	 */
	volatile HashMap<String, String> mapJobChanged = new HashMap<String, String>();
	/**
	 * Job name to display name; when the value is null or empty, the JobKey text is logged
	 * instead.
	 */
	volatile HashMap<String, String> mapJob = new HashMap<String, String>();
	/**
	 * Value is a "||"-separated string. Index 1 picks the path and index 0 and 3 are always passed
	 * on. With "a||DEPENDENCY||true||x||3||5", index 2 parses to true, 4 to 3 and 5 to 5.
	 */
	volatile HashMap<String, String> mapJobToStart = new HashMap<String, String>();	
	/**
	 * Stays "0" until the first successful count query stores the QTD column as text.
	 */
	volatile String strJobActiveCount = "0";
	
	//Job groups already loaded; cleared whenever changed jobs are reloaded.
	ArrayList<String> lstJobGroupLoaded = new ArrayList<String>();
	
	/**
	 * ThreadMonitorJobActiveCount passes this and jUtils to getConnection; if either is unset,
	 * each poll fails, is logged, and retries after 10 seconds.
	 */
	HashMap<String, String> mapConnection;	
	JiangUtils jUtils;
	
	//---------------------------------------------------------------------------------------------------------------------------------------

	//---------------------------------------------------------------------------------------------------------------------------------------
	private class ThreadMonitorJobChanged extends Thread {		
		boolean blnInterrupt = false;	
		public ThreadMonitorJobChanged() throws SQLException {
			blnInterrupt = false;
		}
		
		@SuppressWarnings("unchecked")
		public void run() {
			try{
				while ( blnInterrupt == false ){ 	
					try{
						// A snapshot clone keeps iteration steady while other threads add entries
						// to the live map.
						HashMap<String, String> mapJobChangedTmp = (HashMap<String, String>) mapJobChanged.clone();
						if ( mapJobChangedTmp.size() > 0 ){
							// Emptied before the reload so job groups are loaded again.
							lstJobGroupLoaded.clear();
		
							// Reset JOBS group ***************************************************************************************************************************************************************
							JiangETLMultiServerCronTriggerThread.cronTrigger.reloadMenu(false);
							// ********************************************************************************************************************************************************************************
							
							//Deixa cada Job que fora alterada se executando paralelamente, no sistema.						
							ArrayList<ThreadJobChanged> arrThrJobChanged = new ArrayList<ThreadJobChanged>();
							String strJobChanged;
							ThreadJobChanged thrJobChanged;
							
							Iterator<String> iteratorMapJobChanged = mapJobChangedTmp.keySet().iterator();
							while (iteratorMapJobChanged.hasNext()){
								strJobChanged = iteratorMapJobChanged.next();
								
								// The thread name is "thrJobChanged" plus the key, so the key can
								// be recovered from the name later.
								thrJobChanged = new ThreadJobChanged();
								// The value is read from the live map, not the snapshot.
								thrJobChanged.setJobChanged(strJobChanged, mapJobChanged.get(strJobChanged));
								thrJobChanged.setName("thrJobChanged"+strJobChanged);
								thrJobChanged.start();
								
								arrThrJobChanged.add(thrJobChanged);
																								
								try{
									// Removed at once so the next poll does not start a second
									// worker for the same job.
									mapJobChanged.remove(strJobChanged);
								} catch (Exception ex){
									synchronized (this){
										mapJobChanged.remove(strJobChanged);
									}
								}
							}
							
							//Verifica se a job foi finalizada, e remove.
							int countThrJobChange;
							// Busy loop with no sleep: the monitor takes no new changes until
							// every worker has died. Removing at the current index skips the next
							// element on this pass; a later pass picks it up.
							while ( arrThrJobChanged.size() > 0 ){
								for (countThrJobChange = 0; countThrJobChange < arrThrJobChanged.size(); countThrJobChange++){
									if ( !arrThrJobChanged.get(countThrJobChange).isAlive() ){
										try{
											// Stripping the prefix turns "thrJobChangedJ1" into
											// "J1". This drops any entry re-added for that job
											// while its worker ran.
											mapJobChanged.remove(arrThrJobChanged.get(countThrJobChange).getName().substring("thrJobChanged".length()));											
										} catch (Exception ex){
											synchronized (this){
												mapJobChanged.remove(arrThrJobChanged.get(countThrJobChange).getName().substring("thrJobChanged".length()));
											}
										}
										
										arrThrJobChanged.remove(countThrJobChange);
									}
								}
							}							
						}
						// Polls every 500 ms.
						sleep(500);
					} catch ( InterruptedException ex ){
						// The interruption is only logged; the loop goes on while blnInterrupt
						// stays false.
						logger.info("[ThreadJobChanged 2.1] ThreadMonitorJobChanged was interrupted.");
					} catch ( Exception ex ){
						logger.error("[ThreadJobChanged 2.2] Error - " + ex.toString());
					}
				}
			} catch ( Exception ex ){
				logger.error("[ThreadJobChanged 3] Error - " + ex.toString());
				interrupt();
			}
		}
		
		/**
		 * Sets the flag instead of interrupting the thread, so a pending sleep still runs out and
		 * the loop exits at its next check. The one-second sleep runs on the calling thread.
		 */
		public void interrupt(){
			try{
				blnInterrupt = true;
				sleep(1000);
			} catch ( Exception ex ){
				logger.error("[ThreadJobChanged] Error - " + ex.toString());
				interrupt();
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------------------------------------------------

	//---------------------------------------------------------------------------------------------------------------------------------------
	private class ThreadMonitorJobActiveCount extends Thread {
		boolean blnInterrupt = false;
		public ThreadMonitorJobActiveCount() throws SQLException {
			blnInterrupt = false;
		}
		
		public void run() {
			try{
				while ( blnInterrupt == false ){ 	
					// Try-with-resources opens and closes a new connection on each pass.
					try (Connection connSQLJobActiveCount = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE, false);){	
						connSQLJobActiveCount.setAutoCommit(false);		
						
						Statement stmtJobActiveCount = connSQLJobActiveCount.createStatement();							
						
						ResultSet rsConexaoJobActiveCount = null;					
						String strSQL = "";		
						// Counts rows with FG_ATV = 'S' whose type is not CHECK. A row with no
						// matching type has a null SHDESC, so the <> test fails and the row is not
						// counted.
						strSQL = "SELECT COUNT(0) QTD" +
						         " FROM JETL_T_JOB A" +
								 " LEFT OUTER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID" + 
								 " WHERE A.FG_ATV = 'S'" +
					      		 " AND B.SHDESC <> 'CHECK'";
						
						rsConexaoJobActiveCount = stmtJobActiveCount.executeQuery(strSQL);							
						if ( rsConexaoJobActiveCount.next() ){
							synchronized (this){
								strJobActiveCount = rsConexaoJobActiveCount.getString("QTD");
							}
						}
					} catch (Exception ex){
						logger.error("[" + ThreadMonitorJobActiveCount.class.getSimpleName() + "] Error - " + ex.toString());
					}

					// The 10-second wait happens whether or not the query succeeded.
					sleep(10000);
				}
			} catch ( InterruptedException ex ){
				logger.info("[" + ThreadMonitorJobActiveCount.class.getSimpleName() + "] " + ThreadMonitorJobActiveCount.class.getSimpleName() + " was interrupted.");
			} catch ( Exception ex ){
				logger.error("[" + ThreadMonitorJobActiveCount.class.getSimpleName() + "] Error - " + ex.toString());
				interrupt();
			}
		}
		
		public void interrupt(){
			try{
				blnInterrupt = true;
				sleep(1000);
			} catch ( Exception ex ){
				logger.error("[" + ThreadMonitorJobActiveCount.class.getSimpleName() + "] Error - " + ex.toString());
				interrupt();				
			}			
		}
	}	

	//---------------------------------------------------------------------------------------------------------------------------------------
	
	//---------------------------------------------------------------------------------------------------------------------------------------
	private class ThreadMonitorJobToStart extends Thread {
		boolean blnInterrupt = false;		
		
		public ThreadMonitorJobToStart() throws SQLException {
			blnInterrupt = false;
		}
		
		@SuppressWarnings("unchecked")
		public void run() {
			try{
				while ( blnInterrupt == false ){
					HashMap<String, String> mapJobToStartTmp = (HashMap<String, String>) mapJobToStart.clone();
					
					String strJobToStart;
					Iterator<String> iterMapJobToStartTmp = mapJobToStartTmp.keySet().iterator();
					while ( iterMapJobToStartTmp.hasNext() ){
						strJobToStart = iterMapJobToStartTmp.next();
						
						try{
							// The regex escapes the pipes so the string splits on a literal "||".
							String[] arrJobParameter = mapJobToStartTmp.get(strJobToStart).split("\\|\\|");							
							// The DEPENDENCY path also parses indexes 2, 4 and 5. The other path
							// uses only 0 and 3 and passes zeros. A string with too few fields
							// throws, which is logged, and the entry is still removed.
							if ( arrJobParameter[1].equals("DEPENDENCY") ){
								logger.info("[startJobDependencies] - Loading schedule for Job " + strJobToStart + "...");								
								readScheduleConfig(strJobToStart, true, true, Boolean.parseBoolean(arrJobParameter[2]), arrJobParameter[3], new HashMap<String, String>(), false, Integer.parseInt(arrJobParameter[4]), Integer.parseInt(arrJobParameter[5]), "", arrJobParameter[0], false);
								logger.info("Schedule for Job " + strJobToStart + " was loaded.");								
							} else {
								readScheduleConfig(strJobToStart, false, false, false, arrJobParameter[3], new HashMap<String, String>(), false, 0, 0, "", arrJobParameter[0], false);
								sched.getJobDetail(mapJobKey.get(strJobToStart));
							}
						
							// The JobDetail is fetched only after readScheduleConfig has run,
							// because mapJobKey supplies its key.
							JobDetail jobDetail = sched.getJobDetail(mapJobKey.get(strJobToStart));
							
					           // Trigger the job to run now
					        SimpleTrigger triggerManual = (SimpleTrigger)
					             TriggerBuilder.newTrigger()
					        	 .withIdentity("trigger" + strJobToStart, "DEFAULT")
					        	 .forJob(jobDetail)
					        	 .startNow()
					             .build();		       
					        
					        // Every manual trigger for a job has the same identity, "trigger" plus
					        // the job name in DEFAULT, so an old one is unscheduled first to keep
					        // scheduleJob from failing on a duplicate key.
					        if (sched.checkExists(triggerManual.getKey())) 
					            sched.unscheduleJob(triggerManual.getKey());
					        
					        // Returns the trigger's first fire time, which is logged below.
					        Date ft = sched.scheduleJob(triggerManual);

							String strJobNameTmp = mapJob.get(strJobToStart);
							// Both branches log the JobKey.
							if ( strJobNameTmp == null || strJobNameTmp.equals("")){
								strJobNameTmp = jobDetail.getKey().toString();
								logger.info(strJobNameTmp + " was scheduled to run on: " + ft + ".");
							} else {
								logger.info(jobDetail.getKey() + " was scheduled to run on: " + ft + ".");
							}
						} catch ( Exception ex ){
							logger.error("Error - " + ex.toString());
						}

						// Removed even after a failure, so a failed start is not retried unless it
						// is queued again.
						synchronized (this){
							mapJobToStart.remove(strJobToStart);
						}
						// Pauses one second between jobs, then one more second after each full
						// pass.
						sleep(1000);
					}					
					sleep(1000);
				} 
			} catch ( InterruptedException ex ){
				logger.info("ThreadMonitorJobToStart was interrupted.");
			} catch ( Exception ex ){
				logger.error("Error - " + ex.toString());
				interrupt();
			}
		}
		
		/**
		 * Same flag-and-sleep stop as the other monitors; the loop ends at its next check.
		 */
		public void interrupt(){
			try{
				blnInterrupt = true;
				sleep(1000);
			} catch ( Exception ex ){
				logger.error("Error - " + ex.toString());
				interrupt();
			}
		}
		
	}	
	//---------------------------------------------------------------------------------------------------------------------------------------
	

}
