/*
 * Pairs a company's int ID with its shdesc text, filled via setters.
 */
package com.alnora.etl.dao;

public class Company {
	
	private String shdesc;
	private int companyID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
}
