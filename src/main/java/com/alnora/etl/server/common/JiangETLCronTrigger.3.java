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
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.MailUtils;
import com.alnora.etl.common.SleepUtils;
import com.alnora.etl.common.launcherJETL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerMetaData;

/**
 * Holds the refresh and monitoring state for one scheduler instance. sched, jUtils and
 * mapConnection must be assigned before run is called, because run uses all three from its first
 * steps.
 */
public class JiangETLCronTrigger {

    /**
     * Quartz scheduler that run starts after the startup license checks and again after each
     * automatic refresh. When the loop ends it is shut down, waiting for running jobs.
     */
    Scheduler sched;

    /**
     * Set true only when a REFRESH_AUTOMATICO row exists. While it is false, the main loop never
     * triggers a refresh and only does garbage collection.
     */
    boolean blnAutomaticRefresh = false;
    /**
     * Controls the polling loop in run. run sets it true just before looping, and the loop ends,
     * followed by scheduler shutdown, only once it becomes false.
     */
    boolean blnInExecution = true;
    /**
     * Static, so all instances share this one flag. run sets it true for the length of the startup
     * refresh and of each automatic refresh. It goes back to false once the job workflow has
     * loaded, or once the refresh minute has passed.
     */
    public static boolean blnInRefresh = false;
    /**
     * Refresh reference time in milliseconds; together with dayLastRefresh, a yyyyMMdd integer, it
     * is written after each refresh and not read back within run.
     */
    long lastRefreshTime = 0;
    int dayLastRefresh = 0;
    /**
     * Both flags default to true and stay true when their config rows are missing. They are forced
     * to false when the active job count is over the license limit, and run never sets them back
     * to true.
     */
    boolean blnAutoScheduleAfterRefresh = true;
    boolean blnRestartJobAfterRefresh = true;
    /**
     * Set true when the configured refresh time is still later today, which is the case where the
     * reference calendar is moved back one day.
     */
    boolean blnRefreshConfig = false;
    /**
     * Refresh clock time with the colon removed, for example "0300" for a configured "03:00". It
     * is compared as an integer with the current time formatted as HHmm.
     */
    String strAutoRefreshMinuteHour = "";
    /**
     * Hours between periodic garbage collections in the main loop. 0 is the default when no config
     * row exists, and it turns that check off.
     */
    int intIntervalHourGarbageCollection = 0;

    /**
     * Number of ThreadRefresh workers started during the startup refresh; at the default of 10
     * their ids run from 0 to 9.
     */
    int intMaxThreadRefresh = 10;
    /**
     * Stamped when an automatic refresh begins inside the main loop.
     */
    long startRefreshTime = 0;
    Logger logger = new Logger();

    /**
     * volatile covers only the map references, not puts into the maps. run clears mapJobKey and
     * mapConnection inside synchronized(this), so the clears happen under the instance lock.
     */
    volatile HashMap<String, JobKey> mapJobKey = new HashMap<String, JobKey>();
    /**
     * Only its size is read here: when it is non-empty, the startup mail gains a list of restarted
     * jobs.
     */
    volatile HashMap<String, String> mapJobInterruptedRefresh = new HashMap<String, String>();

    /**
     * Connection settings passed to every getConnection call. Its "nome" entry is the server name
     * placed in every notification, and run clears the map at normal shutdown.
     */
    HashMap<String,String> mapConnection;

    /**
     * Both threads must be non-null by the time run joins them after reloadMenu and
     * loadJobWorkflow; otherwise join throws NullPointerException.
     */
    Thread thrLoadMenu;
    Thread thrLoadJobWorkflow;

    /**
     * Dividing a byte count by this gives whole megabytes with the remainder truncated, for
     * example 536870912 / 1048576 = 512.
     */
    int mb = 1024 * 1024; //Used for transfer Bytes to Mb

    /**
     * Provides every database connection used in run and the SMS sender used by the memory-warning
     * threads.
     */
    JiangUtils jUtils;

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

                            if ((1-heapFreeSize/heapMaxSize) < 0.1) {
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
                                                    "% Free: " + String.format("%.2f", 1.0 - ((double) heapFreeSize) / heapMaxSize * 100.0);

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

}
