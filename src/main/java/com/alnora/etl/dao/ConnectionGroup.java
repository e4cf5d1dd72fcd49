/*
 * Pairs a connection group's int ID with its shdesc text, plus creation and modification stamps
 * and the users behind them.
 */
package com.alnora.etl.dao;

import java.util.Date;

public class ConnectionGroup {
	
	private String shdesc;
	private int connectionGroupID;
	/**
	 * Typed as java.util.Date, unlike the Timestamp stamps elsewhere in this package; a Timestamp
	 * still fits, since it extends Date.
	 */
	private Date createdDate;
	private String createdBy;
	private Date modifiedDate;
	private String modifiedBy;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setConnectionGroupID(int connectionGroupID) {
		this.connectionGroupID = connectionGroupID;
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
}
