/*
 * Reads and writes source system records in the JETL_R_SOURCE_SYSTEM table over JDBC and hands
 * results back as SourceSystem objects or Gson JSON strings. Each public method opens its own
 * connection through jUtils.getConnection with the homeDir entry of the connection map, turns
 * autocommit off and lets try-with-resources close it. Updates and deletes first call saveHistory
 * on the same connection to copy the current row into JETL_H_SOURCE_SYSTEM, so the copy and the
 * change commit together. That history table is read back by the filtered query when a modified
 * date is given and by getModificationHistoryJSON. Fields such as strCommand, sourceSystem and the
 * timing values are overwritten by every call, so calls on one instance share them.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class SourceSystemDAO {
    
	/**
	 * Connection settings; the keys read here are homeDir, jetl-core-hostname and porta.
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * Login written to CREATED_BY and MODIFIED_BY; the constructor always replaces this default.
	 */
	String strUserName = "JETL";	
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	/**
	 * Millisecond timestamps from System.currentTimeMillis; each timed statement overwrites them
	 * before elapsed is logged.
	 */
	long startTime, endTime, elapsed;
	/**
	 * Entity being saved or deleted; saveHistory reads its id, so it must be set before that call.
	 */
	SourceSystem sourceSystem;
	String strMessage = "";
	JiangUtils jUtils;	
	/**
	 * Dates are written with millisecond precision and an X zone offset, which prints Z for UTC.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	String strServidor = "localhost";
    String strPort = "4444";
	/**
	 * Row cap for getByFilterJSON, applied both as the SQL LIMIT and as a loop check.
	 */
	int maxRecords = 100;
	
	/**
	 * Hostname and port come straight from the map, so a missing key leaves them null.
	 */
	public SourceSystemDAO(HashMap<String, String> _mapConnection, String _strUserName){
        this.mapConnection = _mapConnection;
        this.strUserName = _strUserName;  
        jUtils = new JiangUtils(_mapConnection, _strUserName, true, this.mapConnection.get("homeDir"), false);
        strServidor = this.mapConnection.get("jetl-core-hostname");
        strPort = this.mapConnection.get("porta");
	}
	
	/**
	 * Inserts when the id is 0, otherwise archives the current row and updates it. The object
	 * passed in is the one returned; on insert it carries the generated id, and any exception is
	 * caught and stored in its message, so callers check getMessage rather than catch.
	 */
	public SourceSystem save(SourceSystem _sourceSystem) {
	     
	    sourceSystem = _sourceSystem;
	    
        // The connection is closed when the block exits, including when an exception is thrown.
        try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE)){     
            
            logger.debug(JiangUtilsV2.messageFormat("13.1"));
            PreparedStatement pstmt;
                // Id 0 marks an entity that has no row yet.
                if (sourceSystem.getSourceSystemID() == 0) {
                    
                    strCommand = "INSERT INTO JETL_R_SOURCE_SYSTEM (SHDESC, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ( ?, ?, ?, ?, ?)";
                    logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));                   
                    connSQL.setAutoCommit(false);
                    startTime = System.currentTimeMillis(); 
                    // The driver is asked to return the generated SOURCE_SYSTEM_ID so the entity
                    // can be updated later.
                    pstmt = connSQL.prepareStatement(strCommand, new String[] { "SOURCE_SYSTEM_ID" });
                    pstmt.setString(1, sourceSystem.getShdesc());
                    // Created and modified audit values start out identical for a new row.
                    pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                    pstmt.setString(3,strUserName);
                    pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
                    pstmt.setString(5,strUserName);
                    pstmt.execute();
                                            
                    ResultSet rs = pstmt.getGeneratedKeys();
                    rs.next();
                    
                    // The generated key becomes the entity id, which later updates and saveHistory
                    // match on.
                    sourceSystem.setSourceSystemID(rs.getInt(1)); 
                    rs.close();
                    rs = null; 
                    
                } 
                
                else{
                    
                    // Autocommit is off before the history copy, so the copy and the update commit
                    // together.
                    connSQL.setAutoCommit(false);
                    
                    // Must run before the UPDATE so the history row holds the pre-update
                    // description.
                    this.saveHistory(connSQL);                    
                    
                    // CREATED_DATE and CREATED_BY are left out, so the creation audit survives
                    // every update.
                    strCommand = "UPDATE JETL_R_SOURCE_SYSTEM SET SHDESC = ?, MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE SOURCE_SYSTEM_ID = ?";
                    logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));                   
                    connSQL.setAutoCommit(false);
                    startTime = System.currentTimeMillis(); 
                    pstmt = connSQL.prepareStatement(strCommand);
                    pstmt.setString(1, sourceSystem.getShdesc());
                    pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                    pstmt.setString(3,strUserName);
                    pstmt.setInt(4, sourceSystem.getSourceSystemID());
                    pstmt.execute();
                    
                }   
                    
                // One commit covers whichever branch ran; an exception before this line skips it.
                connSQL.commit();
                
                endTime = System.currentTimeMillis();
                // Elapsed time runs from statement preparation through the commit.
                elapsed = endTime - startTime;  
                logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));   
                                               
                pstmt.close(); 
                connSQL.close();             
                logger.debug(JiangUtilsV2.messageFormat("13.6"));
                          
            }catch(Exception ex){
                logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                // The error text reaches the caller through the returned entity.
                sourceSystem.setMessage(ex.toString());
            }
	    
	    return sourceSystem;
	    
	}
	
	/**
	 * Copies the row whose id matches the sourceSystem field into the history table, keeping
	 * SHDESC and the creation values but stamping MODIFIED_DATE and MODIFIED_BY with now and the
	 * current user. It does not commit; the caller's transaction decides. If no row matches,
	 * nothing is inserted and no error is raised.
	 */
	public void saveHistory(Connection connSQL) throws Exception{  
        
        strCommand = "INSERT INTO JETL_H_SOURCE_SYSTEM (SOURCE_SYSTEM_ID, SHDESC, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) SELECT SOURCE_SYSTEM_ID, SHDESC, CREATED_DATE, CREATED_BY, ?, ? FROM JETL_R_SOURCE_SYSTEM WHERE SOURCE_SYSTEM_ID = ?";
        logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));                   
        PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
        pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
        pstmt.setString(2,strUserName);
        pstmt.setInt(3, sourceSystem.getSourceSystemID());
        startTime = System.currentTimeMillis();
        pstmt.execute();
        endTime = System.currentTimeMillis();
        elapsed = endTime - startTime;  
        logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));  
        pstmt.close();
    
    }

	/**
	 * Returns every source system as id and name only, sorted by name; on error it logs and
	 * returns the JSON of whatever rows were read, "[]" when none were.
	 */
	public String getAllJSON() {				
		
		LinkedList<SourceSystem> lstSourceSystem = new LinkedList<SourceSystem>();
		
        try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE)){                     
                        
            // Autocommit is off but nothing is written, so no commit follows.
            connSQL.setAutoCommit(false);

            java.sql.Statement stmt = connSQL.createStatement();
            
            String strSQL = "SELECT SOURCE_SYSTEM_ID, SHDESC FROM JETL_R_SOURCE_SYSTEM ORDER BY SHDESC";
            
            ResultSet rsConexao = stmt.executeQuery(strSQL);
            
            while(rsConexao.next()) {
                SourceSystem sourceSystem = new SourceSystem();
                sourceSystem.setSourceSystemID(rsConexao.getInt("SOURCE_SYSTEM_ID"));
                sourceSystem.setShdesc(rsConexao.getString("SHDESC"));
                lstSourceSystem.add(sourceSystem);
            }
            
            rsConexao.close();
            rsConexao = null;
            stmt.close();
            stmt = null;
            
            
        }catch(Exception ex){
            logger.error("Error - " + ex.toString());
        }		
	    
        String strReturn = gson.toJson(lstSourceSystem);
        
        return strReturn; 
	}	
	
	/**
	 * Builds a query from the known filter keys sourceSystemID, sourceSystemShdesc and
	 * modifiedDate, ignoring other keys. Two passes walk keySet in the same order, one appending
	 * placeholders and one binding values, so indexes line up. Example: {sourceSystemShdesc:
	 * "crm", modifiedDate: "2020-01-01 10:00:00"} adds "AND A.SHDESC LIKE ? AND A.MODIFIED_DATE =
	 * ?" and binds "%crm%" at 1 and the timestamp at 2.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {       
        
        LinkedList<SourceSystem> lstSourceSystem = new LinkedList<SourceSystem>();
        
        try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE)){                     
            
            connSQL.setAutoCommit(false);
            
            String strSQL = "";
            
            // A non-empty modifiedDate switches the source to the history table, so the date
            // matches an archived snapshot.
            if( mapJsonObj.get("modifiedDate") != null &&
                !mapJsonObj.get("modifiedDate").toString().equals("") )
            
                strSQL = "SELECT A.SOURCE_SYSTEM_ID, A.SHDESC, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_SOURCE_SYSTEM A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE 1=1 ";
            
            else
                
                strSQL = "SELECT A.SOURCE_SYSTEM_ID, A.SHDESC, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_R_SOURCE_SYSTEM A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE 1=1 ";         
            
            for(Object strKeyJson : mapJsonObj.keySet()){              
                
                // Null and empty values are skipped here and in the binding pass alike, keeping
                // placeholder and parameter counts equal.
                if(mapJsonObj.get(strKeyJson) != null &&
                   !mapJsonObj.get(strKeyJson).toString().equals("")){                  
                    
                    if(strKeyJson.toString().equals("sourceSystemID")){
                        
                        strSQL += " AND A.SOURCE_SYSTEM_ID = ?";
                        
                    }else if(strKeyJson.toString().equals("sourceSystemShdesc")){
                                              
                        // The wildcards are added at bind time, giving a contains match.
                        strSQL += " AND A.SHDESC LIKE ?";
                    
                    } else if(strKeyJson.toString().equals("modifiedDate")){
                                              
                        strSQL += " AND A.MODIFIED_DATE = ?";
                        
                    }
                    
                }
            }
            
            // maxRecords is an int concatenated as text, so it needs no placeholder.
            strSQL += " LIMIT " + this.maxRecords;
                                
            PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
            
            int countParameters = 1;
            
            // Must mirror the first loop's conditions exactly, or values land on the wrong
            // placeholders.
            for(Object strKeyJson : mapJsonObj.keySet()){
                
                if(mapJsonObj.get(strKeyJson) != null &&
                   !mapJsonObj.get(strKeyJson).toString().equals("")){
                    
                    if(strKeyJson.toString().equals("sourceSystemID")){
                        
                        // A non-numeric id throws NumberFormatException, caught below, and the
                        // method returns "[]".
                        pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
                        countParameters++;
                        
                    }else if(strKeyJson.toString().equals("sourceSystemShdesc")){
                                                  
                        pstmt.setString(countParameters, "%" +  mapJsonObj.get(strKeyJson).toString() + "%");
                        countParameters++;
                        
                    }else if(strKeyJson.toString().equals("modifiedDate")){
                        
                        // The value must match "yyyy-MM-dd HH:mm:ss"; a parse failure is caught
                        // below like any other error.
                        pstmt.setTimestamp(countParameters, new java.sql.Timestamp((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
                        countParameters++;                    
                       
                    }
                    
                }
            }               
            
            ResultSet rsConexao = pstmt.executeQuery();
            
            int countRecords = 0;                          
            
            while(rsConexao.next()) {
                
                SourceSystem sourceSystem = new SourceSystem();
                sourceSystem.setSourceSystemID(rsConexao.getInt("SOURCE_SYSTEM_ID"));
                sourceSystem.setShdesc(rsConexao.getString("SHDESC")); 
                sourceSystem.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
                sourceSystem.setCreatedBy(rsConexao.getString("CREATED_BY"));
                // A login with no JETL_T_USER match yields a null joined name, stored as an empty
                // string.
                sourceSystem.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : "");
                sourceSystem.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
                sourceSystem.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
                sourceSystem.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : "");
                lstSourceSystem.add(sourceSystem);
                
                countRecords++;
                
                if(countRecords > this.maxRecords)
                    break;
                
            }
            
            rsConexao.close();
            rsConexao = null;
            pstmt.close();
            pstmt = null;            
            
            
        }catch(Exception ex){
            // Errors are only logged; the caller receives the rows collected before the failure.
            logger.error("Error - " + ex.toString());
        }        
        
        String strReturn = gson.toJson(lstSourceSystem);
        
        return strReturn; 
    }
	
	/**
	 * Builds an entity from the JSON keys sourceSystemID, sourceSystemShdesc and modifiedBy and
	 * delegates to save; id 0 inserts. A missing key or bad number throws here, outside save's
	 * catch. MODIFIED_BY in the table still comes from strUserName, not from the modifiedBy value.
	 */
	public SourceSystem save(LinkedHashMap<?,?> mapJsonObj){
        
        sourceSystem = new SourceSystem();
        sourceSystem.setSourceSystemID(Integer.parseInt(mapJsonObj.get("sourceSystemID").toString()));
        sourceSystem.setShdesc(mapJsonObj.get("sourceSystemShdesc").toString());
        sourceSystem.setModifiedBy(mapJsonObj.get("modifiedBy").toString());

        sourceSystem = save(sourceSystem);        
        
        return sourceSystem;
        
    }
	
	/**
	 * Archives the row and deletes it in one transaction, returning the entity as JSON with its id
	 * and, on failure, the exception text in message.
	 */
	public String delete(LinkedHashMap mapJsonObj) {  
	    
	    sourceSystem = new SourceSystem();
        // Parsing happens outside the try, so a missing or non-numeric id propagates to the
        // caller.
        sourceSystem.setSourceSystemID(Integer.parseInt(mapJsonObj.get("sourceSystemID").toString()));
	    
        try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE)){     
            
            connSQL.setAutoCommit(false);
            
            // The history copy has to precede the DELETE, since afterwards there is no row left to
            // copy.
            this.saveHistory(connSQL);            
            
            strCommand = "DELETE FROM JETL_R_SOURCE_SYSTEM WHERE SOURCE_SYSTEM_ID = ?";
            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));                   
            
            PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
            pstmt.setInt(1, sourceSystem.getSourceSystemID());
            
            startTime = System.currentTimeMillis(); 
            pstmt.execute();
            endTime = System.currentTimeMillis();
            elapsed = endTime - startTime;  
            
            logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed))); 
            
            pstmt.close();
            
            logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed))); 
            
            // The commit is timed on its own and logged separately.
            startTime = System.currentTimeMillis();
            
            connSQL.commit();
            
            endTime = System.currentTimeMillis();
            elapsed = endTime - startTime;  
            
            logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed))); 
            
            pstmt.close(); 
            connSQL.close();             
            logger.debug(JiangUtilsV2.messageFormat("13.6"));
                      
        }catch(Exception ex){
            
            logger.error("Error - " + ex.toString());
            sourceSystem.setMessage(ex.toString());
            
            }
        
        String strReturn = gson.toJson(sourceSystem);
        
        return strReturn;
        
    }
	
	/**
	 * Returns the archived versions of one source system, newest modification first, capped at
	 * maxRows. On error it returns the raw exception string rather than JSON, so callers must tell
	 * the two apart.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
        
        LinkedList<SourceSystemModificationHistory> lstSourceSystemHistoryModification = new LinkedList<SourceSystemModificationHistory>();
        SourceSystemModificationHistory sourceSystemModificationHistory;
        
        try (Connection connSQL = jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE)){                     
            
            connSQL.setAutoCommit(false);
            
            String strSQL = "SELECT A.SOURCE_SYSTEM_ID ID, A.SHDESC NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_SOURCE_SYSTEM A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE A.SOURCE_SYSTEM_ID = ? ORDER BY A.MODIFIED_DATE DESC";            
                                
            PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
            
            int countParameters = 1;
            
            // The id is bound as the string received, without parsing to int.
            pstmt.setString(countParameters, mapJsonObj.get("sourceSystemID").toString());
            // maxRows is required; 0 or a negative value yields an empty list.
            int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
                
            ResultSet rsConexao = pstmt.executeQuery();
            
            // The size check comes after next(), so reaching the cap advances the cursor one extra
            // row without using it.
            while(rsConexao.next() && lstSourceSystemHistoryModification.size() < maxRows) {
                
                sourceSystemModificationHistory = new SourceSystemModificationHistory();
                sourceSystemModificationHistory.setSourceSystemID(rsConexao.getInt("ID"));
                sourceSystemModificationHistory.setShdesc(rsConexao.getString("NAME"));
                sourceSystemModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
                sourceSystemModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
                // Unlike getByFilterJSON, a missing full name falls back to the login rather than
                // an empty string.
                sourceSystemModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
                sourceSystemModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
                sourceSystemModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
                sourceSystemModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));    
                lstSourceSystemHistoryModification.add(sourceSystemModificationHistory);
            
            }
            
            rsConexao.close();
            rsConexao = null;
            pstmt.close();
            pstmt = null;
            
        }catch(Exception ex){
            
            logger.error("Error - " + ex.toString());
            return ex.toString();
            
        }
        
        String strReturn = gson.toJson(lstSourceSystemHistoryModification);
        
        return strReturn; 
        
    }
	
}
