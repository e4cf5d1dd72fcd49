/*
 * Carries an importance level's int ID and shdesc text through two setters.
 */
package com.alnora.etl.dao;

public class Importance {
	
	private String shdesc;
	private int importanceID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setImportanceID(int importanceID) {
		this.importanceID = importanceID;
	}
}
