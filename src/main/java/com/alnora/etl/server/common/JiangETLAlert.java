/*
 * Checks whether an alert's dependency jobs have finished recently and runs the alert's success or
 * fail command. execute reads the alert row and its dependent job ids from the metadata tables. It
 * substitutes the parameters into the alert type text, expands JETL tag placeholders once per tag
 * row, and calls executeAlert for each expansion, or once when there are no tags. executeAlert
 * looks for a recent STATUS = 3 log row for every dependency; if any is missing it may send the
 * fail command and then throws, otherwise it sends the success command. lstAlertDependency is
 * filled by execute and read by executeAlert, so execute must run first, and execute does not
 * clear it between calls.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

public class JiangETLAlert {
	
	String		strFilePath, strFileName;
	String 		strAlertId, strJobName;
	/**
	 * These defaults are replaced by the constructor arguments, which may be null; execute treats
	 * null and empty the same and skips that parameter.
	 */
	String		strParm1 = "";
	String		strParm2 = "";
	String		strParm3 = "";
	String		strParm4 = "";
	String		strParm5 = "";
	String		strParm6 = "";
	String		strParm7 = "";
	String		strParm8 = "";
	/**
	 * Parsed as dd/MM/yyyy in executeAlert; a value in another format is only logged at debug
	 * level and does not stop the alert.
	 */
	String		strDataReferencia = "";
	
	int			intConnectionId = 0;
	
	HashMap<String, String> 	mapConnectionTmp;
	HashMap<String, String> 	mapConnection;
	
	Connection      connSQLTmp;
	Statement      	stmt, stmt2;
	SimpleDateFormat dateFormat;
	long startTime, endTime, elapsed;
	Writer          out;
	Logger 		    logger;
	
	int intWhatsAppCountSentSuccess = 0;
	boolean blnSentWhatsApp;
	/**
	 * Set to true in execute once a tag placeholder resolves to a non-empty value; execute does
	 * not reset it, so it stays true for later calls on the same instance.
	 */
	boolean blnFoundRecordTag = false;
	JiangUtils 	jUtils;
	int intCommandFail = 0;
	int intAlertConnectionId = 0;
	int intAlertResendFailAmount = 0;
	/**
	 * Compared with intAlertResendFailAmount: the fail command is sent only while this value is
	 * not greater than RESEND_FAIL_AMOUNT.
	 */
	int qtdRetriesExec;
	
	/**
	 * intLastMinutes of 0 means a 9999-minute window plus the FG_ATV = 'S' filter in executeAlert;
	 * any other value is the window in minutes with no FG_ATV filter.
	 */
	int intCommandSuccess = 0, intLastMinutes = 0;
	
	/**
	 * strAlertType starts as the alert type's SHDESC and is rewritten in place by parameter and
	 * tag substitution before being matched against WHATSAPP, MSTEAMS, SMS and MAIL.
	 */
	String strAlertType = "", strFgAtv = "";
	
	/**
	 * Maps job name to job id in query order; two dependencies whose jobs share a name collapse
	 * into one entry holding the later id.
	 */
	LinkedHashMap<String, Integer> lstAlertDependency = new LinkedHashMap<String, Integer>();

	/**
	 * Only stores the arguments; no connection is opened until execute.
	 */
	public JiangETLAlert(String strAlertId, HashMap<String, String> mapConnection, int intConnectionId, String strJobName, String strParm1, String strParm2, 
			String strParm3, String strParm4, String strParm5, String strParm6, String strParm7, String strParm8, 
			Logger logger, String strDataReferencia, int qtdRetriesExec) 
	{
		this.strAlertId = strAlertId;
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
		this.strDataReferencia = strDataReferencia;
		this.qtdRetriesExec = qtdRetriesExec;
	}
	
	public void execute()  throws Exception 
	{
		try {
			// Built from the server's static settings; executeAlert reuses it, which is another
			// reason execute must be called first.
			jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
			
			logger.debug("[JiangETLAlert][" + strJobName + "][execute] Loading driver: " + mapConnection.get("driver-class"));
			// Loads the JDBC driver class named in the connection map before any connection is
			// requested.
			Class.forName(mapConnection.get("driver-class"));
  
            logger.debug("[JiangETLAlert][" + strJobName + "][execute] Starting Connection...");
            
            // Reset before the lookup so that an unknown ALERT_ID leaves empty values. strFgAtv
            // then is "" rather than "N", so the run continues, finds no dependencies, takes the
            // success path, and sends nothing because "" matches no alert type.
            intAlertConnectionId = 0;
            intCommandSuccess = 0;
            intCommandFail = 0;
            intAlertResendFailAmount = 0;
            strAlertType = "";
            strFgAtv = "";
            
            // The alert metadata is read through connection id 0, while job names are looked up
            // through the alert's own CONNECTION_ID further down.
            try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE); )
            { 
                logger.debug("[JiangETLAlert][" + strJobName + "][execute] Connection Successful.");
                //set auto-commit false
                connSQL.setAutoCommit(false);
                PreparedStatement pstmtAlert = connSQL.prepareStatement( "SELECT A.ALERT_ID, A.ALERT_NAME, B.SHDESC ALERT_TYPE, A.FG_ATV, A.CONNECTION_ID, A.COMMAND_SUCCESS, A.COMMAND_FAIL, A.RESEND_FAIL_AMOUNT, A.LAST_MINUTES FROM JETL_T_ALERT A " + 
                		 											"LEFT OUTER JOIN JETL_R_ALERT_TYPE B ON A.ALERT_TYPE_ID = B.ALERT_TYPE_ID " + 
                																					"WHERE A.ALERT_ID = ?");
                pstmtAlert.setString(1, strAlertId);
                stmt = pstmtAlert;
                
                ResultSet rs = pstmtAlert.executeQuery();
                
                // If more than one row matches, the last row's values are kept; a null FG_ATV
                // counts as "S".
                while (rs.next()) 
                {
                	strAlertType = rs.getString("ALERT_TYPE") == null ? "" : rs.getString("ALERT_TYPE");
                	strFgAtv = rs.getString("FG_ATV") == null ? "S" : rs.getString("FG_ATV");
                	intAlertConnectionId = rs.getInt("CONNECTION_ID");
                	intCommandSuccess = rs.getInt("COMMAND_SUCCESS");
                	intCommandFail = rs.getInt("COMMAND_FAIL");
                	intAlertResendFailAmount = rs.getInt("RESEND_FAIL_AMOUNT");
                	intLastMinutes = rs.getInt("LAST_MINUTES");
                }
                
                rs.close();
                stmt.close();
                
                // Dependency rows stay open in rs while the nested connection below resolves each
                // job id to its name.
                pstmtAlert = connSQL.prepareStatement( "SELECT A.ALERT_ID, A.JOB_ID_DEPENDENCY  FROM JETL_L_ALERT_DEPENDENCY A " + 
                							"WHERE A.ALERT_ID = ?");
                pstmtAlert.setString(1, strAlertId);
                stmt = pstmtAlert;
                
                rs = pstmtAlert.executeQuery();
                
                // Try-with-resources closes this second connection after the name lookups, but rs
                // from the outer connection is closed only afterwards.
                try (Connection connSQLTmp = jUtils.getConnection(intAlertConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE); )
                {
                	PreparedStatement pstmtTmp = connSQLTmp.prepareStatement( "SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB WHERE JOB_ID = ?");
                	
                	while (rs.next()) 
                	{
                		pstmtTmp.setInt(1, rs.getInt("JOB_ID_DEPENDENCY"));             		
                		ResultSet rsConexaoTmp = pstmtTmp.executeQuery();
                		if (rsConexaoTmp.next()) 
                		{
                			// The job name becomes the key when the job is found; otherwise the id
                			// text is used, so an unknown job still appears by id in alert
                			// messages.
                			lstAlertDependency.put( rsConexaoTmp.getString("JOB_NAME"), rs.getInt("JOB_ID_DEPENDENCY") );
                		} else {
                			lstAlertDependency.put( rs.getString("JOB_ID_DEPENDENCY"), rs.getInt("JOB_ID_DEPENDENCY") );
                		}
                		
                		rsConexaoTmp.close();
                		rsConexaoTmp = null;
                	}
                	
                	pstmtTmp.close();
                	pstmtTmp = null;              
                }
                
                rs.close();
                stmt.close();
                
            }
            
    		logger.debug("[JiangETLAlert][" + strJobName + "][execute] - AlertType - " + strAlertType );
    		logger.debug("[JiangETLAlert][" + strJobName + "][execute] - AlertConnection - " + intAlertConnectionId );
    		logger.debug("[JiangETLAlert][" + strJobName + "][execute] - CommandSuccess - " + intCommandSuccess );
    		logger.debug("[JiangETLAlert][" + strJobName + "][execute] - CommandFail - " + intCommandFail );
           
            for( String strJobNameTmp : lstAlertDependency.keySet() )
            {
        		logger.debug("[JiangETLAlert][" + strJobName + "][execute] - Job to Check - " + strJobNameTmp );
            }
            
      		// Only an exact "N" disables the alert; "Y" is normalised to "S", and any other value,
      		// including "", lets it run.
      		if (strFgAtv.equals("Y")) strFgAtv = strFgAtv.replace("Y", "S");
    		if (strFgAtv.equals("N")) 
    		{
    			logger.info("[JiangETLAlert][" + strJobName + "][execute] - Command will not be executed because is disabled.");
    			return ;
    		}
    		
            // Each non-empty parameter replaces its <<PARMn>> placeholder and is also passed to
            // the tag lookup below. For example, PARM2 = "ORDERS" turns "<<PARM2>>" into "ORDERS".
            HashMap<String,String> mapParameters = new HashMap<String,String>();
      		if (strParm1 != null && !strParm1.equals("") ) { 
      			strAlertType =strAlertType.replace("<<PARM1>>", strParm1);
      			mapParameters.put("PARM1", strParm1); }
      		if (strParm2 != null && !strParm2.equals("") ) { 
      			strAlertType =strAlertType.replace("<<PARM2>>", strParm2); 
      			mapParameters.put("PARM2", strParm2); }
      		if (strParm3 != null && !strParm3.equals("") ) {
      			strAlertType =strAlertType.replace("<<PARM3>>", strParm3); 
      			mapParameters.put("PARM3", strParm3); }
      		if (strParm4 != null && !strParm4.equals("") ) {
      			strAlertType =strAlertType.replace("<<PARM4>>", strParm4); 
      			mapParameters.put("PARM4", strParm4); }
      		if (strParm5 != null && !strParm5.equals("") ) {
      			strAlertType =strAlertType.replace("<<PARM5>>", strParm5); 
      			mapParameters.put("PARM5", strParm5); }
      		if (strParm6 != null && !strParm6.equals("") ) {
      			strAlertType =strAlertType.replace("<<PARM6>>", strParm6); 
      			mapParameters.put("PARM6", strParm6); }
      		if (strParm7 != null && !strParm7.equals("") ) {
      			strAlertType =strAlertType.replace("<<PARM7>>", strParm7); 
      			mapParameters.put("PARM7", strParm7); }
      		if (strParm8 != null && !strParm8.equals("") ) {
      			strAlertType =strAlertType.replace("<<PARM8>>", strParm8); 
      			mapParameters.put("PARM8", strParm8); }

      		strAlertType =strAlertType.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
      		
            String strTag = ""; 
            String strTagName = "";
            String strTagAttribute = "";
        	
        	// Keeps the text after parameter substitution so that each tag row below starts again
        	// from the unexpanded placeholders.
        	String strMessageOrig = strAlertType;
        	
            // Only the first tag in the text decides which rows getTagValueList returns; later
            // tags are filled from those same rows.
            if (strAlertType.indexOf("<<JETL:TAG:") > -1) {
            	if (strAlertType.indexOf("<<JETL:TAG:") > -1) {
            		// Skips the 11 characters of "<<JETL:TAG:" and ends at the first ">>" after the
            		// tag start.
            		strTag = strAlertType.substring(strAlertType.indexOf( "<<JETL:TAG:" ) + 11, 
      											  strAlertType.indexOf( ">>", strAlertType.indexOf( "<<JETL:TAG:" ) + 11 ) );
                }
                
                // A tag is split at its first colon, for example "ORDERS:TOTAL" gives name ORDERS
                // and attribute TOTAL; without a colon both parts are the whole tag.
                if (strTag.indexOf(":") > -1) {
                	strTagName =strTag.substring(0, strTag.indexOf(":"));
                	strTagAttribute =strTag.substring( strTag.indexOf(":") + 1, strTag.length() );
                } else {
                	strTagName =strTag;
                	strTagAttribute =strTag;
                }
                
                ArrayList<HashMap<String,String>> arrTagValue = jUtils.getTagValueList( strTagName, mapParameters, mapConnection, logger );
                
                for( HashMap<String,String> item : arrTagValue )
                {
	        		// Either marker key in any row aborts the whole execute with an exception
	        		// before any alert for that row is run.
	        		if (item.containsKey("<<TAG_NAO_ENCONTRADA>>")) throw new Exception("A Tag " + item.get("<<TAG_NAO_ENCONTRADA>>") + " nao foi encontrada !!!");
	        		if (item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) 
	        		{
	        			logger.info("The Job will not run because the TAG doesn't return records.");
	        			Exception ex= new Exception("The Job will not run because the TAG doesn't return records.");
	        			throw ex;
	        		}
	        		
	        		// Restarts from the stored text so that a previous row's values do not leak
	        		// into this row's expansion.
	        		strAlertType = strMessageOrig;
	        		
                	boolean blnMessage = false;
                    // Each pass replaces every copy of the current placeholder, so the loop ends
                    // once no "<<JETL:TAG:" text remains.
                    while( strAlertType.indexOf("<<JETL:TAG:") > -1 )
                	{
                		if (strAlertType.indexOf("<<JETL:TAG:") > -1) {
                			strTag = strAlertType.substring( strAlertType.indexOf( "<<JETL:TAG:" ) + 11, 
                					  strAlertType.indexOf( ">>", strAlertType.indexOf( "<<JETL:TAG:" ) + 11 ) );
                			blnMessage = true;
                        }
                        
                        if (strTag.indexOf(":") > -1) {
                        	strTagName =strTag.substring(0, strTag.indexOf(":"));
                        	strTagAttribute =strTag.substring( strTag.indexOf(":") + 1, strTag.length() );
                        } else {
                        	strTagName =strTag;
                        	strTagAttribute =strTag;
                        }
                        
                        // The row's JETL:TAG:TYPE overrides the attribute taken from the tag. A
                        // null type reads key "", VALOR_SIMPLES reads JETL:TAG:VALUE, the three
                        // table types read JETL:TAG:MESSAGE, and any other type keeps the parsed
                        // attribute.
                        if (item.get("JETL:TAG:TYPE") == null) {
                        	strTagAttribute = "";
                        } else if (item.get("JETL:TAG:TYPE").equals("VALOR_SIMPLES")) {
                        	strTagAttribute = "JETL:TAG:VALUE";
                        } else if (item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-HTML") || 
                    			   item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-TEXTO") || 
                    			   item.get("JETL:TAG:TYPE").equals("TABELA-COL-DIN-DATA")) {
                        	strTagAttribute = "JETL:TAG:MESSAGE";
                        }
                        
                        if (!item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) 
	        			{
                        	if ( blnMessage && item.get(strTagAttribute) != null && !item.get(strTagAttribute).equals("") ) blnFoundRecordTag = true;
	        			}
                        
                        // A missing value becomes "", so the placeholder is still removed and the
                        // loop keeps making progress.
                        strAlertType = strAlertType.replace("<<JETL:TAG:" + strTag + ">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute) );
                	}
                    
                    // Runs once per tag row, so three rows mean three executeAlert calls; an
                    // exception from one call stops the remaining rows.
                    executeAlert(strAlertType);
                }
            } else {
        		executeAlert(strAlertType);
            }
            
            logger.debug("[" + strJobName + "] Closed Connection." );
		} finally {}
	}
	
	/**
	 * Matches the strAlertType field, which at both call sites holds the same text as the
	 * argument.
	 */
	public void executeAlert(String executeAlert)  throws Exception {
		
		try {
			try (Connection connSQLTmp = jUtils.getConnection(intAlertConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE); )
			{
				Calendar cal = Calendar.getInstance();
		  		try {
		  			cal.setTimeInMillis( new SimpleDateFormat("dd/MM/yyyy").parse(strDataReferencia).getTime() );
		  		} catch (ParseException ex) {
		  			logger.debug("[" + strJobName + "][getDateParm] Error - " + ex.toString());
		  		}
		  		
		  		// The REFERENCE_DATE condition sits inside an SQL comment, so the statement binds
		  		// only two parameters: the minute window and the job id. DATE_ADD and NOW follow
		  		// MySQL syntax.
		  		String strSQL = "SELECT "
		  						+ "\r\n\t\t\tB.PSEQ "
		  						+ "\r\n\t\tFROM JETL_T_JOB A "
		  						+ "\r\n\t\tINNER JOIN JETL_E_JOB_LOG B ON A.JOB_ID = B.JOB_ID " + (intLastMinutes == 0 ? " AND B.FG_ATV = 'S'" : "") + " "
		  						+ "\r\n"
		  						+ "\t\tAND B.STATUS = 3 "
		  						+ "/*AND REFERENCE_DATE = ?*/ "
		  						+ "AND B.MODIFIED_DATE >= DATE_ADD(NOW(), INTERVAL -? MINUTE) \t "
		  						+ "\r\n"
		  						+ "\t\tWHERE A.JOB_ID = ? ";
		  		
		  		PreparedStatement pstmtTmp = connSQLTmp.prepareStatement( strSQL );
		  		
		  		int countExecuted = 0;
		  		ArrayList<String> lstJobNotExecuted = new ArrayList<String>();
		  		
		  		for( String strJobNameTmp : lstAlertDependency.keySet() )
                {
		  			// For example, LAST_MINUTES = 30 accepts logs modified in the last 30 minutes,
		  			// while 0 becomes 9999 minutes, about 6.9 days.
		  			pstmtTmp.setInt(1, intLastMinutes == 0 ? 9999 : intLastMinutes);
		  			pstmtTmp.setInt(2, lstAlertDependency.get(strJobNameTmp));
		  				             		
		  			ResultSet rsConexaoTmp = pstmtTmp.executeQuery();
		  			// One matching log row is enough for that dependency to count as executed.
		  			if (rsConexaoTmp.next()) countExecuted++;
		  			else lstJobNotExecuted.add(strJobNameTmp);
		  			
		  			rsConexaoTmp.close();
		  			rsConexaoTmp = null;
                }
		  		
		  		pstmtTmp.close();
		  		pstmtTmp = null;
		  		
		  		// Every dependency must match; with no dependencies, 0 < 0 is false and the
		  		// success path runs.
		  		if (countExecuted < lstAlertDependency.size() ) 
		  		{
		  			Exception ex=new Exception("The Job(s) " + StringUtils.join( lstJobNotExecuted, ", " ) + " was not executed.");
		  			
		  			// With RESEND_FAIL_AMOUNT = 2, the fail command is sent for qtdRetriesExec
		  			// values up to 2 and skipped from 3 onwards.
		  			if (qtdRetriesExec <= intAlertResendFailAmount )
		  			{
		  				// A COMMAND_FAIL of 0 sends nothing. Otherwise the class matched to the
		  				// alert type is built with that id as text, receives the names of the jobs
		  				// that did not run, and is executed.
		  				if (strAlertType.equals("WHATSAPP") && intCommandFail > 0)
		  				{
			  				JiangETLWhatsApp cnWhatsApp = new JiangETLWhatsApp( String.valueOf(intCommandFail), 
							 												  mapConnection, intConnectionId, strJobName,
							 												  strParm1, strParm2, strParm3,
							 												  strParm4, strParm5, strParm6,
							 												  strParm7, strParm8, logger);
		  					cnWhatsApp.setAlertParm( StringUtils.join( lstJobNotExecuted, ", " ) );
		  					cnWhatsApp.execute();
		  				}
		  				else if (strAlertType.equals("MSTEAMS") && intCommandFail > 0)
			  			{
			  				JiangETLMSTeams cnMSTeams = new JiangETLMSTeams( String.valueOf(intCommandFail), 
							 												  mapConnection, intConnectionId, strJobName,
							 												  strParm1, strParm2, strParm3,
							 												  strParm4, strParm5, strParm6,
							 												  strParm7, strParm8, logger);
			  				cnMSTeams.setAlertParm( StringUtils.join( lstJobNotExecuted, ", " ) );
			  				cnMSTeams.execute();
			  			} 
		  				else if (strAlertType.equals("SMS") && intCommandFail > 0)
			  			{
			  				JiangETLSMS cnSMS = new JiangETLSMS( String.valueOf(intCommandFail), 
							 												  mapConnection, intConnectionId, strJobName,
							 												  strParm1, strParm2, strParm3,
							 												  strParm4, strParm5, strParm6,
							 												  strParm7, strParm8, logger);
			  				cnSMS.setAlertParm( StringUtils.join( lstJobNotExecuted, ", " ) );
			  				cnSMS.execute();
			  			} 
		  				else if (strAlertType.equals("MAIL") && intCommandFail > 0)
			  			{
			  				// The mail class takes the reference date instead of the connection
			  				// id.
			  				JiangETLMail cnMail = new JiangETLMail( String.valueOf(intCommandFail), 
							 												mapConnection, strJobName,
							 												strDataReferencia,
							 												strParm1, strParm2, strParm3,
							 												strParm4, strParm5, strParm6,
							 												strParm7, strParm8, logger);
			  				cnMail.setAlertParm( StringUtils.join( lstJobNotExecuted, ", " ) );
			  				cnMail.execute();
			  			} 
		  			} else {
		  				logger.info("[" + strJobName + "] The alert will not be sent because the number of retries is less than the number of resends.");
		  			}
		  			
	  				// Thrown whether or not a fail command was sent, so the caller always sees the
	  				// missing dependencies as a failure.
	  				throw ex;
		  		} 
		  		
		  		// On success the notification receives every dependency name; a COMMAND_SUCCESS of
		  		// 0 or an unmatched type sends nothing.
		  		if (strAlertType.equals("WHATSAPP") && intCommandSuccess > 0)
		  		{
		  			JiangETLWhatsApp cnWhatsApp = new JiangETLWhatsApp( String.valueOf(intCommandSuccess), 
						 												mapConnection, intConnectionId, strJobName,
						 												strParm1, strParm2, strParm3,
						 												strParm4, strParm5, strParm6,
						 												strParm7, strParm8, logger);
		  			cnWhatsApp.setAlertParm( StringUtils.join( lstAlertDependency.keySet(), ", " ) );
		  			cnWhatsApp.execute();
		  		}
		  		else if (strAlertType.equals("MSTEAMS") && intCommandSuccess > 0)
		  		{
		  			JiangETLMSTeams cnMSTeams = new JiangETLMSTeams( String.valueOf(intCommandSuccess), 
							 												mapConnection, intConnectionId, strJobName,
							 												strParm1, strParm2, strParm3,
							 												strParm4, strParm5, strParm6,
							 												strParm7, strParm8, logger);
		  			cnMSTeams.setAlertParm( StringUtils.join( lstAlertDependency.keySet(), ", " ) );
		  			cnMSTeams.execute();
		  		} 
		  		else if (strAlertType.equals("SMS") && intCommandSuccess > 0)
		  		{
		  			JiangETLSMS cnSMS = new JiangETLSMS( String.valueOf(intCommandSuccess), 
													 mapConnection, intConnectionId, strJobName,
													 strParm1, strParm2, strParm3,
													 strParm4, strParm5, strParm6,
													 strParm7, strParm8, logger);
		  			cnSMS.setAlertParm( StringUtils.join( lstAlertDependency.keySet(), ", " ) );
		  			cnSMS.execute();
		  		} 
		  		else if (strAlertType.equals("MAIL") && intCommandSuccess > 0)
		  		{
		  			JiangETLMail cnMail = new JiangETLMail( String.valueOf(intCommandSuccess), 
							 									mapConnection, strJobName,
							 									strDataReferencia,
							 									strParm1, strParm2, strParm3,
							 									strParm4, strParm5, strParm6,
							 									strParm7, strParm8, logger);
		  			cnMail.setAlertParm( StringUtils.join( lstAlertDependency.keySet(), ", " ) );
		  			cnMail.execute();
		  		} 
			}
			
		} catch (Exception ex) {
			// Logged here and rethrown, so execute and its caller still receive the original
			// exception.
			logger.error("[" + strJobName + "] Error - " + ex.toString() );
			throw ex;
		} finally {}
	}
}
