package com.alnora.etl.dao;

import java.util.Date;
import java.util.List;

/**
 * Classe responsavel pela manipulacao dos dados R_JOB_GROUP
 * 
 *
 */
public class JobGroup {
	private int jobGroupID;
	private String shdesc;
	/**
	 * Flags are free strings. Nothing here limits them to particular values, and null is accepted.
	 */
	private String flgRestrictedAccess;
	private Date createdDate;
	private String createdBy;
	private String createdByFullName;
	private Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;	
	private List<JobGroupProfile> jobGroupProfile;
	private String flgLocked;
	private String message;
	/**
	 * Leaves jobGroupID at 0 and every reference field null, including jobGroupProfile, so callers
	 * must check the list for null before iterating.
	 */
	public JobGroup(){
		
	}
	/**
	 * Sets neither createdByFullName, modifiedByFullName, flgLocked nor message, so those stay
	 * null until their setters are called. The profile list and dates are stored by reference, not
	 * copied.
	 */
	public JobGroup(int jobGroupID, String shdesc, String flgRestrictedAccess, Date createdDate, String createdBy,
			Date modifiedDate, String modifiedBy,
			List<JobGroupProfile> jobGroupProfile) {
		this.jobGroupID = jobGroupID;
		this.shdesc = shdesc;
		this.flgRestrictedAccess = flgRestrictedAccess;
		this.createdDate = createdDate;
		this.createdBy = createdBy;
		this.modifiedDate = modifiedDate;
		this.modifiedBy = modifiedBy;
		this.jobGroupProfile = jobGroupProfile;
	}

	/**
	 * @return the jobGroupID
	 */
	public int getJobGroupID() {
		return jobGroupID;
	}
	/**
	 * @param jobGroupID the jobGroupID to set
	 */
	public void setJobGroupID(int jobGroupID) {
		this.jobGroupID = jobGroupID;
	}
	/**
	 * @return the shdesc
	 */
	public String getShdesc() {
		return shdesc;
	}
	/**
	 * @param shdesc the shdesc to set
	 */
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	/**
	 * @return the flgRestrictedAccess
	 */
	public String getFlgRestrictedAccess() {
		return flgRestrictedAccess;
	}

	/**
	 * @param flgRestrictedAccess the flgRestrictedAccess to set
	 */
	public void setFlgRestrictedAccess(String flgRestrictedAccess) {
		this.flgRestrictedAccess = flgRestrictedAccess;
	}

	/**
	 * @return the jobGroupProfile
	 */
	public List<JobGroupProfile> getJobGroupProfile() {
		// Returns the stored list itself, so adding or removing entries through it changes this
		// group's profiles directly.
		return jobGroupProfile;
	}

	/**
	 * @param jobGroupProfile the jobGroupProfile to set
	 */
	public void setJobGroupProfile(List<JobGroupProfile> jobGroupProfile) {
		this.jobGroupProfile = jobGroupProfile;
	}

	/**
	 * @return the createdDate
	 */
	public Date getCreatedDate() {
		return createdDate;
	}

	/**
	 * @param createdDate the createdDate to set
	 */
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * @return the createdBy
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * @param creeatedBy the createdBy to set
	 */
	public void setCreatedBy(String creeatedBy) {
		// Assigns createdBy only. createdByFullName is independent and is not updated to match.
		this.createdBy = creeatedBy;
	}

	/**
	 * @return the createdByFullName
	 */
	public String getCreatedByFullName() {
		return createdByFullName;
	}

	/**
	 * @param createdByFullName the createdByFullName to set
	 */
	public void setCreatedByFullName(String createdByFullName) {
		this.createdByFullName = createdByFullName;
	}

	/**
	 * @return the modifiedDate
	 */
	public Date getModifiedDate() {
		return modifiedDate;
	}
	/**
	 * @param modifiedDate the modifiedDate to set
	 */
	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	/**
	 * @return the modifiedBy
	 */
	public String getModifiedBy() {
		return modifiedBy;
	}
	/**
	 * @param modifiedBy the modifiedBy to set
	 */
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	/**
	 * @return the modifiedByFullName
	 */
	public String getModifiedByFullName() {
		return modifiedByFullName;
	}
	/**
	 * @param modifiedByFullName the modifiedByFullName to set
	 */
	public void setModifiedByFullName(String modifiedByFullName) {
		this.modifiedByFullName = modifiedByFullName;
	}
	/**
	 * @return the flgLocked
	 */
	public String getFlgLocked() {
		return flgLocked;
	}
	/**
	 * @param flgLocked the flgLocked to set
	 */
	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}	
}
