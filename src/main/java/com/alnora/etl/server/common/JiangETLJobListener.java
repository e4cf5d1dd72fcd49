/*
 * Quartz job listener that holds back a dependent job until its condition jobs have finished.
 * Setters configure it: the condition count, the dependent job's key, detail, id and group, and
 * per-name maps of expected status and condition type. In jobWasExecuted, each finished job that
 * passes the checks is recorded once in mapJobExecuted and counted. When the count reaches the
 * condition count, or an "OU" condition finishes as expected, the dependent job gets the finished
 * job's DATA_REFERENCIA and is fired at once unless it is already running. With no conditions, the
 * listener instead has the shared cron trigger reload that job's schedule config.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.common.Logger;
import com.alnora.etl.common.SleepUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

public class JiangETLJobListener implements JobListener {

	Logger logger = new Logger();

	/**
	 * Last trigger built for the dependent job; the scheduler-error handlers reuse it to
	 * reschedule.
	 */
	Trigger trigger;

	String strListenerName = "";
	String strJobId = "";
	String strJobGroup = "";
	String strJobSchedule = "";
	JobKey jobKeyToBeExecuted;
	JobDetail jobDetail;

	/**
	 * Number of condition jobs that must finish before the dependent job fires; zero selects the
	 * config-reload path in jobWasExecuted.
	 */
	int qtdJobConditions = 0;
	/**
	 * Running count of distinct condition jobs recorded; it is kept alongside mapJobExecuted and
	 * both are reset together after each dispatch or reload.
	 */
	int qtdJobsExecuted = 0;

	/**
	 * Keys are names of condition jobs already counted, each with the value "EXECUTADO", so a job
	 * finishing twice is counted only once per round.
	 */
	HashMap<String, String> mapJobExecuted = new HashMap<String, String>();
	/**
	 * Maps a condition job name to the job status, as a string, it must end with; a missing entry
	 * accepts any status.
	 */
	HashMap<String, String> mapJobConditionStatus = new HashMap<String, String>();
	/**
	 * Maps a condition job name to its condition type; only the value "OU" is tested, and a
	 * missing entry blocks counting on the normal path.
	 */
	HashMap<String, String> mapJobConditionType = new HashMap<String, String>();

	public void setJobDetail(JobDetail jobDetail) {
		this.jobDetail = jobDetail;
	}

	public void setQtdJobConditions(int qtdJobConditions) {
		this.qtdJobConditions = qtdJobConditions;
	}

	public String getName() {
		return strListenerName;
	}

	public void setJobListenerName(String strListenerName) {
		this.strListenerName = strListenerName;
	}

	/**
	 * Returns the live map, so changes made by the caller affect later checks.
	 */
	public HashMap<String, String> getJobConditionStatus() {
		return this.mapJobConditionStatus;
	}
	
	public void setMapJobConditionStatus(HashMap<String, String> _mapJobConditionStatus) {
		this.mapJobConditionStatus = _mapJobConditionStatus;
	}

	public HashMap<String, String> getJobConditionType() {
		return this.mapJobConditionType;
	}
	
	public void setMapJobConditionType(HashMap<String, String> _mapJobConditionType) {
		this.mapJobConditionType = _mapJobConditionType;
	}
	
	public void setJobKeyToBeExecuted(JobKey jobKeyToBeExecuted) {
		this.jobKeyToBeExecuted = jobKeyToBeExecuted;
	}

	public void setJobId(String strJobId) {
		this.strJobId = strJobId;
	}

	public void setJobGroup(String strJobGroup) {
		this.strJobGroup = strJobGroup;
	}

	public HashMap<String, String> getJobConditionExecuted() {
		return this.mapJobExecuted;
	}

	/**
	 * Keeps the counter in step with the map, e.g. a map holding two names sets qtdJobsExecuted to
	 * 2.
	 */
	public void setJobConditionExecuted(HashMap<String, String> _mapJobExecuted) {
		this.mapJobExecuted = _mapJobExecuted;
		this.qtdJobsExecuted = _mapJobExecuted.size();
	}

	public void setQtdJobsExecuted(int _qtdJobsExecuted) {
		this.qtdJobsExecuted = _qtdJobsExecuted;
	}

	public int getQtdJobsExecuted() {
		return this.qtdJobsExecuted;
	}

	public void setJobSchedule(String strJobSchedule) {
		this.strJobSchedule = strJobSchedule;
	}

	public void jobToBeExecuted(JobExecutionContext inContext) {
		logger.info("Job1Listener says: Job Is about to be executed.");
	}

	public void jobExecutionVetoed(JobExecutionContext inContext) {
		logger.info("Job1Listener says: Job Execution was vetoed.");
	}

	/**
	 * Synchronized so that condition jobs finishing on different worker threads update the counter
	 * and map one at a time.
	 */
	public synchronized void jobWasExecuted(JobExecutionContext inContext,
			JobExecutionException inException) {

		// A failed job marked to be skipped is ignored entirely: it is neither logged nor counted.
		if (inException != null
				&& ((JiangETLJob) inContext.getJobInstance()).getSkipJob()) {
			return;
		}
		// Because && binds tighter than ||, a failure is only logged when the job name starts with
		// "listenerCron" or its status is neither 4 nor 5; failures with status 4 or 5 on other
		// jobs go on to the counting below as if finished.
		if (inException != null
				&& (inContext.getJobDetail().getKey().getName()
						.startsWith("listenerCron")
				|| ((JiangETLJob) inContext.getJobInstance()).getJobStatus() != 4
				&& ((JiangETLJob) inContext.getJobInstance()).getJobStatus() != 5)) {
			logger.error("Error JobListener [" + strListenerName + "][" + strListenerName + "] - " + inException.toString());
		} else {

			// Flags FG_ATV, FLG_MANUAL and FLG_DEPENDENCIA come from the finished job's own data
			// map and are read both for logging and in both branches below.
			JobDataMap data = inContext.getJobDetail().getJobDataMap();
			try {

				logger.info("jobExecuted");
				for (String strKeyExecuted : mapJobExecuted.keySet()) {
					logger.info("jobExecuted[" + strKeyExecuted + "] OK");
				}
				logger.info("inContextJobDetail: " + inContext.getJobDetail().getKey().getName());
				logger.info("inContextJobDetail[manualInterruption]: " + !((JiangETLJob) inContext.getJobInstance()).getManualInterruption());
				logger.info("inContextJobDetail[conditionTypeOr]: " + (mapJobConditionType.get(inContext.getJobDetail().getKey().getName()) != null ? !mapJobConditionType.get(inContext.getJobDetail().getKey().getName()).equals("OU") : ""));
				logger.info("[conditionStatus]: " + mapJobConditionStatus.get(inContext.getJobDetail().getKey().getName()));
				logger.info("inContextJobDetail[conditionStatus]: " + String.valueOf(((JiangETLJob) inContext.getJobInstance()).getJobStatus()));
				logger.info("fgAtv: " + data.getString("FG_ATV"));
				logger.info("flgManual: " + data.getString("FLG_MANUAL"));
				logger.info("flgDependencia: " + data.getString("FLG_DEPENDENCIA"));
				logger.info("flgErrorExpected: " + data.getString("ERRO_ESPERADO"));

			} catch (Exception ex) {
				logger.error(ex.toString());
			}


			// Counts the job only if it is not yet recorded, was not manually interrupted, has a
			// non-"OU" type, matches its expected status (or has none), is active (FG_ATV "S"),
			// and is either not manual or a dependency. "OU" jobs are never counted here; they
			// fire the dependent job directly below.
			if (!mapJobExecuted.containsKey(inContext.getJobDetail().getKey().getName()) 
					&& !((JiangETLJob) inContext.getJobInstance()).getManualInterruption()
					&& mapJobConditionType.get(inContext.getJobDetail().getKey().getName()) != null
					&& !mapJobConditionType.get(inContext.getJobDetail().getKey().getName()).equals("OU")
					&& (mapJobConditionStatus.get(inContext.getJobDetail().getKey().getName()) == null 
							|| mapJobConditionStatus.get(inContext.getJobDetail().getKey().getName()).equals(String.valueOf(((JiangETLJob) inContext.getJobInstance()).getJobStatus())))
							&& data.getString("FG_ATV").equals("S")
							&& (data.getString("FLG_MANUAL").equals("N") 
									||data.getString("FLG_DEPENDENCIA").equals("S"))) { 
				qtdJobsExecuted++;
				mapJobExecuted.put(inContext.getJobDetail().getKey()
						.getName(), "EXECUTADO");	
			}

			logger.info("JobListener [" + strListenerName + "] - qtdJobConditions - " + qtdJobConditions);
			logger.info("JobListener [" + strListenerName + "] - qtdJobsExecuted - " + qtdJobsExecuted);

			// Resynchronises the counter with the map, e.g. after setQtdJobsExecuted(0) with two
			// names already recorded, the counter becomes 2.
			if (qtdJobsExecuted == 0 && mapJobExecuted.size() > 0) {
				qtdJobsExecuted = mapJobExecuted.size();
				logger.info("JobListener [" + strListenerName + "] Fix 0 - qtdJobsExecuted - " + qtdJobsExecuted);
			}
			// With no conditions configured and a status other than 5 on a non-"OU" job, the
			// listener only restores the job's schedule config and does not fire anything.
			if (qtdJobConditions == 0
					&& ((JiangETLJob) inContext.getJobInstance()).getJobStatus() != 5
					&& (mapJobConditionType.get(inContext.getJobDetail().getKey()
							.getName()) == null
							|| !mapJobConditionType.get(inContext.getJobDetail().getKey()
									.getName()).equals("OU"))) { // voltar configuracao
				int intRetryCount = 0;
				// Up to 100 attempts. Each SQLException adds one to the count and waits 6 s.
				// Success sets the count to -1 to leave the loop. Other exceptions also add one
				// to the count, without the wait.
				while (intRetryCount >= 0 && intRetryCount < 100) {
					try {
						SleepUtils sleepUtils = new SleepUtils();
						sleepUtils.sleep(1000);
						// Waits while the shared cron trigger is refreshing, so the reload does
						// not run during a refresh.
						while (JiangETLCronTrigger.blnInRefresh) {
							sleepUtils = new SleepUtils();
							sleepUtils.sleep(1000);
						}
						logger.info("JobListener [" + strListenerName + "] - returning original config...");
						// Drops the keep-running entry for this job before rereading its config.
						JiangETLMultiServerCronTriggerThread.cronTrigger.mapJobKeepRunningRefresh.remove(inContext.getJobDetail().getKey().getName());
						JiangETLMultiServerCronTriggerThread.cronTrigger.readScheduleConfig(inContext.getJobDetail().getKey().getName(), false, false, false, "", new HashMap<String, String>(), true, 0, 0, "", "", false);
						logger.info("JobListener [" + strListenerName + "] - returned to original config");
						// After a successful reload the round starts over, and the count of -1
						// ends the retry loop.
						qtdJobsExecuted = 0;
						mapJobExecuted.clear();
						intRetryCount = -1;
					} catch (java.sql.SQLException ex) {
						intRetryCount = intRetryCount + 1;
						logger.error("[JiangETLJobListener][jobWasExecuted] [" + strListenerName + "] Error - " + ex.toString());
						logger.error("[JiangETLJobListener][jobWasExecuted] [" + strListenerName + "] Waiting for new retry [" + intRetryCount + "/99]...");
						SleepUtils sleepUtils = new SleepUtils();
						sleepUtils.sleep(6000);
					} catch (Exception ex) {
						intRetryCount = intRetryCount + 1;
						logger.error("[JiangETLJobListener][jobWasExecuted] Error - " + ex.toString());
					}
				}
			} else if (((qtdJobConditions > 0 && qtdJobConditions == qtdJobsExecuted)
					|| (mapJobConditionType.get(inContext.getJobDetail().getKey().getName()) != null 
					&& mapJobConditionType.get(inContext.getJobDetail().getKey().getName()).equals("OU")
					&& (data.getString("FLG_MANUAL").equals("N") 
					|| data.getString("FLG_DEPENDENCIA").equals("S")) 
					&& (mapJobConditionStatus.get(inContext.getJobDetail().getKey().getName()) == null
					|| mapJobConditionStatus.get(inContext.getJobDetail().getKey().getName()).equals(String.valueOf(((JiangETLJob) inContext.getJobInstance()).getJobStatus())))))
					&& !((JiangETLJob) inContext.getJobInstance()).getManualInterruption() 
					&& data.getString("FG_ATV").equals("S")) {
				try {

					logger.info("JobListener [" + strListenerName
							+ "] - Job inicial foi executado.");

					// addJob with replace true and the flag that allows storing a non-durable job
					// with no trigger yet, so the dependent job can exist before its trigger is
					// scheduled.
					if(!inContext.getScheduler().checkExists(jobKeyToBeExecuted)) {
						logger.info("JobListener [" + strListenerName + "] - Adicionando job "
								+ JiangETLMultiServerCronTriggerThread.cronTrigger.mapJob.get(strJobId)
								+ " ao scheduler.");
						inContext.getScheduler().addJob(jobDetail, true, true);
						logger.info("JobListener [" + strListenerName + "] - Job " + strJobId +
								" adicionado.");
					}

					// Adicionando variavel de data de referencia
					JobDetail jobDetail = JiangETLMultiServerCronTriggerThread.cronTrigger.sched.getJobDetail(jobKeyToBeExecuted);
					// Carries the reference date of the job that just finished over to the
					// dependent job.
					jobDetail.getJobDataMap().put("DATA_REFERENCIA", data.get("DATA_REFERENCIA"));
					// Excluindo e adicionando o job novamente
					JiangETLMultiServerCronTriggerThread.cronTrigger.sched.deleteJob(jobDetail.getKey());
					JiangETLMultiServerCronTriggerThread.cronTrigger.sched.addJob(jobDetail, true, true);

					// Prevencao job em execucao
					List<JobExecutionContext> jobExeContextList = JiangETLMultiServerCronTriggerThread.cronTrigger.sched.getCurrentlyExecutingJobs();
					Iterator<JobExecutionContext> it = jobExeContextList.iterator();

					boolean blnJobEmExecucao = false;

					while (it.hasNext()) {
						JobExecutionContext jobExeContext = it.next();

						// The running check compares against the key held in the cron trigger's
						// mapJobKey for strJobId.
						if (jobExeContext.getJobDetail().getKey().equals(JiangETLMultiServerCronTriggerThread.cronTrigger.mapJobKey.get(strJobId))) {
							blnJobEmExecucao = true;
							break;
						}
					}

					// Se o job nao estiver em execucao, agenda a execucao.
					if (!blnJobEmExecucao) {

						// The trigger key is "trigger" plus the job id in the job's group. If a
						// trigger with that key already exists, scheduleJob throws a
						// SchedulerException and the handler below replaces it through
						// rescheduleJob.
						trigger = TriggerBuilder
								.newTrigger()
								.withIdentity("trigger" + strJobId, strJobGroup)
								.forJob(jobKeyToBeExecuted)
								.startNow()
								.build();

						logger.info("JobListener [" + strListenerName + "] - Iniciando a execucao do job " + 
								JiangETLMultiServerCronTriggerThread.cronTrigger.mapJob.get(strJobId) + "...");
						inContext.getScheduler().scheduleJob(trigger);

					} else {								
						logger.info("JobListener [" + strListenerName + "] - O job " + 
								JiangETLMultiServerCronTriggerThread.cronTrigger.mapJob.get(strJobId) + " nao sera executado pois ja existe outra instancia em execucao.");
					}					

					logger.debug("JobListener [" + strListenerName + "] - Zerado o contador de jobs executados.");
					// Reset runs whether the job was scheduled or skipped as running, so the next
					// round of conditions counts from zero; an exception above leaves the count as
					// it was.
					qtdJobsExecuted = 0;
					mapJobExecuted.clear();

				} catch (SchedulerException e) {
					logger.warn("Warn JobListener [" + strListenerName + "] - " + e.toString());
					logger.warn("Warn JobListener [" + strListenerName + "] - Tentando reagendar o job " + 
							JiangETLMultiServerCronTriggerThread.cronTrigger.mapJob.get(strJobId) + ".");
					try {
						inContext.getScheduler().rescheduleJob(trigger.getKey(),
								trigger);
					} catch (Exception ex) {
						logger.error("Error JobListener [" + strListenerName + "] no reagendamento do job " + JiangETLMultiServerCronTriggerThread.cronTrigger.mapJob.get(strJobId) + ".");
						logger.error("Error JobListener [" + strListenerName + "][" + JiangETLMultiServerCronTriggerThread.cronTrigger.mapJob.get(strJobId) + "] - " + ex.toString());

					}
				} catch (OutOfMemoryError e) {
					logger.warn("Warn JobListener [" + strListenerName + "] - " + e.toString());
					logger.warn("Warn JobListener [" + strListenerName + "] - Tentando reagendar o job "
							+ JiangETLMultiServerCronTriggerThread.cronTrigger.mapJob.get(strJobId) + ".");
					try {
						inContext.getScheduler().rescheduleJob(trigger.getKey(),
								trigger);
					} catch (Exception ex) {
						logger.error("Error JobListener [" + strListenerName + "] no reagendamento do job " + JiangETLMultiServerCronTriggerThread.cronTrigger.mapJob.get(strJobId) + ".");
						logger.error("Error JobListener [" + strListenerName + "][" + JiangETLMultiServerCronTriggerThread.cronTrigger.mapJob.get(strJobId) + "] - " + ex.toString());
					}
				} catch (Exception ex) {
					logger.error("Error JobListener [" + strListenerName
							+ "][" + JiangETLMultiServerCronTriggerThread.cronTrigger.mapJob.get(strJobId) + "] - " + ex.toString());
				}

			}
		}

	}
}
