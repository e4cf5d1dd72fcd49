/*
 * Mutable holder for one upload request and its outcome, passed through ObjectDAO.upload. The
 * request fields (type, connection ID, modifier, reason, description, preview flag) are filled
 * from the caller's map. objectID and objectName are rewritten for each uploaded object, so they
 * end up holding the last one. The result map and message are the outputs callers read back. The
 * map stays null when the upload loop fails, and the message stays null when nothing went wrong.
 */
package com.alnora.etl.dao;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ObjectJETL {
	
	private int objectID;
	private String objectName;
	private String objectType;
	private int connectionID;
	private String modifiedBy;
	private String modifiedByFullName;
	private String uploadReason;
	private String uploadDescription;
	/**
	 * Defaults to false here, although upload sets it to true when the request omits it.
	 */
	private boolean uploadPreview;
	/**
	 * Keyed by object name, "#JETL_UPLOAD#" and type. Each value maps fields such as NAME, TYPE,
	 * ACTION, STATUS and DEPLOY_LABEL to strings.
	 */
	private LinkedHashMap<String,HashMap<String,String>> mapUploadObjects;
	/**
	 * Holds the last error text recorded; a later failure overwrites an earlier one, and an
	 * exception without a message leaves it null.
	 */
	private String message;
	
	public int getObjectID() {
		return objectID;
	}
	
	public void setObjectID(int objectID) {
		this.objectID=objectID;
	}
	
	public String getObjectName() {
		return objectName;
	}
	
	public void setObjectName(String objectName) {
		this.objectName=objectName;
	}
	
	public String getObjectType() {
		return objectType;
	}
	
	public void setObjectType(String objectType) {
		this.objectType=objectType;
	}
	
	public int getConnectionID() {
		return connectionID;
	}
	
	public void setConnectionID(int connectionID) {
		this.connectionID=connectionID;
	}
	
	public String getModifiedBy() {
		return modifiedBy;
	}
	
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy=modifiedBy;
	}
	
	public String getModifiedByFullName() {
		return modifiedByFullName;
	}
	
	public void setModifiedByFullName(String modifiedByFullName) {
		this.modifiedByFullName=modifiedByFullName;
	}
	
	public String getUploadReason() {
		return uploadReason;
	}
	
	public void setUploadReason(String uploadReason) {
		this.uploadReason=uploadReason;
	}
	
	
	public String getUploadDescription() {
		return uploadDescription;
	}
	
	public void setUploadDescription(String uploadDescription) {
		this.uploadDescription=uploadDescription;
	}
	
	public boolean isUploadPreview() {
		return uploadPreview;
	}
	
	public void setUploadPreview(boolean uploadPreview) {
		this.uploadPreview=uploadPreview;
	}
	
	public LinkedHashMap<String,HashMap<String,String>> getMapUploadObjects(){
		return mapUploadObjects;
	}
	
	public void setMapUploadObjects(LinkedHashMap<String,HashMap<String,String>> mapUploadObjects) {
		this.mapUploadObjects=mapUploadObjects;
	}
	
	public String getMessage(){
		return message;
	}
	
	public void setMessage(String _message) {
		this.message=_message;
	}
	
}
