/*
 * Holds an encrypt type as an int encryptTypeID and shdesc text, both filled through setters.
 */
package com.alnora.etl.dao;

public class EncryptType {
	
	private String shdesc;
	private int encryptTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setEncryptTypeID(int encryptTypeID) {
		this.encryptTypeID = encryptTypeID;
	}
}
