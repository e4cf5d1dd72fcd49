package com.alnora.etl.dao;

import java.util.Date;

/**
 * A plain data holder. Setters store values exactly as given, with no validation, so null strings
 * and dates are kept as null.
 */
public class IncidentDetail {
	
	/**
	 * The int IDs default to 0 until set, so 0 cannot be told apart from an unset ID.
	 */
	private int incidentID; 
	private String incidentTitle;
	private Date analysisDate;
	/**
	 * Each ID and its matching text field (server, object type, type, source) are set separately.
	 * Nothing here keeps the pair consistent.
	 */
	private int incidentServerID;
	private String incidentServer;
	private String incidentHotCold;
	private String incidentGroup;
	private int incidentObjectTypeID;
	private String incidentObjectType;
	private String incidentDescription;
	private int incidentTypeID;
	private String incidentType;
	private String incidentAnalysis;
	private String incidentAnalysisReturn;
	private String linkedSource;
	private int incidentSourceID;
	private String incidentSource;		
	/**
	 * The Date fields hold the caller's object by reference. Changing the Date after setting it
	 * changes this record too.
	 */
	private Date createdDate;
	private String createdBy;
	/**
	 * The user name and full name are independent fields. Setting one never fills in the other.
	 */
	private String createdByFullName;
	private Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	/**
	 * The message has no fixed meaning in this class. It is stored and returned unchanged.
	 */
	private String message;
	
	
	
	/**
	 * @return the incidentID
	 */
	public int getIncidentID() {
		return this.incidentID;
	}
	
	/**
	 * @param incidentID the incidentID to set
	 */
	public void setIncidentID(int incidentID) {
		this.incidentID = incidentID;
	}
	
	/**
	 * @return the incidentTitle
	 */
	public String getIncidentTitle() {
		return this.incidentTitle;
	}
	
	/**
	 * @param incidentTitle the incidentTitle to set
	 */
	public void setIncidentTitle(String incidentTitle) {
		this.incidentTitle = incidentTitle;
	}
	
	/**
	 * @return the analysisDate
	 */
	public Date getAnalysisDate() {
		return this.analysisDate;
	}
	
	/**
	 * @param analysisDate the analysisDate to set
	 */
	public void setAnalysisDate(Date analysisDate) {
		this.analysisDate = analysisDate;
	}
	
	/**
	 * @return the incidentServerID
	 */
	public int getIncidentServerID() {
		return this.incidentServerID;
	}
	
	/**
	 * @param incidentServerID the incidentServerID to set
	 */
	public void setIncidentServerID(int incidentServerID) {
		this.incidentServerID = incidentServerID;
	}
	
	/**
	 * @return the incidentServer
	 */
	public String getIncidentServer() {
		return this.incidentServer;
	}
	
	/**
	 * @param incidentServer the incidentServer to set
	 */
	public void setIncidentServer(String incidentServer) {
		this.incidentServer = incidentServer;
	}
	
	/**
	 * @return the incidentHotCold
	 */
	public String getIncidentHotCold() {
		return this.incidentHotCold;
	}
	
	/**
	 * @param incidentHotCold the incidentHotCold to set
	 */
	public void setIncidentHotCold(String incidentHotCold) {
		this.incidentHotCold = incidentHotCold;
	}	
	
	/**
	 * @return the incidentGroup
	 */
	public String getIncidentGroup() {
		return this.incidentGroup;
	}
	
	/**
	 * @param incidentGroup the incidentGroup to set
	 */
	public void setIncidentGroup(String incidentGroup) {
		this.incidentGroup = incidentGroup;
	}
	
	/**
	 * @return the incidentObjectTypeID
	 */
	public int getIncidentObjectTypeID() {
		return this.incidentObjectTypeID;
	}
	
	/**
	 * @param incidentObjectTypeID the incidentObjectTypeID to set
	 */
	public void setIncidentObjectTypeID(int incidentObjectTypeID) {
		this.incidentObjectTypeID = incidentObjectTypeID;
	}
	
	/**
	 * @return the incidentObjectType
	 */
	public String getIncidentObjectType() {
		return this.incidentObjectType;
	}
	
	/**
	 * @param incidentObjectType the incidentObjectType to set
	 */
	public void setIncidentObjectType(String incidentObjectType) {
		this.incidentObjectType = incidentObjectType;
	}
	
	/**
	 * @return the incidentDescription
	 */
	public String getIncidentDescription() {
		return this.incidentDescription;
	}
	
	/**
	 * @param incidentDescription the incidentDescription to set
	 */
	public void setIncidentDescription(String incidentDescription) {
		this.incidentDescription = incidentDescription;
	}
	
	/**
	 * @return the incidentTypeID
	 */
	public int getIncidentTypeID() {
		return this.incidentTypeID;
	}
	
	/**
	 * @param incidentTypeID the incidentTypeID to set
	 */
	public void setIncidentTypeID(int incidentTypeID) {
		this.incidentTypeID = incidentTypeID;
	}
	
	/**
	 * @return the incidentType
	 */
	public String getIncidentType() {
		return this.incidentType;
	}
	
	/**
	 * @param incidentType the incidentType to set
	 */
	public void setIncidentType(String incidentType) {
		this.incidentType = incidentType;
	}
	
	/**
	 * @return the incidentAnalysis
	 */
	public String getIncidentAnalysis() {
		return this.incidentAnalysis;
	}
	
	/**
	 * @param incidentAnalysis the incidentAnalysis to set
	 */
	public void setIncidentAnalysis(String incidentAnalysis) {
		this.incidentAnalysis = incidentAnalysis;
	}	
	
	/**
	 * @return the incidentAnalysisReturn
	 */
	public String getIncidentAnalysisReturn() {
		return this.incidentAnalysisReturn;
	}
	
	/**
	 * @param incidentAnalysisReturn the incidentAnalysisReturn to set
	 */
	public void setIncidentAnalysisReturn(String incidentAnalysisReturn) {
		this.incidentAnalysisReturn = incidentAnalysisReturn;
	}		
	
	/**
	 * @return the linkedSource
	 */
	public String getLinkedSource() {
		return this.linkedSource;
	}
	
	/**
	 * @param linkedSource the linkedSource to set
	 */
	public void setLinkedSource(String linkedSource) {
		this.linkedSource = linkedSource;
	}
	
	/**
	 * @return the incidentSourceID
	 */
	public int getIncidentSourceID() {
		return this.incidentSourceID;
	}
	
	/**
	 * @param incidentSourceID the incidentSourceID to set
	 */
	public void setIncidentSourceID(int incidentSourceID) {
		this.incidentSourceID = incidentSourceID;
	}
	
	/**
	 * @return the incidentSource
	 */
	public String getIncidentSource() {
		return this.incidentSource;
	}
	
	/**
	 * @param incidentSource the incidentSource to set
	 */
	public void setIncidentSource(String incidentSource) {
		this.incidentSource = incidentSource;
	}

	/**
	 * @return the createdDate
	 */
	public Date getCreatedDate() {
		// This returns the stored Date itself, so a caller changing it alters this record.
		return createdDate;
	}

	/**
	 * @param dateCreatedDate the createdDate to set
	 */
	public void setCreatedDate(Date dateCreatedDate) {
		// The given Date is stored without a copy.
		this.createdDate = dateCreatedDate;
	}
	
	/**
	 * @return the createdByFullName
	 */
	public String getCreatedByFullName() {
		return this.createdByFullName;
	}

	/**
	 * @param createdByFullName the createdByFullName to set
	 */
	public void setCreatedByFullName(String createdByFullName) {
		this.createdByFullName = createdByFullName;
	}	
	
	/**
	 * @return the createdBy
	 */
	public String getCreatedBy() {
		return this.createdBy;
	}

	/**
	 * @param createdBy the createdBy to set
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}	
	
	
	/**
	 * @return the modifiedDate
	 */
	public Date getModifiedDate() {
		// This returns the stored Date itself, so a caller changing it alters this record.
		return modifiedDate;
	}

	/**
	 * @param dateModifiedDate the modifiedDate to set
	 */
	public void setModifiedDate(Date dateModifiedDate) {
		// The given Date is stored without a copy.
		this.modifiedDate = dateModifiedDate;
	}
	
	/**
	 * @return the modifiedByFullName
	 */
	public String getModifiedByFullName() {
		return this.modifiedByFullName;
	}

	/**
	 * @param modifiedByFullName the modifiedByFullName to set
	 */
	public void setModifiedByFullName(String modifiedByFullName) {
		this.modifiedByFullName = modifiedByFullName;
	}	
	
	/**
	 * @return the modifiedBy
	 */
	public String getModifiedBy() {
		return this.modifiedBy;
	}

	/**
	 * @param modifiedBy the modifiedBy to set
	 */
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}		

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}	

}
