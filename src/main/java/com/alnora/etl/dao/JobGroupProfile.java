/*
 * Links one job group to one profile by their numeric IDs, carrying the profile's name and created
 * and modified stamps.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class JobGroupProfile {
	
	private int jobGroupID;
	private int profileID;
	private String profileName;
	private Timestamp createdDate;
	private String createdBy;
	private Timestamp modifiedDate;
	private String modifiedBy;
	
	/**
	 * Leaves ints at 0 and references at null; afterwards only profileID can be changed, through
	 * its setter.
	 */
	public JobGroupProfile() {
	}
	
	/**
	 * Assigns all seven values in declaration order with no checks, so swapping two same-typed
	 * arguments, such as the two user Strings, goes unnoticed.
	 */
	public JobGroupProfile(int jobGroupID, int profileID, String profileName, Timestamp createdDate, String createdBy, Timestamp modifiedDate, String modifiedBy) {
		this.jobGroupID = jobGroupID;
		this.profileID = profileID;
		this.profileName = profileName;
		this.createdDate = createdDate;
		this.createdBy = createdBy;
		this.modifiedDate = modifiedDate;
		this.modifiedBy = modifiedBy;
	}
	
	public int getProfileID() {
		return profileID;
	}
	
	public void setProfileID(int profileID) {
		this.profileID = profileID;
	}
}
