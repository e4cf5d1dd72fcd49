/*
 * Persists physical entity definitions (a table's connection, location, storage options, columns
 * and links to physical models) in the JETL repository tables, reads them back as JSON, reads
 * column metadata from live tables and generates DDL for several database types. When save updates
 * an existing entity, it first checks the object lock. It then calls saveHistory, which copies the
 * current rows into the JETL_H_ tables and deletes the column and model-link rows; save reinserts
 * those rows before a single commit. getDDL compares the requested entity with the live table that
 * getColumnsFromConnectionByFilter reads. Each call overwrites shared fields such as
 * dataModelPhysicalEntity, strCommand and the timers, and saveHistory takes the entity ID from
 * that field.
 */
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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import org.apache.commons.lang3.SerializationUtils;
import com.alnora.etl.common.JiangConstants;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import org.json.simple.JSONArray;
import java.util.List;

/**
 * 
 * This Class manages transactions related to the Data Model Physical Entity.
 * 
 */
public class DataModelPhysicalEntityDAO {

	/**
	 * Connection settings handed in by the constructor. Every repository call passes this map to
	 * jUtils, and the constructor reads its "homeDir", "jetl-core-hostname" and "porta" entries.
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * Login written into every CREATED_BY and MODIFIED_BY column and compared with the lock owner
	 * in save. The constructor always replaces the "JETL" default, and reloadMenu receives this
	 * value as its argument.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";

	Logger logger = new Logger();
	/**
	 * Holds the SQL text of the statement currently being prepared. save and saveHistory both
	 * overwrite it, so save rebuilds it after calling saveHistory instead of reusing an earlier
	 * value.
	 */
	String strCommand;

	/**
	 * Timing fields that are shared by every method. Each timed statement overwrites them, so an
	 * elapsed value logged later may belong to an earlier step, such as the last statement run by
	 * saveHistory.
	 */
	long startTime;
	long endTime;
	long elapsed;

	/**
	 * Entity currently being saved, parsed, deleted or linked. saveHistory reads the ID it copies
	 * from this field, so every caller of saveHistory must set it first. getDDL and
	 * save(LinkedHashMap) also leave their parsed entity here.
	 */
	DataModelPhysicalEntity dataModelPhysicalEntity;

	/**
	 * Helper built in the constructor. It supplies JDBC connections by connection ID, the settings
	 * map of a connection (including its "tipo-conexao" type) and the object lock check used by
	 * save.
	 */
	JiangUtils jUtils;
	String strMessage = "";

	/**
	 * Serializer for every JSON result. Dates are written as year-month-day, a literal T,
	 * hours:minutes:seconds with milliseconds, then an ISO 8601 zone offset (pattern letter X).
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	// Server information
	String strServidor = "localhost";
	/**
	 * Host and port of the server that reloadMenu contacts. The constructor replaces both defaults
	 * with the "jetl-core-hostname" and "porta" entries of the connection map. The port stays a
	 * string until reloadMenu parses it.
	 */
	String strPort = "4444";
	/**
	 * Upper bound on the entities returned by getByFilterJSON. It is appended as a LIMIT to the
	 * search query and also checked by the loop that builds the result list.
	 */
	int maxRecords = 100;

	/*
	 * Constructor
	 */
	public DataModelPhysicalEntityDAO(HashMap<String, String> mapConnection, String strUserName) {
		// Keeps the map for later calls. Every method that opens a connection reads "homeDir" from
		// it again.
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		// The helper receives the same map, the user and the home directory. The two boolean flags
		// are passed through unchanged.
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		// Overwrites the host and port defaults. If the keys are absent, the fields become null
		// and the socket call in reloadMenu fails into its error handling.
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");

	}

	/*
	 * Inserts a new physical entity (ID 0) or updates an existing one, then
	 * inserts its columns and its links to physical models. Errors are stored
	 * in the returned object's message.
	 */
	public DataModelPhysicalEntity save(DataModelPhysicalEntity _dataModelPhysicalEntity) {
		// The inner catch handles every Exception. This outer catch only sees other Throwables,
		// such as Errors, or anything thrown by the inner catch block itself, and passes them on
		// unchanged through rethrow.
		try {
			// Must be assigned before saveHistory runs, because saveHistory reads the entity ID
			// from this field rather than from a parameter.
			dataModelPhysicalEntity = _dataModelPhysicalEntity;

			PreparedStatement pstmt;
			ResultSet rs;
			// Connection ID 0 is the repository connection that every read and write of the JETL_
			// tables in this class uses. The try-with-resources block closes it on both the normal
			// and the exception path.
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"),
					Integer.MIN_VALUE);) {
				logger.debug(JiangUtilsV2.messageFormat("13.1"));
				// An ID of 0 marks an entity that has never been stored. Any other value takes the
				// update branch, which requires a lock check and writes a history snapshot first.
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

					// Autocommit is turned off so that the entity row, its columns and its model
					// links become visible together at the single commit after both branches. An
					// exception before that commit means this method never commits the partial
					// work.
					connSQL.setAutoCommit(false);

					startTime = System.currentTimeMillis();

					// Asks the driver to return the generated PHYSICAL_ENTITY_ID. The code reads
					// that key right after execute, so the child rows below can reference the new
					// entity.
					pstmt = connSQL.prepareStatement(strCommand, new String[] { "PHYSICAL_ENTITY_ID" });

					// Parameter positions follow the 21-column list above. Positions 18 to 21
					// carry the creation and modification stamps, so adding a column means
					// renumbering every later setter.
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
					pstmt.setTimestamp(20, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(21, strUserName);
					pstmt.execute();

					// The first generated key becomes the entity's ID. The returned object
					// therefore carries the new ID, and the column and model inserts use it as
					// their foreign key.
					rs = pstmt.getGeneratedKeys();
					rs.next();
					dataModelPhysicalEntity.setPhysicalEntityID(rs.getInt(1));
					rs.close();
					rs = null;

					// The column ID is inserted from the client-side object, not generated here.
					// The 27 placeholders match the column list in order, ending with two stamps
					// each for creation and modification.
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
					// One prepared statement is reused for every column. Each iteration overwrites
					// all 27 parameters before execute, so no value leaks from one column to the
					// next.
					pstmt = connSQL.prepareStatement(strCommand);

					// An empty column list inserts nothing and the save still succeeds.
					for (DataModelPhysicalEntityColumn physicalEntityColumn : dataModelPhysicalEntity
							.getPhysicalEntityColumn()) {
						pstmt.setInt(1, physicalEntityColumn.getPhysicalEntityColumnID());
						// The foreign key always comes from the parent entity, which for a new
						// entity is the key generated just above. The column object's own
						// physicalEntityID is ignored.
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

					// Links the entity to each physical model listed on it. The link rows carry
					// only the two IDs and the stamps.
					strCommand = "INSERT INTO JETL_L_DM_PHYSICAL_ENTITY_MODEL (PHYSICAL_ENTITY_ID, PHYSICAL_MODEL_ID, "
							+ "CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES(?,?,?,?,?,?) ";

					logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
					pstmt = connSQL.prepareStatement(strCommand);

					// An empty model list leaves the entity unlinked.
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

				} else {

					// Asks for the current lock holder on this object type. An empty result means
					// no lock. The check below splits the returned text on the separator and takes
					// the owner from its first part.
					String strLockedUser = jUtils.checkObjectLockByObjectId(dataModelPhysicalEntity.getPhysicalEntityID(),
							true, "DATAMODEL_PHYSICAL_ENTITY");

					logger.debug("lockedUser: " + strLockedUser);
					logger.debug("userName: " + strUserName);
					// The lock owner is the part before the "||JETL||" separator
					if ((!strLockedUser.toLowerCase().equals(""))
							&& (!((strLockedUser.split("\\|\\|JETL\\|\\|"))[0].toLowerCase())
									.equals(strUserName.toLowerCase()))) {
						// Aborts the update when another user holds the lock. Example: the lock
						// text "OPS||JETL||..." and the current user "ops" compare equal ignoring
						// case, so the save continues. For any other owner this exception reaches
						// the catch and becomes the returned message.
						throw new Exception(JiangUtilsV2.messageFormat("13.9",
								new String[] { JiangUtilsV2.messageFormat("13.15"), strLockedUser,
										dataModelPhysicalEntity.getPhysicalEntityPreviousName() }));
					}

					// Autocommit must be off before saveHistory, so the history copy, the child
					// deletes, the update and the reinserts all commit or fail together.
					connSQL.setAutoCommit(false);
					// Copies the current entity, columns, model links and lock into the history
					// tables, then deletes the columns and model links. This branch therefore
					// updates the children by deleting them and inserting them again from the
					// object.
					saveHistory(connSQL, true, true);

					// CREATED_DATE and CREATED_BY are not in the SET list, so an update preserves
					// the original creator. The entity ID is bound last, as parameter 20.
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

					// startTime is reset after saveHistory has used the shared timer, so the final
					// log line measures from here.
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
					// Only the modification stamp is refreshed. Parameter 20 is the WHERE key.
					pstmt.setTimestamp(18, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(19, strUserName);
					pstmt.setInt(20, dataModelPhysicalEntity.getPhysicalEntityID());
					pstmt.execute();

					// Same insert as in the new-entity branch. The rows removed by saveHistory are
					// rewritten with the column IDs supplied by the client.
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

					// Every column in the object is inserted again. A column missing from the
					// object stays deleted, and its previous state survives only in the history
					// table.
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

					// Model links are rebuilt the same way as columns: saveHistory removed them
					// all, and only the links present on the object come back.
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

				// The only commit of this method, covering whichever branch ran.
				connSQL.commit();

				// Runs after the commit. Its boolean result is ignored, so a failed notification
				// is only logged and does not turn the save into an error.
				reloadMenu(strUserName);

				// Elapsed time runs from the startTime of the chosen branch to this point, so it
				// includes the socket round trip done by reloadMenu.
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

				pstmt.close();
				connSQL.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
			} catch (Exception ex) {
				// Any SQL, lock or parse error is logged and stored as the message on the entity.
				// Callers must inspect the message, because the method still returns normally.
				logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
				dataModelPhysicalEntity.setMessage(ex.toString());
			}
			// Returns the same object that was passed in, now carrying the generated ID for a new
			// entity or an error message.
			return dataModelPhysicalEntity;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	
	/*
	 * Copies the physical entity, its columns, its model links and its lock into the
	 * history tables, then removes the columns and model links when requested.
	 */
	public void saveHistory(java.sql.Connection connSQL, boolean blnDeleteColumns, boolean blnDeleteModel) throws Exception {
		//Variables
		PreparedStatement pstmt;
		
		//Insert into JETL_H_DM_PHYSICAL_ENTITY
		strCommand = "INSERT INTO JETL_H_DM_PHYSICAL_ENTITY"
				+ " (PHYSICAL_ENTITY_ID, PHYSICAL_ENTITY_NAME, CONNECTION_ID, PHYSICAL_ENTITY_DATABASE, PHYSICAL_ENTITY_SCHEMA, PHYSICAL_ENTITY_TABLE_NAME, PHYSICAL_ENTITY_EXTERNAL_MANAGED, PHYSICAL_ENTITY_STORED_AS, PHYSICAL_ENTITY_TABLE_PROPERTIES, PHYSICAL_ENTITY_NUM_BUCKETS, DATA_LAKE_ZONE_TYPE_ID, PHYSICAL_ENTITY_COMMENTS, RESPONSIBLE_AREA_ID, DATAMODEL_OBJECT_TYPE_ID, DATAMODEL_FUNCTIONAL_DOMAIN_ID, DATAMODEL_SCHEDULE_TYPE_ID, SOURCE_SYSTEM_ID, SOURCE_PHYSICAL_ENTITY_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY)"
				+ " SELECT PHYSICAL_ENTITY_ID, PHYSICAL_ENTITY_NAME, CONNECTION_ID, PHYSICAL_ENTITY_DATABASE, PHYSICAL_ENTITY_SCHEMA, PHYSICAL_ENTITY_TABLE_NAME, PHYSICAL_ENTITY_EXTERNAL_MANAGED, PHYSICAL_ENTITY_STORED_AS, PHYSICAL_ENTITY_TABLE_PROPERTIES, PHYSICAL_ENTITY_NUM_BUCKETS, DATA_LAKE_ZONE_TYPE_ID, PHYSICAL_ENTITY_COMMENTS, RESPONSIBLE_AREA_ID, DATAMODEL_OBJECT_TYPE_ID, DATAMODEL_FUNCTIONAL_DOMAIN_ID, DATAMODEL_SCHEDULE_TYPE_ID, SOURCE_SYSTEM_ID, SOURCE_PHYSICAL_ENTITY_ID, CREATED_DATE, CREATED_BY, ?, ?"
				+ " FROM JETL_T_DM_PHYSICAL_ENTITY"
				+ " WHERE PHYSICAL_ENTITY_ID = ?";
		// The first INSERT ... SELECT copies the live entity row, keeps its CREATED_ columns and
		// stamps MODIFIED_DATE and MODIFIED_BY with the current time and user. History rows are
		// therefore keyed by entity ID plus this modification stamp.
		logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
		
		// Parameters are the timestamp, the user and the entity ID taken from the shared field. If
		// no row has that ID, the statement inserts nothing and no error is raised.
		pstmt = connSQL.prepareStatement(strCommand);	
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, dataModelPhysicalEntity.getPhysicalEntityID());
	
		// Each history step is timed and logged separately, overwriting the shared timer fields.
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		
		pstmt.close();
		
		//Insert into JETL_H_DM_PHYSICAL_ENTITY_COLUMN
		strCommand = "INSERT INTO JETL_H_DM_PHYSICAL_ENTITY_COLUMN"
				+ " (PHYSICAL_ENTITY_COLUMN_ID, PHYSICAL_ENTITY_ID, PHYSICAL_ENTITY_COLUMN_NAME, PHYSICAL_ENTITY_COLUMN_ORDER, PHYSICAL_ENTITY_COLUMN_DATA_TYPE, PHYSICAL_ENTITY_COLUMN_DATA_SIZE, PHYSICAL_ENTITY_COLUMN_DATA_SCALE, PHYSICAL_ENTITY_COLUMN_NOT_NULL, PHYSICAL_ENTITY_COLUMN_AUTO_INCREMENT, PHYSICAL_ENTITY_COLUMN_KEY_TYPE, PHYSICAL_ENTITY_COLUMN_DEFAULT_VALUE, PHYSICAL_ENTITY_COLUMN_CONFIDENTIAL, PHYSICAL_ENTITY_COLUMN_SHOW_DIAGRAM, RESPONSIBLE_AREA_ID, SOURCE_SYSTEM_ID, SOURCE_SYSTEM_MODULE_ID, PHYSICAL_ENTITY_COLUMN_COMMENTS, PHYSICAL_ENTITY_COLUMN_PARTITION, PHYSICAL_ENTITY_COLUMN_BUCKET, SOURCE_PHYSICAL_ENTITY_ID, SOURCE_PHYSICAL_ENTITY_COLUMN_ID, DATA_CLASSIFICATION_PRIVACY_ID, DATAMODEL_GLOSSARY_TERM_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY)"
				+ " SELECT PHYSICAL_ENTITY_COLUMN_ID, PHYSICAL_ENTITY_ID, PHYSICAL_ENTITY_COLUMN_NAME, PHYSICAL_ENTITY_COLUMN_ORDER, PHYSICAL_ENTITY_COLUMN_DATA_TYPE, PHYSICAL_ENTITY_COLUMN_DATA_SIZE, PHYSICAL_ENTITY_COLUMN_DATA_SCALE, PHYSICAL_ENTITY_COLUMN_NOT_NULL, PHYSICAL_ENTITY_COLUMN_AUTO_INCREMENT, PHYSICAL_ENTITY_COLUMN_KEY_TYPE, PHYSICAL_ENTITY_COLUMN_DEFAULT_VALUE, PHYSICAL_ENTITY_COLUMN_CONFIDENTIAL, PHYSICAL_ENTITY_COLUMN_SHOW_DIAGRAM, RESPONSIBLE_AREA_ID, SOURCE_SYSTEM_ID, SOURCE_SYSTEM_MODULE_ID, PHYSICAL_ENTITY_COLUMN_COMMENTS, PHYSICAL_ENTITY_COLUMN_PARTITION, PHYSICAL_ENTITY_COLUMN_BUCKET, SOURCE_PHYSICAL_ENTITY_ID, SOURCE_PHYSICAL_ENTITY_COLUMN_ID, DATA_CLASSIFICATION_PRIVACY_ID, DATAMODEL_GLOSSARY_TERM_ID, CREATED_DATE, CREATED_BY, ?, ?"
				+ " FROM JETL_L_DM_PHYSICAL_ENTITY_COLUMN"
				+ " WHERE PHYSICAL_ENTITY_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
		
		// Column history uses the same pattern. Every current column row of the entity is copied
		// with a fresh modification stamp taken from its own clock read.
		pstmt = connSQL.prepareStatement(strCommand);	
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, dataModelPhysicalEntity.getPhysicalEntityID());
	
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		
		pstmt.close();
				
		//Insert into JETL_H_DM_PHYSICAL_ENTITY_MODEL
		strCommand = "INSERT INTO JETL_H_DM_PHYSICAL_ENTITY_MODEL"
				+ " (PHYSICAL_ENTITY_ID, PHYSICAL_MODEL_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY)"
				+ " SELECT PHYSICAL_ENTITY_ID, PHYSICAL_MODEL_ID, CREATED_DATE, CREATED_BY, ?, ?"
				+ " FROM JETL_L_DM_PHYSICAL_ENTITY_MODEL"
				+ " WHERE PHYSICAL_ENTITY_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
		
		// Model-link history, again with fresh modification stamps on the copied rows.
		pstmt = connSQL.prepareStatement(strCommand);	
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, dataModelPhysicalEntity.getPhysicalEntityID());
	
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		
		pstmt.close();
		
		//Insert into JETL_H_OBJECT_LOCK
		strCommand = "INSERT INTO JETL_H_OBJECT_LOCK"
				+ " SELECT A.OBJECT_ID, A.CREATED_DATE, A.CREATED_BY, ?, ?, A.REASON_LOCK_ID, A.DESCRIPTION_LOCK, A.OBJECT_TYPE_ID"
				+ " FROM JETL_T_OBJECT_LOCK A"		
				+ " LEFT OUTER JOIN JETL_R_OBJECT_TYPE B ON A.OBJECT_TYPE_ID = B.OBJECT_TYPE_ID"
				+ " WHERE OBJECT_ID = ?"
				+ " AND B.SHDESC = 'DATAMODEL_PHYSICAL_ENTITY'";
		// The lock copy has no column list, so the SELECT order must match the column order of
		// JETL_H_OBJECT_LOCK. The join to the object type table restricts the copy to locks of
		// physical entities, since OBJECT_ID alone may match other object types.
		logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
		
		// Copies the lock row, if any, replacing its fourth and fifth selected values with the
		// current time and user. An entity without a lock copies nothing.
		pstmt = connSQL.prepareStatement(strCommand);	
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, dataModelPhysicalEntity.getPhysicalEntityID());
		
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		
		pstmt.close();
		
		//Delete from JETL_L_DM_PHYSICAL_ENTITY_COLUMN
		if(blnDeleteColumns == true){
			// save and delete pass true so the children can be rewritten or removed.
			// saveByPhysicalModel passes false so only the snapshot is taken.
			strCommand = "DELETE FROM JETL_L_DM_PHYSICAL_ENTITY_COLUMN WHERE PHYSICAL_ENTITY_ID = ?";
			logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
			
			pstmt = connSQL.prepareStatement(strCommand);				
			pstmt.setInt(1, dataModelPhysicalEntity.getPhysicalEntityID());
		
			startTime = System.currentTimeMillis();
			pstmt.execute();
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			
			pstmt.close();
		}
		
		//Delete from JETL_L_DM_PHYSICAL_ENTITY_MODEL
		if(blnDeleteModel == true){
			// Runs after every copy above, so the history tables already hold the rows being
			// removed.
			strCommand = "DELETE FROM JETL_L_DM_PHYSICAL_ENTITY_MODEL WHERE PHYSICAL_ENTITY_ID = ?";
			logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
			
			pstmt = connSQL.prepareStatement(strCommand);				
			pstmt.setInt(1, dataModelPhysicalEntity.getPhysicalEntityID());
		
			startTime = System.currentTimeMillis();
			pstmt.execute();
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			
			pstmt.close();
		}
	}
	
	
	/**
	 * Function to return the physical entity data as JSON from DB
	 * @return JSON array with the physical entities, their columns and their models
	 */
	public String getAllJSON()
	{
		// The outer catch rethrows only Throwables that escape the inner catch. Errors inside the
		// connection block are logged, and the list built so far is still serialized and returned.
		try {
			LinkedList<DataModelPhysicalEntity> lstDataModelPhysicalEntity = new LinkedList<DataModelPhysicalEntity>();
			
			// Get connection, closed automatically when done
			try (java.sql.Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
				
				ResultSet rsConexao2 = null;
				PreparedStatement pstmt2 = null;

				String strSQL;

				// Read-only use. Nothing is committed and the connection closes when the block
				// ends.
				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();

				// Loads every entity without a filter, sorted by name. The two user joins supply
				// full names for the creator and the last modifier, and stay null when no user row
				// matches the login.
				strSQL = "SELECT A.PHYSICAL_ENTITY_ID, A.PHYSICAL_ENTITY_NAME, A.CONNECTION_ID, A.PHYSICAL_ENTITY_DATABASE, A.PHYSICAL_ENTITY_SCHEMA, "
					+" A.PHYSICAL_ENTITY_TABLE_NAME, A.PHYSICAL_ENTITY_EXTERNAL_MANAGED, A.PHYSICAL_ENTITY_STORED_AS, A.PHYSICAL_ENTITY_TABLE_PROPERTIES, "
					+" A.PHYSICAL_ENTITY_NUM_BUCKETS, A.DATA_LAKE_ZONE_TYPE_ID, A.PHYSICAL_ENTITY_COMMENTS, A.RESPONSIBLE_AREA_ID, "
					+" A.DATAMODEL_OBJECT_TYPE_ID, A.DATAMODEL_FUNCTIONAL_DOMAIN_ID, A.DATAMODEL_SCHEDULE_TYPE_ID, A.SOURCE_SYSTEM_ID, "
					+" A.SOURCE_PHYSICAL_ENTITY_ID, "
					+" A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
					+" FROM JETL_T_DM_PHYSICAL_ENTITY A "
					+" LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+" LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+" WHERE 1=1 "
					+" ORDER BY A.PHYSICAL_ENTITY_NAME";

				
				// A plain Statement is enough because this query has no parameters.
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				
				// Loop through each found entity
				while (rsConexao.next()) 
				{
					// A local variable that shadows the shared field, so this method never changes
					// the entity other methods rely on.
					DataModelPhysicalEntity dataModelPhysicalEntity = new DataModelPhysicalEntity();
					
					dataModelPhysicalEntity.setPhysicalEntityID(rsConexao.getInt("PHYSICAL_ENTITY_ID"));
					dataModelPhysicalEntity.setPhysicalEntityName(rsConexao.getString("PHYSICAL_ENTITY_NAME"));
					dataModelPhysicalEntity.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
					dataModelPhysicalEntity.setPhysicalEntityDatabase(rsConexao.getString("PHYSICAL_ENTITY_DATABASE"));
					dataModelPhysicalEntity.setPhysicalEntitySchema(rsConexao.getString("PHYSICAL_ENTITY_SCHEMA"));
					dataModelPhysicalEntity.setPhysicalEntityTableName(rsConexao.getString("PHYSICAL_ENTITY_TABLE_NAME"));
					// The previous table name starts equal to the stored name. When the client
					// later edits the name, getDDL detects a rename by reading the live table
					// under the previous name.
					dataModelPhysicalEntity.setPhysicalEntityPreviousTableName(rsConexao.getString("PHYSICAL_ENTITY_TABLE_NAME"));
					// Optional text fields are normalized from null to an empty string before they
					// reach JSON.
					dataModelPhysicalEntity.setPhysicalEntityExternalManaged(
						(rsConexao.getString("PHYSICAL_ENTITY_EXTERNAL_MANAGED")==null?"":rsConexao.getString("PHYSICAL_ENTITY_EXTERNAL_MANAGED")));
					dataModelPhysicalEntity.setPhysicalEntityStoredAs(
						(rsConexao.getString("PHYSICAL_ENTITY_STORED_AS")==null?"":rsConexao.getString("PHYSICAL_ENTITY_STORED_AS")));
					dataModelPhysicalEntity.setPhysicalEntityTableProperties(
						(rsConexao.getString("PHYSICAL_ENTITY_TABLE_PROPERTIES")==null?"":rsConexao.getString("PHYSICAL_ENTITY_TABLE_PROPERTIES")));
					dataModelPhysicalEntity.setPhysicalEntityNumBuckets(rsConexao.getInt("PHYSICAL_ENTITY_NUM_BUCKETS"));
					dataModelPhysicalEntity.setDataLakeZoneTypeID(rsConexao.getInt("DATA_LAKE_ZONE_TYPE_ID"));
					dataModelPhysicalEntity.setPhysicalEntityComments(
						(rsConexao.getString("PHYSICAL_ENTITY_COMMENTS")==null?"":rsConexao.getString("PHYSICAL_ENTITY_COMMENTS")));
					dataModelPhysicalEntity.setResponsibleAreaID(rsConexao.getInt("RESPONSIBLE_AREA_ID"));
					dataModelPhysicalEntity.setDataModelObjectTypeID(rsConexao.getInt("DATAMODEL_OBJECT_TYPE_ID"));
					dataModelPhysicalEntity.setDataModelFunctionalDomainID(rsConexao.getInt("DATAMODEL_FUNCTIONAL_DOMAIN_ID"));
					dataModelPhysicalEntity.setDataModelScheduleTypeID(rsConexao.getInt("DATAMODEL_SCHEDULE_TYPE_ID"));
					dataModelPhysicalEntity.setSourceSystemID(rsConexao.getInt("SOURCE_SYSTEM_ID"));
					dataModelPhysicalEntity.setSourcePhysicalEntityID(rsConexao.getInt("SOURCE_PHYSICAL_ENTITY_ID"));
					dataModelPhysicalEntity.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					dataModelPhysicalEntity.setCreatedBy(rsConexao.getString("CREATED_BY"));
					// The display name falls back to the login when the user lookup yields null or
					// an empty string.
					dataModelPhysicalEntity.setCreatedByFullName(
						(rsConexao.getString("CREATED_BY_FULL_NAME"))!=null&&!rsConexao.getString("CREATED_BY_FULL_NAME").equals("")?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
					dataModelPhysicalEntity.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					dataModelPhysicalEntity.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					dataModelPhysicalEntity.setModifiedByFullName(
						(rsConexao.getString("MODIFIED_BY_FULL_NAME"))!=null&&!rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
						
						
					//-----------------------------------------------------
					
					// PHYSICAL COLUMNS
					ArrayList<DataModelPhysicalEntityColumn> lstPhysicalEntityColumn = new ArrayList<DataModelPhysicalEntityColumn>();

					// A second query per entity loads its columns with descriptions from the
					// lookup tables. A missing lookup row leaves its description null, which is
					// turned into an empty string below.
					strSQL = "SELECT A.PHYSICAL_ENTITY_COLUMN_ID, A.PHYSICAL_ENTITY_ID, A.PHYSICAL_ENTITY_COLUMN_NAME, A.PHYSICAL_ENTITY_COLUMN_ORDER,"
						+" A.PHYSICAL_ENTITY_COLUMN_DATA_TYPE, A.PHYSICAL_ENTITY_COLUMN_DATA_SIZE, A.PHYSICAL_ENTITY_COLUMN_DATA_SCALE, "
						+" A.PHYSICAL_ENTITY_COLUMN_NOT_NULL, A.PHYSICAL_ENTITY_COLUMN_AUTO_INCREMENT, A.PHYSICAL_ENTITY_COLUMN_KEY_TYPE,"
						+" A.PHYSICAL_ENTITY_COLUMN_DEFAULT_VALUE, A.PHYSICAL_ENTITY_COLUMN_CONFIDENTIAL, A.PHYSICAL_ENTITY_COLUMN_SHOW_DIAGRAM, "
						+" A.RESPONSIBLE_AREA_ID, B.SHDESC RESPONSIBLE_AREA, A.SOURCE_SYSTEM_ID, C.SHDESC SOURCE_SYSTEM, "
						+" A.SOURCE_SYSTEM_MODULE_ID, D.SHDESC SOURCE_SYSTEM_MODULE, A.PHYSICAL_ENTITY_COLUMN_COMMENTS,"
						+" A.PHYSICAL_ENTITY_COLUMN_PARTITION, A.PHYSICAL_ENTITY_COLUMN_BUCKET, A.SOURCE_PHYSICAL_ENTITY_ID, "
						+" A.SOURCE_PHYSICAL_ENTITY_COLUMN_ID, A.DATA_CLASSIFICATION_PRIVACY_ID, E.SHDESC DATA_CLASSIFICATION_PRIVACY,"
						+" A.DATAMODEL_GLOSSARY_TERM_ID, F.SHDESC DATAMODEL_GLOSSARY_TERM, F.GLOSSARY_COMMENTS,"
						+" A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY"
						+" FROM JETL_L_DM_PHYSICAL_ENTITY_COLUMN A"
						+" LEFT OUTER JOIN JETL_R_RESPONSIBLE_AREA B ON A.RESPONSIBLE_AREA_ID = B.RESPONSIBLE_AREA_ID "
						+" LEFT OUTER JOIN JETL_R_SOURCE_SYSTEM C ON A.SOURCE_SYSTEM_ID = C.SOURCE_SYSTEM_ID"
						+" LEFT OUTER JOIN JETL_R_SOURCE_SYSTEM_MODULE D ON A.SOURCE_SYSTEM_MODULE_ID = D.SOURCE_SYSTEM_MODULE_ID"
						+" LEFT OUTER JOIN JETL_R_DATA_CLASSIFICATION_PRIVACY E ON A.DATA_CLASSIFICATION_PRIVACY_ID = E.DATA_CLASSIFICATION_PRIVACY_ID"
						+" LEFT OUTER JOIN JETL_R_DM_GLOSSARY_TERM F ON A.DATAMODEL_GLOSSARY_TERM_ID = F.DATAMODEL_GLOSSARY_TERM_ID"
						+" WHERE 1=1 "
						+" AND A.PHYSICAL_ENTITY_ID = ? ";

					pstmt2 = connSQL.prepareStatement(strSQL);
					// The parameter is the ID of the entity row the outer result set is positioned
					// on.
					pstmt2.setInt(1, rsConexao.getInt("PHYSICAL_ENTITY_ID"));

					rsConexao2 = pstmt2.executeQuery();

					
					// Loop through each found column
					while (rsConexao2.next()) 
					{
						DataModelPhysicalEntityColumn physicalEntityColumn = new DataModelPhysicalEntityColumn();
						
						physicalEntityColumn.setPhysicalEntityColumnID(rsConexao2.getInt("PHYSICAL_ENTITY_COLUMN_ID"));
						physicalEntityColumn.setPhysicalEntityID(rsConexao2.getInt("PHYSICAL_ENTITY_ID"));
						physicalEntityColumn.setPhysicalEntityColumnName(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_NAME"));
						// The previous column name is seeded from the current one, as with table
						// names, so getDDL can match a renamed column with its live counterpart.
						physicalEntityColumn.setPhysicalEntityPreviousColumnName(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_NAME"));
						physicalEntityColumn.setPhysicalEntityColumnOrder(rsConexao2.getInt("PHYSICAL_ENTITY_COLUMN_ORDER"));
						// Data types are upper-cased here.
						physicalEntityColumn.setPhysicalEntityColumnDataType(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_DATA_TYPE").toUpperCase());
						physicalEntityColumn.setPhysicalEntityColumnDataSize(rsConexao2.getInt("PHYSICAL_ENTITY_COLUMN_DATA_SIZE"));
						physicalEntityColumn.setPhysicalEntityColumnDataScale(rsConexao2.getInt("PHYSICAL_ENTITY_COLUMN_DATA_SCALE"));
						// Yes/no flags default to "N" when the stored value is null or empty.
						// Other values pass through unchanged.
						physicalEntityColumn.setPhysicalEntityColumnNotNull(
							rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_NOT_NULL")!=null&&!rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_NOT_NULL").equals("")?rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_NOT_NULL"):"N");
						physicalEntityColumn.setPhysicalEntityColumnAutoIncrement(
							rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_AUTO_INCREMENT")!=null&&!rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_AUTO_INCREMENT").equals("")?rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_AUTO_INCREMENT"):"N");
						physicalEntityColumn.setPhysicalEntityColumnKeyType(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_KEY_TYPE"));
						physicalEntityColumn.setPhysicalEntityColumnDefaultValue(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_DEFAULT_VALUE"));
						physicalEntityColumn.setPhysicalEntityColumnConfidential(
							rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_CONFIDENTIAL")!=null&&!rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_CONFIDENTIAL").equals("")?rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_CONFIDENTIAL"):"N");
						physicalEntityColumn.setPhysicalEntityColumnShowDiagram(
							rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_SHOW_DIAGRAM")!=null&&!rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_SHOW_DIAGRAM").equals("")?rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_SHOW_DIAGRAM"):"N");
						physicalEntityColumn.setResponsibleAreaID(rsConexao2.getInt("RESPONSIBLE_AREA_ID"));
						physicalEntityColumn.setResponsibleArea(
							(rsConexao2.getString("RESPONSIBLE_AREA")==null?"":rsConexao2.getString("RESPONSIBLE_AREA")));
						physicalEntityColumn.setSourceSystemID(rsConexao2.getInt("SOURCE_SYSTEM_ID"));
						physicalEntityColumn.setSourceSystem(
							(rsConexao2.getString("SOURCE_SYSTEM")==null?"":rsConexao2.getString("SOURCE_SYSTEM")));
						physicalEntityColumn.setSourceSystemModuleID(rsConexao2.getInt("SOURCE_SYSTEM_MODULE_ID"));
						physicalEntityColumn.setSourceSystemModule(
							(rsConexao2.getString("SOURCE_SYSTEM_MODULE")==null?"":rsConexao2.getString("SOURCE_SYSTEM_MODULE")));
						physicalEntityColumn.setPhysicalEntityColumnComments(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_COMMENTS"));
						physicalEntityColumn.setPhysicalEntityColumnPartition(
							(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_PARTITION")==null?"":rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_PARTITION")));
						physicalEntityColumn.setPhysicalEntityColumnBucket(
							(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_BUCKET")==null?"":rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_BUCKET")));
						physicalEntityColumn.setSourcePhysicalEntityID(rsConexao2.getInt("SOURCE_PHYSICAL_ENTITY_ID"));
						physicalEntityColumn.setSourcePhysicalEntityColumnID(rsConexao2.getInt("SOURCE_PHYSICAL_ENTITY_COLUMN_ID"));
						physicalEntityColumn.setDataClassificationPrivacyID(rsConexao2.getInt("DATA_CLASSIFICATION_PRIVACY_ID"));
						physicalEntityColumn.setDataClassificationPrivacy(
							(rsConexao2.getString("DATA_CLASSIFICATION_PRIVACY")==null?"":rsConexao2.getString("DATA_CLASSIFICATION_PRIVACY")));
						physicalEntityColumn.setDataModelGlossaryTermID(rsConexao2.getInt("DATAMODEL_GLOSSARY_TERM_ID"));
						physicalEntityColumn.setDataModelGlossaryTerm(
							(rsConexao2.getString("DATAMODEL_GLOSSARY_TERM")==null?"":rsConexao2.getString("DATAMODEL_GLOSSARY_TERM")));
						physicalEntityColumn.setDataModelGlossaryComments(
							(rsConexao2.getString("GLOSSARY_COMMENTS")==null?"":rsConexao2.getString("GLOSSARY_COMMENTS")));
						physicalEntityColumn.setCreatedDate(rsConexao2.getTimestamp("CREATED_DATE"));
						physicalEntityColumn.setCreatedBy(rsConexao2.getString("CREATED_BY"));
						physicalEntityColumn.setModifiedDate(rsConexao2.getTimestamp("MODIFIED_DATE"));
						physicalEntityColumn.setModifiedBy(rsConexao2.getString("MODIFIED_BY"));
						
						lstPhysicalEntityColumn.add(physicalEntityColumn);
					}
					
					// The inner result set and statement are closed for each entity before the
					// next one is prepared.
					rsConexao2.close();
					rsConexao2 = null;
					pstmt2.close();
					pstmt2 = null;
					
					dataModelPhysicalEntity.setPhysicalEntityColumn(lstPhysicalEntityColumn);
					
					//-----------------------------------------------------
					
					// PHYSICAL MODELS
					ArrayList<DataModelPhysicalEntityModel> lstPhysicalEntityModel = new ArrayList<DataModelPhysicalEntityModel>();

					// Loads the model links of the same entity.
					strSQL = "SELECT A.PHYSICAL_ENTITY_ID, A.PHYSICAL_MODEL_ID, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY "
						+" FROM JETL_L_DM_PHYSICAL_ENTITY_MODEL A "
						+" WHERE A.PHYSICAL_ENTITY_ID = ?";

					pstmt2 = connSQL.prepareStatement(strSQL);
					pstmt2.setInt(1, rsConexao.getInt("PHYSICAL_ENTITY_ID"));

					rsConexao2 = pstmt2.executeQuery();

					// Loop through each found model
					while (rsConexao2.next()) 
					{
						DataModelPhysicalEntityModel physicalEntityModel = new DataModelPhysicalEntityModel();
						
						physicalEntityModel.setPhysicalEntityID(rsConexao2.getInt("PHYSICAL_ENTITY_ID"));
						physicalEntityModel.setPhysicalModelID(rsConexao2.getInt("PHYSICAL_MODEL_ID"));
						physicalEntityModel.setCreatedDate(rsConexao2.getTimestamp("CREATED_DATE"));
						physicalEntityModel.setCreatedBy(rsConexao2.getString("CREATED_BY"));
						physicalEntityModel.setModifiedDate(rsConexao2.getTimestamp("MODIFIED_DATE"));
						physicalEntityModel.setModifiedBy(rsConexao2.getString("MODIFIED_BY"));
						
						lstPhysicalEntityModel.add(physicalEntityModel);
					}
					
					rsConexao2.close();
					rsConexao2 = null;
					pstmt2.close();
					pstmt2 = null;
					
					// Both child lists are set even when empty, so the JSON always contains the
					// arrays.
					dataModelPhysicalEntity.setPhysicalEntityModel(lstPhysicalEntityModel);
						
						
					// Add to dataModelPhysicalEntity list
					lstDataModelPhysicalEntity.add(dataModelPhysicalEntity);
				}
				
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
		
			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
			}
			
			// The serialized list may be partial when an exception stopped the loop, since the
			// error is only logged.
			String strReturn = gson.toJson(lstDataModelPhysicalEntity);
			
			return strReturn;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	
	/**
	 * Searches current entities, or a history snapshot when "modifiedDate" is given, using
	 * optional filter entries in the map. Recognized keys are physicalEntityID,
	 * physicalEntityName, physicalEntityConnectionID, physicalEntityColumnName,
	 * physicalEntityDatabase, physicalEntityTableName, modifiedDate, disableColumns and
	 * disablePhysicalModels. Null or empty values are ignored. The result is a JSON array of at
	 * most maxRecords entities.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		try {
			
			// The list is declared outside the connection block so it can still be serialized
			// after a caught error.
			LinkedList<DataModelPhysicalEntity> lstDataModelPhysicalEntity = new LinkedList<DataModelPhysicalEntity>();
			
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				
				connSQL.setAutoCommit(false);
				
				String strSQL = "";
				
				// A non-empty modifiedDate switches every query to the JETL_H_ history tables. The
				// column join then also requires an equal MODIFIED_DATE, so a column-name filter
				// only matches columns of that snapshot.
				if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
					
					// DISTINCT is needed because the join to the column table D yields one row per
					// column. The lock flag, connection name and source entity name always come
					// from the current tables, even for a history snapshot.
					strSQL = "SELECT DISTINCT A.PHYSICAL_ENTITY_ID, A.PHYSICAL_ENTITY_NAME, A.CONNECTION_ID, E.CONNECTION_NAME, A.PHYSICAL_ENTITY_DATABASE, A.PHYSICAL_ENTITY_SCHEMA, A.PHYSICAL_ENTITY_TABLE_NAME, " +
							 "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED, " +
					         "A.PHYSICAL_ENTITY_EXTERNAL_MANAGED, A.PHYSICAL_ENTITY_STORED_AS, A.PHYSICAL_ENTITY_TABLE_PROPERTIES, A.PHYSICAL_ENTITY_NUM_BUCKETS, A.DATA_LAKE_ZONE_TYPE_ID, " +
							 "A.PHYSICAL_ENTITY_COMMENTS, A.RESPONSIBLE_AREA_ID, H.SHDESC RESPONSIBLE_AREA, A.DATAMODEL_OBJECT_TYPE_ID, I.SHDESC DATAMODEL_OBJECT_TYPE, A.DATAMODEL_FUNCTIONAL_DOMAIN_ID, J.SHDESC DATAMODEL_FUNCTIONAL_DOMAIN, " +
					         "A.DATAMODEL_SCHEDULE_TYPE_ID, K.SHDESC DATAMODEL_SCHEDULE_TYPE, A.SOURCE_SYSTEM_ID, L.SHDESC SOURCE_SYSTEM, A.SOURCE_PHYSICAL_ENTITY_ID, M.PHYSICAL_ENTITY_NAME SOURCE_PHYSICAL_ENTITY_NAME, " +
					         "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " +
							 "FROM JETL_H_DM_PHYSICAL_ENTITY A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " +
				             "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
							 "LEFT OUTER JOIN JETL_H_DM_PHYSICAL_ENTITY_COLUMN D ON A.PHYSICAL_ENTITY_ID = D.PHYSICAL_ENTITY_ID AND A.MODIFIED_DATE = D.MODIFIED_DATE " +
				             "LEFT OUTER JOIN JETL_T_CONNECTION E ON A.CONNECTION_ID = E.CONNECTION_ID " +
							 "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.PHYSICAL_ENTITY_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'DATAMODEL_PHYSICAL_ENTITY') " +
				             "LEFT OUTER JOIN JETL_R_RESPONSIBLE_AREA H ON A.RESPONSIBLE_AREA_ID = H.RESPONSIBLE_AREA_ID " +
							 "LEFT OUTER JOIN JETL_R_DM_OBJECT_TYPE I ON A.DATAMODEL_OBJECT_TYPE_ID = I.DATAMODEL_OBJECT_TYPE_ID " +
				             "LEFT OUTER JOIN JETL_R_DM_FUNCTIONAL_DOMAIN J ON A.DATAMODEL_FUNCTIONAL_DOMAIN_ID = J.DATAMODEL_FUNCTIONAL_DOMAIN_ID " +
							 "LEFT OUTER JOIN JETL_R_DM_SCHEDULE_TYPE K ON A.DATAMODEL_SCHEDULE_TYPE_ID = K.DATAMODEL_SCHEDULE_TYPE_ID " +
				             "LEFT OUTER JOIN JETL_R_SOURCE_SYSTEM L ON A.SOURCE_SYSTEM_ID = L.SOURCE_SYSTEM_ID " +
							 "LEFT OUTER JOIN JETL_T_DM_PHYSICAL_ENTITY M ON A.SOURCE_PHYSICAL_ENTITY_ID = M.PHYSICAL_ENTITY_ID " +
				             "WHERE 1=1 ";
				} else {
					// Same projection over the current tables, joining columns only by entity ID.
					strSQL = "SELECT DISTINCT A.PHYSICAL_ENTITY_ID, A.PHYSICAL_ENTITY_NAME, A.CONNECTION_ID, E.CONNECTION_NAME, A.PHYSICAL_ENTITY_DATABASE, A.PHYSICAL_ENTITY_SCHEMA, A.PHYSICAL_ENTITY_TABLE_NAME, " + 
					         "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED, " +
							 "A.PHYSICAL_ENTITY_EXTERNAL_MANAGED, A.PHYSICAL_ENTITY_STORED_AS, A.PHYSICAL_ENTITY_TABLE_PROPERTIES, A.PHYSICAL_ENTITY_NUM_BUCKETS, A.DATA_LAKE_ZONE_TYPE_ID, " +
							 "A.PHYSICAL_ENTITY_COMMENTS, A.RESPONSIBLE_AREA_ID, H.SHDESC RESPONSIBLE_AREA, A.DATAMODEL_OBJECT_TYPE_ID, I.SHDESC DATAMODEL_OBJECT_TYPE, A.DATAMODEL_FUNCTIONAL_DOMAIN_ID, J.SHDESC DATAMODEL_FUNCTIONAL_DOMAIN, " +
							 "A.DATAMODEL_SCHEDULE_TYPE_ID, K.SHDESC DATAMODEL_SCHEDULE_TYPE, A.SOURCE_SYSTEM_ID, L.SHDESC SOURCE_SYSTEM, A.SOURCE_PHYSICAL_ENTITY_ID, M.PHYSICAL_ENTITY_NAME SOURCE_PHYSICAL_ENTITY_NAME, " +
							 "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " +
					         "FROM JETL_T_DM_PHYSICAL_ENTITY A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " +
		                     "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
		                     "LEFT OUTER JOIN JETL_L_DM_PHYSICAL_ENTITY_COLUMN D ON A.PHYSICAL_ENTITY_ID = D.PHYSICAL_ENTITY_ID " +
		                     "LEFT OUTER JOIN JETL_T_CONNECTION E ON A.CONNECTION_ID = E.CONNECTION_ID " +
		                     "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.PHYSICAL_ENTITY_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'DATAMODEL_PHYSICAL_ENTITY') " +
		                     "LEFT OUTER JOIN JETL_R_RESPONSIBLE_AREA H ON A.RESPONSIBLE_AREA_ID = H.RESPONSIBLE_AREA_ID " +
				             "LEFT OUTER JOIN JETL_R_DM_OBJECT_TYPE I ON A.DATAMODEL_OBJECT_TYPE_ID = I.DATAMODEL_OBJECT_TYPE_ID " +
			                 "LEFT OUTER JOIN JETL_R_DM_FUNCTIONAL_DOMAIN J ON A.DATAMODEL_FUNCTIONAL_DOMAIN_ID = J.DATAMODEL_FUNCTIONAL_DOMAIN_ID " +
						     "LEFT OUTER JOIN JETL_R_DM_SCHEDULE_TYPE K ON A.DATAMODEL_SCHEDULE_TYPE_ID = K.DATAMODEL_SCHEDULE_TYPE_ID " +
			                 "LEFT OUTER JOIN JETL_R_SOURCE_SYSTEM L ON A.SOURCE_SYSTEM_ID = L.SOURCE_SYSTEM_ID " +
							 "LEFT OUTER JOIN JETL_T_DM_PHYSICAL_ENTITY M ON A.SOURCE_PHYSICAL_ENTITY_ID = M.PHYSICAL_ENTITY_ID " +
		                     "WHERE 1=1 ";
				}
				
				// The first pass appends one clause per usable key. The binding pass below walks
				// the same LinkedHashMap in the same key order and applies the same conditions, so
				// both loops must change together or the placeholder positions shift.
				for (Object strKeyJson : mapJsonObj.keySet()) {
					if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("physicalEntityID")) {
							strSQL += " AND A.PHYSICAL_ENTITY_ID = ?";
						} else if (strKeyJson.toString().equals("physicalEntityName")) {
							strSQL += " AND A.PHYSICAL_ENTITY_NAME LIKE ?";
						} else if (strKeyJson.toString().equals("physicalEntityConnectionID") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
							strSQL += " AND A.CONNECTION_ID = ?";
						} else if (strKeyJson.toString().equals("physicalEntityColumnName")) {
							strSQL += " AND D.PHYSICAL_ENTITY_COLUMN_NAME LIKE ?";
						} else if (strKeyJson.toString().equals("physicalEntityDatabase")) {
							strSQL += " AND A.PHYSICAL_ENTITY_DATABASE LIKE ?";
						} else if (strKeyJson.toString().equals("physicalEntityTableName")) {
							strSQL += " AND A.PHYSICAL_ENTITY_TABLE_NAME LIKE ?";
						} else if (strKeyJson.toString().equals("modifiedDate")) {
							strSQL += " AND A.MODIFIED_DATE = ?";
						}
					}
				}
				
				// The limit is appended as a numeric literal, so the repository database must
				// accept LIMIT syntax.
				strSQL += " LIMIT " + maxRecords;
				
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				// Placeholder position, advanced once for every clause that the first pass added.
				int countParameters = 1;
				
				for (Object strKeyJson : mapJsonObj.keySet()) {
					if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("physicalEntityID")) {
							// A non-numeric ID throws NumberFormatException, which the inner catch
							// logs, leaving an empty list.
							pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
							countParameters++;
						} else if (strKeyJson.toString().equals("physicalEntityName")) {
							// Text filters are substring matches. Any % or _ typed by the user
							// also acts as a LIKE wildcard.
							pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
							countParameters++;
						} else if (strKeyJson.toString().equals("physicalEntityConnectionID") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
							pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
							countParameters++;
						} else if (strKeyJson.toString().equals("physicalEntityColumnName")) {
							pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
							countParameters++;
						} else if (strKeyJson.toString().equals("physicalEntityDatabase")) {
							pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
							countParameters++;
						} else if (strKeyJson.toString().equals("physicalEntityTableName")) {
							pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
							countParameters++;
						} else if (strKeyJson.toString().equals("modifiedDate")) {
							// The date must use the pattern yyyy-MM-dd HH:mm:ss. A ParseException
							// ends the search through the inner catch.
							pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
							countParameters++;
						}
					}
				}
				
				ResultSet rsConexao = pstmt.executeQuery();
				// Counts entities added to the result, checked against maxRecords at the end of
				// each iteration.
				int	countRecords = 0;
				
				while (rsConexao.next()) {
					
					DataModelPhysicalEntity dataModelPhysicalEntity = new DataModelPhysicalEntity();
					
					dataModelPhysicalEntity.setPhysicalEntityID(rsConexao.getInt("PHYSICAL_ENTITY_ID"));
					dataModelPhysicalEntity.setPhysicalEntityName(rsConexao.getString("PHYSICAL_ENTITY_NAME"));
					dataModelPhysicalEntity.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
					dataModelPhysicalEntity.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
					dataModelPhysicalEntity.setPhysicalEntityDatabase(rsConexao.getString("PHYSICAL_ENTITY_DATABASE"));
					dataModelPhysicalEntity.setPhysicalEntitySchema(rsConexao.getString("PHYSICAL_ENTITY_SCHEMA"));
					dataModelPhysicalEntity.setPhysicalEntityTableName(rsConexao.getString("PHYSICAL_ENTITY_TABLE_NAME"));
					dataModelPhysicalEntity.setPhysicalEntityPreviousTableName(rsConexao.getString("PHYSICAL_ENTITY_TABLE_NAME"));
					// FLG_LOCKED is 'Y' when a lock row for a physical entity exists with this ID,
					// and 'N' otherwise.
					dataModelPhysicalEntity.setFlgLocked(rsConexao.getString("FLG_LOCKED"));
					dataModelPhysicalEntity.setPhysicalEntityExternalManaged(rsConexao.getString("PHYSICAL_ENTITY_EXTERNAL_MANAGED") == null ? "" : rsConexao.getString("PHYSICAL_ENTITY_EXTERNAL_MANAGED"));
					dataModelPhysicalEntity.setPhysicalEntityStoredAs(rsConexao.getString("PHYSICAL_ENTITY_STORED_AS") == null ? "" : rsConexao.getString("PHYSICAL_ENTITY_STORED_AS"));
					dataModelPhysicalEntity.setPhysicalEntityTableProperties(rsConexao.getString("PHYSICAL_ENTITY_TABLE_PROPERTIES") == null ? "" : rsConexao.getString("PHYSICAL_ENTITY_TABLE_PROPERTIES"));
					dataModelPhysicalEntity.setPhysicalEntityNumBuckets(rsConexao.getInt("PHYSICAL_ENTITY_NUM_BUCKETS"));
					dataModelPhysicalEntity.setDataLakeZoneTypeID(rsConexao.getInt("DATA_LAKE_ZONE_TYPE_ID"));
					dataModelPhysicalEntity.setPhysicalEntityComments(rsConexao.getString("PHYSICAL_ENTITY_COMMENTS") == null ? "" : rsConexao.getString("PHYSICAL_ENTITY_COMMENTS"));
					dataModelPhysicalEntity.setResponsibleAreaID(rsConexao.getInt("RESPONSIBLE_AREA_ID"));
					dataModelPhysicalEntity.setResponsibleArea(rsConexao.getString("RESPONSIBLE_AREA") == null ? "" : rsConexao.getString("RESPONSIBLE_AREA"));
					dataModelPhysicalEntity.setDataModelObjectTypeID(rsConexao.getInt("DATAMODEL_OBJECT_TYPE_ID"));
					dataModelPhysicalEntity.setDataModelObjectType(rsConexao.getString("DATAMODEL_OBJECT_TYPE") == null ? "" : rsConexao.getString("DATAMODEL_OBJECT_TYPE"));
					dataModelPhysicalEntity.setDataModelFunctionalDomainID(rsConexao.getInt("DATAMODEL_FUNCTIONAL_DOMAIN_ID"));
					dataModelPhysicalEntity.setDataModelFunctionalDomain(rsConexao.getString("DATAMODEL_FUNCTIONAL_DOMAIN") == null ? "" : rsConexao.getString("DATAMODEL_FUNCTIONAL_DOMAIN"));
					dataModelPhysicalEntity.setDataModelScheduleTypeID(rsConexao.getInt("DATAMODEL_SCHEDULE_TYPE_ID"));
					dataModelPhysicalEntity.setDataModelScheduleType(rsConexao.getString("DATAMODEL_SCHEDULE_TYPE") == null ? "" : rsConexao.getString("DATAMODEL_SCHEDULE_TYPE"));
					dataModelPhysicalEntity.setSourceSystemID(rsConexao.getInt("SOURCE_SYSTEM_ID"));
					dataModelPhysicalEntity.setSourceSystem(rsConexao.getString("SOURCE_SYSTEM") == null ? "" : rsConexao.getString("SOURCE_SYSTEM"));
					dataModelPhysicalEntity.setSourcePhysicalEntityID(rsConexao.getInt("SOURCE_PHYSICAL_ENTITY_ID"));
					dataModelPhysicalEntity.setSourcePhysicalEntityName(rsConexao.getString("SOURCE_PHYSICAL_ENTITY_NAME") == null ? "" : rsConexao.getString("SOURCE_PHYSICAL_ENTITY_NAME"));

					dataModelPhysicalEntity.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					dataModelPhysicalEntity.setCreatedBy(rsConexao.getString("CREATED_BY"));
					// Display names fall back to the login when the full name is null or empty, as
					// in getAllJSON.
					dataModelPhysicalEntity.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
					dataModelPhysicalEntity.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					dataModelPhysicalEntity.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					dataModelPhysicalEntity.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
					
					ArrayList<DataModelPhysicalEntityColumn> lstPhysicalEntityColumn = new ArrayList<DataModelPhysicalEntityColumn>();
					
					// Columns are skipped only when disableColumns is the text "true". Absence or
					// any other value loads them.
					if (mapJsonObj.get("disableColumns") == null  || (mapJsonObj.get("disableColumns") != null && !mapJsonObj.get("disableColumns").toString().equals("true"))) {
						strSQL = "SELECT A.PHYSICAL_ENTITY_COLUMN_ID, A.PHYSICAL_ENTITY_ID, A.PHYSICAL_ENTITY_COLUMN_NAME, A.PHYSICAL_ENTITY_COLUMN_ORDER, " +
					             "A.PHYSICAL_ENTITY_COLUMN_DATA_TYPE, A.PHYSICAL_ENTITY_COLUMN_DATA_SIZE, A.PHYSICAL_ENTITY_COLUMN_DATA_SCALE, " +
						         "A.PHYSICAL_ENTITY_COLUMN_NOT_NULL, A.PHYSICAL_ENTITY_COLUMN_AUTO_INCREMENT, A.PHYSICAL_ENTITY_COLUMN_KEY_TYPE, " +
						         "A.PHYSICAL_ENTITY_COLUMN_DEFAULT_VALUE, A.PHYSICAL_ENTITY_COLUMN_CONFIDENTIAL, A.PHYSICAL_ENTITY_COLUMN_SHOW_DIAGRAM, " +
						         "A.RESPONSIBLE_AREA_ID, B.SHDESC RESPONSIBLE_AREA, A.SOURCE_SYSTEM_ID, C.SHDESC SOURCE_SYSTEM, A.SOURCE_SYSTEM_MODULE_ID, D.SHDESC SOURCE_SYSTEM_MODULE, " +
						         "A.PHYSICAL_ENTITY_COLUMN_COMMENTS, A.PHYSICAL_ENTITY_COLUMN_PARTITION, A.PHYSICAL_ENTITY_COLUMN_BUCKET, " +
						         "A.SOURCE_PHYSICAL_ENTITY_ID, E.PHYSICAL_ENTITY_NAME SOURCE_PHYSICAL_ENTITY_NAME, A.SOURCE_PHYSICAL_ENTITY_COLUMN_ID, F.PHYSICAL_ENTITY_COLUMN_NAME SOURCE_PHYSICAL_ENTITY_COLUMN_NAME, " +
					             "A.DATA_CLASSIFICATION_PRIVACY_ID, G.SHDESC DATA_CLASSIFICATION_PRIVACY, A.DATAMODEL_GLOSSARY_TERM_ID, H.SHDESC DATAMODEL_GLOSSARY_TERM, H.GLOSSARY_COMMENTS, " +
					             "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY ";
						
						// For a snapshot, the columns come from the history table and must match
						// both the entity ID and the snapshot's modification time, which is bound
						// as parameter 2 below.
						if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
							// Source entity and source column names are looked up in the current
							// tables even in snapshot mode, so they show today's names.
							strSQL += "FROM JETL_H_DM_PHYSICAL_ENTITY_COLUMN A " +
							          "LEFT OUTER JOIN JETL_R_RESPONSIBLE_AREA B ON A.RESPONSIBLE_AREA_ID = B.RESPONSIBLE_AREA_ID " +
								      "LEFT OUTER JOIN JETL_R_SOURCE_SYSTEM C ON A.SOURCE_SYSTEM_ID = C.SOURCE_SYSTEM_ID " +
							          "LEFT OUTER JOIN JETL_R_SOURCE_SYSTEM_MODULE D ON A.SOURCE_SYSTEM_MODULE_ID = D.SOURCE_SYSTEM_MODULE_ID " +
								      "LEFT OUTER JOIN JETL_T_DM_PHYSICAL_ENTITY E ON A.SOURCE_PHYSICAL_ENTITY_ID = E.PHYSICAL_ENTITY_ID " +
								      "LEFT OUTER JOIN JETL_L_DM_PHYSICAL_ENTITY_COLUMN F ON A.SOURCE_PHYSICAL_ENTITY_COLUMN_ID = F.PHYSICAL_ENTITY_COLUMN_ID " +
								      "LEFT OUTER JOIN JETL_R_DATA_CLASSIFICATION_PRIVACY G ON A.DATA_CLASSIFICATION_PRIVACY_ID = G.DATA_CLASSIFICATION_PRIVACY_ID " +
							          "LEFT OUTER JOIN JETL_R_DM_GLOSSARY_TERM H ON A.DATAMODEL_GLOSSARY_TERM_ID = H.DATAMODEL_GLOSSARY_TERM_ID " +
						              "WHERE A.PHYSICAL_ENTITY_ID = ? AND A.MODIFIED_DATE = ? ";
						} else {
							strSQL += "FROM JETL_L_DM_PHYSICAL_ENTITY_COLUMN A " +
							          "LEFT OUTER JOIN JETL_R_RESPONSIBLE_AREA B ON A.RESPONSIBLE_AREA_ID = B.RESPONSIBLE_AREA_ID " +
								      "LEFT OUTER JOIN JETL_R_SOURCE_SYSTEM C ON A.SOURCE_SYSTEM_ID = C.SOURCE_SYSTEM_ID " +
							          "LEFT OUTER JOIN JETL_R_SOURCE_SYSTEM_MODULE D ON A.SOURCE_SYSTEM_MODULE_ID = D.SOURCE_SYSTEM_MODULE_ID " +
								      "LEFT OUTER JOIN JETL_T_DM_PHYSICAL_ENTITY E ON A.SOURCE_PHYSICAL_ENTITY_ID = E.PHYSICAL_ENTITY_ID " +
									  "LEFT OUTER JOIN JETL_L_DM_PHYSICAL_ENTITY_COLUMN F ON A.SOURCE_PHYSICAL_ENTITY_COLUMN_ID = F.PHYSICAL_ENTITY_COLUMN_ID " +
								      "LEFT OUTER JOIN JETL_R_DATA_CLASSIFICATION_PRIVACY G ON A.DATA_CLASSIFICATION_PRIVACY_ID = G.DATA_CLASSIFICATION_PRIVACY_ID " +
							          "LEFT OUTER JOIN JETL_R_DM_GLOSSARY_TERM H ON A.DATAMODEL_GLOSSARY_TERM_ID = H.DATAMODEL_GLOSSARY_TERM_ID " +
						              "WHERE A.PHYSICAL_ENTITY_ID = ? ";
						}
						
						// A fresh statement per entity, closed at the end of the block.
						PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
						pstmt2.setInt(1, rsConexao.getInt("PHYSICAL_ENTITY_ID"));
						
						if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
							// The second parameter exists only in the history form of the query,
							// so it is bound under the same condition.
							pstmt2.setTimestamp(2, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get("modifiedDate").toString()).getTime()));
						}
						
						ResultSet rsConexao2 = pstmt2.executeQuery();
						
						while (rsConexao2.next()) {
							DataModelPhysicalEntityColumn physicalEntityColumn = new DataModelPhysicalEntityColumn();
							physicalEntityColumn.setPhysicalEntityColumnID(rsConexao2.getInt("PHYSICAL_ENTITY_COLUMN_ID"));
							physicalEntityColumn.setPhysicalEntityID(rsConexao2.getInt("PHYSICAL_ENTITY_ID"));
							physicalEntityColumn.setPhysicalEntityColumnName(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_NAME"));
							physicalEntityColumn.setPhysicalEntityPreviousColumnName(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_NAME"));
							physicalEntityColumn.setPhysicalEntityColumnOrder(rsConexao2.getInt("PHYSICAL_ENTITY_COLUMN_ORDER"));
							// Unlike getAllJSON, data types are returned exactly as stored.
							physicalEntityColumn.setPhysicalEntityColumnDataType(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_DATA_TYPE"));
							physicalEntityColumn.setPhysicalEntityColumnDataSize(rsConexao2.getInt("PHYSICAL_ENTITY_COLUMN_DATA_SIZE"));
							physicalEntityColumn.setPhysicalEntityColumnDataScale(rsConexao2.getInt("PHYSICAL_ENTITY_COLUMN_DATA_SCALE"));
							physicalEntityColumn.setPhysicalEntityColumnNotNull(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_NOT_NULL") != null && !rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_NOT_NULL").equals("") ? rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_NOT_NULL") : "N");
							physicalEntityColumn.setPhysicalEntityColumnAutoIncrement(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_AUTO_INCREMENT") != null && !rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_AUTO_INCREMENT").equals("") ? rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_AUTO_INCREMENT") : "N");
							physicalEntityColumn.setPhysicalEntityColumnKeyType(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_KEY_TYPE"));
							physicalEntityColumn.setPhysicalEntityColumnDefaultValue(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_DEFAULT_VALUE"));
							physicalEntityColumn.setPhysicalEntityColumnConfidential(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_CONFIDENTIAL") != null && !rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_CONFIDENTIAL").equals("") ? rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_CONFIDENTIAL") : "N");
							physicalEntityColumn.setPhysicalEntityColumnShowDiagram(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_SHOW_DIAGRAM") != null && !rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_SHOW_DIAGRAM").equals("") ? rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_SHOW_DIAGRAM") : "N");
							physicalEntityColumn.setResponsibleAreaID(rsConexao2.getInt("RESPONSIBLE_AREA_ID"));
							physicalEntityColumn.setResponsibleArea(rsConexao2.getString("RESPONSIBLE_AREA") == null ? "" : rsConexao2.getString("RESPONSIBLE_AREA"));
							physicalEntityColumn.setSourceSystemID(rsConexao2.getInt("SOURCE_SYSTEM_ID"));
							physicalEntityColumn.setSourceSystem(rsConexao2.getString("SOURCE_SYSTEM") == null ? "" : rsConexao2.getString("SOURCE_SYSTEM"));
							physicalEntityColumn.setSourceSystemModuleID(rsConexao2.getInt("SOURCE_SYSTEM_MODULE_ID"));
							physicalEntityColumn.setSourceSystemModule(rsConexao2.getString("SOURCE_SYSTEM_MODULE") == null ? "" : rsConexao2.getString("SOURCE_SYSTEM_MODULE"));
							physicalEntityColumn.setPhysicalEntityColumnComments(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_COMMENTS"));
							physicalEntityColumn.setPhysicalEntityColumnPartition(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_PARTITION") == null ? "" : rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_PARTITION"));
							physicalEntityColumn.setPhysicalEntityColumnBucket(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_BUCKET") == null ? "" : rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_BUCKET"));
							physicalEntityColumn.setSourcePhysicalEntityID(rsConexao2.getInt("SOURCE_PHYSICAL_ENTITY_ID"));
							physicalEntityColumn.setSourcePhysicalEntityName(rsConexao2.getString("SOURCE_PHYSICAL_ENTITY_NAME") == null ? "" : rsConexao2.getString("SOURCE_PHYSICAL_ENTITY_NAME"));
							physicalEntityColumn.setSourcePhysicalEntityColumnID(rsConexao2.getInt("SOURCE_PHYSICAL_ENTITY_COLUMN_ID"));
							physicalEntityColumn.setSourcePhysicalEntityColumnName(rsConexao2.getString("SOURCE_PHYSICAL_ENTITY_COLUMN_NAME") == null ? "" : rsConexao2.getString("SOURCE_PHYSICAL_ENTITY_COLUMN_NAME"));
							physicalEntityColumn.setDataClassificationPrivacyID(rsConexao2.getInt("DATA_CLASSIFICATION_PRIVACY_ID"));
							physicalEntityColumn.setDataClassificationPrivacy(rsConexao2.getString("DATA_CLASSIFICATION_PRIVACY") == null ? "" : rsConexao2.getString("DATA_CLASSIFICATION_PRIVACY"));
							physicalEntityColumn.setDataModelGlossaryTermID(rsConexao2.getInt("DATAMODEL_GLOSSARY_TERM_ID"));
							physicalEntityColumn.setDataModelGlossaryTerm(rsConexao2.getString("DATAMODEL_GLOSSARY_TERM") == null ? "" : rsConexao2.getString("DATAMODEL_GLOSSARY_TERM"));
							physicalEntityColumn.setDataModelGlossaryComments(rsConexao2.getString("GLOSSARY_COMMENTS") == null ? "" : rsConexao2.getString("GLOSSARY_COMMENTS"));
							physicalEntityColumn.setCreatedDate(rsConexao2.getTimestamp("CREATED_DATE"));
							physicalEntityColumn.setCreatedBy(rsConexao2.getString("CREATED_BY"));
							physicalEntityColumn.setModifiedDate(rsConexao2.getTimestamp("MODIFIED_DATE"));
							physicalEntityColumn.setModifiedBy(rsConexao2.getString("MODIFIED_BY"));
							lstPhysicalEntityColumn.add(physicalEntityColumn);
						}
						
						rsConexao2.close();
						rsConexao2 = null;
						pstmt2.close();
						pstmt2 = null;
					}
					
					dataModelPhysicalEntity.setPhysicalEntityColumn(lstPhysicalEntityColumn);
					
					ArrayList<DataModelPhysicalEntityModel> lstPhysicalEntityModel = new ArrayList<DataModelPhysicalEntityModel>();
					
					// Model links follow the same switch: disablePhysicalModels set to "true"
					// skips them, and modifiedDate selects the history table.
					if (mapJsonObj.get("disablePhysicalModels") == null || (mapJsonObj.get("disablePhysicalModels") != null && !mapJsonObj.get("disablePhysicalModels").toString().equals("true"))) {
						strSQL = "SELECT A.PHYSICAL_ENTITY_ID, A.PHYSICAL_MODEL_ID, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY FROM ";
						
						if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
							strSQL += "JETL_H_DM_PHYSICAL_ENTITY_MODEL A WHERE A.PHYSICAL_ENTITY_ID = ? AND A.MODIFIED_DATE = ?";
						} else {
							strSQL += "JETL_L_DM_PHYSICAL_ENTITY_MODEL A WHERE A.PHYSICAL_ENTITY_ID = ?";
						}
						
						PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
						pstmt2.setInt(1, rsConexao.getInt("PHYSICAL_ENTITY_ID"));
						
						if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
							pstmt2.setTimestamp(2, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get("modifiedDate").toString()).getTime()));
						}
						
						ResultSet rsConexao2 = pstmt2.executeQuery();
						
						while (rsConexao2.next()) {
							DataModelPhysicalEntityModel physicalEntityModel = new DataModelPhysicalEntityModel();
							physicalEntityModel.setPhysicalEntityID(rsConexao2.getInt("PHYSICAL_ENTITY_ID"));
							physicalEntityModel.setPhysicalModelID(rsConexao2.getInt("PHYSICAL_MODEL_ID"));
							physicalEntityModel.setCreatedDate(rsConexao2.getTimestamp("CREATED_DATE"));
							physicalEntityModel.setCreatedBy(rsConexao2.getString("CREATED_BY"));
							physicalEntityModel.setModifiedDate(rsConexao2.getTimestamp("MODIFIED_DATE"));
							physicalEntityModel.setModifiedBy(rsConexao2.getString("MODIFIED_BY"));
							lstPhysicalEntityModel.add(physicalEntityModel);
						}
						
						rsConexao2.close();
						rsConexao2 = null;
						pstmt2.close();
						pstmt2 = null;
					}
					
					// Set even when loading was disabled, so the JSON always has an (empty) array.
					dataModelPhysicalEntity.setPhysicalEntityModel(lstPhysicalEntityModel);
					
					lstDataModelPhysicalEntity.add(dataModelPhysicalEntity);
					countRecords = countRecords + 1;
					
					if (countRecords > maxRecords) {
						break;
					}
				}
				
				// Closes the main result set and statement. The connection is closed by the
				// try-with-resources block.
				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
				
			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
			}
			
			// A caught error yields whatever entities were collected before it, often an empty
			// array.
			String strReturn = gson.toJson(lstDataModelPhysicalEntity);
			
			return strReturn;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	
	/**
	 * Thin wrapper that serializes the live-table introspection. Errors show up in the message
	 * field of the JSON, not as exceptions.
	 */
	public String getColumnsFromConnectionByFilterJSON(LinkedHashMap mapJsonObj) {
		
		DataModelPhysicalEntity dataModelPhysicalEntity = getColumnsFromConnectionByFilter(mapJsonObj);
		
		String strReturn = gson.toJson(dataModelPhysicalEntity);

		return strReturn;
	}
	
	/**
	 * With the flag set, the live table is looked up under its previous name, so a table the
	 * client is renaming is still found. Without it, the map is used as given.
	 */
	public DataModelPhysicalEntity getColumnsFromConnectionByFilter(LinkedHashMap mapJsonObj, boolean blnPhysicalEntityPreviousTableName) {
		
		// Filters a copy of the map by the previous table name, when one is given
		if (blnPhysicalEntityPreviousTableName) {
			// SerializationUtils.clone makes a deep copy through Java serialization, so the
			// caller's map stays untouched. Every value in the map must be serializable.
			LinkedHashMap mapJsonObjPrevious = SerializationUtils.clone(mapJsonObj);
			
			// The raw value is compared with "" without toString, so only an empty String counts
			// as empty here.
			if (mapJsonObjPrevious.get("physicalEntityPreviousTableName") != null && !mapJsonObjPrevious.get("physicalEntityPreviousTableName").equals("")) {
				// Example: physicalEntityTableName "ORDERS_V2" with
				// physicalEntityPreviousTableName "ORDERS" makes the introspection read the live
				// table ORDERS.
				mapJsonObjPrevious.put("physicalEntityTableName", mapJsonObjPrevious.get("physicalEntityPreviousTableName"));
			}
			
			return getColumnsFromConnectionByFilter(mapJsonObjPrevious);
		}
		
		return getColumnsFromConnectionByFilter(mapJsonObj);
	}
    
	/**
	 * Reads the column metadata of a physical entity from the connection given in the filter,
	 * using a query that fits the connection type.
	 */
	public DataModelPhysicalEntity getColumnsFromConnectionByFilter(LinkedHashMap mapJsonObj) {
		// The catch at the end of the method covers only the connection block. Failures before it,
		// such as a missing map key, reach this outer catch and are rethrown to the caller.
		try {
			DataModelPhysicalEntity dataModelPhysicalEntity = new DataModelPhysicalEntity();
			
			// The storage fields start empty. Only the Hive and Impala branch fills them, and
			// getDDL compares them with the requested values to decide whether to emit STORED AS
			// and TBLPROPERTIES.
			dataModelPhysicalEntity.setPhysicalEntityStoredAs("");
			dataModelPhysicalEntity.setPhysicalEntityTableProperties("");
			dataModelPhysicalEntity.setPhysicalEntityExternalManaged("");
			
			// These three keys must be present, even if empty. A missing key throws
			// NullPointerException from toString, which is outside the inner catch and so is
			// rethrown to the caller.
			dataModelPhysicalEntity.setPhysicalEntityDatabase(mapJsonObj.get("physicalEntityDatabase").toString());
			dataModelPhysicalEntity.setPhysicalEntitySchema(mapJsonObj.get("physicalEntitySchema").toString());
			dataModelPhysicalEntity.setPhysicalEntityTableName(mapJsonObj.get("physicalEntityTableName").toString());
			
			LinkedList<DataModelPhysicalEntityColumn> lstDataModelPhysicalEntityColumn = new LinkedList<DataModelPhysicalEntityColumn>();
			// Without a connectionID entry the repository connection 0 is introspected.
			int intConnectionID = 0;
			if(mapJsonObj.get("connectionID") != null && !mapJsonObj.get("connectionID").toString().equals( "") ) {
				intConnectionID = Integer.parseInt(mapJsonObj.get("connectionID").toString());
			}
			
			// Opens the target connection described by the ID, not necessarily the repository.
			try (java.sql.Connection connSQL = jUtils.getConnection(intConnectionID, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE )) {
				
				// The "tipo-conexao" entry of this map selects the query dialect here and in the
				// row mapping below.
				HashMap<String, String> mapDestinyConnection = jUtils.getConnectionMap(intConnectionID, mapConnection, mapConnection.get("homeDir"));
				
				connSQL.setAutoCommit(false);
				
				String strSQL = "";
				PreparedStatement pstmt = null;
				// Hive and Impala are read with describe formatted, whose output rows are parsed
				// section by section further down.
				if( mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA") ) {
					// Each non-empty part is wrapped in backticks by quoteIdentifier. Example:
					// database sales and table orders give describe formatted `sales`.`orders`.
					strSQL = "describe formatted ";
					if(mapJsonObj.get("physicalEntityDatabase") != null && !mapJsonObj.get("physicalEntityDatabase").toString().equals("") ) {
						strSQL +=quoteIdentifier(mapJsonObj.get("physicalEntityDatabase").toString()) +".";					
					}
					if(mapJsonObj.get("physicalEntitySchema") != null && !mapJsonObj.get("physicalEntitySchema").toString().equals("") ) {
						strSQL +=quoteIdentifier(mapJsonObj.get("physicalEntitySchema").toString())+".";						
					}
					if(mapJsonObj.get("physicalEntityTableName") != null && !mapJsonObj.get("physicalEntityTableName").toString().equals("") ) {
						strSQL +=quoteIdentifier(mapJsonObj.get("physicalEntityTableName").toString());						
					}
					
					// The statement has no placeholders, because the names are inlined as quoted
					// identifiers rather than bound.
					pstmt = connSQL.prepareStatement(strSQL);
				} else if( mapDestinyConnection.get("tipo-conexao").equals("TERADATA") ) {
					// The Teradata query builds a full type text in COLUMN_TYPE_TMP from the DBC
					// column type code, then splits it on the positions of "(", "," and ")".
					// Example: "DECIMAL(10,2)" gives DATA_TYPE DECIMAL, length '0', precision
					// "10", scale "2". "VARCHAR(50)" gives length "50" with precision and scale
					// '0'. Nullability becomes YES/NO, columns in an index of type 'K' get 'PK',
					// ISIDENTITY is always 'N', and LOCKING ROW FOR ACCESS requests an access lock
					// for the read.
					strSQL = "LOCKING ROW FOR ACCESS \r\n" + 
							"SELECT DATABASE_NAME, TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION\r\n" + 
							"	, CASE WHEN POSITION('(' IN COLUMN_TYPE_TMP) = 0 THEN COLUMN_TYPE_TMP ELSE SUBSTR(COLUMN_TYPE_TMP,1,POSITION('(' IN COLUMN_TYPE_TMP)-1) END DATA_TYPE\r\n" + 
							"	, CASE WHEN POSITION('(' IN COLUMN_TYPE_TMP) = 0 THEN '0'\r\n" + 
							"	       WHEN CASE WHEN POSITION('(' IN COLUMN_TYPE_TMP) = 0 THEN COLUMN_TYPE_TMP ELSE SUBSTR(COLUMN_TYPE_TMP,1,POSITION('(' IN COLUMN_TYPE_TMP)-1) END IN ('INTEGER','DECIMAL','FLOAT','BYTEINT','SMALLINT','BIGINT','NUMBER') THEN '0'\r\n" + 
							"	       ELSE SUBSTR(COLUMN_TYPE_TMP,POSITION('(' IN COLUMN_TYPE_TMP)+1,POSITION(')' IN COLUMN_TYPE_TMP)-POSITION('(' IN COLUMN_TYPE_TMP)-1) END CHARACTER_MAXIMUM_LENGTH\r\n" + 
							"	, CASE WHEN POSITION('(' IN COLUMN_TYPE_TMP) = 0 THEN '0' \r\n" + 
							"	 	   WHEN CASE WHEN POSITION('(' IN COLUMN_TYPE_TMP) = 0 THEN COLUMN_TYPE_TMP ELSE SUBSTR(COLUMN_TYPE_TMP,1,POSITION('(' IN COLUMN_TYPE_TMP)-1) END NOT IN ('INTEGER','DECIMAL','FLOAT','BYTEINT','SMALLINT','BIGINT','NUMBER') THEN '0' \r\n" + 
							"	 	   ELSE \r\n" + 
							"	 	   		SUBSTR(COLUMN_TYPE_TMP,POSITION('(' IN COLUMN_TYPE_TMP)+1, \r\n" + 
							"	 	   		 	CASE WHEN POSITION(',' IN COLUMN_TYPE_TMP) > 0 THEN POSITION(',' IN COLUMN_TYPE_TMP) ELSE POSITION(')' IN COLUMN_TYPE_TMP) END-POSITION('(' IN COLUMN_TYPE_TMP)-1) \r\n" + 
							"	 	   END NUMERIC_PRECISION \r\n" + 
							"	, CASE WHEN POSITION('(' IN COLUMN_TYPE_TMP) = 0 THEN '0'\r\n" + 
							"	 	   WHEN CASE WHEN POSITION('(' IN COLUMN_TYPE_TMP) = 0 THEN COLUMN_TYPE_TMP ELSE SUBSTR(COLUMN_TYPE_TMP,1,POSITION('(' IN COLUMN_TYPE_TMP)-1) END NOT IN ('INTEGER','DECIMAL','FLOAT','BYTEINT','SMALLINT','BIGINT','NUMBER') THEN '0' \r\n" + 
							"	 	   ELSE \r\n" + 
							"	 	   		CASE WHEN POSITION(',' IN COLUMN_TYPE_TMP) = 0 THEN '0' ELSE SUBSTR(COLUMN_TYPE_TMP,POSITION(',' IN COLUMN_TYPE_TMP)+1,POSITION(')' IN COLUMN_TYPE_TMP)-POSITION(',' IN COLUMN_TYPE_TMP)-1) END \r\n" + 
							"	 	   END NUMERIC_SCALE \r\n" + 
						    "    ,IS_NULLABLE\r\n" +
						    "    ,KEYTYPE	\r\n" + 
							"	, KEYTYPE\r\n" + 
							"	, COLUMN_DEFAULT\r\n" + 
							"	, ISIDENTITY\r\n" +
							"	, COMMENTS\r\n" +
							"	, COLUMN_ENCODING\r\n" +
							"	, COLUMN_TYPE_TMP	\r\n" + 
							"FROM (\r\n" + 
							"	SELECT A.DATABASENAME DATABASE_NAME, A.DATABASENAME TABLE_SCHEMA\r\n" + 
							"	, A.TABLENAME TABLE_NAME\r\n" + 
							"	, A.COLUMNNAME COLUMN_NAME\r\n" + 
							"	, ROW_NUMBER() OVER (ORDER BY A.COLUMNID)  ORDINAL_POSITION\r\n" + 
							"	, CASE A.ColumnType\r\n" + 
							"	    WHEN 'BF' THEN 'BYTE('            || TRIM(A.ColumnLength (FORMAT '-(9)9')) || ')'\r\n" + 
							"	    WHEN 'BV' THEN 'VARBYTE('         || TRIM(A.ColumnLength (FORMAT 'Z(9)9')) || ')'\r\n" + 
							"	    WHEN 'CF' THEN 'CHAR('            || TRIM(A.ColumnLength (FORMAT 'Z(9)9')) || ')'\r\n" + 
							"	    WHEN 'CV' THEN 'VARCHAR('         || TRIM(A.ColumnLength (FORMAT 'Z(9)9')) || ')'\r\n" + 
							"	    WHEN 'D ' THEN 'DECIMAL('         || TRIM(A.DecimalTotalDigits (FORMAT '-(9)9')) || ','\r\n" + 
							"	                                      || TRIM(A.DecimalFractionalDigits (FORMAT '-(9)9')) || ')'\r\n" + 
							"	    WHEN 'DA' THEN 'DATE'\r\n" + 
							"	    WHEN 'F ' THEN 'FLOAT'\r\n" + 
							"	    WHEN 'I1' THEN 'BYTEINT'\r\n" + 
							"	    WHEN 'I2' THEN 'SMALLINT'\r\n" + 
							"	    WHEN 'I8' THEN 'BIGINT'\r\n" + 
							"	    WHEN 'I ' THEN 'INTEGER'\r\n" + 
							"	    WHEN 'AT' THEN 'TIME('            || TRIM(A.DecimalFractionalDigits (FORMAT '-(9)9')) || ')'\r\n" + 
							"	    WHEN 'TS' THEN 'TIMESTAMP('       || TRIM(A.DecimalFractionalDigits (FORMAT '-(9)9')) || ')'\r\n" + 
							"	    WHEN 'TZ' THEN 'TIME('            || TRIM(A.DecimalFractionalDigits (FORMAT '-(9)9')) || ')' || ' WITH TIME ZONE'\r\n" + 
							"	    WHEN 'SZ' THEN 'TIMESTAMP('       || TRIM(A.DecimalFractionalDigits (FORMAT '-(9)9')) || ')' || ' WITH TIME ZONE'\r\n" + 
							"	    WHEN 'YR' THEN 'INTERVAL YEAR('   || TRIM(A.DecimalTotalDigits (FORMAT '-(9)9')) || ')'\r\n" + 
							"	    WHEN 'YM' THEN 'INTERVAL YEAR('   || TRIM(A.DecimalTotalDigits (FORMAT '-(9)9')) || ')'      || ' TO MONTH'\r\n" + 
							"	    WHEN 'MO' THEN 'INTERVAL MONTH('  || TRIM(A.DecimalTotalDigits (FORMAT '-(9)9')) || ')'\r\n" + 
							"	    WHEN 'DY' THEN 'INTERVAL DAY('    || TRIM(A.DecimalTotalDigits (FORMAT '-(9)9')) || ')'\r\n" + 
							"	    WHEN 'DH' THEN 'INTERVAL DAY('    || TRIM(A.DecimalTotalDigits (FORMAT '-(9)9')) || ')'      || ' TO HOUR'\r\n" + 
							"	    WHEN 'DM' THEN 'INTERVAL DAY('    || TRIM(A.DecimalTotalDigits (FORMAT '-(9)9')) || ')'      || ' TO MINUTE'\r\n" + 
							"	    WHEN 'DS' THEN 'INTERVAL DAY('    || TRIM(A.DecimalTotalDigits (FORMAT '-(9)9')) || ')'      || ' TO SECOND('\r\n" + 
							"	                                      || TRIM(A.DecimalFractionalDigits (FORMAT '-(9)9')) || ')'\r\n" + 
							"	    WHEN 'HR' THEN 'INTERVAL HOUR('   || TRIM(A.DecimalTotalDigits (FORMAT '-(9)9')) || ')'\r\n" + 
							"	    WHEN 'HM' THEN 'INTERVAL HOUR('   || TRIM(A.DecimalTotalDigits (FORMAT '-(9)9')) || ')'      || ' TO MINUTE'\r\n" + 
							"	    WHEN 'HS' THEN 'INTERVAL HOUR('   || TRIM(A.DecimalTotalDigits (FORMAT '-(9)9')) || ')'      || ' TO SECOND('\r\n" + 
							"	                                      || TRIM(A.DecimalFractionalDigits (FORMAT '-(9)9')) || ')'\r\n" + 
							"	    WHEN 'MI' THEN 'INTERVAL MINUTE(' || TRIM(A.DecimalTotalDigits (FORMAT '-(9)9')) || ')'\r\n" + 
							"	    WHEN 'MS' THEN 'INTERVAL MINUTE(' || TRIM(A.DecimalTotalDigits (FORMAT '-(9)9')) || ')'      || ' TO SECOND('\r\n" + 
							"	                                      || TRIM(A.DecimalFractionalDigits (FORMAT '-(9)9')) || ')'\r\n" + 
							"	    WHEN 'SC' THEN 'INTERVAL SECOND(' || TRIM(A.DecimalTotalDigits (FORMAT '-(9)9')) || ',' \r\n" + 
							"	                                      || TRIM(A.DecimalFractionalDigits (FORMAT '-(9)9')) || ')'\r\n" + 
							"	    WHEN 'BO' THEN 'BLOB('            || TRIM(A.ColumnLength (FORMAT 'Z(9)9')) || ')'\r\n" + 
							"	    WHEN 'CO' THEN 'CLOB('            || TRIM(A.ColumnLength (FORMAT 'Z(9)9')) || ')'\r\n" + 
							"	    WHEN 'PD' THEN 'PERIOD(DATE)'     \r\n" + 
							"	    WHEN 'PM' THEN 'PERIOD(TIMESTAMP('|| TRIM(A.DecimalFractionalDigits (FORMAT '-(9)9')) || ')' || ' WITH TIME ZONE)'\r\n" + 
							"	    WHEN 'PS' THEN 'PERIOD(TIMESTAMP('|| TRIM(A.DecimalFractionalDigits (FORMAT '-(9)9')) || '))'\r\n" + 
							"	    WHEN 'PT' THEN 'PERIOD(TIME('     || TRIM(A.DecimalFractionalDigits (FORMAT '-(9)9')) || '))'\r\n" + 
							"	    WHEN 'PZ' THEN 'PERIOD(TIME('     || TRIM(A.DecimalFractionalDigits (FORMAT '-(9)9')) || ')' || ' WITH TIME ZONE)'\r\n" + 
							"	    WHEN 'UT' THEN COALESCE(A.ColumnUDTName,  '<Unknown> ' || A.ColumnType)\r\n" + 
							"	    WHEN '++' THEN 'TD_ANYTYPE'\r\n" + 
							"	    WHEN 'N'  THEN 'NUMBER('          || CASE WHEN A.DecimalTotalDigits = -128 THEN '*' ELSE TRIM(A.DecimalTotalDigits (FORMAT '-(9)9')) END\r\n" + 
							"	                                      || CASE WHEN A.DecimalFractionalDigits IN (0, -128) THEN '' ELSE ',' || TRIM(A.DecimalFractionalDigits (FORMAT '-(9)9')) END\r\n" + 
							"	                                      || ')'\r\n" + 
							"	    WHEN 'A1' THEN COALESCE('SYSUDTLIB.' || A.ColumnUDTName,  '<Unknown> ' || A.ColumnType)\r\n" + 
							"	    WHEN 'AN' THEN COALESCE('SYSUDTLIB.' || A.ColumnUDTName,  '<Unknown> ' || A.ColumnType)	\r\n" + 
							"	    WHEN 'JN' THEN 'JSON('            || TRIM(A.ColumnLength (FORMAT 'Z(9)9')) || ')'\r\n" + 
							"	    WHEN 'VA' THEN 'TD_VALIST'\r\n" + 
							"	    WHEN 'XM' THEN 'XML'\r\n" + 
							"	    ELSE '<Unknown> ' || ColumnType\r\n" + 
							"	  END COLUMN_TYPE_TMP\r\n" +
							"	  , CASE\r\n" + 
							"	        WHEN A.ColumnType IN ('CV', 'CF', 'CO') \r\n" + 
							"	        THEN CASE CharType \r\n" + 
							"	                WHEN 1 THEN ' CHARACTER SET LATIN'\r\n" + 
							"	                WHEN 2 THEN ' CHARACTER SET UNICODE'\r\n" + 
							"	                WHEN 3 THEN ' CHARACTER SET KANJISJIS'\r\n" + 
							"	                WHEN 4 THEN ' CHARACTER SET GRAPHIC'\r\n" + 
							"	                WHEN 5 THEN ' CHARACTER SET KANJI1'\r\n" + 
							"	                ELSE ''\r\n" + 
							"	             END\r\n" + 
							"	         ELSE ''\r\n" + 
							"	      END COLUMN_ENCODING\r\n" + 
							"	, CASE A.Nullable WHEN 'Y' then 'YES' ELSE 'NO' END IS_NULLABLE\r\n" +
							"	, CASE WHEN B.COLUMNNAME IS NOT NULL THEN 'PK' ELSE '' END AS KEYTYPE\r\n" +
							"	, A.DefaultValue COLUMN_DEFAULT\r\n" +
							"	, 'N' ISIDENTITY\r\n" +
							"	, A.COMMENTSTRING COMMENTS	\r\n" +
							"	FROM DBC.COLUMNSV A \r\n" +
							"	LEFT OUTER JOIN DBC.INDICESV B ON A.DatabaseName = B.DATABASENAME AND A.TableName = B.TABLENAME AND A.COLUMNNAME = B.COLUMNNAME AND B.INDEXTYPE = 'K'\r\n" +
							"	WHERE A.DatabaseName = ? AND A.TABLENAME = ? \r\n" + 
							") C	" ;
					
					// The query expects the database at position 1 and the table at position 2.
					// Both must be non-empty to have every parameter bound.
					pstmt = connSQL.prepareStatement(strSQL);
					if(mapJsonObj.get("physicalEntityDatabase") != null && !mapJsonObj.get("physicalEntityDatabase").toString().equals("") ) {
						pstmt.setString(1,mapJsonObj.get("physicalEntityDatabase").toString());
					}
					if(mapJsonObj.get("physicalEntityTableName") != null && !mapJsonObj.get("physicalEntityTableName").toString().equals("") ) {
						pstmt.setString(2,mapJsonObj.get("physicalEntityTableName").toString());
					}
					
				} else if ( !mapDestinyConnection.get("tipo-conexao").equals("ORACLE") ) {
					 // Every type that is not Hive, Impala, Teradata or Oracle reads
					 // INFORMATION_SCHEMA.COLUMNS, with per-type pieces added below.
					 strSQL = "";
					 if ( mapDestinyConnection.get("tipo-conexao").equals("MYSQL") ||
							 mapDestinyConnection.get("tipo-conexao").equals("MARIADB") ||
							 mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") ||
							 mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL") ||
							 mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")
							 ) {
						 // These types report the value compared with physicalEntityDatabase
						 // through TABLE_SCHEMA. The remaining types report it through
						 // TABLE_CATALOG.
						 strSQL += "SELECT c.TABLE_SCHEMA DATABASE_NAME ";
					 } else {
						 strSQL += "SELECT c.TABLE_CATALOG DATABASE_NAME ";
					 }
					 strSQL += ", c.TABLE_SCHEMA, c.TABLE_NAME, ";
					strSQL += "c.COLUMN_NAME, C.ORDINAL_POSITION,";				
					
					// The PostgreSQL family reports long type names. 'character varying' becomes
					// VARCHAR so that the CHAR/VARCHAR length handling in getDDL applies, and
					// 'character large object' becomes LONGBLOB.
					if ( mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") || 
							mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL") ||
							mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")
							) {
						strSQL += "CASE WHEN c.DATA_TYPE = 'character varying' THEN 'VARCHAR' ";
						strSQL += "		WHEN c.DATA_TYPE = 'character large object' THEN 'LONGBLOB' ";
						strSQL += "ELSE c.DATA_TYPE END DATA_TYPE, ";
					
					} else {
						 strSQL += "c.DATA_TYPE, ";
					}
					// Length, precision, scale and nullability come straight from
					// INFORMATION_SCHEMA. KeyType is 'PK' when the column appears in the
					// primary-key subquery joined below.
					strSQL += "c.character_maximum_length, c.numeric_precision, c.numeric_scale, c.is_nullable\r\n" + 
							 "             ,CASE WHEN pk.COLUMN_NAME IS NOT NULL THEN 'PK' ELSE '' END AS KeyType \r\n";
			
					
					// For these types, a default stored as the text 'NULL' is reported as an empty
					// string.
					if ( mapDestinyConnection.get("tipo-conexao").equals("MYSQL") ||
							 mapDestinyConnection.get("tipo-conexao").equals("MARIADB") ||
							 mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") ||						 
							 mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL") ||
							 mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")
						 ) {
						strSQL += ",case when c.Column_default = 'NULL' THEN '' ELSE c.Column_default END COLUMN_DEFAULT ";
					} else {
						strSQL += ",c.Column_default ";
					}
					
					// Every type that reaches this query needs an ISIDENTITY and a COMMENTS
					// column, because the row mapping reads both.
					if ( mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") ||
							 mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER")
						 ) {
						// SQL Server and Synapse read identity through COLUMNPROPERTY and the
						// comment from the MS_Description extended property joined further down.
						strSQL += "				,CASE WHEN COLUMNPROPERTY( OBJECT_ID(c.TABLE_NAME), C.COLUMN_NAME,'ISIdentity') =1 then 'Y' ELSE 'N' end ISIDENTITY ";
						strSQL += "				,prop.value AS COMMENTS \r\n";
					} else {
						
						if ( mapDestinyConnection.get("tipo-conexao").equals("MYSQL") ||
								 mapDestinyConnection.get("tipo-conexao").equals("MARIADB")
							 ) {
							// MySQL and MariaDB flag auto_increment through the EXTRA column and
							// read the native column comment.
							strSQL += "				,CASE WHEN EXTRA like '%auto_increment%' then 'Y' else 'N' end ISIDENTITY ";
							strSQL += "				,C.COLUMN_COMMENT COMMENTS \r\n";
						} else if ( mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") ||
								mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")
							) {
							// PostgreSQL reports identity columns directly. The comment comes from
							// pg_description, joined below.
							strSQL += "				,CASE WHEN c.IS_IDENTITY = 'YES' THEN 'Y' ELSE 'N' end ISIDENTITY ";
							strSQL += "				,pgd.description \"COMMENTS\" \r\n";
						} else if ( mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")
								) {
							// Redshift has no identity flag in this view, so a default whose text
							// contains "identity" marks the column.
							strSQL += "				,CASE WHEN c.column_default like '%identity%' THEN 'Y' ELSE 'N' end ISIDENTITY ";
							strSQL += "				,pgd.description \"COMMENTS\" \r\n";
						}
					}					
						
					// The pk subquery pairs primary-key constraints with their key columns. The
					// left join on catalog, schema, table and column marks each primary-key column
					// without dropping the others.
					strSQL += "FROM INFORMATION_SCHEMA.COLUMNS c\r\n" + 
							"LEFT JOIN (\r\n" + 
							"            SELECT ku.TABLE_CATALOG,ku.TABLE_SCHEMA,ku.TABLE_NAME,ku.COLUMN_NAME\r\n" + 
							"            FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS AS tc\r\n" + 
							"            INNER JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE AS ku\r\n" + 
							"                ON tc.CONSTRAINT_TYPE = 'PRIMARY KEY' \r\n" + 
							"                AND tc.CONSTRAINT_NAME = ku.CONSTRAINT_NAME\r\n" +
							"				   AND tc.TABLE_NAME = ku.TABLE_NAME\r\n" +
							"                AND tc.TABLE_SCHEMA = ku.TABLE_SCHEMA\r\n" + 
							"                AND tc.CONSTRAINT_SCHEMA = ku.CONSTRAINT_SCHEMA\r\n" + 
							"         )   pk \r\n" + 
							"ON  c.TABLE_CATALOG = pk.TABLE_CATALOG\r\n" + 
							"            AND c.TABLE_SCHEMA = pk.TABLE_SCHEMA\r\n" + 
							"            AND c.TABLE_NAME = pk.TABLE_NAME\r\n" + 
							"            AND c.COLUMN_NAME = pk.COLUMN_NAME\r\n";
							
					
					
					// The extended-property join matches the column by object ID and column ID,
					// and only properties named MS_Description.
					if ( mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") 
							|| mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER") 
					  ) {
						strSQL += "LEFT JOIN sys.columns AS sc ON sc.object_id = object_id(C.table_schema + '.' + C.table_name)\r\n"
									+ "    AND sc.NAME = C.COLUMN_NAME\r\n"
									+ "LEFT JOIN sys.extended_properties prop ON prop.major_id = sc.object_id\r\n"
									+ "    AND prop.minor_id = sc.column_id\r\n"
									+ "    AND prop.NAME = 'MS_Description' ";
					} else {
						if ( mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") ||
								mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL") ||
								mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")
								) {
							// Column comments in the PostgreSQL family are found by table relid
							// and by objsubid equal to the column's ordinal position.
							strSQL += "LEFT JOIN pg_catalog.pg_statio_all_tables st ON st.schemaname = c.table_schema AND st.relname = c.table_name \r\n" + 
									  "LEFT JOIN pg_catalog.pg_description pgd ON pgd.objoid = st.relid AND pgd.objsubid = c.ordinal_position \r\n ";
						}
					}
					
					strSQL += " WHERE 1=1 ";
					
					// The same two-pass scheme as getByFilterJSON: clauses are added in map key
					// order, and the binding loop below must follow the same conditions.
					for( Object strKeyJson : mapJsonObj.keySet() ) {
						if(mapJsonObj.get(strKeyJson) !=null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
							if (strKeyJson.toString().equals("physicalEntityDatabase") ) {
								// For MySQL and MariaDB the database name is matched against
								// TABLE_SCHEMA. For the others it is matched against
								// TABLE_CATALOG.
								if ( mapDestinyConnection.get("tipo-conexao").equals("MYSQL") ||
										 mapDestinyConnection.get("tipo-conexao").equals("MARIADB")
									 ) {
									strSQL += " AND C.TABLE_SCHEMA = ?";								
								} else {
									strSQL += " AND C.TABLE_CATALOG = ?";
								}
							} else if(strKeyJson.toString().equals("physicalEntitySchema")) {
								// The schema filter always uses TABLE_SCHEMA. For MySQL or
								// MariaDB, passing both database and schema adds two conditions on
								// that one column.
								strSQL += " AND  C.TABLE_SCHEMA = ?";
							} else if(strKeyJson.toString().equals("physicalEntityTableName")) {
								strSQL += " AND C.TABLE_NAME = ?";
							}
						}
					}
					
					// Ordering by ordinal position makes the rows arrive in column order.
					strSQL += " ORDER BY c.TABLE_SCHEMA,c.TABLE_NAME, c.ORDINAL_POSITION ";
					
					pstmt = connSQL.prepareStatement(strSQL);
					// Placeholder position advanced once for every clause added above.
					int countParameters = 1;
					for( Object strKeyJson : mapJsonObj.keySet() ) {
					if(mapJsonObj.get(strKeyJson) !=null && !mapJsonObj.get(strKeyJson).toString().equals("")) {	
						if (strKeyJson.toString().equals("physicalEntityDatabase") ) {					
							pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString() );
							countParameters++;
						} else if(strKeyJson.toString().equals("physicalEntitySchema")) {
							pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString() );
							countParameters++;
						} else if(strKeyJson.toString().equals("physicalEntityTableName")) {
							pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString() );
							countParameters++;
						}
					  }
				    }
					
				} else {
					// Oracle reads all_tab_columns, where the owner plays the role of database and
					// schema. TIMESTAMP(6) is shortened to TIMESTAMP. DATA_LENGTH counts as the
					// character length only when there is no numeric precision. A column is 'PK'
					// only when its primary-key constraint is ENABLED, and identity comes from
					// IDENTITY_COLUMN.
					strSQL = "SELECT \r\n" + 
							"	A.OWNER DATABASE_NAME, A.OWNER TABLE_SCHEMA, A.TABLE_NAME, A.COLUMN_NAME, A.COLUMN_ID ORDINAL_POSITION \r\n" +
							" , CASE WHEN A.DATA_TYPE = 'TIMESTAMP(6)' THEN 'TIMESTAMP' ELSE A.DATA_TYPE END DATA_TYPE\r\n" + 
							"	, CASE WHEN A.DATA_PRECISION IS NULL THEN A.DATA_LENGTH ELSE NULL END CHARACTER_MAXIMUM_LENGTH\r\n" + 
							"	, A.DATA_PRECISION NUMERIC_PRECISION\r\n" + 
							"	, A.DATA_SCALE NUMERIC_SCALE\r\n" + 
							"	, CASE WHEN A.NULLABLE = 'Y' THEN 'YES' ELSE 'NO' END IS_NULLABLE\r\n" + 
							"	, CASE WHEN NVL(B.STATUS,'') = 'ENABLED' THEN 'PK' ELSE '' END KEYTYPE\r\n" +
							"	, A.DATA_DEFAULT COLUMN_DEFAULT\r\n" +
							"	, CASE WHEN A.IDENTITY_COLUMN = 'YES' THEN 'Y' ELSE 'N' END ISIDENTITY\r\n" +
							"	, C.COMMENTS	\r\n" +
							"FROM all_tab_columns A\r\n" +
							"LEFT OUTER JOIN (SELECT cols.table_name, cols.column_name, cols.position, cons.status, cons.owner\r\n" +
							"					FROM all_constraints cons, all_cons_columns cols\r\n" +
							"					WHERE cons.constraint_type = 'P'\r\n" +
							"					AND cons.constraint_name = cols.constraint_name\r\n" +
							"					AND cons.owner = cols.owner\r\n" +
							"					) B ON A.OWNER = B.OWNER AND A.TABLE_NAME = B.TABLE_NAME AND A.COLUMN_NAME = B.COLUMN_NAME\r\n" +
							"LEFT OUTER JOIN ALL_COL_COMMENTS c ON A.OWNER = C.OWNER AND A.TABLE_NAME = C.TABLE_NAME AND A.COLUMN_NAME = C.COLUMN_NAME 					\r\n" +
							"WHERE A.OWNER = ? AND A.TABLE_NAME = ?";
					
					
					
					// Oracle binds the schema as owner at position 1 and the table at position 2.
					// physicalEntityDatabase is not used for this type.
					pstmt = connSQL.prepareStatement(strSQL);
					if(mapJsonObj.get("physicalEntitySchema") != null && !mapJsonObj.get("physicalEntitySchema").toString().equals("") ) {
						pstmt.setString(1,mapJsonObj.get("physicalEntitySchema").toString());
					}
					if(mapJsonObj.get("physicalEntityTableName") != null && !mapJsonObj.get("physicalEntityTableName").toString().equals("") ) {
						pstmt.setString(2,mapJsonObj.get("physicalEntityTableName").toString());
					}
				}
				
				java.sql.ResultSet rsConexao = pstmt.executeQuery();
				// In the Hive and Impala parse, countColumnOrder is both the next column ordinal
				// and a marker, 0 meaning the blank line after the header has not been seen yet.
				int countColumnOrder  = 0;
				// Section state for the describe output: -1 outside any section, 0 regular
				// columns, 1 partition information, 2 detailed table information, 3 storage
				// information.
				int describeTypeInfo = -1;
				while( rsConexao.next() ) {
					
					DataModelPhysicalEntityColumn physicalEntityColumn = new DataModelPhysicalEntityColumn();
					// Introspected columns are not repository rows yet, so both IDs are 0.
					physicalEntityColumn.setPhysicalEntityColumnID(0);
					physicalEntityColumn.setPhysicalEntityID(0);
					if( mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA") ) {
						// Walks the sections of the "describe formatted" output; rows that only carry section or table information are skipped
						logger.info("Hive - " + rsConexao.getString("COL_NAME"));
						
						// The header text is compared with its exact trailing padding, so the
						// header row must match that padded form exactly.
						if(describeTypeInfo == -1 && rsConexao.getString("COL_NAME").equals("# col_name            ")) {
							describeTypeInfo = 0;
							countColumnOrder = 0;
							continue;
						}
						else if( describeTypeInfo == 0 
									&& countColumnOrder == 0 
									&& rsConexao.getString("COL_NAME").equals("") 
								) {
									// The first blank name after the header is skipped, and the
									// ordinal starts at 1.
									countColumnOrder = 1;
									continue;
						}
						else if( describeTypeInfo == 0 
									&& countColumnOrder > 0 
									&& rsConexao.getString("COL_NAME").equals("") 
								) {
									// A second blank name closes the column section. The ordinal
									// is kept, so partition columns continue the numbering.
									describeTypeInfo = -1;
									continue;
						}
						else if( describeTypeInfo == -1
								&& rsConexao.getString("COL_NAME").equals("# Partition Information")
								) {
							// Partition rows that follow are flagged as partition columns.
							// Example: three regular columns and one partition column get orders
							// 1, 2, 3 and 4.
							describeTypeInfo = 1;
							continue;
						}
						else if(describeTypeInfo == 1 
									&&  ( rsConexao.getString("COL_NAME").equals("# col_name            ") 
											|| rsConexao.getString("COL_NAME").equals("# col_name") 
											|| rsConexao.getString("COL_NAME").equals("") )
								) {
							// Header and blank rows inside the partition section carry no column.
							continue;
						}
						else if(rsConexao.getString("COL_NAME").equals("# Detailed Table Information") ) {		
							// Switches to the detailed section, whose rows only feed table-level
							// fields.
							describeTypeInfo = 2;
							continue;
						}
						else if(describeTypeInfo == 2 && rsConexao.getString("COL_NAME").equals("Table Type:         ") ) {
							
							// The table type is read from the DATA_TYPE column of that row and
							// trimmed. getDDL checks this field for "EXTERNAL" when it builds a
							// CREATE.
							dataModelPhysicalEntity.setPhysicalEntityExternalManaged(rsConexao.getString("COL_NAME") == null ? "" : rsConexao.getString("DATA_TYPE").trim());
							continue;
						}
						else if(describeTypeInfo == 2 && rsConexao.getString("DATA_TYPE") != null && rsConexao.getString("DATA_TYPE").equals("parquet.compression ") ) {
							
							// Appends the property as a 'key'='value' line, with a newline before
							// it. Starting from the empty default, SNAPPY gives
							// "\n'parquet.compression'='SNAPPY'".
							dataModelPhysicalEntity.setPhysicalEntityTableProperties(
									(dataModelPhysicalEntity.getPhysicalEntityTableProperties() == null ? "" : 
										dataModelPhysicalEntity.getPhysicalEntityTableProperties() + "\n")
									+ (rsConexao.getString("COMMENT") == null ? "" : "'" + rsConexao.getString("DATA_TYPE").trim() +"'='" + rsConexao.getString("COMMENT").trim() + "'"	)
									
									);
							continue;
						}
						
						else if(rsConexao.getString("COL_NAME").equals("# Storage Information")) {
							// The storage section provides the format, the bucket count and the
							// bucket columns.
							describeTypeInfo = 3;
							continue;
						}
						else if(describeTypeInfo == 3 && rsConexao.getString("COL_NAME").equals("OutputFormat:       ")) {
							// Only these two output formats are recognized. Any other format
							// leaves physicalEntityStoredAs empty.
							if( rsConexao.getString("DATA_TYPE") != null && rsConexao.getString("DATA_TYPE").equals("org.apache.hadoop.hive.ql.io.parquet.MapredParquetOutputFormat") ) {
								dataModelPhysicalEntity.setPhysicalEntityStoredAs("PARQUET");
							} else if(rsConexao.getString("DATA_TYPE") != null && rsConexao.getString("DATA_TYPE").equals("org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat")){
								dataModelPhysicalEntity.setPhysicalEntityStoredAs("TEXT");
							}
							continue;
						}
						else if(describeTypeInfo == 3 && rsConexao.getString("COL_NAME").equals("Num Buckets:        ")) {
							
							// A non-empty value is trimmed and parsed as the bucket count. A
							// non-numeric value throws and ends the read through the inner catch.
							if( rsConexao.getString("DATA_TYPE") != null && !rsConexao.getString("DATA_TYPE").equals("")) {
								dataModelPhysicalEntity.setPhysicalEntityNumBuckets(Integer.parseInt(rsConexao.getString("DATA_TYPE").trim()));
							} else if(rsConexao.getString("DATA_TYPE") != null && rsConexao.getString("DATA_TYPE").equals("org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat")){
								dataModelPhysicalEntity.setPhysicalEntityStoredAs("TEXT");
							}
							continue;
						}
						else if(describeTypeInfo == 3 && rsConexao.getString("COL_NAME").equals("Bucket Columns:     ")) {
							
							// Bracket-only "[]" and empty values mean no bucket columns.
							String strPhysicalEntityColumnBucketTmp = (rsConexao.getString("DATA_TYPE") != null 
									&& !rsConexao.getString("DATA_TYPE").equals("")
									&& !rsConexao.getString("DATA_TYPE").trim().equals("[]")
													? rsConexao.getString("DATA_TYPE").trim() : "");
							
							if(strPhysicalEntityColumnBucketTmp != null && !strPhysicalEntityColumnBucketTmp.equals("")) {
								
								String[] arrPhysicalEntityColumnBucketTmp = strPhysicalEntityColumnBucketTmp.split(",");
								
								for(String strColumnBucketTmp : arrPhysicalEntityColumnBucketTmp ) {
									// Each comma-separated piece has its first and last character
									// removed before it is compared with column names.
									strColumnBucketTmp = strColumnBucketTmp.substring(1,strColumnBucketTmp.length()-1);
									
									// Flags the matching column already collected. This works
									// because the storage section comes after the column rows in
									// the output. The first exact, case-sensitive match wins.
									for(DataModelPhysicalEntityColumn dataModelPhysicalEntityColumnTmp : lstDataModelPhysicalEntityColumn ) {
										
										if( dataModelPhysicalEntityColumnTmp.getPhysicalEntityColumnName().equals(strColumnBucketTmp) ) {
											dataModelPhysicalEntityColumnTmp.setPhysicalEntityColumnBucket("Y");
											break;
										}
									}
								}
					
							}
							continue;
						}
						
						else if((describeTypeInfo == 2 || describeTypeInfo == 3 ) ) {
							continue;
						}
						else if( ( countColumnOrder > 0 || (describeTypeInfo == -1 && rsConexao.getString("COL_NAME").indexOf("#")== -1) )) {
							
							if(describeTypeInfo == -1 && rsConexao.getString("COL_NAME").indexOf("#")== -1) {
								describeTypeInfo =0;
								countColumnOrder = 1;
							}
							
							physicalEntityColumn.setPhysicalEntityColumnName(rsConexao.getString("COL_NAME").trim());
							physicalEntityColumn.setPhysicalEntityPreviousColumnName(rsConexao.getString("COL_NAME").trim());
							physicalEntityColumn.setPhysicalEntityColumnOrder(countColumnOrder);
							countColumnOrder++;
							// The full type text is kept, so a Hive varchar(20) becomes
							// VARCHAR(20), and size and scale stay 0.
							physicalEntityColumn.setPhysicalEntityColumnDataType(rsConexao.getString("DATA_TYPE").toUpperCase().trim());
							physicalEntityColumn.setPhysicalEntityColumnDataSize(0);
							physicalEntityColumn.setPhysicalEntityColumnDataScale(0);
							physicalEntityColumn.setPhysicalEntityColumnNotNull("N");
							physicalEntityColumn.setPhysicalEntityColumnAutoIncrement("N");
							physicalEntityColumn.setPhysicalEntityColumnKeyType("");
							physicalEntityColumn.setPhysicalEntityColumnDefaultValue("");
							physicalEntityColumn.setPhysicalEntityColumnComments( rsConexao.getString("COMMENT") == null ? "" : rsConexao.getString("COMMENT").trim());
							// Rows reached while the partition section is active are partition
							// columns. Bucket flags are set later by the storage section.
							if(describeTypeInfo == 1) {
								physicalEntityColumn.setPhysicalEntityColumnPartition("Y");
							} else {
								physicalEntityColumn.setPhysicalEntityColumnPartition("N");
							}
							physicalEntityColumn.setPhysicalEntityColumnBucket("N");
							
						}
						
					} else {
						
						// Every non-Hive query exposes the same column aliases, so one mapping
						// serves Teradata, Oracle and the INFORMATION_SCHEMA types.
						physicalEntityColumn.setPhysicalEntityColumnName(rsConexao.getString("COLUMN_NAME").trim());
						physicalEntityColumn.setPhysicalEntityPreviousColumnName(rsConexao.getString("COLUMN_NAME").trim());
						physicalEntityColumn.setPhysicalEntityColumnOrder(rsConexao.getInt("ORDINAL_POSITION"));
						// Types are upper-cased and trimmed, and the PostgreSQL name TIMESTAMP
						// WITHOUT TIME ZONE becomes TIMESTAMP.
						physicalEntityColumn.setPhysicalEntityColumnDataType( rsConexao.getString("DATA_TYPE").toUpperCase().trim().replace("TIMESTAMP WITHOUT TIME ZONE", "TIMESTAMP")  );
						
				    	// A MySQL longblob gets size -1, and its scale is left unset.
				    	if(rsConexao.getString("DATA_TYPE").equals("longblob")) {
				    		physicalEntityColumn.setPhysicalEntityColumnDataSize(-1);
				    	} else {
					    	
					    	// Size is the character length when it is present and not "0".
					    	// Otherwise it is the numeric precision, unless that is null or "*",
					    	// which gives -1. Examples: VARCHAR(50) gives 50, a Teradata
					    	// DECIMAL(10,2) gives 10, and a Teradata NUMBER(*) gives -1.
					    	physicalEntityColumn.setPhysicalEntityColumnDataSize(
					    			( rsConexao.getString("CHARACTER_MAXIMUM_LENGTH") != null
					    				&& !rsConexao.getString("CHARACTER_MAXIMUM_LENGTH").equals("")
					    				&& !rsConexao.getString("CHARACTER_MAXIMUM_LENGTH").equals("0")
					    					? rsConexao.getInt("CHARACTER_MAXIMUM_LENGTH") 					    			
					    						: (rsConexao.getString("NUMERIC_PRECISION") != null && !rsConexao.getString("NUMERIC_PRECISION").trim().equals("*") 
					    								? rsConexao.getInt("NUMERIC_PRECISION") :  -1 )						    	
					    			) );
					    	
					    	// A null scale becomes -1. getDDL treats a live scale of -1 as equal
					    	// to a requested scale of 0.
					    	physicalEntityColumn.setPhysicalEntityColumnDataScale (rsConexao.getString("NUMERIC_SCALE") != null ? rsConexao.getInt("NUMERIC_SCALE") : -1 );
							  
				    	}
					    
				    	// The flag is inverted: IS_NULLABLE "YES" means NotNull "N", and any other
				    	// value means "Y".
				    	physicalEntityColumn.setPhysicalEntityColumnNotNull( rsConexao.getString("IS_NULLABLE").equals("YES") ? "N" : "Y"  );
						
						// Stored as the query produced it, 'Y' or 'N'.
						physicalEntityColumn.setPhysicalEntityColumnAutoIncrement(rsConexao.getString("ISIDENTITY"));
						physicalEntityColumn.setPhysicalEntityColumnKeyType( rsConexao.getString("KEYTYPE") == null ? "" : rsConexao.getString("KEYTYPE"));
						physicalEntityColumn.setPhysicalEntityColumnDefaultValue(rsConexao.getString("COLUMN_DEFAULT") == null ? "" : rsConexao.getString("COLUMN_DEFAULT"));
						physicalEntityColumn.setPhysicalEntityColumnComments(rsConexao.getString("COMMENTS") == null ? "" : rsConexao.getString("COMMENTS"));
						physicalEntityColumn.setPhysicalEntityColumnPartition("N");
						physicalEntityColumn.setPhysicalEntityColumnBucket("N");
						
					}				
					
					// Repository-only attributes have no counterpart in the live catalog and get
					// neutral defaults.
					physicalEntityColumn.setPhysicalEntityColumnConfidential("N");
					physicalEntityColumn.setPhysicalEntityColumnShowDiagram("N");
					physicalEntityColumn.setResponsibleAreaID(0);			
					physicalEntityColumn.setResponsibleArea("");			
					physicalEntityColumn.setSourceSystemID(0);
					physicalEntityColumn.setSourceSystem("");
								
					physicalEntityColumn.setSourceSystemModuleID(0);			
					physicalEntityColumn.setSourceSystemModule("");
					physicalEntityColumn.setSourcePhysicalEntityID(0);
					physicalEntityColumn.setSourcePhysicalEntityName("");
					physicalEntityColumn.setSourcePhysicalEntityColumnID(0);
					physicalEntityColumn.setSourcePhysicalEntityColumnName("");			
					physicalEntityColumn.setDataClassificationPrivacyID(0);
					physicalEntityColumn.setDataClassificationPrivacy("");
					physicalEntityColumn.setDataModelGlossaryTermID(0);
						
					 lstDataModelPhysicalEntityColumn.add(physicalEntityColumn);
					
				}
				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
				

			} catch (Exception ex) {
				// The error is logged and returned as the message. The column list assigned below
				// still holds every row read before the failure.
				logger.error("Error - " + ex.toString() );
				dataModelPhysicalEntity.setMessage("Error - " + ex.toString() );
			}
			
			
			
			// The list is set even when it is empty. getDDL relies on an empty list to mean the
			// table does not exist and must be created.
			dataModelPhysicalEntity.setPhysicalEntityColumn(lstDataModelPhysicalEntityColumn);
			
			return dataModelPhysicalEntity;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	
	/**
	 * Wraps a name in backticks and doubles any backtick inside it. Example: a`b becomes `a``b`.
	 */
	private static String quoteIdentifier(String identifier) {
		return "`" + identifier.replace("`", "``") + "`";
	}

  /**
   * Produces DDL text without running it. The requested entity is parsed from the map, and the
   * live table is read under its previous name. No live columns leads to a CREATE statement, and
   * existing columns lead to per-column ALTER statements in the target's dialect. The result is
   * the parsed entity as JSON with the text in its ddl field.
   */
  public String getDDL(LinkedHashMap mapJsonObj) {

    // Read before parsing, with the previous-name lookup, so a table being renamed is still
    // compared with its live definition.
    DataModelPhysicalEntity dataModelPhysicalEntitySource = getColumnsFromConnectionByFilter(mapJsonObj, true);

    int intConnectionID = 0;
    String strSQL = "";

    // The connection ID decides the dialect below, through the type recorded for that connection.
    if (mapJsonObj.get("connectionID") != null && !mapJsonObj.get("connectionID").toString().equals("")) {
      intConnectionID = Integer.parseInt(mapJsonObj.get("connectionID").toString());
    }

    try {

      // Also sets the shared entity field, which the catch below uses for the error message and
      // which the method serializes at the end.
      dataModelPhysicalEntity = parseDataModelPhysicalEntity(mapJsonObj);

      HashMap<String, String> mapDestinyConnection = jUtils.getConnectionMap(intConnectionID, mapConnection, mapConnection.get("homeDir"));

      // Hive and Impala share one generator that uses backtick names and CHANGE, ADD COLUMNS and
      // REPLACE COLUMNS forms ending with CASCADE.
      if (mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {

        // An empty live column list selects CREATE. Only the exact value "EXTERNAL" adds the
        // EXTERNAL keyword.
        if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
          strSQL = "CREATE " + (dataModelPhysicalEntity.getPhysicalEntityExternalManaged().equals("EXTERNAL") ? "EXTERNAL" : "") + " TABLE ";
        } else {
          strSQL = "ALTER TABLE ";
        }

        // Hive names have two parts, database and table. The schema field is not used in this
        // branch.
        if (dataModelPhysicalEntity.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntity.getPhysicalEntityDatabase().equals("")) {
          strSQL += "`" + escapeBacktick(dataModelPhysicalEntity.getPhysicalEntityDatabase()) + "`.";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
          strSQL += "`" + escapeBacktick(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "` ";
        }

        // Accumulators: strSQL holds the statement head and any CREATE or REPLACE column list,
        // strSQLChangeColumn holds complete per-column ALTER statements, and the other strings
        // collect the key, partition and bucket clauses.
        int countColumns = 0;
        String strSQLPrimaryKey = "";
        String strSQLPartitionColumn = "";
        String strSQLBucketColumn = "";
        String strSQLChangeColumn = "";
        boolean blnIncludeCascade = false;
        boolean blnNewColumn = false;
        boolean blnReplaceColumns = false;

        // The first pass checks every live column against the request, matching it to a requested
        // column's previous name without regard to case.
        for (DataModelPhysicalEntityColumn physicalEntityColumnSource : dataModelPhysicalEntitySource.getPhysicalEntityColumn()) {
          DataModelPhysicalEntityColumn physicalEntityColumn = dataModelPhysicalEntity.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumnTmp.getPhysicalEntityPreviousColumnName().toUpperCase())).findAny().orElse(null);
          // A live partition column must still be present and still be a partition. Otherwise the
          // whole DDL fails with this message.
          if (physicalEntityColumnSource.getPhysicalEntityColumnPartition().equals("Y") && (physicalEntityColumn == null || !physicalEntityColumnSource.getPhysicalEntityColumnPartition().equals(physicalEntityColumn.getPhysicalEntityColumnPartition()))) {
            throw new Exception("You can't change column partition. Please create a new table.");
          }

          // The same rule applies to bucket columns.
          if (physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals("Y") && (physicalEntityColumn == null || !physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals(physicalEntityColumn.getPhysicalEntityColumnBucket()))) {
            throw new Exception("You can't change column bucket. Please create a new table.");
          }

          // A live column missing from the request switches the statement to REPLACE COLUMNS,
          // which lists every non-partition column again. The first such column ends the scan.
          if (physicalEntityColumn == null) {
            blnReplaceColumns = true;
            strSQL += " REPLACE COLUMNS ";
            break;
          }
        }//end for 


        // The second pass builds the text for each requested column.
        for (DataModelPhysicalEntityColumn physicalEntityColumn : dataModelPhysicalEntity.getPhysicalEntityColumn()) {
          if (physicalEntityColumn.getPhysicalEntityColumnPartition().equals("Y")) {
            // Partition columns are only written for a new table, into a PARTITIONED BY clause.
            // Example: date_key INT and region VARCHAR(10) give PARTITIONED BY (`date_key` INT,
            // `region` VARCHAR(10)).
            if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
              if (strSQLPartitionColumn.equals("")) {
                strSQLPartitionColumn = " PARTITIONED BY (`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "` ";
              } else {
                strSQLPartitionColumn += ", `" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "` ";
              }

              // Type suffix rule used in every dialect: a scale above 0 adds (size,scale), and
              // CHAR, VARCHAR or VARCHAR2 add (size). Example: DECIMAL with size 10 and scale 2
              // gives DECIMAL(10,2), and INT stays INT.
              strSQLPartitionColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

              if (physicalEntityColumn.getPhysicalEntityColumnDataScale() > 0) {
                strSQLPartitionColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
              } else if (physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") ||
                         physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") ||
                         physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) {
                strSQLPartitionColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
              }
            } else {
              //something is wrong, since the entity exists you can't alter the partition to add a new one.
              DataModelPhysicalEntityColumn physicalEntityColumnSource = dataModelPhysicalEntitySource.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumn.getPhysicalEntityPreviousColumnName().equals(physicalEntityColumnTmp.getPhysicalEntityColumnName())).findAny().orElse(null);
              // For an existing table, a requested partition column must match a live partition
              // column by exact previous name.
              if (physicalEntityColumnSource == null || !physicalEntityColumnSource.getPhysicalEntityColumnPartition().equals(physicalEntityColumn.getPhysicalEntityColumnPartition())) {
                throw new Exception("You can't change column partition. Please create a new table.");
              }
            }
          } else {
            // Regular columns are matched to the live table through their previous name, without
            // regard to case.
            DataModelPhysicalEntityColumn physicalEntityColumnSource = dataModelPhysicalEntitySource.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumn.getPhysicalEntityPreviousColumnName().toUpperCase().equals(physicalEntityColumnTmp.getPhysicalEntityColumnName().toUpperCase())).findAny().orElse(null);

            // A column identical in name, size, scale, type, auto-increment, key, default, comment
            // and bucket flag needs no DDL and is skipped, except in REPLACE mode, where every
            // column must be listed. NOT NULL is not part of this comparison.
            if (physicalEntityColumnSource != null &&
                physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase()) &&
                physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize() &&
                physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == physicalEntityColumn.getPhysicalEntityColumnDataScale() &&
                physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()) &&
                physicalEntityColumnSource.getPhysicalEntityColumnAutoIncrement().equals(physicalEntityColumn.getPhysicalEntityColumnAutoIncrement()) &&
                physicalEntityColumnSource.getPhysicalEntityColumnKeyType().equals(physicalEntityColumn.getPhysicalEntityColumnKeyType()) &&
                physicalEntityColumnSource.getPhysicalEntityColumnDefaultValue().equals(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) &&
                physicalEntityColumnSource.getPhysicalEntityColumnComments().equals(physicalEntityColumn.getPhysicalEntityColumnComments()) &&
                physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals(physicalEntityColumn.getPhysicalEntityColumnBucket()) &&
                !blnReplaceColumns) {
              continue;
            }
            
            // New tables and REPLACE COLUMNS put the column into one parenthesized list. The first
            // column opens it and later columns are preceded by a comma.
            if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0 || blnReplaceColumns) {
              if (countColumns == 0) {
                strSQL += "(\r\n";
              } else {
                strSQL += "\r\n, ";
              }
            }

            if (physicalEntityColumnSource != null && !blnReplaceColumns) {

              // A changed existing column becomes a full statement: the ALTER TABLE head, CHANGE,
              // the old name, the new name and the new type.
              strSQLChangeColumn += strSQL + " CHANGE ";

              strSQLChangeColumn += "`" + escapeBacktick(physicalEntityColumnSource.getPhysicalEntityColumnName().trim()) + "` ";
              strSQLChangeColumn += "`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "` ";
              strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

              blnIncludeCascade = true;

            } else {
              // A new column on an existing table becomes its own ADD COLUMNS statement, closed
              // further down.
              if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0 && physicalEntityColumnSource == null && !blnReplaceColumns) {

                strSQLChangeColumn += strSQL + " ADD COLUMNS (";

                strSQLChangeColumn += "`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "` ";
                strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

                blnIncludeCascade = true;
                blnNewColumn = true;
              } else {
                // Otherwise the column goes into the CREATE or REPLACE list held in strSQL.
                strSQL += "`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "` ";
                strSQL += physicalEntityColumn.getPhysicalEntityColumnDataType();
              }
            }

            // Each suffix below goes to the per-column statement when the column exists and no
            // replace is running, and to strSQL otherwise.
            if (physicalEntityColumn.getPhysicalEntityColumnDataScale() > 0) {
              if (physicalEntityColumnSource != null && !blnReplaceColumns) {
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
              } else {
                strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
              }
            } else if (physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") ||
                       physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") ||
                       physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) {
              if (physicalEntityColumnSource != null && !blnReplaceColumns) {
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
              } else
                strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            }

            // Auto-increment implies NOT NULL, so the separate NOT NULL below is skipped for it.
            if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
              if (physicalEntityColumnSource != null && !blnReplaceColumns)
                strSQLChangeColumn += " NOT NULL AUTO_INCREMENT ";
              else
                strSQL += " NOT NULL AUTO_INCREMENT ";
            }

            if (!physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y") && physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
              if (physicalEntityColumnSource != null && !blnReplaceColumns)
                strSQLChangeColumn += " NOT NULL ";
              else
                strSQL += " NOT NULL ";
            }

            // Primary-key columns are collected in request order. The clause is emitted only when
            // the table is created.
            if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && strSQLPrimaryKey.equals("")) {
              strSQLPrimaryKey = " PRIMARY KEY (`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "`";
            } else if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK")) {
              strSQLPrimaryKey += ",`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "`";
            }


            // GETDATE() is written unquoted. Any other default becomes a quoted literal with
            // apostrophes doubled, so it's becomes 'it''s'.
            if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
              if (physicalEntityColumnSource != null && !blnReplaceColumns)
                strSQLChangeColumn += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("GETDATE()") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
              else
                strSQL += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("GETDATE()") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
            }

            // Comments are inlined after doubling their apostrophes.
            if (!physicalEntityColumn.getPhysicalEntityColumnComments().equals("")) {
              if (physicalEntityColumnSource != null && !blnReplaceColumns)
                strSQLChangeColumn += " COMMENT '" + physicalEntityColumn.getPhysicalEntityColumnComments().replace("'", "''") + "' ";
              else
                strSQL += " COMMENT '" + physicalEntityColumn.getPhysicalEntityColumnComments().replace("'", "''") + "' ";
            }

            //the bucket setting of an existing column can't be changed
            if (physicalEntityColumn.getPhysicalEntityColumnBucket().equals("Y")) {
              // A column may join CLUSTERED BY when it is new or its live bucket flag is
              // unchanged.
              if (physicalEntityColumnSource == null || physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals(physicalEntityColumn.getPhysicalEntityColumnBucket())) {
                if (strSQLBucketColumn.equals("")) {
                  strSQLBucketColumn = " CLUSTERED BY (`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "` ";
                } else {
                  strSQLBucketColumn += ", `" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "`";
                }
              } else
                throw new Exception("You can't change column bucket. Please create a new table.");
            }


            // Each per-column statement is finished here with CASCADE. ADD COLUMNS first gets its
            // closing parenthesis.
            if (blnIncludeCascade && !blnReplaceColumns) {
              if (blnNewColumn) {
                strSQLChangeColumn += ") ";
                blnNewColumn = false;
              }

              strSQLChangeColumn += " CASCADE ;\r\n";
              blnIncludeCascade = false;
            }

            countColumns += 1;
          }
        }//end for

        // In REPLACE mode the list is closed with CASCADE, and the whole statement becomes the
        // change text, so it survives the selection below.
        if (blnReplaceColumns || blnIncludeCascade) {
          strSQL += (blnReplaceColumns ? "\r\n" : "") + ") CASCADE ;\r\n";
          blnIncludeCascade = false;
          strSQLChangeColumn = strSQL;
        }

        // A different requested table name on an existing table produces a RENAME TO statement
        // from the live database and table to the requested ones. This replaces the head built
        // earlier.
        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("") &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) &&
            dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0) {
          strSQL = "ALTER TABLE ";

          if (dataModelPhysicalEntitySource.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntitySource.getPhysicalEntityDatabase().equals("")) {
            strSQL += "`" + escapeBacktick(dataModelPhysicalEntitySource.getPhysicalEntityDatabase()) + "`.";
          }

          if (dataModelPhysicalEntitySource.getPhysicalEntityTableName() != null && !dataModelPhysicalEntitySource.getPhysicalEntityTableName().equals("")) {
            strSQL += "`" + escapeBacktick(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) + "` ";
          }

          strSQL += " RENAME TO ";

          if (dataModelPhysicalEntity.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntity.getPhysicalEntityDatabase().equals("")) {
            strSQL += "`" + escapeBacktick(dataModelPhysicalEntity.getPhysicalEntityDatabase()) + "`.";
          }

          if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
            strSQL += "`" + escapeBacktick(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "` ";
          }

          strSQL += ";";
        }

        // Column statements run after a rename. Without a rename they replace the head, which was
        // only a prefix for them.
        if (!strSQLChangeColumn.equals("")) {
          if (strSQL.indexOf("RENAME TO") > -1) {
            strSQL += "\r\n" + strSQLChangeColumn;
          } else {
            strSQL = strSQLChangeColumn;
          }
        } else {
          // The remaining clauses only complete a CREATE statement, in this order: primary key,
          // closing parenthesis, partitioning, then buckets when both a bucket count above 0 and
          // bucket columns exist.
          if (!strSQLPrimaryKey.equals("") && countColumns > 0) {
            strSQL += ", \r\n";
            strSQL += strSQLPrimaryKey + ") ";
          }

          if (countColumns > 0) {
            strSQL += "\r\n) ";
          }

          if (!strSQLPartitionColumn.equals("")) {
            strSQL += "\r\n" + strSQLPartitionColumn + ") ";
          }

          if (dataModelPhysicalEntity.getPhysicalEntityNumBuckets() > 0 && !strSQLBucketColumn.equals("")) {
            strSQL += "\r\n" + strSQLBucketColumn + ") \r\n INTO " + dataModelPhysicalEntity.getPhysicalEntityNumBuckets() + " BUCKETS ";
          }
        }

        // STORED AS is added only when the requested format is non-empty and differs from the live
        // one.
        if (dataModelPhysicalEntity.getPhysicalEntityStoredAs() != null && !dataModelPhysicalEntity.getPhysicalEntityStoredAs().equals("") && !dataModelPhysicalEntity.getPhysicalEntityStoredAs().equals(dataModelPhysicalEntitySource.getPhysicalEntityStoredAs())) {
          strSQL += "\r\nSTORED AS " + dataModelPhysicalEntity.getPhysicalEntityStoredAs();
        }

        // Table properties are emitted when they differ from the live text. Each non-blank
        // CRLF-separated line loses its line feeds and apostrophes, and "=" becomes "'='".
        // Example: compression=SNAPPY becomes 'compression'='SNAPPY'.
        if (dataModelPhysicalEntity.getPhysicalEntityTableProperties() != null && !dataModelPhysicalEntity.getPhysicalEntityTableProperties().equals("") && !dataModelPhysicalEntity.getPhysicalEntityTableProperties().equals(dataModelPhysicalEntitySource.getPhysicalEntityTableProperties())) {
          strSQL += "\r\nTBLPROPERTIES ( ";
          for (String strPhysicalEntityTablePropertiesTmp : dataModelPhysicalEntity.getPhysicalEntityTableProperties().split("\r\n")) {
            if (!strPhysicalEntityTablePropertiesTmp.trim().equals("")) {
              strPhysicalEntityTablePropertiesTmp = strPhysicalEntityTablePropertiesTmp.replace("\n", "").replace("'", "");
              strSQL += "\r\n '" + strPhysicalEntityTablePropertiesTmp.replace("=", "'='") + "'";
            }
          }//end for 

          strSQL += "\r\n)";
        }
      } //end for if hive

      // Teradata names use double quotes with three possible parts: database, schema and table.
      if (mapDestinyConnection.get("tipo-conexao").equals("TERADATA")) {

        if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
          strSQL = "CREATE TABLE ";
        } else {
          strSQL = "ALTER TABLE ";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntity.getPhysicalEntityDatabase().equals("")) {
          strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityDatabase()) + "\".";
        }

        if (dataModelPhysicalEntity.getPhysicalEntitySchema() != null && !dataModelPhysicalEntity.getPhysicalEntitySchema().equals("")) {
          strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntitySchema()) + "\".";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
          strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\" ";
        }

        // The same accumulators as the Hive branch, plus strSQLComments for COMMENT ON statements.
        // Two flags mark whether the current column produced an ADD statement.
        int countColumns = 0;
        String strSQLPrimaryKey = "";
        String strSQLComments = "";
        String strSQLChangeColumn = "";
        boolean blnNewColumn = false;
        boolean blnChangeColumnType = false;

        // Live columns missing from the request, matched to requested previous names trimmed and
        // ignoring case, become DROP statements.
        for (DataModelPhysicalEntityColumn physicalEntityColumnSource : dataModelPhysicalEntitySource.getPhysicalEntityColumn()) {
          DataModelPhysicalEntityColumn physicalEntityColumn = dataModelPhysicalEntity.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumnTmp.getPhysicalEntityPreviousColumnName().toUpperCase().trim())).findAny().orElse(null);

          if (physicalEntityColumn == null) {
            strSQLChangeColumn += strSQL + " DROP \"" + escapeDoubleQuote(physicalEntityColumnSource.getPhysicalEntityColumnName()) + "\";\r\n";
          }
        }

        for (DataModelPhysicalEntityColumn physicalEntityColumn : dataModelPhysicalEntity.getPhysicalEntityColumn()) {
          // The requested previous name is upper-cased and trimmed, then compared exactly with the
          // live name as read.
          DataModelPhysicalEntityColumn physicalEntityColumnSource = dataModelPhysicalEntitySource.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumn.getPhysicalEntityPreviousColumnName().toUpperCase().trim().equals(physicalEntityColumnTmp.getPhysicalEntityColumnName())).findAny().orElse(null);

          // Skips unchanged columns. A live scale of -1 equals a requested 0, and size only counts
          // for CHAR, VARCHAR and VARCHAR2 or when scale is above 0. Example: a live INTEGER of
          // size 10 and a requested INTEGER of size 0 compare equal and are skipped.
          if (physicalEntityColumnSource != null &&
              physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().trim().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase().trim()) &&
              (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == physicalEntityColumn.getPhysicalEntityColumnDataScale() ||
               (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == -1 && physicalEntityColumn.getPhysicalEntityColumnDataScale() == 0)) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnAutoIncrement().equals(physicalEntityColumn.getPhysicalEntityColumnAutoIncrement()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnKeyType().equals(physicalEntityColumn.getPhysicalEntityColumnKeyType()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDefaultValue().equals(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnComments().equals(physicalEntityColumn.getPhysicalEntityColumnComments()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals(physicalEntityColumn.getPhysicalEntityColumnBucket()) &&
              (physicalEntityColumn.getPhysicalEntityColumnDataScale() <= 0 ? ((physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) && physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize()) || (!physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) : physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize())) {
            continue;
          }

          // Only a new table collects columns into a parenthesized list.
          if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
            if (countColumns == 0) {
              strSQL += "(\r\n";
            } else {
              strSQL += "\r\n, ";
            }
          }

          if (physicalEntityColumnSource != null) { //alterar tipo de coluna

            // A changed name becomes a RENAME statement with both names upper-cased.
            if (!physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().trim().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase().trim())) {
              strSQLChangeColumn += strSQL.trim() + " RENAME \"" + escapeDoubleQuote(physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().trim()) + "\" TO \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase().trim()) + "\";\r\n ";
            }

            // A change of size, type, or scale (unless the live scale is -1) emits an ADD
            // statement with the new type, and the flag routes the suffix there.
            if (physicalEntityColumnSource.getPhysicalEntityColumnDataSize() != physicalEntityColumn.getPhysicalEntityColumnDataSize() || (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != physicalEntityColumn.getPhysicalEntityColumnDataScale() && physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != -1) || !physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase())) {
              strSQLChangeColumn += strSQL + " ADD \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
              strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

              blnChangeColumnType = true;
            }
          } else if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0 && physicalEntityColumnSource == null) {

            // A column absent from an existing table becomes an ADD statement.
            strSQLChangeColumn += strSQL + " ADD ";

            strSQLChangeColumn += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
            strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

            blnNewColumn = true;
          }
          else {
            strSQL += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
            strSQL += physicalEntityColumn.getPhysicalEntityColumnDataType();
          }

          // For an existing column the suffix is written only when its type statement was emitted.
          // For a new column it goes to the CREATE list or to the ADD statement.
          if (physicalEntityColumn.getPhysicalEntityColumnDataScale() > 0) {
            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else {
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            }
          } else if (physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) {

            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
          }

          // Attributes are only written for columns the live table lacks. A CREATE column gets an
          // identity clause, NOT NULL, a share in the primary-key constraint and a default.
          if (physicalEntityColumnSource == null) {

            if (!blnChangeColumnType && !blnNewColumn) {

              if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
                strSQL += " GENERATED ALWAYS as IDENTITY(START with 1 INCREMENT by 1) ";
              }

              if (physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
                strSQL += " NOT NULL ";
              }

              if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && strSQLPrimaryKey.equals("")) {
                // The constraint name is the first key column plus _PK_001. Example: key columns
                // ID and CODE give CONSTRAINT "ID_PK_001" PRIMARY KEY ("ID", "CODE").
                strSQLPrimaryKey = " CONSTRAINT \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "_PK_001\" PRIMARY KEY (";
                strSQLPrimaryKey += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
              } else if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && !strSQLPrimaryKey.equals("")) {
                strSQLPrimaryKey += ", ";
                strSQLPrimaryKey += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
                // In a CREATE, SYSDATE is left unquoted and other defaults are quoted literals.
                strSQL += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("SYSDATE") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
              }
            } else {

              // An added column gets IDENTITY(1,1), NOT NULL, an inline PRIMARY KEY and a default,
              // where GETDATE() is the unquoted special case.
              if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
                strSQLChangeColumn += " IDENTITY(1,1) ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y") && physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
                strSQLChangeColumn += " NOT NULL ";
              }

              if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK")) {
                strSQLChangeColumn += " PRIMARY KEY ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
                strSQLChangeColumn += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("GETDATE()") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
              }
            }


          }


          // Every changed or new column with a comment gets its own COMMENT ON COLUMN statement,
          // qualified by schema and table, with apostrophes doubled.
          if (!physicalEntityColumn.getPhysicalEntityColumnComments().equals("")) {
            if (strSQLComments.equals("")) {
              strSQLComments = "COMMENT ON COLUMN ";
            } else {
              strSQLComments += "\r\nCOMMENT ON COLUMN ";
            }

            if (dataModelPhysicalEntity.getPhysicalEntitySchema() != null && !dataModelPhysicalEntity.getPhysicalEntitySchema().equals("")) {
              strSQLComments += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntitySchema()) + "\".";
            }

            if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
              strSQLComments += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\".";
            }

            strSQLComments += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\" is '" + physicalEntityColumn.getPhysicalEntityColumnComments().replace("'", "''") + "';";
          }

          // Ends the pending ADD statement for this column and clears both flags for the next one.
          if (blnChangeColumnType || blnNewColumn) {

            strSQLChangeColumn += ";\r\n ";

            blnNewColumn = false;
            blnChangeColumnType = false;
          }

          countColumns += 1;
        }


        // A different requested name on an existing table becomes RENAME TABLE from the live
        // qualified name to the new name.
        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("") &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) &&
            dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0) {
          strSQL = "RENAME TABLE ";

          if (dataModelPhysicalEntitySource.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntitySource.getPhysicalEntityDatabase().equals("")) {
            strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntitySource.getPhysicalEntityDatabase()) + "\".";
          }

          if (dataModelPhysicalEntitySource.getPhysicalEntitySchema() != null && !dataModelPhysicalEntitySource.getPhysicalEntitySchema().equals("")) {
            strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntitySource.getPhysicalEntitySchema()) + "\".";
          }

          if (dataModelPhysicalEntitySource.getPhysicalEntityTableName() != null && !dataModelPhysicalEntitySource.getPhysicalEntityTableName().equals("")) {
            strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) + "\" TO \"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\" ;";
          }

        }


        // After a rename the column statements are appended. Without one they replace the head.
        if (!strSQLChangeColumn.equals("")) {
          if (strSQL.indexOf("RENAME ") > -1 && strSQL.indexOf(" TO ") > -1) {
            strSQL += "\r\n" + strSQLChangeColumn;

          } else {
            strSQL = strSQLChangeColumn;
          }
        } else {

          // In a CREATE, the key constraint is added and the list closed. The comments follow as
          // separate statements.
          if (!strSQLPrimaryKey.equals("")) {
            strSQL += ", \r\n";
            strSQL += strSQLPrimaryKey + ") ";
          }

          if (countColumns > 0) {
            strSQL += "\r\n);";
          }
        }

        if (!strSQLComments.equals("")) {
          strSQL += "\r\n" + strSQLComments;
        }
      }

      else if (mapDestinyConnection.get("tipo-conexao").equals("ORACLE")) {

        // Oracle uses a schema-qualified, double-quoted name, and the database field is not used.
        if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
          strSQL = "CREATE TABLE ";
        } else {
          strSQL = "ALTER TABLE ";
        }

        if (dataModelPhysicalEntity.getPhysicalEntitySchema() != null && !dataModelPhysicalEntity.getPhysicalEntitySchema().equals("")) {
          strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntitySchema()) + "\".";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
          strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\" ";
        }

        int countColumns = 0;
        String strSQLPrimaryKey = "";
        String strSQLComments = "";
        String strSQLChangeColumn = "";
        boolean blnNewColumn = false;
        boolean blnChangeColumnType = false;

        // Live columns not requested, matched to previous names ignoring case, become DROP COLUMN
        // statements.
        for (DataModelPhysicalEntityColumn physicalEntityColumnSource : dataModelPhysicalEntitySource.getPhysicalEntityColumn()) {
          DataModelPhysicalEntityColumn physicalEntityColumn = dataModelPhysicalEntity.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumnTmp.getPhysicalEntityPreviousColumnName().toUpperCase())).findAny().orElse(null);

          if (physicalEntityColumn == null) {
            strSQLChangeColumn += strSQL + " DROP COLUMN \"" + escapeDoubleQuote(physicalEntityColumnSource.getPhysicalEntityColumnName()) + "\";\r\n";
          }
        }


        for (DataModelPhysicalEntityColumn physicalEntityColumn : dataModelPhysicalEntity.getPhysicalEntityColumn()) {
          // Here the match is exact and case-sensitive between the requested previous name and the
          // live name.
          DataModelPhysicalEntityColumn physicalEntityColumnSource = dataModelPhysicalEntitySource.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumn.getPhysicalEntityPreviousColumnName().equals(physicalEntityColumnTmp.getPhysicalEntityColumnName())).findAny().orElse(null);

          // The same unchanged-column test as Teradata: scale -1 counts as 0, and size matters
          // only for character types or a scale above 0.
          if (physicalEntityColumnSource != null &&
              physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase()) &&
              (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == physicalEntityColumn.getPhysicalEntityColumnDataScale() ||
               (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == -1 && physicalEntityColumn.getPhysicalEntityColumnDataScale() == 0)) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnAutoIncrement().equals(physicalEntityColumn.getPhysicalEntityColumnAutoIncrement()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnKeyType().equals(physicalEntityColumn.getPhysicalEntityColumnKeyType()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDefaultValue().equals(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnComments().equals(physicalEntityColumn.getPhysicalEntityColumnComments()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals(physicalEntityColumn.getPhysicalEntityColumnBucket()) &&
              (physicalEntityColumn.getPhysicalEntityColumnDataScale() <= 0 ? ((physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) && physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize()) || (!physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) : physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize())) {
            continue;
          }


          if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
            if (countColumns == 0) {
              strSQL += "(\r\n";
            } else {
              strSQL += "\r\n, ";
            }
          }

          if (physicalEntityColumnSource != null) { //alterar tipo de coluna

            if (!physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase())) {
              // A changed name becomes RENAME COLUMN with the names as given.
              strSQLChangeColumn += strSQL.trim() + " RENAME COLUMN \"" + escapeDoubleQuote(physicalEntityColumnSource.getPhysicalEntityColumnName()) + "\" TO \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\";\r\n ";
            }

            // A changed size, scale or type becomes a MODIFY statement with the new type, and its
            // suffix follows below.
            if (physicalEntityColumnSource.getPhysicalEntityColumnDataSize() != physicalEntityColumn.getPhysicalEntityColumnDataSize() || (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != physicalEntityColumn.getPhysicalEntityColumnDataScale() && physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != -1 || !physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()))) {
              strSQLChangeColumn += strSQL + " MODIFY \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
              strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

              blnChangeColumnType = true;
            }
          } else if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0 && physicalEntityColumnSource == null) {

            // A column missing from the live table becomes an ADD statement.
            strSQLChangeColumn += strSQL + " ADD ";

            strSQLChangeColumn += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
            strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

            blnNewColumn = true;
            
          }
          else {
            strSQL += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
            strSQL += physicalEntityColumn.getPhysicalEntityColumnDataType();
          }

          if (physicalEntityColumn.getPhysicalEntityColumnDataScale() > 0) {
            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else {
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            }
          } else if (physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) {

            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
          }

          // For columns the live table lacks, the identity, NOT NULL, key and default clauses are
          // written into strSQL. Comments are only collected for these columns in this branch.
          if (physicalEntityColumnSource == null) {
            if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
              strSQL += " GENERATED ALWAYS as IDENTITY(START with 1 INCREMENT by 1) ";
            }

            if (physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
              strSQL += " NOT NULL ";
            }

            if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && strSQLPrimaryKey.equals("")) {
              // Same key constraint naming as Teradata: the first key column's name plus _PK_001.
              strSQLPrimaryKey = " CONSTRAINT \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "_PK_001\" PRIMARY KEY (";
              strSQLPrimaryKey += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
            } else if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && !strSQLPrimaryKey.equals("")) {
              strSQLPrimaryKey += ", ";
              strSQLPrimaryKey += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
            }

            if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
              // SYSDATE is the unquoted default keyword for Oracle.
              strSQL += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("SYSDATE") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
            }

            if (!physicalEntityColumn.getPhysicalEntityColumnComments().equals("")) {
              if (strSQLComments.equals("")) {
                strSQLComments = "COMMENT ON COLUMN ";
              } else {
                strSQLComments += "\r\nCOMMENT ON COLUMN ";
              }

              if (dataModelPhysicalEntity.getPhysicalEntitySchema() != null && !dataModelPhysicalEntity.getPhysicalEntitySchema().equals("")) {
                strSQLComments += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntitySchema()) + "\".";
              }

              if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
                strSQLComments += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\".";
              }

              strSQLComments += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\" is '" + physicalEntityColumn.getPhysicalEntityColumnComments().replace("'", "''") + "';";
            }
          }

          // Ends the pending MODIFY or ADD statement and resets the flags.
          if (blnChangeColumnType || blnNewColumn) {

            strSQLChangeColumn += ";\r\n ";

            blnNewColumn = false;
            blnChangeColumnType = false;
          }

          countColumns += 1;
        }


        // A different requested name becomes RENAME old TO new with unqualified names.
        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("") &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) &&
            dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0) {
          strSQL = "RENAME ";

          if (dataModelPhysicalEntitySource.getPhysicalEntityTableName() != null && !dataModelPhysicalEntitySource.getPhysicalEntityTableName().equals("")) {
            strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) + "\" TO \"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\" ;";
          }

        }


        // Column statements follow a rename or replace the head, as in the other dialects.
        if (!strSQLChangeColumn.equals("")) {
          if (strSQL.indexOf("RENAME ") > -1 && strSQL.indexOf(" TO ") > -1) {
            strSQL += "\r\n" + strSQLChangeColumn;

          } else {
            strSQL = strSQLChangeColumn;
          }
        } else {

          if (!strSQLPrimaryKey.equals("")) {
            strSQL += ", \r\n";
            strSQL += strSQLPrimaryKey + ") ";
          }

          if (countColumns > 0) {
            strSQL += "\r\n);";
          }
        }

        if (!strSQLComments.equals("")) {
          strSQL += "\r\n" + strSQLComments;
        }

      }


      else if (mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER")) {

        // SQL Server names use brackets, with database, schema and table parts.
        if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
          strSQL = "CREATE TABLE ";
        } else {
          strSQL = "ALTER TABLE ";
        }

        // escapeBracket doubles any closing bracket, so a name like a]b stays one identifier:
        // [a]]b].
        if (dataModelPhysicalEntity.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntity.getPhysicalEntityDatabase().equals("")) {
          strSQL += "[" + escapeBracket(dataModelPhysicalEntity.getPhysicalEntityDatabase()) + "].";
        }

        if (dataModelPhysicalEntity.getPhysicalEntitySchema() != null && !dataModelPhysicalEntity.getPhysicalEntitySchema().equals("")) {
          strSQL += "[" + escapeBracket(dataModelPhysicalEntity.getPhysicalEntitySchema()) + "].";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
          strSQL += "[" + escapeBracket(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "] ";
        }

        int countColumns = 0;
        String strSQLComments = "";
        String strSQLChangeColumn = "";
        boolean blnNewColumn = false;
        boolean blnChangeColumnType = false;

        // Live columns not requested, matched ignoring case, become DROP COLUMN statements.
        for (DataModelPhysicalEntityColumn physicalEntityColumnSource : dataModelPhysicalEntitySource.getPhysicalEntityColumn()) {
          DataModelPhysicalEntityColumn physicalEntityColumn = dataModelPhysicalEntity.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumnTmp.getPhysicalEntityPreviousColumnName().toUpperCase())).findAny().orElse(null);

          if (physicalEntityColumn == null) {
            strSQLChangeColumn += strSQL + " DROP COLUMN [" + escapeBracket(physicalEntityColumnSource.getPhysicalEntityColumnName()) + "];\r\n";
          }
        }


        for (DataModelPhysicalEntityColumn physicalEntityColumn : dataModelPhysicalEntity.getPhysicalEntityColumn()) {
          // Exact, case-sensitive match on the previous name, as in the Oracle branch.
          DataModelPhysicalEntityColumn physicalEntityColumnSource = dataModelPhysicalEntitySource.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumn.getPhysicalEntityPreviousColumnName().equals(physicalEntityColumnTmp.getPhysicalEntityColumnName())).findAny().orElse(null);

          if (physicalEntityColumnSource != null &&
              physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase()) &&
              (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == physicalEntityColumn.getPhysicalEntityColumnDataScale() ||
               (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == -1 && physicalEntityColumn.getPhysicalEntityColumnDataScale() == 0)) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnAutoIncrement().equals(physicalEntityColumn.getPhysicalEntityColumnAutoIncrement()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnKeyType().equals(physicalEntityColumn.getPhysicalEntityColumnKeyType()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDefaultValue().equals(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnComments().equals(physicalEntityColumn.getPhysicalEntityColumnComments()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals(physicalEntityColumn.getPhysicalEntityColumnBucket()) &&
              (physicalEntityColumn.getPhysicalEntityColumnDataScale() <= 0 ? ((physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) && physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize()) || (!physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) : physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize())) {
            continue;
          }


          if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
            if (countColumns == 0) {
              strSQL += "(\r\n";
            } else {
              strSQL += "\r\n, ";
            }
          }

          if (physicalEntityColumnSource != null) { //alterar tipo de coluna

            if (!physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase())) {
              // A rename runs sp_rename on the qualified table name taken from the head without
              // "ALTER TABLE ", plus the bracketed old column. Example: for [dbo].[t], column old
              // renamed to new gives EXEC sp_rename '[dbo].[t].[old]', 'new', 'COLUMN'.
              strSQLChangeColumn += "EXEC sp_rename '" + escapeLiteral(strSQL.replace("ALTER TABLE ", "").trim() + ".[" + escapeBracket(physicalEntityColumnSource.getPhysicalEntityColumnName()) + "]") + "', '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnName()) + "', 'COLUMN';\r\n ";
            }

            // A changed size, scale or type becomes ALTER COLUMN with the new type, and its suffix
            // follows below.
            if (physicalEntityColumnSource.getPhysicalEntityColumnDataSize() != physicalEntityColumn.getPhysicalEntityColumnDataSize() || (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != physicalEntityColumn.getPhysicalEntityColumnDataScale() && physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != -1 || !physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()))) {
              strSQLChangeColumn += strSQL + " ALTER COLUMN [" + escapeBracket(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "] ";
              strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

              blnChangeColumnType = true;
            }
          } else if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0 && physicalEntityColumnSource == null) {

            // A column missing from the live table becomes an ADD statement.
            strSQLChangeColumn += strSQL + " ADD ";

            strSQLChangeColumn += "[" + escapeBracket(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "] ";
            strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

            blnNewColumn = true;
            
          }
          else {
            strSQL += "[" + escapeBracket(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "] ";
            strSQL += physicalEntityColumn.getPhysicalEntityColumnDataType();
          }

          if (physicalEntityColumn.getPhysicalEntityColumnDataScale() > 0) {
            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else {
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            }
          } else if (physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) {

            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
          }

          // Column attributes are written inline. IDENTITY(1,1) replaces NOT NULL, PRIMARY KEY is
          // per column, and GETDATE() is the unquoted default keyword.
          if (physicalEntityColumnSource == null) {
            if (!blnChangeColumnType && !blnNewColumn) {
              if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
                strSQL += " IDENTITY(1,1) ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y") && physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
                strSQL += " NOT NULL ";
              }

              if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK")) {
                strSQL += " PRIMARY KEY ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
                strSQL += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("GETDATE()") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
              }
            } else {
              // The same attributes for a column added to an existing table, written into its ADD
              // statement.
              if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
                strSQLChangeColumn += " IDENTITY(1,1) ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y") && physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
                strSQLChangeColumn += " NOT NULL ";
              }

              if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK")) {
                strSQLChangeColumn += " PRIMARY KEY ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
                strSQLChangeColumn += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("GETDATE()") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
              }
            }

          }

          if (blnChangeColumnType || blnNewColumn) {

            strSQLChangeColumn += ";\r\n ";

            blnNewColumn = false;
            blnChangeColumnType = false;
          }

          countColumns += 1;
        }


        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("") &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) &&
            dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0) {
          // A table rename uses SP_RENAME on the live qualified name. Each part is bracket-escaped
          // and then literal-escaped, because it sits inside a quoted string.
          strSQL = "SP_RENAME '";

          if (dataModelPhysicalEntitySource.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntitySource.getPhysicalEntityDatabase().equals("")) {
            strSQL += "[" + escapeLiteral(escapeBracket(dataModelPhysicalEntitySource.getPhysicalEntityDatabase())) + "].";
          }

          if (dataModelPhysicalEntitySource.getPhysicalEntitySchema() != null && !dataModelPhysicalEntitySource.getPhysicalEntitySchema().equals("")) {
            strSQL += "[" + escapeLiteral(escapeBracket(dataModelPhysicalEntitySource.getPhysicalEntitySchema())) + "].";
          }

          if (dataModelPhysicalEntitySource.getPhysicalEntityTableName() != null && !dataModelPhysicalEntitySource.getPhysicalEntityTableName().equals("")) {
            strSQL += "[" + escapeLiteral(escapeBracket(dataModelPhysicalEntitySource.getPhysicalEntityTableName())) + "]', '" + escapeLiteral(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "' ;";
          }
        }


        // Column statements follow a rename or replace the head. In a CREATE the list is closed
        // only when it has columns.
        if (!strSQLChangeColumn.equals("")) {
          if (strSQL.indexOf("SP_RENAME") > -1) {
            strSQL += "\r\n" + strSQLChangeColumn;
          } else {
            strSQL = strSQLChangeColumn;
          }
        } else {

          if (countColumns > 0) {
            strSQL += "\r\n);";
          }
        }


        if (!strSQLComments.equals("")) {
          strSQL += "\r\n" + strSQLComments;
        }
      } //end for if sql server

      else if (mapDestinyConnection.get("tipo-conexao").equals("MARIADB") || mapDestinyConnection.get("tipo-conexao").equals("MYSQL")) {

        // MySQL and MariaDB always get a full CREATE TABLE from the requested columns. The live
        // table is not compared and no ALTER is produced.
        strSQL = "CREATE TABLE ";

        if (dataModelPhysicalEntity.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntity.getPhysicalEntityDatabase().equals("")) {
          strSQL += "`" + escapeBacktick(dataModelPhysicalEntity.getPhysicalEntityDatabase()) + "`.";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
          strSQL += "`" + escapeBacktick(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "` ";
        }


        int countColumns = 0;
        String strSQLPrimaryKey = "";

        // Every requested column is written in request order.
        for (DataModelPhysicalEntityColumn physicalEntityColumn : dataModelPhysicalEntity.getPhysicalEntityColumn()) {

          if (countColumns == 0) {
            strSQL += "(\r\n";
          } else
            strSQL += "\r\n, ";

          strSQL += "`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "` ";

          strSQL += physicalEntityColumn.getPhysicalEntityColumnDataType();

          if (physicalEntityColumn.getPhysicalEntityColumnDataScale() > 0) {

            strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";

          } else if (physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) {

            strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
          }

          // Auto-increment columns get NOT NULL AUTO_INCREMENT, so the plain NOT NULL below is
          // skipped for them.
          if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
            strSQL += " NOT NULL AUTO_INCREMENT ";
          }

          if (!physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y") && physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
            strSQL += " NOT NULL ";
          }

          // Key columns are collected into one PRIMARY KEY clause appended after the column list.
          if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && strSQLPrimaryKey.equals("")) {
            strSQLPrimaryKey = " PRIMARY KEY (`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName()) + "`";
          } else if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK")) {
            strSQLPrimaryKey += ",`" + escapeBacktick(physicalEntityColumn.getPhysicalEntityColumnName()) + "`";
          }

          if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
            // GETDATE() stays unquoted and every other default is a quoted literal.
            strSQL += " DEFAULT " + (physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("GETDATE()") ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
          }

          if (!physicalEntityColumn.getPhysicalEntityColumnComments().equals("")) {
            // Comments are inline COMMENT clauses with apostrophes doubled.
            strSQL += " COMMENT '" + physicalEntityColumn.getPhysicalEntityColumnComments().replace("'", "''") + "' ";
          }

          countColumns += 1;
        }

        if (!strSQLPrimaryKey.equals("")) {
          strSQL += ", \r\n";
          strSQL += strSQLPrimaryKey + ") ";
        }

        if (countColumns > 0) {
          strSQL += "\r\n);";
        }


      } //end for if mysql / mariadb

      else if (mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL") 
               || mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")) {

        // The PostgreSQL family (PostgreSQL, Azure PostgreSQL, Redshift) uses double-quoted names.
        // The database field is the qualifier here, while the schema field is only used inside
        // COMMENT ON.
        if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
          strSQL = "CREATE TABLE ";
        } else {
          strSQL = "ALTER TABLE ";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntity.getPhysicalEntityDatabase().equals("")) {
          strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityDatabase()) + "\".";
        }

        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
          strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\" ";
        }

        int countColumns = 0;
        String strSQLPrimaryKey = "";
        String strSQLComments = "";
        String strSQLChangeColumn = "";
        boolean blnNewColumn = false;
        boolean blnChangeColumnType = false;

        // Live columns not requested, matched ignoring case, become DROP COLUMN statements.
        for (DataModelPhysicalEntityColumn physicalEntityColumnSource : dataModelPhysicalEntitySource.getPhysicalEntityColumn()) {
          DataModelPhysicalEntityColumn physicalEntityColumn = dataModelPhysicalEntity.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumnTmp.getPhysicalEntityPreviousColumnName().toUpperCase())).findAny().orElse(null);

          if (physicalEntityColumn == null) {
            strSQLChangeColumn += strSQL + " DROP COLUMN \"" + escapeDoubleQuote(physicalEntityColumnSource.getPhysicalEntityColumnName()) + "\";\r\n";
          }
        }


        for (DataModelPhysicalEntityColumn physicalEntityColumn : dataModelPhysicalEntity.getPhysicalEntityColumn()) {
          // Exact, case-sensitive match between the requested previous name and the live name.
          DataModelPhysicalEntityColumn physicalEntityColumnSource = dataModelPhysicalEntitySource.getPhysicalEntityColumn().stream().filter(physicalEntityColumnTmp -> physicalEntityColumn.getPhysicalEntityPreviousColumnName().equals(physicalEntityColumnTmp.getPhysicalEntityColumnName())).findAny().orElse(null);

          if (physicalEntityColumnSource != null &&
              physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase()) &&
              (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == physicalEntityColumn.getPhysicalEntityColumnDataScale() ||
               (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() == -1 && physicalEntityColumn.getPhysicalEntityColumnDataScale() == 0)) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnAutoIncrement().equals(physicalEntityColumn.getPhysicalEntityColumnAutoIncrement()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnKeyType().equals(physicalEntityColumn.getPhysicalEntityColumnKeyType()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnDefaultValue().equals(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnComments().equals(physicalEntityColumn.getPhysicalEntityColumnComments()) &&
              physicalEntityColumnSource.getPhysicalEntityColumnBucket().equals(physicalEntityColumn.getPhysicalEntityColumnBucket()) &&
              (physicalEntityColumn.getPhysicalEntityColumnDataScale() <= 0 ? ((physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") || physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) && physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize()) || (!physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") && !physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) : physicalEntityColumnSource.getPhysicalEntityColumnDataSize() == physicalEntityColumn.getPhysicalEntityColumnDataSize())) {
            continue;
          }


          if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() == 0) {
            if (countColumns == 0) {
              strSQL += "(\r\n";
            } else {
              strSQL += "\r\n, ";
            }
          }

          if (physicalEntityColumnSource != null) { //alterar tipo de coluna

            if (!physicalEntityColumnSource.getPhysicalEntityColumnName().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnName().toUpperCase())) {
              // A changed name becomes RENAME COLUMN.
              strSQLChangeColumn += strSQL.trim() + " RENAME COLUMN \"" + escapeDoubleQuote(physicalEntityColumnSource.getPhysicalEntityColumnName()) + "\" TO \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\" ;\r\n ";
            }

            if (physicalEntityColumnSource.getPhysicalEntityColumnDataSize() != physicalEntityColumn.getPhysicalEntityColumnDataSize() || (physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != physicalEntityColumn.getPhysicalEntityColumnDataScale() && physicalEntityColumnSource.getPhysicalEntityColumnDataScale() != -1 || !physicalEntityColumnSource.getPhysicalEntityColumnDataType().toUpperCase().equals(physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase()))) {
              // A changed size, scale or type becomes ALTER COLUMN ... TYPE, and its suffix
              // follows below.
              strSQLChangeColumn += strSQL + " ALTER COLUMN \"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" TYPE ";
              strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

              blnChangeColumnType = true;
            }
          } else if (dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0 && physicalEntityColumnSource == null) {

            // A column the live table lacks becomes an ADD statement.
            strSQLChangeColumn += strSQL + " ADD ";

            strSQLChangeColumn += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
            strSQLChangeColumn += physicalEntityColumn.getPhysicalEntityColumnDataType();

            blnNewColumn = true;
            
          }
          else {
            strSQL += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName().trim()) + "\" ";
            strSQL += physicalEntityColumn.getPhysicalEntityColumnDataType();
          }

          if (physicalEntityColumn.getPhysicalEntityColumnDataScale() > 0) {
            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            } else {
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + "," + physicalEntityColumn.getPhysicalEntityColumnDataScale() + ")";
            }
          } else if (physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("CHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR") ||
                     physicalEntityColumn.getPhysicalEntityColumnDataType().toUpperCase().equals("VARCHAR2")) {

            if (physicalEntityColumnSource != null) {
              if (blnChangeColumnType)
                strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else if (!blnChangeColumnType && !blnNewColumn) {
              strSQL += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
            } else
              strSQLChangeColumn += "(" + physicalEntityColumn.getPhysicalEntityColumnDataSize() + ")";
          }
          
           // For columns the live table lacks, the attributes go to the CREATE list or to the
           // pending ADD statement, depending on the flags.
           if (physicalEntityColumnSource == null) {
            if (!blnChangeColumnType && !blnNewColumn) {

              if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
                // Identity is written as GENERATED ALWAYS AS IDENTITY starting at 1, and NOT NULL
                // is then left out.
                strSQL += " GENERATED ALWAYS as IDENTITY(START with 1 INCREMENT by 1) ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y") && physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
                strSQL += " NOT NULL ";
              }                            
              
              // Key columns are gathered into one PRIMARY KEY clause, which is emitted only for a
              // CREATE.
              if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && strSQLPrimaryKey.equals("")) {
                strSQLPrimaryKey = " PRIMARY KEY (\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
              } else if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK")) {
                strSQLPrimaryKey += ",\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
                // current_timestamp and current_date, in any case, stay unquoted. Any other
                // default becomes a quoted literal.
                strSQL += " DEFAULT " + ((physicalEntityColumn.getPhysicalEntityColumnDefaultValue().toLowerCase().equals("current_timestamp") || physicalEntityColumn.getPhysicalEntityColumnDefaultValue().toLowerCase().equals("current_date")) ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
              }
              
            } else {
              
              if (physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y")) {
                strSQLChangeColumn += " GENERATED ALWAYS as IDENTITY(START with 1 INCREMENT by 1) ";
              }

              if (!physicalEntityColumn.getPhysicalEntityColumnAutoIncrement().equals("Y") && physicalEntityColumn.getPhysicalEntityColumnNotNull().equals("Y")) {
                strSQLChangeColumn += " NOT NULL ";
              }                            
              
              if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK") && strSQLPrimaryKey.equals("")) {
                strSQLPrimaryKey = " PRIMARY KEY (\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
              } else if (physicalEntityColumn.getPhysicalEntityColumnKeyType().equals("PK")) {
                strSQLPrimaryKey += ",\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\"";
              }
              
              if (!physicalEntityColumn.getPhysicalEntityColumnDefaultValue().equals("")) {
                strSQLChangeColumn += " DEFAULT " + ((physicalEntityColumn.getPhysicalEntityColumnDefaultValue().toLowerCase().equals("current_timestamp") || physicalEntityColumn.getPhysicalEntityColumnDefaultValue().toLowerCase().equals("current_date")) ? " " + physicalEntityColumn.getPhysicalEntityColumnDefaultValue() + " " : " '" + escapeLiteral(physicalEntityColumn.getPhysicalEntityColumnDefaultValue()) + "' ");
              }
            }
            
          } //end if new column or change types

          // Every changed or new column with a comment gets a COMMENT ON COLUMN statement
          // qualified by schema and table.
          if (!physicalEntityColumn.getPhysicalEntityColumnComments().equals("")) {
            if (strSQLComments.equals("")) {
              strSQLComments = "COMMENT ON COLUMN ";
            } else {
              strSQLComments += "\r\nCOMMENT ON COLUMN ";
            }

            if (dataModelPhysicalEntity.getPhysicalEntitySchema() != null && !dataModelPhysicalEntity.getPhysicalEntitySchema().equals("")) {
              strSQLComments += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntitySchema()) + "\".";
            }

            if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null && !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("")) {
              strSQLComments += "\"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\".";
            }

            strSQLComments += "\"" + escapeDoubleQuote(physicalEntityColumn.getPhysicalEntityColumnName()) + "\" is '" + physicalEntityColumn.getPhysicalEntityColumnComments().replace("'", "''") + "';";
          }

          // Ends the pending ALTER or ADD statement and resets the flags.
          if (blnChangeColumnType || blnNewColumn) {

            strSQLChangeColumn += ";\r\n ";

            blnNewColumn = false;
            blnChangeColumnType = false;
          }

          countColumns += 1;
        }


        // A different requested name on an existing table becomes ALTER TABLE old RENAME TO new.
        if (dataModelPhysicalEntity.getPhysicalEntityTableName() != null &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals("") &&
            !dataModelPhysicalEntity.getPhysicalEntityTableName().equals(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) &&
            dataModelPhysicalEntitySource.getPhysicalEntityColumn().size() > 0) {
          strSQL = "ALTER TABLE ";

          if (dataModelPhysicalEntitySource.getPhysicalEntityDatabase() != null && !dataModelPhysicalEntitySource.getPhysicalEntityDatabase().equals("")) {
            strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntitySource.getPhysicalEntityDatabase()) + "\".";
          }

          if (dataModelPhysicalEntitySource.getPhysicalEntitySchema() != null && !dataModelPhysicalEntitySource.getPhysicalEntitySchema().equals("")) {
            strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntitySource.getPhysicalEntitySchema()) + "\".";
          }

          if (dataModelPhysicalEntitySource.getPhysicalEntityTableName() != null && !dataModelPhysicalEntitySource.getPhysicalEntityTableName().equals("")) {
            strSQL += "\"" + escapeDoubleQuote(dataModelPhysicalEntitySource.getPhysicalEntityTableName()) + "\" RENAME TO \"" + escapeDoubleQuote(dataModelPhysicalEntity.getPhysicalEntityTableName()) + "\" ;";
          }

        }


        // Column statements follow a rename or replace the head.
        if (!strSQLChangeColumn.equals("")) {
          if (strSQL.indexOf("RENAME TO") > -1) {
            strSQL += "\r\n" + strSQLChangeColumn;

          } else {
            strSQL = strSQLChangeColumn;
          }
        } else {

          if (!strSQLPrimaryKey.equals("")) {
            strSQL += ", \r\n";
            strSQL += strSQLPrimaryKey + ") ";
          }

          if (countColumns > 0) {
            strSQL += "\r\n);";
          }
        }

        if (!strSQLComments.equals("")) {
          strSQL += "\r\n" + strSQLComments;
        }                    
      } //end for if postgresql


    } catch (Exception ex) {
      // The error is logged and stored as the message of the shared entity. strSQL keeps whatever
      // text was built, and the no-change check below still runs.
      logger.error("Error - " + ex.toString());
      dataModelPhysicalEntity.setMessage("Error - " + ex.toString());
    }

    // A text that is still only an ALTER TABLE head, with no change, rename, add, drop or replace
    // keyword, means every column matched. Example: an existing table with identical columns
    // leaves just ALTER TABLE "db"."t", and the message below replaces it.
    if (strSQL.indexOf("ALTER TABLE") > -1 && strSQL.indexOf("CHANGE") == -1 &&
        strSQL.indexOf("MODIFY") == -1 && strSQL.indexOf("ALTER COLUMN") == -1 &&
        strSQL.indexOf("RENAME TO") == -1 && strSQL.indexOf(" ADD ") == -1 &&
        strSQL.indexOf(" DROP ") == -1 && strSQL.indexOf("REPLACE COLUMNS") == -1 &&
        strSQL.indexOf("RENAME ") == -1 && strSQL.indexOf(" TO ") == -1) {
      strSQL = "You have no changes to apply to this table.";
    }

    // The DDL text travels back inside the entity's JSON together with the parsed columns and any
    // error message.
    dataModelPhysicalEntity.setDdl(strSQL);

    String strReturn = gson.toJson(dataModelPhysicalEntity);

    return strReturn;
  }

  /**
   * Doubles apostrophes so the value can sit inside a single-quoted SQL literal.
   */
  private String escapeLiteral(String value) {
    return value.replace("'", "''");
  }

  /**
   * Doubles backticks for names wrapped in backticks (Hive, Impala, MySQL, MariaDB).
   */
  private String escapeBacktick(String name) {
    return name.replace("`", "``");
  }

  /**
   * Doubles double quotes for names wrapped in double quotes (Teradata, Oracle, PostgreSQL
   * family).
   */
  private String escapeDoubleQuote(String name) {
    return name.replace("\"", "\"\"");
  }

  /**
   * Only the closing bracket needs doubling inside a bracketed SQL Server name.
   */
  private String escapeBracket(String name) {
    return name.replace("]", "]]");
  }
	
	/**
	 * Parses the request and saves it. Parse failures from missing keys are not caught here and
	 * reach the caller, while save errors arrive as the message.
	 */
	public DataModelPhysicalEntity save(LinkedHashMap<?, ?> mapJsonObj) {
		
		dataModelPhysicalEntity = parseDataModelPhysicalEntity(mapJsonObj);
		
		dataModelPhysicalEntity = save(dataModelPhysicalEntity);
		
		return dataModelPhysicalEntity;
	}
	
	/**
	 * Builds an entity from the request map and also stores it in the shared field. Required keys
	 * are physicalEntityID, physicalEntityName, connectionID, physicalEntityDatabase,
	 * physicalEntitySchema, physicalEntityTableName, physicalEntityPreviousTableName, modifiedBy,
	 * physicalEntityColumn and physicalEntityModel. A missing key throws NullPointerException.
	 */
	public DataModelPhysicalEntity parseDataModelPhysicalEntity(LinkedHashMap<?, ?> mapJsonObj) {
		
		dataModelPhysicalEntity = new DataModelPhysicalEntity();
		
		// Must be numeric. A value of 0 makes save insert a new entity.
		dataModelPhysicalEntity.setPhysicalEntityID(Integer.parseInt(mapJsonObj.get("physicalEntityID").toString()));
		dataModelPhysicalEntity.setPhysicalEntityName(mapJsonObj.get("physicalEntityName").toString());
		dataModelPhysicalEntity.setConnectionID(Integer.parseInt(mapJsonObj.get("connectionID").toString()));
		dataModelPhysicalEntity.setPhysicalEntityDatabase(mapJsonObj.get("physicalEntityDatabase").toString());
		dataModelPhysicalEntity.setPhysicalEntitySchema(mapJsonObj.get("physicalEntitySchema").toString());
		dataModelPhysicalEntity.setPhysicalEntityTableName(mapJsonObj.get("physicalEntityTableName").toString());
		// getDDL depends on this value, through getColumnsFromConnectionByFilter, to find the live
		// table being renamed.
		dataModelPhysicalEntity.setPhysicalEntityPreviousTableName(mapJsonObj.get("physicalEntityPreviousTableName").toString());
		// Optional storage fields default to an empty string.
		dataModelPhysicalEntity.setPhysicalEntityExternalManaged(mapJsonObj.get("physicalEntityExternalManaged") != null ? mapJsonObj.get("physicalEntityExternalManaged").toString() : "");
		dataModelPhysicalEntity.setPhysicalEntityStoredAs(mapJsonObj.get("physicalEntityStoredAs") != null ? mapJsonObj.get("physicalEntityStoredAs").toString() : "");
		dataModelPhysicalEntity.setPhysicalEntityTableProperties(mapJsonObj.get("physicalEntityTableProperties") != null ? mapJsonObj.get("physicalEntityTableProperties").toString() : "");
		// Optional numeric fields turn null or "" into 0 before parsing. A non-numeric value still
		// throws NumberFormatException.
		dataModelPhysicalEntity.setPhysicalEntityNumBuckets(Integer.parseInt(mapJsonObj.get("physicalEntityNumBuckets") != null && !mapJsonObj.get("physicalEntityNumBuckets").toString().equals("") ? mapJsonObj.get("physicalEntityNumBuckets").toString() : "0"));
		dataModelPhysicalEntity.setDataLakeZoneTypeID(Integer.parseInt(mapJsonObj.get("physicalEntityDataLakeZoneTypeID") != null && !mapJsonObj.get("physicalEntityDataLakeZoneTypeID").toString().equals("") ? mapJsonObj.get("physicalEntityDataLakeZoneTypeID").toString() : "0"));
		dataModelPhysicalEntity.setPhysicalEntityComments(mapJsonObj.get("physicalEntityComments") == null ? "" : mapJsonObj.get("physicalEntityComments").toString());
		dataModelPhysicalEntity.setResponsibleAreaID(Integer.parseInt(mapJsonObj.get("physicalEntityResponsibleAreaID") != null && !mapJsonObj.get("physicalEntityResponsibleAreaID").toString().equals("") ? mapJsonObj.get("physicalEntityResponsibleAreaID").toString() : "0"));
		dataModelPhysicalEntity.setDataModelObjectTypeID(Integer.parseInt(mapJsonObj.get("physicalEntityDataModelObjectTypeID") != null && !mapJsonObj.get("physicalEntityDataModelObjectTypeID").toString().equals("") ? mapJsonObj.get("physicalEntityDataModelObjectTypeID").toString() : "0"));
		dataModelPhysicalEntity.setDataModelFunctionalDomainID(Integer.parseInt(mapJsonObj.get("physicalEntityDataModelFunctionalDomainID") != null && !mapJsonObj.get("physicalEntityDataModelFunctionalDomainID").toString().equals("") ? mapJsonObj.get("physicalEntityDataModelFunctionalDomainID").toString() : "0"));
		dataModelPhysicalEntity.setDataModelScheduleTypeID(Integer.parseInt(mapJsonObj.get("physicalEntityDataModelScheduleTypeID") != null && !mapJsonObj.get("physicalEntityDataModelScheduleTypeID").toString().equals("") ? mapJsonObj.get("physicalEntityDataModelScheduleTypeID").toString() : "0"));
		dataModelPhysicalEntity.setSourceSystemID(Integer.parseInt(mapJsonObj.get("physicalEntitySourceSystemID") != null && !mapJsonObj.get("physicalEntitySourceSystemID").toString().equals("") ? mapJsonObj.get("physicalEntitySourceSystemID").toString() : "0"));
		dataModelPhysicalEntity.setSourcePhysicalEntityID(Integer.parseInt(mapJsonObj.get("physicalEntitySourcePhysicalEntityID") != null && !mapJsonObj.get("physicalEntitySourcePhysicalEntityID").toString().equals("") ? mapJsonObj.get("physicalEntitySourcePhysicalEntityID").toString() : "0"));
		dataModelPhysicalEntity.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		
		ArrayList<DataModelPhysicalEntityColumn> lstPhysicalEntityColumn = new ArrayList<DataModelPhysicalEntityColumn>();
		
		// The column and model arrays must be JSONArray instances whose elements are LinkedHashMap
		// objects. Any other type throws ClassCastException.
		JSONArray arrPhysicalEntityColumnTmp = (JSONArray) mapJsonObj.get("physicalEntityColumn"); 
		
		for (int s = 0; s < arrPhysicalEntityColumnTmp.size(); s++)
		{
			LinkedHashMap<?, ?> objPhysicalEntityColumn = (LinkedHashMap<?, ?>) arrPhysicalEntityColumnTmp.get(s);
			DataModelPhysicalEntityColumn physicalEntityColumnTmp = new DataModelPhysicalEntityColumn();
			
			// The raw value is compared with "" before toString, so an empty string defaults to 0
			// and a numeric value is converted through its text.
			physicalEntityColumnTmp.setPhysicalEntityColumnID(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnID") != null && !objPhysicalEntityColumn.get("physicalEntityColumnID").equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnID").toString() : "0"));
			// Every column takes the parent's ID, ignoring any entity ID inside the column object.
			physicalEntityColumnTmp.setPhysicalEntityID(dataModelPhysicalEntity.getPhysicalEntityID());
			physicalEntityColumnTmp.setPhysicalEntityColumnName(objPhysicalEntityColumn.get("physicalEntityColumnName").toString());
			// Required. getDDL matches each column with the live table through this previous name,
			// and an unmatched name is treated as a new column.
			physicalEntityColumnTmp.setPhysicalEntityPreviousColumnName(objPhysicalEntityColumn.get("physicalEntityPreviousColumnName").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnOrder(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnOrder") != null && !objPhysicalEntityColumn.get("physicalEntityColumnOrder").equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnOrder").toString() : "0"));
			physicalEntityColumnTmp.setPhysicalEntityColumnDataType(objPhysicalEntityColumn.get("physicalEntityColumnDataType").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnDataSize(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnDataSize") != null && !objPhysicalEntityColumn.get("physicalEntityColumnDataSize").equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnDataSize").toString() : "0"));
			physicalEntityColumnTmp.setPhysicalEntityColumnDataScale(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnDataScale") != null && !objPhysicalEntityColumn.get("physicalEntityColumnDataScale").equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnDataScale").toString() : "0"));
			// Missing flags become "", not "N". The DDL generators test for "Y" and "PK", so an
			// empty flag means off.
			physicalEntityColumnTmp.setPhysicalEntityColumnNotNull(objPhysicalEntityColumn.get("physicalEntityColumnNotNull") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnNotNull").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnAutoIncrement(objPhysicalEntityColumn.get("physicalEntityColumnAutoIncrement") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnAutoIncrement").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnKeyType(objPhysicalEntityColumn.get("physicalEntityColumnKeyType") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnKeyType").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnDefaultValue(objPhysicalEntityColumn.get("physicalEntityColumnDefaultValue") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnDefaultValue").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnConfidential(objPhysicalEntityColumn.get("physicalEntityColumnConfidential") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnConfidential").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnShowDiagram(objPhysicalEntityColumn.get("physicalEntityColumnShowDiagram") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnShowDiagram").toString());
			physicalEntityColumnTmp.setResponsibleAreaID(Integer.parseInt(objPhysicalEntityColumn.get("responsibleAreaID") != null && !objPhysicalEntityColumn.get("responsibleAreaID").equals("") ? objPhysicalEntityColumn.get("responsibleAreaID").toString() : "0"));
			physicalEntityColumnTmp.setSourceSystemID(Integer.parseInt(objPhysicalEntityColumn.get("sourceSystemID") != null && !objPhysicalEntityColumn.get("sourceSystemID").equals("") ? objPhysicalEntityColumn.get("sourceSystemID").toString() : "0"));
			physicalEntityColumnTmp.setSourceSystemModuleID(Integer.parseInt(objPhysicalEntityColumn.get("sourceSystemModuleID") != null && !objPhysicalEntityColumn.get("sourceSystemModuleID").equals("") ? objPhysicalEntityColumn.get("sourceSystemModuleID").toString() : "0"));
			physicalEntityColumnTmp.setPhysicalEntityColumnComments(objPhysicalEntityColumn.get("physicalEntityColumnComments") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnComments").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnPartition(objPhysicalEntityColumn.get("physicalEntityColumnPartition") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnPartition").toString());
			physicalEntityColumnTmp.setPhysicalEntityColumnBucket(objPhysicalEntityColumn.get("physicalEntityColumnBucket") == null ? "" : objPhysicalEntityColumn.get("physicalEntityColumnBucket").toString());
			physicalEntityColumnTmp.setSourcePhysicalEntityID(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnSourcePhysicalEntityID") != null && !objPhysicalEntityColumn.get("physicalEntityColumnSourcePhysicalEntityID").toString().equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnSourcePhysicalEntityID").toString() : "0"));
			physicalEntityColumnTmp.setSourcePhysicalEntityColumnID(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnSourcePhysicalEntityColumnID") != null && !objPhysicalEntityColumn.get("physicalEntityColumnSourcePhysicalEntityColumnID").toString().equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnSourcePhysicalEntityColumnID").toString() : "0"));
			physicalEntityColumnTmp.setDataClassificationPrivacyID(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnDataClassificationPrivacyID") != null && !objPhysicalEntityColumn.get("physicalEntityColumnDataClassificationPrivacyID").toString().equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnDataClassificationPrivacyID").toString() : "0"));
			physicalEntityColumnTmp.setDataModelGlossaryTermID(Integer.parseInt(objPhysicalEntityColumn.get("physicalEntityColumnDataModelGlossaryTermID") != null && !objPhysicalEntityColumn.get("physicalEntityColumnDataModelGlossaryTermID").toString().equals("") ? objPhysicalEntityColumn.get("physicalEntityColumnDataModelGlossaryTermID").toString() : "0"));
			// Every column carries the modifier of the whole request.
			physicalEntityColumnTmp.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
			lstPhysicalEntityColumn.add(physicalEntityColumnTmp);
		}
		
		dataModelPhysicalEntity.setPhysicalEntityColumn(lstPhysicalEntityColumn);
		
		ArrayList<DataModelPhysicalEntityModel> lstPhysicalEntityModel = new ArrayList<DataModelPhysicalEntityModel>();
		
		JSONArray arrPhysicalEntityModelTmp = (JSONArray) mapJsonObj.get("physicalEntityModel"); 
		
		for (int s = 0; s < arrPhysicalEntityModelTmp.size(); s++)
		{
			LinkedHashMap<?, ?> objPhysicalEntityModel = (LinkedHashMap<?, ?>) arrPhysicalEntityModelTmp.get(s);
			DataModelPhysicalEntityModel physicalEntityModelTmp = new DataModelPhysicalEntityModel();
			
			// Each link reads its own physicalEntityID and takes physicalEntityModelID as the
			// model ID. Both are required and must be numeric.
			physicalEntityModelTmp.setPhysicalEntityID(Integer.parseInt(objPhysicalEntityModel.get("physicalEntityID").toString()));
			physicalEntityModelTmp.setPhysicalModelID(Integer.parseInt(objPhysicalEntityModel.get("physicalEntityModelID").toString()));
			physicalEntityModelTmp.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
			lstPhysicalEntityModel.add(physicalEntityModelTmp);
		}
		
		dataModelPhysicalEntity.setPhysicalEntityModel(lstPhysicalEntityModel);
		
		return dataModelPhysicalEntity;
	}

	/**
	 * Asks the server at strServidor:strPort to reload menus for a user and returns true only when
	 * it answers RELOAD_MENU_OK. The exchange goes: a greeting line, the client version,
	 * VERSAO_OK, RELOAD_MENU, COMANDO_ACEITO, then "user||N".
	 */
	public boolean reloadMenu(String strUserName) {
		
		boolean blnOk = false;
		
		String fromServer = "";
		String fromUser = "";
		
		String strMessage = "";
		
		Socket clientSocket = null;
		PrintWriter out = null;
		BufferedReader in = null;
		
		ObjectInputStream ois = null;
		
        try {
        	
            // The port text is parsed here. A missing or non-numeric port ends up in the generic
            // catch, and the method returns false.
            clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
            // Auto-flush sends each println immediately, which the request-reply exchange needs.
            out = new PrintWriter(clientSocket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            // After the greeting line, every reply is read as a serialized Java object.
            ois = new ObjectInputStream(clientSocket.getInputStream());
            // The filter accepts java.lang.String and rejects every other class ("!*"), so
            // readObject throws instead of building any other object sent by the server.
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
             
            // The greeting line is read only to advance the exchange. Its content is overwritten
            // by the next reply.
            fromServer = in.readLine();
            logger.info(JiangUtilsV2.messageFormat("12.1"));

            // handshake: send client version, then the reload command, then the user name
            fromUser = JiangConstants.strVersion;
            logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));

            // Sends the client version constant as the first request.
            out.println(fromUser);
            
            fromServer = (String) ois.readObject();
            logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));

            if (fromServer != null)
            {
            	// The reply may carry extra parts after "||". Only the first part must equal
            	// VERSAO_OK.
            	if (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))
            	{

                    // The reload command is sent only after the version has been accepted.
                    fromUser = "RELOAD_MENU";
                    logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));

                    out.println(fromUser);
                    
        		    fromServer = (String) ois.readObject();
        		    logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));

            		if (fromServer.equals("COMANDO_ACEITO"))
            		{
	        		    // The user name and the literal "N" are joined with "||" as the command's
	        		    // argument.
	        		    fromUser = strUserName + "||" + "N";
	        		    logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));

	        		    out.println(fromUser);
	        		    
	        		    fromServer = (String) ois.readObject();
	        		    logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
            		}

            	}
            }

    		// The streams are closed on the success path. The finally block closes the socket in
    		// every case.
    		ois.close();
	        out.close();
	        in.close();
	        
	        // The last reply becomes the result. When the version is refused, that reply is not
	        // RELOAD_MENU_OK and the method returns false.
	        strMessage = fromServer;
	        
        } catch (UnknownHostException e) {
        	// Each failure stores a formatted message that cannot equal RELOAD_MENU_OK, so the
        	// method returns false.
        	strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
        	logger.error(strMessage);
        } catch (IOException e) {
        	strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
        	logger.error(strMessage);
        } catch (Exception e) {
        	strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
        	logger.error(strMessage);
        } finally {
        	
            try {
                // The socket is closed in every case, including after a failed connect when it is
                // still null.
                if (clientSocket != null) {
                    clientSocket.close();
                }
            } catch (IOException ex) {
	        	logger.error(JiangUtilsV2.messageFormat("12.10"));
	        	// A close failure overwrites the message, so even a completed reload then reports
	        	// false.
	        	strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
	        	logger.error(strMessage);
            }
        	
        }
        
        // Only the exact reply RELOAD_MENU_OK counts as success.
        if (!"RELOAD_MENU_OK".equals(strMessage))
        {
        	logger.error(JiangUtilsV2.messageFormat("12.14"));
        } else {
        	blnOk = true;
        }
		
		
		return blnOk;
		
	}

    /**
     * Makes the model's links match the given entity list on the caller's connection. Missing
     * links are added and links to unlisted entities are removed, each change preceded by a
     * history snapshot. It neither commits nor closes, so the caller owns the transaction. It
     * returns the last entity handled, with a message on error.
     */
    public DataModelPhysicalEntity saveByPhysicalModel(List<DataModelPhysicalEntity> lstPhysicalEntity, int physicalModelID, java.sql.Connection connSQL) {
        try {
            for (DataModelPhysicalEntity physicalEntityTmp : lstPhysicalEntity) {
                // The shared field must hold the current entity, because saveHistory copies the
                // entity whose ID it finds there.
                dataModelPhysicalEntity = physicalEntityTmp;

                strCommand = "SELECT A.PHYSICAL_ENTITY_ID "
                        + "FROM JETL_T_DM_PHYSICAL_ENTITY A "
                        + "INNER JOIN JETL_L_DM_PHYSICAL_ENTITY_MODEL B ON A.PHYSICAL_ENTITY_ID = B.PHYSICAL_ENTITY_ID "
                        + "WHERE A.PHYSICAL_ENTITY_ID = ? AND B.PHYSICAL_MODEL_ID = ?";
                PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
                pstmt.setInt(1, dataModelPhysicalEntity.getPhysicalEntityID());
                pstmt.setInt(2, physicalModelID);
                ResultSet rsConexao = pstmt.executeQuery();
                // Entities already linked to this model are left untouched, and no history is
                // written for them.
                if (!rsConexao.next()) {
                    // Snapshot without deleting columns or links, taken before the new link and
                    // the modification stamp are written.
                    saveHistory(connSQL, false, false);

                    strCommand = "INSERT INTO JETL_L_DM_PHYSICAL_ENTITY_MODEL (PHYSICAL_ENTITY_ID, PHYSICAL_MODEL_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES(?,?,?,?,?,?) ";
                    logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

                    pstmt.close();
                    // Inserts the link row with the current time and user as both creation and
                    // modification stamps.
                    pstmt = connSQL.prepareStatement(strCommand);
                    pstmt.setInt(1, dataModelPhysicalEntity.getPhysicalEntityID());
                    pstmt.setInt(2, physicalModelID);
                    pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                    pstmt.setString(4, strUserName);
                    pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
                    pstmt.setString(6, strUserName);
                    pstmt.execute();

                    // Touches the entity's modification stamp, so the change also shows on the
                    // entity row.
                    strCommand = "UPDATE JETL_T_DM_PHYSICAL_ENTITY SET MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE PHYSICAL_ENTITY_ID = ?";
                    pstmt.close();
                    pstmt = connSQL.prepareStatement(strCommand);
                    pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                    pstmt.setString(2, strUserName);
                    pstmt.setInt(3, dataModelPhysicalEntity.getPhysicalEntityID());
                    pstmt.execute();

                    logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
                }
                rsConexao.close();
                rsConexao = null;
                pstmt.close();
                pstmt = null;
            }

            // Remove links to entities that are no longer part of the given list
            strCommand = "SELECT A.PHYSICAL_ENTITY_ID "
                    + "FROM JETL_T_DM_PHYSICAL_ENTITY A "
                    + "INNER JOIN JETL_L_DM_PHYSICAL_ENTITY_MODEL B ON A.PHYSICAL_ENTITY_ID = B.PHYSICAL_ENTITY_ID "
                    + "WHERE B.PHYSICAL_MODEL_ID = ?";
            // Lists every entity currently linked to the model, to find links whose entity is no
            // longer in the list.
            PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
            pstmt.setInt(1, physicalModelID);
            ResultSet rsConexao = pstmt.executeQuery();
            boolean blnFound = false;
            // Each linked ID is searched linearly in the given list. blnFound is reset per row.
            while (rsConexao.next()) {
                blnFound = false;
                for (DataModelPhysicalEntity physicalEntityTmp : lstPhysicalEntity) {
                    if (physicalEntityTmp.getPhysicalEntityID() == rsConexao.getInt("PHYSICAL_ENTITY_ID")) {
                        blnFound = true;
                        break;
                    }
                }
                if (!blnFound) {
                    // A bare entity carrying only the ID is enough for saveHistory. It replaces
                    // the shared field and may be what the method returns.
                    dataModelPhysicalEntity = new DataModelPhysicalEntity();
                    dataModelPhysicalEntity.setPhysicalEntityID(rsConexao.getInt("PHYSICAL_ENTITY_ID"));

                    // Snapshot before the link disappears. Columns and other links stay in place.
                    saveHistory(connSQL, false, false);

                    // Only this model's link is removed, so the entity stays linked to any other
                    // model.
                    strCommand = "DELETE FROM JETL_L_DM_PHYSICAL_ENTITY_MODEL WHERE PHYSICAL_ENTITY_ID = ? AND PHYSICAL_MODEL_ID = ?";
                    logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

                    PreparedStatement pstmt2 = connSQL.prepareStatement(strCommand);
                    pstmt2.setInt(1, dataModelPhysicalEntity.getPhysicalEntityID());
                    pstmt2.setInt(2, physicalModelID);
                    startTime = System.currentTimeMillis();
                    pstmt2.execute();
                    endTime = System.currentTimeMillis();
                    elapsed = endTime - startTime;
                    logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
                    pstmt2.close();
                    pstmt2 = null;
                }
            }
            rsConexao.close();
            rsConexao = null;
            pstmt.close();
            pstmt = null;
        } catch (Exception ex) {
            // The first error stops the synchronization and is reported on the current entity.
            // Statements already run remain in the caller's uncommitted transaction.
            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
            dataModelPhysicalEntity.setMessage(ex.toString());
        }

        return dataModelPhysicalEntity;
    }

    /**
     * Deletes an entity by physicalEntityID after snapshotting it. Columns and model links are
     * removed by saveHistory and the entity row here, all in one commit. It returns the bare
     * entity as JSON, with any error in its message.
     */
    public String delete(LinkedHashMap mapJsonObj) {
        // A bare entity with only the ID is enough, because saveHistory reads just the ID.
        dataModelPhysicalEntity = new DataModelPhysicalEntity();
        // A missing or non-numeric ID throws before the connection is opened and is not caught by
        // this method.
        dataModelPhysicalEntity.setPhysicalEntityID(Integer.parseInt(mapJsonObj.get("physicalEntityID").toString()));
        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
            // Autocommit is off so the history copy and every delete commit together or not at
            // all.
            connSQL.setAutoCommit(false);

            // History first, so the deleted rows remain available as the last snapshot.
            saveHistory(connSQL, true, true);

            // The entity row is removed after its children are deleted.
            strCommand = "DELETE FROM JETL_T_DM_PHYSICAL_ENTITY WHERE PHYSICAL_ENTITY_ID = ?";
            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

            PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
            pstmt.setInt(1, dataModelPhysicalEntity.getPhysicalEntityID());
            startTime = System.currentTimeMillis();
            pstmt.execute();
            endTime = System.currentTimeMillis();
            elapsed = endTime - startTime;
            logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
            pstmt.close();

            logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
            startTime = System.currentTimeMillis();
            // Commits the snapshot and every delete together.
            connSQL.commit();
            endTime = System.currentTimeMillis();
            elapsed = endTime - startTime;
            logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
            pstmt.close();
            connSQL.close();

            logger.debug(JiangUtilsV2.messageFormat("13.6"));
            // Menus are reloaded only after a successful commit. The result is ignored.
            reloadMenu(strUserName);
        } catch (Exception ex) {
            // Errors are reported through the returned JSON message rather than thrown.
            logger.error("Error - " + ex.toString());
            dataModelPhysicalEntity.setMessage(ex.toString());
        }
        String strReturn = gson.toJson(dataModelPhysicalEntity);

        return strReturn;
    }

    /**
     * Lists the history snapshots of one entity, newest first, capped by the maxRows entry. Both
     * physicalEntityID and maxRows are required.
     */
    public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
        LinkedList<DataModelPhysicalEntityModificationHistory> lstDataModelPhysicalEntityHistoryModification = new LinkedList<>();
        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
            connSQL.setAutoCommit(false);
            String strSQL = "SELECT A.PHYSICAL_ENTITY_ID ID, A.PHYSICAL_ENTITY_NAME NAME,"
                    + "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
                    + "FROM JETL_H_DM_PHYSICAL_ENTITY A "
                    + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
                    + "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
                    + "WHERE A.PHYSICAL_ENTITY_ID = ? "
                    + "ORDER BY A.MODIFIED_DATE DESC";
            PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
            int countParameters = 1;
            // The ID is bound as text taken directly from the map.
            pstmt.setString(countParameters, mapJsonObj.get("physicalEntityID").toString());
            // A missing or non-numeric maxRows throws and ends in the catch with an empty list.
            int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
            ResultSet rsConexao = pstmt.executeQuery();
            // The loop stops once maxRows entries are collected. Example: maxRows 3 with five
            // snapshots returns the three most recent.
            while (rsConexao.next() && lstDataModelPhysicalEntityHistoryModification.size() < maxRows) {
                DataModelPhysicalEntityModificationHistory dataModelPhysicalEntityModificationHistory = new DataModelPhysicalEntityModificationHistory();
                dataModelPhysicalEntityModificationHistory.setPhysicalEntityID(rsConexao.getInt("ID"));
                dataModelPhysicalEntityModificationHistory.setPhysicalEntityName(rsConexao.getString("NAME"));
                dataModelPhysicalEntityModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
                dataModelPhysicalEntityModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
                // Here the login is used only when the full name is null. An empty full name is
                // kept.
                dataModelPhysicalEntityModificationHistory.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
                dataModelPhysicalEntityModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
                dataModelPhysicalEntityModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
                dataModelPhysicalEntityModificationHistory.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
                lstDataModelPhysicalEntityHistoryModification.add(dataModelPhysicalEntityModificationHistory);
            }
            rsConexao.close();
            rsConexao = null;
            pstmt.close();
            pstmt = null;
        } catch (Exception ex) {
            // Errors are only logged, so the caller receives an empty or partial JSON array.
            logger.error("Error - " + ex.toString());
        }
        String strReturn = gson.toJson(lstDataModelPhysicalEntityHistoryModification);
        return strReturn;
    }
	
	/**
	 * Generic rethrow helper: at each call site T is inferred as RuntimeException. Erasure makes
	 * the cast check nothing at runtime, so the original Throwable, checked or not, is thrown
	 * unchanged without being declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		// Always throws. The RuntimeException return type only lets callers write "throw
		// rethrow(t)" so their method path ends in a throw.
		throw (T) t;
	}
}
