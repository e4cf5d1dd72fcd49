/*
 * Pairs a data lake zone type's int ID with its shdesc text, set via setters.
 */
package com.alnora.etl.dao;

public class DataLakeZoneType {
	
	private String shdesc;
	private int dataLakeZoneTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setDataLakeZoneTypeID(int dataLakeZoneTypeID) {
		this.dataLakeZoneTypeID = dataLakeZoneTypeID;
	}
}
