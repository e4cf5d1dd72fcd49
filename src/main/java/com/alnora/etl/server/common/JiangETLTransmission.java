/*
 * Runs one configured file transmission, either between a local directory and an FTP server or
 * between two FTP servers, as a job step. execute reads the transmission row and its joined
 * source, destination and encryption settings from the repository database. It then expands the
 * <<PARMn>>, <<JETL_HOME>>, <<PARAMETRO>>, tag and export-filter placeholders and calls
 * executeTransmission once, for each tag row, or for each export-filter row. executeTransmission
 * opens FTP clients into shared fields and applies the MODIFIED_DATE filter, the minimum file
 * count, optional compression and GPG encryption or their reverse, and temporary-name transfers.
 * Per file it then handles backup and purge and records a writeLogDetail row. The resolved
 * settings, the date filter and the open clients live in fields, so execute must run first, and
 * stopTransmission closes whatever clients are set.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.AWSS3Utils;
import com.alnora.etl.common.AzureStorageUtils;
import com.alnora.etl.common.DirFilter;
import com.alnora.etl.common.GPGUtils;
import com.alnora.etl.common.HDFSUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import com.github.sardine.DavResource;
import com.github.sardine.Sardine;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import jcifs.CIFSContext;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;

/**
 * Holds one transmission's state for the length of a run: execute fills the fields from the
 * database and the placeholders, and executeTransmission and writeLogDetail read them back, so the
 * transmission id given to the constructor is the only one an instance works on.
 */
public class JiangETLTransmission {
	
	/**
	 * Filled from the transmission row in execute; strQuery and strQuery1 hold the export-type
	 * lookup and the filter query it supplies, and strParameter keeps the full PARAMETER text so
	 * executeTransmission can test it for MODIFIED_DATE= again.
	 */
	String strTransmissionId, strJobName, strTransmissionName, strInputOutput, strConnectionType, strParameter, strQuery, strQuery1, strQuery2, strQuery3;
	String strTransmissionMethod;
	int intExportTypeId;
	int intConnectionId1;
	/**
	 * strExportFilter is the current FILTRO_EXPORT value. strBackupFilename and
	 * strBackupDirectoryExportType keep the unreplaced templates between filter rows. strYear,
	 * strMonth and strDay are sliced from the parameter query and stay empty when there is no
	 * query or its column name matches no known layout.
	 */
	String strExportFilter, strBackupFilename, strBackupDirectoryExportType, strFgPurge, strYear = "", strMonth = "", strDay = "";
	String strColumnNameParameter;
	/**
	 * Compression and uncompression settings act on ZIP, ZIP_PASSWORD, GZIP or 7Z, and any other
	 * value skips that step; strFgUseTempFile is compared with "N" and strFgCreateFolder with "S",
	 * so the defaults leave temp files and folder creation off.
	 */
	String strUncompressAfterTransmission = "", strUncompressPasswordAfterTransmission = "", strCompressBeforeTransmission = "", strCompressPasswordBeforeTransmission = "", strFgUseTempFile = "", strFgCreateFolder = "N", strFgKeepSourceModifiedDate = "N";
	boolean binaryTransfer = false, localActive = false;
	/**
	 * mapConnection is the repository connection map from the constructor; the source and
	 * destination maps are rebuilt by execute after placeholder expansion, with the decrypted
	 * password under the "senha" key and empty strings in place of null columns.
	 */
	HashMap<String, String> mapConnection, mapSourceConnection, mapDestinyConnection;
	Connection connSQLTmp;
	PreparedStatement pstmt;
	ResultSet rsParameter, rsQuery, rsQuery1, rsQuery2;
	/**
	 * Set when executeTransmission opens its clients and read by stopTransmission, so the clients
	 * last opened can be disconnected from outside the transfer loop.
	 */
	FTPClient ftp, ftpDestiny;
	HDFSUtils hdfsUtils, hdfsUtilsDestiny;
	AzureStorageUtils azureStorageUtils, azureStorageUtilsDestiny;
	AWSS3Utils awsS3Utils, awsS3UtilsDestiny;
	/**
	 * Filled by getSSHSourceConnection; when the connection goes through a tunnel, the tunnel
	 * session is kept in sessionOrigSSHTunnel so both sessions can be disconnected.
	 */
	Channel channel;
	ChannelSftp sftpChannel;
	Session session, sessionOrigSSHTunnel;
	Channel channelDestiny;
	ChannelSftp sftpChannelDestiny;
	Session sessionDestiny, sessionDestinyOrigSSHTunnel;
	/**
	 * Contexts and WebDAV client start as null so stopTransmission can skip the ones never
	 * created.
	 */
	CIFSContext auth = null, authSource = null, authDestiny = null;
	Sardine sardine = null;
	SmbFileOutputStream sfos;
	SmbFileInputStream smbIn;
	BufferedInputStream bis;
	File[] files;
	SmbFile[] list;
	DavResource[] listWebDav;
	String strParm1 = "", strParm2 = "", strParm3 = "", strParm4 = "", strParm5 = "", strParm6 = "", strParm7 = "", strParm8 = "", strUserName = "", strProxyServer = "", strProxyUser = "", strProxyPassword= "", strURLAuthentication = "", strNTLMAuthentication = "", strFormMethod = "", strDynamicParm = "", strExplicitTLS = "";
	String strSourceConnection = "", strSourceConnectionURL = "", strSourceConnectionUser = "", strSourceConnectionPassword = "", strSourceConnectionType = "";
	String strDestinyConnection = "", strDestinyConnectionURL = "", strDestinyConnectionUser = "", strDestinyConnectionPassword = "", strDestinyConnectionType = "";
	String strEncryptType = "", strEncryptPrivateKeyFile = "", strEncryptPrivateKeyFilePassword = "", strEncryptPublicKeyFile = "";
	/**
	 * Stays null unless PARAMETER holds MODIFIED_DATE=; file timestamps are compared with it as
	 * strings formatted through sdf, so the mask decides whether a match means the same day, month
	 * or minute.
	 */
	Calendar calModifiedDateFilter = null;
	Logger logger;
	/**
	 * Job log sequence written as PSEQ into each detail row by writeLogDetail.
	 */
	int pSeq;
	/**
	 * Ids from the transmission row; getInt yields 0 when the column is NULL, and
	 * executeTransmission fetches its FTP clients by these ids.
	 */
	int sourceConnectionId, destinyConnectionId;
	HttpClientContext localContext = null;
	CookieStore cookieStore = null;
	private static int TAMANHO_BUFFER = 20480;
	JiangUtils jUtils;
	/**
	 * Built only when MODIFIED_DATE= is present, from strFilenameDateMask, which starts as
	 * yyyy-MM-dd and is replaced by any MODIFIED_DATE_MASK= value.
	 */
	SimpleDateFormat sdf = null;
	String strFilenameDateMask = "yyyy-MM-dd";
	/**
	 * startTime is set once in execute, so every elapsed time logged later, including each
	 * export-filter row, is measured from the start of the run and grows from row to row.
	 */
	long startTime, endTime, elapsed;

	/**
	 * Only stores the arguments; jUtils is created in execute, so execute has to run before
	 * executeTransmission, writeLogDetail or getSSHSourceConnection can reach a connection.
	 */
	public JiangETLTransmission(String strTransmissionId, String strJobName, HashMap<String, String> mapConnection,
			String strParm1, String strParm2, String strParm3, String strParm4, String strParm5, String strParm6, String strParm7, String strParm8, int pSeq, String strUserName, Logger logger) {
		this.strTransmissionId = strTransmissionId;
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
		this.pSeq = pSeq;
		
		this.strUserName = strUserName;
		
		this.logger = logger;
	}
	
	/**
	 * Throws any Throwable unchanged, checked or not, without wrapping it: the cast to T is
	 * unchecked and erased at run time. The RuntimeException return type lets callers write throw
	 * rethrow(t), so the compiler treats the statement as ending the block. execute uses it to
	 * pass on whatever the run raised.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * Execute the ETL Job
	 * 
	 * @throws Exception
	 */
	public void execute() throws Exception {
		// Any Throwable from the run, including Errors such as OutOfMemoryError, reaches the catch
		// at the end and is rethrown as the same object.
		try {
			// The helper is built from the multi-server's static settings, not from the
			// constructor's map; it is the jUtils field that writeLogDetail and
			// executeTransmission later use to open every connection.
			this.jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir, this.logger);
			logger.info("[JiangETLTransmission][" + strJobName + "][execute] Starting Connection...");
			String strFilename;
			String strSourceDirectory;
			String strDestinyDirectory;
			String strMinAmountFile;
			String strBackupDirectory;
			// Connection id 0 with the constructor's map opens the repository connection;
			// try-with-resources closes it once the transmission row is read, and the later steps
			// each open their own.
			try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
				logger.info("[JiangETLTransmission][" + strJobName + "][execute] Connection Successful.");
				logger.info("[JiangETLTransmission][" + strJobName + "][execute] Transmission Id - "+strTransmissionId);
			    connSQL.setAutoCommit(false);

			    // The clock starts before the settings are read, so the elapsed times logged later
			    // include the lookups and the placeholder work.
			    startTime = System.currentTimeMillis();
			    
				// Left joins keep the row when the source, destination, encryption or key-file
				// references are empty, so those columns come back null; only the transmission's
				// own connection type is an inner join, so a transmission whose type matches no
				// type row is reported as not found.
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
					// Null PARAMETER and BACKUP_DIRECTORY become empty strings and a null or empty
					// MIN_AMOUNT_FILE becomes "0", so the replace and indexOf calls below get
					// strings here; FILENAME, SOURCE_DIRECTORY and DESTINY_DIRECTORY get no
					// default.
					strParameter = rsParameter.getString("PARAMETER") == null ? "" : rsParameter.getString("PARAMETER");
					strMinAmountFile = rsParameter.getString("MIN_AMOUNT_FILE") == null || rsParameter.getString("MIN_AMOUNT_FILE").equals("") ? "0" : rsParameter.getString("MIN_AMOUNT_FILE");
					strBackupDirectory = rsParameter.getString("BACKUP_DIRECTORY") == null ? "" : rsParameter.getString("BACKUP_DIRECTORY");
					strTransmissionMethod = rsParameter.getString("TRANSMISSION_METHOD");
					// getInt returns 0 for a NULL EXPORT_TYPE_ID, which the branch further down
					// treats like type 1, a single run.
					intExportTypeId = rsParameter.getInt("EXPORT_TYPE_ID");
					strFgPurge = rsParameter.getString("FG_PURGE") == null ? "" : rsParameter.getString("FG_PURGE");
					strUncompressAfterTransmission = rsParameter.getString("UNCOMPRESS_AFTER_TRANSMISSION") == null ? "" : rsParameter.getString("UNCOMPRESS_AFTER_TRANSMISSION");
					// Archive passwords are stored encrypted and decrypted here; a null column
					// becomes an empty string instead of going through decrypt.
					strUncompressPasswordAfterTransmission = rsParameter.getString("UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION") == null ? "" : launcherJETL.getEncryptDecrypt().decrypt(rsParameter.getString("UNCOMPRESS_PASSWORD_AFTER_TRANSMISSION"));
					strCompressBeforeTransmission = rsParameter.getString("COMPRESS_BEFORE_TRANSMISSION") == null ? "" : rsParameter.getString("COMPRESS_BEFORE_TRANSMISSION");
					strCompressPasswordBeforeTransmission = rsParameter.getString("COMPRESS_PASSWORD_BEFORE_TRANSMISSION") == null ? "" : launcherJETL.getEncryptDecrypt().decrypt(rsParameter.getString("COMPRESS_PASSWORD_BEFORE_TRANSMISSION"));
					// These can be null because of the left joins; the PARMn blocks keep a null as
					// null and the connection maps turn it into an empty string.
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
					// Missing flag columns default to "N", which the checks in executeTransmission
					// treat as off.
					strFgUseTempFile = rsParameter.getString("FG_USE_TEMP_FILE") == null ? "N" : rsParameter.getString("FG_USE_TEMP_FILE");
					strFgCreateFolder = rsParameter.getString("FG_CREATE_FOLDER") == null ? "N" : rsParameter.getString("FG_CREATE_FOLDER");
					strFgKeepSourceModifiedDate = rsParameter.getString("FG_KEEP_SOURCE_MODIFIED_DATE") == null ? "N" : rsParameter.getString("FG_KEEP_SOURCE_MODIFIED_DATE");
					strEncryptType = rsParameter.getString("ENCRYPT_TYPE") == null ? "" : rsParameter.getString("ENCRYPT_TYPE");
					strEncryptPrivateKeyFile = rsParameter.getString("PRIVATE_KEY_ENCRYPT_FILE") == null ? "" : rsParameter.getString("PRIVATE_KEY_ENCRYPT_FILE");
					// The private key password is kept encrypted here and decrypted only after
					// placeholder expansion, and only when it is non-empty.
					strEncryptPrivateKeyFilePassword = rsParameter.getString("PRIVATE_KEY_ENCRYPT_FILE_PASSWORD") == null ? "" : rsParameter.getString("PRIVATE_KEY_ENCRYPT_FILE_PASSWORD");
					strEncryptPublicKeyFile = rsParameter.getString("PUBLIC_KEY_ENCRYPT_FILE") == null ? "" : rsParameter.getString("PUBLIC_KEY_ENCRYPT_FILE");

				} else {
					// A missing transmission id ends the run here, before any file server
					// connection is opened.
					throw new Exception("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] - A transmissao ["+strTransmissionId+"] nao encontrada !!!");
				}
				// Statement and result set are closed explicitly before the try-with-resources
				// closes the connection itself.
				rsParameter.close();
				pstmt.close();
				logger.info("[JiangETLTransmission][" + strJobName + "][execute] Closed Connection.");
			}
			
			// When a core home directory is configured, key file paths stored with it are
			// rewritten to this node's home directory. Example: with core home /opt/core and local
			// home /srv/jetl, /opt/core/keys/pub.asc becomes /srv/jetl/keys/pub.asc.
			// executeTransmission applies the same rewrite to local paths.
			if (launcherJETL.getMapConnection().containsKey("jetl-homedir-core") && !launcherJETL.getMapConnection().get("jetl-homedir-core").equals("")) {
				strEncryptPrivateKeyFile = strEncryptPrivateKeyFile.replace(launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
				strEncryptPublicKeyFile = strEncryptPublicKeyFile.replace(launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
			}

			// Collects only the non-empty PARMn values and is later handed to getTagValueList.
			HashMap<String,String> mapParameters = new HashMap<String,String>();			
			// Each non-empty PARMn replaces every <<PARMn>> in the filename, the directories, the
			// parameter query, the backup directory and the ten connection strings, and null
			// connection strings stay null. An empty or null PARMn leaves its placeholder in
			// place, so <<PARM2>> stays in a path when PARM2 is empty.
			if(strParm1 != null && !strParm1.equals("")) {
				strFilename = strFilename.replace("<<PARM1>>", strParm1);
				strSourceDirectory = strSourceDirectory.replace("<<PARM1>>", strParm1);
				strDestinyDirectory = strDestinyDirectory.replace("<<PARM1>>", strParm1);
				strParameter = strParameter.replace("<<PARM1>>", strParm1);
				strBackupDirectory = strBackupDirectory.replace("<<PARM1>>", strParm1);
				strSourceConnection = strSourceConnection == null ? strSourceConnection : strSourceConnection.replace("<<PARM1>>", strParm1);
				strSourceConnectionURL = strSourceConnectionURL == null ? strSourceConnectionURL : strSourceConnectionURL.replace("<<PARM1>>", strParm1);
				strSourceConnectionUser = strSourceConnectionUser == null ? strSourceConnectionUser : strSourceConnectionUser.replace("<<PARM1>>", strParm1);
				// The substitution works on the stored password text, before decryption in the
				// map-building step below.
				strSourceConnectionPassword = strSourceConnectionPassword == null ? strSourceConnectionPassword : strSourceConnectionPassword.replace("<<PARM1>>", strParm1);
				strSourceConnectionType = strSourceConnectionType == null ? strSourceConnectionType : strSourceConnectionType.replace("<<PARM1>>", strParm1);
				strDestinyConnection = strDestinyConnection == null ? strDestinyConnection : strDestinyConnection.replace("<<PARM1>>", strParm1);
				strDestinyConnectionURL = strDestinyConnectionURL == null ? strDestinyConnectionURL : strDestinyConnectionURL.replace("<<PARM1>>", strParm1);
				strDestinyConnectionUser = strDestinyConnectionUser == null ? strDestinyConnectionUser : strDestinyConnectionUser.replace("<<PARM1>>", strParm1);
				strDestinyConnectionPassword = strDestinyConnectionPassword == null ? strDestinyConnectionPassword : strDestinyConnectionPassword.replace("<<PARM1>>", strParm1);
				strDestinyConnectionType = strDestinyConnectionType == null ? strDestinyConnectionType : strDestinyConnectionType.replace("<<PARM1>>", strParm1);
				mapParameters.put("PARM1",strParm1);
			}
			
			// The blocks run in order from PARM1 to PARM8, so a PARM1 value that itself contains
			// <<PARM2>> is expanded again by this block.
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
			
			// Keys nome, string-conexao, usuario, senha and tipo-conexao hold the expanded source
			// connection; null columns become empty strings and only a non-null password is passed
			// to decrypt.
			mapSourceConnection = new HashMap<String,String>();
			mapSourceConnection.put("nome", strSourceConnection == null ? "" : strSourceConnection);
			mapSourceConnection.put("string-conexao", strSourceConnectionURL == null ? "" : strSourceConnectionURL);
			mapSourceConnection.put("usuario", strSourceConnectionUser == null ? "" : strSourceConnectionUser);
			mapSourceConnection.put("senha", strSourceConnectionPassword == null ? "" : launcherJETL.getEncryptDecrypt().decrypt(strSourceConnectionPassword));
			mapSourceConnection.put("tipo-conexao", strSourceConnectionType == null ? "" : strSourceConnectionType);
			
			// Same layout for the destination connection, built from the destination columns after
			// the same PARMn expansion.
			mapDestinyConnection = new HashMap<String,String>();
			mapDestinyConnection.put("nome", strDestinyConnection == null ? "" : strDestinyConnection);
			mapDestinyConnection.put("string-conexao", strDestinyConnectionURL == null ? "" : strDestinyConnectionURL);
			mapDestinyConnection.put("usuario", strDestinyConnectionUser == null ? "" : strDestinyConnectionUser);
			mapDestinyConnection.put("senha", strDestinyConnectionPassword == null ? "" : launcherJETL.getEncryptDecrypt().decrypt(strDestinyConnectionPassword));
			mapDestinyConnection.put("tipo-conexao", strDestinyConnectionType == null ? "" : strDestinyConnectionType);
			
			// <<JETL_HOME>> is expanded after the PARMn blocks, so a parameter value containing
			// <<JETL_HOME>> also resolves to the home directory; the connection strings are not
			// part of this step.
			strFilename = strFilename.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);			
			strSourceDirectory = strSourceDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);			
			strDestinyDirectory = strDestinyDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);			
			strBackupDirectory = strBackupDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);			
			strParameter = strParameter.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);			
			
			// An empty password is left as is so decrypt never receives it.
			if(strEncryptPrivateKeyFilePassword != null && !strEncryptPrivateKeyFilePassword.equals("")) {
				strEncryptPrivateKeyFilePassword =  launcherJETL.getEncryptDecrypt().decrypt(strEncryptPrivateKeyFilePassword);
			}
			
			// Strip MODIFIED_DATE and MODIFIED_DATE_MASK entries; what remains is run as the parameter query.
			String strParameterClean = strParameter;
			// The value runs from just after MODIFIED_DATE= to the next <<JETL:SEP>>, or to the
			// end. Example: MODIFIED_DATE=X<<JETL:SEP>>MODIFIED_DATE_MASK=Y yields X and leaves
			// <<JETL:SEP>>MODIFIED_DATE_MASK=Y. MODIFIED_DATE_MASK= does not contain
			// MODIFIED_DATE= because of its underscore, so the two keys are never confused.
			String strModifiedDateTmp = null;
			if(strParameter != null && !strParameter.equals("") && strParameter.indexOf("MODIFIED_DATE=") > -1){
				strModifiedDateTmp = strParameter.substring(strParameter.indexOf("MODIFIED_DATE=") + "MODIFIED_DATE=".length(), strParameter.indexOf("<<JETL:SEP>>",strParameter.indexOf("MODIFIED_DATE="))  > -1 ? strParameter.indexOf("<<JETL:SEP>>",strParameter.indexOf("MODIFIED_DATE=")) : strParameter.length());
				strParameterClean = strParameter.replace("MODIFIED_DATE="+strModifiedDateTmp,"");
			}
			// Continuing the example, the mask value Y is cut the same way and removed, which
			// leaves only <<JETL:SEP>>; the mask has to replace the default before sdf is built,
			// which is why it is read before the date is parsed.
			if(strParameterClean != null && !strParameterClean.equals("") && strParameterClean.indexOf("MODIFIED_DATE_MASK=") > -1){
				String strFilenameDateMaskTmp = strParameterClean.substring(strParameterClean.indexOf("MODIFIED_DATE_MASK=") + "MODIFIED_DATE_MASK=".length(), strParameterClean.indexOf("<<JETL:SEP>>",strParameterClean.indexOf("MODIFIED_DATE_MASK="))  > -1 ? strParameterClean.indexOf("<<JETL:SEP>>",strParameterClean.indexOf("MODIFIED_DATE_MASK=")) : strParameterClean.length());
				strParameterClean = strParameterClean.replace("MODIFIED_DATE_MASK="+strFilenameDateMaskTmp,"");
				strFilenameDateMask = strFilenameDateMaskTmp;
			}
			// sdf and calModifiedDateFilter exist only when MODIFIED_DATE= was found, and
			// executeTransmission tests the same condition on strParameter before using them; a
			// value that doesn't fit the mask makes parse throw and ends the run.
			if(strModifiedDateTmp != null) {
				sdf = new SimpleDateFormat(strFilenameDateMask);
				calModifiedDateFilter = Calendar.getInstance();
				calModifiedDateFilter.setTime(sdf.parse(strModifiedDateTmp));
			}
			// A string that is just the separator left behind by the removals counts as no query.
			if(strParameterClean.equals("<<JETL:SEP>>")) {
				strParameterClean = "";
			}
			
			// Whatever remains is run as SQL on a fresh repository connection; the name of its
			// first column decides below how the first value is split into year, month and day.
			if(strParameterClean != null && !strParameterClean.equals("")) {
				try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
					Statement stmtParameter = connSQL.createStatement();
					// This local result set shadows the field of the same name.
					ResultSet rsParameter = stmtParameter.executeQuery(strParameterClean);
					ResultSetMetaData rsParameterMetaData = rsParameter.getMetaData();
					strColumnNameParameter = rsParameterMetaData.getColumnName(1);
					// Only the first row is read; <<PARAMETRO>> in the filename becomes its first
					// column.
					if(rsParameter.next()) {
						strFilename =  strFilename.replace("<<PARAMETRO>>", rsParameter.getString(1));
					}
					// Example: with column YYYYMMDD and an eight-character value, characters 0 to
					// 3 become strYear, 4 to 5 strMonth and 6 to 7 strDay; MMYYYY takes the month
					// from 0 to 1 and the year from 2 to 5. Any other column name leaves all three
					// empty, and these values feed only the <<PARAMETRO:...>> placeholders of the
					// export-filter loop.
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

			// Logs the values after PARMn, home-directory and parameter expansion, but before tag
			// and export-filter replacement.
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
			// Copies of the expanded templates; each tag row starts again from them, so one row's
			// values never carry over into the next.
			String strFilenameOrig = strFilename;
			String strSourceDirectoryOrig = strSourceDirectory;
			String strDestinyDirectoryOrig = strDestinyDirectory;
			String strMinAmountFileOrig = strMinAmountFile;
			String strBackupDirectoryOrig = strBackupDirectory;
			// Tag handling comes before the export-type branches: when any of the five strings
			// holds a tag, the transmission runs once per tag row and the export type is never
			// consulted.
			if( strFilename.indexOf("<<JETL:TAG:") > -1 || 
				strSourceDirectory.indexOf("<<JETL:TAG:") > -1 || 
				strDestinyDirectory.indexOf("<<JETL:TAG:") > -1 || 
				strMinAmountFile.indexOf("<<JETL:TAG:") > -1 ||
				strBackupDirectory.indexOf("<<JETL:TAG:") > -1) {
				// Only the first tag found, searched in this order of strings, names the list to
				// load. Example: <<JETL:TAG:CLIENTS:CODE>> gives strTag CLIENTS:CODE, tag name
				// CLIENTS and attribute CODE, while <<JETL:TAG:CLIENTS>> uses CLIENTS for both.
				if(strFilename.indexOf("<<JETL:TAG:") > -1 ) {
					strTag = strFilename.substring(strFilename.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strFilename.indexOf(">>", strFilename.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
				} else if(strSourceDirectory.indexOf("<<JETL:TAG:") > -1 ) {
					strTag = strSourceDirectory.substring(strSourceDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strSourceDirectory.indexOf(">>", strSourceDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
				} else if(strDestinyDirectory.indexOf("<<JETL:TAG:") > -1 ) {
					strTag = strDestinyDirectory.substring(strDestinyDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strDestinyDirectory.indexOf(">>", strDestinyDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
				} else if(strMinAmountFile.indexOf("<<JETL:TAG:") > -1 ) {
					strTag = strMinAmountFile.substring(strMinAmountFile.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strMinAmountFile.indexOf(">>", strMinAmountFile.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
				} else if(strBackupDirectory.indexOf("<<JETL:TAG:") > -1 ) {
					strTag = strBackupDirectory.substring(strBackupDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strBackupDirectory.indexOf(">>", strBackupDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
				}
				
				if(strTag.indexOf(":") > -1) {
					strTagName = strTag.substring(0, strTag.indexOf(":"));
					strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
				} else {
					strTagName = strTag;
					strTagAttribute = strTag;  
				}
				// getTagValueList is called once, with the first tag's name; each row then
				// supplies the values for all tags in the strings, each read under its own
				// attribute.
				ArrayList<HashMap<String,String>> arrTagValue = jUtils.getTagValueList(strTagName,  mapParameters, mapConnection, this.logger);
				for(HashMap<String,String> item : arrTagValue) {
					// Marker keys in a row signal a missing tag, which fails the run, or a tag
					// without rows. In the second case a minimum file count of 0 stops the loop
					// without any transmission, and any other count, including one that is not a
					// plain number, fails.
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

					// Restoring the templates here is what lets a new row start from the
					// unreplaced placeholders.
					strFilename = strFilenameOrig;
					strSourceDirectory = strSourceDirectoryOrig;
					strDestinyDirectory = strDestinyDirectoryOrig;
					strMinAmountFile = strMinAmountFileOrig;
					strBackupDirectory = strBackupDirectoryOrig;
					
					// Each pass replaces every occurrence of one tag in all five strings, so the
					// loop ends when no tag is left; a tag without its closing >> makes substring
					// throw.
					while( strFilename.indexOf("<<JETL:TAG:") > -1 || 
						   strSourceDirectory.indexOf("<<JETL:TAG:") > -1 || 
						   strDestinyDirectory.indexOf("<<JETL:TAG:") > -1 || 
						   strMinAmountFile.indexOf("<<JETL:TAG:") > -1 ||
						   strBackupDirectory.indexOf("<<JETL:TAG:") > -1 ) {
						if(strFilename.indexOf("<<JETL:TAG:") > -1 ) {
							strTag = strFilename.substring(strFilename.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strFilename.indexOf(">>", strFilename.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
						} else if(strSourceDirectory.indexOf("<<JETL:TAG:") > -1 ) {
							strTag = strSourceDirectory.substring(strSourceDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strSourceDirectory.indexOf(">>", strSourceDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
						} else if(strDestinyDirectory.indexOf("<<JETL:TAG:") > -1 ) {
							strTag = strDestinyDirectory.substring(strDestinyDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strDestinyDirectory.indexOf(">>", strDestinyDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
						} else if(strMinAmountFile.indexOf("<<JETL:TAG:") > -1 ) {
							strTag = strMinAmountFile.substring(strMinAmountFile.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strMinAmountFile.indexOf(">>", strMinAmountFile.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
						} else if(strBackupDirectory.indexOf("<<JETL:TAG:") > -1 ) {
							strTag = strBackupDirectory.substring(strBackupDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length(), strBackupDirectory.indexOf(">>", strBackupDirectory.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
						}
						
						if(strTag.indexOf(":") > -1) {
							strTagName = strTag.substring(0, strTag.indexOf(":"));
							strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
						} else {
							strTagName = strTag;
							strTagAttribute = strTag;  
						}
						// A row that lacks the attribute key puts an empty string in the tag's
						// place.
						strFilename = strFilename.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strSourceDirectory = strSourceDirectory.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strDestinyDirectory = strDestinyDirectory.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						// The minimum count goes through the same substitution and is converted
						// with Integer.valueOf only in the call below, so a tag can supply it; a
						// non-numeric result throws NumberFormatException.
						strMinAmountFile = strMinAmountFile.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
						strBackupDirectory = strBackupDirectory.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
					}
		
					//Execute the transmission with the tag replaced.
					executeTransmission(strFilename, strSourceDirectory, strDestinyDirectory, Integer.valueOf(strMinAmountFile), strBackupDirectory);
				}
			} // <<JETL:TAG:...>> - END
			else if(intExportTypeId == 0 || intExportTypeId == 1) {
				// Export type 0 or 1, including a NULL column read as 0, means one run with the
				// expanded values.
				executeTransmission(strFilename, strSourceDirectory, strDestinyDirectory, Integer.valueOf(strMinAmountFile), strBackupDirectory);
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] Command was executed in "+JiangUtilsV2.formatDuration(elapsed)+".");
			// Por Filtro	
			} else {
				// The integer id is concatenated into the text of the lookup query.
				strQuery = "SELECT SHDESC, DS_QUERY, CONNECTION_ID FROM JETL_R_EXPORT_TYPE WHERE EXPORT_TYPE_ID = '" + intExportTypeId + "'";
				
				// Set when the type's description names a single-file export, which runs once like
				// types 0 and 1.
				boolean blnDefaultExportType = false;
				try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
					Statement stmtParameter = connSQL.createStatement();
					ResultSet rsQuery = stmtParameter.executeQuery(strQuery);
					if(rsQuery.next()) {
						// The five SINGLE FILE descriptions behave like types 0 and 1; any other
						// description supplies a filter query in DS_QUERY and, in the third
						// column, the connection id it runs on.
						if( rsQuery.getString("SHDESC").equals("SINGLE FILE") ||
							rsQuery.getString("SHDESC").equals("SINGLE FILE CSV") ||
							rsQuery.getString("SHDESC").equals("SINGLE FILE EXCEL") ||
							rsQuery.getString("SHDESC").equals("SINGLE FILE PARQUET") ||
							rsQuery.getString("SHDESC").equals("SINGLE FILE JSON")) {
							blnDefaultExportType = true;
						} else {
							// Only the PARMn placeholders and <<JETL_HOME>> are expanded in the
							// filter query, with the same rule that an empty PARMn leaves its
							// placeholder.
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
					// The map is read only to log the driver class before connecting to the filter
					// query's own database.
					HashMap<String,String> mapConnectionTmp = jUtils.getConnectionMap(intConnectionId1, mapConnection, JiangETLMultiServer.strHomeDir);
					logger.info("[JiangETLTransmission][execute] Loading driver: " + mapConnectionTmp.get("driver-class"));
					logger.info("[JiangETLTransmission][execute] Starting Connection...");
					
					// This connection is opened outside try-with-resources; the finally below
					// closes it even when a transmission throws.
					connSQLTmp = jUtils.getConnection(intConnectionId1, JiangETLMultiServer.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
					try {
					
					logger.info("[JiangETLTransmission][execute] Connection Successful.");
					Statement stmtParameter1 = connSQLTmp.createStatement();
					ResultSet rsQuery1 = stmtParameter1.executeQuery(strQuery1);
					// The templates are saved once so each filter row starts from the unreplaced
					// filename and destination, not from the previous row's result.
					strBackupFilename = strFilename;
					strBackupDirectoryExportType = strDestinyDirectory;
					// One transmission per row; the filter query must return a column named
					// FILTRO_EXPORT. Example: with destination
					// /out/<<FILTRO_EXPORT>>/<<PARAMETRO:YYYY>> and row value A, the run goes to
					// /out/A/ followed by strYear, and with strYear empty the path ends in a
					// slash.
					while(rsQuery1.next()) {
						strExportFilter = rsQuery1.getString("FILTRO_EXPORT");
						strDestinyDirectory = strBackupDirectoryExportType.replace("<<FILTRO_EXPORT>>", strExportFilter);
						strFilename = strBackupFilename.replace("<<FILTRO_EXPORT>>", strExportFilter);
						strDestinyDirectory = strDestinyDirectory.replace("<<PARAMETRO:YYYY>>", strYear);
						strDestinyDirectory = strDestinyDirectory.replace("<<PARAMETRO:MM>>", strMonth);
						strDestinyDirectory = strDestinyDirectory.replace("<<PARAMETRO:DD>>", strDay);
						// All spaces are removed from the destination, whether they came from the
						// filter value or the configured path; the filename keeps its spaces.
						strDestinyDirectory =  strDestinyDirectory.replace(" ", "");
						logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] FILENAME: "+strFilename +".");
						// The source and backup directories and the minimum count are the same for
						// every row.
						executeTransmission(strFilename, strSourceDirectory, strDestinyDirectory, Integer.valueOf(strMinAmountFile), strBackupDirectory);
						endTime = System.currentTimeMillis();
						elapsed = endTime - startTime;
						logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] Command was executed in "+JiangUtilsV2.formatDuration(elapsed)+".");
					}
					stmtParameter1.close();
					} finally {
						connSQLTmp.close();
					}
					logger.info("[JiangETLTransmission][" + strJobName + "][execute] Closed Connection.");
				} else {
					// Single-file export types run once with the expanded values, with no filter
					// query.
					executeTransmission(strFilename, strSourceDirectory, strDestinyDirectory, Integer.valueOf(strMinAmountFile), strBackupDirectory);
					endTime = System.currentTimeMillis();
					elapsed = endTime - startTime;
					logger.info("["+JiangETLTransmission.class.getSimpleName()+"]["+strJobName+"][execute] Command was executed in "+JiangUtilsV2.formatDuration(elapsed)+".");

				}
			} 
			
			// The logger reference is dropped only after the runs finish without error; the catch
			// path leaves it set.
			logger = null;
		} catch (Throwable thrown) {
			// The throw keyword only satisfies the compiler; rethrow itself raises thrown.
			throw rethrow(thrown);
		}
	}

	/**
	 * Disconnects or closes each client, stream and context the instance may hold and skips null
	 * fields. Almost every resource has its own try, so a failure on one is logged and the rest
	 * still run. The order runs from the FTP clients through the SFTP channels and SSH sessions to
	 * the SMB streams, CIFS contexts and WebDAV client.
	 */
	public void stopTransmission() {
		try {
			if (ftp!=null) {
				if (ftp.isConnected()) {
					ftp.disconnect();
				}
			}
		} catch (Exception ex) {
			logger.error("[JiangETLTransmission][stopTransmission] Error - " + ex.toString());
		}

		try {
			if (ftpDestiny!=null) {
				if (ftpDestiny.isConnected()) {
					ftpDestiny.disconnect();
				}
			}
		} catch (Exception ex) {
			logger.error("[JiangETLTransmission][stopTransmission] Error - " + ex.toString());
		}

		try {
			// After getSSHSourceConnection, sftpChannel and channel refer to the same object, so
			// the channel block below normally finds it already disconnected.
			if (sftpChannel!=null) {
				if (sftpChannel.isConnected()) {
					sftpChannel.disconnect();
					sftpChannel.exit();
				}
			}
		} catch (Exception ex) {
			logger.error("[JiangETLTransmission][stopTransmission] Error - " + ex.toString());
		}

		try {
			if (channel!=null) {
				if (channel.isConnected()) {
					channel.disconnect();
				}
			}
		} catch (Exception ex) {
			logger.error("[JiangETLTransmission][stopTransmission] Error - " + ex.toString());
		}

		// The target and tunnel sessions share one try, so an exception while disconnecting the
		// target skips the tunnel session.
		try {
			if (session!=null) {
				if (session.isConnected()) {
					session.disconnect();
				}
			}

			if (sessionOrigSSHTunnel!=null) {
				if (sessionOrigSSHTunnel.isConnected()) {
					sessionOrigSSHTunnel.disconnect();
				}
			}
		} catch (Exception ex) {
			logger.error("[JiangETLTransmission][stopTransmission] Error - " + ex.toString());
		}

		try {
			if (sftpChannelDestiny!=null) {
				if (sftpChannelDestiny.isConnected()) {
					sftpChannelDestiny.disconnect();
					sftpChannelDestiny.exit();
				}
			}
		} catch (Exception ex) {
			logger.error("[JiangETLTransmission][stopTransmission] Error - " + ex.toString());
		}

		try {
			if (channelDestiny!=null) {
				if (channelDestiny.isConnected()) {
					channelDestiny.disconnect();
				}
			}
		} catch (Exception ex) {
			logger.error("[JiangETLTransmission][stopTransmissao] - Error - " + ex.toString());
		}

		try {
			if (sessionDestiny!=null) {
				if (sessionDestiny.isConnected()) {
					sessionDestiny.disconnect();
				}
			}
		} catch (Exception ex) {
			logger.error("[JiangETLTransmission][stopTransmission] Error - " + ex.toString());
		}

		try {
			if (sessionDestinyOrigSSHTunnel!=null) {
				if (sessionDestinyOrigSSHTunnel.isConnected()) {
					sessionDestinyOrigSSHTunnel.disconnect();
				}
			}
		} catch (Exception ex) {
			logger.error("[JiangETLTransmission][stopTransmission] Error - " + ex.toString());
		}

		try {
			if (sfos!=null) {
				if (sfos.isOpen()) {
					sfos.close();
				}
			}
		} catch (Exception ex) {
			logger.error("[JiangETLTransmission][stopTransmission] Error - " + ex.toString());
		}

		try {
			if (smbIn!=null) {
				smbIn.close();
			}
		} catch (Exception ex) {
			logger.error("[JiangETLTransmission][stopTransmission] Error - " + ex.toString());
		}

		try {
			// Clearing the listing arrays only drops the references held by this instance.
			if (files!=null) {
				files = null;
			}
		} catch (Exception ex) {
			logger.error("[JiangETLTransmission][stopTransmission] Error - " + ex.toString());
		}

		try {
			if (list!=null) {
				list = null;
			}
		} catch (Exception ex) {
			logger.error("[JiangETLTransmission][stopTransmission] Error - " + ex.toString());
		}

		try {
			// CIFS and WebDAV failures are logged at info level, unlike the error level used
			// above.
			if (auth!=null) {
				auth.close();
			}
		}  catch (Exception ex) {
			logger.info("[JiangETLTransmission][" + strJobName + "][stopTransmission] Error " + ex.toString());
		}

		try {
			if (sardine!=null) {
				sardine.shutdown();
			}
		}  catch (Exception ex) {
			logger.info("[JiangETLTransmission][" + strJobName + "][stopTransmission] Error " + ex.toString());
		}

		try {
			if (authSource!=null) {
				authSource.close();
			}
		}  catch (Exception ex) {
			logger.info("[JiangETLTransmission][" + strJobName + "][stopTransmission] Error " + ex.toString());
		}

		try {
			if (authDestiny!=null) {
				authDestiny.close();
			}
		}  catch (Exception ex) {
			logger.info("[JiangETLTransmission][" + strJobName + "][stopTransmission] Error " + ex.toString());
		}
	}

	/**
	 * Inserts one detail row per transferred file on a fresh repository connection closed by
	 * try-with-resources. CREATED_DATE and MODIFIED_DATE both take the current time and both user
	 * columns take strUserName. FILESIZE holds humanReadableByteCount's text for the size,
	 * FILESIZE_IN_BYTES the raw count as text, and FILESIZE_MODIFIED_DATE the file's own time in
	 * epoch milliseconds, so a 0 left by a failed listing is stored as the epoch start.
	 */
	public void writeLogDetail(int pSeq, String strFilename, int intRecordCount, long longFileSize, long longModifiedDate) throws Exception {
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
			String strSQL="";
			strSQL = "INSERT INTO JETL_E_JOB_LOG_DETAIL (PSEQ, FILENAME, RECORD_COUNT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FILESIZE, FILESIZE_IN_BYTES, FILESIZE_MODIFIED_DATE) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setInt(1, pSeq);
			pstmt.setString(2, strFilename);
			pstmt.setInt(3, intRecordCount);
			pstmt.setTimestamp(4, new java.sql.Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmt.setString(5, strUserName);
			pstmt.setTimestamp(6, new java.sql.Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmt.setString(7, strUserName);
			
			pstmt.setString(8, JiangUtils.humanReadableByteCount(longFileSize, false));
			pstmt.setString(9, String.valueOf(longFileSize));
			pstmt.setTimestamp(10, new java.sql.Timestamp(longModifiedDate));
			// The commit is explicit, so the row is written even on a connection opened with
			// auto-commit off.
			pstmt.execute();
			connSQL.commit();
			pstmt.close();
		}
	}

	// Builds an HTTP client that accepts self-signed certificates and skips host name checks.
	public static CloseableHttpClient createAcceptSelfSignedCertificateClient(boolean explicitTLS) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		// With explicitTLS false the context accepts chains that TrustSelfSignedStrategy passes,
		// meaning single-certificate chains, plus whatever the default trust store accepts; with
		// true a lambda accepts every chain. Both paths turn host name verification off through
		// NoopHostnameVerifier.
		if (!explicitTLS) {
			SSLContext sslContext = SSLContextBuilder.create().loadTrustMaterial(new TrustSelfSignedStrategy()).build();
	     
		    HostnameVerifier allowAllHosts = new NoopHostnameVerifier();
		    SSLConnectionSocketFactory connectionFactory = new SSLConnectionSocketFactory(sslContext, allowAllHosts);
		    
		    return HttpClients.custom().setSSLSocketFactory(connectionFactory).build();
		} else {
			SSLContext sslContext = SSLContexts.custom().loadTrustMaterial((chain, authType) -> true).build();

			// Handshakes are limited to the listed protocol names, and the null cipher list leaves
			// the default suites in place.
			SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext, new String[] {"SSLv2Hello", "SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2"}, null, NoopHostnameVerifier.INSTANCE);
			   
			return HttpClients.custom().setSSLSocketFactory(sslConnectionSocketFactory).build();
		}
	}

	/**
	 * Opens an SFTP channel on the source connection and stores session, channel and sftpChannel
	 * in fields for later use and for stopTransmission. Both sessions are reset first, so a failed
	 * lookup leaves no earlier session in the fields. The channel connect waits up to 300000 ms,
	 * five minutes, and remote names are encoded as ISO-8859-1.
	 */
	public void getSSHSourceConnection() throws Exception {
		session = null;
		sessionOrigSSHTunnel = null;
		
		Object objTmpConnection = jUtils.getConnectionNotDB(sourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		// A tunnelled connection comes back as a list: the target session, then the tunnel session
		if (objTmpConnection instanceof ArrayList) {
			session = (Session) ((ArrayList<?>) objTmpConnection).get(0);
			sessionOrigSSHTunnel = (Session) ((ArrayList<?>) objTmpConnection).get(1);
		} else {
			// A single session means no tunnel, so sessionOrigSSHTunnel stays null.
			session = (Session) objTmpConnection;
		}

		channel = session.openChannel("sftp");
		channel.connect(300000);
		sftpChannel = (ChannelSftp) channel;
		sftpChannel.setFilenameEncoding("ISO-8859-1");
	}

	/**
	 * Normalizes both paths and accepts the name only when it resolves strictly below the
	 * directory. Example: directory /data/in with a.txt gives /data/in/a.txt and true, ../x gives
	 * /data/x and false, and an empty name resolves to /data/in itself and gives false.
	 * Path.startsWith compares whole components, so /data/input/x does not count as inside
	 * /data/in.
	 */
	private static boolean isInsideDirectory(String strDirectory, String strName) {
		Path base = Paths.get(strDirectory + "/").toAbsolutePath().normalize();
		Path target = Paths.get(strDirectory + "/" + strName).toAbsolutePath().normalize();
		return target.startsWith(base) && !target.equals(base);
	}
	
	/**
	 * Moves the matching files for one resolved set of names and directories, chosen by
	 * strInputOutput: OUTPUT sends local files to FTP, INPUT fetches FTP files into a local
	 * directory, and INPUT-OUTPUT copies from the source server to the destination server. Each
	 * branch applies the MODIFIED_DATE filter and the minimum count before any transfer, then
	 * handles backup, purge and a writeLogDetail row per file, and disconnects its clients in
	 * finally. A minimum of 0 or less turns the count check off.
	 */
	public void executeTransmission(String strFilename, String strSourceDirectory, String strDestinyDirectory, int intMinAmountFile, 
			String strBackupDirectory) throws Exception {
		
			// The source connection is fetched as an FTPClient and stored in the ftp field before
			// the direction is checked, so stopTransmission can reach it in every branch.
			ftp = (FTPClient) jUtils.getConnectionNotDB(sourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir); 
			logger.info("FTP connected");
			
			// Only BINARY changes the file type; otherwise the client keeps the FTP default,
			// ASCII.
			if (strTransmissionMethod != null && strTransmissionMethod.equals("BINARY"))
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
			
			if (strInputOutput.equals("OUTPUT")) {
				
				try {				
					
					logger.info("OUTPUT...");
					
					if (launcherJETL.getMapConnection().containsKey("jetl-homedir-core") && 
							!launcherJETL.getMapConnection().get("jetl-homedir-core").equals("")) {
				        
						// Same core-to-node home rewrite as for the key files in execute, applied
						// to the local source directory.
						strSourceDirectory = strSourceDirectory.replace(launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
				        
				        logger.info("FilePath adjusted to JETL Node: " + strSourceDirectory);
					}
					
					File dir = new File(strSourceDirectory);
					
					// A missing local source directory stops the run before any upload; the
					// finally below still disconnects the FTP client.
					if (!dir.exists()) {
						logger.error("[" + strJobName + "] Invalid Folder [" + strSourceDirectory + "] !!!");
						Exception ex = new Exception("[" + strJobName + "] Invalid Folder [" + strSourceDirectory + "] !!!"); 
						throw ex;
					}
					
					// A DirFilter built from the filename selects which directory entries are
					// sent.
					File[] files = dir.listFiles(new DirFilter(strFilename));	
										
					ArrayList<File> lstFilesTmp = new ArrayList<File>();
					lstFilesTmp = new ArrayList<File>(Arrays.asList(files));
					
					// Files match when their modification time and the filter date format to the
					// same string with sdf (the MODIFIED_DATE_MASK, yyyy-MM-dd by default), so the
					// sdf pattern sets the granularity.
					if (strParameter != null && !strParameter.equals("") && strParameter.indexOf("MODIFIED_DATE=") > -1) {
						// A separate list is needed because lstFilesTmp is cleared and refilled
						// while this copy is iterated.
						ArrayList<File> lstFilesTmpFilter = SerializationUtils.clone(lstFilesTmp);
						lstFilesTmp.clear();
						
						for (File fileTmp : lstFilesTmpFilter) {
							String strFTPTimeFormatted = sdf.format(new Date(fileTmp.lastModified()));
							
							if (strFTPTimeFormatted.equals(sdf.format(calModifiedDateFilter.getTime())))
								lstFilesTmp.add(fileTmp);
						}
					}
	
					// Example: a minimum of 3 with 2 matching files throws with count 2; a minimum
					// of 0 never throws, and an empty match then just uploads nothing.
					if (intMinAmountFile > (lstFilesTmp == null ? 0 : lstFilesTmp.size()) && intMinAmountFile > 0) {							 
						logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Invalid Min Amount " +
								"File [" + lstFilesTmp.size() + "] !!!"); 
						Exception ex = new Exception("Invalid min amount [" + lstFilesTmp.size() + "] !!!"); 
						throw ex;
					}
					
					File filetmp = null;
					
					// Change current directory
					logger.info("Changing work directory: " + strDestinyDirectory);
					
					// The destination directory is entered once, so every upload below uses a bare
					// file name relative to it.
					boolean blnSucesso = ftp.changeWorkingDirectory(strDestinyDirectory);
					
					// Error
					if (!blnSucesso) {
						logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Directory not " +
								"found [" + strDestinyDirectory + "] !!!"); 
						Exception ex = new Exception("Directory not found [" + strDestinyDirectory + "] !!!"); 
							throw ex; 
					}
					
					for (File f : lstFilesTmp) {
						
						logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Getting " +
								"file " + strSourceDirectory + "/" + f.getName() + " and send to directory " + 
								strDestinyDirectory + "."); 
													
						// Reset for each file so a previous file's success can't hide a failed
						// upload.
						blnSucesso = false;
						InputStream input = null;
						try {
						
						// Check if use compress
						if (strCompressBeforeTransmission.equals("ZIP") || strCompressBeforeTransmission.equals("ZIP_PASSWORD")) {
							
							// ZIP and ZIP_PASSWORD write f plus .zip next to the source file, and
							// GPG then encrypts that archive into a further .gpg file. Example:
							// data.csv becomes data.csv.zip, then data.csv.zip.gpg, and that last
							// name is what the server receives.
							JiangETLZipper zip = new JiangETLZipper();
							
							if (strCompressBeforeTransmission.equals("ZIP")) {								
								zip.criarZip(new File(f.toString() + ".zip"), f);								
							} else if (strCompressBeforeTransmission.equals("ZIP_PASSWORD")) {								
								zip.criaZipWithPassword(new File(f.toString() + ".zip"), f, strCompressPasswordBeforeTransmission);
							}
							
							filetmp = new File(f.toString() + ".zip"); 
							
	                	    if (strEncryptType.equals("GPG")) {
	                	    	
	                			GPGUtils pgpUtils = new GPGUtils();	                			
	                			String strEncryptedFileName = filetmp.getAbsolutePath() + ".gpg";	                			
	                			pgpUtils.encryptFile(strEncryptedFileName, filetmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
	                	    	
	                			filetmp = new File(strEncryptedFileName);
	                	    }
	                	    
	                	    input = new FileInputStream(filetmp);
	                	    
		                	// In temp mode the upload lands as name.jetl_tmp, any existing file
		                	// with the final name is deleted, and the upload is renamed into
		                	// place, so the final name only appears once the whole content is
		                	// stored.
		                	if (strFgUseTempFile.equals("N")) {
		                		blnSucesso = ftp.storeFile(filetmp.getName(), input); 
		                	} else {
			                	blnSucesso = ftp.storeFile(filetmp.getName() + ".jetl_tmp", input);
			                	 
			                	if (blnSucesso && ftp.listFiles(filetmp.getName()).length > 0) {
			                		ftp.deleteFile(filetmp.getName());
			                	}
			                	
			                	// blnSucesso stays false when the store failed, so no rename is
			                	// attempted then.
			                	blnSucesso = blnSucesso && ftp.rename(filetmp.getName() + ".jetl_tmp", filetmp.getName());
		                	}
						} else if (strCompressBeforeTransmission.equals("GZIP")) {
								
								// GZIP writes f plus .gz and then follows the same encryption,
								// temp-file and upload steps as ZIP.
								JiangETLZipper zip = new JiangETLZipper();				
								zip.criarGZIP(new File(f.toString() + ".gz"), f);
								
								filetmp = new File(f.toString() + ".gz");
								
		                	    if (strEncryptType.equals("GPG")) {
		                	    	
		                			GPGUtils pgpUtils = new GPGUtils();
		                			
		                			String strEncryptedFileName = filetmp.getAbsolutePath() + ".gpg";
		                			
		                			pgpUtils.encryptFile(strEncryptedFileName, filetmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
		                	    	
		                			filetmp = new File(strEncryptedFileName);
		                	    }
		                	   
		                	    input = new FileInputStream(filetmp);
		                	    
			                	if (strFgUseTempFile.equals("N")) {
			                		blnSucesso = ftp.storeFile(filetmp.getName(), input);
			                	} else {			                	
				                	blnSucesso = ftp.storeFile(filetmp.getName() + ".jetl_tmp", input);
				                	 
				                	if (blnSucesso && ftp.listFiles(filetmp.getName()).length > 0) {
				                		ftp.deleteFile(filetmp.getName());
				                	}
				                	
				                	blnSucesso = blnSucesso && ftp.rename(filetmp.getName() + ".jetl_tmp", filetmp.getName());
			                	}
						} else if (strCompressBeforeTransmission.equals("7Z")) {
									
									// 7Z writes f plus .7z and then follows the same encryption,
									// temp-file and upload steps as ZIP.
									JiangETLZipper zip = new JiangETLZipper();				
									zip.criar7z(new File(f.toString() + ".7z"), f);
									
									filetmp = new File(f.toString() + ".7z");
									
			                	    if (strEncryptType.equals("GPG")) {
			                	    	
			                			GPGUtils pgpUtils = new GPGUtils();
			                			
			                			String strEncryptedFileName = filetmp.getAbsolutePath() + ".gpg";
			                			
			                			pgpUtils.encryptFile(strEncryptedFileName, filetmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
			                	    	
			                			filetmp = new File(strEncryptedFileName);
			                	    }
			                	   
			                	    input = new FileInputStream(filetmp);
			                	    
				                	if (strFgUseTempFile.equals("N")) {
				                		blnSucesso = ftp.storeFile(filetmp.getName(), input);
				                	} else {			                	
					                	blnSucesso = ftp.storeFile(filetmp.getName() + ".jetl_tmp", input);
					                	 
					                	if (blnSucesso && ftp.listFiles(filetmp.getName()).length > 0) {
					                		ftp.deleteFile(filetmp.getName());
					                	}
					                	
					                	blnSucesso = blnSucesso && ftp.rename(filetmp.getName() + ".jetl_tmp", filetmp.getName());
				                	}
						} else {						
							// Without compression the original is sent, or a .gpg copy written
							// beside it when GPG is set.
							filetmp = f;
							
		                	if (strEncryptType.equals("GPG")) {
		                				                		
		                		GPGUtils pgpUtils = new GPGUtils();
		                		
		                		String strEncryptedFileName = f.getAbsolutePath() + ".gpg";
		                		pgpUtils.encryptFile(strEncryptedFileName, f.getAbsolutePath(), strEncryptPublicKeyFile, true, true);		                		
		                		
		                		filetmp = new File(strEncryptedFileName);
		                	}
	
		                	input = new FileInputStream(filetmp);
		                	
		                	if (strFgUseTempFile.equals("N")) {
		                		blnSucesso = ftp.storeFile(filetmp.getName(), input);  
		                	} else {
			                	blnSucesso = ftp.storeFile(filetmp.getName() + ".jetl_tmp", input);			                	 
			                	
			                	// Same temp-file sequence; the delete and rename run only after a
			                	// successful store.
			                	if (blnSucesso) {
				                	if (ftp.listFiles(filetmp.getName()).length > 0) {
				                		ftp.deleteFile(filetmp.getName());
				                	}
				                	
				                	blnSucesso = ftp.rename(filetmp.getName() + ".jetl_tmp", filetmp.getName());
			                	}
		                	}
						}
						
						// Error
						if (!blnSucesso) {
							logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Can't write " +
									"file !!!"); 
							// A failed store or rename in the sequences above ends the run here;
							// the finally closes the local stream first.
							throw new Exception("Nao foi possivel gravar o arquivo !!!");
						}
						
						} finally {
							// Closes the stream whether or not the upload succeeded, before the
							// copy is deleted or moved.
							if (input != null)
								input.close();
						}
						
						// Size and time come from the original source file, not from the
						// compressed or encrypted copy that was sent.
						long fileSize = f.length();
						long modifieDate = f.lastModified();
						
	            	    if (strEncryptType.equals("GPG")) {
	            	    	// The .gpg copy is deleted after the upload and filetmp points back at
	            	    	// the archive or the original, so backup and cleanup below act on that
	            	    	// file.
	            	    	Path zipGPGFile = Paths.get(filetmp.getAbsolutePath());
	            	        Files.deleteIfExists(zipGPGFile);
	            	        
	            	        if (strCompressBeforeTransmission.equals("ZIP") || strCompressBeforeTransmission.equals("ZIP_PASSWORD"))
	            	        	filetmp = new File(f.toString() + ".zip");
	            	        else if (strCompressBeforeTransmission.equals("GZIP"))
	            	        	filetmp = new File(f.toString() + ".gz");	            	        
	            	        else if (strCompressBeforeTransmission.equals("7Z"))
	            	        	filetmp = new File(f.toString() + ".7z");
	            	        else
	            	        	filetmp = f;
	            	    }
					
						if (strBackupDirectory != null && !strBackupDirectory.equals("")) {
							// Backup moves filetmp, which is the archive when compression was
							// used, not the original. It runs only if the backup directory already
							// exists, and a failed rename is logged, not raised.
							File dirBackup = new File(strBackupDirectory);
							if (dirBackup.exists()) {
								logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] - Moving " +
										"file " + strSourceDirectory + "/" + f.getName() + " to " + strBackupDirectory + ".");
								 boolean sucessBackup = filetmp.renameTo(new File(strBackupDirectory  + "/" + filetmp.getName()));
								 
								 if (sucessBackup)
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Movement sucessfully performed !!!");
								 else
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Movement was not performed !!!");
								}
						}					
						
						// Check Purge
						if (strFgPurge != null && strFgPurge.equals("S")) {
							try {							
								// Purge with flag S deletes the original from the source
								// directory; failures, including OutOfMemoryError, are logged and
								// the loop goes on to the next file.
								File fileExpurgo = new File(strSourceDirectory + "/" + f.getName());
								boolean blnExpurgo = fileExpurgo.delete();
								if (blnExpurgo)
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] The file " 
											+ strSourceDirectory + "/" + f.getName() + " was deleted successfully !!!");
								else 
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Can't delete " +
											"file " + strSourceDirectory + "/" + f.getName() + "."); 
							} catch (Exception ex) {
								logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
							} catch (OutOfMemoryError ex) {
								logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
							}
							
		            	    // Delete the local compressed copy
	                	    if (!f.getName().equals(filetmp.getName())) {
	                	    	// When a compressed copy exists its name differs from f, so it is
	                	    	// deleted as well; if the backup step already moved it, the delete
	                	    	// finds nothing and the failure message is logged.
	                	    	try {
									boolean blnExpurgo = filetmp.delete();
									
									if (blnExpurgo)
										logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] " +
												"The file " + filetmp.getAbsolutePath() + " was deleted successfully !!!");
									else
										logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] " +
												"Can't delete file " + filetmp.getAbsolutePath() + "."); 
								} catch (Exception ex) {
									logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
								} catch (OutOfMemoryError ex) {
									logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
								}	        
	                	    }
		            	} else {
		            	    // Delete the local compressed copy
	                	    if (!f.getName().equals(filetmp.getName())) {
	                	    	// Without purge the original stays, but the local archive is still
	                	    	// removed; with no compression filetmp is f, the names match and
	                	    	// nothing is deleted.
	                	    	try {
									boolean blnExpurgo = filetmp.delete();
									
									if (blnExpurgo)
										logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] " +
												"The file " + filetmp.getAbsolutePath() + " was deleted successfully !!!");
									else
										logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] " +
												"Can't delete file " + filetmp.getAbsolutePath() + "."); 
								} catch (Exception ex) {
									logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
								} catch (OutOfMemoryError ex) {
									logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
								}
	                	    }
		            	}
	            	    
	                	// Write Log info
	                	writeLogDetail(pSeq, f.getName(), 0, fileSize, modifieDate);                 
					}
					
					// Noop
					ftp.noop();
					
					// NOOP and logout end the session once all files are sent; the finally then
					// drops the socket.
					ftp.logout();
					
				} catch (FTPConnectionClosedException e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] - " + e.toString());
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] - Closed Connection.");
					// FTPConnectionClosedException extends IOException, so its catch has to come
					// first; all four handlers log and rethrow the same object.
					throw e;
				} catch (IOException e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} catch (Exception e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} catch (OutOfMemoryError e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} finally {
	
					// Runs on success and on failure, so the source client never stays connected
					// after this branch.
					if (ftp.isConnected()) {
						try {
							ftp.disconnect();
						} catch (IOException e) {
							logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
						}
					}
				}
				
			} else if (strInputOutput.equals("INPUT")) {
				
				// INPUT fetches from FTP: the server directory is entered first, so listNames and
				// retrieveFile below use names relative to it.
				try {
	
					// Change current directory
					boolean blnSucesso = ftp.changeWorkingDirectory(strSourceDirectory);
					
					// Error
					if (!blnSucesso) {
						logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Directory not " +
								"found [" + strSourceDirectory + "] !!!");
						Exception ex = new Exception("Directory not found [" + strSourceDirectory + "] !!!"); 
						throw ex;					
					}
					
					logger.info("Checking filename " + strFilename + "....");
										
					ArrayList<String> lstFilesTmp = new ArrayList<String>();
					// listNames returns null when the listing command fails, which leaves the
					// empty list in place.
					String[] ftpListNamesTmp = ftp.listNames(strFilename);
					
					if (ftpListNamesTmp != null)
						lstFilesTmp = new ArrayList<String>(Arrays.asList(ftpListNamesTmp));
					
					if (strParameter != null && !strParameter.equals("") && strParameter.indexOf("MODIFIED_DATE=") > -1) {
						// The date filter lists the same pattern again with listFiles to read each
						// server timestamp, and the name list is rebuilt only from entries whose
						// formatted time matches the filter date.
						ArrayList<FTPFile> lstFilesTmpFilter = new ArrayList<FTPFile>(Arrays.asList(ftp.listFiles(strFilename)));
						lstFilesTmp.clear();
						
						for (FTPFile tmpFile : lstFilesTmpFilter) {
							String strFTPTimeFormatted = sdf.format(tmpFile.getTimestamp().getTimeInMillis());
							
							if (strFTPTimeFormatted.equals(sdf.format(calModifiedDateFilter.getTime())))
								lstFilesTmp.add(tmpFile.getName());
						}
					}
	
					// Same minimum rule as the OUTPUT branch, checked before anything is
					// downloaded.
					if (intMinAmountFile > (lstFilesTmp == null ? 0 : lstFilesTmp.size()) && intMinAmountFile > 0) {							 
						logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Invalid Min Amount " +
								"File [" + lstFilesTmp.size() + "] !!!"); 
						Exception ex = new Exception("Invalid min amount [" + lstFilesTmp.size() + "] !!!"); 
						throw ex;
					}
					
					if (launcherJETL.getMapConnection().containsKey("jetl-homedir-core") && 
							!launcherJETL.getMapConnection().get("jetl-homedir-core").equals("")) {
				        
				        // The local destination is rewritten before the containment check and the
				        // file writes, so both use this node's path.
				        strDestinyDirectory = strDestinyDirectory.replace(launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
				        
				        logger.info("FilePath adjusted to JETL Node: " + strDestinyDirectory);
					}
					
					if (lstFilesTmp != null) {
						
						logger.info("List filename " + strFilename + "...." + (strParameter != null && !strParameter.equals("") && strParameter.indexOf("MODIFIED_DATE=") > -1 ? " with modified-date" : ""));
						
						for (String f : lstFilesTmp) {
							
							File file;
							
							// Single quotes are stripped from server names before any local path
							// is built; a name that resolves outside the destination, or to the
							// directory itself, stops the whole run with an IOException.
							if (!isInsideDirectory(strDestinyDirectory, f.replace("'", ""))) {
								logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Invalid filename [" + f + "] !!!");
								throw new IOException("Invalid filename [" + f + "] !!!");
							}
							
							// In temp mode the download goes to name.jetl_tmp and is moved onto
							// the final name only after it succeeds.
							if (strFgUseTempFile.equals("N"))
								file = new File(strDestinyDirectory + "/" + f.replace("'", ""));	
							else
								file = new File(strDestinyDirectory + "/" + f.replace("'", "") + ".jetl_tmp");
							
							// Folder creation with flag S runs for each file; createDirectories
							// does nothing when the path already exists.
							if (strFgCreateFolder.equals("S")) {
								Path path = Paths.get(strDestinyDirectory);
								Files.createDirectories(path);
							}
							
							// try-with-resources closes the output stream before the result is
							// checked, so the local file is complete before it is moved or
							// decrypted.
							try (OutputStream output = new FileOutputStream(file)) {
	
							logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Getting file " + f + " and send to directory " + strDestinyDirectory);
														
							// Getting file
							blnSucesso = ftp.retrieveFile(f, output);
							
							}
	
							// Error
							if (!blnSucesso || ftp.getReplyCode() == FTPReply.FILE_UNAVAILABLE) {
								// A reply code of 550 counts as failure even when retrieveFile
								// returned true; the server's reply text becomes the exception
								// message.
								Exception ex = new Exception(ftp.getReplyString()); 
								throw ex;
							}
							
							if (blnSucesso && !strFgUseTempFile.equals("N")) {
								// An older local file with the final name is removed quietly, the
								// .jetl_tmp download is moved onto that name, and file then points
								// at the result.
								FileUtils.deleteQuietly(new File(strDestinyDirectory + "/" + f.replace("'", "")));				
			
							 	File srcFile = FileUtils.getFile(file);
			
			                	FileUtils.moveFile(srcFile, FileUtils.getFile(strDestinyDirectory + "/" + f.replace("'", "")));			                
			                	
			                	file = new File(strDestinyDirectory + "/" + f.replace("'", ""));	
							}	
	
	                	    if (strEncryptType.equals("GPG")) {
	                	    				                			
	                			GPGUtils pgpUtils = new GPGUtils();
	                			
	                			// The decrypted name drops the last four characters, which assumes
	                			// a .gpg suffix. Example: /in/data.csv.gpg decrypts to
	                			// /in/data.csv, and the encrypted file is then deleted.
	                			String strDecrypteFileName = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 4); 
	                			pgpUtils.decryptFile(file.getAbsolutePath(), strEncryptPrivateKeyFile, strEncryptPrivateKeyFilePassword.toCharArray(), strDecrypteFileName);
	                			
	                			// Delete the encrypted file
	                			Path zipGPGFile = Paths.get(file.getAbsolutePath());
	                	        Files.deleteIfExists(zipGPGFile);
	                	        
	                	        file = new File(strDecrypteFileName);
	                	    }
							
		            	    if (strUncompressAfterTransmission.equals("ZIP") || strUncompressAfterTransmission.equals("ZIP_PASSWORD")) {
		            	    	
		            	    	// Archives are extracted into the destination directory and then
		            	    	// deleted, so only their contents remain; a failed delete is
		            	    	// logged, not raised.
		            	    	JiangETLZipper zip = new JiangETLZipper();
								
								if (strUncompressAfterTransmission.equals("ZIP"))
									zip.extrairZip(file, new File(strDestinyDirectory));
								else if (strUncompressAfterTransmission.equals("ZIP_PASSWORD"))
									zip.extrairZipWithPassword(file, new File(strDestinyDirectory), strUncompressPasswordAfterTransmission);
								
								// Delete the temporary file
								if (file.delete())
									logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Temporary filename data " + file.getPath() + " was deleted successfully.");
								else
									logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Can't delete temporary filename data " + file.getPath() + ".");
		            	    } else if (strUncompressAfterTransmission.equals("GZIP")) {
								JiangETLZipper zip = new JiangETLZipper();					
								zip.extrairGZIP(file, new File(strDestinyDirectory));
								
								// Delete the temporary file
								if (file.delete())
									logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Temporary filename data " + file.getPath() + " was deleted successfully.");
								else
									logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Can't delete temporary filename data " + file.getPath() + ".");
							} else if (strUncompressAfterTransmission.equals("7Z")) {
								JiangETLZipper zip = new JiangETLZipper();					
								zip.extrair7z(file, new File(strDestinyDirectory));
								
								// Delete the temporary file
								if (file.delete())
									logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Temporary filename data " + file.getPath() + " was deleted successfully.");
								else
									logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Can't delete temporary filename data " + file.getPath() + ".");
							}
		            	    						
		            	    // fileSize starts as the length of the name string and modifiedDate as
		            	    // 0; both are replaced from the server listing entry for f when there
		            	    // is one, and a listing error sets modifiedDate to the current time.
		            	    long fileSize = f.length();
		                	long modifiedDate = 0;
		                	
		                	try {
		                		for (FTPFile tmpFile : ftp.listFiles(f)) {
		                			modifiedDate = tmpFile.getTimestamp().getTimeInMillis();
		                			fileSize = tmpFile.getSize();
		                		}
		                	} catch (Exception ex) {
		                		logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Can't get ModifiedDate [" + f + "].");
								modifiedDate = Calendar.getInstance().getTime().getTime();
		                	}
							
							// Backup runs on the server: the source file is renamed into the
							// backup directory when listDirectories on that path returns at least
							// one entry.
							if (strBackupDirectory != null && !strBackupDirectory.equals("") && ftp.listDirectories(strBackupDirectory).length > 0) {
								logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] - Moving file " 
										+ strSourceDirectory + "/" + f.replace("'", "") + " to " + strBackupDirectory + ".");
								
								// Renaming filename in the backup folder
								 boolean sucessBackup = ftp.rename(strSourceDirectory + "/" + f.replace("'", ""), strBackupDirectory  + "/" + f.replace("'", ""));								 
								 if (sucessBackup)
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Movement sucessfully performed !!!");
								 else
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Movement was not performed !!!");				
							}
							
							// Purge 
							if (strFgPurge != null && strFgPurge.equals("S")) {
							// Purge deletes f on the server; after a backup rename it is no longer
							// there, and the failure message is logged instead.
							try {							
								// Deleting filename
								boolean blnExpurgo = ftp.deleteFile(f);
	
								if (blnExpurgo)
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] - The file " + f + " was deleted successfully !!!");
								else
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] - Can't delete the file " + f + ".");
							} catch (Exception ex) {
								logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
							} catch (OutOfMemoryError ex) {
								logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
							}
							}
							
		                	// Write log info
		                	writeLogDetail(pSeq, f.replace("'", ""), 0, fileSize, modifiedDate);
						}
					}
	
					// Noop
					ftp.noop();
					
					// NOOP and logout close the session after the loop; the finally then drops the
					// socket.
					ftp.logout();
					
				} catch (FTPConnectionClosedException e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} catch (IOException e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					// Only FTPConnectionClosedException, IOException and OutOfMemoryError are
					// logged in this branch; other exceptions pass up unlogged, and the finally
					// still disconnects.
					throw e;
				}	
				catch (OutOfMemoryError e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				}
				finally {
	
					// Runs on success and on failure, so the source client never stays connected
					// after this branch.
					if (ftp.isConnected()) {
						try {
							ftp.disconnect();
						} catch (IOException e) {
							logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
						}							
					}
					
				}
				
			} else if (strInputOutput.equals("INPUT-OUTPUT")) {
				
				// INPUT-OUTPUT opens a second FTP client on the destination connection, stores it
				// in ftpDestiny for stopTransmission, and gives it the same binary setting.
				ftpDestiny = (FTPClient) jUtils.getConnectionNotDB(destinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
				if (strTransmissionMethod != null && strTransmissionMethod.equals("BINARY"))
					ftpDestiny.setFileType(FTP.BINARY_FILE_TYPE);
				
				try {
	
					// Both servers' working directories are entered before listing, so the
					// transfers below use bare names on each side.
					boolean blnSucesso = ftp.changeWorkingDirectory(strSourceDirectory);
					
					// Error
					if (!blnSucesso) {
						logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Diretorio nao encontrado " +
								"[" + strSourceDirectory + "] !!!");
						Exception ex = new Exception("Diretorio nao encontrado [" + strSourceDirectory + "] !!!"); 
						throw ex;					
					}
					
					blnSucesso = ftpDestiny.changeWorkingDirectory(strDestinyDirectory);
					
					// Error
					if (!blnSucesso) {
						logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Diretorio nao encontrado " +
								"[" + strDestinyDirectory + "] !!!");
						Exception ex = new Exception("Diretorio nao encontrado [" + strDestinyDirectory + "] !!!"); 
						throw ex;					
					}
					
					ArrayList<String> lstFilesTmp = new ArrayList<String>();
					// Names come from the source server; a null from listNames leaves the empty
					// list.
					String[] ftpListNamesTmp = ftp.listNames(strFilename);
					
					if (ftpListNamesTmp != null)
						lstFilesTmp = new ArrayList<String>(Arrays.asList(ftpListNamesTmp));
					
					if (strParameter != null && !strParameter.equals("") && strParameter.indexOf("MODIFIED_DATE=") > -1) {
						ArrayList<FTPFile> lstFilesTmpFilter = new ArrayList<FTPFile>(Arrays.asList(ftp.listFiles(strFilename)));
						lstFilesTmp.clear();
						
						for (FTPFile tmpFile : lstFilesTmpFilter) {
						
							String strFTPTimeFormatted = sdf.format(tmpFile.getTimestamp().getTimeInMillis());
							
							if (strFTPTimeFormatted.equals(sdf.format(calModifiedDateFilter.getTime())))
								lstFilesTmp.add(tmpFile.getName());
						}
					}
	
					// Same minimum rule, but the exception message also names the transmission.
					if (intMinAmountFile > (lstFilesTmp == null ? 0 : lstFilesTmp.size()) && intMinAmountFile > 0) {							 
						logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Invalid Min Amount " +
								"File [" + lstFilesTmp.size() + "] !!!"); 
						Exception ex = new Exception("Interface [" + strTransmissionName + "] Invalid Min Amount" +
								" [" + lstFilesTmp.size() + "] !!!"); 
						throw ex;
					}
					
					if (lstFilesTmp != null) {
						
						for (String f : lstFilesTmp) {
							
							logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Getting file " + f + " " +
									"and send to directory " + strDestinyDirectory + "."); 
							
							// The source file is streamed straight into the destination upload
							// with no local copy. retrieveFileStream leaves the transfer open, so
							// the stream must be closed and completePendingCommand called before
							// the source client can list or rename this file.
							InputStream sourceStream = ftp.retrieveFileStream(f);
							if (strFgUseTempFile.equals("N")) {
								// Get file and send to other server FTP
								blnSucesso = ftpDestiny.storeFile(f.replace("'", "'"), sourceStream);
							} else {								
								// Temp mode on the destination server: upload as name.jetl_tmp,
								// delete any file with the final name, then rename into place.
								blnSucesso = ftpDestiny.storeFile(String.valueOf(f.replace("'", "'")) + ".jetl_tmp", sourceStream);
								 
								if (blnSucesso) {
									if (ftpDestiny.listFiles(f.replace("'", "'")).length > 0) {
										ftpDestiny.deleteFile(f.replace("'", "'"));
									}
									
									ftpDestiny.rename(String.valueOf(f.replace("'", "'")) + ".jetl_tmp", f.replace("'", "'"));
								}
							}
							
							sourceStream.close();
							
							// Complete transfer file
							ftp.completePendingCommand();														
								
							// Error
							if (!blnSucesso) {
								logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] " +
										"Can't write file !!!"); 
								// A failed store ends the run after the source transfer has been
								// completed.
								throw new Exception("Nao foi possivel gravar o arquivo !!!");
							}
														
							long fileSize = f.length();
		                	long modifiedDate = 0;
		                	
		                	// The timestamp and size are taken from the listing here, and they are
		                	// read before backup or purge move the source file.
		                	try {
		                		for (FTPFile tmpFile : ftp.listFiles(f)) {
		                			modifiedDate = tmpFile.getTimestamp().getTimeInMillis();
		                			fileSize = tmpFile.getSize();
		                		}
		                	} catch (Exception ex) {
		                		logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Can't get ModifiedDate [" + f + "].");
								modifiedDate = Calendar.getInstance().getTime().getTime();
		                	}
															
							// Backup renames the file on the source server when listDirectories on
							// the backup path returns at least one entry.
							if (strBackupDirectory != null && !strBackupDirectory.equals("") && ftp.listDirectories(strBackupDirectory).length > 0) {
								logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] - Moving file " 
										+ strSourceDirectory + "/" + f.replace("'", "") + " to " + strBackupDirectory + ".");
								
								// Rename file of origin folder to backup folder
								 boolean sucessBackup = ftp.rename(strSourceDirectory + "/" + f.replace("'", ""), strBackupDirectory  + "/" + f.replace("'", ""));
								 
								 if (sucessBackup)
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Movement sucessfully performed !!!");
								 else
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Movement was not performed !!!");								
								}
							
							// Purge  
							if (strFgPurge != null && strFgPurge.equals("S")) {
							try {							
								// Purge deletes the file on the source server; after a backup
								// rename the delete fails and only the log message records it.
								boolean blnExpurgo = ftp.deleteFile(f);
								if (blnExpurgo)
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] The file " + f + " was deleted successfully !!!");
								else
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Can't delete the file " + f + "."); 
							} catch (Exception ex) {
								logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
							} catch (OutOfMemoryError ex) {
								logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
							}			
							}
														
		                	// Write log info
		                	writeLogDetail(pSeq, f.replace("'", ""), 0, fileSize, modifiedDate);
						}
					}
	
					// Noop
					ftp.noop();
					
					// Both servers get NOOP and logout after the loop; the finally disconnects
					// each client that is still connected.
					ftp.logout();
					
					ftpDestiny.noop();
					
					ftpDestiny.logout();
					
				} catch (FTPConnectionClosedException e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} catch (IOException e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} catch (Exception e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} catch (OutOfMemoryError e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} finally {
	
					if (ftp.isConnected()) {
						try {
							ftp.disconnect();
						} catch (IOException e) {
							logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
						}							
					}
					
					// Checked separately, so a failure disconnecting the source client does not
					// leave the destination client open.
					if (ftpDestiny.isConnected()) {
						try {
							ftpDestiny.disconnect();
						} catch (IOException e) {
							logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
						}							
					}
					
				}
			}
		}
}
