/*
 * Holds the full definition of one Sqoop job as a mutable bean, with one getter and one setter per
 * field and no logic of its own. It keeps the source and destination connections by ID and by
 * name, along with the query and boundary query. It also keeps the column, split, target directory
 * and null replacement options, the partition and Hive or Impala settings, the thread count, the
 * queue and the extra parameters. On top of these come a lock flag, audit fields, a message and
 * the linked Job list. Values are stored exactly as set, and any validation or defaulting is left
 * to the code that fills or reads the object.
 */
package com.alnora.etl.dao;

import java.util.Date;
import java.util.List;

/**
 * Class Job Sqoop
 */ 
public class Sqoop {

	/**
	 * A primitive int ID, so an unset value reads as 0, and 0 cannot be told apart from having no
	 * ID.
	 */
	private int sqoopID;

	private String sqoopName;

	/**
	 * The source and the destination each keep an int ID plus a display name. Each setter changes
	 * only its own field, so an ID and its name can drift apart unless callers set both.
	 */
	private int sourceConnectionID;
	private String sourceConnectionName;
	private int destinyConnectionID;
	private String destinyConnectionName;
	/**
	 * The credential path and the password alias are plain Strings carried as given; this class
	 * neither reads the path nor resolves the alias.
	 */
	private String securityCredentialPath;
	private String passwordAlias;

	private String dsQuery;

	/**
	 * The codec and the file type are stored as bare int IDs with 0 as the unset value; nothing
	 * here checks that an ID exists.
	 */
	private int sqoopCompressionCodecID;
	private int sqoopTypeFileID;

	private String destinyDatabase;
	private String destinyTable;
	private String splitColumn;
	/**
	 * Every flg field is a String rather than a boolean, so any text is accepted and a flag that
	 * was never set is null, not false; how the values are read is up to the caller.
	 */
	private String flgDeleteTargetDir;
	private String targetDir;
	/**
	 * Two separate null replacements are kept, one for string columns and one for non-string
	 * columns; each is passed through as set and is null if never assigned.
	 */
	private String replaceNullString;
	private String replaceNullNonString;
	private String flgSqoopAppend;

	/**
	 * The boundary query, the extra parameters and the column list are free text; no splitting or
	 * quoting is done on them here.
	 */
	private String dsBoundaryQuery;
	private String sqoopOtherParameters;
	private String sqoopColumns;

	/**
	 * The partition setup spans three fields: the partition flag plus a destination column name
	 * and a stage column name. All three are independent Strings and are not checked against each
	 * other.
	 */
	private String flgPartitionedTable;
	private String destinyColumnPartition;
	private String stageColumnPartition;

	/**
	 * The Hive and Impala custom SQL are stored as raw text; nothing here parses or escapes them.
	 */
	private String hiveCustomSQL;

	private String flgInvalidateMetadata;
	private String flgImpalaUseKerberos;
	private String impalaServer;
	private String impalaCustomSQL;

	/**
	 * The thread amount is an int that is 0 when never set; no lower or upper bound is enforced,
	 * so negative values are accepted too.
	 */
	private int threadAmount;
	private String flgVerbose;

	/**
	 * The queue name and the extra JVM parameters are single Strings kept as set, with no parsing
	 * here.
	 */
	private String mapReduceQueueName;
	private String sqoopJVMOtherParameters;

	private String flgLocked;
	/**
	 * Each Date is stored and returned as the same mutable object reference, so changing a Date
	 * after setting it also changes this object.
	 */
	private Date createdDate;
	private String createdBy;
	private String createdByFullName;
	private Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	private String message;
	
	/**
	 * Keeps the caller's list reference without copying it, so changes made through either
	 * reference are visible to both; it stays null until set.
	 */
	private List<Job> jobLinked;

	public int getSqoopID() {
		return sqoopID;
	}

	public void setSqoopID(int sqoopID) {
		this.sqoopID = sqoopID;
	}

	public String getSqoopName() {
		return sqoopName;
	}

	public void setSqoopName(String sqoopName) {
		this.sqoopName = sqoopName;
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

	public String getSecurityCredentialPath() {
		return securityCredentialPath;
	}

	public void setSecurityCredentialPath(String securityCredentialPath) {
		this.securityCredentialPath = securityCredentialPath;
	}

	public String getPasswordAlias() {
		return passwordAlias;
	}

	public void setPasswordAlias(String passwordAlias) {
		this.passwordAlias = passwordAlias;
	}

	public String getDsQuery() {
		return dsQuery;
	}

	public void setDsQuery(String dsQuery) {
		this.dsQuery = dsQuery;
	}

	public int getSqoopCompressionCodecID() {
		return sqoopCompressionCodecID;
	}

	public void setSqoopCompressionCodecID(int sqoopCompressionCodecID) {
		this.sqoopCompressionCodecID = sqoopCompressionCodecID;
	}

	public int getSqoopTypeFileID() {
		return sqoopTypeFileID;
	}

	public void setSqoopTypeFileID(int sqoopTypeFileID) {
		this.sqoopTypeFileID = sqoopTypeFileID;
	}

	public String getDestinyDatabase() {
		return destinyDatabase;
	}

	public void setDestinyDatabase(String destinyDatabase) {
		this.destinyDatabase = destinyDatabase;
	}

	public String getDestinyTable() {
		return destinyTable;
	}

	public void setDestinyTable(String destinyTable) {
		this.destinyTable = destinyTable;
	}

	public String getSplitColumn() {
		return splitColumn;
	}

	public void setSplitColumn(String splitColumn) {
		this.splitColumn = splitColumn;
	}

	public String getFlgDeleteTargetDir() {
		return flgDeleteTargetDir;
	}

	public void setFlgDeleteTargetDir(String flgDeleteTargetDir) {
		this.flgDeleteTargetDir = flgDeleteTargetDir;
	}

	public String getTargetDir() {
		return targetDir;
	}

	public void setTargetDir(String targetDir) {
		this.targetDir = targetDir;
	}

	public String getReplaceNullString() {
		return replaceNullString;
	}

	public void setReplaceNullString(String replaceNullString) {
		this.replaceNullString = replaceNullString;
	}

	public String getReplaceNullNonString() {
		return replaceNullNonString;
	}

	public void setReplaceNullNonString(String replaceNullNonString) {
		this.replaceNullNonString = replaceNullNonString;
	}

	public String getFlgSqoopAppend() {
		return flgSqoopAppend;
	}

	public void setFlgSqoopAppend(String flgSqoopAppend) {
		this.flgSqoopAppend = flgSqoopAppend;
	}

	public String getDsBoundaryQuery() {
		return dsBoundaryQuery;
	}

	public void setDsBoundaryQuery(String dsBoundaryQuery) {
		this.dsBoundaryQuery = dsBoundaryQuery;
	}

	public String getSqoopOtherParameters() {
		return sqoopOtherParameters;
	}

	public void setSqoopOtherParameters(String sqoopOtherParameters) {
		this.sqoopOtherParameters = sqoopOtherParameters;
	}

	public String getSqoopColumns() {
		return sqoopColumns;
	}

	public void setSqoopColumns(String sqoopColumns) {
		this.sqoopColumns = sqoopColumns;
	}

	public String getFlgPartitionedTable() {
		return flgPartitionedTable;
	}

	public void setFlgPartitionedTable(String flgPartitionedTable) {
		this.flgPartitionedTable = flgPartitionedTable;
	}

	public String getDestinyColumnPartition() {
		return destinyColumnPartition;
	}

	public void setDestinyColumnPartition(String destinyColumnPartition) {
		this.destinyColumnPartition = destinyColumnPartition;
	}

	public String getStageColumnPartition() {
		return stageColumnPartition;
	}

	public void setStageColumnPartition(String stageColumnPartition) {
		this.stageColumnPartition = stageColumnPartition;
	}

	public String getHiveCustomSQL() {
		return hiveCustomSQL;
	}

	public void setHiveCustomSQL(String hiveCustomSQL) {
		this.hiveCustomSQL = hiveCustomSQL;
	}

	public String getFlgInvalidateMetadata() {
		return flgInvalidateMetadata;
	}

	public void setFlgInvalidateMetadata(String flgInvalidateMetadata) {
		this.flgInvalidateMetadata = flgInvalidateMetadata;
	}

	public String getFlgImpalaUseKerberos() {
		return flgImpalaUseKerberos;
	}

	public void setFlgImpalaUseKerberos(String flgImpalaUseKerberos) {
		this.flgImpalaUseKerberos = flgImpalaUseKerberos;
	}

	public String getImpalaServer() {
		return impalaServer;
	}

	public void setImpalaServer(String impalaServer) {
		this.impalaServer = impalaServer;
	}

	public String getImpalaCustomSQL() {
		return impalaCustomSQL;
	}

	public void setImpalaCustomSQL(String impalaCustomSQL) {
		this.impalaCustomSQL = impalaCustomSQL;
	}

	public int getThreadAmount() {
		return threadAmount;
	}

	public void setThreadAmount(int threadAmount) {
		this.threadAmount = threadAmount;
	}

	public String getFlgVerbose() {
		return flgVerbose;
	}

	public void setFlgVerbose(String flgVerbose) {
		this.flgVerbose = flgVerbose;
	}

	public String getMapReduceQueueName() {
		return mapReduceQueueName;
	}

	public void setMapReduceQueueName(String mapReduceQueueName) {
		this.mapReduceQueueName = mapReduceQueueName;
	}

	public String getSqoopJVMOtherParameters() {
		return sqoopJVMOtherParameters;
	}

	public void setSqoopJVMOtherParameters(String sqoopJVMOtherParameters) {
		this.sqoopJVMOtherParameters = sqoopJVMOtherParameters;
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

	public List<Job> getJobLinked() {
		return jobLinked;
	}

	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}
	
	

}
