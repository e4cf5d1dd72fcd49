/*
 * Runs housekeeping for the ETL server's metadata database and job workflow. Table
 * optimize/analyze runs on a worker thread that the caller waits on. The workflow load runs on a
 * thread that is started and left running; it polls the system monitor table until a finish row
 * appears. User expiry and navigation cleanup run on the caller's thread. Each method opens its
 * own connection through jUtils with mapConnection and the server home directory, and logs errors
 * rather than throwing them. Job changes are collected in mapJobChanged, and
 * startMonitorJobChanged replaces the running ThreadMonitorJobChanged thread.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.SleepUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

public class JiangETLCronTrigger {
	  Logger logger = new Logger();
	  /**
	   * Connection settings passed to every jUtils.getConnection call in this class.
	   */
	  HashMap<String, String> mapConnection;
	  JiangUtils jUtils;

	  /**
	   * Holds the workflow-load thread. loadJobWorkflow starts it but never joins it, so it can
	   * still be polling after that method returns.
	   */
	  Thread thrLoadJobWorkflow;

	  Thread thrOptimizeTables;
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
	   * Start time of the current workflow load. Only monitor rows modified after this instant
	   * count as the finish signal, so a finish row left by an earlier load is ignored.
	   */
	  long lastUpdate = 0;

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
	   * Maps a job name to "user||jobId". For example, addJobChanged("LOAD_X", "admin", 42) stores
	   * "admin||42" under "LOAD_X".
	   */
	  volatile HashMap<String, String> mapJobChanged = new HashMap<String, String>();
	  /**
	   * The containsKey guard tests String.valueOf(intJobId), while put uses strJobName as the
	   * key.
	   */
	  public void addJobChanged(String strJobName, String _strUserName, int intJobId) throws Exception{
        if(!mapJobChanged.containsKey(String.valueOf(intJobId))){
        	mapJobChanged.put(strJobName, (new StringBuilder()).append(_strUserName).append("||").append(String.valueOf(intJobId)).toString());
        }
      }

	  ThreadMonitorJobChanged thrMonitorJobChanged;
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

}
