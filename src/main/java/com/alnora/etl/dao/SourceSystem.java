/*
 * Mutable record of one source system: an ID and short description, both with getters, plus a
 * message and creation and modification stamps with user ID and full name that have setters only.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class SourceSystem {
	
	private int sourceSystemID;
	private String shdesc;
	private String message;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	
	public int getSourceSystemID() {
		return sourceSystemID;
	}
	
	/**
	 * Any int is stored; 0 is both the default and a value a caller may set, so the two look
	 * alike.
	 */
	public void setSourceSystemID(int sourceSystemID) {
		this.sourceSystemID = sourceSystemID;
	}
	
	public String getShdesc() {
		return shdesc;
	}
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * The Timestamp is stored by reference, so mutating the caller's object changes it here.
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
