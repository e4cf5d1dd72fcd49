/*
 * Pairs a numeric job type ID with its short description, both written through setters only.
 */
package com.alnora.etl.dao;

public class JobType {
	
	private String shdesc;
	private int jobTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setJobTypeID(int jobTypeID) {
		this.jobTypeID = jobTypeID;
	}
}
