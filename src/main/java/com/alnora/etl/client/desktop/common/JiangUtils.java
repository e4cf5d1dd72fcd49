package com.alnora.etl.client.desktop.common;

import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.io.File;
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

	// ---- job runners (ETL, export, loader and the runners that expand tags) ----

	/**
	 * The rows of the tag strTagName: a SQL tag runs its query (with the job's <<PARMn>> and
	 * <<JETL_HOME>>) on the tag's connection and gives one map per row, keyed by column label, the
	 * first column also under the tag's name; a text tag gives one row holding its value under its
	 * name. A tag that does not exist gives one row with the key <<TAG_NAO_ENCONTRADA>>, a query
	 * without rows one row with the key <<TAG_NAO_POSSUI_REGISTROS>>.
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
		if (strTagType.equals("SQL")) {
			for (String strKey : mapParameters.keySet()) {
				strValue = strValue.replace("<<" + strKey + ">>", mapParameters.get(strKey));
			}
			strValue = strValue.replace("<<JETL_HOME>>", strHomeDir);
			logger.info(new StringBuilder("[JiangUtils][getTagValueList] TAG ").append(strTagName).append(" - ").append(strValue).toString());
			try (Connection connTag = getConnection(intTagConnectionId, mapConnection, strHomeDir, Integer.MIN_VALUE);
					Statement stmt = connTag.createStatement();
					ResultSet rs = stmt.executeQuery(strValue)) {
				ResultSetMetaData rsMetaData = rs.getMetaData();
				while (rs.next()) {
					HashMap<String, String> mapTagValue = new HashMap<String, String>();
					for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
						mapTagValue.put(rsMetaData.getColumnLabel(i), rs.getString(i));
					}
					mapTagValue.putIfAbsent(strTagName, rs.getString(1));
					lstTagValue.add(mapTagValue);
				}
			}
		} else {
			HashMap<String, String> mapTagValue = new HashMap<String, String>();
			mapTagValue.put(strTagName, strValue);
			lstTagValue.add(mapTagValue);
		}
		if (lstTagValue.isEmpty()) {
			HashMap<String, String> mapTagValue = new HashMap<String, String>();
			mapTagValue.put("<<TAG_NAO_POSSUI_REGISTROS>>", strTagName);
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

	public static void removeDirectory(File dir) {
		try {
			FileUtils.deleteDirectory(dir);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return bytes + " B";
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
}
