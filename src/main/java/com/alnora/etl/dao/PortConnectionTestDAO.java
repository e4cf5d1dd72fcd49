/*
 * Asks the remote core server to test a connection to another server and port, instead of testing
 * from this process. connectionTest opens a socket to the host and port taken from the connection
 * map and sends its version. If the server accepts it, the method sends the PORT_CONNECTION_TEST
 * command, then the user, target server and port, and reads back one result object. Requests go
 * out as text lines and replies come back as serialized objects. Nothing is written to a database:
 * the outcome becomes a message string on a new PortConnectionTest, which the field also holds
 * until the next call.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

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

public class PortConnectionTestDAO {
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	String strMessage = "";
	PortConnectionTest portConnectionTest;
	JiangUtils jUtils;
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();


	public PortConnectionTestDAO (HashMap<String, String> mapConnection, String strUserName) {

		this.mapConnection = mapConnection;
		this.strUserName = strUserName;

		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);		
		// Field initializers run before this constructor body, so these map values replace the
		// "localhost" and "4444" defaults. An absent key gives null, which makes the later
		// parseInt throw, and the call then reports that exception as its message.
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
	}


	// ==========
	// POST
	// ==========

	// ============================================================================
	// Cria - NÃO INSERE NADA NO BANCO DE DADOS
	// ============================================================================
	public PortConnectionTest connectionTest(LinkedHashMap<?, ?> mapJsonObj) {
		portConnectionTest = new PortConnectionTest();
		Socket clientSocket = null;		
		String fromServer = "";
		String fromUser = "";
		// This local shadows the field of the same name, so no call changes the instance's
		// strMessage.
		String strMessage = "";
		Object objResult = null;

		try {
			// environment server
			logger.info("Servidor: " + strServidor + "[" + strPort + "]");
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));

			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			// The filter allows deserializing only classes in java.* packages and rejects every
			// other class.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;!*"));

			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));

			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser)); // Versão
			out.println(fromUser); // envia versão

			fromServer = (String)ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer)); // VERSAO_OK

			// Se versão OK, envia tipo de comando/opção
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "PORT_CONNECTION_TEST";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser)); // PORT_CONNECTION_TEST
				out.println(fromUser); // envia tipo de comando

				fromServer = (String)ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer)); // COMANDO_ACEITO

				if (fromServer.equals("COMANDO_ACEITO")) {
					// This builds user||server||port from the request map, with empty text for
					// absent keys. For example, user "etl" with only serverName "db01" sends
					// "etl||db01||".
					fromUser = strUserName + "||" +  (mapJsonObj.get("serverName") != null ? mapJsonObj.get("serverName").toString() : "") + "||" + (mapJsonObj.get("port") != null ? mapJsonObj.get("port").toString() : "");

					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser)); // server||port
					out.println(fromUser); // envia servidor_recurso||port

					// Resultado da execução
					objResult = ois.readObject();
					if (objResult != null) {
						logger.info(JiangUtilsV2.messageFormat("12.18", objResult.getClass().getName()));
					}
				}
			}
			ois.close();
			out.close();
			in.close();
			// A result counts as success when its text neither starts with "java.lang.Exception:"
			// nor contains "Erro". Otherwise an Exception result contributes getMessage(), any
			// other result its toString(), and no result the server's last reply (its refusal).
			if (objResult != null && !objResult.toString().startsWith("java.lang.Exception:") && objResult.toString().indexOf("Erro") == -1) { // Se não teve erro na montagem do recurso, então conecta servidor
				strMessage = objResult.toString();
			} else {
				if (objResult instanceof Exception) {
					strMessage = ((Exception)objResult).getMessage();
				} else {
					strMessage = objResult != null ? objResult.toString() : String.valueOf(fromServer);
				}
			}
		} catch (UnknownHostException e) {
			strMessage = e.toString();
			logger.error(strMessage);
		} 
		catch (IOException e) {
			strMessage = e.toString();
			logger.error(strMessage);
		} 
		catch (Exception e) {
			strMessage = e.toString();
			logger.error(strMessage);					
		} 
		finally {
			try {
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException e) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				// A failure while closing the socket replaces whatever message the test had
				// produced.
				strMessage = (JiangUtilsV2.messageFormat("1.32", e.toString()));
				logger.error(strMessage);
			}
		}
		// Each caught failure also reaches this line, so the caller gets a message instead of an
		// exception.
		portConnectionTest.setMessage(strMessage);
		return portConnectionTest;
	}

	// ========================================================================================
	// VARIAVEIS GLOBAIS
	// ========================================================================================
	String strServidor = "localhost";
	String strPort = "4444";

	int maxRecords = 100;

}
