/*
 * Runs one configured SOAP web-service job and saves each response as a file. execute reads the
 * job's row by id from the repository database: the WSDL, the operation name, the request body,
 * the output directory and filename, and optional credentials. It then fills in home-directory and
 * PARM1–PARM8 placeholders and calls executeWebservice, either once or once per record of a tag.
 * executeWebservice uses the soapUI library to import the WSDL, submit the request and write the
 * response XML to disk. It relies on jUtils and the credential fields that execute sets. The SOAP
 * objects and file writers are kept in fields so that stopWebservice can cancel or release
 * whatever is still open.
 */
package com.alnora.etl.server.common;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.WsdlSubmit;
import com.eviware.soapui.impl.wsdl.WsdlSubmitContext;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.settings.HttpSettings;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class JiangETLWebservice {
	//id do job
	String strWebserviceId;
	//nome do job
	String strJobName;
	//dados da conexao
	HashMap<String, String> mapConnection;
	//conexao sql
	java.sql.Connection connSQL = null;
	//conexao sql destino
	java.sql.Connection connSQLDestino = null;
	//Statement sql
	java.sql.Statement stmt = null;
	//parametro 1 do job
	String strParm1 = "";
	//parametro 2 do job
	String strParm2 = "";
	//parametro 3 do job
	String strParm3 = "";
	//parametro 4 do job
	String strParm4 = "";
	//parametro 5 do job
	String strParm5 = "";
	//parametro 6 do job
	String strParm6 = "";
	//parametro 7 do job
	String strParm7 = "";
	//parametro 8 do job
	String strParm8 = "";
	String fromServer = "";
	String fromUser = "";
	/**
	 * Set by execute around all web-service calls of a run, so elapsed is the total in
	 * milliseconds.
	 */
	long startTime;
	long endTime;
	long elapsed;
	//classe de log
	Logger logger;
	//encoding
	String strEncoding = "Cp1252";
	/**
	 * Writers for the file currently being saved; they are held in fields so stopWebservice can
	 * close them.
	 */
	OutputStreamWriter out = null;
	BufferedWriter bw = null;
	
	/**
	 * soapUI objects of the call in progress; executeWebservice releases and nulls them after a
	 * successful save, and stopWebservice handles them otherwise.
	 */
	WsdlProject project = null;
	WsdlInterface iface = null;
	WsdlOperation operation = null;
	WsdlRequest request = null;
	WsdlSubmit<?> submit = null;

	/**
	 * Created in execute and used for the database connection, the tag lookup and the proxy setup.
	 */
	JiangUtils jUtils;
	
	/**
	 * Values loaded from the job's row and then rewritten by placeholder substitution; the
	 * connection fields supply credentials in executeWebservice.
	 */
	String strWebserviceNameTmp = "";
	String strOperationContentTmp = "";
	String strInitialWSDLTmp = "";
	String strOperationNameTmp = "";
	String strDestinyDirectoryTmp = "";
	String strFilenameTmp = "";
	String strConnectionNameTmp = "";
	String strConnectionURLTmp = "";
	String strConnectionUserTmp = "";
	String strConnectionPasswordTmp = "";
	String strConnectionTypeTmp = "";
	

	/**
	 * Construtor da classe JiangETLWebservice
	 * 
	 * @param strWebserviceId
	 * @param mapConnection
	 * @param strJobName
	 * @param strParm1
	 * @param strParm2
	 * @param strParm3
	 * @param strParm4
	 * @param strParm5
	 * @param strParm6
	 * @param strParm7
	 * @param strParm8
	 * @param logger
	 */
	public JiangETLWebservice(String strWebserviceId, HashMap<String, String> mapConnection, String strJobName, String strParm1, String strParm2, String strParm3, String strParm4, String strParm5, String strParm6, String strParm7, String strParm8, Logger logger){
		// Only stores the arguments; null or empty parameters are accepted and simply skipped
		// during substitution.
		this.strWebserviceId = strWebserviceId;
		this.mapConnection = mapConnection;
		this.strJobName = strJobName;
		this.strParm1 = strParm1;
		this.strParm2 = strParm2;
		this.strParm3 = strParm3;
		this.strParm4 = strParm4;
		this.strParm5 = strParm5;
		this.strParm6 = strParm6;
		this.strParm7 = strParm7;
		this.strParm8 = strParm8;
		this.logger = logger;
	}
	
	/**
	 * metodo para executar o Webservice
	 */
	public void execute() throws Exception{

		try{
			// Built from JiangETLMultiServer's static settings, not from the mapConnection given
			// to the constructor.
			jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
			
			logger.debug("[JiangETLMail][" + strJobName + "][execute] Loading driver: "+ mapConnection.get("driver-class"));
			// Loads the JDBC driver class named under "driver-class" before a connection is
			// requested.
			Class.forName(mapConnection.get("driver-class"));
			
			logger.debug("[JiangETLMail][" + strJobName + "][execute] Starting Connection...");
			// try-with-resources closes this connection as soon as the job row is read, before any
			// web-service call; this local connSQL is a separate variable from the field of the
			// same name.
			try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
				logger.debug("[JiangETLMail][" + strJobName + "][execute] Connection Successful.");
				connSQL.setAutoCommit(false);
				
				//pegar o sql do job
				PreparedStatement pstmt = connSQL.prepareStatement("SELECT A.WEBSERVICE_ID, A.WEBSERVICE_NAME, A.INITIAL_WSDL, A.OPERATION_NAME, A.OPERATION_CONTENT , A.DESTINY_DIRECTORY, A.FILENAME, B.CONNECTION_NAME, B.CONNECTION_URL, B.CONNECTION_USER, B.CONNECTION_PASSWORD, C.SHDESC CONNECTION_TYPE " +
													" FROM JETL_T_WEBSERVICE A LEFT OUTER JOIN JETL_T_CONNECTION B ON A.CONNECTION_ID = B.CONNECTION_ID LEFT OUTER JOIN JETL_R_CONNECTION_TYPE C ON B.CONNECTION_TYPE_ID = C.CONNECTION_TYPE_ID WHERE A.WEBSERVICE_ID = ?");
				// The job id is bound as a statement parameter rather than concatenated into the
				// SQL.
				pstmt.setString(1, strWebserviceId);
				stmt = pstmt;
				ResultSet rsConexao = pstmt.executeQuery();

				// If several rows match, the last one wins; if none match, the Tmp fields keep
				// their current values, which are empty strings on a first run.
				while (rsConexao.next()) {
					strWebserviceNameTmp = (rsConexao.getString("WEBSERVICE_NAME") != null ? rsConexao.getString("WEBSERVICE_NAME") : "");
					// INITIAL_WSDL, OPERATION_NAME, DESTINY_DIRECTORY and FILENAME are not
					// null-guarded, so these columns must hold values for the replace calls below
					// to work.
					strInitialWSDLTmp = rsConexao.getString("INITIAL_WSDL");
					strOperationNameTmp = rsConexao.getString("OPERATION_NAME");
					strOperationContentTmp = (rsConexao.getString("OPERATION_CONTENT") != null ? rsConexao.getString("OPERATION_CONTENT") : "");
					strDestinyDirectoryTmp = rsConexao.getString("DESTINY_DIRECTORY");
					strFilenameTmp = rsConexao.getString("FILENAME");
					strConnectionNameTmp = (rsConexao.getString("CONNECTION_NAME") != null ? rsConexao.getString("CONNECTION_NAME") : "");
					strConnectionURLTmp = (rsConexao.getString("CONNECTION_URL") != null ? rsConexao.getString("CONNECTION_URL") : "");
					strConnectionUserTmp = (rsConexao.getString("CONNECTION_USER") != null ? rsConexao.getString("CONNECTION_USER") : "");
					strConnectionPasswordTmp = (rsConexao.getString("CONNECTION_PASSWORD") != null ? rsConexao.getString("CONNECTION_PASSWORD") : "");
					strConnectionTypeTmp = (rsConexao.getString("CONNECTION_TYPE") != null ? rsConexao.getString("CONNECTION_TYPE") : "");
				}
				// stmt refers to the same PreparedStatement, so this closes pstmt.
				rsConexao.close();
				stmt.close();
			}
			
			//atribuir valor às variáveis de substituição (caso exista)
			strInitialWSDLTmp = strInitialWSDLTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
			// Home-directory markers are expanded before the PARM markers, so a parameter value
			// that contains <<JETL_HOME>> stays literal.
			strOperationNameTmp = strOperationNameTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
			strOperationContentTmp = strOperationContentTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
			strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
			strFilenameTmp = strFilenameTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
			
			//descriptografar a senha
			strConnectionPasswordTmp = launcherJETL.getEncryptDecrypt().decrypt(strConnectionPasswordTmp);
			
			// Collects only the non-empty parameters under keys PARM1..PARM8 and is passed to the
			// tag lookup.
			HashMap<String, String> mapParameters = new HashMap<String, String>();
			
			// Each PARMn block replaces every <<PARMn>> in the five fields; a null or empty
			// parameter leaves its marker untouched. Example: strParm1 "X" turns filename
			// "out_<<PARM1>>.xml" into "out_X.xml".
			if(strParm1 != null && !strParm1.equals("")){
				strInitialWSDLTmp = strInitialWSDLTmp.replace("<<PARM1>>", strParm1);
				strOperationNameTmp = strOperationNameTmp.replace("<<PARM1>>", strParm1);
				strOperationContentTmp = strOperationContentTmp.replace("<<PARM1>>", strParm1);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM1>>", strParm1);
				strFilenameTmp = strFilenameTmp.replace("<<PARM1>>", strParm1);
				mapParameters.put("PARM1", strParm1);
			}
			
			// Blocks run in order 1 to 8, so a PARM1 value containing "<<PARM2>>" is expanded by
			// this block.
			if(strParm2 != null && !strParm2.equals("")){				
				strInitialWSDLTmp = strInitialWSDLTmp.replace("<<PARM2>>", strParm2);
				strOperationNameTmp = strOperationNameTmp.replace("<<PARM2>>", strParm2);
				strOperationContentTmp = strOperationContentTmp.replace("<<PARM2>>", strParm2);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM2>>", strParm2);
				strFilenameTmp = strFilenameTmp.replace("<<PARM2>>", strParm2);
				mapParameters.put("PARM2", strParm2);
			}
			
			if(strParm3 != null && !strParm3.equals("")){
				strInitialWSDLTmp = strInitialWSDLTmp.replace("<<PARM3>>", strParm3);
				strOperationNameTmp = strOperationNameTmp.replace("<<PARM3>>", strParm3);
				strOperationContentTmp = strOperationContentTmp.replace("<<PARM3>>", strParm3);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM3>>", strParm3);
				strFilenameTmp = strFilenameTmp.replace("<<PARM3>>", strParm3);
				mapParameters.put("PARM3", strParm3);
			}
			
			if(strParm4 != null && !strParm4.equals("")){				
				strInitialWSDLTmp = strInitialWSDLTmp.replace("<<PARM4>>", strParm4);
				strOperationNameTmp = strOperationNameTmp.replace("<<PARM4>>", strParm4);
				strOperationContentTmp = strOperationContentTmp.replace("<<PARM4>>", strParm4);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM4>>", strParm4);
				strFilenameTmp = strFilenameTmp.replace("<<PARM4>>", strParm4);
				mapParameters.put("PARM4", strParm4);
			}
			
			if(strParm5 != null && !strParm5.equals("")){				
				strInitialWSDLTmp = strInitialWSDLTmp.replace("<<PARM5>>", strParm5);
				strOperationNameTmp = strOperationNameTmp.replace("<<PARM5>>", strParm5);
				strOperationContentTmp = strOperationContentTmp.replace("<<PARM5>>", strParm5);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM5>>", strParm5);
				strFilenameTmp = strFilenameTmp.replace("<<PARM5>>", strParm5);
				mapParameters.put("PARM5", strParm5);
			}
			
			if(strParm6 != null && !strParm6.equals("")){				
				strInitialWSDLTmp = strInitialWSDLTmp.replace("<<PARM6>>", strParm6);
				strOperationNameTmp = strOperationNameTmp.replace("<<PARM6>>", strParm6);
				strOperationContentTmp = strOperationContentTmp.replace("<<PARM6>>", strParm6);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM6>>", strParm6);
				strFilenameTmp = strFilenameTmp.replace("<<PARM6>>", strParm6);
				mapParameters.put("PARM6", strParm6);
			}
			
			if(strParm7 != null && !strParm7.equals("")){				
				strInitialWSDLTmp = strInitialWSDLTmp.replace("<<PARM7>>", strParm7);
				strOperationNameTmp = strOperationNameTmp.replace("<<PARM7>>", strParm7);
				strOperationContentTmp = strOperationContentTmp.replace("<<PARM7>>", strParm7);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM7>>", strParm7);
				strFilenameTmp = strFilenameTmp.replace("<<PARM7>>", strParm7);
				mapParameters.put("PARM7", strParm7);
			}
			
			// Last substitution; the text is not rescanned, so a PARM8 value containing another
			// PARM marker stays literal.
			if(strParm8 != null && !strParm8.equals("")){				
				strInitialWSDLTmp = strInitialWSDLTmp.replace("<<PARM8>>", strParm8);
				strOperationNameTmp = strOperationNameTmp.replace("<<PARM8>>", strParm8);
				strOperationContentTmp = strOperationContentTmp.replace("<<PARM8>>", strParm8);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM8>>", strParm8);
				strFilenameTmp = strFilenameTmp.replace("<<PARM8>>", strParm8);
				mapParameters.put("PARM8", strParm8);
			}
			
			//chamar o webservice
			try{
				// Taken before the tag loop, so the logged time covers every call of the run.
				startTime = System.currentTimeMillis();
	
				///verificar se foi passado TAG como variável em algum dos campos, ex.: <<JETL:TAG:tagname>>
				String strTag = "";
				String strTagName = "";
				String strTagAttribute = "";
				// Keeps the parameter-substituted templates, so each tag record starts again from
				// them.
				String strInitialWSDLOrig = strInitialWSDLTmp;
				String strOperationNameOrig = strOperationNameTmp;
				String strOperationContentOrig = strOperationContentTmp;
				String strDestinyDirectoryOrig = strDestinyDirectoryTmp;
				String strFilenameOrig = strFilenameTmp;

				// Tag mode is used only if at least one of the five fields contains a tag marker;
				// otherwise there is a single call.
				if(strInitialWSDLTmp.indexOf("<<JETL:TAG:") > -1 || strOperationNameTmp.indexOf("<<JETL:TAG:") > -1 || strOperationContentTmp.indexOf("<<JETL:TAG:") > -1 || strDestinyDirectoryTmp.indexOf("<<JETL:TAG:") > -1 || strFilenameTmp.indexOf("<<JETL:TAG:") > -1){
					
					// The first field with a marker, checked in this order, decides which tag is
					// looked up. A matching ">>" must follow the marker, or indexOf returns -1 and
					// substring throws.
					if(strInitialWSDLTmp.indexOf("<<JETL:TAG:") > -1){
						// Extracts the tag spec between "<<JETL:TAG:" (11 characters) and the
						// first ">>" after it. For "a<<JETL:TAG:CLI:ID>>b" this gives
						// "CLI:ID".
						strTag = strInitialWSDLTmp.substring(strInitialWSDLTmp.indexOf("<<JETL:TAG:")+11, strInitialWSDLTmp.indexOf(">>", strInitialWSDLTmp.indexOf("<<JETL:TAG:") + 11));
					}
					else if(strOperationNameTmp.indexOf("<<JETL:TAG:") > -1){
						strTag = strOperationNameTmp.substring(strOperationNameTmp.indexOf("<<JETL:TAG:")+11, strOperationNameTmp.indexOf(">>", strOperationNameTmp.indexOf("<<JETL:TAG:") + 11));
					}
					else if(strOperationContentTmp.indexOf("<<JETL:TAG:") > -1){
						strTag = strOperationContentTmp.substring(strOperationContentTmp.indexOf("<<JETL:TAG:")+11, strOperationContentTmp.indexOf(">>", strOperationContentTmp.indexOf("<<JETL:TAG:") + 11));
					}
					else if(strDestinyDirectoryTmp.indexOf("<<JETL:TAG:") > -1){
						strTag = strDestinyDirectoryTmp.substring(strDestinyDirectoryTmp.indexOf("<<JETL:TAG:")+11, strDestinyDirectoryTmp.indexOf(">>", strDestinyDirectoryTmp.indexOf("<<JETL:TAG:") + 11));
					}
					else if(strFilenameTmp.indexOf("<<JETL:TAG:") > -1){
						strTag = strFilenameTmp.substring(strFilenameTmp.indexOf("<<JETL:TAG:")+11, strFilenameTmp.indexOf(">>", strFilenameTmp.indexOf("<<JETL:TAG:") + 11));
					}

					//verificar se foi passado o nome da tag e o seu atributo ou apenas o nome dela
					if(strTag.indexOf(":") > -1){
						strTagName = strTag.substring(0, strTag.indexOf(":"));
						strTagAttribute = strTag.substring(strTag.indexOf(":")+1, strTag.length());
					}
					else{
						strTagName = strTag;
						strTagAttribute = strTag;
					}
					//buscar o valor da tag no repositório de tags
					ArrayList<HashMap<String, String>> arrTagValue = jUtils.getTagValueList(strTagName, mapParameters, mapConnection, logger);
					
					//percorrer todos os registros da tag e chamar o webservice para cada um deles
					for(HashMap<String, String> item : arrTagValue){
					
						// The special keys signal lookup outcomes: a missing tag throws and aborts
						// the job, while a tag with no records logs a message and leaves the loop
						// without any call, so no file is written.
						if(item.containsKey("<<TAG_NAO_ENCONTRADA>>")){
							throw new Exception("A Tag "+ item.get("<<TAG_NAO_ENCONTRADA>>") + " nao foi encontrada !!!");
						}
						else if(item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")){
							logger.info("The Job will not run because the TAG doesn't return records.");
							break;
						}
						else{
							//zerar as variaveis que terão o valor da TAG
							strInitialWSDLTmp = strInitialWSDLOrig;
							strOperationNameTmp = strOperationNameOrig;
							strOperationContentTmp = strOperationContentOrig;
							strDestinyDirectoryTmp = strDestinyDirectoryOrig;
							strFilenameTmp = strFilenameOrig;

							// Each pass resolves the first remaining marker and replaces that
							// exact marker in all five fields, until none remain. Example: record
							// {ID=7} turns "<id><<JETL:TAG:CLI:ID>></id>" into "<id>7</id>".
							while(strInitialWSDLTmp.indexOf("<<JETL:TAG:") > -1 || strOperationNameTmp.indexOf("<<JETL:TAG:") > -1 || strOperationContentTmp.indexOf("<<JETL:TAG:") > -1 || strDestinyDirectoryTmp.indexOf("<<JETL:TAG:") > -1 || strFilenameTmp.indexOf("<<JETL:TAG:") > -1){
								
								if(strInitialWSDLTmp.indexOf("<<JETL:TAG:") > -1){
									strTag = strInitialWSDLTmp.substring(strInitialWSDLTmp.indexOf("<<JETL:TAG:")+11, strInitialWSDLTmp.indexOf(">>", strInitialWSDLTmp.indexOf("<<JETL:TAG:") + 11));
								}
								else if(strOperationNameTmp.indexOf("<<JETL:TAG:") > -1){
									strTag = strOperationNameTmp.substring(strOperationNameTmp.indexOf("<<JETL:TAG:")+11, strOperationNameTmp.indexOf(">>", strOperationNameTmp.indexOf("<<JETL:TAG:") + 11));
								}
								else if(strOperationContentTmp.indexOf("<<JETL:TAG:") > -1){
									strTag = strOperationContentTmp.substring(strOperationContentTmp.indexOf("<<JETL:TAG:")+11, strOperationContentTmp.indexOf(">>", strOperationContentTmp.indexOf("<<JETL:TAG:") + 11));
								}
								else if(strDestinyDirectoryTmp.indexOf("<<JETL:TAG:") > -1){
									strTag = strDestinyDirectoryTmp.substring(strDestinyDirectoryTmp.indexOf("<<JETL:TAG:")+11, strDestinyDirectoryTmp.indexOf(">>", strDestinyDirectoryTmp.indexOf("<<JETL:TAG:") + 11));
								}
								else if(strFilenameTmp.indexOf("<<JETL:TAG:") > -1){
									strTag = strFilenameTmp.substring(strFilenameTmp.indexOf("<<JETL:TAG:")+11, strFilenameTmp.indexOf(">>", strFilenameTmp.indexOf("<<JETL:TAG:") + 11));
								}

								//verificar se foi passado o nome da tag e o seu atributo ou apenas o nome dela
								if(strTag.indexOf(":") > -1){
									strTagName = strTag.substring(0, strTag.indexOf(":"));
									strTagAttribute = strTag.substring(strTag.indexOf(":")+1, strTag.length());
								}
								else{
									strTagName = strTag;
									strTagAttribute = strTag;
								}
								
								// An attribute missing from the record is replaced with an empty
								// string. Markers naming other tags still take their values from
								// this record by attribute.
								strInitialWSDLTmp = strInitialWSDLTmp.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
								strOperationNameTmp = strOperationNameTmp.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
								strOperationContentTmp = strOperationContentTmp.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
								strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
								strFilenameTmp = strFilenameTmp.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
							}
							// One call per record; the output file is opened in overwrite mode, so
							// records that resolve to the same path replace each other's file.
							executeWebservice(strInitialWSDLTmp, strOperationNameTmp, strOperationContentTmp, strDestinyDirectoryTmp, strFilenameTmp);
						}
					}
				}
				else{
					executeWebservice(strInitialWSDLTmp, strOperationNameTmp, strOperationContentTmp, strDestinyDirectoryTmp, strFilenameTmp);
				}
				
				// elapsed is in milliseconds and is formatted for the log line.
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info("[JiangETLWebservice][" + strJobName + "][execute] Command was executed in " + JiangUtilsV2.formatDuration(elapsed) + ".");
				logger = null;
			}
			catch(Exception e){
				// The error is logged with the job name and rethrown unchanged to the caller.
				logger.error("[JiangETLWebservice][" + strJobName + "][execute] Error - " + e.toString());
				throw e;
			}			
		}
		finally{
		}
	}
	
	/**
	 * executar o webservice
	 * 
	 */
	public void executeWebservice(String _strInitialWSDLTmp, String _strOperationNameTmp, String _strOperationContentTmp, String _strDestinyDirectoryTmp, String _strFilenameTmp) throws Exception{
		//aplicar o proxy do JETL
		jUtils.getProxy(launcherJETL.getHomeDir());
			
			// The soapUI core and settings are global static state, and they are set again on
			// every call.
			DefaultSoapUICore core = DefaultSoapUICore.createDefault();
			SoapUI.setSoapUICore(core);
			SoapUI.setStandalone(true);
			// Response compression is turned off in the global HTTP settings before the request is
			// sent.
			SoapUI.getSettings().setBoolean(HttpSettings.RESPONSE_COMPRESSION, false);

			project = new WsdlProject();
			logger.info("[JiangETLWebservice][" + strJobName + "] Importing wsdl...");
			// Accepts a URL or path; only the first interface returned by the import is used.
			iface = project.importWsdl(_strInitialWSDLTmp, true)[0];
			
			logger.info("[JiangETLWebservice][" + strJobName + "] Getting operation...");
			operation = iface.getOperationByName(_strOperationNameTmp);
			// Each call adds a fresh request named "Request1" to the new project.
			request = operation.addNewRequest("Request1");
			
			//atribuir o usuário e senha da conexão
			if(strConnectionNameTmp != null && !strConnectionNameTmp.equals("")){
				// Credentials are set only when the job row had a connection name; the password is
				// the value decrypted in execute.
				request.setUsername(strConnectionUserTmp);
				request.setPassword(strConnectionPasswordTmp);
			}
			
			// The body is the fully substituted OPERATION_CONTENT, sent as it is.
			request.setRequestContent(_strOperationContentTmp);
	
			logger.info("[JiangETLWebservice][" + strJobName + "] Submit request...");
			// The second argument false makes the submit run synchronously, so the response is
			// available on the next step.
			submit = request.submit(new WsdlSubmitContext(request), false);
		
			logger.info("[JiangETLWebservice][" + strJobName + "] Getting response...");
			Response response = submit.getResponse();
			
			String content = response.getContentAsXml();
			
			// Joined with "/"; the directory must already exist for the FileOutputStream to open.
			String strFullFilePath = _strDestinyDirectoryTmp + "/" + _strFilenameTmp;
			// append=false replaces any existing file; the text is encoded with strEncoding
			// (Cp1252).
			out = new OutputStreamWriter(new FileOutputStream(new File(strFullFilePath), false), strEncoding);
			bw = new BufferedWriter(out);
			bw.write(content);
			// Closing bw flushes the buffer into out before out itself is closed.
			bw.close();
			out.close();
			logger.info("[JiangETLWebservice][" + strJobName + "][execute] File was saved in " + strFullFilePath + ".");
			
			// After a successful save the submit is cancelled and the operation and project are
			// released and nulled, so stopWebservice finds nothing left to free.
			response = null;
			submit.cancel();
			submit = null;
			operation.release();
			operation = null;
			project.release();
			project = null;
	}
	
	/**
	 * Parar Webservice
	 */
	public void stopWebservice(){
		//stop the proces and close any resource
		try{
			// Each resource is freed in its own try, so one failure does not stop the rest; a
			// field is nulled only when its release succeeds.
			if(submit != null){
				try{
					submit.cancel();
					submit = null;
				} 
				catch (Exception ex){}
			}
			if(operation != null){
				try{
					operation.release();
					operation = null;
				} 
				catch (Exception ex){}
			}
			if(project != null){
				try{
					project.release();
					project = null;
				} 
				catch (Exception ex){}
			}
			// The buffered writer is closed before the underlying stream, which flushes any
			// pending text first.
			if(bw != null) {
				try{
					bw.close();
					bw = null;
				} 
				catch (Exception ex){}
			}
			if(out != null) {
				try{
					out.close();
					out = null;
				} 
				catch (Exception ex){}
			}
		}
		catch(Exception ex){
			// Reached only by failures outside the inner handlers, which discard their own
			// exceptions.
			logger.error("[JiangETLWebservice][" + strJobName + "][stopWebservice] Error - " + ex.toString());
		}
	}	
}
