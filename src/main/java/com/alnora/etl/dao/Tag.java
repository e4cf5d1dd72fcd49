/*
 * Mutable record of one tag: an ID, a name, a tag type ID, a string value, an fgAtv string and a
 * connection ID, each with a getter, plus a connection name, a message, a lock flag, and creation
 * and modification stamps with user ID and full name that have setters only.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class Tag {
	
	private int tagID;
	private String tagName;
	private int tagTypeID;
	private String value;
	private String fgAtv;
	private int connectionID;
	private String message;
	private String connectionName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	private String flgLocked;
	
	public int getTagID() {
		return tagID;
	}
	
	public void setTagID(int tagID) {
		this.tagID = tagID;
	}
	
	public String getTagName() {
		return tagName;
	}
	
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	
	public int getTagTypeID() {
		return tagTypeID;
	}
	
	public void setTagTypeID(int tagTypeID) {
		this.tagTypeID = tagTypeID;
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * The value is a plain String with no parsing or format check; empty and null are kept as
	 * given.
	 */
	public void setValue(String value) {
		this.value = value;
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
	
	/**
	 * connectionID and connectionName have separate setters, so nothing here keeps the name in
	 * step with the ID.
	 */
	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	
	/**
	 * Stores the Timestamp reference; if the caller mutates it later, this record changes too.
	 */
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
