package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Data access for SQL editor metadata. Methods read mapConnection (including its "homeDir" entry)
 * and jUtils, so both must be set before any call.
 */
public class ConnectionDAO {

    HashMap<String, String> mapConnection = null;
    /**
     * Written as CREATED_BY and MODIFIED_BY on cache rows. The cache UPDATE also filters on it.
     */
    String strUserName = "JETL";
    Logger logger = new Logger();
    String strCommand;
    JiangUtils jUtils;
    /**
     * serializeNulls writes null map values as JSON null instead of dropping them. Dates use ISO
     * 8601 with milliseconds and a zone offset.
     */
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").serializeNulls().create();
    /**
     * A hint for how many rows the driver fetches per round trip on the catalog queries.
     */
    int FETCH_SIZE = 20000;

    /**
     * Builds the SQL editor's autocomplete metadata (table keys mapped to their column names)
     * for the connection given in "connectionID", returns it as JSON and stores it in the cache table.
     */
    @SuppressWarnings("rawtypes")
    public String sqlEditorGetColumns(LinkedHashMap mapJsonObj) {
        try {
            String strSQL = "";
            int intConnectionID = -1;
            String strReturn = "";
            Connection connectionResult = new Connection();
            LinkedHashMap<String,LinkedList<String>> lstObjectTmp = new LinkedHashMap<String,LinkedList<String>>();
            // Only the "connectionID" key is read. A null, empty or "0" value is skipped, which
            // leaves the id at -1. A non-numeric value throws NumberFormatException, and the outer
            // catch hands it to rethrow$.
            for (Object strKeyJson : mapJsonObj.keySet()) {
                if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
                    if (strKeyJson.toString().equals("connectionID")) {
                        intConnectionID = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
                    }
                }
            }
            Statement stmt = null;

            // A failure to open this connection, or a missing "tipo-conexao" entry, is caught by
            // the catch at the end of this block. It is logged and the method returns "".
            try (java.sql.Connection connSQL = jUtils.getConnection(intConnectionID, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
                HashMap<String, String> mapConnectionTmp = jUtils.getConnectionMap(intConnectionID, mapConnection, mapConnection.get("homeDir"));

                stmt = connSQL.createStatement();
                stmt.setFetchDirection(ResultSet.FETCH_FORWARD);
                stmt.setFetchSize(FETCH_SIZE);

                // These types are read through a catalog query. Every other type goes through JDBC
                // DatabaseMetaData in the else branch.
                if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE") ||
                    mapConnectionTmp.get("tipo-conexao").equals("MYSQL") ||
                    mapConnectionTmp.get("tipo-conexao").equals("MARIADB") ||
                    mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") ||
                    mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || 
                    mapConnectionTmp.get("tipo-conexao").equals("TERADATA")) {

                    //CATALOG QUERY (INFORMATION_SCHEMA / SYSTEM VIEWS)
                    String strDefaultDatabase = "";

                    if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE")) {
                        //ORACLE CURRENT_USER
                        DatabaseMetaData dbMetadata = connSQL.getMetaData();
                        // For Oracle the default schema is the connected user, so unqualified keys
                        // are added only for that user's own tables.
                        strDefaultDatabase = dbMetadata.getUserName();
                        strSQL = "select \r\n" +
                                "\t   col.owner as table_schema,\r\n" +
                                "       col.table_name, \r\n" +
                                "       col.column_name       \r\n" +
                                "from sys.all_tab_columns col\r\n" +
                                "-- excluding some Oracle maintained schemas\r\n" +
                                "where col.owner not in ('ANONYMOUS','CTXSYS','DBSNMP','EXFSYS', 'LBACSYS', \r\n" +
                                "   'MDSYS', 'MGMT_VIEW','OLAPSYS','OWBSYS','ORDPLUGINS', 'ORDSYS','OUTLN', \r\n" +
                                "   'SI_INFORMTN_SCHEMA','SYS','SYSMAN','SYSTEM','TSMSYS','WK_TEST','WKSYS', \r\n" +
                                "   'WKPROXY','WMSYS','XDB','APEX_040000', 'APEX_PUBLIC_USER','DIP', \r\n" +
                                "   'FLOWS_30000','FLOWS_FILES','MDDATA', 'ORACLE_OCM', 'XS$NULL',\r\n" +
                                "   'SPATIAL_CSW_ADMIN_USR', 'SPATIAL_WFS_ADMIN_USR', 'PUBLIC')  \r\n" +
                                "   and col.TABLE_NAME not like '#%'\r\n" +
                                "order by col.owner, col.table_name, col.column_name";
                    } else if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") ||
                                mapConnectionTmp.get("tipo-conexao").equals("MARIADB")) {
                        //MYSQL CURRENT DATABASE
                        strSQL = "select database()";
                        // If the query returns several rows, the last non-empty value wins. A null
                        // or empty result leaves no default, so only qualified keys are produced.
                        ResultSet rs = stmt.executeQuery(strSQL);
                        while (rs.next()) {
                            if (rs.getString(1) != null && !rs.getString(1).equals("")) {
                                strDefaultDatabase = rs.getString(1);
                            }
                        }
                        rs.close();
                        rs = null;
                        strSQL = "select table_schema, table_name, column_name from information_schema.COLUMNS ORDER BY 1,2,3";
                    } else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL")) {
                        //POSTGRES CURRENT DATABASE
                        strSQL = "select current_database()";
                        ResultSet rs = stmt.executeQuery(strSQL);
                        while (rs.next()) {
                            if (rs.getString(1) != null && !rs.getString(1).equals("")) {
                                strDefaultDatabase = rs.getString(1);
                            }
                        }
                        rs.close();
                        rs = null;
                        strSQL = "select table_schema, table_name, column_name from information_schema.COLUMNS ORDER BY 1,2,3";
                    } else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") ||
                                mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE")) {
                        //SQL SERVER/AZURE SYNAPSE CURRENT DATABASE
                        strSQL = "select db_name()";
                        ResultSet rs = stmt.executeQuery(strSQL);
                        while (rs.next()) {
                            if (rs.getString(1) != null && !rs.getString(1).equals("")) {
                                strDefaultDatabase = rs.getString(1);
                            }
                        }
                        rs.close();
                        rs = null;
                        strSQL = "select table_schema, table_name, column_name from information_schema.COLUMNS ORDER BY 1,2,3";
                    } else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA")) {
                        //TERADATA CURRENT DATABASE
                        strSQL = "select database";
                        ResultSet rs = stmt.executeQuery(strSQL);
                        while (rs.next()) {
                            if (rs.getString(1) != null && !rs.getString(1).equals("")) {
                                strDefaultDatabase = rs.getString(1);
                            }
                        }
                        rs.close();
                        rs = null;
                        // LOCKING ... FOR ACCESS lets the read proceed without waiting on write
                        // locks. The aliases give the same column labels that the loop below
                        // reads.
                        strSQL = "LOCKING TABLE dbc.ColumnsV FOR ACCESS select DatabaseName table_schema, TableName table_name, ColumnName column_name from dbc.ColumnsV ORDER BY 1,2,3";
                    } else {
                        strSQL = "select table_schema, table_name, column_name from information_schema.COLUMNS ORDER BY 1,2,3";
                    }
                    // Every query in this branch must return TABLE_SCHEMA, TABLE_NAME and
                    // COLUMN_NAME, ordered by schema and then table, because the grouping below
                    // relies on that order.
                    ResultSet rs = stmt.executeQuery(strSQL);
                    LinkedList<String> lstObjectValuesTmp = new LinkedList<String>();
                    String strSchemaTmp = "";
                    String strTableName = "";
                    // rows are ordered by schema and table: a change of either closes the previous table's column list
                    while (rs.next()) {
                        // On the first row both trackers are empty, so nothing is flushed. For
                        // example, rows (s1,t1,a), (s1,t1,b), (s1,t2,c) store "s1.t1" -> [a,b]
                        // when c arrives. If the default database is s1, they also store "t1" ->
                        // [a,b].
                        if (strSchemaTmp.equals("") || strSchemaTmp.equals(rs.getString("TABLE_SCHEMA"))) {
                            if (strTableName.equals("") || strTableName.equals(rs.getString("TABLE_NAME"))) {
                            } else {
                                // The same list object is stored under both keys. It is then
                                // replaced with a new list rather than cleared, which keeps both
                                // keys' columns intact.
                                lstObjectTmp.put(strSchemaTmp + "." + strTableName,lstObjectValuesTmp);
                                if (strDefaultDatabase != null && !strDefaultDatabase.equals("")) {
                                    if (strDefaultDatabase != null && strDefaultDatabase.equals(strSchemaTmp)) {
                                        lstObjectTmp.put(strTableName,lstObjectValuesTmp);
                                    }
                                }
                                lstObjectValuesTmp = new LinkedList<String>();
                            }
                        } else {
                            // A schema change always flushes, even when the table name is the
                            // same, so equal table names in two schemas stay apart.
                            lstObjectTmp.put(strSchemaTmp + "." + strTableName,lstObjectValuesTmp);
                            if (strDefaultDatabase != null && !strDefaultDatabase.equals("")) {
                                if (strDefaultDatabase != null && strDefaultDatabase.equals(strSchemaTmp)) {
                                    lstObjectTmp.put(strTableName,lstObjectValuesTmp);
                                }
                            }
                            lstObjectValuesTmp = new LinkedList<String>();
                        }
                        lstObjectValuesTmp.add(rs.getString("COLUMN_NAME"));
                        strSchemaTmp = rs.getString("TABLE_SCHEMA");
                        strTableName = rs.getString("TABLE_NAME");
                    }
                    rs.close();
                    rs = null;
                    stmt.close();
                    stmt = null;
                    // This flushes the last table. If the query returned no rows, this stores the
                    // key "." with an empty list.
                    lstObjectTmp.put(strSchemaTmp + "." + strTableName,lstObjectValuesTmp);
                    if (strDefaultDatabase != null && !strDefaultDatabase.equals("")) {
                        if (strDefaultDatabase != null && strDefaultDatabase.equals(strSchemaTmp)) {
                            lstObjectTmp.put(strTableName,lstObjectValuesTmp);
                        }
                    }
                } else {
                    //JDBC DATABASE METADATA
                    ResultSet rs = null;
                    String strDefaultDatabase = "";
                    DatabaseMetaData dbMetadata = connSQL.getMetaData();
                    // Hive and Impala take the default from a query and DB2 from SYSDUMMY1. Other
                    // drivers use getCatalog, which can be null; a null default only suppresses
                    // the unqualified keys.
                    if (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || 
                        mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
                        mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {
                        strSQL = "select current_database()";
                        rs = stmt.executeQuery(strSQL);
                        while (rs.next()) {
                            if (rs.getString(1) != null && !rs.getString(1).equals("")) {
                                strDefaultDatabase = rs.getString(1);
                            }
                        }
                        rs.close();
                        rs = null;
                    } else if (mapConnectionTmp.get("tipo-conexao").equals("DB2")) {
                        logger.info("Getting default database and schema 2...");
                        // If this query fails, the error is logged and the default stays "".
                        // Columns are still collected, but no unqualified keys are added.
                        try {
                            rs = stmt.executeQuery("select CURRENT SERVER AS CURRENT_DATABASE, CURRENT SCHEMA AS CURRENT_SCHEMA from SYSIBM.SYSDUMMY1");
                            while (rs.next()) {
                                if (rs.getString(1) != null && !rs.getString(1).equals("")) {
                                    strDefaultDatabase = rs.getString(1);
                                }
                            }
                            rs.close();
                            rs = null;
                        } catch (Exception ex) {
                            logger.error("Error - " + ex.toString());
                        }
                    } else {
                        strDefaultDatabase = connSQL.getCatalog();
                    }

                    LinkedList<String> lstObjectDatabasesTmp = new LinkedList<String>();
                    LinkedList<String> lstObjectValuesTmp = new LinkedList<String>();
                    String strObjectSchemaTmp = "";
                    String strTableTmp = "";

                    // The alias table_schem matches the TABLE_SCHEM label that getSchemas returns,
                    // so one loop reads both. RTRIM/LTRIM strips padded schema names.
                    if (mapConnectionTmp.get("tipo-conexao").equals("DB2")) {
                        //DB2 GET LIST SCHEMA
                        rs = stmt.executeQuery("SELECT RTRIM(LTRIM(TABSCHEMA)) table_schem FROM SYSCAT.TABLES t GROUP BY TABSCHEMA ORDER BY 1");
                    } else {
                        if (rs != null && !rs.isClosed()) {
                            rs.close();
                            rs = null;
                        }
                        rs = dbMetadata.getSchemas(null, null);
                    }

                    while (rs.next()) {
                        // Schemas with a null or empty name are skipped.
                        if (rs.getString("TABLE_SCHEM") != null && !rs.getString("TABLE_SCHEM").equals("")) {
                            lstObjectDatabasesTmp.add(rs.getString("TABLE_SCHEM"));
                        }
                    }
                    rs.close();
                    rs = null;

                    for (String strObjectSchemaTmp2 : lstObjectDatabasesTmp) {
                        strObjectSchemaTmp = strObjectSchemaTmp2;
                        lstObjectValuesTmp = new LinkedList<String>();
                        strTableTmp = "";
                        try {
                            if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
                                // For BigQuery, strDefaultDatabase is the catalog from getCatalog
                                // and each schema is a dataset. Keys are always
                                // catalog.dataset.table, with no unqualified form.
                                rs = stmt.executeQuery("select table_catalog, table_schema TABLE_SCHEM, table_name, column_name from `" + strDefaultDatabase + "." +  strObjectSchemaTmp + ".INFORMATION_SCHEMA.COLUMNS`  order by 1,2,3,4");
                            } else if (mapConnectionTmp.get("tipo-conexao").equals("DB2")) {
                                //DB2 GET LIST COLUMN
                                rs = stmt.executeQuery("SELECT CURRENT SERVER AS table_cat " +
                                                                ", a.TABSCHEMA AS TABLE_SCHEM, a.TABNAME AS table_name, a.COLNAME AS column_name, a.COLNO AS ordinal_position, A.DEFAULT column_def, A.TYPENAME AS data_type, A.TYPENAME AS type_name, A.LENGTH column_size, A.SCALE decimal_digits, A.NULLS is_nullable\r\n" +
                                                                "\t   , A.LENGTH char_octet_length, CASE WHEN A.IDENTITY = 'Y' THEN 'YES' ELSE 'NO' END is_autoincrement, case when a.GENERATED <> '' THEN 'YES' ELSE 'NO' end is_generatedcolumn, CASE WHEN B.TYPE = 'P' THEN 'PRI' ELSE '' END column_key, '' EXTRA, '' generation_expression, A.REMARKS \r\n" +
                                                                "FROM SYSCAT.COLUMNS A\r\n" +
                                                                "LEFT OUTER JOIN SYSCAT.TABCONST B ON A.TABSCHEMA = B.TABSCHEMA AND A.TABNAME = B.TABNAME AND A.COLNAME = B.CONSTNAME\r\n" +
                                                                "LEFT OUTER JOIN SYSCAT.KEYCOLUSE C ON B.TABSCHEMA = C.TABSCHEMA AND B.TABNAME = C.TABNAME AND B.CONSTNAME = B.CONSTNAME\r\n" +
                                                                "WHERE A.TABSCHEMA = '" +  strObjectSchemaTmp + "' ORDER BY 1,2,3,4");
                            } else {
                                // schemaPattern is a LIKE pattern, so "_" or "%" in a name can
                                // return rows from other schemas. JDBC orders the rows by catalog,
                                // schema, table and ordinal position, which the grouping below
                                // relies on.
                                rs = dbMetadata.getColumns(null, strObjectSchemaTmp, null,null);
                            }
                            while (rs.next()) {
                                // A row from a different schema flushes the current table once a
                                // table has been seen.
                                if (strObjectSchemaTmp != null && !strObjectSchemaTmp.equals("") && !strObjectSchemaTmp.equals(rs.getString("TABLE_SCHEM"))
                                        && strTableTmp != null && !strTableTmp.equals("")) {
                                    if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
                                        lstObjectTmp.put(strDefaultDatabase + "." + strObjectSchemaTmp + "." +  strTableTmp,lstObjectValuesTmp);
                                    } else {
                                        lstObjectTmp.put(strObjectSchemaTmp + "." +  strTableTmp,lstObjectValuesTmp);
                                        if (strObjectSchemaTmp.equals(strDefaultDatabase)) {
                                            lstObjectTmp.put(strTableTmp,lstObjectValuesTmp);
                                        }
                                    }
                                    lstObjectValuesTmp = new LinkedList<String>();
                                } else if (!strTableTmp.equals("") && !strTableTmp.equals(rs.getString("TABLE_NAME"))) {
                                    if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
                                        lstObjectTmp.put(strDefaultDatabase + "." + strObjectSchemaTmp + "." +  strTableTmp,lstObjectValuesTmp);
                                    } else {
                                        lstObjectTmp.put(strObjectSchemaTmp + "." +  strTableTmp,lstObjectValuesTmp);
                                        if (strObjectSchemaTmp != null && !strObjectSchemaTmp.equals("")) {
                                            if (strObjectSchemaTmp.equals(strDefaultDatabase)) {
                                                lstObjectTmp.put(strTableTmp,lstObjectValuesTmp);
                                            }
                                        }
                                    }
                                    lstObjectValuesTmp = new LinkedList<String>();
                                }
                                lstObjectValuesTmp.add(rs.getString("COLUMN_NAME"));
                                // The tracker follows the row's schema, so after the loop it can
                                // differ from the schema that was requested.
                                strObjectSchemaTmp = rs.getString("TABLE_SCHEM");
                                strTableTmp = rs.getString("TABLE_NAME");
                            }
                            // A schema with no column rows is kept under its own name with an
                            // empty list. For BigQuery the key is catalog.dataset.
                            if (strTableTmp == null || strTableTmp.equals("")) {
                                // schema without columns: keep the schema itself with an empty list
                                if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
                                    if (strObjectSchemaTmp != null && !strObjectSchemaTmp.equals("")) {
                                        lstObjectTmp.put(strDefaultDatabase + "." + strObjectSchemaTmp, new LinkedList<String>() );
                                    }
                                } else {
                                    if (strObjectSchemaTmp != null && !strObjectSchemaTmp.equals("")) {
                                        lstObjectTmp.put(strObjectSchemaTmp, new LinkedList<String>() );
                                    }
                                }
                            } else {
                                if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
                                    if (strObjectSchemaTmp != null && !strObjectSchemaTmp.equals("")) {
                                        lstObjectTmp.put(strDefaultDatabase + "." + strObjectSchemaTmp + "." + strTableTmp,lstObjectValuesTmp);
                                    }
                                } else {
                                    if (strObjectSchemaTmp != null && !strObjectSchemaTmp.equals("")) {
                                        lstObjectTmp.put(strObjectSchemaTmp + "." +  strTableTmp,lstObjectValuesTmp);
                                    }
                                    // Unqualified table keys are added only when the schema name
                                    // equals the default database or catalog name.
                                    if (strObjectSchemaTmp.equals(strDefaultDatabase)) {
                                        lstObjectTmp.put(strTableTmp,lstObjectValuesTmp);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            logger.error("Error - " + ex.toString());
                        }
                        rs.close();
                        rs = null;
                    }
                    stmt.close();
                    stmt = null;
                }

                LinkedList<Object> lstResultSet = new LinkedList<Object>();
                lstResultSet.add(lstObjectTmp);
                connectionResult.setLstResultSets(lstResultSet);
                // The JSON is an object in insertion order, mapping "schema.table" or "table" keys
                // to arrays of column names. A repeated key is overwritten in place and keeps its
                // first position.
                strReturn = gson.toJson(lstObjectTmp);
                // The cache table is read and written through connection id 0. Any failure here is
                // logged, and the JSON is still returned.
                try (java.sql.Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
                    //STORE METADATA IN AUTOCOMPLETE CACHE
                    strCommand = "SELECT COUNT(0) QTD FROM JETL_E_SQLEDITOR_CACHE_AUTOCOMPLETE WHERE CONNECTION_ID = ?";
                    PreparedStatement pstmt = connSQLTmp.prepareStatement(strCommand);
                    pstmt.setInt(1, intConnectionID);
                    ResultSet rs = pstmt.executeQuery();
                    boolean blnExistCache = false;
                    int countRecord = 0;
                    while (rs.next()) {
                        countRecord = rs.getInt("QTD");
                        if (countRecord > 0) {
                            blnExistCache = true;
                        }
                    }
                    rs.close();
                    rs = null;
                    pstmt.close();
                    pstmt = null;
                    if (!blnExistCache) {
                        strCommand = "INSERT INTO JETL_E_SQLEDITOR_CACHE_AUTOCOMPLETE (CONNECTION_ID,JSON_METADATA,CREATED_BY,CREATED_DATE,MODIFIED_BY,MODIFIED_DATE) VALUES (?,?,?,?,?,?)";
                        pstmt = connSQLTmp.prepareStatement(strCommand);
                        pstmt.setInt(1, intConnectionID);
                        pstmt.setString(2, strReturn);
                        pstmt.setString(3, strUserName);
                        // Created and modified timestamps are set separately, so they can differ
                        // by a few milliseconds.
                        pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
                        pstmt.setString(5, strUserName);
                        pstmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
                        pstmt.execute();
                        pstmt.close();
                        pstmt = null;
                        // Commits explicitly, so the write persists when auto-commit is off.
                        connSQLTmp.commit();
                    } else {
                        // Only a row whose CREATED_BY equals strUserName is updated. A row counted
                        // above but created under another name is left unchanged.
                        strCommand = "UPDATE JETL_E_SQLEDITOR_CACHE_AUTOCOMPLETE SET JSON_METADATA = ?, MODIFIED_DATE = ? WHERE CREATED_BY = ? AND CONNECTION_ID = ?";
                        pstmt = connSQLTmp.prepareStatement(strCommand);
                        pstmt.setString(1, strReturn);
                        pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                        pstmt.setString(3, strUserName);
                        pstmt.setInt(4, intConnectionID);
                        pstmt.execute();
                        pstmt.close();
                        pstmt = null;
                        connSQLTmp.commit();
                    }
                } catch (Exception ex) {
                    logger.error("Error - " + ex.toString());
                }
            } catch (Exception ex) {
                logger.error("Error - " + ex.toString());
            }
            // Returns "" if anything failed before the JSON was built. Returns the JSON even when
            // storing it in the cache failed.
            return strReturn;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}
