/*
 * Holds an incident object type as an int ID and shdesc text, set by two setters.
 */
package com.alnora.etl.dao;

public class IncidentObjectType {
	
	private String shdesc;
	private int incidentObjectTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setIncidentObjectTypeID(int incidentObjectTypeID) {
		this.incidentObjectTypeID = incidentObjectTypeID;
	}
}
