package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class JobDAO {	

	HashMap<String, String> mapConnection = null;	
	Logger logger = new Logger();
	JiangUtils jUtils;
	
	/**
	 * Dates serialize with milliseconds and a zone offset, for example "2020-01-31T13:45:00.123Z"
	 * in UTC.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();	

	public String getExecutionHistoryJSON(LinkedHashMap mapJsonObj) {
		LinkedList<JobExecutionHistory> lstJobHistoryExecution = new LinkedList<JobExecutionHistory>();
		String strJobID = mapJsonObj.get("jobID") != null ? mapJsonObj.get("jobID").toString() : "";
		String strJobName = mapJsonObj.get("jobName") != null ? mapJsonObj.get("jobName").toString() : "" ;
		// A status of "0" counts as no status filter. Otherwise the value is a comma-separated
		// list: "3,4" becomes "STATUS IN (?,?)", bound as "3" and "4".
		String strStatus = mapJsonObj.get("jobStatus") != null && !mapJsonObj.get("jobStatus").toString().equals("0") ? mapJsonObj.get("jobStatus").toString() : "";
		String strJobTypeID = mapJsonObj.get("jobType") != null ? mapJsonObj.get("jobType").toString() : "";
		String strJobGroupID = mapJsonObj.get("jobGroup") != null ? mapJsonObj.get("jobGroup").toString() : "";
		String strJobFgAtv = mapJsonObj.get("fgAtv") != null ? mapJsonObj.get("fgAtv").toString() : "";
		String strJobFlgManual = mapJsonObj.get("jobFlgManual") != null ? mapJsonObj.get("jobFlgManual").toString() : "";
		String strJobImportanceID = mapJsonObj.get("jobImportance") != null ? mapJsonObj.get("jobImportance").toString() : "";
		// The caller sends "Y", but B.FG_ATV is compared against "S", so "Y" is translated before
		// binding.
		strJobFgAtv = strJobFgAtv.equals("Y") ? "S" : strJobFgAtv;

		String[] arrStatus = strStatus.split(",");
		int countStatus = 0;
		int countParameters = 0; 
		// Defaults to 999. This parse runs outside the try block, so a non-numeric maxRows throws
		// out of the method instead of returning JSON.
		int maxRows = Integer.parseInt(mapJsonObj.get("maxRows") != null ? mapJsonObj.get("maxRows").toString() : "999");

		String strSQL = "SELECT A.PSEQ, A.JOB_ID, B.JOB_NAME, A.STATUS, CASE WHEN A.STATUS = 1 THEN 'WAITING' WHEN A.STATUS = 2 THEN 'RUNNING' WHEN A.STATUS = 3 THEN 'OK' WHEN A.STATUS = '4' THEN 'ERROR' WHEN A.STATUS = '5' THEN 'ERROR_RETRY' WHEN A.STATUS = '6' THEN 'ERROR_EXPECTED' ELSE '' END STATUS_DESC, A.MESSAGE, A.FG_ATV, A.CREATED_DATE, A.MODIFIED_DATE, A.CREATED_BY, A.MODIFIED_BY, A.FLG_MANUAL, A.SOURCE_COUNT, A.DESTINY_COUNT, A.EXCLUSION_COUNT, A.REFERENCE_DATE, A.HOSTNAME, A.PID, A.FLG_DEPENDENCY, A.ID_UPDATE_SCHEDULE, A.ID_DEPENDENCY_KEEP, A.EXPUNGED_LOG, C.FULL_NAME CREATED_BY_FULL_NAME, D.FULL_NAME MODIFIED_BY_FULL_NAME, B.JOB_GROUP_ID, E.SHDESC JOB_GROUP, F.JOB_TYPE_ID, F.SHDESC JOB_TYPE, A.NODE_ID, G.SHDESC NODE, B.IMPORTANCE_ID, H.SHDESC IMPORTANCE, A.PRIORITY, A.EXECUTION_START FROM JETL_E_JOB_LOG A INNER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID LEFT OUTER JOIN JETL_T_USER C ON A.CREATED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_USER D ON A.MODIFIED_BY = D.LOGIN LEFT OUTER JOIN JETL_R_JOB_GROUP E ON B.JOB_GROUP_ID = E.JOB_GROUP_ID LEFT OUTER JOIN JETL_R_JOB_TYPE F ON B.JOB_TYPE_ID = F.JOB_TYPE_ID LEFT OUTER JOIN JETL_R_NODE G ON A.NODE_ID = G.NODE_ID LEFT OUTER JOIN JETL_R_IMPORTANCE H ON B.IMPORTANCE_ID = H.IMPORTANCE_ID WHERE 1=1 ";

		// Each condition appended here adds one placeholder, and the binding block below must fill
		// them in this same order. When adding a filter, add it in both places at the same
		// position.
		strSQL = strSQL + (!strJobID.equals("") ? "AND A.JOB_ID = ? " : "");
		// Job name is used only when no job ID is given. The value is bound to LIKE unchanged, so
		// any wildcards must come from the caller.
		strSQL = strSQL + (!strJobName.equals("") && (strJobID == null || strJobID.equals("")) ? "AND B.JOB_NAME LIKE ? " : "");
		if (!strStatus.equals("")){
			// Any status filter also restricts results to log rows with FG_ATV = 'S'.
			strSQL = strSQL + "AND A.FG_ATV = 'S' AND A.STATUS IN (";
			for (countStatus = 0; countStatus < arrStatus.length; countStatus++) {
				strSQL = strSQL + (countStatus > 0 ? "," : "") + "?";
			}
			strSQL = strSQL + ") ";
		}
		strSQL = strSQL + (!strJobTypeID.equals("") ? "AND B.JOB_TYPE_ID = ? " : "");
		strSQL = strSQL + (!strJobGroupID.equals("") ? "AND E.JOB_GROUP_ID = ? " : "");
		strSQL = strSQL + (!strJobFgAtv.equals("") ? "AND B.FG_ATV = ? " : "");
		strSQL = strSQL + (!strJobFlgManual.equals("") ? "AND A.FLG_MANUAL = ? " : "");
		strSQL = strSQL + (!strJobImportanceID.equals("") ? "AND B.IMPORTANCE_ID = ? " : "");
		// With descending PSEQ, LIMIT keeps the highest-sequence rows.
		strSQL = strSQL + " ORDER BY PSEQ DESC";

		// maxRows is an int, so only digits can reach the LIMIT clause.
		strSQL = strSQL + " LIMIT " + maxRows;
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){
			connSQL.setAutoCommit(false);
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			countParameters = 1;
			if (!strJobID.equals("")) {
				// The job ID is bound as an int. A non-numeric ID throws here; the catch below
				// logs it and an empty array is returned.
				pstmt.setInt(countParameters, Integer.parseInt(strJobID));
				countParameters++;
			}
			// if passed JobID filter, don't set JobName filter; 
			if (!strJobName.equals("") && (strJobID == null || strJobID.equals(""))) {
				pstmt.setString(countParameters, strJobName);
				countParameters++;
			}
			if (!strStatus.equals("")) {
				for (countStatus = 0; countStatus < arrStatus.length; countStatus++) {
					pstmt.setString(countParameters, arrStatus[countStatus]);
					countParameters++;
				}
			}
			if (!strJobTypeID.equals("")) {
				pstmt.setString(countParameters, strJobTypeID);
				countParameters++;
			}
			if (!strJobGroupID.equals("")) {
				pstmt.setString(countParameters, strJobGroupID);
				countParameters++;
			}
			if (!strJobFgAtv.equals("")) {
				pstmt.setString(countParameters, strJobFgAtv);
				countParameters++;
			}
			if (!strJobFlgManual.equals("")) {
				pstmt.setString(countParameters, strJobFlgManual);
				countParameters++;
			}	
			if (!strJobImportanceID.equals("")) {
				pstmt.setString(countParameters, strJobImportanceID);
				countParameters++;
			}				
			String strTmpMessage = "";
			ResultSet rsConexao = pstmt.executeQuery();
			// The size check repeats the LIMIT as a client-side cap of maxRows rows.
			while (rsConexao.next() && lstJobHistoryExecution.size() < maxRows) {
				JobExecutionHistory jobExecutionHistory = new JobExecutionHistory();
				jobExecutionHistory.setJobID(rsConexao.getInt("JOB_ID"));
				jobExecutionHistory.setJobName(rsConexao.getString("JOB_NAME"));
				jobExecutionHistory.setPseq(rsConexao.getInt("PSEQ"));
				jobExecutionHistory.setReferenceDate(rsConexao.getTimestamp("REFERENCE_DATE"));
				jobExecutionHistory.setFlgManual(rsConexao.getString("FLG_MANUAL"));
				jobExecutionHistory.setSourceCount(rsConexao.getLong("SOURCE_COUNT"));
				jobExecutionHistory.setDestinyCount(rsConexao.getLong("DESTINY_COUNT"));
				jobExecutionHistory.setExclusionCount(rsConexao.getLong("EXCLUSION_COUNT"));
				jobExecutionHistory.setStatus(rsConexao.getInt("STATUS"));
				jobExecutionHistory.setStatusDesc(rsConexao.getString("STATUS_DESC").trim());
				if (rsConexao.getString("MESSAGE").equals("Finalizado.")) {
					jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.1"));
				} else if (rsConexao.getString("MESSAGE").equals("Finalizado (Liberar Condi\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo).") 
						|| rsConexao.getString("MESSAGE").equals("Finalizado (Liberar Condi\u00e7\u00e3o).")) {
					jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.2"));
				} else if (rsConexao.getString("MESSAGE").startsWith("Finalizado. Foram processados ") && rsConexao.getString("MESSAGE").indexOf("registros e ocorreram") > -1) {
					strTmpMessage = rsConexao.getString("MESSAGE").replace("Finalizado. Foram processados ", "").replace(" e ocorreram ", "").replace(" erros.", "");
					jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.4", new String[]{strTmpMessage.substring(0, strTmpMessage.indexOf(" ")), strTmpMessage.substring(strTmpMessage.substring(0, strTmpMessage.indexOf(" ")).length(), strTmpMessage.length())}));
				} else if (rsConexao.getString("MESSAGE").startsWith("Finalizado. Foram processados ")) {
					// "Finalizado. Foram processados 10 registros." passes "10" to the message.
					jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.3", rsConexao.getString("MESSAGE").replace("Finalizado. Foram processados ", "").replace(" registros.", "")));
				} else {
					jobExecutionHistory.setMessage(rsConexao.getString("MESSAGE"));
				}
				jobExecutionHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				jobExecutionHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// When no user row joins, the login is shown in place of the full name.
				jobExecutionHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				jobExecutionHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				jobExecutionHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				jobExecutionHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				// A running job has no end time yet, so its duration runs from CREATED_DATE to
				// now.
				if (rsConexao.getString("STATUS") != null && rsConexao.getString("STATUS_DESC").equals("RUNNING") && rsConexao.getTimestamp("MODIFIED_DATE") != null) {
					jobExecutionHistory.setDuration(JiangUtilsV2.formatDuration(System.currentTimeMillis() - rsConexao.getTimestamp("CREATED_DATE").getTime()));
				} else if (rsConexao.getTimestamp("MODIFIED_DATE") != null) {
					// If MODIFIED_DATE is earlier than CREATED_DATE, the duration is clamped to 0
					// rather than negative. For example, created 10:00:00 and modified 09:59:59
					// gives 0.
					jobExecutionHistory.setDuration(JiangUtilsV2.formatDuration(rsConexao.getTimestamp("MODIFIED_DATE").getTime() < rsConexao.getTimestamp("CREATED_DATE").getTime() ? 0 : rsConexao.getTimestamp("MODIFIED_DATE").getTime() - rsConexao.getTimestamp("CREATED_DATE").getTime()));
				} else {
					jobExecutionHistory.setDuration("");	
				}	
				jobExecutionHistory.setFgAtv(rsConexao.getString("FG_ATV"));
				jobExecutionHistory.setFlgDependency(rsConexao.getString("FLG_DEPENDENCY"));
				jobExecutionHistory.setIdUpdateSchedule(rsConexao.getInt("ID_UPDATE_SCHEDULE"));
				jobExecutionHistory.setIdDependencyKeep(rsConexao.getInt("ID_DEPENDENCY_KEEP"));
				jobExecutionHistory.setExpungedLog(rsConexao.getString("EXPUNGED_LOG") == null ? "" : rsConexao.getString("EXPUNGED_LOG"));			
				jobExecutionHistory.setNodeName(rsConexao.getString("HOSTNAME") == null ? "" : rsConexao.getString("HOSTNAME"));
				jobExecutionHistory.setPid(rsConexao.getString("PID") == null ? "" : rsConexao.getString("PID"));
				jobExecutionHistory.setPriority(rsConexao.getInt("PRIORITY"));
				// Rows without EXECUTION_START fall back to their creation time.
				jobExecutionHistory.setExecutionStart(rsConexao.getTimestamp("EXECUTION_START") != null ? rsConexao.getTimestamp("EXECUTION_START") : rsConexao.getTimestamp("CREATED_DATE"));
				jobExecutionHistory.setJobGroupID(rsConexao.getInt("JOB_GROUP_ID"));
				jobExecutionHistory.setJobGroup(rsConexao.getString("JOB_GROUP"));
				jobExecutionHistory.setJobTypeID(rsConexao.getInt("JOB_TYPE_ID"));
				jobExecutionHistory.setJobType(rsConexao.getString("JOB_TYPE"));
				jobExecutionHistory.setNodeID(rsConexao.getInt("NODE_ID"));
				jobExecutionHistory.setNode(rsConexao.getString("NODE") == null ? "" : rsConexao.getString("NODE"));
				jobExecutionHistory.setImportanceID(rsConexao.getInt("IMPORTANCE_ID"));
				jobExecutionHistory.setImportance(rsConexao.getString("IMPORTANCE") == null ? "" : rsConexao.getString("IMPORTANCE"));					
				lstJobHistoryExecution.add(jobExecutionHistory);
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}

		// Always returns a JSON array, never null. After an exception it holds only the rows read
		// before the failure.
		String strReturn = gson.toJson(lstJobHistoryExecution);
		return strReturn;
	}

	/**
	 * Returns one JSON object holding the sequence, job name and detailed log. pseq must parse as
	 * an int. A missing key is logged, and the object is serialized with whatever fields were set
	 * before the failure.
	 */
	public String getLogDetailJSON(LinkedHashMap mapJsonObj){
		JobExecutionHistory jobExecutionHistory = new JobExecutionHistory();
		try {
			jobExecutionHistory.setPseq(Integer.parseInt(mapJsonObj.get("pseq").toString()));
			jobExecutionHistory.setJobName(mapJsonObj.get("jobName").toString());
			jobExecutionHistory.setLogDetail(jUtils.buscarLogDetalhado(mapConnection.get("homeDir"), mapJsonObj.get("pseq").toString()));
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(jobExecutionHistory);
		return strReturn;
	}

}
