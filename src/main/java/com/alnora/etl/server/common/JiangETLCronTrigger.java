/*
	 * Wraps a Quartz scheduler that is built from a properties file under the server home directory,
	 * using a per-instance copy of the shared connection settings. startJob and startJobDependencies
	 * gate a manual run in a fixed order: active-job count against the licensed maximum, then whether
	 * the job's key in mapJobKey is among the scheduler's executing jobs, then whether the job row
	 * exists and is not flagged 'N'; only then is it handed to addJobToStart. startSchedule rebuilds
	 * the scheduler when it has been shut down and re-enters run(). stopSchedule interrupts the
	 * background threads held in fields, kills running jobs and clears blnInExecution. The volatile
	 * maps and thread fields are shared state between these entry points and the threads they start or
	 * stop.
	 */
package com.alnora.etl.server.common;
import com.alnora.etl.client.desktop.common.CronExpressionEx;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.MSGraphUtils;
import com.alnora.etl.common.MailUtils;
import com.alnora.etl.common.SleepUtils;
import com.alnora.etl.common.WhatsAppUtils;
import com.alnora.etl.common.launcherJETL;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.apache.commons.io.FileUtils;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.Matcher;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.SchedulerMetaData;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.KeyMatcher;

public class JiangETLCronTrigger
{
	/**
	 * Both are replaced by startSchedule when the scheduler is found shut down, so callers should
	 * not cache sched.
	 */
	SchedulerFactory sf;
	Scheduler sched;
	
	/** Automatic refresh is enabled? **/
	boolean blnAutomaticRefresh = false;
	
	/** <code>true</code> if JETL is executing in background. **/
	boolean blnInExecution = true;
	
	/** <code>true</code> if JETL in automatic refresh **/	
	public static boolean blnInRefresh = false;
	
	/** Server last refresh at this time **/
	long lastRefreshTime = 0;	

	/** Last day of refresh **/
	int dayLastRefresh = 0;
	
	/** <code>true</code> if JETL in logs cleanup. **/
	boolean blnLogsCleanupInExecution = false; 
	
	/** <code>true</code> if JETL logs cleanup was interrupted. **/
	boolean blnLogsCleanupInterrupt = false; 	

	/** After (automatic) refresh the schedule will be startup automatically? **/
	boolean blnAutoScheduleAfterRefresh = true; 

	/** After (automatic) refresh the jobs in execution will be restarted? **/
	boolean blnRestartJobAfterRefresh = true;
	
	/** <code>true</code> if the configuration should be reloaded on refresh **/
	boolean blnRefreshConfig = false;

	/** Time for automatic refresh **/
	String strAutoRefreshMinuteHour = "";

	/** Hour interval for Java Garbage Collection **/
	int intIntervalHourGarbageCollection = 0;
	/**
	 * Number of ThreadRefresh workers started during the startup refresh; at the default of 10
	 * their ids run from 0 to 9.
	 */
	int intMaxThreadRefresh = 10;
	
	/**
	 * Defaults used until startJob reads the row with FLG_LOCAL = 'Y' from JETL_R_NODE; if no such
	 * row exists they keep their previous values.
	 */
	int intNodeID = 1;
	String strNodeName = "LOCALHOST";
	/**
	 * Start time of the current workflow load. Only monitor rows modified after this instant
	 * count as the finish signal, so a finish row left by an earlier load is ignored.
	 */
	long lastUpdate = 0L; 
	long lastUpdateLog = 0L; 
	long lastCheckJobModified = 0L;
	/**
	 * Stamped when an automatic refresh begins inside the main loop.
	 */
	long startRefreshTime = 0L;
	
	/** Class for JETL app logging **/
	Logger logger = new Logger ();
	
	/** Connection with jobs in schedule **/
	volatile HashMap<String, JobKey> mapJobKey = new HashMap<String, JobKey>();
	/**
	 * Receives a stopped job's key; a put happens only when the id is absent, so an existing
	 * entry is never overwritten.
	 */
	volatile HashMap<String, JobKey> mapJobKeyStopped = new HashMap<String, JobKey>();

	/** Map of jobs running in automatic refresh **/
	volatile HashMap<String, String> mapJobKeepRunningRefresh = new HashMap<String, String>();
	/**
	 * This instance variable will be used to checking jobs executed during refresh.
	 */
	volatile HashMap<String, String> mapJobKeepDuringRefresh = new HashMap<String, String>();
	/**
	 * Only its size is read here: when it is non-empty, the startup mail gains a list of restarted
	 * jobs.
	 */
	volatile HashMap<String, String> mapJobInterruptedRefresh = new HashMap<String, String>();
	/**
	 * Maps a job name to "user||jobId". For example, addJobChanged("LOAD_X", "admin", 42) stores
	 * "admin||42" under "LOAD_X".
	 */
	volatile HashMap<String, String> mapJobChanged = new HashMap<String, String>();
	/**
	 * Job id to the name of one more listener, which stopJob removes from the listener manager
	 * in addition to the name-matched ones.
	 */
	volatile HashMap<String, String> mapJobListener = new HashMap<String, String>();
	/**
	 * Maps group id to group description; entries are added once and never overwritten, always
	 * inside synchronized (this).
	 */
	volatile HashMap<String, String> mapJobGroup = new HashMap<String, String>();
	/**
	 * This instance variable will be used to store job name.
	 */
	volatile HashMap<String, String> mapJob = new HashMap<String, String>();

	/**
	 * Pending start requests keyed by job ID; each value is the six-field string joined with "||"
	 * that addJobToStart builds.
	 */
	volatile HashMap<String, String> mapJobToStart = new HashMap<String, String>(); 
	/**
	 * LinkedHashMap keeps insertion order, so iteration follows the order in which workflow
	 * entries were added.
	 */
	volatile LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflow = new LinkedHashMap<String, HashMap<String, Object>>(); 
	volatile LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflowLast = new LinkedHashMap<String, HashMap<String, Object>>();
	/**
	 * Cached active job count kept as text; "0", empty or null makes getJobActiveCount query the
	 * database again, and any other value is returned as is.
	 */
	volatile String strJobActiveCount = "0";
	/**
	 * Holds the job group ids already handed to loadJobWorkflow. The shown code only adds to it
	 * and checks it first, so each group id triggers loadJobWorkflow at most once.
	 */
	ArrayList<String> lstJobGroupLoaded = new ArrayList<String>();
	/**
	 * Private shallow clone of JiangETLMultiServer.mapConnection, so the localhost rewrite in the
	 * constructor changes only this instance's view.
	 */
	HashMap<String, String> mapConnection;
	
	/** Threads on loop **/
    Thread thrLoadMenu;
    /**
	 * Holds the workflow-load thread. loadJobWorkflow starts it but never joins it, so it can
	 * still be polling after that method returns.
	 */
    Thread thrLoadJobWorkflow;
    Thread thrLogsCleanup;
    Thread thrRestartJobsAfterRefresh;
    Thread thrMonitorActions;
    Thread thrOptimizeTables;
    
	/** Class that will permanently check which job has been modified for the respective execution **/
	JiangETLCronTrigger.ThreadMonitorJobChanged thrMonitorJobChanged;
	
	/** Class that always monitor if there's any job to start **/	
	JiangETLCronTrigger.ThreadMonitorJobToStart thrMonitorJobToStart;
	
	/** Class that always monitor the active job in JVM **/
	JiangETLCronTrigger.ThreadMonitorJobActiveCount thrMonitorJobActiveCount;
	
	/** Signal for a new jobWorkflow be generated **/
	boolean blnJobWorkflowRefresh = false;
	/**
	 * This instance variable will be used to store the job execution context.
	 */
	JobExecutionContext jobExeContext;
	/**
	 * This instance variable will be used to store the delete job instance.
	 */
	Iterator<JobExecutionContext> itDeleteJob;
	
	/** mb value for memory statistics **/
	int mb = 1024*1024;
	
	/**
	 * Loaded once in the constructor and reused by startSchedule to build a fresh factory; if the
	 * file could not be read it stays empty.
	 */
	Properties props;
	/**
	 * Provides every database connection used in run and the SMS sender used by the memory-warning
	 * threads.
	 */
	JiangUtils jUtils;

	/** Constructor **/
	public JiangETLCronTrigger()
	{
		try {			
			// Any exception in this block, for example a missing "server-db-local" key making get
			// return null before equals, is caught below and only logged, leaving jUtils and sched
			// unset.
			mapConnection = (HashMap<String, String>) JiangETLMultiServer.mapConnection.clone();
			
			if (mapConnection.get("server-db-local").equals("S")) {
				String strHostName = mapConnection.get("string-conexao").substring(mapConnection.get("string-conexao").indexOf("jdbc:mariadb://") + "jdbc:mariadb://".length(), mapConnection.get("string-conexao").indexOf(":", "jdbc:mariadb://".length()));
				
				mapConnection.put("string-conexao", mapConnection.get("string-conexao").replace(strHostName, "localhost"));
			}
			
			jUtils = new JiangUtils (mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);			
			
			props = new Properties();
			InputStream input = null;
			
			/* Opening the Quartz scheduler configuration */
			try {
				// The home directory and the constant are joined with no separator added, so
				// strHomeDir must already end with one if the constant does not start with it.
				input = new FileInputStream(JiangETLMultiServer.strHomeDir+JiangConstants.strConfQuartzSchedule);
		
				props.load(input);
			}
			catch (IOException ex) {
				ex.printStackTrace();
			} finally{
				// Closed in finally so the stream is released whether or not load succeeded; a
				// failure on close is printed and ignored.
				if(input!=null){
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}	
			
			logger.info("[JiangETLCronTrigger] Starting...");					    
			
		    // getScheduler only obtains the scheduler instance; it is not started here.
		    sf = new StdSchedulerFactory(props);
		    sched = sf.getScheduler();		   
		}
	    catch (Exception e) {
	    	logger.error("[JiangETLCronTrigger] Error - "+e.toString());
	    }
	}

	/** @throws Exception **/
	public String startJob (String _strUserName, String strJobId, String strReferenceDate) throws Exception
	{
		String strMessage = "";
		
		// Failures are reported through the returned message rather than an exception;
		// getJobActiveCount returns a String, so it must parse as an int here.
		if (Integer.parseInt(getJobActiveCount()) >= getLicenseManagerMaxAllowed()) {
			strMessage = "The Job cannot be executed because the amount of active jobs exceeds the maximum jobs allowed. You will need to enter a valid license key.";
    		return strMessage;
		}
		
		List<JobExecutionContext> jobExeContextList = sched.getCurrentlyExecutingJobs();				
		
		boolean blnJobInExecution = false;		

		// Scans every executing job without stopping early; a job whose id has no entry in
		// mapJobKey is never treated as already running.
		for (Iterator<JobExecutionContext> it = jobExeContextList.iterator(); it.hasNext();) 
		{
			JobExecutionContext jobExeContext = it.next();
			
			if (mapJobKey.get(strJobId) != null) {
				if (jobExeContext.getJobDetail().getKey().equals(mapJobKey.get(strJobId))) {
					blnJobInExecution = true;
				}
			}
		}
		
		// An already running job returns the "1.90" message and no queries are made.
		if (blnJobInExecution) {
			return JiangUtilsV2.messageFormat("1.90");
		}
		else {
		    /** Getting current node for JETL running **/
			try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
			    connSQL.setAutoCommit(false);
			    				    
			    Statement stmt = connSQL.createStatement();				    				    
			    String strSQL = "SELECT NODE_ID, SHDESC FROM JETL_R_NODE WHERE FLG_LOCAL = 'Y'";
			    
			    ResultSet rsConexao = stmt.executeQuery(strSQL);
			    				    
			    // Only the first matching row is used; with no row, intNodeID and strNodeName keep
			    // their current values.
			    if (rsConexao.next()) {
			    	intNodeID = rsConexao.getInt("NODE_ID");
			    	strNodeName = rsConexao.getString("SHDESC");
			    }
	
			    rsConexao.close();
			    stmt.close();
			}

		    try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
			    connSQL.setAutoCommit(false);

			    String strSQL = "SELECT FG_ATV FROM JETL_T_JOB WHERE JOB_ID = ?";
			    PreparedStatement stmt = connSQL.prepareStatement(strSQL);
			    stmt.setString(1, strJobId);
			    
			    ResultSet rsConexao = stmt.executeQuery();
			    
			    String strMessageDisabled = "";
			    
			    // A missing job row and an FG_ATV of "N" give the same "1.87" message; any other
			    // flag value lets the job start.
			    if (!rsConexao.next()) {
			    	strMessageDisabled = JiangUtilsV2.messageFormat("1.87");
			    }
			    else {
			    	if (rsConexao.getString("FG_ATV").equals("N")) {
			    		strMessageDisabled = JiangUtilsV2.messageFormat("1.87");
			    	}
			    }
	
			    rsConexao.close();
			    stmt.close();
			    
			    if (strMessageDisabled != null && !strMessageDisabled.equals("")) {
					return strMessageDisabled;				    	
			    }
		    }	    	    
		    
		    // Plain start: dependency flag false, no free condition, and zero for both the
		    // schedule-update and dependency-keep arguments.
		    addJobToStart(_strUserName, strJobId, false, "", strReferenceDate, 0, 0);
			
			// The returned message only confirms the job was queued through addJobToStart, not
			// that it has started running.
			strMessage = JiangUtilsV2.messageFormat("1.98");
			
			return strMessage;			
		}
	}
	
	/** @throws Exception **/
	public String startJobDependencies (String _strUserName, String strJobId, String strConditionFree, String strReferenceDate, int intUpdateSchedule, int intDependencyKeep) throws Exception
	{
		String strMessage = "";
		
		if (Integer.parseInt(getJobActiveCount()) >= getLicenseManagerMaxAllowed()) {
			strMessage = "The Job cannot be executed because the amount of active jobs exceeds the maximum jobs allowed. You will need to enter a valid license key.";
    		return strMessage;
		}
		
		List<JobExecutionContext> jobExeContextList = sched.getCurrentlyExecutingJobs();				
		
		boolean blnJobEmExecucao = false;		

		for (Iterator<JobExecutionContext> it = jobExeContextList.iterator(); it.hasNext();) 
		{
			JobExecutionContext jobExeContext = it.next();
			
			if (mapJobKey.get(strJobId) != null) {
				if (jobExeContext.getJobDetail().getKey().equals(mapJobKey.get(strJobId))) {
					blnJobEmExecucao = true;
				}
			}
		}
		
		if (blnJobEmExecucao) {
			return JiangUtilsV2.messageFormat("1.90");
		}
		else {
		    // Same existence and FG_ATV check as startJob, returning "1.87" when the row is
		    // missing or flagged "N".
		    try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
			    connSQL.setAutoCommit(false);

			    String strSQL = "SELECT FG_ATV FROM JETL_T_JOB WHERE JOB_ID = ?";
			    PreparedStatement stmt = connSQL.prepareStatement(strSQL);
			    stmt.setString(1, strJobId);
			    
			    ResultSet rsConexao = stmt.executeQuery();
			    
			    String strMessageDisabled = "";
			    
			    if (!rsConexao.next()) {
			    	strMessageDisabled = JiangUtilsV2.messageFormat("1.87");
			    }
			    else {
			    	if (rsConexao.getString("FG_ATV").equals("N")) {
			    		strMessageDisabled = JiangUtilsV2.messageFormat("1.87");
			    	}
			    }
	
			    rsConexao.close();
			    stmt.close();
			    
			    if (strMessageDisabled != null && !strMessageDisabled.equals("")) {
					return strMessageDisabled;				    	
			    }
		    }	    	    
		    
		    // Unlike startJob, this passes true and the caller's strConditionFree,
		    // intUpdateSchedule and intDependencyKeep through to addJobToStart.
		    addJobToStart(_strUserName, strJobId, true, strConditionFree, strReferenceDate, intUpdateSchedule, intDependencyKeep);
			
			strMessage = JiangUtilsV2.messageFormat("1.98");
			
			return strMessage;			
		}
	}	
	
	public void startSchedule (String strUserName) throws Exception		
	{		
		// A Quartz scheduler cannot be restarted once shut down, so a new factory and scheduler
		// are built from the same props before run() is entered again; a running scheduler is left
		// untouched and only logged.
		if (sched.isShutdown())	{
			sf = new StdSchedulerFactory(props);
		    sched = sf.getScheduler();
			
			run();
		}
		else {
			logger.info("Schedule is running !!!");
		}
	}
	
	public void stopSchedule (String strUserName) throws Exception	
	{
		try {			
			// Each thread is stopped in its own try block so a failure on one still lets the rest
			// be interrupted; a reference is nulled only when its thread was alive.
			if (thrLoadMenu != null && thrLoadMenu.isAlive()) {
				thrLoadMenu.interrupt();
				thrLoadMenu = null;
			}
		}
		catch (Exception ex) {
		    logger.error("Error - " + ex.toString());			
		}
		
		try {			
			if (thrLoadJobWorkflow != null && thrLoadJobWorkflow.isAlive()) {
				thrLoadJobWorkflow.interrupt();
				thrLoadJobWorkflow = null;
			}
		}
		catch (Exception ex) {
		    logger.error("Error - " + ex.toString());			
		}
		
		try {			
			if (thrLogsCleanup != null && thrLogsCleanup.isAlive()) {
				thrLogsCleanup.interrupt();
				thrLogsCleanup = null;
			}
		}
		catch (Exception ex) {
		    logger.error("Error - " + ex.toString());			
		}
		
		try {			
			if (thrRestartJobsAfterRefresh != null && thrRestartJobsAfterRefresh.isAlive()) {
				thrRestartJobsAfterRefresh.interrupt();
				thrRestartJobsAfterRefresh = null;
			}
		}
		catch (Exception ex) {
		    logger.error("Error - " + ex.toString());			
		}
		
		try {			
			if (thrMonitorActions != null && thrMonitorActions.isAlive()) {
				thrMonitorActions.interrupt();
				thrMonitorActions = null;
			}
		}
		catch (Exception ex) {
		    logger.error("Error - " + ex.toString());			
		}
		
		try {			
			if (thrMonitorJobChanged != null && thrMonitorJobChanged.isAlive()) {
				thrMonitorJobChanged.interrupt();
				thrMonitorJobChanged = null;
			}
		}
		catch (Exception ex) {
		    logger.error("Error - " + ex.toString());			
		}
		
		try {			
			if (thrMonitorJobToStart != null && thrMonitorJobToStart.isAlive()) {
				thrMonitorJobToStart.interrupt();
				thrMonitorJobToStart = null;
			}
		}
		catch (Exception ex) {
		    logger.error("Error - " + ex.toString());			
		}
		
		try {			
			if (thrMonitorJobActiveCount != null && thrMonitorJobActiveCount.isAlive()) {
				thrMonitorJobActiveCount.interrupt();
				thrMonitorJobActiveCount = null;
			}
		}
		catch (Exception ex) {
		    logger.error("Error - " + ex.toString());			
		}
		
		// Runs after the background threads have been interrupted, so they are not acting on jobs
		// while the jobs are being killed.
		killAllJobs();
		
		// strUserName is used only in this log line; if blnInExecution is already false the method
		// still interrupts threads and kills jobs, then just logs.
		if (blnInExecution) {
			logger.info("Starting interruption of schedule by the user "+strUserName+"."); 
			blnInExecution = false; 
		}
		else {
			logger.info("JETL Server not in execution.");
		}		
	}

	/*
	 * Stops one scheduled ETL job on a Quartz scheduler and clears the per-job bookkeeping this class
	 * keeps. stopJob first interrupts any executing instance whose job key equals the key stored in
	 * mapJobKey. If none was running and logging was asked for, it closes the job's active log rows
	 * and inserts a manual-interruption row. It then deletes the job from the scheduler, moves its key
	 * from mapJobKey to mapJobKeyStopped and removes its job listeners, retrying that cleanup twice on
	 * failure. Last, it waits while the shared blnInRefresh flag is set and can reload the job's
	 * schedule configuration.
	 */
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
				throw rethrow(thrown);
			}
		}

	/*
	 * Runs one scheduler server from start to shutdown: a startup refresh, then a loop that checks
	 * once a second, repeats the refresh at a configured clock minute, and runs periodic garbage
	 * collection with memory alerts. run reads settings from the JETL_U_CONFIG table into instance
	 * fields, checks the license limits, starts the Quartz scheduler, clears stale pending
	 * dependencies, loads jobs through a pool of ThreadRefresh workers and starts the monitors. The
	 * static blnInRefresh flag is true while either kind of refresh is in progress. Settings and
	 * timestamps gathered at startup carry over into the loop through the fields. Each stage is
	 * reported to the logger and through addJETLRefreshStepToSystemMonitor, and completion or license
	 * problems are announced through sendMail, sendSMS, sendWhatsApp and sendMSTeams.
	 */
	/*
	 * Holds the refresh and monitoring state for one scheduler instance. sched, jUtils and
	 * mapConnection must be assigned before run is called, because run uses all three from its first
	 * steps.
	 */
    /**
     * Runs the startup refresh, then blocks in a one-second polling loop until blnInExecution is
     * false or the thread is interrupted, and then shuts the scheduler down. The config must hold
     * a REFRESH_AUTOMATICO row in HH:mm form. Without it, strAutoRefreshMinuteHour keeps its
     * initial value and Integer.parseInt throws NumberFormatException before the scheduler starts.
     * Exceptions in the startup phase reach the caller, while those inside the loop are caught and
     * logged.
     */
    public void run() throws Exception {
        long startTime = System.currentTimeMillis();
        // Clears job keys from any earlier run under the instance lock, before anything is loaded.
        synchronized(this) {
            mapJobKey.clear();
        }

        // Log cleanup runs first, before any configuration is read.
        addJETLRefreshStepToSystemMonitor("Starting Logs Cleanup");
        startLogsCleanup("JETL");

        // try-with-resources closes the connection once the four settings are read. Autocommit is
        // off even though only SELECTs run here.
        try (
                Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)
        ){
            connSQL.setAutoCommit(false);

            Statement stmt = connSQL.createStatement();
            String strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_AUTOMATICO'";
            ResultSet rsConexao = stmt.executeQuery(strSQL);
            // Only the first matching row counts. When none exists, blnAutomaticRefresh and
            // strAutoRefreshMinuteHour keep their current values.
            if (rsConexao.next()) {
                blnAutomaticRefresh = true;
                // "03:00" becomes "0300", which parses to 300 and matches the HHmm reading 0300 of
                // the same minute.
                strAutoRefreshMinuteHour = rsConexao.getString("VALUE").replace(":", "");
                logger.info("Automatic Refresh - " + rsConexao.getString("VALUE"));
            }
            rsConexao.close();
            stmt.close();

            stmt = connSQL.createStatement();
            strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'AUTO_SCHEDULE_AFTER_REFRESH'";
            rsConexao = stmt.executeQuery(strSQL);
            if (rsConexao.next()) {
                // Any value other than exactly "N" enables the option, including lower-case "n"; a
                // missing row keeps the default true.
                blnAutoScheduleAfterRefresh = !rsConexao.getString("VALUE").equals("N");
                logger.info("Auto Schedule After Refresh - " + rsConexao.getString("VALUE"));
            }
            rsConexao.close();
            stmt.close();

            stmt = connSQL.createStatement();
            strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'RESTART_JOB_AFTER_REFRESH'";
            rsConexao = stmt.executeQuery(strSQL);
            if (rsConexao.next()) {
                blnRestartJobAfterRefresh = !rsConexao.getString("VALUE").equals("N");
                logger.info("Restart Job After Refresh - " + rsConexao.getString("VALUE"));
            }
            rsConexao.close();
            stmt.close();

            stmt = connSQL.createStatement();
            strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'INTERVAL_HOUR_GARBAGE_COLLECTION'";
            rsConexao = stmt.executeQuery(strSQL);
            if (rsConexao.next()) {
                // getInt returns 0 for SQL NULL, which turns periodic collection off just as a
                // missing row does.
                intIntervalHourGarbageCollection = rsConexao.getInt("VALUE");
                logger.info("Interval Hour Garbage Collection - " + rsConexao.getString("VALUE"));
            }
            rsConexao.close();
            stmt.close();
        }

        // cal is the reference time for the job log update and for dayLastRefresh. dataCheck
        // starts as the startup time and is reused by the first wait after startup.
        Calendar cal = Calendar.getInstance();
        Date dataCheck = Calendar.getInstance().getTime();
        Date dataCheckMemory = Calendar.getInstance().getTime();
        boolean blnWarningMemory = false;
        // HHmm gives the clock minute as four digits, such as 1015, which is read as an integer
        // for every time comparison below.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyyMMdd");

        blnRefreshConfig = false;

        // Compares clock times as HHmm integers. With the refresh at 0300 and startup at 0130, 300
        // - 130 = 170 > 0, so today's refresh time has not come yet and cal moves to yesterday. At
        // startup 1015 the difference is negative and cal stays on today.
        if ((Integer.parseInt(strAutoRefreshMinuteHour)-Integer.parseInt(sdf.format(dataCheck).toString()) > 0)) {
            cal.add(Calendar.DATE, -1);
            blnRefreshConfig = true;
        }

        // Starts empty, so restartJobsAfterRefresh receives an empty map when restarting is off.
        HashMap<String, HashMap<String, Object>> mapJobListRestart = new HashMap<>();

        if (blnRestartJobAfterRefresh) {
            // The restart list is read before updateJobLogStatus is called with the reference time
            // from cal.
            mapJobListRestart = getJobListRestart();
        }

        updateJobLogStatus(false, true, cal.getTimeInMillis());

        // From here until the workflow load finishes, blnInRefresh reads true everywhere.
        blnInRefresh = true;

        addJETLRefreshStepToSystemMonitor("Checking License Expiration Date");

        // A value of 0 or less skips the expiry check entirely.
        long longMaxExpirationDate = getLicenseManagerMaxExpirationDate();
        boolean blnExpiredLicense = false;

        if (longMaxExpirationDate>0) {
            long diffInMillies = longMaxExpirationDate - System.currentTimeMillis();
            // TimeUnit.DAYS.convert truncates toward zero. With 36 hours left, diff is 1. For a
            // license that expired 12 hours ago, diff is 0, so it is still announced as expiring
            // in 0 days. diff only turns negative a full day after expiry.
            long diff = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
            if (diff <= 15 && diff >= 0) {
                String strMessageTmp = "Your license will expire in " + diff + " days.";
                // Each channel is wrapped separately, so a failed send is only logged and the
                // remaining channels and the refresh still go ahead.
                try {
                    sendSMS("JETL - " + mapConnection.get("nome") + " - " + strMessageTmp);
                } catch (Exception ex) {
                    logger.error("Error - " + ex.toString());
                }
                try {
                    sendWhatsApp("JETL - " + mapConnection.get("nome") + " - " + strMessageTmp);
                } catch (Exception ex) {
                    logger.error("Error - " + ex.toString());
                }
                try {
                    sendMSTeams("JETL - " + mapConnection.get("nome") + " - " + strMessageTmp);
                } catch (Exception ex) {
                    logger.error("Error - " + ex.toString());
                }
                try {
                    sendMail("[JETL] - " + mapConnection.get("nome") + " ", strMessageTmp);
                } catch (Exception ex) {
                    logger.error("Error - " + ex.toString());
                }

            } else if (diff < 0) {
                blnExpiredLicense = true;
                // diff * -1 makes the negative day count positive, so -3 is reported as 3 days.
                String strMessageTmp = "Your license has expired (" + diff * -1 + " days).";
                try {
                    sendSMS("JETL - " + mapConnection.get("nome") + " - " + strMessageTmp);
                } catch (Exception ex) {
                    logger.error("Error - " + ex.toString());
                }
                try {
                    sendWhatsApp("JETL - " + mapConnection.get("nome") + " - " + strMessageTmp);
                } catch (Exception ex) {
                    logger.error("Error - " + ex.toString());
                }
                try {
                    sendMSTeams("JETL - " + mapConnection.get("nome") + " - " + strMessageTmp);
                } catch (Exception ex) {
                    logger.error("Error - " + ex.toString());
                }
                try {
                    sendMail("[JETL] - " + mapConnection.get("nome") + " ", strMessageTmp);
                } catch (Exception ex) {
                    logger.error("Error - " + ex.toString());
                }
            }
            if (diff<0) {
                blnExpiredLicense = true;
            }
        }

        addJETLRefreshStepToSystemMonitor("Finish Checking License Expiration Date");
        addJETLRefreshStepToSystemMonitor("Checking License Amount of Jobs");

        // getJobActiveCount returns text that is parsed here. When the count is above the allowed
        // maximum, both post-refresh flags are turned off, which also selects the full delete of
        // pending dependencies below.
        if (Integer.parseInt(getJobActiveCount())>getLicenseManagerMaxAllowed()) {
            String strMessageLicense = "The automatic scheduler will not work because the amount of " +
              "active jobs exceeds the maximum jobs allowed. You will need to enter a valid license key.";

            blnAutoScheduleAfterRefresh = false;
            blnRestartJobAfterRefresh = false;
            addJETLRefreshStepToSystemMonitor(strMessageLicense);
            System.out.println(strMessageLicense);
            // These sends are not wrapped in their own try blocks, so an exception from any of
            // them leaves run before the scheduler is started.
            sendSMS("JETL - " + mapConnection.get("nome") + " - " + strMessageLicense);
            sendWhatsApp("JETL - " + mapConnection.get("nome") + " - " + strMessageLicense);
            sendMSTeams("JETL - " + mapConnection.get("nome") + " - " + strMessageLicense);
            sendMail("[JETL] - " + mapConnection.get("nome") + " ", strMessageLicense);
            logger.error(strMessageLicense);
        }

        addJETLRefreshStepToSystemMonitor("Finish Checking License Amount of Jobs");

        // The scheduler starts before the dependency cleanup and the job loading.
        sched.start();

        logger.info("Cleaning JOB_DEPENDENCY_PEDING... ");
        addJETLRefreshStepToSystemMonitor("Cleaning JOB_DEPENDENCY_PEDING... ");

        // With both options on, only stale rows for jobs not marked to keep running are removed;
        // in every other case all pending dependencies are deleted.
        if (blnAutoScheduleAfterRefresh && blnRestartJobAfterRefresh) {
            try (
                    Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)
            ){
                connSQL.setAutoCommit(false);

                Statement stmt = connSQL.createStatement();
                // The cutoff is the most recent refresh moment: today at the configured time if
                // the current HHmm is past it, otherwise yesterday. With refresh 03:00 and now
                // 10:15, 1015 > 300, so rows for jobs with FLG_KEEP_RUNNING_REFRESH 'N' last
                // modified before today 03:00 are removed. Pending rows with no matching job fail
                // the test on B and are kept.
                String strSQL = "DELETE A FROM JETL_E_JOB_DEPENDENCY_PENDING A LEFT OUTER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID LEFT OUTER JOIN JETL_U_CONFIG C ON C.SHDESC = 'REFRESH_AUTOMATICO' " +
                        "\twhere B.FLG_KEEP_RUNNING_REFRESH = 'N' AND A.MODIFIED_DATE < STR_TO_DATE(CONCAT(DATE_FORMAT( (CASE WHEN CAST(DATE_FORMAT(NOW(), '%H%i') as INT) > CAST(REPLACE(C.VALUE,':','') as INT) THEN NOW() " +
                        "\tELSE DATE_ADD(NOW(), INTERVAL -1 DAY) END), '%Y-%m-%d'),' ',C.VALUE),'%Y-%m-%d %H:%i') ";
                stmt.execute(strSQL);
                stmt.close();
                stmt = null;

                // Autocommit is off, so the delete takes effect only at this commit.
                connSQL.commit();
            }
        } else {
            try (
                    Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)
            ){
                connSQL.setAutoCommit(false);

                Statement stmt = connSQL.createStatement();
                // There is no WHERE clause, so every pending dependency row is removed regardless
                // of age or job flags.
                String strSQL = "DELETE FROM JETL_E_JOB_DEPENDENCY_PENDING";
                stmt.execute(strSQL);
                stmt.close();
                stmt = null;

                connSQL.commit();
            }
        }

        logger.info("Loading Jobs Threads...");
        addJETLRefreshStepToSystemMonitor("Loading Jobs Threads");

        HashMap<String, Thread> mapThreadRefresh = new HashMap<>();
        int countThreadRefresh = 0;

        // Each worker gets a name and an id from 0 to intMaxThreadRefresh - 1 and is started at
        // once, so all of them run in parallel.
        while(countThreadRefresh < this.intMaxThreadRefresh) {
            ThreadRefresh thrRefreshTmp = new ThreadRefresh();
            thrRefreshTmp.setName("ThreadRefresh" + countThreadRefresh);
            thrRefreshTmp.setThreadId(countThreadRefresh);
            thrRefreshTmp.start();

            mapThreadRefresh.put("ThreadRefresh" + countThreadRefresh, thrRefreshTmp);

            countThreadRefresh++;
        }

        // Wait until all refresh threads have finished
        while (mapThreadRefresh.size() > 0) {
            // The loop iterates over a copy, because removing entries while iterating the map's
            // own keySet would throw ConcurrentModificationException.
            HashMap<String, Thread> mapThreadRefreshTmp = (HashMap<String, Thread>) mapThreadRefresh.clone();
            for (String threadId : mapThreadRefreshTmp.keySet()) {
                // Finished workers are dropped. The outer loop ends only when every worker has
                // terminated, checking once a second.
                if (!mapThreadRefresh.get(threadId).isAlive()) {
                    mapThreadRefresh.remove(threadId);
                }
            }

            SleepUtils sleepUtils = new SleepUtils(); //Sleep for 1 second
            sleepUtils.sleep(1000);
        }

        logger.info("Jobs Threads Loaded");
        addJETLRefreshStepToSystemMonitor("Jobs Threads Loaded");

        // Both values come from cal, so after a startup that happens before the refresh time they
        // hold yesterday's date.
        dayLastRefresh = Integer.parseInt(sdfYMD.format(cal.getTimeInMillis()));
        lastRefreshTime = cal.getTimeInMillis();
        // Garbage collection intervals are measured from the end of job loading.
        long lastGarbageCollection = System.currentTimeMillis();

        logger.info("Loading Max Parallel Jobs...");
        addJETLRefreshStepToSystemMonitor("Loading Max Parallel Jobs");
        // Loaded only after all workers have finished, on the static queueJob of
        // JiangETLMultiServerCronTriggerThread.
        JiangETLMultiServerCronTriggerThread.queueJob.loadMaxParallelJobs();

        // Restart job after refresh
        restartJobsAfterRefresh(mapJobListRestart);

        logger.info("Waiting for restart of Jobs for 5 seconds... ");
        addJETLRefreshStepToSystemMonitor("Waiting for restart of Jobs for 5 seconds");
        SleepUtils sleepUtils = new SleepUtils(); //Sleep for 5 seconds
        // Leaves 5 seconds after the restarts before the workflow is loaded.
        sleepUtils.sleep(5000);

        addJETLRefreshStepToSystemMonitor("Loading Job Workflow");
        loadJobWorkflow();

        // Blocks until the workflow loader thread ends.
        thrLoadJobWorkflow.join();

        addJETLRefreshStepToSystemMonitor("Loading Job Workflow Finished");

        // The flag drops before the monitors start, so they all start with blnInRefresh false.
        blnInRefresh = false;

        logger.info("Starting Job Change Monitor...");
        addJETLRefreshStepToSystemMonitor("Starting Job Change Monitor");
        startMonitorJobChanged();
        logger.info("Job Monitor Change started successfully !!!");
        addJETLRefreshStepToSystemMonitor("Job Monitor Change started successfully");

        logger.info("Starting Job Active Count Monitor...");
        addJETLRefreshStepToSystemMonitor("Starting Job Active Count Monitor");
        startMonitorJobActiveCount();
        logger.info("Job Monitor Active Count started successfully !!!");
        addJETLRefreshStepToSystemMonitor("Job Monitor Active Count started successfully !!!");

        logger.info("Starting Execution Queue Monitor...");
        addJETLRefreshStepToSystemMonitor("Starting Execution Queue Monitor...");
        startMonitorJobToStart();
        logger.info("Execution Queue Monitor started successfully !!!");
        addJETLRefreshStepToSystemMonitor("Execution Queue Monitor started successfully !!!");

        logger.info("Checking Expired Users...");
        addJETLRefreshStepToSystemMonitor("Checking Expired Users...");
        checkExpiredUsers();
        logger.info("Checking Expired Users finished successfully !!!");
        addJETLRefreshStepToSystemMonitor("Checking Expired Users finished successfully !!!");

        logger.info("Cleanup Nav Detail...");
        addJETLRefreshStepToSystemMonitor("Cleanup Nav Detail...");
        cleanupNavDetail();
        logger.info("Cleanup Nav Detail finished successfully !!!");
        addJETLRefreshStepToSystemMonitor("Cleanup Nav Detail finished successfully !!!");

        logger.info("Starting Action Monitor...");
        addJETLRefreshStepToSystemMonitor("Starting Action Monitor...");
        startActionsMonitor();
        logger.info("Action Monitor started successfully !!!");
        addJETLRefreshStepToSystemMonitor("Action Monitor started successfully !!!");

        logger.info("Schedule started successfully !!!");
        addJETLRefreshStepToSystemMonitor("Schedule started successfully !!!");

        long endTime   = System.currentTimeMillis();
        long elapsed = endTime - startTime;

        logger.info("JETL Refresh was executed in " + JiangUtilsV2.formatDuration(elapsed));
        addJETLRefreshStepToSystemMonitor("Total Schedule Refresh||JETL||" + JiangUtilsV2.formatDuration(elapsed));

        try {
            // Touches the tray icon only when a graphical interface is present. Any failure is
            // logged and does not stop run.
            if (launcherJETL.getGraphicsInterface()) {
                logger.info("Set TrayIcon Running...");
                launcherJETL.setTrayIconRunning();
                logger.info("Finish TrayIcon Running...");
            }
        } catch (Exception ex){
            logger.error("[JiangETLMultiServer] Cannot Change TrayIcon... ");
        }

        logger.info("Sending Mail Refresh Message...");
        addJETLRefreshStepToSystemMonitor("Sending Mail Refresh Message");

        String strMessageMailTmp = "Schedule started successfully in " + JiangUtilsV2.formatDuration(elapsed);

        // The body is HTML. When mapJobInterruptedRefresh is non-empty, every value of
        // mapJobListRestart is listed, each printed in its map toString form.
        if (mapJobInterruptedRefresh.size() > 0) {
            strMessageMailTmp += "<br/><br/>The following jobs have been restarted:<br/><br/><ul>";
            for (String strJobListRestart : mapJobListRestart.keySet()) {
                strMessageMailTmp += "<li>" + mapJobListRestart.get(strJobListRestart) + "</li>";
            }
            strMessageMailTmp += "</ul>";
        }

        sendMail("[JETL] Refresh of server " + mapConnection.get("nome") + " ", strMessageMailTmp);
        strMessageMailTmp = "";

        logger.info("Finish Mail Refresh Message...");
        addJETLRefreshStepToSystemMonitor("Finish Mail Refresh Message");

        logger.info("Sending MSTeams Refresh Message...");
        addJETLRefreshStepToSystemMonitor("Sending MSTeams Refresh Message");
        sendMSTeams("JETL - Refresh of server " + mapConnection.get("nome") + " was executed successfully in " + JiangUtilsV2.formatDuration(elapsed));
        logger.info("Finish MSTeams Refresh Message...");
        addJETLRefreshStepToSystemMonitor("Finish MSTeams Refresh Message");

        logger.info("Sending WhatsApp Refresh Message...");
        addJETLRefreshStepToSystemMonitor("Sending WhatsApp Refresh Message");
        sendWhatsApp("JETL - Refresh of server " + mapConnection.get("nome") + " was executed successfully in " + JiangUtilsV2.formatDuration(elapsed));
        logger.info("Finish WhatsApp Refresh Message...");
        addJETLRefreshStepToSystemMonitor("Finish WhatsApp Refresh Message");

        logger.info("Sending SMS Refresh Message...");
        addJETLRefreshStepToSystemMonitor("Sending SMS Refresh Message...");
        sendSMS("JETL - Refresh of server " + mapConnection.get("nome") + " was executed successfully in " + JiangUtilsV2.formatDuration(elapsed));
        logger.info("Finish SMS Refresh Message...");
        addJETLRefreshStepToSystemMonitor("Finish SMS Refresh Message");

        // Reset to true right before the loop begins.
        blnInExecution = true;
        try {
            // Wait while still inside the automatic refresh minute
            while (Integer.parseInt(sdf.format(dataCheck).toString()) == Integer.parseInt(strAutoRefreshMinuteHour)) {
                sleepUtils.sleep(1000);
                dataCheck = new Date(System.currentTimeMillis());
            }

            // One pass per second. Each pass may run an automatic refresh and then the garbage
            // collection check.
            while (blnInExecution) {
                sleepUtils.sleep(1000);

                dataCheck = new Date(System.currentTimeMillis());
                // Fires at any second during the configured minute, for example 03:00 with "0300".
                // The wait at the end of the refresh keeps it from firing twice in that minute.
                if (blnAutomaticRefresh && (Integer.parseInt(sdf.format(dataCheck).toString()) == Integer.parseInt(strAutoRefreshMinuteHour))) {
                    startRefreshTime = System.currentTimeMillis();
                    startTime = System.currentTimeMillis();

                    logger.info("Shutting down JETL scheduler...");
                    addJETLRefreshStepToSystemMonitor("Shutting down JETL scheduler");

                    // The refresh flag is raised and there is a 5-second pause before any job is
                    // stopped.
                    blnInRefresh = true;
                    sleepUtils = new SleepUtils(); //Sleep for 5 seconds
                    sleepUtils.sleep(5000);

                    // stopAllJobs is called once and retried up to three more times while it
                    // returns false. The refresh carries on even if every attempt fails.
                    boolean blnStopAllJobs = stopAllJobs();
                    int intCountStopAllJobs = 0;
                    while (!blnStopAllJobs && intCountStopAllJobs <= 2) {
                        blnStopAllJobs = stopAllJobs();
                        intCountStopAllJobs++;
                    }

                    logger.info("The JETL scheduler has been shut down !!!");
                    addJETLRefreshStepToSystemMonitor("JETL scheduler has been shut down");
                    logger.info("Reloading JETL scheduler...");
                    addJETLRefreshStepToSystemMonitor("Reloading JETL scheduler...");

                    // Free memory is logged before and after an explicit gc call, with totals
                    // shown in whole megabytes.
                    Runtime r = Runtime.getRuntime();
                    long availMem = r.freeMemory();

                    logger.info("Memory Free (before Garbage Collecion) : " + availMem/mb + " Mb");
                    addJETLRefreshStepToSystemMonitor("Memory Free (before Garbage Collecion) : " + availMem/mb + " Mb");
                    r.gc();
                    availMem = r.freeMemory();
                    logger.info("Memory Free (after Garbage Collecion) : " + availMem/mb + " Mb");
                    addJETLRefreshStepToSystemMonitor("Memory Free (after Garbage Collecion) : " + availMem/mb + " Mb");
                    logger.info("Total Memory: " + r.totalMemory()/mb + " Mb");
                    addJETLRefreshStepToSystemMonitor("Total Memory: " + r.totalMemory()/mb + " Mb");
                    logger.info("Max Memory: " + r.maxMemory()/mb + " Mb");
                    addJETLRefreshStepToSystemMonitor("Max Memory: " + r.maxMemory()/mb + " Mb");

                    addJETLRefreshStepToSystemMonitor("Loading Menu");
                    // Later steps join thrLoadMenu before the menu is reported as loaded.
                    reloadMenu(false);

                    addJETLRefreshStepToSystemMonitor("Loading Job Workflow");
                    try {
                        logger.info("Shutting down Cache Server...");

                        // The cache workflow thread is interrupted and its static reference
                        // cleared before the workflow is reloaded. The 5-second pause happens only
                        // if it was alive, and errors are logged without stopping the refresh.
                        if (JiangETLMultiServer.thrServerJobWorkflow != null) {
                            if (JiangETLMultiServer.thrServerJobWorkflow.isAlive()) {
                                JiangETLMultiServer.thrServerJobWorkflow.interrupt();
                                JiangETLMultiServer.thrServerJobWorkflow = null;

                                logger.info("Cache Job Workflow Server was stopped successfully !!!");
                                sleepUtils = new SleepUtils(); //Sleep for 5 seconds
                                sleepUtils.sleep(5000);
                            }
                        }

                    } catch (Exception ex) {
                        logger.error("[restartCacheServer] - " + ex.toString());
                    }

                    // Completion of this load is awaited by the join on thrLoadJobWorkflow further
                    // down.
                    loadJobWorkflow();

                    addJETLRefreshStepToSystemMonitor("Starting Logs Cleanup");
                    // Log cleanup repeats on every automatic refresh.
                    startLogsCleanup("JETL");

                    // Only the refresh time and the garbage collection interval are re-read here.
                    // AUTO_SCHEDULE_AFTER_REFRESH and RESTART_JOB_AFTER_REFRESH keep the values
                    // set at startup or by a license check.
                    try (
                            Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)
                    ){
                        connSQL.setAutoCommit(false);

                        Statement stmt = connSQL.createStatement();
                        String strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_AUTOMATICO'";
                        ResultSet rsConexao = stmt.executeQuery(strSQL);
                        if (rsConexao.next()) {
                            blnAutomaticRefresh = true;
                            strAutoRefreshMinuteHour = rsConexao.getString("VALUE").replace(":", "");
                            logger.info("Automatic Refresh - " + rsConexao.getString("VALUE"));
                        }
                        rsConexao.close();
                        stmt.close();

                        stmt = connSQL.createStatement();
                        strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'INTERVAL_HOUR_GARBAGE_COLLECTION'";
                        rsConexao = stmt.executeQuery(strSQL);
                        if (rsConexao.next()) {
                            intIntervalHourGarbageCollection = rsConexao.getInt("VALUE");
                            logger.info("Interval Hour Garbage Collection - " + rsConexao.getString("VALUE"));
                        }
                        rsConexao.close();
                        stmt.close();
                    }

                    // Starts the scheduler again after the jobs were stopped; the parallel-job
                    // limits are reloaded right after, as at startup.
                    sched.start();
                    System.currentTimeMillis();

                    JiangETLMultiServerCronTriggerThread.queueJob.loadMaxParallelJobs();

                    // Both loader threads must finish before the monitors start.
                    thrLoadMenu.join();
                    addJETLRefreshStepToSystemMonitor("Loading Menu Finished");

                    thrLoadJobWorkflow.join();
                    addJETLRefreshStepToSystemMonitor("Loading Job Workflow Finished");

                    logger.info("Starting Job Change Monitor...");
                    addJETLRefreshStepToSystemMonitor("Starting Job Change Monitor");
                    startMonitorJobChanged();
                    logger.info("Job Change Monitor started successfully !!!");
                    addJETLRefreshStepToSystemMonitor("Job Monitor Change started successfully");

                    logger.info("Starting Job Active Count Monitor...");
                    addJETLRefreshStepToSystemMonitor("Starting Job Active Count Monitor");
                    startMonitorJobActiveCount();
                    logger.info("Job Active Count Monitor started successfully !!!");
                    addJETLRefreshStepToSystemMonitor("Job Monitor Active Count started successfully !!!");

                    logger.info("Checking Expired Users...");
                    addJETLRefreshStepToSystemMonitor("Checking Expired Users...");
                    checkExpiredUsers();
                    logger.info("Checking Expired Users finished successfully !!!");
                    addJETLRefreshStepToSystemMonitor("Checking Expired Users finished successfully !!!");

                    logger.info("Cleanup Nav Detail...");
                    addJETLRefreshStepToSystemMonitor("Cleanup Nav Detail...");
                    cleanupNavDetail();
                    logger.info("Cleanup Nav Detail finished successfully !!!");
                    addJETLRefreshStepToSystemMonitor("Cleanup Nav Detail finished successfully !!!");

                    logger.info("Starting Actions Monitor...");
                    addJETLRefreshStepToSystemMonitor("Starting Action Monitor...");
                    startActionsMonitor();
                    logger.info("Actions Monitor started successfully !!!");
                    addJETLRefreshStepToSystemMonitor("Action Monitor started successfully !!!");

                    logger.info("Refresh all socket threads...");
                    addJETLRefreshStepToSystemMonitor("Refresh all socket threads...");
                    // Socket threads are refreshed only after all monitors are running.
                    JiangETLMultiServer.restartAllMultiServerThreads();
                    logger.info("Refresh all socket threads finished successfully !!!");
                    addJETLRefreshStepToSystemMonitor("Refresh all socket threads finished successfully !!!");

                    logger.info("Restarting webserver...");
                    addJETLRefreshStepToSystemMonitor("Restarting webserver...");

                    try {
                        // The web server restarts only when "server-web-local" is "S" and
                        // "server-web-port-local" is non-empty in the static
                        // JiangETLMultiServer.mapConnection, and the current web server thread is
                        // alive. Otherwise nothing is restarted and no success is reported.
                        if (JiangETLMultiServer.mapConnection.get("server-web-local") != null) {
                            if (JiangETLMultiServer.mapConnection.get("server-web-local").equals("S") && JiangETLMultiServer.mapConnection.get("server-web-port-local") != null) {
                                if (!JiangETLMultiServer.mapConnection.get("server-web-port-local").equals("")) {
                                    logger.info("Shutting down Tomcat...");

                                    if (JiangETLMultiServer.thrWebServer != null) {
                                        if (JiangETLMultiServer.thrWebServer.isAlive()) {
                                            JiangETLMultiServer.thrWebServer.interrupt();
                                            JiangETLMultiServer.thrWebServer = null;

                                            logger.info("Tomcat server was stopped successfully !!!");
                                            sleepUtils = new SleepUtils(); //Sleep for 5 seconds
                                            sleepUtils.sleep(5000);

                                            // startWebServer runs 5 seconds after the old thread
                                            // was interrupted.
                                            JiangETLMultiServer.startWebServer();

                                            logger.info("Webserver was restarted successfully !!!");
                                            addJETLRefreshStepToSystemMonitor("Webserver was restarted successfully !!!");
                                        }
                                    }
                                }
                            }
                        }

                    } catch (Exception ex) {
                        logger.error("[restartWebserver] - " + ex.toString());
                    }

                    // Waits out the rest of the refresh minute so the trigger cannot fire again in
                    // that minute. dataCheck still holds the time taken at the start of this pass,
                    // so if the refresh ran past that minute the wait ends at once.
                    while (Integer.parseInt(sdf.format(dataCheck).toString()) == Integer.parseInt(strAutoRefreshMinuteHour)) {
                        sleepUtils = new SleepUtils(); //Sleep for 1 second
                        sleepUtils.sleep(1000);

                        dataCheck = new Date(System.currentTimeMillis());
                    }

                    // The refresh counts as running until this point, including the wait for the
                    // minute to pass.
                    blnInRefresh = false;

                    logger.info("Schedule started successfully !!!");
                    addJETLRefreshStepToSystemMonitor("Schedule started successfully !!!");

                    endTime   = System.currentTimeMillis();
                    elapsed = endTime - startTime;

                    logger.info("JETL Refresh was executed in " + JiangUtilsV2.formatDuration(elapsed));
                    addJETLRefreshStepToSystemMonitor("Total Schedule Refresh||JETL||" + JiangUtilsV2.formatDuration(elapsed));

                    logger.info("Sending Mail Refresh Message...");
                    addJETLRefreshStepToSystemMonitor("Sending Mail Refresh Message");
                    sendMail("[JETL] Refresh of JETL Scheduler " + mapConnection.get("nome"), "JETL Scheduler restarted successfully in " + JiangUtilsV2.formatDuration(elapsed));
                    logger.info("Finish Mail Refresh Message...");
                    addJETLRefreshStepToSystemMonitor("Finish Mail Refresh Message");

                    logger.info("Sending MSTeams Refresh Message...");
                    addJETLRefreshStepToSystemMonitor("Sending MSTeams Refresh Message");
                    sendMSTeams("JETL - Refresh of server " + mapConnection.get("nome") + " was executed successfully in " + JiangUtilsV2.formatDuration(elapsed));
                    logger.info("Finish MSTeams Refresh Message...");
                    addJETLRefreshStepToSystemMonitor("Finish MSTeams Refresh Message");

                    logger.info("Sending WhatsApp Refresh Message...");
                    addJETLRefreshStepToSystemMonitor("Sending WhatsApp Refresh Message");
                    sendWhatsApp("JETL - Refresh of server " + mapConnection.get("nome") + " was executed successfully in " + JiangUtilsV2.formatDuration(elapsed));
                    logger.info("Finish WhatsApp Refresh Message...");
                    addJETLRefreshStepToSystemMonitor("Finish WhatsApp Refresh Message");

                    logger.info("Sending SMS Refresh Message...");
                    addJETLRefreshStepToSystemMonitor("Sending SMS Refresh Message");
                    sendSMS("JETL - Refresh of server " + mapConnection.get("nome") + " was executed successfully in " + JiangUtilsV2.formatDuration(elapsed));
                    logger.info("Finish SMS Refresh Message...");
                    addJETLRefreshStepToSystemMonitor("Finish SMS Refresh Message");

                    // Uses today's date, whereas startup derives dayLastRefresh from cal.
                    dayLastRefresh = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTimeInMillis()));
                    lastRefreshTime = cal.getTimeInMillis();

                    addJETLRefreshStepToSystemMonitor("Checking License Expiration Date");

                    longMaxExpirationDate = getLicenseManagerMaxExpirationDate();

                    if (longMaxExpirationDate>0) {
                        long diffInMillies = longMaxExpirationDate - System.currentTimeMillis();
                        long diff = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
                        // Unlike the startup check, these sends are not individually guarded. A
                        // failed send reaches the outer catch, which ends the loop without the
                        // shutdown steps.
                        if (diff <= 15 && diff >= 0) {
                            String strMessageTmp = "Your license will expire in " + diff + " days.";
                            sendSMS("JETL - " + mapConnection.get("nome") + " - " + strMessageTmp);
                            sendWhatsApp("JETL - " + mapConnection.get("nome") + " - " + strMessageTmp);
                            sendMSTeams("JETL - " + mapConnection.get("nome") + " - " + strMessageTmp);
                            sendMail("[JETL] - " + mapConnection.get("nome") + " ", strMessageTmp);
                        } else if (diff < 0) {
                            blnExpiredLicense = true;
                            String strMessageTmp = "Your license has expired (" + diff * -1 + " days).";
                            sendSMS("JETL - " + mapConnection.get("nome") + " - " + strMessageTmp);
                            sendWhatsApp("JETL - " + mapConnection.get("nome") + " - " + strMessageTmp);
                            sendMSTeams("JETL - " + mapConnection.get("nome") + " - " + strMessageTmp);
                            sendMail("[JETL] - " + mapConnection.get("nome") + " ", strMessageTmp);
                        }
                    }

                    addJETLRefreshStepToSystemMonitor("Finish Checking License Expiration Date");
                    addJETLRefreshStepToSystemMonitor("Checking License Amount of Jobs");

                    // Same license-count test as at startup. The flags it clears are not read
                    // again within run, and the notices are sent every time the count is over the
                    // limit.
                    if (Integer.parseInt(getJobActiveCount())>getLicenseManagerMaxAllowed()) {
                        String strMessageLicense = "The automatic scheduler will not work because the amount of " +
                          "active jobs exceeds the maximum jobs allowed. You will need to enter a valid license key.";

                        blnAutoScheduleAfterRefresh = false;
                        blnRestartJobAfterRefresh = false;
                        addJETLRefreshStepToSystemMonitor(strMessageLicense);
                        System.out.println(strMessageLicense);
                        sendSMS("JETL - " + mapConnection.get("nome") + " - " + strMessageLicense);
                        sendWhatsApp("JETL - " + mapConnection.get("nome") + " - " + strMessageLicense);
                        sendMSTeams("JETL - " + mapConnection.get("nome") + " - " + strMessageLicense);
                        sendMail("[JETL] - " + mapConnection.get("nome") + " ", strMessageLicense);
                        logger.error(strMessageLicense);
                    }

                    addJETLRefreshStepToSystemMonitor("Finish Checking License Amount of Jobs");

                    try {
                        // Runs after every automatic refresh; a backup failure is only logged, at
                        // info level.
                        JiangETLMultiServer.backupMariaDBServer();
                    } catch (Exception ex) {
                        logger.info("Error backup -> " + ex.toString());
                    }
                }

                // An interval of zero or less skips this block.
                if (intIntervalHourGarbageCollection > 0) {
                    try {
                        // Whole hours since the last collection, truncated. For example, 9000000
                        // ms gives 2, so with an interval of 3 nothing runs yet.
                        long diffHourGarbageCollection = ((dataCheck.getTime() - lastGarbageCollection) / 3600000);

                        if (diffHourGarbageCollection >= intIntervalHourGarbageCollection) {
                            logger.info("GarbageCollection (intIntervalHourGarbageCollection) - " + intIntervalHourGarbageCollection);
                            logger.info("GarbageCollection (dataCheck) - " + sdf.format(dataCheck));
                            logger.info("GarbageCollection lastGarbageCollection - " + sdf.format(lastGarbageCollection));
                            logger.info("GarbageCollection diff - " + diffHourGarbageCollection);

                            // Logs memory around an explicit collection; the heap figures read
                            // next are taken after it.
                            Runtime r = Runtime.getRuntime();
                            long availMem = r.freeMemory();

                            logger.info("Memory Free (before Garbage Collecion) : " + availMem/mb + " Mb");
                            r.gc();
                            availMem = r.freeMemory();
                            logger.info("Memory Free (after Garbage Collecion) : " + availMem/mb + " Mb");
                            logger.info("Total Memory: " + r.totalMemory()/mb + " Mb");
                            logger.info("Max Memory: " + r.maxMemory()/mb + " Mb");

                            // Heap total, maximum and free sizes in bytes, used by the test below
                            // and in the warning mail.
                            long heapSize = Runtime.getRuntime().totalMemory();
                            // Maximum size of the heap in bytes
                            long heapMaxSize = Runtime.getRuntime().maxMemory();
                            // Free memory within the heap in bytes
                            long heapFreeSize = Runtime.getRuntime().freeMemory();

                            if (((double) (heapMaxSize - heapSize + heapFreeSize)) / heapMaxSize < 0.1) {
                                r = Runtime.getRuntime();
                                availMem = r.freeMemory();

                                logger.info("Memory Free (before Garbage Collecion) : " + availMem/mb + " Mb");
                                r.gc();
                                availMem = r.freeMemory();
                                logger.info("Memory Free (after Garbage Collecion) : " + availMem/mb + " Mb");
                                logger.info("Total Memory: " + r.totalMemory()/mb + " Mb");
                                logger.info("Max Memory: " + r.maxMemory() / mb + " Mb");

                                // A warning goes out only if none has been sent since
                                // blnWarningMemory was last cleared. The mail and SMS steps each
                                // open their own connection.
                                if (!blnWarningMemory) {
                                    logger.info("Warning Memory...");
                                    try (
                                            Connection connSQLWarning = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)
                                    ){
                                        connSQLWarning.setAutoCommit(false);

                                        Statement stmtWarning = connSQLWarning.createStatement();

                                        String strSQLWarning = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_WARNING_MAIL'";

                                        ResultSet rsConexaoWarning = stmtWarning.executeQuery(strSQLWarning);
                                        // With no REFRESH_WARNING_MAIL row, no mail is prepared.
                                        // Its value is a list of recipients separated by
                                        // semicolons.
                                        if (rsConexaoWarning.next()) {
                                            String strDestinatario = rsConexaoWarning.getString("VALUE");
                                            String strSmtpServer = "";
                                            String strSmtpServerPort = "";
                                            String strSmtpServerUser = "";
                                            String strSmtpServerPassword = "";
                                            String strDefaultMailSender = "";
                                            int intEmailCountRetry = 0;

                                            Statement stmtSmtpServer = connSQLWarning.createStatement();
                                            // Each SMTP setting falls back to an empty string, or
                                            // to 0 retries, when its row is missing.
                                            ResultSet rsSmtpServer = stmtSmtpServer.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER'");
                                            if (rsSmtpServer.next()) {
                                                strSmtpServer = rsSmtpServer.getString("VALUE");
                                            }
                                            rsSmtpServer.close();
                                            stmtSmtpServer.close();

                                            Statement stmtSmtpServerPort = connSQLWarning.createStatement();
                                            ResultSet rsSmtpServerPort = stmtSmtpServerPort.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER_PORT'");
                                            if (rsSmtpServerPort.next()) {
                                                strSmtpServerPort = rsSmtpServerPort.getString("VALUE");
                                            }
                                            rsSmtpServerPort.close();
                                            stmtSmtpServerPort.close();

                                            Statement stmtSmtpServerUser = connSQLWarning.createStatement();
                                            ResultSet rsSmtpServerUser = stmtSmtpServerUser.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER_USER'");
                                            if (rsSmtpServerUser.next()) {
                                                strSmtpServerUser = rsSmtpServerUser.getString("VALUE");
                                            }
                                            rsSmtpServerUser.close();
                                            stmtSmtpServerUser.close();

                                            Statement stmtSmtpServerPassword = connSQLWarning.createStatement();
                                            ResultSet rsSmtpServerPassword = stmtSmtpServerPassword.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER_PASSWORD'");
                                            if (rsSmtpServerPassword.next()) {
                                                // The stored password is decrypted with
                                                // launcherJETL's encryptor; SQL NULL gives an empty
                                                // password.
                                                strSmtpServerPassword = rsSmtpServerPassword.getString("VALUE") != null ? launcherJETL.getEncryptDecrypt().decrypt(rsSmtpServerPassword.getString("VALUE")) : "";
                                            }
                                            rsSmtpServerPassword.close();
                                            stmtSmtpServerPassword.close();

                                            Statement stmtEmailCountRetry = connSQLWarning.createStatement();
                                            ResultSet rsEmailCountRetry = stmtEmailCountRetry.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'EMAIL_COUNT_RETRY'");
                                            if (rsEmailCountRetry.next()) {
                                                intEmailCountRetry = rsEmailCountRetry.getInt("VALUE");
                                            }
                                            rsEmailCountRetry.close();
                                            stmtEmailCountRetry.close();

                                            Statement stmtDefaultMailSender = connSQLWarning.createStatement();
                                            ResultSet rsDefaultMailSender = stmtDefaultMailSender.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'DEFAULT_MAIL_SENDER'");
                                            if (rsDefaultMailSender.next()) {
                                                strDefaultMailSender = rsDefaultMailSender.getString("VALUE");
                                            }
                                            rsDefaultMailSender.close();
                                            stmtDefaultMailSender.close();

                                            String strMessageWarning = "Heap Size: " + JiangUtils.humanReadableByteCount(heapSize, true) + "<br/>" +
                                                    "Heap Max Size: " + JiangUtils.humanReadableByteCount(heapMaxSize, true) + "<br/>" +
                                                    "Heap Free Size: " + JiangUtils.humanReadableByteCount(heapFreeSize, true) + "<br/>" +
                                                    "% Free: " + String.format("%.2f", ((double) (heapMaxSize - heapSize + heapFreeSize)) / heapMaxSize * 100.0);

                                            logger.info("Sending Warning Memory E-mail...");
                                            // Nothing is sent unless both the SMTP server and the
                                            // recipient list are non-empty. Each recipient gets
                                            // its own enviaEmail call on a new MailUtils.
                                            if (!strSmtpServer.equals("") && !strDestinatario.equals("")) {
                                                for (String strDestinatarioTmp : strDestinatario.split(";")) {
                                                    MailUtils mailUtils = new MailUtils(JiangETLMultiServer.strHomeDir, false, logger);
                                                    mailUtils.enviaEmail("[JETL] Alerta - Alto consumo de memoria (HEAP SIZE) - Servidor " + mapConnection.get("nome"), strMessageWarning, strDestinatarioTmp, strSmtpServer, strSmtpServerPort, strSmtpServerUser, strSmtpServerPassword, intEmailCountRetry, strDefaultMailSender);
                                                }
                                            }
                                        }
                                        rsConexaoWarning.close();
                                        stmtWarning.close();
                                    }

                                    logger.info("Warning Memory SMS...");
                                    try (
                                            Connection connSQLWarning = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)
                                    ){
                                        connSQLWarning.setAutoCommit(false);

                                        Statement stmtWarning = connSQLWarning.createStatement();

                                        String strSQLWarning = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_SMS_WARNING'";

                                        ResultSet rsConexaoWarning = stmtWarning.executeQuery(strSQLWarning);
                                        // SMS follows the same pattern: REFRESH_SMS_WARNING holds
                                        // the recipients and URL_SMS the gateway address, and
                                        // nothing is sent if either is empty.
                                        if (rsConexaoWarning.next()) {
                                            String strDestinatario = rsConexaoWarning.getString("VALUE");
                                            String strSmsURL = "";

                                            Statement stmtSmsURL = connSQLWarning.createStatement();
                                            ResultSet rsSmsURL = stmtSmsURL.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'URL_SMS'");
                                            if (rsSmsURL.next()) {
                                                strSmsURL = rsSmsURL.getString("VALUE");
                                            }
                                            rsSmsURL.close();
                                            stmtSmsURL.close();

                                            logger.info("Sending Warning Memory SMS...");
                                            if (!strSmsURL.equals("") && !strDestinatario.equals("")) {
                                                for (String strDestinatarioTmp : strDestinatario.split(";")) {
                                                    // The copy is needed because strSmsURL is reassigned
                                                    // above and so cannot be captured by the anonymous
                                                    // Runnable; the loop variable is already effectively
                                                    // final.
                                                    String strSmsURLTmp = strSmsURL;
                                                    // Each recipient gets its own thread, so the polling
                                                    // loop does not wait on the SMS call. Errors are
                                                    // logged inside that thread.
                                                    Thread thrEnviaSMS = new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                jUtils.enviaSMS("JETL - Alerta - Alto consumo de memoria (HEAP SIZE) - Servidor " + mapConnection.get("nome") + ".", strDestinatarioTmp, strSmsURLTmp);
                                                            } catch (Exception ex) {
                                                                logger.error("Error [enviaSMS] - " + ex.toString());
                                                            }
                                                        }
                                                    });
                                                    thrEnviaSMS.setName("thrLoadMenuRoot");
                                                    thrEnviaSMS.start();
                                                }
                                            }
                                        }
                                        rsConexaoWarning.close();
                                        stmtWarning.close();
                                    }

                                    // Marks the warning as sent and stamps dataCheckMemory, from
                                    // which the next warning is timed.
                                    blnWarningMemory = true;

                                    logger.info("Saving dataCheckMemory...");
                                    dataCheckMemory = new Date(System.currentTimeMillis());
                                    logger.info("dataCheckMemory Saved...");
                                } else {
                                    logger.info("Checking if last warning memory was send on hour later...");
                                    // Compares HHmm integers. A warning at 1405 and a check at
                                    // 1510 give 1510 - 1405 = 105 > 100, so warnings are allowed
                                    // again. At 1450 the difference is 45 and they stay off.
                                    if ((Integer.parseInt(sdf.format(new Date(System.currentTimeMillis())).toString()) - Integer.parseInt(sdf.format(dataCheckMemory).toString())) > 100) {
                                        blnWarningMemory = false;
                                    }
                                    logger.info("blnWarningMemory: " + blnWarningMemory);
                                }

                            }

                            // Advanced only when the interval has elapsed, so the next collection
                            // is timed from this pass.
                            lastGarbageCollection = dataCheck.getTime();
                        }
                    }
                    catch (Exception ex) {
                        // Any error in the collection or warning steps is logged and the loop
                        // keeps running. lastGarbageCollection is then not advanced, so the check
                        // repeats on the next pass.
                        logger.info("Error (intIntervalHourGarbageCollection): " +ex.toString());
                    }
                }
            }

            // Reached only after blnInExecution becomes false. Jobs are stopped, then
            // shutdown(true) waits for running jobs to complete, and only then are the shared maps
            // cleared.
            logger.info("Shutting down Schedule...");
            addJETLRefreshStepToSystemMonitor("Shutting down Schedule");
            stopAllJobs();

            sched.shutdown(true);
            synchronized(this) {
                mapConnection.clear();
                mapJobKey.clear();
            }
            logger.info("Schedule was shutdown !!!");
            addJETLRefreshStepToSystemMonitor("Schedule was shutdown !!!");

        } catch (InterruptedException ex) {
            // An InterruptedException, for example from a join during a refresh, takes this path.
            // It stops jobs and shuts the scheduler down but leaves mapConnection and mapJobKey
            // filled.
            logger.info("Shutting down Schedule...");
            stopAllJobs();

            sched.shutdown(true);

            logger.info("Schedule was shutdown !!!");
        } catch (Exception e) {
            // Any other exception from the loop is only logged; the scheduler is not shut down on
            // this path.
            logger.error("Error - " + e.toString());
        }

        // Logs the scheduler's count of executed jobs on every path that leaves the loop without
        // throwing.
        SchedulerMetaData metaData = sched.getMetaData();
        logger.info("Executed " + metaData.getNumberOfJobsExecuted() + " jobs.");

    }

	/*
	 * Builds Quartz job configurations from the job tables in the database and follows job
	 * dependencies in both directions. Each call runs one of three queries: all active jobs, one job,
	 * or one job together with the jobs that depend on it. It reads every job's dependency rows, then
	 * closes its connection before working through the jobs. The caller's mapJobUpdated map carries a
	 * status string per job id across the recursive calls, and it both stops repeat work and caps
	 * loops. mapJobGroup is filled under a lock on this, while mapJobKey and mapJobKeepRunningRefresh
	 * are only read here and decide which jobs are recursed into and which are passed to configuraJob.
	 */
     /**
      * Fills and returns mapJobUpdated, whose values move from absent to "OK" (or "OK||n" on
      * revisits) to "ATUALIZADO" and then "ATUALIZADO_DEPENDENCIAS". An empty strJobId means all
      * active jobs. strDataReferencia, strNomeUsuarioDispara and mapJobUpdated must be non-null
      * because equals and get are called on them directly.
      */
     public HashMap<String,String> readScheduleConfig(String strJobId, boolean blnManual, boolean blnManualInicial, boolean blnLiberarCondicao, String strDataReferencia, HashMap<String,String> mapJobUpdated, boolean blnAtualizaConfig, int intEscalonaJobDepente, int intTermina_Continua_Depende, String strJobGroup, String strNomeUsuarioDispara, boolean bBrJobAlterado) throws Exception {
         Connection connSQL = null;
         LinkedHashMap<String,HashMap<String,String>> mapJobParameter = null;
         HashMap<String,ArrayList<String>> mapJobCondition = null;
         String strSQL;
         // Becomes true once the loop reaches the requested job's key and stays true for the keys
         // after it.
         boolean blnJobAtual = false;
         try {
             logger.info("JobId - " + strJobId);
             logger.info("JobDependencies - " + String.valueOf(blnManual));
             logger.info("firstJobManual - " + String.valueOf(blnManualInicial));			
             mapJobParameter = new LinkedHashMap<String,HashMap<String,String>>();
             mapJobCondition = new HashMap<String,ArrayList<String>>();
             Statement stmConexao;
             ResultSet rsConexao;
             String strJobGroup_P = "";
             // Quotes escaped so the job id can only be used as a literal in the queries below
             String strJobIdSql = strJobId.replace("'", "''");
             try {
                 connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
                 // Only SELECT statements run on this connection, so nothing is ever committed.
                 connSQL.setAutoCommit(false);
                 stmConexao = connSQL.createStatement();

                 if (!strJobId.equals("") && (strJobGroup == null || strJobGroup.equals(""))) {
                     strSQL = "SELECT A.JOB_ID, A.JOB_NAME, A.JOB_GROUP_ID, B.SHDESC JOB_GROUP" +
                         " FROM JETL_T_JOB A" +
                         " INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID" +
                         " WHERE A.FG_ATV = 'S'" + 
                         " AND A.JOB_ID = '" + strJobIdSql + "'";
						
                     Statement stmConexao2 = connSQL.createStatement();
                     ResultSet rsConexao2 = stmConexao2.executeQuery(strSQL);
                     if (rsConexao2.next()) {
                         strJobGroup_P = rsConexao2.getString("JOB_GROUP");
                         synchronized (this) {
                             if (!mapJobGroup.containsKey(rsConexao2.getString("JOB_GROUP_ID"))) {
                                 mapJobGroup.put(rsConexao2.getString("JOB_GROUP_ID"), rsConexao2.getString("JOB_GROUP"));
                             }
                         }
                     }
                     rsConexao2.close();
                     stmConexao2.close();
                     rsConexao2 = null;
                     stmConexao2 = null;
                 }
                 else {
                     strJobGroup_P = strJobGroup;
                 }					
                 if (strJobId.equals("")) {
                     strSQL = "SELECT " +
                         " A.JOB_ID, A.JOB_NAME, A.JOB_GROUP_ID, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE, A.SCHEDULE, A.FLG_KEEP_RUNNING_REFRESH, A.FLG_ERROR_EXPECTED, A.JVM_SETTINGS" +
                         " FROM JETL_T_JOB A" +
                         " INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID" +
                         " INNER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID" +
                         " LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID" +
                         " WHERE A.FG_ATV = 'S'" + 
                         " ORDER BY 1";
                 }
                 else if (!strJobId.equals("") && blnManual && (mapJobUpdated.get(strJobId) == null || !mapJobUpdated.get(strJobId).equals("ATUALIZADO_DEPENDENCIAS"))) {
                     // Covers a manual run whose job has not yet been expanded: it returns the job
                     // and every active job that lists it as a dependency. The ORDER BY puts the
                     // job's own row first, so its key is processed first.
                     strSQL = "SELECT" +
                         " A.JOB_ID, A.JOB_NAME, A.JOB_GROUP_ID, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE, A.SCHEDULE, A.FLG_KEEP_RUNNING_REFRESH, A.FLG_ERROR_EXPECTED, A.JVM_SETTINGS" +
                         " FROM JETL_T_JOB A" +
                         " INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID" + 
                         " INNER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID" +
                         " LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID" +
                         " WHERE A.FG_ATV = 'S'" +
                         " AND (A.JOB_ID = '" + strJobIdSql + "'" + 
                         " OR (EXISTS (SELECT E.JOB_ID_DEPENDENCY" + 
                         " FROM JETL_L_JOB_DEPENDENCY E" + 
                         " INNER JOIN JETL_T_JOB F ON E.JOB_ID_DEPENDENCY = F.JOB_ID" + 
                         " WHERE E.JOB_ID = A.JOB_ID" +
                         " AND F.JOB_ID = '" + strJobIdSql + "')))" +
                         " ORDER BY (CASE WHEN A.JOB_ID = '" + strJobIdSql + "' THEN '1' ELSE '2' END) ";
                 }
                 else { 
                     // Covers every other case with a specific job id: that job's single row only.
                     strSQL = "SELECT " + 
                         "A.JOB_ID, A.JOB_NAME, A.JOB_GROUP_ID, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE, A.SCHEDULE, A.FLG_KEEP_RUNNING_REFRESH, A.FLG_ERROR_EXPECTED, A.JVM_SETTINGS" + 
                         " FROM JETL_T_JOB A" +
                         " INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID" + 
                         " INNER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID" +
                         " LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID" +
                         " WHERE A.FG_ATV = 'S'" + 
                         " AND A.JOB_ID = '" + strJobIdSql + "'";
                 }
                 stmConexao = connSQL.createStatement();
                 rsConexao = stmConexao.executeQuery(strSQL);
					 
                 while (rsConexao.next()) {
                     HashMap<String,String> mapTmp = new HashMap<String,String>();
                     mapTmp.put("JOB_ID", rsConexao.getString("JOB_ID"));
                     mapTmp.put("JOB_NAME", rsConexao.getString("JOB_NAME"));
                     mapTmp.put("JOB_GROUP_ID", rsConexao.getString("JOB_GROUP_ID"));
                     mapTmp.put("JOB_GROUP", rsConexao.getString("JOB_GROUP"));
                     mapTmp.put("JOB_TYPE", rsConexao.getString("JOB_TYPE"));
                     mapTmp.put("SCHEDULE", rsConexao.getString("SCHEDULE"));
                     mapTmp.put("FLG_KEEP_RUNNING_REFRESH", rsConexao.getString("FLG_KEEP_RUNNING_REFRESH"));
                     mapTmp.put("FLG_ERROR_EXPECTED", rsConexao.getString("FLG_ERROR_EXPECTED"));								
                     // A null JVM_SETTINGS becomes "", so configuraJob never gets null for this
                     // value.
                     mapTmp.put("JVM_SETTINGS", rsConexao.getString("JVM_SETTINGS") != null ? rsConexao.getString("JVM_SETTINGS") : "");
                     mapJobParameter.put(rsConexao.getString("JOB_ID"), mapTmp);
                     synchronized (this) {
                         if (!mapJobGroup.containsKey(rsConexao.getString("JOB_GROUP_ID"))) {
                             mapJobGroup.put(rsConexao.getString("JOB_GROUP_ID"), rsConexao.getString("JOB_GROUP"));
                         }
                     }

                     // Runs a second statement for each row while rsConexao is still open, and
                     // reads the job's dependencies.
                     strSQL = "SELECT B.JOB_ID, B.JOB_NAME, A.STATUS, A.CONDITION_TYPE, B.JOB_GROUP_ID" +
                         " FROM JETL_L_JOB_DEPENDENCY A" +
                         " INNER JOIN JETL_T_JOB B ON A.JOB_ID_DEPENDENCY = B.JOB_ID" +
                         " WHERE A.JOB_ID = '" + rsConexao.getString("JOB_ID") + "'";
                     Statement stmConexao2 = connSQL.createStatement();
                     ResultSet rsDependency2 = stmConexao2.executeQuery(strSQL);
                     ArrayList<String> arrJobConditionTmp = new ArrayList<String>();
						
                     while (rsDependency2.next()) {
                         // Each dependency is encoded as id||STATUS||CONDITION_TYPE||group||name.
                         // Later code splits on "\\|\\|" and uses index 0, so an entry starting
                         // "12||" gives dependency id "12".
                         arrJobConditionTmp.add(rsDependency2.getString("JOB_ID") + "||" + rsDependency2.getString("STATUS") + "||" + rsDependency2.getString("CONDITION_TYPE") + "||" + rsDependency2.getString("JOB_GROUP_ID") + "||" + rsDependency2.getString("JOB_NAME"));
                     }
                     rsDependency2.close();
                     rsDependency2 = null;
                     stmConexao2.close();
                     stmConexao2 = null;

                     // Every job gets an entry, even an empty list, so the later
                     // mapJobCondition.get(...).size() calls never hit null for a key of
                     // mapJobParameter.
                     mapJobCondition.put(rsConexao.getString("JOB_ID"), arrJobConditionTmp);
                     if ((arrJobConditionTmp.size() <= 0 && (mapTmp.get("SCHEDULE") == null || mapTmp.get("SCHEDULE").equals("")))								
                         || (blnInRefresh && !blnAutoScheduleAfterRefresh)
                         || (!blnManualInicial && !blnAutoScheduleAfterRefresh)) {

                         // Far-future schedule so the job is registered but does not fire on its own
                         mapTmp.put("SCHEDULE", "0 0 9 9 9 ? 2099");
                     }
                 }
                 rsConexao.close();
                 rsConexao = null;
                 stmConexao.close();
                 stmConexao = null;
             }
             catch (Exception e) {
                 throw e;
             }
             finally {
                 if (connSQL != null) {
                     connSQL.close();
                 }
             }
			
             String strJobNumbers;
             // All database work is finished and the connection is closed at this point. Each
             // recursive call below opens its own connection.
             for (String strJobKey : mapJobParameter.keySet()) {
                 if (strJobId.equals(strJobKey)) {
                     blnJobAtual = true;
                 }
                 // On the first visit a key is marked "OK" and handled in full.
                 if (!mapJobUpdated.containsKey(strJobKey)) {
                     mapJobUpdated.put(strJobKey, "OK");
                 }
                 else {
                     // Skips a key seen before when a specific job was requested that is neither
                     // in mapJobUpdated nor reached yet in this loop.
                     if (!strJobId.equals("") && !mapJobUpdated.containsKey(strJobId) && !blnJobAtual) {
                         continue;
                     }
                     // Counts revisits in the status string: "OK" becomes "OK||1", and "OK||1"
                     // becomes "OK||2". At the 11th revisit the value is "OK||11", which is above
                     // 10, so the job is skipped with a warning and recursion cycles end.
                     if (mapJobUpdated.get(strJobKey).startsWith("OK")) {
                         strJobNumbers = mapJobUpdated.get(strJobKey);
                         String[] strJobQtdLoop = strJobNumbers.split("\\|\\|");

                         int qtdJobLoop = 0;

                         if (strJobQtdLoop.length > 1) {
                             qtdJobLoop = Integer.parseInt(strJobQtdLoop[1]);
                         }
                         else {
                             qtdJobLoop = 0;
                         }

                         qtdJobLoop++;

                         mapJobUpdated.put(strJobKey, "OK||" + String.valueOf(qtdJobLoop));

                         if (qtdJobLoop > 10) {
                             logger.warn("[readScheduleConfig] The Job " + strJobKey + " was not scheduled because is in infinite loop.");
                             continue;
                         }
                     }
                     else if (mapJobUpdated.get(strJobKey).equals("ATUALIZADO")) {
                         mapJobUpdated.put(strJobKey, "ATUALIZADO_DEPENDENCIAS");
                     }
                 }

                 // Keys holding a revisit counter ("OK||n") never expand their dependencies. Only
                 // "OK", "ATUALIZADO" and "ATUALIZADO_DEPENDENCIAS" reach this block.
                 if (!mapJobUpdated.get(strJobKey).startsWith("OK||")) {
                     // Expands dependencies only in a manual call. With no user name, the job must
                     // have dependencies. With a user name, either the key is not the requested
                     // job, or the call is not the initial one and the job has dependencies. At
                     // least one trigger flag or a reference date must also be present.
                     if (((blnManual && strNomeUsuarioDispara.equals("") && mapJobCondition.get(strJobKey).size() > 0) ||
                           (!strNomeUsuarioDispara.equals("") && blnManual && ((!strJobId.equals(strJobKey)) ||
                                                                               (!blnManualInicial && mapJobCondition.get(strJobKey).size() > 0))))
                         && (blnManual || blnManualInicial || blnLiberarCondicao || !strDataReferencia.equals("") || bBrJobAlterado)) {
						
                         for (String strJobConditionKey : mapJobCondition.get(strJobKey)) {
                             // Recurses into a dependency that has no JobKey and has not reached
                             // "ATUALIZADO_DEPENDENCIAS". Outside mode 1, it also recurses into a
                             // dependency never seen before, unless the release or update-config
                             // flags are set.
                             if (!mapJobKey.containsKey(strJobConditionKey.split("\\|\\|")[0]) && (mapJobUpdated.get(strJobConditionKey.split("\\|\\|")[0]) == null || !mapJobUpdated.get(strJobConditionKey.split("\\|\\|")[0]).equals("ATUALIZADO_DEPENDENCIAS")) ||
                                 (intEscalonaJobDepente != 1 && !mapJobUpdated.containsKey(strJobConditionKey.split("\\|\\|")[0]) && !blnLiberarCondicao && !blnAtualizaConfig)) {
                                 // Mode 2 first reads the dependency's group and recurses only
                                 // when its description equals strJobGroup_P. The connection
                                 // variable is reused because the earlier connection is already
                                 // closed.
                                 if (intEscalonaJobDepente == 2) {
                                     try {
                                         connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
                                         connSQL.setAutoCommit(false);
										 
                                         strSQL = "SELECT A.JOB_ID, A.JOB_NAME, B.SHDESC JOB_GROUP, A.SCHEDULE" +
                                             " FROM JETL_T_JOB A" +
                                             " INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID" +
                                             " WHERE A.FG_ATV = 'S'" + 
                                             " AND A.JOB_ID = '" + strJobConditionKey.split("\\|\\|")[0] + "'";
                                         stmConexao = connSQL.createStatement();
                                         rsConexao = stmConexao.executeQuery(strSQL);
										 
                                         if (rsConexao.next() && rsConexao.getString("JOB_GROUP").equals(strJobGroup_P)) {
                                             // The recursion runs as manual, not initial and not
                                             // releasing, and shares the same map. Its return
                                             // value replaces the local reference.
                                             mapJobUpdated = readScheduleConfig(strJobConditionKey.split("\\|\\|")[0], true, false, false, strDataReferencia, mapJobUpdated, blnAtualizaConfig, intEscalonaJobDepente, intTermina_Continua_Depende, strJobGroup_P, strNomeUsuarioDispara, bBrJobAlterado);
                                         }
                                         rsConexao.close();
                                         stmConexao.close();
                                         rsConexao = null;
                                         stmConexao = null;
                                     } catch (Exception e) {
                                         throw e;
                                     } finally {
                                         if (connSQL != null) {
                                             connSQL.close();
                                         }
                                     }									
                                 } else {
                                     mapJobUpdated = readScheduleConfig(strJobConditionKey.split("\\|\\|")[0], true, false, false, strDataReferencia, mapJobUpdated, blnAtualizaConfig, intEscalonaJobDepente, intTermina_Continua_Depende, strJobGroup_P, strNomeUsuarioDispara, bBrJobAlterado);
                                 }
                             }
                         }
                     }
                 }					
					
                 // Makes no configuraJob call for a job already marked "ATUALIZADO" or
                 // "ATUALIZADO_DEPENDENCIAS". With the release flag set, it skips the job when the
                 // job is expanded, or when it already has a JobKey and is not the initial manual
                 // target.
                 if ((mapJobUpdated.get(strJobKey).equals("ATUALIZADO") || mapJobUpdated.get(strJobKey).equals("ATUALIZADO_DEPENDENCIAS") || blnLiberarCondicao)
                     && (!blnLiberarCondicao || mapJobUpdated.get(strJobKey).equals("ATUALIZADO_DEPENDENCIAS") || (mapJobKey.containsKey(strJobKey) && !(blnManualInicial && strJobId.equals(strJobKey))))) {
	
                 } else {									
                     if (((intEscalonaJobDepente == 1) && (!mapJobKey.containsKey(strJobKey) || (strJobId.equals(strJobKey) && blnManualInicial))) ||
                         ((intEscalonaJobDepente == 2) && (strJobGroup_P.equals(mapJobParameter.get(strJobKey).get("JOB_GROUP")) || (strJobId.equals(strJobKey) && blnManualInicial))) ||
                         (intEscalonaJobDepente == 3) ||
                         (intEscalonaJobDepente == 0)) {
                         if ((mapJobParameter.get(strJobKey).get("SCHEDULE") != null && !mapJobParameter.get(strJobKey).get("SCHEDULE").equals("")) || mapJobCondition.get(strJobKey).size() > 0 || (!strNomeUsuarioDispara.equals("") && strJobId.equals(strJobKey))) {												
                             // A job counts as manual when it is the user-triggered target of a
                             // non-manual call, the initial target, or has neither a schedule nor
                             // dependencies.
                             boolean blnJobManual = (!strNomeUsuarioDispara.equals("") && strJobId.equals(strJobKey) && !blnManual) ||
                                 (blnManualInicial && strJobId.equals(strJobKey)) || (((mapJobParameter.get(strJobKey).get("SCHEDULE") == null || mapJobParameter.get(strJobKey).get("SCHEDULE").equals("")) && mapJobCondition.get(strJobKey).size() <= 0));
                             boolean blnManualInicialTmp = (blnManualInicial && strJobId.equals(strJobKey)) ||
                                 (blnManual && (mapJobParameter.get(strJobKey).get("SCHEDULE") == null || mapJobParameter.get(strJobKey).get("SCHEDULE").equals("")) && mapJobCondition.get(strJobKey).size() <= 0);
                             // The release flag is passed only for the requested job. For example,
                             // with release true, key "7" and strJobId "5", false is passed.
                             boolean blnLiberarCondicaoP = (blnLiberarCondicao && !strJobId.equals(strJobKey)) ? false : blnLiberarCondicao;
							 
                             String strJobReferenceDate = "";
                             CronExpression cronExpression;
                             int dataCron;
                             int currentData;

                             logger.debug("[" + strJobKey + "] before check -> referenceDate: " + strDataReferencia + "; schedule: " + (mapJobParameter.get(strJobKey).get("SCHEDULE") == null ? "null" : mapJobParameter.get(strJobKey).get("SCHEDULE")));

                             // A reference date turns off the cron check. CronExpression throws on
                             // an invalid schedule string, and that exception leaves the method.
                             if (strDataReferencia.equals("") && mapJobParameter.get(strJobKey).get("SCHEDULE") != null && !mapJobParameter.get(strJobKey).get("SCHEDULE").equals("")) {
                                 cronExpression = new CronExpression(mapJobParameter.get(strJobKey).get("SCHEDULE"));
                                 dataCron = Integer.valueOf((new SimpleDateFormat("HHmm")).format(cronExpression.getNextValidTimeAfter(Calendar.getInstance().getTime())));
                                 // Subtracts from the HHmm digits taken as an integer. At 14:05
                                 // this gives 1405 - 10 = 1395, which is not a clock time.
                                 currentData = Integer.valueOf((new SimpleDateFormat("HHmm")).format(Calendar.getInstance().getTime().getTime())) - 10;

                                 logger.debug("[" + strJobKey + "] System.currentTimeMillis: " + (new SimpleDateFormat("dd/MM/yyyy")).format(System.currentTimeMillis()) + "; calendar.getTime: " + (new SimpleDateFormat("dd/MM/yyyy")).format(Calendar.getInstance().getTime()));
                                 logger.debug("[" + strJobKey + "] Next schedule: " + dataCron + "; currentDate: " + currentData + "; jobReferenceDate: " + strJobReferenceDate);
                             } else {
                                 // The reference date is forwarded only to jobs that count as
                                 // manual. Every other job gets "".
                                 strJobReferenceDate = !strDataReferencia.equals("") && blnJobManual ? strDataReferencia : "";
                                 logger.debug("[" + strJobKey + "] jobReferenceDate: " + strJobReferenceDate);
                             }									 

                             // Reduces to: a user name is given, or the job is not in
                             // mapJobKeepRunningRefresh.
                             if (!strNomeUsuarioDispara.equals("") || (strNomeUsuarioDispara.equals("") && !mapJobKeepRunningRefresh.containsKey(strJobKey))) {
                                 try {
                                     // JOB_ID and JOB_GROUP_ID must be numeric strings, or
                                     // parseInt throws NumberFormatException before configuraJob
                                     // runs.
                                     configuraJob(Integer.parseInt(mapJobParameter.get(strJobKey).get("JOB_ID")), 
                                                  mapJobParameter.get(strJobKey).get("JOB_NAME"), 
                                                  Integer.parseInt(mapJobParameter.get(strJobKey).get("JOB_GROUP_ID")), 
                                                  mapJobParameter.get(strJobKey).get("SCHEDULE"), 
                                                  mapJobCondition.get(strJobKey), 
                                                  blnJobManual, 
                                                  blnManualInicialTmp, 
                                                  blnLiberarCondicaoP, 
                                                  strJobReferenceDate, 
                                                  intTermina_Continua_Depende, 
                                                  strNomeUsuarioDispara, 
                                                  intEscalonaJobDepente, 
                                                  mapJobParameter.get(strJobKey).get("FLG_KEEP_RUNNING_REFRESH"), 
                                                  mapJobParameter.get(strJobKey).get("FLG_ERROR_EXPECTED"), 
                                                  mapJobParameter.get(strJobKey).get("JVM_SETTINGS"));
                                 } catch (Exception e) {													
                                     logger.error("Error [readScheduleConfig][" + strJobKey + "] - " + e.toString());
                                     // Rethrowing stops the loop, so later keys stay unprocessed
                                     // and mapJobUpdated is left partly updated.
                                     throw e;
                                 }
                             }
                         }
                         // Set whether or not configuraJob was called, so the job is not
                         // configured again in this traversal.
                         mapJobUpdated.put(strJobKey, "ATUALIZADO");
                     } else {
                         // A job filtered out by mode is promoted only from a plain "OK", and a
                         // revisit counter "OK||n" is left as it is.
                         if (mapJobUpdated.get(strJobKey).equals("OK")) {
                             mapJobUpdated.put(strJobKey, "ATUALIZADO");
                         }
                     }
                 }
					
                 if ((blnManual || blnManualInicial || blnLiberarCondicao || !strDataReferencia.equals("") || bBrJobAlterado) && !strJobId.equals(strJobKey)) {
                     if (blnManual && mapJobUpdated.get(strJobKey).equals("ATUALIZADO") && !mapJobUpdated.get(strJobKey).equals("ATUALIZADO_DEPENDENCIAS")) {
                         mapJobUpdated = readScheduleConfig(strJobKey, true, false, false, strDataReferencia, mapJobUpdated, blnAtualizaConfig, intEscalonaJobDepente, intTermina_Continua_Depende, "", strNomeUsuarioDispara, bBrJobAlterado);
                     }
                 }
             }
		
             // Returns the shared map, which holds the status of every job touched by this call
             // and its recursive calls.
             return mapJobUpdated;
         } catch (Throwable e) {
             throw rethrow(e);
         }
     }

	/*
	 * Builds a Quartz job for one ETL job id and registers it in one of three ways: manual jobs are
	 * stored without a trigger, jobs with conditions get a listener on their prerequisite jobs, and
	 * all other jobs get a cron trigger that can be pushed past the auto-refresh window. Each path
	 * first deletes any job already held under the same id and clears the id from the tracking maps.
	 * Every path then registers a "listenerCron" listener for the job itself. Last, the id is recorded
	 * in mapJobKey, mapJob and mapJobKeepRunningRefresh under the instance lock.
	 */
  public void configuraJob(int intJobId, String strJobName, int intJobGroup, String strJobSchedule , ArrayList<String>arrJobCondition, 
    boolean blnJobManual, boolean firstJobManual, boolean blnLiberarCondicao, String strDataReferencia, int intDependencyKeep, 
    String strUserNameManual, int intUpdateSchedule, String strKeepRunningRefresh, String strFlgErrorExpected, String strJVMSettings)
    throws Exception {
    try {
    SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
    // Request time in "ddMMyyyy_HHmmss" form, stored as HORA_SOLICITACAO.
    String strHourRequest = dateFormat.format(Long.valueOf(Calendar.getInstance().getTimeInMillis()));
    
    boolean blnStatus = false;
      
    // The job key is the id under group "DEFAULT", so configuring the same id again targets the
    // same key and the earlier job is deleted or replaced.
    JobDetail jobDetail = JobBuilder.newJob(JiangETLJob.class)
      .withIdentity(String.valueOf(intJobId), "DEFAULT")
      .build();
    jobDetail.getJobDataMap().put("JOB_NAME", strJobName);
    jobDetail.getJobDataMap().put("JOB_ID", intJobId);  
    jobDetail.getJobDataMap().put("EXECUTION_COUNT", 1);
    jobDetail.getJobDataMap().put("JOB_RETRY_COUNT_EXEC", 0);
    jobDetail.getJobDataMap().put("CONNECTION_DB", mapConnection);
    jobDetail.getJobDataMap().put("FLG_MANUAL", blnJobManual ? "S" : "N");
    // The manual user name is used only for a manual run with a non-empty name that differs from
    // the server's user; in every other case the server's user name is stored.
    jobDetail.getJobDataMap().put("USERNAME", (!strUserNameManual.equals("") && blnJobManual && !strUserNameManual.equals( JiangETLMultiServer.strUserName )) ? strUserNameManual : JiangETLMultiServer.strUserName );
    jobDetail.getJobDataMap().put("HORA_SOLICITACAO", strHourRequest);
    jobDetail.getJobDataMap().put("FLG_DEPENDENCIA", firstJobManual ? "S" : "N");
    jobDetail.getJobDataMap().put("FLG_LIBERAR_CONDICAO", blnLiberarCondicao ? "S" : "N"); 
    jobDetail.getJobDataMap().put("DATA_REFERENCIA", strDataReferencia);
    jobDetail.getJobDataMap().put("MANTER_DEPENDENCIA", intDependencyKeep);
    jobDetail.getJobDataMap().put("ATUALIZAR_SCHEDULE", intUpdateSchedule );
    jobDetail.getJobDataMap().put("MANTER_EXECUTANDO_REFRESH", strKeepRunningRefresh);
    jobDetail.getJobDataMap().put("ERRO_ESPERADO", strFlgErrorExpected);
    jobDetail.getJobDataMap().put("JVM_SETTINGS", strJVMSettings);
    
    
    // Manual run: the job is stored with no trigger, so nothing in this method starts it.
    if ( blnJobManual ) {
      if (mapJobKey.containsKey(String.valueOf(intJobId))) {
        synchronized (this) {
          mapJobKey.remove(String.valueOf(intJobId));
          
          blnStatus = sched.deleteJob(jobDetail.getKey());
          
          mapJobKey.remove(String.valueOf(intJobId));  
          mapJobListener.remove(String.valueOf(intJobId));
          mapJobKeepRunningRefresh.remove(String.valueOf(intJobId));
        }
        logger.info(new StringBuilder().append( "Deleting job ").append( strJobName ).append( "...: " ).append( String.valueOf(blnStatus) ).toString());
      }
      
      // replace=true overwrites a stored job with this key, and the last flag lets a non-durable
      // job stay stored while it has no trigger.
      sched.addJob( jobDetail, true, true);
    }
    else if (arrJobCondition.size() > 0) {
      List<Matcher<JobKey>> matcher = new ArrayList<Matcher<JobKey>>();
      String strListenerName = "";
      
      int intJobConditionCount = 0;
      
      HashMap<String, String> mapJobConditionStatus = new HashMap<String, String>();
      HashMap<String, String> mapJobConditionType = new HashMap<String, String>();
      
      for (String strJobConditionKey : arrJobCondition) {
        try {
          // The listener name is built from every prerequisite; for job 40 waiting on 12 and 15 it
          // becomes "12To40#15To40#", and the listener is named "Listener12To40#15To40#".
          strListenerName = new StringBuilder().append( strListenerName ).append( strJobConditionKey.split("\\|\\|")[0] ).append( "To" ).append( String.valueOf(intJobId) ).append( "#" ).toString();
        } catch (NullPointerException ex) {
          logger.error(new StringBuilder().append("[").append(strJobName).append("][configuraJob] - The Job ").
            append(strJobConditionKey.split("\\|\\|")[4]).
            append(" was not found.").toString());
          
          return;
        }
        
        // The index is the count of type "E" entries seen so far, so for types E, X, E the
        // matchers go in at 0, 1 and 1.
        matcher.add(intJobConditionCount, KeyMatcher.keyEquals(new JobKey( strJobConditionKey.split("\\|\\|")[0], "DEFAULT")));
        // Status and type are keyed by prerequisite key; a duplicate key keeps the last entry's
        // values.
        mapJobConditionStatus.put(strJobConditionKey.split("\\|\\|")[0], strJobConditionKey.split("\\|\\|")[1]);
        mapJobConditionType.put(  strJobConditionKey.split("\\|\\|")[0], strJobConditionKey.split("\\|\\|")[2]);
        
        // Only type "E" conditions count toward the required number passed to setQtdJobConditions.
        if (strJobConditionKey.split("\\|\\|")[2].equals("E")) {
          intJobConditionCount++;
        }
      }
      
      JiangETLJobListener listener = new JiangETLJobListener();
      listener.setJobListenerName( new StringBuilder().append( "Listener" ).append( strListenerName ).toString() );
      listener.setJobId(String.valueOf(intJobId));
      listener.setJobGroup("DEFAULT");
      listener.setJobSchedule( strJobSchedule );
      listener.setJobKeyToBeExecuted(jobDetail.getKey());
      listener.setQtdJobConditions(intJobConditionCount);
      listener.setJobDetail(jobDetail);
      listener.setMapJobConditionStatus(mapJobConditionStatus);
      listener.setMapJobConditionType(mapJobConditionType);
   
      // Keep mode 3 carries over the executed-condition map of the listener registered under the
      // same name, if there is one.
      if (intDependencyKeep == 3) {
        JiangETLJobListener jobListener = (JiangETLJobListener)sched.getListenerManager().getJobListener( new StringBuilder().append( "Listener" ).append( strListenerName ).toString());
        
        if (jobListener != null) {
          listener.setJobConditionExecuted( jobListener.getJobConditionExecuted() );
        }
      } else if (intDependencyKeep == 2) {
        JiangETLJobListener jobListener = (JiangETLJobListener)sched.getListenerManager().getJobListener( new StringBuilder().append( "Listener" ).append( strListenerName ).toString());
        HashMap<String, String>mapJobConditionExecuted = jobListener != null ? jobListener.getJobConditionExecuted() : new HashMap<String, String>();
        HashMap<String, String>mapTmp = new HashMap<String, String>();
        
        int qtdJobsExecuted = 0;
        
        // keep only the executed conditions that belong to this job's group
        for (String key : mapJobConditionExecuted.keySet()) {
          // Opens one connection per executed entry; the map value is bound as JOB_ID.
          try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
            connSQL.setAutoCommit(false);
            String strSQL = "SELECT A.JOB_ID, A.JOB_NAME, A.JOB_GROUP_ID, B.SHDESC JOB_GROUP FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID WHERE A.FG_ATV = 'S' AND JOB_ID = ?";

            PreparedStatement stmt = connSQL.prepareStatement(strSQL);
            stmt.setString(1, mapJobConditionExecuted.get(key));
            ResultSet rsConexao = stmt.executeQuery();
            
            if (rsConexao.next()) {
              // A job that is missing, inactive or in another group is left out.
              if ( intJobGroup == rsConexao.getInt("JOB_GROUP_ID")) {
                mapTmp.put(key, mapJobConditionExecuted.get(key));
                qtdJobsExecuted++;
              } 
            }
            rsConexao.close();
            stmt.close();
          }
        }
        
        listener.setQtdJobsExecuted(qtdJobsExecuted);
        listener.setJobConditionExecuted(mapTmp);
      }  
        
      // During a refresh, the pending-dependency rows for this job replace any executed map set
      // above, and each dependency is marked "EXECUTADO". qtdJobsExecuted is left as it was, and a
      // failure here is only logged.
      if ( blnInRefresh ) {
        try {
          Class.forName( mapConnection.get("driver-class") );

          HashMap<String, String>mapTmp = new HashMap<String, String>();
      
          try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
            String strSQL = new StringBuilder().append( "SELECT JOB_ID, JOB_ID_DEPENDENCY, STATUS, CONDITION_TYPE FROM JETL_E_JOB_DEPENDENCY_PENDING WHERE JOB_ID = '" ).append( intJobId ).append( "'" ).toString();
  
            Statement stmt = connSQL.createStatement();
            ResultSet rsConexao = stmt.executeQuery(strSQL);

            while (rsConexao.next()) {
              mapTmp.put(rsConexao.getString("JOB_ID_DEPENDENCY"), "EXECUTADO");
            }
            rsConexao.close();
            stmt.close();
          }
          listener.setJobConditionExecuted( mapTmp );
        } catch (Exception ex) {
          logger.info(new StringBuilder().append( "[configuraJob] Error " ).append( strJobName ).append( " on Recovery Depedency: " ).append( ex.toString() ).toString());
        }
      }
      
      // The old listener and job are removed before the new ones are added, so the listener
      // registered below is the only one under its name.
      sched.getListenerManager().removeJobListener( new StringBuilder().append( "Listener" ).append( strListenerName ).toString());
      
      blnStatus = sched.deleteJob(jobDetail.getKey());
      
      synchronized(this) {
        mapJobKey.remove(String.valueOf(intJobId));
        mapJobListener.remove(String.valueOf(intJobId));
        mapJobKeepRunningRefresh.remove(String.valueOf(intJobId));
      }
      
      logger.info(new StringBuilder().append( "Deleting job " ).append( strJobName ).append( "...: " ).append( String.valueOf(blnStatus) ).toString());
      
      sched.addJob(jobDetail, true, true);
      // The matchers select the prerequisite job keys, so this listener is notified about those
      // jobs and not about this job.
      sched.getListenerManager().addJobListener(listener, matcher);
      
      synchronized(this) {
        mapJobListener.put(String.valueOf(intJobId), new StringBuilder().append( "Listener" ).append( strListenerName ).toString());
      }
      
      // Joins field 4 of each condition with ";" for the log line, e.g. "A;B".
      String strJobCondition = "";
      for (String strJobConditionKey : arrJobCondition) {
        if (strJobCondition.equals("")) {
          strJobCondition = strJobConditionKey.split("\\|\\|")[4];
        }
        else {
          strJobCondition = new StringBuilder().append( strJobCondition ).append( ";" ).append( strJobConditionKey.split("\\|\\|")[4] ).toString();
        }
      }

      logger.info(new StringBuilder().append( "The Job " ).append( strJobName ).append( " will wait job: " ).append( strJobCondition ).append( ". The reference date is " ).append( strDataReferencia ).append( "." ).toString());
    } else {
      CronExpressionEx exp = new CronExpressionEx(strJobSchedule);
      
      Date dd = new Date();

      // First fire time after now, used only to decide whether it lands in the refresh window.
      dd = exp.getNextValidTimeAfter(dd);

      Calendar calRefreshLimit = Calendar.getInstance();
      calRefreshLimit.set(Calendar.HOUR_OF_DAY, Integer.valueOf(strAutoRefreshMinuteHour.substring(0,2)));
      calRefreshLimit.set(Calendar.MINUTE, Integer.valueOf(strAutoRefreshMinuteHour.substring(2,4)));

      // The window end is the refresh time plus 20 minutes; with "0300" it is 03:20.
      calRefreshLimit.add(Calendar.MINUTE, 20);

      // Once the current HHmm has reached the refresh time, the limit moves to the next day; at
      // 1415 with "0300" it becomes 03:20 tomorrow.
      if (Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date(System.currentTimeMillis()))) >= Integer.parseInt(strAutoRefreshMinuteHour)) {
        calRefreshLimit.add(Calendar.DATE, 1);
      }

      CronTrigger cronTrigger;
      
      // when the next run falls inside the auto-refresh window, start it at the end of that window instead
      if (Integer.parseInt(new SimpleDateFormat("HHmm").format(dd)) >= Integer.parseInt(strAutoRefreshMinuteHour) && 
          Integer.parseInt(new SimpleDateFormat("HHmm").format(dd)) <= Integer.parseInt(new SimpleDateFormat("HHmm").format(calRefreshLimit.getTime())) && 
          Integer.parseInt(new SimpleDateFormat("HHmm").format(calRefreshLimit.getTime())) > Integer.parseInt(new SimpleDateFormat("HHmm").format(Long.valueOf(System.currentTimeMillis()))) &&
          blnInRefresh) {
        logger.info(new StringBuilder().append( "[" ).append( strJobName ).append( "] - Adding minutes to prevent job execution during refresh." ).toString());
        
        logger.info(new StringBuilder().append( "[" ).append( strJobName ).append( "] - Start At: " ).append( calRefreshLimit.getTime() ).toString());
        
        String[] arrJobSchedule = strJobSchedule.split(" ");
        // Replaces the second, minute and hour fields with "0", the limit's minute and its hour,
        // then appends the remaining fields; "0 10 3 * * ?" becomes "0 20 3 * * ?".
        String strJobScheduleTmp = new StringBuilder().append( "0 " ).append( String.valueOf(calRefreshLimit.getTime().getMinutes()) ).append( " " ).append( String.valueOf(calRefreshLimit.getTime().getHours()) ).toString();

        for (int parmScheduleCount = 3; parmScheduleCount < arrJobSchedule.length; parmScheduleCount++) {
          strJobScheduleTmp = new StringBuilder().append( strJobScheduleTmp ).append( " " ).append( arrJobSchedule[parmScheduleCount] ).toString();
        }

        logger.info(new StringBuilder().append( "[" ).append( strJobName ).append( "] - Schedule changed to " ).append( strJobScheduleTmp ).toString());

        // Fire-and-proceed means a misfired trigger fires once at once and then keeps its cron
        // schedule.
        cronTrigger = TriggerBuilder.newTrigger().withIdentity(new StringBuilder().append( "trigger" ).append( String.valueOf(intJobId) ).toString(), "DEFAULT").withSchedule(CronScheduleBuilder.cronSchedule(strJobScheduleTmp).withMisfireHandlingInstructionFireAndProceed()).startAt(new Date(System.currentTimeMillis())).forJob(jobDetail).build();
      }
      else {
        cronTrigger = TriggerBuilder.newTrigger().withIdentity(new StringBuilder().append( "trigger" ).append( String.valueOf(intJobId) ).toString(), "DEFAULT").withSchedule(CronScheduleBuilder.cronSchedule(strJobSchedule).withMisfireHandlingInstructionFireAndProceed()).startAt(new Date(System.currentTimeMillis())).forJob(jobDetail).build();
      }

      // Quartz's scheduleJob fails if a job with this key is still stored, so the old one is
      // deleted first.
      blnStatus = sched.deleteJob(jobDetail.getKey());

      synchronized (this) {
        mapJobKey.remove(String.valueOf(intJobId));
        mapJobListener.remove(String.valueOf(intJobId));
        mapJobKeepRunningRefresh.remove(String.valueOf(intJobId));
      }

      logger.info(new StringBuilder().append( "Deleting job " ).append( strJobName ).append( "...: " ).append( String.valueOf(blnStatus) ).toString());
      
      // A scheduling failure is only logged as a warning; the method still registers the cron
      // listener and adds the id to the maps below.
      try {
        Date ft = sched.scheduleJob(jobDetail, cronTrigger);
        logger.info(new StringBuilder().append( strJobName ).append( " was scheduled to run on: " ).append( ft ).append( " and has the schedule configuration: " ).append( cronTrigger.getCronExpression() ).append( ". The reference date is " ).append( strDataReferencia ).append( "." ).toString());
      } catch (Exception ex) {
        logger.warn(new StringBuilder().append( "[" ).append( strJobName ).append( "] - Unable to schedule the Job." ).toString());
      }
    }

    // Every path ends by registering a listener matched to this job's own key, with zero required
    // conditions and a status map of the job id to "4".
    JiangETLJobListener listener = new JiangETLJobListener();
    listener.setJobListenerName(new StringBuilder().append( "listenerCron" ).append( String.valueOf(intJobId) ).toString());
    listener.setJobId(String.valueOf(intJobId));
    listener.setJobGroup("DEFAULT");
    listener.setJobSchedule(strJobSchedule);
    listener.setJobKeyToBeExecuted(jobDetail.getKey());
    listener.setQtdJobConditions( 0 );
    listener.setJobDetail(jobDetail);
    
    HashMap<String, String> mapJobConditionStatus = new HashMap<String, String>();
    mapJobConditionStatus.put( String.valueOf(intJobId), "4");
    listener.setMapJobConditionStatus( mapJobConditionStatus );
    
    // Removing any listener of the same name first means that reconfiguring leaves one
    // "listenerCron" listener for the id.
    sched.getListenerManager().removeJobListener( new StringBuilder().append( "listenerCron" ).append( String.valueOf(intJobId) ).toString());
    sched.getListenerManager().addJobListener(listener, KeyMatcher.keyEquals(jobDetail.getKey()));
  
    synchronized(this) {
      // A job configured again is no longer counted as stopped.
      if (mapJobKeyStopped.containsKey(String.valueOf(intJobId))) {
        mapJobKeyStopped.remove(String.valueOf(intJobId));
      }

      mapJobKey.put(String.valueOf(intJobId), jobDetail.getKey());
      mapJob.put(String.valueOf(intJobId), strJobName);
      // The keep-running flag is stored as passed, including when it is null or empty.
      mapJobKeepRunningRefresh.put(String.valueOf(intJobId), strKeepRunningRefresh);
    }
    } catch (Throwable thrown) {
      // rethrow anything unchanged, checked or not
      throw rethrow(thrown);
    }
  }

	/*
	 * Refreshes a running Quartz scheduler by stopping ETL jobs and, optionally, scheduling them
	 * again, while keeping the job log tables in the database in step. stopAllJobs works in a fixed
	 * order. First it marks the log rows of executing jobs as interrupted. Then it interrupts and
	 * deletes those jobs, re-registers every JiangETLJobListener with cleared state, and revisits each
	 * job id in mapJobKey. Finally it clears stale active log rows. The bookkeeping maps, keyed by job
	 * id or by JobKey string, are shared with the rest of the class, and sched, jUtils and
	 * mapConnection must be set before the call.
	 */
	/*
	 * Holds the scheduler handle and per-job maps that stopAllJobs reads and rewrites during a
	 * refresh; readScheduleConfig, checkJobKeepRunningRefresh and checkListenerKeepRunningRefresh are
	 * called from here to reschedule jobs and to decide which jobs and listeners survive.
	 */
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
			// Any Throwable escaping the body is handed to rethrow, and whatever it returns is
			// thrown from here.
			throw rethrow(thrown);
		}
   }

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

	/*
	 * Runs scheduler-side queries and a background log cleanup for the ETL server, using the Quartz
	 * scheduler, connection map and utility object held in fields. One query reads the job log tables
	 * for refresh jobs whose dependency finished inside a time window and that have not run since.
	 * Another reads execution counts from the scheduler's registered JiangETLJobListener instances.
	 * The cleanup runs on its own thread and shares two boolean flags with the status and stop
	 * methods, so a stop only takes effect between cleanup steps.
	 */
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

	/*
	 * Runs one retention pass over the ETL server's database tables and log, cache and backup files,
	 * chosen by the retention key passed to logsCleanup. The method reads the day count for that key
	 * and two minimum-keep counts from JETL_U_CONFIG, then subtracts the day count from the current
	 * time to get a cutoff. Database work runs first on one connection; file sweeps and later passes
	 * open their own connections, so a database failure is logged and the file cleanup still runs.
	 * Every loop checks the shared blnLogsCleanupInterrupt field and stops at the next row or file
	 * once it is true.
	 */
	/*
	 * 作业调度器
	 */
	/**
	 * 定期清理日志
	 */
	public void logsCleanup(String strLogType) {

		try {
			// This inner try turns any Exception into a logged error, so logsCleanup normally
			// returns without throwing; only non-Exception throwables reach the outer handler.
			try {

				blnLogsCleanupInExecution = true;

				Calendar calCleanLogs = Calendar.getInstance();
				// Defaults used when a config key has no row: no minimum count of execution logs,
				// 999 history versions kept per item, and 9999 days of retention.
				int intMinKeepExecutionLog = 0;
				int intMinKeepHistoryModification = 999;
				int intKeepLogDays = 9999;

				// If this connection cannot be opened, the catch at the end of this block logs it
				// and control falls through to the file-based branches below.
				try (Connection connSQL = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

					String strSQL = "";
					// Each known retention key reads its own day count; the two minimum-keep
					// counts below are read whatever the key is.
					if (strLogType.equals("KEEP_LOG_DAYS")) {
						strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'KEEP_LOG_DAYS'";
					} else if (strLogType.equals("KEEP_LOG_DETAIL_DAYS")) {
						strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'KEEP_LOG_DETAIL_DAYS'";
					} else if (strLogType.equals("KEEP_BACKUP_DAYS")) {
						strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'KEEP_BACKUP_DAYS'";
					} else if (strLogType.equals("KEEP_SYSTEM_MONITOR_HISTORY_DAYS")) {
						strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'KEEP_SYSTEM_MONITOR_HISTORY_DAYS'";
					} else if (strLogType.equals("KEEP_MODIFICATIONS_HISTORY_DAYS")) {
						strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'KEEP_MODIFICATIONS_HISTORY_DAYS'";
					}

					// 获取天数
					Statement stmt = connSQL.createStatement();
					ResultSet rsConexao = stmt.executeQuery(strSQL);
					// With several matching rows the last one wins; with none, the default of 9999
					// days stays.
					while (rsConexao.next()) {
						intKeepLogDays = rsConexao.getInt("VALUE");
					}
					rsConexao.close();
					rsConexao = null;
					stmt.close();
					stmt = null;

					// The minimum count of execution logs is read even for keys that never use it,
					// because the later expunge pass for KEEP_LOG_DETAIL_DAYS reads this variable
					// too.
					strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'KEEP_LOG_AT_LEAST_EXECUTIONS'";
					stmt = connSQL.createStatement();
					rsConexao = stmt.executeQuery(strSQL);
					while (rsConexao.next()) {
						intMinKeepExecutionLog = rsConexao.getInt("VALUE");
					}
					rsConexao.close();
					rsConexao = null;
					stmt.close();
					stmt = null;

					// Minimum number of history versions to keep per job, ETL, export or
					// transmission in the KEEP_MODIFICATIONS_HISTORY_DAYS branch.
					strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'KEEP_AT_LEAST_MODIFICATIONS_IN_HISTORY'";
					stmt = connSQL.createStatement();
					rsConexao = stmt.executeQuery(strSQL);
					while (rsConexao.next()) {
						intMinKeepHistoryModification = rsConexao.getInt("VALUE");
					}
					rsConexao.close();
					rsConexao = null;
					stmt.close();
					stmt = null;

					logger.info("[cleanLog] (before) " + strLogType + " -> " + (new SimpleDateFormat("yyyyMMdd").format(calCleanLogs.getTimeInMillis())));

					// 计算时间
					calCleanLogs.add(Calendar.DATE, intKeepLogDays * -1);
					// The cutoff keeps the current time of day; with a day count of 30 it is
					// exactly 30 days before now, and every later comparison uses this instant.
					logger.info("[cleanLog] (after) " + strLogType + " -> " + (new SimpleDateFormat("yyyyMMdd").format(calCleanLogs.getTimeInMillis())));

					// Moves expired execution logs into the JETL_H_ history tables and deletes
					// their log files.
					if (strLogType.equals("KEEP_LOG_DAYS")) {

						// ROW_NUMBER ranks each job's logs newest first by CREATED_DATE, so ROWN >
						// N always spares the newest N; with N = 5 and eight logs all older than
						// the cutoff, only ranks 6, 7 and 8 are returned.
						if (intMinKeepExecutionLog > 0) {
							strSQL = "SELECT * FROM (SELECT A.PSEQ, A.REFERENCE_DATE, A.CREATED_DATE, A.MODIFIED_DATE, B.JOB_ID, B.JOB_NAME, ROW_NUMBER() OVER (PARTITION BY A.JOB_ID ORDER BY A.CREATED_DATE DESC) ROWN FROM JETL_E_JOB_LOG A LEFT OUTER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID) A WHERE A.MODIFIED_DATE < ? AND ROWN > ?";
						} else {
							// Without a minimum count, every log last modified before the cutoff
							// is selected; the LEFT OUTER JOIN keeps logs whose job no longer
							// exists in JETL_T_JOB, with JOB_NAME null.
							strSQL = "SELECT A.PSEQ, A.REFERENCE_DATE, A.CREATED_DATE, B.JOB_ID, B.JOB_NAME FROM JETL_E_JOB_LOG A LEFT OUTER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID "
							 		+ "WHERE A.MODIFIED_DATE < ? /*AND NVL(EXPUNGED_LOG IS NULL*/";
						}

						PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
						// Parameter 2 exists only in the ranked query, so it is bound only when
						// the same condition chose that query.
						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						if (intMinKeepExecutionLog > 0)
							pstmt.setInt(2, intMinKeepExecutionLog);
						rsConexao = pstmt.executeQuery();

						// All copy, delete and update statements are prepared once and rebound
						// with each PSEQ inside the loop below.
						strSQL = "INSERT INTO JETL_H_JOB_LOG (PSEQ, JOB_ID, STATUS, MESSAGE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FLG_MANUAL, SOURCE_COUNT, DESTINY_COUNT, REFERENCE_DATE, FG_ATV, EXCLUSION_COUNT, FLG_DEPENDENCY, ID_UPDATE_SCHEDULE, "
								+ "ID_DEPENDENCY_KEEP, EXPUNGED_LOG, HOSTNAME, PID, NODE_ID, PRIORITY, EXECUTION_START) "
								+ "SELECT PSEQ, JOB_ID, STATUS, MESSAGE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FLG_MANUAL, SOURCE_COUNT, DESTINY_COUNT, REFERENCE_DATE, FG_ATV, EXCLUSION_COUNT, FLG_DEPENDENCY, ID_UPDATE_SCHEDULE, "
								+ "ID_DEPENDENCY_KEEP, EXPUNGED_LOG, HOSTNAME, PID, NODE_ID, PRIORITY, EXECUTION_START "
								+ "FROM JETL_E_JOB_LOG "
								+ "WHERE PSEQ = ? ";
						PreparedStatement pstmtInsertHistLog = connSQL.prepareStatement(strSQL);

						strSQL = "DELETE FROM JETL_E_JOB_LOG WHERE PSEQ = ? ";
						PreparedStatement pstmtDeleteLog = connSQL.prepareStatement(strSQL);

						strSQL = "INSERT INTO JETL_H_JOB_LOG_DETAIL (PSEQ, FILENAME, RECORD_COUNT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FILESIZE, CHECKSUM, FILESIZE_IN_BYTES, FILESIZE_MODIFIED_DATE) "
								+ "SELECT PSEQ, FILENAME, RECORD_COUNT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FILESIZE, CHECKSUM, FILESIZE_IN_BYTES, FILESIZE_MODIFIED_DATE "
								+ "FROM JETL_E_JOB_LOG_DETAIL "
								+ "WHERE PSEQ = ? ";
						PreparedStatement pstmtInsertHistLogDetail = connSQL.prepareStatement(strSQL);

						strSQL = "INSERT INTO JETL_H_DEPLOY_LOG_DETAIL (PSEQ, DEPLOY_ID, DEPLOY_LABEL, DEPLOY_ARTIFACT_TYPE, DEPLOY_ARTIFACT_ACTION, DEPLOY_ARTIFACT_NAME, DEPLOY_ARTIFACT_STATUS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "
								+ "SELECT PSEQ, DEPLOY_ID, DEPLOY_LABEL, DEPLOY_ARTIFACT_TYPE, DEPLOY_ARTIFACT_ACTION, DEPLOY_ARTIFACT_NAME, DEPLOY_ARTIFACT_STATUS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY "
								+ "FROM JETL_E_DEPLOY_LOG_DETAIL "
								+ "WHERE PSEQ = ? ";
						PreparedStatement pstmtInsertHistDeployLog = connSQL.prepareStatement(strSQL);

						strSQL = "DELETE FROM JETL_E_JOB_LOG_DETAIL WHERE PSEQ = ? ";
						PreparedStatement pstmtDeleteHistLogDetail = connSQL.prepareStatement(strSQL);

						strSQL = "DELETE FROM JETL_E_DEPLOY_LOG_DETAIL WHERE PSEQ = ? ";
						PreparedStatement pstmtDeleteHistDeployLog = connSQL.prepareStatement(strSQL);

						// Marks a log as having had its files dealt with; it is run once per
						// file-name variant, so a row can be updated up to three times.
						strSQL = "UPDATE JETL_E_JOB_LOG SET EXPUNGED_LOG = 'S' WHERE PSEQ = ?";
						PreparedStatement pstmtUpdateExpungedLog = connSQL.prepareStatement(strSQL);

						String strLogName = "";
						String strLogName2 = "";
						String strLogName3 = "";
						int pSeqCleanLogs = -1;
						String strJobName = "";
						String strCreatedDate = "";
						String strJobId = "";

						// Each iteration handles one PSEQ from start to finish: delete its files,
						// copy its rows to history, then delete the live rows.
						while (rsConexao.next()) {

							try {

								if (blnLogsCleanupInterrupt == true) {
									logger.info("Interrupting  [" + strLogType + "]");
									break;
								}

								pSeqCleanLogs = rsConexao.getInt("PSEQ");
								strJobName = rsConexao.getString("JOB_NAME");
								// The date suffix of the log file names uses yyyy-MM-dd; a null
								// CREATED_DATE gives an empty suffix, so the names end in ".log.".
								strCreatedDate = rsConexao.getDate("CREATED_DATE") == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(rsConexao.getDate("CREATED_DATE"));
								strJobId = rsConexao.getString("JOB_ID");

								// Three naming forms are tried for each execution: PSEQ_JOBNAME,
								// PSEQ_JOBID and plain PSEQ, each followed by .log. and the date.
								if (rsConexao.getString("JOB_NAME") != null && rsConexao.getString("JOB_NAME").equals("") == false) {

									strLogName = JiangETLMultiServer.strHomeDir + "/logs/" + pSeqCleanLogs + "_" + strJobName + ".log." + strCreatedDate;
									strLogName2 = JiangETLMultiServer.strHomeDir + "/logs/" + pSeqCleanLogs + "_" + strJobId + ".log." + strCreatedDate;
									strLogName3 = JiangETLMultiServer.strHomeDir + "/logs/" + pSeqCleanLogs + ".log." + strCreatedDate;
								}

								// Logs whose job has no name skip file handling entirely but are
								// still moved to history below.
								if (strJobName != null && strJobName.equals("") == false) {

									boolean blnSuccess;
									File fileLog = new File(strLogName3);
									// A missing file counts as already expunged, so EXPUNGED_LOG
									// is set; only a failed delete of an existing file leaves the
									// flag alone for that variant.
									if (fileLog.exists()) {
										blnSuccess = FileUtils.deleteQuietly(fileLog);
										if (blnSuccess) {
											logger.info("Deleted log file " + strLogName3 + " with successfully.");
											pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
											pstmtUpdateExpungedLog.executeUpdate();
										} else {
											logger.info("Unable to delete log file " + strLogName3 + ".");
										}
									} else {
										logger.info("There is no log file " + pSeqCleanLogs + " ( " + strLogName3 + ").");
										pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
										pstmtUpdateExpungedLog.executeUpdate();
									}

									fileLog = new File(strLogName2);
									if (fileLog.exists()) {
										blnSuccess = FileUtils.deleteQuietly(fileLog);
										if (blnSuccess) {
											logger.info("Deleted log file " + strLogName2 + " with successfully.");
											pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
											pstmtUpdateExpungedLog.executeUpdate();
										} else {
											logger.info("Unable to delete log file " + strLogName2 + ".");
										}
									} else {
										logger.info("There is no log file " + pSeqCleanLogs + " ( " + strLogName2 + ").");
										pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
										pstmtUpdateExpungedLog.executeUpdate();
									}

									fileLog = null;
									fileLog = new File(strLogName);
									if (fileLog.exists()) {
										blnSuccess = FileUtils.deleteQuietly(fileLog);
										if (blnSuccess) {
											logger.info("Deleted log file " + strLogName + " with successfully.");
											pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
											pstmtUpdateExpungedLog.executeUpdate();
										} else {
											logger.info("Unable to delete log file " + strLogName + ".");
										}
									} else {
										logger.info("There is no log file for " + pSeqCleanLogs + " ( " + strLogName + ").");
										pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
										pstmtUpdateExpungedLog.executeUpdate();
									}

									fileLog = null;

								}

								// ---------------------------------------------------
								// Historico
								pstmtInsertHistLog.setInt(1, pSeqCleanLogs);
								pstmtInsertHistLog.executeUpdate();
								// The detail and deploy rows are copied before their live rows are
								// deleted, so they exist in history before removal.
								pstmtInsertHistLogDetail.setInt(1, pSeqCleanLogs);
								pstmtInsertHistLogDetail.executeUpdate();
								pstmtDeleteHistLogDetail.setInt(1, pSeqCleanLogs);
								pstmtDeleteHistLogDetail.executeUpdate();
								pstmtInsertHistDeployLog.setInt(1, pSeqCleanLogs);
								pstmtInsertHistDeployLog.executeUpdate();
								pstmtDeleteHistDeployLog.setInt(1, pSeqCleanLogs);
								pstmtDeleteHistDeployLog.executeUpdate();
								// The parent log row is deleted last, after its detail and deploy
								// rows have been copied and removed.
								pstmtDeleteLog.setInt(1, pSeqCleanLogs);
								pstmtDeleteLog.executeUpdate();

								logger.info("The log " + pSeqCleanLogs + " was moved to history with successfully.");

							} catch (Exception ex) {
								// A failure on one PSEQ is logged and the loop moves to the next;
								// statements that already ran for that PSEQ are not undone here
								// and are included in the commit below.
								logger.error("Unable to purge log [" + pSeqCleanLogs + "]");
								logger.error("Error - " + ex.toString());
							}
						}

						// One commit after the loop covers all rows handled, including those
						// handled before an interrupt break.
						connSQL.commit();

					} else if (strLogType.equals("KEEP_MODIFICATIONS_HISTORY_DAYS")) {

						// Each history table below is pruned in its own try, so a failure in one
						// is logged and the next table is still processed.
						try {

							strSQL = "DELETE FROM JETL_H_JOB WHERE JOB_ID = ? AND MODIFIED_DATE <= ?";
							PreparedStatement pstmtDeleteHistModification = connSQL.prepareStatement(strSQL);

							strSQL = "DELETE FROM JETL_H_JOB_DEPENDENCY WHERE JOB_ID = ? AND MODIFIED_DATE <= ?";
							PreparedStatement pstmtDeleteHistModification2 = connSQL.prepareStatement(strSQL);

							strSQL = "DELETE FROM JETL_H_JOB_DETAIL WHERE JOB_ID = ? AND MODIFIED_DATE <= ?";
							PreparedStatement pstmtDeleteHistModification3 = connSQL.prepareStatement(strSQL);

							// For each JOB_ID this finds the newest MODIFIED_DATE among versions
							// that are both older than the cutoff and ranked past the minimum;
							// deleting everything up to that date then keeps the newest N versions
							// and anything newer than the cutoff. With N = 999, a job with 1005
							// old versions yields the date of rank 1000, so ranks 1000 to 1005 go.
							strSQL = "SELECT JOB_ID, MAX(MODIFIED_DATE) MAX_MODIFIED_DATE FROM (SELECT A.JOB_ID, A.MODIFIED_DATE, ROW_NUMBER() OVER (PARTITION BY A.JOB_ID ORDER BY A.MODIFIED_DATE DESC) ROWN FROM JETL_H_JOB A) A WHERE A.MODIFIED_DATE < ? AND ROWN > ? GROUP BY JOB_ID";
							PreparedStatement pstmtHistModification = connSQL.prepareStatement(strSQL);

							pstmtHistModification.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
							pstmtHistModification.setInt(2, intMinKeepHistoryModification);

							rsConexao = pstmtHistModification.executeQuery();

							logger.info("Starting to clean JETL_H_JOB AND JETL_H_JOB_DEPENDENCY...");

							while (rsConexao.next()) {
								// The same JOB_ID and boundary date are applied to the job, its
								// dependency and its detail history tables.
								pstmtDeleteHistModification.setInt(1, rsConexao.getInt("JOB_ID"));
								pstmtDeleteHistModification.setTimestamp(2, rsConexao.getTimestamp("MAX_MODIFIED_DATE"));
								pstmtDeleteHistModification.executeUpdate();

								pstmtDeleteHistModification2.setInt(1, rsConexao.getInt("JOB_ID"));
								pstmtDeleteHistModification2.setTimestamp(2, rsConexao.getTimestamp("MAX_MODIFIED_DATE"));
								pstmtDeleteHistModification2.executeUpdate();

								pstmtDeleteHistModification3.setInt(1, rsConexao.getInt("JOB_ID"));
								pstmtDeleteHistModification3.setTimestamp(2, rsConexao.getTimestamp("MAX_MODIFIED_DATE"));
								pstmtDeleteHistModification3.executeUpdate();

								// Commits per job, so work already done for earlier jobs stays
								// even if a later job fails.
								connSQL.commit();
							}

							rsConexao.close();
							rsConexao = null;
							pstmtHistModification.close();
							pstmtHistModification = null;
							pstmtDeleteHistModification.close();
							pstmtDeleteHistModification = null;
							pstmtDeleteHistModification2.close();
							pstmtDeleteHistModification2 = null;
							pstmtDeleteHistModification3.close();
							pstmtDeleteHistModification3 = null;
							connSQL.commit();
							logger.info("Finished to clean JETL_H_JOB AND JETL_H_JOB_DEPENDENCY.");

						} catch (Exception ex) {
							logger.error(ex.toString());
						}

						// Job-log history uses the same ranking, with MODIFIED_DATE per JOB_ID and
						// the shared minimum count of history modifications.
						logger.info("Starting to clean JETL_H_JOB_LOG AND JETL_H_JOB_LOG_DETAIL...");
						try {

							// JETL_H_JOB_LOG
							strSQL = "DELETE FROM JETL_H_JOB_LOG WHERE JOB_ID = ? AND MODIFIED_DATE <= ?";
							PreparedStatement pstmtDeleteHistModification = connSQL.prepareStatement(strSQL);

							// The join to grouped JETL_H_JOB_LOG_DETAIL rows does not change which
							// rows are deleted; the boundary comes only from MAX_MODIFIED_DATE.
							strSQL = "SELECT JOB_ID, MAX(MODIFIED_DATE) MAX_MODIFIED_DATE, MAX(PSEQ_DETAIL) MAX_PSEQ_DETAIL FROM (SELECT A.JOB_ID, A.MODIFIED_DATE, B.PSEQ PSEQ_DETAIL, ROW_NUMBER() OVER (PARTITION BY A.JOB_ID ORDER BY A.MODIFIED_DATE DESC) ROWN FROM JETL_H_JOB_LOG A LEFT OUTER JOIN (SELECT BB.PSEQ FROM JETL_H_JOB_LOG_DETAIL BB GROUP BY BB.PSEQ) B ON A.PSEQ = B.PSEQ) A WHERE A.MODIFIED_DATE < ? AND ROWN > ? GROUP BY JOB_ID";
							PreparedStatement pstmtHistModification = connSQL.prepareStatement(strSQL);

							pstmtHistModification.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
							pstmtHistModification.setInt(2, intMinKeepHistoryModification);

							rsConexao = pstmtHistModification.executeQuery();

							while (rsConexao.next()) {
								pstmtDeleteHistModification.setInt(1, rsConexao.getInt("JOB_ID"));
								pstmtDeleteHistModification.setTimestamp(2, rsConexao.getTimestamp("MAX_MODIFIED_DATE"));
								pstmtDeleteHistModification.executeUpdate();
								
								// Each job's deletion is committed on its own before the next
								// job's.
								connSQL.commit();
							}

							rsConexao.close();
							rsConexao = null;
							pstmtHistModification.close();
							pstmtHistModification = null;
							pstmtDeleteHistModification.close();
							pstmtDeleteHistModification = null;
							connSQL.commit();

							// Remove details whose log no longer exists
							strSQL = "DELETE A FROM JETL_H_JOB_LOG_DETAIL A LEFT OUTER JOIN JETL_H_JOB_LOG B ON A.PSEQ = B.PSEQ WHERE B.PSEQ IS NULL";
							// Runs after the parent deletions are committed, and removes every
							// detail row whose PSEQ no longer has a JETL_H_JOB_LOG row, whether or
							// not this pass deleted that parent.
							pstmtDeleteHistModification = connSQL.prepareStatement(strSQL);
							pstmtDeleteHistModification.executeUpdate();
							pstmtDeleteHistModification.close();
							pstmtDeleteHistModification = null;
							connSQL.commit();

						} catch (Exception ex) {
							logger.error(ex.toString());
						}

						logger.info("Finished to clean JETL_H_JOB_LOG AND JETL_H_JOB_LOG_DETAIL.");

						logger.info("Starting to clean JETL_H_ETL...");

						try {

							strSQL = "DELETE FROM JETL_H_ETL WHERE ETL_ID = ? AND MODIFIED_DATE <= ?";
							PreparedStatement pstmtDeleteHistModification = connSQL.prepareStatement(strSQL);

							// Same keep-the-newest-N pruning, keyed by ETL_ID.
							strSQL = "SELECT ETL_ID, MAX(MODIFIED_DATE) MAX_MODIFIED_DATE FROM (SELECT A.ETL_ID, A.MODIFIED_DATE, ROW_NUMBER() OVER (PARTITION BY A.ETL_ID ORDER BY A.MODIFIED_DATE DESC) ROWN FROM JETL_H_ETL A) A WHERE A.MODIFIED_DATE < ? AND ROWN > ? GROUP BY ETL_ID";
							PreparedStatement pstmtHistModification = connSQL.prepareStatement(strSQL);

							pstmtHistModification.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
							pstmtHistModification.setInt(2, intMinKeepHistoryModification);

							rsConexao = pstmtHistModification.executeQuery();

							while (rsConexao.next()) {
								pstmtDeleteHistModification.setInt(1, rsConexao.getInt("ETL_ID"));
								pstmtDeleteHistModification.setTimestamp(2, rsConexao.getTimestamp("MAX_MODIFIED_DATE"));
								pstmtDeleteHistModification.executeUpdate();

								connSQL.commit();
							}

							rsConexao.close();
							rsConexao = null;
							pstmtHistModification.close();
							pstmtHistModification = null;
							pstmtDeleteHistModification.close();
							pstmtDeleteHistModification = null;
							connSQL.commit();

						} catch (Exception ex) {
							logger.error(ex.toString());
						}

						logger.info("Finished to clean JETL_H_ETL.");

						logger.info("Starting to clean JETL_H_EXPORT...");
						try {

							strSQL = "DELETE FROM JETL_H_EXPORT WHERE EXPORT_ID = ? AND MODIFIED_DATE <= ?";
							PreparedStatement pstmtDeleteHistModification = connSQL.prepareStatement(strSQL);

							// Same keep-the-newest-N pruning, keyed by EXPORT_ID.
							strSQL = "SELECT EXPORT_ID, MAX(MODIFIED_DATE) MAX_MODIFIED_DATE FROM (SELECT A.EXPORT_ID, A.MODIFIED_DATE, ROW_NUMBER() OVER (PARTITION BY A.EXPORT_ID ORDER BY A.MODIFIED_DATE DESC) ROWN FROM JETL_H_EXPORT A) A WHERE A.MODIFIED_DATE < ? AND ROWN > ? GROUP BY EXPORT_ID";
							PreparedStatement pstmtHistModification = connSQL.prepareStatement(strSQL);

							pstmtHistModification.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
							pstmtHistModification.setInt(2, intMinKeepHistoryModification);

							rsConexao = pstmtHistModification.executeQuery();

							while (rsConexao.next()) {
								pstmtDeleteHistModification.setInt(1, rsConexao.getInt("EXPORT_ID"));
								pstmtDeleteHistModification.setTimestamp(2, rsConexao.getTimestamp("MAX_MODIFIED_DATE"));
								pstmtDeleteHistModification.executeUpdate();

								connSQL.commit();
							}

							rsConexao.close();
							rsConexao = null;
							pstmtHistModification.close();
							pstmtHistModification = null;
							pstmtDeleteHistModification.close();
							pstmtDeleteHistModification = null;
							connSQL.commit();

						} catch (Exception ex) {
							logger.error(ex.toString());
						}

						logger.info("Finished to clean JETL_H_EXPORT.");

						logger.info("Starting to clean JETL_H_TRANSMISSION...");
						try {

							strSQL = "DELETE FROM JETL_H_TRANSMISSION WHERE TRANSMISSION_ID = ? AND MODIFIED_DATE <= ?";
							PreparedStatement pstmtDeleteHistModification = connSQL.prepareStatement(strSQL);

							// Same keep-the-newest-N pruning, keyed by TRANSMISSION_ID.
							strSQL = "SELECT TRANSMISSION_ID, MAX(MODIFIED_DATE) MAX_MODIFIED_DATE FROM (SELECT A.TRANSMISSION_ID, A.MODIFIED_DATE, ROW_NUMBER() OVER (PARTITION BY A.TRANSMISSION_ID ORDER BY A.MODIFIED_DATE DESC) ROWN FROM JETL_H_TRANSMISSION A) A WHERE A.MODIFIED_DATE < ? AND ROWN > ? GROUP BY TRANSMISSION_ID";
							PreparedStatement pstmtHistModification = connSQL.prepareStatement(strSQL);

							pstmtHistModification.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
							pstmtHistModification.setInt(2, intMinKeepHistoryModification);
							rsConexao = pstmtHistModification.executeQuery();

							while (rsConexao.next()) {
								pstmtDeleteHistModification.setInt(1, rsConexao.getInt("TRANSMISSION_ID"));
								pstmtDeleteHistModification.setTimestamp(2, rsConexao.getTimestamp("MAX_MODIFIED_DATE"));
								pstmtDeleteHistModification.executeUpdate();

								connSQL.commit();
							}

							rsConexao.close();
							rsConexao = null;
							pstmtHistModification.close();
							pstmtHistModification = null;
							pstmtDeleteHistModification.close();
							pstmtDeleteHistModification = null;
							connSQL.commit();

						} catch (Exception ex) {
							logger.error(ex.toString());
						}

						logger.info("Finished to clean JETL_H_TRANSMISSION.");

					}

				} catch (Exception ex) {
					// Any database error in this block, including a failed connection, ends the
					// database part only; file cleanup below still runs with the cutoff already
					// computed.
					logger.error("Error - " + ex.toString());
				}

				// filtro dos nomes do arquivo de log
				FilenameFilter filenameFilter;
				File dir;
				SimpleDateFormat sdf;
				File[] files;

				// Deletes dated server, cache, client, zipped and web-server log files in the logs
				// folder, then runs a second expunge pass over execution-log rows.
				if (strLogType.equals("KEEP_LOG_DETAIL_DAYS")) {

					final String strFilename = "jetl_server.log.*";
					dir = new File(JiangETLMultiServer.strHomeDir + "/logs/");
					// The pattern is split at the asterisk into a prefix and a suffix, and an
					// empty part is not checked; "jetl_server.log.*" gives prefix
					// "jetl_server.log." and no suffix, so "jetl_server_x.log.zip" does not match
					// because of its underscore.
					filenameFilter = new FilenameFilter() {

						public boolean accept(File dir, String name) {

							try {
								if (strFilename.indexOf("*") >= 0) {
									String strPrefix = (strFilename.substring(0, strFilename.indexOf("*")) == null ? "" : strFilename.substring(0, strFilename.indexOf("*")));
									String strSuffix = (strFilename.substring(strFilename.indexOf("*") + 1, strFilename.length()) == null ? "" : strFilename.substring(strFilename.indexOf("*") + 1, strFilename.length()));

									if ((strPrefix.equals("") == false && !name.startsWith(strPrefix)) || (strSuffix.equals("") == false && !name.endsWith(strSuffix))) {
										return false;
									} else {
										return true;
									}
								} else {
									return name.equals(strFilename);
								}
							} catch (Exception ex) {
								logger.error("[JiangETLCronTrigger][cleanLog][filenameFilter] Error - " + ex.toString());
								return false;
							}
						}
					};

					// If the logs folder is missing, listFiles returns null, the loop below
					// throws, and the outer catch logs it, which skips every later step of this
					// call.
					files = dir.listFiles(filenameFilter);
					sdf = new SimpleDateFormat("yyyy-MM-dd");
					for (File f : files) {

						try {

							if (blnLogsCleanupInterrupt == true) {
								logger.info("Interrupting  [" + strLogType + "]");
								break;
							}

							// Checks if the date is present in the file name
							// name jetl_server.log.yyyy-MM-dd
							if (f.getName().length() >= 16) {
								// "jetl_server.log." is 16 characters, so the text from index 16
								// on is parsed as yyyy-MM-dd; a tail that does not parse throws,
								// is logged, and that file is skipped.
								long dateFile = sdf.parse(f.getName().substring(16)).getTime();

								// The parsed date is midnight of that day, while the cutoff keeps
								// the current time, so with 7 days kept a file dated exactly 7
								// days ago is deleted.
								if (dateFile < calCleanLogs.getTimeInMillis()) {
									boolean blnSuccess = f.delete();
									if (blnSuccess) {
										logger.info("Deleted log file " + f.getAbsolutePath() + " with successfully.");
									} else {
										logger.info("Unable to delete log file " + f.getAbsolutePath() + ".");
									}
								}
							}

						} catch (Exception ex) {
							logger.error("Unable to delete log file " + f.getAbsolutePath() + "." + ex.toString());
						}
					}

					// Cache log files
					final String strCacheFilename = "jetl_cache_server.log.*";
					// The cache log name has its own prefix, so the server-log pattern above never
					// matches it.
					dir = new File(JiangETLMultiServer.strHomeDir + "/logs/");
					filenameFilter = new FilenameFilter() {

						public boolean accept(File dir, String name) {

							try {
								if (strCacheFilename.indexOf("*") >= 0) {
									String strPrefix = (strCacheFilename.substring(0, strCacheFilename.indexOf("*")) == null ? "" : strCacheFilename.substring(0, strCacheFilename.indexOf("*")));
									String strSuffix = (strCacheFilename.substring(strCacheFilename.indexOf("*") + 1, strCacheFilename.length()) == null ? "" : strCacheFilename.substring(strCacheFilename.indexOf("*") + 1, strCacheFilename.length()));

									if ((strPrefix.equals("") == false && !name.startsWith(strPrefix)) || (strSuffix.equals("") == false && !name.endsWith(strSuffix))) {
										return false;
									} else {
										return true;
									}
								} else {
									return name.equals(strCacheFilename);
								}
							} catch (Exception ex) {
								logger.error("[JiangETLCronTrigger][cleanLog][cacheFilenameFilter] Error - " + ex.toString());
								return false;
							}
						}
					};

					files = dir.listFiles(filenameFilter);
					for (File f : files) {

						try {

							if (blnLogsCleanupInterrupt == true) {
								logger.info("Interrupting  [" + strLogType + "]");
								break;
							}

							// Checks if the date is present in the file name
							// name jetl_cache_server.log.yyyy-MM-dd
							if (f.getName().length() >= 22) {
								// "jetl_cache_server.log." is 22 characters, so the date starts at
								// index 22.
								long dateFile = sdf.parse(f.getName().substring(22)).getTime();

								if (dateFile < calCleanLogs.getTimeInMillis()) {
									boolean blnSuccess = f.delete();
									if (blnSuccess) {
										logger.info("Deleted log file " + f.getAbsolutePath() + " with successfully.");
									} else {
										logger.info("Unable to delete log file " + f.getAbsolutePath() + ".");
									}
								}
							}

						} catch (Exception ex) {
							logger.error("Unable to delete log file " + f.getAbsolutePath() + "." + ex.toString());
						}
					}

					// Apaga os arquivos de log do cliente
					final String strFilename2 = "jetl_client.log.*";
					dir = new File(JiangETLMultiServer.strHomeDir + "/logs/");
					filenameFilter = new FilenameFilter() {

						public boolean accept(File dir, String name) {

							try {
								if (strFilename2.indexOf("*") >= 0) {
									String strPrefix = (strFilename2.substring(0, strFilename2.indexOf("*")) == null ? "" : strFilename2.substring(0, strFilename2.indexOf("*")));
									String strSuffix = (strFilename2.substring(strFilename2.indexOf("*") + 1, strFilename2.length()) == null ? "" : strFilename2.substring(strFilename2.indexOf("*") + 1, strFilename2.length()));

									if ((strPrefix.equals("") == false && !name.startsWith(strPrefix)) || (strSuffix.equals("") == false && !name.endsWith(strSuffix))) {
										return false;
									} else {
										return true;
									}
								} else {
									return name.equals(strFilename2);
								}
							} catch (Exception ex) {
								logger.error("[JiangETLCronTrigger][cleanLog][filenameFilter] Error - " + ex.toString());
								return false;
							}
						}
					};

					files = dir.listFiles(filenameFilter);
					sdf = new SimpleDateFormat("yyyy-MM-dd");
					for (File f : files) {

						try {

							if (blnLogsCleanupInterrupt == true) {
								logger.info("Interrupting  [" + strLogType + "]");
								break;
							}

							// Checks if the date is present in the file name
							// name jetl_client.log.yyyy-MM-dd
							if (f.getName().length() >= 16) {
								// "jetl_client.log." is 16 characters, the same offset as the
								// server log.
								long dateFile = sdf.parse(f.getName().substring(16)).getTime();
								if (dateFile < calCleanLogs.getTimeInMillis()) {
									boolean blnSuccess = FileUtils.deleteQuietly(f);
									if (blnSuccess) {
										logger.info("Deleted log file " + f.getAbsolutePath() + " with successfully.");
									} else {
										logger.info("Unable to delete log file " + f.getAbsolutePath() + ".");
									}
								}
							}

						} catch (Exception ex) {
							logger.error("Unable to delete log file " + f.getAbsolutePath() + "." + ex.toString());
						}
					}

					// jetl_server_*.log.zip
					final String strFilename3 = "jetl_server_*.log.zip";
					dir = new File(JiangETLMultiServer.strHomeDir + "/logs/");
					filenameFilter = new FilenameFilter() {

						public boolean accept(File dir, String name) {

							try {
								if (strFilename3.indexOf("*") >= 0) {
									// Here the asterisk is mid-pattern, so a name must start with
									// "jetl_server_" and end with ".log.zip".
									String strPrefix = (strFilename3.substring(0, strFilename3.indexOf("*")) == null ? "" : strFilename3.substring(0, strFilename3.indexOf("*")));
									String strSuffix = (strFilename3.substring(strFilename3.indexOf("*") + 1, strFilename3.length()) == null ? "" : strFilename3.substring(strFilename3.indexOf("*") + 1, strFilename3.length()));

									if ((strPrefix.equals("") == false && !name.startsWith(strPrefix)) || (strSuffix.equals("") == false && !name.endsWith(strSuffix))) {
										return false;
									} else {
										return true;
									}
								} else {
									return name.equals(strFilename);
								}
							} catch (Exception ex) {
								logger.error("[JiangETLCronTrigger][cleanLog][filenameFilter] Error - " + ex.toString());
								return false;
							}
						}
					};

					files = dir.listFiles(filenameFilter);
					sdf = new SimpleDateFormat("yyyy-MM-dd");
					for (File f : files) {

						try {

							if (blnLogsCleanupInterrupt == true) {
								logger.info("Interrupting  [" + strLogType + "]");
								break;
							}

							// Checks if the date is present in the file name
							// name jetl_server_yyyy-MM-dd*.log.zip
							if (f.getName().length() >= 16) {
								// "jetl_server_" is 12 characters, so indexes 12 to 22 hold the
								// ten-character yyyy-MM-dd date that follows it.
								long dateFile = sdf.parse(f.getName().substring(12, 22)).getTime();

								if (dateFile < calCleanLogs.getTimeInMillis()) {
									boolean blnSuccess = f.delete();
									if (blnSuccess) {
										logger.info("Deleted log file " + f.getAbsolutePath() + " with successfully.");
									} else {
										logger.info("Unable to delete log file " + f.getAbsolutePath() + ".");
									}
								}
							}

						} catch (Exception ex) {
							logger.error("Unable to delete log file " + f.getAbsolutePath() + "." + ex.toString());
						}

					}

					// Web Server
					final String strFilename4 = "jetl_webserver.log.*";
					dir = new File(JiangETLMultiServer.strHomeDir + "/logs/");
					filenameFilter = new FilenameFilter() {

						public boolean accept(File dir, String name) {

							try {
								if (strFilename4.indexOf("*") >= 0) {
									String strPrefix = (strFilename4.substring(0, strFilename4.indexOf("*")) == null ? "" : strFilename4.substring(0, strFilename4.indexOf("*")));
									String strSuffix = (strFilename4.substring(strFilename4.indexOf("*") + 1, strFilename4.length()) == null ? "" : strFilename4.substring(strFilename4.indexOf("*") + 1, strFilename4.length()));

									if ((strPrefix.equals("") == false && !name.startsWith(strPrefix)) || (strSuffix.equals("") == false && !name.endsWith(strSuffix))) {
										return false;
									} else {
										return true;
									}
								} else {
									return name.equals(strFilename4);
								}
							} catch (Exception ex) {
								logger.error("[JiangETLCronTrigger][cleanLog][filenameFilter] Error - " + ex.toString());
								return false;
							}
						}
					};

					files = dir.listFiles(filenameFilter);
					sdf = new SimpleDateFormat("yyyy-MM-dd");
					for (File f : files) {

						try {

							if (blnLogsCleanupInterrupt == true) {
								logger.info("Interrupting  [" + strLogType + "]");
								break;
							}

							// Checks if the date is present in the file name
							// name jetl_webserver.log.yyyy-MM-dd
							if (f.getName().length() >= 19) {
								// "jetl_webserver.log." is 19 characters, so the date starts at
								// index 19.
								long dateFile = sdf.parse(f.getName().substring(19)).getTime();
								if (dateFile < calCleanLogs.getTimeInMillis()) {
									boolean blnSuccess = f.delete();
									if (blnSuccess) {
										logger.info("Deleted log file " + f.getAbsolutePath() + " with successfully.");
									} else {
										logger.info("Unable to delete log file " + f.getAbsolutePath() + ".");
									}
								}
							}

						} catch (Exception ex) {
							logger.error("Unable to delete log file " + f.getAbsolutePath() + "." + ex.toString());
						}
					}

					// ---------------------------------------------------------------------------------------------------------
					try (Connection connSQLExpungeLog = jUtils.getConnection(-1, this.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						// This second pass uses its own connection and only sees rows whose
						// EXPUNGED_LOG is still null, so logs already marked, by this pass or by
						// the KEEP_LOG_DAYS branch, are not visited again.
						String strSQL = "";
						if (intMinKeepExecutionLog > 0) {
							// Same per-job ranking as the KEEP_LOG_DAYS branch, but the cutoff
							// here comes from the KEEP_LOG_DETAIL_DAYS day count, and the minimum
							// count comes from the same config read at the top.
							strSQL = "SELECT * FROM (SELECT A.PSEQ, A.REFERENCE_DATE, A.CREATED_DATE, A.MODIFIED_DATE, A.EXPUNGED_LOG, B.JOB_ID, B.JOB_NAME, ROW_NUMBER() OVER (PARTITION BY A.JOB_ID ORDER BY A.CREATED_DATE DESC) ROWN FROM JETL_E_JOB_LOG A LEFT OUTER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID) A WHERE A.MODIFIED_DATE < ? AND A.ROWN > ? AND EXPUNGED_LOG IS NULL";
						} else {
							strSQL = "SELECT A.PSEQ, A.REFERENCE_DATE, A.CREATED_DATE, B.JOB_ID, B.JOB_NAME FROM JETL_E_JOB_LOG A LEFT OUTER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID WHERE A.MODIFIED_DATE < ? AND EXPUNGED_LOG IS NULL";
						}

						PreparedStatement pstmt = connSQLExpungeLog.prepareStatement(strSQL);

						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						if (intMinKeepExecutionLog > 0)
							pstmt.setInt(2, intMinKeepExecutionLog);

						// Unlike the KEEP_LOG_DAYS branch, rows are not moved to history here;
						// only the files are deleted and the EXPUNGED_LOG flag is set.
						ResultSet rsConexao = pstmt.executeQuery();

						strSQL = "UPDATE JETL_E_JOB_LOG SET EXPUNGED_LOG = 'S' WHERE PSEQ = ?";
						PreparedStatement pstmtUpdateExpungedLog = connSQLExpungeLog.prepareStatement(strSQL);

						String strLogName = "";
						String strLogName2 = "";
						String strLogName3 = "";
						int pSeqCleanLogs = -1;
						String strJobName = "";
						String strCreatedDate = "";
						String strJobId = "";
						int countRecords = 0;

						// This loop has no interrupt check and no per-row try, so an exception on
						// one row ends the pass and is logged by the catch below.
						while (rsConexao.next()) {

							pSeqCleanLogs = rsConexao.getInt("PSEQ");
							strJobName = rsConexao.getString("JOB_NAME");
							strCreatedDate = rsConexao.getDate("CREATED_DATE") == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(rsConexao.getDate("CREATED_DATE"));
							strJobId = rsConexao.getString("JOB_ID");

							// Rows without a job name are neither renamed nor marked, so they stay
							// with EXPUNGED_LOG null and are selected again on the next run.
							if (strJobName != null && strJobName.equals("") == false) {
								strLogName = JiangETLMultiServer.strHomeDir + "/logs/" + pSeqCleanLogs + "_" + strJobName + ".log." + strCreatedDate;
								strLogName2 = JiangETLMultiServer.strHomeDir + "/logs/" + pSeqCleanLogs + "_" + strJobId + ".log." + strCreatedDate;
								strLogName3 = JiangETLMultiServer.strHomeDir + "/logs/" + pSeqCleanLogs + ".log." + strCreatedDate;
							}

							if (strJobName != null && strJobName.equals("") == false) {
								boolean blnSuccess;
								File fileLog = new File(strLogName3);
								if (fileLog.exists()) {
									blnSuccess = FileUtils.deleteQuietly(fileLog);
									if (blnSuccess) {
										logger.info("Deleted log file " + strLogName3 + " with successfully.");
										pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
										pstmtUpdateExpungedLog.executeUpdate();
										// countRecords counts updates, not rows, and a row can add
										// up to three.
										countRecords++;

									} else {
										logger.info("Unable to delete log file " + strLogName3 + ".");
									}

									// caso não encontre o arquivo, marcar como excluido
								} else {
									logger.info("There is no log file " + pSeqCleanLogs + " ( " + strLogName3 + ").");
									pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
									pstmtUpdateExpungedLog.executeUpdate();
									countRecords++;
								}

								fileLog = new File(strLogName2);
								if (fileLog.exists()) {
									blnSuccess = FileUtils.deleteQuietly(fileLog);
									if (blnSuccess) {
										logger.info("Deleted log file " + strLogName2 + " with successfully.");
										pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
										pstmtUpdateExpungedLog.executeUpdate();
										countRecords++;

									} else {
										logger.info("Unable to delete log file " + strLogName2 + ".");
									}

									// caso não encontre o arquivo, marcar como excluido
								} else {
									logger.info("There is no log file " + pSeqCleanLogs + " ( " + strLogName2 + ").");
									pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
									pstmtUpdateExpungedLog.executeUpdate();
									countRecords++;
								}

								fileLog = null;
								fileLog = new File(strLogName);
								if (fileLog.exists()) {
									blnSuccess = FileUtils.deleteQuietly(fileLog);
									if (blnSuccess) {
										logger.info("Deleted log file " + strLogName + " with successfully.");
										pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
										pstmtUpdateExpungedLog.executeUpdate();
										countRecords++;

									} else {
										logger.info("Unable to delete log file " + strLogName + ".");
									}

									// caso não encontre o arquivo, marcar como excluido
								} else {
									logger.info("There is no log file for " + pSeqCleanLogs + " ( " + strLogName + ").");
									pstmtUpdateExpungedLog.setInt(1, pSeqCleanLogs);
									pstmtUpdateExpungedLog.executeUpdate();
									countRecords++;
								}

								fileLog = null;

								// The check runs once per row after up to three increments, so a
								// commit happens only when the total lands exactly on a multiple
								// of 10000; going from 9999 to 10002 gives no commit here.
								if (countRecords % 10000 == 0) {
									connSQLExpungeLog.commit();
								}

							}

						}

						// The final commit covers everything not committed inside the loop.
						connSQLExpungeLog.commit();

					} catch (Exception ex) {
						logger.error("Error - " + ex.toString());
					}

				}

				
				// Deletes SQL dump files in the dump folder whose name date is before the cutoff.
				if (strLogType.equals("KEEP_BACKUP_DAYS")) {
					logger.info("Log Type: " + strLogType);

					final String strFilename = "jetl_server_*.sql";
					dir = new File(JiangETLMultiServer.strHomeDir + "/dump/");
					// The folder is checked first, so a missing dump folder is skipped instead of
					// giving a null file list.
					if (dir.exists()) {
						filenameFilter = new FilenameFilter() {

							public boolean accept(File dir, String name) {

								try {
									if (strFilename.indexOf("*") >= 0) {
										String strPrefix = (strFilename.substring(0, strFilename.indexOf("*")) == null ? "" : strFilename.substring(0, strFilename.indexOf("*")));
										String strSuffix = (strFilename.substring(strFilename.indexOf("*") + 1, strFilename.length()) == null ? "" : strFilename.substring(strFilename.indexOf("*") + 1, strFilename.length()));

										if ((strPrefix.equals("") == false && !name.startsWith(strPrefix)) || (strSuffix.equals("") == false && !name.endsWith(strSuffix))) {
											return false;
										} else {
											return true;
										}
									} else {
										return name.equals(strFilename);
									}
								} catch (Exception ex) {
									logger.error("[JiangETLCronTrigger][cleanLog][filenameFilter] Error - " + ex.toString());
									return false;
								}
							}
						};

						files = dir.listFiles(filenameFilter);
						sdf = new SimpleDateFormat("yyyyMMdd");
						for (File f : files) {

							try {

								if (blnLogsCleanupInterrupt == true) {
									logger.info("Interrupting  [" + strLogType + "]");
									break;
								}

								// Checks if the date is present in the file name
								// name jetl_server_yyyyMMdd*.sql
								if (f.getName().length() >= 20) {
									// "jetl_server_" is 12 characters, so indexes 12 to 20 hold
									// the eight-digit yyyyMMdd date; the format here is yyyyMMdd,
									// unlike the yyyy-MM-dd used for the logs.
									long dateFile = sdf.parse(f.getName().substring(12, 20)).getTime();

									if (dateFile < calCleanLogs.getTimeInMillis()) {
										boolean blnSuccess = FileUtils.deleteQuietly(f);
										if (blnSuccess) {
											logger.info("Backup deleted " + f.getAbsolutePath() + " with successfully.");
										} else {
											logger.info("Unable to delete backup " + f.getAbsolutePath() + ".");
										}
									}
								}

							} catch (Exception ex) {
								logger.error("Unable to delete backup " + f.getAbsolutePath() + "." + ex.toString());
							}
						}
					}

				}


				// Moves live monitor, login and SQL-editor rows into history and prunes the
				// history tables, each step on a fresh connection with its own catch.
				if (strLogType.equals("KEEP_SYSTEM_MONITOR_HISTORY_DAYS")) {

					logger.info("Log Type: " + strLogType);

					try (Connection connSQL2 = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						// Auto-commit is turned off so that the copy and the delete below are
						// committed together.
						connSQL2.setAutoCommit(false);

						String strSQL = "INSERT INTO JETL_H_SYSTEM_MONITOR (PSEQ, COLLECT_DATE, SYSTEM_MONITOR_TYPE_ID, SYSTEM_MONITOR_STATISTICS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, NODE_ID) " 
													+ "SELECT PSEQ, COLLECT_DATE, SYSTEM_MONITOR_TYPE_ID, SYSTEM_MONITOR_STATISTICS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, NODE_ID FROM JETL_T_SYSTEM_MONITOR "
													+ "WHERE MODIFIED_DATE < ?";

						PreparedStatement pstmt = connSQL2.prepareStatement(strSQL);
						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						// Rows are copied before the delete with the same cutoff and the same
						// strict comparison, so exactly the copied rows are removed.
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;

						// Apaga registros
						strSQL = "DELETE FROM JETL_T_SYSTEM_MONITOR WHERE MODIFIED_DATE < ?";
						pstmt = connSQL2.prepareStatement(strSQL);
						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;

						connSQL2.commit();

					} catch (Exception ex) {
						logger.error("[JiangETLCronTrigger][cleanLog][SystemMonitorHistoryDays] Error - " + ex.toString());
					}

					logger.info("Starting to clean JETL_H_SYSTEM_MONITOR.");
					try (Connection connSQL2 = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						String strSQL = "DELETE FROM JETL_H_SYSTEM_MONITOR WHERE MODIFIED_DATE <= ?";
						PreparedStatement pstmtDeleteSystemMonitor = connSQL2.prepareStatement(strSQL);

						// calCleanLogs is shared and shifted again here, so this history delete
						// uses twice the day count; with 30 days it keeps 60 days of
						// JETL_H_SYSTEM_MONITOR.
						calCleanLogs.add(Calendar.DATE, intKeepLogDays * -1);
						pstmtDeleteSystemMonitor.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmtDeleteSystemMonitor.executeUpdate();

						connSQL2.commit();

					} catch (Exception ex) {
						logger.error(ex.toString());
					}
					logger.info("Finished to clean JETL_H_SYSTEM_MONITOR.");

					// ----------------------------------------------------------------------------------------------------------------------------------------------------
					// Rotina para mover os registros para o historico.
					try (Connection connSQL2 = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						// The login move reuses the already shifted calendar, so with 30 days it
						// moves rows older than 60 days, not 30.
						connSQL2.setAutoCommit(false);
						String strSQL = "INSERT INTO JETL_H_LOGIN_DETAIL (PSEQ, LOGIN, PROFILE, WEB_SESSION_ID, WEB_ACCESS_TOKEN, CLIENT_IP_ADDRESS, STATUS, MESSAGE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, SOURCE_PROFILE) " 
								+ "SELECT PSEQ, LOGIN, PROFILE, WEB_SESSION_ID, WEB_ACCESS_TOKEN, CLIENT_IP_ADDRESS, STATUS, MESSAGE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, SOURCE_PROFILE FROM JETL_E_LOGIN_DETAIL "
								+ "WHERE MODIFIED_DATE < ?";

						PreparedStatement pstmt = connSQL2.prepareStatement(strSQL);
						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;

						// Apaga registros
						strSQL = "DELETE FROM JETL_E_LOGIN_DETAIL WHERE MODIFIED_DATE < ?";
						pstmt = connSQL2.prepareStatement(strSQL);
						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;

						connSQL2.commit();

					} catch (Exception ex) {
						logger.error("[JiangETLCronTrigger][cleanLog][SystemMonitorHistoryDays] Error - " + ex.toString());
					}

					logger.info("Starting to clean JETL_H_LOGIN_DETAIL.");
					try (Connection connSQL2 = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						String strSQL = "DELETE FROM JETL_H_LOGIN_DETAIL WHERE MODIFIED_DATE <= ?";
						PreparedStatement pstmtDeleteSystemMonitor = connSQL2.prepareStatement(strSQL);

						// A third shift; with 30 days, JETL_H_LOGIN_DETAIL rows older than 90 days
						// are deleted.
						calCleanLogs.add(Calendar.DATE, intKeepLogDays * -1);
						pstmtDeleteSystemMonitor.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmtDeleteSystemMonitor.executeUpdate();

						connSQL2.commit();

					} catch (Exception ex) {
						logger.error(ex.toString());
					}
					logger.info("Finished to clean JETL_H_LOGIN_DETAIL.");



					// ----------------------------------------------------------------------------------------------------------------------------------------------------
					// Apaga registros
					logger.info("Starting to clean JETL_H_NAV_DETAIL.");
					try (Connection connSQL2 = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						String strSQL = "DELETE FROM JETL_H_NAV_DETAIL WHERE MODIFIED_DATE <= ?";
						PreparedStatement pstmtDeleteSystemMonitor = connSQL2.prepareStatement(strSQL);

						// A fourth shift; with 30 days, JETL_H_NAV_DETAIL keeps 120 days.
						calCleanLogs.add(Calendar.DATE, intKeepLogDays * -1);
						pstmtDeleteSystemMonitor.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmtDeleteSystemMonitor.executeUpdate();

						connSQL2.commit();

					} catch (Exception ex) {
						logger.error(ex.toString());
					}
					logger.info("Finished to clean JETL_H_NAV_DETAIL.");


					// ----------------------------------------------------------------------------------------------------------------------------------------------------
					// Rotina para mover os registros para o historico.
					try (Connection connSQL2 = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						connSQL2.setAutoCommit(false);
						String strSQL = "INSERT INTO JETL_H_SQLEDITOR_DETAIL (PSEQ, CONNECTION_ID, SQL_NUMBER, SQL_TEXT, MAX_ROWS, STATUS, MESSAGE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) " 
								+ "SELECT PSEQ, CONNECTION_ID, SQL_NUMBER, SQL_TEXT, MAX_ROWS, STATUS, MESSAGE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY FROM JETL_E_SQLEDITOR_DETAIL "
								+ "WHERE MODIFIED_DATE < ?";

						PreparedStatement pstmt = connSQL2.prepareStatement(strSQL);
						// The calendar still holds four shifts here, so with 30 days the
						// SQL-editor move takes rows older than 120 days.
						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;

						// Apaga registros
						strSQL = "DELETE FROM JETL_E_SQLEDITOR_DETAIL WHERE MODIFIED_DATE < ?";
						pstmt = connSQL2.prepareStatement(strSQL);
						pstmt.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;

						connSQL2.commit();

					} catch (Exception ex) {
						logger.error("[JiangETLCronTrigger][cleanLog][SystemMonitorHistoryDays] Error - " + ex.toString());
					}

					logger.info("Starting to clean JETL_H_SQLEDITOR_DETAIL.");
					try (Connection connSQL2 = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

						String strSQL = "DELETE FROM JETL_H_SQLEDITOR_DETAIL WHERE MODIFIED_DATE <= ?";
						PreparedStatement pstmtDeleteSystemMonitor = connSQL2.prepareStatement(strSQL);

						// A fifth shift; with 30 days, JETL_H_SQLEDITOR_DETAIL rows older than 150
						// days are deleted.
						calCleanLogs.add(Calendar.DATE, intKeepLogDays * -1);
						pstmtDeleteSystemMonitor.setTimestamp(1, new Timestamp(calCleanLogs.getTimeInMillis()));
						pstmtDeleteSystemMonitor.executeUpdate();

						connSQL2.commit();

					} catch (Exception ex) {
						logger.error(ex.toString());
					}
					logger.info("Finished to clean JETL_H_SQLEDITOR_DETAIL.");

				}

			} catch (Exception ex) {
				// Reached for errors outside the per-step catches, such as a null file list from a
				// missing logs folder; the remaining steps of this call do not run.
				logger.error("Error - " + ex.toString());
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}

	}

	/*
	 * Runs housekeeping for the ETL server's metadata database and job workflow. Table
	 * optimize/analyze runs on a worker thread that the caller waits on. The workflow load runs on a
	 * thread that is started and left running; it polls the system monitor table until a finish row
	 * appears. User expiry and navigation cleanup run on the caller's thread. Each method opens its
	 * own connection through jUtils with mapConnection and the server home directory, and logs errors
	 * rather than throwing them. Job changes are collected in mapJobChanged, and
	 * startMonitorJobChanged replaces the running ThreadMonitorJobChanged thread.
	 */
	  /**
	   * Runs OPTIMIZE TABLE and then ANALYZE TABLE over a fixed table list on a worker thread,
	   * then joins it. The caller therefore blocks until both passes finish, and the returned
	   * message is built only after that. strUserName is used only in the returned text.
	   */
	  public String startOptimizeTables(final String strUserName) throws Exception{
	    thrOptimizeTables = (new Thread(new Runnable(){

	      public void run(){
	        try{
	          logger.info("Starting optimize tables...");
	          // Tables are processed in insertion order, first all optimizes and then all
	          // analyzes. A name that appears twice is processed twice.
	          LinkedList<String> lstOptimizeTables = new LinkedList();
	          lstOptimizeTables.add("jetl_e_job_log");
	          lstOptimizeTables.add("jetl_e_job_log_detail");
	          lstOptimizeTables.add("jetl_e_job_upload_log");
	          lstOptimizeTables.add("jetl_e_action_pending");
	          lstOptimizeTables.add("jetl_e_deploy_log_detail");
	          lstOptimizeTables.add("jetl_e_login_detail");
	          lstOptimizeTables.add("jetl_e_nav_detail");
	          lstOptimizeTables.add("jetl_e_sqleditor_cache");
	          lstOptimizeTables.add("jetl_e_sqleditor_cache_autocomplete");
	          lstOptimizeTables.add("jetl_e_sqleditor_detail");

	          lstOptimizeTables.add("jetl_l_job_group_profile");
	          lstOptimizeTables.add("jetl_l_alert_dependency");

	          lstOptimizeTables.add("jetl_l_cleanup_rules");

	          lstOptimizeTables.add("jetl_l_dm_physical_entity_column");
	          lstOptimizeTables.add("jetl_l_dm_physical_entity_column_flat");
	          lstOptimizeTables.add("jetl_l_dm_physical_entity_model");
	          lstOptimizeTables.add("jetl_l_permission_profile");

	          lstOptimizeTables.add("jetl_t_system_monitor");

	          lstOptimizeTables.add("jetl_t_etl");
	          lstOptimizeTables.add("jetl_t_export");
	          lstOptimizeTables.add("jetl_t_tag");
	          lstOptimizeTables.add("jetl_t_connection");
	          lstOptimizeTables.add("jetl_t_loader");

	          lstOptimizeTables.add("jetl_t_spark");
	          lstOptimizeTables.add("jetl_t_sqoop");

	          lstOptimizeTables.add("jetl_t_user");

	          lstOptimizeTables.add("jetl_t_object_lock");

	          lstOptimizeTables.add("jetl_t_job");

	          lstOptimizeTables.add("jetl_l_job_dependency");

	          lstOptimizeTables.add("jetl_r_job_type");

	          lstOptimizeTables.add("jetl_e_job_dependency_pending");

	          lstOptimizeTables.add("jetl_t_job");

	          lstOptimizeTables.add("jetl_h_system_monitor");

	          lstOptimizeTables.add("jetl_h_job");

	          lstOptimizeTables.add("jetl_h_job_log");
	          lstOptimizeTables.add("jetl_h_job_log_detail");

	          lstOptimizeTables.add("jetl_h_etl");
	          lstOptimizeTables.add("jetl_h_export");
	          lstOptimizeTables.add("jetl_h_tag");
	          lstOptimizeTables.add("jetl_h_connection");
	          lstOptimizeTables.add("jetl_h_loader");
	          lstOptimizeTables.add("jetl_h_spark");
	          lstOptimizeTables.add("jetl_h_sqoop");
	          lstOptimizeTables.add("jetl_h_user");

	          lstOptimizeTables.add("jetl_h_object_lock");

	          // If the connection cannot be opened, the catch below logs the error and the success
	          // message further down is still logged, because this inner catch swallows the
	          // exception.
	          try(Connection connSQL = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){

	            String strSQLOptimizeTable = "OPTIMIZE TABLE ";
	            String strSQLAnalizeTable = "ANALYZE TABLE ";

	            // One Statement is reused for every OPTIMIZE and ANALYZE command in both loops.
	            Statement stmtOptimizeTable = connSQL.createStatement();
	            for(String strOptimizeTableTmp : lstOptimizeTables){
	              // Each table gets a start entry and a "Finished" entry in the system monitor.
	              // The finished entry is written even when the command failed, because the
	              // per-table catch only logs.
	              addJETLRefreshStepToSystemMonitor( (new StringBuilder()).append("Optimize table ").append(strOptimizeTableTmp).toString() );
	              // The try/catch is per table, so one failing table (for example a missing one)
	              // is logged and the loop moves on to the next name.
	              try{
	                stmtOptimizeTable.execute( (new StringBuilder()).append(strSQLOptimizeTable).append(strOptimizeTableTmp).toString() );
	              }catch(Exception ex){
	                logger.error(ex.toString());
	              }
	              addJETLRefreshStepToSystemMonitor( (new StringBuilder()).append("Optimize table ").append(strOptimizeTableTmp).append(" Finished").toString() );
	            }
	            // The analyze pass starts only after every optimize in the loop above has been
	            // attempted.
	            for(String strAnalyzeTableTmp : lstOptimizeTables){
	              addJETLRefreshStepToSystemMonitor( (new StringBuilder()).append("Analyze table ").append(strAnalyzeTableTmp).toString() );
	              try{
	                stmtOptimizeTable.execute( (new StringBuilder()).append(strSQLAnalizeTable).append(strAnalyzeTableTmp).toString() );
	              }catch(Exception ex){
	                logger.error(ex.toString());
	              }
	              addJETLRefreshStepToSystemMonitor( (new StringBuilder()).append("Analyze table ").append(strAnalyzeTableTmp).append(" Finished").toString() );
	            }
	            stmtOptimizeTable.close();
	            stmtOptimizeTable = null;

	          }catch(Exception ex){
	            logger.error(ex.toString());
	          }

	          logger.info("Optimize tables executed with successfully !!!");
	        }catch(Exception ex){
	          logger.error(JiangUtilsV2.messageFormat("1.32",ex.toString()));
	        }
	      }
	    }));


	    thrOptimizeTables.setName("ThrOptimizeTables");
	    thrOptimizeTables.start();
	    // join makes this method synchronous despite the thread. An InterruptedException from join
	    // propagates to the caller through the throws clause.
	    thrOptimizeTables.join();

	    return (new StringBuilder()).append("Optimize tables started by ").append(strUserName).append(" with successfully!").toString();
	  }


	/**
	 * Deactivates active users whose MODIFIED_DATE is more than INTERVAL_DAYS_TO_EXPIRE days old.
	 * Users with an interval of zero or less never expire. Example: with an interval of 30, a user
	 * last modified 31 days ago gives DATEDIFF 31 > 30 and expires, while one modified 30 days ago
	 * does not.
	 */
	public void checkExpiredUsers(){
		try{
		   try(Connection connSQL = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){

		     String strSQL = "SELECT USER_ID, LOGIN, FG_ATV, INTERVAL_DAYS_TO_EXPIRE, EXPIRATION_DATE FROM JETL_T_USER WHERE FG_ATV = 'S' AND INTERVAL_DAYS_TO_EXPIRE > 0 and DATEDIFF(CURRENT_DATE(),MODIFIED_DATE) > INTERVAL_DAYS_TO_EXPIRE";
		     PreparedStatement pstmtExpiredUsers = connSQL.prepareStatement(strSQL);
		     ResultSet rsExpiredUsers = pstmtExpiredUsers.executeQuery();

		     String strCommand = "INSERT INTO JETL_H_USER (USER_ID, LOGIN, FULL_NAME, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FG_ATV, PASSWORD, COMPANY_ID, " +
		             "COMPANY_SECTOR_ID, ADDRESS, PROFILE_ID, EMAIL, INTERVAL_DAYS_TO_EXPIRE, EXPIRATION_DATE, LOGIN_OFFLINE) "+
		                         "SELECT USER_ID, LOGIN, FULL_NAME, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FG_ATV, PASSWORD, COMPANY_ID, " +
		                              "COMPANY_SECTOR_ID, ADDRESS, PROFILE_ID, EMAIL, INTERVAL_DAYS_TO_EXPIRE, EXPIRATION_DATE, LOGIN_OFFLINE " +
		                         "FROM JETL_T_USER WHERE USER_ID = ?";
		     // Both statements are prepared once, before the loop, and only their parameters are
		     // rebound for each expired user.
		     PreparedStatement pstmtExpiredUsersHist = connSQL.prepareStatement(strCommand);
		     strCommand = "UPDATE JETL_T_USER SET FG_ATV = 'N', EXPIRATION_DATE = ? WHERE USER_ID = ?";
		     PreparedStatement pstmtExpiredUsersUpdated = connSQL.prepareStatement(strCommand);

		     // Archive each expired user to the history table, then deactivate it
		     while(rsExpiredUsers.next()){
		        // The history copy is inserted before the update, so JETL_H_USER keeps the row as
		        // it was while still active.
		        pstmtExpiredUsersHist.setInt(1, rsExpiredUsers.getInt("USER_ID"));
		        pstmtExpiredUsersHist.execute();
		        pstmtExpiredUsersUpdated.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		        pstmtExpiredUsersUpdated.setInt(2, rsExpiredUsers.getInt("USER_ID"));
		        pstmtExpiredUsersUpdated.execute();
		        // Committing once per user means users already processed stay archived and
		        // deactivated even if a later user fails and the outer catch ends the loop.
		        connSQL.commit();

		        logger.info((new StringBuilder()).append("User ").append(rsExpiredUsers.getString("LOGIN")).append(" expired.").toString());
		     }
		     pstmtExpiredUsersUpdated.close();
		     pstmtExpiredUsersUpdated = null;
		     pstmtExpiredUsersHist.close();
		     pstmtExpiredUsersHist = null;
		     rsExpiredUsers.close();
		     rsExpiredUsers = null;
		     pstmtExpiredUsers.close();
		     pstmtExpiredUsers = null;
		    }
		 }
		 catch(Exception ex){
		    logger.error((new StringBuilder()).append("Error - ").append(ex.toString()).toString());
		 }
	}

	/**
	 * Archives navigation records into JETL_H_NAV_DETAIL and then deletes them from
	 * JETL_E_NAV_DETAIL, each step with its own cutoff of current time minus 300000 ms.
	 */
	public void cleanupNavDetail(){
	    try{
	      try(Connection connSQL = jUtils.getConnection(-1, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);){
	        // Move navigation records older than five minutes to the history table
	        String strSQL = "INSERT INTO JETL_H_NAV_DETAIL (NAV_ID, CLIENT_IP_ADDRESS, URL_REQUESTED, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) " +
	          "SELECT NAV_ID, CLIENT_IP_ADDRESS, URL_REQUESTED, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY FROM JETL_E_NAV_DETAIL WHERE MODIFIED_DATE <= ?";
	        PreparedStatement pstmtNavDetail = connSQL.prepareStatement(strSQL);
	        pstmtNavDetail.setTimestamp(1, new Timestamp(System.currentTimeMillis() - 300000));
	        pstmtNavDetail.executeUpdate();
	        pstmtNavDetail.close();
	        pstmtNavDetail = null;
	        // The insert is committed before the delete runs, so rows are already in the history
	        // table when they are removed from the live table.
	        connSQL.commit();
	        strSQL = "DELETE FROM JETL_E_NAV_DETAIL WHERE MODIFIED_DATE <= ?";
	        pstmtNavDetail = connSQL.prepareStatement(strSQL);
	        pstmtNavDetail.setTimestamp(1, new Timestamp(System.currentTimeMillis() - 300000));
	        pstmtNavDetail.executeUpdate();
	        pstmtNavDetail.close();
	        pstmtNavDetail = null;
	        connSQL.commit();

	      }
	    }
	    catch(Exception ex){
	      logger.error((new StringBuilder()).append("Error - ").append(ex.toString()).toString());
	    }
	  }


	  /**
	   * Starts a thread that either asks the running workflow thread to reload or starts the
	   * workflow server, then polls every five seconds for the finish row. The method returns
	   * right after start.
	   */
	  public void loadJobWorkflow() throws Exception{
	    thrLoadJobWorkflow = (new Thread(new Runnable(){

	      public void run(){
	        try{
	          logger.info("Starting Job Workflow...");
	          // If the workflow thread is alive it is told to reload in full; otherwise
	          // JiangETLMultiServer.startServerJobWorkflow starts it. Both branches then run the
	          // same polling.
	          if(JiangETLMultiServer.thrServerJobWorkflow!=null && JiangETLMultiServer.thrServerJobWorkflow.isAlive()){
	            // Recorded before the reload request, so a finish row written by that reload will
	            // have a later MODIFIED_DATE.
	            lastUpdate = Calendar.getInstance().getTimeInMillis();


	            JiangETLMultiServerProtocol muliServerProtocol = new JiangETLMultiServerProtocol("thrLoadJobWorkflow");
                muliServerProtocol.reloadJobScheduleJobWorkflowFull(JiangETLMultiServer.strUserName);


                SleepUtils sleepUtils = null;
	            sleepUtils = new SleepUtils();
	            // Initial five-second wait before the first poll.
	            sleepUtils.sleep(5 * 1000);

	            boolean blnFinishedLoadJobWorkflow = false;

                // Poll the system monitor until the workflow reports it has finished loading
                while(!blnFinishedLoadJobWorkflow){
                    try{
                      try(Connection connSQLCheckFinishJobWorkFlow = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){

                        connSQLCheckFinishJobWorkFlow.setAutoCommit(false);
                        // Looks for a monitor row of type 10 whose statistic text is exactly
                        // 'Loading Job Workflow v2 Finished' and whose MODIFIED_DATE is after
                        // lastUpdate.
                        String strSQL = "SELECT COUNT(0) QTD FROM JETL_T_SYSTEM_MONITOR A WHERE A.SYSTEM_MONITOR_TYPE_ID = 10 AND A.SYSTEM_MONITOR_STATISTICS = 'Loading Job Workflow v2 Finished' AND A.MODIFIED_DATE > ? ";
                        PreparedStatement pstmtCheckFinishJobWorkflow = connSQLCheckFinishJobWorkFlow.prepareStatement(strSQL);
                        pstmtCheckFinishJobWorkflow.setTimestamp(1, new Timestamp(lastUpdate));
                        ResultSet rsCheckFinishJobWorkflow = pstmtCheckFinishJobWorkflow.executeQuery();

                        if(rsCheckFinishJobWorkflow.next()){
                            if(rsCheckFinishJobWorkflow.getInt("QTD")>0){
                              blnFinishedLoadJobWorkflow = true;
                            }
                        }
                        rsCheckFinishJobWorkflow.close();
                        rsCheckFinishJobWorkflow = null;
                        pstmtCheckFinishJobWorkflow.close();
                        pstmtCheckFinishJobWorkflow = null;
                        connSQLCheckFinishJobWorkFlow.close();
                      }
                    }
                    catch(Exception ex){
                      // A failed poll is only logged, and the loop retries after the sleep below.
                      logger.error((new StringBuilder()).append("[getJobActiveCount] Error - ").append(ex.toString()).toString());
                    }
                    sleepUtils = new SleepUtils();
                    sleepUtils.sleep(5 * 1000);
	            }
	          }
	          else{
	            // As in the other branch, the start time is taken before the workflow is started
	            // so that its finish row will be newer.
	            lastUpdate = Calendar.getInstance().getTimeInMillis();
	            JiangETLMultiServer.startServerJobWorkflow();

	            SleepUtils sleepUtils = null;
	            sleepUtils = new SleepUtils();
	            sleepUtils.sleep(5 * 1000);

	            boolean blnFinishedLoadJobWorkflow = false;

                // Poll the system monitor until the workflow reports it has finished loading
                while(!blnFinishedLoadJobWorkflow){
                    try{
                      try(Connection connSQLCheckFinishJobWorkFlow = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){

                        connSQLCheckFinishJobWorkFlow.setAutoCommit(false);
                        String strSQL = "SELECT COUNT(0) QTD FROM JETL_T_SYSTEM_MONITOR A WHERE A.SYSTEM_MONITOR_TYPE_ID = 10 AND A.SYSTEM_MONITOR_STATISTICS = 'Loading Job Workflow v2 Finished' AND A.MODIFIED_DATE > ? ";
                        PreparedStatement pstmtCheckFinishJobWorkflow = connSQLCheckFinishJobWorkFlow.prepareStatement(strSQL);
                        pstmtCheckFinishJobWorkflow.setTimestamp(1, new Timestamp(lastUpdate));
                        ResultSet rsCheckFinishJobWorkflow = pstmtCheckFinishJobWorkflow.executeQuery();

                        if(rsCheckFinishJobWorkflow.next()){
                            if(rsCheckFinishJobWorkflow.getInt("QTD")>0){
                              blnFinishedLoadJobWorkflow = true;
                            }
                        }
                        rsCheckFinishJobWorkflow.close();
                        rsCheckFinishJobWorkflow = null;
                        pstmtCheckFinishJobWorkflow.close();
                        pstmtCheckFinishJobWorkflow = null;
                        connSQLCheckFinishJobWorkFlow.close();
                      }
                    }
                    catch(Exception ex){
                      logger.error((new StringBuilder()).append("[getJobActiveCount] Error - ").append(ex.toString()).toString());
                    }
                    sleepUtils = new SleepUtils();
                    sleepUtils.sleep(5 * 1000);
	            }
	          }
	          logger.info("Job Workflow was loaded successfully !!!");
	        }
	        catch(Exception ex){
	          logger.error(JiangUtilsV2.messageFormat("1.32",ex.toString()));
	        }
	      }
	    }));


	    thrLoadJobWorkflow.setName("thrLoadJobWorkFlow");
	    thrLoadJobWorkflow.start();

	  }

	  /**
	   * The containsKey guard and the put both use strJobName as the key, under the instance
	   * lock.
	   */
	  public void addJobChanged(String strJobName, String _strUserName, int intJobId) throws Exception{
        synchronized (this) {
        if(!mapJobChanged.containsKey(strJobName)){
        	mapJobChanged.put(strJobName, (new StringBuilder()).append(_strUserName).append("||").append(String.valueOf(intJobId)).toString());
        }
        }
      }

	  /**
	   * Interrupts any live monitor thread and starts a new ThreadMonitorJobChanged. interrupt
	   * does not wait for the old thread to stop, so the old and new threads can run at the same
	   * time for a while.
	   */
	  public void startMonitorJobChanged(){
	    try{
	      if(thrMonitorJobChanged!=null && thrMonitorJobChanged.isAlive()){
	        thrMonitorJobChanged.interrupt();
	      }
	    }
	    catch(Exception ex){
	      logger.error((new StringBuilder()).append("[startMonitorJobChanged] Error - ").append(ex.toString()).toString());
	    }
	    try{
	      if(thrMonitorJobChanged!=null && thrMonitorJobChanged.isAlive()){
	        thrMonitorJobChanged.interrupt();
	      }
	      // The field is reassigned to the new thread, so later calls can only reach the newest
	      // one.
	      thrMonitorJobChanged = new ThreadMonitorJobChanged();
	      thrMonitorJobChanged.setName("thrMonitorJobChange");
	      thrMonitorJobChanged.start();
	    }
	    catch(Exception ex){
	      logger.error((new StringBuilder()).append("[startMonitorJobChanged] Error - ").append(ex.toString()).toString());
	    }
	  }

	/*
	 * Runs the server side of scheduled ETL jobs. It caches the count of active jobs, works out a
	 * licensed job limit and the latest expiry from stored keys, queues job start requests, restarts
	 * jobs after a refresh and stops running Quartz jobs at shutdown. Background threads are kept in
	 * fields so that each start method can interrupt the previous instance before launching a new one.
	 * Every database read opens a fresh connection through jUtils with mapConnection, so both must be
	 * set before those methods run. mapJob supplies display names for logging, and mapJobToStart holds
	 * the pending-start requests that addJobToStart fills.
	 */
	/**
	 * Replaces the active-count monitor thread. A live instance is asked to stop by interrupt,
	 * which does not wait for it to end, and then a new thread is started. Failures are only
	 * logged, so callers never see an exception.
	 */
	public void startMonitorJobActiveCount() {
		try {
			if (thrMonitorJobActiveCount != null && thrMonitorJobActiveCount.isAlive()) {
				thrMonitorJobActiveCount.interrupt();
			}
		} catch (Exception ex) {
			logger.error("[startMonitorJobActiveCount] Error - " + ex.toString());
		}

		try {
			if (thrMonitorJobActiveCount != null && thrMonitorJobActiveCount.isAlive()) {
				thrMonitorJobActiveCount.interrupt();
			}

			thrMonitorJobActiveCount = new ThreadMonitorJobActiveCount();
			thrMonitorJobActiveCount.setName("thrMonitorJobActiveCount");
			thrMonitorJobActiveCount.start();
		} catch (Exception ex) {
			logger.error("[startMonitorJobActiveCount] Error - " + ex.toString());
		}
	}


	/**
	 * Synchronized on this instance, so workflow reloads run one at a time and also exclude the
	 * queue insertion in addJobToStart, which locks the same monitor. The reload is handed to a
	 * new protocol object tagged with the caller name.
	 */
	public synchronized void loadJobWorkflow(String strJobName, String strUserName, int intJobId) throws Exception {
		JiangETLMultiServerProtocol muliServerProtocol = new JiangETLMultiServerProtocol("loadJobWorkflow");
		muliServerProtocol.reloadJobScheduleJobWorkflow(strJobName, strUserName, intJobId);
	}


	// retorna a quantidade de Jobs ativos, consultando o banco apenas quando o valor esta zerado
	public String getJobActiveCount() {
		try {
			// Only an unset or zero cache triggers the query, so a nonzero count, once stored, is
			// returned unchanged until the field is reset. Example: a cached "12" is returned with
			// no database access.
			if (strJobActiveCount == null || strJobActiveCount.equals("") || strJobActiveCount.equals("0")) {
				try (Connection connSQLJobActiveCount = jUtils.getConnection(0, mapConnection,
						JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
					connSQLJobActiveCount.setAutoCommit(false);
					Statement stmtJobActiveCount = connSQLJobActiveCount.createStatement();
					// Counts jobs flagged active (FG_ATV = 'S') whose type description is not
					// 'CHECK'. The filter on B sits in WHERE, so a job with no matching type row
					// fails the <> test and is not counted despite the outer join.
					String strSQL = "SELECT COUNT(0) QTD FROM JETL_T_JOB A "
							+ "LEFT OUTER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID "
							+ "WHERE A.FG_ATV = 'S' AND B.SHDESC <> 'CHECK'";
					ResultSet rsConexaoJobActiveCount = stmtJobActiveCount.executeQuery(strSQL);
					// COUNT always returns one row, so the cache takes the fresh count. If the
					// query throws, the error is logged and the old value is returned.
					if (rsConexaoJobActiveCount.next()) {
						strJobActiveCount = rsConexaoJobActiveCount.getString("QTD");
					}
					getLicenseManagerMaxAllowed();
				}
			}
		} catch (Exception ex) {
			logger.error("[getJobActiveCount] Error - " + ex.toString());
		}

		return strJobActiveCount;
	}


	/**
	 * Adds up the job allowance of every unexpired license key and returns at least 1. Each stored
	 * key is decrypted and split on "||". Only keys with exactly three fields count: the second is
	 * read as a yyyy-MM-dd date and the third as a whole number of jobs. Example: keys allowing 5
	 * and 10 jobs, where the second has already expired, give 5; no valid key gives 1.
	 */
	public int getLicenseManagerMaxAllowed() {
		int intAmountJobs = 0;
		try (Connection connSQLJobActiveCount = jUtils.getConnection(0, mapConnection,
				JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
			connSQLJobActiveCount.setAutoCommit(false);
			Statement stmtJobActiveCount = connSQLJobActiveCount.createStatement();
			String strSQL = "SELECT A.LICENSE_ID, A.LICENSE_KEY, " + "A.CREATED_DATE, A.CREATED_BY, "
					+ "A.MODIFIED_DATE, A.MODIFIED_BY, " + "B.FULL_NAME CREATED_BY_FULL_NAME, "
					+ "C.FULL_NAME MODIFIED_BY_FULL_NAME " + "FROM JETL_T_LICENSE A "
					+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + "LEFT OUTER JOIN "
					+ "JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "ORDER BY A.LICENSE_ID DESC";
			ResultSet rsConexaoJobActiveCount = stmtJobActiveCount.executeQuery(strSQL);
			String strLinceseKeyTmp = "";
			String strLicenseKeyDecripted = "";
			String[] arrLicenseKeyDecripted = null;

			while (rsConexaoJobActiveCount.next()) {
				strLinceseKeyTmp = rsConexaoJobActiveCount.getString("LICENSE_KEY");
				// Rows with a null or empty key are skipped before decryption.
				if (strLinceseKeyTmp == null || strLinceseKeyTmp.equals("")) {
					continue;
				}
				try {
					strLicenseKeyDecripted = launcherJETL.getEncryptDecrypt().decrypt(strLinceseKeyTmp);
				} catch (Exception ex) {
					logger.error("Error - " + JiangUtilsV2.messageFormat("71.16"));
				}
				arrLicenseKeyDecripted = strLicenseKeyDecripted.split("\\|\\|");
				if (arrLicenseKeyDecripted.length == 3) {
					// The date parses to midnight local time at the start of that day, so a key
					// stops counting as soon as its expiry day begins.
					long longExpireDate = new SimpleDateFormat("yyyy-MM-dd").parse(arrLicenseKeyDecripted[1]).getTime();
					if (longExpireDate >= System.currentTimeMillis()) {
						// A non-numeric third field throws NumberFormatException, which leaves the
						// loop through the outer catch; the total gathered so far (or 1) is then
						// returned.
						intAmountJobs = intAmountJobs + Integer.parseInt(arrLicenseKeyDecripted[2]);
					}
				}
			}
		} catch (Exception ex) {
			logger.error("[getLicenseManagerMaxAllowed] Error - " + ex.toString());
		}

		// Zero becomes 1, so a caller never sees a limit of zero, even when the table is empty or
		// the query failed.
		intAmountJobs = intAmountJobs == 0 ? 1 : intAmountJobs;
		return intAmountJobs;
	}


	// retornar valor data de expiração
	public long getLicenseManagerMaxExpirationDate() {
		// Returns the latest expiry among the keys as epoch milliseconds, including keys that have
		// already expired. It returns 0 when no key has three fields or the query fails early. It
		// uses the same decrypt, split and parse steps as getLicenseManagerMaxAllowed.
		long longMaxExpirationDate = 0L;
		try (Connection connSQLJobActiveCount = jUtils.getConnection(0, mapConnection,
				JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
			connSQLJobActiveCount.setAutoCommit(false);
			Statement stmtJobActiveCount = connSQLJobActiveCount.createStatement();
			String strSQL = "SELECT A.LICENSE_ID, A.LICENSE_KEY, " + "A.CREATED_DATE, A.CREATED_BY, "
					+ "A.MODIFIED_DATE, A.MODIFIED_BY, " + "B.FULL_NAME CREATED_BY_FULL_NAME, "
					+ "C.FULL_NAME MODIFIED_BY_FULL_NAME " + "FROM JETL_T_LICENSE A "
					+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + "LEFT OUTER JOIN "
					+ "JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "ORDER BY A.LICENSE_ID DESC";
			ResultSet rsConexaoJobActiveCount = stmtJobActiveCount.executeQuery(strSQL);
			String strLinceseKeyTmp = "";
			String strLicenseKeyDecripted = "";
			String[] arrLicenseKeyDecripted = null;

			while (rsConexaoJobActiveCount.next()) {
				strLinceseKeyTmp = rsConexaoJobActiveCount.getString("LICENSE_KEY");
				if (strLinceseKeyTmp == null || strLinceseKeyTmp.equals("")) {
					continue;
				}
				try {
					strLicenseKeyDecripted = launcherJETL.getEncryptDecrypt().decrypt(strLinceseKeyTmp);
				} catch (Exception ex) {
					logger.error("Error - " + JiangUtilsV2.messageFormat("71.16"));
				}
				arrLicenseKeyDecripted = strLicenseKeyDecripted.split("\\|\\|");
				if (arrLicenseKeyDecripted.length == 3) {
					long longExpireDate = new SimpleDateFormat("yyyy-MM-dd").parse(arrLicenseKeyDecripted[1]).getTime();
					// Keeps the largest value seen, so the ORDER BY does not affect the result; a
					// parse error stops the loop and returns the maximum found so far.
					if (longExpireDate > longMaxExpirationDate) {
						longMaxExpirationDate = longExpireDate;
					}
				}
			}
		} catch (Exception ex) {
			logger.error("[getLicenseManagerMaxAllowed] Error - " + ex.toString());
		}

		return longMaxExpirationDate;
	}


	/**
	 * Recarregar o menu em uma thread separada
	 */
	public void reloadMenu(final boolean blnBackground) throws Exception {
		// Each call creates a new loader thread and overwrites thrLoadMenu with it, so the field
		// only refers to the latest one.
		thrLoadMenu = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					logger.info("Loading JETL Menu...");
					// If the workflow server thread is alive, the menu is reloaded through the
					// protocol for the server user. Otherwise the server is started and this
					// thread waits 5 seconds without issuing a reload itself.
					if (JiangETLMultiServer.thrServerJobWorkflow != null && JiangETLMultiServer.thrServerJobWorkflow.isAlive()) {
						JiangETLMultiServerProtocol muliServerProtocol = new JiangETLMultiServerProtocol(
								"thrLoadMenu");
						muliServerProtocol.reloadMenu(JiangETLMultiServer.strUserName, blnBackground);
					} else {
						JiangETLMultiServer.startServerJobWorkflow();
						// aguardar um certo tempo para o Server ser iniciado
						SleepUtils sleepUtils = new SleepUtils();
						sleepUtils.sleep(5000);
					}
					logger.info("JETL Menu was loaded with sucessfully !!!");
				} catch (Exception ex) {
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
		});
		thrLoadMenu.setName("ThrCacheMenu");
		thrLoadMenu.start();
	}


	/**************************************
	 * Restart Jobs após refresh
	 * @param mapJobListRestart
	 * @throws Exception 
	 **************************************/
	public void restartJobsAfterRefresh(HashMap<String, HashMap<String, Object>> mapJobListRestart) throws Exception {
		thrRestartJobsAfterRefresh = new Thread() {
			@Override
			public void run() {
				try {
					if (blnRestartJobAfterRefresh) {
						logger.info("restarting Jobs ...");
						String strMessageRestartJob = "";
						// Reference dates are passed on as dd/MM/yyyy text.
						SimpleDateFormat sdfJobRestart = new SimpleDateFormat("dd/MM/yyyy");

						for (String strJobId : mapJobListRestart.keySet()) {
							strMessageRestartJob = "";
							try {
								logger.info("Realizando restart do Job "
										+ (mapJob.get(strJobId) == null ? strJobId : mapJob.get(strJobId)) + "...");
								HashMap<String, Object> mapTmp = mapJobListRestart.get(strJobId);
								// Jobs created by "JETL" always go through startJobDependencies
								// with fixed options 1 and 1. Other jobs use startJob when
								// FLG_DEPENDENCY is "N", and startJobDependencies with their
								// stored options when it is "S".
								if (mapTmp.get("CREATED_BY").equals("JETL")) {
									strMessageRestartJob = startJobDependencies("JETL", strJobId, "false",
											sdfJobRestart.format((Date) mapTmp.get("REFERENCE_DATE")), 1, 1);
								} else if (mapTmp.get("FLG_DEPENDENCY").equals("N")) {
									strMessageRestartJob = startJob(mapTmp.get("CREATED_BY").toString(),
											strJobId,
											sdfJobRestart.format((Date) mapTmp.get("REFERENCE_DATE")));
								} else if (mapTmp.get("FLG_DEPENDENCY").equals("S")) {
									strMessageRestartJob = startJobDependencies(mapTmp.get("CREATED_BY").toString(),
											strJobId, "false",
											sdfJobRestart.format((Date) mapTmp.get("REFERENCE_DATE")),
											(Integer) mapTmp.get("ID_UPDATE_SCHEDULE"),
											(Integer) mapTmp.get("ID_DEPENDENCY_KEEP"));
								}
								logger.info("Job " + (mapJob.get(strJobId) == null ? strJobId : mapJob.get(strJobId))
										+ " foi iniciado com sucesso.");
								// Pauses one second between restarts. A missing key or a wrong
								// type in a job's map throws inside this try, so that job is
								// logged as failed and the loop moves on to the next one.
								sleep(1000);
							} catch (Exception ex) {
								logger.info(
										"Unable to restart Job " + (mapJob.get(strJobId) == null ? strJobId : mapJob.get(strJobId))
												+ ". " + strMessageRestartJob);
								logger.info("Error: " + ex.toString());
							}
						}
						logger.info("All Jobs have been restarted successfully.");
					}
				} catch (Exception ex) {
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
		};
		thrRestartJobsAfterRefresh.setName("thrRestartJobsAfterRefresh");
		thrRestartJobsAfterRefresh.start();
	}


	/************************************************************************************************
	 * função que adiciona na Fila de jobs a serem executados futuramente,
	 * caso o Job ainda não esteja na fila
	 *
	 * @param _strUserName
	 * @param strJobId
	 * @param blnStartWithDependence
	 * @param strConditionFree
	 * @param strReferenceDate
	 * @param intUpdateSchedule
	 * @param intDependencyKeep
	 * @throws Exception 
	 ************************************************************************************************/
	public void addJobToStart(String _strUserName, String strJobId, boolean blnStartWithDependence, String strConditionFree,
			String strReferenceDate, int intUpdateSchedule, int intDependencyKeep) throws Exception {
		// Only the first request for a job ID is kept; later requests for the same ID are ignored
		// while the entry remains. The value joins six fields with "||": user, DEPENDENCY or
		// SINGLE, condition, reference date, update schedule and dependency keep. Example: user
		// "u1", dependence true, condition "X", date "R", 1 and 0 give
		// "u1||DEPENDENCY||X||R||1||0".
		if (!mapJobToStart.containsKey(strJobId)) {
			synchronized (this) {
				mapJobToStart.put(String.valueOf(strJobId),
						_strUserName + "||" + (blnStartWithDependence == true ? "DEPENDENCY" : "SINGLE") + "||" + strConditionFree + "||"
								+ String.valueOf(strReferenceDate) + "||" + String.valueOf(intUpdateSchedule) + "||"
								+ String.valueOf(intDependencyKeep));
			}
		}
	}


	/**
	 * Same restart pattern as startMonitorJobActiveCount, applied to the job-to-start monitor. The
	 * old thread is interrupted but not awaited, so both may run at once for a short time.
	 */
	public void startMonitorJobToStart() {
		try {
			if (thrMonitorJobToStart != null && thrMonitorJobToStart.isAlive()) {
				thrMonitorJobToStart.interrupt();
			}
		} catch (Exception ex) {
			logger.error("[startMonitorJobToStart] Error - " + ex.toString());
		}

		try {
			if (thrMonitorJobToStart != null && thrMonitorJobToStart.isAlive()) {
				thrMonitorJobToStart.interrupt();
			}

			thrMonitorJobToStart = new ThreadMonitorJobToStart();
			thrMonitorJobToStart.setName("thrMonitorJobToStart");
			thrMonitorJobToStart.start();
		} catch (Exception ex) {
			logger.error("[startMonitorJobToStart] Error - " + ex.toString());
		}
	}


	/**
	 * Same interrupt-then-replace pattern, applied to the actions monitor thread.
	 */
	public void startActionsMonitor() {
		try {
			if (thrMonitorActions != null && thrMonitorActions.isAlive()) {
				thrMonitorActions.interrupt();
			}
		} catch (Exception ex) {
			logger.error("[starActionstMonitor] Error - " + ex.toString());
		}

		try {
			if (thrMonitorActions != null && thrMonitorActions.isAlive()) {
				thrMonitorActions.interrupt();
			}

			thrMonitorActions = new ThreadActionsMonitor();
			thrMonitorActions.setName("thrActionsMonitor");
			thrMonitorActions.start();
		} catch (Exception ex) {
			logger.error("[startActionsMonitor] Error - " + ex.toString());
		}
	}

	
	/**
	 * Stops the jobs that Quartz reports as currently executing. When os.name does not contain
	 * "windows", a helper thread runs first and gets up to about 16 seconds to finish. Then every
	 * running job that is a JiangETLJob has kill() called; other job types are left alone. Every
	 * failure is logged and none is thrown.
	 */
	public void killAllJobs() {
		try {
			List<JobExecutionContext> jobExeContextList = sched.getCurrentlyExecutingJobs();
			logger.info("There are " + jobExeContextList.size() + " jobs running during shutdown.");

			if (!(System.getProperty("os.name").toLowerCase().indexOf("windows") > -1)) {
				try {
					Thread t = new Thread() {
                        @Override
                        public void run() {
                            try {
                                String strPID = "0";

								if (logger != null) {
                                    logger.info("Interrupt PID - " + strPID);
                                } else {
                                    System.out.println("Interrupt PID - " + strPID);
                                }

                                // The kill command is built only for a PID other than -1, 0, this
                                // process's own PID and the MariaDB PID, so those PIDs are never
                                // passed to kill -9.
                                if (strPID == null || strPID.equals("-1")
                                        || strPID.equals("0")
										|| strPID.equals(String.valueOf(launcherJETL.getPID()))
										|| strPID.equals(String.valueOf(launcherJETL.getPIDMariaDB()))) {
                                    // sair do método
                                } else {
                                    String strCommandTmp = "kill -9 " + strPID;
                                    String[] cmdline = {"bash", "-c", strCommandTmp};
                                    if (logger != null) {
                                        logger.info("[interrupt] " + Arrays.toString(cmdline));
                                    } else {
                                        System.out.println("[interrupt] " + Arrays.toString(cmdline));
                                    }
                                    Runtime rt = Runtime.getRuntime();
                                    // Runs the command through bash in the launcher home directory
                                    // and waits for it. A nonzero exit code becomes an exception
                                    // that the catch below logs as a warning.
                                    Process proc = rt.exec(cmdline, null, new File(launcherJETL.getHomeDir()));

                                    int exitVal = proc.waitFor();
                                    if (exitVal != 0) {
                                        Exception ex = new Exception("Process finished with errors !!!");
                                        throw ex;
                                    }

                                    proc.destroy();
                                    if (proc != null) {
                                        try {
                                            proc.destroy();
                                        } catch (Exception e) {
                                        }
                                    }

                                    rt = null;
                                }
                            } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                                if (logger != null) {
                                    logger.warn(ex.toString());
                                } else {
                                    System.out.println(ex.toString());
                                }
                            }
                        }
                    };
					t.start();

					try {
						int countRetry = 0;
						// countRetry runs from 0 to 15, so there are at most 16 sleeps of 1000 ms,
						// and the loop ends early once the helper thread has finished. A helper
						// that is still running after that is not stopped.
						while (countRetry <= 15) {
							if (!t.isAlive()) {
								break;
							}
							countRetry = countRetry + 1;
							SleepUtils sleepUtils = new SleepUtils();
							sleepUtils.sleep(1000);
						}
					} catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
						logger.error("[killAllJobs] Error - " + ex.toString());
					}
				} catch (Exception ex) {
					logger.error("[killAllJobs] Error - " + ex.toString());
				}
			}

			itDeleteJob = jobExeContextList.iterator();
			while (itDeleteJob.hasNext()) {
				jobExeContext = itDeleteJob.next();
				logger.info("[killAllJobs] Checking if instance of Job...");
				// Only JiangETLJob instances have a kill method to call; the job key in toString
				// form is used to look up a display name in mapJob.
				if (jobExeContext.getJobInstance() instanceof JiangETLJob) {
					JiangETLJob job = ((JiangETLJob) jobExeContext.getJobInstance());
					logger.info("[killAllJobs] Trying to kill " + (mapJob.get(jobExeContext.getJobDetail().getKey().toString()) != null
									? mapJob.get(jobExeContext.getJobDetail().getKey().toString())
									: jobExeContext.getJobDetail().getKey().toString()) + "...");
					try {
						// A failure while killing one job is logged, and the loop continues with
						// the remaining jobs.
						job.kill();
					} catch (Exception ex) {
						logger.error("[killAllJobs] Error on interrupting Job "
							+ (mapJob.get(jobExeContext.getJobDetail().getKey().toString()) != null
									? mapJob.get(jobExeContext.getJobDetail().getKey().toString())
									: jobExeContext.getJobDetail().getKey().toString()) + " - " + ex.toString());
					}
				}
			}
		} catch (Exception ex) {
			logger.error("[killAllJobs] Error - " + ex.toString());
		}
	}

	/*
	 * Copies server settings from the JETL_U_CONFIG table into two key=value configuration files,
	 * reloads the scheduler's refresh settings into this object's fields, and records refresh events
	 * in the system monitor table. updateServerSettings reads both files into ordered maps and
	 * overwrites eight keys with database values, or with built-in defaults when a row is missing. It
	 * then rewrites both files, asks the shared job queue to reload its parallel-job limit, and reads
	 * four refresh settings into the fields. addJETLRefreshStepToSystemMonitor runs on its own: it
	 * inserts one monitor row tagged with intNodeID. Both methods open their own connection through
	 * jUtils and mapConnection, so those fields must be assigned before either method is called.
	 */
	/*
	 * Holds the refresh and garbage-collection settings that updateServerSettings loads, plus the
	 * connection inputs that both methods share.
	 */
	/**
	 * Atualiza os arquivos de configuração do servidor com os valores da base de dados
	 * e recarrega as configurações do agendador
	 * @param strUserName
	 * @return Mensagem de sucesso ou de erro
	 */
	public String updateServerSettings(String strUserName) {
		try {
		String strMessage = "";
		// Any exception in the file or database work below lands in the catch at the end and is
		// returned as the message, so both files may already have been rewritten when an error
		// string comes back.
		try {
			//Iniciar uma conexão SQL
			try (Connection connServerSettings = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
				//Ler os arquivos de configuração do servidor, em caso de não existirem são criados dinamicamente
				File checkJETLServerConf = new File(launcherJETL.getHomeDir() + JiangConstants.strServerConfFile);
				// The path is built by plain concatenation, so the home directory is expected to
				// have no trailing separator.
				File checkJETLServerServiceConf = new File(launcherJETL.getHomeDir() + "/jetlServerService64.ini");
				// LinkedHashMap keeps the order in which lines were read, so the rewritten files
				// keep their layout and new keys are added at the end.
				LinkedHashMap<String, String> mapJETLServerConf = new LinkedHashMap<String, String>();
				LinkedHashMap<String, String> mapJETLServerServiceConf = new LinkedHashMap<String, String>();
				if (checkJETLServerConf.exists()) {
					//Ler o arquivo e carregar na memória
					try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(checkJETLServerConf),"UTF-8"))) {
						String line;
						while ((line = br.readLine()) != null) {
							// The key is the text before the first '=' and the value is the rest,
							// so "a=b=c" gives key "a" and value "b=c". Lines without '=', such as
							// comments, become keys with an empty value. For duplicate keys the
							// last value wins but the first position is kept, and repeated blank
							// lines collapse into one.
							mapJETLServerConf.put(line.indexOf("=")>-1 ? line.substring(0, line.indexOf("=")) : line , line.indexOf("=")>-1 ? line.substring(line.indexOf("=")+1, line.length()) : "");
						}
					}
				} else {
					//Carregar sem informação, pois vai estar tudo como default
					mapJETLServerConf.put("#JETL Server properties", "");
				}
				if (checkJETLServerServiceConf.exists()) {
					//Ler o arquivo e carregar na memória
					try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(checkJETLServerServiceConf),"UTF-8"))) {
						String line;
						while ((line = br.readLine()) != null) {
							mapJETLServerServiceConf.put(line.indexOf("=")>-1 ? line.substring(0, line.indexOf("=")) : line , line.indexOf("=")>-1 ? line.substring(line.indexOf("=")+1, line.length()) : "");
						}
					}
				} else {
					//Carregar sem informação, pois vai estar tudo como default
					mapJETLServerServiceConf.put("#JETL Server Service properties", "");
				}

				//Atualizar as configurações do JETL Server
				String strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_METADATA_URL_CONNECION'";
				Statement stmt = connServerSettings.createStatement();
				ResultSet rsConfigMDJETL = stmt.executeQuery(strSQL);
				// Every lookup follows the same pattern: start from a default and replace it only
				// when a row exists, taking the first row returned. A NULL VALUE is stored as
				// null, and the writer then writes that key without an "=".
				String strMDURLConnectionTmp = "jdbc:mariadb://127.0.0.1:3307/bdjetl"; //Default
				if (rsConfigMDJETL.next()) {
					strMDURLConnectionTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				// Both files get the same value, so they always agree on these eight keys after a
				// successful run.
				mapJETLServerConf.put("jetl.mdconnstring", strMDURLConnectionTmp);
				mapJETLServerServiceConf.put("jetl.mdconnstring", strMDURLConnectionTmp);

				strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_METADATA_USER'";
				stmt = connServerSettings.createStatement();
				rsConfigMDJETL = stmt.executeQuery(strSQL);
				String strMDUserTmp = "JIANGADM"; //Default
				if (rsConfigMDJETL.next()) {
					strMDUserTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				mapJETLServerConf.put("jetl.mdconnuser", strMDUserTmp);
				mapJETLServerServiceConf.put("jetl.mdconnuser", strMDUserTmp);

				strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_METADATA_PASSWORD'";
				stmt = connServerSettings.createStatement();
				rsConfigMDJETL = stmt.executeQuery(strSQL);
				// This fallback is written to both files whenever no JETL_SERVER_METADATA_PASSWORD
				// row exists.
				String strMDPasswordTmp = "7H9IWIQTslZe4IgQnuMhrk=="; //Default
				if (rsConfigMDJETL.next()) {
					strMDPasswordTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				mapJETLServerConf.put("jetl.mdconnpass", strMDPasswordTmp);
				mapJETLServerServiceConf.put("jetl.mdconnpass", strMDPasswordTmp);

				strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_NAME'";
				stmt = connServerSettings.createStatement();
				rsConfigMDJETL = stmt.executeQuery(strSQL);
				String strMDServerNameTmp = "JIANGADM"; //Default
				if (rsConfigMDJETL.next()) {
					strMDServerNameTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				mapJETLServerConf.put("jetl.servername", strMDServerNameTmp);
				mapJETLServerServiceConf.put("jetl.servername", strMDServerNameTmp);
				
				strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_ENABLE_WEB_SERVER'";
				stmt = connServerSettings.createStatement();
				rsConfigMDJETL = stmt.executeQuery(strSQL);
				String strEnableWebServerTmp = "S"; //Default
				if (rsConfigMDJETL.next()) {
					strEnableWebServerTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				mapJETLServerConf.put("jetl.enablewebserver", strEnableWebServerTmp);
				mapJETLServerServiceConf.put("jetl.enablewebserver", strEnableWebServerTmp);
				
				strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_SERVER_PORT'";
				stmt = connServerSettings.createStatement();
				rsConfigMDJETL = stmt.executeQuery(strSQL);
				String strWebServerPortTmp = "8443"; //Default
				if (rsConfigMDJETL.next()) {
					strWebServerPortTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				mapJETLServerConf.put("jetl.webport", strWebServerPortTmp);
				mapJETLServerServiceConf.put("jetl.webport", strWebServerPortTmp);
				
				strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_SERVER_PROTOCOL'";
				stmt = connServerSettings.createStatement();
				rsConfigMDJETL = stmt.executeQuery(strSQL);
				String strWebProtocolTmp = "HTTPS"; //Default
				if (rsConfigMDJETL.next()) {
					strWebProtocolTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				mapJETLServerConf.put("jetl.webprotocol", strWebProtocolTmp);
				mapJETLServerServiceConf.put("jetl.webprotocol", strWebProtocolTmp);
				
				strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_LOGIN_URL'";
				stmt = connServerSettings.createStatement();
				rsConfigMDJETL = stmt.executeQuery(strSQL);
				String strWebLoginURLTmp = "https://localhost:8443/login"; //Default
				if (rsConfigMDJETL.next()) {
					strWebLoginURLTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				mapJETLServerConf.put("jetl.web.login.url", strWebLoginURLTmp);
				mapJETLServerServiceConf.put("jetl.web.login.url", strWebLoginURLTmp);

				//Atualiza o arquivo com essas informações
				try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(checkJETLServerConf, false),"UTF-8"))) {
					for (String strKey : mapJETLServerConf.keySet()) {
						// A key whose value is null or empty is written alone, so a line read as
						// "a=" comes back as "a", while comment lines come back unchanged.
						bw.write(strKey + (mapJETLServerConf.get(strKey)!=null && !mapJETLServerConf.get(strKey).equals("") ? "=" + mapJETLServerConf.get(strKey) : ""));
						bw.newLine();
					}
				}
				try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(checkJETLServerServiceConf, false),"UTF-8"))) {
					for (String strKey : mapJETLServerServiceConf.keySet()) {
						bw.write(strKey + (mapJETLServerServiceConf.get(strKey)!=null && !mapJETLServerServiceConf.get(strKey).equals("") ? "=" + mapJETLServerServiceConf.get(strKey) : ""));
						bw.newLine();
					}
				}

				//Recarregar o número máximo de jobs em paralelo
				try {
					logger.info("Loading Max Parallel Jobs...");
					// queueJob is static and shared with the cron thread; a failure here is only
					// logged and does not stop the refresh settings from loading.
					JiangETLMultiServerCronTriggerThread.queueJob.loadMaxParallelJobs();
				} catch (Exception ex) {
					logger.error("[loadMaxParallelJobs] Error - " + ex.toString());
				}

				//Atualizar as configurações do JETL Refresh
				try {
					// Each of the four refresh settings has its own try, so one bad row or failed
					// query does not skip the others.
					stmt = connServerSettings.createStatement();
					strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_AUTOMATICO'";
					rsConfigMDJETL = stmt.executeQuery(strSQL);
					if (rsConfigMDJETL.next()) {
						blnAutomaticRefresh = true;
						// getString returning null throws here; the catch logs it and the flag has
						// already been set to true.
						strAutoRefreshMinuteHour = rsConfigMDJETL.getString("VALUE").replace(":", "");
						logger.info("Automatic Refresh - " + rsConfigMDJETL.getString("VALUE"));
					}
					rsConfigMDJETL.close();
					stmt.close();
				} catch (Exception ex) {
					logger.error("[updateServerSettings][INTERVAL_SYSTEM_MONITOR_COLLECTION] Error - " + ex.toString());
				}

				try {
					stmt = connServerSettings.createStatement();
					strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'AUTO_SCHEDULE_AFTER_REFRESH'";
					rsConfigMDJETL = stmt.executeQuery(strSQL);
					if (rsConfigMDJETL.next()) {
						// A NULL VALUE throws inside equals; the catch logs it and the flag keeps
						// its previous value.
						blnAutoScheduleAfterRefresh = (rsConfigMDJETL.getString("VALUE").equals("N") ? false : true);
						logger.info("Auto Schedule After Refresh - " + rsConfigMDJETL.getString("VALUE"));
					}
					rsConfigMDJETL.close();
					stmt.close();
				} catch (Exception ex) {
					logger.error("[updateServerSettings][INTERVAL_SYSTEM_MONITOR_COLLECTION] Error - " + ex.toString());
				}

				try {
					stmt = connServerSettings.createStatement();
					strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'RESTART_JOB_AFTER_REFRESH'";
					rsConfigMDJETL = stmt.executeQuery(strSQL);
					if (rsConfigMDJETL.next()) {
						blnRestartJobAfterRefresh = (rsConfigMDJETL.getString("VALUE").equals("N") ? false : true);
						logger.info("Restart Job After Refresh - " + rsConfigMDJETL.getString("VALUE"));
					}
					rsConfigMDJETL.close();
					stmt.close();
				} catch (Exception ex) {
					logger.error("[updateServerSettings][INTERVAL_SYSTEM_MONITOR_COLLECTION] Error - " + ex.toString());
				}

				try {
					stmt = connServerSettings.createStatement();
					strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'INTERVAL_HOUR_GARBAGE_COLLECTION'";
					rsConfigMDJETL = stmt.executeQuery(strSQL);
					if (rsConfigMDJETL.next()) {
						// Under JDBC rules getInt returns 0 for SQL NULL.
						intIntervalHourGarbageCollection = rsConfigMDJETL.getInt("VALUE");
						logger.info("Interval Hour Garbage Collection - " + rsConfigMDJETL.getString("VALUE"));
					}
					rsConfigMDJETL.close();
					stmt.close();
				} catch (Exception ex) {
					logger.error("[updateServerSettings][INTERVAL_SYSTEM_MONITOR_COLLECTION] Error - " + ex.toString());
				}

				logger.info("Server settings was updated by user " + strUserName);
				// Reached only when nothing above threw, so the caller can tell success from
				// failure by this exact text.
				strMessage = "Server settings was updated by user " + strUserName;

			}

		} catch (Exception ex) {
			logger.error("[updateServerSettings] Error - " + ex.toString());
			strMessage = ex.toString();
		}

		return strMessage;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}

	}


	
	/** 
	 * Adiciona o step de refresh no System Monitor
	 */
	public void addJETLRefreshStepToSystemMonitor(String strMessage) {

		try {
		try {

			//Iniciar uma conexão SQL
			try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
				// With auto-commit off, the insert becomes durable only through the explicit
				// commit below; if executeUpdate throws, commit is never reached and the error is
				// only logged.
				connSQL.setAutoCommit(false);

				//Inserir registro
				String strSQLSystemMonitor = "";
				// Stays -1 when no JETL_REFRESH type exists, and the insert still runs with that
				// value.
				int intJETLRefreshSystemMonitorID = -1;

				// The ORDER BY makes the lowest type id win if several rows share the JETL_REFRESH
				// description.
				strSQLSystemMonitor = "SELECT SYSTEM_MONITOR_TYPE_ID, SHDESC FROM JETL_R_SYSTEM_MONITOR_TYPE WHERE SHDESC = 'JETL_REFRESH' ORDER BY SYSTEM_MONITOR_TYPE_ID";
				PreparedStatement pstmtSQLSystemMonitor = connSQL.prepareStatement(strSQLSystemMonitor);
				ResultSet rsConexaoSystemMonitor = pstmtSQLSystemMonitor.executeQuery();
				if (rsConexaoSystemMonitor.next()) {
					intJETLRefreshSystemMonitorID = rsConexaoSystemMonitor.getInt("SYSTEM_MONITOR_TYPE_ID");
				}
				rsConexaoSystemMonitor.close();
				rsConexaoSystemMonitor = null;
				pstmtSQLSystemMonitor.close();
				pstmtSQLSystemMonitor = null;

				strSQLSystemMonitor = "INSERT INTO JETL_T_SYSTEM_MONITOR (COLLECT_DATE, SYSTEM_MONITOR_TYPE_ID, SYSTEM_MONITOR_STATISTICS, CREATED_BY, CREATED_DATE, MODIFIED_BY, MODIFIED_DATE, NODE_ID) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
				pstmtSQLSystemMonitor = connSQL.prepareStatement(strSQLSystemMonitor);
				// Each timestamp comes from its own Calendar call, so COLLECT_DATE, CREATED_DATE
				// and MODIFIED_DATE may differ by a few milliseconds.
				pstmtSQLSystemMonitor.setTimestamp(1, new Timestamp(Calendar.getInstance().getTime().getTime()));
				pstmtSQLSystemMonitor.setInt(2, intJETLRefreshSystemMonitorID);
				// The caller's text is stored as the row's statistics.
				pstmtSQLSystemMonitor.setString(3, strMessage);
				pstmtSQLSystemMonitor.setString(4, "JETL");
				pstmtSQLSystemMonitor.setTimestamp(5, new Timestamp(Calendar.getInstance().getTime().getTime()));
				pstmtSQLSystemMonitor.setString(6, "JETL");
				pstmtSQLSystemMonitor.setTimestamp(7, new Timestamp(Calendar.getInstance().getTime().getTime()));
				pstmtSQLSystemMonitor.setInt(8, intNodeID);
				pstmtSQLSystemMonitor.executeUpdate();
				connSQL.commit();
				pstmtSQLSystemMonitor.close();
				pstmtSQLSystemMonitor = null;
				
			}

		} catch (Exception ex) {
			// Failures are only logged; the method returns normally, so callers cannot tell
			// whether the row was written.
			logger.error("[addJETLRefreshStepToSystemMonitor] Error - " + ex.toString());
		}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}


	}

	/*
	 * Sends refresh notifications by SMS, WhatsApp, Microsoft Teams and email. Each method opens
	 * connection 0 through jUtils, reads its recipients and channel settings from JETL_U_CONFIG rows
	 * keyed by SHDESC, and sends only when the settings it needs are non-empty. Recipient lists are
	 * semicolon-separated, and each entry gets its own send. The logger, mapConnection and jUtils
	 * fields are shared by every method. jUtils and mapConnection are not assigned here, so they must
	 * be set before any send method runs. Failures are printed and passed to
	 * addJETLRefreshStepToSystemMonitor rather than thrown to the caller.
	 */
    /**
     * Reads REFRESH_SMS recipients and the URL_SMS endpoint, then starts one background thread per
     * recipient. It returns without waiting for delivery, so failures inside those threads are
     * only logged and never reach the system monitor.
     */
    public void sendSMS(String _strMessage) {
        // Failures to open the connection are caught by this same try, because the catch clause of
        // a try-with-resources also covers resource initialization.
        try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){
           
           connSQL.setAutoCommit(false);
           Statement stmt = connSQL.createStatement();
           String strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_SMS'";
           ResultSet rsConexao = stmt.executeQuery(strSQL);
           // With no REFRESH_SMS row nothing is sent and URL_SMS is never queried. A null VALUE
           // becomes an empty string, which also disables sending.
           if (rsConexao.next()){
              String strDestinatario = (rsConexao.getString("VALUE") == null ? "" : rsConexao.getString("VALUE"));
              
              String strSmsURL = "";
              Statement stmtSmsURL = connSQL.createStatement();
              ResultSet rsSmsURL = stmtSmsURL.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'URL_SMS'");
              if (rsSmsURL.next()){
                  strSmsURL = (rsSmsURL.getString("VALUE") == null ? "" : rsSmsURL.getString("VALUE"));
              }
              rsSmsURL.close();
              stmtSmsURL.close();
              
              // Both the URL and the recipient list must be non-empty. For example, "a;b" starts
              // two threads and ";" starts none, because split drops trailing empty strings.
              if (!strSmsURL.equals("") && !strDestinatario.equals("")){
                 
                 for (String strDestinatarioTmp : strDestinatario.split(";")){
                     
                     // Copies the URL into a per-iteration local that is effectively final, so the
                     // anonymous Runnable can capture it.
                     String strSmsURLTmp = strSmsURL;
                     
                     // The anonymous Runnable stores the message through init, and init returns
                     // this so the configured instance can be passed inline to the Thread
                     // constructor.
                     Thread thrEnviaSMS = new Thread(new Runnable() {
                        String _strMessage = "";
                        
                        public Runnable init(String _strMessage){
                             this._strMessage = _strMessage;
                             
                             return this;
                         }
                       
                         @Override
                         public void run() {                  

                            try {         
                                 jUtils.enviaSMS(this._strMessage, strDestinatarioTmp, strSmsURLTmp); 
                                 
                            } catch (Exception ex) {                       
                               logger.error("Error [enviaSMS] - " + ex.toString());                         
                            }     
                        }  
                     }.init(_strMessage));
                    
                     // Every thread started by this loop gets the same name, so thread dumps
                     // cannot tell the recipients apart.
                     thrEnviaSMS.setName("thrLoadMenuRoot");
                     thrEnviaSMS.start(); 
                 }
              }
           }
           // These closes run only on the normal path. After an exception, only the connection is
           // closed, by try-with-resources.
           rsConexao.close();
           stmt.close();       
           
           
        } catch (Exception ex) {
           System.out.println("Error Sending SMS Refresh - " + ex.toString());
           this.addJETLRefreshStepToSystemMonitor("Error Sending SMS Refresh - " + ex.toString());
        } 
     }

    
    
    /**
     * Reads four settings (recipients, connection id, message type and group creator) and sends
     * synchronously through a single WhatsAppUtils. Nothing is sent unless the recipients and
     * message type are non-empty and the connection id is non-zero.
     */
    public void sendWhatsApp(String _strMessage) {
        try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){
           
           connSQL.setAutoCommit(false);               
           Statement stmt;
           String strSQL;           
           ResultSet rsConexao;   
           
           String strDestinatario = "";
           stmt = connSQL.createStatement();
           strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_WHATSAPP'";
           rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
               // VALUE may be null here. The null check at the send condition keeps a null from
               // reaching split.
               strDestinatario = rsConexao.getString("VALUE"); 
           }
           rsConexao.close();
           stmt.close();           
           
           int intDefaultWhatsAppConnection = 0;           
           stmt = connSQL.createStatement();
           strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'WHATSAPP_DEFAULT_CONNECTION'";
           rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
               // A null or empty value becomes 0, which disables sending. A non-numeric value
               // throws NumberFormatException, which the outer catch reports to the system
               // monitor. For example, "3" selects connection 3.
               intDefaultWhatsAppConnection = (rsConexao.getString("VALUE") == null || rsConexao.getString("VALUE").equals("")) ? 0 : Integer.parseInt(rsConexao.getString("VALUE"));                
           }
           rsConexao.close();
           stmt.close();             
           
            
           String strDefaultWhatsAppMessageType = "";           
           stmt = connSQL.createStatement();
           strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'WHATSAPP_DEFAULT_MESSAGE_TYPE'";
           rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
               strDefaultWhatsAppMessageType = rsConexao.getString("VALUE");
           }
           rsConexao.close();
           stmt.close();               
           
           
            
           String strDefaultWhatsAppGroupCreator = "";           
           stmt = connSQL.createStatement();
           strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'WHATSAPP_DEFAULT_NUMBER_GROUP_CREATOR'";
           rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
               // Used only for GROUP messages, as the first argument of sendTextMessageGroup. It
               // may stay empty or null.
               strDefaultWhatsAppGroupCreator = rsConexao.getString("VALUE");
           }
           rsConexao.close();
           stmt.close();              
                     
           if (strDestinatario != null && !strDestinatario.equals("") && intDefaultWhatsAppConnection != 0 && strDefaultWhatsAppMessageType != null && !strDefaultWhatsAppMessageType.equals("")){
              
              // Send errors are logged at info level and not reported to the system monitor. The
              // loop sits inside this try, so one failing recipient stops the rest.
              try {
                    
                   WhatsAppUtils whatsAppUtils = new WhatsAppUtils(this.mapConnection, intDefaultWhatsAppConnection, this.logger);
                   for (String strDestinatarioTmp : strDestinatario.split(";")){
                         
                       // Only "USER" and "GROUP" send. Any other type passes the check above, runs
                       // the loop and sends nothing.
                       if (strDefaultWhatsAppMessageType.equals("USER")){
                            whatsAppUtils.sendTextMessageUser(strDestinatarioTmp, _strMessage);
                       }
                       else if (strDefaultWhatsAppMessageType.equals("GROUP")){
                            whatsAppUtils.sendTextMessageGroup(strDefaultWhatsAppGroupCreator, strDestinatarioTmp, _strMessage);
                       }                            
                   }
               } catch (Exception ex) {                  
                   logger.info("Error - " + ex.toString());
               }
           }
           
        } catch (Exception ex) {
           System.out.println("Error Sending WhatsApp Refresh - " + ex.toString());
           this.addJETLRefreshStepToSystemMonitor("Error Sending WhatsApp Refresh - " + ex.toString());           
        } 
    }

     
    /**
     * Reads the Teams recipients, connection id and message type, fetches a Graph token using the
     * connection's stored parameters, writes the returned token pair back into JETL_T_CONNECTION,
     * and then messages each recipient.
     */
    public void sendMSTeams(String _strMessage) {
        try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){
           
           connSQL.setAutoCommit(false);               
           Statement stmt;
           String strSQL;           
           ResultSet rsConexao;
           
           String strDestinatario = "";
           stmt = connSQL.createStatement();
           strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_MSTEAMS'";
           rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
               strDestinatario = rsConexao.getString("VALUE"); 
           }
           rsConexao.close();
           stmt.close();           
           
           int intDefaultMSTeamsConnection = 0;           
           stmt = connSQL.createStatement();
           strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'MSTEAMS_DEFAULT_CONNECTION'";
           rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
               intDefaultMSTeamsConnection = (rsConexao.getString("VALUE") == null || rsConexao.getString("VALUE").equals("")) ? 0 : Integer.parseInt(rsConexao.getString("VALUE"));                
           }
           rsConexao.close();
           stmt.close();             
           
            
           String strDefaultMSTeamsMessageType = "";           
           stmt = connSQL.createStatement();
           strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'MSTEAMS_DEFAULT_MESSAGE_TYPE'";
           rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
               strDefaultMSTeamsMessageType = rsConexao.getString("VALUE");
           }
           rsConexao.close();
           stmt.close();               
            
           
           if (strDestinatario != null && !strDestinatario.equals("") && intDefaultMSTeamsConnection != 0 && strDefaultMSTeamsMessageType != null && !strDefaultMSTeamsMessageType.equals("")){
              
              try {
                    // Proceeds only when REFRESH_MSTEAMS contains the ||JETL|| separator. For
                    // GROUP, the second segment is the single recipient, so "x||JETL||g1" sends
                    // only to "g1". For any other type, the whole value, separator included, is
                    // split on semicolons.
                    if (strDestinatario.split("\\|\\|JETL\\|\\|").length > 1){              
                       String[] arrRecipient = new String[1];
                       if (strDefaultMSTeamsMessageType.equals("GROUP")){
                           arrRecipient[0] = strDestinatario.split("\\|\\|JETL\\|\\|")[1];                                 
                       }   
                       else {
                           arrRecipient = strDestinatario.split(";");                               
                       }
                       
                       MSGraphUtils msGraphUtils = new MSGraphUtils(this.logger, this.mapConnection, JiangETLMultiServer.strUserName, launcherJETL.getHomeDir());  
                       // The "string-conexao" entry holds ||JETL||-separated parameters. Index 2,
                       // the "usuario" entry, index 0 and the optional index 4 go to getToken, and
                       // index 1 is passed to every send call.
                       HashMap<String, String>  mapConnectionTmp = this.jUtils.getConnectionMap(intDefaultMSTeamsConnection, this.mapConnection, launcherJETL.getHomeDir());
                       String strConnectionURL = mapConnectionTmp.get("string-conexao");
                       String[] arrConnectionParameters = strConnectionURL.split("\\|\\|JETL\\|\\|"); 
                       String strMSTeamsMessageExclamation = "normal";       

                       // Reading index 2 needs at least three parameters. With fewer, the
                       // exception is caught by the inner catch and logged, and nothing is sent.
                       String strToken = msGraphUtils.getToken(arrConnectionParameters[2], mapConnectionTmp.get("usuario"), arrConnectionParameters[0], arrConnectionParameters.length >= 5 ? arrConnectionParameters[4] : "");
                           
                       // The token is expected as two ||JETL||-separated parts. If there is no
                       // separator, reading part [1] throws, the inner catch logs it, and no
                       // message is sent.
                       if (strToken.split("\\|\\|JETL\\|\\|").length > 0 && !strToken.split("\\|\\|JETL\\|\\|")[0].equals("") && !strToken.split("\\|\\|JETL\\|\\|")[1].equals("")){
                           logger.debug("MS Teams Connection Successful.");   
                           String strConnectionStringTmp = "";

                           // Keep the first three connection parameters and append the new token pair
                           for (int ii = 0; ii <= arrConnectionParameters.length; ii++){
                              if (ii == 0){
                                 strConnectionStringTmp = arrConnectionParameters[ii];
                              }
                              else if (ii == 1 || ii == 2){
                                 strConnectionStringTmp = strConnectionStringTmp + "||JETL||" + arrConnectionParameters[ii];
                              }    
                           }

                           // For example, parameters "A||JETL||B||JETL||C||JETL||o1||JETL||o2"
                           // with token "t1||JETL||t2" become
                           // "A||JETL||B||JETL||C||JETL||t1||JETL||t2". Any fifth or later
                           // parameter is dropped.
                           strConnectionStringTmp += "||JETL||" + strToken.split("\\|\\|JETL\\|\\|")[0] + "||JETL||" + strToken.split("\\|\\|JETL\\|\\|")[1];

                           // Autocommit is already off, so the explicit commit below is what makes
                           // the rewritten connection URL persist.
                           connSQL.setAutoCommit(false);

                           strSQL = "UPDATE JETL_T_CONNECTION SET CONNECTION_URL = ? WHERE CONNECTION_ID = ?";                                    

                           PreparedStatement pstmt = connSQL.prepareStatement(strSQL);                                    
                           pstmt.setString(1, strConnectionStringTmp);
                           pstmt.setInt(2, intDefaultMSTeamsConnection);
                           pstmt.executeUpdate();
                           pstmt.close();
                           connSQL.commit();   
                       }

                       // Sending still runs when the token check fails and no update is written.
                       // Part [0] of the token is used either way.
                       for (int intMSTeamsCount = 0; intMSTeamsCount < arrRecipient.length; intMSTeamsCount++){
                          logger.debug(" Sending MS Teams to " + arrRecipient[intMSTeamsCount] + ".");
                                        
                          if (strDefaultMSTeamsMessageType.equals("USER")){
                             // The message type is passed through unchanged, along with an empty
                             // string and the fixed "normal" value set earlier.
                             msGraphUtils.sendMessage(strToken.split("\\|\\|JETL\\|\\|")[0], arrConnectionParameters[1], arrRecipient[intMSTeamsCount], _strMessage, "", strMSTeamsMessageExclamation, strDefaultMSTeamsMessageType);
                          }                                       
                          else if (strDefaultMSTeamsMessageType.equals("GROUP")){  
                             msGraphUtils.sendGroupMessage(strToken.split("\\|\\|JETL\\|\\|")[0], arrConnectionParameters[1], arrRecipient[intMSTeamsCount], _strMessage, "", strMSTeamsMessageExclamation, strDefaultMSTeamsMessageType);
                          }                                   
                       }                              
                    }                         
              } catch (Exception ex) {                  
                 logger.info("Error - " + ex.toString());
              }                       
           }
                   
        } catch (Exception ex) {
           System.out.println("Error Sending MSTeams Refresh - " + ex.toString());
           this.addJETLRefreshStepToSystemMonitor("Error Sending MSTeams Refresh - " + ex.toString());           
        } 
    }

  
    /**
     * Reads the REFRESH_MAIL recipients and the SMTP server, port, user, password, retry count and
     * default sender, then sends one mail per recipient with the same subject and body.
     */
    public void sendMail(String _strSubject, String _strMessage) {
        try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){
           
           connSQL.setAutoCommit(false);
           Statement stmt = connSQL.createStatement();
           String strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_MAIL'";
           ResultSet rsConexao = stmt.executeQuery(strSQL);
           if (rsConexao.next()){
              // A null VALUE makes the emptiness check below throw NullPointerException. The outer
              // catch reports it, and no mail is sent.
              String strDestinatario = rsConexao.getString("VALUE");
              
              String strSmtpServer = "";
              Statement stmtSmtpServer = connSQL.createStatement();
              ResultSet rsSmtpServer = stmtSmtpServer.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER'");
              if (rsSmtpServer.next()){
                  // A null SMTP_SERVER value fails the same way at the emptiness check.
                  strSmtpServer = rsSmtpServer.getString("VALUE");
              }
              rsSmtpServer.close();
              stmtSmtpServer.close();
              
              String strSmtpServerPort = "";
              Statement stmtSmtpServerPort = connSQL.createStatement();
              ResultSet rsSmtpServerPort = stmtSmtpServerPort.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER_PORT'");
              if (rsSmtpServerPort.next()){
                  strSmtpServerPort = rsSmtpServerPort.getString("VALUE");
              }
              rsSmtpServerPort.close();
              stmtSmtpServerPort.close();              
              
              String strSmtpServerUser = "";
              Statement stmtSmtpServerUser = connSQL.createStatement();
              ResultSet rsSmtpServerUser = stmtSmtpServerUser.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER_USER'");
              if (rsSmtpServerUser.next()){
                  strSmtpServerUser = rsSmtpServerUser.getString("VALUE");
              }
              rsSmtpServerUser.close();
              stmtSmtpServerUser.close();               
              
              String strSmtpServerPassword = "";
              Statement stmtSmtpServerPassword = connSQL.createStatement();
              ResultSet rsSmtpServerPassword = stmtSmtpServerPassword.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER_PASSWORD'");
              if (rsSmtpServerPassword.next()){
                  // The stored password is decrypted through launcherJETL's EncryptDecrypt. A null
                  // value stays an empty string, and a decryption failure aborts the whole method
                  // through the outer catch.
                  strSmtpServerPassword = rsSmtpServerPassword.getString("VALUE") != null ? launcherJETL.getEncryptDecrypt().decrypt(rsSmtpServerPassword.getString("VALUE")) : "";
              }
              rsSmtpServerPassword.close();
              stmtSmtpServerPassword.close();    
              
              Statement stmtEmailCountRetry = connSQL.createStatement();
              ResultSet rsEmailCountRetry = stmtEmailCountRetry.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'EMAIL_COUNT_RETRY'");
              int intEmailCountRetry = 0;
              if (rsEmailCountRetry.next()){
                  // JDBC getInt returns 0 for SQL NULL, so a missing value behaves like an absent
                  // row.
                  intEmailCountRetry = rsEmailCountRetry.getInt("VALUE");
              }
              rsEmailCountRetry.close();
              stmtEmailCountRetry.close();                 
              
              Statement stmtDefaultMailSender = connSQL.createStatement();
              ResultSet rsDefaultMailSender = stmtDefaultMailSender.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'DEFAULT_MAIL_SENDER'");
              String strDefaultMailSender = "";
              if (rsDefaultMailSender.next()){
                  strDefaultMailSender = rsDefaultMailSender.getString("VALUE");
              }
              rsDefaultMailSender.close();
              stmtDefaultMailSender.close();                              
              
              // Port, user, password and sender are not checked, so empty values are passed to
              // enviaEmail as they are.
              if (!strSmtpServer.equals("") && !strDestinatario.equals("")){
                 
                 // There is no per-recipient try, so an exception from one recipient skips the
                 // remaining ones and goes to the system monitor.
                 for (String strDestinatarioTmp : strDestinatario.split(";")){
                     // A new MailUtils is built for every recipient, with the home directory,
                     // false and the shared logger.
                     MailUtils mailUtils = new MailUtils(JiangETLMultiServer.strHomeDir, false, logger);
                     mailUtils.enviaEmail(_strSubject, _strMessage, strDestinatarioTmp, strSmtpServer, strSmtpServerPort, strSmtpServerUser, strSmtpServerPassword, intEmailCountRetry, strDefaultMailSender);
                 }
              }
           }
           // Reached only when no exception occurred. On failure, the open result sets are left
           // for the connection close to release.
           rsConexao.close();
           stmt.close();
           
        } catch (Exception ex) {
           System.out.println("Error Sending Mail Refresh - " + ex.toString());
           this.addJETLRefreshStepToSystemMonitor("Error Sending Mail Refresh - " + ex.toString());           
        } 
     }

	/*
	 * Background monitors for a Quartz scheduler, sharing job maps that other code fills. One thread
	 * polls the changed-job map, resets the job group, runs one ThreadJobChanged worker per entry and
	 * waits for them all to end. A second thread counts the active jobs in the database every 10
	 * seconds. A third drains the jobs-to-start map: it loads each job's schedule through
	 * readScheduleConfig, then fires it once with a start-now trigger. In each monitor, an entry
	 * leaves its map once it has been handled.
	 */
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
						HashMap<String, String> mapJobChangedTmp;
						synchronized (JiangETLCronTrigger.this) {
							mapJobChangedTmp = (HashMap<String, String>) mapJobChanged.clone();
						}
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
								// The value is read from the snapshot, which holds the same value
								// as the live map.
								thrJobChanged.setJobChanged(strJobChanged, mapJobChangedTmp.get(strJobChanged));
								thrJobChanged.setName("thrJobChanged"+strJobChanged);
								thrJobChanged.start();
								
								arrThrJobChanged.add(thrJobChanged);
																								
								// Removed at once so the next poll does not start a second
								// worker for the same job.
								synchronized (JiangETLCronTrigger.this) {
									mapJobChanged.remove(strJobChanged);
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
										// Stripping the prefix turns "thrJobChangedJ1" into
										// "J1". This drops any entry re-added for that job
										// while its worker ran.
										synchronized (JiangETLCronTrigger.this) {
											mapJobChanged.remove(arrThrJobChanged.get(countThrJobChange).getName().substring("thrJobChanged".length()));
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
					HashMap<String, String> mapJobToStartTmp;
					synchronized (JiangETLCronTrigger.this) {
						mapJobToStartTmp = (HashMap<String, String>) mapJobToStart.clone();
					}
					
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
						synchronized (JiangETLCronTrigger.this){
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

	/*
	 * Drives two background workers against the ETL database. ThreadActionsMonitor polls the
	 * pending-action table every half second. It dispatches each row by action type to job control,
	 * keytab generation or a server restart, then copies the row with a result message into the
	 * history table and deletes it in one commit. ThreadRefresh makes one pass over the active jobs in
	 * its shard and reloads each job's schedule through readScheduleConfig. Each worker opens its own
	 * connection from mapConnection and stops when its own blnInterrupt flag is set, which its loop
	 * checks between rows.
	 */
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

	// Stops a changed or removed job, clears its pending dependencies and reloads its job group.
	private class ThreadJobChanged extends Thread {
		/**
		 * Both start empty, so setJobChanged must be called before start(). With an empty value,
		 * "".split("\\|\\|") gives one element, and reading index 1 throws; the outer catch in
		 * run() then logs it.
		 */
		String strJobChangedTmp				= "";
		String strJobChangedValuetmp		= "";
		private boolean markJobGroupLoaded(String strJobGroupId) {
			synchronized (JiangETLCronTrigger.this) {
				if (lstJobGroupLoaded.contains(strJobGroupId)) {
					return false;
				}
				lstJobGroupLoaded.add(strJobGroupId);
				return true;
			}
		}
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
					if(markJobGroupLoaded(rsConexaoJobChanged.getString("JOB_GROUP_ID"))) { 
						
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
						if(markJobGroupLoaded(rsConexaoJobChangedRemoved.getString("JOB_GROUP_ID"))) { 
							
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
							if(markJobGroupLoaded(rsConexaoJobChangedRemoved.getString("JOB_GROUP_ID"))) { 
								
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

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
