/*
 * Stores Microsoft Teams message definitions in JETL_T_MSTEAMS, keeps their earlier versions in
 * JETL_H_MSTEAMS, and sends commands to a core server over a socket. The save and delete methods
 * change rows and then call reloadMenu, which runs a version handshake with that server and sends
 * RELOAD_MENU. saveHistory reads the record id from the shared msTeams field, so callers must set
 * that field before calling it. The read methods return Gson JSON arrays, and on a database error
 * they log it and return whatever rows were collected, often "[]". getChatID uses the same
 * handshake to ask the server for a chat id for a connection and recipient.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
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

@SuppressWarnings({"unused", "resource", "rawtypes", "unchecked"})
public class MSTeamsDAO {
	// Connection settings map; the constructor reads "homeDir", "jetl-core-hostname" and "porta"
	// from it.
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	// Timing fields shared by every method; each SQL step overwrites them before it logs its
	// duration.
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	// Current record shared between save, saveHistory and delete; saveHistory takes the id of the
	// row to archive from here.
	MSTeams msTeams;
	JiangUtils jUtils;
	String strMessage = "";
	// Timestamps in the returned JSON use ISO-8601 with milliseconds and a zone offset, for
	// example 2024-01-05T10:00:00.000Z.
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	// Defaults that the constructor replaces with the map values; a missing "porta" makes parseInt
	// fail later, and the socket methods catch that as a generic error.
	String strServidor = "localhost";
	String strPort = "4444";
	// Row cap appended as a LIMIT clause by getByFilterJSON.
	int maxRecords = 100;
	
	public MSTeamsDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
	}
	
	// Wraps the socket stream so that only classes under java.lang can be resolved. Array names
	// are stripped of their leading brackets and L first, so "[Ljava.lang.String;" becomes
	// "java.lang.String;" and is allowed. Any other class raises InvalidClassException before it
	// is loaded.
	private ObjectInputStream openObjectInput(InputStream is) throws IOException {
		return new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName().replaceFirst("^\\[+L", "");
				if (!name.startsWith("java.lang.")) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	// Inserts when the id is 0 and otherwise updates, with both paths inside one transaction
	// committed at the end. On any exception the error text goes into the record's message and the
	// same object is returned, so callers must check the message rather than expect an exception.
	// The menu reload runs only after a successful commit, and its boolean result is ignored.
	public MSTeams save(MSTeams msTeamsToSave) {
		PreparedStatement pstmt;
		msTeams = msTeamsToSave;
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			if (msTeams.getMsTeamsID() == 0) {
				strCommand = "INSERT INTO JETL_T_MSTEAMS (MSTEAMS_NAME, MESSAGE, FG_ATV, RECIPIENT, ATTACHMENT, CONNECTION_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, MSTEAMS_TYPE_ID, MSTEAMS_IMPORTANCE) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				// Auto-commit is turned off so that the insert and the later commit form one unit.
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				// Names MSTEAMS_ID as the generated-key column so the new id can be read back
				// right after execute.
				pstmt = connSQL.prepareStatement(strCommand, new String[] { "MSTEAMS_ID" });
				pstmt.setString(1, msTeams.getMsTeamsName());
				pstmt.setString(2, msTeams.getMsTeamsMessage());
				pstmt.setString(3, msTeams.getFgAtv());
				pstmt.setString(4, msTeams.getRecipient());
				pstmt.setString(5, msTeams.getAttachment());
				pstmt.setInt(6, msTeams.getConnectionID());
				pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
				// CREATED_BY and MODIFIED_BY come from the DAO's user name, not from any
				// modifiedBy value set on the record.
				pstmt.setString(8, strUserName);
				pstmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(10, strUserName);
				pstmt.setInt(11, msTeams.getMsTeamsTypeID());
				pstmt.setString(12, msTeams.getMsTeamsImportance());
				pstmt.execute();
				ResultSet rs = pstmt.getGeneratedKeys();
				// Assumes the driver returns exactly one generated-key row; if it returns none,
				// getInt throws and the catch records the error.
				rs.next();
				msTeams.setMsTeamsID(rs.getInt(1));
				rs.close();
				rs = null;
			}else {
				connSQL.setAutoCommit(false);
				// The history copy runs before the UPDATE in the same transaction, so the archived
				// row keeps the values from before this change. The commit covers both statements.
				saveHistory(connSQL);
				strCommand = "UPDATE JETL_T_MSTEAMS SET MSTEAMS_NAME = ?, MESSAGE = ?, FG_ATV = ?, RECIPIENT = ?, ATTACHMENT = ?, CONNECTION_ID = ?, MODIFIED_DATE = ?, MODIFIED_BY = ?, MSTEAMS_TYPE_ID = ?, MSTEAMS_IMPORTANCE = ? WHERE MSTEAMS_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, msTeams.getMsTeamsName());
				pstmt.setString(2, msTeams.getMsTeamsMessage());
				pstmt.setString(3, msTeams.getFgAtv());
				pstmt.setString(4, msTeams.getRecipient());
				pstmt.setString(5, msTeams.getAttachment());
				pstmt.setInt(6, msTeams.getConnectionID());
				pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(8, strUserName);
				pstmt.setInt(9, msTeams.getMsTeamsTypeID());
				pstmt.setString(10, msTeams.getMsTeamsImportance());
				pstmt.setInt(11, msTeams.getMsTeamsID());
				pstmt.execute();
			}
			connSQL.commit();
			reloadMenu(strUserName);
			endTime = System.currentTimeMillis();
			// Because startTime was set before the statement and endTime only after reloadMenu,
			// the logged time includes the socket round trip.
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));			
		}catch (Exception e) {
			logger.error(JiangUtilsV2.messageFormat("1.32", e.toString()));
			msTeams.setMessage(e.toString());
		}		
		return msTeams;
	}
	
	// Copies the current row for msTeams.getMsTeamsID() into the history table with INSERT ...
	// SELECT. MODIFIED_DATE and MODIFIED_BY are replaced with now and the DAO user, while the
	// other columns keep their stored values. If no row matches the id, nothing is inserted and no
	// error is raised. The caller owns the transaction and commits it.
	public void saveHistory(java.sql.Connection connSQL) throws Exception {
		strCommand = "INSERT INTO JETL_H_MSTEAMS (MSTEAMS_ID, MSTEAMS_NAME, MESSAGE, FG_ATV, RECIPIENT, ATTACHMENT, CONNECTION_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, MSTEAMS_TYPE_ID, MSTEAMS_IMPORTANCE) SELECT MSTEAMS_ID, MSTEAMS_NAME, MESSAGE, FG_ATV, RECIPIENT, ATTACHMENT, CONNECTION_ID, CREATED_DATE, CREATED_BY, ?, ?, MSTEAMS_TYPE_ID, MSTEAMS_IMPORTANCE FROM JETL_T_MSTEAMS WHERE MSTEAMS_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, msTeams.getMsTeamsID());
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime; 
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
	}
	
	// Loads every record ordered by name, with the connection name, type description, creator and
	// modifier full names, and a lock flag. Rows read before a failure are still serialized.
	public String getAllJSON() {
		Statement stmt;
		LinkedList<MSTeams> lstMSteams = new LinkedList<MSTeams>();
		MSTeams msTeams;
		String strReturn;
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			connSQL.setAutoCommit(false);
			stmt = connSQL.createStatement();
			// The lock flag is 'Y' when JETL_T_OBJECT_LOCK has a row for this id whose object type
			// is the one described as 'MSTEAMS'. The LEFT JOINs keep records that have no user,
			// connection, type or lock row.
			String strSQL = "SELECT"+ 
					" A.MSTEAMS_ID"+ 
					", A.MSTEAMS_NAME"+ 
					", A.MESSAGE"+ 
					", A.FG_ATV"+ 
					", A.RECIPIENT"+ 
					", A.ATTACHMENT"+ 
					", A.CREATED_DATE"+ 
					", A.CREATED_BY"+ 
					", A.MODIFIED_DATE"+ 
					", A.MODIFIED_BY"+ 
					", A.CONNECTION_ID"+ 
					", D.CONNECTION_NAME"+ 
					", A.MSTEAMS_TYPE_ID"+
					", E.SHDESC MSTEAMS_TYPE"+
					", A.MSTEAMS_IMPORTANCE"+
					", B.FULL_NAME CREATED_BY_FULL_NAME"+ 
					", C.FULL_NAME MODIFIED_BY_FULL_NAME"+
					", CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED"+
					" FROM"+
					" JETL_T_MSTEAMS A"+ 
					" LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN"+ 
					" LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN"+
					" LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID"+
					" LEFT OUTER JOIN JETL_R_MSTEAMS_TYPE E ON A.MSTEAMS_TYPE_ID = E.MSTEAMS_TYPE_ID"+
					" LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.MSTEAMS_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'MSTEAMS')"+
					" WHERE 1=1"+
					" ORDER BY A.MSTEAMS_NAME";
			ResultSet rsConexao = stmt.executeQuery(strSQL);
			while (rsConexao.next()) {
				msTeams = new MSTeams();
				msTeams.setMsTeamsID(rsConexao.getInt("MSTEAMS_ID"));
				msTeams.setMsTeamsName(rsConexao.getString("MSTEAMS_NAME"));
				msTeams.setMsTeamsMessage(rsConexao.getString("MESSAGE"));
				msTeams.setFgAtv(rsConexao.getString("FG_ATV"));
				msTeams.setRecipient(rsConexao.getString("RECIPIENT"));
				msTeams.setAttachment(rsConexao.getString("ATTACHMENT"));
				msTeams.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				msTeams.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				msTeams.setMsTeamsTypeID(rsConexao.getInt("MSTEAMS_TYPE_ID"));
				msTeams.setMsTeamsType(rsConexao.getString("MSTEAMS_TYPE"));
				msTeams.setMsTeamsImportance(rsConexao.getString("MSTEAMS_IMPORTANCE"));
				msTeams.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				msTeams.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Falls back to the login when the full name is null or empty, so the JSON always
				// has a display name whenever CREATED_BY is set.
				msTeams.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null && (!rsConexao.getString("CREATED_BY_FULL_NAME").equals(""))) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				msTeams.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				msTeams.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				msTeams.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && (!rsConexao.getString("MODIFIED_BY_FULL_NAME").equals(""))) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				msTeams.setFlgLocked((rsConexao.getString("FLG_LOCKED") == null) ? "N" : rsConexao.getString("FLG_LOCKED"));
				lstMSteams.add(msTeams);
			}
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;
		}catch (Exception e) {
			logger.error("Error - "+e.toString());
		}
		
		strReturn = gson.toJson(lstMSteams);
		return strReturn;
	}
	
	// Builds a filtered query from the map keys msTeamsID, msTeamsName, msTeamsMessage and
	// modifiedDate. Entries that are null or empty, and any other keys, add no condition.
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		PreparedStatement pstmt;
		LinkedList<MSTeams> lstMSTeams = new LinkedList<MSTeams>();
		MSTeams msTeams;
		String strSQL = "";
		String strReturn;
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			connSQL.setAutoCommit(false);
			// A non-empty modifiedDate switches the source to the history table, because only
			// archived versions can be matched to an exact modification time.
			if (mapJsonObj.get("modifiedDate") != null && (!mapJsonObj.get("modifiedDate").toString().equals(""))) {
				strSQL = "SELECT A.MSTEAMS_ID, A.MSTEAMS_NAME, A.MESSAGE, A.FG_ATV, A.RECIPIENT, A.ATTACHMENT, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.CONNECTION_ID, D.CONNECTION_NAME, A.MSTEAMS_TYPE_ID, E.SHDESC MSTEAMS_TYPE, A.MSTEAMS_IMPORTANCE, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_H_MSTEAMS A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID LEFT OUTER JOIN JETL_R_MSTEAMS_TYPE E ON A.MSTEAMS_TYPE_ID = E.MSTEAMS_TYPE_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.MSTEAMS_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'MSTEAMS') WHERE 1=1 ";
			}else {
				strSQL = "SELECT A.MSTEAMS_ID, A.MSTEAMS_NAME, A.MESSAGE, A.FG_ATV, A.RECIPIENT, A.ATTACHMENT, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.CONNECTION_ID, D.CONNECTION_NAME, A.MSTEAMS_TYPE_ID, E.SHDESC MSTEAMS_TYPE, A.MSTEAMS_IMPORTANCE, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_T_MSTEAMS A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID LEFT OUTER JOIN JETL_R_MSTEAMS_TYPE E ON A.MSTEAMS_TYPE_ID = E.MSTEAMS_TYPE_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.MSTEAMS_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'MSTEAMS') WHERE 1=1 ";
			}			
			// The SQL and the bind loop below walk keySet in the same order, which keeps each ?
			// paired with its value. With a LinkedHashMap, {msTeamsName:"x", msTeamsID:"5"} gives
			// NAME LIKE ? as parameter 1 and ID = ? as parameter 2.
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && (!mapJsonObj.get(strKeyJson).toString().equals(""))) {
					if (strKeyJson.toString().equals("msTeamsID")) {
						strSQL = strSQL + " AND A.MSTEAMS_ID = ?";
					} else if (strKeyJson.toString().equals("msTeamsName")) {
						strSQL = strSQL + " AND A.MSTEAMS_NAME LIKE ?";
					} else if (strKeyJson.toString().equals("msTeamsMessage")) {
						strSQL = strSQL + " AND A.MESSAGE LIKE ?";
					}  else if (strKeyJson.toString().equals("modifiedDate")) {
						strSQL = strSQL + " AND A.MODIFIED_DATE = ?";
					} 
				}
			}
			// LIMIT is appended after all conditions, so the database returns at most maxRecords
			// rows.
			strSQL = strSQL + " LIMIT " +  maxRecords;
			pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && (!mapJsonObj.get(strKeyJson).toString().equals(""))) {
					if (strKeyJson.toString().equals("msTeamsID")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("msTeamsName")) {
						// Wraps the value in % on both sides for a substring match; "ops" becomes
						// "%ops%". Any % or _ the user types keeps its LIKE meaning.
						pstmt.setString(countParameters, "%"+mapJsonObj.get(strKeyJson).toString()+"%");
						countParameters++;
					} else if (strKeyJson.toString().equals("msTeamsMessage")) {
						pstmt.setString(countParameters, "%"+mapJsonObj.get(strKeyJson).toString()+"%");
						countParameters++;
					}  else if (strKeyJson.toString().equals("modifiedDate")) {
						// modifiedDate must be in yyyy-MM-dd HH:mm:ss form. Any other form throws
						// ParseException, and the method then returns "[]".
						pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}
				}
			}
			ResultSet rsConexao = pstmt.executeQuery();
			int countRecords = 0;
			while (rsConexao.next()) {
				msTeams = new MSTeams();
				msTeams.setMsTeamsID(rsConexao.getInt("MSTEAMS_ID"));
				msTeams.setMsTeamsName(rsConexao.getString("MSTEAMS_NAME"));
				msTeams.setMsTeamsMessage(rsConexao.getString("MESSAGE"));
				msTeams.setFgAtv(rsConexao.getString("FG_ATV"));
				msTeams.setRecipient(rsConexao.getString("RECIPIENT"));
				msTeams.setAttachment(rsConexao.getString("ATTACHMENT"));
				msTeams.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				msTeams.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				msTeams.setMsTeamsTypeID(rsConexao.getInt("MSTEAMS_TYPE_ID"));
				msTeams.setMsTeamsType(rsConexao.getString("MSTEAMS_TYPE"));
				msTeams.setMsTeamsImportance(rsConexao.getString("MSTEAMS_IMPORTANCE"));
				msTeams.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				msTeams.setCreatedBy(rsConexao.getString("CREATED_BY"));
				msTeams.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null && (!rsConexao.getString("CREATED_BY_FULL_NAME").equals(""))) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				msTeams.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				msTeams.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				msTeams.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && (!rsConexao.getString("MODIFIED_BY_FULL_NAME").equals(""))) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				msTeams.setFlgLocked((rsConexao.getString("FLG_LOCKED") == null) ? "N" : rsConexao.getString("FLG_LOCKED"));
				// Only "S" turns on job lookup. The map gets jobTypeName and jobCommand added for
				// each row and is then passed to JobDAO. These added keys are not among the four
				// filter keys, and the SQL was already built, so the query does not change.
				if (mapJsonObj.get("jobLinked") != null && (!mapJsonObj.get("jobLinked").toString().equals("")) && mapJsonObj.get("jobLinked").toString().equals("S")) {
					JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
					mapJsonObj.put("jobTypeName", "MSTEAMS");
					mapJsonObj.put("jobCommand", msTeams.getMsTeamsID());
					msTeams.setJobLinked(jobDAO.getByFilter(mapJsonObj));
				}
				lstMSTeams.add(msTeams);
				countRecords++;
				// The check trips only on the row after the cap, and LIMIT already stops the
				// result set at maxRecords rows.
				if (countRecords > maxRecords) {
					break;
				}
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		}catch (Exception e) {
			logger.error("Error - "+e.toString());
		}
		strReturn = gson.toJson(lstMSTeams);
		return strReturn;
	}
	
	// The protocol is to read one greeting line, send the client version, and read a String
	// object. If that reply is VERSAO_OK, or begins with "VERSAO_OK||", the method sends
	// RELOAD_MENU. If the server answers COMANDO_ACEITO, it then sends "user||N". The result is
	// true only when the final reply equals RELOAD_MENU_OK. Any failure along the way leaves an
	// error text in strMessage, which makes the result false.
	public boolean reloadMenu(String strUserName) {
		String fromServer = "", fromUser = "";
		String strMessage = "";
		Socket clientSocket = null;
		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			// The greeting is read as text, but later replies are Java-serialized objects read
			// from the same socket stream.
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = openObjectInput(clientSocket.getInputStream());
			// This second restriction allows only java.lang.String objects in the stream and
			// rejects every other class.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			fromUser = JiangConstants.strVersion;			
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			if (fromServer!=null) {
				// A reply such as "VERSAO_OK||extra" splits on the literal || into
				// ["VERSAO_OK","extra"], and its first part passes the check.
				if (fromServer.equals("VERSAO_OK")||fromServer.split("\\|\\|")[0].equals("VERSAO_OK")) {
					fromUser = "RELOAD_MENU";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
					// If the server sends a null object here, equals throws NullPointerException.
					// The generic catch then records message 12.11.
					if (fromServer.equals("COMANDO_ACEITO")) {
						fromUser = strUserName+"||"+"N";
						logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
						out.println(fromUser);
						fromServer = (String) ois.readObject();
						logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
					}
				}
			}
			ois.close();
			out.close();
			in.close();
			// A refused version or command leaves the server's last reply here, and that reply
			// fails the RELOAD_MENU_OK test below.
			strMessage = fromServer;
			// controle de erro
		} catch (UnknownHostException e) {
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
		} catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
		}catch (Exception e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
		} finally {
			try {
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				// A failure to close the socket overwrites the result, so the method returns false
				// even after a successful reload.
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}
		if (!strMessage.equals("RELOAD_MENU_OK")) {
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			return false;
		}else {
			return true;
		}
	}
	
	// Builds a record from JSON input and passes it to save(MSTeams). msTeamsID, msTeamsName and
	// modifiedBy are required, and a null value for any of them throws NullPointerException out of
	// this method. The other fields have defaults: empty text, 0 for the ids, and "normal" for
	// recipient. Importance is also "normal" when it is missing or empty.
	public MSTeams save(LinkedHashMap<?, ?> mapJsonObj) {
		msTeams = new MSTeams();
		msTeams.setMsTeamsID(Integer.parseInt(mapJsonObj.get("msTeamsID").toString()));
		msTeams.setMsTeamsName(mapJsonObj.get("msTeamsName").toString());
		msTeams.setMsTeamsMessage((mapJsonObj.get("msTeamsMessage") == null) ? "" : mapJsonObj.get("msTeamsMessage").toString());
		msTeams.setFgAtv((mapJsonObj.get("msTeamsFgAtv") == null) ? "" : mapJsonObj.get("msTeamsFgAtv").toString());
		msTeams.setRecipient((mapJsonObj.get("msTeamsRecipient") == null) ? "normal" : mapJsonObj.get("msTeamsRecipient").toString());
		msTeams.setAttachment((mapJsonObj.get("msTeamsAttachment") == null) ? "" : mapJsonObj.get("msTeamsAttachment").toString());
		// A non-numeric id string throws NumberFormatException here, before any database work
		// starts.
		msTeams.setConnectionID(Integer.parseInt((mapJsonObj.get("msTeamsConnectionID") == null) ? "0" : mapJsonObj.get("msTeamsConnectionID").toString()));
		msTeams.setMsTeamsTypeID(Integer.parseInt((mapJsonObj.get("msTeamsTypeID") == null) ? "0" : mapJsonObj.get("msTeamsTypeID").toString()));
		msTeams.setMsTeamsImportance((mapJsonObj.get("msTeamsImportance") != null && (!mapJsonObj.get("msTeamsImportance").toString().equals(""))) ? mapJsonObj.get("msTeamsImportance").toString() : "normal");
		msTeams.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		msTeams = save(msTeams);
		return msTeams;
	}
	
	// Takes either an arrMSTeamsID array or a single msTeamsID and returns a JSON array of the
	// records handled.
	public String delete(LinkedHashMap mapJsonObj) {
		ArrayList<MSTeams> lstMSTeamsResult = new ArrayList<MSTeams>();
		ArrayList<Integer> arrMSTeamsID = new ArrayList<Integer>();
		JSONArray jsonArrayTmp;
		if (mapJsonObj.containsKey("arrMSTeamsID")) {
			jsonArrayTmp = (JSONArray) mapJsonObj.get("arrMSTeamsID");
			for (int i =0; i < jsonArrayTmp.size(); i++) {
				// json-simple parses JSON integers as Long, so each element is cast to Long and
				// narrowed to int.
				arrMSTeamsID.add(((Long) jsonArrayTmp.get(i)).intValue());
			}
		}else {
			arrMSTeamsID.add(Integer.parseInt(mapJsonObj.get("msTeamsID").toString()));
		}
		
		// Each id gets its own history copy, delete and commit. If id 3 fails in the list [1,2,3],
		// ids 1 and 2 stay deleted. The result then lists 1 and 2, plus the failing record
		// carrying the error message.
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			for (int msTeamsCount = 0; msTeamsCount < arrMSTeamsID.size(); msTeamsCount++) {
				msTeams = new MSTeams();
				msTeams.setMsTeamsID(arrMSTeamsID.get(msTeamsCount));
				connSQL.setAutoCommit(false);
				// msTeams must hold the current id before this call, because saveHistory reads the
				// id from that field.
				saveHistory(connSQL);
				strCommand = "DELETE FROM JETL_T_MSTEAMS WHERE MSTEAMS_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, msTeams.getMsTeamsID());
				startTime = System.currentTimeMillis();
				pstmt.execute();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime; 
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				startTime = System.currentTimeMillis();
				connSQL.commit();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime; 
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				lstMSTeamsResult.add(msTeams);
			}
			if (connSQL != null && (!connSQL.isClosed())) {
				connSQL.close();
			}
			// The reload runs once after all deletes and only when no exception occurred, and its
			// result is not checked.
			reloadMenu(strUserName);
		}catch (Exception e) {
			logger.error("Error - "+e.toString());
			if (msTeams == null) {
				msTeams = new MSTeams();
			}
			msTeams.setMessage(e.toString());
			lstMSTeamsResult.add(msTeams);
		}
		return gson.toJson(lstMSTeamsResult);
	}	
	
	// Returns the archived versions of one record, newest modification first. msTeamsID and
	// maxRows are both required.
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		PreparedStatement pstmt;
		LinkedList<MSTeamsModificationHistory> lstMSTeamsHistoryModification= new LinkedList<MSTeamsModificationHistory>();
		MSTeamsModificationHistory msTeamsModificationHistory;
		String strReturn;
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			connSQL.setAutoCommit(false);
			String strSQL = "SELECT A.MSTEAMS_ID ID, A.MSTEAMS_NAME NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_MSTEAMS A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE A.MSTEAMS_ID = ? ORDER BY A.MODIFIED_DATE DESC";
			pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			// The id is bound as a string and left to the database to convert for the comparison
			// with MSTEAMS_ID.
			pstmt.setString(countParameters, mapJsonObj.get("msTeamsID").toString());
			int maxRows =  Integer.parseInt(mapJsonObj.get("maxRows").toString());
			ResultSet rsConexao = pstmt.executeQuery();
			// Stops after maxRows entries, so maxRows 0 returns "[]" and maxRows 2 returns the two
			// newest versions.
			while (rsConexao.next() && (lstMSTeamsHistoryModification.size() < maxRows)) {
				msTeamsModificationHistory = new MSTeamsModificationHistory();
				msTeamsModificationHistory.setMsTeamsID(rsConexao.getInt("ID"));
				msTeamsModificationHistory.setMsTeamsName(rsConexao.getString("NAME"));
				msTeamsModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				msTeamsModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// This fallback applies only to a null full name, so an empty full name is kept as
				// an empty string, unlike in the other read methods.
				msTeamsModificationHistory.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				msTeamsModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				msTeamsModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				msTeamsModificationHistory.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				lstMSTeamsHistoryModification.add(msTeamsModificationHistory);
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		}catch (Exception e) {
			logger.error("Error - "+e.toString());
		}
		strReturn = gson.toJson(lstMSTeamsHistoryModification);
		return strReturn;
	}
	
	// Uses the same handshake as reloadMenu, then sends GET_MSTEAMS_CHATID. After COMANDO_ACEITO
	// it sends "user||connectionID||recipient" and reads one object back as the chat id. The reply
	// is always a JSON object with a single key "result".
	public String getChatID(LinkedHashMap<?, ?> mapJsonObj) {
		String fromServer = "", fromUser = "";
		String strMessage = "";
		Object strChatId = null;
		Socket clientSocket = null;
		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = openObjectInput(clientSocket.getInputStream());
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			fromUser = JiangConstants.strVersion;			
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			if (fromServer!=null) {
				if (fromServer.equals("VERSAO_OK")||fromServer.split("\\|\\|")[0].equals("VERSAO_OK")) {
					fromUser = "GET_MSTEAMS_CHATID";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
					if (fromServer.equals("COMANDO_ACEITO")) {
						// A missing connectionID or recipient throws NullPointerException here.
						// The generic catch handles it, and no chat id is read.
						fromUser = strUserName+"||"+mapJsonObj.get("connectionID").toString()+"||"+mapJsonObj.get("recipient").toString();
						logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
						out.println(fromUser);
						// The filter lets this object through only if it is a String, and its
						// class name is logged for diagnosis.
						strChatId = ois.readObject();
						if (strChatId != null) {
							logger.info(JiangUtilsV2.messageFormat("12.18", strChatId.getClass().getName()));
						}
					}
				}
			}
			ois.close();
			out.close();
			in.close();
			// Set only when a chat ID was read; a refused version or command keeps the server's
			// reply, so the error below is logged.
			strMessage = strChatId != null ? "GET_MSTEAMS_CHATID_OK" : String.valueOf(fromServer);
		} catch (UnknownHostException e) {
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
		} catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
		}catch (Exception e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
		} finally {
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
		if (!strMessage.equals("GET_MSTEAMS_CHATID_OK")) {
			logger.error(JiangUtilsV2.messageFormat("12.20"));
		}
		HashMap<String, String> mapResult = new HashMap<String, String>();
		// String.valueOf turns a missing id into the text "null", so a failed lookup returns
		// {"result":"null"} instead of an error.
		mapResult.put("result", String.valueOf(strChatId));
		return gson.toJson(mapResult);
	}
}
