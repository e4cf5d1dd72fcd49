/*
 * Mutable record of one SMS definition: an ID, a name, message text, a type ID and type name, an
 * fgAtv string, a recipient, a separate message string, a lock flag, the linked Job list, and
 * creation and modification stamps with user ID and full name. Getters exist for the ID, name,
 * message text, type ID, fgAtv and recipient.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;
import java.util.List;

public class SMS {
	
	private int smsID;
	private String smsName;
	private String smsMessage;
	private int smsTypeID;
	private String fgAtv;
	private String recipient;
	/**
	 * smsMessage and message are distinct fields with separate setters; writing one leaves the
	 * other untouched.
	 */
	private String message;
	private String smsType;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	private String flgLocked;
	private List<Job> jobLinked;
	
	public int getSmsID() {
		return smsID;
	}
	
	public void setSmsID(int smsID) {
		this.smsID = smsID;
	}
	
	public String getSmsName() {
		return smsName;
	}
	
	public void setSmsName(String smsName) {
		this.smsName = smsName;
	}
	
	public String getSmsMessage() {
		return smsMessage;
	}
	
	public void setSmsMessage(String smsMessage) {
		this.smsMessage = smsMessage;
	}
	
	public int getSmsTypeID() {
		return smsTypeID;
	}
	
	/**
	 * smsTypeID and smsType are set independently; nothing here keeps the ID and the type name in
	 * agreement.
	 */
	public void setSmsTypeID(int smsTypeID) {
		this.smsTypeID = smsTypeID;
	}
	
	public String getFgAtv() {
		return fgAtv;
	}
	
	public void setFgAtv(String fgAtv) {
		this.fgAtv = fgAtv;
	}
	
	public String getRecipient() {
		return recipient;
	}
	
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setSmsType(String smsType) {
		this.smsType = smsType;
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
	
	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}
	
	/**
	 * Stores the list reference itself, so later changes to the caller's list show through here;
	 * null stays null.
	 */
	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}
}
