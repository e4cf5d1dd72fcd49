/*
 * Pairs a short description with sharePointTypeID; before the setters run they are null and 0.
 */
package com.alnora.etl.dao;

public class SharePointType {
	
	private String shdesc;
	private int sharePointTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setSharePointTypeID(int sharePointTypeID) {
		this.sharePointTypeID = sharePointTypeID;
	}
}
