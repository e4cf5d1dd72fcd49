/*
 * Counts the distinct condition jobs that finish without error. Once that count equals the
 * configured number of conditions, it fires an alert job at once with a one-shot trigger, passing
 * on the DATA_REFERENCIA value from the job that finished last. The executed-job map and its
 * counter are the only shared state, and they are cleared after the alert is scheduled. The
 * setters must supply the alert job key, its JobDetail and the condition count before the watched
 * jobs run.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.common.SleepUtils;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

public class JiangETLAlertListener implements JobListener {
	Logger logger = Logger.getLogger(JiangETLAlertListener.class);

	Trigger trigger;
	String strListenerName = "";
	String strAlertName = "";
	String strAlertGroup = "";
	String strAlertSchedule = "";
	String strAlertSendType = "";
	String strRetryInterval = "";

	/**
	 * Key of the alert job to fire; the trigger and the DATA_REFERENCIA lookup both use it.
	 */
	JobKey jobKeyToBeExecuted;
	/**
	 * Stored in the scheduler only when no job with jobKeyToBeExecuted exists yet.
	 */
	JobDetail jobDetail;
	/**
	 * Number of distinct job names that must finish before the alert fires; zero means the alert
	 * never fires.
	 */
	int qtdJobConditions = 0;
	int qtdJobsExecuted = 0;
	/**
	 * Keys are job names, so the counter below tracks its size for as long as entries are only
	 * added through jobWasExecuted.
	 */
	HashMap<String, String> mapJobExecuted = new HashMap<String, String>();

	public void setJobDetail(JobDetail jobDetail) {
		this.jobDetail = jobDetail;
	}

	public void setQtdJobConditions(int qtdJobConditions) {
		this.qtdJobConditions = qtdJobConditions;
	}

	/**
	 * Quartz identifies the listener by this value, which is empty until setAlertListenerName is
	 * called.
	 */
	public String getName() {
		return strListenerName;
	}

	public void setAlertListenerName(String strListenerName) {
		this.strListenerName = strListenerName;
	}

	public void setJobKeyToBeExecuted(JobKey jobKeyToBeExecuted) {
		this.jobKeyToBeExecuted = jobKeyToBeExecuted;
	}

	public void setAlertName(String strAlertName) {
		this.strAlertName = strAlertName;
	}

	public void setAlertGroup(String strAlertGroup) {
		this.strAlertGroup = strAlertGroup;
	}

	public HashMap<String, String> getJobConditionExecuted() {
		return mapJobExecuted;
	}

	/**
	 * The counter is taken from the map size so that a restored map and the counter start in step.
	 */
	public void setJobConditionExecuted(HashMap<String, String> _mapJobExecuted) {
		this.mapJobExecuted = _mapJobExecuted;
		this.qtdJobsExecuted = _mapJobExecuted.size();
	}

	public void setAlertSchedule(String strAlertSchedule) {
		this.strAlertSchedule = strAlertSchedule;
	}

	public void setAlertSendType(String strAlertSendType) {
		this.strAlertSendType = strAlertSendType;
	}

	public void setRetryInterval(String strRetryInterval) {
		this.strRetryInterval = strRetryInterval;
	}

	public int getQtdJobsExecuted() {
		return qtdJobsExecuted;
	}

  @Override
  public void jobToBeExecuted(JobExecutionContext inContext) {
    logger.info("AlertListener says: Job Is about to be executed.");
  }

  @Override
  public void jobExecutionVetoed(JobExecutionContext inContext) {
    logger.info("AlertListener says: Job Execution was vetoed.");
  }

	@Override
	public synchronized void jobWasExecuted(JobExecutionContext inContext, JobExecutionException inException) {
		if( inException == null ){
            JobDataMap data = inContext.getJobDetail().getJobDataMap();

			// A job that finishes twice is counted once. With three conditions, completions A, B,
			// A, C give counts 1, 2, 2, 3, and the alert fires on C.
			if ( !mapJobExecuted.containsKey(inContext.getJobDetail().getKey().getName()) ){
				this.qtdJobsExecuted++;
				this.mapJobExecuted.put(inContext.getJobDetail().getKey().getName(), "EXECUTADO");
			}

			logger.info("AlertListener [" + this.strListenerName + "] - "
					+ "qtdJobConditions - " + this.qtdJobConditions);
			logger.info("AlertListener [" + this.strListenerName + "] - "
					+ "qtdJobsExecuted - " + this.qtdJobsExecuted);

			// With no conditions configured, any completed job just clears the state after a
			// one-second pause.
			if (this.qtdJobConditions == 0) {

				try {
					SleepUtils sleepUtils = new SleepUtils();
					sleepUtils.sleep(1000); // Aguardando 1 segundos

					this.qtdJobsExecuted = 0;
					this.mapJobExecuted.clear();
				} catch ( Exception ex ) {
					logger.error("[JiangETLAlertListener][jobWasExecuted] Error - " + ex.toString() );
				}

			} else if (this.qtdJobConditions > 0
					&& this.qtdJobConditions == this.qtdJobsExecuted) {

				try {
					logger.info("AlertListener [" + this.strListenerName + "] - "
							+ "Job inicial foi executado.");

					// addJob is called with replace and storeNonDurableWhileAwaitingScheduling
					// both true, so a non-durable alert job stays stored until its trigger is
					// scheduled.
					if ( !inContext.getScheduler().checkExists(jobKeyToBeExecuted) ) {
						logger.info("JobListener ["
								+ this.strListenerName
								+ "] - Adicionando o Alerta (job) "
								+ this.strAlertName + " ao scheduler.");
						inContext.getScheduler().addJob(jobDetail, true, true);
						logger.info("JobListener [" + this.strListenerName
								+ "] - Job " + this.strAlertName + " adicionado.");
					}

					JobDetail jobDetailAlert = JiangETLMultiServerCronTriggerThread.cronTrigger.sched
							.getJobDetail(jobKeyToBeExecuted);

					// The alert job receives the reference date of the condition job that
					// completed the set, not of the earlier ones.
					jobDetailAlert.getJobDataMap().put("DATA_REFERENCIA", data.get("DATA_REFERENCIA") );

					JiangETLMultiServerCronTriggerThread.cronTrigger.sched
							.addJob(jobDetailAlert, true, true);

					// The trigger name depends only on the alert name. A trigger left from an
					// earlier run makes scheduleJob throw, and the handler below then reschedules
					// under the same key.
					this.trigger = TriggerBuilder
							.newTrigger()
							.withIdentity(
									"triggerAlert" + this.strAlertName,
									this.strAlertGroup)
							.forJob(this.jobKeyToBeExecuted)
							.startNow()
							.build();

					logger.info("AlertListener [" + this.strListenerName + "] - "
							+ "Iniciando a execucao do Alert (job) "
							+ this.strAlertName + "...");
					inContext.getScheduler().scheduleJob(this.trigger);
					logger.debug("AlertListener [" + this.strListenerName + "] - "
							+ "Zerado o contador de jobs executados.");
					// The count is reset only after scheduling or rescheduling succeeds. If both fail
					// it stays full, so the next condition job to finish tries again.
					this.qtdJobsExecuted = 0;
					this.mapJobExecuted.clear();
				} catch (SchedulerException e) {
					logger.warn("Warn AlertListener [" + this.strListenerName
							+ "] - " + e.toString());
					logger.warn("Warn AlertListener [" + this.strListenerName
							+ "] - Tentando reagendar o Alerta (job) "
							+ this.strAlertName + ".");
					try {
						inContext.getScheduler().rescheduleJob(this.trigger.getKey(), this.trigger);
						this.qtdJobsExecuted = 0;
						this.mapJobExecuted.clear();
					} catch (Exception ex) {
						logger.error("Error AlertListener ["
								+ this.strListenerName
								+ "] no reagendamento do Alerta (job) "
								+ this.strAlertName + ".");
						logger.error("Error AlertListener ["
								+ this.strListenerName
								+ "]["
								+ this.strAlertName + "] - " + ex.toString());
					}
				} catch (Exception ex) {
					logger.error("Error AlertListener [" + this.strListenerName
							+ "][" + this.strAlertName + "] - "
							+ ex.toString());
				}
			}
		} else {
			// A failed job is not counted, so its condition stays unmet until it succeeds.
			logger.error("Error AlertListener [" + this.strListenerName + "]["
					+ this.strAlertName + "] - " + inException.toString());
		}
	}
}
