/*
 * A mutable data holder for one MS Teams message definition. It stores an identity and name, the
 * message text, a recipient, a linked connection and a type (each kept as an ID plus a display
 * string), importance and flag strings, audit columns and a list of linked Job objects. Every
 * field is private and reached only through its getter and setter pair, with no validation or
 * derived values, so whatever a caller sets comes back unchanged. Setters store the given Date and
 * List references themselves, so a caller that later mutates them changes this object too.
 */
package com.alnora.etl.dao;

import java.util.Date;
import java.util.List;

/*
	Main attributes for MSTeams object
 */

public class MSTeams {
    /**
     * Numeric key held as an int, so it reads 0 until set rather than null.
     */
    private int     msTeamsID;
    private String  msTeamsName;
    private String  msTeamsMessage;
    /**
     * Kept as a plain String, with no check on its allowed values in this class.
     */
    private String  fgAtv;
    private String   recipient;
    /**
     * Pairs with connectionName, but the two are set independently, so nothing here keeps the ID
     * and the name consistent.
     */
    private int     connectionID;
    private String  connectionName;
    private String  attachment;
    /**
     * Same ID-plus-label pairing as the connection fields, with msTeamsType holding the text.
     */
    private int     msTeamsTypeID;
    private String  msTeamsType;
    private String  msTeamsImportance;
    private String  flgLocked;
    /**
     * Audit fields: each date has a user name and a separate full-name string, and callers must
     * set all of them.
     */
    private Date    createdDate;
    private String  createdBy;
    private String  createdByFullName;
    private Date    modifiedDate;
    private String  modifiedBy;
    private String  modifiedByFullName;
    /**
     * Free-text slot separate from msTeamsMessage, and this class never fills it itself.
     */
    private String  message;
    /**
     * Null until setJobLinked is called, and the list is then held by reference.
     */
    private List<Job>  jobLinked;

    public int getMsTeamsID() {
        return msTeamsID;
    }

    public void setMsTeamsID(int msTeamsID) {
        this.msTeamsID = msTeamsID;
    }

    public String getMsTeamsName() {
        return msTeamsName;
    }

    public void setMsTeamsName(String msTeamsName) {
        this.msTeamsName = msTeamsName;
    }

    public String getMsTeamsMessage() {
        return msTeamsMessage;
    }

    public void setMsTeamsMessage(String msTeamsMessage) {
        this.msTeamsMessage = msTeamsMessage;
    }

    public String getFgAtv() {
        return fgAtv;
    }

    public void setFgAtv(String fgAtv) {
        this.fgAtv = fgAtv;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public int getConnectionID() {
        return connectionID;
    }

    public void setConnectionID(int connectionID) {
        this.connectionID = connectionID;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public int getMsTeamsTypeID() {
        return msTeamsTypeID;
    }

    public void setMsTeamsTypeID(int msTeamsTypeID) {
        this.msTeamsTypeID = msTeamsTypeID;
    }

    public String getMsTeamsType() {
        return msTeamsType;
    }

    public void setMsTeamsType(String msTeamsType) {
        this.msTeamsType = msTeamsType;
    }

    public String getMsTeamsImportance() {
        return msTeamsImportance;
    }

    public void setMsTeamsImportance(String msTeamsImportance) {
        this.msTeamsImportance = msTeamsImportance;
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

    public List<Job> getJobLinked() {
        return jobLinked;
    }

    /**
     * Stores the caller's list itself, so later additions to it show through getJobLinked.
     */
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
