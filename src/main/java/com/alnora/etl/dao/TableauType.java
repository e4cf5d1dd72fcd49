/*
 * Pairs a short description with tableauTypeID; unset, they are null and 0.
 */
package com.alnora.etl.dao;

public class TableauType {
	
	private String shdesc;
	private int tableauTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setTableauTypeID(int tableauTypeID) {
		this.tableauTypeID = tableauTypeID;
	}
}
