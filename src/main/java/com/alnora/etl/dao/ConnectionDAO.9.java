package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Reads and writes the SQL editor cache rows in JETL_E_SQLEDITOR_CACHE, with a history table for
 * deletions. Every query is limited to rows whose CREATED_BY equals strUserName, and every method
 * returns its result as a JSON string.
 */
public class ConnectionDAO {
              
              HashMap<String, String> mapConnection = null;
              /**
               * This value is both the CREATED_BY filter in every query and the user stamped on
               * inserts, updates and history rows.
               */
              String strUserName = "JETL";
              Logger logger = new Logger();
              String strCommand;
              JiangUtils jUtils;
              /**
               * Dates are written as ISO-8601 with milliseconds and a zone. serializeNulls keeps
               * null fields in the JSON, so clients always see keys such as message even when they
               * are unset.
               */
              Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").serializeNulls().create();
              java.sql.Connection connSQLEditor = null;
              Statement stmtSQLEditor = null;
              boolean blnSQLEditorRunning = false;

              public Object getConnectionSQLEditor(){
                            return connSQLEditor;
              }
              
              public Object getStatementSQLEditor(){
                            return stmtSQLEditor;
              }
              
              public void stopSQLEditor(){
                            // The running statement is cancelled before its connection is closed.
                            // Each step has its own try, so a failing cancel still lets the close
                            // run.
                            try { blnSQLEditorRunning = false; if (stmtSQLEditor!=null && !stmtSQLEditor.isClosed()) stmtSQLEditor.cancel(); } catch (Exception ex){ logger.error("Error - " + ex.toString()); }
                            try { blnSQLEditorRunning = false; if (connSQLEditor!=null && !connSQLEditor.isClosed()) connSQLEditor.close(); } catch (Exception ex){ logger.error("Error - " + ex.toString()); } 
              }
              
              public String sqlEditorGetCacheSQLAvailable(@SuppressWarnings("rawtypes") LinkedHashMap mapJsonObj){
                try {
                            int intConnectionID = -1;
                            String strReturn = "";
                            // Connection here is the cache row model, not java.sql.Connection,
                            // which is always written fully qualified in this class.
                            LinkedList<Connection> lstSQLEditorCacheAvailable = new LinkedList<Connection>();
                            for (Object strKeyJson : mapJsonObj.keySet()){
                                          // Null, empty and "0" values are skipped, so they keep
                                          // the defaults. A connectionID of 0 leaves -1. A
                                          // non-numeric value makes parseInt throw before the
                                          // inner try, so it is not turned into a JSON error
                                          // message.
                                          if (mapJsonObj.get(strKeyJson)!=null && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")){
                                                        if (strKeyJson.toString().equals("connectionID")) intConnectionID = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
                                          }
                            }
                            
                            // The connection is closed by try-with-resources on both the success
                            // and the error path.
                            try (java.sql.Connection connSQL = this.jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE)){
                                          strCommand  = "SELECT A.CONNECTION_ID, A.SQL_NUMBER, A.SQL_TITLE, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY FROM JETL_E_SQLEDITOR_CACHE A WHERE A.CREATED_BY = ? AND A.CONNECTION_ID = ? ORDER BY A.SQL_NUMBER";
                                          PreparedStatement pstmt = connSQL.prepareStatement(strCommand); pstmt.setString(1, this.strUserName); pstmt.setInt(2, intConnectionID);
                                          ResultSet rs = pstmt.executeQuery();
                                          while (rs.next()){
                                                        Connection connectionResult = new Connection();
                                                        connectionResult.setConnectionID(rs.getInt("CONNECTION_ID"));
                                                        connectionResult.setSqlNumber(rs.getInt("SQL_NUMBER"));
                                                        // A null title becomes "" so the client never
                                                        // receives a null title.
                                                        connectionResult.setSqlTitle(rs.getString("SQL_TITLE") == null ? "" : rs.getString("SQL_TITLE"));													
                                                        connectionResult.setCreatedDate(rs.getTimestamp("CREATED_DATE"));
                                                        connectionResult.setCreatedBy(rs.getString("CREATED_BY"));
                                                        connectionResult.setModifiedDate(rs.getTimestamp("MODIFIED_DATE"));
                                                        connectionResult.setModifiedBy(rs.getString("MODIFIED_BY"));		
                                                        lstSQLEditorCacheAvailable.add(connectionResult);                 
                                          }
                                          rs.close(); rs = null; pstmt.close(); pstmt = null;
                            } catch (Exception ex){
                                          logger.error("Error - " + ex.toString());
                                          // On failure the list holds one entry carrying only the
                                          // error message. The caller must check message rather
                                          // than assume the list is empty.
                                          Connection connectionResult = new Connection();
                                          connectionResult.setMessage("Error - " + ex.toString());
                                          lstSQLEditorCacheAvailable.add(connectionResult);        
                            }	
                            // With no matching rows this returns "[]".
                            strReturn = gson.toJson(lstSQLEditorCacheAvailable);
                            return strReturn;
                } catch (Throwable undeclared$) {
                            throw rethrow$(undeclared$);
                }
              }
              
              public String sqlEditorCacheSQL(@SuppressWarnings("rawtypes") LinkedHashMap mapJsonObj){
                try {
                            String strSQL = "";
                            int intConnectionID = -1;
                            // These are the defaults when a key is absent, empty or "0": 200 max
                            // rows, slot 1 and an empty title.
                            int maxTotalRecords = 200;
                            int intSQLNumber = 1;
                            String strSQLTitle = "";
                            String strReturn = "";
                            boolean blnExistCache;
                            Connection connectionResult = new Connection();
                            for (Object strKeyJson : mapJsonObj.keySet()){
                                          if (mapJsonObj.get(strKeyJson)!=null && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")){
                                                        if (strKeyJson.toString().equals("connectionID")) intConnectionID = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
                                                        else if (strKeyJson.toString().equals("sqlText")) strSQL = mapJsonObj.get(strKeyJson).toString();
                                                        else if (strKeyJson.toString().equals("maxTotalRecords")) maxTotalRecords = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
                                                        else if (strKeyJson.toString().equals("sqlNumber")) intSQLNumber = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
                                                        else if (strKeyJson.toString().equals("sqlTitle")) strSQLTitle = mapJsonObj.get(strKeyJson).toString();
                                          }
                            }
                            
                            try (java.sql.Connection connSQL = this.jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE)){		
                                          // IFNULL(SQL_NUMBER,1) treats a row with no SQL_NUMBER
                                          // as slot 1. The UPDATE below uses the equivalent CASE,
                                          // so it hits exactly the rows counted here.
                                          strCommand  = "SELECT COUNT(0) QTD FROM JETL_E_SQLEDITOR_CACHE WHERE CREATED_BY = ? AND CONNECTION_ID = ? AND IFNULL(SQL_NUMBER,1) = ?";
                                          PreparedStatement pstmt = connSQL.prepareStatement(strCommand); pstmt.setString(1, this.strUserName); pstmt.setInt(2, intConnectionID); pstmt.setInt(3, intSQLNumber);
                                          ResultSet rs = pstmt.executeQuery();
                                          blnExistCache = false;
                                          if (rs.next()){
                                                        int countRecord = rs.getInt("QTD");
                                                        if (countRecord > 0) blnExistCache = true;
                                          }
                                          rs.close(); rs = null; pstmt.close(); pstmt = null;
                                          // A count of 0 inserts a new row, and any existing row
                                          // is updated in place.
                                          if (!blnExistCache){
                                                        strCommand  = "INSERT INTO JETL_E_SQLEDITOR_CACHE (CONNECTION_ID,SQL_NUMBER,SQL_TITLE,SQL_TEXT,MAX_ROWS,CREATED_BY,CREATED_DATE,MODIFIED_BY,MODIFIED_DATE) VALUES (?,?,?,?,?,?,?,?,?)";
                                                        pstmt = connSQL.prepareStatement(strCommand); pstmt.setInt(1, intConnectionID); pstmt.setInt(2, intSQLNumber); pstmt.setString(3, strSQLTitle); pstmt.setString(4, strSQL); pstmt.setInt(5, maxTotalRecords); 
                                                        // Created and modified fields get the same user. The
                                                        // two timestamps come from separate clock reads, so
                                                        // they can differ by a millisecond.
                                                        pstmt.setString(6, this.strUserName); pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));  pstmt.setString(8, this.strUserName); pstmt.setTimestamp(9, new Timestamp(System.currentTimeMillis())); 
                                                        pstmt.execute();                                        
                                                        pstmt.close(); pstmt = null;  
                                                        // The write is committed explicitly before the
                                                        // success message is built.
                                                        connSQL.commit();  
                                          } else {
                                                        // An empty title keeps the stored SQL_TITLE, while
                                                        // SQL_TEXT and MAX_ROWS are always overwritten. For
                                                        // example, saving with sqlTitle "" keeps "Report A"
                                                        // but replaces the text. MODIFIED_BY is not changed
                                                        // by this statement.
                                                        strCommand = "UPDATE JETL_E_SQLEDITOR_CACHE SET SQL_TITLE = (CASE WHEN ? = '' THEN SQL_TITLE ELSE ? END), SQL_TEXT = ?, MAX_ROWS = ?, MODIFIED_DATE = ? WHERE CREATED_BY = ? AND CONNECTION_ID = ? AND (CASE WHEN SQL_NUMBER IS NULL THEN 1 ELSE SQL_NUMBER END) = ?";
                                                        pstmt = connSQL.prepareStatement(strCommand); pstmt.setString(1, strSQLTitle); pstmt.setString(2, strSQLTitle); pstmt.setString(3, strSQL); pstmt.setInt(4, maxTotalRecords); pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis())); pstmt.setString(6, this.strUserName); pstmt.setInt(7, intConnectionID); pstmt.setInt(8, intSQLNumber); 
                                                        pstmt.execute();                                        
                                                        pstmt.close(); pstmt = null; 
                                                        connSQL.commit();  
                                          }
                                          connectionResult.setMessage("SQL Cache saved successfully.");
                                          strReturn = gson.toJson(connectionResult);
                            } catch (Exception ex){
                                          logger.error("Error - " + ex.toString());
                                          connectionResult.setMessage("Error - " + ex.toString());
                                          strReturn = gson.toJson(connectionResult);
                            }	
                            return strReturn;
                } catch (Throwable undeclared$) {
                            throw rethrow$(undeclared$);
                }
              }
              
              public String sqlEditorCacheSQLDelete(@SuppressWarnings("rawtypes") LinkedHashMap mapJsonObj){
                try {
                            int intConnectionID = -1;
                            int intSQLNumber = 1;
                            String strReturn = "";
                            boolean blnExistCache;
                            Connection connectionResult = new Connection();
                            for (Object strKeyJson : mapJsonObj.keySet()){
                                          if (mapJsonObj.get(strKeyJson)!=null && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")){
                                                        if (strKeyJson.toString().equals("connectionID")) intConnectionID = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
                                                        else if (strKeyJson.toString().equals("sqlNumber")) intSQLNumber = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
                                          }
                            }
                            
                            try (java.sql.Connection connSQL = this.jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE)){		
                                          // This is the same slot lookup as in sqlEditorCacheSQL,
                                          // so a null SQL_NUMBER is deleted as slot 1.
                                          strCommand  = "SELECT COUNT(0) QTD FROM JETL_E_SQLEDITOR_CACHE WHERE CREATED_BY = ? AND CONNECTION_ID = ? AND IFNULL(SQL_NUMBER,1) = ?";
                                          PreparedStatement pstmt = connSQL.prepareStatement(strCommand); pstmt.setString(1, this.strUserName); pstmt.setInt(2, intConnectionID); pstmt.setInt(3, intSQLNumber);
                                          ResultSet rs = pstmt.executeQuery();
                                          blnExistCache = false;
                                          if (rs.next()){
                                                        int countRecord = rs.getInt("QTD");
                                                        if (countRecord > 0) blnExistCache = true;
                                          }
                                          rs.close(); rs = null; pstmt.close(); pstmt = null;
                                          // When no row matches, nothing is written and the method
                                          // still reports success with an empty message.
                                          if (blnExistCache){
                                                        // keep a history copy before removing the cached entry
                                                        strCommand  = "INSERT INTO JETL_H_SQLEDITOR_CACHE (CONNECTION_ID,SQL_NUMBER,SQL_TITLE,SQL_TEXT,MAX_ROWS,CREATED_BY,CREATED_DATE,MODIFIED_BY,MODIFIED_DATE) SELECT CONNECTION_ID,SQL_NUMBER,SQL_TITLE,SQL_TEXT,MAX_ROWS,CREATED_BY,CREATED_DATE,?,? FROM JETL_E_SQLEDITOR_CACHE WHERE CREATED_BY = ? AND CONNECTION_ID = ? AND (CASE WHEN SQL_NUMBER IS NULL THEN 1 ELSE SQL_NUMBER END) = ?";
                                                        // In the history row, MODIFIED_BY and MODIFIED_DATE
                                                        // record the deleting user and the deletion time,
                                                        // while the CREATED fields keep their stored values.
                                                        pstmt = connSQL.prepareStatement(strCommand);  pstmt.setString(1, this.strUserName); pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis())); pstmt.setString(3, this.strUserName); pstmt.setInt(4, intConnectionID); pstmt.setInt(5, intSQLNumber); 
                                                        pstmt.execute();                                        
                                                        pstmt.close(); pstmt = null;  
                                                        
                                                        strCommand = "DELETE FROM JETL_E_SQLEDITOR_CACHE WHERE CREATED_BY = ? AND CONNECTION_ID = ? AND (CASE WHEN SQL_NUMBER IS NULL THEN 1 ELSE SQL_NUMBER END) = ?";
                                                        pstmt = connSQL.prepareStatement(strCommand); pstmt.setString(1, this.strUserName); pstmt.setInt(2, intConnectionID); pstmt.setInt(3, intSQLNumber); 
                                                        pstmt.execute();                                        
                                                        pstmt.close(); pstmt = null; 
                                                        // One commit covers both the history copy and the
                                                        // delete.
                                                        connSQL.commit();  
                                          }
                                          // An empty message means success, both when a row was
                                          // removed and when none existed.
                                          connectionResult.setMessage("");
                                          strReturn = gson.toJson(connectionResult);
                            } catch (Exception ex){
                                          logger.error("Error - " + ex.toString());
                                          connectionResult.setMessage("Error - " + ex.toString());
                                          strReturn = gson.toJson(connectionResult);
                            }
                            return strReturn;
                } catch (Throwable undeclared$) {
                            throw rethrow$(undeclared$);
                }
              }
              
              public String sqlEditorRestoreCacheSQL(@SuppressWarnings("rawtypes") LinkedHashMap mapJsonObj){
                try {
                            String strSQL = "";
                            int intConnectionID = -1;
                            int intSQLNumber = 1;
                            String strReturn = "";
                            Connection connectionResult = new Connection();
                            LinkedHashMap<String, Object> lstCacheTmp = new LinkedHashMap<String, Object>();
                            for (Object strKeyJson : mapJsonObj.keySet()){
                                          if (mapJsonObj.get(strKeyJson)!=null && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")){
                                                        if (strKeyJson.toString().equals("connectionID")) intConnectionID = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
                                                        else if (strKeyJson.toString().equals("sqlNumber")) intSQLNumber = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
                                          }
                            }
                            
                            try (java.sql.Connection connSQL = this.jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE)){		
                                          // strSQL is reused as the query text here. The restored
                                          // SQL text is read from the SQL_TEXT column. IFNULL
                                          // returns 1 for a null SQL_NUMBER, so the client gets a
                                          // number back even for unnumbered rows.
                                          strSQL  = "SELECT CONNECTION_ID, IFNULL(SQL_NUMBER,1) SQL_NUMBER, SQL_TEXT, MAX_ROWS FROM JETL_E_SQLEDITOR_CACHE WHERE CREATED_BY = ? AND CONNECTION_ID = ? AND IFNULL(SQL_NUMBER,1) = ?";
                                          PreparedStatement pstmt = connSQL.prepareStatement(strSQL); pstmt.setString(1, this.strUserName); pstmt.setInt(2, intConnectionID); pstmt.setInt(3, intSQLNumber); 
                                          ResultSet rs = pstmt.executeQuery();
                                          // Only the first matching row is read.
                                          if (rs.next()){
                                                        lstCacheTmp.put("connectionID", rs.getInt("CONNECTION_ID"));
                                                        lstCacheTmp.put("sqlText", (rs.getString("SQL_TEXT")));
                                                        lstCacheTmp.put("maxRows", rs.getInt("MAX_ROWS"));
                                                        lstCacheTmp.put("sqlNumber", rs.getInt("SQL_NUMBER"));
                                          }
                                          rs.close(); rs = null; pstmt.close(); pstmt = null;
                                          // With no match this returns "{}". On success the keys
                                          // are connectionID, sqlText, maxRows and sqlNumber,
                                          // while the error path below returns a message object
                                          // instead.
                                          strReturn = gson.toJson(lstCacheTmp);
                            } catch (Exception ex){
                                          logger.error("Error - " + ex.toString());
                                          connectionResult.setMessage("Error - " + ex.toString());
                                          strReturn = gson.toJson(connectionResult);
                            }
                            return strReturn;
                } catch (Throwable undeclared$) {
                            throw rethrow$(undeclared$);
                }
              }
}
