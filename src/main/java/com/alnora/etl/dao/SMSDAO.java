/*
 * Reads and writes SMS records in JETL_T_SMS and keeps snapshots of earlier versions in
 * JETL_H_SMS. save inserts or updates a record, and save and delete first copy the current row
 * into history through saveHistory on the same connection and uncommitted transaction. The read
 * methods build SMS objects from joined queries and return them as a Gson JSON string; errors are
 * logged and yield an empty or partial list instead of an exception. After save commits and after
 * delete finishes, reloadMenu asks a socket server to reload menus using a version handshake. The
 * fields sms, strCommand and the timing fields are shared between methods, and saveHistory takes
 * its record id from the sms field, so that field must be set before it is called.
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
import java.sql.Connection;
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

public class SMSDAO {
	

	/**
	 * Connection settings; this class reads the keys "homeDir", "jetl-core-hostname" and "porta"
	 * from it and passes the whole map on to JiangUtils and JobDAO.
	 */
	HashMap<String, String> mapConnection=null;
	/**
	 * Login written into the CREATED_BY and MODIFIED_BY columns and sent to the server by delete's
	 * reloadMenu call; the constructor replaces the default.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * Record currently being saved or deleted; saveHistory reads its id, so callers assign it
	 * first.
	 */
	SMS sms;
	JiangUtils jUtils;
	String strMessage = "";
	/**
	 * Timestamps inside the returned JSON use this pattern, giving date, time with milliseconds
	 * and a zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	
	/**
	 * Default host and port, replaced in the constructor; if the map lacks those keys they become
	 * null and reloadMenu fails at Integer.parseInt or at socket creation, reporting false.
	 */
	String strServidor = "localhost";
    String strPort = "4444";
    
	/**
	 * Caps the filter query through its LIMIT clause and its row-count guard.
	 */
	int maxRecords = 100;
	
	

	public SMSDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		// Builds the helper that supplies every database connection used below.
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
	}
	/**
	 * Save / Update object.
	 */
	public SMS save(SMS _sms) {

		sms = _sms;

		// Try-with-resources closes the connection even when a statement throws.
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {

			logger.debug(JiangUtilsV2.messageFormat("13.1"));

			PreparedStatement pstmt;

			// An id of 0 marks a record not yet stored, so it is inserted; any other id updates
			// the existing row.
			if ( sms.getSmsID() == 0 ) {
				// INSERT
				strCommand = "INSERT INTO JETL_T_SMS "
								+ "(SMS_NAME, "
								+ "MESSAGE, "
								+ "SMS_TYPE_ID, "
								+ "FG_ATV, "
								+ "RECIPIENT, "
								+ "CREATED_DATE, " 
								+ "CREATED_BY, " 
								+ "MODIFIED_DATE, "
								+ "MODIFIED_BY)"

				           + " VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?)";

				
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				// Passing the column name array asks the driver to return the generated SMS_ID
				// key.
				pstmt = connSQL.prepareStatement(strCommand, new String[] {"SMS_ID"});

				pstmt.setString(1, sms.getSmsName());
				pstmt.setString(2, sms.getSmsMessage());
				pstmt.setInt(3, sms.getSmsTypeID());
				pstmt.setString(4, sms.getFgAtv());
				pstmt.setString(5, sms.getRecipient());
				// Created and modified stamps both start at the current time, so a new row looks
				// unmodified.
				pstmt.setTimestamp(6, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(7, strUserName);
				pstmt.setTimestamp(8, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(9, strUserName);
				
				pstmt.execute();	
				ResultSet rs = pstmt.getGeneratedKeys();
				rs.next();
				// The first generated key becomes the record's id, so the returned SMS can be
				// saved again as an update.
				sms.setSmsID(rs.getInt(1));
				rs.close();
				rs = null;

			} else {
				// UPDATE
				connSQL.setAutoCommit(false);
				// History is written before the UPDATE so the copied row still holds the old
				// values; because autocommit is off, it commits together with the update.
				saveHistory(connSQL);
				
				strCommand = "UPDATE JETL_T_SMS "
				           + "SET "
				           + "SMS_NAME = ?, "
				           + "MESSAGE = ?, "
						   + "SMS_TYPE_ID = ?, "
						   + "FG_ATV = ?, "
						   + "RECIPIENT = ?, "
				           + "MODIFIED_DATE = ?, "
				           + "MODIFIED_BY = ? "
				           + "WHERE SMS_ID = ?";
				
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);

				pstmt.setString(1, sms.getSmsName());
				pstmt.setString(2, sms.getSmsMessage());
				pstmt.setInt(3, sms.getSmsTypeID());
				pstmt.setString(4, sms.getFgAtv());
				pstmt.setString(5, sms.getRecipient());
				pstmt.setTimestamp(6, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(7, strUserName);
				pstmt.setInt(8, sms.getSmsID());
	
				pstmt.execute();	
			}


			// One commit covers both the history insert and the update, or just the insert for a
			// new record.
			connSQL.commit();
			
			// The boolean result is ignored; a failed reload is only logged inside reloadMenu and
			// does not affect the saved data.
			reloadMenu(strUserName);

			endTime = System.currentTimeMillis();
			// Elapsed time spans from just before statement preparation through commit and the
			// menu reload.
			elapsed = endTime - startTime;

			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

			pstmt.close();
			connSQL.close();

			logger.debug(JiangUtilsV2.messageFormat("13.6"));

		}catch (Exception ex) {

			logger.error(JiangUtilsV2.messageFormat("1.32",  ex.toString()));
			// The error text goes back to the caller inside the returned SMS instead of being
			// thrown.
			sms.setMessage(ex.toString());

		}
		
		return sms;
		
	}

	/**
	 * Save SMS history.
	 */
	@SuppressWarnings("resource")
	public void saveHistory(Connection connSQL) throws Exception {

		//Inserir dados na tabela de histórico
		strCommand = "INSERT INTO JETL_H_SMS "
				   + "(SMS_ID, "
				   + "SMS_NAME, "
				   + "MESSAGE, "
				   + "SMS_TYPE_ID, "
				   + "FG_ATV, "
				   + "RECIPIENT, "
				   + "CREATED_DATE, " 
				   + "CREATED_BY, " 
				   + "MODIFIED_DATE, "
				   + "MODIFIED_BY) "
				   + "SELECT "
				   + "SMS_ID, " 
				   + "SMS_NAME, "
				   + "MESSAGE, "
				   + "SMS_TYPE_ID, "
				   + "FG_ATV, "
				   + "RECIPIENT, "
				   + "CREATED_DATE, " 
				   + "CREATED_BY, " 
				   + "?, " 
				   + "? " 
				   + "FROM JETL_T_SMS " 
				   + "WHERE SMS_ID = ?";

		// No commit here: the caller owns the transaction and commits after its own statement.
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);

		pstmt.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		// The id comes from the shared sms field, not from a parameter.
		pstmt.setInt(3, sms.getSmsID());

		startTime = System.currentTimeMillis();

		pstmt.execute();

		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

		pstmt.close();

	}

	/**
	 * Return all the sms.
	 * 
	 */
	public String getAllJSON() {
		
		LinkedList<SMS> lstSMS = new LinkedList<SMS>();
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {

			connSQL.setAutoCommit(false);

			Statement stmt = connSQL.createStatement();
			// Left joins keep SMS rows whose users, type or lock are missing; FLG_LOCKED is 'Y'
			// when a lock row exists for this id with the object type whose short description is
			// 'SMS'.
			String strSQL = "SELECT A.SMS_ID, "
						  + "A.SMS_NAME, " 
						  + "A.MESSAGE, " 
						  + "A.SMS_TYPE_ID, " 
						  + "A.FG_ATV, " 
						  + "A.RECIPIENT, " 
						  + "D.SHDESC SMS_TYPE, "
						  + "A.CREATED_DATE, "
				          + "A.CREATED_BY, "
				          + "A.MODIFIED_DATE, "
				          + "A.MODIFIED_BY, "
				          + "B.FULL_NAME CREATED_BY_FULL_NAME, "
				          + "C.FULL_NAME MODIFIED_BY_FULL_NAME, "
	                      + "CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
				          + "FROM JETL_T_SMS A "
				          + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
				          + "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
				          + "LEFT OUTER JOIN JETL_R_SMS_TYPE D ON A.SMS_TYPE_ID = D.SMS_TYPE_ID "
  	                      + "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.SMS_ID = E.OBJECT_ID "
	                      + "AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'SMS') "
				          + "WHERE 1=1 "
				          + "ORDER BY A.SMS_NAME";
						
					
			ResultSet rsConexao = stmt.executeQuery(strSQL);
			
			while (rsConexao.next()){
				SMS sms = new SMS();
				sms.setSmsID(rsConexao.getInt("SMS_ID"));
				sms.setSmsName(rsConexao.getString("SMS_NAME"));
				sms.setSmsMessage(rsConexao.getString("MESSAGE"));
				sms.setSmsTypeID(rsConexao.getInt("SMS_TYPE_ID"));
				// A missing type description becomes an empty string rather than null in the JSON.
				sms.setSmsType(rsConexao.getString("SMS_TYPE") == null ? "" : rsConexao.getString("SMS_TYPE"));
				sms.setFgAtv(rsConexao.getString("FG_ATV"));
				sms.setRecipient(rsConexao.getString("RECIPIENT"));
				sms.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				sms.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// The display name falls back to the login when the user row is absent or its full
				// name is empty.
				sms.setCreatedByFullName( (rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")  ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY") ) );
				sms.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				sms.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				sms.setModifiedByFullName( (rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")  ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY") ) );
				sms.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));
				lstSMS.add(sms);
			}
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;

		}catch (Exception ex) {

			// On failure the rows read so far are still returned; with none, the JSON is an empty
			// array.
			logger.error("Error - " + ex.toString());
			
		}
		
		String strReturn = gson.toJson(lstSMS);
			
		return strReturn;  
		
	}
	
	/**
	 * Return filtered sms
	 * 
	 */
	@SuppressWarnings("rawtypes")
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		
		LinkedList<SMS> lstSMS = new LinkedList<SMS>();
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {

			connSQL.setAutoCommit(false);

			String strSQL = "";
			
			// A non-empty modifiedDate switches the source to the history table, so the search
			// runs over stored snapshots instead of current rows.
			if ( mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("") ) {
			
				strSQL = "SELECT A.SMS_ID, "
							  + "A.SMS_NAME, " 
							  + "A.MESSAGE, " 
							  + "A.SMS_TYPE_ID, " 
							  + "A.FG_ATV, " 
							  + "A.RECIPIENT, " 
							  + "D.SHDESC SMS_TYPE, "
							  + "A.CREATED_DATE, "
					          + "A.CREATED_BY, "
					          + "A.MODIFIED_DATE, "
					          + "A.MODIFIED_BY, "
					          + "B.FULL_NAME CREATED_BY_FULL_NAME, "
					          + "C.FULL_NAME MODIFIED_BY_FULL_NAME, "
		                      + "CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
					          + "FROM JETL_H_SMS A "
					          + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					          + "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					          + "LEFT OUTER JOIN JETL_R_SMS_TYPE D ON A.SMS_TYPE_ID = D.SMS_TYPE_ID "
	  	                      + "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.SMS_ID = E.OBJECT_ID "
		                      + "AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'SMS') "  
					          + "WHERE 1=1 ";
			} else {
	
				strSQL = "SELECT A.SMS_ID, "
							  + "A.SMS_NAME, " 
							  + "A.MESSAGE, " 
							  + "A.SMS_TYPE_ID, " 
							  + "A.FG_ATV, " 
							  + "A.RECIPIENT, " 
							  + "D.SHDESC SMS_TYPE, "
							  + "A.CREATED_DATE, "
					          + "A.CREATED_BY, "
					          + "A.MODIFIED_DATE, "
					          + "A.MODIFIED_BY, "
					          + "B.FULL_NAME CREATED_BY_FULL_NAME, "
					          + "C.FULL_NAME MODIFIED_BY_FULL_NAME, "
		                      + "CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
					          + "FROM JETL_T_SMS A "
					          + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					          + "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					          + "LEFT OUTER JOIN JETL_R_SMS_TYPE D ON A.SMS_TYPE_ID = D.SMS_TYPE_ID "
	  	                      + "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.SMS_ID = E.OBJECT_ID "
		                      + "AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'SMS') "  
					          + "WHERE 1=1 ";
				
			}
					

			// Unrecognised keys and null or empty values add no condition; the binding loop below
			// walks the same keys with the same checks, so placeholders and bound values line up.
			for (Object strKeyJson : mapJsonObj.keySet()) {

				if ( mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("") ) {

					if (strKeyJson.toString().equals("smsID")) {

						// Example: a map of smsName "abc" then smsID "5" appends " AND A.SMS_NAME
						// LIKE ? AND A.SMS_ID = ?", and the second loop binds "%abc%" then 5.
						strSQL = strSQL + " AND A.SMS_ID = ?";

					}else if (strKeyJson.toString().equals("smsName")) {

						strSQL = strSQL + " AND A.SMS_NAME LIKE ?";

					}else if (strKeyJson.toString().equals("smsMessage")) {

						strSQL = strSQL + " AND A.MESSAGE LIKE ?";

					}else if (strKeyJson.toString().equals("modifiedDate")) {

						strSQL = strSQL + " AND A.MODIFIED_DATE = ?";

					}

				}

			}
			
			// LIMIT is appended after every condition, so it bounds the filtered result.
			strSQL = strSQL + " LIMIT " + maxRecords;
			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			
			// Parameter positions start at 1 and advance only when a condition was appended above.
			int countParameters = 1;

			for (Object strKeyJson : mapJsonObj.keySet()) {

				if ( mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("") ) {

					if (strKeyJson.toString().equals("smsID")) {

						// A non-numeric smsID throws NumberFormatException, which the catch turns
						// into an empty result.
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;

					}else if (strKeyJson.toString().equals("smsName")) {

						// Wrapping in % makes LIKE match the text anywhere in the name; the same
						// is done for the message.
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;

					}else if (strKeyJson.toString().equals("smsMessage")) {

						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;

					}else if (strKeyJson.toString().equals("modifiedDate")) {

						// modifiedDate must be "yyyy-MM-dd HH:mm:ss"; the match is an exact
						// timestamp equality, and a value that fails to parse ends in the catch.
						pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}

				}

			}
						
			ResultSet rsConexao = pstmt.executeQuery();
			int countRecords = 0;
			while (rsConexao.next()){
				SMS sms = new SMS();
				sms.setSmsID(rsConexao.getInt("SMS_ID"));
				sms.setSmsName(rsConexao.getString("SMS_NAME"));
				sms.setSmsMessage(rsConexao.getString("MESSAGE"));
				sms.setSmsTypeID(rsConexao.getInt("SMS_TYPE_ID"));
				sms.setSmsType(rsConexao.getString("SMS_TYPE") == null ? "" : rsConexao.getString("SMS_TYPE"));
				sms.setFgAtv(rsConexao.getString("FG_ATV"));
				sms.setRecipient(rsConexao.getString("RECIPIENT"));
				sms.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				sms.setCreatedBy(rsConexao.getString("CREATED_BY"));
				sms.setCreatedByFullName( (rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")  ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY") ) );
				sms.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				sms.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				sms.setModifiedByFullName( (rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")  ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY") ) );
				sms.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));

				// Only the value "S" attaches linked jobs; each matching row runs a separate
				// JobDAO lookup.
				if ( mapJsonObj.get("jobLinked") != null && !mapJsonObj.get("jobLinked").toString().equals("") && mapJsonObj.get("jobLinked").toString().equals("S") ) {

					//Search for JOB and dependencies
					JobDAO jobDAO = new JobDAO(mapConnection, strUserName);

					// These puts change the caller's map, and jobCommand is overwritten with each
					// row's id before the lookup.
					mapJsonObj.put("jobTypeName", "SMS");
					mapJsonObj.put("jobCommand", sms.getSmsID() );
					
					sms.setJobLinked(jobDAO.getByFilter(mapJsonObj));

				}
				
				lstSMS.add(sms);
				countRecords++;
				
				if ( countRecords > maxRecords ) {
					
					break;
					
				}
				
			}
			
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;

		}catch (Exception ex) {

			logger.error("Error - " + ex.toString());
			
		}
		
		String strReturn = gson.toJson(lstSMS);
			
		return strReturn;  
		
	}


	/**
	 * Requests the server to reload the client menus.
	 * 
	 * @param strUserName
	 * @return true when the server confirms the reload
	 */
	public boolean reloadMenu(String strUserName) {
		
		// Client side of the reload exchange: read a greeting line, send the version, and after
		// the server replies VERSAO_OK send RELOAD_MENU, then after COMANDO_ACEITO send the login;
		// the last reply decides the result.
		String fromServer = "";
		String fromUser = "";
		String strMessage = ""; 
		
		Socket clientSocket = null;
        
        try {
        	
            // A null or non-numeric port throws NumberFormatException, handled by the generic
            // catch below.
            clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
            
            PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
            BufferedReader in = 
                new BufferedReader(
                    new InputStreamReader(clientSocket.getInputStream()));
    	    // Replies after the greeting are read as serialized objects through the same socket
    	    // stream as the line reader.
    	    ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream()) {
    	    	@Override
    	    	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
    	    		// Only java.lang.String descriptors are resolved; any other class, or a proxy
    	    		// class below, raises InvalidClassException, which the IOException branch
    	    		// turns into a false result.
    	    		if (!String.class.getName().equals(desc.getName())) {
    	    			throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
    	    		}
    	    		return super.resolveClass(desc);
    	    	}
    	    	@Override
    	    	protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
    	    		throw new InvalidClassException("Unexpected proxy class in stream");
    	    	}
    	    };	
    	    
	        // The greeting line is only read and logged; its content is not checked.
	        fromServer = in.readLine();
	       	logger.info(JiangUtilsV2.messageFormat("12.1"));
            
	       	fromUser = JiangConstants.strVersion;
	       	
	       	//Send version to SOCKET
	       	logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
	       	out.println(fromUser);

	        fromServer = (String) ois.readObject();
	       	logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
	       	
	       	// The reply is accepted either as exactly VERSAO_OK or with extra fields after "||",
	       	// for example "VERSAO_OK||x" splits into "VERSAO_OK" and "x".
	       	if ( fromServer != null && ( fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK") ) ) {
	       	
		       	//Send Command
		       	fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
		       	out.println(fromUser);
		       	
		        fromServer = (String) ois.readObject();
		       	logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
		
		       	// A null reply here throws and lands in the generic catch, giving false.
		       	if ( fromServer.equals("COMANDO_ACEITO") ) {
		       		
			       	//Send user name
			       	fromUser = strUserName + "||N";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			       	out.println(fromUser);
			       	
			        fromServer = (String) ois.readObject();
			       	logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

		       	}
		       	
	       	}
	       	
        	ois.close();
            out.close();
            in.close();
            
            // If the handshake stopped early, this holds the last reply received, which is not
            // RELOAD_MENU_OK, so the method returns false.
            strMessage = fromServer;
            
         } catch (UnknownHostException e) {
            
        	// Each error branch replaces strMessage with formatted error text, which also makes
        	// the final check fail.
        	strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
        	
        	logger.error(strMessage);
 			
         } catch (IOException e) {
            
             strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
             logger.error(strMessage);

          } catch (Exception e) {
              
              strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
              logger.error(strMessage);

        } finally {
        	
            // The socket is closed whether or not the exchange succeeded; a close failure is only
            // logged.
            try {
	            if (clientSocket != null){
	            	clientSocket.close();
	            }
            }catch (IOException ex) {
            	
        		logger.error(JiangUtilsV2.messageFormat("12.10"));
            	
            	strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
            	logger.error(strMessage);
            	
            }
        	
         }
        
        //The reload succeeded only when the server confirms it.
        if ( !strMessage.equals("RELOAD_MENU_OK") ) {
        	
        	logger.error(JiangUtilsV2.messageFormat("12.14") );
        	
        	return false;
        	
        }
        
        return true;
        
	}	

	/**
	 * Builds an SMS from a JSON map and delegates to save(SMS); every listed key must be present,
	 * since a missing one throws NullPointerException before any database work. An smsID of 0
	 * inserts; the MODIFIED_BY column is still written from strUserName, not from modifiedBy.
	 */
	public SMS save(LinkedHashMap<?, ?> mapJsonObj) {
		
		sms = new SMS();
		sms.setSmsID(Integer.parseInt(mapJsonObj.get("smsID").toString()));
		sms.setSmsName(mapJsonObj.get("smsName").toString());
		sms.setSmsTypeID(Integer.parseInt(mapJsonObj.get("smsTypeID").toString()));
		sms.setSmsMessage(mapJsonObj.get("smsMessage").toString());
		sms.setRecipient(mapJsonObj.get("smsRecipient").toString());
		sms.setFgAtv(mapJsonObj.get("smsFgAtv").toString());
		sms.setModifiedBy(mapJsonObj.get("modifiedBy").toString());

		sms = save(sms);
		 
		return sms;
		
	}

	/**
	 * Deletes one record (smsID) or several (arrSMSID), copying each to history first, and returns
	 * a JSON list of the processed records.
	 */
	@SuppressWarnings("rawtypes")
	public String delete(LinkedHashMap mapJsonObj) {
		
		ArrayList<SMS> lstSMSResult = new ArrayList<SMS>() ;
		ArrayList<Integer> arrSMSID = new ArrayList<Integer>() ;
		
		if ( mapJsonObj.containsKey("arrSMSID") ) {
			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrSMSID");
			
			for (int i=0; i < jsonArrayTmp.size(); i++ ) {
				// Each element must be a Long: the cast to long unboxes it and the cast to int
				// narrows it, so 42L becomes 42; any other element type throws ClassCastException
				// before the try.
				arrSMSID.add((int)(long)jsonArrayTmp.get(i));
			}
		}else {

			arrSMSID.add(Integer.parseInt(mapJsonObj.get("smsID").toString()));
			
		}
		
		String strReturn = "";
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {

			// Each id gets its own history insert, delete and commit, so ids deleted before a
			// failure stay deleted.
			for (int smsCount=0; smsCount<arrSMSID.size(); smsCount++) {
				
				sms = new SMS();
				sms.setSmsID(arrSMSID.get(smsCount));

				connSQL.setAutoCommit(false);
				
				// The shared sms field was set just above, so the history row copies this id's
				// current values.
				saveHistory(connSQL);
	
				strCommand = "DELETE FROM JETL_T_SMS WHERE SMS_ID = ?";
	
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				
				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
	
				pstmt.setInt(1, sms.getSmsID());
				
				startTime = System.currentTimeMillis();
				
				pstmt.execute();	
	
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
	
				pstmt.close();
				
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

				startTime = System.currentTimeMillis();
				// Committing per id ties each history row to its delete.
				connSQL.commit();

				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
	
	
				pstmt.close();
	
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
	
				lstSMSResult.add(sms);
				
			}
			
			// The connection is closed before contacting the menu server, so it is not held during
			// the socket exchange.
			if (connSQL != null && !connSQL.isClosed()){
				connSQL.close();
			}
			
			// Reached only when every delete succeeded; its result is ignored.
			reloadMenu(strUserName);

		}catch (Exception ex) {

			logger.error("Error - " + ex.toString());
			if (sms == null) {
				sms = new SMS();
			}
			// The record being processed when the error occurred is returned with the error text,
			// after any records already deleted.
			sms.setMessage(ex.toString());
			lstSMSResult.add(sms);
			
		}
		
		strReturn = gson.toJson(lstSMSResult);
		
		return strReturn;
		
	}

	@SuppressWarnings("rawtypes")
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		
		LinkedList<SMSModificationHistory> lstSMSHistoryModification = new LinkedList<SMSModificationHistory>();
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			
			connSQL.setAutoCommit(false);

			// Lists the history snapshots of one record, newest modification first.
			String strSQL = "SELECT A.SMS_ID ID, "
							+ "A.SMS_NAME NAME,"
							+ "A.CREATED_DATE, "
			                + "A.CREATED_BY, "
			                + "A.MODIFIED_DATE, "
			                + "A.MODIFIED_BY, "
			                + "B.FULL_NAME CREATED_BY_FULL_NAME, "
			                + "C.FULL_NAME MODIFIED_BY_FULL_NAME "
						  + "FROM JETL_H_SMS A "
						  + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						  + "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						  + "WHERE A.SMS_ID = ? ORDER BY A.MODIFIED_DATE DESC";

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			
			int countParameters = 1;

			// The id is bound as a string, taken from the smsID value as given.
			pstmt.setString(countParameters, mapJsonObj.get("smsID").toString());

			// maxRows is required and numeric; 0 yields an empty list, and 3 keeps the three
			// newest rows.
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

			ResultSet rsConexao = pstmt.executeQuery();

			// The cap is checked in the loop rather than in SQL, so the query itself is not
			// limited.
			while (rsConexao.next() && lstSMSHistoryModification.size() < maxRows){
				SMSModificationHistory smsModificationHistory = new SMSModificationHistory();
				smsModificationHistory.setSmsID(rsConexao.getInt("ID"));
				smsModificationHistory.setSmsName(rsConexao.getString("NAME"));
				smsModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				smsModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Unlike the other reads, only a null full name falls back to the login; an empty
				// full name is kept.
				smsModificationHistory.setCreatedByFullName( (rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY") ) );
				smsModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				smsModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				smsModificationHistory.setModifiedByFullName( (rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY") ) );
				
				lstSMSHistoryModification.add(smsModificationHistory);
			}
			
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
			
		}catch (Exception ex) {

			// Errors, including a missing smsID or maxRows, are logged and leave the list empty or
			// partly filled.
			logger.error("Error - " + ex.toString());
			
		}
		
		String strReturn = gson.toJson(lstSMSHistoryModification);
			
		return strReturn;  
		
	}

}
