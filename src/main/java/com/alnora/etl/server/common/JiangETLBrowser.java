/*
 * Runs one browser-automation step of a job. execute reads the JETL_T_BROWSER row for strBrowserId
 * into the *Tmp fields, expands the <<PARMn>>, connection, <<JETL_HOME>> and <<JETL:TAG:...>>
 * placeholders in them, and hands them to executeCommand. When any field holds a tag placeholder,
 * the tag's value list is fetched once and executeCommand runs once per row, each time starting
 * again from the text as it was before tag expansion. executeCommand drives SeleniumUtils, records
 * the downloaded file through writeLogDetail and can extract it. The *Tmp fields are the state
 * these methods share, so execute must run first, and stopBrowser closes whatever SeleniumUtils
 * the latest executeCommand left open.
 */
package com.alnora.etl.server.common;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.SeleniumUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

public class JiangETLBrowser {

	String strBrowserId;
	String strJobName;
	HashMap<String, String> mapConnection;
	Connection connSQL;
	Statement stmt;
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * The eight job parameters start as empty strings but the constructor overwrites them, so each
	 * may be null; execute treats null and empty alike and skips that parameter.
	 */
	String strParm1 = "";
	String strParm2 = "";
	String strParm3 = "";
	String strParm4 = "";
	String strParm5 = "";
	String strParm6 = "";
	String strParm7 = "";
	String strParm8 = "";
	String fromServer = "";
	String fromUser = "";
	Process proc;
	Logger logger;
	BufferedReader stdInput = null;
	BufferedReader stdError = null;
	JSch jsch;
	Session session = null;
	Runtime rt;
	Socket clientSocket = null;
	PrintWriter out = null;
	BufferedReader in = null;
	ObjectInputStream ois = null;
	JiangUtils jUtils;
	int intExclusionCount = -1;
	int intTotalRecords = -1;
	SeleniumUtils seleniumUtils = null;
	/**
	 * Path reported by SeleniumUtils after navigation; empty or null means no file was produced
	 * and nothing is logged or extracted.
	 */
	String strFilenameOut = "";
	/**
	 * The five browser text fields are loaded by execute, rewritten in place by each substitution
	 * pass, and read by executeCommand, which takes no arguments and depends on them.
	 */
	String strBrowserNameTmp = "";
	String strBrowserPreferencesTmp = "";
	String strBrowserPathTmp = "";
	String strBrowserArgumentsTmp = "";
	String strBrowserURLBaseTmp = "";
	String strBrowserCommandsTmp = "";
	/**
	 * Only the exact values "ZIP" and "GZIP" trigger extraction in executeCommand; any other
	 * value, including empty, leaves the downloaded file as is.
	 */
	String strUncompressAfterTransmission = "";
	/**
	 * Set by execute from the browser's connection type and passed to SeleniumUtils; it is either
	 * "EDGE" or "CHROME".
	 */
	String strWebDriverType = "";
	/**
	 * Connection id read from the browser row; it selects the connection whose user, password and
	 * URL fill the connection placeholders. It stays 0 if no row matched.
	 */
	int intConnectionIdTmp = 0;
	/**
	 * Key written to every JETL_E_JOB_LOG_DETAIL row for this run.
	 */
	int pSeq = 0;

	/**
	 * Only stores its arguments; no database or browser work happens until execute is called.
	 */
	public JiangETLBrowser(String strBrowserId, HashMap<String, String> mapConnection, String strJobName, String strParm1, String strParm2, String strParm3, String strParm4,
			String strParm5, String strParm6, String strParm7, String strParm8, int pSeq, Logger logger) {
		this.strBrowserId = strBrowserId;
		this.mapConnection = mapConnection;
		this.strJobName = strJobName;
		this.strParm1 = strParm1;
		this.strParm2 = strParm2;
		this.strParm3 = strParm3;
		this.strParm4 = strParm4;
		this.strParm5 = strParm5;
		this.strParm6 = strParm6;
		this.strParm7 = strParm7;
		this.strParm8 = strParm8;
		this.pSeq = pSeq;
		this.logger = logger;
	}

	public void execute() throws Exception {
		// jUtils is built from JiangETLMultiServer's static settings, while the queries below use
		// the mapConnection given to this instance. writeLogDetail also relies on jUtils, so it
		// needs execute to have run first.
		jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
		logger.debug("[JiangETLBrowser][" + strJobName + "][execute] Loading driver: " + mapConnection.get("driver-class"));
		// Class.forName throws ClassNotFoundException if the driver named by "driver-class" is not
		// on the classpath, so the run stops before any connection is opened.
		Class.forName(mapConnection.get("driver-class"));
		logger.debug("[JiangETLBrowser][" + strJobName + "][execute] Starting Connection...");
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
			logger.debug("[JiangETLBrowser][" + strJobName + "][execute] Connection Successful.");
			connSQL.setAutoCommit(false);
			PreparedStatement pstmtBrowser = connSQL.prepareStatement("SELECT A.BROWSER_ID, " + "A.BROWSER_NAME, "
					+ "A.CONNECTION_ID, "
					+ "A.BROWSER_PREFERENCES, "
					+ "A.BROWSER_PATH, "
					+ "A.BROWSER_ARGUMENTS, "
					+ "A.UNCOMPRESS_AFTER_TRANSMISSION , "
					+ "A.BROWSER_URL_BASE, "
					+ "A.BROWSER_COMMANDS "
					+ "FROM JETL_T_BROWSER A "
					+ "WHERE A.BROWSER_ID = ?");
			pstmtBrowser.setString(1, strBrowserId);
			// The statement is also kept in the stmt field, and the close below goes through that
			// field.
			stmt = pstmtBrowser;
			ResultSet rsConexao = pstmtBrowser.executeQuery();
			// If several rows share the id, the last one read wins. If none match, every text
			// field stays "" and intConnectionIdTmp stays 0.
			while (rsConexao.next()) {
				strBrowserNameTmp = rsConexao.getString("BROWSER_NAME") != null ? rsConexao.getString("BROWSER_NAME") : "";
				strBrowserPreferencesTmp = rsConexao.getString("BROWSER_PREFERENCES") != null ? rsConexao.getString("BROWSER_PREFERENCES") : "";
				intConnectionIdTmp = rsConexao.getInt("CONNECTION_ID");
				strBrowserPathTmp = rsConexao.getString("BROWSER_PATH") != null ? rsConexao.getString("BROWSER_PATH") : "";
				strBrowserArgumentsTmp = rsConexao.getString("BROWSER_ARGUMENTS") != null ? rsConexao.getString("BROWSER_ARGUMENTS") : "";
				strBrowserURLBaseTmp = rsConexao.getString("BROWSER_URL_BASE") != null ? rsConexao.getString("BROWSER_URL_BASE") : "";
				strBrowserCommandsTmp = rsConexao.getString("BROWSER_COMMANDS") != null ? rsConexao.getString("BROWSER_COMMANDS") : "";
				strUncompressAfterTransmission = rsConexao.getString("UNCOMPRESS_AFTER_TRANSMISSION") == null ? "" : rsConexao.getString("UNCOMPRESS_AFTER_TRANSMISSION");
			}
			rsConexao.close();
			stmt.close();
		}
		// Collects only the non-empty parameters, keyed "PARM1" to "PARM8", and passes them to
		// getTagValueList. An empty parameter leaves its <<PARMn>> token untouched in every field.
		HashMap<String, String> mapParameters = new HashMap<>();
		if (strParm1 != null && !strParm1.equals("")) {
			strBrowserPreferencesTmp = strBrowserPreferencesTmp.replace("<<PARM1>>", strParm1);
			strBrowserPathTmp = strBrowserPathTmp.replace("<<PARM1>>", strParm1);
			strBrowserArgumentsTmp = strBrowserArgumentsTmp.replace("<<PARM1>>", strParm1);
			strBrowserURLBaseTmp = strBrowserURLBaseTmp.replace("<<PARM1>>", strParm1);
			strBrowserCommandsTmp = strBrowserCommandsTmp.replace("<<PARM1>>", strParm1);
			mapParameters.put("PARM1", strParm1);
		}
		if (strParm2 != null && !strParm2.equals("")) {
			strBrowserPreferencesTmp = strBrowserPreferencesTmp.replace("<<PARM2>>", strParm2);
			strBrowserPathTmp = strBrowserPathTmp.replace("<<PARM2>>", strParm2);
			strBrowserArgumentsTmp = strBrowserArgumentsTmp.replace("<<PARM2>>", strParm2);
			strBrowserURLBaseTmp = strBrowserURLBaseTmp.replace("<<PARM2>>", strParm2);
			strBrowserCommandsTmp = strBrowserCommandsTmp.replace("<<PARM2>>", strParm2);
			mapParameters.put("PARM2", strParm2);
		}
		if (strParm3 != null && !strParm3.equals("")) {
			strBrowserPreferencesTmp = strBrowserPreferencesTmp.replace("<<PARM3>>", strParm3);
			strBrowserPathTmp = strBrowserPathTmp.replace("<<PARM3>>", strParm3);
			strBrowserArgumentsTmp = strBrowserArgumentsTmp.replace("<<PARM3>>", strParm3);
			strBrowserURLBaseTmp = strBrowserURLBaseTmp.replace("<<PARM3>>", strParm3);
			strBrowserCommandsTmp = strBrowserCommandsTmp.replace("<<PARM3>>", strParm3);
			mapParameters.put("PARM3", strParm3);
		}
		if (strParm4 != null && !strParm4.equals("")) {
			strBrowserPreferencesTmp = strBrowserPreferencesTmp.replace("<<PARM4>>", strParm4);
			strBrowserPathTmp = strBrowserPathTmp.replace("<<PARM4>>", strParm4);
			strBrowserArgumentsTmp = strBrowserArgumentsTmp.replace("<<PARM4>>", strParm4);
			strBrowserURLBaseTmp = strBrowserURLBaseTmp.replace("<<PARM4>>", strParm4);
			strBrowserCommandsTmp = strBrowserCommandsTmp.replace("<<PARM4>>", strParm4);
			mapParameters.put("PARM4", strParm4);
		}
		if (strParm5 != null && !strParm5.equals("")) {
			strBrowserPreferencesTmp = strBrowserPreferencesTmp.replace("<<PARM5>>", strParm5);
			strBrowserPathTmp = strBrowserPathTmp.replace("<<PARM5>>", strParm5);
			strBrowserArgumentsTmp = strBrowserArgumentsTmp.replace("<<PARM5>>", strParm5);
			strBrowserURLBaseTmp = strBrowserURLBaseTmp.replace("<<PARM5>>", strParm5);
			strBrowserCommandsTmp = strBrowserCommandsTmp.replace("<<PARM5>>", strParm5);
			mapParameters.put("PARM5", strParm5);
		}
		if (strParm6 != null && !strParm6.equals("")) {
			strBrowserPreferencesTmp = strBrowserPreferencesTmp.replace("<<PARM6>>", strParm6);
			strBrowserPathTmp = strBrowserPathTmp.replace("<<PARM6>>", strParm6);
			strBrowserArgumentsTmp = strBrowserArgumentsTmp.replace("<<PARM6>>", strParm6);
			strBrowserURLBaseTmp = strBrowserURLBaseTmp.replace("<<PARM6>>", strParm6);
			strBrowserCommandsTmp = strBrowserCommandsTmp.replace("<<PARM6>>", strParm6);
			mapParameters.put("PARM6", strParm6);
		}
		if (strParm7 != null && !strParm7.equals("")) {
			strBrowserPreferencesTmp = strBrowserPreferencesTmp.replace("<<PARM7>>", strParm7);
			strBrowserPathTmp = strBrowserPathTmp.replace("<<PARM7>>", strParm7);
			strBrowserArgumentsTmp = strBrowserArgumentsTmp.replace("<<PARM7>>", strParm7);
			strBrowserURLBaseTmp = strBrowserURLBaseTmp.replace("<<PARM7>>", strParm7);
			strBrowserCommandsTmp = strBrowserCommandsTmp.replace("<<PARM7>>", strParm7);
			mapParameters.put("PARM7", strParm7);
		}
		if (strParm8 != null && !strParm8.equals("")) {
			strBrowserPreferencesTmp = strBrowserPreferencesTmp.replace("<<PARM8>>", strParm8);
			strBrowserPathTmp = strBrowserPathTmp.replace("<<PARM8>>", strParm8);
			strBrowserArgumentsTmp = strBrowserArgumentsTmp.replace("<<PARM8>>", strParm8);
			strBrowserURLBaseTmp = strBrowserURLBaseTmp.replace("<<PARM8>>", strParm8);
			strBrowserCommandsTmp = strBrowserCommandsTmp.replace("<<PARM8>>", strParm8);
			mapParameters.put("PARM8", strParm8);
		}
		// Parameter values are substituted before the connection and <<JETL_HOME>> tokens, so a
		// parameter whose value contains "<<JETL_HOME>>" is itself expanded by the later pass.
		HashMap<String, String> mapConnectionTmp = jUtils.getConnectionMap(intConnectionIdTmp, mapConnection, JiangETLMultiServer.strHomeDir);
		// Each of "usuario", "senha" and "string-conexao" must be present in mapConnectionTmp,
		// because String.replace throws NullPointerException when the replacement is null.
		strBrowserPreferencesTmp = strBrowserPreferencesTmp.replace("<<JETL:CONNECTION:CONNECTION_USER>>", mapConnectionTmp.get("usuario"));
		strBrowserPathTmp = strBrowserPathTmp.replace("<<JETL:CONNECTION:CONNECTION_USER>>", mapConnectionTmp.get("usuario"));
		strBrowserArgumentsTmp = strBrowserArgumentsTmp.replace("<<JETL:CONNECTION:CONNECTION_USER>>", mapConnectionTmp.get("usuario"));
		strBrowserURLBaseTmp = strBrowserURLBaseTmp.replace("<<JETL:CONNECTION:CONNECTION_USER>>", mapConnectionTmp.get("usuario"));
		strBrowserCommandsTmp = strBrowserCommandsTmp.replace("<<JETL:CONNECTION:CONNECTION_USER>>", mapConnectionTmp.get("usuario"));
		strBrowserPreferencesTmp = strBrowserPreferencesTmp.replace("<<JETL:CONNECTION:CONNECTION_PASSWORD>>", mapConnectionTmp.get("senha"));
		strBrowserPathTmp = strBrowserPathTmp.replace("<<JETL:CONNECTION:CONNECTION_PASSWORD>>", mapConnectionTmp.get("senha"));
		strBrowserArgumentsTmp = strBrowserArgumentsTmp.replace("<<JETL:CONNECTION:CONNECTION_PASSWORD>>", mapConnectionTmp.get("senha"));
		strBrowserURLBaseTmp = strBrowserURLBaseTmp.replace("<<JETL:CONNECTION:CONNECTION_PASSWORD>>", mapConnectionTmp.get("senha"));
		strBrowserCommandsTmp = strBrowserCommandsTmp.replace("<<JETL:CONNECTION:CONNECTION_PASSWORD>>", mapConnectionTmp.get("senha"));
		strBrowserPreferencesTmp = strBrowserPreferencesTmp.replace("<<JETL:CONNECTION:URL_CONNECTION>>", mapConnectionTmp.get("string-conexao"));
		strBrowserPathTmp = strBrowserPathTmp.replace("<<JETL:CONNECTION:URL_CONNECTION>>", mapConnectionTmp.get("string-conexao"));
		strBrowserArgumentsTmp = strBrowserArgumentsTmp.replace("<<JETL:CONNECTION:URL_CONNECTION>>", mapConnectionTmp.get("string-conexao"));
		strBrowserURLBaseTmp = strBrowserURLBaseTmp.replace("<<JETL:CONNECTION:URL_CONNECTION>>", mapConnectionTmp.get("string-conexao"));
		strBrowserCommandsTmp = strBrowserCommandsTmp.replace("<<JETL:CONNECTION:URL_CONNECTION>>", mapConnectionTmp.get("string-conexao"));
		strBrowserPreferencesTmp = strBrowserPreferencesTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strBrowserPathTmp = strBrowserPathTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strBrowserArgumentsTmp = strBrowserArgumentsTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strBrowserURLBaseTmp = strBrowserURLBaseTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strBrowserCommandsTmp = strBrowserCommandsTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		// A missing "tipo-conexao" throws NullPointerException here. "BROWSER EDGE CHROMIUM"
		// selects EDGE; "BROWSER CHROME" and every other value select CHROME.
		if (mapConnectionTmp.get("tipo-conexao").equals("BROWSER EDGE CHROMIUM")) {
			strWebDriverType = "EDGE";
		} else if (mapConnectionTmp.get("tipo-conexao").equals("BROWSER CHROME")) {
			strWebDriverType = "CHROME";
		} else {
			strWebDriverType = "CHROME";
		}
		try {
			// The timer spans every tag iteration, so the logged duration covers all
			// executeCommand runs together.
			startTime = System.currentTimeMillis();
			String strTag = "";
			String strTagName = "";
			String strTagAttribute = "";
			// The pre-tag text is kept so that each tag row starts from the same template. Without
			// it the first row's values would already have replaced the placeholders, and later
			// rows would find none to fill.
			String strBrowserPreferencesOrig = strBrowserPreferencesTmp;
			String strBrowserPathOrig = strBrowserPathTmp;
			String strBrowserArgumentsOrig = strBrowserArgumentsTmp;
			String strBrowserURLBaseOrig = strBrowserURLBaseTmp;
			String strBrowserCommandsOrig = strBrowserCommandsTmp;
			if (strBrowserPreferencesTmp.indexOf("<<JETL:TAG:") > -1 || strBrowserPathTmp.indexOf("<<JETL:TAG:") > -1 || strBrowserArgumentsTmp.indexOf("<<JETL:TAG:") > -1 || strBrowserURLBaseTmp.indexOf("<<JETL:TAG:") > -1 || strBrowserCommandsTmp.indexOf("<<JETL:TAG:") > -1) {
				if (strBrowserPreferencesTmp.indexOf("<<JETL:TAG:") > -1) {
					// The offset 11 is the length of "<<JETL:TAG:", so "<<JETL:TAG:ORDERS:ID>>"
					// yields "ORDERS:ID". The end is the first ">>" after the tag's start. Only the
					// first field holding a tag decides which tag list is fetched.
					strTag = strBrowserPreferencesTmp.substring(strBrowserPreferencesTmp.indexOf("<<JETL:TAG:") + 11, strBrowserPreferencesTmp.indexOf(">>", strBrowserPreferencesTmp.indexOf("<<JETL:TAG:") + 11));
				} else if (strBrowserPathTmp.indexOf("<<JETL:TAG:") > -1) {
					// If a "<<JETL:TAG:" has no ">>" after it, indexOf returns -1 and substring
					// throws StringIndexOutOfBoundsException, which ends the run through the catch
					// below.
					strTag = strBrowserPathTmp.substring(strBrowserPathTmp.indexOf("<<JETL:TAG:") + 11, strBrowserPathTmp.indexOf(">>", strBrowserPathTmp.indexOf("<<JETL:TAG:") + 11));
				} else if (strBrowserArgumentsTmp.indexOf("<<JETL:TAG:") > -1) {
					strTag = strBrowserArgumentsTmp.substring(strBrowserArgumentsTmp.indexOf("<<JETL:TAG:") + 11, strBrowserArgumentsTmp.indexOf(">>", strBrowserArgumentsTmp.indexOf("<<JETL:TAG:") + 11));
				} else if (strBrowserURLBaseTmp.indexOf("<<JETL:TAG:") > -1) {
					strTag = strBrowserURLBaseTmp.substring(strBrowserURLBaseTmp.indexOf("<<JETL:TAG:") + 11, strBrowserURLBaseTmp.indexOf(">>", strBrowserURLBaseTmp.indexOf("<<JETL:TAG:") + 11));
				} else if (strBrowserCommandsTmp.indexOf("<<JETL:TAG:") > -1) {
					strTag = strBrowserCommandsTmp.substring(strBrowserCommandsTmp.indexOf("<<JETL:TAG:") + 11, strBrowserCommandsTmp.indexOf(">>", strBrowserCommandsTmp.indexOf("<<JETL:TAG:") + 11));
				}
				// For "ORDERS:ID" the name is "ORDERS" and the attribute is "ID". A tag without a
				// colon, such as "ORDERS", uses the same text for both, so the row key looked up
				// is "ORDERS".
				if (strTag.indexOf(":") > -1) {
					strTagName = strTag.substring(0, strTag.indexOf(":"));
					strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
				} else {
					strTagName = strTag;
					strTagAttribute = strTag;
				}
				// Only the tag name from the first field holding a tag is used to fetch rows. The
				// job parameters go along with it, so the same tag can return different rows for
				// different parameter values.
				ArrayList<HashMap<String, String>> arrTagValue = jUtils.getTagValueList(strTagName, mapParameters, mapConnection, logger);
				for (HashMap<String, String> item : arrTagValue) {
					// A "not found" marker row aborts the whole run with an exception. A "no
					// records" marker row ends the loop, so executeCommand does not run for it or
					// for any row after it.
					if (item.containsKey("<<TAG_NAO_ENCONTRADA>>")) {
						throw new Exception("A Tag " + item.get("<<TAG_NAO_ENCONTRADA>>") + " nao foi encontrada !!!");
					} else if (item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) {
						logger.info("The Job will not run because the TAG doesn't return records.");
						break;
					}
					strBrowserPreferencesTmp = strBrowserPreferencesOrig;
					strBrowserPathTmp = strBrowserPathOrig;
					strBrowserArgumentsTmp = strBrowserArgumentsOrig;
					strBrowserURLBaseTmp = strBrowserURLBaseOrig;
					strBrowserCommandsTmp = strBrowserCommandsOrig;
					// Every tag placeholder in every field is filled from this same row, whatever
					// tag name it carries. Each pass replaces all copies of the exact token it
					// found, and when none remain the loop exits.
					while (strBrowserPreferencesTmp.indexOf("<<JETL:TAG:") > -1 || strBrowserPathTmp.indexOf("<<JETL:TAG:") > -1 || strBrowserArgumentsTmp.indexOf("<<JETL:TAG:") > -1 || strBrowserURLBaseTmp.indexOf("<<JETL:TAG:") > -1 || strBrowserCommandsTmp.indexOf("<<JETL:TAG:") > -1) {
						if (strBrowserPreferencesTmp.indexOf("<<JETL:TAG:") > -1) {
							strTag = strBrowserPreferencesTmp.substring(strBrowserPreferencesTmp.indexOf("<<JETL:TAG:") + 11, strBrowserPreferencesTmp.indexOf(">>", strBrowserPreferencesTmp.indexOf("<<JETL:TAG:") + 11));
						} else if (strBrowserPathTmp.indexOf("<<JETL:TAG:") > -1) {
							strTag = strBrowserPathTmp.substring(strBrowserPathTmp.indexOf("<<JETL:TAG:") + 11, strBrowserPathTmp.indexOf(">>", strBrowserPathTmp.indexOf("<<JETL:TAG:") + 11));
						} else if (strBrowserArgumentsTmp.indexOf("<<JETL:TAG:") > -1) {
							strTag = strBrowserArgumentsTmp.substring(strBrowserArgumentsTmp.indexOf("<<JETL:TAG:") + 11, strBrowserArgumentsTmp.indexOf(">>", strBrowserArgumentsTmp.indexOf("<<JETL:TAG:") + 11));
						} else if (strBrowserURLBaseTmp.indexOf("<<JETL:TAG:") > -1) {
							strTag = strBrowserURLBaseTmp.substring(strBrowserURLBaseTmp.indexOf("<<JETL:TAG:") + 11, strBrowserURLBaseTmp.indexOf(">>", strBrowserURLBaseTmp.indexOf("<<JETL:TAG:") + 11));
						} else if (strBrowserCommandsTmp.indexOf("<<JETL:TAG:") > -1) {
							strTag = strBrowserCommandsTmp.substring(strBrowserCommandsTmp.indexOf("<<JETL:TAG:") + 11, strBrowserCommandsTmp.indexOf(">>", strBrowserCommandsTmp.indexOf("<<JETL:TAG:") + 11));
						}
						if (strTag.indexOf(":") > -1) {
							strTagName = strTag.substring(0, strTag.indexOf(":"));
							strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
						} else {
							strTagName = strTag;
							strTagAttribute = strTag;
						}
						// A row without the attribute yields "", so "<<JETL:TAG:ORDERS:CODE>>"
						// with no "CODE" key disappears from the text instead of staying in it.
						strBrowserPreferencesTmp = strBrowserPreferencesTmp.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strBrowserPathTmp = strBrowserPathTmp.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strBrowserArgumentsTmp = strBrowserArgumentsTmp.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strBrowserURLBaseTmp = strBrowserURLBaseTmp.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strBrowserCommandsTmp = strBrowserCommandsTmp.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
					}
					logger.debug("[JiangETLBrowser][" + strJobName + "][execute] - Browser Preferences After TAG - " + strBrowserPreferencesTmp);
					logger.debug("[JiangETLBrowser][" + strJobName + "][execute] - Browser Path After TAG - " + strBrowserPathTmp);
					logger.debug("[JiangETLBrowser][" + strJobName + "][execute] - Browser Arguments After TAG - " + strBrowserArgumentsTmp);
					logger.debug("[JiangETLBrowser][" + strJobName + "][execute] - Browser URL Base After TAG - " + strBrowserURLBaseTmp);
					logger.debug("[JiangETLBrowser][" + strJobName + "][execute] - Browser Commands After TAG - " + strBrowserCommandsTmp);
					// Runs the browser once per row. Once the loop ends, the five fields keep the
					// text of the last row processed.
					executeCommand();
				}
			} else {
				executeCommand();
			}
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info("[JiangETLBrowser][" + strJobName + "][execute] Command was executed in " + JiangUtilsV2.formatDuration(elapsed) + ".");
			logger = null;
		} catch (Exception exception) {
			logger.error("[JiangETLBrowser][" + strJobName + "][execute] Error - " + exception.toString());
			// The error is logged and rethrown, so the caller still sees the failure, including
			// the tag-not-found exception.
			throw exception;
		}

	}

	/**
	 * Reads the five browser fields as they stand, so it must follow the substitution done in
	 * execute. Each call replaces seleniumUtils with a new instance without closing the previous
	 * one.
	 */
	public void executeCommand() throws Exception {
		seleniumUtils = new SeleniumUtils();
		LinkedList<String> lstPreferences = new LinkedList<>();
		LinkedList<String> lstArguments = new LinkedList<>();
		LinkedList<String> lstCommands = new LinkedList<>();
		// The split is on the exact pair CR LF. "a\r\nb" becomes [a, b], a text using bare LF
		// stays one entry, an empty field gives a one-element list holding "", and trailing empty
		// entries are dropped.
		String[] arrPreferences = strBrowserPreferencesTmp.split("\\r\\n");
		for (int countPreferences = 0; countPreferences < arrPreferences.length; countPreferences++) {
			lstPreferences.add(arrPreferences[countPreferences]);
		}
		String[] arrArguments = strBrowserArgumentsTmp.split("\\r\\n");
		for (int countArguments = 0; countArguments < arrArguments.length; countArguments++) {
			lstArguments.add(arrArguments[countArguments]);
		}
		String[] arrCommands = strBrowserCommandsTmp.split("\\r\\n");
		for (int countCommands = 0; countCommands < arrCommands.length; countCommands++) {
			lstCommands.add(arrCommands[countCommands]);
		}
		// Path and URL base are passed as single strings, while preferences, arguments and
		// commands go in as the line lists built above.
		seleniumUtils.executeChromiumNavigation(lstPreferences, strBrowserPathTmp, lstArguments, strBrowserURLBaseTmp, lstCommands, strWebDriverType, "");
		strFilenameOut = seleniumUtils.getFilename();
		if (strFilenameOut != null && !strFilenameOut.equals("")) {
			File fileTmp = new File(strFilenameOut);
			if (fileTmp.exists()) {
				long fileSize = fileTmp.length();
				long modifiedDate = fileTmp.lastModified();
				// The record count is written as 0 because only the file's size and modification
				// time are known here.
				writeLogDetail(pSeq, fileTmp.getName(), 0, fileSize, modifiedDate);
			}
			// Archives are extracted into the directory that holds the downloaded file. This step
			// runs whether or not the existence check above passed.
			String strUncompressAfterTransmissionDestinyDirectory = fileTmp.getAbsoluteFile().getParent();
			if (strUncompressAfterTransmission.equals("ZIP")) {
				JiangETLZipper zip = new JiangETLZipper();
				zip.extrairZip(fileTmp, new File(strUncompressAfterTransmissionDestinyDirectory));
				// The archive is deleted after extraction. A failed delete is only logged and does
				// not stop the job.
				if (fileTmp.delete()) {
					logger.info("[JiangETLBrowser][" + strJobName + "][execute] Temporary filename data " + fileTmp.getPath() + " was deleted successfully.");
				} else {
					logger.info("[JiangETLBrowser][" + strJobName + "][execute] Can't delete temporary filename data " + fileTmp.getPath() + ".");
				}
			} else if (strUncompressAfterTransmission.equals("GZIP")) {
				JiangETLZipper zip = new JiangETLZipper();
				zip.extrairGZIP(fileTmp, new File(strUncompressAfterTransmissionDestinyDirectory));
				if (fileTmp.delete()) {
					logger.info("[JiangETLBrowser][" + strJobName + "][execute] Temporary filename data " + fileTmp.getPath() + " was deleted successfully.");
				} else {
					logger.info("[JiangETLBrowser][" + strJobName + "][execute] Can't delete temporary filename data " + fileTmp.getPath() + ".");
				}
			}
		}
	}

	/**
	 * Closes the current SeleniumUtils and clears the reference, so repeated calls do nothing.
	 * Errors from close are swallowed by the inner catch, so the outer catch logs only what
	 * escapes outside it.
	 */
	public void stopBrowser() {
		try {
			if (seleniumUtils != null) {
				try {
					seleniumUtils.close();
					seleniumUtils = null;
				} catch (Exception e) {
				}
			}
		} catch (Exception ex) {
			this.logger.error("[JiangETLBrowser][" + strJobName + "][stopBrowser] Error - " + ex.toString());
		}
	}

	public int getTotalRegistrosProcessados() {
		// Within this class the value stays at its initial -1.
		return intTotalRecords;
	}

	public int getTotalRegistrosExcluidos() {
		// Within this class the value stays at its initial -1.
		return intExclusionCount;
	}

	/**
	 * Opens a fresh connection for each call, inserts one row and commits it explicitly before the
	 * connection is closed by the try-with-resources.
	 */
	public void writeLogDetail(int pSeq, String strFilename, int intRecordCount, long longFileSize, long longModifiedDate) throws Exception {
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
			String strSQL = "INSERT INTO JETL_E_JOB_LOG_DETAIL (PSEQ, FILENAME, RECORD_COUNT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FILESIZE, FILESIZE_IN_BYTES, FILESIZE_MODIFIED_DATE) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setInt(1, pSeq);
			pstmt.setString(2, strFilename);
			pstmt.setInt(3, intRecordCount);
			// CREATED_DATE and MODIFIED_DATE both take the current time, and both audit user
			// columns take JiangETLMultiServer.strUserName.
			pstmt.setTimestamp(4, new Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmt.setString(5, JiangETLMultiServer.strUserName);
			pstmt.setTimestamp(6, new Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmt.setString(7, JiangETLMultiServer.strUserName);
			// The size is stored twice: as formatted text in FILESIZE and as the raw byte count,
			// converted to a string, in FILESIZE_IN_BYTES.
			pstmt.setString(8, JiangUtils.humanReadableByteCount(longFileSize, false));
			pstmt.setString(9, String.valueOf(longFileSize));
			// longModifiedDate comes from File.lastModified, which gives epoch milliseconds and
			// can be used directly as the Timestamp value.
			pstmt.setTimestamp(10, new Timestamp(longModifiedDate));
			pstmt.execute();
			connSQL.commit();
			pstmt.close();
		}
	}
}
