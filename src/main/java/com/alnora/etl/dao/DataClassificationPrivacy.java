/*
 * Pairs a data classification privacy entry's int ID with its shdesc text, set through two
 * setters.
 */
package com.alnora.etl.dao;

public class DataClassificationPrivacy {
	
	private String shdesc;
	private int dataClassificationPrivacyID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setDataClassificationPrivacyID(int dataClassificationPrivacyID) {
		this.dataClassificationPrivacyID = dataClassificationPrivacyID;
	}
}
