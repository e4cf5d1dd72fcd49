package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangNode;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;

/**
 * Talks to the ETL server over a socket. Each request retries once after a
 * short pause when the first attempt fails.
 */
public class JiangETLMultiServerProtocol {

	Logger logger = new Logger();

	// Código para o servidor/cliente
	String strCommand = "";

	String strServerJobWorkflow = "localhost";
 

	
	
	public Object[][] getListaJobsSearchCache(String strUserName) {
	  return getListaJobsSearchCache(strUserName, strServerJobWorkflow, JiangETLMultiServer.mapConnection
              .get("cache-port"));
	}
	
	
	/**
	 * GET_LIST_JOBS_CONDITION
	 * 
	 */	
	public Object[][] getListaJobsSearchCache(String strNomeUsuario,
			String strServidor, String strPorta) {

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
			
			
		} catch (Exception e) {
			try{
				// Espera dois segundos e tenta novamente
				Thread.sleep(2000);
				clientSocket = new Socket(strServidor, Integer.parseInt(strPorta));

				PrintWriter out = new PrintWriter(clientSocket.getOutputStream(),
						true);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						clientSocket.getInputStream()));

				ObjectInputStream ois = new ObjectInputStream(clientSocket
						.getInputStream());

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
		
		return objListaJobs;

	}

	
	
	/**
	 * 
	 * RELOAD_JOB_SEARCH_CACHE
	 * 
	 */
	public String reloadJobSearchCache(String strNomeUsuario,
			String strServidor, String strPorta) {

		String theOutput = "";
		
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
			
			
		} catch (Exception e) {
			try{
				
				// Espera dois segundos e tenta novamente
				Thread.sleep(2000);
				
				clientSocket = new Socket(strServidor, Integer.parseInt(strPorta));

				PrintWriter out = new PrintWriter(clientSocket.getOutputStream(),
						true);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						clientSocket.getInputStream()));

				ObjectInputStream ois = new ObjectInputStream(clientSocket
						.getInputStream());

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

	
	public LinkedList<JiangNode> getMenuChild(String strParameters, String strServidor,
			String strPorta) {

		LinkedList<JiangNode> mapJiangNode = new LinkedList<JiangNode>();

		Socket clientSocket = null;

		String fromServer = "";
		String fromUser = "";

		String strMessage = "";
		try {

            clientSocket = new Socket();
            clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPorta)), 10000);

			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(),
					true);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					clientSocket.getInputStream()));

			ObjectInputStream ois = new ObjectInputStream(clientSocket
					.getInputStream());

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
		} catch (Exception e) {
			try{
				
				// Espera dois segundos e tenta novamente
				Thread.sleep(2000);

                clientSocket = new Socket();
                clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPorta)), 10000);

				PrintWriter out = new PrintWriter(clientSocket.getOutputStream(),
						true);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						clientSocket.getInputStream()));

				ObjectInputStream ois = new ObjectInputStream(clientSocket
						.getInputStream());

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
					fromUser = "RELOAD_MENU";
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
		return strCommand;
	}
}
