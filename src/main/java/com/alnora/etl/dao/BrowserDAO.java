/*
 * Stores browser definitions in JETL_T_BROWSER over JDBC and returns query results as Gson JSON
 * strings. Before a row is updated or deleted, a copy of it goes into JETL_H_BROWSER. The
 * map-based save builds a Browser from request fields and passes it to save(Browser), which runs
 * saveHistory inside the same uncommitted transaction as the UPDATE. After a write is committed,
 * reloadMenu opens a socket to the host and port from the connection map and runs a short exchange
 * of text lines and serialized replies. The browser, strCommand and timing fields are shared by
 * all methods, so saveHistory depends on this.browser being set first, and concurrent calls on one
 * instance would overwrite each other's values.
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
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class BrowserDAO {

	/**
	 * Connection settings from the caller: the whole map goes to getConnection, and the homeDir,
	 * jetl-core-hostname and porta entries are also read directly.
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * The constructor replaces this default; the value is written into CREATED_BY and MODIFIED_BY
	 * and sent to the menu server by reloadMenu.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = null;
	String strCommand;
	/**
	 * Timing fields shared across methods. saveHistory also writes them, which is why save sets
	 * startTime again after calling it.
	 */
	long startTime;
	long endTime;
	long elapsed;

	/**
	 * The record being written; saveHistory reads its ID, so it must be assigned before
	 * saveHistory runs.
	 */
	Browser browser;
	JiangUtils jUtils;
	String strMessage = "";
	/**
	 * Dates are serialized with milliseconds and an ISO-8601 zone offset, matching the pattern
	 * given here.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	/**
	 * These defaults are replaced in the constructor. If the map lacks the host or port key, the
	 * field becomes null; the port parse in reloadMenu then fails, that failure is caught there,
	 * and reloadMenu returns false.
	 */
	String strServidor = "localhost";
	String strPort = "4444";
	int intBlnJobDetail = 0;
	/**
	 * Row cap: getAllJSON stops reading at this count, and getByFilterJSON appends it to the SQL
	 * as a LIMIT.
	 */
	int maxRecords = 100;
	
	public BrowserDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		this.logger = new Logger();
		// Instancia a classe de utilidades
		this.jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		// Target of the socket opened by reloadMenu.
		this.strServidor = this.mapConnection.get("jetl-core-hostname");
		this.strPort = this.mapConnection.get("porta");

	}

	/**
	 * Inserts when the ID is 0 and updates otherwise. It returns the same Browser, carrying the
	 * generated ID after an insert or the exception text after a failure.
	 */
	public Browser save(Browser _browser) {
		this.browser = _browser;
		// Obtem conexao com a base de dados
		try (Connection connSQL = this.jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE);) {

			logger.debug(JiangUtilsV2.messageFormat("13.1"));

			// Inclusao
			PreparedStatement pstmt;
			if (this.browser.getBrowserID() == 0) {

				this.strCommand = "INSERT INTO JETL_T_BROWSER " + "(" + "BROWSER_NAME, " + "CONNECTION_ID, " + "BROWSER_PREFERENCES, " + "BROWSER_PATH, "
						+ "BROWSER_ARGUMENTS, " + "BROWSER_URL_BASE, " + "BROWSER_COMMANDS, " + "UNCOMPRESS_AFTER_TRANSMISSION, " + "CREATED_DATE , "
						+ "CREATED_BY, " + "MODIFIED_DATE, " + "MODIFIED_BY)" + " VALUES" + " ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

				logger.debug(JiangUtilsV2.messageFormat("13.4", this.strCommand));

				// With auto-commit off, nothing is visible to others until the single commit after
				// the branch.
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();

				// Naming BROWSER_ID as the key column lets getGeneratedKeys return the ID the
				// database assigned, which is copied back so the caller receives it.
				pstmt = connSQL.prepareStatement(this.strCommand, new String[] { "BROWSER_ID" });
				pstmt.setString(1, this.browser.getBrowserName());
				pstmt.setInt(2, this.browser.getConnectionID());
				pstmt.setString(3, this.browser.getBrowserPreferences());
				pstmt.setString(4, this.browser.getBrowserPath());
				pstmt.setString(5, this.browser.getBrowserArguments());
				pstmt.setString(6, this.browser.getBrowserURLBase());
				pstmt.setString(7, this.browser.getBrowserCommands());				
				pstmt.setString(8, this.browser.getUncompressAfterTransmission());
				pstmt.setTimestamp(9, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(10, this.strUserName);
				pstmt.setTimestamp(11, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(12, this.strUserName);
				pstmt.execute();

				ResultSet rs = pstmt.getGeneratedKeys();
				// Assumes the insert produced exactly one generated-key row; with none, getInt
				// throws and the catch below records the error.
				rs.next(); // MOVES TO FIRST ROW
				this.browser.setBrowserID(rs.getInt(1));
				rs.close();
				rs = null;

			} else {

				// Atualizacao
				// grava o historico do registro que esta sendo updatado
				connSQL.setAutoCommit(false);
				// The copy must be taken before the UPDATE so the history row keeps the old
				// values; both statements share one transaction and are committed together.
				saveHistory(connSQL);

				this.strCommand = "UPDATE JETL_T_BROWSER SET " + "BROWSER_NAME = ?, " + "CONNECTION_ID = ?, " + "BROWSER_PREFERENCES = ?, "
						+ "BROWSER_PATH = ?, " + "BROWSER_ARGUMENTS = ?, " + "BROWSER_URL_BASE = ?, "  + "BROWSER_COMMANDS = ?, "
						+ "UNCOMPRESS_AFTER_TRANSMISSION = ? , " + "MODIFIED_DATE = ?, " + "MODIFIED_BY = ? " + "WHERE BROWSER_ID = ?";

				logger.debug(JiangUtilsV2.messageFormat("13.4", this.strCommand));

				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();

				pstmt = connSQL.prepareStatement(this.strCommand);
				pstmt.setString(1, this.browser.getBrowserName());
				pstmt.setInt(2, this.browser.getConnectionID());
				pstmt.setString(3, this.browser.getBrowserPreferences());
				pstmt.setString(4, this.browser.getBrowserPath());
				pstmt.setString(5, this.browser.getBrowserArguments());
				pstmt.setString(6, this.browser.getBrowserURLBase());
				pstmt.setString(7, this.browser.getBrowserCommands());
				pstmt.setString(8, this.browser.getUncompressAfterTransmission());
				pstmt.setTimestamp(9, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(10, this.strUserName);
				// An ID with no matching row updates nothing and raises no error.
				pstmt.setInt(11, this.browser.getBrowserID());
				pstmt.execute();

			}

			// The menu reload runs only after the commit, so the server sees committed data. Its
			// boolean result is ignored, so a failed reload does not set a message.
			connSQL.commit();
			reloadMenu(strUserName);
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch (Exception ex) {
			// Connection, SQL and key-retrieval failures all end here. The text is stored on the
			// browser instead of being thrown, so callers must check the message.
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			this.browser.setMessage(ex.toString());
		}

		return this.browser;

	}

	/**
	 * Copies the current row for this.browser's ID into the history table. CREATED_* is kept,
	 * while MODIFIED_DATE and MODIFIED_BY are set to now and this DAO's user. No commit happens
	 * here; the caller's transaction decides. An absent ID copies zero rows.
	 */
	public void saveHistory(Connection connSQL) throws Exception {

		// Gravar historico
		this.strCommand = "INSERT INTO JETL_H_BROWSER (BROWSER_ID, BROWSER_NAME, CONNECTION_ID, BROWSER_PREFERENCES, BROWSER_PATH, BROWSER_ARGUMENTS, BROWSER_URL_BASE, BROWSER_COMMANDS, UNCOMPRESS_AFTER_TRANSMISSION, CREATED_DATE , CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "
				+ " SELECT BROWSER_ID, BROWSER_NAME, CONNECTION_ID, BROWSER_PREFERENCES, BROWSER_PATH, BROWSER_ARGUMENTS, BROWSER_URL_BASE, BROWSER_COMMANDS, UNCOMPRESS_AFTER_TRANSMISSION, CREATED_DATE, CREATED_BY, ?, ?"
				+ " FROM JETL_T_BROWSER WHERE BROWSER_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", this.strCommand));

		PreparedStatement pstmt;
		pstmt = connSQL.prepareStatement(this.strCommand);
		pstmt.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, this.strUserName);
		pstmt.setInt(3, this.browser.getBrowserID());
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();

	}

	/**
	 * Lists every browser ordered by name, up to maxRecords, as a JSON array.
	 */
	public String getAllJSON() {

		LinkedList<Browser> lstBrowser = new LinkedList<Browser>();

		try (Connection connSQL = this.jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE);) {

			Statement stmt;
			ResultSet rsConexao;

			connSQL.setAutoCommit(false);

			stmt = connSQL.createStatement();
			// Obtem dados da lista de navegadores
			String strSQL = "SELECT A.BROWSER_ID, A.BROWSER_NAME, A.CONNECTION_ID, D.CONNECTION_NAME, A.BROWSER_PREFERENCES, A.BROWSER_PATH, A.BROWSER_ARGUMENTS, A.BROWSER_URL_BASE, A.BROWSER_COMMANDS, A.UNCOMPRESS_AFTER_TRANSMISSION, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "
					+ "CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
					+ "FROM JETL_T_BROWSER A " + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
					+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.BROWSER_ID = E.OBJECT_ID AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'BROWSER') "
					+ "WHERE 1=1 " + "ORDER BY A.BROWSER_NAME";

			rsConexao = stmt.executeQuery(strSQL);

			int countRecords = 0;
			while (rsConexao.next()) {
				Browser browser = new Browser();
				browser.setBrowserID(rsConexao.getInt("BROWSER_ID"));
				browser.setBrowserName(rsConexao.getString("BROWSER_NAME"));
				browser.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				browser.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				browser.setBrowserPreferences(rsConexao.getString("BROWSER_PREFERENCES"));
				browser.setBrowserPath(rsConexao.getString("BROWSER_PATH"));
				browser.setBrowserArguments(rsConexao.getString("BROWSER_ARGUMENTS"));
				browser.setBrowserURLBase(rsConexao.getString("BROWSER_URL_BASE"));
				browser.setBrowserCommands(rsConexao.getString("BROWSER_COMMANDS"));
				browser.setUncompressAfterTransmission(rsConexao.getString("UNCOMPRESS_AFTER_TRANSMISSION"));
				browser.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				browser.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// When the full name is null or empty, the login is shown instead.
				browser.setCreatedByFullName(
						(rsConexao.getString("CREATED_BY_FULL_NAME") == null || rsConexao.getString("CREATED_BY_FULL_NAME").equals(""))
								? rsConexao.getString("CREATED_BY")
								: rsConexao.getString("CREATED_BY_FULL_NAME"));
				browser.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				browser.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				browser.setModifiedByFullName(
						(rsConexao.getString("MODIFIED_BY_FULL_NAME") == null || rsConexao.getString("MODIFIED_BY_FULL_NAME").equals(""))
								? rsConexao.getString("MODIFIED_BY")
								: rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				browser.setFlgLocked((rsConexao.getString("FLG_LOCKED") == null)?"N":rsConexao.getString("FLG_LOCKED"));

				lstBrowser.add(browser);

				// The check runs after the row is added. With maxRecords 100, the list holds at
				// most 100 entries.
				countRecords++;
				if (countRecords >= this.maxRecords) {
					break;
				}

			}

			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;

		} catch (Exception ex) {
			// On error, the rows read so far are still serialized; with none, Gson returns an
			// empty array "[]".
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(lstBrowser);
		return strReturn;
	}

	/**
	 * Builds a filtered query from the request map. The history table is used when modifiedDate is
	 * given, and rows can optionally be enriched with linked jobs.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {

		LinkedList<Browser> lstBrowser = new LinkedList<Browser>();

		try (Connection connSQL = this.jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE);) {

			PreparedStatement pstmt;
			ResultSet rsConexao;
			int countParameters = 1;

			connSQL.setAutoCommit(false);
			// Com data de modificacao, consulta o historico
			String strSQL = "";

			// A missing or empty modifiedDate queries the live table; any other value switches to
			// the history table.
			if (mapJsonObj.get("modifiedDate") == null || mapJsonObj.get("modifiedDate").toString().equals("")) {
				strSQL = "SELECT A.BROWSER_ID, A.BROWSER_NAME, A.CONNECTION_ID, D.CONNECTION_NAME, A.BROWSER_PREFERENCES, A.BROWSER_PATH, A.BROWSER_ARGUMENTS, A.BROWSER_URL_BASE, A.BROWSER_COMMANDS, A.UNCOMPRESS_AFTER_TRANSMISSION, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "
						+ "CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
						+ "FROM JETL_T_BROWSER A " + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.BROWSER_ID = E.OBJECT_ID AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'BROWSER') "
						+ "WHERE 1=1 ";
			} else {
				strSQL = "SELECT A.BROWSER_ID, A.BROWSER_NAME, A.CONNECTION_ID, D.CONNECTION_NAME, A.BROWSER_PREFERENCES, A.BROWSER_PATH, A.BROWSER_ARGUMENTS, A.BROWSER_URL_BASE, A.BROWSER_COMMANDS, A.UNCOMPRESS_AFTER_TRANSMISSION, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "
						+ "CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
						+ "FROM JETL_H_BROWSER A " + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.BROWSER_ID = E.OBJECT_ID AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'BROWSER') "
						+ "WHERE 1=1 ";
			}
			// The first pass appends one placeholder for each recognized non-empty key, and the
			// second pass binds values in the same order. This depends on the LinkedHashMap
			// iterating identically both times, with no change to the map in between. Other keys,
			// such as jobLinked, add no condition.
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {

					if (strKeyJson.toString().equals("browserID")) {
						strSQL += " AND A.BROWSER_ID = ?";
					} else if (strKeyJson.toString().equals("browserName")) {
						strSQL += " AND A.BROWSER_NAME LIKE ?";
					} else if (strKeyJson.toString().equals("browserCommands")) {
						strSQL += " AND A.BROWSER_COMMANDS LIKE ?";
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						// In history mode, this picks the snapshot whose modification time matches
						// exactly.
						strSQL += " AND A.MODIFIED_DATE = ?";
					}

				}

			}

			// The database caps the returned rows at maxRecords.
			strSQL += " LIMIT " + this.maxRecords;
			pstmt = connSQL.prepareStatement(strSQL);

			countParameters = 1;
			for (Object strKeyJson : mapJsonObj.keySet()) {

				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {

					if (strKeyJson.toString().equals("browserID")) {
						// A non-numeric ID throws here; the catch logs it, and the method returns
						// an empty array because the query never ran.
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;

					} else if (strKeyJson.toString().equals("browserName")) {
						// Wrapping the value gives a substring match: "fire" becomes "%fire%".
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;

					} else if (strKeyJson.toString().equals("browserCommands")) {
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;

					} else if (strKeyJson.toString().equals("modifiedDate")) {
						// The value must follow yyyy-MM-dd HH:mm:ss; any other form throws
						// ParseException before the query runs.
						pstmt.setTimestamp(countParameters,

								new java.sql.Timestamp(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
										.parse(mapJsonObj.get(strKeyJson).toString()).getTime()));

						countParameters++;

					}

				}

			}

			rsConexao = pstmt.executeQuery();

			int countRecords = 0;
			while (rsConexao.next()) {
				Browser browser = new Browser();
				browser.setBrowserID(rsConexao.getInt("BROWSER_ID"));
				browser.setBrowserName(rsConexao.getString("BROWSER_NAME"));
				browser.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				browser.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				browser.setBrowserPreferences(rsConexao.getString("BROWSER_PREFERENCES"));
				browser.setBrowserPath(rsConexao.getString("BROWSER_PATH"));
				browser.setBrowserArguments(rsConexao.getString("BROWSER_ARGUMENTS"));
				browser.setBrowserURLBase(rsConexao.getString("BROWSER_URL_BASE"));
				browser.setBrowserCommands(rsConexao.getString("BROWSER_COMMANDS"));
				browser.setUncompressAfterTransmission(rsConexao.getString("UNCOMPRESS_AFTER_TRANSMISSION"));
				browser.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				browser.setCreatedBy(rsConexao.getString("CREATED_BY"));
				browser.setCreatedByFullName(
						(rsConexao.getString("CREATED_BY_FULL_NAME") == null || rsConexao.getString("CREATED_BY_FULL_NAME").equals(""))
								? rsConexao.getString("CREATED_BY")
								: rsConexao.getString("CREATED_BY_FULL_NAME"));
				browser.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				browser.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				browser.setModifiedByFullName(
						(rsConexao.getString("MODIFIED_BY_FULL_NAME") == null || rsConexao.getString("MODIFIED_BY_FULL_NAME").equals(""))
								? rsConexao.getString("MODIFIED_BY")
								: rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				browser.setFlgLocked((rsConexao.getString("FLG_LOCKED") == null)?"N":rsConexao.getString("FLG_LOCKED"));

				// When jobLinked is "S", each row triggers a JobDAO lookup. jobTypeName and
				// jobCommand are written into the caller's own map, so the map keeps the last
				// row's ID after return. This happens after binding, so the SQL is unaffected.
				if (mapJsonObj.get("jobLinked") != null && !mapJsonObj.get("jobLinked").toString().equals("")
						&& mapJsonObj.get("jobLinked").toString().equals("S")) {
					JobDAO jobDAO = new JobDAO(this.mapConnection, this.strUserName);
					mapJsonObj.put("jobTypeName", "BROWSER");
					mapJsonObj.put("jobCommand", browser.getBrowserID());
					browser.setJobLinked(jobDAO.getByFilter(mapJsonObj));
				}

				lstBrowser.add(browser);
				countRecords++;
				if (countRecords > this.maxRecords) {
					break;
				}

			}

			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;

		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(lstBrowser);
		return strReturn;
	}

	/**
	 * Asks the core server to reload the menu. It returns true only when the final reply is
	 * RELOAD_MENU_OK.
	 */
	public boolean reloadMenu(String strUserName) {

		String fromServer = "";
		String fromUser = "";
		String strMessage = "";

		Socket clientSocket = null;

		try {

			clientSocket = new Socket(this.strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			// This filter accepts only java.lang.String and rejects every other class, so each
			// readObject call yields a String or throws.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));

			// The opening greeting line is read and then replaced by the next reply.
			fromServer = in.readLine();

			logger.info(JiangUtilsV2.messageFormat("12.1"));

			fromUser = JiangConstants.strVersion;

			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);

			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			// The check passes when the reply equals VERSAO_OK or its part before the first "||"
			// does: "VERSAO_OK||abc" splits to "VERSAO_OK".
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {

				fromUser = "RELOAD_MENU";

				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);

				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				if (fromServer.equals("COMANDO_ACEITO")) {

					// Sends the user name and "N" joined by "||".
					fromUser = strUserName + "||" + "N";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);

					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				}

			}

			ois.close();
			out.close();
			in.close();

			// The reply from whichever step ran last is kept, so a rejected version or a refused
			// command leaves that reply here and the method returns false.
			strMessage = fromServer;

		} catch (UnknownHostException e) {
			strMessage = JiangUtilsV2.messageFormat("12.8", this.strServidor);
			logger.error(strMessage);
		} catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", this.strServidor);
			logger.error(strMessage);
		} catch (Exception e) {
			// This also catches a non-numeric or null port, a ClassCastException from the filter
			// path, and a null reply reaching equals.
			strMessage = JiangUtilsV2.messageFormat("12.11", this.strServidor);
			logger.error(strMessage);
		} finally {
			try {
				if (clientSocket != null)
					clientSocket.close();
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}

		// Every outcome other than the exact final reply, including all caught errors, returns
		// false.
		if (!strMessage.equals("RELOAD_MENU_OK")) {
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			return false;
		} 
			return true;
		
	}

	/**
	 * browserID, browserName, browserConnectionID and modifiedBy are required: a missing one
	 * throws here, outside any try, so the exception reaches the caller. Optional text fields
	 * default to "". browserID 0 means insert.
	 */
	public Browser save(LinkedHashMap<?, ?> mapJsonObj) {
		this.browser = new Browser();
		this.browser.setBrowserID(Integer.parseInt(mapJsonObj.get("browserID").toString()));
		this.browser.setBrowserName(mapJsonObj.get("browserName").toString());
		this.browser.setConnectionID(Integer.parseInt(mapJsonObj.get("browserConnectionID").toString()));
		this.browser.setBrowserPreferences(mapJsonObj.get("browserPreferences") == null ? "" : mapJsonObj.get("browserPreferences").toString());
		this.browser.setBrowserPath(mapJsonObj.get("browserPath") == null ? "" : mapJsonObj.get("browserPath").toString());
		this.browser.setBrowserArguments(mapJsonObj.get("browserArguments") == null ? "" : mapJsonObj.get("browserArguments").toString());
		this.browser.setBrowserURLBase(mapJsonObj.get("browserURLBase") == null ? "" : mapJsonObj.get("browserURLBase").toString());
		this.browser.setBrowserCommands(mapJsonObj.get("browserCommands") == null ? "" : mapJsonObj.get("browserCommands").toString());
		this.browser.setUncompressAfterTransmission(mapJsonObj.get("browserUncompressAfterTransmission") == null ? "" : mapJsonObj.get("browserUncompressAfterTransmission").toString());

		// This is stored on the Browser, but the statements in save write this DAO's strUserName
		// into MODIFIED_BY.
		this.browser.setModifiedBy(mapJsonObj.get("modifiedBy").toString());

		this.browser = save(this.browser);

		return this.browser;
	}

	/**
	 * Deletes either the IDs in arrBrowserID or the single browserID. It returns a JSON array of
	 * the processed browsers, with the last entry holding a message if a failure stopped the loop.
	 */
	public String delete(LinkedHashMap mapJsonObj) {

		ArrayList<Browser> lstBrowserResult = new ArrayList<Browser>();

		ArrayList<Integer> arrBrowserID = new ArrayList<Integer>();

		if (mapJsonObj.containsKey("arrBrowserID")) {

			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrBrowserID");

			for (int i = 0; i < jsonArrayTmp.size(); i++) {
				// json-simple represents JSON integers as Long, so the cast expects that type;
				// intValue keeps only the low 32 bits.
				arrBrowserID.add(Integer.valueOf(((Long) jsonArrayTmp.get(i)).intValue()));
			}

		} else {
			arrBrowserID.add(Integer.parseInt(mapJsonObj.get("browserID").toString()));
		}

		// Obtem conexao com a base de dados
		try (Connection connSQL = this.jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			PreparedStatement pstmt;
			for (int browserCount = 0; browserCount < arrBrowserID.size(); browserCount++) {

				this.browser = new Browser();
				this.browser.setBrowserID(arrBrowserID.get(browserCount));

				// For each ID, the history copy and the DELETE are committed together before the
				// next ID. Earlier deletions therefore stay if a later one fails, and an unknown
				// ID copies and deletes nothing but is still listed.
				connSQL.setAutoCommit(false);
				// grava o historico do registro que esta sendo excluido
				saveHistory(connSQL);

				this.strCommand = "DELETE FROM JETL_T_BROWSER WHERE BROWSER_ID = ?";

				logger.debug(JiangUtilsV2.messageFormat("13.4", this.strCommand));

				pstmt = connSQL.prepareStatement(this.strCommand);
				pstmt.setInt(1, this.browser.getBrowserID());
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
				lstBrowserResult.add(this.browser);

			}
			// The connection is closed before the socket call; try-with-resources closes it again
			// on exit.
			if (connSQL != null && !connSQL.isClosed()) {
				connSQL.close();
			}
			// This runs even when the ID list was empty.
			reloadMenu(strUserName);

		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			// A failure before the loop assigns a browser can leave this field null on a new
			// instance, so a blank Browser carries the error text.
			if (this.browser == null) {
				this.browser = new Browser();
			}
			this.browser.setMessage(ex.toString());
			lstBrowserResult.add(this.browser);
		}

		String strReturn = gson.toJson(lstBrowserResult);
		return strReturn;
	}

	/**
	 * Returns up to maxRows history snapshots for one browser, newest modification first.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {

		LinkedList<BrowserModificationHistory> lstBrowserHistoryModification = new LinkedList<BrowserModificationHistory>();

		try (Connection connSQL = this.jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE);) {

			PreparedStatement pstmt;
			ResultSet rsConexao;
			int countParameters = 1;

			connSQL.setAutoCommit(false);
			// Obtem o historico de modificacoes do navegador
			String strSQL = "";
			strSQL = "SELECT A.BROWSER_ID ID, A.BROWSER_NAME NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
					+ "FROM JETL_H_BROWSER A " + "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " + "WHERE A.BROWSER_ID = ? " + "ORDER BY A.MODIFIED_DATE DESC";

			pstmt = connSQL.prepareStatement(strSQL);
			countParameters = 1;

			// The ID is bound as a string and compared with BROWSER_ID by the database.
			pstmt.setString(countParameters, mapJsonObj.get("browserID").toString());
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

			rsConexao = pstmt.executeQuery();

			// maxRows 0 returns an empty array.
			while (rsConexao.next() && lstBrowserHistoryModification.size() < maxRows) {
				BrowserModificationHistory browserModificationHistory = new BrowserModificationHistory();
				browserModificationHistory.setBrowserID(rsConexao.getInt("ID"));
				browserModificationHistory.setBrowserName(rsConexao.getString("NAME"));
				browserModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				browserModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Here the login is used only when the full name is null; an empty full name is
				// kept as it is.
				browserModificationHistory
						.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				browserModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				browserModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				browserModificationHistory.setModifiedByFullName(
						rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));

				lstBrowserHistoryModification.add(browserModificationHistory);

			}

			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;

		} catch (Exception ex) {
			// A missing browserID or maxRows key, or a non-numeric maxRows, lands here and yields
			// "[]".
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(lstBrowserHistoryModification);
		return strReturn;
	}
}
