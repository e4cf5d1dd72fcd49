/*
 * Mutable bean for one cleanup rule: two ids, a type, a file name, source and destination
 * connections with their directories, compression, two day counts, two text flags, audit fields
 * and a message. Every accessor is a plain get or set with no checks, so int fields read 0 and
 * object fields null until set.
 */
package com.alnora.etl.dao;

import java.util.Date;

public class CleanupRule {
	
	/**
	 * The two ids are separate fields, and setting one never changes the other.
	 */
	private int cleanupRuleID;
	private int cleanupID;
	private String cleanupType;
    private String filename;
	/**
	 * Each side of the rule keeps both a connection id and a connection name. The setters never
	 * check that the two agree.
	 */
	private int sourceConnectionID;
	private String sourceConnectionName;
	private String sourceDirectory;
	private int destinyConnectionID;
	private String destinyConnectionName;
	private String destinyDirectory;
	private String compression;
	/**
	 * The day counts are plain ints with no range check, so zero or negative values are stored as
	 * given.
	 */
	private int backupDays;
	private int purgeDays;
	/**
	 * These two are stored as text, not booleans, so callers must compare the exact strings they
	 * expect.
	 */
	private String fgModifiedDate;
	private String monthlyFolder;
	/**
	 * The Date setters store the caller's reference without copying, so a later change to that
	 * Date object also changes what the getter returns.
	 */
	private Date createdDate;
	private String createdBy;
	private String createdByFullName;
	private Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	/**
	 * A free-text field stored independently of the rule's other data and changed only through
	 * setMessage.
	 */
	private String message;
	
	public int getCleanupRuleID() {
		return cleanupRuleID;
	}
	public void setCleanupRuleID(int cleanupRuleID) {
		this.cleanupRuleID = cleanupRuleID;
	}
	public int getCleanupID() {
		return cleanupID;
	}
	public void setCleanupID(int cleanupID) {
		this.cleanupID = cleanupID;
	}
	public String getCleanupType() {
		return cleanupType;
	}
	public void setCleanupType(String cleanupType) {
		this.cleanupType = cleanupType;
	}
    public String getFilename() {
        return filename;
    }
    public void setFilename(String filename) {
        this.filename = filename;
    }
    public int getSourceConnectionID() {
		return sourceConnectionID;
	}
	/**
	 * The parameter name differs in case from the field, but the setter assigns it directly to
	 * sourceConnectionID.
	 */
	public void setSourceConnectionID(int sourceConnectionId) {
		this.sourceConnectionID = sourceConnectionId;
	}
	public String getSourceConnectionName() {
		return sourceConnectionName;
	}
	public void setSourceConnectionName(String sourceConnectioName) {
		this.sourceConnectionName = sourceConnectioName;
	}
	public String getSourceDirectory() {
		return sourceDirectory;
	}
	public void setSourceDirectory(String sourceDirectory) {
		this.sourceDirectory = sourceDirectory;
	}
	public int getDestinyConnectionID() {
		return destinyConnectionID;
	}
	public void setDestinyConnectionID(int destinyConnectionId) {
		this.destinyConnectionID = destinyConnectionId;
	}
	public String getDestinyConnectionName() {
		return destinyConnectionName;
	}
	public void setDestinyConnectionName(String destinyConnectionName) {
		this.destinyConnectionName = destinyConnectionName;
	}
	public String getDestinyDirectory() {
		return destinyDirectory;
	}
	public void setDestinyDirectory(String destinyDirectory) {
		this.destinyDirectory = destinyDirectory;
	}
	public String getCompression() {
		return compression;
	}
	public void setCompression(String compression) {
		this.compression = compression;
	}
	public int getBackupDays() {
		return backupDays;
	}
	public void setBackupDays(int backupDays) {
		this.backupDays = backupDays;
	}
	public int getPurgeDays() {
		return purgeDays;
	}
	public void setPurgeDays(int purgeDays) {
		this.purgeDays = purgeDays;
	}
	public String getFgModifiedDate() {
		return fgModifiedDate;
	}
	public void setFgModifiedDate(String fgModifiedDate) {
		this.fgModifiedDate = fgModifiedDate;
	}
	public String getMonthlyFolder() {
		return monthlyFolder;
	}
	public void setMonthlyFolder(String monthlyFolder) {
		this.monthlyFolder = monthlyFolder;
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
	
}
