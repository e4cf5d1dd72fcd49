/*
 * Holds one data flow record as a mutable bean: IDs, names, diagram XML, type, source flow,
 * physical model, lock flag, audit fields and a message, each reached through a plain getter and
 * setter pair. No method validates, converts or derives anything, so every value reads back
 * exactly as it was last set. Unset int fields stay 0 and unset object fields stay null.
 */
package com.alnora.etl.dao;

public class DataModelDataFlow {
	/**
	 * Like the other int IDs, this defaults to 0 until set, so this class alone cannot tell an ID
	 * of 0 from one never assigned.
	 */
	private int dataFlowID;
	private String dataFlowName;
	private String dataFlowPreviousName;
	/**
	 * Kept as a raw string; nothing here parses or checks that it is well-formed XML.
	 */
	private String diagramXml;

	/**
	 * Each numeric ID and its text counterpart are separate fields that no code here keeps in
	 * step, so setting one leaves the other unchanged.
	 */
	private int dataFlowTypeID;
	private String dataFlowType;
	private int sourceDataFlowID;
	private String sourceDataFlow;

	private int physicalModelID;
	private String physicalModel;

	/**
	 * Held as a String rather than a boolean, so callers must compare its text; it stays null
	 * until set.
	 */
	private String flgLocked;

	/**
	 * The date fields store the reference passed in and the getters return that same object, so
	 * changing it outside also changes this bean.
	 */
	private java.util.Date createdDate;
	private String createdBy;
	/**
	 * Filled only through its own setter; nothing derives it from createdBy.
	 */
	private String createdByFullName;
	private java.util.Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;

	private String message;

	public int getDataFlowID() {
		return dataFlowID;
	}

	public void setDataFlowID(int dataFlowID) {
		this.dataFlowID = dataFlowID;
	}

	public String getDataFlowName() {
		return dataFlowName;
	}

	public void setDataFlowName(String dataFlowName) {
		this.dataFlowName = dataFlowName;
	}

	public String getDataFlowPreviousName() {
		return dataFlowPreviousName;
	}

	public void setDataFlowPreviousName(String dataFlowPreviousName) {
		this.dataFlowPreviousName = dataFlowPreviousName;
	}

	public String getDiagramXml() {
		return diagramXml;
	}

	public void setDiagramXml(String diagramXml) {
		this.diagramXml = diagramXml;
	}

	public int getDataFlowTypeID() {
		return dataFlowTypeID;
	}

	public void setDataFlowTypeID(int dataFlowTypeID) {
		this.dataFlowTypeID = dataFlowTypeID;
	}

	public String getDataFlowType() {
		return dataFlowType;
	}

	public void setDataFlowType(String dataFlowType) {
		this.dataFlowType = dataFlowType;
	}

	public int getSourceDataFlowID() {
		return sourceDataFlowID;
	}

	public void setSourceDataFlowID(int sourceDataFlowID) {
		this.sourceDataFlowID = sourceDataFlowID;
	}

	public String getSourceDataFlow() {
		return sourceDataFlow;
	}

	public void setSourceDataFlow(String sourceDataFlow) {
		this.sourceDataFlow = sourceDataFlow;
	}

	public int getPhysicalModelID() {
		return physicalModelID;
	}

	public void setPhysicalModelID(int physicalModelID) {
		this.physicalModelID = physicalModelID;
	}

	public String getPhysicalModel() {
		return physicalModel;
	}

	public void setPhysicalModel(String physicalModel) {
		this.physicalModel = physicalModel;
	}

	public String getFlgLocked() {
		return flgLocked;
	}

	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}

	public java.util.Date getCreatedDate() {
		return createdDate;
	}

	/**
	 * Null is accepted and stored as is.
	 */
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
