package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Loads physical entities from the metadata tables and returns them as JSON, each entity carrying
 * its columns and its physical model links.
 */
public class DataModelPhysicalEntityDAO {
	 
	HashMap<String,String> mapConnection = null;
	Logger logger = new Logger();
	DataModelPhysicalEntity dataModelPhysicalEntity;
	JiangUtils jUtils = null;
	
	/**
	 * Timestamps are written as ISO 8601 with milliseconds and a zone offset, e.g.
	 * 2020-01-31T14:05:09.123Z.
	 */
	Gson gson = new GsonBuilder()
    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
    .create();
	
	
	/**
	 * Function to return the physical entity data as JSON from DB
	 * @return JSON array with the physical entities, their columns and their models
	 */
	public String getAllJSON()
	{
		// Both jUtils and mapConnection start as null, so they must be assigned before this call,
		// and mapConnection needs a "homeDir" entry.
		try {
			LinkedList<DataModelPhysicalEntity> lstDataModelPhysicalEntity = new LinkedList<DataModelPhysicalEntity>();
			
			// Get connection, closed automatically when done
			try (java.sql.Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
				
				ResultSet rsConexao2 = null;
				PreparedStatement pstmt2 = null;

				String strSQL;

				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();

				// Ordering by name fixes the order of the returned JSON array.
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

				
				// This result set stays open while the per-entity column and model queries run on
				// the same connection, so the connection must allow several open statements at
				// once.
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				
				// Loop through each found entity
				while (rsConexao.next()) 
				{
					DataModelPhysicalEntity dataModelPhysicalEntity = new DataModelPhysicalEntity();
					
					// getInt returns 0 for SQL NULL, so every missing ID in this block reaches the
					// JSON as 0, not as null.
					dataModelPhysicalEntity.setPhysicalEntityID(rsConexao.getInt("PHYSICAL_ENTITY_ID"));
					dataModelPhysicalEntity.setPhysicalEntityName(rsConexao.getString("PHYSICAL_ENTITY_NAME"));
					dataModelPhysicalEntity.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
					dataModelPhysicalEntity.setPhysicalEntityDatabase(rsConexao.getString("PHYSICAL_ENTITY_DATABASE"));
					dataModelPhysicalEntity.setPhysicalEntitySchema(rsConexao.getString("PHYSICAL_ENTITY_SCHEMA"));
					dataModelPhysicalEntity.setPhysicalEntityTableName(rsConexao.getString("PHYSICAL_ENTITY_TABLE_NAME"));
					// The previous table name starts equal to the loaded name.
					dataModelPhysicalEntity.setPhysicalEntityPreviousTableName(rsConexao.getString("PHYSICAL_ENTITY_TABLE_NAME"));
					// NULL text becomes "" so the field still appears in the JSON; Gson leaves out
					// null fields by default.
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
					// Falls back to the login when the outer join finds no user or the user has an
					// empty full name.
					dataModelPhysicalEntity.setCreatedByFullName(
						(rsConexao.getString("CREATED_BY_FULL_NAME"))!=null&&!rsConexao.getString("CREATED_BY_FULL_NAME").equals("")?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
					dataModelPhysicalEntity.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					dataModelPhysicalEntity.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					dataModelPhysicalEntity.setModifiedByFullName(
						(rsConexao.getString("MODIFIED_BY_FULL_NAME"))!=null&&!rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
						
						
					//-----------------------------------------------------
					
					// PHYSICAL COLUMNS
					ArrayList<DataModelPhysicalEntityColumn> lstPhysicalEntityColumn = new ArrayList<DataModelPhysicalEntityColumn>();

					// No ORDER BY here, so columns arrive in the order the database returns them;
					// the position is carried separately in PHYSICAL_ENTITY_COLUMN_ORDER.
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

					// Two extra queries run per entity, so N entities cost 2N+1 queries in total;
					// for example, 50 entities cost 101.
					pstmt2 = connSQL.prepareStatement(strSQL);
					pstmt2.setInt(1, rsConexao.getInt("PHYSICAL_ENTITY_ID"));

					rsConexao2 = pstmt2.executeQuery();

					
					// Loop through each found column
					while (rsConexao2.next()) 
					{
						DataModelPhysicalEntityColumn physicalEntityColumn = new DataModelPhysicalEntityColumn();
						
						physicalEntityColumn.setPhysicalEntityColumnID(rsConexao2.getInt("PHYSICAL_ENTITY_COLUMN_ID"));
						physicalEntityColumn.setPhysicalEntityID(rsConexao2.getInt("PHYSICAL_ENTITY_ID"));
						physicalEntityColumn.setPhysicalEntityColumnName(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_NAME"));
						physicalEntityColumn.setPhysicalEntityPreviousColumnName(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_NAME"));
						physicalEntityColumn.setPhysicalEntityColumnOrder(rsConexao2.getInt("PHYSICAL_ENTITY_COLUMN_ORDER"));
						// The data type must not be NULL here. A NULL throws, and the outer catch
						// then ends the whole listing, keeping only the entities already added.
						physicalEntityColumn.setPhysicalEntityColumnDataType(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_DATA_TYPE").toUpperCase());
						physicalEntityColumn.setPhysicalEntityColumnDataSize(rsConexao2.getInt("PHYSICAL_ENTITY_COLUMN_DATA_SIZE"));
						physicalEntityColumn.setPhysicalEntityColumnDataScale(rsConexao2.getInt("PHYSICAL_ENTITY_COLUMN_DATA_SCALE"));
						// Yes/no flags default to "N" when NULL or empty. The same rule applies to
						// auto-increment, confidential and show-diagram.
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
						// Unlike the neighbouring text fields, comments are not defaulted, so a
						// NULL leaves the field out of the JSON.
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
					
					// Closed before the model query prepares its own statement, so at most one
					// inner statement is open at a time.
					rsConexao2.close();
					rsConexao2 = null;
					pstmt2.close();
					pstmt2 = null;
					
					dataModelPhysicalEntity.setPhysicalEntityColumn(lstPhysicalEntityColumn);
					
					//-----------------------------------------------------
					
					// PHYSICAL MODELS
					ArrayList<DataModelPhysicalEntityModel> lstPhysicalEntityModel = new ArrayList<DataModelPhysicalEntityModel>();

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
					
					// Closed before the next outer row prepares a new column statement.
					rsConexao2.close();
					rsConexao2 = null;
					pstmt2.close();
					pstmt2 = null;
					
					dataModelPhysicalEntity.setPhysicalEntityModel(lstPhysicalEntityModel);
						
						
					// Add to dataModelPhysicalEntity list
					lstDataModelPhysicalEntity.add(dataModelPhysicalEntity);
				}
				
				// The statement and result set are closed by hand because only the connection sits
				// in the resource clause.
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
		
			} catch (Exception ex) {
				// The error is logged and not rethrown; execution continues below with whatever
				// entities were collected before the failure.
				logger.error("Error - " + ex.toString());
			}
			
			// Runs after the inner catch, so the caller always gets a JSON array, possibly partial
			// or empty, unless serialization itself throws.
			String strReturn = gson.toJson(lstDataModelPhysicalEntity);
			
			return strReturn;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}


}
