/*
 * Holds an encryption key file entry: its int ID and shdesc, a publicPrivate value, the key file
 * string, a key password, a message, and audit stamps with both user identifiers and full names.
 * Every key-related field has both a getter and a setter, while the message and audit fields are
 * set only.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class EncryptKeyFile {
	
	private int encryptKeyFileID;
	private String shdesc;
	/**
	 * Kept as free text; nothing here restricts it to a fixed set of values.
	 */
	private String publicPrivate;
	/**
	 * Just a String; this class opens or reads no file.
	 */
	private String keyFile;
	/**
	 * An ordinary String, returned unchanged by getKeyPassword.
	 */
	private String keyPassword;
	private String message;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	
	public int getEncryptKeyFileID() {
		return encryptKeyFileID;
	}
	
	public void setEncryptKeyFileID(int encryptKeyFileID) {
		this.encryptKeyFileID = encryptKeyFileID;
	}
	
	public String getShdesc() {
		return shdesc;
	}
	
	public void setShdesc(String shdesc) {
		this.shdesc = shdesc;
	}
	
	public String getPublicPrivate() {
		return publicPrivate;
	}
	
	public void setPublicPrivate(String publicPrivate) {
		this.publicPrivate = publicPrivate;
	}
	
	public String getKeyFile() {
		return keyFile;
	}
	
	public void setKeyFile(String keyFile) {
		this.keyFile = keyFile;
	}
	
	public String getKeyPassword() {
		return keyPassword;
	}
	
	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}
	
	public void setMessage(String message) {
		this.message = message;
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
}
