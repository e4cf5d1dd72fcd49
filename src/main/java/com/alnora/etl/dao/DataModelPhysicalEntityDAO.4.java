package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.commons.lang3.SerializationUtils;

public class DataModelPhysicalEntityDAO {
	
	/**
	 * Must be set before getByFilterJSON is called. It supplies the connection settings and the
	 * "homeDir" entry.
	 */
	HashMap<String, String> mapConnection = null;
	Logger logger = new Logger();
	DataModelPhysicalEntity dataModelPhysicalEntity;
	JiangUtils jUtils;
	/**
	 * Dates are written with milliseconds and an ISO offset. This differs from the yyyy-MM-dd
	 * HH:mm:ss pattern that modifiedDate filters are parsed with, so a date from this JSON cannot
	 * be passed back unchanged as a filter.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	/**
	 * Caps the entities read by getByFilterJSON and is appended into its SQL as a LIMIT.
	 */
	int maxRecords = 100;
	
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		try {
			
			LinkedList<DataModelPhysicalEntity> lstDataModelPhysicalEntity = new LinkedList<DataModelPhysicalEntity>();
			
			// The connection is opened inside the try-with-resources, so a failure here, including
			// a null mapConnection, lands in the catch below. The method then still returns JSON,
			// here "[]". Auto-commit is off and only reads run, so nothing is committed before the
			// connection is closed.
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				
				connSQL.setAutoCommit(false);
				
				String strSQL = "";
				
				// A non-empty modifiedDate switches the whole read to the JETL_H tables and pins
				// each row to that exact MODIFIED_DATE. Without it, current rows come from the
				// JETL_T and JETL_L tables.
				if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
					
					// DISTINCT is needed because the join to D yields one row per column, and D is
					// there only so physicalEntityColumnName can filter. In this variant D is also
					// matched on MODIFIED_DATE, so the column filter sees only columns of the same
					// snapshot. The lookups E to M, including the source entity M, still read
					// current tables.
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
					// Like the variant above, this ends in WHERE 1=1 so every filter clause, even
					// the first, can begin with AND.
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
				
				// Each non-null, non-empty filter appends one "AND ... ?" clause. Keys not listed
				// here, such as disableColumns, add nothing. A connection ID of "0" is treated as
				// no filter.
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
				
				// The cap is written into the SQL text rather than bound. At most maxRecords
				// entities are read, and each can cost two further queries.
				strSQL += " LIMIT " + maxRecords;
				
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				int countParameters = 1;
				
				// This loop must test the same keys, in the same order and with the same
				// conditions, as the loop that appended the placeholders. Both walk the same
				// keySet, so each "?" gets its value by position. Changing a filter in one loop
				// but not the other shifts every later parameter.
				for (Object strKeyJson : mapJsonObj.keySet()) {
					if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("physicalEntityID")) {
							// A non-numeric ID throws NumberFormatException, which the catch below
							// logs, and the method returns "[]".
							pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
							countParameters++;
						} else if (strKeyJson.toString().equals("physicalEntityName")) {
							// Text filters match substrings: "cust" is bound as "%cust%". Any % or
							// _ sent by the caller still acts as a wildcard.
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
							// Parsed in the JVM default time zone and only to the second. A value
							// that does not start in the yyyy-MM-dd HH:mm:ss pattern throws
							// ParseException, which is logged below, and "[]" is returned.
							pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
							countParameters++;
						}
					}
				}
				
				ResultSet rsConexao = pstmt.executeQuery();
				int	countRecords = 0;
				
				// For each entity, up to two child queries run on the same connection while this
				// result set is still open.
				while (rsConexao.next()) {
					
					DataModelPhysicalEntity dataModelPhysicalEntity = new DataModelPhysicalEntity();
					
					dataModelPhysicalEntity.setPhysicalEntityID(rsConexao.getInt("PHYSICAL_ENTITY_ID"));
					dataModelPhysicalEntity.setPhysicalEntityName(rsConexao.getString("PHYSICAL_ENTITY_NAME"));
					dataModelPhysicalEntity.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
					dataModelPhysicalEntity.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
					dataModelPhysicalEntity.setPhysicalEntityDatabase(rsConexao.getString("PHYSICAL_ENTITY_DATABASE"));
					dataModelPhysicalEntity.setPhysicalEntitySchema(rsConexao.getString("PHYSICAL_ENTITY_SCHEMA"));
					dataModelPhysicalEntity.setPhysicalEntityTableName(rsConexao.getString("PHYSICAL_ENTITY_TABLE_NAME"));
					// The previous table name starts out equal to the current name read from the
					// row.
					dataModelPhysicalEntity.setPhysicalEntityPreviousTableName(rsConexao.getString("PHYSICAL_ENTITY_TABLE_NAME"));
					dataModelPhysicalEntity.setFlgLocked(rsConexao.getString("FLG_LOCKED"));
					// Null text fields become "" so the JSON carries an empty string. Gson here
					// would otherwise leave the field out.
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
					// Falls back to the login when the user join finds no row or an empty full
					// name.
					dataModelPhysicalEntity.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
					dataModelPhysicalEntity.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					dataModelPhysicalEntity.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					dataModelPhysicalEntity.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
					
					ArrayList<DataModelPhysicalEntityColumn> lstPhysicalEntityColumn = new ArrayList<DataModelPhysicalEntityColumn>();
					
					// Columns are loaded unless disableColumns is the string "true". When skipped,
					// the entity still gets an empty list, never null.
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
						
						// Same modifiedDate test as the main query, so columns come from the same
						// snapshot. This branch adds the second placeholder bound below.
						if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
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
						
						PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
						pstmt2.setInt(1, rsConexao.getInt("PHYSICAL_ENTITY_ID"));
						
						// Bound only when the history query, with its second "?", was chosen
						// above. The two tests must stay identical.
						if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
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
							physicalEntityColumn.setPhysicalEntityColumnDataType(rsConexao2.getString("PHYSICAL_ENTITY_COLUMN_DATA_TYPE"));
							physicalEntityColumn.setPhysicalEntityColumnDataSize(rsConexao2.getInt("PHYSICAL_ENTITY_COLUMN_DATA_SIZE"));
							physicalEntityColumn.setPhysicalEntityColumnDataScale(rsConexao2.getInt("PHYSICAL_ENTITY_COLUMN_DATA_SCALE"));
							// Flag columns default to "N" when null or empty.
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
					
					// Same rule as disableColumns: only the string "true" skips the models,
					// leaving an empty list.
					if (mapJsonObj.get("disablePhysicalModels") == null || (mapJsonObj.get("disablePhysicalModels") != null && !mapJsonObj.get("disablePhysicalModels").toString().equals("true"))) {
						strSQL = "SELECT A.PHYSICAL_ENTITY_ID, A.PHYSICAL_MODEL_ID, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY FROM ";
						
						if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
							strSQL += "JETL_H_DM_PHYSICAL_ENTITY_MODEL A WHERE A.PHYSICAL_ENTITY_ID = ? AND A.MODIFIED_DATE = ?";
						} else {
							strSQL += "JETL_L_DM_PHYSICAL_ENTITY_MODEL A WHERE A.PHYSICAL_ENTITY_ID = ?";
						}
						
						PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
						pstmt2.setInt(1, rsConexao.getInt("PHYSICAL_ENTITY_ID"));
						
						// Must match the test at 272, which decides whether a second "?" exists.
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
					
					dataModelPhysicalEntity.setPhysicalEntityModel(lstPhysicalEntityModel);
					
					// The entity is added only after both child queries finish. An error in a
					// child query therefore drops this entity but keeps the earlier ones.
					lstDataModelPhysicalEntity.add(dataModelPhysicalEntity);
					countRecords = countRecords + 1;
					
					if (countRecords > maxRecords) {
						break;
					}
				}
				
				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
				
			} catch (Exception ex) {
				// Exceptions are only logged. The list gathered so far is still serialized and
				// returned, so callers cannot tell an error from an empty or short result.
				logger.error("Error - " + ex.toString());
			}
			
			String strReturn = gson.toJson(lstDataModelPhysicalEntity);
			
			return strReturn;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	public String getColumnsFromConnectionByFilterJSON(LinkedHashMap mapJsonObj) {
		
		DataModelPhysicalEntity dataModelPhysicalEntity = getColumnsFromConnectionByFilter(mapJsonObj);
		
		// Gson writes a null result as the text "null".
		String strReturn = gson.toJson(dataModelPhysicalEntity);

		return strReturn;
	}
	
	public DataModelPhysicalEntity getColumnsFromConnectionByFilter(LinkedHashMap mapJsonObj, boolean blnPhysicalEntityPreviousTableName) {
		
		// Filters a copy of the map by the previous table name, when one is given
		if (blnPhysicalEntityPreviousTableName) {
			// Deep copy through Java serialization, so the put below never changes the caller's
			// map. Every value in the map must be Serializable, or SerializationUtils.clone throws
			// SerializationException.
			LinkedHashMap mapJsonObjPrevious = (LinkedHashMap) SerializationUtils.clone(mapJsonObj);
			
			// Only a non-null, non-empty previous name replaces physicalEntityTableName. Otherwise
			// the copy is passed on unchanged.
			if (mapJsonObjPrevious.get("physicalEntityPreviousTableName") != null && !mapJsonObjPrevious.get("physicalEntityPreviousTableName").equals("")) {
				mapJsonObjPrevious.put("physicalEntityTableName", mapJsonObjPrevious.get("physicalEntityPreviousTableName"));
			}
			
			return getColumnsFromConnectionByFilter(mapJsonObjPrevious);
		}
		
		return getColumnsFromConnectionByFilter(mapJsonObj);
	}

}
