/*
 * Stores, lists, filters, deletes and audits Sqoop import definitions kept in JETL_T_SQOOP, with
 * JETL_H_SQOOP holding earlier versions of each row. The saving, listing, filtering, deleting and
 * history methods each open their own connection through jUtils from the mapConnection settings.
 * Results go back as Gson JSON arrays or as a Sqoop object, and most database failures are logged
 * and carried in the return value rather than thrown. Updates and deletes follow a fixed order:
 * refuse if a linked SQOOP job is locked by another user, copy the current row into history with
 * saveHistory, change the row, commit, then ask the core server over a socket to reload the user's
 * menu. saveHistory reads its id from the sqoop field, so whichever method calls it must assign
 * that field first.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class SqoopDAO {
	/**
	 * Connection settings. The constructor reads homeDir, jetl-core-hostname and porta from this
	 * map, and every database method passes it back to jUtils.getConnection.
	 */
	HashMap<String,String> mapConnection = null;
	/**
	 * Login written to the CREATED_BY and MODIFIED_BY columns and sent to the menu server. The
	 * constructor replaces this default, and lock checks compare against it ignoring case.
	 */
	String						strUserName = "JETL";
	String						strHomeDir = "";
	Logger 						logger = new Logger();
	
	
	/**
	 * Scratch state shared by save, saveHistory and delete: the last SQL text and the timing
	 * values used for the duration log line. Each write overwrites them.
	 */
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * Record that saveHistory snapshots by id. save(Sqoop), save(LinkedHashMap) and delete assign
	 * it before any history write.
	 */
	Sqoop sqoop;
	
	JiangUtils					jUtils;
	
	String						strMessage = "";
	
	/**
	 * Every JSON result formats Date fields with this pattern, which includes milliseconds and an
	 * ISO zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	
	/**
	 * Address of the menu-reload server. The constructor overwrites both defaults from
	 * mapConnection; a missing porta entry leaves strPort null, so Integer.parseInt fails inside
	 * reloadMenu and is caught there.
	 */
	String						strServidor			= "localhost";
	String						strPort				= "4444";
	/**
	 * Row cap for getByFilterJSON. It is used both in the SQL LIMIT clause and in the read loop.
	 */
	int							maxRecords = 100;
	
	/**
	 * Keeps the connection map and the user, and builds the jUtils helper from the same map and
	 * its homeDir entry. That helper is used for connections and job lock checks.
	 */
	public SqoopDAO(HashMap<String,String> mapConnection,String strUserName)
	{	//constructor
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		this.jUtils = new JiangUtils(mapConnection,strUserName, true, mapConnection.get("homeDir"), false);
		this.strServidor = mapConnection.get("jetl-core-hostname");
		this.strPort = mapConnection.get("porta");
		
	}
	
	/**
	 * Inserts when sqoopID is 0 and updates otherwise, then commits and triggers a menu reload.
	 * Any failure is logged and its text stored with setMessage on the returned object instead of
	 * being thrown. On insert the generated key is written back into the object, so the caller
	 * reads the new id from the result.
	 */
	public Sqoop save(Sqoop sqoop)
	{
		// This must happen before saveHistory, which reads the id from this field.
		this.sqoop = sqoop;
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE))
		{
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			PreparedStatement pstmt;

			// Zero marks a record not yet stored; any other value is treated as an existing
			// SQOOP_ID.
			if(this.sqoop.getSqoopID() == 0)
			{
				this.strCommand = "INSERT INTO JETL_T_SQOOP (SQOOP_NAME, DESTINY_CONNECTION_ID, SOURCE_CONNECTION_ID, SECURITY_CREDENTIAL_PATH, PASSWORD_ALIAS, DS_QUERY, SQOOP_COMPRESSION_CODEC_ID, SQOOP_TYPE_FILE_ID "
										+ ", DESTINY_DATABASE, DESTINY_TABLE, SPLIT_COLUMN, FLG_DELETE_TARGET_DIR, TARGET_DIR, REPLACE_NULL_STRING, REPLACE_NULL_NON_STRING, FLG_SQOOP_APPEND, DS_BOUNDARY_QUERY, SQOOP_OTHER_PARAMETERS "
										+ ", SQOOP_COLUMNS, FLG_PARTITIONED_TABLE, DESTINY_COLUMN_PARTITION, STAGE_COLUMN_PARTITION, HIVE_CUSTOM_SQL, FLG_INVALIDATE_METADATA, FLG_IMPALA_USE_KERBEROS, IMPALA_SERVER, IMPALA_CUSTOM_SQL "
										+ ", CREATED_DATE , CREATED_BY, MODIFIED_DATE, MODIFIED_BY, THREAD_AMOUNT, FLG_VERBOSE, MAPREDUCE_QUEUE_NAME, SQOOP_JVM_OTHER_PARAMETERS) " 
										+ "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			
				logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));

				// With manual commit, nothing written here is committed until the commit call
				// after the branch.
				connSQL.setAutoCommit(false);
				
				startTime = System.currentTimeMillis();			
				
				// Naming SQOOP_ID asks the driver to return that generated column, so
				// getGeneratedKeys below can read the new id.
				pstmt = connSQL.prepareStatement(this.strCommand, new String[]{"SQOOP_ID"});
				
				// Indexes 1 to 35 follow the column list of the INSERT one-to-one. A new column
				// needs an entry in the list, one more placeholder and a setter at the matching
				// index.
				pstmt.setString(1, this.sqoop.getSqoopName());
				pstmt.setInt(2, this.sqoop.getDestinyConnectionID());
				pstmt.setInt(3, this.sqoop.getSourceConnectionID());
				pstmt.setString(4, this.sqoop.getSecurityCredentialPath());
				pstmt.setString(5, this.sqoop.getPasswordAlias());
				pstmt.setString(6, this.sqoop.getDsQuery());
				pstmt.setInt(7, this.sqoop.getSqoopCompressionCodecID());
				pstmt.setInt(8, this.sqoop.getSqoopTypeFileID());
				pstmt.setString(9, this.sqoop.getDestinyDatabase());
				pstmt.setString(10, this.sqoop.getDestinyTable());
				pstmt.setString(11, this.sqoop.getSplitColumn());
				pstmt.setString(12, this.sqoop.getFlgDeleteTargetDir());
				pstmt.setString(13, this.sqoop.getTargetDir());
				pstmt.setString(14, this.sqoop.getReplaceNullString());
				pstmt.setString(15, this.sqoop.getReplaceNullNonString());
				pstmt.setString(16, this.sqoop.getFlgSqoopAppend());
				pstmt.setString(17, this.sqoop.getDsBoundaryQuery());
				pstmt.setString(18, this.sqoop.getSqoopOtherParameters());
				pstmt.setString(19, this.sqoop.getSqoopColumns());
				pstmt.setString(20, this.sqoop.getFlgPartitionedTable());
				pstmt.setString(21, this.sqoop.getDestinyColumnPartition());
				pstmt.setString(22, this.sqoop.getStageColumnPartition());
				pstmt.setString(23, this.sqoop.getHiveCustomSQL());
				pstmt.setString(24, this.sqoop.getFlgInvalidateMetadata());
				pstmt.setString(25, this.sqoop.getFlgImpalaUseKerberos());
				pstmt.setString(26, this.sqoop.getImpalaServer());
				pstmt.setString(27, this.sqoop.getImpalaCustomSQL());	
				
				// Both the creation and the modification stamps get the current time and the
				// constructor's user, not the object's createdBy or modifiedBy.
				pstmt.setTimestamp(28, new java.sql.Timestamp((new java.util.Date()).getTime()));				
				pstmt.setString(29, strUserName);
				pstmt.setTimestamp(30, new java.sql.Timestamp((new java.util.Date()).getTime()));				
				pstmt.setString(31, strUserName);
				pstmt.setInt(32, this.sqoop.getThreadAmount());
				pstmt.setString(33, this.sqoop.getFlgVerbose());
				pstmt.setString(34, this.sqoop.getMapReduceQueueName());
				pstmt.setString(35, this.sqoop.getSqoopJVMOtherParameters());
				
				pstmt.execute();
			
			
				// Reads the single generated-key row. The result of rs.next() is not checked, so a
				// driver returning no keys makes getInt throw, and the exception lands in the
				// method's catch.
				ResultSet rs = pstmt.getGeneratedKeys();
				rs.next();
				this.sqoop.setSqoopID(rs.getInt( 1 ));
				rs.close();
				rs = null;
			}
			else
			{
			 
				// Before updating, this finds jobs of type SQOOP whose COMMAND holds this id as
				// text, to check whether one of them is locked by someone else.
				Statement stmtJob = connSQL.createStatement();
				ResultSet rsJob;

				try
				{
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'SQOOP' WHERE COMMAND = '" + sqoop.getSqoopID() + "'");
				}
				catch(Exception ex)
				{
					// If the plain equality query throws, the query is retried with
					// dbms_lob.compare against to_clob. That is the form Oracle accepts when
					// COMMAND is a large-object column.
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'SQOOP' WHERE dbms_lob.compare(COMMAND, to_clob('" + sqoop.getSqoopID() + "')) = 0");			
				}
				 String strLockedUser;
				while (rsJob.next())
				{
					// An empty string means no lock. Otherwise the text is split on ||JETL|| into
					// the lock holder's login and a second part that appears in the error message.
					strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
					
					logger.debug("lockedUser: " + strLockedUser);
					logger.debug("userName: " + strUserName); 
					
					// Throws only when a lock exists and its owner differs from strUserName
					// ignoring case. Example: lock text 'OTHER||JETL||info' for user 'jetl'
					// compares 'other' with 'jetl', so the save stops with message 13.9; a lock
					// held by 'JETL' itself passes.
					if(!strLockedUser.toLowerCase().equals("")   &&  !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase()) )
					{
						// The -1 limit keeps a trailing empty segment, so lock text ending in
						// ||JETL|| still has an index 1 instead of throwing.
						throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[] {JiangUtilsV2.messageFormat("13.16"), strLockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), strLockedUser.split("\\|\\|JETL\\|\\|",-1)[1]}));
					}
				}
				rsJob.close();
				rsJob  = null;
				stmtJob.close();
				stmtJob = null;
				
				
				connSQL.setAutoCommit(false);
				// Snapshots the row as it stands before the update, stamped with the current time
				// and user. It runs on this connection and transaction, so it is committed or lost
				// together with the update.
				this.saveHistory(connSQL);
				
				// Same column order as the insert without the creation columns. SQOOP_ID comes
				// last as the WHERE parameter at index 34.
				this.strCommand = "UPDATE JETL_T_SQOOP SET SQOOP_NAME = ?, DESTINY_CONNECTION_ID = ?, SOURCE_CONNECTION_ID = ?, SECURITY_CREDENTIAL_PATH = ?, PASSWORD_ALIAS = ?, DS_QUERY = ?, "
					+ "SQOOP_COMPRESSION_CODEC_ID = ?, SQOOP_TYPE_FILE_ID = ? , DESTINY_DATABASE = ?, DESTINY_TABLE = ?, SPLIT_COLUMN = ?, FLG_DELETE_TARGET_DIR = ?, TARGET_DIR = ?"
					+ ", REPLACE_NULL_STRING = ?, REPLACE_NULL_NON_STRING = ?, FLG_SQOOP_APPEND = ?, DS_BOUNDARY_QUERY = ?, SQOOP_OTHER_PARAMETERS = ? "
					+ ", SQOOP_COLUMNS = ?, FLG_PARTITIONED_TABLE = ?, DESTINY_COLUMN_PARTITION = ?, STAGE_COLUMN_PARTITION = ?, HIVE_CUSTOM_SQL = ?, FLG_INVALIDATE_METADATA = ?, FLG_IMPALA_USE_KERBEROS = ?, IMPALA_SERVER = ?, "
					+ "IMPALA_CUSTOM_SQL = ? , MODIFIED_DATE = ?, MODIFIED_BY = ?, THREAD_AMOUNT = ?, FLG_VERBOSE = ?, MAPREDUCE_QUEUE_NAME = ?, SQOOP_JVM_OTHER_PARAMETERS = ? "
					+ "WHERE SQOOP_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
				
				connSQL.setAutoCommit(false);
			
				startTime = System.currentTimeMillis();			
				
				// No generated keys are requested here, because the id is already known.
				pstmt = connSQL.prepareStatement(this.strCommand);
				
				pstmt.setString(1, this.sqoop.getSqoopName());
				pstmt.setInt(2, this.sqoop.getDestinyConnectionID());
				pstmt.setInt(3, this.sqoop.getSourceConnectionID());
				pstmt.setString(4, this.sqoop.getSecurityCredentialPath());
				pstmt.setString(5, this.sqoop.getPasswordAlias());
				pstmt.setString(6, this.sqoop.getDsQuery());
				pstmt.setInt(7, this.sqoop.getSqoopCompressionCodecID());
				pstmt.setInt(8, this.sqoop.getSqoopTypeFileID());
				pstmt.setString(9, this.sqoop.getDestinyDatabase());
				pstmt.setString(10, this.sqoop.getDestinyTable());
				pstmt.setString(11, this.sqoop.getSplitColumn());
				pstmt.setString(12, this.sqoop.getFlgDeleteTargetDir());
				pstmt.setString(13, this.sqoop.getTargetDir());
				pstmt.setString(14, this.sqoop.getReplaceNullString());
				pstmt.setString(15, this.sqoop.getReplaceNullNonString());
				pstmt.setString(16, this.sqoop.getFlgSqoopAppend());
				pstmt.setString(17, this.sqoop.getDsBoundaryQuery());
				pstmt.setString(18, this.sqoop.getSqoopOtherParameters());
				pstmt.setString(19, this.sqoop.getSqoopColumns());
				pstmt.setString(20, this.sqoop.getFlgPartitionedTable());
				pstmt.setString(21, this.sqoop.getDestinyColumnPartition());
				pstmt.setString(22, this.sqoop.getStageColumnPartition());
				pstmt.setString(23, this.sqoop.getHiveCustomSQL());
				pstmt.setString(24, this.sqoop.getFlgInvalidateMetadata());
				pstmt.setString(25, this.sqoop.getFlgImpalaUseKerberos());
				pstmt.setString(26, this.sqoop.getImpalaServer());
				pstmt.setString(27, this.sqoop.getImpalaCustomSQL());	
				
				pstmt.setTimestamp(28, new java.sql.Timestamp((new java.util.Date()).getTime()));				
				pstmt.setString(29, strUserName);
				pstmt.setInt(30, this.sqoop.getThreadAmount());
				pstmt.setString(31, this.sqoop.getFlgVerbose());
				pstmt.setString(32, this.sqoop.getMapReduceQueueName());
				pstmt.setString(33, this.sqoop.getSqoopJVMOtherParameters());
				
				pstmt.setInt(34, this.sqoop.getSqoopID());
				
				pstmt.execute();
			}
			
			
			// One commit covers the history row and the insert or update.
			connSQL.commit();		
			
			// Runs after commit, so the server is asked to reload only once the change is stored.
			// The boolean result is not checked, so a failed reload shows up only in the log.
			reloadMenu(strUserName);
			
			endTime = System.currentTimeMillis();
			
			// The measured time runs from the statement start through the commit and the menu
			// reload.
			elapsed = endTime - startTime;
			
			logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(elapsed)));
			

			pstmt.close();


			connSQL.close();
			
			logger.debug(JiangUtilsV2.messageFormat("13.6"));

		} catch (Exception ex)
		{
			logger.error(JiangUtilsV2.messageFormat("1.32",ex.toString()));
			// Uses the parameter, which is the same object as this.sqoop, so the caller gets its
			// own object back carrying the error text.
			sqoop.setMessage(ex.toString());
		}
		
		return sqoop;
	}
	
	/**
	 * Copies the current JETL_T_SQOOP row for the sqoop field's id into JETL_H_SQOOP.
	 * MODIFIED_DATE and MODIFIED_BY are replaced with now and strUserName, while the creation
	 * columns are kept. It does not commit, so the row belongs to the caller's transaction. If no
	 * row has that id, the INSERT...SELECT inserts nothing and raises no error; other exceptions
	 * propagate to the caller.
	 */
	public void saveHistory(java.sql.Connection connSQL) throws Exception
	{
		// The select list mirrors the insert list position by position. Its two placeholders fill
		// the modification columns, and the third placeholder is the id in the WHERE clause.
		this.strCommand = "INSERT INTO JETL_H_SQOOP (SQOOP_ID, SQOOP_NAME, DESTINY_CONNECTION_ID, SOURCE_CONNECTION_ID, SECURITY_CREDENTIAL_PATH, PASSWORD_ALIAS, DS_QUERY, SQOOP_COMPRESSION_CODEC_ID, SQOOP_TYPE_FILE_ID "
				+ ", DESTINY_DATABASE, DESTINY_TABLE, SPLIT_COLUMN, FLG_DELETE_TARGET_DIR, TARGET_DIR, REPLACE_NULL_STRING, REPLACE_NULL_NON_STRING, FLG_SQOOP_APPEND, DS_BOUNDARY_QUERY, SQOOP_OTHER_PARAMETERS "
				+ ", SQOOP_COLUMNS, FLG_PARTITIONED_TABLE, DESTINY_COLUMN_PARTITION, STAGE_COLUMN_PARTITION, HIVE_CUSTOM_SQL, FLG_INVALIDATE_METADATA, FLG_IMPALA_USE_KERBEROS, IMPALA_SERVER, IMPALA_CUSTOM_SQL "
				+ ", CREATED_DATE , CREATED_BY, MODIFIED_DATE, MODIFIED_BY, THREAD_AMOUNT, FLG_VERBOSE, MAPREDUCE_QUEUE_NAME, SQOOP_JVM_OTHER_PARAMETERS )  "
				+ "SELECT SQOOP_ID, SQOOP_NAME, DESTINY_CONNECTION_ID, SOURCE_CONNECTION_ID, SECURITY_CREDENTIAL_PATH, PASSWORD_ALIAS, DS_QUERY, SQOOP_COMPRESSION_CODEC_ID, SQOOP_TYPE_FILE_ID "
				+ ", DESTINY_DATABASE, DESTINY_TABLE, SPLIT_COLUMN, FLG_DELETE_TARGET_DIR, TARGET_DIR, REPLACE_NULL_STRING, REPLACE_NULL_NON_STRING, FLG_SQOOP_APPEND, DS_BOUNDARY_QUERY, SQOOP_OTHER_PARAMETERS "
				+ ", SQOOP_COLUMNS, FLG_PARTITIONED_TABLE, DESTINY_COLUMN_PARTITION, STAGE_COLUMN_PARTITION, HIVE_CUSTOM_SQL, FLG_INVALIDATE_METADATA, FLG_IMPALA_USE_KERBEROS, IMPALA_SERVER, IMPALA_CUSTOM_SQL "
				+ ", CREATED_DATE , CREATED_BY, ?, ?, THREAD_AMOUNT, FLG_VERBOSE, MAPREDUCE_QUEUE_NAME, SQOOP_JVM_OTHER_PARAMETERS "
				+ "FROM JETL_T_SQOOP WHERE SQOOP_ID = ?";
		
		logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
		
		PreparedStatement pstmt = connSQL.prepareStatement(this.strCommand);
		
		pstmt.setTimestamp(1, new java.sql.Timestamp((new java.util.Date()).getTime()));
		pstmt.setString(2, strUserName);
		// The id comes from the shared sqoop field, not from a parameter.
		pstmt.setInt(3, sqoop.getSqoopID());		
		
		startTime = System.currentTimeMillis();
		pstmt.execute();
		
		endTime = System.currentTimeMillis();
		
		elapsed = endTime - startTime;
		
		logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(elapsed)));
		
		pstmt.close();
		
	}
	
	/**
	 * Returns every record as a JSON array ordered by SQOOP_NAME. Joins resolve the connection
	 * names, the creator and modifier full names, and a lock flag. On error it logs and returns
	 * the rows gathered so far, which is an empty array if the failure came before the first row.
	 */
	public String getAllJSON()
	{
		LinkedList<Sqoop> lstSqoop = new LinkedList<Sqoop>();
		Sqoop sqoop;

		
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE); )
		{
			connSQL.setAutoCommit(false);
			
			
			Statement stmt = connSQL.createStatement();
			
			ResultSet rsConexao;
				
			// Left joins keep records whose users, connections or lock rows are missing. F matches
			// only lock rows whose object type is the one with SHDESC 'SQOOP'.
			String strSQL = "SELECT A.SQOOP_ID, A.SQOOP_NAME, A.SOURCE_CONNECTION_ID, D.CONNECTION_NAME SOURCE_CONNECTION_NAME, A.DESTINY_CONNECTION_ID, E.CONNECTION_NAME DESTINY_CONNECTION_NAME,"
					+ " A.SECURITY_CREDENTIAL_PATH, A.PASSWORD_ALIAS, A.DS_QUERY, A.SQOOP_COMPRESSION_CODEC_ID, A.SQOOP_TYPE_FILE_ID, A.DESTINY_DATABASE, A.DESTINY_TABLE, A.SPLIT_COLUMN, A.FLG_DELETE_TARGET_DIR, A.TARGET_DIR,"
					+ " A.REPLACE_NULL_STRING, A.REPLACE_NULL_NON_STRING, A.FLG_SQOOP_APPEND, A.DS_BOUNDARY_QUERY, A.SQOOP_OTHER_PARAMETERS, A.SQOOP_COLUMNS, A.FLG_PARTITIONED_TABLE, A.DESTINY_COLUMN_PARTITION, A.STAGE_COLUMN_PARTITION, A.HIVE_CUSTOM_SQL, A.FLG_INVALIDATE_METADATA,"
					+ " A.FLG_IMPALA_USE_KERBEROS, A.IMPALA_SERVER, A.IMPALA_CUSTOM_SQL, A.THREAD_AMOUNT, A.FLG_VERBOSE, A.MAPREDUCE_QUEUE_NAME, A.SQOOP_JVM_OTHER_PARAMETERS, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "
					+ "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
					+ "FROM JETL_T_SQOOP A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.SOURCE_CONNECTION_ID = D.CONNECTION_ID "
					+ "LEFT OUTER JOIN JETL_T_CONNECTION E ON A.DESTINY_CONNECTION_ID = E.CONNECTION_ID "
							+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.SQOOP_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'SQOOP') "
					+ "WHERE 1=1 ORDER BY SQOOP_NAME";
				
			rsConexao = stmt.executeQuery(strSQL);
					
			while (rsConexao.next())
			{
				sqoop = new Sqoop();
				sqoop.setSqoopID(rsConexao.getInt("SQOOP_ID"));
				sqoop.setSqoopName(rsConexao.getString("SQOOP_NAME"));
				sqoop.setSourceConnectionID(rsConexao.getInt("SOURCE_CONNECTION_ID"));
				sqoop.setSourceConnectionName(rsConexao.getString("SOURCE_CONNECTION_NAME"));
				sqoop.setDestinyConnectionID(rsConexao.getInt("DESTINY_CONNECTION_ID"));
				sqoop.setDestinyConnectionName(rsConexao.getString("DESTINY_CONNECTION_NAME"));
				sqoop.setSecurityCredentialPath(rsConexao.getString("SECURITY_CREDENTIAL_PATH"));
				sqoop.setPasswordAlias(rsConexao.getString("PASSWORD_ALIAS"));
				sqoop.setDsQuery(rsConexao.getString("DS_QUERY"));
				sqoop.setSqoopCompressionCodecID(rsConexao.getInt("SQOOP_COMPRESSION_CODEC_ID"));
				sqoop.setSqoopTypeFileID(rsConexao.getInt("SQOOP_TYPE_FILE_ID"));
				sqoop.setDestinyDatabase(rsConexao.getString("DESTINY_DATABASE"));
				sqoop.setDestinyTable(rsConexao.getString("DESTINY_TABLE"));
				sqoop.setSplitColumn(rsConexao.getString("SPLIT_COLUMN"));
				sqoop.setFlgDeleteTargetDir(rsConexao.getString("FLG_DELETE_TARGET_DIR"));
				sqoop.setTargetDir(rsConexao.getString("TARGET_DIR"));
				sqoop.setReplaceNullString(rsConexao.getString("REPLACE_NULL_STRING"));
				sqoop.setReplaceNullNonString(rsConexao.getString("REPLACE_NULL_NON_STRING"));
				sqoop.setFlgSqoopAppend(rsConexao.getString("FLG_SQOOP_APPEND"));
				sqoop.setDsBoundaryQuery(rsConexao.getString("DS_BOUNDARY_QUERY"));
				sqoop.setSqoopOtherParameters(rsConexao.getString("SQOOP_OTHER_PARAMETERS"));
				sqoop.setSqoopColumns(rsConexao.getString("SQOOP_COLUMNS"));
				sqoop.setFlgPartitionedTable(rsConexao.getString("FLG_PARTITIONED_TABLE"));
				sqoop.setDestinyColumnPartition(rsConexao.getString("DESTINY_COLUMN_PARTITION"));
				sqoop.setStageColumnPartition(rsConexao.getString("STAGE_COLUMN_PARTITION"));
				sqoop.setHiveCustomSQL(rsConexao.getString("HIVE_CUSTOM_SQL"));
				sqoop.setFlgInvalidateMetadata(rsConexao.getString("FLG_INVALIDATE_METADATA"));
				sqoop.setFlgImpalaUseKerberos(rsConexao.getString("FLG_IMPALA_USE_KERBEROS"));
				sqoop.setImpalaServer(rsConexao.getString("IMPALA_SERVER"));
				sqoop.setImpalaCustomSQL(rsConexao.getString("IMPALA_CUSTOM_SQL"));
				sqoop.setThreadAmount(rsConexao.getInt("THREAD_AMOUNT"));	
				sqoop.setFlgVerbose(rsConexao.getString("FLG_VERBOSE"));
				sqoop.setMapReduceQueueName(rsConexao.getString("MAPREDUCE_QUEUE_NAME"));
				sqoop.setSqoopJVMOtherParameters(rsConexao.getString("SQOOP_JVM_OTHER_PARAMETERS"));
				sqoop.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				sqoop.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Falls back to the login when the joined full name is null or empty. For example,
				// CREATED_BY 'jetl' with no JETL_T_USER row shows 'jetl'.
				sqoop.setCreatedByFullName( (rsConexao.getString("CREATED_BY_FULL_NAME") == null ||   (rsConexao.getString("CREATED_BY_FULL_NAME").equals("") )    ) ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));				
				sqoop.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				sqoop.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				sqoop.setModifiedByFullName( (rsConexao.getString("MODIFIED_BY_FULL_NAME") == null ||   (rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") )    ) ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				
				// The CASE expression yields Y or N, and the null guard defaults to N.
				sqoop.setFlgLocked(       ((rsConexao.getString("FLG_LOCKED") == null) ? "N" : rsConexao.getString("FLG_LOCKED"))   );
				
				lstSqoop.add(sqoop);
			}		
			
			rsConexao.close();
			rsConexao = null;
			
			stmt.close();
			stmt = null;
			
			
		
			
		} catch (Exception ex)
		{
			logger.error("Error - " + ex.toString());

		}
		
		// Serialization runs after the try, so callers get a JSON array on success and on failure
		// alike.
		String strReturn = this.gson.toJson(lstSqoop);
		
		return strReturn;
	}
	
	/**
	 * Builds a query from the non-empty entries of the filter map, runs it, and returns up to
	 * maxRecords matches as JSON. Unknown keys are ignored. A non-empty modifiedDate switches the
	 * source to the history table, so one past version can be found by its exact modification
	 * time. Errors, including unparseable numbers or dates, are logged and yield the rows read so
	 * far.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj)
	{
		LinkedList<Sqoop> lstSqoop = new LinkedList<Sqoop>();
		Sqoop sqoop;
		PreparedStatement pstmt;
		Object strKeyJson;
		int countParameters;
		int countRecords;
		
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE); )
		{
			connSQL.setAutoCommit(false);
			ResultSet rsConexao;
				

			String strSQL = "";
			// a modification date filter searches the history table
			if(mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("") )
			{
				strSQL = "SELECT A.SQOOP_ID, A.SQOOP_NAME, A.SOURCE_CONNECTION_ID, D.CONNECTION_NAME SOURCE_CONNECTION_NAME, A.DESTINY_CONNECTION_ID, E.CONNECTION_NAME DESTINY_CONNECTION_NAME,"
							+ " A.SECURITY_CREDENTIAL_PATH, A.PASSWORD_ALIAS, A.DS_QUERY, A.SQOOP_COMPRESSION_CODEC_ID, A.SQOOP_TYPE_FILE_ID, A.DESTINY_DATABASE, A.DESTINY_TABLE, A.SPLIT_COLUMN, A.FLG_DELETE_TARGET_DIR, A.TARGET_DIR,"
							+ " A.REPLACE_NULL_STRING, A.REPLACE_NULL_NON_STRING, A.FLG_SQOOP_APPEND, A.DS_BOUNDARY_QUERY, A.SQOOP_OTHER_PARAMETERS, A.SQOOP_COLUMNS, A.FLG_PARTITIONED_TABLE, A.DESTINY_COLUMN_PARTITION, A.STAGE_COLUMN_PARTITION, A.HIVE_CUSTOM_SQL, A.FLG_INVALIDATE_METADATA,"
							+ " A.FLG_IMPALA_USE_KERBEROS, A.IMPALA_SERVER, A.IMPALA_CUSTOM_SQL, A.THREAD_AMOUNT, A.FLG_VERBOSE, A.MAPREDUCE_QUEUE_NAME, A.SQOOP_JVM_OTHER_PARAMETERS, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "
							+ "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
							+ "FROM JETL_H_SQOOP A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
							+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
							+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.SOURCE_CONNECTION_ID = D.CONNECTION_ID "
							+ "LEFT OUTER JOIN JETL_T_CONNECTION E ON A.DESTINY_CONNECTION_ID = E.CONNECTION_ID "
									+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.SQOOP_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'SQOOP') "
							+ "WHERE 1=1 ";
			}
			
			else
			{
				
			strSQL = "SELECT A.SQOOP_ID, A.SQOOP_NAME, A.SOURCE_CONNECTION_ID, D.CONNECTION_NAME SOURCE_CONNECTION_NAME, A.DESTINY_CONNECTION_ID, E.CONNECTION_NAME DESTINY_CONNECTION_NAME,"
					+ " A.SECURITY_CREDENTIAL_PATH, A.PASSWORD_ALIAS, A.DS_QUERY, A.SQOOP_COMPRESSION_CODEC_ID, A.SQOOP_TYPE_FILE_ID, A.DESTINY_DATABASE, A.DESTINY_TABLE, A.SPLIT_COLUMN, A.FLG_DELETE_TARGET_DIR, A.TARGET_DIR,"
					+ " A.REPLACE_NULL_STRING, A.REPLACE_NULL_NON_STRING, A.FLG_SQOOP_APPEND, A.DS_BOUNDARY_QUERY, A.SQOOP_OTHER_PARAMETERS, A.SQOOP_COLUMNS, A.FLG_PARTITIONED_TABLE, A.DESTINY_COLUMN_PARTITION, A.STAGE_COLUMN_PARTITION, A.HIVE_CUSTOM_SQL, A.FLG_INVALIDATE_METADATA,"
					+ " A.FLG_IMPALA_USE_KERBEROS, A.IMPALA_SERVER, A.IMPALA_CUSTOM_SQL, A.THREAD_AMOUNT, A.FLG_VERBOSE, A.MAPREDUCE_QUEUE_NAME, A.SQOOP_JVM_OTHER_PARAMETERS, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "
					+ "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
					+ "FROM JETL_T_SQOOP A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.SOURCE_CONNECTION_ID = D.CONNECTION_ID "
					+ "LEFT OUTER JOIN JETL_T_CONNECTION E ON A.DESTINY_CONNECTION_ID = E.CONNECTION_ID "
							+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.SQOOP_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'SQOOP') "
					+ "WHERE 1=1 ";
			}		
			
			// This first pass appends one condition per usable key. The second pass below must
			// bind values under the same tests in the same key order, or placeholders and values
			// drift apart.
			for (Iterator it = mapJsonObj.keySet().iterator(); it.hasNext();)
			{
				strKeyJson = it.next();
				
				// Null or empty values add no condition.
				if(mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("") )
				{
					if(strKeyJson.toString().equals("sqoopID"))
					{
						strSQL = strSQL + " AND A.SQOOP_ID = ?";
					}
					else if(strKeyJson.toString().equals("sqoopName"))
					{
						strSQL = strSQL + " AND A.SQOOP_NAME LIKE ?";
					}
					else if(strKeyJson.toString().equals("sqoopSourceConnectionID") && !mapJsonObj.get(strKeyJson).toString().equals("0") )
					{
						strSQL = strSQL + " AND A.SOURCE_CONNECTION_ID = ?";
					}
					else if(strKeyJson.toString().equals("sqoopDestinyConnectionID") && !mapJsonObj.get(strKeyJson).toString().equals("0") )
					{
						strSQL = strSQL + " AND A.DESTINY_CONNECTION_ID = ?";
					}
					else if(strKeyJson.toString().equals("etlDestinyTable") || strKeyJson.toString().equals("sqoopDestinyTable"))
					{
						strSQL = strSQL + " AND A.DESTINY_TABLE = ?";
					}
					else if(strKeyJson.toString().equals("sqoopDSQuery"))
					{
						strSQL = strSQL + " AND A.DS_QUERY LIKE ?";
					}
					else if(strKeyJson.toString().equals("modifiedDate"))
					{
						strSQL = strSQL + " AND A.MODIFIED_DATE = ?";
					}					
				}
				
			}
			
			// With maxRecords at 100, the query text ends with ' LIMIT 100'.
			strSQL = strSQL + " LIMIT " + this.maxRecords;
					
			pstmt = connSQL.prepareStatement(strSQL);
	
			// Example: keys sqoopName 'abc', sqoopSourceConnectionID '0' and sqoopID '5', in that
			// order, give '... AND A.SQOOP_NAME LIKE ? AND A.SQOOP_ID = ?'. Index 1 then gets
			// '%abc%' and index 2 gets 5; the 0 is skipped in both loops.
			countParameters = 1;		
			for (Iterator it = mapJsonObj.keySet().iterator(); it.hasNext();)
			{
				strKeyJson = it.next();
				
				if(mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("") )
				{
					if(strKeyJson.toString().equals("sqoopID"))
					{
						pstmt.setInt(countParameters,Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					}
					else if(strKeyJson.toString().equals("sqoopName"))
					{
						// Wrapping the value in % makes LIKE match the text anywhere in the name.
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					}
					else if(strKeyJson.toString().equals("sqoopSourceConnectionID") && !mapJsonObj.get(strKeyJson).toString().equals("0") )
					{
						pstmt.setInt(countParameters,Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					}
					else if(strKeyJson.toString().equals("sqoopDestinyConnectionID") && !mapJsonObj.get(strKeyJson).toString().equals("0") )
					{
						pstmt.setInt(countParameters,Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					}
					else if(strKeyJson.toString().equals("etlDestinyTable") || strKeyJson.toString().equals("sqoopDestinyTable"))
					{
						pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
						countParameters++;
					}					
					else if(strKeyJson.toString().equals("sqoopDSQuery"))
					{
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					}
					else if(strKeyJson.toString().equals("modifiedDate"))
					{
						// Expects text in the form 'yyyy-MM-dd HH:mm:ss', not the Gson output
						// pattern. A ParseException ends the method through the catch.
						pstmt.setTimestamp(countParameters, new java.sql.Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}
				}
				
			}
			
			
			rsConexao = pstmt.executeQuery();
			
			countRecords = 0;

			while (rsConexao.next())
			{
				sqoop = new Sqoop();
				sqoop.setSqoopID(rsConexao.getInt("SQOOP_ID"));
				sqoop.setSqoopName(rsConexao.getString("SQOOP_NAME"));
				sqoop.setSourceConnectionID(rsConexao.getInt("SOURCE_CONNECTION_ID"));
				sqoop.setSourceConnectionName(rsConexao.getString("SOURCE_CONNECTION_NAME"));
				sqoop.setDestinyConnectionID(rsConexao.getInt("DESTINY_CONNECTION_ID"));
				sqoop.setDestinyConnectionName(rsConexao.getString("DESTINY_CONNECTION_NAME"));
				sqoop.setSecurityCredentialPath(rsConexao.getString("SECURITY_CREDENTIAL_PATH"));
				sqoop.setPasswordAlias(rsConexao.getString("PASSWORD_ALIAS"));
				sqoop.setDsQuery(rsConexao.getString("DS_QUERY"));
				sqoop.setSqoopCompressionCodecID(rsConexao.getInt("SQOOP_COMPRESSION_CODEC_ID"));
				sqoop.setSqoopTypeFileID(rsConexao.getInt("SQOOP_TYPE_FILE_ID"));
				sqoop.setDestinyDatabase(rsConexao.getString("DESTINY_DATABASE"));
				sqoop.setDestinyTable(rsConexao.getString("DESTINY_TABLE"));
				sqoop.setSplitColumn(rsConexao.getString("SPLIT_COLUMN"));
				sqoop.setFlgDeleteTargetDir(rsConexao.getString("FLG_DELETE_TARGET_DIR"));
				sqoop.setTargetDir(rsConexao.getString("TARGET_DIR"));
				sqoop.setReplaceNullString(rsConexao.getString("REPLACE_NULL_STRING"));
				sqoop.setReplaceNullNonString(rsConexao.getString("REPLACE_NULL_NON_STRING"));
				sqoop.setFlgSqoopAppend(rsConexao.getString("FLG_SQOOP_APPEND"));
				sqoop.setDsBoundaryQuery(rsConexao.getString("DS_BOUNDARY_QUERY"));
				sqoop.setSqoopOtherParameters(rsConexao.getString("SQOOP_OTHER_PARAMETERS"));
				sqoop.setSqoopColumns(rsConexao.getString("SQOOP_COLUMNS"));
				sqoop.setFlgPartitionedTable(rsConexao.getString("FLG_PARTITIONED_TABLE"));
				sqoop.setDestinyColumnPartition(rsConexao.getString("DESTINY_COLUMN_PARTITION"));
				sqoop.setStageColumnPartition(rsConexao.getString("STAGE_COLUMN_PARTITION"));
				sqoop.setHiveCustomSQL(rsConexao.getString("HIVE_CUSTOM_SQL"));
				sqoop.setFlgInvalidateMetadata(rsConexao.getString("FLG_INVALIDATE_METADATA"));
				sqoop.setFlgImpalaUseKerberos(rsConexao.getString("FLG_IMPALA_USE_KERBEROS"));
				sqoop.setImpalaServer(rsConexao.getString("IMPALA_SERVER"));
				sqoop.setImpalaCustomSQL(rsConexao.getString("IMPALA_CUSTOM_SQL"));
				sqoop.setThreadAmount(rsConexao.getInt("THREAD_AMOUNT"));	
				sqoop.setFlgVerbose(rsConexao.getString("FLG_VERBOSE"));
				sqoop.setMapReduceQueueName(rsConexao.getString("MAPREDUCE_QUEUE_NAME"));
				sqoop.setSqoopJVMOtherParameters(rsConexao.getString("SQOOP_JVM_OTHER_PARAMETERS"));
				sqoop.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				sqoop.setCreatedBy(rsConexao.getString("CREATED_BY"));
				sqoop.setCreatedByFullName( (rsConexao.getString("CREATED_BY_FULL_NAME") == null ||   (rsConexao.getString("CREATED_BY_FULL_NAME").equals("") )    ) ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));				
				sqoop.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				sqoop.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				sqoop.setModifiedByFullName( (rsConexao.getString("MODIFIED_BY_FULL_NAME") == null ||   (rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") )    ) ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				
				sqoop.setFlgLocked(       ((rsConexao.getString("FLG_LOCKED") == null) ? "N" : rsConexao.getString("FLG_LOCKED"))   );
				
				
				// Only the value S triggers the linked-job lookup, and it runs one JobDAO query
				// per returned row.
				if(mapJsonObj.get("jobLinked") != null && !mapJsonObj.get("jobLinked").toString().equals("") && mapJsonObj.get("jobLinked").toString().equals("S"))
				{
					JobDAO jobDAO = new JobDAO(mapConnection,strUserName);
					
					// Writes into the caller's filter map, which JobDAO.getByFilter then receives
					// whole. Each row overwrites jobCommand, and the entries stay in the map after
					// return. Both key loops have already run, so these entries do not change this
					// method's SQL.
					mapJsonObj.put("jobTypeName", "SQOOP");
					mapJsonObj.put("jobCommand",sqoop.getSqoopID());
					
					sqoop.setJobLinked(jobDAO.getByFilter(mapJsonObj));
				}	
				
				lstSqoop.add(sqoop);
				countRecords++;
				
				// Stops once the counter passes maxRecords; the LIMIT clause already caps how many
				// rows the query returns.
				if(countRecords > maxRecords)
				{
					break;
				}
			}		
			
			rsConexao.close();
			rsConexao = null;
			
			pstmt.close();
			pstmt = null;
			
		} catch (Exception ex)
		{
			logger.error("Error - " + ex.toString());

		}
		
		String strReturn = this.gson.toJson(lstSqoop);
		
		return strReturn;
	}
	
	/**
	 * Asks the core server at strServidor:strPort to reload the menu for the given user. Over one
	 * socket it sends text lines and reads serialized String replies. It returns true only when
	 * the final reply equals RELOAD_MENU_OK; connection, protocol and parse failures are logged
	 * and give false.
	 */
	public boolean reloadMenu(String strUserName)
	{
		Socket 						clientSocket 	= null;
		java.io.PrintWriter 		out				= null;
		java.io.BufferedReader 		in				= null;
		java.io.ObjectInputStream 	ois				= null;
		String 						fromServer		= "";
		String 						fromUser		= "";			
		
		// This local variable shadows the strMessage field, so only this method's last reply or
		// error text decides the result.
		String strMessage = "";
		
		try 
		{
			// A null or non-numeric strPort throws NumberFormatException, which falls into the
			// generic catch.
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			out = new PrintWriter(clientSocket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// The ObjectInputStream constructor reads the serialization header from the socket at
			// once, so it blocks until the server has written it. resolveClass accepts only
			// java.lang.String descriptors and resolveProxyClass rejects every proxy. Any other
			// object in a reply raises InvalidClassException, an IOException subtype that the
			// IOException catch handles.
			ois = new ObjectInputStream(clientSocket.getInputStream())
			{
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					if(!String.class.getName().equals(desc.getName()))
					{
						throw new InvalidClassException(desc.getName(), "unexpected class in server response");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
				{
					throw new InvalidClassException("proxy", "unexpected class in server response");
				}
			};
		
			// The first text line from the server is read here and then replaced, unused, by the
			// next reply.
			fromServer = in.readLine();
			
			// versao do client

			logger.info(JiangUtilsV2.messageFormat("12.1"));
			
			// Step one of the exchange sends JiangConstants.strVersion as one text line.
			fromUser = JiangConstants.strVersion;
			
			logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
			
			out.println(fromUser);
			
			
			// versao do servidor

			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
			

			// Continues only if the reply is VERSAO_OK alone or as the first ||-separated segment,
			// for example 'VERSAO_OK||extra'. Any other reply skips the reload request, and the
			// method returns false.
			if(fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")) )
			{
				
				//reload menu
				fromUser = "RELOAD_MENU";

				logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
				
				out.println(fromUser);

		
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
				
				// The user's name goes out only after COMANDO_ACEITO, and the '||N' suffix is sent
				// as written.
				if(fromServer.equals("COMANDO_ACEITO"))
				{
					//envia o nome do usuario para receber a resposta
					fromUser = strUserName + "||N";
					logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));					
					out.println(fromUser); 

					// This last reply becomes strMessage and must equal RELOAD_MENU_OK for the
					// method to return true.
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
				}
			}
			
			
			ois.close();
			out.close();
			in.close();
			strMessage = fromServer;

		}
		catch (UnknownHostException e)
		{
			strMessage = JiangUtilsV2.messageFormat("12.8",strServidor);
			logger.error(strMessage);
		}
		catch (IOException e)
		{
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
		}
		catch (Exception e)
		{
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
		}
		finally
		{
			// The socket is closed on every path. If closing fails, strMessage is replaced by the
			// error text, so the method returns false even after a good reply.
			try
			{
				if(clientSocket != null)
				{
					clientSocket.close();
				}
			} catch (IOException e)
			{
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", e.toString());
				logger.error(strMessage);
			}
		}	
		
		if(!strMessage.equals("RELOAD_MENU_OK"))
		{
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			
			return false;
		}
		else
			return true;
	}
	
	/**
	 * Copies each named entry of the JSON map into a new Sqoop and stores it through save(Sqoop).
	 * Every listed key must be present. A missing entry makes toString throw NullPointerException,
	 * a non-numeric id or count makes parseInt throw, and neither is caught here. A sqoopID of 0
	 * inserts. modifiedBy is copied onto the object, while save(Sqoop) writes strUserName to the
	 * audit columns.
	 */
	public Sqoop save(LinkedHashMap<?, ?> mapJsonObj)
	{
		// Assigns the shared field, so saveHistory, reached through save(Sqoop), sees this record.
		sqoop = new Sqoop();
		
		sqoop.setSqoopID(                Integer.parseInt(                mapJsonObj.get("sqoopID").toString()               )   );
		sqoop.setSqoopName(                (              mapJsonObj.get("sqoopName").toString()                  )    );
		sqoop.setSourceConnectionID(                Integer.parseInt(               mapJsonObj.get("sourceConnectionID").toString()                )   );
		sqoop.setDestinyConnectionID(                Integer.parseInt(               mapJsonObj.get("destinyConnectionID").toString()                )   );
		sqoop.setSecurityCredentialPath(                 (               mapJsonObj.get("securityCredentialPath").toString()    )  );
		sqoop.setPasswordAlias(                (              mapJsonObj.get("passwordAlias").toString()                  )    );
		sqoop.setDsQuery(                (              mapJsonObj.get("dsQuery").toString()                  )    );
		sqoop.setSqoopCompressionCodecID(                Integer.parseInt(               mapJsonObj.get("sqoopCompressionCodecID").toString()                )   );
		sqoop.setSqoopTypeFileID(                Integer.parseInt(               mapJsonObj.get("sqoopTypeFileID").toString()                )   );
		sqoop.setDestinyDatabase(                (              mapJsonObj.get("destinyDatabase").toString()                  )    );
		sqoop.setDestinyTable(                (              mapJsonObj.get("destinyTable").toString()                  )    );
		sqoop.setSplitColumn(                (              mapJsonObj.get("splitColumn").toString()                  )    );
		sqoop.setFlgDeleteTargetDir(                (              mapJsonObj.get("flgDeleteTargetDir").toString()                  )    );
		sqoop.setTargetDir(                (              mapJsonObj.get("targetDir").toString()                  )    );
		sqoop.setReplaceNullString(                (              mapJsonObj.get("replaceNullString").toString()                  )    );
		sqoop.setReplaceNullNonString(                (              mapJsonObj.get("replaceNullNonString").toString()                  )    );
		sqoop.setFlgSqoopAppend(                (              mapJsonObj.get("flgSqoopAppend").toString()                  )    );
		sqoop.setDsBoundaryQuery(                (              mapJsonObj.get("dsBoundaryQuery").toString()                  )    );
		sqoop.setSqoopOtherParameters(                (              mapJsonObj.get("sqoopOtherParameters").toString()                  )    );
		sqoop.setSqoopColumns(                (              mapJsonObj.get("sqoopColumns").toString()                  )    );
		sqoop.setFlgPartitionedTable(                (              mapJsonObj.get("flgPartitionedTable").toString()                  )    );
		sqoop.setDestinyColumnPartition(                (              mapJsonObj.get("destinyColumnPartition").toString()                  )    );
		sqoop.setStageColumnPartition(                (              mapJsonObj.get("stageColumnPartition").toString()                  )    );
		sqoop.setHiveCustomSQL(                (              mapJsonObj.get("hiveCustomSQL").toString()                  )    );
		sqoop.setFlgInvalidateMetadata(                (              mapJsonObj.get("flgInvalidateMetadata").toString()                  )    );
		sqoop.setFlgImpalaUseKerberos(                (              mapJsonObj.get("flgImpalaUseKerberos").toString()                  )    );
		sqoop.setImpalaServer(                (              mapJsonObj.get("impalaServer").toString()                  )    );
		sqoop.setImpalaCustomSQL(                (              mapJsonObj.get("impalaCustomSQL").toString()                  )    );
		sqoop.setThreadAmount(                Integer.parseInt(               mapJsonObj.get("threadAmount").toString()                )   );
		sqoop.setFlgVerbose(                (              mapJsonObj.get("flgVerbose").toString()                  )    );
		sqoop.setMapReduceQueueName(                (              mapJsonObj.get("mapReduceQueueName").toString()                  )    );
		sqoop.setSqoopJVMOtherParameters(                (              mapJsonObj.get("sqoopJVMOtherParameters").toString()                  )    );
		sqoop.setModifiedBy(                (              mapJsonObj.get("modifiedBy").toString()                  )    );
		
		sqoop = this.save(sqoop);

		return sqoop;
	}
	
	/**
	 * Deletes one id taken from sqoopID, or several from the arrSqoopID array. Returns a JSON list
	 * of Sqoop objects with only their ids set, one per processed record. Each id gets its own
	 * lock check, history snapshot, delete and commit, so ids handled before a failure stay
	 * deleted. On the first failure the loop stops and the failing object, with its message,
	 * becomes the last list entry; the menu reload runs only when every id succeeded.
	 */
	public String delete(LinkedHashMap mapJsonObj)
	{
		ArrayList<Sqoop> lstSqoopResult = new ArrayList<Sqoop>();
		ArrayList<Integer> arrSqoopID = new ArrayList<Integer>();
		
		if(mapJsonObj.containsKey("arrSqoopID"))
		{
			// Elements are cast to Long, the type json-simple uses for parsed integers. This
			// parsing sits outside the try, so a bad element or a missing sqoopID throws to the
			// caller.
			JSONArray jsonArrayTmp = ((JSONArray)mapJsonObj.get("arrSqoopID"));
			for (int i=0; i < jsonArrayTmp.size(); i++)
			{
				arrSqoopID.add(((Long)jsonArrayTmp.get(i)).intValue());
			}			
		}
		else
		{
			arrSqoopID.add(Integer.parseInt(mapJsonObj.get("sqoopID").toString()));
		}

		// Gives the catch block a non-null object even if the failure comes before the first id.
		sqoop = new Sqoop();

		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE))
		{
		
			for(int sqoopCount = 0; sqoopCount < arrSqoopID.size(); sqoopCount++)
			{
				// Sets the shared field that saveHistory reads, so it must stay ahead of that
				// call.
				sqoop = new Sqoop();
				sqoop.setSqoopID(arrSqoopID.get(sqoopCount));
	
				connSQL.setAutoCommit(false);
			
				 
				// Same job-lock test as in save: a job of type SQOOP whose COMMAND equals this id
				// and that is locked by another user stops the delete.
				Statement stmtJob = connSQL.createStatement();
				ResultSet rsJob;
				
				try
				{
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'SQOOP' WHERE COMMAND = '" + sqoop.getSqoopID() + "'");
				}
				catch(Exception ex)
				{
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'SQOOP' WHERE dbms_lob.compare(COMMAND, to_clob('" + sqoop.getSqoopID() + "')) = 0");			
				}
				String strLockedUser;
				while (rsJob.next())
				{
					strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
					
					logger.debug("lockedUser: " + strLockedUser);
					logger.debug("userName: " + strUserName); 
					
					if(!strLockedUser.toLowerCase().equals("") && !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase()) )
					{
						throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[] {JiangUtilsV2.messageFormat("13.16"), strLockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), strLockedUser.split("\\|\\|JETL\\|\\|",-1)[1]}));
					}
				}
				rsJob.close();
				rsJob  = null;
				stmtJob.close();
				stmtJob = null;			
				
				
				// The history row keeps the record's last contents, stamped with now and the
				// deleting user, before the row is removed.
				this.saveHistory(connSQL);
				
				this.strCommand = "DELETE FROM JETL_T_SQOOP WHERE SQOOP_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
				
				PreparedStatement pstmt = connSQL.prepareStatement(this.strCommand);
				
				pstmt.setInt(1, sqoop.getSqoopID());
				
				startTime = System.currentTimeMillis();			
				
				// An id with no row deletes nothing and raises no error, so it is still added to
				// the result list.
				pstmt.execute();
				
				endTime = System.currentTimeMillis();
				
				elapsed = endTime - startTime;
				
				logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(elapsed)));
				
				pstmt.close();
				
				logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(elapsed)));
	
				//commit
				startTime = System.currentTimeMillis();	
				// Committing per id makes each deletion durable before the next id is processed.
				connSQL.commit();
				
				endTime = System.currentTimeMillis();
				
				elapsed = endTime - startTime;
				
				logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(elapsed)));
				
				
				pstmt.close();
				
				
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				
				lstSqoopResult.add(sqoop);
	 
			}
			
			// The menu reload runs once for the whole batch, after the connection is closed.
			if(connSQL != null && !connSQL.isClosed())connSQL.close();
			
			reloadMenu(strUserName);

		} catch (Exception ex)
		{
			logger.error("Error - " + ex.toString());
			sqoop.setMessage(ex.toString());
			lstSqoopResult.add(sqoop);
		}

		// Serialization runs after the try, so the caller gets a JSON array whether the loop
		// finished or stopped on an error.
		String strReturn = gson.toJson(lstSqoopResult);
		
		return strReturn;
	}
	
	/**
	 * Lists the history snapshots for one sqoopID as JSON with the id, name and audit fields,
	 * newest MODIFIED_DATE first and capped at maxRows. A missing key or a non-numeric maxRows is
	 * logged and produces an empty array.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj)
	{
		LinkedList<SqoopModificationHistory> lstSqoopHistoryModification = new LinkedList<SqoopModificationHistory>();
		SqoopModificationHistory sqoopModificationHistory;
		PreparedStatement pstmt;
		int countParameters;
		
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE); )
		{
			connSQL.setAutoCommit(false);
			ResultSet rsConexao;
				
			String strSQL = "SELECT A.SQOOP_ID ID, A.SQOOP_NAME NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
						+ "FROM JETL_H_SQOOP A "
						+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "WHERE A.SQOOP_ID = ? "
						+ "ORDER BY A.MODIFIED_DATE DESC";
						
			pstmt = connSQL.prepareStatement(strSQL);
	
		countParameters = 1;		
		// The id is bound as text, exactly as it appears in the map.
		pstmt.setString(countParameters, mapJsonObj.get("sqoopID").toString());
		
		
		int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
		
		rsConexao = pstmt.executeQuery();
			
		// next() runs before the size test, so the loop ends once maxRows entries are collected.
		// For example, maxRows 3 over five snapshots returns the three newest, and maxRows 0
		// returns none.
		while (rsConexao.next() && lstSqoopHistoryModification.size() < maxRows){
			sqoopModificationHistory = new SqoopModificationHistory();
			sqoopModificationHistory.setSqoopID(rsConexao.getInt("ID"));
			sqoopModificationHistory.setSqoopName(rsConexao.getString("NAME"));
			sqoopModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
			sqoopModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
			// Unlike the other readers, only a null full name falls back to the login here; an
			// empty full name is kept as it is.
			sqoopModificationHistory.setCreatedByFullName( rsConexao.getString("CREATED_BY_FULL_NAME") != null?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
			sqoopModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
			sqoopModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
			sqoopModificationHistory.setModifiedByFullName( rsConexao.getString("MODIFIED_BY_FULL_NAME") != null?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
			lstSqoopHistoryModification.add(sqoopModificationHistory);
		}		
		
		rsConexao.close();
		rsConexao = null;
		
		pstmt.close();
		pstmt = null;
		} catch (Exception ex)
		{
			logger.error("Error - " + ex.toString());
		}
		
		String strReturn = this.gson.toJson(lstSqoopHistoryModification);
		return strReturn;
	}

}
