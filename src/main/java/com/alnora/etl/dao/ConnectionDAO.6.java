package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class ConnectionDAO {
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	Logger logger = new Logger();
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	Connection connection;
	JiangUtils jUtils;
	/**
	 * Nulls are written out as JSON null rather than dropped, and dates use ISO 8601 with
	 * milliseconds and a zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").serializeNulls().create();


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
				this.connection.setMessage(ex.toString());
				lstConnectionResult.add(connection);
			}
			String strReturn = gson.toJson(lstConnectionResult);
			return strReturn;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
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
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}


}
