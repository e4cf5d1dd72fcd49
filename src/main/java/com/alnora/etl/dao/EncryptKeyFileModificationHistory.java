/*
 * Records one encryption key file's modification history entry. It holds the file's int ID and
 * shdesc, creation and last-change Timestamps, and who made each, stored as a user identifier plus
 * that user's full name. Fields are written only through setters, so an untouched entry has ID 0
 * and null for every other field.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class EncryptKeyFileModificationHistory {
	
	private int encryptKeyFileID;
	private String shdesc;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	
	public void setEncryptKeyFileID(int encryptKeyFileID) {
		this.encryptKeyFileID = encryptKeyFileID;
	}
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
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
}
