package com.alnora.etl.common;

import com.alnora.etl.security.EncryptDecryptStringWithAES;

import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.ResourceBundle;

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
}
