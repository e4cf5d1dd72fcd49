/*
 * Records one run of a job. It holds the job's identity and pseq, reference date, flgManual,
 * source, destiny and exclusion counts, status, message and duration. It also holds node and pid,
 * priority, execution start, log text, and the job's group, type, node and importance as IDs with
 * display names. Every field is written through a setter that assigns without checks, and nothing
 * is computed inside the class.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class JobExecutionHistory {
	
	private int jobID;
	private String jobName;
	private int pseq;
	private Timestamp referenceDate;
	/**
	 * flgManual and flgDependency are String flags with no fixed set of values in this class.
	 */
	private String flgManual;
	/**
	 * The counts are longs, so values past the int limit of 2,147,483,647, such as 3,000,000,000
	 * rows, are held without overflow.
	 */
	private long sourceCount;
	private long destinyCount;
	private long exclusionCount;
	/**
	 * status is an int set separately from statusDesc, and the class does not tie either one to
	 * the other.
	 */
	private int status;
	private String statusDesc;
	private String message;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	/**
	 * duration is text rather than a number, so no arithmetic on it happens here.
	 */
	private String duration;
	private String fgAtv;
	private String flgDependency;
	/**
	 * idUpdateSchedule and idDependencyKeep are ints that read 0 until set.
	 */
	private int idUpdateSchedule;
	private int idDependencyKeep;
	/**
	 * expungedLog and logDetail are separate strings, and setting one leaves the other unchanged.
	 */
	private String expungedLog;
	private String nodeName;
	/**
	 * pid is a String, so it is stored as given even when it is not numeric.
	 */
	private String pid;
	private int priority;
	/**
	 * executionStart is a Timestamp independent of createdDate and referenceDate. The setter keeps
	 * the reference, so mutating the caller's Timestamp afterwards changes it here.
	 */
	private Timestamp executionStart;
	private int jobGroupID;
	private String jobGroup;
	private int jobTypeID;
	private String jobType;
	private int nodeID;
	private String node;
	private int importanceID;
	private String importance;
	private String logDetail;
	
	public void setJobID(int jobID) {
		this.jobID = jobID;
	}
	
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	
	public void setPseq(int pseq) {
		this.pseq = pseq;
	}
	
	public void setReferenceDate(Timestamp referenceDate) {
		this.referenceDate = referenceDate;
	}
	
	public void setFlgManual(String flgManual) {
		this.flgManual = flgManual;
	}
	
	public void setSourceCount(long sourceCount) {
		this.sourceCount = sourceCount;
	}
	
	public void setDestinyCount(long destinyCount) {
		this.destinyCount = destinyCount;
	}
	
	public void setExclusionCount(long exclusionCount) {
		this.exclusionCount = exclusionCount;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}
	
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public void setCreatedByFullName(String createdByFullName) {
		this.createdByFullName = createdByFullName;
	}
	
	public void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	public void setModifiedByFullName(String modifiedByFullName) {
		this.modifiedByFullName = modifiedByFullName;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public void setFgAtv(String fgAtv) {
		this.fgAtv = fgAtv;
	}
	
	public void setFlgDependency(String flgDependency) {
		this.flgDependency = flgDependency;
	}
	
	public void setIdUpdateSchedule(int idUpdateSchedule) {
		this.idUpdateSchedule = idUpdateSchedule;
	}
	
	public void setIdDependencyKeep(int idDependencyKeep) {
		this.idDependencyKeep = idDependencyKeep;
	}
	
	public void setExpungedLog(String expungedLog) {
		this.expungedLog = expungedLog;
	}
	
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	
	public void setPid(String pid) {
		this.pid = pid;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public void setExecutionStart(Timestamp executionStart) {
		this.executionStart = executionStart;
	}
	
	public void setJobGroupID(int jobGroupID) {
		this.jobGroupID = jobGroupID;
	}
	
	public void setJobGroup(String jobGroup) {
		this.jobGroup = jobGroup;
	}
	
	public void setJobTypeID(int jobTypeID) {
		this.jobTypeID = jobTypeID;
	}
	
	public void setJobType(String jobType) {
		this.jobType = jobType;
	}
	
	public void setNodeID(int nodeID) {
		this.nodeID = nodeID;
	}
	
	public void setNode(String node) {
		this.node = node;
	}
	
	public void setImportanceID(int importanceID) {
		this.importanceID = importanceID;
	}
	
	public void setImportance(String importance) {
		this.importance = importance;
	}
	
	public void setLogDetail(String logDetail) {
		this.logDetail = logDetail;
	}
}
