/*
 * Holds one type entry with a numeric ID, a short description and a description, filled through
 * setters only.
 */
package com.alnora.etl.dao;

public class WhatsAppType {
	
	private String shdesc;
	private int whatsAppTypeID;
	private String description;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setWhatsAppTypeID(int whatsAppTypeID) {
		this.whatsAppTypeID = whatsAppTypeID;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
}
