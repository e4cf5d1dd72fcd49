package com.alnora.etl.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import com.alnora.etl.security.EncryptDecryptStringWithAES;
import com.alnora.etl.server.cache.JiangETLServerJobWorkflow;
import com.alnora.etl.server.common.JiangETLJobRunner;
import com.alnora.etl.server.common.JiangETLMultiServer;
import com.alnora.etl.server.common.JiangETLMultiServerWeb;

import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.File;
import java.net.InetAddress;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Entry point of every JVM of JETL, and the state that the whole process shares: its home
 * directory, encryptor, metadata connection pool, configuration and loggers.
 */
public class launcherJETL {

	private static String strHomeDir = null;
	private static EncryptDecryptStringWithAES encryptDecrypt = null;
	private static final DataSourceManager dataSource = new DataSourceManager();
	/** The conf map of this JVM, as JiangUtilsV2.readConfProperties last read it. */
	static HashMap<String, String> mapConnection = new HashMap<String, String>();
	private static String strPIDMariaDB = "";
	private static Logger logger = null;
	private static org.apache.logging.log4j.Logger logger4j = null;
	private static TrayIcon trayIcon = null;

	/**
	 * The home directory: the working directory, or its parent when that is a "bin" folder.
	 */
	public static synchronized String getHomeDir() {
		if (strHomeDir == null) {
			try {
				if (new File(".").getCanonicalPath().endsWith("bin")) {
					strHomeDir = new File("..").getCanonicalPath();
				} else {
					strHomeDir = new File(".").getCanonicalPath();
				}
			} catch (Exception ex) {
				strHomeDir = new File(".").getAbsolutePath();
			}
		}
		return strHomeDir;
	}

	public static synchronized EncryptDecryptStringWithAES getEncryptDecrypt() {
		if (encryptDecrypt == null) {
			encryptDecrypt = new EncryptDecryptStringWithAES(getHomeDir());
		}
		return encryptDecrypt;
	}

	public static DataSourceManager getDataSource() {
		return dataSource;
	}

	public static HashMap<String, String> getMapConnection() {
		return mapConnection;
	}

	public static long getPID() {
		return ProcessHandle.current().pid();
	}

	public static String getPIDMariaDB() {
		return strPIDMariaDB;
	}

	public static void setPIDMariaDB(String strPIDMariaDB) {
		launcherJETL.strPIDMariaDB = strPIDMariaDB;
	}

	public static String getCurrentHostname() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception ex) {
			return "localhost";
		}
	}

	public static String getOSName() {
		return System.getProperty("os.name");
	}

	public static synchronized Logger getLogger() {
		if (logger == null) {
			logger = new Logger();
		}
		return logger;
	}

	public static org.apache.logging.log4j.Logger getLogger4j() {
		return logger4j;
	}

	public static void setLogger(org.apache.logging.log4j.Logger logger4j) {
		launcherJETL.logger4j = logger4j;
	}

	public static ResourceBundle getResourceBundle() {
		return JiangUtilsV2.getResourceBundle();
	}

	/**
	 * True when this JVM runs on a desktop whose system tray can show the JETL icon.
	 */
	public static boolean getGraphicsInterface() {
		try {
			return !GraphicsEnvironment.isHeadless() && SystemTray.isSupported();
		} catch (Throwable ex) {
			return false;
		}
	}

	public static void setTrayIconLoading() {
		setTrayIcon(Color.ORANGE, "JETL Server - Loading...");
	}

	public static void setTrayIconRunning() {
		setTrayIcon(Color.GREEN, "JETL Server - Running");
	}

	public static void setTrayIconStopped() {
		setTrayIcon(Color.RED, "JETL Server - Stopped");
	}

	/**
	 * Shows the state of the server in the system tray; does nothing where there is no desktop.
	 */
	private static synchronized void setTrayIcon(Color color, String strToolTip) {
		if (!getGraphicsInterface()) {
			return;
		}
		try {
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(color);
			graphics.fillOval(1, 1, 14, 14);
			graphics.dispose();
			if (trayIcon == null) {
				trayIcon = new TrayIcon(image, strToolTip);
				SystemTray.getSystemTray().add(trayIcon);
			} else {
				trayIcon.setImage(image);
				trayIcon.setToolTip(strToolTip);
			}
		} catch (Throwable ex) {
			getLogger().error(new StringBuilder("Cannot change TrayIcon - ").append(ex.toString()).toString());
		}
	}

	/**
	 * Starts this JVM as the word in args[0] asks: no word (or only a conf file name) runs the
	 * server; the children that the server starts print their PID first, since the server reads it
	 * from their standard output to stop them.
	 */
	public static void main(String[] args) throws Exception {
		String strWord = args.length > 0 ? args[0] : "";
		if (strWord.equals("webserver")) {
			System.out.println(new StringBuilder("JETL Server PID - ").append(getPID()).toString());
			JiangETLMultiServerWeb.setConfig(getHomeDir());
			JiangETLMultiServerWeb.startTomcatServer();
			JiangETLMultiServerWeb.tomcat.getServer().await();
		} else if (strWord.equals("cache_jobworkflow")) {
			System.out.println(new StringBuilder("JETL Server PID - ").append(getPID()).toString());
			JiangETLServerJobWorkflow.setConfig(getHomeDir());
			JiangETLServerJobWorkflow.start(true, "cache_jobworkflow");
		} else if (strWord.equals("job") || strWord.equals("jobNode")) {
			// One job run, args[1] = the pSeq of its log row; the exit code tells JiangETLJob how it ended.
			System.out.println(new StringBuilder("JETL Server PID - ").append(getPID()).toString());
			JiangETLMultiServer.strHomeDir = getHomeDir();
			JiangETLMultiServer.strTmpDir = new StringBuilder(getHomeDir()).append("/tmp").toString();
			boolean blnExecutionOK = false;
			try {
				blnExecutionOK = new JiangETLJobRunner(strWord, Integer.parseInt(args[1])).execute();
			} catch (Exception ex) {
				System.out.println(new StringBuilder("Error - ").append(ex.toString()).toString());
			}
			System.exit(blnExecutionOK ? 0 : 1);
		} else if (strWord.equals("jobNodeStop") || strWord.equals("showYarnProcessLogs") || strWord.equals("stopYarnProcess") || strWord.equals("stopTableauProcess")) {
			// args[1] = "pSeq" or, for jobNodeStop, "pSeq||parentPID".
			System.out.println(new StringBuilder("JETL Server PID - ").append(getPID()).toString());
			JiangETLMultiServer.strHomeDir = getHomeDir();
			JiangETLMultiServer.strTmpDir = new StringBuilder(getHomeDir()).append("/tmp").toString();
			String[] arrInput = args[1].split("\\|\\|");
			JiangETLJobRunner jobRunner = new JiangETLJobRunner(strWord.equals("jobNodeStop") ? "jobNode" : "job", Integer.parseInt(arrInput[0]));
			if (strWord.equals("jobNodeStop")) {
				jobRunner.interruptJobNode(arrInput[1]);
			} else if (strWord.equals("showYarnProcessLogs")) {
				jobRunner.showYarnProcessLogs();
			} else if (strWord.equals("stopYarnProcess")) {
				jobRunner.stopYarnProcess();
			} else {
				jobRunner.stopTableauProcess();
			}
			System.exit(0);
		} else if (strWord.equals("connectionListFiles")) {
			connectionListFiles(args[1]);
			System.exit(0);
		} else if (strWord.equals("connectionTest")) {
			connectionTest(args[1]);
			System.exit(0);
		} else if (JETLSimulateUtils.isSimulateCommand(strWord)) {
			System.exit(JETLSimulateUtils.execute(strWord, args.length > 1 ? args[1] : "") ? 0 : 1);
		} else if (args.length <= 1) {
			JiangETLMultiServer.main(args);
		}
	}

	// ---- Child words connectionListFiles and connectionTest (GET_LIST_FILES_FROM_CONNECTION, CONNECTION_TEST_STRING) ----

	/**
	 * Word connectionListFiles, argument "user||path||connectionId||fileMask": lists a folder of the
	 * server's own disk (connection 0) or of an FTP or SFTP/SSH connection (the home folder when
	 * path is empty), folders and the files that fit the mask ("*" and "?"; all when empty), in the
	 * lines the parent reads: BEGIN LIST FILES, JETL_CURRENT_FOLDER: folder, one
	 * "JETL_FILE: key||isDirectory||name||size||modifiedMillis" a entry, END LIST FILES. A failure
	 * is the line "ConnectionListFiles - [Result] - exception", on standard error for an SFTP one
	 * (its text holds no "Exception", the word the parent looks for on standard output).
	 */
	public static void connectionListFiles(String strInput) {
		try {
			String[] arrInput = strInput.split("\\|\\|", -1);
			String strPath = arrInput.length > 1 ? arrInput[1] : "";
			int intConnectionId = arrInput.length > 2 && !arrInput[2].trim().equals("") ? Integer.parseInt(arrInput[2].trim()) : 0;
			DirFilter dirFilter = new DirFilter(arrInput.length > 3 && !arrInput[3].equals("") ? arrInput[3] : "*");
			String strCurrentFolder;
			LinkedHashMap<String, Object[]> mapFiles = new LinkedHashMap<String, Object[]>();
			if (intConnectionId == 0) {
				File dir = new File(strPath.equals("") ? getHomeDir() : strPath).getCanonicalFile();
				if (!dir.isDirectory()) {
					throw new Exception(new StringBuilder("Directory not found [").append(dir.getPath()).append("] !!!").toString());
				}
				strCurrentFolder = dir.getPath();
				for (File file : dir.listFiles()) {
					mapFiles.put(file.getName(), new Object[] { file.isDirectory(), file.length(), file.lastModified() });
				}
			} else {
				HashMap<String, String> mapConf = JiangUtilsV2.readConfProperties(getHomeDir() + JiangConstants.strServerConfFile);
				JiangUtils jUtils = new JiangUtils(mapConf, arrInput[0], true, getHomeDir());
				Object objConnection = jUtils.getConnectionNotDB(intConnectionId, mapConf, getHomeDir());
				if (objConnection instanceof FTPClient) {
					FTPClient ftp = (FTPClient) objConnection;
					try {
						if (!strPath.equals("") && !ftp.changeWorkingDirectory(strPath)) {
							throw new Exception(new StringBuilder("Directory not found [").append(strPath).append("] !!!").toString());
						}
						strCurrentFolder = ftp.printWorkingDirectory();
						for (FTPFile file : ftp.listFiles()) {
							if (!file.getName().equals(".") && !file.getName().equals("..")) {
								mapFiles.put(file.getName(), new Object[] { file.isDirectory(), file.getSize(), file.getTimestamp() == null ? 0L : file.getTimestamp().getTimeInMillis() });
							}
						}
						ftp.logout();
					} finally {
						ftp.disconnect();
					}
				} else {
					ArrayList<?> lstSessions = objConnection instanceof ArrayList ? (ArrayList<?>) objConnection : null;
					Session session = lstSessions != null ? (Session) lstSessions.get(0) : (Session) objConnection;
					try {
						ChannelSftp sftpChannel = (ChannelSftp) session.openChannel("sftp");
						sftpChannel.connect(60000);
						if (!strPath.equals("")) {
							sftpChannel.cd(strPath);
						}
						strCurrentFolder = sftpChannel.pwd();
						for (Object objEntry : sftpChannel.ls(".")) {
							ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) objEntry;
							if (!entry.getFilename().equals(".") && !entry.getFilename().equals("..")) {
								mapFiles.put(entry.getFilename(), new Object[] { entry.getAttrs().isDir(), entry.getAttrs().getSize(), entry.getAttrs().getMTime() * 1000L });
							}
						}
						sftpChannel.disconnect();
					} finally {
						session.disconnect();
						if (lstSessions != null) {
							((Session) lstSessions.get(1)).disconnect();
						}
					}
				}
			}
			StringBuilder sbOut = new StringBuilder("BEGIN LIST FILES\n");
			sbOut.append("JETL_CURRENT_FOLDER: ").append(strCurrentFolder).append("\n");
			for (String strName : mapFiles.keySet()) {
				Object[] arrAttr = mapFiles.get(strName);
				if ((boolean) arrAttr[0] || dirFilter.matches(strName)) {
					sbOut.append("JETL_FILE: ").append(strName).append("||").append(arrAttr[0]).append("||").append(strName).append("||").append(arrAttr[1]).append("||").append(arrAttr[2]).append("\n");
				}
			}
			sbOut.append("END LIST FILES");
			System.out.println(sbOut.toString());
		} catch (Throwable ex) {
			(ex instanceof SftpException ? System.err : System.out).println(new StringBuilder("ConnectionListFiles - [Result] - ").append(ex.toString()).toString());
		}
		System.out.flush();
	}

	/**
	 * Word connectionTest, argument "user||id||name||url||driverClass||user||password(encrypted)||type||initialSQL"
	 * (a "||JETL||" of the url sent as "@@JETL@@"): opens the connection once, an FTP or SSH
	 * connection as the jobs do, any other through its JDBC driver (running the initial SQL), and
	 * prints "ConnectionTest - [Result] - true" or the exception.
	 */
	public static void connectionTest(String strInput) {
		try {
			String[] arrInput = strInput.split("\\|\\|", -1);
			HashMap<String, String> mapConnectionTmp = new HashMap<String, String>();
			mapConnectionTmp.put("string-conexao", arrInput[3].replace("@@JETL@@", "||JETL||"));
			mapConnectionTmp.put("driver-class", arrInput[4]);
			mapConnectionTmp.put("usuario", arrInput[5]);
			mapConnectionTmp.put("senha", arrInput[6].equals("") ? "" : getEncryptDecrypt().decrypt(arrInput[6]));
			mapConnectionTmp.put("tipo-conexao", arrInput.length > 7 ? arrInput[7] : "");
			String strInitialSQL = arrInput.length > 8 ? arrInput[8] : "";
			String strType = mapConnectionTmp.get("tipo-conexao");
			if (strType.equals("FTP") || strType.equals("SFTP/SSH") || strType.equals("SSH WINDOWS")) {
				Object objConnection = new JiangUtils(new HashMap<String, String>(), arrInput[0], true, getHomeDir()).getConnectionNotDB(mapConnectionTmp);
				if (objConnection instanceof FTPClient) {
					((FTPClient) objConnection).logout();
					((FTPClient) objConnection).disconnect();
				} else {
					for (Object objSession : objConnection instanceof ArrayList ? (ArrayList<?>) objConnection : java.util.List.of(objConnection)) {
						((Session) objSession).disconnect();
					}
				}
			} else {
				if (!mapConnectionTmp.get("driver-class").equals("")) {
					Class.forName(mapConnectionTmp.get("driver-class"));
				}
				try (java.sql.Connection connection = DriverManager.getConnection(mapConnectionTmp.get("string-conexao"), mapConnectionTmp.get("usuario"), mapConnectionTmp.get("senha"))) {
					if (!strInitialSQL.trim().equals("")) {
						try (Statement stmt = connection.createStatement()) {
							stmt.execute(strInitialSQL);
						}
					}
				}
			}
			System.out.println("ConnectionTest - [Result] - true");
		} catch (Throwable ex) {
			System.out.println(new StringBuilder("ConnectionTest - [Result] - ").append(ex.toString()).toString());
		}
		System.out.flush();
	}
}
