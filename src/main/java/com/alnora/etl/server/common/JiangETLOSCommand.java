/*
 * Runs one configured file operation for an ETL job. execute reads the command's type, source
 * connection and source and destination paths from JETL_T_OS_COMMAND, fills the parameter and tag
 * placeholders in those paths, and hands the resolved pair to executeOSCommand, either once or
 * once per tag row. executeOSCommand picks a branch by command type and by where the source lives:
 * the local filesystem (connection id 0 or less), or an AWS-S3, SharePoint 365, FTP, SFTP/SSH or
 * BIG QUERY/GOOGLE STORAGE connection. It then removes, copies, moves, renames, lists, compresses
 * or uncompresses the matching files. FTP clients and SFTP sessions are kept in fields so the
 * finally block of executeOSCommand can close them after every call, and execute must run first
 * because it creates jUtils and loads the fields the other methods read.
 */
package com.alnora.etl.server.common;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.AWSS3Utils;
import com.alnora.etl.common.BigQueryUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.MSGraphUtils;
import com.alnora.etl.common.SharePointUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * State lives in each instance. The constructor and execute fill the configuration fields.
 * executeOSCommand sets the connection fields and clears them again in its finally block.
 */
public class JiangETLOSCommand {

  /**
   * strOSCommandId keys the lookup in execute, and strOSCommandName is read from the row that
   * lookup returns.
   */
  String strFilePath, strFileName, strOSCommandId, strOSCommandName, strCommand, strJobName;
  /**
   * Job parameters PARM1 to PARM8. A null or empty value leaves its <<PARMn>> placeholder
   * untouched in both objects and is left out of the map passed to the tag lookup.
   */
  String strParm1 = "", strParm2 = "", strParm3 = "", strParm4 = "",
         strParm5 = "", strParm6 = "", strParm7 = "", strParm8 = "",
         strAlertParm = "";
  /**
   * intSourceConnectionId comes from SOURCE_CONNECTION_ID. A SQL NULL reads as 0, and any value of
   * 0 or less sends executeOSCommand to the local filesystem branches.
   */
  int intConnectionId = 0, intSourceConnectionId = 0;
  /**
   * Connection type text from the joined type table, compared literally against values such as
   * FTP, SFTP/SSH and AWS-S3. An empty value matches no remote branch in executeOSCommand.
   */
  String strSourceConnectionType = "";
  /**
   * intDestinyConnectionId is opened only by the BIG QUERY/GOOGLE STORAGE COPY_FILE branch for its
   * upload side. Every other branch works through the source connection or the local disk.
   */
  int intDestinyConnectionId = 0,
      intJobTimeoutMinutes = 0;
  /**
   * Settings of the repository database, including driver-class. They are used for the command
   * lookup and the log inserts, and also handed to jUtils to resolve the source and destination
   * connections by id.
   */
  HashMap<String,String> mapConnection;
  Connection connSQLTmp;
  Statement stmt, stmt2;
  SimpleDateFormat dateFormat;
  long startTime, endTime, elapsed;
  java.io.Writer out;
  Logger logger;
  int intArtifactCountSuccess = 0;
  boolean  blnFoundRecordTag = false;
  /**
   * Created in execute. Every connection and tag lookup goes through it, so executeOSCommand,
   * getSSHSourceConnection and writeLogDetail fail with NullPointerException if called before
   * execute.
   */
  JiangUtils jUtils;
  String strOSCommandType = "";
  String strUserName = ""; // User that executed the job
  /**
   * Value written to PSEQ on each JETL_E_JOB_LOG_DETAIL row produced by LIST_FOLDER.
   */
  int pSeq = 0;
  
  // Variables to kill the process
  boolean blnInterrupt = false;
  
  // OS Variables 
  public final char CR = (char) 0x0D;      //CR (Carriage Return)
  /**
   * Every LIST_FOLDER line, header included, ends with CR followed by LF, so listings use that
   * two-character break on any platform.
   */
  public final char LF = (char) 0x0A;      //LF (Line Feed)
  
  // SSH / SFTP variables // Para acessar servidores via Proxy, ex: Source
  Channel channel;
  /**
   * Set by getSSHSourceConnection and used by every SFTP/SSH branch. The channel behind it is
   * disconnected in the finally block of executeOSCommand.
   */
  ChannelSftp sftpChannel;
  /**
   * session carries the sftp channel. sessionOrigSSHTunnel is set only when the connection lookup
   * returns two sessions, and both are disconnected in the finally block.
   */
  Session session, sessionOrigSSHTunnel;
  
  // SSH / SFTP variables // Para acessar servidores via Proxy, ex: Destiny
  Channel channelDestiny;
  ChannelSftp sftpChannelDestiny;
  Session sessionDestiny, sessionDestinyOrigSSHTunnel;

  // FTP clients, disconnected when executeOSCommand ends
  org.apache.commons.net.ftp.FTPClient ftp, ftpDestiny;

  // Variaveis do Samba
  jcifs.CIFSContext auth = null;
  jcifs.CIFSContext authSource = null;
  jcifs.CIFSContext authDestiny = null;
  com.github.sardine.Sardine sardine = null;	
  jcifs.smb.SmbFileOutputStream sfos;
  jcifs.smb.SmbFileInputStream smbIn;  
  
  /**
   * Only copies the arguments. Nothing is connected or read until execute runs, and
   * _intConnectionId and _intJobTimeoutMinutes are stored as given.
   */
  public JiangETLOSCommand(String _strOSCommandId, HashMap<String,String> _mapConnection, 
		  	     		   int _intConnectionId, String _strJobName, String _strParm1, 
		  	     		   String _strParm2, String _strParm3, String _strParm4,
		  	     		   String _strParm5, String _strParm6, String _strParm7,
		  	     		   String _strParm8, int _pSeq, String _strUserName,
					     	Logger _logger, int _intJobTimeoutMinutes) {
    
	this.strOSCommandId = _strOSCommandId;
	this.mapConnection = _mapConnection;
	this.intConnectionId = _intConnectionId;
	this.strJobName = _strJobName;
	this.strParm1 = _strParm1;
	this.strParm2 = _strParm2;
	this.strParm3 = _strParm3;
    this.strParm4 = _strParm4;
    this.strParm5 = _strParm5;
    this.strParm6 = _strParm6;
    this.strParm7 = _strParm7;
    this.strParm8 = _strParm8;
    this.intJobTimeoutMinutes = _intJobTimeoutMinutes;
    this.pSeq = _pSeq;
    this.strUserName = _strUserName;
    this.logger = _logger;
  }

  /**
   * Runs the whole command in order: load the driver, read the command row, resolve placeholders,
   * then call executeOSCommand once, or once per tag row when a <<JETL:TAG:...>> placeholder
   * appears. The repository connection is closed before any file operation starts.
   */
  public void execute() throws Exception {
   
	try{
      
      // Built from the server's static settings rather than from this command's map. All later
      // lookups by connection id go through this instance.
      jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, 
    		  				  JiangETLMultiServer.strUserName, 
    		  				  true, 
    		  				  JiangETLMultiServer.strHomeDir);
      
      logger.info("["+JiangETLOSCommand.class.getSimpleName() +"]"+ "[" + strJobName + "][execute] Loading driver: "+ mapConnection.get("driver-class"));
      // Loads the JDBC driver class named by driver-class. A missing class raises
      // ClassNotFoundException before any connection is tried.
      Class.forName(mapConnection.get("driver-class"));
      logger.info("["+JiangETLOSCommand.class.getSimpleName() +"]"+ "[" + strJobName + "][execute] Starting Connection...");
      
      String strSourceObject = "", strDestinyObject = ""; 
      
      // Repository connection used for the lookup only. Try-with-resources closes it at the end of
      // the block, before placeholder replacement or any file work.
      try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){
		   
		logger.info("["+JiangETLOSCommand.class.getSimpleName() +"]"+ "[" + strJobName + "][execute] Connection Successful.");

		// Auto-commit is switched off, but only a SELECT runs on this connection, so there is
		// nothing to commit.
		connSQL.setAutoCommit(false);
	    // The LEFT OUTER JOINs keep the command row even when its type or source connection has no
	    // match. The missing columns then read as null and are turned into empty strings below.
	    PreparedStatement pstmtCommand = connSQL.prepareStatement("SELECT A.OS_COMMAND_ID, A.OS_COMMAND_NAME, " +
	    										"B.SHDESC OS_COMMAND_TYPE, " +
	    										"A.SOURCE_CONNECTION_ID, " +
	    										"D.SHDESC SOURCE_CONNECTION_TYPE, " +
	    										"A.SOURCE_OBJECT, " +
	    										"A.DESTINY_CONNECTION_ID, " +
	    										"A.DESTINY_OBJECT " +
								       "FROM JETL_T_OS_COMMAND A " +
								       "LEFT OUTER JOIN JETL_R_OS_COMMAND_TYPE B ON A.OS_COMMAND_TYPE_ID = B.OS_COMMAND_TYPE_ID " +
								       "LEFT OUTER JOIN JETL_T_CONNECTION C ON A.SOURCE_CONNECTION_ID = C.CONNECTION_ID " +
								       "LEFT OUTER JOIN JETL_R_CONNECTION_TYPE D ON C.CONNECTION_TYPE_ID = D.CONNECTION_TYPE_ID " +
								       "WHERE A.OS_COMMAND_ID = ?");
	    pstmtCommand.setString(1, strOSCommandId);
	    stmt = pstmtCommand;
	       
	    ResultSet rs = pstmtCommand.executeQuery();
	    
	    // If no row matches strOSCommandId, every field keeps its default. strOSCommandType stays
	    // empty, no branch in executeOSCommand matches, and the call only logs and returns. If
	    // several rows matched, the values of the last one would remain.
	    while(rs.next()){
	    	strOSCommandName = rs.getString("OS_COMMAND_NAME")==null?"":rs.getString("OS_COMMAND_NAME");
	    	strOSCommandType = rs.getString("OS_COMMAND_TYPE")==null?"":rs.getString("OS_COMMAND_TYPE");
	    	// getInt gives 0 for a NULL SOURCE_CONNECTION_ID, which routes the command to the
	    	// local filesystem branches.
	    	intSourceConnectionId = rs.getInt("SOURCE_CONNECTION_ID");
	    	strSourceConnectionType = rs.getString("SOURCE_CONNECTION_TYPE")==null?"":rs.getString("SOURCE_CONNECTION_TYPE");
	    	intDestinyConnectionId = rs.getInt("DESTINY_CONNECTION_ID");
	    	strSourceObject = rs.getString("SOURCE_OBJECT")==null?"":rs.getString("SOURCE_OBJECT");
	    	strDestinyObject = rs.getString("DESTINY_OBJECT")==null?"":rs.getString("DESTINY_OBJECT");
	    }
	    
	    rs.close();
	    stmt.close();
	    
      } // Fim: Try do Create Statement
      
      logger.info("["+JiangETLOSCommand.class.getSimpleName() +"]"+ "[" + strJobName + "][execute] - CommandType - " + strOSCommandType);
      logger.info("["+JiangETLOSCommand.class.getSimpleName() +"]"+ "[" +strJobName + "][execute] - SourceConnection - " + intSourceConnectionId);
      logger.info("["+JiangETLOSCommand.class.getSimpleName() +"]"+ "[" +strJobName + "][execute] - SourceObject - " + strSourceObject);
      logger.info("["+JiangETLOSCommand.class.getSimpleName() +"]"+ "[" +strJobName + "][execute] - DestinyConnection - " + intDestinyConnectionId);
      logger.info("["+JiangETLOSCommand.class.getSimpleName() +"]"+ "[" +strJobName + "][execute] - DestinyObject - " + strDestinyObject);

      // Overwrite the parameters on the Source and Destiny Objects
      
      java.util.HashMap<String, String> mapParameters = new java.util.HashMap<String,String>();
      
      // Each non-empty parameter replaces every occurrence of its placeholder in both objects and
      // is added to mapParameters for the tag query. Example: strParm1 = sales turns
      // /in/<<PARM1>>/x.csv into /in/sales/x.csv, while an empty strParm1 leaves the literal
      // <<PARM1>> in the path.
      if(strParm1 != null && !strParm1.equals("")){
    	  strSourceObject = strSourceObject.replace("<<PARM1>>", strParm1);
          strDestinyObject = strDestinyObject.replace("<<PARM1>>", strParm1);
          mapParameters.put("PARM1", strParm1);
      }
      
      if(strParm2 != null && !strParm2.equals("")){
          strSourceObject = strSourceObject.replace("<<PARM2>>", strParm2);
          strDestinyObject = strDestinyObject.replace("<<PARM2>>", strParm2);
          mapParameters.put("PARM2", strParm2);
      }
      
      if(strParm3 != null && !strParm3.equals("")){
          strSourceObject = strSourceObject.replace("<<PARM3>>", strParm3);
          strDestinyObject = strDestinyObject.replace("<<PARM3>>", strParm3);
          mapParameters.put("PARM3", strParm3);
      }
      
      if(strParm4 != null && !strParm4.equals("")){
          strSourceObject = strSourceObject.replace("<<PARM4>>", strParm4);
          strDestinyObject = strDestinyObject.replace("<<PARM4>>", strParm4);
          mapParameters.put("PARM4", strParm4);
      }
      
      if(strParm5 != null && !strParm5.equals("")){
    	  strSourceObject = strSourceObject.replace("<<PARM5>>", strParm5);
          strDestinyObject = strDestinyObject.replace("<<PARM5>>", strParm5);
          mapParameters.put("PARM5", strParm5);
      }
      
      if(strParm6 != null && !strParm6.equals("")){
          strSourceObject = strSourceObject.replace("<<PARM6>>", strParm6);
          strDestinyObject = strDestinyObject.replace("<<PARM6>>", strParm6);
          mapParameters.put("PARM6", strParm6);
      }
      
      if(strParm7 != null && !strParm7.equals("")){
          strSourceObject = strSourceObject.replace("<<PARM7>>", strParm7);
          strDestinyObject = strDestinyObject.replace("<<PARM7>>", strParm7);
          mapParameters.put("PARM7", strParm7);
      }
      
      if(strParm8 != null && !strParm8.equals("")){
          strSourceObject = strSourceObject.replace("<<PARM8>>", strParm8);
          strDestinyObject = strDestinyObject.replace("<<PARM8>>", strParm8);
          mapParameters.put("PARM8", strParm8);
      }
            
      // <<JETL_HOME>> is replaced unconditionally with the server home directory. Because this
      // runs after the parameters, a parameter value that itself contains <<JETL_HOME>> is still
      // resolved.
      strSourceObject = strSourceObject.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
      strDestinyObject = strDestinyObject.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
            
      // Get Tag Information
      // Tags Structure -> Source: Or := value:<<JETL:TAG:Link_to_file_TAG:VALUE>> or Simply <<JETL:TAG:Link_to_file_TAG>>
      //		           -> Destiny : <<JETL:TAG:Link_to_file_TAG:MESSAGE>>
      
	  String strTag="", strTagName="", strTagAttribute="";
	  // The templates are kept so each tag row starts again from the paths with the tags still in
	  // them. Without this reset, the first row's values would stay in the paths for every later
	  // row.
	  String strSourceObjectOrig = strSourceObject, strDestinyObjectOrig = strDestinyObject;
      if((strSourceObject.indexOf("<<JETL:TAG:") > -1) || (strDestinyObject.indexOf("<<JETL:TAG:") > -1)){

    	// Only the first tag found decides whose rows are fetched, and the source object is
    	// searched before the destination object.
    	if(strSourceObject.indexOf("<<JETL:TAG:") > -1){
    		// The offset 11 is the length of "<<JETL:TAG:", so the tag text runs from just after
    		// that prefix to the first ">>" after it. Example:
    		// "/in/<<JETL:TAG:FILES:VALUE>>.csv" gives "FILES:VALUE".
    		strTag = strSourceObject.substring(strSourceObject.indexOf("<<JETL:TAG:") + 11, strSourceObject.indexOf(">>", strSourceObject.indexOf("<<JETL:TAG:") + 11));
    	}else if(strDestinyObject.indexOf("<<JETL:TAG:") > -1){
    		strTag = strDestinyObject.substring(strDestinyObject.indexOf("<<JETL:TAG:") + 11, strDestinyObject.indexOf(">>", strDestinyObject.indexOf("<<JETL:TAG:") + 11));
    	}
    	
    	// For each Tag
    	// Get the Tag Name and the Attribute
    	if(strTag.indexOf(":") > -1){
    		strTagName = strTag.substring(0,strTag.indexOf(":"));
    		strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
    	} else {
    		strTagName = strTag;
    		strTagAttribute = strTag;
    	}
    	
    	// Get the Tag Value and load file(s) in the source and destiny.
    	ArrayList<HashMap<String,String>> arrTagValue = jUtils.getTagValueList(strTagName, 
														     					 mapParameters,
														     					 mapConnection,
														     					 logger);
     	for(HashMap<String,String> item : arrTagValue){

 		   // Marker keys are checked in row order. <<TAG_NAO_ENCONTRADA>> aborts the job with an
 		   // exception. <<TAG_NAO_POSSUI_REGISTROS>> ends the loop, so no command runs for that
 		   // row or any later one.
 		   if(item.containsKey("<<TAG_NAO_ENCONTRADA>>")){
 			   throw new Exception("A Tag " + item.get("<<TAG_NAO_ENCONTRADA>>") + " nao foi encontrada !!!");
 		   } else if (item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")){ // Do not run the job because the TAG doesn't return records
 			   logger.info("The Job will not run because the TAG doesn't return records.");
 			   break;
 		   }

 		   // Reset to the templates before this row's replacements.
 		   strSourceObject = strSourceObjectOrig;
 		   strDestinyObject = strDestinyObjectOrig;
 		   
 		   // Replace the tags with their values
 		   boolean blnMessage = false;
 		   // Each pass extracts one tag and replaces every occurrence of that exact tag text in
 		   // both paths. The loop ends once neither path contains <<JETL:TAG: any more.
 		   while((strSourceObject.indexOf("<<JETL:TAG:") > -1) || (strDestinyObject.indexOf("<<JETL:TAG:") > -1)){

 			// For each Tag
 			// Get the Tag Name and the Attribute
 			if(strSourceObject.indexOf("<<JETL:TAG:") > -1){
 	    		// Same extraction as before the loop, repeated because a path may hold several
 	    		// different tags, such as <<JETL:TAG:A:VALUE>> and <<JETL:TAG:B:VALUE>>, each
 	    		// filled from the same row.
 	    		strTag = strSourceObject.substring(strSourceObject.indexOf("<<JETL:TAG:") + 11, strSourceObject.indexOf(">>", strSourceObject.indexOf("<<JETL:TAG:") + 11));
 	    	}else if(strDestinyObject.indexOf("<<JETL:TAG:") > -1){
 	    		strTag = strDestinyObject.substring(strDestinyObject.indexOf("<<JETL:TAG:") + 11, strDestinyObject.indexOf(">>", strDestinyObject.indexOf("<<JETL:TAG:") + 11));
 	    	}
 	    	if(strTag.indexOf(":") > -1){
 	    		strTagName = strTag.substring(0,strTag.indexOf(":"));
 	    		strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
 	    	} else {
 	    		strTagName = strTag;
 	    		strTagAttribute = strTag;
 	    	}
  		   	    		   
 			// The row's JETL:TAG:TYPE overrides the parsed attribute when choosing the map key.
 			// VALOR_SIMPLES reads JETL:TAG:VALUE, and the three table types read JETL:TAG:MESSAGE.
 			// A null type clears the key to empty, and any other type keeps the attribute parsed
 			// from the tag text.
 			if(item.get("JETL:TAG:TYPE") == null){
 			    strTagAttribute = "";
 			} else if (item.get("JETL:TAG:TYPE").equals("VALOR_SIMPLES")) {
 			    strTagAttribute = "JETL:TAG:VALUE";
 			} else if (item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-HTML") ||
 					   item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-TEXTO") ||
 					   item.get("JETL:TAG:TYPE").equals("TABELA-COL-DIN-DATA")) {
 			    strTagAttribute = "JETL:TAG:MESSAGE";
 			}
 			
 			// Verify if the Tag returned recordset
 			if(!item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")){ // true -> the tag returns value
		    	if(blnMessage && item.get(strTagAttribute) != null && !item.get(strTagAttribute).equals("")){
		    		blnFoundRecordTag = true;
		    	}
 			}

 			// The placeholder becomes the row value, or disappears when the row has no entry for
 			// that key. Example: value a.csv turns /in/<<JETL:TAG:FILES:VALUE>> into /in/a.csv.
 			strSourceObject = strSourceObject.replace("<<JETL:TAG:" + strTag + ">>", (item.get(strTagAttribute)==null?"":item.get(strTagAttribute)));
 			strDestinyObject = strDestinyObject.replace("<<JETL:TAG:" + strTag + ">>", (item.get(strTagAttribute)==null?"":item.get(strTagAttribute)));
 		   }
 		   
           // One execution per tag row. executeOSCommand closes its FTP and SFTP connections every
           // time, so each row reconnects.
           executeOSCommand(strSourceObject, strDestinyObject);  
     	}
    	    	
      } else {
    	  // Without tags the command runs exactly once with the resolved paths.
    	  executeOSCommand(strSourceObject, strDestinyObject);  
      }
    	       
      logger.info("[" + strJobName + "] Closed Connection.");
        
	}catch(Throwable e){
	  throw e;
	}
  }
  
  /**
   * Dispatches on strOSCommandType and the source connection. The first matching else-if wins, and
   * the intSourceConnectionId <= 0 tests make a local path take precedence over any connection
   * type. Most branches split _strSourceObject into a parent folder and a file name or wildcard
   * pattern. A pair of type and connection with no branch does nothing and returns without error.
   */
  public void executeOSCommand(String _strSourceObject, String _strDestinyObject) throws Exception {
	    
	  try{
			
		logger.info("starting os command...");  
		  
	    if(strOSCommandType.equals("REMOVE_FILE") && intSourceConnectionId <= 0){
	      
	  	  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
	      String strFileNameTmp = new java.io.File(_strSourceObject).getName();
	    
	      java.io.FileFilter fileFilter = new WildcardFileFilter(strFileNameTmp);
	      java.io.File[] files = dirTmp.listFiles(fileFilter);
	                
	      for (java.io.File f : files){
	 		logger.info("[" + strJobName + "] The file " + f.getAbsolutePath() + " will be removed.");
	        // forceDelete throws IOException when a file cannot be removed. That stops the loop
	        // and leaves the remaining matches in place.
	        org.apache.commons.io.FileUtils.forceDelete(f);
		  }
	    } else if(strOSCommandType.equals("REMOVE_FILE") && strSourceConnectionType.equals("AWS-S3")){
	      
	    	// Connect to AWS-S3
	    	AWSS3Utils awsS3Utils = (AWSS3Utils) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
	    	
		    java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
		    String strFileNameTmp = new java.io.File(_strSourceObject).getName();
		    
			HashMap<String, HashMap<String, Object>> lstFiles = awsS3Utils.list(dirTmp + (dirTmp.getAbsolutePath().endsWith("/") ? "" : "/"), strFileNameTmp, true);
    
			for(String strKeyFile : lstFiles.keySet()){
 	     		logger.info("[" + strJobName + "] The file " + lstFiles.get(strKeyFile).get("FILENAME").toString() + " will be removed.");
 	     		awsS3Utils.deleteFile(dirTmp + (dirTmp.getAbsolutePath().endsWith("/") ? "" : "/") + lstFiles.get(strKeyFile).get("FILENAME").toString());
 	     	}    	
	    } else if(strOSCommandType.equals("REMOVE_FILE") && strSourceConnectionType.equals("SHAREPOINT 365")){
		      
			    // SharePoint 365 removal: authenticate, list the folder, then delete entries by
			    // exact name or by a single-asterisk pattern.
			    java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
			    String strFileNameTmp = new java.io.File(_strSourceObject).getName();
			    
			    SharePointUtils sharePointUtils = new SharePointUtils();
			    HashMap<String,String> mapConnectionTmp = jUtils.getConnectionMap(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
			    String strConnectionURLTmp = mapConnectionTmp.get("string-conexao");
			    
			    String strToken = "";
			    String strTokenSharePoint = "";
			    
			    com.panxoloto.sharepoint.rest.PLGSharepointClient wrapper = null;
			    // A connection string containing ||JETL|| is split so that the first field is a
			    // connection id used to fetch a token through MSGraphUtils, and the second becomes
			    // the site URL. Otherwise the usuario and senha entries of the connection map are
			    // used directly.
			    if(strConnectionURLTmp.indexOf("||JETL||") > -1){
					String[] arrConnectionParameters = strConnectionURLTmp.split("\\|\\|JETL\\|\\|", -1);
			    	
					if(arrConnectionParameters.length >= 1){
						strConnectionURLTmp = arrConnectionParameters[1];
						
						MSGraphUtils msGraphUtils = new MSGraphUtils(logger, mapConnection, JiangETLMultiServer.strUserName, JiangETLMultiServer.strHomeDir);
		    			// The returned token string is itself split on ||JETL||. Fields 3, 2 and
		    			// 1, in that order, plus the site feed getTokenSharePoint365, and fields 3
		    			// and 4 go to sharePointAuth365 below.
		    			strToken = msGraphUtils.getToken(Integer.parseInt(arrConnectionParameters[0]));
		    			if (!(strToken.split("\\|\\|JETL\\|\\|").length > 0) ||
		    				strToken.split("\\|\\|JETL\\|\\|")[0].equals("") ||
							strToken.split("\\|\\|JETL\\|\\|")[1].equals("")) {
		    		    	throw new Exception("Invalid token parameters. The format must be <<CONNECTION_ID>>||JETL||<<SHAREPOINT_SITE>>");
		    		    }
		    			
		    			strTokenSharePoint = msGraphUtils.getTokenSharePoint365(strToken.split("\\|\\|JETL\\|\\|")[3],
		    																	strToken.split("\\|\\|JETL\\|\\|")[2],
		    				    												strToken.split("\\|\\|JETL\\|\\|")[1],
		    				    												strConnectionURLTmp);
		    			
		    			// When the SharePoint token response has at least two non-empty parts,
		    			// only the first part is kept as the token.
		    			if (strTokenSharePoint.split("\\|\\|JETL\\|\\|").length > 0 &&
		    			    !strTokenSharePoint.split("\\|\\|JETL\\|\\|")[0].equals("") &&
		    				!strTokenSharePoint.split("\\|\\|JETL\\|\\|")[1].equals("")){
		    				strTokenSharePoint = strTokenSharePoint.split("\\|\\|JETL\\|\\|")[0];
		    			}
					}
			        wrapper = sharePointUtils.sharePointAuth365(strToken.split("\\|\\|JETL\\|\\|")[3], 
																strToken.split("\\|\\|JETL\\|\\|")[4], 
			   													strConnectionURLTmp,
			   													strTokenSharePoint,
			   													mapConnection, strUserName);
			    } else {  	
			        wrapper = sharePointUtils.sharePointAuth365(mapConnectionTmp.get("usuario"), 
			        											mapConnectionTmp.get("senha"), 
			        											strConnectionURLTmp,
			        											strTokenSharePoint,
			        											mapConnection, strUserName);
			    }

			    // Each folder entry is a string of the form name||type, split on the double bar.
			    // Only entries whose type is File are considered.
			    Vector<String> vctSharePointFolder = (Vector<String>) sharePointUtils.displaySharePointFolder365(wrapper, dirTmp.getPath().replace("\\", "/"));
			    
			    for (String strItem : vctSharePointFolder) {
					String[] arrFiles = strItem.split("\\|\\|");
				    
					if(arrFiles[1].equals("File")) {
						// Only the first * acts as a wildcard: the text before it must start the
						// name and the text after it must end it. Example: rep_*.xlsx deletes
						// rep_01.xlsx and skips summary.xlsx, and * alone deletes every file.
						// Without * the name must match exactly.
						if(strFileNameTmp.indexOf("*") >= 0) {
							String strPrefix = strFileNameTmp.substring(0,strFileNameTmp.indexOf("*")) == null ? "" : strFileNameTmp.substring(0,strFileNameTmp.indexOf("*"));
							String strSuffix = strFileNameTmp.substring(strFileNameTmp.indexOf("*")+1,strFileNameTmp.length()) == null ? "" : strFileNameTmp.substring(strFileNameTmp.indexOf("*")+1,strFileNameTmp.length());
				  			if ((!strPrefix.equals("") && !arrFiles[0].startsWith(strPrefix)) ||	
				  				(!strSuffix.equals("") && !arrFiles[0].endsWith(strSuffix))){
				  				// do nothing
				  				continue;
				  			} else { // Delete the file
				  				// The delete path uses forward slashes, converting any backslashes
				  				// from the local File path. A false result aborts the command, and
				  				// files already deleted stay deleted.
				  				boolean blnSucesso = sharePointUtils.deleteSharePointFfile365(wrapper, dirTmp.getPath().replace("\\", "/")+(dirTmp.getPath().replace("\\", "/").endsWith("/") ? "" : "/")+arrFiles[0]);
								if(!blnSucesso){
									throw new Exception("Can\'t delete file " + arrFiles[0]);
								}
				  			}
						} else if (arrFiles[0].equals(strFileNameTmp)) {
							boolean blnSucesso = sharePointUtils.deleteSharePointFfile365(wrapper,  dirTmp.getPath().replace("\\", "/")+(dirTmp.getPath().replace("\\", "/").endsWith("/") ? "" : "/")+arrFiles[0]);
							if(!blnSucesso){
								throw new Exception("Can\'t delete file " + arrFiles[0]);
							}
				  		}
					}
				}
  	   } else if(strOSCommandType.equals("REMOVE_FILE") && strSourceConnectionType.equals("FTP")){
	 
		  // Open FTP connection
		  ftp = (org.apache.commons.net.ftp.FTPClient) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		  logger.info("FTP connected");
		  
		  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
		  String strFileNameTmp = new java.io.File(_strSourceObject).getName();
		 
		  // getCanonicalPath is computed by the local JVM, so a relative path is made absolute
		  // against the local working directory before being sent to the server. A false result
		  // aborts with an exception.
		  boolean blnSucesso = ftp.changeWorkingDirectory(dirTmp.getCanonicalPath());
		  if(!blnSucesso){
			logger.error("Directory not found [" + dirTmp.getCanonicalPath() + "] !!!");
			throw new Exception("Directory not found [" + dirTmp.getCanonicalPath() + "] !!!");
		  }

		  try {
			  // The file name goes to the server as given, with no pattern matching on this side.
			  // A refused or failing delete is only logged, so the command still ends normally.
			  boolean blnExpurgo = ftp.deleteFile(strFileNameTmp);
			  if (blnExpurgo){
			    logger.info("The file " + _strSourceObject + " was deleted successfully !!!");
			  } else {
			    logger.info("Error - Can't delete the file " + _strSourceObject + ".");
			  }
		  } catch(Exception e){
			  logger.error("Error - " + e.toString());
		  } catch(OutOfMemoryError e2){
			  logger.error("Error - " + e2.toString());
		  }		  
		  
		  ftp.noop();
		  // logout ends the FTP session. The socket itself is closed by ftp.disconnect in the
		  // finally block.
		  ftp.logout();	  
		  
	   } else if (strOSCommandType.equals("REMOVE_FILE") && strSourceConnectionType.equals("SFTP/SSH")) {

		  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
		  String strFileNameTmp = new java.io.File(_strSourceObject).getName();
		  
		  // Opens session and sftpChannel for the source connection. They stay open until the
		  // finally block disconnects them.
		  getSSHSourceConnection();
		
		  java.util.Vector<com.jcraft.jsch.ChannelSftp.LsEntry> list = new java.util.Vector<com.jcraft.jsch.ChannelSftp.LsEntry>();
		  try{
			// The last path component may be a glob pattern, which JSch ls matches. If ls fails,
			// the error is logged, the list stays empty and nothing is removed.
			list = sftpChannel.ls(dirTmp.getAbsolutePath() + "/" + strFileNameTmp);
		  } catch(Exception e) {
	   	    logger.error("Error - " + e.toString());
		  }

		  ArrayList<com.jcraft.jsch.ChannelSftp.LsEntry> lstFilesTmp = new ArrayList<com.jcraft.jsch.ChannelSftp.LsEntry>(list); 
		  for(com.jcraft.jsch.ChannelSftp.LsEntry lsEntry : lstFilesTmp){
		    // The . and .. entries are skipped so the folder itself and its parent are never
		    // passed to rm.
		    if(!lsEntry.getFilename().equals(".") && !lsEntry.getFilename().equals("..")) {
		    	  sftpChannel.rm(dirTmp.getAbsolutePath() + "/" + lsEntry.getFilename());
		    }
		  }		     	
    } else if(strOSCommandType.equals("REMOVE_FILE") && (strSourceConnectionType.equals("BIG QUERY") || strSourceConnectionType.equals("GOOGLE STORAGE"))){
	      
    	  // Google Storage removal: list the matches under the folder prefix, then delete each one
    	  // by folder plus listed name. A false delete result only suppresses the success log and
    	  // is not treated as an error.
    	  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
    	  String strFileNameTmp = new java.io.File(_strSourceObject).getName();
  
    	  // Connect to Google Storage  
		  BigQueryUtils bigQueryUtilsTmp = (BigQueryUtils) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		  bigQueryUtilsTmp.setLogger(logger);
		  
		  logger.info("listing folder " + dirTmp.getAbsolutePath() + (dirTmp.getAbsolutePath().endsWith("/") ? "" : "/") + strFileNameTmp);
		  HashMap<String, HashMap<String, Object>> lstFiles = bigQueryUtilsTmp.list(dirTmp.getAbsolutePath() + (dirTmp.getAbsolutePath().endsWith("/") ? "" : "/"), strFileNameTmp, true);
		  logger.info("found " + lstFiles.size() + " file(s)");
		  
		  boolean blnExpurgo = false;
		  for(String strGCPFileNameTmp : lstFiles.keySet()){
			 logger.info("trying to remove " + dirTmp.getAbsolutePath() + "/" + strGCPFileNameTmp);
			 blnExpurgo = bigQueryUtilsTmp.deleteFile(dirTmp.getAbsolutePath() + "/" + strGCPFileNameTmp);
			 if (blnExpurgo){
			  	logger.info("The file " + dirTmp.getAbsolutePath() + "/" + strGCPFileNameTmp + " was deleted successfully !!!");
			 }
		  }     	
    } else if (strOSCommandType.equals("REMOVE_FOLDER") && intSourceConnectionId <= 0){
		  // deleteDirectory removes the folder and everything in it, and returns quietly when the
		  // folder does not exist.
		  org.apache.commons.io.FileUtils.deleteDirectory(new java.io.File(_strSourceObject));
	} else if (strOSCommandType.equals("REMOVE_FOLDER") && strSourceConnectionType.equals("AWS-S3")){
    	// Connect to AWS-S3
    	AWSS3Utils awsS3Utils = (AWSS3Utils) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
    	// The whole removal is delegated to deleteFolder with the resolved path.
    	awsS3Utils.deleteFolder(_strSourceObject);
	} else if (strOSCommandType.equals("REMOVE_FOLDER") && strSourceConnectionType.equals("FTP")){

		  ftp = (org.apache.commons.net.ftp.FTPClient) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		  logger.info("FTP connected");
		  
		  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
		  
		  // The client changes into the parent folder, but removeDirectory then receives the full
		  // path as written in the object, not a name relative to that parent.
		  boolean blnSucesso = ftp.changeWorkingDirectory(dirTmp.getCanonicalPath());
		  if(!blnSucesso){
 			logger.error("Directory not found [" + dirTmp.getCanonicalPath() + "] !!!");
 			throw new Exception("Directory not found [" + dirTmp.getCanonicalPath() + "] !!!");
		  }

		  try {
			  // A refused removal or an exception is only logged, and the command still ends
			  // normally.
			  boolean blnExpurgo = ftp.removeDirectory(_strSourceObject);
			  if (blnExpurgo){
			    logger.info("The folder " + _strSourceObject + " was deleted successfully !!!");
			  } else {
			    logger.info("Error - Can't delete the folder " + _strSourceObject + ".");
			  }
		  } catch(Exception e){
			  logger.error("Error - " + e.toString());
		  } catch(OutOfMemoryError e2){
			  logger.error("Error - " + e2.toString());
		  }		  
		  
		  ftp.noop();
		  ftp.logout();
	  } else if (strOSCommandType.equals("REMOVE_FOLDER") && strSourceConnectionType.equals("SFTP/SSH")){

		  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
		  String strFileNameTmp = new java.io.File(_strSourceObject).getName();
		  
	      getSSHSourceConnection();
		      
	      // The folder path is rebuilt from the local JVM's absolute form of the parent plus the
	      // last name, then removed on the server.
	      sftpChannel.rmdir(dirTmp.getAbsolutePath() + "/" + strFileNameTmp);
    } else if(strOSCommandType.equals("REMOVE_FOLDER") && (strSourceConnectionType.equals("BIG QUERY") || strSourceConnectionType.equals("GOOGLE STORAGE"))){
	      
    	  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
    	  String strFileNameTmp = new java.io.File(_strSourceObject).getName();
  
    	  // Connect to Google Storage  
		  BigQueryUtils bigQueryUtilsTmp = (BigQueryUtils) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		  bigQueryUtilsTmp.setLogger(logger);
		  
     	  boolean blnExpurgo = false;
		  // The folder is removed through deleteFile with its rebuilt path, and success is only
		  // logged.
		  blnExpurgo = bigQueryUtilsTmp.deleteFile(dirTmp.getAbsolutePath() + "/" + strFileNameTmp);
		  if (blnExpurgo){
		  	logger.info("The file " + dirTmp.getAbsolutePath() + "/" + strFileNameTmp + " was deleted successfully !!!");
		  }
		  
    } else if (strOSCommandType.equals("COPY_FILE") && intSourceConnectionId <= 0){
            
	      java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
	      String strFileNameTmp = new java.io.File(_strSourceObject).getName();
    
	      java.io.FileFilter fileFilter = new WildcardFileFilter(strFileNameTmp);
	      java.io.File[] files = dirTmp.listFiles(fileFilter);
	                
	      for (java.io.File f : files){
	 		logger.info("[" + strJobName + "] The file " + f.getAbsolutePath() + " will be copied.");
	 		
	 		java.io.File fileDest = new java.io.File(_strDestinyObject);
	 		
	 		// When the destination is an existing folder, each file keeps its own name under it,
	 		// with a separator added when missing. Otherwise the destination is a file path, and
	 		// with several matches each copy overwrites the same file, leaving the last one.
	 		// Example: destination /out with a.csv gives /out/a.csv.
	 		if(fileDest.isDirectory()){
     			org.apache.commons.io.FileUtils.copyFile(f, new java.io.File(_strDestinyObject.endsWith("/")||_strDestinyObject.endsWith("\\") ? _strDestinyObject + f.getName() : _strDestinyObject + "/" + f.getName()));
	 		}else{
	 			org.apache.commons.io.FileUtils.copyFile(f, new java.io.File(_strDestinyObject));
	 		}
		  }      
	} else if (strOSCommandType.equals("COPY_FILE") && strSourceConnectionType.equals("AWS-S3")){
		
    	// Connect to AWS-S3
    	AWSS3Utils awsS3Utils = (AWSS3Utils) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		  
	    java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
	    String strFileNameTmp = new java.io.File(_strSourceObject).getName();
    
	    HashMap<String, HashMap<String, Object>> lstFiles = awsS3Utils.list(dirTmp + (dirTmp.getAbsolutePath().endsWith("/") ? "" : "/"), strFileNameTmp, true);
    
	   	// Each S3 match is passed to copyFile with the destination object unchanged. How a
	   	// folder-style destination is handled is left to copyFile.
	   	for(String strKeyFile : lstFiles.keySet()){
 	     	logger.info("[" + strJobName + "] The file " + lstFiles.get(strKeyFile).get("FILENAME").toString() + " will be copied.");
 	     	awsS3Utils.copyFile(dirTmp + (dirTmp.getAbsolutePath().endsWith("/") ? "" : "/") + lstFiles.get(strKeyFile).get("FILENAME").toString(), _strDestinyObject);
	 	}    	
	} else if (strOSCommandType.equals("COPY_FILE") && strSourceConnectionType.equals("FTP")){
		
		  // Open FTP connection
		  ftp = (org.apache.commons.net.ftp.FTPClient) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		  logger.info("FTP connected");
		  
		  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
		  String strFileNameTmp = new java.io.File(_strSourceObject).getName();
		 
		  boolean blnSucesso = ftp.changeWorkingDirectory(dirTmp.getCanonicalPath());
		  if(!blnSucesso){
			logger.error("Directory not found [" + dirTmp.getCanonicalPath() + "] !!!");
			throw new Exception("Directory not found [" + dirTmp.getCanonicalPath() + "] !!!");
		  }

		  // The destination client is also opened with intSourceConnectionId, so both ends are on
		  // the same FTP server, each with its own working directory.
		  ftpDestiny = (org.apache.commons.net.ftp.FTPClient) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		  java.io.File dirTmpDestiny = new java.io.File(_strDestinyObject).getParentFile();
		  blnSucesso = ftpDestiny.changeWorkingDirectory(dirTmpDestiny.getCanonicalPath());
		  if(!blnSucesso){
			logger.error("Directory not found [" + dirTmpDestiny.getCanonicalPath() + "] !!!");
			throw new Exception("Directory not found [" + dirTmpDestiny.getCanonicalPath() + "] !!!");
		  }

		  ArrayList<String> lstFilesTmp = new ArrayList<String>(); 

		  // listNames applies the pattern on the server. A null result, when no listing could be
		  // obtained, leaves the list empty and nothing is copied.
		  String[] ftpListNamesTmp = ftp.listNames(strFileNameTmp);
		  if(ftpListNamesTmp != null){
			  lstFilesTmp = new ArrayList<String>(java.util.Arrays.asList(ftpListNamesTmp));
		  }
		  
		  for(String strFileNameTmp2 : lstFilesTmp){
			  // listFiles on each name confirms it is not a folder before the transfer.
			  for(org.apache.commons.net.ftp.FTPFile tmpFile : ftp.listFiles(strFileNameTmp2)){
				  if(!tmpFile.isDirectory()){
					  
					  // The file is streamed from the source client straight into storeFile on the
					  // destination client. The stream must be closed and completePendingCommand
					  // called before the source client can accept another command.
					  java.io.InputStream inFtpTmp = ftp.retrieveFileStream(strFileNameTmp2);
					  blnSucesso = ftpDestiny.storeFile(strFileNameTmp2.replace("\'", "\'"), inFtpTmp);
					  inFtpTmp.close();
					  ftp.completePendingCommand();
					  // A refused store aborts the command, and files already copied remain at the
					  // destination.
					  if(!blnSucesso){
					    logger.info("Can't write file [" + strFileNameTmp2 + "] !!!");
					    throw new Exception("Can't write file [" + strFileNameTmp2 + "] !!!");
					  }
			  
				  }
			  }
		  }

		  ftp.noop();
		  ftp.logout();	 
		  ftpDestiny.noop();
		  ftpDestiny.logout();
		  
    } else if (strOSCommandType.equals("COPY_FILE") && strSourceConnectionType.equals("SFTP/SSH")){

		  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
		  String strFileNameTmp = new java.io.File(_strSourceObject).getName();
		  
		  getSSHSourceConnection();
		
		  java.util.Vector<com.jcraft.jsch.ChannelSftp.LsEntry> list = new java.util.Vector<com.jcraft.jsch.ChannelSftp.LsEntry>();
		  try{
			list = sftpChannel.ls(dirTmp.getAbsolutePath() + "/" + strFileNameTmp);
		  } catch(Exception e) {
	   	    logger.error("Error - " + e.toString());
		  }
		  
		  ArrayList<com.jcraft.jsch.ChannelSftp.LsEntry> lstFilesTmp = new ArrayList<com.jcraft.jsch.ChannelSftp.LsEntry>(list); 
		  for(com.jcraft.jsch.ChannelSftp.LsEntry lsEntry : lstFilesTmp){
		    if(!lsEntry.getFilename().equals(".") && !lsEntry.getFilename().equals("..")) {
	 	      try{
		    	  // ls on a missing path throws, which is logged and ignored. When the path exists
		    	  // and its listing text contains the full destination path, that file is removed
		    	  // on the server first.
		    	  if(sftpChannel.ls(_strDestinyObject + "/" + lsEntry.getFilename()) != null){
		    	    if(sftpChannel.ls(_strDestinyObject + "/" + lsEntry.getFilename()).toString().contains(_strDestinyObject + "/" + lsEntry.getFilename())){
		    	      sftpChannel.rm(_strDestinyObject + "/" + lsEntry.getFilename()); 
		    	    }
		    	  }
		      } catch(Exception e) {
		   	    logger.error("Error - " + e.toString());	    	  
		      }

		      // ChannelSftp.get copies the remote file to the local file named by the destination
		      // object plus the file name.
		      sftpChannel.get(dirTmp.getAbsolutePath() + "/" + lsEntry.getFilename(), _strDestinyObject + "/" + lsEntry.getFilename());
		    }
		  }
    } else if(strOSCommandType.equals("COPY_FILE") 
    		    && (strSourceConnectionType.equals("BIG QUERY") || strSourceConnectionType.equals("GOOGLE STORAGE"))){
      
    	  // Copies between two storage connections through a local stage folder: download each
    	  // match, upload it through the destination connection, then delete the staged copy.
    	  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
		  String strFileNameTmp = new java.io.File(_strSourceObject).getName();
    	
		  BigQueryUtils bigQueryUtilsTmp = (BigQueryUtils) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		  bigQueryUtilsTmp.setLogger(logger);

		  BigQueryUtils bigQueryUtilsDestinyTmp = (BigQueryUtils) jUtils.getConnectionNotDB(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		  bigQueryUtilsDestinyTmp.setLogger(logger);
		  
		  // busca os arquivos e copia para uma pasta temporaria
		  HashMap<String, HashMap<String, Object>> lstFiles = bigQueryUtilsTmp.list(dirTmp.getAbsolutePath() + (dirTmp.getAbsolutePath().endsWith("/") ? "" : "/"), strFileNameTmp, true);
		  
		  java.io.File fileDest = new java.io.File(_strDestinyObject);
		 		  
		  boolean blnSuccess = false;
		  if(lstFiles != null){

			// The stage folder, named after the job under the server temp directory, is removed
			// and recreated, so each run starts with it empty. The folder itself is left in place
			// afterwards.
			String strStageFolderTmp = JiangETLMultiServer.strTmpDir + "/" + strJobName;
  			java.io.File dirStageFolder = new java.io.File(strStageFolderTmp);
			java.io.File filetmp = null;
 			
 			// Clean the stage folder
  			if(dirStageFolder.exists()){
  				JiangUtils.removeDirectory(dirStageFolder);
  			}
  			dirStageFolder.mkdirs();

			for(String strGCPFileNameTmp : lstFiles.keySet()){
	     		
	     		logger.info("Getting file " + strGCPFileNameTmp + " and send to directory " + fileDest + ".");
			    // readFile's result is overwritten by addFile's on the next line, so only a failed
			    // upload aborts the command.
			    blnSuccess = bigQueryUtilsTmp.readFile(dirTmp.getAbsolutePath() + "/" + strGCPFileNameTmp, dirStageFolder.getCanonicalPath());			    
			    filetmp = new File(dirStageFolder.getCanonicalPath() + "/" + strGCPFileNameTmp);
				blnSuccess = bigQueryUtilsDestinyTmp.addFile(filetmp.getCanonicalPath(), _strDestinyObject);
			    if(!blnSuccess){
			      logger.info("Can't write file [" + strGCPFileNameTmp + "] !!!");
			      throw new Exception("Can't write file [" + strGCPFileNameTmp + "] !!!");
			    }
			    
	     		// The staged copy is deleted after each successful upload, so the stage folder
	     		// gains at most one file at a time.
	     		if(filetmp.exists()){
		 			org.apache.commons.io.FileUtils.deleteQuietly(filetmp);
	     		}
	     		
			}	
		  }
		  
	} else if (strOSCommandType.equals("MOVE_FILE") && intSourceConnectionId <= 0){
        
	      java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
	      String strFileNameTmp = new java.io.File(_strSourceObject).getName();
    
	      java.io.FileFilter fileFilter = new WildcardFileFilter(strFileNameTmp);
	      java.io.File[] files = dirTmp.listFiles(fileFilter);
	                
	      for (java.io.File f : files){
	 		logger.info("[" + strJobName + "] The file " + f.getAbsolutePath() + " will be moved.");
	 		
	 		java.io.File fileDest = new java.io.File(_strDestinyObject);
	 		
	 		// Same destination rule as the local copy: an existing folder keeps each file's name,
	 		// and anything else is used as the target path for every match.
	 		if(fileDest.isDirectory()){
     		   org.apache.commons.io.FileUtils.moveFile(f, new java.io.File(_strDestinyObject.endsWith("/")||_strDestinyObject.endsWith("\\") ? _strDestinyObject + f.getName() : _strDestinyObject + "/" + f.getName()));
	 		}else{
	 		   org.apache.commons.io.FileUtils.moveFile(f, new java.io.File(_strDestinyObject));
	 		}
	 		 
	      }     
	}  else if (strOSCommandType.equals("MOVE_FILE") && strSourceConnectionType.equals("AWS-S3")){
    	
		// Connect to AWS-S3
    	AWSS3Utils awsS3Utils = (AWSS3Utils) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
  	    
    	java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
	    String strFileNameTmp = new java.io.File(_strSourceObject).getName();
    
	    HashMap<String, HashMap<String, Object>> lstFiles = awsS3Utils.list(dirTmp + (dirTmp.getAbsolutePath().endsWith("/") ? "" : "/"), strFileNameTmp, true);
    
		for(String strKeyFile : lstFiles.keySet()){
	     	logger.info("[" + strJobName + "] The file " + lstFiles.get(strKeyFile).get("FILENAME").toString() + " will be moved.");
	     	// Each S3 match is renamed to the destination plus its own name, so the destination
	     	// object is always read as a folder here.
	     	awsS3Utils.renameFile(dirTmp + (dirTmp.getAbsolutePath().endsWith("/") ? "" : "/") + lstFiles.get(strKeyFile).get("FILENAME").toString(), _strDestinyObject + (_strDestinyObject.endsWith("/") ? "" : "/") + lstFiles.get(strKeyFile).get("FILENAME").toString());
		}    	
   } else if (strOSCommandType.equals("MOVE_FILE") && strSourceConnectionType.equals("FTP")){
		
	      // Open FTP connection
		  ftp = (org.apache.commons.net.ftp.FTPClient) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		  logger.info("FTP connected");
		  
		  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
		  String strFileNameTmp = new java.io.File(_strSourceObject).getName();
		 
		  boolean blnSucesso = ftp.changeWorkingDirectory(dirTmp.getCanonicalPath());
		  if(!blnSucesso){
			logger.error("Directory not found [" + dirTmp.getCanonicalPath() + "] !!!");
			throw new Exception("Directory not found [" + dirTmp.getCanonicalPath() + "] !!!");
		  }
		  
		  ArrayList<String> lstFilesTmp = new ArrayList<String>(); 

		  // The pattern is resolved on the server through listNames, and a null result leaves the
		  // list empty.
		  String[] ftpListNamesTmp = ftp.listNames(strFileNameTmp);
		  if(ftpListNamesTmp != null){
			  lstFilesTmp = new ArrayList<String>(java.util.Arrays.asList(ftpListNamesTmp));
		  }
		  
		  
		  for(String strFileNameTmp2 : lstFilesTmp){
			  for(org.apache.commons.net.ftp.FTPFile tmpFile : ftp.listFiles(strFileNameTmp2)){
				  if(!tmpFile.isDirectory()){
					  
					  // rename runs on the server, from the canonical source folder to the
					  // destination folder, keeping the file's name. Single quotes are stripped
					  // from the name in both paths, and a refused rename aborts the command.
					  blnSucesso = ftp.rename(dirTmp.getCanonicalPath() + "/" + strFileNameTmp2.replace("\'", ""), _strDestinyObject + (_strDestinyObject.endsWith("/") ? "" : "/") + strFileNameTmp2.replace("\'", ""));
					  if(!blnSucesso){
					    logger.info("Can't write file [" + strFileNameTmp2 + "] !!!");
					    throw new Exception("Can't write file [" + strFileNameTmp2 + "] !!!");
					  }
			  
				  }
			  }
		  }

		  ftp.noop();
		  ftp.logout();	 
	  } else if (strOSCommandType.equals("MOVE_FILE") && strSourceConnectionType.equals("SFTP/SSH")){

		  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
		  String strFileNameTmp = new java.io.File(_strSourceObject).getName();
		  
		  getSSHSourceConnection();
		
		  java.util.Vector<com.jcraft.jsch.ChannelSftp.LsEntry> list = new java.util.Vector<com.jcraft.jsch.ChannelSftp.LsEntry>();
		  try{
			list = sftpChannel.ls(dirTmp.getAbsolutePath() + "/" + strFileNameTmp);
		  } catch(Exception e) {
	   	    logger.error("Error - " + e.toString());
		  }

		  ArrayList<com.jcraft.jsch.ChannelSftp.LsEntry> lstFilesTmp = new ArrayList<com.jcraft.jsch.ChannelSftp.LsEntry>(list); 
		  for(com.jcraft.jsch.ChannelSftp.LsEntry lsEntry : lstFilesTmp){
		     if(!lsEntry.getFilename().equals(".") && !lsEntry.getFilename().equals("..")) {
	 	      try{
		    	  // Unlike the copy branch, a listing that merely contains the file name counts as
		    	  // an existing file, which is then removed before the rename.
		    	  if(sftpChannel.ls(_strDestinyObject + "/" + lsEntry.getFilename()) != null){
		    	    if(sftpChannel.ls(_strDestinyObject + "/" + lsEntry.getFilename()).toString().contains(lsEntry.getFilename())){
		    	      sftpChannel.rm(_strDestinyObject + "/" + lsEntry.getFilename()); 
		    	    }
		    	  }
		      } catch(Exception e) {
		   	    logger.error("Error - " + e.toString());	    	  
		      }
		      // rename runs on the server and moves the file into the destination folder under its
		      // own name.
		      sftpChannel.rename(dirTmp.getAbsolutePath() + "/" + lsEntry.getFilename(), _strDestinyObject + "/" + lsEntry.getFilename());
		    }
		  }
    } else if(strOSCommandType.equals("MOVE_FILE") 
    		    && (strSourceConnectionType.equals("BIG QUERY") || strSourceConnectionType.equals("GOOGLE STORAGE"))){
      
    	  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
		  String strFileNameTmp = new java.io.File(_strSourceObject).getName();
    	
		  BigQueryUtils bigQueryUtilsTmp = (BigQueryUtils) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		  bigQueryUtilsTmp.setLogger(logger);

		  HashMap<String, HashMap<String, Object>> lstFiles = bigQueryUtilsTmp.list(dirTmp.getAbsolutePath() + (dirTmp.getAbsolutePath().endsWith("/") ? "" : "/"), strFileNameTmp, true);
		  
		  java.io.File fileDest = new java.io.File(_strDestinyObject);
		 
		  for(String strGCPFileNameTmp : lstFiles.keySet()){
     		// Each match is renamed to destination folder plus its name. fileDest's path string
     		// supplies the folder and gets a trailing slash when one is missing.
     		bigQueryUtilsTmp.renameFile(dirTmp.getAbsolutePath() + (dirTmp.getAbsolutePath().endsWith("/") ? "" : "/") + strGCPFileNameTmp, fileDest + (fileDest.getPath().endsWith("/") ? "" : "/") + strGCPFileNameTmp);
		  }

    } else if (strOSCommandType.equals("RENAME_FILE") && intSourceConnectionId <= 0){
		  // Both objects are full file paths. moveFile renames the file, or copies and deletes it
		  // when a plain rename is not possible.
		  org.apache.commons.io.FileUtils.moveFile(new java.io.File(_strSourceObject), new java.io.File(_strDestinyObject));
	} else if (strOSCommandType.equals("RENAME_FILE") && strSourceConnectionType.equals("AWS-S3")){
    	AWSS3Utils awsS3Utils = (AWSS3Utils) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
  	      	    
     	// Both objects are passed as complete keys, so the destination must hold the new full
     	// name.
     	awsS3Utils.renameFile(_strSourceObject, _strDestinyObject);
	} else if (strOSCommandType.equals("RENAME_FILE") && strSourceConnectionType.equals("FTP")){
	      // Open FTP connection
		  ftp = (org.apache.commons.net.ftp.FTPClient) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		  logger.info("FTP connected");
		  
		  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
		 
		  boolean blnSucesso = ftp.changeWorkingDirectory(dirTmp.getCanonicalPath());
		  if(!blnSucesso){
			logger.error("Directory not found [" + dirTmp.getCanonicalPath() + "] !!!");
			throw new Exception("Directory not found [" + dirTmp.getCanonicalPath() + "] !!!");
		  }
		  
		  // Both objects are sent as given, so each must be a full path on the server. The result
		  // is only logged, and a refused rename raises no error.
		  blnSucesso = ftp.rename( _strSourceObject, _strDestinyObject);
		  if(blnSucesso){
			  logger.info("Movement sucessfully performed !!!");
		  }else{
			  logger.info("Movement was not performed !!!");
		  }

		  ftp.noop();
		  ftp.logout();
	  } else if (strOSCommandType.equals("RENAME_FILE") && strSourceConnectionType.equals("SFTP/SSH")){

		  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
		  String strFileNameTmp = new java.io.File(_strSourceObject).getName();
		  
		  getSSHSourceConnection();
		      
	 	  try{
		    if(sftpChannel.ls(_strDestinyObject + "/" + strFileNameTmp) != null){
		      if(sftpChannel.ls(_strDestinyObject + "/" + strFileNameTmp).toString().contains(strFileNameTmp)){
		        sftpChannel.rm(_strDestinyObject + "/" + strFileNameTmp); 
		      }
		    }
		  } catch(Exception e) {
		     logger.error("Error - " + e.toString());	    	  
		  }
		  sftpChannel.rename(dirTmp.getAbsolutePath() + "/" + strFileNameTmp, _strDestinyObject + "/" + strFileNameTmp);
    } else if (strOSCommandType.equals("RENAME_FILE") 
    		   && (strSourceConnectionType.equals("BIG QUERY") || strSourceConnectionType.equals("GOOGLE STORAGE"))){

    	BigQueryUtils bigQueryUtilsTmp = (BigQueryUtils) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		bigQueryUtilsTmp.setLogger(logger);
    	
	    java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
	    String strFileNameTmp = new java.io.File(_strSourceObject).getName();
        
		// Same folder reading: the file keeps its name under the destination folder.
		bigQueryUtilsTmp.renameFile(dirTmp.getAbsolutePath() + "/" + strFileNameTmp, _strDestinyObject + "/" + strFileNameTmp);
			
	} else if (strOSCommandType.equals("RENAME_FOLDER") && intSourceConnectionId <= 0){
		  // Moves the whole folder and its contents to the destination path.
		  org.apache.commons.io.FileUtils.moveDirectory(new java.io.File(_strSourceObject), new java.io.File(_strDestinyObject));
	} else if (strOSCommandType.equals("CREATE_FOLDER") && intSourceConnectionId <= 0){
  		 // mkdir creates only the last path level, and its boolean result is not checked, so a
  		 // missing parent or an existing folder passes silently.
  		 new java.io.File(_strSourceObject).mkdir();
	} else if (strOSCommandType.equals("LIST_FOLDER") && intSourceConnectionId <= 0){
		      
  	      java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
  	      String strFileNameTmp = new java.io.File(_strSourceObject).getName();
      
  	      java.io.FileFilter fileFilter = new WildcardFileFilter(strFileNameTmp);
  	      
  	      logger.info("[" + strJobName + "] Listing " + " folder " + _strSourceObject + ".");
   		  java.io.File[] files = dirTmp.listFiles(fileFilter);
  		  java.io.File fileDest = new java.io.File(_strDestinyObject);
          String strEncodingTmp = "UTF-8";
          // The listing file is created or truncated (append false) and written as UTF-8. This
          // local writer hides the out field, and the later out = null clears only the local.
          java.io.OutputStreamWriter out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(fileDest,false),strEncodingTmp);
          try {
          String strLine = "";
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          
          // Write the Header
          strLine = "FILENAME||JETL||FILESIZE||JETL||MODIFIED_DATE";
          // A header line comes first, then one line per file: name, size in bytes and modified
          // time in yyyy-MM-dd HH:mm:ss, joined by ||JETL||, such as a.csv||JETL||2048||JETL||
          // followed by the formatted time.
          strLine += CR;strLine += LF;
          out.write(strLine);
          
  	      for (java.io.File f : files){
			// Subfolders that match the pattern are left out of the listing.
			if (!f.isDirectory()){
 	  		   strLine = f.getName() + "||JETL||" + f.length() + "||JETL||" + sdf.format(new Date(f.lastModified()));
          	   strLine += CR;strLine += LF;
          	   out.write(strLine);
          	   
          	   // Each listed file also gets a JETL_E_JOB_LOG_DETAIL row with record count 0. Every
          	   // such call opens its own repository connection.
          	   writeLogDetail(pSeq, f.getName(), 0, f.length(), f.lastModified());
          	   
  	 	    }
		  }
          } finally {
		    out.close();
          }
		  out = null;    	
	}  else if (strOSCommandType.equals("LIST_FOLDER") && strSourceConnectionType.equals("AWS-S3")){
    	// Connect to AWS-S3
    	AWSS3Utils awsS3Utils = (AWSS3Utils) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		  
 	    java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
 	    String strFileNameTmp = new java.io.File(_strSourceObject).getName();
   
 	    logger.info("[" + strJobName + "] Listing " + " folder " + _strSourceObject + ".");
 	    java.io.File fileDest = new java.io.File(_strDestinyObject);
        String strEncodingTmp = "UTF-8";
        java.io.OutputStreamWriter out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(fileDest,false),strEncodingTmp);
        try {
        String strLine = "";
        java.text.SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
 	    // The listing is fetched inside the try, so a failed S3 list still closes the output file,
 	    // which is left empty because the header has not yet been written.
 	    HashMap<String, HashMap<String, Object>> lstFiles = awsS3Utils.list(dirTmp + (dirTmp.getAbsolutePath().endsWith("/") ? "" : "/"), strFileNameTmp, true);
 	    
        // Write the Header
        strLine = "FILENAME||JETL||FILESIZE||JETL||MODIFIED_DATE";
        strLine += CR;strLine += LF;
        out.write(strLine);
        
 		for(String strKeyFile : lstFiles.keySet()){
			// Entries whose DIRECTORY value prints as true are skipped. SIZE and MODIFIED_DATE
			// must be Long values for the casts here and in writeLogDetail.
			if (!lstFiles.get(strKeyFile).get("DIRECTORY").toString().equals("true")){
	   		   strLine = lstFiles.get(strKeyFile).get("FILENAME").toString() + "||JETL||" + lstFiles.get(strKeyFile).get("SIZE").toString() + "||JETL||" + sdf.format(new Date((Long) lstFiles.get(strKeyFile).get("MODIFIED_DATE")));
           	   strLine += CR;strLine += LF;
           	   out.write(strLine);
           	   
           	   writeLogDetail(pSeq, lstFiles.get(strKeyFile).get("FILENAME").toString(), 0, (Long) lstFiles.get(strKeyFile).get("SIZE"), (Long) lstFiles.get(strKeyFile).get("MODIFIED_DATE"));
 	    	}
 	     }
        } finally {
  		   out.close();
        }
		 out = null;    		
	}  else if (strOSCommandType.equals("LIST_FOLDER") && strSourceConnectionType.equals("FTP")){

		  // Open FTP connection
		  ftp = (org.apache.commons.net.ftp.FTPClient) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		  logger.info("FTP connected");
		  
		  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
		  String strFileNameTmp = new java.io.File(_strSourceObject).getName();
		 
		  boolean blnSucesso = ftp.changeWorkingDirectory(dirTmp.getCanonicalPath());
		  if(!blnSucesso){
			logger.error("Directory not found [" + dirTmp.getCanonicalPath() + "] !!!");
			throw new Exception("Directory not found [" + dirTmp.getCanonicalPath() + "] !!!");
		  }
		  
		  logger.info("[" + strJobName + "] Listing " + " folder " + _strSourceObject + ".");
	 	  java.io.File fileDest = new java.io.File(_strDestinyObject);
	      String strEncodingTmp = "UTF-8";
	      java.io.OutputStreamWriter out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(fileDest,false),strEncodingTmp);
	      try {
	      String strLine = "";
	      java.text.SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	       	      
		  ArrayList<String> lstFilesTmp = new ArrayList<String>(); 

		  // Same server-side pattern listing as the FTP copy, and a null result gives a listing
		  // with only the header.
		  String[] ftpListNamesTmp = ftp.listNames(strFileNameTmp);
		  if(ftpListNamesTmp != null){
			  lstFilesTmp = new ArrayList<String>(java.util.Arrays.asList(ftpListNamesTmp));
		  }
			    
	      // Write the Header
	      strLine = "FILENAME||JETL||FILESIZE||JETL||MODIFIED_DATE";
	      strLine += CR;strLine += LF;
	      out.write(strLine);
		  
		  for(String strKeyFile : lstFilesTmp){
			  for(org.apache.commons.net.ftp.FTPFile tmpFile : ftp.listFiles(strKeyFile)){
			   	  if(!tmpFile.isDirectory()){
			   		  // getTimestamp returns a Calendar. Its milliseconds are formatted through
			   		  // DateFormat.format(Object), which accepts a Number. The FTP, SFTP and
			   		  // Google Storage listings write no log detail rows.
			   		  strLine = tmpFile.getName() + "||JETL||" + tmpFile.getSize() + "||JETL||" + sdf.format(tmpFile.getTimestamp().getTimeInMillis());
			       	  strLine += CR;strLine += LF;
			       	  out.write(strLine);
			   	  }
			  }	  
		  }

	      } finally {
		    out.close();
	      }
		  out = null;    	  		  
		  // logout ends the session once the listing file is closed, and the finally block
		  // disconnects the client.
		  ftp.noop();
		  ftp.logout();	 
	} else if (strOSCommandType.equals("LIST_FOLDER") && strSourceConnectionType.equals("SFTP/SSH")){

		  java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
		  String strFileNameTmp = new java.io.File(_strSourceObject).getName();
		  
		  getSSHSourceConnection();
		  
		  logger.info("[" + strJobName + "] Listing " + " folder " + _strSourceObject + ".");
		  java.util.Vector<com.jcraft.jsch.ChannelSftp.LsEntry> list = new java.util.Vector<com.jcraft.jsch.ChannelSftp.LsEntry>();
		  try{
			// The glob in the last component is matched by ls. A failed ls is logged and produces
			// a header-only listing.
			list = sftpChannel.ls(dirTmp.getAbsolutePath() + "/" + strFileNameTmp);
		  } catch(Exception e) {
	   	    logger.error("Error - " + e.toString());
		  }

		  ArrayList<com.jcraft.jsch.ChannelSftp.LsEntry> lstFilesTmp = new ArrayList<com.jcraft.jsch.ChannelSftp.LsEntry>(list); 
		  java.io.File fileDest = new java.io.File(_strDestinyObject);
	      String strEncodingTmp = "UTF-8";
	      java.io.OutputStreamWriter out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(fileDest,false),strEncodingTmp);
	      try {
	      String strLine = "";
	      java.text.SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  	      
	      // Write the Header
	      strLine = "FILENAME||JETL||FILESIZE||JETL||MODIFIED_DATE";
	      strLine += CR;strLine += LF;
	      out.write(strLine);
		  
		  for(com.jcraft.jsch.ChannelSftp.LsEntry lsEntry : lstFilesTmp){
            if(!lsEntry.getFilename().equals(".") && !lsEntry.getFilename().equals("..")) {
	   		  // getMTime is in seconds. Multiplying by the long 1000l gives milliseconds in long
	   		  // arithmetic, so a value such as 2,000,000,000 does not overflow int.
	   		  strLine = lsEntry.getFilename() + "||JETL||" + lsEntry.getAttrs().getSize() + "||JETL||" + sdf.format(lsEntry.getAttrs().getMTime() * 1000l);
	       	  strLine += CR;strLine += LF;
	       	  out.write(strLine);
 	   	    }
		  }

	      } finally {
		    out.close();
	      }
		  out = null;    	  		  
    } else if (strOSCommandType.equals("LIST_FOLDER") 
    		   && (strSourceConnectionType.equals("BIG QUERY") || strSourceConnectionType.equals("GOOGLE STORAGE"))){
    	
        java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
  	    String strFileNameTmp = new java.io.File(_strSourceObject).getName();
     
  	    BigQueryUtils bigQueryUtilsTmp = (BigQueryUtils) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
  	    bigQueryUtilsTmp.setLogger(logger);
  	      
  	    logger.info("[" + strJobName + "] Listing " + " folder " + _strSourceObject + ".");
  	    HashMap<String, HashMap<String, Object>> lstFiles = bigQueryUtilsTmp.list(dirTmp.getAbsolutePath() + (dirTmp.getAbsolutePath().endsWith("/") ? "" : "/"), strFileNameTmp, true);

  	    java.io.File fileDest = new java.io.File(_strDestinyObject);
        String strEncodingTmp = "UTF-8";
        java.io.OutputStreamWriter out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(fileDest,false),strEncodingTmp);
        try {
        String strLine = "";
        java.text.SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         
        // Write the Header
         strLine = "FILENAME||JETL||FILESIZE||JETL||MODIFIED_DATE";
         strLine += CR;strLine += LF;
         out.write(strLine);
 		
  		for(String strGCPFileNameTmp : lstFiles.keySet()){
  		   // No directory filter is applied here. The map key is written as the name, and SIZE and
  		   // MODIFIED_DATE are cast from the listing map.
  		   strLine = strGCPFileNameTmp + "||JETL||" + ((Long)lstFiles.get(strGCPFileNameTmp).get("SIZE")).longValue() + "||JETL||" + sdf.format((long)lstFiles.get(strGCPFileNameTmp).get("MODIFIED_DATE"));
           strLine += CR;strLine += LF;
           out.write(strLine);
  		}
	
        } finally {
		  out.close();
        }
		out = null;    	  		  
		
    } else if (strOSCommandType.equals("UNCOMPRESS_ZIP") && intSourceConnectionId <= 0){
	      // Each matching archive is extracted into its own folder and then deleted. Matches are
	      // listed before any extraction, so files extracted during the loop are never picked up.
	      java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
	      String strFileNameTmp = new java.io.File(_strSourceObject).getName();
    
	      java.io.FileFilter fileFilte = new WildcardFileFilter(strFileNameTmp);
	      java.io.File[] files = dirTmp.listFiles(fileFilte);
	                
	      for (java.io.File f : files){
	 		logger.info("[" + strJobName + "] The file " + f.getAbsolutePath() + " will be uncompressed.");
	 		JiangETLZipper zip = new JiangETLZipper();
	 		zip.extrairZip(f, dirTmp);
	        org.apache.commons.io.FileUtils.forceDelete(f);
		  }   		
	} else if (strOSCommandType.equals("UNCOMPRESS_GZIP") && intSourceConnectionId <= 0){
	      // Same flow as the ZIP branch, extracting through extrairGZIP.
	      java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
	      String strFileNameTmp = new java.io.File(_strSourceObject).getName();
  
	      java.io.FileFilter fileFilte = new WildcardFileFilter(strFileNameTmp);
	      java.io.File[] files = dirTmp.listFiles(fileFilte);
	                
	      for (java.io.File f : files){
	 		logger.info("[" + strJobName + "] The file " + f.getAbsolutePath() + " will be uncompressed.");
	 		JiangETLZipper zip = new JiangETLZipper();
	 		zip.extrairGZIP(f, dirTmp); 
	        org.apache.commons.io.FileUtils.forceDelete(f);
		  }   
	} else if (strOSCommandType.equals("UNCOMPRESS_RAR") && intSourceConnectionId <= 0){
	      // Same flow as the ZIP branch, extracting through extrairRAR.
	      java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
	      String strFileNameTmp = new java.io.File(_strSourceObject).getName();
   
	      java.io.FileFilter fileFilter = new WildcardFileFilter(strFileNameTmp);
	      java.io.File[] files = dirTmp.listFiles(fileFilter);
	                
	      for (java.io.File f : files){
	 		logger.info("[" + strJobName + "] The file " + f.getAbsolutePath() + " will be uncompressed.");
	 		JiangETLZipper zip = new JiangETLZipper();
	 		zip.extrairRAR(f, dirTmp); 
	        org.apache.commons.io.FileUtils.forceDelete(f);
		  }     	    
	} else if (strOSCommandType.equals("UNCOMPRESS_7Z") && intSourceConnectionId <= 0){
	      // Same flow as the ZIP branch, extracting through extrair7z.
	      java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
	      String strFileNameTmp = new java.io.File(_strSourceObject).getName();
  
	      java.io.FileFilter fileFilte = new WildcardFileFilter(strFileNameTmp);
	      java.io.File[] files = dirTmp.listFiles(fileFilte);
	                 
	      for (java.io.File f : files){
	 		logger.info("[" + strJobName + "] The file " + f.getAbsolutePath() + " will be uncompressed.");
	 		JiangETLZipper zip = new JiangETLZipper();
	 		zip.extrair7z(f, dirTmp); 
	        org.apache.commons.io.FileUtils.forceDelete(f);
		  }   
	} else if (strOSCommandType.equals("COMPRESS_ZIP") && intSourceConnectionId <= 0){
	      // Each match is written to a sibling archive named by appending .zip, and the original
	      // is then deleted. The array was filled before compression, so a new archive that
	      // matches the pattern, such as with *, is not compressed again.
	      java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
	      String strFileNameTmp = new java.io.File(_strSourceObject).getName();
 	    
	      java.io.FileFilter fileFilte = new WildcardFileFilter(strFileNameTmp);
	      java.io.File[] files = dirTmp.listFiles(fileFilte);
	                
	      for (java.io.File f : files){
	 		logger.info("[" + strJobName + "] The file " + f.getAbsolutePath() + " will be compressed.");
	 		JiangETLZipper zip = new JiangETLZipper();
	 		zip.criarZip(new java.io.File(f.toString() + ".zip"), f); 
	        org.apache.commons.io.FileUtils.forceDelete(f);
		  }   
	} else if (strOSCommandType.equals("COMPRESS_GZIP") && intSourceConnectionId <= 0){
	      java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
	      String strFileNameTmp = new java.io.File(_strSourceObject).getName();
   
	      java.io.FileFilter fileFilte = new WildcardFileFilter(strFileNameTmp);
	      java.io.File[] files = dirTmp.listFiles(fileFilte);
	                
	      for (java.io.File f : files){
	 		logger.info("[" + strJobName + "] The file " + f.getAbsolutePath() + " will be compressed.");
	 		JiangETLZipper zip = new JiangETLZipper();
	 		// Same flow as the ZIP branch, with the archive named by appending .gz.
	 		zip.criarGZIP(new java.io.File(f.toString() + ".gz"), f); 
	        org.apache.commons.io.FileUtils.forceDelete(f);
		  }     
	} else if (strOSCommandType.equals("COMPRESS_7Z") && intSourceConnectionId <= 0){
	      java.io.File dirTmp = new java.io.File(_strSourceObject).getParentFile();
	      String strFileNameTmp = new java.io.File(_strSourceObject).getName();
    
	      java.io.FileFilter fileFilte = new WildcardFileFilter(strFileNameTmp);
	      java.io.File[] files = dirTmp.listFiles(fileFilte);
	                 
	      for (java.io.File f : files){
	 		logger.info("[" + strJobName + "] The file " + f.getAbsolutePath() + " will be compressed.");
	 		JiangETLZipper zip = new JiangETLZipper();
	 		// Same flow as the ZIP branch, with the archive named by appending .7z.
	 		zip.criar7z(new java.io.File(f.toString() + ".7z"), f); 
	        org.apache.commons.io.FileUtils.forceDelete(f);
		  }
	}
  
    } catch(Exception e){
	  // Logs the failure with the job name and rethrows it, so execute and its caller still see
	  // it.
	  logger.error("[" + strJobName + "] Error - " + e.toString());
	  throw e;
    } finally {
	  // Runs after every branch, whether it succeeds or fails. The SFTP channel, both sessions and
	  // both FTP clients are disconnected and cleared, so the next call, such as the next tag row,
	  // reconnects from scratch. sftpChannel keeps its reference, but its channel is the one
	  // disconnected here.
	  if (channel != null) { channel.disconnect(); channel = null; }
	  if (session != null) { session.disconnect(); session = null; }
	  if (sessionOrigSSHTunnel != null) { sessionOrigSSHTunnel.disconnect(); sessionOrigSSHTunnel = null; }
	  if (ftp != null) { ftp.disconnect(); ftp = null; }
	  if (ftpDestiny != null) { ftpDestiny.disconnect(); ftpDestiny = null; }
    }      
   
  }
  
  /**
   * Opens the source SFTP channel into the shared fields session, sessionOrigSSHTunnel, channel
   * and sftpChannel. Closing them is left to the finally block of executeOSCommand.
   */
  public void getSSHSourceConnection() throws Exception {
	  
	  session = null;
	  sessionOrigSSHTunnel = null;
		  		  
	  Object objTmpConnection = jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
	  
	  // The lookup returns either one Session or a list of two. In the list case the first session
	  // carries the sftp channel, and the second is kept only so it can be disconnected later.
	  if (objTmpConnection instanceof ArrayList) {		    				    				    			  
		  session = (Session) ((ArrayList) objTmpConnection).get(0);
		  sessionOrigSSHTunnel = (Session) ((ArrayList) objTmpConnection).get(1);
	  } else {	  
		  session = (Session) objTmpConnection;
	  }
    				    	 
	  // openChannel("sftp") followed by connect must complete before any ls, get, rm or rename on
	  // sftpChannel.
	  channel = session.openChannel("sftp");
	  channel.connect();
	  sftpChannel = (ChannelSftp)channel;	  
  }
  
  /**
   * Only sets blnInterrupt; this method disconnects nothing itself.
   */
  public void stopOSCommand(){  
	blnInterrupt = true; // I can not assure that the JDBC connection will be closed.   
  }
  
  /**
   * Inserts one JETL_E_JOB_LOG_DETAIL row on a fresh repository connection and commits it, so each
   * listed file is recorded independently of the others.
   */
  public void writeLogDetail(int pSeq, String strFilename, int intRecordCount, long longFileSize, long longModifiedDate) throws Exception{

	  try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){
		    String strSQL = new String();
  
		    strSQL = "INSERT INTO JETL_E_JOB_LOG_DETAIL (PSEQ, FILENAME, RECORD_COUNT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FILESIZE, FILESIZE_IN_BYTES, FILESIZE_MODIFIED_DATE) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
	            
			pstmt.setInt(1, pSeq);
			pstmt.setString(2, strFilename);
			pstmt.setInt(3, intRecordCount);
			// The created and modified dates are both the current time. The file's own timestamp
			// goes to FILESIZE_MODIFIED_DATE.
			pstmt.setTimestamp(4, new java.sql.Timestamp((java.util.Calendar.getInstance().getTime()).getTime()));
			pstmt.setString(5, strUserName); 
			pstmt.setTimestamp(6, new java.sql.Timestamp((java.util.Calendar.getInstance().getTime()).getTime()));
			pstmt.setString(7, strUserName); 
			// FILESIZE stores the text from humanReadableByteCount(size, false), and
			// FILESIZE_IN_BYTES stores the exact count as a string.
			pstmt.setString(8, JiangUtils.humanReadableByteCount(longFileSize, false));		
			pstmt.setString(9, String.valueOf(longFileSize));
			pstmt.setTimestamp(10, new java.sql.Timestamp(longModifiedDate));
			
			pstmt.execute();

			// Explicit commit of the insert. The statement is closed afterwards, and
			// try-with-resources closes the connection.
			connSQL.commit();
			pstmt.close();
	  } // Fim: Try with Resources
  }
  
}
