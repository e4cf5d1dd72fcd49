/*
 * Mutable holder for one web service call definition. It carries an initial WSDL string, an
 * operation name and its content, a destination directory and file name, a connection held as both
 * ID and name, audit stamps, a lock flag and a list of linked Job objects. Each setter stores its
 * argument unchanged and each getter returns the field; nothing is checked.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;
import java.util.List;

public class WebService {
	
	private int webServiceID;
	private String webServiceName;
	/**
	 * Kept as text only; nothing in this class fetches, parses or checks it.
	 */
	private String initialWSDL;
	private String operationName;
	private String operationContent;
	/**
	 * destinyDirectory and fileName are separate strings, and no code here joins them into a path,
	 * so path separators are left to whoever combines them.
	 */
	private String destinyDirectory;
	private String fileName;
	/**
	 * This is 0 until set, as with any int field, and connectionName is not derived from it.
	 */
	private int connectionID;
	private String message;
	private String connectionName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	private String flgLocked;
	/**
	 * setJobLinked keeps the list reference it is given rather than a copy.
	 */
	private List<Job> jobLinked;
	
	public int getWebServiceID() {
		return webServiceID;
	}
	
	public void setWebServiceID(int webServiceID) {
		this.webServiceID = webServiceID;
	}
	
	public String getWebServiceName() {
		return webServiceName;
	}
	
	public void setWebServiceName(String webServiceName) {
		this.webServiceName = webServiceName;
	}
	
	public String getInitialWSDL() {
		return initialWSDL;
	}
	
	public void setInitialWSDL(String initialWSDL) {
		this.initialWSDL = initialWSDL;
	}
	
	public String getOperationName() {
		return operationName;
	}
	
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
	
	public String getOperationContent() {
		return operationContent;
	}
	
	public void setOperationContent(String operationContent) {
		this.operationContent = operationContent;
	}
	
	public String getDestinyDirectory() {
		return destinyDirectory;
	}
	
	public void setDestinyDirectory(String destinyDirectory) {
		this.destinyDirectory = destinyDirectory;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public int getConnectionID() {
		return connectionID;
	}
	
	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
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
	
	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}
	
	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}
}
