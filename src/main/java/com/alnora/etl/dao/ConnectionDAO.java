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
				connection.setModifiedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")!=null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
				connection.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				connection.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				// Falls back to the login when the user join finds no full name or an empty one.
				connection.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME")!=null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));

				lstConnection.add(connection);
				
				countRecords++;
				if (countRecords > maxRecords) {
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

}
