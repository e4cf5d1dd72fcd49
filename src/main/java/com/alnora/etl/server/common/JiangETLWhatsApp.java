/*
 * Reads one WhatsApp job definition by id from the JETL tables, fills its message, attachment,
 * recipient and group-creator templates, and sends the result through WhatsAppUtils. The
 * constructor stores the job inputs, and setAlertParm may add one more value; then execute runs
 * the whole job. execute queries the definition, passes the stored password through the launcher's
 * decrypt call, and replaces the <<PARMn>>, <<PARM_ALERT>> and <<JETL_HOME>> placeholders. If tag
 * placeholders remain, it calls executeWhatsApp once per tag row; otherwise it calls it once. The
 * send counter and last-result flag are fields shared by both methods, and execute fails when the
 * counter is still zero at the end.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.WhatsAppUtils;
import com.alnora.etl.common.launcherJETL;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance serves one job run. The counters below are instance fields and are never reset, so
 * a second execute on the same object would start from the earlier totals.
 */
public class JiangETLWhatsApp
{
	String strFilePath;
	String strFileName;
	String strEncoding         = "8859_1";
	String strDSQuery;
	String strWhatsAppId;
	String strCommand;
	String strJobName;
	/**
	 * These defaults are overwritten by the constructor arguments, which may be null. Every use in
	 * execute therefore checks for null before substituting.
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
	 * Replaces <<PARM_ALERT>> only when setAlertParm was called with a non-empty value before
	 * execute. While it stays empty, that placeholder is left in the text as is.
	 */
	String strAlertParm = "";
	
	int intConnectionId        = 0;
	
	/*Variaveis de controle*/
	
	HashMap<String,String> mapConnectionTmp;
	HashMap<String,String> mapConnection;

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
     * Number of recipients whose send call returned true, summed over every executeWhatsApp call
     * in one execute. execute throws when it is still 0 after all rounds.
     */
    int intWhatsAppCountSentSuccess = 0;
    /**
     * Holds the result of the most recent recipient only. executeWhatsApp reads it after its loop
     * to decide whether to throw.
     */
    boolean blnSentWhatsApp;
    /**
     * Set in execute when a tag placeholder found in the message resolves to a non-empty value.
     * Nothing in this class sets it back to false.
     */
    boolean blnFoundRecordTag      = false;
    
    JiangUtils jUtils;
    
    /**
     * The connection fields are filled from the definition row in execute and then passed to
     * WhatsAppUtils. The enterprise and proxy flags stay "N" unless the URL column carries the
     * extra segments.
     */
    String strConnectionURL = "";
	String strConnectionUser = "";
	String strConnectionPassword = "";
	String strWhatsAppType = "";
	String strFlgEnterprise = "N";
	String strFlgUseProxy = "N";
	
	/**
	 * Stores its arguments and does no I/O. _mapConnection must hold a "driver-class" entry,
	 * because execute loads that class before it connects.
	 */
	public JiangETLWhatsApp(String _strWhatsAppId, 
			  				HashMap<String,String> _mapConnection, 
							int _intConnectionId, 
							String _strJobName, 
							String _strParm1, 
							String _strParm2, 
							String _strParm3, 
							String _strParm4, 
							String _strParm5, 
							String _strParm6, 
							String _strParm7, 
							String _strParm8, 
							Logger _logger)
	{
	    strWhatsAppId         = _strWhatsAppId;
	    mapConnection         = _mapConnection;
	    intConnectionId       = _intConnectionId;
	    strJobName            = _strJobName;
	    strParm1              = _strParm1;
	    strParm2              = _strParm2;
	    strParm3              = _strParm3;
	    strParm4              = _strParm4;
	    strParm5              = _strParm5;
	    strParm6              = _strParm6;
	    strParm7              = _strParm7;
	    strParm8              = _strParm8;
	    logger                = _logger;
	}
	
	/**
	 * Must be called before execute, since execute reads strAlertParm while building the texts.
	 */
	public void setAlertParm(String _strAlertParm)
	{
		strAlertParm = _strAlertParm;
	}

     public void execute() throws Exception
     {
    	 // Built from JiangETLMultiServer's static configuration rather than from this instance's
    	 // map. It supplies both the database connection and the tag rows used below.
    	 jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);

		 logger.debug("[JiangETLWhatsApp][" + strJobName + "][execute] Loading driver: " + mapConnection.get("driver-class"));
		 // A missing driver class throws here, before any connection is opened or any message is
		 // sent.
		 Class.forName ( mapConnection.get("driver-class") );
		 logger.debug("[JiangETLWhatsApp][" + strJobName + "][execute] Starting Connection...");
		 String strRecipient            = "";
		 String strAttachment           = "";
		 String strMessage              = "";
		 String strWhatsAppNumberGroupCreator = "";
		 String strFgAtv                = "";
		 
		 // The connection is used only for the definition query. try-with-resources closes it
		 // before any substitution or sending happens.
		 try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE))
		 {
            logger.debug("[JiangETLWhatsApp][" + strJobName + "][execute] Connection Successful.");
            
    	    connSQL.setAutoCommit(false);

    	    PreparedStatement pstmt = connSQL.prepareStatement(
			"SELECT A.WHATSAPP_ID, " +
			"	  A.WHATSAPP_NAME, " +
			"	  A.MESSAGE, " +
			"	  A.RECIPIENT, " +
			"	  A.ATTACHMENT, " +
			"	  A.WHATSAPP_NUMBER_GROUP_CREATOR, " +
			"	   B.CONNECTION_NAME, " +
			"	   B.CONNECTION_URL, " +
			"	   B.CONNECTION_USER, " +
			"	   B.CONNECTION_PASSWORD, " +
			"	   B.FG_ATV, " +
			"	   C.SHDESC CONNECTION_TYPE, " +

			"	   D.SHDESC WHATSAPP_TYPE " +
			"  FROM JETL_T_WHATSAPP A " +
			"   LEFT OUTER JOIN JETL_T_CONNECTION B " +			
			"	 ON A.CONNECTION_ID = B.CONNECTION_ID " +
			"   LEFT OUTER JOIN JETL_R_CONNECTION_TYPE C " +
			"	 ON B.CONNECTION_TYPE_ID = C.CONNECTION_TYPE_ID " +
			"   LEFT OUTER JOIN JETL_R_WHATSAPP_TYPE D " +
			"	 ON A.WHATSAPP_TYPE_ID = D.WHATSAPP_TYPE_ID " +
			" WHERE A.WHATSAPP_ID = ?" );
    	    pstmt.setString(1, strWhatsAppId);
    	    // The stmt field aliases the prepared statement, so stmt.close() below closes pstmt.
    	    stmt  = pstmt;
    	    	    	   
    	    ResultSet rs = pstmt.executeQuery();
			
			// When several rows match, the last row's values win. When none match, every local
			// stays "" and strFgAtv stays "". The job then goes on with an empty recipient and
			// empty type, sends nothing, and executeWhatsApp throws.
			while (rs.next())
			{
			    strMessage = rs.getString("MESSAGE") == null ? "" : rs.getString("MESSAGE");
			    strRecipient = rs.getString("RECIPIENT") == null ? "" : rs.getString("RECIPIENT");
			    strAttachment = rs.getString("ATTACHMENT") == null ? "" : rs.getString("ATTACHMENT");
			    //CONNECTION_URL may carry extra fields separated by ||JETL||: url, enterprise flag, proxy flag
			    strConnectionURL = rs.getString("CONNECTION_URL") == null ? "" : (rs.getString("CONNECTION_URL").split("\\|\\|JETL\\|\\|").length <= 1 ? rs.getString("CONNECTION_URL") : rs.getString("CONNECTION_URL").split("\\|\\|JETL\\|\\|")[0]);
			    strConnectionUser = rs.getString("CONNECTION_USER") == null ? "" : rs.getString("CONNECTION_USER");
			    strConnectionPassword = rs.getString("CONNECTION_PASSWORD") == null ? "" : rs.getString("CONNECTION_PASSWORD");
			    strWhatsAppType = rs.getString("WHATSAPP_TYPE") == null ? "" : rs.getString("WHATSAPP_TYPE");
			    strWhatsAppNumberGroupCreator = rs.getString("WHATSAPP_NUMBER_GROUP_CREATOR") == null ? "" : rs.getString("WHATSAPP_NUMBER_GROUP_CREATOR");
			    // The enterprise and proxy flags are the second and third segments, read only when
			    // WHATSAPP_NUMBER_GROUP_CREATOR is not null. For example, "url||JETL||Y||JETL||N"
			    // gives URL "url", enterprise "Y" and proxy "N". When the group creator is null,
			    // both flags stay "N" whatever the URL holds.
			    strFlgEnterprise = (rs.getString("WHATSAPP_NUMBER_GROUP_CREATOR") != null && rs.getString("CONNECTION_URL") != null && rs.getString("CONNECTION_URL").split("\\|\\|JETL\\|\\|").length > 1) ? rs.getString("CONNECTION_URL").split("\\|\\|JETL\\|\\|")[1] : "N";
			    strFlgUseProxy = (rs.getString("WHATSAPP_NUMBER_GROUP_CREATOR") != null && rs.getString("CONNECTION_URL") != null && rs.getString("CONNECTION_URL").split("\\|\\|JETL\\|\\|").length > 2) ? rs.getString("CONNECTION_URL").split("\\|\\|JETL\\|\\|")[2] : "N";
			    
			    // A null FG_ATV counts as active ("S"). This happens, for instance, when the LEFT
			    // JOIN finds no connection row.
			    strFgAtv = rs.getString("FG_ATV") == null ? "S" : rs.getString("FG_ATV");
			}
			rs.close();
			stmt.close();
		 }

		 // Runs after the loop on whatever password the last row supplied, or on the initial value
		 // when no row was read.
		 strConnectionPassword = launcherJETL.getEncryptDecrypt().decrypt(strConnectionPassword);
			
		 logger.debug("[JiangETLWhatsApp][" + strJobName + "][execute] - Message - " + strMessage);	 
		 logger.debug("[JiangETLWhatsApp][" + strJobName + "][execute] - Recipient - " + strRecipient);
		 logger.debug("[JiangETLWhatsApp][" + strJobName + "][execute] - Attachment - " + strAttachment);
		 logger.debug("[JiangETLWhatsApp][" + strJobName + "][execute] - Type - " + strWhatsAppType);
		 logger.debug("[JiangETLWhatsApp][" + strJobName + "][execute] - NumerAdminGroup - " + strWhatsAppNumberGroupCreator);
		 logger.debug("[JiangETLWhatsApp][" + strJobName + "][execute] - Connection - " + intConnectionId);
		 logger.debug("[JiangETLWhatsApp][" + strJobName + "][execute] - Flag Enterprise - " + strFlgEnterprise);
		 logger.debug("[JiangETLWhatsApp][" + strJobName + "][execute] - Use Proxy - " + strFlgUseProxy);
		 
	     // "Y" is mapped to "S". Only an exact "N" stops the job; any other value, including "",
	     // goes on.
	     if (strFgAtv.equals("Y"))
	     {
	    	 strFgAtv = strFgAtv.replace("Y", "S");
	     }
	     
	     if (strFgAtv.equals("N"))
	     {
	        logger.info("[JiangETLWhatsApp][" + strJobName + "][execute] - Command will not be executed because connection is disabled.");
	       
	        // Returns without the zero-send check at the end, so a disabled connection ends the
	        // job quietly instead of failing it.
	        return;
	     }
		
    	String strTag = "";
    	String strTagName = "";
    	String strTagAttribute = "";

		// Collects only the non-empty parameters, under keys PARM1 to PARM8 and PARM_ALERT.
		// getTagValueList receives this map when it resolves a tag.
		HashMap<String, String> mapParameters = new HashMap<String, String>();
		
		// Each block replaces every occurrence of its placeholder in all four texts. A null or
		// empty parameter leaves its placeholder as literal text. Blocks run in order, so a PARM1
		// value that contains "<<PARM2>>" is expanded by the next block.
		if (strParm1 != null && !strParm1.equals(""))
		{
			strMessage      = strMessage.replace("<<PARM1>>", strParm1);
			strAttachment   = strAttachment.replace("<<PARM1>>", strParm1);
			strRecipient    = strRecipient.replace("<<PARM1>>", strParm1);
			strWhatsAppNumberGroupCreator = strWhatsAppNumberGroupCreator.replace("<<PARM1>>", strParm1);
			mapParameters.put("PARM1", strParm1);
		}
		if (strParm2 != null && !strParm2.equals(""))
		{
			strMessage      = strMessage.replace("<<PARM2>>", strParm2);
			strAttachment   = strAttachment.replace("<<PARM2>>", strParm2);
			strRecipient    = strRecipient.replace("<<PARM2>>", strParm2);
			strWhatsAppNumberGroupCreator = strWhatsAppNumberGroupCreator.replace("<<PARM2>>", strParm2);
			mapParameters.put("PARM2", strParm2);
		}
		if (strParm3 != null && !strParm3.equals(""))
		{
			strMessage      = strMessage.replace("<<PARM3>>", strParm3);
			strAttachment   = strAttachment.replace("<<PARM3>>", strParm3);
			strRecipient    = strRecipient.replace("<<PARM3>>", strParm3);
			strWhatsAppNumberGroupCreator = strWhatsAppNumberGroupCreator.replace("<<PARM3>>", strParm3);
			mapParameters.put("PARM3", strParm3);
		}
		if (strParm4 != null && !strParm4.equals(""))
		{
			strMessage      = strMessage.replace("<<PARM4>>", strParm4);
			strAttachment   = strAttachment.replace("<<PARM4>>", strParm4);
			strRecipient    = strRecipient.replace("<<PARM4>>", strParm4);
			strWhatsAppNumberGroupCreator = strWhatsAppNumberGroupCreator.replace("<<PARM4>>", strParm4);
			mapParameters.put("PARM4", strParm4);
		}
		if (strParm5 != null && !strParm5.equals(""))
		{
			strMessage      = strMessage.replace("<<PARM5>>", strParm5);
			strAttachment   = strAttachment.replace("<<PARM5>>", strParm5);
			strRecipient    = strRecipient.replace("<<PARM5>>", strParm5);
			strWhatsAppNumberGroupCreator = strWhatsAppNumberGroupCreator.replace("<<PARM5>>", strParm5);
			mapParameters.put("PARM5", strParm5);
		}
		if (strParm6 != null && !strParm6.equals(""))
		{
			strMessage      = strMessage.replace("<<PARM6>>", strParm6);
			strAttachment   = strAttachment.replace("<<PARM6>>", strParm6);
			strRecipient    = strRecipient.replace("<<PARM6>>", strParm6);
			strWhatsAppNumberGroupCreator = strWhatsAppNumberGroupCreator.replace("<<PARM6>>", strParm6);
			mapParameters.put("PARM6", strParm6);
		}
		if (strParm7 != null && !strParm7.equals(""))
		{
			strMessage      = strMessage.replace("<<PARM7>>", strParm7);
			strAttachment   = strAttachment.replace("<<PARM7>>", strParm7);
			strRecipient    = strRecipient.replace("<<PARM7>>", strParm7);
			strWhatsAppNumberGroupCreator = strWhatsAppNumberGroupCreator.replace("<<PARM7>>", strParm7);
			mapParameters.put("PARM7", strParm7);
		}
		if (strParm8 != null && !strParm8.equals(""))
		{
			strMessage      = strMessage.replace("<<PARM8>>", strParm8);
			strAttachment   = strAttachment.replace("<<PARM8>>", strParm8);
			strRecipient    = strRecipient.replace("<<PARM8>>", strParm8);
			strWhatsAppNumberGroupCreator = strWhatsAppNumberGroupCreator.replace("<<PARM8>>", strParm8);
			mapParameters.put("PARM8", strParm8);
		}
		if (strAlertParm != null && !strAlertParm.equals(""))
		{
			strMessage       = strMessage.replace("<<PARM_ALERT>>", strAlertParm);
			strAttachment    = strAttachment.replace("<<PARM_ALERT>>", strAlertParm);
			strRecipient     = strRecipient.replace("<<PARM_ALERT>>", strAlertParm);
			strWhatsAppNumberGroupCreator =  strWhatsAppNumberGroupCreator.replace("<<PARM_ALERT>>", strAlertParm);
			mapParameters.put("PARM_ALERT", strAlertParm);
		}
		
    	// Applied unconditionally and after the parameters, so parameter values that contain
    	// <<JETL_HOME>> are expanded as well.
    	strMessage       = strMessage.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
    	strAttachment    = strAttachment.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
    	strRecipient     = strRecipient.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
    	strWhatsAppNumberGroupCreator =  strWhatsAppNumberGroupCreator.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);		
		
		// Snapshots the texts after the fixed substitutions. Each tag row then restarts from these
		// templates rather than from the previous row's filled text.
		String strMessageOrig = strMessage;
		String strRecipientOrig = strRecipient;
		String strAttachmentOrig = strAttachment;
		String strWhatsAppNumberGroupCreatorOrig = strWhatsAppNumberGroupCreator;
		
		//Inicio da Substituicao das TAGs
		
		if ((strMessage.indexOf("<<JETL:TAG:") > -1) 
		     || (strAttachment.indexOf("<<JETL:TAG:") > -1) 
		     || (strRecipient.indexOf("<<JETL:TAG:") > -1) 
		     || (strWhatsAppNumberGroupCreator.indexOf("<<JETL:TAG:") > -1)
		   )
		{
			// Only the first tag found is used to fetch rows, checking message, attachment,
			// recipient and group creator in that order. Every other tag is resolved from the same
			// rows. If no ">>" follows the prefix, indexOf returns -1 and substring throws.
			if (strMessage.indexOf("<<JETL:TAG:") > -1)
			{
				// The offset 11 is the length of "<<JETL:TAG:". The name runs up to the first ">>"
				// after it.
				strTag = strMessage.substring(strMessage.indexOf("<<JETL:TAG:") + 11, strMessage.indexOf(">>", strMessage.indexOf("<<JETL:TAG:") + 11));
			}
			else 
			if (strAttachment.indexOf("<<JETL:TAG:") > -1)
			{
				strTag = strAttachment.substring(strAttachment.indexOf("<<JETL:TAG:") + 11, strAttachment.indexOf(">>", strAttachment.indexOf("<<JETL:TAG:") + 11));				
			}
			else 
			if (strRecipient.indexOf("<<JETL:TAG:") > -1)
			{
				strTag = strRecipient.substring(strRecipient.indexOf("<<JETL:TAG:") + 11, strRecipient.indexOf(">>", strRecipient.indexOf("<<JETL:TAG:") + 11));				
			}
			else 
			if (strWhatsAppNumberGroupCreator.indexOf("<<JETL:TAG:") > -1)
			{
				strTag = strWhatsAppNumberGroupCreator.substring(strWhatsAppNumberGroupCreator.indexOf("<<JETL:TAG:") + 11, strWhatsAppNumberGroupCreator.indexOf(">>", strWhatsAppNumberGroupCreator.indexOf("<<JETL:TAG:") + 11));				
			}
			
			// For example, "<<JETL:TAG:SALES:TOTAL>>" gives strTag "SALES:TOTAL", name "SALES" and
			// attribute "TOTAL". A tag without a colon uses the whole text for both.
			if (strTag.indexOf(":") > -1)
			{
				strTagName      = strTag.substring(0, strTag.indexOf(":"));
				strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
			}				
			else
			{
				strTagName      = strTag;
				strTagAttribute = strTag;
			}
			
			// Each map in the list produces one pass that fills the templates and calls
			// executeWhatsApp once, so an N-element list sends N rounds. An empty list sends
			// nothing and leads to the zero-count exception at the end.
			ArrayList<HashMap<String, String>> arrTagValue = jUtils.getTagValueList(strTagName, mapParameters, mapConnection, logger);
			
			for (HashMap<String, String> item : arrTagValue) 
			{
				//Se nao encontrou a TAG, deve dar erro e sair do Job...
				if (item.containsKey("<<TAG_NAO_ENCONTRADA>>"))
				{
					// Marks a tag name that getTagValueList could not find. Throwing here ends the
					// whole job, even though rounds for earlier items may already have been sent.
					throw new Exception("A Tag " + item.get("<<TAG_NAO_ENCONTRADA>>") + " nao foi encontrada !!!");
				}
				
				//Se A TAG nao possuir registros, NAO envia o WhatsApp...
				if (item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>"))
				{
					logger.info("The Job will not run because the TAG doesn't return records.");
					throw new Exception("The Job will not run because the TAG doesn't return records.");
				}
				
				// Restores the templates so that the values substituted for the previous item do
				// not leak into this one.
				strMessage      = strMessageOrig;
				strRecipient    = strRecipientOrig;
				strAttachment   = strAttachmentOrig;
				strWhatsAppNumberGroupCreator = strWhatsAppNumberGroupCreatorOrig;
				
				boolean blnMessage      = false;
				
				// Each pass resolves one distinct tag string and replaces all of its occurrences
				// in the four texts. The loop ends once no "<<JETL:TAG:" prefix remains.
				while ((strMessage.indexOf("<<JETL:TAG:") > -1) 
				       || (strRecipient.indexOf("<<JETL:TAG:") > -1) 
				       || (strAttachment.indexOf("<<JETL:TAG:") > -1)
				       || (strWhatsAppNumberGroupCreator.indexOf("<<JETL:TAG:") > -1)
				      )
				{					
					if (strMessage.indexOf("<<JETL:TAG:") > -1)
					{
						strTag = strMessage.substring(strMessage.indexOf("<<JETL:TAG:") + 11, strMessage.indexOf(">>", strMessage.indexOf("<<JETL:TAG:") + 11));
						// Once set, this stays true for the remaining passes of this item, even
						// when later tags come from other fields.
						blnMessage = true;
					}
					else 
					if (strAttachment.indexOf("<<JETL:TAG:") > -1)
					{
						strTag = strAttachment.substring(strAttachment.indexOf("<<JETL:TAG:") + 11, strAttachment.indexOf(">>", strAttachment.indexOf("<<JETL:TAG:") + 11));				
					}
					else 
					if (strRecipient.indexOf("<<JETL:TAG:") > -1)
					{
						strTag = strRecipient.substring(strRecipient.indexOf("<<JETL:TAG:") + 11, strRecipient.indexOf(">>", strRecipient.indexOf("<<JETL:TAG:") + 11));				
					}
					else 
					if (strWhatsAppNumberGroupCreator.indexOf("<<JETL:TAG:") > -1)
					{
						strTag = strWhatsAppNumberGroupCreator.substring(strWhatsAppNumberGroupCreator.indexOf("<<JETL:TAG:") + 11, strWhatsAppNumberGroupCreator.indexOf(">>", strWhatsAppNumberGroupCreator.indexOf("<<JETL:TAG:") + 11));				
					}
					
					// The attribute parsed here is used only when the item's JETL:TAG:TYPE is set
					// and is none of the types checked below.
					if (strTag.indexOf(":") > -1)
					{
						strTagName      = strTag.substring(0, strTag.indexOf(":"));
						strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
					}				
					else
					{
						strTagName      = strTag;
						strTagAttribute = strTag;
					}
					
					// The item's type chooses the lookup key. With no type, the key is emptied.
					// VALOR_SIMPLES reads JETL:TAG:VALUE, and the three table types read
					// JETL:TAG:MESSAGE, ignoring the attribute written in the placeholder.
					if (item.get("JETL:TAG:TYPE") == null)
					{
						strTagAttribute = "";
					}
					else
					if (item.get("JETL:TAG:TYPE").equals("VALOR_SIMPLES"))
					{
						strTagAttribute = "JETL:TAG:VALUE";
					}
					else
					if (item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-HTML") || item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-TEXTO") || item.get("JETL:TAG:TYPE").equals("TABELA-COL-DIN-DATA"))
					{
						strTagAttribute = "JETL:TAG:MESSAGE";
					}
   
				     //If adicionado para identificar se a TAG retornou registros...
					if (!item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>"))
					{
						// Only passes where a message tag has been seen can set blnFoundRecordTag,
						// and only with a non-empty value.
						if (blnMessage)
						{
							if (item.get(strTagAttribute) != null && !item.get(strTagAttribute).equals(""))
							{
								blnFoundRecordTag = true;
							}
						}
					}
					
					// A missing value is substituted as an empty string. The placeholder is
					// removed either way, which lets the while loop move on to the next tag.
					strMessage      = strMessage.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
					strAttachment	= strAttachment.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
					strRecipient	= strRecipient.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
					strWhatsAppNumberGroupCreator = strWhatsAppNumberGroupCreator.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
				}		
				
				// One send round per tag item, using the same connection fields and flags each
				// time.
				executeWhatsApp(strMessage, strAttachment, strRecipient, strWhatsAppNumberGroupCreator, strFlgEnterprise, strFlgUseProxy);
			}
		}	
		else
		{
			// Without tags there is exactly one send round.
			executeWhatsApp(strMessage, strAttachment, strRecipient, strWhatsAppNumberGroupCreator, strFlgEnterprise, strFlgUseProxy);
		}
	
	logger.debug("[" + strJobName + "] Closed Connection.");

	// Reached after all rounds. The count stays 0, for example, when the tag list is empty, or
	// when every round's last recipient succeeded but the others did not.
	if (intWhatsAppCountSentSuccess == 0)
	{
		logger.error("[" + strJobName + "] Total WhatsApp Message(s) sent was 0.");
		throw new Exception("Total WhatsApp Message(s) sent was 0 !!!");
	}
   }
     
	/*Subrotinas*/
	
	public void executeWhatsApp(String _strMessage, 
			                    String _strAttachment, 
			                    String _strRecipient, 
			                    String _strWhatsAppNumberGroupCreator,
			                    String _flgEnterprise,
			                    String _flgUseProxy) throws Exception
	{
		// Sends one filled message to each recipient in _strRecipient. The enterprise flag comes
		// from the field and the proxy flag from the parameter; execute passes the fields for
		// both, so they agree. Each recipient that reports success adds to the shared counter.
		try
		{
		   // Recipients are separated by ";". For example, "a;b" gives two sends, a trailing ";"
		   // adds no extra entry, and "" gives one empty recipient.
		   String[] arrRecipient = _strRecipient.split(";");
		   
		   //Criar a instancia do WhatsAppUtils
		   WhatsAppUtils whatsAppUtils = new WhatsAppUtils(strConnectionURL,
					   										strConnectionUser,
					   										strConnectionPassword,
					   										JiangETLMultiServer.strHomeDir,
					   										logger,
					   										mapConnection,
					   										JiangETLMultiServer.strUserName,
					   										strFlgEnterprise.equals("Y"),
					   										_flgUseProxy.equals("Y"));
		   
		   for (int intWhatsAppCount = 0 ; intWhatsAppCount < arrRecipient.length ; intWhatsAppCount++)
		   {
			  logger.debug("[JiangETLWhatsApp][" + strJobName + "][execute] Sending WhatsApp to " + arrRecipient[intWhatsAppCount] + ".");
			  // Reset per recipient, so an unknown type leaves it false for that recipient.
			  blnSentWhatsApp = false;
			  
			  // Only "USER" and "GROUP" send anything. Any other type leaves the flag false, so
			  // the check after the loop throws.
			  if (strWhatsAppType.equals("USER"))
			  {
				  if (_strAttachment != null && !_strAttachment.equals(""))
				  {
					 // A non-empty attachment selects the media call; otherwise the text-only call
					 // is used.
					 blnSentWhatsApp = whatsAppUtils.sendMediaMessageUser(arrRecipient[intWhatsAppCount], _strMessage, _strAttachment);
				  }
				  else
				  {
					 blnSentWhatsApp = whatsAppUtils.sendTextMessageUser(arrRecipient[intWhatsAppCount], _strMessage);
				  }
			  }
		      //ENVIANDO PARA O GRUPO
			  else
			  if (strWhatsAppType.equals("GROUP"))
			  {
				  // The group media call receives the recipient and message only. The group text
				  // call also receives the group creator as its first argument.
				  if (_strAttachment != null && !_strAttachment.equals(""))
				  {
					 //Chama o sendMessage enviando somente o group
					 blnSentWhatsApp = whatsAppUtils.sendMediaMessageGroup(arrRecipient[intWhatsAppCount], _strMessage, _strAttachment);
				  }
				  else
				  {
					 blnSentWhatsApp = whatsAppUtils.sendTextMessageGroup(_strWhatsAppNumberGroupCreator, arrRecipient[intWhatsAppCount], _strMessage);
				  }
			  }									
				
			  // This counts every recipient whose send call returned true.
			  if (blnSentWhatsApp)
			  {
				  // Earlier successes remain counted even if a later recipient throws.
				  intWhatsAppCountSentSuccess++;
			  }
		   }
	    }
		catch (Exception e) 
		{
			// The first exception stops the loop, so the remaining recipients are skipped. The
			// flag is then forced to false so that the check below throws.
			logger.error("[" + strJobName + "] Error - " + e.toString());
			blnSentWhatsApp = false;
		}
		
		// blnSentWhatsApp is a field and is overwritten per recipient, so only the last send
		// result decides this check. After a caught exception it is false.
		if (!blnSentWhatsApp)
		{
			// The exception propagates out of execute, which also skips any remaining tag rows and
			// the zero-count check.
			throw new Exception("Error on sending message");//Se ocorreu algum erro no envio, deve ser sinalizado e nao deve fingir que rodou 100%
		}
	}
}
