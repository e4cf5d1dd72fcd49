/*
 * Records one upload of a job: the job's ID and name, the reason and the free-text description
 * given for the upload, and created and modified stamps with their users. Unlike the
 * modification-history classes it keeps no full-name fields. Each setter assigns its argument
 * directly with no check, and the class offers no getters.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class JobUploadHistory {
	
	private int jobID;
	private String jobName;
	/**
	 * Reason and description are kept as two separate Strings, so a caller may set either one
	 * without the other.
	 */
	private String reasonUpload;
	private String descriptionUpload;
	private Timestamp createdDate;
	private String createdBy;
	private Timestamp modifiedDate;
	private String modifiedBy;
	
	public void setJobID(int jobID) {
		this.jobID = jobID;
	}
	
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	
	public void setReasonUpload(String reasonUpload) {
		this.reasonUpload = reasonUpload;
	}
	
	public void setDescriptionUpload(String descriptionUpload) {
		this.descriptionUpload = descriptionUpload;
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
