/*
 * Pairs a numeric OS command type ID with its short description; both fields are written through
 * setters only.
 */
package com.alnora.etl.dao;

public class OSCommandType {
	
	private String shdesc;
	private int osCommandTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setOsCommandTypeID(int osCommandTypeID) {
		this.osCommandTypeID = osCommandTypeID;
	}
}
