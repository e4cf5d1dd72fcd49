/*
 * Holds a short description, a longer description and an integer type ID, all set through setters
 * and null or 0 until then.
 */
package com.alnora.etl.dao;

public class SMSType {
	
	private String shdesc;
	private String description;
	private int smsTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setSmsTypeID(int smsTypeID) {
		this.smsTypeID = smsTypeID;
	}
}
