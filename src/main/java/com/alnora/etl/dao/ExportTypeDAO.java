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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

/**
 * Data access for JETL_R_EXPORT_TYPE. Every update and delete first copies the current row into
 * JETL_H_EXPORT_TYPE. The current object, SQL text and timings live in instance fields, so one
 * instance must serve one call at a time.
 */
public class ExportTypeDAO{
	
	/* Connection and Session Information */
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	
	/* Command and timing variables */
	String strCommand;
	long startTime, endTime, elapsed;
	
	/* Export Type Object */
	ExportType exportType;
	
	/* Message */
	String strMessage = "";

	/* JiangUtils object */
	JiangUtils jUtils;
	
	/* Variables */
	/* GSON object declaration */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	String strServidor = "localhost";
	String strPort = "4444";
	
	/* Variables */
	int maxRecords = 100;
	
	/*
	 * Constructor Method
	 */
	public ExportTypeDAO(HashMap<String, String> mapConnection, String strUserName) {
		super();
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		this.jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		// These always replace the field defaults, even when the keys are absent. A missing
		// "porta" makes Integer.parseInt throw inside reloadMenu, which then returns false.
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
	}	
	
	/*
	 * Method to save an export type object
	 * Receives: Export Type object (ExportType)
	 * Returns: Returns an Export Type object (ExportType)
	 */
	public ExportType save(ExportType _exportType) {
		
		/* Assigns the object in the received variable */
		exportType = _exportType;
		
		/* Connect to the database */
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);){																								
			/* Log */
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			
			/* Prepared statement object */
			PreparedStatement pstmt;
	    	
			// An ID of 0 marks a new row. Any other value is taken as existing: its current state
			// is copied to history before the UPDATE overwrites it.
			if (exportType.getExportTypeID() == 0) {
				/* Defines INSERT */
				strCommand = "INSERT INTO JETL_R_EXPORT_TYPE (SHDESC, DS_QUERY, CONNECTION_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ( ?, ?, ?, ?, ?, ?, ?)";
											 
				/* Log */
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				
	    		/* Disable auto-commit in the connection with the database */
	    		connSQL.setAutoCommit(false);
	    		
	    		/* Start the counter */
	    		startTime = System.currentTimeMillis();
	    		
	    		/* Executes command */
	    		pstmt = connSQL.prepareStatement(strCommand, new String[] { "EXPORT_TYPE_ID" });
	    		pstmt.setString(1, exportType.getShdesc());
	    		pstmt.setString(2, exportType.getDsQuery());
	    		pstmt.setInt(3, exportType.getConnectionID());	  
	    		pstmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));	  
	    		pstmt.setString(5, strUserName);
	    		pstmt.setTimestamp(6, new java.sql.Timestamp(System.currentTimeMillis()));	  
	    		pstmt.setString(7, strUserName);
	    		pstmt.execute();
	    		// The key is requested by the column name EXPORT_TYPE_ID. The result of next() is
	    		// not checked, so a driver that returns no key makes getInt throw, and the caught
	    		// error ends up in the object's message.
	    		ResultSet rs = pstmt.getGeneratedKeys();
	    		rs.next();
	    		exportType.setExportTypeID(rs.getInt(1));
	    		rs.close();
	    		rs = null;	    		
			}
			else {
				/* Save the current export type in history */
				connSQL.setAutoCommit(false);
				saveHistory(connSQL);
				
				/* Defines UPDATE */
				strCommand = "UPDATE JETL_R_EXPORT_TYPE SET SHDESC = ?, DS_QUERY = ?, MODIFIED_DATE = ?, MODIFIED_BY = ?, CONNECTION_ID = ? WHERE EXPORT_TYPE_ID = ?";
											 
				/* Log */
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				
	    		/* Disable auto-commit in the connection with the database */
	    		connSQL.setAutoCommit(false);
	    		
	    		/* Start the counter */
	    		startTime = System.currentTimeMillis();
	    		
	    		/* Executes command */
	    		pstmt = connSQL.prepareStatement(strCommand);
	    		pstmt.setString(1, exportType.getShdesc());
	    		pstmt.setString(2, exportType.getDsQuery());
	    		pstmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));    
	    		pstmt.setString(4, strUserName);
	    		pstmt.setInt(5, exportType.getConnectionID());	   
	    		pstmt.setInt(6, exportType.getExportTypeID());	    		
	    		pstmt.execute();
			}
			
    		/* Confirms */
    		connSQL.commit();
    		
    		/* Reload prodution menu */
    		reloadMenu(strUserName);
					
			/* Compute execution time */
			endTime = System.currentTimeMillis();
			// startTime was set just before the INSERT or UPDATE, so this figure covers execution,
			// commit and the menu reload. It leaves out the history copy.
			elapsed = endTime - startTime;
			
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			
			pstmt.close();			
			connSQL.close();

			/* Log */
			logger.debug(JiangUtilsV2.messageFormat("13.6"));	
	    }catch(Exception ex) {
			/* Log */
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			
			/* Message */
			exportType.setMessage(ex.toString());	    	
	    };

	    /* Return */
	    return exportType;
	}
	
	
	/*
	 * Method that saves the current Export Type in the History table
	 * Receives: Database connection (Connection)
	 * Returns: None
	 * 
	 * Throws: Exception
	 */
	public void saveHistory(Connection connSQL) throws Exception{
		
		/* Defines INSERT into history */
		strCommand = "INSERT INTO JETL_H_EXPORT_TYPE "
				   + "SELECT EXPORT_TYPE_ID, SHDESC, CREATED_DATE, CREATED_BY, ?, ?, DS_QUERY, CONNECTION_ID "
				   + "FROM JETL_R_EXPORT_TYPE "
				   + "WHERE EXPORT_TYPE_ID = ?";
											 
		/* Log */
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		
		/* Prepared statement object */
		PreparedStatement pstmt;
    	
		/* Executes command */
		pstmt = connSQL.prepareStatement(strCommand);
		// The INSERT has no column list, so this SELECT order must match the history table's
		// column order. The two placeholders supply the change time and the user.
		pstmt.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		// The ID comes from the exportType field, not from an argument, so callers must set that
		// field before calling.
		pstmt.setInt(3, exportType.getExportTypeID());		
	    
		/* Start the counter */
		startTime = System.currentTimeMillis();
	    
		/* Executes command */
		pstmt.execute();

		/* Compute execution time */
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
			
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			
		pstmt.close();
	}
	
	
	/*
	 * Method that returns a list of Export Types in JSON format
	 * Returns: list of Export Types (String)
	 */
	public String getAllJSON() {
		
	  /* Export Type List */
	  LinkedList<ExportType> lstExportType = new LinkedList<ExportType>();
		
	  /* Connect to the database */
	  try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);){
		  
		/* Disable auto-commit on the connection with the database */
	    connSQL.setAutoCommit(false);
	    
		Statement stmt = connSQL.createStatement();
		
		/* Search query */
		String strSQL = "SELECT EXPORT_TYPE_ID, SHDESC, DS_QUERY, CONNECTION_ID FROM JETL_R_EXPORT_TYPE /*WHERE SHDESC NOT IN ('SINGLE FILE', 'SINGLE FILE CSV', 'SINGLE FILE EXCEL', 'SINGLE FILE PARQUET', 'BIGQUERY BUCKET CSV', 'BIGQUERY BUCKET CSV GZIP', 'SINGLE FILE JSON')*/ ORDER BY SHDESC";
		
		// The NOT IN filter in this SQL sits inside a block comment, so, unlike getByFilterJSON,
		// internal export types are returned too. On failure the error is only logged and "[]" is
		// returned.
		ResultSet rsConexao = stmt.executeQuery(strSQL);
		
		/* Goes through the resultset */
	    while (rsConexao.next()) {
	    	ExportType exportType;
	    	
	    	/* Adds export type in list */
	    	exportType = new ExportType();
	    	exportType.setShdesc(rsConexao.getString("SHDESC"));
	    	exportType.setExportTypeID(rsConexao.getInt("EXPORT_TYPE_ID"));
	    	exportType.setDsQuery(rsConexao.getString("DS_QUERY"));
	    	exportType.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
	    	lstExportType.add(exportType);
	    }
	    
		rsConexao.close();
		rsConexao = null;
		stmt.close();
		stmt = null;

		}catch(Exception ex) {
			/* Log */
			logger.error("Error - " + ex.toString());
		}
		
	    /* Converts the list into a string */
	    String strReturn = gson.toJson(lstExportType);
	    
	    return strReturn;
	}
	
	
	/*
	 * Method that returns a list of Export Types according to the received filters
	 * Receives: Export Type object (LinkedHashMap)
	 * Returns: list of Export Types (String)
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		
	  /* Export Type List */
	  LinkedList<ExportType> lstExportType = new LinkedList<ExportType>();
		
	  /* Connect to the database */
	  try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);){
		  
		/* Disable auto-commit on the connection with the database */
	    connSQL.setAutoCommit(false);
	    
	    /* Search query */
	    String strSQL = "";

    	/* Query to be executed */
    	if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
			/* Search query */
			strSQL = "SELECT A.EXPORT_TYPE_ID, A.SHDESC, A.DS_QUERY, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.CONNECTION_ID, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_H_EXPORT_TYPE A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.EXPORT_TYPE_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'EXPORT_TYPE') WHERE  1=1 ";
    	}else {
			/* Search query */
			strSQL = "SELECT A.EXPORT_TYPE_ID, A.SHDESC, A.DS_QUERY, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.CONNECTION_ID, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_R_EXPORT_TYPE A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.EXPORT_TYPE_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'EXPORT_TYPE') WHERE  1=1 ";
    	}
		
		/* Ignores internal export types, those that should not be manipulated */
		strSQL += " AND A.SHDESC NOT IN ('SINGLE FILE', 'SINGLE FILE CSV', 'SINGLE FILE EXCEL', 'SINGLE FILE PARQUET', 'BIGQUERY BUCKET CSV', 'BIGQUERY BUCKET CSV GZIP', 'SINGLE FILE JSON') ";
		
		/* Defines the correct filters */
		for (Object strKeyJson : mapJsonObj.keySet()) {
			// This skip rule and the key checks must match the binding loop below exactly.
			// Placeholders are numbered in LinkedHashMap iteration order, so both passes must see
			// the same keys in the same order. Unknown keys are ignored in both.
			if (mapJsonObj.get(strKeyJson) == null || String.valueOf(mapJsonObj.get(strKeyJson)).equals("")) continue;		
			if (strKeyJson.toString().equals("exportTypeID"))strSQL += " AND A.EXPORT_TYPE_ID = ?";
			else if (strKeyJson.toString().equals("exportTypeShdesc"))strSQL += " AND A.SHDESC LIKE ?";
			else if (strKeyJson.toString().equals("exportTypeDsQuery"))strSQL += " AND A.DS_QUERY LIKE ?";
			else if (strKeyJson.toString().equals("modifiedDate"))strSQL += " AND A.MODIFIED_DATE = ?";
		}			
	    
		/* Defines the record limit */
		strSQL += " LIMIT " + maxRecords;
		
		// LIMIT is appended as text, so at most maxRecords (100) rows come back. An unparsable ID
		// or date throws, and the method returns "[]".
		PreparedStatement pstmt = connSQL.prepareStatement(strSQL);	
		int countParameters = 1;
		
		/* Configures the prepareStatement according to the received parameters */
		for (Object strKeyJson : mapJsonObj.keySet()) {
			if (mapJsonObj.get(strKeyJson) == null || String.valueOf(mapJsonObj.get(strKeyJson)).equals("")) continue;
			if (strKeyJson.toString().equals("exportTypeID")) {
				pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
				countParameters++;
			}
			else if (strKeyJson.toString().equals("exportTypeShdesc")) {
				// Substring match: "ABC" is bound as "%ABC%".
				pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
				countParameters++;
			}
			else if (strKeyJson.toString().equals("exportTypeDsQuery")) {
				pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
				countParameters++;
			}
			else if (strKeyJson.toString().equals("modifiedDate")) {
				// Expects text such as "yyyy-MM-dd HH:mm:ss", compared for equality with
				// MODIFIED_DATE. A non-empty modifiedDate also switches the query to the history
				// table.
				Date parsedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString());
				pstmt.setTimestamp(countParameters, new java.sql.Timestamp(parsedDate.getTime()));
				countParameters++;
			}
		}		
		
		ResultSet rsConexao = pstmt.executeQuery();
		
		/* Goes through the resultset */
	    while (rsConexao.next()) {
	    	ExportType exportType;
	    	
	    	/* Adds export type in list */
	    	exportType = new ExportType();
	    	exportType.setShdesc(rsConexao.getString("SHDESC"));
	    	exportType.setExportTypeID(rsConexao.getInt("EXPORT_TYPE_ID"));
	    	exportType.setDsQuery(rsConexao.getString("DS_QUERY"));
	    	exportType.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
	    	exportType.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
	    	exportType.setCreatedBy(rsConexao.getString("CREATED_BY"));
	    	// Falls back to the login when no JETL_T_USER row matches.
	    	exportType.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
	    	exportType.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
	    	exportType.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
	    	exportType.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
	    	// 'Y' when a JETL_T_OBJECT_LOCK row exists for this ID under the EXPORT_TYPE object
	    	// type.
	    	exportType.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "" : rsConexao.getString("FLG_LOCKED"));
	    	lstExportType.add(exportType);
	    }
	    
		rsConexao.close();
		rsConexao = null;
		pstmt.close();
		pstmt = null;

		}catch(Exception ex) {
			/* Log */
			logger.error("Error - " + ex.toString());
		}
		
	    /* Converts the list into a string */
	    String strReturn = gson.toJson(lstExportType);
	    
	    return strReturn;
	}
	
	
	/*
	 * Method that starts the client interface to communicate with the server
	 * Receives: User issuing the command (String)
	 * Return: Boolean
	 */
	public boolean reloadMenu(String strUserName) {
		String fromServer = "";
		String fromUser   = "";
		String strMessage = "";
        Socket clientSocket = null;
        PrintWriter out = null;
        BufferedReader in = null;
        
		try {            
            clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
            out = new PrintWriter(clientSocket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            // The ObjectInputStream constructor reads the serialization header at once, so this
            // blocks until the server has sent it. Requests go out as text lines while every reply
            // after the greeting is read back as a serialized object.
            ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
            // Only String objects may be deserialized from the server reply; any other class is
            // rejected, readObject throws, and the method returns false.
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
            fromServer = in.readLine();

    		/* Log */
    		logger.info(JiangUtilsV2.messageFormat("12.1"));

    		fromUser = JiangConstants.strVersion;
    		
    		/* Log */
    		logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
    
            out.println( fromUser );			    
            fromServer = (String) ois.readObject(); 

    		/* Log */
    		logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
    		
            // The version reply is accepted either exactly or as the first field of a
            // "||"-separated reply. Any other answer skips the reload steps, and the method
            // returns false.
            if(fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))){
            	/* Sends the reload order */
        		fromUser = "RELOAD_MENU";

        		/* Log */
        		logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
        		
                out.println(fromUser);
                // A null reply here throws at the equals check, and the method returns false.
                fromServer = (String) ois.readObject();
                
        		/* Log */
        		logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
                
                if(fromServer.equals("COMANDO_ACEITO")) {
                	// The final request is the user login followed by "||N".
                	fromUser = strUserName + "||N";
            		
            		/* Log */
            		logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
            		
                	out.println( fromUser );
            		fromServer = (String) ois.readObject();
            		
            		/* Log */
            		logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
                }
            }
            
            ois.close();
            out.close();
            in.close();
            
            strMessage = fromServer;
                        
        } catch (UnknownHostException e) {
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			
			logger.error(strMessage);
        } catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			
			logger.error(strMessage);
		} catch (Exception e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			
			logger.error(strMessage);
		
	    }finally {
            try {
            	if(clientSocket != null)
            		clientSocket.close();
            } catch (IOException e) {
    			logger.error(JiangUtilsV2.messageFormat("12.10"));
    			strMessage = JiangUtilsV2.messageFormat("1.32", e.toString());
    			logger.error(strMessage);
            }	            
	    }
    	           
		// Only a final reply of exactly "RELOAD_MENU_OK" counts as success. A null or missing
		// reply throws, is caught, and also gives false.
		if (!strMessage.equals("RELOAD_MENU_OK")) {
			/* Log */
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			
		    return false;
		}else {
			return true;
		}
	}
	
	
	/*
	 * Method to save an export type object
	 * Receives: Export Type object (LinkedHashMap)
	 * Returns: Returns an Export Type object (ExportType)
	 */
	public ExportType save(LinkedHashMap<?, ?> mapJsonObj) {
		/* Instantiates the new export type */
		exportType = new ExportType();
		
		/* Assigns the received variables to the exportType object */
		exportType.setExportTypeID(Integer.parseInt(mapJsonObj.get("exportTypeID").toString()));
		exportType.setShdesc(mapJsonObj.get("exportTypeShdesc").toString());
		exportType.setDsQuery(mapJsonObj.get("exportTypeDsQuery").toString());
		exportType.setConnectionID(Integer.parseInt(mapJsonObj.get("exportTypeConnectionID").toString()));
		// Every key read here must be present, or toString throws outside any catch. modifiedBy is
		// kept on the object, but save writes strUserName to MODIFIED_BY.
		exportType.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
    
		/* Saves the object in the database */
		exportType = save(exportType);
		
		return exportType;
	}
	
	
	/*
	 * Method to delete one or more export types
	 * Receives: Export Type object (LinkedHashMap)
	 * Returns: Returns an Export Type object (String)
	 */
	public String delete(LinkedHashMap mapJsonObj) {
		
		/* Variables */
		ArrayList<ExportType> lstExportTypeResult = new ArrayList<ExportType>();
		ArrayList<Integer> arrExportTypeID = new ArrayList<Integer>();
		
		/* Checks whether an array was passed to the function or just a single value will be deleted */
		if(mapJsonObj.containsKey("arrExportTypeID")) {
	    	JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrExportTypeID");
	        for(int i = 0; i < jsonArrayTmp.size(); i++) {
	        	// json-simple parses whole numbers as Long, hence the two casts. Any other element
	        	// type throws before the connection is opened.
	        	arrExportTypeID.add((int) (long) jsonArrayTmp.get(i));
	        }				
		}else {
			// Without arrExportTypeID, a single exportTypeID is required.
			arrExportTypeID.add(Integer.parseInt(mapJsonObj.get("exportTypeID").toString()));
		}
		
		/* Instantiates the export type reported if the connection cannot be opened */
		exportType = new ExportType();
		
		/* Connect to the database */
	    try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);){
	    	/* Goes through the list of objects to be deleted */
	    	/* For each code */
	    	for(int exportTypeCount = 0; exportTypeCount < arrExportTypeID.size(); exportTypeCount++) {
		    	/* Instantiates the new export type */
		    	exportType = new ExportType();
		    	
		    	/* Assigns the received variables to the exportType object */
				exportType.setExportTypeID(Integer.parseInt(arrExportTypeID.get(exportTypeCount).toString()));
				
	    		/* Prepared statement object */
				PreparedStatement pstmt;
	    		
	    		/* Disable auto-commit in the connection with the database */
	    		connSQL.setAutoCommit(false);
	    		
				/* Save the current export type in history */
				saveHistory(connSQL);
		    	
				/* Defines DELETE */
				strCommand = "DELETE FROM JETL_R_EXPORT_TYPE WHERE EXPORT_TYPE_ID = ?";
		    
				/* Log */
	    		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		    	
		    	/* Prepare variables */
		    	pstmt = connSQL.prepareStatement(strCommand);
		    	pstmt.setInt(1, exportType.getExportTypeID());
		    	
	    		/* Start the counter */
	    		startTime = System.currentTimeMillis();
		    	
		    	/* Executes statement */
		    	pstmt.execute();

				/* Compute execution time */
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
	    		
	    		/* Log */
	    		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				
				pstmt.close();
	    		
				/* Log */
	    		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				
				/* Start the counter */
	    		startTime = System.currentTimeMillis();
		    	
		    	/* Confirms */
				connSQL.commit();
	    		
				/* Compute execution time */
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
	    		
	    		/* Log */
	    		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				
				// The statement was already closed above; closing a closed JDBC statement has no
				// effect.
				pstmt.close();
				
	    		/* Log */
	    		logger.debug(JiangUtilsV2.messageFormat("13.6"));
				
				// Each ID is committed on its own. If one fails, the loop stops: earlier deletes
				// stay, and the failing ID is returned with its message.
				lstExportTypeResult.add(exportType);
		    }
	    	
	        /* Closes the connection */
	    	if(connSQL != null && !connSQL.isClosed())
	    		connSQL.close();
	
	    	/* Reload prodution menu */
	    	reloadMenu(strUserName);

	    }catch(Exception ex) {
			/* Log */
			logger.error("Error - " + ex.toString());
			
			/* Message */
			exportType.setMessage(ex.toString());	
			
			// This is the object for the ID that failed, so the result lists the deleted IDs
			// followed by that one.
			lstExportTypeResult.add(exportType);
	    };


	    /* Converts and returns the list to a JSON */
	    String strReturn =  gson.toJson(lstExportTypeResult);
	    
	    return strReturn;		
	}
	
	
	/*
	 * Method that returns a ModificationHistory list of Export Types in JSON format
	 * Receives: Export Type object (LinkedHashMap)
	 * Returns: list of Export Types (String)
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		
	  /* Export Type List */
	  LinkedList<ExportTypeModificationHistory> lstExportTypeHistoryModification = new LinkedList<ExportTypeModificationHistory>();
		
	  /* Connect to the database */
	  try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);){
		  
		/* Disable auto-commit on the connection with the database */
	    connSQL.setAutoCommit(false);
	    
		/* Search Query - History */
		String strSQL = "SELECT A.EXPORT_TYPE_ID ID, A.SHDESC NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME"
				      + " FROM JETL_H_EXPORT_TYPE A"
				      + " LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN"
				      + " LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN"
				      + " WHERE A.EXPORT_TYPE_ID = ?"
				      + " ORDER BY A.MODIFIED_DATE DESC";
			
    	/* Prepared statement object */
		PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
		int countParameters = 1;
		
		/* Configures the prepareStatement according to the received parameters */
		pstmt.setString(countParameters, mapJsonObj.get("exportTypeID").toString());
	    
		/* Defines the number of records to be returned */
		int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
		
		/* Executes command */	    
	    ResultSet rsConexao = pstmt.executeQuery();
	    
	    // Rows are capped in Java by maxRows; with 0 the list stays empty. The newest changes come
	    // first.
	    while(rsConexao.next() && lstExportTypeHistoryModification.size() < maxRows){
	    	ExportTypeModificationHistory exportTypeModificationHistory;
	    	
	    	/* Adds history record in the list */
	    	exportTypeModificationHistory = new ExportTypeModificationHistory();
	    	exportTypeModificationHistory.setExportTypeID(rsConexao.getInt("ID"));
	    	exportTypeModificationHistory.setShdesc(rsConexao.getString("NAME"));
	    	exportTypeModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
	    	exportTypeModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
	    	exportTypeModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY") );
	    	exportTypeModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
	    	exportTypeModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
	    	exportTypeModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY") );
	    	lstExportTypeHistoryModification.add(exportTypeModificationHistory);
	    } 
	    
		rsConexao.close();
		rsConexao = null;
		pstmt.close();
		pstmt = null;

		}catch(Exception ex) {
			/* Log */
			logger.error("Error - " + ex.toString());
			
			// Unlike the other readers, an error here returns the exception text rather than a
			// JSON list.
			return ex.toString();
		}
		
	    /* Converts the list into a string */
	    String strReturn = gson.toJson(lstExportTypeHistoryModification);
	    
	    return strReturn;
	}
}
