package com.alnora.etl.dao;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Reads jobs with their lookup descriptions, user full names, lock flag, dependencies and detail
 * fields. jUtils and mapConnection must be assigned before getByFilter is called, and
 * mapConnection must hold "homeDir".
 */
public class JobDAO {

	HashMap<String, String> mapConnection = null;
	Logger logger = new Logger();
	Job job;
	JiangUtils jUtils;
	// Row limit for filter queries; reading stops once the count exceeds it
	int maxRecords = 100;
		
	
	/**
	 * Only known keys with a non-null, non-empty value add a filter; all other keys are ignored.
	 * Failures are logged rather than thrown, so the caller always gets a list, possibly empty or
	 * partial.
	 */
	public LinkedList<Job> getByFilter(LinkedHashMap pMapJsonObj) {

		String strSQL = "";

		LinkedList<Job> lstJob = new LinkedList<Job>();

		try{
			// The connection is closed by try-with-resources even when a query throws.
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, (String) mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				connSQL.setAutoCommit(false);
				// "WHERE 1=1" lets every optional filter be appended as " AND ...", whether or not
				// another filter comes before it.
				strSQL = "SELECT A.JOB_ID, A.JOB_NAME, A.JOB_GROUP_ID, A.JOB_TYPE_ID, A.SCHEDULE, A.RETRY_ATTEMPTS, A.RETRY_INTERVAL_MINUTES, A.CONNECTION_ID, A.COMMAND, A.JOB_TIMEOUT_MINUTES, A.JOB_TIMEOUT_IDLE_MINUTES, A.FG_ATV, "
						+ "A.PARM1, A.PARM2, A.PARM3, A.PARM4, PARM5, A.PARM6, A.PARM7, A.PARM8, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "
						+ "A.COMMENTS, A.FLG_KEEP_RUNNING_REFRESH, A.JVM_SETTINGS, A.DATA_LAKE_ZONE_TYPE_ID, A.PRIORITY, E.SHDESC JOB_TYPE, A.NODE_ID, I.SHDESC JETL_NODE, A.IMPORTANCE_ID, A.FLG_ERROR_EXPECTED, "
						+ "J.SHDESC IMPORTANCE, F.SHDESC JOB_GROUP, H.SHDESC DATA_LAKE_ZONE_TYPE, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, D.SOURCE_RESPONSIBLE, D.SOURCE_AREA_RESPONSIBLE, D.ACTUATION_PROCESS, D.FILE_PERIODICITY, D.OBJECTIVE_ABSTRACT, CASE WHEN G.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
						+ " FROM JETL_T_JOB A LEFT OUTER JOIN JETL_T_USER B "
						+ "ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "  
						+ "LEFT OUTER JOIN JETL_T_JOB_DETAIL D ON A.JOB_ID = D.JOB_ID LEFT OUTER JOIN JETL_R_JOB_TYPE E ON A.JOB_TYPE_ID = E.JOB_TYPE_ID "
						+ "LEFT OUTER JOIN JETL_R_JOB_GROUP F ON A.JOB_GROUP_ID = F.JOB_GROUP_ID "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK G ON A.JOB_ID = G.OBJECT_ID AND G.OBJECT_TYPE_ID = (SELECT H.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE H WHERE H.SHDESC = 'JOB') " 
						+ "LEFT OUTER JOIN JETL_R_DATA_LAKE_ZONE_TYPE H ON A.DATA_LAKE_ZONE_TYPE_ID = H.DATA_LAKE_ZONE_TYPE_ID "
						+ "LEFT OUTER JOIN JETL_R_NODE I ON A.NODE_ID = I.NODE_ID "
						+ "LEFT OUTER JOIN JETL_R_IMPORTANCE J ON A.IMPORTANCE_ID = J.IMPORTANCE_ID "
						+ "WHERE 1=1 ";


				// This loop and the binding loop below must test keys in the same order and under
				// the same conditions, or a placeholder gets a value meant for another one. A
				// LinkedHashMap repeats its insertion order on each pass over keySet.
				for (Object strKeyJson : pMapJsonObj.keySet()) {

					if (pMapJsonObj.get(strKeyJson) != null && !pMapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("jobID")) {
							strSQL += " AND A.JOB_ID = ?";
						}
						else if (strKeyJson.toString().equals("jobName")) {
							strSQL += " AND A.JOB_NAME LIKE ?";
						}
						else if (strKeyJson.toString().equals("jobType")) {
							strSQL += " AND A.JOB_TYPE_ID = ?";
						}
						else if (strKeyJson.toString().equals("jobGroup")) {
							strSQL += " AND A.JOB_GROUP_ID = ?";
						}
						else if (strKeyJson.toString().equals("jobActive")) {
							strSQL += " AND A.FG_ATV = ?";
						}
						else if (strKeyJson.toString().equals("jobKeepRunningOnRefresh")) {
							strSQL += " AND A.FLG_KEEP_RUNNING_REFRESH = ?";
						}
						else if (strKeyJson.toString().equals("jobTypeName")) {
							strSQL += " AND E.SHDESC = ?";
						}
						else if (strKeyJson.toString().equals("jobCommand")) {
							strSQL += " AND A.COMMAND = ?";
						}
						else if (strKeyJson.toString().equals("jobImportance")) {
							strSQL += " AND A.IMPORTANCE_ID = ?";
						}
						else if (strKeyJson.toString().equals("flgErrorExpected")) {
							strSQL += " AND A.FLG_ERROR_EXPECTED = ?";
						}
					}
				}

				strSQL += " ORDER BY A.JOB_NAME";

				// USO DO PSTMT
				int countParameters = 1; 
				// Placeholders are numbered from 1 in the order the filters were appended above.
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

				for (Object strKeyJson : pMapJsonObj.keySet()) {
					if (pMapJsonObj.get(strKeyJson) != null && !pMapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("jobID")) {
							// A non-numeric value throws NumberFormatException here; the outer
							// catch logs it and an empty list is returned.
							pstmt.setInt(countParameters, Integer.parseInt(pMapJsonObj.get(strKeyJson).toString()));
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobName")) {
							// Wrapped in % so the name matches anywhere in JOB_NAME, e.g. "load"
							// matches "daily_load_x".
							pstmt.setString(countParameters, "%"+pMapJsonObj.get(strKeyJson).toString()+"%");
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobType")) {
							pstmt.setInt(countParameters, Integer.parseInt(pMapJsonObj.get(strKeyJson).toString()));
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobGroup")) {
							pstmt.setInt(countParameters, Integer.parseInt(pMapJsonObj.get(strKeyJson).toString()));
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobActive")) {
							pstmt.setString(countParameters, pMapJsonObj.get(strKeyJson).toString());
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobKeepRunningOnRefresh")) {
							pstmt.setString(countParameters, pMapJsonObj.get(strKeyJson).toString());
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobTypeName")) {
							pstmt.setString(countParameters, pMapJsonObj.get(strKeyJson).toString());
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobCommand")) {
							pstmt.setString(countParameters, pMapJsonObj.get(strKeyJson).toString());
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobImportance")) {
							pstmt.setInt(countParameters, Integer.parseInt(pMapJsonObj.get(strKeyJson).toString()));
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("flgErrorExpected")) {
							pstmt.setString(countParameters, pMapJsonObj.get(strKeyJson).toString());
							countParameters += 1;
						}
					}
				}

				// EXECUTANDO O PSTMT E ARMAZENANDO NO RS
				ResultSet rsConexao = pstmt.executeQuery();
				
				int countRecords = 0;

				while (rsConexao.next()) {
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
					// "S" becomes "Y" and null becomes "N"; any other stored value is kept as is.
					job.setFlgErrorExpected(rsConexao.getString("FLG_ERROR_EXPECTED") != null && rsConexao.getString("FLG_ERROR_EXPECTED").equals("S") ? "Y" 
							: rsConexao.getString("FLG_ERROR_EXPECTED") == null ? "N" : rsConexao.getString("FLG_ERROR_EXPECTED"));
					job.setDataLakeZoneTypeID(rsConexao.getInt("DATA_LAKE_ZONE_TYPE_ID"));
					job.setDataLakeZoneType(rsConexao.getString("DATA_LAKE_ZONE_TYPE"));
					job.setNodeID(rsConexao.getInt("NODE_ID"));
					job.setNode(rsConexao.getString("JETL_NODE"));
					job.setPriority(rsConexao.getInt("PRIORITY"));
					job.setImportanceID(rsConexao.getInt("IMPORTANCE_ID"));
					// A job with no importance row gets "" instead of null.
					job.setImportance(rsConexao.getString("IMPORTANCE") == null ? "" : rsConexao.getString("IMPORTANCE"));
					job.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
					job.setCommand(rsConexao.getString("COMMAND"));
					job.setJobTimeoutMinutes(rsConexao.getInt("JOB_TIMEOUT_MINUTES"));
					job.setJobTimeoutIdleMinutes(rsConexao.getInt("JOB_TIMEOUT_IDLE_MINUTES"));
					job.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					job.setCreatedBy(rsConexao.getString("CREATED_BY"));
					// Falls back to the login when the user row is missing from the outer join or
					// has an empty name.
					job.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
					job.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					job.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					job.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
					// Only "S" is turned into "Y"; unlike FLG_ERROR_EXPECTED, a null stays null.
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
					// 'Y' when a lock row exists for this job under the object type 'JOB'.
					job.setFlgLocked(rsConexao.getString("FLG_LOCKED"));

					// AINDA DENTRO DO LOOP WHILE ACIMA, VAI ENCONTRAR AS DEPENDENCIAS DE T_JOB COM A
					// L_JOB_DEPENDENCY E T_JOB (DEPENDENCIAS)
					ArrayList<JobDependency> lstJobDependency = new ArrayList<JobDependency>();
					// Reusing strSQL does not affect the outer result set, which already runs on
					// its own prepared statement. One extra query is issued for each job read.
					strSQL = "SELECT B.JOB_ID, B.JOB_ID_DEPENDENCY, C.JOB_NAME JOB_DEPENDENCY, B.STATUS, "
							+ "RTRIM(CASE WHEN B.STATUS = 2 THEN 'EXECUTANDO' WHEN B.STATUS = 3 THEN 'OK' WHEN B.STATUS = '4' THEN 'ERROR' "
							+ "WHEN B.STATUS = '5' THEN 'ERROR_RETRY' WHEN B.STATUS = '6' THEN 'ERROR_EXPECTED' ELSE '' END) SHDESC_STATUS, "
							+ "B.CONDITION_TYPE, B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY FROM JETL_T_JOB A INNER JOIN JETL_L_JOB_DEPENDENCY B "
							+ "ON A.JOB_ID = B.JOB_ID INNER JOIN JETL_T_JOB C "
							+ "ON B.JOB_ID_DEPENDENCY = C.JOB_ID WHERE A.JOB_ID = ?";
					PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
					pstmt2.setInt(1, rsConexao.getInt("JOB_ID"));

					// EXECUTANDO O PSTMT2 E ARMAZENANDO NO RS2
					ResultSet rsConexao2 = pstmt2.executeQuery();

					while (rsConexao2.next()) {
						lstJobDependency.add(new JobDependency(rsConexao2.getInt("JOB_ID"), rsConexao2.getInt("JOB_ID_DEPENDENCY"), rsConexao2.getString("JOB_DEPENDENCY"), 
								rsConexao2.getTimestamp("CREATED_DATE"), rsConexao2.getString("CREATED_BY"), 
								rsConexao2.getTimestamp("MODIFIED_DATE"), rsConexao2.getString("MODIFIED_BY"),
								rsConexao2.getInt("STATUS"), rsConexao2.getString("SHDESC_STATUS"),
								rsConexao2.getString("CONDITION_TYPE")));
					}

					// Closed on every row so that statements do not pile up while the outer result
					// set is still open.
					rsConexao2.close();
					rsConexao2 = null;
					pstmt2.close();
					pstmt2 = null;
					job.setJobDependency(lstJobDependency);

					// Only A's audit columns are selected, so the detail receives the job's
					// created and modified values.
					JobDetail jobDetail = new JobDetail(rsConexao.getInt("JOB_ID"), rsConexao.getString("SOURCE_RESPONSIBLE"), 
							rsConexao.getString("SOURCE_AREA_RESPONSIBLE"), rsConexao.getString("ACTUATION_PROCESS"), 
							rsConexao.getString("FILE_PERIODICITY"), rsConexao.getString("OBJECTIVE_ABSTRACT"), 
							rsConexao.getTimestamp("CREATED_DATE"), rsConexao.getString("CREATED_BY"), 
							rsConexao.getTimestamp("MODIFIED_DATE"), rsConexao.getString("MODIFIED_BY"));

					job.setJobDetail(jobDetail);

					lstJob.add(job);
					countRecords++;
					// With maxRecords at 100, the break comes after the 101st job has been added.
					if (countRecords > maxRecords) {
						break;
					}
				}
				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
			} 
		} catch (Exception ex) {
			// Make logger message, and send it
			logger.error("Error - " + ex.toString());
		}

		// After an exception this holds the jobs that were added before it.
		return lstJob;
	}
}
