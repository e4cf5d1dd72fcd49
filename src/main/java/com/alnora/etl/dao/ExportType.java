/*
 * Describes an export type: an int ID, a shdesc label, a dsQuery string and the connectionID it is
 * paired with, plus a message, audit fields and a lock flag. The ID, shdesc, dsQuery and
 * connectionID can be both set and read, while the other fields have setters alone. Setters assign
 * their arguments as given.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class ExportType {
	
	private int exportTypeID;
	private String shdesc;
	/**
	 * Kept as plain text, and nothing in this class parses or checks the query before storing it.
	 */
	private String dsQuery;
	/**
	 * An int, so an export type built without a call to setConnectionID reads 0 here.
	 */
	private int connectionID;
	private String message;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	/**
	 * The lock flag is a String rather than a boolean, and this class imposes no fixed set of
	 * values on it.
	 */
	private String flgLocked;
	
	public int getExportTypeID() {
		return exportTypeID;
	}
	
	public void setExportTypeID(int exportTypeID) {
		this.exportTypeID = exportTypeID;
	}
	
	public String getShdesc() {
		return shdesc;
	}
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public String getDsQuery() {
		return dsQuery;
	}
	
	public void setDsQuery(String dsQuery) {
		this.dsQuery = dsQuery;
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
}
