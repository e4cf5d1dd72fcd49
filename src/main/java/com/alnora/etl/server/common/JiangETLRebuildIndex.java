/*
 * Runs one configured index rebuild or statistics update against a target database, reading its
 * definition from control tables over a connection built from the map passed to the constructor.
 * execute opens that control connection, queries JETL_T_REBUILD_INDEX joined to its type table for
 * the given id, and, for each row, substitutes the job parameters into the stored text, opens a
 * second connection chosen by the row's CONNECTION_ID, runs either the stored SQL or a generated
 * command, commits, logs server messages and timing, and closes that connection. The fields
 * connSQL and callableStatement are shared with stopETLRebuildIndex, which another thread can call
 * to interrupt a running command.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangETLDbmsOutput;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class JiangETLRebuildIndex {

    //Variavies da Classe
    String strDSQuery;
    /**
     * Id of the JETL_T_REBUILD_INDEX row to run; bound as the only parameter of the lookup query.
     */
    String strRebuildIndexId;
    /**
     * Final text sent to the target database: the row's DS_QUERY after substitution, or a
     * generated command when DS_QUERY is empty.
     */
    String strCommand;

    String strJobName;

    /**
     * Values for the <<PARM1>> to <<PARM8>> placeholders; a null or empty value leaves its
     * placeholder in the text unchanged.
     */
    String strParm1 = "";
    String strParm2 = "";
    String strParm3 = "";
    String strParm4 = "";
    String strParm5 = "";
    String strParm6 = "";
    String strParm7 = "";
    String strParm8 = "";

    /**
     * Overwritten by each row's CONNECTION_ID before the target connection map is looked up, so
     * the constructor value is not what selects the target.
     */
    int intConnectionId = 0;

    /**
     * Settings of the target database for the current row, as returned by jUtils.getConnectionMap;
     * read for driver-class, tipo-conexao, string-conexao, usuario and senha.
     */
    HashMap<String, String> mapConnectionTmp;
    /**
     * Settings of the control database holding the rebuild definitions; its string-conexao,
     * usuario and senha open the first connection in execute.
     */
    HashMap<String, String> mapConnection;

    /**
     * Keeps the control connection, because connSQL is reassigned to each row's target connection;
     * the final cleanup and the error path close the control connection through this field.
     */
    Connection connSQLTmp;
    /**
     * First the control connection, then the target connection of the row being processed;
     * stopETLRebuildIndex closes whichever one it holds at that moment.
     */
    Connection connSQL;

    /**
     * Holds the lookup PreparedStatement so the final cleanup and the error path can close it.
     */
    Statement stmt;
    Statement stmt2;

    /**
     * Command currently running on the target; kept in a field so stopETLRebuildIndex can cancel
     * it from outside execute.
     */
    CallableStatement callableStatement;
    SimpleDateFormat dateFormat;

    long startTime;
    long endTime;
    long elapsed;

    Writer out;

    Logger logger;
    JiangUtils jUtils;

    /**
     * Only stores its arguments; no connection is opened until execute is called.
     */
    public JiangETLRebuildIndex(String strRebuildIndexId,
            HashMap<String, String> mapConnection,
            int intConnectionId,
            String strJobName,
            String strParm1,
            String strParm2,
            String strParm3,
            String strParm4,
            String strParm5,
            String strParm6,
            String strParm7,
            String strParm8,
            Logger logger) {

        this.strRebuildIndexId = strRebuildIndexId;
        this.mapConnection = mapConnection;
        this.intConnectionId = intConnectionId;
        this.strJobName = strJobName;
        this.strParm1 = strParm1;
        this.strParm2 = strParm2;
        this.strParm3 = strParm3;
        this.strParm4 = strParm4;
        this.strParm5 = strParm5;
        this.strParm6 = strParm6;
        this.strParm7 = strParm7;
        this.strParm8 = strParm8;
        this.logger = logger;

    }

    /**
     * Throws any failure after logging it, closing the open statements and connections when the
     * failure happens inside the row loop; on success every resource it opened is closed and the
     * logger field is cleared, so an instance is meant for a single run.
     */
    public void execute() throws Exception {

        try {

            // jUtils is built from the static settings of JiangETLMultiServer rather than from the
            // map given to the constructor; it is later used only to resolve each row's target
            // connection map.
            jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
            // If either step fails, nothing has been opened yet, so the catch only logs and
            // rethrows.
            connSQL = DriverManager.getConnection(mapConnection.get("string-conexao"), mapConnection.get("usuario"), mapConnection.get("senha"));

        } catch (Exception e) {

            logger.error("[JiangETLRebuildIndex][" + strJobName + "][execute] Error - " + e.toString());

            throw e;
        }

        logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] Connection Successful.");
        // Turned off on the control connection as well, which from here on runs only the lookup
        // query.
        connSQL.setAutoCommit(false);
        // Must happen before the loop: once connSQL is replaced by a target connection this is the
        // only reference left to the control connection.
        connSQLTmp = connSQL;

        PreparedStatement psRebuildIndex = connSQL.prepareStatement("SELECT A.REBUILD_INDEX_ID, "
                + "A.REBUILD_INDEX_NAME, "
                + "A.DS_QUERY, "
                + "A.SCHEMA_NAME, "
                + "A.TABLE_NAME, "
                + "A.INDEX_NAME, "
                + "B.SHDESC REBUILD_INDEX_TYPE, "
                + "A.CONNECTION_ID "
                + "FROM JETL_T_REBUILD_INDEX A "
                + "INNER JOIN JETL_R_REBUILD_INDEX_TYPE B ON A.REBUILD_INDEX_TYPE_ID = B.REBUILD_INDEX_TYPE_ID "
                + "WHERE A.REBUILD_INDEX_ID = ?");
        // Assigned before executing so the statement can be closed even if the query or a later
        // row fails.
        stmt = psRebuildIndex;
        psRebuildIndex.setString(1, strRebuildIndexId);

        ResultSet rs = psRebuildIndex.executeQuery();

        // Each matching row is handled on its own target connection; the first exception in any
        // row ends the loop and the method.
        while (rs.next()) {

            try {

                String strSQL = rs.getString("DS_QUERY");
                if (strSQL == null) {
                    strSQL = "";
                }
                String strSchemaName = rs.getString("SCHEMA_NAME");
                String strTableName = rs.getString("TABLE_NAME");
                String strIndexName = rs.getString("INDEX_NAME");
                String strRebuildIndexType = rs.getString("REBUILD_INDEX_TYPE");
                // getInt returns 0 when CONNECTION_ID is SQL NULL, and that 0 is what is passed to
                // getConnectionMap.
                intConnectionId = rs.getInt("CONNECTION_ID");

                logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] - SQL - " + strSQL);
                logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] - Schema Name - " + strSchemaName);
                logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] - Table Name - " + strTableName);
                logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] - Index Name - " + strIndexName);
                logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] - Rebuild Index Type - " + strRebuildIndexType);

                // Placeholders are replaced in order PARM1 to PARM8 and then <<JETL_HOME>>, so
                // text introduced by an earlier value is also subject to later replacements; for
                // example strParm1 = "SALES" turns a TABLE_NAME of "T_<<PARM1>>" into "T_SALES".
                if (strParm1 != null && !strParm1.equals("")) {

                    strSQL = strSQL.replace("<<PARM1>>", strParm1);
                    strSchemaName = strSchemaName.replace("<<PARM1>>", strParm1);
                    strTableName = strTableName.replace("<<PARM1>>", strParm1);
                    strIndexName = strIndexName.replace("<<PARM1>>", strParm1);

                }

                if (strParm2 != null && !strParm2.equals("")) {

                    strSQL = strSQL.replace("<<PARM2>>", strParm2);
                    strSchemaName = strSchemaName.replace("<<PARM2>>", strParm2);
                    strTableName = strTableName.replace("<<PARM2>>", strParm2);
                    strIndexName = strIndexName.replace("<<PARM2>>", strParm2);

                }

                if (strParm3 != null && !strParm3.equals("")) {

                    strSQL = strSQL.replace("<<PARM3>>", strParm3);
                    strSchemaName = strSchemaName.replace("<<PARM3>>", strParm3);
                    strTableName = strTableName.replace("<<PARM3>>", strParm3);
                    strIndexName = strIndexName.replace("<<PARM3>>", strParm3);

                }
                if (strParm4 != null && !strParm4.equals("")) {

                    strSQL = strSQL.replace("<<PARM4>>", strParm4);
                    strSchemaName = strSchemaName.replace("<<PARM4>>", strParm4);
                    strTableName = strTableName.replace("<<PARM4>>", strParm4);
                    strIndexName = strIndexName.replace("<<PARM4>>", strParm4);

                }
                if (strParm5 != null && !strParm5.equals("")) {

                    strSQL = strSQL.replace("<<PARM5>>", strParm5);
                    strSchemaName = strSchemaName.replace("<<PARM5>>", strParm5);
                    strTableName = strTableName.replace("<<PARM5>>", strParm5);
                    strIndexName = strIndexName.replace("<<PARM5>>", strParm5);

                }
                if (strParm6 != null && !strParm6.equals("")) {

                    strSQL = strSQL.replace("<<PARM6>>", strParm6);
                    strSchemaName = strSchemaName.replace("<<PARM6>>", strParm6);
                    strTableName = strTableName.replace("<<PARM6>>", strParm6);
                    strIndexName = strIndexName.replace("<<PARM6>>", strParm6);

                }
                if (strParm7 != null && !strParm7.equals("")) {

                    strSQL = strSQL.replace("<<PARM7>>", strParm7);
                    strSchemaName = strSchemaName.replace("<<PARM7>>", strParm7);
                    strTableName = strTableName.replace("<<PARM7>>", strParm7);
                    strIndexName = strIndexName.replace("<<PARM7>>", strParm7);

                }
                if (strParm8 != null && !strParm8.equals("")) {

                    strSQL = strSQL.replace("<<PARM8>>", strParm8);
                    strSchemaName = strSchemaName.replace("<<PARM8>>", strParm8);
                    strTableName = strTableName.replace("<<PARM8>>", strParm8);
                    strIndexName = strIndexName.replace("<<PARM8>>", strParm8);

                }

                // Include JETL_HOME compatibility to SQL
                strSQL = strSQL.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
                strSchemaName = strSchemaName.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
                strTableName = strTableName.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
                strIndexName = strIndexName.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);

                // Only the exact type descriptions INDEX and STATISTICS lead to work; a row with
                // any other description is skipped without error.
                if (strRebuildIndexType.equals("INDEX")) {

                    try {

                        // Resolves the target from the row's CONNECTION_ID and loads its JDBC
                        // driver by class name before connecting; any failure here is logged and
                        // rethrown, and the outer catch then closes what is open.
                        mapConnectionTmp = jUtils.getConnectionMap(intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);

                        logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] Loading driver: " + mapConnectionTmp.get("driver-class"));
                        Class.forName(mapConnectionTmp.get("driver-class"));

                        logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] Starting Connection...");
                        // DB2 connections are opened with a Properties object so the two driver
                        // options can be passed alongside user and password; every other database
                        // type connects with the plain three-argument call.
                        if (mapConnectionTmp.get("tipo-conexao").equals("DB2")) {
                            Properties propertiesConnection = new Properties();
                            propertiesConnection.put("user", mapConnectionTmp.get("usuario"));
                            propertiesConnection.put("password", mapConnectionTmp.get("senha"));
                            propertiesConnection.put("retreiveMessagesFromServerOnGetMessage", "true");
                            propertiesConnection.put("allowNextOnExhaustedResultSet", "1");
                            connSQL = DriverManager.getConnection(mapConnectionTmp.get("string-conexao"), propertiesConnection);
                        } else {
                            connSQL = DriverManager.getConnection(mapConnectionTmp.get("string-conexao"), mapConnectionTmp.get("usuario"), mapConnectionTmp.get("senha"));
                        }

                    } catch (Exception e) {

                        logger.error("[JiangETLRebuildIndex][" + strJobName + "][execute] Error - " + e.toString());

                        throw e;

                    }

                    // With an empty DS_QUERY the command is built from the substituted names; for
                    // example index IX1 on table T_SALES in schema DW gives "ALTER INDEX IX1 ON
                    // DW.T_SALES REBUILD".
                    if (strSQL == null || strSQL.equals("")) {
                        strCommand = "ALTER INDEX " + strIndexName + " ON " + strSchemaName + "." + strTableName + " REBUILD";
                    } else {
                        strCommand = strSQL;
                    }

                    logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] Connection Successful.");
                    logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] SQL - " + strCommand);
                    // The command's effects become permanent only at the explicit commit below.
                    connSQL.setAutoCommit(false);

                    // Timing starts after the connection is open, so the logged duration covers
                    // running and committing the command but not connecting.
                    startTime = System.currentTimeMillis();

                    // For ORACLE, a JiangETLDbmsOutput helper is enabled on the connection before
                    // the call and its collected messages are logged afterwards; for other
                    // databases the JDBC warning chain of the statement is walked and each warning
                    // logged instead.
                    if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE")) {

                        JiangETLDbmsOutput dbmsOutput = new JiangETLDbmsOutput(connSQL);
                        dbmsOutput.enable(1000000);

                        callableStatement = connSQL.prepareCall(strCommand);
                        callableStatement.executeUpdate();

                        ArrayList<String> arrOutput = dbmsOutput.getMessage();

                        for (String sqlMessages : arrOutput) {
                            logger.info("[" + strJobName + "][execute] - " + sqlMessages);
                        }

                        dbmsOutput.close();

                    } else {

                        callableStatement = connSQL.prepareCall(strCommand);
                        callableStatement.executeUpdate();

                        SQLWarning sqlMessages = callableStatement.getWarnings();
                        while (sqlMessages != null) {
                            logger.info("[" + strJobName + "][execute] - " + sqlMessages.getMessage());
                            sqlMessages = sqlMessages.getNextWarning();
                        }

                    }

                    // Committed before endTime is taken, so the commit is part of the reported
                    // elapsed time.
                    connSQL.commit();

                    endTime = System.currentTimeMillis();

                    // Milliseconds between start and end; for example 1000 and 4500 give 3500,
                    // which formatDuration turns into the logged text.
                    elapsed = (endTime - startTime);
                    logger.info("[JiangETLRebuildIndex][execute] Command was executed in " + JiangUtilsV2.formatDuration(elapsed) + ".");

                    // The target statement and connection are closed per row, so a second matching
                    // row opens fresh ones; the fields still point at the closed objects until
                    // reassigned.
                    callableStatement.close();

                    connSQL.close();
                    logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] Closed Connection.");

                } else if (strRebuildIndexType.equals("STATISTICS")) {

                    try {

                        // Same target resolution and connection steps as the INDEX branch; the two
                        // branches differ only in the default command they build.
                        mapConnectionTmp = jUtils.getConnectionMap(intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);

                        logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] Loading driver: " + mapConnectionTmp.get("driver-class"));
                        Class.forName(mapConnectionTmp.get("driver-class"));

                        logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] Starting Connection...");
                        if (mapConnectionTmp.get("tipo-conexao").equals("DB2")) {
                            Properties propertiesConnection = new Properties();
                            propertiesConnection.put("user", mapConnectionTmp.get("usuario"));
                            propertiesConnection.put("password", mapConnectionTmp.get("senha"));
                            propertiesConnection.put("retreiveMessagesFromServerOnGetMessage", "true");
                            propertiesConnection.put("allowNextOnExhaustedResultSet", "1");
                            connSQL = DriverManager.getConnection(mapConnectionTmp.get("string-conexao"), propertiesConnection);
                        } else {
                            connSQL = DriverManager.getConnection(mapConnectionTmp.get("string-conexao"), mapConnectionTmp.get("usuario"), mapConnectionTmp.get("senha"));
                        }

                    } catch (Exception e) {

                        logger.error("[JiangETLRebuildIndex][" + strJobName + "][execute] Error - " + e.toString());

                        throw e;

                    }

                    // For example schema DW and table T_SALES give "UPDATE STATISTICS DW.T_SALES "
                    // with a trailing space.
                    if (strSQL == null || strSQL.equals("")) {
                        strCommand = "UPDATE STATISTICS " + strSchemaName + "." + strTableName + " ";
                    } else {
                        strCommand = strSQL;
                    }

                    logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] Connection Successful.");
                    logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] SQL - " + strCommand);
                    connSQL.setAutoCommit(false);

                    startTime = System.currentTimeMillis();

                    if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE")) {

                        JiangETLDbmsOutput dbmsOutput = new JiangETLDbmsOutput(connSQL);
                        dbmsOutput.enable(1000000);

                        callableStatement = connSQL.prepareCall(strCommand);
                        callableStatement.executeUpdate();

                        ArrayList<String> arrOutput = dbmsOutput.getMessage();

                        for (String sqlMessages : arrOutput) {
                            logger.info("[" + strJobName + "][execute] - " + sqlMessages);
                        }

                        dbmsOutput.close();

                    } else {

                        callableStatement = connSQL.prepareCall(strCommand);
                        callableStatement.executeUpdate();

                        SQLWarning sqlMessages = callableStatement.getWarnings();
                        while (sqlMessages != null) {
                            logger.info("[" + strJobName + "][execute] - " + sqlMessages.getMessage());
                            sqlMessages = sqlMessages.getNextWarning();
                        }

                    }

                    connSQL.commit();

                    endTime = System.currentTimeMillis();

                    elapsed = (endTime - startTime);
                    logger.info("[JiangETLRebuildIndex][execute] Command was executed in " + JiangUtilsV2.formatDuration(elapsed) + ".");

                    callableStatement.close();

                    connSQL.close();
                    logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] Closed Connection.");

                }

            } catch (Exception e) {

                // Closes everything that might be open, whichever step failed; closeQuietly skips
                // nulls and swallows close errors so the original exception is the one rethrown.
                logger.error("[JiangETLRebuildIndex][" + strJobName + "][execute] Error - " + e.toString());

                closeQuietly(callableStatement);
                closeQuietly(connSQL);
                closeQuietly(rs);
                closeQuietly(stmt);
                closeQuietly(connSQLTmp);

                throw e;

            }

        }

        // Reached only when every row succeeded; closes the lookup result set, its statement and
        // the control connection kept in connSQLTmp.
        rs.close();

        stmt.close();

        connSQLTmp.close();
        // Cleared so a later stopETLRebuildIndex call finds no connection to close.
        connSQL = null;
        logger.debug("[JiangETLRebuildIndex][" + strJobName + "][execute] Closed Connection.");

        // Cleared after the run, so the instance cannot log again; the null check in
        // stopETLRebuildIndex's first catch allows for this.
        logger = null;

    }

    /**
     * Meant to be called from another thread while execute runs; it acts on whatever
     * callableStatement and connSQL hold at that moment, which may be the control connection if no
     * target has been opened yet.
     */
    public void stopETLRebuildIndex(boolean blnForce) {

        try {

            if (callableStatement != null) {
                // The cancel request is sent only when blnForce is false; with blnForce true this
                // step is skipped and the connection is closed directly below.
                if (!blnForce) {
                    callableStatement.cancel();
                }
            }

        } catch (SQLException ex) {

            if (logger != null) {
                logger.error("[JiangETLRebuildIndex][" + strJobName + "][stopETLRebuildIndex] Error - " + ex.toString());
            }

        }

        try {

            // Closing the connection under a running execute makes that thread's next JDBC call
            // fail, which sends it through its error path.
            if (connSQL != null) {
                if (!connSQL.isClosed()) {

                    connSQL.close();
                    logger.debug("[JiangETLRebuildIndex][" + strJobName + "][stopETLRebuildIndex] - Interrupted Connection !");

                }
            }

        } catch (SQLException ex) {

            logger.error("[" + strJobName + "][stopETLRebuildIndex] Error - " + ex.toString());
        }

    }

    /**
     * Closes any JDBC object or other AutoCloseable, doing nothing for null and discarding any
     * exception from close, so it can be called on resources that were never opened or are already
     * closed.
     */
    private void closeQuietly(AutoCloseable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (Exception ex) {
                // ignore, the original error is rethrown
            }
        }
    }

}
