/*
 * Starts the job-workflow cache server: it works out the install directories and JRE, reads a
 * properties file for the metadata database, sets up a pooled data source, then overlays settings
 * from that database's JETL_U_CONFIG table onto the shared connection map. After that it starts
 * the cache cron thread and a listener thread that accepts sockets and hands each one to a worker
 * from a named pool of up to countServerThreadMax threads. The static fields are shared across
 * these steps, so setConfig must run before start, because start reads mapConnection right away.
 * interrupt and restartAllMultiServerThreads stop the listener and empty the worker map from
 * outside.
 */
package com.alnora.etl.server.cache;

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
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.LogManager;

public class JiangETLServerJobWorkflow {
    public static Logger logger = new Logger();
    /**
     * Key/value settings read from the properties file and then extended by getParametersDB; the
     * listener thread and the error messages read "cache-port" and "porta" from here.
     */
    public static HashMap<String, String> mapConnection;
    public static JiangETLServerJobWorkflowCacheThread multiServerCron;
    public static String 
        strHomeDir = "", strTmpDir = "", strJREDir = "",
        strLibDir = "", strXmlConf = "";
    public static ServerSocket serverSocket;
    /**
     * Volatile so that interrupt, called from another thread, can stop the accept loop.
     */
    public static volatile boolean listening;
    public static boolean startServer = true;    
    public static String strUserName = "JETL";
    /**
     * Worker threads keyed by name "JiangETLMultiServerThread_N", with N from 1 to
     * countServerThreadMax; a slot is reused when its thread has died or has been interrupted.
     */
    public static volatile HashMap<String, JiangETLServerJobWorkflowThread> lstMultiServerThread = new HashMap<>();
    public static java.lang.Runtime rt;
    public static java.lang.Process  proc;
    public static PrintWriter out = null;
    public static BufferedReader in = null;
    public static ObjectInputStream ois = null;
    public static BufferedReader stdInput = null;
    public static BufferedReader stdError = null;
    public static String strPIDWebServer = "";
	public static Thread thrClientManager = null;
    /**
     * countServerThreadMax starts at 200 and is only changed when the THREAD_SOCKET_CLIENT_AMOUNT
     * row exists; warningDaysBeforeLoginExpire keeps 0 unless its row exists.
     */
    public static int countServerThreadMax = 200, warningDaysBeforeLoginExpire = 0;
	/**
	 * Scan cursor over the worker slots; it is reset to 1 for each accepted socket, so slots are
	 * always searched from the lowest number.
	 */
	public static volatile int lastServerThread = 1;
    
    /**
     * Resolves the home directory, prepares the native library path on Windows, optionally takes a
     * configuration file name from the single argument, then configures the server and runs it,
     * blocking in start until the listener ends.
     */
    public static void main(String[] args) throws IOException {
		/////// Config DIR //////////////
		String strHomeDir = "";
        try {
			// When launched from the bin folder, the install root is its parent; for example,
			// running in /opt/jetl/bin gives /opt/jetl, while running in /opt/jetl keeps
			// /opt/jetl.
			if(new File(".").getCanonicalPath().endsWith("bin")) {
				strHomeDir = new File("..").getCanonicalPath();
			}
			else {
				strHomeDir = new File(".").getCanonicalPath();
			}
            System.out.println("WorkDir: " + strHomeDir);
        } catch (Exception ex) {
            System.out.println("Error - " + ex.toString());
        }
        // Only on Windows is the folder of the SQL Server integrated-security native library
        // chosen, matching the JVM's bit width.
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
            try {
                /////// Config DLL for IntegratedSecurity MS SQL SERVER //////////////
                String strArchitecture = System.getProperty("sun.arch.data.model");

                if (strArchitecture.equals("64")) {
                    System.setProperty("java.library.path", strHomeDir + "/lib/sqljdbc_auth/x64/");
                } else {
                    System.setProperty("java.library.path", strHomeDir + "/lib/sqljdbc_auth/x86/");
                }
                // Clearing the ClassLoader's cached sys_paths makes the JVM read java.library.path
                // again on the next native load, so the path set above takes effect; without this
                // the changed property would be ignored.
                Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
                fieldSysPath.setAccessible(true);
                fieldSysPath.set(null, null);
            } catch (Exception ex) {
                System.out.println("Error - " + ex.toString());
            }
        }
        
        // With exactly one argument, the configuration file becomes /conf/<argument> under the
        // home directory; otherwise JiangConstants keeps its own default.
        if (args.length == 1) {
            JiangConstants.strServerConfFile = "/conf/" + args[0];
        }
        setConfig(strHomeDir);
        start(true, "servidor");
    }

    /**
     * Fills in the static directory fields, starts logging, loads the properties file into
     * mapConnection and, when no connection type is given, derives one from the JDBC driver class.
     */
    public static void setConfig(String strHomeDir) {
        /*
         *  SETANDO CONFIGURAÇÃO
         */
        JiangETLServerJobWorkflow.strHomeDir = strHomeDir;
        strXmlConf = strHomeDir + JiangConstants.strServerConfFile;
        strTmpDir = strHomeDir + "/tmp";        
        
        /// Define JRE correto para execução //////
        strJREDir = strHomeDir+"/jre";
        // JRE choice: a plain jre folder wins; otherwise the folder matching the JVM's bit width
        // is tried first and the other one second, so a 64-bit JVM with only jre_32 present ends
        // up with jre_32.
        if (!new File(strJREDir).exists()) {
            if (java.lang.System.getProperty("sun.arch.data.model").equals("32")) {
                strJREDir = strHomeDir+"/jre_32";
                if (!new File(strJREDir).exists()) {
                    strJREDir = strHomeDir+"/jre_64";
                }                
            }
            else {
                strJREDir = strHomeDir+"/jre_64";
                if (!new File(strJREDir).exists()) {
                    strJREDir = strHomeDir+"/jre_32";
                }   
            }
        }
        strLibDir = strHomeDir+"/lib";
        // Logging is set up before the file is read, so a read failure can be logged.
        inicializeLogger();
        
        try {
            mapConnection = JiangUtilsV2.readConfProperties(strXmlConf);
        } catch(Exception ex) {
            logger.error(ex.toString());
        }
        // tipo-conexao is filled in only when the file leaves it out; a driver class not in this
        // list leaves it unset.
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
     * Sets up the connection pool, loads the database-held parameters and, when
     * blnStartCronTrigger is true, starts the cron thread and the socket listener and waits for
     * the listener to finish; with false it only prepares the data source and parameters.
     */
    public static void start(boolean blnStartCronTrigger, String strCommand) {
        serverSocket = null;
        logger.info("server-db-local->" + mapConnection.get("server-db-local"));
        if (mapConnection.get("server-db-local").equals("S")) {
            String strHostName = mapConnection.get("string-conexao").substring(
                mapConnection.get("string-conexao").indexOf("jdbc:mariadb://") + "jdbc:mariadb://".length(),
                mapConnection.get("string-conexao").indexOf(":", "jdbc:mariadb://".length())
            );
            logger.info("hostName->" + strHostName);
            launcherJETL.getDataSource().C3P0DataSourceConfig(
                mapConnection.get("tipo-conexao"), mapConnection.get("driver-class"),
                mapConnection.get("string-conexao").replace(strHostName, "localhost"),
                mapConnection.get("usuario"), mapConnection.get("senha"),
                ((!strCommand.equals("servidor") && !strCommand.equals("cache_jobworkflow")) ? "jetlServer" : "jetlServer")
            );
        } else {
            launcherJETL.getDataSource().C3P0DataSourceConfig(
                mapConnection.get("tipo-conexao"), mapConnection.get("driver-class"),
                mapConnection.get("string-conexao"),
                mapConnection.get("usuario"), mapConnection.get("senha"),
                "jetlServer"
            );
        }
        // Runs after the pool has been set up, so the pool uses the credentials from the file,
        // while the map afterwards holds the metadata user and password, the server ports and the
        // web settings read from the database.
        mapConnection = getParametersDB(mapConnection);
        if (blnStartCronTrigger) {      
            try {
                multiServerCron = new JiangETLServerJobWorkflowCacheThread();
                multiServerCron.start();
            } catch(Exception ex) {
                logger.error("[JiangETLServerJobWorkflow][start] - " + ex.toString());
            }
        
            try {
                // The listener runs on its own named thread, but the join below makes start block
                // until that thread ends.
                thrClientManager = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The cache port comes from JETL_CACHE_SERVER_PORT via
                            // getParametersDB; 4445 is used when the value is missing or empty.
                            if (mapConnection.get("cache-port") == null || mapConnection.get("cache-port").equals("")) {
                                serverSocket = new ServerSocket(Integer.parseInt("4445"));
                                logger.info("[JiangETLServerJobWorkflow] Job Workflow Server listening on port: " + "4445");
                            } else {
                                serverSocket = new ServerSocket(Integer.parseInt(mapConnection.get("cache-port")));
                                logger.info("[JiangETLServerJobWorkflow] Job Workflow Server listening on port: " + mapConnection.get("cache-port"));
                            }
                            listening = true;
                            Socket socketTmp;
                            String strMultiServerThreadTmp = "";
                            JiangETLServerJobWorkflowThread threadMultiServerTmp;

                            // Each accepted socket is given to exactly one worker before the next
                            // accept; errors in one accept, including OutOfMemoryError and
                            // NoClassDefFoundError, are logged and the loop goes on.
                            while (listening) {
                                try {
                                    socketTmp = serverSocket.accept();
									lastServerThread = 1;
									// Slot search: an empty, dead or interrupted slot gets a fresh
									// worker, a live idle worker is offered the socket, and
									// anything else moves to the next slot. Because the cursor
									// wraps from countServerThreadMax back to 1, the search keeps
									// cycling until some slot takes the socket. For example, with
									// slot 1 busy and slot 2's thread finished, slot 2 gets a new
									// thread.
									while (lastServerThread <= countServerThreadMax) {
										strMultiServerThreadTmp = "JiangETLMultiServerThread_" + lastServerThread;
										if (lstMultiServerThread.get(strMultiServerThreadTmp) == null 
										|| lstMultiServerThread.get(strMultiServerThreadTmp).isInterrupted() 
										|| !lstMultiServerThread.get(strMultiServerThreadTmp).isAlive()) {
											threadMultiServerTmp = new JiangETLServerJobWorkflowThread();
											threadMultiServerTmp.setName("JiangETLMultiServerThread_" + lastServerThread);
											threadMultiServerTmp.setSocket(socketTmp);
											threadMultiServerTmp.start();

											// put for a new name and replace for a dead one both
											// leave the map holding the thread that now owns the
											// socket.
											if (lstMultiServerThread.get(strMultiServerThreadTmp) == null) {
												lstMultiServerThread.put(strMultiServerThreadTmp, threadMultiServerTmp);
											} else {
												lstMultiServerThread.replace(strMultiServerThreadTmp, threadMultiServerTmp);
											}
											logger.info("Thread socket[" + lastServerThread + "] restarted.");
											logger.info("Thread socket[" + lastServerThread + "] processed.");
											break;
										}
										// A live worker not in execution can be handed the socket
										// directly; if setSocket returns false the next slot is
										// tried right away, skipping the wrap check below.
										if (lstMultiServerThread.get(strMultiServerThreadTmp) != null 
											&& !lstMultiServerThread.get(strMultiServerThreadTmp).isInterrupted() 
											&& lstMultiServerThread.get(strMultiServerThreadTmp).isAlive()
											&& !lstMultiServerThread.get(strMultiServerThreadTmp).getInExecution()) {
											try {
												boolean blnSuccess =  lstMultiServerThread.get(strMultiServerThreadTmp).setSocket(socketTmp);
												if (!blnSuccess) {
													lastServerThread++;
													continue;
												}
												logger.info("Thread socket[" + lastServerThread + "] processed.");
												break;
											} catch (Exception ex) {
												// A failed hand-off is only logged; the scan then
												// goes on to the next slot.
												logger.info("Trying allocate Thread socket[" + lastServerThread + "]. Error - " + ex.toString());
											}
										}
										lastServerThread++;
										// Wrap-around back to the first slot when the count is
										// passed, for example 200 to 1 with the default maximum.
										if (lastServerThread > countServerThreadMax) {
											lastServerThread = 1;
										}
									}
                                } catch (Exception | OutOfMemoryError | NoClassDefFoundError ex) {
                                    logger.error("[JiangETLMultiServer][serverSocket.accept] - " + ex.toString());
                                }
                            }
                            // Reached once listening has become false; startServer then records
                            // that the listener has stopped.
                            serverSocket.close();
                            startServer = false;
                        } catch (IOException e) {
                            logger.error("[JiangETLServerJobWorkflow] Nao foi possivel ouvir na porta: "+(mapConnection.get("porta")==null?"4444":mapConnection.get("porta"))+".");
                            logger.error("[JiangETLServerJobWorkflow][start] - "+e.toString());
                        }
                    }
                });
                thrClientManager.setName("thrClientManager");
                thrClientManager.start();
                // Keeps the caller, and so main, blocked while the server accepts connections.
                thrClientManager.join();
            } catch (Exception e) {
                logger.error("[JiangETLMultiServer] Nao foi possivel ouvir na porta: "+(mapConnection.get("porta")==null?"4444":mapConnection.get("porta"))+".");
                logger.error("[JiangETLMultiServer][start] - "+e.toString());
            }
        }
    }
    
    /**
     * Closing the server socket makes a blocked accept throw, and clearing listening then lets the
     * listener loop end, so start returns.
     */
    public static void interrupt() {
        try {
            if (serverSocket != null) {
                if (!serverSocket.isClosed()) {
                    logger.info("Shutting down Socket...");
                    serverSocket.close();
                }
            }
            logger.info("[JiangETLServerJobWorkflow][interrupt] Job Workflow Server interrupted successfully !!!");
        } catch(IOException ex) {
            logger.error("[JiangETLServerJobWorkflow][interrupt] Can't stop Job Workflow Server !!!");
            logger.error("[JiangETLServerJobWorkflow][interrupt] "+ex.toString());
        }
        listening = false;
    }
    
    /**
     * Sets the root java.util.logging logger to INFO; failures are logged and do not stop
     * start-up.
     */
    public static void inicializeLogger() {
        try {
            LogManager.getLogManager().getLogger("").setLevel(Level.INFO);
            logger.info("[JiangUtils] Logging inicializado.");
        } catch(Exception ex) {
            logger.error("Error [JiangUtils] - " + ex.toString());
        }
    }

    /**
     * Opens one direct JDBC connection with the file's user and password and reads each setting
     * from JETL_U_CONFIG by its SHDESC key, falling back to a built-in default when the row is
     * absent. The map passed in is changed in place and also returned.
     */
    public static HashMap<String, String> getParametersDB(HashMap<String, String> _mapConnection) {
        try {
            // The try-with-resources closes the connection even when a query fails; statements and
            // result sets are closed by hand after each query.
            try (Connection connSQL = DriverManager.getConnection(_mapConnection.get("string-conexao"), _mapConnection.get("usuario"), _mapConnection.get("senha"))) {
                String strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_METADATA_USER'";
                Statement stmt = connSQL.createStatement();
                ResultSet rsConfigMDJETL = stmt.executeQuery(strSQL);
                String strMDUserTmp = "JIANGADM";
                if (rsConfigMDJETL.next()) {
                    strMDUserTmp = rsConfigMDJETL.getString("VALUE");
                }
                rsConfigMDJETL.close();
                rsConfigMDJETL = null;
                stmt.close();
                stmt = null;
                // From here on, usuario and senha hold the metadata account rather than the one
                // from the properties file.
                _mapConnection.put("usuario", strMDUserTmp);

                strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_METADATA_PASSWORD'";
                stmt = connSQL.createStatement();
                rsConfigMDJETL = stmt.executeQuery(strSQL);
                String strMDPasswordTmp = "JIANGADM";
                if (rsConfigMDJETL.next()) {
                    // Only the password is stored encrypted and is decrypted before use; the
                    // default applies when the row is missing.
                    strMDPasswordTmp = launcherJETL.getEncryptDecrypt().decrypt(rsConfigMDJETL.getString("VALUE"));
                }
                rsConfigMDJETL.close();
                rsConfigMDJETL = null;
                stmt.close();
                stmt = null;
                _mapConnection.put("senha", strMDPasswordTmp);

                strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_NAME'";
                stmt = connSQL.createStatement();
                rsConfigMDJETL = stmt.executeQuery(strSQL);
                String strMDServerNameTmp = "JIANGADM";
                if (rsConfigMDJETL.next()) {
                    strMDServerNameTmp = rsConfigMDJETL.getString("VALUE");
                }
                rsConfigMDJETL.close();
                rsConfigMDJETL = null;
                stmt.close();
                stmt = null;
                _mapConnection.put("nome", strMDServerNameTmp);

                strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_PORT'";
                stmt = connSQL.createStatement();
                rsConfigMDJETL = stmt.executeQuery(strSQL);
                String strMDServerPortTmp = "4444";
                if (rsConfigMDJETL.next()) {
                    strMDServerPortTmp = rsConfigMDJETL.getString("VALUE");
                }
                rsConfigMDJETL.close();
                rsConfigMDJETL = null;
                stmt.close();
                stmt = null;
                // porta is the main server port, default 4444; it is the port quoted in the
                // listener's error messages.
                _mapConnection.put("porta", strMDServerPortTmp);

                strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_CACHE_SERVER_PORT'";
                stmt = connSQL.createStatement();
                rsConfigMDJETL = stmt.executeQuery(strSQL);
                String strMDCacherServerPortTmp = "4445";
                if (rsConfigMDJETL.next()) {
                    strMDCacherServerPortTmp = rsConfigMDJETL.getString("VALUE");
                }
                rsConfigMDJETL.close();
                rsConfigMDJETL = null;
                stmt.close();
                stmt = null;
                _mapConnection.put("cache-port", strMDCacherServerPortTmp);
                
                strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'THREAD_SOCKET_CLIENT_AMOUNT'";
                stmt = connSQL.createStatement();
                rsConfigMDJETL = stmt.executeQuery(strSQL);
                // The two integer settings go into the static fields rather than the map; getInt
                // fails on a non-numeric value, which ends the whole read.
                if (rsConfigMDJETL.next()) {
                    countServerThreadMax = rsConfigMDJETL.getInt("VALUE");
                }
                rsConfigMDJETL.close();
                rsConfigMDJETL = null;
                stmt.close();
                stmt = null;
                
                strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'WARNING_DAYS_BEFORE_LOGIN_EXPIRE'";
                stmt = connSQL.createStatement();
                rsConfigMDJETL = stmt.executeQuery(strSQL);
                if (rsConfigMDJETL.next()) {
                    warningDaysBeforeLoginExpire = rsConfigMDJETL.getInt("VALUE");
                }
                rsConfigMDJETL.close();
                rsConfigMDJETL = null;
                stmt.close();
                stmt = null;
                
                strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_ENABLE_WEB_SERVER'";
                stmt = connSQL.createStatement();
                rsConfigMDJETL = stmt.executeQuery(strSQL);
                String strMDEnableWebServerTmp = "N";
                if (rsConfigMDJETL.next()) {
                    strMDEnableWebServerTmp = rsConfigMDJETL.getString("VALUE");
                }
                rsConfigMDJETL.close();
                rsConfigMDJETL = null;
                stmt.close();
                stmt = null;
                // server-web-local defaults to N when the row is missing.
                _mapConnection.put("server-web-local", strMDEnableWebServerTmp);

                strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_SERVER_PORT'";
                stmt = connSQL.createStatement();
                rsConfigMDJETL = stmt.executeQuery(strSQL);
                String strMDWebServerPortTmp = "8080";
                if (rsConfigMDJETL.next()) {
                    strMDWebServerPortTmp = rsConfigMDJETL.getString("VALUE");
                }
                rsConfigMDJETL.close();
                rsConfigMDJETL = null;
                stmt.close();
                stmt = null;
                _mapConnection.put("server-web-port-local", strMDWebServerPortTmp);
                
                strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_AUTH_TYPE'";
                stmt = connSQL.createStatement();
                rsConfigMDJETL = stmt.executeQuery(strSQL);
                String strMDWebAuthTmp = "BASIC";
                if (rsConfigMDJETL.next()) {
                    strMDWebAuthTmp = rsConfigMDJETL.getString("VALUE");
                }
                rsConfigMDJETL.close();
                rsConfigMDJETL = null;
                stmt.close();
                stmt = null;
                _mapConnection.put("server-web-auth-type", strMDWebAuthTmp);                

                strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_WA_EXTERNAL_URL'";
                stmt = connSQL.createStatement();
                rsConfigMDJETL = stmt.executeQuery(strSQL);
                String strMDWebWAExternalURLTmp = "";
                if (rsConfigMDJETL.next()) {
                    strMDWebWAExternalURLTmp = rsConfigMDJETL.getString("VALUE");
                }
                rsConfigMDJETL.close();
                rsConfigMDJETL = null;
                stmt.close();
                stmt = null;
                _mapConnection.put("server-web-wa-external-url", strMDWebWAExternalURLTmp);                

            }
        } catch (Exception ex) {
            if (logger == null) {
                System.out.println("[getParametersDB] Error - " + ex.toString());
            } else {
                logger.error("[getParametersDB] Error - " + ex.toString());
            }
        }
        return _mapConnection;
    }
    
    /**
     * Interrupts and drops every registered worker so the next accepted socket finds empty slots
     * and starts fresh threads; each step is caught on its own so one failure does not stop the
     * rest.
     */
    public static void restartAllMultiServerThreads() {
        // Iterate over a copy of the keys, since entries are removed inside the loop
        for (String multiServerThreadTmp : new ArrayList<>(lstMultiServerThread.keySet())) {
            try {
                if (lstMultiServerThread.get(multiServerThreadTmp) != null) {
                    lstMultiServerThread.get(multiServerThreadTmp).interrupt();
                }
            } catch (Exception ex) {
                logger.error("Error - " + ex.toString());
            }

            try {
                lstMultiServerThread.remove(multiServerThreadTmp);
            } catch (Exception ex) {
                logger.error("Error - " + ex.toString());
            }
        }
        try {
            // Clearing at the end also removes any worker registered by the listener while the
            // loop was running.
            lstMultiServerThread.clear();
        } catch (Exception ex) {
            logger.error("Error " + ex.toString());
        }
    }
}
