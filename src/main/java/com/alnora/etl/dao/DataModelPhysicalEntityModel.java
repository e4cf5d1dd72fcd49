/*
 * Links one physical entity ID to one physical model ID, with creation and modification stamps and
 * the users behind them; only the model ID can be read back.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class DataModelPhysicalEntityModel {
	
	/**
	 * Both IDs are plain ints, so an unset one reads 0, and nothing here checks that either one
	 * exists.
	 */
	private int physicalEntityID;
	private int physicalModelID;
	private Timestamp createdDate;
	private String createdBy;
	private Timestamp modifiedDate;
	private String modifiedBy;
	
	public void setPhysicalEntityID(int physicalEntityID) {
		this.physicalEntityID = physicalEntityID;
	}
	
	public int getPhysicalModelID() {
		return physicalModelID;
	}
	
	public void setPhysicalModelID(int physicalModelID) {
		this.physicalModelID = physicalModelID;
	}
	
	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}
	
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
}
