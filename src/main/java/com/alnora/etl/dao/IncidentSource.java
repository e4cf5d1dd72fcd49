/*
 * Holds an incident source's int ID and shdesc label, set without checks.
 */
package com.alnora.etl.dao;

public class IncidentSource {
	
	private String shdesc;
	private int incidentSourceID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setIncidentSourceID(int incidentSourceID) {
		this.incidentSourceID = incidentSourceID;
	}
}
