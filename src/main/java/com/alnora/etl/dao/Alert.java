/*
 * Holds one alert record: identifiers and names, type, connection, counters, audit fields, a lock
 * flag, dependency and linked-job lists, and a message. Every field is private and is reached only
 * through a getter and setter pair that stores and returns the value with no checks or derived
 * values. Whatever a caller sets is therefore read back unchanged, including null for any object
 * field.
 */
package com.alnora.etl.dao;

import java.util.Date;
import java.util.List;

/**
 * It has no explicit constructor, so the default one leaves int fields at 0 and object fields at
 * null until setters run.
 */
public class Alert {
	private int alertID;
	private String alertName;
	private String alertPreviousName;
	private int alertTypeID;
	private String alertType;
	private String fgAtv;
	private int connectionID;
	private String connectionName;
	/**
	 * These counters and limits are primitive ints, so an unset value reads as 0 and cannot be
	 * told apart from an explicitly stored zero.
	 */
	private int commandSuccess;
	private int commandFail;
	private int resendFailAmount;
	private int lastMinutes;
	
	/**
	 * Dates are mutable java.util.Date objects. The setters keep the caller's instance, so later
	 * changes to that instance show through the getters.
	 */
	private Date createdDate;
	private String createdBy;
	private String createdByFullName;
	private Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	private String flgLocked;
	/**
	 * Both lists are kept by reference with no defensive copy. A list changed through its getter
	 * changes this Alert, and unset lists stay null rather than empty.
	 */
	private List<AlertDependency> alertDependency;
	private List<Job> jobLinked;
	private String message;
	
	public int getAlertID() {
		return alertID;
	}
	
	public void setAlertID(int alertID) {
		this.alertID = alertID;
	}
	
	public String getAlertName() {
		return alertName;
	}
	
	public void setAlertName(String alertName) {
		this.alertName = alertName;
	}
	
	public String getAlertPreviousName() {
		return alertPreviousName;
	}
	
	public void setAlertPreviousName(String alertPreviousName) {
		this.alertPreviousName = alertPreviousName;
	}
	
	public int getAlertTypeID() {
		return alertTypeID;
	}
	
	public void setAlertTypeID(int alertTypeID) {
		this.alertTypeID = alertTypeID;
	}
	
	public String getAlertType() {
		return alertType;
	}
	
	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}
	
	public String getFgAtv() {
		return fgAtv;
	}
	
	public void setFgAtv(String fgAtv) {
		this.fgAtv = fgAtv;
	}
	
	public int getConnectionID() {
		return connectionID;
	}
	
	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}
	
	public String getConnectionName() {
		return connectionName;
	}
	
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	
	public int getCommandSuccess() {
		return commandSuccess;
	}
	
	public void setCommandSuccess(int commandSuccess) {
		this.commandSuccess = commandSuccess;
	}
	
	public int getCommandFail() {
		return commandFail;
	}
	
	public void setCommandFail(int commandFail) {
		this.commandFail = commandFail;
	}
	
	public int getResendFailAmount() {
		return resendFailAmount;
	}
	
	public void setResendFailAmount(int resendFailAmount) {
		this.resendFailAmount = resendFailAmount;
	}
	
	public int getLastMinutes() {
		return lastMinutes;
	}
	
	public void setLastMinutes(int lastMinutes) {
		this.lastMinutes = lastMinutes;
	}
	
	public Date getCreatedDate() {
		return createdDate;
	}
	
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	
	public String getCreatedBy() {
		return createdBy;
	}
	
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public String getCreatedByFullName() {
		return createdByFullName;
	}
	
	public void setCreatedByFullName(String createdByFullName) {
		this.createdByFullName = createdByFullName;
	}
	
	public Date getModifiedDate() {
		return modifiedDate;
	}
	
	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public String getModifiedBy() {
		return modifiedBy;
	}
	
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	public String getModifiedByFullName() {
		return modifiedByFullName;
	}
	
	public void setModifiedByFullName(String modifiedByFullName) {
		this.modifiedByFullName = modifiedByFullName;
	}
	
	public String getFlgLocked() {
		return flgLocked;
	}
	
	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}
	
	/**
	 * Returns the stored list itself, so callers should check for null before iterating.
	 */
	public List<AlertDependency> getAlertDependency() {
		return alertDependency;
	}
	
	public void setAlertDependency(List<AlertDependency> alertDependency) {
		this.alertDependency = alertDependency;
	}
	
	public List<Job> getJobLinked() {
		return jobLinked;
	}
	
	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
}
