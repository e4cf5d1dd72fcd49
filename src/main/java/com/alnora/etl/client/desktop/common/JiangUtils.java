package com.alnora.etl.client.desktop.common;

import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;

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

	// ---- File, command and deployment jobs (transmission, cleanup, OS command, Spark/Sqoop) ----

	/**
	 * An open handle on a connection that is no database, by its type (tipo-conexao): FTP gives a
	 * logged-in commons-net FTPClient (an FTPSClient for an "ftps://" address; passive mode unless
	 * the address ends in "#ACTIVE"); SFTP/SSH and SSH WINDOWS give a connected jsch Session, or,
	 * when the address names a tunnel host after "||JETL||", the list {target session, tunnel
	 * session}, the target reached through a port forwarded by the tunnel (same user and password).
	 * Addresses are "host[:port][#parameter]"; #SEND_KEEP_ALIVE keeps an SSH session alive.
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
				String strTarget = arrAddress[0].indexOf("#") > -1 ? arrAddress[0].substring(0, arrAddress[0].indexOf("#")) : arrAddress[0];
				String strTargetHost = strTarget.indexOf(":") > -1 ? strTarget.substring(0, strTarget.indexOf(":")) : strTarget;
				int intTargetPort = strTarget.indexOf(":") > -1 ? Integer.parseInt(strTarget.substring(strTarget.indexOf(":") + 1)) : 22;
				int intLocalPort = sessionTunnel.setPortForwardingL(0, strTargetHost.trim(), intTargetPort);
				Session session = getSSHSession(new StringBuilder("127.0.0.1:").append(intLocalPort).append(arrAddress[0].indexOf("#") > -1 ? arrAddress[0].substring(arrAddress[0].indexOf("#")) : "").toString(), strUser, strPassword);
				ArrayList<Session> lstSessions = new ArrayList<Session>();
				lstSessions.add(session);
				lstSessions.add(sessionTunnel);
				return lstSessions;
			}
			return getSSHSession(arrAddress[0].trim(), strUser, strPassword);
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
}
