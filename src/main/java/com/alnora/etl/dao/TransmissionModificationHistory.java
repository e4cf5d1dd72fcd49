/*
 * Mutable record of transmissionID and transmissionName with creation and modification times and,
 * for each, the user ID and full name, all set through setters.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class TransmissionModificationHistory {
	
	private int transmissionID;
	private String transmissionName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	
	/**
	 * No validation: negative, 0 or repeated IDs are stored as given, and 0 is the unset default.
	 */
	public void setTransmissionID(int transmissionID) {
		this.transmissionID = transmissionID;
	}
	
	public void setTransmissionName(String transmissionName) {
		this.transmissionName = transmissionName;
	}
	
	/**
	 * Stores the caller's Timestamp instance, so a later setTime on it changes this value too.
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
