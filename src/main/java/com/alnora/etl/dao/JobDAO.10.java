package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class JobDAO {

	HashMap<String, String> mapConnection = null;
	Logger logger = new Logger();
	Job job;
	JiangUtils jUtils;
	/**
	 * The date pattern has no effect on the string lists this class serializes.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	@SuppressWarnings("unchecked")
	public Job save(LinkedHashMap<?,?> mapJsonObj) {
		
		job = new Job();
		
		job.setJobID(Integer.parseInt(mapJsonObj.get("jobID").toString()));
		job.setJobName(mapJsonObj.get("jobName").toString());
		job.setJobGroupID(Integer.parseInt(mapJsonObj.get("jobGroupID").toString()));
		job.setJobTypeID(Integer.parseInt(mapJsonObj.get("jobTypeID").toString()));
		
		job.setSchedule(mapJsonObj.get("schedule") == null ? "" : mapJsonObj.get("schedule").toString());
		job.setRetryAttempts(Integer.parseInt(mapJsonObj.get("retryAttempts").toString()));
		job.setRetryIntervalMinutes(Integer.parseInt(mapJsonObj.get("retryIntervalMinutes").toString()));
		job.setFlgErrorExpected(mapJsonObj.get("flgErrorExpected") == null ? "N" : mapJsonObj.get("flgErrorExpected").toString());
		
		// Only null defaults to 0 here. An empty string still throws, unlike dataLakeZoneTypeID,
		// nodeID and importanceID below, which also treat "" as 0.
		job.setConnectionID(Integer.parseInt(mapJsonObj.get("connectionID") == null ? "0" : mapJsonObj.get("connectionID").toString()));
		job.setDataLakeZoneTypeID(Integer.parseInt(mapJsonObj.get("dataLakeZoneTypeID") == null || mapJsonObj.get("dataLakeZoneTypeID").toString().equals("") ? "0" : mapJsonObj.get("dataLakeZoneTypeID").toString()));
		job.setNodeID(Integer.parseInt(mapJsonObj.get("nodeID") == null || mapJsonObj.get("nodeID").toString().equals("") ? "0" : mapJsonObj.get("nodeID").toString()));
		// A missing priority defaults to 99. A missing flgErrorExpected defaults to "N".
		job.setPriority(Integer.parseInt(mapJsonObj.get("priority") == null ? "99" : mapJsonObj.get("priority").toString()));
		job.setImportanceID(Integer.parseInt(mapJsonObj.get("importanceID") == null || mapJsonObj.get("importanceID").toString().equals("") ? "0" : mapJsonObj.get("importanceID").toString()));
			
		job.setCommand(mapJsonObj.get("command") == null ? "" : mapJsonObj.get("command").toString());
		job.setJobTimeoutMinutes(Integer.parseInt(mapJsonObj.get("jobTimeoutMinutes") == null ? "0" : mapJsonObj.get("jobTimeoutMinutes").toString()));
		job.setJobTimeoutIdleMinutes(Integer.parseInt(mapJsonObj.get("jobTimeoutIdleMinutes") == null ? "0" : mapJsonObj.get("jobTimeoutIdleMinutes").toString()));
		job.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		
		job.setFgAtv(mapJsonObj.get("fgAtv") == null ? "" : mapJsonObj.get("fgAtv").toString());
		job.setParm1(mapJsonObj.get("parm1") == null ? "" : mapJsonObj.get("parm1").toString());
		job.setParm2(mapJsonObj.get("parm2") == null ? "" : mapJsonObj.get("parm2").toString());
		job.setParm3(mapJsonObj.get("parm3") == null ? "" : mapJsonObj.get("parm3").toString());
		job.setParm4(mapJsonObj.get("parm4") == null ? "" : mapJsonObj.get("parm4").toString());
		job.setParm5(mapJsonObj.get("parm5") == null ? "" : mapJsonObj.get("parm5").toString());
		job.setParm6(mapJsonObj.get("parm6") == null ? "" : mapJsonObj.get("parm6").toString());
		job.setParm7(mapJsonObj.get("parm7") == null ? "" : mapJsonObj.get("parm7").toString());
		job.setParm8(mapJsonObj.get("parm8") == null ? "" : mapJsonObj.get("parm8").toString());
		job.setComments(mapJsonObj.get("comments") == null ? "" : mapJsonObj.get("comments").toString());
		
		job.setFlgKeepRunningRefresh(mapJsonObj.get("flgKeepRunningRefresh") == null ? "" : mapJsonObj.get("flgKeepRunningRefresh").toString());
		job.setJvmSettings(mapJsonObj.get("jvmSettings") == null ? "" : mapJsonObj.get("jvmSettings").toString());
		
		ArrayList<JobDependency> lstJobDependency = new ArrayList<>();
		
		// Must be a JSONArray whose elements are LinkedHashMap, or a ClassCastException is thrown.
		// An empty array gives an empty dependency list.
		JSONArray arrJobDependencyTmp = (JSONArray) mapJsonObj.get("jobDependency");
		
		for (int s = 0; s < arrJobDependencyTmp.size(); s++) {
			
			LinkedHashMap<?,?> objJobDependency = (LinkedHashMap<?,?>) arrJobDependencyTmp.get(s);
			
			JobDependency jobDependencyTmp = new JobDependency();
			jobDependencyTmp.setJobIDDependency(Integer.parseInt(objJobDependency.get("jobIDDependency").toString()));
			jobDependencyTmp.setStatus(Integer.parseInt(objJobDependency.get("status").toString()));
			jobDependencyTmp.setConditionType(objJobDependency.get("conditionType").toString());
			
			lstJobDependency.add(jobDependencyTmp);
			
		}
		
		job.setJobDependency(lstJobDependency);	

		LinkedHashMap<?,?> objJobDetail = (LinkedHashMap<?,?>) mapJsonObj.get("jobDetail");
		JobDetail jobDetail = new JobDetail();
		jobDetail.setSourceResponsible(objJobDetail.get("sourceResponsible").toString());
		jobDetail.setSourceAreaResponsible(objJobDetail.get("sourceAreaResponsible").toString());
		jobDetail.setActuationProcess(objJobDetail.get("actuationProcess").toString());
		jobDetail.setFilePeriodicity(objJobDetail.get("filePeriodicity").toString());
		jobDetail.setObjectiveAbstract(objJobDetail.get("objectiveAbstract").toString());
		
		job.setJobDetail(jobDetail);

		// The object built here is passed to the save(Job) overload, and its result replaces the
		// job field and is returned.
		job = this.save(job);
		
		return job;
		
	}

	@SuppressWarnings("rawtypes")
	public String getCountStatisticsJSON(LinkedHashMap mapJsonObj) {
		
		LinkedList<String> lstCountStatitics = new LinkedList<String>();
		
		String strCountStatisticsTmp = "";
		
		// An empty or missing collectDate makes the status query below count only active rows
		// (FG_ATV = 'S'). A value switches it to a match on MODIFIED_DATE, so the value must be in
		// yyyy-MM-dd form to equal DATE_FORMAT(..., '%Y-%m-%d').
		String strCollectDate = mapJsonObj.get("collectDate") == null || mapJsonObj.get("collectDate").equals("") ? "" : mapJsonObj.get("collectDate").toString();			

		try {
		
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {

				connSQL.setAutoCommit(false);
				
				// JOBS_ACTIVE
				
				String strSQL = "SELECT COUNT(0) QTD FROM JETL_T_JOB A LEFT OUTER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID WHERE A.FG_ATV = 'S' AND B.SHDESC <> 'CHECK'";
				
				// The WHERE test on B.SHDESC drops jobs with no matching JETL_R_JOB_TYPE row,
				// because comparing NULL with <> is not true. The LEFT OUTER JOIN therefore adds
				// no rows here.
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				
				ResultSet rsConexao = pstmt.executeQuery();
				
				if (rsConexao.next()) {
					
					// Each entry has the form KEY||JETL||count, e.g. "JOBS_ACTIVE||JETL||42". The
					// list is serialized as a JSON array of these strings.
					strCountStatisticsTmp = "JOBS_ACTIVE||JETL||" + rsConexao.getString("QTD");
					lstCountStatitics.add(strCountStatisticsTmp);
				
				}
				
				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
	
				// USERS_ACTIVE
				
				strSQL = "SELECT COUNT(0) QTD FROM JETL_T_USER A WHERE A.FG_ATV = 'S'";
				
				pstmt = connSQL.prepareStatement(strSQL);
				
				rsConexao = pstmt.executeQuery();
				
				if (rsConexao.next()) {
					
					strCountStatisticsTmp = "USERS_ACTIVE||JETL||" + rsConexao.getString("QTD");
					lstCountStatitics.add(strCountStatisticsTmp);
				
				}

				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;

				// WAITING EXECUTING FINISHED ERROR_RETRY 
				
				strSQL = "select \r\n"
						+ "\tcase when STATUS in (4,5) then 'ERROR_RETRY'\r\n"
						+ "\t     when STATUS in (1) then 'WAITING'\r\n"
						+ "\t     when STATUS in (2) then 'EXECUTING'\r\n"
						+ "\t     when STATUS in (3) then 'FINISHED'\r\n"
						+ "\tend STATUS, SUM(CASE WHEN A.FG_ATV = 'S' AND A.STATUS IN (1,2,4,5) THEN 1 WHEN A.STATUS = 3 THEN 1 ELSE 0 END) QTD\r\n"
						+ "from JETL_E_JOB_LOG A \r\n"
						+ "where 1=1 \r\n"
						+ (!strCollectDate.equals("") ? "AND DATE_FORMAT(A.MODIFIED_DATE , '%Y-%m-%d') = ?" : " AND A.FG_ATV = 'S' ")
						+ "group by \r\n"
						+ "case when STATUS in (4,5) then 'ERROR_RETRY'\r\n"
						+ "\t     when STATUS in (1) then 'WAITING'\r\n"
						+ "\t     when STATUS in (2) then 'EXECUTING'\r\n"
						+ "\t     when STATUS in (3) then 'FINISHED'\r\n"
						+ "\tend";
				
				pstmt = connSQL.prepareStatement(strSQL);
				
				// The parameter is bound only when the date clause, and so the "?" placeholder,
				// was added above. The two conditions must stay identical, or execution fails with
				// a missing or extra parameter.
				if (!strCollectDate.equals("")) {
				
					pstmt.setString(1, strCollectDate);
					
				}
				
				rsConexao = pstmt.executeQuery();
				
				while (rsConexao.next()) {
										
					// Status 3 rows count whatever their FG_ATV. Statuses 1, 2, 4 and 5 count only
					// when FG_ATV = 'S'. Statuses 4 and 5 are merged into ERROR_RETRY.
					strCountStatisticsTmp = rsConexao.getString("STATUS") + "||JETL||" + rsConexao.getString("QTD");
					lstCountStatitics.add(strCountStatisticsTmp);

				}
				
				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
				
			}
			
		} catch(Exception ex) {
			
			logger.error("Error - " + ex.toString());
			
		}
					
		String strReturn = gson.toJson(lstCountStatitics);
		
		return strReturn;
		
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String getCountStartedByHourJSON(LinkedHashMap mapJsonObj) {
		
		LinkedList<String> lstCountStatitics = new LinkedList<String>();
		
		String strCountStatisticsTmp = "";
		
		// Without collectDate, this defaults to today in the JVM's default time zone, e.g.
		// "2024-03-05". The date filter below is therefore applied whenever this method runs.
		String strCollectDate = mapJsonObj.get("collectDate") == null || mapJsonObj.get("collectDate").equals("") ? new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()) : mapJsonObj.get("collectDate").toString();			

		try {
		
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {

				connSQL.setAutoCommit(false);
				
				// STARTED BY HOUR
				
				String strSQL = "select DATE_FORMAT(A.CREATED_DATE, '%H') HOUR, COUNT(0) QTD\r\n"
						+ "from JETL_E_JOB_LOG A \r\n"
						+ "where 1=1 \r\n"
						+ (!strCollectDate.equals("") ? "AND DATE_FORMAT(A.CREATED_DATE , '%Y-%m-%d') = ?" : "")
						+ "group by DATE_FORMAT(A.CREATED_DATE, '%H') \r\n"
						+ "order by 1";
				
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				
				if (!strCollectDate.equals("")) {
				
					pstmt.setString(1, strCollectDate);
					
				}
				
				ResultSet rsConexao = pstmt.executeQuery();
				
				while (rsConexao.next()) {
										
					// HOUR is two digits, 00 to 23, in ascending order. Hours with no started rows
					// get no entry.
					strCountStatisticsTmp = rsConexao.getString("HOUR") + "||JETL||" + rsConexao.getString("QTD");
					lstCountStatitics.add(strCountStatisticsTmp);

				}
				
				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
												
			}
			
		} catch(Exception ex) {
			
			logger.error("Error - " + ex.toString());
			
		}
					
		String strReturn = gson.toJson(lstCountStatitics);
		
		return strReturn;
		
	}
		
}
