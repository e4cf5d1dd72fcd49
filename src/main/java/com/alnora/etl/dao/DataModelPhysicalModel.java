/*
 * Holds one physical model: its ID and names, a diagram kept as a single XML String, a lock flag,
 * audit fields, and the list of entities it contains. It is a plain bean with no checks, so unset
 * fields read as 0 or null.
 */
package com.alnora.etl.dao;

import java.util.Date;
import java.util.List;

public class DataModelPhysicalModel {

	private int physicalModelID;
	private String physicalModelName;
	private String physicalModelPreviousName;
	/**
	 * The diagram is kept as one String; this class neither parses nor checks the XML.
	 */
	private String diagramXml;
	/**
	 * The lock state is a String rather than a boolean, so any text or null may be stored.
	 */
	private String flgLocked;
	private java.util.Date createdDate;
	private String createdBy;
	private String createdByFullName;
	private java.util.Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	/**
	 * The list passed in is kept, not copied, so entries added or removed through either reference
	 * affect this model; the field stays null until it is set.
	 */
	private List<DataModelPhysicalEntity> physicalEntity;
	private String message;
	
	public int getPhysicalModelID() {
		return physicalModelID;
	}
	public void setPhysicalModelID(int physicalModelID) {
		this.physicalModelID = physicalModelID;
	}
	public String getPhysicalModelName() {
		return physicalModelName;
	}
	public void setPhysicalModelName(String physicalModelName) {
		this.physicalModelName = physicalModelName;
	}
	public String getPhysicalModelPreviousName() {
		return physicalModelPreviousName;
	}
	public void setPhysicalModelPreviousName(String physicalModelPreviousName) {
		this.physicalModelPreviousName = physicalModelPreviousName;
	}
	
	public String getDiagramXml() {
		return diagramXml;
	}
	public void setDiagramXml(String diagramXml) {
		this.diagramXml = diagramXml;
	}
	public String getFlgLocked() {
		return flgLocked;
	}
	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}
	/**
	 * The Date is kept by reference, so changes the caller makes to it afterwards show here.
	 */
	public java.util.Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(java.util.Date createdDate) {
		this.createdDate = createdDate;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public String getCreatedByFullName() {
		return createdByFullName;
	}
	public void setCreatedByFullName(String createdByFullName) {
		this.createdByFullName = createdByFullName;
	}
	public java.util.Date getModifiedDate() {
		return modifiedDate;
	}
	public void setModifiedDate(java.util.Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	public String getModifiedBy() {
		return modifiedBy;
	}
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	public String getModifiedByFullName() {
		return modifiedByFullName;
	}
	public void setModifiedByFullName(String modifiedByFullName) {
		this.modifiedByFullName = modifiedByFullName;
	}
	public List<DataModelPhysicalEntity> getPhysicalEntity() {
		return physicalEntity;
	}
	public void setPhysicalEntity(List<DataModelPhysicalEntity> physicalEntity) {
		this.physicalEntity = physicalEntity;
	}
	public String getMessage() {
		return message;
	}
	/**
	 * A new call replaces any earlier message.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	
}
