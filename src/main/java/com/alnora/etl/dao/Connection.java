/*
 * Holds one connection record in several parts. It covers how to reach the connection (URL, user,
 * password, an initial SQL string and a retry count) and how it is classified (type and group,
 * each kept as an ID and a name). It also carries audit stamps and extra values such as a job
 * count, an SQL number and title, and a list of result objects. No setter checks its value or ties
 * it to another field, so keeping each ID in line with its matching name is left to whoever fills
 * the object.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;
import java.util.LinkedList;

public class Connection {
	
	/**
	 * Declared as LinkedList<Object>, so its elements may be of any type; the setter keeps the
	 * caller's list reference rather than a copy.
	 */
	private LinkedList<Object> lstResultSets;
	private String message;
	private int connectionID;
	private String connectionName;
	private String connectionURL;
	private String connectionUser;
	/**
	 * fgAtv is a String rather than a boolean, kept as text exactly as set.
	 */
	private String fgAtv;
	private int connectionTypeID;
	private String connectionTypeName;
	/**
	 * Stored verbatim; nothing in this class validates or runs it.
	 */
	private String initialSQL;
	private int connectionGroupID;
	private String connectionGroupName;
	/**
	 * A plain int with no bounds check, so 0 or a negative count is kept as given; an unset object
	 * reads 0.
	 */
	private int retryAttempts;
	private Timestamp createdDate;
	private String createdBy;
	private String modifiedByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	/**
	 * The job count is set from outside; nothing here derives it from any list of jobs.
	 */
	private int qtdJobs;
	/**
	 * Kept as an ordinary String and returned unchanged by getConnectionPassword.
	 */
	private String connectionPassword;
	private String comments;
	private String createdByFullName;
	private String flgLocked;
	/**
	 * sqlNumber and sqlTitle are set independently of initialSQL, and nothing in this class
	 * relates them.
	 */
	private int sqlNumber;
	private String sqlTitle;
	
	public void setLstResultSets(LinkedList<Object> lstResultSets) {
		this.lstResultSets = lstResultSets;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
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
	
	public String getConnectionURL() {
		return connectionURL;
	}
	
	public void setConnectionURL(String connectionURL) {
		this.connectionURL = connectionURL;
	}
	
	public String getConnectionUser() {
		return connectionUser;
	}
	
	public void setConnectionUser(String connectionUser) {
		this.connectionUser = connectionUser;
	}
	
	public String getFgAtv() {
		return fgAtv;
	}
	
	public void setFgAtv(String fgAtv) {
		this.fgAtv = fgAtv;
	}
	
	public int getConnectionTypeID() {
		return connectionTypeID;
	}
	
	public void setConnectionTypeID(int connectionTypeID) {
		this.connectionTypeID = connectionTypeID;
	}
	
	public void setConnectionTypeName(String connectionTypeName) {
		this.connectionTypeName = connectionTypeName;
	}
	
	public String getInitialSQL() {
		return initialSQL;
	}
	
	public void setInitialSQL(String initialSQL) {
		this.initialSQL = initialSQL;
	}
	
	public int getConnectionGroupID() {
		return connectionGroupID;
	}
	
	public void setConnectionGroupID(int connectionGroupID) {
		this.connectionGroupID = connectionGroupID;
	}
	
	public void setConnectionGroupName(String connectionGroupName) {
		this.connectionGroupName = connectionGroupName;
	}
	
	public int getRetryAttempts() {
		return retryAttempts;
	}
	
	public void setRetryAttempts(int retryAttempts) {
		this.retryAttempts = retryAttempts;
	}
	
	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}
	
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public void setModifiedByFullName(String modifiedByFullName) {
		this.modifiedByFullName = modifiedByFullName;
	}
	
	public void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	public void setQtdJobs(int qtdJobs) {
		this.qtdJobs = qtdJobs;
	}
	
	public String getConnectionPassword() {
		return connectionPassword;
	}
	
	public void setConnectionPassword(String connectionPassword) {
		this.connectionPassword = connectionPassword;
	}
	
	public String getComments() {
		return comments;
	}
	
	public void setComments(String comments) {
		this.comments = comments;
	}
	
	public void setCreatedByFullName(String createdByFullName) {
		this.createdByFullName = createdByFullName;
	}
	
	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}
	
	public void setSqlNumber(int sqlNumber) {
		this.sqlNumber = sqlNumber;
	}
	
	public void setSqlTitle(String sqlTitle) {
		this.sqlTitle = sqlTitle;
	}
}
