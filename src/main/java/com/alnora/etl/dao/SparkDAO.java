/*
 * Stores Spark submission settings in JETL_T_SPARK, keeps the earlier state of changed or deleted
 * rows in JETL_H_SPARK, and returns query results as JSON built with the shared Gson instance.
 * Saving and deleting follow the same path. They find SPARK-type jobs whose command is the Spark
 * ID and refuse the change when another user holds a lock on any of them. They then copy the
 * current row to history through saveHistory, write the change, commit, and ask the core server
 * over a socket to reload the menu for the current user through reloadMenu. saveHistory reads the
 * ID from the spark field and overwrites the shared strCommand and timing fields, so callers set
 * spark first and build their own SQL and start time after calling it. The read methods only log
 * errors and return whatever list they built, which may be empty.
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
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

/**
 * Each instance is bound to the connection map and user name given at construction. The spark,
 * strCommand and timing fields are rewritten by every save, delete and history call.
 */
public class SparkDAO
	{        
		 /**
		  * Connection settings. This class reads the keys homeDir, jetl-core-hostname and porta,
		  * and passes the whole map on to getConnection and JobDAO.
		  */
		 HashMap<String, String> mapConnection = null;
		 /**
		  * Login written to CREATED_BY and MODIFIED_BY and compared, ignoring case, with the owner
		  * of a job lock. The constructor replaces this initial value.
		  */
		 String strUserName = "JETL";
         String strHomeDir  = "";
         Logger logger = new Logger();
         /**
          * SQL of the statement being run, kept for debug logging. saveHistory overwrites it, so
          * save and delete assign their own SQL after calling it.
          */
         String strCommand;
         
         
         /**
          * Timing fields for the duration logs, shared by save, saveHistory and delete. Because
          * saveHistory moves them, save resets startTime after the history copy.
          */
         long startTime;
         long endTime;
         long elapsed;
         
         /**
          * Record being saved or deleted. saveHistory takes the ID of the row to copy from this
          * field.
          */
         Spark spark;
     
         JiangUtils jUtils;
         
         
         String strMessage = "";
         
         /**
          * Dates serialize as ISO 8601 text with milliseconds and a zone offset, in every Spark
          * and history row returned as JSON.
          */
         Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
          
         
         /**
          * The constructor always replaces both values with the map's jetl-core-hostname and porta
          * entries, so reloadMenu never uses these initial values.
          */
         String strServidor = "localhost";
         String strPort = "4444";
         
         /**
          * Row cap for getByFilterJSON. It is appended to the SQL as a LIMIT clause and also
          * checked while the rows are read.
          */
         int maxRecords = 100;
              
                 
		/**
		 * Binds the DAO to one connection map and one user. The map must not be null, because
		 * homeDir and the server address are read from it here.
		 */
		public SparkDAO(HashMap<String, String> mapConnection, String strUserName)
			{
			this.mapConnection = mapConnection;
			this.strUserName = strUserName;
			jUtils = new JiangUtils(mapConnection, strUserName, true,mapConnection.get("homeDir"),false);
			
			 strServidor = mapConnection.get("jetl-core-hostname");
	         strPort = mapConnection.get("porta");
			}
		
		
		
		 /**
		  * Inserts when the ID is 0 and updates otherwise, then returns the same object; on insert
		  * its ID is set from the generated SPARK_ID key. Any failure, including a lock held by
		  * another user, is logged and stored in the object's message instead of being thrown, so
		  * callers check the message to detect failure.
		  */
		 public Spark save(Spark _spark)
	        {
		        
	        // saveHistory reads the ID from this field, so it has to be set before the history
	        // copy runs.
	        spark = _spark;
	        
	        
	        // A new connection is opened for each call, and try-with-resources closes it on every
	        // exit, including the lock exception thrown below.
	        try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE))
	        {
	            
	            	        	    
	            
	            logger.debug(JiangUtilsV2.messageFormat("13.1"));	                
	            
	            ResultSet rsJob;
	            String strLockedUser;
	            PreparedStatement pstmt;
            	            	            
	            //SE FOR ATUALIZAR
	            if(spark.getSparkID() != 0)
	            {
	            	//VERIFY IF JOB EXIST
	            	Statement stmtJob = connSQL.createStatement();
	            	
	            	// Lists SPARK-type jobs whose COMMAND holds this Spark's ID as text; for
	            	// example, ID 42 matches COMMAND '42'. If plain equality fails, the query is
	            	// retried with the Oracle DBMS_LOB comparison, which works when COMMAND is
	            	// stored as a CLOB.
	            	try
	            	{
	            		 rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'SPARK' WHERE COMMAND = '" + spark.getSparkID() + "'");
	            	}
	            	catch(Exception ex)
	            	{
	           		 rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'SPARK' WHERE dbms_lob.compare(COMMAND, to_clob('" + spark.getSparkID() + "')) = 0");	
	            	}
	            	            	
		            	//VERIFY IF JOB IS LOCKED IN MONITORING SCREEN
		    			while(rsJob.next())
		    			{
		    				// An empty result means the job is free. Otherwise the text before
		    				// ||JETL|| is compared with the current user, and the text after it
		    				// goes into the error message.
		    				strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"),true,"JOB");
		    				
		    				logger.debug("lockedUser: " + strLockedUser); 
							logger.debug("userName: " + strUserName); 
		    				
		    				
		    				//IF NOT LOCKED OR IS LOCKED, BUT SAME USER -> SAVE SPARK
		    				if(strLockedUser.toLowerCase().equals("") || strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase()))
							{
		    							    					
		    					
		    				}
		    				else
		    				{
		    					// Another user holds the lock, so the whole save stops here. The
		    					// split with limit Integer.MAX_VALUE keeps a trailing empty field:
		    					// 'u1||JETL||' gives ['u1', ''], so index 1 exists, whereas the
		    					// plain split would give only ['u1'].
		    					throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[]{JiangUtilsV2.messageFormat("13.16"),strLockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"),strLockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1]}) );
		    				}
		    							    				
		    			
		    			}
		    			
		    			rsJob.close();
		    			rsJob = null;
		    			
		    			stmtJob.close();
		    			stmtJob = null;
		    						
	            	  
		            
		            // Auto-commit is turned off before the history copy, so the copy and the
		            // update are committed together by the single commit below.
		            connSQL.setAutoCommit(false);
		            
		            //SAVE HISTORY
		            saveHistory(connSQL);
		            
		            
		            //MONTA STRING DE UPDATE
	                strCommand = "UPDATE JETL_T_SPARK SET "
		                + "SPARK_NAME = ?" //1
		                + ", CONNECTION_ID = ?"
		                + ", SPARK_MASTER = ?"
		                + ", SPARK_DEPLOY_MODE = ?"
		                + ", SPARK_QUEUE_NAME = ?" //5
		                + ", SPARK_EXECUTOR_MEMORY = ?"
		                + ", SPARK_EXECUTOR_CORES = ?"
		                + ", SPARK_TOTAL_EXECUTOR_CORES = ? " //8
		                + ", SPARK_PRINCIPAL = ?"
		                + ", SPARK_KEYTAB = ?"
		                + ", SPARK_CLASS = ?"
		                + ", SPARK_CONF = ?"
		                + ", SPARK_JARS = ?"
		                + ", SPARK_PY_FILES = ?" //14
		                + ", SPARK_APPLICATION_JAR_PYTHON = ?"
		                + ", SPARK_APPLICATION_ARGUMENTS = ?"
		                + ", DS_SCRIPT = ?"
		                + ", SPARK_VERSION = ? " //18
		                + ", MODIFIED_DATE = ?" //19
		                + ", MODIFIED_BY = ?" //20
		                + " WHERE SPARK_ID = ?"; //21	                
			                
	            
	            
		            
		            // strCommand now holds the UPDATE, built after saveHistory had replaced it
		            // with the history INSERT.
		            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
	                
		            connSQL.setAutoCommit(false);
	                
		            // Reset here because saveHistory moved the shared timer. The logged duration
		            // covers the update through the commit and the menu reload.
		            startTime = System.currentTimeMillis();
	                
		            pstmt = connSQL.prepareStatement(strCommand);
		            
		            // The parameter order follows the SET list: 18 record fields, then
		            // MODIFIED_DATE and MODIFIED_BY, then the SPARK_ID key as parameter 21.
		            pstmt.setString(1, spark.getSparkName());
		            pstmt.setInt(2, spark.getConnectionID());
		            pstmt.setString(3, spark.getSparkMaster());
		            pstmt.setString(4, spark.getSparkDeployMode());
		            pstmt.setString(5, spark.getSparkQueueName());
		            pstmt.setString(6, spark.getSparkExecutorMemory());
		            pstmt.setString(7, spark.getSparkExecutorCores());
		            pstmt.setString(8, spark.getSparkTotalExecutorCores());
		            pstmt.setString(9, spark.getSparkPrincipal());
		            pstmt.setString(10, spark.getSparkKeytab());
		            pstmt.setString(11, spark.getSparkClass());     
		            pstmt.setString(12, spark.getSparkConf());
		            pstmt.setString(13, spark.getSparkJars());
		            pstmt.setString(14, spark.getSparkPyFiles());
		            pstmt.setString(15, spark.getSparkApplicationJarPython());     
		            pstmt.setString(16, spark.getSparkApplicationArguments());
		            pstmt.setString(17, spark.getDsScript());
		            pstmt.setString(18, spark.getSparkVersion());
		            // The modification time comes from the server clock at save time, not from the
		            // record.
		            pstmt.setTimestamp(19, new Timestamp(System.currentTimeMillis()));
		            pstmt.setString(20, strUserName);
		            // An ID with no matching row updates nothing and raises no error; its history
		            // copy inserts nothing either.
		            pstmt.setInt(21, spark.getSparkID());
	                
		            
		            pstmt.execute();
		                
		        
		
	            } //FIM SE É UPDATE
	            //SE FOR CRIAR NOVO REGISTRO
		        else 
		        {
		        			        			        	
		        	//MONTA STRING DE INSERT
	                strCommand = "INSERT INTO JETL_T_SPARK ("
				    		+ "SPARK_NAME" 
	                		+ ", CONNECTION_ID"
	                		+ ", SPARK_MASTER"
	                		+ ", SPARK_DEPLOY_MODE"
	                		+ ", SPARK_QUEUE_NAME"
	                		+ ", SPARK_EXECUTOR_MEMORY" //6
	                		+ ", SPARK_EXECUTOR_CORES"
	                		+ ", SPARK_TOTAL_EXECUTOR_CORES "
	                		+ ", SPARK_PRINCIPAL"
	                		+ ", SPARK_KEYTAB" 
	                		+ ", SPARK_CLASS" //11
	                		+ ", SPARK_CONF" 
	                		+ ", SPARK_JARS" 
	                		+ ", SPARK_PY_FILES" 
	                		+ ", SPARK_APPLICATION_JAR_PYTHON" //15
	                		+ ", SPARK_APPLICATION_ARGUMENTS"
	                		+ ", DS_SCRIPT"
	                		+ ", SPARK_VERSION"
	                		+ ", CREATED_DATE " //19
	                		+ ", CREATED_BY" //20
	                		+ ", MODIFIED_DATE" //21
	                		+ ", MODIFIED_BY" //22
	                		+ ") VALUES ( ?, ?, ?, ?, ?, "
	                		+ "?, ?, ?, ?, ?, "
	                		+ "?, ?, ?, ?, ?, "
	                		+ "?, ?, ?, ?, ?, "
	                		+ "?, ?)";	                	
	                
		        	
		        	logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
	                
		            connSQL.setAutoCommit(false);
	                
		            startTime = System.currentTimeMillis();
	                
		            // Asks the driver to return the generated SPARK_ID column, which is read back
		            // below into the record.
		            pstmt = connSQL.prepareStatement(strCommand, new String[]{"SPARK_ID"});
	                
		            pstmt.setString(1, spark.getSparkName());
		            pstmt.setInt(2, spark.getConnectionID());
		            pstmt.setString(3, spark.getSparkMaster());
		            pstmt.setString(4, spark.getSparkDeployMode());
		            pstmt.setString(5, spark.getSparkQueueName());
		            pstmt.setString(6, spark.getSparkExecutorMemory());
		            pstmt.setString(7, spark.getSparkExecutorCores());
		            pstmt.setString(8, spark.getSparkTotalExecutorCores());
		            pstmt.setString(9, spark.getSparkPrincipal());
		            pstmt.setString(10, spark.getSparkKeytab());
		            pstmt.setString(11, spark.getSparkClass());     
		            pstmt.setString(12, spark.getSparkConf());
		            pstmt.setString(13, spark.getSparkJars());
		            pstmt.setString(14, spark.getSparkPyFiles());
		            pstmt.setString(15, spark.getSparkApplicationJarPython());     
		            pstmt.setString(16, spark.getSparkApplicationArguments());
		            pstmt.setString(17, spark.getDsScript());
		            pstmt.setString(18, spark.getSparkVersion());
		            // CREATED_DATE and MODIFIED_DATE come from separate clock reads, so they can
		            // differ by a few milliseconds.
		            pstmt.setTimestamp(19, new Timestamp(System.currentTimeMillis()));
		            pstmt.setString(20, strUserName);
		            pstmt.setTimestamp(21, new Timestamp(System.currentTimeMillis()));
		            pstmt.setString(22, strUserName);
	                            
		        
		            pstmt.execute();
		            
		            // The single generated key row holds the new ID in column 1. Writing it into
		            // the record is how the caller learns the ID.
		            ResultSet rs = pstmt.getGeneratedKeys();
		            rs.next();
		            spark.setSparkID(rs.getInt(1));
		        
		                
		            rs.close();
		            rs = null;		        	
		        	        	
		        }
		        
		        
		        // One commit covers either the history copy plus the update, or the insert. The
		        // menu reload runs only after the commit succeeds, and its boolean result is not
		        // checked, so a failed reload does not mark the save as failed.
		        connSQL.commit();
		        
		        //FLAG DE RELOAD NESTE USUARIO
    			this.reloadMenu(strUserName);
	    			        
		        endTime = System.currentTimeMillis();
	            
		        elapsed = endTime - startTime;	                
		            
		        logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		            
		        pstmt.close();
		        
		        // try-with-resources closes the connection again when the block ends.
		        connSQL.close();
		            	       
		        logger.debug(JiangUtilsV2.messageFormat("13.6"));                       
		        	            		        	        	
	        }
	        
	        catch(Exception ex)
	        {
	            // The connection has already been closed by try-with-resources when this handler
	            // runs.
	            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));	                
	            spark.setMessage(ex.toString());
	        }
	        
	        
	        return spark;
	        
	        }
		 
		 /**
		  * Copies the current JETL_T_SPARK row for the spark field's ID into JETL_H_SPARK. It
		  * keeps the row's creation columns but sets MODIFIED_DATE and MODIFIED_BY to now and the
		  * current user. It runs on the caller's connection without committing, so the copy
		  * becomes part of the caller's transaction. It throws on failure and overwrites
		  * strCommand and the timing fields.
		  */
		 public void saveHistory(java.sql.Connection connSQL) throws Exception 
		  {
				
				// INSERT ... SELECT takes the first 21 columns straight from the live row; only
				// the two modification stamps and the ID are parameters.
				strCommand = "INSERT INTO JETL_H_SPARK (" +  
						"SPARK_ID, " +
						"SPARK_NAME, " +
						"CONNECTION_ID, " +
						"SPARK_MASTER, " +
						"SPARK_DEPLOY_MODE, " +
						"SPARK_QUEUE_NAME, " +
						"SPARK_EXECUTOR_MEMORY, " +
						"SPARK_EXECUTOR_CORES, " +
						"SPARK_TOTAL_EXECUTOR_CORES , " +                               
						"SPARK_PRINCIPAL, " +
						"SPARK_KEYTAB, " +
						"SPARK_CLASS, " +
						"SPARK_CONF, " +
						"SPARK_JARS, " +
						"SPARK_PY_FILES, " +
						"SPARK_APPLICATION_JAR_PYTHON, " +
						"SPARK_APPLICATION_ARGUMENTS, " + 
						"DS_SCRIPT, " +
						"SPARK_VERSION, " +
						"CREATED_DATE , " +
						"CREATED_BY, " +
						"MODIFIED_DATE, " +
						"MODIFIED_BY)  " +
						 
						"SELECT " +                     
						"SPARK_ID, " +
						"SPARK_NAME, " +
						"CONNECTION_ID, " +
						"SPARK_MASTER, " +
						"SPARK_DEPLOY_MODE, " +
						"SPARK_QUEUE_NAME, " +
						"SPARK_EXECUTOR_MEMORY, " +
						"SPARK_EXECUTOR_CORES, " +
						"SPARK_TOTAL_EXECUTOR_CORES , " +
						"SPARK_PRINCIPAL, " +
						"SPARK_KEYTAB, " +
						"SPARK_CLASS, " +
						"SPARK_CONF, " +
						"SPARK_JARS, " +
						"SPARK_PY_FILES, " +
						"SPARK_APPLICATION_JAR_PYTHON, " +
						"SPARK_APPLICATION_ARGUMENTS, " + 
						"DS_SCRIPT, " +
						"SPARK_VERSION, " +
						"CREATED_DATE, " +
						"CREATED_BY, " +
						"?, " +
						"? " +
						"FROM JETL_T_SPARK WHERE SPARK_ID = ?";
			
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
					
			
						
				// Parameters are bound in SQL order: the two stamp values first, then the ID in
				// the WHERE clause.
				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
				
				//MODIFIED_DATE ?
				pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
				
				//MODIFIED_BY ?
				pstmt.setString(2, strUserName);
				
				//WHERE SPARK_ID = ?
				pstmt.setInt(3, spark.getSparkID());
				
	                
				startTime = System.currentTimeMillis();
				
				pstmt.execute();
				
				endTime = System.currentTimeMillis();
	            
				elapsed = endTime - startTime;
							
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				
				pstmt.close();
				
		  }                                      
		 
	/**
	 * Returns every Spark row, ordered by name, as a JSON array, with the connection name, the
	 * users' full names and a lock flag joined in. Errors are only logged, so an empty array can
	 * mean either no rows or a failed query.
	 */
	public String getAllJSON()
	{            	    	    			
		LinkedList<Spark> lstSpark = new LinkedList<Spark>();
		
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE))
	    {
			
			connSQL.setAutoCommit(false);
			
			Statement stmt = connSQL.createStatement();
	                	                                    
            // FLG_LOCKED is 'Y' when JETL_T_OBJECT_LOCK has a row for this ID under the SPARK
            // object type. The outer joins keep Sparks that have no connection, no matching users
            // or no lock.
            String strSQL   = "SELECT A.SPARK_ID, A.SPARK_NAME, A.CONNECTION_ID, D.CONNECTION_NAME CONNECTION_NAME, A.SPARK_MASTER, A.SPARK_DEPLOY_MODE, A.SPARK_QUEUE_NAME, A.SPARK_EXECUTOR_MEMORY, A.SPARK_EXECUTOR_CORES, A.SPARK_TOTAL_EXECUTOR_CORES, A.SPARK_PRINCIPAL, A.SPARK_KEYTAB, A.SPARK_CLASS, A.SPARK_CONF, A.SPARK_JARS, A.SPARK_PY_FILES, A.SPARK_APPLICATION_JAR_PYTHON, A.SPARK_APPLICATION_ARGUMENTS, A.DS_SCRIPT, A.SPARK_VERSION, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
	            			+ "FROM JETL_T_SPARK A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON " 
	            			+ "A.MODIFIED_BY = C.LOGIN "
	            			+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON "
	            			+ "A.CONNECTION_ID = D.CONNECTION_ID "
	            			+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.SPARK_ID = E.OBJECT_ID AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'SPARK') "
	            			+ "WHERE 1=1 ORDER BY SPARK_NAME";
	            
	                        
	        ResultSet rsConexao = stmt.executeQuery(strSQL);
	        
	        while(rsConexao.next())
			{
	            Spark spark = new Spark();
	            
	            spark.setSparkID(rsConexao.getInt("SPARK_ID"));
	            spark.setSparkName(rsConexao.getString("SPARK_NAME"));
	            spark.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
	            spark.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
	            spark.setSparkMaster(rsConexao.getString("SPARK_MASTER"));
	            spark.setSparkDeployMode(rsConexao.getString("SPARK_DEPLOY_MODE"));
	            spark.setSparkQueueName(rsConexao.getString("SPARK_QUEUE_NAME"));
	            spark.setSparkExecutorMemory(rsConexao.getString("SPARK_EXECUTOR_MEMORY"));
	            spark.setSparkExecutorCores(rsConexao.getString("SPARK_EXECUTOR_CORES"));
	            spark.setSparkTotalExecutorCores(rsConexao.getString("SPARK_TOTAL_EXECUTOR_CORES"));
	            spark.setSparkPrincipal(rsConexao.getString("SPARK_PRINCIPAL"));
	            spark.setSparkKeytab(rsConexao.getString("SPARK_KEYTAB"));
	            spark.setSparkClass(rsConexao.getString("SPARK_CLASS"));
	            spark.setSparkConf(rsConexao.getString("SPARK_CONF"));
	            spark.setSparkJars(rsConexao.getString("SPARK_JARS"));
	            spark.setSparkPyFiles(rsConexao.getString("SPARK_PY_FILES"));
	            spark.setSparkApplicationJarPython(rsConexao.getString("SPARK_APPLICATION_JAR_PYTHON"));
	            spark.setSparkApplicationArguments(rsConexao.getString("SPARK_APPLICATION_ARGUMENTS"));	            
	            spark.setDsScript(rsConexao.getString("DS_SCRIPT"));
	            // A null or empty stored version is shown as SPARK-SUBMIT.
	            spark.setSparkVersion(rsConexao.getString("SPARK_VERSION")  == null || rsConexao.getString("SPARK_VERSION").equals("") ? "SPARK-SUBMIT" : rsConexao.getString("SPARK_VERSION"));
	            spark.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
	            spark.setCreatedBy(rsConexao.getString("CREATED_BY"));
	            // Falls back to the login when the user has no full name, for example when the
	            // CREATED_BY login has no JETL_T_USER row.
	            spark.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") == null || rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));
	            spark.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
	            spark.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
	            spark.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") == null || rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
	            // The CASE expression already yields Y or N; the null check still defaults to N.
	            spark.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));	            
	            
	            lstSpark.add(spark);           	            	            
	            
			}    
	        
	        rsConexao.close();
	        rsConexao = null;
	        
	        stmt.close();
	        stmt = null;
	    }
	    
	    catch(Exception ex)
	    {
	        logger.error("Error - " + ex.toString());
	    }  
		
		
		
		 // The list is serialized even after an error, so the caller gets the rows that were read
		 // before the failure.
		 String strReturn = gson.toJson(lstSpark);
	        
	        return strReturn;

	}
		
	/**
	 * Filters Sparks by the map's keys and returns at most maxRecords of them as JSON. When
	 * modifiedDate is given, rows come from the history table JETL_H_SPARK, so the result lists
	 * past versions whose MODIFIED_DATE equals that time; otherwise rows come from the live table.
	 * When jobLinked is S, each result also carries its linked jobs from JobDAO. Errors are logged
	 * and the rows built so far are returned.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj)
	{
		LinkedList<Spark> lstSpark = new LinkedList<Spark>();
		
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE))
	    {
			
			connSQL.setAutoCommit(false);
			        		
			
			//SPARK
	            
    	    
			String strSQL = "";
        	// Only the FROM table differs between the two branches. The select list is the same,
        	// so the row mapping below serves both.
        	if(mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals(""))
        	{
	    	    strSQL = "SELECT A.SPARK_ID, A.SPARK_NAME, A.CONNECTION_ID, D.CONNECTION_NAME CONNECTION_NAME, A.SPARK_MASTER, A.SPARK_DEPLOY_MODE, A.SPARK_QUEUE_NAME, A.SPARK_EXECUTOR_MEMORY, A.SPARK_EXECUTOR_CORES, A.SPARK_TOTAL_EXECUTOR_CORES, A.SPARK_PRINCIPAL, A.SPARK_KEYTAB, A.SPARK_CLASS, A.SPARK_CONF, A.SPARK_JARS, A.SPARK_PY_FILES, A.SPARK_APPLICATION_JAR_PYTHON, A.SPARK_APPLICATION_ARGUMENTS, A.DS_SCRIPT, A.SPARK_VERSION, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
	            			+ "FROM JETL_H_SPARK A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON " 
	            			+ "A.MODIFIED_BY = C.LOGIN "
	            			+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON "
	            			+ "A.CONNECTION_ID = D.CONNECTION_ID "
	            			+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.SPARK_ID = E.OBJECT_ID AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'SPARK') "
	            			+ "WHERE 1=1 ";
        	}
        	else
        	{
	    	    strSQL = "SELECT A.SPARK_ID, A.SPARK_NAME, A.CONNECTION_ID, D.CONNECTION_NAME CONNECTION_NAME, A.SPARK_MASTER, A.SPARK_DEPLOY_MODE, A.SPARK_QUEUE_NAME, A.SPARK_EXECUTOR_MEMORY, A.SPARK_EXECUTOR_CORES, A.SPARK_TOTAL_EXECUTOR_CORES, A.SPARK_PRINCIPAL, A.SPARK_KEYTAB, A.SPARK_CLASS, A.SPARK_CONF, A.SPARK_JARS, A.SPARK_PY_FILES, A.SPARK_APPLICATION_JAR_PYTHON, A.SPARK_APPLICATION_ARGUMENTS, A.DS_SCRIPT, A.SPARK_VERSION, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
        			+ "FROM JETL_T_SPARK A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON " 
        			+ "A.MODIFIED_BY = C.LOGIN "
        			+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON "
        			+ "A.CONNECTION_ID = D.CONNECTION_ID "
        			+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.SPARK_ID = E.OBJECT_ID AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'SPARK') "
        			+ "WHERE 1=1 ";
        	}
        		         	     
            //MONTAGEM DA WHERE CLAUSE        
    		for (Object strKeyJson : mapJsonObj.keySet())
    		{    		    			
    			// Keys with a null or empty value add no condition, and unknown keys such as
    			// jobLinked are ignored.
    			if(mapJsonObj.get(strKeyJson) == null || mapJsonObj.get(strKeyJson).toString().equals(""))
    				continue;
    			
    			
				// This loop and the binding loop below must test the keys with identical
				// conditions, because each appended ? is numbered only by its position. For
				// example, {sparkName: etl, sparkConnectionID: 0} gives WHERE 1=1 AND A.SPARK_NAME
				// LIKE ? LIMIT 100, and only %etl% is bound.
				if(strKeyJson.toString().equals("sparkID"))
					strSQL += " AND A.SPARK_ID = ?";
				else if(strKeyJson.toString().equals("sparkName"))
					strSQL += " AND A.SPARK_NAME LIKE ?";
				else if(strKeyJson.toString().equals("sparkConnectionID") && !mapJsonObj.get(strKeyJson).toString().equals("0"))
					strSQL += " AND A.CONNECTION_ID = ?";
				else if(strKeyJson.toString().equals("modifiedDate"))
					strSQL += " AND A.MODIFIED_DATE = ?";
    		}

    		
    		// The row cap goes into the SQL, as LIMIT 100 with the default maxRecords.
    		strSQL += " LIMIT " + maxRecords;

    		
    		PreparedStatement pstmt = connSQL.prepareStatement(strSQL);  
    		
    		
    		//PARAMETROS DA WHERE CLAUSE        
        	int countParameters = 1;
    		// Both loops visit the keys in the LinkedHashMap's insertion order and the map is not
    		// changed between them, which keeps placeholders and bound values aligned.
    		for (Object strKeyJson : mapJsonObj.keySet())
    		{
    			
    			if(mapJsonObj.get(strKeyJson) == null || mapJsonObj.get(strKeyJson).toString().equals(""))
    				continue;
    			
    			if(strKeyJson.toString().equals("sparkID"))
    			{
    					// sparkID must parse as an integer. A non-numeric value throws before any
    					// row is read, so the method returns an empty array.
    					pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
		        		countParameters++;
    			}
    			else if(strKeyJson.toString().equals("sparkName"))
    			{
		    			// The value is wrapped in % for a contains match: etl matches any name
		    			// that contains etl, with case sensitivity left to the database.
		    			pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
	        			countParameters++;
    			}
    			else if(strKeyJson.toString().equals("sparkConnectionID") && !mapJsonObj.get(strKeyJson).toString().equals("0"))
    			{
    					// A value of 0 was skipped in the WHERE loop as well, and means any
    					// connection.
    					pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
		        		countParameters++;
    			}
    			else if(strKeyJson.toString().equals("modifiedDate"))
    			{
		    			// The text must be in yyyy-MM-dd HH:mm:ss form and is parsed in the JVM's
		    			// default time zone. Any other format throws a ParseException, and the
		    			// method returns an empty array.
		    			pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));	    				    			
					    countParameters++;
    			}
    		}
    		

    		
	        ResultSet rsConexao = pstmt.executeQuery();
	        
	        int countRecords=0;
	        
	        while(rsConexao.next())
			{
	        	
	        	
	        	
	            Spark spark = new Spark();
	            
	            spark.setSparkID(rsConexao.getInt("SPARK_ID"));
	            spark.setSparkName(rsConexao.getString("SPARK_NAME"));
	            spark.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
	            spark.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
	            spark.setSparkMaster(rsConexao.getString("SPARK_MASTER"));
	            spark.setSparkDeployMode(rsConexao.getString("SPARK_DEPLOY_MODE"));
	            spark.setSparkQueueName(rsConexao.getString("SPARK_QUEUE_NAME"));
	            spark.setSparkExecutorMemory(rsConexao.getString("SPARK_EXECUTOR_MEMORY"));
	            spark.setSparkExecutorCores(rsConexao.getString("SPARK_EXECUTOR_CORES"));
	            spark.setSparkTotalExecutorCores(rsConexao.getString("SPARK_TOTAL_EXECUTOR_CORES"));
	            spark.setSparkPrincipal(rsConexao.getString("SPARK_PRINCIPAL"));
	            spark.setSparkKeytab(rsConexao.getString("SPARK_KEYTAB"));
	            spark.setSparkClass(rsConexao.getString("SPARK_CLASS"));
	            spark.setSparkConf(rsConexao.getString("SPARK_CONF"));
	            spark.setSparkJars(rsConexao.getString("SPARK_JARS"));
	            spark.setSparkPyFiles(rsConexao.getString("SPARK_PY_FILES"));
	            spark.setSparkApplicationJarPython(rsConexao.getString("SPARK_APPLICATION_JAR_PYTHON"));
	            spark.setSparkApplicationArguments(rsConexao.getString("SPARK_APPLICATION_ARGUMENTS"));	            
	            // Unlike getAllJSON, a null script becomes an empty string here.
	            spark.setDsScript(rsConexao.getString("DS_SCRIPT") == null ? "" : rsConexao.getString("DS_SCRIPT"));
	            spark.setSparkVersion(rsConexao.getString("SPARK_VERSION") == null || rsConexao.getString("SPARK_VERSION").equals("") ? "SPARK-SUBMIT" : rsConexao.getString("SPARK_VERSION"));
	            spark.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
	            spark.setCreatedBy(rsConexao.getString("CREATED_BY"));
	            spark.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") == null || rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));
	            spark.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
	            spark.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
	            spark.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") == null || rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
	            spark.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));
	            
	            
	            
	          //CASO SOLICITADO -> CARREGA OS JOBS VINCULADOS AO SPARK
	    		if(mapJsonObj.get("jobLinked") != null && !mapJsonObj.get("jobLinked").toString().equals(""))
	    		{
	    			// Only the value S loads linked jobs; any other non-empty value is ignored.
	    			if(mapJsonObj.get("jobLinked").toString().equals("S"))
	    			{
		    			//GET JSON JOB LINKED
		    			JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
		    			// These two keys are written into the caller's map, which is then passed
		    			// whole to JobDAO.getByFilter together with the original filter keys, so
		    			// the caller sees the added keys afterwards. jobCommand is replaced for
		    			// each row with that row's ID.
		    			mapJsonObj.put("jobTypeName", "SPARK");
		    			mapJsonObj.put("jobCommand", spark.getSparkID());
		    			spark.setJobLinked(jobDAO.getByFilter(mapJsonObj));
	    			}
	    		}
	            
	            
	            
	            lstSpark.add(spark);
	            
	            // The read stops once the list holds more than maxRecords rows; the LIMIT clause
	            // normally caps the result set before that point is reached.
	            countRecords++;
	            	      
	            //LIMIT maxRecords
	            if(countRecords > maxRecords)
	            	break;
	            
			}
	        
	        rsConexao.close();
	        rsConexao = null;
	        
	        
	        pstmt.close();
	        pstmt = null;

	    }
	    
	    catch(Exception ex)
	    {
	        logger.error("Error - " + ex.toString());
	    }  
		
		
		 String strReturn = gson.toJson(lstSpark);
	        
	        return strReturn;
	}
	
	/**
	 * Asks the core server at strServidor:strPort to reload the menu for the given user, and
	 * returns true only if the last reply is RELOAD_MENU_OK. Requests go out as text lines. The
	 * server first sends a greeting line, and each later reply is read as a serialized String.
	 * Each step runs only if the previous reply fits: the version check, then RELOAD_MENU, then
	 * the user name. Connection and protocol errors are logged and turn into false instead of an
	 * exception.
	 */
	public boolean reloadMenu(String strUserName)
    {
		
		String fromServer = "";
		String fromUser = "";
		// This local hides the field of the same name, and the result is decided from the local
		// alone.
		String strMessage = "";
		
		Socket clientSocket = null;
		
	    try
	    {
	        // The port string from the map is parsed here; a missing or non-numeric porta throws
	        // NumberFormatException, which the last catch block below handles.
	        clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
	        
	        PrintWriter out =  new PrintWriter(clientSocket.getOutputStream(), true);
	        BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
	        // Replies after the greeting arrive as Java-serialized objects on the same input
	        // stream. The filter accepts java.lang.String and rejects every other class.
	        ObjectInputStream ois =  new ObjectInputStream(clientSocket.getInputStream());
	        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
	                        
	        // The greeting line is read, and the next assignment to fromServer replaces it without
	        // using it.
	        fromServer = in.readLine();	        		
	        
	        logger.info(JiangUtilsV2.messageFormat("12.1"));		        

	        // The client's version is sent first, and the server is expected to answer VERSAO_OK.
	        fromUser = JiangConstants.strVersion;
	
	        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));		        
	        

	        
	        out.println(fromUser);
	        
	        fromServer = (String)ois.readObject();
	        
	        logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
	        
	        // The reply passes on its own or as the first ||-separated field, so VERSAO_OK||extra
	        // also passes. Any other reply skips the reload and leads to false, because it is not
	        // RELOAD_MENU_OK.
	        if(fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))
            {
	        	fromUser = "RELOAD_MENU";
	        	
		        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));		                
		       
		        out.println(fromUser);		                       		       		       
		
		       
		       fromServer = (String)ois.readObject();
		       
		       logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
		       
		       // The user name and the flag N are sent joined by ||, so user1 becomes user1||N.
		       // The server's answer to this message becomes the result.
		       if(fromServer.equals("COMANDO_ACEITO"))
		        {
		       		fromUser =  strUserName  + "||N"  ;
	
		       		logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));		                
		               
		       		out.println(fromUser);		                       		       		       

		       		fromServer = (String)ois.readObject();		                
		       		
		       		logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
	               	                
		        }
	        	
            }	    
                
	       	                
	       	        
	        ois.close();
	        out.close();		                      	   
	        in.close();
	        
	        // Only the last reply read decides success; if the version or the command was refused,
	        // this holds that refusal instead.
	        strMessage = fromServer;
	       	         
	    }
	    
	    catch (UnknownHostException e)
	    {
	    	strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);  
	    	
	    	logger.error(strMessage);		          
	    } 
	    catch (IOException e) 
	    {
	    	strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);          		           
	    	
	    	logger.error(strMessage);	                	                           
	    }
	    
		catch(Exception e) 
	    {                      	    	
	    	strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);            		           
        	
	    	logger.error(strMessage);                	                       	                                
	    }
	    
	    finally
       	{
       		 // Closing the socket also closes its streams. A failure here replaces strMessage, so
       		 // the call returns false even after a complete exchange.
       		 try
	    	{
       			if(clientSocket != null)
       				clientSocket.close();

	    	}
	    	catch(IOException ex)
	    	{
	    			
	    		logger.error(JiangUtilsV2.messageFormat("12.10"));
	       		
	    		strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
	    		
	    		logger.error(strMessage);                	        
	    		
	    	}
       		
              
       	}
	    
	    // The comparison is exact and case-sensitive, so only RELOAD_MENU_OK counts as success.
	    if(!strMessage.equals("RELOAD_MENU_OK"))
        {    
	    
        	logger.error(JiangUtilsV2.messageFormat("12.14"));
        	
            return false;
        }
        else
        	return true;
    }
	
	  
	  /**
	   * Builds a Spark from the request map and stores it through save(Spark), so sparkID 0
	   * inserts and any other ID updates. Every key read here except sparkVersion must be present
	   * and non-null, because toString is called on it; a missing key throws NullPointerException
	   * out of this method before the save's own error handling runs. The returned record carries
	   * an error message when the save itself fails.
	   */
	  public Spark save(LinkedHashMap<?,?> mapJsonObj)
      {


			spark = new Spark();
			
			
			spark.setSparkID(Integer.parseInt(mapJsonObj.get("sparkID").toString()));
			spark.setSparkName(mapJsonObj.get("sparkName").toString());
			spark.setConnectionID(Integer.parseInt(mapJsonObj.get("connectionID").toString()));
			spark.setSparkMaster(mapJsonObj.get("sparkMaster").toString());
			spark.setSparkDeployMode(mapJsonObj.get("sparkDeployMode").toString());
			spark.setSparkQueueName(mapJsonObj.get("sparkQueueName").toString());
			spark.setSparkExecutorMemory(mapJsonObj.get("sparkExecutorMemory").toString());
			spark.setSparkExecutorCores(mapJsonObj.get("sparkExecutorCores").toString());
			spark.setSparkTotalExecutorCores(mapJsonObj.get("sparkTotalExecutorCores").toString());
			spark.setSparkPrincipal(mapJsonObj.get("sparkPrincipal").toString());         
			spark.setSparkKeytab(mapJsonObj.get("sparkKeytab").toString());
			spark.setSparkClass(mapJsonObj.get("sparkClass").toString());           
			spark.setSparkConf(mapJsonObj.get("sparkConf").toString());              
			spark.setSparkJars(mapJsonObj.get("sparkJars").toString());
			spark.setSparkPyFiles(mapJsonObj.get("sparkPyFiles").toString());
			spark.setSparkApplicationJarPython(mapJsonObj.get("sparkApplicationJarPython").toString());
			spark.setSparkApplicationArguments(mapJsonObj.get("sparkApplicationArguments").toString());
			spark.setDsScript(mapJsonObj.get("sparkDSScript").toString());
			// A null or empty sparkVersion is stored as SPARK-DEFAULT, while the read methods show
			// a blank stored version as SPARK-SUBMIT.
			spark.setSparkVersion(mapJsonObj.get("sparkVersion") == null || mapJsonObj.get("sparkVersion").equals("") ? "SPARK-DEFAULT" : mapJsonObj.get("sparkVersion").toString());
			// modifiedBy is copied into the record, but save writes the DAO's own user name into
			// MODIFIED_BY.
			spark.setModifiedBy(mapJsonObj.get("modifiedBy").toString());	
			
			spark = save(spark);
		

		  return spark;    

    }
	  	  
	  
	  /**
	   * Deletes one Spark (sparkID) or several (arrSparkID) and returns the handled records as a
	   * JSON array. Each ID goes through the lock check, the history copy and the DELETE, and is
	   * committed on its own, so IDs handled before a failure stay deleted. The first failure
	   * stops the loop, its message is attached to the current record and the menu reload is
	   * skipped; otherwise the reload runs once after the whole list.
	   */
	  public String delete(LinkedHashMap mapJsonObj)
      {
	    	  
    	  ArrayList<Spark> lstSparkResult = new ArrayList<Spark>();
    	  ArrayList<Integer> arrSparkID = new ArrayList<Integer>();

    	  
    	  
    	  
    	  if(mapJsonObj.containsKey("arrSparkID"))
    	  {
        	  // json-simple parses whole numbers as Long, hence the cast. Because this code runs
        	  // outside the try, a value of another type throws ClassCastException to the caller
        	  // before any connection is opened.
        	  JSONArray jsonArrayTmp = (JSONArray)mapJsonObj.get("arrSparkID");
        	  
        	  for(int i=0; i < jsonArrayTmp.size();i++)
        		  arrSparkID.add(((Long)jsonArrayTmp.get(i)).intValue());
    	  }
    	  else
    	  {
    		  // Without arrSparkID, sparkID is required; a missing key throws to the caller,
    		  // because this also runs outside the try.
    		  arrSparkID.add(Integer.parseInt(mapJsonObj.get("sparkID").toString()));
    	  }
    	  
    	  
    	  try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE))
          {
    	  
    		  
    	  
    			for(int i=0;i<arrSparkID.size();i++)
    			{
    		  
	    		  
	        	  // Set on the field because saveHistory reads the ID from there. Only the ID is
	        	  // filled in, so the returned JSON entries carry just IDs.
	        	  spark = new Spark();
	        	            
	        	  spark.setSparkID(arrSparkID.get(i));
	        	  
	        	
		    			// Turned off for each ID so that the history copy and the DELETE of that
		    			// ID are committed together.
		    			connSQL.setAutoCommit(false);


		        		
		        		ResultSet rsJob;
		            	String strLockedUser;
		            	            	            
		            	
		            	
		            	Statement stmtJob = connSQL.createStatement();
		            	
		            	try
		            	{
		            		 // Same job lookup as in save: plain equality first, then the DBMS_LOB
		            		 // comparison for a CLOB COMMAND column.
		            		 rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'SPARK' WHERE COMMAND = '" + spark.getSparkID() + "'");
		            	}
		            	catch(Exception ex)
		            	{
		           		 rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'SPARK' WHERE dbms_lob.compare(COMMAND, to_clob('" + spark.getSparkID() + "')) = 0");	
		            	}
		            	            	
			            	//VERIFY IF JOB IS LOCKED IN MONITORING SCREEN
			    			while(rsJob.next())
			    			{
			    				strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"),true,"JOB");
			    				
			    				logger.debug("lockedUser: " + strLockedUser); 
								logger.debug("userName: " + strUserName); 
			    				
			    				
			    				//IF NOT LOCKED OR IS LOCKED, BUT SAME USER -> DELETE SPARK
			    				if(strLockedUser.toLowerCase().equals("") || strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase()))
			    				{
			    			    					
			    					
			    				}
			    				else
			    				{
			    					// A lock held by another user stops the whole loop. Earlier
			    					// IDs stay deleted, and this ID's record returns with the
			    					// message.
			    					throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[]{JiangUtilsV2.messageFormat("13.16"),strLockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"),strLockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1]}) );
			    				}
			    				
			    			
			    			}
			    			
			    			rsJob.close();
			    			rsJob = null;
			    			
			    			stmtJob.close();
			    			stmtJob = null;
	            	

		                //SAVE HISTORY
		                saveHistory(connSQL);

		            
		               
		                // Built after saveHistory, which had overwritten strCommand with its
		                // history INSERT.
		                strCommand = "DELETE FROM JETL_T_SPARK WHERE SPARK_ID = ?";	                	
		                
		                logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
	                	
		                PreparedStatement pstmt = connSQL.prepareStatement(strCommand);	
	    			
		                pstmt.setInt(1, spark.getSparkID());
	                	                    
		                startTime = System.currentTimeMillis();
	                    
		                pstmt.execute();
	                    
		                endTime = System.currentTimeMillis();

		                elapsed = endTime - startTime;
		                
		                logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		                                                                     	                
		                pstmt.close();	                    	                
		                	
		                
		                logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		                			
		                
		    			startTime = System.currentTimeMillis();
	                
		                // Commits this ID's history copy and delete before the next ID starts.
		                connSQL.commit();
	    			        
		                endTime = System.currentTimeMillis();
	            
		                elapsed = endTime - startTime;	                
		            
		                logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		                
		                pstmt.close();
		            	       
		                logger.debug(JiangUtilsV2.messageFormat("13.6"));
		                	                
		         	 // A record is added only after its commit, so the list holds just the deleted
		         	 // IDs, plus the failing one with its message.
		         	 lstSparkResult.add(spark);
		                 
		         	
    			}
    			
    			// Closed before the socket call; try-with-resources closes it again when the block
    			// ends.
    			if(connSQL != null && !connSQL.isClosed())
    				connSQL.close();
    			
    			//FLAG DE RELOAD NESTE USUARIO
    			reloadMenu(strUserName);
         
	    }
    	  
        catch(Exception ex)
        {
            logger.error("Error - " + ex.toString());	                
            // The spark field is null only if no save or delete has set it on this instance;
            // otherwise the message is attached to the record it currently holds.
            if(spark == null)
            	spark = new Spark();
            spark.setMessage(ex.toString());
            lstSparkResult.add(spark);
        }
	    
		 String strReturn = gson.toJson(lstSparkResult);
	        
	        return strReturn;
   
      }
	  
	  /**
	   * Returns the history rows for one Spark ID, newest MODIFIED_DATE first and capped at
	   * maxRows, as JSON. Each history row is the state a record had before a save or delete
	   * replaced it, stamped with who made that change and when. A missing sparkID or maxRows is
	   * logged and gives an empty array.
	   */
	  public String getModificationHistoryJSON(LinkedHashMap mapJsonObj)
	  {
		  			  		
			LinkedList<SparkModificationHistory> lstSparkHistoryModification = new LinkedList<SparkModificationHistory>();
			
			try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE))
		    {
											
				
				connSQL.setAutoCommit(false);
	                	                                    
	            // Only the ID, the name and the audit columns are read; the Spark settings stored
	            // in each history row are not returned here.
	            String strSQL   = "SELECT A.SPARK_ID ID, A.SPARK_NAME NAME," + 
	            		"A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " + 
	            		"FROM JETL_H_SPARK A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
	            		"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE A.SPARK_ID = ? ORDER BY A.MODIFIED_DATE DESC";
	                        
	            PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
	            
	            
	            int countParameters = 1; 
	    		
	    		
	    		//SPARK_ID
	            pstmt.setString(countParameters,mapJsonObj.get("sparkID").toString());
	    		
	    		// A non-numeric maxRows is logged and gives an empty array, and 0 also gives an
	    		// empty array.
	    		int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
	            
		        ResultSet rsConexao = pstmt.executeQuery();
		        
		        // The cap is applied while reading rather than in the SQL: with maxRows 5, the
		        // loop stops once five rows are in the list.
		        while(rsConexao.next() && lstSparkHistoryModification.size() < maxRows)
				{
		            SparkModificationHistory sparkModificationHistory = new SparkModificationHistory();
		            
		            sparkModificationHistory.setSparkID(rsConexao.getInt("ID"));
		            sparkModificationHistory.setSparkName(rsConexao.getString("NAME"));
		            sparkModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
		            sparkModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
		            // Falls back to the login only when the full name is null; an empty full name
		            // is kept, unlike in the other read methods.
		            sparkModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
		            sparkModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
		            sparkModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
		            sparkModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
		            		            	            	            
		            lstSparkHistoryModification.add(sparkModificationHistory);           	            	            
		            
				}    
		        
		        rsConexao.close();
		        rsConexao = null;
		        
		        pstmt.close();
		        pstmt = null;
		        		        		       
		    }
		    
		    catch(Exception ex)
		    {
		        logger.error("Error - " + ex.toString());
		    }  
			
			
			
			 // Serialized even after an error, so the caller gets the rows read before the
			 // failure.
			 String strReturn = gson.toJson(lstSparkHistoryModification);
		        
		        return strReturn;

	  }
		
	}
