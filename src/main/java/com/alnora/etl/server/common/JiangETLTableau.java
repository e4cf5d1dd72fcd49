/*
 * Runs one stored Tableau job: it reads the tabcmd path and the job definition from the database,
 * fills placeholders in the job's text fields, and then runs the job either through
 * TableauRestAPIUtils or by starting tabcmd as a child process. execute loads the data and sets
 * the strTabCmd, strTableauType, strConnectionType and intConnectionId fields, which
 * executeTableauCommand reads, so execute must run first on the same instance. When the fields
 * hold <<JETL:TAG:...>> placeholders, execute fetches the tag's rows and calls
 * executeTableauCommand once for each row. The running child process and its output reader are
 * kept in fields, so stopTableau can close them while runProcess is waiting on that process.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.TableauRestAPIUtils;
import com.alnora.etl.common.launcherJETL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

/**
 * Holds the inputs of one job and the state of the child process it runs, and shares that state
 * across execute, executeTableauCommand, runProcess and stopTableau.
 */
public class JiangETLTableau {

	String strCommand;			// Command
	String strJobName;			// Job name
	/**
	 * Key matched against JETL_T_TABLEAU.TABLEAU_ID and bound as a string parameter when execute
	 * loads the job definition.
	 */
	String strTableauId; 		// Tableau id
	/**
	 * Path of the tabcmd executable, taken from the VALUE of the JETL_U_CONFIG row whose SHDESC is
	 * 'TABCMD'. It stays null if that row is absent, and it is the first element of every tabcmd
	 * command line.
	 */
	String strTabCmd;
	/**
	 * Connection settings passed through to jUtils.getConnection, jUtils.getConnectionMap,
	 * getTagValueList and TableauRestAPIUtils.
	 */
	HashMap<String, String> mapConnection;
	/**
	 * Starts as the constructor argument and is overwritten by CONNECTION_ID from the job row.
	 * JDBC getInt gives 0 when that column is SQL NULL.
	 */
	int intConnectionId = 0; 
	Connection connSQLDestino;
	/**
	 * Shared statement handle: it first holds the config query statement and is then pointed at
	 * the prepared statement, so each close call acts on the statement in current use.
	 */
	Statement stmt;
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * Caller values that replace <<PARM1>> through <<PARM8>>. A null or empty value is skipped, so
	 * its placeholder text is left as it is.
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
	 * Child process currently being run by runProcess. It is kept in a field so that stopTableau
	 * can destroy it.
	 */
	Process proc; // Process
	Logger logger;
	/**
	 * Reader over the child's merged stdout and stderr, held here so stopTableau can close it.
	 */
	BufferedReader stdInput = null;
	/**
	 * TABLEAU_TYPE description from the job row. It picks the operation branch in
	 * executeTableauCommand through exact, case-sensitive string comparison.
	 */
	String strTableauType = "";
	/**
	 * Connection type description. Only the exact value "TABLEAU-REST-API" selects the REST path;
	 * "" (no joined connection) and every other value use tabcmd.
	 */
	String strConnectionType = "";
	/**
	 * Built at the start of execute and used afterwards for connection lookups and tag rows, so
	 * executeTableauCommand needs execute to have run first.
	 */
	JiangUtils jUtils;
	
	/**
	 * Only stores its arguments. No database access or process work happens until execute is
	 * called.
	 */
	public JiangETLTableau(String strTableauId
						  ,HashMap<String, String> mapConnection
						  ,int intConnectionId
						  ,String strJobName
						  ,String strParm1
						  ,String strParm2
						  ,String strParm3
						  ,String strParm4
						  ,String strParm5
						  ,String strParm6
						  ,String strParm7
						  ,String strParm8
						  ,Logger logger){
		
		this.strTableauId = strTableauId;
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
	 * Loads the configuration and the job row over one database connection, then closes it. It
	 * substitutes PARM and JETL_HOME placeholders, expands tags into one command run per tag row,
	 * and logs the elapsed time of the Tableau work.
	 */
	@SuppressWarnings("null")
	public void execute() throws Exception{
		
		// Get Connection Map
		jUtils = new JiangUtils(JiangETLMultiServer.mapConnection,JiangETLMultiServer.strUserName,true,JiangETLMultiServer.strHomeDir);

		// These locals default to "", so the replace and equals calls below never see null, even
		// when no job row is found.
		String strProjectName = "";
		String strObjectName = "";
		String strDirectory = "";
		String strFilename = "";
		String strObjectFilter = "";
		String strParentProjectName = "";
		String strPageLayout = "";
		String strPageSize = "";
		
		// The connection is closed when this block exits, whether it exits normally or by an
		// exception, before any Tableau command runs.
		try(Connection connSQL = jUtils.getConnection(0,this.mapConnection,JiangETLMultiServer.strHomeDir,Integer.MIN_VALUE);){
			
			// Log
			this.logger.debug("[JiangETLTableau][" + this.strJobName + "][execute] Connection Successful.");

			// Set Autocommit False
			connSQL.setAutoCommit(false);

			// Create Statement
			stmt = connSQL.createStatement();
			
			// Get parameters from JETL_U_CONFIG
			String strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'TABCMD'";
			
			// Execute SQL
			ResultSet rs = stmt.executeQuery(strSQL);
			
			// Only the first matching config row is read. With no row, strTabCmd stays null and
			// the home-dir rewrite below is skipped.
			if (rs.next()) {
				strTabCmd = rs.getString("VALUE");
				// Log
				logger.debug("[" + this.strJobName + "][execute] TABCMD - " + strTabCmd);
			}
			
			// JETL HOME DIR CORE
			if (strTabCmd != null && launcherJETL.getMapConnection().containsKey("jetl-homedir-core")) {
				// When the launcher map has a non-empty "jetl-homedir-core", every occurrence of
				// that value in the configured path is replaced by the launcher's home dir. For
				// example, core "/opt/core" with home "/srv/jetl" turns "/opt/core/bin/tabcmd"
				// into "/srv/jetl/bin/tabcmd".
				if (!launcherJETL.getMapConnection().get("jetl-homedir-core").equals("")) {
					strTabCmd = strTabCmd.replace(launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
				}
			}
			
			// Close StatMent
			rs.close();
			// Closed here because stmt is reassigned to the prepared statement below.
			stmt.close();
			
			
			// Get Tableau job definition
			strSQL = "SELECT A.TABLEAU_ID, A.TABLEAU_NAME, A.PROJECT_NAME, A.OBJECT_NAME, B.SHDESC TABLEAU_TYPE, A.CONNECTION_ID, A.DIRECTORY, A.FILENAME, A.OBJECT_FILTER,"
					+ " A.PARENT_PROJECT_NAME, A.PAGE_LAYOUT, A.PAGE_SIZE, D.SHDESC CONNECTION_TYPE"
					+ " FROM JETL_T_TABLEAU A"
					+ " INNER JOIN JETL_R_TABLEAU_TYPE B ON A.TABLEAU_TYPE_ID = B.TABLEAU_TYPE_ID"
					+ " LEFT OUTER JOIN JETL_T_CONNECTION C ON A.CONNECTION_ID = C.CONNECTION_ID"
					+ " LEFT OUTER JOIN JETL_R_CONNECTION_TYPE D ON C.CONNECTION_TYPE_ID = D.CONNECTION_TYPE_ID"
					+ " WHERE A.TABLEAU_ID = ?";
			
			// Create Statement
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			// The id is bound as a parameter rather than concatenated into the SQL text.
			pstmt.setString(1, strTableauId);
			// Pointing the shared field at pstmt lets the close call at the end of the block close
			// the prepared statement.
			stmt = pstmt;
			
			// Execute SQL
			rs = pstmt.executeQuery();
			
			// If several rows match, the last one wins. With no row, every field stays "", and
			// intConnectionId keeps its constructor value. The INNER JOIN drops a job whose type
			// id has no match in JETL_R_TABLEAU_TYPE, while the LEFT JOINs keep a job with no
			// connection row.
			while (rs.next()) {
	        	strProjectName = (rs.getString("PROJECT_NAME") == null ? "" : rs.getString("PROJECT_NAME"));
	        	strObjectName = (rs.getString("OBJECT_NAME") == null ? "" : rs.getString("OBJECT_NAME"));
	        	strTableauType = (rs.getString("TABLEAU_TYPE") == null ? "" : rs.getString("TABLEAU_TYPE"));
	        	intConnectionId = rs.getInt("CONNECTION_ID");
	        	strDirectory = (rs.getString("DIRECTORY") == null ? "" : rs.getString("DIRECTORY"));
	        	strFilename = (rs.getString("FILENAME") == null ? "" : rs.getString("FILENAME"));
	        	strObjectFilter = (rs.getString("OBJECT_FILTER")  == null ? "" : rs.getString("OBJECT_FILTER"));
	        	strParentProjectName = (rs.getString("PARENT_PROJECT_NAME") == null ? "" : rs.getString("PARENT_PROJECT_NAME"));
	        	strPageLayout = (rs.getString("PAGE_LAYOUT") == null ? "" : rs.getString("PAGE_LAYOUT"));
	        	strPageSize = (rs.getString("PAGE_SIZE") == null ? "" : rs.getString("PAGE_SIZE"));
	        	// CONNECTION_TYPE is NULL when the left joins found no connection. It then maps to
	        	// "", which later sends the job down the tabcmd path.
	        	strConnectionType = rs.getString("CONNECTION_TYPE") == null ? "" : rs.getString("CONNECTION_TYPE");
	        }

			// Close ResultSet
			rs.close();
			stmt.close();
		}
		
		// These logs show the values before any placeholder substitution.
		logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Project Name - " + strProjectName);
		logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Object Name - " + strObjectName);
		logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Tableau Type - " + strTableauType);
		
		//TAGS
		HashMap<String, String> mapParameters = new HashMap<String, String>();
		
		// Each parameter block edits the same six fields. Page layout and page size are never
		// substituted. For example, with strParm1 "SALES", the project "Proj_<<PARM1>>" becomes
		// "Proj_SALES".
		if(strParm1 != null && !strParm1.equals("")){
			strProjectName = strProjectName.replace("<<PARM1>>", strParm1);
			strObjectName = strObjectName.replace("<<PARM1>>", strParm1);
			strDirectory = strDirectory.replace("<<PARM1>>", strParm1);
			strFilename = strFilename.replace("<<PARM1>>", strParm1);
			strObjectFilter = strObjectFilter.replace("<<PARM1>>", strParm1);
			strParentProjectName = strParentProjectName.replace("<<PARM1>>", strParm1);
			mapParameters.put("PARM1", strParm1);
		}
		if(strParm2 != null && !strParm2.equals("")){
			strProjectName = strProjectName.replace("<<PARM2>>", strParm2);
			strObjectName = strObjectName.replace("<<PARM2>>", strParm2);
			strDirectory = strDirectory.replace("<<PARM2>>", strParm2);
			strFilename = strFilename.replace("<<PARM2>>", strParm2);
			strObjectFilter = strObjectFilter.replace("<<PARM2>>", strParm2);
			strParentProjectName = strParentProjectName.replace("<<PARM2>>", strParm2);
			mapParameters.put("PARM2", strParm2);
		}
		if(strParm3 != null && !strParm3.equals("")){
			strProjectName = strProjectName.replace("<<PARM3>>", strParm3);
			strObjectName = strObjectName.replace("<<PARM3>>", strParm3);
			strDirectory = strDirectory.replace("<<PARM3>>", strParm3);
			strFilename = strFilename.replace("<<PARM3>>", strParm3);
			strObjectFilter = strObjectFilter.replace("<<PARM3>>", strParm3);
			strParentProjectName = strParentProjectName.replace("<<PARM3>>", strParm3);
			mapParameters.put("PARM3", strParm3);
		}
		if(strParm4 != null && !strParm4.equals("")){
			strProjectName = strProjectName.replace("<<PARM4>>", strParm4);
			strObjectName = strObjectName.replace("<<PARM4>>", strParm4);
			strDirectory = strDirectory.replace("<<PARM4>>", strParm4);
			strFilename = strFilename.replace("<<PARM4>>", strParm4);
			strObjectFilter = strObjectFilter.replace("<<PARM4>>", strParm4);
			strParentProjectName = strParentProjectName.replace("<<PARM4>>", strParm4);
			mapParameters.put("PARM4", strParm4);
		}
		if(strParm5 != null && !strParm5.equals("")){
			strProjectName = strProjectName.replace("<<PARM5>>", strParm5);
			strObjectName = strObjectName.replace("<<PARM5>>", strParm5);
			strDirectory = strDirectory.replace("<<PARM5>>", strParm5);
			strFilename = strFilename.replace("<<PARM5>>", strParm5);
			strObjectFilter = strObjectFilter.replace("<<PARM5>>", strParm5);
			strParentProjectName = strParentProjectName.replace("<<PARM5>>", strParm5);
			mapParameters.put("PARM5", strParm5);
		}
		if(strParm6 != null && !strParm6.equals("")){
			strProjectName = strProjectName.replace("<<PARM6>>", strParm6);
			strObjectName = strObjectName.replace("<<PARM6>>", strParm6);
			strDirectory = strDirectory.replace("<<PARM6>>", strParm6);
			strFilename = strFilename.replace("<<PARM6>>", strParm6);
			strObjectFilter = strObjectFilter.replace("<<PARM6>>", strParm6);
			strParentProjectName = strParentProjectName.replace("<<PARM6>>", strParm6);
			mapParameters.put("PARM6", strParm6);
		}
		if(strParm7 != null && !strParm7.equals("")){
			strProjectName = strProjectName.replace("<<PARM7>>", strParm7);
			strObjectName = strObjectName.replace("<<PARM7>>", strParm7);
			strDirectory = strDirectory.replace("<<PARM7>>", strParm7);
			strFilename = strFilename.replace("<<PARM7>>", strParm7);
			strObjectFilter = strObjectFilter.replace("<<PARM7>>", strParm7);
			strParentProjectName = strParentProjectName.replace("<<PARM7>>", strParm7);
			mapParameters.put("PARM7", strParm7);
		}
		if(strParm8 != null && !strParm8.equals("")){
			strProjectName = strProjectName.replace("<<PARM8>>", strParm8);
			strObjectName = strObjectName.replace("<<PARM8>>", strParm8);
			strDirectory = strDirectory.replace("<<PARM8>>", strParm8);
			strFilename = strFilename.replace("<<PARM8>>", strParm8);
			strObjectFilter = strObjectFilter.replace("<<PARM8>>", strParm8);
			strParentProjectName = strParentProjectName.replace("<<PARM8>>", strParm8);
			mapParameters.put("PARM8", strParm8);
		}
		
		// Replace JETL_HOME
		strProjectName = strProjectName.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strObjectName = strObjectName.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strDirectory = strDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strFilename = strFilename.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strObjectFilter = strObjectFilter.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strParentProjectName = strParentProjectName.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		
		// Tag text between "<<JETL:TAG:" and ">>", split into a name (used to fetch rows) and an
		// attribute (used as the key in each row).
		String strTag = "";
		String strTagName = "";
		String strTagAttribute = "";
		
		// Snapshots of the fields after PARM and JETL_HOME substitution. Each tag row restarts
		// from these, so values from one row never leak into the next.
		String strProjectNameOrig = strProjectName;
		String strObjectNameOrig = strObjectName;
		String strDirectoryOrig = strDirectory;
		String strFilenameOrig = strFilename;
		String strObjectFilterOrig = strObjectFilter;
		String strParentProjectNameOrig = strParentProjectName;
		
		// Start timer
		startTime = System.currentTimeMillis();
		
		// The tag branch runs when any of the six fields holds a tag placeholder. Otherwise the
		// command runs once with the fields as they are.
		if( strProjectNameOrig.indexOf("<<JETL:TAG:") > -1 || 
			strObjectNameOrig.indexOf("<<JETL:TAG:") > -1 ||
			strDirectoryOrig.indexOf("<<JETL:TAG:") > -1 ||
			strFilenameOrig.indexOf("<<JETL:TAG:") > -1 ||
			strObjectFilterOrig.indexOf("<<JETL:TAG:") > -1 ||
			strParentProjectNameOrig.indexOf("<<JETL:TAG:") > -1) {
			
			// Takes the first tag found, checking fields in the order project, object, directory,
			// filename, filter, parent. The offset 11 is the length of "<<JETL:TAG:". For example,
			// "X_<<JETL:TAG:REGION:CODE>>" gives strTag "REGION:CODE". Only this first tag's name
			// decides which rows are fetched.
			if (strProjectName.indexOf("<<JETL:TAG:") > -1)
				strTag = strProjectName.substring(strProjectName.indexOf("<<JETL:TAG:") + 11, strProjectName.indexOf(">>", strProjectName.indexOf("<<JETL:TAG:") + 11));
	         else if (strObjectName.indexOf("<<JETL:TAG:") > -1)
	         	strTag = strObjectName.substring(strObjectName.indexOf("<<JETL:TAG:") + 11, strObjectName.indexOf(">>", strObjectName.indexOf("<<JETL:TAG:") + 11));
			else if (strDirectory.indexOf("<<JETL:TAG:") > -1)
				strTag = strDirectory.substring(strDirectory.indexOf("<<JETL:TAG:") + 11, strDirectory.indexOf(">>", strDirectory.indexOf("<<JETL:TAG:") + 11));
	         else if (strFilename.indexOf("<<JETL:TAG:") > -1)
	         	strTag = strFilename.substring(strFilename.indexOf("<<JETL:TAG:") + 11, strFilename.indexOf(">>", strFilename.indexOf("<<JETL:TAG:") + 11));
			else if (strObjectFilter.indexOf("<<JETL:TAG:") > -1)
				strTag = strObjectFilter.substring(strObjectFilter.indexOf("<<JETL:TAG:") + 11, strObjectFilter.indexOf(">>", strObjectFilter.indexOf("<<JETL:TAG:") + 11));
	         else if (strParentProjectName.indexOf("<<JETL:TAG:") > -1)
	         	strTag = strParentProjectName.substring(strParentProjectName.indexOf("<<JETL:TAG:") + 11, strParentProjectName.indexOf(">>", strParentProjectName.indexOf("<<JETL:TAG:") + 11));
			
			// Splits at the first colon: "REGION:CODE" gives name "REGION" and attribute "CODE",
			// while plain "REGION" sets both name and attribute to "REGION".
			if (strTag.indexOf(":") > -1) {
				strTagName = strTag.substring(0, strTag.indexOf(":"));
				strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
			} else {
				strTagName = strTag;
				strTagAttribute = strTag;
			}	
			
			// Get TAGS Value List
			ArrayList<HashMap<String, String>> arrTagValue = jUtils.getTagValueList(strTagName, mapParameters, this.mapConnection,  this.logger);
			
			// Each normal tag row produces one full command run with its own substituted values.
			for (HashMap<String, String> item : arrTagValue) {	
				// A not-found marker aborts the whole job with an exception that carries the tag
				// text from the marker.
				if (item.containsKey("<<TAG_NAO_ENCONTRADA>>")) 
					throw new Exception("A Tag " + item.get("<<TAG_NAO_ENCONTRADA>>") + " nao foi encontrada !!!");
				else if (item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) {
					this.logger.info("The Job will not run because the TAG doesn't return records.");
					break;
				} else {
					
					// Get code before TAG Replace
					strProjectName = strProjectNameOrig;
					strObjectName = strObjectNameOrig;
					strDirectory = strDirectoryOrig;
					strFilename = strFilenameOrig;
					strObjectFilter = strObjectFilterOrig;
					strParentProjectName = strParentProjectNameOrig;
					
					// Each pass finds one tag string and replaces all its occurrences in all six
					// fields, looping until no tag remains. Every tag reads its attribute from the
					// current row, and a missing attribute becomes "". For example, with row
					// {CODE=NE}, "Sales_<<JETL:TAG:REGION:CODE>>" becomes "Sales_NE".
					while (strProjectName.indexOf("<<JETL:TAG:") > -1 || 
						strObjectName.indexOf("<<JETL:TAG:") > -1 ||
						strDirectory.indexOf("<<JETL:TAG:") > -1 ||
						strFilename.indexOf("<<JETL:TAG:") > -1 ||
						strObjectFilter.indexOf("<<JETL:TAG:") > -1 ||
						strParentProjectName.indexOf("<<JETL:TAG:") > -1){
						
						if (strProjectName.indexOf("<<JETL:TAG:") > -1)
							strTag = strProjectName.substring(strProjectName.indexOf("<<JETL:TAG:") + 11, strProjectName.indexOf(">>", strProjectName.indexOf("<<JETL:TAG:") + 11));
				         else if (strObjectName.indexOf("<<JETL:TAG:") > -1)
				         	strTag = strObjectName.substring(strObjectName.indexOf("<<JETL:TAG:") + 11, strObjectName.indexOf(">>", strObjectName.indexOf("<<JETL:TAG:") + 11));
						else if (strDirectory.indexOf("<<JETL:TAG:") > -1)
							strTag = strDirectory.substring(strDirectory.indexOf("<<JETL:TAG:") + 11, strDirectory.indexOf(">>", strDirectory.indexOf("<<JETL:TAG:") + 11));
				         else if (strFilename.indexOf("<<JETL:TAG:") > -1)
				         	strTag = strFilename.substring(strFilename.indexOf("<<JETL:TAG:") + 11, strFilename.indexOf(">>", strFilename.indexOf("<<JETL:TAG:") + 11));
						else if (strObjectFilter.indexOf("<<JETL:TAG:") > -1)
							strTag = strObjectFilter.substring(strObjectFilter.indexOf("<<JETL:TAG:") + 11, strObjectFilter.indexOf(">>", strObjectFilter.indexOf("<<JETL:TAG:") + 11));
				         else if (strParentProjectName.indexOf("<<JETL:TAG:") > -1)
				         	strTag = strParentProjectName.substring(strParentProjectName.indexOf("<<JETL:TAG:") + 11, strParentProjectName.indexOf(">>", strParentProjectName.indexOf("<<JETL:TAG:") + 11));
						
						if (strTag.indexOf(":") > -1) {
							strTagName = strTag.substring(0, strTag.indexOf(":"));
							strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
						} else {
							strTagName = strTag;
							strTagAttribute = strTag;
						}
						
						strProjectName = strProjectName.replace("<<JETL:TAG:" + strTag + ">>",  item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strObjectName = strObjectName.replace("<<JETL:TAG:" + strTag + ">>",  item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strDirectory = strDirectory.replace("<<JETL:TAG:" + strTag + ">>",  item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strFilename = strFilename.replace("<<JETL:TAG:" + strTag + ">>",  item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strObjectFilter = strObjectFilter.replace("<<JETL:TAG:" + strTag + ">>",  item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strParentProjectName = strParentProjectName.replace("<<JETL:TAG:" + strTag + ">>",  item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
	                }	         
					
					// Runs once all tags for this row are resolved. An exception here ends the row
					// loop and propagates out of execute.
					executeTableauCommand(strProjectName, strObjectName, strDirectory, strFilename, 
						strObjectFilter, strParentProjectName, strPageLayout, strPageSize);
				}	
			}	
		} else 
			executeTableauCommand(strProjectName, strObjectName, strDirectory, strFilename, 
				strObjectFilter, strParentProjectName, strPageLayout, strPageSize);
				
		// Log
		endTime = System.currentTimeMillis();
		// Elapsed milliseconds from the timer start, formatted by JiangUtilsV2 for the log line.
		elapsed = endTime - startTime;
		logger.info("[JiangETLTableau][" + this.strJobName + "][execute] Command was executed in " + JiangUtilsV2.formatDuration(elapsed) + ".");
		
		logger = null;
	}
	
	/**
	 * Runs one operation using the resolved field values and the instance fields set by execute.
	 * It reads the connection map for intConnectionId, then chooses REST or tabcmd by
	 * strConnectionType and the operation by strTableauType. A type matching no branch does
	 * nothing and raises no error.
	 */
	public void executeTableauCommand(String strProjectName, String strObjectName, String strDirectory, String strFilename, 
		String strObjectFilter, String strParentProjectName, String strPageLayout, String strPageSize) throws Exception{
		
		// Get Connection Information 
		HashMap<String, String> mapConnectionTmp = jUtils.getConnectionMap(intConnectionId, this.mapConnection,JiangETLMultiServer.strHomeDir);
		
		// Is the Connection Active ?
		if (mapConnectionTmp.get("fg-atv") != null && mapConnectionTmp.get("fg-atv").equals("N")) {
			// Only an explicit "N" in "fg-atv" counts as disabled, so a missing flag is treated as
			// active. With the bypass setting on, the method returns quietly; otherwise the job
			// fails.
			if (jUtils.getBypassJobDisabledConnection()) {
				// Log
				this.logger.debug("[JiangETLTableau][" + this.strJobName + "][execute] - The job will not run because the connection is disabled. The condition will be delivered because the \"BYPASS_JOB_DISABLED_CONNECTION\" is enabled.");
				
				return;
			}
			else {
				throw new Exception("Connection disabled.");
			}
		}
		
		// Filled only on the tabcmd path, from the connection's "string-conexao" value.
		String strTableauServerName = "";
		String strTableauSiteName = "";
		
		// Only an exact "TABLEAU-REST-API" type uses the REST client.
		if (strConnectionType != null && !strConnectionType.equals("") && strConnectionType.equals("TABLEAU-REST-API")) {
			// The API version is loaded and the sign-in done before any lookup. This happens on
			// every call, so each tag row signs in again.
			TableauRestAPIUtils tableauRestAPIUtils = new TableauRestAPIUtils(this.logger, this.mapConnection, JiangETLMultiServer.strUserName, JiangETLMultiServer.strHomeDir);
			
			// Load API Version
			tableauRestAPIUtils.loadAPIVersion(intConnectionId);
			
			// SignIn
			tableauRestAPIUtils.signIn(intConnectionId);

			// The REST path handles five of the types. "EXECUTAR AGENDA" and "ATUALIZAR PARAMETRO"
			// exist only in the tabcmd branch and do nothing here.
			if(strTableauType.equals("REFRESH EXTRACAO")){
				// Get DataSource ID 
				String strDataSourceID = tableauRestAPIUtils.getDataSourceID(strObjectName, strProjectName, strParentProjectName);
				
				// Refresh Data
				boolean blnResultRefresh = tableauRestAPIUtils.refreshExtractNow(strDataSourceID);
				
				// Log
				logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Rest-API Result - " + blnResultRefresh);
				
			}else if(strTableauType.equals("REFRESH WORKBOOK")){
				// Get Work Book ID 
				String strWorkbookID = tableauRestAPIUtils.getWorkbookID(strProjectName, strObjectName);
				
				// Refresh Data
				boolean blnResultRefresh = tableauRestAPIUtils.refreshWorkbookNow(strWorkbookID);
				
				// Log
				logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Rest-API Result - " + blnResultRefresh);
				
			}else if(strTableauType.equals("EXPORT VIEW TO PDF")){
				
				// The output path is the directory plus "/" (unless it already ends with "/"),
				// followed by the filename with one leading "/" or "\" removed. For example,
				// "/data/out" and "\report.pdf" give "/data/out/report.pdf".
				tableauRestAPIUtils.getViewPDF(strProjectName,
											 strObjectName,
											 strDirectory + (strDirectory.endsWith("/") ? "" : "/") + (strFilename.startsWith("\\") || strFilename.startsWith("/") ? strFilename.substring(1) : strFilename),
											 strObjectFilter,
											 strParentProjectName,
											 strPageLayout,
											 strPageSize);
				
				// Log
				logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Rest-API Result - OK");
				
			}else if(strTableauType.equals("EXPORT WORKBOOK TO PDF")){
				
				// Same path rule as the view export. The workbook PDF is requested with the
				// filter, parent project and page options.
				tableauRestAPIUtils.getWorkbookPDF(strProjectName,
												 strObjectName,
												 strDirectory + (strDirectory.endsWith("/") ? "" : "/") + (strFilename.startsWith("\\") || strFilename.startsWith("/") ? strFilename.substring(1) : strFilename),
												 strObjectFilter,
												 strParentProjectName,
												 strPageLayout,
												 strPageSize);
				
				// Log
				logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Rest-API Result - OK");
				
			}else if(strTableauType.equals("EXPORT VIEW TO PNG")){
				
				// PNG export passes only the project, view name and output path; the filter and
				// page settings are not used.
				tableauRestAPIUtils.getViewPNG(strProjectName,
											 strObjectName,
											 strDirectory + (strDirectory.endsWith("/") ? "" : "/") + (strFilename.startsWith("\\") || strFilename.startsWith("/") ? strFilename.substring(1) : strFilename));
				
				// Log
				logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Rest-API Result - OK");
			
			} else if(strTableauType.equals("EXPORT VIEW TO CSV")){
				
				// CSV export passes the filter and parent project but no page settings.
				tableauRestAPIUtils.getViewCSV(strProjectName,
											 strObjectName,
											 strDirectory + (strDirectory.endsWith("/") ? "" : "/") + (strFilename.startsWith("\\") || strFilename.startsWith("/") ? strFilename.substring(1) : strFilename),
											 strObjectFilter,
											 strParentProjectName);
				
				// Log
				logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Rest-API Result - OK");
				
			}
		} else {
			// "string-conexao" is split on a literal "||": the first part is the server, and the
			// second, if present, is the site, otherwise "". The site is then URL form-encoded, so
			// "srv01||My Site" gives server "srv01" and site "My+Site".
			strTableauServerName = mapConnectionTmp.get("string-conexao").split("\\|\\|")[0].toString();
			strTableauSiteName = mapConnectionTmp.get("string-conexao").split("\\|\\|").length < 2 ? "" : mapConnectionTmp.get("string-conexao").split("\\|\\|")[1].toString();
			
			// Encode Site Name
			strTableauSiteName = URLEncoder.encode(strTableauSiteName);
			
			// A log-only copy of the command with the password replaced by an equal number of
			// asterisks. String.format("%5s", "") yields five spaces, which become "*****" for a
			// five-character value.
			String strCommandWithoutPassword = "";
			
			// Arguments go to ProcessBuilder as separate list elements, so values with spaces need
			// no quoting. The quotes appear only in the logged copy. The parent project path is
			// added only when it is non-empty.
			if(strTableauType.equals("REFRESH EXTRACAO")){
				ArrayList<String> arrCommand = new ArrayList<String>(Arrays.asList(strTabCmd, "refreshextracts"));
				if (!strParentProjectName.equals(""))
					arrCommand.addAll(Arrays.asList("--parent-project-path", strParentProjectName));
				arrCommand.addAll(Arrays.asList("--project", strProjectName, "--datasource", strObjectName, "--username", String.valueOf(mapConnectionTmp.get("usuario")), "--password", 
					mapConnectionTmp.get("senha"), "--server", strTableauServerName, "--site", strTableauSiteName, "--timeout", "9999", "--synchronous", "--no-certcheck"));
				
				// The parts are assembled in the same order as arrCommand, so the log mirrors the
				// real call apart from the masked password.
				strCommandWithoutPassword = "\"" + strTabCmd + "\" refreshextracts " + (strParentProjectName.equals("") ? "" : "--parent-project-path \"" + strParentProjectName + "\" ") + 
					"--project \"" + strProjectName + "\" --datasource \"" + strObjectName + "\" --username \"" + mapConnectionTmp.get("usuario") + "\" --password \"" + 
					String.format("%" + mapConnectionTmp.get("senha").length() + "s", "").replace(' ', '*') + "\" --server \"" + strTableauServerName + "\" --site \"" + strTableauSiteName + "\" --timeout 9999 --synchronous --no-certcheck ";
				
				// Log
				logger.debug("[JiangETLTableau][" + this.strJobName + "][execute] - Command - " + strCommandWithoutPassword);
				
				// Blocks until tabcmd exits and throws if its exit code is non-zero.
				startTableau(arrCommand);
			}else if(strTableauType.equals("EXECUTAR AGENDA")){
				
				// The object name is passed as the schedule name to runschedule. No project,
				// timeout or synchronous flag is sent.
				ArrayList<String> arrCommand = new ArrayList<String>(Arrays.asList(strTabCmd, "runschedule", strObjectName, 
					"--username", String.valueOf(mapConnectionTmp.get("usuario")), "--password", mapConnectionTmp.get("senha"), 
					"--server", strTableauServerName, "--site", strTableauSiteName, "--no-certcheck"));
				
				strCommandWithoutPassword = "\"" + strTabCmd + "\" runschedule \"" + strObjectName + 
						"\" --username \"" + mapConnectionTmp.get("usuario") + "\" --password \"" + String.format("%" + mapConnectionTmp.get("senha").length() + "s", "").replace(' ', '*') + 
						"\" --server \"" + strTableauServerName + "\" --site \"" + strTableauSiteName + "\" --no-certcheck ";
				// Log
				logger.debug("[JiangETLTableau][" + this.strJobName + "][execute] - Command - " + strCommandWithoutPassword);
				
				startTableau(arrCommand);
			}else if(strTableauType.equals("ATUALIZAR PARAMETRO")){
				
				// A temp folder is named after the job. Any existing copy is deleted first so
				// files from an earlier run cannot be picked up.
				String strTableauTmp = JiangETLMultiServer.strTmpDir + "/" + strJobName;
				
				File dirTableauTmp = new File(strTableauTmp);
				
				if(dirTableauTmp.exists())
					JiangUtils.removeDirectory(dirTableauTmp);
				
				// Create TMP Directory
				dirTableauTmp.mkdirs();
				
				// For this type the object name has the form "workbook||name=value;name=value".
				// The first part is the workbook name.
				String strWorkbookName = strObjectName.split("\\|\\|")[0].toString();
				
				// Remove all characters not accepted in Tableau
				strWorkbookName = strWorkbookName.replaceAll("[^\\w^\\-^\\_ ]", ""); 
				strWorkbookName = strWorkbookName.replace(" ", "").replace("(", "").replace(")", "");
				strWorkbookName = URLEncoder.encode(strWorkbookName);
				
				// The object name must contain "||"; otherwise the split has no second element and
				// this line throws.
				String strParametersName = strObjectName.split("\\|\\|")[1].toString();
				
				// Site Name was already encoded above
				
				ArrayList<String> arrCommand = new ArrayList<String>(Arrays.asList(strTabCmd, "get", "/workbooks/" + strWorkbookName + ".twb", "-f", strTableauTmp + "/" + strWorkbookName + 
					".twb", "--username", String.valueOf(mapConnectionTmp.get("usuario")), "--password", mapConnectionTmp.get("senha"), "--server", 
					strTableauServerName, "--site", strTableauSiteName, "--no-certcheck"));
				
				strCommandWithoutPassword = "\"" + strTabCmd + "\" get \"/workbooks/" + strWorkbookName + ".twb\" -f \"" + strTableauTmp + "/" + strWorkbookName + 
						".twb\" --username \"" + mapConnectionTmp.get("usuario") + "\" --password \"" + 
						String.format("%" + mapConnectionTmp.get("senha").length() + "s", "").replace(' ', '*')+ 
						"\" --server \"" + strTableauServerName + "\" --site \"" + strTableauSiteName + "\" --no-certcheck";
				
				// Log
				logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Command - " + strCommandWithoutPassword);
				
				// The download must finish before the file is inspected below.
				startTableau(arrCommand);
				
				// Check if the file is zipped
				ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(strTableauTmp + "/" + strWorkbookName + ".twb"));
		        // ZipInputStream returns a first entry only if the file is a zip archive. A
		        // packaged workbook arrives that way, so it is renamed to .twbx.
		        boolean isZipped = zipInputStream.getNextEntry() != null;
		        zipInputStream.close();
		        zipInputStream = null;
				
				String strExtension = "";
				
				// If the file is zipped, the exension will be changed to twbx
				if(isZipped){
					File oldfile = new File(strTableauTmp + "/" + strWorkbookName + ".twb");
					File newfile = new File(strTableauTmp + "/" + strWorkbookName + ".twbx");
			    	 
			    	oldfile.renameTo(newfile);
			    	
			    	// strExtension names the file for both the parameter edits and the publish
			    	// step.
			    	strExtension = ".twbx";
				}else{
					strExtension = ".twb";
				}

				// Entries are split on ";". Within each entry only the first "=" separates name
				// from value, so "Filter=a=b" gives name "Filter" and value "a=b". An entry with
				// no "=" throws.
				String[] arrTableauParameters = strParametersName.split(";");
				String strTableauParameterNameTmp = "";
				String strTableauParameterValueTmp = "";
				
				for(String strTableauParameter : arrTableauParameters){
					strTableauParameterNameTmp = strTableauParameter.split("=")[0];
					strTableauParameterValueTmp = strTableauParameter.split("=", 2)[1];
					
					// Starts a separate Java process running tableauEdit.jar with the workbook
					// path, parameter name and value. The processes run one after another, and
					// each finishes before the next begins.
					arrCommand = new ArrayList<String>(Arrays.asList(JiangETLMultiServer.strJREDir + "/bin/java", "-jar", "-Dfile.encoding=Cp1252", "-jar", JiangETLMultiServer.strLibDir + "/tableauEdit.jar", 
						strTableauTmp + "/" + strWorkbookName + strExtension, strTableauParameterNameTmp, strTableauParameterValueTmp));
					
					strCommandWithoutPassword = JiangETLMultiServer.strJREDir + "/bin/java -jar -Dfile.encoding=Cp1252 -jar \"" + JiangETLMultiServer.strLibDir + "/tableauEdit.jar\" " + 
							"\"" + strTableauTmp + "/" + strWorkbookName + strExtension + "\" \"" + strTableauParameterNameTmp + "\" \"" + strTableauParameterValueTmp + "\"";
					
					// Log
					logger.debug("[JiangETLTableau][" + this.strJobName + "][execute] - Command - " + strCommandWithoutPassword);
					
					startTableau(arrCommand);
				}
				
				// Publishes under the unsanitized workbook name from the object name, with -o and
				// --tabbed, into the given project and optional parent path.
				arrCommand = new ArrayList<String>(Arrays.asList(strTabCmd, "publish", strTableauTmp + "/" + strWorkbookName + strExtension, "-n", strObjectName.split("\\|\\|")[0].toString(), "--tabbed"));
				if (!strParentProjectName.equals(""))
					arrCommand.addAll(Arrays.asList("--parent-project-path", strParentProjectName));
				arrCommand.addAll(Arrays.asList("--project", strProjectName, "-o", "--username", String.valueOf(mapConnectionTmp.get("usuario")), "--password", 
					mapConnectionTmp.get("senha"), "--server", strTableauServerName, "--site", strTableauSiteName, "--no-certcheck"));
				
				strCommandWithoutPassword = "\"" + strTabCmd + "\" publish \"" + strTableauTmp + "/" + strWorkbookName + strExtension + "\" -n \"" +  strObjectName.split("\\|\\|")[0].toString() + "\" --tabbed " + 
						(strParentProjectName.equals("") ? "" : "--parent-project-path \"" + strParentProjectName + "\" ") + "--project \"" + strProjectName + "\" -o --username \"" + mapConnectionTmp.get("usuario") + "\" --password \"" + 
						String.format("%" + mapConnectionTmp.get("senha").length() + "s", "").replace(' ', '*') + "\" --server \"" + strTableauServerName + "\" --site \"" + strTableauSiteName + "\" --no-certcheck";
				
				// Log
				logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Command - " + strCommandWithoutPassword);
				
				startTableau(arrCommand);
				
				// The temp folder is removed only after publish succeeds. After a failure it
				// remains until the next run clears it.
				JiangUtils.removeDirectory(dirTableauTmp);
			}else if(strTableauType.equals("REFRESH WORKBOOK")){
				
				// Same as the data source refresh, but it targets the object as a workbook.
				ArrayList<String> arrCommand = new ArrayList<String>(Arrays.asList(strTabCmd, "refreshextracts"));
				if (!strParentProjectName.equals(""))
					arrCommand.addAll(Arrays.asList("--parent-project-path", strParentProjectName));
				arrCommand.addAll(Arrays.asList("--project", strProjectName, "--workbook", strObjectName, "--username", String.valueOf(mapConnectionTmp.get("usuario")), "--password", 
					mapConnectionTmp.get("senha"), "--server", strTableauServerName, "--site", strTableauSiteName, "--timeout", "9999", "--synchronous", "--no-certcheck"));
				
				strCommandWithoutPassword = "\"" + strTabCmd + "\" refreshextracts " + (strParentProjectName.equals("") ? "" : "--parent-project-path \"" + strParentProjectName + "\" ") + 
						"--project \"" + strProjectName + "\" --workbook \"" + strObjectName + "\" --username \"" + mapConnectionTmp.get("usuario") + "\" --password \"" + 
						String.format("%" + mapConnectionTmp.get("senha").length() + "s", "").replace(' ', '*') + "\" --server \"" + strTableauServerName + "\" --site \"" + strTableauSiteName + "\" --timeout 9999 --synchronous --no-certcheck ";
				
				// Log
				logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Command - " + strCommandWithoutPassword);
				
				startTableau(arrCommand);
			}else if(strTableauType.equals("EXPORT VIEW TO PDF")){
				
				// Builds the view URL with spaces removed. "?:refresh=yes" is added only when the
				// name has no "?", and the filter is appended after "&". For example,
				// "Sales/Overview" with filter "Region=North" gives
				// "Sales/Overview?:refresh=yes&Region=North".
				ArrayList<String> arrCommand = new ArrayList<String>(Arrays.asList(strTabCmd, "export", strObjectName.replace(" ", "") + (strObjectName.indexOf("?") == -1 ? "?:refresh=yes" : "") + (strObjectFilter.equals("") ? "" : "&" + strObjectFilter), "--pdf"));
				// Page layout and page size are added only when non-empty.
				if (!strPageLayout.equals(""))
					arrCommand.addAll(Arrays.asList("--pagelayout", strPageLayout));
				if (!strPageSize.equals(""))
					arrCommand.addAll(Arrays.asList("--pagesize", strPageSize));
				// The output file uses the same directory and filename joining rule as the REST
				// branch.
				arrCommand.addAll(Arrays.asList("-f", strDirectory + (strDirectory.endsWith("/") ? "" : "/") + (strFilename.startsWith("\\") || strFilename.startsWith("/") ? strFilename.substring(1) : strFilename), "--username", 
					String.valueOf(mapConnectionTmp.get("usuario")), "--password", mapConnectionTmp.get("senha"), "--server", strTableauServerName, "--site", strTableauSiteName, "--timeout", "9999", "--no-certcheck"));
				
				strCommandWithoutPassword = "\"" + strTabCmd + "\" export \"" + strObjectName.replace(" ", "") + (strObjectName.indexOf("?") == -1 ? "?:refresh=yes" : "") + (strObjectFilter.equals("") ? "" : "&" + strObjectFilter) + "\" --pdf" + 
						(strPageLayout.equals("") ? "" : " --pagelayout " + strPageLayout) + (strPageSize.equals("") ? "" : " --pagesize " + strPageSize) + 
						" -f \"" + strDirectory + (strDirectory.endsWith("/") ? "" : "/") + (strFilename.startsWith("\\") || strFilename.startsWith("/") ? strFilename.substring(1) : strFilename) + "\" --username \"" + 
						mapConnectionTmp.get("usuario") + "\" --password \"" + String.format("%" + mapConnectionTmp.get("senha").length() + "s", "").replace(' ', '*') + 
						"\" --server \"" + strTableauServerName + "\" --site \"" + strTableauSiteName + "\" --timeout 9999 --no-certcheck ";
				
				// Log
				logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Command - " + strCommandWithoutPassword);
				
				startTableau(arrCommand);
			}else if(strTableauType.equals("EXPORT WORKBOOK TO PDF")){
				
				// Identical to the view PDF export except for --fullpdf, which exports the whole
				// workbook.
				ArrayList<String> arrCommand = new ArrayList<String>(Arrays.asList(strTabCmd, "export", strObjectName.replace(" ", "") + (strObjectName.indexOf("?") == -1 ? "?:refresh=yes" : "") + (strObjectFilter.equals("") ? "" : "&" + strObjectFilter), "--fullpdf"));
				if (!strPageLayout.equals(""))
					arrCommand.addAll(Arrays.asList("--pagelayout", strPageLayout));
				if (!strPageSize.equals(""))
					arrCommand.addAll(Arrays.asList("--pagesize", strPageSize));
				arrCommand.addAll(Arrays.asList("-f", strDirectory + (strDirectory.endsWith("/") ? "" : "/") + (strFilename.startsWith("\\") || strFilename.startsWith("/") ? strFilename.substring(1) : strFilename), "--username", 
					String.valueOf(mapConnectionTmp.get("usuario")), "--password", mapConnectionTmp.get("senha"), "--server", strTableauServerName, "--site", strTableauSiteName, "--timeout", "9999", "--no-certcheck"));
				
				strCommandWithoutPassword = "\"" + strTabCmd + "\" export \"" + strObjectName.replace(" ", "") + (strObjectName.indexOf("?") == -1 ? "?:refresh=yes" : "") + (strObjectFilter.equals("") ? "" : "&" + strObjectFilter) + "\" --fullpdf" + 
						(strPageLayout.equals("") ? "" : " --pagelayout " + strPageLayout) + (strPageSize.equals("") ? "" : " --pagesize " + strPageSize) + 
						" -f \"" + strDirectory + (strDirectory.endsWith("/") ? "" : "/") + (strFilename.startsWith("\\") || strFilename.startsWith("/") ? strFilename.substring(1) : strFilename) + "\" --username \"" + 
						mapConnectionTmp.get("usuario") + "\" --password \"" + String.format("%" + mapConnectionTmp.get("senha").length() + "s", "").replace(' ', '*') + 
						"\" --server \"" + strTableauServerName + "\" --site \"" + strTableauSiteName + "\" --timeout 9999 --no-certcheck ";
				
				// Log
				logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Command - " + strCommandWithoutPassword);
				
				startTableau(arrCommand);
			}else if(strTableauType.equals("EXPORT VIEW TO PNG")){
				
				// The PNG export takes no page layout or page size options.
				ArrayList<String> arrCommand = new ArrayList<String>(Arrays.asList(strTabCmd, "export", strObjectName.replace(" ", "") + (strObjectName.indexOf("?") == -1 ? "?:refresh=yes" : "") + (strObjectFilter.equals("") ? "" : "&" + strObjectFilter), "--png", 
					"-f", strDirectory + (strDirectory.endsWith("/") ? "" : "/") + (strFilename.startsWith("\\") || strFilename.startsWith("/") ? strFilename.substring(1) : strFilename), "--username", 
					String.valueOf(mapConnectionTmp.get("usuario")), "--password", mapConnectionTmp.get("senha"), "--server", strTableauServerName, "--site", strTableauSiteName, "--timeout", "9999", "--no-certcheck"));
				
				strCommandWithoutPassword = "\"" + strTabCmd + "\" export \"" + strObjectName.replace(" ", "") + (strObjectName.indexOf("?") == -1 ? "?:refresh=yes" : "") + (strObjectFilter.equals("") ? "" : "&" + strObjectFilter) + "\" --png" + 
						" -f \"" + strDirectory + (strDirectory.endsWith("/") ? "" : "/") + (strFilename.startsWith("\\") || strFilename.startsWith("/") ? strFilename.substring(1) : strFilename) + "\" --username \"" + 
						mapConnectionTmp.get("usuario") + "\" --password \"" + String.format("%" + mapConnectionTmp.get("senha").length() + "s", "").replace(' ', '*') + 
						"\" --server \"" + strTableauServerName + "\" --site \"" + strTableauSiteName + "\" --timeout 9999 --no-certcheck ";
				
				// Log
				logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Command - " + strCommandWithoutPassword);
				
				startTableau(arrCommand);
			}else if(strTableauType.equals("EXPORT VIEW TO CSV")){
				
				// The CSV export is built like the PNG one, with --csv as the format flag.
				ArrayList<String> arrCommand = new ArrayList<String>(Arrays.asList(strTabCmd, "export", strObjectName.replace(" ", "") + (strObjectName.indexOf("?") == -1 ? "?:refresh=yes" : "") + (strObjectFilter.equals("") ? "" : "&" + strObjectFilter), "--csv", 
					"-f", strDirectory + (strDirectory.endsWith("/") ? "" : "/") + (strFilename.startsWith("\\") || strFilename.startsWith("/") ? strFilename.substring(1) : strFilename), "--username", 
					String.valueOf(mapConnectionTmp.get("usuario")), "--password", mapConnectionTmp.get("senha"), "--server", strTableauServerName, "--site", strTableauSiteName, "--timeout", "9999", "--no-certcheck"));
				
				strCommandWithoutPassword = "\"" + strTabCmd + "\" export \"" + strObjectName.replace(" ", "") + (strObjectName.indexOf("?") == -1 ? "?:refresh=yes" : "") + (strObjectFilter.equals("") ? "" : "&" + strObjectFilter) + "\" --csv" + 
						" -f \"" + strDirectory + (strDirectory.endsWith("/") ? "" : "/") + (strFilename.startsWith("\\") || strFilename.startsWith("/") ? strFilename.substring(1) : strFilename) + "\" --username \"" 
						+ mapConnectionTmp.get("usuario") + "\" --password \"" + String.format("%" + mapConnectionTmp.get("senha").length() + "s", "").replace(' ', '*') + "\" --server \"" + strTableauServerName + "\" --site \"" + strTableauSiteName + "\" --timeout 9999 --no-certcheck ";
				
				// Log
				logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - Command - " + strCommandWithoutPassword);
				
				startTableau(arrCommand);
			}
		}
	}
	
	/**
	 * Releases the reader and child process held in the fields, if any, and clears both fields.
	 * Errors from close or destroy are ignored.
	 */
	public void stopTableau(){

		try {
			
			// Close Standard Input
			if (stdInput != null) {
				try { stdInput.close(); stdInput = null; } catch (IOException e) {}
			}
		
			// Destroy Process
			if (proc != null) {
				try { proc.destroy(); proc = null; } catch (Exception e) {}
			}
		} catch (Exception ex) {
			logger.error("[JiangETLTableau][" + this.strJobName + "][stopShell] Error - " + ex.toString());
		}
	}
	
	/**
	 * Runs a single command string through a shell: cmd.exe /c when os.name contains "windows"
	 * (any case), otherwise bash -c. Here the shell parses the string, so the caller must quote
	 * it.
	 */
	public void startTableau(String strCommand) throws Exception{
		
		// Log
		logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - " + System.getProperty("os.name"));
		
		// Execute Command
		String[] cmdline;
		
		if(System.getProperty("os.name").toLowerCase().indexOf("windows")>=0){
			cmdline = new String[] {"cmd.exe","/c",strCommand};
		}else{
			cmdline = new String[] {"bash","-c",strCommand};
		}
		
		runProcess(cmdline);
	}
	
	/**
	 * Each list element becomes exactly one process argument, with no shell parsing.
	 */
	private void startTableau(ArrayList<String> arrCommand) throws Exception{
		
		// Log
		logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - " + System.getProperty("os.name"));
		
		// Execute Command
		runProcess(arrCommand.toArray(new String[arrCommand.size()]));
	}
	
	/**
	 * Merges stderr into stdout and logs every output line until the stream ends, then waits for
	 * the exit code. Reading all output before waitFor keeps the child from stalling on a full
	 * output pipe.
	 */
	private void runProcess(String[] cmdline) throws Exception{
		
		proc = new ProcessBuilder(cmdline).redirectErrorStream(true).start();
	    
		stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		String s;
		
		// Log Standard Input
		while ((s = stdInput.readLine()) != null) {
			// Log
			logger.info("[JiangETLTableau][" + this.strJobName + "][execute] - " + s);
		}
		
		// Close Standard Input
		try { stdInput.close(); } catch (IOException e) {}
		
		// Wait to get exit value
		int exitVal = proc.waitFor();
		
		// Any non-zero exit fails the step with a generic message. The tool's own messages were
		// already logged line by line above.
		if (exitVal != 0) {
			Exception ex = new Exception("Process finished with errors !!!");
			throw ex;
		}
		
		// Runs only after a zero exit. The proc field still refers to this finished process
		// afterwards.
		proc.destroy();
	}
}
