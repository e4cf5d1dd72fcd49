/*
 * Holds one transmission record as plain fields, each with a getter and a setter, and no logic of
 * its own. Several items appear twice, once as a numeric ID and once as readable text: connection
 * type, export type, encrypt type, and the source and destiny connections. Each half of a pair is
 * set on its own, so nothing here keeps the two in step. Flags are Strings, audit data is Dates
 * and user Strings, and jobLinked carries the attached Job objects.
 */
package com.alnora.etl.dao;

import java.util.Date;
import java.util.List;

/**
 * Transmission - Data Access Object class.
 *
 */
public class Transmission {

	/**
	 * Int fields start at 0 and String, Date and List fields start at null until a setter runs, so
	 * a fresh object cannot tell an unset ID from a stored 0.
	 */
	private int transmissionID; // TRANSMISSION_ID
	private String transmissionName; // NMTRANSMISSION
	private String description; // DESCRIPTION
	private String filename; // FILENAME
	private String inputOutput; // INPUT_OUTPUT
	private int connectionTypeID; // CONNECTION_TYPE_ID
	/**
	 * Filled separately from connectionTypeID; setting one does not update the other.
	 */
	private String connectionType; // CONNECTION_TYPE desc
	private String sourceDirectory; // SOURCEDIRECTORY
	private String destinyDirectory; // DESTINYDIRECTORY
	private String parameter; // PARAMETER
	private int minAmountFile; // MINAMOUNTFILE
	private String backupDirectory; // BACKUPDIRECTORY
	private String transmissionMethod; // TRANSMISSIONMETHOD
	private int exportTypeID; // EXPORT_TYPE_ID
	/**
	 * Uses the same ID-plus-text pairing as the connection type; the class does not derive one
	 * from the other.
	 */
	private String exportType; // EXPORT_TYPE desc
	private String fgAtv; // FG_ATV
	private String fgPurge; // FG_PURGE
	/**
	 * The source and destiny connections are each kept as an ID and a name, four fields that
	 * callers fill and read independently.
	 */
	private int sourceConnectionID; // SOURCECONNECTIONID (CONNECTION_ID of the origin)
	private String sourceConnectionName; // SOURCECONNECTIONNAME (CONNECTION name of the origin)
	private int destinyConnectionID; // DESTINYCONNECTIONID (CONNECTION_ID of the destiny)
	private String destinyConnectionName; // DESTINYCONNECTIONNAME (CONNECTION name of the destiny)
	/**
	 * These two flags are plain Strings, so any value, including null, is accepted, and they are
	 * not checked against the matching password fields below.
	 */
	private String uncompressAfterTransmission; // If a zip file is routed, whether it is uncompressed at destiny
	private String compressBeforeTransmission; // Whether a zip file is created before transmission
	/**
	 * No column is noted for this flag or the next one; like the other flags, each is an unchecked
	 * String.
	 */
	private String fgUseTempFile;
	private String fgCreateFolder;
	private int encryptTypeID; // ENCRYPT_TYPE_ID
	private String encryptType; // ENCRYPT_TYPE desc
	private String fgKeepSourceModifiedDate; // FG_KEEP_SOURCE_MODIFIED_DATE
	/**
	 * Both key file IDs are plain ints with no link to encryptTypeID, so the class accepts any
	 * pair of values.
	 */
	private int privateKeyEncryptFileID; // PRIVATE_KEY_FILE_ID
	private int publicKeyEncryptFileID; // PUBLIC_KEY_FILE_ID
	/**
	 * Password values are held as plain Strings, and their getters return them unchanged.
	 */
	private String uncompressPasswordAfterTransmission;
	private String compressPasswordBeforeTransmission;
	private String flgLocked; // FLG_LOCKED
	/**
	 * Created and modified data each come in three parts, a Date, a user value and that user's
	 * full name, and all three are set separately.
	 */
	private Date createdDate; // DTCREATED
	private String createdBy; // CREATEDBY
	private String createdByFullName; // CREATEDBYFULLNAME
	private Date modifiedDate; // DTMODIFIED
	private String modifiedBy; // MODIFIEDBY
	private String modifiedByFullName; // MODIFIEDBYFULLNAME
	/**
	 * No column is noted for this text field; it sits beside the database-backed fields and is set
	 * and read the same way.
	 */
	private String message;

	/**
	 * Holds the Job list reference passed to setJobLinked, or null if that setter was never
	 * called.
	 */
	private List<Job> jobLinked;

	public int getTransmissionID() {
		return transmissionID;
	}

	/**
	 * Setters accept any value with no range or null checks; for example, a negative ID is stored
	 * as given.
	 */
	public void setTransmissionID(int transmissionID) {
		this.transmissionID = transmissionID;
	}

	public String getTransmissionName() {
		return transmissionName;
	}

	public void setTransmissionName(String transmissionName) {
		this.transmissionName = transmissionName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getInputOutput() {
		return inputOutput;
	}

	public void setInputOutput(String inputOutput) {
		this.inputOutput = inputOutput;
	}

	public int getConnectionTypeID() {
		return connectionTypeID;
	}

	public void setConnectionTypeID(int connectionTypeID) {
		this.connectionTypeID = connectionTypeID;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public String getSourceDirectory() {
		return sourceDirectory;
	}

	public void setSourceDirectory(String sourceDirectory) {
		this.sourceDirectory = sourceDirectory;
	}

	public String getDestinyDirectory() {
		return destinyDirectory;
	}

	public void setDestinyDirectory(String destinyDirectory) {
		this.destinyDirectory = destinyDirectory;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public int getMinAmountFile() {
		return minAmountFile;
	}

	/**
	 * Stored as given, so a zero or negative count is kept unchanged.
	 */
	public void setMinAmountFile(int minAmountFile) {
		this.minAmountFile = minAmountFile;
	}

	public String getBackupDirectory() {
		return backupDirectory;
	}

	public void setBackupDirectory(String backupDirectory) {
		this.backupDirectory = backupDirectory;
	}

	public String getTransmissionMethod() {
		return transmissionMethod;
	}

	public void setTransmissionMethod(String transmissionMethod) {
		this.transmissionMethod = transmissionMethod;
	}

	public int getExportTypeID() {
		return exportTypeID;
	}

	public void setExportTypeID(int exportTypeID) {
		this.exportTypeID = exportTypeID;
	}

	public String getExportType() {
		return exportType;
	}

	public void setExportType(String exportType) {
		this.exportType = exportType;
	}

	public String getFgAtv() {
		return fgAtv;
	}

	public void setFgAtv(String fgAtv) {
		this.fgAtv = fgAtv;
	}

	public String getFgPurge() {
		return fgPurge;
	}

	public void setFgPurge(String fgPurge) {
		this.fgPurge = fgPurge;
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

	public String getUncompressAfterTransmission() {
		return uncompressAfterTransmission;
	}

	public void setUncompressAfterTransmission(String uncompressAfterTransmission) {
		this.uncompressAfterTransmission = uncompressAfterTransmission;
	}

	public String getCompressBeforeTransmission() {
		return compressBeforeTransmission;
	}

	public void setCompressBeforeTransmission(String compressBeforeTransmission) {
		this.compressBeforeTransmission = compressBeforeTransmission;
	}

	public String getFgUseTempFile() {
		return fgUseTempFile;
	}

	public void setFgUseTempFile(String fgUseTempFile) {
		this.fgUseTempFile = fgUseTempFile;
	}

	public String getFgCreateFolder() {
		return fgCreateFolder;
	}

	public void setFgCreateFolder(String fgCreateFolder) {
		this.fgCreateFolder = fgCreateFolder;
	}

	public int getEncryptTypeID() {
		return encryptTypeID;
	}

	public void setEncryptTypeID(int encryptTypeID) {
		this.encryptTypeID = encryptTypeID;
	}

	public String getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(String encryptType) {
		this.encryptType = encryptType;
	}

	public String getFgKeepSourceModifiedDate() {
		return fgKeepSourceModifiedDate;
	}

	public void setFgKeepSourceModifiedDate(String fgKeepSourceModifiedDate) {
		this.fgKeepSourceModifiedDate = fgKeepSourceModifiedDate;
	}

	public int getPrivateKeyEncryptFileID() {
		return privateKeyEncryptFileID;
	}

	public void setPrivateKeyEncryptFileID(int privateKeyEncryptFileID) {
		this.privateKeyEncryptFileID = privateKeyEncryptFileID;
	}

	public int getPublicKeyEncryptFileID() {
		return publicKeyEncryptFileID;
	}

	public void setPublicKeyEncryptFileID(int publicKeyEncryptFileID) {
		this.publicKeyEncryptFileID = publicKeyEncryptFileID;
	}

	public String getUncompressPasswordAfterTransmission() {
		return uncompressPasswordAfterTransmission;
	}

	public void setUncompressPasswordAfterTransmission(String uncompressPasswordAfterTransmission) {
		this.uncompressPasswordAfterTransmission = uncompressPasswordAfterTransmission;
	}

	public String getCompressPasswordBeforeTransmission() {
		return compressPasswordBeforeTransmission;
	}

	public void setCompressPasswordBeforeTransmission(String compressPasswordBeforeTransmission) {
		this.compressPasswordBeforeTransmission = compressPasswordBeforeTransmission;
	}

	public String getFlgLocked() {
		return flgLocked;
	}

	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}

	/**
	 * Returns the stored Date object itself, so a caller that changes it also changes this record.
	 */
	public Date getCreatedDate() {
		return createdDate;
	}

	/**
	 * Keeps the caller's Date instance rather than a copy, so later changes to that Date show
	 * through getCreatedDate.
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

	public String getCreatedByFullName() {
		return createdByFullName;
	}

	public void setCreatedByFullName(String createdByFullName) {
		this.createdByFullName = createdByFullName;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * Shares the Date the same way setCreatedDate does: the object passed in is kept, not copied.
	 */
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

	/**
	 * Returns the stored list itself, so adding or removing Jobs through it changes this record's
	 * contents.
	 */
	public List<Job> getJobLinked() {
		return jobLinked;
	}

	/**
	 * The list is kept by reference, so the caller and this object share it after the call.
	 */
	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}

}
