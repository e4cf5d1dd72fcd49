/*
 * Mutable record of one server setting: a config ID, a short description, a description and a
 * value, plus a message and creation and modification stamps with user ID and full name. The value
 * is held as an unparsed String.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class ServerSettings {
	
	private int configID;
	private String shdesc;
	private String description;
	private String value;
	private String message;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	
	public int getConfigID() {
		return configID;
	}
	
	public void setConfigID(int configID) {
		this.configID = configID;
	}
	
	public String getShdesc() {
		return shdesc;
	}
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * Any string, including empty or null, is stored as given; no type or format check is made
	 * here.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Stores the Timestamp reference, not a copy, so later changes to the caller's object show
	 * here.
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
}
