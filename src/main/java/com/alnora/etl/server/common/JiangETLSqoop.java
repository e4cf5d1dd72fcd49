/*
 * Runs one configured Sqoop import into Hive as a chain of shell commands. execute reads the job
 * row for strSqoopId from the metadata tables and fills in the eight <<PARMn>> runtime parameters.
 * It then builds four command strings: a drop of the _stage table, the sqoop import into that
 * _stage table, a Hive insert overwrite from _stage into the final table, and an optional
 * impala-shell statement. If a command holds a <<JETL:TAG:...>> placeholder, the chain runs once
 * per row the tag returns, with the placeholder filled from that row. executeCommand runs the
 * chain through SSH shell channels on the destination connection or as local processes, in the
 * order drop, import, insert, drop, impala, and stops on known error text or a nonzero exit;
 * stopSqoop uses the shared session, process, reader and captured YARN application id to end a
 * running chain.
 */
package com.alnora.etl.server.common;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.SleepUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Keeps per-run state in fields: execute fills the *Tmp settings and command strings,
 * executeCommand reads them and records the SSH session, local process and YARN application id,
 * and stopSqoop uses those records to end the work.
 */
public class JiangETLSqoop {
	/**
	 * Key of the JETL_T_SQOOP row to run, bound into the lookup query in execute.
	 */
	String strSqoopId;
	/**
	 * Built by execute; in a tag run each row overwrites them with its filled text, so after the
	 * run they hold the text of the last row that ran.
	 */
	String strCommandSqoop;
	String strCommandHive;
	String strCommandHiveDrop;
	String strCommandImpala;
	String strJobName;
	HashMap<String, String> mapConnection;
	Connection connSQL;
	Connection connSQLDestino;
	Statement stmt;
	/**
	 * Wall-clock bounds of the whole run in milliseconds, set around the command execution in
	 * execute, including every tag iteration.
	 */
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * Runtime values for the <<PARM1>> to <<PARM8>> placeholders; a null or empty value leaves its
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
	String fromServer = "";
	String fromUser = "";
	/**
	 * Last YARN application id parsed from remote shell output by executeCommand; stopSqoop kills
	 * it with yarn application -kill when it is not empty. Only the SSH branch fills it.
	 */
	String strApplicationId = "";
	/**
	 * Process of the local step now running; stopSqoop destroys it.
	 */
	Process proc;
	Logger logger;
	/**
	 * Output reader of the local step now running; stopSqoop closes it.
	 */
	BufferedReader stdInput = null;
	JSch jsch;
	/**
	 * One session serves all steps of a chain; it is disconnected at the end, on error, or by
	 * stopSqoop.
	 */
	Session session = null;
	Socket clientSocket = null;
	PrintWriter out = null;
	BufferedReader in = null;
	ObjectInputStream ois = null;
	JiangUtils jUtils;
	/**
	 * The *Tmp fields hold the settings read from JETL_T_SQOOP and its lookup tables, after
	 * parameter substitution. The codec and file type fields can become null because their columns
	 * are copied without a null default.
	 */
	String strSqoopNameTmp = "";
	String strDSQueryTmp = "";
	String strFlgDeleteTargetDirTmp = "";
	String strSecurityCredentialPathTmp = "";
	String strPasswordAliasTmp = "";
	String strDestinyDatabaseTmp = "";
	String strDestinyTableTmp = "";
	String strSplitColumnTmp = "";
	String strTargetDirTmp = "";
	String strReplaceNullStringTmp = "";
	String strReplaceNullNonStringTmp = "";
	String strFlgSqoopAppendTmp = "";
	String strDSBoundaryQueryTmp = "";
	String strSqoopOtherParametersTmp = "";
	String strSqoopJVMOtherParametersTmp = "";
	String strSqoopColumnsTmp = "";
	String strFlgPartitionedTableTmp = "";
	String strDestinyColumnPartitionTmp = "";
	String strStageColumnPartitionTmp = "";
	String strHiveCustomSQLTmp = "";
	int intThreadAmountTmp = 0;
	String strFlgVerboseTmp = "";
	String strFlgInvalidateMetadataTmp = "";
	String strFlgImpalaUseKerberosTmp = "";
	String strImpalaServerTmp = "";
	String strImpalaCustomSQLTmp = "";
	/**
	 * A destination id of 0 makes executeCommand run locally; the source id selects the JDBC
	 * connection given to sqoop --connect.
	 */
	int intDestinyConnectionIdTmp = 0;
	int intSourceConnectionIdTmp = 0;
	String strSqoopCompressionCodecTmp = "";
	String strSqoopCompressionCodecParameterTmp = "";
	String strSqoopTypeFileTmp = "";
	String strSqoopTypeFileParameterTmp = "";
	String strMapReduceQueueNameTmp = "";

	//--------------------------------------------------------------------------------------------------------
	//Metodo construtor
	//--------------------------------------------------------------------------------------------------------
	public JiangETLSqoop(String strSqoopId, HashMap<String, String> mapConnection, String strJobName, String strParm1, String strParm2, String strParm3, String strParm4, String strParm5, String strParm6, String strParm7, String strParm8, Logger logger) { 
		// Only stores its arguments; nothing is read from the database until execute runs.
		this.strSqoopId = strSqoopId;
		this.mapConnection = mapConnection;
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

	//--------------------------------------------------------------------------------------------------------
	//Metodo principal - Exec
	//--------------------------------------------------------------------------------------------------------
	public void execute() throws Exception {

		// Built from static state of JiangETLMultiServer rather than from mapConnection, and kept
		// in a field so executeCommand can resolve the destination connection with it.
		jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);

		//-----------------------------------------------------------------------------------------------------------
		//Start Connection
		//-----------------------------------------------------------------------------------------------------------
		logger.debug("[JiangETLMail][" + strJobName + "][execute] Loading driver: " + mapConnection.get("driver-class"));
		// Loads the JDBC driver class named in the metadata connection map before the connection
		// opens; an unknown class name ends execute with ClassNotFoundException before any command
		// is built.
		Class.forName(mapConnection.get("driver-class"));
		logger.debug("[JiangETLMail][" + strJobName + "][execute] Starting Connection...");
		// The try-with-resources closes this metadata connection once the job row has been read;
		// this local variable shadows the connSQL field.
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
			logger.debug("[JiangETLMail][" + strJobName + "][execute] Connection Successful.");
			connSQL.setAutoCommit(false);
			
			//-----------------------------------------------------------------------------------------------------------
			//Search the Job
			//-----------------------------------------------------------------------------------------------------------
			PreparedStatement pstmt = connSQL.prepareStatement("SELECT A.SQOOP_ID, A.SQOOP_NAME, A.DESTINY_CONNECTION_ID, A.SOURCE_CONNECTION_ID, A.SECURITY_CREDENTIAL_PATH , A.PASSWORD_ALIAS, A.DS_QUERY, B.SHDESC COMPRESSION_CODEC, B.parameter COMPRESSION_CODEC_PARAMETER " + 
																												", C.SHDESC TYPE_FILE, C.parameter TYPE_FILE_PARAMETER " + 
																												", A.DESTINY_DATABASE, A.DESTINY_TABLE, A.SPLIT_COLUMN, A.FLG_DELETE_TARGET_DIR, A.TARGET_DIR, A.REPLACE_NULL_STRING, A.REPLACE_NULL_NON_STRING " + 
																												", A.FLG_SQOOP_APPEND, A.DS_BOUNDARY_QUERY, A.SQOOP_OTHER_PARAMETERS, A.SQOOP_COLUMNS, A.FLG_PARTITIONED_TABLE, A.DESTINY_COLUMN_PARTITION " +
																												", A.STAGE_COLUMN_PARTITION, A.HIVE_CUSTOM_SQL, A.FLG_INVALIDATE_METADATA, A.FLG_IMPALA_USE_KERBEROS" + 
																												", A.IMPALA_SERVER, A.IMPALA_CUSTOM_SQL, A.THREAD_AMOUNT, A.FLG_VERBOSE, A.MAPREDUCE_QUEUE_NAME, A.SQOOP_JVM_OTHER_PARAMETERS" +
																												" FROM JETL_T_SQOOP A" +
																												" LEFT OUTER JOIN JETL_R_SQOOP_COMPRESSION_CODEC B" +
																												" ON A.SQOOP_COMPRESSION_CODEC_ID = B.SQOOP_COMPRESSION_CODEC_ID" +
																												" LEFT OUTER JOIN JETL_R_SQOOP_TYPE_FILE C" +
																												" ON A.SQOOP_TYPE_FILE_ID = C.SQOOP_TYPE_FILE_ID" +
																												" WHERE A.SQOOP_ID = ?"
																												);
			// The job id is bound as a parameter instead of being joined into the SQL text.
			pstmt.setString(1, strSqoopId);
			stmt = pstmt;
			ResultSet rsConexao = pstmt.executeQuery();
			//-----------------------------------------------------------------------------------------------------------
			//Read the Job settings
			//-----------------------------------------------------------------------------------------------------------
			while (rsConexao.next()){
				strSqoopNameTmp = (rsConexao.getString("SQOOP_NAME") != null) ? rsConexao.getString("SQOOP_NAME") : "";
				strDSQueryTmp = ((rsConexao.getString("DS_QUERY") != null) ? rsConexao.getString("DS_QUERY") : "");
				intDestinyConnectionIdTmp = rsConexao.getInt("DESTINY_CONNECTION_ID");
				intSourceConnectionIdTmp = rsConexao.getInt("SOURCE_CONNECTION_ID");
				// These four columns come from the LEFT OUTER JOINs and are copied without a null
				// default, so an unmatched codec or file type leaves null; the builders below test
				// for null before appending.
				strSqoopCompressionCodecTmp = rsConexao.getString("COMPRESSION_CODEC");
				strSqoopCompressionCodecParameterTmp = rsConexao.getString("COMPRESSION_CODEC_PARAMETER");
				strSqoopTypeFileTmp = rsConexao.getString("TYPE_FILE");
				strSqoopTypeFileParameterTmp = rsConexao.getString("TYPE_FILE_PARAMETER");
				strFlgDeleteTargetDirTmp = (rsConexao.getString("FLG_DELETE_TARGET_DIR") != null) ? rsConexao.getString("FLG_DELETE_TARGET_DIR") : "";
				strSecurityCredentialPathTmp = (rsConexao.getString("SECURITY_CREDENTIAL_PATH") != null) ? rsConexao.getString("SECURITY_CREDENTIAL_PATH") : "";
				strPasswordAliasTmp = (rsConexao.getString("PASSWORD_ALIAS") != null) ? rsConexao.getString("PASSWORD_ALIAS") : "";
				strTargetDirTmp = (rsConexao.getString("TARGET_DIR") != null) ? rsConexao.getString("TARGET_DIR") : "";
				strDestinyDatabaseTmp = (rsConexao.getString("DESTINY_DATABASE") != null) ? rsConexao.getString("DESTINY_DATABASE") : "";
				strReplaceNullStringTmp = (rsConexao.getString("REPLACE_NULL_STRING") != null) ? rsConexao.getString("REPLACE_NULL_STRING") : "";
				strDestinyTableTmp = (rsConexao.getString("DESTINY_TABLE") != null) ? rsConexao.getString("DESTINY_TABLE") : "";
				strSplitColumnTmp = (rsConexao.getString("SPLIT_COLUMN") != null) ? rsConexao.getString("SPLIT_COLUMN") : "";
				strReplaceNullNonStringTmp = (rsConexao.getString("REPLACE_NULL_NON_STRING") != null) ? rsConexao.getString("REPLACE_NULL_NON_STRING") : "";
				strFlgSqoopAppendTmp = (rsConexao.getString("FLG_SQOOP_APPEND") != null) ? rsConexao.getString("FLG_SQOOP_APPEND") : "";
				strDSBoundaryQueryTmp = ((rsConexao.getString("DS_BOUNDARY_QUERY") != null) ? rsConexao.getString("DS_BOUNDARY_QUERY") : "");
				strSqoopOtherParametersTmp = (rsConexao.getString("SQOOP_OTHER_PARAMETERS") != null) ? rsConexao.getString("SQOOP_OTHER_PARAMETERS") : "";
				strSqoopJVMOtherParametersTmp = (rsConexao.getString("SQOOP_JVM_OTHER_PARAMETERS") != null) ? rsConexao.getString("SQOOP_JVM_OTHER_PARAMETERS") : "";
				strSqoopColumnsTmp = (rsConexao.getString("SQOOP_COLUMNS") != null) ? rsConexao.getString("SQOOP_COLUMNS") : "";
				strFlgPartitionedTableTmp = (rsConexao.getString("FLG_PARTITIONED_TABLE") != null) ? rsConexao.getString("FLG_PARTITIONED_TABLE") : "";
				strDestinyColumnPartitionTmp = (rsConexao.getString("DESTINY_COLUMN_PARTITION") != null) ? rsConexao.getString("DESTINY_COLUMN_PARTITION") : "";
				strStageColumnPartitionTmp = (rsConexao.getString("STAGE_COLUMN_PARTITION") != null) ? rsConexao.getString("STAGE_COLUMN_PARTITION") : "";
				strHiveCustomSQLTmp = (rsConexao.getString("HIVE_CUSTOM_SQL") != null) ? rsConexao.getString("HIVE_CUSTOM_SQL") : "";
				// getInt returns 0 for SQL NULL, and the builder turns any value below 1 into -m
				// 1.
				intThreadAmountTmp = rsConexao.getInt("THREAD_AMOUNT");
				// Verbose defaults to S when the column is null, so --verbose is added unless the
				// row holds some other value.
				strFlgVerboseTmp = (rsConexao.getString("FLG_VERBOSE") != null) ? rsConexao.getString("FLG_VERBOSE") : "S";
				strFlgInvalidateMetadataTmp = (rsConexao.getString("FLG_INVALIDATE_METADATA") != null) ? rsConexao.getString("FLG_INVALIDATE_METADATA") : "";
				strFlgImpalaUseKerberosTmp = (rsConexao.getString("FLG_IMPALA_USE_KERBEROS") != null) ? rsConexao.getString("FLG_IMPALA_USE_KERBEROS") : "";
				strImpalaServerTmp = (rsConexao.getString("IMPALA_SERVER") != null) ? rsConexao.getString("IMPALA_SERVER") : "";
				strImpalaCustomSQLTmp = (rsConexao.getString("IMPALA_CUSTOM_SQL") != null) ? rsConexao.getString("IMPALA_CUSTOM_SQL") : "";
				strMapReduceQueueNameTmp = (rsConexao.getString("MAPREDUCE_QUEUE_NAME") != null) ? rsConexao.getString("MAPREDUCE_QUEUE_NAME") : "";
			}
			rsConexao.close();
			stmt.close();
		}

		//-----------------------------------------------------------------------------------------------------------
		//Insert Parameters
		//-----------------------------------------------------------------------------------------------------------
		HashMap<String, String> mapParameters = new HashMap<String, String>();
		// Each non-empty parameter replaces every <<PARMn>> in the twenty text settings listed
		// here. The append, partitioned, verbose, invalidate and Kerberos flags and the codec and
		// file type parameters are not substituted. Example: DS_QUERY ending WHERE ID = <<PARM1>>
		// with strParm1 42 becomes WHERE ID = 42. Blocks run in order 1 to 8, so a PARM1 value
		// that contains <<PARM2>> is then replaced by PARM2.
		if (strParm1 != null && !strParm1.equals("")){
			strDSQueryTmp = strDSQueryTmp.replace("<<PARM1>>", strParm1);
			strFlgDeleteTargetDirTmp = strFlgDeleteTargetDirTmp.replace("<<PARM1>>", strParm1);
			strSecurityCredentialPathTmp = strSecurityCredentialPathTmp.replace("<<PARM1>>", strParm1);
			strPasswordAliasTmp = strPasswordAliasTmp.replace("<<PARM1>>", strParm1);
			strTargetDirTmp = strTargetDirTmp.replace("<<PARM1>>", strParm1);
			strDestinyDatabaseTmp = strDestinyDatabaseTmp.replace("<<PARM1>>", strParm1);
			strReplaceNullStringTmp = strReplaceNullStringTmp.replace("<<PARM1>>", strParm1);
			strDestinyTableTmp = strDestinyTableTmp.replace("<<PARM1>>", strParm1);
			strSplitColumnTmp = strSplitColumnTmp.replace("<<PARM1>>", strParm1);
			strReplaceNullNonStringTmp = strReplaceNullNonStringTmp.replace("<<PARM1>>", strParm1);
			strDSBoundaryQueryTmp = strDSBoundaryQueryTmp.replace("<<PARM1>>", strParm1);
			strSqoopOtherParametersTmp = strSqoopOtherParametersTmp.replace("<<PARM1>>", strParm1);
			strSqoopJVMOtherParametersTmp = strSqoopJVMOtherParametersTmp.replace("<<PARM1>>", strParm1);
			strSqoopColumnsTmp = strSqoopColumnsTmp.replace("<<PARM1>>", strParm1);
			strDestinyColumnPartitionTmp = strDestinyColumnPartitionTmp.replace("<<PARM1>>", strParm1);
			strStageColumnPartitionTmp = strStageColumnPartitionTmp.replace("<<PARM1>>", strParm1);
			strHiveCustomSQLTmp = strHiveCustomSQLTmp.replace("<<PARM1>>", strParm1);
			strImpalaServerTmp = strImpalaServerTmp.replace("<<PARM1>>", strParm1);
			strImpalaCustomSQLTmp = strImpalaCustomSQLTmp.replace("<<PARM1>>", strParm1);
			strMapReduceQueueNameTmp = strMapReduceQueueNameTmp.replace("<<PARM1>>", strParm1);
			mapParameters.put("PARM1", strParm1);
		}
		// Same substitution for <<PARM2>>; blocks 3 to 8 repeat it for their own placeholders.
		if (strParm2 != null && !strParm2.equals("")){
			strDSQueryTmp = strDSQueryTmp.replace("<<PARM2>>", strParm2);
			strFlgDeleteTargetDirTmp = strFlgDeleteTargetDirTmp.replace("<<PARM2>>", strParm2);
			strSecurityCredentialPathTmp = strSecurityCredentialPathTmp.replace("<<PARM2>>", strParm2);
			strPasswordAliasTmp = strPasswordAliasTmp.replace("<<PARM2>>", strParm2);
			strTargetDirTmp = strTargetDirTmp.replace("<<PARM2>>", strParm2);
			strDestinyDatabaseTmp = strDestinyDatabaseTmp.replace("<<PARM2>>", strParm2);
			strReplaceNullStringTmp = strReplaceNullStringTmp.replace("<<PARM2>>", strParm2);
			strDestinyTableTmp = strDestinyTableTmp.replace("<<PARM2>>", strParm2);
			strSplitColumnTmp = strSplitColumnTmp.replace("<<PARM2>>", strParm2);
			strReplaceNullNonStringTmp = strReplaceNullNonStringTmp.replace("<<PARM2>>", strParm2);
			strDSBoundaryQueryTmp = strDSBoundaryQueryTmp.replace("<<PARM2>>", strParm2);
			strSqoopOtherParametersTmp = strSqoopOtherParametersTmp.replace("<<PARM2>>", strParm2);
			strSqoopJVMOtherParametersTmp = strSqoopJVMOtherParametersTmp.replace("<<PARM2>>", strParm2);
			strSqoopColumnsTmp = strSqoopColumnsTmp.replace("<<PARM2>>", strParm2);
			strDestinyColumnPartitionTmp = strDestinyColumnPartitionTmp.replace("<<PARM2>>", strParm2);
			strStageColumnPartitionTmp = strStageColumnPartitionTmp.replace("<<PARM2>>", strParm2);
			strHiveCustomSQLTmp = strHiveCustomSQLTmp.replace("<<PARM2>>", strParm2);
			strImpalaServerTmp = strImpalaServerTmp.replace("<<PARM2>>", strParm2);
			strImpalaCustomSQLTmp = strImpalaCustomSQLTmp.replace("<<PARM2>>", strParm2);
			strMapReduceQueueNameTmp = strMapReduceQueueNameTmp.replace("<<PARM2>>", strParm2);
			mapParameters.put("PARM2", strParm2);
		}
		if (strParm3 != null && !strParm3.equals("")){
			strDSQueryTmp = strDSQueryTmp.replace("<<PARM3>>", strParm3);
			strFlgDeleteTargetDirTmp = strFlgDeleteTargetDirTmp.replace("<<PARM3>>", strParm3);
			strSecurityCredentialPathTmp = strSecurityCredentialPathTmp.replace("<<PARM3>>", strParm3);
			strPasswordAliasTmp = strPasswordAliasTmp.replace("<<PARM3>>", strParm3);
			strTargetDirTmp = strTargetDirTmp.replace("<<PARM3>>", strParm3);
			strDestinyDatabaseTmp = strDestinyDatabaseTmp.replace("<<PARM3>>", strParm3);
			strReplaceNullStringTmp = strReplaceNullStringTmp.replace("<<PARM3>>", strParm3);
			strDestinyTableTmp = strDestinyTableTmp.replace("<<PARM3>>", strParm3);
			strSplitColumnTmp = strSplitColumnTmp.replace("<<PARM3>>", strParm3);
			strReplaceNullNonStringTmp = strReplaceNullNonStringTmp.replace("<<PARM3>>", strParm3);
			strDSBoundaryQueryTmp = strDSBoundaryQueryTmp.replace("<<PARM3>>", strParm3);
			strSqoopOtherParametersTmp = strSqoopOtherParametersTmp.replace("<<PARM3>>", strParm3);
			strSqoopJVMOtherParametersTmp = strSqoopJVMOtherParametersTmp.replace("<<PARM3>>", strParm3);
			strSqoopColumnsTmp = strSqoopColumnsTmp.replace("<<PARM3>>", strParm3);
			strDestinyColumnPartitionTmp = strDestinyColumnPartitionTmp.replace("<<PARM3>>", strParm3);
			strStageColumnPartitionTmp = strStageColumnPartitionTmp.replace("<<PARM3>>", strParm3);
			strHiveCustomSQLTmp = strHiveCustomSQLTmp.replace("<<PARM3>>", strParm3);
			strImpalaServerTmp = strImpalaServerTmp.replace("<<PARM3>>", strParm3);
			strImpalaCustomSQLTmp = strImpalaCustomSQLTmp.replace("<<PARM3>>", strParm3);
			strMapReduceQueueNameTmp = strMapReduceQueueNameTmp.replace("<<PARM3>>", strParm3);
			mapParameters.put("PARM3", strParm3);
		}
		if (strParm4 != null && !strParm4.equals("")){
			strDSQueryTmp = strDSQueryTmp.replace("<<PARM4>>", strParm4);
			strFlgDeleteTargetDirTmp = strFlgDeleteTargetDirTmp.replace("<<PARM4>>", strParm4);
			strSecurityCredentialPathTmp = strSecurityCredentialPathTmp.replace("<<PARM4>>", strParm4);
			strPasswordAliasTmp = strPasswordAliasTmp.replace("<<PARM4>>", strParm4);
			strTargetDirTmp = strTargetDirTmp.replace("<<PARM4>>", strParm4);
			strDestinyDatabaseTmp = strDestinyDatabaseTmp.replace("<<PARM4>>", strParm4);
			strReplaceNullStringTmp = strReplaceNullStringTmp.replace("<<PARM4>>", strParm4);
			strDestinyTableTmp = strDestinyTableTmp.replace("<<PARM4>>", strParm4);
			strSplitColumnTmp = strSplitColumnTmp.replace("<<PARM4>>", strParm4);
			strReplaceNullNonStringTmp = strReplaceNullNonStringTmp.replace("<<PARM4>>", strParm4);
			strDSBoundaryQueryTmp = strDSBoundaryQueryTmp.replace("<<PARM4>>", strParm4);
			strSqoopOtherParametersTmp = strSqoopOtherParametersTmp.replace("<<PARM4>>", strParm4);
			strSqoopJVMOtherParametersTmp = strSqoopJVMOtherParametersTmp.replace("<<PARM4>>", strParm4);
			strSqoopColumnsTmp = strSqoopColumnsTmp.replace("<<PARM4>>", strParm4);
			strDestinyColumnPartitionTmp = strDestinyColumnPartitionTmp.replace("<<PARM4>>", strParm4);
			strStageColumnPartitionTmp = strStageColumnPartitionTmp.replace("<<PARM4>>", strParm4);
			strHiveCustomSQLTmp = strHiveCustomSQLTmp.replace("<<PARM4>>", strParm4);
			strImpalaServerTmp = strImpalaServerTmp.replace("<<PARM4>>", strParm4);
			strImpalaCustomSQLTmp = strImpalaCustomSQLTmp.replace("<<PARM4>>", strParm4);
			strMapReduceQueueNameTmp = strMapReduceQueueNameTmp.replace("<<PARM4>>", strParm4);
			mapParameters.put("PARM4", strParm4);
		}
		if (strParm5 != null && !strParm5.equals("")){
			strDSQueryTmp = strDSQueryTmp.replace("<<PARM5>>", strParm5);
			strFlgDeleteTargetDirTmp = strFlgDeleteTargetDirTmp.replace("<<PARM5>>", strParm5);
			strSecurityCredentialPathTmp = strSecurityCredentialPathTmp.replace("<<PARM5>>", strParm5);
			strPasswordAliasTmp = strPasswordAliasTmp.replace("<<PARM5>>", strParm5);
			strTargetDirTmp = strTargetDirTmp.replace("<<PARM5>>", strParm5);
			strDestinyDatabaseTmp = strDestinyDatabaseTmp.replace("<<PARM5>>", strParm5);
			strReplaceNullStringTmp = strReplaceNullStringTmp.replace("<<PARM5>>", strParm5);
			strDestinyTableTmp = strDestinyTableTmp.replace("<<PARM5>>", strParm5);
			strSplitColumnTmp = strSplitColumnTmp.replace("<<PARM5>>", strParm5);
			strReplaceNullNonStringTmp = strReplaceNullNonStringTmp.replace("<<PARM5>>", strParm5);
			strDSBoundaryQueryTmp = strDSBoundaryQueryTmp.replace("<<PARM5>>", strParm5);
			strSqoopOtherParametersTmp = strSqoopOtherParametersTmp.replace("<<PARM5>>", strParm5);
			strSqoopJVMOtherParametersTmp = strSqoopJVMOtherParametersTmp.replace("<<PARM5>>", strParm5);
			strSqoopColumnsTmp = strSqoopColumnsTmp.replace("<<PARM5>>", strParm5);
			strDestinyColumnPartitionTmp = strDestinyColumnPartitionTmp.replace("<<PARM5>>", strParm5);
			strStageColumnPartitionTmp = strStageColumnPartitionTmp.replace("<<PARM5>>", strParm5);
			strHiveCustomSQLTmp = strHiveCustomSQLTmp.replace("<<PARM5>>", strParm5);
			strImpalaServerTmp = strImpalaServerTmp.replace("<<PARM5>>", strParm5);
			strImpalaCustomSQLTmp = strImpalaCustomSQLTmp.replace("<<PARM5>>", strParm5);
			strMapReduceQueueNameTmp = strMapReduceQueueNameTmp.replace("<<PARM5>>", strParm5);
			mapParameters.put("PARM5", strParm5);
		}
		if (strParm6 != null && !strParm6.equals("")){
			strDSQueryTmp = strDSQueryTmp.replace("<<PARM6>>", strParm6);
			strFlgDeleteTargetDirTmp = strFlgDeleteTargetDirTmp.replace("<<PARM6>>", strParm6);
			strSecurityCredentialPathTmp = strSecurityCredentialPathTmp.replace("<<PARM6>>", strParm6);
			strPasswordAliasTmp = strPasswordAliasTmp.replace("<<PARM6>>", strParm6);
			strTargetDirTmp = strTargetDirTmp.replace("<<PARM6>>", strParm6);
			strDestinyDatabaseTmp = strDestinyDatabaseTmp.replace("<<PARM6>>", strParm6);
			strReplaceNullStringTmp = strReplaceNullStringTmp.replace("<<PARM6>>", strParm6);
			strDestinyTableTmp = strDestinyTableTmp.replace("<<PARM6>>", strParm6);
			strSplitColumnTmp = strSplitColumnTmp.replace("<<PARM6>>", strParm6);
			strReplaceNullNonStringTmp = strReplaceNullNonStringTmp.replace("<<PARM6>>", strParm6);
			strDSBoundaryQueryTmp = strDSBoundaryQueryTmp.replace("<<PARM6>>", strParm6);
			strSqoopOtherParametersTmp = strSqoopOtherParametersTmp.replace("<<PARM6>>", strParm6);
			strSqoopJVMOtherParametersTmp = strSqoopJVMOtherParametersTmp.replace("<<PARM6>>", strParm6);
			strSqoopColumnsTmp = strSqoopColumnsTmp.replace("<<PARM6>>", strParm6);
			strDestinyColumnPartitionTmp = strDestinyColumnPartitionTmp.replace("<<PARM6>>", strParm6);
			strStageColumnPartitionTmp = strStageColumnPartitionTmp.replace("<<PARM6>>", strParm6);
			strHiveCustomSQLTmp = strHiveCustomSQLTmp.replace("<<PARM6>>", strParm6);
			strImpalaServerTmp = strImpalaServerTmp.replace("<<PARM6>>", strParm6);
			strImpalaCustomSQLTmp = strImpalaCustomSQLTmp.replace("<<PARM6>>", strParm6);
			strMapReduceQueueNameTmp = strMapReduceQueueNameTmp.replace("<<PARM6>>", strParm6);
			mapParameters.put("PARM6", strParm6);
		}
		if (strParm7 != null && !strParm7.equals("")){
			strDSQueryTmp = strDSQueryTmp.replace("<<PARM7>>", strParm7);
			strFlgDeleteTargetDirTmp = strFlgDeleteTargetDirTmp.replace("<<PARM7>>", strParm7);
			strSecurityCredentialPathTmp = strSecurityCredentialPathTmp.replace("<<PARM7>>", strParm7);
			strPasswordAliasTmp = strPasswordAliasTmp.replace("<<PARM7>>", strParm7);
			strTargetDirTmp = strTargetDirTmp.replace("<<PARM7>>", strParm7);
			strDestinyDatabaseTmp = strDestinyDatabaseTmp.replace("<<PARM7>>", strParm7);
			strReplaceNullStringTmp = strReplaceNullStringTmp.replace("<<PARM7>>", strParm7);
			strDestinyTableTmp = strDestinyTableTmp.replace("<<PARM7>>", strParm7);
			strSplitColumnTmp = strSplitColumnTmp.replace("<<PARM7>>", strParm7);
			strReplaceNullNonStringTmp = strReplaceNullNonStringTmp.replace("<<PARM7>>", strParm7);
			strDSBoundaryQueryTmp = strDSBoundaryQueryTmp.replace("<<PARM7>>", strParm7);
			strSqoopOtherParametersTmp = strSqoopOtherParametersTmp.replace("<<PARM7>>", strParm7);
			strSqoopJVMOtherParametersTmp = strSqoopJVMOtherParametersTmp.replace("<<PARM7>>", strParm7);
			strSqoopColumnsTmp = strSqoopColumnsTmp.replace("<<PARM7>>", strParm7);
			strDestinyColumnPartitionTmp = strDestinyColumnPartitionTmp.replace("<<PARM7>>", strParm7);
			strStageColumnPartitionTmp = strStageColumnPartitionTmp.replace("<<PARM7>>", strParm7);
			strHiveCustomSQLTmp = strHiveCustomSQLTmp.replace("<<PARM7>>", strParm7);
			strImpalaServerTmp = strImpalaServerTmp.replace("<<PARM7>>", strParm7);
			strImpalaCustomSQLTmp = strImpalaCustomSQLTmp.replace("<<PARM7>>", strParm7);
			strMapReduceQueueNameTmp = strMapReduceQueueNameTmp.replace("<<PARM7>>", strParm7);
			mapParameters.put("PARM7", strParm7);
		}
		// After this last block, any <<PARMn>> whose parameter was null or empty stays as literal
		// text in the commands.
		if (strParm8 != null && !strParm8.equals("")){
			strDSQueryTmp = strDSQueryTmp.replace("<<PARM8>>", strParm8);
			strFlgDeleteTargetDirTmp = strFlgDeleteTargetDirTmp.replace("<<PARM8>>", strParm8);
			strSecurityCredentialPathTmp = strSecurityCredentialPathTmp.replace("<<PARM8>>", strParm8);
			strPasswordAliasTmp = strPasswordAliasTmp.replace("<<PARM8>>", strParm8);
			strTargetDirTmp = strTargetDirTmp.replace("<<PARM8>>", strParm8);
			strDestinyDatabaseTmp = strDestinyDatabaseTmp.replace("<<PARM8>>", strParm8);
			strReplaceNullStringTmp = strReplaceNullStringTmp.replace("<<PARM8>>", strParm8);
			strDestinyTableTmp = strDestinyTableTmp.replace("<<PARM8>>", strParm8);
			strSplitColumnTmp = strSplitColumnTmp.replace("<<PARM8>>", strParm8);
			strReplaceNullNonStringTmp = strReplaceNullNonStringTmp.replace("<<PARM8>>", strParm8);
			strDSBoundaryQueryTmp = strDSBoundaryQueryTmp.replace("<<PARM8>>", strParm8);
			strSqoopOtherParametersTmp = strSqoopOtherParametersTmp.replace("<<PARM8>>", strParm8);
			strSqoopJVMOtherParametersTmp = strSqoopJVMOtherParametersTmp.replace("<<PARM8>>", strParm8);
			strSqoopColumnsTmp = strSqoopColumnsTmp.replace("<<PARM8>>", strParm8);
			strDestinyColumnPartitionTmp = strDestinyColumnPartitionTmp.replace("<<PARM8>>", strParm8);
			strStageColumnPartitionTmp = strStageColumnPartitionTmp.replace("<<PARM8>>", strParm8);
			strHiveCustomSQLTmp = strHiveCustomSQLTmp.replace("<<PARM8>>", strParm8);
			strImpalaServerTmp = strImpalaServerTmp.replace("<<PARM8>>", strParm8);
			strImpalaCustomSQLTmp = strImpalaCustomSQLTmp.replace("<<PARM8>>", strParm8);
			strMapReduceQueueNameTmp = strMapReduceQueueNameTmp.replace("<<PARM8>>", strParm8);
			mapParameters.put("PARM8", strParm8);
		}

		//-----------------------------------------------------------------------------------------------------------
		//Build the Sqoop Command
		//-----------------------------------------------------------------------------------------------------------
		strCommandSqoop = "sqoop import -Dmapred.job.name=\"" + strJobName.replace(" ", "_").replace("\"", "") + "\" ";
		strCommandHive = "";
		strCommandHiveDrop = "";
		strCommandImpala = "";
		
		// Generic -D options must come before sqoop's tool arguments, so JVM extras, the queue
		// name and the credential provider path are appended here, ahead of --connect.
		if (strSqoopJVMOtherParametersTmp != null && !strSqoopJVMOtherParametersTmp.equals("")){
			strCommandSqoop = strCommandSqoop + strSqoopJVMOtherParametersTmp + " ";
		}
		if (strMapReduceQueueNameTmp != null && !strMapReduceQueueNameTmp.equals("")){
			strCommandSqoop = strCommandSqoop + "-Dmapreduce.job.queuename=" + strMapReduceQueueNameTmp + " ";
		}
		if (strSecurityCredentialPathTmp != null && !strSecurityCredentialPathTmp.equals("")){
			strCommandSqoop = strCommandSqoop + "-Dhadoop.security.credential.provider.path=" + strSecurityCredentialPathTmp + " ";
		}
		
		//Get the Source Connection
		HashMap<String, String> mapSourceConnectionTmp = jUtils.getConnectionMap(intSourceConnectionIdTmp, mapConnection, JiangETLMultiServer.strHomeDir);
		
		//Flattens multiline URLs and drops the "#" suffix
		String strURLConnectionSqoop = mapSourceConnectionTmp.get("string-conexao").replaceAll("\r\n", " ");
		// Example: a URL a:b//h/db#X is cut to a:b//h/db. Only CRLF pairs are flattened, so a lone
		// line feed stays in the URL.
		if (strURLConnectionSqoop.indexOf("#") > -1){
			strURLConnectionSqoop = strURLConnectionSqoop.substring(0, strURLConnectionSqoop.indexOf("#"));
		}
		
		// The URL and user name are wrapped in double quotes for the shell. All three credentials
		// come from the source connection map, not the metadata connection.
		strCommandSqoop = strCommandSqoop + "--connect \"" + strURLConnectionSqoop + "\" " +
										    "--username \"" + mapSourceConnectionTmp.get("usuario") + "\" ";
		// With a credential provider path the plain --password is left out. --password-alias is
		// added whenever an alias is set, whether or not a path is set.
		if (strSecurityCredentialPathTmp == null || strSecurityCredentialPathTmp.equals("")){
			strCommandSqoop = strCommandSqoop + 	"--password \"" + mapSourceConnectionTmp.get("senha") + "\" ";
		}
		if (strPasswordAliasTmp != null && !strPasswordAliasTmp.equals("")){
			strCommandSqoop = strCommandSqoop + 	"--password-alias " + strPasswordAliasTmp + " ";
		}
		
		// Wraps the free-form query as SELECT * FROM ( query ) JETL_SQOOP_TMP WHERE \$CONDITIONS,
		// giving sqoop the $CONDITIONS token it needs to split rows among mappers. The backslash
		// stops the shell from expanding it inside double quotes. Line breaks and tabs become
		// spaces so the command stays on one shell line.
		if (strDSQueryTmp != null && !strDSQueryTmp.equals("")){
			strCommandSqoop = strCommandSqoop + 	"--query \"SELECT * FROM ( " + strDSQueryTmp.replaceAll("\r\n", " ").replaceAll("\n", " ").replaceAll("\t", " ") + " ) JETL_SQOOP_TMP WHERE \\$CONDITIONS\" ";
		}
		// Codec and file type parameters are copied as stored in the lookup tables, so they must
		// already be complete sqoop options.
		if (strSqoopCompressionCodecParameterTmp != null && !strSqoopCompressionCodecParameterTmp.equals("")){
			strCommandSqoop = strCommandSqoop + 	strSqoopCompressionCodecParameterTmp + " ";
		}
		if (strSqoopTypeFileParameterTmp != null && !strSqoopTypeFileParameterTmp.equals("")){
			strCommandSqoop = strCommandSqoop + 	strSqoopTypeFileParameterTmp + " ";
		}
		
		// --hive-import is always added, and the import lands in <DESTINY_TABLE>_stage; the Hive
		// step later copies that table into DESTINY_TABLE.
		strCommandSqoop = strCommandSqoop +		"--hive-import ";
		if (strDestinyDatabaseTmp != null && !strDestinyDatabaseTmp.equals("")){
			strCommandSqoop = strCommandSqoop + 	"--hive-database " + strDestinyDatabaseTmp + " ";
		}
		if (strDestinyTableTmp != null && !strDestinyTableTmp.equals("")){
			strCommandSqoop = strCommandSqoop +     "--hive-table " + strDestinyTableTmp + "_stage "; //Sempre utiliza a tabela _stage
		}
		// The null replacements go inside single quotes so the shell passes backslash sequences
		// such as \N to sqoop unchanged.
		if (strReplaceNullStringTmp != null && !strReplaceNullStringTmp.equals("")){
			strCommandSqoop = strCommandSqoop +     "--null-string '" + strReplaceNullStringTmp + "' ";
		}
		if (strReplaceNullNonStringTmp != null && !strReplaceNullNonStringTmp.equals("")){
			strCommandSqoop = strCommandSqoop +     "--null-non-string '" + strReplaceNullNonStringTmp + "' ";
		}
		if (strSplitColumnTmp != null && !strSplitColumnTmp.equals("")){
			strCommandSqoop = strCommandSqoop +     "--split-by " + strSplitColumnTmp + " ";
		}
		// The HDFS target directory gets the same _stage suffix, e.g. /data/sales becomes
		// /data/sales_stage.
		if (strTargetDirTmp != null && !strTargetDirTmp.equals("")){
			strCommandSqoop = strCommandSqoop +     "--target-dir " + strTargetDirTmp + "_stage "; //Sempre utiliza a tabela _stage
		}
		// Flags are compared exactly against upper-case S; any other value, including lower-case
		// s, leaves the option out.
		if (strFlgDeleteTargetDirTmp != null && strFlgDeleteTargetDirTmp.equals("S")){
			strCommandSqoop = strCommandSqoop +     "--delete-target-dir ";
		}
		if (strFlgSqoopAppendTmp != null && strFlgSqoopAppendTmp.equals("S")){
			strCommandSqoop = strCommandSqoop +     "--append ";
		}
		if (strDSBoundaryQueryTmp != null && !strDSBoundaryQueryTmp.equals("")){
			// Unlike the main query, carriage returns are removed rather than turned into spaces,
			// and the boundary query is passed without the $CONDITIONS wrapper.
			strCommandSqoop = strCommandSqoop + 	"--boundary-query \"" + strDSBoundaryQueryTmp.replaceAll("\r", "").replaceAll("\n", " ").replaceAll("\t", " ") + "\" ";
		}
		if (strSqoopOtherParametersTmp != null && !strSqoopOtherParametersTmp.equals("")){
			strCommandSqoop = strCommandSqoop + 	strSqoopOtherParametersTmp + " ";
		}
		if (strSqoopColumnsTmp != null && !strSqoopColumnsTmp.equals("")){
			strCommandSqoop = strCommandSqoop +     "--columns " + strSqoopColumnsTmp + " ";
		}
		// THREAD_AMOUNT sets the mapper count, e.g. 4 gives -m 4. A value of 0, a negative value
		// or NULL falls back to -m 1.
		if (intThreadAmountTmp > 0){
			strCommandSqoop = strCommandSqoop + 	"-m " + String.valueOf(intThreadAmountTmp) + " ";
		}else{
			strCommandSqoop = strCommandSqoop + 	"-m 1 ";
		}
		if (strFlgVerboseTmp != null && strFlgVerboseTmp.equals("S")){
			strCommandSqoop = strCommandSqoop + 	"--verbose ";
		}
		
		
		//-----------------------------------------------------------------------------------------------------------
		//Build the Hive Commands
		//-----------------------------------------------------------------------------------------------------------
		strCommandHive = "hive -e \"set hive.exec.dynamic.partition.mode=nonstrict; ";
		strCommandHiveDrop = "hive -e \"set hive.exec.dynamic.partition.mode=nonstrict; ";
		// With a queue name, the queue and job-name settings go into both commands, and only the
		// drop also turns off stats gathering. executeCommand retries by rewriting '; set
		// mapred.job.name=' to tez.job.name, text that exists only when this branch ran.
		if (strMapReduceQueueNameTmp != null && !strMapReduceQueueNameTmp.equals("")){
			strCommandHive = strCommandHive + "set mapred.job.queue.name=" + strMapReduceQueueNameTmp + "; set tez.queue.name=" + strMapReduceQueueNameTmp + "; set mapred.job.name=" + strJobName.replace(" ", "_").replace("\"", "") + ";";
			strCommandHiveDrop = strCommandHiveDrop + "set mapred.job.queue.name=" + strMapReduceQueueNameTmp + "; set tez.queue.name=" + strMapReduceQueueNameTmp + "; set mapred.job.name=" + strJobName.replace(" ", "_").replace("\"", "") + "; set hive.stats.autogather=false; ";
		}
		// Three-way choice: custom SQL replaces the generated insert entirely; otherwise a
		// partitioned table inserts into its named partition; otherwise a plain insert overwrite
		// runs. Example for database db, table t, partition column dt and stage column src: insert
		// overwrite table db.t  partition(dt) select a.*,src from db.t_stage a;
		if (strHiveCustomSQLTmp != null && !strHiveCustomSQLTmp.equals("")){
			strCommandHive = strCommandHive + " " + strHiveCustomSQLTmp.replaceAll("\r", "").replaceAll("\n", " ").replaceAll("\t", " ") + "; ";
			
		}else if (strFlgPartitionedTableTmp != null && strFlgPartitionedTableTmp.equals("S")){ //Se a tabela é particionada, deve-se fazer o insert direcionado à partição quando necessário
			// A partitioned table whose destination partition column is empty gets no insert at
			// all, so the Hive command then holds only its set statements.
			if (strDestinyColumnPartitionTmp != null && !strDestinyColumnPartitionTmp.equals("")){
				strCommandHive = strCommandHive + "insert overwrite table " + ((strDestinyDatabaseTmp != null && !strDestinyDatabaseTmp.equals("")) ? strDestinyDatabaseTmp + "." : "") + strDestinyTableTmp +"  partition(" + strDestinyColumnPartitionTmp + ") " + 
										  "select a.*" + ((strStageColumnPartitionTmp != null && !strStageColumnPartitionTmp.equals("")) ? "," + strStageColumnPartitionTmp : "") + " from " + ((strDestinyDatabaseTmp != null && !strDestinyDatabaseTmp.equals("")) ? strDestinyDatabaseTmp + "." : "" ) + strDestinyTableTmp + "_stage a;";
			}
		}else{
			// Without a database the names are unqualified, e.g. table t gives insert overwrite
			// table t  select a.* from t_stage a;
			strCommandHive = strCommandHive + "insert overwrite table " + ((strDestinyDatabaseTmp != null && !strDestinyDatabaseTmp.equals("")) ? strDestinyDatabaseTmp + "." : "") + strDestinyTableTmp +"  select a.* from " + ((strDestinyDatabaseTmp != null && !strDestinyDatabaseTmp.equals("")) ? strDestinyDatabaseTmp + "." : "" ) + strDestinyTableTmp + "_stage a;";
		}
		
		// Closes the quote opened after hive -e.
		strCommandHive = strCommandHive + " \"";
		// The drop always targets <table>_stage with purge and is never empty here, so
		// executeCommand starts at the drop step and runs it both before the import and after the
		// insert.
		strCommandHiveDrop = strCommandHiveDrop + "drop table if exists " + ((strDestinyDatabaseTmp != null && !strDestinyDatabaseTmp.equals("")) ? strDestinyDatabaseTmp + "." : "") + strDestinyTableTmp +"_stage purge; \" ";
		
		//-----------------------------------------------------------------------------------------------------------
		//Build the Impala Command
		//-----------------------------------------------------------------------------------------------------------
		if (strFlgInvalidateMetadataTmp != null && !strFlgInvalidateMetadataTmp.equals("") && strFlgInvalidateMetadataTmp.equals("S")){
			strCommandImpala = "impala-shell " + ((strFlgImpalaUseKerberosTmp != null && strFlgImpalaUseKerberosTmp.equals("S")) ? " -k" : " " ) + 
					                   ((strImpalaServerTmp != null && !strImpalaServerTmp.equals("")) ? " -i " + strImpalaServerTmp : " " ) +
					                   ((strDestinyDatabaseTmp != null && !strDestinyDatabaseTmp.equals("")) ? " -d " + strDestinyDatabaseTmp : "" ) + " ";
			
			// Custom Impala SQL replaces the default invalidate metadata [database.]table
			// statement.
			if (strImpalaCustomSQLTmp != null && !strImpalaCustomSQLTmp.equals("")){
				strCommandImpala = strCommandImpala + "-q \"" + strImpalaCustomSQLTmp.replaceAll("\r", "").replaceAll("\n", " ").replaceAll("\t", " ") + "\";";
			}else{
				strCommandImpala = strCommandImpala + "-q \"invalidate metadata " + ((strDestinyDatabaseTmp != null && !strDestinyDatabaseTmp.equals("")) ? strDestinyDatabaseTmp + "." : "" ) + strDestinyTableTmp + ";\"";
			}
		}
		
		try{
			// Timing covers every run of the command chain, including each tag iteration.
			startTime = System.currentTimeMillis(); //fetch starting time

			//-----------------------------------------------------------------------------------------------------------
			// Verifies if password is in the Sqoop command to hide it
			//-----------------------------------------------------------------------------------------------------------
			if (strCommandSqoop.indexOf("--password \"" + mapSourceConnectionTmp.get("senha") + "\"") > -1){
				logger.debug("[JiangETLSqoop][" + strJobName + "][execute] - Command (Hive drop)- " + strCommandHiveDrop.replace("--password \"" + mapSourceConnectionTmp.get("senha") + "\"", "--password \"***********\""));
				logger.debug("[JiangETLSqoop][" + strJobName + "][execute] - Command (Sqoop)- " + strCommandSqoop.replace("--password \"" + mapSourceConnectionTmp.get("senha") + "\"", "--password \"***********\""));
				logger.debug("[JiangETLSqoop][" + strJobName + "][execute] - Command (Hive)- " + strCommandHive.replace("--password \"" + mapSourceConnectionTmp.get("senha") + "\"", "--password \"***********\""));
				logger.debug("[JiangETLSqoop][" + strJobName + "][execute] - Command (Hive drop)- " + strCommandHiveDrop.replace("--password \"" + mapSourceConnectionTmp.get("senha") + "\"", "--password \"***********\""));
				logger.debug("[JiangETLSqoop][" + strJobName + "][execute] - Command (Impala)- " + strCommandImpala.replace("--password \"" + mapSourceConnectionTmp.get("senha") + "\"", "--password \"***********\""));
			}else{
				logger.debug("[JiangETLSqoop][" + strJobName + "][execute] - Command (Hive drop)- " + strCommandHiveDrop);
				logger.debug("[JiangETLSqoop][" + strJobName + "][execute] - Command (Sqoop)- " + strCommandSqoop);
				logger.debug("[JiangETLSqoop][" + strJobName + "][execute] - Command (Hive)- " + strCommandHive);
				logger.debug("[JiangETLSqoop][" + strJobName + "][execute] - Command (Hive drop)- " + strCommandHiveDrop);
				logger.debug("[JiangETLSqoop][" + strJobName + "][execute] - Command (Impala)- " + strCommandImpala);
			}

			//-----------------------------------------------------------------------------------------------------------
			//Execute the command
			//-----------------------------------------------------------------------------------------------------------

			//TAG execute
			String strTag = "";
			// The *Orig copies keep the commands with their tag placeholders, so each tag row
			// starts again from unfilled text.
			String strTagName = "";
			String strTagAttribute = "";
			String strCommandSqoopOrig = strCommandSqoop;
			String strCommandHiveOrig = strCommandHive;
			String strCommandHiveDropOrig = strCommandHiveDrop;
			String strCommandImpalaOrig = strCommandImpala;
			
			// A placeholder has the form <<JETL:TAG:name>> or <<JETL:TAG:name:attribute>>. The
			// first one found, searching Sqoop, then Hive, then Impala, decides which tag's rows
			// are fetched; the drop command is not searched. Example: <<JETL:TAG:LOTS:ID>> gives
			// strTag LOTS:ID, name LOTS and attribute ID, while <<JETL:TAG:LOTS>> gives LOTS for
			// both.
			if (strCommandSqoop.indexOf("<<JETL:TAG:") > -1 || strCommandHive.indexOf("<<JETL:TAG:") > -1 || strCommandImpala.indexOf("<<JETL:TAG:") > -1){
				if (strCommandSqoop.indexOf("<<JETL:TAG:") > -1){
					// Takes the text between the marker and the next >>. Without a closing >>,
					// indexOf returns -1 and substring throws.
					strTag = strCommandSqoop.substring(strCommandSqoop.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strCommandSqoop.indexOf(">>", strCommandSqoop.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
				}else if (strCommandHive.indexOf("<<JETL:TAG:") > -1){
					strTag = strCommandHive.substring(strCommandHive.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strCommandHive.indexOf(">>", strCommandHive.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
				}else {
					strTag = strCommandImpala.substring(strCommandImpala.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strCommandImpala.indexOf(">>", strCommandImpala.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
				}
				if (strTag.indexOf(":") > -1){
					strTagName = strTag.substring(0, strTag.indexOf(":"));
					strTagAttribute = strTag.substring(strTag.indexOf(":")+1, strTag.length());
				}else{
					strTagName = strTag;
					strTagAttribute = strTag;
				}
				//Executes the command once for each value returned by the Tag
				ArrayList<HashMap<String, String>> arrTagValue = jUtils.getTagValueList(strTagName, mapParameters, mapConnection, logger);
				// A row holding the key <<TAG_NAO_ENCONTRADA>> aborts with an exception naming the
				// tag. A row holding <<TAG_NAO_POSSUI_REGISTROS>> logs a message and leaves the
				// loop, so no later rows run. Any other row runs the full chain once.
				for (HashMap<String, String> item: arrTagValue){
					if (item.containsKey("<<TAG_NAO_ENCONTRADA>>")){
						throw new Exception("A Tag " + item.get("<<TAG_NAO_ENCONTRADA>>") + " nao foi encontrada !!!");
					}else if (item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")){
						logger.info("The Job will not run because the TAG doesn't return records.");
						break;
					}else{
						// Restored for each row because the previous row replaced the placeholders
						// in place.
						strCommandSqoop = strCommandSqoopOrig;
						strCommandHive = strCommandHiveOrig;
						strCommandHiveDrop = strCommandHiveDropOrig;
						strCommandImpala = strCommandImpalaOrig;
						// Each pass fills one distinct placeholder until none is left in the
						// Sqoop, Hive or Impala command. Whatever its tag name, a placeholder
						// takes this row's value for its attribute, or an empty string when the
						// row lacks that key. Example: row {ID=7} turns <<JETL:TAG:LOTS:ID>> into
						// 7 in all four commands.
						while (strCommandSqoop.indexOf("<<JETL:TAG:") > -1 || strCommandHive.indexOf("<<JETL:TAG:") > -1 || strCommandImpala.indexOf("<<JETL:TAG:") > -1){
							if (strCommandSqoop.indexOf("<<JETL:TAG:") > -1){
								strTag = strCommandSqoop.substring(strCommandSqoop.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strCommandSqoop.indexOf(">>", strCommandSqoop.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
							}else if (strCommandHive.indexOf("<<JETL:TAG:") > -1){
								strTag = strCommandHive.substring(strCommandHive.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strCommandHive.indexOf(">>", strCommandHive.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
							}else if (strCommandImpala.indexOf("<<JETL:TAG:") > -1){
								strTag = strCommandImpala.substring(strCommandImpala.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strCommandImpala.indexOf(">>", strCommandImpala.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
							}

							if (strTag.indexOf(":") > -1){
								strTagName = strTag.substring(0, strTag.indexOf(":"));
								strTagAttribute = strTag.substring(strTag.indexOf(":")+1, strTag.length());
							}else{
								strTagName = strTag;
								strTagAttribute = strTag;
							}
							
							strCommandSqoop = strCommandSqoop.replace("<<JETL:TAG:" + strTag + ">>", (item.get(strTagAttribute) == null) ? "" : item.get(strTagAttribute));
							strCommandHive = strCommandHive.replace("<<JETL:TAG:" + strTag + ">>", (item.get(strTagAttribute) == null) ? "" : item.get(strTagAttribute));
							strCommandHiveDrop = strCommandHiveDrop.replace("<<JETL:TAG:" + strTag + ">>", (item.get(strTagAttribute) == null) ? "" : item.get(strTagAttribute));
							strCommandImpala = strCommandImpala.replace("<<JETL:TAG:" + strTag + ">>", (item.get(strTagAttribute) == null) ? "" : item.get(strTagAttribute));
						}
						// Runs the filled chain; an exception here skips the remaining tag rows.
						executeCommand(strCommandSqoop, strCommandHive, strCommandHiveDrop, strCommandImpala);
					}						
				}
			}else{
				//Executes command that does not contain a TAG
				executeCommand(strCommandSqoop, strCommandHive, strCommandHiveDrop, strCommandImpala);
			}

			// Reached only when every run succeeded; the duration is formatted by
			// JiangUtilsV2.formatDuration.
			endTime = System.currentTimeMillis(); //fetch ending time
			elapsed = endTime - startTime; //find the time difference
			logger.info("[JiangETLSqoop][" + strJobName + "][execute] Command was executed in " + JiangUtilsV2.formatDuration(elapsed) + ".");
			
			logger = null;
		}catch(Exception e){
			// Failures are logged and rethrown unchanged, so the caller sees the original
			// exception.
			logger.error("[JiangETLSqoop][" + strJobName + "][execute] Error - " + e.toString());

			throw e;
		}
	}

	//--------------------------------------------------------------------------------------------------------
	//Send Command to execute in SSH (Sqoop, Hive and Impala)
	//--------------------------------------------------------------------------------------------------------
	public void executeCommand(String strCommandSqoopTmp, String strCommandHiveTmp, String strCommandHiveDropTmp, String strCommandImpalaTmp) throws Exception {
		//Execute..
		HashMap<String, String> mapConnectionTmp = jUtils.getConnectionMap(intDestinyConnectionIdTmp, mapConnection, JiangETLMultiServer.strHomeDir);
		// Destination id 0 runs the steps as local processes; any other id runs them in SSH shell
		// channels on that connection's host. The four arguments are the steps of the chain, and
		// an empty string skips its step.
		if (intDestinyConnectionIdTmp != 0){
			//Executes the command on the remote server
			//*******************************************************************************************************************
			//JSch
			//*******************************************************************************************************************
			String server = mapConnectionTmp.get("string-conexao");
			String strParameter = "";
			// string-conexao is read as host[:port][#option], e.g. h1:2222#SEND_KEEP_ALIVE gives
			// server h1, port 2222 and strParameter SEND_KEEP_ALIVE.
			if (server.indexOf("#") > -1){
				strParameter = server.split("#")[1];
				server = server.split("#")[0];
			}

			// Without an explicit port, 4448 is used for type JETL AGENT and 22 for any other
			// type. A host string with more than one colon is kept whole, with the default port.
			int port = 4448;
			if (!mapConnectionTmp.get("tipo-conexao").equals("JETL AGENT")){
				port = 22;
			}
			String[] parts = server.split(":");
			if (parts.length == 2){
				server = parts[0];
				port = Integer.parseInt(parts[1]);
			}

			// An SSH session is opened only for connection types other than JETL AGENT. It uses
			// password authentication with host key checking off, and ssh-rsa and
			// diffie-hellman-group14-sha1 are appended to JSch's default algorithm lists so
			// servers offering only those can still be reached.
			if (!mapConnectionTmp.get("tipo-conexao").equals("JETL AGENT")){
				jsch=new JSch();  
				Hashtable<String, String> config = new Hashtable<String, String>();
				config.put("StrictHostKeyChecking", "no");
				config.put("PreferredAuthentications", "password");
				config.put("server_host_key", JSch.getConfig("server_host_key") + ",ssh-rsa");
				config.put("PubkeyAcceptedAlgorithms", JSch.getConfig("server_host_key") + ",ssh-rsa");
				config.put("kex" , JSch.getConfig("kex") + ",diffie-hellman-group14-sha1");
				// JSch.setConfig is static, so these values change the defaults for every JSch
				// session the process creates afterwards; the session also gets the same values
				// directly below.
				JSch.setConfig(config);

				session = jsch.getSession(mapConnectionTmp.get("usuario"), server, port);
				session.setConfig("StrictHostKeyChecking", "no");
				session.setPassword(mapConnectionTmp.get("senha"));
				session.setConfig("server_host_key", JSch.getConfig("server_host_key") + ",ssh-rsa");
				session.setConfig("PubkeyAcceptedAlgorithms", JSch.getConfig("server_host_key") + ",ssh-rsa");
				session.setConfig("kex" , JSch.getConfig("kex") + ",diffie-hellman-group14-sha1");				

				// With this option the session sends a server-alive message every 1000 ms and
				// disconnects after 100 unanswered ones.
				if (strParameter.equals("SEND_KEEP_ALIVE")){
					//Enables keep-alive messages to the server
					session.setServerAliveCountMax(100);
					session.setServerAliveInterval(1000);				    
				}				

				// This one session is reused for every step, and each step opens its own shell
				// channel below.
				session.connect();
			}
			
			//-----------------------------------------------------------------------------------------------------------
			//Command Sequence: 
			//  0 -> Hive drop of the _stage table 
			//  1 -> Sqoop
			//  2 -> Hive insert into the final table
			//  3 -> Hive drop of the _stage table 
			//  4 -> Impala
			//-----------------------------------------------------------------------------------------------------------
			int intCommandSequence = strCommandHiveDropTmp.equals("") ? 1 : 0;
			//-----------------------------------------------------------------------------------------------------------
			// Sequence of the command to be retried, -1 when there is no retry
			//-----------------------------------------------------------------------------------------------------------
			int retryCommand = -1;
			try {
			// Each pass runs one step in a new shell channel, then moves intCommandSequence on by
			// which commands are empty; 5 ends the loop. With all commands set, the trace is
			// 0,1,2,3,4,5. From stopSqoop only the Sqoop slot is set, so the loop starts at 1,
			// runs the kill command and jumps to 5.
			while (intCommandSequence < 5){
				//-----------------------------------------------------------------------------------------------------------
				//Sleep 10 seconds to wait for Hive Metadata
				//-----------------------------------------------------------------------------------------------------------
				if (retryCommand == 3 || retryCommand == 0){
					logger.info("Sleeping 10 seconds to wait Hive Metadata...");
					SleepUtils sleepUtils = new SleepUtils();
					sleepUtils.sleep(10000);
				}
				// A new shell channel per step means every command starts in a new shell on the
				// same session.
				ChannelShell channel = (com.jcraft.jsch.ChannelShell) session.openChannel("shell");
				channel.setEnv("LANG", "en_US.ISO-8859-1");

				OutputStream inputstream_for_the_channel = channel.getOutputStream();
				PrintStream commander = new PrintStream(inputstream_for_the_channel, false, "ISO-8859-1");
				channel.setOutputStream(new PrintStream(System.out, true), true);
				channel.setInputStream(null); 
				channel.setPtyType("vt102");
				channel.setPty(true);
				// Sets a 10240-column, 20-row terminal; lines the remote side still breaks are
				// rejoined by the reader loop below.
				channel.setPtySize(10240, 20, 10240, 20);

				InputStream in = channel.getInputStream();

				channel.connect();
				logger.info("Conectado ao servidor SSH...");

				// Waits 2 seconds after connecting before typing the command into the shell.
				Thread.sleep(2000);
				// A normal pass types the current step's command as it is. A retry rewrites the
				// job-name setting to tez.job.name; the Sqoop retry replaces the -Dmapred.job.name
				// prefix built in execute, so it matches only while strJobName is unchanged. The
				// Impala step is sent unchanged either way.
				if (retryCommand == -1){
					if (intCommandSequence == 0){
						commander.println(strCommandHiveDropTmp);
					}else if (intCommandSequence == 1){
						commander.println(strCommandSqoopTmp);
					}else if (intCommandSequence == 2){
						commander.println(strCommandHiveTmp);
					}else if (intCommandSequence == 3){
						commander.println(strCommandHiveDropTmp);
					}else if (intCommandSequence == 4){
						commander.println(strCommandImpalaTmp);
					}

				} else {
					//Problem in the secondary flow found. Attempt SET tez.job.name and rerun the command
					if (intCommandSequence == 0){
						logger.info("retry with tez.job.name...");
						commander.println(strCommandHiveDropTmp.replace("; set mapred.job.name=",  "; set tez.job.name="));
					}else if (intCommandSequence == 1){
						commander.println(strCommandSqoopTmp.replace("sqoop import -Dmapred.job.name=\"" + strJobName.replace(" ", "_").replace("\"", "") + "\"", "sqoop import -Dtez.job.name=\"" + strJobName.replace(" ", "_").replace("\"", "") + "\""));
					}else if (intCommandSequence == 2){
						commander.println(strCommandHiveTmp.replace("; set mapred.job.name=",  "; set tez.job.name="));
					}else if (intCommandSequence == 3){
						logger.info("Retry command...");
						commander.println(strCommandHiveDropTmp.replace("; set mapred.job.name=",  "; set tez.job.name="));
					}else if (intCommandSequence == 4){
						commander.println(strCommandImpalaTmp);
					}
				}			
				// exit follows the command, so the shell ends when the command finishes; that ends
				// the stream read below and sets the exit status checked later.
				commander.println("exit");         
				commander.close();

				// Reads with a 1 MiB buffer in ISO-8859-1, the same charset used for LANG and for
				// typing the command.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1), 1024*1024);
				boolean blnAppend = false;
				String line = "";
				String lineTmp;
				// A line ending in a space is taken as the first part of a wrapped line: the space
				// is dropped and the part is kept until a line without a trailing space arrives.
				// Example: "abc " then "def" logs abc, makes line abc\ndef, then logs def; the
				// error and application id checks then look at the joined text.
				while ((lineTmp = reader.readLine()) != null) {
					if (lineTmp.length() > 0){
						if (lineTmp.charAt(lineTmp.length()-1) == ' '){
							if (blnAppend == false){
								line = JiangConstants.replaceJSCHStringEscape(lineTmp.substring(0,lineTmp.length()-1)); 
							}else{
								line = line + JiangConstants.replaceJSCHStringEscape(lineTmp.substring(0,lineTmp.length()-1)); 
							}
							blnAppend = true; 
						}else{
							if (blnAppend == false){
								line = JiangConstants.replaceJSCHStringEscape(lineTmp);
								
								logger.info("SSH Output: " + line);
							}else{
								logger.info("SSH Output: " + line);
								
								line = line + "\n" + JiangConstants.replaceJSCHStringEscape(lineTmp);
								
								logger.info("SSH Output: " + JiangConstants.replaceJSCHStringEscape(lineTmp));
							}

							blnAppend = false; 
							
							// Known fatal messages close the reader and throw with the line as the
							// message, which ends the chain and, through the catch below,
							// disconnects the session. They cover the auto-logout timeout, a
							// failed MapReduce task attempt, native thread or JVM memory
							// exhaustion, and a Kafka login failure.
							if (line.indexOf("timed out waiting for input: auto-logout") > -1){
								try {
									reader.close();
									reader = null;
								}catch (Exception ex) {}

								throw new Exception(line);
							}else if (line.indexOf("mapreduce.Job: Task Id : attempt") > -1 && line.indexOf("Status : FAILED") > -1){
								try {
									reader.close();
									reader = null;
								}catch (Exception ex) {}

								throw new Exception(line);
							}else if (line.indexOf("java.lang.OutOfMemoryError: unable to create new native thread") > -1){
								try {
									reader.close();
									reader = null;
								}catch (Exception ex) {}

								throw new Exception(line);
							}else if (line.indexOf("There is insufficient memory for the Java Runtime Environment to continue") > -1){
								try {
									reader.close();
									reader = null;
								}catch (Exception ex) {}

								throw new Exception(line);
							}else if (line.indexOf("Caused by: org.apache.kafka.common.KafkaException: javax.security.auth.login.LoginException: Could not login: the client") > -1){
						        //Kafka login failure
								try {
									reader.close();
									reader = null;
								}catch (Exception ex) {}

								throw new Exception(line);
							}else if (line.indexOf("org.apache.hadoop.hive.ql.metadata.HiveException: MetaException(message:Unable to clean up java.sql.SQLException: Lock wait timeout exceeded; try restarting transaction") > -1){
								//Impala/Hive: Lock wait timeout exceeded
								retryCommand = intCommandSequence;
								break;
							}else if (line.indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime") > -1){
								//Hive is not allowed to modify mapred.job.name
								retryCommand = intCommandSequence;
								break;
							}else{
								// Any other complete line clears a pending retry, so retryCommand
								// stays set only when a retry line ends the read loop.
								retryCommand = -1;
							}

							//Locate Yarn Application
							if (line.indexOf("Submitted application application_") > -1){
								// The id starts right after 'Submitted application '. A space or
								// line break ends it only when it comes before a later slash, and
								// a slash ends it when it comes before the next space; otherwise
								// it runs to the end of the line. Example: '...Submitted
								// application application_17_3' yields application_17_3. stopSqoop
								// kills the stored id.
								int startApplicationId = line.indexOf("Submitted application") + "Submitted application ".length();
								int endApplicationId = -1;

								if (line.indexOf(" ", startApplicationId) != -1 && line.indexOf(" ", startApplicationId) < line.indexOf("/", startApplicationId)){
									endApplicationId = line.indexOf(" ", startApplicationId); 
								}else if (line.indexOf("\n", startApplicationId) != -1 && line.indexOf("\n", startApplicationId) < line.indexOf("/", startApplicationId)){
									endApplicationId = line.indexOf("\n", startApplicationId); 
								}else if (line.indexOf("/", startApplicationId) != -1 && line.indexOf("/", startApplicationId) < line.indexOf(" ", startApplicationId)){
									endApplicationId = line.indexOf("/", startApplicationId); 
								}else{
									endApplicationId = line.length();
								}

								strApplicationId = line.substring(startApplicationId, endApplicationId);
								logger.info("[JiangETLSqoop][" + strJobName + "][execute] Yarn - Submitted application -> " + strApplicationId);
							}else if (line.indexOf("Starting Job = job_") > -1 && line.indexOf("Tracking URL = ") > -1 && line.indexOf("application_") > -1){
								// For Hive's Starting Job line, the id begins at application_
								// after 'Tracking URL = '. It ends at a space found before the
								// next slash, else at that slash, else at the end of the line, so
								// a tracking URL ending in /proxy/application_5_9/ yields
								// application_5_9. This branch prints the id to standard output
								// rather than through the logger.
								int startApplicationId = line.indexOf("application_", line.indexOf("Tracking URL = "));
								int endApplicationId = -1;

								if (line.indexOf(" ", startApplicationId) != -1 && line.indexOf(" ", startApplicationId) < line.indexOf("/", startApplicationId)){
									endApplicationId = line.indexOf(" ", startApplicationId); 
								}else if (line.indexOf("/", startApplicationId) != -1 && (line.indexOf(" ", startApplicationId) == -1 || line.indexOf("/", startApplicationId) < line.indexOf(" ", startApplicationId))){
									endApplicationId = line.indexOf("/", startApplicationId); 
								}else{
									endApplicationId = line.length();
								}

								strApplicationId = line.substring(startApplicationId, endApplicationId);
								System.out.println("[JiangETLSqoop][" + strJobName + "][execute] Yarn - Submitted application -> " + strApplicationId);
								System.out.println("[JiangETLSqoop][" + strJobName + "][execute] Yarn - Submitted application -> " + strApplicationId);
							}

							if (line.indexOf("timed out waiting for input: auto-logout") > -1){
								try {
									reader.close();
									reader = null;
								}catch (Exception ex) {}

								throw new Exception(line);
							}else if (line.indexOf("mapreduce.Job: Task Id : attempt") > -1 && line.indexOf("Status : FAILED") > -1){
								try {
									reader.close();
									reader = null;
								}catch (Exception ex) {}

								throw new Exception(line);
							}
						}
					}
				}
				// The reader is closed after each step, and errors while closing are ignored.
				try {
					reader.close();
					reader = null;
				}catch (Exception ex) {}

				// The step advances only when no retry is pending. 0 goes to 1; 1 goes to 2, or
				// ends without a Hive command; 2 goes to 3, or straight to 4 or 5 when the drop is
				// empty; 3 goes to 4, or ends without an Impala command; 4 ends.
				if (retryCommand == -1){
					if (intCommandSequence == 0){
						intCommandSequence++;
					}else if (intCommandSequence == 1){
						if (strCommandHiveTmp.equals("")){
							intCommandSequence = 5;
						}else{
							intCommandSequence++;
						}
					}else if (intCommandSequence == 2){
						if (strCommandHiveDropTmp.equals("")){
							if (strCommandImpalaTmp.equals("")){
								intCommandSequence = 5;
							}else {
								intCommandSequence = 4;
							}
						}else{
							intCommandSequence++;
						}
					}else if (intCommandSequence == 3){
						if (strCommandImpalaTmp.equals("")){
							intCommandSequence = 5;
						}else {
							intCommandSequence++;
						}
					}else if (intCommandSequence == 4){
						intCommandSequence++;
					}

					//Verifies the completion status of the shell that was called
					if(channel.getExitStatus() > 0){
						// A positive exit status from the shell, read after exit was sent, fails
						// the chain. The value -1, which JSch reports while no status has been
						// received, does not.
						throw new Exception("Process finished with errors !!!");
					}
				}
				// Each channel is closed before the next step opens its own.
				channel.disconnect();
				channel = null;
				if (intCommandSequence == 5){
					break;
				}
			}
			} catch (Exception e) {
				// Any failure disconnects the session and clears jsch before rethrowing.
				if (session != null){
					session.disconnect();
					session = null;
				}
				jsch = null;
				throw e;
			}

			// Normal completion of the chain also disconnects the session.
			session.disconnect();
			session = null;
			jsch = null;
		}else{
			//Executes the command locally
			logger.debug("[JiangETLSqoop][" + strJobName + "][execute] - " + System.getProperty("os.name"));
			// The local branch runs the five steps in the same order as the remote chain (drop,
			// import, insert, drop, impala) and skips empty strings. Only the exit code decides
			// failure; output text is not checked and no step is retried.
			String[] cmdline;

			for (String strCommandTmp : new String[] { strCommandHiveDropTmp, strCommandSqoopTmp, strCommandHiveTmp, strCommandHiveDropTmp, strCommandImpalaTmp }){
			if (strCommandTmp.equals("")){
				continue;
			}

			// Windows runs the string through cmd.exe /c and any other system through bash -c, so
			// that shell parses the whole command.
			if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0){
				cmdline = new String[] { "cmd.exe", "/c", strCommandTmp };
			}else{
				cmdline = new String[] { "bash", "-c", strCommandTmp };
			}

			// stderr is merged into stdout so one reader drains all output and the process cannot
			// block on a full error pipe. proc and stdInput are fields so stopSqoop can reach the
			// step now running.
			proc = new ProcessBuilder(cmdline).redirectErrorStream(true).start();

			stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			String s;
			// read the output from the command
			while ((s = stdInput.readLine()) != null) {
				logger.debug("[JiangETLSqoop][" + strJobName + "][execute] - " + s);
			}

			try {
				stdInput.close();
			} catch (IOException e) {}

			// waitFor runs once all output has been read; a nonzero exit code throws and skips the
			// remaining steps.
			int exitVal = proc.waitFor();
			if (exitVal != 0){
				throw new Exception("Process finished with errors !!!");
			}
			proc.destroy();
			}
		}
	}

	//--------------------------------------------------------------------------------------------------------
	//Stop Sqoop
	//--------------------------------------------------------------------------------------------------------
	public void stopSqoop() {
		// Each resource is released in its own try, so one failure does not stop the rest. Closing
		// stdInput and destroying proc end a local step; disconnecting the session ends the SSH
		// channel of a remote step.
		try { 
			//Interrupt BufferedReader 
			if (stdInput != null){
				try {
					stdInput.close();
					stdInput = null;
				}catch (IOException e) {}
			}

			if (jsch != null){
				try {
					jsch = null;
				}catch (Exception ex) {}
			}

			if (session != null){
				try {
					session.disconnect();
					session = null;
				}catch (Exception ex) {}
			}


			if (proc != null){
				try {
					proc.destroy();
					proc = null;
				}catch (Exception ex) {}
			}

			// With a captured YARN application id, the kill command goes through executeCommand in
			// the Sqoop slot with the other three empty, so only that command runs, locally or
			// over the destination connection. Failures are logged, not thrown.
			if (strApplicationId != null && !strApplicationId.equals("")){
				try{
					String strCommandTmp = "yarn application -kill " + strApplicationId;

					logger.info("Trying to kill Yarn Application [" + strApplicationId + "]");

					executeCommand(strCommandTmp, "", "", "");
				}catch(Exception ex2){
					logger.error("Trying to kill Yarn Application [" + strApplicationId + "] Error - " + ex2.toString());
				}
			}
		} catch (Exception ex) {
			// Exceptions from the shutdown steps are logged here and not rethrown to the caller.
			logger.error("[JiangETLSqoop][" + strJobName + "][stopSqoop] Error - " + ex.toString());
		}
	}
}
