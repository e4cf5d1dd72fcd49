/*
 * Reads, saves and deletes transmission records in a SQL database and returns the results either
 * as Transmission objects or as Gson JSON arrays. A save builds a Transmission from a request map
 * and then either inserts it or updates it. An update is refused if a job of type TRANSMISSAO
 * pointing at the record is locked by another user, and it first copies the current row into the
 * history table through saveHistory. Deletes also copy the row to history first. Both save and
 * delete then call reloadMenu, which runs a short socket exchange with a server. The methods share
 * the instance fields transmission, strCommand and the timing fields, and saveHistory reads the ID
 * from whichever record save or delete last stored in transmission.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class TransmissionDAO {
	/**
	 * Connection settings passed in by the caller; this class reads the keys homeDir,
	 * jetl-core-hostname and porta from it.
	 */
	HashMap <String, String> mapConnection = null;
	/**
	 * Replaced by the constructor argument; used as the lock owner to compare against and as
	 * CREATED_BY and MODIFIED_BY on every write.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	
	Logger logger = new Logger();
	/**
	 * Last SQL text built by save, saveHistory or delete; kept in a field only so it can be logged
	 * before it runs.
	 */
	String strCommand;	
	/**
	 * Timing values shared by every write method; each method overwrites them, so they only mean
	 * something just after the log line that reports them.
	 */
	long startTime, endTime, elapsed;
	/**
	 * Record currently being saved or deleted. saveHistory takes its TRANSMISSION_ID from here, so
	 * this field must be set before saveHistory is called.
	 */
	Transmission transmission;
	/**
	 * Source of every database connection used here, and of the object-lock lookup used by the
	 * update path of save.
	 */
	JiangUtils jUtils;
	String strMessage = "";
	
	// Create an instance of GSON    
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	/**
	 * Host and port of the reloadMenu server. The constructor overwrites both defaults with map
	 * values; a missing port key leaves null, and Integer.parseInt then throws inside reloadMenu,
	 * which reports it as message 12.11.
	 */
	String strServidor = "localhost";
	String strPort = "4444";
	int intBlnJobDetail = 0;
	/**
	 * Row cap for getByFilterJSON. It is appended to the SQL as a LIMIT clause and also checked by
	 * the read loop.
	 */
	int maxRecords = 100;
	
	/**
	 * Keeps the map and the user name, builds the JiangUtils helper from the same map and its
	 * homeDir entry, and takes the reloadMenu host and port from the map. The map must not be
	 * null, because get is called on it here.
	 */
	public TransmissionDAO(HashMap <String, String> _mapConnection, String _strUserName) {		
		this.mapConnection = _mapConnection;
		this.strUserName = _strUserName;
		
		jUtils = new JiangUtils(_mapConnection, _strUserName, true, _mapConnection.get("homeDir"), false);
		
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
	}
	
	/**
	 * Writes one record and returns that same object. An ID of 0 means the record is new and is
	 * inserted; any other ID updates the existing row. Failures are never thrown to the caller:
	 * the exception text is put on the returned object's message, so callers must check it. On
	 * insert, the ID generated by the database is written back into the object.
	 */
	public Transmission save(Transmission _transmission) {
		transmission = _transmission;
		
		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			
			PreparedStatement pstmt;
			// Update path. Before anything is written, every TRANSMISSAO job whose COMMAND holds
			// this transmission's ID is checked for a lock held by another user.
			if (transmission.getTransmissionID() != 0) {
				Statement stmtJob = connSQL.createStatement();
				ResultSet rsJob;
				try {
					// COMMAND is compared to the ID as text. If this statement fails, the fallback
					// below compares with dbms_lob.compare and to_clob, which covers a database
					// where COMMAND is a CLOB column and plain equality is rejected.
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'TRANSMISSAO' WHERE COMMAND = '" + transmission.getTransmissionID() + "'");
				} catch (Exception ex) {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'TRANSMISSAO' WHERE dbms_lob.compare(COMMAND, to_clob('" + transmission.getTransmissionID() + "')) = 0");
				}
				
				while (rsJob.next()) {
					// Returns an empty string when the job is not locked. Otherwise it returns the
					// locking user, then the separator ||JETL||, then further text; for example
					// "userA||JETL||info".
					String strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
					logger.debug("lockedUser: " + strLockedUser);
					logger.debug("userName: " + strUserName);
	
					if (!strLockedUser.toLowerCase().equals("")) {
						// The part before the separator is the lock owner. It is compared to this
						// DAO's user with case ignored, so "UserA" and "usera" count as the same
						// owner, and a lock held by the current user does not block the save.
						if (!strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {
							// Thrown inside the try, so it lands in the catch below: nothing is
							// written and the message reaches the caller through
							// transmission.setMessage. The split with limit -1 keeps a trailing
							// empty field, so "userA||JETL||" still has an index 1.
							throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[] {JiangUtilsV2.messageFormat("13.16"), strLockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"), strLockedUser.split("\\|\\|JETL\\|\\|", -1)[1]}));
						}
					}
				}
				// The job result set is closed before the history insert and the update run on the
				// same connection.
				rsJob.close(); rsJob = null;
				stmtJob.close(); stmtJob = null;
				
				// Snapshots the row before it is changed, in the update's transaction.
				connSQL.setAutoCommit(false);
				saveHistory(connSQL);
				
				// 29 placeholders; the setter indexes below must follow this column order exactly,
				// with TRANSMISSION_ID last as the WHERE value.
				strCommand = "UPDATE JETL_T_TRANSMISSION SET TRANSMISSION_NAME = ?, DESCRIPTION = ?, FILENAME = ?, INPUT_OUTPUT = ?, CONNECTION_TYPE_ID = ?, SOURCE_DIRECTORY = ?, DESTINY_DIRECTORY = ?, MODIFIED_DATE = ?, MODIFIED_BY = ?, PARAMETER = ?, MIN_AMOUNT_FILE = ?, BACKUP_DIRECTORY = ?, TRANSMISSION_METHOD = ?, FG_ATV = ?, EXPORT_TYPE_ID = ?, FG_PURGE = ?, SOURCE_CONNECTION_ID = ?, DESTINY_CONNECTION_ID = ?, UNCOMPRESS_AFTER_TRANSMISSION = ?, COMPRESS_BEFORE_TRANSMISSION = ?, FG_USE_TEMP_FILE = ?, FG_CREATE_FOLDER = ?, FG_KEEP_SOURCE_MODIFIED_DATE = ?, ENCRYPT_TYPE_ID = ?, PRIVATE_KEY_ENCRYPT_FILE_ID = ?, PUBLIC_KEY_ENCRYPT_FILE_ID = ?, UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION = ?, COMPRESS_PASSWORD_BEFORE_TRANSMISSION = ? WHERE TRANSMISSION_ID = ?";
				
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				// The timer starts here, but endTime is taken only after commit and reloadMenu.
				// The logged duration therefore also covers the history copy, the update, the
				// commit and the socket round trip.
				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, transmission.getTransmissionName());			
				pstmt.setString(2, transmission.getDescription());
				pstmt.setString(3, transmission.getFilename());
				pstmt.setString(4, transmission.getInputOutput());
				pstmt.setInt(5, transmission.getConnectionTypeID());
				pstmt.setString(6, transmission.getSourceDirectory());
				pstmt.setString(7, transmission.getDestinyDirectory());
				// MODIFIED_DATE comes from the client clock, not from the database, and
				// MODIFIED_BY is always this DAO's user name, not the modifiedBy value held on the
				// Transmission.
				pstmt.setTimestamp(8, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(9, strUserName);
				pstmt.setString(10, transmission.getParameter());
				pstmt.setInt(11, transmission.getMinAmountFile());
				pstmt.setString(12, transmission.getBackupDirectory());
				pstmt.setString(13, transmission.getTransmissionMethod());
				pstmt.setString(14, transmission.getFgAtv());
				pstmt.setInt(15, transmission.getExportTypeID());
				pstmt.setString(16, transmission.getFgPurge());
				pstmt.setInt(17, transmission.getSourceConnectionID());
				pstmt.setInt(18, transmission.getDestinyConnectionID());
				pstmt.setString(19, transmission.getUncompressAfterTransmission());
				pstmt.setString(20, transmission.getCompressBeforeTransmission());
				pstmt.setString(21, transmission.getFgUseTempFile());
				pstmt.setString(22, transmission.getFgCreateFolder());
				pstmt.setString(23, transmission.getFgKeepSourceModifiedDate());
				pstmt.setInt(24, transmission.getEncryptTypeID());
				pstmt.setInt(25, transmission.getPrivateKeyEncryptFileID());
				pstmt.setInt(26, transmission.getPublicKeyEncryptFileID());
				// Passwords are stored encrypted. The map-based save decrypts values that were not
				// changed, so they are re-encrypted here and the stored plaintext stays the same.
				pstmt.setString(27, launcherJETL.getEncryptDecrypt().encrypt(transmission.getUncompressPasswordAfterTransmission()));
				pstmt.setString(28, launcherJETL.getEncryptDecrypt().encrypt(transmission.getCompressPasswordBeforeTransmission()));
				pstmt.setInt(29, transmission.getTransmissionID());
				
				pstmt.execute();
			} else {
				// Insert path for a record whose ID is 0. There are 30 placeholders because
				// CREATED_DATE/CREATED_BY and MODIFIED_DATE/MODIFIED_BY are all set, both pairs to
				// the current time and user.
				strCommand = "INSERT INTO JETL_T_TRANSMISSION (TRANSMISSION_NAME, DESCRIPTION, FILENAME, INPUT_OUTPUT, CONNECTION_TYPE_ID, SOURCE_DIRECTORY, DESTINY_DIRECTORY, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, PARAMETER, MIN_AMOUNT_FILE, BACKUP_DIRECTORY, TRANSMISSION_METHOD, FG_ATV, EXPORT_TYPE_ID, FG_PURGE, SOURCE_CONNECTION_ID, DESTINY_CONNECTION_ID, UNCOMPRESS_AFTER_TRANSMISSION, COMPRESS_BEFORE_TRANSMISSION, FG_USE_TEMP_FILE, FG_CREATE_FOLDER, FG_KEEP_SOURCE_MODIFIED_DATE, ENCRYPT_TYPE_ID, PRIVATE_KEY_ENCRYPT_FILE_ID, PUBLIC_KEY_ENCRYPT_FILE_ID, UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION, COMPRESS_PASSWORD_BEFORE_TRANSMISSION) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				// Naming TRANSMISSION_ID here asks the JDBC driver to return the key the database
				// generated, which getGeneratedKeys reads back after execute.
				pstmt = connSQL.prepareStatement(strCommand, new String[]{"TRANSMISSION_ID"});			
				pstmt.setString(1, transmission.getTransmissionName());			
				pstmt.setString(2, transmission.getDescription());
				pstmt.setString(3, transmission.getFilename());
				pstmt.setString(4, transmission.getInputOutput());
				pstmt.setInt(5, transmission.getConnectionTypeID());
				pstmt.setString(6, transmission.getSourceDirectory());
				pstmt.setString(7, transmission.getDestinyDirectory());
				pstmt.setTimestamp(8, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(9, strUserName);
				pstmt.setTimestamp(10, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(11, strUserName);
				pstmt.setString(12, transmission.getParameter());
				pstmt.setInt(13, transmission.getMinAmountFile());
				pstmt.setString(14, transmission.getBackupDirectory());
				pstmt.setString(15, transmission.getTransmissionMethod());
				pstmt.setString(16, transmission.getFgAtv());
				pstmt.setInt(17, transmission.getExportTypeID());
				pstmt.setString(18, transmission.getFgPurge());
				pstmt.setInt(19, transmission.getSourceConnectionID());
				pstmt.setInt(20, transmission.getDestinyConnectionID());
				pstmt.setString(21, transmission.getUncompressAfterTransmission());
				pstmt.setString(22, transmission.getCompressBeforeTransmission());
				pstmt.setString(23, transmission.getFgUseTempFile());
				pstmt.setString(24, transmission.getFgCreateFolder());
				pstmt.setString(25, transmission.getFgKeepSourceModifiedDate());
				pstmt.setInt(26, transmission.getEncryptTypeID());
				pstmt.setInt(27, transmission.getPrivateKeyEncryptFileID());
				pstmt.setInt(28, transmission.getPublicKeyEncryptFileID());
				pstmt.setString(29, launcherJETL.getEncryptDecrypt().encrypt(transmission.getUncompressPasswordAfterTransmission()));
				pstmt.setString(30, launcherJETL.getEncryptDecrypt().encrypt(transmission.getCompressPasswordBeforeTransmission()));
				
				pstmt.execute();
				ResultSet rs = pstmt.getGeneratedKeys();
				rs.next();
				
				// Writes the new key back into the object, so the caller gets the database ID and
				// a later save of the same object takes the update path.
				transmission.setTransmissionID(rs.getInt(1));
				
				rs.close();rs = null;
			}
				 
			// One commit covers both the history copy and the update (or the insert alone),
			// because auto-commit was turned off before either statement ran.
			connSQL.commit();
			// Runs only after a successful commit. Its boolean result is not used, so a failed
			// reload is only logged and the save still counts as successful.
			reloadMenu(strUserName);
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch (Exception ex) {
			// Any failure, including the lock refusal, ends here. No explicit rollback is issued;
			// the try-with-resources closes the connection.
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			transmission.setMessage(ex.toString());
		}

		return transmission;
	}
	
	/**
	 * Copies the live row with ID transmission.getTransmissionID() into JETL_H_TRANSMISSION using
	 * INSERT ... SELECT. MODIFIED_DATE and MODIFIED_BY are replaced by the current time and this
	 * user, so each history row records who replaced or deleted that version and when. It runs on
	 * the caller's connection and does not commit, so it belongs to the caller's transaction. If
	 * no live row matches, it inserts nothing. Errors are thrown to the caller.
	 */
	public void saveHistory(Connection connSQL) throws Exception {
		strCommand = "INSERT INTO JETL_H_TRANSMISSION (TRANSMISSION_ID, TRANSMISSION_NAME, DESCRIPTION, FILENAME, INPUT_OUTPUT, CONNECTION_TYPE_ID, SOURCE_DIRECTORY, DESTINY_DIRECTORY, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, PARAMETER, MIN_AMOUNT_FILE, BACKUP_DIRECTORY, TRANSMISSION_METHOD, EXPORT_TYPE_ID, FG_ATV, FG_PURGE, SOURCE_CONNECTION_ID, DESTINY_CONNECTION_ID, UNCOMPRESS_AFTER_TRANSMISSION, COMPRESS_BEFORE_TRANSMISSION, FG_USE_TEMP_FILE, FG_CREATE_FOLDER, FG_KEEP_SOURCE_MODIFIED_DATE, ENCRYPT_TYPE_ID, PRIVATE_KEY_ENCRYPT_FILE_ID, PUBLIC_KEY_ENCRYPT_FILE_ID, UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION, COMPRESS_PASSWORD_BEFORE_TRANSMISSION) SELECT TRANSMISSION_ID, TRANSMISSION_NAME, DESCRIPTION, FILENAME, INPUT_OUTPUT, CONNECTION_TYPE_ID, SOURCE_DIRECTORY, DESTINY_DIRECTORY, CREATED_DATE, CREATED_BY, ?, ?, PARAMETER, MIN_AMOUNT_FILE, BACKUP_DIRECTORY, TRANSMISSION_METHOD, EXPORT_TYPE_ID, FG_ATV, FG_PURGE, SOURCE_CONNECTION_ID, DESTINY_CONNECTION_ID, UNCOMPRESS_AFTER_TRANSMISSION, COMPRESS_BEFORE_TRANSMISSION, FG_USE_TEMP_FILE, FG_CREATE_FOLDER, FG_KEEP_SOURCE_MODIFIED_DATE, ENCRYPT_TYPE_ID, PRIVATE_KEY_ENCRYPT_FILE_ID, PUBLIC_KEY_ENCRYPT_FILE_ID, UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION, COMPRESS_PASSWORD_BEFORE_TRANSMISSION FROM JETL_T_TRANSMISSION WHERE TRANSMISSION_ID = ?";
		
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, transmission.getTransmissionID());
		
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
	}

	/**
	 * Returns every live transmission, sorted by name, as a JSON array. Lookup names come from
	 * left joins, so a missing user, type or connection gives a null name instead of dropping the
	 * row. On error the rows read so far are still serialised, so a failed connection gives "[]".
	 */
	public String getAllJSON() {
		LinkedList<Transmission> lstTransmission = new LinkedList<Transmission>();
		// This local variable hides the field, so listing records never changes the record that
		// saveHistory would read.
		Transmission transmission;
		
		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();
			// FLG_LOCKED is 'Y' when JETL_T_OBJECT_LOCK has an entry for this ID under the
			// TRANSMISSAO object type, and 'N' otherwise.
			String strSQL = "SELECT A.TRANSMISSION_ID, A.TRANSMISSION_NAME, A.DESCRIPTION, A.FILENAME, A.INPUT_OUTPUT, A.CONNECTION_TYPE_ID, D.SHDESC CONNECTION_TYPE, A.SOURCE_DIRECTORY, A.DESTINY_DIRECTORY, A.PARAMETER, A.MIN_AMOUNT_FILE, A.BACKUP_DIRECTORY, A.TRANSMISSION_METHOD, A.FG_ATV, A.EXPORT_TYPE_ID, E.SHDESC EXPORT_TYPE, A.FG_PURGE, A.SOURCE_CONNECTION_ID, F.CONNECTION_NAME SOURCE_CONNECTION_NAME, A.DESTINY_CONNECTION_ID, G.CONNECTION_NAME DESTINY_CONNECTION_NAME, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.UNCOMPRESS_AFTER_TRANSMISSION, A.UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION, A.COMPRESS_BEFORE_TRANSMISSION, A.COMPRESS_PASSWORD_BEFORE_TRANSMISSION, A.FG_USE_TEMP_FILE, A.FG_CREATE_FOLDER, A.FG_KEEP_SOURCE_MODIFIED_DATE, A.ENCRYPT_TYPE_ID, H.SHDESC ENCRYPT_TYPE, A.PRIVATE_KEY_ENCRYPT_FILE_ID, A.PUBLIC_KEY_ENCRYPT_FILE_ID, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN I.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_T_TRANSMISSION A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_R_CONNECTION_TYPE D ON A.CONNECTION_TYPE_ID = D.CONNECTION_TYPE_ID LEFT OUTER JOIN JETL_R_EXPORT_TYPE E ON A.EXPORT_TYPE_ID = E.EXPORT_TYPE_ID LEFT OUTER JOIN JETL_T_CONNECTION F ON A.SOURCE_CONNECTION_ID = F.CONNECTION_ID LEFT OUTER JOIN JETL_T_CONNECTION G ON A.DESTINY_CONNECTION_ID = G.CONNECTION_ID LEFT OUTER JOIN JETL_R_ENCRYPT_TYPE H ON A.ENCRYPT_TYPE_ID = H.ENCRYPT_TYPE_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK I ON A.TRANSMISSION_ID = I.OBJECT_ID AND I.OBJECT_TYPE_ID = (SELECT J.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE J WHERE J.SHDESC = 'TRANSMISSAO') WHERE 1=1 ORDER BY A.TRANSMISSION_NAME";
			ResultSet rsConexao = stmt.executeQuery(strSQL);
			
			while (rsConexao.next()) {
				transmission = new Transmission();
				transmission.setTransmissionID(rsConexao.getInt("TRANSMISSION_ID"));
				transmission.setTransmissionName(rsConexao.getString("TRANSMISSION_NAME"));
				transmission.setDescription(rsConexao.getString("DESCRIPTION"));
				transmission.setFilename(rsConexao.getString("FILENAME"));
				transmission.setInputOutput(rsConexao.getString("INPUT_OUTPUT"));
				transmission.setConnectionTypeID(rsConexao.getInt("CONNECTION_TYPE_ID"));
				transmission.setConnectionType(rsConexao.getString("CONNECTION_TYPE"));
				transmission.setSourceDirectory(rsConexao.getString("SOURCE_DIRECTORY"));
				// Most optional text columns are turned from null into "" here. Names,
				// description, filename, input/output and source directory are passed through as
				// they are.
				transmission.setDestinyDirectory(rsConexao.getString("DESTINY_DIRECTORY") == null ? "" : rsConexao.getString("DESTINY_DIRECTORY"));
				transmission.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				transmission.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// The full name falls back to the login when there is no matching JETL_T_USER row,
				// so the display name is never null when CREATED_BY is set.
				transmission.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") == null ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));
				transmission.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				transmission.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				transmission.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") == null ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				transmission.setParameter(rsConexao.getString("PARAMETER") == null ? "" : rsConexao.getString("PARAMETER"));
				transmission.setMinAmountFile(rsConexao.getInt("MIN_AMOUNT_FILE"));
				transmission.setBackupDirectory(rsConexao.getString("BACKUP_DIRECTORY") == null ? "" : rsConexao.getString("BACKUP_DIRECTORY"));
				transmission.setTransmissionMethod(rsConexao.getString("TRANSMISSION_METHOD") == null ? "" : rsConexao.getString("TRANSMISSION_METHOD"));
				transmission.setFgAtv(rsConexao.getString("FG_ATV") == null ? "" : rsConexao.getString("FG_ATV"));
				transmission.setExportTypeID(rsConexao.getInt("EXPORT_TYPE_ID"));
				transmission.setExportType(rsConexao.getString("EXPORT_TYPE") == null ? "" : rsConexao.getString("EXPORT_TYPE"));
				transmission.setFgPurge(rsConexao.getString("FG_PURGE") == null ? "" : rsConexao.getString("FG_PURGE"));
				transmission.setSourceConnectionID(rsConexao.getInt("SOURCE_CONNECTION_ID"));
				transmission.setSourceConnectionName(rsConexao.getString("SOURCE_CONNECTION_NAME") == null ? "" : rsConexao.getString("SOURCE_CONNECTION_NAME"));
				transmission.setDestinyConnectionID(rsConexao.getInt("DESTINY_CONNECTION_ID"));
				transmission.setDestinyConnectionName(rsConexao.getString("DESTINY_CONNECTION_NAME") == null ? "" : rsConexao.getString("DESTINY_CONNECTION_NAME"));
				transmission.setUncompressAfterTransmission(rsConexao.getString("UNCOMPRESS_AFTER_TRANSMISSION") == null ? "" : rsConexao.getString("UNCOMPRESS_AFTER_TRANSMISSION"));
				transmission.setCompressBeforeTransmission(rsConexao.getString("COMPRESS_BEFORE_TRANSMISSION") == null ? "" : rsConexao.getString("COMPRESS_BEFORE_TRANSMISSION"));
				transmission.setFgUseTempFile(rsConexao.getString("FG_USE_TEMP_FILE") == null ? "" : rsConexao.getString("FG_USE_TEMP_FILE"));
				transmission.setFgCreateFolder(rsConexao.getString("FG_CREATE_FOLDER") == null ? "" : rsConexao.getString("FG_CREATE_FOLDER"));
				transmission.setFgKeepSourceModifiedDate(rsConexao.getString("FG_KEEP_SOURCE_MODIFIED_DATE") == null ? "" : rsConexao.getString("FG_KEEP_SOURCE_MODIFIED_DATE"));
				transmission.setEncryptTypeID(rsConexao.getInt("ENCRYPT_TYPE_ID"));
				transmission.setEncryptType(rsConexao.getString("ENCRYPT_TYPE") == null ? "" : rsConexao.getString("ENCRYPT_TYPE"));
				transmission.setPrivateKeyEncryptFileID(rsConexao.getInt("PRIVATE_KEY_ENCRYPT_FILE_ID"));
				transmission.setPublicKeyEncryptFileID(rsConexao.getInt("PUBLIC_KEY_ENCRYPT_FILE_ID"));
				transmission.setUncompressPasswordAfterTransmission(rsConexao.getString("UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION") == null ? "" : rsConexao.getString("UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION"));
				transmission.setCompressPasswordBeforeTransmission(rsConexao.getString("COMPRESS_PASSWORD_BEFORE_TRANSMISSION") == null ? "" : rsConexao.getString("COMPRESS_PASSWORD_BEFORE_TRANSMISSION"));		
				transmission.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));
	
				lstTransmission.add(transmission);
			}
			
			rsConexao.close(); rsConexao = null;
			stmt.close(); stmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		
		String strReturn = gson.toJson(lstTransmission);
		return strReturn;
	}
	
	/**
	 * Filters transmissions using request keys and returns up to maxRecords of them as JSON. A
	 * non-empty modifiedDate switches the source to the history table, so one past version can be
	 * fetched by its exact modified date. The two loops over the map must add and bind conditions
	 * in the same order, so placeholder numbers match; both iterate the same keySet. Example:
	 * {transmissionName:"abc", transmissionID:"5"} appends "... NAME LIKE ? AND ... ID = ?" and
	 * binds 1="%abc%", 2=5.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		LinkedList<Transmission> lstTransmission = new LinkedList<Transmission>();
		Transmission transmission;
		
		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "";	
			
			if (mapJsonObj.get("modifiedDate") != null && (!mapJsonObj.get("modifiedDate").toString().equals(""))) {
				strSQL = "SELECT A.TRANSMISSION_ID, A.TRANSMISSION_NAME, A.DESCRIPTION, A.FILENAME, A.INPUT_OUTPUT, A.CONNECTION_TYPE_ID, D.SHDESC CONNECTION_TYPE, A.SOURCE_DIRECTORY, A.DESTINY_DIRECTORY, A.PARAMETER, A.MIN_AMOUNT_FILE, A.BACKUP_DIRECTORY, A.TRANSMISSION_METHOD, A.FG_ATV, A.EXPORT_TYPE_ID, E.SHDESC EXPORT_TYPE, A.FG_PURGE, A.SOURCE_CONNECTION_ID, F.CONNECTION_NAME SOURCE_CONNECTION_NAME, A.DESTINY_CONNECTION_ID, G.CONNECTION_NAME DESTINY_CONNECTION_NAME, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.UNCOMPRESS_AFTER_TRANSMISSION, A.UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION, A.COMPRESS_BEFORE_TRANSMISSION, A.COMPRESS_PASSWORD_BEFORE_TRANSMISSION, A.FG_USE_TEMP_FILE, A.FG_CREATE_FOLDER, A.FG_KEEP_SOURCE_MODIFIED_DATE, A.ENCRYPT_TYPE_ID, H.SHDESC ENCRYPT_TYPE, A.PRIVATE_KEY_ENCRYPT_FILE_ID, A.PUBLIC_KEY_ENCRYPT_FILE_ID, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN I.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_H_TRANSMISSION A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_R_CONNECTION_TYPE D ON A.CONNECTION_TYPE_ID = D.CONNECTION_TYPE_ID LEFT OUTER JOIN JETL_R_EXPORT_TYPE E ON A.EXPORT_TYPE_ID = E.EXPORT_TYPE_ID LEFT OUTER JOIN JETL_T_CONNECTION F ON A.SOURCE_CONNECTION_ID = F.CONNECTION_ID LEFT OUTER JOIN JETL_T_CONNECTION G ON A.DESTINY_CONNECTION_ID = G.CONNECTION_ID LEFT OUTER JOIN JETL_R_ENCRYPT_TYPE H ON A.ENCRYPT_TYPE_ID = H.ENCRYPT_TYPE_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK I ON A.TRANSMISSION_ID = I.OBJECT_ID AND I.OBJECT_TYPE_ID = (SELECT J.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE J WHERE J.SHDESC = 'TRANSMISSAO') WHERE 1=1 ";
			} else {
				strSQL = "SELECT A.TRANSMISSION_ID, A.TRANSMISSION_NAME, A.DESCRIPTION, A.FILENAME, A.INPUT_OUTPUT, A.CONNECTION_TYPE_ID, D.SHDESC CONNECTION_TYPE, A.SOURCE_DIRECTORY, A.DESTINY_DIRECTORY, A.PARAMETER, A.MIN_AMOUNT_FILE, A.BACKUP_DIRECTORY, A.TRANSMISSION_METHOD, A.FG_ATV, A.EXPORT_TYPE_ID, E.SHDESC EXPORT_TYPE, A.FG_PURGE, A.SOURCE_CONNECTION_ID, F.CONNECTION_NAME SOURCE_CONNECTION_NAME, A.DESTINY_CONNECTION_ID, G.CONNECTION_NAME DESTINY_CONNECTION_NAME, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.UNCOMPRESS_AFTER_TRANSMISSION, A.UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION, A.COMPRESS_BEFORE_TRANSMISSION, A.COMPRESS_PASSWORD_BEFORE_TRANSMISSION, A.FG_USE_TEMP_FILE, A.FG_CREATE_FOLDER, A.FG_KEEP_SOURCE_MODIFIED_DATE, A.ENCRYPT_TYPE_ID, H.SHDESC ENCRYPT_TYPE, A.PRIVATE_KEY_ENCRYPT_FILE_ID, A.PUBLIC_KEY_ENCRYPT_FILE_ID, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN I.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_T_TRANSMISSION A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_R_CONNECTION_TYPE D ON A.CONNECTION_TYPE_ID = D.CONNECTION_TYPE_ID LEFT OUTER JOIN JETL_R_EXPORT_TYPE E ON A.EXPORT_TYPE_ID = E.EXPORT_TYPE_ID LEFT OUTER JOIN JETL_T_CONNECTION F ON A.SOURCE_CONNECTION_ID = F.CONNECTION_ID LEFT OUTER JOIN JETL_T_CONNECTION G ON A.DESTINY_CONNECTION_ID = G.CONNECTION_ID LEFT OUTER JOIN JETL_R_ENCRYPT_TYPE H ON A.ENCRYPT_TYPE_ID = H.ENCRYPT_TYPE_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK I ON A.TRANSMISSION_ID = I.OBJECT_ID AND I.OBJECT_TYPE_ID = (SELECT J.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE J WHERE J.SHDESC = 'TRANSMISSAO') WHERE 1=1 ";
			}
			
			// Only the four known keys add conditions. Other keys such as jobLinked are ignored
			// here, and null or empty values add nothing.
			for (Object strKeyJson : mapJsonObj.keySet()) {		
				if (mapJsonObj.get(strKeyJson) != null && (!mapJsonObj.get(strKeyJson).toString().equals(""))) {
					if (strKeyJson.toString().equals("transmissionID")) {
						strSQL += " AND A.TRANSMISSION_ID = ?";				
					} else if (strKeyJson.toString().equals("transmissionName")) {
						strSQL += " AND A.TRANSMISSION_NAME LIKE ?";	
					} else if (strKeyJson.toString().equals("transmissionConnectionTypeID") && (!mapJsonObj.get(strKeyJson).toString().equals("")) && (!mapJsonObj.get(strKeyJson).toString().equals("0"))) {
						strSQL += " AND A.CONNECTION_TYPE_ID = ?";	
					} else if (strKeyJson.toString().equals(("modifiedDate"))) {
						strSQL += " AND A.MODIFIED_DATE = ?";	
					}
				}
			}
			
			// The cap is appended after every condition, so it applies to the filtered result.
			strSQL += " LIMIT " + maxRecords;
			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			
			int countParameters = 1;
			for (Object strKeyJson : mapJsonObj.keySet()) {		
				if (mapJsonObj.get(strKeyJson) != null && (!mapJsonObj.get(strKeyJson).toString().equals(""))) {
					if (strKeyJson.toString().equals("transmissionID")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("transmissionName")) {
						// The name is wrapped in % on both sides, so it matches any name
						// containing the given text.
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("transmissionConnectionTypeID") && (!mapJsonObj.get(strKeyJson).toString().equals("")) && (!mapJsonObj.get(strKeyJson).toString().equals("0"))) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("modifiedDate")) {
					  // modifiedDate must be in yyyy-MM-dd HH:mm:ss form. A parse failure throws
					  // ParseException, which goes to the catch and returns an empty list.
					  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
						pstmt.setTimestamp(countParameters, new java.sql.Timestamp(formatter.parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}
				}
			}
		
			ResultSet rsConexao = pstmt.executeQuery();
			
			int countRecords = 0;
			while (rsConexao.next()) {
				transmission = new Transmission();
				
				transmission.setTransmissionID(rsConexao.getInt("TRANSMISSION_ID"));
				transmission.setTransmissionName(rsConexao.getString("TRANSMISSION_NAME"));
				transmission.setDescription(rsConexao.getString("DESCRIPTION"));
				transmission.setFilename(rsConexao.getString("FILENAME"));
				transmission.setInputOutput(rsConexao.getString("INPUT_OUTPUT"));
				transmission.setConnectionTypeID(rsConexao.getInt("CONNECTION_TYPE_ID"));
				transmission.setConnectionType(rsConexao.getString("CONNECTION_TYPE"));
				transmission.setSourceDirectory(rsConexao.getString("SOURCE_DIRECTORY"));
				transmission.setDestinyDirectory(rsConexao.getString("DESTINY_DIRECTORY") == null ? "" : rsConexao.getString("DESTINY_DIRECTORY"));
				transmission.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				transmission.setCreatedBy(rsConexao.getString("CREATED_BY"));
				transmission.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") == null ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));
				transmission.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				transmission.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				transmission.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") == null ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				transmission.setParameter(rsConexao.getString("PARAMETER") == null ? "" : rsConexao.getString("PARAMETER"));
				transmission.setMinAmountFile(rsConexao.getInt("MIN_AMOUNT_FILE"));
				transmission.setBackupDirectory(rsConexao.getString("BACKUP_DIRECTORY") == null ? "" : rsConexao.getString("BACKUP_DIRECTORY"));
				transmission.setTransmissionMethod(rsConexao.getString("TRANSMISSION_METHOD") == null ? "" : rsConexao.getString("TRANSMISSION_METHOD"));
				transmission.setFgAtv(rsConexao.getString("FG_ATV") == null ? "" : rsConexao.getString("FG_ATV"));
				transmission.setExportTypeID(rsConexao.getInt("EXPORT_TYPE_ID"));
				transmission.setExportType(rsConexao.getString("EXPORT_TYPE") == null ? "" : rsConexao.getString("EXPORT_TYPE"));
				transmission.setFgPurge(rsConexao.getString("FG_PURGE") == null ? "" : rsConexao.getString("FG_PURGE"));
				transmission.setSourceConnectionID(rsConexao.getInt("SOURCE_CONNECTION_ID"));
				transmission.setSourceConnectionName(rsConexao.getString("SOURCE_CONNECTION_NAME") == null ? "" : rsConexao.getString("SOURCE_CONNECTION_NAME"));
				transmission.setDestinyConnectionID(rsConexao.getInt("DESTINY_CONNECTION_ID"));
				transmission.setDestinyConnectionName(rsConexao.getString("DESTINY_CONNECTION_NAME") == null ? "" : rsConexao.getString("DESTINY_CONNECTION_NAME"));
				transmission.setUncompressAfterTransmission(rsConexao.getString("UNCOMPRESS_AFTER_TRANSMISSION") == null ? "" : rsConexao.getString("UNCOMPRESS_AFTER_TRANSMISSION"));
				transmission.setCompressBeforeTransmission(rsConexao.getString("COMPRESS_BEFORE_TRANSMISSION") == null ? "" : rsConexao.getString("COMPRESS_BEFORE_TRANSMISSION"));
				transmission.setFgUseTempFile(rsConexao.getString("FG_USE_TEMP_FILE") == null ? "" : rsConexao.getString("FG_USE_TEMP_FILE"));
				transmission.setFgCreateFolder(rsConexao.getString("FG_CREATE_FOLDER") == null ? "" : rsConexao.getString("FG_CREATE_FOLDER"));
				transmission.setFgKeepSourceModifiedDate(rsConexao.getString("FG_KEEP_SOURCE_MODIFIED_DATE") == null ? "" : rsConexao.getString("FG_KEEP_SOURCE_MODIFIED_DATE"));
				transmission.setEncryptTypeID(rsConexao.getInt("ENCRYPT_TYPE_ID"));
				transmission.setEncryptType(rsConexao.getString("ENCRYPT_TYPE") == null ? "" : rsConexao.getString("ENCRYPT_TYPE"));
				transmission.setPrivateKeyEncryptFileID(rsConexao.getInt("PRIVATE_KEY_ENCRYPT_FILE_ID"));
				transmission.setPublicKeyEncryptFileID(rsConexao.getInt("PUBLIC_KEY_ENCRYPT_FILE_ID"));
				transmission.setUncompressPasswordAfterTransmission(rsConexao.getString("UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION") == null ? "" : rsConexao.getString("UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION"));
				transmission.setCompressPasswordBeforeTransmission(rsConexao.getString("COMPRESS_PASSWORD_BEFORE_TRANSMISSION") == null ? "" : rsConexao.getString("COMPRESS_PASSWORD_BEFORE_TRANSMISSION"));		
				transmission.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));
				
				// When jobLinked is "S", the jobs attached to each row are loaded with one JobDAO
				// query per row.
				if ((mapJsonObj.get("jobLinked") != null) && (!mapJsonObj.get("jobLinked").toString().equals(""))) {
					if (mapJsonObj.get("jobLinked").toString().equals("S")) {
						JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
						
						// This writes into the caller's map, so jobTypeName and jobCommand stay
						// there afterwards, and jobCommand is overwritten with each row's ID in
						// turn. These keys are added after the SQL was built, so they do not
						// affect this query.
						mapJsonObj.put("jobTypeName", "TRANSMISSAO");
						mapJsonObj.put("jobCommand", transmission.getTransmissionID());
						
						transmission.setJobLinked(jobDAO.getByFilter(mapJsonObj));
					}
				}
				lstTransmission.add(transmission);
				
				countRecords++;
				// The counter is checked after the row is added, so the loop stops once more than
				// maxRecords rows have been added; the SQL LIMIT already caps the result at
				// maxRecords.
				if (countRecords > maxRecords) {
					break;
				}				
			}
			
			rsConexao.close(); rsConexao = null;
			pstmt.close(); pstmt = null;			
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		
		String strReturn = gson.toJson(lstTransmission);
		return strReturn;
	}
	
	/**
	 * Asks the server at strServidor:strPort to reload the menu for one user and returns true only
	 * when the final reply is exactly RELOAD_MENU_OK. Outgoing messages are text lines. The
	 * server's first greeting is read as a text line and its later replies as serialized String
	 * objects. The steps are: send the version, expect VERSAO_OK; send RELOAD_MENU, expect
	 * COMANDO_ACEITO; send "user||N". Any failed step, a network error or a failed socket close
	 * makes it return false.
	 */
	public boolean reloadMenu(String strUserName) {
		String fromServer = "", fromUser= "";
		Socket clientSocket = null;
		String strMessage = "";
		
		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
	        PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
	        BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
	        // Creating the ObjectInputStream reads the serialization header from the socket at
	        // once, before the greeting line is read through the BufferedReader on the same
	        // stream.
	        ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
	        // The filter allows java.lang.String and rejects every other class, which matches the
	        // String casts on each reply below.
	        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
	                
	        // The greeting is read only to move past it; its content is overwritten by the next
	        // reply.
	        fromServer = in.readLine();
	        logger.info(JiangUtilsV2.messageFormat("12.1"));
	        
	        //Step 0:
	        fromUser = JiangConstants.strVersion;
	        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
	        out.println(fromUser);
	        fromServer = (String) ois.readObject();
	        logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
	        
	        // Accepts either the bare reply or one with extra fields after "||"; for example
	        // "VERSAO_OK||x" splits into ["VERSAO_OK","x"] and passes. On any other reply both
	        // steps are skipped, that reply becomes the result, and the method returns false.
	        if ((fromServer != null) && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")) ){
		        //Step 1:
				fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

		        //Step 2:
		        if (fromServer.equals("COMANDO_ACEITO")) {
			        // Sends the user name given as the parameter, which hides the field of the
			        // same name, followed by the fixed suffix "||N".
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

	        // Reached only when all streams closed without error; the last reply the server sent
	        // becomes the result checked below.
	        strMessage = fromServer;
		} catch (UnknownHostException e) {
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor );
			logger.error(strMessage);
		} catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor );
			logger.error(strMessage);
		} catch (Exception e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor );
			logger.error(strMessage);
		} finally {
			try {
				if (clientSocket != null) {
					clientSocket.close();
				}
			}
			catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				// A failure to close the socket overwrites the result, so even a completed
				// exchange then returns false.
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}			
		}
		
		if (!strMessage.equals("RELOAD_MENU_OK")) {
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			return false;
		}	
		
		return true;
	}	
	
	/**
	 * Turns a JSON request map into a Transmission and passes it to save. The keys transmissionID,
	 * transmissionName, transmissionConnectionTypeID, transmissionSourceConnectionID and
	 * modifiedBy are required: a missing one throws NullPointerException to the caller before any
	 * try block. Optional numeric keys default to 0, and optional text keys default to "". A
	 * transmissionID of 0 makes save insert a new record.
	 */
	public Transmission save(LinkedHashMap<?, ?> mapJsonObj) {
		transmission = new Transmission();
		transmission.setTransmissionID(Integer.parseInt(mapJsonObj.get("transmissionID").toString()));
		transmission.setTransmissionName(mapJsonObj.get("transmissionName").toString());
		transmission.setDescription(mapJsonObj.get("transmissionDescription") == null ? "" : mapJsonObj.get("transmissionDescription").toString());
		transmission.setFilename(mapJsonObj.get("transmissionFilename") == null ? "" : mapJsonObj.get("transmissionFilename").toString());
		transmission.setInputOutput(mapJsonObj.get("transmissionInputOutput") == null ? "" : mapJsonObj.get("transmissionInputOutput").toString());
		transmission.setConnectionTypeID(Integer.parseInt(mapJsonObj.get("transmissionConnectionTypeID").toString()));
		transmission.setSourceDirectory(mapJsonObj.get("transmissionSourceDirectory") == null ? "" : mapJsonObj.get("transmissionSourceDirectory").toString());
		transmission.setDestinyDirectory(mapJsonObj.get("transmissionDestinyDirectory") == null ? "" : mapJsonObj.get("transmissionDestinyDirectory").toString());
		transmission.setParameter(mapJsonObj.get("transmissionParameter") == null ? "" : mapJsonObj.get("transmissionParameter").toString());
		// A null value becomes "0"; otherwise the value's text is parsed, so a non-numeric value
		// throws NumberFormatException to the caller.
		transmission.setMinAmountFile(Integer.parseInt((mapJsonObj.get("transmissionMinAmountFile") != null) && (!mapJsonObj.get("transmissionMinAmountFile").equals("")) ? mapJsonObj.get("transmissionMinAmountFile").toString() : "0"));
		transmission.setBackupDirectory(mapJsonObj.get("transmissionBackupDirectory") == null ? "" : mapJsonObj.get("transmissionBackupDirectory").toString());
		transmission.setTransmissionMethod(mapJsonObj.get("transmissionMethod") == null ? "" : mapJsonObj.get("transmissionMethod").toString());
		transmission.setFgAtv(mapJsonObj.get("transmissionFgAtv") == null ? "" : mapJsonObj.get("transmissionFgAtv").toString());
		transmission.setExportTypeID(Integer.parseInt((mapJsonObj.get("transmissionExportTypeID") != null) && (!mapJsonObj.get("transmissionExportTypeID").equals("")) ? mapJsonObj.get("transmissionExportTypeID").toString() : "0"));
		transmission.setFgPurge(mapJsonObj.get("transmissionFgPurge") == null ? "" : mapJsonObj.get("transmissionFgPurge").toString());
		transmission.setSourceConnectionID(Integer.parseInt(mapJsonObj.get("transmissionSourceConnectionID").toString()));
		transmission.setDestinyConnectionID(Integer.parseInt((mapJsonObj.get("transmissionDestinyConnectionID") != null) && (!mapJsonObj.get("transmissionDestinyConnectionID").equals("")) ? mapJsonObj.get("transmissionDestinyConnectionID").toString() : "0"));
		transmission.setUncompressAfterTransmission(mapJsonObj.get("transmissionUncompressAfterTransmission") == null ? "" : mapJsonObj.get("transmissionUncompressAfterTransmission").toString());
		transmission.setCompressBeforeTransmission(mapJsonObj.get("transmissionCompressBeforeTransmission") == null ? "" : mapJsonObj.get("transmissionCompressBeforeTransmission").toString());		
		transmission.setFgUseTempFile(mapJsonObj.get("transmissionFgUseTempFile") == null ? "" : mapJsonObj.get("transmissionFgUseTempFile").toString());
		transmission.setFgCreateFolder(mapJsonObj.get("transmissionFgCreateFolder") == null ? "" : mapJsonObj.get("transmissionFgCreateFolder").toString());
		transmission.setFgKeepSourceModifiedDate(mapJsonObj.get("transmissionFgKeepSourceModifiedDate") == null ? "" : mapJsonObj.get("transmissionFgKeepSourceModifiedDate").toString());		
		transmission.setEncryptTypeID(Integer.parseInt((mapJsonObj.get("transmissionEncryptTypeID") != null) && (!mapJsonObj.get("transmissionEncryptTypeID").equals("")) ? mapJsonObj.get("transmissionEncryptTypeID").toString() : "0"));
		transmission.setPrivateKeyEncryptFileID(Integer.parseInt((mapJsonObj.get("transmissionPrivateKeyEncryptFileID") != null) && (!mapJsonObj.get("transmissionPrivateKeyEncryptFileID").equals("")) ? mapJsonObj.get("transmissionPrivateKeyEncryptFileID").toString() : "0"));
		transmission.setPublicKeyEncryptFileID(Integer.parseInt((mapJsonObj.get("transmissionPublicKeyEncryptFileID") != null) && (!mapJsonObj.get("transmissionPublicKeyEncryptFileID").equals("")) ? mapJsonObj.get("transmissionPublicKeyEncryptFileID").toString() : "0"));
		
		try {
			// A password marked as changed (a flag that is present, not empty and not "false")
			// arrives as plaintext and is used as it is. Otherwise the value is the stored
			// encrypted text and is decrypted here, so save re-encrypts it to the same plaintext.
			if ((mapJsonObj.get("transmissionUncompressPasswordAfterTransmissionChanged") != null) && (!mapJsonObj.get("transmissionUncompressPasswordAfterTransmissionChanged").toString().equals("")) && (!mapJsonObj.get("transmissionUncompressPasswordAfterTransmissionChanged").toString().equals("false"))) {
				transmission.setUncompressPasswordAfterTransmission(mapJsonObj.get("transmissionUncompressPasswordAfterTransmission") == null ? "" : mapJsonObj.get("transmissionUncompressPasswordAfterTransmission").toString());
			} else {
				transmission.setUncompressPasswordAfterTransmission(mapJsonObj.get("transmissionUncompressPasswordAfterTransmission") == null ? "" : launcherJETL.getEncryptDecrypt().decrypt(mapJsonObj.get("transmissionUncompressPasswordAfterTransmission").toString()));
			}
		} catch (Exception ex) {
			// A decrypt failure returns the record with the error message and saves nothing.
			transmission.setMessage(ex.toString());
			return transmission;
		}

		try {
			if ((mapJsonObj.get("transmissionCompressPasswordBeforeTransmissionChanged") != null) && (!mapJsonObj.get("transmissionCompressPasswordBeforeTransmissionChanged").toString().equals("")) && (!mapJsonObj.get("transmissionCompressPasswordBeforeTransmissionChanged").toString().equals("false"))) {
				transmission.setCompressPasswordBeforeTransmission(mapJsonObj.get("transmissionCompressPasswordBeforeTransmission") == null ? "" : mapJsonObj.get("transmissionCompressPasswordBeforeTransmission").toString());			
			} else {
				transmission.setCompressPasswordBeforeTransmission(mapJsonObj.get("transmissionCompressPasswordBeforeTransmission") == null ? "" : launcherJETL.getEncryptDecrypt().decrypt(mapJsonObj.get("transmissionCompressPasswordBeforeTransmission").toString()));
			}
		} catch (Exception ex) {
			transmission.setMessage(ex.toString());
			return transmission;
		}

		// Stored on the object only; save writes this DAO's user name to MODIFIED_BY, not this
		// value.
		transmission.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		
		transmission = save(transmission);
		
		return transmission;
	}

	/**
	 * Deletes one or more transmissions and returns a JSON array of the records handled. IDs come
	 * from arrTransmissionID when that key is present, otherwise from the single transmissionID.
	 * Each ID is copied to history, deleted and committed in its own transaction. If a later ID
	 * fails, the earlier ones stay deleted, and the returned list ends with the failing record
	 * carrying the error message.
	 */
	public String delete(LinkedHashMap mapJsonObj) {
		ArrayList<Transmission> lstTransmissionResult = new ArrayList<Transmission>();
		ArrayList<Integer> arrTransmissionID = new ArrayList<Integer>();
		if (mapJsonObj.containsKey("arrTransmissionID")) {
			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrTransmissionID");
			for (int i=0; i<jsonArrayTmp.size(); i++ ) {
				// Each array element is cast to Long, which is how json-simple represents integral
				// JSON numbers; any other element type throws ClassCastException to the caller.
				arrTransmissionID.add(((Long) jsonArrayTmp.get(i)).intValue() );
			}
		} else {
			arrTransmissionID.add(Integer.parseInt(mapJsonObj.get("transmissionID").toString()));
		}
		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			int transmissionCount = 0;
			for (transmissionCount = 0; transmissionCount < arrTransmissionID.size(); transmissionCount++) {
				// The field, not a local, is set, because saveHistory reads the ID from it.
				transmission = new Transmission();
				transmission.setTransmissionID(arrTransmissionID.get(transmissionCount));
				
				connSQL.setAutoCommit(false);		
				
				saveHistory(connSQL);
				
				strCommand = "DELETE FROM JETL_T_TRANSMISSION WHERE TRANSMISSION_ID = ?";
				
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, transmission.getTransmissionID());
				
				startTime = System.currentTimeMillis();
				pstmt.execute();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));	

				pstmt.close();
				
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

				startTime = System.currentTimeMillis();
				// Committing inside the loop makes each ID's history copy and delete durable
				// before the next ID is processed.
				connSQL.commit();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));		
				
				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));			
				lstTransmissionResult.add(transmission);
			}
			// The connection is closed before reloadMenu, so it is not held open during the socket
			// exchange; the try-with-resources close that follows has nothing left to do.
			if (connSQL != null) {
				if (!connSQL.isClosed()) {
					connSQL.close();
				}
			}
			// Runs once, after all IDs are deleted, and only if none failed; its result is not
			// checked.
			reloadMenu(strUserName);
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			// If the connection fails before the loop, transmission still holds whatever an
			// earlier call left there, or null, and the error is reported on that object.
			if (transmission == null) {
				transmission = new Transmission();
			}
			transmission.setMessage(ex.toString());
			lstTransmissionResult.add(transmission);
		}	
		
		String strReturn = gson.toJson(lstTransmissionResult);
		return strReturn;
	}

	/**
	 * Returns the history rows of one transmission, newest first, limited to maxRows. Both
	 * transmissionID and maxRows are required keys; a missing one throws NullPointerException,
	 * which the catch logs, and the method then returns "[]". On a failure partway through, the
	 * rows read so far are still returned.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		LinkedList<TransmissionModificationHistory> lstTransmissionHistoryModification = new LinkedList<TransmissionModificationHistory>();
		TransmissionModificationHistory transmissionModificationHistory;
		
		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "SELECT A.TRANSMISSION_ID ID, A.TRANSMISSION_NAME NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_TRANSMISSION A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE A.TRANSMISSION_ID = ? ORDER BY A.MODIFIED_DATE DESC";

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			
			int countParameters = 1;			
			// The ID is bound as a string, so the database converts it for the comparison with
			// TRANSMISSION_ID.
			pstmt.setString(countParameters, mapJsonObj.get("transmissionID").toString());
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

			ResultSet rsConexao = pstmt.executeQuery();
			
			while (rsConexao.next()) {
				// Rows are taken until the list holds maxRows entries. For example, with maxRows 5
				// and 8 history rows, five are added and the sixth pass breaks out; a maxRows of 0
				// returns an empty list.
				if (lstTransmissionHistoryModification.size() < maxRows ) {
					transmissionModificationHistory = new TransmissionModificationHistory();
					
					transmissionModificationHistory.setTransmissionID(rsConexao.getInt("ID"));
					transmissionModificationHistory.setTransmissionName(rsConexao.getString("NAME"));
					transmissionModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					transmissionModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
					// Full names fall back to the login when there is no matching user row, as in
					// the other read methods.
					transmissionModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
					transmissionModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					transmissionModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					transmissionModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));

					lstTransmissionHistoryModification.add(transmissionModificationHistory);
				} else {
					break;
				}
			}
			
			rsConexao.close(); rsConexao = null;
			pstmt.close(); pstmt = null;			
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		
		String strReturn = gson.toJson(lstTransmissionHistoryModification);
		return strReturn;
	}
}
