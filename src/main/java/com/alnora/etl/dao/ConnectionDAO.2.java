package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class ConnectionDAO {

	HashMap<String, String> mapConnection = null;
	Logger logger = new Logger();
	Connection connection;
	JiangUtils jUtils;
	/**
	 * Dates are written as ISO-8601 text with milliseconds and a zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").serializeNulls().create();
	int maxRecords = 100;
	
	/**
	 * Builds a filtered connection list as a JSON array of at most maxRecords entries. Any failure
	 * is logged, and the rows read so far are returned, often "[]".
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj){
		
		try{

			LinkedList<Connection> lstConnection = new LinkedList<Connection>();

			// mapConnection must be set and hold "homeDir". A null map fails inside this try
			// header, so it is logged and "[]" is returned.
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){
	            connSQL.setAutoCommit(false);

	            String strSQL = "";
	            
	            // A non-empty modifiedDate reads from JETL_H_CONNECTION instead of
	            // JETL_T_CONNECTION. The key loop below also adds an exact MODIFIED_DATE match for
	            // it.
	            if (mapJsonObj.get("modifiedDate") == null                
	              ||mapJsonObj.get("modifiedDate").toString().equals("")){
	            
	                //SELECT
		            strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_URL, A.CONNECTION_USER, A.CONNECTION_PASSWORD, " + 
					            	 "A.FG_ATV, A.CONNECTION_TYPE_ID, D.SHDESC CONNECTION_TYPE, A.INITIAL_SQL, " +
					            	 "A.CONNECTION_GROUP_ID, E.SHDESC CONNECTION_GROUP, A.RETRY_ATTEMPTS, A.COMMENTS, " + 
			            			 "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, " +
		            				 "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +
			                         "FROM JETL_T_CONNECTION A " +
			                         "LEFT OUTER JOIN JETL_T_USER B " +
			                         "ON A.CREATED_BY = B.LOGIN " +
			                         "LEFT OUTER JOIN JETL_T_USER C " +
			                         "ON A.MODIFIED_BY = C.LOGIN " +                               
	                                 "LEFT OUTER JOIN JETL_R_CONNECTION_TYPE D " +
	                                 "ON A.CONNECTION_TYPE_ID = D.CONNECTION_TYPE_ID " +
	                                 "LEFT OUTER JOIN JETL_R_CONNECTION_GROUP E " +
	                                 "ON A.CONNECTION_GROUP_ID = E.CONNECTION_GROUP_ID " +
	                                 "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F " +
	                                 "ON A.CONNECTION_ID = F.OBJECT_ID " +
	                                 "AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'CONNECTION') " +
			                         "WHERE 1=1 ";
	            }else{
	                //SELECT
		            strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_URL, A.CONNECTION_USER, A.CONNECTION_PASSWORD, " + 
					            	 "A.FG_ATV, A.CONNECTION_TYPE_ID, D.SHDESC CONNECTION_TYPE, A.INITIAL_SQL, " +
					            	 "A.CONNECTION_GROUP_ID, E.SHDESC CONNECTION_GROUP, A.RETRY_ATTEMPTS, A.COMMENTS, " + 
			            			 "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, " +
		            				 "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +
			                         "FROM JETL_H_CONNECTION A " +
			                         "LEFT OUTER JOIN JETL_T_USER B " +
			                         "ON A.CREATED_BY = B.LOGIN " +
			                         "LEFT OUTER JOIN JETL_T_USER C " +
			                         "ON A.MODIFIED_BY = C.LOGIN " +                               
	                                 "LEFT OUTER JOIN JETL_R_CONNECTION_TYPE D " +
	                                 "ON A.CONNECTION_TYPE_ID = D.CONNECTION_TYPE_ID " +
	                                 "LEFT OUTER JOIN JETL_R_CONNECTION_GROUP E " +
	                                 "ON A.CONNECTION_GROUP_ID = E.CONNECTION_GROUP_ID " +
	                                 "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F " +
	                                 "ON A.CONNECTION_ID = F.OBJECT_ID " +
	                                 "AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'CONNECTION') " +
			                         "WHERE 1=1 ";
	            }                

	            //WHERE - Begin	            
	            for (Object strKeyJson:mapJsonObj.keySet()){
	            	
	                // Null, empty and "0" values all count as absent. So connectionID,
	                // connectionType or connectionFgAtv equal to "0" cannot be filtered on. Keys
	                // not listed below add nothing.
	                if(mapJsonObj.get(strKeyJson) != null
	                && !mapJsonObj.get(strKeyJson).toString().equals("")
	                && !mapJsonObj.get(strKeyJson).toString().equals("0")){
	                	
		                if (strKeyJson.toString().equals("connectionID")){
		                	strSQL += " AND A.CONNECTION_ID = ?";
		                }
		                else if (strKeyJson.toString().equals("connectionName")){
		                	strSQL += " AND A.CONNECTION_NAME LIKE ?";
		                }
		                else if (strKeyJson.toString().equals("connectionURL")){
		                	strSQL += " AND A.CONNECTION_URL LIKE ?";
		                }
		                else if (strKeyJson.toString().equals("connectionUser")){
		                	strSQL += " AND A.CONNECTION_USER LIKE ?";
		                }
		                else if (strKeyJson.toString().equals("connectionFgAtv")){
		                	strSQL += " AND A.FG_ATV = ?";
		                }
		                else if (strKeyJson.toString().equals("connectionType")){
		                	strSQL += " AND A.CONNECTION_TYPE_ID = ?";
		                }
		                else if (strKeyJson.toString().equals("modifiedDate")){
		                	strSQL += " AND A.MODIFIED_DATE = ?";
		                }		                
		            }
	            }
	            //WHERE - End
	            
	            strSQL += " LIMIT " + maxRecords;
	            
	            PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
	            int countParameters = 1;

		        // This loop must visit keys in the same order and with the same skip test as the
		        // WHERE loop. Otherwise the placeholders and the bound values fall out of step. A
		        // LinkedHashMap keeps its insertion order for both passes.
		        for (Object strKeyJson:mapJsonObj.keySet()){	            	
	                if(mapJsonObj.get(strKeyJson) != null
	                && !mapJsonObj.get(strKeyJson).toString().equals("")
	                && !mapJsonObj.get(strKeyJson).toString().equals("0")){

		                if (strKeyJson.toString().equals("connectionID")){
		                	// A non-numeric value throws NumberFormatException. The catch below
		                	// logs it and the method returns "[]".
		                	pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
		                	countParameters += 1;
		                }
		                else if (strKeyJson.toString().equals("connectionName")){
		                	// The value is wrapped in % for a substring match. A % or _ inside the
		                	// value also acts as a wildcard.
		                	pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
		                	countParameters += 1;	                	
		                }
		                else if (strKeyJson.toString().equals("connectionURL")){
		                	pstmt.setString(countParameters,  "%" + mapJsonObj.get(strKeyJson).toString() + "%");
		                	countParameters += 1;	                	
		                }
		                else if (strKeyJson.toString().equals("connectionUser")){
		                	pstmt.setString(countParameters,  "%" + mapJsonObj.get(strKeyJson).toString() + "%");
		                	countParameters += 1;	                	
		                }
		                else if (strKeyJson.toString().equals("connectionFgAtv")){
		                	pstmt.setString(countParameters,  mapJsonObj.get(strKeyJson).toString());
		                	countParameters += 1;	                	
		                }
		                else if (strKeyJson.toString().equals("connectionType")){
		                	pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
		                	countParameters += 1;	                	
		                }		                
		                else if (strKeyJson.toString().equals("modifiedDate")){
		                	// The date must match yyyy-MM-dd HH:mm:ss in the default time zone.
		                	// Any other form throws ParseException, which is logged, and "[]" is
		                	// returned.
		                	pstmt.setTimestamp(countParameters, new Timestamp((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
		                	countParameters += 1;	                	
		                }
	                }
	            }

		        ResultSet rsConexao = pstmt.executeQuery(); 
		        int countRecords = 0;
		        while (rsConexao.next()) {
		        	Connection connection = new Connection();
		        	connection.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
		        	connection.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
		        	connection.setConnectionURL(rsConexao.getString("CONNECTION_URL"));
		        	connection.setConnectionUser(rsConexao.getString("CONNECTION_USER"));
		        	connection.setConnectionPassword(rsConexao.getString("CONNECTION_PASSWORD"));
		        	connection.setFgAtv(rsConexao.getString("FG_ATV"));
		        	connection.setConnectionTypeID(rsConexao.getInt("CONNECTION_TYPE_ID"));
		        	// A NULL type, initial SQL, group name or comment becomes "" rather than null
		        	// in the JSON.
		        	connection.setConnectionTypeName(rsConexao.getString("CONNECTION_TYPE") != null  ? rsConexao.getString("CONNECTION_TYPE") : "");
		        	connection.setInitialSQL(rsConexao.getString("INITIAL_SQL") != null  ? rsConexao.getString("INITIAL_SQL") : "");
		        	// getInt returns 0 for a NULL group or retry count, so NULL and 0 cannot be
		        	// told apart.
		        	connection.setConnectionGroupID(rsConexao.getInt("CONNECTION_GROUP_ID"));
		        	connection.setConnectionGroupName(rsConexao.getString("CONNECTION_GROUP") == null ? "" : rsConexao.getString("CONNECTION_GROUP"));
		        	connection.setRetryAttempts(rsConexao.getInt("RETRY_ATTEMPTS"));
		        	connection.setComments(rsConexao.getString("COMMENTS") != null ? rsConexao.getString("COMMENTS") : "");
		        	connection.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
		        	connection.setCreatedBy(rsConexao.getString("CREATED_BY"));
		        	// When no user row joins or the full name is empty, the login is shown
		        	// instead. The same holds for MODIFIED_BY below.
		        	connection.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
		        	connection.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
		        	connection.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
		        	connection.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
		        	// 'Y' means a JETL_T_OBJECT_LOCK row exists for this ID under the CONNECTION
		        	// object type, and 'N' means none does.
		        	connection.setFlgLocked(rsConexao.getString("FLG_LOCKED"));
		        	lstConnection.add(connection);
		        	
		        	countRecords += 1;
		        	if (countRecords > maxRecords)
		        		break;
		        }	
		        
	            rsConexao.close();
	            rsConexao = null;
	            pstmt.close();
	            pstmt = null;
	            
			}catch (Exception ex){
		        // The error is only logged, not rethrown. The caller sees the rows collected
		        // before the failure.
		        logger.error("Error - " + ex.toString());
			}

		    // serializeNulls keeps null fields, such as null dates, as explicit nulls in the
		    // output.
		    String strReturn = gson.toJson(lstConnection);
			return strReturn;
	        		
	    }catch (Throwable thrown){
	        throw rethrow$(thrown);
        }

	}
}
