/*
 * Describes one mail type by numeric ID, short description and longer description, each written
 * only through its setter.
 */
package com.alnora.etl.dao;

public class MailType {
	
	private String shdesc;
	private int mailTypeID;
	private String description;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setMailTypeID(int mailTypeID) {
		this.mailTypeID = mailTypeID;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
}
