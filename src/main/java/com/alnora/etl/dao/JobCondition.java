/*
 * Mutable holder that pairs a job (jobID, jobName) with another job given by the Dependency
 * fields, and adds a condition type and a dependency status as free-form strings.
 */
package com.alnora.etl.dao;

import java.util.Date;

public class JobCondition {
	/**
	 * The int ids start at 0 and every other field starts at null until its setter is called; no
	 * setter checks its argument.
	 */
	private int jobID;
	private String jobName;
	private int jobIdDependency;
	private String jobNameDependency;
	private Date modifiedDateDependency;
	private String conditionType;
	private String dependencyStatus;
	public int getJobID() {
		return jobID;
	}
	public void setJobID(int jobID) {
		this.jobID = jobID;
	}
	public String getJobName() {
		return jobName;
	}
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	public int getJobIdDependency() {
		return jobIdDependency;
	}
	public void setJobIdDependency(int jobIdDependency) {
		this.jobIdDependency = jobIdDependency;
	}
	public String getJobNameDependency() {
		return jobNameDependency;
	}
	public void setJobNameDependency(String jobNameDependency) {
		this.jobNameDependency = jobNameDependency;
	}
	public Date getModifiedDateDependency() {
		// Returns the stored Date itself, so a caller that changes it also changes this object.
		return modifiedDateDependency;
	}
	public void setModifiedDateDependency(Date modifiedDateDependency) {
		this.modifiedDateDependency = modifiedDateDependency;
	}
	public String getConditionType() {
		return conditionType;
	}
	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}
	public String getDependencyStatus() {
		return dependencyStatus;
	}
	public void setDependencyStatus(String dependencyStatus) {
		this.dependencyStatus = dependencyStatus;
	}
}
