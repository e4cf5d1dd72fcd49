/*
 * Describes a user profile: its numeric ID, its name, the list of ProfilePermission entries
 * granted to it, a message, and created and modified stamps held as java.util.Date. The permission
 * list, name and ID have getters and setters; the message and audit fields are set-only. Unlike
 * most records here, it keeps the modifier's full name but not the creator's.
 */
package com.alnora.etl.dao;

import java.util.Date;
import java.util.List;

public class Profile {
	
	/**
	 * Null until set. The setter keeps the given list reference, and the getter returns that same
	 * reference, so callers that change the list change this profile's permissions.
	 */
	private List<ProfilePermission> profilePermission;
	private String profileName;
	private int profileID;
	private String message;
	private Date createdDate;
	private String createdBy;
	private String modifiedByFullName;
	private Date modifiedDate;
	private String modifiedBy;
	
	public List<ProfilePermission> getProfilePermission() {
		return profilePermission;
	}
	
	public void setProfilePermission(List<ProfilePermission> profilePermission) {
		this.profilePermission = profilePermission;
	}
	
	public String getProfileName() {
		return profileName;
	}
	
	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}
	
	public int getProfileID() {
		return profileID;
	}
	
	public void setProfileID(int profileID) {
		this.profileID = profileID;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public void setModifiedByFullName(String modifiedByFullName) {
		this.modifiedByFullName = modifiedByFullName;
	}
	
	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
}
