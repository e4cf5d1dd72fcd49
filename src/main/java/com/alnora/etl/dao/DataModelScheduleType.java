/*
 * Pairs a data model schedule type's int ID with its shdesc text, both set via setters.
 */
package com.alnora.etl.dao;

public class DataModelScheduleType {
	
	private String shdesc;
	private int dataModelScheduleTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setDataModelScheduleTypeID(int dataModelScheduleTypeID) {
		this.dataModelScheduleTypeID = dataModelScheduleTypeID;
	}
}
