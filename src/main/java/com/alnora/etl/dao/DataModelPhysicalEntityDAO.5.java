package com.alnora.etl.dao;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Reads column metadata of one physical entity from a source connection and maps each row to a
 * DataModelPhysicalEntityColumn, building a query per connection type.
 */
public class DataModelPhysicalEntityDAO {
	
	/**
	 * Must be set before use and must hold a "homeDir" entry, which is passed to both connection
	 * lookups.
	 */
	HashMap<String, String> mapConnection = null;
	
    Logger logger = new Logger();
    
    DataModelPhysicalEntity dataModelPhysicalEntity;
    
    /**
     * Must be assigned before getColumnsFromConnectionByFilter is called; nothing in this class
     * sets it.
     */
    JiangUtils jUtils;
    
	/**
	 * Reads the column metadata of a physical entity from the connection given in the filter,
	 * using a query that fits the connection type.
	 */
	public DataModelPhysicalEntity getColumnsFromConnectionByFilter(LinkedHashMap mapJsonObj) {
		try {
			DataModelPhysicalEntity dataModelPhysicalEntity = new DataModelPhysicalEntity();
			
			// Start these as empty strings so they are never null for connection types that don't
			// fill them; only the Hive/Impala branch overwrites them.
			dataModelPhysicalEntity.setPhysicalEntityStoredAs("");
			dataModelPhysicalEntity.setPhysicalEntityTableProperties("");
			dataModelPhysicalEntity.setPhysicalEntityExternalManaged("");
			
			// All three keys must be present in the filter map, or toString() throws before any
			// query runs. Empty values are allowed here and are only skipped by the checks that
			// build the query.
			dataModelPhysicalEntity.setPhysicalEntityDatabase(mapJsonObj.get("physicalEntityDatabase").toString());
			dataModelPhysicalEntity.setPhysicalEntitySchema(mapJsonObj.get("physicalEntitySchema").toString());
			dataModelPhysicalEntity.setPhysicalEntityTableName(mapJsonObj.get("physicalEntityTableName").toString());
			
			LinkedList<DataModelPhysicalEntityColumn> lstDataModelPhysicalEntityColumn = new LinkedList<DataModelPhysicalEntityColumn>();
			// A missing or empty connectionID leaves 0. A non-numeric value throws here, outside
			// the inner try, so it is not turned into a message on the entity.
			int intConnectionID = 0;
			if(mapJsonObj.get("connectionID") != null && !mapJsonObj.get("connectionID").toString().equals( "") ) {
				intConnectionID = Integer.parseInt(mapJsonObj.get("connectionID").toString());
			}
			
			// The connection is closed by try-with-resources even when mapping fails midway.
			try (java.sql.Connection connSQL = jUtils.getConnection(intConnectionID, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE )) {
				
				HashMap<String, String> mapDestinyConnection = jUtils.getConnectionMap(intConnectionID, mapConnection, mapConnection.get("homeDir"));
				
				connSQL.setAutoCommit(false);
				
				String strSQL = "";
				PreparedStatement pstmt = null;
				// The connection map must contain "tipo-conexao"; every branch below compares it
				// with equals on the stored value.
				if( mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA") ) {
					strSQL = "describe formatted ";
					if(mapJsonObj.get("physicalEntityDatabase") != null && !mapJsonObj.get("physicalEntityDatabase").toString().equals("") ) {
						// Each non-empty part is quoted and followed by a dot, so database, schema
						// and table are joined as `db`.`schema`.`table` with any parts that are
						// left out dropped.
						strSQL +=quoteIdentifier(mapJsonObj.get("physicalEntityDatabase").toString()) +".";					
					}
					if(mapJsonObj.get("physicalEntitySchema") != null && !mapJsonObj.get("physicalEntitySchema").toString().equals("") ) {
						strSQL +=quoteIdentifier(mapJsonObj.get("physicalEntitySchema").toString())+".";						
					}
					if(mapJsonObj.get("physicalEntityTableName") != null && !mapJsonObj.get("physicalEntityTableName").toString().equals("") ) {
						strSQL +=quoteIdentifier(mapJsonObj.get("physicalEntityTableName").toString());						
					}
					
					pstmt = connSQL.prepareStatement(strSQL);
				} else if( mapDestinyConnection.get("tipo-conexao").equals("TERADATA") ) {
					// The outer query parses COLUMN_TYPE_TMP back into parts. VARCHAR(50) gives
					// DATA_TYPE VARCHAR and length '50'. DECIMAL(10,2) gives length '0', precision
					// '10' and scale '2'. A type with no parenthesis gives '0' for all three.
					// NUMBER(*) gives precision '*', which is handled when the size is read below.
					// LOCKING ROW FOR ACCESS lets the dictionary read go ahead without waiting on
					// write locks.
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
					
					pstmt = connSQL.prepareStatement(strSQL);
					// Placeholder 1 is the database and placeholder 2 is the table name, matching
					// the WHERE clause of the inner query.
					if(mapJsonObj.get("physicalEntityDatabase") != null && !mapJsonObj.get("physicalEntityDatabase").toString().equals("") ) {
						pstmt.setString(1,mapJsonObj.get("physicalEntityDatabase").toString());
					}
					if(mapJsonObj.get("physicalEntityTableName") != null && !mapJsonObj.get("physicalEntityTableName").toString().equals("") ) {
						pstmt.setString(2,mapJsonObj.get("physicalEntityTableName").toString());
					}
					
				} else if ( !mapDestinyConnection.get("tipo-conexao").equals("ORACLE") ) {
					 strSQL = "";
					 if ( mapDestinyConnection.get("tipo-conexao").equals("MYSQL") ||
							 mapDestinyConnection.get("tipo-conexao").equals("MARIADB") ||
							 mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") ||
							 mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL") ||
							 mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")
							 ) {
						 // On these types the value reported as the database comes from
						 // TABLE_SCHEMA; on the others it comes from TABLE_CATALOG.
						 strSQL += "SELECT c.TABLE_SCHEMA DATABASE_NAME ";
					 } else {
						 strSQL += "SELECT c.TABLE_CATALOG DATABASE_NAME ";
					 }
					 strSQL += ", c.TABLE_SCHEMA, c.TABLE_NAME, ";
					strSQL += "c.COLUMN_NAME, C.ORDINAL_POSITION,";				
					
					if ( mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") || 
							mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL") ||
							mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")
							) {
						// Renames PostgreSQL-style long type names so they match the names used by
						// the other branches.
						strSQL += "CASE WHEN c.DATA_TYPE = 'character varying' THEN 'VARCHAR' ";
						strSQL += "		WHEN c.DATA_TYPE = 'character large object' THEN 'LONGBLOB' ";
						strSQL += "ELSE c.DATA_TYPE END DATA_TYPE, ";
					
					} else {
						 strSQL += "c.DATA_TYPE, ";
					}
					strSQL += "c.character_maximum_length, c.numeric_precision, c.numeric_scale, c.is_nullable\r\n" + 
							 "             ,CASE WHEN pk.COLUMN_NAME IS NOT NULL THEN 'PK' ELSE '' END AS KeyType \r\n";
			
					
					if ( mapDestinyConnection.get("tipo-conexao").equals("MYSQL") ||
							 mapDestinyConnection.get("tipo-conexao").equals("MARIADB") ||
							 mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") ||						 
							 mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL") ||
							 mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")
						 ) {
						strSQL += ",case when c.Column_default = 'NULL' THEN '' END COLUMN_DEFAULT ";
					} else {
						strSQL += ",c.Column_default ";
					}
					
					// Identity is read through COLUMNPROPERTY and comments come from the
					// MS_Description extended property joined below.
					if ( mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") ||
							 mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER")
						 ) {
						strSQL += "				,CASE WHEN COLUMNPROPERTY( OBJECT_ID(c.TABLE_NAME), C.COLUMN_NAME,'ISIdentity') =1 then 'Y' ELSE 'N' end ISIDENTITY ";
						strSQL += "				,prop.value AS COMMENTS \r\n";
					} else {
						
						if ( mapDestinyConnection.get("tipo-conexao").equals("MYSQL") ||
								 mapDestinyConnection.get("tipo-conexao").equals("MARIADB")
							 ) {
							strSQL += "				,CASE WHEN EXTRA like '%auto_increment%' then 'Y' else 'N' end ISIDENTITY ";
							strSQL += "				,C.COLUMN_COMMENT COMMENTS \r\n";
						} else if ( mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") ||
								mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")
							) {
							strSQL += "				,CASE WHEN c.IS_IDENTITY = 'YES' THEN 'Y' ELSE 'N' end ISIDENTITY ";
							strSQL += "				,pgd.description \"COMMENTS\" \r\n";
						} else if ( mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")
								) {
							strSQL += "				,CASE WHEN c.column_default like '%identity%' THEN 'Y' ELSE 'N' end ISIDENTITY ";
							strSQL += "				,pgd.description \"COMMENTS\" \r\n";
						}
					}					
						
					// The pk subquery marks a column as 'PK' only when it belongs to a PRIMARY KEY
					// constraint on the same schema and table.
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
							// Column comments are matched on objsubid = ordinal_position, so they
							// depend on the ordinal position reported by INFORMATION_SCHEMA.
							strSQL += "LEFT JOIN pg_catalog.pg_statio_all_tables st ON st.schemaname = c.table_schema AND st.relname = c.table_name \r\n" + 
									  "LEFT JOIN pg_catalog.pg_description pgd ON pgd.objoid = st.relid AND pgd.objsubid = c.ordinal_position \r\n ";
						}
					}
					
					// Lets each optional filter below be appended with a leading AND.
					strSQL += " WHERE 1=1 ";
					
					// Only the three entity keys add filters, and only when their value is
					// non-null and non-empty. On MySQL/MariaDB both the database and the schema
					// filter on TABLE_SCHEMA.
					for( Object strKeyJson : mapJsonObj.keySet() ) {
						if(mapJsonObj.get(strKeyJson) !=null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
							if (strKeyJson.toString().equals("physicalEntityDatabase") ) {
								if ( mapDestinyConnection.get("tipo-conexao").equals("MYSQL") ||
										 mapDestinyConnection.get("tipo-conexao").equals("MARIADB")
									 ) {
									strSQL += " AND C.TABLE_SCHEMA = ?";								
								} else {
									strSQL += " AND C.TABLE_CATALOG = ?";
								}
							} else if(strKeyJson.toString().equals("physicalEntitySchema")) {
								strSQL += " AND  C.TABLE_SCHEMA = ?";
							} else if(strKeyJson.toString().equals("physicalEntityTableName")) {
								strSQL += " AND C.TABLE_NAME = ?";
							}
						}
					}
					
					strSQL += " ORDER BY c.TABLE_SCHEMA,c.TABLE_NAME, c.ORDINAL_POSITION ";
					
					pstmt = connSQL.prepareStatement(strSQL);
					// Bind in the same keySet order and with the same skip rules as the loop that
					// added the placeholders. The map is a LinkedHashMap, so both loops see the
					// same order; if the two loops disagree, values go to the wrong placeholder.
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
					// OWNER stands for both database and schema. CHARACTER_MAXIMUM_LENGTH is
					// filled only for columns without DATA_PRECISION, and TIMESTAMP(6) is reported
					// as plain TIMESTAMP.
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
					
					
					
					pstmt = connSQL.prepareStatement(strSQL);
					// On Oracle the schema value, not the database value, is bound to OWNER.
					if(mapJsonObj.get("physicalEntitySchema") != null && !mapJsonObj.get("physicalEntitySchema").toString().equals("") ) {
						pstmt.setString(1,mapJsonObj.get("physicalEntitySchema").toString());
					}
					if(mapJsonObj.get("physicalEntityTableName") != null && !mapJsonObj.get("physicalEntityTableName").toString().equals("") ) {
						pstmt.setString(2,mapJsonObj.get("physicalEntityTableName").toString());
					}
				}
				
				java.sql.ResultSet rsConexao = pstmt.executeQuery();
				// In the Hive/Impala branch this is the running column order. 0 means the column
				// list has not started yet.
				int countColumnOrder  = 0;
				// Hive/Impala section state. -1 means outside a known section, 0 the column list,
				// 1 the partition list, 2 detailed table information, and 3 storage information.
				int describeTypeInfo = -1;
				while( rsConexao.next() ) {
					
					DataModelPhysicalEntityColumn physicalEntityColumn = new DataModelPhysicalEntityColumn();
					physicalEntityColumn.setPhysicalEntityColumnID(0);
					physicalEntityColumn.setPhysicalEntityID(0);
					if( mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA") ) {
						// Walks the sections of the "describe formatted" output; rows that only carry section or table information are skipped
						logger.info("Hive - " + rsConexao.getString("COL_NAME"));
						
						// Labels are compared with their exact padding, for example "# col_name"
						// followed by spaces, so a change in the server's padding stops the match.
						if(describeTypeInfo == -1 && rsConexao.getString("COL_NAME").equals("# col_name            ")) {
							describeTypeInfo = 0;
							countColumnOrder = 0;
							continue;
						}
						else if( describeTypeInfo == 0 
									&& countColumnOrder == 0 
									&& rsConexao.getString("COL_NAME").equals("") 
								) {
									// The first blank row after the header opens the column list,
									// so the first column gets order 1.
									countColumnOrder = 1;
									continue;
						}
						else if( describeTypeInfo == 0 
									&& countColumnOrder > 0 
									&& rsConexao.getString("COL_NAME").equals("") 
								) {
									// A second blank row closes the column list.
									describeTypeInfo = -1;
									continue;
						}
						else if( describeTypeInfo == -1
								&& rsConexao.getString("COL_NAME").equals("# Partition Information")
								) {
							describeTypeInfo = 1;
							continue;
						}
						else if(describeTypeInfo == 1 
									&&  ( rsConexao.getString("COL_NAME").equals("# col_name            ") 
											|| rsConexao.getString("COL_NAME").equals("# col_name") 
											|| rsConexao.getString("COL_NAME").equals("") )
								) {
							// Inside the partition section, header and blank rows are skipped. The
							// other rows fall through to the column mapping with a partition flag,
							// and their order continues after the regular columns.
							continue;
						}
						else if(rsConexao.getString("COL_NAME").equals("# Detailed Table Information") ) {		
							// Switches to this section from any state.
							describeTypeInfo = 2;
							continue;
						}
						else if(describeTypeInfo == 2 && rsConexao.getString("COL_NAME").equals("Table Type:         ") ) {
							
							// The table type value is read from the DATA_TYPE column, trimmed.
							dataModelPhysicalEntity.setPhysicalEntityExternalManaged(rsConexao.getString("COL_NAME") == null ? "" : rsConexao.getString("DATA_TYPE").trim());
							continue;
						}
						else if(describeTypeInfo == 2 && rsConexao.getString("DATA_TYPE") != null && rsConexao.getString("DATA_TYPE").equals("parquet.compression ") ) {
							
							// Each property is appended after what is already stored, with a
							// newline between entries, in the form 'key'='value'.
							dataModelPhysicalEntity.setPhysicalEntityTableProperties(
									(dataModelPhysicalEntity.getPhysicalEntityTableProperties() == null ? "" : 
										dataModelPhysicalEntity.getPhysicalEntityTableProperties() + "\n")
									+ (rsConexao.getString("COMMENT") == null ? "" : "'" + rsConexao.getString("DATA_TYPE").trim() +"'='" + rsConexao.getString("COMMENT").trim() + "'"	)
									
									);
							continue;
						}
						
						else if(rsConexao.getString("COL_NAME").equals("# Storage Information")) {
							describeTypeInfo = 3;
							continue;
						}
						else if(describeTypeInfo == 3 && rsConexao.getString("COL_NAME").equals("OutputFormat:       ")) {
							if( rsConexao.getString("DATA_TYPE") != null && rsConexao.getString("DATA_TYPE").equals("org.apache.hadoop.hive.ql.io.parquet.MapredParquetOutputFormat") ) {
								dataModelPhysicalEntity.setPhysicalEntityStoredAs("PARQUET");
							} else if(rsConexao.getString("DATA_TYPE") != null && rsConexao.getString("DATA_TYPE").equals("org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat")){
								dataModelPhysicalEntity.setPhysicalEntityStoredAs("TEXT");
							}
							continue;
						}
						else if(describeTypeInfo == 3 && rsConexao.getString("COL_NAME").equals("Num Buckets:        ")) {
							
							if( rsConexao.getString("DATA_TYPE") != null && !rsConexao.getString("DATA_TYPE").equals("")) {
								// A non-numeric bucket count throws here and ends the read through
								// the inner catch.
								dataModelPhysicalEntity.setPhysicalEntityNumBuckets(Integer.parseInt(rsConexao.getString("DATA_TYPE").trim()));
							} else if(rsConexao.getString("DATA_TYPE") != null && rsConexao.getString("DATA_TYPE").equals("org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat")){
								dataModelPhysicalEntity.setPhysicalEntityStoredAs("TEXT");
							}
							continue;
						}
						else if(describeTypeInfo == 3 && rsConexao.getString("COL_NAME").equals("Bucket Columns:     ")) {
							
							String strPhysicalEntityColumnBucketTmp = (rsConexao.getString("DATA_TYPE") != null 
									&& !rsConexao.getString("DATA_TYPE").equals("")
									&& !rsConexao.getString("DATA_TYPE").trim().equals("[]")
													? rsConexao.getString("DATA_TYPE").trim() : "");
							
							// A value of "[]" or an empty value means there are no bucket columns.
							if(strPhysicalEntityColumnBucketTmp != null && !strPhysicalEntityColumnBucketTmp.equals("")) {
								
								String[] arrPhysicalEntityColumnBucketTmp = strPhysicalEntityColumnBucketTmp.split(",");
								
								for(String strColumnBucketTmp : arrPhysicalEntityColumnBucketTmp ) {
									// Each entry loses its first and last character before being
									// matched by name. Only columns already in the list can be
									// flagged, and the storage section follows the column list.
									strColumnBucketTmp = strColumnBucketTmp.substring(1,strColumnBucketTmp.length()-1);
									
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
							
							// If no header row was seen, the first row without '#' starts the
							// column list with order 1.
							if(describeTypeInfo == -1 && rsConexao.getString("COL_NAME").indexOf("#")== -1) {
								describeTypeInfo =0;
								countColumnOrder = 1;
							}
							
							physicalEntityColumn.setPhysicalEntityColumnName(rsConexao.getString("COL_NAME").trim());
							physicalEntityColumn.setPhysicalEntityPreviousColumnName(rsConexao.getString("COL_NAME").trim());
							physicalEntityColumn.setPhysicalEntityColumnOrder(countColumnOrder);
							countColumnOrder++;
							// The full type text is kept upper-cased with size and scale 0. For
							// example, "decimal(10,2)" is stored as DECIMAL(10,2).
							physicalEntityColumn.setPhysicalEntityColumnDataType(rsConexao.getString("DATA_TYPE").toUpperCase().trim());
							physicalEntityColumn.setPhysicalEntityColumnDataSize(0);
							physicalEntityColumn.setPhysicalEntityColumnDataScale(0);
							physicalEntityColumn.setPhysicalEntityColumnNotNull("N");
							physicalEntityColumn.setPhysicalEntityColumnAutoIncrement("N");
							physicalEntityColumn.setPhysicalEntityColumnKeyType("");
							physicalEntityColumn.setPhysicalEntityColumnDefaultValue("");
							physicalEntityColumn.setPhysicalEntityColumnComments( rsConexao.getString("COMMENT") == null ? "" : rsConexao.getString("COMMENT").trim());
							if(describeTypeInfo == 1) {
								physicalEntityColumn.setPhysicalEntityColumnPartition("Y");
							} else {
								physicalEntityColumn.setPhysicalEntityColumnPartition("N");
							}
							physicalEntityColumn.setPhysicalEntityColumnBucket("N");
							
						}
						
					} else {
						
						physicalEntityColumn.setPhysicalEntityColumnName(rsConexao.getString("COLUMN_NAME").trim());
						physicalEntityColumn.setPhysicalEntityPreviousColumnName(rsConexao.getString("COLUMN_NAME").trim());
						physicalEntityColumn.setPhysicalEntityColumnOrder(rsConexao.getInt("ORDINAL_POSITION"));
						// PostgreSQL's "timestamp without time zone" is stored as TIMESTAMP.
						physicalEntityColumn.setPhysicalEntityColumnDataType( rsConexao.getString("DATA_TYPE").toUpperCase().trim().replace("TIMESTAMP WITHOUT TIME ZONE", "TIMESTAMP")  );
						
				    	// This compares the raw, case-sensitive DATA_TYPE before upper-casing. A
				    	// match gets size -1, and its scale is left unset.
				    	if(rsConexao.getString("DATA_TYPE").equals("longblob")) {
				    		physicalEntityColumn.setPhysicalEntityColumnDataSize(-1);
				    	} else {
					    	
					    	// Uses the character length when it is non-empty and not '0'.
					    	// Otherwise it uses the numeric precision, and -1 when the precision
					    	// is null or '*'. VARCHAR(50) gives 50, DECIMAL(10,2) gives 10, and
					    	// Teradata NUMBER(*) gives -1.
					    	physicalEntityColumn.setPhysicalEntityColumnDataSize(
					    			( rsConexao.getString("CHARACTER_MAXIMUM_LENGTH") != null
					    				&& !rsConexao.getString("CHARACTER_MAXIMUM_LENGTH").equals("")
					    				&& !rsConexao.getString("CHARACTER_MAXIMUM_LENGTH").equals("0")
					    					? rsConexao.getInt("CHARACTER_MAXIMUM_LENGTH") 					    			
					    						: (rsConexao.getString("NUMERIC_PRECISION") != null && !rsConexao.getString("NUMERIC_PRECISION").trim().equals("*") 
					    								? rsConexao.getInt("NUMERIC_PRECISION") :  -1 )						    	
					    			) );
					    	
					    	physicalEntityColumn.setPhysicalEntityColumnDataScale (rsConexao.getString("NUMERIC_SCALE") != null ? rsConexao.getInt("NUMERIC_SCALE") : -1 );
							  
				    	}
					    
				    	// The flag is the inverse of IS_NULLABLE: 'YES' gives "N", and any other
				    	// value gives "Y".
				    	physicalEntityColumn.setPhysicalEntityColumnNotNull( rsConexao.getString("IS_NULLABLE").equals("YES") ? "N" : "Y"  );
						
						physicalEntityColumn.setPhysicalEntityColumnAutoIncrement(rsConexao.getString("ISIDENTITY"));
						physicalEntityColumn.setPhysicalEntityColumnKeyType( rsConexao.getString("KEYTYPE") == null ? "" : rsConexao.getString("KEYTYPE"));
						physicalEntityColumn.setPhysicalEntityColumnDefaultValue(rsConexao.getString("COLUMN_DEFAULT") == null ? "" : rsConexao.getString("COLUMN_DEFAULT"));
						physicalEntityColumn.setPhysicalEntityColumnComments(rsConexao.getString("COMMENTS") == null ? "" : rsConexao.getString("COMMENTS"));
						physicalEntityColumn.setPhysicalEntityColumnPartition("N");
						physicalEntityColumn.setPhysicalEntityColumnBucket("N");
						
					}				
					
					// Classification, source and glossary fields start empty or 0 for every
					// column, whatever the connection type.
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
				// Any failure while connecting, querying or mapping is logged and stored as the
				// entity's message. The columns read before the failure are still returned.
				logger.error("Error - " + ex.toString() );
				dataModelPhysicalEntity.setMessage("Error - " + ex.toString() );
			}
			
			
			
			// Always set, even after an error, so callers get a list that may be empty but is
			// never null.
			dataModelPhysicalEntity.setPhysicalEntityColumn(lstDataModelPhysicalEntityColumn);
			
			return dataModelPhysicalEntity;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * Wraps the name in backticks and doubles any backtick inside it, so the name cannot close the
	 * quote. For example, a`b becomes `a``b`.
	 */
	private static String quoteIdentifier(String identifier) {
		return "`" + identifier.replace("`", "``") + "`";
	}
    
	
}
