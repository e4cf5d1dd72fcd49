/*
 * Holds one configuration entry as an int configID with shdesc and value strings, and the value is
 * kept as raw text.
 */
package com.alnora.etl.dao;

public class JVMSettings {
	
	private int configID;
	private String shdesc;
	private String value;
	
	public void setConfigID(int configID) {
		this.configID = configID;
	}
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
}
