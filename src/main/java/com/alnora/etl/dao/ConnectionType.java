/*
 * Describes a connection type: its int ID and shdesc, a driver class name, a sample URL, template
 * comments, an fgAtv value, and audit stamps with their users.
 */
package com.alnora.etl.dao;

import java.util.Date;

public class ConnectionType {
	
	private String shdesc;
	private int connectionTypeID;
	/**
	 * Held as a class-name string; this class neither loads nor checks it.
	 */
	private String driverClass;
	private String urlExample;
	/**
	 * Uses java.util.Date rather than Timestamp; a Timestamp can still be passed in, because it
	 * extends Date.
	 */
	private Date createdDate;
	private String createdBy;
	private Date modifiedDate;
	private String modifiedBy;
	private String fgAtv;
	private String templateComments;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setConnectionTypeID(int connectionTypeID) {
		this.connectionTypeID = connectionTypeID;
	}
	
	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}
	
	public void setUrlExample(String urlExample) {
		this.urlExample = urlExample;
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
	
	public void setFgAtv(String fgAtv) {
		this.fgAtv = fgAtv;
	}
	
	public void setTemplateComments(String templateComments) {
		this.templateComments = templateComments;
	}
}
