package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Reads jobs with their detail, lookup descriptions, lock flag and dependencies, from either the
 * current tables or the history tables.
 */
public class JobDAO{
	
	HashMap<String, String> mapConnection = null;
	Logger logger = new Logger();
	Job job;
	JiangUtils jUtils;

	/**
	 * Dates serialize with milliseconds and a zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	int maxRecords = 100;
	
	
	/**
	 * Builds one job query from the non-empty filter keys in mapJsonObj and returns the matching
	 * jobs as a JSON array. Blank values are treated as absent. On failure the result is whatever
	 * was collected, down to "[]".
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		try {

			LinkedList<Job> lstJob = new LinkedList<Job>();
			int intSourceConnectionID = 0;
			
			HashMap<String, String> mapSourceConnection = mapConnection;
			
			//Verify if there's a source connection to run the query on
			if (mapJsonObj.get("jetlServerConnectionID") != null && !mapJsonObj.get("jetlServerConnectionID").toString().equals(""))
			{			
				intSourceConnectionID = Integer.parseInt(mapJsonObj.get("jetlServerConnectionID").toString());
				
				//If there's a source connection, overwrite the Map
				try 
				{
					// If the lookup fails, the error is logged and the default connection map
					// stays in use.
					mapSourceConnection = jUtils.getConnectionMap(intSourceConnectionID, mapConnection, mapConnection.get("homeDir"));
				} 
				catch (Exception ex) 
				{
					logger.error("Error getting connection -> " + ex.toString());	
				}
			}
			
			String strReturn ="";
			
			// The connection is closed by try-with-resources, even when the query fails.
			try (java.sql.Connection connSQL = jUtils.getConnection(intSourceConnectionID, mapSourceConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				
				connSQL.setAutoCommit(false);
				
				String strSQL ="";
				strSQL = "SELECT A.JOB_ID, A.JOB_NAME, A.JOB_GROUP_ID, A.JOB_TYPE_ID, A.SCHEDULE, A.RETRY_ATTEMPTS, A.RETRY_INTERVAL_MINUTES, A.CONNECTION_ID, A.COMMAND, A.JOB_TIMEOUT_MINUTES, A.JOB_TIMEOUT_IDLE_MINUTES, A.FG_ATV, A.PARM1, A.PARM2, A.PARM3, A.PARM4, PARM5, A.PARM6, A.PARM7, A.PARM8, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.COMMENTS, A.FLG_KEEP_RUNNING_REFRESH, A.JVM_SETTINGS, A.DATA_LAKE_ZONE_TYPE_ID, A.PRIORITY, A.FLG_ERROR_EXPECTED, E.SHDESC JOB_TYPE, " +
						"A.NODE_ID, I.SHDESC JETL_NODE, A.IMPORTANCE_ID, J.SHDESC IMPORTANCE, " +
						"F.SHDESC JOB_GROUP, " +
						"H.SHDESC DATA_LAKE_ZONE_TYPE, " +
						"B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, " +
						"D.SOURCE_RESPONSIBLE, D.SOURCE_AREA_RESPONSIBLE, D.ACTUATION_PROCESS, D.FILE_PERIODICITY, D.OBJECTIVE_ABSTRACT, CASE WHEN G.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " + 
						" FROM ";
				
				// A non-empty modifiedDate switches the query to the history tables.
				if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals(""))
					strSQL += "JETL_H_JOB A ";
				else
					strSQL += "JETL_T_JOB A ";
				
				strSQL += "LEFT OUTER JOIN JETL_V_USER B ON A.CREATED_BY = B.LOGIN " +
						"LEFT OUTER JOIN JETL_V_USER C ON A.MODIFIED_BY = C.LOGIN " +
						"LEFT OUTER JOIN ";
				
				// In history mode this derived table contributes the first placeholder, bound as
				// parameter 1 just below, before any WHERE filter.
				if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals(""))
					strSQL += "(SELECT DD.*, ROW_NUMBER() OVER (PARTITION BY DD.JOB_ID ORDER BY DD.MODIFIED_DATE ASC) AS ROWN FROM JETL_H_JOB_DETAIL DD WHERE DD.MODIFIED_DATE >= ?) D ON A.JOB_ID = D.JOB_ID AND D.ROWN = 1 ";
				else
					strSQL += "JETL_T_JOB_DETAIL D ON A.JOB_ID = D.JOB_ID ";
				
				
				strSQL += "LEFT OUTER JOIN JETL_R_JOB_TYPE E ON A.JOB_TYPE_ID = E.JOB_TYPE_ID " +
						"LEFT OUTER JOIN JETL_R_JOB_GROUP F ON A.JOB_GROUP_ID = F.JOB_GROUP_ID " +
						"LEFT OUTER JOIN JETL_T_OBJECT_LOCK G ON A.JOB_ID = G.OBJECT_ID AND G.OBJECT_TYPE_ID = (SELECT H.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE H WHERE H.SHDESC = 'JOB') " +
						"LEFT OUTER JOIN JETL_R_DATA_LAKE_ZONE_TYPE H ON A.DATA_LAKE_ZONE_TYPE_ID = H.DATA_LAKE_ZONE_TYPE_ID " +
						"LEFT OUTER JOIN JETL_R_NODE I ON A.NODE_ID = I.NODE_ID " +
						"LEFT OUTER JOIN JETL_R_IMPORTANCE J ON A.IMPORTANCE_ID = J.IMPORTANCE_ID ";
				
				if (mapJsonObj.get("daysWithError") != null && !mapJsonObj.get("daysWithError").toString().equals(""))
				{	
					// maxRecords is a field, so once raised to 999 it stays 999 for every later
					// call on this instance.
					maxRecords = 999;
					// Looks back 30 days from midnight and keeps active jobs whose latest error is
					// newer than their latest OK. DAYS_WITHOUT_OK counts days since the first
					// error after that OK, and the placeholder must equal it exactly.
					strSQL += "INNER JOIN (SELECT AA.JOB_ID, DATEDIFF(NOW(), AA.MIN_CREATED_DATE_ERROR) DAYS_WITHOUT_OK\r\n" + 
							"\tFROM (\t\r\n" + 
							"\t\t\tSELECT AAA.JOB_ID, AAA.MAX_MODIFIED_DATE_OK, AAA.MAX_MODIFIED_DATE_ERROR, MIN(AAB.CREATED_DATE) MIN_CREATED_DATE_ERROR\r\n" + 
							"\t\t\tFROM (\r\n" + 
							"\t\t\t\tSELECT AAAA.JOB_ID\r\n" + 
							"\t\t\t\t\t, MAX(CASE WHEN AAAA.STATUS = 3 THEN AAAA.MODIFIED_DATE  ELSE NULL END) MAX_MODIFIED_DATE_OK\r\n" + 
							"\t\t\t\t\t, MAX(CASE WHEN AAAA.STATUS IN (4,5) THEN AAAA.MODIFIED_DATE ELSE NULL END) MAX_MODIFIED_DATE_ERROR\t\t\t\t\t\r\n" + 
							"\t\t\t\tFROM JETL_E_JOB_LOG AAAA \r\n" + 
							"\t\t\t\tWHERE AAAA.CREATED_DATE BETWEEN CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 00:00:00') AS DATETIME) AND NOW()\r\n" + 
							"\t\t\t\tGROUP BY AAAA.JOB_ID\r\n" + 
							"\t\t\t) AAA \r\n" + 
							"\t\t\tLEFT OUTER JOIN JETL_E_JOB_LOG AAB ON AAA.JOB_ID = AAB.JOB_ID AND AAB.STATUS IN (4,5) AND AAB.CREATED_DATE > IFNULL(AAA.MAX_MODIFIED_DATE_OK, CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 00:00:00') AS DATETIME))\r\n" + 
							"\t\t\tGROUP BY AAA.JOB_ID, AAA.MAX_MODIFIED_DATE_OK, AAA.MAX_MODIFIED_DATE_ERROR\r\n" + 
							"\t) AA \r\n" + 
							"\tINNER JOIN JETL_T_JOB AB ON AA.JOB_ID = AB.JOB_ID AND AB.FG_ATV = 'S' \r\n" + 
							"\tWHERE IFNULL(AA.MAX_MODIFIED_DATE_OK, AA.MIN_CREATED_DATE_ERROR) < AA.MAX_MODIFIED_DATE_ERROR\r\n" + 
							" AND DATEDIFF(NOW(), AA.MIN_CREATED_DATE_ERROR) = ?) JOBS_DAYS_ERROR ON A.JOB_ID = JOBS_DAYS_ERROR.JOB_ID ";
				}
				
				if (mapJsonObj.get("errorType") != null && !mapJsonObj.get("errorType").toString().equals(""))
				{	
					maxRecords = 999;
					strSQL += "INNER JOIN (\tSELECT AA.JOB_ID, \r\n" + 
							"  CASE \r\n";
					
					//Build the error type CASE branches from the table
					Statement stmtErrorType = connSQL.createStatement();
					ResultSet rsErrorType = stmtErrorType.executeQuery("SELECT ERROR_TYPE_ID, SHDESC, DS_QUERY, ORDER_MESSAGE FROM JETL_R_ERROR_TYPE ORDER BY ORDER_MESSAGE");
					boolean blnAtLeastOne = false;
					while (rsErrorType.next()) 
					{
						blnAtLeastOne = true;
						strSQL +=  "\t\t  WHEN "+rsErrorType.getString("DS_QUERY")+" THEN '"+rsErrorType.getString("SHDESC")+"'\r\n";
					}
					rsErrorType.close(); rsErrorType = null;
					stmtErrorType.close(); stmtErrorType = null;
					
					// A CASE needs at least one WHEN, so this never-true branch keeps the SQL
					// valid when the table is empty, and every job then falls to 'OTHER'.
					if (!blnAtLeastOne)
						strSQL +=  "\t\t  WHEN 1 != 1 THEN 'NA'\r\n";
					
					
					strSQL += "\t  \t ELSE 'OTHER' \r\n" + 
							"  END ERROR_TYPE \r\n" + 
							"\tFROM (\r\n" + 
							"\tSELECT AAA.JOB_ID\r\n" + 
							"\t\t, MAX(CASE WHEN AAA.STATUS = 3 THEN AAA.MODIFIED_DATE  ELSE NULL END) MAX_MODIFIED_DATE_OK\r\n" + 
							"\t\t, MAX(CASE WHEN AAA.STATUS IN (4,5) THEN AAA.MODIFIED_DATE ELSE NULL END) MAX_MODIFIED_DATE_ERROR\r\n" + 
							"\t\t, MAX(CASE WHEN AAA.STATUS IN (4,5) THEN AAA.PSEQ ELSE NULL END) MAX_PSEQ_ERROR\r\n" + 
							"\tFROM JETL_E_JOB_LOG AAA \r\n" + 
							"\tWHERE AAA.CREATED_DATE BETWEEN CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 23:59:59') AS DATETIME) AND NOW()\r\n" + 
							"\tGROUP BY AAA.JOB_ID\r\n" + 
							"\t) AA \r\n" + 
							"\tINNER JOIN JETL_T_JOB AB ON AA.JOB_ID = AB.JOB_ID \r\n" + 
							" INNER JOIN JETL_E_JOB_LOG AC ON AA.JOB_ID = AC.JOB_ID AND AA.MAX_PSEQ_ERROR = AC.PSEQ \r\n" + 
							"\tWHERE IFNULL(AA.MAX_MODIFIED_DATE_OK, CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 23:59:59') AS DATETIME)) < AA.MAX_MODIFIED_DATE_ERROR\r\n" + 
							"";
					
					// The computed ERROR_TYPE label is compared with the errorType value bound as
					// a string.
					strSQL += ") JOBS_ERROR_TYPE ON A.JOB_ID = JOBS_ERROR_TYPE.JOB_ID AND JOBS_ERROR_TYPE.ERROR_TYPE = ? ";
				}
				
				
				// 1=1 lets every filter below be appended with a leading AND.
				strSQL += "WHERE 1=1 ";
				// Placeholder order follows keySet iteration order, and the binding loop below
				// walks the same keys, so both loops must stay in step; a LinkedHashMap keeps that
				// order stable.
				for (Object strKeyJson : mapJsonObj.keySet() ) 
				{
					if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals(""))
					{
						if (strKeyJson.toString().equals("jobID"))
						{
							strSQL += " AND A.JOB_ID = ?";	
							continue;
						}
						if (strKeyJson.toString().equals("jobName"))
						{
							strSQL += " AND A.JOB_NAME LIKE ?";	
							continue;
						}
						if (strKeyJson.toString().equals("jobType"))
						{
							strSQL += " AND A.JOB_TYPE_ID = ?";
							continue;
						}
						if (strKeyJson.toString().equals("jobGroup"))
						{
							strSQL += " AND A.JOB_GROUP_ID = ?";
							continue;
						}
						if (strKeyJson.toString().equals("jobGroupName"))
						{
							strSQL += " AND F.SHDESC LIKE ?";
							continue;
						}
						if (strKeyJson.toString().equals("jobActive"))
						{
							strSQL += " AND A.FG_ATV = ?";
							continue;
						}
						if (strKeyJson.toString().equals("jobKeepRunningOnRefresh"))
						{
							strSQL += " AND A.FLG_KEEP_RUNNING_REFRESH = ?";
							continue;
						}
						if (strKeyJson.toString().equals("jobTypeName"))
						{
							strSQL += " AND E.SHDESC = ?";
							continue;
						}
						if (strKeyJson.toString().equals("jobCommand"))
						{
							strSQL += " AND A.COMMAND = ?";
							continue;
						}
						if (strKeyJson.toString().equals("jobImportance"))
						{
							strSQL += " AND A.IMPORTANCE_ID = ?";
							continue;
						}
						if (strKeyJson.toString().equals("modifiedDate"))
						{
							strSQL += " AND A.MODIFIED_DATE = ?";
							continue;
						}

						if (strKeyJson.toString().equals("flgErrorExpected"))
						{
							strSQL += " AND A.FLG_ERROR_EXPECTED = ?";
						}
					}
				}
				// LIMIT must stay last, after all joins and filters. It is 100 by default and 999
				// when an error filter is present.
				strSQL += " LIMIT " + maxRecords;
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				int countParameters = 1;
				
				if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) 
				{
					// Expects the pattern yyyy-MM-dd HH:mm:ss. A value that does not parse throws
					// into the catch below, and the method then returns an empty list.
					pstmt.setTimestamp(countParameters, new java.sql.Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get("modifiedDate").toString()).getTime()));
					countParameters++;
				}

				for (Object strKeyJson : mapJsonObj.keySet() ) 
				{
					if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals(""))
					{
						if (mapJsonObj.get("daysWithError") != null && !mapJsonObj.get("daysWithError").toString().equals(""))
						{
							pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
							countParameters++;
						}
						else if (mapJsonObj.get("errorType") != null && !mapJsonObj.get("errorType").toString().equals(""))
						{
							pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
							countParameters++;
						}
						else if (strKeyJson.toString().equals("jobID"))
						{
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
						}
						else if (strKeyJson.toString().equals("jobName"))
						{
								// Wrapped in % on both sides, so "abc" becomes "%abc%" and matches
								// any name containing it.
								pstmt.setString(countParameters, "%"+mapJsonObj.get(strKeyJson).toString()+"%");
								countParameters++;
						}
						else if (strKeyJson.toString().equals("jobType"))
						{
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
						}
						else if (strKeyJson.toString().equals("jobGroup"))
						{
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
						}
						else if (strKeyJson.toString().equals("jobGroupName"))
						{
								pstmt.setString(countParameters, "%"+mapJsonObj.get(strKeyJson).toString()+"%");
								countParameters++;
						}
						else if (strKeyJson.toString().equals("jobActive"))
						{
							pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
							countParameters++;
						}
						else if (strKeyJson.toString().equals("jobKeepRunningOnRefresh"))
						{
							pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
							countParameters++;
						}
						else if (strKeyJson.toString().equals("jobTypeName"))
						{
							pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
							countParameters++;
						}
						else if (strKeyJson.toString().equals("jobCommand"))
						{
							pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
							countParameters++;
						}
						else if (strKeyJson.toString().equals("jobImportance"))
						{
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
						}
						else if (strKeyJson.toString().equals("modifiedDate"))
						{
							pstmt.setTimestamp(countParameters, new java.sql.Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
							countParameters++;
						}
						else if (strKeyJson.toString().equals("flgErrorExpected"))
						{
							pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
							countParameters++;
						}
					}
				}

				ResultSet rsConexao = pstmt.executeQuery();
				
				while (rsConexao.next()) 
				{
						Job job = new Job();
						job.setJobID(rsConexao.getInt("JOB_ID"));
						job.setJobName(rsConexao.getString("JOB_NAME"));
						job.setJobGroupID(rsConexao.getInt("JOB_GROUP_ID"));
						job.setJobGroup(rsConexao.getString("JOB_GROUP"));
						job.setJobTypeID(rsConexao.getInt("JOB_TYPE_ID"));
						job.setJobType(rsConexao.getString("JOB_TYPE"));
						job.setSchedule(rsConexao.getString("SCHEDULE"));
						job.setRetryAttempts(rsConexao.getInt("RETRY_ATTEMPTS"));
						job.setRetryIntervalMinutes(rsConexao.getInt("RETRY_INTERVAL_MINUTES"));
						// 'S' becomes "Y", null becomes "N", and any other value passes through
						// unchanged.
						job.setFlgErrorExpected(rsConexao.getString("FLG_ERROR_EXPECTED") != null && rsConexao.getString("FLG_ERROR_EXPECTED").equals("S") ? "Y" : rsConexao.getString("FLG_ERROR_EXPECTED") == null ? "N" : rsConexao.getString("FLG_ERROR_EXPECTED"));
						job.setDataLakeZoneTypeID(rsConexao.getInt("DATA_LAKE_ZONE_TYPE_ID"));
						job.setDataLakeZoneType(rsConexao.getString("DATA_LAKE_ZONE_TYPE"));
						job.setNodeID(rsConexao.getInt("NODE_ID"));
						job.setNode(rsConexao.getString("JETL_NODE"));
						job.setPriority(rsConexao.getInt("PRIORITY"));
						job.setImportanceID(rsConexao.getInt("IMPORTANCE_ID"));
						job.setImportance(rsConexao.getString("IMPORTANCE") == null ? "" : rsConexao.getString("IMPORTANCE"));
						job.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
						job.setCommand(rsConexao.getString("COMMAND"));
						job.setJobTimeoutMinutes(rsConexao.getInt("JOB_TIMEOUT_MINUTES"));
						job.setJobTimeoutIdleMinutes(rsConexao.getInt("JOB_TIMEOUT_IDLE_MINUTES")); 
						job.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
						job.setCreatedBy(rsConexao.getString("CREATED_BY"));
						// Falls back to the login when the full name is null or empty, for example
						// when no user row matched.
						job.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
						job.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
						job.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
						job.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
						// Only 'S' is mapped to "Y"; null and other values pass through as they
						// are.
						job.setFgAtv(rsConexao.getString("FG_ATV") != null && rsConexao.getString("FG_ATV").equals("S") ? "Y" : rsConexao.getString("FG_ATV"));
						job.setParm1(rsConexao.getString("PARM1"));
						job.setParm2(rsConexao.getString("PARM2"));
						job.setParm3(rsConexao.getString("PARM3"));
						job.setParm4(rsConexao.getString("PARM4"));
						job.setParm5(rsConexao.getString("PARM5"));
						job.setParm6(rsConexao.getString("PARM6"));
						job.setParm7(rsConexao.getString("PARM7"));
						job.setParm8(rsConexao.getString("PARM8"));
						job.setComments(rsConexao.getString("COMMENTS"));
						job.setFlgKeepRunningRefresh(rsConexao.getString("FLG_KEEP_RUNNING_REFRESH"));
						job.setJvmSettings(rsConexao.getString("JVM_SETTINGS"));
						job.setFlgLocked(rsConexao.getString("FLG_LOCKED"));

						//Gera a tabela de dependencies
						ArrayList<JobDependency> lstJobDependency = new ArrayList<JobDependency>();

						// Dependencies load unless disableDependency is the string "true"; when
						// skipped, setJobDependency is never called.
						if (mapJsonObj.get("disableDependency") == null || (mapJsonObj.get("disableDependency") != null && !mapJsonObj.get("disableDependency").toString().equals("true")))
						{
							if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) 
							{
								// In history mode, dependencies must carry exactly the same
								// modified date as this job version; both placeholders get that
								// row's MODIFIED_DATE.
								strSQL = 
									"SELECT B.JOB_ID, B.JOB_ID_DEPENDENCY, C.JOB_NAME JOB_DEPENDENCY, B.STATUS, RTRIM(CASE WHEN B.STATUS = 2 THEN 'EXECUTANDO' WHEN B.STATUS = 3 THEN 'OK' WHEN B.STATUS = '4' THEN 'ERROR' WHEN B.STATUS = '5' THEN 'ERROR_RETRY' WHEN B.STATUS = '6' THEN 'ERROR_EXPECTED' ELSE '' END) SHDESC_STATUS, B.CONDITION_TYPE, B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY " +
										"FROM JETL_H_JOB A " + 
										"INNER JOIN JETL_H_JOB_DEPENDENCY B ON A.JOB_ID = B.JOB_ID " +
										"INNER JOIN JETL_T_JOB C ON B.JOB_ID_DEPENDENCY = C.JOB_ID " +
										"WHERE A.JOB_ID = ? AND A.MODIFIED_DATE = ? AND B.MODIFIED_DATE = ?";
							}
							else
							{
								strSQL = 
										"SELECT B.JOB_ID, B.JOB_ID_DEPENDENCY, C.JOB_NAME JOB_DEPENDENCY, B.STATUS, RTRIM(CASE WHEN B.STATUS = 2 THEN 'EXECUTANDO' WHEN B.STATUS = 3 THEN 'OK' WHEN B.STATUS = '4' THEN 'ERROR' WHEN B.STATUS = '5' THEN 'ERROR_RETRY' WHEN B.STATUS = '6' THEN 'ERROR_EXPECTED' ELSE '' END) SHDESC_STATUS, B.CONDITION_TYPE, B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY " +
										"FROM JETL_T_JOB A " + 
									   "INNER JOIN JETL_L_JOB_DEPENDENCY B ON A.JOB_ID = B.JOB_ID " +
										"INNER JOIN JETL_T_JOB C ON B.JOB_ID_DEPENDENCY = C.JOB_ID " +
										"WHERE A.JOB_ID = ?";
							}

									
							// Runs one extra query for each job row returned.
							PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
							pstmt2.setInt(1, rsConexao.getInt("JOB_ID"));
							
							if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) 
							{
								pstmt2.setTimestamp(2, rsConexao.getTimestamp("MODIFIED_DATE"));
								pstmt2.setTimestamp(3, rsConexao.getTimestamp("MODIFIED_DATE"));
							}
							
							ResultSet rsConexao2 = pstmt2.executeQuery();
							
							while (rsConexao2.next()) 
							{
								lstJobDependency.add(new JobDependency(rsConexao2.getInt("JOB_ID"), rsConexao2.getInt("JOB_ID_DEPENDENCY"), rsConexao2.getString("JOB_DEPENDENCY"), rsConexao2.getTimestamp("CREATED_DATE"), rsConexao2.getString("CREATED_BY"), rsConexao2.getTimestamp("MODIFIED_DATE"), rsConexao2.getString("MODIFIED_BY"), rsConexao2.getInt("STATUS"), rsConexao2.getString("SHDESC_STATUS"), rsConexao2.getString("CONDITION_TYPE")));
							}
							
							rsConexao2.close();rsConexao2 = null;
							pstmt2.close();pstmt2 = null;		
							
							job.setJobDependency(lstJobDependency);
						}
						
						//sets in JobDetail
						JobDetail jobDetail = new JobDetail(rsConexao.getInt("JOB_ID"), rsConexao.getString("SOURCE_RESPONSIBLE"), rsConexao.getString("SOURCE_AREA_RESPONSIBLE"), rsConexao.getString("ACTUATION_PROCESS"), rsConexao.getString("FILE_PERIODICITY"), rsConexao.getString("OBJECTIVE_ABSTRACT"), rsConexao.getTimestamp("CREATED_DATE"), rsConexao.getString("CREATED_BY"), rsConexao.getTimestamp("MODIFIED_DATE"), rsConexao.getString("MODIFIED_BY"));
						job.setJobDetail(jobDetail);
						
						lstJob.add(job);
				    }
				
				rsConexao.close(); rsConexao = null;
				pstmt.close(); pstmt = null;
				
			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());	
			}
						
			strReturn = gson.toJson(lstJob);

			return strReturn;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

}
