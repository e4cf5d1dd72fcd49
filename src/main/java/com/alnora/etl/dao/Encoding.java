/*
 * Pairs an encoding's int ID with its shdesc text, via setters.
 */
package com.alnora.etl.dao;

public class Encoding {
	
	private String shdesc;
	private int encodingID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setEncodingID(int encodingID) {
		this.encodingID = encodingID;
	}
}
