/*
 * Describes one file by type, size, name and modified time. The size is a String, so whatever text
 * the caller passes is stored, with no numeric check.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;

public class FileCustomFileChoose {
	
	private String fileType;
	private String fileSize;
	private String fileName;
	private Timestamp modifiedDate;
	
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
