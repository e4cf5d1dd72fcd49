/*
 * Mutable record with a pseq number, a collect date, a monitor type ID and description, a
 * statistics string, creation and modification stamps with user ID and full name, and a message.
 * The statistics are held as one String, so no structure is imposed on them here; every field is
 * written through setters.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class SystemMonitor {
	
	private int pseq;
	private Timestamp collectDate;
	private int systemMonitorTypeID;
	private String systemMonitorTypeDesc;
	private String systemMonitorStatistics;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	private String message;
	
	public void setPseq(int pseq) {
		this.pseq = pseq;
	}
	
	/**
	 * collectDate and createdDate are separate Timestamps; setting one does not set the other, and
	 * each is kept by reference rather than copied.
	 */
	public void setCollectDate(Timestamp collectDate) {
		this.collectDate = collectDate;
	}
	
	/**
	 * systemMonitorTypeID and systemMonitorTypeDesc are set independently, so nothing here stops
	 * them from disagreeing.
	 */
	public void setSystemMonitorTypeID(int systemMonitorTypeID) {
		this.systemMonitorTypeID = systemMonitorTypeID;
	}
	
	public void setSystemMonitorTypeDesc(String systemMonitorTypeDesc) {
		this.systemMonitorTypeDesc = systemMonitorTypeDesc;
	}
	
	public void setSystemMonitorStatistics(String systemMonitorStatistics) {
		this.systemMonitorStatistics = systemMonitorStatistics;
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
	
	public void setMessage(String message) {
		this.message = message;
	}
}
