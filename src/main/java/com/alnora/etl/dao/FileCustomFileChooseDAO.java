/*
 * Fetches a directory listing from the core server over a socket and turns it into JSON for a file
 * chooser. getFileCustomChoosegetByConnectionJSON reads the directory, connection ID and file name
 * from the request map and calls getFileListFromConnection. It then maps the returned FILES
 * entries to FileCustomFileChoose records, placing a ROOT entry and "." and ".." entries first.
 * getFileListFromConnection runs a fixed handshake: a greeting line, the version, the command,
 * then one "||"-joined request. Each reply is deserialized only when its classes pass
 * isAcceptedClass and a java.lang/java.util input filter. The constructor sets the host and port
 * from the connection map.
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
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * DAO da tabela FileCustomFileChoose.
 * @param mapConnection Conexï¿½o
 * @param strUserName Nome do usuï¿½rio
 */
public class FileCustomFileChooseDAO {

	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger 					= new Logger();
	String strCommand;
	long startTime;    
	long endTime;
	long elapsed;
	String strMessage			= "";
	Connection connection;
	JiangUtils jUtils;
	/**
	 * Gson writes dates in this pattern with milliseconds and a zone offset, which is how
	 * modifiedDate appears in the returned JSON.
	 */
	Gson gson 					= new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	/**
	 * These defaults are replaced in the constructor. If the map lacks "porta", strPort becomes
	 * null, Integer.parseInt fails inside the socket method's try, and that method returns null.
	 */
	String strServidor			= "localhost";
	String strPort				= "4444";	
	int intBlnJobDetail = 0;
	
	/**
	 * Construtor. Seta a conexï¿½o.
	 * @param mapConnection Conexï¿½o
	 * @param strUserName Nome do usuï¿½rio
	 */	
	public FileCustomFileChooseDAO(HashMap<String, String> mapConnection, String strUserName) {

		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		// mapConnection must not be null, because this line and the next two call get on it.
		this.jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		this.strServidor 			= mapConnection.get("jetl-core-hostname");
		this.strPort 				= mapConnection.get("porta");
		
	}
	
	/**
	 * Retorna Do arquivo JSON
	 * @param mapJsonObj diretï¿½rio, conexï¿½o e arquivo a serem listados
	 * @return String JSON
	 */	
	public String getFileCustomChoosegetByConnectionJSON(LinkedHashMap mapJsonObj) {
		
		LinkedList<FileCustomFileChoose> lstFileCustomFileChoose = new LinkedList<FileCustomFileChoose> ();
		String strReturn				= "";
		HashMap<String, Object> mapFileConnectionDetail = null;
		
		// Missing or empty request values fall back to "", 0 and "". A non-numeric connectionID
		// makes Integer.parseInt throw out of this method.
		String strPath  			= mapJsonObj.get("actualDirectory") != null && !mapJsonObj.get("actualDirectory").toString().equals("") ? mapJsonObj.get("actualDirectory").toString() : "";
		int intConnectionID			= mapJsonObj.get("connectionID") != null    && !mapJsonObj.get("connectionID").toString().equals("")    ? Integer.parseInt(mapJsonObj.get("connectionID").toString()) : 0;
		String strFilename			= mapJsonObj.get("actualFile") != null      && !mapJsonObj.get("actualFile").toString().equals("")      ? mapJsonObj.get("actualFile").toString() : "";
		
		//1. Vai no servidor de core, e jï¿½ retorna a lista de arquivos
		Object fileList = this.getFileListFromConnection(strPath, intConnectionID, strFilename);
		
		//2. Verifica qual ï¿½ o tipo de retorno
		if (fileList instanceof String) {
			
			// A String reply is a server message rather than a listing. Its prefix is stripped and
			// the text is returned as a JSON string instead of an array; any leading space after
			// the prefix is kept.
			String strMessage = fileList.toString().replace("ConnectionListFiles - [Result] -", "");
			strReturn = gson.toJson(strMessage);
			
			return strReturn;
			
		}
		
		// fileList is null when the socket step failed, the version or command was not accepted,
		// or the server sent null.
		if (fileList == null) {
			strReturn = gson.toJson(JiangUtilsV2.messageFormat("12.16"));
			return strReturn;
		}
		
		// Any reply that is neither a String nor null is expected to be a HashMap with FILES and
		// CURRENT_FOLDER.
		mapFileConnectionDetail 		= (HashMap<String, Object>) fileList;

		//3. Ajusta o Map
		HashMap<String, HashMap<String, Object>> files = (HashMap<String, HashMap<String,Object>>) mapFileConnectionDetail.get("FILES");
		
		strPath = (String) mapFileConnectionDetail.get("CURRENT_FOLDER");
		// The separator is picked from the path itself. Example: "home//" gets no added slash,
		// becomes "/home//", and the double-slash rule trims it to "/home/". "C:\data" only gains
		// a trailing backslash, because the leading rule applies to "/" alone.
		String fileSeparator = strPath.indexOf("\\") > -1 ? "\\" : "/";
		
		if (!strPath.endsWith(fileSeparator))   strPath	+= fileSeparator;
		if (!strPath.startsWith(fileSeparator) && fileSeparator.equals("/")) strPath	= fileSeparator + strPath;
		if (strPath.endsWith(fileSeparator + fileSeparator))   strPath	= strPath.substring(0, strPath.length() - 1 );
		
		// These three fixed entries always come before the real files, with ROOT carrying the
		// normalized current folder.
		FileCustomFileChoose fileCustomFileChoose = new FileCustomFileChoose();
		fileCustomFileChoose.setFileType("ROOT");
		fileCustomFileChoose.setFileSize("");
		fileCustomFileChoose.setFileName(strPath);
		lstFileCustomFileChoose.add(fileCustomFileChoose);
		
		fileCustomFileChoose = new FileCustomFileChoose();
		fileCustomFileChoose.setFileType("DIRECTORY");
		fileCustomFileChoose.setFileSize("");
		fileCustomFileChoose.setFileName(".");
		lstFileCustomFileChoose.add(fileCustomFileChoose);

		fileCustomFileChoose = new FileCustomFileChoose();
		fileCustomFileChoose.setFileType("DIRECTORY");
		fileCustomFileChoose.setFileSize("");
		fileCustomFileChoose.setFileName("..");
		lstFileCustomFileChoose.add(fileCustomFileChoose);
		
		// Entries are emitted in the map's iteration order. No sorting happens here.
		for (String tmpFile : files.keySet()) {
			
			HashMap<String, Object> lsEntryTmp = files.get(tmpFile);
			String strFileNameTmp = (String) lsEntryTmp.get("FILENAME");
			
            String detectedCharset;
			try {
				// When the name is detected as ISO-8859-1, its Latin-1 bytes are decoded again as
				// UTF-8. This turns a name like "Ã©" (bytes C3 A9) into "é". On any error the name
				// is kept unchanged and only logged.
				detectedCharset = JiangConstants.charset(strFileNameTmp, new String[]{"ISO-8859-1", "UTF-8"});
	            if (detectedCharset != null && detectedCharset.equals("ISO-8859-1")){
		            byte[] latin1Bytes = strFileNameTmp.getBytes("ISO-8859-1");
		            strFileNameTmp = new String(latin1Bytes, "UTF-8");
	            }
			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
			}
			
			fileCustomFileChoose = new FileCustomFileChoose();
			// DIRECTORY must be a Boolean, and MODIFIED_DATE and SIZE must be Longs, or the
			// unboxing casts throw.
			if ((boolean) lsEntryTmp.get("DIRECTORY")) {
				
				fileCustomFileChoose.setFileType("DIRECTORY");
				fileCustomFileChoose.setFileSize("");
				String strFolderName = strFileNameTmp;
				// A trailing separator is dropped, so "logs/" is listed as "logs".
				if (strFolderName.endsWith("/") || strFolderName.endsWith("\\"))
					strFolderName = strFolderName.substring(0, strFolderName.length() - 1);
				fileCustomFileChoose.setFileName(strFolderName);
				fileCustomFileChoose.setModifiedDate(new Timestamp((long) lsEntryTmp.get("MODIFIED_DATE")));
				
			} else {
				
				fileCustomFileChoose.setFileType("FILE");
				// The formatted size ends with a space.
				fileCustomFileChoose.setFileSize(JiangUtils.humanReadableByteCount((long) lsEntryTmp.get("SIZE"), false) + " ");
				fileCustomFileChoose.setFileName(strFileNameTmp);
				fileCustomFileChoose.setModifiedDate(new Timestamp((long) lsEntryTmp.get("MODIFIED_DATE")));
				
			}
			
			lstFileCustomFileChoose.add(fileCustomFileChoose);
			
		}		
		
		strReturn = gson.toJson(lstFileCustomFileChoose);
		
		return strReturn;
		
	}	
	
	/**
	 * Inicio - Mï¿½todo que vai para o servidor de core e pega a lista de arquivos de uma conexï¿½o
	 * 1. Conexï¿½o
	 * 2. Path
	 * 3. Filename
	 */	
	public Object getFileListFromConnection(String strPath, int intConnectionID, String strFileName) {
				
		String fromServer		= "";
		String fromUser			= "";
		Socket clientSocket 	= null;
		PrintWriter out 		= null;
		BufferedReader in 		= null;
		ObjectInputStream ois 	= null;
		String strMessage		= "";
		Object fileList			= null;
		
		try {
		
			//1. Inicializa socket com o servidor e streams para transferï¿½ncia
			clientSocket 	= new Socket(strServidor, Integer.parseInt(strPort));
			// Autoflush makes each println reach the server at once, which the request/reply steps
			// depend on.
			out 			= new PrintWriter(clientSocket.getOutputStream(), true);
			in 				= new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// The ObjectInputStream constructor reads the serialization header immediately, so it
			// blocks until the server has sent that header. The greeting is read as a text line,
			// and later replies are read as objects.
			ois 			= new ObjectInputStream(clientSocket.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Classes are rejected before loading unless isAcceptedClass passes. The
					// filter on the next line adds a second check allowing only java.lang and
					// java.util ("!*" rejects the rest).
					if (!isAcceptedClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in response");
					}
					return super.resolveClass(desc);
				}
			};
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*"));
			
			//2. Inicia conexï¿½o funcional
			fromServer = in.readLine();
			
			//3. Verificaï¿½ï¿½o da versï¿½o
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			// The server may answer "VERSAO_OK" alone or as the first "||" field. For example,
			// "VERSAO_OK||x" splits to ["VERSAO_OK", "x"].
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));			
			out.println(fromUser);
			// A reply that is not a String throws ClassCastException, which falls into the generic
			// catch and yields null.
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				
				//3. Comando. GET_LIST_FILES_FROM_CONNECTION.
				fromUser = "GET_LIST_FILES_FROM_CONNECTION";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));			
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				
				//4. Aceito. Aï¿½ manda os dados
				if (fromServer.equals("COMANDO_ACEITO")) {
					
					//5. User, array con bytes, metadados. Fica do jeito que tem que ser, as engines que se entendam por trï¿½s.
					
					fromUser = strUserName + "||" + strPath + "||" + intConnectionID + "||" + strFileName ;
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));			
					out.println(fromUser);//Envia todos concatenados, servidor vai quebrar o String em pedaï¿½os. Eu sï¿½ mando o comando para ele reconhecer no IF e o sistema que se vire para retornar.
					// The reply may be a String message, a HashMap listing or null; the caller
					// tells these apart.
					fileList = ois.readObject();
					if (fileList != null) logger.info(JiangUtilsV2.messageFormat("12.18", fileList.getClass().getName()));
					
				}
				
			}

			// These streams are closed only on the success path. The socket is closed in finally
			// in every case.
			ois.close();
			out.close();
			in.close();
			// Only this marker suppresses the failure log below.
			strMessage = "GET_LIST_FILES_FROM_CONNECTION_OK";
			
		} catch (UnknownHostException e) {
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
		} catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
		} catch (Exception e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
		} finally {
			try {
				if (clientSocket != null) clientSocket.close();
			} catch (IOException e) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", e.toString());
				logger.error(strMessage);
			}
		}
		
		if (!strMessage.equals("GET_LIST_FILES_FROM_CONNECTION_OK")) {
			logger.error(JiangUtilsV2.messageFormat("12.16"));
		}

		return fileList;

	}
	
	/**
	 * Classes aceitas na resposta do servidor de core (java.lang e java.util, inclusive arrays).
	 */
	private static boolean isAcceptedClass(String strClassName) {
		// Leading "[" markers are stripped. A one-character remainder is a primitive array such as
		// "[I" and is accepted. "[Ljava.lang.String;" is unwrapped to "java.lang.String" before
		// the package check.
		String strBase = strClassName;
		boolean blnArray = false;
		while (strBase.startsWith("[")) {
			strBase = strBase.substring(1);
			blnArray = true;
		}
		if (blnArray) {
			if (strBase.length() == 1) return true;
			if (strBase.startsWith("L") && strBase.endsWith(";")) strBase = strBase.substring(1, strBase.length() - 1);
		}
		return strBase.startsWith("java.lang.") || strBase.startsWith("java.util.");
	}
	
}
