package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class JiangETLPrincipal {

    Connection       destinyConnection     = null;
    Connection       sourceConnection      = null;
    PreparedStatement pstmt                = null;
    Statement         stmtSourceConnection = null;
    ResultSet         rs                   = null;
    boolean blnInExecution = false;
    String  strJobName     = "";
    int     intCommitSize  = 10000;
    int     intSourceConnectionId  = 0;
    int     intDestinyConnectionId = 0;
    HashMap<String, String> mapConnection           = new HashMap<String, String>();
    HashMap<String, String> mapSourceConnection     = new HashMap<String, String>();
    HashMap<String, String> mapDestinyConnection    = new HashMap<String, String>();
    Logger logger;
    JiangUtils jUtils;

    /*******************************************************************************************
      Function....: closeConnection
      Description.: Method responsible to close the connections and PreparedStatements.
      @param......: n/a
      @throws.....: Exception
     *******************************************************************************************/
    public void closeConnection() throws Exception {

        try {
            // Order is result set, then statements, then connections. Each close has its own try,
            // so an SQLException in one does not stop the rest, and a field is set to null only
            // after its close succeeds.
            if (rs != null){ rs.close(); rs = null; }
        } catch (SQLException ex) { }

        try {
            if (pstmt != null){ pstmt.close(); pstmt = null; }
        } catch (SQLException ex) { }

        try {
            if (stmtSourceConnection != null){ stmtSourceConnection.close(); stmtSourceConnection = null; }
        } catch (SQLException ex) { }

        try {

            // The isClosed check keeps a connection that is already closed from being committed or
            // closed again.
            if ((sourceConnection != null) && (!sourceConnection.isClosed())){
                // Only connection types other than HADOOP/HIVE, SAS_IOM and BIG QUERY get a commit
                // before closing; for those three the connection is closed with no commit.
                if (!mapSourceConnection.get("tipo-conexao").equals("HADOOP/HIVE") &&
                    !mapSourceConnection.get("tipo-conexao").equals("SAS_IOM") &&
                    !mapSourceConnection.get("tipo-conexao").equals("BIG QUERY"))
                sourceConnection.commit();
                sourceConnection.close();
            }

        } catch (SQLException ex) { }

        try {

            if ((destinyConnection != null) && (!destinyConnection.isClosed())){
                if (!mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") &&
                    !mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") &&
                    !mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY"))
                destinyConnection.commit();
                destinyConnection.close();
            }

        } catch (SQLException ex) { }
         logger.info("Calling Garbage Collection...");
         // This is only a request; the JVM may ignore it.
         System.gc();
         logger.info("Calling Garbage Collection finished.");
    }

    /*******************************************************************************************
      Function....: setConnection
      Description.: Method responsible to setConnections for source and destiny.
      @param......: n/a
      @throws.....: Exception, SQLException, OutOfMemoryError
     *******************************************************************************************/
    public void setConnection() throws Exception {

        /* Get Connection - Source */
        try {

            // JiangUtils is built once, on the first call, and reused afterwards.
            if (jUtils == null)
                jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, logger);

            // Both connections share mapConnection and intCommitSize (10000 unless changed); only
            // the connection id differs.
            sourceConnection = jUtils.getConnection(intSourceConnectionId,mapConnection,JiangETLMultiServer.strHomeDir,intCommitSize);

            if (jUtils == null)
                jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, logger);

            destinyConnection = jUtils.getConnection(intDestinyConnectionId,mapConnection,JiangETLMultiServer.strHomeDir,intCommitSize);

        } catch (SQLException ex) {
            logger.error("[" + strJobName + "][setConnection] Error - " + ex.toString());
            throw ex;
        } catch (Exception ex) {
            logger.error("[" + strJobName + "][setConnection] Error - " + ex.toString());
            throw ex;
        } catch (OutOfMemoryError ex) {
            logger.error("[" + strJobName + "][setConnection] Error - " + ex.toString());
            throw ex;
        }

    }

    /*******************************************************************************************
      Function....: startThreadManager
      Description.: Method responsable that set source and destiny connection and start the
                    manager thread.
      @param......: n/a
      @throws.....: Exception
     *******************************************************************************************/
    public void startThreadManager() throws Exception {

        try {

            //Set source and destiny connections.
            setConnection();

            // Set only after both connections are obtained; if setConnection throws, the flag
            // keeps its old value and no thread starts.
            blnInExecution = true;

            //Start thrManager.
            thrManager thrManager = new thrManager();
                       thrManager.setName("thrManager_" + strJobName);
                       thrManager.start();

        } catch (SQLException ex) {
            // Only SQLException is logged here; any other exception from setConnection was already
            // logged there and propagates unchanged.
            logger.error("[" + strJobName + "][startThreadManager] Error - " + ex.toString());
            throw ex;
        }

    }

}
