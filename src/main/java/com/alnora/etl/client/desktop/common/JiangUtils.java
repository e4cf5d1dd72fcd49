package com.alnora.etl.client.desktop.common;

import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletContext;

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
}
