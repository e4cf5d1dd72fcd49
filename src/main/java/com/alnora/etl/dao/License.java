/*
 * Holds a license record: its numeric ID and key, a message, an expiration date, a cap on active
 * jobs, and audit fields for creation and modification with login and full name. Only the ID and
 * the key can be read back through getters; every other field is write-only from this class.
 * Setters store values as given with no range or format check.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;
import java.util.Date;

public class License {
	
	private int licenseID;
	private String licenseKey;
	private String message;
	/**
	 * A java.util.Date, while the audit times below use java.sql.Timestamp, so the two kinds of
	 * date are held in different types.
	 */
	private Date expirationDate;
	/**
	 * A plain int: it is 0 until set, and the setter accepts any value, negative ones included.
	 */
	private int maxJobsActive;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	
	/**
	 * licenseID and licenseKey are the only fields this class exposes for reading.
	 */
	public int getLicenseID() {
		return licenseID;
	}
	
	public void setLicenseID(int licenseID) {
		this.licenseID = licenseID;
	}
	
	public String getLicenseKey() {
		return licenseKey;
	}
	
	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	public void setMaxJobsActive(int maxJobsActive) {
		this.maxJobsActive = maxJobsActive;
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
