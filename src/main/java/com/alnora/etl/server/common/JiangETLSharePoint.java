/*
 * Runs one configured SharePoint job: it reads the job's row from a control database, fills run
 * parameters and tag values into its text fields, then performs one SharePoint operation per run.
 * A read takes list items and writes them to a semicolon-delimited file or inserts them into a
 * destination table after clearing it. The other operations save fields on a list item, upload
 * attachments to it, or delete it. execute() must run first, because executeSharePoint() relies on
 * the helper and configuration fields it sets. The getters report the counts left by the last run,
 * and stopSharePoint() closes any writer, statement or destination connection still open.
 */
package com.alnora.etl.server.common;

import com.google.api.services.analytics.Analytics;
import com.google.api.services.analytics.model.GaData;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangETLDbmsOutput;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.MSGraphUtils;
import com.alnora.etl.common.SharePointUtils;
import com.alnora.etl.common.launcherJETL;
import com.microsoft.schemas.sharepoint.soap.ListsSoap;
import com.panxoloto.sharepoint.rest.PLGSharepointClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Job state lives in fields. execute() loads the configuration into them once, and every
 * executeSharePoint() call then reuses it. The writers, statements and destination connection are
 * also fields, so stopSharePoint() can reach and close them.
 */
public class JiangETLSharePoint {
	
	String strCommand;
	String strJobName;
	String strSharePointId;
	/**
	 * Holds the INSERT text for the destination table. It is cleared at the start of each table
	 * write and rebuilt from the first data row, so each call can target a different table.
	 */
	String strSQL = "";
	HashMap<String,String> mapConnection;
	int intSharePointTypeId = 0;
	/**
	 * Starts as the constructor argument but is replaced by CONNECTION_ID from the configuration
	 * row. executeSharePoint() uses it to resolve the SharePoint connection.
	 */
	int intConnectionId = 0;
	/**
	 * Connection id of the destination database, read from DESTINY_CONNECTION_ID. It is only used
	 * when results go to a table.
	 */
	int intConnectionIdDestiny = 0;
	/**
	 * Rows removed from the destination before loading. It comes from a COUNT before TRUNCATE,
	 * from executeUpdate for the SQL type, or from a "DELETED:" output line for
	 * TRUNCATE_PARTITION. It is never reset, so an exclusion that runs nothing keeps the earlier
	 * value.
	 */
	int intExclusionCount = 0;
	/**
	 * Rows written by the latest file or table write. Each write resets it to zero, so after
	 * several tag iterations it holds only the last iteration's count.
	 */
	int intTotalRecords = 0;
	/**
	 * Batch size for table inserts. The batch is executed and committed each time the row count
	 * reaches a multiple of this value.
	 */
	int intCommitSize = 10000;
	Connection connSQL;
	Connection connSQLDestiny;
	Statement stmt;
	long startTime;
	long endTime;
	long elapsed;
	long startTimeExclusion;
	long endTimeExclusion;
	long elapsedExclusion;
	String strParm1 = "";
	String strParm2 = "";
	String strParm3 = "";
	String strParm4 = "";
	String strParm5 = "";
	String strParm6 = "";
	String strParm7 = "";
	String strParm8 = "";	
	String strDriverClass = "";
	String strConnectionURL;
	String strConnectionUser;
	String strConnectionPassword;	
	Process proc;		
	Logger logger;
	/**
	 * Charset for the output file. It stays Cp1252 when the configuration's ENCODING is null.
	 */
	String strEncoding = "Cp1252";
	
	/**
	 * The file writers are fields rather than locals so that stopSharePoint() can close them while
	 * a write is in progress.
	 */
	OutputStreamWriter out = null;
	BufferedWriter bw = null;
	Statement stmt2 = null;
	CallableStatement callableStatement = null;

	PreparedStatement pstmtDestiny = null;

	Analytics.Data.Ga.Get ga;
	GaData results;
	JiangUtils jUtils;
	/**
	 * Set to true when a tag placeholder found in the columns text resolves to a non-empty value.
	 */
	boolean blnFoundRecordTag = false;
	
	String strSharePointType;
	String strListName;
	String strViewName;
	String strResultsType;
	String strExclusionType;
	String strFilter;
	
	/**
	 * Any value other than null or "N" asks the 365 read to include attachment links.
	 */
	String flgIncludeAttachmentLinks;
	
	/**
	 * Only stores the arguments. No connection is opened and no configuration is read until
	 * execute() is called.
	 */
	public JiangETLSharePoint(String strSharePointId,HashMap<String,String> mapConnection,int intConnectionId,String strJobName,String strParm1,String strParm2,String strParm3,String strParm4,String strParm5,String strParm6,String strParm7,String strParm8,Logger logger) {		
		this.strSharePointId = strSharePointId;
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
	
	/**
	 * Loads the job configuration, applies parameter substitution, then runs executeSharePoint()
	 * either once or once per tag row. The total elapsed time is logged at the end, and any
	 * failure propagates to the caller.
	 */
	public void execute()
			throws Exception {			 		

		String strColumns = "";
		String strResultsDestiny = "";
		String strDSQueryExclusion = "";	
		
		// Try to connect
		try {
			// jUtils is kept in a field because executeSharePoint() later calls getConnectionMap
			// on it, and the tag lookup here calls getTagValueList.
			jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
			// Connects to the control database using the map given to the constructor. The job
			// configuration is read from there, not from the SharePoint connection.
			connSQL = DriverManager.getConnection(mapConnection.get("string-conexao"), mapConnection.get("usuario"), mapConnection.get("senha"));
		} catch (Exception e) {
			logger.error("[" + strJobName + "][execute] Error - " + e.toString());
			throw e;			
		}		
		logger.debug("[" + strJobName  + "][execute] Connection Successful.");
		connSQL.setAutoCommit( false );  
		PreparedStatement pstmtConfig = connSQL.prepareStatement("SELECT A.SHAREPOINT_ID, A.SHAREPOINT_NAME, A.SHAREPOINT_TYPE_ID, C.SHDESC SHAREPOINT_TYPE, A.CONNECTION_ID, A.LIST_NAME, A.COLUMNS, A.FILTER, A.FLG_INCLUDE_ATTACHMENTS_LINKS, A.RESULTS_TYPE, A.RESULTS_DESTINY, A.DESTINY_CONNECTION_ID, B.SHDESC EXCLUSION_TYPE, A.DS_QUERY_EXCLUSION, A.VIEW_NAME, D.SHDESC ENCODING FROM JETL_T_SHAREPOINT A LEFT OUTER JOIN JETL_R_EXCLUSION_TYPE B ON A.EXCLUSION_TYPE_ID = B.EXCLUSION_TYPE_ID LEFT OUTER JOIN JETL_R_SHAREPOINT_TYPE C ON A.SHAREPOINT_TYPE_ID = C.SHAREPOINT_TYPE_ID LEFT OUTER JOIN JETL_R_ENCODING D ON A.ENCODING_ID = D.ENCODING_ID WHERE A.SHAREPOINT_ID = ?");
		pstmtConfig.setString(1, strSharePointId);
		// Aliases the prepared statement so the catch block below can close it through the shared
		// field.
		stmt=pstmtConfig;
		ResultSet rs = null;
	
		// Obtem a configuracao do SharePoint
		try {
			rs = pstmtConfig.executeQuery();
			// The id is expected to match one row. If several match, the last row's values win. If
			// none match, the fields keep their prior values and the string locals stay empty.
			while (rs.next()) {						
				intConnectionId = rs.getInt("CONNECTION_ID");				
				// Nulls become empty strings so the later replace and equals calls have a non-null
				// receiver.
				strSharePointType = (rs.getString("SHAREPOINT_TYPE") == null)?"":rs.getString("SHAREPOINT_TYPE");
				strListName = (rs.getString("LIST_NAME") == null)?"":rs.getString("LIST_NAME");
				strViewName = (rs.getString("VIEW_NAME") == null)?"":rs.getString("VIEW_NAME");
				strColumns = (rs.getString("COLUMNS") == null)?"":rs.getString("COLUMNS");
				strResultsType = (rs.getString("RESULTS_TYPE") == null)?"":rs.getString("RESULTS_TYPE");
				strResultsDestiny = (rs.getString("RESULTS_DESTINY") == null)?"":rs.getString("RESULTS_DESTINY");
				intConnectionIdDestiny = rs.getInt("DESTINY_CONNECTION_ID");			
				strExclusionType = (rs.getString("EXCLUSION_TYPE") == null)?"":rs.getString("EXCLUSION_TYPE");								
				strDSQueryExclusion = (rs.getString("DS_QUERY_EXCLUSION") == null)?"":rs.getString("DS_QUERY_EXCLUSION");															
				strEncoding = (rs.getString("ENCODING") == null)?"Cp1252":rs.getString("ENCODING");
				strFilter = (rs.getString("FILTER") == null)?"":rs.getString("FILTER");	
				// A missing attachment flag is treated as "N", which means no attachment links.
				flgIncludeAttachmentLinks = (rs.getString("FLG_INCLUDE_ATTACHMENTS_LINKS") == null)?"N":rs.getString("FLG_INCLUDE_ATTACHMENTS_LINKS");
			} // end while
		}
		catch(Exception ex) {
			logger.error("[" + strJobName  + "][execute] Error - " + ex.toString());			
			try { stmt.close(); } catch (Exception e) {}
			stmt = null;
			try { connSQL.close(); } catch (Exception e) {}
			connSQL = null;
			throw ex;
		} 				
	
		// From here on the configuration lives only in fields and locals, so the control
		// connection is closed before any SharePoint work starts.
		rs.close();
		rs = null;
		stmt.close();
		stmt=null;
		connSQL.close();
		connSQL = null;
		
		logger.debug("[" + strJobName  + "][execute] - SharePointType - " + strSharePointType);
		logger.debug("[" + strJobName  + "][execute] - ListName - " + strListName);
		logger.debug("[" + strJobName  + "][execute] - ViewName - " + strViewName);
		logger.debug("[" + strJobName  + "][execute] - Columns - " + strColumns);	
		logger.debug("[" + strJobName  + "][execute] - Results To - " + strResultsType);
		logger.debug("[" + strJobName  + "][execute] - Results To Filename - " + strResultsDestiny);
		logger.debug("[" + strJobName  + "][execute] - Encoding - " + strEncoding);
		logger.debug("[" + strJobName  + "][execute] - Filter - " + strFilter);
				
		// Parameter
		HashMap<String,String> mapParameters = new HashMap<String,String>();
		
		// Each non-empty parameter replaces every literal <<PARMn>> in the eight text fields. An
		// empty or null parameter leaves its placeholder as it is. For example, a list name
		// "Orders_<<PARM1>>" with strParm1 "EU" becomes "Orders_EU".
		if(strParm1 != null && !strParm1.equals("")) {
			strSharePointType = strSharePointType.replace("<<PARM1>>",strParm1);			
			strListName = strListName.replace("<<PARM1>>",strParm1);			
			strViewName = strViewName.replace("<<PARM1>>",strParm1);			
			strColumns = strColumns.replace("<<PARM1>>",strParm1);			
			strResultsType = strResultsType.replace("<<PARM1>>",strParm1);
			strResultsDestiny = strResultsDestiny.replace("<<PARM1>>",strParm1);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM1>>",strParm1);						
			strFilter = strFilter.replace("<<PARM1>>",strParm1);
			mapParameters.put("PARM1", strParm1);			
		}
		// The parameters are applied in order. If PARM1's value contains "<<PARM2>>", that
		// inserted text is itself replaced by this step.
		if(strParm2 != null && !strParm2.equals("")) {
			strSharePointType = strSharePointType.replace("<<PARM2>>",strParm2);
			strListName = strListName.replace("<<PARM2>>",strParm2);
			strViewName = strViewName.replace("<<PARM2>>",strParm2);			
			strColumns = strColumns.replace("<<PARM2>>",strParm2);			
			strResultsType = strResultsType.replace("<<PARM2>>",strParm2);
			strResultsDestiny = strResultsDestiny.replace("<<PARM2>>",strParm2);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM2>>",strParm2);						
			strFilter = strFilter.replace("<<PARM2>>",strParm2);
			mapParameters.put("PARM2", strParm2);
		}
		if(strParm3 != null && !strParm3.equals("")) {
			strSharePointType = strSharePointType.replace("<<PARM3>>",strParm3);
			strListName = strListName.replace("<<PARM3>>",strParm3);
			strViewName = strViewName.replace("<<PARM3>>",strParm3);			
			strColumns = strColumns.replace("<<PARM3>>",strParm3);			
			strResultsType = strResultsType.replace("<<PARM3>>",strParm3);
			strResultsDestiny = strResultsDestiny.replace("<<PARM3>>",strParm3);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM3>>",strParm3);						
			strFilter = strFilter.replace("<<PARM3>>",strParm3);
			mapParameters.put("PARM3", strParm3);
		}	
		if(strParm4 != null && !strParm4.equals("")) {
			strSharePointType = strSharePointType.replace("<<PARM4>>",strParm4);
			strListName = strListName.replace("<<PARM4>>",strParm4);
			strViewName = strViewName.replace("<<PARM4>>",strParm4);			
			strColumns = strColumns.replace("<<PARM4>>",strParm4);			
			strResultsType = strResultsType.replace("<<PARM4>>",strParm4);
			strResultsDestiny = strResultsDestiny.replace("<<PARM4>>",strParm4);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM4>>",strParm4);						
			strFilter = strFilter.replace("<<PARM4>>",strParm4);
			mapParameters.put("PARM4", strParm4);
		}
		if(strParm5 != null && !strParm5.equals("")) {
			strSharePointType = strSharePointType.replace("<<PARM5>>",strParm5);
			strListName = strListName.replace("<<PARM5>>",strParm5);
			strViewName = strViewName.replace("<<PARM5>>",strParm5);			
			strColumns = strColumns.replace("<<PARM5>>",strParm5);			
			strResultsType = strResultsType.replace("<<PARM5>>",strParm5);
			strResultsDestiny = strResultsDestiny.replace("<<PARM5>>",strParm5);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM5>>",strParm5);						
			strFilter = strFilter.replace("<<PARM5>>",strParm5);
			mapParameters.put("PARM5", strParm5);
		}	
		if(strParm6 != null && !strParm6.equals("")) {
			strSharePointType = strSharePointType.replace("<<PARM6>>",strParm6);
			strListName = strListName.replace("<<PARM6>>",strParm6);
			strViewName = strViewName.replace("<<PARM6>>",strParm6);			
			strColumns = strColumns.replace("<<PARM6>>",strParm6);			
			strResultsType = strResultsType.replace("<<PARM6>>",strParm6);
			strResultsDestiny = strResultsDestiny.replace("<<PARM6>>",strParm6);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM6>>",strParm6);						
			strFilter = strFilter.replace("<<PARM6>>",strParm6);
			mapParameters.put("PARM6", strParm6);
		}
		if(strParm7 != null && !strParm7.equals("")) {
			strSharePointType = strSharePointType.replace("<<PARM7>>",strParm7);
			strListName = strListName.replace("<<PARM7>>",strParm7);
			strViewName = strViewName.replace("<<PARM7>>",strParm7);			
			strColumns = strColumns.replace("<<PARM7>>",strParm7);			
			strResultsType = strResultsType.replace("<<PARM7>>",strParm7);
			strResultsDestiny = strResultsDestiny.replace("<<PARM7>>",strParm7);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM7>>",strParm7);						
			strFilter = strFilter.replace("<<PARM7>>",strParm7);
			mapParameters.put("PARM7", strParm7);
		}
		if(strParm8 != null && !strParm8.equals("")) {
			strSharePointType = strSharePointType.replace("<<PARM8>>",strParm8);
			strListName = strListName.replace("<<PARM8>>",strParm8);
			strViewName = strViewName.replace("<<PARM8>>",strParm8);			
			strColumns = strColumns.replace("<<PARM8>>",strParm8);			
			strResultsType = strResultsType.replace("<<PARM8>>",strParm8);
			strResultsDestiny = strResultsDestiny.replace("<<PARM8>>",strParm8);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM8>>",strParm8);						
			strFilter = strFilter.replace("<<PARM8>>",strParm8);
			mapParameters.put("PARM8", strParm8);
		}		
		
		// <<JETL_HOME>> is expanded only in the destination. This lets a file path be written
		// relative to the server's home directory.
		strResultsDestiny = strResultsDestiny.replace("<<JETL_HOME>>",JiangETLMultiServer.strHomeDir);
		
		// TAG
		String strTag = "";
		String strTagName = "";
		String strTagAttribute = "";
		// The post-parameter texts are kept so that each tag row starts from the same template.
		// Without this, placeholders already replaced for one row would be missing for the next.
		String strColumnsOrig = strColumns;
		String strResultsDestinyOrig = strResultsDestiny;
		String strDSQueryExclusionOrig = strDSQueryExclusion;
		String strFilterOrig = strFilter;
		
		// Timing covers every tag iteration, not a single SharePoint call.
		startTime = System.currentTimeMillis(); 			
		
		// Tag mode applies if any of the four tag-capable fields holds a <<JETL:TAG: placeholder.
		// The list name, view name and type never take tag values.
		if(strColumns.indexOf("<<JETL:TAG:") > -1 || strResultsDestiny.indexOf("<<JETL:TAG:") > -1  || strDSQueryExclusion.indexOf("<<JETL:TAG:") > -1 || strFilter.indexOf("<<JETL:TAG:") > -1) {
					
			if(strColumns.indexOf("<<JETL:TAG:") > -1) {
				// The 11 skips the length of "<<JETL:TAG:", and the tag ends at the first ">>"
				// after it. For example, "x <<JETL:TAG:CLIENTES:NOME>>" gives strTag "CLIENTES:NOME".
				strTag = strColumns.substring(strColumns.indexOf("<<JETL:TAG:") + 11,strColumns.indexOf(">>", strColumns.indexOf("<<JETL:TAG:") + 11));				
			} else if(strResultsDestiny.indexOf("<<JETL:TAG:") > -1) {
				strTag = strResultsDestiny.substring(strResultsDestiny.indexOf("<<JETL:TAG:") + 11,strResultsDestiny.indexOf(">>", strResultsDestiny.indexOf("<<JETL:TAG:") + 11));
			} else if(strDSQueryExclusion.indexOf("<<JETL:TAG:") > -1) {
				strTag = strDSQueryExclusion.substring(strDSQueryExclusion.indexOf("<<JETL:TAG:") + 11,strDSQueryExclusion.indexOf(">>", strDSQueryExclusion.indexOf("<<JETL:TAG:") + 11));
			} else if(strFilter.indexOf("<<JETL:TAG:") > -1) {
				strTag = strFilter.substring(strFilter.indexOf("<<JETL:TAG:") + 11,strFilter.indexOf(">>", strFilter.indexOf("<<JETL:TAG:") + 11));
			}
						
			// The text before the first colon is the tag name, and the rest is the attribute.
			// "PEDIDOS:ID" gives name "PEDIDOS" and attribute "ID". Without a colon, both take the
			// whole tag text.
			strTagName = (strTag.indexOf(":") > -1)?strTag.substring(0,strTag.indexOf(":")):strTag;
			strTagAttribute = (strTag.indexOf(":") > -1)?strTag.substring(strTag.indexOf(":")+1,strTag.length()):strTag;					
			
			// Percorre TAG
			ArrayList<HashMap<String,String>> arrTagValue = jUtils.getTagValueList(strTagName, mapParameters, mapConnection, logger);							
			
			for (HashMap<String, String> item : arrTagValue) {		             											
				
				// Tag nao foi encontrada								
				if(item.containsKey("<<TAG_NAO_ENCONTRADA>>")) {												
					throw new Exception("A Tag " + item.get("<<TAG_NAO_ENCONTRADA>>") + " nao foi encontrada !!!");
				}
				
				// Tag nao possui registros
				// Para a execucao...não serah realizado o processamento
				if(item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) {
					logger.info("The Job will not run because the TAG doesn't return records.");
					// break ends the whole loop. Rows processed before the marker have already
					// run, and if the marker comes first, nothing runs at all.
					break;
				}
				
				strColumns = strColumnsOrig;				
				strResultsDestiny = strResultsDestinyOrig;
				strDSQueryExclusion = strDSQueryExclusionOrig;
				strFilter = strFilterOrig;
				
				// Only a placeholder found in the columns text can set blnFoundRecordTag.
				boolean blnMessage = false;
				// Each pass takes the first remaining placeholder, checking the columns, then the
				// destination, exclusion and filter. It then replaces that placeholder everywhere
				// in all four fields, so the loop ends once no placeholder is left.
				while(strColumns.indexOf("<<JETL:TAG:") > -1 || strResultsDestiny.indexOf("<<JETL:TAG:") > -1  || strDSQueryExclusion.indexOf("<<JETL:TAG:") > -1  || strFilter.indexOf("<<JETL:TAG:") > -1) {
					
					if(strColumns.indexOf("<<JETL:TAG:") > -1) {
						strTag = strColumns.substring(strColumns.indexOf("<<JETL:TAG:") + 11,strColumns.indexOf(">>", strColumns.indexOf("<<JETL:TAG:") + 11));
						blnMessage = true;
					} else if(strResultsDestiny.indexOf("<<JETL:TAG:") > -1) {
						strTag = strResultsDestiny.substring(strResultsDestiny.indexOf("<<JETL:TAG:") + 11,strResultsDestiny.indexOf(">>", strResultsDestiny.indexOf("<<JETL:TAG:") + 11));
					} else if(strDSQueryExclusion.indexOf("<<JETL:TAG:") > -1) {
						strTag = strDSQueryExclusion.substring(strDSQueryExclusion.indexOf("<<JETL:TAG:") + 11,strDSQueryExclusion.indexOf(">>", strDSQueryExclusion.indexOf("<<JETL:TAG:") + 11));
					} else if(strFilter.indexOf("<<JETL:TAG:") > -1) {
						strTag = strFilter.substring(strFilter.indexOf("<<JETL:TAG:") + 11,strFilter.indexOf(">>", strFilter.indexOf("<<JETL:TAG:") + 11));
					}
			
					strTagName = (strTag.indexOf(":") > -1)?strTag.substring(0,strTag.indexOf(":")):strTag;
					strTagAttribute = (strTag.indexOf(":") > -1)?strTag.substring(strTag.indexOf(":")+1,strTag.length()):strTag;										
					
					// Para tag retornada do tipo "Valor Simples"
					if(item.get("JETL:TAG:TYPE") == null) {	
						strTagAttribute = "";
					} else if(item.get("JETL:TAG:TYPE").equals("VALOR_SIMPLES")) {
						strTagAttribute = "JETL:TAG:VALUE";											
					
					// Para Tag html e formatada					
					} else if(item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-HTML") || 
							item.get("JETL:TAG:TYPE").equals("TABELA-SIMPLES-TEXTO") || 
							item.get("JETL:TAG:TYPE").equals("TABELA-COL-DIN-DATA")) {								
						strTagAttribute = "JETL:TAG:MESSAGE";
					}
					
					if(!item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>") && blnMessage && 
							(item.get(strTagAttribute) != null && !item.get(strTagAttribute).equals(""))) {
						blnFoundRecordTag = true;	
					}
					
					// Substitui informacoes da TAG
					strColumns = strColumns.replace("<<JETL:TAG:" + strTag + ">>",(item.get(strTagAttribute) == null)?"":item.get(strTagAttribute));
					strResultsDestiny = strResultsDestiny.replace("<<JETL:TAG:" + strTag + ">>",(item.get(strTagAttribute) == null)?"":item.get(strTagAttribute));
					strDSQueryExclusion = strDSQueryExclusion.replace("<<JETL:TAG:" + strTag + ">>",(item.get(strTagAttribute) == null)?"":item.get(strTagAttribute));
					strFilter = strFilter.replace("<<JETL:TAG:" + strTag + ">>",(item.get(strTagAttribute) == null)?"":item.get(strTagAttribute));
					
				} // final do while - verificacao da exitencia de <<JETL:TAG:>>
				
				// One full SharePoint operation runs per tag row, using the texts substituted for
				// that row.
				executeSharePoint(strColumns, strResultsDestiny, strDSQueryExclusion, strFilter);
			
			} // final do for - while dentro do array de tag
			
		// Caso não tenha Tag
		} else {
			
			executeSharePoint(strColumns, strResultsDestiny, strDSQueryExclusion, strFilter);								
		}						
				
		endTime = System.currentTimeMillis(); 
		elapsed = endTime - startTime;

		logger.info("[" + strJobName  + "][execute] Command was executed in " + JiangUtilsV2.formatDuration(elapsed) + ".");
		logger = null;

	}

	@SuppressWarnings("unchecked")
	public void executeSharePoint(String _strColumns, String _strResultsDestiny, String _strDSQueryExclusion, String _strFilter) 
			throws Exception {
		
		logger.debug("[" + strJobName  + "][execute] - Columns - " + _strColumns);	
		logger.debug("[" + strJobName  + "][execute] - Results To Filename - " + _strResultsDestiny);
					
		// The SharePoint connection is resolved on each call. Its "tipo-conexao" value picks the
		// client used to read.
		HashMap<String,String> mapConnectionTmp = jUtils.getConnectionMap(intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		String strConnectionURLTmp = mapConnectionTmp.get("string-conexao");
		
		SharePointUtils sharepointUtils = new SharePointUtils();
		
		if(strSharePointType == null || strSharePointType.equals("") || strSharePointType.equals("LIST") || strSharePointType.equals("GET LIST ITEM")) {
		
		    LinkedHashMap<String, Object> mapResultData = new LinkedHashMap<String, Object>();
		    // The classic service reads with a row limit of 5000. The 365 path below replaces this
		    // with "-1".
		    String rowLimit = "5000";
		    
		    if(mapConnectionTmp.get("tipo-conexao").equals("SHAREPOINT")) {
		    	
		    			    
			    // Adds the Lists service path when missing, with the slash handled either way.
			    // Both "site/a" and "site/a/" become "site/a/_vti_bin/Lists.asmx".
			    if(!strConnectionURLTmp.endsWith("_vti_bin/Lists.asmx")) {			    	
			    	strConnectionURLTmp += (strConnectionURLTmp.endsWith("/")) ? "_vti_bin/Lists.asmx":"/_vti_bin/Lists.asmx";
			    }
			    
			    ListsSoap port = sharepointUtils.sharePointListsAuth(mapConnectionTmp.get("usuario"), mapConnectionTmp.get("senha"), strConnectionURLTmp);								
			    
			    // Column Names
			    ArrayList<String> listColumnNames = new ArrayList<String>();
			    
			    if(_strColumns != null && !_strColumns.equals("")) {			
			    
			    	// Column names are split on commas without trimming. "Title, Status" therefore
			    	// asks for "Title" and " Status", with the leading space kept.
			    	String[] arrColumns = _strColumns.split(",");
			    	
			    	for (String item : arrColumns) {
			    		listColumnNames.add(item);
					}					
			    }			     
			    
			    // The query selects items whose ID is greater than 0, in ascending ID order.
			    String query = "<Query>n<Where>n<Gt>n<FieldRef Name=\"ID\" />n<Value Type=\"Counter\">0</Value>n</Gt>n</Where>n<OrderBy><FieldRef Name='ID' Ascending='True' /></OrderBy></Query>";
			    String viewFields = "<ViewFields  >n<FieldRef Name=\"ID\"></FieldRef>n<FieldRef Name=\"Task Name\"></FieldRef>n</ViewFields>";
			    String queryOptions = "<QueryOptions> <IncludeMandatoryColumns>TRUE</IncludeMandatoryColumns> <DateInUtc>TRUE</DateInUtc></QueryOptions>";
			    String webID = "";		    			    
			    			    
			    logger.debug("[" + strJobName  + "][execute] - displaySharePointListItems");    
			    // The returned map is read below under two keys. "HEADER" is a vector of column
			    // names, and "DATA" is a vector of row vectors.
			    mapResultData = (LinkedHashMap<String, Object>) sharepointUtils.displaySharePointListItems(port, strListName, rowLimit, listColumnNames, strViewName, query, viewFields, queryOptions, webID, false);
			    
		    } else if(mapConnectionTmp.get("tipo-conexao").equals("SHAREPOINT 365")) {
		    	
		    	// Column Names
			    ArrayList<String> listColumnNames = new ArrayList<String>();	
			    if(_strColumns != null && !_strColumns.equals("")) {			
			    
			    	String[] arrColumns = _strColumns.split(",");
			    	
			    	for (String item : arrColumns) {
			    		listColumnNames.add(item);
					}					
			    }	
			    
			    String strToken = "";
				String strTokenSharePoint = "";
			    PLGSharepointClient wrapper = null;
			    
				// Verifica se existe conexao para autenticar usando Token
				if(strConnectionURLTmp.indexOf("||JETL||") > -1) {
					
					String[] arrConnectionParameters = strConnectionURLTmp.split("\\|\\|JETL\\|\\|", -1);
					
					if(arrConnectionParameters.length >= 1) {						
						
						// Set connection string
						strConnectionURLTmp = arrConnectionParameters[1];
						
						// Get token
						MSGraphUtils msGraphUtils = new MSGraphUtils(logger,mapConnection, JiangETLMultiServer.strUserName,launcherJETL.getHomeDir());
						// The token string is ||JETL||-separated. At least five parts are needed,
						// and the first two must be non-empty. Parts 1 to 3 feed
						// getTokenSharePoint365, and parts 3 and 4 feed sharePointAuth365.
						strToken = msGraphUtils.getToken(Integer.parseInt(arrConnectionParameters[0]));
						
						if(strToken.split("\\|\\|JETL\\|\\|").length < 5 || strToken.split("\\|\\|JETL\\|\\|")[0].equals("") || strToken.split("\\|\\|JETL\\|\\|")[1].equals("")) {
							Exception ex = new Exception("Invalid token parameters. The format must be <<CONNECTION_ID>>||JETL||<<SHAREPOINT_SITE>>");
							throw ex;
						}
						
						strTokenSharePoint = msGraphUtils.getTokenSharePoint365(strToken.split("\\|\\|JETL\\|\\|")[3], strToken.split("\\|\\|JETL\\|\\|")[2],
								strToken.split("\\|\\|JETL\\|\\|")[1],strConnectionURLTmp);
						
						// When the SharePoint token result has at least two non-empty parts, only
						// the first is kept. Otherwise the whole string is passed on unchanged.
						if(!(strTokenSharePoint.split("\\|\\|JETL\\|\\|").length < 2 || strTokenSharePoint.split("\\|\\|JETL\\|\\|")[0].equals("") || strTokenSharePoint.split("\\|\\|JETL\\|\\|")[1].equals(""))) {
							strTokenSharePoint = strTokenSharePoint.split("\\|\\|JETL\\|\\|")[0];
						}
					}
					
					// Conecta usando token
					wrapper = sharepointUtils.sharePointAuth365(strToken.split("\\|\\|JETL\\|\\|")[3], strToken.split("\\|\\|JETL\\|\\|")[4], 
							strConnectionURLTmp, strTokenSharePoint,mapConnection,JiangETLMultiServer.strUserName);
					
				} else {
					
					// Conecta na API do SharePoint
					wrapper = sharepointUtils.sharePointAuth365(mapConnectionTmp.get("usuario"), mapConnectionTmp.get("senha"), 
							strConnectionURLTmp, strTokenSharePoint,mapConnection,JiangETLMultiServer.strUserName);
				}						    
			    
			    rowLimit = "-1";    	        
			    // The filter applies only to this 365 read. Any flag value other than null or "N",
			    // such as "S", turns on attachment links.
			    mapResultData = (LinkedHashMap<String, Object>) sharepointUtils.displaySharePointListItems365(wrapper, strListName, strViewName, listColumnNames, false, rowLimit, _strFilter, (flgIncludeAttachmentLinks == null || flgIncludeAttachmentLinks.equals("N"))?false:true);
		    }
						    
		    
			// "FILE" writes a delimited file. Any other results type loads into the destination
			// table named by _strResultsDestiny.
			if(strResultsType.equals("FILE")) {
				
				// Salva em arquivo				
				logger.debug("[" + strJobName  + "][execute] - writing file...");					
				
				Vector<Object> vctColumnsTmp = (Vector<Object>) mapResultData.get("HEADER");
				String strColumnHeader = "";							
							
				// Monta cabecalho do arquivo
				for (int itemCount = 0; itemCount < vctColumnsTmp.size(); itemCount++) {
					if(strColumnHeader.equals("")) {
						strColumnHeader = "\"" + vctColumnsTmp.get(itemCount) + "\"";
					} else {
						strColumnHeader = strColumnHeader + ";\"" + vctColumnsTmp.get(itemCount) + "\"";
					}			
				} // final do for - montando cabeçalho
				
				Vector<Object> vctDataTmp = (Vector<Object>) mapResultData.get("DATA");
				
				// The file is opened only when there are rows. With no data, nothing is written
				// and any existing file at that path is left as it was.
				if(!vctDataTmp.isEmpty()) {
					// The second argument, false, overwrites the file instead of appending to it.
					// The configured encoding is applied through the stream writer.
					out = new OutputStreamWriter(new FileOutputStream(new File(_strResultsDestiny), false) , strEncoding);
					bw = new BufferedWriter(out);		
					bw.write(strColumnHeader);		
					bw.newLine();
				}
				
				intTotalRecords = 0;
				
				// Pattern used for java.sql.Date values. It gives year-month-day, a space, then
				// hours, minutes and seconds with no separators.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmmss");
				
				// loop data
				for (int itemCount = 0; itemCount < vctDataTmp.size(); itemCount++) {			
					String strRowTmp = "";		
					Vector<Object> vctRowTmp = (Vector<Object>) vctDataTmp.get(itemCount);								
					
					// loop row											
					for( int columnIndex = 0; columnIndex < vctRowTmp.size(); columnIndex++ ) {	
						
						// Only java.sql.Date instances are formatted. Every other value goes
						// through string concatenation, so a null cell is written as "null" inside
						// quotes.
						if(vctRowTmp.get(columnIndex) != null && vctRowTmp.get(columnIndex) instanceof Date) {
							
							if(strRowTmp.equals("")) {
								strRowTmp = "\"" + sdf.format((Date)vctRowTmp.get(columnIndex)) + "\"";
							} else {
								strRowTmp = strRowTmp + ";" + "\"" + sdf.format((Date)vctRowTmp.get(columnIndex)) + "\"";
							}
						} else {
						
							if(strRowTmp.equals("")) {							
								strRowTmp = "\"" + vctRowTmp.get(columnIndex) + "\"";
							} else {							
								strRowTmp = strRowTmp + ";" + "\"" + vctRowTmp.get(columnIndex) + "\"";
							}
						}
					}
					
					bw.write(strRowTmp);
					bw.newLine();
					
					intTotalRecords++;
					
				} // final do for - data
				
				// Closing the buffered writer flushes the rows to disk. The fields are then
				// cleared so stopSharePoint() does not close them again.
				if (bw != null) bw.close();			
				if (out != null) out.close();	
				bw = null;
				out = null;		
				
				logger.debug("[" + strJobName  + "][execute] - file saved successfully.");
				
			} else {				

				HashMap<String,String> mapConnectionDestinyTmp = jUtils.getConnectionMap(intConnectionIdDestiny, mapConnection, JiangETLMultiServer.strHomeDir);						
				
				// Loads the JDBC driver class named under "driver-class" before the connection is
				// opened.
				Class.forName(mapConnectionDestinyTmp.get("driver-class"));
				// A connection left from an earlier call is closed first, because this method runs
				// once per tag row.
				if(connSQLDestiny != null) {
					connSQLDestiny.close();
				}
				connSQLDestiny = DriverManager.getConnection(mapConnectionDestinyTmp.get("string-conexao"), mapConnectionDestinyTmp.get("usuario"), mapConnectionDestinyTmp.get("senha"));					
				connSQLDestiny.setAutoCommit( false );
				// Clearing the SQL text makes the INSERT rebuild for this call's destination
				// table.
				pstmtDestiny = null;
				// O INSERT e preparado novamente para cada execucao
				this.strSQL = "";
				
				// Excluir registros já existentes em tabela
				
				logger.info("[" + strJobName  + "] - Starting exclusion on destiny table...");
				startTimeExclusion = System.currentTimeMillis();
				
				// TRUNCATE counts the existing rows first so the removed count can be reported.
				// The "TERADATA" type then uses DELETE ... ALL, and every other type uses TRUNCATE
				// TABLE.
				if (strExclusionType.equals("TRUNCATE") ) {			
					
					stmt2 = connSQLDestiny.createStatement();
					startTimeExclusion = System.currentTimeMillis(); 
					
					try {
						
						ResultSet rsExclusion = stmt2.executeQuery("SELECT COUNT(0) QTD FROM " + _strResultsDestiny);
						
						if (rsExclusion.next()) {							
							intExclusionCount = rsExclusion.getInt("QTD");						
						}					
						rsExclusion.close();
						rsExclusion = null;
						
						// Para Teradata DELETE
						if(mapConnectionDestinyTmp.get("tipo-conexao").equals("TERADATA")) {
						
							stmt2.executeUpdate("DELETE " + _strResultsDestiny + " ALL");
							
						}  				
						
						// Para os demais banco de dados...executa TRUNCATE
						else {
							
							stmt2.executeUpdate("TRUNCATE TABLE " + _strResultsDestiny);
						}	
						
					} catch(Exception ex) {
						
						// Tabela Fastload está sendo usada...tentando recriar tabela	
						if((mapConnectionDestinyTmp.get("string-conexao").toUpperCase().indexOf("TYPE=FASTLOAD") > -1) 
										&& ex!=null && (ex.toString().indexOf("[Error 2652] [SQLState HY000] Operation not allowed: ") > -1
														&& ex.toString().indexOf(" is being Loaded.") > -1)) {					
							
							logger.info("Trying recriate table...");
							
							Statement stmt3 = connSQLDestiny.createStatement();
									
							// The table definition is captured before dropping the table. If it is
							// empty or null, the original exception is rethrown and the table is
							// left alone.
							ResultSet rsDDLTable = stmt3.executeQuery("SHOW TABLE " + _strResultsDestiny);
							
							String strDDLTable = "";
							
							if(rsDDLTable.next()) {									
								strDDLTable = rsDDLTable.getString(1);								
							}	
							
							rsDDLTable.close();
							rsDDLTable = null;					
							
							stmt3.close();
							stmt3 = null;
							
							if(strDDLTable == null || strDDLTable.equals("")) {
								throw ex;
							}
									
							logger.info("DDL Table: " + strDDLTable);								
							stmt3 = connSQLDestiny.createStatement();								
							
							// Drops table
							stmt3.executeUpdate("DROP TABLE " + _strResultsDestiny);
							// The DROP is committed before the saved DDL runs to recreate the
							// table.
							connSQLDestiny.commit();
							
							// Recreate table
							stmt3.executeUpdate(strDDLTable);
														
							stmt3.close();
							stmt3 = null;			
												
						} else {
							throw ex;
						}
					}											
					
					// The "SAS_IOM" connection type skips this commit.
					if(!mapConnectionDestinyTmp.get("tipo-conexao").equals("SAS_IOM")) {
						connSQLDestiny.commit();
					}

					stmt2.close();				
					stmt2=null;							
				}

				
				// Exclusao via SQL informado
				else if (strExclusionType.equals("SQL")) {				
										
					// A blank exclusion query means nothing is removed. The affected-row count
					// from executeUpdate becomes the exclusion count.
					if(_strDSQueryExclusion != null && !_strDSQueryExclusion.trim().equals("")) {					
						// Update											
						stmt2 = connSQLDestiny.createStatement();
						startTimeExclusion = System.currentTimeMillis();				
						logger.info("SQL: \n" + _strDSQueryExclusion);				
						intExclusionCount = stmt2.executeUpdate(_strDSQueryExclusion);
						connSQLDestiny.commit();
						stmt2.close();
						stmt2 = null;
					}
				}			

				// TRUNCATE TABELA PARTICAO
				else if (strExclusionType.equals("TRUNCATE_PARTITION") && _strDSQueryExclusion != null && !_strDSQueryExclusion.trim().equals("")) {					
					
					// Update											
					startTimeExclusion = System.currentTimeMillis();				
					logger.info("SQL: " + _strDSQueryExclusion);							
											
					callableStatement = null;
					// The configured text is wrapped as a call escape. "PKG.TRUNC_PART('T1')"
					// becomes "{call PKG.TRUNC_PART('T1') }".
					callableStatement = connSQLDestiny.prepareCall("{" + "call " + _strDSQueryExclusion + " }");										
					
					JiangETLDbmsOutput dbmsOutput= new JiangETLDbmsOutput(connSQLDestiny);
					// Output capture is enabled before the call so the procedure's messages can be
					// read back afterwards.
					dbmsOutput.enable(1000000);
			
					callableStatement.executeUpdate();
					
					ArrayList<String> arrOutput = dbmsOutput.getMessage();
					
					for (String sqlMessages : arrOutput) {						
						
						// A line such as "DELETED: 42" sets the count to 42. If several such lines
						// appear, the last one wins, and a non-numeric value makes parseInt throw.
						if(sqlMessages.startsWith("DELETED:")) {
							intExclusionCount = Integer.parseInt(sqlMessages.substring(sqlMessages.indexOf(":")+1,sqlMessages.length()).trim());						
						}
					}
				
					dbmsOutput.close();
					dbmsOutput=null;	
					callableStatement.close();				
					callableStatement=null;
					connSQLDestiny.commit();
					
				}
				
				endTimeExclusion = System.currentTimeMillis(); 			
				// If no exclusion type matched, the start time is still set, so the logged
				// duration is close to zero.
				elapsedExclusion = endTimeExclusion - startTimeExclusion;
				
				logger.info("[" + strJobName  + "] - Exclusion was executed in " + JiangUtilsV2.formatDuration(elapsedExclusion) + ".");															

				// Processa persistencia dos dados
				Vector<Object> vctDataTmp = (Vector<Object>) mapResultData.get("DATA");				
				intTotalRecords = 0;
				
				// loop data
				for (int itemCount = 0; itemCount < vctDataTmp.size(); itemCount++) {							
					
					Vector<String> vctRowTmp = (Vector<String>) vctDataTmp.get(itemCount);										
					
					// The statement is prepared once from the first row's width. A three-column
					// row gives "INSERT INTO T VALUES (?,?,?)". Values bind by position, so the
					// row order must match the table's column order.
					if(this.strSQL.equals("")) {
			
						this.strSQL = "INSERT INTO " + _strResultsDestiny + " VALUES (";
						
						for(int intColumns = 0;intColumns<vctRowTmp.size();intColumns++) {				
							if(intColumns > 0) {
								this.strSQL += ",";
							}							
							this.strSQL += "?";
						}
						
						this.strSQL += ")";
	
						logger.debug("[" + strJobName  + "] - " + this.strSQL);
						pstmtDestiny = connSQLDestiny.prepareStatement(this.strSQL);
	    				
					}				
					
					//	  LOOP ROW											
					for( int columnIndex = 0; columnIndex < vctRowTmp.size(); columnIndex++ ) {		              
					
						// Null cells bind as VARCHAR nulls. All other cells go through setObject,
						// leaving the type conversion to the driver.
						if(vctRowTmp.get(columnIndex) == null) {								
							pstmtDestiny.setNull(columnIndex + 1, java.sql.Types.VARCHAR);
						} else {																		
		                	pstmtDestiny.setObject(columnIndex + 1, vctRowTmp.get(columnIndex));
						}
					}
								
					pstmtDestiny.addBatch();
					intTotalRecords++;
									
					// Flushes and commits at 10000, 20000 and so on. A run of 25000 rows commits
					// twice here and writes the last 5000 after the loop.
					if(pstmtDestiny != null && (intTotalRecords % intCommitSize) == 0) {
						logger.debug("Total Records: " + intTotalRecords);
						pstmtDestiny.executeBatch();
						pstmtDestiny.clearBatch();	
						
						// Efetiva a transacao
						connSQLDestiny.commit();
	    			}					
				} // final do for - data
				
				// With no rows, pstmtDestiny is still null and this block is skipped.
				// connSQLDestiny then stays open until a later call or stopSharePoint() closes it.
				if(pstmtDestiny != null) {
					logger.debug("Total Records: " + intTotalRecords);
					pstmtDestiny.executeBatch();
					pstmtDestiny.clearBatch();
					connSQLDestiny.commit();
					pstmtDestiny.close();
					pstmtDestiny = null;	    
					connSQLDestiny.close();
					connSQLDestiny = null;
				}
			}
			
		} else if (strSharePointType.equals("SAVE LIST ITEM")) {
			
			// The columns text is read as ||JETL||-separated "field=value" pairs, split at the
			// first "=". "Status=Done||JETL||Note=a=b" gives Status to Done and Note to a=b.
			// Entries without "=" are skipped, and a repeated field keeps its last value.
			LinkedHashMap<String,String> mapUpdateAttributes = new LinkedHashMap<String,String>();
			
			String[] arrMapUpdateAttributes = _strColumns.split("\\|\\|JETL\\|\\|");			
			for (String strUpdateAttributesTmp : arrMapUpdateAttributes) {
				
				if(strUpdateAttributesTmp.indexOf("=") > -1) {
					
					mapUpdateAttributes.put(strUpdateAttributesTmp.substring(0,strUpdateAttributesTmp.indexOf("=")),strUpdateAttributesTmp.substring(strUpdateAttributesTmp.indexOf("=")+1));					
				}
			}
			
			String strToken = "";
			String strTokenSharePoint = "";
		    PLGSharepointClient wrapper = null;
		    
			// Verifica se existe conexao para autenticar usando Token
			if(strConnectionURLTmp.indexOf("||JETL||") > -1) {
				
				String[] arrConnectionParameters = strConnectionURLTmp.split("\\|\\|JETL\\|\\|", -1);
				
				if(arrConnectionParameters.length >= 1) {						
					
					// Set connection string
					strConnectionURLTmp = arrConnectionParameters[1];
					
					// Get token
					MSGraphUtils msGraphUtils = new MSGraphUtils(logger,mapConnection, JiangETLMultiServer.strUserName,launcherJETL.getHomeDir());
					strToken = msGraphUtils.getToken(Integer.parseInt(arrConnectionParameters[0]));
					
					if(strToken.split("\\|\\|JETL\\|\\|").length < 5 || strToken.split("\\|\\|JETL\\|\\|")[0].equals("") || strToken.split("\\|\\|JETL\\|\\|")[1].equals("")) {
						Exception ex = new Exception("Invalid token parameters. The format must be <<CONNECTION_ID>>||JETL||<<SHAREPOINT_SITE>>");
						throw ex;
					}
					
					strTokenSharePoint = msGraphUtils.getTokenSharePoint365(strToken.split("\\|\\|JETL\\|\\|")[3], strToken.split("\\|\\|JETL\\|\\|")[2],
							strToken.split("\\|\\|JETL\\|\\|")[1],strConnectionURLTmp);
					
					if(!(strTokenSharePoint.split("\\|\\|JETL\\|\\|").length < 2 || strTokenSharePoint.split("\\|\\|JETL\\|\\|")[0].equals("") || strTokenSharePoint.split("\\|\\|JETL\\|\\|")[1].equals(""))) {
						strTokenSharePoint = strTokenSharePoint.split("\\|\\|JETL\\|\\|")[0];
					}
				}
				
				// Conecta usando token
				wrapper = sharepointUtils.sharePointAuth365(strToken.split("\\|\\|JETL\\|\\|")[3], strToken.split("\\|\\|JETL\\|\\|")[4], 
						strConnectionURLTmp, strTokenSharePoint,mapConnection,JiangETLMultiServer.strUserName);
				
			} else {
				
				// Conecta na API do SharePoint
				wrapper = sharepointUtils.sharePointAuth365(mapConnectionTmp.get("usuario"), mapConnectionTmp.get("senha"), 
						strConnectionURLTmp, strTokenSharePoint,mapConnection,JiangETLMultiServer.strUserName);
			}			
			
			// The list item is written through the 365 client whatever the connection type. The
			// per-run destination text is passed along with the list name.
			sharepointUtils.updateListItems365(wrapper, strListName, _strResultsDestiny, mapUpdateAttributes);
			
		} else if (strSharePointType.equals("SAVE LIST ITEM ATTACHMENT")) {
			
			// The columns text holds file paths separated by ";". Each path is uploaded with its
			// own call, in the order listed.
			String[] arrMapUpdateAttributes = _strColumns.split(";");			
			
			String strToken = "";
			String strTokenSharePoint = "";
		    PLGSharepointClient wrapper = null;		
		    
			// Verifica se existe conexao para autenticar usando Token
			if(strConnectionURLTmp.indexOf("||JETL||") > -1) {
				
				String[] arrConnectionParameters = strConnectionURLTmp.split("\\|\\|JETL\\|\\|", -1);
				
				if(arrConnectionParameters.length >= 1) {						
					
					// Set connection string
					strConnectionURLTmp = arrConnectionParameters[1];
					
					// Get token
					MSGraphUtils msGraphUtils = new MSGraphUtils(logger,mapConnection, JiangETLMultiServer.strUserName,launcherJETL.getHomeDir());
					strToken = msGraphUtils.getToken(Integer.parseInt(arrConnectionParameters[0]));
					
					if(strToken.split("\\|\\|JETL\\|\\|").length < 5 || strToken.split("\\|\\|JETL\\|\\|")[0].equals("") || strToken.split("\\|\\|JETL\\|\\|")[1].equals("")) {
						Exception ex = new Exception("Invalid token parameters. The format must be <<CONNECTION_ID>>||JETL||<<SHAREPOINT_SITE>>");
						throw ex;
					}
					
					strTokenSharePoint = msGraphUtils.getTokenSharePoint365(strToken.split("\\|\\|JETL\\|\\|")[3], strToken.split("\\|\\|JETL\\|\\|")[2],
							strToken.split("\\|\\|JETL\\|\\|")[1],strConnectionURLTmp);
					
					if(!(strTokenSharePoint.split("\\|\\|JETL\\|\\|").length < 2 || strTokenSharePoint.split("\\|\\|JETL\\|\\|")[0].equals("") || strTokenSharePoint.split("\\|\\|JETL\\|\\|")[1].equals(""))) {
						strTokenSharePoint = strTokenSharePoint.split("\\|\\|JETL\\|\\|")[0];
					}
				}
				
				// Conecta usando token
				wrapper = sharepointUtils.sharePointAuth365(strToken.split("\\|\\|JETL\\|\\|")[3], strToken.split("\\|\\|JETL\\|\\|")[4], 
						strConnectionURLTmp, strTokenSharePoint,mapConnection,JiangETLMultiServer.strUserName);
				
			} else {
				
				// Conecta na API do SharePoint
				wrapper = sharepointUtils.sharePointAuth365(mapConnectionTmp.get("usuario"), mapConnectionTmp.get("senha"), 
						strConnectionURLTmp, strTokenSharePoint,mapConnection,JiangETLMultiServer.strUserName);
			}					
			
			for (String strUpdateAttributesTmp : arrMapUpdateAttributes) {	
				
				sharepointUtils.updateListItemsAttachment365(wrapper, strListName, _strResultsDestiny, new File(strUpdateAttributesTmp));						
			}
			
		} else if (strSharePointType.equals("DELETE LIST ITEM")) {
			
			String strToken = "";
			String strTokenSharePoint = "";
		    PLGSharepointClient wrapper = null;		 
		    
			// Verifica se existe conexao para autenticar usando Token
			if(strConnectionURLTmp.indexOf("||JETL||") > -1) {
				
				String[] arrConnectionParameters = strConnectionURLTmp.split("\\|\\|JETL\\|\\|", -1);
				
				if(arrConnectionParameters.length >= 1) {						
					
					// Set connection string
					strConnectionURLTmp = arrConnectionParameters[1];
					
					// Get token
					MSGraphUtils msGraphUtils = new MSGraphUtils(logger,mapConnection, JiangETLMultiServer.strUserName,launcherJETL.getHomeDir());
					strToken = msGraphUtils.getToken(Integer.parseInt(arrConnectionParameters[0]));
					
					if(strToken.split("\\|\\|JETL\\|\\|").length < 5 || strToken.split("\\|\\|JETL\\|\\|")[0].equals("") || strToken.split("\\|\\|JETL\\|\\|")[1].equals("")) {
						Exception ex = new Exception("Invalid token parameters. The format must be <<CONNECTION_ID>>||JETL||<<SHAREPOINT_SITE>>");
						throw ex;
					}
					
					strTokenSharePoint = msGraphUtils.getTokenSharePoint365(strToken.split("\\|\\|JETL\\|\\|")[3], strToken.split("\\|\\|JETL\\|\\|")[2],
							strToken.split("\\|\\|JETL\\|\\|")[1],strConnectionURLTmp);
					
					if(!(strTokenSharePoint.split("\\|\\|JETL\\|\\|").length < 2 || strTokenSharePoint.split("\\|\\|JETL\\|\\|")[0].equals("") || strTokenSharePoint.split("\\|\\|JETL\\|\\|")[1].equals(""))) {
						strTokenSharePoint = strTokenSharePoint.split("\\|\\|JETL\\|\\|")[0];
					}
				}
				
				// Conecta usando token
				wrapper = sharepointUtils.sharePointAuth365(strToken.split("\\|\\|JETL\\|\\|")[3], strToken.split("\\|\\|JETL\\|\\|")[4], 
						strConnectionURLTmp, strTokenSharePoint,mapConnection,JiangETLMultiServer.strUserName);
				
			} else {
				
				// Conecta na API do SharePoint
				wrapper = sharepointUtils.sharePointAuth365(mapConnectionTmp.get("usuario"), mapConnectionTmp.get("senha"), 
						strConnectionURLTmp, strTokenSharePoint,mapConnection,JiangETLMultiServer.strUserName);
			}						
			
			// Deletion uses the per-run destination text together with the configured list name.
			sharepointUtils.deleteListItem365(wrapper, strListName, _strResultsDestiny);											
		}								
	}
	
	/**
	 * Closes whatever a run left open. Each close sits in its own try, so one failure does not
	 * stop the others, and the fields are cleared only when their close succeeds.
	 */
	public void stopSharePoint() {
		
		 try {

			if(results != null) {
				results.clear();
				results = null;
			}

			if(ga != null) {
				ga.clear();
				ga = null;
			}
			
	    	if (bw!=null) {
	    		try {
	    			bw.close();
	    			bw = null;
				} catch (IOException e) {}
	    	}
	    	
	    	if (out!=null) {
	    		try {
	    			out.close();
	    			out = null;
				} catch (IOException e) {}	    		
	    	}
	    	
	    	if (stmt2!=null) {
	    		try {
	    			stmt2.close();	    	    	
	    			stmt2=null;
				} catch (Exception e) {}
	    	}
	    	
			if(pstmtDestiny != null) {
				try {
	    			pstmtDestiny.close();	    	    	
	    			pstmtDestiny=null;
	    		} catch (Exception e) {}
	    	}						
			
			if (connSQLDestiny!=null) {
				try {
					connSQLDestiny.close();	    	    	
					connSQLDestiny=null;
				} catch (Exception e) {}
			}	            
	        
	    } catch (Exception ex) {
	        logger.error("[" + strJobName  + "] Error - " + ex.toString());
	    }
	}
	
	/**
	 * Returns the rows written by the most recent file or table write. Only the read operations
	 * update this value.
	 */
	public int getTotalRegistrosProcessados()
		    {
		        return intTotalRecords;
	}

	/**
	 * Returns the rows removed from the destination by the most recent exclusion that set a count.
	 */
	public int getTotalRegistrosExcluidos()
	    {
	        return intExclusionCount;
	}		
}
