package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.MxGraphUtils;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Data access for jobs. Every change first copies the current JETL_T_JOB row into JETL_H_JOB and
 * then updates JETL_T_JOB, always recording strUserName as the modifier.
 */
public class JobDAO{

	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	Logger logger = new Logger();

	long startTime;
	long endTime;
	long elapsed;
	JiangUtils jUtils;
	Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
			.create();
	
	/**
	 * Sets a job's FG_ATV flag. Returns the job as JSON; on any failure the error text is put in
	 * its message field rather than thrown.
	 */
	public String enableDisable(LinkedHashMap mapJsonObj) {
		Job jobTmp = new Job();
		jobTmp.setJobID(Integer.parseInt(mapJsonObj.get("jobID").toString()));
		// "Y" is stored as "S"; any other value, such as "N", is stored unchanged.
		jobTmp.setFgAtv(mapJsonObj.get("jobEnableDisable").toString().equals("Y")?"S":mapJsonObj.get("jobEnableDisable").toString());

		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			String strSQL = "";
			PreparedStatement pstmt = null;
			
			connSQL.setAutoCommit(false);
			
			connSQL.setAutoCommit(false);

			String strLockedUser = jUtils.checkObjectLockByObjectId(
					Integer.parseInt(mapJsonObj.get("jobID").toString()),
					true,
					"JOB");

			// An empty result means the job is unlocked. Otherwise the text before "||JETL||" is
			// the lock owner, and the change proceeds only if that owner equals strUserName
			// ignoring case. For example, "jetl||JETL||x" passes and "ana||JETL||x" throws.
			if (!strLockedUser.toLowerCase().equals("") && !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {
				throw new Exception(JiangUtilsV2
						.messageFormat(
								"13.9",
								new String[] { 
										JiangUtilsV2.messageFormat("13.15"),
										strLockedUser.split("\\|\\|JETL\\|\\|")[0], 
										mapJsonObj.get("jobName").toString(), 
										strLockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1] 
										}));
			}
			
			// The history copy must run before the UPDATE so that JETL_H_JOB keeps the previous
			// FG_ATV. Only MODIFIED_DATE and MODIFIED_BY come from the parameters.
			strSQL = "INSERT INTO JETL_H_JOB (JOB_ID, JOB_NAME, JOB_GROUP_ID, JOB_TYPE_ID, SCHEDULE, RETRY_ATTEMPTS, RETRY_INTERVAL_MINUTES, CONNECTION_ID, COMMAND, JOB_TIMEOUT_MINUTES, JOB_TIMEOUT_IDLE_MINUTES, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FG_ATV, PARM1, PARM2, PARM3, PARM4, PARM5, PARM6, PARM7, PARM8, COMMENTS, FLG_KEEP_RUNNING_REFRESH, JVM_SETTINGS, DATA_LAKE_ZONE_TYPE_ID, PRIORITY, NODE_ID, IMPORTANCE_ID, FLG_ERROR_EXPECTED) SELECT JOB_ID, JOB_NAME, JOB_GROUP_ID, JOB_TYPE_ID, SCHEDULE, RETRY_ATTEMPTS, RETRY_INTERVAL_MINUTES, CONNECTION_ID, COMMAND, JOB_TIMEOUT_MINUTES, JOB_TIMEOUT_IDLE_MINUTES, CREATED_DATE, CREATED_BY, ?, ?, FG_ATV, PARM1, PARM2, PARM3, PARM4, PARM5, PARM6, PARM7, PARM8, COMMENTS, FLG_KEEP_RUNNING_REFRESH, JVM_SETTINGS, DATA_LAKE_ZONE_TYPE_ID, PRIORITY, NODE_ID, IMPORTANCE_ID, FLG_ERROR_EXPECTED FROM JETL_T_JOB WHERE JOB_ID = ?";
			logger.debug(JiangUtilsV2.messageFormat("13.4", strSQL));
			pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(2, strUserName);
			pstmt.setInt(3, jobTmp.getJobID());

			startTime = System.currentTimeMillis();
			pstmt.execute();
			endTime = System.currentTimeMillis();
			elapsed = (endTime - startTime);
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();

			strSQL = "UPDATE JETL_T_JOB SET MODIFIED_DATE = ?, MODIFIED_BY = ?, FG_ATV = ? WHERE JOB_ID = ? ";
			logger.debug(JiangUtilsV2.messageFormat("13.4", strSQL));
			connSQL.setAutoCommit(false);

			startTime = System.currentTimeMillis();
			pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(2, strUserName);
			pstmt.setString(3,  jobTmp.getFgAtv());
			pstmt.setInt(4, jobTmp.getJobID());
			pstmt.execute();
			// Auto-commit is off, so this single commit covers both the history insert and the
			// update.
			connSQL.commit();
			endTime = System.currentTimeMillis();
			elapsed = (endTime - startTime);
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();

			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
			
			
			// atualiza o agendamento dos jobs do workflow
			updateJobScheduleJobWorkflow(String.valueOf(jobTmp.getJobID()), strUserName, jobTmp.getJobID());
			
		} catch (Exception ex) {
			// The error is not rethrown; callers must check the message field of the returned
			// JSON.
			logger.error("Error - " + ex.toString());
			jobTmp.setMessage(ex.toString());
		}
		
		// escreve a resposta no retorno
		String strReturn = gson.toJson(jobTmp);

		return strReturn;
	}

	/**
	 * Moves every job in the workflow of jobID to jobGroupID. With blnPreview set, nothing is
	 * written and the affected jobs are returned as a JSON list instead.
	 */
	public String migrateWorkflow(LinkedHashMap mapJsonObj) {

		LinkedList<Job> lstJob = new LinkedList<Job>();
		LinkedHashMap<String, HashMap<String, Object>> mapJobParameter = new LinkedHashMap<String, HashMap<String, Object>>();
		Job jobTmp = new Job();

		int intJobGroupID = Integer.parseInt(mapJsonObj.get("jobGroupID").toString());
		int intSourceJobGroupID = Integer.parseInt(mapJsonObj.get("sourceJobGroupID").toString());
		int intJobID = Integer.parseInt(mapJsonObj.get("jobID").toString());
		boolean blnPreview = Boolean.parseBoolean(mapJsonObj.get("blnPreview").toString());

		logger.info("intJobGroupID: " + intJobGroupID);
		logger.info("intSourceJobGroupID: " + intSourceJobGroupID);
		logger.info("intJobID: " + intJobID);
		logger.info("blnPreview: " + blnPreview);
		
		try (java.sql.Connection connSQL = this.jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			connSQL.setAutoCommit(false);

			String strSQL = "";
			Statement stmt;
			ResultSet rsConexao;
			PreparedStatement pstmtHistory = null;
			PreparedStatement pstmtMigrate = null;

			JiangUtilsV2 jUtils = new JiangUtilsV2(mapConnection, strUserName, true, mapConnection.get("homeDir"), logger);

			// get parameter refresh automatic time
			stmt = connSQL.createStatement();
			String strRefreshAutomaticoHoraMinuto = "";
			strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_AUTOMATICO'";
			rsConexao = stmt.executeQuery(strSQL);
			if (rsConexao.next()) {
				strRefreshAutomaticoHoraMinuto = rsConexao.getString("VALUE").replace(":", "");
			}
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;

			// refresh automatic date/time: set to the last scheduled refresh date/time
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
			if (Integer.parseInt(sdf.format(cal.getTime()).toString()) >= Integer.parseInt(
					strRefreshAutomaticoHoraMinuto)) {
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(0, 2)));
				cal.set(Calendar.MINUTE, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(2, 4)));
			} else {
				cal.add(Calendar.DAY_OF_MONTH, -1);
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(0, 2)));
				cal.set(Calendar.MINUTE, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(2, 4)));
			}

			// One minute before now, passed as the lastUpdate argument of the dependency lookup.
			long lastUpdate = Calendar.getInstance().getTimeInMillis() - (60 * 1000);

			MxGraphUtils mxGraphUtils = new MxGraphUtils(mapConnection.get("logProperties"), mapConnection, strUserName, this.mapConnection.get("homeDir"), false );
			LinkedHashMap<String, HashMap<String, String>> lstItems = null;
			LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturnTmp;

			mapJobParameterReturnTmp = buscarCadeiaJobs(mapJsonObj.get("jobID").toString(), strUserName, false);
			mapJobParameter = jUtils.getJobMapWithDepedency(
					mapJsonObj.get("jobID").toString(),
					new LinkedHashMap<String, HashMap<String, Object>>(),
					false,
					lastUpdate, 
					mapJobParameterReturnTmp, 
					false,
					true );
			
			lstItems = mxGraphUtils.getWorkflowObjectList(
					String.valueOf(intJobID), 
					String.valueOf(intSourceJobGroupID), 
					mapJobParameter);
			logger.info("lstItem.size -> " + lstItems.size());
			
			// The statements are prepared once and reused for each job, and only outside preview.
			// In preview they stay null, which is why the loop and the close below both branch on
			// blnPreview.
			if (!blnPreview) {
				strSQL = "INSERT INTO JETL_H_JOB (JOB_ID, JOB_NAME, JOB_GROUP_ID, JOB_TYPE_ID, SCHEDULE, RETRY_ATTEMPTS, RETRY_INTERVAL_MINUTES, CONNECTION_ID, COMMAND, JOB_TIMEOUT_MINUTES, JOB_TIMEOUT_IDLE_MINUTES, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FG_ATV, PARM1, PARM2, PARM3, PARM4, PARM5, PARM6, PARM7, PARM8, COMMENTS, FLG_KEEP_RUNNING_REFRESH, JVM_SETTINGS, DATA_LAKE_ZONE_TYPE_ID, PRIORITY, NODE_ID, IMPORTANCE_ID, FLG_ERROR_EXPECTED) SELECT JOB_ID, JOB_NAME, JOB_GROUP_ID, JOB_TYPE_ID, SCHEDULE, RETRY_ATTEMPTS, RETRY_INTERVAL_MINUTES, CONNECTION_ID, COMMAND, JOB_TIMEOUT_MINUTES, JOB_TIMEOUT_IDLE_MINUTES, CREATED_DATE, CREATED_BY, ?, ?, FG_ATV, PARM1, PARM2, PARM3, PARM4, PARM5, PARM6, PARM7, PARM8, COMMENTS, FLG_KEEP_RUNNING_REFRESH, JVM_SETTINGS, DATA_LAKE_ZONE_TYPE_ID, PRIORITY, NODE_ID, IMPORTANCE_ID, FLG_ERROR_EXPECTED FROM JETL_T_JOB WHERE JOB_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strSQL));
				pstmtHistory = connSQL.prepareStatement(strSQL);
				
				strSQL = "UPDATE JETL_T_JOB SET MODIFIED_DATE = ?, MODIFIED_BY = ?, JOB_GROUP_ID = ? WHERE JOB_ID = ? ";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strSQL));
				pstmtMigrate = connSQL.prepareStatement(strSQL);
			}

			startTime = System.currentTimeMillis();
			// Each job is lock-checked, copied to history, moved and committed on its own. If a
			// later job is locked, the exception stops the loop and the jobs already committed
			// stay in the new group.
			for (String keyTmp : lstItems.keySet()) {
				if (!blnPreview) {
					String strLockedUser = jUtils.checkObjectLockByObjectId(
							Integer.valueOf(lstItems.get(keyTmp).get("JOB_ID")),
							true,
							"JOB");

					// This is the same lock-owner rule as in enableDisable.
					if (!strLockedUser.toLowerCase().equals("") && !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {
						throw new Exception(JiangUtilsV2
								.messageFormat(
										"13.9",
										new String[] { 
												JiangUtilsV2.messageFormat("13.15"),
												strLockedUser.split("\\|\\|JETL\\|\\|")[0], 
												lstItems.get(keyTmp).get("JOB_NAME") }));
					}
					// history
					pstmtHistory.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
					pstmtHistory.setString(2, strUserName);
					pstmtHistory.setInt(3, Integer.valueOf(lstItems.get(keyTmp).get("JOB_ID")));

					startTime = System.currentTimeMillis();
					pstmtHistory.execute();
					
					// migration
					pstmtMigrate.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
					pstmtMigrate.setString(2, strUserName);
					pstmtMigrate.setInt(3, intJobGroupID);
					pstmtMigrate.setInt(4, Integer.valueOf(lstItems.get(keyTmp).get("JOB_ID")));
					pstmtMigrate.execute();

					connSQL.commit();
					
					// updates the job scheduling
					updateJobScheduleJobWorkflow(lstItems.get(keyTmp).get("JOB_ID"), strUserName, Integer.valueOf(lstItems.get(keyTmp).get("JOB_ID")));

				}else {
					// A fresh Job is created per item so that each entry in lstJob is a distinct
					// object.
					jobTmp = new Job();
					jobTmp.setJobID(Integer.parseInt(lstItems.get(keyTmp).get("JOB_ID")));
					jobTmp.setJobName(lstItems.get(keyTmp).get("JOB_NAME"));
					jobTmp.setJobType(lstItems.get(keyTmp).get("JOB_TYPE"));					
					jobTmp.setJobGroup(lstItems.get(keyTmp).get("JOB_GROUP"));	
					jobTmp.setJobGroupID(Integer.parseInt(lstItems.get(keyTmp).get("JOB_GROUP_ID")));							
					jobTmp.setJobType(lstItems.get(keyTmp).get("JOB_TYPE"));	
					lstJob.add(jobTmp);
				}
			}
			
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			if (!blnPreview) {
				pstmtHistory.close();
				pstmtHistory = null;
	
				pstmtMigrate.close();
				pstmtMigrate = null;
			}
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
			endTime = System.currentTimeMillis();
			elapsed = (endTime - startTime);
			
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			jobTmp.setMessage(ex.toString());
		}
		
		// writes the response to the return
		String strReturn = "";
		// The response shape depends on the mode: a single Job, carrying any error message, when
		// writing, or the list of jobs when previewing.
		if (!blnPreview) {
			strReturn = gson.toJson(jobTmp);
		}else {
			strReturn = gson.toJson(lstJob);
		}

		return strReturn;
	}
	

}
