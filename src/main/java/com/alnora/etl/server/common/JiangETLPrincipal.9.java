package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.AWSS3Utils;
import com.alnora.etl.common.BigQueryUtils;
import com.alnora.etl.common.HDFSUtils;
import com.alnora.etl.common.Logger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;

public class JiangETLPrincipal {
	
	boolean blnNextRecordInUse = false;
	boolean blnKeepAlive = false;
	boolean blnNeedEnableIdentityInsert = false;
	
	String strJobName = "";
	String strDestinyTable = "";
	
	int intCommitSize = 10000;
	int intDestinyConnectionId = 0;
	
	
	HashMap<String,String> mapConnection = new HashMap<String,String>();
	HashMap<String,String> mapDestinyConnection = new HashMap<String,String>();
	
	Logger logger;
	JiangUtils jUtils;

	Exception exThread = null;
	
	Connection connSQL;
	
	/**
	 * Copy worker that opens its own destination connection.
	 */
	private class thrDataCopy extends Thread {
		
		Connection destinyConnectionTmp;
		
		int threadId;
		
		Exception exThread;
		
		public void setConnectionTmp() {
			
			try{
				try{
					
					destinyConnectionTmp = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
				
					// SAS_IOM always runs in autocommit. AZURE_SQL_SYNAPSE runs in autocommit only
					// when getNivelCommit() returns 1.
					if(mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") || (mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") && getNivelCommit() == 1)){
						destinyConnectionTmp.setAutoCommit(true);
					}
					
					if(mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_POSTGRESQL")){
						// 600000 ms is a ten-minute limit on each network call. It is set only for
						// Synapse and Azure PostgreSQL.
						destinyConnectionTmp.setNetworkTimeout(Executors.newFixedThreadPool(1), 600000);	
					}
	
				}
				catch(Exception ex){
					getLogger().error("["+strJobName+"][thrDataCopy][setConnection] - ["+threadId+"] - Error - "+ex.toString());
					getLogger().error("["+strJobName+"][thrDataCopy][setConnection] - ["+threadId+"] - Retry connection in 1 second");

					// Staggers the single retry by thread, so thread 3 waits 1300 ms and the
					// threads do not all reconnect at once. If the retry also fails, the outer
					// catch only logs the error.
					sleep(1000 + threadId * 100);
					
					destinyConnectionTmp = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
				}
								
				// SET IDENTITY_INSERT applies per session, so it is issued on every new
				// connection, including one made by the retry.
				if (blnNeedEnableIdentityInsert) {
					
					Statement stmtEnableIdentityInsert = destinyConnectionTmp.createStatement();
					stmtEnableIdentityInsert.executeUpdate("SET IDENTITY_INSERT "+strDestinyTable+" ON");
					stmtEnableIdentityInsert.close();
					stmtEnableIdentityInsert = null;
				}
			}
			catch(SQLException ex){
				getLogger().error("["+strJobName+"][thrDataCopy][setConnection] - ["+threadId+"] - Error - "+ex.toString());
			}
			catch(Exception ex){
				getLogger().error("["+strJobName+"][thrDataCopy][setConnection] - ["+threadId+"] - Error - "+ex.toString());	
			}
			catch(OutOfMemoryError ex){
				getLogger().error("["+strJobName+"][thrDataCopy][setConnection] - ["+threadId+"] - Error - "+ex.toString());		
			}
		}
		
		/**
		 * Manual stop. Statements are cancelled before they are closed so that running queries
		 * end. Each close has its own try, so one failure does not skip the rest.
		 */
		public void interrupt(){
			
			blnNextRecordInUse = false;
			
			try {
				if(blnKeepAlive)thrHearBeat.interrupt();
			}
			catch (Exception e) {}

			// Marks this thread's result as a manual interruption.
			exThread = new Exception("Error - Interrupcao Manual.");

			try {
				if (pstmt != null && !pstmt.isClosed()) {
					pstmt.cancel();
					pstmt.close();
				}
				
				if (stmtSourceConnection != null && !stmtSourceConnection.isClosed()) {
					stmtSourceConnection.cancel();
					stmtSourceConnection.close();					
				}
			} catch (Exception e) {}
			
			try {
				if (connSQL != null && !connSQL.isClosed()){
					connSQL.close();
				}
			} catch (Exception e) {}
			
			try {
				if (sourceConnection != null && !sourceConnection.isClosed()) {
					sourceConnection.close();
				}
			} catch (Exception e) {}
			
			try {
				if (destinyConnectionTmp != null && !destinyConnectionTmp.isClosed()){
					destinyConnectionTmp.close();
				}
			} catch (Exception e) {}
			
		}		
	}
	
	/**
	 * Export/load worker for Parquet files. Each instance owns its own JiangUtils and destination
	 * connection.
	 */
	private class thrDataCopyExportLoadParquet extends Thread {
		
		Connection destinyConnectionTmp;
		
		int threadId;
		String strTthreadName;
		
		Exception exThread;
		
		long lastCheckConnection;
		int retryRecord = -1;
		
		ArrayList<Object[]> lstRecordsTmp = new ArrayList<Object[]>();
		String strFileCompression = "";
		String strExportFile = "";
		int intSplitFileSize = -1;
		
		LinkedHashMap<String, Integer> lstFileOutput = new LinkedHashMap<String, Integer>();
		
		/**
		 * 256*1024*1024 = 268435456 bytes per row group and 32*1024 = 32768 bytes per page.
		 */
		int intParquetRowGroupSize = 256*1024*1024;
		int intParquetPageSize = 32 * 1024;
		
		/**
		 * Gives an 18-character timestamp that includes milliseconds.
		 */
		SimpleDateFormat withMilliSecondsFormatter = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
		
		boolean blnSingleBinary = false;
		
		Statement stmtCreateExternalTable = null;
		
		JiangUtils jUtilsTmp;
		HDFSUtils hdfsUtilsTmp;
		AWSS3Utils awsS3UtilsTmp;
		BigQueryUtils bigQueryUtilsTmp;
		
		String strIAMRoleTmp;
		
		public thrDataCopyExportLoadParquet(ThreadGroup threadGroup, String _strThreadName, int _intThreadId){
			 super(threadGroup, _strThreadName);

			 jUtilsTmp = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, logger);

			 strIAMRoleTmp = ""; 
			 
			 strTthreadName = _strThreadName;
			 threadId = _intThreadId;
		}
		
		// Checks the destination connection about once a minute; when stopped, rolls back and closes it
		Thread thrHearBeat = new Thread(){
			boolean blnHeartBeatContinue = true;
			 
			public void run(){
				
				Statement stmtHeartBeat;
				ResultSet rsHeartBeat;
				String strSQLHeartBeat;
				
				while(destinyConnectionTmp!= null && blnHeartBeatContinue == true){
					
					// lastCheckConnection starts at 0, so the first pass checks at once.
					if(Calendar.getInstance().getTimeInMillis() - lastCheckConnection > (60 * 1000)){
						
						getLogger().info("["+strJobName+"][thrDataCopy][run] - ["+threadId+"] Checking connection[HeartBeat]...");
						
						try{                        

                        	stmtHeartBeat = destinyConnectionTmp.createStatement();
                        	strSQLHeartBeat = "";
                        	
                        	// Oracle needs FROM DUAL for a constant query.
                        	if(mapDestinyConnection.get("tipo-conexao").equals("ORACLE")){
                        		strSQLHeartBeat = "SELECT 1 FROM DUAL";
                        	}
                        	else{
                        		strSQLHeartBeat = "SELECT 1";
                        	}
                        	
							rsHeartBeat = stmtHeartBeat.executeQuery(strSQLHeartBeat);
							rsHeartBeat.next();
							rsHeartBeat.close();
							rsHeartBeat = null;
							stmtHeartBeat.close();
							stmtHeartBeat = null;
							
							getLogger().info("["+strJobName+"][thrDataCopy][run] - ["+threadId+"] Checking connection[HeartBeat]: OK");
						}
						catch(Exception ex){
							// A single failed probe ends the loop, which then rolls back and
							// closes the connection.
							blnHeartBeatContinue = false;
							
							getLogger().info("["+strJobName+"][thrDataCopy][run] - ["+threadId+"] [HeartBeat] - "+ex.toString());
							getLogger().info("["+strJobName+"][thrDataCopy][run] - ["+threadId+"] Connection failed[HeartBeat].");
						}
						
						lastCheckConnection = Calendar.getInstance().getTimeInMillis();
					}
					
					try {
						sleep(60000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
				}
				
				// On exit, uncommitted work is rolled back and the connection is closed. A null
				// connection ends up in the silent catch.
				try{
					if(destinyConnectionTmp.isClosed() == false){
						
						// No rollback is sent to BIG QUERY connections, only a close.
						if(!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
							destinyConnectionTmp.rollback();
						}
						
						destinyConnectionTmp.close();
					}
				}
				catch (Exception e) {}
			}

			// Clears the loop flag and rolls back and closes at once, without waiting for the
			// 60-second sleep to end.
			public void interrupt(){
				blnHeartBeatContinue = false;
				
				try{
					if(destinyConnectionTmp.isClosed() == false){
						
						if(!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
							destinyConnectionTmp.rollback();
						}
						
						destinyConnectionTmp.close();
					}
				}
				catch (Exception e) {}
				
			}
		};
	}
	Connection sourceConnection;	
	PreparedStatement pstmt; 
	Statement stmtSourceConnection;
	
}
