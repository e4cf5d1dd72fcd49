/*
 * Pairs a numeric permission ID with its short description, both set through setters only.
 */
package com.alnora.etl.dao;

public class Permission {
	
	private String shdesc;
	private int permissionID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setPermissionID(int permissionID) {
		this.permissionID = permissionID;
	}
}
