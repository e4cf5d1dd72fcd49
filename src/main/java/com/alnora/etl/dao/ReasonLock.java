/*
 * Pairs a numeric reason-lock ID with its short description, both set through setters only.
 */
package com.alnora.etl.dao;

public class ReasonLock {
	
	private String shdesc;
	private int reasonLockID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setReasonLockID(int reasonLockID) {
		this.reasonLockID = reasonLockID;
	}
}
