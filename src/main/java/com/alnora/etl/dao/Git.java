/*
 * Holds the settings of one git entry: ID, name, git type, connection, branch, temporaryFolder,
 * searchCommitTitle and destinyFolder, all of which can be read and written. Display names for the
 * type and connection, a message, audit fields, a lock flag and the list of linked Job objects
 * have setters only. Each setter assigns its argument directly, with no null or range check, so
 * unset ints read 0 and unset references read null.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;
import java.util.List;

public class Git {
	
	private int gitID;
	private String gitName;
	/**
	 * The numeric gitTypeID and the gitType text passed to setGitType are set independently, and
	 * nothing here keeps them consistent.
	 */
	private int gitTypeID;
	private int connectionID;
	private String branchName;
	/**
	 * Folder locations are plain strings, and this class does no path checking or normalising.
	 */
	private String temporaryFolder;
	private String searchCommitTitle;
	private String destinyFolder;
	private String message;
	private String gitType;
	private String connectionName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	private String flgLocked;
	/**
	 * Holds the list reference passed to setJobLinked, not a copy, so adding or removing Job
	 * objects through the caller's list changes what this object holds.
	 */
	private List<Job> jobLinked;
	
	public int getGitID() {
		return gitID;
	}
	
	public void setGitID(int gitID) {
		this.gitID = gitID;
	}
	
	public String getGitName() {
		return gitName;
	}
	
	public void setGitName(String gitName) {
		this.gitName = gitName;
	}
	
	public int getGitTypeID() {
		return gitTypeID;
	}
	
	public void setGitTypeID(int gitTypeID) {
		this.gitTypeID = gitTypeID;
	}
	
	public int getConnectionID() {
		return connectionID;
	}
	
	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}
	
	public String getBranchName() {
		return branchName;
	}
	
	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}
	
	public String getTemporaryFolder() {
		return temporaryFolder;
	}
	
	public void setTemporaryFolder(String temporaryFolder) {
		this.temporaryFolder = temporaryFolder;
	}
	
	public String getSearchCommitTitle() {
		return searchCommitTitle;
	}
	
	public void setSearchCommitTitle(String searchCommitTitle) {
		this.searchCommitTitle = searchCommitTitle;
	}
	
	public String getDestinyFolder() {
		return destinyFolder;
	}
	
	public void setDestinyFolder(String destinyFolder) {
		this.destinyFolder = destinyFolder;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setGitType(String gitType) {
		this.gitType = gitType;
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
