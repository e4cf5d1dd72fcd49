package com.alnora.etl.server.common;

import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Client for a cache server that reads commands as text lines and answers each one with a
 * serialized String. Every call opens a new socket, sends the client version, then a command name,
 * then that command's payload.
 */
public class JiangETLMultiServerProtocol {

	Logger logger = new Logger();
	String strServerJobWorkflow = "localhost"; 
	
	public boolean reloadJobScheduleJobWorkflowFull(String strUserName){
		
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
	 
        Socket clientSocket = null;  
        try {

            clientSocket = new Socket(strServerJobWorkflow, Integer.parseInt(JiangETLMultiServer.mapConnection.get("cache-port")));
            // Autoflush sends each println at once. Without it the next readObject would wait on a
            // reply to a line still in the buffer.
            PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            ObjectInputStream ois = openStringInput(clientSocket.getInputStream());
            // The greeting line is read only to consume it; its text is overwritten below.
            fromServer = in.readLine();
            logger.info(JiangUtilsV2.messageFormat("12.1"));
                                                
            fromUser = JiangConstants.strVersion;
            logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
            out.println(fromUser);
                        
            fromServer = (String) ois.readObject(); 
            logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));

			// The version reply is accepted either alone ("VERSAO_OK") or followed by extra fields
			// joined with "||". The pipes are escaped because split takes a regular expression.
			if ( fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK") )){
				fromUser = "RELOAD_JOB_CADEIA_JOBS_FULL";		
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				
				fromServer = (String) ois.readObject(); 
	            logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
	            
	            // A null reply here throws NullPointerException, which ends in the generic catch
	            // with message 12.11.
	            if (fromServer.equals("COMANDO_ACEITO")) {
		            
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
	        
	        // The outcome is the last reply received. If the version or command was refused, this
	        // is the refusal text.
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
	    		   // A failed close overwrites the outcome, so even a completed reload then
	    		   // returns false.
	    		   strMessage = JiangUtilsV2.messageFormat("1.32",ex.toString());
	    		   logger.error(strMessage);
	    	   }
	    }
		
		// Success requires exactly this reply. Anything else, including an error message set in a
		// catch block, returns false.
		if (!strMessage.equals("RELOAD_JOB_CADEIA_JOBS_OK")){
			logger.error(strMessage);
			return false;
		}
		
		return true;
	}
	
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
		            
					// Payload is name, user and id joined by "||", e.g. "jobA||user1||42".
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
		
		// Returns true only on exactly DELETAR_JOB_CADEIA_JOBS_OK.
		if (!strMessage.equals("DELETAR_JOB_CADEIA_JOBS_OK")){
			logger.error("Error - " + strMessage);
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			return false;
		}
		
		return true;
	}
	
	public String reloadMenu(String strUserName, boolean blnBackground){
		
		// Targets the local host on the configured cache-port. A missing port fails in parseInt
		// inside the try and is handled like a connection error.
		return reloadMenu(strUserName, blnBackground, strServerJobWorkflow, JiangETLMultiServer.mapConnection.get("cache-port"));
	}
	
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

					// Background flag is sent as S or N, e.g. "user1||S".
					fromUser2 = strNomeUsuario+"||"+(blnBackground?"S":"N");
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser2));
					out2.println(fromUser2);

					// No final reply is read. Success means only that the payload was sent after
					// COMANDO_ACEITO, and the caller receives an empty string otherwise.
					theOutput = "RELOAD_MENU_OK";
				}
			}

			ois2.close();
			out2.close();
			in2.close();

			strMessage2 = fromServer2;

		} catch (Exception e) {
			// One retry after two seconds repeats the whole handshake. If the first attempt failed
			// after theOutput was set, that value is kept.
			try {
				//Tenta restabelecer a conexão caso haja algum problema
				Thread.sleep(2000);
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

		// Only FILE_NOT_FOUND is logged here; it does not change the returned value.
		if (strMessage2.equals("FILE_NOT_FOUND")){ //Error
			logger.error("Error - " + strMessage2);
			logger.error(JiangUtilsV2.messageFormat("12.13"));		
		}
		
		return theOutput;
	}
	
	public String reloadJobSearchCache(String strUserName){
		return reloadJobSearchCache(strUserName, strServerJobWorkflow, JiangETLMultiServer.mapConnection.get("cache-port"));
	}
	
	/**
	 * The ObjectInputStream constructor reads the serialization header, so it blocks until the
	 * server has written it. Any class descriptor other than String is rejected with
	 * InvalidClassException, which callers catch as an IOException.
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
	
}
