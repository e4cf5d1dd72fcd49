/*
 * Carries an incident type as an int ID and shdesc text, both set directly.
 */
package com.alnora.etl.dao;

public class IncidentType {
	
	private String shdesc;
	private int incidentTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setIncidentTypeID(int incidentTypeID) {
		this.incidentTypeID = incidentTypeID;
	}
}
