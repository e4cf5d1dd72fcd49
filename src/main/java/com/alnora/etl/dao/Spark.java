/*
 * Holds the settings of one Spark execution as a plain mutable bean, with one getter and one
 * setter per field and no other logic. Callers fill it field by field and read it back. Nothing is
 * validated, parsed or derived here, so any check on these values belongs to the code that uses
 * them. The fields fall into groups: identity and connection, cluster and executor settings, the
 * application and its arguments, a lock flag, created and modified audit data, a message text, and
 * the list of linked Job objects.
 */
package com.alnora.etl.dao;

import java.util.Date;
import java.util.List;

/**
* Class Spark - Spark Execution.
*/ 
public class Spark {

	/**
	 * A primitive int, so an ID that was never set reads as 0 rather than null, and callers cannot
	 * tell an unset ID from a stored 0.
	 */
	private int sparkID;  

	private String sparkName;

	/**
	 * The connection's ID and its name are kept side by side, and setting one never updates the
	 * other, so callers must keep the pair consistent themselves.
	 */
	private int connectionID;
	private String connectionName;
	
	private String sparkMaster;

	private String sparkDeployMode;

	private String sparkQueueName;
 
	/**
	 * Memory and the two core counts are stored as Strings, so no number parsing or range check
	 * happens here; a value such as 4g or 2 passes through exactly as it was set.
	 */
	private String sparkExecutorMemory;

	private String sparkExecutorCores;

	private String sparkTotalExecutorCores;
	
	private String sparkPrincipal;
	
	private String sparkKeytab;

	private String sparkClass;

	private String sparkConf;

	private String sparkJars;

	private String sparkPyFiles;

	private String sparkApplicationJarPython;

	private String sparkApplicationArguments;

	private String dsScript;

	private String sparkVersion;

	/**
	 * The flag is kept as a String; this class gives its values no meaning and accepts any text,
	 * including null.
	 */
	private String flgLocked; 
	
	/**
	 * Each Date is stored and returned as the same object reference, so a caller that changes a
	 * Date after setting it also changes what this object holds.
	 */
	private Date createdDate;
	private String createdBy;
	private String createdByFullName;
	private Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	/**
	 * Free text with no default; it stays null until setMessage is called.
	 */
	private String message;
	
	/**
	 * Holds the list reference passed to setJobLinked without copying it, so changes made through
	 * either reference are seen by both; the field is null until set.
	 */
	private List<Job> jobLinked;

	public int getSparkID() {
		return sparkID;
	}

	public void setSparkID(int sparkID) {
		this.sparkID = sparkID;
	}

	public String getSparkName() {
		return sparkName;
	}

	public void setSparkName(String sparkName) {
		this.sparkName = sparkName;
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

	public String getSparkMaster() {
		return sparkMaster;
	}

	public void setSparkMaster(String sparkMaster) {
		this.sparkMaster = sparkMaster;
	}

	public String getSparkDeployMode() {
		return sparkDeployMode;
	}

	public void setSparkDeployMode(String sparkDeployMode) {
		this.sparkDeployMode = sparkDeployMode;
	}

	public String getSparkQueueName() {
		return sparkQueueName;
	}

	public void setSparkQueueName(String sparkQueueName) {
		this.sparkQueueName = sparkQueueName;
	}
 
	public String getSparkExecutorMemory() {
		return sparkExecutorMemory;
	}

	public void setSparkExecutorMemory(String sparkExecutorMemory) {
		this.sparkExecutorMemory = sparkExecutorMemory;
	}

	public String getSparkExecutorCores() {
		return sparkExecutorCores;
	}

	public void setSparkExecutorCores(String sparkExecutorCores) {
		this.sparkExecutorCores = sparkExecutorCores;
	}

	public String getSparkTotalExecutorCores() {
		return sparkTotalExecutorCores;
	}

	public void setSparkTotalExecutorCores(String sparkTotalExecutorCores) {
		this.sparkTotalExecutorCores = sparkTotalExecutorCores;
	}
	
	public String getSparkPrincipal() {
		return sparkPrincipal;
	}

	public void setSparkPrincipal(String sparkPrincipal) {
		this.sparkPrincipal = sparkPrincipal;
	}

	public String getSparkKeytab() {
		return sparkKeytab;
	}

	public void setSparkKeytab(String sparkKeytab) {
		this.sparkKeytab = sparkKeytab;
	}

	public String getSparkClass() {
		return sparkClass;
	}

	public void setSparkClass(String sparkClass) {
		this.sparkClass = sparkClass;
	}

	public String getSparkConf() {
		return sparkConf;
	}

	public void setSparkConf(String sparkConf) {
		this.sparkConf = sparkConf;
	}

	public String getSparkJars() {
		return sparkJars;
	}

	public void setSparkJars(String sparkJars) {
		this.sparkJars = sparkJars;
	}

	public String getSparkPyFiles() {
		return sparkPyFiles;
	}

	public void setSparkPyFiles(String sparkPyFiles) {
		this.sparkPyFiles = sparkPyFiles;
	}

	public String getSparkApplicationJarPython() {
		return sparkApplicationJarPython;
	}

	public void setSparkApplicationJarPython(String sparkApplicationJarPython) {
		this.sparkApplicationJarPython = sparkApplicationJarPython;
	}

	public String getSparkApplicationArguments() {
		return sparkApplicationArguments;
	}

	public void setSparkApplicationArguments(String sparkApplicationArguments) {
		this.sparkApplicationArguments = sparkApplicationArguments;
	}

	public String getDsScript() {
		return dsScript;
	}

	public void setDsScript(String dsScript) {
		this.dsScript = dsScript;
	}

	public String getSparkVersion() {
		return sparkVersion;
	}

	public void setSparkVersion(String sparkVersion) {
		this.sparkVersion = sparkVersion;
	}

	public String getFlgLocked() {
		return flgLocked;
	}

	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<Job> getJobLinked() {
		return jobLinked;
	}

	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}
	
	

}
