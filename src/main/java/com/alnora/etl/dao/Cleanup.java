/*
 * Bundles a cleanup definition with the pieces that go with it. It holds an ID and name, a list of
 * CleanupRule objects, the Job objects linked to it, a message string, a flgLocked value, and
 * creation and change stamps with the users behind them. The ID, name and rule list can be read
 * back as well as written; the other fields are written through setters.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;
import java.util.List;

public class Cleanup {
	
	private int cleanupID;
	private String cleanupName;
	/**
	 * Held by reference: setCleanupRules stores the caller's own list, so later edits to that list
	 * show through getCleanupRules, and the value is null until it is set.
	 */
	private List<CleanupRule> cleanupRules;
	private String message;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	private String flgLocked;
	private List<Job> jobLinked;
	
	public int getCleanupID() {
		return cleanupID;
	}
	
	public void setCleanupID(int cleanupID) {
		this.cleanupID = cleanupID;
	}
	
	public String getCleanupName() {
		return cleanupName;
	}
	
	public void setCleanupName(String cleanupName) {
		this.cleanupName = cleanupName;
	}
	
	public List<CleanupRule> getCleanupRules() {
		return cleanupRules;
	}
	
	public void setCleanupRules(List<CleanupRule> cleanupRules) {
		this.cleanupRules = cleanupRules;
	}
	
	public void setMessage(String message) {
		this.message = message;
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
	
	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}
	
	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}
}
