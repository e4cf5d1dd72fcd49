/*
 * Defines one index rebuild: its numeric ID and name, a query text, a type ID, an fgAtv flag, the
 * schema, table and index names, the connection ID, plus a message, type and connection names,
 * audit stamps with users, a lock flag and a list of linked jobs. Getters exist for the fields
 * from rebuildIndexID through connectionID; the remaining fields are set-only. Every setter stores
 * its argument unchanged, with no validation or copying, and an unset field is 0 or null.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;
import java.util.List;

public class RebuildIndex {
	
	private int rebuildIndexID;
	private String rebuildIndexName;
	/**
	 * Query text stored exactly as given; this class neither checks nor builds it.
	 */
	private String dsQuery;
	/**
	 * rebuildIndexTypeID and the rebuildIndexType text are set separately, so nothing here keeps
	 * them consistent.
	 */
	private int rebuildIndexTypeID;
	/**
	 * A String, not a boolean, so this class does not restrict its values.
	 */
	private String fgAtv;
	/**
	 * Schema, table and index names are three independent Strings; any of them may stay null, and
	 * no quoting or case handling is done here.
	 */
	private String schemaName;
	private String tableName;
	private String indexName;
	/**
	 * connectionID and connectionName are likewise set independently, so the name is not checked
	 * against the ID.
	 */
	private int connectionID;
	private String message;
	private String rebuildIndexType;
	private String connectionName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	/**
	 * A String, not a boolean; any value, or null, can be stored.
	 */
	private String flgLocked;
	private List<Job> jobLinked;
	
	public int getRebuildIndexID() {
		return rebuildIndexID;
	}
	
	public void setRebuildIndexID(int rebuildIndexID) {
		this.rebuildIndexID = rebuildIndexID;
	}
	
	public String getRebuildIndexName() {
		return rebuildIndexName;
	}
	
	public void setRebuildIndexName(String rebuildIndexName) {
		this.rebuildIndexName = rebuildIndexName;
	}
	
	public String getDsQuery() {
		return dsQuery;
	}
	
	public void setDsQuery(String dsQuery) {
		this.dsQuery = dsQuery;
	}
	
	public int getRebuildIndexTypeID() {
		return rebuildIndexTypeID;
	}
	
	public void setRebuildIndexTypeID(int rebuildIndexTypeID) {
		this.rebuildIndexTypeID = rebuildIndexTypeID;
	}
	
	public String getFgAtv() {
		return fgAtv;
	}
	
	public void setFgAtv(String fgAtv) {
		this.fgAtv = fgAtv;
	}
	
	public String getSchemaName() {
		return schemaName;
	}
	
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public String getIndexName() {
		return indexName;
	}
	
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
	
	public int getConnectionID() {
		return connectionID;
	}
	
	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setRebuildIndexType(String rebuildIndexType) {
		this.rebuildIndexType = rebuildIndexType;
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
	
	/**
	 * Keeps the caller's list reference rather than a copy, so later edits to that list show
	 * through this object.
	 */
	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}
}
