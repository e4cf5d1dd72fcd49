/*
 * Carries an incident server's int ID and shdesc text, assigned as given.
 */
package com.alnora.etl.dao;

public class IncidentServer {
	
	private String shdesc;
	private int incidentServerID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setIncidentServerID(int incidentServerID) {
		this.incidentServerID = incidentServerID;
	}
}
