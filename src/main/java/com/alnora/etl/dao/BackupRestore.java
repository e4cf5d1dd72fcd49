/*
 * Plain holder for backup or restore settings and a result message, with unchecked getters and
 * setters.
 */
package com.alnora.etl.dao;

public class BackupRestore {
	private String backupRestoreType;
	/**
	 * The port is kept as a String, so nothing here checks that it is numeric or in range.
	 */
	private String portDuringRestore;
	private String destinationFile;
	private String message;
	
	public String getBackupRestoreType() {
		return backupRestoreType;
	}

	public void setBackupRestoreType(String backupRestoreType) {
		this.backupRestoreType = backupRestoreType;
	}

	public String getPortDuringRestore() {
		return portDuringRestore;
	}

	public void setPortDuringRestore(String portDuringRestore) {
		this.portDuringRestore = portDuringRestore;
	}

	public String getDestinationFile() {
		return destinationFile;
	}

	public void setDestinationFile(String destinationFile) {
		this.destinationFile = destinationFile;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
