/*
 * Keeps an in-memory cache of job workflow entries, menu lists, a job search list and recent job
 * statuses, all loaded from the JETL database and refreshed by background threads. run() reads two
 * config values, rebuilds the menu and waits for it, and loads the full job map. It then starts
 * the system monitor and the job and job-group change monitors, and idles until
 * stopJobWorkflowCache raises its flag. Callers queue changed jobs or groups with addJobChanged
 * and addJobGroupChanged; the monitors drain those queues and merge fresh entries into
 * mapJobWorkflow under this instance's lock. A status poller, restarted after each full load,
 * copies execution and lock fields onto cached jobs every few seconds and publishes the jobs it
 * touched as mapJobWorkflowLast.
 */
package com.alnora.etl.server.cache;

import com.alnora.etl.client.desktop.common.JiangComboItem;
import com.alnora.etl.client.desktop.common.JiangNode;
import com.alnora.etl.client.desktop.common.JiangNodeType;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.SensorsMonitorUtils;
import com.alnora.etl.common.SleepUtils;
import com.alnora.etl.common.launcherJETL;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Runs as one long-lived thread whose run() performs the startup sequence, while the public
 * methods are called from other threads. mapJobWorkflow is guarded by this instance's monitor;
 * mapMenuCache, mapJobChanged and mapJobGroupChanged are each guarded by their own monitor.
 */
public class JiangETLServerJobWorkflowCacheThread extends Thread{

	Logger logger = new Logger();
	/**
	 * Cached job entries, each a column-name to value map. Writers clear, put or remove only while
	 * holding the lock on this instance. The status poller looks entries up by the JOB_ID column
	 * text, so it updates a job only when the job's key matches that text.
	 */
	volatile LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflow = new LinkedHashMap<String, HashMap<String, Object>>();
	/**
	 * Holds only the jobs touched by the latest status poll. The poller replaces the reference
	 * after each pass instead of editing the map, except on its priming pass, when it points this
	 * field at mapJobWorkflow itself.
	 */
	volatile LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflowLast = new LinkedHashMap<String, HashMap<String, Object>>();
	/**
	 * Menu lists keyed by section, such as "JETL:MENU:ROOT", plus one "JETL:MENU:JOB:<group
	 * value>" key per job group; every read and write synchronizes on this map.
	 */
	volatile LinkedHashMap<String, LinkedList<JiangNode>> mapMenuCache = new LinkedHashMap<String, LinkedList<JiangNode>>();
	HashMap<String, String> mapConnection;
	boolean blnJobWorkflowRefresh = false;
	Thread thrLoadJobWorkflow;
	/**
	 * Handle to the latest menu rebuild; each reloadMenu call overwrites it, so joining it waits
	 * only for the most recent rebuild.
	 */
	Thread thrLoadMenu;
	ThreadUpdateJobLogStatus thrUpdateJobLogStatus;
	ThreadJobSearchCache thrJobSearchCache;
	long lastUpdate = 0;
	/**
	 * Watermark in epoch milliseconds for the status poller's MODIFIED_DATE filters; zero tells
	 * the poller to run its priming pass first.
	 */
	long lastUpdateLog = 0;
	/**
	 * Daily refresh time as four digits without the colon, for example "06:30" stored as "0630";
	 * the cutoff calculations read hour digits 0-1 and minute digits 2-3.
	 */
	String strAutoRefreshMinuteHour = "";
	boolean blnAutomaticRefresh = false;
	boolean blnInterrupt = false;
	JiangUtilsV2 jUtilsV2;
	/**
	 * Written to NODE_ID in every system monitor row this class inserts.
	 */
	int intNodeID = 1;
	/**
	 * Job search rows of {JiangComboItem(name, id), group, type}, replaced as a whole array by
	 * ThreadJobSearchCache and null until the first load publishes.
	 */
	volatile Object[][] objListaJobsSearchCache = null;
	
	/**
	 * Collection interval in milliseconds. Config supplies seconds, and the monitor never sleeps
	 * less than 1000 ms whatever this holds.
	 */
	int intIntervalSystemMonitorCollection = 5000;
	ThreadSystemMonitor thrSystemMonitor;
	
	/**
	 * Pending single-job reloads, mapping job name to job id; addJobChanged keeps the first id
	 * queued for a name until the monitor removes that name.
	 */
	volatile HashMap<String, String> mapJobChanged = new HashMap<String, String>();
	volatile HashMap<String, String> mapJobGroupChanged = new HashMap<String, String>();
	
	ThreadMonitorJobChanged thrMonitorJobChanged;
	ThreadMonitorJobGroupChanged thrMonitorJobGroupChanged;
	
	public JiangETLServerJobWorkflowCacheThread(){
		
	}
	
	/**
	 * Startup sequence: read config, build the menu and wait for it, load every job synchronously,
	 * then start the system monitor and both change monitors. Each step is also recorded as a
	 * JETL_REFRESH row. Any exception escaping a step ends run() with a logged error and skips the
	 * remaining steps.
	 */
	@Override
	public void run() {
		try{
			// HashMap.clone copies the entries but not the values, so later additions or removals
			// in the shared static map are not seen here.
			mapConnection = (HashMap<String, String>)JiangETLServerJobWorkflow.mapConnection.clone();
			jUtilsV2 = new JiangUtilsV2(mapConnection, "JETL", true, launcherJETL.getHomeDir(), logger);
			
			// Config is read on one connection closed by try-with-resources. If it cannot be read,
			// the error is logged and the field defaults stay in force, such as the 5000 ms
			// interval and automatic refresh off.
			try(Connection connSQL = jUtilsV2.getConnection(0, mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)){ 
				connSQL.setAutoCommit(false);
				Statement stmt = connSQL.createStatement();
				String strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_AUTOMATICO'";
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				if(rsConexao.next()){
					blnAutomaticRefresh = true;
					// Only the first matching row is used; the colon is stripped so "HH:mm"
					// becomes the "HHmm" digits compared against the clock later.
					strAutoRefreshMinuteHour = rsConexao.getString("VALUE").replace(":", "");
					logger.info(new StringBuilder().append("[JiangETLCronTrigger][run] Automatic Refresh - ").append(rsConexao.getString("VALUE")).toString());
				}
				rsConexao.close();
				stmt.close();
				stmt = connSQL.createStatement();
				strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'INTERVAL_SECONDS_SYSTEM_MONITOR_COLLECTION'";
				rsConexao = stmt.executeQuery(strSQL);
				if(rsConexao.next()){
					// Seconds are converted to milliseconds, so a stored 10 gives 10000. A zero or
					// negative value later disables collection but not the one-second sleep.
					intIntervalSystemMonitorCollection = (rsConexao.getInt("VALUE") * 1000);
					logger.info(new StringBuilder().append("Interval System Monitor Collection - ").append(rsConexao.getString("VALUE")).toString());
				}
				rsConexao.close();
				stmt.close();
			}catch(Exception ex){
				logger.error(new StringBuilder().append("Error - ").append(ex.toString()).toString());
			}
			
			addJETLRefreshStepToSystemMonitor("Loading Menu");
			// reloadMenu only starts the rebuild thread. This join makes the menu and the job
			// search restart (triggered inside it) come before the workflow load; the job search
			// thread itself is not awaited.
			reloadMenu(false);
			thrLoadMenu.join();
			addJETLRefreshStepToSystemMonitor("Loading Menu Finished");
			// Blocks until the full job map is in place and the status poller has been restarted.
			loadJobWorkflow();
						
			addJETLRefreshStepToSystemMonitor("Starting System Monitor");
			startSystemMonitor();
			logger.info("System Monitor started successfully !!!");
			addJETLRefreshStepToSystemMonitor("System Monitor started successfully !!!");
			
			logger.info("Starting Job Change Monitor (Cache Server...");
			addJETLRefreshStepToSystemMonitor("Starting Job Change Monitor (Cache Server)");
			startMonitorJobChanged();
			logger.info("Job Monitor Change started successfully !!!");
			addJETLRefreshStepToSystemMonitor("Job Monitor Change (Cache Server) started successfully");
			
			logger.info("Starting Job Group Change Monitor (Cache Server...");
			addJETLRefreshStepToSystemMonitor("Starting Job Group Change Monitor (Cache Server)");
			startMonitorJobGroupChanged();
			logger.info("Job Monitor Group Change started successfully !!!");
			addJETLRefreshStepToSystemMonitor("Job Monitor Group Change (Cache Server) started successfully");
			
			// Idle loop that checks the flag every five seconds; leaving it does not stop the
			// monitor or poller threads started above.
			while(blnInterrupt==false){
				sleep(5000);
			}
		}catch(Exception ex){
			logger.error(new StringBuilder().append("[JiangETLServerJobWorkflowCacheThread] Error - ").append(ex.toString()).toString());
		}finally{
		}
	}

	/**
	 * Only raises the stop flag read by run(). The idle loop notices it within five seconds, and
	 * the background threads keep running.
	 */
	public void stopJobWorkflowCache(String strUserName){
		try{
			blnInterrupt = true;
		}catch(Exception ex){		
			logger.error(new StringBuilder().append("[JiangETLServerJobWorkflowCacheThread] Error - ").append(ex.toString()).toString());
		}finally{
		}
	}
	
	/**
	 * Replaces the job-change monitor. A live previous monitor gets the overridden interrupt(),
	 * which sets its stop flag and sleeps the calling thread one second; then a fresh monitor is
	 * started. The old one ends only after its current loop iteration.
	 */
	public void startMonitorJobChanged() {
		try{		
			if(thrMonitorJobChanged != null){
				if(thrMonitorJobChanged.isAlive() == true){
					thrMonitorJobChanged.interrupt();
				}
			}
		}catch(Exception ex){
			logger.error(new StringBuilder().append("[startMonitorJobChanged] Error - ").append(ex.toString()).toString());
		}finally{
		}		
		
		try{			
			if(thrMonitorJobChanged != null){
				if(thrMonitorJobChanged.isAlive() == true){
					thrMonitorJobChanged.interrupt();
				}
			}			

			// The new monitor begins polling mapJobChanged every 500 ms.
			thrMonitorJobChanged = new ThreadMonitorJobChanged();
			thrMonitorJobChanged.setName("thrMonitorJobChange");			
			thrMonitorJobChanged.start();						
		}catch(Exception ex){
			logger.error(new StringBuilder().append("[startMonitorJobChanged] Error - ").append(ex.toString()).toString());
		}finally{
		}
	}	
	
	/**
	 * Same replace-and-start pattern as startMonitorJobChanged, for the queue of changed job
	 * groups.
	 */
	public void startMonitorJobGroupChanged() {
		try{		
			if(thrMonitorJobGroupChanged != null){
				if(thrMonitorJobGroupChanged.isAlive() == true){
					thrMonitorJobGroupChanged.interrupt();
				}
			}
		}catch(Exception ex){
			logger.error(new StringBuilder().append("[startMonitorJobGroupChanged] Error - ").append(ex.toString()).toString());
		}finally{
		}		
		
		try{			
			if(thrMonitorJobGroupChanged != null){
				if(thrMonitorJobGroupChanged.isAlive() == true){
					thrMonitorJobGroupChanged.interrupt();
				}
			}			

			thrMonitorJobGroupChanged = new ThreadMonitorJobGroupChanged();
			thrMonitorJobGroupChanged.setName("thrMonitorJobGroupChange");			
			thrMonitorJobGroupChanged.start();						
		}catch(Exception ex){
			logger.error(new StringBuilder().append("[startMonitorJobGroupChanged] Error - ").append(ex.toString()).toString());
		}finally{
		}
	}		
	
	/**
	 * Full reload, run on its own thread that the caller joins, so the call blocks until the job
	 * map has been replaced and the status poller restarted. Exceptions inside that thread are
	 * logged there and do not reach the caller.
	 */
	public void loadJobWorkflow() throws Exception{
		addJETLRefreshStepToSystemMonitor("Loading Job Workflow v2");
		
		thrLoadJobWorkflow = new Thread(new Runnable() {
			public void run() {
				try{					
					logger.info("[JiangETLServerJobWorkflowCacheThread][run] Loading Job Workflow...");
					lastUpdate = Calendar.getInstance().getTimeInMillis() - (60 * 1000);
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
					
					// Chooses the most recent occurrence of the daily refresh time as the cutoff.
					// With "0630": at 07:15, 715 >= 630, so the cutoff is today 06:30; at 05:15,
					// 515 < 630, so it is yesterday 06:30. Seconds and milliseconds keep the
					// current clock values.
					if(Integer.parseInt(sdf.format(cal.getTime()).toString()) >= Integer.parseInt(strAutoRefreshMinuteHour)){
						cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strAutoRefreshMinuteHour.substring(0,2)));
						cal.set(Calendar.MINUTE, Integer.parseInt(strAutoRefreshMinuteHour.substring(2,4)));
					}else{
						cal.add(Calendar.DATE, -1);
						cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strAutoRefreshMinuteHour.substring(0,2)));
						cal.set(Calendar.MINUTE, Integer.parseInt(strAutoRefreshMinuteHour.substring(2,4)));
					}

					// A separate JiangUtilsV2 gives this loader its own connection, started and
					// stopped here.
					JiangUtilsV2 jutils = new JiangUtilsV2(mapConnection, "JETL", true, launcherJETL.getHomeDir(), logger);
					try{
						jutils.startConnectionDB();
						// The map is built first and then swapped in with clear and putAll under
						// the instance lock, so getJobWorkflow never copies a half-filled map.
						LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflowTmp = jutils.getJobMapWithDepedency(new LinkedHashMap<String, HashMap<String, Object>>(), cal.getTimeInMillis());
						synchronized(JiangETLServerJobWorkflowCacheThread.this){
							mapJobWorkflow.clear();
							mapJobWorkflow.putAll(mapJobWorkflowTmp);
						}
						jutils.stopConnectionDB();
					}catch(Exception | OutOfMemoryError | NoClassDefFoundError ex){
						try{
							jutils.stopConnectionDB();
						}catch(Exception exStop){
							logger.error(new StringBuilder().append("[JiangETLServerJobWorkflowCacheThread][run] Error - ").append(exStop.toString()).toString());
						}
						SleepUtils sleepUtils = new SleepUtils();
						sleepUtils.sleep(1000);
						jutils.startConnectionDB();
						try{
							LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflowTmp = jutils.getJobMapWithDepedency(new LinkedHashMap<String, HashMap<String, Object>>(), cal.getTimeInMillis());
							synchronized(JiangETLServerJobWorkflowCacheThread.this){
								mapJobWorkflow.clear();
								mapJobWorkflow.putAll(mapJobWorkflowTmp);
							}
						}finally{
							jutils.stopConnectionDB();
						}
					}
					// Restarting the poller after each full load resets lastUpdateLog to zero
					// through its constructor, so the new poller primes again against the fresh
					// map. The old poller is only flagged to stop.
					if(thrUpdateJobLogStatus != null){
						if(thrUpdateJobLogStatus.isAlive() == true){
							thrUpdateJobLogStatus.interrupt();
						}
					}
					thrUpdateJobLogStatus = new ThreadUpdateJobLogStatus();
					thrUpdateJobLogStatus.setName("thrUpdateJobLogStatus");
					thrUpdateJobLogStatus.start();
					
					logger.info("[JiangETLServerJobWorkflowCacheThread][run] Job Workflow was loaded successfully !!!");
				}catch(Exception ex){
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
		});
		thrLoadJobWorkflow.setName("thrLoadJobWorkFlow");
		thrLoadJobWorkflow.start();		
		// Joining makes this method synchronous despite the helper thread.
		thrLoadJobWorkflow.join();
		addJETLRefreshStepToSystemMonitor("Loading Job Workflow v2 Finished");
	}		
	
	/**
	 * Queues a job for the change monitor. A name already waiting is ignored, so the id first
	 * queued for it wins until the monitor removes the name.
	 */
	public void addJobChanged(String strJobName, String strJobId) {
		synchronized(mapJobChanged){
			if(mapJobChanged.containsKey(strJobName) == false){
				mapJobChanged.put(strJobName, strJobId);
			}
		}
	}
	
	/**
	 * Same queueing rule as addJobChanged, for job groups drained by ThreadMonitorJobGroupChanged.
	 */
	public void addJobGroupChanged(String strJobGroupName, String strJobGroupId) {
		synchronized(mapJobGroupChanged){
			if(mapJobGroupChanged.containsKey(strJobGroupName) == false){
				mapJobGroupChanged.put(strJobGroupName, strJobGroupId);
			}
		}
	}
	
	/**
	 * Reloads the entries the database returns for one job id and merges them into the cache on
	 * the calling thread, using the same cutoff rule as the full load.
	 */
	public void loadJobWorkflow(String strJobName, int intJobId) throws Exception{
		lastUpdate = Calendar.getInstance().getTimeInMillis() - (60 * 1000);
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
		
		if(Integer.parseInt(sdf.format(cal.getTime()).toString()) >= Integer.parseInt(strAutoRefreshMinuteHour)){
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strAutoRefreshMinuteHour.substring(0,2)));
			cal.set(Calendar.MINUTE, Integer.parseInt(strAutoRefreshMinuteHour.substring(2,4)));
		}else{
			cal.add(Calendar.DATE, -1);
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strAutoRefreshMinuteHour.substring(0,2)));
			cal.set(Calendar.MINUTE, Integer.parseInt(strAutoRefreshMinuteHour.substring(2,4)));
		}

		JiangUtilsV2 jutilsV2 = new JiangUtilsV2(mapConnection, "JETL", true, JiangETLServerJobWorkflow.strHomeDir, logger);
		jutilsV2.startConnectionDB();
		try{
		LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflowTmp = jutilsV2.getJobMapWithDepedency(String.valueOf(intJobId),new LinkedHashMap<String, HashMap<String, Object>>(), cal.getTimeInMillis(), true);
		// Each returned key is removed and re-added, which moves it to the end of the
		// LinkedHashMap order; a plain put on an existing key would keep its place. The lock is
		// taken per entry, so a concurrent copy may see some entries refreshed and others not yet.
		for(String strJobKey : mapJobWorkflowTmp.keySet()){
			synchronized(this){
				mapJobWorkflow.remove(strJobKey);
				mapJobWorkflow.put(strJobKey, mapJobWorkflowTmp.get(strJobKey));
			}
		}		
		}finally{
			// Runs even when the query throws; the exception then reaches the caller, and
			// ThreadJobChanged logs it.
			jutilsV2.stopConnectionDB();
		}
		blnJobWorkflowRefresh = true;
	}		
	
	/**
	 * Reloads all jobs of one group. It runs a ThreadJobWorkflowCacheFull for the group id and
	 * waits for it, merges its map with the same remove-then-put as the single-job reload, then
	 * starts a menu rebuild without waiting for it.
	 */
	public void loadJobWorkflowByGroup(String strJobGroupName, int intJobGroupId) throws Exception{
		lastUpdate = Calendar.getInstance().getTimeInMillis() - (60 * 1000);
		ThreadJobWorkflowCacheFull thrJobWorkflowCacheFull = new ThreadJobWorkflowCacheFull();
		thrJobWorkflowCacheFull.setName(new StringBuilder().append("ThreadJobWorkflowCacheFull_").append(intJobGroupId).toString());
		thrJobWorkflowCacheFull.setJobGroupId(intJobGroupId);
		thrJobWorkflowCacheFull.start();
		thrJobWorkflowCacheFull.join();			
		
		// Keys from the group load replace or add entries; cached jobs not returned for the group
		// are left untouched.
		LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflowTmp = thrJobWorkflowCacheFull.getJobMap();
		for(String strJobKey : mapJobWorkflowTmp.keySet()){
			synchronized(this){
				mapJobWorkflow.remove(strJobKey);
				mapJobWorkflow.put(strJobKey, mapJobWorkflowTmp.get(strJobKey));
			}
		}
		reloadMenu(false);
		blnJobWorkflowRefresh = true;
	}		
	
	/**
	 * Drops the cached entry under the lock and starts a menu rebuild. It then queues the job on
	 * mapJobChanged, so the change monitor later runs the single-job reload for intJobId and puts
	 * back whatever the database still returns for it.
	 */
	public void deleteJobWorkflow(String strJobName, String _strUserName, int intJobId) throws Exception{
		synchronized(this){
			mapJobWorkflow.remove(strJobName);
		}
		reloadMenu(false);
		addJobChanged(strJobName, String.valueOf(intJobId));
		blnJobWorkflowRefresh = true;
	}
	
	/**
	 * Returns a deep copy made by serialization while holding the lock that all writers of
	 * mapJobWorkflow and the status poller also take, so the copy is internally consistent and
	 * callers may change it freely.
	 */
	public LinkedHashMap<String, HashMap<String, Object>> getJobWorkflow() {
		synchronized(this){
			return SerializationUtils.clone(mapJobWorkflow);
		}
	}

	/**
	 * Returns the live reference without copying. Once a query pass has completed, the poller
	 * publishes a new map instead of editing the published one; until then this is mapJobWorkflow
	 * itself.
	 */
	public LinkedHashMap<String, HashMap<String, Object>> getJobWorkflowLast() {
		return mapJobWorkflowLast;
	}
	
	/**
	 * Records one progress message as a JETL_T_SYSTEM_MONITOR row under the JETL_REFRESH type,
	 * committing explicitly because auto-commit is off. Errors are logged and swallowed so startup
	 * continues. It needs jUtilsV2, which run() creates; if called earlier, the resulting
	 * exception is only logged.
	 */
	public void addJETLRefreshStepToSystemMonitor(String strMessage){
		try(Connection connSQL = jUtilsV2.getConnection(0, mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)){
			connSQL.setAutoCommit(false);
			String strSQLSystemMonitor = "";
			int intJETLRefreshSystemMonitorID = -1;
			strSQLSystemMonitor = "SELECT SYSTEM_MONITOR_TYPE_ID, SHDESC FROM JETL_R_SYSTEM_MONITOR_TYPE WHERE SHDESC = 'JETL_REFRESH' ORDER BY SYSTEM_MONITOR_TYPE_ID";
			PreparedStatement pstmtSQLSystemMonitor = connSQL.prepareStatement(strSQLSystemMonitor);
			ResultSet rsConexaoSystemMonitor = pstmtSQLSystemMonitor.executeQuery();
			// When several JETL_REFRESH rows exist, the ORDER BY makes the lowest id win; with
			// none, -1 is inserted as the type id.
			if(rsConexaoSystemMonitor.next()){
				intJETLRefreshSystemMonitorID = rsConexaoSystemMonitor.getInt("SYSTEM_MONITOR_TYPE_ID");
			}
			rsConexaoSystemMonitor.close();rsConexaoSystemMonitor=null;
			pstmtSQLSystemMonitor.close();pstmtSQLSystemMonitor=null;
			
			strSQLSystemMonitor = "INSERT INTO JETL_T_SYSTEM_MONITOR (COLLECT_DATE, SYSTEM_MONITOR_TYPE_ID, SYSTEM_MONITOR_STATISTICS, CREATED_BY, CREATED_DATE, MODIFIED_BY, MODIFIED_DATE, NODE_ID) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
			pstmtSQLSystemMonitor = connSQL.prepareStatement(strSQLSystemMonitor);
			pstmtSQLSystemMonitor.setTimestamp(1, new Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmtSQLSystemMonitor.setInt(2, intJETLRefreshSystemMonitorID);
			pstmtSQLSystemMonitor.setString(3, strMessage);
			pstmtSQLSystemMonitor.setString(4, "JETL");
			pstmtSQLSystemMonitor.setTimestamp(5, new Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmtSQLSystemMonitor.setString(6, "JETL");
			pstmtSQLSystemMonitor.setTimestamp(7, new Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmtSQLSystemMonitor.setInt(8, intNodeID);
			pstmtSQLSystemMonitor.executeUpdate();
			connSQL.commit();
			pstmtSQLSystemMonitor.close();pstmtSQLSystemMonitor=null;
		}catch(Exception ex){
			logger.error(new StringBuilder().append("[JiangETLServerJobWorkflowCacheThread][addJETLRefreshStepToSystemMonitor] Error - ").append(ex.toString()).toString());
		}
	}
	
	/**
	 * Status poller: every few seconds it queries job, log and lock changes since the watermark,
	 * copies execution and lock fields into the matching cached entries, and publishes the touched
	 * jobs as mapJobWorkflowLast.
	 */
	private class ThreadUpdateJobLogStatus extends Thread {
		
		/**
		 * Own stop flag, shadowing the outer blnInterrupt, so stopping the poller does not end
		 * run().
		 */
		boolean blnInterrupt = false;		
		
		/**
		 * Resets the shared watermark, so the first loop iteration is always the priming pass.
		 */
		public ThreadUpdateJobLogStatus() throws SQLException{
			blnInterrupt = false;
			lastUpdateLog = 0;
		}
		
		
		
		@Override
		public void run(){
			try{
				while(blnInterrupt == false){
					try{
						// Priming pass: expose the full map as the "last" map, wait five seconds,
						// then set the watermark five minutes back so the first query covers the
						// last five minutes of changes.
						if(lastUpdateLog == 0){
							mapJobWorkflowLast = mapJobWorkflow;
							sleep(5000);
							lastUpdateLog = Calendar.getInstance().getTimeInMillis() - (5 * (60 * 1000));
						}else{
							
							// Opens a fresh DriverManager connection per pass, passing the
							// string-conexao, usuario and senha entries as URL, user and password;
							// it is closed when the pass ends.
							try(Connection connSQLUpdateLogStatus = DriverManager.getConnection(mapConnection.get("string-conexao"), mapConnection.get("usuario"), mapConnection.get("senha"))){
								connSQLUpdateLogStatus.setAutoCommit(false);
								Statement stmtUpdateLogStatus = connSQLUpdateLogStatus.createStatement();
								stmtUpdateLogStatus.setQueryTimeout(10);
								
								// The refresh time is re-read every pass, so a changed
								// REFRESH_AUTOMATICO value takes effect without a restart.
								String strRefreshAutomaticoHoraMinutoUpdateLogStatus = "";					
								String strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_AUTOMATICO'";
								ResultSet rsConexaoUpdateLogStatus = stmtUpdateLogStatus.executeQuery(strSQL);
								if(rsConexaoUpdateLogStatus.next()){
									strRefreshAutomaticoHoraMinutoUpdateLogStatus = rsConexaoUpdateLogStatus.getString("VALUE").replace(":", "");
								}				
								rsConexaoUpdateLogStatus.close();
								stmtUpdateLogStatus.close();
								
								// Four branches joined by UNION ALL return the same columns. They
								// cover jobs whose definition changed, active log rows that
								// changed, current job locks that changed since the watermark, and
								// jobs with lock history since the watermark. A job can come back
								// from several branches, and later rows overwrite earlier ones in
								// the loop below.
								strSQL = "SELECT A.JOB_ID, A.JOB_NAME, A.COMMAND, A.SCHEDULE, A.COMMENTS\n"; 
								// Log statuses 1 to 5 become WAITING, RUNNING, OK, ERROR and
								// ERROR_RETRY only when the log row was created after the refresh
								// cutoff. Status 6 gives ERROR_EXPECTED regardless of date,
								// inactive jobs give INACTIVE first, and anything else gives an
								// empty string. For example, a status 2 row created yesterday
								// before a 06:30 cutoff yields ''.
								strSQL += "	, RTRIM(CASE WHEN A.FG_ATV = 'N' THEN 'INACTIVE' WHEN B.CREATED_DATE > ? AND B.STATUS = 1 THEN 'WAITING' WHEN B.CREATED_DATE > ? AND B.STATUS = 2 THEN 'RUNNING' WHEN B.CREATED_DATE > ? AND B.STATUS = 3 THEN 'OK' WHEN B.CREATED_DATE > ? AND B.STATUS = '4' THEN 'ERROR' WHEN B.CREATED_DATE > ? AND B.STATUS = '5' THEN 'ERROR_RETRY' WHEN B.STATUS = '6' THEN 'ERROR_EXPECTED' ELSE '' END) STATUS, B.FLG_MANUAL, B.CREATED_BY EXECUTED_BY\n";
								// FLG_DEPENDENCY is forced to 'S' for runs created by the JETL
								// user, and FLG_LOCKED is 'S' whenever a matching lock row exists.
								strSQL += "	, (CASE WHEN B.CREATED_BY = 'JETL' THEN 'S' ELSE B.FLG_DEPENDENCY END) FLG_DEPENDENCY, C.FULL_NAME EXECUTED_BY_FULL_NAME, CASE WHEN G.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED, H.MODIFIED_BY LOCKED_BY, H.FULL_NAME LOCKED_BY_FULL_NAME, G.DESCRIPTION_LOCK, I.SHDESC REASON_LOCK, D.SHDESC DATA_LAKE_ZONE_TYPE\n";
								strSQL += "	, E.SHDESC JOB_TYPE, F.SHDESC IMPORTANCE \n"; 
								strSQL += "	FROM JETL_T_JOB A \n"; 
								// The index hint uses MySQL syntax, so the statement as written
								// needs a MySQL-compatible database; only active log rows (FG_ATV
								// 'S') are joined.
								strSQL += "	LEFT OUTER JOIN JETL_E_JOB_LOG B use index (IDX_JETL_E_JOB_LOG_007) ON A.JOB_ID = B.JOB_ID AND B.FG_ATV = 'S' \n"; 
								strSQL += "	LEFT OUTER JOIN JETL_T_USER C ON B.CREATED_BY = C.LOGIN \n"; 
								strSQL += "	LEFT OUTER JOIN JETL_R_DATA_LAKE_ZONE_TYPE D ON A.DATA_LAKE_ZONE_TYPE_ID = D.DATA_LAKE_ZONE_TYPE_ID \n";
								strSQL += "	LEFT OUTER JOIN JETL_R_JOB_TYPE E ON A.JOB_TYPE_ID = E.JOB_TYPE_ID \n";
								strSQL += "	LEFT OUTER JOIN JETL_R_IMPORTANCE F ON A.IMPORTANCE_ID = F.IMPORTANCE_ID\n"; 
								// Joining the object type by SHDESC 'JOB' limits lock matches to
								// locks on job objects.
								strSQL += "	LEFT OUTER JOIN JETL_R_OBJECT_TYPE OT ON OT.SHDESC = 'JOB'\n";
								strSQL += "	LEFT OUTER JOIN JETL_T_OBJECT_LOCK G ON A.JOB_ID = G.OBJECT_ID AND G.OBJECT_TYPE_ID = OT.OBJECT_TYPE_ID\n"; 
								strSQL += "	LEFT OUTER JOIN JETL_T_USER H ON G.CREATED_BY = H.LOGIN \n";
								strSQL += "	LEFT OUTER JOIN JETL_R_REASON_LOCK I ON G.REASON_LOCK_ID = I.REASON_LOCK_ID \n";
								// First watermark placeholder, sixth in the statement.
								strSQL += "WHERE A.MODIFIED_DATE > ? \n";
								
								strSQL += "UNION ALL\n";

								strSQL += "SELECT B.JOB_ID, B.JOB_NAME, B.COMMAND, B.SCHEDULE, B.COMMENTS\n"; 
								strSQL += "	, RTRIM(CASE WHEN B.FG_ATV = 'N' THEN 'INACTIVE' WHEN A.CREATED_DATE > ? AND A.STATUS = 1 THEN 'WAITING' WHEN A.CREATED_DATE > ? AND A.STATUS = 2 THEN 'RUNNING' WHEN A.CREATED_DATE > ? AND A.STATUS = 3 THEN 'OK' WHEN A.CREATED_DATE > ? AND A.STATUS = '4' THEN 'ERROR' WHEN A.CREATED_DATE > ? AND A.STATUS = '5' THEN 'ERROR_RETRY' WHEN A.STATUS = '6' THEN 'ERROR_EXPECTED' ELSE '' END) STATUS\n";
								strSQL += "	, A.FLG_MANUAL, A.CREATED_BY EXECUTED_BY\n";
								strSQL += "	, (CASE WHEN A.CREATED_BY = 'JETL' THEN 'S' ELSE A.FLG_DEPENDENCY END) FLG_DEPENDENCY, C.FULL_NAME EXECUTED_BY_FULL_NAME, CASE WHEN G.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED, H.MODIFIED_BY LOCKED_BY, H.FULL_NAME LOCKED_BY_FULL_NAME, G.DESCRIPTION_LOCK, I.SHDESC REASON_LOCK, D.SHDESC DATA_LAKE_ZONE_TYPE\n";
								strSQL += "	, E.SHDESC JOB_TYPE, F.SHDESC IMPORTANCE \n"; 
								// Second branch starts from the log table, so jobs with recent run
								// activity are returned even if their definition is unchanged.
								strSQL += "	FROM JETL_E_JOB_LOG A \n";
								strSQL += "	LEFT OUTER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID \n";
								strSQL += "	LEFT OUTER JOIN JETL_T_USER C ON A.CREATED_BY = C.LOGIN \n";
								strSQL += "	LEFT OUTER JOIN JETL_R_DATA_LAKE_ZONE_TYPE D ON B.DATA_LAKE_ZONE_TYPE_ID = D.DATA_LAKE_ZONE_TYPE_ID \n";
								strSQL += "	LEFT OUTER JOIN JETL_R_JOB_TYPE E ON B.JOB_TYPE_ID = E.JOB_TYPE_ID \n";
								strSQL += "	LEFT OUTER JOIN JETL_R_IMPORTANCE F ON B.IMPORTANCE_ID = F.IMPORTANCE_ID\n";
								strSQL += "	LEFT OUTER JOIN JETL_R_OBJECT_TYPE OT ON OT.SHDESC = 'JOB'\n";
								strSQL += "	LEFT OUTER JOIN JETL_T_OBJECT_LOCK G ON A.JOB_ID = G.OBJECT_ID AND G.OBJECT_TYPE_ID = OT.OBJECT_TYPE_ID\n";
								strSQL += "	LEFT OUTER JOIN JETL_T_USER H ON G.CREATED_BY = H.LOGIN \n";
								strSQL += "	LEFT OUTER JOIN JETL_R_REASON_LOCK I ON G.REASON_LOCK_ID = I.REASON_LOCK_ID \n";
								strSQL += "WHERE A.MODIFIED_DATE > ? AND A.FG_ATV = 'S'\n";
								strSQL += "UNION ALL \n";
								strSQL += "SELECT B.JOB_ID, B.JOB_NAME, B.COMMAND, B.SCHEDULE, B.COMMENTS\n"; 
								strSQL += "	, RTRIM(CASE WHEN B.FG_ATV = 'N' THEN 'INACTIVE' WHEN A.CREATED_DATE > ? AND A.STATUS = 1 THEN 'WAITING' WHEN A.CREATED_DATE > ? AND A.STATUS = 2 THEN 'RUNNING' WHEN A.CREATED_DATE > ? AND A.STATUS = 3 THEN 'OK' WHEN A.CREATED_DATE > ? AND A.STATUS = '4' THEN 'ERROR' WHEN A.CREATED_DATE > ? AND A.STATUS = '5' THEN 'ERROR_RETRY' WHEN A.STATUS = '6' THEN 'ERROR_EXPECTED' ELSE '' END) STATUS\n";
								strSQL += "	, A.FLG_MANUAL, A.CREATED_BY EXECUTED_BY\n";
								strSQL += "	, (CASE WHEN A.CREATED_BY = 'JETL' THEN 'S' ELSE A.FLG_DEPENDENCY END) FLG_DEPENDENCY, C.FULL_NAME EXECUTED_BY_FULL_NAME, CASE WHEN G.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED, H.MODIFIED_BY LOCKED_BY, H.FULL_NAME LOCKED_BY_FULL_NAME, G.DESCRIPTION_LOCK, I.SHDESC REASON_LOCK, D.SHDESC DATA_LAKE_ZONE_TYPE\n";
								strSQL += "	, E.SHDESC JOB_TYPE, F.SHDESC IMPORTANCE \n"; 
								// Third branch starts from job locks; the inner join drops locks
								// on other object types.
								strSQL += "	FROM JETL_T_OBJECT_LOCK G \n";
								strSQL += "	INNER JOIN JETL_R_OBJECT_TYPE OT ON OT.SHDESC = 'JOB' AND G.OBJECT_TYPE_ID = OT.OBJECT_TYPE_ID \n";
								strSQL += "	LEFT OUTER JOIN JETL_E_JOB_LOG A use index (IDX_JETL_E_JOB_LOG_007) ON A.JOB_ID = G.OBJECT_ID AND A.FG_ATV = 'S' \n"; 
								strSQL += "	LEFT OUTER JOIN JETL_T_JOB B ON G.OBJECT_ID = B.JOB_ID \n";
								strSQL += "	LEFT OUTER JOIN JETL_T_USER C ON A.CREATED_BY = C.LOGIN \n";
								strSQL += "	LEFT OUTER JOIN JETL_R_DATA_LAKE_ZONE_TYPE D ON B.DATA_LAKE_ZONE_TYPE_ID = D.DATA_LAKE_ZONE_TYPE_ID \n";
								strSQL += "	LEFT OUTER JOIN JETL_R_JOB_TYPE E ON B.JOB_TYPE_ID = E.JOB_TYPE_ID \n";
								strSQL += "	LEFT OUTER JOIN JETL_R_IMPORTANCE F ON B.IMPORTANCE_ID = F.IMPORTANCE_ID\n";
								strSQL += "	LEFT OUTER JOIN JETL_T_USER H ON G.CREATED_BY = H.LOGIN \n";
								strSQL += "	LEFT OUTER JOIN JETL_R_REASON_LOCK I ON G.REASON_LOCK_ID = I.REASON_LOCK_ID \n";
								strSQL += "WHERE G.MODIFIED_DATE > ? \n";
								
								strSQL += "UNION ALL\n";

								strSQL += "SELECT B.JOB_ID, B.JOB_NAME, B.COMMAND, B.SCHEDULE, B.COMMENTS\n"; 
								strSQL += "	, RTRIM(CASE WHEN B.FG_ATV = 'N' THEN 'INACTIVE' WHEN A.CREATED_DATE > ? AND A.STATUS = 1 THEN 'WAITING' WHEN A.CREATED_DATE > ? AND A.STATUS = 2 THEN 'RUNNING' WHEN A.CREATED_DATE > ? AND A.STATUS = 3 THEN 'OK' WHEN A.CREATED_DATE > ? AND A.STATUS = '4' THEN 'ERROR' WHEN A.CREATED_DATE > ? AND A.STATUS = '5' THEN 'ERROR_RETRY' WHEN A.STATUS = '6' THEN 'ERROR_EXPECTED' ELSE '' END) STATUS\n";
								strSQL += "	, A.FLG_MANUAL, A.CREATED_BY EXECUTED_BY\n";
								strSQL += "	, (CASE WHEN A.CREATED_BY = 'JETL' THEN 'S' ELSE A.FLG_DEPENDENCY END) FLG_DEPENDENCY, C.FULL_NAME EXECUTED_BY_FULL_NAME, CASE WHEN G.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED, H.MODIFIED_BY LOCKED_BY, H.FULL_NAME LOCKED_BY_FULL_NAME, G.DESCRIPTION_LOCK, I.SHDESC REASON_LOCK, D.SHDESC DATA_LAKE_ZONE_TYPE\n";
								strSQL += "	, E.SHDESC JOB_TYPE, F.SHDESC IMPORTANCE \n"; 
								// Fourth branch takes the distinct job ids with lock history
								// modified at or after the watermark, so released locks also
								// refresh the cached lock fields. A history id with no job row
								// returns a null JOB_ID and is skipped below.
								strSQL += "	FROM (SELECT OL.OBJECT_ID FROM JETL_H_OBJECT_LOCK OL \n";
								strSQL += "						LEFT OUTER JOIN JETL_R_OBJECT_TYPE OT ON OT.SHDESC = 'JOB'\n";
								strSQL += "						WHERE OL.MODIFIED_DATE >= ? \n";
								strSQL += "						AND OL.OBJECT_TYPE_ID = OT.OBJECT_TYPE_ID \n";
								strSQL += "					 GROUP BY OL.OBJECT_ID) J \n";
								strSQL += "	LEFT OUTER JOIN JETL_E_JOB_LOG A use index (IDX_JETL_E_JOB_LOG_007) ON A.JOB_ID = J.OBJECT_ID AND A.FG_ATV = 'S'  \n"; 
								strSQL += "	LEFT OUTER JOIN JETL_T_JOB B ON J.OBJECT_ID = B.JOB_ID \n";
								strSQL += "	LEFT OUTER JOIN JETL_T_USER C ON A.CREATED_BY = C.LOGIN \n";
								strSQL += "	LEFT OUTER JOIN JETL_R_DATA_LAKE_ZONE_TYPE D ON B.DATA_LAKE_ZONE_TYPE_ID = D.DATA_LAKE_ZONE_TYPE_ID \n";
								strSQL += "	LEFT OUTER JOIN JETL_R_JOB_TYPE E ON B.JOB_TYPE_ID = E.JOB_TYPE_ID \n";
								strSQL += "	LEFT OUTER JOIN JETL_R_IMPORTANCE F ON B.IMPORTANCE_ID = F.IMPORTANCE_ID\n";
								strSQL += "	LEFT OUTER JOIN JETL_R_OBJECT_TYPE OT ON OT.SHDESC = 'JOB'\n";
								strSQL += "	LEFT OUTER JOIN JETL_T_OBJECT_LOCK G ON B.JOB_ID = G.OBJECT_ID AND G.OBJECT_TYPE_ID = OT.OBJECT_TYPE_ID\n";
								strSQL += "	LEFT OUTER JOIN JETL_T_USER H ON G.CREATED_BY = H.LOGIN \n";
								strSQL += "	LEFT OUTER JOIN JETL_R_REASON_LOCK I ON G.REASON_LOCK_ID = I.REASON_LOCK_ID \n";
								
	     						// Placeholders come in four groups of six: five refresh cutoffs
	     						// inside each CASE, then one watermark. That puts cutoffs at 1-5,
	     						// 7-11, 13-17 and 19-23 and the watermark at 6, 12, 18 and 24.
	     						// Adding a condition to any branch shifts every later index.
	     						PreparedStatement pstmtUpdateLogStatus = connSQLUpdateLogStatus.prepareStatement(strSQL);
								// Thirty-second timeout for the status query, three times the
								// config query's.
								pstmtUpdateLogStatus.setQueryTimeout(30);
								
								Calendar calUpdateLogStatus = Calendar.getInstance();
								SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
								
								// Same cutoff rule as the workflow loads: the latest past
								// occurrence of the configured time, today or yesterday.
								if(Integer.parseInt(sdf.format(calUpdateLogStatus.getTime()).toString()) >= Integer.parseInt(strRefreshAutomaticoHoraMinutoUpdateLogStatus)){
									calUpdateLogStatus.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strRefreshAutomaticoHoraMinutoUpdateLogStatus.substring(0,2)));
									calUpdateLogStatus.set(Calendar.MINUTE, Integer.parseInt(strRefreshAutomaticoHoraMinutoUpdateLogStatus.substring(2,4)));
								}else{
									calUpdateLogStatus.add(Calendar.DATE, -1);
									calUpdateLogStatus.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strRefreshAutomaticoHoraMinutoUpdateLogStatus.substring(0,2)));
									calUpdateLogStatus.set(Calendar.MINUTE, Integer.parseInt(strRefreshAutomaticoHoraMinutoUpdateLogStatus.substring(2,4)));
								}	 			
								
								pstmtUpdateLogStatus.setTimestamp(1, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));
								pstmtUpdateLogStatus.setTimestamp(2, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));
								pstmtUpdateLogStatus.setTimestamp(3, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));
								pstmtUpdateLogStatus.setTimestamp(4, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));
								pstmtUpdateLogStatus.setTimestamp(5, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));											
								pstmtUpdateLogStatus.setTimestamp(6, new java.sql.Timestamp(lastUpdateLog));
								pstmtUpdateLogStatus.setTimestamp(7, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));
								pstmtUpdateLogStatus.setTimestamp(8, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));
								pstmtUpdateLogStatus.setTimestamp(9, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));
								pstmtUpdateLogStatus.setTimestamp(10, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));             
								pstmtUpdateLogStatus.setTimestamp(11, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));             	
								pstmtUpdateLogStatus.setTimestamp(12, new java.sql.Timestamp(lastUpdateLog));
								pstmtUpdateLogStatus.setTimestamp(13, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));
								pstmtUpdateLogStatus.setTimestamp(14, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));
								pstmtUpdateLogStatus.setTimestamp(15, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));
								pstmtUpdateLogStatus.setTimestamp(16, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));
								pstmtUpdateLogStatus.setTimestamp(17, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));
								pstmtUpdateLogStatus.setTimestamp(18, new java.sql.Timestamp(lastUpdateLog));
								pstmtUpdateLogStatus.setTimestamp(19, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));          
								pstmtUpdateLogStatus.setTimestamp(20, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));          			
								pstmtUpdateLogStatus.setTimestamp(21, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));          
								pstmtUpdateLogStatus.setTimestamp(22, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));          
								pstmtUpdateLogStatus.setTimestamp(23, new java.sql.Timestamp(calUpdateLogStatus.getTimeInMillis()));
								pstmtUpdateLogStatus.setTimestamp(24, new java.sql.Timestamp(lastUpdateLog));
								
								// The next watermark is taken before the query, at now minus
								// 400000 ms (6 min 40 s). With about three seconds between passes,
								// each window overlaps the previous one by more than six minutes,
								// so a change is reported in many consecutive passes.
								lastUpdateLog = Calendar.getInstance().getTimeInMillis() - 400000L;
								
								rsConexaoUpdateLogStatus = pstmtUpdateLogStatus.executeQuery();
								// Built fresh each pass; it only ever holds jobs already present
								// in mapJobWorkflow.
								LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflowLastTmp = new LinkedHashMap<String, HashMap<String, Object>>();
								while(rsConexaoUpdateLogStatus.next() == true){
									try{
										// The instance lock is held per row, so a getJobWorkflow
										// copy sees each job's fields either all before or all
										// after this row's update.
										synchronized(JiangETLServerJobWorkflowCacheThread.this){
										 // Rows with a null or empty JOB_ID, or for a job not in
										 // the cache, are skipped; the poller never adds jobs, it
										 // only updates cached ones.
										 if(rsConexaoUpdateLogStatus.getString("JOB_ID") != null){
											 if(rsConexaoUpdateLogStatus.getString("JOB_ID").equals("") == false){
												 if(mapJobWorkflow.get(rsConexaoUpdateLogStatus.getString("JOB_ID")) != null){
													 
													 // Null columns are stored as empty strings, except
													 // FLG_LOCKED, which defaults to "N", so consumers
													 // never receive nulls for these keys.
													 mapJobWorkflow.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("STATUS", rsConexaoUpdateLogStatus.getString("STATUS") == null ? "" : rsConexaoUpdateLogStatus.getString("STATUS"));
													 mapJobWorkflow.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("FLG_MANUAL", rsConexaoUpdateLogStatus.getString("FLG_MANUAL") == null ? "" : rsConexaoUpdateLogStatus.getString("FLG_MANUAL"));
													 // EXECUTED_BY prefers the user's full name, then
													 // falls back to the login, then to an empty string.
													 mapJobWorkflow.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("EXECUTED_BY", rsConexaoUpdateLogStatus.getString("EXECUTED_BY_FULL_NAME") == null ? (rsConexaoUpdateLogStatus.getString("EXECUTED_BY") == null ? "" : rsConexaoUpdateLogStatus.getString("EXECUTED_BY")) : rsConexaoUpdateLogStatus.getString("EXECUTED_BY_FULL_NAME"));
													 mapJobWorkflow.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("FLG_DEPENDENCY", rsConexaoUpdateLogStatus.getString("FLG_DEPENDENCY") == null ? "" : rsConexaoUpdateLogStatus.getString("FLG_DEPENDENCY"));               
													 mapJobWorkflow.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("DATA_LAKE_ZONE_TYPE", rsConexaoUpdateLogStatus.getString("DATA_LAKE_ZONE_TYPE") == null ? "" : rsConexaoUpdateLogStatus.getString("DATA_LAKE_ZONE_TYPE"));
													 mapJobWorkflow.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("JOB_TYPE", rsConexaoUpdateLogStatus.getString("JOB_TYPE") == null ? "" : rsConexaoUpdateLogStatus.getString("JOB_TYPE"));
													 mapJobWorkflow.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("FLG_LOCKED", rsConexaoUpdateLogStatus.getString("FLG_LOCKED") == null ? "N" : rsConexaoUpdateLogStatus.getString("FLG_LOCKED"));
													 mapJobWorkflow.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("LOCKED_BY", rsConexaoUpdateLogStatus.getString("LOCKED_BY") == null ? "" : rsConexaoUpdateLogStatus.getString("LOCKED_BY"));
													 mapJobWorkflow.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("LOCKED_BY_FULL_NAME", rsConexaoUpdateLogStatus.getString("LOCKED_BY_FULL_NAME") == null ? "" : rsConexaoUpdateLogStatus.getString("LOCKED_BY_FULL_NAME"));
													 mapJobWorkflow.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("DESCRIPTION_LOCK", rsConexaoUpdateLogStatus.getString("DESCRIPTION_LOCK") == null ? "" : rsConexaoUpdateLogStatus.getString("DESCRIPTION_LOCK"));
													 
													 
													 // The "last" entry is a fresh map per job with the
													 // same fields plus JOB_NAME and IMPORTANCE, which
													 // are not written into the cached entry.
													 mapJobWorkflowLastTmp.put(rsConexaoUpdateLogStatus.getString("JOB_ID"), new HashMap<String, Object>());
													 mapJobWorkflowLastTmp.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("STATUS", rsConexaoUpdateLogStatus.getString("STATUS") == null ? "" : rsConexaoUpdateLogStatus.getString("STATUS"));
													 mapJobWorkflowLastTmp.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("FLG_MANUAL", rsConexaoUpdateLogStatus.getString("FLG_MANUAL") == null ? "" : rsConexaoUpdateLogStatus.getString("FLG_MANUAL"));
													 mapJobWorkflowLastTmp.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("EXECUTED_BY", rsConexaoUpdateLogStatus.getString("EXECUTED_BY_FULL_NAME") == null ? (rsConexaoUpdateLogStatus.getString("EXECUTED_BY") == null ? "" : rsConexaoUpdateLogStatus.getString("EXECUTED_BY")) : rsConexaoUpdateLogStatus.getString("EXECUTED_BY_FULL_NAME"));
													 mapJobWorkflowLastTmp.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("FLG_DEPENDENCY", rsConexaoUpdateLogStatus.getString("FLG_DEPENDENCY") == null ? "" : rsConexaoUpdateLogStatus.getString("FLG_DEPENDENCY"));
													 mapJobWorkflowLastTmp.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("JOB_NAME", rsConexaoUpdateLogStatus.getString("JOB_NAME") == null ? "" : rsConexaoUpdateLogStatus.getString("JOB_NAME"));
													 mapJobWorkflowLastTmp.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("FLG_LOCKED", rsConexaoUpdateLogStatus.getString("FLG_LOCKED") == null ? "N" : rsConexaoUpdateLogStatus.getString("FLG_LOCKED"));
													 mapJobWorkflowLastTmp.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("LOCKED_BY", rsConexaoUpdateLogStatus.getString("LOCKED_BY") == null ? "" : rsConexaoUpdateLogStatus.getString("LOCKED_BY"));
													 mapJobWorkflowLastTmp.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("LOCKED_BY_FULL_NAME", rsConexaoUpdateLogStatus.getString("LOCKED_BY_FULL_NAME") == null ? "" : rsConexaoUpdateLogStatus.getString("LOCKED_BY_FULL_NAME"));               
													 mapJobWorkflowLastTmp.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("DESCRIPTION_LOCK", rsConexaoUpdateLogStatus.getString("DESCRIPTION_LOCK") == null ? "" : rsConexaoUpdateLogStatus.getString("DESCRIPTION_LOCK"));
													 mapJobWorkflowLastTmp.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("DATA_LAKE_ZONE_TYPE", rsConexaoUpdateLogStatus.getString("DATA_LAKE_ZONE_TYPE") == null ? "" : rsConexaoUpdateLogStatus.getString("DATA_LAKE_ZONE_TYPE"));               
													 mapJobWorkflowLastTmp.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("IMPORTANCE", rsConexaoUpdateLogStatus.getString("IMPORTANCE") == null ? "" : rsConexaoUpdateLogStatus.getString("IMPORTANCE"));               
													 mapJobWorkflowLastTmp.get(rsConexaoUpdateLogStatus.getString("JOB_ID")).put("JOB_TYPE", rsConexaoUpdateLogStatus.getString("JOB_TYPE") == null ? "" : rsConexaoUpdateLogStatus.getString("JOB_TYPE"));               
													 
												 }
											 }
										 }
										}
									}catch(Exception ex){
										// A failure on one row is logged and the remaining rows
										// are still processed.
										logger.error(new StringBuilder().append("[JiangETLServerJobWorkflowCacheThread][updateJobLogStatus] Error - ").append(ex.toString()).toString());
									}
								}
								rsConexaoUpdateLogStatus.close();
								pstmtUpdateLogStatus.close();
								// Published by replacing the reference only after all rows are
								// read, so getJobWorkflowLast callers get either the previous map
								// or the complete new one.
								mapJobWorkflowLast = mapJobWorkflowLastTmp;
							}catch(Exception | OutOfMemoryError | NoClassDefFoundError ex){
								// Connection and query failures, including OutOfMemoryError, are
								// logged here; the watermark has already moved forward by then.
								logger.error(new StringBuilder().append("[JiangETLServerJobWorkflowCacheThread][updateJobLogStatus] Error - ").append(ex.toString()).toString());
							}
						}
						// Three-second pause between passes, also taken after the priming pass.
						sleep(3000);
					}catch(Exception | OutOfMemoryError | NoClassDefFoundError ex){
						logger.error(new StringBuilder().append("[JiangETLServerJobWorkflowCacheThread][updateJobLogStatus] Error - ").append(ex.toString()).toString());
					}
					
					try{
						// A garbage collection request follows every pass, whether it succeeded or
						// not.
						runGarbageCollection();
					}catch(Exception | OutOfMemoryError | NoClassDefFoundError ex){
						logger.error(new StringBuilder().append("[JiangETLServerJobWorkflowCacheThread][updateJobLogStatus] Error - ").append(ex.toString()).toString());
					}
					
				}
			}catch(Exception | OutOfMemoryError | NoClassDefFoundError ex){
				// An error escaping the loop sets the stop flag and ends the poller; only a full
				// loadJobWorkflow() starts another.
				logger.error(new StringBuilder().append("[JiangETLServerJobWorkflowCacheThread][updateJobLogStatus] Error - ").append(ex.toString()).toString());
				interrupt();
			}finally{
			}			
		}
					
		/**
		 * Overrides Thread.interrupt so it only sets the stop flag. A sleep or query in progress
		 * is not cut short, so the poller exits after finishing its current pass.
		 */
		@Override
		public void interrupt(){
			blnInterrupt = true;
		}
		 
		/**
		 * Requests a collection twice, through Runtime and through the memory MXBean; both are
		 * requests the JVM may ignore.
		 */
		public void runGarbageCollection(){
			Runtime r = Runtime.getRuntime();
			r.gc();
			try{
				MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
				memoryBean.gc();									
			}catch(Exception ex){
				logger.error(new StringBuilder().append("Error - ").append(ex.toString()).toString());
			}					
		}
		
	}
	
	/**
	 * Deep copy by serialization under the map's own lock, giving callers a consistent snapshot
	 * they can change.
	 */
	public LinkedHashMap<String, LinkedList<JiangNode>> getMenuCache() {
		synchronized(mapMenuCache){
			return SerializationUtils.clone(mapMenuCache);
		}
	}
	
	/**
	 * Starts a menu rebuild thread and returns at once; callers that need the result must join
	 * thrLoadMenu, as run() does. The rebuild restarts the job search load, then loads each menu
	 * section and overwrites its key. Keys not rewritten stay, except job-group keys, which are
	 * pruned.
	 */
	public void reloadMenu(boolean blnBackground) throws Exception{
		thrLoadMenu = new Thread(new Runnable() {
			public void run() {
				try{   
					// Starts the job search refresh on its own thread without waiting for it.
					loadJobSearchCache();
					
					logger.info("Loading JETL Menu...");
					
			        // Each section loader builds a placeholder parent node of one JiangNodeType
			        // with an empty item, asks JiangETLMenuProvider for its children, and stores
			        // them under the section key; the loaders below follow the same pattern.
			        Thread thrLoadMenuRoot = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.root);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:ROOT", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuRoot.setName("thrLoadMenuRoot");
			        
			        Thread thrLoadMenuFolder = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folder);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:FOLDER", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuFolder.setName("thrLoadMenuFolder");			        
			        
			        Thread thrLoadMenuLeaf = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.leaf);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:LEAF", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuLeaf.setName("thrLoadMenuLeaf");			        
			        
			        // Job section: stores the group list under JETL:MENU:JOB, then loads the
			        // contents of every group in parallel with at most 20 ThreadJobMenuCache
			        // workers. Each result is stored under the group's own key, and finally the
			        // keys of groups no longer listed are pruned.
			        Thread thrLoadMenuFolderJob = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderJob);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:JOB", mapJiangNodeTmp);
		        			}    
		        			
		        			// Keys expected for the current groups, used by the pruning step
		        			// below.
		        			LinkedList<String> mapJiangNodeGroupTmp = new LinkedList<String>();
		        			
							int maxThreadCount = 20;    
							boolean blnInExecution = true;
							boolean blnSkip = false;
							
				    		ArrayList<ThreadJobMenuCache> arrThreadJobMenuCacheFull = new ArrayList<ThreadJobMenuCache>();
				    		for(int countNode = 0; countNode < mapJiangNodeTmp.size(); countNode++){
				    			// Builds the key for a group from the value of its JiangComboItem;
				    			// a group whose value is 12 gets "JETL:MENU:JOB:12".
				    			mapJiangNodeGroupTmp.add(new StringBuilder().append("JETL:MENU:JOB:").append(((JiangComboItem)mapJiangNodeTmp.get(countNode).getUserObject()).getValue()).toString());
				    			logger.info(new StringBuilder().append("Loading ThreadJobCacheMenu[").append(mapJiangNodeTmp.get(countNode)).append("]...").toString());
				    			blnSkip = false;
				    			// The first 20 groups each get a worker immediately; a 21st group
				    			// waits in the branch below for a free slot.
				    			if(arrThreadJobMenuCacheFull.size() < maxThreadCount){
									try{
										ThreadJobMenuCache thrLoadMenuFolderJobTmp = new ThreadJobMenuCache();										
										thrLoadMenuFolderJobTmp.setNodeParent(mapJiangNodeTmp.get(countNode));
										thrLoadMenuFolderJobTmp.setName(new StringBuilder().append("ThreadJobLoadMenuFolderCache_").append(mapJiangNodeTmp.get(countNode)).toString());
										thrLoadMenuFolderJobTmp.start();
										arrThreadJobMenuCacheFull.add(thrLoadMenuFolderJobTmp);
									}catch(Exception ex){
										logger.error(new StringBuilder().append("Error - ").append(ex.toString()).toString());
									}				    					
				    			}else{
				    				// Wait for a finished worker and reuse its slot
				    				while(blnSkip == false){
				    					// Scans the workers without pausing until one has
				    					// finished, saves its nodes under its group key, then
				    					// reuses that slot for the current group.
				    					for(int countThreadWorkflow = 0; countThreadWorkflow < arrThreadJobMenuCacheFull.size(); countThreadWorkflow++){
				    						ThreadJobMenuCache tmpThreadJobMenuCache = arrThreadJobMenuCacheFull.get(countThreadWorkflow);
				    						if(tmpThreadJobMenuCache.isAlive() == false){
												synchronized(mapMenuCache){
													mapMenuCache.put(new StringBuilder().append("JETL:MENU:JOB:").append(((JiangComboItem)tmpThreadJobMenuCache.getNodeParent().getUserObject()).getValue()).toString(), tmpThreadJobMenuCache.getNodes());
												}												
												
					    						try{
													ThreadJobMenuCache thrLoadMenuFolderJobTmp = new ThreadJobMenuCache();
					    							thrLoadMenuFolderJobTmp.setNodeParent(mapJiangNodeTmp.get(countNode));
					    							thrLoadMenuFolderJobTmp.setName(new StringBuilder().append("ThreadJobLoadMenuFolderCache_").append(mapJiangNodeTmp.get(countNode)).toString());
					    							thrLoadMenuFolderJobTmp.start();
					    							arrThreadJobMenuCacheFull.set(countThreadWorkflow, thrLoadMenuFolderJobTmp);
					    						}catch(Exception ex){
					    							logger.error(new StringBuilder().append("Error - ").append(ex.toString()).toString());
					    						}
					    						blnSkip = true;
					    						break;
				    						}
				    					}
				    				}
				    			}
				    		}			        		
			        		
							// Waits in one-second steps until all workers have finished, storing
							// the result of each finished worker on every scan, so workers still
							// holding a slot at the end have their results saved.
							while(blnInExecution == true){
								blnInExecution = false;
								for(ThreadJobMenuCache tmpThreadJobMenuCache : arrThreadJobMenuCacheFull){
									if(tmpThreadJobMenuCache.isAlive() == false){
										synchronized(mapMenuCache){
											mapMenuCache.put(new StringBuilder().append("JETL:MENU:JOB:").append(((JiangComboItem)tmpThreadJobMenuCache.getNodeParent().getUserObject()).getValue()).toString(), tmpThreadJobMenuCache.getNodes());
										}												
									}else{
										blnInExecution = true;
									}
								}
								SleepUtils sleepUtils = new SleepUtils();
								sleepUtils.sleep(1000);
							}
							
							//Remove groups that no longer exist
							synchronized(mapMenuCache){
								// Iterator.remove on the key set deletes the whole entry. The scan
								// runs under the map lock, so menu readers wait for it.
								try{
									Iterator<String> itMenuCacheTmp = mapMenuCache.keySet().iterator();
									String nodeParentTmp = "";
									while(itMenuCacheTmp.hasNext() == true){
										nodeParentTmp = itMenuCacheTmp.next();
										if(nodeParentTmp.startsWith("JETL:MENU:JOB:") == true){
											if(mapJiangNodeGroupTmp.contains(nodeParentTmp) == false){
												try{
													itMenuCacheTmp.remove();
												}catch(Exception ex){
													// A failed removal is retried once after ten
													// seconds, with the map lock still held.
													logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
													logger.info("Retry after 10 seconds");
													SleepUtils sleepUtils = new SleepUtils();
													sleepUtils.sleep(10000);
													itMenuCacheTmp.remove();
													logger.info("ok after retry");
												}											
											}
										}
									}
								}catch(Exception ex){
									// If the scan itself fails, it is repeated from a fresh
									// iterator after ten seconds, still holding the map lock.
									logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
									logger.info("Retry after 10 seconds");
									SleepUtils sleepUtils = new SleepUtils();
									sleepUtils.sleep(10000);
									Iterator<String> itMenuCacheTmp = mapMenuCache.keySet().iterator();
									String nodeParentTmp = "";
									while(itMenuCacheTmp.hasNext() == true){
										nodeParentTmp = itMenuCacheTmp.next();
										if(nodeParentTmp.startsWith("JETL:MENU:JOB:") == true){
											if(mapJiangNodeGroupTmp.contains(nodeParentTmp) == false){
												try{
													itMenuCacheTmp.remove();
												}catch(Exception ex2){
													logger.error(JiangUtilsV2.messageFormat("1.32", ex2.toString()));
													logger.info("Retry after 10 seconds");
													sleepUtils.sleep(10000);
													itMenuCacheTmp.remove();
													logger.info("ok after retry");
												}												
											}
										}
									}
									logger.info("ok after retry");
								}								
							}
			        	}
			        });	        				        	
			        thrLoadMenuFolderJob.setName("thrLoadMenuFolderJob");	        
			        
			        Thread thrLoadMenuETL = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderETL);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:ETL", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuETL.setName("thrLoadMenuETL");	        
			        
			        Thread thrLoadMenuExport = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderExport);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:EXPORT", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuExport.setName("thrLoadMenuExport");	        
			        
			        Thread thrLoadMenuTransmission = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderTransmission);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:TRANSMISSION", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuTransmission.setName("thrLoadMenuTransmission");	        
			        
			        Thread thrLoadMenuMail = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderMail);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:MAIL", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuMail.setName("thrLoadMenuMail");	        
			        
			        Thread thrLoadMenuConnection = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderConnection);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:CONNECTION", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuConnection.setName("thrLoadMenuConnection");	        
			        
			        Thread thrLoadMenuLoader = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderLoader);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:LOADER", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuLoader.setName("thrLoadMenuLoader");	        
			        
			        // Job groups also get their own list under JETL:MENU:JOB_GROUP, separate from
			        // the per-group job lists built by the job section.
			        Thread thrLoadMenuJobGroup = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderJobGroup);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:JOB_GROUP", mapJiangNodeTmp);
		        			}		
			        	}
			        });	        				        	
			        thrLoadMenuJobGroup.setName("thrLoadMenuJobGroup");	
			        
			        Thread thrLoadMenuTableau = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderTableau);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:TABLEAU", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuTableau.setName("thrLoadMenuTableau");	        
			        
			        Thread thrLoadMenuGoogleAnalytics = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderGoogleAnalytics);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:GOOGLE_ANALYTICS", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuGoogleAnalytics.setName("thrLoadMenuGoogleAnalytics");	        
			        
			        Thread thrLoadMenuSharePoint = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderSharepoint);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:SHAREPOINT", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuSharePoint.setName("thrLoadMenuSharePoint");	        
			        
			        Thread thrLoadMenuCleanup = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderCleanup);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:CLEANUP", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuCleanup.setName("thrLoadMenuCleanup");	        
			        
			        Thread thrLoadMenuSqoop = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderSqoop);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:SQOOP", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuSqoop.setName("thrLoadMenuSqoop");	        
			        
			        Thread thrLoadMenuSpark = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderSpark);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:SPARK", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuSpark.setName("thrLoadMenuSpark");	       
			        
			        Thread thrLoadMenuBrowser = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderBrowser);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:BROWSER", mapJiangNodeTmp);
		        			}		
			        	}
			        });	        				        	
			        thrLoadMenuBrowser.setName("thrLoadMenuBrowser");	
			        
			        Thread thrLoadMenuDeploy = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderDeploy);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:DEPLOY", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuDeploy.setName("thrLoadMenuDeploy");	
			        
			        Thread thrLoadMenuOSCommand = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderOSCommand);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:OS_COMMAND", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuOSCommand.setName("thrLoadMenuOSCommand");	
			        
			        Thread thrLoadMenuRestAPI = new Thread(new Runnable() {
			        	public void run() {
							JiangNode nodeParent = new JiangNode(new JiangComboItem("", ""), JiangNodeType.folderRestAPI);
							JiangETLMenuProvider jiangETLMenuProvider = new JiangETLMenuProvider();
							LinkedList<JiangNode> mapJiangNodeTmp = jiangETLMenuProvider.loadChilds(nodeParent, "");
		        			synchronized(mapMenuCache){
		        				mapMenuCache.put("JETL:MENU:REST_API", mapJiangNodeTmp);
		        			}							
			        	}
			        });	        				        	
			        thrLoadMenuRestAPI.setName("thrLoadMenuRestAPI");	        			        
			        
			        // Sections load one after another: each loader thread is started and joined
			        // before the next. So the job section's group workers all finish before the
			        // ETL section starts, and an exception from a join skips the remaining
			        // sections.
			        thrLoadMenuRoot.start();
			        thrLoadMenuRoot.join();
			        thrLoadMenuFolder.start();
			        thrLoadMenuFolder.join();
			        thrLoadMenuLeaf.start();
			        thrLoadMenuLeaf.join();	
			        thrLoadMenuFolderJob.start();
			        thrLoadMenuFolderJob.join();			        
			        thrLoadMenuETL.start();
			        thrLoadMenuETL.join();
			        thrLoadMenuExport.start();
			        thrLoadMenuExport.join();
			        thrLoadMenuTransmission.start();
			        thrLoadMenuTransmission.join();
			        thrLoadMenuMail.start();
			        thrLoadMenuMail.join();
			        thrLoadMenuConnection.start();
			        thrLoadMenuConnection.join();
			        thrLoadMenuLoader.start();
			        thrLoadMenuLoader.join();
			        thrLoadMenuJobGroup.start();
			        thrLoadMenuJobGroup.join();
			        thrLoadMenuTableau.start();
			        thrLoadMenuTableau.join();
			        thrLoadMenuGoogleAnalytics.start();
			        thrLoadMenuGoogleAnalytics.join();
			        thrLoadMenuSharePoint.start();
			        thrLoadMenuSharePoint.join();
			        thrLoadMenuCleanup.start();
			        thrLoadMenuCleanup.join();
			        thrLoadMenuSqoop.start();
			        thrLoadMenuSqoop.join();
			        thrLoadMenuSpark.start();
			        thrLoadMenuSpark.join();	
			        thrLoadMenuBrowser.start();
			        thrLoadMenuBrowser.join();
			        thrLoadMenuDeploy.start();
			        thrLoadMenuDeploy.join();
			        thrLoadMenuOSCommand.start();
			        thrLoadMenuOSCommand.join();	    
			        thrLoadMenuRestAPI.start();
			        thrLoadMenuRestAPI.join();
					
					logger.info("JETL Menu was loaded with sucessfully !!!");
				}catch(Exception ex){
					logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				}
			}
		});
		thrLoadMenu.setName("ThrCacheMenu");
		thrLoadMenu.start();
	}
		
	/**
	 * Replaces the job search loader. A live previous loader is flagged to stop, so it discards
	 * its lists without publishing; then a new loader is started and this method returns.
	 */
	public void loadJobSearchCache() throws Exception{ 
		try{		
			if(thrJobSearchCache != null){
				if(thrJobSearchCache.isAlive() == true){
					thrJobSearchCache.interrupt();
				}
			}
		}catch(Exception ex){
			logger.error(new StringBuilder().append("Error - ").append(ex.toString()).toString());
		}finally{
		}		
		
		try{			
			if(thrJobSearchCache != null){
				if(thrJobSearchCache.isAlive() == true){
					thrJobSearchCache.interrupt();
				}
			}			

			thrJobSearchCache = new ThreadJobSearchCache();
			thrJobSearchCache.setName("thrJobSearchCache");			
			thrJobSearchCache.start();						
		}catch(Exception ex){
			logger.error(new StringBuilder().append("Error - ").append(ex.toString()).toString());
		}		
	}
	
	/**
	 * Returns the live array reference. Loaders publish a new array rather than filling the old
	 * one, so a returned array is not changed afterwards.
	 */
	public Object[][] getListaJobsSearchCache(){
		return this.objListaJobsSearchCache;
	}	
	
	/**
	 * Loads id, name, group and type for every job and publishes them as a new search array,
	 * unless it is flagged to stop first.
	 */
	private class ThreadJobSearchCache extends Thread {
		
		boolean blnInterrupt = false;		
		
		public ThreadJobSearchCache() throws SQLException{
			blnInterrupt = false;
		}
		
		@Override
		public void run(){
            try {
                // Loads the job list used by the job search
    			try(Connection connSQLJobsSearchCache = jUtilsV2.getConnection(0, mapConnection, JiangETLServerJobWorkflow.strHomeDir, Integer.MIN_VALUE, false, true)){
    				connSQLJobsSearchCache.setAutoCommit(false);
    				Statement stmtJobsSearchCache = connSQLJobsSearchCache.createStatement();
    				
    				// The inner joins leave out any job without a matching group or type row; rows
    				// arrive sorted by job name.
    				String strSQL = "SELECT A.JOB_ID, A.JOB_NAME, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID INNER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID ";
    				strSQL += " ORDER BY A.JOB_NAME";
    				ResultSet rsConexaoJobsSearchCache = stmtJobsSearchCache.executeQuery(strSQL);

    	    		ArrayList<String> arrTbllistaJobId = new ArrayList<String>();
    	    		ArrayList<String> arrTbllistaJobName = new ArrayList<String>();
    	    		ArrayList<String> arrTbllistaJobGroup = new ArrayList<String>();
    	    		ArrayList<String> arrTbllistaJobType = new ArrayList<String>();

        			// Stops reading rows once flagged; the partial lists are then discarded by the
        			// check before publishing.
        			while(rsConexaoJobsSearchCache.next() == true && blnInterrupt == false){
        				arrTbllistaJobId.add(rsConexaoJobsSearchCache.getString("JOB_ID"));
        				arrTbllistaJobName.add(rsConexaoJobsSearchCache.getString("JOB_NAME"));
        				arrTbllistaJobGroup.add(rsConexaoJobsSearchCache.getString("JOB_GROUP"));
        				arrTbllistaJobType.add(rsConexaoJobsSearchCache.getString("JOB_TYPE"));
        			}
        			rsConexaoJobsSearchCache.close();rsConexaoJobsSearchCache=null;
        			stmtJobsSearchCache.close();stmtJobsSearchCache=null;
        			
        			// The array is sized from the name list, which has one entry per row read, so
        			// the four lists always line up.
        			Object objListaJobs[][] = new Object[arrTbllistaJobName.size()][3];
        			for(int contadorItem = 0; contadorItem < arrTbllistaJobName.size() && blnInterrupt == false; contadorItem++){
        				objListaJobs[contadorItem][0] = new JiangComboItem(arrTbllistaJobName.get(contadorItem), arrTbllistaJobId.get(contadorItem));
        				objListaJobs[contadorItem][1] = arrTbllistaJobGroup.get(contadorItem);
        				objListaJobs[contadorItem][2] = arrTbllistaJobType.get(contadorItem);
        			}
        			
        			if(blnInterrupt == false){
	        			// This lock is the loader thread itself, not the cache instance; the
	        			// volatile field is what makes the new array visible to
	        			// getListaJobsSearchCache.
	        			synchronized(this){
	        				objListaJobsSearchCache = objListaJobs;
	        			}	        				
        			}

    			}catch(Exception ex){
    				logger.error(new StringBuilder().append("[ThreadListaJobsSearchCache] Error - ").append(ex.toString()).toString());
    			}
            } catch (Exception ex) {
            	interrupt();
            }
		}
		
		/**
		 * Only sets the stop flag; a running query is not cut short.
		 */
		@Override
		public void interrupt(){
			blnInterrupt = true;
		}
		
	}		
	
	/**
	 * Replaces the system monitor the same way as the change monitors. The new monitor's
	 * constructor runs a database query on the calling thread before start().
	 */
	public void startSystemMonitor() {
		try{		
			if(thrSystemMonitor != null){
				if(thrSystemMonitor.isAlive() == true){
					thrSystemMonitor.interrupt();
				}
			}
		}catch(Exception ex){
			logger.error(new StringBuilder().append("[startSystemMonitor] Error - ").append(ex.toString()).toString());
		}finally{
		}		
		
		try{			
			if(thrSystemMonitor != null){
				if(thrSystemMonitor.isAlive() == true){
					thrSystemMonitor.interrupt();
				}
			}			

			thrSystemMonitor = new ThreadSystemMonitor();
			thrSystemMonitor.setName("thrSystemMonitor");			
			thrSystemMonitor.start();						
		}catch(Exception ex){
			logger.error(new StringBuilder().append("[startSystemMonitor] Error - ").append(ex.toString()).toString());
		}finally{
		}
	}	
	
	/**
	 * Collects host and JVM statistics through SensorsMonitorUtils at the configured interval and
	 * inserts one JETL_T_SYSTEM_MONITOR row per statistic. Descriptive values that have not
	 * changed since the last stored row are skipped.
	 */
	private class ThreadSystemMonitor extends Thread {
		
		boolean blnInterrupt = false;
	    /**
	     * Maps monitor type SHDESC to id text; it is loaded once in the constructor and supplies
	     * the type id of every insert.
	     */
	    LinkedHashMap<String, String> mapSystemMonitorType = new LinkedHashMap<String, String>();
		String strSQLSystemMonitor = "";
	    Statement stmtSQLSystemMonitor = null;
	    ResultSet rsSQLSystemMonitor = null;
	    PreparedStatement pstmtSQLSystemMonitor = null;
		
		/**
		 * Runs on the thread that creates the monitor. If the type list cannot be loaded, the stop
		 * flag is set and run() returns without collecting.
		 */
		public ThreadSystemMonitor(){
			blnInterrupt = false;
						
			try(Connection connSQLSystemMonitor = DriverManager.getConnection(mapConnection.get("string-conexao"), mapConnection.get("usuario"), mapConnection.get("senha"))){
				strSQLSystemMonitor = "SELECT SYSTEM_MONITOR_TYPE_ID, SHDESC FROM JETL_R_SYSTEM_MONITOR_TYPE ORDER BY SYSTEM_MONITOR_TYPE_ID";
				stmtSQLSystemMonitor = connSQLSystemMonitor.createStatement();
				rsSQLSystemMonitor = stmtSQLSystemMonitor.executeQuery(strSQLSystemMonitor);
				while(rsSQLSystemMonitor.next() == true){
					mapSystemMonitorType.put(rsSQLSystemMonitor.getString("SHDESC"), rsSQLSystemMonitor.getString("SYSTEM_MONITOR_TYPE_ID"));
				}
				rsSQLSystemMonitor.close();rsSQLSystemMonitor=null;
				stmtSQLSystemMonitor.close();stmtSQLSystemMonitor=null;
			}catch(Exception ex){
				logger.error(new StringBuilder().append("[ThreadSystemMonitor] Error - ").append(ex.toString()).toString());
				interrupt();
			}
		}
		
		@Override
		public void run(){
			try{					
				while(blnInterrupt == false){
					
					// A zero or negative interval skips collection, but the loop still sleeps at
					// least one second per turn.
					if(intIntervalSystemMonitorCollection > 0){
						try (Connection connSQLSystemMonitor = DriverManager.getConnection(mapConnection.get("string-conexao"), mapConnection.get("usuario"), mapConnection.get("senha"))){
							connSQLSystemMonitor.setAutoCommit(false);
							
							strSQLSystemMonitor = "INSERT INTO JETL_T_SYSTEM_MONITOR (COLLECT_DATE, SYSTEM_MONITOR_TYPE_ID, SYSTEM_MONITOR_STATISTICS, CREATED_BY, CREATED_DATE, MODIFIED_BY, MODIFIED_DATE, NODE_ID) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
							// One prepared insert is reused for every statistic in this pass, and
							// each row is committed on its own.
							pstmtSQLSystemMonitor = connSQLSystemMonitor.prepareStatement(strSQLSystemMonitor);								
							
							// getMapStatistics maps collection timestamp text to a map of
							// statistic names and values.
							SensorsMonitorUtils sensorsMonitorUtils = new SensorsMonitorUtils(logger);
							sensorsMonitorUtils.collectStatistics();
							
							LinkedHashMap<String, LinkedHashMap<String, String>> mapSensorsMonitor = sensorsMonitorUtils.getMapStatistics();
							boolean blnSensorsMonitorFound = false; 
							
							for(String keySystemMonitor : mapSensorsMonitor.keySet()){
								
								LinkedHashMap<String, String> mapSensorsMonitorTmp = mapSensorsMonitor.get(keySystemMonitor);
								
								// A key not in "yyyy-MM-dd HH:mm:ss" form throws here and abandons
								// the rest of the pass; rows already committed stay.
								java.sql.Timestamp tsCollectDate = new java.sql.Timestamp(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(keySystemMonitor).getTime());
								
								for(String keySystemMonitorTmp : mapSensorsMonitorTmp.keySet()){
									// Boot time, processor name and OS version each look up the
									// row with the highest PSEQ for their type and compare its
									// text. The flag is reset first, so a missing earlier row
									// counts as a change.
									if(keySystemMonitorTmp.equals("os-booted") == true){
										// Only stored when it differs from the last recorded value
										blnSensorsMonitorFound = false;
										strSQLSystemMonitor = "SELECT PSEQ, SYSTEM_MONITOR_STATISTICS FROM JETL_T_SYSTEM_MONITOR A LEFT OUTER JOIN JETL_R_SYSTEM_MONITOR_TYPE B ON A.SYSTEM_MONITOR_TYPE_ID = B.SYSTEM_MONITOR_TYPE_ID WHERE B.SHDESC = 'OS_BOOTED' ORDER BY PSEQ DESC LIMIT 1";
										stmtSQLSystemMonitor = connSQLSystemMonitor.createStatement();
										rsSQLSystemMonitor = stmtSQLSystemMonitor.executeQuery(strSQLSystemMonitor);
										if(rsSQLSystemMonitor.next() == true){
											if(rsSQLSystemMonitor.getString("SYSTEM_MONITOR_STATISTICS").equals(mapSensorsMonitorTmp.get(keySystemMonitorTmp)) == true){
												blnSensorsMonitorFound = true;
											}
										}   				
										rsSQLSystemMonitor.close();rsSQLSystemMonitor=null;
										stmtSQLSystemMonitor.close();stmtSQLSystemMonitor=null;
										if(blnSensorsMonitorFound == false){
											pstmtSQLSystemMonitor.setTimestamp(1, tsCollectDate);
											pstmtSQLSystemMonitor.setInt(2, Integer.valueOf(mapSystemMonitorType.get("OS_BOOTED")));
											pstmtSQLSystemMonitor.setString(3, mapSensorsMonitorTmp.get(keySystemMonitorTmp));
											pstmtSQLSystemMonitor.setString(4, "JETL");
											pstmtSQLSystemMonitor.setTimestamp(5, new Timestamp(Calendar.getInstance().getTime().getTime()));
											pstmtSQLSystemMonitor.setString(6, "JETL");
											pstmtSQLSystemMonitor.setTimestamp(7, new Timestamp(Calendar.getInstance().getTime().getTime()));
											pstmtSQLSystemMonitor.setInt(8, intNodeID);
											pstmtSQLSystemMonitor.executeUpdate();
											connSQLSystemMonitor.commit();
										}
									}else if(keySystemMonitorTmp.equals("processor-name") == true){
										blnSensorsMonitorFound = false;
										strSQLSystemMonitor = "SELECT PSEQ, SYSTEM_MONITOR_STATISTICS FROM JETL_T_SYSTEM_MONITOR A LEFT OUTER JOIN JETL_R_SYSTEM_MONITOR_TYPE B ON A.SYSTEM_MONITOR_TYPE_ID = B.SYSTEM_MONITOR_TYPE_ID WHERE B.SHDESC = 'PROCESSOR_NAME' ORDER BY PSEQ DESC LIMIT 1";
										stmtSQLSystemMonitor = connSQLSystemMonitor.createStatement();
										rsSQLSystemMonitor = stmtSQLSystemMonitor.executeQuery(strSQLSystemMonitor);
										if(rsSQLSystemMonitor.next() == true){
											if(rsSQLSystemMonitor.getString("SYSTEM_MONITOR_STATISTICS").equals(mapSensorsMonitorTmp.get(keySystemMonitorTmp)) == true){
												blnSensorsMonitorFound = true;
											}
										}   				
										rsSQLSystemMonitor.close();rsSQLSystemMonitor=null;
										stmtSQLSystemMonitor.close();stmtSQLSystemMonitor=null;
										if(blnSensorsMonitorFound == false){
											pstmtSQLSystemMonitor.setTimestamp(1, tsCollectDate);
											pstmtSQLSystemMonitor.setInt(2, Integer.valueOf(mapSystemMonitorType.get("PROCESSOR_NAME")));
											pstmtSQLSystemMonitor.setString(3, mapSensorsMonitorTmp.get(keySystemMonitorTmp));
											pstmtSQLSystemMonitor.setString(4, "JETL");
											pstmtSQLSystemMonitor.setTimestamp(5, new Timestamp(Calendar.getInstance().getTime().getTime()));
											pstmtSQLSystemMonitor.setString(6, "JETL");
											pstmtSQLSystemMonitor.setTimestamp(7, new Timestamp(Calendar.getInstance().getTime().getTime()));
											pstmtSQLSystemMonitor.setInt(8, intNodeID);
											pstmtSQLSystemMonitor.executeUpdate();
											connSQLSystemMonitor.commit();
										}
									}else if(keySystemMonitorTmp.equals("os-version") == true){
										blnSensorsMonitorFound = false;
										strSQLSystemMonitor = "SELECT PSEQ, SYSTEM_MONITOR_STATISTICS FROM JETL_T_SYSTEM_MONITOR A LEFT OUTER JOIN JETL_R_SYSTEM_MONITOR_TYPE B ON A.SYSTEM_MONITOR_TYPE_ID = B.SYSTEM_MONITOR_TYPE_ID WHERE B.SHDESC = 'OS_VERSION' ORDER BY PSEQ DESC LIMIT 1";
										stmtSQLSystemMonitor = connSQLSystemMonitor.createStatement();
										rsSQLSystemMonitor = stmtSQLSystemMonitor.executeQuery(strSQLSystemMonitor);
										if(rsSQLSystemMonitor.next() == true){
											if(rsSQLSystemMonitor.getString("SYSTEM_MONITOR_STATISTICS").equals(mapSensorsMonitorTmp.get(keySystemMonitorTmp)) == true){
												blnSensorsMonitorFound = true;
											}
										}   				
										rsSQLSystemMonitor.close();rsSQLSystemMonitor=null;
										stmtSQLSystemMonitor.close();stmtSQLSystemMonitor=null;
										if(blnSensorsMonitorFound == false){
											pstmtSQLSystemMonitor.setTimestamp(1, tsCollectDate);
											pstmtSQLSystemMonitor.setInt(2, Integer.valueOf(mapSystemMonitorType.get("OS_VERSION")));
											pstmtSQLSystemMonitor.setString(3, mapSensorsMonitorTmp.get(keySystemMonitorTmp));
											pstmtSQLSystemMonitor.setString(4, "JETL");
											pstmtSQLSystemMonitor.setTimestamp(5, new Timestamp(Calendar.getInstance().getTime().getTime()));
											pstmtSQLSystemMonitor.setString(6, "JETL");
											pstmtSQLSystemMonitor.setTimestamp(7, new Timestamp(Calendar.getInstance().getTime().getTime()));
											pstmtSQLSystemMonitor.setInt(8, intNodeID);
											pstmtSQLSystemMonitor.executeUpdate();
											connSQLSystemMonitor.commit();
										}
									}else if(keySystemMonitorTmp.equals("os-uptime") == true){
										pstmtSQLSystemMonitor.setTimestamp(1, tsCollectDate);
										pstmtSQLSystemMonitor.setInt(2, Integer.valueOf(mapSystemMonitorType.get("OS_UPTIME")));
										pstmtSQLSystemMonitor.setString(3, mapSensorsMonitorTmp.get(keySystemMonitorTmp));
										pstmtSQLSystemMonitor.setString(4, "JETL");
										pstmtSQLSystemMonitor.setTimestamp(5, new Timestamp(Calendar.getInstance().getTime().getTime()));
										pstmtSQLSystemMonitor.setString(6, "JETL");
										pstmtSQLSystemMonitor.setTimestamp(7, new Timestamp(Calendar.getInstance().getTime().getTime()));
										pstmtSQLSystemMonitor.setInt(8, intNodeID);
										pstmtSQLSystemMonitor.executeUpdate();
										connSQLSystemMonitor.commit();
									}else if(keySystemMonitorTmp.equals("processor-cpu-statistics") == true){
										pstmtSQLSystemMonitor.setTimestamp(1, tsCollectDate);
										pstmtSQLSystemMonitor.setInt(2, Integer.valueOf(mapSystemMonitorType.get("PROCESSOR_CPU_STATISTICS")));
										pstmtSQLSystemMonitor.setString(3, mapSensorsMonitorTmp.get(keySystemMonitorTmp));
										pstmtSQLSystemMonitor.setString(4, "JETL");
										pstmtSQLSystemMonitor.setTimestamp(5, new Timestamp(Calendar.getInstance().getTime().getTime()));
										pstmtSQLSystemMonitor.setString(6, "JETL");
										pstmtSQLSystemMonitor.setTimestamp(7, new Timestamp(Calendar.getInstance().getTime().getTime()));
										pstmtSQLSystemMonitor.setInt(8, intNodeID);
										pstmtSQLSystemMonitor.executeUpdate();
										connSQLSystemMonitor.commit();
									}else if(keySystemMonitorTmp.equals("memory-physical") == true){
										pstmtSQLSystemMonitor.setTimestamp(1, tsCollectDate);
										pstmtSQLSystemMonitor.setInt(2, Integer.valueOf(mapSystemMonitorType.get("MEMORY_PHYSICAL")));
										pstmtSQLSystemMonitor.setString(3, mapSensorsMonitorTmp.get(keySystemMonitorTmp));
										pstmtSQLSystemMonitor.setString(4, "JETL");
										pstmtSQLSystemMonitor.setTimestamp(5, new Timestamp(Calendar.getInstance().getTime().getTime()));
										pstmtSQLSystemMonitor.setString(6, "JETL");
										pstmtSQLSystemMonitor.setTimestamp(7, new Timestamp(Calendar.getInstance().getTime().getTime()));
										pstmtSQLSystemMonitor.setInt(8, intNodeID);
										pstmtSQLSystemMonitor.executeUpdate();
										connSQLSystemMonitor.commit();
									}else if(keySystemMonitorTmp.startsWith("filesystem-statistics") == true){
										pstmtSQLSystemMonitor.setTimestamp(1, tsCollectDate);
										pstmtSQLSystemMonitor.setInt(2, Integer.valueOf(mapSystemMonitorType.get("FILESYSTEM_STATISTICS")));
										pstmtSQLSystemMonitor.setString(3, mapSensorsMonitorTmp.get(keySystemMonitorTmp));
										pstmtSQLSystemMonitor.setString(4, "JETL");
										pstmtSQLSystemMonitor.setTimestamp(5, new Timestamp(Calendar.getInstance().getTime().getTime()));
										pstmtSQLSystemMonitor.setString(6, "JETL");
										pstmtSQLSystemMonitor.setTimestamp(7, new Timestamp(Calendar.getInstance().getTime().getTime()));
										pstmtSQLSystemMonitor.setInt(8, intNodeID);
										pstmtSQLSystemMonitor.executeUpdate();
										connSQLSystemMonitor.commit();
									}else if(keySystemMonitorTmp.startsWith("jvm-heap-statistics") == true){
										pstmtSQLSystemMonitor.setTimestamp(1, tsCollectDate);
										pstmtSQLSystemMonitor.setInt(2, Integer.valueOf(mapSystemMonitorType.get("JVM_HEAP_STATISTICS")));
										pstmtSQLSystemMonitor.setString(3, mapSensorsMonitorTmp.get(keySystemMonitorTmp));
										pstmtSQLSystemMonitor.setString(4, "JETL");
										pstmtSQLSystemMonitor.setTimestamp(5, new Timestamp(Calendar.getInstance().getTime().getTime()));
										pstmtSQLSystemMonitor.setString(6, "JETL");
										pstmtSQLSystemMonitor.setTimestamp(7, new Timestamp(Calendar.getInstance().getTime().getTime()));
										pstmtSQLSystemMonitor.setInt(8, intNodeID);
										pstmtSQLSystemMonitor.executeUpdate();
										connSQLSystemMonitor.commit();										
									}else if(keySystemMonitorTmp.startsWith("jvm-live-threads-statistics") == true){
										pstmtSQLSystemMonitor.setTimestamp(1, tsCollectDate);
										pstmtSQLSystemMonitor.setInt(2, Integer.valueOf(mapSystemMonitorType.get("JVM_LIVE_THREADS_STATISTICS")));
										pstmtSQLSystemMonitor.setString(3, mapSensorsMonitorTmp.get(keySystemMonitorTmp));
										pstmtSQLSystemMonitor.setString(4, "JETL");
										pstmtSQLSystemMonitor.setTimestamp(5, new Timestamp(Calendar.getInstance().getTime().getTime()));
										pstmtSQLSystemMonitor.setString(6, "JETL");
										pstmtSQLSystemMonitor.setTimestamp(7, new Timestamp(Calendar.getInstance().getTime().getTime()));
										pstmtSQLSystemMonitor.setInt(8, intNodeID);
										pstmtSQLSystemMonitor.executeUpdate();
										connSQLSystemMonitor.commit();										
									}
								}
							}

						}catch(Exception ex){
							// A failure ends this pass only; the loop sleeps and tries again.
							logger.error(new StringBuilder().append("[ThreadSystemMonitor] Error - ").append(ex.toString()).toString());
						}
					}
					
					//Interval (at least one second)
					sleep(intIntervalSystemMonitorCollection < 1000 ? 1000 : intIntervalSystemMonitorCollection);
					
				}
			}catch(InterruptedException ex){
				logger.info("[ThreadSystemMonitor] ThreadSystemMonitor was interrupted.");
			}catch(Exception ex){
				logger.error(new StringBuilder().append("[ThreadSystemMonitor] Error - ").append(ex.toString()).toString());
				interrupt();
			}
		}
		
		/**
		 * Sets the stop flag, then sleeps the calling thread one second. The monitor itself stops
		 * only after its current sleep, which can last up to the full interval.
		 */
		@Override
		public void interrupt(){
			try{
			blnInterrupt = true;
			sleep(1000);
			}catch(Exception ex){
				logger.error(new StringBuilder().append("[ThreadSystemMonitor] Error - ").append(ex.toString()).toString());
				interrupt();
			}
		}
		
	}			
	
	/**
	 * Change monitor for single jobs. Every 500 ms it copies the queue under its lock and starts
	 * one ThreadJobChanged per queued name. It removes each name from the live queue after
	 * starting its worker, then waits for all workers before polling again.
	 */
	private class ThreadMonitorJobChanged extends Thread {
		
		boolean blnInterrupt = false;
		
		public ThreadMonitorJobChanged() throws SQLException{
			blnInterrupt = false;
		}
		
		@Override
		public void run(){
			try{
				
				while(blnInterrupt == false){
					try{
						
						HashMap<String, String> mapJobChangedTmp;
						synchronized(mapJobChanged){
							// Working from a copy lets addJobChanged keep queueing while workers
							// start; names added after the copy are handled in the next round.
							mapJobChangedTmp = (HashMap<String, String>)mapJobChanged.clone();
						}
						if(mapJobChangedTmp.size() > 0){
							ArrayList<ThreadJobChanged> arrThrJobChanged = new ArrayList<ThreadJobChanged>(); 
							for(String strJobChanged : mapJobChangedTmp.keySet()){
								ThreadJobChanged thrJobChanged = new ThreadJobChanged();
								// The id is read from the copy.
								thrJobChanged.setJobChanged(strJobChanged, mapJobChangedTmp.get(strJobChanged));
								// The thread name carries the job name after the prefix
								// "thrJobChanged".
								thrJobChanged.setName(new StringBuilder().append("thrJobChanged").append(strJobChanged).toString());
								thrJobChanged.start();
								arrThrJobChanged.add(thrJobChanged);
								synchronized(mapJobChanged){
									// Removing the name right after its worker starts lets the
									// same job be queued again while its reload is still running.
									mapJobChanged.remove(strJobChanged);
								}
							}
							// Spins without sleeping until every worker of this round has
							// finished, so rounds never overlap.
							while(arrThrJobChanged.size() > 0){
								for(int countThrJobChange = 0; countThrJobChange < arrThrJobChanged.size(); countThrJobChange++){
									if(arrThrJobChanged.get(countThrJobChange).isAlive() == false){
										arrThrJobChanged.remove(countThrJobChange);
									}
								}
							}
						}

						sleep(500);
					}catch(InterruptedException ex){
						// An InterruptedException is logged and the loop continues, since only the
						// stop flag ends it.
						logger.info("[ThreadJobChanged 2.1] ThreadMonitorJobChanged was interrupted.");
					}catch(Exception ex){
						logger.error(new StringBuilder().append("[ThreadJobChanged 2.2] Error - ").append(ex.toString()).toString());
					}
				}
			}catch(Exception ex){
				logger.error(new StringBuilder().append("[ThreadJobChanged 3] Error - ").append(ex.toString()).toString());
				interrupt();
			}
		}

		/**
		 * Sets the stop flag and sleeps the calling thread one second; the monitor stops at its
		 * next loop check.
		 */
		@Override
		public void interrupt(){
			try{
				blnInterrupt = true;
				sleep(1000);
			}catch(Exception ex){
				logger.error(new StringBuilder().append("[ThreadJobChanged] Error - ").append(ex.toString()).toString());
				interrupt();
			}
		}
		
	}
	
	/**
	 * Worker for one queued job: parses the id and runs the single-job reload on this thread. A
	 * non-numeric id or a failed reload is logged.
	 */
	private class ThreadJobChanged extends Thread {
		
		String strJobNameChanged = "";
		String strJobIdChanged = "";
		
		public ThreadJobChanged() throws SQLException{
			
		}
		
		public void setJobChanged(String _strJobNameChanged, String _strJobIdChanged){
			strJobNameChanged = _strJobNameChanged;
			strJobIdChanged = _strJobIdChanged;
		}
		
		@Override
		public void run(){
			try{	          
				loadJobWorkflow(strJobNameChanged, Integer.parseInt(strJobIdChanged));
			}catch(Exception ex){
				logger.error(new StringBuilder().append("[ThreadJobChanged 1.2] Error - ").append(ex.toString()).toString());
			}
		}

	}

	/**
	 * Same drain-and-wait cycle as ThreadMonitorJobChanged, for queued job groups, each handled by
	 * a ThreadJobGroupChanged.
	 */
	private class ThreadMonitorJobGroupChanged extends Thread {
		
		boolean blnInterrupt = false;
		
		public ThreadMonitorJobGroupChanged() throws SQLException{
			blnInterrupt = false;
		}
		
		@Override
		public void run(){
			try{
				
				while(blnInterrupt == false){
					try{
						
						HashMap<String, String> mapJobGroupChangedTmp;
						synchronized(mapJobGroupChanged){
							mapJobGroupChangedTmp = (HashMap<String, String>)mapJobGroupChanged.clone();
						}
						if(mapJobGroupChangedTmp.size() > 0){
							ArrayList<ThreadJobGroupChanged> arrThrJobGroupChanged = new ArrayList<ThreadJobGroupChanged>(); 
							for(String strJobGroupChanged : mapJobGroupChangedTmp.keySet()){
								ThreadJobGroupChanged thrJobGroupChanged = new ThreadJobGroupChanged();
								thrJobGroupChanged.setJobGroupChanged(strJobGroupChanged, mapJobGroupChangedTmp.get(strJobGroupChanged));
								// Same naming rule: the group name follows the prefix
								// "thrJobGroupChanged".
								thrJobGroupChanged.setName(new StringBuilder().append("thrJobGroupChanged").append(strJobGroupChanged).toString());
								thrJobGroupChanged.start();
								arrThrJobGroupChanged.add(thrJobGroupChanged);
								synchronized(mapJobGroupChanged){
									mapJobGroupChanged.remove(strJobGroupChanged);
								}
							}
							// Waits, again without sleeping, for all group workers of this round.
							while(arrThrJobGroupChanged.size() > 0){
								for(int countThrJobGroupChanged = 0; countThrJobGroupChanged < arrThrJobGroupChanged.size(); countThrJobGroupChanged++){
									if(arrThrJobGroupChanged.get(countThrJobGroupChanged).isAlive() == false){
										arrThrJobGroupChanged.remove(countThrJobGroupChanged);
									}
								}
							}
						}
				
						sleep(500);
					}catch(InterruptedException ex){
						logger.info("[ThreadJobGroupChanged 2.1] ThreadMonitorJobGroupChanged was interrupted.");
					}catch(Exception ex){
						logger.error(new StringBuilder().append("[ThreadJobGroupChanged 2.2] Error - ").append(ex.toString()).toString());
					}
				}
			}catch(Exception ex){
				logger.error(new StringBuilder().append("[ThreadJobGroupChanged 3] Error - ").append(ex.toString()).toString());
				interrupt();
			}
		}

		/**
		 * Same flag-and-sleep stop as the job-change monitor.
		 */
		@Override
		public void interrupt(){
			try{
				blnInterrupt = true;
				sleep(1000);
			}catch(Exception ex){
				logger.error(new StringBuilder().append("[ThreadJobGroupChanged] Error - ").append(ex.toString()).toString());
				interrupt();
			}
		}
		
	}		
	
	/**
	 * Worker for one queued group: parses the id and runs the group reload, which also starts a
	 * menu rebuild; failures are logged.
	 */
	private class ThreadJobGroupChanged extends Thread {
		
		String strJobGroupNameChanged = "";
		String strJobGroupIdChanged = "";
		
		public ThreadJobGroupChanged() throws SQLException{
			
		}
		
		public void setJobGroupChanged(String _strJobGroupChanged, String _strJobGroupIdChanged){
			strJobGroupNameChanged = _strJobGroupChanged;
			strJobGroupIdChanged = _strJobGroupIdChanged;
		}
		
		@Override
		public void run(){
			try{	          
				loadJobWorkflowByGroup(strJobGroupNameChanged, Integer.parseInt(strJobGroupIdChanged));
			}catch(Exception ex){
				logger.error(new StringBuilder().append("[ThreadJobChanged 1.2] Error - ").append(ex.toString()).toString());
			}
		}

	}		
}
