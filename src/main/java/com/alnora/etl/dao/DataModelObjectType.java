/*
 * Pairs a data model object type's int ID with its shdesc text, both set via setters.
 */
package com.alnora.etl.dao;

public class DataModelObjectType {
	
	private String shdesc;
	private int dataModelObjectTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setDataModelObjectTypeID(int dataModelObjectTypeID) {
		this.dataModelObjectTypeID = dataModelObjectTypeID;
	}
}
