/*
 * Holds the settings of one Google Analytics entry. These cover the source connection, the query
 * settings (ids, date range, metrics, dimensions, sort, filters, segments, samplingLevel,
 * includeEmptyRows, startIndex, maxResults), where results go (resultsType, resultsDestiny,
 * destinyConnectionID) and an exclusion setup (exclusionTypeID, dsQueryExclusion). Those fields
 * have getters and setters, while the display names, message, audit fields, lock flag and linked
 * jobs are set only. No setter validates or converts its argument.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;
import java.util.List;

public class GoogleAnalytics {
	
	private int googleAnalyticsID;
	private String googleAnalyticsName;
	private int connectionID;
	private String ids;
	/**
	 * Dates are kept as text and not parsed here, so an invalid or reversed range is stored
	 * unchanged.
	 */
	private String startDate;
	private String endDate;
	/**
	 * metrics, dimensions, sort, filters and segments are each a single String, so several values
	 * must be packed into that one string by the caller.
	 */
	private String metrics;
	private String dimensions;
	private String sort;
	private String filters;
	private String segments;
	private String samplingLevel;
	/**
	 * A String rather than a boolean, and the class imposes no set of accepted values on it.
	 */
	private String includeEmptyRows;
	/**
	 * startIndex and maxResults are ints that read 0 when never set. No lower bound is enforced,
	 * so negative values are stored too.
	 */
	private int startIndex;
	private int maxResults;
	private String resultsType;
	private String resultsDestiny;
	/**
	 * Separate from connectionID: the source and destiny connections are two independent IDs that
	 * may be equal or differ.
	 */
	private int destinyConnectionID;
	/**
	 * exclusionTypeID and dsQueryExclusion are stored side by side, with no check that one is set
	 * when the other is.
	 */
	private int exclusionTypeID;
	private String dsQueryExclusion;
	private String message;
	private String connectionName;
	/**
	 * Connection names are set separately from the connection IDs and are not derived from them.
	 */
	private String destinyConnectionName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	private String flgLocked;
	/**
	 * The list reference from setJobLinked is kept as is, so later changes to the caller's list
	 * show through here.
	 */
	private List<Job> jobLinked;
	
	public int getGoogleAnalyticsID() {
		return googleAnalyticsID;
	}
	
	public void setGoogleAnalyticsID(int googleAnalyticsID) {
		this.googleAnalyticsID = googleAnalyticsID;
	}
	
	public String getGoogleAnalyticsName() {
		return googleAnalyticsName;
	}
	
	public void setGoogleAnalyticsName(String googleAnalyticsName) {
		this.googleAnalyticsName = googleAnalyticsName;
	}
	
	public int getConnectionID() {
		return connectionID;
	}
	
	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}
	
	public String getIds() {
		return ids;
	}
	
	public void setIds(String ids) {
		this.ids = ids;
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
	
	public String getMetrics() {
		return metrics;
	}
	
	public void setMetrics(String metrics) {
		this.metrics = metrics;
	}
	
	public String getDimensions() {
		return dimensions;
	}
	
	public void setDimensions(String dimensions) {
		this.dimensions = dimensions;
	}
	
	public String getSort() {
		return sort;
	}
	
	public void setSort(String sort) {
		this.sort = sort;
	}
	
	public String getFilters() {
		return filters;
	}
	
	public void setFilters(String filters) {
		this.filters = filters;
	}
	
	public String getSegments() {
		return segments;
	}
	
	public void setSegments(String segments) {
		this.segments = segments;
	}
	
	public String getSamplingLevel() {
		return samplingLevel;
	}
	
	public void setSamplingLevel(String samplingLevel) {
		this.samplingLevel = samplingLevel;
	}
	
	public String getIncludeEmptyRows() {
		return includeEmptyRows;
	}
	
	public void setIncludeEmptyRows(String includeEmptyRows) {
		this.includeEmptyRows = includeEmptyRows;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	
	public int getMaxResults() {
		return maxResults;
	}
	
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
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
