/*
 * Turns a JSON-derived request map into either a queued row in the pending-action table or, for
 * the STATUS_JOB action type, a snapshot of the job's active execution log row. Both results are
 * serialized to JSON. addAction first resolves the action type's ID. For the three job-starting
 * types it compares the count of active jobs from getJobActiveCount against the licensed maximum
 * from getLicenseManagerMaxAllowed. Each method opens its own connection from the shared helper
 * built in the constructor.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ActionDAO {
	HashMap<String, String> mapConnection = null;

	String strUserName = "JETL";
	String strHomeDir = "";
	
	Logger logger = new Logger();
	
	String strCommand;
	long startTime, endTime, elapsed;

	String strMessage = "";

	Connection connection = null;

	JiangUtils jUtils = null;
	
	/**
	 * Dates are serialized as ISO timestamps with milliseconds and a zone offset, for example
	 * 2024-style values rendered as yyyy-MM-ddTHH:mm:ss.SSS followed by Z or +hh.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	/**
	 * The map must contain a homeDir entry, which is passed to the helper here and again on every
	 * getConnection call.
	 */
	public ActionDAO(HashMap<String, String> mapConnection) {
		this.mapConnection = mapConnection;
		jUtils = new JiangUtils(mapConnection, strUserName, true, this.mapConnection.get("homeDir"), false);
	}

	/**
	 * Every failure, including an unknown action type, a license limit or a missing jobID, is
	 * caught below and returned as an Action whose message holds the exception text rather than
	 * being thrown to the caller.
	 */
	public String addAction(LinkedHashMap mapJsonObj){
		Action action = new Action();

		try (java.sql.Connection connSQL = jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			// Auto-commit is off, so the insert below becomes durable only through the explicit
			// commit. Paths that throw or only read never commit.
			connSQL.setAutoCommit(false);
			
			String strSQL = "SELECT ACTION_TYPE_ID FROM JETL_R_ACTION_TYPE WHERE 1=1 AND SHDESC = ?";

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			if (mapJsonObj.get("actionType") != null && !mapJsonObj.get("actionType").toString().equals("")) {
				pstmt.setString(1, mapJsonObj.get("actionType").toString());
			}

			ResultSet rsConexao = pstmt.executeQuery();

			// The action type must exist in the reference table; otherwise "Invalid Action Type"
			// aborts before anything is written.
			if (rsConexao.next()) {
				action.setActionTypeID(rsConexao.getInt("ACTION_TYPE_ID"));
			} else {					
				Exception exTmp = new Exception("Invalid Action Type");
				throw exTmp;
			}

			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
			
			// Only START_JOB, START_JOB_WITH_DEPENDENCIES and RELEASE_CONDITION are limit-checked.
			// With 50 active jobs and no valid license the maximum is 50, so 50 >= 50 rejects the
			// request. If the count query fails, the empty string it returns makes parseInt throw,
			// and that exception becomes the returned message.
			if (mapJsonObj.get("actionType") != null && !mapJsonObj.get("actionType").toString().equals("") && 
				(mapJsonObj.get("actionType").toString().equals("START_JOB") || mapJsonObj.get("actionType").toString().equals("START_JOB_WITH_DEPENDENCIES") || mapJsonObj.get("actionType").toString().equals("RELEASE_CONDITION")) &&
				Integer.parseInt(getJobActiveCount()) >= getLicenseManagerMaxAllowed()){
				
				String strMessageLicense = "The Job cannot be executed because the amount of active jobs exceeds the maximum jobs allowed. You will need to enter a valid license key.";
				throw new Exception(strMessageLicense);
			}
			
			// STATUS_JOB is a read-only query that returns job details instead of queuing an
			// action.
			if (mapJsonObj.get("actionType") != null && !mapJsonObj.get("actionType").toString().equals("") && 
				(mapJsonObj.get("actionType").toString().equals("STATUS_JOB"))){
				
				if (mapJsonObj.get("jobID") != null && !mapJsonObj.get("jobID").toString().equals("")) {						
					strSQL = "SELECT A.PSEQ, A.JOB_ID, B.JOB_NAME, A.STATUS, "+
							 "		CASE WHEN A.STATUS = 1 THEN 'WAITING' WHEN A.STATUS = 2 THEN 'RUNNING' WHEN A.STATUS = 3 THEN 'OK' WHEN A.STATUS = '4' THEN 'ERROR' WHEN A.STATUS = '5' THEN 'ERROR_RETRY' WHEN A.STATUS = '6' THEN 'ERROR_EXPECTED' ELSE '' END STATUS_DESC, "+
							 "		A.MESSAGE, A.FG_ATV, A.CREATED_DATE, A.MODIFIED_DATE, A.CREATED_BY, A.MODIFIED_BY, A.FLG_MANUAL, A.SOURCE_COUNT, A.DESTINY_COUNT, A.EXCLUSION_COUNT, A.REFERENCE_DATE, "+
							 "		A.HOSTNAME, A.PID, A.FLG_DEPENDENCY, A.ID_UPDATE_SCHEDULE, A.ID_DEPENDENCY_KEEP, A.EXPUNGED_LOG, C.FULL_NAME CREATED_BY_FULL_NAME, D.FULL_NAME MODIFIED_BY_FULL_NAME, "+																
							 "		B.JOB_GROUP_ID, E.SHDESC JOB_GROUP, F.JOB_TYPE_ID, F.SHDESC JOB_TYPE, A.NODE_ID, G.SHDESC NODE, B.IMPORTANCE_ID, H.SHDESC IMPORTANCE, A.PRIORITY, A.EXECUTION_START "+
							 "FROM JETL_E_JOB_LOG A "+
							 "INNER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID "+
							 "LEFT OUTER JOIN JETL_T_USER C ON A.CREATED_BY = C.LOGIN "+
							 "LEFT OUTER JOIN JETL_T_USER D ON A.MODIFIED_BY = D.LOGIN "+
							 "LEFT OUTER JOIN JETL_R_JOB_GROUP E ON B.JOB_GROUP_ID = E.JOB_GROUP_ID "+
							 "LEFT OUTER JOIN JETL_R_JOB_TYPE F ON B.JOB_TYPE_ID = F.JOB_TYPE_ID "+
							 "LEFT OUTER JOIN JETL_R_NODE G ON A.NODE_ID = G.NODE_ID "+
							 "LEFT OUTER JOIN JETL_R_IMPORTANCE H ON B.IMPORTANCE_ID = H.IMPORTANCE_ID "+
							 "WHERE 1=1 AND A.JOB_ID = ? AND A.FG_ATV = 'S'";
	
					pstmt = connSQL.prepareStatement(strSQL);
	
					pstmt.setInt(1, Integer.parseInt(mapJsonObj.get("jobID").toString()));
	
					rsConexao = pstmt.executeQuery();
	
					// If several active rows match, each iteration overwrites the same object, so
					// the last row read wins. With no rows, an empty history object is serialized.
					JobExecutionHistory jobExecutionHistory = new JobExecutionHistory();
					String strTmpMessage = "";
	
					while (rsConexao.next()) {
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
						// Known stored completion messages are replaced by localized texts under
						// message codes 54.x. Any other message is passed through unchanged.
						if (rsConexao.getString("MESSAGE").equals("Finalizado.")){ 
							jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.1"));
						} else if (rsConexao.getString("MESSAGE").equals("Finalizado (Liberar Condi\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo).") || rsConexao.getString("MESSAGE").equals("Finalizado (Liberar Condição).") ) {
							jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.2"));
						} else if (rsConexao.getString("MESSAGE").startsWith("Finalizado. Foram processados ") && rsConexao.getString("MESSAGE").indexOf("registros e ocorreram") > -1){ 
							strTmpMessage = rsConexao.getString("MESSAGE").replace("Finalizado. Foram processados ", "").replace(" e ocorreram ", "").replace(" erros.", "");								
							jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.4", new String[]{ strTmpMessage.substring(0, strTmpMessage.indexOf(" ")),  strTmpMessage.substring(strTmpMessage.substring(0, strTmpMessage.indexOf(" ")).length(), strTmpMessage.length())}));
						} else if (rsConexao.getString("MESSAGE").startsWith("Finalizado. Foram processados ")){ 
							// For example, "Finalizado. Foram processados 100 registros." yields
							// the single argument "100".
							jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.3", rsConexao.getString("MESSAGE").replace("Finalizado. Foram processados ", "").replace(" registros.", "")));
						} else{
							jobExecutionHistory.setMessage(rsConexao.getString("MESSAGE"));
						}
						jobExecutionHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
						jobExecutionHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
						// When no user row matches the login, the login itself stands in for the
						// full name. The same applies to the modifier below.
						jobExecutionHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
						jobExecutionHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
						jobExecutionHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
						jobExecutionHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
						
						// A running job's duration is measured from creation to now. Otherwise it
						// is modified minus created, clamped at 0 when modified is earlier. For
						// example, created 10:00:00 and modified 10:02:30 gives 150000 ms to
						// format.
						if (rsConexao.getString("STATUS") != null && rsConexao.getString("STATUS_DESC").equals("RUNNING") && rsConexao.getTimestamp("MODIFIED_DATE") != null){
							jobExecutionHistory.setDuration(JiangUtilsV2.formatDuration(System.currentTimeMillis() - rsConexao.getTimestamp("CREATED_DATE").getTime()));
						} else if (rsConexao.getTimestamp("MODIFIED_DATE") != null){
							jobExecutionHistory.setDuration(JiangUtilsV2.formatDuration((rsConexao.getTimestamp("MODIFIED_DATE").getTime() < rsConexao.getTimestamp("CREATED_DATE").getTime() ? 0 : rsConexao.getTimestamp("MODIFIED_DATE").getTime() - rsConexao.getTimestamp("CREATED_DATE").getTime())));
						} else{ 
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
						// When no execution start was recorded, the creation time is used instead.
						jobExecutionHistory.setExecutionStart(rsConexao.getTimestamp("EXECUTION_START") != null ? rsConexao.getTimestamp("EXECUTION_START") : rsConexao.getTimestamp("CREATED_DATE"));
						
						jobExecutionHistory.setJobGroupID(rsConexao.getInt("JOB_GROUP_ID"));
						jobExecutionHistory.setJobGroup(rsConexao.getString("JOB_GROUP"));
						jobExecutionHistory.setJobTypeID(rsConexao.getInt("JOB_TYPE_ID"));
						jobExecutionHistory.setJobType(rsConexao.getString("JOB_TYPE"));
						jobExecutionHistory.setNodeID(rsConexao.getInt("NODE_ID"));
						jobExecutionHistory.setNode(rsConexao.getString("NODE") == null ? "" : rsConexao.getString("NODE"));
						jobExecutionHistory.setImportanceID(rsConexao.getInt("IMPORTANCE_ID"));
						jobExecutionHistory.setImportance(rsConexao.getString("IMPORTANCE") == null ? "" : rsConexao.getString("IMPORTANCE"));
						
					}
	
					rsConexao.close();
					rsConexao = null;
					pstmt.close();
					pstmt = null;
	
					return gson.toJson(jobExecutionHistory);	
				} else{
					Exception ex = new Exception("Missing jobID");
					throw ex;
				}
			} else {
				// Any other valid action type is queued as one pending row whose parameters are
				// packed into a single text column.
				strSQL = "INSERT INTO JETL_E_ACTION_PENDING (ACTION_TYPE_ID, PARAMETERS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES (?, ?,?,?,?,?)";

				// ACTION_ID is requested as the generated key so the new row's ID can be read back
				// after execute.
				pstmt = connSQL.prepareStatement(strSQL, new String[] { "ACTION_ID" });
				pstmt.setInt(1, action.getActionTypeID());

				String strParameters = "";
				// Keys with null or empty values are skipped. createdBy fills both the created-by
				// and modified-by columns and is left out of the parameter text. Every other key
				// is upper-cased and joined as KEY=value with <<JETL:SEP>> between pairs. For
				// example, actionType START_JOB and jobID 7 give
				// ACTIONTYPE=START_JOB<<JETL:SEP>>JOBID=7.
				for (Object strKeyJson : mapJsonObj.keySet()) {
					if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("createdBy")) {
							pstmt.setString(4, mapJsonObj.get(strKeyJson).toString()); 
							pstmt.setString(6, mapJsonObj.get(strKeyJson).toString());
						} else if (strKeyJson.toString().toUpperCase().equals("KEYTABPASSWORD")){
							strParameters += (strParameters != null && strParameters.equals("")) ? "" : "<<JETL:SEP>>";
							strParameters += strKeyJson.toString().toUpperCase() + "=" + launcherJETL.getEncryptDecrypt().encrypt(mapJsonObj.get(strKeyJson).toString());
						} else {
							strParameters += (strParameters != null && strParameters.equals("")) ? "" : "<<JETL:SEP>>";
							strParameters += strKeyJson.toString().toUpperCase() + "=" + mapJsonObj.get(strKeyJson).toString();
						}
					}
				}
				
				// The insert runs and commits only when at least one parameter was collected.
				// Otherwise the returned Action carries only the resolved type ID.
				if (strParameters != null && !strParameters.equals("")) {
					pstmt.setString(2, strParameters);
					pstmt.setTimestamp(3, new Timestamp(Calendar.getInstance().getTime().getTime()));
					pstmt.setTimestamp(5, new Timestamp(Calendar.getInstance().getTime().getTime()));

					pstmt.execute();

					rsConexao = pstmt.getGeneratedKeys();
					rsConexao.next();
					action.setActionID(rsConexao.getInt(1));

					rsConexao.close();
					rsConexao = null;
					pstmt.close();
					pstmt = null;
					
					connSQL.commit();
				}
			}
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			action.setMessage(ex.toString());
		}
		
		return gson.toJson(action);
	}

	/**
	 * Returns the count as a string. It returns an empty string when the query fails, because the
	 * exception is logged and swallowed.
	 */
	public String getJobActiveCount(){
		String strJobActiveCount = "";
		
		if (strJobActiveCount == null || strJobActiveCount.equals("") || strJobActiveCount.equals("0") ) {
			try(java.sql.Connection connSQLJobActiveCount = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				connSQLJobActiveCount.setAutoCommit(false);

				Statement stmtJobActiveCount = connSQLJobActiveCount.createStatement();

				// The count covers active jobs whose type is not CHECK. Because the type
				// comparison sits in WHERE, a job with no matching type row has a NULL SHDESC and
				// is also left out of the count.
				String strSQL = "SELECT COUNT(0) QTD FROM JETL_T_JOB A LEFT OUTER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID WHERE A.FG_ATV = 'S' AND B.SHDESC <> 'CHECK'";

				ResultSet rsConexaoJobActiveCount = stmtJobActiveCount.executeQuery(strSQL);

				if (rsConexaoJobActiveCount.next()) {
					strJobActiveCount = rsConexaoJobActiveCount.getString("QTD");
				}
				
				getLicenseManagerMaxAllowed();
			} catch (Exception ex) {
				logger.error("[getJobActiveCount] Error - " +ex.toString());
			}
		}
		
		return strJobActiveCount;
	}
	
	/**
	 * Sums the job allowance of every stored license that decrypts, splits on "||" into exactly
	 * three fields and has not expired. For example, two valid keys allowing 20 and 30 give 50.
	 */
	public int getLicenseManagerMaxAllowed(){
		int intAmountJobs = 0;
		
		try(java.sql.Connection connSQLJobActiveCount = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQLJobActiveCount.setAutoCommit(false);

			Statement stmtJobActiveCount = connSQLJobActiveCount.createStatement();

			// Every license row is read, newest ID first, and the allowances of all valid rows are
			// added together rather than only the latest one counting.
			String strSQL = "SELECT A.LICENSE_ID, A.LICENSE_KEY, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_T_LICENSE A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN ORDER BY A.LICENSE_ID DESC";

			ResultSet rsConexaoJobActiveCount = stmtJobActiveCount.executeQuery(strSQL);

			String strLinceseKeyTmp = "", strLicenseKeyDecripted = "";
			String[] arrLicenseKeyDecripted = null;
			while (rsConexaoJobActiveCount.next()) {
				strLinceseKeyTmp = rsConexaoJobActiveCount.getString("LICENSE_KEY");
				if (strLinceseKeyTmp != null && !strLinceseKeyTmp.equals("")) {
					try {
						strLicenseKeyDecripted = launcherJETL.getEncryptDecrypt().decrypt(strLinceseKeyTmp);
					} catch(Exception ex){
						logger.error(JiangUtilsV2.messageFormat("71.16"));
					}
						
					// A decrypted key has the form of three "||"-separated fields: the second is a
					// yyyy-MM-dd expiry date and the third is a job count. Keys with any other
					// field count are ignored.
					arrLicenseKeyDecripted = strLicenseKeyDecripted.split("\\|\\|");
					if (arrLicenseKeyDecripted.length == 3){
						// The expiry date parses to midnight at the start of that day in the local
						// zone, so a key stops counting as soon as its expiry day begins.
						long longExpireDate = new SimpleDateFormat("yyyy-MM-dd").parse(arrLicenseKeyDecripted[1]).getTime();
						if ( longExpireDate >= System.currentTimeMillis() ){ 
							intAmountJobs += Integer.parseInt(arrLicenseKeyDecripted[2]);
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error("[getLicenseManagerMaxAllowed] Error - " + ex.toString());
		}
		
		// A total of 0, whether from no keys, only expired keys or an error, falls back to the
		// default of 50.
		return (intAmountJobs == 0 ? 50 : intAmountJobs); //Default of 50 allowed jobs when no valid license is found
	}
}
