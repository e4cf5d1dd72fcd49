/*
 * Carries one hit of a search over objects of several groups and types, with a lock flag, creation
 * and change audit, and a message. The class has setters and no getters, so nothing shown here
 * reads the values back.
 */
package com.alnora.etl.dao;

import java.util.Date;

public class AdvancedSearch {
	
	private String objectGroup;
	private int objectID;
	private String objectName;
	private String objectType;
	private String flgLocked;
	private String createdBy;
	/**
	 * These dates are java.util.Date, unlike the Timestamp used by the alert and browser classes.
	 */
	private Date createdDate;
	private String modifiedBy;
	private Date modifiedDate;
	private String message;
	
	public void setObjectGroup(String objectGroup) {
		this.objectGroup = objectGroup;
	}
	
	public void setObjectID(int objectID) {
		this.objectID = objectID;
	}
	
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	
	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}
	
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
}
