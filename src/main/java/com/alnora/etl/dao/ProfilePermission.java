/*
 * Links one profile to one permission by their numeric IDs, carrying the permission's short
 * description and created and modified stamps.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class ProfilePermission {
	
	private int profileID;
	private int permissionID;
	private String permissionShdesc;
	private Timestamp createdDate;
	private String createdBy;
	private Timestamp modifiedDate;
	private String modifiedBy;
	
	/**
	 * Leaves all fields at 0 or null; afterwards only permissionID has a setter.
	 */
	public ProfilePermission() {
	}
	
	/**
	 * Assigns the seven values in declaration order with no checks, so swapped same-typed
	 * arguments go undetected.
	 */
	public ProfilePermission(int profileID, int permissionID, String permissionShdesc, Timestamp createdDate, String createdBy, Timestamp modifiedDate, String modifiedBy) {
		this.profileID = profileID;
		this.permissionID = permissionID;
		this.permissionShdesc = permissionShdesc;
		this.createdDate = createdDate;
		this.createdBy = createdBy;
		this.modifiedDate = modifiedDate;
		this.modifiedBy = modifiedBy;
	}
	
	public int getPermissionID() {
		return permissionID;
	}
	
	public void setPermissionID(int permissionID) {
		this.permissionID = permissionID;
	}
	
	/**
	 * Read-only from this class: permissionShdesc can be filled only through the seven-argument
	 * constructor.
	 */
	public String getPermissionShdesc() {
		return permissionShdesc;
	}
}
