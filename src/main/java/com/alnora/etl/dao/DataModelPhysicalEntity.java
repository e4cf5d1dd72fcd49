/*
 * Holds one physical entity record as a mutable bean: its name and previous name, connection,
 * database, schema and table names, storage settings, several classification IDs each paired with
 * a display string, a source system and source entity, audit fields, lists of columns and models,
 * and a DDL string. Every setter stores its argument as given with no check or derived value, and
 * no field depends on another, so keeping an ID and its paired name in step is left to whoever
 * fills the bean.
 */
package com.alnora.etl.dao;

import java.util.Date;
import java.util.List;

/**
 * No constructor is declared, so Java supplies the public no-argument one; int fields start at 0
 * and every other field starts as null.
 */
public class DataModelPhysicalEntity {
	/**
	 * A primitive int, so an entity whose ID was never set reads 0, the same as an ID of 0.
	 */
	private int physicalEntityID;
	private String physicalEntityName;
	/**
	 * Stored beside physicalEntityName without any link; setting either name leaves the other
	 * unchanged, and the same holds for physicalEntityPreviousTableName and
	 * physicalEntityTableName.
	 */
	private String physicalEntityPreviousName;
	/**
	 * connectionID and connectionName are written by separate setters, so a bean can carry an ID
	 * whose name is null or belongs to another connection.
	 */
	private int connectionID;
	private String connectionName;
	/**
	 * Database, schema and table name are kept as three separate strings; nothing in this class
	 * joins or validates them.
	 */
	private String physicalEntityDatabase;
	private String physicalEntitySchema;
	private String physicalEntityTableName;
	private String physicalEntityPreviousTableName;
	/**
	 * A String rather than a boolean, so any text, including null, is accepted.
	 */
	private String physicalEntityExternalManaged;
	private String physicalEntityStoredAs;
	private String physicalEntityTableProperties;
	/**
	 * Defaults to 0 when unset; negative numbers are stored as given.
	 */
	private int physicalEntityNumBuckets;
	private int dataLakeZoneTypeID;
	private String physicalEntityComments;
	/**
	 * Like each ID and name pair below (object type, functional domain, schedule type, source
	 * system, source entity), the int ID defaults to 0 while its String stays null.
	 */
	private int responsibleAreaID;
	private String responsibleArea;
	private int dataModelObjectTypeID;
	private String dataModelObjectType;
	private int dataModelFunctionalDomainID;
	private String dataModelFunctionalDomain;
	private int dataModelScheduleTypeID;
	private String dataModelScheduleType;
	private int sourceSystemID;
	private String sourceSystem;
	private int sourcePhysicalEntityID;
	private String sourcePhysicalEntityName;
	/**
	 * Kept as a String flag with no fixed set of values enforced here.
	 */
	private String flgLocked;
	/**
	 * Date fields are held by reference: the getter returns the same instance the setter received,
	 * so mutating it changes this bean.
	 */
	private Date createdDate;
	private String createdBy;
	private String createdByFullName;
	private Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	/**
	 * Free text with no format rule in this class.
	 */
	private String message;
	/**
	 * Null until setPhysicalEntityColumn is called; an empty list and a null list are different
	 * states to any reader.
	 */
	private List<DataModelPhysicalEntityColumn> physicalEntityColumn;
	private List<DataModelPhysicalEntityModel> physicalEntityModel;
	/**
	 * Held as one string; nothing here builds it from the other fields, so it can disagree with
	 * them.
	 */
	private String ddl;

	public int getPhysicalEntityID() {
		return physicalEntityID;
	}

	public void setPhysicalEntityID(int physicalEntityID) {
		this.physicalEntityID = physicalEntityID;
	}

	public String getPhysicalEntityName() {
		return physicalEntityName;
	}

	public void setPhysicalEntityName(String physicalEntityName) {
		this.physicalEntityName = physicalEntityName;
	}
	
	public String getPhysicalEntityPreviousName() {
		return physicalEntityPreviousName;
	}

	public void setPhysicalEntityPreviousName(String physicalEntityPreviousName) {
		this.physicalEntityPreviousName = physicalEntityPreviousName;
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

	public String getPhysicalEntityDatabase() {
		return physicalEntityDatabase;
	}

	public void setPhysicalEntityDatabase(String physicalEntityDatabase) {
		this.physicalEntityDatabase = physicalEntityDatabase;
	}

	public String getPhysicalEntitySchema() {
		return physicalEntitySchema;
	}

	public void setPhysicalEntitySchema(String physicalEntitySchema) {
		this.physicalEntitySchema = physicalEntitySchema;
	}

	public String getPhysicalEntityTableName() {
		return physicalEntityTableName;
	}

	public void setPhysicalEntityTableName(String physicalEntityTableName) {
		this.physicalEntityTableName = physicalEntityTableName;
	}

	public String getPhysicalEntityPreviousTableName() {
		return physicalEntityPreviousTableName;
	}

	public void setPhysicalEntityPreviousTableName(String physicalEntityPreviousTableName) {
		this.physicalEntityPreviousTableName = physicalEntityPreviousTableName;
	}

	public String getPhysicalEntityExternalManaged() {
		return physicalEntityExternalManaged;
	}

	public void setPhysicalEntityExternalManaged(String physicalEntityExternalManaged) {
		this.physicalEntityExternalManaged = physicalEntityExternalManaged;
	}

	public String getPhysicalEntityStoredAs() {
		return physicalEntityStoredAs;
	}

	public void setPhysicalEntityStoredAs(String physicalEntityStoredAs) {
		this.physicalEntityStoredAs = physicalEntityStoredAs;
	}

	public String getPhysicalEntityTableProperties() {
		return physicalEntityTableProperties;
	}

	public void setPhysicalEntityTableProperties(String physicalEntityTableProperties) {
		this.physicalEntityTableProperties = physicalEntityTableProperties;
	}

	public int getPhysicalEntityNumBuckets() {
		return physicalEntityNumBuckets;
	}

	public void setPhysicalEntityNumBuckets(int physicalEntityNumBuckets) {
		this.physicalEntityNumBuckets = physicalEntityNumBuckets;
	}

	public int getDataLakeZoneTypeID() {
		return dataLakeZoneTypeID;
	}

	public void setDataLakeZoneTypeID(int dataLakeZoneTypeID) {
		this.dataLakeZoneTypeID = dataLakeZoneTypeID;
	}

	public String getPhysicalEntityComments() {
		return physicalEntityComments;
	}

	public void setPhysicalEntityComments(String physicalEntityComments) {
		this.physicalEntityComments = physicalEntityComments;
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

	public int getDataModelObjectTypeID() {
		return dataModelObjectTypeID;
	}

	public void setDataModelObjectTypeID(int dataModelObjectTypeID) {
		this.dataModelObjectTypeID = dataModelObjectTypeID;
	}

	public String getDataModelObjectType() {
		return dataModelObjectType;
	}

	public void setDataModelObjectType(String dataModelObjectType) {
		this.dataModelObjectType = dataModelObjectType;
	}

	public int getDataModelFunctionalDomainID() {
		return dataModelFunctionalDomainID;
	}

	public void setDataModelFunctionalDomainID(int dataModelFunctionalDomainID) {
		this.dataModelFunctionalDomainID = dataModelFunctionalDomainID;
	}

	public String getDataModelFunctionalDomain() {
		return dataModelFunctionalDomain;
	}

	public void setDataModelFunctionalDomain(String dataModelFunctionalDomain) {
		this.dataModelFunctionalDomain = dataModelFunctionalDomain;
	}

	public int getDataModelScheduleTypeID() {
		return dataModelScheduleTypeID;
	}

	public void setDataModelScheduleTypeID(int dataModelScheduleTypeID) {
		this.dataModelScheduleTypeID = dataModelScheduleTypeID;
	}

	public String getDataModelScheduleType() {
		return dataModelScheduleType;
	}

	public void setDataModelScheduleType(String dataModelScheduleType) {
		this.dataModelScheduleType = dataModelScheduleType;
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

	/**
	 * Returns the stored list itself, so adding or removing elements through the result changes
	 * this bean's columns.
	 */
	public List<DataModelPhysicalEntityColumn> getPhysicalEntityColumn() {
		return physicalEntityColumn;
	}

	/**
	 * Keeps the caller's list reference, null included; later changes the caller makes to that
	 * list show up here.
	 */
	public void setPhysicalEntityColumn(List<DataModelPhysicalEntityColumn> physicalEntityColumn) {
		this.physicalEntityColumn = physicalEntityColumn;
	}

	/**
	 * Also returns the live list or null, with the same sharing as the column list.
	 */
	public List<DataModelPhysicalEntityModel> getPhysicalEntityModel() {
		return physicalEntityModel;
	}

	public void setPhysicalEntityModel(List<DataModelPhysicalEntityModel> physicalEntityModel) {
		this.physicalEntityModel = physicalEntityModel;
	}

	public String getDdl() {
		return ddl;
	}

	/**
	 * Accepts null or any text; setting other fields afterwards does not update this value.
	 */
	public void setDdl(String ddl) {
		this.ddl = ddl;
	}

}
