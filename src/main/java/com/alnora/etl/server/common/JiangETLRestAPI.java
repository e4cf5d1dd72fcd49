/*
 * Runs one configured HTTP request job: it reads the request definition and its linked connection
 * by id from configuration tables, fills placeholders in every request field, then sends the
 * request with OkHttp and streams the response body into a file. execute loads the definition into
 * the instance's "Tmp" fields and replaces the home-directory and PARM1 to PARM8 placeholders. If
 * any field holds a "<<JETL:TAG:...>>" placeholder, it calls executeRestAPI once per row of a tag
 * lookup; otherwise it calls it once. executeRestAPI reads the connection fields and jUtils that
 * execute sets, so execute must run first. The call, response and writer are kept in fields so
 * stopRestAPI can cancel or close them.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.SleepUtils;
import com.alnora.etl.common.launcherJETL;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Proxy;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One instance serves one job run: constructor arguments and the loaded definition live in fields
 * that execute fills and executeRestAPI reads.
 */
public class JiangETLRestAPI {

	String strRestAPIId = "";
	String strJobName = "";
	/**
	 * Connection settings for the configuration database; execute reads "driver-class" from it and
	 * passes it to getConnection and getTagValueList.
	 */
	HashMap<String, String> mapConnection = null;
	Connection connSQL = null;
	Connection connSQLDestino = null;
	Statement stmt = null;
	long startTime = 0;
	long endTime = 0;
	long elapsed = 0;
	/**
	 * Job parameters that replace the matching "<<PARMn>>" placeholders; a null or empty value
	 * leaves its placeholder in the text unchanged.
	 */
	String strParm1 = "";
	String strParm2 = "";
	String strParm3 = "";
	String strParm4 = "";
	String strParm5 = "";
	String strParm6 = "";
	String strParm7 = "";
	String strParm8 = ""; 
	String fromServer = "";
	String fromUser = "";
	Logger logger = null;
	String strEncoding = "Cp1252";
	OutputStreamWriter out = null;
	BufferedWriter bw = null;
	JiangUtils jUtils = null;

	/**
	 * Values of the last row read from the configuration query; each starts as "" and stays "" if
	 * no row matches the id.
	 */
	String strRestAPINameTmp = "";
	String strRequestTypeTmp = "";
	String strRequestEndPointTmp = "";
	String strRequestHeaderTmp = "";
	String strPathParamsTmp = "";
	String strQueryParamsTmp = "";
	String strBodyParamsTmp = "";
	String strDestinyDirectoryTmp = "";
	String strFilenameTmp = "";
	String strConnectionNameTmp = "";
	String strConnectionURLTmp = "";
	String strConnectionUserTmp = "";
	String strConnectionPasswordTmp = "";
	/**
	 * In execute, the request, endpoint, header, path, query, body, directory and filename fields
	 * are overwritten per tag row and reset from saved copies.
	 */
	String strConnectionTypeTmp = "";    

	/**
	 * Set by executeRestAPI and read by stopRestAPI, so a running request can be cancelled from
	 * outside the method.
	 */
	Request request = null;
	Call call = null;
	Response response = null;
	ResponseBody responseBody = null;

	/**
	 * Size, in characters, of both the reader buffer and the copy buffer used when saving the
	 * response.
	 */
	private static final int TAMANHO_BUFFER = 4096;

	/**
	 * Stores the id, connection map, job name, eight parameters and logger; no connection or
	 * request is opened here.
	 */
	public JiangETLRestAPI(
			String strRestAPIId,
			HashMap<String, String> mapConnection,
			String strJobName,
			String strParm1,
			String strParm2, 
			String strParm3,
			String strParm4, 
			String strParm5,
			String strParm6,
			String strParm7,
			String strParm8,  
			int pSeq,
			String strUserName,
			Logger logger,
			int intJobTimeoutMinutes
			) {

		this.strRestAPIId = strRestAPIId;
		this.mapConnection = mapConnection;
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

		try {
			// jUtils is built from the server's shared connection settings and home directory and
			// is used later for the connection, the tag lookup and the proxy settings.
			jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);

			logger.debug("[JiangETLRestAPI]["+strJobName+"][execute] Loading driver: "+mapConnection.get("driver-class"));
			// Loads the JDBC driver class named in the map before a connection is requested; a
			// missing class fails the job here.
			Class.forName(mapConnection.get("driver-class"));

			logger.debug("[JiangETLRestAPI]["+strJobName+"][execute] Starting Connection...");
			// Try-with-resources closes this connection when the block ends; this local connSQL
			// hides the field with the same name.
			try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {
				logger.debug("[JiangETLRestAPI]["+strJobName+"][execute] Connection Successful.");

				connSQL.setAutoCommit(false);

				// Left outer joins keep the definition row even when it has no connection or
				// connection type, in which case those columns are null and become "".
				PreparedStatement pstmt = connSQL.prepareStatement("SELECT A.REST_API_ID, " + 
						" A.REST_API_NAME, " + 
						" B.CONNECTION_NAME, " + 
						" B.CONNECTION_URL, " +
						" B.CONNECTION_USER, " + 
						" B.CONNECTION_PASSWORD, " + 
						" C.SHDESC CONNECTION_TYPE , " + 
						" A.REQUEST_TYPE, " + 
						" A.REQUEST_ENDPOINT, " + 
						" A.REQUEST_HEADER, " + 
						" A.PATH_PARAMS, " + 
						" A.QUERY_PARAMS, " + 
						" A.BODY_PARAMS , " + 
						" A.DESTINY_DIRECTORY, " + 
						" A.FILENAME  " +      		   
						" FROM JETL_T_REST_API A LEFT OUTER JOIN JETL_T_CONNECTION B ON A.CONNECTION_ID = B.CONNECTION_ID" + 
						" LEFT OUTER JOIN JETL_R_CONNECTION_TYPE C ON B.CONNECTION_TYPE_ID = C.CONNECTION_TYPE_ID" + 
						" WHERE A.REST_API_ID = ?");
				pstmt.setString(1, strRestAPIId);

				stmt = pstmt;

				ResultSet rsConexao = pstmt.executeQuery();

				// If several rows match, each one overwrites the fields, so the last row's values
				// are the ones used.
				while (rsConexao.next()) {

					strRestAPINameTmp = rsConexao.getString("REST_API_NAME") != null ? rsConexao.getString("REST_API_NAME") : "";  
					strRequestTypeTmp = rsConexao.getString("REQUEST_TYPE") != null ? rsConexao.getString("REQUEST_TYPE") : "";
					strRequestEndPointTmp = rsConexao.getString("REQUEST_ENDPOINT") != null ? rsConexao.getString("REQUEST_ENDPOINT") : "";
					strRequestHeaderTmp = rsConexao.getString("REQUEST_HEADER") != null ? rsConexao.getString("REQUEST_HEADER") : "";
					strPathParamsTmp = rsConexao.getString("PATH_PARAMS") != null ? rsConexao.getString("PATH_PARAMS") : "";
					strQueryParamsTmp = rsConexao.getString("QUERY_PARAMS") != null ? rsConexao.getString("QUERY_PARAMS") : "";
					strBodyParamsTmp = rsConexao.getString("BODY_PARAMS") != null ? rsConexao.getString("BODY_PARAMS") : "";
					// Unlike the other columns, directory and filename keep a null from the
					// database instead of being turned into "".
					strDestinyDirectoryTmp = rsConexao.getString("DESTINY_DIRECTORY");
					strFilenameTmp = rsConexao.getString("FILENAME");
					strConnectionNameTmp = rsConexao.getString("CONNECTION_NAME") != null ? rsConexao.getString("CONNECTION_NAME") : "";
					strConnectionURLTmp = rsConexao.getString("CONNECTION_URL") != null ? rsConexao.getString("CONNECTION_URL") : "";
					strConnectionUserTmp = rsConexao.getString("CONNECTION_USER") != null ? rsConexao.getString("CONNECTION_USER") : "";
					strConnectionPasswordTmp = rsConexao.getString("CONNECTION_PASSWORD") != null ? rsConexao.getString("CONNECTION_PASSWORD") : "";
					strConnectionTypeTmp = rsConexao.getString("CONNECTION_TYPE") != null ? rsConexao.getString("CONNECTION_TYPE") : "";

				}
				rsConexao.close();
				stmt.close();

			} catch (Exception ex) {
				throw ex;
			}


			// "<<JETL_HOME>>" is replaced before any PARM substitution, so a parameter value
			// containing that marker is not expanded.
			strRequestTypeTmp = strRequestTypeTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
			strRequestEndPointTmp = strRequestEndPointTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
			strRequestHeaderTmp = strRequestHeaderTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
			strPathParamsTmp = strPathParamsTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
			strQueryParamsTmp = strQueryParamsTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
			strBodyParamsTmp = strBodyParamsTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
			strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
			strFilenameTmp = strFilenameTmp.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);


			//DECRYPT Password
			strConnectionPasswordTmp = launcherJETL.getEncryptDecrypt().decrypt(strConnectionPasswordTmp);


			// Collects the non-empty parameters under keys "PARM1" to "PARM8"; it is passed to
			// getTagValueList together with the tag name.
			HashMap<String, String> mapParameters = new HashMap<String, String>(); //tags

			// Every String.replace changes all occurrences, so a placeholder used several times in
			// a field gets the same value each time.
			if(strParm1 != null && !strParm1.equals("")) {
				strRequestTypeTmp = strRequestTypeTmp.replace("<<PARM1>>", strParm1);
				strRequestEndPointTmp = strRequestEndPointTmp.replace("<<PARM1>>", strParm1);
				strRequestHeaderTmp = strRequestHeaderTmp.replace("<<PARM1>>", strParm1);
				strPathParamsTmp = strPathParamsTmp.replace("<<PARM1>>", strParm1);
				strQueryParamsTmp = strQueryParamsTmp.replace("<<PARM1>>", strParm1);
				strBodyParamsTmp = strBodyParamsTmp.replace("<<PARM1>>", strParm1);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM1>>", strParm1);
				strFilenameTmp = strFilenameTmp.replace("<<PARM1>>", strParm1);

				mapParameters.put("PARM1", strParm1);

			}

			if(strParm2 != null && !strParm2.equals("")) {
				strRequestTypeTmp = strRequestTypeTmp.replace("<<PARM2>>", strParm2);
				strRequestEndPointTmp = strRequestEndPointTmp.replace("<<PARM2>>", strParm2);
				strRequestHeaderTmp = strRequestHeaderTmp.replace("<<PARM2>>", strParm2);
				strPathParamsTmp = strPathParamsTmp.replace("<<PARM2>>", strParm2);
				strQueryParamsTmp = strQueryParamsTmp.replace("<<PARM2>>", strParm2);
				strBodyParamsTmp = strBodyParamsTmp.replace("<<PARM2>>", strParm2);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM2>>", strParm2);
				strFilenameTmp = strFilenameTmp.replace("<<PARM2>>", strParm2);

				mapParameters.put("PARM2", strParm2);

			}

			if(strParm3 != null && !strParm3.equals("")) {
				strRequestTypeTmp = strRequestTypeTmp.replace("<<PARM3>>", strParm3);
				strRequestEndPointTmp = strRequestEndPointTmp.replace("<<PARM3>>", strParm3);
				strRequestHeaderTmp = strRequestHeaderTmp.replace("<<PARM3>>", strParm3);
				strPathParamsTmp = strPathParamsTmp.replace("<<PARM3>>", strParm3);
				strQueryParamsTmp = strQueryParamsTmp.replace("<<PARM3>>", strParm3);
				strBodyParamsTmp = strBodyParamsTmp.replace("<<PARM3>>", strParm3);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM3>>", strParm3);
				strFilenameTmp = strFilenameTmp.replace("<<PARM3>>", strParm3);

				mapParameters.put("PARM3", strParm3);

			}

			if(strParm4 != null && !strParm4.equals("")) {
				strRequestTypeTmp = strRequestTypeTmp.replace("<<PARM4>>", strParm4);
				strRequestEndPointTmp = strRequestEndPointTmp.replace("<<PARM4>>", strParm4);
				strRequestHeaderTmp = strRequestHeaderTmp.replace("<<PARM4>>", strParm4);
				strPathParamsTmp = strPathParamsTmp.replace("<<PARM4>>", strParm4);
				strQueryParamsTmp = strQueryParamsTmp.replace("<<PARM4>>", strParm4);
				strBodyParamsTmp = strBodyParamsTmp.replace("<<PARM4>>", strParm4);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM4>>", strParm4);
				strFilenameTmp = strFilenameTmp.replace("<<PARM4>>", strParm4);

				mapParameters.put("PARM4", strParm4);

			}

			if(strParm5 != null && !strParm5.equals("")) {
				strRequestTypeTmp = strRequestTypeTmp.replace("<<PARM5>>", strParm5);
				strRequestEndPointTmp = strRequestEndPointTmp.replace("<<PARM5>>", strParm5);
				strRequestHeaderTmp = strRequestHeaderTmp.replace("<<PARM5>>", strParm5);
				strPathParamsTmp = strPathParamsTmp.replace("<<PARM5>>", strParm5);
				strQueryParamsTmp = strQueryParamsTmp.replace("<<PARM5>>", strParm5);
				strBodyParamsTmp = strBodyParamsTmp.replace("<<PARM5>>", strParm5);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM5>>", strParm5);
				strFilenameTmp = strFilenameTmp.replace("<<PARM5>>", strParm5);

				mapParameters.put("PARM5", strParm5);

			}

			if(strParm6 != null && !strParm6.equals("")) {
				strRequestTypeTmp = strRequestTypeTmp.replace("<<PARM6>>", strParm6);
				strRequestEndPointTmp = strRequestEndPointTmp.replace("<<PARM6>>", strParm6);
				strRequestHeaderTmp = strRequestHeaderTmp.replace("<<PARM6>>", strParm6);
				strPathParamsTmp = strPathParamsTmp.replace("<<PARM6>>", strParm6);
				strQueryParamsTmp = strQueryParamsTmp.replace("<<PARM6>>", strParm6);
				strBodyParamsTmp = strBodyParamsTmp.replace("<<PARM6>>", strParm6);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM6>>", strParm6);
				strFilenameTmp = strFilenameTmp.replace("<<PARM6>>", strParm6);

				mapParameters.put("PARM6", strParm6);

			}

			if(strParm7 != null && !strParm7.equals("")) {
				strRequestTypeTmp = strRequestTypeTmp.replace("<<PARM7>>", strParm7);
				strRequestEndPointTmp = strRequestEndPointTmp.replace("<<PARM7>>", strParm7);
				strRequestHeaderTmp = strRequestHeaderTmp.replace("<<PARM7>>", strParm7);
				strPathParamsTmp = strPathParamsTmp.replace("<<PARM7>>", strParm7);
				strQueryParamsTmp = strQueryParamsTmp.replace("<<PARM7>>", strParm7);
				strBodyParamsTmp = strBodyParamsTmp.replace("<<PARM7>>", strParm7);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM7>>", strParm7);
				strFilenameTmp = strFilenameTmp.replace("<<PARM7>>", strParm7);

				mapParameters.put("PARM7", strParm7);

			}

			if(strParm8 != null && !strParm8.equals("")) {
				strRequestTypeTmp = strRequestTypeTmp.replace("<<PARM8>>", strParm8);
				strRequestEndPointTmp = strRequestEndPointTmp.replace("<<PARM8>>", strParm8);
				strRequestHeaderTmp = strRequestHeaderTmp.replace("<<PARM8>>", strParm8);
				strPathParamsTmp = strPathParamsTmp.replace("<<PARM8>>", strParm8);
				strQueryParamsTmp = strQueryParamsTmp.replace("<<PARM8>>", strParm8);
				strBodyParamsTmp = strBodyParamsTmp.replace("<<PARM8>>", strParm8);
				strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<PARM8>>", strParm8);
				strFilenameTmp = strFilenameTmp.replace("<<PARM8>>", strParm8);

				mapParameters.put("PARM8", strParm8);

			}

			try {

				// The timing covers the tag lookup and all requests, but not the configuration
				// query above.
				startTime = System.currentTimeMillis();


				String strTag = "";
				String strTagName = "";
				String strTagAttribute = "";

				//salva uma copia original dos parametros
				String strRequestTypeOrig = strRequestTypeTmp; 
				// Each tag row replaces placeholders in these strings, so the unreplaced text is
				// kept here to restart from for the next row.
				String strRequestEndPointOrig = strRequestEndPointTmp;
				String strRequestHeaderOrig = strRequestHeaderTmp;
				String strPathParamsOrig = strPathParamsTmp;
				String strQueryParamsOrig = strQueryParamsTmp;
				String strBodyParamsOrig = strBodyParamsTmp;
				String strDestinyDirectoryOrig = strDestinyDirectoryTmp;
				String strFilenameOrig = strFilenameTmp;

				if(strRequestTypeTmp.indexOf("<<JETL:TAG:") > -1 || 
						strRequestEndPointTmp.indexOf("<<JETL:TAG:") > -1 || 
						strRequestHeaderTmp.indexOf("<<JETL:TAG:") > -1 || 
						strPathParamsTmp.indexOf("<<JETL:TAG:") > -1 ||  
						strQueryParamsTmp.indexOf("<<JETL:TAG:") > -1 || 
						strBodyParamsTmp.indexOf("<<JETL:TAG:") > -1 || 
						strDestinyDirectoryTmp.indexOf("<<JETL:TAG:") > -1 || 
						strFilenameTmp.indexOf("<<JETL:TAG:") > -1  ) {

					// The tag is the text between the first "<<JETL:TAG:" and the first ">>"
					// after it. Fields are searched in this order, and only the first tag found picks
					// the tag name whose rows drive every request.
					if(strRequestTypeTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strRequestTypeTmp.substring(strRequestTypeTmp.indexOf("<<JETL:TAG:")+"<<JETL:TAG:".length(), strRequestTypeTmp.indexOf(">>", strRequestTypeTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
					else if(strRequestEndPointTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strRequestEndPointTmp.substring(strRequestEndPointTmp.indexOf("<<JETL:TAG:")+"<<JETL:TAG:".length(), strRequestEndPointTmp.indexOf(">>", strRequestEndPointTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
					else if(strRequestHeaderTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strRequestHeaderTmp.substring(strRequestHeaderTmp.indexOf("<<JETL:TAG:")+"<<JETL:TAG:".length(), strRequestHeaderTmp.indexOf(">>", strRequestHeaderTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
					else if(strPathParamsTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strPathParamsTmp.substring(strPathParamsTmp.indexOf("<<JETL:TAG:")+"<<JETL:TAG:".length(), strPathParamsTmp.indexOf(">>", strPathParamsTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
					else if(strQueryParamsTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strQueryParamsTmp.substring(strQueryParamsTmp.indexOf("<<JETL:TAG:")+"<<JETL:TAG:".length(), strQueryParamsTmp.indexOf(">>", strQueryParamsTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
					else if(strBodyParamsTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strBodyParamsTmp.substring(strBodyParamsTmp.indexOf("<<JETL:TAG:")+"<<JETL:TAG:".length(), strBodyParamsTmp.indexOf(">>", strBodyParamsTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
					else if(strDestinyDirectoryTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strDestinyDirectoryTmp.substring(strDestinyDirectoryTmp.indexOf("<<JETL:TAG:")+"<<JETL:TAG:".length(), strDestinyDirectoryTmp.indexOf(">>", strDestinyDirectoryTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));
					else if(strFilenameTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strFilenameTmp.substring(strFilenameTmp.indexOf("<<JETL:TAG:")+"<<JETL:TAG:".length(), strFilenameTmp.indexOf(">>", strFilenameTmp.indexOf("<<JETL:TAG:") + "<<JETL:TAG:".length()));


					// Splits "NAME:ATTR" at its first colon; for example "CLIENTES:ID" gives tag
					// name CLIENTES and attribute ID, while a tag with no colon, such as "ID",
					// uses ID for both.
					if(strTag.indexOf(":") > -1) {
						strTagName = strTag.substring(0, strTag.indexOf(":"));
						strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
					} else {
						strTagName = strTag;
						strTagAttribute = strTag;
					}

					// Gives one map per tag row, keyed by attribute; the two sentinel keys checked
					// below mark a tag that was not found and a tag with no rows.
					ArrayList<HashMap<String, String>> arrTagValue = jUtils.getTagValueList(strTagName, mapParameters, mapConnection, logger);

					for (HashMap<String, String> item : arrTagValue) { 

						// A missing tag stops the whole job with an exception, including any
						// requests already made for earlier rows.
						if(item.containsKey("<<TAG_NAO_ENCONTRADA>>")) throw new Exception("A Tag "+item.get("<<TAG_NAO_ENCONTRADA>>")+" nao foi encontrada !!!");
						else if(item.containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) {

							// The break leaves the row loop, so no request is sent for this row or
							// any later one, and execute still finishes normally.
							logger.info("The Job will not run because the TAG doesn't return records."); 

							break; //encerra The Loop;

						} else {


							//restaura copia original dos parametros
							strRequestTypeTmp = strRequestTypeOrig; 
							// Start each row from the saved templates, because the previous row's
							// values have already replaced the tags in these fields.
							strRequestEndPointTmp = strRequestEndPointOrig;
							strRequestHeaderTmp = strRequestHeaderOrig;
							strPathParamsTmp = strPathParamsOrig;
							strQueryParamsTmp = strQueryParamsOrig;
							strBodyParamsTmp = strBodyParamsOrig;
							strDestinyDirectoryTmp = strDestinyDirectoryOrig;
							strFilenameTmp = strFilenameOrig;


							// Each pass takes the first tag still present, searching fields in the
							// same order as above, and replaces all of its occurrences in all
							// eight fields, so the loop ends when no tag marker is left.
							while(strRequestTypeTmp.indexOf("<<JETL:TAG:") > -1 || 
									strRequestEndPointTmp.indexOf("<<JETL:TAG:") > -1 || 
									strRequestHeaderTmp.indexOf("<<JETL:TAG:") > -1 || 
									strPathParamsTmp.indexOf("<<JETL:TAG:") > -1 ||  
									strQueryParamsTmp.indexOf("<<JETL:TAG:") > -1 || 
									strBodyParamsTmp.indexOf("<<JETL:TAG:") > -1 || 
									strDestinyDirectoryTmp.indexOf("<<JETL:TAG:") > -1 || 
									strFilenameTmp.indexOf("<<JETL:TAG:") > -1 ) {

								// 11 is the length of "<<JETL:TAG:", the same offset that the
								// block above computes with length().
								if(strRequestTypeTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strRequestTypeTmp.substring(strRequestTypeTmp.indexOf("<<JETL:TAG:")+11, strRequestTypeTmp.indexOf(">>", strRequestTypeTmp.indexOf("<<JETL:TAG:") + 11));
								else if(strRequestEndPointTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strRequestEndPointTmp.substring(strRequestEndPointTmp.indexOf("<<JETL:TAG:")+11, strRequestEndPointTmp.indexOf(">>", strRequestEndPointTmp.indexOf("<<JETL:TAG:") + 11));
								else if(strRequestHeaderTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strRequestHeaderTmp.substring(strRequestHeaderTmp.indexOf("<<JETL:TAG:")+11, strRequestHeaderTmp.indexOf(">>", strRequestHeaderTmp.indexOf("<<JETL:TAG:") + 11));
								else if(strPathParamsTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strPathParamsTmp.substring(strPathParamsTmp.indexOf("<<JETL:TAG:")+11, strPathParamsTmp.indexOf(">>", strPathParamsTmp.indexOf("<<JETL:TAG:") + 11));
								else if(strQueryParamsTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strQueryParamsTmp.substring(strQueryParamsTmp.indexOf("<<JETL:TAG:")+11, strQueryParamsTmp.indexOf(">>", strQueryParamsTmp.indexOf("<<JETL:TAG:") + 11));
								else if(strBodyParamsTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strBodyParamsTmp.substring(strBodyParamsTmp.indexOf("<<JETL:TAG:")+11, strBodyParamsTmp.indexOf(">>", strBodyParamsTmp.indexOf("<<JETL:TAG:") + 11));
								else if(strDestinyDirectoryTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strDestinyDirectoryTmp.substring(strDestinyDirectoryTmp.indexOf("<<JETL:TAG:")+11, strDestinyDirectoryTmp.indexOf(">>", strDestinyDirectoryTmp.indexOf("<<JETL:TAG:") + 11));
								else if(strFilenameTmp.indexOf("<<JETL:TAG:") > -1)  strTag = strFilenameTmp.substring(strFilenameTmp.indexOf("<<JETL:TAG:")+11, strFilenameTmp.indexOf(">>", strFilenameTmp.indexOf("<<JETL:TAG:") + 11));


								if(strTag.indexOf(":") > -1) {
									strTagName = strTag.substring(0, strTag.indexOf(":"));
									strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
								} else {
									strTagName = strTag;
									strTagAttribute = strTag;
								}


								// An attribute missing from the row, or holding null, is replaced
								// by ""; for example, with row {ID=42}, "<<JETL:TAG:CLIENTES:ID>>"
								// becomes "42".
								strRequestTypeTmp = strRequestTypeTmp.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
								strRequestEndPointTmp = strRequestEndPointTmp.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
								strRequestHeaderTmp = strRequestHeaderTmp.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
								strPathParamsTmp = strPathParamsTmp.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
								strQueryParamsTmp = strQueryParamsTmp.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
								strBodyParamsTmp = strBodyParamsTmp.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
								strDestinyDirectoryTmp = strDestinyDirectoryTmp.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));
								strFilenameTmp = strFilenameTmp.replace("<<JETL:TAG:"+strTag+">>", item.get(strTagAttribute) == null ? "" : item.get(strTagAttribute));


							} // The Loop 2


							// One request per tag row; each call writes to the directory and
							// filename resolved for that row.
							executeRestAPI(
									strRequestTypeTmp, 
									strRequestEndPointTmp, 
									strRequestHeaderTmp, 
									strPathParamsTmp,
									strQueryParamsTmp, 
									strBodyParamsTmp, 
									strDestinyDirectoryTmp, 
									strFilenameTmp
									);


						} //else

					} //The Loop 1


				} else {

					// No tag placeholders, so the request is sent exactly once with the
					// substituted fields.
					executeRestAPI(
							strRequestTypeTmp, 
							strRequestEndPointTmp, 
							strRequestHeaderTmp, 
							strPathParamsTmp,
							strQueryParamsTmp, 
							strBodyParamsTmp, 
							strDestinyDirectoryTmp, 
							strFilenameTmp
							);

				} //else


				// Elapsed milliseconds are formatted by formatDuration only for the log message.
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info("[JiangETLRestAPI]["+strJobName+"][execute] Command was executed in "+JiangUtilsV2.formatDuration(elapsed)+"."); 

				logger = null;

			} catch (Exception ex) {
				// The error is logged here with the job name and then rethrown, so the caller
				// still sees the failure.
				logger.error("[JiangETLRestAPI]["+strJobName+"][execute] Error - "+ex.toString());
				throw ex;
			}

		} catch (Exception ex) {
			throw ex;
		}
	}


	/**
	 * Sends one HTTP request built from the given strings and saves the body to
	 * destinyDirectory/filename. It uses the connection URL, user and decrypted password that
	 * execute stored in fields. GET puts queryParams in the URL; every other type is sent as POST
	 * with path params in the URL and a JSON or form body. A header line named "sleep" is not
	 * sent; instead the method waits that many seconds after saving.
	 */
	public void executeRestAPI(
			String requestType, 
			String requestEndPoint, 
			String requestHeader, 
			String pathParams,
			String queryParams, 
			String bodyParams, 
			String destinyDirectory, 
			String filename
			) throws Exception {

		try {

			Proxy proxy = null;
			Authenticator proxyAuthenticator = null;

			// A "#NO_PROXY" marker in the connection URL turns off the proxy and is removed from
			// the URL text before the endpoint is built from it.
			if(strConnectionURLTmp.indexOf("#NO_PROXY") > -1) {
				proxy = null;
				strConnectionURLTmp = strConnectionURLTmp.replace("#NO_PROXY", "");
			} else {
				// The proxy and its authenticator come from jUtils settings under the home
				// directory; an authenticator is only requested when a proxy is returned.
				proxy = jUtils.getProxy(launcherJETL.getHomeDir());
			}

			if(proxy != null) {
				proxyAuthenticator = jUtils.getProxyAuthenticatorOKHttp(launcherJETL.getHomeDir());
			}


			OkHttpClient client = null;


			if(proxy != null) {

				// The connect, read and write timeouts are each 120 seconds; the proxy branch
				// differs only in setting the proxy and its authenticator.
				client = new OkHttpClient.Builder()
				.connectTimeout(120, TimeUnit.SECONDS)
				.readTimeout(120, TimeUnit.SECONDS)
				.writeTimeout(120, TimeUnit.SECONDS) 
				.proxy(proxy)
				.proxyAuthenticator(proxyAuthenticator)
				.build();

			} else {

				client = new OkHttpClient.Builder()
				.connectTimeout(120, TimeUnit.SECONDS)
				.readTimeout(120, TimeUnit.SECONDS)
				.writeTimeout(120, TimeUnit.SECONDS) 
				.build();

			}

			//end config proxy	

			if(requestEndPoint.startsWith("http://") || requestEndPoint.startsWith("https://")) { 
				//requestEndPoint is a complete URL
			} else {
				requestEndPoint = strConnectionURLTmp + (strConnectionURLTmp.endsWith("/") ? "" : "/")+(requestEndPoint.startsWith("/") ? requestEndPoint.substring(1) : requestEndPoint);
			}


			logger.info("Request EndPoint: "+requestEndPoint);


			// With both user and password placeholders in a Basic authorization header, both
			// credentials go into a single encoded value that replaces the user placeholder, and
			// the password placeholder is removed.
			if(requestHeader.indexOf("<<JETL:CONNECTION:USER>>") > -1 && requestHeader.indexOf("<<JETL:CONNECTION:PASSWORD>>") > -1) { 

				if(requestHeader.toLowerCase().indexOf("authorization: basic") > -1) {

					// Credentials.basic returns "Basic " followed by the Base64 of
					// "user:password", so a template of "Authorization: Basic
					// <<JETL:CONNECTION:USER>>" first becomes "Basic Basic ..." and is collapsed
					// to one "Basic" below.
					String strEncodedBasicAuthorization = Credentials.basic(strConnectionUserTmp, strConnectionPasswordTmp);

					requestHeader = requestHeader.replace("<<JETL:CONNECTION:USER>>", strEncodedBasicAuthorization);
					requestHeader = requestHeader.replace("<<JETL:CONNECTION:PASSWORD>>", "");

					//remove o prefixo Basic duplicado
					requestHeader = requestHeader.replace("Basic Basic", "Basic");
					requestHeader = requestHeader.replace("basic Basic", "Basic");

				} else {

					// In headers that are not Basic authorization, the placeholders are replaced
					// by the plain user and decrypted password.
					requestHeader = requestHeader.replace("<<JETL:CONNECTION:USER>>", strConnectionUserTmp);
					requestHeader = requestHeader.replace("<<JETL:CONNECTION:PASSWORD>>", strConnectionPasswordTmp);

				}

			} else if(requestHeader.indexOf("<<JETL:CONNECTION:USER>>") > -1) {

				// With only the user placeholder, the encoded value uses an empty password.
				if(requestHeader.toLowerCase().indexOf("authorization: basic") > -1) {

					String strEncodedBasicAuthorization = Credentials.basic(strConnectionUserTmp, "");

					requestHeader = requestHeader.replace("<<JETL:CONNECTION:USER>>", strEncodedBasicAuthorization);

					//remove o prefixo Basic duplicado
					requestHeader = requestHeader.replace("Basic Basic", "Basic");
					requestHeader = requestHeader.replace("basic Basic", "Basic");

				} else {

					requestHeader = requestHeader.replace("<<JETL:CONNECTION:USER>>", strConnectionUserTmp);

				}

			} else if(requestHeader.indexOf("<<JETL:CONNECTION:PASSWORD>>") > -1) {

				// With only the password placeholder, the encoded value uses an empty user name.
				if(requestHeader.toLowerCase().indexOf("authorization: basic") > -1) {

					String strEncodedBasicAuthorization = Credentials.basic("", strConnectionPasswordTmp);

					requestHeader = requestHeader.replace("<<JETL:CONNECTION:PASSWORD>>", strEncodedBasicAuthorization);

					//remove o prefixo Basic duplicado
					requestHeader = requestHeader.replace("Basic Basic", "Basic");
					requestHeader = requestHeader.replace("basic Basic", "Basic");

				} else {

					requestHeader = requestHeader.replace("<<JETL:CONNECTION:PASSWORD>>", strConnectionPasswordTmp);

				}

			}

			// Body placeholders always receive the plain credentials, never a Base64-encoded
			// value.
			if(bodyParams.indexOf("<<JETL:CONNECTION:USER>>") > -1 || bodyParams.indexOf("<<JETL:CONNECTION:PASSWORD>>") > -1) {

				bodyParams = bodyParams.replace("<<JETL:CONNECTION:USER>>", strConnectionUserTmp);
				bodyParams = bodyParams.replace("<<JETL:CONNECTION:PASSWORD>>", strConnectionPasswordTmp);

			}


			Request.Builder buildTmp = new Request.Builder();

			// Seconds to wait after the response is saved; stays 0 unless a "sleep" header line
			// holds a parsable integer.
			int sleepTime = 0;


			// With a blank header no headers are added, and the JSON/form choice below then takes
			// the form branch.
			if(requestHeader == null || requestHeader.trim().equals("")) { //HEADER vazio

			} else {


				String strDelimiter = "";

				// The line separator is chosen by checking "\r\n" first, then a lone "\r", then
				// "\n", so one header block is split by a single style of line ending.
				if (requestHeader.indexOf("\r\n") > -1) {
					strDelimiter = "\r\n";
				} else if(requestHeader.indexOf("\r") > -1) {
					strDelimiter = "\r";
				} else {
					strDelimiter = "\n";
				}


				String[] arrHeaders = requestHeader.split(strDelimiter);

				for (String strHeaderTmp : arrHeaders) {

					// Empty lines, such as those left between two separators, are skipped.
					if(strHeaderTmp == null || strHeaderTmp.equals("")) continue;

					// Each line is read as "Name: value": the name runs up to the first space and
					// loses a trailing colon, and the value is everything after that space.
					String strHeaderNameTmp = strHeaderTmp.substring(0, strHeaderTmp.indexOf(" "));

					if(strHeaderNameTmp.endsWith(":")) strHeaderNameTmp = strHeaderNameTmp.substring(0, strHeaderNameTmp.length() - 1);

					// For example, "Accept: text/csv" gives name "Accept" and value "text/csv".
					String strHeaderValueTmp = strHeaderTmp.substring(strHeaderTmp.indexOf(" ")+1 , strHeaderTmp.length());  

					//credenciais nao sao gravadas no log
					logger.info("[Header] "+strHeaderNameTmp+": "+(strHeaderNameTmp.equalsIgnoreCase("authorization") ? "***********" : (strConnectionPasswordTmp == null || strConnectionPasswordTmp.equals("") ? strHeaderValueTmp : strHeaderValueTmp.replace(strConnectionPasswordTmp, "***********"))));

					// The name match ignores case, so "Sleep: 5" also sets a five-second wait and
					// is not sent as a header.
					if(strHeaderNameTmp.toLowerCase().equals("sleep")) {

						// A value that is not an integer is logged as an error and leaves
						// sleepTime at 0 instead of failing the request.
						try { sleepTime = Integer.parseInt(strHeaderValueTmp);  } catch (Exception ex) { logger.error("Error - "+ex.toString()); }

					} else {
						buildTmp.addHeader(strHeaderNameTmp, strHeaderValueTmp); 
					}


				}


			}


			// The type must equal "GET" exactly, case included; any other value, such as "get",
			// goes to the POST branch.
			if(requestType.equals("GET")) {

				if(queryParams != null && !queryParams.equals("")) {
					// Query params are added after a single "?": "items" plus "a=1&b=2" gives
					// "items?a=1&b=2". On GET, pathParams and bodyParams are not used.
					requestEndPoint = requestEndPoint + (requestEndPoint.endsWith("?") ? "" : "?") + queryParams; 
				}

				logger.info("[EndPoint] "+requestEndPoint);

				buildTmp.url(requestEndPoint);

			} else { /*demais tipos sao enviados como POST*/


				if(pathParams != null && !pathParams.equals("")) {
					// Path params are joined with one slash, like the endpoint above; on POST,
					// queryParams are not used.
					requestEndPoint = requestEndPoint + (requestEndPoint.endsWith("/") ? "" : "/") + (pathParams.startsWith("/") ? pathParams.substring(1) : pathParams); 
				}



				logger.info("[EndPoint] "+requestEndPoint);
				// Occurrences of the decrypted password are masked in the logged body; the body
				// that is actually sent is left unchanged.
				logger.info("[BodyParams] "+(strConnectionPasswordTmp == null || strConnectionPasswordTmp.equals("") ? bodyParams : bodyParams.replace(strConnectionPasswordTmp, "***********")));


				buildTmp.url(requestEndPoint);

				RequestBody body = null;

				if(requestHeader.indexOf("application/json") > 1) {

					// JSON bodies are sent as UTF-8, whatever charset the header states.
					MediaType JSON = MediaType.parse("application/json; charset=utf-8");

					if(bodyParams != null && !bodyParams.equals("")) {
						body = RequestBody.create(JSON, bodyParams); //usado para POST
					} else {
						// An empty body is sent as a single space, so the POST still carries a
						// JSON body.
						body = RequestBody.create(JSON, " "); //usado para POST
					}

					buildTmp.post(body);

				} else { //Content-Type: application/x-www-form-urlencoded

					// Form fields go through OkHttp's FormBody, which sends them URL-encoded.
					FormBody.Builder formBody = new FormBody.Builder();

					// "\\R" matches any line break, so CRLF, CR and LF bodies are all split
					// correctly.
					String[] lines = bodyParams.split("\\R");
  
					for(int currentLine = 0; currentLine < lines.length; currentLine++){

						// The first ":" is checked before "=", so "x=1:2" gives name "x=1" and
						// value "2", while "grant_type=password" gives name "grant_type" and value
						// "password"; only values are trimmed.
						if(lines[currentLine].indexOf(":") > -1) {// ":"
							formBody.add(lines[currentLine].substring(0, lines[currentLine].indexOf(":")), lines[currentLine].substring(lines[currentLine].indexOf(":") + 1).trim());
						} else if(lines[currentLine].indexOf("=") > -1) {// "="
							formBody.add(lines[currentLine].substring(0, lines[currentLine].indexOf("=")), lines[currentLine].substring(lines[currentLine].indexOf("=") + 1).trim());
						} 


					}; 

					// Lines with neither ":" nor "=" add nothing, so a body with no such lines is
					// sent as an empty form.
					body = formBody.build();


					buildTmp.post(body);


				}



			}  


			request = buildTmp.build();

			call = client.newCall(request);

			// execute blocks until the response headers arrive or a timeout fires; stopRestAPI can
			// cancel it through the call field.
			response = call.execute();


			responseBody = response.body();

			// Codes outside 200 to 299 end the request with an exception that includes the status
			// and full body text, and nothing is written to the file.
			if(!response.isSuccessful()) throw new Exception("The server answered HTTP "+response.code()+" - "+responseBody.string());

			Charset charsetTmp = null;


			try {
				// A response with no content type makes this throw, and a content type without a
				// charset returns null; both cases fall back to ISO-8859-1.
				charsetTmp = responseBody.contentType().charset();
			} catch (Exception ex) {
				charsetTmp = StandardCharsets.ISO_8859_1; 
			}  


			if(charsetTmp == null) {
				charsetTmp = StandardCharsets.ISO_8859_1;
			}  

			logger.info("charset: "+charsetTmp.toString());



			// The path is directory + "/" + filename, for example "/data/out" and "items.json"
			// give "/data/out/items.json".
			String strFullFilePath = destinyDirectory+"/"+filename;

			// The false argument truncates any existing file, and the text is written back in the
			// same charset that was used to decode it.
			out = new OutputStreamWriter(new FileOutputStream(new File(strFullFilePath), false), charsetTmp);

			// The body is decoded and copied in chunks of up to TAMANHO_BUFFER characters, so it
			// is never held in memory as one string.
			try (BufferedReader bis = new BufferedReader(new InputStreamReader(responseBody.byteStream(), charsetTmp), TAMANHO_BUFFER);) {
				int len;  
				CharBuffer buffer = CharBuffer.allocate(TAMANHO_BUFFER);  
				while((len=bis.read(buffer)) > 0) {
					// flip sets the limit to the characters just read, so toString returns only
					// that chunk.
					out.write(buffer.flip().toString());
				} //while

			}

			out.close();

			logger.info("[JiangETLRestAPI]["+strJobName+"][execute] File was saved in "+strFullFilePath+".");  

			// Runs after the body has been fully read and the file closed, so cancelling here only
			// releases the finished call; errors are ignored.
			try {
				response = null;
				call.cancel();
				call = null; 
				client = null;
				response = null;
			} catch (Exception ex) {}

			logger.info("sleeping "+sleepTime+" seconds...");
			// The wait runs after the file is saved, so a tag loop waits between one row's request
			// and the next.
			if(sleepTime > 0) {
				SleepUtils sleepUtils = new SleepUtils();			
				sleepUtils.sleep(1000 * sleepTime);
				logger.info("finished "+sleepTime+".");
			}


		} catch (Exception ex){ 
			// On any failure the writer and response are closed quietly before the original
			// exception is rethrown.
			if(out != null) {try {out.close();} catch (Exception e) {} }
			if(response != null) {try {response.close();} catch (Exception e) {} }
			throw ex;
		} 

	}


	/**
	 * Cancels a request that executeRestAPI has in progress and closes its output file. Each step
	 * ignores its own errors, and it does nothing if no request has started.
	 */
	public void stopRestAPI() {
		try {

			// Cancelling makes a blocked call.execute() or body read in executeRestAPI fail, which
			// sends that method to its catch block.
			if(call != null) {try {call.cancel(); call = null;} catch (Exception ex) {} } 
			if(call != null) {try {call = null;      } catch (Exception ex) {} } 
			if(response != null)         {try {response = null;      } catch (Exception ex) {} } 
			// Closing the writer stops any further writes to the partly saved file.
			if(out != null)              {try {out.close(); out=null; } catch (Exception ex) {} }  			

		} catch (Exception ex){ 
			logger.error("[JiangETLRestAPI]["+strJobName+"][stopRestAPI] Error - "+ex.toString());
		} 

	}

}
