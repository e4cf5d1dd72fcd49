/*
 * Runs one configured Twitter search job through twitter4j and loads the matching tweets into
 * either a semicolon-delimited file or a database table. execute reads the job's settings from the
 * JETL_T_TWITTER metadata table and replaces <<PARMn>> placeholders with the constructor
 * parameters. It then builds the client from the job's connection entry and pages through search
 * results, sleeping whenever the rate limit is used up. For a table destination it first clears
 * old data according to the exclusion type, then batch-inserts the rows. Writers, statements and
 * the destination connection are kept in fields so that stopTwitter can close them when execute
 * fails, and the two getters report how many rows were loaded and how many were removed.
 */
package com.alnora.etl.server.common;

import com.google.api.services.analytics.Analytics;
import com.google.api.services.analytics.model.GaData;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangETLDbmsOutput;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.time.DateUtils;

import twitter4j.GeoLocation;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.RateLimitStatus;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class JiangETLTwitter {
	
	String strTwitterId;
	String strCommand;
	String strJobName;
	/**
	 * Built lazily from the first tweet written to a table destination, then reused for every
	 * later row; while it is empty the insert statement has not been prepared yet.
	 */
	String strSQL = "";
	
	HashMap<String, String> mapConnection;
	int intConnectionId = 0;
	int intConnectionIdDestiny = 0;
	/**
	 * Rows removed by the exclusion step, taken from a COUNT, an update count or a procedure
	 * message depending on the exclusion type; stays 0 for file destinations.
	 */
	int intExclusionCount = 0;
	int intTotalRecords = 0;
	/**
	 * Batch flush interval: the pending inserts are executed and committed each time
	 * intTotalRecords reaches a multiple of this value.
	 */
	int intCommitSize = 1000;
	
	Connection connSQLDestiny;
	/**
	 * Holds the metadata query only while the job row is being read, and is closed and cleared
	 * right after.
	 */
	java.sql.Statement stmt;
	
	long startTime;
	long endTime;
	long elapsed;	
	
	long startTimeExclusion;
	long endTimeExclusion;
	long elapsedExclusion;	

	/**
	 * Values substituted for the <<PARM1>> to <<PARM8>> placeholders in the job settings; a null
	 * or empty value leaves its placeholder unchanged.
	 */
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
	
	String strEncoding = "UTF-8";
	/**
	 * File writers for the FILE destination, kept as fields so stopTwitter can close them if
	 * execute fails partway through.
	 */
	OutputStreamWriter out = null;
	BufferedWriter bw = null;
	
	java.sql.Statement stmt2 = null;
	CallableStatement callableStatement = null;
	/**
	 * Batched insert into the destination table, prepared on the first tweet and closed after the
	 * final flush or by stopTwitter.
	 */
	PreparedStatement pstmtDestiny = null;
	
	Analytics.Data.Ga.Get ga;
	GaData results;
	
	JiangUtils jUtils;
	
	/**
	 * Checked before each tweet is handled; when false, execute throws, so the loop ends through
	 * the error path that closes every resource.
	 */
	boolean blnContinue = true;

	/**
	 * Only stores its arguments. mapConnection serves both to open the metadata database and to
	 * look up the Twitter and destination connection ids. The stored intConnectionId is replaced
	 * by execute when the job row is found.
	 */
	public JiangETLTwitter(String strTwitterId,
			HashMap<String, String> mapConnection, int intConnectionId,
			String strJobName, String strParm1, String strParm2,
			String strParm3, String strParm4, String strParm5,
			String strParm6, String strParm7, String strParm8,
			Logger logger) {
		this.strTwitterId = strTwitterId;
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
	
	public void execute() throws Exception {

		String strSearch = "";
		String strStartDate = "";
		String strEndDate = "";
		String strTwitterResultType = "";
		String strLanguage = "";
		String strGeoLocation = "";
		
		String strResultsType = "";
		String strResultsDestiny = "";
		
		String strExclusionType = "";
		String strDSQueryExclusion = "";
		
		// Built from the shared JiangETLMultiServer settings and used for every connection lookup
		// in execute.
		this.jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName,
				true,
				JiangETLMultiServer.strHomeDir);			
		
		// Connection 0 is the metadata repository; try-with-resources closes it as soon as the job
		// row has been read.
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, 
										Integer.MIN_VALUE)) {
		
			logger.debug("["+strJobName+"][execute] Connection Successful.");

			// make sure autocommit is off
			connSQL.setAutoCommit(false);
		
			PreparedStatement pstmtTwitter = connSQL.prepareStatement("SELECT A.TWITTER_ID, A.TWITTER_NAME, A.CONNECTION_ID, A.SEARCH_TEXT, "
					+ "A.RESULT_TYPE, A.LANGUAGE, A.START_DATE, A.END_DATE, A.GEO_LOCATION, "
					+ "A.RESULTS_TYPE, A.RESULTS_DESTINY, A.DESTINY_CONNECTION_ID, "
					+ "B.SHDESC EXCLUSION_TYPE, A.DS_QUERY_EXCLUSION "
					+ "FROM JETL_T_TWITTER A "
					+ "LEFT OUTER JOIN JETL_R_EXCLUSION_TYPE B "
					+ "ON A.EXCLUSION_TYPE_ID = B.EXCLUSION_TYPE_ID "
					+ "WHERE A.TWITTER_ID = ?");
			pstmtTwitter.setString(1, strTwitterId);
			stmt = pstmtTwitter;
			ResultSet rs = pstmtTwitter.executeQuery();
			
			// When no row matches strTwitterId, every setting stays empty and intConnectionId
			// keeps the constructor value. getInt returns 0 for a SQL NULL connection id.
			if (rs.next()) {
				intConnectionId = rs.getInt("CONNECTION_ID");
				strSearch = (rs.getString("SEARCH_TEXT")==null)?"":rs.getString("SEARCH_TEXT");
				strStartDate = (rs.getString("START_DATE")==null)?"":rs.getString("START_DATE");
				strEndDate = (rs.getString("END_DATE")==null)?"":rs.getString("END_DATE");
				strTwitterResultType = (rs.getString("RESULT_TYPE")==null)?"":rs.getString("RESULT_TYPE");
				strLanguage = (rs.getString("LANGUAGE")==null)?"":rs.getString("LANGUAGE");
				strGeoLocation = (rs.getString("GEO_LOCATION")==null)?"":rs.getString("GEO_LOCATION");
				strResultsType = (rs.getString("RESULTS_TYPE")==null)?"":rs.getString("RESULTS_TYPE");
				strResultsDestiny = (rs.getString("RESULTS_DESTINY")==null)?"":rs.getString("RESULTS_DESTINY");
				intConnectionIdDestiny = rs.getInt("DESTINY_CONNECTION_ID");
				strExclusionType = (rs.getString("EXCLUSION_TYPE")==null)?"":rs.getString("EXCLUSION_TYPE");
				strDSQueryExclusion = (rs.getString("DS_QUERY_EXCLUSION")==null)?"":rs.getString("DS_QUERY_EXCLUSION");
				
				logger.debug("["+strJobName+"][execute] - Search - "+strSearch);
				logger.debug("["+strJobName+"][execute] - Start Date - "+strStartDate);
				logger.debug("["+strJobName+"][execute] - End Date - "+strEndDate);
				logger.debug("["+strJobName+"][execute] - Language - "+strLanguage);
				logger.debug("["+strJobName+"][execute] - ResultType - "+strTwitterResultType);
				logger.debug("["+strJobName+"][execute] - GeoLocation - "+strGeoLocation);
				logger.debug("["+strJobName+"][execute] - Results To - "+strResultsType);
				logger.debug("["+strJobName+"][execute] - Results To Filename - "+strResultsDestiny);
				
			}
			rs.close();
			rs = null;
			
			stmt.close();
			stmt = null;

		}
		
		try {
			
			// Placeholders are replaced in order from PARM1 to PARM8. The Twitter result type is
			// not part of the substitution, so it must hold a literal value.
			if (strParm1!=null&&!strParm1.equals("")) {
				strSearch = strSearch.replace("<<PARM1>>", strParm1);
				strStartDate = strStartDate.replace("<<PARM1>>", strParm1);
				strEndDate = strEndDate.replace("<<PARM1>>", strParm1);
				strLanguage = strLanguage.replace("<<PARM1>>", strParm1);
				strGeoLocation = strGeoLocation.replace("<<PARM1>>", strParm1);
				
				strResultsType = strResultsType.replace("<<PARM1>>", strParm1);
				strResultsDestiny = strResultsDestiny.replace("<<PARM1>>", strParm1);
					
				strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM1>>", strParm1);
			}
			if (strParm2!=null&&!strParm2.equals("")) { 
				strSearch = strSearch.replace("<<PARM2>>", strParm2);
				strStartDate = strStartDate.replace("<<PARM2>>", strParm2);
				strEndDate = strEndDate.replace("<<PARM2>>", strParm2);
				strLanguage = strLanguage.replace("<<PARM2>>", strParm2);
				strGeoLocation = strGeoLocation.replace("<<PARM2>>", strParm2);
				
				strResultsType = strResultsType.replace("<<PARM2>>", strParm2);
				strResultsDestiny = strResultsDestiny.replace("<<PARM2>>", strParm2);
				
				strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM2>>", strParm2);
			}
			if (strParm3!=null&&!strParm3.equals("")) {
				strSearch = strSearch.replace("<<PARM3>>", strParm3);
				strStartDate = strStartDate.replace("<<PARM3>>", strParm3);
				strEndDate = strEndDate.replace("<<PARM3>>", strParm3);
				strLanguage = strLanguage.replace("<<PARM3>>", strParm3);
				strGeoLocation = strGeoLocation.replace("<<PARM3>>", strParm3);
				
				strResultsType = strResultsType.replace("<<PARM3>>", strParm3);
				strResultsDestiny = strResultsDestiny.replace("<<PARM3>>", strParm3);
				
				strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM3>>", strParm3);
			}
			if (strParm4!=null&&!strParm4.equals("")) {
				strSearch = strSearch.replace("<<PARM4>>", strParm4);
				strStartDate = strStartDate.replace("<<PARM4>>", strParm4);
				strEndDate = strEndDate.replace("<<PARM4>>", strParm4);
				strLanguage = strLanguage.replace("<<PARM4>>", strParm4);
				strGeoLocation = strGeoLocation.replace("<<PARM4>>", strParm4);
				
				strResultsType = strResultsType.replace("<<PARM4>>", strParm4);
				strResultsDestiny = strResultsDestiny.replace("<<PARM4>>", strParm4);
				
				strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM4>>", strParm4);
			}
			if (strParm5!=null&&!strParm5.equals("")) {
				strSearch = strSearch.replace("<<PARM5>>", strParm5);
				strStartDate = strStartDate.replace("<<PARM5>>", strParm5);
				strEndDate = strEndDate.replace("<<PARM5>>", strParm5);
				strLanguage = strLanguage.replace("<<PARM5>>", strParm5);
				strGeoLocation = strGeoLocation.replace("<<PARM5>>", strParm5);
				
				strResultsType = strResultsType.replace("<<PARM5>>", strParm5);
				strResultsDestiny = strResultsDestiny.replace("<<PARM5>>", strParm5);
				
				strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM5>>", strParm5);
			}
			if (strParm6!=null&&!strParm6.equals("")) {
				strSearch = strSearch.replace("<<PARM6>>", strParm6);
				strStartDate = strStartDate.replace("<<PARM6>>", strParm6);
				strEndDate = strEndDate.replace("<<PARM6>>", strParm6);
				strLanguage = strLanguage.replace("<<PARM6>>", strParm6);
				strGeoLocation = strGeoLocation.replace("<<PARM6>>", strParm6);
				
				strResultsType = strResultsType.replace("<<PARM6>>", strParm6);
				strResultsDestiny = strResultsDestiny.replace("<<PARM6>>", strParm6);
				
				strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM6>>", strParm6);
			}
			if (strParm7!=null&&!strParm7.equals("")) {
				strSearch = strSearch.replace("<<PARM7>>", strParm7);
				strStartDate = strStartDate.replace("<<PARM7>>", strParm7);
				strEndDate = strEndDate.replace("<<PARM7>>", strParm7);
				strLanguage = strLanguage.replace("<<PARM7>>", strParm7);
				strGeoLocation = strGeoLocation.replace("<<PARM7>>", strParm7);
				
				strResultsType = strResultsType.replace("<<PARM7>>", strParm7);
				strResultsDestiny = strResultsDestiny.replace("<<PARM7>>", strParm7);
				
				strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM7>>", strParm7);
			}
			if (strParm8!=null&&!strParm8.equals("")) {
				strSearch = strSearch.replace("<<PARM8>>", strParm8);
				strStartDate = strStartDate.replace("<<PARM8>>", strParm8);
				strEndDate = strEndDate.replace("<<PARM8>>", strParm8);
				strLanguage = strLanguage.replace("<<PARM8>>", strParm8);
				strGeoLocation = strGeoLocation.replace("<<PARM8>>", strParm8);
				
				strResultsType = strResultsType.replace("<<PARM8>>", strParm8);
				strResultsDestiny = strResultsDestiny.replace("<<PARM8>>", strParm8);
				
				strDSQueryExclusion = strDSQueryExclusion.replace("<<PARM8>>", strParm8);
			}

			// <<JETL_HOME>> is substituted only in the destination, so a file path can be placed
			// under the server home directory.
			strResultsDestiny = strResultsDestiny.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);			
			
			startTime = System.currentTimeMillis();	
			
			// In this map, the usuario entry is used as the OAuth access token, senha as the token
			// secret, and string-conexao as a '#'-separated list of KEY=value options.
			HashMap<String, String> mapConnectionTmp = jUtils.getConnectionMap(intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
			
			String strAccessToken = mapConnectionTmp.get("usuario");
			String strAccessTokenSecret = mapConnectionTmp.get("senha");
			String strConnectionURL = mapConnectionTmp.get("string-conexao");
			
			String strConsumerKey = "";
			String strConsumerSecret = "";
			String strProxyServer = "";
			String strProxyUser = "";
			String strProxyPassword = "";
			
			// For example, "CONSUMER_KEY=k#CONSUMER_SECRET=s#PROXY_SERVER=host:8080" yields
			// consumer key k, secret s and proxy host:8080. An option that is not given keeps its
			// empty default.
			String tmpConsumer[] = strConnectionURL.split("#");
			for(int countParameter = 0; countParameter < tmpConsumer.length; countParameter++) {
				
				if(tmpConsumer[countParameter].indexOf("CONSUMER_KEY=")>=0) {
					strConsumerKey = tmpConsumer[countParameter].split("CONSUMER_KEY=")[1];
				}
				else if(tmpConsumer[countParameter].indexOf("CONSUMER_SECRET=")>=0) {
					strConsumerSecret = tmpConsumer[countParameter].split("CONSUMER_SECRET=")[1];
				}
				else if(tmpConsumer[countParameter].indexOf("PROXY_SERVER=")>=0) {
					strProxyServer = tmpConsumer[countParameter].split("PROXY_SERVER=")[1];
				}
				else if(tmpConsumer[countParameter].indexOf("PROXY_USER=")>=0) {
					strProxyUser = tmpConsumer[countParameter].split("PROXY_USER=")[1];
				}
				else if(tmpConsumer[countParameter].indexOf("PROXY_PASSWORD=")>=0) {
					strProxyPassword = tmpConsumer[countParameter].split("PROXY_PASSWORD=")[1];
				}
				
			}			
			
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setDebugEnabled(false).setOAuthConsumerKey(strConsumerKey).setOAuthConsumerSecret(strConsumerSecret)
			  .setOAuthAccessToken(strAccessToken).setOAuthAccessTokenSecret(strAccessTokenSecret);
				
			if(!strProxyServer.equals("")) {
				// A "host:port" value sets both host and port, and a non-numeric port makes
				// Integer.valueOf throw into the error path. Without a colon only the host is set.
				if(strProxyServer.indexOf(":")>=0) {
					cb.setHttpProxyHost(strProxyServer.split(":")[0]);
					cb.setHttpProxyPort(Integer.valueOf(strProxyServer.split(":")[1]));
				}
				else {
					cb.setHttpProxyHost(strProxyServer);
				}
				if(!strProxyUser.equals("")) {
					cb.setHttpProxyUser(strProxyUser);
				}
				if(!strProxyPassword.equals("")) {
					cb.setHttpProxyPassword(strProxyPassword);
				}				
			}			
			
			TwitterFactory tf = new TwitterFactory(cb.build());
			Twitter twitter = tf.getInstance();

			// The search text is sent as given after placeholder substitution; an empty text is
			// not checked here.
			Query query = new Query(strSearch);
			if(!strStartDate.equals("")) {
				// The start date is passed through without parsing.
				query.setSince(strStartDate);
			}
			// The search's until bound only returns tweets from before the given day, so one day
			// is added to make the configured end date inclusive. If the value does not parse as
			// yyyy-MM-dd, it is sent unchanged.
			if(!strEndDate.equals("")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					query.setUntil(sdf.format(DateUtils.addDays(sdf.parse(strEndDate), 1)));
				}
				catch(Exception ex) {
					query.setUntil(strEndDate);
				}
			}
			if(!strLanguage.equals("")) {
				query.setLang(strLanguage);
			}
			if(!strTwitterResultType.equals("")) {
				// Only mixed, popular and recent are recognised; any other value leaves the API
				// default in place.
				if(strTwitterResultType.equals("mixed")) {
					query.setResultType(Query.ResultType.mixed);
				}
				else if(strTwitterResultType.equals("popular")) {
					query.setResultType(Query.ResultType.popular);
				}
				else if(strTwitterResultType.equals("recent")) {
					query.setResultType(Query.ResultType.recent);
				}
			}
			if(!strGeoLocation.equals("")) {
				// Expects latitude#longitude#radius#unit, for example "10.5#-20.25#15#km" for a 15
				// km radius around that point. Any unit other than km is treated as miles, and a
				// value that does not have exactly four parts is ignored.
				String arrGeoLocationTmp[] = strGeoLocation.split("#");
				if(arrGeoLocationTmp.length==4) {
					GeoLocation geoLocation = new GeoLocation(Double.valueOf(arrGeoLocationTmp[0]),Double.valueOf(arrGeoLocationTmp[1]));
					query.setGeoCode(geoLocation, Double.valueOf(arrGeoLocationTmp[2]), ((arrGeoLocationTmp[3].equals("km"))?Query.Unit.km:Query.Unit.mi));
				}
			}

			// Requests 100 tweets per page; further pages come from result.nextQuery().
			query.setCount(100);
			
			QueryResult result = null;
			List<Status> tweets = null;
			
			ResultSet rsExclusion = null;
			
			intTotalRecords = 0;
            // Initial budget for the /search/tweets endpoint. Each page then replaces it with the
            // status returned by that search.
            Map<String, RateLimitStatus> rateLimitStatus = twitter.getRateLimitStatus("search");
            RateLimitStatus searchTweetsRateLimit = rateLimitStatus.get("/search/tweets");
            logger.debug("You have "+searchTweetsRateLimit.getRemaining()+" calls remaining out of "+searchTweetsRateLimit.getLimit()+", Limit resets in "+searchTweetsRateLimit.getSecondsUntilReset()+" seconds");				
			
            // Fixed order of the 13 output columns; each row vector below must add its values in
            // the same order.
            LinkedList<String> lstColumnHeaders = new LinkedList<String>();
            
            lstColumnHeaders.add("ID");
            lstColumnHeaders.add("CREATED_AT");
            lstColumnHeaders.add("SCREEN_NAME");
            lstColumnHeaders.add("RETWEET_FLAG");
            lstColumnHeaders.add("SOURCE");
            lstColumnHeaders.add("RETWEET_COUNT");
            lstColumnHeaders.add("FAVORITE_COUNT");
            lstColumnHeaders.add("GEO_LOCATION");
            lstColumnHeaders.add("REPLY_SCREEN_NAME");
            lstColumnHeaders.add("IS_FAVORITED");
            lstColumnHeaders.add("IS_POSSIBLY_SENSITIVE");
            lstColumnHeaders.add("TEXT");
           	lstColumnHeaders.add("SEARCH_TEXT");
            
            // Produces "ID";"CREATED_AT";... with every name quoted and separated by semicolons.
            String strColumnHeader = "";
            for (String ch : lstColumnHeaders) {
            	if(strColumnHeader.equals("")) {
            		strColumnHeader = "\""+ch+"\"";
            	}
            	else {
					strColumnHeader += ";\""+ch+"\"";
				}
            }
            
			if(strResultsType.equals("FILE")) {
				// intTotalRecords was set to 0 above, so at this point the file is opened for
				// overwrite and the header is written first.
				if(intTotalRecords == 0) {
					out = new OutputStreamWriter(new FileOutputStream(new File(strResultsDestiny), false), strEncoding);
					bw = new BufferedWriter(out);
					bw.write(strColumnHeader);
					bw.newLine();					
				}
				else if(intTotalRecords > 0) {
					out = new OutputStreamWriter(new FileOutputStream(new File(strResultsDestiny), true), strEncoding);
					bw = new BufferedWriter(out);
				}
				
				do {
		            // When no calls remain, waits until the reset plus 2 seconds; for example, a
		            // reset in 58 s gives a sleep of 60,000 ms.
		            if (searchTweetsRateLimit.getRemaining() == 0) {
		                logger.debug("!!! Sleeping for "+searchTweetsRateLimit.getSecondsUntilReset()+" seconds due to rate limits");
		                Thread.sleep((searchTweetsRateLimit.getSecondsUntilReset() + 2) * 1000l);
		            }
		            
					result = twitter.search(query);
					tweets = result.getTweets();
					
					for (Status tweet : tweets) {
						
						if(!blnContinue) {
							throw new Exception("Interruped !!!");
						}
						
						Vector<Object> rowTmp = new Vector<Object>();
			    		rowTmp.addElement(tweet.getId());
			    		// Formats the creation time in the JVM default time zone; a new formatter
			    		// is created for each tweet.
			    		rowTmp.addElement(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tweet.getCreatedAt()));
			    		rowTmp.addElement(tweet.getUser().getScreenName());
			    		rowTmp.addElement(tweet.isRetweet());
			    		rowTmp.addElement(tweet.getSource());
			    		rowTmp.addElement(tweet.getRetweetCount());
			    		rowTmp.addElement(tweet.getFavoriteCount());
			    		// Written through String.valueOf, so a tweet without a location appears as
			    		// "null" in the file.
			    		rowTmp.addElement(tweet.getGeoLocation());
			    		rowTmp.addElement(tweet.getInReplyToScreenName());
			    		rowTmp.addElement(tweet.isFavorited());
			    		rowTmp.addElement(tweet.isPossiblySensitive());
			    		rowTmp.addElement(tweet.getText());
			    		rowTmp.addElement(strSearch);
			    		
			    		// Each value is quoted, and any embedded quote is doubled, so say "hi"
			    		// becomes "say ""hi""". Values are separated by semicolons.
			    		String strRowTmp = "";
			    		for(int columnIndex=0; columnIndex < lstColumnHeaders.size(); columnIndex++) {
			    			if(strRowTmp.equals("")) {
			    				strRowTmp = "\""+String.valueOf(rowTmp.get(columnIndex)).replace("\"", "\"\"")+"\"";
			    			}
			    			else {
			    				strRowTmp += ";\""+String.valueOf(rowTmp.get(columnIndex)).replace("\"", "\"\"")+"\"";
			    			}
			    		}
			    		bw.write(strRowTmp);
						bw.newLine();	
						intTotalRecords++;
					}
					
		            searchTweetsRateLimit = result.getRateLimitStatus();
		            
				} while ((query = result.nextQuery()) != null);
				
				if(bw != null) {
					bw.close();
				}
				if(out != null) {
					out.close();
				}
				bw = null;
				out = null;				
			}
			else {
				
				// The destination connection is opened directly through DriverManager, with
				// auto-commit off so that commits happen only at the points chosen below.
				HashMap<String, String> mapConnectionDestinyTmp = jUtils.getConnectionMap(intConnectionIdDestiny, mapConnection, JiangETLMultiServer.strHomeDir);
				
				Class.forName(mapConnectionDestinyTmp.get("driver-class"));
				connSQLDestiny = DriverManager.getConnection(mapConnectionDestinyTmp.get("string-conexao"),mapConnectionDestinyTmp.get("usuario"),mapConnectionDestinyTmp.get("senha"));				
				connSQLDestiny.setAutoCommit(false);
				
				pstmtDestiny = null;
				
				// Always true here because the counter was reset before the load, so the table is
				// cleared before each table load.
				if(intTotalRecords == 0) {	
					
					logger.info("["+strJobName+"] - Starting exclusion on destiny table...");
						 
				    // Counts the rows first, so intExclusionCount reports what the delete removed.
				    // One connection type uses DELETE <table> ALL and all others use TRUNCATE
				    // TABLE.
				    if(strExclusionType.equals("TRUNCATE")) {
				    	stmt2 = connSQLDestiny.createStatement();
				    	startTimeExclusion = System.currentTimeMillis();						    					
				    	try {
				    		rsExclusion = stmt2.executeQuery("SELECT COUNT(0) QTD FROM "+strResultsDestiny);
				    		if(rsExclusion.next()) {
								intExclusionCount = rsExclusion.getInt("QTD");
				    		}
				    		rsExclusion.close();
				    		rsExclusion = null;						    						
				    		if(mapConnectionDestinyTmp.get("tipo-conexao").equals("TERADATA")) {
				    			stmt2.executeUpdate("DELETE "+strResultsDestiny +" ALL");
				    		}
				    		else {
				    			stmt2.executeUpdate("TRUNCATE TABLE "+strResultsDestiny);
				    		}
				    	}
				    	catch(Exception ex) {
				    		// Recovery applies only when the URL contains TYPE=FASTLOAD and the
				    		// error text matches the table-being-loaded message. Any other failure
				    		// is rethrown into the outer error path.
				    		if(mapConnectionDestinyTmp.get("string-conexao").toUpperCase().indexOf("TYPE=FASTLOAD")>-1) {
				    			if(ex != null && 
				    				ex.toString().indexOf("[Error 2652] [SQLState HY000] Operation not allowed: ")>-1 &&
				    				ex.toString().indexOf(" is being Loaded.")>-1) {
				    				
				    				// table is locked by a fastload: recreate it from its own DDL
				    				logger.info("Trying recriate table...");
					    			String strDDLTable = "";					    					
					    			java.sql.Statement stmt3 = connSQLDestiny.createStatement();
					    			rsExclusion = stmt3.executeQuery("SHOW TABLE "+strResultsDestiny);
					    			if(rsExclusion.next()) {
					    				strDDLTable = rsExclusion.getString(1);
					    			}
				    				rsExclusion.close();
				    				rsExclusion = null;
				    				stmt3.close();
				    				stmt3 = null;			
				    				// When SHOW TABLE returns no DDL, nothing is dropped and the
				    				// original error is rethrown.
				    				if(strDDLTable != null && !strDDLTable.equals("")) {
										
				    					logger.info("DDL Table: "+strDDLTable);
				    					
				    					stmt3 = connSQLDestiny.createStatement();
				    					// The drop is committed before the saved DDL recreates the
				    					// table.
				    					stmt3.executeUpdate("DROP TABLE "+strResultsDestiny);
				    					connSQLDestiny.commit();
				    					stmt3.executeUpdate(strDDLTable);
				    					stmt3.close();
				    					stmt3 = null;
				    				}
				    				else {
				    					throw ex;
				    				}
				    			}
				    			else {
				    				throw ex;
				    			}
				    		}
				    		else {
				    			throw ex;
				    		}
				    	}
				    	// The commit is skipped for the connection type named here.
				    	if(!mapConnectionDestinyTmp.get("tipo-conexao").equals("SAS_IOM")) {
					    	connSQLDestiny.commit();
				    	}
				    	stmt2.close();
				    	stmt2 = null;
				    }
				    else if(strExclusionType.equals("SQL")) {
				    	if(strDSQueryExclusion != null && 
				    			!strDSQueryExclusion.trim().equals("")) {
							stmt2 = connSQLDestiny.createStatement();
						   	startTimeExclusion = System.currentTimeMillis();												    	
				    		logger.info("SQL: \n"+strDSQueryExclusion);
				    		intExclusionCount = stmt2.executeUpdate(strDSQueryExclusion);
	                        connSQLDestiny.commit();
						   	stmt2.close();
						   	stmt2 = null;
				    	}
				    }
				    else if(strExclusionType.equals("TRUNCATE_PARTITION")) {
				    	if(strDSQueryExclusion != null && 
				    			!strDSQueryExclusion.trim().equals("")) {
						   	startTimeExclusion = System.currentTimeMillis();												    	
				    		logger.info("SQL: "+strDSQueryExclusion);
				    		callableStatement = null;
				    		// The configured text is wrapped in the JDBC call escape, so it must
				    		// be a procedure name with its arguments, such as pkg.proc('x').
				    		callableStatement = connSQLDestiny.prepareCall("{call "+strDSQueryExclusion+" }");
							
			                JiangETLDbmsOutput dbmsOutput = new JiangETLDbmsOutput(connSQLDestiny);
			                // Server output must be enabled before the call so that its messages
			                // can be read afterward.
			                dbmsOutput.enable(1000000);
			                callableStatement.executeUpdate();
			                ArrayList<String> arrOutput = dbmsOutput.getMessage();

			                // the procedure reports the deleted row count as "DELETED:<n>"
			                for(String sqlMessages: arrOutput){
			                  if(sqlMessages.startsWith("DELETED:")){
			                    // For "DELETED: 42" this parses 42. When several such messages
			                    // arrive, the last one wins.
			                    intExclusionCount = Integer.parseInt(sqlMessages.substring(sqlMessages.indexOf(":")+1, sqlMessages.length()).trim());
			                  }
			                }

			                dbmsOutput.close();
			                dbmsOutput = null;
			                callableStatement.close();
			                callableStatement = null;
				    		connSQLDestiny.commit();
				    	}
				    }
				    // Measures only the exclusion step, from the start time set by the branch that
				    // ran.
				    endTimeExclusion = System.currentTimeMillis();
				    elapsedExclusion = endTimeExclusion - startTimeExclusion;
				}	
	            
				do {
		            if (searchTweetsRateLimit.getRemaining() == 0) {
		                logger.debug("!!! Sleeping for "+searchTweetsRateLimit.getSecondsUntilReset()+" seconds due to rate limits");
		                Thread.sleep((searchTweetsRateLimit.getSecondsUntilReset() + 2) * 1000l);
		            }
		            
					result = twitter.search(query);
					tweets = result.getTweets();
					
					for (Status tweet : tweets) {
						
						if(!blnContinue) {
							throw new Exception("Interruped !!!");
						}
						
						Vector<Object> rowTmp = new Vector<Object>();
			    		rowTmp.addElement(tweet.getId());
			    		rowTmp.addElement(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tweet.getCreatedAt()));
			    		rowTmp.addElement(tweet.getUser().getScreenName());
			    		rowTmp.addElement(tweet.isRetweet());
			    		rowTmp.addElement(tweet.getSource());
			    		rowTmp.addElement(tweet.getRetweetCount());
			    		rowTmp.addElement(tweet.getFavoriteCount());
			    		rowTmp.addElement(tweet.getGeoLocation());
			    		rowTmp.addElement(tweet.getInReplyToScreenName());
			    		rowTmp.addElement(tweet.isFavorited());
			    		rowTmp.addElement(tweet.isPossiblySensitive());
			    		rowTmp.addElement(tweet.getText());
			    		rowTmp.addElement(strSearch);
			    	
			    		int intColumns = 0;
			    		
			    		// Builds "INSERT INTO <table> VALUES (?,?,…)" with one marker per header,
			    		// 13 in all. With no column list, the target table's columns must match
			    		// the header order.
			    		if(strSQL.equals("")) { 
			    			strSQL = "INSERT INTO "+strResultsDestiny +" VALUES (";
			    			for(intColumns=0; intColumns < lstColumnHeaders.size(); intColumns++) {
			    				if(intColumns>0) {
				    				strSQL += ",";
			    				}
			    				strSQL += "?";
			    			}
			    			strSQL += ")";
			    			pstmtDestiny = connSQLDestiny.prepareStatement(strSQL);
			    		}
				
						for(int columnIndex=0; columnIndex < lstColumnHeaders.size(); columnIndex++) {
							// Every value is bound as a string, and nulls are stored as empty
							// strings rather than SQL NULL.
							pstmtDestiny.setString((columnIndex+1),((rowTmp.get(columnIndex)==null)?"":String.valueOf(rowTmp.get(columnIndex))));
			    		}
						pstmtDestiny.addBatch();

						intTotalRecords++;

						if(pstmtDestiny != null) {
							// With a commit size of 1000 and 2350 tweets, flushes happen at 1000
							// and 2000, and the remaining 350 are written after the loop.
							if((intTotalRecords % intCommitSize) == 0) {
								logger.debug("Total Records: "+intTotalRecords);
								pstmtDestiny.executeBatch();
								pstmtDestiny.clearBatch();
								connSQLDestiny.commit();
							}
						}
					}
					
		            searchTweetsRateLimit = result.getRateLimitStatus();
		        	
				} while ((query = result.nextQuery()) != null);

				// Flushes and commits the last partial batch. When no tweet arrived, pstmtDestiny
				// is still null and the connection is closed further down instead.
				if(pstmtDestiny != null) {
					logger.debug("Total Records: "+intTotalRecords);
					pstmtDestiny.executeBatch();
					pstmtDestiny.clearBatch();
					connSQLDestiny.commit();
	        		pstmtDestiny.close();
	        		pstmtDestiny = null;
	        		connSQLDestiny.close();
	        		connSQLDestiny = null;
				}				
			}
			
		}
		catch(Exception executeError) {
			// Any failure, including an interruption, rate-limit problem or SQL error, releases
			// the open resources and is then rethrown to the caller.
			logger.error("["+strJobName+"][execute] Error - "+executeError.toString());
			stopTwitter();
			throw executeError;
		}
		
		// Covers a table destination that received no tweets, whose connection is left open by the
		// block above.
		if(connSQLDestiny != null) {
			connSQLDestiny.close();
			connSQLDestiny = null;
		}
		
		endTime = System.currentTimeMillis();
		elapsed = (endTime - startTime);
		
		logger.info("["+strJobName+"][execute] Command was executed in "+JiangUtilsV2.formatDuration(elapsed)+".");

		logger = null;
	}
	
	/**
	 * Closes the file writers, the exclusion statement, the insert statement and the destination
	 * connection. Close errors are ignored, and each field is set to null after a successful
	 * close, so calling it again does nothing.
	 */
	public void stopTwitter() {
		try {
			if(bw != null) {
				try { bw.close(); bw = null; } catch (IOException e) {}	
			}			
			if(out != null) {
				try { out.close(); out = null; } catch (IOException e) {}	
			}			
			if (stmt2 != null) {
				try {
					stmt2.close(); stmt2 = null;
				} catch (Exception e) {}
			}
			if (pstmtDestiny != null) {
				try {
					pstmtDestiny.close(); pstmtDestiny = null;
				} catch (Exception e) {}
			}					
			if (connSQLDestiny != null) {
				try {
					connSQLDestiny.close(); connSQLDestiny = null;
				} catch (Exception e) {}
			}					
		}
		catch(Exception ex) {
			logger.error("["+strJobName+"] Error - "+ex.toString());
		}
		
	}	

	/**
	 * Number of tweets written to the file or added to the insert batch during execute.
	 */
	public int getTotalRegistrosProcessados() {
		return intTotalRecords;
	}

	/**
	 * Rows removed by the exclusion step before a table load; 0 for file destinations or when no
	 * exclusion ran.
	 */
	public int getTotalRegistrosExcluidos() {
		return intExclusionCount;
	}	

}
