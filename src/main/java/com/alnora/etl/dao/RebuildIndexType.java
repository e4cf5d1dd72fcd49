/*
 * Pairs a short description with an integer ID; until their setters run, they read null and 0.
 */
package com.alnora.etl.dao;

public class RebuildIndexType {
	
	private String shdesc;
	private int rebuildIndexTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setRebuildIndexTypeID(int rebuildIndexTypeID) {
		this.rebuildIndexTypeID = rebuildIndexTypeID;
	}
}
