/*
 * Records one glossary term's modification history entry. It holds the term's int ID and shdesc,
 * creation and last-change Timestamps, and the user behind each, both as an identifier and as a
 * full name. Every field is set only through its setter, leaving the ID at 0 and the rest null
 * until then.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class DataModelGlossaryTermModificationHistory {
	
	private int dataModelGlossaryTermID;
	private String shdesc;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	
	public void setDataModelGlossaryTermID(int dataModelGlossaryTermID) {
		this.dataModelGlossaryTermID = dataModelGlossaryTermID;
	}
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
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
