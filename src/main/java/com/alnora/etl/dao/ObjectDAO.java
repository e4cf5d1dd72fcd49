/*
 * Uploads one or more repository objects of a given type to a JETL server and reports a result row
 * for each. The constructor keeps the repository connection map and builds the JiangUtils helper.
 * upload reads the requested IDs and resolves any missing names from the repository. It then loads
 * the target connection's URL and credentials, connects through JETLClientUtils and hands each
 * object to the matching JETLUploadUtils method. Each stage catches its own exceptions and stores
 * the text as the returned ObjectJETL's message rather than throwing, so callers must check
 * getMessage.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JETLClientUtils;
import com.alnora.etl.common.JETLUploadUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ObjectDAO {
	
	/**
	 * Repository connection settings. The homeDir key is read here and in upload, and the
	 * string-conexao, usuario and senha keys open the separate connection used for JOB_GROUP
	 * lookups.
	 */
	HashMap<String,String> mapConnection = null;
	
	String strUserName = "JETL";
	String strHomeDir = "";
	
	Logger logger = new Logger();
	
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	
	ObjectJETL objectJETL;
	JiangUtils jUtils;
	
	String strMessage = "";

    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	
	/**
	 * The constructor overwrites these defaults with the jetl-core-hostname and porta entries,
	 * which are null when those keys are absent.
	 */
	String strServidor = "localhost";
	String strPort = "4444";
	
	int intBlnJobDetail = 0;
	int maxRecords = 100;
	
	public ObjectDAO(HashMap<String,String> _mapConnection, String _strUserName) {
		
		this.mapConnection = _mapConnection;
		this.strUserName = _strUserName;
		
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
		
	}
	
	/**
	 * Builds the result from the request map, which needs objectType and modifiedBy. When
	 * connectionID, uploadPreview, objectUploadReason or objectUploadDescription are missing they
	 * default to 0, true and empty strings. A failure in the repository block still lets the
	 * server connection and upload loop run with whatever was gathered. An exception inside the
	 * loop skips the remaining objects and leaves the result map unset. The returned object is
	 * also kept in the objectJETL field and replaced on every call.
	 */
	public ObjectJETL upload(LinkedHashMap<?,?> mapJsonObj) {
		
		String strConnectionURL = "";
		String strConnectionUser = "";
		String strConnectionPassword = "";
		HashMap<String,String> mapConnectionJETLServer = new HashMap<String,String>();
		LinkedHashMap<String,HashMap<String,String>> mapUploadObjects = new LinkedHashMap<String,HashMap<String,String>>();
		
		ArrayList<String> arrObjectID = new ArrayList<String>();
		ArrayList<String> arrObjectName = new ArrayList<String>();
		// Created before the try so the catch has an object to record a message on; a new instance
		// replaces it once the IDs are parsed.
		objectJETL = new ObjectJETL();
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			
			logger.debug("Connection Successful.");
			connSQL.setAutoCommit(false);
			
			// Alguns Objetos podem receber vários ID,s e no caso de JOB por exemplo, podem ser vários nomes
			String strSQL = "";
			
			// A comma-separated objectID becomes a list whose names are looked up later, e.g.
			// "12,15" gives ["12","15"]. The split does not trim, so "12, 15" yields " 15", which
			// Integer.parseInt rejects and the catch records as the message. A null objectID
			// throws NullPointerException in the else branch and is caught the same way.
			if(mapJsonObj.get("objectID") != null && mapJsonObj.get("objectID").toString().indexOf(",") > -1) {
				arrObjectID = new ArrayList<String>(Arrays.asList(mapJsonObj.get("objectID").toString().split(",")));
			}else {
				// A single ID takes objectName directly when it is non-empty, so both lists have
				// one entry and no lookup runs.
				if(mapJsonObj.get("objectName") != null && !mapJsonObj.get("objectName").equals("")) {
					arrObjectID.add(mapJsonObj.get("objectID").toString());
					arrObjectName.add(mapJsonObj.get("objectName").toString());
				}else {
					arrObjectID.add(mapJsonObj.get("objectID").toString());
				}
			}
			
			// This holds for every comma list and for a single ID without a name. In both cases
			// the name list is empty, so the lookup appends one name per ID in the same order.
			if(arrObjectName.size() < arrObjectID.size()) {
				if(mapJsonObj.get("objectType") != null && mapJsonObj.get("objectType").toString().equals("JOB")) {
					strSQL = "SELECT A.JOB_NAME OBJECT_NAME FROM JETL_T_JOB A WHERE A.JOB_ID = ?";
				}else {
					// Other types are named from the table and columns that their upload reads
					String[] arrType = JETLUploadUtils.getObjectType(String.valueOf(mapJsonObj.get("objectType")));
					// The type's table and columns come from JETLUploadUtils.getObjectType:
					// element 1 is the table, element 2 the ID column and element 3 the name
					// column. These are spliced into the SQL text while the ID stays a bind
					// parameter.
					strSQL = "SELECT A." + arrType[3] + " OBJECT_NAME FROM " + arrType[1] + " A WHERE A." + arrType[2] + " = ?";
				}
				
				// Procura o nome dos objetos na base de dados
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				
				// Each ID must parse as an int. An ID with no matching row gets an empty name, so
				// positions in both lists stay aligned for the upload loop.
				for(String objectIDTmp: arrObjectID) {
					pstmt.setInt(1, Integer.parseInt(objectIDTmp));
					ResultSet rs = pstmt.executeQuery();
					if (rs.next()) {
						arrObjectName.add(rs.getString("OBJECT_NAME"));
					} else {
						arrObjectName.add("");
					}
					rs.close();
					rs = null;
				}
				pstmt.close();
				pstmt = null;
			}
			
			objectJETL = new ObjectJETL();
			objectJETL.setObjectType(mapJsonObj.get("objectType").toString());
			objectJETL.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
			objectJETL.setConnectionID(Integer.parseInt(mapJsonObj.get("connectionID") == null? "0":mapJsonObj.get("connectionID").toString()));

			// A missing uploadPreview defaults to true; any other string except "true" (ignoring
			// case) parses as false.
			objectJETL.setUploadPreview(Boolean.parseBoolean(mapJsonObj.get("uploadPreview") == null?"true":mapJsonObj.get("uploadPreview").toString()));
			objectJETL.setUploadReason(mapJsonObj.get("objectUploadReason") == null?"": mapJsonObj.get("objectUploadReason").toString());
			objectJETL.setUploadDescription(mapJsonObj.get("objectUploadDescription") == null?"": mapJsonObj.get("objectUploadDescription").toString());
			
			// Localiza as conexões no repositório para poder fazer o upload
			strSQL = "SELECT A.CONNECTION_NAME, A.CONNECTION_URL, A.CONNECTION_USER, A.CONNECTION_PASSWORD, A.FG_ATV, B.SHDESC CONNECTION_TYPE FROM JETL_T_CONNECTION A LEFT OUTER JOIN JETL_R_CONNECTION_TYPE B ON A.CONNECTION_TYPE_ID = B.CONNECTION_TYPE_ID ";
			strSQL += "WHERE A.CONNECTION_ID = ?";
			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setInt(1, objectJETL.getConnectionID());
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				// CONNECTION_URL may carry extra text after a "||JETL||" separator, and only the
				// part before it is kept, e.g. "srv01:5555||JETL||x" gives "srv01:5555". Null
				// columns become empty strings, and if several rows match, the last one wins.
				strConnectionURL = (rs.getString("CONNECTION_URL") == null? "":(rs.getString("CONNECTION_URL").split("\\|\\|JETL\\|\\|").length <= 1? rs.getString("CONNECTION_URL"):rs.getString("CONNECTION_URL").split("\\|\\|JETL\\|\\|")[0]));
				strConnectionUser = (rs.getString("CONNECTION_USER") == null? "":rs.getString("CONNECTION_USER"));
				strConnectionPassword = (rs.getString("CONNECTION_PASSWORD") == null? "":rs.getString("CONNECTION_PASSWORD"));
			}
			rs.close();
			pstmt.close();

		} catch (Exception ex) {
			// Only the message is recorded and execution continues. A lookup failure therefore
			// leads to a server connection attempt with the values gathered so far, which are
			// empty strings by default.
			objectJETL.setMessage(ex.getMessage());
		}
		
		// Efetua a conexão no servidor JETL
		JETLClientUtils jetlClientUtils = new JETLClientUtils(logger, strConnectionUser, strConnectionPassword, strConnectionURL.split(":")[0], (strConnectionURL.split(":").length >= 2 ? strConnectionURL.split(":")[1]: "4444"), "B\u00e1sico");
		
		jetlClientUtils.getJETLServerConnection();
		
		mapConnectionJETLServer = jetlClientUtils.getConnectionParameter();
		
		// A non-empty connection message is stored on the result but does not stop the uploads
		// below.
		if(mapConnectionJETLServer.get("message") != null && !mapConnectionJETLServer.get("message").equals("")) {
			objectJETL.setMessage(mapConnectionJETLServer.get("message"));
		}
		
		JETLUploadUtils jUploadUtils = null;
		
		if (jUploadUtils == null) {jUploadUtils = new JETLUploadUtils(logger, mapConnection, objectJETL.getModifiedBy(), jetlClientUtils, true);}
		
		try {
			
			// The shared objectJETL carries the current ID and name on each pass, so after the
			// loop it holds the last object's values. Types that match no branch reach the result
			// step without any upload call.
			for(int objectIndex=0;objectIndex < arrObjectID.size(); objectIndex++) {

				objectJETL.setObjectID(Integer.parseInt(arrObjectID.get(objectIndex)));
				objectJETL.setObjectName(arrObjectName.get(objectIndex));

				// Matching is exact and case-sensitive. A null objectType throws
				// NullPointerException here, which is caught after the loop.
				if(objectJETL.getObjectType().equals("JOB")) {
					
					jUploadUtils.uploadJob(objectJETL.getObjectName(), mapConnectionJETLServer, false, objectJETL.getUploadReason(), objectJETL.getUploadDescription(), objectJETL.isUploadPreview());
					
				}else if(objectJETL.getObjectType().equals("TAG")) {
					
					jUploadUtils.uploadTag(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
					
				}else if(objectJETL.getObjectType().equals("ETL")) {
					
					jUploadUtils.uploadETL(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
					
				}else if(objectJETL.getObjectType().equals("EXPORT")) {
					
					jUploadUtils.uploadExport(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
					
				}else if(objectJETL.getObjectType().equals("TRANSMISSAO")) {
					
					jUploadUtils.uploadTransmission(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
					
				}else if(objectJETL.getObjectType().equals("EMAIL")) {
					
					jUploadUtils.uploadMail(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
					
				}else if(objectJETL.getObjectType().equals("LOADER")) {
					
					jUploadUtils.uploadLoader(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
					
				}else if(objectJETL.getObjectType().equals("SMS")) {
					
					jUploadUtils.uploadSMS(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
					
				}else if(objectJETL.getObjectType().equals("REBUILD_INDEX")) {
					
					jUploadUtils.uploadRebuildIndex(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
					
				}else if(objectJETL.getObjectType().equals("TABLEAU")) {
					
					jUploadUtils.uploadTableau(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
					
				}else if(objectJETL.getObjectType().equals("GOOGLE ANALYTICS")) {
					
					jUploadUtils.uploadGoogleAnalytics(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
					
				}else if(objectJETL.getObjectType().equals("TWITTER")) {
					
					jUploadUtils.uploadTwitter(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
					
				}else if(objectJETL.getObjectType().equals("SHAREPOINT")) {
					
					jUploadUtils.uploadSharePoint(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
				
				}else if(objectJETL.getObjectType().equals("CLEANUP")) {
				
					jUploadUtils.uploadCleanup(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
				
				}else if(objectJETL.getObjectType().equals("SQOOP")) {
					
					jUploadUtils.uploadSqoop(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
				
				}else if(objectJETL.getObjectType().equals("WEBSERVICE")) {
						
					jUploadUtils.uploadWebservice(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
				
				}else if(objectJETL.getObjectType().equals("WHATSAPP")) {
						
					jUploadUtils.uploadWhatsApp(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
				
				}else if(objectJETL.getObjectType().equals("SPARK")) {
					
					jUploadUtils.uploadSpark(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
				
				}else if(objectJETL.getObjectType().equals("BROWSER")) {
					
					jUploadUtils.uploadBrowser(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
					
				}else if(objectJETL.getObjectType().equals("MSTEAMS")) {
					
					jUploadUtils.uploadMSTeams(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
				
				}else if(objectJETL.getObjectType().equals("TAG")) {
					
					jUploadUtils.uploadTag(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
					
				}else if(objectJETL.getObjectType().equals("JOB_GROUP")) {
					
					// A JOB_GROUP uploads each job whose group description equals the object name.
					// Only when no job is found, including when the query fails, is the group
					// itself uploaded.
					ArrayList<String> arrJobUploadTmp = new ArrayList<String>();
					Connection connSQLJobsTmp = null;
					
					try {
						
						// This query opens its own connection from the string-conexao, usuario and
						// senha entries instead of using the repository connection from the first
						// block.
						connSQLJobsTmp = DriverManager.getConnection(mapConnection.get("string-conexao"), mapConnection.get("usuario"), mapConnection.get("senha"));
						
						logger.debug(JiangUtilsV2.messageFormat("13.1"));
						
						String strSQL = "SELECT A.JOB_NAME, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE, A.SCHEDULE, A.RETRY_ATTEMPTS, A.RETRY_INTERVAL_MINUTES, D.CONNECTION_NAME CONNECTION_NAME, A.COMMAND, A.JOB_TIMEOUT_MINUTES, A.JOB_TIMEOUT_IDLE_MINUTES, A.FG_ATV, A.PARM1, A.PARM2, A.PARM3, A.PARM4, A.PARM5, A.PARM6, A.PARM7, A.PARM8, A.JVM_SETTINGS, E.SHDESC DATA_LAKE_ZONE_TYPE, A.PRIORITY, F.SHDESC NODE, G.SHDESC IMPORTANCE FROM JETL_T_JOB A  "
						 		  + "LEFT OUTER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID "
						 		  + "LEFT OUTER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID "
						 		  + "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID "
						 		  + "LEFT OUTER JOIN JETL_R_DATA_LAKE_ZONE_TYPE E ON A.DATA_LAKE_ZONE_TYPE_ID = E.DATA_LAKE_ZONE_TYPE_ID "
						 		  + "LEFT OUTER JOIN JETL_R_NODE F ON A.NODE_ID = F.NODE_ID "
						 		  + "LEFT OUTER JOIN JETL_R_IMPORTANCE G ON A.IMPORTANCE_ID = G.IMPORTANCE_ID "
						 		  + "WHERE B.SHDESC = ?";
						PreparedStatement stmt = connSQLJobsTmp.prepareStatement(strSQL);
						stmt.setString(1, objectJETL.getObjectName());
						ResultSet rsJob = stmt.executeQuery();
						arrJobUploadTmp = new ArrayList<String>();
						while (rsJob.next()) {
							arrJobUploadTmp.add(rsJob.getString("JOB_NAME"));
						}
						rsJob.close();
						rsJob = null;
						stmt.close();
						stmt = null;
						connSQLJobsTmp.close();
						// Clearing the reference after closing stops the finally block from
						// closing the connection a second time.
						connSQLJobsTmp = null;
					}catch(Exception ex) {
						// A query failure is only logged. The job list stays empty, so the group
						// upload below runs instead.
						logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
					}finally {
						if(connSQLJobsTmp != null) {try {connSQLJobsTmp.close();}catch(Exception ex) {logger.error("Error - " + ex.toString());}}
					}
					
					if(arrJobUploadTmp.size() > 0) {
						for(String strJobNameTmp:arrJobUploadTmp) {jUploadUtils.uploadJob(strJobNameTmp, mapConnectionJETLServer, false, objectJETL.getUploadReason(), objectJETL.getUploadDescription(), objectJETL.isUploadPreview());}	
					}else {
						jUploadUtils.uploadJobGroup(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
					}
					
				}else if(objectJETL.getObjectType().equals("ALERT")) {
					
					jUploadUtils.uploadAlert(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
					
				}else if(objectJETL.getObjectType().equals("MAIL_TEMPLATE")) {
					
					jUploadUtils.uploadMailTemplate(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());

				}else if(objectJETL.getObjectType().equals("EXPORT_TYPE")) {
					
					jUploadUtils.uploadExportType(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());

				}else if(objectJETL.getObjectType().equals("DEPLOY")) {
				
					jUploadUtils.uploadDeploy(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());

				}else if(objectJETL.getObjectType().equals("DATAMODEL_DATA_FLOW")) {
					
					jUploadUtils.uploadDataModelDataFlow(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());

				}else if(objectJETL.getObjectType().equals("DATAMODEL_PHYSICAL_ENTITY")) {
					
					jUploadUtils.uploadDataModelPhysicalEntity(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());

				}else if(objectJETL.getObjectType().equals("DATAMODEL_PHYSICAL_MODEL")) {
					
					jUploadUtils.uploadDataModelPhysicalModel(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());

				}else if(objectJETL.getObjectType().equals("TWITTER")) {
					
					jUploadUtils.uploadTwitter(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());

				}else if(objectJETL.getObjectType().equals("OS_COMMAND")) {
				
					jUploadUtils.uploadOSCommand(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());

				}else if(objectJETL.getObjectType().equals("REST_API")) {
					
					jUploadUtils.uploadRestAPI(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());

				}else if(objectJETL.getObjectType().equals("GIT")) {
					
					jUploadUtils.uploadGit(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());

				}else if(objectJETL.getObjectType().equals("DATAMODEL_GLOSSARY_TERM")) {
					
					jUploadUtils.uploadDataModelGlossaryTerm(objectJETL.getObjectName(), mapConnectionJETLServer, objectJETL.isUploadPreview());
				}
			
				// Atualiza o Map com o resultado
				if(jUploadUtils.getPreviewMapObject().size() > 0 && jUploadUtils.getPreviewMapObject().containsKey(objectJETL.getObjectName() + "#JETL_UPLOAD#" + objectJETL.getObjectType())) {
					for(String strKey: jUploadUtils.getPreviewMapObject().keySet()) {
						if(!mapUploadObjects.containsKey(strKey)) {
							HashMap<String,String> mapTmp = jUploadUtils.getPreviewMapObject().get(strKey);
							mapTmp.put("STATUS", "3");
							mapTmp.put("DEPLOY_LABEL", objectJETL.getUploadDescription());
							mapUploadObjects.put(strKey, mapTmp);
						}
					}
				}else {
					// Without a preview entry, the object gets a placeholder row with ID "0",
					// ACTION NOT_FOUND and STATUS "4". The containsKey check keeps a repeated ID
					// from adding a second row.
					if(!mapUploadObjects.containsKey(objectJETL.getObjectName() + "#JETL_UPLOAD#" + objectJETL.getObjectType())) {
						HashMap<String,String> mapTmp = new HashMap<String,String>();
						mapTmp.put("ID", "0");
						mapTmp.put("NAME", objectJETL.getObjectName());
						mapTmp.put("TYPE", objectJETL.getObjectType());
						mapTmp.put("ACTION", "NOT_FOUND");
						mapTmp.put("STATUS", "4");
						mapTmp.put("DEPLOY_LABEL", objectJETL.getUploadDescription());
						mapUploadObjects.put(objectJETL.getObjectName() + "#JETL_UPLOAD#" + objectJETL.getObjectType(), mapTmp);
					}
				}
			}
			// The result map is stored only after every object is processed, and the menu is then
			// reloaded for the requesting user. Both steps are skipped when an upload throws.
			objectJETL.setMapUploadObjects(mapUploadObjects);
			jetlClientUtils.reloadMenu(objectJETL.getModifiedBy());
		}catch(Exception ex) {
			// This message replaces any message recorded earlier.
			objectJETL.setMessage(ex.getMessage());
		}
		
		// Fecha a conexão com o sistema origem utilizado para fazer o upload
		if(jUploadUtils != null) {try {jUploadUtils.closeSourceConnection();}catch(Exception ex) {logger.error("Error - " + ex.toString());}}
		
		return objectJETL;
		
	}
	
}
