/*
 * Holds a mail template: its numeric ID, short description, longer description and HTML content,
 * plus a message, created and modified stamps with users, and a lock flag. The ID, short
 * description, description and HTML content have getters and setters; the rest are set-only. Each
 * setter assigns its value as given, so HTML content is stored unchanged, with no escaping or
 * checks.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class MailTemplate {
	
	private int mailTemplateID;
	private String shdesc;
	private String description;
	/**
	 * The template body, kept whole as one String; very large bodies stay in memory with the
	 * object.
	 */
	private String htmlContent;
	/**
	 * A message string with a setter only, separate from the template body in htmlContent.
	 */
	private String message;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	/**
	 * Only the modifier's full name has a field placed here, among the creation fields;
	 * declaration order has no effect on behaviour.
	 */
	private String modifiedByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	/**
	 * A String rather than a boolean, so any value, or null, can be stored.
	 */
	private String flgLocked;
	
	public int getMailTemplateID() {
		return mailTemplateID;
	}
	
	public void setMailTemplateID(int mailTemplateID) {
		this.mailTemplateID = mailTemplateID;
	}
	
	public String getShdesc() {
		return shdesc;
	}
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getHtmlContent() {
		return htmlContent;
	}
	
	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}
	
	public void setMessage(String message) {
		this.message = message;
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
	
	public void setModifiedByFullName(String modifiedByFullName) {
		this.modifiedByFullName = modifiedByFullName;
	}
	
	public void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}
}
