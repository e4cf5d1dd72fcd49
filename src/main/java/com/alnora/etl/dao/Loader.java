/*
 * Holds the settings of one loader record as plain mutable properties, each set and read through
 * its own accessor with no validation or derived values. Besides scalar settings it keeps paired
 * identifier and description fields, audit dates and user names, a free-text message and a list of
 * linked Job objects. Nothing is computed or checked here; any consistency between fields is up to
 * whoever fills the object.
 */
package com.alnora.etl.dao;

import java.util.List;

public class Loader {

	/**
	 * Int fields such as this one default to 0 until set, so an unset id cannot be told apart from
	 * a real id of 0.
	 */
	private int loaderID;
	private String loaderName;
	/**
	 * Each id and name pair (connection, exclusion type, loader type, encoding) is stored
	 * separately; setting one never updates the other.
	 */
	private int connectionID;
	private String connectionName;
	private String filename;
	private String filenameConfig;
	/**
	 * Flag-like settings such as this, fgPurge and flgLocked are kept as arbitrary strings; no
	 * value is checked or converted here.
	 */
	private String fgCreateTable;
	/**
	 * Counts like this, skipRows and minAmountFile accept any int, including zero and negatives,
	 * because the setters do no range check.
	 */
	private int commitSize;
	private int skipRows;
	private int exclusionTypeID;
	private String exclusionType;
	private String dsQueryExclusion;
	private String destinyTable;
	private String backupDirectory;
	private String fgPurge;
	private String directPath;
	private String uncompressBeforeLoader;
	private String compressBeforeMove;
	private String errorDirectory;
	private int minAmountFile;
	private int loaderTypeID;
	private String loaderType;
	private int listFileConnectionID;
	private int encodingID;
	private String encoding;
	private String flgLocked;
	/**
	 * Date setters store the caller's reference and getters return it, so mutating a returned Date
	 * changes this object's value too.
	 */
	private java.util.Date createdDate;
	private String createdBy;
	private String createdByFullName;
	private java.util.Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	private String message;

	/**
	 * Null until setJobLinked is called, so code iterating getJobLinked must handle null.
	 */
	private List<Job>jobLinked;
	
	public int getLoaderID() {
		return loaderID;
	}
	public void setLoaderID(int loaderID) {
		this.loaderID = loaderID;
	}
	public String getLoaderName() {
		return loaderName;
	}
	public void setLoaderName(String loaderName) {
		this.loaderName = loaderName;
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
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getFilenameConfig() {
		return filenameConfig;
	}
	public void setFilenameConfig(String filenameConfig) {
		this.filenameConfig = filenameConfig;
	}
	public String getFgCreateTable() {
		return fgCreateTable;
	}
	public void setFgCreateTable(String fgCreateTable) {
		this.fgCreateTable = fgCreateTable;
	}
	public int getCommitSize() {
		return commitSize;
	}
	public void setCommitSize(int commitSize) {
		this.commitSize = commitSize;
	}
	public int getSkipRows() {
		return skipRows;
	}
	public void setSkipRows(int skipRows) {
		this.skipRows = skipRows;
	}
	public int getExclusionTypeID() {
		return exclusionTypeID;
	}
	public void setExclusionTypeID(int exclusionTypeID) {
		this.exclusionTypeID = exclusionTypeID;
	}
	public String getExclusionType() {
		return exclusionType;
	}
	public void setExclusionType(String exclusionType) {
		this.exclusionType = exclusionType;
	}
	public String getDsQueryExclusion() {
		return dsQueryExclusion;
	}
	public void setDsQueryExclusion(String dsQueryExclusion) {
		this.dsQueryExclusion = dsQueryExclusion;
	}
	public String getDestinyTable() {
		return destinyTable;
	}
	public void setDestinyTable(String destinyTable) {
		this.destinyTable = destinyTable;
	}
	public String getBackupDirectory() {
		return backupDirectory;
	}
	public void setBackupDirectory(String backupDirectory) {
		this.backupDirectory = backupDirectory;
	}
	public String getFgPurge() {
		return fgPurge;
	}
	public void setFgPurge(String fgPurge) {
		this.fgPurge = fgPurge;
	}
	public String getDirectPath() {
		return directPath;
	}
	public void setDirectPath(String directPath) {
		this.directPath = directPath;
	}
	public String getUncompressBeforeLoader() {
		return uncompressBeforeLoader;
	}
	public void setUncompressBeforeLoader(String uncompressBeforeLoader) {
		this.uncompressBeforeLoader = uncompressBeforeLoader;
	}
	public String getCompressBeforeMove() {
		return compressBeforeMove;
	}
	/**
	 * The parameter name differs from the field, so the plain assignment writes the field without
	 * needing a this qualifier.
	 */
	public void setCompressBeforeMove(String compresBeforeMove) {
		compressBeforeMove = compresBeforeMove;
	}
	public String getErrorDirectory() {
		return errorDirectory;
	}
	public void setErrorDirectory(String errorDirectory) {
		this.errorDirectory = errorDirectory;
	}
	public int getMinAmountFile() {
		return minAmountFile;
	}
	public void setMinAmountFile(int minAmountFile) {
		this.minAmountFile = minAmountFile;
	}
	public int getLoaderTypeID() {
		return loaderTypeID;
	}
	public void setLoaderTypeID(int loaderTypeID) {
		this.loaderTypeID = loaderTypeID;
	}
	public String getLoaderType() {
		return loaderType;
	}
	public void setLoaderType(String loaderType) {
		this.loaderType = loaderType;
	}
	
	public int getEncodingID() {
		return encodingID;
	}
	public void setEncodingID(int encodingID) {
		this.encodingID = encodingID;
	}
	public int getListFileConnectionID() {
		return listFileConnectionID;
	}
	public void setListFileConnectionID(int listFileConnectionID) {
		this.listFileConnectionID = listFileConnectionID;
	}
	public String getEncoding() {
		return encoding;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	public String getFlgLocked() {
		return flgLocked;
	}
	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}
	public java.util.Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(java.util.Date createdDate) {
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
	public java.util.Date getModifiedDate() {
		return modifiedDate;
	}
	public void setModifiedDate(java.util.Date modifiedDate) {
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
	 * Returns the stored list itself, so additions or removals by the caller show up in this
	 * object.
	 */
	public List<Job> getJobLinked() {
		return jobLinked;
	}

	/**
	 * Keeps the caller's list reference as given and accepts null.
	 */
	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}
	
	
}
