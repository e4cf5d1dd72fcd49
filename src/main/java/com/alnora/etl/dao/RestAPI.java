/*
 * Mutable description of one REST call setup: an ID and name, a connection ID, the request type,
 * endpoint and header, path, query and body parameter strings, and a destination directory and
 * file name. It also carries a connection name, a message, a lock flag string, the linked Job
 * list, and creation and modification stamps with user ID and full name. Getters cover the ID,
 * name, connection ID, request and parameter fields, directory and file name; the remaining fields
 * have setters only.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;
import java.util.List;

public class RestAPI {
	
	private int restAPIID;
	private String restAPIName;
	private int connectionID;
	/**
	 * Free-form string; no set of allowed request types is enforced here, so any text, including
	 * empty or null, is kept as given.
	 */
	private String requestType;
	private String requestEndPoint;
	private String requestHeader;
	private String pathParams;
	private String queryParams;
	private String bodyParams;
	private String destinyDirectory;
	private String fileName;
	private String message;
	private String connectionName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	private String flgLocked;
	private List<Job> jobLinked;
	
	public int getRestAPIID() {
		return restAPIID;
	}
	
	public void setRestAPIID(int restAPIID) {
		this.restAPIID = restAPIID;
	}
	
	public String getRestAPIName() {
		return restAPIName;
	}
	
	public void setRestAPIName(String restAPIName) {
		this.restAPIName = restAPIName;
	}
	
	public int getConnectionID() {
		return connectionID;
	}
	
	/**
	 * connectionID and connectionName are set independently, so nothing in this class keeps them
	 * pointing at the same connection.
	 */
	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}
	
	public String getRequestType() {
		return requestType;
	}
	
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	
	public String getRequestEndPoint() {
		return requestEndPoint;
	}
	
	public void setRequestEndPoint(String requestEndPoint) {
		this.requestEndPoint = requestEndPoint;
	}
	
	public String getRequestHeader() {
		return requestHeader;
	}
	
	public void setRequestHeader(String requestHeader) {
		this.requestHeader = requestHeader;
	}
	
	public String getPathParams() {
		return pathParams;
	}
	
	public void setPathParams(String pathParams) {
		this.pathParams = pathParams;
	}
	
	public String getQueryParams() {
		return queryParams;
	}
	
	public void setQueryParams(String queryParams) {
		this.queryParams = queryParams;
	}
	
	public String getBodyParams() {
		return bodyParams;
	}
	
	public void setBodyParams(String bodyParams) {
		this.bodyParams = bodyParams;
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
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	
	/**
	 * The Timestamp is stored by reference, not copied.
	 */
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
	
	/**
	 * Keeps the caller's list object, so adding or removing Jobs in that list later changes what
	 * this record holds; null is accepted and stays null.
	 */
	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}
}
