/*
 * Pairs an alert type id with its shdesc text; both are write-only here.
 */
package com.alnora.etl.dao;

public class AlertType {
	
	private String shdesc;
	private int alertTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setAlertTypeID(int alertTypeID) {
		this.alertTypeID = alertTypeID;
	}
}
