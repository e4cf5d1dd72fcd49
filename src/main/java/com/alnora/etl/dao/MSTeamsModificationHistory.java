/*
 * Holds one audit entry for a Microsoft Teams configuration: its numeric ID and name, plus
 * creation and last-modification times with the acting users as login and as full name. Fields are
 * private and set only through direct-assignment setters; no getters are declared, so values never
 * set stay 0 or null.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class MSTeamsModificationHistory {
	
	private int msTeamsID;
	private String msTeamsName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	
	public void setMsTeamsID(int msTeamsID) {
		this.msTeamsID = msTeamsID;
	}
	
	public void setMsTeamsName(String msTeamsName) {
		this.msTeamsName = msTeamsName;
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
