/*
 * Holds the full definition of one mail entry: its name and message body, subject, sender,
 * recipient, CC and BCC, attachment, embedded image and folder, the IDs of its type, template and
 * connection, plus audit fields, a lock flag and a list of linked jobs. Getters exist for every
 * field from mailID through connectionID; message, connectionName, the audit fields, flgLocked and
 * jobLinked can only be set. Every setter assigns its argument as given, with no validation,
 * trimming or copying, and any field never set keeps 0 or null.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;
import java.util.List;

public class Mail {
	
	/**
	 * Numeric key; 0 until set, since the class has no constructor that fills it.
	 */
	private int mailID;
	private String mailName;
	private String mailMessage;
	/**
	 * Refers to a mail type by number only; no MailType object is held here.
	 */
	private int mailTypeID;
	/**
	 * fgAtv, sendEmptyMail and sendReceive are Strings rather than booleans or enums, so this
	 * class places no limit on their values and null means nothing was set.
	 */
	private String fgAtv;
	private String subject;
	private String sender;
	/**
	 * Recipient, CC and BCC are each a single String, so how several addresses are put together is
	 * decided by the callers.
	 */
	private String recipient;
	private String sendEmptyMail;
	private String attachment;
	/**
	 * Points to a template by number; the template's content lives in a separate MailTemplate
	 * object, not here.
	 */
	private int mailTemplateID;
	private String mailCC;
	private String mailBCC;
	/**
	 * Stored as a String like attachment, with no check that it names anything that exists.
	 */
	private String embeddedImage;
	private String sendReceive;
	private String mailFolder;
	/**
	 * Kept as a String, unlike the Timestamp audit dates, so no parsing or format check happens
	 * when it is set.
	 */
	private String sentDate;
	/**
	 * connectionID and connectionName are set independently, so nothing here keeps the name
	 * matching the ID.
	 */
	private int connectionID;
	/**
	 * A message string with a setter only, separate from mailMessage, which holds the mail body.
	 */
	private String message;
	private String connectionName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	/**
	 * A String, not a boolean, so any value, or null, can be stored.
	 */
	private String flgLocked;
	private List<Job> jobLinked;
	
	public int getMailID() {
		return mailID;
	}
	
	public void setMailID(int mailID) {
		this.mailID = mailID;
	}
	
	public String getMailName() {
		return mailName;
	}
	
	public void setMailName(String mailName) {
		this.mailName = mailName;
	}
	
	public String getMailMessage() {
		return mailMessage;
	}
	
	public void setMailMessage(String mailMessage) {
		this.mailMessage = mailMessage;
	}
	
	public int getMailTypeID() {
		return mailTypeID;
	}
	
	public void setMailTypeID(int mailTypeID) {
		this.mailTypeID = mailTypeID;
	}
	
	public String getFgAtv() {
		return fgAtv;
	}
	
	public void setFgAtv(String fgAtv) {
		this.fgAtv = fgAtv;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getSender() {
		return sender;
	}
	
	public void setSender(String sender) {
		this.sender = sender;
	}
	
	public String getRecipient() {
		return recipient;
	}
	
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
	
	public String getSendEmptyMail() {
		return sendEmptyMail;
	}
	
	public void setSendEmptyMail(String sendEmptyMail) {
		this.sendEmptyMail = sendEmptyMail;
	}
	
	public String getAttachment() {
		return attachment;
	}
	
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
	
	public int getMailTemplateID() {
		return mailTemplateID;
	}
	
	public void setMailTemplateID(int mailTemplateID) {
		this.mailTemplateID = mailTemplateID;
	}
	
	public String getMailCC() {
		return mailCC;
	}
	
	public void setMailCC(String mailCC) {
		this.mailCC = mailCC;
	}
	
	public String getMailBCC() {
		return mailBCC;
	}
	
	public void setMailBCC(String mailBCC) {
		this.mailBCC = mailBCC;
	}
	
	public String getEmbeddedImage() {
		return embeddedImage;
	}
	
	public void setEmbeddedImage(String embeddedImage) {
		this.embeddedImage = embeddedImage;
	}
	
	public String getSendReceive() {
		return sendReceive;
	}
	
	public void setSendReceive(String sendReceive) {
		this.sendReceive = sendReceive;
	}
	
	public String getMailFolder() {
		return mailFolder;
	}
	
	public void setMailFolder(String mailFolder) {
		this.mailFolder = mailFolder;
	}
	
	public String getSentDate() {
		return sentDate;
	}
	
	public void setSentDate(String sentDate) {
		this.sentDate = sentDate;
	}
	
	public int getConnectionID() {
		return connectionID;
	}
	
	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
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
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show
	 * through this object.
	 */
	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}
}
