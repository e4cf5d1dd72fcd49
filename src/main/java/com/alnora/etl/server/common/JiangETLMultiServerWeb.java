/*
 * Sets up and starts an embedded Tomcat web server whose settings come from a local XML connection
 * file and a JETL_U_CONFIG database table. main finds the home directory, sets the native library
 * path on Windows, picks the config file name and calls setConfig, which fills the directory
 * fields and loads mapConnection from the XML file. main does not start Tomcat itself.
 * startTomcatServer needs setConfig to have run first: it overlays database values onto
 * mapConnection through getParametersDB, sets up the pooled data source, builds the connectors and
 * the root webapp, and hands the settings to the webapp as context parameters. All state is kept
 * in public static fields shared by these methods.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.LogManager;

import org.apache.catalina.Context;
import org.apache.catalina.Service;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.loader.WebappLoader;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.JarScanFilter;
import org.apache.tomcat.JarScanType;

/**
 * Holds only static members, so each process has a single configuration and a single Tomcat
 * instance.
 */
public class JiangETLMultiServerWeb {
	public static Logger logger = new Logger();
	/**
	 * Shared settings map, keyed by config names such as "driver-class", "string-conexao",
	 * "usuario", "senha" and "tipo-conexao", plus the "server-web-*" keys added by getParametersDB
	 * and startTomcatServer. It is null until setConfig has read the XML file.
	 */
	public static HashMap<String,String> mapConnection;
	public static String strHomeDir = "";
	public static String strTmpDir = "";
	public static String strJREDir = "";
	public static String strLibDir = "";
	public static String strXmlConf = "";
	public static boolean listening;
	/**
	 * Replaced by a fresh instance in startTomcatServer, so the instance built here is not the one
	 * that gets started.
	 */
	public static Tomcat tomcat = new Tomcat();
	public static boolean startServer = true;
	/**
	 * Passed as the user name to the JiangUtils helper that opens the metadata connection in
	 * startTomcatServer.
	 */
	public static String strUserName = "JETL";
	public static Runtime rt;
	public static Process proc;
	
	public static PrintWriter out = null;
	public static BufferedReader in = null;
	public static ObjectInputStream ois = null;
	public static BufferedReader stdInput = null;
    public static BufferedReader stdError = null;
	
	public static String strPIDWebServer = "";
	
	public static void main(String[] arg) throws IOException
    {
		// Local variable that hides the static strHomeDir. The static field is only set when
		// setConfig copies this value.
		String strHomeDir = "";
        try {
        	// When the process starts inside <home>/bin, the parent folder is taken as home, so
        	// relative paths such as /lib and /conf resolve the same whether it starts from home
        	// or from bin.
        	if ((new File(".")).getCanonicalPath().endsWith("bin")) {
        		strHomeDir = (new File("..")).getCanonicalPath();
        	} else {
        		strHomeDir = (new File(".")).getCanonicalPath();
        	}
        	
            System.out.println("WorkDir: " + strHomeDir);
        } catch(Exception e) {
        	System.out.println("Error - " + e.toString());
        }
        
        // Only on Windows the JVM's native library path is pointed at the sqljdbc_auth folder that
        // matches the JVM's bitness.
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
        	// SETPATH ----------------------------------------------------------------------------------------
        	try
        	{
        		String strArchitecture = System.getProperty("sun.arch.data.model");

        		// "sun.arch.data.model" is "64" on a 64-bit JVM. Any other value, including "32",
        		// selects the x86 folder.
        		if (strArchitecture.equals("64")) {
        			System.setProperty("java.library.path", strHomeDir + "/lib/sqljdbc_auth/x64/");
        		} else {
        			System.setProperty("java.library.path", strHomeDir + "/lib/sqljdbc_auth/x86/");
        		}

        		// reset the cached library path so the new java.library.path is picked up
        		Field fieldSysPath = ClassLoader.class.getDeclaredField( "sys_paths" );
        		fieldSysPath.setAccessible( true );
        		fieldSysPath.set( null, null );
        	}
        	catch (Exception e)
        	{
        		// A failure here is only printed, and startup goes on without the changed library
        		// path.
        		System.out.println("Error - " + e.toString());
        	}
        }
      	
      	// Twitter4j Logger
    	System.setProperty("twitter4j.loggerFactory", "twitter4j.NullLoggerFactory");
    	// Both properties are set before any twitter4j class is loaded, so that library's own
    	// logging stays silent.
    	System.setProperty("twitter4j.debug", "false");
      	
        // Exactly one argument names a config file under <home>/conf. With zero or several
        // arguments, the default path in JiangConstants.strServerConfFile is kept.
        if (arg.length == 1) {
        	JiangConstants.strServerConfFile = "/conf/" + arg[0];
        }
        
        // Runs last because it reads JiangConstants.strServerConfFile, which may have just been
        // changed.
        setConfig(strHomeDir);
    }
    
    /**
     * Fills the directory fields from the given home path, starts logging, loads mapConnection
     * from the XML config and derives "tipo-conexao" when it is missing. This must run before
     * getParametersDB or startTomcatServer, which both read mapConnection.
     */
    public static void setConfig(String strHD) {
    	strHomeDir = strHD;
		strXmlConf = strHomeDir + JiangConstants.strServerConfFile;
        strTmpDir = strHomeDir + "/tmp";
        strJREDir = strHomeDir + "/jre";
        // JRE folder fallback: <home>/jre if it exists. Otherwise the folder matching the JVM's
        // bitness is tried first, then the other one. For example, on a 64-bit JVM with no jre and
        // no jre_64 folder, the result is jre_32 whether or not that folder exists.
        if (!(new File(strJREDir).exists())) {
        	if (System.getProperty("sun.arch.data.model").equals("32")) {
        		strJREDir = strHomeDir + "/jre_32";
        		if (!(new File(strJREDir).exists())) {
        			strJREDir = strHomeDir + "/jre_64";
        		}
        	} else {
        		strJREDir = strHomeDir + "/jre_64";
        		if (!(new File(strJREDir).exists())) {
        			strJREDir = strHomeDir + "/jre_32";
        		}
        	}
        }

        strLibDir = strHomeDir + "/lib";
        
        // Started before the config read so that a read failure can go to the logger.
        inicializeLogger();
        
        try {
	        // When reading fails, only the exception text is logged, and mapConnection keeps
	        // whatever value it had before.
	        mapConnection = JiangUtilsV2.readConfProperties(strXmlConf);
        } catch (Exception ex) {
        	   logger.error(ex.toString());
        }
        
        // A "tipo-conexao" value already in the file takes priority. Otherwise it is set from the
        // exact driver class name. For example, "org.postgresql.Driver" gives "POSTGRESQL", while
        // an unlisted driver leaves the key absent.
        if (mapConnection.get("tipo-conexao") == null) {
			if (mapConnection.get("driver-class").equals("org.mariadb.jdbc.Driver")) {
				mapConnection.put("tipo-conexao", "MARIADB");
			} else if (mapConnection.get("driver-class").equals("oracle.jdbc.driver.OracleDriver")) {
				mapConnection.put("tipo-conexao", "ORACLE");
			} else if (mapConnection.get("driver-class").equals("com.microsoft.sqlserver.jdbc.SQLServerDriver")) {
				mapConnection.put("tipo-conexao", "SQL SERVER");
			} else if (mapConnection.get("driver-class").equals("com.ibm.db2.jcc.DB2Driver")) {
				mapConnection.put("tipo-conexao", "DB2");
			} else if (mapConnection.get("driver-class").equals("com.mysql.jdbc.Driver")) {
				mapConnection.put("tipo-conexao", "MYSQL");
			} else if (mapConnection.get("driver-class").equals("org.hsqldb.jdbc.JDBCDriver")) {
				mapConnection.put("tipo-conexao", "HSQLDB");
			} else if (mapConnection.get("driver-class").equals("com.teradata.jdbc.TeraDriver")) {
				mapConnection.put("tipo-conexao", "TERADATA");
			} else if (mapConnection.get("driver-class").equals("org.postgresql.Driver")) {
				mapConnection.put("tipo-conexao", "POSTGRESQL");
			} else if (mapConnection.get("driver-class").equals("net.ucanaccess.jdbc.UcanaccessDriver")) {
				mapConnection.put("tipo-conexao", "MS ACCESS");
			} else if (mapConnection.get("driver-class").equals("org.firebirdsql.jdbc.FBDriver")) {
				mapConnection.put("tipo-conexao", "FIREBIRD");
			}
        }

    }
    
    /**
     * Sets the root java.util.logging level to INFO and writes a start message. Any exception is
     * logged and not rethrown.
     */
    public static void inicializeLogger() {
		/**
		 * Logger - Iniciando
		 */
		try {
			LogManager.getLogManager().getLogger("").setLevel(Level.INFO);
			logger.info("[JiangUtils] Logging inicializado.");
		} catch (Exception ex) {
			logger.error("Error [JiangUtils] - " + ex.toString());
		}
	}
	
	/**
	 * Default of 100, overwritten by getParametersDB when THREAD_SOCKET_CLIENT_AMOUNT has a row.
	 */
	public static int countServerThreadMax = 100;
    
    /**
     * Default of 0, overwritten by getParametersDB when WARNING_DAYS_BEFORE_LOGIN_EXPIRE has a
     * row.
     */
    public static int warningDaysBeforeLoginExpire = 0;
    
    /**
     * Fallback for the "jetl-core-hostname" context parameter when no web login URL is configured.
     */
    public static String strHostName = "localhost";
    
    /**
     * Connects with the URL, user and password from the given map, then reads one JETL_U_CONFIG
     * row per setting and writes each value, or its default when the row is missing, back into the
     * same map, which it also returns. Two settings update the static int fields instead of the
     * map. Steps run in order, so an exception partway through leaves the earlier keys updated and
     * the later ones untouched. The exception is only logged.
     */
    public static HashMap<String,String> getParametersDB(HashMap<String,String> _mapConnection) {
		// The connection is opened with the credentials from the XML file, and the
		// try-with-resources closes it when the block ends. The user and password replaced below
		// do not affect this already open connection.
		try (Connection connSQL = DriverManager.getConnection(_mapConnection.get("string-conexao"), _mapConnection.get("usuario"), _mapConnection.get("senha")))
		{
			// metadata user
			String strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_METADATA_USER'";
			Statement stmt = connSQL.createStatement();
			ResultSet rsConfigMDJETL = stmt.executeQuery(strSQL);
			// Default metadata user when the row is missing. Only the first row returned is used,
			// here and in every query below.
			String strMDUserTmp = "JIANGADM";
			if (rsConfigMDJETL.next())
			{
				strMDUserTmp = rsConfigMDJETL.getString("VALUE");
			}
			rsConfigMDJETL.close(); rsConfigMDJETL = null;
			stmt.close(); stmt = null;
			// Replaces the login user in the map, so later connections built from this map use the
			// metadata user, not the one in the XML file.
			_mapConnection.put("usuario", strMDUserTmp);
			
			// metadata password
			strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_METADATA_PASSWORD'";
			stmt = connSQL.createStatement();
			rsConfigMDJETL = stmt.executeQuery(strSQL);
			String strMDPasswordTmp = "JIANGADM";
			if (rsConfigMDJETL.next())
			{
				// The stored password is decrypted through launcherJETL's EncryptDecrypt helper.
				// The plain default is used only when no row exists.
				strMDPasswordTmp = launcherJETL.getEncryptDecrypt().decrypt(rsConfigMDJETL.getString("VALUE"));
			}
			rsConfigMDJETL.close(); rsConfigMDJETL = null;
			stmt.close(); stmt = null;
			_mapConnection.put("senha", strMDPasswordTmp);
					
			// JETL Server Name
			strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_NAME'";
			stmt = connSQL.createStatement();
			rsConfigMDJETL = stmt.executeQuery(strSQL);
			// The server name falls back to the same literal used for the user and password.
			String strMDServerNameTmp = "JIANGADM";
			if (rsConfigMDJETL.next())
			{
				strMDServerNameTmp = rsConfigMDJETL.getString("VALUE");
			}
			rsConfigMDJETL.close(); rsConfigMDJETL = null;
			stmt.close(); stmt = null;
			_mapConnection.put("nome", strMDServerNameTmp);
			
			// JETL Server CORE Port
			strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_PORT'";
			stmt = connSQL.createStatement();
			rsConfigMDJETL = stmt.executeQuery(strSQL);
			// Kept as a string in "porta". It is later passed unchanged to the webapp as
			// "jetl-core-port".
			String strMDServerPortTmp = "4444";
			if (rsConfigMDJETL.next())
			{
				strMDServerPortTmp = rsConfigMDJETL.getString("VALUE");
			}
			rsConfigMDJETL.close(); rsConfigMDJETL = null;
			stmt.close(); stmt = null;
			_mapConnection.put("porta", strMDServerPortTmp);
			
			// JETL Server Thread Socket Client Amount
			strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'THREAD_SOCKET_CLIENT_AMOUNT'";
			stmt = connSQL.createStatement();
			rsConfigMDJETL = stmt.executeQuery(strSQL);
			if (rsConfigMDJETL.next())
			{
				// getInt on a value that is not numeric throws. The catch then skips every later
				// setting, and the map keeps the defaults it already had for them.
				countServerThreadMax = rsConfigMDJETL.getInt("VALUE");
			}
			rsConfigMDJETL.close(); rsConfigMDJETL = null;
			stmt.close(); stmt = null;
			
			// Warning Days Before the Login Password Expire
			strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'WARNING_DAYS_BEFORE_LOGIN_EXPIRE'";
			stmt = connSQL.createStatement();
			rsConfigMDJETL = stmt.executeQuery(strSQL);
			if (rsConfigMDJETL.next())
			{
				warningDaysBeforeLoginExpire = rsConfigMDJETL.getInt("VALUE");
			}
			rsConfigMDJETL.close(); rsConfigMDJETL = null;
			stmt.close(); stmt = null;
			
			// JETL Server Enable Web Server
			strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_ENABLE_WEB_SERVER'";
			stmt = connSQL.createStatement();
			rsConfigMDJETL = stmt.executeQuery(strSQL);
			// Stored as the raw string under "server-web-local". No other method shown here reads
			// this key.
			String strMDEnableWebServerTmp = "N";
			if (rsConfigMDJETL.next())
			{
				strMDEnableWebServerTmp = rsConfigMDJETL.getString("VALUE");
			}
			rsConfigMDJETL.close(); rsConfigMDJETL = null;
			stmt.close(); stmt = null;
			_mapConnection.put("server-web-local", strMDEnableWebServerTmp);
			
			// JETL Server Web Server Port
			strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_SERVER_PORT'";
			stmt = connSQL.createStatement();
			rsConfigMDJETL = stmt.executeQuery(strSQL);
			// The port string is parsed with Integer.valueOf in startTomcatServer, so a
			// non-numeric value stops Tomcat from being configured there.
			String strMDWebServerPortTmp = "8080";
			if (rsConfigMDJETL.next())
			{
				strMDWebServerPortTmp = rsConfigMDJETL.getString("VALUE");
			}
			rsConfigMDJETL.close(); rsConfigMDJETL = null;
			stmt.close(); stmt = null;
			_mapConnection.put("server-web-port-local", strMDWebServerPortTmp);
			
			// JETL Server Web Auth Type
			strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_AUTH_TYPE'";
			stmt = connSQL.createStatement();
			rsConfigMDJETL = stmt.executeQuery(strSQL);
			// Default auth type when the row is missing. startTomcatServer may overwrite it again
			// from its own query.
			String strMDWebAuthTmp = "BASIC"; // default
			if (rsConfigMDJETL.next())
			{
				strMDWebAuthTmp = rsConfigMDJETL.getString("VALUE");
			}
			rsConfigMDJETL.close(); rsConfigMDJETL = null;
			stmt.close(); stmt = null;
			_mapConnection.put("server-web-auth-type", strMDWebAuthTmp);
			
			// JETL Server Web WA External URL
			strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_WA_EXTERNAL_URL'";
			stmt = connSQL.createStatement();
			rsConfigMDJETL = stmt.executeQuery(strSQL);
			// The URL settings below default to an empty string, never null, when their row is
			// missing. A row holding SQL NULL still puts null into the map.
			String strMDWebWAExternalURLTmp = "";
			if (rsConfigMDJETL.next())
			{
				strMDWebWAExternalURLTmp = rsConfigMDJETL.getString("VALUE");
			}
			rsConfigMDJETL.close(); rsConfigMDJETL = null;
			stmt.close(); stmt = null;
			_mapConnection.put("server-web-wa-external-url", strMDWebWAExternalURLTmp);
			
			// JETL Server Web Login URL
			strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_LOGIN_URL'";
			stmt = connSQL.createStatement();
			rsConfigMDJETL = stmt.executeQuery(strSQL);
			String strMDWebLoginURLTmp = "";
			if (rsConfigMDJETL.next())
			{
				strMDWebLoginURLTmp = rsConfigMDJETL.getString("VALUE");
			}
			rsConfigMDJETL.close(); rsConfigMDJETL = null;
			stmt.close(); stmt = null;
			_mapConnection.put("server-web-login-url", strMDWebLoginURLTmp);
			
			// JETL Server Web Access Manager OAUTH Login External URL
			strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_LOGIN_EXTERNAL_URL'";
			stmt = connSQL.createStatement();
			rsConfigMDJETL = stmt.executeQuery(strSQL);
			String strMDWebAccessManagerOauthExternalURLTmp = "";
			if (rsConfigMDJETL.next())
			{
				strMDWebAccessManagerOauthExternalURLTmp = rsConfigMDJETL.getString("VALUE");
			}
			rsConfigMDJETL.close(); rsConfigMDJETL = null;
			stmt.close(); stmt = null;
			_mapConnection.put("server-web-access-manager-oauth-login-external-url", strMDWebAccessManagerOauthExternalURLTmp);
			
			// JETL Server Web Access Manager OAUTH Client ID
			strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_CLIENT_ID'";
			stmt = connSQL.createStatement();
			rsConfigMDJETL = stmt.executeQuery(strSQL);
			String strMDWebAccessManagerOauthClientIDTmp = "";
			if (rsConfigMDJETL.next())
			{
				strMDWebAccessManagerOauthClientIDTmp = rsConfigMDJETL.getString("VALUE");
			}
			rsConfigMDJETL.close(); rsConfigMDJETL = null;
			stmt.close(); stmt = null;
			_mapConnection.put("server-web-access-manager-oauth-client-id", strMDWebAccessManagerOauthClientIDTmp);
			
			// JETL Server Web Access Manager OAUTH Client Secret
			strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_CLIENT_SECRET'";
			stmt = connSQL.createStatement();
			rsConfigMDJETL = stmt.executeQuery(strSQL);
			String strMDWebAccessManagerOauthClientSecretTmp = "";
			if (rsConfigMDJETL.next())
			{
				// The client secret is stored encrypted and decrypted here, the same way as the
				// metadata password.
				strMDWebAccessManagerOauthClientSecretTmp = launcherJETL.getEncryptDecrypt().decrypt(rsConfigMDJETL.getString("VALUE"));
			}
			rsConfigMDJETL.close(); rsConfigMDJETL = null;
			stmt.close(); stmt = null;
			_mapConnection.put("server-web-access-manager-oauth-client-secret", strMDWebAccessManagerOauthClientSecretTmp);
			
			// JETL Server Web Access Manager OAUTH Logout External URL
			strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_LOGOUT_EXTERNAL_URL'";
			stmt = connSQL.createStatement();
			rsConfigMDJETL = stmt.executeQuery(strSQL);
			String strMDWebAccessManagerOauthLogoutExternalURLTmp = "";
			if (rsConfigMDJETL.next())
			{
				strMDWebAccessManagerOauthLogoutExternalURLTmp = rsConfigMDJETL.getString("VALUE");
			}
			rsConfigMDJETL.close(); rsConfigMDJETL = null;
			stmt.close(); stmt = null;
			_mapConnection.put("server-web-access-manager-oauth-logout-external-url", strMDWebAccessManagerOauthLogoutExternalURLTmp);
		} catch (Exception ex) {
			// Falls back to standard output when the logger field is null.
			if (logger == null) {
				System.out.println("[getParametersDB] Error - " + ex.toString());
			}
			else {
				logger.error("[getParametersDB] Error - " + ex.toString());
			}
		}
		
		// Returns the same map object it received, changed in place, so assigning the result back
		// to mapConnection keeps a single shared map.
		return _mapConnection;
	}
	
	/**
	 * Builds and starts the embedded Tomcat. It refreshes mapConnection from the database, sets up
	 * a pooled data source on localhost, reads the web server settings, creates the connector and
	 * the root webapp, then calls start. Any exception along the way is logged, and Tomcat is left
	 * unstarted.
	 */
	public static void startTomcatServer() {
		try {
			mapConnection = getParametersDB(mapConnection);
						
			String strHostnameTmp = getHostFromConnectionString(mapConnection.get("string-conexao"));
			// Configures the shared C3P0 pool, named "jetlServer", with the metadata user and
			// password that getParametersDB just put into mapConnection.
			launcherJETL.getDataSource().C3P0DataSourceConfig(mapConnection.get("tipo-conexao"), mapConnection.get("driver-class"), mapConnection.get("string-conexao").replace(strHostnameTmp, "localhost"), mapConnection.get("usuario"), mapConnection.get("senha"), "jetlServer");
			
			JiangUtils jUtils = new JiangUtils(mapConnection, strUserName, true, strHomeDir);
			
			// Opens a connection through JiangUtils with the refreshed map. It is closed when the
			// block ends.
			try (Connection connSQL = jUtils.getConnection(0, mapConnection, strHomeDir, Integer.MIN_VALUE)) {
				connSQL.setAutoCommit(false);

				// Web server settings
				String strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC IN ("
						+ "'JETL_SERVER_WEB_SERVER_PROTOCOL',"
						+ "'JETL_SERVER_WEB_SERVER_KEY_ALIAS',"
						+ "'JETL_SERVER_WEB_SERVER_KEY_PASSWORD',"
						+ "'JETL_SERVER_WEB_SERVER_KEY_FILE',"
						+ "'JETL_SERVER_WEB_AUTH_TYPE',"
						+ "'JETL_SERVER_WEB_WA_EXTERNAL_URL',"
						+ "'JETL_SERVER_WEB_LOGIN_URL',"
						+ "'JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_LOGIN_EXTERNAL_URL',"
						+ "'JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_CLIENT_ID',"
						+ "'JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_CLIENT_SECRET',"
						+ "'JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_LOGOUT_EXTERNAL_URL'"
						+ ")";
				// Rereads the web settings in one query. Keys, URLs and secrets found here
				// overwrite what getParametersDB stored. Settings with no row keep their earlier
				// value, and the four key and protocol settings stay absent.
				Statement stmt = connSQL.createStatement();
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while (rsConexao.next()) {
					// In each branch, containsKey followed by replace or put leaves the key
					// holding this row's value either way. The key password and the client secret
					// are decrypted before they are stored.
					if (rsConexao.getString("SHDESC").equals("JETL_SERVER_WEB_SERVER_PROTOCOL")) {
						if (mapConnection.containsKey("server-web-protocol")) {
							mapConnection.replace("server-web-protocol", rsConexao.getString("VALUE"));
						} else {
							mapConnection.put("server-web-protocol", rsConexao.getString("VALUE"));
						}							
					} else if (rsConexao.getString("SHDESC").equals("JETL_SERVER_WEB_SERVER_KEY_ALIAS")) {
						if (mapConnection.containsKey("server-web-key-alias")) {
							mapConnection.replace("server-web-key-alias", rsConexao.getString("VALUE"));
						} else {
							mapConnection.put("server-web-key-alias", rsConexao.getString("VALUE"));
						}							
					} else if (rsConexao.getString("SHDESC").equals("JETL_SERVER_WEB_SERVER_KEY_PASSWORD")) {
						if (mapConnection.containsKey("server-web-key-password")) {
							mapConnection.replace("server-web-key-password", launcherJETL.getEncryptDecrypt().decrypt(rsConexao.getString("VALUE")));
						} else {
							mapConnection.put("server-web-key-password", launcherJETL.getEncryptDecrypt().decrypt(rsConexao.getString("VALUE")));
						}							
					} else if (rsConexao.getString("SHDESC").equals("JETL_SERVER_WEB_SERVER_KEY_FILE")) {
						if (mapConnection.containsKey("server-web-key-file")) {
							mapConnection.replace("server-web-key-file", rsConexao.getString("VALUE"));
						} else {
							mapConnection.put("server-web-key-file", rsConexao.getString("VALUE"));
						}							
					} else if (rsConexao.getString("SHDESC").equals("JETL_SERVER_WEB_AUTH_TYPE")) {
						if (mapConnection.containsKey("server-web-auth-type")) {
							mapConnection.replace("server-web-auth-type", rsConexao.getString("VALUE"));
						} else {
							mapConnection.put("server-web-auth-type", rsConexao.getString("VALUE"));
						}							
					} else if (rsConexao.getString("SHDESC").equals("JETL_SERVER_WEB_WA_EXTERNAL_URL")) {
						if (mapConnection.containsKey("server-web-wa-external-url")) {
							mapConnection.replace("server-web-wa-external-url", rsConexao.getString("VALUE"));
						} else {
							mapConnection.put("server-web-wa-external-url", rsConexao.getString("VALUE"));
						}							
					} else if (rsConexao.getString("SHDESC").equals("JETL_SERVER_WEB_LOGIN_URL")) {
						if (mapConnection.containsKey("server-web-login-url")) {
							mapConnection.replace("server-web-login-url", rsConexao.getString("VALUE"));
						} else {
							mapConnection.put("server-web-login-url", rsConexao.getString("VALUE"));
						}							
					} else if (rsConexao.getString("SHDESC").equals("JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_LOGIN_EXTERNAL_URL")) {
						if (mapConnection.containsKey("server-web-access-manager-oauth-login-external-url")) {
							mapConnection.replace("server-web-access-manager-oauth-login-external-url", rsConexao.getString("VALUE"));
						} else {
							mapConnection.put("server-web-access-manager-oauth-login-external-url", rsConexao.getString("VALUE"));
						}							
					} else if (rsConexao.getString("SHDESC").equals("JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_CLIENT_ID")) {
						if (mapConnection.containsKey("server-web-access-manager-oauth-client-id")) {
							mapConnection.replace("server-web-access-manager-oauth-client-id", rsConexao.getString("VALUE"));
						} else {
							mapConnection.put("server-web-access-manager-oauth-client-id", rsConexao.getString("VALUE"));
						}							
					} else if (rsConexao.getString("SHDESC").equals("JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_CLIENT_SECRET")) {
						if (mapConnection.containsKey("server-web-access-manager-oauth-client-secret")) {
							mapConnection.replace("server-web-access-manager-oauth-client-secret", launcherJETL.getEncryptDecrypt().decrypt(rsConexao.getString("VALUE")));
						} else {
							mapConnection.put("server-web-access-manager-oauth-client-secret", launcherJETL.getEncryptDecrypt().decrypt(rsConexao.getString("VALUE")));
						}							
					} else if (rsConexao.getString("SHDESC").equals("JETL_SERVER_WEB_ACCESS_MANAGER_OAUTH_LOGOUT_EXTERNAL_URL")) {
						if (mapConnection.containsKey("server-web-access-manager-oauth-logout-external-url")) {
							mapConnection.replace("server-web-access-manager-oauth-logout-external-url", rsConexao.getString("VALUE"));
						} else {
							mapConnection.put("server-web-access-manager-oauth-logout-external-url", rsConexao.getString("VALUE"));
						}							
					}
					
				}
				rsConexao.close();
				stmt.close();
			}
			
			// The key file path is resolved under launcherJETL's home directory. It stays null
			// when "server-web-key-file" was never set.
			Path keystoreFile = mapConnection.get("server-web-key-file") == null ? null : FileSystems.getDefault().getPath(launcherJETL.getHomeDir(), mapConnection.get("server-web-key-file"));
			
			tomcat = new Tomcat();
			// Sets the port for Tomcat's default connector. For HTTPS, the same port is reused by
			// the HTTPS connector built below.
			tomcat.setPort(Integer.valueOf(mapConnection.get("server-web-port-local")));
			Service service = tomcat.getService();
		
			// HTTPS is used only when the protocol setting is exactly "HTTPS", case-sensitive. Any
			// other value keeps Tomcat's default connector.
			if ("HTTPS".equals(mapConnection.get("server-web-protocol"))) {
				final Connector httpsConnector = new Connector();
				httpsConnector.setPort(Integer.valueOf(mapConnection.get("server-web-port-local")));
				httpsConnector.setSecure(true);
				httpsConnector.setScheme("https");
				httpsConnector.setAttribute("keyAlias", mapConnection.get("server-web-key-alias"));
				httpsConnector.setAttribute("keystorePass", mapConnection.get("server-web-key-password"));
				// The absolute path of the key file is passed as the keystore, using the alias and
				// the decrypted password set above.
				httpsConnector.setAttribute("keystoreFile", keystoreFile.toFile().getAbsolutePath());
				httpsConnector.setAttribute("clientAuth", "false");
				httpsConnector.setAttribute("sslProtocol", "TLS");
				
				/**
				 * Disable TLSv1 and TLSv1.1
				 * */
				httpsConnector.setAttribute("sslEnabledProtocols", "-TLSv1-TLSv1.1+TLSv1.2+TLSv1.3");
				
				// Limits the allowed cipher suites to the ones listed in this comma-separated
				// string.
				httpsConnector.setAttribute("ciphers", "ECDHE-ECDSA-AES256-GCM-SHA384,ECDHE-RSA-AES256-GCM-SHA384,ECDHE-ECDSA-CHACHA20-POLY1305,ECDHE-RSA-CHACHA20-POLY1305,ECDHE-ECDSA-AES128-GCM-SHA256,ECDHE-RSA-AES128-GCM-SHA256,ECDHE-ECDSA-AES256-SHA384,ECDHE-ECDSA-AES128-SHA256");
				httpsConnector.setAttribute("SSLEnabled", true);
				// At most 300 request threads and a queue of 250 pending connections. "force"
				// compresses responses whenever compression is possible.
				httpsConnector.setAttribute("maxThreads",300);
				httpsConnector.setAttribute("acceptCount",250);
				httpsConnector.setAttribute("compression", "force");
				
				service.addConnector(httpsConnector);
				// Makes the HTTPS connector the one Tomcat.getConnector returns, so the call
				// before start does not add a second default connector on the same port.
				tomcat.setConnector(httpsConnector);
			}
			
			// Runs before the default connector is created at the end of this method, so in plain
			// HTTP mode this may print nothing.
			for(final Connector c : tomcat.getService().findConnectors())
			{
				System.out.println("Protocol Handler: " + c.getProtocolHandlerClassName() + " port: "+c.getPort());
			}
			
			final String tomcatDir = strHomeDir + "/tomcat";
			// Tomcat's working files go under <home>/tomcat.
			tomcat.setBaseDir(tomcatDir);
			
			String strWebAppDir = (new File(launcherJETL.getHomeDir() + "/webapp")).getAbsolutePath();
			// The whole <home>/webapp folder is served at the root path, with index.jsp as its
			// welcome page.
			Context rootCtx = tomcat.addWebapp("/", strWebAppDir);
			rootCtx.addWelcomeFile("index.jsp");
							
			/**
			 * -----------------------------
			 * Parâmetros Gerais para Webapps
			 * -----------------------------
			 */
			// JETL General
			rootCtx.addParameter("homeDir", strHomeDir);
			
			// Connection
			rootCtx.addParameter("connection-driver-class", "org.mariadb.jdbc.Driver");
			// The webapp always gets the MariaDB driver class and the localhost connection string,
			// whatever "driver-class" holds.
			rootCtx.addParameter("connection-server-db-local", "S");
			rootCtx.addParameter("connection-server-nome", mapConnection.get("nome"));
			rootCtx.addParameter("connection-server-string-conexao", mapConnection.get("string-conexao").replace(strHostnameTmp, "localhost"));
			rootCtx.addParameter("connection-server-usuario", mapConnection.get("usuario"));
			// Passes the decrypted metadata password as a plain context parameter.
			rootCtx.addParameter("connection-server-senha", mapConnection.get("senha"));
			
			// WebServer Local Params
			rootCtx.addParameter("server-web-auth-type", mapConnection.get("server-web-auth-type"));
			rootCtx.addParameter("server-web-wa-external-url", mapConnection.get("server-web-wa-external-url"));
			rootCtx.addParameter("server-web-login-url", mapConnection.get("server-web-login-url"));
			rootCtx.addParameter("server-web-access-manager-oauth-login-external-url", mapConnection.get("server-web-access-manager-oauth-login-external-url"));
			rootCtx.addParameter("server-web-access-manager-oauth-client-id", mapConnection.get("server-web-access-manager-oauth-client-id"));
			rootCtx.addParameter("server-web-access-manager-oauth-client-secret", mapConnection.get("server-web-access-manager-oauth-client-secret"));
			rootCtx.addParameter("server-web-access-manager-oauth-logout-external-url", mapConnection.get("server-web-access-manager-oauth-logout-external-url"));
			
			// JETL Server
			rootCtx.addParameter("jetl-core-port", mapConnection.get("porta"));
			// Reuses the variable: from here on it holds the host the webapp should use to reach
			// the JETL core, not the database host.
			strHostnameTmp = "";
			if (!mapConnection.containsKey("server-web-login-url")
				|| mapConnection.get("server-web-login-url") == null
				|| mapConnection.get("server-web-login-url").equals("")
			) {
				strHostnameTmp = strHostName;
			} else {
				strHostnameTmp = mapConnection.get("server-web-login-url").replace("https://", "").replace("http://", "").replace("/login", "");
				if (strHostnameTmp.indexOf(":") > 0) {
					strHostnameTmp = strHostnameTmp.substring(0, strHostnameTmp.indexOf(":"));
				}
			}
			rootCtx.addParameter("jetl-core-hostname", strHostnameTmp);
							
			// JETL Version
			rootCtx.addParameter("jetl-version", JiangConstants.strVersion);
			
	        // Uses the launcher's context class loader as parent. With delegate set to true,
	        // classes are looked up in the parent first, so the webapp shares classes already on
	        // the server's classpath.
	        WebappLoader wappLoader = new WebappLoader(Thread.currentThread().getContextClassLoader());
	        wappLoader.setDelegate(true);
	        rootCtx.setLoader(wappLoader);
			
			// skip jar scanning
			JarScanFilter jarScanFilter = new JarScanFilter() {
			    @Override
			    public boolean check(JarScanType jarScanType, String jarName) {
			        return false;
			    }
			};
			rootCtx.getJarScanner().setJarScanFilter(jarScanFilter);
			
			WebResourceRoot resources = new StandardRoot(rootCtx);
			// Maps <home>/lib into the webapp as /WEB-INF/lib, so the webapp can load the server's
			// library jars without copying them into the webapp folder.
			File additionWebInfLib = new File(launcherJETL.getHomeDir() + "/lib");
			resources.addPreResources(new DirResourceSet(resources, "/WEB-INF/lib",
			    additionWebInfLib.getAbsolutePath(), "/"));
			rootCtx.setResources(resources);
			
			// Called before start so that, when no HTTPS connector was set, Tomcat's default
			// connector exists on the port given to setPort.
			tomcat.getConnector();
			tomcat.start();
			logger.info("[JiangETLMultiServer][startTomcatServer] Servidor Tomcat (tcp) executando na porta " + tomcat.getConnector().getPort() + ".");
		} catch (final Exception ex) {
			logger.error("[JiangETLMultiServer][startTomcatServer] Error " + ex.toString());
		}
	}
	
	private static String getHostFromConnectionString(String strConexao) {
		// When the prefix is absent, indexOf returns -1, so the scan starts at index 14 (the
		// prefix length 15 plus -1) of whatever string was given.
		int start = strConexao.indexOf("jdbc:mariadb://") + "jdbc:mariadb://".length();
		int end = start;
		while (end < strConexao.length() && ":/".indexOf(strConexao.charAt(end)) < 0) {
			end++;
		}
		return strConexao.substring(start, end);
	}

}
