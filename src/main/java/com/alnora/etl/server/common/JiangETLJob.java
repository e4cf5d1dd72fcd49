/*
 * Runs one ETL job as a Quartz job. execute reads the JobDataMap and skips the firing if an
 * earlier run of the same JOB_ID is still at status 1 or 2. Otherwise it loads the job's metadata
 * and inserts a JETL_E_JOB_LOG row whose generated PSEQ names the run. It then waits in a polled
 * queue when a parallel limit is set, starts a separate JVM through launcherJETL, relays its
 * output to a per-run log and records the final status and pending-dependency rows. Failures
 * record an error status and, with retries set, reschedule the job. interrupt and kill, on other
 * threads, stop the child by the PID stored on its log row.
 */
package com.alnora.etl.server.common;

import com.google.common.primitives.Ints;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.SleepUtils;
import com.alnora.etl.common.launcherJETL;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.logging.log4j.Level;
import org.quartz.InterruptableJob;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.UnableToInterruptJobException;

/**
 * Instance fields carry the state of one run. interrupt and kill read them from other threads
 * while execute is still running, and the stream-reader threads update the counters on the same
 * instance.
 */
public class JiangETLJob implements Job, InterruptableJob {


    /**
     * Key names in the JobDataMap the scheduler passes in. execute reads its parameters under
     * these keys and writes EXECUTION_COUNT, JOB_RETRY_COUNT_EXEC, DATA_REFERENCIA and FG_ATV
     * back.
     */
    public final String JOB_RETRY_COUNT_EXEC = "JOB_RETRY_COUNT_EXEC";
    public final String EXECUTION_COUNT = "EXECUTION_COUNT";
    public final String CONNECTION_DB = "CONNECTION_DB";
    public final String FLG_MANUAL = "FLG_MANUAL";
    public final String USERNAME = "USERNAME";
    public final String HORA_SOLICITACAO = "HORA_SOLICITACAO";
    public final String JOB_ID = "JOB_ID";
    public final String JOB_NAME = "JOB_NAME";
    public final String FLG_DEPENDENCIA = "FLG_DEPENDENCIA";
    public final String FLG_LIBERAR_CONDICAO = "FLG_LIBERAR_CONDICAO";
    public final String DATA_REFERENCIA = "DATA_REFERENCIA";
    public final String MANTER_DEPENDENCIA = "MANTER_DEPENDENCIA";
    public final String ATUALIZAR_SCHEDULE = "ATUALIZAR_SCHEDULE";
    public final String MANTER_EXECUTANDO_REFRESH = "MANTER_EXECUTANDO_REFRESH";
    public final String ERRO_ESPERADO = "ERRO_ESPERADO";
    public final String FG_ATV = "FG_ATV";
    public final String JVM_SETTINGS = "JVM_SETTINGS";


    /**
     * This getter and the similar ones below return the JobDataMap key name, not the value read
     * for the current run, so callers can build a map with the same keys.
     */
    public String getConnectionDb() {
        return CONNECTION_DB;
    }

    public String getUserName() {
        return USERNAME;
    }

    public String getHoraSolicitacao() {
        return HORA_SOLICITACAO;
    }

    public String getFlgDependencia() {
        return FLG_DEPENDENCIA;
    }

    public String getFlgLiberarCondicao() {
        return FLG_LIBERAR_CONDICAO;
    }

    public String getDataReferencia() {
        return DATA_REFERENCIA;
    }

    public String getExecutionCount() {
        return EXECUTION_COUNT;
    }

    public String getJobRetryCountExec() {
        return JOB_RETRY_COUNT_EXEC;
    }

    public String getJobId() {
        return JOB_ID;
    }

    /**
     * Unlike the key getters around it, returns the job id read from the JobDataMap in execute; it
     * is 0 before execute has run.
     */
    public int getJobIdInt() {
        return this.intJobId;
    }

    public String getJobName() {
        return JOB_NAME;
    }

    public String getManterDependencia() {
        return MANTER_DEPENDENCIA;
    }

    public String getAtualizarSchedule() {
        return ATUALIZAR_SCHEDULE;
    }

    public String getManterExecutandoRefresh() {
        return MANTER_EXECUTANDO_REFRESH;
    }
    public String getFgAtv(){ return FG_ATV; }

    public String getJVMSettings(){ return JVM_SETTINGS; }

    /**
     * Connection helper, rebuilt from the server-wide connection settings before most database
     * calls; the queue thread and getProcessId use whichever one was built last.
     */
    JiangUtils jUtils;

    /**
     * Timeout values are loaded from JETL_T_JOB and only logged in this class.
     */
    int intJobTimeoutMinutes = 0;
    int intJobTimeoutIdleMinutes = 0;
    /**
     * qtdRetries is RETRY_ATTEMPTS from the metadata and retryInterval is the delay in minutes
     * before a rescheduled attempt; both stay 0 when no metadata row is found.
     */
    int qtdRetries = 0;
    int retryInterval = 0;
    int intConnectionId = 0;
    String strCommand = "";
    /**
     * PARM1 to PARM8 from the metadata; a value starting with '{' is replaced in execute by the
     * date getDateParm computes from it.
     */
    String strParm1 = "";
    String strParm2 = "";
    String strParm3 = "";
    String strParm4 = "";
    String strParm5 = "";
    String strParm6 = "";
    String strParm7 = "";
    String strParm8 = "";
    String strFgAtv = "";
    /**
     * Queue priority. Lower values are taken first because the queue query orders by
     * IFNULL(PRIORITY,99) and then PSEQ, and a stored 0 is turned into 99 when loaded.
     */
    int intPriority = 99;
    String strNodeName = "";
    int intNodeId = 0;
    int intNodeConnectionId = 0;
    /**
     * Node fields from JETL_R_NODE. A run goes to a remote node only when the home directory is
     * non-empty and this flag is neither 'Y' nor 'S'; otherwise the child runs locally.
     */
    String strNodeFlgLocal = "Y";
    String strNodeHomeDir = "";
    String strLogName = "";
    /**
     * Set when the run's log row is inserted; used to date the per-run log file name.
     */
    Timestamp tsLogCreatedDate;
    /**
     * PSEQ generated for this run's JETL_E_JOB_LOG row, 0 until the insert succeeds. It identifies
     * the run to the child JVM, the helper JVMs, the queue thread, the log file name and the PID
     * lookup.
     */
    int pSeq = 0;

    /**
     * Written into the log row's ID_DEPENDENCY_KEEP and ID_UPDATE_SCHEDULE columns when the run is
     * registered.
     */
    int intDependencyKeep = 0;
    int intUpdateSchedule = 0;

    /**
     * Last status this instance wrote to the log row, exposed by getJobStatus; statusAtual below
     * is the status that atualizaDependenciaJobBD matches against dependency rules.
     */
    int intJobStatus = 0;
    int statusAtual = 0;
    String strUserName;
    String strHourRequest;
    HashMap<String, String> mapConnection;
    String strFlgManual;
    String strJobType;
    String strJobName;
    String strFlgDependency;
    String strFlgConditionFree;
    String strDataReferencia;
    String strKeepRunningRefresh;
    String strFlgErrorExpected;
    String strJVMSettings;

    /**
     * Row counters filled from JETL_INSERT, JETL_UPDATE and JETL_EXCLUSION markers in helper
     * output. -1 is treated as unset and reset to 0 before adding, and contadorOrigem receives a
     * copy of contador when a reader thread ends.
     */
    long contador = 0;
    long contadorErro = 0;
    long contadorOrigem = 0;
    long contadorExcluidos = 0;
    /**
     * Guards for showYarnProcessLogs, stopYarnProcess and stopTableauProcess: once a helper has
     * been started on this instance, a later call from execute's error path or from interrupt or
     * kill returns without launching it again.
     */
    boolean blnYarnCollect = false;
    boolean blnYarnStop = false;
    boolean blnTableauStop = false;

    /**
     * Set by interrupt and kill on another thread. The queue thread and execute poll them to stop
     * waiting, and the error path uses them to write an interruption status instead of scheduling
     * a retry.
     */
    boolean blnInterrupcaoManual = false;
    boolean blnKill = false;
    boolean blnFoundError = false;

    /**
     * count and qtdRetriesExec mirror EXECUTION_COUNT and JOB_RETRY_COUNT_EXEC from the
     * JobDataMap; qtdRetriesExec is the number of failed attempts carried from one rescheduled run
     * to the next.
     */
    int count = 0;
    int intJobId = 0;
    int qtdRetriesExec = 0;

    PreparedStatement pstmt;
    String strSQL;
    /**
     * Shared by execute, interrupt, kill and the helper launchers, each of which overwrites it
     * with the command it is about to start.
     */
    String[] cmdline;
    String strCommandTmp;
    Runtime rt;
    Process proc;

    PrintWriter out = null;
    BufferedReader in = null;
    ObjectInputStream ois = null;
    BufferedReader stdInput = null;
    BufferedReader stdError = null;
    BufferedReader stdInput2 = null;
    BufferedReader stdError2 = null;
    BufferedReader stdInput3 = null;
    BufferedReader stdError3 = null;
    BufferedReader stdInput4 = null;
    BufferedReader stdError4 = null;
    /**
     * Kept in a field so interrupt, kill and a failed status update can end its wait from another
     * thread.
     */
    ThreadCheckQueueJob thrCheckIfCanRun = null;

    /**
     * True when another run of the same job was still queued or running; execute then returns at
     * once and getSkipJob reports it.
     */
    boolean blnSkipJob = false;

    /**
     * -99999 means the child has not ended yet. The stdout readers log a NullPointerException
     * differently depending on whether an exit code has arrived.
     */
    int exitVal = -99999;
    String fromServer = "";
    String fromUser = "";
    Socket clientSocket = null;

    /**
     * Starts as a default Logger and is replaced by the per-run file logger once pSeq is known. It
     * is set to null when the run ends, which is why code reached from other threads checks it for
     * null before use.
     */
    Logger logger = new Logger();
    String jobKey;

    @Override
    public void execute(final JobExecutionContext context) throws JobExecutionException {

        jobKey = context.getJobDetail().getKey().getName().toString();

        /* LEITURA DOS PARÂMETROS DO JOB */
        JobDataMap data = context.getJobDetail().getJobDataMap();
        // Missing string keys come back as null. The retry count is later stored with putAsString,
        // and getInt reads such numeric String values back as well as Integers.
        strFlgManual = data.getString(FLG_MANUAL);
        strUserName = data.getString(USERNAME);
        strHourRequest = data.getString(HORA_SOLICITACAO);
        strFlgDependency = data.getString(FLG_DEPENDENCIA);
        strFlgConditionFree = data.getString(FLG_LIBERAR_CONDICAO);
        strDataReferencia = data.getString(DATA_REFERENCIA);
        intDependencyKeep = data.getInt(MANTER_DEPENDENCIA);
        intUpdateSchedule = data.getInt(ATUALIZAR_SCHEDULE);
        strKeepRunningRefresh = data.getString(MANTER_EXECUTANDO_REFRESH);
        strFlgErrorExpected = data.getString(ERRO_ESPERADO);
        strJVMSettings = data.getString(JVM_SETTINGS);
        intJobId = data.getInt(JOB_ID);
        count = data.getInt(EXECUTION_COUNT);
        qtdRetriesExec = data.getInt(JOB_RETRY_COUNT_EXEC);

        try {
            // A missing key gives null rather than an exception. Only a NullPointerException
            // during the read switches to the server-wide connection map, and registration below
            // skips the log insert when the map is null.
            mapConnection = (HashMap<String, String>) data.get(CONNECTION_DB);
        } catch (NullPointerException ex) {
            mapConnection = JiangETLMultiServer.mapConnection;
        }

        // Built from the server-wide settings, while the connection calls below still receive this
        // run's mapConnection.
        jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);

        /* CASO NÃO INFORMADA, GRAVAR A DATA ATUAL COMO DATA DE REFERÊNCIA */
        if (strDataReferencia.equals("")) {
            // Defaults the reference date to today as dd/MM/yyyy and writes it into the
            // JobDetail's own map. A retry scheduled with this JobDetail therefore reuses the same
            // date instead of the day it fires.
            strDataReferencia = new SimpleDateFormat("dd/MM/yyyy").format(System.currentTimeMillis());
            context.getJobDetail().getJobDataMap().put(DATA_REFERENCIA, strDataReferencia);
        }

    /* VERIFICA SE O JOB ANTERIOR AINDA ESTÁ EM EXECUÇÃO PARA PULAR O AGENDAMENTO ATUAL */
        try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

            // An active row (FG_ATV 'S') of this job with status 1 or 2 means an earlier run is
            // still queued or running. Any failure of this check is swallowed, and the run
            // continues as if nothing were running.
            String strSQL = "SELECT JOB_ID FROM JETL_E_JOB_LOG WHERE STATUS IN (1,2) AND FG_ATV = 'S' AND JOB_ID = ? ORDER BY PSEQ";
            PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
            pstmt.setInt(1, intJobId);
            ResultSet rsConexao = null;
            rsConexao = pstmt.executeQuery();
            if (rsConexao.next()) {
                blnSkipJob = true;
            }
            rsConexao.close();
            rsConexao = null;
            pstmt.close();
            pstmt = null;
        } catch (Exception ex) {
        }

        // Returns normally, so Quartz records no failure and no log row is written for the skipped
        // firing.
        if (blnSkipJob) {
            return;
        }


    /* CARREGAR PARAMETROS/METADADOS DO JOB */
        try {
            // Fills the job fields from JETL_T_JOB. If no row matches, type and name stay empty
            // strings and the numeric fields keep their defaults.
            this.loadJobMetaData();
        } catch (SQLException ex) {
            logger.error("[execute] Error - " + ex.toString());
            // Retried only when the first failure has SQL error code 12516: up to 100 more loads,
            // six seconds apart. Success or any other SQL error sets the counter to -1 and ends
            // the loop, and execution goes on with whatever metadata was loaded.
            int intRetryCount = 0;
            while (intRetryCount >= 0 && intRetryCount <= 99) {
                try {
                    if (ex.getErrorCode() == 12516) {
                        loadJobMetaData();
                        intRetryCount = -1;
                    } else {
                        intRetryCount = -1;
                    }
                } catch (SQLException ex2) {
                    if (ex2.getErrorCode() == 12516) {
                        intRetryCount += 1;
                        SleepUtils sleepUtils = new SleepUtils();
                        sleepUtils.sleep(6000);
                    } else {
                        intRetryCount = -1;
                    }
                    logger.error("[execute] Error - " + ex2.toString());
                    logger.error("[execute] Waiting for new retry [" + intRetryCount + "/99]...");
                } catch (Exception ex2) {
                    logger.error("[execute] Error - " + ex2.toString());
                    intRetryCount = -1;
                }
            }
        } catch (Exception ex) {
            logger.error("[execute] Error - " + ex.toString());
        }

    // Ends a chain of rescheduled retries. With RETRY_ATTEMPTS 2, failed attempts store 1, 2 and
    // then 3 in JOB_RETRY_COUNT_EXEC, and the third failure still reschedules. The run that reads
    // 3 lands here, resets both counters and throws before any log row is written.
    if (qtdRetries > 0 && qtdRetriesExec > qtdRetries) {
        count = count + 1;
        data.put(EXECUTION_COUNT, count);
        _counter = _counter + 1;
        count = 0;
        qtdRetriesExec = 0;
        _counter = 0;
        // The map ends with both counters at 0, so the next regular firing starts with a fresh
        // attempt count.
        data.put(EXECUTION_COUNT, count);
        data.putAsString(JOB_RETRY_COUNT_EXEC, 0);
        JobExecutionException e = new JobExecutionException("Retries exceeded");
        throw e;
    }

        /* REGISTRAR O INÍCIO DA EXECUÇÃO NA TABELA DE LOG */
        try {
            // Status 1 over previous 0 inserts the new log row, which sets pSeq and
            // tsLogCreatedDate; everything after this that uses pSeq depends on it. After one
            // failed attempt the message reads 'Waiting in the execution queue [RetryCount=1]...'.
            if (mapConnection != null) {
                logger.debug("JiangETLJob[execute] Registering the beginning of the execution.");

                atualizaStatusJobBD(1, 0, "Waiting in the execution queue " + (qtdRetriesExec > 0 ? "[RetryCount=" + qtdRetriesExec + "]" : "") + "...", mapConnection, strFlgManual, strDataReferencia, 0);

                logger.debug("JiangETLJob[execute] Registered the beginning of the execution.");

            }

            // Swaps in a logger that writes to a file named after pSeq. It has to follow the
            // insert, because both pSeq and tsLogCreatedDate come from it.
            logger = inicializeJobLogger(String.valueOf(pSeq));
    /* LOG INÍCIO ROTINA */
            logger.info("JiangETLJob: " + strJobName + " executing as " + new java.util.Date() + "\n"
                    + "  execucao qtd (Job Map): " + count + "\n"
                    + "  execucao qtd (Job Variavel Local): " + _counter);

    /* DEBUG PARÂMETROS */
            logger.debug("[execute] JOB_TYPE - " + strJobType);
            logger.debug("[execute] COMMAND - " + strCommand);
            logger.debug("[execute] JOB_RETRY_ATTEMPTS - " + qtdRetries);
            logger.debug("[execute] JOB_RETRY_COUNT_EXEC - " + qtdRetriesExec);
            logger.debug("[execute] JOB_RETRY_INTERVAL - " + retryInterval);
            logger.debug("[execute] JOB_TIMEOUT_MINUTES - " + intJobTimeoutMinutes);
            logger.debug("[execute] JOB_TIMEOUT_IDLE_MINUTES - " + intJobTimeoutIdleMinutes);
            logger.debug("[execute] FLG_MANUAL - " + strFlgManual);
            logger.debug("[execute] USERNAME - " + strUserName);
            logger.debug("[execute] REQUEST_HOUR - " + strHourRequest);
            logger.debug("[execute] PARM1 - " + strParm1);
            logger.debug("[execute] PARM2 - " + strParm2);
            logger.debug("[execute] PARM3 - " + strParm3);
            logger.debug("[execute] PARM4 - " + strParm4);
            logger.debug("[execute] PARM5 - " + strParm5);
            logger.debug("[execute] PARM6 - " + strParm6);
            logger.debug("[execute] PARM7 - " + strParm7);
            logger.debug("[execute] PARM8 - " + strParm8);
            logger.debug("[execute] FLG_DEPENDENCY - " + strFlgDependency);
            logger.debug("[execute] FLG_CONDITION_FREE - " + strFlgConditionFree);
            logger.debug("[execute] FLG_KEEP_RUNNING_REFRESH - " + strKeepRunningRefresh);
            logger.debug("[execute] FLG_ERROR_EXPECTED - " + strFlgErrorExpected);
            logger.debug("[execute] PRIORITY - " + intPriority);
            logger.debug("[execute] NODE_NAME - " + strNodeName);

            // Publishes the job's active flag from the metadata into the JobDataMap.
            data.put(FG_ATV, strFgAtv);

    /* TRATAMENTO PARÂMETROS DE DATA */

            if (strParm1 != null) {
                // Parameters that start with '{' are date expressions resolved against the
                // reference date; other values and nulls are left as they are. The debug lines
                // above log the values before this resolution.
                if (strParm1.startsWith("{")) {
                    strParm1 = getDateParm(strParm1, strDataReferencia);
                }
            }
            if (strParm2 != null) {
                if (strParm2.startsWith("{")) {
                    strParm2 = getDateParm(strParm2, strDataReferencia);
                }
            }
            if (strParm3 != null) {
                if (strParm3.startsWith("{")) {
                    strParm3 = getDateParm(strParm3, strDataReferencia);
                }
            }
            if (strParm4 != null) {
                if (strParm4.startsWith("{")) {
                    strParm4 = getDateParm(strParm4, strDataReferencia);
                }
            }
            if (strParm5 != null) {
                if (strParm5.startsWith("{")) {
                    strParm5 = getDateParm(strParm5, strDataReferencia);
                }
            }
            if (strParm6 != null) {
                if (strParm6.startsWith("{")) {
                    strParm6 = getDateParm(strParm6, strDataReferencia);
                }
            }
            if (strParm7 != null) {
                if (strParm7.startsWith("{")) {
                    strParm7 = getDateParm(strParm7, strDataReferencia);
                }
            }
            if (strParm8 != null) {
                if (strParm8.startsWith("{")) {
                    strParm8 = getDateParm(strParm8, strDataReferencia);
                }
            }

/************************************************************************************************************************************/
/* LÓGICA PARA EXECUÇÃO DO JOB */
/************************************************************************************************************************************/
            if (strFlgConditionFree.equals("N") && strFgAtv.equals("S")) {

            /* CASO HAJA LIMITE DE JOBS EM PARALELO, AGUARDAR A VEZ NA FILA DE EXECUÇÃO */

                if (JiangETLMultiServerCronTriggerThread.queueJob.getMaxParalllelJobs() > 0) {

                    // Reached only when the condition is not freed and the job is active;
                    // otherwise nothing is started and the finish update below writes 'Finished
                    // (Free Condition).' or 'Not executed because it is disabled.'. With a
                    // parallel limit set, this Quartz thread blocks in join until the queue thread
                    // lets the job through or stops waiting.
                    logger.debug("[JiangETLJob] Checking if can run Job... ");

                    thrCheckIfCanRun = new ThreadCheckQueueJob();
                    thrCheckIfCanRun.setJobId(this.intJobId);
                    thrCheckIfCanRun.setPSEQ(this.pSeq);
                    thrCheckIfCanRun.setName(strJobName + "_thrCheckIfCanRun");
                    thrCheckIfCanRun.start();
                    thrCheckIfCanRun.join();
                    thrCheckIfCanRun = null;
                }

                // An interrupt or kill during the wait aborts before any process starts. The catch
                // block sees the flag and writes the interruption status without scheduling a
                // retry.
                if (blnInterrupcaoManual || blnKill) {
                    throw new Exception("Manual Interruption");
                }

                /* CRIAR A STRING COM O COMANDO PARA EXECUÇÃO */

                logger.debug(" - preparing execution...");

                // Builds one shell command: the bundled java executable (jre_64 on Windows, jre
                // elsewhere), JVM arguments, a quoted classpath, and then launcherJETL with a mode
                // and pSeq. For pSeq 42 running locally, the command ends with launcherJETL "job"
                // "42".
                strCommandTmp = "";
                if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
                    strCommandTmp += launcherJETL.getHomeDir() + "/jre_64/bin/java.exe" + " ";
                } else {
                    strCommandTmp += launcherJETL.getHomeDir() + "/jre/bin/java" + " ";
                }


                // Remote-node runs take the JOB_NODE_VM_ARGS configuration and local runs the
                // arguments configured for the job type. A non-empty JVM_SETTINGS value in the
                // JobDataMap overrides both inside loadJobJVMArgs.
                if (strNodeHomeDir != null && !strNodeHomeDir.equals("") && strNodeFlgLocal != null && !strNodeFlgLocal.equals("Y") && !strNodeFlgLocal.equals("S")) {
                    strCommandTmp += " " + loadJobJVMArgs("JOB_NODE_VM_ARGS") + " ";
                } else {
                    strCommandTmp += " " + loadJobJVMArgs(strJobType) + " ";
                }

                strCommandTmp += "-cp \".";
                File dirTmp = new File(launcherJETL.getHomeDir() + "/lib/");
                if (dirTmp.exists()) {
                    // Adds every regular file in lib and skips subdirectories, using ';' as
                    // separator on Windows and ':' elsewhere. The order is whatever listFiles
                    // returns, which is not sorted.
                    for (File fileTmp : dirTmp.listFiles()) {
                        if (fileTmp.isFile()) {
                            strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + fileTmp.getAbsolutePath();
                        }
                    }
                }
                dirTmp = null;

                // Appends the log4j properties path as the last classpath entry and closes the
                // quote opened at '-cp ".'.
                strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + "" + launcherJETL.getHomeDir() + "/conf/jetl.server.log4j.properties\" ";

                if (strNodeHomeDir != null && !strNodeHomeDir.equals("") && strNodeFlgLocal != null && !strNodeFlgLocal.equals("Y") && !strNodeFlgLocal.equals("S")) {
                    // Mode 'jobNode' for a remote node, 'job' otherwise. The command line passes
                    // pSeq and no other run data.
                    strCommandTmp += "com.alnora.etl.common.launcherJETL \"jobNode\" \"" + this.pSeq + "\"";
                } else {
                    strCommandTmp += "com.alnora.etl.common.launcherJETL \"job\" \"" + this.pSeq + "\"";
                }

                if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
                    // The whole command goes to cmd.exe /c or bash -c as a single string, so the
                    // shell parses the quotes inside it.
                    cmdline = new String[]{"cmd.exe", "/c", strCommandTmp};
                } else {
                    cmdline = new String[]{"bash", "-c", strCommandTmp};
                }

                logger.info("Starting Job - " + Arrays.toString(cmdline));

                // Cleared because interrupt and kill reuse this field for their own commands.
                strCommandTmp = null;

                /* INICIALIZA O PROCESSO */
                rt = Runtime.getRuntime();
                // The working directory is the home directory with backslashes turned into forward
                // slashes. No environment array is passed, so the child inherits this JVM's
                // environment.
                proc = rt.exec(cmdline, null, new File(launcherJETL.getHomeDir().replace("\\", "/")));

                /* THREAD PARA LEITURA DO PROCESSO INICIADO */
                Thread thrInput = new Thread(new Runnable() {
                    public void run() {

                        // Make a BufferedReader to handle the input from the subprocess
                        try {

                            stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                            String s;
                            while ((s = stdInput.readLine()) != null) {
                                logger.info(" - " + s);
                            }

                        } catch (NullPointerException ex) {
                            // A NullPointerException here is logged as a plain error once an exit
                            // code exists. While exitVal still holds its -99999 start value, it is
                            // logged with a stack trace.
                            if (exitVal != -99999) {
                                logger.error("Error [thrInput] - " + ex.toString());
                            } else {
                                logger.error("Error - exitVal[" + exitVal + "]");
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            logger.error("Error [thrInput] - " + ex.toString());
                        }

                    }
                });
                thrInput.setName(strJobName + "_inputLog");
                thrInput.start();

                /* THREAD PARA LEITURA DO ERRO DO PROCESSO INICIADO */
                Thread thrError = new Thread(new Runnable() {
                    public void run() {

                        // Make a BufferedReader to handle the input from the subprocess
                        try {

                            stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
                             String s;

                                while ((s = stdError.readLine()) != null) {
                                // Both branches log at info, so stderr lines land in the run log
                                // at the same level as stdout.
                                if (s.trim().startsWith("[main] INFO")) {
                                    logger.info(" - " + s);
                                } else {
                                    logger.info(" - " + s);
                                }

                            }

                        } catch (NullPointerException ex) {
                            if (exitVal == -99999) {
                                logger.error("Error [thrInput] - " + ex.toString());
                            }
                        } catch (Exception ex) {
                            logger.error("Error [thrError] - " + ex.toString());
                        }

                    }
                });
                thrError.setName(strJobName + "_errorLog");
                thrError.start();

                /* AGUARDANDO FIM INICIALIZAÇÃO DO PROCESSO shell */
                exitVal = proc.waitFor();
                thrInput.join();
                thrError.join();
                try {
                    stdInput.close();
                } catch (IOException ex) {
                }
                try {
                    stdError.close();
                } catch (IOException ex) {
                }

                // Any non-zero exit code counts as a failed run and goes to the catch block, which
                // decides between retry and final error.
                if (exitVal != 0) {
                    Exception ex = new Exception("Process finished with errors !!!");
                    throw ex;
                }

                /* LIBERANDO MEMÓRIA */
                if (proc != null) {
                    // Reached only after a zero exit code.
                    proc.destroy();
                }
                if (rt != null) {
                    rt = null;
                }

                /* TRATAMENTO DE AÇÕES PÓS EXECUÇÃO DO SHELL */

                if (strJobType.equals("SQOOP") || strJobType.equals("SPARK") || strJobType.equals("SHELL")) {
                    try {
                        showYarnProcessLogs();
                    } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                        logger.warn(ex.toString());
                    }

                    try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

                        connSQL.setAutoCommit(false);

                        /* VERIFICANDO SE EXISTEM ERROS REGISTRADOS PARA A EXECUÇÃO */
                        String strSQL = "SELECT MESSAGE FROM JETL_E_JOB_LOG WHERE PSEQ = ? AND MESSAGE LIKE 'Error - %'";
                        // A matching message is rethrown as the run's failure. A child that exited
                        // with 0 but recorded an error therefore still ends in the error path with
                        // that text.
                        PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
                        pstmt.setInt(1, pSeq);
                        ResultSet rsCheckError = pstmt.executeQuery();
                        Exception exTmp = null;
                        if (rsCheckError.next()) {
                            exTmp = new Exception(rsCheckError.getString("MESSAGE"));
                        }
                        rsCheckError.close();
                        rsCheckError = null;
                        pstmt.close();
                        pstmt = null;

                        if (exTmp != null) {
                            throw exTmp;
                        }

                    } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                        logger.warn(ex.toString());
                        // Rethrowing sends both query failures and the recorded error into
                        // execute's outer catch.
                        throw ex;
                    }
                }

            }
            // Reached after a successful child or when nothing was started. EXECUTION_COUNT and
            // JOB_RETRY_COUNT_EXEC are left at 0 in the map and the local counters reset, so a
            // later firing starts with no failed attempts.
            count = count + 1;
            data.put(EXECUTION_COUNT, count);
            _counter = _counter + 1;
            count = 0;
            qtdRetriesExec = 0;
            _counter = 0;
            data.put(EXECUTION_COUNT, count);
            data.putAsString(JOB_RETRY_COUNT_EXEC, 0);

            /* REGISTRAR A FINALIZAÇÃO DA EXECUÇÃO */
            logger.debug("[execute] Registering the end of the execution.");
            // Finish status 3, with a message chosen by job type. In this class the counters
            // quoted in the message are set only by showYarnProcessLogs, so for these types they
            // read 0 here. The finish update keeps an existing message when the row is already at
            // status 3.
            if (strJobType.equals("ETL") || strJobType.equals("LOADER") || strJobType.equals("GOOGLE ANALYTICS") || strJobType.equals("SHAREPOINT")) {
                if (contadorErro > 0) {
                    atualizaStatusJobBD(3, 1, (strFlgConditionFree.equals("S") ? "Finished (Free Condition)." : (strFgAtv.equals("N") ? "Not executed because it is disabled." : "Finished. " + String.valueOf(contador) + " were processed and " + String.valueOf(contadorErro) + " errors occured.")), mapConnection, strFlgManual, contadorOrigem, contador, strDataReferencia, contadorExcluidos, 1);
                } else {
                    atualizaStatusJobBD(3, 1, (strFlgConditionFree.equals("S") ? "Finished (Free Condition)." : (strFgAtv.equals("N") ? "Not executed because it is disabled." : "Finished. " + String.valueOf(contador) + " were processed.")), mapConnection, strFlgManual, contadorOrigem, contador, strDataReferencia, contadorExcluidos, 1);
                }
            } else if (strJobType.equals("SQL") || strJobType.equals("SHELL") || strJobType.equals("SPARK")) {
                // Values of -1 mean no marker was seen and are written as 0.
                if (contadorOrigem > -1 || contadorExcluidos > -1) {
                    if (contadorExcluidos == -1) {
                        contadorExcluidos = 0;
                    }
                    if (contadorOrigem == -1) {
                        contadorOrigem = 0;
                    }
                    if (contador == -1) {
                        contador = 0;
                    }
                    atualizaStatusJobBD(3, 1, (strFlgConditionFree.equals("S") ? "Finished (Free Condition)." : (strFgAtv.equals("N") ? "Not executed because it is disabled." : "Finished. " + String.valueOf(contador) + " were processed.")), mapConnection, strFlgManual, contadorOrigem, contador, strDataReferencia, contadorExcluidos, 1);
                    // SHELL and SPARK runs get a second pass. It writes the counters only into
                    // columns not above zero, and replaces the message only when it is exactly
                    // 'Finished. '.
                    if (strJobType.equals("SHELL") || strJobType.equals("SPARK")) {
                        atualizaStatusJobBD(3, 3, (strFlgConditionFree.equals("S") ? "Finished (Free Condition)." : (strFgAtv.equals("N") ? "Not executed because it is disabled." : "Finished. " + String.valueOf(contador) + " were processed.")), mapConnection, strFlgManual, contadorOrigem, contador, strDataReferencia, contadorExcluidos, 3);
                    }
                } else {
                    atualizaStatusJobBD(3, 1, (strFlgConditionFree.equals("S") ? "Finished (Free Condition)." : strFgAtv.equals("N") ? "Not executed because it is disabled." : "Finished."), mapConnection, strFlgManual, strDataReferencia, 1);
                }
            } else if (strJobType.equals("EMAIL")) {
                // Email runs report sent counts and errors when present, and a plain 'Finished.'
                // when nothing was counted.
                if (contadorErro > 0) {
                    atualizaStatusJobBD(3, 1, (strFlgConditionFree.equals("S") ? "Finished (Free Condition)." : (strFgAtv.equals("N") ? "Not executed because it is disabled." : "Finished. " + String.valueOf(contador) + " email(s) were sent and " + String.valueOf(contadorErro) + " errors occured.")), mapConnection, strFlgManual, contadorOrigem, contador, strDataReferencia, contadorExcluidos, 1);
                } else if (contador > 0) {
                    atualizaStatusJobBD(3, 1, (strFlgConditionFree.equals("S") ? "Finished (Free Condition)." : (strFgAtv.equals("N") ? "Not executed because it is disabled." : "Finished. " + String.valueOf(contador) + " email(s) were sent.")), mapConnection, strFlgManual, contadorOrigem, contador, strDataReferencia, contadorExcluidos, 1);
                } else {
                    atualizaStatusJobBD(3, 1, (strFlgConditionFree.equals("S") ? "Finished (Free Condition)." : (strFgAtv.equals("N") ? "Not executed because it is disabled." : "Finished.")), mapConnection, strFlgManual, strDataReferencia, 1);
                }
            } else {
                // Other job types finish with a plain message and zero counters.
                atualizaStatusJobBD(3, 1, (strFlgConditionFree.equals("S") ? "Finished (Free Condition)." : (strFgAtv.equals("N") ? "Not executed because it is disabled." : "Finished.")), mapConnection, strFlgManual, strDataReferencia, 1);
            }
            logger.debug("[execute] Registered the end of the execution.");

    /* FINALIZANDO LOGGER DA EXECUÇÃO */
            closeJobLogger();
            logger = null;

        } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError e) {

            // Stays null in this block, so the error text written below comes from the caught
            // throwable: its message, or toString when the message is null.
            Exception customException = null;

            // Cleans up external work. SQOOP and SPARK runs stop their YARN application through a
            // helper JVM and then collect its logs, and TABLEAU runs stop the Tableau helper. The
            // guard flags make these return at once if interrupt or kill already started them.
            if (strJobType.equals("SQOOP") || strJobType.equals("SPARK")) {
                try {
                    if (strJobType.equals("SQOOP") || strJobType.equals("SPARK") || strJobType.equals("SHELL")) {
                        stopYarnProcess();
                    } else if (strJobType.equals("TABLEAU")) {
                        stopTableauProcess();
                    }
                } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                    logger.warn(ex.toString());
                }

                try {
                    showYarnProcessLogs();
                } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                    logger.warn(ex.toString());
                }
            } else if (strJobType.equals("TABLEAU")) {
                try {
                    stopTableauProcess();
                } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                    logger.warn(ex.toString());
                }
            }

            // Real failures count an attempt and may be retried. A manual interruption or kill
            // skips both and only records status 4.
            if (!blnInterrupcaoManual && !blnKill) {
                logger.warn("[execute] Error (1) - " + e.toString());

                qtdRetriesExec = qtdRetriesExec + 1;

                /* REGISTRAR O ERRO DA EXECUÇÃO */
                try {
                    logger.debug("[execute] Registering the error of the execution.");

                    // Status chosen from the attempt count. With RETRY_ATTEMPTS 0 the first
                    // failure is final: status 6 when an error is expected, else 4. With
                    // RETRY_ATTEMPTS 2 the first two failures write 5 and the third writes 6 or 4,
                    // and status 6 can still become 4 inside atualizaStatusJobBD.
                    if (qtdRetriesExec > qtdRetries && strFlgErrorExpected != null && strFlgErrorExpected.equals("S")) {
                        atualizaStatusJobBD(6, 2, "Error - " + (customException != null && customException.getMessage() != null && !customException.getMessage().equals("") ? customException.getMessage() : (e.getMessage() == null ? e.toString() : e.getMessage())), mapConnection, strFlgManual, strDataReferencia, 1);
                    } else if (qtdRetriesExec > qtdRetries) {
                        atualizaStatusJobBD(4, 2, "Error - " + (customException != null && customException.getMessage() != null && !customException.getMessage().equals("") ? customException.getMessage() : (e.getMessage() == null ? e.toString() : e.getMessage())), mapConnection, strFlgManual, strDataReferencia, 1);
                    } else {
                        atualizaStatusJobBD(5, 2, "Error - " + (customException != null && customException.getMessage() != null && !customException.getMessage().equals("") ? customException.getMessage() : (e.getMessage() == null ? e.toString() : e.getMessage())), mapConnection, strFlgManual, strDataReferencia, 1);
                    }
                    logger.debug("[execute] Registered the error of the execution.");
                } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                    logger.warn("[execute] Error (2) - " + ex.toString());
                }

    /* LIBERAR MEMÓRIA */
                if (stdInput != null) {
                    try {
                        stdInput.close();
                        stdInput = null;
                    } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                    }
                }
                if (stdError != null) {
                    try {
                        stdError.close();
                        stdError = null;
                    } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                    }
                }
                if (proc != null) {
                    try {
                        proc.destroy();
                        proc = null;
                    } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                    }
                }
                if (rt != null) {
                    try {
                        rt = null;
                    } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                    }
                }

    /* RE-AGENDAR O JOB PARA EXECUTAR TOTAL DE TENTATIVAS, CASO CONFIGURADO NO METADADO */
                if (qtdRetries > 0) {

                    // Stored as a String, which JobDataMap.getInt at the start of the next run
                    // parses back.
                    data.putAsString(JOB_RETRY_COUNT_EXEC, qtdRetriesExec);

                    // The new trigger keeps the current trigger's name under the job's group,
                    // fires once retryInterval minutes from now and carries this map. With an
                    // interval of 5, it fires five minutes after the failure.
                    JobDetail currentJobDetail = context.getJobDetail();
                    Trigger currentTrigger = context.getTrigger();

                    // obter tempo atual
                    Calendar calendar = Calendar.getInstance();
                    // alterar o minuto
                    calendar.add(Calendar.MINUTE, retryInterval);
                    // criar novo trigger
                    SimpleTrigger newTrigger = (SimpleTrigger) TriggerBuilder.newTrigger()
                            .withIdentity(currentTrigger.getKey().getName(), currentJobDetail.getKey().getGroup())
                            .startAt(calendar.getTime())
                            .forJob(currentJobDetail)
                            .usingJobData(data)
                            .build();
                    try {
                        // deleteJob removes the job together with every trigger it has. It must
                        // come first because scheduleJob with a JobDetail fails when that job key
                        // already exists, and afterwards the one-shot retry trigger is the job's
                        // only trigger. A failure here is only logged, and then no retry happens.
                        context.getScheduler().deleteJob(currentJobDetail.getKey());
                        Date ft = context.getScheduler().scheduleJob(currentJobDetail, newTrigger);
                        logger.info(currentJobDetail.getKey() + " foi agendado para re-executar em: " + ft + ".");
                    } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                        logger.error("[execute] Error (Retry) - " + ex.toString());
                    }
                }

            } else {

                try {

                    // Manual interruption or kill writes status 4. With blnInterrupcaoManual set,
                    // atualizaStatusJobBD swaps the text for the interruption message naming the
                    // requesting user.
                    atualizaStatusJobBD(4, 2, "Error - " + e.getMessage(), mapConnection, strFlgManual, strDataReferencia, 1);


                } catch (Exception ex) {
                    logger.error("[execute] Error (Manual Interruption Log) - " + ex.toString());
                }

            }

            // Shared cleanup for both branches; fields already cleared above are skipped.
            if (stdInput != null) {
                try {
                    stdInput.close();
                    stdInput = null;
                } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                }
            }
            if (stdError != null) {
                try {
                    stdError.close();
                    stdError = null;
                } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                }
            }
            if (proc != null) {
                try {
                    proc.destroy();
                    proc = null;
                } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                }
            }
            if (rt != null) {
                try {
                    rt = null;
                } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                }
            }

            // Errors while closing are ignored so that the failure below is still thrown.
            try {
                closeJobLogger();
            } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
            }
            logger = null;

            // The error path always ends by throwing, so Quartz records the firing as failed; any
            // retry has already been scheduled above.
            JobExecutionException ex = new JobExecutionException(e.toString());
            throw ex;
        }
    }

    // ATUALIZAR STATUS EXECUÇÃO DO JOB
    public void atualizaStatusJobBD(int statusAtual, int statusAnterior, String strMensagem, HashMap<String, String> mapConnectionLogDb, String strFlgManual, String strDataReferencia, int statusAnterior2) throws Exception {

        // Shorter form for status changes without row counts: all three counters are written as 0.
        atualizaStatusJobBD(statusAtual, statusAnterior, strMensagem, mapConnectionLogDb, strFlgManual, 0, 0, strDataReferencia, 0, statusAnterior2);

    }

    /**
     * Branches on the status pair. (1, 0) registers a new run; (3, 3) with statusAnterior2 3
     * backfills counters and message; anything else is a finish or error update on the row
     * identified by pSeq. statusAnterior and statusAnterior2 only choose the branch and are never
     * written.
     */
    public void atualizaStatusJobBD(int statusAtual, int statusAnterior, String strMensagem, HashMap<String, String> mapConnectionLogDb, String strFlgManual, long contadorOrigem, long contadorProcessados, String strDataReferencia, long contadorExcluidos, int statusAnterior2) throws Exception {

        int intRetryCount = 0;

        // Only SQL error code 12516 is retried, up to 100 times six seconds apart, which is about
        // ten minutes. Any other SQLException ends the loop, and is rethrown only when inserting a
        // new run. Other exceptions propagate to the caller.
        while (intRetryCount >= 0 && intRetryCount <= 99) {

            // A new helper and a new connection are taken on every attempt, so a retry after error
            // 12516 does not reuse the connection that failed.
            jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);

            try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

                connSQL.setAutoCommit(false);

                if (statusAtual == 1 && statusAnterior == 0) {
        /* ATUALIZO O JOB PARA NÃO EXIBIR COMO ULTIMO REGISTRO NOS JOBS REGISTRADOS */
                    String strSQL = "UPDATE JETL_E_JOB_LOG SET FG_ATV = 'N' WHERE JOB_ID = '" + intJobId + "' AND FG_ATV = 'S'";
                    Statement stmt2 = connSQL.createStatement();
                    stmt2.executeUpdate(strSQL);
                    connSQL.commit();
                    stmt2.close();
                    stmt2 = null;

        /*  QUERY PARA INCLUIR NA TABELA DE LOG O JOB QUE ESTÁ SENDO EXECUTADO */
                    strSQL = "INSERT INTO JETL_E_JOB_LOG (JOB_ID,STATUS,MESSAGE,CREATED_BY,CREATED_DATE,MODIFIED_BY,MODIFIED_DATE, FLG_MANUAL, REFERENCE_DATE, FG_ATV, FLG_DEPENDENCY, ID_UPDATE_SCHEDULE, ID_DEPENDENCY_KEEP, NODE_ID, PRIORITY, EXECUTION_START) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?, ?)";

                    // Asks the driver to return the generated PSEQ column so the new run can be
                    // identified.
                    PreparedStatement pstmt = connSQL.prepareStatement(strSQL, new String[] { "PSEQ" });
                    pstmt.setInt(1, intJobId);
                    pstmt.setInt(2, statusAtual);
                    pstmt.setString(3, strMensagem);
                    pstmt.setString(4, strUserName);
                    pstmt.setTimestamp(5, new Timestamp(Calendar.getInstance().getTime().getTime()));
                    pstmt.setString(6, strUserName);
                    pstmt.setTimestamp(7, new Timestamp(Calendar.getInstance().getTime().getTime()));
                    pstmt.setString(8, strFlgManual);

                    // Only this branch parses the reference date, as dd/MM/yyyy with the time
                    // cleared, so callers of other branches may pass an empty string, as interrupt
                    // does. An unparsable date here throws ParseException, which this loop does
                    // not retry.
                    Timestamp tsReferenceDate = new Timestamp(new SimpleDateFormat("dd/MM/yyyy").parse(strDataReferencia).getTime());
                    tsReferenceDate.setMinutes(0);
                    tsReferenceDate.setHours(0);
                    tsReferenceDate.setSeconds(0);
                    tsReferenceDate.setNanos(0);

                    pstmt.setTimestamp(9, tsReferenceDate);
                    pstmt.setString(10, "S");
                    pstmt.setString(11, strFlgDependency);
                    pstmt.setInt(12, intUpdateSchedule);
                    pstmt.setInt(13, intDependencyKeep);
                    pstmt.setInt(14, intNodeId);
                    pstmt.setInt(15, intPriority);
                    // EXECUTION_START is first set at queue time; the later updates replace it
                    // only when the status passed in is 2.
                    pstmt.setTimestamp(16, new Timestamp(Calendar.getInstance().getTime().getTime()));

                    pstmt.execute();

                    // The first generated key becomes pSeq. The commit that follows makes the row
                    // visible to the queue thread, which reads on its own connection.
                    ResultSet rs = pstmt.getGeneratedKeys();
                    rs.next();
                    pSeq = rs.getInt(1);
                    connSQL.commit();

                    pstmt.close();

                    intJobStatus = 1;

                    tsLogCreatedDate = new Timestamp(Calendar.getInstance().getTime().getTime());

        /* LIMPANDO O REGISTRO DA TABELA DE DEPENDENCIA (CASO HOUVER) */
                    strSQL = "DELETE FROM JETL_E_JOB_DEPENDENCY_PENDING WHERE JOB_ID = ?";

                    pstmt = connSQL.prepareStatement(strSQL);
                    pstmt.setInt(1, intJobId);
                    pstmt.executeUpdate();
                    connSQL.commit();

                    pstmt.close();
                    pstmt = null;
                } else if (statusAtual == 3 && statusAnterior == 3 && statusAnterior2 == 3) {
                    String strSQL = "UPDATE JETL_E_JOB_LOG SET MESSAGE = CASE WHEN MESSAGE = 'Finished. ' THEN ? ELSE MESSAGE END, SOURCE_COUNT = (CASE WHEN SOURCE_COUNT > 0 THEN SOURCE_COUNT ELSE ? END), DESTINY_COUNT = (CASE WHEN DESTINY_COUNT > 0 THEN DESTINY_COUNT ELSE ? END), EXCLUSION_COUNT = (CASE WHEN EXCLUSION_COUNT > 0 THEN EXCLUSION_COUNT ELSE ? END) WHERE PSEQ = ?";

                    PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
                    pstmt.setString(1, strMensagem);
                    pstmt.setLong(2, contadorOrigem);
                    pstmt.setLong(3, contadorProcessados);
                    pstmt.setLong(4, contadorExcluidos);
                    pstmt.setInt(5, pSeq);
                    pstmt.execute();
                    connSQL.commit();

                    pstmt.close();
                } else {

                    // Finish update; rows already at 4 or 5 are left alone. On other rows, the
                    // message is kept when the row is at 2 with 'Error' or 'Exception' in it or
                    // already at 3; status changes only from 1 or 2; counters are written only
                    // when the row is at 2. A row at 2 with an ordinary message therefore gets the
                    // new text, status 3 and the counters.
                    if (statusAtual == 3) {
                        this.statusAtual = statusAtual;
                        String strSQL = "UPDATE JETL_E_JOB_LOG SET MESSAGE = (CASE WHEN STATUS = 2 AND (MESSAGE LIKE '%Error%' OR MESSAGE LIKE '%Exception%') THEN MESSAGE WHEN STATUS = 3 THEN MESSAGE ELSE ? END), STATUS = (CASE WHEN STATUS NOT IN (1,2) THEN STATUS ELSE ? END), MODIFIED_BY = ?, MODIFIED_DATE = ?, SOURCE_COUNT = (CASE WHEN STATUS = 2 THEN ? ELSE SOURCE_COUNT END), DESTINY_COUNT = (CASE WHEN STATUS = 2 THEN ? ELSE DESTINY_COUNT END), EXCLUSION_COUNT = (CASE WHEN STATUS = 2 THEN ? ELSE EXCLUSION_COUNT END), EXECUTION_START = (CASE WHEN ? = 2 THEN ? ELSE EXECUTION_START END) WHERE PSEQ = ? AND STATUS NOT IN (4,5)";

                        PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
                        // Messages are cut to their first 4000 characters; a manual interruption
                        // replaces any message with the interruption text.
                        pstmt.setString(1, (blnInterrupcaoManual ? "Error - Manual Interruption (" + strUserName + ")." : (strMensagem != null && strMensagem.length() > 4000 ? strMensagem.substring(0, 4000) : strMensagem)));
                        pstmt.setInt(2, statusAtual);
                        // MODIFIED_BY is the requesting user after a manual interruption,
                        // otherwise the server user.
                        pstmt.setString(3, (blnInterrupcaoManual ? strUserName : JiangETLMultiServer.strUserName));
                        pstmt.setTimestamp(4, new Timestamp(Calendar.getInstance().getTime().getTime()));
                        pstmt.setLong(5, contadorOrigem);
                        pstmt.setLong(6, contadorProcessados);
                        pstmt.setLong(7, contadorExcluidos);
                        pstmt.setInt(8, statusAtual);
                        pstmt.setTimestamp(9, new Timestamp(Calendar.getInstance().getTime().getTime()));
                        pstmt.setInt(10, pSeq);
                        pstmt.execute();
                        connSQL.commit();

                        pstmt.close();

                        intJobStatus = statusAtual;

                        // Dependents are notified for scheduled runs (FLG_MANUAL 'N') and for
                        // manual runs started with dependency handling ('S').
                        if (strFlgManual.equals("N") || strFlgDependency.equals("S")) {
                            atualizaDependenciaJobBD();
                        }
                    } else {

                        // Expected-error status 6 is kept only when the stored message is empty or
                        // contains 'INVALID MIN AMOUNT', compared in upper case. Any other stored
                        // message turns it into 4.
                        if (statusAtual == 6) {
                            String strSQL = "SELECT MESSAGE FROM JETL_E_JOB_LOG WHERE PSEQ = ?";
                            PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
                            pstmt.setInt(1, this.pSeq);
                            ResultSet rs = pstmt.executeQuery();
                            String strMessage = "";
                            if (rs.next()) {
                                strMessage = rs.getString("MESSAGE");
                            }
                            rs.close();
                            rs = null;
                            if (strMessage != null && !strMessage.equals("") && strMessage.toUpperCase().indexOf("INVALID MIN AMOUNT") == -1) {
                                statusAtual = 4;
                            }
                        }

                        // Recorded before the update, so atualizaDependenciaJobBD matches
                        // dependency rules against the final status, including a 6 turned into 4.
                        this.statusAtual = statusAtual;

                        // Same update as the finish case but with no status filter, so error
                        // statuses reach any row of this pSeq. The CASE expressions still keep an
                        // existing error text or a status-3 message, and move the status only from
                        // 1 or 2.
                        String strSQL = "UPDATE JETL_E_JOB_LOG SET MESSAGE = (CASE WHEN STATUS = 2 AND (MESSAGE LIKE '%Error%' OR MESSAGE LIKE '%Exception%') THEN MESSAGE WHEN STATUS = 3 THEN MESSAGE ELSE ? END), STATUS = (CASE WHEN STATUS NOT IN (1,2) THEN STATUS ELSE ? END), MODIFIED_BY = ?, MODIFIED_DATE = ?, SOURCE_COUNT = (CASE WHEN STATUS = 2 THEN ? ELSE SOURCE_COUNT END), DESTINY_COUNT = (CASE WHEN STATUS = 2 THEN ? ELSE DESTINY_COUNT END), EXCLUSION_COUNT = (CASE WHEN STATUS = 2 THEN ? ELSE EXCLUSION_COUNT END), EXECUTION_START = (CASE WHEN ? = 2 THEN ? ELSE EXECUTION_START END) WHERE PSEQ = ?";

                        PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
                        pstmt.setString(1, (blnInterrupcaoManual ? "Error - Manual Interruption (" + strUserName + ")." : strMensagem != null && strMensagem.length() > 4000 ? strMensagem.substring(0, 4000) : strMensagem));
                        pstmt.setInt(2, statusAtual);
                        pstmt.setString(3, (blnInterrupcaoManual ? strUserName : JiangETLMultiServer.strUserName));
                        pstmt.setTimestamp(4, new Timestamp(Calendar.getInstance().getTime().getTime()));
                        pstmt.setLong(5, contadorOrigem);
                        pstmt.setLong(6, contadorProcessados);
                        pstmt.setLong(7, contadorExcluidos);
                        pstmt.setInt(8, statusAtual);
                        pstmt.setTimestamp(9, new Timestamp(Calendar.getInstance().getTime().getTime()));
                        pstmt.setInt(10, pSeq);
                        pstmt.execute();
                        connSQL.commit();

                        pstmt.close();

                        intJobStatus = statusAtual;

                        if (strFlgManual.equals("N") || strFlgDependency.equals("S")) {

                            atualizaDependenciaJobBD();

                        }
                    }
                }
                // Success ends the retry loop.
                intRetryCount = -1;

            } catch (SQLException ex) {

                // Any SQL failure here also ends a pending queue wait.
                if (thrCheckIfCanRun != null) {
                    thrCheckIfCanRun.interrupt();
                }
                thrCheckIfCanRun = null;

                if (ex.getErrorCode() == 12516) {
                    intRetryCount += 1;
                    SleepUtils sleepUtils = new SleepUtils();
                    sleepUtils.sleep(6000);
                } else {
                    // A failed registration is rethrown so execute goes to its error path; other
                    // failed updates are given up without an exception.
                    if (statusAtual == 1 && statusAnterior == 0) {
                        throw ex;
                    }
                    intRetryCount = -1;
                }
            }
        }
    }

    /**
     * Propagates this run's final status to jobs that depend on it. It first deletes pending rows
     * that point at this job and were created after this run's log row. Then, for each active job
     * with a dependency rule on this job and statusAtual, it inserts one pending row unless one
     * exists. If job 7 depends on job 3 with status 3 and job 3 finishes with 3, a row (7, 3,
     * status 3) is added; finishing with 4 adds nothing for that rule.
     */
    public void atualizaDependenciaJobBD() throws Exception {

        jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);

        try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

            connSQL.setAutoCommit(false);

            // Multi-table DELETE: the join on B.PSEQ compares each pending row's creation time
            // with the creation time of this run's log row.
            String strSQL = "DELETE A FROM JETL_E_JOB_DEPENDENCY_PENDING A INNER JOIN JETL_E_JOB_LOG B ON B.PSEQ = ? AND A.JOB_ID_DEPENDENCY = B.JOB_ID AND A.CREATED_DATE > B.CREATED_DATE ";
            PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
            pstmt.setInt(1, this.pSeq);
            pstmt.executeUpdate();
            connSQL.commit();
            pstmt.close();
            pstmt = null;

            Statement stmt2 = null;
            ResultSet rs2 = null;
            strSQL = "SELECT A.JOB_ID, A.JOB_ID_DEPENDENCY, A.STATUS, A.CONDITION_TYPE FROM JETL_L_JOB_DEPENDENCY A INNER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID WHERE A.JOB_ID_DEPENDENCY = '" + intJobId + "' AND A.STATUS = '" + this.statusAtual + "' AND B.FG_ATV = 'S'";
            stmt2 = connSQL.createStatement();
            rs2 = stmt2.executeQuery(strSQL);

            Statement stmt3 = null;
            ResultSet rs3 = null;
            while (rs2.next()) {
                // Skips the insert when a pending row for the same dependent job, this job and
                // this status already exists, so repeated finishes add no duplicates.
                strSQL = "SELECT JOB_ID, JOB_ID_DEPENDENCY FROM JETL_E_JOB_DEPENDENCY_PENDING WHERE JOB_ID = '" + rs2.getString("JOB_ID") + "' AND JOB_ID_DEPENDENCY = '" + intJobId + "' AND STATUS = '" + this.statusAtual + "'";
                stmt3 = connSQL.createStatement();
                rs3 = stmt3.executeQuery(strSQL);

                if (!rs3.next()) {

                    strSQL = "INSERT INTO JETL_E_JOB_DEPENDENCY_PENDING (JOB_ID, JOB_ID_DEPENDENCY, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, STATUS, CONDITION_TYPE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                    pstmt = connSQL.prepareStatement(strSQL);
                    pstmt.setInt(1, rs2.getInt("JOB_ID"));
                    pstmt.setInt(2, intJobId);
                    pstmt.setTimestamp(3, new Timestamp(Calendar.getInstance().getTime().getTime()));
                    pstmt.setString(4, JiangETLMultiServer.strUserName);
                    pstmt.setTimestamp(5, new Timestamp(Calendar.getInstance().getTime().getTime()));
                    pstmt.setString(6, JiangETLMultiServer.strUserName);
                    pstmt.setInt(7, this.statusAtual);
                    // The dependency rule's condition type is copied onto the pending row.
                    pstmt.setString(8, rs2.getString("CONDITION_TYPE"));
                    pstmt.execute();
                    connSQL.commit();

                    pstmt.close();
                    pstmt = null;
                }
                rs3.close();
                rs3 = null;
                stmt3.close();
                stmt3 = null;
            }
            rs2.close();
            rs2 = null;
            stmt2.close();
            stmt2 = null;
        }
    }

    /**
     * Called by Quartz on another thread while execute may still be running. It raises the
     * manual-interruption flag, ends any queue wait and kills the child on a background thread. It
     * then waits up to about 16 seconds for that thread and writes status 4 whether or not the
     * thread has finished.
     */
    public void interrupt() throws UnableToInterruptJobException {

        if (logger != null) {
            logger.info("[interrupt] Trying interrupt the job " + strJobName + "...");
        } else {
            System.out.println("[interrupt] Trying interrupt the job " + strJobName + "...");
        }

        // Read by the queue thread and by execute's error path, which then records an interruption
        // instead of a retry.
        blnInterrupcaoManual = true;

        try {
            if (thrCheckIfCanRun != null) {
                thrCheckIfCanRun.interrupt();
            }
        } catch (Exception ex) {
        }

        Thread t;

        t = new Thread() {
            public void run() {

                try {

                    // The PID comes from this run's log row; getProcessId returns -1 when there is
                    // no row or the lookup fails.
                    String strPID = String.valueOf(getProcessId());

                    // Nothing is killed when the PID is -1, or 0 (also what a NULL PID column
                    // reads as), or equal to either PID that launcherJETL reports through getPID
                    // and getPIDMariaDB.
                    if (strPID != null && !strPID.equals("-1") && !strPID.equals("0") && !strPID.equals(String.valueOf(launcherJETL.getPID())) && !strPID.equals(String.valueOf(launcherJETL.getPIDMariaDB()))) {

                        try {
                            if (strNodeHomeDir != null && !strNodeHomeDir.equals("") && strNodeFlgLocal != null && !strNodeFlgLocal.equals("Y") && !strNodeFlgLocal.equals("S")) {
                                // A remote-node run first gets the jobNodeStop helper. Its failure
                                // is logged, and the local kill still follows.
                                interruptJobNode(strPID);
                            }
                        } catch (Exception ex2) {
                            logger.info("Error - " + ex2.toString());
                        }

                        // Forced kill: taskkill /F on Windows, kill -9 elsewhere.
                        if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
                            strCommandTmp = "taskkill /F /PID " + strPID;
                            cmdline = new String[]{"cmd.exe", "/c", strCommandTmp};
                        } else {
                            strCommandTmp = "kill -9 " + strPID;
                            cmdline = new String[]{"bash", "-c", strCommandTmp};
                        }
                        strCommandTmp = null;

                        if (logger != null) {
                            logger.info("Interrupt PID - " + strPID);
                        } else {
                            System.out.println("Interrupt PID - " + strPID);
                        }

                        if (logger != null) {
                            logger.info("[interrupt] " + Arrays.toString(cmdline));
                        } else {
                            System.out.println("[interrupt] " + Arrays.toString(cmdline));
                        }
                        Runtime rtKill = Runtime.getRuntime();
                        Process procKill;
                        procKill = rtKill.exec(cmdline, null, new File(launcherJETL.getHomeDir()));

                        int exitVal;
                        exitVal = procKill.waitFor();

                        // A non-zero exit from the kill command throws to the outer catch. That
                        // skips the sweep over the other launcherJETL processes and the closing of
                        // the run's readers below.
                        if (exitVal != 0) {
                            Exception ex = new Exception("Process finished with errors !!!");
                            throw ex;
                        }

                        procKill.destroy();

                    /* LIBERANDO MEMÓRIA */
                        if (procKill != null) {
                            try {
                                procKill.destroy();
                                procKill = null;
                            } catch (Exception ex) {
                            }
                        }

                        rtKill = null;

                        try {
                            if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0) {
                                // Sends SIGTERM to the launcherJETL processes (and their bash
                                // wrappers) whose argument is this pSeq: the job child and the
                                // helper JVMs started with the same pSeq argument.
                                strCommandTmp = "ps -ef | grep -v grep | grep -E 'launcherJETL.* \"?" + pSeq + "([^0-9]|$)' | awk '{print $2}' | xargs kill";
                                cmdline = new String[]{"bash", "-c", strCommandTmp};
                                if (logger != null) {
                                    logger.info("Interrupting Others PID's - " + strPID);
                                } else {
                                    System.out.println("Interrupting Others PID's - " + strPID);
                                }
                                if (logger != null) {
                                    logger.info("[interrupt] " + Arrays.toString(cmdline));
                                } else {
                                    System.out.println("[interrupt] " + Arrays.toString(cmdline));
                                }

                                rtKill = Runtime.getRuntime();

                                procKill = rtKill.exec(cmdline, null, new File(launcherJETL.getHomeDir()));

                                // The exit code of this sweep is read but not checked.
                                exitVal = procKill.waitFor();
                                procKill.destroy();
                                if (procKill != null) {
                                    try {
                                        procKill.destroy();
                                        procKill = null;
                                    } catch (Exception ex) {
                                    }
                                }
                                rtKill = null;
                            }

                        } catch (Exception ex) {
                            logger.error(ex.toString());
                        }
                    }
                    // Closing the run's readers ends the stream threads that execute is joining.
                    if (stdInput != null) {
                        try {
                            stdInput.close();
                        } catch (Exception ex) {
                        }
                    }
                    if (stdError != null) {
                        try {
                            stdError.close();
                        } catch (Exception ex) {
                        }
                    }
                    if (proc != null) {
                        try {
                            proc.destroy();
                        } catch (Exception ex) {
                        }
                    }
                    if (rt != null) {
                    }
                } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                    if (logger != null) {
                        logger.warn(ex.toString());
                    } else {
                        System.out.println(ex.toString());
                    }
                }

                try {
                    // SQOOP and SPARK runs stop their YARN application and TABLEAU runs stop the
                    // Tableau helper. The guard flags make a later call from execute's error path
                    // return at once.
                    if (strJobType.equals("SQOOP") || strJobType.equals("SPARK")) {
                        try {
                            if (strJobType.equals("SQOOP") || strJobType.equals("SPARK") || strJobType.equals("SHELL")) {
                                stopYarnProcess();
                            } else if (strJobType.equals("TABLEAU")) {
                                stopTableauProcess();
                            }
                        } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                            if (logger != null) {
                                logger.warn(ex.toString());
                            } else {
                                System.out.println(ex.toString());
                            }
                        }
                    } else if (strJobType.equals("TABLEAU")) {
                        stopTableauProcess();
                    }
                } catch (Exception ex) {
                    if (logger != null) {
                        logger.warn(ex.toString());
                    } else {
                        System.out.println(ex.toString());
                    }
                }

                // Closes the readers of helper processes started by showYarnProcessLogs,
                // stopYarnProcess or stopTableauProcess, which unblocks their reader threads.
                if (stdInput3 != null) {
                    try {
                        stdInput3.close();
                    } catch (Exception ex) {
                    }
                }
                if (stdError3 != null) {
                    try {
                        stdError3.close();
                    } catch (Exception ex) {
                    }
                }
                if (stdInput4 != null) {
                    try {
                        stdInput4.close();
                    } catch (Exception ex) {
                    }
                }
                if (stdError4 != null) {
                    try {
                        stdError4.close();
                    } catch (Exception ex) {
                    }
                }
            }
        };

        t.start();

        try {
            int countRetry = 0;
            // Polls 16 times one second apart, so the caller waits at most about 16 seconds;
            // interrupting the thread after it has ended has no effect.
            while (countRetry <= 15) {
                if (!t.isAlive()) {
                    t.interrupt();
                    t = null;
                    break;
                } else {
                    countRetry++;
                    SleepUtils sleepUtils = new SleepUtils();
                    sleepUtils.sleep(1000);
                }
            }
        } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
            if (logger != null) {
                logger.warn(ex.toString());
            } else {
                System.out.println(ex.toString());
            }
        }

        if (logger != null) {
            logger.info("[interrupt] The job " + strJobName + " was interrupted !");
        } else {
            System.out.println("[interrupt] The job " + strJobName + " was interrupted !");
        }

        try {
            // Writes status 4. The empty reference date is not parsed in this branch, and
            // blnInterrupcaoManual makes the stored text the interruption message naming the
            // requesting user.
            atualizaStatusJobBD(4, 2, "Error - Manual Interruption (" + strUserName + ").", mapConnection, strFlgManual, "", 1);

        } catch (Exception ex) {
            if (logger != null) {
                logger.error("[interrupt] Error - " + ex.toString());
            } else {
                System.out.println("[interrupt] Error - " + ex.toString());
            }
        }
    }

    /**
     * Stronger variant of interrupt. It sets blnKill and runs the same kill steps, with YARN
     * cleanup for SQOOP and SPARK only. It waits at most about 6 seconds, writes no status, and
     * ends by calling exit on the saved Runtime.
     */
    public void kill() throws UnableToInterruptJobException {

        if (logger != null) {
            logger.info("[interrupt] Trying interrupt the job " + strJobName + "...");
        } else {
            System.out.println("[interrupt] Trying interrupt the job " + strJobName + "...");
        }

        blnKill = true;

        try {
            if (thrCheckIfCanRun != null) {
                thrCheckIfCanRun.interrupt();
            }
        } catch (Exception ex) {
        }

        Thread t;

        t = new Thread() {
            public void run() {

                try {

                    // Unlike interrupt, the PID is logged before it is checked.
                    String strPID = String.valueOf(getProcessId());

                    if (logger != null) {
                        logger.info("Kill PID - " + strPID);
                    } else {
                        System.out.println("Kill PID - " + strPID);
                    }

                    // Same PID guard as in interrupt.
                    if (strPID != null && !strPID.equals("-1") && !strPID.equals("0") && !strPID.equals(String.valueOf(launcherJETL.getPID())) && !strPID.equals(String.valueOf(launcherJETL.getPIDMariaDB()))) {

                        try {
                            if (strNodeHomeDir != null && !strNodeHomeDir.equals("") && strNodeFlgLocal != null && !strNodeFlgLocal.equals("Y") && !strNodeFlgLocal.equals("S")) {
                                interruptJobNode(strPID);
                            }
                        } catch (Exception ex2) {
                            logger.info("Error - " + ex2.toString());
                        }

                        if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
                            strCommandTmp = "taskkill /F /PID " + strPID;
                            cmdline = new String[]{"cmd.exe", "/c", strCommandTmp};
                        } else {
                            strCommandTmp = "kill -9 " + strPID;
                            cmdline = new String[]{"bash", "-c", strCommandTmp};
                        }
                        strCommandTmp = null;

                        if (logger != null) {
                            logger.info("[killAllJobs] " + Arrays.toString(cmdline));
                        } else {
                            System.out.println("[killAllJobs] " + Arrays.toString(cmdline));
                        }
                        Runtime rtKill = Runtime.getRuntime();
                        Process procKill;
                        procKill = rtKill.exec(cmdline, null, new File(launcherJETL.getHomeDir()));

                        int exitVal;
                        exitVal = procKill.waitFor();

                        if (exitVal != 0) {
                            Exception ex = new Exception("Process finished with errors !!!");
                            throw ex;
                        }

                        procKill.destroy();

                    /* LIBERANDO MEMÓRIA */
                        procKill = null;

                        rtKill = null;

                        try {
                            if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0) {
                                // Same SIGTERM sweep over launcherJETL processes carrying this
                                // pSeq as in interrupt.
                                strCommandTmp = "ps -ef | grep -v grep | grep -E 'launcherJETL.* \"?" + pSeq + "([^0-9]|$)' | awk '{print $2}' | xargs kill";
                                cmdline = new String[]{"bash", "-c", strCommandTmp};
                                if (logger != null) {
                                    logger.info("Interrupting Others PID's - " + strPID);
                                } else {
                                    System.out.println("Interrupting Others PID's - " + strPID);
                                }
                                if (logger != null) {
                                    logger.info("[interrupt] " + Arrays.toString(cmdline));
                                } else {
                                    System.out.println("[interrupt] " + Arrays.toString(cmdline));
                                }

                                rtKill = Runtime.getRuntime();

                                procKill = rtKill.exec(cmdline, null, new File(launcherJETL.getHomeDir()));

                                exitVal = procKill.waitFor();
                                procKill.destroy();
                                if (procKill != null) {
                                    try {
                                        procKill.destroy();
                                        procKill = null;
                                    } catch (Exception ex) {
                                    }
                                }
                                rtKill = null;
                            }

                        } catch (Exception ex) {
                            logger.error(ex.toString());
                        }
                    }
                    if (stdInput != null) {
                        try {
                            stdInput.close();
                        } catch (Exception ex) {
                        }
                    }
                    if (stdError != null) {
                        try {
                            stdError.close();
                        } catch (Exception ex) {
                        }
                    }
                    if (proc != null) {
                        try {
                            proc.destroy();
                        } catch (Exception ex) {
                        }
                    }
                    if (rt != null) {
                    }
                } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                    if (logger != null) {
                        logger.warn(ex.toString());
                    } else {
                        System.out.println(ex.toString());
                    }
                }

                try {
                    // Only SQOOP and SPARK runs get YARN cleanup here; TABLEAU runs are not
                    // stopped by kill.
                    if (strJobType.equals("SQOOP") || strJobType.equals("SPARK")) {
                        try {
                            if (strJobType.equals("SQOOP") || strJobType.equals("SPARK") || strJobType.equals("SHELL")) {
                                stopYarnProcess();
                            } else if (strJobType.equals("TABLEAU")) {
                                stopTableauProcess();
                            }
                        } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
                            if (logger != null) {
                                logger.warn(ex.toString());
                            } else {
                                System.out.println(ex.toString());
                            }
                        }
                    }
                } catch (Exception ex) {
                    if (logger != null) {
                        logger.warn(ex.toString());
                    } else {
                        System.out.println(ex.toString());
                    }
                }

                if (stdInput3 != null) {
                    try {
                        stdInput3.close();
                    } catch (Exception ex) {
                    }
                }
                if (stdError3 != null) {
                    try {
                        stdError3.close();
                    } catch (Exception ex) {
                    }
                }
                if (stdInput4 != null) {
                    try {
                        stdInput4.close();
                    } catch (Exception ex) {
                    }
                }
                if (stdError4 != null) {
                    try {
                        stdError4.close();
                    } catch (Exception ex) {
                    }
                }
            }
        };

        t.start();

        try {
            int countRetry = 0;
            // Six polls one second apart.
            while (countRetry <= 5) {
                if (!t.isAlive()) {
                    break;
                } else {
                    countRetry++;
                    SleepUtils sleepUtils = new SleepUtils();
                    sleepUtils.sleep(1000);
                }
            }
        } catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex) {
            if (logger != null) {
                logger.warn(ex.toString());
            } else {
                System.out.println(ex.toString());
            }
        }

        try {
            // proc is null when no child was started; the resulting exception is ignored.
            proc.destroy();
        } catch (Exception exProc) {
        }

        try {
            // rt holds Runtime.getRuntime() while a child is running, and Runtime.exit(0) then
            // terminates this whole JVM, the scheduler with it. When rt is null, the call throws
            // NullPointerException, which is ignored, and the messages below are logged.
            rt.exit(0);
        } catch (Exception rtx) {
        }

        if (logger != null) {
            logger.info("[interrupt] The job " + strJobName + " was interrupted !");
        } else {
            System.out.println("[interrupt] The job " + strJobName + " was interrupted !");
        }

    }

    /**
     * Starts a helper JVM in mode jobNodeStop and waits for it, passing pSeq and the parent PID as
     * one argument joined by '||'. For pSeq 42 and PID 9876 that argument is "42||9876". A
     * non-zero exit throws.
     */
    public void interruptJobNode(String strParentPID) throws Exception {

        String strCommandTmpNode = "";

        if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
            strCommandTmpNode = launcherJETL.getHomeDir() + "/jre_64/bin/java.exe" + " ";
        } else {
            strCommandTmpNode = launcherJETL.getHomeDir() + "/jre/bin/java" + " ";
        }

        // Uses the job type's JVM arguments, or JVM_SETTINGS when set.
        strCommandTmpNode += " " + loadJobJVMArgs(strJobType) + " ";

        strCommandTmpNode += "-cp \".";
        File dirTmp = new File(launcherJETL.getHomeDir() + "/lib/");
        if (dirTmp.exists()) {
            for (File fileTmp : dirTmp.listFiles()) {
                if (fileTmp.isFile()) {
                    strCommandTmpNode += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + fileTmp.getAbsolutePath();
                }
            }
        }
        dirTmp = null;

        strCommandTmpNode += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + "" + launcherJETL.getHomeDir() + "/conf/jetl.server.log4j.properties\" ";

        strCommandTmpNode += "com.alnora.etl.common.launcherJETL \"jobNodeStop\" \"" + this.pSeq + "||" + strParentPID + "\"";

        if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
            cmdline = new String[]{"cmd.exe", "/c", strCommandTmpNode};
        } else {
            cmdline = new String[]{"bash", "-c", strCommandTmpNode};
        }

        logger.info("Starting interruption of Job - " + Arrays.toString(cmdline));

        /* INICIALIZA O PROCESSO */
        Runtime rtNode = Runtime.getRuntime();
        final Process procNode = rtNode.exec(cmdline, null, new File(launcherJETL.getHomeDir().replace("\\", "/")));

        Thread thrInput = new Thread(new Runnable() {
            public void run() {

                // Make a BufferedReader to handle the input from the subprocess
                try {

                    // Output goes to the run log through stdInput2 and stdError2, which this
                    // helper alone uses.
                    stdInput2 = new BufferedReader(new InputStreamReader(procNode.getInputStream()));
                    String s;
                    while ((s = stdInput2.readLine()) != null) {
                        logger.info(" - " + s);
                    }

                } catch (NullPointerException ex) {
                    if (exitVal != -99999) {
                        logger.error("Error [thrInput] - " + ex.toString());
                    } else {
                        logger.error("Error - exitVal[" + exitVal + "]");
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    logger.error("Error [thrInput] - " + ex.toString());
                }

            }
        });
        thrInput.setName(strJobName + "_inputLog");
        thrInput.start();

        /* THREAD PARA LEITURA DO ERRO DO PROCESSO INICIADO */
        Thread thrError = new Thread(new Runnable() {
            public void run() {

                // Make a BufferedReader to handle the input from the subprocess
                try {

                    stdError2 = new BufferedReader(new InputStreamReader(procNode.getErrorStream()));
                    String s;
                    while ((s = stdError2.readLine()) != null) {

                        if (s.trim().startsWith("[main] INFO")) {
                            logger.info(" - " + s);
                        } else {
                            logger.info(" - " + s);
                        }

                    }

                } catch (Exception ex) {
                    logger.error("Error [thrError] - " + ex.toString());
                }

            }
        });
        thrError.setName(strJobName + "_errorLog");
        thrError.start();

        /* AGUARDANDO FIM INICIALIZAÇÃO DO PROCESSO shell */
        int exitVal;
        // Joins both readers after the exit, so all helper output is logged before the exit code
        // is judged.
        exitVal = procNode.waitFor();
        thrInput.join();
        thrError.join();
        try {
            stdInput2.close();
        } catch (IOException ex) {
        }
        try {
            stdError2.close();
        } catch (IOException ex) {
        }

        if (exitVal != 0) {
            Exception ex = new Exception("Process finished with errors !!!");
            throw ex;
        }

    /* LIBERANDO MEMÓRIA */
        if (procNode != null) {
            procNode.destroy();
        }
        if (rt != null) {
            rt = null;
        }
    }

    /**
     * Queue gate run by execute while a parallel limit is set. Every 100 ms it reads the limit and
     * counts active rows at status 2. When a slot is free, it walks the queued rows (status 1) in
     * priority and PSEQ order, looking at only as many rows as there are free slots, and lets this
     * job run when its JOB_ID is among them. With limit 3 and 2 running, only the first queued row
     * can start.
     */
    private class ThreadCheckQueueJob extends Thread {

        /**
         * Set before start; -1 until then.
         */
        int intJobIdTmp = -1;
        int intPSEQTmp = -1;
        /**
         * Ends the loop when set by this class's interrupt override or when this run's row has
         * left the queue.
         */
        boolean blnInterrupt = false;

        public void setJobId(int _intJobId) {
            this.intJobIdTmp = _intJobId;
        }

        public void setPSEQ(int _pSEQ) {
            this.intPSEQTmp = _pSEQ;
        }

        public void run() {

            try {

                PreparedStatement pstmt = null;
                ResultSet rsConexao = null;
                boolean blnCanRun = false;

                if (!blnCanRun) {
                    while (true) {

                        // Stops on permission, on manual interruption or kill of the owning job,
                        // or on its own interrupt flag.
                        if (blnCanRun || blnInterrupcaoManual || blnKill || blnInterrupt) {
                            break;
                        }

                        // Each poll waits 100 ms first, so even a permitted job is delayed by that
                        // much.
                        sleep(100);

                        int intMaxParallelJobs = JiangETLMultiServerCronTriggerThread.queueJob.getMaxParalllelJobs();

                        // A limit of 0 or less, even one changed while waiting, lets the job run
                        // right away.
                        if (intMaxParallelJobs <= 0) {
                            blnCanRun = true;
                            break;
                        }

                        int intCountActiveJobs = 0;
                        // Uses the server-wide connection map, not the run's own map.
                        try (Connection connSQL = jUtils.getConnection(0, JiangETLMultiServer.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

                            String strSQL = "SELECT COUNT(0) QTD FROM JETL_E_JOB_LOG WHERE STATUS = 2 AND FG_ATV = 'S'";
                            pstmt = connSQL.prepareStatement(strSQL);
                            rsConexao = pstmt.executeQuery();
                            while (rsConexao.next()) {
                                try {
                                    intCountActiveJobs = rsConexao.getInt("QTD");
                                } catch (Exception ex) {
                                    logger.error("checkIfCanRun[countActive] Error -> " + ex.toString());
                                }
                            }
                            rsConexao.close();
                            rsConexao = null;
                            pstmt.close();
                            pstmt = null;

                            // With no free slot, the loop polls again; the finally block still
                            // closes what is open.
                            if (intCountActiveJobs < intMaxParallelJobs) {

                                strSQL = "SELECT PSEQ, JOB_ID FROM JETL_E_JOB_LOG WHERE STATUS = 1 AND FG_ATV = 'S' ORDER BY IFNULL(PRIORITY,99) ,PSEQ";
                                pstmt = connSQL.prepareStatement(strSQL);
                                rsConexao = null;
                                rsConexao = pstmt.executeQuery();

                                int countJobsTmp = 0;
                                // Stops after (limit - active) queued rows. Matching is by JOB_ID,
                                // so any queued row of this job inside that window grants the
                                // slot.
                                while (rsConexao.next() && (intCountActiveJobs + countJobsTmp) < intMaxParallelJobs) {
                                    try {

                                        if (intJobIdTmp == rsConexao.getInt("JOB_ID")) {
                                            blnCanRun = true;
                                            break;
                                        }

                                    } catch (Exception ex) {
                                        logger.error("checkIfCanRun[checkFirst] -> " + ex.toString());
                                    }
                                    countJobsTmp++;
                                }

                                rsConexao.close();
                                rsConexao = null;
                                pstmt.close();
                                pstmt = null;

                                /* CASO O REGISTRO DA EXECUÇÃO NÃO ESTEJA MAIS NA FILA, ENCERRAR A VERIFICAÇÃO */
                                strSQL = "SELECT PSEQ, JOB_ID FROM JETL_E_JOB_LOG WHERE PSEQ = ? AND STATUS = 1 AND FG_ATV = 'S'";
                                pstmt = connSQL.prepareStatement(strSQL);
                                pstmt.setInt(1, this.intPSEQTmp);
                                rsConexao = pstmt.executeQuery();

                                if (!rsConexao.next()) {
                                    blnInterrupt = true;
                                }
                                rsConexao.close();
                                rsConexao = null;
                                pstmt.close();
                                pstmt = null;
                            } else {
                                blnCanRun = false;
                                continue;
                            }
                        } catch (Exception ex) {
                            // Errors are logged and polling continues on the next cycle.
                            logger.error("checkIfCanRun[countActive] Error 2 -> " + ex.toString());
                        } finally {
                            try {
                                if (rsConexao != null) {
                                    rsConexao.close();
                                    rsConexao = null;
                                }
                            } catch (Exception notlog) {
                            }
                            try {
                                if (pstmt != null) {
                                    pstmt.close();
                                    pstmt = null;
                                }
                            } catch (Exception notlog) {
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                logger.error("Error [thrCheckIfCanRun] - " + ex.toString());
            }
        }

        /**
         * Overrides Thread.interrupt to set a flag only. A sleeping poll finishes its 100 ms, and
         * the loop exits at the next check.
         */
        public void interrupt() {
            this.blnInterrupt = true;
        }
    }

    /**
     * Runs the showYarnProcessLogs helper for this pSeq and waits for it. It relays the helper's
     * output to the run log and sums the row markers it prints into contador and
     * contadorExcluidos. A non-zero exit throws after the output has been read.
     */
    public void showYarnProcessLogs() throws Exception {

        // A second call on the same instance returns at once.
        if (blnYarnCollect) {
            return;
        } else {
            blnYarnCollect = true;
        }

        String strCommandTmpNode = "";

        if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
            strCommandTmpNode = launcherJETL.getHomeDir() + "/jre_64/bin/java.exe" + " ";
        } else {
            strCommandTmpNode = launcherJETL.getHomeDir() + "/jre/bin/java" + " ";
        }

        strCommandTmpNode += " " + loadJobJVMArgs(strJobType) + " ";

        strCommandTmpNode += "-cp \".";
        File dirTmp = new File(launcherJETL.getHomeDir() + "/lib/");
        if (dirTmp.exists()) {
            for (File fileTmp : dirTmp.listFiles()) {
                if (fileTmp.isFile()) {
                    strCommandTmpNode += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + fileTmp.getAbsolutePath();
                }
            }
        }
        dirTmp = null;

        strCommandTmpNode += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + "" + launcherJETL.getHomeDir() + "/conf/jetl.server.log4j.properties\" ";

        strCommandTmpNode += "com.alnora.etl.common.launcherJETL \"showYarnProcessLogs\" \"" + this.pSeq + "\"";

        if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
            cmdline = new String[]{"cmd.exe", "/c", strCommandTmpNode};
        } else {
            cmdline = new String[]{"bash", "-c", strCommandTmpNode};
        }

        logger.info("Starting showYarnProcessLogs - " + Arrays.toString(cmdline));

        /* INICIALIZA O PROCESSO */
        Runtime rtNode = Runtime.getRuntime();
        final Process procNode = rtNode.exec(cmdline, null, new File(launcherJETL.getHomeDir().replace("\\", "/")));

        Thread thrInput = new Thread(new Runnable() {
            public void run() {

                // Make a BufferedReader to handle the input from the subprocess
                try {

                    // Reader for stdout. stderr below is parsed the same way, so both readers lock
                    // this job instance while updating the shared counters.
                    stdInput3 = new BufferedReader(new InputStreamReader(procNode.getInputStream()));
                    String s;
                    while ((s = stdInput3.readLine()) != null) {
                        logger.info(" - " + s);

                        synchronized (JiangETLJob.this) {
                        // Each marker counts once per line. The number is the text after the
                        // 12-character 'JETL_INSERT:' up to the end of the line, trimmed, since
                        // readLine leaves no newline. 'JETL_INSERT: 120' adds 120; 'JETL_INSERT:
                        // 120 rows' does not parse, tryParse returns null, the unboxing throws and
                        // the line is skipped.
                        if (s.indexOf("JETL_INSERT:") > -1) {
                            try {
                                if (contador == -1) {
                                    contador = 0;
                                }

                                contador = contador + Ints.tryParse(s.substring(s.indexOf("JETL_INSERT:") + 12, (s.indexOf("\n", s.indexOf("JETL_INSERT:") + 12) == -1 ? s.length() : s.indexOf("\n", s.indexOf("JETL_INSERT:") + 12))).trim());

                            } catch (Exception e) {
                            }
                        }
                        // JETL_UPDATE values go into the same counter, so contador is inserts plus
                        // updates: after 120 inserted, 'JETL_UPDATE: 30' leaves 150.
                        if (s.indexOf("JETL_UPDATE:") > -1) {
                            try {
                                if (contador == -1) {
                                    contador = 0;
                                }

                                contador = contador + Ints.tryParse(s.substring(s.indexOf("JETL_UPDATE:") + 12, (s.indexOf("\n", s.indexOf("JETL_UPDATE:") + 12) == -1 ? s.length() : s.indexOf("\n", s.indexOf("JETL_UPDATE:") + 12))).trim());

                            } catch (Exception e) {
                            }
                        }
                        // The exclusion marker is 15 characters long and feeds contadorExcluidos.
                        if (s.indexOf("JETL_EXCLUSION:") > -1) {
                            try {
                                if (contadorExcluidos == -1) {
                                    contadorExcluidos = 0;
                                }

                                contadorExcluidos = contadorExcluidos + Ints.tryParse(s.substring(s.indexOf("JETL_EXCLUSION:") + 15, (s.indexOf("\n", s.indexOf("JETL_EXCLUSION:") + 15) == -1 ? s.length() : s.indexOf("\n", s.indexOf("JETL_EXCLUSION:") + 15))).trim());

                            } catch (Exception e) {
                            }
                        }
                        }

                    }

                    // Each reader copies the total when its stream ends, and the reader that
                    // finishes last leaves the final value.
                    contadorOrigem = contador;

                } catch (NullPointerException ex) {
                    if (exitVal != -99999) {
                        logger.error("Error [thrInput] - " + ex.toString());
                    } else {
                        logger.error("Error - exitVal[" + exitVal + "]");
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    logger.error("Error [thrInput] - " + ex.toString());
                }

            }
        });
        thrInput.setName(strJobName + "_inputLog");
        thrInput.start();

        /* THREAD PARA LEITURA DO ERRO DO PROCESSO INICIADO */
        Thread thrError = new Thread(new Runnable() {
            public void run() {

                // Make a BufferedReader to handle the input from the subprocess
                try {

                    stdError3 = new BufferedReader(new InputStreamReader(procNode.getErrorStream()));
                    String s;
                    while ((s = stdError3.readLine()) != null) {

                        if (s.trim().startsWith("[main] INFO")) {
                            logger.info(" - " + s);
                        } else {
                            logger.info(" - " + s);
                        }

                        // Same parsing as the stdout reader, under the same lock.
                        synchronized (JiangETLJob.this) {
                        if (s.indexOf("JETL_INSERT:") > -1) {
                            try {
                                if (contador == -1) {
                                    contador = 0;
                                }

                                contador = contador + Ints.tryParse(s.substring(s.indexOf("JETL_INSERT:") + 12, (s.indexOf("\n", s.indexOf("JETL_INSERT:") + 12) == -1 ? s.length() : s.indexOf("\n", s.indexOf("JETL_INSERT:") + 12))).trim());

                            } catch (Exception e) {
                            }
                        }
                        if (s.indexOf("JETL_UPDATE:") > -1) {
                            try {
                                if (contador == -1) {
                                    contador = 0;
                                }

                                contador = contador + Ints.tryParse(s.substring(s.indexOf("JETL_UPDATE:") + 12, (s.indexOf("\n", s.indexOf("JETL_UPDATE:") + 12) == -1 ? s.length() : s.indexOf("\n", s.indexOf("JETL_UPDATE:") + 12))).trim());

                            } catch (Exception e) {
                            }
                        }
                        if (s.indexOf("JETL_EXCLUSION:") > -1) {
                            try {
                                if (contadorExcluidos == -1) {
                                    contadorExcluidos = 0;
                                }

                                contadorExcluidos = contadorExcluidos + Ints.tryParse(s.substring(s.indexOf("JETL_EXCLUSION:") + 15, (s.indexOf("\n", s.indexOf("JETL_EXCLUSION:") + 15) == -1 ? s.length() : s.indexOf("\n", s.indexOf("JETL_EXCLUSION:") + 15))).trim());

                            } catch (Exception e) {
                            }
                        }
                        }

                    }

                    contadorOrigem = contador;

                } catch (Exception ex) {
                    logger.error("Error [thrError] - " + ex.toString());
                }

            }
        });
        thrError.setName(strJobName + "_errorLog");
        thrError.start();

        /* AGUARDANDO FIM INICIALIZAÇÃO DO PROCESSO shell */
        int exitVal;
        // Both readers are joined before the exit check, so the counters are complete when this
        // method returns.
        exitVal = procNode.waitFor();
        thrInput.join();
        thrError.join();
        try {
            stdInput3.close();
        } catch (IOException ex) {
        }
        try {
            stdError3.close();
        } catch (IOException ex) {
        }

        if (exitVal != 0) {
            Exception ex = new Exception("Process finished with errors !!!");
            throw ex;
        }

    /* LIBERANDO MEMÓRIA */
        if (procNode != null) {
            procNode.destroy();
        }
    }

    /**
     * Runs the stopYarnProcess helper for this pSeq once per instance and waits for it; a non-zero
     * exit throws. Its readers use stdInput4 and stdError4, the same fields as stopTableauProcess.
     */
    public void stopYarnProcess() throws Exception {

        if (blnYarnStop) {
            return;
        } else {
            blnYarnStop = true;
        }

        String strCommandTmpNode = "";

        if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
            strCommandTmpNode = launcherJETL.getHomeDir() + "/jre_64/bin/java.exe" + " ";
        } else {
            strCommandTmpNode = launcherJETL.getHomeDir() + "/jre/bin/java" + " ";
        }

        strCommandTmpNode += " " + loadJobJVMArgs(strJobType) + " ";

        strCommandTmpNode += "-cp \".";
        File dirTmp = new File(launcherJETL.getHomeDir() + "/lib/");
        if (dirTmp.exists()) {
            for (File fileTmp : dirTmp.listFiles()) {
                if (fileTmp.isFile()) {
                    strCommandTmpNode += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + fileTmp.getAbsolutePath();
                }
            }
        }
        dirTmp = null;

        strCommandTmpNode += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + "" + launcherJETL.getHomeDir() + "/conf/jetl.server.log4j.properties\" ";

        strCommandTmpNode += "com.alnora.etl.common.launcherJETL \"stopYarnProcess\" \"" + this.pSeq + "\"";

        if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
            cmdline = new String[]{"cmd.exe", "/c", strCommandTmpNode};
        } else {
            cmdline = new String[]{"bash", "-c", strCommandTmpNode};
        }

        logger.info("Starting interruption of Job - " + Arrays.toString(cmdline));

        /* INICIALIZA O PROCESSO */
        Runtime rtNode = Runtime.getRuntime();
        final Process procNode = rtNode.exec(cmdline, null, new File(launcherJETL.getHomeDir().replace("\\", "/")));

        Thread thrInput = new Thread(new Runnable() {
            public void run() {

                // Make a BufferedReader to handle the input from the subprocess
                try {

                    stdInput4 = new BufferedReader(new InputStreamReader(procNode.getInputStream()));
                    String s;
                    while ((s = stdInput4.readLine()) != null) {
                        logger.info(" - " + s);
                    }

                } catch (NullPointerException ex) {
                    if (exitVal != -99999) {
                        logger.error("Error [thrInput] - " + ex.toString());
                    } else {
                        logger.error("Error - exitVal[" + exitVal + "]");
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    logger.error("Error [thrInput] - " + ex.toString());
                }

            }
        });
        thrInput.setName(strJobName + "_inputLog");
        thrInput.start();

        /* THREAD PARA LEITURA DO ERRO DO PROCESSO INICIADO */
        Thread thrError = new Thread(new Runnable() {
            public void run() {

                // Make a BufferedReader to handle the input from the subprocess
                try {

                    stdError4 = new BufferedReader(new InputStreamReader(procNode.getErrorStream()));
                    String s;
                    while ((s = stdError4.readLine()) != null) {

                        if (s.trim().startsWith("[main] INFO")) {
                            logger.info(" - " + s);
                        } else {
                            logger.info(" - " + s);
                        }

                    }

                } catch (Exception ex) {
                    logger.error("Error [thrError] - " + ex.toString());
                }

            }
        });
        thrError.setName(strJobName + "_errorLog");
        thrError.start();

        /* AGUARDANDO FIM INICIALIZAÇÃO DO PROCESSO shell */
        int exitVal;
        exitVal = procNode.waitFor();
        thrInput.join();
        thrError.join();
        try {
            stdInput4.close();
        } catch (IOException ex) {
        }
        try {
            stdError4.close();
        } catch (IOException ex) {
        }

        if (exitVal != 0) {
            Exception ex = new Exception("Process finished with errors !!!");
            throw ex;
        }

    /* LIBERANDO MEMÓRIA */
        if (procNode != null) {
            procNode.destroy();
        }
    }

    /**
     * Runs the stopTableauProcess helper for this pSeq once per instance. Logging falls back to
     * standard output because this method is also reached from interrupt and kill, after execute
     * may have set the logger to null.
     */
    public void stopTableauProcess() throws Exception {

        if (blnTableauStop) {
            return;
        } else {
            blnTableauStop = true;
        }

        String strCommandTmpNode = "";

        if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
            strCommandTmpNode = launcherJETL.getHomeDir() + "/jre_64/bin/java.exe" + " ";
        } else {
            strCommandTmpNode = launcherJETL.getHomeDir() + "/jre/bin/java" + " ";
        }

        strCommandTmpNode += " " + loadJobJVMArgs(strJobType) + " ";

        strCommandTmpNode += "-cp \".";
        File dirTmp = new File(launcherJETL.getHomeDir() + "/lib/");
        if (dirTmp.exists()) {
            for (File fileTmp : dirTmp.listFiles()) {
                if (fileTmp.isFile()) {
                    strCommandTmpNode += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + fileTmp.getAbsolutePath();
                }
            }
        }
        dirTmp = null;

        strCommandTmpNode += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + "" + launcherJETL.getHomeDir() + "/conf/jetl.server.log4j.properties\" ";

        strCommandTmpNode += "com.alnora.etl.common.launcherJETL \"stopTableauProcess\" \"" + this.pSeq + "\"";

        if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
            cmdline = new String[]{"cmd.exe", "/c", strCommandTmpNode};
        } else {
            cmdline = new String[]{"bash", "-c", strCommandTmpNode};
        }

        if (logger != null) {
            logger.info("Starting interruption of Job - " + Arrays.toString(cmdline));
        } else {
            System.out.println("Starting interruption of Job - " + Arrays.toString(cmdline));
        }

        /* INICIALIZA O PROCESSO */
        Runtime rtNode = Runtime.getRuntime();
        final Process procNode = rtNode.exec(cmdline, null, new File(launcherJETL.getHomeDir().replace("\\", "/")));

        Thread thrInput = new Thread(new Runnable() {
            public void run() {

                // Make a BufferedReader to handle the input from the subprocess
                try {

                    stdInput4 = new BufferedReader(new InputStreamReader(procNode.getInputStream()));
                    String s;
                    while ((s = stdInput4.readLine()) != null) {
                        if (logger != null) {
                            logger.info(" - " + s);
                        } else {
                            System.out.println(" - " + s);
                        }
                    }

                } catch (NullPointerException ex) {
                    if (exitVal != -99999) {
                        logger.error("Error [thrInput] - " + ex.toString());
                    } else {
                        logger.error("Error - exitVal[" + exitVal + "]");
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    logger.error("Error [thrInput] - " + ex.toString());
                }

            }
        });
        thrInput.setName(strJobName + "_inputLog");
        thrInput.start();

        /* THREAD PARA LEITURA DO ERRO DO PROCESSO INICIADO */
        Thread thrError = new Thread(new Runnable() {
            public void run() {

                // Make a BufferedReader to handle the input from the subprocess
                try {

                    stdError4 = new BufferedReader(new InputStreamReader(procNode.getErrorStream()));
                    String s;
                    while ((s = stdError4.readLine()) != null) {

                        if (s.trim().startsWith("[main] INFO")) {
                            if (logger != null) {
                                logger.info(" - " + s);
                            } else {
                                System.out.println(" - " + s);
                            }
                        } else {
                            if (logger != null) {
                                logger.info(" - " + s);
                            } else {
                                System.out.println(" - " + s);
                            }
                        }

                    }

                } catch (Exception ex) {
                    if (logger != null) {
                        logger.error("Error [thrError] - " + ex.toString());
                    } else {
                        System.out.println("Error [thrError] - " + ex.toString());
                    }
                }

            }
        });
        thrError.setName(strJobName + "_errorLog");
        thrError.start();

        /* AGUARDANDO FIM INICIALIZAÇÃO DO PROCESSO shell */
        int exitVal;
        exitVal = procNode.waitFor();
        thrInput.join();
        thrError.join();
        try {
            stdInput4.close();
        } catch (IOException ex) {
        }
        try {
            stdError4.close();
        } catch (IOException ex) {
        }

        if (exitVal != 0) {
            Exception ex = new Exception("Process finished with errors !!!");
            throw ex;
        }

        /* LIBERANDO MEMÓRIA */
        if (procNode != null) {
            procNode.destroy();
        }
    }

    /**
     * Resolves a date parameter of the form '{pattern#unit#amount}' or
     * '{pattern#unit#amount#anchor}'. The reference date, at the current time of day, is shifted
     * by amount units (DD, MM, YY or YYYY, HH), optionally moved to the first or last day of its
     * month, and formatted with the SimpleDateFormat pattern. '{yyyyMMdd#MM#-1#LAST_DAY}' gives
     * the last day of the month before the reference date.
     */
    public String getDateParm(String strParm, String strDataReferencia) {
        strParm = strParm.replace("{", "");
        strParm = strParm.replace("}", "");

        logger.debug("[getDateParm] Parameter - " + strParm);
        logger.debug("[getDateParm] Reference Date - " + strDataReferencia);

        // At least two parts are required, since part [1] is always read. For a known unit, part
        // [2] must parse as an integer; an unknown unit leaves the date unshifted and never reads
        // it.
        String[] arrParmValues = strParm.split("#");
        SimpleDateFormat sdf = new SimpleDateFormat(arrParmValues[0]);
        Calendar cal = Calendar.getInstance();

        // Adds the current clock time, so patterns with time fields and the HH unit work from the
        // reference day at the present hour. With the clock at 14:05:09, the string gains
        // '_140509'.
        strDataReferencia += "_" + new SimpleDateFormat("HHmmss").format(cal.getTime());

        try {
            // If the combined string does not parse, the calendar keeps the current date and time.
            cal.setTimeInMillis(new SimpleDateFormat("dd/MM/yyyy_HHmmss").parse(strDataReferencia).getTime());

        } catch (ParseException ex) {
            logger.debug("[getDateParm] Error - " + ex.toString());
        }
        if (arrParmValues[1].equals("DD")) {
            cal.add(Calendar.DATE, Integer.parseInt(arrParmValues[2]));
        } else if (arrParmValues[1].equals("MM")) {
            cal.add(Calendar.MONTH, Integer.parseInt(arrParmValues[2]));
        } else if (arrParmValues[1].equals("YY") || arrParmValues[1].equals("YYYY")) {
            cal.add(Calendar.YEAR, Integer.parseInt(arrParmValues[2]));
        } else if (arrParmValues[1].equals("HH")) {
            // Adding Calendar.HOUR shifts by whole hours across day boundaries.
            cal.add(Calendar.HOUR, Integer.parseInt(arrParmValues[2]));
        }
        logger.debug("[getDateParm] PARM - DATE 1 - " + sdf.format(cal.getTime()));
        if (arrParmValues.length == 4) {
            // Anchors apply after the shift. Calendar.add clamps the day, so a month shift from
            // day 31 into a 30-day month lands on day 30 before the anchor is applied.
            if (arrParmValues[3].equals("PRIMEIRO_DIA") || arrParmValues[3].equals("FIRST_DAY")) {
                cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
            } else if (arrParmValues[3].equals("ULTIMO_DIA") || arrParmValues[3].equals("ÚLTIMO_DIA") || arrParmValues[3].equals("LAST_DAY")) {
                cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            }
        }
        String strDateFormatted = sdf.format(cal.getTime());
        try {
            // In SimpleDateFormat, YYYY is the week year, which can differ from the calendar year
            // in the days around the turn of the year. On those days the pattern's YYYY is
            // replaced by the calendar year as literal digits.
            if (arrParmValues[0].indexOf("YYYY") > -1) {
                if (cal.getWeekYear() != cal.get(Calendar.YEAR)) {
                    sdf = new SimpleDateFormat(arrParmValues[0].replace("YYYY", String.valueOf(cal.get(Calendar.YEAR))));
                    strDateFormatted = sdf.format(cal.getTime());
                }
            }
        } catch (Exception ex) {
            logger.error(ex.toString());
        }

        logger.debug("[getDateParm] PARM - DATE - " + strDateFormatted);

        return strDateFormatted;
    }

    /**
     * Status last written by this instance; 0 before the run is registered.
     */
    public int getJobStatus() {
        return intJobStatus;
    }

    public boolean getManualInterruption() {
        return blnInterrupcaoManual;
    }

    public boolean getSkipJob() {
        return blnSkipJob;
    }

    /**
     * Loads one job's definition: name, type, retry settings, command, PARM1 to PARM8, active
     * flag, priority and node. The left join picks the local node (FLG_LOCAL 'Y') when the job has
     * no NODE_ID. If no node row matches, the IFNULL defaults give LOCALHOST, node 0, flag 'Y' and
     * an empty home dir, which keeps the run local.
     */
    public void loadJobMetaData() throws Exception {

        // Reset first, so a missing job row leaves empty strings rather than values from an
        // earlier call.
        strJobType = "";
        strJobName = "";

        jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);

        try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

            connSQL.setAutoCommit(false);

            strSQL = "SELECT A.JOB_ID, A.JOB_NAME, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE, A.RETRY_ATTEMPTS, A.RETRY_INTERVAL_MINUTES, "
                    + "A.CONNECTION_ID, A.COMMAND, A.JOB_TIMEOUT_MINUTES, A.JOB_TIMEOUT_IDLE_MINUTES, A.PARM1, A.PARM2, "
                    + "A.PARM3, A.PARM4, A.PARM5, A.PARM6, A.PARM7, A.PARM8, A.FG_ATV, IFNULL(A.PRIORITY,99) PRIORITY, "
                    + "IFNULL(D.SHDESC,'LOCALHOST') NODE_NAME, IFNULL(D.NODE_ID,0) NODE_ID, IFNULL(D.FLG_LOCAL,'Y') NODE_FLG_LOCAL, IFNULL(D.CONNECTION_ID,0) NODE_CONNECTION_ID, IFNULL(D.HOME_DIR,'') NODE_HOME_DIR "
                    + "FROM JETL_T_JOB A "
                    + "INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID "
                    + "INNER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID "
                    + "LEFT OUTER JOIN JETL_R_NODE D ON ((A.NODE_ID IS NULL AND D.FLG_LOCAL = 'Y') OR (A.NODE_ID IS NOT NULL AND A.NODE_ID = D.NODE_ID)) "
                    + "WHERE A.JOB_ID = ?";

            pstmt = connSQL.prepareStatement(strSQL);
            pstmt.setInt(1, intJobId);
            ResultSet rsConexao = pstmt.executeQuery();
            if (rsConexao.next()) {
                strJobName = rsConexao.getString("JOB_NAME");
                intJobTimeoutMinutes = rsConexao.getInt("JOB_TIMEOUT_MINUTES");
                intJobTimeoutIdleMinutes = rsConexao.getInt("JOB_TIMEOUT_IDLE_MINUTES");
                strJobType = rsConexao.getString("JOB_TYPE");
                strCommand = rsConexao.getString("COMMAND");
                qtdRetries = rsConexao.getInt("RETRY_ATTEMPTS");
                retryInterval = rsConexao.getInt("RETRY_INTERVAL_MINUTES");
                intConnectionId = rsConexao.getInt("CONNECTION_ID");
                strParm1 = rsConexao.getString("PARM1");
                strParm2 = rsConexao.getString("PARM2");
                strParm3 = rsConexao.getString("PARM3");
                strParm4 = rsConexao.getString("PARM4");
                strParm5 = rsConexao.getString("PARM5");
                strParm6 = rsConexao.getString("PARM6");
                strParm7 = rsConexao.getString("PARM7");
                strParm8 = rsConexao.getString("PARM8");
                strFgAtv = rsConexao.getString("FG_ATV");
                // A priority of 0 is stored as 99, the value the queue uses for no priority.
                intPriority = rsConexao.getInt("PRIORITY") == 0 ? 99 : rsConexao.getInt("PRIORITY");
                strNodeName = rsConexao.getString("NODE_NAME");
                intNodeId = rsConexao.getInt("NODE_ID");
                strNodeFlgLocal = rsConexao.getString("NODE_FLG_LOCAL");
                intNodeConnectionId = rsConexao.getInt("NODE_CONNECTION_ID");
                strNodeHomeDir = rsConexao.getString("NODE_HOME_DIR");
            }
            rsConexao.close();
            rsConexao = null;
            pstmt.close();
            pstmt = null;
        }
    }

    /**
     * Returns JVM_SETTINGS from the JobDataMap when it is non-empty. Otherwise it maps the given
     * type to a key in JETL_U_CONFIG and returns its VALUE. Unknown types use JOB_DEFAULT_VM_ARGS,
     * and a key with no row gives an empty string, leaving the command with no extra JVM
     * arguments. The node and YARN keys are also accepted directly as the argument.
     */
    public String loadJobJVMArgs(String _strJobType) throws Exception {

        if (strJVMSettings != null && !strJVMSettings.equals("")) {
            return strJVMSettings;
        }

        String strJVMArgs = "";
        String strDefaultVMArgs = "";

        if (_strJobType.equals("ETL")) {
            strDefaultVMArgs = "JOB_ETL_VM_ARGS";
        } else if (_strJobType.equals("SQL")) {
            strDefaultVMArgs = "JOB_SQL_VM_ARGS";
        } else if (_strJobType.equals("EXPORT")) {
            strDefaultVMArgs = "JOB_EXPORT_VM_ARGS";
        } else if (_strJobType.equals("TRANSMISSAO")) {
            strDefaultVMArgs = "JOB_TRANSMISSION_VM_ARGS";
        } else if (_strJobType.equals("EMAIL")) {
            strDefaultVMArgs = "JOB_EMAIL_VM_ARGS";
        } else if (_strJobType.equals("SMS")) {
            strDefaultVMArgs = "JOB_SMS_VM_ARGS";
        } else if (_strJobType.equals("REBUILD_INDEX")) {
            strDefaultVMArgs = "JOB_REBUILD_INDEX_VM_ARGS";
        } else if (_strJobType.equals("TABLEAU")) {
            strDefaultVMArgs = "JOB_TABLEAU_VM_ARGS";
        } else if (_strJobType.equals("GOOGLE ANALYTICS")) {
            strDefaultVMArgs = "JOB_GOOGLE_ANALYTICS_VM_ARGS";
        } else if (_strJobType.equals("TWITTER")) {
            strDefaultVMArgs = "JOB_TWITTER_VM_ARGS";
        } else if (_strJobType.equals("SHAREPOINT")) {
            strDefaultVMArgs = "JOB_SHAREPOINT_VM_ARGS";
        } else if (_strJobType.equals("CLEANUP")) {
            strDefaultVMArgs = "JOB_CLEANUP_VM_ARGS";
        } else if (_strJobType.equals("LOADER")) {
            strDefaultVMArgs = "JOB_LOADER_VM_ARGS";
        } else if (_strJobType.equals("SHELL")) {
            strDefaultVMArgs = "JOB_SHELL_VM_ARGS";
        } else if (_strJobType.equals("SQOOP")) {
            strDefaultVMArgs = "JOB_SQOOP_VM_ARGS";
        } else if (_strJobType.equals("WEBSERVICE")) {
            strDefaultVMArgs = "JOB_WEBSERVICE_VM_ARGS";
        } else if (_strJobType.equals("WHATSAPP")) {
            strDefaultVMArgs = "JOB_WHATSAPP_VM_ARGS";
        } else if (_strJobType.equals("SPARK")) {
            strDefaultVMArgs = "JOB_SPARK_VM_ARGS";
        } else if (_strJobType.equals("BROWSER")) {
            strDefaultVMArgs = "JOB_BROWSER_VM_ARGS";
        } else if (_strJobType.equals("MSTEAMS")) {
            strDefaultVMArgs = "JOB_MSTEAMS_VM_ARGS";
        } else if (_strJobType.equals("ALERT")) {
            strDefaultVMArgs = "JOB_ALERT_VM_ARGS";
        } else if (_strJobType.equals("DEPLOY")) {
            strDefaultVMArgs = "JOB_DEPLOY_VM_ARGS";
        } else if (_strJobType.equals("OS_COMMAND")) {
            strDefaultVMArgs = "JOB_OS_COMMAND_VM_ARGS";
        } else if (_strJobType.equals("REST_API")) {
            strDefaultVMArgs = "JOB_REST_API_VM_ARGS";
        } else if (_strJobType.equals("JOB_NODE_VM_ARGS")) {
            strDefaultVMArgs = "JOB_NODE_VM_ARGS";
        } else if (_strJobType.equals("SHOW_YARN_LOGS_VM_ARGS")) {
            strDefaultVMArgs = "SHOW_YARN_LOGS_VM_ARGS";
        } else if (_strJobType.equals("KILL_YARN_APP_VM_ARGS")) {
            strDefaultVMArgs = "KILL_YARN_APP_VM_ARGS";
        } else if (_strJobType.equals("GIT")) {
            strDefaultVMArgs = "JOB_GIT_VM_ARGS";
        } else {
            strDefaultVMArgs = "JOB_DEFAULT_VM_ARGS";
        }

        jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);

        try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

            connSQL.setAutoCommit(false);

            strSQL = "SELECT A.VALUE FROM JETL_U_CONFIG A WHERE A.SHDESC = ?";
            pstmt = connSQL.prepareStatement(strSQL);
            pstmt.setString(1, strDefaultVMArgs);
            ResultSet rsConexao = pstmt.executeQuery();
            if (rsConexao.next()) {
                strJVMArgs = rsConexao.getString("VALUE");
            }
            rsConexao.close();
            rsConexao = null;
            pstmt.close();
            pstmt = null;
        }

        return strJVMArgs;
    }

    /**
     * Reads the PID stored on this run's log row; -1 when there is no row or anything fails. A
     * NULL PID column is read as 0 by getLong.
     */
    public long getProcessId() {

        long pid = -1;
        try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

            connSQL.setAutoCommit(false);

            strSQL = "SELECT A.PID FROM JETL_E_JOB_LOG A WHERE A.PSEQ = ?";
            pstmt = connSQL.prepareStatement(strSQL);
            pstmt.setInt(1, this.pSeq);
            ResultSet rsConexao = pstmt.executeQuery();
            if (rsConexao.next()) {
                pid = rsConexao.getLong("PID");
            } else {
                pid = -1;
            }
            rsConexao.close();
            rsConexao = null;
            pstmt.close();
            pstmt = null;

        } catch (Exception ex) {
            pid = -1;
        }

        return pid;
    }


    /**
     * Starts at 1 and is reset to 0 after each run; it is only written to the log.
     */
    private int _counter = 1;

    //*****************************************************************
    // INICIALIZAÇÃO DE OBJETO DE LOG
    //*****************************************************************
    public Logger inicializeJobLogger(String pSeq) {
        // Up to three attempts, one second apart, to open the per-run log file under logs in the
        // server home. The file is named pSeq + '.log.' + the yyyy-MM-dd day of the log row's
        // creation, so for pSeq 42 the name starts with '42.log.'. Returns null when every attempt
        // fails; each attempt's error goes to the logger held at that moment.
        Logger loggerTmp = null;
        int retryCount = 0;
        boolean blnRetry = true;
        while (blnRetry && retryCount <= 2) {
            try {

                /* CRIAR O ARQUIVO DE LOG */
                strLogName = JiangETLMultiServer.strHomeDir + "/logs/" + pSeq + ".log." + (new SimpleDateFormat("yyyy-MM-dd")).format(tsLogCreatedDate.getTime());

                loggerTmp = new Logger(strLogName, Level.INFO);
                loggerTmp.info("[" + pSeq + "] Startup/Inicialização Logger.");
                blnRetry = false;
            } catch (Exception ex) {
                blnRetry = true;
                retryCount += 1;
                logger.error("[" + pSeq + "] Error - " + ex.toString());
                SleepUtils sleepUtils = new SleepUtils();
                sleepUtils.sleep(1000);
            }
        }

        return loggerTmp;
    }

    //*****************************************************************
    // FINALIZAR OBJETO DE LOG
    //*****************************************************************
    public void closeJobLogger() {
        // Only drops the reference; no file handle is closed here.
        try {
            logger = null;

        } catch (Exception ex) {
            logger.error("[closeJobLogger][" + pSeq + "] Error - " + ex.toString());
        }
    }

}
