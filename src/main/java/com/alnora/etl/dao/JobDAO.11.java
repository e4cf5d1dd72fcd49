package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class JobDAO {
	HashMap<String, String> mapConnection = null;
	Logger logger = new Logger();
	JiangUtils jUtils;
	/**
	 * Dates in the returned JSON carry milliseconds and a zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	/**
	 * Returns a JSON array of executions, at most one per job and day (the longest), sorted by
	 * duration and capped at maximumPoints.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String getLongerExecutionJSON(LinkedHashMap mapJsonObj) {
		try {
			LinkedList<JobExecutionHistory> lstJobHistoryExecution = new LinkedList<JobExecutionHistory>();

			// When collectDate is missing or empty, today's date is used as yyyy-MM-dd, so the
			// date condition and its placeholder are then present.
			String strCollectDate = (mapJsonObj.get("collectDate") != null && !mapJsonObj.get("collectDate").equals("")) ? mapJsonObj.get("collectDate").toString()
					: new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
			// Defaults to 20 rows. A non-numeric value throws here, before any query runs.
			int intMaximumPoints = (mapJsonObj.get("maximumPoints") != null) ? Integer.parseInt(mapJsonObj.get("maximumPoints").toString()) : 20;
			// Start and end times are compared with the HHmm text of CREATED_DATE, e.g. "0930".
			// They filter inside the subquery, so runs outside the window are dropped before
			// ranking.
			String strStartTime = (mapJsonObj.get("startTime") != null) ? mapJsonObj.get("startTime").toString() : "";
			String strEndTime = (mapJsonObj.get("endTime") != null) ? mapJsonObj.get("endTime").toString() : "";
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
				connSQL.setAutoCommit(false);

				// Keeps, per job and day, only the execution that took the longest
				String strSQL = "select A.PSEQ, A.JOB_ID, B.JOB_NAME, A.REFERENCE_DATE, A.FLG_MANUAL, A.SOURCE_COUNT, A.DESTINY_COUNT, A.EXCLUSION_COUNT, A.STATUS \r\n"
						+ "	, A.STATUS_DESC, B.JOB_GROUP_ID, C.SHDESC JOB_GROUP, B.JOB_TYPE_ID, D.SHDESC JOB_TYPE, B.IMPORTANCE_ID, G.SHDESC IMPORTANCE \r\n"
						+ "	, A.MESSAGE, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.EXECUTION_START, B.FG_ATV, A.FLG_DEPENDENCY, A.ID_UPDATE_SCHEDULE, A.ID_DEPENDENCY_KEEP, A.EXPUNGED_LOG, A.HOSTNAME, A.PID \r\n "
						+ ", E.FULL_NAME CREATED_BY_FULL_NAME, F.FULL_NAME MODIFIED_BY_FULL_NAME "
						+ "FROM (\r\n" + "	select timestampdiff(SECOND, A.CREATED_DATE, A.MODIFIED_DATE) DIFF_SECONDS\r\n"
						+ "	, A.PSEQ, A.JOB_ID, A.REFERENCE_DATE, A.FLG_MANUAL, A.SOURCE_COUNT, A.DESTINY_COUNT, A.EXCLUSION_COUNT, A.STATUS \r\n"
						+ "	, CASE WHEN A.STATUS = 1 THEN 'WAITING' WHEN A.STATUS = 2 THEN 'RUNNING' WHEN A.STATUS = 3 THEN 'OK' WHEN A.STATUS = '4' THEN 'ERROR' WHEN A.STATUS = '5' THEN 'ERROR_RETRY' WHEN A.STATUS = '6' THEN 'ERROR_EXPECTED' ELSE '' END STATUS_DESC \r\n"
						+ "	, A.MESSAGE, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.EXECUTION_START, A.FG_ATV, A.FLG_DEPENDENCY, A.ID_UPDATE_SCHEDULE, A.ID_DEPENDENCY_KEEP, A.EXPUNGED_LOG, A.HOSTNAME, A.PID \r\n"
						+ "	, ROW_NUMBER() OVER(PARTITION BY A.JOB_ID, DATE_FORMAT(A.CREATED_DATE , '%Y-%m-%d') ORDER BY TIMESTAMPDIFF(SECOND, A.CREATED_DATE, A.MODIFIED_DATE) DESC) RNK_JOB\r\n"
						+ "	FROM JETL_E_JOB_LOG A \r\n"
						+ "	WHERE 1=1 \r\n"
						+ (!strCollectDate.equals("") ? "AND DATE_FORMAT(A.CREATED_DATE , '%Y-%m-%d') = ?" : "")
						+ (!strStartTime.equals("") ? " AND DATE_FORMAT(A.CREATED_DATE , '%H%i') >= ?" : "") + (!strEndTime.equals("") ? "	AND DATE_FORMAT(A.CREATED_DATE , '%H%i') <= ?" : "") + ") A \r\n"
						+ "INNER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID AND B.FG_ATV = 'S' \r\n" + "LEFT OUTER JOIN JETL_R_JOB_GROUP C ON B.JOB_GROUP_ID = C.JOB_GROUP_ID\r\n"
						+ "LEFT OUTER JOIN JETL_R_JOB_TYPE D ON B.JOB_TYPE_ID = D.JOB_TYPE_ID\r\n"
						+ "LEFT OUTER JOIN JETL_T_USER E ON A.CREATED_BY = E.LOGIN \r\n" + "LEFT OUTER JOIN JETL_T_USER F ON A.MODIFIED_BY = F.LOGIN \r\n"
						+ "LEFT OUTER JOIN JETL_R_IMPORTANCE G ON B.IMPORTANCE_ID = G.IMPORTANCE_ID \r\n" + "WHERE RNK_JOB = 1\r\n";

				// Each filter key with a non-empty value appends one condition and one
				// placeholder. Unknown keys add nothing. Adding a key here needs a matching bind
				// below in the same position.
				for (Object strKeyJson : mapJsonObj.keySet()) {
					if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("jobID")) {
							strSQL += " AND A.JOB_ID = ?";
						} else if (strKeyJson.toString().equals("jobName")) {
							// Bound with % on both sides, so this matches names that contain the
							// text.
							strSQL += " AND B.JOB_NAME LIKE ?";
						} else if (strKeyJson.toString().equals("jobType")) {
							strSQL += " AND B.JOB_TYPE_ID = ?";
						} else if (strKeyJson.toString().equals("jobGroup")) {
							strSQL += " AND B.JOB_GROUP_ID = ?";
						} else if (strKeyJson.toString().equals("jobKeepRunningOnRefresh")) {
							strSQL += " AND B.FLG_KEEP_RUNNING_REFRESH = ?";
						} else if (strKeyJson.toString().equals("jobTypeName")) {
							strSQL += " AND D.SHDESC = ?";
						} else if (strKeyJson.toString().equals("jobCommand")) {
							strSQL += " AND B.COMMAND = ?";
						} else if (strKeyJson.toString().equals("jobImportance")) {
							strSQL += " AND B.IMPORTANCE_ID = ?";
						} else if (strKeyJson.toString().equals("modifiedDate")) {
							strSQL += " AND B.MODIFIED_DATE = ?";
						}
					}
				}

				// Sorting the per-day winners by duration makes LIMIT keep the longest runs
				// overall.
				strSQL += "ORDER BY A.DIFF_SECONDS DESC\r\n" + "LIMIT ?";
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				int countParameters = 1;
				if (!strCollectDate.equals("")) {
					pstmt.setString(countParameters, strCollectDate);
					countParameters++;
				}

				// Binds in the order the placeholders were appended: collect date, then start
				// time, then end time. Each is bound only when non-empty, matching how the SQL was
				// built.
				if (!strStartTime.equals("") && !strEndTime.equals("")) {
					pstmt.setString(countParameters, strStartTime);
					countParameters++;
					pstmt.setString(countParameters, strEndTime);
					countParameters++;
				} else if (!strStartTime.equals("")) {
					pstmt.setString(countParameters, strStartTime);
					countParameters++;
				} else if (!strEndTime.equals("")) {
					pstmt.setString(countParameters, strEndTime);
					countParameters++;
				}

				// This pass must walk the keys in the same order and with the same null/empty test
				// as the pass that built the SQL, so each value lands on its own placeholder. A
				// LinkedHashMap gives both passes the same order.
				for (Object strKeyJson : mapJsonObj.keySet()) {
					if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
						if (mapJsonObj.get("daysWithError") != null && !mapJsonObj.get("daysWithError").toString().equals("")) {
							pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
							countParameters++;
						} else if (mapJsonObj.get("errorType") != null && !mapJsonObj.get("errorType").toString().equals("")) {
							pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
							countParameters++;
						} else {
							if (strKeyJson.toString().equals("jobID")) {
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
							} else if (strKeyJson.toString().equals("jobName")) {
								pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
								countParameters++;
							} else if (strKeyJson.toString().equals("jobType")) {
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
							} else if (strKeyJson.toString().equals("jobGroup")) {
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
							} else if (strKeyJson.toString().equals("jobKeepRunningOnRefresh")) {
								pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
								countParameters++;
							} else if (strKeyJson.toString().equals("jobTypeName")) {
								pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
								countParameters++;
							} else if (strKeyJson.toString().equals("jobCommand")) {
								pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
								countParameters++;
							} else if (strKeyJson.toString().equals("jobImportance")) {
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
							} else if (strKeyJson.toString().equals("modifiedDate")) {
								// Only yyyy-MM-dd HH:mm:ss is accepted. Other text throws
								// ParseException, which ends the query.
								pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
								countParameters++;
							}
						}
					}
				}

				// LIMIT is always the last placeholder, so it is bound after every filter.
				pstmt.setInt(countParameters, intMaximumPoints);
				countParameters++;

				ResultSet rsConexao = pstmt.executeQuery();
				JobExecutionHistory jobExecutionHistory;

				String strTmpMessage = "";
				while (rsConexao.next()) {
					jobExecutionHistory = new JobExecutionHistory();
					jobExecutionHistory.setJobID(rsConexao.getInt("JOB_ID"));
					jobExecutionHistory.setJobName(rsConexao.getString("JOB_NAME"));
					jobExecutionHistory.setJobTypeID(rsConexao.getInt("JOB_TYPE_ID"));
					jobExecutionHistory.setJobType(rsConexao.getString("JOB_TYPE"));
					jobExecutionHistory.setJobGroupID(rsConexao.getInt("JOB_GROUP_ID"));
					jobExecutionHistory.setJobGroup(rsConexao.getString("JOB_GROUP"));
					jobExecutionHistory.setImportanceID(rsConexao.getInt("IMPORTANCE_ID"));
					// IMPORTANCE comes from a LEFT JOIN and may be null, so null becomes an empty
					// string.
					jobExecutionHistory.setImportance((rsConexao.getString("IMPORTANCE") == null) ? "" : rsConexao.getString("IMPORTANCE"));

					jobExecutionHistory.setPseq(rsConexao.getInt("PSEQ"));
					jobExecutionHistory.setReferenceDate(rsConexao.getTimestamp("REFERENCE_DATE"));
					jobExecutionHistory.setFlgManual(rsConexao.getString("FLG_MANUAL"));
					jobExecutionHistory.setSourceCount(rsConexao.getLong("SOURCE_COUNT"));
					jobExecutionHistory.setDestinyCount(rsConexao.getInt("DESTINY_COUNT"));
					jobExecutionHistory.setExclusionCount(rsConexao.getInt("EXCLUSION_COUNT"));
					jobExecutionHistory.setStatus(rsConexao.getInt("STATUS"));
					// The CASE ends in ELSE '', so STATUS_DESC is never null here.
					jobExecutionHistory.setStatusDesc(rsConexao.getString("STATUS_DESC").trim());
					// Known completion texts are swapped for message keys. Any other text is
					// passed through unchanged.
					if (rsConexao.getString("MESSAGE").equals("Finalizado.")) {
						jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.1"));
					} else if (rsConexao.getString("MESSAGE").equals("Finalizado (Liberar Condi\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo).") || rsConexao.getString("MESSAGE").equals("Finalizado (Liberar Condi\u00e7\u00e3o).")) {
						jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.2"));
					} else if (rsConexao.getString("MESSAGE").startsWith("Finalizado. Foram processados ") && rsConexao.getString("MESSAGE").indexOf("registros e ocorreram") > -1) {
						strTmpMessage = rsConexao.getString("MESSAGE").replace("Finalizado. Foram processados ", "").replace(" e ocorreram ", "").replace(" erros.", "");
						jobExecutionHistory
								.setMessage(JiangUtilsV2.messageFormat("54.4", new String[] { strTmpMessage.substring(0, strTmpMessage.indexOf(" ")), strTmpMessage
										.substring(strTmpMessage.substring(0, strTmpMessage.indexOf(" ")).length(), strTmpMessage.length()) }));
					} else if (rsConexao.getString("MESSAGE").startsWith("Finalizado. Foram processados ")) {
						// For example, "Finalizado. Foram processados 500 registros." yields "500"
						// as the argument.
						jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.3", rsConexao.getString("MESSAGE").replace("Finalizado. Foram processados ", "").replace(" registros.", "")));
					} else {
						jobExecutionHistory.setMessage(rsConexao.getString("MESSAGE"));
					}
					jobExecutionHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					jobExecutionHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
					// When the login has no user row, the login itself is shown as the name.
					jobExecutionHistory.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
					jobExecutionHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					jobExecutionHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					jobExecutionHistory.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));

					if (rsConexao.getString("STATUS") != null && rsConexao.getString("STATUS").equals("RUNNING") && rsConexao.getTimestamp("MODIFIED_DATE") != null) {
						jobExecutionHistory.setDuration(JiangUtilsV2.formatDuration((System.currentTimeMillis() - rsConexao.getTimestamp("CREATED_DATE").getTime())));
					} else if (rsConexao.getTimestamp("MODIFIED_DATE") != null) {
						// When MODIFIED_DATE is earlier than CREATED_DATE, the duration is clamped
						// to 0 instead of going negative.
						jobExecutionHistory.setDuration(
								JiangUtilsV2.formatDuration(((rsConexao.getTimestamp("MODIFIED_DATE").getTime() < rsConexao.getTimestamp("CREATED_DATE").getTime()) ? 0 : rsConexao.getTimestamp("MODIFIED_DATE").getTime()
										- rsConexao.getTimestamp("CREATED_DATE").getTime())));
					} else {
						// Without MODIFIED_DATE there is no end point, so the duration is left
						// empty.
						jobExecutionHistory.setDuration("");
					}

					jobExecutionHistory.setFgAtv(rsConexao.getString("FG_ATV"));
					jobExecutionHistory.setFlgDependency(rsConexao.getString("FLG_DEPENDENCY"));
					jobExecutionHistory.setIdUpdateSchedule(rsConexao.getInt("ID_UPDATE_SCHEDULE"));
					jobExecutionHistory.setIdDependencyKeep(rsConexao.getInt("ID_DEPENDENCY_KEEP"));
					jobExecutionHistory.setExpungedLog((rsConexao.getString("EXPUNGED_LOG") == null) ? "" : rsConexao.getString("EXPUNGED_LOG"));
					jobExecutionHistory.setNodeName((rsConexao.getString("HOSTNAME") == null) ? "" : rsConexao.getString("HOSTNAME"));
					jobExecutionHistory.setPid((rsConexao.getString("PID") == null) ? "" : rsConexao.getString("PID"));
					// When EXECUTION_START is null, CREATED_DATE is used as the start.
					jobExecutionHistory.setExecutionStart((rsConexao.getTimestamp("EXECUTION_START") != null) ? rsConexao.getTimestamp("EXECUTION_START") : rsConexao.getTimestamp("CREATED_DATE"));

					lstJobHistoryExecution.add(jobExecutionHistory);
				}

				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
			} catch (Exception ex) {
				// Any error is only logged. The method still returns the rows gathered so far,
				// "[]" if none.
				logger.error("Error - " + ex.toString());
			}

			String strReturn = gson.toJson(lstJobHistoryExecution);
			return strReturn;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

}
