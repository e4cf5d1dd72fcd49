/*
 * Manages object locks: it creates lock rows, moves released locks into a history table, and lists
 * current locks by filter, returning each result as JSON text. Each database method opens its own
 * connection from the shared utility object, works with auto-commit off, and commits itself. After
 * a lock is added or removed, a job object triggers the job-schedule workflow update, while any
 * other type asks the core server over a socket to reload menus. Errors are caught inside each
 * public method and returned as a message field in the JSON instead of being thrown.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangComboItem;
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
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

public class LockObjectDAO {
	HashMap<String, String>  mapConnection = null;
	String                   strUserName   = "JETL";
	String                   strHomeDir    = "";
	Logger logger               = new Logger();
	String                   strCommand;
	long                     startTime;
	long                     endTime;
	long                     elapsed;
	String                   strMessage    = "";
	Connection               connection;
	JiangUtils               jUtils;
	
	/**
	 * Dates in the returned JSON are written as ISO-8601 with milliseconds and a zone offset, so
	 * clients must parse that pattern.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	
	String strServidor = "localhost";
	String strPort     = "4444";
	
	/**
	 * The connection map must contain the keys "homeDir", "jetl-core-hostname" and "porta"; the
	 * last two replace the localhost and 4444 defaults that reloadMenu uses.
	 */
	public LockObjectDAO(HashMap<String, String> mapConnection, String strUserName){
		this.mapConnection    = mapConnection;
		this.strUserName      = strUserName;
		this.jUtils           = new JiangUtils(this.mapConnection, this.strUserName, true, mapConnection.get("homeDir"), false);
		
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort     = mapConnection.get("porta");
	}
	
	/**
	 * Expects the keys objectType (short description), objectID, reasonLockID, descriptionLock and
	 * createdBy, and returns the new lock as a JSON object, with only the message set if a step
	 * fails.
	 */
	public String addLockObject(LinkedHashMap mapJsonObj) {
	    java.sql.Connection connSQL     = null;
		String              strSQL      = "";
	    
	    PreparedStatement pstmt         = null;
	    ResultSet         rsConexao     = null;
	    
	    LockObject lockObject = new LockObject();
	    
	    try {
    		try {
        		connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
        		connSQL.setAutoCommit(false);
        		
        		// Resolves the type short description to its numeric id; if several rows match,
        		// the last one read wins.
        		strSQL = "SELECT OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE WHERE 1=1 AND SHDESC = ?";
            	pstmt = connSQL.prepareStatement(strSQL);
        
            	if(mapJsonObj.get("objectType") != null) {
        			if(!mapJsonObj.get("objectType").toString().equals("")) {
        				pstmt.setString(1, mapJsonObj.get("objectType").toString());
        			}
        		}
        		
            	rsConexao = pstmt.executeQuery();
     		    while (rsConexao.next()) {
     		    	lockObject.setObjectTypeID(rsConexao.getInt("OBJECT_TYPE_ID"));
     		    }
     		    rsConexao.close();
     		    rsConexao = null;
     		    pstmt.close();
     		    pstmt = null;
                    
        		strSQL = "INSERT INTO JETL_T_OBJECT_LOCK (OBJECT_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, REASON_LOCK_ID, DESCRIPTION_LOCK, OBJECT_TYPE_ID) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
        		pstmt = connSQL.prepareStatement(strSQL);
        		// Keys are matched by name in whatever order the map holds them; keys not listed
        		// here are ignored, and objectID and reasonLockID must be integer text or parseInt
        		// throws.
        		for (Object strKeyJson : mapJsonObj.keySet()) {
        			if(mapJsonObj.get(strKeyJson) != null) {
	            		// The creator is also recorded as the first modifier, so a fresh lock has
	            		// identical created and modified users.
	            		if(strKeyJson.toString().equals("createdBy")){
	            			pstmt.setString(3, mapJsonObj.get(strKeyJson).toString());
	            			pstmt.setString(5, mapJsonObj.get(strKeyJson).toString());
	            		} else if(strKeyJson.toString().equals("objectID")){
	                		pstmt.setInt(1, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
	            		} else if(strKeyJson.toString().equals("reasonLockID")){
	                		pstmt.setInt(6, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
	            		} else if(strKeyJson.toString().equals("descriptionLock")){
	                		pstmt.setString(7, mapJsonObj.get(strKeyJson).toString());
	            		}
        			}
        		}
        		pstmt.setInt(8, lockObject.getObjectTypeID());
        		// Created and modified dates both take the current time, read separately, so they
        		// can differ by a few milliseconds.
        		pstmt.setTimestamp(2, new java.sql.Timestamp(Calendar.getInstance().getTime().getTime()));
        		pstmt.setTimestamp(4, new java.sql.Timestamp(Calendar.getInstance().getTime().getTime()));
			
        		pstmt.execute();
			
        		lockObject.setObjectID(Integer.parseInt(mapJsonObj.get("objectID").toString()));
        		
        		pstmt.close();
        		pstmt = null;
        		// The insert is committed before the follow-up call, so a failure in the job
        		// update or menu reload still leaves the lock stored while the returned JSON
        		// reports the error.
        		connSQL.commit();
        		
        		JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
    			// Only the exact text "JOB" selects the job workflow update; every other type
    			// triggers a menu reload instead.
    			if(mapJsonObj.get("objectType").toString().equals("JOB")) {
    				jobDAO.updateJobScheduleJobWorkflow(mapJsonObj.get("objectID").toString(), strUserName, Integer.parseInt(mapJsonObj.get("objectID").toString()));
    			} else {
    				reloadMenu(strUserName);
    			}
    		} finally {
    			if (connSQL != null) {	connSQL.close(); }
    		}
        } catch (Exception ex) {
        	logger.error("Error - " + ex.toString());
        	lockObject.setMessage(ex.toString());
        }
	    
	    String strReturn = gson.toJson(lockObject);
		return strReturn;
	}
	
	/**
	 * Releases one or more locks: objectType and objectID carry parallel lists joined by the
	 * separator "||JETL||", paired by position. For example, type "JOB||JETL||JOB" with id
	 * "12||JETL||40" releases objects 12 and 40. Returns a JSON array of the released locks.
	 */
	public String delLockObject(LinkedHashMap mapJsonObj) {
	    java.sql.Connection connSQL     = null;
		String              strSQL      = "";
		
		ArrayList<LockObject> lstLockObject = new ArrayList<LockObject>();
			
	    String[]  arrObjectsType = new String[0];
	    String[]  arrObjectsID   = new String[0];
	    
	    try {
    		try {
        		connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
        		connSQL.setAutoCommit(false);
        		
        		if(mapJsonObj.get("objectType") != null) {
        			if(!mapJsonObj.get("objectType").toString().equals("")) {
        				arrObjectsType = mapJsonObj.get("objectType").toString().split("\\|\\|JETL\\|\\|");
        			}
        		}
        		
        		if(mapJsonObj.get("objectID") != null) {
        			if(!mapJsonObj.get("objectID").toString().equals("")) {
        				arrObjectsID = mapJsonObj.get("objectID").toString().split("\\|\\|JETL\\|\\|");
        			}
        		}
        		
        		strSQL = "SELECT OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE WHERE 1=1 AND SHDESC = ?";
            	PreparedStatement pstmtCheckType = connSQL.prepareStatement(strSQL);
            	
            	// Copies the current lock row into the history table, filling the modified date
            	// and modified-by columns (parameters 1 and 2) with the release time and the
            	// current user.
            	strSQL = "INSERT INTO JETL_H_OBJECT_LOCK SELECT A.OBJECT_ID, A.CREATED_DATE, A.CREATED_BY, ?, ?, A.REASON_LOCK_ID, A.DESCRIPTION_LOCK, A.OBJECT_TYPE_ID FROM JETL_T_OBJECT_LOCK A LEFT OUTER JOIN JETL_R_OBJECT_TYPE B ON A.OBJECT_TYPE_ID = B.OBJECT_TYPE_ID WHERE OBJECT_ID = ? AND B.OBJECT_TYPE_ID = ?";
            	PreparedStatement pstmtInsertHist = connSQL.prepareStatement(strSQL);
            	
            	strSQL = "DELETE FROM JETL_T_OBJECT_LOCK WHERE OBJECT_ID = ? AND OBJECT_TYPE_ID = ?";
            	PreparedStatement pstmtDelete = connSQL.prepareStatement(strSQL);
                    
        		// Iterates over the type list, so the id list must have at least as many entries
        		// or indexing throws.
        		for (int countRecord = 0; countRecord < arrObjectsType.length; countRecord++) {
        			LockObject lockObject = new LockObject();
        			
        			if(arrObjectsType[countRecord] != null) {
            			if(!arrObjectsType[countRecord].equals("")) {
            				pstmtCheckType.setString(1, arrObjectsType[countRecord].toString());
            			}
            		}
            		
            		// The type statement is reused across iterations; an empty type entry leaves
            		// the previous iteration's parameter in place.
            		ResultSet rsConexao = pstmtCheckType.executeQuery();
         		    while (rsConexao.next()) {
         		    	lockObject.setObjectTypeID(rsConexao.getInt("OBJECT_TYPE_ID"));
         		    }
         		    rsConexao.close();
         		    rsConexao = null;
        			
        			lockObject.setObjectID(Integer.parseInt(arrObjectsID[countRecord]));
        			
        			pstmtInsertHist.setString(2, strUserName);
        			pstmtInsertHist.setInt(3, lockObject.getObjectID());
        			pstmtInsertHist.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
        			pstmtInsertHist.setInt(4, lockObject.getObjectTypeID());
			
        			pstmtInsertHist.execute();
				
        			pstmtDelete.setInt(1, lockObject.getObjectID());
        			pstmtDelete.setInt(2, lockObject.getObjectTypeID());
				
        			pstmtDelete.execute();
				
        			// Each record is committed on its own, so records released before a failure
        			// stay released, and the returned array then holds those locks followed by one
        			// entry carrying the error message.
        			connSQL.commit();
        			lstLockObject.add(lockObject);
        			
	        		JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
        			if("JOB".equals(arrObjectsType[countRecord])) {
        				jobDAO.updateJobScheduleJobWorkflow(arrObjectsID[countRecord], strUserName, lockObject.getObjectID());
        			} else {
        				reloadMenu(strUserName);
        			}
        		}
                    
        		if (pstmtCheckType != null) { pstmtCheckType.close(); pstmtCheckType = null;  }
        		if (pstmtInsertHist != null) { pstmtInsertHist.close(); pstmtInsertHist = null;  }
        		if (pstmtDelete != null) { pstmtDelete.close(); pstmtDelete = null;  }
    		} finally {
    			if (connSQL != null) {	connSQL.close(); }
    		}
        } catch (Exception ex) {
        	logger.error("Error - " + ex.toString());
        	LockObject lockObject = new LockObject();
        	lockObject.setMessage(ex.toString());
        	lstLockObject.add(lockObject);
        }
	    
	    String strReturn = gson.toJson(lstLockObject);
		return strReturn;
	}
	
	/**
	 * Filters current locks by name, type, reason and description. objectType and reasonLock
	 * arrive as JSON array text and are flattened to comma lists, e.g. ["JOB","FLOW"] becomes
	 * "JOB,FLOW". Returns a JSON array of locks, or a single object with a message on failure.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		String strObjectName    = mapJsonObj.get("objectName")    == null ? "" : mapJsonObj.get("objectName").toString();
		String strObjectType    = mapJsonObj.get("objectType")    == null ? "" : mapJsonObj.get("objectType").toString();
		String strReasonLock    = mapJsonObj.get("reasonLock")    == null ? "" : mapJsonObj.get("reasonLock").toString();
		String strLockDescription = mapJsonObj.get("lockDescription")    == null ? "" : mapJsonObj.get("lockDescription").toString();
	
		String strObjectTypeTmp="";
		String strReasonLockTmp="";
		
		if(strObjectType != null) {
			if(!strObjectType.equals("")) {
				JSONParser jsonParser = new JSONParser();
				ArrayList<String> arrObjectType = new ArrayList<String>();
				
				// Keeps object keys in parse order; returning null for arrays makes the parser
				// fall back to its default JSONArray, which the casts below rely on.
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					@Override
					public List creatArrayContainer() {
						return null;
					}
	
					@Override
					public Map createObjectContainer() {
						return new LinkedHashMap();
					}
				};
				
				// Convert String to JSON Object
				try {
					Object jsonObj = jsonParser.parse(strObjectType, orderedKeyFactory);
					arrObjectType = (JSONArray) jsonObj;
				} catch (Exception ex) {
					logger.error(ex.toString());
					LockObject lockObject = new LockObject();
					lockObject.setMessage(ex.toString());
					return gson.toJson(lockObject);
				}
	
				// Join JSON values with commas
				for (String strKey : arrObjectType) {
					strObjectTypeTmp = strObjectTypeTmp + (strObjectTypeTmp.equals("")?"":",") + strKey;
				}
				
				// Convert String to JSON Object
				arrObjectType = new ArrayList<String>();
				// The reason list is parsed only when a type filter is present; an empty reason
				// string fails to parse but is only logged, leaving the reason filter empty, while
				// unparsable non-empty text returns an error.
				try {
					Object jsonObj = jsonParser.parse(strReasonLock, orderedKeyFactory);
					arrObjectType = (JSONArray) jsonObj;
				} catch (Exception ex) {
					logger.error(ex.toString());
					if(!strReasonLock.equals("")) {
						LockObject lockObject = new LockObject();
						lockObject.setMessage(ex.toString());
						return gson.toJson(lockObject);
					}
				}
	
				// Join JSON values with commas
				for (String strKey : arrObjectType) {
					strReasonLockTmp = strReasonLockTmp + (strReasonLockTmp.equals("")?"":",") + strKey;
				}
			}
		}
		
		String strReturn = "";
		try {
			// The date pattern comes from the message catalogue, so the date strings in the lock
			// table must match it or parse throws and the whole call returns an error.
			SimpleDateFormat dateFormat2 = new SimpleDateFormat(JiangUtilsV2.messageFormat("7.10"));
			
			Object[][] objLockMonitorTable   = jUtils.getJobLockMonitorList(strObjectName, strObjectTypeTmp, strReasonLockTmp, strLockDescription);
			
			LinkedList<LockObject>   lstLockObject = new LinkedList<LockObject>(); 
			for(int countObjects = 0; countObjects < objLockMonitorTable.length; countObjects++){
				LockObject lockObject = new LockObject();
				
				// Column 0 is a combo item whose value holds the numeric object id and whose key
				// holds the name, which becomes an empty string when null.
				lockObject.setObjectID((Integer.valueOf(((JiangComboItem)objLockMonitorTable[countObjects][0]).getValue())));
				lockObject.setObjectName((((JiangComboItem)objLockMonitorTable[countObjects][0]).getKey() == null) ? "" : ((JiangComboItem)objLockMonitorTable[countObjects][0]).getKey());
				lockObject.setObjectType(String.valueOf(objLockMonitorTable[countObjects][1]));
				lockObject.setCreatedDate(dateFormat2.parse(String.valueOf(objLockMonitorTable[countObjects][2])));
				lockObject.setCreatedBy(String.valueOf(objLockMonitorTable[countObjects][3]));
				// Modified date and user are filled from the same columns as created date and
				// user, so both pairs always match in the output.
				lockObject.setModifiedDate(dateFormat2.parse(String.valueOf(objLockMonitorTable[countObjects][2])));
				lockObject.setModifiedBy(String.valueOf(objLockMonitorTable[countObjects][3]));
				lockObject.setReasonLock(String.valueOf(objLockMonitorTable[countObjects][4]));
				lockObject.setDescriptionLock(String.valueOf(objLockMonitorTable[countObjects][5]));
				
				lstLockObject.add(lockObject);
			}
			strReturn = gson.toJson(lstLockObject);
		} catch (Exception ex) {
        	logger.error("Error - " + ex.toString());
        	LockObject lockObject = new LockObject();
        	lockObject.setMessage(ex.toString());
			strReturn = gson.toJson(lockObject);
		}
		
		return strReturn;
	}
	
	@SuppressWarnings("resource")
	public boolean reloadMenu(String strUserName) {
		
		Socket clientSocket = null;
		
		String fromServer;
		String fromUser;
		String strMessage = "";
		
		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			
			PrintWriter           out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader         in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// Replies are read as serialized objects, and this stream refuses to load any class
			// except String, so any other type in the response raises InvalidClassException and
			// the reload counts as failed.
			ObjectInputStream     ois = new ObjectInputStream(clientSocket.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!String.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in server response");
					}
					return super.resolveClass(desc);
				}
			};

			// The greeting is read as a text line and only logged; its content is not checked.
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			
			if((fromServer != null) && (fromServer.equals("VERSAO_OK") || (fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))){
				fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			
				if(fromServer.equals("COMANDO_ACEITO")){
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
			
			// When the version or command is rejected, the last reply ends up here, which cannot
			// equal "RELOAD_MENU_OK", so the method returns false.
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
		} finally{
			try {
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}
		
		if(strMessage.equals("RELOAD_MENU_OK")){
			return true;
		} else {
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			return false;
		}
	}
}
