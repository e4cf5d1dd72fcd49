/*
 * Describes one Microsoft Teams type by numeric ID, short description and a longer description
 * text, all set through setters only.
 */
package com.alnora.etl.dao;

public class MSTeamsType {
	
	private String shdesc;
	private int msTeamsTypeID;
	private String description;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setMsTeamsTypeID(int msTeamsTypeID) {
		this.msTeamsTypeID = msTeamsTypeID;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
}
