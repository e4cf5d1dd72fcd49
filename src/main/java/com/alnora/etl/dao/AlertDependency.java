/*
 * Links an alert to a job it depends on, with the job's name and audit stamps.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class AlertDependency {
	
	private int alertID;
	private int jobIDDependency;
	private String jobDependencyName;
	private Timestamp createdDate;
	private String createdBy;
	private Timestamp modifiedDate;
	private String modifiedBy;
	
	/**
	 * Leaves both ids at 0 and the other fields null; only jobIDDependency can then be set.
	 */
	public AlertDependency() {
	}
	
	/**
	 * Sets every field at once; afterwards only jobIDDependency can be read back.
	 */
	public AlertDependency(int alertID, int jobIDDependency, String jobDependencyName, Timestamp createdDate, String createdBy, Timestamp modifiedDate, String modifiedBy) {
		this.alertID = alertID;
		this.jobIDDependency = jobIDDependency;
		this.jobDependencyName = jobDependencyName;
		this.createdDate = createdDate;
		this.createdBy = createdBy;
		this.modifiedDate = modifiedDate;
		this.modifiedBy = modifiedBy;
	}
	
	public int getJobIDDependency() {
		return jobIDDependency;
	}
	
	public void setJobIDDependency(int jobIDDependency) {
		this.jobIDDependency = jobIDDependency;
	}
}
