/*
 * Describes a lock placed on some object, identified by the pair of object type ID and object ID,
 * together with display text for the object's name and type, the reason and description given for
 * the lock, a message, and created and modified stamps. Only the two IDs can be read back, through
 * getters; the rest are set-only. Dates here are java.util.Date rather than Timestamp.
 */
package com.alnora.etl.dao;

import java.util.Date;

public class LockObject {
	
	/**
	 * Together with objectID this pair names the locked object; one of the two alone is not
	 * enough, since IDs of different object types can overlap.
	 */
	private int objectTypeID;
	private int objectID;
	private String message;
	private String objectName;
	/**
	 * Text for the type, held separately from objectTypeID; nothing here keeps the two consistent.
	 */
	private String objectType;
	private Date createdDate;
	private String createdBy;
	private Date modifiedDate;
	private String modifiedBy;
	/**
	 * Reason and description are independent Strings and either may stay null.
	 */
	private String reasonLock;
	private String descriptionLock;
	
	public int getObjectTypeID() {
		return objectTypeID;
	}
	
	public void setObjectTypeID(int objectTypeID) {
		this.objectTypeID = objectTypeID;
	}
	
	public int getObjectID() {
		return objectID;
	}
	
	public void setObjectID(int objectID) {
		this.objectID = objectID;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	public void setReasonLock(String reasonLock) {
		this.reasonLock = reasonLock;
	}
	
	public void setDescriptionLock(String descriptionLock) {
		this.descriptionLock = descriptionLock;
	}
}
