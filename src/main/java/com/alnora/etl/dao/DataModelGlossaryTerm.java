/*
 * Holds one glossary term record as a mutable bean: an int ID, the shdesc and comments text, a
 * lock flag, creation and modification audit fields with separate full-name strings, and a message
 * string. Getters and setters read and write the fields directly with no checks, so nulls and any
 * int value are accepted.
 */
package com.alnora.etl.dao;

import java.util.Date;

public class DataModelGlossaryTerm {

	/**
	 * A primitive int, so it reads 0 until set, and a 0 here cannot be told apart from an ID that
	 * was never assigned.
	 */
	private int dataModelGlossaryTermID;
	private String shdesc;
	private String glossaryComments;
	/**
	 * Kept as a String rather than a boolean, so any text, including null, is stored as given.
	 */
	private String flgLocked;
	/**
	 * Date objects are stored and returned by reference, so changing the instance a getter returns
	 * also changes this object.
	 */
	private Date createdDate;
	private String createdBy;
	private String createdByFullName;
	private Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	private String message;

	public DataModelGlossaryTerm() {
	}

	/**
	 * Fills seven fields only; flgLocked, both full-name fields and message stay null until their
	 * setters are called.
	 */
	public DataModelGlossaryTerm(int dataModelGlossaryTermID, String shdesc, String glossaryComments,
			Date createdDate, String createdBy, Date modifiedDate, String modifiedBy) {
		this.dataModelGlossaryTermID = dataModelGlossaryTermID;
		this.shdesc = shdesc;
		this.glossaryComments = glossaryComments;
		this.createdDate = createdDate;
		this.createdBy = createdBy;
		this.modifiedDate = modifiedDate;
		this.modifiedBy = modifiedBy;
	}

	public int getDataModelGlossaryTermID() {
		return dataModelGlossaryTermID;
	}

	public void setDataModelGlossaryTermID(int dataModelGlossaryTermID) {
		this.dataModelGlossaryTermID = dataModelGlossaryTermID;
	}

	public String getShdesc() {
		return shdesc;
	}

	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}

	public String getGlossaryComments() {
		return glossaryComments;
	}

	public void setGlossaryComments(String glossaryComments) {
		this.glossaryComments = glossaryComments;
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
