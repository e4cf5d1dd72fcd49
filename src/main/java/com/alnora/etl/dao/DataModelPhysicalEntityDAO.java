package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;

/**
 * 
 * This Class manages transactions related to the Data Model Physical Entity.
 * 
 */
public class DataModelPhysicalEntityDAO {

	HashMap<String, String> mapConnection = null;
	/**
	 * This default is always replaced by the constructor argument.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";

	Logger logger = new Logger();
	String strCommand;

	long startTime;
	long endTime;
	long elapsed;

	DataModelPhysicalEntity dataModelPhysicalEntity;

	JiangUtils jUtils;
	String strMessage = "";

	/**
	 * Dates are read and written as ISO-8601 with milliseconds and a zone offset, for example
	 * 2020-01-31T13:45:00.000Z.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	// Server information
	String strServidor = "localhost";
	String strPort = "4444";
	int maxRecords = 100;

	/*
	 * Constructor
	 */
	public DataModelPhysicalEntityDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		// The home directory comes from the "homeDir" key of the connection map, and the same key
		// is used again when opening connections.
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		// HashMap.get returns null for a missing key. If "jetl-core-hostname" or "porta" is
		// absent, the "localhost" and "4444" defaults are replaced by null.
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");

	}

	/*
	 * Inserts a new physical entity (ID 0) or updates an existing one, then
	 * inserts its columns and its links to physical models. Errors are stored
	 * in the returned object's message.
	 */
	public DataModelPhysicalEntity save(DataModelPhysicalEntity _dataModelPhysicalEntity) {
		try {
			// The entity, the SQL text and the timings are kept in fields, so one instance should
			// run only one save at a time.
			dataModelPhysicalEntity = _dataModelPhysicalEntity;

			PreparedStatement pstmt;
			ResultSet rs;
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"),
					Integer.MIN_VALUE);) {
				logger.debug(JiangUtilsV2.messageFormat("13.1"));
				// An ID of 0 marks a new entity. Any other value updates the row with that ID.
				if (dataModelPhysicalEntity.getPhysicalEntityID() == 0) { // new

					strCommand = "INSERT INTO JETL_T_DM_PHYSICAL_ENTITY (PHYSICAL_ENTITY_NAME, CONNECTION_ID, "
							+ "PHYSICAL_ENTITY_DATABASE, PHYSICAL_ENTITY_SCHEMA, PHYSICAL_ENTITY_TABLE_NAME, "
							+ "PHYSICAL_ENTITY_EXTERNAL_MANAGED, PHYSICAL_ENTITY_STORED_AS, "
							+ "PHYSICAL_ENTITY_TABLE_PROPERTIES, PHYSICAL_ENTITY_NUM_BUCKETS, DATA_LAKE_ZONE_TYPE_ID, "
							+ "PHYSICAL_ENTITY_COMMENTS, RESPONSIBLE_AREA_ID, DATAMODEL_OBJECT_TYPE_ID, "
							+ "DATAMODEL_FUNCTIONAL_DOMAIN_ID, DATAMODEL_SCHEDULE_TYPE_ID, SOURCE_SYSTEM_ID, "
							+ "SOURCE_PHYSICAL_ENTITY_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY"
							+ ") VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

					logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

					// Auto-commit is off, so the entity row, its columns and its model links are
					// committed together at the single commit after both branches.
					connSQL.setAutoCommit(false);

					startTime = System.currentTimeMillis();

					// Asking for PHYSICAL_ENTITY_ID as the generated key lets getGeneratedKeys
					// return the new row's ID. The column and model-link inserts below need that
					// ID as their foreign key.
					pstmt = connSQL.prepareStatement(strCommand, new String[] { "PHYSICAL_ENTITY_ID" });

					pstmt.setString(1, dataModelPhysicalEntity.getPhysicalEntityName());
					pstmt.setInt(2, dataModelPhysicalEntity.getConnectionID());
					pstmt.setString(3, dataModelPhysicalEntity.getPhysicalEntityDatabase());
					pstmt.setString(4, dataModelPhysicalEntity.getPhysicalEntitySchema());
					pstmt.setString(5, dataModelPhysicalEntity.getPhysicalEntityTableName());
					pstmt.setString(6, dataModelPhysicalEntity.getPhysicalEntityExternalManaged());
					pstmt.setString(7, dataModelPhysicalEntity.getPhysicalEntityStoredAs());
					pstmt.setString(8, dataModelPhysicalEntity.getPhysicalEntityTableProperties());
					pstmt.setInt(9, dataModelPhysicalEntity.getPhysicalEntityNumBuckets());
					pstmt.setInt(10, dataModelPhysicalEntity.getDataLakeZoneTypeID());
					pstmt.setString(11, dataModelPhysicalEntity.getPhysicalEntityComments());
					pstmt.setInt(12, dataModelPhysicalEntity.getResponsibleAreaID());
					pstmt.setInt(13, dataModelPhysicalEntity.getDataModelObjectTypeID());
					pstmt.setInt(14, dataModelPhysicalEntity.getDataModelFunctionalDomainID());
					pstmt.setInt(15, dataModelPhysicalEntity.getDataModelScheduleTypeID());
					pstmt.setInt(16, dataModelPhysicalEntity.getSourceSystemID());
					pstmt.setInt(17, dataModelPhysicalEntity.getSourcePhysicalEntityID());
					// Created and modified times come from two separate clock reads. On insert
					// they can differ by a millisecond.
					pstmt.setTimestamp(18, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(19, strUserName);
					pstmt.setTimestamp(20, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(21, strUserName);
					pstmt.execute();

					rs = pstmt.getGeneratedKeys();
					rs.next();
					// The new ID is written into the caller's object, so the returned entity no
					// longer has ID 0. A later save of the same object takes the update path.
					dataModelPhysicalEntity.setPhysicalEntityID(rs.getInt(1));
					rs.close();
					rs = null;

					strCommand = "INSERT INTO JETL_L_DM_PHYSICAL_ENTITY_COLUMN (PHYSICAL_ENTITY_COLUMN_ID, "
							+ "PHYSICAL_ENTITY_ID, PHYSICAL_ENTITY_COLUMN_NAME, PHYSICAL_ENTITY_COLUMN_ORDER, "
							+ "PHYSICAL_ENTITY_COLUMN_DATA_TYPE, PHYSICAL_ENTITY_COLUMN_DATA_SIZE, "
							+ "PHYSICAL_ENTITY_COLUMN_DATA_SCALE, PHYSICAL_ENTITY_COLUMN_NOT_NULL, "
							+ "PHYSICAL_ENTITY_COLUMN_AUTO_INCREMENT, PHYSICAL_ENTITY_COLUMN_KEY_TYPE, "
							+ "PHYSICAL_ENTITY_COLUMN_DEFAULT_VALUE, PHYSICAL_ENTITY_COLUMN_CONFIDENTIAL, "
							+ "PHYSICAL_ENTITY_COLUMN_SHOW_DIAGRAM, RESPONSIBLE_AREA_ID, SOURCE_SYSTEM_ID, "
							+ "SOURCE_SYSTEM_MODULE_ID, PHYSICAL_ENTITY_COLUMN_COMMENTS, "
							+ "PHYSICAL_ENTITY_COLUMN_PARTITION, PHYSICAL_ENTITY_COLUMN_BUCKET, "
							+ "SOURCE_PHYSICAL_ENTITY_ID, SOURCE_PHYSICAL_ENTITY_COLUMN_ID, "
							+ "DATA_CLASSIFICATION_PRIVACY_ID, DATAMODEL_GLOSSARY_TERM_ID, CREATED_DATE, CREATED_BY, "
							+ "MODIFIED_DATE, MODIFIED_BY"
							+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";

					logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
					pstmt = connSQL.prepareStatement(strCommand);

					// An empty column list inserts no columns, and the entity row is still
					// committed.
					for (DataModelPhysicalEntityColumn physicalEntityColumn : dataModelPhysicalEntity
							.getPhysicalEntityColumn()) {
						pstmt.setInt(1, physicalEntityColumn.getPhysicalEntityColumnID());
						pstmt.setInt(2, dataModelPhysicalEntity.getPhysicalEntityID());
						pstmt.setString(3, physicalEntityColumn.getPhysicalEntityColumnName());
						pstmt.setInt(4, physicalEntityColumn.getPhysicalEntityColumnOrder());
						pstmt.setString(5, physicalEntityColumn.getPhysicalEntityColumnDataType());
						pstmt.setInt(6, physicalEntityColumn.getPhysicalEntityColumnDataSize());
						pstmt.setInt(7, physicalEntityColumn.getPhysicalEntityColumnDataScale());
						pstmt.setString(8, physicalEntityColumn.getPhysicalEntityColumnNotNull());
						pstmt.setString(9, physicalEntityColumn.getPhysicalEntityColumnAutoIncrement());
						pstmt.setString(10, physicalEntityColumn.getPhysicalEntityColumnKeyType());
						pstmt.setString(11, physicalEntityColumn.getPhysicalEntityColumnDefaultValue());
						pstmt.setString(12, physicalEntityColumn.getPhysicalEntityColumnConfidential());
						pstmt.setString(13, physicalEntityColumn.getPhysicalEntityColumnShowDiagram());
						pstmt.setInt(14, physicalEntityColumn.getResponsibleAreaID());
						pstmt.setInt(15, physicalEntityColumn.getSourceSystemID());
						pstmt.setInt(16, physicalEntityColumn.getSourceSystemModuleID());
						pstmt.setString(17, physicalEntityColumn.getPhysicalEntityColumnComments());
						pstmt.setString(18, physicalEntityColumn.getPhysicalEntityColumnPartition());
						pstmt.setString(19, physicalEntityColumn.getPhysicalEntityColumnBucket());
						pstmt.setInt(20, physicalEntityColumn.getSourcePhysicalEntityID());
						pstmt.setInt(21, physicalEntityColumn.getSourcePhysicalEntityColumnID());
						pstmt.setInt(22, physicalEntityColumn.getDataClassificationPrivacyID());
						pstmt.setInt(23, physicalEntityColumn.getDataModelGlossaryTermID());
						pstmt.setTimestamp(24, new Timestamp(System.currentTimeMillis()));
						pstmt.setString(25, strUserName);
						pstmt.setTimestamp(26, new Timestamp(System.currentTimeMillis()));
						pstmt.setString(27, strUserName);
						pstmt.execute();
					}

					strCommand = "INSERT INTO JETL_L_DM_PHYSICAL_ENTITY_MODEL (PHYSICAL_ENTITY_ID, PHYSICAL_MODEL_ID, "
							+ "CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES(?,?,?,?,?,?) ";

					logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
					pstmt = connSQL.prepareStatement(strCommand);

					for (DataModelPhysicalEntityModel physicalEntityModel : dataModelPhysicalEntity
							.getPhysicalEntityModel()) {
						// Every model link takes the entity ID set above, never an ID from the
						// link object itself.
						pstmt.setInt(1, dataModelPhysicalEntity.getPhysicalEntityID());
						pstmt.setInt(2, physicalEntityModel.getPhysicalModelID());
						pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
						pstmt.setString(4, strUserName);
						pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
						pstmt.setString(6, strUserName);
						pstmt.execute();
					}

				} else {

					// An empty lock string means the object is unlocked. A lock whose owner
					// matches this user, ignoring case, also allows the save. Any other owner
					// stops the save here, before history or the update is written.
					String strLockedUser = jUtils.checkObjectLockByObjectId(dataModelPhysicalEntity.getPhysicalEntityID(),
							true, "DATAMODEL_PHYSICAL_ENTITY");

					logger.debug("lockedUser: " + strLockedUser);
					logger.debug("userName: " + strUserName);
					// The lock owner is the part before the "||JETL||" separator
					if ((!strLockedUser.toLowerCase().equals(""))
							&& (!((strLockedUser.split("\\|\\|JETL\\|\\|"))[0].toLowerCase())
									.equals(strUserName.toLowerCase()))) {
						// This exception is caught by the handler below. It ends up in the
						// returned object's message and is not propagated to the caller.
						throw new Exception(JiangUtilsV2.messageFormat("13.9",
								new String[] { JiangUtilsV2.messageFormat("13.15"), strLockedUser,
										dataModelPhysicalEntity.getPhysicalEntityPreviousName() }));
					}

					// History is saved on the same connection before the UPDATE runs. Moving it
					// after the UPDATE would change what it sees for this entity's row.
					saveHistory(connSQL, true, true);

					strCommand = "UPDATE JETL_T_DM_PHYSICAL_ENTITY SET PHYSICAL_ENTITY_NAME = ?, CONNECTION_ID = ?, "
							+ "PHYSICAL_ENTITY_DATABASE = ?, PHYSICAL_ENTITY_SCHEMA = ?, "
							+ "PHYSICAL_ENTITY_TABLE_NAME = ?, PHYSICAL_ENTITY_EXTERNAL_MANAGED = ?, "
							+ "PHYSICAL_ENTITY_STORED_AS = ?, PHYSICAL_ENTITY_TABLE_PROPERTIES = ?, "
							+ "PHYSICAL_ENTITY_NUM_BUCKETS = ?, DATA_LAKE_ZONE_TYPE_ID = ?, "
							+ "PHYSICAL_ENTITY_COMMENTS = ?, RESPONSIBLE_AREA_ID = ?, DATAMODEL_OBJECT_TYPE_ID = ?, "
							+ "DATAMODEL_FUNCTIONAL_DOMAIN_ID = ?, DATAMODEL_SCHEDULE_TYPE_ID = ?, "
							+ "SOURCE_SYSTEM_ID = ?, SOURCE_PHYSICAL_ENTITY_ID = ?, MODIFIED_DATE = ?, "
							+ "MODIFIED_BY = ? WHERE PHYSICAL_ENTITY_ID = ?";

					logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

					connSQL.setAutoCommit(false);

					// In this branch the timing starts after the lock check and history save, so
					// the logged duration does not include them.
					startTime = System.currentTimeMillis();
					pstmt = connSQL.prepareStatement(strCommand);

					pstmt.setString(1, dataModelPhysicalEntity.getPhysicalEntityName());
					pstmt.setInt(2, dataModelPhysicalEntity.getConnectionID());
					pstmt.setString(3, dataModelPhysicalEntity.getPhysicalEntityDatabase());
					pstmt.setString(4, dataModelPhysicalEntity.getPhysicalEntitySchema());
					pstmt.setString(5, dataModelPhysicalEntity.getPhysicalEntityTableName());
					pstmt.setString(6, dataModelPhysicalEntity.getPhysicalEntityExternalManaged());
					pstmt.setString(7, dataModelPhysicalEntity.getPhysicalEntityStoredAs());
					pstmt.setString(8, dataModelPhysicalEntity.getPhysicalEntityTableProperties());
					pstmt.setInt(9, dataModelPhysicalEntity.getPhysicalEntityNumBuckets());
					pstmt.setInt(10, dataModelPhysicalEntity.getDataLakeZoneTypeID());
					pstmt.setString(11, dataModelPhysicalEntity.getPhysicalEntityComments());
					pstmt.setInt(12, dataModelPhysicalEntity.getResponsibleAreaID());
					pstmt.setInt(13, dataModelPhysicalEntity.getDataModelObjectTypeID());
					pstmt.setInt(14, dataModelPhysicalEntity.getDataModelFunctionalDomainID());
					pstmt.setInt(15, dataModelPhysicalEntity.getDataModelScheduleTypeID());
					pstmt.setInt(16, dataModelPhysicalEntity.getSourceSystemID());
					pstmt.setInt(17, dataModelPhysicalEntity.getSourcePhysicalEntityID());
					pstmt.setTimestamp(18, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(19, strUserName);
					pstmt.setInt(20, dataModelPhysicalEntity.getPhysicalEntityID());
					pstmt.execute();

					// This column insert matches the one in the new-entity branch. Both parameter
					// lists must keep the same order as the 27 listed columns and the 27
					// placeholders.
					strCommand = "INSERT INTO JETL_L_DM_PHYSICAL_ENTITY_COLUMN (PHYSICAL_ENTITY_COLUMN_ID, "
							+ "PHYSICAL_ENTITY_ID, PHYSICAL_ENTITY_COLUMN_NAME, PHYSICAL_ENTITY_COLUMN_ORDER, "
							+ "PHYSICAL_ENTITY_COLUMN_DATA_TYPE, PHYSICAL_ENTITY_COLUMN_DATA_SIZE, "
							+ "PHYSICAL_ENTITY_COLUMN_DATA_SCALE, PHYSICAL_ENTITY_COLUMN_NOT_NULL, "
							+ "PHYSICAL_ENTITY_COLUMN_AUTO_INCREMENT, PHYSICAL_ENTITY_COLUMN_KEY_TYPE, "
							+ "PHYSICAL_ENTITY_COLUMN_DEFAULT_VALUE, PHYSICAL_ENTITY_COLUMN_CONFIDENTIAL, "
							+ "PHYSICAL_ENTITY_COLUMN_SHOW_DIAGRAM, RESPONSIBLE_AREA_ID, SOURCE_SYSTEM_ID, "
							+ "SOURCE_SYSTEM_MODULE_ID, PHYSICAL_ENTITY_COLUMN_COMMENTS, "
							+ "PHYSICAL_ENTITY_COLUMN_PARTITION, PHYSICAL_ENTITY_COLUMN_BUCKET, "
							+ "SOURCE_PHYSICAL_ENTITY_ID, SOURCE_PHYSICAL_ENTITY_COLUMN_ID, "
							+ "DATA_CLASSIFICATION_PRIVACY_ID, DATAMODEL_GLOSSARY_TERM_ID, CREATED_DATE, CREATED_BY, "
							+ "MODIFIED_DATE, MODIFIED_BY"
							+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";

					logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
					pstmt = connSQL.prepareStatement(strCommand);

					for (DataModelPhysicalEntityColumn physicalEntityColumn : dataModelPhysicalEntity
							.getPhysicalEntityColumn()) {
						pstmt.setInt(1, physicalEntityColumn.getPhysicalEntityColumnID());
						pstmt.setInt(2, dataModelPhysicalEntity.getPhysicalEntityID());
						pstmt.setString(3, physicalEntityColumn.getPhysicalEntityColumnName());
						pstmt.setInt(4, physicalEntityColumn.getPhysicalEntityColumnOrder());
						pstmt.setString(5, physicalEntityColumn.getPhysicalEntityColumnDataType());
						pstmt.setInt(6, physicalEntityColumn.getPhysicalEntityColumnDataSize());
						pstmt.setInt(7, physicalEntityColumn.getPhysicalEntityColumnDataScale());
						pstmt.setString(8, physicalEntityColumn.getPhysicalEntityColumnNotNull());
						pstmt.setString(9, physicalEntityColumn.getPhysicalEntityColumnAutoIncrement());
						pstmt.setString(10, physicalEntityColumn.getPhysicalEntityColumnKeyType());
						pstmt.setString(11, physicalEntityColumn.getPhysicalEntityColumnDefaultValue());
						pstmt.setString(12, physicalEntityColumn.getPhysicalEntityColumnConfidential());
						pstmt.setString(13, physicalEntityColumn.getPhysicalEntityColumnShowDiagram());
						pstmt.setInt(14, physicalEntityColumn.getResponsibleAreaID());
						pstmt.setInt(15, physicalEntityColumn.getSourceSystemID());
						pstmt.setInt(16, physicalEntityColumn.getSourceSystemModuleID());
						pstmt.setString(17, physicalEntityColumn.getPhysicalEntityColumnComments());
						pstmt.setString(18, physicalEntityColumn.getPhysicalEntityColumnPartition());
						pstmt.setString(19, physicalEntityColumn.getPhysicalEntityColumnBucket());
						pstmt.setInt(20, physicalEntityColumn.getSourcePhysicalEntityID());
						pstmt.setInt(21, physicalEntityColumn.getSourcePhysicalEntityColumnID());
						pstmt.setInt(22, physicalEntityColumn.getDataClassificationPrivacyID());
						pstmt.setInt(23, physicalEntityColumn.getDataModelGlossaryTermID());
						pstmt.setTimestamp(24, new Timestamp(System.currentTimeMillis()));
						pstmt.setString(25, strUserName);
						pstmt.setTimestamp(26, new Timestamp(System.currentTimeMillis()));
						pstmt.setString(27, strUserName);
						pstmt.execute();
					}

					strCommand = "INSERT INTO JETL_L_DM_PHYSICAL_ENTITY_MODEL (PHYSICAL_ENTITY_ID, PHYSICAL_MODEL_ID, "
							+ "CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES(?,?,?,?,?,?) ";

					logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
					pstmt = connSQL.prepareStatement(strCommand);

					for (DataModelPhysicalEntityModel physicalEntityModel : dataModelPhysicalEntity
							.getPhysicalEntityModel()) {
						pstmt.setInt(1, dataModelPhysicalEntity.getPhysicalEntityID());
						pstmt.setInt(2, physicalEntityModel.getPhysicalModelID());
						pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
						pstmt.setString(4, strUserName);
						pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
						pstmt.setString(6, strUserName);
						pstmt.execute();
					}
				}

				connSQL.commit();

				// The menu reload runs only after a successful commit. Any exception before the
				// commit skips it.
				reloadMenu(strUserName);

				endTime = System.currentTimeMillis();
				// The elapsed time runs from just before the main statement through the commit and
				// the menu reload.
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

				pstmt.close();
				// The try-with-resources also closes this connection. Calling close on a
				// connection that is already closed has no effect in JDBC.
				connSQL.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
			} catch (Exception ex) {
				// Failures are not thrown to the caller. The caller must check the returned
				// object's message to know whether the save worked.
				logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				dataModelPhysicalEntity.setMessage(ex.toString());
			}
			// The same object that was passed in is returned, possibly with a new ID or a message
			// set.
			return dataModelPhysicalEntity;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

}
