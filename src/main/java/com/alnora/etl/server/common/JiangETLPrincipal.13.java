package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.concurrent.Executors;
import org.apache.avro.generic.GenericData;

/**
 * Shared job state. The nested copy thread reads and closes these fields directly.
 */
public class JiangETLPrincipal
{

    Connection sourceConnection;
    PreparedStatement pstmt;
    Statement stmtSourceConnection;

    boolean blnNextRecordInUse = false;
    boolean blnKeepAlive = false;
    boolean blnNeedEnableIdentityInsert = false;

    String strJobName = "";
    String strDestinyTable = "";

    int intCommitSize = 10000;
    int intDestinyConnectionId = 0;

    HashMap<String, String> mapConnection = new HashMap<String, String>();
    HashMap<String, String> mapDestinyConnection = new HashMap<String, String>();

    JiangUtils jUtils;
    Exception exThread = null;

    Connection connSQL;

    /*
    *
    *
    *
    * THREAD - Injeta dados no MongoDB (tipo de banco NÃO ESTRUTURADO)
    *
    *
    * */
    private class thrDataCopyMongoDB extends Thread 
    {

        Connection destinyConnectionTmp;

        int threadId = 0;

        Exception exThread = null;
        
        /**
         * Opens this thread's own destination connection and retries once. Every failure is only
         * logged and nothing is rethrown, so callers must check destinyConnectionTmp themselves.
         */
        public void setConnectionTmp() 
        {
            try 
            {
                try
                {
                    this.destinyConnectionTmp = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
                    
                    // Autocommit is forced on only for SAS_IOM, or for Synapse at commit level 1.
                    // Every other case keeps whatever mode getConnection returned.
                    if (mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") || (mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") && getNivelCommit() == 1)) // Azure Synapse SQL, se Commit for nivel Linha, nao precisa Transacao.
                    {
                        this.destinyConnectionTmp.setAutoCommit(true);
                    }
                    
                    if (mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL"))
                    {
                        // 600000 ms is a 10 minute network timeout.
                        this.destinyConnectionTmp.setNetworkTimeout(Executors.newFixedThreadPool(1), 600000);
                    }
                } catch (Exception ex)
                {
                    getLogger().error("[" + strJobName + "][thrDataCopy][setConnection] - [" + this.threadId + "] - Error - " + ex.toString());
                    
                    // Segunda tentativa...
                    getLogger().error("[" + strJobName + "][thrDataCopy][setConnection] - [" + this.threadId + "] - Retry connection in 1 second");
                    // Delays are staggered per thread so retries don't all fire at once. For
                    // example, threadId 3 waits 1000 + 3*100 = 1300 ms.
                    thrDataCopy.sleep(1000 + (this.threadId * (100))); // espera 1 segundo mais um atraso por thread
                    // This retry sits outside the inner try, so a second failure lands in the
                    // outer catches.
                    this.destinyConnectionTmp = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
                }
                
                // IDENTITY_INSERT is a per-session setting in SQL Server, so each thread's
                // connection must enable it itself.
                if (blnNeedEnableIdentityInsert)
                {
                    Statement stmtEnableIdentityInsert = this.destinyConnectionTmp.createStatement();
                    stmtEnableIdentityInsert.executeUpdate("SET IDENTITY_INSERT " + strDestinyTable + " ON");
                    stmtEnableIdentityInsert.close();
                    stmtEnableIdentityInsert = null;
                }
                
            } catch (SQLException ex) {
                getLogger().error("[" + strJobName + "][thrDataCopy][setConnection] - [" + this.threadId + "] - Error - " + ex.toString());
            } catch (Exception ex) {
                getLogger().error("[" + strJobName + "][thrDataCopy][setConnection] - [" + this.threadId + "] - Error - " + ex.toString());
            } catch (OutOfMemoryError ex) {
                getLogger().error("[" + strJobName + "][thrDataCopy][setConnection] - [" + this.threadId + "] - Error - " + ex.toString());
            }
        }
        
        /**
         * This override never calls Thread.interrupt, so the thread's interrupt flag stays unset.
         * Stopping relies on clearing blnNextRecordInUse and closing the statements and
         * connections below.
         */
        @Override
        public void interrupt() 
        {
            blnNextRecordInUse = false;
            
            try {
                if (blnKeepAlive)
                    thrHearBeat.interrupt();
            } catch (Exception ex) {
                
            }
            
            // This sets the thread's own exThread, which shadows the outer field of the same name.
            exThread = new Exception("Error - Interrupcao Manual.");
            
            try {
                if (pstmt != null && !pstmt.isClosed()) {
                    // Cancel comes before close so that a statement still running gets aborted.
                    pstmt.cancel();
                    pstmt.close();
                }

                if (stmtSourceConnection != null && !stmtSourceConnection.isClosed()) {
                    stmtSourceConnection.cancel();
                    stmtSourceConnection.close();
                }

            } catch (Exception ex) {

            }
            
            // Each close has its own try, so one failure doesn't skip the remaining closes.
            try {
                if (connSQL != null && !connSQL.isClosed()) {
                    connSQL.close();
                }
            } catch (Exception ex) {
            }
            
            try {
                if (sourceConnection != null && !sourceConnection.isClosed()) {
                    sourceConnection.close();
                }
            } catch (Exception ex) {
            }

            try {
                if (destinyConnectionTmp != null && !destinyConnectionTmp.isClosed()) {
                    destinyConnectionTmp.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Every method is a no-op by default, so implementations override only the reads and writes
     * their source or target uses.
     */
    interface MapETLColumns {

        default Object readField(int intFieldCount) {
            return null;
        }

        default void writeField(int intFieldCount, PreparedStatement pstmtTmp, Object objValue) {

        }
        
        default void writeField(int intFieldCount, HashMap<String, Object> rowContent, Object objValue)
        {
            
        }
                
        default void writeField(int intFieldCount, GenericData.Record record, Object objValue, String strFileOutputTmp) {

        }
        
        default String writeField(int intFieldCount, String strRowTmp, Object objValue) {
            return null;
        }
    }
}
