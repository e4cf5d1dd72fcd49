/*
 * Pairs a short description with sqoopTypeFileID, null and 0 until set.
 */
package com.alnora.etl.dao;

public class SqoopTypeFile {
	
	private String shdesc;
	private int sqoopTypeFileID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setSqoopTypeFileID(int sqoopTypeFileID) {
		this.sqoopTypeFileID = sqoopTypeFileID;
	}
}
