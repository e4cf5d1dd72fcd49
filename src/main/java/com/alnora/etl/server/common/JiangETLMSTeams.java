/*
 * Sends a Microsoft Teams message described by one JETL_T_MSTEAMS row through MSGraphUtils, after
 * filling the row's placeholders. The constructor stores the row id, the repository connection
 * map, the job name, eight parameters and the logger, and setAlertParm may be called before
 * execute to supply the <<PARM_ALERT>> value. execute reads the row and its joined connection,
 * substitutes parameters, <<JETL_HOME>> and <<JETL:TAG:...>> placeholders, and then calls
 * executeMSTeams once, or once per tag item. executeMSTeams gets a token, writes the refreshed
 * token back into the connection's URL, then sends to each recipient and counts the sends in a
 * field that execute checks at the end.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.MSGraphUtils;
import com.alnora.etl.common.launcherJETL;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class JiangETLMSTeams {
	String strFilePath;
	String strFileName;
	String strEncoding = "8859_1";
	String strDSQuery;
	String strMSTeamsId;
	String strCommand;
	String strJobName;
	String strParm1 = "";
	String strParm2 = "";
	String strParm3 = "";
	String strParm4 = "";
	String strParm5 = "";
	String strParm6 = "";
	String strParm7 = "";
	String strParm8 = "";
	String strAlertParm = "";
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
	 * Incremented once per recipient call in executeMSTeams and summed over every tag item;
	 * execute throws when it is still 0 at the end.
	 */
	int intMSTeamsCountSentSuccess = 0;
	/**
	 * Holds the result of the most recent send only, because each recipient call overwrites it;
	 * executeMSTeams checks it after its loop.
	 */
	boolean blnSentMSTeams;
	
	/**
	 * Set to true when a tag in the message resolves to a non-empty value for some item, and never
	 * reset here.
	 */
	boolean blnFoundRecordTag = false;
	
	JiangUtils jUtils;
	
	/**
	 * Filled by execute from the joined JETL_T_CONNECTION row and read by executeMSTeams, which
	 * needs execute to have run first.
	 */
	String strConnectionURL = "";
	String strConnectionUser = "";
	String strConnectionPassword = "";
	/**
	 * The MSTEAMS_TYPE description; executeMSTeams compares it with USER, USER (AC), GROUP and
	 * GROUP (AC) to pick the recipient format and the send call.
	 */
	String strMSTeamsType = "";
	
	public JiangETLMSTeams(String strMSTeamsId, HashMap<String, String> mapConnection, int intConnectionId, String strJobName, String strParm1, String strParm2, String strParm3, String strParm4, String strParm5, String strParm6, String strParm7, String strParm8, Logger logger) {
		this.strMSTeamsId = strMSTeamsId;
		this.mapConnection = mapConnection;
		this.intConnectionId = intConnectionId;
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
	
	public void setAlertParm(String strAlertParm) {
		this.strAlertParm = strAlertParm;
	}
	
	/**
	 * The logger field is set to null before this returns or throws its zero-count error, so an
	 * instance serves one call.
	 */
	public void execute() throws Exception {
			jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
			
			logger.debug("[JiangETLMSTeams]["+strJobName+"][execute] Loading driver: " + mapConnection.get("driver-class"));
			Class.forName(mapConnection.get("driver-class"));
			logger.debug("[JiangETLMSTeams]["+strJobName+"][execute] Starting Connection...");

			String strRecipient = "";
			String strAttachment = "";
			String strMessage = "";
			String strMSTeamsImportance = "";
			int intConnectionIdTmp = 0;
			
			// Try-with-resources closes this repository connection once the row is read, before
			// any tag lookup or send.
			try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
				logger.debug("[JiangETLMSTeams]["+strJobName+"][execute] Connection Successful.");
				
				connSQL.setAutoCommit(false);

				PreparedStatement pstmtSelect = connSQL.prepareStatement("SELECT A.MSTEAMS_ID, A.MSTEAMS_NAME, A.MESSAGE, A.RECIPIENT, A.ATTACHMENT, A.CONNECTION_ID, A.MSTEAMS_IMPORTANCE," + 
												 "       B.CONNECTION_NAME, B.CONNECTION_URL, B.CONNECTION_USER, B.CONNECTION_PASSWORD, C.SHDESC CONNECTION_TYPE," +
												 "       D.SHDESC MSTEAMS_TYPE" +
												 " FROM JETL_T_MSTEAMS A" +
												 " LEFT OUTER JOIN JETL_T_CONNECTION B ON A.CONNECTION_ID = B.CONNECTION_ID" +
												 " LEFT OUTER JOIN JETL_R_CONNECTION_TYPE C ON B.CONNECTION_TYPE_ID = C.CONNECTION_TYPE_ID" +
												 " LEFT OUTER JOIN JETL_R_MSTEAMS_TYPE D ON A.MSTEAMS_TYPE_ID = D.MSTEAMS_TYPE_ID" +
												 " WHERE A.MSTEAMS_ID = ?");
				pstmtSelect.setString(1, strMSTeamsId);
				// Kept in the stmt field so the close below releases the same prepared statement.
				stmt = pstmtSelect;
				ResultSet rs = pstmtSelect.executeQuery();

				// If several rows match, the last one wins; if none match, every value stays an
				// empty string and the connection id stays 0.
				while (rs.next()) {
					strMessage = rs.getString("MESSAGE") == null ? "" : rs.getString("MESSAGE");
					strRecipient = rs.getString("RECIPIENT") == null ? "" : rs.getString("RECIPIENT");
					strAttachment = rs.getString("ATTACHMENT") == null ? "" : rs.getString("ATTACHMENT");
					strConnectionURL = rs.getString("CONNECTION_URL") == null ? "" : rs.getString("CONNECTION_URL");
					strConnectionUser = rs.getString("CONNECTION_USER") == null ? "" : rs.getString("CONNECTION_USER");
					strConnectionPassword = rs.getString("CONNECTION_PASSWORD") == null ? "" : rs.getString("CONNECTION_PASSWORD");
					strMSTeamsType = rs.getString("MSTEAMS_TYPE") == null ? "" : rs.getString("MSTEAMS_TYPE");
					strMSTeamsImportance = rs.getString("MSTEAMS_IMPORTANCE") == null ? "" : rs.getString("MSTEAMS_IMPORTANCE");
					intConnectionIdTmp = rs.getInt("CONNECTION_ID");
				}
				rs.close();
				stmt.close();
			}
			//Decrypt
			strConnectionPassword = launcherJETL.getEncryptDecrypt().decrypt(strConnectionPassword);
			
    		logger.debug("[JiangETLMSTeams]["+strJobName+"][execute] - Message - " + strMessage);
    		logger.debug("[JiangETLMSTeams]["+strJobName+"][execute] - Recipient - " + strRecipient);
    		logger.debug("[JiangETLMSTeams]["+strJobName+"][execute] - Attachment - " + strAttachment);
    		logger.debug("[JiangETLMSTeams]["+strJobName+"][execute] - Type - " + strMSTeamsType);
    		logger.debug("[JiangETLMSTeams]["+strJobName+"][execute] - Connection - " + intConnectionIdTmp);
    		
    		HashMap<String, String> mapParameters = new HashMap<String, String>();
    		
    		// A placeholder is replaced only when its parameter is non-null and non-empty,
    		// otherwise the text keeps it; for example strParm1 "North" turns "Sales <<PARM1>>"
    		// into "Sales North". Each value also goes into mapParameters for the tag lookup.
    		if (strParm1 != null && !strParm1.equals("")) {
       			strMessage = strMessage.replace("<<PARM1>>", strParm1);
       			strAttachment = strAttachment.replace("<<PARM1>>", strParm1);
       			strRecipient = strRecipient.replace("<<PARM1>>", strParm1);
       			mapParameters.put("PARM1", strParm1);
    		}
    		
    		if (strParm2 != null && !strParm2.equals("")) {
       			strMessage = strMessage.replace("<<PARM2>>", strParm2);
       			strAttachment = strAttachment.replace("<<PARM2>>", strParm2);
       			strRecipient = strRecipient.replace("<<PARM2>>", strParm2);
       			mapParameters.put("PARM2", strParm2);
    		}
    		
    		if (strParm3 != null && !strParm3.equals("")) {
       			strMessage = strMessage.replace("<<PARM3>>", strParm3);
       			strAttachment = strAttachment.replace("<<PARM3>>", strParm3);
       			strRecipient = strRecipient.replace("<<PARM3>>", strParm3);
       			mapParameters.put("PARM3", strParm3);
    		}
    		
    		if (strParm4 != null && !strParm4.equals("")) {
       			strMessage = strMessage.replace("<<PARM4>>", strParm4);
       			strAttachment = strAttachment.replace("<<PARM4>>", strParm4);
       			strRecipient = strRecipient.replace("<<PARM4>>", strParm4);
       			mapParameters.put("PARM4", strParm4);
    		}
    		
    		if (strParm5 != null && !strParm5.equals("")) {
       			strMessage = strMessage.replace("<<PARM5>>", strParm5);
       			strAttachment = strAttachment.replace("<<PARM5>>", strParm5);
       			strRecipient = strRecipient.replace("<<PARM5>>", strParm5);
       			mapParameters.put("PARM5", strParm5);
    		}
    		
    		if (strParm6 != null && !strParm6.equals("")) {
       			strMessage = strMessage.replace("<<PARM6>>", strParm6);
       			strAttachment = strAttachment.replace("<<PARM6>>", strParm6);
       			strRecipient = strRecipient.replace("<<PARM6>>", strParm6);
       			mapParameters.put("PARM6", strParm6);
    		}
    		
    		if (strParm7 != null && !strParm7.equals("")) {
       			strMessage = strMessage.replace("<<PARM7>>", strParm7);
       			strAttachment = strAttachment.replace("<<PARM7>>", strParm7);
       			strRecipient = strRecipient.replace("<<PARM7>>", strParm7);
       			mapParameters.put("PARM7", strParm7);
    		}
    		
    		if (strParm8 != null && !strParm8.equals("")) {
       			strMessage = strMessage.replace("<<PARM8>>", strParm8);
       			strAttachment = strAttachment.replace("<<PARM8>>", strParm8);
       			strRecipient = strRecipient.replace("<<PARM8>>", strParm8);
       			mapParameters.put("PARM8", strParm8);
    		}
    		
    		if (strAlertParm != null && !strAlertParm.equals("")) {
       			strMessage = strMessage.replace("<<PARM_ALERT>>", strAlertParm);
       			strAttachment = strAttachment.replace("<<PARM_ALERT>>", strAlertParm);
       			strRecipient = strRecipient.replace("<<PARM_ALERT>>", strAlertParm);
       			mapParameters.put("PARM_ALERT", strAlertParm);
    		}
    		
			// Unlike the parameters, <<JETL_HOME>> is replaced unconditionally with the server
			// home directory.
			strMessage = strMessage.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
			strAttachment = strAttachment.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
			strRecipient = strRecipient.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);

    		String strTag = "";
    		String strTagName = "";
    		String strTagAttribute = "";
    		// The filled-in texts are kept so that each tag item below starts again from the same
    		// template.
    		String strMessageOrig = strMessage;
    		String strRecipientOrig = strRecipient;
    		String strAttachmentOrig = strAttachment;
    		
    		// Only the first tag found, searched in message, then attachment, then recipient,
    		// decides which tag's value list is fetched.
    		if (strMessage.indexOf("<<JETL:TAG:") > -1 || strAttachment.indexOf("<<JETL:TAG:") > -1 || strRecipient.indexOf("<<JETL:TAG:") > -1) {
    			if (strMessage.indexOf("<<JETL:TAG:") > -1) {
    				// The offset 11 is the length of "<<JETL:TAG:", and the end is the first ">>"
    				// after that offset.
    				// Example: "<<JETL:TAG:SALES:TOTAL>>" gives strTag "SALES:TOTAL".
    				strTag = strMessage.substring(strMessage.indexOf("<<JETL:TAG:") + 11, strMessage.indexOf(">>", strMessage.indexOf("<<JETL:TAG:") + 11));
    			} else if (strAttachment.indexOf("<<JETL:TAG:") > -1) {
    				strTag = strAttachment.substring(strAttachment.indexOf("<<JETL:TAG:") + 11, strAttachment.indexOf(">>", strAttachment.indexOf("<<JETL:TAG:") + 11));
    			} else if (strRecipient.indexOf("<<JETL:TAG:") > -1) {
    				strTag = strRecipient.substring(strRecipient.indexOf("<<JETL:TAG:") + 11, strRecipient.indexOf(">>", strRecipient.indexOf("<<JETL:TAG:") + 11));
    			}
    			
    			// The tag splits at its first colon; "SALES" with no colon gives name and
    			// attribute both "SALES".
    			if (strTag.indexOf(":") > -1) {
    				strTagName = strTag.substring(0, strTag.indexOf(":"));
    				strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
    			} else {
    				strTagName = strTag;
    				strTagAttribute = strTag;
    			}
    			
    			// Each map in the list is one item, and each item leads to one call to
    			// executeMSTeams.
    			ArrayList<HashMap<String, String>> arrTagValue = jUtils.getTagValueList(strTagName, mapParameters, mapConnection, logger);
    			
    			for (HashMap<String, String> item : arrTagValue) {
    				// A not-found marker aborts the whole run with an exception; a no-records
    				// marker stops the loop, and if it is the first item nothing is sent, so the
    				// zero-count check below throws.
    				if (item.containsKey("<<TAG_NAO_ENCONTRADA>>")) {
    					throw new Exception("A Tag "+item.get("<<TAG_NAO_ENCONTRADA>>")+" nao foi encontrada !!!");
    				} else if (item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) {
    					logger.info("The Job will not run because the TAG doesn't return records.");
    					break;
    				}
    				
    				strMessage = strMessageOrig;
    				strRecipient = strRecipientOrig;
    				strAttachment = strAttachmentOrig;
    				
    				boolean blnMessage = false;
    				
    				// Every distinct tag in the three texts is replaced in turn, all from the same
    				// item, until no "<<JETL:TAG:" remains.
    				while (strMessage.indexOf("<<JETL:TAG:") > -1 || strRecipient.indexOf("<<JETL:TAG:") > -1 || strAttachment.indexOf("<<JETL:TAG:") > -1) {
    					if (strMessage.indexOf("<<JETL:TAG:") > -1) {
    						strTag = strMessage.substring(strMessage.indexOf("<<JETL:TAG:") + 11, strMessage.indexOf(">>", strMessage.indexOf("<<JETL:TAG:") + 11));
    						blnMessage = true;
    					} else if (strAttachment.indexOf("<<JETL:TAG:") > -1) {
    						strTag = strAttachment.substring(strAttachment.indexOf("<<JETL:TAG:") + 11, strAttachment.indexOf(">>", strAttachment.indexOf("<<JETL:TAG:") + 11));
    					} else if (strRecipient.indexOf("<<JETL:TAG:") > -1) {
    						strTag = strRecipient.substring(strRecipient.indexOf("<<JETL:TAG:") + 11, strRecipient.indexOf(">>", strRecipient.indexOf("<<JETL:TAG:") + 11));
    					}
    					
    					if (strTag.indexOf(":") > -1) {
    						strTagName = strTag.substring(0, strTag.indexOf(":"));
    						strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
    					} else {
    						strTagName = strTag;
    						strTagAttribute = strTag;
    					}
    					
    					// The item's type picks the key whose value replaces the tag: none gives
    					// the empty key, VALOR_SIMPLES gives "JETL:TAG:VALUE", the three table
    					// types give "JETL:TAG:MESSAGE", and any other type keeps the attribute
    					// from the tag text, so "<<JETL:TAG:SALES:TOTAL>>" looks up "TOTAL".
    					if (item.get("JETL:TAG:TYPE") == null) {
    						strTagAttribute = "";
    					} else if (item.get("JETL:TAG:TYPE").equals("VALOR_SIMPLES")) {
    						strTagAttribute = "JETL:TAG:VALUE";
    					} else if (item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-HTML") || item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-TEXTO") || item.get("JETL:TAG:TYPE").equals("TABELA-COL-DIN-DATA")) {
    						strTagAttribute = "JETL:TAG:MESSAGE";
    					}
    					
    					if (!item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) {
        					// blnMessage stays true for later tags of this item once a message tag
        					// has been seen, so later attachment or recipient tags can also set
        					// blnFoundRecordTag.
        					if (blnMessage) {
        						if (item.get(strTagAttribute) != null && !item.get(strTagAttribute).equals("")) {
            						blnFoundRecordTag = true;
        						}
        					}
        				}
    					
    					// String.replace swaps every occurrence of the exact tag text, and a
    					// missing value becomes an empty string.
    					strMessage = strMessage.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
    					strAttachment = strAttachment.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
    					strRecipient = strRecipient.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
    				}
    				
    				// One send call per item, each with its own substituted message, attachment
    				// and recipients.
    				executeMSTeams(strMessage, strAttachment, strRecipient, intConnectionIdTmp, strMSTeamsImportance);
    			}
    			
    		} else {
    			// Without tags exactly one send call is made.
    			executeMSTeams(strMessage, strAttachment, strRecipient, intConnectionIdTmp, strMSTeamsImportance);
			}
			
			logger.debug("["+strJobName+"] Closed Connection.");
			// Zero sends happen when the tag returned no records; a send that throws ends the run
			// with its error before this check.
			if (intMSTeamsCountSentSuccess == 0) {
				logger.error("["+strJobName+"] Total MS Teams Message(s) sent was 0.");
				// Cleared before throwing as well, matching the normal exit below.
				logger = null;
				Exception ex = new Exception("Total MS Teams Message(s) sent was 0 !!!");
				throw ex;
			}
			logger = null;
	}
	
	/**
	 * Sends one message to all recipients of one call, after refreshing the stored token; errors
	 * inside are logged and rethrown, and a false result from the last send raises "Error on
	 * sending message".
	 */
	public void executeMSTeams(String _strMessage, String _strAttachment, String _strRecipient, int intConnectionIdTmp, String _strMSTeamsImportance) throws Exception {
		try {
			String[] arrRecipient = null;
			// Group types use only the second "||JETL||" segment as the single recipient, so
			// "X||JETL||Y" gives "Y"; other types split on ";", so "a;b" gives two recipients.
			if (strMSTeamsType.equals("GROUP") || strMSTeamsType.equals("GROUP (AC)"))
				arrRecipient = new String[] { _strRecipient.split("\\|\\|JETL\\|\\|")[1] };
			else 
				arrRecipient = _strRecipient.split(";");
			
			MSGraphUtils msGraphUtils = new MSGraphUtils(logger, mapConnection, JiangETLMultiServer.strUserName, launcherJETL.getHomeDir());
			// Connection URL segments are passed by position: segment 2 first, then the connection
			// user, segment 0, and segment 4 when five or more segments exist, else an empty
			// string.
			String[] arrConnectionParameters = strConnectionURL.split("\\|\\|JETL\\|\\|");
			
			String strToken = msGraphUtils.getToken(arrConnectionParameters[2], strConnectionUser, arrConnectionParameters[0], arrConnectionParameters.length >= 5 ? arrConnectionParameters[4] : "");
				
			// The token is written back only when it splits on "||JETL||" into at least two
			// non-empty parts.
			if (strToken.split("\\|\\|JETL\\|\\|").length > 1 && !strToken.split("\\|\\|JETL\\|\\|")[0].equals("") && !strToken.split("\\|\\|JETL\\|\\|")[1].equals("")) {
				try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
					logger.debug("[JiangETLMSTeams]["+strJobName+"][execute] Connection Successful.");
					
					String strConnectionStringTmp = "";
					// Only segments 0 to 2 are copied; higher counts match neither branch. Because
					// getToken already read segment 2, at least three segments exist here.
					for (int count = 0; count <= arrConnectionParameters.length; count++) {
						if (count == 0)
							strConnectionStringTmp = arrConnectionParameters[count];
						else if (count == 1 || count == 2)
							strConnectionStringTmp += "||JETL||"+arrConnectionParameters[count];
					}
					// The two token parts replace whatever followed segment 2, so
					// "a||JETL||b||JETL||c||JETL||o1||JETL||o2" with token "t1||JETL||t2" becomes
					// "a||JETL||b||JETL||c||JETL||t1||JETL||t2".
					strConnectionStringTmp += "||JETL||"+strToken.split("\\|\\|JETL\\|\\|")[0] + "||JETL||" + strToken.split("\\|\\|JETL\\|\\|")[1];
					
					// Auto-commit is off, so the update below lasts only because of the explicit
					// commit.
					connSQL.setAutoCommit(false);

					String strSQL = "UPDATE JETL_T_CONNECTION SET CONNECTION_URL = ? WHERE CONNECTION_ID = ?";
					PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
					pstmt.setString(1, strConnectionStringTmp);
					pstmt.setInt(2, intConnectionIdTmp);
					pstmt.executeUpdate();
					pstmt.close();
					connSQL.commit();
				}
			}
			
			// Backslashes and percent signs in the message become the HTML numeric entities
			// "&#92;" and "&#37;" before sending; neither entity contains the other character, so
			// the two steps don't interfere.
			_strMessage = _strMessage.replace("\\", "&#92;");
			_strMessage = _strMessage.replace("%", "&#37;");
			
			for (int intMSTeamsCount = 0; intMSTeamsCount < arrRecipient.length; intMSTeamsCount++) {
	    		logger.debug("[JiangETLMSTeams]["+strJobName+"][execute] Sending MS Teams to " + arrRecipient[intMSTeamsCount] + ".");
	    		
	    		// USER types send through sendMessage and GROUP types through sendGroupMessage;
	    		// both get the first token part and URL segment 1. For any other type nothing is
	    		// sent, yet the counter still rises.
	    		if (strMSTeamsType.equals("USER") || strMSTeamsType.equals("USER (AC)")) {
	    			// With no attachment an empty string is passed in its place.
	    			if (_strAttachment != null && !_strAttachment.equals("")) {
	    				
	    				blnSentMSTeams = msGraphUtils.sendMessage(strToken.split("\\|\\|JETL\\|\\|")[0], arrConnectionParameters[1], arrRecipient[intMSTeamsCount], _strMessage, _strAttachment, _strMSTeamsImportance, strMSTeamsType);
		    		} else {
		    			blnSentMSTeams = msGraphUtils.sendMessage(strToken.split("\\|\\|JETL\\|\\|")[0], arrConnectionParameters[1], arrRecipient[intMSTeamsCount], _strMessage, "", _strMSTeamsImportance, strMSTeamsType);
		    		}
	    		} else if (strMSTeamsType.equals("GROUP") || strMSTeamsType.equals("GROUP (AC)")) {
	    			
	    			if (_strAttachment != null && !_strAttachment.equals("")) {
	    				
	    				blnSentMSTeams = msGraphUtils.sendGroupMessage(strToken.split("\\|\\|JETL\\|\\|")[0], arrConnectionParameters[1], arrRecipient[intMSTeamsCount], _strMessage, _strAttachment, _strMSTeamsImportance, strMSTeamsType);
		    		} else {
		    			blnSentMSTeams = msGraphUtils.sendGroupMessage(strToken.split("\\|\\|JETL\\|\\|")[0], arrConnectionParameters[1], arrRecipient[intMSTeamsCount], _strMessage, "", _strMSTeamsImportance, strMSTeamsType);
		    		}
	    		}
	    		
	    		// Counts a call that returned, whether it returned true or false; an exception
	    		// skips it.
	    		intMSTeamsCountSentSuccess += 1;
			}
		} catch (Exception e) {
			// Logged here, then rethrown to execute, which ends the run without reaching its
			// zero-count check.
			logger.error("["+strJobName+"] Error - " +e.toString());
			throw e;
		}
		// Reached only when no exception occurred; a false flag from the last recipient makes the
		// whole call fail.
		if (!blnSentMSTeams) {
			Exception ex = new Exception("Error on sending message");
			throw ex;
		}
	}
	
	
}
