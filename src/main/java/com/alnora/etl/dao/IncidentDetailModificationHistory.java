/*
 * Records an incident's ID and title along with creation and last-modification audit data, where
 * each side has a Timestamp, a user string and a full name. Setters store arguments without
 * checks, so unset Timestamps and strings stay null.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class IncidentDetailModificationHistory {
	
	private int incidentID;
	private String incidentTitle;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	
	public void setIncidentID(int incidentID) {
		this.incidentID = incidentID;
	}
	
	public void setIncidentTitle(String incidentTitle) {
		this.incidentTitle = incidentTitle;
	}
	
	/**
	 * Stores the caller's Timestamp object itself, so later mutation of that object is visible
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
