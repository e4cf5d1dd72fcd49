package com.alnora.etl.dao;

import java.util.Date;
import java.util.List;

/**
 * Plain holder for one SharePoint definition. It has no validation, and every setter stores
 * exactly what it is given. Unset int fields stay 0, and unset String, Date and List fields stay
 * null, so readers must handle both.
 */
public class SharePoint {
    private int sharePointID;
    private String sharePointName;
    /**
     * sharePointTypeID and sharePointType are stored independently. Setting one never updates the
     * other, so callers keep them consistent.
     */
    private int sharePointTypeID;
    private String sharePointType;
    /**
     * connectionID and connectionName are independent values with no lookup between them. The same
     * holds for destinyConnectionID with destinyConnectionName.
     */
    private int connectionID;
    private String connectionName;
    private String listName;
    private String columns;
    private String resultsType;
    private String resultsDestiny;
    private int destinyConnectionID;
    private String destinyConnectionName;
    private int exclusionTypeID;
    private String dsQueryExclusion;
    private String viewName;
    /**
     * encodingID and encoding are separate values. Changing the ID leaves the encoding text as it
     * was.
     */
    private int encodingID;
    private String encoding;
    private String filter;
    /**
     * Both flags are free Strings, not booleans. The class accepts any value, including null.
     */
    private String flgIncludeAttachmentsLinks;
    private String flgLocked;
    /**
     * The Date fields hold the caller's own object. Later changes to that Date by the caller show
     * through the getters.
     */
    private Date createdDate;
    private String createdBy;
    /**
     * createdByFullName is kept apart from createdBy and is not derived from it. The same holds
     * for modifiedByFullName with modifiedBy.
     */
    private String createdByFullName;
    private Date modifiedDate;
    private String modifiedBy;
    private String modifiedByFullName;
    private String message;
    /**
     * Stays null until setJobLinked is called, so an empty list and "not loaded" are
     * distinguishable.
     */
    private List<Job> jobLinked;
    /**
     * @return the sharePointID
     */
    public int getSharePointID() {
        return sharePointID;
    }
    /**
     * @param sharePointID the sharePointID to set
     */
    public void setSharePointID(int sharePointID) {
        this.sharePointID = sharePointID;
    }
    /**
     * @return the sharePointName
     */
    public String getSharePointName() {
        return sharePointName;
    }
    /**
     * @param sharePointName the sharePointName to set
     */
    public void setSharePointName(String sharePointName) {
        this.sharePointName = sharePointName;
    }
    /**
     * @return the sharePointTypeID
     */
    public int getSharePointTypeID() {
        return sharePointTypeID;
    }
    /**
     * @param sharePointTypeID the sharePointTypeID to set
     */
    public void setSharePointTypeID(int sharePointTypeID) {
        this.sharePointTypeID = sharePointTypeID;
    }
    
    /**
     * @return the sharePointType
     */
    public String getSharePointType() {
        return sharePointType;
    }
    /**
     * @param sharePointType the sharePointType to set
     */
    public void setSharePointType(String sharePointType) {
        this.sharePointType = sharePointType;
    }
    /**
     * @return the connectionID
     */
    public int getConnectionID() {
        return connectionID;
    }
    /**
     * @param connectionID the connectionID to set
     */
    public void setConnectionID(int connectionID) {
        this.connectionID = connectionID;
    }
    /**
     * @return the connectionName
     */
    public String getConnectionName() {
        return connectionName;
    }
    /**
     * @param connectionName the connectionName to set
     */
    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }
    /**
     * @return the listName
     */
    public String getListName() {
        return listName;
    }
    /**
     * @param listName the listName to set
     */
    public void setListName(String listName) {
        this.listName = listName;
    }
    /**
     * @return the columns
     */
    public String getColumns() {
        return columns;
    }
    /**
     * @param columns the columns to set
     */
    public void setColumns(String columns) {
        this.columns = columns;
    }
    /**
     * @return the resultsType
     */
    public String getResultsType() {
        return resultsType;
    }
    /**
     * @param resultsType the resultsType to set
     */
    public void setResultsType(String resultsType) {
        this.resultsType = resultsType;
    }
    /**
     * @return the resultsDestiny
     */
    public String getResultsDestiny() {
        return resultsDestiny;
    }
    /**
     * @param resultsDestiny the resultsDestiny to set
     */
    public void setResultsDestiny(String resultsDestiny) {
        this.resultsDestiny = resultsDestiny;
    }
    /**
     * @return the destinyConnectionID
     */
    public int getDestinyConnectionID() {
        return destinyConnectionID;
    }
    /**
     * @param destinyConnectionID the destinyConnectionID to set
     */
    public void setDestinyConnectionID(int destinyConnectionID) {
        this.destinyConnectionID = destinyConnectionID;
    }
    /**
     * @return the destinyConnectionName
     */
    public String getDestinyConnectionName() {
        return destinyConnectionName;
    }
    /**
     * @param destinyConnectionName the destinyConnectionName to set
     */
    public void setDestinyConnectionName(String destinyConnectionName) {
        this.destinyConnectionName = destinyConnectionName;
    }
    /**
     * @return the exclusionTypeID
     */
    public int getExclusionTypeID() {
        return exclusionTypeID;
    }
    /**
     * @param exclusionTypeID the exclusionTypeID to set
     */
    public void setExclusionTypeID(int exclusionTypeID) {
        this.exclusionTypeID = exclusionTypeID;
    }
    /**
     * @return the dsQueryExclusion
     */
    public String getDsQueryExclusion() {
        return dsQueryExclusion;
    }
    /**
     * @param dsQueryExclusion the dsQueryExclusion to set
     */
    public void setDsQueryExclusion(String dsQueryExclusion) {
        this.dsQueryExclusion = dsQueryExclusion;
    }
    /**
     * @return the viewName
     */
    public String getViewName() {
        return viewName;
    }
    /**
     * @param viewName the viewName to set
     */
    public void setViewName(String viewName) {
        this.viewName = viewName;
    }
    /**
     * @return the encodingID
     */
    public int getEncodingID() {
        return encodingID;
    }
    /**
     * @param encodingID the encodingID to set
     */
    public void setEncodingID(int encodingID) {
        this.encodingID = encodingID;
    }
    /**
     * @return the encoding
     */
    public String getEncoding() {
        return encoding;
    }
    /**
     * @param encoding the encoding to set
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    /**
     * @return the filter
     */
    public String getFilter() {
        return filter;
    }
    /**
     * @param filter the filter to set
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }
    /**
     * @return the flgIncludeAttachmentsLinks
     */
    public String getFlgIncludeAttachmentsLinks() {
        return flgIncludeAttachmentsLinks;
    }
    /**
     * @param flgIncludeAttachmentsLinks the flgIncludeAttachmentsLinks to set
     */
    public void setFlgIncludeAttachmentsLinks(String flgIncludeAttachmentsLinks) {
        this.flgIncludeAttachmentsLinks = flgIncludeAttachmentsLinks;
    }
    /**
     * @return the flgLocked
     */
    public String getFlgLocked() {
        return flgLocked;
    }
    /**
     * @param flgLocked the flgLocked to set
     */
    public void setFlgLocked(String flgLocked) {
        this.flgLocked = flgLocked;
    }
    /**
     * @return the createdDate
     */
    public Date getCreatedDate() {
        return createdDate;
    }
    /**
     * @param createdDate the createdDate to set
     */
    public void setCreatedDate(Date createdDate) {
        // Stores the reference, not a copy. Mutating the passed Date afterwards changes this
        // object's createdDate.
        this.createdDate = createdDate;
    }
    /**
     * @return the createdBy
     */
    public String getCreatedBy() {
        return createdBy;
    }
    /**
     * @param createdBy the createdBy to set
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }
    /**
     * @return the createdByFullName
     */
    public String getCreatedByFullName() {
        return createdByFullName;
    }
    /**
     * @param createdByFullName the createdByFullName to set
     */
    public void setCreatedByFullName(String createdByFullName) {
        this.createdByFullName = createdByFullName;
    }
    /**
     * @return the modifiedDate
     */
    public Date getModifiedDate() {
        return modifiedDate;
    }
    /**
     * @param modifiedDate the modifiedDate to set
     */
    public void setModifiedDate(Date modifiedDate) {
        // Stores the reference, not a copy, as with createdDate.
        this.modifiedDate = modifiedDate;
    }
    /**
     * @return the modifiedBy
     */
    public String getModifiedBy() {
        return modifiedBy;
    }
    /**
     * @param modifiedBy the modifiedBy to set
     */
    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }
    /**
     * @return the modifiedByFullName
     */
    public String getModifiedByFullName() {
        return modifiedByFullName;
    }
    /**
     * @param modifiedByFullName the modifiedByFullName to set
     */
    public void setModifiedByFullName(String modifiedByFullName) {
        this.modifiedByFullName = modifiedByFullName;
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
    /**
     * @return the jobLinked
     */
    public List<Job> getJobLinked() {
        // Returns the stored list itself, so adding or removing jobs through it changes this
        // object.
        return jobLinked;
    }
    /**
     * @param jobLinked the jobLinked to set
     */
    public void setJobLinked(List<Job> jobLinked) {
        // Keeps the caller's list instance. Later changes made through either reference are
        // shared.
        this.jobLinked = jobLinked;
    }
    
}
