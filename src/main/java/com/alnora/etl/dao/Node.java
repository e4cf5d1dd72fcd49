/*
 * Holds one node definition: numeric ID, short description, a local flag, a connection ID, a home
 * directory, plus a message, the connection's name and created and modified stamps with login and
 * full-name users. Getters exist for the ID, short description, local flag, connection ID and home
 * directory; the remaining fields are set-only. Setters assign their arguments unchanged.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class Node {
	
	private int nodeID;
	private String shdesc;
	/**
	 * A String flag, not a boolean, so its allowed values are set by callers, and it is null until
	 * set.
	 */
	private String flgLocal;
	/**
	 * connectionID and connectionName are set separately, so nothing here keeps the name matching
	 * the ID.
	 */
	private int connectionID;
	/**
	 * Stored exactly as given; no path normalising, trailing-separator handling or existence check
	 * takes place.
	 */
	private String homeDir;
	private String message;
	private String connectionName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	
	public int getNodeID() {
		return nodeID;
	}
	
	public void setNodeID(int nodeID) {
		this.nodeID = nodeID;
	}
	
	public String getShdesc() {
		return shdesc;
	}
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public String getFlgLocal() {
		return flgLocal;
	}
	
	public void setFlgLocal(String flgLocal) {
		this.flgLocal = flgLocal;
	}
	
	public int getConnectionID() {
		return connectionID;
	}
	
	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}
	
	public String getHomeDir() {
		return homeDir;
	}
	
	public void setHomeDir(String homeDir) {
		this.homeDir = homeDir;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	
	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}
	
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public void setCreatedByFullName(String createdByFullName) {
		this.createdByFullName = createdByFullName;
	}
	
	public void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	public void setModifiedByFullName(String modifiedByFullName) {
		this.modifiedByFullName = modifiedByFullName;
	}
}
