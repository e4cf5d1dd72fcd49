/*
 * Turns one stored mail definition into outgoing SMTP messages, or into a mailbox read done
 * through MailUtils. execute reads the SMTP settings and retry count from JETL_U_CONFIG and the
 * mail row from JETL_T_MAIL, then fills the <<PARMn>>, <<PARM_ALERT>> and <<JETL_HOME>>
 * placeholders across the mail's text fields. If any field holds a <<JETL:TAG:...>> marker,
 * execute walks the rows returned by JiangUtils.getTagValueList and calls executeMail once per row
 * with that row's values; otherwise it calls executeMail once. Instance fields carry the shared
 * state: SMTP settings, mail type, send or receive mode, blnFoundRecordTag, and the success
 * counter that execute checks at the end and the getters report. Callers construct the object, may
 * call setAlertParm, call execute once, and then read the counts.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.MailUtils;
import com.alnora.etl.common.launcherJETL;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.exec.LogOutputStream;
import org.apache.commons.io.FilenameUtils;

/**
 * Each instance handles one mail id for one job run. The fields below are filled by execute and
 * read by executeMail, so executeMail relies on execute having loaded them first.
 */
public class JiangETLMail {
	String strFilePath; 
	String strFileName;
	/**
	 * Used as the charset in the Content-Type of both the HTML and the plain-text body part.
	 */
	String strEncoding = "UTF-8";
	String strDSQuery;
	/**
	 * The value "N" stops a mail from going out when its tag rows have no records. Any other
	 * value, including an empty one, lets the mail go out.
	 */
	String strSendEmptyMail;
	String strMailId;
	
	String strSmtpServer;
	String strSmtpServerPort;
	String strSmtpUser;
	String strSmtpPassword;
	
	String strSubject;
	String strRecipient;
	String strMailCC;
	String strMailBCC;
	/**
	 * These three arrays are overwritten on every executeMail call. They hold the semicolon-split
	 * lists for the current message only.
	 */
	String[] arrRecipient;
	String[] arrMailCC;
	String[] arrMailBCC;
	
	String strAttachment;
	String strEmbeddedImage;
	/**
	 * Like the recipient arrays, these are reassigned for each message built. The elements are
	 * file paths or wildcard paths.
	 */
	String[] arrAttachment;
	String[] arrEmbeddedImage;
	
	String strMailType;
	String strMailTemplateId;
	String strMailTemplate;
	String strMessage;
	
	String strSender;
	
	String strJobName;
	/**
	 * Passed on to the tag lookup as REFERENCE_DATE. No placeholder in the mail text is replaced
	 * with it.
	 */
	String strDataReferencia = "";
	
	/**
	 * Set to "SEND" when the SEND_RECEIVE column is null. "SEND" and "RECEIVE" pick the two
	 * branches of executeMail; any other value makes executeMail do nothing.
	 */
	String strSendReceive = "";
	String strMailFolder = "";
	String strSentDate = "";
	
	/**
	 * Each <<PARMn>> placeholder is replaced only when its parameter is non-null and non-empty.
	 * Otherwise the placeholder text stays in the mail unchanged.
	 */
	String strParm1 = "";   
	String strParm2 = "";
	String strParm3 = "";
	String strParm4 = "";
	String strParm5 = "";
	String strParm6 = "";
	String strParm7 = "";
	String strParm8 = "";
	/**
	 * Fills <<PARM_ALERT>> and is given to the tag lookup as PARM_ALERT, under the same non-empty
	 * rule as the other parameters.
	 */
	String strAlertParm = "";
	/**
	 * A database NULL reads as 0. With 0, the RECEIVE branch skips getConnectionMap and uses
	 * whatever mapConnectionTmp already holds.
	 */
	int intConnectionId = 0;
	
	HashMap<String, String> mapConnectionTmp;
	HashMap<String, String> mapConnection;
	Connection connSQLTmp;
	Statement stmt;
	Statement stmt2;
	SimpleDateFormat dateFormat;
	long startTime;
	long endTime;
	long elapsed;
	Writer out;
	Logger logger;
	/**
	 * Incremented once per message that Transport.send accepts, not once per recipient. execute
	 * checks it at the end, and getDestinyCount and getSourceCount return it.
	 */
	int intEmailCountSendSuccess = 0;
	boolean blnSentEmail;
	/**
	 * The number of extra attempts after a failed send. A value of 0, or a missing config row,
	 * gives a single attempt.
	 */
	int intEmailCountRetry = 0;
	/**
	 * Read by executeMail to decide whether a mail with no tag records is skipped, and by execute
	 * at the end to decide whether zero sends is an error. It is reset for each tag row, so after
	 * the loop it describes only the last row.
	 */
	boolean blnFoundRecordTag = false;
	JiangUtils jUtils;
	LogOutputStream losStdOut;
	
	/**
	 * Only stores its arguments and does no database or mail work. The connection map is used
	 * later for the JDBC driver, the connection and tag lookups.
	 */
	public JiangETLMail(String _strMailId, HashMap<String, String> _mapConnection, 
			String _strJobName, String _strDataReferencia, 
			String _strParm1, String _strParm2, String _strParm3, String _strParm4, 
			String _strParm5, String _strParm6, String _strParm7, String _strParm8,
			Logger _logger) {
		strMailId = _strMailId;
		mapConnection = _mapConnection;
		strJobName = _strJobName;
		strDataReferencia = _strDataReferencia;
		strParm1 = _strParm1;
		strParm2 = _strParm2;
		strParm3 = _strParm3;
		strParm4 = _strParm4;
		strParm5 = _strParm5;
		strParm6 = _strParm6;
		strParm7 = _strParm7;
		strParm8 = _strParm8;
		logger = _logger;
	}
	
	/**
	 * Must be called before execute, because execute does the <<PARM_ALERT>> substitution and the
	 * parameter map build.
	 */
	public void setAlertParm(String _strAlertParm) {
		strAlertParm = _strAlertParm;
	}
	
	/**
	 * Runs the whole job: load config and the mail row, substitute placeholders, send or receive
	 * one message per tag row (or a single one), then fail if a SEND job delivered nothing. It
	 * throws on a missing tag, on a send that still fails after all retries, and on zero
	 * deliveries.
	 */
	public void execute() throws Exception {
		// Kept in a field because the RECEIVE branch of executeMail calls getConnectionMap on it.
		// It is built from JiangETLMultiServer's static settings rather than from the
		// constructor's map.
		jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);

		logger.debug("[JiangETLMail][" + strJobName + "][execute] Loading driver: " + mapConnection.get("driver-class"));
		// Loads the JDBC driver class named under "driver-class" before any connection is opened.
		Class.forName(mapConnection.get("driver-class"));

		logger.debug("[JiangETLMail][" + strJobName + "][execute] Starting Connection...");

		// try-with-resources closes the connection once the config and mail row are read.
		// Everything after this block works only on the fields loaded here.
		try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
			logger.debug("[JiangETLMail][" + strJobName + "][execute] Connection Successful.");
			
			// This block issues only SELECT statements, so it never commits anything.
			connSQL.setAutoCommit(false);
			
			stmt = connSQL.createStatement();
			// Each config key is read with its own statement. A missing row leaves the field null,
			// and a SEND mail then has no SMTP host to put into the session properties in
			// executeMail.
			ResultSet rs = stmt.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER'");
			if(rs.next()) {
				strSmtpServer = rs.getString("VALUE");
				logger.debug("[JianhETLMail][" + strJobName + "][execute] SMTP SERVER - " + strSmtpServer);
			}
			rs.close();
			stmt.close();
			
			stmt = connSQL.createStatement();
			rs = stmt.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER_PORT'");
			if(rs.next()) {
				strSmtpServerPort = rs.getString("VALUE");
				logger.debug("[JianhETLMail][" + strJobName + "][execute] SMTP SERVER PORT - " + strSmtpServerPort);
			}
			rs.close();
			stmt.close();
			
			stmt = connSQL.createStatement();
			rs = stmt.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER_USER'");
			if(rs.next()) {
				strSmtpUser = rs.getString("VALUE");
				logger.debug("[JianhETLMail][" + strJobName + "][execute] SMTP SERVER USER - " + strSmtpUser);
			}
			rs.close();
			stmt.close();
			
			stmt = connSQL.createStatement();
			rs = stmt.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'SMTP_SERVER_PASSWORD'");
			if(rs.next()) {
				// The stored value is decrypted through launcherJETL. A null value becomes an
				// empty password, which makes the send loop call Transport.send without explicit
				// credentials.
				strSmtpPassword = (rs.getString("VALUE") != null ? launcherJETL.getEncryptDecrypt().decrypt(rs.getString("VALUE")) : "");
			}
			rs.close();
			stmt.close();
			
			stmt = connSQL.createStatement();
			rs = stmt.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'EMAIL_COUNT_RETRY'");
			if(rs.next()) {
				// getInt returns 0 for SQL NULL, which also gives a single send attempt.
				intEmailCountRetry = rs.getInt("VALUE");
				logger.debug("[JianhETLMail][" + strJobName + "][execute] EMAIL COUNT RETRY - " + intEmailCountRetry);
			}
			rs.close();
			stmt.close();
			
			// The inner join drops a mail whose MAIL_TYPE_ID has no type row. The outer join keeps
			// mails without a template, and MAIL_TEMPLATE then comes back null.
			PreparedStatement pstmtMail = connSQL.prepareStatement("SELECT A.MAIL_ID, A.MAIL_NAME, A.MESSAGE, A.SUBJECT, A.SENDER, A.RECIPIENT, "
					+ "A.ATTACHMENT, A.SEND_EMPTY_MAIL, B.SHDESC MAIL_TYPE, A.MAIL_TEMPLATE_ID, A.MAIL_CC, "
					+ "A.MAIL_BCC, A.EMBEDDED_IMAGE, A.SEND_RECEIVE, A.MAIL_FOLDER, A.SENT_DATE, A.CONNECTION_ID, "
					+ "C.HTML_CONTENT MAIL_TEMPLATE "
					+ "FROM JETL_T_MAIL A "
					+ "INNER JOIN JETL_R_MAIL_TYPE B "
					+ "ON A.MAIL_TYPE_ID = B.MAIL_TYPE_ID "
					+ "LEFT OUTER JOIN JETL_T_MAIL_TEMPLATE C "
					+ "ON A.MAIL_TEMPLATE_ID = C.MAIL_TEMPLATE_ID "
					+ "WHERE A.MAIL_ID = ?");
			pstmtMail.setString(1, strMailId);
			// Assigning the prepared statement to stmt lets the shared close after the loop close
			// it too.
			stmt = pstmtMail;
			rs = pstmtMail.executeQuery();
				
			// MAIL_ID is the only filter. If several rows come back, the last one's values win; if
			// none come back, the text fields stay null and the placeholder replacement below
			// fails on them.
			while(rs.next()) {
				strMessage = rs.getString("MESSAGE");
				strSubject = rs.getString("SUBJECT");
				// The text fields are turned into empty strings here so the replace and indexOf
				// calls that follow can run on them.
				strSender = rs.getString("SENDER") == null ? "" : rs.getString("SENDER");
				strRecipient = rs.getString("RECIPIENT") == null ? "" : rs.getString("RECIPIENT");
				strMailCC = rs.getString("MAIL_CC") == null ? "" : rs.getString("MAIL_CC");
				strMailBCC = rs.getString("MAIL_BCC") == null ? "" : rs.getString("MAIL_BCC");
				strMailType = rs.getString("MAIL_TYPE");
				strMailTemplateId = (rs.getString("MAIL_TEMPLATE_ID") == null ? "" : rs.getString("MAIL_TEMPLATE_ID"));
				strMailTemplate = (rs.getString("MAIL_TEMPLATE") == null ? "" : rs.getString("MAIL_TEMPLATE"));
				strAttachment = rs.getString("ATTACHMENT") == null ? "" : rs.getString("ATTACHMENT");
				strSendEmptyMail = rs.getString("SEND_EMPTY_MAIL") == null ? "" : rs.getString("SEND_EMPTY_MAIL");
				strEmbeddedImage = rs.getString("EMBEDDED_IMAGE") == null ? "" : rs.getString("EMBEDDED_IMAGE");
				// A missing mode defaults to sending.
				strSendReceive = rs.getString("SEND_RECEIVE") == null ? "SEND" : rs.getString("SEND_RECEIVE");
				strMailFolder = rs.getString("MAIL_FOLDER") == null ? "" : rs.getString("MAIL_FOLDER");
				strSentDate = rs.getString("SENT_DATE") == null ? "" : rs.getString("SENT_DATE");
				// A NULL CONNECTION_ID becomes 0, which executeMail treats as "no connection to
				// look up".
				intConnectionId = rs.getInt("CONNECTION_ID");
			}
			rs.close();
			stmt.close();
		}
			
		logger.debug("[JiangETLMail][" + strJobName + "][execute] - Message - " + strMessage);
		logger.debug("[JiangETLMail][" + strJobName + "][execute] - Subject - " + strSubject);
		logger.debug("[JiangETLMail][" + strJobName + "][execute] - Sender - " + strSender);
		logger.debug("[JiangETLMail][" + strJobName + "][execute] - Recipient - " + strRecipient);
		logger.debug("[JiangETLMail][" + strJobName + "][execute] - CC - " + strMailCC);
		logger.debug("[JiangETLMail][" + strJobName + "][execute] - BCC - " + strMailBCC);
		logger.debug("[JiangETLMail][" + strJobName + "][execute] - Mail Type - " + strMailType);
		logger.debug("[JiangETLMail][" + strJobName + "][execute] - Mail Template - " + strMailTemplate);
		logger.debug("[JiangETLMail][" + strJobName + "][execute] - Send/Receive - " + strSendReceive);
		logger.debug("[JiangETLMail][" + strJobName + "][execute] - Mail Folder - " + strMailFolder);
		logger.debug("[JiangETLMail][" + strJobName + "][execute] - Sent Date - " + strSentDate);
		
		// PARAMETROS
		HashMap<String, String> mapParameters = new HashMap<String, String>();
		
		// A non-empty parameter replaces every occurrence of its placeholder in all eleven text
		// fields. For example, with strParm1 "north", the subject "Report <<PARM1>>" becomes
		// "Report north". An empty parameter leaves the placeholder and keeps PARM1 out of the
		// map.
		if(strParm1 != null && !strParm1.equals("")) {
			strMessage 			= strMessage.replace("<<PARM1>>", strParm1);
			strSubject 			= strSubject.replace("<<PARM1>>", strParm1);
			strSender 			= strSender.replace("<<PARM1>>", strParm1);
			strRecipient 		= strRecipient.replace("<<PARM1>>", strParm1);
			strAttachment 		= strAttachment.replace("<<PARM1>>", strParm1);
			strMailTemplate 	= strMailTemplate.replace("<<PARM1>>", strParm1);
			strMailCC 			= strMailCC.replace("<<PARM1>>", strParm1);
			strMailBCC 			= strMailBCC.replace("<<PARM1>>", strParm1);
			strEmbeddedImage 	= strEmbeddedImage.replace("<<PARM1>>", strParm1);
			strMailFolder 		= strMailFolder.replace("<<PARM1>>", strParm1);
			strSentDate 		= strSentDate.replace("<<PARM1>>", strParm1);
			mapParameters.put("PARM1", strParm1);
		}
		
		// Same pattern as PARM1. The blocks run in order, so a PARM1 value that itself contains
		// "<<PARM2>>" is in turn replaced by PARM2.
		if(strParm2 != null && !strParm2.equals("")) {
			strMessage 			= strMessage.replace("<<PARM2>>", strParm2);
			strSubject 			= strSubject.replace("<<PARM2>>", strParm2);
			strSender 			= strSender.replace("<<PARM2>>", strParm2);
			strRecipient 		= strRecipient.replace("<<PARM2>>", strParm2);
			strAttachment 		= strAttachment.replace("<<PARM2>>", strParm2);
			strMailTemplate 	= strMailTemplate.replace("<<PARM2>>", strParm2);
			strMailCC 			= strMailCC.replace("<<PARM2>>", strParm2);
			strMailBCC 			= strMailBCC.replace("<<PARM2>>", strParm2);
			strEmbeddedImage 	= strEmbeddedImage.replace("<<PARM2>>", strParm2);
			strMailFolder 		= strMailFolder.replace("<<PARM2>>", strParm2);
			strSentDate 		= strSentDate.replace("<<PARM2>>", strParm2);
			mapParameters.put("PARM2", strParm2);
		}
		
		if(strParm3 != null && !strParm3.equals("")) {
			strMessage 			= strMessage.replace("<<PARM3>>", strParm3);
			strSubject 			= strSubject.replace("<<PARM3>>", strParm3);
			strSender 			= strSender.replace("<<PARM3>>", strParm3);
			strRecipient 		= strRecipient.replace("<<PARM3>>", strParm3);
			strAttachment 		= strAttachment.replace("<<PARM3>>", strParm3);
			strMailTemplate 	= strMailTemplate.replace("<<PARM3>>", strParm3);
			strMailCC 			= strMailCC.replace("<<PARM3>>", strParm3);
			strMailBCC 			= strMailBCC.replace("<<PARM3>>", strParm3);
			strEmbeddedImage 	= strEmbeddedImage.replace("<<PARM3>>", strParm3);
			strMailFolder 		= strMailFolder.replace("<<PARM3>>", strParm3);
			strSentDate 		= strSentDate.replace("<<PARM3>>", strParm3);
			mapParameters.put("PARM3", strParm3);
		}
		
		if(strParm4 != null && !strParm4.equals("")) {
			strMessage 			= strMessage.replace("<<PARM4>>", strParm4);
			strSubject 			= strSubject.replace("<<PARM4>>", strParm4);
			strSender 			= strSender.replace("<<PARM4>>", strParm4);
			strRecipient 		= strRecipient.replace("<<PARM4>>", strParm4);
			strAttachment 		= strAttachment.replace("<<PARM4>>", strParm4);
			strMailTemplate 	= strMailTemplate.replace("<<PARM4>>", strParm4);
			strMailCC 			= strMailCC.replace("<<PARM4>>", strParm4);
			strMailBCC 			= strMailBCC.replace("<<PARM4>>", strParm4);
			strEmbeddedImage 	= strEmbeddedImage.replace("<<PARM4>>", strParm4);
			strMailFolder 		= strMailFolder.replace("<<PARM4>>", strParm4);
			strSentDate 		= strSentDate.replace("<<PARM4>>", strParm4);
			mapParameters.put("PARM4", strParm4);
		}
		
		if(strParm5 != null && !strParm5.equals("")) {
			strMessage 			= strMessage.replace("<<PARM5>>", strParm5);
			strSubject 			= strSubject.replace("<<PARM5>>", strParm5);
			strSender 			= strSender.replace("<<PARM5>>", strParm5);
			strRecipient 		= strRecipient.replace("<<PARM5>>", strParm5);
			strAttachment 		= strAttachment.replace("<<PARM5>>", strParm5);
			strMailTemplate 	= strMailTemplate.replace("<<PARM5>>", strParm5);
			strMailCC 			= strMailCC.replace("<<PARM5>>", strParm5);
			strMailBCC 			= strMailBCC.replace("<<PARM5>>", strParm5);
			strEmbeddedImage 	= strEmbeddedImage.replace("<<PARM5>>", strParm5);
			strMailFolder 		= strMailFolder.replace("<<PARM5>>", strParm5);
			strSentDate 		= strSentDate.replace("<<PARM5>>", strParm5);
			mapParameters.put("PARM5", strParm5);
		}
		
		if(strParm6 != null && !strParm6.equals("")) {
			strMessage 			= strMessage.replace("<<PARM6>>", strParm6);
			strSubject 			= strSubject.replace("<<PARM6>>", strParm6);
			strSender 			= strSender.replace("<<PARM6>>", strParm6);
			strRecipient 		= strRecipient.replace("<<PARM6>>", strParm6);
			strAttachment 		= strAttachment.replace("<<PARM6>>", strParm6);
			strMailTemplate 	= strMailTemplate.replace("<<PARM6>>", strParm6);
			strMailCC 			= strMailCC.replace("<<PARM6>>", strParm6);
			strMailBCC 			= strMailBCC.replace("<<PARM6>>", strParm6);
			strEmbeddedImage 	= strEmbeddedImage.replace("<<PARM6>>", strParm6);
			strMailFolder 		= strMailFolder.replace("<<PARM6>>", strParm6);
			strSentDate 		= strSentDate.replace("<<PARM6>>", strParm6);
			mapParameters.put("PARM6", strParm6);
		}
		
		if(strParm7 != null && !strParm7.equals("")) {
			strMessage 			= strMessage.replace("<<PARM7>>", strParm7);
			strSubject 			= strSubject.replace("<<PARM7>>", strParm7);
			strSender 			= strSender.replace("<<PARM7>>", strParm7);
			strRecipient 		= strRecipient.replace("<<PARM7>>", strParm7);
			strAttachment 		= strAttachment.replace("<<PARM7>>", strParm7);
			strMailTemplate 	= strMailTemplate.replace("<<PARM7>>", strParm7);
			strMailCC 			= strMailCC.replace("<<PARM7>>", strParm7);
			strMailBCC 			= strMailBCC.replace("<<PARM7>>", strParm7);
			strEmbeddedImage 	= strEmbeddedImage.replace("<<PARM7>>", strParm7);
			strMailFolder 		= strMailFolder.replace("<<PARM7>>", strParm7);
			strSentDate 		= strSentDate.replace("<<PARM7>>", strParm7);
			mapParameters.put("PARM7", strParm7);
		}
		
		if(strParm8 != null && !strParm8.equals("")) {
			strMessage 			= strMessage.replace("<<PARM8>>", strParm8);
			strSubject 			= strSubject.replace("<<PARM8>>", strParm8);
			strSender 			= strSender.replace("<<PARM8>>", strParm8);
			strRecipient 		= strRecipient.replace("<<PARM8>>", strParm8);
			strAttachment 		= strAttachment.replace("<<PARM8>>", strParm8);
			strMailTemplate 	= strMailTemplate.replace("<<PARM8>>", strParm8);
			strMailCC 			= strMailCC.replace("<<PARM8>>", strParm8);
			strMailBCC 			= strMailBCC.replace("<<PARM8>>", strParm8);
			strEmbeddedImage 	= strEmbeddedImage.replace("<<PARM8>>", strParm8);
			strMailFolder 		= strMailFolder.replace("<<PARM8>>", strParm8);
			strSentDate 		= strSentDate.replace("<<PARM8>>", strParm8);
			mapParameters.put("PARM8", strParm8);
		}
		
		// Runs after all eight numbered parameters. A parameter value that contains <<PARM_ALERT>>
		// is therefore also filled here.
		if(strAlertParm != null && !strAlertParm.equals("")) {
			strMessage 			= strMessage.replace("<<PARM_ALERT>>", strAlertParm);
			strSubject 			= strSubject.replace("<<PARM_ALERT>>", strAlertParm);
			strSender 			= strSender.replace("<<PARM_ALERT>>", strAlertParm);
			strRecipient 		= strRecipient.replace("<<PARM_ALERT>>", strAlertParm);
			strAttachment 		= strAttachment.replace("<<PARM_ALERT>>", strAlertParm);
			strMailTemplate 	= strMailTemplate.replace("<<PARM_ALERT>>", strAlertParm);
			strMailCC 			= strMailCC.replace("<<PARM_ALERT>>", strAlertParm);
			strMailBCC 			= strMailBCC.replace("<<PARM_ALERT>>", strAlertParm);
			strEmbeddedImage 	= strEmbeddedImage.replace("<<PARM_ALERT>>", strAlertParm);
			strMailFolder 		= strMailFolder.replace("<<PARM_ALERT>>", strAlertParm);
			strSentDate 		= strSentDate.replace("<<PARM_ALERT>>", strAlertParm);
			mapParameters.put("PARM_ALERT", strAlertParm);
		}
		
		// DATA REFERENCIA
		mapParameters.put("REFERENCE_DATE", strDataReferencia);
		
		// Substituicao do JETL_HOME
		strMessage 			= strMessage.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		// Together with the message line just above, every text field except strSentDate gets
		// <<JETL_HOME>> replaced with the server home directory.
		strSubject 			= strSubject.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strSender 			= strSender.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strRecipient 		= strRecipient.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strAttachment 		= strAttachment.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strMailTemplate 	= strMailTemplate.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strMailCC 			= strMailCC.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strMailBCC 			= strMailBCC.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strEmbeddedImage 	= strEmbeddedImage.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		strMailFolder 		= strMailFolder.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		
		String strTag = "";
		String strTagName = "";
		String strTagAttribute = "";
		
		String strMessageOrig = "";
		String strSubjectOrig = "";
		String strSenderOrig = "";
		String strRecipientOrig = "";
		String strMailCCOrig = "";
		String strMailBCCOrig = "";
		String strAttachmentOrig = "";
		String strMailTemplateOrig = "";
		String strEmbeddedImageOrig = "";
		String strMailFolderOrig = "";
		String strSentDateOrig = "";
		
		// Snapshots the text after the static substitution. Each tag row restarts from this same
		// text, so values inserted for one row never leak into the next mail.
		strMessageOrig = strMessage;
		strSubjectOrig = strSubject;
		strSenderOrig = strSender;
		strRecipientOrig = strRecipient;
		strMailCCOrig = strMailCC;
		strMailBCCOrig = strMailBCC;
		strAttachmentOrig = strAttachment;
		strMailTemplateOrig = strMailTemplate;
		strEmbeddedImageOrig = strEmbeddedImage;
		strMailFolderOrig = strMailFolder;
		strSentDateOrig = strSentDate;
		
		// The presence of any tag marker decides between the per-row loop and a single send with
		// no tag lookup.
		if(strMessage.indexOf("<<JETL:TAG:") > -1 || strSubject.indexOf("<<JETL:TAG:") > -1
				|| strSender.indexOf("<<JETL:TAG:") > -1 || strRecipient.indexOf("<<JETL:TAG:") > -1 
				|| strAttachment.indexOf("<<JETL:TAG:") > -1 || strMailTemplate.indexOf("<<JETL:TAG:") > -1
				|| strMailCC.indexOf("<<JETL:TAG:") > -1 || strMailBCC.indexOf("<<JETL:TAG:") > -1
				|| strEmbeddedImage.indexOf("<<JETL:TAG:") > -1 || strMailFolder.indexOf("<<JETL:TAG:") > -1	
				|| strSentDate.indexOf("<<JETL:TAG:") > -1) {
			
			if(strMessage.indexOf("<<JETL:TAG:") > -1) {
				// The offset 11 is the length of "<<JETL:TAG:", so the tag text runs from just
				// after the marker to the next ">>". For example, "<<JETL:TAG:SALES:TOTAL>>" gives
				// "SALES:TOTAL". A marker with no closing ">>" makes indexOf return -1, and
				// substring then throws.
				strTag = strMessage.substring(strMessage.indexOf("<<JETL:TAG:") + 11, strMessage.indexOf(">>", strMessage.indexOf("<<JETL:TAG:") + 11));
			}
			else if(strSubject.indexOf("<<JETL:TAG:") > -1) {
				// The fields are searched in a fixed order, starting with the message, then the
				// subject and so on. Only the first tag found names the lookup.
				strTag = strSubject.substring(strSubject.indexOf("<<JETL:TAG:") + 11, strSubject.indexOf(">>", strSubject.indexOf("<<JETL:TAG:") + 11));
			}
			else if(strSender.indexOf("<<JETL:TAG:") > -1) {
				strTag = strSender.substring(strSender.indexOf("<<JETL:TAG:") + 11, strSender.indexOf(">>", strSender.indexOf("<<JETL:TAG:") + 11));
			}
			else if(strRecipient.indexOf("<<JETL:TAG:") > -1) {
				strTag = strRecipient.substring(strRecipient.indexOf("<<JETL:TAG:") + 11, strRecipient.indexOf(">>", strRecipient.indexOf("<<JETL:TAG:") + 11));
			}
			else if(strAttachment.indexOf("<<JETL:TAG:") > -1) {
				strTag = strAttachment.substring(strAttachment.indexOf("<<JETL:TAG:") + 11, strAttachment.indexOf(">>", strAttachment.indexOf("<<JETL:TAG:") + 11));
			}
			else if(strMailTemplate.indexOf("<<JETL:TAG:") > -1) {
				strTag = strMailTemplate.substring(strMailTemplate.indexOf("<<JETL:TAG:") + 11, strMailTemplate.indexOf(">>", strMailTemplate.indexOf("<<JETL:TAG:") + 11));
			}
			else if(strMailCC.indexOf("<<JETL:TAG:") > -1) {
				strTag = strMailCC.substring(strMailCC.indexOf("<<JETL:TAG:") + 11, strMailCC.indexOf(">>", strMailCC.indexOf("<<JETL:TAG:") + 11));
			}
			else if(strMailBCC.indexOf("<<JETL:TAG:") > -1) {
				strTag = strMailBCC.substring(strMailBCC.indexOf("<<JETL:TAG:") + 11, strMailBCC.indexOf(">>", strMailBCC.indexOf("<<JETL:TAG:") + 11));
			}
			else if(strEmbeddedImage.indexOf("<<JETL:TAG:") > -1) {
				strTag = strEmbeddedImage.substring(strEmbeddedImage.indexOf("<<JETL:TAG:") + 11, strEmbeddedImage.indexOf(">>", strEmbeddedImage.indexOf("<<JETL:TAG:") + 11));
			}
			else if(strMailFolder.indexOf("<<JETL:TAG:") > -1) {
				strTag = strMailFolder.substring(strMailFolder.indexOf("<<JETL:TAG:") + 11, strMailFolder.indexOf(">>", strMailFolder.indexOf("<<JETL:TAG:") + 11));
			}
			else if(strSentDate.indexOf("<<JETL:TAG:") > -1) {
				strTag = strSentDate.substring(strSentDate.indexOf("<<JETL:TAG:") + 11, strSentDate.indexOf(">>", strSentDate.indexOf("<<JETL:TAG:") + 11));
			}
			
			// Splits at the first colon. "SALES:TOTAL" gives the name "SALES" and the attribute
			// "TOTAL"; a tag without a colon, such as "SALES", uses "SALES" for both.
			if(strTag.indexOf(":") > -1) {
				strTagName = strTag.substring(0, strTag.indexOf(":"));
				strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
			}
			else {
				strTagName = strTag;
				strTagAttribute = strTag;
			}
			
			// This local JiangUtils shadows the field of the same name and is used only for this
			// lookup.
			JiangUtils jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
			// The rows come from the first tag's name alone. Every other tag in the mail is filled
			// from these same row maps, so all tags in one mail must be answerable from that one
			// result.
			ArrayList<HashMap<String, String>> arrTagValue = jUtils.getTagValueList(strTagName, mapParameters, mapConnection, logger);
			
			// Each row produces one call to executeMail. An empty list produces no calls, so the
			// success counter stays 0 and blnFoundRecordTag keeps its starting value for the final
			// check.
			for (HashMap<String, String> itemTagValue : arrTagValue) {
				// TAG NAO FOI ENCONTRADA
				if(itemTagValue.containsKey("<<TAG_NAO_ENCONTRADA>>")) {
					// A row that carries this key aborts the whole run and puts its value in the
					// message. Mails already sent for earlier rows are not undone.
					throw new Exception("A Tag " + itemTagValue.get("<<TAG_NAO_ENCONTRADA>>")+ " nao foi encontrada !!!");
				}
				
				// Restores the snapshot so this row's values are inserted into the untouched
				// template text.
				strMessage = strMessageOrig;
				strSubject = strSubjectOrig;
				strSender = strSenderOrig;
				strRecipient = strRecipientOrig;
				strMailCC = strMailCCOrig;
				strMailBCC = strMailBCCOrig;
				strAttachment = strAttachmentOrig;
				strMailTemplate = strMailTemplateOrig;
				strEmbeddedImage = strEmbeddedImageOrig;
				strMailFolder = strMailFolderOrig;
				strSentDate = strSentDateOrig;
				
				boolean blnMessage = false;
				// Reset per row. The row is then marked as having records only when the
				// replacement condition below holds.
				blnFoundRecordTag = false;
				
				// Each pass takes the first remaining marker and replaces that exact marker text
				// in every field. The loop ends once no field holds a marker.
				while(strMessage.indexOf("<<JETL:TAG:") > -1 || strSubject.indexOf("<<JETL:TAG:") > -1 
						|| strSender.indexOf("<<JETL:TAG:") > -1 || strRecipient.indexOf("<<JETL:TAG:") > -1
						|| strMailTemplate.indexOf("<<JETL:TAG:") > -1 || strMailCC.indexOf("<<JETL:TAG:") > -1
						|| strMailBCC.indexOf("<<JETL:TAG:") > -1 || strAttachment.indexOf("<<JETL:TAG:") > -1
						|| strEmbeddedImage.indexOf("<<JETL:TAG:") > -1 || strMailFolder.indexOf("<<JETL:TAG:") > -1
						|| strSentDate.indexOf("<<JETL:TAG:") > -1) {

					if(strMessage.indexOf("<<JETL:TAG:") > -1) {
						strTag = strMessage.substring(strMessage.indexOf("<<JETL:TAG:") + 11, strMessage.indexOf(">>", strMessage.indexOf("<<JETL:TAG:") + 11));
						// Records that the current tag came from the message body, which is the
						// part whose values decide whether the row has records.
						blnMessage = true;
					}
					else if(strSubject.indexOf("<<JETL:TAG:") > -1) {
						strTag = strSubject.substring(strSubject.indexOf("<<JETL:TAG:") + 11, strSubject.indexOf(">>", strSubject.indexOf("<<JETL:TAG:") + 11));
					}
					else if(strSender.indexOf("<<JETL:TAG:") > -1) {
						strTag = strSender.substring(strSender.indexOf("<<JETL:TAG:") + 11, strSender.indexOf(">>", strSender.indexOf("<<JETL:TAG:") + 11));
					}
					else if(strRecipient.indexOf("<<JETL:TAG:") > -1) {
						strTag = strRecipient.substring(strRecipient.indexOf("<<JETL:TAG:") + 11, strRecipient.indexOf(">>", strRecipient.indexOf("<<JETL:TAG:") + 11));
					}
					else if(strAttachment.indexOf("<<JETL:TAG:") > -1) {
						strTag = strAttachment.substring(strAttachment.indexOf("<<JETL:TAG:") + 11, strAttachment.indexOf(">>", strAttachment.indexOf("<<JETL:TAG:") + 11));
					}
					else if(strMailTemplate.indexOf("<<JETL:TAG:") > -1) {
						strTag = strMailTemplate.substring(strMailTemplate.indexOf("<<JETL:TAG:") + 11, strMailTemplate.indexOf(">>", strMailTemplate.indexOf("<<JETL:TAG:") + 11));
					}
					else if(strMailCC.indexOf("<<JETL:TAG:") > -1) {
						strTag = strMailCC.substring(strMailCC.indexOf("<<JETL:TAG:") + 11, strMailCC.indexOf(">>", strMailCC.indexOf("<<JETL:TAG:") + 11));
					}
					else if(strMailBCC.indexOf("<<JETL:TAG:") > -1) {
						strTag = strMailBCC.substring(strMailBCC.indexOf("<<JETL:TAG:") + 11, strMailBCC.indexOf(">>", strMailBCC.indexOf("<<JETL:TAG:") + 11));
					}
					else if(strEmbeddedImage.indexOf("<<JETL:TAG:") > -1) {
						strTag = strEmbeddedImage.substring(strEmbeddedImage.indexOf("<<JETL:TAG:") + 11, strEmbeddedImage.indexOf(">>", strEmbeddedImage.indexOf("<<JETL:TAG:") + 11));
					}
					else if(strMailFolder.indexOf("<<JETL:TAG:") > -1) {
						strTag = strMailFolder.substring(strMailFolder.indexOf("<<JETL:TAG:") + 11, strMailFolder.indexOf(">>", strMailFolder.indexOf("<<JETL:TAG:") + 11));
					}
					else if(strSentDate.indexOf("<<JETL:TAG:") > -1) {
						strTag = strSentDate.substring(strSentDate.indexOf("<<JETL:TAG:") + 11, strSentDate.indexOf(">>", strSentDate.indexOf("<<JETL:TAG:") + 11));
					}
					
					if(strMessage.indexOf("<<JETL:TAG:") == -1) {
						// Once the message has no markers left, tags found in other fields also
						// count toward records.
						blnMessage = true;
					}
					
					if(strTag.indexOf(":") > -1) {
						strTagName = strTag.substring(0, strTag.indexOf(":"));
						strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
					}
					else {
						strTagName = strTag;
						strTagAttribute = strTag;
					}
					
					// The row's JETL:TAG:TYPE picks the map key whose value goes into the message.
					// With no type, the key "" is used; with VALOR_SIMPLES, JETL:TAG:VALUE; with
					// the three table types, JETL:TAG:MESSAGE. Any other type keeps the attribute
					// taken from the tag text, e.g. "TOTAL".
					if(itemTagValue.get("JETL:TAG:TYPE") == null) {
						strTagAttribute = "";
					}
					else if(itemTagValue.get("JETL:TAG:TYPE").equals("VALOR_SIMPLES")) {
						strTagAttribute = "JETL:TAG:VALUE";
					}
					else if(itemTagValue.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-HTML") 
							|| itemTagValue.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-TEXTO")
							|| itemTagValue.get("JETL:TAG:TYPE").equals("TABELA-COL-DIN-DATA")) {
						strTagAttribute = "JETL:TAG:MESSAGE";
					}
					
					// A row counts as having records only when the value is non-empty and
					// blnMessage is set. blnMessage is set when the tag came from the message, or
					// when the message holds no tags. blnMessage is never reset within a row, and
					// blnFoundRecordTag is reset at the start of each row.
					if(!itemTagValue.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>") && blnMessage
							&& itemTagValue.get(strTagAttribute) != null && !itemTagValue.get(strTagAttribute).equals("")) {
						blnFoundRecordTag = true;
					}
					
					if(strMailType.equals("HTML")) {
						// For HTML mails, every newline in the whole message becomes <br> after
						// each replacement, not only the newlines in the inserted value.
						strMessage = strMessage.replace("<<JETL:TAG:" + strTag + ">>", (itemTagValue.get(strTagAttribute) == null ? "" : itemTagValue.get(strTagAttribute))).replace("\n", "<br>");
					}
					else {
						strMessage = strMessage.replace("<<JETL:TAG:" + strTag + ">>", (itemTagValue.get(strTagAttribute) == null ? "" : itemTagValue.get(strTagAttribute)));
					}
						
					// ASSUNTO
					if(strTag.indexOf(":") > -1) {
						strTagName = strTag.substring(0, strTag.indexOf(":"));
						strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
					}
					else {
						strTagName = strTag;
						strTagAttribute = strTag;
					}
					
					if(itemTagValue.get("JETL:TAG:TYPE") == null) {
						strTagAttribute = "";
					}
					
					// A key missing from the row map gives an empty string, so the marker
					// disappears rather than staying in the text. Replacing the full marker text
					// clears repeated uses of the same tag in one pass.
					strSubject = strSubject.replace("<<JETL:TAG:" + strTag + ">>", (itemTagValue.get(strTagAttribute) == null ? "" : itemTagValue.get(strTagAttribute)));
					
					// REMETENTE
					strSender = strSender.replace("<<JETL:TAG:" + strTag + ">>", (itemTagValue.get(strTagAttribute) == null ? "" : itemTagValue.get(strTagAttribute)));
					
					// DESTINATARIO
					strRecipient = strRecipient.replace("<<JETL:TAG:" + strTag + ">>", (itemTagValue.get(strTagAttribute) == null ? "" : itemTagValue.get(strTagAttribute)));
					
					// CC
					strMailCC = strMailCC.replace("<<JETL:TAG:" + strTag + ">>", (itemTagValue.get(strTagAttribute) == null ? "" : itemTagValue.get(strTagAttribute)));
					
					// BCC
					strMailBCC = strMailBCC.replace("<<JETL:TAG:" + strTag + ">>", (itemTagValue.get(strTagAttribute) == null ? "" : itemTagValue.get(strTagAttribute)));
					
					// ANEXO
					strAttachment = strAttachment.replace("<<JETL:TAG:" + strTag + ">>", (itemTagValue.get(strTagAttribute) == null ? "" : itemTagValue.get(strTagAttribute)));
					
					// TEMPLATE
					strMailTemplate = strMailTemplate.replace("<<JETL:TAG:" + strTag + ">>", (itemTagValue.get(strTagAttribute) == null ? "" : itemTagValue.get(strTagAttribute)));
					
					// EMBEDDED IMAGE
					strEmbeddedImage = strEmbeddedImage.replace("<<JETL:TAG:" + strTag + ">>", (itemTagValue.get(strTagAttribute) == null ? "" : itemTagValue.get(strTagAttribute)));
					
					// MAIL FOLDER
					strMailFolder = strMailFolder.replace("<<JETL:TAG:" + strTag + ">>", (itemTagValue.get(strTagAttribute) == null ? "" : itemTagValue.get(strTagAttribute)));
					
					// SENT DATE
					strSentDate = strSentDate.replace("<<JETL:TAG:" + strTag + ">>", (itemTagValue.get(strTagAttribute) == null ? "" : itemTagValue.get(strTagAttribute)));
				}
				
				// Called only after every marker in every field has been replaced for this row.
				// blnFoundRecordTag, set above, tells executeMail whether an empty-result mail
				// should be skipped.
				executeMail(strMessage, strSubject, strSender, strRecipient,
						strAttachment, strMailTemplate, strMailCC, strMailBCC,
						strEmbeddedImage, strMailFolder, strSentDate);					
			}
		}
		else {
			// A mail without tags counts as having records, so SEND_EMPTY_MAIL never suppresses
			// it.
			blnFoundRecordTag = true;
			
			executeMail(strMessage, strSubject, strSender, strRecipient,
					strAttachment, strMailTemplate, strMailCC, strMailBCC,
					strEmbeddedImage, strMailFolder, strSentDate);
		}
		
		logger.debug("[JiangETLMail][" + strJobName + "][execute] Closed Connection.");
		
		// EMAILS ENVIADOS
		if((strSendReceive == null || strSendReceive.equals("SEND")) && intEmailCountSendSuccess == 0) {
			if(blnFoundRecordTag || !strSendEmptyMail.equals("N")) {
				logger.error("[JiangETLMail][" + strJobName + "][execute] Total e-mail(s) sent was 0.");
				Exception ex = new Exception("O total de e-mail(s) enviado(s) foi 0 !!!");
				throw ex;
			}
		}
		
		// Reached only when the run succeeds. The cleared logger is used at the start of execute
		// and throughout executeMail, so neither can run again on this instance afterwards.
		logger = null;
	}
	
	// ENVIA OU RECEBE EMAIL
	public void executeMail(String _strMessage, String _strSubject, 
			String _strSender, String _strRecipient,
			String _strAttachment, String _strMailTemplate,
			String _strMailCC, String _strMailBCC,
			String _strEmbeddedImage, String _strMailFolder,
			String _strSentDate)
			throws MessagingException, InterruptedException, Exception {
		// SEND builds and sends one MIME message; RECEIVE hands the values to MailUtils. The
		// parameters carry the substituted text for this row, while the SMTP settings, mail type,
		// template id and template text come from fields.
		if(strSendReceive == null || strSendReceive.equals("SEND")) {		
			Properties properties = new Properties();
			// The trust setting names the same host, so TLS to this host is accepted when STARTTLS
			// is enabled below.
			properties.put("mail.smtp.host", strSmtpServer);
			properties.put("mail.smtp.ssl.trust", strSmtpServer);
			
			if(strSmtpServerPort != null && !strSmtpServerPort.equals("")) {
				// Set only when a port is configured. Otherwise JavaMail's default SMTP port
				// applies.
				properties.put("mail.smtp.port", strSmtpServerPort);
			}
			
			// TLS
			Session session;
			
			// Se houver configuracao de usuario e senha para autenticar no SMTP
			if(strSmtpUser != null && !strSmtpUser.equals("")) {			
				// User: anonymous envia email sem autenticacao
				if(!strSmtpUser.toLowerCase().equals("anonymous")) {
					// The user "anonymous", in any letter case, still gets an Authenticator but
					// not these flags. That session therefore neither upgrades to TLS nor logs in.
					properties.put("mail.smtp.starttls.enable", "true");
					properties.put("mail.smtp.auth", "true");
				}
				
				session = Session.getInstance(properties, new Authenticator() {

					protected PasswordAuthentication getPasswordAuthentication() {
						// Returns the credentials read from config when the session asks for
						// authentication, which it does once mail.smtp.auth is true.
						return new PasswordAuthentication(strSmtpUser, strSmtpPassword);
					}
				});
			}
			else {
				// Session.getInstance builds a new session from the current properties on each
				// call, so a changed host or port is picked up by this path.
				session = Session.getInstance(properties);
			}
			
			MimeMessage message = new MimeMessage(session);
			message = new MimeMessage(session);
			
			// Create a multipart message for attachment
			MimeMultipart multipart = new MimeMultipart();
			
			// Corpo
			if(strMailType.equals("HTML")) {
				String strHeader = "";
				
				// With no template id, the body is wrapped in a built-in HTML page with a
				// stylesheet. The check uses the id, so a template id that matched no template row
				// leaves an empty template text to be prefixed instead.
				if(strMailTemplateId.equals("")) {
			        strHeader = "<html><head>";
			        strHeader = strHeader + "<style type=\"text/css\">";
			        strHeader = strHeader + "body { ";
			        strHeader = strHeader + "font: normal 9px auto \"Trebuchet MS\", Verdana, Arial, Helvetica, sans-serif; ";
			        strHeader = strHeader + "color: #4f6b72; ";
			        strHeader = strHeader + "background: #E6EAE9;";
			        strHeader = strHeader + "}";
			        strHeader = strHeader + "a {color: #c75f3e;} ";
			        
			        // TABELA
			        strHeader = strHeader + "#mytable { ";
			        strHeader = strHeader + "width: 700px; ";
			        strHeader = strHeader + "padding: 0; ";
			        strHeader = strHeader + "margin: 0; ";
			        strHeader = strHeader + "}";
			        
			        // CAPTION
			        strHeader = strHeader + "caption { ";
			        strHeader = strHeader + "padding: 0 0 5px 0;";
			        strHeader = strHeader + "width: 700px; ";
			        strHeader = strHeader + "font: italic 9px \"Trebuchet MS\", Verdana, Arial, Helvetica, sans-serif;";
			        strHeader = strHeader + "text-align: right; }";
			        
			        // TH	
			        strHeader = strHeader + "th { ";
			        strHeader = strHeader + "font: bold 10px \"Trebuchet MS\", Verdana, Arial, Helvetica, sans-serif; ";
			        strHeader = strHeader + "color: #4f6b72;";
			    	strHeader = strHeader + "border-right: 1px solid #C1DAD7;";
			        strHeader = strHeader + "border-bottom: 1px solid #C1DAD7; ";
			        strHeader = strHeader + "border-top: 1px solid #C1DAD7;";
			        strHeader = strHeader + "letter-spacing: 2px;";
			        strHeader = strHeader + "text-transform: uppercase; ";
			        strHeader = strHeader + "text-align: left;";
			    	strHeader = strHeader + "padding: 6px 6px 6px 12px;";	    			    	
			        strHeader = strHeader + "background: #CAE8EA;}";
			        
			        // TH FIN	
			        strHeader = strHeader + "th.fin { ";
			        strHeader = strHeader + "font: bold 10px \"Trebuchet MS\", Verdana, Arial, Helvetica, sans-serif; ";
			        strHeader = strHeader + "color: #4f6b72;";
			    	strHeader = strHeader + "border-right: 1px solid #C1DAD7;";
			        strHeader = strHeader + "border-bottom: 1px solid #C1DAD7; ";
			        strHeader = strHeader + "border-top: 1px solid #C1DAD7;";
			        strHeader = strHeader + "letter-spacing: 2px;";
			        strHeader = strHeader + "text-transform: uppercase; ";
			        strHeader = strHeader + "text-align: left;";
			    	strHeader = strHeader + "padding: 6px 6px 6px 12px;";	    			    	
			        strHeader = strHeader + "background: #FFFF99;}";
			        
			        strHeader = strHeader + "th.nobg {";
			        strHeader = strHeader + "border-top: 0;";
			        strHeader = strHeader + "border-left: 0;";
			        strHeader = strHeader + "border-right: 1px solid #C1DAD7;";
			        strHeader = strHeader + "background: none;}";
			        
			        //TD
			        strHeader = strHeader + "td {";
			        strHeader = strHeader + "border-right: 1px solid #C1DAD7;";
			        strHeader = strHeader + "border-bottom: 1px solid #C1DAD7;";
			        strHeader = strHeader + "background: #fff; white-space: nowrap;";
			        strHeader = strHeader + "padding: 6px 6px 6px 12px;";
			        strHeader = strHeader + "color: #4f6b72;} ";
			        
			        strHeader = strHeader + "td.alt {";
			        strHeader = strHeader + "background: #F5FAFA;";
			        strHeader = strHeader + "color: #797268;} ";
			        
			        strHeader = strHeader + "td.err {";
			        strHeader = strHeader + "background: red;";
			        strHeader = strHeader + "color: #797268;} ";
			        
			        strHeader = strHeader + "td.fin {";
			        strHeader = strHeader + "background: #FFFF99;";
			        strHeader = strHeader + "color: #797268;} ";
			        
			        strHeader = strHeader + "td.fal {";
			        strHeader = strHeader + "background: BLACK;";
			        strHeader = strHeader + "color: #797268;} ";
	
			        //ESPECIFICO TABELA
			        strHeader = strHeader + "h.spec {";
			        strHeader = strHeader + "border-left: 1px solid #C1DAD7;";
			        strHeader = strHeader + "border-top: 0;";
			        strHeader = strHeader + "background: #fff; ";
			        strHeader = strHeader + "font: bold 8px \"Trebuchet MS\", Verdana, Arial, Helvetica, sans-serif; } ";
			        
			        strHeader = strHeader + "th.specalt { ";
			        strHeader = strHeader + "border-left: 1px solid #C1DAD7;";
			        strHeader = strHeader + "border-top: 0;";
			        strHeader = strHeader + "background: #f5fafa; ";
			        strHeader = strHeader + "font: bold 8px \"Trebuchet MS\", Verdana, Arial, Helvetica, sans-serif; ";
			        strHeader = strHeader + "color: #797268; } ";
			        strHeader = strHeader + "</style></head><body>";
			        
					_strMessage = strHeader + _strMessage + "</body></html>";
				}
				else {
					if (strMailTemplate.indexOf("<<JETL:MAIL:BODY>>") > -1 || strMailTemplate.indexOf("<<JETL:MAIL:SUBJECT>>") > -1) {					
						// Both placeholders are filled when either one is present. For example, a
						// template "<h1><<JETL:MAIL:SUBJECT>></h1><<JETL:MAIL:BODY>>" with subject
						// "Report" and body "Hi" yields "<h1>Report</h1>Hi". Without either
						// placeholder, the template text is simply put in front of the body.
						_strMessage = strMailTemplate.replace("<<JETL:MAIL:BODY>>", _strMessage);
						_strMessage = _strMessage.replace("<<JETL:MAIL:SUBJECT>>", _strSubject);
					} else {
						_strMessage = strMailTemplate + _strMessage;
					}
				}
				
				// Mail do tipo HTML
				BodyPart bodyPart = new MimeBodyPart();
				// The charset in the header comes from strEncoding, so the receiving client
				// decodes the body as UTF-8.
				bodyPart.setContent(_strMessage, "text/html; charset=\"" + strEncoding + "\"");
				multipart.addBodyPart(bodyPart);
			}
			else {
				// Mail do tipo TEXTO
				BodyPart bodyPart = new MimeBodyPart();
				// Plain-text mails get no header, stylesheet or template; the template is applied
				// only on the HTML path.
				bodyPart.setContent(_strMessage, "text/plain; charset=\"" + strEncoding + "\"");
				multipart.addBodyPart(bodyPart);
			}
			
			// Anexo
			if(_strAttachment != null && !_strAttachment.equals("")) {
				// The attachments are separated by semicolons. String.split drops trailing empty
				// entries, so "report.pdf;" gives one path.
				arrAttachment = _strAttachment.split(";");
				
				for(int countAttachment = 0; countAttachment < arrAttachment.length; countAttachment++) {
					BodyPart messageBodyPart = null;
					String strFileTmp = arrAttachment[countAttachment];
					
					// jetl-home-core
					if(launcherJETL.getMapConnection().containsKey("jetl-homedir-core") && !launcherJETL.getMapConnection().get("jetl-homedir-core").equals("")) {
						// Every occurrence of the configured core home path is swapped for the
						// local home directory. This lets stored paths point into this server's
						// installation.
						strFileTmp = strFileTmp.replace(launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
					}
					
		            // Only a path with "*" goes through the directory listing. For example,
		            // "/data/out/rep_*.csv" lists "/data/out/" with the mask "rep_*.csv".
		            if(strFileTmp.indexOf("*") > -1) {	    				
	    				File dir = new File(FilenameUtils.getFullPath(strFileTmp));	            				
	            		String strFileNameTmp = FilenameUtils.getName(strFileTmp);
	            		
	            		logger.info("Getting files from folder " + dir.getAbsolutePath());
	            		logger.info("File mask: " + strFileNameTmp);
	            		
	    				// A directory that does not exist adds no attachments and raises no error.
	    				if(dir.exists()) {
	    		            // create new filename filter
	    		            FilenameFilter filenameFilter = new FilenameFilter() {
	    			
	    		                @Override
	    		                public boolean accept(File dir, String name) {
	    		                    // If the "*" was in the directory part, the mask has none, and
	    		                    // only an exact name match is accepted.
	    		                    if(strFileNameTmp.indexOf("*") >= 0) {
	    			    				// The prefix and suffix split around the first "*" only.
	    			    				// For "rep_*.csv", a name passes when it starts with
	    			    				// "rep_" and ends with ".csv", as "rep_01.csv" does. An
	    			    				// empty prefix or suffix is not checked.
	    			    				String strPrefix = (strFileNameTmp.substring(0, strFileNameTmp.indexOf("*")) == null ? "" : strFileNameTmp.substring(0, strFileNameTmp.indexOf("*")));
	    			    				String strSuffix = (strFileNameTmp.substring(strFileNameTmp.indexOf("*") + 1, strFileNameTmp.length()) == null ? "" : strFileNameTmp.substring(strFileNameTmp.indexOf("*") + 1, strFileNameTmp.length()));
	    		    				
	    			    				if((!strPrefix.equals("") && !name.startsWith(strPrefix)) || (!strSuffix.equals("") && !name.endsWith(strSuffix))) {
	    			    					return false;
	    			    				}
	    			    				else {
	    			    					return true;
	    			    				}
	    		                    }
	    		                    else {
	    		                    	return name.equals(strFileNameTmp);
	    		                    }
	    		                }
	    		            };
	    		            
	    		            // Obtem a lista de arquivos na pasta
	    		            File[] filesToSend = dir.listFiles(filenameFilter);
	    		            
	    		     		// Every matching file becomes its own attachment, named after the
	    		     		// file. The order follows listFiles, which guarantees none.
	    		     		for (File fileItem : filesToSend) {
	    			            DataSource source = new FileDataSource(fileItem);
	    			            messageBodyPart = new MimeBodyPart();
	    			            messageBodyPart.setDataHandler(new DataHandler(source));
	    			            messageBodyPart.setFileName(source.getName());
	    			            multipart.addBodyPart(messageBodyPart);
	    		     		}
	    				}
		            }
		            else {
		            	// A missing file is not detected here. It surfaces when the message
		            	// content is read during sending, and that failure then goes through the
		            	// retry loop.
		            	DataSource source = new FileDataSource(strFileTmp);
			            messageBodyPart = new MimeBodyPart();
			            messageBodyPart.setDataHandler(new DataHandler(source));
			            messageBodyPart.setFileName(source.getName());
			            multipart.addBodyPart(messageBodyPart);
		            }
				}
			}
			
			// Embedded Image
			if(_strEmbeddedImage != null && !_strEmbeddedImage.equals("")) {
				// Images are split on semicolons and get the same core-home path mapping as
				// attachments.
				arrEmbeddedImage = _strEmbeddedImage.split(";");
				// prepare the inline message
				for(int countEmbeddedImage = 0; countEmbeddedImage < arrEmbeddedImage.length; countEmbeddedImage++) {
			         MimeBodyPart imagePart = new MimeBodyPart();
			         String strFileTmp = arrEmbeddedImage[countEmbeddedImage];
			         
			         // jetl-home-core
			         if(launcherJETL.getMapConnection().containsKey("jetl-homedir-core") && !launcherJETL.getMapConnection().get("jetl-homedir-core").equals("")) {
			        	 strFileTmp = strFileTmp.replace(launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
			         }
			         
			         logger.info("Getting embedded image from folder " + strFileTmp);
			         
			         // Attach the image
			         File filename = new File(strFileTmp);
			         DataSource fds = new FileDataSource(filename);
			  
			         // Imagem
			         imagePart.setDataHandler(new DataHandler(fds));
			         // The Content-ID is the bare file name, so the HTML body refers to the image
			         // by that name, e.g. cid:logo.png for a file logo.png.
			         imagePart.setHeader("Content-ID", filename.getName());
			  
			         // add it
			         multipart.addBodyPart(imagePart);
				}
			}

	        // put everything together
	        message.setContent(multipart);

	        // Recipient
	        arrRecipient = _strRecipient.split(";");
	        // CC
	        arrMailCC = _strMailCC.split(";");
	        // BCC
	        arrMailBCC = _strMailBCC.split(";");
	        
	        // A sender without "@" is ignored. No From is then set here, and JavaMail falls back
	        // to its session or local defaults when sending.
	        if(_strSender != null && !_strSender.equals("") & _strSender.indexOf("@") > -1) {
	       	 	message.setFrom(new InternetAddress(_strSender));
	        }
	        
	        // TO
	        for(int intEmailCount = 0;intEmailCount < arrRecipient.length; intEmailCount++) {
	        	// Entries that are empty or lack "@" are skipped. For example, in the list "ops;"
	        	// the entry "ops" adds no recipient.
	        	if(arrRecipient[intEmailCount] != null && !arrRecipient[intEmailCount].equals("") & arrRecipient[intEmailCount].indexOf("@") > -1) {
	        		logger.info("[JiangETLMail][" + strJobName + "][execute] Sending email to " + arrRecipient[intEmailCount] + ".");
	        		message.addRecipient(Message.RecipientType.TO, new InternetAddress(arrRecipient[intEmailCount]));
	        	}
			}
	        
	        // CC
	        for(int intEmailCount = 0;intEmailCount < arrMailCC.length; intEmailCount++) {
	        	// Same filtering as for TO. Each accepted CC entry is logged before it is added.
	        	if(arrMailCC[intEmailCount] != null && !arrMailCC[intEmailCount].equals("") & arrMailCC[intEmailCount].indexOf("@") > -1) {
	        		logger.info("[JiangETLMail][" + strJobName + "][execute] Sending email to [CC]" + arrMailCC[intEmailCount] + ".");
		       		message.addRecipient(Message.RecipientType.CC, new InternetAddress(arrMailCC[intEmailCount]));
	        	}
			}
			
			// BCC
			for(int intEmailCount = 0;intEmailCount < arrMailBCC.length; intEmailCount++) {
	        	if(arrMailBCC[intEmailCount] != null && !arrMailBCC[intEmailCount].equals("") & arrMailBCC[intEmailCount].indexOf("@") > -1) {
	        		message.addRecipient(Message.RecipientType.BCC, new InternetAddress(arrMailBCC[intEmailCount]));
	        		// Here the entry is logged after it is added, the reverse of the TO and CC
	        		// loops.
	        		logger.info("[JiangETLMail][" + strJobName + "][execute] Sending email to [BCC] " + arrMailBCC[intEmailCount] + ".");
	        	}
			}
	        
	        // Subject
	        message.setSubject(_strSubject);
			
	        // Caso encontre registros na Tag envia E-mail
			// Caso nao encontre registros na Tag envia E-mail de acordo com o parametro SEND_EMPTY_MAIL
			if(!blnFoundRecordTag && strSendEmptyMail.equals("N")) {
				// Skipping here does not touch the success counter. execute's final check repeats
				// the same rule so that this skip is not reported as a failure.
				logger.info("[JiangETLMail][" + strJobName + "][execute] Mail will not be sent because there is not records in the Tag.");
				return;
			}
			else {
				blnSentEmail = false;
				int intRetryEmailCountTmp = 0;
				Exception ex = null;
				
		        // The loop makes at most intEmailCountRetry + 1 attempts. For example, a retry
		        // count of 2 allows three sends, with a one-second pause after each failure,
		        // including the last.
		        while(!blnSentEmail && intRetryEmailCountTmp <= intEmailCountRetry) {
		        	try {
		        		// Se houver configuracao de usuario e senha para autenticar no SMTP
		        		if(strSmtpUser != null && !strSmtpUser.equals("") && !strSmtpUser.toLowerCase().equals("anonymous") 
		        				&& strSmtpPassword != null && !strSmtpPassword.equals("")) {
		        			logger.info("[JiangETLMail][" + strJobName + "][execute] Mail was sent");
		        			// Explicit credentials are passed only when a real user and a
		        			// non-empty password exist. Otherwise Transport.send relies on the
		        			// session and its Authenticator.
		        			Transport.send(message, strSmtpUser, strSmtpPassword);
		        		}
		        		else {
		        			// Send message
		        			Transport.send(message);
		        			logger.info("[JiangETLMail][" + strJobName + "][execute] Mail was sent");
		        		}
		        		
		        		// Altera Status do E-mail para Concluido
		        		blnSentEmail = true;
		        		
		        		// Contador de e-mail enviado com Sucesso
		        		intEmailCountSendSuccess += 1;
		        		
		        		// A success clears any error kept from an earlier attempt, so only a run
		        		// that fails every attempt reaches the throw below.
		        		ex = null;
		        	}
		        	catch(Exception sendEx) {
		        		if(!blnSentEmail) {
		        			// Counts the failed attempt toward the limit and keeps the latest
		        			// exception for the rethrow.
		        			intRetryEmailCountTmp += 1;
		        			
		        			// Aguarda 1 segundo para tentar enviar o e-mail novamente
	                		Thread.sleep(1000);
	                			
		        			ex = sendEx;
		        			logger.error("[JiangETLMail][" + strJobName + "][execute] Can't send email !!! Retry: " + intRetryEmailCountTmp + ".");
		        			logger.error("[JiangETLMail][" + strJobName + "][execute] Error - " + ex.toString());				        			
		        		}
		        	}
		        }
		        
		        if(ex != null) {
		        	// Rethrows the exception from the last attempt. execute then stops, and mails
		        	// for any later tag rows are not sent.
		        	throw ex;
		        }
			}
		}
		else if(strSendReceive != null && strSendReceive.equals("RECEIVE")) {
			if(intConnectionId != 0) {
				// The connection map supplies the server, user and password for reading mail. With
				// an id of 0, mapConnectionTmp keeps its earlier value, so a RECEIVE mail needs a
				// CONNECTION_ID.
				mapConnectionTmp = jUtils.getConnectionMap(intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
			}
			
			String strMailServer = "";
			// The port defaults to "993" unless the connection string holds host:port. For
			// example, "mailhost:143" gives the server "mailhost" and the port "143"; a string
			// with more colons uses only its first two pieces.
			String strMailServerPort = "993";
			strMailServer = mapConnectionTmp.get("string-conexao");
			
			if(strMailServer.indexOf(":") > -1) {
				strMailServerPort = strMailServer.split(":")[1];
				strMailServer = strMailServer.split(":")[0];
			}
			
			MailUtils mail = new MailUtils(launcherJETL.getHomeDir(), logger);
			// Passes the substituted subject, message, sender, folder, date and attachment values
			// to MailUtils.receberEmail, with the connection's user and password and the protocol
			// "imaps". Receiving does not touch the success counter.
			mail.receberEmail(_strSubject, _strMessage, _strSender, _strMailFolder, _strSentDate, strMailServer, strMailServerPort, 
					mapConnectionTmp.get("usuario"), mapConnectionTmp.get("senha"), "imaps", _strAttachment, true);			
		}
	}
	
	public int getDestinyCount() {
		// Returns the number of messages accepted by Transport.send in this run; for RECEIVE mails
		// it stays 0.
		return intEmailCountSendSuccess;
	}
	
	public int getErrorCount() {
		// Returns 0 in every case; send failures are reported by throwing instead.
		return 0;
	}
	
	public int getSourceCount() {
		// Returns the same value as getDestinyCount, so source and destination counts always
		// match.
		return intEmailCountSendSuccess;
	}
	
	public int getExclusionCount() {
		// Returns 0 in every case.
		return 0;
	}
}
