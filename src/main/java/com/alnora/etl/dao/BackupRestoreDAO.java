/*
 * Runs a MariaDB backup or restore on a remote server over a socket, then polls that server once a
 * second until the job reports it is done. Each exchange opens a new socket to the host and port
 * taken from the connection map and reads a greeting line. It then sends the client version, and
 * goes on only if the reply starts with VERSAO_OK. Next it sends a command name, waits for
 * COMANDO_ACEITO and sends the command's arguments. Requests go out as text lines and replies come
 * back as serialized objects. execute runs the job and hands the final text back inside a
 * BackupRestore.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.SleepUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class BackupRestoreDAO {
	
	/**
	 * Connection settings from the caller; the constructor reads "homeDir", "jetl-core-hostname"
	 * and "porta" from it, so it must not be null.
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * The default is replaced by the constructor argument; this value is the first argument of
	 * every command and status request.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	String strMessage = "";
	
	BackupRestore backupRestore;
	
	JiangUtils jUtils;

	/**
	 * Dates are formatted as year-month-day, a literal T, the time with milliseconds, then a zone
	 * offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	
	/**
	 * The constructor overwrites host and port from the map; if "porta" is missing or not numeric,
	 * Integer.parseInt throws on every connection and the catch blocks turn that into the returned
	 * message.
	 */
	String strServidor = "localhost";
	String strPort = "4444";
	int maxRecords = 100;
	
	public BackupRestoreDAO (HashMap<String, String>mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
	}
	
	/**
	 * Returns a new BackupRestore whose message is the server's answer, a finished-job message or
	 * error text. Exceptions are caught rather than thrown. If "backupRestoreType" is not exactly
	 * "BACKUP" or "RESTORE", no connection is opened.
	 */
	public BackupRestore execute(LinkedHashMap<?, ?> mapJsonObj) {
		backupRestore = new BackupRestore();
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		Object objResult = null;
		
		Socket clientSocket = null;
		
		String strBackupRestoreType = "";
		
		// The match is case-sensitive, so "backup" or a missing key leaves the type empty and
		// takes the invalid-type branch.
		if ( mapJsonObj.get("backupRestoreType") != null 
				&& ! mapJsonObj.get("backupRestoreType").toString().equals("") 
				&& (mapJsonObj.get("backupRestoreType").toString().equals("BACKUP") || mapJsonObj.get("backupRestoreType").toString().equals("RESTORE"))) {
			strBackupRestoreType = mapJsonObj.get("backupRestoreType").toString();
		}
		
		if (! strBackupRestoreType.equals("")) {
			try {
				logger.info("Servidor: "+strServidor+"["+strPort+"]");
		        clientSocket = new Socket(strServidor, (Integer.parseInt(strPort)));
		        
			    PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			    BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
		        // The ObjectInputStream constructor blocks until it reads the serialization
		        // header, so the server must send that header before the text greeting read below.
		        // Both readers share the socket's input stream.
		        ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
		        // Only java.lang.String passes this filter; any other class in a reply makes
		        // readObject throw, and the catch blocks below report that.
		        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
			    // Consumes the server's greeting line before the version handshake starts.
			    fromServer = in.readLine();
		        logger.info(JiangUtilsV2.messageFormat("12.1"));
			    fromUser = JiangConstants.strVersion;
		        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			    out.println(fromUser);
			    fromServer = (String) ois.readObject();
		        logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
		        // Accepts "VERSAO_OK" alone or followed by "||" and more fields, e.g.
		        // "VERSAO_OK||x" splits to ["VERSAO_OK", "x"]. Any other reply skips the command,
		        // and that reply becomes the message.
		        if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				    if (strBackupRestoreType.equals("BACKUP")) {
				    	fromUser = "BACKUP_MARIADB";
				    } else {
				    	fromUser = "RESTORE_BACKUP_MARIADB";
				    }
			        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				    out.println(fromUser);
				    fromServer = (String) ois.readObject();
			        logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				    // Arguments are sent only after the server accepts the command; otherwise the
				    // refusal reply becomes the message.
				    if (fromServer.equals("COMANDO_ACEITO")) {
				    
				    	if (strBackupRestoreType.equals("BACKUP")) {
					    	// Fields are joined with "||" and missing keys are sent as empty text,
					    	// e.g. user u1, file /tmp/db.sql and port 3306 give "u1||/tmp/db.sql"
					    	// for a backup and "u1||/tmp/db.sql||3306" for a restore.
					    	fromUser = strUserName+"||"+(mapJsonObj.get("destinationFile") != null ? mapJsonObj.get("destinationFile").toString() : "");
				    	} else {
				    		fromUser = strUserName+"||"+(mapJsonObj.get("destinationFile") != null ? mapJsonObj.get("destinationFile").toString() : "")+"||"+(mapJsonObj.get("port") != null ? mapJsonObj.get("port").toString() : "");
				    	}
				    	
				        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					    out.println(fromUser);
					    objResult = ois.readObject();
					    if (objResult != null) logger.info(JiangUtilsV2.messageFormat("12.18", objResult.getClass().getName()));
				    }
		        }
			    // The streams are closed before the reply is read back; the socket itself is
			    // closed in finally.
			    ois.close();
		        out.close();
		        in.close();

		        // The reply is kept verbatim unless it starts with "java.lang.Exception:" or
		        // contains "Erro". In that case an Exception yields its getMessage, and other
		        // objects their text. With no reply object, the last handshake reply is used, and
		        // a null one becomes "null".
		        if (objResult != null && ! objResult.toString().startsWith("java.lang.Exception:") && objResult.toString().indexOf("Erro") == -1) {
		        	strMessage = objResult.toString();
		        } else {
		        	if (objResult instanceof Exception) strMessage = (((Exception)objResult).getMessage());
		        	else strMessage = objResult != null ? objResult.toString() : String.valueOf(fromServer);
		        }
		        
		        // Polling starts only when the reply equals this exact start text; each poll opens
		        // its own connection through the status method.
		        if (strBackupRestoreType.equals("BACKUP") && strMessage.equals("MariaDB backup started...")) {
		        	// poll the server once a second until the backup is no longer running
		        	while (strMessage != null && (strMessage.equals("Backup in Progress...") || strMessage.equals("MariaDB backup started..."))) {
		        		SleepUtils sleepUtils = new SleepUtils();
		        		sleepUtils.sleep(1000);
		        		// On failure the status method returns formatted error text, which never
		        		// equals an in-progress status, so the loop ends and that text becomes the
		        		// final message.
		        		strMessage = getStatusBackupMariaDBServer(strUserName);
		        	}
		        	// A finished status is swapped for the formatted completion message; any other
		        	// final status is returned unchanged.
		        	if (strMessage.equals("true") || strMessage.equals("MariaDB backup was finished.")) {
		        		strMessage = JiangUtilsV2.messageFormat("1.127");
		        	}
		        } else if (strBackupRestoreType.equals("RESTORE") && strMessage.equals("MariaDB restore started...")) {
		        	// poll the server once a second until the restore is no longer running
		        	while (strMessage != null && (strMessage.equals("Restore in Progress...") || strMessage.equals("MariaDB restore started..."))) {
		        		SleepUtils sleepUtils = new SleepUtils();
		        		sleepUtils.sleep(1000);
		        		strMessage = getStatusRestoreMariaDBServer(strUserName);
		        	}
		        	if (strMessage.equals("true") || strMessage.equals("MariaDB restore was finished. Please restart JETL Server...")) {
		        		strMessage = JiangUtilsV2.messageFormat("1.122");
		        	}
		        }
		        
			} catch (UnknownHostException e) {
		    	strMessage = e.toString();
		    	logger.error(strMessage);
			} catch (IOException e) {
				strMessage = e.toString();
		    	logger.error(strMessage);
			} catch (Exception e) {
				strMessage = e.toString();
		    	logger.error(strMessage);
			} finally {
			    try {
			    	if (clientSocket != null) clientSocket.close();
				} catch (IOException ex) {
					logger.error(JiangUtilsV2.messageFormat("12.10"));
					// A failure to close the socket overwrites any earlier message, including a
					// successful result.
					strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
					logger.error(strMessage);
				}
			}
		} else {
			// This path never touches the network.
			strMessage = "Invalid backup/restore type";
		}
	    backupRestore.setMessage(strMessage);
	    return backupRestore;
	}
	
	/**
	 * Uses the same handshake as execute with the command GET_STATUS_RESTORE_BACKUP_MARIADB, then
	 * sends only the user name and returns the last reply as is. A refused version or command
	 * returns that refusal reply. A failed connection returns formatted text naming the host
	 * instead of the exception's own text.
	 */
	public String getStatusRestoreMariaDBServer(String strNomeUsuario) {
		String strMessage = "";
		String fromServer = "";
		String fromUser = "";
		Socket clientSocket = null;
		try {
			logger.info("Servidor: "+strServidor+"["+strPort+"]");
	        clientSocket = new Socket(strServidor, (Integer.parseInt(strPort)));
	        
		    PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
		    BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
	        ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
	        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
		    fromServer = in.readLine();
	        logger.info(JiangUtilsV2.messageFormat("12.1"));
		    fromUser = JiangConstants.strVersion;
	        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
		    out.println(fromUser);
		    fromServer = (String) ois.readObject();
	        logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
	        if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
			    fromUser = "GET_STATUS_RESTORE_BACKUP_MARIADB";
		        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			    out.println(fromUser);
			    fromServer = (String) ois.readObject();
		        logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			    if (fromServer.equals("COMANDO_ACEITO")) {
			    	fromUser = strNomeUsuario;
			        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				    out.println(fromUser);
				    fromServer = (String) ois.readObject();
				    logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			    }
	        }
		    ois.close();
	        out.close();
	        in.close();
	    	// This holds whichever reply was read last: the status, a refusal, or null if the
	    	// server sent a null object.
	    	strMessage = fromServer;
		} catch (UnknownHostException e) {
	    	// Unlike execute, the status methods report errors as formatted messages that name the
	    	// host. execute's polling loop receives these and stops, since they match no
	    	// in-progress status.
	    	strMessage = JiangUtilsV2.messageFormat("12.8" , strServidor);
	    	logger.error(strMessage);
		} catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11" , strServidor);
	    	logger.error(strMessage);
		} catch (Exception e) {
			strMessage = JiangUtilsV2.messageFormat("12.11" , strServidor);
	    	logger.error(strMessage);
		} finally {
		    try {
		    	if (clientSocket != null) clientSocket.close();
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}
	    return strMessage;
	}
	
	/**
	 * Mirrors getStatusRestoreMariaDBServer step for step, but sends GET_STATUS_BACKUP_MARIADB.
	 * execute calls it once a second while a backup reports it is started or in progress.
	 */
	public String getStatusBackupMariaDBServer(String strNomeUsuario) {
		String strMessage = "";
		String fromServer = "";
		String fromUser = "";
		Socket clientSocket = null;
		try {
			logger.info("Servidor: "+strServidor+"["+strPort+"]");
	        clientSocket = new Socket(strServidor, (Integer.parseInt(strPort)));
	        
		    // Same stream setup as in execute: a text writer for requests, and a line reader plus
		    // a String-only object reader on one input stream.
		    PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
		    BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
	        ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
	        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
		    fromServer = in.readLine();
	        logger.info(JiangUtilsV2.messageFormat("12.1"));
		    fromUser = JiangConstants.strVersion;
	        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
		    out.println(fromUser);
		    fromServer = (String) ois.readObject();
	        logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
	        if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
			    fromUser = "GET_STATUS_BACKUP_MARIADB";
		        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			    out.println(fromUser);
			    fromServer = (String) ois.readObject();
		        logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			    if (fromServer.equals("COMANDO_ACEITO")) {
			    	fromUser = strNomeUsuario;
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
	    	strMessage = JiangUtilsV2.messageFormat("12.8" , strServidor);
	    	logger.error(strMessage);
		} catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11" , strServidor);
	    	logger.error(strMessage);
		} catch (Exception e) {
			strMessage = JiangUtilsV2.messageFormat("12.11" , strServidor);
	    	logger.error(strMessage);
		} finally {
		    try {
		    	if (clientSocket != null) clientSocket.close();
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}
	    return strMessage;
	}
}
