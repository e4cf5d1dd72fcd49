/*
 * Sends SMS messages for an ETL job step. It reads the SMS URL from JETL_U_CONFIG and the message
 * template, recipient list and type for one SMS id, fills in placeholders from the block
 * parameters, the alert parameter and the home directory, then expands JETL tags into one message
 * per tag row. The constructor and setAlertParm only store values, and execute does all the work,
 * calling executeSMS for each finished message. executeSMS splits recipients on semicolons and
 * adds to a success counter that execute checks at the end, throwing when nothing was sent.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class JiangETLSMS {
    
    String strFilePath;
    String strFileName;
    
    String strEncoding = "8859_1";

    String strDSQuery;

    String strSMSId;
    String strURLSMS;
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
    
    /**
     * Zero means no connection id; any other value makes execute fetch a connection map into
     * mapConnectionTmp.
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
     * Counts sends that returned without an exception, across every executeSMS call on this
     * instance; execute throws if it is still 0 at the end.
     */
    int intSMSCountSendSuccess = 0;
    
    boolean blnSentSMS;
    
    /**
     * Set in execute when a tag placed in the message resolves to a non-empty value.
     */
    boolean blnFoundRecordTag = false;
    
    JiangUtils jUtils;
    
    
    /**
     * Stores the SMS id, connection settings and the eight block parameters; execute substitutes
     * those parameters as PARM1 to PARM8 and skips any that are null or empty.
     */
    public JiangETLSMS(String _strSMSId, HashMap<String,String> _mapConnection, int _intConnectionId, String strJobName, String strBlockParTable1,
                       String strBlockParTable2, String strBlockParTable3, String strBlockParTable4, String strBlockParTable5,
                       String strBlockParTable6, String strBlockParTable7, String strBlockParTable8,
                       Logger _logger) {
        
        // Set the parms in vars.
        strSMSId = _strSMSId;

        mapConnection = _mapConnection;
        intConnectionId = _intConnectionId;

        this.strJobName = strJobName;

        strParm1  = strBlockParTable1;
        strParm2  = strBlockParTable2;
        strParm3  = strBlockParTable3;
        strParm4  = strBlockParTable4;
        strParm5  = strBlockParTable5;
        strParm6  = strBlockParTable6;
        strParm7  = strBlockParTable7;
        strParm8  = strBlockParTable8;
        
        this.logger = _logger;
    }


    /**
     * Value for the <<PARM_ALERT>> placeholder; it only takes effect if set before execute runs.
     */
    public void setAlertParm(String _strAlertParm){
    
        strAlertParm = _strAlertParm;
    }

    /**
     * Loads the template and URL, substitutes parameters and tags, and sends. It throws on
     * database errors, on an unknown tag, or when no SMS was sent. It sets logger to null on both
     * normal exits, so an instance can run execute only once.
     */
    public void execute() throws Exception{        
        
        // executeSMS also uses jUtils, so a call to executeSMS before execute reaches no sender
        // and only logs an error.
        jUtils =  new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
        
        // If there is connection_id get connection from there.
        if (intConnectionId !=0) mapConnectionTmp = jUtils.getConnectionMap(intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
            
        logger.debug("[JiangETLSMS][" + strJobName + "][execute] Loading driver: " + mapConnection.get("driver-class"));
        // Registers the JDBC driver named in the map; a missing class throws out of execute before
        // any query runs.
        Class.forName(mapConnection.get("driver-class"));
        
        logger.debug("[JiangETLSMS][" + strJobName + "][execute] Starting Connection...");

        String strRecipient         = ""; 
        String strSMSType           = ""; 
        String strMessage           = "";
        HashMap<String,String> mapParameters = null;
        ArrayList<HashMap<String,String>> arrTagValue = new ArrayList<HashMap<String,String>>();
        
        // Getting the values needed to send the SMS.
        try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
            
            logger.debug("[JiangETLSMS][" + strJobName + "][execute] Connection Successful.");

            // Only SELECTs run on this connection, so no commit follows.
            connSQL.setAutoCommit(false);
    
            // Get URL_SMS
            
            stmt = connSQL.createStatement();
            // If no URL_SMS row exists, strURLSMS stays null and is passed to the sender as is;
            // with several rows the first one wins.
            ResultSet rs = stmt.executeQuery("SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'URL_SMS'");

            if(rs.next()) { 
                strURLSMS = rs.getString("VALUE");
                logger.debug("[JiangETLSMS][" + strJobName + "][execute] URL_SMS - " + strURLSMS);
            }

            rs.close(); stmt.close();

            PreparedStatement pstmt = connSQL.prepareStatement("SELECT A.SMS_ID, A.SMS_NAME, A.MESSAGE, A.RECIPIENT, B.SHDESC SMS_TYPE FROM JETL_T_SMS A, JETL_R_SMS_TYPE B WHERE A.SMS_TYPE_ID = B.SMS_TYPE_ID AND A.SMS_ID = ?");
            pstmt.setString(1, strSMSId);
            // Pointing stmt at the prepared statement makes the later stmt.close() close it.
            stmt = pstmt;
            rs = pstmt.executeQuery();

            // With several rows for the id the last row wins; with none, message and recipient
            // stay empty.
            while(rs.next())
            {  
                strMessage   = rs.getString("MESSAGE");
                strRecipient = rs.getString("RECIPIENT");
                strSMSType   = rs.getString("SMS_TYPE");
            }

            rs.close(); stmt.close();

        } catch (Exception e) {
            
            // The try-with-resources has already closed the connection when this rethrow runs.
            throw e;
        }
        
        logger.debug("[JiangETLSMS][" + strJobName + "][execute] - Message - " + strMessage);
        logger.debug("[JiangETLSMS][" + strJobName + "][execute] - Recipient - " + strRecipient);
        logger.debug("[JiangETLSMS][" + strJobName + "][execute] - SMS Type - " + strSMSType);
        
        // Handed to getTagValueList so tag queries see the same parameters that were substituted.
        mapParameters = new HashMap<String,String>();
        
        // Replacing Parameters for values.
        if (strParm1 != null && !strParm1.equals("")) {
            // Each non-empty parameter replaces every occurrence of its placeholder in both the
            // message and the recipient, so strParm1 "42" turns "Load <<PARM1>> ok" into "Load 42
            // ok". Null or empty parameters leave their placeholders in the text.
            strMessage = strMessage.replace("<<PARM1>>", strParm1);
            strRecipient = strRecipient.replace("<<PARM1>>", strParm1);
            mapParameters.put("PARM1",strParm1);
        }
        if (strParm2 != null && !strParm2.equals("")) {
            strMessage = strMessage.replace("<<PARM2>>", strParm2);
            strRecipient = strRecipient.replace("<<PARM2>>", strParm2);
            mapParameters.put("PARM2",strParm2);
        }
        if (strParm3 != null && !strParm3.equals("")) {
            strMessage = strMessage.replace("<<PARM3>>", strParm3);
            strRecipient = strRecipient.replace("<<PARM3>>", strParm3);
            mapParameters.put("PARM3",strParm3);
        }
        if (strParm4 != null && !strParm4.equals("")) {
            strMessage = strMessage.replace("<<PARM4>>", strParm4);
            strRecipient = strRecipient.replace("<<PARM4>>", strParm4);
            mapParameters.put("PARM4",strParm4);
        }
        if (strParm5 != null && !strParm5.equals("")) {
            strMessage = strMessage.replace("<<PARM5>>", strParm5);
            strRecipient = strRecipient.replace("<<PARM5>>", strParm5);
            mapParameters.put("PARM5",strParm5);
        }
        if (strParm6 != null && !strParm6.equals("")) {
            strMessage = strMessage.replace("<<PARM6>>", strParm6);
            strRecipient = strRecipient.replace("<<PARM6>>", strParm6);
            mapParameters.put("PARM6",strParm6);
        }
        if (strParm7 != null && !strParm7.equals("")) {
            strMessage = strMessage.replace("<<PARM7>>", strParm7);
            strRecipient = strRecipient.replace("<<PARM7>>", strParm7);
            mapParameters.put("PARM7",strParm7);
        }
        if (strParm8 != null && !strParm8.equals("")) {
            strMessage = strMessage.replace("<<PARM8>>", strParm8);
            strRecipient = strRecipient.replace("<<PARM8>>", strParm8);
            mapParameters.put("PARM8",strParm8);
        }
        // Same substitution for the alert value given through setAlertParm.
        if (strAlertParm != null && !strAlertParm.equals("")) {
            strMessage = strMessage.replace("<<PARM_ALERT>>", strAlertParm);
            strRecipient = strRecipient.replace("<<PARM_ALERT>>", strAlertParm);
            mapParameters.put("PARM_ALERT",strAlertParm);
        }
        
        // The home directory is substituted every time, with no emptiness check.
        strMessage = strMessage.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
        strRecipient = strRecipient.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
        
        String strTag = "";
        String strTagName = "";
        String strTagAttribute = "";
        
        // Kept so that each tag row starts again from the same substituted template.
        String strMessageOrig = strMessage;
        String strRecipientOrig = strRecipient;
 
        // Only the first tag found chooses which tag list is queried; every tag in the text is
        // then filled from the same row.
        if (strMessage.indexOf("<<JETL:TAG:") > -1 || strRecipient.indexOf("<<JETL:TAG:") > -1){
            
            if (strMessage.indexOf("<<JETL:TAG:") > -1){
                
                // The tag text runs from just after the 11-character "<<JETL:TAG:" marker to the
                // first ">>" after it, so "<<JETL:TAG:SALES:TOTAL>>" gives strTag
                // "SALES:TOTAL", which is split below into name "SALES" and attribute "TOTAL".
                strTag = strMessage.substring(strMessage.indexOf("<<JETL:TAG:")+11, strMessage.indexOf(">>", strMessage.indexOf("<<JETL:TAG:") + 11));
            } else if (strRecipient.indexOf("<<JETL:TAG:") > -1){
                
                // The recipient is searched only when the message holds no tag.
                strTag = strRecipient.substring(strRecipient.indexOf("<<JETL:TAG:")+11, strRecipient.indexOf(">>", strRecipient.indexOf("<<JETL:TAG:") + 11));
            }
            
            // If this tag has attibutes, get them.
            if (strTag.indexOf(":") > -1) {
                strTagName = strTag.substring(0,strTag.indexOf(":"));
                strTagAttribute = strTag.substring(strTag.indexOf(":")+1,strTag.length());
            } else {
                strTagName = strTag;
                strTagAttribute = strTag;
            }
            
            // Get the values of this tag
            arrTagValue = jUtils.getTagValueList(strTagName, mapParameters, mapConnection, logger);

            // Process each tag value.
            for (HashMap<String,String> item : arrTagValue) {
                
                // These marker keys in a row signal an unknown tag, which aborts execute, or a tag
                // with no records, which stops processing.
                if (item.containsKey("<<TAG_NAO_ENCONTRADA>>")) {
                    
                    throw new Exception("A Tag "+item.get("<<TAG_NAO_ENCONTRADA>>")+" nao foi encontrada !!!");
                } else if (item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) {
                    
                    logger.info("The Job will not run because the TAG doesn't return records.");
                    // Rows after this one are skipped; if nothing was sent earlier, the zero-count
                    // check at the end throws.
                    break;
                } else {
                    
                    // Restores the template so this row's values do not mix with the previous
                    // row's.
                    strMessage = strMessageOrig;
                    strRecipient = strRecipientOrig;
                    boolean blnMessage = false;

                    // Each pass resolves one distinct tag text, message first, and repeats until
                    // neither string holds a tag. Replace swaps every copy of that exact text in
                    // one pass.
                    do {                  

                        if (strMessage.indexOf("<<JETL:TAG:") > -1) {
                            
                            strTag = strMessage.substring(strMessage.indexOf("<<JETL:TAG:")+11, strMessage.indexOf(">>", strMessage.indexOf("<<JETL:TAG:") + 11));
                            blnMessage = true;
                        } else if (strRecipient.indexOf("<<JETL:TAG:") > -1) {
                            
                            strTag = strRecipient.substring(strRecipient.indexOf("<<JETL:TAG:")+11, strRecipient.indexOf(">>", strRecipient.indexOf("<<JETL:TAG:") + 11));
                        }

                        // If this tag has attibutes, get them.
                        if (strTag.indexOf(":") > -1) {
                            strTagName = strTag.substring(0,strTag.indexOf(":"));
                            strTagAttribute = strTag.substring(strTag.indexOf(":")+1,strTag.length());
                        } else {
                            strTagName = strTag;
                            strTagAttribute = strTag;
                        }

                        // Which key is read from the row depends on its type, not on the tag text.
                        // No type reads key "". VALOR_SIMPLES reads JETL:TAG:VALUE, so
                        // "SALES:TOTAL" ignores "TOTAL". The three table types read
                        // JETL:TAG:MESSAGE. Any other type keeps the attribute parsed from the
                        // tag.
                        if (item.get("JETL:TAG:TYPE") == null) {

                            strTagAttribute = "";
                        } else {
                            
                            if (item.get("JETL:TAG:TYPE").equals("VALOR_SIMPLES")){

                                strTagAttribute = "JETL:TAG:VALUE";
                            } else if (item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-HTML") || 
                                       item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-TEXTO") ||
                                       item.get("JETL:TAG:TYPE").equals("TABELA-COL-DIN-DATA")){

                                strTagAttribute = "JETL:TAG:MESSAGE";
                            }
                        }
                        
                        // Always true here, because rows carrying this marker already left the
                        // loop above.
                        if (!item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")){
                            
                            if (blnMessage){
                                
                                if (item.get(strTagAttribute) != null && !item.get(strTagAttribute).equals("")){

                                    blnFoundRecordTag = true;
                                }
                            }
                        }
                        
                        // A missing value becomes an empty string, so the placeholder is still
                        // removed and the loop moves forward.
                        strMessage = strMessage.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
                        strRecipient = strRecipient.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));

                    } while (strMessage.indexOf("<<JETL:TAG:") > -1 || strRecipient.indexOf("<<JETL:TAG:") > -1);
                    
                    // After finish replace tag value on message and recipient, send the SMS.
                    executeSMS(strMessage, strRecipient);
                }
            }                                               
        } else {
            
            // If there is no tag, send the SMS.
            executeSMS(strMessage, strRecipient);
        }

        // The database connection was closed when the try block ended.
        logger.debug("["+strJobName+"] Closed Connection.");
        
        // Also reached when the template had no tag, when every send failed, or when the first tag
        // row had no records.
        if (intSMSCountSendSuccess == 0){
            
            logger.error("["+strJobName+"] Total SMS(s) sent was 0.");
            logger = null;
            Exception ex = new Exception("O total de SMS(s) enviado(s) foi 0 !!!");
            throw ex;
        }
        logger = null;
    }
    
    /**
     * Sends one message per recipient with a "JETL - " prefix. Errors are logged and never thrown,
     * so the caller learns of failures only through intSMSCountSendSuccess.
     */
    public void executeSMS(String _strMessage, String _strRecipient) {
        
        try {
            
            // Java's split drops trailing empty entries, so "a;b;" gives two recipients, while
            // "a;;b" gives three with an empty one in the middle.
            String[] arrRecipient = _strRecipient.split(";");

            // Each send has its own try, so one failed send does not skip the remaining
            // recipients in this call.
            for (int intSMSCount=0; intSMSCount < arrRecipient.length; intSMSCount++){    
                
                try {
                    logger.debug("[JiangETLSMS][" + strJobName + "][execute] Sending SMS to " + arrRecipient[intSMSCount] + ".");
                    // Send the SMS through JiangUtils.
                    jUtils.enviaSMS("JETL - " + _strMessage, arrRecipient[intSMSCount], strURLSMS);
                    // Only reached when the sender returns normally.
                    intSMSCountSendSuccess++;
                    blnSentSMS = true;
                } catch (Exception e) {
                    
                    logger.error("["+strJobName+"] Error - " + e.toString());
                }
            }
        } catch (Exception e) {    
            
            // Catches failures outside the per-recipient loop, such as a null recipient string
            // failing at split.
            logger.error("["+strJobName+"] Error - " + e.toString());
        }
    }
}
