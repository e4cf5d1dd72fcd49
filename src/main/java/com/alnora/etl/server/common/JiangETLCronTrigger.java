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
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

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
	
	int intMaxThreadRefresh = 10;
	
	/**
	 * Defaults used until startJob reads the row with FLG_LOCAL = 'Y' from JETL_R_NODE; if no such
	 * row exists they keep their previous values.
	 */
	int intNodeID = 1;
	String strNodeName = "LOCALHOST";
	
	long lastUpdate = 0L; 
	long lastUpdateLog = 0L; 
	long lastCheckJobModified = 0L; 
	long startRefreshTime = 0L;
	
	/** Class for JETL app logging **/
	Logger logger = new Logger ();
	
	/** Connection with jobs in schedule **/
	volatile HashMap<String, JobKey> mapJobKey = new HashMap<String, JobKey>();
	volatile HashMap<String, JobKey> mapJobKeyStopped = new HashMap<String, JobKey>();

	/** Map of jobs running in automatic refresh **/
	volatile HashMap<String, String> mapJobKeepRunningRefresh = new HashMap<String, String>();	
	volatile HashMap<String, String> mapJobKeepDuringRefresh = new HashMap<String, String>();
	volatile HashMap<String, String> mapJobInterruptedRefresh = new HashMap<String, String>();
	
	volatile HashMap<String, String> mapJobChanged = new HashMap<String, String>();	
	volatile HashMap<String, String> mapJobListener = new HashMap<String, String>();
	volatile HashMap<String, String> mapJobGroup = new HashMap<String, String>();	
	volatile HashMap<String, String> mapJob = new HashMap<String, String>();

	volatile HashMap<String, String> mapJobToStart = new HashMap<String, String>(); 
	/**
	 * LinkedHashMap keeps insertion order, so iteration follows the order in which workflow
	 * entries were added.
	 */
	volatile LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflow = new LinkedHashMap<String, HashMap<String, Object>>(); 
	volatile LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflowLast = new LinkedHashMap<String, HashMap<String, Object>>();
	
	volatile String strJobActiveCount = "0";
	ArrayList<String> lstJobGroupLoaded = new ArrayList<String>();
	/**
	 * Private shallow clone of JiangETLMultiServer.mapConnection, so the localhost rewrite in the
	 * constructor changes only this instance's view.
	 */
	HashMap<String, String> mapConnection;
	
	/** Threads on loop **/
    Thread thrLoadMenu;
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
	
	JobExecutionContext jobExeContext;
	Iterator<JobExecutionContext> itDeleteJob;
	
	/** mb value for memory statistics **/
	int mb = 1024*1024;
	
	/**
	 * Loaded once in the constructor and reused by startSchedule to build a fresh factory; if the
	 * file could not be read it stays empty.
	 */
	Properties props;
	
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
}
