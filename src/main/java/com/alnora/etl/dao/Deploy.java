/*
 * Holds a deploy definition. It has an ID and name, plus a deploy type and a target connection,
 * each kept as an ID and a name. It also carries an artifacts string, a deploy label, a skipError
 * value, a message, a flgLocked value, the linked Job objects and audit stamps. The fields that
 * define the deploy can be read back as well as written; display names, audit fields and links are
 * written only.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;
import java.util.List;

public class Deploy {
	
	private int deployID;
	private String deployName;
	/**
	 * deployTypeID and deployType are set separately, as are connectionID and connectionName, so
	 * the caller must keep each ID in step with its name.
	 */
	private int deployTypeID;
	private int connectionID;
	/**
	 * All artifacts share one String, and this class imposes no format on it.
	 */
	private String artifacts;
	private String deployLabel;
	/**
	 * A String rather than a boolean; getSkipError returns it exactly as set.
	 */
	private String skipError;
	private String message;
	private String deployType;
	private String connectionName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	private String flgLocked;
	/**
	 * setJobLinked keeps the caller's list reference, not a copy.
	 */
	private List<Job> jobLinked;
	
	public int getDeployID() {
		return deployID;
	}
	
	public void setDeployID(int deployID) {
		this.deployID = deployID;
	}
	
	public String getDeployName() {
		return deployName;
	}
	
	public void setDeployName(String deployName) {
		this.deployName = deployName;
	}
	
	public int getDeployTypeID() {
		return deployTypeID;
	}
	
	public void setDeployTypeID(int deployTypeID) {
		this.deployTypeID = deployTypeID;
	}
	
	public int getConnectionID() {
		return connectionID;
	}
	
	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}
	
	public String getArtifacts() {
		return artifacts;
	}
	
	public void setArtifacts(String artifacts) {
		this.artifacts = artifacts;
	}
	
	public String getDeployLabel() {
		return deployLabel;
	}
	
	public void setDeployLabel(String deployLabel) {
		this.deployLabel = deployLabel;
	}
	
	public String getSkipError() {
		return skipError;
	}
	
	public void setSkipError(String skipError) {
		this.skipError = skipError;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setDeployType(String deployType) {
		this.deployType = deployType;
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
