package com.alnora.etl.server.common;
import com.github.sardine.Sardine;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.io.File;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import jcifs.CIFSContext;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;

public class JiangETLTransmission {

	String strJobName;
	HashMap<String, String> mapConnection;
	PreparedStatement pstmt;

	FTPClient ftp;
	FTPClient ftpDestiny;
	Channel channel;
	ChannelSftp sftpChannel;
	Session session;
	Session sessionOrigSSHTunnel;
	Channel channelDestiny;
	ChannelSftp sftpChannelDestiny;
	Session sessionDestiny;
	Session sessionDestinyOrigSSHTunnel;

	CIFSContext auth = null;
	CIFSContext authSource = null;
	CIFSContext authDestiny = null;
	Sardine sardine = null;
	SmbFileOutputStream sfos;
	SmbFileInputStream smbIn;

	File[] files;
	SmbFile[] list;
	String strUserName = "";

	Logger logger;

	int sourceConnectionId;
	JiangUtils jUtils;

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
			pstmt.execute();
			connSQL.commit();
			pstmt.close();
		}
	}

	// Builds an HTTP client that accepts self-signed certificates and skips host name checks.
	public static CloseableHttpClient createAcceptSelfSignedCertificateClient(boolean explicitTLS) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		if (!explicitTLS) {
			SSLContext sslContext = SSLContextBuilder.create().loadTrustMaterial(new TrustSelfSignedStrategy()).build();
	     
		    HostnameVerifier allowAllHosts = new NoopHostnameVerifier();
		    SSLConnectionSocketFactory connectionFactory = new SSLConnectionSocketFactory(sslContext, allowAllHosts);
		    
		    return HttpClients.custom().setSSLSocketFactory(connectionFactory).build();
		} else {
			SSLContext sslContext = SSLContexts.custom().loadTrustMaterial((chain, authType) -> true).build();

			SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext, new String[] {"SSLv2Hello", "SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2"}, null, NoopHostnameVerifier.INSTANCE);
			   
			return HttpClients.custom().setSSLSocketFactory(sslConnectionSocketFactory).build();
		}
	}

	public void getSSHSourceConnection() throws Exception {
		session = null;
		sessionOrigSSHTunnel = null;
		
		Object objTmpConnection = jUtils.getConnectionNotDB(sourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		// A tunnelled connection comes back as a list: the target session, then the tunnel session
		if (objTmpConnection instanceof ArrayList) {
			session = (Session) ((ArrayList<?>) objTmpConnection).get(0);
			sessionOrigSSHTunnel = (Session) ((ArrayList<?>) objTmpConnection).get(1);
		} else {
			session = (Session) objTmpConnection;
		}

		channel = session.openChannel("sftp");
		channel.connect(300000);
		sftpChannel = (ChannelSftp) channel;
		sftpChannel.setFilenameEncoding("ISO-8859-1");
	}
}
