/*
 * Pairs a data flow type's int ID with its shdesc text, via setters.
 */
package com.alnora.etl.dao;

public class DataFlowType {
	
	private String shdesc;
	private int dataFlowTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setDataFlowTypeID(int dataFlowTypeID) {
		this.dataFlowTypeID = dataFlowTypeID;
	}
}
