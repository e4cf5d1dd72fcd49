/*
 * Stores OS command records in JETL_T_OS_COMMAND and reads them back as JSON. Before each update
 * or delete it copies the current row into JETL_H_OS_COMMAND, and after each successful write it
 * asks a core server over a socket to reload the menu. The map-based save turns a parsed JSON map
 * into an OSCommand and hands it to the typed save. The typed save checks job locks, writes
 * history, then updates or inserts inside one transaction. The osCommand, strCommand and timing
 * fields are instance state shared by these methods, and saveHistory reads the osCommand field, so
 * callers must set it first.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class OSCommandDAO {

	/**
	 * Connection settings supplied by the caller. The keys read here are homeDir,
	 * jetl-core-hostname and porta, and the same map is passed on to JiangUtils and JobDAO.
	 */
	HashMap<String, String> mapConnection = null;

	/**
	 * This default only stands until the constructor replaces it. The value is written into
	 * CREATED_BY and MODIFIED_BY, and it is compared with the holder of a job lock.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	/**
	 * Holds the most recent SQL text. saveHistory, save and delete overwrite it in turn.
	 */
	String strCommand;
	/**
	 * The timing fields are shared, so a saveHistory call inside save resets startTime before save
	 * sets it again.
	 */
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * The record currently being written. save assigns it, saveHistory reads its ID, and delete
	 * replaces it once for each ID.
	 */
	OSCommand osCommand;
	JiangUtils jUtils;
	String strMessage = "";
	/**
	 * Timestamps in the returned JSON use this pattern, with X writing the zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
			.create();
	/**
	 * The constructor overwrites this value and strPort from the map. A missing key leaves null,
	 * which makes reloadMenu fail in its generic catch and return false.
	 */
	String strServidor = "localhost";
       String strPort = "4444";
	/**
	 * Caps getByFilterJSON through the SQL LIMIT and through the row counter in its loop.
	 */
	int maxRecords = 100;

	/**
	 * Creates the DAO for the given connection settings and user.
	 */
	public OSCommandDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
                this.strUserName = strUserName;
		// JiangUtils supplies both the JDBC connections and the object lock lookups used by save.
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
                strServidor = mapConnection.get("jetl-core-hostname");
                strPort = mapConnection.get("porta");

	}

	/**
	 * An ID of 0 inserts a new row and any other ID updates that row. No exception escapes this
	 * method: the error text is put on the returned object instead, so callers must check its
	 * message.
	 */
	public OSCommand save(OSCommand _osCommand) {
		osCommand = _osCommand;

		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE) ) {
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			PreparedStatement pstmt;
			// Before an update, each job whose COMMAND column holds this command's ID is checked
			// for a lock. A lock held by another user aborts the save before any write.
			if (osCommand.getOsCommandID() != 0) {
				try (Statement stmtJob = connSQL.createStatement()) {
					ResultSet rsJob = null;
					// Fall back to a CLOB comparison when the plain comparison fails.
					try {
						rsJob = stmtJob
								.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'OS_COMMAND' WHERE COMMAND = '"
										+ osCommand.getOsCommandID() + "'");
					} catch (Exception ex) {
						rsJob = stmtJob
								.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'OS_COMMAND' WHERE dbms_lob.compare(COMMAND, to_clob('"
										+ osCommand.getOsCommandID() + "')) = 0");
					}
					// The loop visits every linked job, so a single foreign lock on any of them is
					// enough to stop the save.
					while (rsJob.next()) {
						// Check if the object is locked.
						String strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
						logger.debug("lockedUser: " + strLockedUser);
						logger.debug("userName: " + strUserName);
						// A lock string has the form user||JETL||detail, and an empty string means
						// unlocked. For example, with the lock "userA||JETL||info" and strUserName
						// "USERA" the save goes on, because the comparison ignores case. Any other
						// user throws, and the detail part becomes the fourth message argument.
						if (!(strLockedUser.toLowerCase().equals("") || strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())))
							throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[]{JiangUtilsV2.messageFormat("13.16"),strLockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), strLockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1]}));
					}
					rsJob.close();
					rsJob = null;
				}
				// History is copied from the row before the UPDATE, so it holds the previous
				// values stamped with the current time and user. It joins the transaction
				// committed below.
				connSQL.setAutoCommit(false);
				// Runs inside the same transaction as the UPDATE and reads the ID from the
				// osCommand field assigned above.
				saveHistory(connSQL);
				// Save the updated information.
				strCommand = "UPDATE JETL_T_OS_COMMAND SET OS_COMMAND_NAME = ?, OS_COMMAND_TYPE_ID = ?, SOURCE_CONNECTION_ID = ?, SOURCE_OBJECT = ?, DESTINY_CONNECTION_ID = ?, DESTINY_OBJECT = ?, MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE OS_COMMAND_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, osCommand.getOsCommandName());
				pstmt.setInt(2, osCommand.getOsCommandTypeID());
				pstmt.setInt(3, osCommand.getSourceConnectionID());
				pstmt.setString(4, osCommand.getSourceObject());
				pstmt.setInt(5, osCommand.getDestinyConnectionID());
				pstmt.setString(6, osCommand.getDestinyObject());
				// MODIFIED_DATE comes from the application clock, not from the database.
				pstmt.setTimestamp(7, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(8, strUserName);
				// The ID binds the WHERE clause. An ID with no matching row updates nothing and
				// raises no error, and saveHistory also copies nothing in that case.
				pstmt.setInt(9, osCommand.getOsCommandID());

				pstmt.execute();
			} else {
				strCommand = "INSERT INTO JETL_T_OS_COMMAND (OS_COMMAND_NAME, OS_COMMAND_TYPE_ID, SOURCE_CONNECTION_ID, SOURCE_OBJECT, DESTINY_CONNECTION_ID, DESTINY_OBJECT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				// Naming the key column asks the driver to return the OS_COMMAND_ID it generates
				// for the new row.
				pstmt = connSQL.prepareStatement(strCommand,
						new String[] { "OS_COMMAND_ID" });
				pstmt.setString(1, osCommand.getOsCommandName());
				pstmt.setInt(2, osCommand.getOsCommandTypeID());
				pstmt.setInt(3, osCommand.getSourceConnectionID());
				pstmt.setString(4, osCommand.getSourceObject());
				pstmt.setInt(5, osCommand.getDestinyConnectionID());
				pstmt.setString(6, osCommand.getDestinyObject());
				// A new row gets the same time and user for both its created and modified fields.
				pstmt.setTimestamp(7, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(8, strUserName);
				pstmt.setTimestamp(9, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(10, strUserName);
				pstmt.execute();
				// Read the generated key.
				ResultSet rs = pstmt.getGeneratedKeys();
				// A single row was inserted, so one key row is expected. Writing the ID back onto
				// osCommand lets the caller see the new ID.
				rs.next();
				osCommand.setOsCommandID(rs.getInt(1));
				rs.close();
				rs = null;
			}
			// One commit covers either the history copy plus the UPDATE, or the INSERT.
			connSQL.commit();
			// Runs only after the commit, and its boolean result is ignored. A failed menu reload
			// therefore leaves the saved data in place and puts no message on the record.
			reloadMenu(strUserName);
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			// Because endTime is taken after reloadMenu, the logged duration includes the socket
			// round trip.
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch (Exception ex) {
			// Lock conflicts, SQL errors and key-reading errors all end here. The connection is
			// then closed by the try-with-resources without a commit.
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			osCommand.setMessage(ex.toString());
		}
		return osCommand;
	}

	/**
	 * The INSERT ... SELECT copies the stored row for osCommand's ID, but replaces MODIFIED_DATE
	 * and MODIFIED_BY with the current time and user. The method does not commit, so the caller's
	 * transaction decides whether the copy is kept.
	 */
	public void saveHistory(Connection connSQL) throws Exception {
		strCommand = "INSERT INTO JETL_H_OS_COMMAND (OS_COMMAND_ID, OS_COMMAND_NAME, OS_COMMAND_TYPE_ID, SOURCE_CONNECTION_ID, SOURCE_OBJECT, DESTINY_CONNECTION_ID, DESTINY_OBJECT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) SELECT OS_COMMAND_ID, OS_COMMAND_NAME, OS_COMMAND_TYPE_ID, SOURCE_CONNECTION_ID, SOURCE_OBJECT, DESTINY_CONNECTION_ID, DESTINY_OBJECT, CREATED_DATE, CREATED_BY, ?, ? FROM JETL_T_OS_COMMAND WHERE OS_COMMAND_ID = ?";

		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, osCommand.getOsCommandID());
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
	}

	/**
	 * Returns a JSON array of every command, ordered by name, with user and connection names
	 * joined in. On an error it logs and returns the rows read so far, which may be an empty
	 * array.
	 */
	public String getAllJSON() {
		LinkedList<OSCommand> lstOSCommand = new LinkedList<OSCommand>();

		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE) ) {
			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();
			String strSQL = "SELECT A.OS_COMMAND_ID, A.OS_COMMAND_NAME, A.OS_COMMAND_TYPE_ID, E.SHDESC OS_COMMAND_TYPE, A.SOURCE_CONNECTION_ID, D.CONNECTION_NAME SOURCE_CONNECTION_NAME, A.SOURCE_OBJECT, A.DESTINY_CONNECTION_ID, F.CONNECTION_NAME DESTINY_CONNECTION_NAME, A.DESTINY_OBJECT, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_T_OS_COMMAND A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_CONNECTION D ON A.SOURCE_CONNECTION_ID = D.CONNECTION_ID LEFT OUTER JOIN JETL_R_OS_COMMAND_TYPE E ON A.OS_COMMAND_TYPE_ID = E.OS_COMMAND_TYPE_ID LEFT OUTER JOIN JETL_T_CONNECTION F ON A.DESTINY_CONNECTION_ID = F.CONNECTION_ID WHERE 1=1 ORDER BY A.OS_COMMAND_NAME";
			ResultSet rsConexao = stmt.executeQuery(strSQL);

			while (rsConexao.next()) {
				OSCommand osCommand = new OSCommand();
				osCommand.setOsCommandID(rsConexao.getInt("OS_COMMAND_ID"));
				osCommand.setOsCommandName(rsConexao.getString("OS_COMMAND_NAME"));
				osCommand.setOsCommandTypeID(rsConexao.getInt("OS_COMMAND_TYPE_ID"));
				osCommand.setOsCommandType(rsConexao.getString("OS_COMMAND_TYPE"));
				osCommand.setSourceConnectionID(rsConexao.getInt("SOURCE_CONNECTION_ID"));
				// Null connection names and objects become "", so the JSON always carries a string
				// for them.
				osCommand.setSourceConnectionName((rsConexao.getString("SOURCE_CONNECTION_NAME") == null)?"":rsConexao.getString("SOURCE_CONNECTION_NAME"));
				osCommand.setSourceObject((rsConexao.getString("SOURCE_OBJECT") == null)?"":rsConexao.getString("SOURCE_OBJECT"));
				osCommand.setDestinyConnectionID(rsConexao.getInt("DESTINY_CONNECTION_ID"));
				osCommand.setDestinyConnectionName((rsConexao.getString("DESTINY_CONNECTION_NAME") == null)?"":rsConexao.getString("DESTINY_CONNECTION_NAME"));
				osCommand.setDestinyObject((rsConexao.getString("DESTINY_OBJECT") == null)?"":rsConexao.getString("DESTINY_OBJECT"));
				osCommand.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				osCommand.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// A null or empty creator full name falls back to the login. The modifier full
				// name below falls back only when it is null.
				osCommand.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals(""))?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
				osCommand.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				osCommand.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				osCommand.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") == null)?rsConexao.getString("MODIFIED_BY"):rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				lstOSCommand.add(osCommand);
			}
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstOSCommand);

		return strReturn;
	}

	/**
	 * Each recognised key with a non-null, non-empty value adds one condition, and unknown keys
	 * are ignored. Rows also carry FLG_LOCKED, which is 'Y' when a lock row exists for the
	 * command's object type. Any parse or SQL error is logged and yields the list read so far.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		LinkedList<OSCommand> lstOSCommand = new LinkedList<OSCommand>();

		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE) ) {
			connSQL.setAutoCommit(false);
			String strSQL = "";
			// A modification date filter reads from the history table.
			if (mapJsonObj.get("modifiedDate") != null&& !mapJsonObj.get("modifiedDate").toString().equals(""))
				strSQL = "SELECT A.OS_COMMAND_ID, A.OS_COMMAND_NAME, A.OS_COMMAND_TYPE_ID, E.SHDESC OS_COMMAND_TYPE, A.SOURCE_CONNECTION_ID, D.CONNECTION_NAME SOURCE_CONNECTION_NAME, A.SOURCE_OBJECT, A.DESTINY_CONNECTION_ID, I.CONNECTION_NAME DESTINY_CONNECTION_NAME, A.DESTINY_OBJECT, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN G.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_H_OS_COMMAND A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_CONNECTION D ON A.SOURCE_CONNECTION_ID = D.CONNECTION_ID LEFT OUTER JOIN JETL_R_OS_COMMAND_TYPE E ON A.OS_COMMAND_TYPE_ID = E.OS_COMMAND_TYPE_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK G ON A.OS_COMMAND_ID = G.OBJECT_ID AND G.OBJECT_TYPE_ID = (SELECT H.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE H WHERE H.SHDESC = 'OS_COMMAND') LEFT OUTER JOIN JETL_T_CONNECTION I ON A.DESTINY_CONNECTION_ID = I.CONNECTION_ID WHERE 1=1 ";
			else
				strSQL = "SELECT A.OS_COMMAND_ID, A.OS_COMMAND_NAME, A.OS_COMMAND_TYPE_ID, E.SHDESC OS_COMMAND_TYPE, A.SOURCE_CONNECTION_ID, D.CONNECTION_NAME SOURCE_CONNECTION_NAME, A.SOURCE_OBJECT, A.DESTINY_CONNECTION_ID, I.CONNECTION_NAME DESTINY_CONNECTION_NAME, A.DESTINY_OBJECT, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN G.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_T_OS_COMMAND A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_CONNECTION D ON A.SOURCE_CONNECTION_ID = D.CONNECTION_ID LEFT OUTER JOIN JETL_R_OS_COMMAND_TYPE E ON A.OS_COMMAND_TYPE_ID = E.OS_COMMAND_TYPE_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK G ON A.OS_COMMAND_ID = G.OBJECT_ID AND G.OBJECT_TYPE_ID = (SELECT H.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE H WHERE H.SHDESC = 'OS_COMMAND') LEFT OUTER JOIN JETL_T_CONNECTION I ON A.DESTINY_CONNECTION_ID = I.CONNECTION_ID WHERE 1=1 ";
			// For example, the map {osCommandName:"load", osCommandTypeID:"2"} appends " AND
			// A.OS_COMMAND_NAME LIKE ? AND A.OS_COMMAND_TYPE_ID = ?".
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null) {
					if (!mapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("osCommandID"))
							strSQL = strSQL + " AND A.OS_COMMAND_ID = ?";
						else if (strKeyJson.toString().equals("osCommandName"))
							strSQL = strSQL + " AND A.OS_COMMAND_NAME LIKE ?";
						else if (strKeyJson.toString().equals("osCommandTypeID"))
							strSQL = strSQL + " AND A.OS_COMMAND_TYPE_ID = ?";
						else if (strKeyJson.toString().equals("osCommandSourceObject"))
							strSQL = strSQL + " AND A.SOURCE_OBJECT LIKE ?";
						else if (strKeyJson.toString().equals("modifiedDate"))
							strSQL = strSQL + " AND A.MODIFIED_DATE = ?";
					}
				}
			}
			// The cap uses LIMIT syntax appended after all conditions.
			strSQL = strSQL + " LIMIT " + maxRecords;
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			int countParameters = 1;
			// Bind the parameters in the same order as the filters were appended.
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null) {
					if (!mapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("osCommandID")) {
							// A value that is not a number throws NumberFormatException. That
							// exception lands in the catch, and the result is an empty array.
							pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
							countParameters++;
						} else if (strKeyJson.toString().equals("osCommandName")) {
							// The value is wrapped for substring matching, so "load" becomes
							// "%load%".
							pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
							countParameters++;
                                                } else if (strKeyJson.toString().equals("osCommandTypeID")) {
							pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
							countParameters++;
						} else if (strKeyJson.toString().equals("osCommandSourceObject")) {
							pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
							countParameters++;
						} else if (strKeyJson.toString().equals("modifiedDate")) {
							// The value must follow the pattern yyyy-MM-dd HH:mm:ss, otherwise a
							// ParseException reaches the catch. The match is exact equality, and
							// the parsed time has zero milliseconds.
							pstmt.setTimestamp(countParameters,
									new java.sql.Timestamp(
											(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
													.parse(mapJsonObj.get(strKeyJson).toString())).getTime()));
							countParameters++;
						}
					}
				}
			}
			ResultSet rsConexao = pstmt.executeQuery();

			int countRecords = 0;

			while (rsConexao.next()) {
				OSCommand osCommand = new OSCommand();
				osCommand.setOsCommandID(rsConexao.getInt("OS_COMMAND_ID"));
				osCommand.setOsCommandName(rsConexao.getString("OS_COMMAND_NAME"));
				osCommand.setOsCommandTypeID(rsConexao.getInt("OS_COMMAND_TYPE_ID"));
				osCommand.setOsCommandType(rsConexao.getString("OS_COMMAND_TYPE"));
				osCommand.setSourceConnectionID(rsConexao.getInt("SOURCE_CONNECTION_ID"));
				osCommand.setSourceConnectionName((rsConexao.getString("SOURCE_CONNECTION_NAME") == null)?"":rsConexao.getString("SOURCE_CONNECTION_NAME"));
				osCommand.setSourceObject((rsConexao.getString("SOURCE_OBJECT") == null)?"":rsConexao.getString("SOURCE_OBJECT"));
				osCommand.setDestinyConnectionID(rsConexao.getInt("DESTINY_CONNECTION_ID"));
				osCommand.setDestinyConnectionName((rsConexao.getString("DESTINY_CONNECTION_NAME") == null)?"":rsConexao.getString("DESTINY_CONNECTION_NAME"));
				osCommand.setDestinyObject((rsConexao.getString("DESTINY_OBJECT") == null)?"":rsConexao.getString("DESTINY_OBJECT"));
				osCommand.setFlgLocked(rsConexao.getString("FLG_LOCKED"));
				osCommand.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				osCommand.setCreatedBy(rsConexao.getString("CREATED_BY"));
				osCommand.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") == null)?rsConexao.getString("CREATED_BY"):rsConexao.getString("CREATED_BY_FULL_NAME"));
				osCommand.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				osCommand.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				osCommand.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") == null)?rsConexao.getString("MODIFIED_BY"):rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				
				// Attach the jobs that use this command when requested.
				if (mapJsonObj.get("jobLinked") != null && !mapJsonObj.get("jobLinked").toString().equals("") && mapJsonObj.get("jobLinked").toString().equals("S")) {
					JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
					mapJsonObj.put("jobTypeName", "OS_COMMAND");
					mapJsonObj.put("jobCommand", osCommand.getOsCommandID());
					osCommand.setJobLinked(jobDAO.getByFilter(mapJsonObj));
				}
				lstOSCommand.add(osCommand);
				countRecords++;
				
				// Counts the rows added so far, so the loop can be compared against maxRecords as
				// well as the SQL LIMIT.
				if (countRecords > maxRecords)
					break;
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstOSCommand);
		return strReturn;
	}
        
        /**
	 * Asks the core server to reload the menu for the given user.
	 */
	public boolean reloadMenu(String strUserName) {

		String fromServer = "";
		String fromUser = "";
		// This local variable shadows the field of the same name, so the field is never changed
		// here.
		String strMessage = "";
		Socket clientSocket = null;

		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// The ObjectInputStream constructor reads the serialization header, so it blocks until
			// the server has sent that header.
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only String objects may be deserialized. Any other class raises
					// InvalidClassException, which the IOException branch handles, and the method
					// returns false.
					if (!String.class.getName().equals(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
					return super.resolveClass(desc);
				}
			};

			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);

			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			if (fromServer != null) {
				// The reply may carry extra fields, so "VERSAO_OK||extra" also passes, because the
				// first field split on || is VERSAO_OK.
				if (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")) {
					fromUser = "RELOAD_MENU";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);

					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

					if (fromServer.equals("COMANDO_ACEITO")) {
						fromUser = strUserName + "||N";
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

			// The last reply becomes the result. If the version or the command is rejected, this
			// holds that earlier reply, so the check below fails.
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
		} finally {
			try {
				if (clientSocket != null)
					clientSocket.close();
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				// A failure to close replaces the message, so the method returns false even after
				// a RELOAD_MENU_OK reply.
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}
		if (!strMessage.equals("RELOAD_MENU_OK")) {
			logger.error(JiangUtilsV2.messageFormat("12.14"));

			return false;
		} else
			return true;
	}

        /**
         * The keys osCommandID, osCommandName, osCommandTypeID and modifiedBy must be present, or
         * a NullPointerException reaches the caller. Blank connection IDs become 0 and missing
         * objects become "". The typed save writes strUserName into MODIFIED_BY, not the
         * modifiedBy value set here.
         */
        public OSCommand save (LinkedHashMap<?,?> mapJsonObj){
		osCommand = new OSCommand();
		osCommand.setOsCommandID(Integer.parseInt(mapJsonObj.get("osCommandID").toString()));
		osCommand.setOsCommandName(mapJsonObj.get("osCommandName").toString());
                osCommand.setOsCommandTypeID(Integer.parseInt(mapJsonObj.get("osCommandTypeID").toString()));
                osCommand.setSourceConnectionID(Integer.parseInt((mapJsonObj.get("osCommandSourceConnectionID") != null && !mapJsonObj.get("osCommandSourceConnectionID").toString().equals(""))?mapJsonObj.get("osCommandSourceConnectionID").toString():"0"));
                osCommand.setSourceObject((mapJsonObj.get("osCommandSourceObject") == null)?"":mapJsonObj.get("osCommandSourceObject").toString());
                osCommand.setDestinyConnectionID(Integer.parseInt((mapJsonObj.get("osCommandDestinyConnectionID") != null && !mapJsonObj.get("osCommandDestinyConnectionID").toString().equals(""))?mapJsonObj.get("osCommandDestinyConnectionID").toString():"0"));
                osCommand.setDestinyObject((mapJsonObj.get("osCommandDestinyObject") == null)?"":mapJsonObj.get("osCommandDestinyObject").toString());
		osCommand.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		osCommand = save(osCommand);
                return osCommand;
        }

	/**
	 * Takes either a JSON array under arrOSCommandID or a single osCommandID. Each ID gets its own
	 * history copy, DELETE and commit, so a failure partway leaves the earlier deletes committed.
	 * It returns the processed records, plus the failing one carrying its error message.
	 */
	public String delete(LinkedHashMap mapJsonObj) {
		ArrayList<OSCommand> lstOSCommandResult = new ArrayList<OSCommand>();
		// Collect the IDs to delete.
		ArrayList<Integer> arrOSCommandID = new ArrayList<Integer>();

		if ((mapJsonObj.containsKey("arrOSCommandID")))  {
			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrOSCommandID");

			for (int i = 0; i < jsonArrayTmp.size(); i++)
				arrOSCommandID.add(((Long)jsonArrayTmp.get(i)).intValue());
		}
		else
			arrOSCommandID.add(Integer.parseInt(mapJsonObj.get("osCommandID").toString()));

		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE) ) {
			for (int osCommandCount=0;osCommandCount < arrOSCommandID.size();osCommandCount++) {
				osCommand = new OSCommand();
				osCommand.setOsCommandID(arrOSCommandID.get(osCommandCount));
				// History is copied before the row disappears, and both steps commit together
				// below.
				connSQL.setAutoCommit(false);
				saveHistory(connSQL);
				strCommand = "DELETE FROM JETL_T_OS_COMMAND WHERE OS_COMMAND_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);

				pstmt.setInt(1, osCommand.getOsCommandID());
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
				
				lstOSCommandResult.add(osCommand);
			}
                        // JDBC treats close on an already closed connection as a no-op, so the
                        // try-with-resources close that follows is harmless.
                        if (connSQL != null)
                            if (!connSQL.isClosed())
                                connSQL.close(); 
                        // Reached only when every delete succeeded, because an exception jumps
                        // straight to the catch.
                        reloadMenu(strUserName);
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			// osCommand is null only if no earlier call on this instance ever assigned it.
			if (osCommand == null)
				osCommand = new OSCommand();
			osCommand.setMessage(ex.toString());
			lstOSCommandResult.add(osCommand);
		}
		String strReturn = gson.toJson(lstOSCommandResult);
		return strReturn;
	}

	/**
	 * Returns the saved versions of one command, newest first. The number of entries is capped by
	 * maxRows. A missing osCommandID or maxRows, or a non-numeric maxRows, lands in the catch and
	 * yields an empty array.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		LinkedList<OSCommandModificationHistory> lstOSCommandHistoryModification = new LinkedList<OSCommandModificationHistory>();

		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE) ) {
			connSQL.setAutoCommit(false);
			// Read the modification history of the command.
			String strSQL = "SELECT A.OS_COMMAND_ID ID, A.OS_COMMAND_NAME NAME," +
					"A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, " +
					"C.FULL_NAME MODIFIED_BY_FULL_NAME " +
					"FROM JETL_H_OS_COMMAND A " +
					"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " +
					"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
					"WHERE A.OS_COMMAND_ID = ? ORDER BY A.MODIFIED_DATE DESC";

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			// The ID is bound as a string, and the database compares it with the OS_COMMAND_ID
			// column.
			pstmt.setString(countParameters, mapJsonObj.get("osCommandID").toString());
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
			ResultSet rsConexao = pstmt.executeQuery();

			// next() is evaluated before the size check, so once maxRows entries exist the cursor
			// moves one more row, which is never read.
			while (rsConexao.next() && lstOSCommandHistoryModification.size() < maxRows) {
				OSCommandModificationHistory osCommandModificationHistory = new OSCommandModificationHistory();
				osCommandModificationHistory.setOsCommandID(rsConexao.getInt("ID"));
				osCommandModificationHistory.setOsCommandName(rsConexao.getString("NAME"));
				osCommandModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				osCommandModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				osCommandModificationHistory.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null)?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));				
				osCommandModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				osCommandModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				osCommandModificationHistory.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null)?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
				lstOSCommandHistoryModification.add(osCommandModificationHistory);
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstOSCommandHistoryModification);
		return strReturn;
	}
}
