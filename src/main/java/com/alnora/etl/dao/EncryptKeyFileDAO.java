/*
 * Stores encryption key file records in JETL_R_ENCRYPT_KEY_FILE, copies the current row into
 * JETL_H_ENCRYPT_KEY_FILE before each update or delete, and returns query results as JSON built by
 * Gson. Each public method opens its own connection through jUtils, using the map given to the
 * constructor. The fields strCommand, startTime, endTime, elapsed and encryptKeyFile are shared
 * scratch state, so saveHistory reads the ID that save or delete placed in encryptKeyFile just
 * before calling it. After a committed save, reloadMenu runs a short line-and-object exchange with
 * a server whose host and port also come from the map. The map-taking save turns request data into
 * an EncryptKeyFile and passes it to the object-taking save.
 */
package com.alnora.etl.dao;

import static com.alnora.etl.common.JiangUtilsV2.messageFormat;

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

public class EncryptKeyFileDAO {

	HashMap<String, String> mapConnection = null;
	/**
	 * Replaced by the constructor argument; it is written to CREATED_BY, MODIFIED_BY and the
	 * history rows, and is sent to the server in reloadMenu.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * Working record shared between methods: save and delete set it, and saveHistory reads its ID,
	 * so it must be assigned before saveHistory runs.
	 */
	EncryptKeyFile encryptKeyFile;
	String strMessage = "";
	JiangUtils jUtils;
	/**
	 * Date fields of the returned objects are serialized with this pattern, including milliseconds
	 * and the zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	/**
	 * Both defaults are overwritten in the constructor by the map values, which become null if the
	 * keys are absent.
	 */
	String strServidor = "localhost";
	String strPort = "4444";
	
	/**
	 * Appended as a LIMIT clause by getByFilterJSON, so a filtered search returns at most 100
	 * rows.
	 */
	int maxRecords = 100;

	/**
	 * Reads the map keys homeDir, jetl-core-hostname and porta; the map is kept and reused for
	 * every later connection.
	 */
	public EncryptKeyFileDAO(HashMap<String, String> mapConnection, String strUserName) {
		super();
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
	}

	/**
	 * An ID of 0 means a new row is inserted; any other ID first copies the stored row to history
	 * and then updates it, with both statements committed together. The key password is encrypted
	 * before it is written. On any exception the text is stored in the object's message and the
	 * same object is returned.
	 */
	public EncryptKeyFile save(EncryptKeyFile _encryptKeyFile) {
		this.encryptKeyFile = _encryptKeyFile;
		
		// Try-with-resources closes the connection even when a statement fails, so the explicit
		// close further down is not the only path out.
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			logger.debug(messageFormat("13.1"));

			PreparedStatement pstmt;
			ResultSet  rs;

			if (encryptKeyFile.getEncryptKeyFileID() == 0)
			{
				strCommand = "INSERT INTO JETL_R_ENCRYPT_KEY_FILE (SHDESC, PUBLIC_PRIVATE, KEY_FILE, KEY_PASSWORD, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?)";				

				logger.debug(messageFormat("13.4", strCommand));

				connSQL.setAutoCommit(false);

				startTime = System.currentTimeMillis();
				// Asks the driver to return the value generated for ENCRYPT_KEY_FILE_ID, which is
				// read right after execute.
				pstmt = connSQL.prepareStatement(strCommand, new String[] {"ENCRYPT_KEY_FILE_ID"});
				pstmt.setString(1, encryptKeyFile.getShdesc());
				pstmt.setString(2, encryptKeyFile.getPublicPrivate());
				pstmt.setString(3, encryptKeyFile.getKeyFile());
				pstmt.setString(4, launcherJETL.getEncryptDecrypt().encrypt(encryptKeyFile.getKeyPassword()));
				// Created and modified dates both take the current time on insert, so a new row
				// starts with equal timestamps.
				pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(6, strUserName);
				pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(8, strUserName);

				pstmt.execute();

				rs = pstmt.getGeneratedKeys();
				rs.next();
				// The caller gets the new ID back in the returned object; only the first generated
				// key is read.
				encryptKeyFile.setEncryptKeyFileID(rs.getInt(1));
				rs.close();
				rs = null;
			} else {
				// Auto-commit is off before saveHistory, so the history copy and the update below
				// commit or fail as one unit at the single commit.
				connSQL.setAutoCommit(false);

				// Uses the ID already in encryptKeyFile, set at the top of this method, and must
				// run before the update so that history holds the old values.
				saveHistory(connSQL);

				// ALTERA REGISTRO ***********************************************
				strCommand = "UPDATE JETL_R_ENCRYPT_KEY_FILE SET SHDESC = ?, PUBLIC_PRIVATE = ?, KEY_FILE = ?, KEY_PASSWORD = ?, MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE ENCRYPT_KEY_FILE_ID = ?"; 

				logger.debug(messageFormat("13.4", strCommand));

				connSQL.setAutoCommit(false);

				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, encryptKeyFile.getShdesc());
				pstmt.setString(2, encryptKeyFile.getPublicPrivate());
				pstmt.setString(3, encryptKeyFile.getKeyFile());
				// The incoming password is taken as plain text here; the map-based save decrypts
				// an unchanged stored value first, so it is encrypted only once.
				pstmt.setString(4, launcherJETL.getEncryptDecrypt().encrypt(encryptKeyFile.getKeyPassword()));
				pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(6, strUserName);
				pstmt.setInt(7, encryptKeyFile.getEncryptKeyFileID());

				pstmt.execute();			 
			}

			// One commit covers both branches; nothing reaches the database if an exception is
			// thrown before it.
			connSQL.commit();

			// Runs only after the commit. Its boolean result is not checked, so a failed menu
			// reload still returns the saved object without a message.
			reloadMenu(strUserName);
						
			endTime = System.currentTimeMillis();
			// startTime was set just before the statement in either branch, so elapsed covers
			// execution, commit and the socket exchange in reloadMenu.
			elapsed = endTime - startTime;

			logger.info(messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));						 
			pstmt.close();

			connSQL.close();

			logger.debug(messageFormat("13.6"));
		} catch (Exception e) {
			logger.error(messageFormat("1.32", e.toString()));
			encryptKeyFile.setMessage(e.toString());
		}

		return encryptKeyFile;
	}
	
	/**
	 * Copies the row whose ID is in encryptKeyFile into the history table, keeping the created
	 * columns and replacing the modified date and user with now and strUserName. If no row has
	 * that ID, nothing is inserted and no error is raised. Exceptions propagate, so the caller's
	 * transaction decides the outcome.
	 */
	public void saveHistory(java.sql.Connection connSQL) throws Exception
	{
		// GRAVA HISTORICO *********************************************** 
		strCommand = "INSERT INTO JETL_H_ENCRYPT_KEY_FILE SELECT ENCRYPT_KEY_FILE_ID, SHDESC, PUBLIC_PRIVATE, KEY_FILE, KEY_PASSWORD, CREATED_DATE, CREATED_BY, ?, ? FROM JETL_R_ENCRYPT_KEY_FILE WHERE ENCRYPT_KEY_FILE_ID = ?";

		logger.debug(messageFormat("13.4", strCommand));
		
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, encryptKeyFile.getEncryptKeyFileID());

		// Overwrites the shared timing fields; save resets startTime after this call so its own
		// timing is not affected.
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		
		logger.info(messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
	}

	/**
	 * Returns every row ordered by SHDESC, with KEY_PASSWORD exactly as stored (the encrypted
	 * form) and no audit columns. On an exception the error is logged and whatever rows were
	 * already collected are serialized, for example "[]" if the query failed.
	 */
	public String getAllJSON() {
		LinkedList<EncryptKeyFile> lstEncryptKeyFile = new LinkedList<EncryptKeyFile>();
		
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE); ) {
			connSQL.setAutoCommit(false);

			Statement stmt = connSQL.createStatement();
			String strSQL = "SELECT ENCRYPT_KEY_FILE_ID, SHDESC, PUBLIC_PRIVATE, KEY_FILE, KEY_PASSWORD FROM JETL_R_ENCRYPT_KEY_FILE ORDER BY SHDESC";

			ResultSet rsConexao = stmt.executeQuery(strSQL);
						
			while (rsConexao.next()) {
				EncryptKeyFile encryptKeyFile = new EncryptKeyFile();
				encryptKeyFile.setEncryptKeyFileID(rsConexao.getInt("ENCRYPT_KEY_FILE_ID"));
				encryptKeyFile.setShdesc(rsConexao.getString("SHDESC"));
				encryptKeyFile.setPublicPrivate(rsConexao.getString("PUBLIC_PRIVATE"));
				encryptKeyFile.setKeyFile(rsConexao.getString("KEY_FILE"));
				encryptKeyFile.setKeyPassword(rsConexao.getString("KEY_PASSWORD"));
				
				lstEncryptKeyFile.add(encryptKeyFile);
			}

			rsConexao.close();
			rsConexao = null;

			stmt.close();
			stmt = null;
		} catch (Exception e) {
			logger.error("Error - " + e.toString());
		}

		String strReturn = gson.toJson(lstEncryptKeyFile);

		return strReturn;
	}

	/**
	 * Builds one SELECT from the non-empty entries of the request map and returns the matches as
	 * JSON. A non-empty modifiedDate switches the source to the history table and adds an equality
	 * test on MODIFIED_DATE. Keys other than the four handled ones are ignored. Any exception,
	 * such as a bad number or date, is logged and yields the rows gathered so far.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		LinkedList<EncryptKeyFile> lstEncryptKeyFile = new LinkedList<EncryptKeyFile>();

		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE); ) {
			connSQL.setAutoCommit(false);
			
			String strSQL = "";

			if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals(""))
			{
				strSQL = "SELECT A.ENCRYPT_KEY_FILE_ID, A.SHDESC, A.PUBLIC_PRIVATE, A.KEY_FILE, A.KEY_PASSWORD, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_ENCRYPT_KEY_FILE A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE 1=1 ";
			} else
			{
				strSQL = "SELECT A.ENCRYPT_KEY_FILE_ID, A.SHDESC, A.PUBLIC_PRIVATE, A.KEY_FILE, A.KEY_PASSWORD, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_R_ENCRYPT_KEY_FILE A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE 1=1 ";
			}

			// The first pass adds one placeholder per recognized key. The second pass below walks
			// the same key set in the same order, so placeholder positions match the bound values.
			// Example: {encryptKeyFileShdesc:"abc", encryptKeyFileID:"5"} gives "... AND A.SHDESC
			// LIKE ? AND A.ENCRYPT_KEY_FILE_ID = ? LIMIT 100", bound to "%abc%" and 5.
			for (Object strKeyJson: mapJsonObj.keySet())
			{
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals(""))  
				{
					if (strKeyJson.toString().equals("encryptKeyFileID"))
					{
						strSQL += " AND A.ENCRYPT_KEY_FILE_ID = ?";
					} else if (strKeyJson.toString().equals("encryptKeyFileShdesc"))
					{
						strSQL += " AND A.SHDESC LIKE ?";
					} else if (strKeyJson.toString().equals("encryptKeyFilePublicPrivate"))
					{
						strSQL += " AND A.PUBLIC_PRIVATE LIKE ?";
					} else if (strKeyJson.toString().equals("modifiedDate"))
					{
						strSQL += " AND A.MODIFIED_DATE = ?";
					}
				}
			}

			// The limit is an int field, not request data, so concatenating it does not add a
			// parameter.
			strSQL += " LIMIT " + maxRecords;

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			int countParameters = 1;

			for (Object strKeyJson: mapJsonObj.keySet())
			{
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals(""))  
				{
					if (strKeyJson.toString().equals("encryptKeyFileID"))
					{
						// A non-numeric ID throws NumberFormatException, which is caught below and
						// returns the empty list.
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					}
					else if (strKeyJson.toString().equals("encryptKeyFileShdesc"))
					{
						// Wrapping the value in % makes the filter a substring match, for example
						// "abc" becomes "%abc%".
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					}
					else if (strKeyJson.toString().equals("encryptKeyFilePublicPrivate"))
					{
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("modifiedDate"))
					{
						// The request date must match this pattern exactly; a ParseException ends
						// the method through the catch below.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						pstmt.setTimestamp(countParameters, new Timestamp(sdf.parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}
				}
			}


			ResultSet rsConexao = pstmt.executeQuery();

			while (rsConexao.next()) {
				EncryptKeyFile encryptKeyFile = new EncryptKeyFile();
				encryptKeyFile.setEncryptKeyFileID(rsConexao.getInt("ENCRYPT_KEY_FILE_ID"));
				encryptKeyFile.setShdesc(rsConexao.getString("SHDESC"));
				encryptKeyFile.setPublicPrivate(rsConexao.getString("PUBLIC_PRIVATE"));
				encryptKeyFile.setKeyFile(rsConexao.getString("KEY_FILE"));
				encryptKeyFile.setKeyPassword(rsConexao.getString("KEY_PASSWORD"));
				encryptKeyFile.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				encryptKeyFile.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// When the left join finds no user, the login itself is used as the display name;
				// the same rule applies to the modifier.
				encryptKeyFile.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				encryptKeyFile.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				encryptKeyFile.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				encryptKeyFile.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				
				lstEncryptKeyFile.add(encryptKeyFile);
			}
			
			rsConexao.close();
			rsConexao = null;

			pstmt.close();
			pstmt = null;			
		} catch (Exception e) {
			logger.error("Error - " + e.toString());
		}

		String strReturn = gson.toJson(lstEncryptKeyFile);

		return strReturn;
	}

/**
 * Reads a greeting line, sends the client version, then reads String replies through an
 * ObjectInputStream on the same socket. If the reply starts with VERSAO_OK, it sends RELOAD_MENU
 * and, after COMANDO_ACEITO, sends the user followed by "||N". It returns true only when the last
 * reply received is RELOAD_MENU_OK.
 */
public boolean reloadMenu(String strUserName)
	{
		String fromServer = "";
		String fromUser = "";	
		// Local variable that shadows the field of the same name; only this method's result check
		// reads it.
		String strMessage = "";

		Socket clientSocket = null;
		
		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// The ObjectInputStream constructor reads the stream header, so it blocks until the
			// server has sent one.
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			// Only java.lang.String is accepted and every other class is rejected. A rejected
			// object makes readObject throw an InvalidClassException, which is an IOException
			// handled below.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
		
			fromServer = in.readLine();
			logger.info(messageFormat("12.1"));
			fromUser = JiangConstants.strVersion;
			logger.info(messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String)ois.readObject();
			logger.info(messageFormat("12.3", fromServer));
			
			// Accepts a bare VERSAO_OK or one with extra fields, for example "VERSAO_OK||x" splits
			// to "VERSAO_OK".
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))
			{
				fromUser = "RELOAD_MENU";
				logger.info(messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String)ois.readObject();
				logger.info(messageFormat("12.3", fromServer));
				
				if (fromServer.equals("COMANDO_ACEITO"))
				{
					// For user JETL the line sent is "JETL||N".
					fromUser = strUserName + "||" + 'N';
					logger.info(messageFormat("12.2", fromUser));
					out.println(fromUser);
					fromServer = (String)ois.readObject();
					logger.info(messageFormat("12.3", fromServer));

				}
			}
			
			ois.close();
			out.close();
			in.close();

			// Holds the last reply received. If the version or command step was refused, it is
			// that refusal, which fails the check at the end.
			strMessage = fromServer;
		} catch (UnknownHostException e) {
			// Each error path replaces strMessage with a formatted error text, which never equals
			// RELOAD_MENU_OK, so the method returns false.
			strMessage = messageFormat("12.8", strServidor);
			
			logger.error(strMessage);
		} catch (IOException e) {
			strMessage = messageFormat("12.11", strServidor);

			logger.error(strMessage);
		} catch (Exception e) {
			strMessage = messageFormat("12.11", strServidor);
	
			logger.error(strMessage);
		} finally {
			try {
				// Close errors are logged and overwrite strMessage, so a failed close also makes
				// the result false.
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException e) {
				logger.error(messageFormat("12.10"));
				strMessage = messageFormat("1.32", e.toString());

				logger.error(strMessage);
			}
		}

		if (!strMessage.equals("RELOAD_MENU_OK"))
		{
			logger.error(messageFormat("12.14"));

			return false;			
		} 
		
		return true;
	}	
	
	/**
	 * Required keys are encryptKeyFileID, encryptKeyFileShdesc, encryptKeyFilePublicPrivate,
	 * encryptKeyFileKeyFile and modifiedBy. A missing key throws NullPointerException outside the
	 * try, so it reaches the caller. The ID drives the choice between insert and update in the
	 * save it calls.
	 */
	public EncryptKeyFile save(LinkedHashMap<?, ?> mapJsonObj) {
		encryptKeyFile = new EncryptKeyFile();
		encryptKeyFile.setEncryptKeyFileID(Integer.parseInt(mapJsonObj.get("encryptKeyFileID").toString()));
		encryptKeyFile.setShdesc(mapJsonObj.get("encryptKeyFileShdesc").toString());
		encryptKeyFile.setPublicPrivate(mapJsonObj.get("encryptKeyFilePublicPrivate").toString());
		encryptKeyFile.setKeyFile(mapJsonObj.get("encryptKeyFileKeyFile").toString());		

		try {
			// When the changed flag is absent, empty or "false", the password is treated as the
			// stored encrypted value sent back by the client. It is decrypted so that save
			// re-encrypts the same secret. Otherwise the value is taken as new plain text.
			if (mapJsonObj.get("encryptKeyFileKeyPasswordChanged") == null || mapJsonObj.get("encryptKeyFileKeyPasswordChanged").toString().equals("") || mapJsonObj.get("encryptKeyFileKeyPasswordChanged").toString().equals("false"))
			{
				encryptKeyFile.setKeyPassword(launcherJETL.getEncryptDecrypt().decrypt(mapJsonObj.get("encryptKeyFileKeyPassword") == null ? "" : mapJsonObj.get("encryptKeyFileKeyPassword").toString()));
			} else {		
				encryptKeyFile.setKeyPassword(mapJsonObj.get("encryptKeyFileKeyPassword").toString());
			}
		} catch (Exception e) {
			// A failed decryption returns the object with its message before anything is written.
			encryptKeyFile.setMessage(e.toString());

			return encryptKeyFile;
		}
		
		// save writes strUserName to MODIFIED_BY, not this value.
		encryptKeyFile.setModifiedBy(mapJsonObj.get("modifiedBy").toString());

		encryptKeyFile = save(encryptKeyFile);
		
		return encryptKeyFile;
	}

		/**
		 * Takes either a JSON array arrEncryptKeyFileID or a single encryptKeyFileID. For each ID
		 * it copies the row to history, deletes it and commits, so each ID is its own transaction.
		 * If one fails, earlier deletions stay committed, the loop stops, and the failing record
		 * with its message is appended. The result is JSON of records carrying only IDs and
		 * messages.
		 */
		public String delete(LinkedHashMap mapJsonObj) {
		ArrayList<EncryptKeyFile> lstEncryptKeyFileResult = new ArrayList<EncryptKeyFile>();
	
		ArrayList<Integer> arrEncryptKeyFileID = new ArrayList<Integer>();
		
		if (mapJsonObj.containsKey("arrEncryptKeyFileID"))
		{
			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrEncryptKeyFileID");
    
			for (int i=0; i<jsonArrayTmp.size(); i++)
			{
				// json-simple parses integral numbers as Long, hence the cast; intValue keeps only
				// the low 32 bits of larger values.
				arrEncryptKeyFileID.add(((Long)jsonArrayTmp.get(i)).intValue());
			}
		} else
		{
			arrEncryptKeyFileID.add(Integer.parseInt(mapJsonObj.get("encryptKeyFileID").toString()));
		}		


		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE); ) {
			for (int encryptKeyFileCount=0; encryptKeyFileCount < arrEncryptKeyFileID.size(); encryptKeyFileCount++)
			{
				// Assigning the shared field is what tells saveHistory which row to copy.
				encryptKeyFile = new EncryptKeyFile();
				encryptKeyFile.setEncryptKeyFileID(arrEncryptKeyFileID.get(encryptKeyFileCount));

				connSQL.setAutoCommit(false);
	
				// GRAVA HISTORICO ***********************************************
				saveHistory(connSQL);
		
				// APAGA REGISTRO ***********************************************
				strCommand = "DELETE FROM JETL_R_ENCRYPT_KEY_FILE WHERE ENCRYPT_KEY_FILE_ID = ?";

				logger.debug(messageFormat("13.4", strCommand));
				
				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, encryptKeyFile.getEncryptKeyFileID());
				
				startTime = System.currentTimeMillis();
			
				pstmt.execute();

				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;

				logger.info(messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));		
			 	
				pstmt.close();

				logger.info(messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));						
		  
				startTime = System.currentTimeMillis();
				
				// Committing inside the loop makes each deletion permanent before the next ID is
				// processed.
				connSQL.commit();
			
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;

				logger.info(messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			 	
				pstmt.close();

				logger.debug(messageFormat("13.6"));	
				
				lstEncryptKeyFileResult.add(encryptKeyFile);
			}

			if (connSQL != null && !connSQL.isClosed())
			{
				connSQL.close();
			}
		} catch (Exception e) {
			logger.error("Error - " + e.toString());

			// Null only when the failure happens before the loop on an instance that never set the
			// field.
			if (encryptKeyFile == null) {
				encryptKeyFile = new EncryptKeyFile();
			}
			encryptKeyFile.setMessage(e.toString());
			
			lstEncryptKeyFileResult.add(encryptKeyFile);
		}

		String strReturn = gson.toJson(lstEncryptKeyFileResult);

		return strReturn;
	}


/**
 * Returns the history rows of one ID, newest modification first, capped at maxRows by the read
 * loop rather than by SQL. Both encryptKeyFileID and maxRows are required. On any exception the
 * raw exception text is returned instead of a JSON array.
 */
public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		LinkedList<EncryptKeyFileModificationHistory> lstEncryptKeyFileHistoryModification = new LinkedList<EncryptKeyFileModificationHistory>();
		
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE); ) {
			connSQL.setAutoCommit(false);

			String strSQL = "SELECT A.ENCRYPT_KEY_FILE_ID ID, A.SHDESC NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_ENCRYPT_KEY_FILE A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE A.ENCRYPT_KEY_FILE_ID = ? ORDER BY A.MODIFIED_DATE DESC";

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			int countParameters = 1;
    
			// The ID is bound as a string, and the database converts it when comparing with
			// ENCRYPT_KEY_FILE_ID.
			pstmt.setString(countParameters, mapJsonObj.get("encryptKeyFileID").toString());
			 
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

			ResultSet rsConexao = pstmt.executeQuery();

			// next() runs before the size check. With maxRows 3 and ten history rows, three
			// objects are returned; with maxRows 0 the list stays empty.
			while (rsConexao.next() && lstEncryptKeyFileHistoryModification.size() < maxRows) {
				EncryptKeyFileModificationHistory encryptKeyFileModificationHistory = new EncryptKeyFileModificationHistory();
				encryptKeyFileModificationHistory.setEncryptKeyFileID(rsConexao.getInt("ID"));
				encryptKeyFileModificationHistory.setShdesc(rsConexao.getString("NAME"));
				encryptKeyFileModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				encryptKeyFileModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				encryptKeyFileModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				encryptKeyFileModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				encryptKeyFileModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				encryptKeyFileModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				
				lstEncryptKeyFileHistoryModification.add(encryptKeyFileModificationHistory);
			} 

			rsConexao.close();
			rsConexao = null;

			pstmt.close();
			pstmt = null;			
		} catch (Exception e) {
			logger.error("Error - " + e.toString());
        
			return e.toString();
		}

		String strReturn = gson.toJson(lstEncryptKeyFileHistoryModification);

		return strReturn;
	}
	
}
