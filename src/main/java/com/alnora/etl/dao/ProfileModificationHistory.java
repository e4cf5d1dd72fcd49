/*
 * Holds one audit entry for a profile: its numeric ID and name, plus creation and
 * last-modification times with the acting users as login and full name. All fields are private and
 * written only by setters that assign directly; the class has no getters, so anything unset stays
 * 0 or null.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class ProfileModificationHistory {
	
	private int profileID;
	private String profileName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	
	public void setProfileID(int profileID) {
		this.profileID = profileID;
	}
	
	public void setProfileName(String profileName) {
		this.profileName = profileName;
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
