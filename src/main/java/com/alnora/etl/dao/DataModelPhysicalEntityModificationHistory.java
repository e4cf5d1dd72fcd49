/*
 * Records one physical entity's modification history entry. It holds the entity's int ID and name,
 * creation and last-change Timestamps, and who made each, stored as a user identifier plus that
 * user's full name. The private fields are written only through setters, so before that the ID
 * reads 0 and every other field is null.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class DataModelPhysicalEntityModificationHistory {
	
	private int physicalEntityID;
	private String physicalEntityName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	
	public void setPhysicalEntityID(int physicalEntityID) {
		this.physicalEntityID = physicalEntityID;
	}
	
	public void setPhysicalEntityName(String physicalEntityName) {
		this.physicalEntityName = physicalEntityName;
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
