package com.alnora.etl.client.desktop.common;

import com.alnora.etl.common.AWSS3Utils;
import com.alnora.etl.common.BigQueryUtils;
import com.alnora.etl.common.HDFSUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.TableauRestAPIUtils;
import com.alnora.etl.common.launcherJETL;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.servlet.ServletContext;
import javax.swing.JOptionPane;

/**
 * Helpers of the server, job and web code: connections to the metadata database and to the
 * connections of JETL_T_CONNECTION, and the parameters of the web application.
 */
public class JiangUtils {

	private HashMap<String, String> mapConnection;
	private String strUserName;
	private boolean blnServer;
	private String strHomeDir;
	private boolean blnDialog = true;
	private Logger logger;

	public JiangUtils(HashMap<String, String> mapConnection, String strUserName, boolean blnServer, String strHomeDir) {
		this(mapConnection, strUserName, blnServer, strHomeDir, new Logger());
	}

	public JiangUtils(HashMap<String, String> mapConnection, String strUserName, boolean blnServer, String strHomeDir, Logger logger) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		this.blnServer = blnServer;
		this.strHomeDir = strHomeDir;
		this.logger = logger;
	}

	/**
	 * blnDialog false: messages are only logged, never shown in a dialog (the web application).
	 */
	public JiangUtils(HashMap<String, String> mapConnection, String strUserName, boolean blnServer, String strHomeDir, boolean blnDialog) {
		this(mapConnection, strUserName, blnServer, strHomeDir, new Logger());
		this.blnDialog = blnDialog;
	}

	public Connection getConnection(int intConnectionId, HashMap<String, String> mapConnection, String strHomeDir, int intCommitSize) throws Exception {
		return getConnection(intConnectionId, mapConnection, strHomeDir, intCommitSize, false);
	}

	/**
	 * A connection by the id of its JETL_T_CONNECTION row. 0 is the metadata database, from the pool
	 * of this JVM (closing it gives it back); -1, and 0 where this JVM has no pool, is a connection of
	 * its own to the metadata database of mapConnection. A row's initial SQL runs on its connection.
	 */
	public Connection getConnection(int intConnectionId, HashMap<String, String> mapConnection, String strHomeDir, int intCommitSize, boolean blnNewConnection) throws Exception {
		if (intConnectionId == 0 && !blnNewConnection && launcherJETL.getDataSource().getPool() != null) {
			return launcherJETL.getDataSource().getConnection();
		}
		if (intConnectionId <= 0) {
			Class.forName(mapConnection.get("driver-class"));
			return DriverManager.getConnection(mapConnection.get("string-conexao"), mapConnection.get("usuario"), mapConnection.get("senha"));
		}
		HashMap<String, String> mapConnectionTmp = getConnectionMap(intConnectionId, mapConnection, strHomeDir);
		if (mapConnectionTmp.get("driver-class") != null && !mapConnectionTmp.get("driver-class").isEmpty()) {
			Class.forName(mapConnectionTmp.get("driver-class"));
		}
		Connection connection = DriverManager.getConnection(mapConnectionTmp.get("string-conexao"), mapConnectionTmp.get("usuario"), mapConnectionTmp.get("senha"));
		if (mapConnectionTmp.get("initial-sql") != null && !mapConnectionTmp.get("initial-sql").trim().isEmpty()) {
			try (Statement stmt = connection.createStatement()) {
				stmt.execute(mapConnectionTmp.get("initial-sql"));
			}
		}
		return connection;
	}

	/**
	 * The connection row intConnectionId: tipo-conexao, string-conexao, usuario, senha (decrypted),
	 * driver-class, fg-atv and initial-sql.
	 */
	public HashMap<String, String> getConnectionMap(int intConnectionId, HashMap<String, String> mapConnection, String strHomeDir) throws Exception {
		HashMap<String, String> mapConnectionTmp = new HashMap<String, String>();
		try (Connection connSQL = getConnection(0, mapConnection, strHomeDir, Integer.MIN_VALUE);
				PreparedStatement pstmt = connSQL.prepareStatement("SELECT B.SHDESC, A.CONNECTION_URL, A.CONNECTION_USER, A.CONNECTION_PASSWORD, B.DRIVER_CLASS, A.FG_ATV, A.INITIAL_SQL "
						+ "FROM JETL_T_CONNECTION A LEFT OUTER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID WHERE A.CONNECTION_ID = ?")) {
			pstmt.setInt(1, intConnectionId);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (!rs.next()) {
					if (intConnectionId == 0) {
						return mapConnectionTmp;
					}
					throw new SQLException(new StringBuilder("Connection not found - ").append(intConnectionId).toString());
				}
				mapConnectionTmp.put("tipo-conexao", rs.getString("SHDESC"));
				mapConnectionTmp.put("string-conexao", rs.getString("CONNECTION_URL"));
				mapConnectionTmp.put("usuario", rs.getString("CONNECTION_USER"));
				String strPassword = rs.getString("CONNECTION_PASSWORD");
				mapConnectionTmp.put("senha", strPassword == null || strPassword.isEmpty() ? strPassword : launcherJETL.getEncryptDecrypt().decrypt(strPassword));
				mapConnectionTmp.put("driver-class", rs.getString("DRIVER_CLASS"));
				mapConnectionTmp.put("fg-atv", rs.getString("FG_ATV"));
				mapConnectionTmp.put("initial-sql", rs.getString("INITIAL_SQL"));
			}
		}
		return mapConnectionTmp;
	}

	/**
	 * The context parameters that JiangETLMultiServerWeb sets, under the keys the DAOs read.
	 */
	public static HashMap<String, String> loadServletParameter(ServletContext servletContext, Logger logger) {
		HashMap<String, String> mapParameter = new HashMap<String, String>();
		Enumeration<String> names = servletContext.getInitParameterNames();
		while (names.hasMoreElements()) {
			String strName = names.nextElement();
			String strKey = strName.startsWith("connection-server-") ? strName.substring("connection-server-".length())
					: strName.startsWith("connection-") ? strName.substring("connection-".length())
					: strName.equals("jetl-core-port") ? "porta" : strName;
			if (servletContext.getInitParameter(strName) != null) {
				mapParameter.put(strKey, servletContext.getInitParameter(strName));
			}
		}
		mapParameter.putIfAbsent("tipo-conexao", "MARIADB");
		return mapParameter;
	}

	/**
	 * The lockable object types: key of the advanced search (null where it has none), SHDESC of
	 * JETL_R_OBJECT_TYPE, and the table, id column and name column of the objects.
	 */
	private static final String[][] arrObjectTypes = {
			{"JOB", "JOB", "JETL_T_JOB", "JOB_ID", "JOB_NAME"},
			{"ETL", "ETL", "JETL_T_ETL", "ETL_ID", "ETL_NAME"},
			{"EXPORT", "EXPORT", "JETL_T_EXPORT", "EXPORT_ID", "EXPORT_NAME"},
			{"TAG", "TAG", "JETL_T_TAG", "TAG_ID", "TAG_NAME"},
			{"TRANSMISSION", "TRANSMISSAO", "JETL_T_TRANSMISSION", "TRANSMISSION_ID", "TRANSMISSION_NAME"},
			{"MAIL", "EMAIL", "JETL_T_MAIL", "MAIL_ID", "MAIL_NAME"},
			{"LOADER", "LOADER", "JETL_T_LOADER", "LOADER_ID", "LOADER_NAME"},
			{"JOB_GROUP", "JOB_GROUP", "JETL_R_JOB_GROUP", "JOB_GROUP_ID", "SHDESC"},
			{"ALERT", "ALERT", "JETL_T_ALERT", "ALERT_ID", "ALERT_NAME"},
			{"SMS", "SMS", "JETL_T_SMS", "SMS_ID", "SMS_NAME"},
			{"REBUILD_INDEX", "REBUILD_INDEX", "JETL_T_REBUILD_INDEX", "REBUILD_INDEX_ID", "REBUILD_INDEX_NAME"},
			{"TABLEAU", "TABLEAU", "JETL_T_TABLEAU", "TABLEAU_ID", "TABLEAU_NAME"},
			{"GOOGLE_ANALYTICS", "GOOGLE ANALYTICS", "JETL_T_GOOGLE_ANALYTICS", "GOOGLE_ANALYTICS_ID", "GOOGLE_ANALYTICS_NAME"},
			{"TWITTER", "TWITTER", "JETL_T_TWITTER", "TWITTER_ID", "TWITTER_NAME"},
			{"SHAREPOINT", "SHAREPOINT", "JETL_T_SHAREPOINT", "SHAREPOINT_ID", "SHAREPOINT_NAME"},
			{"CLEANUP", "CLEANUP", "JETL_T_CLEANUP", "CLEANUP_ID", "CLEANUP_NAME"},
			{"MAIL_TEMPLATE", "MAIL_TEMPLATE", "JETL_T_MAIL_TEMPLATE", "MAIL_TEMPLATE_ID", "SHDESC"},
			{"SQOOP", "SQOOP", "JETL_T_SQOOP", "SQOOP_ID", "SQOOP_NAME"},
			{"WEBSERVICE", "WEBSERVICE", "JETL_T_WEBSERVICE", "WEBSERVICE_ID", "WEBSERVICE_NAME"},
			{"WHATSAPP", "WHATSAPP", "JETL_T_WHATSAPP", "WHATSAPP_ID", "WHATSAPP_NAME"},
			{"SPARK", "SPARK", "JETL_T_SPARK", "SPARK_ID", "SPARK_NAME"},
			{"BROWSER", "BROWSER", "JETL_T_BROWSER", "BROWSER_ID", "BROWSER_NAME"},
			{"MSTEAMS", "MSTEAMS", "JETL_T_MSTEAMS", "MSTEAMS_ID", "MSTEAMS_NAME"},
			{"DEPLOY", "DEPLOY", "JETL_T_DEPLOY", "DEPLOY_ID", "DEPLOY_NAME"},
			{"OS_COMMAND", "OS_COMMAND", "JETL_T_OS_COMMAND", "OS_COMMAND_ID", "OS_COMMAND_NAME"},
			{"CONNECTION", "CONNECTION", "JETL_T_CONNECTION", "CONNECTION_ID", "CONNECTION_NAME"},
			{"REST_API", "REST_API", "JETL_T_REST_API", "REST_API_ID", "REST_API_NAME"},
			{"EXPORT_TYPE", "EXPORT_TYPE", "JETL_R_EXPORT_TYPE", "EXPORT_TYPE_ID", "SHDESC"},
			{"GIT", "GIT", "JETL_T_GIT", "GIT_ID", "GIT_NAME"},
			{null, "DATAMODEL_DATA_FLOW", "JETL_T_DM_DATA_FLOW", "DATA_FLOW_ID", "DATA_FLOW_NAME"},
			{null, "DATAMODEL_GLOSSARY_TERM", "JETL_R_DM_GLOSSARY_TERM", "DATAMODEL_GLOSSARY_TERM_ID", "SHDESC"},
			{null, "DATAMODEL_PHYSICAL_ENTITY", "JETL_T_DM_PHYSICAL_ENTITY", "PHYSICAL_ENTITY_ID", "PHYSICAL_ENTITY_NAME"},
			{null, "DATAMODEL_PHYSICAL_MODEL", "JETL_T_DM_PHYSICAL_MODEL", "PHYSICAL_MODEL_ID", "PHYSICAL_MODEL_NAME"}};

	/**
	 * The lock of an object: "" when it has none, else "login||JETL||detail" (who locked it, and
	 * the reason and description). With blnOtherUser a lock of this user counts as none.
	 */
	public String checkObjectLockByObjectId(int intObjectId, boolean blnOtherUser, String strObjectType) throws Exception {
		try (Connection connSQL = getConnection(0, mapConnection, strHomeDir, Integer.MIN_VALUE);
				PreparedStatement pstmt = connSQL.prepareStatement("SELECT A.CREATED_BY, C.SHDESC REASON_LOCK, A.DESCRIPTION_LOCK FROM JETL_T_OBJECT_LOCK A "
						+ "INNER JOIN JETL_R_OBJECT_TYPE B ON A.OBJECT_TYPE_ID = B.OBJECT_TYPE_ID LEFT OUTER JOIN JETL_R_REASON_LOCK C ON A.REASON_LOCK_ID = C.REASON_LOCK_ID "
						+ "WHERE A.OBJECT_ID = ? AND B.SHDESC = ?")) {
			pstmt.setInt(1, intObjectId);
			pstmt.setString(2, strObjectType);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					String strLockUser = rs.getString("CREATED_BY") == null ? "" : rs.getString("CREATED_BY");
					if (blnOtherUser && strLockUser.equalsIgnoreCase(strUserName)) {
						continue;
					}
					String strReason = rs.getString("REASON_LOCK") == null ? "" : rs.getString("REASON_LOCK");
					String strDescription = rs.getString("DESCRIPTION_LOCK") == null ? "" : rs.getString("DESCRIPTION_LOCK");
					return new StringBuilder(strLockUser).append("||JETL||").append(strReason)
							.append(strReason.isEmpty() || strDescription.isEmpty() ? "" : " - ").append(strDescription).toString();
				}
			}
		}
		return "";
	}

	/**
	 * Objects of the chosen types whose name contains strObjectName (is equal to it when the
	 * filter type is "EQUALS"), case-insensitively. One row per object: group (the job group of a
	 * job, else the type), JiangComboItem(name, id), type, locked S/N, created by, created date,
	 * modified by, modified date (dates as text in the pattern of message 7.10).
	 */
	public Object[][] getAdvancedSearchList(String strObjectFilterType, String strObjectName, boolean blnJob, boolean blnETL, boolean blnExport,
			boolean blnTAG, boolean blnTransmission, boolean blnMail, boolean blnLoader, boolean blnJobGroup, boolean blnAlert, boolean blnSMS,
			boolean blnRebuildIndex, boolean blnTableau, boolean blnGoogleAnalytics, boolean blnTwitter, boolean blnSharePoint, boolean blnCleanup,
			boolean blnMailTemplate, boolean blnSqoop, boolean blnWebService, boolean blnWhatsApp, boolean blnSpark, boolean blnBrowser,
			boolean blnMSTeams, boolean blnDeploy, boolean blnOSCommand, boolean blnConnection, boolean blnRestAPI, boolean blnExportType,
			boolean blnGit) throws Exception {
		boolean[] arrSelected = {blnJob, blnETL, blnExport, blnTAG, blnTransmission, blnMail, blnLoader, blnJobGroup, blnAlert, blnSMS,
				blnRebuildIndex, blnTableau, blnGoogleAnalytics, blnTwitter, blnSharePoint, blnCleanup, blnMailTemplate, blnSqoop, blnWebService,
				blnWhatsApp, blnSpark, blnBrowser, blnMSTeams, blnDeploy, blnOSCommand, blnConnection, blnRestAPI, blnExportType, blnGit};
		boolean blnEquals = "EQUALS".equalsIgnoreCase(strObjectFilterType);
		SimpleDateFormat sdf = new SimpleDateFormat(JiangUtilsV2.messageFormat("7.10"));
		ArrayList<Object[]> lstRows = new ArrayList<Object[]>();
		try (Connection connSQL = getConnection(0, mapConnection, strHomeDir, Integer.MIN_VALUE)) {
			for (int i = 0; i < arrSelected.length; i++) {
				if (!arrSelected[i]) {
					continue;
				}
				String[] arrType = arrObjectTypes[i];
				boolean blnJobType = arrType[0].equals("JOB");
				String strSQL = new StringBuilder("SELECT A.").append(arrType[3]).append(" OBJECT_ID, A.").append(arrType[4]).append(" OBJECT_NAME, ")
						.append(blnJobType ? "G.SHDESC" : "NULL").append(" OBJECT_GROUP, CASE WHEN EXISTS (SELECT 1 FROM JETL_T_OBJECT_LOCK L INNER JOIN JETL_R_OBJECT_TYPE T ON L.OBJECT_TYPE_ID = T.OBJECT_TYPE_ID ")
						.append("WHERE L.OBJECT_ID = A.").append(arrType[3]).append(" AND T.SHDESC = ?) THEN 'S' ELSE 'N' END FLG_LOCKED, ")
						.append("A.CREATED_BY, A.CREATED_DATE, COALESCE(A.MODIFIED_BY, A.CREATED_BY) MODIFIED_BY, COALESCE(A.MODIFIED_DATE, A.CREATED_DATE) MODIFIED_DATE FROM ")
						.append(arrType[2]).append(" A ").append(blnJobType ? "LEFT OUTER JOIN JETL_R_JOB_GROUP G ON A.JOB_GROUP_ID = G.JOB_GROUP_ID " : "")
						.append("WHERE UPPER(A.").append(arrType[4]).append(blnEquals ? ") = UPPER(?)" : ") LIKE UPPER(?)")
						.append(" ORDER BY A.").append(arrType[4]).toString();
				try (PreparedStatement pstmt = connSQL.prepareStatement(strSQL)) {
					pstmt.setString(1, arrType[1]);
					pstmt.setString(2, blnEquals ? strObjectName : "%" + strObjectName + "%");
					try (ResultSet rs = pstmt.executeQuery()) {
						while (rs.next()) {
							lstRows.add(new Object[] {
									rs.getString("OBJECT_GROUP") == null ? arrType[0] : rs.getString("OBJECT_GROUP"),
									new JiangComboItem(rs.getString("OBJECT_NAME"), rs.getString("OBJECT_ID")),
									arrType[0],
									rs.getString("FLG_LOCKED"),
									rs.getString("CREATED_BY"),
									rs.getTimestamp("CREATED_DATE") == null ? "" : sdf.format(rs.getTimestamp("CREATED_DATE")),
									rs.getString("MODIFIED_BY"),
									rs.getTimestamp("MODIFIED_DATE") == null ? "" : sdf.format(rs.getTimestamp("MODIFIED_DATE"))});
						}
					}
				}
			}
		}
		return lstRows.toArray(new Object[0][]);
	}

	/**
	 * The locked objects, filtered by name (contains, case-insensitive), by types and by reasons
	 * (comma-separated SHDESC lists of JETL_R_OBJECT_TYPE and JETL_R_REASON_LOCK) and by description
	 * (contains); empty filters select all. One row per lock: JiangComboItem(name, id), type, date
	 * (text in the pattern of message 7.10), user, reason, description.
	 */
	public Object[][] getJobLockMonitorList(String strObjectName, String strObjectType, String strReasonLock, String strLockDescription) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat(JiangUtilsV2.messageFormat("7.10"));
		ArrayList<String> lstTypes = strObjectType == null || strObjectType.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(strObjectType.split(",")));
		ArrayList<String> lstReasons = strReasonLock == null || strReasonLock.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(strReasonLock.split(",")));
		StringBuilder sbSQL = new StringBuilder("SELECT A.OBJECT_ID, B.SHDESC OBJECT_TYPE, A.CREATED_DATE, A.CREATED_BY, C.SHDESC REASON_LOCK, A.DESCRIPTION_LOCK FROM JETL_T_OBJECT_LOCK A ")
				.append("INNER JOIN JETL_R_OBJECT_TYPE B ON A.OBJECT_TYPE_ID = B.OBJECT_TYPE_ID LEFT OUTER JOIN JETL_R_REASON_LOCK C ON A.REASON_LOCK_ID = C.REASON_LOCK_ID WHERE 1 = 1");
		if (!lstTypes.isEmpty()) {
			sbSQL.append(" AND B.SHDESC IN (").append(String.join(",", Collections.nCopies(lstTypes.size(), "?"))).append(")");
		}
		if (!lstReasons.isEmpty()) {
			sbSQL.append(" AND C.SHDESC IN (").append(String.join(",", Collections.nCopies(lstReasons.size(), "?"))).append(")");
		}
		if (strLockDescription != null && !strLockDescription.isEmpty()) {
			sbSQL.append(" AND UPPER(A.DESCRIPTION_LOCK) LIKE UPPER(?)");
		}
		sbSQL.append(" ORDER BY A.CREATED_DATE DESC");
		ArrayList<Object[]> lstRows = new ArrayList<Object[]>();
		try (Connection connSQL = getConnection(0, mapConnection, strHomeDir, Integer.MIN_VALUE);
				PreparedStatement pstmt = connSQL.prepareStatement(sbSQL.toString())) {
			int intParameter = 1;
			for (String strType : lstTypes) {
				pstmt.setString(intParameter++, strType.trim());
			}
			for (String strReason : lstReasons) {
				pstmt.setString(intParameter++, strReason.trim());
			}
			if (strLockDescription != null && !strLockDescription.isEmpty()) {
				pstmt.setString(intParameter++, "%" + strLockDescription + "%");
			}
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					String strName = getObjectName(connSQL, rs.getString("OBJECT_TYPE"), rs.getInt("OBJECT_ID"));
					if (strObjectName != null && !strObjectName.isEmpty() && (strName == null || strName.toUpperCase().indexOf(strObjectName.toUpperCase()) < 0)) {
						continue;
					}
					lstRows.add(new Object[] {
							new JiangComboItem(strName, rs.getString("OBJECT_ID")),
							rs.getString("OBJECT_TYPE"),
							rs.getTimestamp("CREATED_DATE") == null ? "" : sdf.format(rs.getTimestamp("CREATED_DATE")),
							rs.getString("CREATED_BY"),
							rs.getString("REASON_LOCK") == null ? "" : rs.getString("REASON_LOCK"),
							rs.getString("DESCRIPTION_LOCK") == null ? "" : rs.getString("DESCRIPTION_LOCK")});
				}
			}
		}
		return lstRows.toArray(new Object[0][]);
	}

	/**
	 * The name of the object intObjectId of the lock type strObjectType; null when unknown.
	 */
	private String getObjectName(Connection connSQL, String strObjectType, int intObjectId) throws SQLException {
		for (String[] arrType : arrObjectTypes) {
			if (arrType[1].equals(strObjectType)) {
				try (PreparedStatement pstmt = connSQL.prepareStatement(new StringBuilder("SELECT ").append(arrType[4]).append(" FROM ").append(arrType[2])
						.append(" WHERE ").append(arrType[3]).append(" = ?").toString())) {
					pstmt.setInt(1, intObjectId);
					try (ResultSet rs = pstmt.executeQuery()) {
						return rs.next() ? rs.getString(1) : null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The detailed log of the execution pSeq: the text of its files in <home>/logs
	 * ("<pSeq>.log.<date>", or the older "<pSeq>_<job>.log.<date>"), in date order; "" when none.
	 */
	public String buscarLogDetalhado(String strHomeDir, String pSeq) throws Exception {
		StringBuilder sbLog = new StringBuilder();
		File[] arrFiles = new File(strHomeDir, "logs").listFiles((dir, name) -> name.startsWith(pSeq + ".log.") || (name.startsWith(pSeq + "_") && name.indexOf(".log.") > -1));
		if (arrFiles != null) {
			Arrays.sort(arrFiles, (file1, file2) -> file1.getName().substring(file1.getName().indexOf(".log.")).compareTo(file2.getName().substring(file2.getName().indexOf(".log."))));
			for (File fileLog : arrFiles) {
				sbLog.append(new String(Files.readAllBytes(fileLog.toPath()), StandardCharsets.UTF_8));
			}
		}
		return sbLog.toString();
	}

	/**
	 * The proxy the JVM is set to use (https.proxyHost/https.proxyPort, else http.proxyHost/
	 * http.proxyPort, e.g. from JOB_<TYPE>_VM_ARGS); null when none is set.
	 */
	public Proxy getProxy(String strHomeDir) {
		String strProxyHost = System.getProperty("https.proxyHost", System.getProperty("http.proxyHost"));
		if (strProxyHost == null || strProxyHost.isEmpty()) {
			return null;
		}
		String strProxyPort = System.getProperty("https.proxyHost") != null ? System.getProperty("https.proxyPort", "443") : System.getProperty("http.proxyPort", "80");
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(strProxyHost, Integer.parseInt(strProxyPort)));
	}

	// ---- job runners (ETL, export, loader and the runners that expand tags) ----

	/**
	 * The rows of the tag strTagName, each carrying the tag type under JETL:TAG:TYPE. A TEXTO tag
	 * gives one row holding its value under its name and under JETL:TAG:VALUE. Any other tag runs
	 * its query (with the job's <<PARMn>> and <<JETL_HOME>>) on the tag's connection: one row per
	 * result row, keyed by column label, the first column also under the tag's name and under
	 * JETL:TAG:VALUE; the table types (TABELA-SIMPLES-HTML, TABELA-COL-DIN-DATA as an HTML table,
	 * TABELA-SIMPLES-TEXTO as lines of text) give one row holding the whole result under
	 * JETL:TAG:MESSAGE. A tag that does not exist gives one row with the key <<TAG_NAO_ENCONTRADA>>,
	 * a query without rows one row with the key <<TAG_NAO_POSSUI_REGISTROS>>.
	 */
	public ArrayList<HashMap<String, String>> getTagValueList(String strTagName, HashMap<String, String> mapParameters, HashMap<String, String> mapConnection, Logger logger) throws Exception {
		ArrayList<HashMap<String, String>> lstTagValue = new ArrayList<HashMap<String, String>>();
		String strTagType = null;
		String strValue = null;
		int intTagConnectionId = 0;
		try (Connection connSQL = getConnection(0, mapConnection, strHomeDir, Integer.MIN_VALUE);
				PreparedStatement pstmt = connSQL.prepareStatement("SELECT A.VALUE, A.CONNECTION_ID, B.SHDESC TAG_TYPE FROM JETL_T_TAG A INNER JOIN JETL_R_TAG_TYPE B ON A.TAG_TYPE_ID = B.TAG_TYPE_ID WHERE A.TAG_NAME = ?")) {
			pstmt.setString(1, strTagName);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					strTagType = rs.getString("TAG_TYPE");
					strValue = rs.getString("VALUE") == null ? "" : rs.getString("VALUE");
					intTagConnectionId = rs.getInt("CONNECTION_ID");
				}
			}
		}
		if (strTagType == null) {
			HashMap<String, String> mapTagValue = new HashMap<String, String>();
			mapTagValue.put("<<TAG_NAO_ENCONTRADA>>", strTagName);
			lstTagValue.add(mapTagValue);
			return lstTagValue;
		}
		if (strTagType.equals("TEXTO")) {
			HashMap<String, String> mapTagValue = new HashMap<String, String>();
			mapTagValue.put("JETL:TAG:TYPE", strTagType);
			mapTagValue.put(strTagName, strValue);
			mapTagValue.put("JETL:TAG:VALUE", strValue);
			lstTagValue.add(mapTagValue);
			return lstTagValue;
		}
		for (String strKey : mapParameters.keySet()) {
			strValue = strValue.replace("<<" + strKey + ">>", mapParameters.get(strKey));
		}
		strValue = strValue.replace("<<JETL_HOME>>", strHomeDir);
		logger.info(new StringBuilder("[JiangUtils][getTagValueList] TAG ").append(strTagName).append(" - ").append(strValue).toString());
		boolean blnTable = strTagType.startsWith("TABELA-");
		boolean blnHtml = blnTable && !strTagType.equals("TABELA-SIMPLES-TEXTO");
		StringBuilder sbTable = new StringBuilder();
		int intRows = 0;
		try (Connection connTag = getConnection(intTagConnectionId, mapConnection, strHomeDir, Integer.MIN_VALUE);
				Statement stmt = connTag.createStatement();
				ResultSet rs = stmt.executeQuery(strValue)) {
			ResultSetMetaData rsMetaData = rs.getMetaData();
			if (blnTable) {
				sbTable.append(blnHtml ? "<table border=\"1\"><tr>" : "");
				for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
					sbTable.append(blnHtml ? "<th>" : (i > 1 ? " | " : "")).append(rsMetaData.getColumnLabel(i)).append(blnHtml ? "</th>" : "");
				}
				sbTable.append(blnHtml ? "</tr>" : "\n");
			}
			while (rs.next()) {
				intRows++;
				if (blnTable) {
					sbTable.append(blnHtml ? "<tr>" : "");
					for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
						String strColumnValue = rs.getString(i) == null ? "" : rs.getString(i);
						sbTable.append(blnHtml ? "<td>" : (i > 1 ? " | " : "")).append(strColumnValue).append(blnHtml ? "</td>" : "");
					}
					sbTable.append(blnHtml ? "</tr>" : "\n");
				} else {
					HashMap<String, String> mapTagValue = new HashMap<String, String>();
					mapTagValue.put("JETL:TAG:TYPE", strTagType);
					for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
						mapTagValue.put(rsMetaData.getColumnLabel(i), rs.getString(i));
					}
					mapTagValue.putIfAbsent(strTagName, rs.getString(1));
					mapTagValue.put("JETL:TAG:VALUE", rs.getString(1));
					lstTagValue.add(mapTagValue);
				}
			}
		}
		if (intRows == 0) {
			HashMap<String, String> mapTagValue = new HashMap<String, String>();
			mapTagValue.put("JETL:TAG:TYPE", strTagType);
			mapTagValue.put("<<TAG_NAO_POSSUI_REGISTROS>>", strTagName);
			lstTagValue.add(mapTagValue);
		} else if (blnTable) {
			HashMap<String, String> mapTagValue = new HashMap<String, String>();
			mapTagValue.put("JETL:TAG:TYPE", strTagType);
			mapTagValue.put("JETL:TAG:MESSAGE", sbTable.append(blnHtml ? "</table>" : "").toString());
			lstTagValue.add(mapTagValue);
		}
		return lstTagValue;
	}

	public void blobToFile(Blob blob, String strFileName) throws Exception {
		try (InputStream is = blob.getBinaryStream(); OutputStream os = new FileOutputStream(strFileName)) {
			IOUtils.copy(is, os);
		}
	}

	public String clobToString(Clob clob) throws Exception {
		try (Reader reader = clob.getCharacterStream()) {
			return IOUtils.toString(reader);
		}
	}

	/**
	 * The digest of the file's bytes in lower-case hex.
	 */
	public static String getFileChecksum(MessageDigest digest, File file) throws Exception {
		try (InputStream is = new FileInputStream(file)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
		}
		return Hex.encodeHexString(digest.digest());
	}

	/**
	 * A column name made of a header text: upper case, blanks, dots and slashes turned into "_",
	 * other punctuation and accents dropped, "FIELD_n" when nothing is left, and "_2", "_3"... added
	 * when the list already holds the name.
	 */
	public static String getColumnNameFormatted(String strColumnName, LinkedList<String> lstColumnName) {
		String strColumnNameTmp = strColumnName == null ? "" : strColumnName.toUpperCase();
		strColumnNameTmp = strColumnNameTmp.replaceAll("  ", "_");
		strColumnNameTmp = strColumnNameTmp.replaceAll(" ", "_");
		strColumnNameTmp = strColumnNameTmp.replaceAll("\\.", "_");
		strColumnNameTmp = strColumnNameTmp.replaceAll("\\\\", "_");
		strColumnNameTmp = strColumnNameTmp.replaceAll("/", "_");
		strColumnNameTmp = strColumnNameTmp.replaceAll("[^\\w\\s]+", "");
		strColumnNameTmp = strColumnNameTmp.replaceAll("\\s", "_");
		strColumnNameTmp = StringUtils.stripAccents(strColumnNameTmp);
		if (strColumnNameTmp.equals("")) {
			strColumnNameTmp = "FIELD_" + (lstColumnName.size() + 1);
		}
		String strColumnNameOrig = strColumnNameTmp;
		int intStep = 2;
		while (lstColumnName.contains(strColumnNameTmp)) {
			strColumnNameTmp = strColumnNameOrig + "_" + intStep++;
		}
		return strColumnNameTmp;
	}

	// ---- File, command and deployment jobs (transmission, cleanup, OS command, Spark/Sqoop) ----

	/**
	 * An open handle on a connection that is no database, by its type (tipo-conexao): FTP gives a
	 * logged-in commons-net FTPClient (an FTPSClient for an "ftps://" address; passive mode unless
	 * the address ends in "#ACTIVE"); SFTP/SSH and SSH WINDOWS give a connected jsch Session, or,
	 * when the address names a tunnel host after "||JETL||", the list {target session, tunnel
	 * session}, the target reached through a port forwarded by the tunnel (same user and password).
	 * Addresses are "host[:port][#parameter]"; #SEND_KEEP_ALIVE keeps an SSH session alive.
	 * HDFS gives an HDFSUtils, AWS-S3 an AWSS3Utils, BIG QUERY and GOOGLE STORAGE a BigQueryUtils.
	 */
	public Object getConnectionNotDB(int intConnectionId, HashMap<String, String> mapConnection, String strHomeDir) throws Exception {
		return getConnectionNotDB(getConnectionMap(intConnectionId, mapConnection, strHomeDir));
	}

	/**
	 * The same, for a connection given by its map (tipo-conexao, string-conexao, usuario, senha).
	 */
	public Object getConnectionNotDB(HashMap<String, String> mapConnectionTmp) throws Exception {
		String strType = mapConnectionTmp.get("tipo-conexao") == null ? "" : mapConnectionTmp.get("tipo-conexao");
		String strURL = mapConnectionTmp.get("string-conexao") == null ? "" : mapConnectionTmp.get("string-conexao").trim();
		String strUser = mapConnectionTmp.get("usuario");
		String strPassword = mapConnectionTmp.get("senha") == null ? "" : mapConnectionTmp.get("senha");
		if (strType.equals("FTP")) {
			boolean blnFTPS = strURL.toLowerCase().startsWith("ftps://");
			String strAddress = strURL.replaceFirst("(?i)^ftps?://", "");
			String strParameter = strAddress.indexOf("#") > -1 ? strAddress.substring(strAddress.indexOf("#") + 1) : "";
			strAddress = strAddress.indexOf("#") > -1 ? strAddress.substring(0, strAddress.indexOf("#")) : strAddress;
			strAddress = strAddress.replaceAll("/+$", "");
			String strHost = strAddress.indexOf(":") > -1 ? strAddress.substring(0, strAddress.indexOf(":")) : strAddress;
			int intPort = strAddress.indexOf(":") > -1 ? Integer.parseInt(strAddress.substring(strAddress.indexOf(":") + 1)) : 21;
			FTPClient ftp = blnFTPS ? new FTPSClient(false) : new FTPClient();
			ftp.setConnectTimeout(60000);
			ftp.connect(strHost, intPort);
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				String strReply = ftp.getReplyString();
				ftp.disconnect();
				throw new Exception(new StringBuilder("FTP server refused connection - ").append(strReply).toString());
			}
			if (!ftp.login(strUser, strPassword)) {
				String strReply = ftp.getReplyString();
				ftp.disconnect();
				throw new Exception(new StringBuilder("FTP login refused [").append(strUser).append("] - ").append(strReply == null ? "" : strReply.trim()).toString());
			}
			if (blnFTPS) {
				((FTPSClient) ftp).execPBSZ(0);
				((FTPSClient) ftp).execPROT("P");
			}
			if (strParameter.equals("ACTIVE")) {
				ftp.enterLocalActiveMode();
			} else {
				ftp.enterLocalPassiveMode();
			}
			logger.info(new StringBuilder("[JiangUtils][getConnectionNotDB] FTP connected - ").append(strHost).append(":").append(intPort).toString());
			return ftp;
		} else if (strType.equals("SFTP/SSH") || strType.equals("SSH WINDOWS")) {
			String[] arrAddress = strURL.split("\\|\\|JETL\\|\\|");
			if (arrAddress.length >= 2 && !arrAddress[1].trim().equals("")) {
				Session sessionTunnel = getSSHSession(arrAddress[1].trim(), strUser, strPassword);
				Session session;
				try {
					String strTarget = arrAddress[0].indexOf("#") > -1 ? arrAddress[0].substring(0, arrAddress[0].indexOf("#")) : arrAddress[0];
					String strTargetHost = strTarget.indexOf(":") > -1 ? strTarget.substring(0, strTarget.indexOf(":")) : strTarget;
					int intTargetPort = strTarget.indexOf(":") > -1 ? Integer.parseInt(strTarget.substring(strTarget.indexOf(":") + 1)) : 22;
					int intLocalPort = sessionTunnel.setPortForwardingL(0, strTargetHost.trim(), intTargetPort);
					session = getSSHSession(new StringBuilder("127.0.0.1:").append(intLocalPort).append(arrAddress[0].indexOf("#") > -1 ? arrAddress[0].substring(arrAddress[0].indexOf("#")) : "").toString(), strUser, strPassword);
				} catch (Exception ex) {
					sessionTunnel.disconnect();
					throw ex;
				}
				ArrayList<Session> lstSessions = new ArrayList<Session>();
				lstSessions.add(session);
				lstSessions.add(sessionTunnel);
				return lstSessions;
			}
			return getSSHSession(arrAddress[0].trim(), strUser, strPassword);
		} else if (strType.equals("HDFS")) {
			return new HDFSUtils(strURL, strUser, logger);
		} else if (strType.equals("AWS-S3")) {
			return new AWSS3Utils(strURL, strUser, strPassword, logger);
		} else if (strType.equals("BIG QUERY") || strType.equals("GOOGLE STORAGE")) {
			// the service account key file is the KEY_PATH= item of the '#'-separated URL
			String strKeyPath = "";
			for (String strItem : strURL.split("#")) {
				if (strItem.startsWith("KEY_PATH=")) {
					strKeyPath = strItem.split("=")[1].replace("\\\\", "\\");
				}
			}
			return new BigQueryUtils(mapConnection, strUserName, strHomeDir, logger, strKeyPath);
		}
		throw new Exception(new StringBuilder("Connection type not supported here [").append(strType).append("] !!!").toString());
	}

	/**
	 * A connected SSH session to "host[:port][#parameter]" with password authentication, with the
	 * same algorithms the SSH jobs add (ssh-rsa, diffie-hellman-group14-sha1).
	 */
	private Session getSSHSession(String strAddress, String strUser, String strPassword) throws Exception {
		String strParameter = strAddress.indexOf("#") > -1 ? strAddress.substring(strAddress.indexOf("#") + 1) : "";
		String strHostPort = strAddress.indexOf("#") > -1 ? strAddress.substring(0, strAddress.indexOf("#")) : strAddress;
		String strHost = strHostPort.indexOf(":") > -1 ? strHostPort.substring(0, strHostPort.indexOf(":")) : strHostPort;
		int intPort = strHostPort.indexOf(":") > -1 ? Integer.parseInt(strHostPort.substring(strHostPort.indexOf(":") + 1)) : 22;
		JSch jsch = new JSch();
		Session session = jsch.getSession(strUser, strHost, intPort);
		session.setPassword(strPassword);
		session.setConfig("StrictHostKeyChecking", "no");
		session.setConfig("PreferredAuthentications", "password,keyboard-interactive");
		session.setConfig("server_host_key", JSch.getConfig("server_host_key") + ",ssh-rsa");
		session.setConfig("PubkeyAcceptedAlgorithms", JSch.getConfig("server_host_key") + ",ssh-rsa");
		session.setConfig("kex", JSch.getConfig("kex") + ",diffie-hellman-group14-sha1");
		if (strParameter.equals("SEND_KEEP_ALIVE")) {
			session.setServerAliveCountMax(100);
			session.setServerAliveInterval(1000);
		}
		session.connect(60000);
		return session;
	}

	/**
	 * Whole days from the day of calEnd to the day of calStart (calStart later gives a positive
	 * number), the time of day left out.
	 */
	public static long daysBetween(Calendar calStart, Calendar calEnd) {
		LocalDate dateStart = LocalDate.of(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH) + 1, calStart.get(Calendar.DAY_OF_MONTH));
		LocalDate dateEnd = LocalDate.of(calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH) + 1, calEnd.get(Calendar.DAY_OF_MONTH));
		return ChronoUnit.DAYS.between(dateEnd, dateStart);
	}

	/**
	 * Settings of jcifs-ng for the network share (SMB) connections: SMB 2.0.2 to 3.1.1, names
	 * resolved by DNS first.
	 */
	public static Properties getJCIFSProperties() {
		Properties properties = new Properties();
		properties.setProperty("jcifs.smb.client.minVersion", "SMB202");
		properties.setProperty("jcifs.smb.client.maxVersion", "SMB311");
		properties.setProperty("jcifs.resolveOrder", "DNS,BCAST");
		properties.setProperty("jcifs.smb.client.responseTimeout", "120000");
		properties.setProperty("jcifs.smb.client.soTimeout", "180000");
		return properties;
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static void removeDirectory(File dir) {
		try {
			FileUtils.deleteDirectory(dir);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/**
	 * A byte count as text: 1536 gives "1.5 KiB", or "1.5 kB" in SI units (powers of 1000).
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return bytes + " B";
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * A message dialog on a desktop; where there is no display the message is logged.
	 */
	public static void showMessageDialog(Component parent, String strMessage) {
		if (GraphicsEnvironment.isHeadless()) {
			new Logger().info(strMessage);
		} else {
			JOptionPane.showMessageDialog(parent, strMessage);
		}
	}

	/**
	 * The rules of a cleanup (JETL_L_CLEANUP_RULES, in rule order), one map each: CLEANUP_TYPE,
	 * SOURCE_CONNECTION_ID, DESTINY_CONNECTION_ID (value the id, key the connection name),
	 * FG_MODIFIED_DATE and MONTHLY_FOLDER ("N" when empty) as JiangComboItem; FILENAME,
	 * SOURCE_DIRECTORY, DESTINY_DIRECTORY and COMPRESSION as text ("" when empty); BACKUP_DAYS
	 * and PURGE_DAYS as Integer. blnDialog and objParent only concern a desktop caller.
	 */
	public Vector<LinkedHashMap<String, Object>> getCleanupRules(int intCleanupId, HashMap<String, String> mapConnection, String strHomeDir, boolean blnDialog, Object objParent) throws Exception {
		Vector<LinkedHashMap<String, Object>> vctRules = new Vector<LinkedHashMap<String, Object>>();
		try (Connection connSQL = getConnection(0, mapConnection, strHomeDir, Integer.MIN_VALUE);
				PreparedStatement pstmt = connSQL.prepareStatement("SELECT A.CLEANUP_TYPE, A.FILENAME, A.SOURCE_CONNECTION_ID, B.CONNECTION_NAME SOURCE_CONNECTION_NAME, A.SOURCE_DIRECTORY, "
						+ "A.DESTINY_CONNECTION_ID, C.CONNECTION_NAME DESTINY_CONNECTION_NAME, A.DESTINY_DIRECTORY, A.COMPRESSION, A.BACKUP_DAYS, A.PURGE_DAYS, A.FG_MODIFIED_DATE, A.MONTHLY_FOLDER "
						+ "FROM JETL_L_CLEANUP_RULES A LEFT OUTER JOIN JETL_T_CONNECTION B ON A.SOURCE_CONNECTION_ID = B.CONNECTION_ID "
						+ "LEFT OUTER JOIN JETL_T_CONNECTION C ON A.DESTINY_CONNECTION_ID = C.CONNECTION_ID WHERE A.CLEANUP_ID = ? ORDER BY A.CLEANUP_RULE_ID")) {
			pstmt.setInt(1, intCleanupId);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					LinkedHashMap<String, Object> mapRule = new LinkedHashMap<String, Object>();
					mapRule.put("CLEANUP_TYPE", new JiangComboItem(rs.getString("CLEANUP_TYPE"), rs.getString("CLEANUP_TYPE")));
					mapRule.put("FILENAME", rs.getString("FILENAME") == null ? "" : rs.getString("FILENAME"));
					mapRule.put("SOURCE_CONNECTION_ID", new JiangComboItem(rs.getString("SOURCE_CONNECTION_NAME") == null ? "" : rs.getString("SOURCE_CONNECTION_NAME"), String.valueOf(rs.getInt("SOURCE_CONNECTION_ID"))));
					mapRule.put("SOURCE_DIRECTORY", rs.getString("SOURCE_DIRECTORY") == null ? "" : rs.getString("SOURCE_DIRECTORY"));
					mapRule.put("DESTINY_CONNECTION_ID", new JiangComboItem(rs.getString("DESTINY_CONNECTION_NAME") == null ? "" : rs.getString("DESTINY_CONNECTION_NAME"), String.valueOf(rs.getInt("DESTINY_CONNECTION_ID"))));
					mapRule.put("DESTINY_DIRECTORY", rs.getString("DESTINY_DIRECTORY") == null ? "" : rs.getString("DESTINY_DIRECTORY"));
					mapRule.put("COMPRESSION", rs.getString("COMPRESSION") == null ? "" : rs.getString("COMPRESSION"));
					mapRule.put("BACKUP_DAYS", Integer.valueOf(rs.getInt("BACKUP_DAYS")));
					mapRule.put("PURGE_DAYS", Integer.valueOf(rs.getInt("PURGE_DAYS")));
					String strFgModifiedDate = rs.getString("FG_MODIFIED_DATE") == null || rs.getString("FG_MODIFIED_DATE").equals("") ? "N" : rs.getString("FG_MODIFIED_DATE");
					String strMonthlyFolder = rs.getString("MONTHLY_FOLDER") == null || rs.getString("MONTHLY_FOLDER").equals("") ? "N" : rs.getString("MONTHLY_FOLDER");
					mapRule.put("FG_MODIFIED_DATE", new JiangComboItem(strFgModifiedDate, strFgModifiedDate));
					mapRule.put("MONTHLY_FOLDER", new JiangComboItem(strMonthlyFolder, strMonthlyFolder));
					vctRules.add(mapRule);
				}
			}
		}
		return vctRules;
	}

	/**
	 * Kills the YARN application of a SPARK or SQOOP job ("yarn application -kill <id>") on the
	 * machine of the job's connection: over SSH, or here when the job has no connection.
	 */
	public void stopYarnProcess(int intJobId, String strJobType, HashMap<String, String> mapConnection, String strHomeDir, String strApplicationId, Logger logger) throws Exception {
		int intConnectionId = 0;
		String strSQL = strJobType.equals("SPARK") ? "SELECT B.CONNECTION_ID FROM JETL_T_JOB A INNER JOIN JETL_T_SPARK B ON A.COMMAND = B.SPARK_ID WHERE A.JOB_ID = ?"
				: "SELECT B.DESTINY_CONNECTION_ID CONNECTION_ID FROM JETL_T_JOB A INNER JOIN JETL_T_SQOOP B ON A.COMMAND = B.SQOOP_ID WHERE A.JOB_ID = ?";
		try (Connection connSQL = getConnection(0, mapConnection, strHomeDir, Integer.MIN_VALUE); PreparedStatement pstmt = connSQL.prepareStatement(strSQL)) {
			pstmt.setInt(1, intJobId);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					intConnectionId = rs.getInt("CONNECTION_ID");
				}
			}
		}
		String strCommand = new StringBuilder("yarn application -kill ").append(strApplicationId).toString();
		logger.info(new StringBuilder("[stopYarnProcess] ").append(strCommand).append(" - connection ").append(intConnectionId).toString());
		StringBuilder sbOutput = new StringBuilder();
		int intExitStatus;
		if (intConnectionId == 0) {
			Process proc = new ProcessBuilder("bash", "-c", strCommand).redirectErrorStream(true).start();
			sbOutput.append(new String(proc.getInputStream().readAllBytes()));
			intExitStatus = proc.waitFor();
		} else {
			Object objConnection = getConnectionNotDB(intConnectionId, mapConnection, strHomeDir);
			Session session = objConnection instanceof ArrayList ? (Session) ((ArrayList<?>) objConnection).get(0) : (Session) objConnection;
			try {
				ChannelExec channel = (ChannelExec) session.openChannel("exec");
				channel.setCommand(strCommand);
				channel.setErrStream(System.err, true);
				InputStream in = channel.getInputStream();
				channel.connect();
				sbOutput.append(new String(in.readAllBytes()));
				while (!channel.isClosed()) {
					Thread.sleep(100);
				}
				intExitStatus = channel.getExitStatus();
				channel.disconnect();
			} finally {
				session.disconnect();
				if (objConnection instanceof ArrayList) {
					((Session) ((ArrayList<?>) objConnection).get(1)).disconnect();
				}
			}
		}
		logger.info(new StringBuilder("[stopYarnProcess] ").append(sbOutput.toString().trim()).toString());
		if (intExitStatus != 0) {
			throw new Exception(new StringBuilder("Can't kill the YARN application ").append(strApplicationId).append(" - exit ").append(intExitStatus).toString());
		}
	}

	// ----- messaging (SMS gateway, proxy credentials for OkHttp) -----

	/**
	 * Sends an SMS through the gateway at _strURL (JETL_U_CONFIG URL_SMS): a POST of the form
	 * fields "telefone" and "mensagem". An answer other than 2xx is an error.
	 */
	public void enviaSMS(String _strMessage, String _strPhone, String _strURL) throws Exception {
		okhttp3.FormBody body = new okhttp3.FormBody.Builder(java.nio.charset.StandardCharsets.UTF_8)
				.add("telefone", _strPhone).add("mensagem", _strMessage).build();
		okhttp3.Request request = new okhttp3.Request.Builder().url(_strURL).post(body).build();
		try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
			if (!response.isSuccessful()) {
				throw new Exception("SMS gateway answered HTTP " + response.code() + " - " + (response.body() == null ? "" : response.body().string()));
			}
		}
	}

	/**
	 * Answers a proxy's 407 with Basic credentials from the JVM's proxy settings
	 * (https.proxyUser/https.proxyPassword, else http.proxyUser/http.proxyPassword); without a
	 * user it gives up (null request).
	 */
	public okhttp3.Authenticator getProxyAuthenticatorOKHttp(String _strHomeDir) {
		return (route, response) -> {
			String strUser = System.getProperty("https.proxyUser", System.getProperty("http.proxyUser", ""));
			String strPassword = System.getProperty("https.proxyPassword", System.getProperty("http.proxyPassword", ""));
			if (strUser.equals("") || response.request().header("Proxy-Authorization") != null) {
				return null;
			}
			return response.request().newBuilder().header("Proxy-Authorization", okhttp3.Credentials.basic(strUser, strPassword)).build();
		};
	}

	// ----- Tableau jobs -----

	/**
	 * True when JETL_U_CONFIG BYPASS_JOB_DISABLED_CONNECTION is "S": a job whose connection is
	 * disabled ends without running instead of failing.
	 */
	public boolean getBypassJobDisabledConnection() throws Exception {
		try (Connection connSQL = getConnection(0, mapConnection, strHomeDir, Integer.MIN_VALUE);
				PreparedStatement pstmt = connSQL.prepareStatement("SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = ?")) {
			pstmt.setString(1, "BYPASS_JOB_DISABLED_CONNECTION");
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() && "S".equals(rs.getString("VALUE"));
			}
		}
	}

	/**
	 * Cancels the Tableau job strTableauJobId that the Tableau job intJobId started, through the
	 * REST API of the job's Tableau connection.
	 */
	public void stopTableauProcess(int intJobId, String strJobType, HashMap<String, String> mapConnection, String strHomeDir, String strTableauJobId, Logger logger) throws Exception {
		int intConnectionId = 0;
		try (Connection connSQL = getConnection(0, mapConnection, strHomeDir, Integer.MIN_VALUE);
				PreparedStatement pstmt = connSQL.prepareStatement("SELECT B.CONNECTION_ID FROM JETL_T_JOB A INNER JOIN JETL_T_TABLEAU B ON A.COMMAND = B.TABLEAU_ID WHERE A.JOB_ID = ?")) {
			pstmt.setInt(1, intJobId);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					intConnectionId = rs.getInt("CONNECTION_ID");
				}
			}
		}
		TableauRestAPIUtils tableauRestAPIUtils = new TableauRestAPIUtils(logger, mapConnection, strUserName, strHomeDir);
		tableauRestAPIUtils.loadAPIVersion(intConnectionId);
		tableauRestAPIUtils.signIn(intConnectionId);
		tableauRestAPIUtils.cancelJob(strTableauJobId);
		logger.info(new StringBuilder("[stopTableauProcess] Tableau job ").append(strTableauJobId).append(" cancelled.").toString());
	}
}
