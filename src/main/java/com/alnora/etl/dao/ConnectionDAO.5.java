package com.alnora.etl.dao;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;

public class ConnectionDAO {
	
	String strUserName = "JETL";
	Logger logger = new Logger();
	Connection connection;
	String strServidor = "localhost";
	String strPort = "4444";

	/**
	 * Asks the JETL server to reload the menu for the given user.
	 * Returns true only when the server answers RELOAD_MENU_OK.
	 */
	public boolean reloadMenu(String strUserName) {

		String strMessage = "";
		String fromServer = "";
		String fromUser = "";
		String sIP = strServidor;
		Socket clientSocket = null;
		
		try {
	        
	        clientSocket = new Socket(sIP,Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
		
			fromServer = (String)ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
					
			if (fromServer != null 
					&& (fromServer.equals("VERSAO_OK") 
							|| fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))){
				
				fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				
				fromServer = (String)ois.readObject();				
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				
				if (fromServer.equals("COMANDO_ACEITO")){
					
					fromUser = strUserName+"||"+"N";
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					fromServer = (String)ois.readObject(); 
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
			}
	        			
			ois.close();
			out.close();
			in.close();
			
			strMessage = fromServer;
			
		} catch (UnknownHostException e) {
			strMessage = JiangUtilsV2.messageFormat("12.8", sIP);
			logger.error(strMessage);
		} catch (IOException e){
			strMessage = JiangUtilsV2.messageFormat("12.11", sIP);
			logger.error(strMessage);
		} catch (Exception e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", sIP);
			logger.error(strMessage);
		} finally {
			try {
				if (clientSocket != null){
					clientSocket.close();
				}
			} catch (IOException e){
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", e.toString());
				logger.error(strMessage);
			}
		}
		
		if (!strMessage.equals("RELOAD_MENU_OK")) {
			return false;
		} 
		return true;
	}

	public Connection connectionTest(LinkedHashMap<?, ?> mapJsonObj){
		
		connection = new Connection();
		String strMessage = "";
		String fromServer = "";
		String fromUser = "";
		String sIP = strServidor;
		Socket clientSocket = null;
		Object objResul = null;
		
		try {
			
			logger.info("Servidor: "+sIP+"["+strPort+"]");
	        
	        clientSocket = new Socket(sIP,Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
		
			fromServer = (String)ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
					
			if (fromServer != null 
					&& (fromServer.equals("VERSAO_OK") 
							|| fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))){
				fromUser = "CONNECTION_TEST_STRING";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				
				fromServer = (String)ois.readObject();				
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				
				if (fromServer.equals("COMANDO_ACEITO")){
					fromUser = this.strUserName+"||"
							+(mapJsonObj.get("id")!=null?mapJsonObj.get("id").toString():"")+"||"
							+(mapJsonObj.get("nome")!=null?mapJsonObj.get("nome").toString():"")+"||" 
							+(mapJsonObj.get("string-conexao")!=null?mapJsonObj.get("string-conexao").toString().replace("||JETL||", "@@JETL@@"):"")+"||"
							+(mapJsonObj.get("driver-class")!=null?mapJsonObj.get("driver-class").toString():"")+"||" 
							+(mapJsonObj.get("usuario")!=null?mapJsonObj.get("usuario").toString():"")+"||" 
							+(mapJsonObj.get("connectionPasswordChanged") != null && mapJsonObj.get("connectionPasswordChanged").toString().equals("true")?
									launcherJETL.getEncryptDecrypt().encrypt((mapJsonObj.get("senha")!=null?mapJsonObj.get("senha").toString():"")):(mapJsonObj.get("senha")!=null?mapJsonObj.get("senha").toString():""))+"||" 
							+(mapJsonObj.get("tipo-conexao")!=null?mapJsonObj.get("tipo-conexao").toString():"")+"||" 
							+(mapJsonObj.get("initial-sql")!=null?mapJsonObj.get("initial-sql").toString():"");
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					objResul = ois.readObject();
					if (objResul != null) logger.info(JiangUtilsV2.messageFormat("12.18", ois.getClass().getName()));
				}
			}
	        			
			ois.close();
			out.close();
			in.close();
			
			if (objResul != null
					&& !objResul.toString().startsWith("java.lang.Exception:")
					&& objResul.toString().indexOf("Erro") == -1){ 
				strMessage = objResul.toString();
			} else if (objResul instanceof Exception){
				strMessage = ((Exception)objResul).getMessage();
			} else {
				strMessage = objResul.toString();
			}
			
		} catch (UnknownHostException e) {
			strMessage = e.toString();
			logger.error(strMessage);
		} catch (IOException e){
			strMessage = e.toString();
			logger.error(strMessage);
		} catch (Exception e) {
			strMessage = e.toString();
			logger.error(strMessage);
		} finally {
			try {
				if (clientSocket != null){
					clientSocket.close();
				}
			} catch (IOException e){
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", e.toString());
				logger.error(strMessage);
			}
		}
		
		connection.setMessage(strMessage);
		return connection;
	}
}
