package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.LinkedHashMap;
import java.util.ArrayList;
import com.alnora.etl.common.JiangConstants;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import org.json.simple.JSONArray;
import java.sql.DatabaseMetaData;
import java.util.Iterator;
import com.alnora.etl.common.JiangETLDbmsOutput;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.SQLException;
import java.util.Map;
import java.util.stream.Collectors;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;

/**
 * Reads and writes rows of JETL_T_CONNECTION. strCommand, startTime, endTime, elapsed and
 * connection are instance fields that every call overwrites, so one instance should not serve
 * calls that run at the same time.
 */
public class ConnectionDAO {
	
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	
	Logger logger = new Logger();
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	String strMessage = "";

	Connection connection;
	
	JiangUtils jUtils;
	
	/**
	 * Uses the same pattern as sdfTimestampJSON. serializeNulls writes null fields as explicit
	 * nulls in the JSON instead of leaving them out.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").serializeNulls().create();
	
	SimpleDateFormat sdfTimestampJSON = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
	SimpleDateFormat sdfDateJSON = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat sdfTimeJSON = new SimpleDateFormat("HH:mm:ss.SSSX");
	
	String strServidor = "localhost";
	String strPort = "4444";
	
	int maxRecords = 100;
	int FETCH_SIZE = 20000;
	
	java.sql.Connection connSQLEditor = null;
	Statement stmtSQLEditor = null;
	boolean blnSQLEditorRunning = false;
	
	/**
	 * The map must not be null. Server and port are replaced by the "jetl-core-hostname" and
	 * "porta" entries, so a missing key leaves null, not the "localhost"/"4444" defaults.
	 */
	public ConnectionDAO(HashMap<String, String> _mapConnection, String _strUserName) {
		
		mapConnection = _mapConnection;
		strUserName = _strUserName;
		jUtils = new JiangUtils(_mapConnection, _strUserName, true, _mapConnection.get("homeDir"), false);
		
		strServidor = _mapConnection.get("jetl-core-hostname");
		strPort = _mapConnection.get("porta");
	}
	
	/**
	 * An ID of 0 means insert; any other ID means update, with a history row written first. Errors
	 * are not thrown. The exception text is put on the returned object with setMessage, so callers
	 * must check it.
	 */
	public Connection save(Connection _connection) {
		
		connection = _connection;
		
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			
			logger.debug(JiangUtilsV2.messageFormat("13.1"));

			PreparedStatement pstmt;

			//INCLUI NOVA CONEXAO
			if (connection.getConnectionID()==0) {
				
				strCommand = "INSERT INTO JETL_T_CONNECTION (CONNECTION_NAME, CONNECTION_URL, CONNECTION_USER, CONNECTION_PASSWORD, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FG_ATV, CONNECTION_TYPE_ID, INITIAL_SQL, CONNECTION_GROUP_ID, RETRY_ATTEMPTS, COMMENTS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				
				connSQL.setAutoCommit(false);
				
				startTime = System.currentTimeMillis();
				// Asks the driver to return the generated CONNECTION_ID, so the caller's object
				// gets its new key.
				pstmt = connSQL.prepareStatement(strCommand, new String[] {"CONNECTION_ID"});
				pstmt.setString(1, connection.getConnectionName());
				pstmt.setString(2, connection.getConnectionURL());
				pstmt.setString(3, connection.getConnectionUser());
				// The password is stored encrypted on both paths. getAllJSON hands the column back
				// as stored.
				pstmt.setString(4, launcherJETL.getEncryptDecrypt().encrypt(connection.getConnectionPassword()));
				pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(6, strUserName);
				pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(8, strUserName);
				pstmt.setString(9, connection.getFgAtv());
				pstmt.setInt(10, connection.getConnectionTypeID());
				pstmt.setString(11, connection.getInitialSQL());
				pstmt.setInt(12, connection.getConnectionGroupID());
				pstmt.setInt(13, connection.getRetryAttempts());
				pstmt.setString(14, connection.getComments());

				pstmt.execute();
				
				//RETORNA OS IDs GERADOS
				java.sql.ResultSet rs = pstmt.getGeneratedKeys();
				rs.next();
				
				connection.setConnectionID(rs.getInt(1));
				
				rs.close();
				rs = null;

			//ATUALIZA CONEXAO
			} else {

				//SALVA REGISTRO NA TABELA DE HISTÓRICO
				connSQL.setAutoCommit(false);
				saveHistory(connSQL);
				
				strCommand = "UPDATE JETL_T_CONNECTION SET CONNECTION_NAME = ?, CONNECTION_URL = ?, CONNECTION_USER = ?, CONNECTION_PASSWORD = ?, FG_ATV = ?, MODIFIED_DATE = ?, MODIFIED_BY = ?, CONNECTION_TYPE_ID = ?, INITIAL_SQL = ?, CONNECTION_GROUP_ID = ?, RETRY_ATTEMPTS = ?, COMMENTS = ? WHERE CONNECTION_ID = ?";
				
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				
				connSQL.setAutoCommit(false);
				
				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, connection.getConnectionName());
				pstmt.setString(2, connection.getConnectionURL());
				pstmt.setString(3, connection.getConnectionUser());
				pstmt.setString(4, launcherJETL.getEncryptDecrypt().encrypt(connection.getConnectionPassword()));
				pstmt.setString(5, connection.getFgAtv());
				pstmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(7, strUserName);
				pstmt.setInt(8, connection.getConnectionTypeID());
				pstmt.setString(9, connection.getInitialSQL());
				pstmt.setInt(10, connection.getConnectionGroupID());
				pstmt.setInt(11, connection.getRetryAttempts());
				pstmt.setString(12, connection.getComments());
				pstmt.setInt(13, connection.getConnectionID());

				pstmt.execute();
				
				connSQL.commit();
				
				endTime = System.currentTimeMillis();
				
				elapsed = endTime - startTime;
				
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				
			}
			
			// Commits the insert. On the update path it follows the commit already made above.
			connSQL.commit();
			
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			
			// Runs only after a successful commit. Any exception skips it.
			reloadMenu(strUserName);
			
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
			connSQL.close();
			
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
			
		} catch (Exception ex) {
			// connSQL is still closed by try-with-resources when this runs.
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			strMessage = ex.toString();
			connection.setMessage(strMessage);
		}
		return connection;
	}
	
	/**
	 * Copies the current row into JETL_H_CONNECTION. MODIFIED_DATE and MODIFIED_BY are set to now
	 * and strUserName, not taken from the row. Requires the connection field to be set. If no row
	 * matches the ID, nothing is inserted.
	 */
	public void saveHistory(java.sql.Connection connSQL) throws Exception {
		
		strCommand = "INSERT INTO JETL_H_CONNECTION (CONNECTION_ID, CONNECTION_NAME, CONNECTION_URL, CONNECTION_USER, CONNECTION_PASSWORD, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FG_ATV, CONNECTION_TYPE_ID, INITIAL_SQL, CONNECTION_GROUP_ID, RETRY_ATTEMPTS, COMMENTS) SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_URL, A.CONNECTION_USER, A.CONNECTION_PASSWORD, A.CREATED_DATE, A.CREATED_BY, ?, ?, A.FG_ATV, A.CONNECTION_TYPE_ID, A.INITIAL_SQL, CONNECTION_GROUP_ID, RETRY_ATTEMPTS, COMMENTS FROM JETL_T_CONNECTION A WHERE A.CONNECTION_ID = ?";
		
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, connection.getConnectionID());
			
		//GRAVAÇÃO DE LOG
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

		pstmt.close();
	}

	/**
	 * Returns a JSON array of connections ordered by name. On any error it logs and returns the
	 * rows read so far, which may be "[]".
	 */
	public String getAllJSON() {
		
		LinkedList<Connection> lstConnection = new LinkedList<Connection>();
		
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			
			connSQL.setAutoCommit(false);
		
			Statement stmt = connSQL.createStatement();
			// Rows whose connection type is inactive are left out. Rows with no matching type have
			// D.FG_ATV null, which the CASE turns into 'S', so they are kept.
			String strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_URL, A.CONNECTION_USER, A.CONNECTION_PASSWORD, A.FG_ATV, "
				+ "A.CONNECTION_TYPE_ID, D.SHDESC CONNECTION_TYPE, A.INITIAL_SQL, A.CONNECTION_GROUP_ID, "
				+ "E.SHDESC CONNECTION_GROUP, A.RETRY_ATTEMPTS, A.COMMENTS, "
				+ "A.CREATED_DATE, A.CREATED_BY, "
				+ "A.MODIFIED_DATE, A.MODIFIED_BY, "
				+ "B.FULL_NAME CREATED_BY_FULL_NAME, "
				+ "C.FULL_NAME MODIFIED_BY_FULL_NAME "
				+ "FROM JETL_T_CONNECTION A "
				+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
				+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
				+ "LEFT OUTER JOIN JETL_R_CONNECTION_TYPE D ON A.CONNECTION_TYPE_ID = D.CONNECTION_TYPE_ID "
				+ "LEFT OUTER JOIN JETL_R_CONNECTION_GROUP E ON A.CONNECTION_GROUP_ID = E.CONNECTION_GROUP_ID "
				+ "WHERE 1=1 "
				+ "AND (CASE WHEN D.FG_ATV IS NULL THEN 'S' ELSE D.FG_ATV END) = 'S' "
				+ "ORDER BY A.CONNECTION_NAME";

			ResultSet rsConexao = stmt.executeQuery(strSQL);
			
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
				connection.setConnectionTypeName(rsConexao.getString("CONNECTION_TYPE"));
				connection.setInitialSQL(rsConexao.getString("INITIAL_SQL"));
				connection.setConnectionGroupID(rsConexao.getInt("CONNECTION_GROUP_ID"));
				// The LEFT JOIN gives null when the group is missing; this stores "" instead.
				connection.setConnectionGroupName(rsConexao.getString("CONNECTION_GROUP")==null?"":rsConexao.getString("CONNECTION_GROUP"));
				connection.setRetryAttempts(rsConexao.getInt("RETRY_ATTEMPTS"));
				connection.setComments(rsConexao.getString("COMMENTS"));
				connection.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				connection.setCreatedBy(rsConexao.getString("CREATED_BY"));
				connection.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")!=null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
				connection.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				connection.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				// Falls back to the login when the user join finds no full name or an empty one.
				connection.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME")!=null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));

				lstConnection.add(connection);
				
				countRecords++;
				if (countRecords >= maxRecords) {
					break;
				}				
			}
			
			rsConexao.close();
			rsConexao = null;
			
			stmt.close();
			stmt = null;
			
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		
		String strReturn = gson.toJson(lstConnection);
		
		return strReturn;
		
	}

	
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
	        throw rethrow(thrown);
        }

	}
	
	/**
	 * Returns a JSON array of connections whose type matches the requested macro type. Returns
	 * "[]" when the type is unknown or nothing matches.
	 */
	public String getByMacroTypeJSON(LinkedHashMap mapJsonObj, ArrayList<ProfilePermission> lstPermission) {
		String strReturn = "";
		// Read outside the try, so a missing "connectionMacroType" key throws a
		// NullPointerException to the caller instead of being logged.
		String strConnectionMacroType = mapJsonObj.get("connectionMacroType").toString();
		LinkedList<Connection> lstConnection = new LinkedList<Connection>();
	      
        try {
        	// The connection is opened in try-with-resources, so it is closed on every path,
        	// including when a query fails.
        	try (java.sql.Connection connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
            	connSQL.setAutoCommit(false);

        		Statement stmt = connSQL.createStatement();
        		String strSQL = "";
        		// Macro types are matched by exact, case-sensitive string equality. Each branch
        		// maps one macro type to a fixed set of JETL_R_CONNECTION_TYPE.SHDESC values.
        		if(strConnectionMacroType.equals("DB")) {
        			// DB is an exclusion list, so any connection type not named here counts as a
        			// database. A new non-database type must be added here and to the DB_SQLEDITOR
        			// list, or it will appear in both.
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC NOT IN ('FTP','SFTP/SSH','NETWORK_SHARE','DOWNLOAD','TABLEAU','TABLEAU-TABCMD','TABLEAU-REST-API','GOOGLE ANALYTICS','TWITTER','SHAREPOINT','SHAREPOINT 365','SSH WINDOWS','JETL AGENT','HDFS','WHATSAPP','OUTLOOK 365','GMAIL','BROWSER CHROME','BROWSER EDGE CHROMIUM','MS-GRAPH','AZURE_STORAGE_BLOB','AWS-S3','GOOGLE STORAGE','JETL SERVER','REST-API','GIT') ORDER BY CONNECTION_NAME"; 
        		}
        		else if(strConnectionMacroType.equals("DB_SQLEDITOR")) {
        			// The LEFT OUTER JOIN keeps connections that have no group, and the "C.SHDESC
        			// IS NULL" test below lets them through. A permission the user lacks leaves
        			// its slot as an empty literal, so the IN list always has three entries and
        			// stays valid SQL. For example, holding only the TEST permission gives IN
        			// ('','TEST','').
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID LEFT OUTER JOIN JETL_R_CONNECTION_GROUP C ON A.CONNECTION_GROUP_ID = C.CONNECTION_GROUP_ID WHERE B.SHDESC NOT IN ('FTP','SFTP/SSH','NETWORK_SHARE','DOWNLOAD','TABLEAU','TABLEAU-TABCMD','TABLEAU-REST-API','GOOGLE ANALYTICS','TWITTER','SHAREPOINT','SHAREPOINT 365','SSH WINDOWS','JETL AGENT','HDFS','WHATSAPP','OUTLOOK 365','GMAIL','BROWSER CHROME','BROWSER EDGE CHROMIUM','MS-GRAPH','AZURE_STORAGE_BLOB','AWS-S3','GOOGLE STORAGE','JETL SERVER','REST-API','GIT') ";
        			// Only connection groups the user's permissions grant access to
        			strSQL += "AND (C.SHDESC IS NULL OR C.SHDESC IN ('" + (lstPermission.stream().anyMatch(p-> "SQL_CLIENT_PROD_CONN_PASS".equals(p.getPermissionShdesc())) ? "PRODUCTION" : "") + "'," +
        								      "'" + (lstPermission.stream().anyMatch(p-> "SQL_CLIENT_TEST_CONN_PASS".equals(p.getPermissionShdesc())) ? "TEST" : "") + "'," +
						  					  "'" + (lstPermission.stream().anyMatch(p-> "SQL_CLIENT_DEV_CONN_PASS".equals(p.getPermissionShdesc())) ? "DEVELOPMENT" : "") + "')) ";
        			// This must be appended last, after the permission clause, so that ORDER BY
        			// closes the statement.
        			strSQL += "ORDER BY CONNECTION_NAME"; 
        		}	
        		else if(strConnectionMacroType.equals("DB_PHYSICAL_ENTITY")) {
        			// Unlike DB, this is an inclusion list, so a new database type appears here
        			// only once it is added by name.
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('HIVE-CLOUDERA','IMPALA-CLOUDERA','TERADATA','ORACLE','MYSQL','MARIADB','POSTGRESQL','AZURE_POSTGRESQL','SQL SERVER','AZURE_SQL_SYNAPSE','AWS-REDSHIFT','SNOWFLAKE') ORDER BY CONNECTION_NAME"; 
        		}	
        		else if(strConnectionMacroType.equals("SHELL")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('SFTP/SSH','SSH WINDOWS','JETL AGENT') ORDER BY CONNECTION_NAME";
        		}	
        		else if(strConnectionMacroType.equals("MAIL")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('OUTLOOK 365','GMAIL') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("TWITTER")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('TWITTER') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("TABLEAU")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('TABLEAU','TABLEAU-TABCMD','TABLEAU-REST-API') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("MARIADB")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('MARIADB') ORDER BY CONNECTION_NAME";
        		}		
        		else if(strConnectionMacroType.equals("MS-GRAPH")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('MS-GRAPH') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("WHATSAPP")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('WHATSAPP') ORDER BY CONNECTION_NAME";
        		}
         		else if(strConnectionMacroType.equals("BROWSER")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('BROWSER CHROME','BROWSER EDGE CHROMIUM') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("DOWNLOAD")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('DOWNLOAD') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("CLEANUP_FILE")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('FTP','SFTP/SSH','NETWORK_SHARE','DOWNLOAD') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("SHAREPOINT")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('SHAREPOINT', 'SHAREPOINT 365') ORDER BY CONNECTION_NAME";
        		}
         		else if(strConnectionMacroType.equals("GOOGLE_ANALYTICS")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('GOOGLE ANALYTICS') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("JETL_SERVER")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('JETL SERVER') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("OS_COMMAND")) {
        			// This mixes storage, file-transfer and query types. It is the only branch
        			// that offers these types together.
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('AWS-S3','SHAREPOINT 365','FTP','SFTP/SSH','BIG QUERY', 'GOOGLE STORAGE') ORDER BY CONNECTION_NAME";
        		}	
        		else if(strConnectionMacroType.equals("FTP")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('FTP') ORDER BY CONNECTION_NAME";
        		}	
        		else if(strConnectionMacroType.equals("SFTP/SSH")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('SFTP/SSH') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("NETWORK_SHARE")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('NETWORK_SHARE') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("HDFS")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('HDFS') ORDER BY CONNECTION_NAME";
        		}	
        		else if(strConnectionMacroType.equals("SHAREPOINT 365")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('SHAREPOINT 365') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("AZURE_STORAGE_BLOB")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('AZURE_STORAGE_BLOB') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("BIG QUERY")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('BIG QUERY') ORDER BY CONNECTION_NAME";
        		}
        		else if(strConnectionMacroType.equals("AWS-S3")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('AWS-S3') ORDER BY CONNECTION_NAME";
        		}	
        		else if(strConnectionMacroType.equals("GOOGLE STORAGE")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('GOOGLE STORAGE') ORDER BY CONNECTION_NAME";
        		}	
        		else if(strConnectionMacroType.equals("BIG QUERY,GOOGLE STORAGE")) {
        			// The key is the literal comma-joined string and must arrive exactly in that
        			// form. It is not split into separate types.
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('BIG QUERY','GOOGLE STORAGE') ORDER BY CONNECTION_NAME"; 
        		}	
        		else if(strConnectionMacroType.equals("REST-API")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('REST-API') ORDER BY CONNECTION_NAME";
        		}	
        		else if(strConnectionMacroType.equals("GIT")) {
        			strSQL = "SELECT A.CONNECTION_ID, A.CONNECTION_NAME, A.CONNECTION_TYPE_ID, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A INNER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE B.SHDESC IN ('GIT') ORDER BY CONNECTION_NAME";
        		}	
        		// An empty statement means no branch matched. Only a log line is written, and the
        		// empty list below is returned.
        		if (!strSQL.equals("")) {		
	                ResultSet rsConexao = stmt.executeQuery(strSQL);
					while (rsConexao.next()) {
						// This local variable shadows the field of the same name, so only the list
						// receives each row.
						Connection connection = new Connection();
						// JDBC getInt returns 0 for a SQL NULL, so a missing ID or type ID appears
						// as 0 in the JSON.
						connection.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
						connection.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
						connection.setConnectionTypeID(rsConexao.getInt("CONNECTION_TYPE_ID"));
						connection.setConnectionTypeName(rsConexao.getString("CONNECTION_TYPE"));
						lstConnection.add(connection);
					}
					
					rsConexao.close();	
					rsConexao = null;
					stmt.close();
					stmt = null;
        		}
        		else 
        			logger.info("Error - Macro Type: " + strConnectionMacroType);
        		
        	}
        } 
        catch (Exception ex) {
        	// Any failure, whether in connecting, querying or reading rows, is logged here. The
        	// rows already added to the list are still serialized and returned.
        	logger.error("Error - " + ex.toString());
        }
		
        // When the list is empty, this produces "[]" rather than null.
        strReturn = gson.toJson(lstConnection);
        return strReturn;
	}

	/**
	 * Returns a JSON array of at most ten connections, ordered by how many active jobs reference
	 * them, most first. The array is empty if nothing matches or the query fails.
	 */
	public String getMostUsedByJobsJSON(LinkedHashMap mapJsonObj) {
		try {
			LinkedList<Connection> lstConnection = new LinkedList<Connection>();
				
			// Needs jUtils and mapConnection set, with a "homeDir" entry. A failure while opening
			// the connection lands in the catch below like any query error, so the caller gets
			// "[]" rather than an exception.
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){
				// The method only reads, and nothing is committed before the try-with-resources
				// block closes the connection.
				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();
				

				// Counts active jobs (FG_ATV 'S') per connection across every job kind. Each
				// branch joins the job to its kind's table through COMMAND and checks the job
				// type's SHDESC, so a job counts only against the table its type points to. UNION
				// ALL keeps duplicates: a job whose source and destination are the same connection
				// counts twice, for example 1 from the source branch plus 1 from the destination
				// branch gives QTD_JOBS 2. Connections with no active job never appear. The result
				// is the ten highest counts, and rows with equal counts come back in no fixed
				// order.
				String strSQL = "SELECT B.CONNECTION_ID, B.CONNECTION_NAME, B.CONNECTION_URL, B.CONNECTION_USER, B.CONNECTION_PASSWORD, B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY\r\n"
						+ "\t, B.FG_ATV, B.CONNECTION_TYPE_ID, C.SHDESC CONNECTION_TYPE, B.INITIAL_SQL, B.CONNECTION_GROUP_ID, D.SHDESC CONNECTION_GROUP, B.RETRY_ATTEMPTS, A.QTD_JOBS \r\n"
						+ " , E.FULL_NAME CREATED_BY_FULL_NAME, F.FULL_NAME MODIFIED_BY_FULL_NAME \r\n"
						+ "FROM (\r\n"
						+ "\tSELECT A.CONNECTION_ID, COUNT(0) QTD_JOBS\r\n"
						+ "\tFROM (\r\n"
						+ "\t\tSELECT A.CONNECTION_ID, b.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB b ON A.CONNECTION_ID = b.CONNECTION_ID WHERE b.FG_ATV = 'S' \r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN JETL_T_ETL b ON A.CONNECTION_ID = b.SOURCE_CONNECTION_ID \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.ETL_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'ETL'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN JETL_T_ETL b ON A.CONNECTION_ID = b.DESTINY_CONNECTION_ID \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.ETL_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'ETL'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_transmission b ON A.CONNECTION_ID = b.SOURCE_CONNECTION_ID \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.TRANSMISSION_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'TRANSMISSAO'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_transmission b ON A.CONNECTION_ID = b.DESTINY_CONNECTION_ID \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.TRANSMISSION_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND D.SHDESC = 'TRANSMISSAO'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_mail b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.MAIL_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'EMAIL'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_LOADER b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.LOADER_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'LOADER'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_rebuild_index b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.REBUILD_INDEX_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'REBUILD_INDEX'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, C.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_tableau B ON A.CONNECTION_ID = B.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB C ON B.TABLEAU_ID = C.COMMAND AND C.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE D ON C.JOB_TYPE_ID = D.JOB_TYPE_ID AND D.SHDESC = 'TABLEAU'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, C.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_google_analytics B ON A.CONNECTION_ID = B.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB C ON B.GOOGLE_ANALYTICS_ID = C.COMMAND AND C.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE D ON C.JOB_TYPE_ID = D.JOB_TYPE_ID AND D.SHDESC = 'GOOGLE ANALYTICS'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, C.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_google_analytics B ON A.CONNECTION_ID = B.DESTINY_CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.GOOGLE_ANALYTICS_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'GOOGLE ANALYTICS'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_twitter b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.TWITTER_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'TWITTER'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_twitter b ON A.CONNECTION_ID = b.DESTINY_CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.TWITTER_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'TWITTER'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_sharepoint b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.SHAREPOINT_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'SHAREPOINT'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_sharepoint b ON A.CONNECTION_ID = b.DESTINY_CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.SHAREPOINT_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'SHAREPOINT'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT DISTINCT A.CONNECTION_ID, d.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_l_cleanup_rules b ON A.CONNECTION_ID = b.SOURCE_CONNECTION_ID\r\n"
						+ "\t\tINNER JOIN jetl_t_cleanup c ON b.CLEANUP_ID = c.CLEANUP_ID\r\n"
						+ "\t\tINNER JOIN JETL_T_JOB d ON c.CLEANUP_ID = d.COMMAND AND d.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE e ON d.JOB_TYPE_ID = e.JOB_TYPE_ID AND e.SHDESC = 'CLEANUP'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT DISTINCT A.CONNECTION_ID, d.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_l_cleanup_rules b ON A.CONNECTION_ID = b.DESTINY_CONNECTION_ID\r\n"
						+ "\t\tINNER JOIN jetl_t_cleanup c ON b.CLEANUP_ID = c.CLEANUP_ID\r\n"
						+ "\t\tINNER JOIN JETL_T_JOB d ON c.CLEANUP_ID = d.COMMAND AND d.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE e ON d.JOB_TYPE_ID = e.JOB_TYPE_ID AND e.SHDESC = 'CLEANUP'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_sqoop b ON A.CONNECTION_ID = b.SOURCE_CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.SQOOP_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'SQOOP'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_sqoop b ON A.CONNECTION_ID = b.DESTINY_CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.SQOOP_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'SQOOP'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_webservice b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.WEBSERVICE_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'WEBSERVICE'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_whatsapp b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.WHATSAPP_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'WHATSAPP'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_spark b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.SPARK_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'SPARK'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_browser b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.BROWSER_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'BROWSER'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_msteams b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.msteams_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'MSTEAMS'\r\n"
						+ "\t) A\r\n"
						+ "\tGROUP BY A.CONNECTION_ID\r\n"
						+ ") A \t\r\n"
						+ "INNER JOIN JETL_T_CONNECTION B ON A.CONNECTION_ID = B.CONNECTION_ID\r\n"
						+ "LEFT OUTER JOIN jetl_r_connection_type C ON B.CONNECTION_TYPE_ID = C.CONNECTION_TYPE_ID \r\n"
						+ "LEFT OUTER JOIN jetl_r_connection_group D ON B.CONNECTION_GROUP_ID = D.CONNECTION_GROUP_ID  \r\n"
						+ "LEFT OUTER JOIN JETL_T_USER E ON B.CREATED_BY = E.LOGIN \r\n"
						+ "LEFT OUTER JOIN JETL_T_USER F ON B.MODIFIED_BY = F.LOGIN \r\n"
						+ "ORDER BY A.QTD_JOBS DESC \r\n"
						+ "LIMIT 10";
			
			
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while (rsConexao.next()) {
					// This local variable shadows the field of the same name, so the field is
					// never touched here.
					Connection connection = new Connection();
					connection.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
					connection.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
					connection.setConnectionURL(rsConexao.getString("CONNECTION_URL"));
					connection.setConnectionUser(rsConexao.getString("CONNECTION_USER"));
					connection.setFgAtv(rsConexao.getString("FG_ATV"));
					// getInt returns 0 for SQL NULL, so a missing type, group or retry count
					// arrives as 0 rather than null.
					connection.setConnectionTypeID(rsConexao.getInt("CONNECTION_TYPE_ID"));
					// The type comes from a LEFT OUTER JOIN and stays null when the connection has
					// no matching type row.
					connection.setConnectionTypeName(rsConexao.getString("CONNECTION_TYPE"));
					connection.setInitialSQL(rsConexao.getString("INITIAL_SQL"));
					connection.setConnectionGroupID(rsConexao.getInt("CONNECTION_GROUP_ID"));
					// The group comes from a LEFT OUTER JOIN, so a connection without a group gets
					// an empty string instead of null.
					connection.setConnectionGroupName(rsConexao.getString("CONNECTION_GROUP") == null ? "" : rsConexao.getString("CONNECTION_GROUP"));
					connection.setRetryAttempts(rsConexao.getInt("RETRY_ATTEMPTS"));
					// Timestamps go straight into the model, and Gson formats them with the
					// field's date pattern.
					connection.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					connection.setCreatedBy(rsConexao.getString("CREATED_BY"));
					connection.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME"));
					connection.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					connection.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					connection.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME"));
					// This is the per-connection total from the grouped subquery, and it is at
					// least 1 because only connections with active jobs reach here.
					connection.setQtdJobs(rsConexao.getInt("QTD_JOBS"));
					lstConnection.add(connection);
				}
				
				rsConexao.close();
				rsConexao = null;
				
				stmt.close();
				stmt = null;

			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
			}
			
			// The list keeps the query's descending order, and an empty list serializes as "[]".
			String strReturn = gson.toJson(lstConnection);
			
			return strReturn;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Asks the JETL server to reload the menu for the given user.
	 * Returns true only when the server answers RELOAD_MENU_OK.
	 */
	public boolean reloadMenu(String strUserName) {

		String strMessage = "";
		String fromServer = "";
		String fromUser = "";
		String sIP = strServidor;
		Socket clientSocket = null;
		
		try {
	        
	        clientSocket = new Socket(sIP,Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
			
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
		
			fromServer = (String)ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
					
			if (fromServer != null 
					&& (fromServer.equals("VERSAO_OK") 
							|| fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))){
				
				fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				
				fromServer = (String)ois.readObject();				
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				
				if (fromServer.equals("COMANDO_ACEITO")){
					
					fromUser = strUserName+"||"+"N";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					fromServer = (String)ois.readObject(); 
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
			}
	        			
			ois.close();
			out.close();
			in.close();
			
			strMessage = fromServer;
			
		} catch (UnknownHostException e) {
			strMessage = JiangUtilsV2.messageFormat("12.8", sIP);
			logger.error(strMessage);
		} catch (IOException e){
			strMessage = JiangUtilsV2.messageFormat("12.11", sIP);
			logger.error(strMessage);
		} catch (Exception e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", sIP);
			logger.error(strMessage);
		} finally {
			try {
				if (clientSocket != null){
					clientSocket.close();
				}
			} catch (IOException e){
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", e.toString());
				logger.error(strMessage);
			}
		}
		
		if (!strMessage.equals("RELOAD_MENU_OK")) {
			return false;
		} 
		return true;
	}

	public Connection connectionTest(LinkedHashMap<?, ?> mapJsonObj){
		
		connection = new Connection();
		String strMessage = "";
		String fromServer = "";
		String fromUser = "";
		String sIP = strServidor;
		Socket clientSocket = null;
		Object objResul = null;
		
		try {
			
			logger.info("Servidor: "+sIP+"["+strPort+"]");
	        
	        clientSocket = new Socket(sIP,Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
			
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
		
			fromServer = (String)ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
					
			if (fromServer != null 
					&& (fromServer.equals("VERSAO_OK") 
							|| fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))){
				fromUser = "CONNECTION_TEST_STRING";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				
				fromServer = (String)ois.readObject();				
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				
				if (fromServer.equals("COMANDO_ACEITO")){
					fromUser = this.strUserName+"||"
							+(mapJsonObj.get("id")!=null?mapJsonObj.get("id").toString():"")+"||"
							+(mapJsonObj.get("nome")!=null?mapJsonObj.get("nome").toString():"")+"||" 
							+(mapJsonObj.get("string-conexao")!=null?mapJsonObj.get("string-conexao").toString().replace("||JETL||", "@@JETL@@"):"")+"||"
							+(mapJsonObj.get("driver-class")!=null?mapJsonObj.get("driver-class").toString():"")+"||" 
							+(mapJsonObj.get("usuario")!=null?mapJsonObj.get("usuario").toString():"")+"||" 
							+(mapJsonObj.get("connectionPasswordChanged") != null && mapJsonObj.get("connectionPasswordChanged").toString().equals("true")?
									launcherJETL.getEncryptDecrypt().encrypt((mapJsonObj.get("senha")!=null?mapJsonObj.get("senha").toString():"")):(mapJsonObj.get("senha")!=null?mapJsonObj.get("senha").toString():""))+"||" 
							+(mapJsonObj.get("tipo-conexao")!=null?mapJsonObj.get("tipo-conexao").toString():"")+"||" 
							+(mapJsonObj.get("initial-sql")!=null?mapJsonObj.get("initial-sql").toString():"");
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					objResul = ois.readObject();
					if (objResul != null) logger.info(JiangUtilsV2.messageFormat("12.18", objResul.getClass().getName()));
				}
			}
	        			
			ois.close();
			out.close();
			in.close();
			
			if (objResul != null
					&& !objResul.toString().startsWith("java.lang.Exception:")
					&& objResul.toString().indexOf("Erro") == -1){ 
				strMessage = objResul.toString();
			} else if (objResul instanceof Exception){
				strMessage = ((Exception)objResul).getMessage();
			} else {
				strMessage = objResul != null ? objResul.toString() : fromServer;
			}
			
		} catch (UnknownHostException e) {
			strMessage = e.toString();
			logger.error(strMessage);
		} catch (IOException e){
			strMessage = e.toString();
			logger.error(strMessage);
		} catch (Exception e) {
			strMessage = e.toString();
			logger.error(strMessage);
		} finally {
			try {
				if (clientSocket != null){
					clientSocket.close();
				}
			} catch (IOException e){
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", e.toString());
				logger.error(strMessage);
			}
		}
		
		connection.setMessage(strMessage);
		return connection;
	}


	/**
	 * Builds a Connection from the request map and persists it. Any failure while handling a
	 * password returns the connection with its message set, without saving. Missing required keys
	 * throw NullPointerException.
	 */
	public Connection save(LinkedHashMap<?, ?> mapJsonObj) {

		this.connection = new Connection();
		this.connection.setConnectionID(Integer.parseInt(mapJsonObj.get("connectionID").toString()));
		this.connection.setConnectionName(mapJsonObj.get("connectionName").toString());
		this.connection.setConnectionURL((mapJsonObj.get("connectionURL").toString()));
		this.connection.setConnectionUser((mapJsonObj.get("connectionUser").toString()));

		try {
			// A null, empty or "false" flag means the password is unchanged, so the stored value
			// is encrypted and is decrypted here. A null password decrypts as "". Any other flag
			// value takes the password as plain text.
			if ((mapJsonObj.get("connectionPasswordChanged") == null || mapJsonObj.get("connectionPasswordChanged").toString().equals("")
					|| mapJsonObj.get("connectionPasswordChanged").toString().equals("false"))) {
				this.connection.setConnectionPassword(launcherJETL.getEncryptDecrypt().decrypt( (mapJsonObj.get("connectionPassword") == null ? "": mapJsonObj.get("connectionPassword").toString()) ));
			} else {
				this.connection.setConnectionPassword((mapJsonObj.get("connectionPassword").toString()));
			}
		} catch (Exception ex) {
			this.connection.setMessage(ex.toString());
			return this.connection;
		}
		try {
			// Change SSH PASSWORD
			if ((mapJsonObj.get("connectionSSHTunnelPasswordChanged") != null && !mapJsonObj.get("connectionSSHTunnelPasswordChanged").toString().equals("")
					&& mapJsonObj.get("connectionSSHTunnelPasswordChanged").toString().equals("true"))) {
				String strTunnelSSHPassword = "";
				String strConnectionURLTmp = this.connection.getConnectionURL();
				String[] arrSSHParameter = strConnectionURLTmp.split("#");
				for (String strSSHParameter : arrSSHParameter) {
					if (strSSHParameter.indexOf("TUNNEL_SSH_PASSWORD") > -1) {
						try {
							// The offset 20 is the length of "TUNNEL_SSH_PASSWORD=", so only the
							// value after the equals sign is encrypted.
							strTunnelSSHPassword = "#TUNNEL_SSH_PASSWORD=" +launcherJETL.getEncryptDecrypt().encrypt(strSSHParameter.substring(strSSHParameter.indexOf("TUNNEL_SSH_PASSWORD") + 20));
						} catch (Exception ex) {
							// If encryption fails, the plain-text value is kept in the URL and the
							// save goes on.
							logger.error("Cannot decrypt password. Error - " + ex.toString());
							strTunnelSSHPassword = "#TUNNEL_SSH_PASSWORD=" + strSSHParameter.substring(strSSHParameter.indexOf("TUNNEL_SSH_PASSWORD") + 20);
						}
						// The search text carries the leading "#", so only segments that follow a
						// "#" are rewritten. Every identical occurrence is replaced.
						strConnectionURLTmp = strConnectionURLTmp.replace("#" + strSSHParameter, strTunnelSSHPassword);
						this.connection.setConnectionURL(strConnectionURLTmp);
					}
				}
			}
		} catch (Exception ex) {
			this.connection.setMessage(ex.toString());
			return this.connection;
		}
		try {
			// Change Twitter PROXY PASSWORD
			if ((mapJsonObj.get("connectionTwitterProxyPasswordChanged") != null
					&& !mapJsonObj.get("connectionTwitterProxyPasswordChanged").toString().equals("") && mapJsonObj.get("connectionTwitterProxyPasswordChanged")
					.toString().equals("true"))) {
				String strTwitterPassword = "";
				String strConnectionURLTmp = this.connection.getConnectionURL();
				String[] arrTwitterParameter = strConnectionURLTmp.split("#");
				for (String strTwitterParameter : arrTwitterParameter) {
					if (strTwitterParameter.indexOf("PROXY_PASSWORD") > -1) {
						try {
							// The offset 15 is the length of "PROXY_PASSWORD=".
							strTwitterPassword = "#PROXY_PASSWORD=" +launcherJETL.getEncryptDecrypt().encrypt(strTwitterParameter.substring(strTwitterParameter.indexOf("PROXY_PASSWORD") +
											15));
						} catch (Exception ex) {
							logger.error("Cannot decrypt password. Error - " + ex.toString());
							strTwitterPassword = "#PROXY_PASSWORD=" + strTwitterParameter.substring(strTwitterParameter.indexOf("PROXY_PASSWORD") + 15);
						}
						strConnectionURLTmp = strConnectionURLTmp.replace("#" + strTwitterParameter, strTwitterPassword);
						this.connection.setConnectionURL(strConnectionURLTmp);
					}
				}
			}
		} catch (Exception ex) {
			this.connection.setMessage(ex.toString());
			return this.connection;
		}

		try {
			// Change Tableau PAT TOKEN PASSWORD
			if ((mapJsonObj.get("connectionTableauPATTokenSecretChanged") != null
					&& !mapJsonObj.get("connectionTableauPATTokenSecretChanged").toString().equals("")
					&& mapJsonObj.get("connectionTableauPATTokenSecretChanged").toString().equals("true"))) {
				String strTableauPATTokenSecret = "";
				String strConnectionURLTmp = this.connection.getConnectionURL();
				String[] arrConnectionParameters = strConnectionURLTmp.substring(strConnectionURLTmp.toUpperCase().indexOf("HTTP://") > -1
						? strConnectionURLTmp.toUpperCase().indexOf("HTTP://") +
						7
						: 0).split("\\|\\|");
				if (arrConnectionParameters.length >= 4 && arrConnectionParameters[3].startsWith("PAT_SECRET:")) {
					try {
						// The offset 11 is the length of "PAT_SECRET:". The replacement keeps the
						// "||" separator.
						strTableauPATTokenSecret = "||PAT_SECRET:" +launcherJETL.getEncryptDecrypt().encrypt(arrConnectionParameters[3].substring(11));
					} catch (Exception ex) {
						logger.error("Cannot decrypt password. Error - " + ex.toString());
						strTableauPATTokenSecret = "||PAT_SECRET:" + arrConnectionParameters[3].substring(11);
					}
					strConnectionURLTmp = strConnectionURLTmp.replace("||" + arrConnectionParameters[3], strTableauPATTokenSecret);
					this.connection.setConnectionURL(strConnectionURLTmp);
				}
			}
		} catch (Exception ex) {
			this.connection.setMessage(ex.toString());
			return this.connection;
		}
		this.connection.setFgAtv(mapJsonObj.get("connectionFgAtv").toString());
		this.connection.setConnectionTypeID(Integer.parseInt(mapJsonObj.get("connectionTypeID").toString()));
		this.connection.setInitialSQL(mapJsonObj.get("connectionInitialSQL").toString());
		// A missing or empty group ID or retry count becomes 0.
		this.connection.setConnectionGroupID(Integer.parseInt((mapJsonObj.get("connectionGroupID") != null && !mapJsonObj.get("connectionGroupID").toString()
				.equals("")) ? mapJsonObj.get("connectionGroupID").toString() : "0"));
		this.connection.setRetryAttempts(Integer.parseInt((mapJsonObj.get("connectionRetryAttempts") != null && !mapJsonObj.get("connectionRetryAttempts").toString()
				.equals("")) ? mapJsonObj.get("connectionRetryAttempts").toString() : "0"));
		this.connection.setComments(mapJsonObj.get("connectionComments").toString());
		this.connection.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		this.connection = this.save(this.connection);
		return this.connection;
		
	}

	/**
	 * Accepts either a JSON array "arrConnectionID" of integral numbers, read as Long, or a single
	 * "connectionID". Any other element type throws ClassCastException.
	 */
	public String delete(LinkedHashMap mapJsonObj) {
		try {
			ArrayList<Connection> lstConnectionResult = new ArrayList<Connection>();
			ArrayList<Integer> arrConnectionID = new ArrayList<Integer>();
			if (mapJsonObj.containsKey("arrConnectionID")) {
				JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrConnectionID");
				for (int i = 0; i < jsonArrayTmp.size(); i++) {
					arrConnectionID.add((int) (long) (jsonArrayTmp.get(i)));
				}
			} else {
				arrConnectionID.add(Integer.parseInt(mapJsonObj.get("connectionID").toString()));
			}

			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				for (int connectionCount = 0; connectionCount < arrConnectionID.size(); connectionCount++) {
					this.connection = new Connection();
					this.connection.setConnectionID(arrConnectionID.get(connectionCount));
					// History is written before the delete in the same transaction, so both are
					// committed together.
					connSQL.setAutoCommit(false);
					this.saveHistory(connSQL);
					strCommand = "DELETE FROM JETL_T_CONNECTION WHERE CONNECTION_ID = ?";
					logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
					PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
					pstmt.setInt(1, this.connection.getConnectionID());
					startTime = System.currentTimeMillis();
					pstmt.execute();
					endTime = System.currentTimeMillis();
					elapsed = endTime - startTime;
					logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
					pstmt.close();
					logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
					startTime = System.currentTimeMillis();
					// Each ID is committed on its own. If a later ID fails, the earlier deletions
					// stay committed.
					connSQL.commit();
					endTime = System.currentTimeMillis();
					elapsed = endTime - startTime;
					logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
					pstmt.close();
					logger.debug(JiangUtilsV2.messageFormat("13.6"));
					lstConnectionResult.add(connection);
				}
				if (connSQL != null && !connSQL.isClosed()){
					connSQL.close();
				}
				// The menu is reloaded only when every delete succeeded.
				this.reloadMenu(strUserName);
			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
				// On failure the connection being processed is returned with its message, after
				// any that already succeeded.
				if (this.connection == null) {
					this.connection = new Connection();
				}
				this.connection.setMessage(ex.toString());
				lstConnectionResult.add(connection);
			}
			String strReturn = gson.toJson(lstConnectionResult);
			return strReturn;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Returns the change history of one connection, newest first, as a JSON list.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		try {
			String strSQL;
			LinkedList<ConnectionModificationHistory> lstConnectionHistoryModification = new LinkedList();
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				PreparedStatement pstmt = null;
				connSQL.setAutoCommit(false);
				strSQL = "SELECT A.CONNECTION_ID ID, A.CONNECTION_NAME NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_CONNECTION A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE A.CONNECTION_ID = ? ORDER BY A.MODIFIED_DATE DESC";
				int i = 1;
				pstmt = connSQL.prepareStatement(strSQL);
				// The ID is bound as a string.
				pstmt.setString(i++, mapJsonObj.get("connectionID").toString());
				int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
				ResultSet rsConexao = pstmt.executeQuery();
				while (rsConexao.next()) {
					// The size is checked before adding, so at most maxRows entries are returned.
					// A value of 0 or less gives an empty list.
					if (lstConnectionHistoryModification.size() >= maxRows) {
						break;
					}
					ConnectionModificationHistory connectionModificationHistory = new ConnectionModificationHistory();
					connectionModificationHistory.setConnectionID(rsConexao.getInt("ID"));
					connectionModificationHistory.setConnectionName(rsConexao.getString("NAME") != null ? rsConexao.getString("NAME") : "");
					connectionModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					connectionModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
					// The left joins leave the full name null when no user row matches, so the
					// login is shown in its place.
					connectionModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME")
							: rsConexao.getString("CREATED_BY"));
					connectionModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					connectionModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					connectionModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME")
							: rsConexao.getString("MODIFIED_BY"));
					lstConnectionHistoryModification.add(connectionModificationHistory);
				}
				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
			} catch (Exception ex) {
				// Errors are only logged. The entries read so far are still returned.
				logger.error("Error - " + ex.toString());
			}
			String strReturn = gson.toJson(lstConnectionHistoryModification);
			return strReturn;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
	
	// Looks up a table or view through the SQL editor connection and returns its title and tree key as JSON.
	public String sqlEditorFindObject(LinkedHashMap mapJsonObj) {
		String strSQL = "";
		String strSearchObject = "";
		String[] arrSearchObjectElements = null;
		int intConnectionID = -1;
		String strReturn = "";
		boolean blnHasRecordInResultSet = false;
		Connection connectionResult = new Connection();
		
		Iterator<?> keyIteratorLinhaArquivo = mapJsonObj.keySet().iterator();
		
		while (keyIteratorLinhaArquivo.hasNext()) {
			Object strKeyJson = keyIteratorLinhaArquivo.next();
			
			if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
				if (strKeyJson.toString().equals("connectionID")) {
					intConnectionID = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
				}
				else if (strKeyJson.toString().equals("searchObject")) {
					strSearchObject = mapJsonObj.get(strKeyJson).toString();
				}
			}
		}
		
		try {
			HashMap<String, String> mapConnectionTmp = jUtils.getConnectionMap(intConnectionID, mapConnection, mapConnection.get("homeDir"));
			
			if (connSQLEditor == null || connSQLEditor.isClosed() || stmtSQLEditor == null || stmtSQLEditor.isClosed() || !connSQLEditor.isValid(5000)) {
				connSQLEditor = jUtils.getConnection(intConnectionID, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
				connSQLEditor.setAutoCommit(true);
				strReturn = "";
				
				stmtSQLEditor = connSQLEditor.createStatement();
			}
			
			ResultSet rs = null;
			DatabaseMetaData dbMetadata = connSQLEditor.getMetaData();
			String strDefaultDatabase = "", strDefaultSchema = "";
			String strObjectType = "tables.";
			
			try {				
				if (strSearchObject.indexOf(".") > -1) {
					if (strSearchObject.indexOf("`.`") > -1) arrSearchObjectElements = strSearchObject.split("`\\.`");
					else if (strSearchObject.indexOf("`.") > -1) arrSearchObjectElements = strSearchObject.split("`\\.");
					else if (strSearchObject.indexOf("`.") > -1) arrSearchObjectElements = strSearchObject.split("\\.`");
					else if (strSearchObject.indexOf("].[") > -1) arrSearchObjectElements = strSearchObject.split("\\]\\.\\[");
					else if (strSearchObject.indexOf("].") > -1) arrSearchObjectElements = strSearchObject.split("\\]\\.");
					else if (strSearchObject.indexOf(".[") > -1) arrSearchObjectElements = strSearchObject.split("\\.\\[");
					else if (strSearchObject.indexOf("\".\"") > -1) arrSearchObjectElements = strSearchObject.split("\"\\.\"");
					else if (strSearchObject.indexOf("\".") > -1) arrSearchObjectElements = strSearchObject.split("\"\\.");
					else if (strSearchObject.indexOf(".\"") > -1) arrSearchObjectElements = strSearchObject.split("\\.\"");
					else arrSearchObjectElements = strSearchObject.split("\\.");
					
					for (int countParts = 0; countParts < arrSearchObjectElements.length; countParts++) {
						if (arrSearchObjectElements[countParts].startsWith("`") || arrSearchObjectElements[countParts].startsWith("[") || arrSearchObjectElements[countParts].startsWith("\"")) {
							arrSearchObjectElements[countParts] = arrSearchObjectElements[countParts].substring(1);
						}
						
						if (arrSearchObjectElements[countParts].endsWith("`") || arrSearchObjectElements[countParts].endsWith("]") || arrSearchObjectElements[countParts].endsWith("\"")) {
							arrSearchObjectElements[countParts] = arrSearchObjectElements[countParts].substring(0, arrSearchObjectElements[countParts].length() - 1);
						}
					}
					
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB")) {
						if (arrSearchObjectElements.length == 2) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE")) {
						if (arrSearchObjectElements.length == 3) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strDefaultSchema = arrSearchObjectElements[1];
							strSearchObject = arrSearchObjectElements[2];
						}
						else if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE")) {
						if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA")) {
						if (arrSearchObjectElements.length == 2) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
				    else if (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {
				    	if (arrSearchObjectElements.length == 3) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strDefaultSchema = arrSearchObjectElements[1];
							strSearchObject = arrSearchObjectElements[2];
						}
						else if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
				    else if (mapConnectionTmp.get("tipo-conexao").equals("SAP-HANA")) {
				    	if (arrSearchObjectElements.length == 3) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strDefaultSchema = arrSearchObjectElements[1];
							strSearchObject = arrSearchObjectElements[2];
						}
						else if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
				    else if (mapConnectionTmp.get("tipo-conexao").equals("SNOWFLAKE")) {
				    	if (arrSearchObjectElements.length == 3) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strDefaultSchema = arrSearchObjectElements[1];
							strSearchObject = arrSearchObjectElements[2];
						}
						else if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
				    else if (mapConnectionTmp.get("tipo-conexao").equals("NETEZZA")) {
				    	if (arrSearchObjectElements.length == 3) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strDefaultSchema = arrSearchObjectElements[1];
							strSearchObject = arrSearchObjectElements[2];
						}
						else if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL")) {
						if (arrSearchObjectElements.length == 3) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strDefaultSchema = arrSearchObjectElements[1];
							strSearchObject = arrSearchObjectElements[2];
						}
						else if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
						if (arrSearchObjectElements.length == 3) {
							strDefaultDatabase = arrSearchObjectElements[0];
							strDefaultSchema = arrSearchObjectElements[1];
							strSearchObject = arrSearchObjectElements[2];
						}
						else if (arrSearchObjectElements.length == 2) {
							strDefaultSchema = arrSearchObjectElements[0];
							strSearchObject = arrSearchObjectElements[1];
						}
						else {
							strSearchObject = arrSearchObjectElements[arrSearchObjectElements.length -1];
						}
					}
					else {
						strSearchObject = strSearchObject.replace("`", "").replace("[", "").replace("]", "");
					}
				}
				else {
					if (strSearchObject.startsWith("`") || strSearchObject.startsWith("[") || strSearchObject.startsWith("\"")) {
						strSearchObject = strSearchObject.substring(1);
					}
					
					if (strSearchObject.endsWith("`") || strSearchObject.endsWith("]") || strSearchObject.endsWith("\"")) {
						strSearchObject = strSearchObject.substring(0, strSearchObject.length() - 1);
					}
				}
				
				if (strDefaultDatabase == null || strDefaultDatabase.equals("")) {
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") ||
						mapConnectionTmp.get("tipo-conexao").equals("MARIADB")) {
						
						strSQL = "select database()";
						
						rs = stmtSQLEditor.executeQuery(strSQL);
						while (rs.next()) {
							if (rs.getString(1) != null && !rs.getString(1).equals("")) {
								strDefaultDatabase = rs.getString(1);
							}
						}
						
						rs.close();
						rs = null;
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL")) {
						strSQL = "select current_database()";
						
						rs = stmtSQLEditor.executeQuery(strSQL);
						while (rs.next()) {
							if (rs.getString(1) != null && !rs.getString(1).equals("")) {
								strDefaultDatabase = rs.getString(1);
							}
						}
						
						rs.close();
						rs = null;
						
						if (strDefaultSchema == null || strDefaultSchema.equals("")) {
							strSQL = "select current_schema()";
							
							rs = stmtSQLEditor.executeQuery(strSQL);
							while (rs.next()) {
								if (rs.getString(1) != null && !rs.getString(1).equals("")) {
									strDefaultSchema = rs.getString(1);
								}
							}
							
							rs.close();
							rs = null;
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE")) {
						strSQL = "select db_name()";
						
						rs = stmtSQLEditor.executeQuery(strSQL);
						while (rs.next()) {
							if (rs.getString(1) != null && !rs.getString(1).equals("")) {
								strDefaultDatabase = rs.getString(1);
							}
						}
						
						rs.close();
						rs = null;
						
						if (strDefaultSchema == null || strDefaultSchema.equals("")) {
							strSQL = "select schema_name()";
							
							rs = stmtSQLEditor.executeQuery(strSQL);
							while (rs.next()) {
								if (rs.getString(1) != null && !rs.getString(1).equals("")) {
									strDefaultSchema = rs.getString(1);
								}
							}
							
							rs.close();
							rs = null;
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE")) {
						if (strDefaultSchema == null || strDefaultSchema.equals("")) {
							strDefaultSchema = dbMetadata.getUserName();
						}
					}
					else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA")) {
						strSQL = "select database";
						
						rs = stmtSQLEditor.executeQuery(strSQL);
						while (rs.next()) {
							if (rs.getString(1) != null && !rs.getString(1).equals("")) {
								strDefaultDatabase = rs.getString(1);
							}
						}
						
						rs.close();
						rs = null;
					}
				    else if (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {
				    	if (strDefaultDatabase == null || strDefaultDatabase.equals("")) {
				    		strDefaultDatabase = "Hive";	
				    	}
						
						if (strDefaultSchema == null || strDefaultSchema.equals("")) {
							strSQL = "select current_database()";
							
							rs = stmtSQLEditor.executeQuery(strSQL);
							while (rs.next()) {
								if (rs.getString(1) != null && !rs.getString(1).equals("")) {
									strDefaultSchema = rs.getString(1);
								}
							}
							
							rs.close();
							rs = null;
						}
					}
					else {
						strDefaultDatabase = connSQLEditor.getCatalog();
					}
				}
				
				rs = dbMetadata.getTables((strDefaultDatabase != null && strDefaultDatabase.equals("") ? null : strDefaultDatabase), (strDefaultSchema != null && strDefaultSchema.equals("") ? null : strDefaultSchema), strSearchObject, new String[]{"TABLE", "VIEW", "MATERIALIZED VIEW"});
				blnHasRecordInResultSet = rs.next();
				
				if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE")) {
					if (!blnHasRecordInResultSet) {
						rs.close();
						rs = null;
						
						strDefaultSchema = "dbo";
						rs = dbMetadata.getTables((strDefaultDatabase != null && strDefaultDatabase.equals("") ? null : strDefaultDatabase), (strDefaultSchema != null && strDefaultSchema.equals("") ? null : strDefaultSchema), strSearchObject, new String[]{"TABLE", "VIEW", "MATERIALIZED VIEW"});
						blnHasRecordInResultSet = rs.next();
					}
				}
				else if (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {
					if (!blnHasRecordInResultSet) {
						if (strDefaultSchema.equals("default")) {
							rs.close();
							rs = null;
							
							strDefaultSchema = "";
							rs = dbMetadata.getTables((strDefaultDatabase != null && strDefaultDatabase.equals("") ? null : strDefaultDatabase), (strDefaultSchema != null && strDefaultSchema.equals("") ? null : strDefaultSchema), strSearchObject, new String[]{"TABLE", "VIEW", "MATERIALIZED VIEW"});
							blnHasRecordInResultSet = rs.next();
						}
					}
				}
			}
			catch (Exception ex) {
				logger.error("Error - " + ex.toString());
				
				if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE")) {
					rs = stmtSQLEditor.executeQuery("SELECT OWNER table_schem, table_name FROM SYS.ALL_TABLES WHERE OWNER = '" + String.valueOf(strDefaultSchema).replace("'", "''") + "'");
					blnHasRecordInResultSet = rs.next();
				}
				else if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
					if (rs != null) {
						rs.close();
						rs = null;
					}
					
					// String literal values are escaped for BigQuery's backslash escape syntax
					rs = stmtSQLEditor.executeQuery("SELECT table_catalog, table_schema table_schem, table_name, table_type FROM `" + strDefaultDatabase + "." + strDefaultSchema + ".INFORMATION_SCHEMA.TABLES` WHERE table_catalog = '" + String.valueOf(strDefaultDatabase).replace("\\", "\\\\").replace("'", "\\'") + "' AND table_schema = '" + String.valueOf(strDefaultSchema).replace("\\", "\\\\").replace("'", "\\'") + "' and table_name = '" + String.valueOf(strSearchObject).replace("\\", "\\\\").replace("'", "\\'") + "' order by (case when table_type = 'TABLE' then 1 when table_type = 'VIEW' then 2 else 3 end)");
					blnHasRecordInResultSet = rs.next();
				}
				else throw ex;
			}			
			
			LinkedHashMap<String, Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();			
			String strSchemaTmp = strDefaultSchema, strTableTmp = "";
	        			
			if (blnHasRecordInResultSet) {
				if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB")) {
					strDefaultDatabase = rs.getString("TABLE_CAT");
				}
				else if (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {
					strDefaultDatabase = rs.getString("TABLE_CAT");
					strSchemaTmp = rs.getString("TABLE_SCHEM");
				}
				else {
					strSchemaTmp = rs.getString("TABLE_SCHEM");
				}

				strTableTmp = rs.getString("TABLE_NAME");
				
				String strPrefixObjectTmp = "";
				
				if (strDefaultDatabase != null && !strDefaultDatabase.equals("")) {
					strPrefixObjectTmp = "databases." + strDefaultDatabase + ".";
				}
				
				if (strSchemaTmp != null && !strSchemaTmp.equals("")) {
					strPrefixObjectTmp += "schemas." + strSchemaTmp + ".";
				}
				
				try {
					String strObjectTypeTmp = rs.getString("table_type");
					
					if (strObjectTypeTmp.equals("VIEW")) {
						strObjectType = "views.";
					}
					else if (strObjectTypeTmp.equals("MATERIALIZED VIEW")) {
						strObjectType = "materialized_views.";
					}
					else if (strObjectTypeTmp.equals("TABLE")) {
						strObjectType = "tables.";
					}
				}
				catch (Exception ex) {};
					
				lstObjectValuesTmp.put("title", strTableTmp);
				lstObjectValuesTmp.put("key", strPrefixObjectTmp + strObjectType + strTableTmp);
			}
			
			rs.close();
			rs = null;
			
			strReturn += gson.toJson(lstObjectValuesTmp);
		}
		catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			connectionResult.setMessage("Error - " + ex.toString());
			strReturn = gson.toJson(connectionResult);
		}
		
		return strReturn;
	}
	
	/**
	 * Runs one SQL editor request and returns the Connection result as JSON. The steps run in this
	 * order: log the command in JETL_E_SQLEDITOR_DETAIL with status 2, run it on the target
	 * connection, then update the same row to status 3 on success, or to status 4 with the error
	 * text. If the log insert fails, nothing is run. Every handled failure still returns JSON,
	 * with the error as its message.
	 */
	public String sqlEditorRunSQL(LinkedHashMap mapJsonObj) {
		// CONNECTION ID
		// SQL TEXT
		// MAX TOTAL RECORDS
		String strSQL = "";
		int intConnectionID = -1;
		int intSQLNumber = 1;
		int maxTotalRecords = 200;
		String strReturn = "";
		int pSeq = -1;
		boolean blnRestoreSQLEditor = false;

		try {
			
			try {
				// A failure here is logged and ignored.
				this.runGarbageCollection();
			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
			}

			Connection connectionResult = new Connection();
			JiangETLDbmsOutput dbmsOutput = null;

			for (Object strKeyJson : mapJsonObj.keySet()) {
				
				// Null, empty and "0" values are skipped, so their defaults remain: connectionID
				// -1, sqlNumber 1, maxTotalRecords 200. A maxTotalRecords of "0" therefore gives
				// 200 rows, not an unlimited read.
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
					
					if (strKeyJson.toString().equals("connectionID")) {
						// A non-numeric value makes parseInt throw. No inner handler covers it, so
						// it reaches the final catch of Throwable and no JSON is returned.
						intConnectionID = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
					} else if (strKeyJson.toString().equals("sqlText")) {
						strSQL = mapJsonObj.get(strKeyJson).toString();
					} else if (strKeyJson.toString().equals("maxTotalRecords")) {
						maxTotalRecords = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
					} else if (strKeyJson.toString().equals("sqlNumber")) {
						intSQLNumber = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
					} else if (strKeyJson.toString().equals("restoreSQLEditor")) {
						// Anything other than "true", ignoring case, is false. It only adds the
						// reconnect note to the message.
						blnRestoreSQLEditor = Boolean.parseBoolean(mapJsonObj.get(strKeyJson).toString());
					}					
				}
			}

			try {
                
                // The log row is written through connection id 0, separate from the target
                // connection.
                try (java.sql.Connection connSQL = this.jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {

                        // START - GRAVANDO O COMANDO
                        strCommand = "INSERT INTO JETL_E_SQLEDITOR_DETAIL (CONNECTION_ID,SQL_NUMBER,SQL_TEXT,MAX_ROWS,STATUS,MESSAGE,CREATED_BY,CREATED_DATE,MODIFIED_BY,MODIFIED_DATE) VALUES (?,?,?,?,?,?,?,?,?,?)";
                        // The generated PSEQ key identifies this log row for the status updates
                        // below.
                        PreparedStatement pstmt = connSQL.prepareStatement(strCommand, new String[]{"PSEQ"});
                        pstmt.setInt(1, intConnectionID);
                        pstmt.setInt(2, intSQLNumber);
                        pstmt.setString(3, strSQL);
                        pstmt.setInt(4, maxTotalRecords);
                        pstmt.setInt(5, 2);// COMANDO EXECUTADO
                        pstmt.setString(6, "");
                        pstmt.setString(7, strUserName);
                        pstmt.setTimestamp(8, new java.sql.Timestamp(System.currentTimeMillis()));
                        pstmt.setString(9, strUserName);
                        pstmt.setTimestamp(10, new java.sql.Timestamp(System.currentTimeMillis()));
                        pstmt.execute();
                        ResultSet rs = pstmt.getGeneratedKeys();
                        rs.next();
                        pSeq = rs.getInt(1);
                        rs.close();
                        rs = null;
                        pstmt.close();
                        pstmt = null;
                        // The log row is committed before any user SQL runs, so it survives a
                        // later failure.
                        connSQL.commit();
                        // FIM - GRAVANDO O COMANDO
                        
                }

			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
				connectionResult.setMessage("Error - " + ex.toString());
				// If the command cannot be logged, it is not run at all.
				strReturn = gson.toJson(connectionResult);
				return strReturn;
			}

			try {
				String strMessageTmp = "";
				boolean hasResults = false;
				// The "tipo-conexao" value of this map selects every dialect-specific branch
				// below.
				HashMap<String, String> mapConnectionTmp = this.jUtils.getConnectionMap(intConnectionID, mapConnection, mapConnection.get("homeDir"));

				// connSQLEditor and stmtSQLEditor persist across calls and are reopened only when
				// missing, closed or failing isValid. Otherwise the previous call's connection and
				// statement are reused, with their settings.
				if (this.connSQLEditor == null || this.connSQLEditor.isClosed() || this.stmtSQLEditor == null || this.stmtSQLEditor.isClosed() || !this.connSQLEditor.isValid(5000)) {

					if (blnRestoreSQLEditor) {
						strMessageTmp = "Output: Reconnecting...";
					}

					this.connSQLEditor = this.jUtils.getConnection(intConnectionID, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
					// Autocommit is on, so each user statement commits as it runs; nothing below
					// commits or rolls back this connection.
					this.connSQLEditor.setAutoCommit(true);
					this.stmtSQLEditor = this.connSQLEditor.createStatement();

					// The fetch size is chosen only when the statement is created, and it stays
					// for later calls. For example, 200 gives 200, 50000 gives the 20000 cap, and
					// 0 gives 20000.
					if (maxTotalRecords <= this.FETCH_SIZE && maxTotalRecords != 0) {
						this.stmtSQLEditor.setFetchSize(maxTotalRecords);
					} else {
						this.stmtSQLEditor.setFetchSize(this.FETCH_SIZE);
					}
				}

				// While this flag is true, rows are read. Clearing it stops the row loop after the
				// current row, and rows already read are still returned. The return paths below
				// set it back to false.
				this.blnSQLEditorRunning = true;
				ResultSet rsConexao = null;
				int countRecordsAffected = 0;

				if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE")) {
					// CONFIGS
					dbmsOutput = new JiangETLDbmsOutput(this.connSQLEditor);
					// Enabled before any user SQL runs; its messages are read after all statements
					// finish.
					dbmsOutput.enable(1000000);

					// EQUALIZING ORACLE /N
					Statement checkOSDB = this.connSQLEditor.createStatement();
					// The banner is used only to detect a non-Windows server; for one, CR LF pairs
					// in the script become LF. If no banner row matches, the text is left as is.
					ResultSet rsDB = checkOSDB.executeQuery("SELECT BANNER FROM V$VERSION WHERE BANNER LIKE '%TNS%'");

					if (rsDB.next()) {
						if (rsDB.getString("BANNER").toUpperCase().indexOf("WINDOWS") == -1) {
							// Only CR LF pairs are replaced; a lone CR stays.
							strSQL = strSQL.replaceAll("\\r\\n", "\n");
						}
					}

					rsDB.close();
					rsDB = null;
					checkOSDB.close();
					checkOSDB = null;
				}

				// QUEBRANDO AS INSTRUÇÕES NA MÃO PARA CONTROLE EXTERNO
				LinkedList<String> arrSQL = new LinkedList<String>();

				if (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA")) {
					// HIVE: SPLIT THE SCRIPT INTO SEPARATE STATEMENTS ON ";" AND DROP THE TRAILING ";"
					try {

						String strDelimiter = "";

						// The delimiter is the first kind found in this order, so a script mixing
						// line endings is split only on that kind. Example: "SELECT 1;\nSELECT 2;"
						// loses its final ";" and splits into "SELECT 1" and "SELECT 2".
						if (strSQL.indexOf(";\r\n") > -1) {
							strDelimiter = ";\r\n";
						} else if (strSQL.indexOf(";\r") > -1) {
							strDelimiter = ";\r";
						} else {
							// LINUX
							strDelimiter = ";\n";
						}

						if (!strSQL.trim().equals("") && strSQL.length() > 5 && strSQL.endsWith(";")) {
							strSQL = strSQL.substring(0, strSQL.length() - 1);
						}

						String[] arrStatements = strSQL.split(strDelimiter);

						for (String statementTmp : arrStatements) {
							// Blank pieces and pieces of five characters or fewer, such as "USE
							// a", are dropped.
							if (!statementTmp.trim().equals("") && statementTmp.length() > 5) {
								// A trailing ";" is removed from the trimmed piece; pieces without
								// one are kept untrimmed.
								statementTmp = statementTmp.trim().endsWith(";") ? statementTmp.trim().substring(0, statementTmp.trim().length() - 1) : statementTmp;
								arrSQL.add(statementTmp);
							}
						}

					} catch (Exception ex) {
						logger.error("Error - " + ex.toString());
						connectionResult.setMessage("Error - " + ex.toString());
						strReturn = gson.toJson(connectionResult);
						this.blnSQLEditorRunning = false;
						return strReturn;
					}
				} else {
					// Other connection types get the whole script as one statement.
					arrSQL.add(strSQL);
				}
				
				LinkedList<Object> lstResultSets = new LinkedList<Object>();
				int intCountUpdate = -1;

				for (String strSQLTmp : arrSQL) {
					
					// Oracle rejects a trailing ";" on a plain SQL statement, but PL/SQL blocks
					// need theirs. So it is removed only when the text does not start with BEGIN
					// or DECLARE. The check is case-sensitive and works on the untrimmed text.
					if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE") && !strSQLTmp.startsWith("BEGIN") && !strSQLTmp.startsWith("DECLARE") && strSQLTmp.endsWith(";")) {
						strSQLTmp = strSQLTmp.substring(0, strSQLTmp.length() - 1);
					}
					
					if ((mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapConnectionTmp.get("tipo-conexao").equals("TERADATA")) && strSQLTmp.trim().toUpperCase().startsWith("SELECT") && (strSQLTmp.toUpperCase().indexOf(" INTO") == -1 && strSQLTmp.toUpperCase().indexOf("INTO ") == -1 && strSQLTmp.toUpperCase().indexOf("\nINTO") == -1 || strSQLTmp.toUpperCase().indexOf("/*INTO ") > -1 || strSQLTmp.toUpperCase().indexOf("/* INTO ") > -1)) {

						// APPLY THE ROW LIMIT WITH TOP IN THE SQL TEXT
						if (strSQLTmp.toUpperCase().indexOf(" TOP") == -1 && strSQLTmp.toUpperCase().indexOf("\nTOP ") == -1 && strSQLTmp.toUpperCase().indexOf("\nTOP\n") == -1 && strSQLTmp.toUpperCase().indexOf(" DISTINCT ") == -1 && strSQLTmp.toUpperCase().indexOf(" DISTINCT\n") == -1 && strSQLTmp.toUpperCase().indexOf("\nDISTINCT ") == -1 && maxTotalRecords > 0 && strSQLTmp.toUpperCase().indexOf(" UNION ") == -1 && strSQLTmp.toUpperCase().indexOf("\nUNION ") == -1) {
							// Example with maxTotalRecords 200: "SELECT a FROM t" becomes "SELECT
							// TOP 200  a FROM t". The rewrite is skipped when the text has TOP,
							// DISTINCT or UNION, or when maxTotalRecords is 0 or less.
							strSQLTmp = "SELECT TOP " + maxTotalRecords + " " + strSQLTmp.trim().substring("SELECT".length(), strSQLTmp.trim().length());
						} else if (strSQLTmp.toUpperCase().indexOf(" TOP") == -1 && strSQLTmp.toUpperCase().indexOf("\nTOP ") == -1 && strSQLTmp.toUpperCase().indexOf("\nTOP\n") == -1 && strSQLTmp.toUpperCase().indexOf(" DISTINCT ") == -1 && strSQLTmp.toUpperCase().indexOf(" DISTINCT\n") == -1 && strSQLTmp.toUpperCase().indexOf("\nDISTINCT ") == -1 && maxTotalRecords > 0
								&& (strSQLTmp.toUpperCase().indexOf(" UNION ") > -1 || strSQLTmp.toUpperCase().indexOf("\nUNION ") > -1)) {
							// IF THE QUERY HAS UNION WE NEED TO COVERT IN A SUBQUERY
							if (strSQLTmp.endsWith(";")) {
								// The ";" is removed because the text ends up inside parentheses.
								strSQLTmp = strSQLTmp.substring(0, strSQLTmp.length() - 1);
							}

							if (strSQLTmp.toUpperCase().indexOf(" ORDER BY ") > -1 || strSQLTmp.toUpperCase().indexOf("\nORDER BY ") > -1) {
								// REVERSE THE QUERY TO CHECK THE INDEX CORRECTLY AND KEEP THE ORDER BY TAIL AFTER THE TOP
								String strSQLTmpReverse = new StringBuilder(strSQLTmp.toUpperCase()).reverse().toString();

								// In the reversed text, a larger index for ")" than for "ORDER BY"
								// means the last ORDER BY follows the last ")". That ORDER BY
								// applies to the whole UNION, so it is moved after the wrapper.
								// With no ")" at all, indexOf gives -1 and the else branch runs.
								if (strSQLTmpReverse.indexOf(")") > strSQLTmpReverse.indexOf(new StringBuilder("ORDER BY").reverse().toString())) {
									// ORDER BY COMES AFTER THE LAST PARENTHESIS, SO IT IS KEPT AFTER THE SUBQUERY
									strSQLTmp = "SELECT TOP " + maxTotalRecords + " * FROM ( " + strSQLTmp.trim().substring(0, strSQLTmp.toUpperCase().indexOf("ORDER BY")) + " ) A " + strSQLTmp.trim().substring(strSQLTmp.toUpperCase().indexOf("ORDER BY"));
								} else {
									// Everything from the first ORDER BY onward is dropped from
									// the statement.
									strSQLTmp = "SELECT TOP " + maxTotalRecords + " * FROM ( " + strSQLTmp.trim().substring(0, strSQLTmp.toUpperCase().indexOf("ORDER BY")) + " ) A ";
								}
							} else {
								// Without ORDER BY, the whole text is wrapped, as in "SELECT TOP
								// 200 * FROM ( SELECT a FROM t UNION SELECT a FROM u ) A".
								strSQLTmp = "SELECT TOP " + maxTotalRecords + " * FROM ( " + strSQLTmp + " ) A";
							}

						} else if (strSQLTmp.toUpperCase().indexOf(" TOP") == -1 && strSQLTmp.toUpperCase().indexOf("\nTOP ") == -1 && strSQLTmp.toUpperCase().indexOf("\nTOP\n") == -1 && strSQLTmp.toUpperCase().startsWith("SELECT DISTINCT") && !mapConnectionTmp.get("tipo-conexao").equals("TERADATA") && maxTotalRecords > 0) {
							// NOT APPLIED FOR TERADATA
							strSQLTmp = "SELECT DISTINCT TOP " + maxTotalRecords + " " + strSQLTmp.trim().substring("SELECT DISTINCT".length(), strSQLTmp.trim().length());
						} else {
							// All other cases in this branch limit rows with setMaxRows instead.
							// The statement is shared, so this limit stays set for later
							// statements and later calls.
							this.stmtSQLEditor.setMaxRows(maxTotalRecords);
						}

					}

					hasResults = this.stmtSQLEditor.execute(strSQLTmp);
					intCountUpdate = this.stmtSQLEditor.getUpdateCount();
					// The count is a running total over the whole script, so each success message
					// shows rows changed so far, not rows changed by this statement.
					countRecordsAffected += (intCountUpdate > 0) ? intCountUpdate : 0;

					// IF THE COMMAND DONT RETURN RESULTSET AND IT DONT HAVE UPDATES THEN RETURN THE
					// SUCCESS MESSAGE TO THE
					// CLIENT
					if (!hasResults && intCountUpdate == -1) {
						// Messages are joined with "<br/>". The continue skips the result loop
						// because there is nothing to read.
						strMessageTmp += (!strMessageTmp.equals("") ? "<br/>" : "") + "Command was executed successfully. " + ((countRecordsAffected <= 0) ? "" : countRecordsAffected + " record(s) was updated.");
						continue;
					}

					// THE QUERY MAY RETURN MANY RESULT SETS SEQUENTIALLY
					while (hasResults || intCountUpdate != -1) {

						if (hasResults) {
							// RETURN THE ResultSet
							LinkedList<LinkedHashMap<String, Object>> lstRecords = new LinkedList<LinkedHashMap<String, Object>>();
							rsConexao = this.stmtSQLEditor.getResultSet();

							// A null ResultSet or a cleared running flag yields an empty list for
							// this result, with no header row.
							if (rsConexao != null && this.blnSQLEditorRunning) {
								ResultSetMetaData rsmd = rsConexao.getMetaData();
								int columnCount = rsmd.getColumnCount();
								int countRecords = 0;
								LinkedHashMap<String, Object> lstHeader = new LinkedHashMap<String, Object>();
								LinkedHashMap<String, Object> lstColumns = new LinkedHashMap<String, Object>();
								// The row-number column always comes first; its values start at 1.
								lstColumns.put("&nbsp;", "INTEGER");

								// THE FIRST RECORD ALWAYS CONTAINS THE HEADER
								for (int i = 1; i < columnCount + 1; i++) {
									// Keys are "C" + column index + "_" + label, with dots turned
									// into underscores; column 2 labelled "t.name" gives
									// "C2_t_name". The index keeps two columns with the same label
									// from overwriting each other. Data rows must build the
									// identical key.
									if (rsmd.getColumnType(i) == java.sql.Types.ARRAY) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "ARRAY");
									} else if (rsmd.getColumnType(i) == java.sql.Types.BIGINT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "BIGINT");
									} else if (rsmd.getColumnType(i) == java.sql.Types.REAL) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "REAL");
									} else if (rsmd.getColumnType(i) == java.sql.Types.BOOLEAN) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "BOOLEAN");
									} else if (rsmd.getColumnType(i) == java.sql.Types.BLOB) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "BLOB");
									} else if (rsmd.getColumnType(i) == java.sql.Types.DOUBLE) {
										// Only the exact lowercase type name "money" is marked
										// MONEY; such values are read as strings below.
										if ("money".equals(rsmd.getColumnTypeName(i))) {
											lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "MONEY");
										} else {
											lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "DOUBLE");
										}
									} else if (rsmd.getColumnType(i) == java.sql.Types.FLOAT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "FLOAT");
									} else if (rsmd.getColumnType(i) == java.sql.Types.INTEGER) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "INTEGER");
									} else if (rsmd.getColumnType(i) == java.sql.Types.NVARCHAR) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "NVARCHAR");
									} else if (rsmd.getColumnType(i) == java.sql.Types.VARCHAR) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "VARCHAR");
									} else if (rsmd.getColumnType(i) == java.sql.Types.CHAR) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "CHAR");
									} else if (rsmd.getColumnType(i) == java.sql.Types.NCHAR) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "NCHAR");
									} else if (rsmd.getColumnType(i) == java.sql.Types.LONGNVARCHAR) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "LONGNVARCHAR");
									} else if (rsmd.getColumnType(i) == java.sql.Types.LONGVARCHAR) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "LONGVARCHAR");
									} else if (rsmd.getColumnType(i) == java.sql.Types.TINYINT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "TINYINT");
									} else if (rsmd.getColumnType(i) == java.sql.Types.SMALLINT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "SMALLINT");
									} else if (rsmd.getColumnType(i) == java.sql.Types.DATE) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "DATE");
									} else if (rsmd.getColumnType(i) == java.sql.Types.TIME) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "TIME");
									} else if (rsmd.getColumnType(i) == java.sql.Types.TIMESTAMP) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "TIMESTAMP");
									} else if (rsmd.getColumnType(i) == java.sql.Types.BINARY) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "BINARY");
									} else if (rsmd.getColumnType(i) == java.sql.Types.VARBINARY) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "VARBINARY");
									} else if (rsmd.getColumnType(i) == java.sql.Types.LONGVARBINARY) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "LONGVARBINARY");
									} else if (rsmd.getColumnType(i) == java.sql.Types.BIT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "BIT");
									} else if (rsmd.getColumnType(i) == java.sql.Types.CLOB) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "CLOB");
									} else if (rsmd.getColumnType(i) == java.sql.Types.NUMERIC) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "NUMERIC");
									} else if (rsmd.getColumnType(i) == java.sql.Types.DECIMAL) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "DECIMAL");
									} else if (rsmd.getColumnType(i) == java.sql.Types.DATALINK) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "DATALINK");
									} else if (rsmd.getColumnType(i) == java.sql.Types.REF) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "REF");
									} else if (rsmd.getColumnType(i) == java.sql.Types.STRUCT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "STRUCT");
									} else if (rsmd.getColumnType(i) == java.sql.Types.DISTINCT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "DISTINCT");
									} else if (rsmd.getColumnType(i) == java.sql.Types.JAVA_OBJECT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "JAVA_OBJECT");
									} else {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "OTHER");
									}
								}

								// IS NECESSARY TO HAVE THE HEADERS ORDERED
								lstHeader.put("JETL_SQLRESULT_HEADER_ROW_0", lstColumns);
								// Each result list starts with this header entry. The
								// LinkedHashMap keeps columns in select-list order, which the rows
								// follow.
								lstRecords.add(lstHeader);

								while (rsConexao.next()) {
									if (this.blnSQLEditorRunning) {
										LinkedHashMap<String, Object> lstRecordTmp = new LinkedHashMap<String, Object>();
										lstRecordTmp.put("&nbsp;", countRecords + 1);

										for (int i = 1; i < columnCount + 1; i++) {
											String column_name = rsmd.getColumnLabel(i);

											if (rsmd.getColumnType(i) == java.sql.Types.ARRAY) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getArray(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.BIGINT) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getLong(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.REAL) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getFloat(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.BOOLEAN) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getBoolean(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.BLOB) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getBlob(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.DOUBLE) {
												// This lookup depends on the header loop having
												// stored the same key for this column.
												if (lstColumns.get("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_")).equals("MONEY")) {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
												} else {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getDouble(i));
												}

											} else if (rsmd.getColumnType(i) == java.sql.Types.FLOAT) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getDouble(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.INTEGER) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getInt(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.NVARCHAR) {
												// Netezza N-type columns are read with getString;
												// other connection types use getNString.
												if (mapConnectionTmp.get("tipo-conexao").equals("NETEZZA")) {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
												} else {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getNString(i));
												}
											} else if (rsmd.getColumnType(i) == java.sql.Types.VARCHAR) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.CHAR) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.NCHAR) {
												if (mapConnectionTmp.get("tipo-conexao").equals("NETEZZA")) {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
												} else {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getNString(i));
												}
											} else if (rsmd.getColumnType(i) == java.sql.Types.LONGNVARCHAR) {
												if (mapConnectionTmp.get("tipo-conexao").equals("NETEZZA")) {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
												} else {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getNString(i));
												}
											} else if (rsmd.getColumnType(i) == java.sql.Types.LONGVARCHAR) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.TINYINT) {
												// TINYINT is read as a string, not a number.
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.SMALLINT) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getShort(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.DATE) {
												//DATE
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getDate(i) == null ? "" : this.sdfDateJSON.format(rsConexao.getDate(i)));
											} else if (rsmd.getColumnType(i) == java.sql.Types.TIME) {
												//TIME
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getTime(i) == null ? "" : this.sdfTimeJSON.format(rsConexao.getTime(i)));
											} else if (rsmd.getColumnType(i) == java.sql.Types.TIMESTAMP) {
												// TIMESTAMP
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getTimestamp(i) == null ? "" : this.sdfTimestampJSON.format(rsConexao.getTimestamp(i)));
											} else if (rsmd.getColumnType(i) == java.sql.Types.BINARY) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.VARBINARY) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.LONGVARBINARY) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.BIT) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.CLOB) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.NUMERIC) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getBigDecimal(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.DECIMAL) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getBigDecimal(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.DATALINK) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.REF) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.STRUCT) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getObject(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.DISTINCT) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getObject(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.JAVA_OBJECT) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getObject(i));
											} else {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											}
										}

										countRecords++;
										lstRecords.add(lstRecordTmp);

										// STOP AT THE ROW LIMIT
										if (maxTotalRecords > 0 && countRecords >= maxTotalRecords) {
											break;
										}
									} else {
										break;
									}
								}
							}
							lstResultSets.add(lstRecords);
						} else {
							strMessageTmp += (!strMessageTmp.equals("") ? "<br/>" : "") + "Command was executed successfully. " + ((countRecordsAffected <= 0) ? "" : countRecordsAffected + " record(s) was updated.");
						}

						// getMoreResults also closes the current ResultSet, including one left
						// partly read by the row limit.
						hasResults = this.stmtSQLEditor.getMoreResults();
						intCountUpdate = this.stmtSQLEditor.getUpdateCount();

						if (intCountUpdate > 0) {
							countRecordsAffected += intCountUpdate;
						}

					}
				}

				connectionResult.setLstResultSets(lstResultSets);
				// CHECKING AND RETRIEVING THE WARNINGS
				if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE")) {
					// For Oracle, only the collected output lines are reported; statement warnings
					// are not read.
					ArrayList<String> arrOutput = dbmsOutput.getMessage();

					for (String sqlMessages : arrOutput) {
						strMessageTmp += "\nOutput: " + sqlMessages;
					}

					dbmsOutput.close();
				} else {
					// JDBC clears statement warnings on each execution, so only those from the
					// last statement in the script remain.
					SQLWarning sqlMessages = this.stmtSQLEditor.getWarnings();

					while (sqlMessages != null) {
						strMessageTmp += "\nOutput: " + sqlMessages.getMessage();
						sqlMessages = sqlMessages.getNextWarning();
					}
				}

				// "\nOutput: " is 9 characters, so any message of 10 characters or fewer is sent
				// as empty; "\nOutput: x" is dropped, for example.
				if (strMessageTmp.length() > "\nOutput: ".length() + 1) {
					connectionResult.setMessage(strMessageTmp);
				} else {
					connectionResult.setMessage("");
				}

				// The JSON is built before the status update. If that update fails, the response
				// is replaced by the error, even though the user SQL has already run and
				// committed.
				strReturn = gson.toJson(connectionResult);

				try {
					try (java.sql.Connection connSQL = this.jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
						
						// START - UPDATE COMMAND STATUS
						strCommand = "UPDATE JETL_E_SQLEDITOR_DETAIL SET STATUS = ?,MESSAGE = ?, MODIFIED_DATE = ? WHERE PSEQ = ?";
						PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
						pstmt.setInt(1, 3); // COMANDO CONCLUIDO COM SUCESSO
						pstmt.setString(2, "OK");
						pstmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
						pstmt.setInt(4, pSeq);
												
						pstmt.execute();
						pstmt.close();
						pstmt = null;
						connSQL.commit();
						// FIM - UPDATE COMMAND STATUS
						
					}

				} catch (Exception ex) {
					logger.error("Error - " + ex.toString());
					connectionResult.setMessage("Error - " + ex.toString());
					strReturn = gson.toJson(connectionResult);
					this.blnSQLEditorRunning = false;
					return strReturn;
				}

			} catch (Exception ex) {
				// Any failure after logging ends here. The error text becomes the response and is
				// stored on the log row with status 4.
				logger.error("Error - " + ex.toString());
				connectionResult.setMessage("Error - " + ex.toString());
				strReturn = gson.toJson(connectionResult);

				try {
                    
                    try (java.sql.Connection connSQL = this.jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
                        
                        // START - UPDATE COMMAND STATUS
                        strCommand = "UPDATE JETL_E_SQLEDITOR_DETAIL SET STATUS = ?,MESSAGE = ?, MODIFIED_DATE = ? WHERE PSEQ = ?";
                        PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
                        pstmt.setInt(1, 4); // COMANDO CONCLUIDO COM ERRO
                        pstmt.setString(2, connectionResult.getMessage());
                        pstmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
                        pstmt.setInt(4, pSeq);
                        pstmt.execute();
                        pstmt.close();
                        pstmt = null;
                        connSQL.commit();
                        // FIM - UPDATE COMMAND STATUS
                        
                    }

				} catch (Exception ex2) {
					logger.error("Error - " + ex2.toString());
					connectionResult.setMessage("Error - " + ex2.toString());
					strReturn = gson.toJson(connectionResult);
					this.blnSQLEditorRunning = false;
					return strReturn;
				}

				// CHECKING FOR CONNECTION LOST
				if (connectionResult.getMessage().indexOf("Failed to connect to server.") > -1) {
					this.connSQLEditor = null;
					this.stmtSQLEditor = null;
				}

			}

			this.blnSQLEditorRunning = false;
			return strReturn;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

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
                } catch (Throwable undeclared) {
                            throw rethrow(undeclared);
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
                } catch (Throwable undeclared) {
                            throw rethrow(undeclared);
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
                } catch (Throwable undeclared) {
                            throw rethrow(undeclared);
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
                } catch (Throwable undeclared) {
                            throw rethrow(undeclared);
                }
              }

    /**
     * Builds the SQL editor's autocomplete metadata (table keys mapped to their column names)
     * for the connection given in "connectionID", returns it as JSON and stores it in the cache table.
     */
    @SuppressWarnings("rawtypes")
    public String sqlEditorGetColumns(LinkedHashMap mapJsonObj) {
        try {
            String strSQL = "";
            int intConnectionID = -1;
            String strReturn = "";
            Connection connectionResult = new Connection();
            LinkedHashMap<String,LinkedList<String>> lstObjectTmp = new LinkedHashMap<String,LinkedList<String>>();
            // Only the "connectionID" key is read. A null, empty or "0" value is skipped, which
            // leaves the id at -1. A non-numeric value throws NumberFormatException, and the outer
            // catch hands it to rethrow.
            for (Object strKeyJson : mapJsonObj.keySet()) {
                if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
                    if (strKeyJson.toString().equals("connectionID")) {
                        intConnectionID = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
                    }
                }
            }
            Statement stmt = null;

            // A failure to open this connection, or a missing "tipo-conexao" entry, is caught by
            // the catch at the end of this block. It is logged and the method returns "".
            try (java.sql.Connection connSQL = jUtils.getConnection(intConnectionID, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
                HashMap<String, String> mapConnectionTmp = jUtils.getConnectionMap(intConnectionID, mapConnection, mapConnection.get("homeDir"));

                stmt = connSQL.createStatement();
                stmt.setFetchDirection(ResultSet.FETCH_FORWARD);
                stmt.setFetchSize(FETCH_SIZE);

                // These types are read through a catalog query. Every other type goes through JDBC
                // DatabaseMetaData in the else branch.
                if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE") ||
                    mapConnectionTmp.get("tipo-conexao").equals("MYSQL") ||
                    mapConnectionTmp.get("tipo-conexao").equals("MARIADB") ||
                    mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") ||
                    mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || 
                    mapConnectionTmp.get("tipo-conexao").equals("TERADATA")) {

                    //CATALOG QUERY (INFORMATION_SCHEMA / SYSTEM VIEWS)
                    String strDefaultDatabase = "";

                    if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE")) {
                        //ORACLE CURRENT_USER
                        DatabaseMetaData dbMetadata = connSQL.getMetaData();
                        // For Oracle the default schema is the connected user, so unqualified keys
                        // are added only for that user's own tables.
                        strDefaultDatabase = dbMetadata.getUserName();
                        strSQL = "select \r\n" +
                                "\t   col.owner as table_schema,\r\n" +
                                "       col.table_name, \r\n" +
                                "       col.column_name       \r\n" +
                                "from sys.all_tab_columns col\r\n" +
                                "-- excluding some Oracle maintained schemas\r\n" +
                                "where col.owner not in ('ANONYMOUS','CTXSYS','DBSNMP','EXFSYS', 'LBACSYS', \r\n" +
                                "   'MDSYS', 'MGMT_VIEW','OLAPSYS','OWBSYS','ORDPLUGINS', 'ORDSYS','OUTLN', \r\n" +
                                "   'SI_INFORMTN_SCHEMA','SYS','SYSMAN','SYSTEM','TSMSYS','WK_TEST','WKSYS', \r\n" +
                                "   'WKPROXY','WMSYS','XDB','APEX_040000', 'APEX_PUBLIC_USER','DIP', \r\n" +
                                "   'FLOWS_30000','FLOWS_FILES','MDDATA', 'ORACLE_OCM', 'XS$NULL',\r\n" +
                                "   'SPATIAL_CSW_ADMIN_USR', 'SPATIAL_WFS_ADMIN_USR', 'PUBLIC')  \r\n" +
                                "   and col.TABLE_NAME not like '#%'\r\n" +
                                "order by col.owner, col.table_name, col.column_name";
                    } else if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") ||
                                mapConnectionTmp.get("tipo-conexao").equals("MARIADB")) {
                        //MYSQL CURRENT DATABASE
                        strSQL = "select database()";
                        // If the query returns several rows, the last non-empty value wins. A null
                        // or empty result leaves no default, so only qualified keys are produced.
                        ResultSet rs = stmt.executeQuery(strSQL);
                        while (rs.next()) {
                            if (rs.getString(1) != null && !rs.getString(1).equals("")) {
                                strDefaultDatabase = rs.getString(1);
                            }
                        }
                        rs.close();
                        rs = null;
                        strSQL = "select table_schema, table_name, column_name from information_schema.COLUMNS ORDER BY 1,2,3";
                    } else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL")) {
                        //POSTGRES CURRENT DATABASE
                        strSQL = "select current_database()";
                        ResultSet rs = stmt.executeQuery(strSQL);
                        while (rs.next()) {
                            if (rs.getString(1) != null && !rs.getString(1).equals("")) {
                                strDefaultDatabase = rs.getString(1);
                            }
                        }
                        rs.close();
                        rs = null;
                        strSQL = "select table_schema, table_name, column_name from information_schema.COLUMNS ORDER BY 1,2,3";
                    } else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") ||
                                mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE")) {
                        //SQL SERVER/AZURE SYNAPSE CURRENT DATABASE
                        strSQL = "select db_name()";
                        ResultSet rs = stmt.executeQuery(strSQL);
                        while (rs.next()) {
                            if (rs.getString(1) != null && !rs.getString(1).equals("")) {
                                strDefaultDatabase = rs.getString(1);
                            }
                        }
                        rs.close();
                        rs = null;
                        strSQL = "select table_schema, table_name, column_name from information_schema.COLUMNS ORDER BY 1,2,3";
                    } else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA")) {
                        //TERADATA CURRENT DATABASE
                        strSQL = "select database";
                        ResultSet rs = stmt.executeQuery(strSQL);
                        while (rs.next()) {
                            if (rs.getString(1) != null && !rs.getString(1).equals("")) {
                                strDefaultDatabase = rs.getString(1);
                            }
                        }
                        rs.close();
                        rs = null;
                        // LOCKING ... FOR ACCESS lets the read proceed without waiting on write
                        // locks. The aliases give the same column labels that the loop below
                        // reads.
                        strSQL = "LOCKING TABLE dbc.ColumnsV FOR ACCESS select DatabaseName table_schema, TableName table_name, ColumnName column_name from dbc.ColumnsV ORDER BY 1,2,3";
                    } else {
                        strSQL = "select table_schema, table_name, column_name from information_schema.COLUMNS ORDER BY 1,2,3";
                    }
                    // Every query in this branch must return TABLE_SCHEMA, TABLE_NAME and
                    // COLUMN_NAME, ordered by schema and then table, because the grouping below
                    // relies on that order.
                    ResultSet rs = stmt.executeQuery(strSQL);
                    LinkedList<String> lstObjectValuesTmp = new LinkedList<String>();
                    String strSchemaTmp = "";
                    String strTableName = "";
                    // rows are ordered by schema and table: a change of either closes the previous table's column list
                    while (rs.next()) {
                        // On the first row both trackers are empty, so nothing is flushed. For
                        // example, rows (s1,t1,a), (s1,t1,b), (s1,t2,c) store "s1.t1" -> [a,b]
                        // when c arrives. If the default database is s1, they also store "t1" ->
                        // [a,b].
                        if (strSchemaTmp.equals("") || strSchemaTmp.equals(rs.getString("TABLE_SCHEMA"))) {
                            if (strTableName.equals("") || strTableName.equals(rs.getString("TABLE_NAME"))) {
                            } else {
                                // The same list object is stored under both keys. It is then
                                // replaced with a new list rather than cleared, which keeps both
                                // keys' columns intact.
                                lstObjectTmp.put(strSchemaTmp + "." + strTableName,lstObjectValuesTmp);
                                if (strDefaultDatabase != null && !strDefaultDatabase.equals("")) {
                                    if (strDefaultDatabase != null && strDefaultDatabase.equals(strSchemaTmp)) {
                                        lstObjectTmp.put(strTableName,lstObjectValuesTmp);
                                    }
                                }
                                lstObjectValuesTmp = new LinkedList<String>();
                            }
                        } else {
                            // A schema change always flushes, even when the table name is the
                            // same, so equal table names in two schemas stay apart.
                            lstObjectTmp.put(strSchemaTmp + "." + strTableName,lstObjectValuesTmp);
                            if (strDefaultDatabase != null && !strDefaultDatabase.equals("")) {
                                if (strDefaultDatabase != null && strDefaultDatabase.equals(strSchemaTmp)) {
                                    lstObjectTmp.put(strTableName,lstObjectValuesTmp);
                                }
                            }
                            lstObjectValuesTmp = new LinkedList<String>();
                        }
                        lstObjectValuesTmp.add(rs.getString("COLUMN_NAME"));
                        strSchemaTmp = rs.getString("TABLE_SCHEMA");
                        strTableName = rs.getString("TABLE_NAME");
                    }
                    rs.close();
                    rs = null;
                    stmt.close();
                    stmt = null;
                    // This flushes the last table. If the query returned no rows, this stores the
                    // key "." with an empty list.
                    lstObjectTmp.put(strSchemaTmp + "." + strTableName,lstObjectValuesTmp);
                    if (strDefaultDatabase != null && !strDefaultDatabase.equals("")) {
                        if (strDefaultDatabase != null && strDefaultDatabase.equals(strSchemaTmp)) {
                            lstObjectTmp.put(strTableName,lstObjectValuesTmp);
                        }
                    }
                } else {
                    //JDBC DATABASE METADATA
                    ResultSet rs = null;
                    String strDefaultDatabase = "";
                    DatabaseMetaData dbMetadata = connSQL.getMetaData();
                    // Hive and Impala take the default from a query and DB2 from SYSDUMMY1. Other
                    // drivers use getCatalog, which can be null; a null default only suppresses
                    // the unqualified keys.
                    if (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || 
                        mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA") || 
                        mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA")) {
                        strSQL = "select current_database()";
                        rs = stmt.executeQuery(strSQL);
                        while (rs.next()) {
                            if (rs.getString(1) != null && !rs.getString(1).equals("")) {
                                strDefaultDatabase = rs.getString(1);
                            }
                        }
                        rs.close();
                        rs = null;
                    } else if (mapConnectionTmp.get("tipo-conexao").equals("DB2")) {
                        logger.info("Getting default database and schema 2...");
                        // If this query fails, the error is logged and the default stays "".
                        // Columns are still collected, but no unqualified keys are added.
                        try {
                            rs = stmt.executeQuery("select CURRENT SERVER AS CURRENT_DATABASE, CURRENT SCHEMA AS CURRENT_SCHEMA from SYSIBM.SYSDUMMY1");
                            while (rs.next()) {
                                if (rs.getString(1) != null && !rs.getString(1).equals("")) {
                                    strDefaultDatabase = rs.getString(1);
                                }
                            }
                            rs.close();
                            rs = null;
                        } catch (Exception ex) {
                            logger.error("Error - " + ex.toString());
                        }
                    } else {
                        strDefaultDatabase = connSQL.getCatalog();
                    }

                    LinkedList<String> lstObjectDatabasesTmp = new LinkedList<String>();
                    LinkedList<String> lstObjectValuesTmp = new LinkedList<String>();
                    String strObjectSchemaTmp = "";
                    String strTableTmp = "";

                    // The alias table_schem matches the TABLE_SCHEM label that getSchemas returns,
                    // so one loop reads both. RTRIM/LTRIM strips padded schema names.
                    if (mapConnectionTmp.get("tipo-conexao").equals("DB2")) {
                        //DB2 GET LIST SCHEMA
                        rs = stmt.executeQuery("SELECT RTRIM(LTRIM(TABSCHEMA)) table_schem FROM SYSCAT.TABLES t GROUP BY TABSCHEMA ORDER BY 1");
                    } else {
                        if (rs != null && !rs.isClosed()) {
                            rs.close();
                            rs = null;
                        }
                        rs = dbMetadata.getSchemas(null, null);
                    }

                    while (rs.next()) {
                        // Schemas with a null or empty name are skipped.
                        if (rs.getString("TABLE_SCHEM") != null && !rs.getString("TABLE_SCHEM").equals("")) {
                            lstObjectDatabasesTmp.add(rs.getString("TABLE_SCHEM"));
                        }
                    }
                    rs.close();
                    rs = null;

                    for (String strObjectSchemaTmp2 : lstObjectDatabasesTmp) {
                        strObjectSchemaTmp = strObjectSchemaTmp2;
                        lstObjectValuesTmp = new LinkedList<String>();
                        strTableTmp = "";
                        try {
                            if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
                                // For BigQuery, strDefaultDatabase is the catalog from getCatalog
                                // and each schema is a dataset. Keys are always
                                // catalog.dataset.table, with no unqualified form.
                                rs = stmt.executeQuery("select table_catalog, table_schema TABLE_SCHEM, table_name, column_name from `" + strDefaultDatabase + "." +  strObjectSchemaTmp + ".INFORMATION_SCHEMA.COLUMNS`  order by 1,2,3,4");
                            } else if (mapConnectionTmp.get("tipo-conexao").equals("DB2")) {
                                //DB2 GET LIST COLUMN
                                rs = stmt.executeQuery("SELECT CURRENT SERVER AS table_cat " +
                                                                ", a.TABSCHEMA AS TABLE_SCHEM, a.TABNAME AS table_name, a.COLNAME AS column_name, a.COLNO AS ordinal_position, A.DEFAULT column_def, A.TYPENAME AS data_type, A.TYPENAME AS type_name, A.LENGTH column_size, A.SCALE decimal_digits, A.NULLS is_nullable\r\n" +
                                                                "\t   , A.LENGTH char_octet_length, CASE WHEN A.IDENTITY = 'Y' THEN 'YES' ELSE 'NO' END is_autoincrement, case when a.GENERATED <> '' THEN 'YES' ELSE 'NO' end is_generatedcolumn, CASE WHEN B.TYPE = 'P' THEN 'PRI' ELSE '' END column_key, '' EXTRA, '' generation_expression, A.REMARKS \r\n" +
                                                                "FROM SYSCAT.COLUMNS A\r\n" +
                                                                "LEFT OUTER JOIN SYSCAT.TABCONST B ON A.TABSCHEMA = B.TABSCHEMA AND A.TABNAME = B.TABNAME AND A.COLNAME = B.CONSTNAME\r\n" +
                                                                "LEFT OUTER JOIN SYSCAT.KEYCOLUSE C ON B.TABSCHEMA = C.TABSCHEMA AND B.TABNAME = C.TABNAME AND B.CONSTNAME = B.CONSTNAME\r\n" +
                                                                "WHERE A.TABSCHEMA = '" +  strObjectSchemaTmp + "' ORDER BY 1,2,3,4");
                            } else {
                                // schemaPattern is a LIKE pattern, so "_" or "%" in a name can
                                // return rows from other schemas. JDBC orders the rows by catalog,
                                // schema, table and ordinal position, which the grouping below
                                // relies on.
                                rs = dbMetadata.getColumns(null, strObjectSchemaTmp, null,null);
                            }
                            while (rs.next()) {
                                // A row from a different schema flushes the current table once a
                                // table has been seen.
                                if (strObjectSchemaTmp != null && !strObjectSchemaTmp.equals("") && !strObjectSchemaTmp.equals(rs.getString("TABLE_SCHEM"))
                                        && strTableTmp != null && !strTableTmp.equals("")) {
                                    if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
                                        lstObjectTmp.put(strDefaultDatabase + "." + strObjectSchemaTmp + "." +  strTableTmp,lstObjectValuesTmp);
                                    } else {
                                        lstObjectTmp.put(strObjectSchemaTmp + "." +  strTableTmp,lstObjectValuesTmp);
                                        if (strObjectSchemaTmp.equals(strDefaultDatabase)) {
                                            lstObjectTmp.put(strTableTmp,lstObjectValuesTmp);
                                        }
                                    }
                                    lstObjectValuesTmp = new LinkedList<String>();
                                } else if (!strTableTmp.equals("") && !strTableTmp.equals(rs.getString("TABLE_NAME"))) {
                                    if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
                                        lstObjectTmp.put(strDefaultDatabase + "." + strObjectSchemaTmp + "." +  strTableTmp,lstObjectValuesTmp);
                                    } else {
                                        lstObjectTmp.put(strObjectSchemaTmp + "." +  strTableTmp,lstObjectValuesTmp);
                                        if (strObjectSchemaTmp != null && !strObjectSchemaTmp.equals("")) {
                                            if (strObjectSchemaTmp.equals(strDefaultDatabase)) {
                                                lstObjectTmp.put(strTableTmp,lstObjectValuesTmp);
                                            }
                                        }
                                    }
                                    lstObjectValuesTmp = new LinkedList<String>();
                                }
                                lstObjectValuesTmp.add(rs.getString("COLUMN_NAME"));
                                // The tracker follows the row's schema, so after the loop it can
                                // differ from the schema that was requested.
                                strObjectSchemaTmp = rs.getString("TABLE_SCHEM");
                                strTableTmp = rs.getString("TABLE_NAME");
                            }
                            // A schema with no column rows is kept under its own name with an
                            // empty list. For BigQuery the key is catalog.dataset.
                            if (strTableTmp == null || strTableTmp.equals("")) {
                                // schema without columns: keep the schema itself with an empty list
                                if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
                                    if (strObjectSchemaTmp != null && !strObjectSchemaTmp.equals("")) {
                                        lstObjectTmp.put(strDefaultDatabase + "." + strObjectSchemaTmp, new LinkedList<String>() );
                                    }
                                } else {
                                    if (strObjectSchemaTmp != null && !strObjectSchemaTmp.equals("")) {
                                        lstObjectTmp.put(strObjectSchemaTmp, new LinkedList<String>() );
                                    }
                                }
                            } else {
                                if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
                                    if (strObjectSchemaTmp != null && !strObjectSchemaTmp.equals("")) {
                                        lstObjectTmp.put(strDefaultDatabase + "." + strObjectSchemaTmp + "." + strTableTmp,lstObjectValuesTmp);
                                    }
                                } else {
                                    if (strObjectSchemaTmp != null && !strObjectSchemaTmp.equals("")) {
                                        lstObjectTmp.put(strObjectSchemaTmp + "." +  strTableTmp,lstObjectValuesTmp);
                                    }
                                    // Unqualified table keys are added only when the schema name
                                    // equals the default database or catalog name.
                                    if (strObjectSchemaTmp.equals(strDefaultDatabase)) {
                                        lstObjectTmp.put(strTableTmp,lstObjectValuesTmp);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            logger.error("Error - " + ex.toString());
                        }
                        if (rs != null) {
                            rs.close();
                        }
                        rs = null;
                    }
                    stmt.close();
                    stmt = null;
                }

                LinkedList<Object> lstResultSet = new LinkedList<Object>();
                lstResultSet.add(lstObjectTmp);
                connectionResult.setLstResultSets(lstResultSet);
                // The JSON is an object in insertion order, mapping "schema.table" or "table" keys
                // to arrays of column names. A repeated key is overwritten in place and keeps its
                // first position.
                strReturn = gson.toJson(lstObjectTmp);
                // The cache table is read and written through connection id 0. Any failure here is
                // logged, and the JSON is still returned.
                try (java.sql.Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
                    //STORE METADATA IN AUTOCOMPLETE CACHE
                    strCommand = "SELECT COUNT(0) QTD FROM JETL_E_SQLEDITOR_CACHE_AUTOCOMPLETE WHERE CONNECTION_ID = ?";
                    PreparedStatement pstmt = connSQLTmp.prepareStatement(strCommand);
                    pstmt.setInt(1, intConnectionID);
                    ResultSet rs = pstmt.executeQuery();
                    boolean blnExistCache = false;
                    int countRecord = 0;
                    while (rs.next()) {
                        countRecord = rs.getInt("QTD");
                        if (countRecord > 0) {
                            blnExistCache = true;
                        }
                    }
                    rs.close();
                    rs = null;
                    pstmt.close();
                    pstmt = null;
                    if (!blnExistCache) {
                        strCommand = "INSERT INTO JETL_E_SQLEDITOR_CACHE_AUTOCOMPLETE (CONNECTION_ID,JSON_METADATA,CREATED_BY,CREATED_DATE,MODIFIED_BY,MODIFIED_DATE) VALUES (?,?,?,?,?,?)";
                        pstmt = connSQLTmp.prepareStatement(strCommand);
                        pstmt.setInt(1, intConnectionID);
                        pstmt.setString(2, strReturn);
                        pstmt.setString(3, strUserName);
                        // Created and modified timestamps are set separately, so they can differ
                        // by a few milliseconds.
                        pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
                        pstmt.setString(5, strUserName);
                        pstmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
                        pstmt.execute();
                        pstmt.close();
                        pstmt = null;
                        // Commits explicitly, so the write persists when auto-commit is off.
                        connSQLTmp.commit();
                    } else {
                        // Only a row whose CREATED_BY equals strUserName is updated. A row counted
                        // above but created under another name is left unchanged.
                        strCommand = "UPDATE JETL_E_SQLEDITOR_CACHE_AUTOCOMPLETE SET JSON_METADATA = ?, MODIFIED_DATE = ? WHERE CREATED_BY = ? AND CONNECTION_ID = ?";
                        pstmt = connSQLTmp.prepareStatement(strCommand);
                        pstmt.setString(1, strReturn);
                        pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                        pstmt.setString(3, strUserName);
                        pstmt.setInt(4, intConnectionID);
                        pstmt.execute();
                        pstmt.close();
                        pstmt = null;
                        connSQLTmp.commit();
                    }
                } catch (Exception ex) {
                    logger.error("Error - " + ex.toString());
                }
            } catch (Exception ex) {
                logger.error("Error - " + ex.toString());
            }
            // Returns "" if anything failed before the JSON was built. Returns the JSON even when
            // storing it in the cache failed.
            return strReturn;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
  	
	public String sqlEditorRestoreCacheAutocompleteSQL(LinkedHashMap mapJsonObj)	{
		
		try	{
			
			String strSQL = "";
			int intConnectionID = -1;
			
			String strReturn = ""; 
			Connection connectionResult = new Connection();
			
			for (Object strKeyJson : mapJsonObj.keySet())	{
				
				// Verifica se o valor e nulo
				if (mapJsonObj.get(strKeyJson) == null)	{
					continue;
					
				} else if (mapJsonObj.get(strKeyJson).toString().equals("") || mapJsonObj.get(strKeyJson).toString().equals("0"))	{
					continue;
					
				}

				if (strKeyJson.toString().equals("connectionID"))	{
					intConnectionID = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
				}
			
			}
			
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE))	{
				
				strSQL = "SELECT CONNECTION_ID, JSON_METADATA FROM JETL_E_SQLEDITOR_CACHE_AUTOCOMPLETE WHERE CONNECTION_ID = ?";
				
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				pstmt.setInt(1, intConnectionID);
				
				ResultSet rs = pstmt.executeQuery();
				
				// Se encontrou o registro com o cache, pega os dados
				if (rs.next())	{
					
					strReturn = rs.getString("JSON_METADATA");
					
				} else	{	// Se nao encontrou, preenche com um JSON vazio
					
					strReturn = "{}";
					
				}
				
				rs.close(); rs = null;
				
				pstmt.close(); pstmt = null;
				
			} catch (Exception ex)	{
				
				logger.error("Error - " + ex.toString());
				connectionResult.setMessage("Error - " + ex.toString());
				strReturn = gson.toJson(connectionResult);
				
			}
			
			return strReturn;
			
		} catch (Throwable undeclared)	{
			throw rethrow(undeclared);
		}
		
	}
	
	public String sqlEditorGetDBExplorerMenu(LinkedHashMap mapJsonObj)	{
		
		try	{
		
		int intConnectionID = -1;
		String strParentObject = "";
		String strReturn = ""; 
		Connection connectionResult = new Connection();
		
		LinkedList<LinkedHashMap<String,Object>> lstObjectTmp = new LinkedList<LinkedHashMap<String, Object>>();
		
		for (Object strKeyJson : mapJsonObj.keySet())	{
			
			// Verifica se o valor e nulo
			if (mapJsonObj.get(strKeyJson) == null)	{
				continue;
			}
			
			if (strKeyJson.toString().equals("connectionID"))	{
				intConnectionID = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
			} else if (strKeyJson.toString().equals("parentObject"))	{
				strParentObject = mapJsonObj.get(strKeyJson).toString();
			}
		
		}
		
		try (java.sql.Connection connSQL = jUtils.getConnection(intConnectionID, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE))	{
			
			HashMap<String,String> mapConnectionTmp = jUtils.getConnectionMap(intConnectionID, mapConnection, mapConnection.get("homeDir"));
			
			// Cria o statement de conexao com o banco de destino
			Statement stmt = connSQL.createStatement();
			stmt.setFetchDirection(ResultSet.FETCH_FORWARD);
			stmt.setFetchSize(FETCH_SIZE);
			
			String strDefaultDatabase = "";
			String strDefaultSchema = "";
			ResultSet rs = null;
			
			DatabaseMetaData dbMetadata = connSQL.getMetaData();
			
			logger.info("Getting default database and schema...");
			
			if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
				
				strDefaultDatabase = dbMetadata.getUserName();
				strDefaultSchema = connSQL.getSchema();
				
			} else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA"))	{
				
				strDefaultDatabase = connSQL.getCatalog();
				
				try	{
					
					rs = stmt.executeQuery("select database");
					
					while (rs.next())	{
						
						if (rs.getString(1) != null && !rs.getString(1).equals(""))	{
							strDefaultSchema = rs.getString(1);
						}
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					
					logger.error("Error - " + ex.toString());
					
				}
				
			} else if (mapConnectionTmp.get("tipo-conexao").equals("NETEZZA"))	{
				
				logger.info("Getting default database and schema 2...");
				
				try	{
					
					rs = stmt.executeQuery("select database, defschema from _v_database where objid = current_db");
					
					while (rs.next())	{
						
						if (rs.getString(1) != null && !rs.getString(1).equals(""))	{
							strDefaultDatabase = rs.getString(1);
						}
						
						if (rs.getString(2) != null && !rs.getString(2).equals(""))	{
							strDefaultSchema = rs.getString(2);
						}
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				logger.info("Default database:" + strDefaultDatabase);
				logger.info("Default schema:" + strDefaultSchema);
				
			} else if (mapConnectionTmp.get("tipo-conexao").equals("SAP-HANA"))	{
				
				logger.info("Getting default database and schema 2...");
				
				try	{
					
					rs = stmt.executeQuery("SELECT CURRENT_DATABASE() \"CURRENT_DATABASE\", CURRENT_OBJECT_SCHEMA() \"CURRENT_SCHEMA\" FROM DUMMY");
					
					while (rs.next())	{
						
						if (rs.getString(1) != null && !rs.getString(1).equals(""))	{
							strDefaultDatabase = rs.getString(1);
						}
						
						if (rs.getString(2) != null && !rs.getString(2).equals(""))	{
							strDefaultSchema = rs.getString(2);
						}
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				logger.info("Default database:" + strDefaultDatabase);
				logger.info("Default schema:" + strDefaultSchema);
				
			} else if (mapConnectionTmp.get("tipo-conexao").equals("SNOWFLAKE"))	{
				
				logger.info("Getting default database and schema 2...");
				
				try	{
					
					rs = stmt.executeQuery("SELECT CURRENT_DATABASE() \"CURRENT_DATABASE\", CURRENT_SCHEMA() \"CURRENT_SCHEMA\" ");
					
					while (rs.next())	{
						
						if (rs.getString(1) != null && !rs.getString(1).equals(""))	{
							strDefaultDatabase = rs.getString(1);
						}
						
						if (rs.getString(2) != null && !rs.getString(2).equals(""))	{
							strDefaultSchema = rs.getString(2);
						}
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				logger.info("Default database:" + strDefaultDatabase);
				logger.info("Default schema:" + strDefaultSchema);
				
			} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
				
				logger.info("Getting default database and schema 2...");
				
				try	{
					
					rs = stmt.executeQuery("select CURRENT SERVER AS CURRENT_DATABASE, CURRENT SCHEMA AS CURRENT_SCHEMA from SYSIBM.SYSDUMMY1");
					
					while (rs.next())	{
						
						if (rs.getString(1) != null && !rs.getString(1).equals(""))	{
							strDefaultDatabase = rs.getString(1);
						}
						
						if (rs.getString(2) != null && !rs.getString(2).equals(""))	{
							strDefaultSchema = rs.getString(2);
						}
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				logger.info("Default database:" + strDefaultDatabase);
				logger.info("Default schema:" + strDefaultSchema);
				
				
			} else	{
				
				try	{
					strDefaultDatabase = connSQL.getCatalog();
				} catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex)	{
					strDefaultDatabase = "";
				}
				
				try	{
					strDefaultSchema = connSQL.getSchema();
				} catch (Exception | OutOfMemoryError | NoClassDefFoundError | AbstractMethodError ex)	{
					strDefaultSchema = "";
				}
				
			}
			
			if (rs != null)	{
				rs.close(); rs = null;
			}
			
			// Quando estiver na raiz
			if (strParentObject.equals("connectionName") || strParentObject.equals("") || strParentObject.equals("databases"))	{
				
				// Executa a query para retornar os objetos raiz
				if (mapConnectionTmp.get("tipo-conexao").equals("NETEZZA"))	{
					
					rs = stmt.executeQuery("select database table_cat from _v_database");
					
				} else if (mapConnectionTmp.get("tipo-conexao").equals("SAP-HANA"))	{
					
					rs = stmt.executeQuery("select DATABASE_NAME AS table_cat from \"SYS\".\"M_DATABASES\"");
					
				} else	{
					
					rs = dbMetadata.getCatalogs();
					
				}
				
				while (rs.next())	{
					
					try	{
						
						if (rs.getString("table_cat").equals("master") || rs.getString("table_cat").equals("model") || rs.getString("table_cat").equals("msdb") || rs.getString("table_cat").equals("tempdb"))	{
							continue;
						}
						
					} catch (SQLException ex)	{
						
						if (rs.getString("TABLE_CAT").equals("master") || rs.getString("TABLE_CAT").equals("model") || rs.getString("TABLE_CAT").equals("msdb") || rs.getString("TABLE_CAT").equals("tempdb"))	{
							continue;
						}
						
					}
					
					LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
					
					try	{
						lstObjectValuesTmp.put("title", strDefaultDatabase.equals(rs.getString("table_cat")) ? "<b>" + rs.getString("table_cat") + "</b>" : rs.getString("table_cat"));
					} catch (SQLException ex)	{
						lstObjectValuesTmp.put("title", strDefaultDatabase.equals(rs.getString("TABLE_CAT")) ? "<b>" + rs.getString("TABLE_CAT") + "</b>" : rs.getString("TABLE_CAT"));
					}
					
					try	{
						lstObjectValuesTmp.put("key", "databases." + rs.getString("table_cat"));
					} catch (SQLException ex)	{
						lstObjectValuesTmp.put("key", "databases." + rs.getString("TABLE_CAT"));
					}
					
					lstObjectValuesTmp.put("folder", true);
					lstObjectValuesTmp.put("lazy", true);
					
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
						
						LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
						
						// Adiciona a arvore de folder para tabelas
						
						LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Tables");
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".tables");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "View");
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".views");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Materialized View");
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".materialized_views");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Procedures");
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".procedures");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Packages");
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".packages");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesTmp.put("children", lstObjectChildrenTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
						
						// Adiciona a arvore de folder para schemas
						
						LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Schemas");
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".schemas");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesTmp.put("children", lstObjectChildrenTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SAP-HANA"))	{
						
						LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
						
						// Adiciona a arvore de folder para schemas
						
						LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Schemas");
						
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".schemas");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesTmp.put("children", lstObjectChildrenTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SNOWFLAKE"))	{
						
						LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
						
						// Adiciona a arvore de folder para schemas
						
						LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Schemas");
						
						try	{
							lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".schemas");
						} catch (SQLException ex)	{
							lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("TABLE_CAT") + ".schemas");
						}
						
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesTmp.put("children", lstObjectChildrenTmp);						
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
						
						LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
						
						// Adiciona a arvore de folder para schemas
						
						LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Schemas");
						
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_cat") + ".schemas");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesTmp.put("children", lstObjectChildrenTmp);						
						
					}
					
					lstObjectTmp.add(lstObjectValuesTmp);
					
				}
				
				// Ordena de forma alfabetica
				lstObjectTmp.sort((linkedhash1, linkedhash2) -> linkedhash1.get("key").toString().toLowerCase().compareToIgnoreCase(linkedhash2.get("key").toString().toLowerCase()));
				
			} else if (strParentObject.startsWith("databases") && (strParentObject.split("\\.").length == 2 || strParentObject.endsWith(".schemas")))	{	// Busca por objetos do banco
				
				// Pega o nome do database
				String strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				
				// Executa a query para retornar os schemas do banco
				if (mapConnectionTmp.get("tipo-conexao").equals("NETEZZA"))	{
					rs = stmt.executeQuery("select schema table_schem from " + strObjectDatabaseTmp + "._v_schema");
				} else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
					rs = stmt.executeQuery("SELECT A.USERNAME table_schem FROM SYS.ALL_USERS A WHERE EXISTS (SELECT 1 FROM SYS.ALL_OBJECTS B WHERE A.USERNAME = B.OWNER AND ROWNUM = 1) GROUP BY A.USERNAME");
				} else if (mapConnectionTmp.get("tipo-conexao").equals("SAP-HANA"))	{
					rs = stmt.executeQuery("SELECT SCHEMA_NAME as \"table_schem\" FROM SYS.SCHEMAS WHERE SCHEMA_NAME NOT LIKE '_SYS_%' AND SCHEMA_NAME NOT LIKE 'SAP_XS%' AND SCHEMA_NAME NOT IN ('SYS','HANA_XS_BASE')\r\n" + 
							"UNION ALL \r\n" + 
							"SELECT 'PUBLIC' as \"table_schem\" FROM DUMMY\r\n" + 
							"ORDER BY 1");
				} else if (mapConnectionTmp.get("tipo-conexao").equals("SNOWFLAKE"))	{
					rs = stmt.executeQuery("SELECT SCHEMA_NAME as \"table_schem\" FROM " + strObjectDatabaseTmp + ".INFORMATION_SCHEMA.schemata WHERE SCHEMA_NAME NOT IN ('pg_catalog','LS_INFORMATION_SCHEMA')\r\n" + 
							"ORDER BY 1");
				} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
					rs = stmt.executeQuery("SELECT TABSCHEMA table_schem FROM SYSCAT.TABLES t GROUP BY TABSCHEMA ORDER BY 1");
				} else	{
					rs = dbMetadata.getSchemas(strObjectDatabaseTmp, null);
				}
				
				while (rs.next())	{
					
					if (rs.getString("table_schem").equals("information_schema") || rs.getString("table_schem").equals("pg_catalog") || rs.getString("table_schem").equals("db_accessadmin") || rs.getString("table_schem").equals("db_backupoperator") || rs.getString("table_schem").equals("db_datareader") || rs.getString("table_schem").equals("db_datawriter") || rs.getString("table_schem").equals("db_ddladmin") || rs.getString("table_schem").equals("db_denydatareader") || rs.getString("table_schem").equals("db_denydatawriter") || rs.getString("table_schem").equals("db_owner") || rs.getString("table_schem").equals("db_securityadmin") || rs.getString("table_schem").equals("guest") || rs.getString("table_schem").toLowerCase().equals("information_schema") || rs.getString("table_schem").toLowerCase().equals("sys"))	{
						continue;
					}
					
					String strPrefixObjectTmp = "databases." + strObjectDatabaseTmp + ".";
					
					LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
					
					LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
					
					lstObjectValuesTmp.put("title", strDefaultSchema.equals(rs.getString("table_schem")) ? "<b>" + rs.getString("table_schem") + "</b>" : rs.getString("table_schem"));
					lstObjectValuesTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem"));
					lstObjectValuesTmp.put("folder", true);
					
					// Adiciona a arvore de folder para tabelas
					
					LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
					
					lstObjectValuesDatabaseChildrenTmp.put("title", "Tables");
					lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem") + ".tables");
					lstObjectValuesDatabaseChildrenTmp.put("folder", true);
					lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
					
					lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
					
					lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
					
					lstObjectValuesDatabaseChildrenTmp.put("title", "View");
					lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem") + ".views");
					lstObjectValuesDatabaseChildrenTmp.put("folder", true);
					lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
					
					lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
					
					lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
					
					lstObjectValuesDatabaseChildrenTmp.put("title", "Materialized View");
					lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem") + ".materialized_views");
					lstObjectValuesDatabaseChildrenTmp.put("folder", true);
					lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
					
					lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
					
					// Para SQL Server, adiciona uma arvore para as procedures
					if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Procedures");
						lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem") + ".procedures");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Functions");
						lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem") + ".functions");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL"))	{
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Procedures");
						lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem") + ".procedures");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Functions");
						lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + "schemas." + rs.getString("table_schem") + ".functions");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
					}
					
					lstObjectValuesTmp.put("children", lstObjectChildrenTmp);
					
					lstObjectTmp.add(lstObjectValuesTmp);
					
				}
				
				// Ordena de forma alfabetica
				lstObjectTmp.sort((linkedhash1, linkedhash2) -> 1* linkedhash1.get("key").toString().toLowerCase().compareTo(linkedhash2.get("key").toString().toLowerCase()));
				
				rs.close(); rs = null;
				
			} else if (strParentObject.equals("schemas"))	{	// Busca por objetos do banco
				
				// Executa a query para retornar os schemas
				if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
					rs = stmt.executeQuery("SELECT A.USERNAME table_schem FROM SYS.ALL_USERS A WHERE EXISTS (SELECT 1 FROM SYS.ALL_OBJECTS B WHERE A.USERNAME = B.OWNER AND ROWNUM = 1) GROUP BY A.USERNAME");
				} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
					rs = stmt.executeQuery("SELECT RTRIM(LTRIM(TABSCHEMA)) table_schem FROM SYSCAT.TABLES t GROUP BY TABSCHEMA ORDER BY 1");
				} else	{
					rs = dbMetadata.getSchemas(null, null);
				}
				
				while (rs.next())	{
					
					if (rs.getString("table_schem").equals("information_schema") || rs.getString("table_schem").equals("pg_catalog") || rs.getString("table_schem").equals("master") || rs.getString("table_schem").equals("model") || rs.getString("table_schem").equals("msdb") || rs.getString("table_schem").equals("tempdb"))	{
						continue;
					}
					
					LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
					
					LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
					
					lstObjectValuesTmp.put("title", strDefaultSchema.equals(rs.getString("table_schem")) ? "<b>" + rs.getString("table_schem") + "</b>" : rs.getString("table_schem"));
					lstObjectValuesTmp.put("key", "schemas." + rs.getString("table_schem"));
					lstObjectValuesTmp.put("folder", true);
					
					// Adiciona a arvore de folder para tabelas
					
					LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
					
					lstObjectValuesDatabaseChildrenTmp.put("title", "Tables");
					lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".tables");
					lstObjectValuesDatabaseChildrenTmp.put("folder", true);
					lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
					
					lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
					
					lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
					
					lstObjectValuesDatabaseChildrenTmp.put("title", "View");
					lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".views");
					lstObjectValuesDatabaseChildrenTmp.put("folder", true);
					lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
					
					lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
					
					lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
					
					lstObjectValuesDatabaseChildrenTmp.put("title", "Materialized View");
					lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".materialized_views");
					lstObjectValuesDatabaseChildrenTmp.put("folder", true);
					lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
					
					lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
					
					// Para SQL Server, adiciona uma arvore para as procedures
					if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Procedures");
						lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".procedures");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Packages");
						lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".packages");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Functions");
						lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".functions");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Procedures");
						lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".procedures");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Packages");
						lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".packages");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Functions");
						lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".functions");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA"))	{
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Procedures");
						lstObjectValuesDatabaseChildrenTmp.put("key", "databases." + rs.getString("table_schem") + ".procedures");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Functions");
						lstObjectValuesDatabaseChildrenTmp.put("key", "schemas." + rs.getString("table_schem") + ".functions");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
					}
					
					lstObjectValuesTmp.put("children", lstObjectChildrenTmp);
					
					lstObjectTmp.add(lstObjectValuesTmp);
					
				}
				
				// Ordena de forma alfabetica
				lstObjectTmp.sort((linkedhash1, linkedhash2) -> linkedhash1.get("key").toString().toLowerCase().compareToIgnoreCase(linkedhash2.get("key").toString().toLowerCase()));
				
				rs.close(); rs = null;
				
				if (stmt != null && !stmt.isClosed())	{
					stmt.close(); stmt = null;
				}
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.endsWith(".tables") || strParentObject.endsWith(".views") || strParentObject.endsWith(".materialized_views")))	{	// Busca por objetos de tabela
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnTable = strParentObject.endsWith(".tables");
				boolean blnMaterializedView = strParentObject.endsWith(".materialized_views");
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
				}
				
				try	{
					
					// Executa a query para retornar as tabelas e views
					try	{
						
						if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE") && blnMaterializedView)	{
							
							rs = stmt.executeQuery("SELECT OWNER table_schem, MVIEW_NAME table_name FROM sys.all_mviews WHERE OWNER = '" + strObjectSchemaTmp + "'");
							
						} else if (mapConnectionTmp.get("tipo-conexao").equals("SNOWFLAKE"))	{
							
							rs = stmt.executeQuery("SELECT TABLE_SCHEMA \"table_schem\", TABLE_NAME \"table_name\" FROM " + strObjectDatabaseTmp + ".INFORMATION_SCHEMA." + (blnTable ? "TABLES" : "VIEWS") + " WHERE TABLE_SCHEMA = '" + strObjectSchemaTmp + "'");
							
						} else	{
							
							rs = dbMetadata.getTables(strObjectDatabaseTmp, strObjectSchemaTmp, null, new String[]{blnTable ? "TABLE" : (blnMaterializedView ? "MATERIALIZED VIEW" : "VIEW")});
							
						}
						
					} catch (Exception ex)	{
						
						logger.error("Error - " + ex.toString());
						
						if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
							
							rs = stmt.executeQuery("SELECT OWNER table_schem, table_name FROM SYS.ALL_TABLES WHERE OWNER = '" + strObjectSchemaTmp + "'");
							
						} else	{
							
							if (!mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY"))	{
								throw ex;
							}
							
							if (rs != null)	{
								rs.close(); rs = null;
							}
							
							rs = stmt.executeQuery("SELECT table_schema table_schem, table_name FROM " + (blnDatabase ? strObjectDatabaseTmp + "." : "") + (blnSchema ? strObjectSchemaTmp + "." : "") + "INFORMATION_SCHEMA.TABLES WHERE TABLE_CATALOG = '" + (blnDatabase ? strObjectDatabaseTmp : "") + "' AND table_schema = '" + (blnSchema ? strObjectSchemaTmp : "") + "' AND TABLE_TYPE = '" + (blnTable ? "TABLE" : (blnMaterializedView ? "MATERIALIZED VIEW" : "VIEW")) + "'");
							
						}
						
					}
					
					String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "");
					
					while (rs.next())	{
						
						LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
						
						LinkedList<LinkedHashMap<String,Object>> lstObjectChildrenTmp = new LinkedList<LinkedHashMap<String, Object>>();
						
						lstObjectValuesTmp.put("title", rs.getString("table_name"));
						lstObjectValuesTmp.put("key", strPrefixObjectTmp + (blnTable ? "tables" : (blnMaterializedView ? "materialized_views" : "views")) + "." + rs.getString("table_name"));
						lstObjectValuesTmp.put("folder", true);
						
						// Adiciona a arvore de folder para colunas
						
						LinkedHashMap<String,Object> lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesDatabaseChildrenTmp.put("title", "Columns");
						lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + (blnTable ? "tables" : (blnMaterializedView ? "materialized_views" : "views")) + "." + rs.getString("table_name") + ".columns");
						lstObjectValuesDatabaseChildrenTmp.put("folder", true);
						lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
						
						lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						
						if (blnTable)	{
							
							lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
							
							lstObjectValuesDatabaseChildrenTmp.put("title", "Constraints");
							lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + (blnTable ? "tables" : (blnMaterializedView ? "materialized_views" : "views")) + "." + rs.getString("table_name") + ".primary_foreign_key");
							lstObjectValuesDatabaseChildrenTmp.put("folder", true);
							lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
							
							lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);	
							
							lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
							
							lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
						
							lstObjectValuesDatabaseChildrenTmp.put("title", "Triggers");
							lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + (blnTable ? "tables" : (blnMaterializedView ? "materialized_views" : "views")) + "." + rs.getString("table_name") + ".triggers");
							lstObjectValuesDatabaseChildrenTmp.put("folder", true);
							lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
							
							lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
							
							lstObjectValuesDatabaseChildrenTmp = new LinkedHashMap<String, Object>();
							
							lstObjectValuesDatabaseChildrenTmp.put("title", "Indexes");
							lstObjectValuesDatabaseChildrenTmp.put("key", strPrefixObjectTmp + (blnTable ? "tables" : (blnMaterializedView ? "materialized_views" : "views")) + "." + rs.getString("table_name") + ".indexes");
							lstObjectValuesDatabaseChildrenTmp.put("folder", true);
							lstObjectValuesDatabaseChildrenTmp.put("lazy", true);
							
							lstObjectChildrenTmp.add(lstObjectValuesDatabaseChildrenTmp);
						}
						
						lstObjectValuesTmp.put("children", lstObjectChildrenTmp);
						
						lstObjectTmp.add(lstObjectValuesTmp);
						
					}
					
					// Ordena de forma alfabetica
					lstObjectTmp.sort((linkedhash1, linkedhash2) -> 1* linkedhash1.get("title").toString().toLowerCase().compareTo(linkedhash2.get("title").toString().toLowerCase()));
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.endsWith(".procedures") || strParentObject.endsWith(".packages") || strParentObject.endsWith(".functions")))	{	// Busca por procedures, packages e funcoes
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnProcedure = strParentObject.endsWith(".procedures");
				boolean blnFunction = strParentObject.endsWith(".functions");
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
				}
				
				try	{
					
					// Executa a query para retornar as procedures
					try	{
						
						if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
							
							rs = stmt.executeQuery("SELECT OWNER table_schem, OBJECT_NAME procedure_name, OBJECT_TYPE PROCEDURE_TYPE, STATUS FROM sys.all_objects WHERE OWNER = '" + strObjectSchemaTmp + "' AND OBJECT_TYPE IN (" + (blnProcedure ? "'PROCEDURE'" : (blnFunction ? "'FUNCTION'" : "'PACKAGE'")) + ") ");
							
						} else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA"))	{
							
							rs = stmt.executeQuery("SELECT DATABASENAME table_schem, TABLENAME procedure_name, TABLEKIND PROCEDURE_TYPE  FROM dbc.TablesV WHERE TableKind IN (" + (blnProcedure ? "'P'" : (blnFunction ? "'F'" : "'P'")) + ") AND DataBaseName = '" + strObjectSchemaTmp + "'");
							
						} else if (!mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") && !mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL"))	{
							
							rs = dbMetadata.getProcedures(strObjectDatabaseTmp, strObjectSchemaTmp, null);
							
						} else	{
							
							rs = stmt.executeQuery("SELECT n.nspname AS table_schem\r\n" + 
									"     , p.proname AS procedure_name\r\n" + 
									"     , p.prokind as PROCEDURE_TYPE\r\n" + 
									"\t\t, u.usename as table_catalog \r\n" + 
									"FROM   pg_proc p \r\n" + 
									"JOIN   pg_namespace n ON n.oid = p.pronamespace \r\n" + 
									"JOIN   pg_catalog.pg_user u on p.proowner = u.usesysid \r\n" + 
									"WHERE  u.usename = '" + strObjectDatabaseTmp + "' and n.nspname = '" + strObjectSchemaTmp + "' and p.prokind in (" + (blnProcedure ? "'p'" : (blnFunction ? "'f'" : "'p'")) + ")");
							
						}
						
					} catch (Exception ex)	{
						
						logger.error("Error - " + ex.toString());
						
						if (!mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
							throw ex;
						}
						
						rs = dbMetadata.getProcedures(strObjectDatabaseTmp, strObjectSchemaTmp, null);
						
					}
					
					String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "");
					
					while (rs.next())	{
						
						String strProcedureName = rs.getString("procedure_name");
						
						if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
							
							if (blnFunction && !strProcedureName.endsWith(";0") || (blnProcedure && !strProcedureName.endsWith(";1")))	{
								continue;
							} else	{
								strProcedureName = strProcedureName.substring(0, strProcedureName.length() - 2);
							}
							
						} else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
							
							if (rs.getString("status").equals("INVALID"))	{
								strProcedureName = strProcedureName + " (invalid)";
							}
							
						}
						
						LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesTmp.put("title", strProcedureName);
						lstObjectValuesTmp.put("key", strPrefixObjectTmp + (blnProcedure ? "procedures" : (blnFunction ? "functions" : "packages")) + "." + strProcedureName.replace(" (invalid)", ""));
						lstObjectValuesTmp.put("procedure_type", rs.getString("procedure_type"));
						lstObjectValuesTmp.put("folder", false);
						
						lstObjectTmp.add(lstObjectValuesTmp);
						
					}
					
					// Ordena de forma alfabetica
					lstObjectTmp.sort((linkedhash1, linkedhash2) -> 1* linkedhash1.get("title").toString().toLowerCase().compareTo(linkedhash2.get("title").toString().toLowerCase()));
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.indexOf(".tables.") > -1 || strParentObject.indexOf(".views.") > -1 || strParentObject.indexOf(".materialized_views.") > -1) && strParentObject.endsWith(".columns"))	{	// Busca por colunas de tabelas e views
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnTable = strParentObject.indexOf(".tables.") > -1;
				boolean blnMaterializedView = strParentObject.indexOf(".materialized_views.") > -1;
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null, strObjectTableNameTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".columns")[0];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".columns")[0];
				} else if (blnDatabase && !blnSchema)	{
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".columns")[0];
				}
				
				LinkedHashMap<String,LinkedHashMap<String,String>> mapTabPrimaryKey = new LinkedHashMap<String,LinkedHashMap<String,String>>();
				
				// Busca as PKs
				rs = null;
				
				try	{
					
					if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
						rs = stmt.executeQuery("SELECT A.CONSTNAME PK_NAME, B.COLNAME COLUMN_NAME, B.COLSEQ KEY_SEQ FROM SYSCAT.TABCONST A \r\n" + 
								"INNER JOIN SYSCAT.KEYCOLUSE B ON A.TABSCHEMA = B.TABSCHEMA AND A.TABNAME = B.TABNAME AND A.CONSTNAME = B.CONSTNAME\r\n" + 
								"WHERE A.TABSCHEMA = '" + strObjectSchemaTmp + "' AND A.TABNAME = '" + strObjectTableNameTmp + "' AND A.TYPE = 'P'");
					} else	{
						rs = dbMetadata.getPrimaryKeys(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp);
					}
					
					while (rs.next())	{
						
						LinkedHashMap<String,String> mapTabPrimaryKeyTmp = new LinkedHashMap<String,String>();
						
						try	{
							mapTabPrimaryKeyTmp.put("primary_key_sequence", rs.getString("KEY_SEQ"));
						} catch (Exception ex2)	{
							mapTabPrimaryKeyTmp.put("primary_key_sequence", Integer.valueOf(rs.getInt("KEY_SEQ")).toString());
						}
						mapTabPrimaryKeyTmp.put("primary_key_name", rs.getString("PK_NAME"));
						
						mapTabPrimaryKey.put(rs.getString("COLUMN_NAME"), mapTabPrimaryKeyTmp);
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					
					logger.error("Error - " + ex.toString());
					
				} finally	{
					
					if (rs != null)	{
						rs.close(); rs = null;
					}
					
				}
				
				// Executa a query para retornar as colunas
				try	{
					
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
						
						try	{
							rs = stmt.executeQuery("select table_catalog as table_cat, table_schema as table_schem, table_name, column_name, ordinal_position, column_default as column_def, data_type, column_type as type_name, character_maximum_length column_size, numeric_scale decimal_digits, is_nullable , character_octet_length char_octet_length, case when extra = 'auto_increment' then \"YES\" else \"NO\" end is_autoincrement, case when is_generated = \"NEVER\" then \"NO\" else \"YES\" end is_generatedcolumn, column_key, extra, generation_expression, column_comment as remarks from information_schema.columns where table_schema = '" + strObjectDatabaseTmp + "' and table_name = '" + strObjectTableNameTmp + "' ORDER BY 1,2,3,5");
						} catch (Exception ex)	{
							rs = stmt.executeQuery("select table_catalog as table_cat, table_schema as table_schem, table_name, column_name, ordinal_position, column_default as column_def, data_type, column_type as type_name, character_maximum_length column_size, numeric_scale decimal_digits, is_nullable , character_octet_length char_octet_length, case when extra = 'auto_increment' then \"YES\" else \"NO\" end is_autoincrement, \"NO\" is_generatedcolumn, column_key, extra, \"\" generation_expression, column_comment as remarks from information_schema.columns where table_schema = '" + strObjectDatabaseTmp + "' and table_name = '" + strObjectTableNameTmp + "' ORDER BY 1,2,3,5");
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY"))	{
						
						rs = stmt.executeQuery("SELECT a.table_catalog as table_cat, a.table_schema as table_schem, a.table_name, a.column_name, a.ordinal_position, a.column_default as column_def, a.data_type, a.data_type as type_name ,null column_size, null decimal_digits, a.is_nullable, null char_octet_length, null is_autoincrement, 'NO' is_generatedcolumn , CASE WHEN pk.COLUMN_NAME IS NOT NULL THEN 'PRI' ELSE '' END column_key\r\n" + 
								", '' extra, a.collation_name, '' generation_expression, '' remarks FROM " + 
								(blnDatabase ? strObjectDatabaseTmp + "." : "") + 
								(blnSchema ? strObjectSchemaTmp + "." : "") + "INFORMATION_SCHEMA.COLUMNS a " + 
								"LEFT JOIN (\r\n" + 
								"            SELECT ku.TABLE_CATALOG,ku.TABLE_SCHEMA,ku.TABLE_NAME,ku.COLUMN_NAME\r\n" + 
								"            FROM " + (blnDatabase ? strObjectDatabaseTmp + "." : "") + 
								(blnSchema ? strObjectSchemaTmp + "." : "") + "INFORMATION_SCHEMA.TABLE_CONSTRAINTS AS tc\r\n" + 
								"            INNER JOIN " + (blnDatabase ? strObjectDatabaseTmp + "." : "") + 
								(blnSchema ? strObjectSchemaTmp + "." : "") + "INFORMATION_SCHEMA.KEY_COLUMN_USAGE AS ku\r\n" + 
								"                ON tc.CONSTRAINT_TYPE = 'PRIMARY KEY' \r\n" + 
								"                AND tc.CONSTRAINT_NAME = ku.CONSTRAINT_NAME\r\n" + 
								"         )   pk \r\n" + 
								"ON A.TABLE_CATALOG = PK.TABLE_CATALOG AND A.TABLE_SCHEMA = PK.TABLE_SCHEMA AND A.TABLE_NAME = PK.TABLE_NAME AND A.COLUMN_NAME = pk.COLUMN_NAME \r\n" + 
								"WHERE a.TABLE_CATALOG = '" + (blnDatabase ? strObjectDatabaseTmp : "") + "' AND a.table_schema = '" + (blnSchema ? strObjectSchemaTmp : "") + "' AND a.TABLE_NAME = '" + strObjectTableNameTmp + "'");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
						
						rs = stmt.executeQuery("SELECT CURRENT SERVER AS table_cat, a.TABSCHEMA AS table_schema, a.TABNAME AS table_name, a.COLNAME AS column_name, a.COLNO AS ordinal_position, A.DEFAULT column_def, A.TYPENAME AS data_type, A.TYPENAME AS type_name, A.LENGTH column_size, A.SCALE decimal_digits, A.NULLS is_nullable\r\n" + 
								"\t   , A.LENGTH char_octet_length, CASE WHEN A.IDENTITY = 'Y' THEN 'YES' ELSE 'NO' END is_autoincrement, case when a.GENERATED <> '' THEN 'YES' ELSE 'NO' end is_generatedcolumn, CASE WHEN B.TYPE = 'P' THEN 'PRI' ELSE '' END column_key, '' EXTRA, '' generation_expression, A.REMARKS \r\n" + 
								"FROM SYSCAT.COLUMNS A\r\n" + 
								"LEFT OUTER JOIN SYSCAT.TABCONST B ON A.TABSCHEMA = B.TABSCHEMA AND A.TABNAME = B.TABNAME AND A.COLNAME = B.CONSTNAME\r\n" + 
								"LEFT OUTER JOIN SYSCAT.KEYCOLUSE C ON B.TABSCHEMA = C.TABSCHEMA AND B.TABNAME = C.TABNAME AND B.CONSTNAME = B.CONSTNAME\r\n" + 
								"WHERE A.TABSCHEMA = '" + (blnSchema ? strObjectSchemaTmp : "") + "' AND A.TABNAME = '" + strObjectTableNameTmp + "' ORDER BY a.COLNO");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						rs = stmt.executeQuery("select c.table_catalog as table_cat, c.table_schema as table_schem, c.table_name, c.column_name, c.ordinal_position, c.column_default as column_def\r\n" + 
								" , c.data_type, data_type as type_name, c.character_maximum_length column_size, c.numeric_scale decimal_digits, c.is_nullable \r\n" + 
								", c.character_octet_length char_octet_length\r\n" + 
								", CASE COLUMNPROPERTY (OBJECT_ID(c.table_name),c.column_name,'IsIdentity') WHEN 1 THEN 'YES' ELSE 'NO' END is_autoincrement\r\n" + 
								", 'NO' is_generatedcolumn\r\n" + 
								", CASE WHEN pk.COLUMN_NAME IS NOT NULL THEN 'PRI' ELSE '' END column_key\r\n" + 
								", '' extra, c.collation_name\r\n" + 
								", '' generation_expression\r\n" + 
								", '' as remarks \r\n" + 
								"from [" + strObjectDatabaseTmp + "].information_schema.columns c\r\n" + 
								"LEFT JOIN (\r\n" + 
								"            SELECT ku.TABLE_CATALOG,ku.TABLE_SCHEMA,ku.TABLE_NAME,ku.COLUMN_NAME\r\n" + 
								"            FROM [" + strObjectDatabaseTmp + "].INFORMATION_SCHEMA.TABLE_CONSTRAINTS AS tc\r\n" + 
								"            INNER JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE AS ku\r\n" + 
								"                ON tc.CONSTRAINT_TYPE = 'PRIMARY KEY' \r\n" + 
								"                AND tc.CONSTRAINT_NAME = ku.CONSTRAINT_NAME\r\n" + 
								"         )   pk \r\n" + 
								"ON  c.TABLE_CATALOG = pk.TABLE_CATALOG\r\n" + 
								"            AND c.TABLE_SCHEMA = pk.TABLE_SCHEMA\r\n" + 
								"            AND c.TABLE_NAME = pk.TABLE_NAME\r\n" + 
								"            AND c.COLUMN_NAME = pk.COLUMN_NAME\r\n" + 
								"where c.table_schema = '" + strObjectSchemaTmp + "' and c.table_name = '" + strObjectTableNameTmp.replace("'", "''") + "' ORDER BY 1,2,3,5");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL"))	{
						
						if (blnMaterializedView)	{
							
							rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
							
						} else	{
							
							rs = stmt.executeQuery("select c.table_catalog as table_cat, c.table_schema as table_schem, c.table_name, c.column_name, c.ordinal_position, c.column_default as column_def\r\n" + 
									" , c.data_type, data_type as type_name, c.character_maximum_length column_size, c.numeric_scale decimal_digits, c.is_nullable \r\n" + 
									", c.character_octet_length char_octet_length\r\n" + 
									", is_identity is_autoincrement\r\n" + 
									", 'NO' is_generatedcolumn\r\n" + 
									", CASE WHEN pk.COLUMN_NAME IS NOT NULL THEN 'PRI' ELSE '' END column_key\r\n" + 
									", '' extra, coalesce(c.collation_name,'default') collation_name\r\n" + 
									", '' generation_expression\r\n" + 
									", pg_catalog.col_description(format('%s.%s',c.table_schema,c.table_name)::regclass::oid,c.ordinal_position) as remarks \r\n" + 
									"from " + strObjectDatabaseTmp + ".information_schema.columns c\r\n" + 
									"LEFT JOIN (\r\n" + 
									"            SELECT ku.TABLE_CATALOG,ku.TABLE_SCHEMA,ku.TABLE_NAME,ku.COLUMN_NAME\r\n" + 
									"            FROM " + strObjectDatabaseTmp + ".INFORMATION_SCHEMA.TABLE_CONSTRAINTS AS tc\r\n" + 
									"            INNER JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE AS ku\r\n" + 
									"                ON tc.CONSTRAINT_TYPE = 'PRIMARY KEY' \r\n" + 
									"                AND tc.CONSTRAINT_NAME = ku.CONSTRAINT_NAME\r\n" + 
									"         )   pk \r\n" + 
									"ON  c.TABLE_CATALOG = pk.TABLE_CATALOG\r\n" + 
									"            AND c.TABLE_SCHEMA = pk.TABLE_SCHEMA\r\n" + 
									"            AND c.TABLE_NAME = pk.TABLE_NAME\r\n" + 
									"            AND c.COLUMN_NAME = pk.COLUMN_NAME\r\n" + 
									"where c.table_schema = '" + strObjectSchemaTmp + "' and c.table_name = '" + strObjectTableNameTmp + "' ORDER BY 1,2,3,5");
							
						}
						
					} else	{
						
						rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
						
					}
					
					String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "") + (blnTable ? "tables." + strObjectTableNameTmp + "." : "views." + strObjectTableNameTmp + ".");
					
					while (rs.next())	{
						
						LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
						
						String strDataTypeTmp = "";
						
						try	{
							strDataTypeTmp = rs.getString("type_name");
						} catch (SQLException ex)	{
							strDataTypeTmp = rs.getString("TYPE_NAME");
						}
						
						String strDataTypeOrigTmp = "";
						
						try	{
							strDataTypeOrigTmp = rs.getString("data_type");
						} catch (SQLException ex)	{
							strDataTypeOrigTmp = rs.getString("DATA_TYPE");
						}
						
						int intDataTypeOrigTmp = 0;
						
						try	{
							if (strDataTypeOrigTmp.chars().allMatch(Character::isDigit)) {
								intDataTypeOrigTmp = rs.getInt("data_type");
							}
						} catch (SQLException ex)	{
							intDataTypeOrigTmp = rs.getInt("DATA_TYPE");
						}
						
						String strColumnSizeTmp = "";
						
						try	{
							strColumnSizeTmp = rs.getString("column_size");
						} catch (SQLException ex)	{
							strColumnSizeTmp = rs.getString("COLUMN_SIZE");
						}
						
						long longColumnSizeTmp = 0L;
						
						try	{
							longColumnSizeTmp = rs.getLong("column_size");
						} catch (SQLException ex)	{
							longColumnSizeTmp = rs.getLong("COLUMN_SIZE");
						}
						
						String strDecimalDigitsTmp = "";
						
						try	{
							strDecimalDigitsTmp = rs.getString("decimal_digits");
						} catch (SQLException ex)	{
							strDecimalDigitsTmp = rs.getString("DECIMAL_DIGITS");
						}
						
						int intDecimalDigitsTmp = 0;
						
						try	{
							intDecimalDigitsTmp = rs.getInt("decimal_digits");
						} catch (SQLException ex)	{
							intDecimalDigitsTmp = rs.getInt("DECIMAL_DIGITS");
						}
						
						String strColumnNameTmp = "";
						
						try	{
							strColumnNameTmp = rs.getString("column_name");
						} catch (SQLException ex)	{
							strColumnNameTmp = rs.getString("COLUMN_NAME");
						}
						
						String strOrdinalPositionTmp = "";
						
						try	{
							strOrdinalPositionTmp = rs.getString("ordinal_position");
						} catch (SQLException ex)	{
							strOrdinalPositionTmp = rs.getString("ORDINAL_POSITION");
						}
						
						int intOrdinalPositionTmp = 0;
						
						try	{
							intOrdinalPositionTmp = rs.getInt("ordinal_position");
						} catch (SQLException ex)	{
							intOrdinalPositionTmp = rs.getInt("ORDINAL_POSITION");
						}
						
						String strColumnDefTmp = "";
						
						try	{
							strColumnDefTmp = rs.getString("column_def");
						} catch (SQLException ex)	{
							strColumnDefTmp = rs.getString("COLUMN_DEF");
						}
						
						String strIsNullableTmp = "";
						
						try	{
							strIsNullableTmp = rs.getString("is_nullable");
						} catch (SQLException ex)	{
							strIsNullableTmp = rs.getString("IS_NULLABLE");
						}
						
						String strCharOctetLengthTmp = "";
						
						try	{
							strCharOctetLengthTmp = rs.getString("char_octet_length");
						} catch (SQLException ex)	{
							strCharOctetLengthTmp = rs.getString("CHAR_OCTET_LENGTH");
						}
						
						int intCharOctetLengthTmp = 0;
						
						try	{
							intCharOctetLengthTmp = rs.getInt("char_octet_length");
						} catch (SQLException ex)	{
							intCharOctetLengthTmp = rs.getInt("CHAR_OCTET_LENGTH");
						}
						
						String strIsAutoIncrementTmp = "";
						
						try	{
							strIsAutoIncrementTmp = rs.getString("is_autoincrement");
						} catch (SQLException ex)	{
							strIsAutoIncrementTmp = rs.getString("IS_AUTOINCREMENT");
						}
						
						String strRemarksTmp = "";
						
						try	{
							strRemarksTmp = rs.getString("remarks");
						} catch (SQLException ex)	{
							strRemarksTmp = rs.getString("REMARKS");
						}
						
						if (strDataTypeTmp.toLowerCase().equals("serial"))	{
							
							try	{
								strDataTypeTmp = strDataTypeTmp + rs.getString("data_type");
							} catch (SQLException ex)	{
								strDataTypeTmp = rs.getString("DATA_TYPE");
							}
							
						} else if (strDataTypeTmp.toLowerCase().equals("int identity"))	{
							
							strDataTypeTmp = strDataTypeTmp.replace(" identity", "");
							
						} else if (strDataTypeTmp.toLowerCase().equals("timestamp(6)"))	{
							
							strDataTypeTmp = strDataTypeTmp.replace("(6)", "");
							
						} else if (strColumnSizeTmp != null && (strDataTypeTmp.toLowerCase().equals("varchar") || strDataTypeTmp.toLowerCase().equals("varchar2") || strDataTypeTmp.toLowerCase().equals("nvarchar") || strDataTypeTmp.toLowerCase().equals("nvarchar2") || strDataTypeTmp.toLowerCase().equals("char") || strDataTypeTmp.toLowerCase().equals("nchar") || strDataTypeTmp.toLowerCase().equals("character") || (mapConnectionTmp.get("tipo-conexao").equals("SNOWFLAKE") && strDataTypeTmp.toLowerCase().equals("text")) || (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY") && strDataTypeTmp.toLowerCase().equals("string"))))	{
							
							strDataTypeTmp = strDataTypeTmp + "(" + strColumnSizeTmp +")";
							
						} else if (strColumnSizeTmp != null && longColumnSizeTmp > 0 && (strDataTypeTmp.toLowerCase().equals("number") || strDataTypeTmp.toLowerCase().equals("decimal")))	{
							
							strDataTypeTmp = strDataTypeTmp + "(" + strColumnSizeTmp + "," + strDecimalDigitsTmp + ")";
							
						}
						
						lstObjectValuesTmp.put("title", strColumnNameTmp + " [" + strDataTypeTmp + "]");
						lstObjectValuesTmp.put("key", strPrefixObjectTmp + "columns." + strColumnNameTmp);
						lstObjectValuesTmp.put("column_name", strColumnNameTmp);
						
						try	{
							lstObjectValuesTmp.put("ordinal_position", strOrdinalPositionTmp);
						} catch (Exception ex2)	{
							lstObjectValuesTmp.put("ordinal_position", Integer.valueOf(intOrdinalPositionTmp).toString());
						}
						
						lstObjectValuesTmp.put("column_def", strColumnDefTmp);
						
						lstObjectValuesTmp.put("is_nullable", strIsNullableTmp);
						
						try	{
							lstObjectValuesTmp.put("data_type", strDataTypeOrigTmp);
						} catch (Exception ex2)	{
							lstObjectValuesTmp.put("data_type", Integer.valueOf(intDataTypeOrigTmp).toString());
						}
						
						lstObjectValuesTmp.put("type_name", strDataTypeTmp.startsWith("(") ? strDataTypeTmp.subSequence(1, strDataTypeTmp.length() - 1) : strDataTypeTmp);
						
						lstObjectValuesTmp.put("column_size", strColumnSizeTmp);
						
						try	{
							lstObjectValuesTmp.put("decimal_digits", strDecimalDigitsTmp);
						} catch (Exception ex2)	{
							lstObjectValuesTmp.put("decimal_digits", Integer.valueOf(intDecimalDigitsTmp).toString());
						}
						
						try	{
							lstObjectValuesTmp.put("character_octet_length", strCharOctetLengthTmp);
						} catch (Exception ex2)	{
							lstObjectValuesTmp.put("character_octet_length", Integer.valueOf(intCharOctetLengthTmp).toString());
						}
						
						if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA"))	{
							
							lstObjectValuesTmp.put("is_autoincrement", "");
							lstObjectValuesTmp.put("extra", "");
							
						} else	{
							
							lstObjectValuesTmp.put("is_autoincrement", strIsAutoIncrementTmp);
							
							if (strIsAutoIncrementTmp != null && strIsAutoIncrementTmp.equals("YES"))	{
								lstObjectValuesTmp.put("extra", "auto_increment");
							} else	{
								lstObjectValuesTmp.put("extra", "");
							}
							
						}
						
						if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB") || mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
							lstObjectValuesTmp.put("is_generatedcolumn", rs.getString("is_generatedcolumn"));
						} else	{
							lstObjectValuesTmp.put("is_generatedcolumn", "");
						}
						lstObjectValuesTmp.put("column_comment", strRemarksTmp);
						
						
						// Verifica se a coluna e pk
						if (mapTabPrimaryKey.containsKey(strColumnNameTmp))	{
							
							lstObjectValuesTmp.put("pk_fk", "PRI");
							
						} else	{
							
							try	{
								
								if (rs.getString("column_key") != null && rs.getString("column_key").equals("PRI"))	{
									lstObjectValuesTmp.put("pk_fk", "PRI");
								} else	{
									lstObjectValuesTmp.put("pk_fk", "");
								}
								
							} catch (Exception ex2)	{
								lstObjectValuesTmp.put("pk_fk", "");
							}
							
						}
						
						if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
							lstObjectValuesTmp.put("collation_name", rs.getString("collation_name"));
						} else	{
							lstObjectValuesTmp.put("collation_name", "");
						}
						lstObjectValuesTmp.put("expression", "");
						
						
						lstObjectValuesTmp.put("folder", false);
						
						lstObjectTmp.add(lstObjectValuesTmp);
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.indexOf(".tables.") > -1 || strParentObject.indexOf(".views.") > -1 || strParentObject.indexOf(".materialized_views.") > -1) && strParentObject.endsWith(".indexes"))	{	// Busca por indexes de tabelas e views
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnTable = strParentObject.indexOf(".tables.") > -1;
				boolean blnMaterializedView = strParentObject.indexOf(".materialized_views.") > -1;
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null, strObjectTableNameTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView? 20 : 7))).split(".indexes")[0];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView? 20 : 7))).split(".indexes")[0];
				} else if (blnDatabase && !blnSchema)	{
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".indexes")[0];
				}
				
				try	{
					
					boolean blnGeneric = false;
					
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
						
						try	{
							
							rs = stmt.executeQuery("select table_schema TABLE_SCHEM,\r\n" + 
									"\t   table_name,\r\n" + 
									"       index_name,\r\n" + 
									"       column_name,\r\n" + 
									"       NON_UNIQUE,\r\n" + 
									"       NULL INDEX_QUALIFIER,       \r\n" + 
									"       index_type TYPE,\r\n" + 
									"       seq_in_index ordinal_position,\r\n" + 
									"       `collation` asc_or_desc,\r\n" + 
									"       `CARDINALITY`,\r\n" + 
									"       NULL PAGES,\r\n" + 
									"       NULL FILTER_CONDITION\r\n" + 
									"from information_schema.statistics\r\n" + 
									"where table_schema = '" + strObjectDatabaseTmp + "' and table_name = '" + strObjectTableNameTmp + "' \r\n" + 
									"order by index_schema,index_name,ordinal_position");
							
						} catch (Exception ex)	{
							
							rs = dbMetadata.getIndexInfo(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, false, true);
							
							throw ex;
							
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
						
						rs = stmt.executeQuery("select ind.table_owner TABLE_SCHEM, \r\n" + 
								"\t   ind.table_name,\r\n" + 
								"       ind.index_name,\r\n" + 
								"       ind_col.column_name,\r\n" + 
								"       ind_col.column_position as ordinal_position,\r\n" + 
								"       ind.index_type \"TYPE\", \r\n" + 
								"       CASE WHEN ind.uniqueness = 'NONUNIQUE' THEN 1 ELSE 0 END NON_UNIQUE,\r\n" + 
								"       NULL INDEX_QUALIFIER,\r\n" + 
								"       ind_col.DESCEND ASC_OR_DESC,\r\n" + 
								"       NULL \"CARDINALITY\",\r\n" + 
								"       NULL \"PAGES\",\r\n" + 
								"       ind.TABLESPACE_NAME \"FILTER_CONDITION\"\r\n" + 
								"from sys.all_indexes ind\r\n" + 
								"join sys.all_ind_columns ind_col\r\n" + 
								"           on ind.owner = ind_col.index_owner\r\n" + 
								"           and ind.index_name = ind_col.index_name\r\n" + 
								"where ind.table_owner = '" + strObjectSchemaTmp + "'\r\n" + 
								"      AND ind.table_name = '" + strObjectTableNameTmp + "'\r\n" + 
								"order by ind.table_owner,\r\n" + 
								"         ind.table_name, ind.index_name, ordinal_position");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY"))	{
						
						rs = stmt.executeQuery("SELECT a.index_schema table_schem, a.table_name, b.index_column_name column_name, 1 ordinal_position, 'SEARCH' AS TYPE, 0 NON_UNIQUE, NULL INDEX_QUALIFIER, 'ASC' ASC_OR_DESC,  NULL AS CARDINALITY, NULL AS PAGES, NULL AS FILTER_CONDITION\r\n" + 
								"from `" + strDefaultDatabase + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.SEARCH_INDEXES` A \r\n" + 
								"LEFT OUTER JOIN `" + strDefaultDatabase + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.SEARCH_INDEX_COLUMNS` B ON A.INDEX_CATALOG = B.INDEX_CATALOG AND A.INDEX_SCHEMA = B.INDEX_SCHEMA AND A.TABLE_NAME = B.TABLE_NAME AND A.INDEX_NAME = B.INDEX_NAME " + 
								"WHERE a.INDEX_CATALOG = '"+ strDefaultDatabase +"' and A.INDEX_SCHEMA = '" + strObjectSchemaTmp + "' AND a.TABLE_NAME = '" + strObjectTableNameTmp + "'");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
						
						rs = stmt.executeQuery("select \r\n" + 
								"\ta.tabschema table_schem, a.tabname table_name, a.indname index_name, b.colname COLUMN_NAME, b.colseq ordinal_position, a.indextype TYPE, CASE WHEN a.uniquerule = 'U' THEN 1 ELSE 0 END NON_UNIQUE, CAST(NULL AS VARCHAR(10)) INDEX_QUALIFIER, CASE WHEN B.COLORDER = 'A' THEN 'ASC' ELSE 'DESC' END ASC_OR_DESC,  CAST(NULL AS VARCHAR(10)) AS CARDINALITY, CAST(NULL AS VARCHAR(10)) AS PAGES, CAST(NULL AS VARCHAR(10)) AS FILTER_CONDITION\r\n" + 
								"from syscat.indexes a \r\n" + 
								"left outer join syscat.INDEXCOLUSE b on a.indname = b.indname and a.indschema = b.indschema\r\n" + 
								"WHERE A.TABSCHEMA = '" + strObjectSchemaTmp + "' AND A.TABNAME = '" + strObjectTableNameTmp + "' ");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						rs = stmt.executeQuery("SELECT s.NAME TABLE_SCHEM\r\n" + 
								"\t, so.NAME AS TABLE_NAME\r\n" + 
								"    , i.NAME AS INDEX_NAME\r\n" + 
								"    , sc.name AS COLUMN_NAME\r\n" + 
								"    , I.IS_UNIQUE NON_UNIQUE\r\n" + 
								"    , NULL INDEX_QUALIFIER\r\n" + 
								"    , I.type_desc [TYPE]\r\n" + 
								"    , IC.KEY_ORDINAL ordinal_position\r\n" + 
								"    , CASE WHEN IC.is_descending_key = 0 THEN 'A' ELSE 'D'  END ASC_OR_DESC\r\n" + 
								"    , NULL [CARDINALITY]\r\n" + 
								"    , NULL [PAGES]\r\n" + 
								"    , CASE WHEN ic.is_included_column = 1 THEN 'INCLUDED' ELSE NULL END filter_condition    \r\n" + 
								"FROM [" + strObjectDatabaseTmp + "].sys.indexes AS i\r\n" + 
								"INNER JOIN [" + strObjectDatabaseTmp + "].sys.objects AS so ON so.object_id = i.object_id \r\n" + 
								"    AND so.is_ms_shipped = 0 -- Exclude objects created by internal component\r\n" + 
								"INNER JOIN [" + strObjectDatabaseTmp + "].sys.schemas AS s ON s.schema_id = so.schema_id\r\n" + 
								"INNER JOIN [" + strObjectDatabaseTmp + "].sys.columns AS sc ON sc.object_id = so.object_id\r\n" + 
								"INNER JOIN [" + strObjectDatabaseTmp + "].sys.index_columns AS ic ON ic.object_id = sc.object_id AND ic.column_id = sc.column_id AND ic.index_id = i.index_id\r\n" + 
								"WHERE so.type = 'U'\r\n" + 
								"    AND i.type <> 0 -- Exclude heaps\r\n" + 
								"    AND so.NAME <> 'sysdiagrams'      \r\n" + 
								"AND S.NAME = '" + strObjectSchemaTmp + "'\r\n" + 
								"AND SO.NAME = '" + strObjectTableNameTmp.replace("'", "''") + "'\r\n" + 
								"ORDER BY I.NAME, IC.KEY_ORDINAL");
						
					} else	{
						
						blnGeneric = true;
						rs = dbMetadata.getIndexInfo(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, false, true);
						
					}
					
					String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "") + (blnTable ? "tables." + strObjectTableNameTmp + "." : "views." + strObjectTableNameTmp + ".");
					
					while (rs.next())	{
						
						LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
						
						String strIndexType = "";
						
						if (blnGeneric)	{
							
							if (rs.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic)	{
								strIndexType = "STATISTICS";
							} else if (rs.getShort("TYPE") == DatabaseMetaData.tableIndexClustered)	{
								strIndexType = "CLUSTERED";
							} else if (rs.getShort("TYPE") == DatabaseMetaData.tableIndexHashed)	{
								strIndexType = "HASHED";
							} else	{
								strIndexType = "OTHER";
							}
							
						} else	{
							strIndexType = rs.getString("TYPE");
						}
						
						if (rs.getString("INDEX_NAME") != null)	{
							
							lstObjectValuesTmp.put("title", rs.getString("INDEX_NAME") == null ? "IDX_" + rs.getString("COLUMN_NAME") : rs.getString("INDEX_NAME"));
							lstObjectValuesTmp.put("key", strPrefixObjectTmp + "indexes." + (rs.getString("INDEX_NAME") == null ? "IDX_" + rs.getString("COLUMN_NAME") : rs.getString("INDEX_NAME")));
							lstObjectValuesTmp.put("column_name", rs.getString("COLUMN_NAME"));
							lstObjectValuesTmp.put("table_schema", rs.getString("TABLE_SCHEM"));
							lstObjectValuesTmp.put("table_name", rs.getString("TABLE_NAME"));
							lstObjectValuesTmp.put("non_unique", rs.getString("NON_UNIQUE"));
							lstObjectValuesTmp.put("index_qualifier", rs.getString("INDEX_QUALIFIER") == null ? "" : rs.getString("INDEX_QUALIFIER"));
							lstObjectValuesTmp.put("index_type", strIndexType);
							lstObjectValuesTmp.put("ordinal_position", rs.getString("ORDINAL_POSITION"));
							lstObjectValuesTmp.put("asc_or_desc", rs.getString("ASC_OR_DESC") == null ? "" : rs.getString("ASC_OR_DESC"));
							lstObjectValuesTmp.put("cardinality", rs.getString("CARDINALITY") == null ? "" : rs.getString("CARDINALITY"));
							lstObjectValuesTmp.put("pages", rs.getString("PAGES") == null ? "" : rs.getString("PAGES"));
							lstObjectValuesTmp.put("filter_condition", rs.getString("FILTER_CONDITION") == null ? "" : rs.getString("FILTER_CONDITION"));
							
							lstObjectTmp.add(lstObjectValuesTmp);
							
						}
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.indexOf(".tables.") > -1 || strParentObject.indexOf(".views.") > -1 || strParentObject.indexOf(".materialized_views.") > -1) && strParentObject.endsWith(".privileges"))	{	// Busca por Priviliges de tabelas e views
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnTable = strParentObject.indexOf(".tables.") > -1;
				boolean blnMaterializedView = strParentObject.indexOf(".materialized_views.") > -1;
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null, strObjectTableNameTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView? 20 : 7))).split(".privileges")[0];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView? 20 : 7))).split(".privileges")[0];
				} else if (blnDatabase && !blnSchema)	{
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".privileges")[0];
				}
				
				try	{
					
					rs = dbMetadata.getTablePrivileges(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp);
					
					String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "") + (blnTable ? "tables." + strObjectTableNameTmp + "." : "views." + strObjectTableNameTmp + ".");
					
					while (rs.next())	{
						
						LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesTmp.put("title", rs.getString("GRANTEE"));
						lstObjectValuesTmp.put("key", strPrefixObjectTmp + "privileges." + rs.getString("GRANTEE"));
						lstObjectValuesTmp.put("table_schema", rs.getString("TABLE_SCHEM"));
						lstObjectValuesTmp.put("table_name", rs.getString("TABLE_NAME"));
						lstObjectValuesTmp.put("grantor", rs.getString("GRANTOR"));
						lstObjectValuesTmp.put("privileges", rs.getString("PRIVILEGE"));
						lstObjectValuesTmp.put("is_grantable", rs.getString("IS_GRANTABLE"));
						
						lstObjectTmp.add(lstObjectValuesTmp);
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.indexOf(".tables.") > -1 || strParentObject.indexOf(".views.") > -1 || strParentObject.indexOf(".materialized_views.") > -1) && strParentObject.endsWith(".primary_foreign_key"))	{	// Busca por Constraints de tabelas e views
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnTable = strParentObject.indexOf(".tables.") > -1;
				boolean blnMaterializedView = strParentObject.indexOf(".materialized_views.") > -1;
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null, strObjectTableNameTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView? 20 : 7))).split(".primary_foreign_key")[0];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView? 20 : 7))).split(".primary_foreign_key")[0];
				} else if (blnDatabase && !blnSchema)	{
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".primary_foreign_key")[0];
				}
				
				try	{
					
					boolean blnGeneric = false;
					
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
						
						try	{
							
							rs = stmt.executeQuery("SELECT null FKTABLE_CAT, tc.constraint_schema FKTABLE_SCHEM,tc.table_name FKTABLE_NAME,tc.constraint_name FK_NAME,tc.constraint_type, kcu.column_name FKCOLUMN_NAME,kcu.referenced_table_name PKTABLE_NAME,kcu.referenced_column_name PKCOLUMN_NAME,rc.update_rule,rc.delete_rule\r\n" + 
									"FROM information_schema.table_constraints tc\r\n" + 
									"inner JOIN information_schema.key_column_usage kcu\r\n" + 
									"ON tc.constraint_catalog = kcu.constraint_catalog\r\n" + 
									"AND tc.constraint_schema = kcu.constraint_schema\r\n" + 
									"AND tc.constraint_name = kcu.constraint_name\r\n" + 
									"AND tc.table_name = kcu.table_name\r\n" + 
									"LEFT JOIN information_schema.referential_constraints rc\r\n" + 
									"ON tc.constraint_catalog = rc.constraint_catalog\r\n" + 
									"AND tc.constraint_schema = rc.constraint_schema\r\n" + 
									"AND tc.constraint_name = rc.constraint_name\r\n" + 
									"AND tc.table_name = rc.table_name\r\n" + 
									"LEFT JOIN information_schema.COLUMNS c\r\n" + 
									"ON kcu.constraint_schema = c.table_schema\r\n" + 
									"AND kcu.table_name = c.table_name\r\n" + 
									"AND kcu.column_name = c.column_name\r\n" + 
									"WHERE tc.constraint_schema = '" + strObjectDatabaseTmp + "' and tc.table_name = '" + strObjectTableNameTmp + "' ORDER BY 1,2,3,5");
							
						} catch (Exception ex)	{
							
							throw ex;
							
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY"))	{
						
						rs = stmt.executeQuery("SELECT\r\n" + 
								"\ttc.constraint_catalog FKTABLE_CAT,\r\n" + 
								"    tc.constraint_schema FKTABLE_SCHEM, \r\n" + 
								"    tc.table_name FKTABLE_NAME,\r\n" + 
								"    tc.constraint_name FK_NAME,     \r\n" + 
								"    kcu.column_name FKCOLUMN_NAME, \r\n" + 
								"    tc.constraint_type,\r\n" + 
								"    ccu.table_name AS PKTABLE_NAME ,\r\n" + 
								"    ccu.column_name AS PKCOLUMN_NAME \r\n" + 
								"FROM `" + strDefaultDatabase + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.TABLE_CONSTRAINTS` AS tc \r\n" + 
								"LEFT OUTER JOIN `" + strDefaultDatabase + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.KEY_COLUMN_USAGE` AS kcu \r\n" + 
								"    ON tc.constraint_name = kcu.constraint_name \r\n" + 
								"    AND tc.table_schema = kcu.table_schema \r\n" + 
								"    AND tc.table_catalog = kcu.table_catalog \r\n" + 
								"LEFT OUTER JOIN `" + strDefaultDatabase + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE` AS ccu \r\n" + 
								"    ON ccu.constraint_name = tc.constraint_name \r\n" + 
								"WHERE tc.constraint_type NOT IN ('CHECK') \r\n" + 
								"AND tc.constraint_catalog='" + strObjectDatabaseTmp + "' \r\n" + 
								"AND tc.constraint_schema='" + strObjectSchemaTmp + "' \r\n" + 
								"    AND tc.table_name='" + strObjectTableNameTmp + "' \r\n" + 
								"ORDER BY 1,2,3,4,5");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
						
						rs = stmt.executeQuery("SELECT CURRENT SERVER AS table_cat, A.TABSCHEMA AS table_schema, a.TABNAME AS table_name, A.CONSTNAME FK_NAME, \r\n" + 
								"\t   C.COLNAME FKCOLUMN_NAME, A.TYPE constraint_type, C.TABNAME PKTABLE_NAME, C.COLNAME PKCOLUMN_NAME \r\n" + 
								"FROM SYSCAT.TABCONST A \r\n" + 
								"LEFT OUTER JOIN SYSCAT.REFERENCES B ON A.TABSCHEMA = B.TABSCHEMA AND A.TABNAME = B.TABNAME AND A.CONSTNAME = B.CONSTNAME \r\n" + 
								"LEFT OUTER JOIN SYSCAT.KEYCOLUSE C ON A.TABSCHEMA = C.TABSCHEMA AND A.TABNAME = C.TABNAME AND A.CONSTNAME = C.CONSTNAME \r\n" + 
								"LEFT OUTER JOIN SYSCAT.KEYCOLUSE D ON B.REFTABSCHEMA = D.TABSCHEMA AND B.REFTABNAME = D.TABNAME AND B.REFKEYNAME = D.CONSTNAME AND C.COLSEQ = D.COLSEQ \r\n" + 
								"WHERE A.TABSCHEMA = '" + strObjectSchemaTmp + "' AND A.TABNAME = '" + strObjectTableNameTmp + "' \r\n" + 
								"ORDER BY 1,2,3,4,5");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						rs = stmt.executeQuery("SELECT tc.CONSTRAINT_CATALOG FKTABLE_CAT, tc.CONSTRAINT_SCHEMA FKTABLE_SCHEM, tc.TABLE_NAME FKTABLE_NAME, tc.CONSTRAINT_NAME FK_NAME, c.COLUMN_NAME FKCOLUMN_NAME, tc.CONSTRAINT_TYPE, t2.TABLE_NAME AS PKTABLE_NAME, t2.COLUMN_NAME AS PKCOLUMN_NAME\r\n" + 
								"FROM [" + strObjectDatabaseTmp + "].INFORMATION_SCHEMA.COLUMNS c\r\n" + 
								"LEFT JOIN [" + strObjectDatabaseTmp + "].INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE ccu ON c.COLUMN_NAME = ccu.COLUMN_NAME AND c.TABLE_NAME = ccu.TABLE_NAME\r\n" + 
								"INNER JOIN [" + strObjectDatabaseTmp + "].INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc ON ccu.CONSTRAINT_NAME = tc.CONSTRAINT_NAME\r\n" + 
								"LEFT JOIN (SELECT  ccu1.TABLE_NAME, ccu1.COLUMN_NAME, rc.UNIQUE_CONSTRAINT_NAME, rc.CONSTRAINT_NAME\r\n" + 
								"FROM [" + strObjectDatabaseTmp + "].INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS rc \r\n" + 
								"LEFT JOIN [" + strObjectDatabaseTmp + "].INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE ccu1 ON ccu1.CONSTRAINT_NAME = rc.UNIQUE_CONSTRAINT_NAME)t2\r\n" + 
								"ON ccu.CONSTRAINT_NAME = t2.CONSTRAINT_NAME\r\n" + 
								"WHERE c.TABLE_SCHEMA = '" + strObjectSchemaTmp + "' and c.TABLE_NAME = '" + strObjectTableNameTmp.replace("'", "''") + "'\r\n" +
								"ORDER BY 1,2,3,4,5");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL"))	{
						
						rs = stmt.executeQuery("SELECT\r\n" + 
								"\ttc.constraint_catalog FKTABLE_CAT,\r\n" + 
								"    tc.constraint_schema FKTABLE_SCHEM, \r\n" + 
								"    tc.table_name FKTABLE_NAME,\r\n" + 
								"    tc.constraint_name FK_NAME,     \r\n" + 
								"    kcu.column_name FKCOLUMN_NAME, \r\n" + 
								"    tc.constraint_type,\r\n" + 
								"    ccu.table_name AS PKTABLE_NAME ,\r\n" + 
								"    ccu.column_name AS PKCOLUMN_NAME \r\n" + 
								"FROM " + strObjectDatabaseTmp + ".information_schema.table_constraints AS tc \r\n" + 
								"LEFT OUTER JOIN " + strObjectDatabaseTmp + ".information_schema.key_column_usage AS kcu \r\n" + 
								"    ON tc.constraint_name = kcu.constraint_name \r\n" + 
								"    AND tc.table_schema = kcu.table_schema \r\n" + 
								"LEFT OUTER JOIN " + strObjectDatabaseTmp + ".information_schema.constraint_column_usage AS ccu \r\n" + 
								"    ON ccu.constraint_name = tc.constraint_name \r\n" + 
								"WHERE tc.constraint_type NOT IN ('CHECK') \r\n" + 
								"AND tc.constraint_schema='" + strObjectSchemaTmp + "' \r\n" + 
								"    AND tc.table_name='" + strObjectTableNameTmp + "' \r\n" + 
								"ORDER BY 1,2,3,4,5");
						
					} else	{
						
						blnGeneric = true;
						
						rs = dbMetadata.getPrimaryKeys(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp);
						
						String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "") + (blnTable ? "tables." + strObjectTableNameTmp + "." : "views." + strObjectTableNameTmp + ".");
						
						// Gera a lista de primary keys
						while (rs.next())	{
							
							LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
							
							lstObjectValuesTmp.put("title", rs.getString("PK_NAME"));
							lstObjectValuesTmp.put("key", strPrefixObjectTmp + "constraints." + rs.getString("PK_NAME"));
							
							try {
								lstObjectValuesTmp.put("column_name", rs.getString("column_name"));
							} catch (SQLException ex)	{
								lstObjectValuesTmp.put("column_name", rs.getString("COLUMN_NAME"));
							}
							lstObjectValuesTmp.put("constraint_type", "PRIMARY KEY");
							lstObjectValuesTmp.put("referenced_table_name", rs.getString("TABLE_NAME"));
							try {
								lstObjectValuesTmp.put("referenced_column_name", rs.getString("column_name"));
							} catch (SQLException ex)	{
								lstObjectValuesTmp.put("referenced_column_name", rs.getString("COLUMN_NAME"));
							}
							
							lstObjectTmp.add(lstObjectValuesTmp);

						}
						
						rs.close(); rs = null;
						
						rs = dbMetadata.getImportedKeys(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp);
						
					}
					
					String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "") + (blnTable ? "tables." + strObjectTableNameTmp + "." : "views." + strObjectTableNameTmp + ".");
					
					// Gera a lista de constraints
					while (rs.next())	{
						
						LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesTmp.put("title", rs.getString("FK_NAME"));
						lstObjectValuesTmp.put("key", strPrefixObjectTmp + "constraints." + rs.getString("FK_NAME"));
						
						lstObjectValuesTmp.put("column_name", rs.getString("FKCOLUMN_NAME"));
						
						lstObjectValuesTmp.put("constraint_type", blnGeneric ? "FOREIGN KEY" : rs.getString("constraint_type"));
						
						lstObjectValuesTmp.put("referenced_table_name", (rs.getString("PKTABLE_NAME") != null && !rs.getString("PKTABLE_NAME").equals("")) ? rs.getString("PKTABLE_NAME") : rs.getString("FKTABLE_NAME"));
						lstObjectValuesTmp.put("referenced_column_name", (rs.getString("PKCOLUMN_NAME") != null && !rs.getString("PKCOLUMN_NAME").equals("")) ? rs.getString("PKCOLUMN_NAME") : rs.getString("FKCOLUMN_NAME"));
						
						lstObjectTmp.add(lstObjectValuesTmp);

					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex2)	{
					logger.error("Error - " + ex2.toString());
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.indexOf(".procedures.") > -1 || strParentObject.indexOf(".packages.") > -1 || strParentObject.indexOf(".functions.") > -1) && strParentObject.endsWith(".ddl"))	{	// Pega o DDL da procedure
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnProcedure = strParentObject.indexOf(".procedures.") > -1;
				boolean blnFunction = strParentObject.indexOf(".functions.") > -1;
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null, strObjectTableNameTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnProcedure ? ".procedures." : (blnFunction ? ".functions." : ".packages.")) + (blnProcedure ? 12 : (blnFunction ? 11 : 10))).split(".ddl")[0];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnProcedure ? ".procedures." : (blnFunction ? ".functions." : ".packages.")) + (blnProcedure ? 12 : (blnFunction ? 11 : 10))).split(".ddl")[0];
				} else if (blnDatabase && !blnSchema)	{
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnProcedure ? ".procedures." : (blnFunction ? ".functions." : ".packages.")) + (blnProcedure ? 12 : (blnFunction ? 11 : 10))).split(".ddl")[0];
				}
				
				// Executa a query para retornar o DDL
				try	{
					
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
						
						rs = stmt.executeQuery("show create " + (blnProcedure ? "procedure" : (blnFunction ? "function" : "package")) + " `" + strObjectDatabaseTmp + "`.`" + strObjectTableNameTmp + "`");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						rs = stmt.executeQuery("SELECT a.name,\r\n" + 
								"       b.name AS schema_name,\r\n" + 
								"       object_definition(a.object_id),  \r\n" + 
								"       a.type_desc\r\n" + 
								"FROM " + strObjectDatabaseTmp + ".sys.objects a\r\n" + 
								"INNER JOIN " + strObjectDatabaseTmp +".sys.schemas b ON a.schema_id = b.schema_id\r\n" + 
								"WHERE a.TYPE_DESC IN (" + (blnProcedure ? "'SQL_STORED_PROCEDURE'" : (blnFunction ? "'SQL_SCALAR_FUNCTION','SQL_TABLE_VALUED_FUNCTION'" : "")) + ") " + 
								"and b.name = '" + strObjectSchemaTmp + "' and a.name = '" + strObjectTableNameTmp + "'");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
						
						rs = stmt.executeQuery("select dbms_metadata.get_ddl('" + (blnProcedure ? "PROCEDURE" : (blnFunction ? "FUNCTION" : "PACKAGE")) + "','" + strObjectTableNameTmp + "', schema => '" + strObjectSchemaTmp + "') \"DDL_PROCEDURE\" from dual");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA"))	{
						
						rs = stmt.executeQuery("show " + (blnProcedure ? "procedure" : (blnFunction ? "function" : "package")) + " " + strObjectSchemaTmp + "." + strObjectTableNameTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL"))	{
						
						rs = stmt.executeQuery("SELECT n.nspname AS schema_name\r\n" + 
								"     , p.proname AS procedure_name\r\n" + 
								"     , pg_get_functiondef(p.oid)        AS proc_def\r\n" + 
								"\t\t, p.prokind as procedure_type\r\n" + 
								"     , pg_get_function_arguments(p.oid) AS proc_args\r\n" + 
								"     , pg_get_function_result(p.oid)    AS proc_result\r\n" + 
								"\t\t, u.usename as ObjectOwner\r\n" + 
								"FROM   pg_proc p\r\n" + 
								"JOIN   pg_namespace n ON n.oid = p.pronamespace\r\n" + 
								"JOIN   pg_catalog.pg_user u on p.proowner = u.usesysid\r\n" + 
								"WHERE  u.usename = '" + strObjectDatabaseTmp + "' and n.nspname in ('" + strObjectSchemaTmp + "') and p.prokind in (" + (blnProcedure ? "'p'" : (blnFunction ? "'f'" : "'p'")) + ") and p.proname = '" + strObjectTableNameTmp + "'");
						
					}
					
					LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
					
					String strDDLTmp = "";
					
					while (rs.next())	{
						
						if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
							
							strDDLTmp = strDDLTmp + rs.getString(3);
							
						} else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
							
							strDDLTmp = strDDLTmp + rs.getString(3);
							
						} else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
							
							strDDLTmp = strDDLTmp + rs.getString(1);
							
						} else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA"))	{
							
							strDDLTmp = strDDLTmp + (rs.getString(1).startsWith("(") ? " " : "") + rs.getString(1) + (rs.getString(1).startsWith("(") ? " " : "");
							
						} else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL"))	{
							
							strDDLTmp = strDDLTmp + rs.getString(3);
							
						} else	{
							
							strDDLTmp = strDDLTmp + (strDDLTmp.length() > 0 ? "\n" : "") + rs.getString(1);
							
						}
						
					}
					
					rs.close(); rs = null;
					
					if (!mapConnectionTmp.get("tipo-conexao").equals("TERADATA") && !strDDLTmp.startsWith("CREATE"))	{
						// Remove tudo que fica anterior ao CREATE
						strDDLTmp = strDDLTmp.substring(strDDLTmp.indexOf("CREATE"));
					}
					
					lstObjectValuesTmp.put("ddl", strDDLTmp);
					
					lstObjectTmp.add(lstObjectValuesTmp);
					
				} catch (Exception ex2)	{
					
					logger.error("Error - " + ex2.toString());
					
					LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
					lstObjectValuesTmp.put("ddl", "Error - " + ex2.toString());
					
					if (lstObjectTmp != null)	{
						lstObjectTmp.add(lstObjectValuesTmp);
					}
					
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.indexOf(".tables.") > -1 || strParentObject.indexOf(".views.") > -1 || strParentObject.indexOf(".materialized_views.") > -1) && strParentObject.endsWith(".ddl"))	{	// Pega o DDL da tabela ou view
				
				boolean blnGeneric = false;
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnTable = strParentObject.indexOf(".tables.") > -1;
				boolean blnMaterializedView = strParentObject.indexOf(".materialized_views.") > -1;
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null, strObjectTableNameTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".ddl")[0];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".ddl")[0];
				} else if (blnDatabase && !blnSchema)	{
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".ddl")[0];
				}
				
				// Executa a query para retornar o DDL
				try	{
					
					String strDDLViewTmp = null;
					
					if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
						
						rs = stmt.executeQuery("show create table `" + strObjectDatabaseTmp + "`.`" + strObjectTableNameTmp + "`");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE"))	{
						
						if (blnTable)	{
							
							rs = stmt.executeQuery(getDDLSQLServerScript(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp));
							
						} else	{
							
							rs = stmt.executeQuery("SELECT OBJECT_DEFINITION(object_id) DDL_TABLE FROM SYS.VIEWS A INNER JOIN SYS.SCHEMAS B ON A.schema_id = B.schema_id WHERE B.NAME = '" + strObjectSchemaTmp + "' AND a.NAME = '" + strObjectTableNameTmp + "'");
							
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA"))	{
						
						rs = stmt.executeQuery("show create table `" + strObjectDatabaseTmp + "`.`" + strObjectSchemaTmp + "`.`" + strObjectTableNameTmp + "`");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
						
						if (blnTable)	{
							
							try	{
								
								rs = stmt.executeQuery("select dbms_metadata.get_ddl('TABLE','" + strObjectTableNameTmp + "', schema => '" + strObjectSchemaTmp + "') \"DDL_TABLE\" from dual");
								
							} catch (Exception ex)	{
								
								logger.error("Error - " + ex.toString());
								blnGeneric = true;
								
								rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
								
							}
							
						} else if (blnMaterializedView)	{
							
							rs = stmt.executeQuery("select v.query \"DDL_TABLE\" from sys.all_mviews v where v.owner = '" + strObjectSchemaTmp + "' and v.mview_name = '" + strObjectTableNameTmp + "'");
							
							if (rs.next())	{
								strDDLViewTmp = rs.getString("DDL_TABLE");
							}
							
							rs.close(); rs = null;
							
							rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
							
						} else	{
							
							rs = stmt.executeQuery("SELECT \"TEXT\" DDL_TABLE FROM ALL_VIEWS WHERE OWNER = '" + strObjectSchemaTmp + "' AND VIEW_NAME = '" + strObjectTableNameTmp + "'");
							
							if (rs.next())	{
								strDDLViewTmp = rs.getString("DDL_TABLE");
							}
							
							rs.close(); rs = null;
							
							rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
							
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("TERADATA"))	{
						
						if (blnTable)	{
							rs = stmt.executeQuery("show table " + strObjectSchemaTmp + "." + strObjectTableNameTmp);
						} else	{
							rs = stmt.executeQuery("show view " + strObjectSchemaTmp + "." + strObjectTableNameTmp);
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY"))	{
						
						if (blnTable)	{
							rs = stmt.executeQuery("select ddl from `" + strDefaultDatabase + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.TABLES` WHERE TABLE_CATALOG = '"+ strDefaultDatabase +"' and TABLE_SCHEMA = '" + strObjectSchemaTmp + "' AND TABLE_NAME = '" + strObjectTableNameTmp + "'");
						} else	{
							rs = stmt.executeQuery("select view_definition from `" + strDefaultDatabase + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.VIEWS` WHERE TABLE_CATALOG = '"+ strDefaultDatabase +"' and TABLE_SCHEMA = '" + strObjectSchemaTmp + "' AND TABLE_NAME = '" + strObjectTableNameTmp + "'");
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("AWS-REDSHIFT"))	{
						
						rs = stmt.executeQuery("show table " + strDefaultDatabase + "." + strObjectSchemaTmp + "." + strObjectTableNameTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("AWS-ATHENA"))	{
						
						rs = stmt.executeQuery("show create table " + strDefaultDatabase + "." + strObjectSchemaTmp + "." + strObjectTableNameTmp);
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("DB2"))	{
						
						if (blnTable)	{
							
							blnGeneric = true;
							
							rs = stmt.executeQuery("SELECT CURRENT SERVER AS table_cat, a.TABSCHEMA AS table_schema, a.TABNAME AS table_name, a.COLNAME AS column_name, a.COLNO AS ordinal_position, A.DEFAULT column_def, A.TYPENAME AS data_type, A.TYPENAME AS type_name, A.LENGTH column_size, A.SCALE decimal_digits, A.NULLS is_nullable\r\n" + 
									"\t   , A.LENGTH char_octet_length, CASE WHEN A.IDENTITY = 'Y' THEN 'YES' ELSE 'NO' END is_autoincrement, case when a.GENERATED <> '' THEN 'YES' ELSE 'NO' end is_generatedcolumn, CASE WHEN B.TYPE = 'P' THEN 'PRI' ELSE '' END column_key, '' EXTRA, '' generation_expression, A.REMARKS \r\n" + 
									"FROM SYSCAT.COLUMNS A\r\n" + 
									"LEFT OUTER JOIN SYSCAT.TABCONST B ON A.TABSCHEMA = B.TABSCHEMA AND A.TABNAME = B.TABNAME AND A.COLNAME = B.CONSTNAME\r\n" + 
									"LEFT OUTER JOIN SYSCAT.KEYCOLUSE C ON B.TABSCHEMA = C.TABSCHEMA AND B.TABNAME = C.TABNAME AND B.CONSTNAME = B.CONSTNAME\r\n" + 
									"WHERE A.TABSCHEMA = '" + (blnSchema ? strObjectSchemaTmp : "") + "' AND A.TABNAME = '" + strObjectTableNameTmp + "' ORDER BY a.COLNO");
							
						} else	{
							
							rs = stmt.executeQuery("SELECT TEXT DDL_TABLE FROM SYSIBM.SYSVIEWS WHERE CREATOR = '" + (blnSchema ? strObjectSchemaTmp : "") + "' AND NAME = '" + strObjectTableNameTmp + "'");
							
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("SNOWFLAKE"))	{
						
						if (blnTable)	{
							
							try	{
								rs = stmt.executeQuery("select get_ddl('TABLE', '" + strDefaultDatabase + "." + strObjectSchemaTmp + "." + strObjectTableNameTmp + "') AS \"DDL_TABLE\" ");
							} catch (SQLException ex)	{
								blnGeneric = true;
								rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
							}
							
						} else	{
							
							try	{
								rs = stmt.executeQuery("select get_ddl('VIEW', '" + strDefaultDatabase + "." + strObjectSchemaTmp + "." + strObjectTableNameTmp + "') AS \"DDL_TABLE\" ");
							} catch (SQLException ex)	{
								blnGeneric = true;
								rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
							}
							
						}
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("POSTGRESQL") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_POSTGRESQL"))	{
						
						if (blnTable)	{
							
							// Cria a view temporaria com o DDL da tabela e consulta o resultado
							stmt.executeUpdate(getDDLPostgreSQLScript(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp));
							
							rs = stmt.executeQuery("select table_ddd from tmp_v_table_ddl");
							
						} else	{
							
							if (blnMaterializedView)	{
							
								rs = stmt.executeQuery("select CONCAT('CREATE MATERIALIZED VIEW AS ',v.matviewname,' AS \n ',v.definition) \"DDL_TABLE\" from pg_catalog.\"pg_matviews\" v where schemaname = '" + strObjectSchemaTmp + "' and matviewname = '" + strObjectTableNameTmp + "'");
								
							} else	{
								
								rs = stmt.executeQuery("select CONCAT('CREATE VIEW AS ',table_name,' AS \n ',v.view_definition) \"DDL_TABLE\" from information_schema.\"views\" v where table_schema = '" + strObjectSchemaTmp + "' and table_name = '" + strObjectTableNameTmp + "'");
								
							}
							
						}
						
					} else	{
						
						blnGeneric = true;
						rs = dbMetadata.getColumns(strObjectDatabaseTmp, strObjectSchemaTmp, strObjectTableNameTmp, null);
						
					}
					
					LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
					
					String strDDLTmp = "";
					
					HashMap<Integer,String> mapColumns = new HashMap<Integer,String>();
					
					while (rs.next())	{
						
						if (!blnTable && mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
							
							if (!blnMaterializedView && strDDLTmp.equals(""))	{
								strDDLTmp = "CREATE OR REPLACE VIEW " + strObjectSchemaTmp + "." + strObjectTableNameTmp + "\n (" + rs.getString("column_name");
							} else if (blnMaterializedView && strDDLTmp.equals(""))	{
								strDDLTmp = "CREATE OR REPLACE MATERIALIZED VIEW " + strObjectSchemaTmp + "." + strObjectTableNameTmp + "\n (" + rs.getString("column_name");
							} else	{
								strDDLTmp = strDDLTmp + ", " + rs.getString("column_name");
							}
							
						} else if (blnGeneric)	{
							
							String strDataTypeTmp = "";
							
							try	{
								strDataTypeTmp = rs.getString("type_name");
							} catch (SQLException ex)	{
								strDataTypeTmp = rs.getString("TYPE_NAME");
							}
							
							String strColumnSizeTmp = "";
							
							try	{
								strColumnSizeTmp = rs.getString("column_size");
							} catch (SQLException ex)	{
								strColumnSizeTmp = rs.getString("COLUMN_SIZE");
							}
							
							long longColumnSizeTmp = 0L;
							
							try	{
								longColumnSizeTmp = rs.getLong("column_size");
							} catch (SQLException ex)	{
								longColumnSizeTmp = rs.getLong("COLUMN_SIZE");
							}
							
							String strDecimalDigitsTmp = "";
							
							try	{
								strDecimalDigitsTmp = rs.getString("decimal_digits");
							} catch (SQLException ex)	{
								strDecimalDigitsTmp = rs.getString("DECIMAL_DIGITS");
							}
							
							String strColumnNameTmp = "";
							
							try	{
								strColumnNameTmp = rs.getString("column_name");
							} catch (SQLException ex)	{
								strColumnNameTmp = rs.getString("COLUMN_NAME");
							}
							
							int intOrdinalPositionTmp = 0;
							
							try	{
								intOrdinalPositionTmp = rs.getInt("ordinal_position");
							} catch (SQLException ex)	{
								intOrdinalPositionTmp = rs.getInt("ORDINAL_POSITION");
							}
							
							String strIsNullableTmp = "";
							
							try	{
								strIsNullableTmp = rs.getString("is_nullable");
							} catch (SQLException ex)	{
								strIsNullableTmp = rs.getString("IS_NULLABLE");
							}
							
							if (strDataTypeTmp.toLowerCase().equals("serial"))	{
								
								try	{
									strDataTypeTmp = strDataTypeTmp + rs.getString("data_type");
								} catch (SQLException ex)	{
									strDataTypeTmp = rs.getString("DATA_TYPE");
								}
								
								strDataTypeTmp = strDataTypeTmp + rs.getString("data_type");
								
							} else if (strDataTypeTmp.toLowerCase().equals("int identity"))	{
								
								strDataTypeTmp = strDataTypeTmp.replace(" identity", "");
								
							} else if (strDataTypeTmp.toLowerCase().equals("timestamp(6)"))	{
								
								strDataTypeTmp = strDataTypeTmp.replace("(6)", "");
								
							} else if (strColumnSizeTmp != null && (strDataTypeTmp.toLowerCase().equals("varchar") || strDataTypeTmp.toLowerCase().equals("varchar2") || strDataTypeTmp.toLowerCase().equals("nvarchar") || strDataTypeTmp.toLowerCase().equals("nvarchar2") || strDataTypeTmp.toLowerCase().equals("char") || strDataTypeTmp.toLowerCase().equals("nchar") || strDataTypeTmp.toLowerCase().equals("character") || (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY") && strDataTypeTmp.toLowerCase().equals("string"))))	{
								
								strDataTypeTmp = strDataTypeTmp + "(" + strColumnSizeTmp +")";
								
							} else if (strColumnSizeTmp != null && longColumnSizeTmp > 0 && (strDataTypeTmp.toLowerCase().equals("number") || strDataTypeTmp.toLowerCase().equals("decimal")))	{
								
								strDataTypeTmp = strDataTypeTmp + "(" + strColumnSizeTmp + "," + strDecimalDigitsTmp + ")";
								
							}
							
							mapColumns.put(intOrdinalPositionTmp, "\n\t" + strColumnNameTmp + "\t" + strDataTypeTmp + " " + (strIsNullableTmp.equals("YES") ? "NULL" : "NOT NULL") + " ,");
							
						} else	{
							
							if (mapConnectionTmp.get("tipo-conexao").equals("MYSQL") || mapConnectionTmp.get("tipo-conexao").equals("MARIADB"))	{
								
								strDDLTmp = strDDLTmp + rs.getString(2);
								
							} else	{
								
								strDDLTmp = strDDLTmp + (strDDLTmp.length() > 0 ? "\n" : "") + rs.getString(1);
								
							}
							
						}
						
					}
					
					rs.close(); rs = null;
					
					if (blnGeneric)	{
						
						// Ordena o mapa
						Map<Integer,String> sortedColumns = mapColumns.entrySet().stream().sorted(Map.Entry.comparingByKey()).collect(Collectors.toMap(Map.Entry::getKey,Map.Entry::getValue,(oldValue, newValue) -> oldValue,LinkedHashMap::new));
						
                        // Incluir a lista ordenada no DDL
						for (Integer intColumnTmp : sortedColumns.keySet())	{
							
							if (strDDLTmp.length() == 0)	{
								strDDLTmp = "-- DDL generated by JETL\r\n" + 
										"-- WARNING: It may differ from database DDL\r\n\n";
								
								strDDLTmp = strDDLTmp + "CREATE TABLE " + (blnDatabase ? strObjectDatabaseTmp + "." : "") + (blnSchema ? strObjectSchemaTmp + "." : "") + strObjectTableNameTmp + " (";
							}
							
							strDDLTmp = strDDLTmp + sortedColumns.get(intColumnTmp);
						}
						
						
					}
					
					if (!blnTable && mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
						
						strDDLTmp = strDDLTmp + ")\nAS\n" + strDDLViewTmp;
						
					} else if (blnGeneric)	{
						
						// Adiciona as constraints
						try	{
							
							if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
								
								rs = stmt.executeQuery("SELECT alc.constraint_name,\r\n" + 
										"         CASE alc.constraint_type\r\n" + 
										"            WHEN 'P' THEN 'PRIMARY KEY'\r\n" + 
										"            WHEN 'R' THEN 'FOREIGN KEY'\r\n" + 
										"            WHEN 'U' THEN 'UNIQUE'\r\n" + 
										"            WHEN 'C' THEN 'CHECK'\r\n" + 
										"          END \"constraint_type\",\r\n" + 
										"          alc.DELETE_RULE \"on_delete\",\r\n" + 
										"          CASE alc.deferrable WHEN 'NOT DEFERRABLE' THEN 0 ELSE 1 END \"deferrable\",\r\n" + 
										"          CASE alc.deferred WHEN 'IMMEDIATE' THEN 1 ELSE 0 END \"initially_deferred\",\r\n" + 
										"          alc.search_condition,\r\n" + 
										"          alc.table_name,\r\n" + 
										"          cols.column_name,\r\n" + 
										"          cols.position,\r\n" + 
										"          r_alc.table_name \"references_table\",\r\n" + 
										"          r_cols.column_name \"references_field\",\r\n" + 
										"          r_cols.position \"references_field_position\"\r\n" + 
										"     FROM all_cons_columns cols\r\n" + 
										"LEFT JOIN all_constraints alc\r\n" + 
										"       ON alc.constraint_name = cols.constraint_name\r\n" + 
										"      AND alc.owner = cols.owner\r\n" + 
										"LEFT JOIN all_constraints r_alc\r\n" + 
										"       ON alc.r_constraint_name = r_alc.constraint_name\r\n" + 
										"      AND alc.r_owner = r_alc.owner\r\n" + 
										"LEFT JOIN all_cons_columns r_cols\r\n" + 
										"       ON r_alc.constraint_name = r_cols.constraint_name\r\n" + 
										"      AND r_alc.owner = r_cols.owner\r\n" + 
										"      AND cols.position = r_cols.position\r\n" + 
										"    WHERE alc.constraint_name = cols.constraint_name\r\n" + 
										"      AND alc.owner = '"+ strObjectSchemaTmp +"'\r\n" + 
										"      AND alc.table_name = '"+ strObjectTableNameTmp +"'\r\n" + 
										"ORDER BY CASE WHEN ALC.CONSTRAINT_TYPE = 'P' THEN 1 ELSE 2 END, POSITION, CONSTRAINT_NAME ");
								
								String strConstraintNameTmp = "";
								
								while (rs.next())	{
									
									if (strConstraintNameTmp.equals(""))	{
										
										strDDLTmp = strDDLTmp + 
												"\n\tCONSTRAINT " + rs.getString("constraint_name") + "\t" + ((rs.getString("constraint_type") != null && rs.getString("constraint_type").equals("PRIMARY KEY")) ? "PRIMARY KEY (" + rs.getString("column_name") : "CHECK (" + rs.getString("SEARCH_CONDITION")) + ",";
										
									} else if (!strConstraintNameTmp.equals("") && !strConstraintNameTmp.equals(rs.getString("constraint_name")))	{
										
										strDDLTmp = strDDLTmp.substring(0, strDDLTmp.length() - 1) + ") ,";
										
										strDDLTmp = strDDLTmp + 
												"\n\tCONSTRAINT " + rs.getString("constraint_name") + "\t" + ((rs.getString("constraint_type") != null && rs.getString("constraint_type").equals("PRIMARY KEY")) ? "PRIMARY KEY (" + rs.getString("column_name") : "CHECK (" + rs.getString("SEARCH_CONDITION")) + ",";
										
									} else	{
										
										strDDLTmp = strDDLTmp + ((rs.getString("constraint_type") != null && rs.getString("constraint_type").equals("PRIMARY KEY")) ? rs.getString("column_name") : rs.getString("SEARCH_CONDITION")) + ",";
										
									}
									
									strConstraintNameTmp = rs.getString("constraint_name");
									
								}
								
								if (strConstraintNameTmp != null && !strConstraintNameTmp.equals(""))	{
									strDDLTmp = strDDLTmp.substring(0, strDDLTmp.length() - 1) + ") ,";
								}
								
								rs.close(); rs = null;
								
							}
							
						} catch (Exception ex)	{
							
							logger.error("Error - " + ex.toString());
							
						}
						
						if (strDDLTmp.endsWith(","))	{
							// Remove the ','
							strDDLTmp = strDDLTmp.substring(0, strDDLTmp.length() - 1);
						}
						
						strDDLTmp = strDDLTmp + "\n)" + ";";
						
						// Consulta os indexes dos objetos
						try	{
							
							if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
								
								rs = stmt.executeQuery("SELECT aic.index_name,\r\n" + 
										"          aic.column_name,\r\n" + 
										"          aic.column_position,\r\n" + 
										"          aic.descend,\r\n" + 
										"          aic.table_owner,\r\n" + 
										"          aic.table_name,\r\n" + 
										"          CASE alc.constraint_type\r\n" + 
										"            WHEN 'U' THEN 'UNIQUE'\r\n" + 
										"            WHEN 'P' THEN 'PRIMARY KEY'\r\n" + 
										"            ELSE CASE WHEN alidx.UNIQUENESS = 'UNIQUE' THEN 'UNIQUE' ELSE '' END \r\n" + 
										"          END AS index_type\r\n" + 
										"     FROM all_ind_columns aic\r\n" + 
										"LEFT JOIN all_constraints alc\r\n" + 
										"       ON aic.index_name = alc.constraint_name\r\n" + 
										"      AND aic.table_name = alc.table_name\r\n" + 
										"      AND aic.table_owner = alc.owner\r\n" + 
										"LEFT JOIN ALL_INDEXES alidx \r\n" + 
										"\t  \t  ON aic.INDEX_NAME = alidx.INDEX_NAME \r\n" + 
										"\t     AND aic.table_name = alidx.table_name\r\n" + 
										"\t     AND aic.table_owner = alidx.table_owner\r\n" + 
										"    WHERE aic.table_owner = '"+ strObjectSchemaTmp +"' -- table owner\r\n" + 
										"      and aic.table_name = '"+ strObjectTableNameTmp +"'            -- table name        \r\n" + 
										"    --AND aic.index_name = 'TEST2_FIELD5_IDX' -- index name          \r\n" + 
										" ORDER BY index_name,column_position");
								
								String strIndexNameTmp = "";
								
								while (rs.next())	{
									
									if (strIndexNameTmp.equals(""))	{
										
										strDDLTmp = strDDLTmp + 
												"\n\nCREATE " + (((rs.getString("index_type") != null) && (rs.getString("index_type").equals("PRIMARY KEY") || rs.getString("index_type").equals("UNIQUE"))) ? "UNIQUE " : "") + "INDEX " + rs.getString("index_name") + " ON " + rs.getString("table_owner") + "." + rs.getString("table_name") + "(" + rs.getString("column_name") + ",";
										
									} else if (!strIndexNameTmp.equals("") && !strIndexNameTmp.equals(rs.getString("index_name")))	{
										
										strDDLTmp = strDDLTmp.substring(0, strDDLTmp.length() - 1) + ");\r\n";
										
										strDDLTmp = strDDLTmp + 
												"\nCREATE " + (((rs.getString("index_type") != null) && (rs.getString("index_type").equals("PRIMARY KEY") || rs.getString("index_type").equals("UNIQUE"))) ? "UNIQUE " : "") + "INDEX " + rs.getString("index_name") + " ON " + rs.getString("table_owner") + "." + rs.getString("table_name") + "(" + rs.getString("column_name") + ",";
										
									} else	{
										
										strDDLTmp = strDDLTmp + rs.getString("column_name") + ",";
										
									}
									
									strIndexNameTmp = rs.getString("index_name");
									
								}
								
								if (strIndexNameTmp != null && !strIndexNameTmp.equals(""))	{
									strDDLTmp = strDDLTmp.substring(0, strDDLTmp.length() - 1) + ");";
								}
								
								rs.close(); rs = null;
								
							}
							
						} catch (Exception ex)	{
							
							logger.error("Error - " + ex.toString());
							strDDLTmp = "Error - " + ex.toString();
							
						}
						
					}
					
					lstObjectValuesTmp.put("ddl", strDDLTmp);
					
					lstObjectTmp.add(lstObjectValuesTmp);
					
				} catch (Exception ex2)	{
					
					logger.error("Error - " + ex2.toString());
					
					LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
					lstObjectValuesTmp.put("ddl", "Error - " + ex2.toString());
					
					if (lstObjectTmp != null)	{
						lstObjectTmp.add(lstObjectValuesTmp);
					}
					
				}
				
				stmt.close(); stmt = null;
				
			} else if ((strParentObject.startsWith("databases") || strParentObject.startsWith("schemas")) && (strParentObject.indexOf(".tables.") > -1 || strParentObject.indexOf(".views.") > -1 || strParentObject.indexOf(".materialized_views.") > -1) && strParentObject.endsWith(".partitions"))	{	// Busca por particoes de tabelas e views
				
				// Verifica se o pai eh um database ou um schema
				boolean blnDatabase = strParentObject.startsWith("databases");
				boolean blnSchema = strParentObject.startsWith("schemas") || strParentObject.indexOf(".schemas.") > -1;
				boolean blnTable = strParentObject.indexOf(".tables.") > -1;
				boolean blnMaterializedView = strParentObject.indexOf(".materialized_views.") > -1;
				String strObjectDatabaseTmp = null, strObjectSchemaTmp = null, strObjectTableNameTmp = null;
				
				if (blnDatabase)	{
					strObjectDatabaseTmp = strParentObject.split("\\.")[1];
				}
				
				if (blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[3];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".partitions")[0];
				} else if (!blnDatabase && blnSchema)	{
					strObjectSchemaTmp = strParentObject.split("\\.")[1];
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".partitions")[0];
				} else if (blnDatabase && !blnSchema)	{
					strObjectTableNameTmp = strParentObject.substring(strParentObject.indexOf(blnTable ? ".tables." : (blnMaterializedView ? ".materialized_views." : ".views.")) + (blnTable ? 8 : (blnMaterializedView ? 20 : 7))).split(".partitions")[0];
				}
				
				try	{
					
					if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))	{
						
						rs = stmt.executeQuery("SELECT TABLE_OWNER TABLE_SCHEM, TABLE_NAME,PARTITION_NAME, PARTITION_POSITION, HIGH_VALUE, NUM_ROWS, TABLESPACE_NAME, SAMPLE_SIZE, LAST_ANALYZED FROM ALL_TAB_PARTITIONS \r\n" + 
								"WHERE TABLE_OWNER = '" + strObjectSchemaTmp + "' AND TABLE_NAME ='" + strObjectTableNameTmp + "' ORDER BY PARTITION_POSITION");
						
					} else if (mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY"))	{
						
						rs = stmt.executeQuery("SELECT a.table_schema TABLE_SCHEM, a.TABLE_NAME, a.partition_id PARTITION_NAME, null PARTITION_POSITION, null HIGH_VALUE, a.total_rows NUM_ROWS, null TABLESPACE_NAME, a.total_logical_bytes SAMPLE_SIZE, a.last_modified_time LAST_ANALYZED \r\n" + 
								"FROM `" + strObjectDatabaseTmp + "." + strObjectSchemaTmp + ".INFORMATION_SCHEMA.PARTITIONS` a \r\n" + 
								"WHERE a.table_catalog = '" + strObjectDatabaseTmp + "' AND a.table_schema = '" + strObjectSchemaTmp + "' AND a.table_name ='" + strObjectTableNameTmp + "' AND a.partition_id IS NOT NULL ORDER BY a.partition_id");
						
					}
					
					String strPrefixObjectTmp = (blnDatabase ? "databases." + strObjectDatabaseTmp + "." : "") + (blnSchema ? "schemas." + strObjectSchemaTmp + "." : "") + (blnTable ? "tables." + strObjectTableNameTmp + "." : "views." + strObjectTableNameTmp + ".");
					
					while (rs != null && rs.next())	{
						
						LinkedHashMap<String,Object> lstObjectValuesTmp = new LinkedHashMap<String, Object>();
						
						lstObjectValuesTmp.put("title", rs.getString("PARTITION_NAME") == null ? "PART_" + rs.getString("PARTITION_POSITION") : rs.getString("PARTITION_NAME"));
						lstObjectValuesTmp.put("key", strPrefixObjectTmp + "partitions." + (rs.getString("PARTITION_NAME") == null ? "PART_" + rs.getString("PARTITION_POSITION") : rs.getString("PARTITION_NAME")));
						lstObjectValuesTmp.put("table_schema", rs.getString("TABLE_SCHEM"));
						lstObjectValuesTmp.put("table_name", rs.getString("TABLE_NAME"));
						lstObjectValuesTmp.put("partition_position", rs.getString("PARTITION_POSITION"));
						lstObjectValuesTmp.put("high_value", rs.getString("HIGH_VALUE") == null ? "" : rs.getString("HIGH_VALUE"));
						lstObjectValuesTmp.put("num_rows", rs.getString("NUM_ROWS") == null ? "" : rs.getString("NUM_ROWS"));
						lstObjectValuesTmp.put("tablespace_name", rs.getString("TABLESPACE_NAME") == null ? "" : rs.getString("TABLESPACE_NAME"));
						lstObjectValuesTmp.put("sample_size", rs.getString("SAMPLE_SIZE") == null ? "" : rs.getString("SAMPLE_SIZE"));
						lstObjectValuesTmp.put("last_analyzed", rs.getTimestamp("LAST_ANALYZED"));
						
						lstObjectTmp.add(lstObjectValuesTmp);
						
					}
					
					rs.close(); rs = null;
					
				} catch (Exception ex)	{
					logger.error("Error - " + ex.toString());
				}
				
				stmt.close(); stmt = null;
				
			}
			
			if (stmt != null && !stmt.isClosed())	{
				stmt.close(); stmt = null;
			}
			
			// Commita a transacao
			if (mapConnectionTmp.get("tipo-conexao").equals("DB2") && connSQL != null && !connSQL.isClosed())	{
				connSQL.commit();
			}
			
			LinkedList<Object> lstResultSet = new LinkedList<Object>();
			lstResultSet.add(lstObjectTmp);
			connectionResult.setLstResultSets(lstResultSet);
			
			strReturn = gson.toJson(lstObjectTmp);
			
		} catch (Exception | OutOfMemoryError | java.lang.NoClassDefFoundError | java.lang.AbstractMethodError  ex)	{
			
			logger.error("Error - " + ex.toString());
			
		}
		
		return strReturn;
		
		} catch (Throwable undeclared)	{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Builds, without running it, a T-SQL batch for SQL Server that scripts the tables matching
	 * the given database, schema and table names. Running the batch returns the generated script
	 * as a single value. A schema or table name of All matches every schema or table.
	 */
	public String getDDLSQLServerScript(String strDatabaseName, String strSchemaName, String strObjectName) {
		StringBuilder sqlStatement = new StringBuilder();

		// Quotes in the schema and object names are doubled twice because the values end up in a literal
		// inside the dynamic SQL that the script executes.
		sqlStatement.append("DECLARE @DatabaseName NVARCHAR(258) = '")
				.append(strDatabaseName == null ? null : strDatabaseName.replace("'", "''")).append("';\r\n");
		sqlStatement.append("DECLARE @SchemaName NVARCHAR(128) = '")
				.append(strSchemaName == null ? null : strSchemaName.replace("'", "''''")).append("';\r\n");
		// strObjectName is required. Unlike the other two arguments it is dereferenced without a
		// null check, so null throws NullPointerException here.
		sqlStatement.append("DECLARE @ObjectName NVARCHAR(2000) = '").append(strObjectName.replace("'", "''''"))
				.append("'\r\n");
		sqlStatement.append("DECLARE @linkedserver BIT = 0;\r\n");
		sqlStatement.append("DECLARE @linkedservername NVARCHAR(128) = NULL;\r\n");
		sqlStatement.append("DECLARE @sql NVARCHAR(MAX) = N'';\r\n");
		sqlStatement.append("DECLARE @sql1 NVARCHAR(MAX) = N'';\r\n");
		
		sqlStatement.append("DECLARE @inSchemaName NVARCHAR(MAX) = N'';\r\n");
		sqlStatement.append("DECLARE @inObjectName NVARCHAR(MAX) = N'';\r\n");
		// @DatabaseLiteral has to be taken before the ] doubling below, because it feeds string
		// literals such as DB_ID('...') where ]] would name a different database. Quotes are
		// doubled once more here because these literals sit inside the inner text. A database
		// called O'Brien arrives here as O'Brien, becomes O''Brien, and the inner batch reads it
		// back as O'Brien.
		sqlStatement.append("DECLARE @DatabaseLiteral NVARCHAR(MAX) = REPLACE(@DatabaseName, N'''', N'''''');\r\n");
		// From here on @DatabaseName is only placed between brackets, as in [db].sys.tables, so
		// each ] must be doubled to stay inside the identifier. A 128-character name made only of
		// ] grows to 256 characters, which still fits the NVARCHAR(258) declared for it.
		sqlStatement.append("SET @DatabaseName = REPLACE(@DatabaseName, N']', N']]');\r\n");
		
		sqlStatement.append(" \r\n");
		sqlStatement.append("\r\n");
		
		// The value All selects every schema: @inSchemaName becomes the column reference s.[name],
		// so the filter reads s.[name] = s.[name]. Any other value becomes a quoted literal, so
		// for schema dbo the filter reads s.[name] = 'dbo'. A schema name such as a'b, quadrupled
		// on the Java side, reaches the inner text as 'a''b'.
		sqlStatement.append(
				"SELECT @inSchemaName = CASE WHEN @SchemaName = N'All' THEN N's.[name]' ELSE '''' + @SchemaName + '''' END;\r\n");
		// Same rule for the table: All gives t.[name] = t.[name], and anything else is an exact
		// match on one table name.
		sqlStatement.append(
				"SELECT @inObjectName = CASE WHEN @ObjectName = N'All' THEN N't.[name]' ELSE '''' + @ObjectName + '''' END;\r\n");

		sqlStatement.append("\r\n");
		// @linkedserver is set to 0 above and nothing changes it, so this block always runs.
		sqlStatement.append("IF @linkedserver = 0\r\n");
		sqlStatement.append("BEGIN\r\n");
		sqlStatement.append("\r\n");
		// Everything from here to the closing END' is one string literal holding the inner batch.
		// That is why each quote inside it is written twice, and why values are inserted by
		// closing and reopening the literal, as in [' + @DatabaseName + ']. The inner batch runs
		// through EXEC in its own scope, so its own @sql does not collide with the outer one.
		sqlStatement.append("SELECT @sql = N'\r\n");
		sqlStatement.append("SET NOCOUNT ON;\r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append("--- options ---\r\n");
		// These options are fixed in the text, so changing what the script contains means editing
		// these values. Each one gates its section of the SELECT below.
		sqlStatement.append("DECLARE @UseTransaction BIT = 0; \r\n");
		sqlStatement.append("DECLARE @GenerateUseDatabase BIT = 0;\r\n");
		sqlStatement.append("DECLARE @GenerateFKs BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateIdentity BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateCollation BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateCreateTable BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateIndexes BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateConstraints BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateKeyConstraints BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateConstraintNameOfDefaults BIT = 1;\r\n");
		sqlStatement.append("DECLARE @GenerateDropIfItExists BIT = 0;\r\n");
		sqlStatement.append("DECLARE @GenerateDropFKIfItExists BIT = 0;\r\n");
		sqlStatement.append("DECLARE @GenerateDelete BIT = 0;\r\n");
		sqlStatement.append("DECLARE @GenerateInsertInto BIT = 0;\r\n");
		sqlStatement.append(
				"DECLARE @GenerateIdentityInsert INT = 0; --0 ignore set,but add column; 1 generate; 2 ignore set AND column\r\n");
		sqlStatement.append("DECLARE @GenerateSetNoCount INT = 0; --0 ignore set,1=set on, 2=set off \r\n");
		sqlStatement.append("DECLARE @GenerateMessages BIT = 0; --print with no wait\r\n");
		sqlStatement.append(
				"DECLARE @GenerateDataCompressionOptions BIT = 0; --TODO: generates the compression option only of the TABLE, not the indexes\r\n");
		sqlStatement.append(
				"                                                    --NB: the compression options reflects the design VALUE.\r\n");
		sqlStatement.append("                                                    --The actual compression of a the page is saved here\r\n");
		sqlStatement.append("--- variables ---\r\n");
		sqlStatement.append("DECLARE @DataTypeSpacer INT = 1; --this is just to improve the formatting of the script ...\r\n");
		sqlStatement.append("DECLARE @name SYSNAME;\r\n");
		// The inner @sql must start as an empty string rather than NULL. The loop appends with
		// @sql = @sql + ..., and appending to NULL would leave it NULL for every table.
		sqlStatement.append("DECLARE @sql NVARCHAR(MAX) = N'''';\r\n");
		sqlStatement.append("DECLARE @int INT = 1;\r\n");
		sqlStatement.append("DECLARE @maxint INT;\r\n");
		sqlStatement.append(
				"DECLARE @SourceDatabase NVARCHAR(MAX) = N''' + @DatabaseLiteral + '''; --this is used by the INSERT \r\n");
		sqlStatement.append(
				"DECLARE @TargetDatabase NVARCHAR(MAX) = N''' + @DatabaseLiteral + '''; --this is used by the INSERT AND USE <DBName>\r\n");
		// @cr is a carriage return alone, so lines in the generated script are separated by CR
		// without a line feed.
		sqlStatement.append("DECLARE @cr NVARCHAR(20) = NCHAR(13);\r\n");
		sqlStatement.append("DECLARE @tab NVARCHAR(20) = NCHAR(9);\r\n");
		sqlStatement.append("\r\n");
		// The IDENTITY column numbers the tables 1..n in the ORDER BY of the INSERT below, and the
		// WHILE loop walks them in that sequence by id.
		sqlStatement.append("DECLARE @Tables TABLE\r\n");
		sqlStatement.append("(\r\n");
		sqlStatement.append("      id INT IDENTITY(1,1)\r\n");
		sqlStatement.append("    , [name] SYSNAME\r\n");
		sqlStatement.append("    , [object_id] INT \r\n");
		sqlStatement.append("    , [database_id] SMALLINT\r\n");
		sqlStatement.append(");\r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append("BEGIN \r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append("    INSERT INTO @Tables([name], [object_id], [database_id])\r\n");
		// The stored name is schema.table, for example dbo.Orders. The emitted DDL takes its names
		// from OBJECT_SCHEMA_NAME and OBJECT_NAME instead.
		sqlStatement.append("    SELECT s.[name] + N''.'' + t.[name] AS [name]\r\n");
		sqlStatement.append("        , t.[object_id]\r\n");
		// Each row carries the database id so that OBJECT_SCHEMA_NAME and OBJECT_NAME resolve the
		// object in the scanned database rather than the current one.
		sqlStatement.append("        , DB_ID(''' + @DatabaseLiteral + ''') AS [database_id]\r\n");
		sqlStatement.append("    FROM [' + @DatabaseName + '].sys.tables t\r\n");
		sqlStatement.append("        JOIN [' + @DatabaseName + '].sys.schemas s ON t.[schema_id] = s.[schema_id]\r\n");
		// Tables with these names are never scripted, even when one is asked for by name.
		sqlStatement
				.append("    WHERE t.[name] NOT IN (''Tally'',''LOC_AND_SEG_CAP1'',''LOC_AND_SEG_CAP2'',''LOC_AND_SEG_CAP3'',''LOC_AND_SEG_CAP4'',''TableNames'')\r\n");
		sqlStatement.append("        AND s.[name] = ' + @inSchemaName + '\r\n");
		sqlStatement.append("\t \tAND t.[name] = ' + @inObjectName + '\r\n");
		sqlStatement.append("    ORDER BY s.[name], t.[name];\r\n");
		sqlStatement.append("\r\n");
		// With no matching table @maxint is 0, the loop never runs, and the returned script is an
		// empty string.
		sqlStatement.append("    SELECT @maxint = COUNT(0) \r\n");
		sqlStatement.append("    FROM @Tables;\r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append("    WHILE @int <= @maxint\r\n");
		sqlStatement.append("    BEGIN\r\n");
		sqlStatement.append("\r\n");
		// The leading semicolon ends the previous statement, which a WITH clause requires. The
		// CTEs are rebuilt on every pass and serve only the one SELECT that follows.
		sqlStatement.append("        ;WITH \r\n");
		sqlStatement.append("        index_column AS \r\n");
		sqlStatement.append("        (\r\n");
		sqlStatement.append("            SELECT ic.[object_id]\r\n");
		sqlStatement.append(
				"                , OBJECT_NAME(ic.[object_id], DB_ID(N''' + @DatabaseLiteral + ''')) AS ObjectName\r\n");
		sqlStatement.append("                , ic.index_id\r\n");
		sqlStatement.append("                , ic.is_descending_key\r\n");
		sqlStatement.append("                , ic.is_included_column\r\n");
		sqlStatement.append("                , c.[name] \r\n");
		sqlStatement.append(
				"            FROM [' + @DatabaseName + '].sys.index_columns ic WITH (NOLOCK)\r\n");
		sqlStatement.append(
				"                JOIN [' + @DatabaseName + '].sys.columns c WITH (NOLOCK) ON ic.[object_id] = c.[object_id] \r\n");
		sqlStatement.append("                    AND ic.column_id = c.column_id\r\n");
		sqlStatement.append(
				"                JOIN [' + @DatabaseName + '].sys.tables t ON c.[object_id] = t.[object_id]\r\n");
		sqlStatement.append("        ) \r\n");
		// Because of the filter on @GenerateFKs, setting it to 0 leaves this CTE without rows.
		sqlStatement.append("        , fk_columns AS \r\n");
		sqlStatement.append("        (\r\n");
		sqlStatement.append("            SELECT k.constraint_object_id\r\n");
		sqlStatement.append("                , cname = c.[name]\r\n");
		sqlStatement.append("                , rcname = rc.[name]\r\n");
		sqlStatement.append(
				"            FROM [' + @DatabaseName + '].sys.foreign_key_columns k WITH (NOWAIT)\r\n");
		sqlStatement.append(
				"                JOIN [' + @DatabaseName + '].sys.columns rc WITH (NOWAIT) ON rc.[object_id] = k.referenced_object_id \r\n");
		sqlStatement.append("                    AND rc.column_id = k.referenced_column_id \r\n");
		sqlStatement.append(
				"                JOIN [' + @DatabaseName + '].sys.columns c WITH (NOWAIT) ON c.[object_id] = k.parent_object_id \r\n");
		sqlStatement.append("                    AND c.column_id = k.parent_column_id\r\n");
		sqlStatement.append(
				"                JOIN [' + @DatabaseName + '].sys.tables t ON c.[object_id] = t.[object_id]\r\n");
		sqlStatement.append("            WHERE @GenerateFKs = 1\r\n");
		sqlStatement.append("        )\r\n");		
		// Each pass appends one table's script to @sql. The pieces follow script order: USE, SET
		// NOCOUNT and the transaction opening, then drops, CREATE TABLE with its primary key,
		// foreign keys, indexes, DELETE or TRUNCATE, INSERT, and the transaction close. Every
		// piece resolves to a string or N'' rather than NULL, because a single NULL term would
		// blank the whole concatenation.
		sqlStatement.append("        SELECT @sql = @sql +\r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append(
				"            --------------------  USE DATABASE   --------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("                CAST(\r\n");
		sqlStatement.append("                    CASE WHEN @GenerateUseDatabase = 1\r\n");
		sqlStatement.append("                    THEN N''USE '' + @TargetDatabase + N'';'' + @cr\r\n");
		sqlStatement.append("                    ELSE N'''' END \r\n");
		// This cast cuts the USE line to 200 characters.
		sqlStatement.append("                AS NVARCHAR(200))\r\n");
		sqlStatement.append("                +\r\n");
		sqlStatement.append(
				"            --------------------  SET NOCOUNT   --------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("                CAST(\r\n");
		sqlStatement.append("                    CASE @GenerateSetNoCount \r\n");
		sqlStatement.append(
				"                    WHEN 1 THEN N''SET NOCOUNT ON;'' + @cr\r\n");
		sqlStatement.append(
				"                    WHEN 2 THEN N''SET NOCOUNT OFF;'' + @cr\r\n");
		sqlStatement.append("                    ELSE N'''' END \r\n");
		sqlStatement.append("                AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("                +\r\n");
		sqlStatement.append(
				"            --------------------  USE TRANSACTION  --------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("                CAST(\r\n");
		sqlStatement.append("                    CASE WHEN @UseTransaction = 1\r\n");
		sqlStatement.append("                    THEN \r\n");
		sqlStatement.append("                        N''SET XACT_ABORT ON'' + @cr\r\n");
		sqlStatement.append("                        + N''BEGIN TRY'' + @cr\r\n");
		sqlStatement.append("                        + N''BEGIN TRAN'' + @cr\r\n");
		sqlStatement.append("                    ELSE N'''' END \r\n");
		sqlStatement.append("                AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("                +\r\n");
		sqlStatement.append(
				"            --------------------  DROP SYNONYM   --------------------------------------------------------------------------------------------------\r\n");
		// Object type SN matches a synonym with the same schema and name, which is dropped first
		// because it would block CREATE TABLE. Type U below matches user tables only.
		sqlStatement.append("                CASE WHEN @GenerateDropIfItExists = 1\r\n");
		sqlStatement.append(
				"                THEN CAST(N''IF OBJECT_ID('''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''',''''SN'''') IS NOT NULL DROP SYNONYM '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'';'' + @cr AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("                ELSE CAST(N'''' AS NVARCHAR(MAX))   END \r\n");
		sqlStatement.append("                +\r\n");
		sqlStatement.append(
				"            --------------------  DROP TABLE IF EXISTS --------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("                CASE WHEN @GenerateDropIfItExists = 1\r\n");
		sqlStatement.append("                THEN \r\n");
		sqlStatement.append("                    --Drop TABLE if EXISTS\r\n");
		sqlStatement.append(
				"                    CAST(N''IF OBJECT_ID('''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''',''''U'''') IS NOT NULL DROP TABLE '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'';'' + @cr AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("                    + @cr\r\n");
		sqlStatement.append("                ELSE N'''' END \r\n");
		sqlStatement.append("                +\r\n");
		sqlStatement.append(
				"            --------------------  DROP CONSTRAINT IF EXISTS --------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("                CAST((CASE WHEN @GenerateMessages = 1 AND @GenerateDropFKIfItExists = 1 THEN \r\n");
		sqlStatement.append(
				"                    N''RAISERROR(''''DROP CONSTRAINTS OF %s'''',10,1, '''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''') WITH NOWAIT;'' + @cr            \r\n");
		sqlStatement.append("                ELSE N'''' END) AS NVARCHAR(MAX)) \r\n");
		sqlStatement.append("                +\r\n");
		sqlStatement.append("                CASE WHEN @GenerateDropFKIfItExists = 1\r\n");
		sqlStatement.append("                THEN \r\n");
		sqlStatement.append("                    --Drop foreign keys\r\n");
		// FOR XML PATH('') with TYPE and .value(...) joins the rows into one string, and reading
		// it back through .value keeps characters such as & and < unescaped. With no matching rows
		// the result is NULL, which ISNULL turns into an empty string.
		sqlStatement.append("                    ISNULL(((\r\n");
		sqlStatement.append("                        SELECT \r\n");
		sqlStatement.append("                            CAST(\r\n");
		sqlStatement.append(
				"                                N''ALTER TABLE '' + QUOTENAME(s.[name]) + N''.'' + QUOTENAME(t.[name]) + N'' DROP CONSTRAINT '' + RTRIM(f.[name]) + N'';'' + @cr\r\n");
		sqlStatement.append("                            AS NVARCHAR(MAX))\r\n");
		sqlStatement.append(
				"                        FROM [' + @DatabaseName + '].sys.tables t\r\n");
		sqlStatement.append(
				"                            INNER JOIN [' + @DatabaseName + '].sys.foreign_keys f ON f.parent_object_id = t.[object_id]\r\n");
		sqlStatement.append(
				"                            INNER JOIN [' + @DatabaseName + '].sys.schemas s ON s.[schema_id] = f.[schema_id]\r\n");
		sqlStatement.append("                        WHERE f.referenced_object_id = t.[object_id]\r\n");
		sqlStatement.append("                        FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)''))\r\n");
		sqlStatement.append("                    , N'''') + @cr\r\n");
		sqlStatement.append("                ELSE N'''' END \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append(
				"            --------------------- CREATE TABLE -----------------------------------------------------------------------------------------------------------------\r\n");
		// RAISERROR at severity 10 is informational. WITH NOWAIT sends the message to the client
		// at once instead of at the end of the batch.
		sqlStatement.append("            CAST((CASE WHEN @GenerateMessages = 1 THEN \r\n");
		sqlStatement.append(
				"                N''RAISERROR(''''CREATE TABLE %s'''',10,1, '''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''') WITH NOWAIT;'' + @cr           \r\n");
		sqlStatement.append("            ELSE CAST(N'''' AS NVARCHAR(MAX)) END) AS NVARCHAR(MAX)) \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append("            CASE WHEN @GenerateCreateTable = 1 THEN \r\n");
		sqlStatement.append("                CAST(\r\n");
		// Every column line is built with a leading tab and comma. STUFF(...,1,2,@tab + ' ')
		// replaces the first line's tab and comma with a tab and a space, so tab,[a] INT becomes
		// tab [a] INT while later lines keep their comma.
		sqlStatement.append(
				"                    N''CREATE TABLE '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + @cr + N''('' + @cr + STUFF((\r\n");
		sqlStatement.append("                    SELECT \r\n");
		sqlStatement.append("                        CAST(\r\n");
		// REPLICATE with a negative count returns NULL, which ISNULL turns into ''. With
		// @DataTypeSpacer at 1 no padding is ever added. If it were 20, a column quoted as [id] (4
		// characters) would get 16 spaces before its type.
		sqlStatement.append(
				"                            @tab + N'','' + QUOTENAME(c.[name]) + N'' '' + ISNULL(REPLICATE('' '',@DataTypeSpacer - LEN(QUOTENAME(c.[name]))),'''') \r\n");
		sqlStatement.append("                            +  \r\n");
		sqlStatement.append(
				"                            CASE WHEN c.is_computed = 1\r\n");
		sqlStatement.append(
				"                                THEN N'' AS '' + cc.[definition] \r\n");
		sqlStatement.append("                                ELSE UPPER(tp.[name]) + \r\n");
		sqlStatement.append(
				"                                    CASE WHEN tp.[name] IN (N''varchar'', N''char'', N''varbinary'', N''binary'', N''text'')\r\n");
		sqlStatement.append(
				"                                            THEN N''('' + CASE WHEN c.max_length = -1 THEN N''MAX'' ELSE CAST(c.max_length AS NVARCHAR(5)) END + N'')''\r\n");
		sqlStatement.append(
				"                                            WHEN tp.[name] IN (N''NVARCHAR'', N''nchar'', N''ntext'')\r\n");
		// max_length is stored in bytes, and these Unicode types use two bytes per character, so
		// NVARCHAR(50) is stored as 100 and halved back to 50. A max_length of -1 stands for MAX
		// in both branches.
		sqlStatement.append(
				"                                            THEN N''('' + CASE WHEN c.max_length = -1 THEN N''MAX'' ELSE CAST(c.max_length / 2 AS NVARCHAR(5)) END + N'')''\r\n");
		sqlStatement.append(
				"                                            WHEN tp.[name] IN (N''datetime2'', N''time2'', N''datetimeoffset'') \r\n");
		sqlStatement.append(
				"                                            THEN N''('' + CAST(c.scale AS NVARCHAR(5)) + N'')''\r\n");
		sqlStatement.append("                                            WHEN tp.[name] = N''decimal'' \r\n");
		sqlStatement.append(
				"                                            THEN N''('' + CAST(c.[precision] AS NVARCHAR(5)) + N'','' + CAST(c.scale AS NVARCHAR(5)) + N'')''\r\n");
		sqlStatement.append("                                        ELSE N''''\r\n");
		sqlStatement.append("                                    END +\r\n");
		sqlStatement.append(
				"                                    CASE WHEN c.collation_name IS NOT NULL AND @GenerateCollation = 1 THEN N'' COLLATE '' + c.collation_name ELSE N'''' END +\r\n");
		sqlStatement.append(
				"                                    CASE WHEN c.is_nullable = 1 THEN N'' NULL'' ELSE N'' NOT NULL'' END +\r\n");
		sqlStatement.append(
				"                                    CASE WHEN dc.[definition] IS NOT NULL THEN CASE WHEN @GenerateConstraintNameOfDefaults = 1 THEN N'' CONSTRAINT '' + QUOTENAME(dc.[name]) ELSE N'''' END + N'' DEFAULT'' + dc.[definition] ELSE N'''' END + \r\n");
		sqlStatement.append(
				"                                    CASE WHEN ic.is_identity = 1 AND @GenerateIdentity = 1 THEN N'' IDENTITY('' + CAST(ISNULL(ic.seed_value, N''0'') AS NVARCHAR(40)) + N'','' + CAST(ISNULL(ic.increment_value, N''1'') AS NVARCHAR(40)) + N'')'' ELSE N'''' END \r\n");
		sqlStatement.append("                            END + @cr\r\n");
		sqlStatement.append("                        AS NVARCHAR(MAX)) \r\n");
		sqlStatement.append(
				"                    FROM [' + @DatabaseName + '].sys.columns c WITH (NOWAIT)\r\n");
		sqlStatement.append(
				"                        INNER JOIN [' + @DatabaseName + '].sys.types tp WITH (NOWAIT) ON c.user_type_id = tp.user_type_id\r\n");
		sqlStatement.append(
				"                        LEFT JOIN [' + @DatabaseName + '].sys.computed_columns cc WITH (NOWAIT) ON c.[object_id] = cc.[object_id] \r\n");
		sqlStatement.append("                            AND c.column_id = cc.column_id\r\n");
		// default_object_id is 0 for columns without a default, so only columns that have one join
		// a default constraint.
		sqlStatement.append(
				"                        LEFT JOIN [' + @DatabaseName + '].sys.default_constraints dc WITH (NOWAIT) ON c.default_object_id != 0 \r\n");
		sqlStatement.append("                            AND c.[object_id] = dc.parent_object_id \r\n");
		sqlStatement.append("                            AND c.column_id = dc.parent_column_id\r\n");
		sqlStatement.append(
				"                        LEFT JOIN [' + @DatabaseName + '].sys.identity_columns ic WITH (NOWAIT) ON c.is_identity = 1 \r\n");
		sqlStatement.append("                            AND c.[object_id] = ic.[object_id] \r\n");
		sqlStatement.append("                            AND c.column_id = ic.column_id\r\n");
		sqlStatement.append("                    WHERE c.[object_id] = t.[object_id]\r\n");
		sqlStatement.append("                    ORDER BY c.column_id\r\n");
		sqlStatement.append("                    FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)''), 1, 2, @tab + N'' '') AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("            ELSE CAST(N'''' AS NVARCHAR(MAX)) END \r\n");
		sqlStatement.append("            + \r\n");
		sqlStatement.append(
				"            ---------------------- Key Constraints ----------------------------------------------------------------\r\n");		
		sqlStatement.append("            CAST(\r\n");
		sqlStatement.append("                CASE WHEN @GenerateKeyConstraints <> 1 THEN N'''' \r\n");
		sqlStatement.append("                ELSE \r\n");
		sqlStatement.append(
				"                    ISNULL((SELECT @tab + N'', CONSTRAINT '' + QUOTENAME(k.[name]) + N'' PRIMARY KEY '' + ISNULL(kidx.[type_desc], N'''') + N''('' + \r\n");
		sqlStatement.append("                                (SELECT STUFF((\r\n");
		sqlStatement.append(
				"                                    SELECT N'', '' + QUOTENAME(c.[name]) + N'' '' + CASE WHEN ic.is_descending_key = 1 THEN N''DESC'' ELSE N''ASC'' END\r\n");
		sqlStatement.append(
				"                                    FROM [' + @DatabaseName + '].sys.index_columns ic WITH (NOWAIT)\r\n");
		sqlStatement.append(
				"                                        JOIN [' + @DatabaseName + '].sys.columns c WITH (NOWAIT) ON c.[object_id] = ic.[object_id] \r\n");
		sqlStatement.append("                                            AND c.column_id = ic.column_id\r\n");
		sqlStatement.append("                                    WHERE ic.is_included_column = 0\r\n");
		sqlStatement.append("                                        AND ic.[object_id] = k.parent_object_id \r\n");
		sqlStatement.append("                                        AND ic.index_id = k.unique_index_id     \r\n");
		sqlStatement.append("                                    FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)''), 1, 2, N''''))\r\n");
		sqlStatement.append("                        + N'')'' + @cr\r\n");
		sqlStatement.append(
				"                        FROM [' + @DatabaseName + '].sys.key_constraints k WITH (NOWAIT) \r\n");
		sqlStatement.append("                            LEFT JOIN [' + @DatabaseName + '].sys.indexes kidx ON k.parent_object_id = kidx.[object_id] \r\n");
		sqlStatement.append("                                AND k.unique_index_id = kidx.index_id\r\n");
		sqlStatement.append("                        WHERE k.parent_object_id = t.[object_id] \r\n");
		// Only constraints of type PK are emitted. The ')' after ISNULL closes the column list
		// opened by CREATE TABLE, so it is added whether or not a primary key exists.
		sqlStatement.append("                            AND k.[type] = N''PK''), N'''') + N'')''  + @cr\r\n");
		sqlStatement.append("                END \r\n");
		sqlStatement.append("            AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append("            CAST(\r\n");
		sqlStatement.append("            CASE \r\n");
		// Compression is read from the first partition of index_id 1, the clustered index. A heap
		// has index_id 0 and never matches, so it gets no compression clause. The ELSE branch
		// still emits a line break.
		sqlStatement.append(
				"                WHEN @GenerateDataCompressionOptions = 1 AND (SELECT TOP 1 data_compression_desc FROM [' + @DatabaseName + '].sys.partitions WHERE OBJECT_ID = t.[object_id] AND index_id = 1) <> N''NONE''\r\n");
		sqlStatement.append(
				"                THEN N''WITH (DATA_COMPRESSION='' + (SELECT TOP 1 data_compression_desc FROM [' + @DatabaseName + '].sys.partitions WHERE OBJECT_ID = t.[object_id] AND index_id = 1) + N'')'' + @cr\r\n");
		sqlStatement.append("                ELSE N'''' + @cr\r\n");
		sqlStatement.append("            END AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("            + \r\n");
		sqlStatement.append(
				"            --------------------- FOREIGN KEYS -----------------------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("            CAST((CASE WHEN @GenerateMessages = 1 AND @GenerateDropFKIfItExists = 1 THEN \r\n");
		sqlStatement.append(
				"                N''RAISERROR(''''CREATING FK OF  %s'''',10,1, '''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''') WITH NOWAIT;'' + @cr            \r\n");
		sqlStatement.append("            ELSE N'''' END) AS NVARCHAR(MAX)) \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append("            CAST(\r\n");
		sqlStatement.append("                ISNULL((SELECT (\r\n");
		sqlStatement.append("                    SELECT @cr +\r\n");
		sqlStatement.append(
				"                    N''ALTER TABLE '' +  QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) +  N'' WITH'' \r\n");
		// A foreign key that is untrusted in the source is added WITH NOCHECK, so existing rows
		// are not validated; a trusted one is added WITH CHECK. The CHECK CONSTRAINT statement at
		// the end of each key enables it either way.
		sqlStatement.append("                    + CASE WHEN fk.is_not_trusted = 1 \r\n");
		sqlStatement.append(
				"                        THEN N'' NOCHECK'' \r\n");
		sqlStatement.append(
				"                        ELSE N'' CHECK'' \r\n");
		sqlStatement.append("                    END + \r\n");
		sqlStatement.append(
				"                    N'' ADD CONSTRAINT '' + QUOTENAME(fk.[name])  + N'' FOREIGN KEY('' \r\n");
		sqlStatement.append("                    + STUFF((\r\n");
		sqlStatement.append(
				"                        SELECT N'', '' + QUOTENAME(k.cname) + N''''\r\n");
		sqlStatement.append("                        FROM fk_columns k\r\n");
		sqlStatement
				.append("                        WHERE k.constraint_object_id = fk.[object_id]\r\n");
		sqlStatement.append("                            AND fk.[object_id] = t.[object_id]\r\n");
		sqlStatement.append(
				"                        FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)''), 1, 2, N'''')\r\n");
		sqlStatement.append("                    + N'')'' +\r\n");
		sqlStatement.append(
				"                    N'' REFERENCES '' + QUOTENAME(SCHEMA_NAME(ro.[schema_id])) + N''.'' + QUOTENAME(ro.[name]) + N'' (''\r\n");
		sqlStatement.append("                    + STUFF((\r\n");
		sqlStatement.append("                        SELECT N'', '' + QUOTENAME(k.rcname) + N''''\r\n");
		sqlStatement.append("                        FROM fk_columns k\r\n");
		sqlStatement
				.append("                        WHERE k.constraint_object_id = fk.[object_id]\r\n");
		sqlStatement.append("                            AND fk.[object_id] = t.[object_id]\r\n");
		sqlStatement.append(
				"                        FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)''), 1, 2, N'''')\r\n");
		sqlStatement.append("                    + N'')''\r\n");
		sqlStatement.append("                    + CASE \r\n");
		// The referential action codes are 0 for no action (which falls to ELSE and adds nothing),
		// 1 for cascade, 2 for set null and 3 for set default. The update clause below uses the
		// same codes.
		sqlStatement.append(
				"                        WHEN fk.delete_referential_action = 1 THEN N'' ON DELETE CASCADE'' \r\n");
		sqlStatement.append(
				"                        WHEN fk.delete_referential_action = 2 THEN N'' ON DELETE SET NULL''\r\n");
		sqlStatement.append(
				"                        WHEN fk.delete_referential_action = 3 THEN N'' ON DELETE SET DEFAULT'' \r\n");
		sqlStatement.append("                        ELSE N'''' \r\n");
		sqlStatement.append("                    END\r\n");
		sqlStatement.append("                    + CASE \r\n");
		sqlStatement.append(
				"                        WHEN fk.update_referential_action = 1 THEN N'' ON UPDATE CASCADE''\r\n");
		sqlStatement.append(
				"                        WHEN fk.update_referential_action = 2 THEN N'' ON UPDATE SET NULL''\r\n");
		sqlStatement.append(
				"                        WHEN fk.update_referential_action = 3 THEN N'' ON UPDATE SET DEFAULT''  \r\n");
		sqlStatement.append("                        ELSE N'''' \r\n");
		sqlStatement.append("                    END \r\n");
		sqlStatement.append(
				"                    + @cr + N''ALTER TABLE '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'' CHECK CONSTRAINT '' + QUOTENAME(fk.[name])  + N'''' + @cr\r\n");
		sqlStatement.append(
				"                FROM [' + @DatabaseName + '].sys.foreign_keys fk WITH (NOWAIT)\r\n");
		sqlStatement.append(
				"                    JOIN [' + @DatabaseName + '].sys.objects ro WITH (NOWAIT) ON ro.[object_id] = fk.referenced_object_id\r\n");
		sqlStatement.append("                WHERE fk.parent_object_id = t.[object_id]\r\n");
		sqlStatement.append("                FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)'')), N'''')\r\n");
		sqlStatement.append("            AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("            + \r\n");
		sqlStatement.append(
				"            --------------------- INDEXES ----------------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("            CAST((CASE WHEN @GenerateMessages = 1 AND @GenerateIndexes = 1 THEN \r\n");
		sqlStatement.append(
				"                N''RAISERROR(''''CREATING INDEXES OF  %s'''',10,1, '''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''') WITH NOWAIT;'' + @cr           \r\n");
		sqlStatement.append("            ELSE N'''' END) AS NVARCHAR(MAX)) \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append("            CASE WHEN @GenerateIndexes = 1 THEN \r\n");
		sqlStatement.append("                CAST(\r\n");
		sqlStatement.append("                    ISNULL(((SELECT\r\n");
		sqlStatement.append(
				"                        @cr + N''CREATE'' + CASE WHEN i.is_unique = 1 THEN N'' UNIQUE '' ELSE N'' '' END \r\n");
		sqlStatement.append(
				"                                + i.[type_desc] + N'' INDEX '' + QUOTENAME(i.[name]) + N'' ON '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'' ('' +\r\n");
		sqlStatement.append("                                STUFF((\r\n");
		sqlStatement.append("                                SELECT N'', '' + QUOTENAME(c.[name]) + N'''' + CASE WHEN c.is_descending_key = 1 THEN N'' DESC'' ELSE N'' ASC'' END\r\n");
		sqlStatement.append("                                FROM index_column c\r\n");
		sqlStatement.append("                                WHERE c.is_included_column = 0\r\n");
		sqlStatement.append("                                    AND c.[object_id] = t.[object_id]\r\n");
		sqlStatement.append("                                    AND c.index_id = i.index_id\r\n");
		sqlStatement.append("                                FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)''), 1, 2, N'''') + N'')''  \r\n");
		// When an index has no included columns the STUFF term is NULL, which makes the whole
		// INCLUDE clause NULL, and ISNULL then drops it.
		sqlStatement.append("                                + ISNULL(@cr + N''INCLUDE ('' + \r\n");
		sqlStatement.append("                                    STUFF((\r\n");
		sqlStatement.append("                                    SELECT N'', '' + QUOTENAME(c.[name]) + N''''\r\n");
		sqlStatement.append("                                    FROM index_column c\r\n");
		sqlStatement.append("                                    WHERE c.is_included_column = 1\r\n");
		sqlStatement.append("                                        AND c.[object_id] = t.[object_id]\r\n");
		sqlStatement.append("                                        AND c.index_id = i.index_id\r\n");
		sqlStatement.append("                                    FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)''), 1, 2, N'''') + N'')'', N'''')  + @cr\r\n");
		sqlStatement.append(
				"                        FROM [' + @DatabaseName + '].sys.indexes i WITH (NOWAIT)\r\n");
		sqlStatement.append("                        WHERE i.[object_id] = t.[object_id]\r\n");
		sqlStatement.append("                            AND i.is_primary_key = 0\r\n");
		// Types 1 and 2 are clustered and nonclustered rowstore indexes. Primary keys are skipped
		// here because they are written inside CREATE TABLE.
		sqlStatement.append("                            AND i.[type] in (1,2)\r\n");
		sqlStatement.append("                            AND @GenerateIndexes = 1\r\n");
		sqlStatement.append("                        FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)'')\r\n");
		sqlStatement.append("                    ), N'''')\r\n");
		sqlStatement.append("                AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("            ELSE N'''' END \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append(
				"            ------------------------  @GenerateDelete     ----------------------------------------------------------\r\n");
		sqlStatement.append("            CAST((CASE WHEN @GenerateMessages = 1 AND @GenerateDelete = 1 THEN \r\n");
		sqlStatement.append(
				"                N''RAISERROR(''''TRUNCATING  %s'''',10,1, '''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''') WITH NOWAIT;'' + @cr            \r\n");
		sqlStatement.append("            ELSE N'''' END) AS NVARCHAR(MAX)) \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append("            CASE WHEN @GenerateDelete = 1 THEN\r\n");
		sqlStatement.append("                CAST(\r\n");
		// Tables referenced by any foreign key get DELETE FROM, since SQL Server refuses TRUNCATE
		// TABLE on a table that a foreign key references.
		sqlStatement.append("                    (CASE WHEN EXISTS (SELECT TOP 1 [name] FROM [' + @DatabaseName + '].sys.foreign_keys WHERE referenced_object_id = t.[object_id]) THEN \r\n");
		sqlStatement.append("                        N''DELETE FROM '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'';'' + @cr\r\n");
		sqlStatement.append("                    ELSE\r\n");
		sqlStatement.append("                        N''TRUNCATE TABLE '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'';'' + @cr\r\n");
		sqlStatement.append("                    END)\r\n");
		sqlStatement.append("                AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("            ELSE N'''' END \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append(
				"            ------------------------- @GenerateInsertInto ----------------------------------------------------------\r\n");
		sqlStatement.append("            CAST((CASE WHEN @GenerateMessages = 1 AND @GenerateDropFKIfItExists = 1 THEN \r\n");
		sqlStatement.append(
				"                N''RAISERROR(''''INSERTING INTO  %s'''',10,1, '''''' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'''''') WITH NOWAIT;'' + @cr            \r\n");
		sqlStatement.append("            ELSE N'''' END) AS NVARCHAR(MAX)) \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append("            CASE WHEN @GenerateInsertInto = 1\r\n");
		sqlStatement.append("            THEN \r\n");
		sqlStatement.append("                CAST(\r\n");
		// IDENTITY_INSERT is switched on only in mode 1 and only when the table has an identity
		// column. The matching OFF follows the INSERT under the same test.
		sqlStatement.append("                        CASE WHEN EXISTS (SELECT TOP 1 c.[name] FROM [' + @DatabaseName + '].sys.columns c WHERE c.[object_id] = t.[object_id] AND c.is_identity = 1) AND @GenerateIdentityInsert = 1 THEN \r\n");
		sqlStatement.append("                            N''SET IDENTITY_INSERT '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'' ON;'' + @cr\r\n");
		sqlStatement.append("                        ELSE N'''' END \r\n");
		sqlStatement.append("                        +\r\n");
		sqlStatement.append("                        N''INSERT INTO '' + QUOTENAME(@TargetDatabase) + N''.'' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N''('' \r\n");
		sqlStatement.append("                        + @cr\r\n");
		sqlStatement.append("                        +\r\n");
		sqlStatement.append("                        (\r\n");
		// The list is built as tab, comma, name and CR for each column. SUBSTRING from position 3
		// drops the first tab and comma, and the tab and space in front take their place. Only
		// 99,999 characters from that point are kept.
		sqlStatement.append("                            @tab + N'' '' + SUBSTRING(\r\n");
		sqlStatement.append("                                (\r\n");
		sqlStatement.append("                                SELECT @tab + '',''+ QUOTENAME(c.[name]) + @cr \r\n");
		sqlStatement.append("                                FROM [' + @DatabaseName + '].sys.columns c \r\n");
		sqlStatement.append("                                WHERE c.[object_id] = t.[object_id] \r\n");
		// Timestamp and computed columns cannot be written by INSERT, so they are left out. The
		// INSERT column list and the SELECT list use identical filters so they stay aligned column
		// for column.
		sqlStatement.append("                                    AND c.system_type_ID <> 189 /*timestamp*/ \r\n");
		sqlStatement.append("                                    AND c.is_computed = 0\r\n");
		// Identity columns are listed only when @GenerateIdentityInsert is 0 or 1. With 2 they are
		// left out, and the target assigns new values.
		sqlStatement.append("                                    AND (c.is_identity = 0 or @GenerateIdentityInsert in (0,1))\r\n");
		sqlStatement.append("                                FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)'')\r\n");
		sqlStatement.append("                            ,3,99999)\r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append("                        )\r\n");
		sqlStatement.append("                        + N'')'' + @cr + N''SELECT '' \r\n");
		sqlStatement.append("                        + @cr\r\n");
		sqlStatement.append("                        +\r\n");
		sqlStatement.append("                        (\r\n");
		sqlStatement.append("                            @tab + N'' '' + SUBSTRING(\r\n");
		sqlStatement.append("                                (\r\n");
		sqlStatement.append("                                SELECT @tab + '',''+ QUOTENAME(c.[name]) + @cr \r\n");
		sqlStatement.append("                                FROM [' + @DatabaseName + '].sys.columns c \r\n");
		sqlStatement.append("                                WHERE c.[object_id] = t.[object_id] \r\n");
		sqlStatement.append("                                    AND c.system_type_ID <> 189 /*timestamp*/ \r\n");
		sqlStatement.append("                                    AND c.is_computed = 0                     \r\n");
		sqlStatement.append("                                    AND (c.is_identity = 0 or @GenerateIdentityInsert  in (0,1))\r\n");
		sqlStatement.append("                                FOR XML PATH(N''''), TYPE).value(N''.'', N''NVARCHAR(MAX)'')\r\n");
		sqlStatement.append("                            ,3,99999)\r\n");
		sqlStatement.append("                        )\r\n");
		sqlStatement.append(
				"                        + N''FROM '' + @SourceDatabase +  N''.'' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id]))            \r\n");
		sqlStatement.append("                        + N'';'' + @cr\r\n");
		sqlStatement.append("                        + CASE WHEN EXISTS (SELECT TOP 1 c.[name] FROM [' + @DatabaseName + '].sys.columns c WHERE c.[object_id] = t.[object_id] AND c.is_identity = 1) AND @GenerateIdentityInsert = 1 THEN \r\n");
		sqlStatement.append(
				"                            N''SET IDENTITY_INSERT '' + QUOTENAME(OBJECT_SCHEMA_NAME(t.[object_id], t.[database_id])) + N''.'' + QUOTENAME(OBJECT_NAME(t.[object_id], t.[database_id])) + N'' OFF;''+ @cr\r\n");
		sqlStatement.append("                        ELSE N'''' END              \r\n");
		sqlStatement.append("                AS NVARCHAR(MAX))\r\n");
		sqlStatement.append("            ELSE N'''' END \r\n");
		sqlStatement.append("            +\r\n");
		sqlStatement.append(
				"            --------------------  USE TRANSACTION  --------------------------------------------------------------------------------------------------\r\n");
		sqlStatement.append("            CAST(\r\n");
		sqlStatement.append("                CASE WHEN @UseTransaction = 1\r\n");
		sqlStatement.append("                THEN \r\n");
		sqlStatement.append("                    @cr + N''COMMIT TRAN; ''\r\n");
		sqlStatement.append("                    + @cr + N''END TRY''\r\n");
		sqlStatement.append("                    + @cr + N''BEGIN CATCH''\r\n");
		sqlStatement.append("                    + @cr + N''  IF XACT_STATE() IN (-1,1)''\r\n");
		sqlStatement.append("                    + @cr + N''      ROLLBACK TRAN;''\r\n");
		sqlStatement.append("                    + @cr + N''''\r\n");
		sqlStatement.append("                    + @cr + N''  SELECT   ERROR_NUMBER() AS ErrorNumber  ''\r\n");
		sqlStatement.append("                    + @cr + N''          ,ERROR_SEVERITY() AS ErrorSeverity  ''\r\n");
		sqlStatement.append("                    + @cr + N''          ,ERROR_STATE() AS ErrorState  ''\r\n");
		sqlStatement.append("                    + @cr + N''          ,ERROR_PROCEDURE() AS ErrorProcedure  ''\r\n");
		sqlStatement.append("                    + @cr + N''          ,ERROR_LINE() AS ErrorLine  ''\r\n");
		sqlStatement.append("                    + @cr + N''          ,ERROR_MESSAGE() AS ErrorMessage; ''\r\n");
		sqlStatement.append("                    + @cr + N''END CATCH''\r\n");
		sqlStatement.append("                ELSE N'''' END \r\n");
		// The closing block is cast to 700 characters, and the fixed text it holds must stay under
		// that or its tail is cut.
		sqlStatement.append("            AS NVARCHAR(700))\r\n");
		sqlStatement.append("        FROM @Tables t\r\n");
		sqlStatement.append("        WHERE ID = @int\r\n");
		sqlStatement.append("        ORDER BY [name]; \r\n");
		sqlStatement.append("    \r\n");
		// Advancing @int is what ends the loop after the table whose id equals @maxint.
		sqlStatement.append("        SET @int = @int + 1;\r\n");
		sqlStatement.append("    \r\n");
		sqlStatement.append("    END\r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append("    /*EXEC [master].dbo.PrintMax @sql;*/\r\n");
		// The generated script comes back as a one-row, one-column result set.
		sqlStatement.append("\tSELECT @SQL\r\n");
		sqlStatement.append("/* see below for PrintMax code*/\r\n");
		sqlStatement.append("\r\n");
		sqlStatement.append("END'\r\n");
		sqlStatement.append("\r\n");
		// Runs the inner batch; its result set becomes the result of the whole batch.
		sqlStatement.append("EXEC (@sql);\r\n");
		sqlStatement.append("END");

		return sqlStatement.toString();
	}
	
	//================================================================================================
	// Builds a PostgreSQL DO block that assembles the CREATE TABLE DDL (columns, constraints and
	// indexes) of the given table and stores it in the temporary table tmp_v_table_ddl.
	//================================================================================================
	public String getDDLPostgreSQLScript(String strDatabaseName, String strSchemaName, String strObjectName){		
		
		// The database name becomes the first part of three-part catalog names, so it is quoted as
		// an identifier, not a literal.
		strDatabaseName = quoteIdentifier(strDatabaseName);
		// Schema and table names go inside single-quoted literals. Doubling ' keeps each one
		// literal, e.g. O'Hara becomes O''Hara. A null name becomes the text null.
		String strSchemaLiteral = String.valueOf(strSchemaName).replace("'", "''");
		String strTableLiteral = String.valueOf(strObjectName).replace("'", "''");
		// The tag must not appear in any text spliced into the body, or the DO body would end
		// early there. It is checked against the exact inserted strings, so the database name is
		// checked in its quoted form.
		String strTag = dollarQuoteTag(strDatabaseName, strSchemaLiteral, strTableLiteral);
			
		// A DO block returns no rows, so the DDL is left in the temporary table tmp_v_table_ddl.
		// Only the session that ran this script can read it.
		return "DO " + strTag + "\r\n" + 
				"  DECLARE\r\n" + 
				"  	in_schema_name varchar = '" + strSchemaLiteral + "';\r\n" + 
				"  	in_table_name varchar = '" + strTableLiteral + "';\r\n" + 
				"    -- the ddl we're building\r\n" + 
				"    v_table_ddl text;\r\n" + 
				"\r\n" + 
				"    -- data about the target table\r\n" + 
				"    v_table_oid int;\r\n" + 
				"\r\n" + 
				"    -- records for looping\r\n" + 
				"    v_column_record record;\r\n" + 
				"    v_constraint_record record;\r\n" + 
				"    v_index_record record;\r\n" + 
				"  BEGIN\r\n" + 
				"    -- grab the oid of the table; https://www.postgresql.org/docs/8.3/catalog-pg-class.html\r\n" + 
				"    SELECT c.oid INTO v_table_oid\r\n" + 
				"    FROM " + strDatabaseName + ".pg_catalog.pg_class c\r\n" + 
				"    LEFT JOIN " + strDatabaseName + ".pg_catalog.pg_namespace n ON n.oid = c.relnamespace\r\n" + 
				"    WHERE 1=1\r\n" + 
				"      AND c.relkind = 'r' -- r = ordinary table; https://www.postgresql.org/docs/9.3/catalog-pg-class.html\r\n" + 
				"      AND c.relname = in_table_name -- the table name\r\n" + 
				"      AND n.nspname = in_schema_name; -- the schema\r\n" + 
				"\r\n" + 
				"    -- throw an error if table was not found\r\n" + 
				"    IF (v_table_oid IS NULL) THEN\r\n" + 
				"      RAISE EXCEPTION 'table does not exist';\r\n" + 
				"    END IF;\r\n" + 
				"\r\n" + 
				"    -- start the create definition\r\n" + 
				"    v_table_ddl := 'CREATE TABLE ' || in_schema_name || '.' || in_table_name || ' (' || E'\\n';\r\n" + 
				"\r\n" + 
				"    -- define all of the columns in the table; https://stackoverflow.com/a/8153081/3068233\r\n" + 
				"    FOR v_column_record IN\r\n" + 
				"      SELECT\r\n" + 
				"        c.column_name,\r\n" + 
				"        c.data_type,\r\n" + 
				"        c.character_maximum_length,\r\n" + 
				"        c.is_nullable,\r\n" + 
				"        c.column_default\r\n" + 
				"      FROM " + strDatabaseName + ".information_schema.columns c\r\n" + 
				"      WHERE (table_schema, table_name) = (in_schema_name, in_table_name)\r\n" + 
				"      ORDER BY ordinal_position\r\n" + 
				"    LOOP\r\n" + 
				"      v_table_ddl := v_table_ddl || '  ' -- note: two char spacer to start, to indent the column\r\n" + 
				"        || v_column_record.column_name || ' '\r\n" + 
				"        || v_column_record.data_type || CASE WHEN v_column_record.character_maximum_length IS NOT NULL THEN ('(' || v_column_record.character_maximum_length || ')') ELSE '' END || ' '\r\n" + 
				"        || CASE WHEN v_column_record.is_nullable = 'NO' THEN 'NOT NULL' ELSE 'NULL' END\r\n" + 
				"        || CASE WHEN v_column_record.column_default IS NOT null THEN (' DEFAULT ' || v_column_record.column_default) ELSE '' END\r\n" + 
				"        || ',' || E'\\n';\r\n" + 
				"    END LOOP;\r\n" + 
				"\r\n" + 
				"    -- define all the constraints in the; https://www.postgresql.org/docs/9.1/catalog-pg-constraint.html && https://dba.stackexchange.com/a/214877/75296\r\n" + 
				"    FOR v_constraint_record IN\r\n" + 
				"      SELECT\r\n" + 
				"        con.conname as constraint_name,\r\n" + 
				"        con.contype as constraint_type,\r\n" + 
				"        CASE\r\n" + 
				"          WHEN con.contype = 'p' THEN 1 -- primary key constraint\r\n" + 
				"          WHEN con.contype = 'u' THEN 2 -- unique constraint\r\n" + 
				"          WHEN con.contype = 'f' THEN 3 -- foreign key constraint\r\n" + 
				"          WHEN con.contype = 'c' THEN 4\r\n" + 
				"          ELSE 5\r\n" + 
				"        END as type_rank,\r\n" + 
				"        " + strDatabaseName + ".pg_catalog.pg_get_constraintdef(con.oid) as constraint_definition\r\n" + 
				"      FROM " + strDatabaseName + ".pg_catalog.pg_constraint con\r\n" + 
				"      JOIN " + strDatabaseName + ".pg_catalog.pg_class rel ON rel.oid = con.conrelid\r\n" + 
				"      JOIN " + strDatabaseName + ".pg_catalog.pg_namespace nsp ON nsp.oid = connamespace\r\n" + 
				"      WHERE nsp.nspname = in_schema_name\r\n" + 
				"      AND rel.relname = in_table_name\r\n" + 
				"      ORDER BY type_rank\r\n" + 
				"    LOOP\r\n" + 
				"      v_table_ddl := v_table_ddl || '  ' -- note: two char spacer to start, to indent the column\r\n" + 
				"        || 'CONSTRAINT' || ' '\r\n" + 
				"        || v_constraint_record.constraint_name || ' '\r\n" + 
				"        || v_constraint_record.constraint_definition\r\n" + 
				"        || ',' || E'\\n';\r\n" + 
				"    END LOOP;\r\n" + 
				"\r\n" + 
				"    -- drop the last comma before ending the create statement\r\n" + 
				"    v_table_ddl = substr(v_table_ddl, 0, length(v_table_ddl) - 1) || E'\\n';\r\n" + 
				"\r\n" + 
				"    -- end the create definition\r\n" + 
				"    v_table_ddl := v_table_ddl || ');' || E'\\n';\r\n" + 
				"\r\n" + 
				"    -- suffix create statement with all of the indexes on the table\r\n" + 
				"    FOR v_index_record IN\r\n" + 
				"      SELECT indexdef\r\n" + 
				"      FROM " + strDatabaseName + ".pg_catalog.pg_indexes\r\n" + 
				"      WHERE (schemaname, tablename) = (in_schema_name, in_table_name)\r\n" + 
				"    LOOP\r\n" + 
				"      v_table_ddl := v_table_ddl\r\n" + 
				"        || v_index_record.indexdef\r\n" + 
				"        || ';' || E'\\n';\r\n" + 
				"    END LOOP;\r\n" + 
				"\r\n" + 
				"    -- return the ddl\r\n" + 
				"    /*return v_table_ddl;*/\r\n" + 
				"    create temporary table tmp_v_table_ddl (table_ddd text);\r\n" + 
				"	\r\n" + 
				"   	insert into tmp_v_table_ddl values (v_table_ddl);\r\n" + 
				"    \r\n" + 
				"  END;\r\n" + 
				strTag;
    }
	
	// Quotes a name as a PostgreSQL identifier
	private static String quoteIdentifier(String strName) {
		// Embedded double quotes are doubled, e.g. my"db becomes "my""db". A null name becomes
		// "null" in quotes.
		return "\"" + String.valueOf(strName).replace("\"", "\"\"") + "\"";
	}
	
	// Picks a dollar-quote tag that does not occur in any of the given parts
	private static String dollarQuoteTag(String... parts) {
		// Tries $$ first, then $ddl0$, $ddl1$ and so on until no part contains the tag. Parts must
		// not be null, since contains is called on each. The loop ends because a finite string can
		// hold only finitely many tags.
		String tag = "$$";
		int n = 0;
		boolean clash = true;
		while (clash) {
			clash = false;
			for (String part : parts) {
				if (part.contains(tag)) {
					clash = true;
				}
			}
			if (clash) {
				// For example, a table name containing $$ gives $ddl0$. If that also occurs,
				// $ddl1$ is tried, and every part is checked again.
				tag = "$ddl" + (n++) + "$";
			}
		}
		return tag;
	}
	
	// Used for cleaning up memory
	public void runGarbageCollection() {
        Runtime r = Runtime.getRuntime();
        
        //Calling Garbage collector
        r.gc();
        
        // MemoryMXBean.gc() repeats the same request. Any failure is only logged and never passed
        // to the caller.
        try {
        	MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
        	memoryBean.gc();
        } catch (Exception ex) {
        	logger.error("Error - " + ex.toString());
        }
    }
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
