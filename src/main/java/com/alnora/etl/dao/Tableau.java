/*
 * Mutable record keyed by tableauID with a name, a type ID and type name, project, parent project
 * and object names, an object filter, a connection ID and name, a directory and filename, page
 * layout and page size strings, a message, a lock flag, the linked Job list, and creation and
 * modification stamps with user ID and full name. Getters cover the ID, name, type ID, project and
 * object names, connection ID, directory, filename, filter, parent project and page settings; the
 * rest have setters only.
 */
package com.alnora.etl.dao;

import java.sql.Timestamp;
import java.util.List;

public class Tableau {
	
	private int tableauID;
	private String tableauName;
	private int tableauTypeID;
	private String projectName;
	private String objectName;
	private int connectionID;
	private String directory;
	private String filename;
	private String objectFilter;
	private String parentProjectName;
	/**
	 * pageLayout and pageSize are free-form Strings; no allowed values are checked here, so empty
	 * or null is kept as given.
	 */
	private String pageLayout;
	private String pageSize;
	private String message;
	private String connectionName;
	private String tableauTypeName;
	private Timestamp createdDate;
	private String createdBy;
	private String createdByFullName;
	private Timestamp modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	private String flgLocked;
	private List<Job> jobLinked;
	
	public int getTableauID() {
		return tableauID;
	}
	
	public void setTableauID(int tableauID) {
		this.tableauID = tableauID;
	}
	
	public String getTableauName() {
		return tableauName;
	}
	
	public void setTableauName(String tableauName) {
		this.tableauName = tableauName;
	}
	
	public int getTableauTypeID() {
		return tableauTypeID;
	}
	
	/**
	 * tableauTypeID and tableauTypeName are set by separate setters and not tied together, so
	 * updating one leaves the other as it was.
	 */
	public void setTableauTypeID(int tableauTypeID) {
		this.tableauTypeID = tableauTypeID;
	}
	
	public String getProjectName() {
		return projectName;
	}
	
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	public String getObjectName() {
		return objectName;
	}
	
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	
	public int getConnectionID() {
		return connectionID;
	}
	
	/**
	 * connectionID and connectionName work the same way: each has its own setter, and nothing here
	 * keeps them matching.
	 */
	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}
	
	public String getDirectory() {
		return directory;
	}
	
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public String getObjectFilter() {
		return objectFilter;
	}
	
	public void setObjectFilter(String objectFilter) {
		this.objectFilter = objectFilter;
	}
	
	public String getParentProjectName() {
		return parentProjectName;
	}
	
	public void setParentProjectName(String parentProjectName) {
		this.parentProjectName = parentProjectName;
	}
	
	public String getPageLayout() {
		return pageLayout;
	}
	
	public void setPageLayout(String pageLayout) {
		this.pageLayout = pageLayout;
	}
	
	public String getPageSize() {
		return pageSize;
	}
	
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	
	public void setTableauTypeName(String tableauTypeName) {
		this.tableauTypeName = tableauTypeName;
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
	
	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}
	
	/**
	 * The caller's list object is stored, so later changes to it show through; a null list stays
	 * null.
	 */
	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}
}
