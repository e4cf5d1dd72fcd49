/*
 * Holds one ETL definition as a mutable bean. It carries source and destination connection IDs and
 * names, the source query and target table, an exclusion type with its own query, thread and
 * commit sizing, encryption settings, audit fields, a lock flag, a screen message and the linked
 * Job list. Each property has a plain getter and setter with no validation or cross-field logic,
 * so callers may fill and read it in any order. Unset int properties read as 0 and unset object
 * properties as null.
 */
package com.alnora.etl.dao;

import java.util.Date;
import java.util.List;

public class ETL {
	
	private int etlID;
	private String etlName;
	/**
	 * The connection ID and the connection name are separate fields: setting the ID never updates
	 * the name, so after an ID change the name still holds whatever was last set.
	 */
	private int sourceConnectionID;
	private String sourceConnectionName;
	private int destinyConnectionID;
	private String destinyConnectionName;
	/**
	 * The source query is kept verbatim as given; nothing here parses or checks it.
	 */
	private String dsQuery;
	private String destinyTable;
	/**
	 * An int that reads 0 when never set, and the bean cannot tell that apart from an explicit 0.
	 */
	private int exclusionTypeID;
	/**
	 * Kept independently of exclusionTypeID; setting the type neither clears nor requires this
	 * query.
	 */
	private String dsQueryExclusion;
	/**
	 * No range check: zero or negative values are stored exactly as passed.
	 */
	private int threadAmount;
	private int commitSize;
	/**
	 * A single string; any column-list format is left to the code that reads it.
	 */
	private String destinyColumns;
	private String encryptColumn;
	private int encryptTypeID;
	/**
	 * The Date object is held by reference, so mutating it elsewhere changes this bean's value
	 * too.
	 */
	private Date createdDate;
	private String createdBy;
	private String createdByFullName;
	private Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	/**
	 * The setter accepts any string, so the Y/N convention is not enforced here.
	 */
	private String flgLocked;				// Y/N
	private String message;  //Esse campo é usado para devolver mensagens para a tela
	/**
	 * Null until setJobLinked is called; the bean never creates the list itself.
	 */
	private List<Job> jobLinked; //Lista dos Job que estão linkados com a ETL

	
	public int getEtlID() {
		return etlID;
	}
	
	public void setEtlID(int etlID) {
		this.etlID = etlID;
	}
	
	public String getEtlName() {
		return etlName;
	}
	
	public void setEtlName(String etlName) {
		this.etlName = etlName;
	}
	
	public int getSourceConnectionID() {
		return sourceConnectionID;
	}
	
	public void setSourceConnectionID(int sourceConnectionID) {
		this.sourceConnectionID = sourceConnectionID;
	}
	
	public int getDestinyConnectionID() {
		return destinyConnectionID;
	}
	
	public void setDestinyConnectionID(int destinyConnectionID) {
		this.destinyConnectionID = destinyConnectionID;
	}
	
	public String getDsQuery() {
		return dsQuery;
	}
	
	public void setDsQuery(String dsQuery) {
		this.dsQuery = dsQuery;
	}
	
	public String getDestinyTable() {
		return destinyTable;
	}
	
	public void setDestinyTable(String destinyTable) {
		this.destinyTable = destinyTable;
	}
	
	
	public int getExclusionTypeID() {
		return exclusionTypeID;
	}
	
	public void setExclusionTypeID(int exclusionTypeID) {
		this.exclusionTypeID = exclusionTypeID;
	}
	
	
	public String getDsQueryExclusion() {
		return dsQueryExclusion;
	}
	
	public void setDsQueryExclusion(String dsQueryExclusion) {
		this.dsQueryExclusion = dsQueryExclusion;
	}
	
	public int getThreadAmount() {
		return threadAmount;
	}
	
	public void setThreadAmount(int threadAmount) {
		this.threadAmount = threadAmount;
	}
	
	public int getCommitSize() {
		return commitSize;
	}
	
	public void setCommitSize(int commitSize) {
		this.commitSize = commitSize;
	}
	
	public String getDestinyColumns() {
		return destinyColumns;
	}

	public void setDestinyColumns(String destinyColumns) {
		this.destinyColumns = destinyColumns;
	}

	public String getEncryptColumn() {
		return encryptColumn;
	}
	
	public void setEncryptColumn(String encryptColumn) {
		this.encryptColumn = encryptColumn;
	}
	
	public int getEncryptTypeID() {
		return encryptTypeID;
	}
	
	public void setEncryptTypeID(int encryptTypeID) {
		this.encryptTypeID = encryptTypeID;
	}
	
	public Date getCreatedDate() {
		return createdDate;
	}
	
	/**
	 * Stores the caller's Date instance itself rather than a copy.
	 */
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSourceConnectionName() {
		return sourceConnectionName;
	}

	public void setSourceConnectionName(String sourceConnectionName) {
		this.sourceConnectionName = sourceConnectionName;
	}

	public String getDestinyConnectionName() {
		return destinyConnectionName;
	}

	public void setDestinyConnectionName(String destinyConnectionName) {
		this.destinyConnectionName = destinyConnectionName;
	}

	/**
	 * Returns the stored list reference, so a caller that adds or removes Jobs changes this bean's
	 * list.
	 */
	public List<Job> getJobLinked() {
		return jobLinked;
	}

	/**
	 * Keeps the given list reference without copying it, so later changes by the caller are
	 * visible here.
	 */
	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}	
	
}
