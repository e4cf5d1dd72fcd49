package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import org.apache.commons.lang3.math.NumberUtils;

public class JiangETLTransmission {
	String strTransmissionId;
	String strJobName;
	String strTransmissionName;
	String strInputOutput;
	String strConnectionType;
	String strParameter;
	String strQuery;
	String strQuery1;
	String strTransmissionMethod;
	int intExportTypeId;
	int intConnectionId1;
	String strExportFilter;
	String strBackupFilename;
	String strBackupDirectoryExportType;
	String strFgPurge;
	String strYear = ""; 
	String strMonth = ""; 
	String strDay = "";
	String strColumnNameParameter;
	String strUncompressAfterTransmission = "";
	String strUncompressPasswordAfterTransmission = "";
	String strCompressBeforeTransmission = "";
	String strCompressPasswordBeforeTransmission = "";
	String strFgUseTempFile = "";
	String strFgCreateFolder = "N";
	String strFgKeepSourceModifiedDate = "N";
	HashMap<String,String> mapConnection;
	HashMap<String,String> mapSourceConnection;
	HashMap<String,String> mapDestinyConnection;
	Connection connSQLTmp;
	PreparedStatement pstmt;
	ResultSet rsParameter;
	ResultSet rsQuery;
	ResultSet rsQuery1;
	String strParm1 = "";
	String strParm2 = "";
	String strParm3 = "";
	String strParm4 = "";
	String strParm5 = "";
	String strParm6 = "";
	String strParm7 = "";
	String strParm8 = "";
	String strSourceConnection = "";
	String strSourceConnectionURL = "";
	String strSourceConnectionUser = "";
	String strSourceConnectionPassword = "";
	String strSourceConnectionType = "";
	String strDestinyConnection = "";
	String strDestinyConnectionURL = "";
	String strDestinyConnectionUser = "";
	String strDestinyConnectionPassword = "";
	String strDestinyConnectionType = "";
	String strEncryptType = "";
	String strEncryptPrivateKeyFile = "";
	String strEncryptPrivateKeyFilePassword = "";
	String strEncryptPublicKeyFile = "";
	Logger logger;
	int sourceConnectionId;
	int destinyConnectionId;
	JiangUtils jUtils;
	
	long startTime;
	long endTime;
	long elapsed;
	

	/**
	 * Execute the ETL Job
	 * 
	 * @throws Exception
	 */
	public void execute() throws Exception {
		try {
			this.jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, this.logger);
			logger.info("[JiangETLTransmission][" + strJobName + "][execute] Starting Connection...");
			String strFilename;
			String strSourceDirectory;
			String strDestinyDirectory;
			String strMinAmountFile;
			String strBackupDirectory;
			try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
				logger.info("[JiangETLTransmission][" + strJobName + "][execute] Connection Successful.");
				logger.info("[JiangETLTransmission][" + strJobName + "][execute] Transmission Id - "+strTransmissionId);
			    connSQL.setAutoCommit(false);

			    startTime = System.currentTimeMillis();
			    
				pstmt = connSQL.prepareStatement("SELECT A.TRANSMISSION_NAME, A.TRANSMISSION_NAME, A.FILENAME, A.INPUT_OUTPUT, F.SHDESC CONNECTION_TYPE, A.SOURCE_DIRECTORY, A.DESTINY_DIRECTORY, A.PARAMETER, A.MIN_AMOUNT_FILE, A.BACKUP_DIRECTORY, A.TRANSMISSION_METHOD, A.EXPORT_TYPE_ID, A.FG_PURGE, A.UNCOMPRESS_AFTER_TRANSMISSION, A.UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION, A.COMPRESS_BEFORE_TRANSMISSION, A.COMPRESS_PASSWORD_BEFORE_TRANSMISSION, A.FG_USE_TEMP_FILE, A.FG_CREATE_FOLDER, A.FG_KEEP_SOURCE_MODIFIED_DATE, A.SOURCE_CONNECTION_ID, A.DESTINY_CONNECTION_ID, B.CONNECTION_NAME SOURCE_CONNECTION, B.CONNECTION_URL SOURCE_CONNECTION_URL, B.CONNECTION_USER SOURCE_CONNECTION_USER, B.CONNECTION_PASSWORD SOURCE_CONNECTION_PASSWORD, C.SHDESC SOURCE_CONNECTION_TYPE, D.CONNECTION_NAME DESTINY_CONNECTION, D.CONNECTION_URL DESTINY_CONNECTION_URL, D.CONNECTION_USER DESTINY_CONNECTION_USER, D.CONNECTION_PASSWORD DESTINY_CONNECTION_PASSWORD, E.SHDESC DESTINY_CONNECTION_TYPE, G.SHDESC ENCRYPT_TYPE, H.KEY_FILE PRIVATE_KEY_ENCRYPT_FILE, H.KEY_PASSWORD PRIVATE_KEY_ENCRYPT_FILE_PASSWORD, I.KEY_FILE PUBLIC_KEY_ENCRYPT_FILE FROM JETL_T_TRANSMISSION A LEFT OUTER JOIN JETL_T_CONNECTION B ON A.SOURCE_CONNECTION_ID = B.CONNECTION_ID LEFT OUTER JOIN JETL_R_CONNECTION_TYPE C ON B.CONNECTION_TYPE_ID = C.CONNECTION_TYPE_ID LEFT OUTER JOIN JETL_T_CONNECTION D ON A.DESTINY_CONNECTION_ID = D.CONNECTION_ID LEFT OUTER JOIN JETL_R_CONNECTION_TYPE E ON D.CONNECTION_TYPE_ID = E.CONNECTION_TYPE_ID INNER JOIN JETL_R_CONNECTION_TYPE F ON A.CONNECTION_TYPE_ID = F.CONNECTION_TYPE_ID LEFT OUTER JOIN JETL_R_ENCRYPT_TYPE G ON A.ENCRYPT_TYPE_ID = G.ENCRYPT_TYPE_ID LEFT OUTER JOIN JETL_R_ENCRYPT_KEY_FILE H ON A.PRIVATE_KEY_ENCRYPT_FILE_ID = H.ENCRYPT_KEY_FILE_ID LEFT OUTER JOIN JETL_R_ENCRYPT_KEY_FILE I ON A.PUBLIC_KEY_ENCRYPT_FILE_ID = I.ENCRYPT_KEY_FILE_ID WHERE A.TRANSMISSION_ID = ?");
				pstmt.setString(1,  strTransmissionId);
				rsParameter = pstmt.executeQuery();
				if(rsParameter.next()) {
					strTransmissionName = rsParameter.getString("TRANSMISSION_NAME");
					strFilename = rsParameter.getString("FILENAME");
					strInputOutput = rsParameter.getString("INPUT_OUTPUT");
					strConnectionType = rsParameter.getString("CONNECTION_TYPE");
					strSourceDirectory = rsParameter.getString("SOURCE_DIRECTORY");
					strDestinyDirectory = rsParameter.getString("DESTINY_DIRECTORY");
					strParameter = rsParameter.getString("PARAMETER") == null ? "" : rsParameter.getString("PARAMETER");
					strMinAmountFile = rsParameter.getString("MIN_AMOUNT_FILE") == null || rsParameter.getString("MIN_AMOUNT_FILE").equals("") ? "0" : rsParameter.getString("MIN_AMOUNT_FILE");
					strBackupDirectory = rsParameter.getString("BACKUP_DIRECTORY") == null ? "" : rsParameter.getString("BACKUP_DIRECTORY");
					strTransmissionMethod = rsParameter.getString("TRANSMISSION_METHOD");
					intExportTypeId = rsParameter.getInt("EXPORT_TYPE_ID");
					strFgPurge = rsParameter.getString("FG_PURGE") == null ? "" : rsParameter.getString("FG_PURGE");
					strUncompressAfterTransmission = rsParameter.getString("UNCOMPRESS_AFTER_TRANSMISSION") == null ? "" : rsParameter.getString("UNCOMPRESS_AFTER_TRANSMISSION");
					strUncompressPasswordAfterTransmission = rsParameter.getString("UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION") == null ? "" : launcherJETL.getEncryptDecrypt().decrypt(rsParameter.getString("UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION"));
					strCompressBeforeTransmission = rsParameter.getString("COMPRESS_BEFORE_TRANSMISSION") == null ? "" : rsParameter.getString("COMPRESS_BEFORE_TRANSMISSION");
					strCompressPasswordBeforeTransmission = rsParameter.getString("COMPRESS_PASSWORD_BEFORE_TRANSMISSION") == null ? "" : launcherJETL.getEncryptDecrypt().decrypt(rsParameter.getString("COMPRESS_PASSWORD_BEFORE_TRANSMISSION"));
					strSourceConnection = rsParameter.getString("SOURCE_CONNECTION");
					strSourceConnectionURL = rsParameter.getString("SOURCE_CONNECTION_URL");
					strSourceConnectionUser = rsParameter.getString("SOURCE_CONNECTION_USER");
					strSourceConnectionPassword = rsParameter.getString("SOURCE_CONNECTION_PASSWORD");
					strSourceConnectionType = rsParameter.getString("SOURCE_CONNECTION_TYPE");
					strDestinyConnection = rsParameter.getString("DESTINY_CONNECTION");
					strDestinyConnectionURL = rsParameter.getString("DESTINY_CONNECTION_URL");
					strDestinyConnectionUser = rsParameter.getString("DESTINY_CONNECTION_USER");
					strDestinyConnectionPassword = rsParameter.getString("DESTINY_CONNECTION_PASSWORD");
					strDestinyConnectionType = rsParameter.getString("DESTINY_CONNECTION_TYPE");
					sourceConnectionId = rsParameter.getInt("SOURCE_CONNECTION_ID");
					destinyConnectionId = rsParameter.getInt("DESTINY_CONNECTION_ID");
					strFgUseTempFile = rsParameter.getString("FG_USE_TEMP_FILE") == null ? "N" : rsParameter.getString("FG_USE_TEMP_FILE");
					strFgCreateFolder = rsParameter.getString("FG_CREATE_FOLDER") == null ? "N" : rsParameter.getString("FG_CREATE_FOLDER");
					strFgKeepSourceModifiedDate = rsParameter.getString("FG_KEEP_SOURCE_MODIFIED_DATE") == null ? "N" : rsParameter.getString("FG_KEEP_SOURCE_MODIFIED_DATE");
					strEncryptType = rsParameter.getString("ENCRYPT_TYPE") == null ? "" : rsParameter.getString("ENCRYPT_TYPE");
					strEncryptPrivateKeyFile = rsParameter.getString("PRIVATE_KEY_ENCRYPT_FILE") == null ? "" : rsParameter.getString("PRIVATE_KEY_ENCRYPT_FILE");
					strEncryptPrivateKeyFilePassword = rsParameter.getString("PRIVATE_KEY_ENCRYPT_FILE_PASSWORD") == null ? "" : rsParameter.getString("PRIVATE_KEY_ENCRYPT_FILE_PASSWORD");
					strEncryptPublicKeyFile = rsParameter.getString("PUBLIC_KEY_ENCRYPT_FILE") == null ? "" : rsParameter.getString("PUBLIC_KEY_ENCRYPT_FILE");

				} else {
					throw new Exception("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] - A transmissao ["+strTransmissionId+"] nao encontrada !!!");
				}
				rsParameter.close();
				pstmt.close();
				logger.info("[JiangETLTransmission][" + strJobName + "][execute] Closed Connection.");
			}
			
			if (launcherJETL.getMapConnection().containsKey("jetl-homedir-core") && !((String) launcherJETL.getMapConnection().get("jetl-homedir-core")).equals("")) {
				strEncryptPrivateKeyFile = strEncryptPrivateKeyFile.replace((CharSequence)launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
				strEncryptPublicKeyFile = strEncryptPublicKeyFile.replace((CharSequence)launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
			}

			HashMap<String,String> mapParameters = new HashMap<String,String>();			
			if(strParm1 != null && !strParm1.equals("")) {
				strFilename = strFilename.replace("<<PARM1>>", strParm1);
				strSourceDirectory = strSourceDirectory.replace("<<PARM1>>", strParm1);
				strDestinyDirectory = strDestinyDirectory.replace("<<PARM1>>", strParm1);
				strParameter = strParameter.replace("<<PARM1>>", strParm1);
				strBackupDirectory = strBackupDirectory.replace("<<PARM1>>", strParm1);
				strSourceConnection = strSourceConnection == null ? strSourceConnection : strSourceConnection.replace("<<PARM1>>", strParm1);
				strSourceConnectionURL = strSourceConnectionURL == null ? strSourceConnectionURL : strSourceConnectionURL.replace("<<PARM1>>", strParm1);
				strSourceConnectionUser = strSourceConnectionUser == null ? strSourceConnectionUser : strSourceConnectionUser.replace("<<PARM1>>", strParm1);
				strSourceConnectionPassword = strSourceConnectionPassword == null ? strSourceConnectionPassword : strSourceConnectionPassword.replace("<<PARM1>>", strParm1);
				strSourceConnectionType = strSourceConnectionType == null ? strSourceConnectionType : strSourceConnectionType.replace("<<PARM1>>", strParm1);
				strDestinyConnection = strDestinyConnection == null ? strDestinyConnection : strDestinyConnection.replace("<<PARM1>>", strParm1);
				strDestinyConnectionURL = strDestinyConnectionURL == null ? strDestinyConnectionURL : strDestinyConnectionURL.replace("<<PARM1>>", strParm1);
				strDestinyConnectionUser = strDestinyConnectionUser == null ? strDestinyConnectionUser : strDestinyConnectionUser.replace("<<PARM1>>", strParm1);
				strDestinyConnectionPassword = strDestinyConnectionPassword == null ? strDestinyConnectionPassword : strDestinyConnectionPassword.replace("<<PARM1>>", strParm1);
				strDestinyConnectionType = strDestinyConnectionType == null ? strDestinyConnectionType : strDestinyConnectionType.replace("<<PARM1>>", strParm1);
				mapParameters.put("PARM1",strParm1);
			}
			
			if(strParm2 != null && !strParm2.equals("")) {
				strFilename = strFilename.replace("<<PARM2>>", strParm2);
				strSourceDirectory = strSourceDirectory.replace("<<PARM2>>", strParm2);
				strDestinyDirectory = strDestinyDirectory.replace("<<PARM2>>", strParm2);
				strParameter = strParameter.replace("<<PARM2>>", strParm2);
				strBackupDirectory = strBackupDirectory.replace("<<PARM2>>", strParm2);
				strSourceConnection = strSourceConnection == null ? strSourceConnection : strSourceConnection.replace("<<PARM2>>", strParm2);
				strSourceConnectionURL = strSourceConnectionURL == null ? strSourceConnectionURL : strSourceConnectionURL.replace("<<PARM2>>", strParm2);
				strSourceConnectionUser = strSourceConnectionUser == null ? strSourceConnectionUser : strSourceConnectionUser.replace("<<PARM2>>", strParm2);
				strSourceConnectionPassword = strSourceConnectionPassword == null ? strSourceConnectionPassword : strSourceConnectionPassword.replace("<<PARM2>>", strParm2);
				strSourceConnectionType = strSourceConnectionType == null ? strSourceConnectionType : strSourceConnectionType.replace("<<PARM2>>", strParm2);
				strDestinyConnection = strDestinyConnection == null ? strDestinyConnection : strDestinyConnection.replace("<<PARM2>>", strParm2);
				strDestinyConnectionURL = strDestinyConnectionURL == null ? strDestinyConnectionURL : strDestinyConnectionURL.replace("<<PARM2>>", strParm2);
				strDestinyConnectionUser = strDestinyConnectionUser == null ? strDestinyConnectionUser : strDestinyConnectionUser.replace("<<PARM2>>", strParm2);
				strDestinyConnectionPassword = strDestinyConnectionPassword == null ? strDestinyConnectionPassword : strDestinyConnectionPassword.replace("<<PARM2>>", strParm2);
				strDestinyConnectionType = strDestinyConnectionType == null ? strDestinyConnectionType : strDestinyConnectionType.replace("<<PARM2>>", strParm2);
				mapParameters.put("PARM2",strParm2);
			}
			
			if(strParm3 != null && !strParm3.equals("")) {
				strFilename = strFilename.replace("<<PARM3>>", strParm3);
				strSourceDirectory = strSourceDirectory.replace("<<PARM3>>", strParm3);
				strDestinyDirectory = strDestinyDirectory.replace("<<PARM3>>", strParm3);
				strParameter = strParameter.replace("<<PARM3>>", strParm3);
				strBackupDirectory = strBackupDirectory.replace("<<PARM3>>", strParm3);
				strSourceConnection = strSourceConnection == null ? strSourceConnection : strSourceConnection.replace("<<PARM3>>", strParm3);
				strSourceConnectionURL = strSourceConnectionURL == null ? strSourceConnectionURL : strSourceConnectionURL.replace("<<PARM3>>", strParm3);
				strSourceConnectionUser = strSourceConnectionUser == null ? strSourceConnectionUser : strSourceConnectionUser.replace("<<PARM3>>", strParm3);
				strSourceConnectionPassword = strSourceConnectionPassword == null ? strSourceConnectionPassword : strSourceConnectionPassword.replace("<<PARM3>>", strParm3);
				strSourceConnectionType = strSourceConnectionType == null ? strSourceConnectionType : strSourceConnectionType.replace("<<PARM3>>", strParm3);
				strDestinyConnection = strDestinyConnection == null ? strDestinyConnection : strDestinyConnection.replace("<<PARM3>>", strParm3);
				strDestinyConnectionURL = strDestinyConnectionURL == null ? strDestinyConnectionURL : strDestinyConnectionURL.replace("<<PARM3>>", strParm3);
				strDestinyConnectionUser = strDestinyConnectionUser == null ? strDestinyConnectionUser : strDestinyConnectionUser.replace("<<PARM3>>", strParm3);
				strDestinyConnectionPassword = strDestinyConnectionPassword == null ? strDestinyConnectionPassword : strDestinyConnectionPassword.replace("<<PARM3>>", strParm3);
				strDestinyConnectionType = strDestinyConnectionType == null ? strDestinyConnectionType : strDestinyConnectionType.replace("<<PARM3>>", strParm3);
				mapParameters.put("PARM3",strParm3);
			}
			
			if(strParm4 != null && !strParm4.equals("")) {
				strFilename = strFilename.replace("<<PARM4>>", strParm4);
				strSourceDirectory = strSourceDirectory.replace("<<PARM4>>", strParm4);
				strDestinyDirectory = strDestinyDirectory.replace("<<PARM4>>", strParm4);
				strParameter = strParameter.replace("<<PARM4>>", strParm4);
				strBackupDirectory = strBackupDirectory.replace("<<PARM4>>", strParm4);
				strSourceConnection = strSourceConnection == null ? strSourceConnection : strSourceConnection.replace("<<PARM4>>", strParm4);
				strSourceConnectionURL = strSourceConnectionURL == null ? strSourceConnectionURL : strSourceConnectionURL.replace("<<PARM4>>", strParm4);
				strSourceConnectionUser = strSourceConnectionUser == null ? strSourceConnectionUser : strSourceConnectionUser.replace("<<PARM4>>", strParm4);
				strSourceConnectionPassword = strSourceConnectionPassword == null ? strSourceConnectionPassword : strSourceConnectionPassword.replace("<<PARM4>>", strParm4);
				strSourceConnectionType = strSourceConnectionType == null ? strSourceConnectionType : strSourceConnectionType.replace("<<PARM4>>", strParm4);
				strDestinyConnection = strDestinyConnection == null ? strDestinyConnection : strDestinyConnection.replace("<<PARM4>>", strParm4);
				strDestinyConnectionURL = strDestinyConnectionURL == null ? strDestinyConnectionURL : strDestinyConnectionURL.replace("<<PARM4>>", strParm4);
				strDestinyConnectionUser = strDestinyConnectionUser == null ? strDestinyConnectionUser : strDestinyConnectionUser.replace("<<PARM4>>", strParm4);
				strDestinyConnectionPassword = strDestinyConnectionPassword == null ? strDestinyConnectionPassword : strDestinyConnectionPassword.replace("<<PARM4>>", strParm4);
				strDestinyConnectionType = strDestinyConnectionType == null ? strDestinyConnectionType : strDestinyConnectionType.replace("<<PARM4>>", strParm4);
				mapParameters.put("PARM4",strParm4);
			}
			
			if(strParm5 != null && !strParm5.equals("")) {
				strFilename = strFilename.replace("<<PARM5>>", strParm5);
				strSourceDirectory = strSourceDirectory.replace("<<PARM5>>", strParm5);
				strDestinyDirectory = strDestinyDirectory.replace("<<PARM5>>", strParm5);
				strParameter = strParameter.replace("<<PARM5>>", strParm5);
				strBackupDirectory = strBackupDirectory.replace("<<PARM5>>", strParm5);
				strSourceConnection = strSourceConnection == null ? strSourceConnection : strSourceConnection.replace("<<PARM5>>", strParm5);
				strSourceConnectionURL = strSourceConnectionURL == null ? strSourceConnectionURL : strSourceConnectionURL.replace("<<PARM5>>", strParm5);
				strSourceConnectionUser = strSourceConnectionUser == null ? strSourceConnectionUser : strSourceConnectionUser.replace("<<PARM5>>", strParm5);
				strSourceConnectionPassword = strSourceConnectionPassword == null ? strSourceConnectionPassword : strSourceConnectionPassword.replace("<<PARM5>>", strParm5);
				strSourceConnectionType = strSourceConnectionType == null ? strSourceConnectionType : strSourceConnectionType.replace("<<PARM5>>", strParm5);
				strDestinyConnection = strDestinyConnection == null ? strDestinyConnection : strDestinyConnection.replace("<<PARM5>>", strParm5);
				strDestinyConnectionURL = strDestinyConnectionURL == null ? strDestinyConnectionURL : strDestinyConnectionURL.replace("<<PARM5>>", strParm5);
				strDestinyConnectionUser = strDestinyConnectionUser == null ? strDestinyConnectionUser : strDestinyConnectionUser.replace("<<PARM5>>", strParm5);
				strDestinyConnectionPassword = strDestinyConnectionPassword == null ? strDestinyConnectionPassword : strDestinyConnectionPassword.replace("<<PARM5>>", strParm5);
				strDestinyConnectionType = strDestinyConnectionType == null ? strDestinyConnectionType : strDestinyConnectionType.replace("<<PARM5>>", strParm5);
				mapParameters.put("PARM5",strParm5);
			}
			
			if(strParm6 != null && !strParm6.equals("")) {
				strFilename = strFilename.replace("<<PARM6>>", strParm6);
				strSourceDirectory = strSourceDirectory.replace("<<PARM6>>", strParm6);
				strDestinyDirectory = strDestinyDirectory.replace("<<PARM6>>", strParm6);
				strParameter = strParameter.replace("<<PARM6>>", strParm6);
				strBackupDirectory = strBackupDirectory.replace("<<PARM6>>", strParm6);
				strSourceConnection = strSourceConnection == null ? strSourceConnection : strSourceConnection.replace("<<PARM6>>", strParm6);
				strSourceConnectionURL = strSourceConnectionURL == null ? strSourceConnectionURL : strSourceConnectionURL.replace("<<PARM6>>", strParm6);
				strSourceConnectionUser = strSourceConnectionUser == null ? strSourceConnectionUser : strSourceConnectionUser.replace("<<PARM6>>", strParm6);
				strSourceConnectionPassword = strSourceConnectionPassword == null ? strSourceConnectionPassword : strSourceConnectionPassword.replace("<<PARM6>>", strParm6);
				strSourceConnectionType = strSourceConnectionType == null ? strSourceConnectionType : strSourceConnectionType.replace("<<PARM6>>", strParm6);
				strDestinyConnection = strDestinyConnection == null ? strDestinyConnection : strDestinyConnection.replace("<<PARM6>>", strParm6);
				strDestinyConnectionURL = strDestinyConnectionURL == null ? strDestinyConnectionURL : strDestinyConnectionURL.replace("<<PARM6>>", strParm6);
				strDestinyConnectionUser = strDestinyConnectionUser == null ? strDestinyConnectionUser : strDestinyConnectionUser.replace("<<PARM6>>", strParm6);
				strDestinyConnectionPassword = strDestinyConnectionPassword == null ? strDestinyConnectionPassword : strDestinyConnectionPassword.replace("<<PARM6>>", strParm6);
				strDestinyConnectionType = strDestinyConnectionType == null ? strDestinyConnectionType : strDestinyConnectionType.replace("<<PARM6>>", strParm6);
				mapParameters.put("PARM6",strParm6);
			}
			
			if(strParm7 != null && !strParm7.equals("")) {
				strFilename = strFilename.replace("<<PARM7>>", strParm7);
				strSourceDirectory = strSourceDirectory.replace("<<PARM7>>", strParm7);
				strDestinyDirectory = strDestinyDirectory.replace("<<PARM7>>", strParm7);
				strParameter = strParameter.replace("<<PARM7>>", strParm7);
				strBackupDirectory = strBackupDirectory.replace("<<PARM7>>", strParm7);
				strSourceConnection = strSourceConnection == null ? strSourceConnection : strSourceConnection.replace("<<PARM7>>", strParm7);
				strSourceConnectionURL = strSourceConnectionURL == null ? strSourceConnectionURL : strSourceConnectionURL.replace("<<PARM7>>", strParm7);
				strSourceConnectionUser = strSourceConnectionUser == null ? strSourceConnectionUser : strSourceConnectionUser.replace("<<PARM7>>", strParm7);
				strSourceConnectionPassword = strSourceConnectionPassword == null ? strSourceConnectionPassword : strSourceConnectionPassword.replace("<<PARM7>>", strParm7);
				strSourceConnectionType = strSourceConnectionType == null ? strSourceConnectionType : strSourceConnectionType.replace("<<PARM7>>", strParm7);
				strDestinyConnection = strDestinyConnection == null ? strDestinyConnection : strDestinyConnection.replace("<<PARM7>>", strParm7);
				strDestinyConnectionURL = strDestinyConnectionURL == null ? strDestinyConnectionURL : strDestinyConnectionURL.replace("<<PARM7>>", strParm7);
				strDestinyConnectionUser = strDestinyConnectionUser == null ? strDestinyConnectionUser : strDestinyConnectionUser.replace("<<PARM7>>", strParm7);
				strDestinyConnectionPassword = strDestinyConnectionPassword == null ? strDestinyConnectionPassword : strDestinyConnectionPassword.replace("<<PARM7>>", strParm7);
				strDestinyConnectionType = strDestinyConnectionType == null ? strDestinyConnectionType : strDestinyConnectionType.replace("<<PARM7>>", strParm7);
				mapParameters.put("PARM7",strParm7);
			}
			
			if(strParm8 != null && !strParm8.equals("")) {
				strFilename = strFilename.replace("<<PARM8>>", strParm8);
				strSourceDirectory = strSourceDirectory.replace("<<PARM8>>", strParm8);
				strDestinyDirectory = strDestinyDirectory.replace("<<PARM8>>", strParm8);
				strParameter = strParameter.replace("<<PARM8>>", strParm8);
				strBackupDirectory = strBackupDirectory.replace("<<PARM8>>", strParm8);
				strSourceConnection = strSourceConnection == null ? strSourceConnection : strSourceConnection.replace("<<PARM8>>", strParm8);
				strSourceConnectionURL = strSourceConnectionURL == null ? strSourceConnectionURL : strSourceConnectionURL.replace("<<PARM8>>", strParm8);
				strSourceConnectionUser = strSourceConnectionUser == null ? strSourceConnectionUser : strSourceConnectionUser.replace("<<PARM8>>", strParm8);
				strSourceConnectionPassword = strSourceConnectionPassword == null ? strSourceConnectionPassword : strSourceConnectionPassword.replace("<<PARM8>>", strParm8);
				strSourceConnectionType = strSourceConnectionType == null ? strSourceConnectionType : strSourceConnectionType.replace("<<PARM8>>", strParm8);
				strDestinyConnection = strDestinyConnection == null ? strDestinyConnection : strDestinyConnection.replace("<<PARM8>>", strParm8);
				strDestinyConnectionURL = strDestinyConnectionURL == null ? strDestinyConnectionURL : strDestinyConnectionURL.replace("<<PARM8>>", strParm8);
				strDestinyConnectionUser = strDestinyConnectionUser == null ? strDestinyConnectionUser : strDestinyConnectionUser.replace("<<PARM8>>", strParm8);
				strDestinyConnectionPassword = strDestinyConnectionPassword == null ? strDestinyConnectionPassword : strDestinyConnectionPassword.replace("<<PARM8>>", strParm8);
				strDestinyConnectionType = strDestinyConnectionType == null ? strDestinyConnectionType : strDestinyConnectionType.replace("<<PARM8>>", strParm8);
				mapParameters.put("PARM8",strParm8);
			}
			
			mapSourceConnection = new HashMap<String,String>();
			mapSourceConnection.put("nome", strSourceConnection == null ? "" : strSourceConnection);
			mapSourceConnection.put("string-conexao", strSourceConnectionURL == null ? "" : strSourceConnectionURL);
			mapSourceConnection.put("usuario", strSourceConnectionUser == null ? "" : strSourceConnectionUser);
			mapSourceConnection.put("senha", strSourceConnectionPassword == null ? "" : launcherJETL.getEncryptDecrypt().decrypt(strSourceConnectionPassword));
			mapSourceConnection.put("tipo-conexao", strSourceConnectionType == null ? "" : strSourceConnectionType);
			
			mapDestinyConnection = new HashMap<String,String>();
			mapDestinyConnection.put("nome", strDestinyConnection == null ? "" : strDestinyConnection);
			mapDestinyConnection.put("string-conexao", strDestinyConnectionURL == null ? "" : strDestinyConnectionURL);
			mapDestinyConnection.put("usuario", strDestinyConnectionUser == null ? "" : strDestinyConnectionUser);
			mapDestinyConnection.put("senha", strDestinyConnectionPassword == null ? "" : launcherJETL.getEncryptDecrypt().decrypt(strDestinyConnectionPassword));
			mapDestinyConnection.put("tipo-conexao", strDestinyConnectionType == null ? "" : strDestinyConnectionType);
			
			strFilename = strFilename.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);			
			strSourceDirectory = strSourceDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);			
			strDestinyDirectory = strDestinyDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);			
			strBackupDirectory = strBackupDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);			
			strParameter = strParameter.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);			
			
			if(strEncryptPrivateKeyFilePassword != null && !strEncryptPrivateKeyFilePassword.equals("")) {
				strEncryptPrivateKeyFilePassword =  launcherJETL.getEncryptDecrypt().decrypt(strEncryptPrivateKeyFilePassword);
			}
			
			// Strip MODIFIED_DATE and MODIFIED_DATE_MASK entries; what remains is run as the parameter query.
			String strParameterClean = "";
			if(strParameter != null && !strParameter.equals("") && strParameter.indexOf("MODIFIED_DATE=") > -1){
				String strModifiedDateTmp = strParameter.substring(strParameter.indexOf("MODIFIED_DATE=") + "MODIFIED_DATE=".length(), strParameter.indexOf("<<JETL:SEP>>",strParameter.indexOf("MODIFIED_DATE="))  > -1 ? strParameter.indexOf("<<JETL:SEP>>",strParameter.indexOf("MODIFIED_DATE=")) : strParameter.length());
				strParameterClean = strParameter.replace("MODIFIED_DATE="+strModifiedDateTmp,"");
			}
			if(strParameterClean != null && !strParameterClean.equals("") && strParameterClean.indexOf("MODIFIED_DATE_MASK=") > -1){
				String strFilenameDateMaskTmp = strParameterClean.substring(strParameterClean.indexOf("MODIFIED_DATE_MASK=") + "MODIFIED_DATE_MASK=".length(), strParameterClean.indexOf("<<JETL:SEP>>",strParameterClean.indexOf("MODIFIED_DATE_MASK="))  > -1 ? strParameterClean.indexOf("<<JETL:SEP>>",strParameterClean.indexOf("MODIFIED_DATE_MASK=")) : strParameterClean.length());
				strParameterClean = strParameterClean.replace("MODIFIED_DATE_MASK="+strFilenameDateMaskTmp,"");
			}
			if(strParameterClean.equals("<<JETL:SEP>>")) {
				strParameterClean = "";
			}
			
			if(strParameterClean != null && !strParameterClean.equals("")) {
				try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
					Statement stmtParameter = connSQL.createStatement();
					ResultSet rsParameter = stmtParameter.executeQuery(strParameterClean);
					ResultSetMetaData rsParameterMetaData = rsParameter.getMetaData();
					strColumnNameParameter = rsParameterMetaData.getColumnName(1);
					if(rsParameter.next()) {
						strFilename =  strFilename.replace("<<PARAMETRO>>", rsParameter.getString(1));
					}
					if(strColumnNameParameter.equals("YYYYMMDD")) {
						strYear  = rsParameter.getString(1).substring(0, 4);
						strMonth = rsParameter.getString(1).substring(4, 6);
						strDay   = rsParameter.getString(1).substring(6, 8);
					} else if(strColumnNameParameter.equals("YYYYMM")) {
						strYear  = rsParameter.getString(1).substring(0, 4);
						strMonth = rsParameter.getString(1).substring(4, 6);
						strDay   = "";
					} else if(strColumnNameParameter.equals("MMYYYY")) {
						strYear  = rsParameter.getString(1).substring(2, 6);
						strMonth = rsParameter.getString(1).substring(0, 2);
						strDay   = "";
					} else if(strColumnNameParameter.equals("DDMMYYYY")) {
						strYear  = rsParameter.getString(1).substring(4, 8);
						strMonth = rsParameter.getString(1).substring(2, 4);
						strDay   = rsParameter.getString(1).substring(0, 2);
					} else if(strColumnNameParameter.equals("DDMM")) {
						strYear  = "";
						strMonth = rsParameter.getString(1).substring(2, 4);
						strDay   = rsParameter.getString(1).substring(0, 2);
					} else if(strColumnNameParameter.equals("MMDD")) {
						strYear  = "";
						strMonth = rsParameter.getString(1).substring(0, 2);
						strDay   = rsParameter.getString(1).substring(2, 4);
					}
					
					rsParameter.close();
					stmtParameter.close();
				}
			}

			logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] - SOURCE_CONNECTION_URL - "+mapSourceConnection.get("string-conexao"));
			logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] - SOURCE_CONNECTION_USER - "+mapSourceConnection.get("usuario"));
			logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] - TRANSMISSION_NAME - "+strTransmissionName);
			logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] - FILENAME - "+strFilename);
			logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] - INPUT_OUTPUT - "+strInputOutput);
			logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] - CONNECTION_TYPE - "+strConnectionType);
			logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] - SOURCE_DIRECTORY - "+strSourceDirectory);
			logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] - DESTINY_DIRECTORY - "+strDestinyDirectory);
			logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] - PARAMETER - "+strParameter);
			logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] - MIN_AMOUNT_FILE - "+strMinAmountFile);
			logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] - BACKUP_DIRECTORY - "+strBackupDirectory);
			logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] - FG_PURGE - "+strFgPurge);
			logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] - FG_USE_TEMP_FILE - "+strFgUseTempFile);
			
			// <<JETL:TAG:...>> - START
			String strTag = "";
			String strTagName = "";
			String strTagAttribute = "";
			String strFilenameOrig = strFilename;
			String strSourceDirectoryOrig = strSourceDirectory;
			String strDestinyDirectoryOrig = strDestinyDirectory;
			String strMinAmountFileOrig = strMinAmountFile;
			String strBackupDirectoryOrig = strBackupDirectory;
			if( strFilename.indexOf("<<JETL:TAG:") > -1 || 
				strSourceDirectory.indexOf("<<JETL:TAG:") > -1 || 
				strDestinyDirectory.indexOf("<<JETL:TAG:") > -1 || 
				strMinAmountFile.indexOf("<<JETL:TAG:") > -1 ||
				strBackupDirectory.indexOf("<<JETL:TAG:") > -1) {
				if(strFilename.indexOf("<<JETL:TAG:") > -1 ) {
					strTag = strFilename.substring(strFilename.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strFilename.indexOf(">>"));
				} else if(strSourceDirectory.indexOf("<<JETL:TAG:") > -1 ) {
					strTag = strSourceDirectory.substring(strSourceDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strSourceDirectory.indexOf(">>"));
				} else if(strDestinyDirectory.indexOf("<<JETL:TAG:") > -1 ) {
					strTag = strDestinyDirectory.substring(strDestinyDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strDestinyDirectory.indexOf(">>"));
				} else if(strMinAmountFile.indexOf("<<JETL:TAG:") > -1 ) {
					strTag = strMinAmountFile.substring(strMinAmountFile.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strMinAmountFile.indexOf(">>"));
				} else if(strBackupDirectory.indexOf("<<JETL:TAG:") > -1 ) {
					strTag = strBackupDirectory.substring(strBackupDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strBackupDirectory.indexOf(">>"));
				}
				
				if(strTag.indexOf(":") > -1) {
					strTagName = strTag.substring(0, strTag.indexOf(":"));
					strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
				} else {
					strTagName = strTag;
					strTagAttribute = strTag;  
				}
				ArrayList<HashMap<String,String>> arrTagValue = jUtils.getTagValueList(strTagName,  mapParameters, mapConnection, this.logger);
				for(HashMap<String,String> item : arrTagValue) {
					if(item.containsKey("<<TAG_NAO_ENCONTRADA>>")) {
						throw new Exception("A Tag "+item.get("<<TAG_NAO_ENCONTRADA>>")+" nao foi encontrada !!!");
					} else if(item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) {
						if(NumberUtils.isParsable(strMinAmountFile) && Integer.parseInt(strMinAmountFile) == 0) {
							logger.info("The transmission will not run because the TAG doesn't return records and the min amount is 0.");
							break;
						} else {
							throw new Exception("The transmission will fail because the TAG doesn't return records and the min amount is differente from 0 !!!");
						}
					}

					strFilename = strFilenameOrig;
					strSourceDirectory = strSourceDirectoryOrig;
					strDestinyDirectory = strDestinyDirectoryOrig;
					strMinAmountFile = strMinAmountFileOrig;
					strBackupDirectory = strBackupDirectoryOrig;
					
					while( strFilename.indexOf("<<JETL:TAG:") > -1 || 
						   strSourceDirectory.indexOf("<<JETL:TAG:") > -1 || 
						   strDestinyDirectory.indexOf("<<JETL:TAG:") > -1 || 
						   strMinAmountFile.indexOf("<<JETL:TAG:") > -1 ||
						   strBackupDirectory.indexOf("<<JETL:TAG:") > -1 ) {
						if(strFilename.indexOf("<<JETL:TAG:") > -1 ) {
							strTag = strFilename.substring(strFilename.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strFilename.indexOf(">>"));
						} else if(strSourceDirectory.indexOf("<<JETL:TAG:") > -1 ) {
							strTag = strSourceDirectory.substring(strSourceDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strSourceDirectory.indexOf(">>"));
						} else if(strDestinyDirectory.indexOf("<<JETL:TAG:") > -1 ) {
							strTag = strDestinyDirectory.substring(strDestinyDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strDestinyDirectory.indexOf(">>"));
						} else if(strMinAmountFile.indexOf("<<JETL:TAG:") > -1 ) {
							strTag = strMinAmountFile.substring(strMinAmountFile.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strMinAmountFile.indexOf(">>"));
						} else if(strBackupDirectory.indexOf("<<JETL:TAG:") > -1 ) {
							strTag = strBackupDirectory.substring(strBackupDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strBackupDirectory.indexOf(">>"));
						}
						
						if(strTag.indexOf(":") > -1) {
							strTagName = strTag.substring(0, strTag.indexOf(":"));
							strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
						} else {
							strTagName = strTag;
							strTagAttribute = strTag;  
						}
						strFilename = strFilename.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strSourceDirectory = strSourceDirectory.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strDestinyDirectory = strDestinyDirectory.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strMinAmountFile = strMinAmountFile.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strBackupDirectory = strBackupDirectory.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
					}
		
					//Execute the transmission with the tag replaced.
					executeTransmission(strFilename, strSourceDirectory, strDestinyDirectory, Integer.valueOf(strMinAmountFile), strBackupDirectory);
				}
			} // <<JETL:TAG:...>> - END
			else if(intExportTypeId == 0 || intExportTypeId == 1) {
				executeTransmission(strFilename, strSourceDirectory, strDestinyDirectory, Integer.valueOf(strMinAmountFile), strBackupDirectory);
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] Command was executed in "+JiangUtilsV2.formatDuration(elapsed)+".");
			// Por Filtro	
			} else {
				strQuery = "SELECT SHDESC, DS_QUERY, CONNECTION_ID FROM JETL_R_EXPORT_TYPE WHERE EXPORT_TYPE_ID = '" + intExportTypeId + "'";
				
				boolean blnDefaultExportType = false;
				try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
					Statement stmtParameter = connSQL.createStatement();
					ResultSet rsQuery = stmtParameter.executeQuery(strQuery);
					if(rsQuery.next()) {
						if( rsQuery.getString("SHDESC").equals("SINGLE FILE") ||
							rsQuery.getString("SHDESC").equals("SINGLE FILE CSV") ||
							rsQuery.getString("SHDESC").equals("SINGLE FILE EXCEL") ||
							rsQuery.getString("SHDESC").equals("SINGLE FILE PARQUET") ||
							rsQuery.getString("SHDESC").equals("SINGLE FILE JSON")) {
							blnDefaultExportType = true;
						} else {
							strQuery1 =  rsQuery.getString(2);
							if(strParm1 != null && !strParm1.equals("")) {
								strQuery1 =  strQuery1.replace("<<PARM1>>", strParm1);
							}
							if(strParm2 != null && !strParm2.equals("")) {
								strQuery1 =  strQuery1.replace("<<PARM2>>", strParm2);
							}
							if(strParm3 != null && !strParm3.equals("")) {
								strQuery1 =  strQuery1.replace("<<PARM3>>", strParm3);
							}
							if(strParm4 != null && !strParm4.equals("")) {
								strQuery1 =  strQuery1.replace("<<PARM4>>", strParm4);
							}
							if(strParm5 != null && !strParm5.equals("")) {
								strQuery1 =  strQuery1.replace("<<PARM5>>", strParm5);
							}
							if(strParm6 != null && !strParm6.equals("")) {
								strQuery1 =  strQuery1.replace("<<PARM6>>", strParm6);
							}
							if(strParm7 != null && !strParm7.equals("")) {
								strQuery1 =  strQuery1.replace("<<PARM7>>", strParm7);
							}
							if(strParm8 != null && !strParm8.equals("")) {
								strQuery1 =  strQuery1.replace("<<PARM8>>", strParm8);
							}
							strQuery1 = strQuery1.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
							intConnectionId1 = rsQuery.getInt(3);
						}
					} 
					rsQuery.close();
					stmtParameter.close();
				}

				if(!blnDefaultExportType) {
					HashMap<String,String> mapConnectionTmp = jUtils.getConnectionMap(intConnectionId1, mapConnection, JiangETLMultiServer.strHomeDir);
					logger.info("[JiangETLTransmission][execute] Loading driver: " + (String) mapConnectionTmp.get("driver-class"));
					logger.info("[JiangETLTransmission][execute] Starting Connection...");
					
					connSQLTmp = jUtils.getConnection(intConnectionId1, JiangETLMultiServer.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
					
					logger.info("[JiangETLTransmission][execute] Connection Successful.");
					Statement stmtParameter1 = connSQLTmp.createStatement();
					ResultSet rsQuery1 = stmtParameter1.executeQuery(strQuery1);
					strBackupFilename = strFilename;
					strBackupDirectoryExportType = strDestinyDirectory;
					while(rsQuery1.next()) {
						strExportFilter = rsQuery1.getString("FILTRO_EXPORT");
						strDestinyDirectory = strBackupDirectoryExportType.replace("<<FILTRO_EXPORT>>", strExportFilter);
						strFilename = strBackupFilename.replace("<<FILTRO_EXPORT>>", strExportFilter);
						strDestinyDirectory = strDestinyDirectory.replace("<<PARAMETRO:YYYY>>", strYear);
						strDestinyDirectory = strDestinyDirectory.replace("<<PARAMETRO:MM>>", strMonth);
						strDestinyDirectory = strDestinyDirectory.replace("<<PARAMETRO:DD>>", strDay);
						strDestinyDirectory =  strDestinyDirectory.replace(" ", "");
						logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] FILENAME: "+strFilename +".");
						executeTransmission(strFilename, strSourceDirectory, strDestinyDirectory, Integer.valueOf(strMinAmountFile), strBackupDirectory);
						endTime = System.currentTimeMillis();
						elapsed = endTime - startTime;
						logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] Command was executed in "+JiangUtilsV2.formatDuration(elapsed)+".");
					}
					stmtParameter1.close();
					connSQLTmp.close();
					logger.info("[JiangETLTransmission][" + strJobName + "][execute] Closed Connection.");
				} else {
					executeTransmission(strFilename, strSourceDirectory, strDestinyDirectory, Integer.valueOf(strMinAmountFile), strBackupDirectory);
					endTime = System.currentTimeMillis();
					elapsed = endTime - startTime;
					logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] Command was executed in "+JiangUtilsV2.formatDuration(elapsed)+".");

				}
			} 
			
			logger = null;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
}
