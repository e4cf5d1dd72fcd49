/*
 * Plain mutable holder for one search definition: an ID and name, a source connection held as both
 * ID and name, search parameters kept as text, destination settings, exclusion settings, audit
 * stamps, a lock flag and a list of linked Job objects. Nothing is validated or derived. Each
 * setter stores its argument exactly as given, and each getter returns the field unchanged.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;
import java.util.List;

public class Twitter {
	
	/**
	 * Stays 0 until setTwitterID is called, because int fields default to zero, so an unset ID and
	 * an ID of 0 look the same to getTwitterID.
	 */
	private int twitterID;
	private String twitterName;
	/**
	 * Points to a connection by number only. Its display name lives apart in connectionName, and
	 * nothing here keeps the two in step.
	 */
	private int connectionID;
	private String searchText;
	/**
	 * resultType and resultsType further down are two separate fields with separate accessors, so
	 * setting one leaves the other as it was.
	 */
	private String resultType;
	private String language;
	/**
	 * The start and end dates are kept as text and never parsed here, so their format and whether
	 * start comes before end are left to the caller.
	 */
	private String startDate;
	private String endDate;
	private String geoLocation;
	private String resultsType;
	private String resultsDestiny;
	/**
	 * Like connectionID, this is 0 until set, and its name is held separately in
	 * destinyConnectionName.
	 */
	private int destinyConnectionID;
	private int exclusionTypeID;
	private String dsQueryExclusion;
	private String message;
	private String connectionName;
	private String destinyConnectionName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	/**
	 * Kept as a String rather than a boolean, and no value is checked.
	 */
	private String flgLocked;
	/**
	 * setJobLinked keeps the list reference it is given rather than a copy, so later changes to
	 * that list show through this object.
	 */
	private List<Job> jobLinked;
	
	public int getTwitterID() {
		return twitterID;
	}
	
	public void setTwitterID(int twitterID) {
		this.twitterID = twitterID;
	}
	
	public String getTwitterName() {
		return twitterName;
	}
	
	public void setTwitterName(String twitterName) {
		this.twitterName = twitterName;
	}
	
	public int getConnectionID() {
		return connectionID;
	}
	
	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}
	
	public String getSearchText() {
		return searchText;
	}
	
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
	
	public String getResultType() {
		return resultType;
	}
	
	public void setResultType(String resultType) {
		this.resultType = resultType;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getStartDate() {
		return startDate;
	}
	
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	
	public String getEndDate() {
		return endDate;
	}
	
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	public String getGeoLocation() {
		return geoLocation;
	}
	
	public void setGeoLocation(String geoLocation) {
		this.geoLocation = geoLocation;
	}
	
	public String getResultsType() {
		return resultsType;
	}
	
	public void setResultsType(String resultsType) {
		this.resultsType = resultsType;
	}
	
	public String getResultsDestiny() {
		return resultsDestiny;
	}
	
	public void setResultsDestiny(String resultsDestiny) {
		this.resultsDestiny = resultsDestiny;
	}
	
	public int getDestinyConnectionID() {
		return destinyConnectionID;
	}
	
	public void setDestinyConnectionID(int destinyConnectionID) {
		this.destinyConnectionID = destinyConnectionID;
	}
	
	public int getExclusionTypeID() {
		return exclusionTypeID;
	}
	
	public void setExclusionTypeID(int exclusionTypeID) {
		this.exclusionTypeID = exclusionTypeID;
	}
	
	public String getDsQueryExclusion() {
		return dsQueryExclusion;
	}
	
	public void setDsQueryExclusion(String dsQueryExclusion) {
		this.dsQueryExclusion = dsQueryExclusion;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	
	public void setDestinyConnectionName(String destinyConnectionName) {
		this.destinyConnectionName = destinyConnectionName;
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
