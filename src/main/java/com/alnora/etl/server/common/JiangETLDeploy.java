/*
 * Runs one deploy definition stored in JETL_T_DEPLOY. execute reads the definition's artifact
 * list, label, skip-error flag, target connection and deploy type, fills in the parameter,
 * home-directory and tag placeholders, and passes each finished artifact/label pair to
 * executeDeploy. executeDeploy splits the artifacts into entries and, by deploy type, uploads or
 * downloads objects through JETLUploadUtils, runs SQL files, runs file-system commands or imports
 * job files. It records every outcome in the shared mapUploadObjects map, then writes that label's
 * new entries to JETL_E_DEPLOY_LOG_DETAIL and commits. Client and upload helpers are created on
 * first need and reused by later executeDeploy calls, and stopDeploy raises a flag that the entry
 * loop checks.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JETLClientUtils;
import com.alnora.etl.common.JETLUploadUtils;

import java.io.File;
import java.io.FileFilter;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * The constructor only stores its arguments and opens nothing; all database, network and file work
 * starts in execute. The fields carry that work between execute and executeDeploy, so they keep
 * their values from one executeDeploy call to the next within a run.
 */
public class JiangETLDeploy {

    String strFilePath;
    String strFileName;
    /**
     * Bound as text in the deploy query, and also turned into a number with Integer.parseInt for
     * every log row, so a non-numeric value makes the log insert throw NumberFormatException.
     */
    String strDeployId;
    String strCommand;
    String strJobName;
    /**
     * The eight parameters work the same way. A non-empty value replaces every "<<PARMn>>" in the
     * artifacts and label, goes into the tag-lookup parameter map, and is passed on to JiangETLSQL
     * for SQL_FILE entries. A null or empty value leaves its placeholder text unchanged.
     */
    String strParm1 = "";
    String strParm2 = "";
    String strParm3 = "";
    String strParm4 = "";
    String strParm5 = "";
    String strParm6 = "";
    String strParm7 = "";
    String strParm8 = "";
    String strAlertParm = "";
    int intConnectionId = 0;
    /**
     * Passed unchanged to each JiangETLSQL created for a SQL_FILE entry; nothing else here reads
     * it.
     */
    int intJobTimeoutMinutes = 0;
    java.util.HashMap<String,String> mapConnectionTmp;
    /**
     * Connection settings for the metadata database. "driver-class" is loaded in execute, and
     * "string-conexao", "usuario" and "senha" feed each DriverManager.getConnection call. A
     * DOWNLOAD entry replaces this map with the result of JiangETLMultiServer.getParametersDB, and
     * the log insert at the end of executeDeploy then uses the replaced map.
     */
    java.util.HashMap<String,String> mapConnection;
    java.sql.Connection connSQLTmp;
    /**
     * Holds the statement being used so it can be closed through the field. It is overwritten by
     * the deploy query and again by each SQL_FILE connection lookup.
     */
    java.sql.Statement stmt;
    java.sql.Statement stmt2;
    java.text.SimpleDateFormat dateFormat;
    long startTime;
    long endTime;
    long elapsed;
    java.io.Writer out;
    com.alnora.etl.common.Logger logger;
    /**
     * Raised once for each entry that finishes its inner try, and also for each entry whose error
     * is kept but not rethrown because skip-error is not "N". execute throws when the total is
     * still 0 after every executeDeploy call.
     */
    int intArtifactCountSuccess = 0;
    boolean blnFoundRecordTag = false;
    JiangUtils jUtils;
    /**
     * Only the part of CONNECTION_URL before the first "||JETL||" is kept. executeDeploy splits it
     * on ":" to get the remote client's host and the second argument.
     */
    String strConnectionURL = "";
    String strConnectionUser = "";
    String strConnectionPassword = "";
    /**
     * DEPLOY_TYPE picks the branch in executeDeploy. The values acted on are UPLOAD, DOWNLOAD,
     * SQL_FILE, OS_COMMAND and IMPORT_JOB_FILE. Any other value, including the empty default, runs
     * no branch, but each entry is still counted as a success.
     */
    String strDeployType = "";
    /**
     * Only the exact value "N" makes an entry's error stop executeDeploy. A null column becomes
     * "N". Any other value, including "" when no deploy row is found, lets the loop go on after
     * the error is logged and recorded.
     */
    String strSkipError = "";
    /**
     * A null column becomes "S". "Y" is turned into "S", and only "N" stops execute before any
     * artifact is handled.
     */
    String strFgAtv = "";
    String strUserName = "";
    /**
     * Written into the first column of every log row this run inserts.
     */
    int pSeq = 0;
    /**
     * Set by stopDeploy and read before each entry in executeDeploy. Nothing here resets it, so
     * once set it stays set.
     */
    boolean blnInterrupt = false;
    /**
     * Outcomes in the order they were added, so log rows follow processing order. Keys are
     * "name#JETL_UPLOAD#type" for UPLOAD, DOWNLOAD and OS_COMMAND, "file#JETL_UPLOAD#connection"
     * for SQL_FILE, and the bare file for IMPORT_JOB_FILE. Values hold fields such as NAME, TYPE,
     * ACTION, STATUS and DEPLOY_LABEL, plus SAVED once the entry has been logged for a label. The
     * map is rebuilt only at the start of execute.
     */
    LinkedHashMap<String,HashMap<String,String>> mapUploadObjects; 
    /**
     * Client for the server named by strConnectionURL. It is created once, on the first UPLOAD,
     * DOWNLOAD or IMPORT_JOB_FILE call, and then kept.
     */
    JETLClientUtils jetlClientUtils = null;
    /**
     * Starts empty so that deploy types that never connect to the remote server still pass a
     * non-null map. After connecting it holds the parameters that server returned. UPLOAD uses it
     * as the target of each upload, and DOWNLOAD uses it as the helper's connection and for its
     * job-group query.
     */
    HashMap<String,String> mapConnectionJETLServer = new HashMap<String,String>();
    /**
     * Created on the first entry that needs it. UPLOAD and IMPORT_JOB_FILE build it from the local
     * mapConnection and the remote client; DOWNLOAD builds it from the remote parameters and the
     * local client. Whichever type builds it first fixes its setup for the rest of the run.
     * execute closes its source connection at the end for UPLOAD and DOWNLOAD.
     */
    JETLUploadUtils jUploadUtils = null;
    /**
     * Client aimed at "localhost", created only for DOWNLOAD and used again at the end to reload
     * the menu.
     */
    JETLClientUtils jetlClientUtilsLocal = null;

    // Contructor
    public JiangETLDeploy(
        String strDeployId
        ,HashMap<String,String> mapConnection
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
        ,int pSeq
        ,String strUserName
        ,com.alnora.etl.common.Logger logger
        ,int intJobTimeoutMinutes 
    )
    {
        // Nothing is checked here. A null mapConnection first fails in execute, when the driver
        // class is read from it.
        this.strDeployId = strDeployId;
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
        this.intJobTimeoutMinutes = intJobTimeoutMinutes;
        this.pSeq = pSeq;
        this.strUserName = strUserName;
        this.logger = logger;
    }

    /**
     * Reads the deploy row, fills in the placeholders and runs executeDeploy. When the artifacts
     * or label contain a "<<JETL:TAG:...>>" placeholder, executeDeploy runs once for each row the
     * tag lookup returns, each time starting from the same substituted text. Otherwise it runs
     * once. The method throws when the tag is not found, when the tag returns no rows, when an
     * entry fails with skip-error "N", or when no entry was counted. It returns quietly when the
     * connection is disabled.
     */
    public void execute() throws Exception {

        // Built from JiangETLMultiServer's static connection, user and home directory, not from
        // this instance's mapConnection. It supplies the connection for the deploy query and the
        // tag lookup.
        jUtils = new com.alnora.etl.client.desktop.common.JiangUtils(
            JiangETLMultiServer.mapConnection
            ,JiangETLMultiServer.strUserName
            ,true
            ,JiangETLMultiServer.strHomeDir );
        logger.debug("[JiangETLDeploy][" + strJobName + "][execute] Loading driver: " + mapConnection.get("driver-class") );
        // Loads the driver class before any connection is opened, including the DriverManager
        // connections opened later in executeDeploy. A wrong class name fails the whole run here
        // with ClassNotFoundException.
        Class.forName(mapConnection.get("driver-class"));
        logger.debug("[JiangETLDeploy][" + strJobName + "][execute] Starting Connection...");
		String strDeployArtifacts = "";
		String strDeployLabel = "";	
        
        mapUploadObjects = new LinkedHashMap<String, HashMap<String,String>>();
		
        // The try block closes this connection when it ends, so every database step in
        // executeDeploy opens its own connection through DriverManager instead of reusing this
        // one.
        try (java.sql.Connection connSQL = jUtils.getConnection(0,mapConnection,JiangETLMultiServer.strHomeDir,Integer.MIN_VALUE)
			){
            logger.debug("[JiangETLDeploy][" + strJobName + "][execute] Connection Successful.");
            connSQL.setAutoCommit(false);			
            java.sql.PreparedStatement pstmtDeploy = connSQL.prepareStatement("SELECT "
                + "A.DEPLOY_ID, A.DEPLOY_NAME, A.ARTIFACTS, A.DEPLOY_LABEL, A.SKIP_ERROR, "
                + "B.CONNECTION_NAME, B.CONNECTION_URL, B.CONNECTION_USER, B.CONNECTION_PASSWORD, B.FG_ATV, C.SHDESC CONNECTION_TYPE, "
                + "D.SHDESC DEPLOY_TYPE "
                + "FROM JETL_T_DEPLOY A " 				
                + "LEFT OUTER JOIN JETL_T_CONNECTION B ON A.CONNECTION_ID = B.CONNECTION_ID "
                + "LEFT OUTER JOIN JETL_R_CONNECTION_TYPE C ON B.CONNECTION_TYPE_ID = C.CONNECTION_TYPE_ID "
                + "LEFT OUTER JOIN JETL_R_DEPLOY_TYPE D ON A.DEPLOY_TYPE_ID = D.DEPLOY_TYPE_ID "
                + "WHERE A.DEPLOY_ID = ?" );
            pstmtDeploy.setString(1, strDeployId);
            this.stmt = pstmtDeploy;
            java.sql.ResultSet rs = pstmtDeploy.executeQuery();
            // If no row matches, every value keeps its default. The type then stays empty, so
            // executeDeploy matches no branch. If several rows match, the last row's values are
            // the ones kept.
            while (rs.next()) {
                strDeployArtifacts = (rs.getString("ARTIFACTS") ==null ? "" : rs.getString("ARTIFACTS"));
                strDeployLabel = (rs.getString("DEPLOY_LABEL") ==null ? "" : rs.getString("DEPLOY_LABEL"));
                strSkipError = (rs.getString("SKIP_ERROR") ==null ? "N" : rs.getString("SKIP_ERROR"));
                // For a value such as "srv01:5555||JETL||extra", strConnectionURL becomes
                // "srv01:5555". A value without the separator is kept whole, and a null becomes
                // "".
                strConnectionURL = (rs.getString("CONNECTION_URL") ==null ? "" : (rs.getString("CONNECTION_URL").split("\\|\\|JETL\\|\\|").length <=1 ? rs.getString("CONNECTION_URL") : rs.getString("CONNECTION_URL").split("\\|\\|JETL\\|\\|")[0] ));
                strConnectionUser = (rs.getString("CONNECTION_USER") ==null ? "" : rs.getString("CONNECTION_USER"));
                strConnectionPassword = (rs.getString("CONNECTION_PASSWORD") ==null ? "" : rs.getString("CONNECTION_PASSWORD"));
                strDeployType = (rs.getString("DEPLOY_TYPE") ==null ? "" : rs.getString("DEPLOY_TYPE"));
                strFgAtv = (rs.getString("FG_ATV") ==null ? "S" : rs.getString("FG_ATV"));
            }
            rs.close();
            this.stmt.close();
        }

        logger.debug("[JiangETLDeploy][" + strJobName + "][execute] - Artifacts - " + strDeployArtifacts);
        logger.debug("[JiangETLDeploy][" + strJobName + "][execute] - Label - " + strDeployLabel);
        logger.debug("[JiangETLDeploy][" + strJobName + "][execute] - SkipError - " + strSkipError);
        logger.debug("[JiangETLDeploy][" + strJobName + "][execute] - Type - " + strDeployType);
        // Only intConnectionId is logged here; the connection actually used for remote work is the
        // one read from the deploy row above.
        logger.debug("[JiangETLDeploy][" + strJobName + "][execute] - Connection - " + intConnectionId);

        // "Y" and "S" both mean active. Only "N" stops the run below; any other value also goes
        // on.
        if ( strFgAtv.equals("Y") ){
            strFgAtv = strFgAtv.replace("Y","S");
        }
               
        if ( strFgAtv.equals("N") ){
            logger.info("[JiangETLDeploy][" + strJobName + "][execute] - Command will not be executed because connection is disabled.");
            // Returns before the zero-count check, so a disabled connection ends without an
            // exception and without any log rows.
            return;
        }

        // Holds only the parameters that have values, under keys PARM1 to PARM8. It is passed to
        // the tag lookup.
        HashMap<String,String> mapParameters = new HashMap<String,String>();

        // String.replace changes every literal occurrence. For example, with strParm1 "2024Q1",
        // "exp_<<PARM1>>.csv" becomes "exp_2024Q1.csv".
        if ( strParm1!=null && !strParm1.equals("")){	
            strDeployArtifacts = strDeployArtifacts.replace("<<PARM1>>",strParm1);
            strDeployLabel = strDeployLabel.replace("<<PARM1>>",strParm1);
            mapParameters.put("PARM1",strParm1);
        }
        if ( strParm2!=null && !strParm2.equals("")){	
            strDeployArtifacts = strDeployArtifacts.replace("<<PARM2>>",strParm2);
            strDeployLabel = strDeployLabel.replace("<<PARM2>>",strParm2);
            mapParameters.put("PARM2",strParm2);
        }
        if ( strParm3!=null && !strParm3.equals("")){	
            strDeployArtifacts = strDeployArtifacts.replace("<<PARM3>>",strParm3);
            strDeployLabel = strDeployLabel.replace("<<PARM3>>",strParm3);
            mapParameters.put("PARM3",strParm3);
        }
        if ( strParm4!=null && !strParm4.equals("")){	
            strDeployArtifacts = strDeployArtifacts.replace("<<PARM4>>",strParm4);
            strDeployLabel = strDeployLabel.replace("<<PARM4>>",strParm4);
            mapParameters.put("PARM4",strParm4);
        }
        if ( strParm5!=null && !strParm5.equals("")){	
            strDeployArtifacts = strDeployArtifacts.replace("<<PARM5>>",strParm5);
            strDeployLabel = strDeployLabel.replace("<<PARM5>>",strParm5);
            mapParameters.put("PARM5",strParm5);
        }
        if ( strParm6!=null && !strParm6.equals("")){	
            strDeployArtifacts = strDeployArtifacts.replace("<<PARM6>>",strParm6);
            strDeployLabel = strDeployLabel.replace("<<PARM6>>",strParm6);
            mapParameters.put("PARM6",strParm6);
        }
        if ( strParm7!=null && !strParm7.equals("")){	
            strDeployArtifacts = strDeployArtifacts.replace("<<PARM7>>",strParm7);
            strDeployLabel = strDeployLabel.replace("<<PARM7>>",strParm7);
            mapParameters.put("PARM7",strParm7);
        }
        if ( strParm8!=null && !strParm8.equals("")){	
            strDeployArtifacts = strDeployArtifacts.replace("<<PARM8>>",strParm8);
            strDeployLabel = strDeployLabel.replace("<<PARM8>>",strParm8);
            mapParameters.put("PARM8",strParm8);
        }
		
        // Runs after the parameter replacement, so a parameter value that itself contains
        // "<<JETL_HOME>>" is expanded here as well.
        strDeployArtifacts = strDeployArtifacts.replace("<<JETL_HOME>>",JiangETLMultiServer.strHomeDir);
        strDeployLabel = strDeployLabel.replace("<<JETL_HOME>>",JiangETLMultiServer.strHomeDir);
		
		
		String strTag = "";
		String strTagName = "";
		String strTagAttribute = "";
		// These copies let each tag row start again from the text before any tag was replaced,
		// because the loop below overwrites strDeployArtifacts and strDeployLabel.
		String strDeployArtifactsOrig = strDeployArtifacts;
		String strDeployLabelOrig = strDeployLabel;
		
		// Only the first tag decides which lookup runs: the first one in the artifacts if there is
		// one, otherwise the first one in the label.
		if ( strDeployArtifacts.indexOf("<<JETL:TAG:") > -1 || strDeployLabel.indexOf("<<JETL:TAG:") > -1 ) {
			if ( strDeployArtifacts.indexOf("<<JETL:TAG:") > -1 ) {
				// The offset 11 is the length of "<<JETL:TAG:", so the tag text starts right after
				// the prefix and ends at the first ">>" after the prefix. For
				// "x<<JETL:TAG:SALES:NAME>>y", strTag is "SALES:NAME". Any ">>" before the tag,
				// including an unreplaced "<<PARM3>>" left over when that parameter was empty,
				// is not taken as the end.
				strTag = strDeployArtifacts.substring( ( strDeployArtifacts.indexOf("<<JETL:TAG:") +11 ), strDeployArtifacts.indexOf(">>", strDeployArtifacts.indexOf("<<JETL:TAG:") + 11) );
			}
			else if ( strDeployLabel.indexOf("<<JETL:TAG:") > -1 ) {
				// If no ">>" follows the tag prefix, indexOf returns -1 and substring throws
				// StringIndexOutOfBoundsException, which ends execute.
				strTag = strDeployLabel.substring( ( strDeployLabel.indexOf("<<JETL:TAG:") +11 ), strDeployLabel.indexOf(">>", strDeployLabel.indexOf("<<JETL:TAG:") + 11) );
			}
			
			// For "SALES:REGION" the tag name is "SALES" and the attribute is "REGION". For
			// "SALES" both are "SALES". Only the name is used for the lookup here; the attribute
			// is worked out again for each row below.
			if ( strTag.indexOf(":") > -1 ) {
				strTagName = strTag.substring(0, strTag.indexOf(":") );
				strTagAttribute = strTag.substring( ( strTag.indexOf(":") +1 ), strTag.length() );
			}
			else {
				strTagName = strTag;
				strTagAttribute = strTag;
			}
			// Each map in the returned list leads to one executeDeploy call. An empty list runs no
			// deploy, so intArtifactCountSuccess stays 0 and execute throws "Total Uploaded
			// Object(s) was 0 !!!".
			ArrayList<HashMap<String,String>> arrTagValue = jUtils.getTagValueList( strTagName, mapParameters, mapConnection, logger );
			boolean blnMessage = false;
			for( HashMap<String,String> item : arrTagValue ) {
                // These marker keys are checked row by row. A marker on a later row throws after
                // the earlier rows have already been deployed and logged.
                if( item.containsKey("<<TAG_NAO_ENCONTRADA>>") ) {
                    throw new Exception("A Tag "+ ( item.get("<<TAG_NAO_ENCONTRADA>>") ) +" nao foi encontrada !!!");
                }

				if ( item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>") == true ) {
                    logger.info("The Job will not run because the TAG doesn't return records." );		
                    Exception eTmp = new Exception("The Job will not run because the TAG doesn't return records." );
                    throw eTmp;
				}

                strDeployArtifacts = strDeployArtifactsOrig;
                strDeployLabel = strDeployLabelOrig;				
				// Each pass replaces one distinct tag in both strings, and the loop ends when
				// neither string has a tag left. If a substituted value itself contains
				// "<<JETL:TAG:", that tag is handled on a later pass.
				while ( strDeployArtifacts.indexOf("<<JETL:TAG:") > -1 || strDeployLabel.indexOf("<<JETL:TAG:") > -1 ) {
					if ( strDeployArtifacts.indexOf("<<JETL:TAG:") > -1 ) {
						strTag = strDeployArtifacts.substring( ( strDeployArtifacts.indexOf("<<JETL:TAG:") +11 ), strDeployArtifacts.indexOf(">>", strDeployArtifacts.indexOf("<<JETL:TAG:") + 11) );
					}
					else if ( strDeployLabel.indexOf("<<JETL:TAG:") > -1 ) {
						strTag = strDeployLabel.substring( ( strDeployLabel.indexOf("<<JETL:TAG:") +11 ), strDeployLabel.indexOf(">>", strDeployLabel.indexOf("<<JETL:TAG:") + 11) );
					}

					if ( strTag.indexOf(":") > -1 ) {
						strTagName = strTag.substring(0, strTag.indexOf(":") );
						strTagAttribute = strTag.substring( ( strTag.indexOf(":") +1 ), strTag.length() );
					}
					else {
						strTagName = strTag;
						strTagAttribute = strTag;
					}
					
                    // The row's JETL:TAG:TYPE picks the key to read. With no type the key is "".
                    // VALOR_SIMPLES reads JETL:TAG:VALUE, and the three table types read
                    // JETL:TAG:MESSAGE. Any other type keeps the attribute taken from the tag
                    // text, so "<<JETL:TAG:SALES:REGION>>" reads the row's "REGION".
                    if( item.get("JETL:TAG:TYPE") == null )
                    {
                        strTagAttribute = "";
                    }
                    else if( item.get("JETL:TAG:TYPE").equals("VALOR_SIMPLES") )
                    {
                        strTagAttribute = "JETL:TAG:VALUE";
                    }
                    else if ( item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-HTML") || item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-TEXTO") || item.get("JETL:TAG:TYPE").equals("TABELA-COL-DIN-DATA") )
                    {
                        strTagAttribute = "JETL:TAG:MESSAGE";
                    }
                    
                    if ( item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>") == false ) {
                        if ( blnMessage == true && item.get(strTagAttribute) !=null && !item.get(strTagAttribute).equals("") ) {
                            blnFoundRecordTag = true;
                        }
                    }

					// A missing key or a null value replaces the tag with an empty string rather
					// than leaving the placeholder in place.
					strDeployArtifacts = strDeployArtifacts.replace( "<<JETL:TAG:"+strTag+">>", ( item.get(strTagAttribute) ==null ? "" :  item.get(strTagAttribute) ) );
					strDeployLabel = strDeployLabel.replace( "<<JETL:TAG:"+strTag+">>", ( item.get(strTagAttribute) ==null ? "" :  item.get(strTagAttribute) ) );
				}
                // Each tag row gets its own executeDeploy call. Log rows are written per label, so
                // rows with different labels each get their own log entries.
                executeDeploy(strDeployArtifacts,strDeployLabel);
			}
	
		}
		else {
			executeDeploy(strDeployArtifacts,strDeployLabel);
		}
		
        // Runs only after every executeDeploy call returned. A failure to close is logged and
        // swallowed, so it cannot turn a finished deploy into an error.
        if ( ( strDeployType.equals("UPLOAD") || strDeployType.equals("DOWNLOAD") ) && jUploadUtils !=null ) {
            try {
                jUploadUtils.closeSourceConnection();
            } catch(Exception ex) {
                logger.error("Error - " + ex.toString() );
            }
        }

        logger.debug("[" + strJobName + "] Closed Connection.");	

        // Reached for every active connection, including the non-tag path. A run in which every
        // entry was rethrown never gets here, because the exception leaves execute first.
        if ( intArtifactCountSuccess == 0 ) {
            logger.error("[" + strJobName + "] Total Uploaded Object(s) was 0.");
            Exception eTmp = new Exception("Total Uploaded Object(s) was 0 !!!");
            throw eTmp;
        }
    }
	
	
	/**
	 * Handles one artifact text under one label. It turns the text into entries, processes them
	 * one by one by deploy type, and records each outcome in mapUploadObjects. It then inserts log
	 * rows for the entries that carry this label and are not yet saved for it, commits, and
	 * reloads the menu on the client that was used. Any exception is logged with the job name and
	 * rethrown.
	 */
	public void executeDeploy(
         String _strArtifacts
        ,String _strDeployLabel
    ) throws Exception {
        try { 
            String strDeployLabelTmp  = _strDeployLabel;
            // Each run of tabs, newlines or carriage returns becomes a separator, so entries may
            // be written one per line or joined with a literal "<<JETL:SEP>>". "JOB=A\r\nETL=B"
            // gives ["JOB=A", "ETL=B"]. A leading line break produces an empty first entry, while
            // trailing ones give none, and spaces are kept inside entries.
            String strArtifactsTmp = _strArtifacts.replaceAll("[\\t\\n\\r]+", "<<JETL:SEP>>");
                
            String[] arrArtifacts = strArtifactsTmp.split("<<JETL:SEP>>" );

            
            // The remote client is opened only once per instance. A connection failure here, or a
            // non-empty "message" from the server, is thrown outside the per-entry try, so
            // skip-error does not apply and the whole call fails.
            if ( ( ( strDeployType.equals("UPLOAD") || strDeployType.equals("DOWNLOAD") || strDeployType.equals("IMPORT_JOB_FILE") ) &&  jetlClientUtils == null ) ) {
                // strConnectionURL "srv01:5555" gives the arguments "srv01" and "5555". Without a
                // colon the second argument is "4444", and any text after a second colon is
                // ignored.
                jetlClientUtils = new JETLClientUtils(
                    logger
                    ,strConnectionUser 
                    ,strConnectionPassword
                    ,strConnectionURL.split(":")[0]
                    ,( strConnectionURL.split(":").length >= 2 ?  strConnectionURL.split(":")[1] : "4444" )
                    ,"Básico"
                ); 
                // Must run before getConnectionParameter, whose map supplies the upload target and
                // the possible error message.
                jetlClientUtils.getJETLServerConnection();
                mapConnectionJETLServer = jetlClientUtils.getConnectionParameter();
                if ( mapConnectionJETLServer.get("message") !=null && !mapConnectionJETLServer.get("message").equals("") ) {
                    throw new Exception( mapConnectionJETLServer.get("message") );  
                }
            }
            
            logger.info("Starting deploy of label -> " + strDeployLabelTmp );
            String strObjectTypeTmp="";
            String strObjectNameTmp="";
            String strConnectionNameTmp = "";
            int intConnectionIdTmp   = 0;
            String strSQLFileNameTmp = "";
            // Set only by the UPLOAD JOB_GROUP branch. It becomes true when the group's jobs were
            // found and uploaded one by one, and that makes the not-in-preview step record the
            // group as UPDATE instead of NOT_FOUND.
            boolean blnJobGroup = false;
                    
            for (int intArtifactCount = 0; intArtifactCount < arrArtifacts.length; intArtifactCount++) {
                logger.info("[JiangETLDeploy][" + strJobName + "][execute] [" + strDeployType + "] " + arrArtifacts[intArtifactCount] + ".");

                // The check sits outside the per-entry try, so an interruption is neither recorded
                // as an entry nor affected by skip-error. It skips the log step, so entries
                // already handled in this call get no log rows.
                if ( blnInterrupt == true ) {
                    throw new Exception("Manual Interruption");
                }
                
                // Any failure inside this try is recorded under the current entry's key by the
                // catch below, and it is rethrown only when strSkipError is "N".
                try {
                    if ( strDeployType.equals("UPLOAD") ){                  
                        // Created once with the local connection settings and the remote client.
                        // Later DOWNLOAD or IMPORT_JOB_FILE entries in the same run reuse this
                        // same helper.
                        if ( jUploadUtils == null ) {
                            jUploadUtils = new JETLUploadUtils(
                                logger
                                ,mapConnection
                                ,strConnectionUser
                                ,jetlClientUtils
                                ,true
                            );
                        }
                        // The entry is read as "TYPE=NAME", and only the text between the first
                        // and second "=" becomes the name. An entry without "=", such as the empty
                        // entry left by a leading line break, throws
                        // ArrayIndexOutOfBoundsException, which the catch treats like any other
                        // failure.
                        strObjectTypeTmp = arrArtifacts[intArtifactCount].split("=")[0];				
                        strObjectNameTmp = arrArtifacts[intArtifactCount].split("=")[1];
                        
                        // An entry already recorded, either earlier in this call or by an earlier
                        // tag row, is not uploaded again; only its label is updated. If it was
                        // already saved under another label, the log step writes it for this label
                        // with action SKIP and status 1.
                        if ( mapUploadObjects.containsKey(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp) ) {
                            HashMap<String,String> mapTmp = mapUploadObjects.get(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp);
                            mapTmp .put("DEPLOY_LABEL", strDeployLabelTmp );
                            mapUploadObjects.put(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp,mapTmp);
                        }
                        else  {
                            // A type that matches no branch uploads nothing and reaches the
                            // preview check below, where it is recorded as NOT_FOUND with status 4
                            // while still counting as a success.
                            if ( strObjectTypeTmp.equals("JOB") ) {
                                // Only this JOB call passes the deploy label. Jobs uploaded
                                // through JOB_GROUP and through DOWNLOAD pass "AUTOMATIC_DEPLOY"
                                // instead.
                                jUploadUtils.uploadJob(strObjectNameTmp, mapConnectionJETLServer, false, "JOB_DEPLOY", strDeployLabelTmp, false );
                            }
                            else if  ( strObjectTypeTmp.equals("ETL") ) {
                                jUploadUtils.uploadETL(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("EXPORT") ) {
                                jUploadUtils.uploadExport(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("TRANSMISSAO") ) {
                                jUploadUtils.uploadTransmission(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("EMAIL") ) {
                                jUploadUtils.uploadMail(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("LOADER") ) {
                                jUploadUtils.uploadLoader(strObjectNameTmp, mapConnectionJETLServer, false );
                            }	
                            else if  ( strObjectTypeTmp.equals("SMS") ) {
                                jUploadUtils.uploadSMS(strObjectNameTmp, mapConnectionJETLServer, false );
                            }		
                            else if  ( strObjectTypeTmp.equals("REBUILD_INDEX") ) {
                                jUploadUtils.uploadRebuildIndex(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("TABLEAU") ) {
                                jUploadUtils.uploadTableau(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("GOOGLE ANALYTICS") ) {
                                jUploadUtils.uploadGoogleAnalytics(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("TWITTER") ) {
                                jUploadUtils.uploadTwitter(strObjectNameTmp, mapConnectionJETLServer, false );
                            }	
                            else if  ( strObjectTypeTmp.equals("SHAREPOINT") ) {
                                jUploadUtils.uploadSharePoint(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("CLEANUP") ) {
                                jUploadUtils.uploadCleanup(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("SQOOP") ) {
                                jUploadUtils.uploadSqoop(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("WEBSERVICE") ) {
                                jUploadUtils.uploadWebservice(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("WHATSAPP") ) {
                                jUploadUtils.uploadWhatsApp(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("SPARK") ) {
                                jUploadUtils.uploadSpark(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("BROWSER") ) {
                                jUploadUtils.uploadBrowser(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("MSTEAMS") ) {
                                jUploadUtils.uploadMSTeams(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("TAG") ) {
                                jUploadUtils.uploadTag(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("JOB_GROUP") ) {
                                // The group name is matched against the group's short description
                                // in the local metadata database, and every job in that group is
                                // uploaded one at a time.
                                blnJobGroup = false;
                                ArrayList<String> arrJobUploadTmp = new ArrayList<String>();
                                // A failure to connect or query is only logged, which leaves the
                                // job list empty, so the code falls back to uploadJobGroup for the
                                // group itself.
                                try (java.sql.Connection connSQLJobsTmp = java.sql.DriverManager.getConnection(mapConnection.get("string-conexao"),mapConnection.get("usuario"),mapConnection.get("senha"))) {
                                    logger.debug( com.alnora.etl.common.JiangUtilsV2.messageFormat("13.1") );
                                    String strSQL = "SELECT A.JOB_NAME, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE, "
                                        + "A.SCHEDULE, A.RETRY_ATTEMPTS, A.RETRY_INTERVAL_MINUTES, D.CONNECTION_NAME CONNECTION_NAME, "
                                        + "A.COMMAND, A.JOB_TIMEOUT_MINUTES, A.JOB_TIMEOUT_IDLE_MINUTES, A.FG_ATV, A.PARM1, A.PARM2, "
                                        + "A.PARM3, A.PARM4, A.PARM5, A.PARM6, A.PARM7, A.PARM8, "
                                        + "A.JVM_SETTINGS, E.SHDESC DATA_LAKE_ZONE_TYPE, A.PRIORITY, "
                                        + "F.SHDESC NODE, "
                                        + "G.SHDESC IMPORTANCE "
                                        + "FROM JETL_T_JOB A "
                                        + " LEFT OUTER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID "
                                        + "LEFT OUTER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID "
                                        + "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
                                        + "LEFT OUTER JOIN JETL_R_DATA_LAKE_ZONE_TYPE E ON A.DATA_LAKE_ZONE_TYPE_ID = E.DATA_LAKE_ZONE_TYPE_ID "
                                        + "LEFT OUTER JOIN JETL_R_NODE F ON A.NODE_ID = F.NODE_ID "
                                        + "LEFT OUTER JOIN JETL_R_IMPORTANCE G ON A.IMPORTANCE_ID = G.IMPORTANCE_ID "							
                                        + "WHERE B.SHDESC = ?" ;

                                    java.sql.PreparedStatement stmt = connSQLJobsTmp.prepareStatement(strSQL);
                                    stmt.setString(1, strObjectNameTmp);
                                    java.sql.ResultSet rsJob = stmt.executeQuery();
                                    arrJobUploadTmp = new ArrayList<String>();						
                                    while (rsJob.next()) {
                                        arrJobUploadTmp.add(rsJob.getString("JOB_NAME"));
                                    }
                                    rsJob.close();
                                    rsJob = null;
                                    stmt.close();
                                    stmt = null;
                                } catch(Exception ex ) {
                                    logger.error( com.alnora.etl.common.JiangUtilsV2.messageFormat("1.32",ex.toString()) );
                                }
                                // After its jobs are uploaded, the group is marked with
                                // blnJobGroup so that it is recorded as UPDATE with status 3 and
                                // not as NOT_FOUND.
                                if ( arrJobUploadTmp.size() > 0 ) {
                                    for (String strJobNameTmp : arrJobUploadTmp ) {
                                        jUploadUtils.uploadJob(strJobNameTmp, mapConnectionJETLServer, false, "JOB_DEPLOY", "AUTOMATIC_DEPLOY", false );
                                    }
                                    blnJobGroup = true;
                                }
                                else {
                                    jUploadUtils.uploadJobGroup(strObjectNameTmp, mapConnectionJETLServer, false );
                                }
                            }
                            else if  ( strObjectTypeTmp.equals("ALERT") ) {
                                jUploadUtils.uploadAlert(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("MAIL_TEMPLATE") ) {
                                jUploadUtils.uploadMailTemplate(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("EXPORT_TYPE") ) {
                                jUploadUtils.uploadExportType(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("DEPLOY") ) {
                                jUploadUtils.uploadDeploy(strObjectNameTmp, mapConnectionJETLServer, false );	
                            }
                            else if  ( strObjectTypeTmp.equals("DATAMODEL_DATA_FLOW") ) {
                                jUploadUtils.uploadDataModelDataFlow(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("DATAMODEL_PHYSICAL_ENTITY") ) {
                                jUploadUtils.uploadDataModelPhysicalEntity(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("DATAMODEL_PHYSICAL_MODEL") ) {
                                jUploadUtils.uploadDataModelPhysicalModel(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("DATAMODEL_GLOSSARY_TERM") ) {
                                jUploadUtils.uploadDataModelGlossaryTerm(strObjectNameTmp, mapConnectionJETLServer, false );	
                            }
                            else if  ( strObjectTypeTmp.equals("TWITTER") ) {
                                jUploadUtils.uploadTwitter(strObjectNameTmp, mapConnectionJETLServer, false );
                            }
                            else if  ( strObjectTypeTmp.equals("OS_COMMAND") ) {
                                jUploadUtils.uploadOSCommand(strObjectNameTmp, mapConnectionJETLServer, false );	
                            }
                            else if  ( strObjectTypeTmp.equals("REST_API") ) {
                                jUploadUtils.uploadRestAPI(strObjectNameTmp, mapConnectionJETLServer, false );	
                            }
                            else if  ( strObjectTypeTmp.equals("GIT") ) {
                                jUploadUtils.uploadGit(strObjectNameTmp, mapConnectionJETLServer, false );	
                            }

                            // When the helper's preview map holds this entry's key, every preview
                            // entry not yet recorded is copied in with status 3 and this label, so
                            // objects reported alongside the requested one are logged too.
                            if ( jUploadUtils.getPreviewMapObject().size() > 0 && jUploadUtils.getPreviewMapObject().containsKey(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp) ){			
                                for (String item : jUploadUtils.getPreviewMapObject().keySet()) {	
                                    if ( !mapUploadObjects.containsKey(item) ) {
                                        HashMap<String,String> mapTmp = jUploadUtils.getPreviewMapObject().get(item);
                                        mapTmp.put("STATUS","3");
                                        mapTmp.put("DEPLOY_LABEL",strDeployLabelTmp);									
                                        mapUploadObjects.put(item,mapTmp);
                                    }
                                }
                            }
                            else {
                                if ( !mapUploadObjects.containsKey(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp) ) {
                                    if ( blnJobGroup == true ) {	
                                        if ( jUploadUtils.getPreviewMapObject().size() > 0) {
                                            for (String item : jUploadUtils.getPreviewMapObject().keySet()) {	
                                                if ( !mapUploadObjects.containsKey(item) ) {
                                                    HashMap<String,String> mapTmp = jUploadUtils.getPreviewMapObject().get(item);
                                                    mapTmp.put("STATUS","3");
                                                    mapTmp.put("DEPLOY_LABEL",strDeployLabelTmp);										
                                                    mapUploadObjects.put(item,mapTmp);
                                                }
                                            }
                                        }
                                        if ( !mapUploadObjects.containsKey(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp) ) {										
                                            HashMap<String,String> mapTmp2 = new HashMap<String,String>();
                                            mapTmp2.put("ID","0");
                                            mapTmp2.put("NAME",strObjectNameTmp);
                                            mapTmp2.put("TYPE",strObjectTypeTmp);
                                            mapTmp2.put("ACTION","UPDATE");
                                            mapTmp2.put("STATUS","3");
                                            mapTmp2.put("DEPLOY_LABEL",strDeployLabelTmp);		
                                            mapUploadObjects.put(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp,mapTmp2);
                                        }
                                    }
                                    else { 
                                        HashMap<String,String> mapTmp2 = new HashMap<String,String>();
                                        mapTmp2.put("ID","0");
                                        mapTmp2.put("NAME",strObjectNameTmp);
                                        mapTmp2.put("TYPE",strObjectTypeTmp);
                                        mapTmp2.put("ACTION","NOT_FOUND");
                                        mapTmp2.put("STATUS","4");
                                        mapTmp2.put("DEPLOY_LABEL",strDeployLabelTmp);										
                                        mapUploadObjects.put(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp,mapTmp2);
                                    }
                                }
                            }
                        }
                    }
                    else if ( strDeployType.equals("DOWNLOAD") ){
                        // The connection map is fetched again for every DOWNLOAD entry, and the
                        // field keeps the result, so the log insert at the end also uses these
                        // settings. Its "porta" value sets the local client's second argument.
                        mapConnection = JiangETLMultiServer.getParametersDB(mapConnection);
                        if ( jetlClientUtilsLocal == null ) {
                            // This local client is never given a getJETLServerConnection call
                            // here. It is passed to the helper and used for the final menu reload.
                            jetlClientUtilsLocal = new JETLClientUtils(
                                logger
                                ,strConnectionUser 
                                ,strConnectionPassword
                                ,"localhost"
                                ,mapConnection.get("porta")
                                ,"Básico"
                            ); 
                        }
                        if ( jUploadUtils == null ) {
                            // The mirror of the UPLOAD setup: the helper gets the remote server's
                            // parameters and the local client, and each call below passes
                            // mapConnection as its target.
                            jUploadUtils = new JETLUploadUtils(
                                logger
                                ,mapConnectionJETLServer
                                ,strConnectionUser
                                ,jetlClientUtilsLocal
                                ,true
                            );
                        }
                        strObjectTypeTmp = arrArtifacts[intArtifactCount].split("=")[0];				
                        strObjectNameTmp = arrArtifacts[intArtifactCount].split("=")[1];
                        
                        if ( mapUploadObjects.containsKey(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp) ) {
                            HashMap<String,String> mapTmp = mapUploadObjects.get(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp);
                            mapTmp .put("DEPLOY_LABEL", strDeployLabelTmp );
                            mapUploadObjects.put(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp,mapTmp);
                        }
                        else {
                            // A JOB that fails is tried once more after a 1000 ms sleep. If the
                            // second try fails, the exception reaches the per-entry catch.
                            if ( strObjectTypeTmp.equals("JOB") ){							
                                try {
                                    jUploadUtils.uploadJob(strObjectNameTmp, mapConnection, false, "JOB_DEPLOY", "AUTOMATIC_DEPLOY", false );
                                }
                                catch ( Exception ex ) {
                                    logger.error("Error - " + ex.toString() ); 
                                    logger.info("Waiting 1 second to retry...");
                                    com.alnora.etl.common.SleepUtils sleepUtils = new com.alnora.etl.common.SleepUtils();
                                    sleepUtils.sleep(1000);
                                    jUploadUtils.uploadJob(strObjectNameTmp, mapConnection, false, "JOB_DEPLOY", "AUTOMATIC_DEPLOY", false );									
                                }
                            }
                            else if  ( strObjectTypeTmp.equals("ETL") ) {
                                jUploadUtils.uploadETL(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("EXPORT") ) {
                                jUploadUtils.uploadExport(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("TRANSMISSAO") ) {
                                jUploadUtils.uploadTransmission(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("EMAIL") ) {
                                jUploadUtils.uploadMail(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("LOADER") ) {
                                jUploadUtils.uploadLoader(strObjectNameTmp, mapConnection, false );
                            }	
                            else if  ( strObjectTypeTmp.equals("SMS") ) {
                                jUploadUtils.uploadSMS(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("REBUILD_INDEX") ) {
                                jUploadUtils.uploadRebuildIndex(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("TABLEAU") ) {
                                jUploadUtils.uploadTableau(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("GOOGLE ANALYTICS") ) {
                                jUploadUtils.uploadGoogleAnalytics(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("TWITTER") ) {
                                jUploadUtils.uploadTwitter(strObjectNameTmp, mapConnection, false );
                            }	
                            else if  ( strObjectTypeTmp.equals("SHAREPOINT") ) {
                                jUploadUtils.uploadSharePoint(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("CLEANUP") ) {
                                jUploadUtils.uploadCleanup(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("SQOOP") ) {
                                jUploadUtils.uploadSqoop(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("WEBSERVICE") ) {
                                jUploadUtils.uploadWebservice(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("WHATSAPP") ) {
                                jUploadUtils.uploadWhatsApp(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("SPARK") ) {
                                jUploadUtils.uploadSpark(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("BROWSER") ) {
                                jUploadUtils.uploadBrowser(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("MSTEAMS") ) {
                                jUploadUtils.uploadMSTeams(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("TAG") ) {
                                jUploadUtils.uploadTag(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("JOB_GROUP") ) {
                                // The group's jobs are queried from the database named by the
                                // remote server's parameters. Unlike UPLOAD, blnJobGroup is not
                                // set here, so a group that is missing from the preview is
                                // recorded as NOT_FOUND.
                                ArrayList<String> arrJobUploadTmp = new ArrayList<String>();
                                try (java.sql.Connection connSQLJobsTmp = java.sql.DriverManager.getConnection(mapConnectionJETLServer.get("string-conexao"),mapConnectionJETLServer.get("usuario"),mapConnectionJETLServer.get("senha"))) {
                                    logger.debug( com.alnora.etl.common.JiangUtilsV2.messageFormat("13.1") );
                                    String strSQL = "SELECT A.JOB_NAME, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE, "
                                        + "A.SCHEDULE, A.RETRY_ATTEMPTS, A.RETRY_INTERVAL_MINUTES, D.CONNECTION_NAME CONNECTION_NAME, "
                                        + "A.COMMAND, A.JOB_TIMEOUT_MINUTES, A.JOB_TIMEOUT_IDLE_MINUTES, A.FG_ATV, A.PARM1, A.PARM2, "
                                        + "A.PARM3, A.PARM4, A.PARM5, A.PARM6, A.PARM7, A.PARM8, "
                                        + "A.JVM_SETTINGS, E.SHDESC DATA_LAKE_ZONE_TYPE, A.PRIORITY, "
                                        + "F.SHDESC NODE, "
                                        + "G.SHDESC IMPORTANCE "
                                        + "FROM JETL_T_JOB A "
                                        + " LEFT OUTER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID "
                                        + "LEFT OUTER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID "
                                        + "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
                                        + "LEFT OUTER JOIN JETL_R_DATA_LAKE_ZONE_TYPE E ON A.DATA_LAKE_ZONE_TYPE_ID = E.DATA_LAKE_ZONE_TYPE_ID "
                                        + "LEFT OUTER JOIN JETL_R_NODE F ON A.NODE_ID = F.NODE_ID "
                                        + "LEFT OUTER JOIN JETL_R_IMPORTANCE G ON A.IMPORTANCE_ID = G.IMPORTANCE_ID "							
                                        + "WHERE B.SHDESC = ?" ;

                                    java.sql.PreparedStatement stmt = connSQLJobsTmp.prepareStatement(strSQL);
                                    stmt.setString(1, strObjectNameTmp);
                                    java.sql.ResultSet rsJob = stmt.executeQuery();
                                    arrJobUploadTmp = new ArrayList<String>();						
                                    while (rsJob.next()) {
                                        arrJobUploadTmp.add(rsJob.getString("JOB_NAME"));
                                    }
                                    rsJob.close();
                                    rsJob = null;
                                    stmt.close();
                                    stmt = null;
                                } catch(Exception ex ) {
                                    logger.error( com.alnora.etl.common.JiangUtilsV2.messageFormat("1.32",ex.toString()) );
                                }
                                if ( arrJobUploadTmp.size() > 0 ) {
                                    for (String strJobNameTmp : arrJobUploadTmp ) {
                                        jUploadUtils.uploadJob(strJobNameTmp, mapConnection, false, "JOB_DEPLOY", "AUTOMATIC_DEPLOY", false );
                                    }
                                }
                                else {
                                    jUploadUtils.uploadJobGroup(strObjectNameTmp, mapConnection, false );
                                }
                            }
                            else if  ( strObjectTypeTmp.equals("ALERT") ) {
                                jUploadUtils.uploadAlert(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("MAIL_TEMPLATE") ) {
                                jUploadUtils.uploadMailTemplate(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("EXPORT_TYPE") ) {
                                jUploadUtils.uploadExportType(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("DEPLOY") ) {
                                jUploadUtils.uploadDeploy(strObjectNameTmp, mapConnection, false );	
                            }
                            else if  ( strObjectTypeTmp.equals("DATAMODEL_DATA_FLOW") ) {
                                jUploadUtils.uploadDataModelDataFlow(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("DATAMODEL_PHYSICAL_ENTITY") ) {
                                jUploadUtils.uploadDataModelPhysicalEntity(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("DATAMODEL_PHYSICAL_MODEL") ) {
                                jUploadUtils.uploadDataModelPhysicalModel(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("DATAMODEL_GLOSSARY_TERM") ) {
                                jUploadUtils.uploadDataModelGlossaryTerm(strObjectNameTmp, mapConnection, false );	
                            }
                            else if  ( strObjectTypeTmp.equals("TWITTER") ) {
                                jUploadUtils.uploadTwitter(strObjectNameTmp, mapConnection, false );
                            }
                            else if  ( strObjectTypeTmp.equals("OS_COMMAND") ) {
                                jUploadUtils.uploadOSCommand(strObjectNameTmp, mapConnection, false );	
                            }
                            else if  ( strObjectTypeTmp.equals("REST_API") ) {
                                jUploadUtils.uploadRestAPI(strObjectNameTmp, mapConnection, false );	
                            }
                            else if  ( strObjectTypeTmp.equals("GIT") ) {
                                jUploadUtils.uploadGit(strObjectNameTmp, mapConnection, false );	
                            }

                            // Same preview handling as UPLOAD: when this entry's key is in the
                            // preview, the preview entries are copied in with status 3; otherwise
                            // the entry is recorded as NOT_FOUND with status 4.
                            if ( jUploadUtils.getPreviewMapObject().size() > 0 && jUploadUtils.getPreviewMapObject().containsKey(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp) ){			
                                for (String item : jUploadUtils.getPreviewMapObject().keySet()) {	
                                    if ( !mapUploadObjects.containsKey(item) ) {
                                        HashMap<String,String> mapTmp = jUploadUtils.getPreviewMapObject().get(item);
                                        mapTmp.put("STATUS","3");
                                        mapTmp.put("DEPLOY_LABEL",strDeployLabelTmp);									
                                        mapUploadObjects.put(item,mapTmp);
                                    }
                                }
                            }
                            else {
                                if ( !mapUploadObjects.containsKey(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp) ) {										
                                    HashMap<String,String> mapTmp2 = new HashMap<String,String>();
                                    mapTmp2.put("ID","0");
                                    mapTmp2.put("NAME",strObjectNameTmp);
                                    mapTmp2.put("TYPE",strObjectTypeTmp);
                                    mapTmp2.put("ACTION","NOT_FOUND");
                                    mapTmp2.put("STATUS","4");
                                    mapTmp2.put("DEPLOY_LABEL",strDeployLabelTmp);										
                                    mapUploadObjects.put(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp,mapTmp2);
                                }
                            }
                        }
                    }		
                    else if ( strDeployType.equals("SQL_FILE") ) {			
                        // SQL_FILE entries are written as "CONNECTION_NAME=path". The key joins
                        // the path and the connection name, so the same file run against two
                        // connections is recorded twice.
                        strConnectionNameTmp = arrArtifacts[intArtifactCount].split("=")[0];
                        strSQLFileNameTmp = arrArtifacts[intArtifactCount].split("=")[1];
                        
                        if ( mapUploadObjects.containsKey(strSQLFileNameTmp + "#JETL_UPLOAD#" + strConnectionNameTmp) ) {	
                            HashMap<String,String> mapTmp = mapUploadObjects.get(strSQLFileNameTmp + "#JETL_UPLOAD#" + strConnectionNameTmp);
                            mapTmp .put("DEPLOY_LABEL", strDeployLabelTmp );
                            mapUploadObjects.put(strSQLFileNameTmp + "#JETL_UPLOAD#" + strConnectionNameTmp,mapTmp);
                        }
                        else {
                            // This connection only resolves the connection name to its id and is
                            // closed right after. The SQL itself runs through JiangETLSQL.
                            try (java.sql.Connection connSQL = java.sql.DriverManager.getConnection(mapConnection.get("string-conexao"),mapConnection.get("usuario"),mapConnection.get("senha")); 
                                 ) {
                                logger.debug("[JiangETLDeploy][" + strJobName + "][execute] Connection Successful.");
                                connSQL.setAutoCommit(false);			
                                java.sql.PreparedStatement pstmtConnection = connSQL.prepareStatement("SELECT "
                                    + "A.CONNECTION_ID "
                                    + "FROM JETL_T_CONNECTION A " 				
                                    + "WHERE A.CONNECTION_NAME = ?" );
                                pstmtConnection.setString(1, strConnectionNameTmp);
                                this.stmt = pstmtConnection;
                                java.sql.ResultSet rs = pstmtConnection.executeQuery();
                                intConnectionIdTmp = 0;
                                while (rs.next()) {
                                    intConnectionIdTmp = rs.getInt("CONNECTION_ID");
                                }
                                rs.close();
                                this.stmt.close();
                            }

                            // A name with no matching row leaves the id at 0 and throws. The catch
                            // then records the file with zero counts and status 4.
                            if ( intConnectionIdTmp == 0 ) {
                                throw new Exception("Connection not found!!!");
                            }
                            
                            // The file is read as ISO-8859-1, which maps each byte to exactly one
                            // character whatever the file's real encoding.
                            String strContentSQLFileTmp = org.apache.commons.io.FileUtils.readFileToString( new File(strSQLFileNameTmp), StandardCharsets.ISO_8859_1 );

                            // Gets the file's whole text together with the resolved connection id,
                            // this instance's eight parameters and the timeout. execute() runs it
                            // before its counters are read.
                            JiangETLSQL cnSQL = new JiangETLSQL(
                                strContentSQLFileTmp,
                                mapConnection,
                                intConnectionIdTmp,
                                strJobName,
                                strParm1,
                                strParm2,
                                strParm3,
                                strParm4,
                                strParm5,
                                strParm6,
                                strParm7,
                                strParm8,
                                logger,
                                intJobTimeoutMinutes 
                            );
                            cnSQL.execute();
                            HashMap<String,String> mapOutputTmp = new HashMap<String,String>();	
                            mapOutputTmp.put("NAME",strSQLFileNameTmp);
                            mapOutputTmp.put("CONNECTION",strConnectionNameTmp);
                            // COUNT and SOURCE_COUNT both take the processed total.
                            // EXCLUSION_COUNT takes the excluded total, and all three are later
                            // written into the log row's action column.
                            mapOutputTmp.put("COUNT",String.valueOf(cnSQL.getTotalRegistrosProcessados())); 
                            mapOutputTmp.put("SOURCE_COUNT",String.valueOf(cnSQL.getTotalRegistrosProcessados())); 								
                            mapOutputTmp.put("EXCLUSION_COUNT",String.valueOf(cnSQL.getTotalRegistrosExcluidos())); 
                            mapOutputTmp.put("STATUS","3");
                            mapOutputTmp.put("DEPLOY_LABEL",strDeployLabelTmp);										
                            mapUploadObjects.put(strSQLFileNameTmp + "#JETL_UPLOAD#" + strConnectionNameTmp, mapOutputTmp);
                        }
                    }
                    else if ( strDeployType.equals("OS_COMMAND") ) {
                        // OS_COMMAND entries are written as "COMMAND=path", and the key joins the
                        // path and the command.
                        strObjectTypeTmp = arrArtifacts[intArtifactCount].split("=")[0];				
                        strObjectNameTmp = arrArtifacts[intArtifactCount].split("=")[1];

                        if ( mapUploadObjects.containsKey(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp) ) {
                            HashMap<String,String> mapTmp = mapUploadObjects.get(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp);
                            mapTmp .put("DEPLOY_LABEL", strDeployLabelTmp );
                            mapUploadObjects.put(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp,mapTmp);
                        }
                        else {
                            if ( strObjectTypeTmp.equals("CREATE_FOLDER") ) {
                                // mkdir creates only the last directory level, and its boolean
                                // result is not checked. A missing parent or an existing folder
                                // therefore records status 3 without an error.
                                File newTmpDir = new File(strObjectNameTmp);
                                newTmpDir .mkdir();
                            }
                            else if ( strObjectTypeTmp.equals("REMOVE_FILE") ) {
                                File dirTmp = new File(strObjectNameTmp).getParentFile();
                                String strFileNameTmp = new File(strObjectNameTmp).getName();
                                FileFilter fileFilter = new WildcardFileFilter(strFileNameTmp);
                                File[] files = dirTmp.listFiles(fileFilter);					
                                for (File f: files) {
                                    logger.debug("[" + strJobName + "] The file " + f.getAbsolutePath() + " will be removed.");
                                    org.apache.commons.io.FileUtils.forceDelete(f);
                                }
                            }
                            else if ( strObjectTypeTmp.equals("REMOVE_FOLDER") ) {
                                // Deletes the folder and everything inside it. A folder that does
                                // not exist is returned from without an error.
                                org.apache.commons.io.FileUtils.deleteDirectory(new File(strObjectNameTmp));
                            }
                            // Reached for any command name, including one that matched no branch,
                            // and recorded with status 3.
                            HashMap<String,String> mapOutputTmp = new HashMap<String,String>();	
                            mapOutputTmp.put("OSCOMMAND",strObjectTypeTmp);
                            mapOutputTmp.put("OSCOMMAND_ARTIFACT",strObjectNameTmp);
                            mapOutputTmp.put("STATUS","3");
                            mapOutputTmp.put("DEPLOY_LABEL",strDeployLabelTmp);										
                            mapUploadObjects.put(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp, mapOutputTmp);
                        }
                    }
                    else if ( strDeployType.equals("IMPORT_JOB_FILE") ) {			
                        if ( jUploadUtils == null ) {
                            jUploadUtils = new JETLUploadUtils(
                                logger
                                ,mapConnection
                                ,strConnectionUser
                                ,jetlClientUtils
                                ,true
                            );
                        }
                        // The text before the first "=" is the job file, or the whole entry when
                        // there is no "=". The file path alone is the key, with no type appended.
                        strSQLFileNameTmp = arrArtifacts[intArtifactCount].split("=")[0];

                        if ( mapUploadObjects.containsKey(strSQLFileNameTmp ) ) {
                            HashMap<String,String> mapTmp = mapUploadObjects.get(strSQLFileNameTmp );
                            mapTmp .put("DEPLOY_LABEL", strDeployLabelTmp );
                            mapUploadObjects.put(strSQLFileNameTmp,mapTmp);
                        }
                        else {					
                            jUploadUtils.uploadJobFromFile(
                                strSQLFileNameTmp
                                ,mapConnection
                                ,false
                                ,"JOB_DEPLOY"
                                ,"AUTOMATIC_DEPLOY"
                                ,false
                            );				

                            // Each preview entry not yet recorded gets status 4 when its ACTION is
                            // NOT_FOUND and status 3 otherwise, together with this label.
                            if ( jUploadUtils.getPreviewMapObject().size() > 0 ) {			
                                for (String item : jUploadUtils.getPreviewMapObject().keySet()) {	
                                    if ( !mapUploadObjects.containsKey(item) ) {
                                        HashMap<String,String> mapTmp = jUploadUtils.getPreviewMapObject().get(item);
                                        if ( !mapTmp.get("ACTION").equals("NOT_FOUND") ) {
                                            mapTmp.put("STATUS","3");
                                        }
                                        else {
                                            mapTmp.put("STATUS","4");
                                        }
                                        mapTmp.put("DEPLOY_LABEL",strDeployLabelTmp);									
                                        mapUploadObjects.put(item,mapTmp);	
                                    }										
                                }
                            }
                        }
                    }	
                } catch(Exception ex) {
                    // The error entry replaces any earlier entry under the same key, using the
                    // names taken from the entry being processed. Types that match no branch
                    // record nothing.
                    logger.error("Error - " + ex.toString() );
                    if ( strDeployType.equals("UPLOAD") ){   
                        HashMap<String,String> mapTmp2 = new HashMap<String,String>();
                        mapTmp2.put("NAME",strObjectNameTmp);
                        mapTmp2.put("TYPE",strObjectTypeTmp);
                        mapTmp2.put("ACTION","ERROR");
                        mapTmp2.put("STATUS","4");
                        mapTmp2.put("DEPLOY_LABEL",strDeployLabelTmp);										
                        mapUploadObjects.put(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp,mapTmp2);
                    }
                    else if ( strDeployType.equals("DOWNLOAD") ){   
                        HashMap<String,String> mapTmp2 = new HashMap<String,String>();
                        mapTmp2.put("NAME",strObjectNameTmp);
                        mapTmp2.put("TYPE",strObjectTypeTmp);
                        mapTmp2.put("ACTION","ERROR");
                        mapTmp2.put("STATUS","4");
                        mapTmp2.put("DEPLOY_LABEL",strDeployLabelTmp);										
                        mapUploadObjects.put(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp,mapTmp2);
                    }
                    else if ( strDeployType.equals("SQL_FILE") ) {   
                        HashMap<String,String> mapOutputTmp = new HashMap<String,String>();	
                        mapOutputTmp.put("NAME",strSQLFileNameTmp);
                        mapOutputTmp.put("CONNECTION",strConnectionNameTmp);
                        mapOutputTmp.put("COUNT","0"); 
                        mapOutputTmp.put("SOURCE_COUNT","0"); 		
                        mapOutputTmp.put("EXCLUSION_COUNT","0");
                        mapOutputTmp.put("STATUS","4");
                        mapOutputTmp.put("DEPLOY_LABEL",strDeployLabelTmp);										
                        mapUploadObjects.put(strSQLFileNameTmp + "#JETL_UPLOAD#" + strConnectionNameTmp, mapOutputTmp);
                    }
                    else if ( strDeployType.equals("OS_COMMAND") ) {   
                        HashMap<String,String> mapOutputTmp = new HashMap<String,String>();	
                        mapOutputTmp.put("OSCOMMAND", strObjectTypeTmp);
                        mapOutputTmp.put("OSCOMMAND_ARTIFACT",strObjectNameTmp);
                        mapOutputTmp.put("STATUS","4");
                        mapOutputTmp.put("DEPLOY_LABEL",strDeployLabelTmp);										
                        mapUploadObjects.put(strObjectNameTmp + "#JETL_UPLOAD#" + strObjectTypeTmp, mapOutputTmp);
                    }
                    else if ( strDeployType.equals("IMPORT_JOB_FILE") ) {   
                        HashMap<String,String> mapTmp2 = new HashMap<String,String>();
                        mapTmp2.put("NAME",strSQLFileNameTmp);
                        mapTmp2.put("TYPE",strDeployType);
                        mapTmp2.put("ACTION","ERROR");
                        mapTmp2.put("STATUS","4");
                        mapTmp2.put("DEPLOY_LABEL",strDeployLabelTmp);										
                        mapUploadObjects.put(strSQLFileNameTmp,mapTmp2);
                    }
                    // A rethrown error skips the success count and the log step, so no entry from
                    // this call reaches JETL_E_DEPLOY_LOG_DETAIL.
                    if ( strSkipError.equals("N") ) { 
                        throw ex;
                    }
                }
                // Counts entries that finished their try and entries whose error was kept,
                // including entries whose type matched no branch.
                intArtifactCountSuccess++;										
            }

            logger.info("Finished deploy of label -> " + strDeployLabelTmp );

            // A new connection is opened for the log rows. With auto-commit off, nothing is
            // committed until every insert for this label has run, and a failure before the commit
            // leaves the connection to be closed with nothing committed by this method.
            try (java.sql.Connection connSQL = java.sql.DriverManager.getConnection(mapConnection.get("string-conexao"),mapConnection.get("usuario"),mapConnection.get("senha"))
                ){
                logger.debug("[JiangETLDeploy][" + strJobName + "][execute] Connection Successful.");
                connSQL.setAutoCommit(false);			

                    String strSQL = "INSERT INTO JETL_E_DEPLOY_LOG_DETAIL (PSEQ, "
                        + "DEPLOY_ID, "
                        + "DEPLOY_LABEL, "
                        + "DEPLOY_ARTIFACT_TYPE, "
                        + "DEPLOY_ARTIFACT_ACTION, "
                        + "DEPLOY_ARTIFACT_NAME, "
                        + "DEPLOY_ARTIFACT_STATUS, "
                        + "CREATED_DATE, "
                        + "CREATED_BY, "
                        + "MODIFIED_DATE, "
                        + "MODIFIED_BY"
                        + ") VALUES (? "
                        + "," + "? "
                        + "," + "? "
                        + "," + "? "
                        + "," + "? "
                        + "," + "? "
                        + "," + "? "
                        + "," + "? "
                        + "," + "? "
                        + "," + "? "
                        + "," + "?) ";

                    java.sql.PreparedStatement pstmtInsertDeployLog = connSQL.prepareStatement(strSQL);
                    if (  strDeployType.equals("UPLOAD") || strDeployType.equals("DOWNLOAD") ) { 	
                        logger.info("List of objects affecteds..." );
                        // An entry is written only when it carries this call's label and its SAVED
                        // value is not this label, and it is then marked SAVED. A later call with
                        // the same label therefore does not write it again. An entry saved under
                        // an earlier label is written with action SKIP and status 1.
                        for (String key : mapUploadObjects.keySet()) {	
                            if ( mapUploadObjects.get(key).get("DEPLOY_LABEL").equals(_strDeployLabel) ) {
                                if ( !mapUploadObjects.get(key).containsKey("SAVED") || !mapUploadObjects.get(key).get("SAVED").equals(_strDeployLabel) ) { 
                                    logger.info("[" + mapUploadObjects.get(key).get("TYPE") + "] - [" + mapUploadObjects.get(key).get("ACTION") + "] - " + mapUploadObjects.get(key).get("NAME") );
                                    pstmtInsertDeployLog.setInt(1, pSeq);
                                    // The deploy id, stored as text, is parsed here for every row,
                                    // so non-numeric text stops the log step with
                                    // NumberFormatException.
                                    pstmtInsertDeployLog.setInt(2, Integer.parseInt(strDeployId));
                                    pstmtInsertDeployLog.setString(3, _strDeployLabel );
                                    pstmtInsertDeployLog.setString(4, mapUploadObjects.get(key).get("TYPE") );
                                    pstmtInsertDeployLog.setString(5, ( mapUploadObjects.get(key).containsKey("SAVED") ? "SKIP" : mapUploadObjects.get(key).get("ACTION")) );								
                                    pstmtInsertDeployLog.setString(6, mapUploadObjects.get(key).get("NAME"));
                                    // An entry without STATUS is logged as 3. An entry that
                                    // already has SAVED is logged as 1. Otherwise its own STATUS
                                    // is used, for example 4 for a NOT_FOUND or ERROR entry.
                                    pstmtInsertDeployLog.setInt(7, Integer.parseInt( (mapUploadObjects.get(key).containsKey("STATUS") ? ( mapUploadObjects.get(key).containsKey("SAVED") ? "1" : mapUploadObjects.get(key).get("STATUS") ) : "3" ) ) );
                                    pstmtInsertDeployLog.setTimestamp(8, new Timestamp(java.util.Calendar.getInstance().getTime().getTime()));
                                    pstmtInsertDeployLog.setString(9, strUserName);
                                    pstmtInsertDeployLog.setTimestamp(10, new Timestamp(java.util.Calendar.getInstance().getTime().getTime()));
                                    pstmtInsertDeployLog.setString(11, strUserName);	
                                    pstmtInsertDeployLog.executeUpdate();
                                    mapUploadObjects.get(key).put("SAVED",_strDeployLabel);
                                }
                            }
                        }
                    }
                    else if (  strDeployType.equals("SQL_FILE") ) {
                        logger.info("List of objects affecteds..." );
                        for (String key : mapUploadObjects.keySet()) {	
                            if ( mapUploadObjects.get(key).get("DEPLOY_LABEL").equals(_strDeployLabel) ) { 
                                if ( !mapUploadObjects.get(key).containsKey("SAVED") || !mapUploadObjects.get(key).get("SAVED").equals(_strDeployLabel) ) {
                                    logger.info("[" + key + "] - [count] - " + mapUploadObjects.get(key).get("COUNT") );
                                    pstmtInsertDeployLog.setInt(1, pSeq);
                                    pstmtInsertDeployLog.setInt(2, Integer.parseInt(strDeployId));
                                    pstmtInsertDeployLog.setString(3, _strDeployLabel );
                                    pstmtInsertDeployLog.setString(4, mapUploadObjects.get(key).get("CONNECTION") );
                                    pstmtInsertDeployLog.setString(5, "count[" + mapUploadObjects.get(key).get("COUNT") + "];exclusionCount[" + mapUploadObjects.get(key).get("EXCLUSION_COUNT") + "]" );								
                                    pstmtInsertDeployLog.setString(6, mapUploadObjects.get(key).get("NAME"));
                                    pstmtInsertDeployLog.setInt(7, Integer.parseInt( (mapUploadObjects.get(key).containsKey("STATUS") ? ( mapUploadObjects.get(key).containsKey("SAVED") ? "1" : mapUploadObjects.get(key).get("STATUS") ) : "3" ) ) );
                                    pstmtInsertDeployLog.setTimestamp(8, new Timestamp(java.util.Calendar.getInstance().getTime().getTime()));
                                    pstmtInsertDeployLog.setString(9, strUserName);
                                    pstmtInsertDeployLog.setTimestamp(10, new Timestamp(java.util.Calendar.getInstance().getTime().getTime()));
                                    pstmtInsertDeployLog.setString(11, strUserName);	
                                    pstmtInsertDeployLog.executeUpdate();	
                                    mapUploadObjects.get(key).put("SAVED",_strDeployLabel);
                                }
                            }
                        }
                    }	
                    else if (  strDeployType.equals("UPLOAD") || strDeployType.equals("OS_COMMAND") ) {
                        logger.info("List of objects affecteds..." );
                        for (String key : mapUploadObjects.keySet()) {	
                            if ( mapUploadObjects.get(key).get("DEPLOY_LABEL").equals(_strDeployLabel) && ( !mapUploadObjects.get(key).containsKey("SAVED") || !mapUploadObjects.get(key).get("SAVED").equals(_strDeployLabel) ) ) {
                                logger.info("[" + mapUploadObjects.get(key).get("OSCOMMAND") + "] - [" + mapUploadObjects.get(key).get("OSCOMMAND_ARTIFACT") + "] " );
                                pstmtInsertDeployLog.setInt(1, pSeq);
                                pstmtInsertDeployLog.setInt(2, Integer.parseInt(strDeployId));
                                pstmtInsertDeployLog.setString(3, _strDeployLabel );
                                pstmtInsertDeployLog.setString(4, strDeployType );
                                pstmtInsertDeployLog.setString(5, mapUploadObjects.get(key).get("OSCOMMAND"));	
                                pstmtInsertDeployLog.setString(6, mapUploadObjects.get(key).get("OSCOMMAND_ARTIFACT"));	
                                pstmtInsertDeployLog.setInt(7, Integer.parseInt( (mapUploadObjects.get(key).containsKey("STATUS") ? ( mapUploadObjects.get(key).containsKey("SAVED") ? "1" : mapUploadObjects.get(key).get("STATUS") ) : "3" ) ) );
                                pstmtInsertDeployLog.setTimestamp(8, new Timestamp(java.util.Calendar.getInstance().getTime().getTime()));
                                pstmtInsertDeployLog.setString(9, strUserName);
                                pstmtInsertDeployLog.setTimestamp(10, new Timestamp(java.util.Calendar.getInstance().getTime().getTime()));
                                pstmtInsertDeployLog.setString(11, strUserName);
                                pstmtInsertDeployLog.executeUpdate();	
                                mapUploadObjects.get(key).put("SAVED",_strDeployLabel);								
                            }
                        }
                    }
                    else if (  strDeployType.equals("UPLOAD") || strDeployType.equals("IMPORT_JOB_FILE") ) {	
                        logger.info("List of objects affecteds..." );
                        for (String key : mapUploadObjects.keySet()) {	
                            if ( mapUploadObjects.get(key).get("DEPLOY_LABEL").equals(_strDeployLabel) ) {
                                if ( !mapUploadObjects.get(key).containsKey("SAVED") || !mapUploadObjects.get(key).get("SAVED").equals(_strDeployLabel) ) {
                                    logger.info("[" + mapUploadObjects.get(key).get("TYPE") + "] - [" + mapUploadObjects.get(key).get("ACTION") + "] - " + mapUploadObjects.get(key).get("NAME") );
                                    pstmtInsertDeployLog.setInt(1, pSeq);
                                    pstmtInsertDeployLog.setInt(2, Integer.parseInt(strDeployId));
                                    pstmtInsertDeployLog.setString(3, _strDeployLabel );
                                    pstmtInsertDeployLog.setString(4, mapUploadObjects.get(key).get("TYPE") );
                                    pstmtInsertDeployLog.setString(5, ( mapUploadObjects.get(key).containsKey("SAVED") ? "SKIP" : mapUploadObjects.get(key).get("ACTION")) );								
                                    pstmtInsertDeployLog.setString(6, mapUploadObjects.get(key).get("NAME"));
                                    pstmtInsertDeployLog.setInt(7, Integer.parseInt( (mapUploadObjects.get(key).containsKey("STATUS") ? ( mapUploadObjects.get(key).containsKey("SAVED") ? "1" : mapUploadObjects.get(key).get("STATUS") ) : "3" ) ) );
                                    pstmtInsertDeployLog.setTimestamp(8, new Timestamp(java.util.Calendar.getInstance().getTime().getTime()));
                                    pstmtInsertDeployLog.setString(9, strUserName);
                                    pstmtInsertDeployLog.setTimestamp(10, new Timestamp(java.util.Calendar.getInstance().getTime().getTime()));
                                    pstmtInsertDeployLog.setString(11, strUserName);	
                                    pstmtInsertDeployLog.executeUpdate();
                                    mapUploadObjects.get(key).put("SAVED",_strDeployLabel);
                                }
                            }
                        }
                    }	
                    // Closing the statement before the commit is fine because the inserts have
                    // already run; the commit then makes this label's rows visible together.
                    pstmtInsertDeployLog.close();
                    pstmtInsertDeployLog = null;
                    connSQL.commit();

                    logger.info("Reaload Menu..." );
                    // The menu is reloaded on the same client the deploy type used: the remote
                    // client for UPLOAD and the local client for DOWNLOAD. Other types reload
                    // nothing, although the log message is still written.
                    if( strDeployType.equals("UPLOAD") ) {
                        if ( jetlClientUtils != null ) {
                            jetlClientUtils.reloadMenu( strUserName );
                        }	
                    }
                    else if( strDeployType.equals("DOWNLOAD") ) {	
                        if ( jetlClientUtilsLocal != null ) {	
                            jetlClientUtilsLocal.reloadMenu( strUserName );
                        }	
                    }

            }
        } catch (Exception e) {
            // Every failure, including a rethrown entry error, an interruption or a remote
            // connection error, is logged once here with the job name and passed on to execute,
            // which passes it on to its caller.
            logger.error("[" + strJobName + "] Error - " + e.toString());
            throw e;
        }
    }

     
    /**
     * Only raises the flag. An upload, SQL run or file operation already in progress is not
     * interrupted, and the next entry throws "Manual Interruption". Because the flag is never
     * cleared, later executeDeploy calls for the remaining tag rows also stop at their first
     * entry.
     */
    public void stopDeploy(
    ){
        blnInterrupt = true;
    }


}
