package com.alnora.etl.common;

import com.alnora.etl.client.desktop.common.JiangUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;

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

	/** The metadata connection of startConnectionDB, used by getJobMapWithDepedency*. */
	private Connection connDB = null;

	/** Columns of a job in the job workflow map. */
	private static final String strSQLJobMap = "SELECT A.JOB_ID, A.JOB_NAME, A.COMMAND, A.COMMENTS, A.JOB_GROUP_ID, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE, A.SCHEDULE, "
			+ "CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED, E.MODIFIED_BY LOCKED_BY, F.FULL_NAME LOCKED_BY_FULL_NAME, E.DESCRIPTION_LOCK, G.SHDESC REASON_LOCK, "
			+ "H.SHDESC DATA_LAKE_ZONE_TYPE, I.SHDESC IMPORTANCE "
			+ "FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID INNER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID "
			+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.JOB_ID = E.OBJECT_ID AND E.OBJECT_TYPE_ID = (SELECT OT.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE OT WHERE OT.SHDESC = 'JOB') "
			+ "LEFT OUTER JOIN JETL_T_USER F ON E.CREATED_BY = F.LOGIN LEFT OUTER JOIN JETL_R_REASON_LOCK G ON E.REASON_LOCK_ID = G.REASON_LOCK_ID "
			+ "LEFT OUTER JOIN JETL_R_DATA_LAKE_ZONE_TYPE H ON A.DATA_LAKE_ZONE_TYPE_ID = H.DATA_LAKE_ZONE_TYPE_ID LEFT OUTER JOIN JETL_R_IMPORTANCE I ON A.IMPORTANCE_ID = I.IMPORTANCE_ID ";

	/** The other job of each dependency row of a job ("?" twice: the column of the job and the job id). */
	private static final String strSQLJobLink = "SELECT B.JOB_ID, B.JOB_NAME, C.SHDESC JOB_TYPE, RTRIM(CASE WHEN A.STATUS = 1 THEN 'WAITING' WHEN A.STATUS = 2 THEN 'RUNNING' "
			+ "WHEN A.STATUS = 3 THEN 'OK' WHEN A.STATUS = 4 THEN 'ERROR' WHEN A.STATUS = 5 THEN 'ERROR_RETRY' WHEN A.STATUS = 6 THEN 'ERROR_EXPECTED' ELSE '' END) STATUS, "
			+ "A.CONDITION_TYPE, D.MODIFIED_DATE DEPENDENCY_MODIFIED_DATE FROM JETL_L_JOB_DEPENDENCY A ";

	/** The last active execution of a job; its status counts only when it started after the refresh cutoff (ERROR_EXPECTED always). */
	private static final String strSQLJobStatus = "SELECT RTRIM(CASE WHEN A.FG_ATV = 'N' THEN 'INACTIVE' WHEN E.CREATED_DATE > ? AND E.STATUS = 1 THEN 'WAITING' "
			+ "WHEN E.CREATED_DATE > ? AND E.STATUS = 2 THEN 'RUNNING' WHEN E.CREATED_DATE > ? AND E.STATUS = 3 THEN 'OK' WHEN E.CREATED_DATE > ? AND E.STATUS = 4 THEN 'ERROR' "
			+ "WHEN E.CREATED_DATE > ? AND E.STATUS = 5 THEN 'ERROR_RETRY' WHEN E.STATUS = 6 THEN 'ERROR_EXPECTED' ELSE '' END) STATUS, "
			+ "E.FLG_MANUAL, E.CREATED_BY EXECUTED_BY, (CASE WHEN E.CREATED_BY = 'JETL' THEN 'S' ELSE E.FLG_DEPENDENCY END) FLG_DEPENDENCY, G.FULL_NAME EXECUTED_BY_FULL_NAME "
			+ "FROM JETL_T_JOB A LEFT OUTER JOIN JETL_E_JOB_LOG E ON A.JOB_ID = E.JOB_ID AND E.FG_ATV = 'S' "
			+ "AND NOT EXISTS (SELECT 1 FROM JETL_E_JOB_LOG F WHERE E.JOB_ID = F.JOB_ID AND E.PSEQ < F.PSEQ AND F.FG_ATV = 'S') "
			+ "LEFT OUTER JOIN JETL_T_USER G ON E.CREATED_BY = G.LOGIN WHERE A.JOB_ID = ?";

	/**
	 * Opens the metadata connection that getJobMapWithDepedency* use until stopConnectionDB.
	 */
	public void startConnectionDB() throws Exception {
		if (connDB == null || connDB.isClosed()) {
			connDB = getConnection(0, mapConnection, strHomeDir, Integer.MIN_VALUE, false, true);
		}
	}

	public void stopConnectionDB() throws Exception {
		if (connDB != null) {
			connDB.close();
			connDB = null;
		}
	}

	/**
	 * The workflow map of every job (job id -> its attributes, dependencies and dependents, and the
	 * status of its last execution after the refresh cutoff lastUpdate), added to mapJobParameter.
	 */
	public LinkedHashMap<String, HashMap<String, Object>> getJobMapWithDepedency(LinkedHashMap<String, HashMap<String, Object>> mapJobParameter, long lastUpdate) throws Exception {
		mapJobParameter.putAll(loadJobMap("", null, lastUpdate));
		return mapJobParameter;
	}

	/**
	 * The workflow map of one job, and with blnNeighbours also of the jobs it depends on and that
	 * depend on it (whose entries name this job), added to mapJobParameter.
	 */
	public LinkedHashMap<String, HashMap<String, Object>> getJobMapWithDepedency(String strJobId, LinkedHashMap<String, HashMap<String, Object>> mapJobParameter, long lastUpdate, boolean blnNeighbours) throws Exception {
		LinkedHashMap<String, HashMap<String, Object>> mapJob = loadJobMap("WHERE A.JOB_ID = ?", strJobId, lastUpdate);
		mapJobParameter.putAll(mapJob);
		if (blnNeighbours && mapJob.get(strJobId) != null) {
			for (String strJobIdLinked : getLinkedJobIds(mapJob.get(strJobId))) {
				if (!mapJobParameter.containsKey(strJobIdLinked)) {
					mapJobParameter.putAll(loadJobMap("WHERE A.JOB_ID = ?", strJobIdLinked, lastUpdate));
				}
			}
		}
		return mapJobParameter;
	}

	/**
	 * The workflow of a job: the job and, following its dependencies and dependents, every job
	 * chained to it, added to mapJobParameter. Entries come from mapJobParameterCache (the cache
	 * server's), else from the database (status after the refresh cutoff lastUpdate). With
	 * blnSingleJob only the job's direct neighbours are added. blnCheckDepedency is true in the
	 * recursive calls; blnFullJobWorkflow is carried along as the cache server's form of this
	 * walk does, without effect.
	 */
	@SuppressWarnings("unchecked")
	public LinkedHashMap<String, HashMap<String, Object>> getJobMapWithDepedency(String strJobId, LinkedHashMap<String, HashMap<String, Object>> mapJobParameter, boolean blnCheckDepedency, long lastUpdate,
			LinkedHashMap<String, HashMap<String, Object>> mapJobParameterCache, boolean blnSingleJob, boolean blnFullJobWorkflow) throws Exception {
		HashMap<String, Object> mapJob = getCachedJob(mapJobParameterCache, strJobId);
		if (mapJob == null) {
			mapJob = loadJobMap("WHERE A.JOB_ID = ?", strJobId, lastUpdate).get(strJobId);
		}
		if (mapJob == null) {
			return mapJobParameter;
		}
		mapJobParameter.put(strJobId, mapJob);
		if (!blnSingleJob || !blnCheckDepedency) {
			for (String strJobIdLinked : getLinkedJobIds(mapJob)) {
				if (!mapJobParameter.containsKey(strJobIdLinked)) {
					if (blnSingleJob) {
						HashMap<String, Object> mapLinked = getCachedJob(mapJobParameterCache, strJobIdLinked);
						if (mapLinked == null) {
							mapLinked = loadJobMap("WHERE A.JOB_ID = ?", strJobIdLinked, lastUpdate).get(strJobIdLinked);
						}
						if (mapLinked != null) {
							mapJobParameter.put(strJobIdLinked, mapLinked);
						}
					} else {
						getJobMapWithDepedency(strJobIdLinked, mapJobParameter, true, lastUpdate, mapJobParameterCache, blnSingleJob, blnFullJobWorkflow);
					}
				}
			}
		}
		return mapJobParameter;
	}

	/**
	 * The workflow of every job of a job group (as getJobMapWithDepedency gives it for each),
	 * where the group's jobs do not list their dependents of type CHECK.
	 */
	@SuppressWarnings("unchecked")
	public LinkedHashMap<String, HashMap<String, Object>> getJobMapWithDepedencyByGroup(String strJobGroupId, LinkedHashMap<String, HashMap<String, Object>> mapJobParameter, boolean blnCheckDepedency, long lastUpdate,
			LinkedHashMap<String, HashMap<String, Object>> mapJobParameterCache, boolean blnSingleJob, boolean blnFullJobWorkflow) throws Exception {
		LinkedHashMap<String, HashMap<String, Object>> mapGroup = loadJobMap("WHERE A.JOB_GROUP_ID = ?", strJobGroupId, lastUpdate);
		for (String strJobId : mapGroup.keySet()) {
			HashMap<String, Object> mapJob = getCachedJob(mapJobParameterCache, strJobId) == null ? mapGroup.get(strJobId) : new HashMap<String, Object>(getCachedJob(mapJobParameterCache, strJobId));
			HashMap<String, String> mapDependent = new HashMap<String, String>();
			if (mapJob.get("DEPENDENT") != null) {
				for (java.util.Map.Entry<String, String> entry : ((HashMap<String, String>) mapJob.get("DEPENDENT")).entrySet()) {
					if (!String.valueOf(entry.getValue()).startsWith("CHECK||")) {
						mapDependent.put(entry.getKey(), entry.getValue());
					}
				}
			}
			mapJob.put("DEPENDENT", mapDependent);
			mapJobParameter.put(strJobId, mapJob);
		}
		for (String strJobId : mapGroup.keySet()) {
			for (String strJobIdLinked : getLinkedJobIds(mapJobParameter.get(strJobId))) {
				if (!mapJobParameter.containsKey(strJobIdLinked)) {
					getJobMapWithDepedency(strJobIdLinked, mapJobParameter, true, lastUpdate, mapJobParameterCache, blnSingleJob, blnFullJobWorkflow);
				}
			}
		}
		return mapJobParameter;
	}

	/**
	 * The cache's entry of a job; null where the cache has none or only an empty one (a job of a
	 * group that the cache has not loaded yet).
	 */
	private HashMap<String, Object> getCachedJob(LinkedHashMap<String, HashMap<String, Object>> mapJobParameterCache, String strJobId) {
		HashMap<String, Object> mapJob = mapJobParameterCache == null ? null : mapJobParameterCache.get(strJobId);
		return mapJob == null || mapJob.get("JOB_ID") == null ? null : mapJob;
	}

	/**
	 * The ids of the jobs a workflow entry links to (its DEPENDENCY, JOB_CHECK_DEPENDENCY and
	 * DEPENDENT maps).
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<String> getLinkedJobIds(HashMap<String, Object> mapJob) {
		ArrayList<String> lstJobIds = new ArrayList<String>();
		for (String strKey : new String[] {"DEPENDENCY", "JOB_CHECK_DEPENDENCY", "DEPENDENT"}) {
			if (mapJob.get(strKey) != null) {
				for (String strJobId : ((HashMap<String, String>) mapJob.get(strKey)).keySet()) {
					if (strJobId != null && !strJobId.isEmpty() && !lstJobIds.contains(strJobId)) {
						lstJobIds.add(strJobId);
					}
				}
			}
		}
		return lstJobIds;
	}

	/**
	 * Workflow entries of the jobs that strWhere (with its one parameter) selects, read through
	 * the connection of startConnectionDB or, without one, a connection of its own.
	 */
	private LinkedHashMap<String, HashMap<String, Object>> loadJobMap(String strWhere, String strParameter, long lastUpdate) throws Exception {
		if (connDB != null && !connDB.isClosed()) {
			return loadJobMap(connDB, strWhere, strParameter, lastUpdate);
		}
		try (Connection connSQL = getConnection(0, mapConnection, strHomeDir, Integer.MIN_VALUE, false, true)) {
			return loadJobMap(connSQL, strWhere, strParameter, lastUpdate);
		}
	}

	private LinkedHashMap<String, HashMap<String, Object>> loadJobMap(Connection connSQL, String strWhere, String strParameter, long lastUpdate) throws Exception {
		LinkedHashMap<String, HashMap<String, Object>> mapJobs = new LinkedHashMap<String, HashMap<String, Object>>();
		try (PreparedStatement pstmtJob = connSQL.prepareStatement(strSQLJobMap + strWhere + " ORDER BY A.JOB_ID");
				PreparedStatement pstmtDependency = connSQL.prepareStatement(strSQLJobLink + "INNER JOIN JETL_T_JOB B ON A.JOB_ID_DEPENDENCY = B.JOB_ID INNER JOIN JETL_R_JOB_TYPE C ON B.JOB_TYPE_ID = C.JOB_TYPE_ID "
						+ "LEFT OUTER JOIN JETL_E_JOB_DEPENDENCY_PENDING D ON A.JOB_ID = D.JOB_ID AND A.JOB_ID_DEPENDENCY = D.JOB_ID_DEPENDENCY WHERE A.JOB_ID = ?");
				PreparedStatement pstmtDependent = connSQL.prepareStatement(strSQLJobLink + "INNER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID INNER JOIN JETL_R_JOB_TYPE C ON B.JOB_TYPE_ID = C.JOB_TYPE_ID "
						+ "LEFT OUTER JOIN JETL_E_JOB_DEPENDENCY_PENDING D ON A.JOB_ID = D.JOB_ID AND A.JOB_ID_DEPENDENCY = D.JOB_ID_DEPENDENCY WHERE A.JOB_ID_DEPENDENCY = ?");
				PreparedStatement pstmtStatus = connSQL.prepareStatement(strSQLJobStatus)) {
			if (strParameter != null) {
				pstmtJob.setInt(1, Integer.parseInt(strParameter));
			}
			try (ResultSet rs = pstmtJob.executeQuery()) {
				while (rs.next()) {
					if (mapJobs.containsKey(rs.getString("JOB_ID"))) {
						continue;
					}
					HashMap<String, Object> mapJob = new HashMap<String, Object>();
					for (String strColumn : new String[] {"JOB_ID", "JOB_NAME", "JOB_GROUP", "JOB_GROUP_ID", "JOB_TYPE", "SCHEDULE", "COMMAND", "COMMENTS", "LOCKED_BY",
							"LOCKED_BY_FULL_NAME", "DESCRIPTION_LOCK", "REASON_LOCK", "DATA_LAKE_ZONE_TYPE", "IMPORTANCE"}) {
						mapJob.put(strColumn, rs.getString(strColumn) == null ? "" : rs.getString(strColumn));
					}
					mapJob.put("FLG_LOCKED", rs.getString("FLG_LOCKED") == null ? "N" : rs.getString("FLG_LOCKED"));
					boolean blnCheck = "CHECK".equals(rs.getString("JOB_TYPE"));
					HashMap<String, String> mapDependency = readJobLinks(pstmtDependency, rs.getInt("JOB_ID"), "OK");
					mapJob.put("DEPENDENCY", blnCheck ? new HashMap<String, String>() : mapDependency);
					mapJob.put("JOB_CHECK_DEPENDENCY", blnCheck ? mapDependency : new HashMap<String, String>());
					mapJob.put("DEPENDENT", readJobLinks(pstmtDependent, rs.getInt("JOB_ID"), messageFormat("53.2")));
					for (int i = 1; i <= 5; i++) {
						pstmtStatus.setTimestamp(i, new Timestamp(lastUpdate));
					}
					pstmtStatus.setInt(6, rs.getInt("JOB_ID"));
					mapJob.put("STATUS", "");
					mapJob.put("FLG_MANUAL", "");
					mapJob.put("EXECUTED_BY", "");
					mapJob.put("FLG_DEPENDENCY", "");
					try (ResultSet rsStatus = pstmtStatus.executeQuery()) {
						if (rsStatus.next()) {
							mapJob.put("STATUS", rsStatus.getString("STATUS") == null ? "" : rsStatus.getString("STATUS"));
							mapJob.put("FLG_MANUAL", rsStatus.getString("FLG_MANUAL") == null ? "" : rsStatus.getString("FLG_MANUAL"));
							mapJob.put("EXECUTED_BY", rsStatus.getString("EXECUTED_BY_FULL_NAME") != null ? rsStatus.getString("EXECUTED_BY_FULL_NAME")
									: rsStatus.getString("EXECUTED_BY") == null ? "" : rsStatus.getString("EXECUTED_BY"));
							mapJob.put("FLG_DEPENDENCY", rsStatus.getString("FLG_DEPENDENCY") == null ? "" : rsStatus.getString("FLG_DEPENDENCY"));
						}
					}
					mapJobs.put(rs.getString("JOB_ID"), mapJob);
				}
			}
		}
		return mapJobs;
	}

	/**
	 * Other job id -> "type||status||condition||name||<strReleased or NOK>" for each dependency row
	 * of the job (released when it has a JETL_E_JOB_DEPENDENCY_PENDING row).
	 */
	private HashMap<String, String> readJobLinks(PreparedStatement pstmt, int intJobId, String strReleased) throws Exception {
		HashMap<String, String> mapLinks = new HashMap<String, String>();
		pstmt.setInt(1, intJobId);
		try (ResultSet rs = pstmt.executeQuery()) {
			while (rs.next()) {
				mapLinks.put(rs.getString("JOB_ID"), new StringBuilder(String.valueOf(rs.getString("JOB_TYPE"))).append("||").append(rs.getString("STATUS")).append("||")
						.append(rs.getString("CONDITION_TYPE")).append("||").append(rs.getString("JOB_NAME")).append("||")
						.append(rs.getTimestamp("DEPENDENCY_MODIFIED_DATE") == null ? "NOK" : strReleased).toString());
			}
		}
		return mapLinks;
	}

	/**
	 * Same as JiangUtils.checkObjectLockByObjectId.
	 */
	public String checkObjectLockByObjectId(Integer intObjectId, boolean blnOtherUser, String strObjectType) throws Exception {
		return new JiangUtils(mapConnection, strUserName, blnServer, strHomeDir, logger).checkObjectLockByObjectId(intObjectId.intValue(), blnOtherUser, strObjectType);
	}

	/**
	 * What a job parameter gives when the job runs today: a date expression
	 * {mask#DD|MM|YY|YYYY|HH#amount[#PRIMEIRO_DIA|ULTIMO_DIA]} is worked out from today's reference
	 * date as the job runner does (month names in strLocale, e.g. "en_US"); a value not starting
	 * with "{" stays as it is, whatever strParmType says, and one that starts with "{" but is no
	 * such expression throws, as it fails the job in the runner.
	 */
	public String simulateParmWizard(String strParmType, String strParmExpression, String strLocale) throws Exception {
		Calendar cal = Calendar.getInstance();
		String strReferenceDate = new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
		String strValue = strParmExpression;
		if (strParmExpression != null && strParmExpression.startsWith("{")) {
			String[] arrParmValues = strParmExpression.replace("{", "").replace("}", "").split("#");
			Locale locale = strLocale == null ? Locale.getDefault() : Locale.forLanguageTag(strLocale.replace('_', '-'));
			int intAmount = Integer.parseInt(arrParmValues[2]);
			if (arrParmValues[1].equals("DD")) {
				cal.add(Calendar.DAY_OF_MONTH, intAmount);
			} else if (arrParmValues[1].equals("MM")) {
				cal.add(Calendar.MONTH, intAmount);
			} else if (arrParmValues[1].equals("YY") || arrParmValues[1].equals("YYYY")) {
				cal.add(Calendar.YEAR, intAmount);
			} else if (arrParmValues[1].equals("HH")) {
				cal.add(Calendar.HOUR, intAmount);
			}
			if (arrParmValues.length == 4) {
				if (arrParmValues[3].equals("PRIMEIRO_DIA") || arrParmValues[3].equals("FIRST_DAY")) {
					cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
				} else if (arrParmValues[3].equals("ULTIMO_DIA") || arrParmValues[3].equals("\u00daLTIMO_DIA") || arrParmValues[3].equals("LAST_DAY")) {
					cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
				}
			}
			strValue = new SimpleDateFormat(arrParmValues[0], locale).format(cal.getTime());
		}
		return new StringBuilder("Data Refer\u00eancia - ").append(strReferenceDate).append(" => ").append(strValue).toString();
	}

	/**
	 * The address of this host other clients reach it by: the first IPv4 address of an interface
	 * that is up and not loopback, else InetAddress.getLocalHost().
	 */
	public InetAddress getCurrentIp() throws Exception {
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (networkInterface.isUp() && !networkInterface.isLoopback()) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						return address;
					}
				}
			}
		}
		return InetAddress.getLocalHost();
	}

	/**
	 * Writes a Kerberos keytab (MIT format 0x0502) to strKeyTabFile with the AES256 and AES128 keys
	 * of strUser ("user@REALM", or the default realm of krb5.conf) and strPassword, key version 1.
	 */
	public void generateKeyTab(String strUser, String strPassword, String strKeyTabFile) throws Exception {
		KerberosPrincipal principal = new KerberosPrincipal(strUser);
		String[] arrComponents = principal.getName().substring(0, principal.getName().lastIndexOf('@')).split("/");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(strKeyTabFile))) {
			out.writeShort(0x0502);
			for (String strAlgorithm : new String[] {"AES256", "AES128"}) {
				KerberosKey key = new KerberosKey(principal, strPassword.toCharArray(), strAlgorithm);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream entry = new DataOutputStream(baos);
				entry.writeShort(arrComponents.length);
				writeCountedString(entry, principal.getRealm());
				for (String strComponent : arrComponents) {
					writeCountedString(entry, strComponent);
				}
				entry.writeInt(principal.getNameType());
				entry.writeInt((int) (System.currentTimeMillis() / 1000));
				entry.writeByte(1);
				entry.writeShort(key.getKeyType());
				entry.writeShort(key.getEncoded().length);
				entry.write(key.getEncoded());
				entry.writeInt(1);
				out.writeInt(baos.size());
				out.write(baos.toByteArray());
			}
		}
	}

	private static void writeCountedString(DataOutputStream out, String strValue) throws Exception {
		byte[] arrBytes = strValue.getBytes(StandardCharsets.UTF_8);
		out.writeShort(arrBytes.length);
		out.write(arrBytes);
	}
}
