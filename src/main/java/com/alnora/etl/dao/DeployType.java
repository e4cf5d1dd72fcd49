/*
 * Pairs a deploy type's int ID with its shdesc text, via setters.
 */
package com.alnora.etl.dao;

public class DeployType {
	
	private String shdesc;
	private int deployTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setDeployTypeID(int deployTypeID) {
		this.deployTypeID = deployTypeID;
	}
}
