/*
 * Describes a browser setup tied to a connection: its launch path, arguments, preferences, base
 * URL and command text, plus audit data, a lock flag and the jobs that use it. The settings from
 * browserID to uncompressAfterTransmission can be read and written; message, names, audit, lock
 * and linked jobs can only be set.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;
import java.util.List;

public class Browser {
	
	private int browserID;
	private String browserName;
	/**
	 * connectionName is set apart from this id, and nothing here checks that the two agree.
	 */
	private int connectionID;
	private String browserPreferences;
	private String browserPath;
	private String browserArguments;
	private String browserURLBase;
	private String browserCommands;
	/**
	 * A String, not a boolean, so whatever flag text is stored passes through as is.
	 */
	private String uncompressAfterTransmission;
	/**
	 * From here down only setters exist, so these values can be filled but not read back through
	 * this class.
	 */
	private String message;
	private String connectionName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	private String flgLocked;
	/**
	 * setJobLinked keeps the caller's list itself, not a copy, so later changes to that list show
	 * here.
	 */
	private List<Job> jobLinked;
	
	/**
	 * The getters and setters up to uncompressAfterTransmission pass values through unchanged,
	 * with no checks or defaults.
	 */
	public int getBrowserID() {
		return browserID;
	}
	
	public void setBrowserID(int browserID) {
		this.browserID = browserID;
	}
	
	public String getBrowserName() {
		return browserName;
	}
	
	public void setBrowserName(String browserName) {
		this.browserName = browserName;
	}
	
	public int getConnectionID() {
		return connectionID;
	}
	
	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}
	
	public String getBrowserPreferences() {
		return browserPreferences;
	}
	
	public void setBrowserPreferences(String browserPreferences) {
		this.browserPreferences = browserPreferences;
	}
	
	public String getBrowserPath() {
		return browserPath;
	}
	
	public void setBrowserPath(String browserPath) {
		this.browserPath = browserPath;
	}
	
	public String getBrowserArguments() {
		return browserArguments;
	}
	
	public void setBrowserArguments(String browserArguments) {
		this.browserArguments = browserArguments;
	}
	
	public String getBrowserURLBase() {
		return browserURLBase;
	}
	
	public void setBrowserURLBase(String browserURLBase) {
		this.browserURLBase = browserURLBase;
	}
	
	public String getBrowserCommands() {
		return browserCommands;
	}
	
	public void setBrowserCommands(String browserCommands) {
		this.browserCommands = browserCommands;
	}
	
	public String getUncompressAfterTransmission() {
		return uncompressAfterTransmission;
	}
	
	public void setUncompressAfterTransmission(String uncompressAfterTransmission) {
		this.uncompressAfterTransmission = uncompressAfterTransmission;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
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
	
	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}
	
	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}
}
