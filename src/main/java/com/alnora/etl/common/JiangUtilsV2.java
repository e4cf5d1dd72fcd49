package com.alnora.etl.common;

import com.alnora.etl.client.desktop.common.JiangUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helpers of the server, cache and web code: messages, durations, versions and the server conf file.
 */
public class JiangUtilsV2 {

	private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.alnora.etl.common.messages");

	/** Keys of the conf file as JiangETLCronTrigger.updateServerSettings writes them, and the keys the code reads. */
	private static final String[][] arrConfKeys = {
			{"jetl.mdconnstring", "string-conexao"},
			{"jetl.mdconnuser", "usuario"},
			{"jetl.mdconnpass", "senha"},
			{"jetl.servername", "nome"},
			{"jetl.enablewebserver", "server-web-local"},
			{"jetl.webport", "server-web-port-local"},
			{"jetl.webprotocol", "server-web-protocol"},
			{"jetl.web.login.url", "jetl-web-login-url"}};

	/** JDBC URL prefixes and the driver class of each. */
	private static final String[][] arrDrivers = {
			{"jdbc:mariadb:", "org.mariadb.jdbc.Driver"},
			{"jdbc:oracle:", "oracle.jdbc.driver.OracleDriver"},
			{"jdbc:sqlserver:", "com.microsoft.sqlserver.jdbc.SQLServerDriver"},
			{"jdbc:db2:", "com.ibm.db2.jcc.DB2Driver"},
			{"jdbc:mysql:", "com.mysql.jdbc.Driver"},
			{"jdbc:hsqldb:", "org.hsqldb.jdbc.JDBCDriver"},
			{"jdbc:teradata:", "com.teradata.jdbc.TeraDriver"},
			{"jdbc:postgresql:", "org.postgresql.Driver"},
			{"jdbc:ucanaccess:", "net.ucanaccess.jdbc.UcanaccessDriver"},
			{"jdbc:firebirdsql:", "org.firebirdsql.jdbc.FBDriver"}};

	private HashMap<String, String> mapConnection;
	private String strUserName;
	private boolean blnServer;
	private String strHomeDir;
	private Logger logger;

	public JiangUtilsV2(HashMap<String, String> mapConnection, String strUserName, boolean blnServer, String strHomeDir, Logger logger) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		this.blnServer = blnServer;
		this.strHomeDir = strHomeDir;
		this.logger = logger;
	}

	/**
	 * A connection as JiangUtils.getConnection gives it (0 is the metadata database).
	 */
	public Connection getConnection(int intConnectionId, HashMap<String, String> mapConnection, String strHomeDir, int intCommitSize, boolean blnDialog, boolean blnPool) throws Exception {
		return new JiangUtils(mapConnection, this.strUserName, this.blnServer, strHomeDir, this.logger).getConnection(intConnectionId, mapConnection, strHomeDir, intCommitSize);
	}

	public static ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * The text of a message key, with its arguments in place of {0}, {1}...; the key itself when
	 * the bundle has no such key.
	 */
	public static String messageFormat(String strKey, String... args) {
		String strPattern;
		try {
			strPattern = resourceBundle.getString(strKey);
		} catch (MissingResourceException ex) {
			return strKey;
		}
		return MessageFormat.format(strPattern, (Object[]) args);
	}

	/**
	 * Elapsed time as hours:minutes:seconds.milliseconds.
	 */
	public static String formatDuration(long millis) {
		long lngMillis = Math.abs(millis);
		return String.format("%s%02d:%02d:%02d.%03d", millis < 0 ? "-" : "", lngMillis / 3600000, (lngMillis / 60000) % 60, (lngMillis / 1000) % 60, lngMillis % 1000);
	}

	/**
	 * Compares two dotted versions part by part as numbers: below zero when version1 is older.
	 */
	public static int compareVersions(String version1, String version2) {
		String[] arrVersion1 = version1.trim().split("\\.");
		String[] arrVersion2 = version2.trim().split("\\.");
		for (int i = 0; i < Math.max(arrVersion1.length, arrVersion2.length); i++) {
			int intPart1 = i < arrVersion1.length ? parseVersionPart(arrVersion1[i]) : 0;
			int intPart2 = i < arrVersion2.length ? parseVersionPart(arrVersion2[i]) : 0;
			if (intPart1 != intPart2) {
				return Integer.compare(intPart1, intPart2);
			}
		}
		return 0;
	}

	private static int parseVersionPart(String strPart) {
		String strDigits = strPart.replaceAll("[^0-9].*$", "");
		return strDigits.isEmpty() ? 0 : Integer.parseInt(strDigits);
	}

	public static <T extends Enum<T>> T valueOfIgnoreCase(Class<T> enumType, String strName) {
		for (T constant : enumType.getEnumConstants()) {
			if (constant.name().equalsIgnoreCase(strName)) {
				return constant;
			}
		}
		throw new IllegalArgumentException(new StringBuilder("No enum constant ").append(enumType.getName()).append(".").append(strName).toString());
	}

	/**
	 * Reads the server conf file (key=value lines, "#" comments) into the map the code reads:
	 * the jetl.* keys under their internal names, the metadata password decrypted, and
	 * driver-class, server-db-local, porta and cache-port where the file does not give them.
	 */
	public static HashMap<String, String> readConfProperties(String strConfFile) {
		HashMap<String, String> mapConf = new HashMap<String, String>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(strConfFile), StandardCharsets.UTF_8))) {
			String strLine;
			while ((strLine = br.readLine()) != null) {
				strLine = strLine.trim();
				if (strLine.isEmpty() || strLine.startsWith("#") || strLine.indexOf("=") < 0) {
					continue;
				}
				mapConf.put(strLine.substring(0, strLine.indexOf("=")).trim(), strLine.substring(strLine.indexOf("=") + 1).trim());
			}
		} catch (IOException ex) {
			new Logger().error(new StringBuilder("[readConfProperties] Error - ").append(ex.toString()).toString());
		}
		for (String[] arrKey : arrConfKeys) {
			if (mapConf.containsKey(arrKey[0])) {
				mapConf.put(arrKey[1], mapConf.remove(arrKey[0]));
			}
		}
		if (mapConf.get("senha") != null && !mapConf.get("senha").isEmpty()) {
			try {
				mapConf.put("senha", launcherJETL.getEncryptDecrypt().decrypt(mapConf.get("senha")));
			} catch (Exception ex) {
				new Logger().error(new StringBuilder("[readConfProperties] jetl.mdconnpass cannot be decrypted - ").append(ex.toString()).toString());
			}
		}
		String strURL = mapConf.getOrDefault("string-conexao", "");
		if (mapConf.get("driver-class") == null) {
			for (String[] arrDriver : arrDrivers) {
				if (strURL.startsWith(arrDriver[0])) {
					mapConf.put("driver-class", arrDriver[1]);
				}
			}
			mapConf.putIfAbsent("driver-class", "");
		}
		if (mapConf.get("server-db-local") == null) {
			mapConf.put("server-db-local", strURL.matches("jdbc:mariadb://(localhost|127\\.0\\.0\\.1):.*") ? "S" : "N");
		}
		mapConf.putIfAbsent("porta", "4444");
		mapConf.putIfAbsent("cache-port", "4445");
		launcherJETL.mapConnection = mapConf;
		return mapConf;
	}
}
