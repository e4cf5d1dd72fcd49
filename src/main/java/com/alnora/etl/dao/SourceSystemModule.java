/*
 * Holds one source system module record: its id, description, parent source system id and name, an
 * external id, audit dates and users with display names, and a message; it only stores and returns
 * these values.
 */
package com.alnora.etl.dao;

import java.util.Date;

public class SourceSystemModule {    
    
    private int sourceSystemModuleID;
    private String shdesc;
    private int sourceSystemID;
    private String sourceSystem;
    /**
     * A String, unlike the int ids, so external identifiers need not be numeric.
     */
    private String externalSourceSystemModuleID;
    /**
     * Dates are stored and returned as the same mutable instance, so a caller changing one changes
     * this object.
     */
    private Date createdDate;
    private String createdBy;
    private String createdByFullName;
    private Date modifiedDate;
    private String modifiedBy;
    private String modifiedByFullName;
    /**
     * Free text slot, left null unless set.
     */
    private String message;
    
    /**
     * Leaves both ids at 0 and every reference field null.
     */
    public SourceSystemModule(){    
        
    }
    
    /**
     * sourceSystemModuleName is stored as shdesc; the source system id stays 0 and the source
     * system name, external id, full names and message stay null.
     */
    public SourceSystemModule(int sourceSystemModuleID, String sourceSystemModuleName,Date createdDate,String createdBy, Date modifiedDate, String modifiedBy) {
        
        super();
        
        this.sourceSystemModuleID = sourceSystemModuleID;
        this.shdesc = sourceSystemModuleName;
        this.createdDate = createdDate;
        this.createdBy = createdBy;
        this.modifiedDate = modifiedDate;
        this.modifiedBy = modifiedBy; 
    } 
    
    public int getSourceSystemModuleID() {
        return sourceSystemModuleID;
    }
    public void setSourceSystemModuleID(int sourceSystemModuleID) {
        this.sourceSystemModuleID = sourceSystemModuleID;
    }
    public String getShdesc() {
        return shdesc;
    }
    public void setShdesc(String shdesc) {
        this.shdesc = shdesc;
    }
    public int getSourceSystemID() {
        return sourceSystemID;
    }
    public void setSourceSystemID(int sourceSystemID) {
        this.sourceSystemID = sourceSystemID;
    }
    public String getSourceSystem() {
        return sourceSystem;
    }
    public void setSourceSystem(String sourceSystem) {
        this.sourceSystem = sourceSystem;
    }
    public String getExternalSourceSystemModuleID() {
        return externalSourceSystemModuleID;
    }
    public void setExternalSourceSystemModuleID(String externalSourceSystemModuleID) {
        this.externalSourceSystemModuleID = externalSourceSystemModuleID;
    }
    public Date getCreatedDate() {
        return createdDate;
    }
    public void setCreatedDate(Date createdDate) {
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
    public Date getModifiedDate() {
        return modifiedDate;
    }
    public void setModifiedDate(Date modifiedDate) {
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
