/*
 * Links one job to a job it depends on, with the dependency's name, an int status and
 * shdescStatus, a conditionType and audit fields. It can be built empty and filled through
 * setters, or built in one call with the ten-argument constructor.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class JobDependency {
	
	private int jobID;
	private int jobIDDependency;
	private String jobDependency;
	private Timestamp createdDate;
	private String createdBy;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private int status;
	private String shdescStatus;
	private String conditionType;
	
	/**
	 * Leaves every field at its default: ints are 0, and Strings and Timestamps are null.
	 */
	public JobDependency() {
	}
	
	/**
	 * Arguments are assigned in declaration order. jobID and jobIDDependency are adjacent ints and
	 * several Strings sit together, so swapped arguments still compile and are stored without any
	 * error.
	 */
	public JobDependency(int jobID, int jobIDDependency, String jobDependency, Timestamp createdDate, String createdBy, Timestamp modifiedDate, String modifiedBy, int status, String shdescStatus, String conditionType) {
		this.jobID = jobID;
		this.jobIDDependency = jobIDDependency;
		this.jobDependency = jobDependency;
		this.createdDate = createdDate;
		this.createdBy = createdBy;
		this.modifiedDate = modifiedDate;
		this.modifiedBy = modifiedBy;
		this.status = status;
		this.shdescStatus = shdescStatus;
		this.conditionType = conditionType;
	}
	
	public int getJobIDDependency() {
		return jobIDDependency;
	}
	
	public void setJobIDDependency(int jobIDDependency) {
		this.jobIDDependency = jobIDDependency;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getConditionType() {
		return conditionType;
	}
	
	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}
}
