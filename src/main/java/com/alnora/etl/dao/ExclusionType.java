/*
 * Carries an exclusion type as an int ID and shdesc text, and both setters store values as given.
 */
package com.alnora.etl.dao;

public class ExclusionType {
	
	private String shdesc;
	private int exclusionTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setExclusionTypeID(int exclusionTypeID) {
		this.exclusionTypeID = exclusionTypeID;
	}
}
