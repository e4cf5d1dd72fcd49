/*
 * Sends single mails over SMTP with retries, and reads mailbox folders over a JavaMail store
 * protocol, saving the attachments of matching mails to disk. enviaEmail builds a Session,
 * authenticated only when both user and password are given, and retries Transport.send.
 * receberEmail combines the given filters with AND and opens the folder read-write. It passes each
 * found message to saveAttachments, which descends multipart trees and writes file parts. The
 * folder and store are closed in finally blocks. blnHtml, fixed at construction, picks the content
 * type of every mail the instance sends.
 */
package com.alnora.etl.common;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.search.AndTerm;
import javax.mail.search.BodyTerm;
import javax.mail.search.ComparisonTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SentDateTerm;
import javax.mail.search.SubjectTerm;

import org.apache.commons.io.FilenameUtils;

/**
 * Sends a mail over SMTP (the server's notices) and receives mails over IMAP(S) saving their
 * attachments (the EMAIL job's RECEIVE mode).
 */
public class MailUtils {
	String strHomeDir;
	/**
	 * False by default, so an instance built with the two-argument constructor sends text/plain.
	 */
	boolean blnHtml = false;
	Logger logger;

	public MailUtils(String _strHomeDir, Logger _logger) {
		strHomeDir = _strHomeDir;
		logger = _logger;
	}

	/**
	 * @param _blnHtml true sends the message as text/html, false as text/plain
	 */
	public MailUtils(String _strHomeDir, boolean _blnHtml, Logger _logger) {
		strHomeDir = _strHomeDir;
		blnHtml = _blnHtml;
		logger = _logger;
	}

	/**
	 * Sends one mail to _strRecipient. With a user (other than "anonymous") and a password it
	 * authenticates and uses STARTTLS when the server offers it. A failed send is tried again
	 * _intCountRetry more times, one second apart; the last error is thrown.
	 */
	public void enviaEmail(String _strSubject, String _strMessage, String _strRecipient, String _strSmtpServer, String _strSmtpServerPort,
			String _strSmtpUser, String _strSmtpPassword, int _intCountRetry, String _strSender) throws Exception {
		Properties properties = new Properties();
		properties.put("mail.smtp.host", _strSmtpServer);
		properties.put("mail.smtp.ssl.trust", _strSmtpServer);
		if (_strSmtpServerPort != null && !_strSmtpServerPort.equals("")) {
			properties.put("mail.smtp.port", _strSmtpServerPort);
		}
		// "anonymous" in any case, an empty user, or an empty password each turn authentication
		// off. For example, user "Anonymous" with password "x" sends without logging in.
		boolean blnAuth = _strSmtpUser != null && !_strSmtpUser.equals("") && !_strSmtpUser.toLowerCase().equals("anonymous")
				&& _strSmtpPassword != null && !_strSmtpPassword.equals("");
		Session session;
		if (blnAuth) {
			// STARTTLS is switched on only together with authentication.
			properties.put("mail.smtp.starttls.enable", "true");
			properties.put("mail.smtp.auth", "true");
			session = Session.getInstance(properties, new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(_strSmtpUser, _strSmtpPassword);
				}
			});
		} else {
			session = Session.getInstance(properties);
		}

		MimeMessage message = new MimeMessage(session);
		// The From address is set only when the sender contains "@"; otherwise none is set here.
		if (_strSender != null && _strSender.indexOf("@") > -1) {
			message.setFrom(new InternetAddress(_strSender));
		}
		message.addRecipient(Message.RecipientType.TO, new InternetAddress(_strRecipient));
		message.setSubject(_strSubject, "UTF-8");
		// The charset goes into the content type so that non-ASCII text survives in either format.
		message.setContent(_strMessage, (blnHtml ? "text/html" : "text/plain") + "; charset=\"UTF-8\"");
		message.setSentDate(new Date());

		Exception ex = null;
		// Attempts run from 0 to _intCountRetry, so a count of 2 allows up to three sends. The
		// one-second pause follows every failure except the last.
		for (int intTry = 0; intTry <= _intCountRetry; intTry++) {
			try {
				Transport.send(message);
				logger.info(new StringBuilder().append("[MailUtils][enviaEmail] Mail sent to ").append(_strRecipient).append(".").toString());
				return;
			} catch (Exception sendEx) {
				ex = sendEx;
				logger.error(new StringBuilder().append("[MailUtils][enviaEmail] Can't send email to ").append(_strRecipient).append(" !!! Retry: ").append(intTry + 1).append(" - ").append(sendEx.toString()).toString());
				if (intTry < _intCountRetry) {
					Thread.sleep(1000);
				}
			}
		}
		// Only the last failure is thrown; earlier ones are only logged.
		throw ex;
	}

	/**
	 * Reads the folder (INBOX when empty) of the mailbox at _strServer:_strPort and saves the
	 * attachments of the mails that match every filter given: subject and body text contained,
	 * sender contained in From, sent on the date _strSentDate (yyyy-MM-dd or dd/MM/yyyy).
	 * _strAttachment is the folder the attachments are saved in; a last segment holding "*" is a
	 * mask their names must match ("rel_*.csv"). With _blnUnreadOnly only unread mails are read,
	 * and reading marks them read.
	 */
	public void receberEmail(String _strSubject, String _strMessage, String _strSender, String _strMailFolder, String _strSentDate,
			String _strServer, String _strPort, String _strUser, String _strPassword, String _strProtocol, String _strAttachment,
			boolean _blnUnreadOnly) throws Exception {
		Properties properties = new Properties();
		properties.put("mail.store.protocol", _strProtocol);
		// Property names are built from the protocol, for example "imaps" gives mail.imaps.host
		// and mail.imaps.port.
		properties.put("mail." + _strProtocol + ".host", _strServer);
		properties.put("mail." + _strProtocol + ".port", _strPort);
		properties.put("mail." + _strProtocol + ".ssl.trust", _strServer);
		Session session = Session.getInstance(properties);

		String strDir = _strAttachment == null ? "" : _strAttachment;
		String strMask = "";
		// With "/data/in/rel_*.csv", the mask is "rel_*.csv" and the folder is "/data/in/".
		// Without a "*" in the last segment, the whole value is the folder.
		if (FilenameUtils.getName(strDir).indexOf("*") > -1) {
			strMask = FilenameUtils.getName(strDir);
			strDir = FilenameUtils.getFullPath(strDir);
		}

		ArrayList<SearchTerm> lstTerms = new ArrayList<SearchTerm>();
		if (_strSubject != null && !_strSubject.equals("")) {
			lstTerms.add(new SubjectTerm(_strSubject));
		}
		if (_strMessage != null && !_strMessage.equals("")) {
			lstTerms.add(new BodyTerm(_strMessage));
		}
		if (_strSender != null && !_strSender.equals("")) {
			lstTerms.add(new FromStringTerm(_strSender));
		}
		if (_strSentDate != null && !_strSentDate.equals("")) {
			// A value containing "/" is read day first, any other value year first.
			Date dtSent = new SimpleDateFormat(_strSentDate.indexOf("/") > -1 ? "dd/MM/yyyy" : "yyyy-MM-dd").parse(_strSentDate);
			lstTerms.add(new SentDateTerm(ComparisonTerm.EQ, dtSent));
		}
		if (_blnUnreadOnly) {
			// Matches only messages whose SEEN flag is not set.
			lstTerms.add(new FlagTerm(new Flags(Flags.Flag.SEEN), false));
		}

		Store store = session.getStore(_strProtocol);
		// The port must be numeric; an empty or non-numeric value makes parseInt throw before any
		// connection is made.
		store.connect(_strServer, Integer.parseInt(_strPort), _strUser, _strPassword);
		try {
			Folder folder = store.getFolder(_strMailFolder == null || _strMailFolder.equals("") ? "INBOX" : _strMailFolder);
			// READ_WRITE is needed for the SEEN flags set below to be stored on the server.
			folder.open(Folder.READ_WRITE);
			try {
				// Without filters every message is read; one filter is used as is, and several are
				// wrapped in an AndTerm.
				Message[] arrMessages = lstTerms.isEmpty() ? folder.getMessages() : folder.search(lstTerms.size() == 1 ? lstTerms.get(0) : new AndTerm(lstTerms.toArray(new SearchTerm[0])));
				logger.info(new StringBuilder().append("[MailUtils][receberEmail] ").append(arrMessages.length).append(" mail(s) found in ").append(folder.getFullName()).append(".").toString());
				int intSaved = 0;
				for (Message message : arrMessages) {
					logger.info(new StringBuilder().append("[MailUtils][receberEmail] Mail - ").append(message.getSubject()).toString());
					intSaved += saveAttachments(message, strDir, strMask);
					if (_blnUnreadOnly) {
						// A mail is marked read only after its attachments are saved; if saving
						// throws, it stays unread.
						message.setFlag(Flags.Flag.SEEN, true);
					}
				}
				logger.info(new StringBuilder().append("[MailUtils][receberEmail] ").append(intSaved).append(" attachment(s) saved in ").append(strDir).append(".").toString());
			} finally {
				// false means messages are not expunged on close; the flags set above are kept.
				folder.close(false);
			}
		} finally {
			store.close();
		}
	}

	/**
	 * Returns the number of files written for this part and everything beneath it.
	 */
	private int saveAttachments(Part part, String _strDir, String _strMask) throws Exception {
		int intSaved = 0;
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				intSaved += saveAttachments(multipart.getBodyPart(i), _strDir, _strMask);
			}
		} else if (part.getFileName() != null && (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || Part.INLINE.equalsIgnoreCase(part.getDisposition()) || part.getDisposition() == null)) {
			// RFC 2047-encoded names are decoded, and any directory parts are removed so that the
			// file lands directly in _strDir.
			String strFileName = new File(MimeUtility.decodeText(part.getFileName())).getName();
			// The match is case-sensitive: "rel_jan.csv" passes "rel_*.csv", but "REL_jan.csv"
			// does not.
			if (!_strMask.equals("") && !FilenameUtils.wildcardMatch(strFileName, _strMask)) {
				return 0;
			}
			// With no folder configured, matching attachments are counted as 0 and not written.
			if (_strDir.equals("")) {
				return 0;
			}
			File fileDir = new File(_strDir);
			fileDir.mkdirs();
			try (InputStream is = part.getInputStream()) {
				// REPLACE_EXISTING lets a later attachment with the same name overwrite an earlier
				// one, so the last one read wins.
				Files.copy(is, new File(fileDir, strFileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			logger.info(new StringBuilder().append("[MailUtils][receberEmail] Attachment saved - ").append(new File(fileDir, strFileName).getAbsolutePath()).toString());
			intSaved++;
		}
		return intSaved;
	}
}
