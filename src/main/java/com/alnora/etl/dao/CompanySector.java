/*
 * Pairs a company sector's int ID with its shdesc text, each filled through a setter.
 */
package com.alnora.etl.dao;

public class CompanySector {
	
	private String shdesc;
	private int companySectorID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setCompanySectorID(int companySectorID) {
		this.companySectorID = companySectorID;
	}
}
