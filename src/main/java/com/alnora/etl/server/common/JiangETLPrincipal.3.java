package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class JiangETLPrincipal {
	  Connection destinyConnection;
	  Connection sourceConnection;
	  PreparedStatement pstmt;
	  Statement stmtSourceConnection;
	  Statement stmtIndex = null; 
	  Statement stmtIndex2 = null;  
	  ResultSet rsIndex = null; 
	  long startTime;
	  long endTime;
	  long elapsed;
	  ResultSet rs = null;
	  boolean blnSkipRecordsWithError = false;
	  boolean blnKeepAlive = false;
	  String strETLId = "";
	  String strJobName = "";
	  String strDSQuery = "";
	  String strDestinyTable = "";
	  String strDestinyColumns = "";
	  String strEncryptColumns = "";
	  String strExclusionType = "";
	  String strETLName = "";
	  String strSourceConnection = "";
	  String strDestinyConnection = "";
	  String strDSQueryExclusion = "";
	  String strEncryptType = "";
	  int intCommitSize = 10000;
	  int intSourceConnectionId = 0;
	  int intDestinyConnectionId = 0;
	  HashMap<String,String> mapConnection = new HashMap();
	  HashMap<String,String> mapSourceConnection = new HashMap();
	  HashMap<String,String> mapDestinyConnection = new HashMap();
	  String strParm1 = "";
	  String strParm2 = "";
	  String strParm3 = "";
	  String strParm4 = "";
	  String strParm5 = "";
	  String strParm6 = "";
	  String strParm7 = "";
	  String strParm8 = "";
	  Logger logger;
	  JiangUtils jUtils;
	  ThreadGroup thrGroupJETL;
	  thrManagerTimeout thrManagerTimeout;
	  int intThreadAmount = 30;
	  Exception exThread = null;
	  Connection connSQL;
	  HashMap<Integer,MapETLColumns> mapReadMethod = new HashMap();
	 

	  // Loads the ETL job configuration, substitutes parameters and tags into the job's queries and
	  // names, runs the thread manager once per tag value, then rebuilds indexes and closes the connections.
	  public void execute() throws Exception {
		    HashMap<String,String> mapParameters;
		    try {
		      this.jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, this.logger);
		      try{
			      this.connSQL = this.jUtils.getConnection(0, this.mapConnection, JiangETLMultiServer.strHomeDir,Integer.MIN_VALUE);	
			      
			      String strSQL = "SELECT A.ETL_ID, A.ETL_NAME, A.SOURCE_CONNECTION_ID, B.CONNECTION_NAME SOURCE_CONNECTION, A.DESTINY_CONNECTION_ID, C.CONNECTION_NAME DESTINY_CONNECTION, A.DS_QUERY, A.DESTINY_TABLE, D.SHDESC EXCLUSION_TYPE, A.DS_QUERY_EXCLUSION, A.THREAD_AMOUNT, A.COMMIT_SIZE, A.DESTINY_COLUMNS, A.ENCRYPT_COLUMNS, E.SHDESC ENCRYPT_TYPE FROM JETL_T_ETL A INNER JOIN JETL_T_CONNECTION B ON A.SOURCE_CONNECTION_ID = B.CONNECTION_ID INNER JOIN JETL_T_CONNECTION C ON A.DESTINY_CONNECTION_ID = C.CONNECTION_ID INNER JOIN JETL_R_EXCLUSION_TYPE D ON A.EXCLUSION_TYPE_ID = D.EXCLUSION_TYPE_ID LEFT OUTER JOIN JETL_R_ENCRYPT_TYPE E ON A.ENCRYPT_TYPE_ID = E.ENCRYPT_TYPE_ID WHERE ETL_ID = ?";
			      
			      PreparedStatement stmt = this.connSQL.prepareStatement(strSQL);
			      stmt.setString(1, this.strETLId);
			      ResultSet rsConexao = stmt.executeQuery();
			      while (rsConexao.next()) {
			        this.strETLName = rsConexao.getString("ETL_NAME");
			        this.strSourceConnection = rsConexao.getString("SOURCE_CONNECTION");
			        this.intSourceConnectionId = rsConexao.getInt("SOURCE_CONNECTION_ID");
			        this.strDestinyConnection = rsConexao.getString("DESTINY_CONNECTION");
			        this.intDestinyConnectionId = rsConexao.getInt("DESTINY_CONNECTION_ID");
			        this.strDSQuery = rsConexao.getString("DS_QUERY");
			        this.strDestinyTable = rsConexao.getString("DESTINY_TABLE");
			        this.strDestinyColumns = rsConexao.getString("DESTINY_COLUMNS") == null ? "" : rsConexao.getString("DESTINY_COLUMNS");
			        this.strExclusionType = rsConexao.getString("EXCLUSION_TYPE");
			        this.strDSQueryExclusion = rsConexao.getString("DS_QUERY_EXCLUSION") == null ? "" : rsConexao.getString("DS_QUERY_EXCLUSION");
			        this.intThreadAmount = rsConexao.getInt("THREAD_AMOUNT");
			        this.intCommitSize = rsConexao.getInt("COMMIT_SIZE");
			        this.strEncryptColumns = rsConexao.getString("ENCRYPT_COLUMNS") == null ? "" : rsConexao.getString("ENCRYPT_COLUMNS");
			        this.strEncryptType = rsConexao.getString("ENCRYPT_TYPE") == null ? "" : rsConexao.getString("ENCRYPT_TYPE");
			        			        
			        this.blnSkipRecordsWithError = false;
			      }
			      rsConexao.close();
			      stmt.close();
			      
		      }finally {
			        if ((this.connSQL != null) && (!this.connSQL.isClosed())) {
			          this.connSQL.commit();
			          this.connSQL.close();
			        }
		      }
		      
		      mapParameters = new HashMap();	    
		      if ((this.strParm1 == null) || (this.strParm1.equals(""))) {	    	  
		      }
		      else {
			        this.strDSQuery = this.strDSQuery.replace("<<PARM1>>", this.strParm1);
			        this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM1>>", this.strParm1);
			        this.strDestinyTable = this.strDestinyTable.replace("<<PARM1>>", this.strParm1);
			        this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM1>>", this.strParm1);
			        this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM1>>", this.strParm1);			    
			        mapParameters.put("PARM1", this.strParm1);
		      }
		      if ((this.strParm2 == null) || (this.strParm2.equals(""))) {
		      }
		      else	{
		      		  this.strDSQuery = this.strDSQuery.replace("<<PARM2>>", this.strParm2);
				      this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM2>>", this.strParm2);
				      this.strDestinyTable = this.strDestinyTable.replace("<<PARM2>>", this.strParm2);
				      this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM2>>", this.strParm2);
				      this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM2>>", this.strParm2);
				      mapParameters.put("PARM2", this.strParm2);
		      }
		      if ((this.strParm3 == null) || (this.strParm3.equals(""))) {
		      }
		      else	{
				  this.strDSQuery = this.strDSQuery.replace("<<PARM3>>", this.strParm3);
				  this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM3>>", this.strParm3);
			      this.strDestinyTable = this.strDestinyTable.replace("<<PARM3>>", this.strParm3);
			      this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM3>>", this.strParm3);
			      this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM3>>", this.strParm3);
			      mapParameters.put("PARM3", this.strParm3);
		      }
		      if ((this.strParm4 == null) || (this.strParm4.equals(""))) {
		      }
		      else	{
		      		  this.strDSQuery = this.strDSQuery.replace("<<PARM4>>", this.strParm4);
				      this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM4>>", this.strParm4);
				      this.strDestinyTable = this.strDestinyTable.replace("<<PARM4>>", this.strParm4);
				      this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM4>>", this.strParm4);
				      this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM4>>", this.strParm4);				      
				      mapParameters.put("PARM4", this.strParm4);
		      }
		      if ((this.strParm5 == null) || (this.strParm5.equals(""))) {	    	  
		      }
		      else	{
		      		  this.strDSQuery = this.strDSQuery.replace("<<PARM5>>", this.strParm5);
				      this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM5>>", this.strParm5);
				      this.strDestinyTable = this.strDestinyTable.replace("<<PARM5>>", this.strParm5);
				      this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM5>>", this.strParm5);
				      this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM5>>", this.strParm5);				      
				      mapParameters.put("PARM5", this.strParm5);
		      }
		      if ((this.strParm6 == null) || (this.strParm6.equals(""))) {	    	  
		      }
		      else	{
		      		  this.strDSQuery = this.strDSQuery.replace("<<PARM6>>", this.strParm6);
				      this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM6>>", this.strParm6);
				      this.strDestinyTable = this.strDestinyTable.replace("<<PARM6>>", this.strParm6);
				      this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM6>>", this.strParm6);
				      this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM6>>", this.strParm6);				      
				      mapParameters.put("PARM6", this.strParm6);
		      }
		      if ((this.strParm7 == null) || (this.strParm7.equals(""))) {
		      }
		      else	{	      		  
				      this.strDSQuery = this.strDSQuery.replace("<<PARM7>>", this.strParm7);
				      this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM7>>", this.strParm7);
				      this.strDestinyTable = this.strDestinyTable.replace("<<PARM7>>", this.strParm7);
				      this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM7>>", this.strParm7);
				      this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM7>>", this.strParm7);					      
				      mapParameters.put("PARM7", this.strParm7);
		      }
		      if ((this.strParm8 == null) || (this.strParm8.equals(""))) {
		      }
		      else	{		      		  
				      this.strDSQuery = this.strDSQuery.replace("<<PARM8>>", this.strParm8);
				      this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<PARM8>>", this.strParm8);
			          this.strDestinyTable = this.strDestinyTable.replace("<<PARM8>>", this.strParm8);
				      this.strDestinyColumns = this.strDestinyColumns.replace("<<PARM8>>", this.strParm8);
				      this.strEncryptColumns = this.strEncryptColumns.replace("<<PARM8>>", this.strParm8);				      
				      mapParameters.put("PARM8", this.strParm8);
		      }
		      this.strDSQuery = this.strDSQuery.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      this.strDestinyTable = this.strDestinyTable.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      this.strDestinyColumns = this.strDestinyColumns.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      this.strEncryptColumns = this.strEncryptColumns.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		      
		      this.thrGroupJETL = new ThreadGroup("BIWEBThreads" + this.strETLName);
		      this.mapSourceConnection = this.jUtils.getConnectionMap(this.intSourceConnectionId, this.mapConnection, JiangETLMultiServer.strHomeDir);
		      this.mapDestinyConnection = this.jUtils.getConnectionMap(this.intDestinyConnectionId, this.mapConnection, JiangETLMultiServer.strHomeDir);
		   
		      if (this.mapDestinyConnection.get("string-conexao").indexOf("#") >= 0) {
			        String[] arrStringConnectionParameter = ((String)this.mapDestinyConnection.get("string-conexao")).split("#");
			        for (int intCount = 0; intCount < arrStringConnectionParameter.length; intCount++) {
				          if ((intCount != 0) && (arrStringConnectionParameter[intCount].equals("SEND_KEEP_ALIVE"))) {
				            this.blnKeepAlive = true;
				          }
			        }
		      }
		      
		      String strTag = "";
		      String strTagName = "";
		      String strTagNameTmp = "";
		      String strTagAttribute = "";
		      String strDSQueryOrig = this.strDSQuery;
		      String strDSQueryExclusionOrig = this.strDSQueryExclusion;
		      String strDestinyTableOrig = this.strDestinyTable;
		      String strDestinyColumnsOrig = this.strDestinyColumns;
		      String strExclusionTypeOrig = this.strExclusionType;
		      String strEncryptColumnsOrig = this.strEncryptColumns;

		      if ((strDSQueryOrig.indexOf("<<JETL:TAG:") <= -1) && (strDSQueryExclusionOrig.indexOf("<<JETL:TAG:") <= -1) && 
		    		  (strDestinyTableOrig.indexOf("<<JETL:TAG:") <= -1) && (strDestinyColumnsOrig.indexOf("<<JETL:TAG:") <= -1) && (strEncryptColumnsOrig.indexOf("<<JETL:TAG:") <= -1)) {		      
			        this.mapReadMethod = new HashMap();
			        startThreadManager();
			        while (getInExecution()) {
			        	Thread.sleep(1000L);
			        }
		      }
		      else {
		    	    if (this.strDSQuery.indexOf("<<JETL:TAG:") > -1) {
		    	      strTag = this.strDSQuery.substring(this.strDSQuery.indexOf("<<JETL:TAG:") + 11, this.strDSQuery.indexOf(">>"));
		    	    }
		    	    else if (this.strDSQueryExclusion.indexOf("<<JETL:TAG:") > -1) {
		    	      strTag = this.strDSQueryExclusion.substring(this.strDSQueryExclusion.indexOf("<<JETL:TAG:") + 11, this.strDSQueryExclusion.indexOf(">>"));
		    	    }
		    	    else if (this.strDestinyTable.indexOf("<<JETL:TAG:") > -1) {
		    	      strTag = this.strDestinyTable.substring(this.strDestinyTable.indexOf("<<JETL:TAG:") + 11, this.strDestinyTable.indexOf(">>"));
		    	    }
		    	    else if (this.strDestinyColumns.indexOf("<<JETL:TAG:") > -1) {
		    	      strTag = this.strDestinyColumns.substring(this.strDestinyColumns.indexOf("<<JETL:TAG:") + 11, this.strDestinyColumns.indexOf(">>"));
		    	    } 
				    else if (this.strEncryptColumns.indexOf("<<JETL:TAG:") > -1) {
				      strTag = this.strEncryptColumns.substring(this.strEncryptColumns.indexOf("<<JETL:TAG:") + 11, this.strEncryptColumns.indexOf(">>"));
				    }   
		    	    if (strTag.indexOf(":") > -1) {
		    	      strTagName = strTag.substring(0, strTag.indexOf(":"));
		    	      strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
		    	    }
		    	    else {
		    	      strTagName = strTag;
		    	      strTagAttribute = strTag;
		    	    }
		    	    ArrayList<HashMap<String,String>> arrTagValue = this.jUtils.getTagValueList(strTagName, mapParameters, this.mapConnection, this.logger);
		    	    int intContador = 0;	
		    	    for (HashMap<String,String> item : arrTagValue) {
		    	      if (item.containsKey("<<TAG_NAO_ENCONTRADA>>")) {
		    	        throw new Exception("A Tag " + item.get("<<TAG_NAO_ENCONTRADA>>") + " nao foi encontrada !!!");
		    	      }
		    	      if (item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) {
		    	        this.logger.info("The Job will not run because the TAG doesn't return records.");
		    	        break;
		    	      }  
				      this.strDSQuery = strDSQueryOrig;
				      this.strDSQueryExclusion = strDSQueryExclusionOrig;
				      this.strDestinyTable = strDestinyTableOrig;
				      this.strDestinyColumns = strDestinyColumnsOrig;
				      this.strEncryptColumns = strEncryptColumnsOrig;
		    	      while ((this.strDSQuery.indexOf("<<JETL:TAG:") > -1) || (this.strDSQueryExclusion.indexOf("<<JETL:TAG:") > -1) 
		    	    		  || (this.strDestinyTable.indexOf("<<JETL:TAG:") > -1) || (this.strDestinyColumns.indexOf("<<JETL:TAG:") > -1) 
		    	    		  || (this.strEncryptColumns.indexOf("<<JETL:TAG:") > -1)){
	    	    	      if (this.strDSQuery.indexOf("<<JETL:TAG:") > -1) {
			    	    	        strTag = this.strDSQuery.substring(this.strDSQuery.indexOf("<<JETL:TAG:") + 11, this.strDSQuery.indexOf(">>"));
	    	    	      }
			    	      else if (this.strDSQueryExclusion.indexOf("<<JETL:TAG:") > -1) {
			    	          strTag = this.strDSQueryExclusion.substring(this.strDSQueryExclusion.indexOf("<<JETL:TAG:") + 11, this.strDSQueryExclusion.indexOf(">>"));
			    	      }
			    	      else if (this.strDestinyTable.indexOf("<<JETL:TAG:") > -1) {
			    	        strTag = this.strDestinyTable.substring(this.strDestinyTable.indexOf("<<JETL:TAG:") + 11, this.strDestinyTable.indexOf(">>"));
			    	      }	    	      
			    	      else if (this.strDestinyColumns.indexOf("<<JETL:TAG:") > -1) {
			    	        strTag = this.strDestinyColumns.substring(this.strDestinyColumns.indexOf("<<JETL:TAG:") + 11, this.strDestinyColumns.indexOf(">>"));
			    	      } 
					      else if (this.strEncryptColumns.indexOf("<<JETL:TAG:") > -1) {
					          strTag = this.strEncryptColumns.substring(this.strEncryptColumns.indexOf("<<JETL:TAG:") + 11, this.strEncryptColumns.indexOf(">>"));
		    	          }
			    	      if (strTag.indexOf(":") > -1) {
			    	          strTagNameTmp = strTag.substring(0, strTag.indexOf(":"));
			    	          strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
			    	      }
			    	      else {
			    	          strTagNameTmp = strTag;
			    	          strTagAttribute = strTag;
			    	      }
			    	      if ((!strTagNameTmp.equals("")) && (!strTagNameTmp.equals(strTagName))) {
			    	        Exception ex = new Exception(JiangUtilsV2.messageFormat("1.96"));
			    	        throw ex;
			    	      }
		    	          this.strDSQuery = this.strDSQuery.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
		    	          this.strDSQueryExclusion = this.strDSQueryExclusion.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
				          this.strDestinyTable = this.strDestinyTable.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
				          this.strDestinyColumns = this.strDestinyColumns.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
				          this.strEncryptColumns = this.strEncryptColumns.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
		    	      }
		    		  if(intContador > 0){
		    			  if(strExclusionTypeOrig.equals("TRUNCATE") && strDestinyTableOrig.indexOf("<<JETL:TAG:") == -1
		    					  || !strExclusionTypeOrig.equals("TRUNCATE") && strDSQueryExclusionOrig.indexOf("<<JETL:TAG:") == -1){
		    				  this.strExclusionType = "";
		    			  }
		    		  }
				        this.mapReadMethod = new HashMap();
				        startThreadManager();
			            while (getInExecution()) {
			            	Thread.sleep(1000L);
		                }
			            intContador++;
				        
			            closeConnection();
		    	    }
		    	      
		      	      this.strDSQuery = strDSQueryOrig;
		    	      this.strDSQueryExclusion = strDSQueryExclusionOrig;
		    	      this.strDestinyTable = strDestinyTableOrig;
			    	  this.strDestinyColumns = strDestinyColumnsOrig;
			    	  this.strExclusionType = strExclusionTypeOrig;
			    	  this.strEncryptColumns = strEncryptColumnsOrig;
		      }
		      if(this.exThread == null){
		    	    if ((this.mapDestinyConnection.get("tipo-conexao").equals("ORACLE")) && (this.strExclusionType.equals("TRUNCATE"))) {
		    		      if((this.jUtils == null)){
		    				  this.jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, this.logger);	    				  
		    			  }
		    		      this.destinyConnection = this.jUtils.getConnection(this.intDestinyConnectionId, this.mapConnection, JiangETLMultiServer.strHomeDir, this.intCommitSize);
					      this.logger.info(" Begin index rebuild...");

					      String strSQLIndex = "SELECT INDEX_NAME FROM ALL_INDEXES WHERE TABLE_NAME = ?  AND UNIQUENESS <> 'UNIQUE' AND OWNER = ?";
					      String strIndexTableName;
					      String strIndexOwner;
					      if (this.strDestinyTable.indexOf(".") >= 0) {
					        strIndexTableName = this.strDestinyTable.split("\\.")[1];
					        strIndexOwner = this.strDestinyTable.split("\\.")[0].toUpperCase();
					      }
					      else {
					        strIndexTableName = this.strDestinyTable;
					        strIndexOwner = ((String)this.mapDestinyConnection.get("usuario")).toUpperCase();
					      }
				
					      PreparedStatement pstmtIndex = this.destinyConnection.prepareStatement(strSQLIndex);
					      stmtIndex = pstmtIndex;
					      pstmtIndex.setString(1, strIndexTableName);
					      pstmtIndex.setString(2, strIndexOwner);
					      stmtIndex2 = this.destinyConnection.createStatement();
					      rsIndex = pstmtIndex.executeQuery();
					      while (rsIndex.next()) { 
					        strSQLIndex = "ALTER INDEX " + rsIndex.getString("INDEX_NAME") + " REBUILD NOLOGGING";
					        stmtIndex2.executeUpdate(strSQLIndex);
					      }
					      rsIndex.close();
					      rsIndex = null;
					      stmtIndex2.close();
					      stmtIndex2 = null;
					      stmtIndex.close();
					      stmtIndex = null;
					      this.logger.info(" All index rebuild was completed !!!");			        
					      try {
					        if ((this.destinyConnection != null) && (!this.destinyConnection.isClosed())) {
						          if ((!((String)this.mapSourceConnection.get("tipo-conexao")).equals("HADOOP/HIVE")) && 
						       	    (!((String)this.mapDestinyConnection.get("tipo-conexao")).equals("SAS_IOM")) && 
						       	    (!((String)this.mapDestinyConnection.get("tipo-conexao")).equals("BIG QUERY"))) {
						       	      this.destinyConnection.commit();
					       	    }
					       	    this.destinyConnection.close();
					      }
					      }
					      catch (SQLException sqle) {
					      }
		    	    }
		    	    this.endTime = System.currentTimeMillis();
		    	    this.elapsed = (this.endTime - this.startTime);
		    	    this.logger.info("[" + this.strJobName + "] ETL was executed in " + JiangUtilsV2.formatDuration(this.elapsed));
		      } //Termino teste exThread
		      try {
		        if (this.rs != null) {
			          this.rs.close();
			          this.rs = null;
		        }
		      }
		      catch (SQLException sqle) {
		      }
		      try {
		        if (this.pstmt != null) {
			          this.pstmt.close();
			          this.pstmt = null;
		        }
		      }
		      catch (SQLException sqle) {
		      }
		      try {
		        if (this.stmtSourceConnection != null) {
			          this.stmtSourceConnection.close();
			          this.stmtSourceConnection = null;
		        }
		      }
		      catch (SQLException sqle) {
		      }
		      try {
		        if ((this.sourceConnection != null) && (!this.sourceConnection.isClosed())) {
			          if ((!((String)this.mapSourceConnection.get("tipo-conexao")).equals("HADOOP/HIVE")) && 
			        	        (!((String)this.mapSourceConnection.get("tipo-conexao")).equals("SAS_IOM")) && 
			        	        (!((String)this.mapSourceConnection.get("tipo-conexao")).equals("BIG QUERY"))) {
				          this.sourceConnection.commit();
			          }
			          this.sourceConnection.close();			          
		        }
		      } catch (SQLException sqle) {
		      }
		      try {
		        if ((this.destinyConnection != null) && (!this.destinyConnection.isClosed())) {
			          if ((!((String)this.mapDestinyConnection.get("tipo-conexao")).equals("HADOOP/HIVE")) && 
			       	        (!((String)this.mapDestinyConnection.get("tipo-conexao")).equals("SAS_IOM")) && 
			       	        (!((String)this.mapDestinyConnection.get("tipo-conexao")).equals("BIG QUERY"))) {
				       	      this.destinyConnection.commit();			       	      
			       	    }
			       	    this.destinyConnection.close();
		        }
		      } catch (SQLException sqle) {
		      }
		      this.logger.info("Calling Garbage Collection...");
		      System.gc();
		      this.logger.info("Calling Garbage Collection finished.");
		      while((this.thrManagerTimeout != null) && (this.thrManagerTimeout.isAlive())) {
		    	  this.thrManagerTimeout.interrupt();
		    	  Thread.sleep(1000L);
		      }
		      this.logger = null;		      
		    }
		    catch (SQLException sqlee){
		    	SQLException ex = sqlee;
		    	if(exThread != null){
		    		this.logger.error("[readETLConfig] - " + exThread.toString());
		    		for (int countError = 0; ((ex = ex.getNextException()) != null) && (countError <= 10); countError++) {
		    			this.logger.error("[readETLConfig][" + this.strJobName + "][execute] Error - " + ex.toString());
		    		}			    			
		    		throw exThread;
		    	}else{
			    	this.exThread = ex;
				    this.logger.error("[readETLConfig] - " + ex.toString());
				    throw ex;
		    	}		    	
		    }catch (OutOfMemoryError ooe) {		    	
		    	this.logger.error("[readETLConfig] - " + ooe.toString());
		    	throw ooe;		    	
		    }   
	  }
}
