/*
 * Builds a Spark submit command line for one job from database settings and runs it, either on the
 * local machine or through an SSH shell on a remote host. execute reads the JETL_T_SPARK row for
 * the id and the submit command prefix from JETL_U_CONFIG, replaces the <<PARMn>> placeholders,
 * and appends one flag per non-empty setting. It then expands any <<JETL:TAG:...>> placeholder
 * once per row returned for that tag and calls executeCommand for each expansion, or once when
 * there is no tag. executeCommand relies on jUtils and intConnectionIdTmp, which execute sets, so
 * execute must run first. Output markers update the record counters that the two getters read, and
 * stopSpark releases the process or SSH session that a run holds in fields.
 */
package com.alnora.etl.server.common;

import com.google.common.primitives.Ints;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Holds the state of one job run; the Tmp fields and the counters are filled during execute and
 * executeCommand, so one instance serves one run.
 */
public class JiangETLSpark {
      	  
	   /**
	    * Key for the JETL_T_SPARK lookup, bound as the single query parameter.
	    */
	   String strSparkId;
	   /**
	    * Command being built: starts as the configured submit prefix plus a space, then gets
	    * options appended in a fixed order, and during tag expansion is reset to its templated
	    * form for each tag row.
	    */
	   String strCommandSpark;
	   String strJobName;
	   HashMap<String, String> mapConnection;
	   Connection connSQL;
	   /**
	    * Points at whichever statement execute is using, so the same field can close the prepared
	    * query and then the config query.
	    */
	   Statement stmt;
	   
	   /**
	    * Wall-clock milliseconds from System.currentTimeMillis; elapsed is their difference,
	    * measured only around the execution part of execute.
	    */
	   long startTime;
	   long endTime;
	   long elapsed;
	   
	   /**
	    * Values for the <<PARM1>> to <<PARM8>> placeholders; a null or empty value leaves its
	    * placeholder untouched and keeps it out of the tag parameter map.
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
	    * Kept in a field rather than a local so stopSpark can destroy the local process while
	    * executeCommand is still reading its output.
	    */
	   Process proc;
	   Logger logger;
	   /**
	    * Reader over the local process output, held here so stopSpark can close it and unblock the
	    * read loop.
	    */
	   BufferedReader stdInput = null;
	   JSch jsch;
	   /**
	    * Remote SSH session, kept in a field so stopSpark can disconnect it; executeCommand clears
	    * it after a normal remote run.
	    */
	   Session session = null;
	   Socket clientSocket = null;
	   PrintWriter out = null;
	   BufferedReader in = null;
	   ObjectInputStream ois = null;
	   
	   JiangUtils jUtils;
	   
	   /**
	    * -1 means no JETL_EXCLUSION marker was seen; the first marker turns it into 0 before
	    * adding, so a reported 0 differs from no report.
	    */
	   int intExclusionCount = -1;
	   /**
	    * Sum of JETL_INSERT and JETL_UPDATE counts with the same -1 convention; for example
	    * markers of 10 and then 5 leave it at 15.
	    */
	   int intTotalRecords = -1;
	   
	   /**
	    * 20 * 1024 = 20480 bytes, the buffer size of the stream that feeds the SFTP upload of the
	    * script.
	    */
	   private static final int TAMANHO_BUFFER = 1024 * 20; //20Kb
	   
	   /**
	    * Values of the JETL_T_SPARK row, each set to "" when its column is null, so the string
	    * operations below never see null from the row.
	    */
	   String strSparkNameTmp = "";
	   String strSparkMasterTmp = "";
	   String strSparkDeployModeTmp = "";
	   String strSparkQueueNameTmp = "";
	   String strSparkExecutorMemoryTmp = "";
	   String strSparkExecutorCoresTmp = "";
	   String strSparkTotalExecutorCoresTmp = "";
	   String strSparkPrincipalTmp = "";
	   String strSparkKeytabTmp = "";
	   String strSparkClassTmp = "";
	   String strSparkConfTmp = "";
	   String strSparkJarsTmp = "";
	   String strSparkPyFilesTmp = "";
	   String strSparkApplicationJarPythonTmp = "";
	   String strSparkApplicationArgumentsTmp = "";
	   String strSparkDSScriptTmp = "";
	   String strSparkVersionTmp = "";
	   /**
	    * CONNECTION_ID of the row; 0, which also covers a missing row or a NULL column read by
	    * getInt, selects the local run in executeCommand.
	    */
	   int intConnectionIdTmp = 0;
	   
	   /**
	    * Only stores the arguments; no database, file or network work happens until execute is
	    * called.
	    */
	   public JiangETLSpark(String strSparkIdIn, HashMap<String, String> mapConnectionIn, String strJobNameIn,
				   String strParm1In, String strParm2In, String strParm3In, String strParm4In, 
				   String strParm5In, String strParm6In, String strParm7In, String strParm8In, Logger loggerIn){    
		   
			this.strSparkId = strSparkIdIn;
			this.mapConnection = mapConnectionIn;
			this.strJobName = strJobNameIn;
			
			this.strParm1 = strParm1In;
			this.strParm2 = strParm2In;
			this.strParm3 = strParm3In;
			this.strParm4 = strParm4In;
			this.strParm5 = strParm5In;
			this.strParm6 = strParm6In;
			this.strParm7 = strParm7In;
			this.strParm8 = strParm8In;
			this.logger = loggerIn;
			
		}

	   /**
	    * Runs in two stages: the first reads settings and builds the command, and any failure
	    * there propagates without the error log at the end; the second expands tags and runs the
	    * command, logging the error before rethrowing.
	    */
	   public void execute() throws Exception {

			   // Created from the server's shared connection data; executeCommand also depends on
			   // this instance, which is why it is assigned to a field here.
			   jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
			   
			   logger.debug("[JiangETLMail][" + strJobName + "][execute] Loading driver: " + mapConnection.get("driver-class"));
			   // Loads the JDBC driver class named under "driver-class" so it is registered before
			   // the connection is requested.
			   Class.forName(mapConnection.get("driver-class"));

			   logger.debug("[JiangETLMail][" + strJobName + "][execute] Starting Connection...");
			   // try-with-resources closes the connection when the block ends, also on an
			   // exception, so everything the run needs from the database must be read inside it.
			   try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
				   logger.debug("[JiangETLMail][" + strJobName + "][execute] Connection Successful.");

				   // Autocommit is turned off, and the block only issues SELECT statements.
				   connSQL.setAutoCommit(false);

				   PreparedStatement pstmtSpark = connSQL.prepareStatement("SELECT A.SPARK_ID, A.SPARK_NAME, A.CONNECTION_ID, A.SPARK_MASTER, A.SPARK_DEPLOY_MODE, A.SPARK_QUEUE_NAME " +  
						   ", A.SPARK_EXECUTOR_MEMORY, A.SPARK_EXECUTOR_CORES, A.SPARK_TOTAL_EXECUTOR_CORES, A.SPARK_PRINCIPAL, A.SPARK_KEYTAB, A.SPARK_CLASS " +   
						   ", A.SPARK_CONF, A.SPARK_JARS, A.SPARK_PY_FILES, A.SPARK_APPLICATION_JAR_PYTHON, A.SPARK_APPLICATION_ARGUMENTS, A.DS_SCRIPT, A.SPARK_VERSION " +  
						   "FROM JETL_T_SPARK A " +  
						   "WHERE A.SPARK_ID = ?");
				   pstmtSpark.setString(1, strSparkId);
				   // The field tracks the prepared statement so the close below releases it before
				   // the field is reused for the config query.
				   stmt = pstmtSpark;
				   ResultSet rsConexao = pstmtSpark.executeQuery();

				   // Every matching row overwrites the Tmp fields, so with several rows the last
				   // one wins; with no row they keep their defaults, which leads to a local run
				   // with the default submit prefix.
				   while (rsConexao.next()) {

					   strSparkNameTmp = rsConexao.getString("SPARK_NAME") != null ? rsConexao.getString("SPARK_NAME") : "";
					   strSparkMasterTmp = rsConexao.getString("SPARK_MASTER") != null ? rsConexao.getString("SPARK_MASTER") : "";   
					   intConnectionIdTmp = rsConexao.getInt("CONNECTION_ID");
					   strSparkDeployModeTmp = rsConexao.getString("SPARK_DEPLOY_MODE") != null ? rsConexao.getString("SPARK_DEPLOY_MODE") : "";
					   strSparkQueueNameTmp = rsConexao.getString("SPARK_QUEUE_NAME") != null ? rsConexao.getString("SPARK_QUEUE_NAME") : ""; 
					   strSparkExecutorMemoryTmp = rsConexao.getString("SPARK_EXECUTOR_MEMORY") != null ? rsConexao.getString("SPARK_EXECUTOR_MEMORY") : "";
					   strSparkExecutorCoresTmp = rsConexao.getString("SPARK_EXECUTOR_CORES") != null ? rsConexao.getString("SPARK_EXECUTOR_CORES") : ""; 
					   strSparkTotalExecutorCoresTmp = rsConexao.getString("SPARK_TOTAL_EXECUTOR_CORES") != null ? rsConexao.getString("SPARK_TOTAL_EXECUTOR_CORES") : "";
					   strSparkPrincipalTmp = rsConexao.getString("SPARK_PRINCIPAL") != null ? rsConexao.getString("SPARK_PRINCIPAL") : "";
					   strSparkKeytabTmp = rsConexao.getString("SPARK_KEYTAB") != null ? rsConexao.getString("SPARK_KEYTAB") : ""; 
					   strSparkClassTmp = rsConexao.getString("SPARK_CLASS") != null ? rsConexao.getString("SPARK_CLASS") : "";
					   strSparkConfTmp = rsConexao.getString("SPARK_CONF") != null ? rsConexao.getString("SPARK_CONF") : ""; 
					   strSparkJarsTmp = rsConexao.getString("SPARK_JARS") != null ? rsConexao.getString("SPARK_JARS") : "";
					   strSparkPyFilesTmp = rsConexao.getString("SPARK_PY_FILES") != null ? rsConexao.getString("SPARK_PY_FILES") : ""; 
					   strSparkApplicationJarPythonTmp = rsConexao.getString("SPARK_APPLICATION_JAR_PYTHON") != null ? rsConexao.getString("SPARK_APPLICATION_JAR_PYTHON") : "";
					   strSparkApplicationArgumentsTmp = rsConexao.getString("SPARK_APPLICATION_ARGUMENTS") != null ? rsConexao.getString("SPARK_APPLICATION_ARGUMENTS") : ""; 
					   strSparkDSScriptTmp = rsConexao.getString("DS_SCRIPT") != null ? rsConexao.getString("DS_SCRIPT") : "";
					   strSparkVersionTmp = rsConexao.getString("SPARK_VERSION") != null ? rsConexao.getString("SPARK_VERSION") : "";

				   }

				   rsConexao.close();
				   stmt.close();

				   stmt = connSQL.createStatement();
				   String strSQL = "";
				   strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = ";

				   // The version picks the JETL_U_CONFIG key from fixed literals, so the row's
				   // text is compared, not concatenated into the SQL; an empty version uses
				   // 'SPARK-SUBMIT', and 'SPARK3-SUBMIT' gives the clause SHDESC =
				   // 'SPARK3-SUBMIT'.
				   if(strSparkVersionTmp != null && !strSparkVersionTmp.equals("")) {

					   if(strSparkVersionTmp.equals("SPARK-SUBMIT"))
						   strSQL += "'SPARK-SUBMIT'";
					   else if(strSparkVersionTmp.equals("SPARK3-SUBMIT"))
						   strSQL += "'SPARK3-SUBMIT'";
					   else if(strSparkVersionTmp.equals("SPARK2-SUBMIT"))
						   strSQL += "'SPARK2-SUBMIT'";

				   } else {

					   strSQL += "'SPARK-SUBMIT'";
				   }

				   rsConexao = stmt.executeQuery(strSQL);

				   if (rsConexao.next()) {

					   // Only the first config row is used; its VALUE plus a trailing space
					   // becomes the command prefix, so the options added later are separated from
					   // it, and a null VALUE gives an empty prefix.
					   this.strCommandSpark = (rsConexao.getString("VALUE") != null ? rsConexao.getString("VALUE") + " " : "");

					   logger.debug("[" + strJobName + "][execute] DEFAULT-SPARK-SUBMIT - " + this.strCommandSpark);
				   }

				   rsConexao.close();
				   stmt.close();
			   }
			   
			   //Replaces the Parameters
			   HashMap<String, String> mapParameters = new HashMap<String, String>();
				
		  	    // String.replace replaces every occurrence, and the blocks run from PARM1 to
		  	    // PARM8, so a PARM1 value that itself contains "<<PARM2>>" is replaced again by
		  	    // the PARM2 block. The SPARK_NAME value is not processed because the job name is
		  	    // used for --name.
		  	    if(this.strParm1 != null && !this.strParm1.equals("")) {
		  	    	
		  	    	strSparkMasterTmp = strSparkMasterTmp.replace("<<PARM1>>", this.strParm1); 
		  	    	strSparkDeployModeTmp = strSparkDeployModeTmp.replace("<<PARM1>>", this.strParm1); 
		  	    	strSparkQueueNameTmp = strSparkQueueNameTmp.replace("<<PARM1>>", this.strParm1);  
		  	    	strSparkExecutorMemoryTmp = strSparkExecutorMemoryTmp.replace("<<PARM1>>", this.strParm1);
		  	    	strSparkExecutorCoresTmp = strSparkExecutorCoresTmp.replace("<<PARM1>>", this.strParm1);
		  	    	strSparkTotalExecutorCoresTmp = strSparkTotalExecutorCoresTmp.replace("<<PARM1>>", this.strParm1);
		  	    	strSparkPrincipalTmp = strSparkPrincipalTmp.replace("<<PARM1>>", this.strParm1);
		  	    	strSparkKeytabTmp = strSparkKeytabTmp.replace("<<PARM1>>", this.strParm1);
		  	    	strSparkClassTmp = strSparkClassTmp.replace("<<PARM1>>", this.strParm1);
		  	    	strSparkConfTmp = strSparkConfTmp.replace("<<PARM1>>", this.strParm1);
		  	    	strSparkJarsTmp = strSparkJarsTmp.replace("<<PARM1>>", this.strParm1);
		  	    	strSparkPyFilesTmp = strSparkPyFilesTmp.replace("<<PARM1>>", this.strParm1);
		  	    	strSparkApplicationJarPythonTmp = strSparkApplicationJarPythonTmp.replace("<<PARM1>>", this.strParm1);
		  	    	strSparkApplicationArgumentsTmp = strSparkApplicationArgumentsTmp.replace("<<PARM1>>", this.strParm1);
		  	    	strSparkDSScriptTmp = strSparkDSScriptTmp.replace("<<PARM1>>", this.strParm1);
		  	    	
		  	    	// Only non-empty values enter mapParameters, which is later handed to
		  	    	// getTagValueList along with the tag name.
		  	    	mapParameters.put("PARM1", this.strParm1);
		  	    	
		  	    }
		  	    
		  	    if(this.strParm2 != null && !this.strParm2.equals("")) {

		  	    	strSparkMasterTmp = strSparkMasterTmp.replace("<<PARM2>>", this.strParm2); 
		  	    	strSparkDeployModeTmp = strSparkDeployModeTmp.replace("<<PARM2>>", this.strParm2); 
		  	    	strSparkQueueNameTmp = strSparkQueueNameTmp.replace("<<PARM2>>", this.strParm2);  
		  	    	strSparkExecutorMemoryTmp = strSparkExecutorMemoryTmp.replace("<<PARM2>>", this.strParm2);
		  	    	strSparkExecutorCoresTmp = strSparkExecutorCoresTmp.replace("<<PARM2>>", this.strParm2);
		  	    	strSparkTotalExecutorCoresTmp = strSparkTotalExecutorCoresTmp.replace("<<PARM2>>", this.strParm2);
		  	    	strSparkPrincipalTmp = strSparkPrincipalTmp.replace("<<PARM2>>", this.strParm2);
		  	    	strSparkKeytabTmp = strSparkKeytabTmp.replace("<<PARM2>>", this.strParm2);
		  	    	strSparkClassTmp = strSparkClassTmp.replace("<<PARM2>>", this.strParm2);
		  	    	strSparkConfTmp = strSparkConfTmp.replace("<<PARM2>>", this.strParm2);
		  	    	strSparkJarsTmp = strSparkJarsTmp.replace("<<PARM2>>", this.strParm2);
		  	    	strSparkPyFilesTmp = strSparkPyFilesTmp.replace("<<PARM2>>", this.strParm2);
		  	    	strSparkApplicationJarPythonTmp = strSparkApplicationJarPythonTmp.replace("<<PARM2>>", this.strParm2);
		  	    	strSparkApplicationArgumentsTmp = strSparkApplicationArgumentsTmp.replace("<<PARM2>>", this.strParm2);
		  	    	strSparkDSScriptTmp = strSparkDSScriptTmp.replace("<<PARM2>>", this.strParm2);
		  	    	
		  	    	mapParameters.put("PARM2", this.strParm2);
		  	    	
		  	    }
		  	    
		  	    if(this.strParm3 != null && !this.strParm3.equals("")) {
		  	    	
		  	    	strSparkMasterTmp = strSparkMasterTmp.replace("<<PARM3>>", this.strParm3); 
		  	    	strSparkDeployModeTmp = strSparkDeployModeTmp.replace("<<PARM3>>", this.strParm3); 
		  	    	strSparkQueueNameTmp = strSparkQueueNameTmp.replace("<<PARM3>>", this.strParm3);  
		  	    	strSparkExecutorMemoryTmp = strSparkExecutorMemoryTmp.replace("<<PARM3>>", this.strParm3);
		  	    	strSparkExecutorCoresTmp = strSparkExecutorCoresTmp.replace("<<PARM3>>", this.strParm3);
		  	    	strSparkTotalExecutorCoresTmp = strSparkTotalExecutorCoresTmp.replace("<<PARM3>>", this.strParm3);
		  	    	strSparkPrincipalTmp = strSparkPrincipalTmp.replace("<<PARM3>>", this.strParm3);
		  	    	strSparkKeytabTmp = strSparkKeytabTmp.replace("<<PARM3>>", this.strParm3);
		  	    	strSparkClassTmp = strSparkClassTmp.replace("<<PARM3>>", this.strParm3);
		  	    	strSparkConfTmp = strSparkConfTmp.replace("<<PARM3>>", this.strParm3);
		  	    	strSparkJarsTmp = strSparkJarsTmp.replace("<<PARM3>>", this.strParm3);
		  	    	strSparkPyFilesTmp = strSparkPyFilesTmp.replace("<<PARM3>>", this.strParm3);
		  	    	strSparkApplicationJarPythonTmp = strSparkApplicationJarPythonTmp.replace("<<PARM3>>", this.strParm3);
		  	    	strSparkApplicationArgumentsTmp = strSparkApplicationArgumentsTmp.replace("<<PARM3>>", this.strParm3);
		  	    	strSparkDSScriptTmp = strSparkDSScriptTmp.replace("<<PARM3>>", this.strParm3);
		  	    	
		  	    	mapParameters.put("PARM3", this.strParm3);
		  	    	
		  	    }
		  	    
		  	    if(this.strParm4 != null && !this.strParm4.equals("")) {
		  	    	
		  	    	strSparkMasterTmp = strSparkMasterTmp.replace("<<PARM4>>", this.strParm4); 
		  	    	strSparkDeployModeTmp = strSparkDeployModeTmp.replace("<<PARM4>>", this.strParm4); 
		  	    	strSparkQueueNameTmp = strSparkQueueNameTmp.replace("<<PARM4>>", this.strParm4);  
		  	    	strSparkExecutorMemoryTmp = strSparkExecutorMemoryTmp.replace("<<PARM4>>", this.strParm4);
		  	    	strSparkExecutorCoresTmp = strSparkExecutorCoresTmp.replace("<<PARM4>>", this.strParm4);
		  	    	strSparkTotalExecutorCoresTmp = strSparkTotalExecutorCoresTmp.replace("<<PARM4>>", this.strParm4);
		  	    	strSparkPrincipalTmp = strSparkPrincipalTmp.replace("<<PARM4>>", this.strParm4);
		  	    	strSparkKeytabTmp = strSparkKeytabTmp.replace("<<PARM4>>", this.strParm4);
		  	    	strSparkClassTmp = strSparkClassTmp.replace("<<PARM4>>", this.strParm4);
		  	    	strSparkConfTmp = strSparkConfTmp.replace("<<PARM4>>", this.strParm4);
		  	    	strSparkJarsTmp = strSparkJarsTmp.replace("<<PARM4>>", this.strParm4);
		  	    	strSparkPyFilesTmp = strSparkPyFilesTmp.replace("<<PARM4>>", this.strParm4);
		  	    	strSparkApplicationJarPythonTmp = strSparkApplicationJarPythonTmp.replace("<<PARM4>>", this.strParm4);
		  	    	strSparkApplicationArgumentsTmp = strSparkApplicationArgumentsTmp.replace("<<PARM4>>", this.strParm4);
		  	    	strSparkDSScriptTmp = strSparkDSScriptTmp.replace("<<PARM4>>", this.strParm4);
		  	    	
		  	    	mapParameters.put("PARM4", this.strParm4);
		  	    	
		  	    }
		  	    
		  	    if(this.strParm5 != null && !this.strParm5.equals("")) {
		  	    	
		  	    	strSparkMasterTmp = strSparkMasterTmp.replace("<<PARM5>>", this.strParm5); 
		  	    	strSparkDeployModeTmp = strSparkDeployModeTmp.replace("<<PARM5>>", this.strParm5); 
		  	    	strSparkQueueNameTmp = strSparkQueueNameTmp.replace("<<PARM5>>", this.strParm5);  
		  	    	strSparkExecutorMemoryTmp = strSparkExecutorMemoryTmp.replace("<<PARM5>>", this.strParm5);
		  	    	strSparkExecutorCoresTmp = strSparkExecutorCoresTmp.replace("<<PARM5>>", this.strParm5);
		  	    	strSparkTotalExecutorCoresTmp = strSparkTotalExecutorCoresTmp.replace("<<PARM5>>", this.strParm5);
		  	    	strSparkPrincipalTmp = strSparkPrincipalTmp.replace("<<PARM5>>", this.strParm5);
		  	    	strSparkKeytabTmp = strSparkKeytabTmp.replace("<<PARM5>>", this.strParm5);
		  	    	strSparkClassTmp = strSparkClassTmp.replace("<<PARM5>>", this.strParm5);
		  	    	strSparkConfTmp = strSparkConfTmp.replace("<<PARM5>>", this.strParm5);
		  	    	strSparkJarsTmp = strSparkJarsTmp.replace("<<PARM5>>", this.strParm5);
		  	    	strSparkPyFilesTmp = strSparkPyFilesTmp.replace("<<PARM5>>", this.strParm5);
		  	    	strSparkApplicationJarPythonTmp = strSparkApplicationJarPythonTmp.replace("<<PARM5>>", this.strParm5);
		  	    	strSparkApplicationArgumentsTmp = strSparkApplicationArgumentsTmp.replace("<<PARM5>>", this.strParm5);
		  	    	strSparkDSScriptTmp = strSparkDSScriptTmp.replace("<<PARM5>>", this.strParm5);
		  	    	
		  	    	mapParameters.put("PARM5", this.strParm5);
		  	    	
		  	    }
		  	    
		  	    if(this.strParm6 != null && !this.strParm6.equals("")) {
		  	    	
		  	    	strSparkMasterTmp = strSparkMasterTmp.replace("<<PARM6>>", this.strParm6); 
		  	    	strSparkDeployModeTmp = strSparkDeployModeTmp.replace("<<PARM6>>", this.strParm6); 
		  	    	strSparkQueueNameTmp = strSparkQueueNameTmp.replace("<<PARM6>>", this.strParm6);  
		  	    	strSparkExecutorMemoryTmp = strSparkExecutorMemoryTmp.replace("<<PARM6>>", this.strParm6);
		  	    	strSparkExecutorCoresTmp = strSparkExecutorCoresTmp.replace("<<PARM6>>", this.strParm6);
		  	    	strSparkTotalExecutorCoresTmp = strSparkTotalExecutorCoresTmp.replace("<<PARM6>>", this.strParm6);
		  	    	strSparkPrincipalTmp = strSparkPrincipalTmp.replace("<<PARM6>>", this.strParm6);
		  	    	strSparkKeytabTmp = strSparkKeytabTmp.replace("<<PARM6>>", this.strParm6);
		  	    	strSparkClassTmp = strSparkClassTmp.replace("<<PARM6>>", this.strParm6);
		  	    	strSparkConfTmp = strSparkConfTmp.replace("<<PARM6>>", this.strParm6);
		  	    	strSparkJarsTmp = strSparkJarsTmp.replace("<<PARM6>>", this.strParm6);
		  	    	strSparkPyFilesTmp = strSparkPyFilesTmp.replace("<<PARM6>>", this.strParm6);
		  	    	strSparkApplicationJarPythonTmp = strSparkApplicationJarPythonTmp.replace("<<PARM6>>", this.strParm6);
		  	    	strSparkApplicationArgumentsTmp = strSparkApplicationArgumentsTmp.replace("<<PARM6>>", this.strParm6);
		  	    	strSparkDSScriptTmp = strSparkDSScriptTmp.replace("<<PARM6>>", this.strParm6);
		  	    	
		  	    	mapParameters.put("PARM6", this.strParm6);
		  	    	
		  	    }
		  	    
		  	    if(this.strParm7 != null && !this.strParm7.equals("")) {
		  	    	
		  	    	strSparkMasterTmp = strSparkMasterTmp.replace("<<PARM7>>", this.strParm7); 
		  	    	strSparkDeployModeTmp = strSparkDeployModeTmp.replace("<<PARM7>>", this.strParm7); 
		  	    	strSparkQueueNameTmp = strSparkQueueNameTmp.replace("<<PARM7>>", this.strParm7);  
		  	    	strSparkExecutorMemoryTmp = strSparkExecutorMemoryTmp.replace("<<PARM7>>", this.strParm7);
		  	    	strSparkExecutorCoresTmp = strSparkExecutorCoresTmp.replace("<<PARM7>>", this.strParm7);
		  	    	strSparkTotalExecutorCoresTmp = strSparkTotalExecutorCoresTmp.replace("<<PARM7>>", this.strParm7);
		  	    	strSparkPrincipalTmp = strSparkPrincipalTmp.replace("<<PARM7>>", this.strParm7);
		  	    	strSparkKeytabTmp = strSparkKeytabTmp.replace("<<PARM7>>", this.strParm7);
		  	    	strSparkClassTmp = strSparkClassTmp.replace("<<PARM7>>", this.strParm7);
		  	    	strSparkConfTmp = strSparkConfTmp.replace("<<PARM7>>", this.strParm7);
		  	    	strSparkJarsTmp = strSparkJarsTmp.replace("<<PARM7>>", this.strParm7);
		  	    	strSparkPyFilesTmp = strSparkPyFilesTmp.replace("<<PARM7>>", this.strParm7);
		  	    	strSparkApplicationJarPythonTmp = strSparkApplicationJarPythonTmp.replace("<<PARM7>>", this.strParm7);
		  	    	strSparkApplicationArgumentsTmp = strSparkApplicationArgumentsTmp.replace("<<PARM7>>", this.strParm7);
		  	    	strSparkDSScriptTmp = strSparkDSScriptTmp.replace("<<PARM7>>", this.strParm7);
		  	    	
		  	    	mapParameters.put("PARM7", this.strParm7);
		  	    	
		  	    }
		  	  
		  	    if(this.strParm8 != null && !this.strParm8.equals("")) {
		  	    	
		  	    	strSparkMasterTmp = strSparkMasterTmp.replace("<<PARM8>>", this.strParm8); 
		  	    	strSparkDeployModeTmp = strSparkDeployModeTmp.replace("<<PARM8>>", this.strParm8); 
		  	    	strSparkQueueNameTmp = strSparkQueueNameTmp.replace("<<PARM8>>", this.strParm8);  
		  	    	strSparkExecutorMemoryTmp = strSparkExecutorMemoryTmp.replace("<<PARM8>>", this.strParm8);
		  	    	strSparkExecutorCoresTmp = strSparkExecutorCoresTmp.replace("<<PARM8>>", this.strParm8);
		  	    	strSparkTotalExecutorCoresTmp = strSparkTotalExecutorCoresTmp.replace("<<PARM8>>", this.strParm8);
		  	    	strSparkPrincipalTmp = strSparkPrincipalTmp.replace("<<PARM8>>", this.strParm8);
		  	    	strSparkKeytabTmp = strSparkKeytabTmp.replace("<<PARM8>>", this.strParm8);
		  	    	strSparkClassTmp = strSparkClassTmp.replace("<<PARM8>>", this.strParm8);
		  	    	strSparkConfTmp = strSparkConfTmp.replace("<<PARM8>>", this.strParm8);
		  	    	strSparkJarsTmp = strSparkJarsTmp.replace("<<PARM8>>", this.strParm8);
		  	    	strSparkPyFilesTmp = strSparkPyFilesTmp.replace("<<PARM8>>", this.strParm8);
		  	    	strSparkApplicationJarPythonTmp = strSparkApplicationJarPythonTmp.replace("<<PARM8>>", this.strParm8);
		  	    	strSparkApplicationArgumentsTmp = strSparkApplicationArgumentsTmp.replace("<<PARM8>>", this.strParm8);
		  	    	strSparkDSScriptTmp = strSparkDSScriptTmp.replace("<<PARM8>>", this.strParm8);
		  	    		
		  	    	mapParameters.put("PARM8", this.strParm8);
		  	    	
		  	    }
		  	    
		  	    // The job name goes into --name with each space turned into an underscore, for
		  	    // example "Daily Load" becomes "--name Daily_Load ", so the value stays one shell
		  	    // word.
		  	    this.strCommandSpark += ("--name " + strJobName.replaceAll(" ", "_") + " ");
		  	    
		  	    // Each option is appended only when its value is non-empty after substitution,
		  	    // always followed by a space, in the order shown; the application file and its
		  	    // arguments come last, after all the flags.
		  	    if(strSparkMasterTmp != null && !strSparkMasterTmp.equals(""))
		  	    	this.strCommandSpark += ("--master " + strSparkMasterTmp + " ");
		  	    		
		  	    if(strSparkDeployModeTmp != null && !strSparkDeployModeTmp.equals(""))
		  	    	this.strCommandSpark += ("--deploy-mode " + strSparkDeployModeTmp + " ");
		  	    
		  	    if(strSparkQueueNameTmp != null && !strSparkQueueNameTmp.equals(""))
		  	    	this.strCommandSpark += ("--queue " + strSparkQueueNameTmp + " ");
		  	    
		  	    if(strSparkExecutorMemoryTmp != null && !strSparkExecutorMemoryTmp.equals(""))
		  	    	this.strCommandSpark += ("--executor-memory " + strSparkExecutorMemoryTmp + " ");
		  	    
		  	    if(strSparkExecutorCoresTmp != null && !strSparkExecutorCoresTmp.equals(""))
		  	    	this.strCommandSpark += ("--executor-cores " + strSparkExecutorCoresTmp + " ");
		  	    
		  	    if(strSparkTotalExecutorCoresTmp != null && !strSparkTotalExecutorCoresTmp.equals(""))
		  	    	this.strCommandSpark += ("--total-executor-cores " + strSparkTotalExecutorCoresTmp + " ");
		  	    
		  	    if(strSparkPrincipalTmp != null && !strSparkPrincipalTmp.equals(""))
		  	    	this.strCommandSpark += ("--principal " + strSparkPrincipalTmp + " ");
		  	    
		  	    if(strSparkKeytabTmp != null && !strSparkKeytabTmp.equals(""))
		  	    	this.strCommandSpark += ("--keytab " + strSparkKeytabTmp + " ");
		  	    
		  	    if(strSparkClassTmp != null && !strSparkClassTmp.equals(""))
		  	    	this.strCommandSpark += ("--class " + strSparkClassTmp + " ");
		  	    
		  	    // The stored value is placed after a single --conf flag exactly as it is, with no
		  	    // splitting or quoting.
		  	    if(strSparkConfTmp != null && !strSparkConfTmp.equals(""))
		  	    	this.strCommandSpark += ("--conf " + strSparkConfTmp + " ");
		  	    
		  	    if(strSparkJarsTmp != null && !strSparkJarsTmp.equals(""))
		  	    	this.strCommandSpark += ("--jars " + strSparkJarsTmp + " ");
		  	    
		  	    if(strSparkPyFilesTmp != null && !strSparkPyFilesTmp.equals(""))
		  	    	this.strCommandSpark += ("--py-files " + strSparkPyFilesTmp + " ");
		  	    
		  	    // The application jar or Python path has no flag; it is also the remote upload
		  	    // target when a script text is stored.
		  	    if(strSparkApplicationJarPythonTmp != null && !strSparkApplicationJarPythonTmp.equals(""))
		  	    	this.strCommandSpark += (strSparkApplicationJarPythonTmp + " ");
		  	    
		  	    if(strSparkApplicationArgumentsTmp != null && !strSparkApplicationArgumentsTmp.equals(""))
		  	    	this.strCommandSpark += (strSparkApplicationArgumentsTmp + " ");
		  	    		    
		   try{

			    // The timer starts after the command is built, so elapsed time covers tag
			    // expansion and execution only.
			    startTime = System.currentTimeMillis();

			    logger.debug("[JiangETLSpark][" + strJobName + "][execute] - Command (Spark)- " + this.strCommandSpark);
			    
			    String strTag = "";
				String strTagName = "";
				String strTagAttribute = "";
				// Templated copies of the three strings, used to restore the placeholders before
				// each tag row so every row starts from the same text.
				String strCommandSarkOrig = this.strCommandSpark;
				String strSparkDSScriptOrig = strSparkDSScriptTmp;
				String strSparkApplicationJarPythonOrig = strSparkApplicationJarPythonTmp;
			    	
			    //Checks if there is a Tag
			    if(this.strCommandSpark.indexOf("<<JETL:TAG:") > -1 || strSparkDSScriptTmp.indexOf("<<JETL:TAG:") > -1 || strSparkApplicationJarPythonTmp.indexOf("<<JETL:TAG:") > -1) {
			    	
			    	// The first tag is taken from the command, otherwise from the script,
			    	// otherwise from the path; its text lies between "<<JETL:TAG:" and the next
			    	// ">>", so "<<JETL:TAG:DATES:DT>>" gives "DATES:DT".
			    	if(this.strCommandSpark.indexOf("<<JETL:TAG:") > -1) {
			    		
			    		strTag = this.strCommandSpark.substring(this.strCommandSpark.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), 
			    				this.strCommandSpark.indexOf(">>", this.strCommandSpark.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
			    		
			    	} else if(strSparkDSScriptTmp.indexOf("<<JETL:TAG:") > -1) {
			    		
			    		strTag = strSparkDSScriptTmp.substring(strSparkDSScriptTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), 
			    				strSparkDSScriptTmp.indexOf(">>", strSparkDSScriptTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
			    		
			    	} else if(strSparkApplicationJarPythonTmp.indexOf("<<JETL:TAG:") > -1) {
			    		
			    		strTag = strSparkApplicationJarPythonTmp.substring(strSparkApplicationJarPythonTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), 
			    				strSparkApplicationJarPythonTmp.indexOf(">>", strSparkApplicationJarPythonTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
			    		
			    	}
			    	
			    	// Split at the first colon: "DATES:DT" gives name "DATES" and attribute "DT";
			    	// without a colon, as in "DATES", both name and attribute are "DATES".
			    	if(strTag.indexOf(":") > -1) {

						strTagName = strTag.substring(0, strTag.indexOf(":"));
						strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
						
					} else {
						strTagName = strTag;
						strTagAttribute = strTag;
					}	
			    	
			    	// Name of the first tag found; any placeholder naming a different tag aborts
			    	// the run below.
			    	String strTagOrig = strTagName;
			    	
			    	// Each map in the returned list is one tag row, and the command is run once
			    	// per row.
			    	ArrayList<HashMap<String, String>> arrTagValue = jUtils.getTagValueList(strTagName, mapParameters, mapConnection, logger);
			    	
			    	for (HashMap<String, String> mapTagValueSingle : arrTagValue) {
			    		
			    		// The lookup reports problems as marker keys in a row: an unknown tag
			    		// raises an exception naming it, and a tag with no rows logs a message and
			    		// stops.
			    		if(mapTagValueSingle.containsKey("<<TAG_NAO_ENCONTRADA>>")) { 
			    			throw new Exception("A Tag " + mapTagValueSingle.get("<<TAG_NAO_ENCONTRADA>>") + " nao foi encontrada !!!");
			    		} else if(mapTagValueSingle.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) {
			    			logger.info("The Job will not run because the TAG doesn't return records.");
			    			// break leaves the loop without an exception, so no command runs for
			    			// this or later rows and execute still logs its elapsed time as a
			    			// normal finish.
			    			break;
			    		}
			    		else {
			    			
			    			// Restores the templated text so this row's values replace the
			    			// placeholders rather than the previous row's values.
			    			this.strCommandSpark = strCommandSarkOrig;
			    			strSparkDSScriptTmp = strSparkDSScriptOrig;
			    			strSparkApplicationJarPythonTmp = strSparkApplicationJarPythonOrig;
				    					    			
			    			//While possui TAG
			    			while (this.strCommandSpark.indexOf("<<JETL:TAG:") > -1 || strSparkDSScriptTmp.indexOf("<<JETL:TAG:") > -1 || strSparkApplicationJarPythonTmp.indexOf("<<JETL:TAG:") > -1) {
			    				
			    				if(this.strCommandSpark.indexOf("<<JETL:TAG:") > -1) {
						    		
						    		strTag = this.strCommandSpark.substring(this.strCommandSpark.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), 
						    				this.strCommandSpark.indexOf(">>", this.strCommandSpark.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
						    		
						    	} else if(strSparkDSScriptTmp.indexOf("<<JETL:TAG:") > -1) {
						    		
						    		strTag = strSparkDSScriptTmp.substring(strSparkDSScriptTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), 
						    				strSparkDSScriptTmp.indexOf(">>", strSparkDSScriptTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
						    		
						    	} else if(strSparkApplicationJarPythonTmp.indexOf("<<JETL:TAG:") > -1) {
						    		
						    		strTag = strSparkApplicationJarPythonTmp.substring(strSparkApplicationJarPythonTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), 
						    				strSparkApplicationJarPythonTmp.indexOf(">>", strSparkApplicationJarPythonTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
						    		
						    	}
						    				    				 
						    	if(strTag.indexOf(":") > -1) {

									strTagName = strTag.substring(0, strTag.indexOf(":"));
									strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
									
								} else {
									strTagName = strTag;
									strTagAttribute = strTag;
								}	
						    	
						    	// A second tag name would need values from another row list, so
						    	// mixing names is rejected with an exception.
						    	if(strTagName != null && !strTagName.equals("") && strTagOrig != null && !strTagOrig.equals("") &&
						    			!strTagOrig.equals(strTagName)) {
						    		logger.info("Multiple Tags detected [" + strTagOrig + "] and [" + strTagName + "]" );
					    			throw new Exception("Multiple Tags detected [" + strTagOrig + "] and [" + strTagName + "]");				    		
					    		} 
				    			
				    			// Every occurrence of the exact placeholder is replaced in all
				    			// three strings; an attribute missing from the row becomes an
				    			// empty string, so with row {DT=X1} "<<JETL:TAG:DATES:DT>>"
				    			// becomes "X1" and "<<JETL:TAG:DATES:XX>>" becomes "".
				    			this.strCommandSpark = this.strCommandSpark.replace("<<JETL:TAG:" + strTag + ">>", (mapTagValueSingle.get(strTagAttribute) == null ? "" : mapTagValueSingle.get(strTagAttribute)));
				    			strSparkDSScriptTmp = strSparkDSScriptTmp.replace("<<JETL:TAG:" + strTag + ">>", (mapTagValueSingle.get(strTagAttribute) == null ? "" : mapTagValueSingle.get(strTagAttribute)));
				    			strSparkApplicationJarPythonTmp = strSparkApplicationJarPythonTmp.replace("<<JETL:TAG:" + strTag + ">>", (mapTagValueSingle.get(strTagAttribute) == null ? "" : mapTagValueSingle.get(strTagAttribute)));
				    					    			
						    	
					    	}
			    			
			    			logger.debug("[JiangETLSpark][" + strJobName + "][execute] - Command (Spark) After TAG - " + this.strCommandSpark);

							// A failed run throws out of the row loop, so the rows after it are
							// not run.
							executeCommand(this.strCommandSpark, strSparkDSScriptTmp, strSparkApplicationJarPythonTmp);
			    		}
			    		
			    	}
			    	
			    	
			    	
			    } else {
			    	
			    	// Without tags the built command runs exactly once.
			    	executeCommand(this.strCommandSpark, strSparkDSScriptTmp, strSparkApplicationJarPythonTmp);
			    }

			    endTime = System.currentTimeMillis();

		        elapsed = endTime - startTime;

		        // elapsed is in milliseconds and is formatted for the log by formatDuration.
		        logger.info("[JiangETLSpark][" + strJobName + "][execute] Command was executed in " + JiangUtilsV2.formatDuration(elapsed) + ".");
				
			    logger = null;
			
		   
		   } catch(Exception ex) {
			   // Logs and rethrows, so the caller still sees the original exception.
			   logger.error("[JiangETLSpark][" + strJobName + "][execute] Error - " + ex.toString());		   	   
			   throw ex;
		   }
	   
	   }	

	   /**
	    * Runs one fully expanded command; intConnectionIdTmp, set by execute, chooses a remote
	    * shell when non-zero and a local process when it is 0.
	    */
	   public void executeCommand(String strCommandSparkTmp, String strSparkDSScriptTmp, String strSparkApplicationJarPythonTmp) throws Exception {
				   		   
			   // The connection map is fetched before the branch, so this lookup also runs for a
			   // local job.
			   HashMap<String,String> mapConnectionTmp = jUtils.getConnectionMap(intConnectionIdTmp, mapConnection, JiangETLMultiServer.strHomeDir);
			   
			   //SE A JOB FOI DEFINIDA PARA RODAR EM UMA SESSAO REMOTA ATRAVES DE UMA CONEXAO
			   if(intConnectionIdTmp != 0 ) {
				   
				   	// The connection string has the form host[:port][#option];
				   	// "host1:2222#SEND_KEEP_ALIVE" gives option "SEND_KEEP_ALIVE", host "host1"
				   	// and port 2222.
				   	String server = mapConnectionTmp.get("string-conexao");
				   	String strParameter = "";
					
					//Se a string de conexão possui #
					if(server.indexOf("#") > -1) {
						
						strParameter = server.split("#")[1];
						server = server.split("#")[0];
						
					} 
					
					// Port 4448 is the default for the "JETL AGENT" type and 22 for every other
					// type, and an explicit port overrides either.
					int port = 4448;
						
					if(!mapConnectionTmp.get("tipo-conexao").equals("JETL AGENT")) {
						port = 22;
					}
					
					// The port is taken only when the string splits into exactly two parts, so
					// "host" keeps the default; a non-numeric port makes parseInt throw
					// NumberFormatException.
					String[] parts = server.split(":");

					if(parts.length == 2) {
						server = parts[0];
						port = Integer.parseInt(parts[1]);
					}
					
					if(!mapConnectionTmp.get("tipo-conexao").equals("JETL AGENT")) {
						jsch = new JSch();
					    // JSch.setConfig is static, so these settings apply to every JSch session
					    // in the JVM, not only this one; they add ssh-rsa to the host key and
					    // public key lists and diffie-hellman-group14-sha1 to the key exchange
					    // list.
					    Hashtable<String, String> config = new Hashtable<String, String>();
					    config.put ("StrictHostKeyChecking", "no");
					    config.put ("PreferredAuthentications", "password");
					    config.put("server_host_key", JSch.getConfig ("server_host_key") + ",ssh-rsa");
					    config.put("PubkeyAcceptedAlgorithms", JSch.getConfig ("server_host_key") + ",ssh-rsa");
					    config.put("kex", JSch.getConfig ("kex") + ",diffie-hellman-group14-sha1");
					    
					    JSch.setConfig ( config );
					    // Password login with the "usuario" and "senha" entries of the connection
					    // map; the same algorithm settings are repeated on this session.
					    session = jsch.getSession (mapConnectionTmp.get("usuario"), server, port);
					    session.setConfig("StrictHostKeyChecking", "no");
					    session.setPassword (mapConnectionTmp.get("senha"));
					    session.setConfig("server_host_key", JSch.getConfig ("server_host_key") + ",ssh-rsa");
					    session.setConfig("PubkeyAcceptedAlgorithms", JSch.getConfig ("server_host_key") + ",ssh-rsa");
					    session.setConfig("kex", JSch.getConfig ("kex") + ",diffie-hellman-group14-sha1");
					    
					    // With SEND_KEEP_ALIVE the session sends a keep-alive every 1000 ms and
					    // gives up after 100 unanswered ones, about 100 seconds of silence.
					    if(strParameter.equals("SEND_KEEP_ALIVE")) {
					    	session.setServerAliveCountMax(100);
					    	session.setServerAliveInterval(1000);
					    }
					    
					    session.connect();
					}
					    
				    byte[] tmp = new byte[1024*8];
				    int bufferSize = 1024*8;
				    
				    // An interactive shell with a pseudo-terminal is used, so the command and
				    // "exit" are written to it as typed lines and its output is read back as text.
				    ChannelShell channel = (ChannelShell) session.openChannel("shell");
				    // Commands are encoded in ISO-8859-1 to match the LANG set for the remote
				    // shell, while the output is later decoded as UTF-8.
				    channel.setEnv("LANG", "en_US.ISO-8859-1");
				    OutputStream inputstream_for_the_channel = channel.getOutputStream();				    
				    PrintStream commander = new PrintStream(inputstream_for_the_channel, false, "ISO-8859-1");
				    channel.setOutputStream(System.out, true);
				    channel.setInputStream(null);
				    channel.setPtyType("vt102");
				    channel.setPty(true);
				    // The 10240-column width keeps the terminal from wrapping long output lines
				    // before they are scanned for markers.
				    channel.setPtySize(10240, 20, 10240, 20);
				    				        
				    InputStream in = channel.getInputStream();
				    
				    channel.connect();
				    logger.info("Conectado ao servidor SSH..."); 
			        // Waits two seconds after the channel connects so the remote shell is up
			        // before commands arrive.
			        Thread.sleep(2000);
			        logger.info("Starting commands..."); 
			        
					// When a script text is stored, it is uploaded first so the file named by the
					// application path exists remotely before the command runs.
					if(strSparkDSScriptTmp != null && !strSparkDSScriptTmp.equals("")) {
				        
				        // The job's temporary directory is removed and recreated empty so nothing
				        // from an earlier run remains.
				        String strSparkTmp = JiangETLMultiServer.strTmpDir + "/" + this.strJobName;
						File dirSparkTmp = new File(strSparkTmp);
						if(dirSparkTmp.exists()) {
							JiangUtils.removeDirectory(dirSparkTmp);
						}
						dirSparkTmp.mkdirs();
				        
				        //Moving Python Script to Local Machine
				        File fileTmp = new File(launcherJETL.getHomeDir() + "/tmp/" + this.strJobName + "/" + new File(strSparkApplicationJarPythonTmp).getName());
				        
				        // The script is written as UTF-8, overwriting any existing file.
				        OutputStreamWriter outFileTmp = new OutputStreamWriter(new FileOutputStream(fileTmp, false), "UTF-8");
				        
				        outFileTmp.write(strSparkDSScriptTmp);
				        outFileTmp.close();
				        
				        //Opening the connection to send the File
				        //Send File (Python Script)
						Session sessionTmp = null; 
						
						Session sessionOrigSSHTunnelTmp = null;

						// The lookup returns either one Session or a list holding the session and
						// a tunnel session; both are disconnected once the upload ends.
						Object objTmpConnection = jUtils.getConnectionNotDB(intConnectionIdTmp, mapConnection, JiangETLMultiServer.strHomeDir);
						
						if(objTmpConnection instanceof ArrayList) {
							sessionTmp = (Session) ((ArrayList)objTmpConnection).get(0);
							sessionOrigSSHTunnelTmp = (Session) ((ArrayList)objTmpConnection).get(1);
						} else {
							sessionTmp = (Session) objTmpConnection;
						}
												
						Channel channelTmp = sessionTmp.openChannel("sftp");
						channelTmp.connect();
						ChannelSftp sftpChannelTmp = (ChannelSftp) channelTmp;
																  
						BufferedInputStream input = new BufferedInputStream(new  FileInputStream(fileTmp), TAMANHO_BUFFER);
						// The file is uploaded to the full application path, the same path the
						// submit command refers to.
						sftpChannelTmp.put(input, strSparkApplicationJarPythonTmp);
						input.close();
						sftpChannelTmp.exit();
						sessionTmp.disconnect();
						if(sessionOrigSSHTunnelTmp != null) sessionOrigSSHTunnelTmp.disconnect();
						
			        }
					
					logger.info("[Command] Preparing to send command - " + strCommandSparkTmp);					   
			        // The command is followed by "exit", so the shell ends after the command
			        // finishes; that ends the output stream and lets the read loop below finish.
			        commander.println(strCommandSparkTmp);
			        
			        logger.info("[Command] Command sent");
			        
			        logger.info("[Command] Preparing to send command - exit ");
			        commander.println("exit");
			        logger.info("[Command] Command sent");
			        
			  
					commander.close();	
					
					logger.info("Reading output...");  				
			        
			        // Output is read line by line with a 1 MB buffer until the remote shell closes
			        // the stream.
			        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"), 1024 * 1024);
			        String strTmpLine ="";
			        String line = "";
			        
			        boolean blnAppend = false;
			        boolean blnTraceback = false;
			        
			        while((strTmpLine = reader.readLine()) != null) {
			        	
			        	if(strTmpLine.length() > 0) {
			        		
			        		// Lines ending in a space are joined with the following line
			        		if(strTmpLine.charAt(strTmpLine.length() - 1) == ' ') {
			        			if(!blnAppend) 
			        				line = JiangConstants.replaceJSCHStringEscape(strTmpLine.substring(0, strTmpLine.length() - 1));
			        			else 
			        				line += JiangConstants.replaceJSCHStringEscape(strTmpLine.substring(0, strTmpLine.length() - 1));
			        			
			        			blnAppend = true;
			        			continue;
			        		} else {
			        				        		
			        			 if(!blnAppend) {
			        				 line = JiangConstants.replaceJSCHStringEscape(strTmpLine);
			        				 logger.info("SSH Output: " + line);
			        			 } else {
			        				 // On completion the joined text is logged, then the current
			        				 // line is added after a newline and logged separately.
			        				 logger.info("SSH Output: " + line);
			        				 line += ("\n" + JiangConstants.replaceJSCHStringEscape(strTmpLine));
			        				 logger.info("SSH Output: " + JiangConstants.replaceJSCHStringEscape(strTmpLine));
			        			 }
			        			
			        			blnAppend = false;
			        		}
			        	} else {
			        		// An empty line adds no output, so the last line is not checked and counted again
			        		continue;
			        	}
			        	
			        	// The id starts 22 characters after "Submitted application" (21 letters
			        	// plus a space); when both a later space and a later slash exist the
			        	// nearer one ends the id, otherwise it runs to the end of the line. For
			        	// "Submitted application application_1_2 to host/x" the id is
			        	// "application_1_2".
			        	if(line.indexOf("Submitted application application_") > -1) {
				        	int startApplicationId = line.indexOf("Submitted application") + 22;

				        	int endApplicationId = -1;
				        	
				        	if(line.indexOf(" ", startApplicationId) != -1 && line.indexOf(" ", startApplicationId) < line.indexOf("/", startApplicationId)) 
				        		endApplicationId = line.indexOf(" ", startApplicationId);
				        	else if(line.indexOf("/", startApplicationId) != -1 && line.indexOf("/", startApplicationId) < line.indexOf(" ", startApplicationId)) 
				        		endApplicationId = line.indexOf("/", startApplicationId);
				        	else 
				        		endApplicationId = line.length();
				        	
				        	String strApplicationId = line.substring(startApplicationId, endApplicationId);

				        	System.out.println("[JiangETLSpark][" + strJobName + "][execute] Yarn - Submitted application -> " + strApplicationId);
			        	}
			        	
			        	// A JETL_ERROR: marker stops reading and uses the text after the marker as
			        	// the exception message.
			        	if(line.indexOf("JETL_ERROR:") > -1) 
			        		throw new Exception(line.substring(line.indexOf("JETL_ERROR:") + String.valueOf("JETL_ERROR:").length()));
			        				        	
			        	// These known failure texts end the run at once, with the whole line as
			        	// the message.
			        	if(line.indexOf("timed out waiting for input: auto-logout") > -1) {
			        		throw new Exception(line);
			        	}
			        	
			        	if(line.indexOf("mapreduce.Job: Task Id : attempt") > -1 && line.indexOf("Status : FAILED") > -1) {
			        		throw new Exception(line);
			        	}
			        	
			        	if(line.indexOf("java.lang.OutOfMemoryError: unable to create new native thread") > -1 ) {
			        		throw new Exception(line);
			        	}
			        	
			        	if(line.indexOf("There is insufficient memory for the Java Runtime Environment to continue") > -1) {
			        		throw new Exception(line);
			        	}
			        	
			        	if(line.indexOf("Caused by: org.apache.kafka.common.KafkaException: javax.security.auth.login.LoginException: Could not login: the client") > -1) {
			        		throw new Exception(line);
			        	}
			        	
			        	// The line holding the Traceback header is let through, and the next
			        	// completed line, normally the first frame, ends the run as the exception
			        	// message.
			        	if(line.indexOf("Traceback (most recent call last):") > -1) {
			        		blnTraceback = true;
			        	} else if(blnTraceback) {
			        		throw new Exception(line);
			        	}
			        				        	
			        	// The count is the text after the marker up to the next newline or the
			        	// line end, trimmed, so "JETL_INSERT: 120" adds 120. A non-numeric count
			        	// makes tryParse return null, whose unboxing throws and is ignored,
			        	// leaving the total at least 0.
			        	if(line.indexOf("JETL_INSERT:") > -1) {
			        		
			        		try {
			        					        		
				        		if(intTotalRecords == -1) intTotalRecords = 0;
				        		
				        		intTotalRecords += Ints.tryParse(line.substring(line.indexOf("JETL_INSERT:") + String.valueOf("JETL_INSERT:").length(), 
				        				line.indexOf("\n", line.indexOf("JETL_INSERT:") + String.valueOf("JETL_INSERT:").length()) == -1 ? line.length() : line.indexOf("\n", line.indexOf("JETL_INSERT:") + String.valueOf("JETL_INSERT:").length())).trim());
				        	
			        		} catch(Exception ex) {
			        			//Ignore
			        		}
			        	}
			        		
			        				        		
			        	// Update counts go into the same total as inserts.
			        	if(line.indexOf("JETL_UPDATE:") > -1) {
			        		
			        		try {
			        		
				        		if(intTotalRecords == -1) intTotalRecords = 0;
				        		
				        		intTotalRecords += Ints.tryParse(line.substring(line.indexOf("JETL_UPDATE:") + String.valueOf("JETL_UPDATE:").length(), 
				        				line.indexOf("\n", line.indexOf("JETL_UPDATE:") + String.valueOf("JETL_UPDATE:").length()) == -1 ? line.length() : line.indexOf("\n", line.indexOf("JETL_UPDATE:") + String.valueOf("JETL_UPDATE:").length())).trim());
				        	
			        		} catch(Exception ex) {
			        			//Ignore
			        		}
			        	}
			        	
						// Exclusions have their own counter and follow the same parsing as
						// inserts.
						if(line.indexOf("JETL_EXCLUSION:") > -1) {
			        		
			        		try {
			        		
				        		if(intExclusionCount == -1) intExclusionCount = 0;
				        	
				        		intExclusionCount += Ints.tryParse(line.substring(line.indexOf("JETL_EXCLUSION:") + String.valueOf("JETL_EXCLUSION:").length(), 
				        				line.indexOf("\n", line.indexOf("JETL_EXCLUSION:") + String.valueOf("JETL_EXCLUSION:").length()) == -1 ? line.length() : line.indexOf("\n", line.indexOf("JETL_EXCLUSION:") + String.valueOf("JETL_EXCLUSION:").length())).trim());
		        			
			        		} catch(Exception ex) {
			        			//Ignore
			        		}
			        		
			        	}

			        }
			        
			        try {
			        	reader.close();
			        } catch(Exception ex) {
			        	//Ignore
			        }
			        
			        // JSch reports -1 until the exit status is known; because "exit" without an
			        // argument returns the status of the last command, a failed submit gives a
			        // value above 0 and raises the error.
			        if (channel.getExitStatus() > 0) { 
			            // do failure processing 
			        	
			        	throw new Exception("Process finished with errors !!!");					        	
			        } 
			        
			        // Disconnecting and clearing the fields leaves nothing for stopSpark to close
			        // after a normal run.
			        channel.disconnect();
			        channel = null;
			        session.disconnect();
			        session = null;
			        jsch = null;

			   } else {

				   //RUNS THE COMMAND LOCALLY
				   logger.debug("[JiangETLSpark][" + strJobName + "][execute] - " + System.getProperty("os.name"));
	
					String[] cmdline;
	
					// The whole command string goes to one shell, cmd.exe /c on Windows and bash
					// -c elsewhere, so quoting, pipes and variables in the stored settings are
					// handled by that shell.
					if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
	
						cmdline = new String[3];
						cmdline[0] = "cmd.exe";
						cmdline[1] = "/c";
						cmdline[2] = strCommandSparkTmp;
	
					} else { // assume Unix system
	
						cmdline = new String[3];
						cmdline[0] = "bash";
						cmdline[1] = "-c";
						cmdline[2] = strCommandSparkTmp;
					}
	
					// stderr is merged into stdout, so the single reader below drains both
					// streams.
					proc = new ProcessBuilder(cmdline).redirectErrorStream(true).start();
	
					stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
	
					String s = null;
					// The output is read to the end before waitFor, so the process cannot block on
					// a full output pipe while this thread waits for it.
					while ((s = stdInput.readLine()) != null) {
						logger.debug("[JiangETLSpark][" + strJobName + "][execute] - " + s);
					}
					
					try {
						stdInput.close();
					} catch (IOException e) {}
					
					// A non-zero exit code raises the error, so destroy below runs only after a
					// successful exit.
					int exitVal = proc.waitFor();
					
					if (exitVal != 0) {
						throw new Exception("Process finished with errors !!!");
					}
					
					proc.destroy();
			   
			   }

	   
	   }   
		

	   /**
	    * Releases whatever a running execution holds; each release is in its own try so that one
	    * failure does not skip the others, and it can be called when nothing is open.
	    */
	   public void stopSpark() {
		   
		   try {
			   
			   // Closing the reader is meant to end the local read loop in executeCommand.
			   if(stdInput != null) {
				   try {
					   stdInput.close();
					   stdInput = null;
				   } catch (IOException e) {}
			   }
				
				if(jsch != null) {
					try {
						jsch = null;
					} catch(Exception ex) {}
				}

				
				// Disconnecting the session ends the remote shell channel it carries.
				if(session != null) {
					try {
						session.disconnect();
						session = null;
					} catch(Exception ex) {}
				}

				// destroy ends the local command process.
				if(proc != null) {
					try {
						proc.destroy();
						proc = null;
					} catch(Exception ex) {}
				}
				
		   } catch(Exception ex) {
			   logger.error("[JiangETLSpark][" + strJobName + "][stopSpark] Error - " + ex.toString());
		   } 
		      
	   }
	   
	   /**
	    * Returns the sum of the insert and update counts read from remote output, or -1 when no
	    * such marker was seen; a local run never changes it.
	    */
	   public int getTotalRegistrosProcessados() {
		   
		   return intTotalRecords;

	   }
	   
	   /**
	    * Returns the exclusion count read from remote output, or -1 when no JETL_EXCLUSION marker
	    * appeared.
	    */
	   public int getTotalRegistrosExcluidos() {
		   
		   return intExclusionCount;

	   }
	   
}
