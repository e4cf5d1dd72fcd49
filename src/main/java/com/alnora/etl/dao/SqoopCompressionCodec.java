/*
 * Pairs a short description with sqoopCompressionCodecID; both stay null and 0 until their setters
 * run.
 */
package com.alnora.etl.dao;

public class SqoopCompressionCodec {
	
	private String shdesc;
	private int sqoopCompressionCodecID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setSqoopCompressionCodecID(int sqoopCompressionCodecID) {
		this.sqoopCompressionCodecID = sqoopCompressionCodecID;
	}
}
