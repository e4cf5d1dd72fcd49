/*
 * Saves, lists, filters and deletes alert records and their job-dependency rows over JDBC, and
 * returns results as Alert objects or as JSON built with the shared Gson instance. Each write
 * follows one sequence. It first refuses the change when an ALERT-type job whose COMMAND holds the
 * alert ID is locked by another user. It then copies the current rows into the history tables
 * through saveHistory, changes the live rows, commits, and asks a local socket server to reload
 * the menu. The map-based save parses request fields into an Alert and passes it to the
 * object-based save. The alert, strCommand and timing fields are instance state shared by all
 * methods, so saveHistory depends on alert being set first, and calls on one instance overwrite
 * each other's values.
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

public class AlertDAO {
	/**
	 * Passed to every jUtils.getConnection call, and its "homeDir" entry is read again on each
	 * call.
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * Login written into the CREATED_BY and MODIFIED_BY columns, compared against lock owners, and
	 * sent to the menu-reload server; the constructor always replaces this default.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	/**
	 * Holds the most recent SQL text so it can be logged; each write method reassigns it before
	 * preparing a statement.
	 */
	String strCommand;
	/**
	 * Shared timing fields used to log statement durations; saveHistory resets startTime, so the
	 * elapsed time logged by save only covers the steps after its last reset.
	 */
	long startTime, endTime, elapsed;
	/**
	 * The alert being saved or deleted; saveHistory reads its ID, so this must be assigned before
	 * that method runs.
	 */
	Alert alert;
	JiangUtils jUtils;
	String strMessage = "";
	/**
	 * The X pattern letter writes the zone offset, so dates come out as ISO-8601 with
	 * milliseconds, e.g. 2020-01-02T03:04:05.006Z style text.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	/**
	 * Host and port of the menu-reload server; the port text is parsed to an int only when
	 * reloadMenu connects.
	 */
	String strServidor = "localhost";
	String strPort = "4444";
	/**
	 * maxRecords caps how many alerts getAllJSON and getByFilterJSON return.
	 */
	int intBlnJobDetail = 0, maxRecords = 100;

	/**
	 * Keeps the connection map and user name and builds the JiangUtils helper from them and the
	 * map's homeDir entry, so the map must contain homeDir before any query runs.
	 */
	public AlertDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
	}

	/**
	 * Inserts when the alert ID is 0 and updates otherwise, then commits once, so header and
	 * dependency rows are written as one unit. Any exception is logged and its text is stored on
	 * the alert with setMessage. The same object is returned either way, so callers must check the
	 * message to detect failure. For example, ID 0 inserts and receives a generated ID, while ID
	 * 17 runs the lock check, the history copy, the UPDATE and the dependency re-insert.
	 */
	public Alert save(Alert _alert) {
		alert = _alert;
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,
				mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			PreparedStatement pstmt;
			// Zero is the marker for a new alert; any other value is treated as an existing
			// ALERT_ID.
			if (alert.getAlertID() == 0) {
				// Save DB

				strCommand = "INSERT INTO JETL_T_ALERT (ALERT_NAME, ALERT_TYPE_ID, FG_ATV, CONNECTION_ID, COMMAND_SUCCESS, COMMAND_FAIL, RESEND_FAIL_AMOUNT, LAST_MINUTES, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "
						+ "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				// With auto-commit off, the header insert and every dependency insert stay
				// uncommitted until the single commit after the branch.
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				// The column-name array asks the driver to return the generated ALERT_ID through
				// getGeneratedKeys.
				pstmt = connSQL.prepareStatement(strCommand, new String[] { "ALERT_ID" });
				pstmt.setString(1, alert.getAlertName());
				pstmt.setInt(2, alert.getAlertTypeID());
				pstmt.setString(3, alert.getFgAtv());
				pstmt.setInt(4, alert.getConnectionID());
				pstmt.setInt(5, alert.getCommandSuccess());
				pstmt.setInt(6, alert.getCommandFail());
				pstmt.setInt(7, alert.getResendFailAmount());
				pstmt.setInt(8, alert.getLastMinutes());
				pstmt.setTimestamp(9, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(10, strUserName);
				pstmt.setTimestamp(11, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(12, strUserName);
				pstmt.execute();
				// Reads the first generated key and stores it on the alert before the dependency
				// loop, because each dependency row must reference the new ID.
				ResultSet rs = pstmt.getGeneratedKeys();
				rs.next();
				alert.setAlertID(rs.getInt(1));
				rs.close();
				rs = null;

				// Alert Dependency
				strCommand = "INSERT INTO JETL_L_ALERT_DEPENDENCY (ALERT_ID, JOB_ID_DEPENDENCY, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "
						+ "VALUES(?,?,?,?,?,?) ";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				// One insert runs per dependency, reusing the prepared statement; only
				// jobIDDependency is taken from each item, and an empty list inserts nothing.
				for (AlertDependency alertDependency : alert.getAlertDependency()) {
					pstmt.setInt(1, alert.getAlertID());
					pstmt.setInt(2, alertDependency.getJobIDDependency());
					pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(4, strUserName);
					pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(6, strUserName);

					pstmt.execute();
				}

			} // if (alert.getAlertID() == 0) {
			else {
				// The update path begins with a lock check so that nothing is written while
				// another user holds a lock on a job that uses this alert.
				Statement stmtJob = connSQL.createStatement();
				ResultSet rsJob;
				// Verifica se existe algum job que está usando este alert.
				try {
					// Jobs of type ALERT store the alert ID as text in COMMAND. If the plain
					// equality query throws, the catch retries with Oracle's dbms_lob.compare,
					// which compares LOB contents.
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A"
							+ " INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'ALERT'"
							+ " WHERE COMMAND = '" + alert.getAlertID() + "'");
				} catch (Exception ex) {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A"
							+ " INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'ALERT'"
							+ " WHERE dbms_lob.compare(COMMAND, to_clob('" + alert.getAlertID() + "')) = 0");
				}
				// Lock strings split on "||JETL||" into owner and detail. An empty string means no
				// lock. The owner comparison ignores case, so lock "userA||JETL||x" with user
				// "USERA" passes, but with user "userB" it throws and aborts before any write.
				while (rsJob.next()) {
					String strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
					logger.debug("lockedUser: " + strLockedUser);
					logger.debug("userName: " + strUserName);
					if (!strLockedUser.toLowerCase().equals("")
							&& !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase()
									.equals(strUserName.toLowerCase()))
						throw new Exception(JiangUtilsV2.messageFormat("13.9",
								new String[] { JiangUtilsV2.messageFormat("13.16"),
										strLockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"),
										strLockedUser.split("\\|\\|JETL\\|\\|")[1] }));
				} // while (rsJob.next())
				rsJob.close();
				rsJob = null;
				stmtJob.close();
				stmtJob = null;

				// Save all Old values in Alert History table
				connSQL.setAutoCommit(false);
				saveHistory(connSQL);

				// Save DB
				strCommand = "UPDATE JETL_T_ALERT SET ALERT_NAME = ?, ALERT_TYPE_ID = ?, FG_ATV = ?, CONNECTION_ID = ?, COMMAND_SUCCESS = ?, "
						+ "COMMAND_FAIL = ?, RESEND_FAIL_AMOUNT = ?, LAST_MINUTES = ?, "
						+ "MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE ALERT_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, alert.getAlertName());
				pstmt.setInt(2, alert.getAlertTypeID());
				pstmt.setString(3, alert.getFgAtv());
				pstmt.setInt(4, alert.getConnectionID());
				pstmt.setInt(5, alert.getCommandSuccess());
				pstmt.setInt(6, alert.getCommandFail());
				pstmt.setInt(7, alert.getResendFailAmount());
				pstmt.setInt(8, alert.getLastMinutes());
				pstmt.setTimestamp(9, new java.sql.Timestamp(System.currentTimeMillis()));
				pstmt.setString(10, strUserName);
				pstmt.setInt(11, alert.getAlertID());
				pstmt.execute();

				// Alert Dependency
				strCommand = "INSERT INTO JETL_L_ALERT_DEPENDENCY (ALERT_ID, JOB_ID_DEPENDENCY, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "
						+ "VALUES(?,?,?,?,?,?) ";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				for (AlertDependency alertDependency : alert.getAlertDependency()) {
					pstmt.setInt(1, alert.getAlertID());
					pstmt.setInt(2, alertDependency.getJobIDDependency());
					pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(4, strUserName);
					pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(6, strUserName);

					pstmt.execute();
				}
			} // } else {
			// This single commit covers both branches; when an exception skips it, none of the
			// statements above are committed by this method.
			connSQL.commit();

			// Enviar comando reload menu via socket
			reloadMenu(strUserName);

			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));

		} catch (Exception ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			alert.setMessage(ex.toString());
		}
		return alert;
	}

	/**
	 * Archives the alert identified by the alert field: it copies the live header and dependency
	 * rows into the history tables, stamping now and strUserName as the modification, then deletes
	 * the live dependency rows. It runs on the caller's connection and does not commit, so its
	 * work joins the caller's transaction. When no row matches the ID, each INSERT ... SELECT
	 * copies zero rows without error.
	 */
	public void saveHistory(java.sql.Connection connSQL) throws Exception {
		// Alert History
		strCommand = "INSERT INTO JETL_H_ALERT (ALERT_ID, ALERT_NAME, ALERT_TYPE_ID, FG_ATV, CONNECTION_ID, "
				+ "COMMAND_SUCCESS, COMMAND_FAIL, RESEND_FAIL_AMOUNT, LAST_MINUTES, "
				+ "CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "
				+ "SELECT ALERT_ID, ALERT_NAME, ALERT_TYPE_ID, FG_ATV, CONNECTION_ID, COMMAND_SUCCESS, COMMAND_FAIL, "
				+ "RESEND_FAIL_AMOUNT, LAST_MINUTES, CREATED_DATE, CREATED_BY, ?, ? "
				+ "FROM JETL_T_ALERT WHERE ALERT_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, alert.getAlertID());
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();

		// Alert Dependency History
		strCommand = "INSERT INTO JETL_H_ALERT_DEPENDENCY SELECT ALERT_ID, JOB_ID_DEPENDENCY, CREATED_DATE, "
				+ "CREATED_BY, ?, ? FROM JETL_L_ALERT_DEPENDENCY WHERE ALERT_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, alert.getAlertID());
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();

		// DELETE ALERT DEPENDENCY
		strCommand = "DELETE FROM JETL_L_ALERT_DEPENDENCY WHERE ALERT_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setInt(1, alert.getAlertID());
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
	}

	/**
	 * Returns up to maxRecords live alerts ordered by name as JSON, each with type name,
	 * connection name, creator and modifier full names, lock flag and dependency list. Any
	 * exception is logged, and the alerts collected so far are still serialized, so a failure can
	 * yield a partial list or "[]".
	 */
	public String getAllJSON() {
		LinkedList<Alert> lstAlert = new LinkedList<Alert>();
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,
				mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();
			// FLG_LOCKED is 'Y' when a lock row exists for this alert ID under the ALERT object
			// type, and 'N' otherwise.
			String strSQL = "SELECT A.ALERT_ID, A.ALERT_NAME, A.ALERT_TYPE_ID, D.SHDESC ALERT_TYPE, A.FG_ATV, A.CONNECTION_ID, "
					+ "E.CONNECTION_NAME, A.COMMAND_SUCCESS, A.COMMAND_FAIL, A.RESEND_FAIL_AMOUNT, A.LAST_MINUTES, "
					+ "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED, "
					+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "
					+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
					+ " FROM JETL_T_ALERT A "
					+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "LEFT OUTER JOIN JETL_R_ALERT_TYPE D ON A.ALERT_TYPE_ID = D.ALERT_TYPE_ID "
					+ "LEFT OUTER JOIN JETL_T_CONNECTION E ON A.CONNECTION_ID = E.CONNECTION_ID "
					+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.ALERT_ID = F.OBJECT_ID "
					+ "AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'ALERT') "
					+ "WHERE 1=1" + " ORDER BY A.ALERT_NAME";
			ResultSet rsConexao = stmt.executeQuery(strSQL);
			int countRecords = 0;

			while (rsConexao.next()) {
				Alert alert = new Alert();
				alert.setAlertID(rsConexao.getInt("ALERT_ID"));
				alert.setAlertName(rsConexao.getString("ALERT_NAME"));
				alert.setAlertTypeID(rsConexao.getInt("ALERT_TYPE_ID"));
				alert.setAlertType(rsConexao.getString("ALERT_TYPE"));
				// FG_ATV "S" is normalised to "Y"; other values, including null, pass through
				// unchanged, so "N" stays "N".
				alert.setFgAtv(rsConexao.getString("FG_ATV") != null && rsConexao.getString("FG_ATV").equals("S") ? "Y"
						: rsConexao.getString("FG_ATV"));
				alert.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				alert.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				alert.setCommandSuccess(rsConexao.getInt("COMMAND_SUCCESS"));
				alert.setCommandFail(rsConexao.getInt("COMMAND_FAIL"));
				alert.setResendFailAmount(rsConexao.getInt("RESEND_FAIL_AMOUNT"));
				alert.setLastMinutes(rsConexao.getInt("LAST_MINUTES"));
				alert.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				alert.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// A creator full name that is null or empty falls back to the login, and the
				// modifier name below follows the same rule.
				alert.setCreatedByFullName(
						rsConexao.getString("CREATED_BY_FULL_NAME") != null
								&& !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")
										? rsConexao.getString("CREATED_BY_FULL_NAME")
										: rsConexao.getString("CREATED_BY"));
				alert.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				alert.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				alert.setModifiedByFullName(
						rsConexao.getString("MODIFIED_BY_FULL_NAME") != null
								&& !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")
										? rsConexao.getString("MODIFIED_BY_FULL_NAME")
										: rsConexao.getString("MODIFIED_BY"));
				alert.setFlgLocked(rsConexao.getString("FLG_LOCKED"));

				ArrayList<AlertDependency> lstAlertDependency = new ArrayList<AlertDependency>();
				String strJobDependencyNameTmp;
				// Alert Dependency

				strSQL = "SELECT A.ALERT_ID, A.JOB_ID_DEPENDENCY, B.JOB_NAME JOB_DEPENDENCY, A.CREATED_DATE, "
						+ "A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY "
						+ "FROM JETL_L_ALERT_DEPENDENCY A LEFT OUTER JOIN JETL_T_JOB B "
						+ "ON A.JOB_ID_DEPENDENCY = B.JOB_ID "
						+ "WHERE A.ALERT_ID = ?";
				// The dependency query is prepared and closed once per alert inside the loop.
				PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
				pstmt2.setInt(1, rsConexao.getInt("ALERT_ID"));
				ResultSet rsConexao2 = pstmt2.executeQuery();

				while (rsConexao2.next()) {
					strJobDependencyNameTmp = rsConexao2.getString("JOB_DEPENDENCY");
					// When the alert has a connection above 0, the job name is read again over a
					// connection opened for that ID; the last matching row wins, and no match
					// keeps the name from the main database, which may be null. A failure here
					// reaches the outer catch and ends the whole listing.
					if (alert.getConnectionID() > 0) {
						try (java.sql.Connection connSQLJob = jUtils.getConnection(alert.getConnectionID(),
								mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
							Statement stmtJob = connSQLJob.createStatement();
							ResultSet rsJob;
							try {
								// The first query matches JOB_ID; if it throws, the fallback
								// matches COMMAND against the ID using dbms_lob.compare.
								rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A" + " WHERE JOB_ID = '"
										+ rsConexao2.getInt("JOB_ID_DEPENDENCY") + "'");
							} catch (Exception ex) {
								rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A"
										+ " WHERE dbms_lob.compare(COMMAND, to_clob('"
										+ rsConexao2.getInt("JOB_ID_DEPENDENCY") + "')) = 0");
							}
							while (rsJob.next()) {
								strJobDependencyNameTmp = rsJob.getString("JOB_NAME");
							} // while (rsJob.next()) {
							rsJob.close();
							rsJob = null;
							stmtJob.close();
							stmtJob = null;
						} // try (java.sql.Connection connSQLJob... {
					} // if (alert.getConnectionID() > 0) {

					lstAlertDependency.add(new AlertDependency(rsConexao2.getInt("ALERT_ID"),
							rsConexao2.getInt("JOB_ID_DEPENDENCY"), strJobDependencyNameTmp,
							rsConexao2.getTimestamp("CREATED_DATE"), (rsConexao2.getString("CREATED_BY")),
							rsConexao2.getTimestamp("MODIFIED_DATE"), (rsConexao2.getString("MODIFIED_BY"))));
				}
				rsConexao2.close();
				rsConexao2 = null;
				pstmt2.close();
				pstmt2 = null;

				alert.setAlertDependency(lstAlertDependency);
				lstAlert.add(alert);
				// The count is checked after each add, so with maxRecords 100 the loop stops right
				// after the 100th alert.
				countRecords++;
				if (countRecords >= maxRecords)
					break;
			} // while (rsConexao.next()) {
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(lstAlert);
		return strReturn;
	}

	/**
	 * Returns alerts matching the non-empty filter keys as JSON. A non-empty modifiedDate switches
	 * the source to the history table, so matching versions are returned instead of live rows.
	 * Clauses are appended in key order and bound in a second pass that uses the same skip rule
	 * and key names, and both passes must stay in step or the placeholders shift. For example,
	 * {alertName:"load", alertActive:"Y", other:""} yields "AND A.ALERT_NAME LIKE ? AND A.FG_ATV =
	 * ?", binding "%load%" then "Y". Unknown keys are ignored.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		LinkedList<Alert> lstAlert = new LinkedList<Alert>();
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,
				mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			connSQL.setAutoCommit(false);
			String strSQL = "";
			if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
				strSQL = "SELECT A.ALERT_ID, A.ALERT_NAME, A.ALERT_TYPE_ID, D.SHDESC ALERT_TYPE, A.FG_ATV, A.CONNECTION_ID, "
						+ "E.CONNECTION_NAME, A.COMMAND_SUCCESS, A.COMMAND_FAIL, A.RESEND_FAIL_AMOUNT, A.LAST_MINUTES, "
						+ "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED, "
						+ "A.CREATED_DATE, A.CREATED_BY, "
						+ "A.MODIFIED_DATE, A.MODIFIED_BY, "
						+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
						+ " FROM JETL_H_ALERT A "
						+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_R_ALERT_TYPE D ON A.ALERT_TYPE_ID = D.ALERT_TYPE_ID "
						+ "LEFT OUTER JOIN JETL_T_CONNECTION E ON A.CONNECTION_ID = E.CONNECTION_ID "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.ALERT_ID = F.OBJECT_ID "
						+ "AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'ALERT') "
						+ "WHERE 1=1 ";
			} else
				strSQL = "SELECT A.ALERT_ID, A.ALERT_NAME, A.ALERT_TYPE_ID, D.SHDESC ALERT_TYPE, A.FG_ATV, A.CONNECTION_ID, "
						+ "E.CONNECTION_NAME, A.COMMAND_SUCCESS, A.COMMAND_FAIL, A.RESEND_FAIL_AMOUNT, A.LAST_MINUTES, "
						+ "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED, "
						+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "
						+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
						+ " FROM JETL_T_ALERT A "
						+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_R_ALERT_TYPE D ON A.ALERT_TYPE_ID = D.ALERT_TYPE_ID "
						+ "LEFT OUTER JOIN JETL_T_CONNECTION E ON A.CONNECTION_ID = E.CONNECTION_ID "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.ALERT_ID = F.OBJECT_ID "
						+ "AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'ALERT') "
						+ "WHERE 1=1 ";

			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) == null || mapJsonObj.get(strKeyJson).toString().equals(""))
					continue;
				if (strKeyJson.toString().equals("alertID"))
					strSQL += " AND A.ALERT_ID = ?";
				else if (strKeyJson.toString().equals("alertName"))
					strSQL += " AND A.ALERT_NAME LIKE ?";
				else if (strKeyJson.toString().equals("alertType"))
					strSQL += " AND A.ALERT_TYPE_ID = ?";
				else if (strKeyJson.toString().equals("alertActive"))
					strSQL += " AND A.FG_ATV = ?";
				else if (strKeyJson.toString().equals("modifiedDate"))
					strSQL += " AND A.MODIFIED_DATE = ?";
			}
			// Caps the rows in the SQL itself at maxRecords, alongside the counter check in the
			// loop below.
			strSQL += " LIMIT " + maxRecords;
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			int countParameters = 1;
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) == null || mapJsonObj.get(strKeyJson).toString().equals(""))
					continue;

				if (strKeyJson.toString().equals("alertID")) {
					pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
					countParameters++;
				} else if (strKeyJson.toString().equals("alertName")) {
					pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
					countParameters++;
				} else if (strKeyJson.toString().equals("alertType")) {
					pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
					countParameters++;
				} else if (strKeyJson.toString().equals("alertActive")) {
					pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
					countParameters++;
				} else if (strKeyJson.toString().equals("modifiedDate")) {
					SimpleDateFormat formatter;
					// modifiedDate must be "yyyy-MM-dd HH:mm:ss"; other text throws
					// ParseException, which the outer catch logs, and the method returns "[]". The
					// parsed value has no milliseconds, so only rows stored at that exact second
					// match.
					formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					pstmt.setTimestamp(countParameters,
							new java.sql.Timestamp(formatter.parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
					countParameters++;
				}
			}

			ResultSet rsConexao = pstmt.executeQuery();
			int countRecords = 0;

			// Alert Dependency
			strSQL = "SELECT A.ALERT_ID, A.JOB_ID_DEPENDENCY, B.JOB_NAME JOB_DEPENDENCY, A.CREATED_DATE, "
					+ "A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY "
					+ "FROM JETL_L_ALERT_DEPENDENCY A LEFT OUTER JOIN JETL_T_JOB B "
					+ "ON A.JOB_ID_DEPENDENCY = B.JOB_ID "
					+ "WHERE A.ALERT_ID = ?";
			// Prepared once and rebound for each alert, unlike getAllJSON, which prepares it anew
			// for every alert.
			PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);

			while (rsConexao.next()) {
				Alert alert = new Alert();
				alert.setAlertID(rsConexao.getInt("ALERT_ID"));
				alert.setAlertName(rsConexao.getString("ALERT_NAME"));
				alert.setAlertTypeID(rsConexao.getInt("ALERT_TYPE_ID"));
				alert.setAlertType(rsConexao.getString("ALERT_TYPE"));
				alert.setFgAtv(rsConexao.getString("FG_ATV") != null && rsConexao.getString("FG_ATV").equals("S") ? "Y"
						: rsConexao.getString("FG_ATV"));
				alert.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				// A missing connection name becomes "" here, while getAllJSON passes null through.
				alert.setConnectionName(rsConexao.getString("CONNECTION_NAME") == null ? ""
						: rsConexao.getString("CONNECTION_NAME"));
				alert.setCommandSuccess(rsConexao.getInt("COMMAND_SUCCESS"));
				alert.setCommandFail(rsConexao.getInt("COMMAND_FAIL"));
				alert.setResendFailAmount(rsConexao.getInt("RESEND_FAIL_AMOUNT"));
				alert.setLastMinutes(rsConexao.getInt("LAST_MINUTES"));
				alert.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				alert.setCreatedByFullName(
						rsConexao.getString("CREATED_BY_FULL_NAME") != null
								&& !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")
										? rsConexao.getString("CREATED_BY_FULL_NAME")
										: rsConexao.getString("CREATED_BY"));
				alert.setCreatedBy(rsConexao.getString("CREATED_BY"));
				alert.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				alert.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				alert.setModifiedByFullName(
						rsConexao.getString("MODIFIED_BY_FULL_NAME") != null
								&& !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")
										? rsConexao.getString("MODIFIED_BY_FULL_NAME")
										: rsConexao.getString("MODIFIED_BY"));
				alert.setFlgLocked(rsConexao.getString("FLG_LOCKED"));

				ArrayList<AlertDependency> lstAlertDependency = new ArrayList<AlertDependency>();

				pstmt2.setInt(1, rsConexao.getInt("ALERT_ID"));
				ResultSet rsConexao2 = pstmt2.executeQuery();
				String strJobDependencyNameTmp;
				while (rsConexao2.next()) {
					// When the join finds no job, the job ID text serves as the display name.
					strJobDependencyNameTmp = rsConexao2.getString("JOB_DEPENDENCY") == null ? rsConexao2.getString("JOB_ID_DEPENDENCY") : rsConexao2.getString("JOB_DEPENDENCY");
					// Failures on the per-connection lookup are caught inside this block and fall
					// back to the job ID text, so one unreachable connection does not stop the
					// listing.
					if (alert.getConnectionID() > 0) {
						try (java.sql.Connection connSQL2 = jUtils.getConnection(alert.getConnectionID(),
								mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
							Statement stmtJob = connSQL2.createStatement();
							ResultSet rsJob;
							try {
								rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A" + " WHERE JOB_ID = '"
										+ rsConexao2.getInt("JOB_ID_DEPENDENCY") + "'");
							} catch (Exception ex) {
								rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A"
										+ " WHERE dbms_lob.compare(COMMAND, to_clob('"
										+ rsConexao2.getInt("JOB_ID_DEPENDENCY") + "')) = 0");
							}
							while (rsJob.next()) {
								strJobDependencyNameTmp = rsJob.getString("JOB_NAME") == null ? rsConexao2.getString("JOB_ID_DEPENDENCY") : rsJob.getString("JOB_NAME");
							} // while (rsJob.next()) {
							rsJob.close();
							rsJob = null;
							stmtJob.close();
							stmtJob = null;
						} catch (Exception ex) {
							logger.error("Error - " + ex.toString());
							strJobDependencyNameTmp = rsConexao2.getString("JOB_ID_DEPENDENCY");
						} // try (java.sql.Connection connSQL2... {
					} // if (alert.getConnectionID() > 0) {

					lstAlertDependency.add(new AlertDependency(rsConexao2.getInt("ALERT_ID"),
							rsConexao2.getInt("JOB_ID_DEPENDENCY"), strJobDependencyNameTmp,
							rsConexao2.getTimestamp("CREATED_DATE"), (rsConexao2.getString("CREATED_BY")),
							rsConexao2.getTimestamp("MODIFIED_DATE"), (rsConexao2.getString("MODIFIED_BY"))));
				}
				rsConexao2.close();
				rsConexao2 = null;
				alert.setAlertDependency(lstAlertDependency);

				// With jobLinked "S", linked jobs are fetched through JobDAO.getByFilter.
				// jobTypeName and jobCommand are written into the caller's map first. They stay
				// there for later iterations and after return, but they cannot affect this query,
				// which was already built and bound.
				if (mapJsonObj.get("jobLinked") != null && !mapJsonObj.get("jobLinked").toString().equals("")) {
					if (mapJsonObj.get("jobLinked").toString().equals("S")) {
						JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
						mapJsonObj.put("jobTypeName", "ALERT");
						mapJsonObj.put("jobCommand", alert.getAlertID());
						alert.setJobLinked(jobDAO.getByFilter(mapJsonObj));
					}
				}
				lstAlert.add(alert);
				countRecords++;
				// Together with the LIMIT clause, this keeps the list at no more than maxRecords
				// alerts.
				if (countRecords > maxRecords) {
					break;
				}
			} // while (rsConexao.next()) {

			rsConexao.close();
			rsConexao = null;
			pstmt2.close();
			pstmt2 = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(lstAlert);
		return strReturn;
	}

	/**
	 * Runs a fixed dialogue with the server at strServidor:strPort. It reads a greeting line,
	 * sends the client version, and on "VERSAO_OK" sends "RELOAD_MENU". On "COMANDO_ACEITO" it
	 * sends the user name, and it keeps the last reply. Returns true only when that reply is
	 * "RELOAD_MENU_OK"; every error is logged and turned into false rather than thrown.
	 */
	public boolean reloadMenu(String strUserName) {
		Socket clientSocket = null;
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		
		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// Replies are read as serialized Java objects from the same socket stream the greeting
			// line is read from.
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only java.lang.String may be deserialized, and proxy classes are always
					// rejected. Any other reply type throws InvalidClassException, which the
					// IOException handler turns into a false result.
					if (!String.class.getName().equals(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class in server reply");
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Unexpected proxy class in server reply");
				}
			};

			/* First Step - Connect to Server */
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));

			/* Second Step - Send Version */
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);

			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			/* Third Step - Check Version */
			if (fromServer != null && (fromServer.equals("VERSAO_OK")
					|| fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				/* Fourth Step - Send Command Reload Menu */
				fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				/*
				 * Fifth Step - If command accepted, send the user name
				 */
				if (fromServer.equals("COMANDO_ACEITO")) {
					// The user name is sent with a "||N" suffix.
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
			// The last server reply decides the return value below; for example, an unanswered
			// version check leaves the version reply here, which yields false.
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
			// The socket is closed in finally so it is released on both the success and error
			// paths.
			try {
				if (clientSocket != null)
					clientSocket.close();
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}

		}
		if (!strMessage.equals("RELOAD_MENU_OK")) {
			// Server did not confirm the menu reload
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			return false;
		} else
			return true;
	}

	/**
	 * Builds an Alert from request fields and delegates to save(Alert). alertID, alertName,
	 * alertTypeID, fgAtv, modifiedBy and alertDependency must be present; they are read outside
	 * any try, so a missing one throws to the caller. Optional numbers default to 0 when null or
	 * "", so a missing connectionID becomes 0. An alertID of 0 creates a new alert.
	 */
	@SuppressWarnings("unchecked")
	public Alert save(LinkedHashMap<?, ?> mapJsonObj) {
		alert = new Alert();
		alert.setAlertID(Integer.parseInt(mapJsonObj.get("alertID").toString()));
		alert.setAlertName(mapJsonObj.get("alertName").toString());
		alert.setAlertTypeID(Integer.parseInt(mapJsonObj.get("alertTypeID").toString()));
		alert.setFgAtv(mapJsonObj.get("fgAtv").toString());
		alert.setConnectionID(Integer.parseInt(
				mapJsonObj.get("connectionID") == null || mapJsonObj.get("connectionID").equals("") ? "0"
						: mapJsonObj.get("connectionID").toString()));
		alert.setCommandSuccess(Integer.parseInt(
				mapJsonObj.get("commandSuccess") == null || mapJsonObj.get("commandSuccess").equals("") ? "0"
						: mapJsonObj.get("commandSuccess").toString()));
		alert.setCommandFail(Integer.parseInt(
				mapJsonObj.get("commandFail") == null || mapJsonObj.get("commandFail").equals("") ? "0"
						: mapJsonObj.get("commandFail").toString()));
		alert.setResendFailAmount(Integer.parseInt(
				mapJsonObj.get("resendFailAmount") == null || mapJsonObj.get("resendFailAmount").equals("") ? "0"
						: mapJsonObj.get("resendFailAmount").toString()));
		alert.setLastMinutes(Integer.parseInt(
				mapJsonObj.get("lastMinutes") == null || mapJsonObj.get("lastMinutes").equals("") ? "0"
						: mapJsonObj.get("lastMinutes").toString()));
		// Stored on the object only; save writes strUserName, not this value, into MODIFIED_BY.
		alert.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		

		ArrayList<AlertDependency> lstAlertDependency = new ArrayList<AlertDependency>();
		// Each element must be a map with a numeric jobIDDependency; other dependency fields are
		// ignored.
		JSONArray arrAlertDependencyTmp = (JSONArray) mapJsonObj.get("alertDependency");
		for (int s = 0; s < arrAlertDependencyTmp.size(); s++) {
			LinkedHashMap<?, ?> objJobDependency = (LinkedHashMap<?, ?>) arrAlertDependencyTmp.get(s);
			AlertDependency alertDependencyTmp = new AlertDependency();
			alertDependencyTmp.setJobIDDependency(Integer.parseInt(objJobDependency.get("jobIDDependency").toString()));
			lstAlertDependency.add(alertDependencyTmp);
		}
		alert.setAlertDependency(lstAlertDependency);

		alert = save(alert);
		return alert;
	}

	/**
	 * Deletes one alert (alertID) or several (arrAlertID) and returns the JSON list of processed
	 * alerts. Each alert gets its own lock check, history copy, delete and commit, so alerts
	 * processed before a failure stay deleted. The failing alert is added with its error message,
	 * and the menu reload runs only when every delete succeeds.
	 */
	@SuppressWarnings({ "unchecked" })
	public String delete(LinkedHashMap mapJsonObj) {
		ArrayList<Alert> lstAlertResult = new ArrayList<Alert>();
		ArrayList<Integer> arrAlertID = new ArrayList<Integer>();
		if (mapJsonObj.containsKey("arrAlertID")) {
			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrAlertID");
			for (int i = 0; i < jsonArrayTmp.size(); i++)
				arrAlertID.add(((Long) jsonArrayTmp.get(i)).intValue());
		} else
			arrAlertID.add(Integer.parseInt(mapJsonObj.get("alertID").toString()));
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,
				mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			String strLockedUser;
			for (int i = 0; i < arrAlertID.size(); i++) {
				alert = new Alert();
				alert.setAlertID(arrAlertID.get(i));
				connSQL.setAutoCommit(false);

				Statement stmtJob = connSQL.createStatement();
				ResultSet rsJob;
				// Verifica se existe algum job que está usando este alert.
				try {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A"
							+ " INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'ALERT'"
							+ " WHERE COMMAND = '" + alert.getAlertID() + "'");
				} catch (Exception ex) {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A"
							+ " INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'ALERT'"
							+ " WHERE dbms_lob.compare(COMMAND, to_clob('" + alert.getAlertID() + "')) = 0");
				}
				// Same lock rule as in save: a lock on a job using this alert held by a different
				// user aborts the remaining deletes.
				while (rsJob.next()) {
					strLockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
					logger.debug("lockedUser: " + strLockedUser);
					logger.debug("userName: " + strUserName);
					if (!strLockedUser.toLowerCase().equals("")
							&& !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase()
									.equals(strUserName.toLowerCase()))
						throw new Exception(JiangUtilsV2.messageFormat("13.9",
								new String[] { JiangUtilsV2.messageFormat("13.16"),
										strLockedUser.split("\\|\\|JETL\\|\\|")[0], rsJob.getString("JOB_NAME"),
										strLockedUser.split("\\|\\|JETL\\|\\|")[1] }));
				} // while (rsJob.next())
				rsJob.close();
				rsJob = null;
				stmtJob.close();
				stmtJob = null;

				// Save all Old values in History table
				saveHistory(connSQL);

				strCommand = "DELETE FROM JETL_T_ALERT WHERE ALERT_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, alert.getAlertID());
				startTime = System.currentTimeMillis();
				pstmt.execute();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				startTime = System.currentTimeMillis();
				// Committing inside the loop makes each alert's deletion final before the next one
				// starts.
				connSQL.commit();
				endTime = System.currentTimeMillis();

				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));

				lstAlertResult.add(alert);
			} // for (int i=0; i<arrAlertID.size(); i++) {

			if (connSQL != null && !connSQL.isClosed())
				connSQL.close();

			// Enviar comando reload menu via socket
			reloadMenu(strUserName);
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			// On failure the alert field holds the alert being processed, which is returned with
			// the error text; a new blank Alert is used only when the field is null.
			if (alert == null)
				alert = new Alert();
			alert.setMessage(ex.toString());
			lstAlertResult.add(alert);
		}

		String strReturn = gson.toJson(lstAlertResult);
		return strReturn;
	}

	/**
	 * Returns as JSON the archived versions of one alert from the history table, newest first,
	 * capped at the request's maxRows. Unlike the other readers, full names fall back to the login
	 * only when they are null, not when they are empty. Errors are logged, and whatever was
	 * collected is returned.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		LinkedList<AlertModificationHistory> lstAlertHistoryModification = new LinkedList<AlertModificationHistory>();

		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,
				mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			connSQL.setAutoCommit(false);
			String strSQL = "SELECT A.ALERT_ID ID, A.ALERT_NAME NAME,"
					+ "A.CREATED_DATE, A.CREATED_BY, "
					+ "A.MODIFIED_DATE, A.MODIFIED_BY, "
					+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
					+ " FROM JETL_H_ALERT A "
					+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "WHERE A.ALERT_ID = ?"
					+ " ORDER BY A.MODIFIED_DATE DESC";
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			int countParameters = 1;
			// The alert ID is bound as a string, so the database converts it when comparing with
			// ALERT_ID.
			pstmt.setString(countParameters, mapJsonObj.get("alertID").toString());
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

			ResultSet rsConexao = pstmt.executeQuery();

			// The cap counts collected rows, so maxRows 5 with 8 history rows returns the 5
			// newest, and maxRows 0 returns "[]".
			while (rsConexao.next() && lstAlertHistoryModification.size() < maxRows) {
				AlertModificationHistory alertModificationHistory = new AlertModificationHistory();
				alertModificationHistory.setAlertID(rsConexao.getInt("ID"));
				alertModificationHistory.setAlertName(rsConexao.getString("NAME"));
				alertModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				alertModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				alertModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null
						? rsConexao.getString("CREATED_BY_FULL_NAME")
						: rsConexao.getString("CREATED_BY"));
				alertModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				alertModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				alertModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null
						? rsConexao.getString("MODIFIED_BY_FULL_NAME")
						: rsConexao.getString("MODIFIED_BY"));

				lstAlertHistoryModification.add(alertModificationHistory);
			}

			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(lstAlertHistoryModification);
		return strReturn;
	}

}
