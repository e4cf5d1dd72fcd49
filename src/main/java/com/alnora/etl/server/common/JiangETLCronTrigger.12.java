/*
 * Copies server settings from the JETL_U_CONFIG table into two key=value configuration files,
 * reloads the scheduler's refresh settings into this object's fields, and records refresh events
 * in the system monitor table. updateServerSettings reads both files into ordered maps and
 * overwrites eight keys with database values, or with built-in defaults when a row is missing. It
 * then rewrites both files, asks the shared job queue to reload its parallel-job limit, and reads
 * four refresh settings into the fields. addJETLRefreshStepToSystemMonitor runs on its own: it
 * inserts one monitor row tagged with intNodeID. Both methods open their own connection through
 * jUtils and mapConnection, so those fields must be assigned before either method is called.
 */
package com.alnora.etl.server.common;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Holds the refresh and garbage-collection settings that updateServerSettings loads, plus the
 * connection inputs that both methods share.
 */
public class JiangETLCronTrigger {

	/**
	 * updateServerSettings only ever sets this to true, when a REFRESH_AUTOMATICO row exists; it
	 * never sets it back to false.
	 */
	boolean blnAutomaticRefresh = false;
	/**
	 * Stays true unless the AUTO_SCHEDULE_AFTER_REFRESH value is exactly "N"; "n" or "No" leave it
	 * true.
	 */
	boolean blnAutoScheduleAfterRefresh = true;
	/**
	 * Same rule as the flag above, read from RESTART_JOB_AFTER_REFRESH.
	 */
	boolean blnRestartJobAfterRefresh = true;
	/**
	 * Refresh time with its colons removed, so a stored "02:30" becomes "0230".
	 */
	String strAutoRefreshMinuteHour = "";
	/**
	 * Stays 0 until an INTERVAL_HOUR_GARBAGE_COLLECTION row is read.
	 */
	int intIntervalHourGarbageCollection = 0;
	/**
	 * Written to the NODE_ID column of each system monitor row.
	 */
	int intNodeID = 1;
	Logger logger = new Logger();
	/**
	 * Not set anywhere in this class; both methods pass it to jUtils.getConnection, so a null here
	 * fails every call.
	 */
	HashMap<String,String> mapConnection;
	JiangUtils jUtils;

	/**
	 * Atualiza os arquivos de configuração do servidor com os valores da base de dados
	 * e recarrega as configurações do agendador
	 * @param strUserName
	 * @return Mensagem de sucesso ou de erro
	 */
	public String updateServerSettings(String strUserName) {
		try {
		String strMessage = "";
		// Any exception in the file or database work below lands in the catch at the end and is
		// returned as the message, so both files may already have been rewritten when an error
		// string comes back.
		try {
			//Iniciar uma conexão SQL
			try (Connection connServerSettings = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
				//Ler os arquivos de configuração do servidor, em caso de não existirem são criados dinamicamente
				File checkJETLServerConf = new File(launcherJETL.getHomeDir() + JiangConstants.strServerConfFile);
				// The path is built by plain concatenation, so the home directory is expected to
				// have no trailing separator.
				File checkJETLServerServiceConf = new File(launcherJETL.getHomeDir() + "/jetlServerService64.ini");
				// LinkedHashMap keeps the order in which lines were read, so the rewritten files
				// keep their layout and new keys are added at the end.
				LinkedHashMap<String, String> mapJETLServerConf = new LinkedHashMap<String, String>();
				LinkedHashMap<String, String> mapJETLServerServiceConf = new LinkedHashMap<String, String>();
				if (checkJETLServerConf.exists()) {
					//Ler o arquivo e carregar na memória
					try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(checkJETLServerConf),"UTF-8"))) {
						String line;
						while ((line = br.readLine()) != null) {
							// The key is the text before the first '=' and the value is the rest,
							// so "a=b=c" gives key "a" and value "b=c". Lines without '=', such as
							// comments, become keys with an empty value. For duplicate keys the
							// last value wins but the first position is kept, and repeated blank
							// lines collapse into one.
							mapJETLServerConf.put(line.indexOf("=")>-1 ? line.substring(0, line.indexOf("=")) : line , line.indexOf("=")>-1 ? line.substring(line.indexOf("=")+1, line.length()) : "");
						}
					}
				} else {
					//Carregar sem informação, pois vai estar tudo como default
					mapJETLServerConf.put("#JETL Server properties", "");
				}
				if (checkJETLServerServiceConf.exists()) {
					//Ler o arquivo e carregar na memória
					try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(checkJETLServerServiceConf),"UTF-8"))) {
						String line;
						while ((line = br.readLine()) != null) {
							mapJETLServerServiceConf.put(line.indexOf("=")>-1 ? line.substring(0, line.indexOf("=")) : line , line.indexOf("=")>-1 ? line.substring(line.indexOf("=")+1, line.length()) : "");
						}
					}
				} else {
					//Carregar sem informação, pois vai estar tudo como default
					mapJETLServerServiceConf.put("#JETL Server Service properties", "");
				}

				//Atualizar as configurações do JETL Server
				String strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_METADATA_URL_CONNECION'";
				Statement stmt = connServerSettings.createStatement();
				ResultSet rsConfigMDJETL = stmt.executeQuery(strSQL);
				// Every lookup follows the same pattern: start from a default and replace it only
				// when a row exists, taking the first row returned. A NULL VALUE is stored as
				// null, and the writer then writes that key without an "=".
				String strMDURLConnectionTmp = "jdbc:mariadb://127.0.0.1:3307/bdjetl"; //Default
				if (rsConfigMDJETL.next()) {
					strMDURLConnectionTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				// Both files get the same value, so they always agree on these eight keys after a
				// successful run.
				mapJETLServerConf.put("jetl.mdconnstring", strMDURLConnectionTmp);
				mapJETLServerServiceConf.put("jetl.mdconnstring", strMDURLConnectionTmp);

				strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_METADATA_USER'";
				stmt = connServerSettings.createStatement();
				rsConfigMDJETL = stmt.executeQuery(strSQL);
				String strMDUserTmp = "JIANGADM"; //Default
				if (rsConfigMDJETL.next()) {
					strMDUserTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				mapJETLServerConf.put("jetl.mdconnuser", strMDUserTmp);
				mapJETLServerServiceConf.put("jetl.mdconnuser", strMDUserTmp);

				strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_METADATA_PASSWORD'";
				stmt = connServerSettings.createStatement();
				rsConfigMDJETL = stmt.executeQuery(strSQL);
				// This fallback is written to both files whenever no JETL_SERVER_METADATA_PASSWORD
				// row exists.
				String strMDPasswordTmp = "7H9IWIQTslZe4IgQnuMhrk=="; //Default
				if (rsConfigMDJETL.next()) {
					strMDPasswordTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				mapJETLServerConf.put("jetl.mdconnpass", strMDPasswordTmp);
				mapJETLServerServiceConf.put("jetl.mdconnpass", strMDPasswordTmp);

				strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_NAME'";
				stmt = connServerSettings.createStatement();
				rsConfigMDJETL = stmt.executeQuery(strSQL);
				String strMDServerNameTmp = "JIANGADM"; //Default
				if (rsConfigMDJETL.next()) {
					strMDServerNameTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				mapJETLServerConf.put("jetl.servername", strMDServerNameTmp);
				mapJETLServerServiceConf.put("jetl.servername", strMDServerNameTmp);
				
				strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_ENABLE_WEB_SERVER'";
				stmt = connServerSettings.createStatement();
				rsConfigMDJETL = stmt.executeQuery(strSQL);
				String strEnableWebServerTmp = "S"; //Default
				if (rsConfigMDJETL.next()) {
					strEnableWebServerTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				mapJETLServerConf.put("jetl.enablewebserver", strEnableWebServerTmp);
				mapJETLServerServiceConf.put("jetl.enablewebserver", strEnableWebServerTmp);
				
				strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_SERVER_PORT'";
				stmt = connServerSettings.createStatement();
				rsConfigMDJETL = stmt.executeQuery(strSQL);
				String strWebServerPortTmp = "8443"; //Default
				if (rsConfigMDJETL.next()) {
					strWebServerPortTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				mapJETLServerConf.put("jetl.webport", strWebServerPortTmp);
				mapJETLServerServiceConf.put("jetl.webport", strWebServerPortTmp);
				
				strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_SERVER_PROTOCOL'";
				stmt = connServerSettings.createStatement();
				rsConfigMDJETL = stmt.executeQuery(strSQL);
				String strWebProtocolTmp = "HTTPS"; //Default
				if (rsConfigMDJETL.next()) {
					strWebProtocolTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				mapJETLServerConf.put("jetl.webprotocol", strWebProtocolTmp);
				mapJETLServerServiceConf.put("jetl.webprotocol", strWebProtocolTmp);
				
				strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_LOGIN_URL'";
				stmt = connServerSettings.createStatement();
				rsConfigMDJETL = stmt.executeQuery(strSQL);
				String strWebLoginURLTmp = "https://localhost:8443/login"; //Default
				if (rsConfigMDJETL.next()) {
					strWebLoginURLTmp = rsConfigMDJETL.getString("VALUE");
				}
				rsConfigMDJETL.close();
				rsConfigMDJETL = null;
				stmt.close();
				stmt = null;
				mapJETLServerConf.put("jetl.web.login.url", strWebLoginURLTmp);
				mapJETLServerServiceConf.put("jetl.web.login.url", strWebLoginURLTmp);

				//Atualiza o arquivo com essas informações
				try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(checkJETLServerConf, false),"UTF-8"))) {
					for (String strKey : mapJETLServerConf.keySet()) {
						// A key whose value is null or empty is written alone, so a line read as
						// "a=" comes back as "a", while comment lines come back unchanged.
						bw.write(strKey + (mapJETLServerConf.get(strKey)!=null && !mapJETLServerConf.get(strKey).equals("") ? "=" + mapJETLServerConf.get(strKey) : ""));
						bw.newLine();
					}
				}
				try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(checkJETLServerServiceConf, false),"UTF-8"))) {
					for (String strKey : mapJETLServerServiceConf.keySet()) {
						bw.write(strKey + (mapJETLServerServiceConf.get(strKey)!=null && !mapJETLServerServiceConf.get(strKey).equals("") ? "=" + mapJETLServerServiceConf.get(strKey) : ""));
						bw.newLine();
					}
				}

				//Recarregar o número máximo de jobs em paralelo
				try {
					logger.info("Loading Max Parallel Jobs...");
					// queueJob is static and shared with the cron thread; a failure here is only
					// logged and does not stop the refresh settings from loading.
					JiangETLMultiServerCronTriggerThread.queueJob.loadMaxParallelJobs();
				} catch (Exception ex) {
					logger.error("[loadMaxParallelJobs] Error - " + ex.toString());
				}

				//Atualizar as configurações do JETL Refresh
				try {
					// Each of the four refresh settings has its own try, so one bad row or failed
					// query does not skip the others.
					stmt = connServerSettings.createStatement();
					strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_AUTOMATICO'";
					rsConfigMDJETL = stmt.executeQuery(strSQL);
					if (rsConfigMDJETL.next()) {
						blnAutomaticRefresh = true;
						// getString returning null throws here; the catch logs it and the flag has
						// already been set to true.
						strAutoRefreshMinuteHour = rsConfigMDJETL.getString("VALUE").replace(":", "");
						logger.info("Automatic Refresh - " + rsConfigMDJETL.getString("VALUE"));
					}
					rsConfigMDJETL.close();
					stmt.close();
				} catch (Exception ex) {
					logger.error("[updateServerSettings][INTERVAL_SYSTEM_MONITOR_COLLECTION] Error - " + ex.toString());
				}

				try {
					stmt = connServerSettings.createStatement();
					strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'AUTO_SCHEDULE_AFTER_REFRESH'";
					rsConfigMDJETL = stmt.executeQuery(strSQL);
					if (rsConfigMDJETL.next()) {
						// A NULL VALUE throws inside equals; the catch logs it and the flag keeps
						// its previous value.
						blnAutoScheduleAfterRefresh = (rsConfigMDJETL.getString("VALUE").equals("N") ? false : true);
						logger.info("Auto Schedule After Refresh - " + rsConfigMDJETL.getString("VALUE"));
					}
					rsConfigMDJETL.close();
					stmt.close();
				} catch (Exception ex) {
					logger.error("[updateServerSettings][INTERVAL_SYSTEM_MONITOR_COLLECTION] Error - " + ex.toString());
				}

				try {
					stmt = connServerSettings.createStatement();
					strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'RESTART_JOB_AFTER_REFRESH'";
					rsConfigMDJETL = stmt.executeQuery(strSQL);
					if (rsConfigMDJETL.next()) {
						blnRestartJobAfterRefresh = (rsConfigMDJETL.getString("VALUE").equals("N") ? false : true);
						logger.info("Restart Job After Refresh - " + rsConfigMDJETL.getString("VALUE"));
					}
					rsConfigMDJETL.close();
					stmt.close();
				} catch (Exception ex) {
					logger.error("[updateServerSettings][INTERVAL_SYSTEM_MONITOR_COLLECTION] Error - " + ex.toString());
				}

				try {
					stmt = connServerSettings.createStatement();
					strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'INTERVAL_HOUR_GARBAGE_COLLECTION'";
					rsConfigMDJETL = stmt.executeQuery(strSQL);
					if (rsConfigMDJETL.next()) {
						// Under JDBC rules getInt returns 0 for SQL NULL.
						intIntervalHourGarbageCollection = rsConfigMDJETL.getInt("VALUE");
						logger.info("Interval Hour Garbage Collection - " + rsConfigMDJETL.getString("VALUE"));
					}
					rsConfigMDJETL.close();
					stmt.close();
				} catch (Exception ex) {
					logger.error("[updateServerSettings][INTERVAL_SYSTEM_MONITOR_COLLECTION] Error - " + ex.toString());
				}

				logger.info("Server settings was updated by user " + strUserName);
				// Reached only when nothing above threw, so the caller can tell success from
				// failure by this exact text.
				strMessage = "Server settings was updated by user " + strUserName;

			}

		} catch (Exception ex) {
			logger.error("[updateServerSettings] Error - " + ex.toString());
			strMessage = ex.toString();
		}

		return strMessage;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}

	}

	
	/** 
	 * Adiciona o step de refresh no System Monitor
	 */
	public void addJETLRefreshStepToSystemMonitor(String strMessage) {

		try {
		try {

			//Iniciar uma conexão SQL
			try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
				// With auto-commit off, the insert becomes durable only through the explicit
				// commit below; if executeUpdate throws, commit is never reached and the error is
				// only logged.
				connSQL.setAutoCommit(false);

				//Inserir registro
				String strSQLSystemMonitor = "";
				// Stays -1 when no JETL_REFRESH type exists, and the insert still runs with that
				// value.
				int intJETLRefreshSystemMonitorID = -1;

				// The ORDER BY makes the lowest type id win if several rows share the JETL_REFRESH
				// description.
				strSQLSystemMonitor = "SELECT SYSTEM_MONITOR_TYPE_ID, SHDESC FROM JETL_R_SYSTEM_MONITOR_TYPE WHERE SHDESC = 'JETL_REFRESH' ORDER BY SYSTEM_MONITOR_TYPE_ID";
				PreparedStatement pstmtSQLSystemMonitor = connSQL.prepareStatement(strSQLSystemMonitor);
				ResultSet rsConexaoSystemMonitor = pstmtSQLSystemMonitor.executeQuery();
				if (rsConexaoSystemMonitor.next()) {
					intJETLRefreshSystemMonitorID = rsConexaoSystemMonitor.getInt("SYSTEM_MONITOR_TYPE_ID");
				}
				rsConexaoSystemMonitor.close();
				rsConexaoSystemMonitor = null;
				pstmtSQLSystemMonitor.close();
				pstmtSQLSystemMonitor = null;

				strSQLSystemMonitor = "INSERT INTO JETL_T_SYSTEM_MONITOR (COLLECT_DATE, SYSTEM_MONITOR_TYPE_ID, SYSTEM_MONITOR_STATISTICS, CREATED_BY, CREATED_DATE, MODIFIED_BY, MODIFIED_DATE, NODE_ID) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
				pstmtSQLSystemMonitor = connSQL.prepareStatement(strSQLSystemMonitor);
				// Each timestamp comes from its own Calendar call, so COLLECT_DATE, CREATED_DATE
				// and MODIFIED_DATE may differ by a few milliseconds.
				pstmtSQLSystemMonitor.setTimestamp(1, new Timestamp(Calendar.getInstance().getTime().getTime()));
				pstmtSQLSystemMonitor.setInt(2, intJETLRefreshSystemMonitorID);
				// The caller's text is stored as the row's statistics.
				pstmtSQLSystemMonitor.setString(3, strMessage);
				pstmtSQLSystemMonitor.setString(4, "JETL");
				pstmtSQLSystemMonitor.setTimestamp(5, new Timestamp(Calendar.getInstance().getTime().getTime()));
				pstmtSQLSystemMonitor.setString(6, "JETL");
				pstmtSQLSystemMonitor.setTimestamp(7, new Timestamp(Calendar.getInstance().getTime().getTime()));
				pstmtSQLSystemMonitor.setInt(8, intNodeID);
				pstmtSQLSystemMonitor.executeUpdate();
				connSQL.commit();
				pstmtSQLSystemMonitor.close();
				pstmtSQLSystemMonitor = null;
				
			}

		} catch (Exception ex) {
			// Failures are only logged; the method returns normally, so callers cannot tell
			// whether the row was written.
			logger.error("[addJETLRefreshStepToSystemMonitor] Error - " + ex.toString());
		}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}


	}




}
