/*
 * Serves one client conversation over a line-based protocol, and also acts as a client of the same
 * protocol toward a cache server. processInput is a three-step state machine: the first line must
 * be a version at least JiangConstants.strVersion, the second must name a command from vetCommand,
 * and later lines are payloads for that command, usually fields joined by "||". Payloads are
 * handled in one of three ways: SQL on the database described by the shared
 * JiangETLMultiServer.mapConnection, calls on the cron trigger and server threads, or a child JVM
 * whose stdout and stderr two reader threads parse into instance fields. Some commands are
 * forwarded through the client methods (buscarCadeiaJobs, getMenuChild, the reload and delete
 * methods). Each of these connects to strServerJobWorkflow on the "cache-port" and sends version,
 * command and payload. It reads each reply through an ObjectInputStream limited by RESPONSE_FILTER
 * or openStringInput.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangNode;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.TelnetUtils;
import com.alnora.etl.common.launcherJETL;
import com.github.scribejava.core.java8.Base64;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * One instance holds the state of one conversation: the current step in state, the accepted
 * command in strCommand, and the scratch fields that child-process reader threads fill in. No
 * method of the class synchronizes these fields, so the request thread reads them only after
 * joining the reader threads.
 */
public class JiangETLMultiServerProtocol
{
    /**
     * These are the three steps of processInput. CHECK_VERSION lasts until an acceptable version
     * arrives, and WAITING lasts until a listed command name arrives. In COMMAND each line is a
     * payload for strCommand.
     */
    private final int CHECK_VERSION = 0;
    private final int WAITING = 1;
    private final int COMMAND = 2;
    /**
     * Because the state starts at CHECK_VERSION, the first non-null line of a conversation is
     * always taken as a version string, whatever it contains.
     */
    private int state = CHECK_VERSION;
    /**
     * Appears in log lines and in the names of the child-process reader threads, so the output of
     * concurrent conversations can be told apart in the logs.
     */
    String multiServerThreadName = "";
    /**
     * This is the whitelist of command names accepted in the WAITING step. Matching uses
     * Vector.indexOf, so it is exact and case-sensitive, and surrounding spaces make a name
     * invalid.
     */
    Vector<String> vetCommand = new Vector<String>();
    Logger logger = new Logger();
    /**
     * Refers to the same map as JiangETLMultiServer.mapConnection (assigned in the constructor),
     * not a copy. Keys read here include driver-class, string-conexao, usuario, senha, nome,
     * cache-port and the optional -os keys, and a missing -os key is sent as an empty field.
     */
    HashMap<String, String> mapConnection;
    /**
     * Set when a command is accepted in WAITING. It stays set while state is COMMAND, so each
     * following line is dispatched to the same branch until the state changes.
     */
    String strCommand = "";
    /**
     * Host of the cache server that forwarded commands and the client methods connect to. It
     * defaults to localhost and changes only through setServerJobWorkflow. The port always comes
     * from mapConnection "cache-port".
     */
    String strServerJobWorkflow = "localhost";
    /**
     * Assigned inside the reader threads when they start, then closed by the request thread after
     * both threads are joined. Each launch replaces them.
     */
    BufferedReader stdInput;
    BufferedReader stdError;
    /**
     * Holds the text outcome of the last child process: the value after a "[Result] - " marker or
     * the last error-like line seen. Branches reset it to "" before launching, except
     * CONNECTION_TEST_STRING, which presets "true". Despite the prefix it is a String.
     */
    String blnResult = "";
    /**
     * Stays null until the child prints "BEGIN LIST FILES". A non-null value after the joins is
     * what makes the file-listing reply a map instead of the blnResult text.
     */
    HashMap<String, HashMap<String, Object>> fileList = null;
    /**
     * Replaced before each file listing and then filled with CURRENT_FOLDER and, at the end,
     * FILES, which holds fileList.
     */
    HashMap<String, Object> mapFileConnectionDetail = new HashMap<String, Object>();
    /**
     * The object decoded from a child's "JETL OBJECT BEGIN" line. It is reset to null before each
     * launch, and a non-null value after the joins becomes the reply.
     */
    Object objDeserialized = null;
    
    public JiangETLMultiServerProtocol(String _multiServerThreadName) 
    {
        // The name given here is used only to tag log lines and reader-thread names for this
        // conversation.
        multiServerThreadName = _multiServerThreadName;
        // Aliases the server-wide connection map, so later changes to
        // JiangETLMultiServer.mapConnection are seen by this protocol without rebuilding it.
        mapConnection = JiangETLMultiServer.mapConnection;
        // A command needs both an entry in this list and a branch in processInput. A name that is
        // listed but not handled is accepted with COMANDO_ACEITO, and every payload line then gets
        // COMANDO_INVALIDO from the final else. The order of entries does not matter.
        vetCommand.add("BUSCAR_STRING_CONEXAO");
        vetCommand.add("START_JOB");
        vetCommand.add("STOP_JOB");
        vetCommand.add("START_SCHEDULE");
        vetCommand.add("STOP_SCHEDULE");
        vetCommand.add("STOP_SCHEDULE_LOG");
        vetCommand.add("START_JOB_DEPENDENCIES");
        vetCommand.add("BUSCAR_LOG_DETALHADO");
        vetCommand.add("BUSCAR_CADEIA_JOBS");
        vetCommand.add("GET_JOB_WORKFLOW_LAST");
        vetCommand.add("ATUALIZAR_JOB_CADEIA_JOBS");
        vetCommand.add("RELOAD_JOB_CADEIA_JOBS");
        vetCommand.add("RELOAD_JOB_CADEIA_JOBS_FULL");
        vetCommand.add("DELETAR_JOB_CADEIA_JOBS");
        vetCommand.add("RELOAD_MENU");
        vetCommand.add("GET_MENU_CHILD");
        vetCommand.add("GET_LIST_FILES_FROM_CONNECTION");       
        vetCommand.add("GET_GOOGLE_ANALYTICS_VIEW");       
        vetCommand.add("GET_GOOGLE_ANALYTICS_QUERY_PARAMETERS");    
        vetCommand.add("GET_GOOGLE_ANALYTICS_SIMULATE"); 
        vetCommand.add("GET_TWITTER_SIMULATE");
        vetCommand.add("GET_SHAREPOINT_LIST");
        vetCommand.add("GET_SHAREPOINT_LIST_SIMULATE");
        vetCommand.add("GET_LIST_JOBS_CONDITION");
        vetCommand.add("GET_LOGS_CLEANUP_STATUS");
        vetCommand.add("GET_MSTEAMS_CHATID");
        vetCommand.add("START_LOGS_CLEANUP"); 
        vetCommand.add("STOP_LOGS_CLEANUP"); 
        vetCommand.add("UPDATE_SERVER_SETTINGS");      
        vetCommand.add("CONNECTION_TEST_STRING");     
        vetCommand.add("GET_JOB_ACTIVE_COUNT");  
        vetCommand.add("PORT_CONNECTION_TEST"); 
        vetCommand.add("START_WEBSERVER");
        vetCommand.add("STOP_WEBSERVER");
        vetCommand.add("RELOAD_THREAD_SOCKET");
        vetCommand.add("RELOAD_THREAD_JOBCHANGED");
        vetCommand.add("RESTORE_BACKUP_MARIADB");
        vetCommand.add("GET_STATUS_RESTORE_BACKUP_MARIADB");
        vetCommand.add("BACKUP_MARIADB");
        vetCommand.add("GET_STATUS_BACKUP_MARIADB");
        vetCommand.add("START_CACHESERVER");
        vetCommand.add("STOP_CACHESERVER");
        vetCommand.add("GET_ACCESS_MANAGER_OAUTH_PARAMETERS");
        vetCommand.add("RELOAD_JOB_SEARCH_CACHE");
        vetCommand.add("SHUTDOWN");
        
    }

	
	/**
	 * Only classes from these packages may be deserialized from a server reply or a child JVM's
	 * output. "com.alnora.**" includes subpackages, the "java.*" entries cover only their own
	 * package, and the trailing "!*" rejects everything else, so readObject throws on any other
	 * class.
	 */
	private static final ObjectInputFilter RESPONSE_FILTER = ObjectInputFilter.Config.createFilter(
			"java.lang.*;java.math.*;java.util.*;java.sql.*;java.time.*;com.alnora.**;!*");

	/**
	 * Returns the reply for one input line. Protocol steps and most commands reply with a String;
	 * forwarding and child-JVM commands can reply with a map, list, array or decoded object. A
	 * null line matches no step and yields null without changing state. Most command branches
	 * catch their own exceptions and reply "Erro - " plus the exception text, leaving state
	 * unchanged. Only the GET_ACCESS_MANAGER_OAUTH_PARAMETERS and BUSCAR_STRING_CONEXAO branches
	 * move state back to WAITING.
	 */
	@SuppressWarnings("unchecked")
	public Object processInput(String theInput) {
		try {
		Object theOutput = null;

		// log recebido do cliente
		if(theInput != null && !theInput.equals("GET_JOB_WORKFLOW_LAST")) this.logger.info("theInput[" + multiServerThreadName + "]: " + theInput);
		
		// For a version line, the reply is VERSAO_OK and the state becomes WAITING when
		// JiangUtilsV2.compareVersions(client, server) returns zero or more. Otherwise the reply
		// is VERSAO_INVALIDA||serverVersion and the state stays CHECK_VERSION, so the next line is
		// again read as a version.
		if (state == CHECK_VERSION && theInput != null) {
			
			if(JiangUtilsV2.compareVersions(theInput, JiangConstants.strVersion) >= 0) {
				state = WAITING;
				theOutput = "VERSAO_OK";
			}else {
				theOutput = "VERSAO_INVALIDA||" + JiangConstants.strVersion;
			}
			
		} else if (state == WAITING && theInput != null) {
			
			// An unknown name leaves state at WAITING and replies COMANDO_INVALIDO, so the client
			// can try another command name on the same connection.
			if(vetCommand.indexOf(theInput) >= 0) {
				state = COMMAND;
				theOutput = "COMANDO_ACEITO";
				strCommand = theInput;
			}else {
				theOutput = "COMANDO_INVALIDO";
			}
			
		} else if (state == COMMAND && theInput != null) {
			
			// log recebido do cliente
			if(!strCommand.equals("GET_JOB_WORKFLOW_LAST")) this.logger.info("strCommand[" + multiServerThreadName + "] -> " + strCommand );
			
			// Reads the login-related settings and records a login attempt. The payload's first
			// field is the client IP address. The reply joins the URLs with "||" and ends with the
			// key of the new JETL_E_LOGIN_DETAIL row, which BUSCAR_STRING_CONEXAO later accepts as
			// the login when the type is ACCESS-MANAGER-OAUTH.
			if(strCommand.equals("GET_ACCESS_MANAGER_OAUTH_PARAMETERS")) {
				
				try {
					String[] arrTheInput = theInput.split("\\|\\|");
					// The driver class named in mapConnection is loaded before DriverManager is
					// asked for a connection with the stored URL, user and password.
					Class.forName(mapConnection.get("driver-class"));
					try (Connection connSQL = DriverManager.getConnection( mapConnection.get("string-conexao"), mapConnection.get("usuario"), mapConnection.get("senha") )) {
					// With auto-commit off, the INSERT below is kept only by the explicit commit.
					// If anything fails before that commit, the row is not written once the
					// connection closes.
					connSQL.setAutoCommit(false);
					String strSQL = "";
					
					ResultSet rsConexao;
					PreparedStatement pstmt;
					int pSeq = 0;

					// Pivots up to four JETL_U_CONFIG rows into one row: each MAX(CASE ...) keeps
					// the VALUE of the matching SHDESC and ignores the nulls from the other rows.
					// As an aggregate without GROUP BY, the query yields one row even when no key
					// exists; in that row all four columns are null.
					strSQL = "SELECT MAX(CASE WHEN SHDESC = 'JETL_SERVER_WEB_LOGIN_URL' THEN A.VALUE END) WEB_LOGIN_URL, " + "\n";
					strSQL += "	   MAX(CASE WHEN SHDESC = 'JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_LOGIN_EXTERNAL_URL' THEN A.VALUE END) ACCESS_MANAGER_OAUTH_LOGIN_EXTERNAL_URL, " + "\n";
					strSQL += "	   MAX(CASE WHEN SHDESC = 'JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_CLIENT_ID' THEN A.VALUE END) ACCESS_MANAGER_OAUTH_CLIENT_ID, " + "\n";
					strSQL += "	   MAX(CASE WHEN SHDESC = 'JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_LOGOUT_EXTERNAL_URL' THEN A.VALUE END) ACCESS_MANAGER_OAUTH_LOGOUT_EXTERNAL_URL " + "\n";
					strSQL += "FROM JETL_U_CONFIG A WHERE A.SHDESC IN ('JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_LOGIN_EXTERNAL_URL','JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_CLIENT_ID','JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_LOGOUT_EXTERNAL_URL','JETL_SERVER_WEB_LOGIN_URL') ";
					pstmt = connSQL.prepareStatement(strSQL);
					rsConexao = pstmt.executeQuery();
					if (rsConexao.next()) {
						// Builds the reply from the four columns and skips any that are null. For
						// example, login URL L, external URL E, client id C and logout URL O give
						// "L||E&client_id=C||O". The new row's key is appended after "||" further
						// down.
						theOutput = rsConexao.getString("WEB_LOGIN_URL") != null ? rsConexao.getString("WEB_LOGIN_URL") : "";
						theOutput += rsConexao.getString("ACCESS_MANAGER_OAUTH_LOGIN_EXTERNAL_URL") != null ? "||" + rsConexao.getString("ACCESS_MANAGER_OAUTH_LOGIN_EXTERNAL_URL") : "";
						theOutput += rsConexao.getString("ACCESS_MANAGER_OAUTH_CLIENT_ID") != null ? "&client_id=" + rsConexao.getString("ACCESS_MANAGER_OAUTH_CLIENT_ID") : "";
						theOutput += rsConexao.getString("ACCESS_MANAGER_OAUTH_LOGOUT_EXTERNAL_URL") != null ? "||" + rsConexao.getString("ACCESS_MANAGER_OAUTH_LOGOUT_EXTERNAL_URL") : "";
					} else {
						logger.info("[processInput] - Can't found Access Manager Oauth External URL !!!");
						// This marker string is also checked below, so when the branch is taken no
						// login-detail row is inserted.
						theOutput = "ACCESS_MANAGER_OAUTH_LOGIN_EXTERNAL_URL_NOT_FOUND";
					}
			        pstmt.close();
					
					// The INSERT runs only when at least one column produced text. An all-null
					// config row gives "", which skips the insert, and the reply is then the empty
					// string.
					if(theOutput != null && !theOutput.equals("") && !theOutput.equals("ACCESS_MANAGER_OAUTH_LOGIN_EXTERNAL_URL_NOT_FOUND")) {
						// array recebido do cliente:
						// arrParbag[0] = CLIENT_IP_ADDRESS
						strSQL  = "INSERT INTO JETL_E_LOGIN_DETAIL (CLIENT_IP_ADDRESS,STATUS,CREATED_DATE,MODIFIED_DATE) VALUES(?,?,?,?)";
						// Asks the driver to return the generated PSEQ column so the new row's key
						// can be sent back to the client.
						pstmt = connSQL.prepareStatement(strSQL,new String[]{"PSEQ"});
						pstmt.setString(1, arrTheInput[0]);
						// A new login-detail row gets STATUS 1, and both timestamps are set from
						// the server clock at the time of insertion.
						pstmt.setInt(2, 1);
						pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
						pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
						pstmt.execute();
						// The commit happens before the generated keys are read. A commit failure
						// jumps to the catch, so the reply is "Erro - ..." and no key is sent.
						connSQL.commit();
						
						ResultSet rs = pstmt.getGeneratedKeys();
						// Reads the first column of the first generated-key row. With the example
						// above and key 7, the final reply is "L||E&client_id=C||O||7".
						rs.next();
						pSeq = rs.getInt(1);
						rs.close();
						rs = null;
						
						theOutput += "||" + pSeq;
					}
					connSQL.close();
					// State returns to WAITING only when the branch completes. After an exception
					// the state stays COMMAND, so the next line is read as another payload for
					// this command.
					state = WAITING;
					}
				} catch (Exception ex) {
					// log erro
					logger.error("[processInput][GET_ACCESS_MANAGER_OAUTH_PARAMETERS] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}

			}else if(strCommand.equals("BUSCAR_STRING_CONEXAO")) {
				
				try {
					// The whole payload is decrypted with launcherJETL's helper before it is
					// split. Field [0] is the login, or the PSEQ key for ACCESS-MANAGER-OAUTH.
					// Field [1] is the password, and field [2] is the authentication type. A
					// payload with fewer than three fields raises an index error, which becomes
					// the "Erro - ..." reply.
					String[] arrTheInput = launcherJETL.getEncryptDecrypt().decrypt(theInput).split("\\|\\|");
					// Holds the profile stored on the OAuth login-detail row. When it is non-empty
					// it takes priority over the user's PROFILE_NAME in the reply.
					String strProfileTmp = "";
					Class.forName(mapConnection.get("driver-class"));
					try (Connection connSQL = DriverManager.getConnection( mapConnection.get("string-conexao"), mapConnection.get("usuario"), mapConnection.get("senha") )) {
					connSQL.setAutoCommit(false);
					Statement stmt = connSQL.createStatement();
					String strSQL = "";
					ResultSet rsConexao;
					PreparedStatement pstmt;
					
					// For OAuth, field [0] is the PSEQ returned by
					// GET_ACCESS_MANAGER_OAUTH_PARAMETERS, and the LOGIN and PROFILE stored on
					// that row replace it. If no row matches, field [0] keeps the PSEQ text, and
					// the user query below searches for a login with that text.
					if(arrTheInput[2].equals("ACCESS-MANAGER-OAUTH")) {
						strSQL = "SELECT LOGIN, PROFILE FROM JETL_E_LOGIN_DETAIL WHERE PSEQ = ?";
						pstmt = connSQL.prepareStatement(strSQL);
						pstmt.setString(1, arrTheInput[0]);
						rsConexao = pstmt.executeQuery();
						if (rsConexao.next()) {
							arrTheInput[0] = rsConexao.getString("LOGIN");
							strProfileTmp = rsConexao.getString("PROFILE");
						}
						rsConexao.close();
						rsConexao = null;
						pstmt.close();
						pstmt = null;
					}

					// Besides the user row, the query returns DAYS_TO_EXPIRE, the days since
					// MODIFIED_DATE computed by DATEDIFF, and the WARNING_DAYS_BEFORE_LOGIN_EXPIRE
					// config value. It also returns LOGIN_OFFLINE, defaulted to 'Y' by IFNULL, and
					// the profile name. The outer joins keep the user even when the config row or
					// the profile is missing.
					strSQL = "SELECT A.USER_ID, A.LOGIN, A.PASSWORD, A.FG_ATV, A.INTERVAL_DAYS_TO_EXPIRE, A.MODIFIED_DATE, B.VALUE WARNING_DAYS_BEFORE_LOGIN_EXPIRE, DATEDIFF(CURRENT_DATE(),A.MODIFIED_DATE) DAYS_TO_EXPIRE, IFNULL(A.LOGIN_OFFLINE,'Y') LOGIN_OFFLINE, C.PROFILE_NAME FROM JETL_T_USER A LEFT OUTER JOIN JETL_U_CONFIG B ON B.SHDESC = 'WARNING_DAYS_BEFORE_LOGIN_EXPIRE' LEFT OUTER JOIN JETL_T_PROFILE C ON A.PROFILE_ID = C.PROFILE_ID WHERE A.LOGIN = ?";
					pstmt = connSQL.prepareStatement(strSQL);
					pstmt.setString(1, arrTheInput[0]);
					rsConexao = pstmt.executeQuery();
					if (rsConexao.next()) {
						String strConnectionString = "";
						if(mapConnection.get("string-conexao").indexOf("localhost:") > 0) {
							JiangUtilsV2 jUtils = new JiangUtilsV2(JiangETLMultiServer.mapConnection, arrTheInput[0], true,JiangETLMultiServer.strHomeDir,logger);
					        InetAddress IP=jUtils.getCurrentIp();
							logger.info("JETL Server IP - " + IP.getHostAddress());
							strConnectionString = mapConnection.get("string-conexao").replace("localhost:", IP.getHostAddress() + ":");
						}else {
							strConnectionString = mapConnection.get("string-conexao");
						}
						// Stays -1 unless a warning applies. Example: an interval of 90 days and a
						// warning of 10 days give a threshold of 80, so 85 elapsed days gives 90 -
						// 85 = 5 and 70 elapsed days keeps -1. JDBC getInt returns 0 for SQL NULL,
						// so a missing interval or warning setting disables the warning.
						int daysToExpire = -1;
						if(rsConexao.getInt("INTERVAL_DAYS_TO_EXPIRE") > 0 && rsConexao.getInt("WARNING_DAYS_BEFORE_LOGIN_EXPIRE") > 0 && rsConexao.getInt("DAYS_TO_EXPIRE") >= (rsConexao.getInt("INTERVAL_DAYS_TO_EXPIRE") - rsConexao.getInt("WARNING_DAYS_BEFORE_LOGIN_EXPIRE"))) {
							daysToExpire = rsConexao.getInt("INTERVAL_DAYS_TO_EXPIRE") - rsConexao.getInt("DAYS_TO_EXPIRE");
						}
						// This check comes first: a user whose LOGIN_OFFLINE is 'N' can only sign
						// in through ACCESS-MANAGER-OAUTH. Windows and password logins for such a
						// user get AUTHENTICATION_TYPE_INVALID even when the password matches.
						if(rsConexao.getString("LOGIN_OFFLINE") != null && rsConexao.getString("LOGIN_OFFLINE").equals("N") && !arrTheInput[2].equals("ACCESS-MANAGER-OAUTH")) {
							logger.info("[JiangETLMultiServerProtocol][processInput] - Invalid Authentication Type !!!");
							theOutput = "AUTHENTICATION_TYPE_INVALID";
						}else if((arrTheInput[2].equals("WINDOWS AUTHENTICATION") || arrTheInput[2].equals("ACCESS-MANAGER-OAUTH")) && rsConexao.getString("FG_ATV").equals("S")) {
							logger.info("[JiangETLMultiServerProtocol][processInput] - Usuario encontrado !!!");
							// The bundle holds 13 "||"-separated fields: nome, connection URL,
							// driver class, user, and the separately encrypted password. These are
							// followed by usuario-os, the encrypted senha-os, tipo-conexao-os,
							// homedir-os, servidor-os, daysToExpire, LOGIN and profile. The whole
							// string is then encrypted again, so the two passwords are encrypted
							// twice.
							theOutput = launcherJETL.getEncryptDecrypt().encrypt(mapConnection.get("nome") + "||" + strConnectionString + "||" + mapConnection.get("driver-class") + "||" + mapConnection.get("usuario") + "||" + launcherJETL.getEncryptDecrypt().encrypt(mapConnection.get("senha")) + "||"
									+ (mapConnection.get("usuario-os") == null ? "" : mapConnection.get("usuario-os")) + "||" + (mapConnection.get("senha-os") == null ? "" : launcherJETL.getEncryptDecrypt().encrypt(mapConnection.get("senha-os"))) + "||" + (mapConnection.get("tipo-conexao-os") == null ? "" : mapConnection.get("tipo-conexao-os")) + "||"
									+ (mapConnection.get("homedir-os") == null ? "" : mapConnection.get("homedir-os")) + "||" + (mapConnection.get("servidor-os") == null ? "" : mapConnection.get("servidor-os")) + "||" + daysToExpire + "||" + rsConexao.getString("LOGIN") + "||" + ((strProfileTmp != null && !strProfileTmp.equals("")) ? strProfileTmp : rsConexao.getString("PROFILE_NAME")));
							state = COMMAND;
						}else if(!arrTheInput[2].equals("WINDOWS AUTHENTICATION") && !arrTheInput[2].equals("ACCESS-MANAGER-OAUTH") && rsConexao.getString("PASSWORD").equals(arrTheInput[1]) && rsConexao.getString("FG_ATV").equals("S")) {
							logger.info("[JiangETLMultiServerProtocol][processInput] - Usuario encontrado !!!");
							theOutput = launcherJETL.getEncryptDecrypt().encrypt(mapConnection.get("nome") + "||" + strConnectionString + "||" + mapConnection.get("driver-class") + "||" + mapConnection.get("usuario") + "||" + launcherJETL.getEncryptDecrypt().encrypt(mapConnection.get("senha")) + "||"
									+ (mapConnection.get("usuario-os") == null ? "" : mapConnection.get("usuario-os")) + "||" + (mapConnection.get("senha-os") == null ? "" : launcherJETL.getEncryptDecrypt().encrypt(mapConnection.get("senha-os"))) + "||" + (mapConnection.get("tipo-conexao-os") == null ? "" : mapConnection.get("tipo-conexao-os")) + "||"
									+ (mapConnection.get("homedir-os") == null ? "" : mapConnection.get("homedir-os")) + "||" + (mapConnection.get("servidor-os") == null ? "" : mapConnection.get("servidor-os")) + "||" + daysToExpire + "||" + rsConexao.getString("LOGIN") + "||" + ((strProfileTmp != null && !strProfileTmp.equals("")) ? strProfileTmp : rsConexao.getString("PROFILE_NAME")));
							state = COMMAND;
						}else if(!arrTheInput[2].equals("WINDOWS AUTHENTICATION") && !arrTheInput[2].equals("ACCESS-MANAGER-OAUTH") && !rsConexao.getString("PASSWORD").equals(arrTheInput[1])) {
							logger.info("[JiangETLMultiServerProtocol][processInput] - Usuario encontrado com senha invalida !!!");
							theOutput = "LOGIN_FOUND_INVALID_PASSWORD";
						}else if(!rsConexao.getString("FG_ATV").equals("S")) {
							logger.info("[JiangETLMultiServerProtocol][processInput] - Usuario inativo !!!");
							theOutput = "LOGIN_INACTIVE";
						}
					} else {
						logger.info("[JiangETLMultiServerProtocol][processInput] - Usuario nao encontrado !!!");
						theOutput = "LOGIN_NOT_FOUND";
					}
					stmt.close();
					connSQL.close();
					// The assignments to COMMAND in the success branches above are followed by
					// this one, so after any outcome without an exception the next line must name
					// a new command.
					state = WAITING;
					}
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][BUSCAR_STRING_CONEXAO] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
				
			}else if(strCommand.equals("BUSCAR_CADEIA_JOBS")) {
				
				try {
					LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflow = new LinkedHashMap<String, HashMap<String, Object>>();
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					// arrParbag[1] = strJobId
					// arrParbag[2] = blnJobGroup (S/N)
					String[] arrTheInput = theInput.split("\\|\\|");
					// The payload is rebuilt in the same field order: buscarCadeiaJobs sends
					// user||jobId||S/N again, so both hops use one format.
					mapJobWorkflow = buscarCadeiaJobs(arrTheInput[1], arrTheInput[0], arrTheInput[2].equals("S"), strServerJobWorkflow, JiangETLMultiServer.mapConnection.get("cache-port"));
					logger.info("[JiangETLMultiServerProtocol][processInput][BUSCAR_CADEIA_JOBS] - OK");
					return mapJobWorkflow;
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][BUSCAR_CADEIA_JOBS] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
				
			}else if(strCommand.equals("GET_JOB_WORKFLOW_LAST")) {
				
				try {
					LinkedHashMap<String, HashMap<String, Object>> mapJobWorkflow = new LinkedHashMap<String, HashMap<String, Object>>();
					// The whole payload line is passed on as the user name. getJobWorkFlowLast
					// returns an empty map when the forward fails.
					mapJobWorkflow = getJobWorkFlowLast(theInput, strServerJobWorkflow, JiangETLMultiServer.mapConnection.get("cache-port"));
					return mapJobWorkflow;
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][GET_JOB_WORKFLOW_LAST] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
				
			}else if(strCommand.equals("START_JOB")) {
				try {
					String[] arrTheInput = theInput.split("\\|\\|");
					// Needs three "||" fields, which are passed in order. The reply is whatever
					// text the cron trigger returns.
					theOutput = JiangETLMultiServerCronTriggerThread.cronTrigger.startJob(arrTheInput[0], arrTheInput[1], arrTheInput[2]);
					logger.info("[JiangETLMultiServerProtocol][processInput][START_JOB] - " + theOutput);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][START_JOB] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("START_JOB_DEPENDENCIES")) {
				try {
					String[] arrTheInput = theInput.split("\\|\\|");
					// Needs six fields. The last two must parse as integers, and a non-number
					// gives a NumberFormatException and the "Erro - ..." reply.
					theOutput = JiangETLMultiServerCronTriggerThread.cronTrigger.startJobDependencies(arrTheInput[0], arrTheInput[1], arrTheInput[2], arrTheInput[3], Integer.parseInt(arrTheInput[4]), Integer.parseInt(arrTheInput[5]));
					logger.info("[JiangETLMultiServerProtocol][processInput][START_JOB] - " + theOutput);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][START_JOB] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("STOP_JOB")) {
				try {
					String[] arrTheInput = theInput.split("\\|\\|");
					// Passes job fields [0] and [1] with both boolean flags set to true.
					theOutput = JiangETLMultiServerCronTriggerThread.cronTrigger.stopJob(arrTheInput[0], arrTheInput[1], true, true);
					logger.info("[JiangETLMultiServerProtocol][processInput][STOP_JOB] - " + theOutput);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][STOP_JOB] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("START_SCHEDULE")) {
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					
					// cria o tray icon como loading
					launcherJETL.setTrayIconLoading();
					
					// Each call replaces the static JiangETLMultiServer.multiServerCron with a new
					// started thread. The reply does not depend on whether a schedule was already
					// running.
					JiangETLMultiServer.multiServerCron = new JiangETLMultiServerCronTriggerThread();
					JiangETLMultiServer.multiServerCron.start();

					// Polls every 100 ms until the scheduler held by
					// JiangETLMultiServerCronTriggerThread.cronTrigger reports it is no longer
					// shut down. There is no timeout, so the reply waits for as long as that
					// takes.
					while(JiangETLMultiServerCronTriggerThread.cronTrigger.getSchedule().isShutdown()) { Thread.sleep(100); }
					
					// cria o tray icon como running
					launcherJETL.setTrayIconRunning();
					
					theOutput = "Schedule iniciado com sucesso !!!";
					logger.info("[JiangETLMultiServerProtocol][processInput][START_SCHEDULE] - Schedule iniciado pelo usuario " + arrTheInput[0] + ".");
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][START_SCHEDULE] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("STOP_SCHEDULE")) {
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					// Stops through the current multiServerCron, then polls every 100 ms until the
					// scheduler reports shut down, with no timeout. Only then does it update the
					// tray icon and reply.
					JiangETLMultiServer.multiServerCron.stopCronTrigger(arrTheInput[0]);
					while(!JiangETLMultiServerCronTriggerThread.cronTrigger.getSchedule().isShutdown()) { Thread.sleep(100); }
					logger.info("[JiangETLMultiServerProtocol][processInput][STOP_SCHEDULE] - Schedule interrompido pelo usuario " + arrTheInput[0]);
					
					launcherJETL.setTrayIconStopped();
					theOutput = "O schedule foi interrompido com sucesso !!!";
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][STOP_SCHEDULE] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("STOP_SCHEDULE_LOG")) {
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					// Only writes the log line. theOutput stays null, so the reply for this
					// command is null unless the split throws.
					logger.info("[JiangETLMultiServerProtocol][processInput][STOP_SCHEDULE] - Schedule interrompido pelo usuario " + arrTheInput[0]);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][STOP_SCHEDULE] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("BUSCAR_LOG_DETALHADO")) {
				
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					JiangUtils jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, arrTheInput[0], true,JiangETLMultiServer.strHomeDir);
					// Field [1] of the payload selects the log passed to buscarLogDetalhado, and
					// field [0] is only the user for the JiangUtils instance. The reply is the
					// text returned.
					theOutput = jUtils.buscarLogDetalhado(JiangETLMultiServer.strHomeDir, arrTheInput[1]);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][BUSCAR_LOG_DETALHADO] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
				
			}else if(strCommand.equals("ATUALIZAR_JOB_CADEIA_JOBS")) {
				
				try {
					// array recebido do cliente:
					// arrParbag[0] = strJobId
					// arrParbag[1] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					// Needs the job id, the user name and an integer third field. For example,
					// "12||u1||12" queues job 12 as changed by u1 and replies
					// UPDATE_JOB_CADEIA_JOBS_OK.
					JiangETLMultiServerCronTriggerThread.cronTrigger.addJobChanged(arrTheInput[0], arrTheInput[1], Integer.parseInt(arrTheInput[2]));
					theOutput = "UPDATE_JOB_CADEIA_JOBS_OK";
					logger.info("[JiangETLMultiServerProtocol][processInput][ATUALIZAR_JOB_CADEIA_JOBS] - Atualizado o Job " + arrTheInput[0] + " pelo usuario " + arrTheInput[1]);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][ATUALIZAR_JOB_CADEIA_JOBS] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
				
			}else if(strCommand.equals("RELOAD_JOB_CADEIA_JOBS")) {
				
				try {
					// array recebido do cliente:
					// arrParbag[0] = strJobId
					// arrParbag[1] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					// Makes the same call as ATUALIZAR_JOB_CADEIA_JOBS with a different reply
					// text. The fourth field that reloadJobScheduleJobWorkflow sends ("true") is
					// not read here.
					JiangETLMultiServerCronTriggerThread.cronTrigger.addJobChanged(arrTheInput[0], arrTheInput[1], Integer.parseInt(arrTheInput[2]));
					theOutput = "RELOAD_JOB_CADEIA_JOBS_OK";
					logger.info("[JiangETLMultiServerProtocol][processInput][RELOAD_JOB_CADEIA_JOBS] - Reload Cache JobWorkflow of Job " + arrTheInput[0] + " by user " + arrTheInput[1]);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][RELOAD_JOB_CADEIA_JOBS] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
				
			}else if(strCommand.equals("RELOAD_JOB_CADEIA_JOBS_FULL")) {
				
				try {
					// array recebido do cliente:
					// arrParbag[1] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					// Uses field [1] as the user and forwards the full reload to the cache server.
					// The boolean result is not checked, so the reply is OK whenever no exception
					// escapes.
					reloadJobScheduleJobWorkflowFull(arrTheInput[1]);
					theOutput = "RELOAD_JOB_CADEIA_JOBS_FULL_OK";
					logger.info("[JiangETLMultiServerProtocol][processInput][RELOAD_JOB_CADEIA_JOBS] - Reload Full of Cache JobWorkflow by user " + arrTheInput[1]);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][RELOAD_JOB_CADEIA_JOBS] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
				
			}else if(strCommand.equals("DELETAR_JOB_CADEIA_JOBS")) {
				
				try {
					// array recebido do cliente:
					// arrParbag[0] = strJobName
					// arrParbag[1] = strUserName
					// arrParbag[2] = intJobId
					String[] arrTheInput = theInput.split("\\|\\|");
					// Fields are job name, user and integer job id, forwarded with the same order
					// to the cache server. The reply is OK unless an exception escapes, because
					// the boolean result is not checked.
					deleteJobScheduleJobWorkflow(arrTheInput[0], arrTheInput[1], Integer.parseInt(arrTheInput[2]), strServerJobWorkflow, JiangETLMultiServer.mapConnection.get("cache-port"));
					theOutput = "DELETAR_JOB_CADEIA_JOBS_OK";
					logger.info("[JiangETLMultiServerProtocol][processInput][DELETAR_JOB_CADEIA_JOBS] - Excluido o Job " + arrTheInput[0] + " pelo usuario " + arrTheInput[1]);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][DELETAR_JOB_CADEIA_JOBS] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
				
			}else if(strCommand.equals("RELOAD_MENU")) {
				
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					// Field [1] equal to "S" asks for a background reload, and any other value
					// means foreground. The forward goes to the cache server.
					if(arrTheInput[1].equals("S")) {
						reloadMenu(arrTheInput[0], true, strServerJobWorkflow, JiangETLMultiServer.mapConnection.get("cache-port"));
					}else {
						reloadMenu(arrTheInput[0], false, strServerJobWorkflow, JiangETLMultiServer.mapConnection.get("cache-port"));
					}
					theOutput = "RELOAD_MENU_OK";
					logger.info("[JiangETLMultiServerProtocol][processInput][RELOAD_MENU] - Menu atualizado pelo usuario " + arrTheInput[0]);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][RELOAD_MENU] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
				
			}else if(strCommand.equals("GET_MENU_CHILD")) {
				
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					// The whole payload is forwarded unchanged; the split is only used to name the
					// user in the log.
					LinkedList<JiangNode> mapJiangNode = getMenuChild(theInput, strServerJobWorkflow, JiangETLMultiServer.mapConnection.get("cache-port"));
					theOutput = mapJiangNode;
					logger.info("[JiangETLMultiServerProtocol][processInput][GET_MENU_CHILD] - Menu obtido pelo usuario " + arrTheInput[0]);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][GET_MENU_CHILD] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
				
			}else if(strCommand.equals("GET_LIST_FILES_FROM_CONNECTION")) {

				// Lists files through a child JVM launched in "connectionListFiles" mode, with the
				// raw payload as its last argument. The reply is a map with CURRENT_FOLDER and
				// FILES when the child printed a list block; otherwise it is the blnResult text.
				// The six branches that follow launch the same kind of process with a different
				// mode.
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					String strUserName = arrTheInput[0];					
					String strCommandTmp = "";
					// Picks the bundled Java runtime: jre_64/bin/java.exe when os.name contains
					// "windows", otherwise jre/bin/java, both under launcherJETL's home directory.
					if(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre_64/bin/java.exe ";
					}else {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre/bin/java ";
					}
					
					//Recupera variavel de JVM args
					String strJVMArgs = "";
					JiangUtils jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true,JiangETLMultiServer.strHomeDir);
					// Reads JOB_DEFAULT_VM_ARGS from JETL_U_CONFIG. Any failure is only logged,
					// and the child then starts with no extra JVM options.
					try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
						connSQL.setAutoCommit(false);
						String strSQL = "";
						PreparedStatement pstmt;
						ResultSet rsConexao;

						strSQL = "SELECT A.VALUE FROM JETL_U_CONFIG A WHERE A.SHDESC = ?";
						pstmt = connSQL.prepareStatement(strSQL);
						pstmt.setString(1, "JOB_DEFAULT_VM_ARGS");
						rsConexao = pstmt.executeQuery();
						if (rsConexao.next()) {
							strJVMArgs = rsConexao.getString("VALUE");
						}
				        rsConexao.close();
				        rsConexao = null;
						pstmt.close();
						pstmt = null;
						
					}catch (Exception ex) {
						logger.error("Error 1.1 " + ex.toString());
					}
					
					// The options are appended as text. buildCommandLine later splits them on
					// whitespace outside quotes, so each option becomes its own argument.
					strCommandTmp += " " + strJVMArgs + " ";
					// The opening quote keeps the whole classpath one argument even if paths
					// contain spaces. The closing quote comes after the log4j properties entry
					// below.
					strCommandTmp += "-cp \".";
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/lib/jetl/jetl-server-core.jar";
					File dirTmp = new File(launcherJETL.getHomeDir() + "/lib/");
					if(dirTmp.exists()) {
						// Adds each plain file in lib/ whose name starts with "jetl", "log4j",
						// "slf4j", "jul-to-slf4j", "weblaf-complete" or "reload4j-1.2.19.jar".
						// Entries are separated by ";" on Windows and ":" elsewhere, and
						// subfolders are skipped.
						for(File fileTmp : dirTmp.listFiles()) {
							if(fileTmp.isFile() && (fileTmp.getName().startsWith("jetl.jar") || fileTmp.getName().startsWith("jetl") || fileTmp.getName().startsWith("log4j") || fileTmp.getName().startsWith("slf4j") || fileTmp.getName().startsWith("jul-to-slf4j") || fileTmp.getName().startsWith("weblaf-complete")|| fileTmp.getName().startsWith("slf4j-api-1.7.7.jar") || fileTmp.getName().startsWith("reload4j-1.2.19.jar"))) {
								strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + fileTmp.getAbsolutePath();
							}
						}
					}
					dirTmp = null;
					// Adds the server log4j properties path to the classpath and closes the quoted
					// classpath argument.
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/conf/jetl.server.log4j.properties\" ";
					// o input do cliente e passado ao processo como argumento proprio
					strCommandTmp += "com.alnora.etl.common.launcherJETL \"connectionListFiles\"";
					// These results are cleared before the launch, so leftovers from an earlier
					// command on this connection cannot leak into the reply.
					fileList = null;
					blnResult = "";
					mapFileConnectionDetail = new HashMap<String, Object>();
		
					String[] cmdline = buildCommandLine(strCommandTmp, theInput);
					strCommandTmp = null;
					logger.info("Starting ConnectionListFiles - " + Arrays.toString(cmdline));
					Runtime rt = Runtime.getRuntime();
					// Runs the command array directly without a shell, with working directory set
					// to the home directory with backslashes turned into slashes.
					final Process proc = rt.exec(cmdline, null, new File(launcherJETL.getHomeDir().replace("\\", "/")));

					// Stdout and stderr are drained by separate threads while the request thread
					// waits. Without this, a child that fills one pipe would block and waitFor
					// would not return.
					Thread thrInput = new Thread(new Runnable() {
						public void run() {
							try {
								stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
								String s = "";
								boolean blnListFiles = false;
								while ((s = stdInput.readLine()) != null) {
									logger.info(" - " + s);
									// The list block runs from "BEGIN LIST FILES" to "END LIST
									// FILES". Creating fileList here is what later makes the reply
									// a map, even when the block lists no files.
									if(s.indexOf("BEGIN LIST FILES") > -1) {
										blnListFiles = true;
										fileList = new HashMap<String, HashMap<String, Object>>();
									}else if(blnListFiles && s.indexOf("JETL_CURRENT_FOLDER: ") > -1) {
										// Stores the text after "JETL_CURRENT_FOLDER: " as
										// CURRENT_FOLDER. Outside the list block such lines are
										// ignored.
										mapFileConnectionDetail.put("CURRENT_FOLDER", s.substring(s.indexOf("JETL_CURRENT_FOLDER: ") + "JETL_CURRENT_FOLDER: ".length()));
									}else if(blnListFiles && s.indexOf("JETL_FILE") > -1) {
										// Parses the fields after "JETL_FILE: ". For example,
										// "JETL_FILE: k||true||docs||120||5000" stores key k with
										// DIRECTORY true, FILENAME docs, SIZE 120 and
										// MODIFIED_DATE 5000. When the fourth or fifth field is
										// missing, SIZE or MODIFIED_DATE is 0. A line with fewer
										// than three fields is logged and skipped.
										String[] strListFilesParameters = s.substring(s.indexOf("JETL_FILE: ") + "JETL_FILE: ".length()).split("\\|\\|");
										try {
											HashMap<String, Object> mapAttrTmp = new HashMap<String, Object>();
											mapAttrTmp.put("DIRECTORY", Boolean.parseBoolean(strListFilesParameters[1]));
											mapAttrTmp.put("FILENAME", strListFilesParameters[2]);
											if(strListFilesParameters.length >= 4) {
												mapAttrTmp.put("SIZE", Long.parseLong(strListFilesParameters[3]));
											}else {
												mapAttrTmp.put("SIZE", Long.parseLong("0"));
											}
											if(strListFilesParameters.length >= 5) {
												mapAttrTmp.put("MODIFIED_DATE", Long.parseLong(strListFilesParameters[4]));
											}else {
												mapAttrTmp.put("MODIFIED_DATE", Long.parseLong("0"));
											}
											fileList.put(strListFilesParameters[0], mapAttrTmp);
										}catch (Exception ex) {
											logger.error("Error - " + ex.toString());
										}
									}else if(blnListFiles && s.indexOf("END LIST FILES") > -1) {
										// Ends the list block, and later list-style lines are no
										// longer parsed. Error lines are recognized only outside
										// the block, because the list checks come first in this
										// chain.
										blnListFiles = false;
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrInput] - " + ex.toString());
							}
						}
					});
					thrInput.setName("connectionListFiles[ + " + multiServerThreadName + "]");
					thrInput.start();						  
					
					// Stderr is logged at error level. Its result markers compete with stdout for
					// blnResult, so after the joins blnResult holds whichever thread wrote it
					// last.
					Thread thrError = new Thread(new Runnable() {
						public void run() {
							try {
								stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
								String s = "";
								while ((s = stdError.readLine()) != null) {
									logger.error("connectionListFiles[ + " + multiServerThreadName + "] - " + s);
									if(s.indexOf("ConnectionListFiles - [Result] - ") > -1) {
										// Takes the text after the marker, drops one more
										// character and trims. For example, "ConnectionListFiles -
										// [Result] - :done" gives "done".
										blnResult = s.substring(s.indexOf("ConnectionListFiles - [Result] - ") + "ConnectionListFiles - [Result] - ".length() + 1).trim();
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Linha de comando muito longa") > -1) {
										blnResult = s;
									}else if(s.indexOf("Command line is too long") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrError] - " + ex.toString());
							}
						}
					});
					thrError.setName("connectionListFiles-Error[ + " + multiServerThreadName + "]");
					thrError.start();						  
							  
					// Waits for the child to exit, then for both readers to reach end of stream.
					// The joins also make the fields the threads set visible to this thread before
					// they are read.
					proc.waitFor();
					thrInput.join();
					thrError.join();
					
					// close BufferedReader
					try { stdInput.close(); } catch (IOException e) {}
					try { stdError.close(); } catch (IOException e) {}
					
					try {
						// Adds a fixed five-second pause to every such request before the process
						// is destroyed and the reply is chosen.
						Thread.sleep(5000);
					} catch (Exception e1) { }
					
					if(proc != null) proc.destroy();
					if(rt != null) rt = null;
					
					// verifica se retornou algo dentro do result
					if(fileList != null) {
						//array enviado para o cliente:
						mapFileConnectionDetail.put("FILES", fileList);
						theOutput = mapFileConnectionDetail;
					}else {
						theOutput = blnResult;
					}
					logger.info("[JiangETLMultiServerProtocol][processInput][GET_LIST_FILES_FROM_CONNECTION] - Lista de arquivos no diretorio obtida pelo usuario " + strUserName);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][GET_LIST_FILES_FROM_CONNECTION] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
				
			}else if(strCommand.equals("GET_GOOGLE_ANALYTICS_VIEW")) {

				// Launches the child in "gaView" mode, with the same runtime, options and
				// classpath as the file listing. The reply is a Base64-serialized object printed
				// on stdout, or else the blnResult text.
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					String strUserName = arrTheInput[0];					
					String strCommandTmp = "";
					if(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre_64/bin/java.exe ";
					}else {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre/bin/java ";
					}

					//Recupera variavel de JVM args
					String strJVMArgs = "";
					JiangUtils jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true,JiangETLMultiServer.strHomeDir);
					try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
						connSQL.setAutoCommit(false);
						String strSQL = "";
						PreparedStatement pstmt;
						ResultSet rsConexao;

						strSQL = "SELECT A.VALUE FROM JETL_U_CONFIG A WHERE A.SHDESC = ?";
						pstmt = connSQL.prepareStatement(strSQL);
						pstmt.setString(1, "JOB_DEFAULT_VM_ARGS");
						rsConexao = pstmt.executeQuery();
						if (rsConexao.next()) {
							strJVMArgs = rsConexao.getString("VALUE");
						}
				        rsConexao.close();
				        rsConexao = null;
						pstmt.close();
						pstmt = null;
						
					}catch (Exception ex) {
						logger.error("Error 1.1 " + ex.toString());
					}
					
					strCommandTmp += " " + strJVMArgs + " ";
					strCommandTmp += "-cp \".";
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/lib/jetl/jetl-server-core.jar";
					File dirTmp = new File(launcherJETL.getHomeDir() + "/lib/");
					if(dirTmp.exists()) {
						for(File fileTmp : dirTmp.listFiles()) {
							if(fileTmp.isFile() && (fileTmp.getName().startsWith("jetl.jar") || fileTmp.getName().startsWith("jetl") || fileTmp.getName().startsWith("log4j") || fileTmp.getName().startsWith("slf4j") || fileTmp.getName().startsWith("jul-to-slf4j") || fileTmp.getName().startsWith("weblaf-complete")|| fileTmp.getName().startsWith("slf4j-api-1.7.7.jar") || fileTmp.getName().startsWith("reload4j-1.2.19.jar"))) {
								strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + fileTmp.getAbsolutePath();
							}
						}
					}
					dirTmp = null;
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/conf/jetl.server.log4j.properties\" ";
					// o input do cliente e passado ao processo como argumento proprio
					strCommandTmp += "com.alnora.etl.common.launcherJETL \"gaView\"";
					// Clears the decoded object and the text result before launch, so the reply
					// comes only from this child's output.
					objDeserialized = null;
					blnResult = "";
					
					// Produces the JVM argument list, ending with the raw client payload as a
					// single argument.
					String[] cmdline = buildCommandLine(strCommandTmp, theInput);
					strCommandTmp = null;
					logger.info("Starting googleAnalyticsView - " + Arrays.toString(cmdline));
					Runtime rt = Runtime.getRuntime();
					final Process proc = rt.exec(cmdline, null, new File(launcherJETL.getHomeDir().replace("\\", "/")));

					Thread thrInput = new Thread(new Runnable() {
						public void run() {
							try {
								stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
								String s = "";
								while ((s = stdInput.readLine()) != null) {
									logger.info(" - " + s);
									if(s.indexOf("JETL OBJECT BEGIN - ") > -1){
										String serializedObject = "";
										// Takes the text between "JETL OBJECT BEGIN - " and " -
										// END OBJECT" on the same line. For "x JETL OBJECT BEGIN -
										// <data> - END OBJECT" the text is <data>. A line without
										// the end marker makes substring throw, and the outer
										// catch then ends this reader's loop.
										serializedObject =s.substring(s.indexOf("JETL OBJECT BEGIN - ") + String.valueOf("JETL OBJECT BEGIN - ").length() , s.indexOf(" - END OBJECT"));
										try {                    
								           byte b[] = Base64.getDecoder().decode(serializedObject.getBytes()); 
								           
								           ByteArrayInputStream bi = new ByteArrayInputStream(b);
								           ObjectInputStream si = new ObjectInputStream(bi);
								           // The filter is set before readObject, so a stream
								           // naming a class outside RESPONSE_FILTER throws.
								           // objDeserialized is then null and blnResult holds the
								           // exception text, and that text becomes the reply.
								           si.setObjectInputFilter(RESPONSE_FILTER);
								           objDeserialized = si.readObject();
								           logger.info("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_VIEW] - Google Analytics views list obtained by user " + strUserName);
								        } catch (Exception e) {
								           objDeserialized = null;
								           blnResult = e.toString();
								           logger.error("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_VIEW] - " + e.toString());
								        }	
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										// Unlike the file listing, stdout lines containing "Error
										// - " are also kept as result text here.
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Error - ") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrInput] - " + ex.toString());
							}
						}
					});
					thrInput.setName("googleAnalyticsView[ + " + multiServerThreadName + "]");
					thrInput.start();						  
					
					Thread thrError = new Thread(new Runnable() {
						public void run() {
							try {
								stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
								String s = "";
								while ((s = stdError.readLine()) != null) {
									logger.error("googleAnalyticsView[ + " + multiServerThreadName + "] - " + s);
									if(s.indexOf("googleAnalyticsView - [Result] - ") > -1) {
										// The marker carries the "googleAnalyticsView" prefix. One
										// character after it is dropped before trimming, as in the
										// file-listing branch.
										blnResult = s.substring(s.indexOf("googleAnalyticsView - [Result] - ") + "googleAnalyticsView - [Result] - ".length() + 1).trim();
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Error - ") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Linha de comando muito longa") > -1) {
										blnResult = s;
									}else if(s.indexOf("Command line is too long") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrError] - " + ex.toString());
							}
						}
					});
					thrError.setName("googleAnalyticsView-Error[ + " + multiServerThreadName + "]");
					thrError.start();						  
							  
					proc.waitFor();
					thrInput.join();
					thrError.join();
					
					// close BufferedReader
					try { stdInput.close(); } catch (IOException e) {}
					try { stdError.close(); } catch (IOException e) {}
					
					try {
						Thread.sleep(5000);
					} catch (Exception e1) { }
					
					if(proc != null) proc.destroy();
					if(rt != null) rt = null;
					
					// verifica se retornou algo dentro do result
					if(objDeserialized != null) {
						//array enviado para o cliente:
						theOutput = objDeserialized;
					}else {
						theOutput = blnResult;
					}
					logger.info("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_VIEW] - Google Analytics views list obtained by user " + strUserName);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_VIEW] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
				
			} else if(strCommand.equals("GET_GOOGLE_ANALYTICS_QUERY_PARAMETERS")) {

				// Same launch and parse pattern as gaView, in "gaQueryParameters" mode. The reply
				// is the decoded object or the text result.
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					String strUserName = arrTheInput[0];					
					String strCommandTmp = "";
					if(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre_64/bin/java.exe ";
					}else {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre/bin/java ";
					}
					
					//Recupera variavel de JVM args
					String strJVMArgs = "";
					JiangUtils jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true,JiangETLMultiServer.strHomeDir);
					try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
						connSQL.setAutoCommit(false);
						String strSQL = "";
						PreparedStatement pstmt;
						ResultSet rsConexao;

						strSQL = "SELECT A.VALUE FROM JETL_U_CONFIG A WHERE A.SHDESC = ?";
						pstmt = connSQL.prepareStatement(strSQL);
						pstmt.setString(1, "JOB_DEFAULT_VM_ARGS");
						rsConexao = pstmt.executeQuery();
						if (rsConexao.next()) {
							strJVMArgs = rsConexao.getString("VALUE");
						}
				        rsConexao.close();
				        rsConexao = null;
						pstmt.close();
						pstmt = null;
						
					}catch (Exception ex) {
						logger.error("Error 1.1 " + ex.toString());
					}
					
					strCommandTmp += " " + strJVMArgs + " ";
					strCommandTmp += "-cp \".";
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/lib/jetl/jetl-server-core.jar";
					File dirTmp = new File(launcherJETL.getHomeDir() + "/lib/");
					if(dirTmp.exists()) {
						for(File fileTmp : dirTmp.listFiles()) {
							if(fileTmp.isFile() && (fileTmp.getName().startsWith("jetl.jar") || fileTmp.getName().startsWith("jetl") || fileTmp.getName().startsWith("log4j") || fileTmp.getName().startsWith("slf4j") || fileTmp.getName().startsWith("jul-to-slf4j") || fileTmp.getName().startsWith("weblaf-complete")|| fileTmp.getName().startsWith("slf4j-api-1.7.7.jar") || fileTmp.getName().startsWith("reload4j-1.2.19.jar"))) {
								strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + fileTmp.getAbsolutePath();
							}
						}
					}
					dirTmp = null;
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/conf/jetl.server.log4j.properties\" ";
					// o input do cliente e passado ao processo como argumento proprio
					strCommandTmp += "com.alnora.etl.common.launcherJETL \"gaQueryParameters\"";
					// Resets both result fields before this launch.
					objDeserialized = null;
					blnResult = "";
		
					String[] cmdline = buildCommandLine(strCommandTmp, theInput);
					strCommandTmp = null;
					logger.info("Starting googleAnalyticsQueryParameters - " + Arrays.toString(cmdline));
					Runtime rt = Runtime.getRuntime();
					final Process proc = rt.exec(cmdline, null, new File(launcherJETL.getHomeDir().replace("\\", "/")));

					Thread thrInput = new Thread(new Runnable() {
						public void run() {
							try {
								stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
								String s = "";
								while ((s = stdInput.readLine()) != null) {
									logger.info(" - " + s);
									if(s.indexOf("JETL OBJECT BEGIN - ") > -1){
										String serializedObject = "";
										// The object line uses the same begin and end markers as
										// the other object-returning modes. Only the last such
										// line before exit counts, because each one overwrites
										// objDeserialized.
										serializedObject =s.substring(s.indexOf("JETL OBJECT BEGIN - ") + String.valueOf("JETL OBJECT BEGIN - ").length() , s.indexOf(" - END OBJECT"));
										try {                    
								           byte b[] = Base64.getDecoder().decode(serializedObject.getBytes()); 
								           
								           ByteArrayInputStream bi = new ByteArrayInputStream(b);
								           ObjectInputStream si = new ObjectInputStream(bi);
								           // Limits decoding to RESPONSE_FILTER, as in the other
								           // modes.
								           si.setObjectInputFilter(RESPONSE_FILTER);
								           objDeserialized = si.readObject();
								           logger.info("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_QUERY_PARAMETERS] - Google Analytics parameters list obtained by user " + strUserName);
								        } catch (Exception e) {
								           objDeserialized = null;
								           blnResult = e.toString();
								           logger.error("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_QUERY_PARAMETERS] - " + e.toString());
								        }	
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Error - ") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrInput] - " + ex.toString());
							}
						}
					});
					thrInput.setName("googleAnalyticsQueryParameters[ + " + multiServerThreadName + "]");
					thrInput.start();						  
					
					Thread thrError = new Thread(new Runnable() {
						public void run() {
							try {
								stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
								String s = "";
								while ((s = stdError.readLine()) != null) {
									logger.error("googleAnalyticsQueryParameters[ + " + multiServerThreadName + "] - " + s);
									if(s.indexOf("googleAnalyticsQueryParameters - [Result] - ") > -1) {
										// The stderr marker text is
										// "googleAnalyticsQueryParameters - [Result] - ", and the
										// character after it is dropped.
										blnResult = s.substring(s.indexOf("googleAnalyticsQueryParameters - [Result] - ") + "googleAnalyticsQueryParameters - [Result] - ".length() + 1).trim();
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Error - ") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Linha de comando muito longa") > -1) {
										blnResult = s;
									}else if(s.indexOf("Command line is too long") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrError] - " + ex.toString());
							}
						}
					});
					thrError.setName("googleAnalyticsQueryParameters-Error[ + " + multiServerThreadName + "]");
					thrError.start();
					
							  
					proc.waitFor();
					thrInput.join();
					thrError.join();
					
					// close BufferedReader
					try { stdInput.close(); } catch (IOException e) {}
					try { stdError.close(); } catch (IOException e) {}
					
					try {
						Thread.sleep(5000);
					} catch (Exception e1) { }
					
					if(proc != null) proc.destroy();
					if(rt != null) rt = null;
					
					// verifica se retornou algo dentro do result
					if(objDeserialized != null) {
						//array enviado para o cliente:
						theOutput = objDeserialized;
					}else {
						theOutput = blnResult;
					}
					logger.info("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_QUERY_PARAMETERS] - Google Analytics parameters list obtained by user " + strUserName);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_QUERY_PARAMETERS] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}

			}else if(strCommand.equals("GET_GOOGLE_ANALYTICS_SIMULATE")) {

				// Same pattern in "gaSimulate" mode. Field [0] of the payload is used only in log
				// lines, and the full payload goes to the child.
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					String strUserName = arrTheInput[0];					
					String strCommandTmp = "";
					if(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre_64/bin/java.exe ";
					}else {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre/bin/java ";
					}
					
					//Recupera variavel de JVM args
					String strJVMArgs = "";
					JiangUtils jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true,JiangETLMultiServer.strHomeDir);
					try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
						connSQL.setAutoCommit(false);
						String strSQL = "";
						PreparedStatement pstmt;
						ResultSet rsConexao;

						strSQL = "SELECT A.VALUE FROM JETL_U_CONFIG A WHERE A.SHDESC = ?";
						pstmt = connSQL.prepareStatement(strSQL);
						pstmt.setString(1, "JOB_DEFAULT_VM_ARGS");
						rsConexao = pstmt.executeQuery();
						if (rsConexao.next()) {
							strJVMArgs = rsConexao.getString("VALUE");
						}
				        rsConexao.close();
				        rsConexao = null;
						pstmt.close();
						pstmt = null;
						
					}catch (Exception ex) {
						logger.error("Error 1.1 " + ex.toString());
					}
					
					strCommandTmp += " " + strJVMArgs + " ";
					strCommandTmp += "-cp \".";
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/lib/jetl/jetl-server-core.jar";
					File dirTmp = new File(launcherJETL.getHomeDir() + "/lib/");
					if(dirTmp.exists()) {
						for(File fileTmp : dirTmp.listFiles()) {
							if(fileTmp.isFile() && (fileTmp.getName().startsWith("jetl.jar") || fileTmp.getName().startsWith("jetl") || fileTmp.getName().startsWith("log4j") || fileTmp.getName().startsWith("slf4j") || fileTmp.getName().startsWith("jul-to-slf4j") || fileTmp.getName().startsWith("weblaf-complete")|| fileTmp.getName().startsWith("slf4j-api-1.7.7.jar") || fileTmp.getName().startsWith("reload4j-1.2.19.jar"))) {
								strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + fileTmp.getAbsolutePath();
							}
						}
					}
					dirTmp = null;
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/conf/jetl.server.log4j.properties\" ";
					// o input do cliente e passado ao processo como argumento proprio
					strCommandTmp += "com.alnora.etl.common.launcherJETL \"gaSimulate\"";
					// Resets both result fields before this launch.
					objDeserialized = null;
					blnResult = "";
		
					String[] cmdline = buildCommandLine(strCommandTmp, theInput);
					strCommandTmp = null;
					logger.info("Starting googleAnalyticsSimulate - " + Arrays.toString(cmdline));
					Runtime rt = Runtime.getRuntime();
					final Process proc = rt.exec(cmdline, null, new File(launcherJETL.getHomeDir().replace("\\", "/")));

					Thread thrInput = new Thread(new Runnable() {
						public void run() {
							try {
								stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
								String s = "";
								while ((s = stdInput.readLine()) != null) {
									logger.info(" - " + s);
									if(s.indexOf("JETL OBJECT BEGIN - ") > -1){
										String serializedObject = "";
										// Extracts the Base64 text between the object markers on a
										// single stdout line.
										serializedObject =s.substring(s.indexOf("JETL OBJECT BEGIN - ") + String.valueOf("JETL OBJECT BEGIN - ").length() , s.indexOf(" - END OBJECT"));
										try {                    
								           byte b[] = Base64.getDecoder().decode(serializedObject.getBytes()); 
								           
								           ByteArrayInputStream bi = new ByteArrayInputStream(b);
								           ObjectInputStream si = new ObjectInputStream(bi);
								           // A class outside RESPONSE_FILTER makes readObject
								           // throw, and the exception text becomes the reply.
								           si.setObjectInputFilter(RESPONSE_FILTER);
								           objDeserialized = si.readObject();
								           logger.info("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_SIMULATE] - Google Analytics simulation obtained by user " + strUserName);
								        } catch (Exception e) {
								           objDeserialized = null;
								           blnResult = e.toString();
								           logger.error("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_SIMULATE] - " + e.toString());
								        }	
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Error - ") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrInput] - " + ex.toString());
							}
						}
					});
					thrInput.setName("googleAnalyticsSimulate[ + " + multiServerThreadName + "]");
					thrInput.start();						  
					
					Thread thrError = new Thread(new Runnable() {
						public void run() {
							try {
								stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
								String s = "";
								while ((s = stdError.readLine()) != null) {
									logger.error("googleAnalyticsSimulate[ + " + multiServerThreadName + "] - " + s);
									if(s.indexOf("googleAnalyticsSimulate - [Result] - ") > -1) {
										// The result marker is prefixed "googleAnalyticsSimulate",
										// and one character after it is dropped before trimming.
										blnResult = s.substring(s.indexOf("googleAnalyticsSimulate - [Result] - ") + "googleAnalyticsSimulate - [Result] - ".length() + 1).trim();
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Error - ") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Linha de comando muito longa") > -1) {
										blnResult = s;
									}else if(s.indexOf("Command line is too long") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrError] - " + ex.toString());
							}
						}
					});
					thrError.setName("googleAnalyticsSimulate-Error[ + " + multiServerThreadName + "]");
					thrError.start();						  
							  
					proc.waitFor();
					thrInput.join();
					thrError.join();
					
					// close BufferedReader
					try { stdInput.close(); } catch (IOException e) {}
					try { stdError.close(); } catch (IOException e) {}
					
					try {
						Thread.sleep(5000);
					} catch (Exception e1) { }
					
					if(proc != null) proc.destroy();
					if(rt != null) rt = null;
					
					// verifica se retornou algo dentro do result
					if(objDeserialized != null) {
						//array enviado para o cliente:
						theOutput = objDeserialized;
					}else {
						theOutput = blnResult;
					}
					logger.info("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_SIMULATE] - Google Analytics simulation obtained by user " + strUserName);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][GET_GOOGLE_ANALYTICS_SIMULATE] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}

			}else if(strCommand.equals("GET_TWITTER_SIMULATE")) {

				// Same pattern in "twitterSimulate" mode, replying with the decoded object or the
				// text result.
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					String strUserName = arrTheInput[0];					
					String strCommandTmp = "";
					if(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre_64/bin/java.exe ";
					}else {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre/bin/java ";
					}
					
					//Recupera variavel de JVM args
					String strJVMArgs = "";
					JiangUtils jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true,JiangETLMultiServer.strHomeDir);
					try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
						connSQL.setAutoCommit(false);
						String strSQL = "";
						PreparedStatement pstmt;
						ResultSet rsConexao;

						strSQL = "SELECT A.VALUE FROM JETL_U_CONFIG A WHERE A.SHDESC = ?";
						pstmt = connSQL.prepareStatement(strSQL);
						pstmt.setString(1, "JOB_DEFAULT_VM_ARGS");
						rsConexao = pstmt.executeQuery();
						if (rsConexao.next()) {
							strJVMArgs = rsConexao.getString("VALUE");
						}
				        rsConexao.close();
				        rsConexao = null;
						pstmt.close();
						pstmt = null;
						
					}catch (Exception ex) {
						logger.error("Error 1.1 " + ex.toString());
					}
					
					strCommandTmp += " " + strJVMArgs + " ";
					strCommandTmp += "-cp \".";
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/lib/jetl/jetl-server-core.jar";
					File dirTmp = new File(launcherJETL.getHomeDir() + "/lib/");
					if(dirTmp.exists()) {
						for(File fileTmp : dirTmp.listFiles()) {
							if(fileTmp.isFile() && (fileTmp.getName().startsWith("jetl.jar") || fileTmp.getName().startsWith("jetl") || fileTmp.getName().startsWith("log4j") || fileTmp.getName().startsWith("slf4j") || fileTmp.getName().startsWith("jul-to-slf4j") || fileTmp.getName().startsWith("weblaf-complete")|| fileTmp.getName().startsWith("slf4j-api-1.7.7.jar") || fileTmp.getName().startsWith("reload4j-1.2.19.jar"))) {
								strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + fileTmp.getAbsolutePath();
							}
						}
					}
					dirTmp = null;
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/conf/jetl.server.log4j.properties\" ";
					// o input do cliente e passado ao processo como argumento proprio
					strCommandTmp += "com.alnora.etl.common.launcherJETL \"twitterSimulate\"";
					// Resets both result fields before this launch.
					objDeserialized = null;
					blnResult = "";
		
					String[] cmdline = buildCommandLine(strCommandTmp, theInput);
					strCommandTmp = null;
					logger.info("Starting twitterSimulate - " + Arrays.toString(cmdline));
					Runtime rt = Runtime.getRuntime();
					final Process proc = rt.exec(cmdline, null, new File(launcherJETL.getHomeDir().replace("\\", "/")));

					Thread thrInput = new Thread(new Runnable() {
						public void run() {
							try {
								stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
								String s = "";
								while ((s = stdInput.readLine()) != null) {
									logger.info(" - " + s);
									if(s.indexOf("JETL OBJECT BEGIN - ") > -1){
										String serializedObject = "";
										// The same marker extraction applies. A missing " - END
										// OBJECT" ends the stdout reader early through its outer
										// catch.
										serializedObject =s.substring(s.indexOf("JETL OBJECT BEGIN - ") + String.valueOf("JETL OBJECT BEGIN - ").length() , s.indexOf(" - END OBJECT"));
										try {                    
								           byte b[] = Base64.getDecoder().decode(serializedObject.getBytes()); 
								           
								           ByteArrayInputStream bi = new ByteArrayInputStream(b);
								           ObjectInputStream si = new ObjectInputStream(bi);
								           // Decoding is limited by RESPONSE_FILTER.
								           si.setObjectInputFilter(RESPONSE_FILTER);
								           objDeserialized = si.readObject();
								           logger.info("[JiangETLMultiServerProtocol][processInput][GET_TWITTER_SIMULATE] - Simulacao do Twitter obtida pelo usuario " + strUserName);
								        } catch (Exception e) {
								           objDeserialized = null;
								           blnResult = e.toString();
								           logger.error("[JiangETLMultiServerProtocol][processInput][GET_TWITTER_SIMULATE] - " + e.toString());
								        }	
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Error - ") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrInput] - " + ex.toString());
							}
						}
					});
					thrInput.setName("twitterSimulate[ + " + multiServerThreadName + "]");
					thrInput.start();						  
					
					Thread thrError = new Thread(new Runnable() {
						public void run() {
							try {
								stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
								String s = "";
								while ((s = stdError.readLine()) != null) {
									logger.error("twitterSimulate[ + " + multiServerThreadName + "] - " + s);
									if(s.indexOf("twitterSimulate - [Result] - ") > -1) {
										// The result marker is prefixed "twitterSimulate".
										blnResult = s.substring(s.indexOf("twitterSimulate - [Result] - ") + "twitterSimulate - [Result] - ".length() + 1).trim();
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Error - ") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Linha de comando muito longa") > -1) {
										blnResult = s;
									}else if(s.indexOf("Command line is too long") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrError] - " + ex.toString());
							}
						}
					});
					thrError.setName("twitterSimulate-Error[ + " + multiServerThreadName + "]");
					thrError.start();						  
							  
					proc.waitFor();
					thrInput.join();
					thrError.join();
					
					// close BufferedReader
					try { stdInput.close(); } catch (IOException e) {}
					try { stdError.close(); } catch (IOException e) {}
					
					try {
						Thread.sleep(5000);
					} catch (Exception e1) { }
					
					if(proc != null) proc.destroy();
					if(rt != null) rt = null;
					
					// verifica se retornou algo dentro do result
					if(objDeserialized != null) {
						//array enviado para o cliente:
						theOutput = objDeserialized;
					}else {
						theOutput = blnResult;
					}
					logger.info("[JiangETLMultiServerProtocol][processInput][GET_TWITTER_SIMULATE] - Twitter simulation obtained by user " + strUserName);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][GET_TWITTER_SIMULATE] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}

			}else if(strCommand.equals("GET_SHAREPOINT_LIST")) {

				// Same pattern in "sharePointList" mode. In this branch's stderr chain, "Error - "
				// lines are tested last rather than before "Exception".
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					String strUserName = arrTheInput[0];					
					String strCommandTmp = "";
					if(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre_64/bin/java.exe ";
					}else {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre/bin/java ";
					}
					
					//Recupera variavel de JVM args
					String strJVMArgs = "";
					JiangUtils jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true,JiangETLMultiServer.strHomeDir);
					try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
						connSQL.setAutoCommit(false);
						String strSQL = "";
						PreparedStatement pstmt;
						ResultSet rsConexao;

						strSQL = "SELECT A.VALUE FROM JETL_U_CONFIG A WHERE A.SHDESC = ?";
						pstmt = connSQL.prepareStatement(strSQL);
						pstmt.setString(1, "JOB_DEFAULT_VM_ARGS");
						rsConexao = pstmt.executeQuery();
						if (rsConexao.next()) {
							strJVMArgs = rsConexao.getString("VALUE");
						}
				        rsConexao.close();
				        rsConexao = null;
						pstmt.close();
						pstmt = null;
						
					}catch (Exception ex) {
						logger.error("Error 1.1 " + ex.toString());
					}
					
					strCommandTmp += " " + strJVMArgs + " ";
					strCommandTmp += "-cp \".";
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/lib/jetl/jetl-server-core.jar";
					File dirTmp = new File(launcherJETL.getHomeDir() + "/lib/");
					if(dirTmp.exists()) {
						for(File fileTmp : dirTmp.listFiles()) {
							if(fileTmp.isFile() && (fileTmp.getName().startsWith("jetl.jar") || fileTmp.getName().startsWith("jetl") || fileTmp.getName().startsWith("log4j") || fileTmp.getName().startsWith("slf4j") || fileTmp.getName().startsWith("jul-to-slf4j") || fileTmp.getName().startsWith("weblaf-complete")|| fileTmp.getName().startsWith("slf4j-api-1.7.7.jar") || fileTmp.getName().startsWith("reload4j-1.2.19.jar"))) {
								strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + fileTmp.getAbsolutePath();
							}
						}
					}
					dirTmp = null;
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/conf/jetl.server.log4j.properties\" ";
					// o input do cliente e passado ao processo como argumento proprio
					strCommandTmp += "com.alnora.etl.common.launcherJETL \"sharePointList\"";
					// Resets both result fields before this launch.
					objDeserialized = null;
					blnResult = "";
		
					String[] cmdline = buildCommandLine(strCommandTmp, theInput);
					strCommandTmp = null;
					logger.info("Starting sharePointList - " + Arrays.toString(cmdline));
					Runtime rt = Runtime.getRuntime();
					final Process proc = rt.exec(cmdline, null, new File(launcherJETL.getHomeDir().replace("\\", "/")));

					Thread thrInput = new Thread(new Runnable() {
						public void run() {
							try {
								stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
								String s = "";
								while ((s = stdInput.readLine()) != null) {
									logger.info(" - " + s);
									if(s.indexOf("JETL OBJECT BEGIN - ") > -1){
										String serializedObject = "";
										serializedObject =s.substring(s.indexOf("JETL OBJECT BEGIN - ") + String.valueOf("JETL OBJECT BEGIN - ").length() , s.indexOf(" - END OBJECT"));
										try {                    
								           byte b[] = Base64.getDecoder().decode(serializedObject.getBytes()); 
								           
								           ByteArrayInputStream bi = new ByteArrayInputStream(b);
								           ObjectInputStream si = new ObjectInputStream(bi);
								           // Decoding is limited by RESPONSE_FILTER, and a failure
								           // leaves objDeserialized null and sets blnResult.
								           si.setObjectInputFilter(RESPONSE_FILTER);
								           objDeserialized = si.readObject();
								           logger.info("[JiangETLMultiServerProtocol][processInput][GET_SHAREPOINT_LIST] - Lista(s) do SharePoint obtida pelo usuario " + strUserName);
								        } catch (Exception e) {
								           objDeserialized = null;
								           blnResult = e.toString();
								           logger.error("[JiangETLMultiServerProtocol][processInput][GET_SHAREPOINT_LIST] - " + e.toString());
								        }	
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Error - ") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrInput] - " + ex.toString());
							}
						}
					});
					thrInput.setName("sharePointList[ + " + multiServerThreadName + "]");
					thrInput.start();						  
					
					Thread thrError = new Thread(new Runnable() {
						public void run() {
							try {
								stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
								String s = "";
								while ((s = stdError.readLine()) != null) {
									logger.error("sharePointList[ + " + multiServerThreadName + "] - " + s);
									if(s.indexOf("sharePointList - [Result] - ") > -1) {
										// The result marker is prefixed "sharePointList"; one
										// character after it is dropped before trimming.
										blnResult = s.substring(s.indexOf("sharePointList - [Result] - ") + "sharePointList - [Result] - ".length() + 1).trim();
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Linha de comando muito longa") > -1) {
										blnResult = s;
									}else if(s.indexOf("Command line is too long") > -1) {
										blnResult = s;
									}else if(s.indexOf("Error - ") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrError] - " + ex.toString());
							}
						}
					});
					thrError.setName("sharePointList-Error[ + " + multiServerThreadName + "]");
					thrError.start();						  
							  
					proc.waitFor();
					thrInput.join();
					thrError.join();
					
					// close BufferedReader
					try { stdInput.close(); } catch (IOException e) {}
					try { stdError.close(); } catch (IOException e) {}
					
					try {
						Thread.sleep(5000);
					} catch (Exception e1) { }
					
					if(proc != null) proc.destroy();
					if(rt != null) rt = null;
					
					// verifica se retornou algo dentro do result
					if(objDeserialized != null) {
						//array enviado para o cliente:
						theOutput = objDeserialized;
					}else {
						theOutput = blnResult;
					}
					logger.info("[JiangETLMultiServerProtocol][processInput][GET_SHAREPOINT_LIST] - Lista(s) do SharePoint obtida pelo usuario " + strUserName);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][GET_SHAREPOINT_LIST] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}

			}else if(strCommand.equals("GET_SHAREPOINT_LIST_SIMULATE")) {

				// Same pattern in "sharePointListSimulate" mode, replying with the decoded object
				// or the text result.
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					String strUserName = arrTheInput[0];					
					String strCommandTmp = "";
					if(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre_64/bin/java.exe ";
					}else {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre/bin/java ";
					}

					//Recupera variavel de JVM args
					String strJVMArgs = "";
					JiangUtils jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true,JiangETLMultiServer.strHomeDir);
					try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
						connSQL.setAutoCommit(false);
						String strSQL = "";
						PreparedStatement pstmt;
						ResultSet rsConexao;

						strSQL = "SELECT A.VALUE FROM JETL_U_CONFIG A WHERE A.SHDESC = ?";
						pstmt = connSQL.prepareStatement(strSQL);
						pstmt.setString(1, "JOB_DEFAULT_VM_ARGS");
						rsConexao = pstmt.executeQuery();
						if (rsConexao.next()) {
							strJVMArgs = rsConexao.getString("VALUE");
						}
				        rsConexao.close();
				        rsConexao = null;
						pstmt.close();
						pstmt = null;
						
					}catch (Exception ex) {
						logger.error("Error 1.1 " + ex.toString());
					}
					
					strCommandTmp += " " + strJVMArgs + " ";
					strCommandTmp += "-cp \".";
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/lib/jetl/jetl-server-core.jar";
					File dirTmp = new File(launcherJETL.getHomeDir() + "/lib/");
					if(dirTmp.exists()) {
						for(File fileTmp : dirTmp.listFiles()) {
							if(fileTmp.isFile() && (fileTmp.getName().startsWith("jetl.jar") || fileTmp.getName().startsWith("jetl") || fileTmp.getName().startsWith("log4j") || fileTmp.getName().startsWith("slf4j") || fileTmp.getName().startsWith("jul-to-slf4j") || fileTmp.getName().startsWith("weblaf-complete")|| fileTmp.getName().startsWith("slf4j-api-1.7.7.jar") || fileTmp.getName().startsWith("reload4j-1.2.19.jar"))) {
								strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + fileTmp.getAbsolutePath();
							}
						}
					}
					dirTmp = null;
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/conf/jetl.server.log4j.properties\" ";
					// o input do cliente e passado ao processo como argumento proprio
					strCommandTmp += "com.alnora.etl.common.launcherJETL \"sharePointListSimulate\"";
					// Resets both result fields before this launch.
					objDeserialized = null;
					blnResult = "";
		
					String[] cmdline = buildCommandLine(strCommandTmp, theInput);
					strCommandTmp = null;
					logger.info("Starting sharePointListSimulate - " + Arrays.toString(cmdline));
					Runtime rt = Runtime.getRuntime();
					final Process proc = rt.exec(cmdline, null, new File(launcherJETL.getHomeDir().replace("\\", "/")));

					Thread thrInput = new Thread(new Runnable() {
						public void run() {
							try {
								stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
								String s = "";
								while ((s = stdInput.readLine()) != null) {
									logger.info(" - " + s);
									if(s.indexOf("JETL OBJECT BEGIN - ") > -1){
										String serializedObject = "";
										serializedObject =s.substring(s.indexOf("JETL OBJECT BEGIN - ") + String.valueOf("JETL OBJECT BEGIN - ").length() , s.indexOf(" - END OBJECT"));
										try {                    
								           byte b[] = Base64.getDecoder().decode(serializedObject.getBytes()); 
								           
								           ByteArrayInputStream bi = new ByteArrayInputStream(b);
								           ObjectInputStream si = new ObjectInputStream(bi);
								           // Decoding is limited by RESPONSE_FILTER.
								           si.setObjectInputFilter(RESPONSE_FILTER);
								           objDeserialized = si.readObject();
								           logger.info("[JiangETLMultiServerProtocol][processInput][GET_SHAREPOINT_LIST_SIMULATE] - Simulacao do SharePoint obtida pelo usuario " + strUserName);
								        } catch (Exception e) {
								           objDeserialized = null;
								           blnResult = e.toString();
								           logger.error("[JiangETLMultiServerProtocol][processInput][GET_SHAREPOINT_LIST_SIMULATE] - " + e.toString());
								        }	
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Error - ") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrInput] - " + ex.toString());
							}
						}
					});
					thrInput.setName("sharePointListSimulate[ + " + multiServerThreadName + "]");
					thrInput.start();						  
					
					Thread thrError = new Thread(new Runnable() {
						public void run() {
							try {
								stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
								String s = "";
								while ((s = stdError.readLine()) != null) {
									logger.error("sharePointListSimulate[ + " + multiServerThreadName + "] - " + s);
									if(s.indexOf("sharePointListSimulate - [Result] - ") > -1) {
										// The result marker is prefixed "sharePointListSimulate".
										blnResult = s.substring(s.indexOf("sharePointListSimulate - [Result] - ") + "sharePointListSimulate - [Result] - ".length() + 1).trim();
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Error - ") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Linha de comando muito longa") > -1) {
										blnResult = s;
									}else if(s.indexOf("Command line is too long") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrError] - " + ex.toString());
							}
						}
					});
					thrError.setName("sharePointListSimulate-Error[ + " + multiServerThreadName + "]");
					thrError.start();						  
							  
					proc.waitFor();
					thrInput.join();
					thrError.join();
					
					// close BufferedReader
					try { stdInput.close(); } catch (IOException e) {}
					try { stdError.close(); } catch (IOException e) {}
					
					try {
						Thread.sleep(5000);
					} catch (Exception e1) { }
					
					if(proc != null) proc.destroy();
					if(rt != null) rt = null;
					
					// verifica se retornou algo dentro do result
					if(objDeserialized != null) {
						//array enviado para o cliente:
						theOutput = objDeserialized;
					}else {
						theOutput = blnResult;
					}
					logger.info("[JiangETLMultiServerProtocol][processInput][GET_SHAREPOINT_LIST] - Lista(s) do SharePoint obtida pelo usuario " + strUserName);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][GET_SHAREPOINT_LIST_SIMULATE] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}

			}else if(strCommand.equals("GET_LIST_JOBS_CONDITION")) {
				
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					// Forwards field [0], the user, to the cache server and returns its array
					// directly. getListaJobsSearchCache returns null when the forward fails or the
					// command is refused.
					Object[][] objListaJobs = getListaJobsSearchCache(arrTheInput[0], strServerJobWorkflow, JiangETLMultiServer.mapConnection.get("cache-port"));
					logger.info("[JiangETLMultiServerProtocol][processInput][GET_LIST_JOBS_CONDITION] - OK");
					return objListaJobs;
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][GET_LIST_JOBS_CONDITION] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
				
			}else if(strCommand.equals("GET_MSTEAMS_CHATID")) {

				// Same child-JVM pattern in "msTeamsChatID" mode, replying with the decoded object
				// or the text result.
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					String strUserName = arrTheInput[0];					
					String strCommandTmp = "";
					if(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre_64/bin/java.exe ";
					}else {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre/bin/java ";
					}
					
					//Recupera variavel de JVM args
					String strJVMArgs = "";
					JiangUtils jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true,JiangETLMultiServer.strHomeDir);
					try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
						connSQL.setAutoCommit(false);
						String strSQL = "";
						PreparedStatement pstmt;
						ResultSet rsConexao;

						strSQL = "SELECT A.VALUE FROM JETL_U_CONFIG A WHERE A.SHDESC = ?";
						pstmt = connSQL.prepareStatement(strSQL);
						pstmt.setString(1, "JOB_DEFAULT_VM_ARGS");
						rsConexao = pstmt.executeQuery();
						if (rsConexao.next()) {
							strJVMArgs = rsConexao.getString("VALUE");
						}
				        rsConexao.close();
				        rsConexao = null;
						pstmt.close();
						pstmt = null;
						
					}catch (Exception ex) {
						logger.error("Error 1.1 " + ex.toString());
					}
					
					strCommandTmp += " " + strJVMArgs + " ";
					strCommandTmp += "-cp \".";
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/lib/jetl/jetl-server-core.jar";
					File dirTmp = new File(launcherJETL.getHomeDir() + "/lib/");
					if(dirTmp.exists()) {
						for(File fileTmp : dirTmp.listFiles()) {
							if(fileTmp.isFile() && (fileTmp.getName().startsWith("jetl.jar") || fileTmp.getName().startsWith("jetl") || fileTmp.getName().startsWith("log4j") || fileTmp.getName().startsWith("slf4j") || fileTmp.getName().startsWith("jul-to-slf4j") || fileTmp.getName().startsWith("weblaf-complete")|| fileTmp.getName().startsWith("slf4j-api-1.7.7.jar") || fileTmp.getName().startsWith("reload4j-1.2.19.jar"))) {
								strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + fileTmp.getAbsolutePath();
							}
						}
					}
					dirTmp = null;
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/conf/jetl.server.log4j.properties\" ";
					// o input do cliente e passado ao processo como argumento proprio
					strCommandTmp += "com.alnora.etl.common.launcherJETL \"msTeamsChatID\"";
					// Resets both result fields before this launch.
					objDeserialized = null;
					blnResult = "";
		
					String[] cmdline = buildCommandLine(strCommandTmp, theInput);
					strCommandTmp = null;
					logger.info("Starting msTeamsChatID - " + Arrays.toString(cmdline));
					Runtime rt = Runtime.getRuntime();
					final Process proc = rt.exec(cmdline, null, new File(launcherJETL.getHomeDir().replace("\\", "/")));

					Thread thrInput = new Thread(new Runnable() {
						public void run() {
							try {
								stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
								String s = "";
								while ((s = stdInput.readLine()) != null) {
									logger.info(" - " + s);
									if(s.indexOf("JETL OBJECT BEGIN - ") > -1){
										String serializedObject = "";
										// Extracts the Base64 text between the object markers.
										serializedObject =s.substring(s.indexOf("JETL OBJECT BEGIN - ") + String.valueOf("JETL OBJECT BEGIN - ").length() , s.indexOf(" - END OBJECT"));
										try {                    
								           byte b[] = Base64.getDecoder().decode(serializedObject.getBytes()); 
								           
								           ByteArrayInputStream bi = new ByteArrayInputStream(b);
								           ObjectInputStream si = new ObjectInputStream(bi);
								           // Decoding is limited by RESPONSE_FILTER.
								           si.setObjectInputFilter(RESPONSE_FILTER);
								           objDeserialized = si.readObject();
								           logger.info("[JiangETLMultiServerProtocol][processInput][GET_MSTEAMS_CHATID] - MSTeams Chat ID obtido pelo usuario " + strUserName);
								        } catch (Exception e) {
								           objDeserialized = null;
								           blnResult = e.toString();
								           logger.error("[JiangETLMultiServerProtocol][processInput][GET_MSTEAMS_CHATID] - " + e.toString());
								        }	
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Error - ") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrInput] - " + ex.toString());
							}
						}
					});
					thrInput.setName("msTeamsChatID[ + " + multiServerThreadName + "]");
					thrInput.start();						  
					
					Thread thrError = new Thread(new Runnable() {
						public void run() {
							try {
								stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
								String s = "";
								while ((s = stdError.readLine()) != null) {
									logger.error("msTeamsChatID[ + " + multiServerThreadName + "] - " + s);
									if(s.indexOf("msTeamsChatID - [Result] - ") > -1) {
										// The result marker is prefixed "msTeamsChatID", and one
										// character after it is dropped before trimming.
										blnResult = s.substring(s.indexOf("msTeamsChatID - [Result] - ") + "msTeamsChatID - [Result] - ".length() + 1).trim();
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Error - ") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Linha de comando muito longa") > -1) {
										blnResult = s;
									}else if(s.indexOf("Command line is too long") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrError] - " + ex.toString());
							}
						}
					});
					thrError.setName("msTeamsChatID-Error[ + " + multiServerThreadName + "]");
					thrError.start();						  
							  
					proc.waitFor();
					thrInput.join();
					thrError.join();
					
					// close BufferedReader
					try { stdInput.close(); } catch (IOException e) {}
					try { stdError.close(); } catch (IOException e) {}
					
					try {
						Thread.sleep(5000);
					} catch (Exception e1) { }
					
					if(proc != null) proc.destroy();
					if(rt != null) rt = null;
					
					// verifica se retornou algo dentro do result
					if(objDeserialized != null) {
						//array enviado para o cliente:
						theOutput = objDeserialized;
					}else {
						theOutput = blnResult;
					}
					logger.info("[JiangETLMultiServerProtocol][processInput][GET_MSTEAMS_CHATID] - MSTeams Chat ID obtido pelo usuario " + strUserName);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][GET_MSTEAMS_CHATID] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}

			}else if(strCommand.equals("START_LOGS_CLEANUP")) {
				try {
					String[] arrTheInput = theInput.split("\\|\\|");
					// Passes field [0] to the cron trigger and replies with its text.
					theOutput = JiangETLMultiServerCronTriggerThread.cronTrigger.startLogsCleanup(arrTheInput[0]);
					logger.info("[JiangETLMultiServerProtocol][processInput][START_LOGS_CLEANUP] - " + theOutput);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][START_LOGS_CLEANUP] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("STOP_LOGS_CLEANUP")) {
				try {
					String[] arrTheInput = theInput.split("\\|\\|");
					// Passes field [0] to the cron trigger and replies with its text.
					theOutput = JiangETLMultiServerCronTriggerThread.cronTrigger.stopLogsCleanup(arrTheInput[0]);
					logger.info("[JiangETLMultiServerProtocol][processInput][STOP_LOGS_CLEANUP] - " + theOutput);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][STOP_LOGS_CLEANUP] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("GET_LOGS_CLEANUP_STATUS")) {
				try {
					// The payload line is required to reach this step, but its content is not
					// read.
					theOutput = JiangETLMultiServerCronTriggerThread.cronTrigger.getLogsCleanupStatus();
					logger.info("[JiangETLMultiServerProtocol][processInput][GET_LOGS_CLEANUP_STATUS] - " + theOutput);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][GET_LOGS_CLEANUP_STATUS] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("UPDATE_SERVER_SETTINGS")) {
				try {
					String[] arrTheInput = theInput.split("\\|\\|");
					// Passes field [0] to the cron trigger and replies with the text it returns.
					theOutput = JiangETLMultiServerCronTriggerThread.cronTrigger.updateServerSettings(arrTheInput[0]);
					logger.info("[JiangETLMultiServerProtocol][processInput][UPDATE_SERVER_SETTINGS] - " + theOutput);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][UPDATE_SERVER_SETTINGS] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("SHUTDOWN")) {
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					// After the server is interrupted, System.exit ends the JVM. It does not
					// return, so the success text assigned just before it is never returned from
					// this method.
					JiangETLMultiServer.interrupt();
					logger.info("[JiangETLMultiServerProtocol][processInput][SHUTDOWN] - Server shut down by user " + arrTheInput[0]);
					theOutput = "O servidor foi interrompido com sucesso !!!";
					System.exit(0);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][SHUTDOWN] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("CONNECTION_TEST_STRING")) {

				try {
					// With "true" preset, a child that prints neither a result marker nor an error
					// line yields the reply "true".
					blnResult = "true";
					
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|", -1);
					String strUserName = arrTheInput[0];					
					String strCommandTmp = "";
					if(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre_64/bin/java.exe ";
					}else {
						strCommandTmp = launcherJETL.getHomeDir() + "/jre/bin/java ";
					}
					
					//Recupera variavel de JVM args
					String strJVMArgs = "";
					JiangUtils jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true,JiangETLMultiServer.strHomeDir);
					try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
						connSQL.setAutoCommit(false);
						String strSQL = "";
						PreparedStatement pstmt;
						ResultSet rsConexao;

						strSQL = "SELECT A.VALUE FROM JETL_U_CONFIG A WHERE A.SHDESC = ?";
						pstmt = connSQL.prepareStatement(strSQL);
						pstmt.setString(1, "JOB_DEFAULT_VM_ARGS");
						rsConexao = pstmt.executeQuery();
						if (rsConexao.next()) {
							strJVMArgs = rsConexao.getString("VALUE");
						}
				        rsConexao.close();
				        rsConexao = null;
						pstmt.close();
						pstmt = null;
						
					}catch (Exception ex) {
						logger.error("Error 1.1 " + ex.toString());
					}
					
					strCommandTmp += " " + strJVMArgs + " ";
					strCommandTmp += "-cp \".";
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/lib/jetl/jetl-server-core.jar";
					File dirTmp = new File(launcherJETL.getHomeDir() + "/lib/");
					if(dirTmp.exists()) {
						for(File fileTmp : dirTmp.listFiles()) {
							if(fileTmp.isFile() && (fileTmp.getName().startsWith("jetl.jar") || fileTmp.getName().startsWith("jetl") || fileTmp.getName().startsWith("log4j") || fileTmp.getName().startsWith("slf4j") || fileTmp.getName().startsWith("jul-to-slf4j") || fileTmp.getName().startsWith("weblaf-complete")|| fileTmp.getName().startsWith("slf4j-api-1.7.7.jar") || fileTmp.getName().startsWith("reload4j-1.2.19.jar"))) {
								strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + fileTmp.getAbsolutePath();
							}
						}
					}
					dirTmp = null;
					strCommandTmp += (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? ";" : ":") + launcherJETL.getHomeDir() + "/conf/jetl.server.log4j.properties\" ";
					// o input do cliente e passado ao processo como argumento proprio
					strCommandTmp += "com.alnora.etl.common.launcherJETL \"connectionTest\"";
		
					// Launches in "connectionTest" mode with the raw payload as the final
					// argument, built like the other child JVMs.
					String[] cmdline = buildCommandLine(strCommandTmp, theInput);
					strCommandTmp = null;
					logger.info("Starting ConnectionTest - " + Arrays.toString(cmdline));
					Runtime rt = Runtime.getRuntime();
					final Process proc = rt.exec(cmdline, null, new File(launcherJETL.getHomeDir().replace("\\", "/")));

					Thread thrInput = new Thread(new Runnable() {
						public void run() {
							try {
								stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
								String s = "";
								while ((s = stdInput.readLine()) != null) {
									logger.info(" - " + s);
									if(s.indexOf("ConnectionTest - [Result] - ") > -1) {
										// On stdout the text right after the marker is taken and
										// trimmed. For example, "ConnectionTest - [Result] - true"
										// gives "true". The stderr reader drops one extra
										// character.
										blnResult = s.substring(s.indexOf("ConnectionTest - [Result] - ") + "ConnectionTest - [Result] - ".length()).trim();
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrInput] - " + ex.toString());
							}
						}
					});
					thrInput.setName("connectionTest[ + " + multiServerThreadName + "]");
					thrInput.start();						  
					
					Thread thrError = new Thread(new Runnable() {
						public void run() {
							try {
								stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
								String s = "";
								while ((s = stdError.readLine()) != null) {
									logger.error("connectionTest[ + " + multiServerThreadName + "] - " + s);
									if(s.indexOf("ConnectionTest - [Result] - ") > -1) {
										// The stderr marker is the same, but one character after
										// it is dropped. "ConnectionTest - [Result] - :false"
										// gives "false".
										blnResult = s.substring(s.indexOf("ConnectionTest - [Result] - ") + "ConnectionTest - [Result] - ".length() + 1).trim();
									}else if(s.indexOf("java.lang.NoClassDefFoundError") > -1) {
										blnResult = s;
									}else if(s.indexOf("Exception") > -1) {
										blnResult = s;
									}else if(s.indexOf("Linha de comando muito longa") > -1) {
										blnResult = s;
									}else if(s.indexOf("Command line is too long") > -1) {
										blnResult = s;
									}
								}
							} catch (Exception ex) {
								// log erro
								logger.error("Error [thrError] - " + ex.toString());
							}
						}
					});
					thrError.setName("connectionTest-Error[ + " + multiServerThreadName + "]");
					thrError.start();						  
							  
					proc.waitFor();
					thrInput.join();
					thrError.join();
					
					// close BufferedReader
					try { stdInput.close(); } catch (IOException e) {}
					try { stdError.close(); } catch (IOException e) {}
					
					try {
						Thread.sleep(5000);
					} catch (Exception e1) { }
					
					if(proc != null) proc.destroy();
					if(rt != null) rt = null;
					
					//array enviado para o cliente:
					theOutput = blnResult;
					logger.info("[JiangETLMultiServerProtocol][processInput][TEST_CONNECTION_STRING] - Connection tested by user " + strUserName);
					logger.info("[JiangETLMultiServerProtocol][processInput][TEST_CONNECTION_STRING] - " + blnResult);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][TEST_CONNECTION_STRING] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
				
			}else if(strCommand.equals("GET_JOB_ACTIVE_COUNT")) {
				try {
					// Replies with the active job count and the licensed maximum joined by "||".
					// For example, 3 active of 10 allowed gives "3||10".
					String strMessage = JiangETLMultiServerCronTriggerThread.cronTrigger.getJobActiveCount() + "||" + JiangETLMultiServerCronTriggerThread.cronTrigger.getLicenseManagerMaxAllowed();
					theOutput = strMessage;
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][GET_JOB_ACTIVE_COUNT] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("PORT_CONNECTION_TEST")) {
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					// arrParbag[1] = strHost
					// arrParbag[2] = strPort
					String[] arrTheInput = theInput.split("\\|\\|", -1);
					// Fields are user, host and port. The -1 limit keeps empty fields, so a
					// missing port arrives as "" rather than as a missing index.
					String strUserName = arrTheInput[0];					
					// This local variable hides the blnResult field, so port tests never touch the
					// child-process result field.
					String blnResult = "true";
					
					try {
						TelnetUtils tUtils = new TelnetUtils();
						try {
							// Integer.valueOf throws for a non-numeric port. The catch below turns
							// that into the exception text as the reply.
							boolean blnSuccess = tUtils.checkConnection(arrTheInput[1], Integer.valueOf(arrTheInput[2]));
							if(blnSuccess) {
								blnResult = "true";
							}else {
								blnResult = "false";
							}
						} catch (Exception ex) {
							// A "Connection timed out" message maps to "false", and other failures
							// reply with the exception text. An exception with a null message
							// makes indexOf throw, and the outer catch then replies with that
							// exception's text.
							if(ex.getMessage().indexOf("Connection timed out") > -1) {
								System.out.println("false");
								blnResult = "false";
							}else {
								blnResult = ex.toString();
							}
						}
					} catch (Exception | OutOfMemoryError | NoClassDefFoundError ex) {
						blnResult = ex.toString();
					}
					
					//array enviado para o cliente:
					theOutput = blnResult;
					logger.info("[JiangETLMultiServerProtocol][processInput][PORT_CONNECTION_TEST] - Port Connection tested by user " + strUserName);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][PORT_CONNECTION_TEST] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("START_WEBSERVER")) {
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|", -1);
					String strUserName = arrTheInput[0];					
					String blnResult = "true";
					
					try {
						boolean blnSuccess = true;
						try {
							//interrompe a thread
							logger.info("Shutting down Tomcat...");
							// A running web server thread is interrupted, dropped and, after one
							// second, started again. With no live thread it is simply started.
							// Either way the reply is "true" unless an exception occurs.
							if(JiangETLMultiServer.thrWebServer != null && JiangETLMultiServer.thrWebServer.isAlive()) {
								JiangETLMultiServer.thrWebServer.interrupt();
								JiangETLMultiServer.thrWebServer = null;
								logger.info("[JiangETLMultiServer][interruptTomcat] Servidor Tomcat interrompido com sucesso !!!");
								Thread.sleep(1000);
								JiangETLMultiServer.startWebServer();
								logger.info("[JiangETLCronTrigger][run] Webserver was restarted successfully !!!");
								blnSuccess = true;
							}else {
								JiangETLMultiServer.startWebServer();
								logger.info("[JiangETLCronTrigger][run] Webserver was restarted successfully !!!");
								blnSuccess = true;
							}
							if(blnSuccess) {
								blnResult = "true";
							}else {
								blnResult = "false";
							}
						} catch (Exception ex) {
							if(ex.getMessage().indexOf("Connection timed out") > -1) {
								System.out.println("false");
								blnResult = "false";
							}else {
								blnResult = ex.toString();
							}
						}
					} catch (Exception | OutOfMemoryError | NoClassDefFoundError ex) {
						blnResult = ex.toString();
					}
					
					//array enviado para o cliente:
					theOutput = blnResult;
					logger.info("[JiangETLMultiServerProtocol][processInput][START_WEBSERVER] - Webserver was started by user " + strUserName);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][START_WEBSERVER] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("STOP_WEBSERVER")) {
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|", -1);
					String strUserName = arrTheInput[0];					
					String blnResult = "true";
					
					try {
						boolean blnSuccess = true;
						try {
							//interrompe a thread
							logger.info("Shutting down Tomcat...");
							// Interrupts and drops the web server thread only if it is alive. When
							// nothing is running, the reply is still "true".
							if(JiangETLMultiServer.thrWebServer != null && JiangETLMultiServer.thrWebServer.isAlive()) {
								JiangETLMultiServer.thrWebServer.interrupt();
								JiangETLMultiServer.thrWebServer = null;
								logger.info("[JiangETLMultiServer][interruptTomcat] Servidor Tomcat interrompido com sucesso !!!");
								Thread.sleep(1000);
								blnSuccess = true;
							}
							if(blnSuccess) {
								blnResult = "true";
							}else {
								blnResult = "false";
							}
						} catch (Exception ex) {
							// A timeout message here only prints "false" to standard output.
							// blnResult keeps its preset "true".
							if(ex.getMessage().indexOf("Connection timed out") > -1) {
								System.out.println("false");
							}else {
								blnResult = ex.toString();
							}
						}
					} catch (Exception | OutOfMemoryError | NoClassDefFoundError ex) {
						blnResult = ex.toString();
					}
					
					//array enviado para o cliente:
					theOutput = blnResult;
					logger.info("[JiangETLMultiServerProtocol][processInput][STOP_WEBSERVER] - Webserver was stopped by user " + strUserName);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][STOP_WEBSERVER] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("RELOAD_THREAD_SOCKET")) {
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|", -1);
					String strUserName = arrTheInput[0];					
					String blnResult = "true";
					
					try {
						boolean blnSuccess = true;
						try {
							logger.info("[JiangETLCronTrigger][run] Refresh all socket threads...");
							// Restarts every socket thread of the multi-server through
							// JiangETLMultiServer. The reply is "true" unless that call throws.
							JiangETLMultiServer.restartAllMultiServerThreads();
							logger.info("[JiangETLCronTrigger][run] Refresh all socket threads finished successfully !!!");
							blnSuccess = true;
							if(blnSuccess) {
								blnResult = "true";
							}else {
								blnResult = "false";
							}
						} catch (Exception ex) {
							if(ex.getMessage().indexOf("Connection timed out") > -1) {
								System.out.println("false");
							}else {
								blnResult = ex.toString();
							}
						}
					} catch (Exception | OutOfMemoryError | NoClassDefFoundError ex) {
						blnResult = ex.toString();
					}
					
					//array enviado para o cliente:
					theOutput = blnResult;
					logger.info("[JiangETLMultiServerProtocol][processInput][RELOAD_THREAD_SOCKET] - Thread socket was reloaded by user " + strUserName);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][RELOAD_THREAD_SOCKET] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("RELOAD_THREAD_JOBCHANGED")) {
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|", -1);
					String strUserName = arrTheInput[0];					
					String blnResult = "true";
					
					try {
						boolean blnSuccess = true;
						try {
							logger.info("[JiangETLCronTrigger][run] Refresh Job Changed thread...");
							// Restarts the changed-job monitor in the cron trigger, then waits one
							// second before replying "true".
							JiangETLMultiServerCronTriggerThread.cronTrigger.startMonitorJobChanged();
							logger.info("[JiangETLCronTrigger][run] Refresh Job Changed thread finished successfully !!!");
							Thread.sleep(1000);
							blnSuccess = true;
							if(blnSuccess) {
								blnResult = "true";
							}else {
								blnResult = "false";
							}
						} catch (Exception ex) {
							if(ex.getMessage().indexOf("Connection timed out") > -1) {
								System.out.println("false");
							}else {
								blnResult = ex.toString();
							}
						}
					} catch (Exception | OutOfMemoryError | NoClassDefFoundError ex) {
						blnResult = ex.toString();
					}
					
					//array enviado para o cliente:
					theOutput = blnResult;
					logger.info("[JiangETLMultiServerProtocol][processInput][RELOAD_THREAD_SOCKET] - Thread socket was reloaded by user " + strUserName);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][RELOAD_THREAD_SOCKET] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("RESTORE_BACKUP_MARIADB")) {
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserNameLogin
					String[] arrTheInput = theInput.split("\\|\\|");
					logger.info("[JiangETLMultiServerProtocol][processInput][RESTORE_BACKUP_MARIADB] - Restore started by user " + arrTheInput[0]);
					// Field [0] is only logged. Field [1] and integer field [2] go to
					// restoreMariaDBServer, whose return value is the reply.
					theOutput = JiangETLMultiServer.restoreMariaDBServer(arrTheInput[1], Integer.parseInt(arrTheInput[2]));
					logger.info("[JiangETLMultiServerProtocol][processInput][RESTORE_BACKUP_MARIADB] - " + theOutput);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][RESTORE_BACKUP_MARIADB] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("GET_STATUS_RESTORE_BACKUP_MARIADB")) {
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserNameLogin
					String[] arrTheInput = theInput.split("\\|\\|");
					logger.info("[JiangETLMultiServerProtocol][processInput][GET_STATUS_RESTORE_BACKUP_MARIADB] - Get restore status by user " + arrTheInput[0]);
					// Replies with the status text held by JiangETLMultiServer. Field [0] is only
					// logged.
					theOutput = JiangETLMultiServer.getRestoreMariaDBStatus();
					logger.info("[JiangETLMultiServerProtocol][processInput][GET_STATUS_RESTORE_BACKUP_MARIADB] - " + theOutput);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][GET_STATUS_RESTORE_BACKUP_MARIADB] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("BACKUP_MARIADB")) {
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserNameLogin
					String[] arrTheInput = theInput.split("\\|\\|");
					logger.info("[JiangETLMultiServerProtocol][processInput][BACKUP_MARIADB] - Backup started by user " + arrTheInput[0]);
					// Passes field [1] to backupMariaDBServer and replies with its return value.
					// Field [0] is only logged.
					theOutput = JiangETLMultiServer.backupMariaDBServer(arrTheInput[1]);
					logger.info("[JiangETLMultiServerProtocol][processInput][BACKUP_MARIADB] - " + theOutput);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][BACKUP_MARIADB] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("GET_STATUS_BACKUP_MARIADB")) {
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserNameLogin
					String[] arrTheInput = theInput.split("\\|\\|");
					logger.info("[JiangETLMultiServerProtocol][processInput][GET_STATUS_BACKUP_MARIADB] - Get backup status by user " + arrTheInput[0]);
					// Replies with the backup status from JiangETLMultiServer. Field [0] is only
					// logged.
					theOutput = JiangETLMultiServer.getBackupMariaDBStatus();
					logger.info("[JiangETLMultiServerProtocol][processInput][GET_STATUS_BACKUP_MARIADB] - " + theOutput);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][GET_STATUS_BACKUP_MARIADB] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("START_CACHESERVER")) {
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|", -1);
					String strUserName = arrTheInput[0];					
					String blnResult = "true";
					
					try {
						boolean blnSuccess = true;
						try {
							//interrompe a thread
							logger.info("Shutting Cache Job Workflow Server...");
							// Restarts the cache server thread, the target that the forwarding
							// commands and client methods connect to through strServerJobWorkflow
							// and cache-port. A live thread is interrupted and started again after
							// one second; otherwise it is just started.
							if(JiangETLMultiServer.thrServerJobWorkflow != null && JiangETLMultiServer.thrServerJobWorkflow.isAlive()) {
								JiangETLMultiServer.thrServerJobWorkflow.interrupt();
								JiangETLMultiServer.thrServerJobWorkflow = null;
								logger.info("[JiangETLMultiServer][interruptCacheJobWorkflow] Cache Job Workflow Server was stopped successfully !!!");
								Thread.sleep(1000);
								JiangETLMultiServer.startServerJobWorkflow();
								logger.info("[JiangETLCronTrigger][run] Cache Job Workflow Server was restarted successfully !!!");
								blnSuccess = true;
							}else {
								JiangETLMultiServer.startServerJobWorkflow();
								logger.info("[JiangETLCronTrigger][run] Cache Job Workflow Server was restarted successfully !!!");
								blnSuccess = true;
							}
							if(blnSuccess) {
								blnResult = "true";
							}else {
								blnResult = "false";
							}
						} catch (Exception ex) {
							if(ex.getMessage().indexOf("Connection timed out") > -1) {
								System.out.println("false");
							}else {
								blnResult = ex.toString();
							}
						}
					} catch (Exception | OutOfMemoryError | NoClassDefFoundError ex) {
						blnResult = ex.toString();
					}
					
					//array enviado para o cliente:
					theOutput = blnResult;
					logger.info("[JiangETLMultiServerProtocol][processInput][START_CACHESERVER] - Cache Job Workflow Server was started by user " + strUserName);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][START_CACHESERVER] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("STOP_CACHESERVER")) {
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|", -1);
					String strUserName = arrTheInput[0];					
					String blnResult = "true";
					
					try {
						boolean blnSuccess = true;
						try {
							//interrompe a thread
							logger.info("Shutting Cache Job Workflow Server...");
							// Interrupts and drops the cache server thread if it is alive.
							// Forwarding commands handled afterwards fail to connect until
							// START_CACHESERVER runs.
							if(JiangETLMultiServer.thrServerJobWorkflow != null && JiangETLMultiServer.thrServerJobWorkflow.isAlive()) {
								JiangETLMultiServer.thrServerJobWorkflow.interrupt();
								JiangETLMultiServer.thrServerJobWorkflow = null;
								logger.info("[JiangETLMultiServer][interruptCacheJobWorkflow] Cache Job Workflow Server was stopped successfully !!!");
								blnSuccess = true;
							}
							if(blnSuccess) {
								blnResult = "true";
							}else {
								blnResult = "false";
							}
						} catch (Exception ex) {
							if(ex.getMessage().indexOf("Connection timed out") > -1) {
								System.out.println("false");
							}else {
								blnResult = ex.toString();
							}
						}
					} catch (Exception | OutOfMemoryError | NoClassDefFoundError ex) {
						blnResult = ex.toString();
					}
					
					//array enviado para o cliente:
					theOutput = blnResult;
					logger.info("[JiangETLMultiServerProtocol][processInput][STOP_CACHESERVER] - Cache Job Workflow Server was stopped by user " + strUserName);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][STOP_CACHESERVER] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
			}else if(strCommand.equals("RELOAD_JOB_SEARCH_CACHE")) {
				
				try {
					// array recebido do cliente:
					// arrParbag[0] = strUserName
					String[] arrTheInput = theInput.split("\\|\\|");
					// Forwards field [0] to the cache server. reloadJobSearchCache returns "" on
					// failure, but its result is not checked, so the reply is OK unless an
					// exception escapes.
					reloadJobSearchCache(arrTheInput[0], strServerJobWorkflow, JiangETLMultiServer.mapConnection.get("cache-port"));
					theOutput = "RELOAD_JOB_SEARCH_CACHE_OK";
					logger.info("[JiangETLMultiServerProtocol][processInput][RELOAD_JOB_SEARCH_CACHE] - Job Search Cache updated by user " + arrTheInput[0]);
				} catch (Exception ex) {
					// log erro
					logger.error("[JiangETLMultiServerProtocol][processInput][RELOAD_JOB_SEARCH_CACHE] - " + ex.toString());
					theOutput = "Erro - " + ex.toString();
				}
				
			}else {
				// Reached only for names that are in vetCommand but have no branch above. State
				// stays COMMAND, so every further line gets this reply.
				theOutput = "COMANDO_INVALIDO";
			}
		}
		
		return theOutput;
		} catch (Throwable undeclared) {
			// Any throwable that escapes the branches is rethrown unchanged through rethrow,
			// including checked ones, without being wrapped or declared.
			throw rethrow(undeclared);
		}
	}

	
	// separa a linha de comando em argumentos (respeitando aspas) e acrescenta o input do cliente como argumento proprio
	private static String[] buildCommandLine(String strCommandLine, String strArgument) {
		// Example: for java "-cp" "a b" Main and payload "x y", the arguments are [java, -cp, a b,
		// Main, x y]. Quotes are removed, and the payload stays one argument even with spaces in
		// it.
		List<String> lstArgs = new ArrayList<String>();
		StringBuilder sbToken = new StringBuilder();
		boolean blnQuoted = false;
		boolean blnToken = false;
		for (char c : strCommandLine.toCharArray()) {
			// A quote toggles quoted mode and is not copied into the argument. While quoted,
			// whitespace is kept as part of the argument.
			if (c == '"') {
				blnQuoted = !blnQuoted;
				// Marking a token even for a bare quote pair makes "" produce an empty argument
				// instead of nothing.
				blnToken = true;
			} else if (Character.isWhitespace(c) && !blnQuoted) {
				// Runs of unquoted whitespace end at most one argument, so repeated spaces never
				// create empty arguments.
				if (blnToken) {
					lstArgs.add(sbToken.toString());
					sbToken.setLength(0);
					blnToken = false;
				}
			} else {
				sbToken.append(c);
				blnToken = true;
			}
		}
		// Flushes the last argument when the line does not end in whitespace.
		if (blnToken) lstArgs.add(sbToken.toString());
		// The payload is appended last and never scanned, so its quotes and spaces reach the child
		// exactly as the client sent them.
		lstArgs.add(strArgument);
		return lstArgs.toArray(new String[0]);
	}

	/*
	 * Client side of the socket protocol used to talk to the job servers: fetching
	 * job chains, fetching the last workflow, and asking the server to reload a job
	 * schedule.
	 */
	public int getState()
	{
		// Exposes the current step: 0 for CHECK_VERSION, 1 for WAITING, 2 for COMMAND.
		return state;
	}


	public String getServerJobWorkflow()
	{
		// Returns the host that the client methods and forwarding commands use.
		return strServerJobWorkflow;
	}


	public void setServerJobWorkflow(String _strServerJobWorkflow)
	{
		// Affects the next forwarded request or client call on this instance only. The port is
		// still read from mapConnection "cache-port".
		strServerJobWorkflow = _strServerJobWorkflow; 
	}


	/**
	 * Asks the cache server for a job chain. It sends the version, then BUSCAR_CADEIA_JOBS, then
	 * user||jobId||S or N, and reads the map reply. On any failure it waits two seconds and runs
	 * the whole exchange once more. If the command is refused or both attempts fail, the result is
	 * an empty map.
	 */
	public LinkedHashMap<String, HashMap<String, Object>> buscarCadeiaJobs(String strJobId, String strNomeUsuario, boolean blnJobGroup, String strServidor, String strPorta)
	{
		LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturn = new LinkedHashMap<String, HashMap<String, Object>>();
		
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		
		Socket clientSocket = null;
		
		try
		{
			// Uses the socket's default connect behaviour, with no explicit timeout, unlike
			// getJobWorkFlowLast and getMenuChild.
			clientSocket = new Socket(strServidor, Integer.parseInt(strPorta));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// The ObjectInputStream constructor blocks until it has read a serialization stream
			// header from the socket. It is created before the greeting line is read.
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			ois.setObjectInputFilter(RESPONSE_FILTER);
			
			// The greeting line is overwritten by the next reply, so its content is never checked.
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));

			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);

			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			// Accepts exactly "VERSAO_OK" or any reply whose first "||" field is VERSAO_OK. Other
			// replies, such as VERSAO_INVALIDA||..., skip the command and return the empty map.
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))
			{
				fromUser = "BUSCAR_CADEIA_JOBS";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);

				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				// Verificacao do Comando
				if (fromServer.equals("COMANDO_ACEITO"))
				{
					// Example: user u1, job 42 and a group request give "u1||42||S", matching the
					// field order that processInput's BUSCAR_CADEIA_JOBS branch reads.
					fromUser = strNomeUsuario + "||" + strJobId + "||" + (blnJobGroup ? "S" : "N");
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);

					// The cast is unchecked. RESPONSE_FILTER only limits which classes can be
					// decoded; a reply of another allowed type fails here with ClassCastException
					// and triggers the retry.
					mapJobParameterReturn = (LinkedHashMap<String, HashMap<String, Object>>) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
			}
			
			ois.close();
			out.close();
			in.close();
			strMessage = fromServer;
		}
		catch (Exception e)
		{
			// The retry repeats every step on a new socket. If the first attempt failed after the
			// payload was sent, the server receives the request a second time.
			try
			{
				// Espera 2 segundos antes de tentar de novo
				Thread.sleep(2000);
				
				if (clientSocket != null)
				{
					try { clientSocket.close(); } catch (IOException ioe) {}
				}
				clientSocket = new Socket(strServidor, Integer.parseInt(strPorta));
				PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
				BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
				ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
				ois.setObjectInputFilter(RESPONSE_FILTER);
				
				fromServer = in.readLine();
				logger.info(JiangUtilsV2.messageFormat("12.1"));

				fromUser = JiangConstants.strVersion;
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);

				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))
				{
					fromUser = "BUSCAR_CADEIA_JOBS";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);

					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

					// Verificacao do Comando
					if (fromServer.equals("COMANDO_ACEITO"))
					{
						fromUser = strNomeUsuario + "||" + strJobId + "||" + (blnJobGroup ? "S" : "N");
						logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
						out.println(fromUser);

						mapJobParameterReturn = (LinkedHashMap<String, HashMap<String, Object>>) ois.readObject();
						logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
					}
				}
				
				ois.close();
				out.close();
				in.close();
				strMessage = fromServer;
			}
			catch (Exception e1)
			{
				// After the second failure, only the formatted message is kept and logged, and the
				// caller still gets the map from whichever attempt last assigned it.
				strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
				logger.error(strMessage);
			}
		}
		finally
		{
			try
			{
				// The finally block closes the socket from whichever attempt ran last. A close
				// failure replaces strMessage with a formatted error.
				if (clientSocket != null)
				{
					clientSocket.close();
				}
			}
			catch (IOException e1)
			{
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				
				strMessage = JiangUtilsV2.messageFormat("1.32", e1.toString());
				logger.error(strMessage);
			}
		}
		
		// The final reply text is compared with FILE_NOT_FOUND only for logging; the return value
		// is unaffected.
		if (strMessage.equals("FILE_NOT_FOUND"))
		{
			logger.error("Error - " + strMessage);
			logger.error(JiangUtilsV2.messageFormat("12.13"));
		}
		
		return mapJobParameterReturn;
	}

	
	/**
	 * Fetches the latest job workflow map for a user from the cache server, using the same
	 * exchange as buscarCadeiaJobs with GET_JOB_WORKFLOW_LAST. It never logs on the success path,
	 * which matches processInput keeping this command out of its logs. It returns an empty map if
	 * the command is refused or both attempts fail.
	 */
	public LinkedHashMap<String, HashMap<String, Object>> getJobWorkFlowLast(String strNomeUsuario, String strServidor, String strPort)
	{
		LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturn = new LinkedHashMap<String, HashMap<String, Object>>();
		
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		
		Socket clientSocket = null;
		
		try
		{
			clientSocket = new Socket();
			// Connecting waits at most 10000 ms, so an unreachable host fails quickly into the
			// single retry.
			clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10000);
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			ois.setObjectInputFilter(RESPONSE_FILTER);
			
			fromServer = in.readLine();

			fromUser = JiangConstants.strVersion;
			out.println(fromUser);

			fromServer = (String) ois.readObject();

			// Without VERSAO_OK the command is never sent, and the empty map is returned.
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))
			{
				fromUser = "GET_JOB_WORKFLOW_LAST";
				out.println(fromUser);

				fromServer = (String) ois.readObject();

				// Verificacao do Comando
				if (fromServer.equals("COMANDO_ACEITO"))
				{
					// The payload is the user name alone, which processInput's
					// GET_JOB_WORKFLOW_LAST branch forwards as the whole line.
					fromUser = strNomeUsuario;
					out.println(fromUser);

					mapJobParameterReturn = (LinkedHashMap<String, HashMap<String, Object>>) ois.readObject();
				}
			}

			ois.close();
			out.close();
			in.close();
			strMessage = fromServer;
		}
		catch (Exception e)
		{
			// The retry waits two seconds and repeats the exchange on a new socket with the same
			// 10-second connect limit.
			try
			{
				// Espera 2 segundos antes de tentar de novo
				Thread.sleep(2000);
				
				if (clientSocket != null)
				{
					try { clientSocket.close(); } catch (IOException ioe) {}
				}
				clientSocket = new Socket();
				clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10000);
				PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
				BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
				ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
				ois.setObjectInputFilter(RESPONSE_FILTER);
				
				fromServer = in.readLine();

				fromUser = JiangConstants.strVersion;
				out.println(fromUser);

				fromServer = (String) ois.readObject();

				if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))
				{
					fromUser = "GET_JOB_WORKFLOW_LAST";
					out.println(fromUser);

					fromServer = (String) ois.readObject();

					// Verificacao do Comando
					if (fromServer.equals("COMANDO_ACEITO"))
					{
						fromUser = strNomeUsuario;
						out.println(fromUser);

						mapJobParameterReturn = (LinkedHashMap<String, HashMap<String, Object>>) ois.readObject();
					}
				}

				ois.close();
				out.close();
				in.close();
				strMessage = fromServer;
			}
			catch (Exception e1)
			{
				// A second failure is logged, and the empty map is still returned.
				strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
				logger.error(strMessage);
			}
		}
		finally
		{
			try
			{
				if (clientSocket != null)
				{
					clientSocket.close();
				}
			}
			catch (IOException e1)
			{
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				
				strMessage = JiangUtilsV2.messageFormat("1.32", e1.toString());
				logger.error(strMessage);
			}
		}

		if (strMessage.equals("FILE_NOT_FOUND"))
		{
			logger.error("Error - " + strMessage);
			logger.error(JiangUtilsV2.messageFormat("12.13"));
		}
		
		return mapJobParameterReturn;
	}

	
	/**
	 * Asks the cache server to reload one job's chain. It sends RELOAD_JOB_CADEIA_JOBS with
	 * jobName||user||jobId||true and returns true only when the server replies
	 * RELOAD_JOB_CADEIA_JOBS_OK. Unlike the chain fetchers, it makes a single attempt.
	 */
	public boolean reloadJobScheduleJobWorkflow(String strJobName, String strUserName, int intJobId)
	{
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		Socket clientSocket = null;
		
		try
		{
			// Criando uma instancia do Cliente para acessar o Servidor
			clientSocket = new Socket(strServerJobWorkflow, Integer.parseInt(JiangETLMultiServer.mapConnection.get("cache-port")));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			ois.setObjectInputFilter(RESPONSE_FILTER);
			
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));

			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))
			{
				fromUser = "RELOAD_JOB_CADEIA_JOBS";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);

				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				
				if (fromServer.equals("COMANDO_ACEITO"))
				{
					// Sends four fields. processInput's RELOAD_JOB_CADEIA_JOBS branch reads only
					// the first three, so "true" is not used there.
					fromUser = strJobName + "||" + strUserName + "||" + intJobId + "||" + "true";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);

					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
			}
			
			ois.close();
			out.close();
			in.close();
			strMessage = fromServer;
		}
		catch (UnknownHostException e)
		{
			strMessage = JiangUtilsV2.messageFormat("12.8", strServerJobWorkflow);
			logger.error(strMessage);
		}
		catch (IOException e)
		{
			strMessage = JiangUtilsV2.messageFormat("12.11", strServerJobWorkflow);
			logger.error(strMessage);
		}
		catch (Exception e)
		{
			strMessage = JiangUtilsV2.messageFormat("12.11", strServerJobWorkflow);
			logger.error(strMessage);
		}
		finally
		{
			try
			{
				if (clientSocket != null)
					clientSocket.close();
			}
			catch (IOException e1)
			{
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				
				strMessage = JiangUtilsV2.messageFormat("1.32", e1.toString());
				logger.error(strMessage);
			}
		}
		
		// Any other final text counts as failure: a refused command, a version mismatch or an
		// error message. It is logged and false is returned.
		if (!strMessage.equals("RELOAD_JOB_CADEIA_JOBS_OK"))
		{
			logger.error(strMessage);
			return false;
		}
		
		return true;
	}

	/**
	 * Asks the cache server to reload every job chain. It sends RELOAD_JOB_CADEIA_JOBS_FULL and
	 * then the user name in a single attempt. It returns true only when the reply is
	 * RELOAD_JOB_CADEIA_JOBS_FULL_OK.
	 */
	public boolean reloadJobScheduleJobWorkflowFull(String strUserName){
		
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
	 
        Socket clientSocket = null;  
        try {

            clientSocket = new Socket(strServerJobWorkflow, Integer.parseInt(JiangETLMultiServer.mapConnection.get("cache-port")));
            PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            // openStringInput lets readObject return only strings. Any reply carrying another
            // class fails with InvalidClassException, which the general catch turns into a false
            // result.
            ObjectInputStream ois = openStringInput(clientSocket.getInputStream());
            fromServer = in.readLine();
            logger.info(JiangUtilsV2.messageFormat("12.1"));
                                                
            fromUser = JiangConstants.strVersion;
            logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
            out.println(fromUser);
                        
            fromServer = (String) ois.readObject(); 
            logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			if ( fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK") )){
				fromUser = "RELOAD_JOB_CADEIA_JOBS_FULL";		
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				
				fromServer = (String) ois.readObject(); 
	            logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
	            
	            if (fromServer.equals("COMANDO_ACEITO")) {
		            
					// The payload is the user name alone.
					fromUser = strUserName;
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					
					fromServer = (String) ois.readObject(); 
		            logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
	            }
			}

	        ois.close();
	        out.close();
	        in.close();
	        
	        strMessage = fromServer;
		        	 
	    } catch (UnknownHostException e) {
	    	strMessage = JiangUtilsV2.messageFormat("12.8",strServerJobWorkflow);
			logger.error(strMessage);
	    } catch (IOException e) {
	    	strMessage = JiangUtilsV2.messageFormat("12.11",strServerJobWorkflow);	    	    	    
	    	logger.error(strMessage);	
	    } catch (Exception e) {
	    	strMessage = JiangUtilsV2.messageFormat("12.11",strServerJobWorkflow);
	    	logger.error(strMessage);	
	    } finally {
	    	   try {
				   if (clientSocket != null) {
					   clientSocket.close(); 
				   }
	    	   } catch (IOException ex) {
				   logger.error(JiangUtilsV2.messageFormat("12.10"));
	    		   strMessage = JiangUtilsV2.messageFormat("1.32",ex.toString());
	    		   logger.error(strMessage);
	    	   }
	    }
		
		// A missing version acceptance, a refused command or an error text all end here with
		// false.
		if (!strMessage.equals("RELOAD_JOB_CADEIA_JOBS_FULL_OK")){
			logger.error(strMessage);
			return false;
		}
		
		return true;
	}

	
	/**
	 * Asks the given server to delete a job from its chains. It sends DELETAR_JOB_CADEIA_JOBS with
	 * jobName||user||jobId and returns true only when the reply is DELETAR_JOB_CADEIA_JOBS_OK. It
	 * makes a single attempt and reads replies as strings only.
	 */
	public boolean deleteJobScheduleJobWorkflow(String strJobName, String strUserName, int intJobId, String strServidor,String strPorta){
		
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
	 
        Socket clientSocket = null;  
        try {

            clientSocket = new Socket(strServidor, Integer.parseInt(strPorta));
            PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            ObjectInputStream ois = openStringInput(clientSocket.getInputStream());
            fromServer = in.readLine();
            logger.info(JiangUtilsV2.messageFormat("12.1"));
                                                
            fromUser = JiangConstants.strVersion;
            logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
            out.println(fromUser);
                        
            fromServer = (String) ois.readObject(); 
            logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			if ( fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK") )){
				fromUser = "DELETAR_JOB_CADEIA_JOBS";		
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				
				fromServer = (String) ois.readObject(); 
	            logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
	            
	            if (fromServer.equals("COMANDO_ACEITO")) {
		            
					// Example: job "load", user u1 and id 12 give "load||u1||12", the order
					// processInput's delete branch parses.
					fromUser = strJobName+"||"+strUserName+"||"+intJobId;
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					
					fromServer = (String) ois.readObject(); 
		            logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
	            }
			}

	        ois.close();
	        out.close();
	        in.close();
	        
	        strMessage = fromServer;
		        	 
	    } catch (UnknownHostException e) {
	    	strMessage = JiangUtilsV2.messageFormat("12.8",strServidor);
			logger.error(strMessage);
	    } catch (IOException e) {
	    	strMessage = JiangUtilsV2.messageFormat("12.11",strServidor);	    	    	    
	    	logger.error(strMessage);	
	    } catch (Exception e) {
	    	strMessage = JiangUtilsV2.messageFormat("12.11",strServidor);
	    	logger.error(strMessage);	
	    } finally {
	    	   try {
				   if (clientSocket != null) {
					   clientSocket.close(); 
				   }
	    	   } catch (IOException ex) {
				   logger.error(JiangUtilsV2.messageFormat("12.10"));
	    		   strMessage = JiangUtilsV2.messageFormat("1.32",ex.toString());
	    		   logger.error(strMessage);
	    	   }
	    }
		
		// On failure it logs the reply and a formatted hint, then returns false.
		if (!strMessage.equals("DELETAR_JOB_CADEIA_JOBS_OK")){
			logger.error("Error - " + strMessage);
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			return false;
		}
		
		return true;
	}

	
	public String reloadMenu(String strUserName, boolean blnBackground){
		
		// Shortcut that targets this instance's cache server and the shared "cache-port".
		return reloadMenu(strUserName, blnBackground, strServerJobWorkflow, JiangETLMultiServer.mapConnection.get("cache-port"));
	}

	
	/**
	 * Asks a server to reload a user's menu. It sends RELOAD_MENU, then user||S or N, and retries
	 * the whole exchange once after two seconds on any failure. It returns "RELOAD_MENU_OK" once
	 * the command was accepted and the payload sent, and "" otherwise.
	 */
	public String reloadMenu(String strNomeUsuario, boolean blnBackground, String strServidor, String strPorta){

		String theOutput = "";
		String fromServer2 = "";
		String fromUser2 = "";
		String strMessage2 = "";
		Socket clientSocket2 = null;  
		try {

			clientSocket2 = new Socket(strServidor, Integer.parseInt(strPorta));
			PrintWriter out2 = new PrintWriter(clientSocket2.getOutputStream(), true);
			BufferedReader in2 = new BufferedReader(new InputStreamReader(clientSocket2.getInputStream()));
			// Replies are read as strings only, via openStringInput.
			ObjectInputStream ois2 = openStringInput(clientSocket2.getInputStream());
			fromServer2 = in2.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));

			fromUser2 = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser2));
			out2.println(fromUser2);

			fromServer2 = (String) ois2.readObject(); 
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer2));

			if ( fromServer2 != null && (fromServer2.equals("VERSAO_OK") || fromServer2.split("\\|\\|")[0].equals("VERSAO_OK") )){
				fromUser2 = "RELOAD_MENU";		
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser2));
				out2.println(fromUser2);

				fromServer2 = (String) ois2.readObject(); 
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer2));

				if (fromServer2.equals("COMANDO_ACEITO")) {

					// "S" requests a background reload and "N" a foreground one, matching the test
					// on field [1] in processInput's RELOAD_MENU branch.
					fromUser2 = strNomeUsuario+"||"+(blnBackground?"S":"N");
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser2));
					out2.println(fromUser2);

					// Success is decided once the payload is written; no reply to the payload is
					// read before the streams are closed.
					theOutput = "RELOAD_MENU_OK";
				}
			}

			ois2.close();
			out2.close();
			in2.close();

			strMessage2 = fromServer2;

		} catch (Exception e) {
			// The retry waits two seconds, closes the first socket and repeats the full exchange,
			// so an accepted first attempt that later failed sends the reload twice.
			try {
				//Tenta restabelecer a conexão caso haja algum problema
				Thread.sleep(2000);
				if (clientSocket2 != null) {
					try { clientSocket2.close(); } catch (IOException ioe) {}
				}
				clientSocket2 = new Socket(strServidor, Integer.parseInt(strPorta));
				PrintWriter out2 = new PrintWriter(clientSocket2.getOutputStream(), true);
				BufferedReader in2 = new BufferedReader(new InputStreamReader(clientSocket2.getInputStream()));
				ObjectInputStream ois2 = openStringInput(clientSocket2.getInputStream());
				fromServer2 = in2.readLine();
				logger.info(JiangUtilsV2.messageFormat("12.1"));

				fromUser2 = JiangConstants.strVersion;
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser2));
				out2.println(fromUser2);

				fromServer2 = (String) ois2.readObject(); 
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer2));

				if ( fromServer2 != null && (fromServer2.equals("VERSAO_OK") || fromServer2.split("\\|\\|")[0].equals("VERSAO_OK") )){
					fromUser2 = "RELOAD_MENU";		
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser2));
					out2.println(fromUser2);

					fromServer2 = (String) ois2.readObject(); 
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer2));

					if (fromServer2.equals("COMANDO_ACEITO")) {

						fromUser2 = strNomeUsuario+"||"+(blnBackground?"S":"N");
						logger.info(JiangUtilsV2.messageFormat("12.2", fromUser2));
						out2.println(fromUser2);

						theOutput = "RELOAD_MENU_OK";
					}
				}

				ois2.close();
				out2.close();
				in2.close();

				strMessage2 = fromServer2;

			} catch (Exception ex2) {
				strMessage2 = JiangUtilsV2.messageFormat("12.11",strServidor);
				logger.error(strMessage2);	
			}	

		} finally {
			try {
				if (clientSocket2 != null) {
					clientSocket2.close(); 
				}
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage2 = JiangUtilsV2.messageFormat("1.32",ex.toString());
				logger.error(strMessage2);
			}
		}

		if (strMessage2.equals("FILE_NOT_FOUND")){ //Error
			logger.error("Error - " + strMessage2);
			logger.error(JiangUtilsV2.messageFormat("12.13"));		
		}
		
		// "" means the version or command step was not accepted on the last attempt that ran, or
		// both attempts failed.
		return theOutput;
	}

	
	public String reloadJobSearchCache(String strUserName){
		// Shortcut that targets this instance's cache server and the shared "cache-port".
		return reloadJobSearchCache(strUserName, strServerJobWorkflow, JiangETLMultiServer.mapConnection.get("cache-port"));
	}

	
	/**
	 * resolveClass is called for each class descriptor in the stream, and any name other than
	 * java.lang.String throws InvalidClassException, so readObject fails. Plain string values are
	 * written as string records without a class descriptor, so they are still read normally.
	 */
	private static ObjectInputStream openStringInput(InputStream is) throws IOException {
		return new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class in server response");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/*
	 * Talks to the ETL server over a socket. Each request retries once after a
	 * short pause when the first attempt fails.
	 */
	public Object[][] getListaJobsSearchCache(String strUserName) {
	  // Shortcut that targets this instance's cache server and the shared "cache-port".
	  return getListaJobsSearchCache(strUserName, strServerJobWorkflow, JiangETLMultiServer.mapConnection
              .get("cache-port"));
	}

	
	
	/**
	 * GET_LIST_JOBS_CONDITION
	 * 
	 */	
	public Object[][] getListaJobsSearchCache(String strNomeUsuario,
			String strServidor, String strPorta) {

		// Stays null when the version or command is refused or when both attempts fail, so callers
		// must handle null rather than an empty array.
		Object[][] objListaJobs = null;

		Socket clientSocket = null;

		String fromServer = "";
		String fromUser = "";

		String strMessage = "";
		try {

			clientSocket = new Socket(strServidor, Integer.parseInt(strPorta));

			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(),
					true);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					clientSocket.getInputStream()));

			ObjectInputStream ois = new ObjectInputStream(clientSocket
					.getInputStream());
			ois.setObjectInputFilter(RESPONSE_FILTER);

			// Conecta
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));

			// Versão
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);

			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			// Accepts "VERSAO_OK" or a reply whose first "||" field is VERSAO_OK, the same rule
			// the other client methods apply in one expression.
			boolean bol_command_OK = false;
			if (fromServer != null) {
				if (fromServer.equals("VERSAO_OK")) {
					bol_command_OK = true;
				}
				else {
					String[] vetorRetorno = fromServer.split("\\|\\|");
					if (vetorRetorno[0].equals("VERSAO_OK")) {
						bol_command_OK = true;
					}
				}
			}
			
			if (bol_command_OK == true) {

				// Comando
				fromUser = "GET_LIST_JOBS_CONDITION";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);

				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				if (fromServer.equals("COMANDO_ACEITO")) {
					fromUser = strNomeUsuario;
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);

					// The cast to Object[][] is unchecked against the filter. A different allowed
					// type throws ClassCastException and starts the single retry.
					objListaJobs = (Object[][]) ois.readObject();
				}
			}

			// Encerramento da conexão
			ois.close();
			out.close();
			in.close();

			strMessage = fromServer;
			
			
		} catch (Exception e) {
			// The retry waits two seconds, closes the old socket and repeats every step on a new
			// connection.
			try{
				// Espera dois segundos e tenta novamente
				Thread.sleep(2000);
				if (clientSocket != null) {
					try { clientSocket.close(); } catch (IOException ioe) {}
				}
				clientSocket = new Socket(strServidor, Integer.parseInt(strPorta));

				PrintWriter out = new PrintWriter(clientSocket.getOutputStream(),
						true);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						clientSocket.getInputStream()));

				ObjectInputStream ois = new ObjectInputStream(clientSocket
						.getInputStream());
				ois.setObjectInputFilter(RESPONSE_FILTER);

				// Conecta
				fromServer = in.readLine();
				logger.info(JiangUtilsV2.messageFormat("12.1"));

				// Versão
				fromUser = JiangConstants.strVersion;
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);

				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				boolean bol_command_OK = false;
				if (fromServer != null) {
					if (fromServer.equals("VERSAO_OK")) {
						bol_command_OK = true;
					}
					else {
						String[] vetorRetorno = fromServer.split("\\|\\|");
						if (vetorRetorno[0].equals("VERSAO_OK")) {
							bol_command_OK = true;
						}
					}
				}
				
				if (bol_command_OK == true) {

					// Comando
					fromUser = "GET_LIST_JOBS_CONDITION";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);

					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

					if (fromServer.equals("COMANDO_ACEITO")) {
						fromUser = strNomeUsuario;
						logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
						out.println(fromUser);

						objListaJobs = (Object[][]) ois.readObject();
					}
				}

				// Encerramento da conexão
				ois.close();
				out.close();
				in.close();

				strMessage = fromServer;
				
				
			}
			catch (Exception e2) {
				// After the second failure, the result stays null unless an earlier step had
				// assigned it.
				strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
				logger.error(strMessage);	
			}
		} finally {
			try {
				if (clientSocket != null)
					clientSocket.close();
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());				
				logger.error(strMessage);
			}
		}
		
		if (strMessage.equals("FILE_NOT_FOUND")) {
			logger.error("Error - " + strMessage);
			logger.error(JiangUtilsV2.messageFormat("12.13"));			
		} 
		
		// The FILE_NOT_FOUND check above only logs; the array, possibly null, is returned as is.
		return objListaJobs;

	}


	
	
	/**
	 * 
	 * RELOAD_JOB_SEARCH_CACHE
	 * 
	 */
	public String reloadJobSearchCache(String strNomeUsuario,
			String strServidor, String strPorta) {

		// Stays "" unless the command was accepted and the user name was sent.
		// "RELOAD_JOB_SEARCH_CACHE_OK" is set without reading a reply to the payload.
		String theOutput = "";
		
		Socket clientSocket = null;

		String fromServer = "";
		String fromUser = "";

		String strMessage = "";
		try {

			// Uses the default connect behaviour, with no explicit timeout.
			clientSocket = new Socket(strServidor, Integer.parseInt(strPorta));

			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(),
					true);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					clientSocket.getInputStream()));

			ObjectInputStream ois = new ObjectInputStream(clientSocket
					.getInputStream());
			ois.setObjectInputFilter(RESPONSE_FILTER);

			// Conecta
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));

			// Versão
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);

			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			// Accepts "VERSAO_OK" or a reply starting with VERSAO_OK followed by "||".
			boolean bol_command_OK = false;
			if (fromServer != null) {
				if (fromServer.equals("VERSAO_OK")) {
					bol_command_OK = true;
				}
				else {
					String[] vetorRetorno = fromServer.split("\\|\\|");
					if (vetorRetorno[0].equals("VERSAO_OK")) {
						bol_command_OK = true;
					}
				}
			}
			
			if (bol_command_OK == true) {

				// Comando
				fromUser = "RELOAD_JOB_SEARCH_CACHE";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);

				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				if (fromServer.equals("COMANDO_ACEITO")) {
					fromUser = strNomeUsuario;
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);

                    // Success is recorded once the user name is written, and the log line repeats
                    // the COMANDO_ACEITO reply.
                    theOutput = "RELOAD_JOB_SEARCH_CACHE_OK";
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
			}

			// Encerramento da conexão
			ois.close();
			out.close();
			in.close();

			strMessage = fromServer;
			
			
		} catch (Exception e) {
			// On any failure, the exchange is repeated once after two seconds on a new socket.
			try{
				
				// Espera dois segundos e tenta novamente
				Thread.sleep(2000);
				
				if (clientSocket != null) {
					try { clientSocket.close(); } catch (IOException ioe) {}
				}
				clientSocket = new Socket(strServidor, Integer.parseInt(strPorta));

				PrintWriter out = new PrintWriter(clientSocket.getOutputStream(),
						true);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						clientSocket.getInputStream()));

				ObjectInputStream ois = new ObjectInputStream(clientSocket
						.getInputStream());
				ois.setObjectInputFilter(RESPONSE_FILTER);

				// Conecta
				fromServer = in.readLine();
				logger.info(JiangUtilsV2.messageFormat("12.1"));

				// Versão
				fromUser = JiangConstants.strVersion;
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);

				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				boolean bol_command_OK = false;
				if (fromServer != null) {
					if (fromServer.equals("VERSAO_OK")) {
						bol_command_OK = true;
					}
					else {
						String[] vetorRetorno = fromServer.split("\\|\\|");
						if (vetorRetorno[0].equals("VERSAO_OK")) {
							bol_command_OK = true;
						}
					}
				}
				
				if (bol_command_OK == true) {

					// Comando
					fromUser = "RELOAD_JOB_SEARCH_CACHE";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);

					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

					if (fromServer.equals("COMANDO_ACEITO")) {
						fromUser = strNomeUsuario;
						logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
						out.println(fromUser);

	                    theOutput = "RELOAD_JOB_SEARCH_CACHE_OK";
						logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
					}
				}

				// Encerramento da conexão
				ois.close();
				out.close();
				in.close();

				strMessage = fromServer;
				
				
			}
			catch (Exception e2) {
				// A second failure leaves theOutput as it was, normally "".
				strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
				logger.error(strMessage);	
			}
			
		} finally {
			try {
				if (clientSocket != null)
					clientSocket.close();
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());				
				logger.error(strMessage);
			}
		}
		
		if (strMessage.equals("FILE_NOT_FOUND")) {
			logger.error("Error - " + strMessage);
			logger.error(JiangUtilsV2.messageFormat("12.13"));			
		} 
		
		return theOutput;

	}
	

	
	/**
	 * Fetches menu child nodes. It sends the version, then GET_MENU_CHILD, then strParameters
	 * unchanged, and reads a LinkedList of JiangNode. It retries once after two seconds. An empty
	 * list is returned when the command is refused or both attempts fail.
	 */
	public LinkedList<JiangNode> getMenuChild(String strParameters, String strServidor,
			String strPorta) {

		LinkedList<JiangNode> mapJiangNode = new LinkedList<JiangNode>();

		Socket clientSocket = null;

		String fromServer = "";
		String fromUser = "";

		String strMessage = "";
		try {

            clientSocket = new Socket();
            // Connecting waits at most 10000 ms, as in getJobWorkFlowLast.
            clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPorta)), 10000);

			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(),
					true);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					clientSocket.getInputStream()));

			ObjectInputStream ois = new ObjectInputStream(clientSocket
					.getInputStream());
			ois.setObjectInputFilter(RESPONSE_FILTER);

			// Conecta
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));

			// Versão
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
            out.println(fromUser);

			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			boolean bol_command_OK = false;
			if (fromServer != null) {
				if (fromServer.equals("VERSAO_OK")) {
					bol_command_OK = true;
				}
				else {
					String[] vetorRetorno = fromServer.split("\\|\\|");
					if (vetorRetorno[0].equals("VERSAO_OK")) {
						bol_command_OK = true;
					}
				}
			}
			
			if (bol_command_OK == true) {

				// Comando
				fromUser = "GET_MENU_CHILD";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);

				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				if (fromServer.equals("COMANDO_ACEITO")) {
					// The parameter string is sent as-is. processInput's GET_MENU_CHILD branch
					// passes the whole client line here, so the field layout is decided by the
					// original client.
					fromUser = strParameters;
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);

					// The list's element classes must pass RESPONSE_FILTER, so they must be in the
					// listed java packages or the application's own package tree for decoding to
					// succeed.
					mapJiangNode = (LinkedList<JiangNode>) ois.readObject();
				}
			}

			// Encerramento da conexão
			ois.close();
			out.close();
			in.close();

			strMessage = fromServer;         	
		} catch (Exception e) {
			try{
				
				// Espera dois segundos e tenta novamente
				Thread.sleep(2000);

				if (clientSocket != null) {
					try { clientSocket.close(); } catch (IOException ioe) {}
				}
                clientSocket = new Socket();
                // The retry also connects with the 10-second limit.
                clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPorta)), 10000);

				PrintWriter out = new PrintWriter(clientSocket.getOutputStream(),
						true);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						clientSocket.getInputStream()));

				ObjectInputStream ois = new ObjectInputStream(clientSocket
						.getInputStream());
				ois.setObjectInputFilter(RESPONSE_FILTER);

				// Conecta
				fromServer = in.readLine();
				logger.info(JiangUtilsV2.messageFormat("12.1"));

				// Versão
				fromUser = JiangConstants.strVersion;
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);

				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

				boolean bol_command_OK = false;
				if (fromServer != null) {
					if (fromServer.equals("VERSAO_OK")) {
						bol_command_OK = true;
					}
					else {
						String[] vetorRetorno = fromServer.split("\\|\\|");
						if (vetorRetorno[0].equals("VERSAO_OK")) {
							bol_command_OK = true;
						}
					}
				}
				
				if (bol_command_OK == true) {
				

					// Comando
					fromUser = "GET_MENU_CHILD";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);

					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

					if (fromServer.equals("COMANDO_ACEITO")) {
						fromUser = strParameters;
						logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
						out.println(fromUser);
						

						mapJiangNode = (LinkedList<JiangNode>) ois.readObject();
					}
				}

				// Encerramento da conexão
				ois.close();
				out.close();
				in.close();

				strMessage = fromServer;
				
				
			}
			catch (Exception e2) {
				// After the second failure, the empty list from the start is returned unless a
				// step had already replaced it.
				strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
				logger.error(strMessage);	
			}
		} finally {
			try {
				if (clientSocket != null)
					clientSocket.close();
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());				
				logger.error(strMessage);
			}
		}
		
		if (strMessage.equals("FILE_NOT_FOUND")) {
			logger.error("Error - " + strMessage);
			logger.error(JiangUtilsV2.messageFormat("12.13"));			
		} 
		
		return mapJiangNode;

	}


	public String getCommand() {
		// Returns the command accepted in the WAITING step. It keeps that value after state
		// returns to WAITING, until another command is accepted.
		return strCommand;
	}

	/**
	 * Throws the given throwable unchanged. The unchecked cast to T lets the compiler treat
	 * checked exceptions as unchecked, so callers need no throws clause. The declared
	 * RuntimeException return type lets a caller write "throw rethrow(t)", although the method
	 * never returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
