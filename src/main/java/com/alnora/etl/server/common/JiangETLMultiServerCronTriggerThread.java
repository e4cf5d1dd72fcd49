/*
 * Thread that creates the shared JiangETLCronTrigger and runs it on its own thread. The trigger is
 * published in a static field that JiangETLJobListener reads, and stopCronTrigger can stop it from
 * another thread. stopLock orders the two, so a stop that comes before run publishes a trigger
 * keeps run from starting one.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.common.Logger;

public class JiangETLMultiServerCronTriggerThread extends Thread {
    
    Logger logger = new Logger();
    /**
     * Shared with JiangETLJobListener, which reaches the scheduler, job maps and config reload
     * through it; volatile so other threads see the trigger once run publishes it.
     */
    public static volatile JiangETLCronTrigger cronTrigger;
    private final Object stopLock = new Object();
    private boolean stopRequested;
    /**
     * Static, so each new instance replaces the queue seen by all code that uses this field.
     */
    public static JiangETLQueueJob queueJob;
    public JiangETLMultiServerCronTriggerThread() {
        queueJob = new JiangETLQueueJob();
    }
    
    public void run() {
        try {
           
            JiangETLCronTrigger trigger;
            synchronized (stopLock) {
                if (stopRequested) {
                    return;
                }
                trigger = new JiangETLCronTrigger();
                cronTrigger = trigger;
            }
            // Runs outside the lock, so a stop request during the run reaches the published
            // trigger instead of waiting on the lock.
            trigger.run();
            
        } catch (Exception ex) {
            logger.error("[JiangETLMultiServerCronTriggerThread] Error - " + ex.toString());
        }
    }
    
    public void stopCronTrigger(String strUserName) {
        try {
            // A call before run has set cronTrigger keeps run from starting the schedule.
            JiangETLCronTrigger trigger;
            synchronized (stopLock) {
                stopRequested = true;
                trigger = cronTrigger;
            }
            if (trigger != null) {
                trigger.stopSchedule(strUserName);
            }
        } catch (Exception ex) {
            logger.error("[JiangETLMultiServerCronTriggerThread] Error - " + ex.toString());
        }
    }   
    
    
}
