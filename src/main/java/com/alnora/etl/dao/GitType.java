/*
 * Pairs a git type's int ID with its shdesc text, set by two setters.
 */
package com.alnora.etl.dao;

public class GitType {
	
	private String shdesc;
	private int gitTypeID;
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public void setGitTypeID(int gitTypeID) {
		this.gitTypeID = gitTypeID;
	}
}
