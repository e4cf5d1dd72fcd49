/*
 * Mutable record for one responsible area: an integer ID, a short description, a contact name,
 * email and mobile number, a message string, and creation and modification stamps, each with a
 * user ID and full name. Getters exist for the ID, the description and the contact fields; the
 * remaining fields have setters only.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class ResponsibleArea {
	
	private int responsibleAreaID;
	private String shdesc;
	private String responsibleName;
	private String email;
	private String mobileNumber;
	private String message;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	
	public int getResponsibleAreaID() {
		return responsibleAreaID;
	}
	
	/**
	 * No range check is made, so 0, negative or repeated IDs are stored as given; 0 is also the
	 * value before this is called, so an unset ID looks the same as an explicit 0.
	 */
	public void setResponsibleAreaID(int responsibleAreaID) {
		this.responsibleAreaID = responsibleAreaID;
	}
	
	public String getShdesc() {
		return shdesc;
	}
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public String getResponsibleName() {
		return responsibleName;
	}
	
	public void setResponsibleName(String responsibleName) {
		this.responsibleName = responsibleName;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getMobileNumber() {
		return mobileNumber;
	}
	
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * The Timestamp object itself is kept, not a copy, so a later setTime on the caller's instance
	 * changes this record too.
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
