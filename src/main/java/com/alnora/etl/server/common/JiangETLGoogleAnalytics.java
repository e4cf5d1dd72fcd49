/*
 * Runs one configured Google Analytics extract and loads the result into a file or a database
 * table. execute() reads the job's settings row from JETL_T_GOOGLE_ANALYTICS and replaces up to
 * eight <<PARMn>> placeholders. It then builds a service-account credential from the Analytics
 * connection's settings and pages through ga.execute() until no rows or no further page remain.
 * Each page is either written as quoted, semicolon-separated text or batch-inserted into a
 * destination table. That table is emptied once, on the first page, according to the exclusion
 * type. Open writers, statements and the destination connection live in fields so
 * stopGoogleAnalytics can close them, and the two getters report the counters that execute fills.
 */
package com.alnora.etl.server.common;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.analytics.Analytics;
import com.google.api.services.analytics.AnalyticsScopes;
import com.google.api.services.analytics.model.GaData;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangETLDbmsOutput;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class JiangETLGoogleAnalytics {
	
	String strCommand;	
	String strJobName;
	String strGoogleAnalyticsId;
	/**
	 * Insert text, built from the first row of a page; it is reset to "" before each further page
	 * so that page prepares a fresh statement on its own new connection.
	 */
	String strSQL = "";
	HashMap<String,String> mapConnection;
	/**
	 * Starts as the constructor value and is overwritten by CONNECTION_ID from the settings row;
	 * its connection supplies the service account, key file and profile id.
	 */
	int intConnectionId = 0;
	/**
	 * Connection used only when RESULTS_TYPE is not FILE; a NULL column reads as 0 through getInt.
	 */
	int intConnectionIdDestiny = 0;
	/**
	 * Rows removed on the first page: the pre-truncate COUNT, the update count of the SQL, or the
	 * DELETED: message of the procedure; it stays 0 for any other exclusion type and in FILE mode.
	 */
	int intExclusionCount = 0;	
	/**
	 * Running count across all pages; besides reporting, it decides overwrite versus append,
	 * whether the exclusion runs, the next start index and the batch flush points.
	 */
	int intTotalRecords = 0;
	/**
	 * Batch size for inserts: with 2500 rows the batch is executed and committed at 1000 and 2000,
	 * and the last 500 go in the final flush after the loop.
	 */
	int intCommitSize = 1000;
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
	 * Character set for the FILE output writer.
	 */
	String strEncoding = "Cp1252";
	/**
	 * Writer and its buffer are fields rather than locals so stopGoogleAnalytics can close a file
	 * left open by a failure mid-page.
	 */
	OutputStreamWriter out = null;
	BufferedWriter bw = null;
	Statement stmt2 = null;
	CallableStatement callableStatement = null;
	PreparedStatement pstmtDestiny = null;
	/**
	 * Request and latest response are kept as fields so stopGoogleAnalytics can clear them.
	 */
	Analytics.Data.Ga.Get ga;
	GaData results;
	JiangUtils jUtils;
	
	/**
	 * Only stores its arguments and opens nothing; a null or empty strParmN means its placeholder
	 * is left untouched in execute.
	 */
	public JiangETLGoogleAnalytics(String strGoogleAnalyticsId, HashMap<String,String> mapConnection, int intConnectionId, String strJobName, 
								  String strParm1, String strParm2, String strParm3, String strParm4, 
								  String strParm5, String strParm6, String strParm7, String strParm8, Logger logger) {									
	
			this.strGoogleAnalyticsId = strGoogleAnalyticsId;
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
			
	} // constructor
	
	/**
	 * Throws whatever any step throws without catching it, so resources opened inside the page
	 * loop stay in the fields for stopGoogleAnalytics to close.
	 */
	public void execute() throws Exception {
		
		String strIds = "";
		String strStartDate = "";
		String strEndDate = "";
		String strMetrics = "";
		String strDimensions = "";
		String strSort = "";
		String strFilters = "";
		String strSegments = "";
		String strSamplingLevel = "";
		String strIncludeEmptyRows = "";
		String strStartIndex = "";
		String strMaxResults = "";
		String strResultsType = "";
		String strResultsDestiny = "";
		String strExclusionType = "";
		String strDSQueryExclusion = "";
				
		// Obtem os parametros principais para a carga
		jUtils = new JiangUtils (JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
		
		// Try-with-resources closes the configuration connection as soon as the settings row is
		// read, before any Analytics traffic starts.
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
						
			logger.debug("[" + strJobName + "][execute] Connection Successful.");
					
			connSQL.setAutoCommit(false);
							
			PreparedStatement pstmtSource = connSQL.prepareStatement(
										"SELECT A.GOOGLE_ANALYTICS_ID, A.GOOGLE_ANALYTICS_NAME, A.CONNECTION_ID, A.IDS, A.START_DATE, " +
										"A.END_DATE, A.METRICS, A.DIMENSIONS, A.SORT, A.FILTERS, A.SEGMENTS, " +
										"A.SAMPLING_LEVEL, A.INCLUDE_EMPTY_ROWS, A.START_INDEX, A.MAX_RESULTS, " +
										"A.RESULTS_TYPE, A.RESULTS_DESTINY, A.DESTINY_CONNECTION_ID, B.SHDESC EXCLUSION_TYPE, A.DS_QUERY_EXCLUSION " +
										"FROM JETL_T_GOOGLE_ANALYTICS A " + 
										"LEFT OUTER JOIN JETL_R_EXCLUSION_TYPE B ON " +
										"A.EXCLUSION_TYPE_ID = B.EXCLUSION_TYPE_ID " + 
										"WHERE A.GOOGLE_ANALYTICS_ID = ?");
			pstmtSource.setString(1, strGoogleAnalyticsId);
			// Keeping the statement in the stmt field lets the close below go through it.
			stmt = pstmtSource;
				
			ResultSet rs = pstmtSource.executeQuery();
			// If no row matches, every setting stays "" and intConnectionId keeps its constructor
			// value; if several rows match, the last one read wins.
			while (rs.next()) {			
				intConnectionId = rs.getInt("CONNECTION_ID");
				// Each NULL column becomes "" so the later replace and equals calls never meet a
				// null.
				strIds = (rs.getString("IDS") == null ? "" : rs.getString("IDS"));
				strStartDate = (rs.getString("START_DATE") == null ? "" : rs.getString("START_DATE"));
				strEndDate = (rs.getString("END_DATE") == null ? "" : rs.getString("END_DATE"));
				strMetrics = (rs.getString("METRICS") == null ? "" : rs.getString("METRICS"));
				strDimensions = (rs.getString("DIMENSIONS") == null ? "" : rs.getString("DIMENSIONS"));
				strSort = (rs.getString("SORT") == null ? "" : rs.getString("SORT"));
				strFilters = (rs.getString("FILTERS") == null ? "" : rs.getString("FILTERS"));
				strSegments = (rs.getString("SEGMENTS") == null ? "" : rs.getString("SEGMENTS"));
				strSamplingLevel = (rs.getString("SAMPLING_LEVEL") == null ? "" : rs.getString("SAMPLING_LEVEL"));
				strIncludeEmptyRows = (rs.getString("INCLUDE_EMPTY_ROWS") == null ? "" : rs.getString("INCLUDE_EMPTY_ROWS"));
				strStartIndex = (rs.getString("START_INDEX") == null ? "" : rs.getString("START_INDEX"));
				strMaxResults = (rs.getString("MAX_RESULTS") == null ? "" : rs.getString("MAX_RESULTS"));
				strResultsType = (rs.getString("RESULTS_TYPE") == null ? "" : rs.getString("RESULTS_TYPE"));
				strResultsDestiny = (rs.getString("RESULTS_DESTINY") == null ? "" : rs.getString("RESULTS_DESTINY"));				
				intConnectionIdDestiny = rs.getInt("DESTINY_CONNECTION_ID");
				strExclusionType = (rs.getString("EXCLUSION_TYPE") == null ? "" : rs.getString("EXCLUSION_TYPE"));				
				strDSQueryExclusion = (rs.getString("DS_QUERY_EXCLUSION") == null ? "" : rs.getString("DS_QUERY_EXCLUSION"));				
				
			}
			
			rs.close();
			stmt.close();		
			
		}		
			
	
		// Logged before substitution, so the log shows the raw placeholders rather than the final
		// values.
		logger.debug("[" + strJobName + "][execute] - Ids - " + strIds);
		logger.debug("[" + strJobName + "][execute] - Start Date - " + strStartDate);
		logger.debug("[" + strJobName + "][execute] - End Date - " + strEndDate); 
		logger.debug("[" + strJobName + "][execute] - Metrics - " + strMetrics);
		logger.debug("[" + strJobName + "][execute] - Dimensions - " + strDimensions);
		logger.debug("[" + strJobName + "][execute] - Sort - " + strSort);
		logger.debug("[" + strJobName + "][execute] - Filters - " + strFilters);
		logger.debug("[" + strJobName + "][execute] - Segments - " + strSegments);
		logger.debug("[" + strJobName + "][execute] - Sampling Level - " + strSamplingLevel);
		logger.debug("[" + strJobName + "][execute] - Include Empty Rows - " + strIncludeEmptyRows);
		logger.debug("[" + strJobName + "][execute] - Start Index - " + strStartIndex);
		logger.debug("[" + strJobName + "][execute] - Max Results - " + strMaxResults);
		logger.debug("[" + strJobName + "][execute] - Results To - " + strResultsType);
		logger.debug("[" + strJobName + "][execute] - Results To Filename - " + strResultsDestiny);		
	
		// Verifica se enviou algum parametro
		if (strParm1 != null && !strParm1.equals("")) {
			
			strIds = strIds.replace("<<PARM1>>", strParm1);
			strStartDate = strStartDate.replace("<<PARM1>>", strParm1);			
			strEndDate = strEndDate.replace("<<PARM1>>", strParm1);			
			strMetrics = strMetrics.replace("<<PARM1>>", strParm1);
			strDimensions = strDimensions.replace("<<PARM1>>", strParm1);
			strSort = strSort.replace("<<PARM1>>", strParm1);
			strFilters = strFilters.replace("<<PARM1>>", strParm1);
			strSegments = strSegments.replace("<<PARM1>>", strParm1);
			strSamplingLevel = strSamplingLevel.replace("<<PARM1>>", strParm1);
			strIncludeEmptyRows = strIncludeEmptyRows.replace("<<PARM1>>", strParm1);
			strStartIndex = strStartIndex.replace("<<PARM1>>", strParm1);
			strMaxResults = strMaxResults.replace("<<PARM1>>", strParm1);
			strResultsType = strResultsType.replace("<<PARM1>>", strParm1);
			strResultsDestiny = strResultsDestiny.replace("<<PARM1>>", strParm1);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM1>>", strParm1);
			
		}

		if (strParm2 != null && !strParm2.equals("")) {
			
			strIds = strIds.replace("<<PARM2>>", strParm2);
			strStartDate = strStartDate.replace("<<PARM2>>", strParm2);			
			strEndDate = strEndDate.replace("<<PARM2>>", strParm2);			
			strMetrics = strMetrics.replace("<<PARM2>>", strParm2);
			strDimensions = strDimensions.replace("<<PARM2>>", strParm2);
			strSort = strSort.replace("<<PARM2>>", strParm2);
			strFilters = strFilters.replace("<<PARM2>>", strParm2);
			strSegments = strSegments.replace("<<PARM2>>", strParm2);
			strSamplingLevel = strSamplingLevel.replace("<<PARM2>>", strParm2);
			strIncludeEmptyRows = strIncludeEmptyRows.replace("<<PARM2>>", strParm2);
			strStartIndex = strStartIndex.replace("<<PARM2>>", strParm2);
			strMaxResults = strMaxResults.replace("<<PARM2>>", strParm2);
			strResultsType = strResultsType.replace("<<PARM2>>", strParm2);
			strResultsDestiny = strResultsDestiny.replace("<<PARM2>>", strParm2);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM2>>", strParm2);
			
		}

		if (strParm3 != null && !strParm3.equals("")) {
			
			strIds = strIds.replace("<<PARM3>>", strParm3);
			strStartDate = strStartDate.replace("<<PARM3>>", strParm3);			
			strEndDate = strEndDate.replace("<<PARM3>>", strParm3);			
			strMetrics = strMetrics.replace("<<PARM3>>", strParm3);
			strDimensions = strDimensions.replace("<<PARM3>>", strParm3);
			strSort = strSort.replace("<<PARM3>>", strParm3);
			strFilters = strFilters.replace("<<PARM3>>", strParm3);
			strSegments = strSegments.replace("<<PARM3>>", strParm3);
			strSamplingLevel = strSamplingLevel.replace("<<PARM3>>", strParm3);
			strIncludeEmptyRows = strIncludeEmptyRows.replace("<<PARM3>>", strParm3);
			strStartIndex = strStartIndex.replace("<<PARM3>>", strParm3);
			strMaxResults = strMaxResults.replace("<<PARM3>>", strParm3);
			strResultsType = strResultsType.replace("<<PARM3>>", strParm3);
			strResultsDestiny = strResultsDestiny.replace("<<PARM3>>", strParm3);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM3>>", strParm3);
			
		}

		if (strParm4 != null && !strParm4.equals("")) {
			
			strIds = strIds.replace("<<PARM4>>", strParm4);
			strStartDate = strStartDate.replace("<<PARM4>>", strParm4);			
			strEndDate = strEndDate.replace("<<PARM4>>", strParm4);			
			strMetrics = strMetrics.replace("<<PARM4>>", strParm4);
			strDimensions = strDimensions.replace("<<PARM4>>", strParm4);
			strSort = strSort.replace("<<PARM4>>", strParm4);
			strFilters = strFilters.replace("<<PARM4>>", strParm4);
			strSegments = strSegments.replace("<<PARM4>>", strParm4);
			strSamplingLevel = strSamplingLevel.replace("<<PARM4>>", strParm4);
			strIncludeEmptyRows = strIncludeEmptyRows.replace("<<PARM4>>", strParm4);
			strStartIndex = strStartIndex.replace("<<PARM4>>", strParm4);
			strMaxResults = strMaxResults.replace("<<PARM4>>", strParm4);
			strResultsType = strResultsType.replace("<<PARM4>>", strParm4);
			strResultsDestiny = strResultsDestiny.replace("<<PARM4>>", strParm4);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM4>>", strParm4);
			
		}

		if (strParm5 != null && !strParm5.equals("")) {
			
			strIds = strIds.replace("<<PARM5>>", strParm5);
			strStartDate = strStartDate.replace("<<PARM5>>", strParm5);			
			strEndDate = strEndDate.replace("<<PARM5>>", strParm5);			
			strMetrics = strMetrics.replace("<<PARM5>>", strParm5);
			strDimensions = strDimensions.replace("<<PARM5>>", strParm5);
			strSort = strSort.replace("<<PARM5>>", strParm5);
			strFilters = strFilters.replace("<<PARM5>>", strParm5);
			strSegments = strSegments.replace("<<PARM5>>", strParm5);
			strSamplingLevel = strSamplingLevel.replace("<<PARM5>>", strParm5);
			strIncludeEmptyRows = strIncludeEmptyRows.replace("<<PARM5>>", strParm5);
			strStartIndex = strStartIndex.replace("<<PARM5>>", strParm5);
			strMaxResults = strMaxResults.replace("<<PARM5>>", strParm5);
			strResultsType = strResultsType.replace("<<PARM5>>", strParm5);
			strResultsDestiny = strResultsDestiny.replace("<<PARM5>>", strParm5);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM5>>", strParm5);
			
		}

		if (strParm6 != null && !strParm6.equals("")) {
			
			strIds = strIds.replace("<<PARM6>>", strParm6);
			strStartDate = strStartDate.replace("<<PARM6>>", strParm6);			
			strEndDate = strEndDate.replace("<<PARM6>>", strParm6);			
			strMetrics = strMetrics.replace("<<PARM6>>", strParm6);
			strDimensions = strDimensions.replace("<<PARM6>>", strParm6);
			strSort = strSort.replace("<<PARM6>>", strParm6);
			strFilters = strFilters.replace("<<PARM6>>", strParm6);
			strSegments = strSegments.replace("<<PARM6>>", strParm6);
			strSamplingLevel = strSamplingLevel.replace("<<PARM6>>", strParm6);
			strIncludeEmptyRows = strIncludeEmptyRows.replace("<<PARM6>>", strParm6);
			strStartIndex = strStartIndex.replace("<<PARM6>>", strParm6);
			strMaxResults = strMaxResults.replace("<<PARM6>>", strParm6);
			strResultsType = strResultsType.replace("<<PARM6>>", strParm6);
			strResultsDestiny = strResultsDestiny.replace("<<PARM6>>", strParm6);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM6>>", strParm6);
			
		}

		if (strParm7 != null && !strParm7.equals("")) {
			
			strIds = strIds.replace("<<PARM7>>", strParm7);
			strStartDate = strStartDate.replace("<<PARM7>>", strParm7);			
			strEndDate = strEndDate.replace("<<PARM7>>", strParm7);			
			strMetrics = strMetrics.replace("<<PARM7>>", strParm7);
			strDimensions = strDimensions.replace("<<PARM7>>", strParm7);
			strSort = strSort.replace("<<PARM7>>", strParm7);
			strFilters = strFilters.replace("<<PARM7>>", strParm7);
			strSegments = strSegments.replace("<<PARM7>>", strParm7);
			strSamplingLevel = strSamplingLevel.replace("<<PARM7>>", strParm7);
			strIncludeEmptyRows = strIncludeEmptyRows.replace("<<PARM7>>", strParm7);
			strStartIndex = strStartIndex.replace("<<PARM7>>", strParm7);
			strMaxResults = strMaxResults.replace("<<PARM7>>", strParm7);
			strResultsType = strResultsType.replace("<<PARM7>>", strParm7);
			strResultsDestiny = strResultsDestiny.replace("<<PARM7>>", strParm7);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM7>>", strParm7);
			
		}

		if (strParm8 != null && !strParm8.equals("")) {
						
			strIds = strIds.replace("<<PARM8>>", strParm8);
			strStartDate = strStartDate.replace("<<PARM8>>", strParm8);			
			strEndDate = strEndDate.replace("<<PARM8>>", strParm8);			
			strMetrics = strMetrics.replace("<<PARM8>>", strParm8);
			strDimensions = strDimensions.replace("<<PARM8>>", strParm8);
			strSort = strSort.replace("<<PARM8>>", strParm8);
			strFilters = strFilters.replace("<<PARM8>>", strParm8);
			strSegments = strSegments.replace("<<PARM8>>", strParm8);
			strSamplingLevel = strSamplingLevel.replace("<<PARM8>>", strParm8);
			strIncludeEmptyRows = strIncludeEmptyRows.replace("<<PARM8>>", strParm8);
			strStartIndex = strStartIndex.replace("<<PARM8>>", strParm8);
			strMaxResults = strMaxResults.replace("<<PARM8>>", strParm8);
			strResultsType = strResultsType.replace("<<PARM8>>", strParm8);
			strResultsDestiny = strResultsDestiny.replace("<<PARM8>>", strParm8);
			strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM8>>", strParm8);
			
		}
			
		// <<JETL_HOME>> is resolved only in the destination and only after the eight parameters,
		// so a parameter value may itself contain it.
		strResultsDestiny = strResultsDestiny.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
			
		// Define o timer da carga
		startTime = System.currentTimeMillis();					
		
		// pega os parametros de conexao
		HashMap<String,String> mapConnectionTmp = jUtils.getConnectionMap(intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		// The connection string is a '#'-separated list of KEY=value items. Example:
		// "SERVICE_ACCOUNT_ID=a@b#P12_FILE=/k.p12#PROFILE_ID=123" yields the three values used
		// below.
		String[] arrGoogleAnalyticsParameters = mapConnectionTmp.get("string-conexao").split("#");
		String strServiceAccountEmail = "";
		String strGoogleAnalyticsP12 = "";
		String strGoogleAnalyticsProfileId = "";
				
		for (String item : arrGoogleAnalyticsParameters) {					
			
			if (item.startsWith("SERVICE_ACCOUNT_ID=")) {
				// split("=")[1] keeps only the text between the first and second '='; an item with
				// nothing after '=' has no index 1 and throws.
				strServiceAccountEmail = item.split("=")[1];
			} else if (item.startsWith("P12_FILE=")) {
				strGoogleAnalyticsP12 = item.split("=")[1];
			} else if (item.startsWith("ACCOUNT_ID=")) {
				
			} else if (item.startsWith("PROPERTY_ID=")) {
				
			} else if (item.startsWith("PROFILE_ID=")) {
				strGoogleAnalyticsProfileId = item.split("=")[1];
			} // fim do if
			
		} // fim do for da lista de parametros de conexao
		
        LinkedHashMap<String, Object> mapGoogleAnalyticsQueryParameters = new LinkedHashMap<String, Object>();
        HttpTransport httpTransport = null;
        JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
        String APPLICATION_NAME = "JETL";        
        mapGoogleAnalyticsQueryParameters.put("IDS", strGoogleAnalyticsProfileId);
        
    	// With a configured proxy, the transport is built by hand with Google's certificate store
    	// and that proxy; otherwise the library's default trusted transport is used.
    	Proxy proxy = jUtils.getProxy(launcherJETL.getHomeDir());
    	if (proxy != null) {    		    		
    		NetHttpTransport.Builder builder = new NetHttpTransport.Builder();
    		builder.trustCertificates(GoogleUtils.getCertificateTrustStore());    		
    		builder.setProxy(proxy);
            httpTransport = builder.build();    		
    	} else {
    		httpTransport = GoogleNetHttpTransport.newTrustedTransport();
    	} // fim do if
    	
        // Authenticates as the service account using the P12 private key file and requests every
        // Analytics scope.
        GoogleCredential credential = new GoogleCredential.Builder()
            .setTransport(httpTransport)
            .setJsonFactory(jsonFactory)
            .setServiceAccountId(strServiceAccountEmail)
            .setServiceAccountPrivateKeyFromP12File(new File(strGoogleAnalyticsP12))
            .setServiceAccountScopes(AnalyticsScopes.all())
            .build();
        
        
	    Analytics analytics = new Analytics.Builder(httpTransport, jsonFactory, credential).setApplicationName(APPLICATION_NAME).build();
	    
	    // Make a request to the API.
	    ga = analytics.data().ga().get("ga:" + strGoogleAnalyticsProfileId, strStartDate, strEndDate, strMetrics);
	    
	    // atualiza os parametros
	    if (!strDimensions.equals(""))
	    	ga.setDimensions(strDimensions);
	    
	    if (!strSort.equals(""))
	    	ga.setSort(strSort);
	    
	    if (!strFilters.equals(""))
	    	ga.setFilters(strFilters);
	    
	    if (!strSegments.equals(""))
	    	ga.setSegment(strSegments);
	    
	    // "0" counts as unset for sampling level, as it does for start index and max results
	    // below.
	    if (!strSamplingLevel.equals("") && !strSamplingLevel.equals("0"))
	    	ga.setSamplingLevel(strSamplingLevel);
	    
	    // Any non-empty value other than "N" turns empty rows on.
	    if (!strIncludeEmptyRows.equals(""))
	    	ga.setIncludeEmptyRows(!strIncludeEmptyRows.equals("N") ? true : false);
	    
	    if (!strStartIndex.equals("") && !strStartIndex.equals("0"))
	    	ga.setStartIndex(Integer.parseInt(strStartIndex));
	    
	    // A positive MAX_RESULTS is both the page size and the overall cap; "0" means no cap and
	    // pages of 10000. A non-numeric value makes parseInt throw before any request is sent.
	    if (!strMaxResults.equals("") && !strMaxResults.equals("0"))
	    	ga.setMaxResults(Integer.parseInt(strMaxResults));
	    else if (!strMaxResults.equals("") && strMaxResults.equals("0")) // quando for 0, processa tudo o que vier do Google
	    	ga.setMaxResults(10000);
	    
	    // Each pass requests one page and processes it; the flag is cleared when a page is empty
	    // or when no further page is wanted.
	    boolean blnContinue = true;
	    intTotalRecords = 0;	    
	    
	    // processa
	    while (blnContinue) {
	    
	        // define o offset qdo for mais que a primeira rodada
	        if (intTotalRecords > 0)
	        	ga.setStartIndex((!strStartIndex.equals("") && !strStartIndex.equals("0") ? Integer.parseInt(strStartIndex) : 1) + intTotalRecords);
		    
		    // executa o comando do google
		    results = ga.execute();
		    
		    // verifica se tem resultados		    
		    if (results != null && results.getRows() != null && results.getRows().isEmpty() == false) {
		    
			    // Only the profile name is logged; the rest of the profile info is not read.
			    logger.debug("View (Profile) Name: " + results.getProfileInfo().getProfileName());
			    // The column headers fix how many values are read from each row, both for the file
			    // and for the insert.
			    List<GaData.ColumnHeaders> lstColumnHeaders = results.getColumnHeaders();
			    String strColumnHeader = "";
			    
			    for (GaData.ColumnHeaders ch : lstColumnHeaders) {
			    	// Header names are quoted and joined by ';'. Example: ga:date and ga:sessions
			    	// give "ga:date";"ga:sessions".
			    	if (strColumnHeader.equals(""))
			    		strColumnHeader = "\"" + ch.getName() + "\"";
			    	else
			    		strColumnHeader += ";\"" + ch.getName() + "\"";				    		
			    } // fim do for - header
			    
			    // rows
			    List<List<String>> lstRows = results.getRows();
			    
			    // processa
			    if (strResultsType.equals("FILE")) { // arquivo
			    	// The first page overwrites the file and writes the header; later pages reopen
			    	// it in append mode and skip the header.
			    	if (!lstRows.isEmpty() && intTotalRecords == 0) {
			    		out = new OutputStreamWriter(new FileOutputStream(new File(strResultsDestiny), false), strEncoding);
						bw = new BufferedWriter(out);	    		
						bw.write(strColumnHeader);
						bw.newLine();			    	
			    	} else if (!lstRows.isEmpty() && intTotalRecords > 0) {
			    		out = new OutputStreamWriter(new FileOutputStream(new File(strResultsDestiny), true), strEncoding);
						bw = new BufferedWriter(out);
			    	}	    	
				    
				    for (List<String> row : lstRows) {
				    	String strRowTmp = "";
				    	// Values are wrapped in quotes as they arrive, in header order, joined by
				    	// ';', matching the header layout.
				    	for (int columnIndex = 0; columnIndex < lstColumnHeaders.size(); columnIndex++) {
				    		if (strRowTmp.equals(""))
				    			strRowTmp = "\"" + row.get(columnIndex) + "\"";
				    		else
				    			strRowTmp += ";\"" + row.get(columnIndex) + "\"";				    		
				    	}
				    	bw.write(strRowTmp);
				    	bw.newLine();
				    	
				    	intTotalRecords++;
				    } // final do for - rows
				    
					// fecha arquivos
					if (bw != null) {
						bw.close();
					}
					if (out != null) {
						out.close();
					}
					
					// objetos para recriar
					bw = null;
					out = null;					
			    	
			    } else { // banco de dados
			    
			    	// The destination map supplies the keys "driver-class", "string-conexao",
			    	// "usuario" and "senha"; a new connection is opened for every page and closed
			    	// at that page's end.
			    	HashMap<String,String> mapConnectionDestinyTmp = jUtils.getConnectionMap(intConnectionIdDestiny, mapConnection, JiangETLMultiServer.strHomeDir);	    			
			    	
					// chama o driver jdbc
					Class.forName(mapConnectionDestinyTmp.get("driver-class"));			
					// conexao com o banco de dados
					connSQLDestiny = DriverManager.getConnection(mapConnectionDestinyTmp.get("string-conexao"), mapConnectionDestinyTmp.get("usuario"), mapConnectionDestinyTmp.get("senha"));
					connSQLDestiny.setAutoCommit(false);
					// Cleared each page so the statement from a previous page, already closed, is
					// never reused.
					pstmtDestiny = null;
									
					// Runs only on the first page, so the table is emptied once per load. An empty
					// or unknown exclusion type deletes nothing, but the timing is still logged.
					if (intTotalRecords == 0) {
						logger.info("[" + strJobName + "] - Starting exclusion on destiny table...");
						startTimeExclusion = System.currentTimeMillis();
						
						if (strExclusionType.equals("TRUNCATE")) {							
							stmt2 = connSQLDestiny.createStatement();
							
							// captura o tempo
							startTimeExclusion = System.currentTimeMillis();
							
					    	// executa a exclusao					
							ResultSet rsExclusion = stmt2.executeQuery("SELECT COUNT(0) QTD FROM " + strResultsDestiny);
							if (rsExclusion.next())
								intExclusionCount = rsExclusion.getInt("QTD");			
							
							rsExclusion.close();
							rsExclusion = null;	    		
							stmt2.executeUpdate("TRUNCATE TABLE " + strResultsDestiny);
							
							connSQLDestiny.commit();
							stmt2.close();
							stmt2 = null; // reseta
							
						} else if (strExclusionType.equals("SQL")) {								
							stmt2 = connSQLDestiny.createStatement();
							
							// captura o tempo
							startTimeExclusion = System.currentTimeMillis();
							
							logger.info("SQL: \n" + strDSQueryExclusion);
				    		// The statement's update count becomes the exclusion count; the text
				    		// runs as-is after parameter substitution.
				    		intExclusionCount = stmt2.executeUpdate(strDSQueryExclusion);
							
							connSQLDestiny.commit();
							stmt2.close();
							stmt2 = null; // reseta							
						} else if (strExclusionType.equals("TRUNCATE_PARTITION")) {														
							// captura o tempo
							startTimeExclusion = System.currentTimeMillis();
							logger.info("SQL: " + strDSQueryExclusion);
							
							callableStatement = null;
							// DS_QUERY_EXCLUSION holds the procedure call body and is wrapped in
							// the JDBC call escape.
							callableStatement = connSQLDestiny.prepareCall("{call " + strDSQueryExclusion + " }");
							
							// dbms_output class
							JiangETLDbmsOutput dbmsOutput = new JiangETLDbmsOutput( connSQLDestiny );
							// Output capture is enabled before the call so the procedure's
							// messages can be read back after it finishes.
							dbmsOutput.enable( 1000000 );
							
							// execute 
							callableStatement.executeUpdate();
							
							ArrayList<String> arrOutput = dbmsOutput.getMessage();
							
							// varre as mensagens
							for (String sqlMessages : arrOutput) {
								
								// A message "DELETED: 42" yields 42 from the text after the colon;
								// if several such messages arrive, the last one wins.
								if (sqlMessages.startsWith("DELETED:")) // pega o total de registros delados
									intExclusionCount = Integer.parseInt(sqlMessages.substring(sqlMessages.indexOf(":") + 1, sqlMessages.length()).trim());
								
							} // final do for (arrOutput)
							
							dbmsOutput.close();
							dbmsOutput = null;
							callableStatement.close();
							callableStatement = null;
							
							connSQLDestiny.commit();							
						} // final do if de TRUNCATE/SQL/TRUNCATE_PARTITION

						// captura o tempo no fim da exlusao
						endTimeExclusion = System.currentTimeMillis();
						elapsedExclusion = endTimeExclusion - startTimeExclusion;
						
						logger.info("[" + strJobName + "] - Exclusion was executed in " + JiangUtilsV2.formatDuration(elapsedExclusion) + ".");
					} // final do if qdo nao tiver registros anteriores
							
				    // processa
				    for (List<String> row : lstRows) {
				    
				    	// The insert lists no columns and binds one '?' per header, so the
				    	// destination table's columns must match the report's column count and
				    	// order. Example: 3 headers give VALUES (?,?,?).
				    	if (strSQL.equals("")) {
				    		
				    		strSQL = "INSERT INTO " + strResultsDestiny + " VALUES (";
				    		
						    for (int intColumns = 0; intColumns < lstColumnHeaders.size(); intColumns++) {
			    					    			
						    	if (intColumns > 0)
						    		strSQL += ",";									    		
								strSQL += "?";
				    			    	
						    } // final do for - columns

						    strSQL += ")";					    
						    pstmtDestiny = connSQLDestiny.prepareStatement(strSQL);
				    		
				    	} // fim do if da primeira vez
				    	    			    
			    		// itera sobre as colunas da linha
		    			for (int columnIndex = 0; columnIndex < lstColumnHeaders.size(); columnIndex++) {
		    				// Every value is bound as a string, so any conversion to the column
		    				// types is left to the driver and database.
		    				pstmtDestiny.setString(columnIndex + 1, row.get(columnIndex));				    					    			
					    } // final do for - columns					    
		    			
		    			pstmtDestiny.addBatch();
		    			intTotalRecords++;
		    			
		    			// The flush points use the total across pages, not the count within the
		    			// page. Example: after a 10000-row first page, a 1500-row second page
		    			// flushes at 11000 and leaves 500 for the final flush.
		    			if (pstmtDestiny != null && intTotalRecords % intCommitSize == 0) {					    					    								    	
							logger.debug("Total Records: " + intTotalRecords);
							pstmtDestiny.executeBatch();
							pstmtDestiny.clearBatch();
							connSQLDestiny.commit();
						}							
				    		
				    } // final do for - rows
				    
				    // realiza o commit final
					if (pstmtDestiny != null) {
						logger.debug("Total Records: " + intTotalRecords);
						pstmtDestiny.executeBatch();
						pstmtDestiny.clearBatch();
						connSQLDestiny.commit();
						pstmtDestiny.close();
						pstmtDestiny = null;
						connSQLDestiny.close();
						connSQLDestiny = null;
					}				    
				    
			    } // fim do if de arquivo/banco de dados
			    
				// se houver mais paginas, vamos processar novamente
				if (results.getNextLink() != null && (strMaxResults.equals("") || strMaxResults.equals("0") || intTotalRecords < Integer.parseInt(strMaxResults))) {
					blnContinue = true;
					strSQL = "";
					// Shrinks the next page to what the cap still allows. Example: MAX_RESULTS 300
					// with 200 rows loaded gives a 100-row request starting at 201.
					if (!strMaxResults.equals("") && !strMaxResults.equals("0"))
						ga.setMaxResults(Integer.parseInt(strMaxResults) - intTotalRecords);
				} else {
					blnContinue = false;
				}
		    	    		    			    
		    } else { // sem resultados
		    	
				logger.debug("No results found");    	
		    	blnContinue = false;
		    	
		    } // fim do if dos resultados
		    	    		    
		} // fim do while
		
		// Define o timer da carga
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;

		logger.info("[" + strJobName + "][execute] Command was executed in " + JiangUtilsV2.formatDuration(elapsed) + ".");
		logger = null;
	    			
	} // execute
	
	/**
	 * Empties the Analytics request and response, then closes any open writer, statement and
	 * destination connection. Each close has its own try, so one failure does not stop the rest,
	 * and each field is nulled once it closes.
	 */
	public void stopGoogleAnalytics() {
		
		try {
			
			if (results != null) {
				results.clear();
				results = null;
			} // fim do if
			
			if (ga != null) {
				ga.clear();
				ga = null;
			} // fim do if
			
		  	// fecha arquivos
			if (bw != null) {
				try {
					bw.close();			
					bw = null;
				} catch (IOException fnfe) {
					
				} // fim do try/catch
			} // fim do if (bw)
			
			if (out != null) {
				try {
					out.close();
					out = null;
				} catch (IOException fnfe) {
					
				} // fim do try/catch
			} // fim do if (out)
			
			if (stmt2 != null) {
				try {
					stmt2.close();
					stmt2 = null;
				} catch (Exception ex) {
				}			
			}
			
			if (pstmtDestiny != null) {
				try {
					pstmtDestiny.close();
					pstmtDestiny = null;
				} catch (Exception ex) {
				}			
			}
			
			if (connSQLDestiny != null) {
				try {
					connSQLDestiny.close();
					connSQLDestiny = null;
				} catch (Exception ex) {
				}			
			}
		
		} catch (Exception ex) {
			logger.error("[" + strJobName + "] Error - " + ex.toString());		
		}
		
	} // fim do stopGoogleAnalytics
	
	/**
	 * Rows written or inserted across all pages of the last execute.
	 */
	public int getTotalRegistrosProcessados() {
		return intTotalRecords;
	} // fim do getTotalRegistrosProcessados
	
	/**
	 * Rows reported as removed by the first-page exclusion; 0 when none ran.
	 */
	public int getTotalRegistrosExcluidos() {
		return intExclusionCount;
	} // fim do getTotalRegistrosExcluidos
	
} // fim da classe JiangETLGoogleAnalytics
