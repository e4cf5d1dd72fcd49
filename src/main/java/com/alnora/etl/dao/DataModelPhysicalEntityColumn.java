/*
 * Holds the description of one column as plain getter and setter pairs, with no logic, validation
 * or defaults beyond Java's own. Unset int fields read as 0, and unset String and Date fields read
 * as null. Several facts are carried as an int ID next to a String text: responsible area, source
 * system, module, privacy classification, glossary term, and source entity and column. The class
 * never checks that the two parts of a pair agree. Callers fill and read the object field by
 * field, so the order of setter calls does not matter.
 */
package com.alnora.etl.dao;

import java.util.Date;

public class DataModelPhysicalEntityColumn {

	/**
	 * Zero until set, so a freshly built object cannot be told apart from one given the ID 0.
	 */
	private int physicalEntityColumnID;
	/**
	 * Only the owning entity's number is kept here; the class holds no reference to an entity
	 * object.
	 */
	private int physicalEntityID;
	private String physicalEntityColumnName;
	/**
	 * This is an independent field beside physicalEntityColumnName; setting one never changes the
	 * other.
	 */
	private String physicalEntityPreviousColumnName;
	/**
	 * Any int is accepted, including negative or repeated positions, because the setter does no
	 * checks.
	 */
	private int physicalEntityColumnOrder;	
	private String physicalEntityColumnDataType;
	/**
	 * Size and scale are stored as given, with no check that scale fits within size; both default
	 * to 0.
	 */
	private int physicalEntityColumnDataSize;
	private int physicalEntityColumnDataScale;	
	/**
	 * These flag-like fields are Strings rather than booleans, so any text or null can be stored
	 * and callers must agree on the values they compare against.
	 */
	private String physicalEntityColumnNotNull;	
	private String physicalEntityColumnAutoIncrement;	
	private String physicalEntityColumnKeyType;	
	private String physicalEntityColumnDefaultValue;	
	private String physicalEntityColumnConfidential;
	private String physicalEntityColumnShowDiagram;
	/**
	 * Each ID in the pairs below is set apart from its matching name, so one can be updated while
	 * the other still holds an older value.
	 */
	private int responsibleAreaID;
	private String responsibleArea;
	private int sourceSystemID;
	private String sourceSystem;
	private int sourceSystemModuleID;
	private String sourceSystemModule;
	private String physicalEntityColumnComments;	
	private String physicalEntityColumnPartition;	
	private String physicalEntityColumnBucket;
	/**
	 * The source entity and source column are each carried as both an ID and a name, separate from
	 * this column's own physicalEntityID.
	 */
	private int sourcePhysicalEntityID;
	private String sourcePhysicalEntityName;
	private int sourcePhysicalEntityColumnID;
	private String sourcePhysicalEntityColumnName;
	private int dataClassificationPrivacyID;
	private String dataClassificationPrivacy;
	private int dataModelGlossaryTermID;
	private String dataModelGlossaryTerm;
	private String dataModelGlossaryComments;
	/**
	 * The Date setters keep the caller's object itself, so later changes the caller makes to that
	 * Date show through the getter here.
	 */
	private java.util.Date createdDate;
	/**
	 * createdBy and createdByFullName are separate Strings; nothing here derives one from the
	 * other, and the same holds for the modifiedBy pair.
	 */
	private String createdBy;
	private String createdByFullName;
	private java.util.Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	/**
	 * Free text with no link to any other field; it is only stored and returned.
	 */
	private String message;
	
	public int getPhysicalEntityColumnID() {
		return physicalEntityColumnID;
	}
	public void setPhysicalEntityColumnID(int physicalEntityColumnID) {
		this.physicalEntityColumnID = physicalEntityColumnID;
	}
	public int getPhysicalEntityID() {
		return physicalEntityID;
	}
	public void setPhysicalEntityID(int physicalEntityID) {
		this.physicalEntityID = physicalEntityID;
	}
	public String getPhysicalEntityColumnName() {
		return physicalEntityColumnName;
	}
	/**
	 * No trimming or case change is applied; the name is stored exactly as passed, including null.
	 */
	public void setPhysicalEntityColumnName(String physicalEntityColumnName) {
		this.physicalEntityColumnName = physicalEntityColumnName;
	}
	
	public String getPhysicalEntityPreviousColumnName() {
		return physicalEntityPreviousColumnName;
	}
	public void setPhysicalEntityPreviousColumnName(String physicalEntityPreviousColumnName) {
		this.physicalEntityPreviousColumnName = physicalEntityPreviousColumnName;
	}
	
	public int getPhysicalEntityColumnOrder() {
		return physicalEntityColumnOrder;
	}
	public void setPhysicalEntityColumnOrder(int physicalEntityColumnOrder) {
		this.physicalEntityColumnOrder = physicalEntityColumnOrder;
	}
	public String getPhysicalEntityColumnDataType() {
		return physicalEntityColumnDataType;
	}
	public void setPhysicalEntityColumnDataType(String physicalEntityColumnDataType) {
		this.physicalEntityColumnDataType = physicalEntityColumnDataType;
	}
	public int getPhysicalEntityColumnDataSize() {
		return physicalEntityColumnDataSize;
	}
	public void setPhysicalEntityColumnDataSize(int physicalEntityColumnDataSize) {
		this.physicalEntityColumnDataSize = physicalEntityColumnDataSize;
	}
	public int getPhysicalEntityColumnDataScale() {
		return physicalEntityColumnDataScale;
	}
	public void setPhysicalEntityColumnDataScale(int physicalEntityColumnDataScale) {
		this.physicalEntityColumnDataScale = physicalEntityColumnDataScale;
	}
	public String getPhysicalEntityColumnNotNull() {
		return physicalEntityColumnNotNull;
	}
	/**
	 * Whatever String is passed is kept, including null, which matches the value of an object
	 * where this flag was never set.
	 */
	public void setPhysicalEntityColumnNotNull(String physicalEntityColumnNotNull) {
		this.physicalEntityColumnNotNull = physicalEntityColumnNotNull;
	}
	public String getPhysicalEntityColumnAutoIncrement() {
		return physicalEntityColumnAutoIncrement;
	}
	public void setPhysicalEntityColumnAutoIncrement(String physicalEntityColumnAutoIncrement) {
		this.physicalEntityColumnAutoIncrement = physicalEntityColumnAutoIncrement;
	}
	public String getPhysicalEntityColumnKeyType() {
		return physicalEntityColumnKeyType;
	}
	public void setPhysicalEntityColumnKeyType(String physicalEntityColumnKeyType) {
		this.physicalEntityColumnKeyType = physicalEntityColumnKeyType;
	}
	public String getPhysicalEntityColumnDefaultValue() {
		return physicalEntityColumnDefaultValue;
	}
	public void setPhysicalEntityColumnDefaultValue(String physicalEntityColumnDefaultValue) {
		this.physicalEntityColumnDefaultValue = physicalEntityColumnDefaultValue;
	}
	public String getPhysicalEntityColumnConfidential() {
		return physicalEntityColumnConfidential;
	}
	public void setPhysicalEntityColumnConfidential(String physicalEntityColumnConfidential) {
		this.physicalEntityColumnConfidential = physicalEntityColumnConfidential;
	}
	public String getPhysicalEntityColumnShowDiagram() {
		return physicalEntityColumnShowDiagram;
	}
	public void setPhysicalEntityColumnShowDiagram(String physicalEntityColumnShowDiagram) {
		this.physicalEntityColumnShowDiagram = physicalEntityColumnShowDiagram;
	}
	public int getResponsibleAreaID() {
		return responsibleAreaID;
	}
	public void setResponsibleAreaID(int responsibleAreaID) {
		this.responsibleAreaID = responsibleAreaID;
	}
	public String getResponsibleArea() {
		return responsibleArea;
	}
	public void setResponsibleArea(String responsibleArea) {
		this.responsibleArea = responsibleArea;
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
	public int getSourceSystemModuleID() {
		return sourceSystemModuleID;
	}
	public void setSourceSystemModuleID(int sourceSystemModuleID) {
		this.sourceSystemModuleID = sourceSystemModuleID;
	}
	public String getSourceSystemModule() {
		return sourceSystemModule;
	}
	public void setSourceSystemModule(String sourceSystemModule) {
		this.sourceSystemModule = sourceSystemModule;
	}
	public String getPhysicalEntityColumnComments() {
		return physicalEntityColumnComments;
	}
	public void setPhysicalEntityColumnComments(String physicalEntityColumnComments) {
		this.physicalEntityColumnComments = physicalEntityColumnComments;
	}
	public String getPhysicalEntityColumnPartition() {
		return physicalEntityColumnPartition;
	}
	public void setPhysicalEntityColumnPartition(String physicalEntityColumnPartition) {
		this.physicalEntityColumnPartition = physicalEntityColumnPartition;
	}
	public String getPhysicalEntityColumnBucket() {
		return physicalEntityColumnBucket;
	}
	public void setPhysicalEntityColumnBucket(String physicalEntityColumnBucket) {
		this.physicalEntityColumnBucket = physicalEntityColumnBucket;
	}
	
	public int getSourcePhysicalEntityID() {
		return sourcePhysicalEntityID;
	}
	public void setSourcePhysicalEntityID(int sourcePhysicalEntityID) {
		this.sourcePhysicalEntityID = sourcePhysicalEntityID;
	}
	public String getSourcePhysicalEntityName() {
		return sourcePhysicalEntityName;
	}
	public void setSourcePhysicalEntityName(String sourcePhysicalEntityName) {
		this.sourcePhysicalEntityName = sourcePhysicalEntityName;
	}
	public int getSourcePhysicalEntityColumnID() {
		return sourcePhysicalEntityColumnID;
	}
	public void setSourcePhysicalEntityColumnID(int sourcePhysicalEntityColumnID) {
		this.sourcePhysicalEntityColumnID = sourcePhysicalEntityColumnID;
	}
	public String getSourcePhysicalEntityColumnName() {
		return sourcePhysicalEntityColumnName;
	}
	public void setSourcePhysicalEntityColumnName(String sourcePhysicalEntityColumnName) {
		this.sourcePhysicalEntityColumnName = sourcePhysicalEntityColumnName;
	}
	public int getDataClassificationPrivacyID() {
		return dataClassificationPrivacyID;
	}
	public void setDataClassificationPrivacyID(int dataClassificationPrivacyID) {
		this.dataClassificationPrivacyID = dataClassificationPrivacyID;
	}
	public String getDataClassificationPrivacy() {
		return dataClassificationPrivacy;
	}
	public void setDataClassificationPrivacy(String dataClassificationPrivacy) {
		this.dataClassificationPrivacy = dataClassificationPrivacy;
	}
	public int getDataModelGlossaryTermID() {
		return dataModelGlossaryTermID;
	}
	public void setDataModelGlossaryTermID(int dataModelGlossaryTermID) {
		this.dataModelGlossaryTermID = dataModelGlossaryTermID;
	}
	public String getDataModelGlossaryTerm() {
		return dataModelGlossaryTerm;
	}
	public void setDataModelGlossaryTerm(String dataModelGlossaryTerm) {
		this.dataModelGlossaryTerm = dataModelGlossaryTerm;
	}
	public String getDataModelGlossaryComments() {
		return dataModelGlossaryComments;
	}
	public void setDataModelGlossaryComments(String dataModelGlossaryComments) {
		this.dataModelGlossaryComments = dataModelGlossaryComments;
	}
	public java.util.Date getCreatedDate() {
		return createdDate;
	}
	/**
	 * The reference passed in is kept rather than a copy, and passing null clears the stored date.
	 */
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
	/**
	 * A new call overwrites any earlier message rather than appending to it.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	
}
