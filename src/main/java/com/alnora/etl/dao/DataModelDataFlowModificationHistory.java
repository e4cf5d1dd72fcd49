/*
 * Records one data flow's modification history entry: its int ID and name, creation and
 * last-change Timestamps, and the user behind each, kept both as an identifier and as a full name.
 * The fields are private and written only through setters, so an entry left unset has ID 0 and
 * null for everything else.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class DataModelDataFlowModificationHistory {
	
	private int dataFlowID;
	private String dataFlowName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	
	public void setDataFlowID(int dataFlowID) {
		this.dataFlowID = dataFlowID;
	}
	
	public void setDataFlowName(String dataFlowName) {
		this.dataFlowName = dataFlowName;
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
