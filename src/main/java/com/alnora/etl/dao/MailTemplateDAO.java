/*
 * Reads and writes mail template rows through JDBC, copies a row's prior state into a history
 * table before it changes, and returns results as JSON built by Gson. Both save overloads and
 * delete go through the shared mailTemplate field, and saveHistory reads its ID from that field,
 * so the field must be set before saveHistory runs. After a committed write, reloadMenu opens a
 * socket to the core server and runs a short handshake asking it to reload the menu for the
 * current user. The query methods each open their own connection, map joined user names into
 * MailTemplate objects, and on error log and return whatever list they had built.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class MailTemplateDAO {
	
	/**
	 * Connection settings. Besides the JDBC setup passed to JiangUtils, the keys "homeDir",
	 * "jetl-core-hostname" and "porta" are read from it.
	 */
	HashMap<String,String> mapConnection = null;
	
	String strUserName = "JETL";
	String strHomeDir = "";
	
	Logger logger = new Logger();
	/**
	 * The timing fields and strCommand are shared by every method, so saveHistory overwrites
	 * values that save or delete set before calling it.
	 */
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * The template currently being written. save and delete set it before calling saveHistory,
	 * which takes its MAIL_TEMPLATE_ID from here.
	 */
	MailTemplate mailTemplate;
	
	JiangUtils jUtils;	
	
	String strMessage = "";
	
	/**
	 * Dates go out in ISO-8601 form with milliseconds and a zone offset, for example
	 * 2000-01-01T12:00:00.000Z for a UTC value.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	/**
	 * These socket defaults are always replaced in the constructor by values from mapConnection,
	 * even when those values are null.
	 */
	String strServidor = "localhost";
	// Define a porta que será utilizada pelo servidor (deve ser a mesma utilizada pelo servidor)
	String strPort = "4444";
	
	int intBlnJobDetail = 0;
	
	/**
	 * Row cap applied only by getByFilterJSON; getAllJSON returns every row.
	 */
	int maxRecords = 100;
	
	public MailTemplateDAO(HashMap<String,String> mapConnection, String strUserName){
		
		this.mapConnection = mapConnection;
		
		this.strUserName = strUserName;
		
		// The JiangUtils instance is kept only to hand out a new JDBC connection for each public
		// method.
		jUtils = new JiangUtils(mapConnection,strUserName,true,mapConnection.get("homeDir"),false);		
		
		strServidor = mapConnection.get("jetl-core-hostname");
		// If "porta" is missing, strPort is null and Integer.parseInt in reloadMenu throws, which
		// reloadMenu catches and turns into a false result.
		strPort = mapConnection.get("porta");
		
	}	
	
	/**
	 * Inserts when the ID is 0 and otherwise archives the row to history and then updates it, all
	 * in one transaction committed once. On any exception the error text is stored in the
	 * template's message and the same object is returned, so callers must check the message rather
	 * than expect an exception.
	 */
	public MailTemplate save(MailTemplate _mailTemplate){
		
		mailTemplate = _mailTemplate;
		
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)){	
				
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			
			PreparedStatement pstmt;
			
			// ID 0 means the template is new. Any other value is treated as an existing row, even
			// when no row with that ID exists; the update then matches nothing.
			if(mailTemplate.getMailTemplateID()==0){
				strCommand = "INSERT INTO JETL_T_MAIL_TEMPLATE (SHDESC, DESCRIPTION, HTML_CONTENT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ( ?, ?, ?, ?, ?, ?, ?)";	
				logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
				
				connSQL.setAutoCommit(false);
				
				startTime = System.currentTimeMillis(); 
				
				// The column-name array asks the driver to return the database-generated
				// MAIL_TEMPLATE_ID, which is read back below.
				pstmt = connSQL.prepareStatement(strCommand,new String[] { "MAIL_TEMPLATE_ID" });	
				pstmt.setString(1, mailTemplate.getShdesc());
				pstmt.setString(2, mailTemplate.getDescription());
				pstmt.setString(3, mailTemplate.getHtmlContent());
				pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(5, strUserName);	
				pstmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(7, strUserName);
				
				pstmt.execute();
				
				ResultSet rs = pstmt.getGeneratedKeys();
				rs.next();
				// The generated key is written back into the template, so the caller sees the new
				// ID in the returned object.
				mailTemplate.setMailTemplateID(rs.getInt(1));
				
				rs.close();
				rs = null;
				
				
			}else{
				connSQL.setAutoCommit(false);
				// The history row is written on the same connection before the UPDATE, so it
				// captures the old values and is committed or lost together with the change.
				saveHistory(connSQL);
				strCommand = "UPDATE JETL_T_MAIL_TEMPLATE SET SHDESC = ?, DESCRIPTION = ?, HTML_CONTENT = ?, MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE MAIL_TEMPLATE_ID = ?";	
				logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
				
				connSQL.setAutoCommit(false);
				
				// The timer restarts here so that the time logged below does not include
				// saveHistory. It does include the commit and the reloadMenu call.
				startTime = System.currentTimeMillis(); 
				
				pstmt = connSQL.prepareStatement(strCommand);	
				pstmt.setString(1, mailTemplate.getShdesc());
				pstmt.setString(2, mailTemplate.getDescription());
				pstmt.setString(3, mailTemplate.getHtmlContent());
				pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(5, strUserName);	
				pstmt.setInt(6, mailTemplate.getMailTemplateID());
				
				pstmt.execute();				
				
			}
					         
			connSQL.commit();
			
			// The menu reload runs only after the commit. Its boolean result is ignored, so a
			// failed reload does not put a message on the template.
			reloadMenu(strUserName);
			
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			
						         
			pstmt.close();			
			connSQL.close();	
			
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
			
		}catch (Exception ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			mailTemplate.setMessage(ex.toString());
			
		}	
		
		return mailTemplate;
		
	}
	
	public void saveHistory(java.sql.Connection connSQL) throws Exception {
		// INSERT…SELECT copies the current main-table row, keeping its created values but stamping
		// MODIFIED_DATE and MODIFIED_BY with now and strUserName. If no row has the ID, zero rows
		// are inserted and no error is raised.
		strCommand = "INSERT INTO JETL_H_MAIL_TEMPLATE (MAIL_TEMPLATE_ID, SHDESC, DESCRIPTION, HTML_CONTENT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) " + 
				 "SELECT MAIL_TEMPLATE_ID, SHDESC, DESCRIPTION, HTML_CONTENT, CREATED_DATE, CREATED_BY, ?, ? " +
				 "FROM JETL_T_MAIL_TEMPLATE WHERE MAIL_TEMPLATE_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
		
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);	
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		// Precondition: the mailTemplate field must already hold the target ID. Both save and
		// delete set it before calling this method.
		pstmt.setInt(3, mailTemplate.getMailTemplateID());
		
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));	

		pstmt.close();
		
	}
	
	/**
	 * Lists every template ordered by short description, with no row cap. On a query error the
	 * error is logged and the list built so far is serialized, which is "[]" if nothing was read.
	 */
	public String getAllJSON(){				
		
		LinkedList<MailTemplate> lstMailTemplate = new LinkedList<MailTemplate>();
				
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)){ 
			
			connSQL.setAutoCommit(false);
		  	Statement stmt = connSQL.createStatement();				
		  	
			// Left joins keep templates whose users or lock entries are missing. FLG_LOCKED is 'Y'
			// when a JETL_T_OBJECT_LOCK row exists for this ID under the object type named
			// MAIL_TEMPLATE.
			String strSQL = "SELECT A.MAIL_TEMPLATE_ID, A.SHDESC, A.DESCRIPTION, A.HTML_CONTENT, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "+
					"B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "+
					"CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "+
					" FROM JETL_T_MAIL_TEMPLATE A "+
					"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "+
					"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "+ 
					"LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.MAIL_TEMPLATE_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'MAIL_TEMPLATE') "+
					"WHERE 1=1 "+				
					"ORDER BY A.SHDESC";
		  	
			ResultSet rsConexao = stmt.executeQuery(strSQL);			
			
			while(rsConexao.next()){
				
				MailTemplate mailTemplate = new MailTemplate();
				
				mailTemplate.setMailTemplateID(rsConexao.getInt("MAIL_TEMPLATE_ID"));
				mailTemplate.setShdesc( rsConexao.getString("SHDESC"));
				mailTemplate.setDescription(rsConexao.getString("DESCRIPTION"));
				mailTemplate.setHtmlContent(rsConexao.getString("HTML_CONTENT"));							
				mailTemplate.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				mailTemplate.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// If the creator has no user row or an empty full name, the login is shown
				// instead. For example, a null FULL_NAME with CREATED_BY "jdoe" yields "jdoe".
				mailTemplate.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")!=null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				mailTemplate.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				mailTemplate.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				mailTemplate.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME")!=null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				mailTemplate.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));
				
				lstMailTemplate.add(mailTemplate);
				
			}		
			
			rsConexao.close();
			rsConexao = null;
			stmt.close();	
			stmt = null;
			
									
		}catch (Exception ex) {
			logger.error("Error - "+ex.toString());
		}	
		
		String strReturn = gson.toJson(lstMailTemplate);
		
		return strReturn;
		
	}
	
	/**
	 * Builds a dynamic WHERE clause from recognised map keys whose values are non-empty, binds
	 * their values, and returns at most maxRecords rows as JSON. Unrecognised keys are ignored.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj){
		
		LinkedList<MailTemplate> lstMailTemplate = new LinkedList<MailTemplate>();
				
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)){	
			
			connSQL.setAutoCommit(false);
			
			String strSQL = "";
			
			// A non-empty modifiedDate switches the query to the history table
			// JETL_H_MAIL_TEMPLATE, where each archived version carries its own MODIFIED_DATE to
			// match against.
			if(mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")){
				strSQL = "SELECT A.MAIL_TEMPLATE_ID, A.SHDESC, A.DESCRIPTION, A.HTML_CONTENT, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "+
						"B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "+
						"CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "+
						"FROM JETL_H_MAIL_TEMPLATE A "+
						"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "+
						"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "+	
						"LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.MAIL_TEMPLATE_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'MAIL_TEMPLATE') "+
						"WHERE 1=1 ";
			}else{
				strSQL = "SELECT A.MAIL_TEMPLATE_ID, A.SHDESC, A.DESCRIPTION, A.HTML_CONTENT, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "+
						"B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "+						
						"CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "+
						"FROM JETL_T_MAIL_TEMPLATE A "+
						"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "+
						"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "+	
						"LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.MAIL_TEMPLATE_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'MAIL_TEMPLATE') "+
						"WHERE 1=1 ";
			}
			
			// First pass: append one placeholder per usable key. The second loop walks the same
			// keys in the same order, so placeholder positions and bindings line up; any change to
			// one loop's key tests must be mirrored in the other.
			for (Object strKeyJson : mapJsonObj.keySet()) {						
				
				if(mapJsonObj.get(strKeyJson)!=null && !mapJsonObj.get(strKeyJson).toString().equals("")){
					
					if(strKeyJson.toString().equals("mailTemplateID")){
						strSQL += " AND A.MAIL_TEMPLATE_ID = ?";	
						
					}else if(strKeyJson.toString().equals("mailTemplateShdesc")){
						strSQL += " AND A.SHDESC LIKE ?";
						
					}else if(strKeyJson.toString().equals("mailTemplateDescription")){
						strSQL += " AND A.DESCRIPTION LIKE ?";
						
					}else if(strKeyJson.toString().equals("modifiedDate")){
						strSQL += " AND A.MODIFIED_DATE = ?";
						
					}
				}	
			}
			
			strSQL += " ORDER BY A.SHDESC";
		  	
		  	// Worked example: {mailTemplateID:"", mailTemplateShdesc:"inv"} skips the empty ID,
		  	// adds only "AND A.SHDESC LIKE ?", and binds parameter 1 to "%inv%".
		  	int countParameters = 1;
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			for (Object strKeyJson : mapJsonObj.keySet()) {						
				
				if(mapJsonObj.get(strKeyJson)!=null && !mapJsonObj.get(strKeyJson).toString().equals("")){
					
					if(strKeyJson.toString().equals("mailTemplateID")){
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
						
					}else if(strKeyJson.toString().equals("mailTemplateShdesc")){
						pstmt.setString(countParameters, "%"+mapJsonObj.get(strKeyJson).toString()+"%");
						countParameters++;
						
					}else if(strKeyJson.toString().equals("mailTemplateDescription")){
						pstmt.setString(countParameters, "%"+mapJsonObj.get(strKeyJson).toString()+"%");
						countParameters++;
						
					}else if(strKeyJson.toString().equals("modifiedDate")){
						// The date must be given as yyyy-MM-dd HH:mm:ss; any other form throws
						// ParseException, which the catch below logs, returning "[]".
						pstmt.setTimestamp(countParameters ,new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
						
					}
				}	
			}
								
			
			ResultSet rsConexao = pstmt.executeQuery();	
			
			int countRecords = 0;
			
			while(rsConexao.next()){
				
				MailTemplate mailTemplate = new MailTemplate();
				
				mailTemplate.setMailTemplateID(rsConexao.getInt("MAIL_TEMPLATE_ID"));
				mailTemplate.setShdesc( rsConexao.getString("SHDESC"));
				mailTemplate.setDescription(rsConexao.getString("DESCRIPTION"));
				mailTemplate.setHtmlContent(rsConexao.getString("HTML_CONTENT"));
				
				mailTemplate.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				mailTemplate.setCreatedBy(rsConexao.getString("CREATED_BY"));
				mailTemplate.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")!=null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				mailTemplate.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				mailTemplate.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				mailTemplate.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME")!=null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				mailTemplate.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));
				
				lstMailTemplate.add(mailTemplate);
				
				countRecords++;
				
				// The check runs after the add, so up to maxRecords rows are returned. With
				// maxRecords at 100, the loop stops after the 100th row.
				if(countRecords>=maxRecords) {
					break;
				}
				
			}	
			
			rsConexao.close();
			rsConexao = null;
			pstmt.close();		
			pstmt = null;
									
		}catch (Exception ex) {
			logger.error("Error - "+ex.toString());
		}	
		
		String strReturn = gson.toJson(lstMailTemplate);
		
		return strReturn;
			
	}	
		
	/**
	 * Returns true only when the server's last reply is exactly RELOAD_MENU_OK. Any connection,
	 * protocol or parse failure is logged and yields false; no exception is thrown to the caller.
	 */
	public boolean reloadMenu(String strUserName){
		
		String fromServer = "";
		String fromUser = "";		
		
		String strMessage = "";
		
		// Declaração do objeto socket que cria conexão com o servidor.
		Socket clientSocket = null;
		
		try {
			
			// Nesta etapa, caso não seja possível conectar, será lançada uma Exception.
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			 
			// Criação das streams de entrada e saída de dados.
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// Replies arrive as serialized objects. The filter admits only String, leaves checks
			// with no class (such as depth or array limits) undecided, and rejects every other
			// class.
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			ois.setObjectInputFilter(info -> info.serialClass() == null ? ObjectInputFilter.Status.UNDECIDED
					: (info.serialClass() == String.class ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED));

			// The first line the server sends acknowledges the connection and is discarded.
			fromServer = in.readLine(); // Aguardando confirmação de conexão com o servidor.
			
			logger.info(JiangUtilsV2.messageFormat("12.1"));
					
			// Inicio da mensagem enviada ao servidor
			// Solicitando versao do servidor
			fromUser = JiangConstants.strVersion; 
			logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
			out.println(fromUser); // Mensagem a ser enviada ao servidor para tratamento
			
			fromServer = (String) ois.readObject(); // Ler objeto encaminhado pelo Servidor.
			logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
			
			// The version reply is accepted as either exactly VERSAO_OK or VERSAO_OK followed by
			// "||" and more text. For "VERSAO_OK||x", split gives ["VERSAO_OK", "x"].
			if(fromServer!=null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))){
				
				fromUser = "RELOAD_MENU"; 
				logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
				out.println(fromUser); // Mensagem a ser enviada ao servidor para tratamento
				
				fromServer = (String) ois.readObject(); // Ler objeto encaminhado pelo Servidor.
				logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
				
				if (fromServer.equals("COMANDO_ACEITO") ) {
					// The payload is the user name followed by "||N", for example "JETL||N".
					fromUser = strUserName+"||N"; 
					logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
					out.println(fromUser); // Mensagem a ser enviada ao servidor para tratamento
					
					fromServer = (String) ois.readObject(); // Ler objeto encaminhado pelo Servidor.
					logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));					
					
				}
				
			}
			
			// Fim da mensagem enviada ao servidor
			
			ois.close();
			out.close();
			in.close();			
			
			// Whatever the server answered last becomes the result. If the version or command step
			// was refused, that earlier reply is kept here and fails the RELOAD_MENU_OK test
			// below.
			strMessage = fromServer;

		} catch(UnknownHostException e) {
			strMessage = JiangUtilsV2.messageFormat("12.8",strServidor);
			logger.error(strMessage);
			
		} catch(IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11",strServidor);
			logger.error(strMessage);
			
		} catch(Exception e) {
			strMessage = JiangUtilsV2.messageFormat("12.11",strServidor);
			logger.error(strMessage);
			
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
		
		if(!strMessage.equals("RELOAD_MENU_OK")) {
			
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			return false;
			
		}else {
			return true;
		}
		
		
	}
	
	/**
	 * Adapts a JSON-decoded map to save(MailTemplate). The keys mailTemplateID,
	 * mailTemplateShdesc, mailTemplateHtmlContent, mailTemplateDescription and modifiedBy must all
	 * be present and non-null, or toString throws before any database work, outside save's error
	 * handling.
	 */
	public MailTemplate save(LinkedHashMap<?, ?> mapJsonObj) {
		
		mailTemplate = new MailTemplate();
				
		// Sending "0" here makes save insert a new row.
		mailTemplate.setMailTemplateID(Integer.parseInt(mapJsonObj.get("mailTemplateID").toString()));
		mailTemplate.setShdesc(mapJsonObj.get("mailTemplateShdesc").toString());
		mailTemplate.setHtmlContent(mapJsonObj.get("mailTemplateHtmlContent").toString());
		
		mailTemplate.setDescription(mapJsonObj.get("mailTemplateDescription").toString());
	
		// save writes MODIFIED_BY from strUserName, so this value is only carried on the returned
		// object.
		mailTemplate.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		
		mailTemplate =  this.save(mailTemplate);		
		
		return mailTemplate;
		
	}
	
	/**
	 * Deletes one or more templates, archiving each first, and returns JSON of the processed
	 * templates. On failure the list holds the templates already deleted plus the failing one,
	 * whose message carries the error.
	 */
	public String delete(LinkedHashMap mapJsonObj) {
		
		ArrayList<MailTemplate> lstMailTemplateResult = new ArrayList<MailTemplate>();
		ArrayList<Integer> arrMailTemplateID = new ArrayList<Integer>();
		
		if(mapJsonObj.containsKey("arrMailTemplateID")) {
			
			// Numbers parsed by json-simple arrive as Long, so each element is cast to Long and
			// narrowed to int.
			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrMailTemplateID");
			
			for(int i=0;i<jsonArrayTmp.size();i++) {
				arrMailTemplateID.add(((Long)jsonArrayTmp.get(i)).intValue());
			}						
		}else {
			// Without arrMailTemplateID, a single mailTemplateID key must be present, or this line
			// throws before any connection is opened.
			arrMailTemplateID.add(Integer.parseInt(mapJsonObj.get("mailTemplateID").toString()));
		}
		
		
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)){	
			
			for(int mailTemplateCount = 0; mailTemplateCount<arrMailTemplateID.size();mailTemplateCount++) {
				
				// The field is replaced for each ID because saveHistory reads the ID from it.
				mailTemplate = new MailTemplate();
				mailTemplate.setMailTemplateID(arrMailTemplateID.get(mailTemplateCount));												
				
				connSQL.setAutoCommit(false);
				
				// Salva em JETL_H_MAIL_TEMPLATE
				saveHistory(connSQL);
				
				// DELETE
				strCommand = "DELETE FROM JETL_T_MAIL_TEMPLATE WHERE MAIL_TEMPLATE_ID = ?";	
				logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
				
				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);	
				pstmt.setInt(1, mailTemplate.getMailTemplateID());
				
				startTime = System.currentTimeMillis();
				
				pstmt.execute();
								
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				
				pstmt.close();
				
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				
				startTime = System.currentTimeMillis(); 
				
				// Each deletion is committed on its own, so if a later ID fails, the earlier IDs
				// stay deleted and archived.
				connSQL.commit();				
						         
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
							         
				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				
				lstMailTemplateResult.add(mailTemplate);
				
			}

			if(connSQL!=null && !connSQL.isClosed()){
				connSQL.close();
			}
			
			// The menu reload runs once after all deletions, and only when none of them threw.
			reloadMenu(strUserName);
			
		}catch (Exception ex) {
			logger.error("Error - "+ex.toString());
			// A null check guards the case where mailTemplate was never assigned on this instance,
			// so the error message can still be returned in the list.
			if (mailTemplate == null) {
				mailTemplate = new MailTemplate();
			}
			mailTemplate.setMessage(ex.toString());
			lstMailTemplateResult.add(mailTemplate);
			
		}		
		
		String strReturn = gson.toJson(lstMailTemplateResult);
		
		return strReturn;
	}
	
	/**
	 * Returns the archived versions of one template, newest MODIFIED_DATE first, capped at
	 * maxRows. Errors are logged and produce the list built so far.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj){
		
		LinkedList<MailTemplateModificationHistory> lstMailTemplateHistoryModification = new LinkedList<MailTemplateModificationHistory>();
				
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)){	
			
			connSQL.setAutoCommit(false);
			
			String strSQL = "SELECT A.MAIL_TEMPLATE_ID ID, A.SHDESC NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, "+
					"C.FULL_NAME MODIFIED_BY_FULL_NAME "+
					"FROM JETL_H_MAIL_TEMPLATE A "+
					"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "+
					"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "+					
					"WHERE A.MAIL_TEMPLATE_ID = ? "+
					"ORDER BY A.MODIFIED_DATE DESC";
			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			
			int countParameters = 1;
			// The ID is bound as a string, so the value is passed through as given and any
			// conversion is left to the driver and database.
			pstmt.setString(countParameters, mapJsonObj.get("mailTemplateID").toString());						
						
			// maxRows is required; a missing key or non-numeric value throws and yields "[]". A
			// value of 0 or less also returns "[]".
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
			
			
			ResultSet rsConexao = pstmt.executeQuery();	
			
		
			// rs.next() is tested before the size check, so after the cap is reached one more row
			// is advanced but not read.
			while(rsConexao.next() && lstMailTemplateHistoryModification.size()< maxRows){
				
				MailTemplateModificationHistory mailTemplateModificationHistory = new MailTemplateModificationHistory();
				
				mailTemplateModificationHistory.setMailTemplateID(rsConexao.getInt("ID"));
				mailTemplateModificationHistory.setShdesc( rsConexao.getString("NAME"));						
				mailTemplateModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				mailTemplateModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Unlike the listing queries, the fallback to the login applies only when the full
				// name is null; an empty full name is kept as it is.
				mailTemplateModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")!=null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				
				mailTemplateModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				mailTemplateModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				mailTemplateModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME")!=null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				
				lstMailTemplateHistoryModification.add(mailTemplateModificationHistory);
				
			}	
			
			rsConexao.close();
			rsConexao = null;
			pstmt.close();		
			pstmt = null;
									
		}catch (Exception ex) {
			logger.error("Error - "+ex.toString());
		}	
		
		String strReturn = gson.toJson(lstMailTemplateHistoryModification);
		
		return strReturn;
			
	}
}
