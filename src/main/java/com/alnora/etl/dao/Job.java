/*
 * Holds a job's full definition: its identity and fgAtv, group, type, node, importance, schedule
 * string, retry count and interval, timeouts, command and connection, eight parm strings, JVM
 * settings and comments. It also carries the job's JobDependency list, a JobDetail, a
 * linked-command count and label, and two workflow maps. Most definition fields have getters and
 * setters, while display names, audit data, message and the lock flag are set only. Setters store
 * their arguments directly, so lists, maps and dates are shared with the caller rather than
 * copied.
 */
package com.alnora.etl.dao;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class Job {
	
	private int jobID;
	private String fgAtv;
	private String message;
	private String jobName;
	/**
	 * The jobType, jobGroup, node and importance text is set apart from the matching jobTypeID,
	 * jobGroupID, nodeID and importanceID, and nothing here keeps each pair in step.
	 */
	private String jobType;
	private String jobGroup;
	private int jobGroupID;
	private int jobTypeID;
	/**
	 * Held as text, and this class neither parses nor checks the schedule.
	 */
	private String schedule;
	/**
	 * retryAttempts and retryIntervalMinutes read 0 when unset and accept any int, including
	 * negatives.
	 */
	private int retryAttempts;
	private int retryIntervalMinutes;
	private String flgErrorExpected;
	private int dataLakeZoneTypeID;
	private String dataLakeZoneType;
	private int nodeID;
	private String node;
	private int priority;
	private int importanceID;
	private String importance;
	private int connectionID;
	private String command;
	/**
	 * Both timeouts are whole minutes held as ints. For example, 90 means an hour and a half, and
	 * 0 is what an unset field reads.
	 */
	private int jobTimeoutMinutes;
	private int jobTimeoutIdleMinutes;
	/**
	 * Typed as java.util.Date, unlike the Timestamp fields in the history classes. Because
	 * java.sql.Timestamp extends Date, a Timestamp can still be passed to setCreatedDate or
	 * setModifiedDate.
	 */
	private Date createdDate;
	private String createdBy;
	private String createdByFullName;
	private Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	/**
	 * parm1 to parm8 are eight independent strings, each with its own getter and setter, and the
	 * class fixes no meaning for any of them.
	 */
	private String parm1;
	private String parm2;
	private String parm3;
	private String parm4;
	private String parm5;
	private String parm6;
	private String parm7;
	private String parm8;
	private String comments;
	/**
	 * A String flag, so the class does not limit it to any set of values.
	 */
	private String flgKeepRunningRefresh;
	/**
	 * A single String here, as opposed to the JVMSettings class, which splits an entry into
	 * configID, shdesc and value.
	 */
	private String jvmSettings;
	private String flgLocked;
	/**
	 * Holds the caller's list reference, so a JobDependency added to that list afterwards also
	 * appears here. It is null when never set.
	 */
	private List<JobDependency> jobDependency;
	private JobDetail jobDetail;
	/**
	 * A count stored on its own, so it is not recomputed from jobDependency or from anything else
	 * in this object.
	 */
	private int qtdCommandsLinked;
	private String commandLinkedLabel;
	private String jobPreviousName;
	/**
	 * A plain HashMap, so iterating its keys gives no particular order.
	 */
	private HashMap<String,Object> mapJobWorkflow;
	/**
	 * A LinkedHashMap, so iteration follows the order in which keys were first put, and each value
	 * is itself a HashMap of named objects. Putting an existing key again keeps its original
	 * position.
	 */
	private LinkedHashMap<String,HashMap<String,Object>> mapJobUpdateWorkflow;
	
	public int getJobID() {
		return jobID;
	}
	
	public void setJobID(int jobID) {
		this.jobID = jobID;
	}
	
	public String getFgAtv() {
		return fgAtv;
	}
	
	public void setFgAtv(String fgAtv) {
		this.fgAtv = fgAtv;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getJobName() {
		return jobName;
	}
	
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	
	public String getJobType() {
		return jobType;
	}
	
	public void setJobType(String jobType) {
		this.jobType = jobType;
	}
	
	public void setJobGroup(String jobGroup) {
		this.jobGroup = jobGroup;
	}
	
	public int getJobGroupID() {
		return jobGroupID;
	}
	
	public void setJobGroupID(int jobGroupID) {
		this.jobGroupID = jobGroupID;
	}
	
	public int getJobTypeID() {
		return jobTypeID;
	}
	
	public void setJobTypeID(int jobTypeID) {
		this.jobTypeID = jobTypeID;
	}
	
	public String getSchedule() {
		return schedule;
	}
	
	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}
	
	public int getRetryAttempts() {
		return retryAttempts;
	}
	
	public void setRetryAttempts(int retryAttempts) {
		this.retryAttempts = retryAttempts;
	}
	
	public int getRetryIntervalMinutes() {
		return retryIntervalMinutes;
	}
	
	public void setRetryIntervalMinutes(int retryIntervalMinutes) {
		this.retryIntervalMinutes = retryIntervalMinutes;
	}
	
	public String getFlgErrorExpected() {
		return flgErrorExpected;
	}
	
	public void setFlgErrorExpected(String flgErrorExpected) {
		this.flgErrorExpected = flgErrorExpected;
	}
	
	public int getDataLakeZoneTypeID() {
		return dataLakeZoneTypeID;
	}
	
	public void setDataLakeZoneTypeID(int dataLakeZoneTypeID) {
		this.dataLakeZoneTypeID = dataLakeZoneTypeID;
	}
	
	public void setDataLakeZoneType(String dataLakeZoneType) {
		this.dataLakeZoneType = dataLakeZoneType;
	}
	
	public int getNodeID() {
		return nodeID;
	}
	
	public void setNodeID(int nodeID) {
		this.nodeID = nodeID;
	}
	
	public void setNode(String node) {
		this.node = node;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public int getImportanceID() {
		return importanceID;
	}
	
	public void setImportanceID(int importanceID) {
		this.importanceID = importanceID;
	}
	
	public void setImportance(String importance) {
		this.importance = importance;
	}
	
	public int getConnectionID() {
		return connectionID;
	}
	
	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}
	
	public String getCommand() {
		return command;
	}
	
	public void setCommand(String command) {
		this.command = command;
	}
	
	public int getJobTimeoutMinutes() {
		return jobTimeoutMinutes;
	}
	
	public void setJobTimeoutMinutes(int jobTimeoutMinutes) {
		this.jobTimeoutMinutes = jobTimeoutMinutes;
	}
	
	public int getJobTimeoutIdleMinutes() {
		return jobTimeoutIdleMinutes;
	}
	
	public void setJobTimeoutIdleMinutes(int jobTimeoutIdleMinutes) {
		this.jobTimeoutIdleMinutes = jobTimeoutIdleMinutes;
	}
	
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public void setCreatedByFullName(String createdByFullName) {
		this.createdByFullName = createdByFullName;
	}
	
	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	public void setModifiedByFullName(String modifiedByFullName) {
		this.modifiedByFullName = modifiedByFullName;
	}
	
	public String getParm1() {
		return parm1;
	}
	
	public void setParm1(String parm1) {
		this.parm1 = parm1;
	}
	
	public String getParm2() {
		return parm2;
	}
	
	public void setParm2(String parm2) {
		this.parm2 = parm2;
	}
	
	public String getParm3() {
		return parm3;
	}
	
	public void setParm3(String parm3) {
		this.parm3 = parm3;
	}
	
	public String getParm4() {
		return parm4;
	}
	
	public void setParm4(String parm4) {
		this.parm4 = parm4;
	}
	
	public String getParm5() {
		return parm5;
	}
	
	public void setParm5(String parm5) {
		this.parm5 = parm5;
	}
	
	public String getParm6() {
		return parm6;
	}
	
	public void setParm6(String parm6) {
		this.parm6 = parm6;
	}
	
	public String getParm7() {
		return parm7;
	}
	
	public void setParm7(String parm7) {
		this.parm7 = parm7;
	}
	
	public String getParm8() {
		return parm8;
	}
	
	public void setParm8(String parm8) {
		this.parm8 = parm8;
	}
	
	public String getComments() {
		return comments;
	}
	
	public void setComments(String comments) {
		this.comments = comments;
	}
	
	public String getFlgKeepRunningRefresh() {
		return flgKeepRunningRefresh;
	}
	
	public void setFlgKeepRunningRefresh(String flgKeepRunningRefresh) {
		this.flgKeepRunningRefresh = flgKeepRunningRefresh;
	}
	
	public String getJvmSettings() {
		return jvmSettings;
	}
	
	public void setJvmSettings(String jvmSettings) {
		this.jvmSettings = jvmSettings;
	}
	
	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}
	
	public List<JobDependency> getJobDependency() {
		return jobDependency;
	}
	
	public void setJobDependency(List<JobDependency> jobDependency) {
		this.jobDependency = jobDependency;
	}
	
	public JobDetail getJobDetail() {
		return jobDetail;
	}
	
	/**
	 * Keeps the given JobDetail reference, so passing null leaves getJobDetail returning null.
	 */
	public void setJobDetail(JobDetail jobDetail) {
		this.jobDetail = jobDetail;
	}
	
	public int getQtdCommandsLinked() {
		return qtdCommandsLinked;
	}
	
	public void setQtdCommandsLinked(int qtdCommandsLinked) {
		this.qtdCommandsLinked = qtdCommandsLinked;
	}
	
	public void setCommandLinkedLabel(String commandLinkedLabel) {
		this.commandLinkedLabel = commandLinkedLabel;
	}
	
	public String getJobPreviousName() {
		return jobPreviousName;
	}
	
	/**
	 * Stores the map reference, so entries the caller puts in later are also seen through this
	 * job.
	 */
	public void setMapJobWorkflow(HashMap<String,Object> mapJobWorkflow) {
		this.mapJobWorkflow = mapJobWorkflow;
	}
	
	/**
	 * Declared with the concrete LinkedHashMap type, so callers must pass an ordered map, and a
	 * plain HashMap does not compile here.
	 */
	public void setMapJobUpdateWorkflow(LinkedHashMap<String,HashMap<String,Object>> mapJobUpdateWorkflow) {
		this.mapJobUpdateWorkflow = mapJobUpdateWorkflow;
	}
}
