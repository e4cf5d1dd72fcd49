package com.alnora.etl.server.common;

import com.github.sardine.DavResource;
import com.github.sardine.Sardine;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.AWSS3Utils;
import com.alnora.etl.common.AzureStorageUtils;
import com.alnora.etl.common.HDFSUtils;
import com.alnora.etl.common.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import jcifs.CIFSContext;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.HttpClientContext;

/**
 * Holds the settings and connection handles for one transmission, identified by strTransmissionId.
 * The constructor sets only the job context; every other field keeps the default shown here.
 */
public class JiangETLTransmission {
	
	String strTransmissionId, strJobName, strTransmissionName, strInputOutput, strConnectionType, strParameter, strQuery, strQuery1, strQuery2, strQuery3;
	String strTransmissionMethod;
	int intExportTypeId;
	int intConnectionId1;
	String strExportFilter, strBackupFilename, strBackupDirectoryExportType, strFgPurge, strYear = "", strMonth = "", strDay = "";
	String strColumnNameParameter;
	/**
	 * strFgCreateFolder and strFgKeepSourceModifiedDate start as "N", while the other flags start
	 * empty, so testing against "" and testing against "N" give different results until they are
	 * assigned.
	 */
	String strUncompressAfterTransmission = "", strUncompressPasswordAfterTransmission = "", strCompressBeforeTransmission = "", strCompressPasswordBeforeTransmission = "", strFgUseTempFile = "", strFgCreateFolder = "N", strFgKeepSourceModifiedDate = "N";
	boolean binaryTransfer = false, localActive = false;
	HashMap<String, String> mapConnection, mapSourceConnection, mapDestinyConnection;
	Connection connSQLTmp;
	PreparedStatement pstmt;
	ResultSet rsParameter, rsQuery, rsQuery1, rsQuery2;
	FTPClient ftp, ftpDestiny;
	HDFSUtils hdfsUtils, hdfsUtilsDestiny;
	AzureStorageUtils azureStorageUtils, azureStorageUtilsDestiny;
	AWSS3Utils awsS3Utils, awsS3UtilsDestiny;
	Channel channel;
	ChannelSftp sftpChannel;
	Session session, sessionOrigSSHTunnel;
	Channel channelDestiny;
	ChannelSftp sftpChannelDestiny;
	Session sessionDestiny, sessionDestinyOrigSSHTunnel;
	CIFSContext auth = null, authSource = null, authDestiny = null;
	Sardine sardine = null;
	SmbFileOutputStream sfos;
	SmbFileInputStream smbIn;
	BufferedInputStream bis;
	File[] files;
	SmbFile[] list;
	DavResource[] listWebDav;
	/**
	 * The "" defaults for strParm1 to strParm8 and strUserName never survive construction: the
	 * constructor overwrites them with its arguments, including any null.
	 */
	String strParm1 = "", strParm2 = "", strParm3 = "", strParm4 = "", strParm5 = "", strParm6 = "", strParm7 = "", strParm8 = "", strUserName = "", strProxyServer = "", strProxyUser = "", strProxyPassword= "", strURLAuthentication = "", strNTLMAuthentication = "", strFormMethod = "", strDynamicParm = "", strExplicitTLS = "";
	String strSourceConnection = "", strSourceConnectionURL = "", strSourceConnectionUser = "", strSourceConnectionPassword = "", strSourceConnectionType = "";
	String strDestinyConnection = "", strDestinyConnectionURL = "", strDestinyConnectionUser = "", strDestinyConnectionPassword = "", strDestinyConnectionType = "";
	String strEncryptType = "", strEncryptPrivateKeyFile = "", strEncryptPrivateKeyFilePassword = "", strEncryptPublicKeyFile = "";
	Calendar calModifiedDateFilter = null;
	Logger logger;
	int pSeq;
	int sourceConnectionId, destinyConnectionId;
	HttpClientContext localContext = null;
	CookieStore cookieStore = null;
	/**
	 * Static and not final, so a change here affects every instance; 20480 is 20 × 1024.
	 */
	private static int TAMANHO_BUFFER = 20480;
	JiangUtils jUtils;
	SimpleDateFormat sdf = null;
	/**
	 * This mask gives a four-digit year, a two-digit month and a two-digit day, joined by hyphens.
	 */
	String strFilenameDateMask = "yyyy-MM-dd";
	long startTime, endTime, elapsed;

	public JiangETLTransmission(String strTransmissionId, String strJobName, HashMap<String, String> mapConnection,
			String strParm1, String strParm2, String strParm3, String strParm4, String strParm5, String strParm6, String strParm7, String strParm8, int pSeq, String strUserName, Logger logger) {
		this.strTransmissionId = strTransmissionId;
		// The caller's map is kept by reference, so later changes the caller makes to it are seen
		// here.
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
	
}
