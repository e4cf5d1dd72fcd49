/*
 * Builds a Quartz job for one ETL job id and registers it in one of three ways: manual jobs are
 * stored without a trigger, jobs with conditions get a listener on their prerequisite jobs, and
 * all other jobs get a cron trigger that can be pushed past the auto-refresh window. Each path
 * first deletes any job already held under the same id and clears the id from the tracking maps.
 * Every path then registers a "listenerCron" listener for the job itself. Last, the id is recorded
 * in mapJobKey, mapJob and mapJobKeepRunningRefresh under the instance lock.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.CronExpressionEx;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Matcher;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.matchers.KeyMatcher;

public class JiangETLCronTrigger {
  /**
   * Must be set before configuraJob is called; every path dereferences it.
   */
  Scheduler sched;
  /**
   * Static, so one flag is shared by all instances; when true it triggers the dependency recovery
   * query and the cron shift around the refresh window.
   */
  public static boolean blnInRefresh = false;

  /**
   * Read as a four-digit "HHmm" time such as "0300"; the cron path takes substrings 0-2 and 2-4
   * and parses the whole value, so it must hold at least four digits there.
   */
  String strAutoRefreshMinuteHour = "";
  
  Logger logger = new Logger();

  /**
   * All five maps are keyed by the job id as a decimal string; configuraJob changes them only
   * inside synchronized(this) blocks.
   */
  volatile HashMap<String, JobKey>mapJobKey = new HashMap<String, JobKey>();
  volatile HashMap<String, JobKey>mapJobKeyStopped = new HashMap<String, JobKey>();
  volatile HashMap<String, String>mapJobKeepRunningRefresh = new HashMap<String, String>();
  volatile HashMap<String, String>mapJobListener = new HashMap<String, String>();
  volatile HashMap<String, String>mapJob = new HashMap<String, String>();

  /**
   * Put into every job's data map as CONNECTION_DB, and used to open connections and to load the
   * class named under "driver-class".
   */
  HashMap<String, String> mapConnection;
  
  JiangUtils  jUtils;
  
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
      listener.setJobName(String.valueOf(intJobId));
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
    listener.setJobName(String.valueOf(intJobId));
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
      throw rethrow$(thrown);
    }
  } 
  
}
