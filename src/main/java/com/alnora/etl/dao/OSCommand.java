/*
 * A mutable data holder describing one OS command definition. It stores an ID, a name and a type
 * (an ID plus a label), a source side and a destiny side each given as a connection ID, connection
 * name and object string, a lock flag, audit columns, a message string and a list of linked Job
 * objects. Each field is private with a plain getter and setter and no validation or derivation,
 * so values come back exactly as set. Dates and the job list are stored and returned by reference,
 * not copied.
 */
package com.alnora.etl.dao;

import java.util.Date;
import java.util.List;

/*
	Atributos principais do objeto OSCommand
 */
public class OSCommand
{
    /**
     * An int key, 0 until a caller sets it, with no null state.
     */
    private int        osCommandID;
    private String     osCommandName;
    /**
     * The type ID and the type label are independent fields, and setting one leaves the other
     * unchanged.
     */
    private int        osCommandTypeID;
    private String     osCommandType;
    /**
     * The source and destiny sides mirror each other as connection ID, connection name and object
     * string, and none of them are cross-checked here.
     */
    private int        sourceConnectionID;
    private String     sourceConnectionName;
    private String     sourceObject;
    private int        destinyConnectionID;
    private String     destinyConnectionName;
    private String     destinyObject;
    /**
     * A flag kept as a String, and this class does not restrict its values.
     */
    private String     flgLocked;
    /**
     * Audit fields: the user name and the full name are separate strings, so callers must fill
     * both if both are wanted.
     */
    private Date       createdDate;
    private String     createdBy;
    private String     createdByFullName;
    private Date       modifiedDate;
    private String     modifiedBy;
    private String     modifiedByFullName;
    /**
     * A message slot with no link to any other field here.
     */
    private String     message;
    private List<Job>  jobLinked;

    public int getOsCommandID() {
        return osCommandID;
    }

    public void setOsCommandID(int osCommandID) {
        this.osCommandID = osCommandID;
    }

    public String getOsCommandName() {
        return osCommandName;
    }

    public void setOsCommandName(String osCommandName) {
        this.osCommandName = osCommandName;
    }

    public int getOsCommandTypeID() {
        return osCommandTypeID;
    }

    public void setOsCommandTypeID(int osCommandTypeID) {
        this.osCommandTypeID = osCommandTypeID;
    }

    public String getOsCommandType() {
        return osCommandType;
    }

    public void setOsCommandType(String osCommandType) {
        this.osCommandType = osCommandType;
    }

    public int getSourceConnectionID() {
        return sourceConnectionID;
    }

    public void setSourceConnectionID(int sourceConnectionID) {
        this.sourceConnectionID = sourceConnectionID;
    }

    public String getSourceConnectionName() {
        return sourceConnectionName;
    }

    public void setSourceConnectionName(String sourceConnectionName) {
        this.sourceConnectionName = sourceConnectionName;
    }

    public String getSourceObject() {
        return sourceObject;
    }

    public void setSourceObject(String sourceObject) {
        this.sourceObject = sourceObject;
    }

    public int getDestinyConnectionID() {
        return destinyConnectionID;
    }

    public void setDestinyConnectionID(int destinyConnectionID) {
        this.destinyConnectionID = destinyConnectionID;
    }

    public String getDestinyConnectionName() {
        return destinyConnectionName;
    }

    public void setDestinyConnectionName(String destinyConnectionName) {
        this.destinyConnectionName = destinyConnectionName;
    }

    public String getDestinyObject() {
        return destinyObject;
    }

    public void setDestinyObject(String destinyObject) {
        this.destinyObject = destinyObject;
    }

    public String getFlgLocked() {
        return flgLocked;
    }

    public void setFlgLocked(String flgLocked) {
        this.flgLocked = flgLocked;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * Keeps the caller's Date object, so mutating it afterwards changes this record's created
     * date.
     */
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the stored list itself, or null if setJobLinked was never called.
     */
    public List<Job> getJobLinked() {
        return jobLinked;
    }

    public void setJobLinked(List<Job> jobLinked) {
        this.jobLinked = jobLinked;
    }

    public String getCreatedByFullName() {
        return createdByFullName;
    }

    public void setCreatedByFullName(String createdByFullName) {
        this.createdByFullName = createdByFullName;
    }

    public String getModifiedByFullName() {
        return modifiedByFullName;
    }

    public void setModifiedByFullName(String modifiedByFullName) {
        this.modifiedByFullName = modifiedByFullName;
    }
}
