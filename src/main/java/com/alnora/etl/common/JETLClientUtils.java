package com.alnora.etl.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

/**
 * Client of another JETL server's socket protocol (its port, 4444 by default), as the deploy job
 * and the object upload use it: it logs in with BUSCAR_STRING_CONEXAO, which answers with that
 * server's metadata connection, and asks it to reload its menu after objects were copied.
 */
public class JETLClientUtils {

	Logger logger;
	String strUser;
	String strPassword;
	String strServer;
	String strPort;
	String strAuthenticationType;
	HashMap<String, String> mapConnectionParameter = new HashMap<String, String>();

	/**
	 * strPassword is the password as JETL keeps it (encrypted), which is how the server compares it.
	 */
	public JETLClientUtils(Logger logger, String strUser, String strPassword, String strServer, String strPort, String strAuthenticationType) {
		this.logger = logger;
		this.strUser = strUser;
		this.strPassword = strPassword;
		this.strServer = strServer;
		this.strPort = strPort;
		this.strAuthenticationType = strAuthenticationType;
	}

	/**
	 * Logs in and keeps the server's answer for getConnectionParameter: the keys nome,
	 * string-conexao, driver-class, usuario, senha (plain), usuario-os, senha-os, tipo-conexao-os,
	 * homedir-os, servidor-os, login and profile; or "message" with the refusal or the error.
	 */
	public void getJETLServerConnection() {
		mapConnectionParameter = new HashMap<String, String>();
		try {
			String strReply = sendCommand("BUSCAR_STRING_CONEXAO", launcherJETL.getEncryptDecrypt().encrypt(strUser + "||" + strPassword + "||" + strAuthenticationType));
			if (strReply == null || strReply.equals("LOGIN_NOT_FOUND") || strReply.equals("LOGIN_FOUND_INVALID_PASSWORD") || strReply.equals("LOGIN_INACTIVE")
					|| strReply.equals("AUTHENTICATION_TYPE_INVALID") || strReply.startsWith("Erro - ") || strReply.startsWith("VERSAO_INVALIDA") || strReply.equals("COMANDO_INVALIDO")) {
				mapConnectionParameter.put("message", "JETL Server " + strServer + ":" + strPort + " - " + strReply);
				logger.error("[JETLClientUtils][getJETLServerConnection] " + mapConnectionParameter.get("message"));
				return;
			}
			String[] arrReply = launcherJETL.getEncryptDecrypt().decrypt(strReply).split("\\|\\|", -1);
			String[] arrKeys = {"nome", "string-conexao", "driver-class", "usuario", "senha", "usuario-os", "senha-os", "tipo-conexao-os", "homedir-os", "servidor-os", "days-to-expire", "login", "profile"};
			for (int i = 0; i < arrKeys.length && i < arrReply.length; i++) {
				mapConnectionParameter.put(arrKeys[i], arrReply[i]);
			}
			mapConnectionParameter.put("senha", launcherJETL.getEncryptDecrypt().decrypt(mapConnectionParameter.get("senha")));
			if (mapConnectionParameter.get("senha-os") != null && !mapConnectionParameter.get("senha-os").equals("")) {
				mapConnectionParameter.put("senha-os", launcherJETL.getEncryptDecrypt().decrypt(mapConnectionParameter.get("senha-os")));
			}
			mapConnectionParameter.put("message", "");
			logger.info("[JETLClientUtils][getJETLServerConnection] Connected to JETL Server " + strServer + ":" + strPort + " - " + mapConnectionParameter.get("nome"));
		} catch (Exception ex) {
			mapConnectionParameter.put("message", "JETL Server " + strServer + ":" + strPort + " - " + ex.toString());
			logger.error("[JETLClientUtils][getJETLServerConnection] " + mapConnectionParameter.get("message"));
		}
	}

	public HashMap<String, String> getConnectionParameter() {
		return mapConnectionParameter;
	}

	/**
	 * Asks the server to rebuild its menu cache (RELOAD_MENU), as the DAOs do after a save.
	 */
	public void reloadMenu(String strUserName) throws Exception {
		String strReply = sendCommand("RELOAD_MENU", strUserName + "||N");
		logger.info("[JETLClientUtils][reloadMenu] " + strReply);
		if (strReply == null || !strReply.equals("RELOAD_MENU_OK")) {
			throw new Exception("Reload menu on JETL Server " + strServer + ":" + strPort + " - " + strReply);
		}
	}

	/**
	 * One session: greeting, version, command, argument line; returns the reply to the argument.
	 */
	private String sendCommand(String strCommand, String strArgument) throws Exception {
		try (Socket clientSocket = new Socket()) {
			clientSocket.connect(new InetSocketAddress(strServer, Integer.parseInt(strPort)), 10000);
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!String.class.getName().equals(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class in server reply");
					return super.resolveClass(desc);
				}
			};
			in.readLine();
			out.println(JiangConstants.strVersion);
			String strReply = (String) ois.readObject();
			if (strReply == null || !strReply.split("\\|\\|")[0].equals("VERSAO_OK")) {
				return strReply;
			}
			out.println(strCommand);
			strReply = (String) ois.readObject();
			if (!"COMANDO_ACEITO".equals(strReply)) {
				return strReply;
			}
			out.println(strArgument);
			return (String) ois.readObject();
		}
	}
}
