/*
 * Pairs a short description with tagTypeID; null and 0 until set.
 */
package com.alnora.etl.dao;

public class TagType {
	
	private String shdesc;
	private int tagTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setTagTypeID(int tagTypeID) {
		this.tagTypeID = tagTypeID;
	}
}
