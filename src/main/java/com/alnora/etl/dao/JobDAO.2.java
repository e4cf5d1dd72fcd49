package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class JobDAO {

	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	Logger logger = new Logger();
	String strCommand; 
	long startTime;
	long endTime;
	long elapsed;
	Job job;
	JiangUtils jUtils;
	/**
	 * Dates are serialized as ISO-8601 with milliseconds and a zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	/**
	 * Set by saveHistory to the number of detail rows copied into history.
	 */
	int intBlnJobDetail = 0;
	/**
	 * Row limit applied in getAllJSON.
	 */
	int maxRecords = 100;

	/**
	 * Copies the current rows for job.getJobID() from the job, dependency, detail and lock tables
	 * into the history tables, stamped with now and strUserName, then deletes the live dependency
	 * rows. The job field must be set first. Nothing here commits or rolls back, so the caller's
	 * connection settings decide whether the five statements land together.
	 */
	public void saveHistory(java.sql.Connection connSQL) throws Exception {

		strCommand = "INSERT INTO JETL_H_JOB (JOB_ID, JOB_NAME, JOB_GROUP_ID, " +
			"JOB_TYPE_ID, SCHEDULE, RETRY_ATTEMPTS, RETRY_INTERVAL_MINUTES, CONNECTION_ID, COMMAND, JOB_TIMEOUT_MINUTES, " +
			"JOB_TIMEOUT_IDLE_MINUTES, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FG_ATV, " +
			"PARM1, PARM2, PARM3, PARM4, PARM5, PARM6, PARM7, PARM8, COMMENTS, FLG_KEEP_RUNNING_REFRESH, " +
			"JVM_SETTINGS, DATA_LAKE_ZONE_TYPE_ID, PRIORITY, NODE_ID, IMPORTANCE_ID, FLG_ERROR_EXPECTED) SELECT JOB_ID, JOB_NAME, JOB_GROUP_ID, " +
			"JOB_TYPE_ID, SCHEDULE, RETRY_ATTEMPTS, RETRY_INTERVAL_MINUTES, CONNECTION_ID, COMMAND, JOB_TIMEOUT_MINUTES, " +
			"JOB_TIMEOUT_IDLE_MINUTES, CREATED_DATE, CREATED_BY, ?, ?, FG_ATV, " +
			"PARM1, PARM2, PARM3, PARM4, PARM5, PARM6, PARM7, PARM8, COMMENTS, FLG_KEEP_RUNNING_REFRESH, " +
			"JVM_SETTINGS, DATA_LAKE_ZONE_TYPE_ID, PRIORITY, NODE_ID, IMPORTANCE_ID, FLG_ERROR_EXPECTED FROM JETL_T_JOB WHERE JOB_ID = ?";
		// Logs only the SQL text; bound parameter values are not included.
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand)); 
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		// Each statement takes its own current time, so history rows from one call can differ by a
		// few milliseconds.
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, job.getJobID());
	    startTime = System.currentTimeMillis(); 
	    pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
		
		strCommand = "INSERT INTO JETL_H_JOB_DEPENDENCY " +
					 "SELECT JOB_ID, JOB_ID_DEPENDENCY, CREATED_DATE, CREATED_BY, ?, ?, STATUS, " + 
				 	 "CONDITION_TYPE FROM JETL_L_JOB_DEPENDENCY WHERE JOB_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand)); 
		pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, job.getJobID());
	    startTime = System.currentTimeMillis(); 
	    pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();

		strCommand = "INSERT INTO JETL_H_JOB_DETAIL " +
					 "SELECT JOB_ID, SOURCE_RESPONSIBLE, SOURCE_AREA_RESPONSIBLE, ACTUATION_PROCESS, FILE_PERIODICITY, OBJECTIVE_ABSTRACT, CREATED_DATE, " + 
				 	 "CREATED_BY, ?, ? FROM JETL_T_JOB_DETAIL WHERE JOB_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand)); 
		pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, job.getJobID());
	    startTime = System.currentTimeMillis(); 
	    pstmt.execute();
	    // Number of detail rows copied; 0 when the job has no JETL_T_JOB_DETAIL row.
	    intBlnJobDetail = pstmt.getUpdateCount();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
		
		// Only lock rows whose object type SHDESC is 'JOB' are copied, so locks on other object
		// types sharing the same OBJECT_ID are ignored.
		strCommand = "INSERT INTO JETL_H_OBJECT_LOCK " +
					 "SELECT A.OBJECT_ID, A.CREATED_DATE, A.CREATED_BY, ?, ?, A.REASON_LOCK_ID, A.DESCRIPTION_LOCK, A.OBJECT_TYPE_ID " + 
				 	 "FROM JETL_T_OBJECT_LOCK A " +
					 "LEFT OUTER JOIN JETL_R_OBJECT_TYPE B ON A.OBJECT_TYPE_ID = B.OBJECT_TYPE_ID " + 
 					 "WHERE OBJECT_ID = ? AND B.SHDESC = 'JOB'";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand)); 
		pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, job.getJobID());
	    startTime = System.currentTimeMillis(); 
	    pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();

		// Must stay after the dependency history copy, or the removed links would not be kept in
		// history. Job, detail and lock rows are left in place.
		strCommand = "DELETE FROM JETL_L_JOB_DEPENDENCY WHERE JOB_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand)); 
		pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setInt(1, job.getJobID());
	    startTime = System.currentTimeMillis(); 
	    pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();


	}
	
	/**
	 * Builds a JSON array of jobs ordered by JOB_NAME, each with its dependency list. With no
	 * rows, or if the query fails before any row, the result is "[]".
	 */
	public String getAllJSON() {

		String strReturn = "";

	    try {

			LinkedList<Job> lstJob = new LinkedList<Job>();

			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {

				connSQL.setAutoCommit(false);
				
				Statement stmt = connSQL.createStatement();

				String strSQL = "SELECT A.JOB_ID, A.JOB_NAME, A.JOB_GROUP_ID, A.JOB_TYPE_ID, A.SCHEDULE, A.RETRY_ATTEMPTS, " + 
								"A.RETRY_INTERVAL_MINUTES, A.CONNECTION_ID, A.COMMAND, A.JOB_TIMEOUT_MINUTES, A.JOB_TIMEOUT_IDLE_MINUTES, A.FG_ATV, " + 
								"A.PARM1, A.PARM2, A.PARM3, A.PARM4, PARM5, A.PARM6, A.PARM7, A.PARM8, A.CREATED_DATE, " +
								"A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.COMMENTS, A.FLG_KEEP_RUNNING_REFRESH, " +  
								"A.JVM_SETTINGS, E.SHDESC JOB_TYPE, F.SHDESC JOB_GROUP, A.DATA_LAKE_ZONE_TYPE_ID, A.PRIORITY, A.NODE_ID, A.IMPORTANCE_ID, " + 
								"A.FLG_ERROR_EXPECTED, I.SHDESC IMPORTANCE, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, D.SOURCE_RESPONSIBLE, " +
								"D.SOURCE_AREA_RESPONSIBLE, D.ACTUATION_PROCESS, D.FILE_PERIODICITY, D.OBJECTIVE_ABSTRACT, "+
								"CASE WHEN G.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +
								" FROM " +
									"JETL_T_JOB A " +
								"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " +
								"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " + 
								"LEFT OUTER JOIN JETL_T_JOB_DETAIL D ON A.JOB_ID = D.JOB_ID " +
								"LEFT OUTER JOIN JETL_R_JOB_TYPE E ON A.JOB_TYPE_ID = E.JOB_TYPE_ID " +
								"LEFT OUTER JOIN JETL_R_JOB_GROUP F ON A.JOB_GROUP_ID = F.JOB_GROUP_ID " +
								"LEFT OUTER JOIN JETL_T_OBJECT_LOCK G ON A.JOB_ID = G.OBJECT_ID AND " +
								"G.OBJECT_TYPE_ID = (SELECT H.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE H WHERE H.SHDESC = 'JOB') " + 
								"LEFT OUTER JOIN JETL_R_IMPORTANCE I ON A.IMPORTANCE_ID = I.IMPORTANCE_ID " + 
								"WHERE 1=1 ORDER BY A.JOB_NAME";
				ResultSet rsConexao = stmt.executeQuery(strSQL);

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
					// "S" becomes "Y", null becomes "N", and any other stored value passes through
					// unchanged.
					job.setFlgErrorExpected(rsConexao.getString("FLG_ERROR_EXPECTED") != null && rsConexao.getString("FLG_ERROR_EXPECTED").equals("S") ? "Y" : rsConexao.getString("FLG_ERROR_EXPECTED") == null ? "N" : rsConexao.getString("FLG_ERROR_EXPECTED"));
					job.setDataLakeZoneTypeID(rsConexao.getInt("DATA_LAKE_ZONE_TYPE_ID"));
					job.setNodeID(rsConexao.getInt("NODE_ID"));
					job.setPriority(rsConexao.getInt("PRIORITY"));
					job.setImportanceID(rsConexao.getInt("IMPORTANCE_ID"));
					// An empty string stands in for a missing importance, so the JSON always
					// carries the field.
					job.setImportance(rsConexao.getString("IMPORTANCE") == null ? "" : rsConexao.getString("IMPORTANCE"));
					job.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
					job.setCommand(rsConexao.getString("COMMAND"));
					job.setJobTimeoutMinutes(rsConexao.getInt("JOB_TIMEOUT_MINUTES"));
					job.setJobTimeoutIdleMinutes(rsConexao.getInt("JOB_TIMEOUT_IDLE_MINUTES"));
					job.setCreatedDate(rsConexao.getDate("CREATED_DATE"));
					job.setCreatedBy(rsConexao.getString("CREATED_BY"));
					job.setModifiedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME"));
					job.setModifiedDate(rsConexao.getDate("MODIFIED_DATE"));
					job.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					job.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME"));
					// Only "S" is mapped to "Y"; null stays null and other values pass through as
					// stored.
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
					ArrayList<JobDependency> lstJobDependency = new ArrayList<JobDependency>();
					// Runs one dependency query per job row. Status codes 2 to 6 get a label, and
					// any other status gets an empty label.
					strSQL =    "SELECT B.JOB_ID, B.JOB_ID_DEPENDENCY, C.JOB_NAME JOB_DEPENDENCY, " +
								"B.STATUS, " + 
								"RTRIM(CASE" +
								" WHEN B.STATUS = 2 THEN 'EXECUTANDO'" + 
								" WHEN B.STATUS = 3 THEN 'OK'" + 
								" WHEN B.STATUS = '4' THEN 'ERROR'" + 
								" WHEN B.STATUS = '5' THEN 'ERROR_RETRY'" + 
								" WHEN B.STATUS = '6' THEN 'ERROR_EXPECTED'" + 
								" ELSE '' END) SHDESC_STATUS, B.CONDITION_TYPE, B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY " +
								"FROM " + 
									"JETL_T_JOB A " + 
								"INNER JOIN " +
									"JETL_L_JOB_DEPENDENCY B ON A.JOB_ID = B.JOB_ID " +
								"INNER JOIN " +
									"JETL_T_JOB C ON B.JOB_ID_DEPENDENCY = C.JOB_ID " + 
								"WHERE A.JOB_ID = ?"; 
					PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
					pstmt2.setInt(1, rsConexao.getInt("JOB_ID"));
					ResultSet rsConexao2 = pstmt2.executeQuery();
					while (rsConexao2.next()) {
						lstJobDependency.add(new JobDependency(rsConexao2.getInt("JOB_ID"), rsConexao2.getInt("JOB_ID_DEPENDENCY"), rsConexao2.getString("JOB_DEPENDENCY"), rsConexao2.getTimestamp("CREATED_DATE"), rsConexao2.getString("CREATED_BY"), rsConexao2.getTimestamp("MODIFIED_DATE"), rsConexao2.getString("MODIFIED_BY"), rsConexao2.getInt("STATUS"), rsConexao2.getString("SHDESC_STATUS"), rsConexao2.getString("CONDITION_TYPE")));
					}
					rsConexao2.close();
					rsConexao2 = null;
					pstmt2.close();
					pstmt2 = null;
					job.setJobDependency(lstJobDependency);
					lstJob.add(job);
					countRecords++;
					// Checked after the add, so with maxRecords at 100 the list can hold up to 101
					// jobs before the loop stops.
					if (countRecords > maxRecords) {
						break;
					}
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			} catch(Exception ex) {
		 		logger.error("Error - " + ex.toString());
			}

			strReturn = gson.toJson(lstJob);

	    } catch (Throwable thrown) {
	    	throw rethrow$(thrown);
	    }

		return strReturn;

	}

}
