/*
 * Pairs a numeric object type ID with its short description, both written only through setters.
 */
package com.alnora.etl.dao;

public class ObjectType {
	
	private String shdesc;
	private int objectTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setObjectTypeID(int objectTypeID) {
		this.objectTypeID = objectTypeID;
	}
}
