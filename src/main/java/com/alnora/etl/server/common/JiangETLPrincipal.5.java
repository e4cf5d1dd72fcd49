package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.AWSS3Utils;
import com.alnora.etl.common.BigQueryUtils;
import com.alnora.etl.common.HDFSUtils;
import com.alnora.etl.common.JiangETLDbmsOutput;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds one job's settings and connections. startDataCopy runs exclusion, opens the source query,
 * builds the insert template and starts the copy threads.
 */
public class JiangETLPrincipal {
	

	Connection destinyConnection;
	Connection sourceConnection;

	PreparedStatement pstmt;
	Statement stmt2;
	Statement stmtSourceConnection;
	Statement stmtIndex = null;
	Statement stmtIndex2 = null;
	ResultSet rsIndex = null;
	HashMap<String, Thread> mapThrDataCopy = new HashMap<>();
	long startTime;
	long endTime;
	long elapsed;
	long startTimeIdle;
	ResultSet rs = null;
	ResultSetMetaData rsMetaData = null;
	ResultSetMetaData rsMetaDataDestiny = null;
	DatabaseMetaData dbMetaData = null;
	int finishedThreadCount = 0;
	boolean blnNeedEnableIdentityInsert = false;
	boolean blnExportLoad = false;
	boolean blnTemporaryLocationDefined = false;
	int intColumnCount = 0;
	String strJobName = "";
	String strDSQuery = "";
	String strDestinyTable = "";
	String strDestinyColumns = "";
	String strEncryptColumns = "";
	String strExclusionType = "";
	String strETLName = "";
	String strDSQueryExclusion = "";
	String strOrigDestinyTemporaryPath = "";
	HashMap<String,String> mapDestinyTemporaryPath = new HashMap<>();
	int intCommitSize = 10000;
	int intExclusionCount = 0;
	int intJobTimeoutMinutes = 0;
	int intJobTimeoutIdleMinutes = 0;
	int intSourceConnectionId = 0;
	int intDestinyConnectionId = 0;
	int intDestinyTemporaryConnectionId = 0;
	HashMap<String,String> mapConnection = new HashMap<String,String>();
	HashMap<String,String> mapSourceConnection = new HashMap<String,String>();
	HashMap<String,String> mapDestinyConnection = new HashMap<String,String>();
	String sql = "";
	Logger logger;
	JiangUtils jUtils;
	String strExportType = "";
	int FETCH_SIZE = 5000;
	ThreadGroup thrGroupJETL;
	int intThreadAmount = 30;
	HashMap<String,String> dbLocalMetaDataSource = new HashMap<String,String>();
	HashMap<Integer,Integer> rsLocalMetaDataSource = new HashMap<Integer,Integer>();
	HashMap<Integer,Integer> rsLocalMetaDataDestiny = new HashMap<Integer,Integer>();
	CallableStatement callableStatement;
	List<String> lstEncryptColumns = new ArrayList<String>();
	File dirExportLoadDirTmp;
	LinkedHashMap<String,String> lstColumns = new LinkedHashMap<String,String>();
	
	/**
	 * Order: parse temporary parameters, run exclusion on the destination, run Hive
	 * pre-statements, open the source result set, read metadata, prepare the destination, then
	 * start one thread per slot.
	 */
	public void startDataCopy() throws Exception{
		
		finishedThreadCount = 0;
		startTime = System.currentTimeMillis();
		startTimeIdle = System.currentTimeMillis();
		
		//The destiny table may carry the temporary connection id and path after "||JETL||"
		if(strDestinyTable.indexOf("||JETL||") > -1){
			
			// "SCHEMA.T||JETL||7||JETL||Y" gives table "SCHEMA.T", temporary connection 7 and path
			// "Y". A non-numeric second part throws NumberFormatException. A marker with nothing
			// after it yields one element, so the name keeps the marker and export/load stays off.
			String[] arrDestinyTemporaryParameters = strDestinyTable.split("\\|\\|JETL\\|\\|");
			
			if(arrDestinyTemporaryParameters.length >= 2){
				blnExportLoad = true;
				strDestinyTable = arrDestinyTemporaryParameters[0];
				intDestinyTemporaryConnectionId = Integer.parseInt(arrDestinyTemporaryParameters[1]);
				
				if(arrDestinyTemporaryParameters.length >= 3){
					strOrigDestinyTemporaryPath = arrDestinyTemporaryParameters[2];
					blnTemporaryLocationDefined = true;
				}
				
				// Hadoop client code on Windows needs hadoop.home.dir. It is set before any HDFS
				// access below.
				if(launcherJETL.getOSName().toLowerCase().indexOf("windows") >= 0){
					System.setProperty("hadoop.home.dir",launcherJETL.getHomeDir()+"\\hadoop-home\\win32_x64" );
				}
			}
		}
		
		try{
			

			BigQueryUtils bqu = new BigQueryUtils(mapConnection, JiangETLMultiServer.strUserName, launcherJETL.getHomeDir(),null);
			
			sql = strDSQuery;
			
			//---------------------------	
			//EXCLUSAO
			//
			
			logger.info("["+strJobName+"] - Starting exclusion on destiny table...");

			// A failed connect is only logged; the next use of destinyConnection then fails.
			if(destinyConnection == null || destinyConnection.isClosed()){
				try{
					destinyConnection = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
					
				}catch(Exception ex){
					logger.error("["+strJobName+"] "+"Error - "+ex.toString());
				}
			}
			
			// A bare MongoDB collection gets the "db." prefix, e.g. "orders" becomes "db.orders",
			// so that "db.orders.count()" and "db.orders.remove({})" below are valid shell
			// expressions.
			if(mapDestinyConnection.get("tipo-conexao").equals("MONGODB") && strDestinyTable.indexOf(".") == -1){
				strDestinyTable = "db."+strDestinyTable;
			}
			
			// Exclusion types are TRUNCATE, SQL and TRUNCATE_PARTITION. Any other value deletes
			// nothing and leaves intExclusionCount unchanged.
			if(strExclusionType.equals("TRUNCATE")){
				
				stmt2 = destinyConnection.createStatement();
				
				// Spaces become underscores and double quotes are removed so the name cannot close
				// the quoted value: "my job" gives set mapred.job.name="my_job". The "not in list
				// of params" refusal for mapred.job.name is expected and silenced. The same
				// pattern repeats wherever a Hive/Impala statement is opened.
				if(mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") || 
						mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
							mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")){

					try{
						String strSQLJobName = "set mapred.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
						logger.info("SQL: "+strSQLJobName);
						stmt2.execute(strSQLJobName);
					}catch(Exception ex2){
						if(ex2.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime")==-1)							
							logger.warn("Error - "+ex2.toString());
					}

					try{
						String strSQLJobName = "set tez.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
						logger.info("SQL: "+strSQLJobName);
						stmt2.execute(strSQLJobName);
					}catch(Exception ex2){
						logger.warn("Error - "+ex2.toString());
					}

				}
				
				startTime = System.currentTimeMillis();
				startTimeIdle = System.currentTimeMillis();

				try{

					// The row count before truncation is what gets reported as excluded. In
					// export/load mode a failed count counts as 0. Otherwise the failure aborts
					// the job.
					String strSQLExclusion = "SELECT COUNT(0) QTD FROM "+strDestinyTable;
					ResultSet rsExclusion = null;

					if(mapDestinyConnection.get("tipo-conexao").equals("MONGODB")){
						strSQLExclusion = strDestinyTable+".count()";
						rsExclusion = stmt2.executeQuery(strSQLExclusion);
						if(rsExclusion.next()){
							intExclusionCount = Integer.parseInt(rsExclusion.getString(1));
						}
					}else{
						try{
							rsExclusion = stmt2.executeQuery(strSQLExclusion);

							if(rsExclusion.next()){
								intExclusionCount = rsExclusion.getInt("QTD");
							}
						}catch(Exception ex){
							if(blnExportLoad) {
								intExclusionCount = 0;
							}else {
								throw ex;
							}
						}
					}

					if(rsExclusion != null)
						rsExclusion.close();
					rsExclusion = null;

					if(mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") || 
						mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
							mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")){
						
						// Temporary path "Y" or "S" means the destination table is itself dropped
						// and recreated as the external table further down, so it is not truncated
						// here.
						if(strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("") &&
								(strOrigDestinyTemporaryPath.equals("Y") || strOrigDestinyTemporaryPath.equals("S")) 
								){
							
							//Skip
							logger.info("Truncate Table : SKIP");
							
						}else	
							stmt2.executeUpdate("TRUNCATE TABLE "+strDestinyTable);
						
					}else if(mapDestinyConnection.get("tipo-conexao").equals("TERADATA")){
						stmt2.executeUpdate("DELETE "+strDestinyTable+" ALL");
					}else if(mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
						stmt2.execute("TRUNCATE TABLE "+strDestinyTable);
					}else if(mapDestinyConnection.get("tipo-conexao").equals("MONGODB")){
						stmt2.execute(strDestinyTable+".remove({})");
					}else{
						stmt2.executeUpdate("TRUNCATE TABLE "+strDestinyTable);
						
					}
				}catch(Exception ex){
					
					// Recovery for a Teradata FastLoad table left in "is being Loaded" state. The
					// DDL is captured with SHOW TABLE before anything is dropped. If no DDL comes
					// back, the original error is rethrown and the table stays untouched.
					// Otherwise the table is dropped and recreated from that DDL.
					if(mapDestinyConnection.get("string-conexao").toUpperCase().indexOf("TYPE=FASTLOAD") > -1 &&
						ex != null &&
						ex.toString().indexOf("[Error 2652] [SQLState HY000] Operation not allowed: ")>-1 && 
								ex.toString().indexOf(" is being Loaded.")>-1){
					
						logger.info("Trying create table...");
						
						Statement stmt3 = destinyConnection.createStatement();
						
						if(mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") || 
								mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
									mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")){
							
							try{
								String strSQLJobName = "set mapred.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
								logger.info("SQL: "+strSQLJobName);
								stmt3.execute(strSQLJobName);
							}catch(Exception ex2){
								if(ex2.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime")==-1)							
									logger.warn("Error - "+ex2.toString());
							}

							try{
								String strSQLJobName = "set tez.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
								logger.info("SQL: "+strSQLJobName);
								stmt3.execute(strSQLJobName);
							}catch(Exception ex2){
								logger.warn("Error - "+ex2.toString());
							}

						}

						ResultSet rsDDLTable= stmt3.executeQuery("SHOW TABLE "+strDestinyTable);
						String strDDLTable = "";
						if(rsDDLTable.next()){
							strDDLTable = rsDDLTable.getString(1);
						}
						rsDDLTable.close();rsDDLTable = null;
						stmt3.close();stmt3 = null;

						if(strDDLTable == null || strDDLTable.equals("")){
							throw ex;
						}else{
							logger.info("DDL Table: "+strDDLTable);
							
							stmt3 = destinyConnection.createStatement();
							
							if(mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") || 
									mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
										mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")){

								try{
									String strSQLJobName = "set mapred.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
									logger.info("SQL: "+strSQLJobName);
									stmt3.execute(strSQLJobName);
								}catch(Exception ex2){
									if(ex2.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime")==-1)							
										logger.warn("Error - "+ex2.toString());
								}

								try{
									String strSQLJobName = "set tez.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
									logger.info("SQL: "+strSQLJobName);
									stmt3.execute(strSQLJobName);
								}catch(Exception ex2){
									logger.warn("Error - "+ex2.toString());
								}

							}
							
							stmt3.executeUpdate("DROP TABLE "+strDestinyTable);
							// Commit the drop before running the CREATE from the captured DDL.
							destinyConnection.commit();
							stmt3.executeUpdate(strDDLTable);
							stmt3.close();stmt3 = null;
						}
						
					}else{
						throw ex;
					}
				}				

				// SAS_IOM and BIG QUERY get no explicit commit. For other types the exclusion is
				// committed here, so the rollback in the catch blocks below cannot restore the
				// deleted rows.
				if(!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") &&
						!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
					destinyConnection.commit();
				}
				stmt2.close(); stmt2 = null;
				
			}else if(strExclusionType.equals("SQL")){

				// A blank exclusion statement deletes nothing. Otherwise the update count becomes
				// the excluded-row count.
				if(strDSQueryExclusion != null && !strDSQueryExclusion.trim().equals("")){
					
					stmt2 = destinyConnection.createStatement();
					
					if(mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") || 
							mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
								mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")){

						try{
							String strSQLJobName = "set mapred.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
							logger.info("SQL: "+strSQLJobName);
							stmt2.execute(strSQLJobName);
						}catch(Exception ex2){
							if(ex2.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime")==-1)							
								logger.warn("Error - "+ex2.toString());
						}

						try{
							String strSQLJobName = "set tez.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
							logger.info("SQL: "+strSQLJobName);
							stmt2.execute(strSQLJobName);
						}catch(Exception ex2){
							logger.warn("Error - "+ex2.toString());
						}

					}

					startTime = System.currentTimeMillis();
					startTimeIdle = System.currentTimeMillis();
					logger.info("[JETL] SQL - \n"+strDSQueryExclusion);
					intExclusionCount = stmt2.executeUpdate(strDSQueryExclusion);
					
					if(!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") &&
							!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
						destinyConnection.commit();
					}
					stmt2.close(); stmt2 = null;				
				}
				
			}else if(strExclusionType.equals("TRUNCATE_PARTITION")){
				
				if(strDSQueryExclusion != null && !strDSQueryExclusion.trim().equals("")){
					
					startTime = System.currentTimeMillis();
					startTimeIdle = System.currentTimeMillis();
					
					logger.info("SQL: "+strDSQueryExclusion);	
					callableStatement = null;
					
					// The configured text is the procedure call body, wrapped in JDBC escape
					// syntax, e.g. "pkg.trunc('P1')" gives "{call pkg.trunc('P1') }".
					callableStatement = destinyConnection.prepareCall("{call "+strDSQueryExclusion+" }");

					// turn on buffering
					JiangETLDbmsOutput dbmsOutput = new JiangETLDbmsOutput(destinyConnection);
					// Output buffering must be enabled before the call, or the procedure's
					// messages are not captured.
					dbmsOutput.enable(1000000);

					// execute the procedure
					callableStatement.executeUpdate();
					
					// the procedure reports the deleted row count as "DELETED:<n>"
					ArrayList<String> arrOutput = dbmsOutput.getMessage();
					// If several lines match, the last one wins. With none, intExclusionCount
					// keeps its previous value. A non-numeric count throws NumberFormatException.
					for(String sqlMessages:arrOutput){
						if(sqlMessages.startsWith("DELETED:")){
							intExclusionCount = Integer.parseInt(sqlMessages.substring(sqlMessages.indexOf(":")+1, sqlMessages.length()).trim());
						}
					}

					dbmsOutput.close();
					dbmsOutput = null;
					
					callableStatement.close(); callableStatement = null;			

					if(!mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") &&
							!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
						destinyConnection.commit();
					}
				}

			}

			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;						

			logger.info("["+strJobName+"] - Exclusion was executed in "+JiangUtilsV2.formatDuration(elapsed)+".");

			try{
				
				// This must run before the connection is closed below. Columns are joined in map
				// order with ", ", e.g. a, b, c. Backticks are stripped from the name for the
				// lookup.
				if(mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
					
					if(!blnExportLoad && (this.strDestinyColumns == null || this.strDestinyColumns.equals("") )){
						lstColumns = bqu.getColumnsTable(strDestinyTable.replace("`", ""), destinyConnection);
						this.strDestinyColumns = "";
						for(String strKeyColumnName: lstColumns.keySet()){
							this.strDestinyColumns += (!this.strDestinyColumns.equals("")? ", ":"")+strKeyColumnName;
						}
					}
				}
				
				// The destination connection is closed after exclusion. Later steps reopen it
				// where they need it.
				if(destinyConnection != null && !destinyConnection.isClosed()){
					
					destinyConnection.close();
					destinyConnection = null;

				}

			}catch(Exception ex){
				logger.error("["+strJobName+"] Error - "+ex.toString());
			}			

			// Timers restart so that processing time excludes the exclusion phase.
			startTime = System.currentTimeMillis();
			startTimeIdle = System.currentTimeMillis();
			
			logger.info("["+strJobName+"] - JobTimeoutMinutes -> "+intJobTimeoutMinutes);
			logger.info("["+strJobName+"] - JobTimeoutIdleMinutes -> "+intJobTimeoutIdleMinutes);

			//---------------------------
			//PROCESSAMENTO			
			if(mapSourceConnection.get("tipo-conexao").equals("HADOOP/HIVE") || 
					mapSourceConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
							mapSourceConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")){

				if(sourceConnection == null || sourceConnection.isClosed()){
					try{
						
						logger.info("["+strJobName+"] - lost connection.. retry reconnect...");
						
						Thread.sleep(1000);
						sourceConnection = jUtils.getConnection(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);						
					}catch(Exception ex){
						logger.error("["+strJobName+"] - Cannot reconnect...");
					}
				}				
				
				try{
					String strSQLJobName = "set mapred.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
					logger.info("SQL: "+strSQLJobName);
					Statement stmtSourceTmp = sourceConnection.createStatement();
					stmtSourceTmp.execute(strSQLJobName);
					stmtSourceTmp.close(); stmtSourceTmp = null;
				}catch(Exception ex2){
					if(ex2.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime")==-1)							
						logger.warn("Error - "+ex2.toString());
				}

				try{
					String strSQLJobName = "set tez.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
					logger.info("SQL: "+strSQLJobName);
					Statement stmtSourceTmp = sourceConnection.createStatement();
					stmtSourceTmp.execute(strSQLJobName);
					stmtSourceTmp.close(); stmtSourceTmp = null;
				}catch(Exception ex2){
					logger.warn("Error - "+ex2.toString());
				}
			
				String[] arrSQL = null;
				String strDelimiterSQL = "";
				
				// Splitting uses the first line-break style found; "\r\n" wins over "\n" and "\r",
				// and " GO" is chosen over ";" if it appears anywhere. Example: "SET a=1;\nSELECT
				// * FROM t;" loses its final ';' below and splits on ";\n" into "SET a=1"
				// (executed) and "SELECT * FROM t" (becomes sql). With no line break the delimiter
				// stays empty, and split("") cuts the text into single characters; all pieces are
				// shorter than 5, so nothing runs and sql keeps the whole query.
				if(sql.indexOf("\r\n")>-1){
					if(sql.indexOf(" GO\r\n")>-1)
						strDelimiterSQL = " GO\r\n";
					else
						strDelimiterSQL = ";\r\n";
				}else if(sql.indexOf("\n")>-1){
					if(sql.indexOf(" GO\n")>-1)
						strDelimiterSQL = " GO\n";
					else
						strDelimiterSQL = ";\n";
				}else if(sql.indexOf("\r")>-1){
					if(sql.indexOf(" GO\r")>-1)
						strDelimiterSQL = " GO\r";
					else
						strDelimiterSQL = ";\r";
				}
				
				// Only one trailing ';' is removed, and only when the text is longer than 5
				// characters.
				if(!sql.trim().equals("") && sql.length() > 5 && sql.endsWith(";")){
					sql = sql.substring(0, sql.length()-1);
				}
				arrSQL = sql.trim().split(strDelimiterSQL);
				
				if(arrSQL != null){
					
					// every statement but the last is executed here; the last one becomes the source query
					for(int countSQL = 0;countSQL < arrSQL.length-1; countSQL++){	
						
						// Pieces of five characters or fewer are skipped as empty.
						if(!arrSQL[countSQL].trim().equals("") && arrSQL[countSQL].length() > 5){
							if(sourceConnection == null || sourceConnection.isClosed()){
								try{
									
									logger.info("["+strJobName+"] - lost connection.. retry reconnect...");
									
									Thread.sleep(1000);
									sourceConnection = jUtils.getConnection(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);						
								}catch(Exception ex){
									logger.error("["+strJobName+"] - Cannot reconnect...");
								}
							}
							
							String strStatementTmp = arrSQL[countSQL].trim().endsWith(";")?
							arrSQL[countSQL].trim().substring(0, arrSQL[countSQL].trim().length()-1):arrSQL[countSQL].trim();
							logger.info("["+strJobName+"] - Executing SQL...\n"+strStatementTmp);
							// Runs on the same source connection as the main query, so session
							// settings made here stay in effect for it unless a reconnect happens
							// in between.
							pstmt = sourceConnection.prepareStatement(strStatementTmp);
							pstmt.execute();
							pstmt.close(); pstmt = null;						
						}
					}
					if(arrSQL.length > 1){
						
						if(!(arrSQL[arrSQL.length-1].trim().equals("") || arrSQL[arrSQL.length-1].trim().length() < 5)){
							String strStatementTmp = arrSQL[arrSQL.length-1].trim().endsWith(";")?
							arrSQL[arrSQL.length-1].trim().substring(0, arrSQL[arrSQL.length-1].trim().length()-1):arrSQL[arrSQL.length-1].trim();
							sql = strStatementTmp;
						}
						
					}else{
						
						if(!(arrSQL[0].trim().equals("") || arrSQL[0].trim().length() < 5)){							
							String strStatementTmp = arrSQL[0].trim().endsWith(";")?
							arrSQL[0].trim().substring(0, arrSQL[0].trim().length()-1):arrSQL[0].trim();
							sql = strStatementTmp;
						}						
					}
				}
			}
			
			logger.info("["+strJobName+"] - [JETL] SQL - "+System.getProperty("line.separator")+sql);
			
			// BMC REMEDY uses no query timeout and intCommitSize as fetch size. MongoDB uses a
			// plain Statement. Everything else is forward-only, read-only with FETCH_SIZE rows per
			// fetch.
			try{
				if(mapSourceConnection.get("tipo-conexao").equals("BMC REMEDY")){
					pstmt = sourceConnection.prepareStatement(sql);
					pstmt.setQueryTimeout(0);
					pstmt.setFetchDirection(ResultSet.FETCH_FORWARD);
					pstmt.setFetchSize(intCommitSize);				
					rs = pstmt.executeQuery();
				}else if(mapSourceConnection.get("tipo-conexao").equals("MONGODB")){				
					stmtSourceConnection = sourceConnection.createStatement();
					rs = stmtSourceConnection.executeQuery(sql);			
				}else{
					pstmt = sourceConnection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					pstmt.setFetchDirection(ResultSet.FETCH_FORWARD);
					pstmt.setFetchSize(FETCH_SIZE);
					rs = pstmt.executeQuery();
				}				
			}catch(SQLException ex){				
				
				// Only Teradata error 1095 (closed connection) gets a retry: close the old
				// connection, wait 5 seconds, reconnect, then repeat the same branch once. A
				// second SQLException propagates. Any other failure during the retry is only
				// logged, leaving rs unset for the metadata call below.
				if(ex.toString().indexOf("[Error 1095] [SQLState HY000] Cannot call a method on closed connection")> -1){
					
					try{
						logger.info("["+strJobName+"] - lost connection.. retry reconnect after 5 seconds...");
						
						try{
							sourceConnection.close();
						}catch(SQLException ex2){
							logger.error("["+strJobName+"] - Cannot reconnect..."+ex2.toString());
						}
						sourceConnection = null;
						Thread.sleep(5000);
						sourceConnection = jUtils.getConnection(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);						
						
						if(mapSourceConnection.get("tipo-conexao").equals("BMC REMEDY")){
							pstmt = sourceConnection.prepareStatement(sql);
							pstmt.setQueryTimeout(0);
							pstmt.setFetchDirection(ResultSet.FETCH_FORWARD);
							pstmt.setFetchSize(intCommitSize);				
							rs = pstmt.executeQuery();
						}else if(mapSourceConnection.get("tipo-conexao").equals("MONGODB")){
							stmtSourceConnection = sourceConnection.createStatement();
							stmtSourceConnection.setQueryTimeout(0);
							rs = stmtSourceConnection.executeQuery(sql);
						}else{
							pstmt = sourceConnection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
							pstmt.setFetchDirection(ResultSet.FETCH_FORWARD);
							pstmt.setFetchSize(FETCH_SIZE);
							rs = pstmt.executeQuery();
						}
						
					}catch(SQLException ex2){
						logger.error("["+strJobName+"] - Cannot reconnect..."+ex2.toString());
						throw ex2;
					}catch(Exception ex2){
						logger.error("["+strJobName+"] - Cannot reconnect..."+ex2.toString());
					}
					
				}else{
					throw ex;
				}
			}		

			logger.info("["+strJobName+"] - Fetching first rows...");

			logger.info("["+strJobName+"] - Getting metadata...");
			dbMetaData = sourceConnection.getMetaData();

			rsMetaData = rs.getMetaData();
			intColumnCount = rsMetaData.getColumnCount();

			logger.info("["+strJobName+"] - Metadata ok");

			// Source JDBC types keyed by 1-based column index, e.g. {1: Types.INTEGER, 2:
			// Types.VARCHAR}.
			rsLocalMetaDataSource = new HashMap<Integer,Integer>();
			
			for(int intFieldCount = 1; intFieldCount <= getColumnCount();intFieldCount++){
				rsLocalMetaDataSource.put(intFieldCount, getMetaData().getColumnType(intFieldCount));
			}

			// Destination column types for Teradata are read from a one-row select, and only when
			// no open destination connection exists at this point.
			if(mapDestinyConnection.get("tipo-conexao").equals("TERADATA")){
				String strSQLDestiny = "SELECT TOP 1 "+((strDestinyColumns != null && !strDestinyColumns.equals("")?strDestinyColumns:"*"))+" FROM "+strDestinyTable;

				if(destinyConnection == null || destinyConnection.isClosed()){
					try{
						destinyConnection = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);

					}catch(Exception ex){
						logger.error("["+strJobName+"] Error - "+ex.toString());
					}

					Statement stmtSQLDestiny = destinyConnection.createStatement();
					ResultSet rsSQLDestiny = stmtSQLDestiny.executeQuery(strSQLDestiny);

					rsMetaDataDestiny = rsSQLDestiny.getMetaData();
					rsLocalMetaDataDestiny = new HashMap<Integer,Integer>();
					
					// Uses the source column count as the bound, so the destination select must
					// return at least as many columns as the source query.
					for(int intFieldCount = 1; intFieldCount <= getColumnCount();intFieldCount++){
						rsLocalMetaDataDestiny.put(intFieldCount, rsMetaDataDestiny.getColumnType(intFieldCount));
					}
					
					rsMetaDataDestiny = null;
					
					rsSQLDestiny.close(); rsSQLDestiny = null;
					stmtSQLDestiny.close(); stmtSQLDestiny = null;
					destinyConnection.close(); destinyConnection = null;
				}
			}

			logger.info("Getting source DatabaseProductName...");
			dbLocalMetaDataSource = new HashMap<String,String>();
			dbLocalMetaDataSource.put("DatabaseProductName", dbMetaData.getDatabaseProductName());
			dbLocalMetaDataSource.put("DatabaseProductVersion", dbMetaData.getDatabaseProductVersion());
			logger.info("Getting source DatabaseProductVersion...");

			String sqlInsert = "";

			//Desabilitar indices para ambientes Oracle
			if(mapDestinyConnection.get("tipo-conexao").equals("ORACLE")){
				// Only for TRUNCATE exclusion: non-unique indexes of the destination table are set
				// UNUSABLE. The owner comes from the "OWNER." prefix or the connection user,
				// upper-cased. The table part is not upper-cased, so it must match ALL_INDEXES
				// exactly. Unique indexes stay usable.
				if(strExclusionType.equals("TRUNCATE") && (destinyConnection == null || destinyConnection.isClosed())){
					try{
						destinyConnection = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);

					}catch(Exception ex){
						logger.error("["+strJobName+"] Error - "+ex.toString());
					}

					logger.debug(" Disable all indexes...");

					String strSQLIndex = "";

					if(strDestinyTable.indexOf(".")>=0){
						strSQLIndex = "SELECT A.INDEX_NAME FROM ALL_INDEXES A WHERE A.TABLE_NAME = '"+strDestinyTable.split("\\.")[1]+"' AND A.UNIQUENESS <> 'UNIQUE' AND OWNER = '"+strDestinyTable.split("\\.")[0].toUpperCase()+"' ";
					}else{
						strSQLIndex = "SELECT A.INDEX_NAME FROM ALL_INDEXES A WHERE A.TABLE_NAME = '"+strDestinyTable+"' AND A.UNIQUENESS <> 'UNIQUE' AND OWNER = '"+mapDestinyConnection.get("usuario").toUpperCase()+"' ";
					}

					// These locals shadow the fields of the same names, which stay null.
					Statement stmtIndex = destinyConnection.createStatement();
					Statement stmtIndex2 = destinyConnection.createStatement();
					ResultSet rsIndex = stmtIndex.executeQuery(strSQLIndex);

					while(rsIndex.next()){
						strSQLIndex = "ALTER INDEX "+rsIndex.getString("INDEX_NAME")+" UNUSABLE";
						stmtIndex2.executeUpdate(strSQLIndex);
					}

					rsIndex.close();rsIndex = null;
					stmtIndex2.close();stmtIndex2 = null;
					stmtIndex.close();stmtIndex = null;

					logger.debug(" All indexes were disabled !!!");

					try{
						if(destinyConnection != null && !destinyConnection.isClosed()){
							destinyConnection.close();
							destinyConnection = null;
						}

					}catch(SQLException ex){
						logger.error("["+strJobName+"] Error - "+ex.toString());
					}

				}
			}


			if(mapDestinyConnection.get("tipo-conexao").equals("ORACLE")){

				if(strDestinyColumns != null && !strDestinyColumns.equals("")){
					sqlInsert = "INSERT /*+ append */ INTO "+strDestinyTable+" ( "+strDestinyColumns+") VALUES(";	
				}else{
					sqlInsert = "INSERT /*+ append */ INTO "+strDestinyTable+" VALUES(";	
				}

			}else if(mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER") || mapDestinyConnection.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE")){

				// The identity check and sqlInsert are built only when the destination connection
				// was not already open. Otherwise sqlInsert stays empty and gets no placeholders.
				if(destinyConnection == null || destinyConnection.isClosed()){
					try{
						destinyConnection = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);

					}catch(Exception ex){
						logger.error("["+strJobName+"] Error - "+ex.toString());
					}

					//----------------------------------------
					//SQL SERVER Identity

					//Verificar se existe alguma coluna identity
					String strDestinyTableCheckIdentity = strDestinyTable;
					String strDestinyTableIdentityColumn = "";
					// The schema is dropped and sys.objects is matched by name only: "dbo.Orders"
					// gives "Orders".
					if((strDestinyTableCheckIdentity).indexOf(".") > -1){
						strDestinyTableCheckIdentity = strDestinyTableCheckIdentity.substring(strDestinyTableCheckIdentity.indexOf(".")+1);
					}
					String strSQLCheckIdentity = "select a.name TABLE_NAME, b.name COLUMN_NAME from sys.objects a inner join sys.columns b on a.object_id = b.object_id where a.name = '"+strDestinyTableCheckIdentity+"' and b.is_identity = 1";

					stmt2 = destinyConnection.createStatement();

					ResultSet rsSQLCheckIdentity = stmt2.executeQuery(strSQLCheckIdentity);

					if(rsSQLCheckIdentity.next()){
						strDestinyTableIdentityColumn = rsSQLCheckIdentity.getString("COLUMN_NAME");
					}

					rsSQLCheckIdentity.close();rsSQLCheckIdentity = null;
					stmt2.close();stmt2 = null;

					if(strDestinyColumns != null && !strDestinyColumns.equals("")){

						if(strDestinyTableIdentityColumn != null && !strDestinyTableIdentityColumn.equals("")){

							// An explicit list is split on "," without trimming. "id,name" matches
							// an identity column "id"; "name, id" yields " id" and does not match.
							// Only the first identity column found is compared.
							String[] arrDestinyColumns = strDestinyColumns.split(",");
							for(int countDestinyColumns=0; countDestinyColumns < arrDestinyColumns.length; countDestinyColumns++){
								if(arrDestinyColumns[countDestinyColumns].equals(strDestinyTableIdentityColumn)){
									blnNeedEnableIdentityInsert = true;
								}
							}
						}
						sqlInsert = "INSERT INTO "+strDestinyTable+" ( "+strDestinyColumns+")  VALUES(";
					}else if(strDestinyTableIdentityColumn != null && !strDestinyTableIdentityColumn.equals("")){
						//Tabela com coluna identity: listar todas as colunas no insert

						blnNeedEnableIdentityInsert = true;

						// Column order is whatever INFORMATION_SCHEMA returns. The placeholder
						// count still comes from the source query, so both must line up column by
						// column.
						String strSQLColumns = "SELECT TABLE_NAME, COLUMN_DEFAULT, COLUMN_NAME,DATA_TYPE,CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = '"+strDestinyTableCheckIdentity+"' ";

						stmt2 = destinyConnection.createStatement();

						String strSQLColumnsName = "";
						ResultSet rsSQLColumns = stmt2.executeQuery(strSQLColumns);
						while(rsSQLColumns.next()){
							if(strSQLColumnsName.equals("")){
								strSQLColumnsName = rsSQLColumns.getString("COLUMN_NAME");
							}else{
								strSQLColumnsName += ","+rsSQLColumns.getString("COLUMN_NAME");
							}
						}

						rsSQLColumns.close();rsSQLColumns = null;
						stmt2.close();stmt2 = null;

						sqlInsert = "INSERT INTO "+strDestinyTable+" ( "+strSQLColumnsName+" ) VALUES(";							
					}else{
						sqlInsert = "INSERT INTO "+strDestinyTable+" VALUES(";
					}
					//-------------------------------------

					try{
						if(destinyConnection != null && !destinyConnection.isClosed()){
							destinyConnection.close();
							destinyConnection = null;
						}

					}catch(SQLException ex){
						logger.error("["+strJobName+"] Error - "+ex.toString());
					}
				}
			}else{

				// Export/load leaves sqlInsert empty and forces PARQUET, so the CSV branch below
				// is not reached from here. The work directory is the job name with underscores,
				// e.g. "Daily Load" gives <tmp>/Daily_Load, emptied and recreated.
				if(blnExportLoad){

					sqlInsert ="";
					//Export type fixo em PARQUET
					strExportType = "SINGLE FILE PARQUET";
					
					String strExportLoadDirTmp = JiangETLMultiServer.strTmpDir+"/"+strJobName.replace(" ", "_");
					dirExportLoadDirTmp = new File(strExportLoadDirTmp);
					if(dirExportLoadDirTmp.exists()){
						JiangUtils.removeDirectory(dirExportLoadDirTmp);
					}
					dirExportLoadDirTmp.mkdirs();
					
					if(mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE") || 
							mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
								mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA")){
						destinyConnection = jUtils.getConnection(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);

						Statement stmtCreateExternalTable = destinyConnection.createStatement();

						String strSQLCreateExternalTable = "";
						String strSQLMoveData = "";

						// One external table per thread, named <schema>.<job>_JETL_<n>. Example:
						// table "stg.t", job "Daily Load", 3 threads gives stg.Daily_Load_JETL_0
						// to _2. In "Y"/"S" mode only one iteration runs, and it targets the
						// destination table itself. Every column is STRING, and dots in labels
						// become underscores.
						for(int idThread = 0;idThread<intThreadAmount; idThread++){
							strSQLCreateExternalTable = "";
							
							if(strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("") &&
							  (strOrigDestinyTemporaryPath.equals("Y") || strOrigDestinyTemporaryPath.equals("S"))){
								
								if(idThread > 0)
									break;
								
								strSQLCreateExternalTable = "CREATE EXTERNAL TABLE "+strDestinyTable+" (\r\n";								
							}else{
								strSQLCreateExternalTable = "CREATE EXTERNAL TABLE "+
										(strDestinyTable.indexOf(".")>-1?strDestinyTable.split("\\.")[0]+".":"")+strJobName.replace(" ", "_").replace("\"", "")+"_JETL_"+idThread+" (\r\n";							
							}
							
							for(int intColumnCountTmp = 1; intColumnCountTmp <= intColumnCount;intColumnCountTmp++){								
								strSQLCreateExternalTable += "\t"+rsMetaData.getColumnLabel(intColumnCountTmp).replace(".", "_")+" STRING, \r\n";									
							}

							// Removes the trailing ", \r\n" (4 characters) after the last column,
							// e.g. "\tA STRING, \r\n" becomes "\tA STRING" before ")" is added.
							strSQLCreateExternalTable = strSQLCreateExternalTable.substring(0, strSQLCreateExternalTable.length()-4);
							strSQLCreateExternalTable += "\r\n) ";

							if(strExportType.equals("SINGLE FILE CSV")){
								strSQLCreateExternalTable += "ROW FORMAT SERDE 'org.apache.hadoop.hive.serde2.OpenCSVSerde'\r\n";
								strSQLCreateExternalTable += "WITH SERDEPROPERTIES (\n   \"separatorChar\" = \"|\",\n   \"quoteChar\"     = \"\\\"\"\n)\r\n";
								strSQLCreateExternalTable += "STORED AS TEXTFILE\r\n";
								strSQLCreateExternalTable += "TBLPROPERTIES (\"skip.header.line.count\"=\"1\")\r\n";	
							}else if(strExportType.equals("SINGLE FILE PARQUET")){
								strSQLCreateExternalTable += "STORED AS PARQUET\r\n";
								// external.table.purge, together with DROP ... PURGE, removes the
								// files along with the table, so each run starts from an empty
								// location.
								strSQLCreateExternalTable += "TBLPROPERTIES ('external.table.purge'='true')\r\n";
							}

							try{
								String strSQLJobName = "set mapred.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
								logger.info("SQL: "+strSQLJobName);
								stmtCreateExternalTable.execute(strSQLJobName);
							}catch(Exception ex2){
								if(ex2.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime")==-1)							
									logger.warn("Error - "+ex2.toString());
							}

							try{
								String strSQLJobName = "set tez.job.name=\""+strJobName.replace(" ", "_").replace("\"", "")+"\"";
								logger.info("SQL: "+strSQLJobName);
								stmtCreateExternalTable.execute(strSQLJobName);
							}catch(Exception ex2){
								logger.warn("Error - "+ex2.toString());
							}
							
							strSQLMoveData = "";
							if(strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("") &&
							  (strOrigDestinyTemporaryPath.equals("Y") || strOrigDestinyTemporaryPath.equals("S"))){
							
								strSQLMoveData = "DROP TABLE IF EXISTS "+strDestinyTable+" PURGE";
								logger.info("Drop External Table : "+strSQLMoveData);
								stmtCreateExternalTable.executeUpdate(strSQLMoveData);
								logger.info("Creating External Table : "+strSQLCreateExternalTable);								
							}else{							
								strSQLMoveData = "DROP TABLE IF EXISTS "+
										(strDestinyTable.indexOf(".")>-1?strDestinyTable.split("\\.")[0]+".":"")+strJobName.replace(" ", "_").replace("\"", "")+"_JETL_"+idThread+" PURGE";
								logger.info("Drop Temporary External Table : "+strSQLMoveData);
								stmtCreateExternalTable.executeUpdate(strSQLMoveData);							
								logger.info("Creating Temporary External Table : "+strSQLCreateExternalTable);
							}
							stmtCreateExternalTable.executeUpdate(strSQLCreateExternalTable);
							
							destinyConnection.commit();
							
							if(strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("") &&
							    (strOrigDestinyTemporaryPath.equals("Y") || strOrigDestinyTemporaryPath.equals("S")) 
								){
						
								strSQLCreateExternalTable = "describe formatted "+strDestinyTable;
							}else{
								strSQLCreateExternalTable = "describe formatted "+
										(strDestinyTable.indexOf(".")>-1?strDestinyTable.split("\\.")[0]+".":"")+strJobName.replace(" ", "_").replace("\"", "")+"_JETL_"+idThread;
							}
							logger.info(strSQLCreateExternalTable);
							ResultSet rsConexao = stmtCreateExternalTable.executeQuery(strSQLCreateExternalTable);
							String strDestinyTemporaryPathSource = "";

							// read the table location from "describe formatted"
							while(rsConexao.next()){
								if(rsConexao.getString("col_name") != null && 
								   rsConexao.getString("col_name").startsWith("Location")){
									strDestinyTemporaryPathSource = rsConexao.getString("data_type").replace("hdfs://nameserviceHA", "");
									if(strDestinyTemporaryPathSource.startsWith("hdfs://")) {
										strDestinyTemporaryPathSource = strDestinyTemporaryPathSource.substring(strDestinyTemporaryPathSource.indexOf("/",8));
									}
									mapDestinyTemporaryPath.put(String.valueOf(idThread),strDestinyTemporaryPathSource);
								}
									
							}

							rsConexao.close();rsConexao = null;
							
							//Cleanup temporary folder
							boolean blnSucesso = false;
							
							HDFSUtils hdfsUtils = (HDFSUtils)jUtils.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection,JiangETLMultiServer.strHomeDir);
							
							
							if(strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("") &&
									(strOrigDestinyTemporaryPath.equals("Y") || strOrigDestinyTemporaryPath.equals("S")) 
									){
								
								logger.info("Cleanup External Table Folder..");
								
							}else {
								logger.info("Cleanup Temporary External Table Folder..");
							}
							
							HashMap<String, HashMap<String, Object>> lstTemporaryExternalTable = hdfsUtils.list(mapDestinyTemporaryPath.get(String.valueOf(idThread)),"*",true);
							
							for(String strExternalTableTemporaryFile:lstTemporaryExternalTable.keySet()){
								
								// Only files are deleted; directories stay. A failed delete is not
								// logged as OK and raises nothing.
								if(!(Boolean)lstTemporaryExternalTable.get(strExternalTableTemporaryFile).get("DIRECTORY")){
									logger.info("Cleanup file -> "+strExternalTableTemporaryFile+"...");						
									blnSucesso = hdfsUtils.deleteFile(mapDestinyTemporaryPath.get(String.valueOf(idThread))+"/"+strExternalTableTemporaryFile);
									if(blnSucesso){
										logger.info("Cleanup file -> "+strExternalTableTemporaryFile+" [OK]");
									}
								}
							}
						}
						
					}else if(mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")){
						
						if(strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("")){
							
							strOrigDestinyTemporaryPath = strOrigDestinyTemporaryPath+(strOrigDestinyTemporaryPath.endsWith("/")?"":"/")+strJobName.replace(" ", "_").replace("\"", "")+"/";
							
							//Cleanup temporary folder
							boolean blnSucesso = false;

							AWSS3Utils awsS3Utils = (AWSS3Utils)jUtils.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection,JiangETLMultiServer.strHomeDir);

							logger.info("Cleanup Temporary External Table Folder..");
							
							HashMap<String, HashMap<String, Object>> lstTemporaryExternalTable = awsS3Utils.list(strOrigDestinyTemporaryPath,"*",true);

							for(String strExternalTableTemporaryFile:lstTemporaryExternalTable.keySet()){
								logger.info("Cleanup file -> "+strExternalTableTemporaryFile+"...");						
								
								blnSucesso = awsS3Utils.deleteFile(strOrigDestinyTemporaryPath+strExternalTableTemporaryFile);
								
								if(blnSucesso){
									logger.info("Cleanup file -> "+strExternalTableTemporaryFile+" [OK]");
								}
							}							
						}
						
					}else if(mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
						
						if(strOrigDestinyTemporaryPath != null && !strOrigDestinyTemporaryPath.equals("")){
							
							strOrigDestinyTemporaryPath = strOrigDestinyTemporaryPath+(strOrigDestinyTemporaryPath.endsWith("/")?"":"/")+strJobName.replace(" ", "_").replace("\"", "")+"/";
							
							//Cleanup temporary folder
							boolean blnSucesso = false;
							
							BigQueryUtils bigQueryUtilsTmp = (BigQueryUtils)jUtils.getConnectionNotDB(intDestinyTemporaryConnectionId, mapConnection,JiangETLMultiServer.strHomeDir);
							
							logger.info("Cleanup Temporary External Table Folder..");
							
							HashMap<String, HashMap<String, Object>> lstTemporaryExternalTable = bigQueryUtilsTmp.list(strOrigDestinyTemporaryPath,"*",true);

							for(String strExternalTableTemporaryFile:lstTemporaryExternalTable.keySet()){
								logger.info("Cleanup file -> "+strExternalTableTemporaryFile+"...");						
								
								blnSucesso = bigQueryUtilsTmp.deleteFile(strOrigDestinyTemporaryPath+strExternalTableTemporaryFile);
								
								if(blnSucesso){
									logger.info("Cleanup file -> "+strExternalTableTemporaryFile+" [OK]");
								}
							}
							
							// For BIG QUERY the emptied job folder is removed too.
							blnSucesso = bigQueryUtilsTmp.deleteFile(strOrigDestinyTemporaryPath);
							
							if(blnSucesso){
								logger.info("Cleanup folder -> "+strOrigDestinyTemporaryPath+" [OK]");
							}

						}
					}
				}else{
				
					if(mapDestinyConnection.get("tipo-conexao").equals("MONGODB")){
						if(strDestinyColumns != null && !strDestinyColumns.equals("")){
							sqlInsert = "{\n";								
							String[] arrDestinyColumns = strDestinyColumns.split(",");

							// With explicit columns, placeholders are numbered from 1. "a,b" gives
							// a:"<<JETL:FIELD:1>>" and ,b:"<<JETL:FIELD:2>>". Names are used
							// untrimmed.
							for(int intColumnCountTmp = 1; intColumnCountTmp <= arrDestinyColumns.length;intColumnCountTmp++){
								sqlInsert += (intColumnCountTmp>1?",":"")+arrDestinyColumns[intColumnCountTmp-1]+":\"<<JETL:FIELD:"+intColumnCountTmp+">>\"\n";									
							}

							sqlInsert += "}";
						}else{
							sqlInsert = "{\n";								
							// Without explicit columns, placeholders use source labels (dots
							// become underscores) and are numbered from 0.
							for(int intColumnCountTmp = 1; intColumnCountTmp <= intColumnCount;intColumnCountTmp++){
								sqlInsert += (intColumnCountTmp>1?",":"")+rsMetaData.getColumnLabel(intColumnCountTmp).replace(".", "_")+":\"<<JETL:FIELD:"+(intColumnCountTmp-1)+">>\"\n";									
							}

							sqlInsert += "}";
						}
						
					}else if(strDestinyColumns != null && !strDestinyColumns.equals("")){
						sqlInsert = "INSERT INTO "+strDestinyTable+" ( "+strDestinyColumns+")  VALUES(";
					}else{

						sqlInsert = "INSERT INTO "+strDestinyTable+" VALUES(";
					}
				}
			}

			// One "?" per source column, whatever the destination column list says. Example: 3
			// columns give "INSERT INTO t VALUES(?,?,?)". An empty sqlInsert (export/load) stays
			// empty.
			if(!mapDestinyConnection.get("tipo-conexao").equals("MONGODB") && (sqlInsert != null && !sqlInsert.equals(""))){
				for(int contador=0; contador<intColumnCount;contador++){

					sqlInsert += "?,";

				}

				sqlInsert = sqlInsert.substring(0, sqlInsert.length()-1);

				sqlInsert +=")";
			}
			if(strEncryptColumns != null && !strEncryptColumns.equals("")){
				// The list is fixed-size and names are not trimmed: "a, b" yields " b".
				lstEncryptColumns = Arrays.asList(strEncryptColumns.split(","));
			}
			
			logger.info("["+strETLName+"] - SQL Insert: "+sqlInsert);
			
			// Teradata FastLoad is forced to a single thread. A thread count of 0 becomes 1 below,
			// and a negative count starts no threads.
			if(mapDestinyConnection.get("tipo-conexao").equals("TERADATA") && mapDestinyConnection.get("string-conexao").toUpperCase().indexOf("TYPE=FASTLOAD")>-1){
				intThreadAmount =1;
			}
			
			if(intThreadAmount == 0){
				intThreadAmount =1;
				logger.info("["+strETLName+"] - Changing threadAmount from 0 to 1...");
			}
			
			if(intCommitSize == 0){
				intCommitSize =10000;
				logger.info("["+strETLName+"] - Changing commitSize from 0 to 10000...");
			}			
			
			// Export/load takes precedence over destination type when picking the worker. Threads
			// are started and registered by name, but not joined here.
			for(int idThread = 0;idThread<intThreadAmount; idThread++){

				Thread thtDataCopy =null;
				
				if(blnExportLoad){
					thtDataCopy = new thrDataCopyExportLoadParquet(thrGroupJETL, "Thread_"+strJobName+"_"+idThread, idThread);
				}else if(mapDestinyConnection.get("tipo-conexao").equals("MONGODB")){
					thtDataCopy = new thrDataCopyMongoDB(thrGroupJETL, "Thread_"+strJobName+"_"+idThread, idThread, sqlInsert);
				}else if(mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
					thtDataCopy = new thrDataCopyBigQuery(thrGroupJETL, "Thread_"+strJobName+"_"+idThread, idThread);
				}else{
					thtDataCopy = new thrDataCopy(thrGroupJETL, "Thread_"+strJobName+"_"+idThread, idThread, sqlInsert);
				}

				thtDataCopy.start();
				mapThrDataCopy.put("Thread_"+strJobName+"_"+idThread,thtDataCopy);							

			}

		}catch(SQLException ex){

			logger.error("["+strJobName+"] Error - "+ex.toString());

			if(destinyConnection != null && !destinyConnection.isClosed()){
				if(!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
					destinyConnection.rollback();
				}
				destinyConnection.close();						
			}

			if(sourceConnection != null && !sourceConnection.isClosed()){
				if(!mapSourceConnection.get("tipo-conexao").equals("HADOOP/HIVE") && 
						!mapSourceConnection.get("tipo-conexao").equals("BIG QUERY")){
					sourceConnection.rollback();
				}
				sourceConnection.close();						
			}

			throw ex;

		}catch(OutOfMemoryError ex){

			logger.error("["+strJobName+"] Error - "+ex.toString());

			if(destinyConnection != null && !destinyConnection.isClosed()){
				if(!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
					destinyConnection.rollback();
				}
				destinyConnection.close();						
			}

			if(sourceConnection != null && !sourceConnection.isClosed()){
				if(!mapSourceConnection.get("tipo-conexao").equals("HADOOP/HIVE") && 
						!mapSourceConnection.get("tipo-conexao").equals("BIG QUERY")){
					sourceConnection.rollback();
				}
				sourceConnection.close();						
			}

			throw ex;
		}
	}

}
