/*
 * Holds one WhatsApp message record as private fields with plain getters and setters and no other
 * behavior. The connection and the WhatsApp type each appear as a numeric ID plus readable text,
 * and each part is set on its own. The record also carries the message text, recipient,
 * attachment, audit fields and the Job objects linked to it.
 */
package com.alnora.etl.dao;

import java.util.Date;
import java.util.List;

/**
 * WhatsApp - Data Access Object class.
 *
 */
public class WhatsApp {

	/**
	 * Int fields default to 0 and reference fields to null until set, so 0 is the value of any ID
	 * that no setter has touched.
	 */
	private int whatsAppID; // WHATSAPP_ID
	private String whatsAppName; // NMWHATSAPP
	private String whatsAppMessage; // WHATSAPP_MESSAGE
	private String fgAtv; // FG_ATV
	/**
	 * Recipient and attachment are single Strings, and the class does no parsing or splitting of
	 * their contents.
	 */
	private String recipient; // RECIPIENT
	private int connectionID; // CONNECTION_ID
	/**
	 * Kept beside connectionID but not derived from it; callers fill both.
	 */
	private String connectionName; // CONNECTION_NAME
	private String attachment; // ATTACHMENT
	private int whatsAppTypeID; // WHATSAPP_TYPE_ID
	/**
	 * Uses the same ID-plus-text pairing as the connection fields, with no check that the two
	 * match.
	 */
	private String whatsAppType; // WHATSAPP_TYPE desc
	private String whatsAppNumberGroupCreator; // WHATSAPP_NUMBER_GROUP_CREATOR
	private String flgLocked; // FLG_LOCKED
	private Date createdDate; // DTCREATED
	private String createdBy; // CREATEDBY
	private String createdByFullName; // CREATEDBYFULLNAME
	private Date modifiedDate; // DTMODIFIED
	private String modifiedBy; // MODIFIEDBY
	private String modifiedByFullName; // MODIFIEDBYFULLNAME
	/**
	 * No column is noted for this field; it is separate from whatsAppMessage and holds whatever
	 * text a caller sets.
	 */
	private String message;

	/**
	 * Kept by reference: setJobLinked stores the given list and getJobLinked returns that same
	 * list, so both sides see changes to it.
	 */
	private List<Job> jobLinked;

	public int getWhatsAppID() {
		return whatsAppID;
	}

	public void setWhatsAppID(int whatsAppID) {
		this.whatsAppID = whatsAppID;
	}

	public String getWhatsAppName() {
		return whatsAppName;
	}

	public void setWhatsAppName(String whatsAppName) {
		this.whatsAppName = whatsAppName;
	}

	public String getWhatsAppMessage() {
		return whatsAppMessage;
	}

	public void setWhatsAppMessage(String whatsAppMessage) {
		this.whatsAppMessage = whatsAppMessage;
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

	public int getConnectionID() {
		return connectionID;
	}

	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int getWhatsAppTypeID() {
		return whatsAppTypeID;
	}

	public void setWhatsAppTypeID(int whatsAppTypeID) {
		this.whatsAppTypeID = whatsAppTypeID;
	}

	public String getWhatsAppType() {
		return whatsAppType;
	}

	public void setWhatsAppType(String whatsAppType) {
		this.whatsAppType = whatsAppType;
	}

	public String getWhatsAppNumberGroupCreator() {
		return whatsAppNumberGroupCreator;
	}

	public void setWhatsAppNumberGroupCreator(String whatsAppNumberGroupCreator) {
		this.whatsAppNumberGroupCreator = whatsAppNumberGroupCreator;
	}

	public String getFlgLocked() {
		return flgLocked;
	}

	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	/**
	 * The Date is stored, not copied, so changing the passed object later also changes createdDate
	 * here; setModifiedDate behaves the same way.
	 */
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedByFullName() {
		return createdByFullName;
	}

	public void setCreatedByFullName(String createdByFullName) {
		this.createdByFullName = createdByFullName;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public String getModifiedByFullName() {
		return modifiedByFullName;
	}

	public void setModifiedByFullName(String modifiedByFullName) {
		this.modifiedByFullName = modifiedByFullName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<Job> getJobLinked() {
		return jobLinked;
	}

	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}

}
