package com.alnora.etl.dao;

import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

/**
 * Writes history rows for one physical entity held in dataModelPhysicalEntity. No commit is issued
 * here, so whether the copies and deletes land together depends on the caller's connection.
 */
public class DataModelPhysicalEntityDAO {

	//Fields
	String strCommand;
						
	/**
	 * Written as MODIFIED_BY on every history row this class creates.
	 */
	String strUserName = "JETL";
			
	//Helper Variables	
	long startTime;
	long endTime;
	long elapsed;
	
	//Class Variables
	Logger logger = new Logger();
	/**
	 * Must be set before saveHistory is called, because every statement binds its physical entity
	 * ID.
	 */
	DataModelPhysicalEntity dataModelPhysicalEntity;
	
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
		// The statement is logged with its placeholders, so the bound values never reach the log.
		logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
		
		pstmt = connSQL.prepareStatement(strCommand);	
		// Each statement takes its own timestamp, so history rows written by one call can differ
		// slightly in MODIFIED_DATE.
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, dataModelPhysicalEntity.getPhysicalEntityID());
	
		// The timing covers only execute, not prepare, and the same fields are reused for every
		// statement.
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
		// The lock copy names no target columns, so the select list must stay in the column order
		// of JETL_H_OBJECT_LOCK. Only locks whose object type row has SHDESC
		// 'DATAMODEL_PHYSICAL_ENTITY' are copied. A lock with no matching type row is skipped.
		logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
		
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
			// The deletes run only after all four copies, so the rows they remove are already in
			// history. Running them first would leave nothing to copy.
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
	
	
}
