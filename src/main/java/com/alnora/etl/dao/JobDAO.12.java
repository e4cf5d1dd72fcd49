package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

// Builds JSON statistics from job log queries: counts of active jobs in error
// grouped by days without success and grouped by error type.
public class JobDAO {

	HashMap<String, String>		mapConnection	= null;
	Logger						logger			= new Logger();
	JiangUtils					jUtils;
	Gson						gson			= new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	/**
	 * Get JSON list of active jobs in error counted by days without a successful run
	 * 
	 * @param mapJsonObj Map containing filters (not used)
	 * @return JSON list of "days||JETL||count" entries
	 */
	public String getWithErrorByAmountDaysJSON(LinkedHashMap mapJsonObj) {
		LinkedList<String>	lstCountStatitics		= new LinkedList<String>();
		String				strCountStatisticsTmp	= "";
		// A null mapConnection or jUtils fails here inside the try, so the error is only logged
		// and "[]" is returned.
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			// Status 3 counts as success and 4 or 5 as error. DAYS_WITHOUT_OK counts from the
			// first error after the last success. When there is no success in the window, it
			// counts from midnight of the day 30 days ago.
			String strSQL = "SELECT DAYS_WITHOUT_OK, COUNT(0) QTD\r\n" + "FROM (\r\n" + "SELECT AA.JOB_ID, DATEDIFF(NOW(), AA.MIN_CREATED_DATE_ERROR) DAYS_WITHOUT_OK\r\n"
					+ "\tFROM (\t\r\n" + "\t\t\tSELECT AAA.JOB_ID, AAA.MAX_MODIFIED_DATE_OK, AAA.MAX_MODIFIED_DATE_ERROR, MIN(AAB.CREATED_DATE) MIN_CREATED_DATE_ERROR\r\n"
					+ "\t\t\tFROM (\r\n" + "\t\t\t\tSELECT AAAA.JOB_ID\r\n"
					+ "\t\t\t\t\t, MAX(CASE WHEN AAAA.STATUS = 3 THEN AAAA.MODIFIED_DATE  ELSE NULL END) MAX_MODIFIED_DATE_OK\r\n"
					+ "\t\t\t\t\t, MAX(CASE WHEN AAAA.STATUS IN (4,5) THEN AAAA.MODIFIED_DATE ELSE NULL END) MAX_MODIFIED_DATE_ERROR\t\t\t\t\t\r\n"
					+ "\t\t\t\tFROM JETL_E_JOB_LOG AAAA \r\n"
					+ "\t\t\t\tWHERE AAAA.CREATED_DATE BETWEEN CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 00:00:00') AS DATETIME) AND NOW()\r\n"
					+ "\t\t\t\tGROUP BY AAAA.JOB_ID\r\n" + "\t\t\t) AAA \r\n" + "\t\t\tLEFT OUTER JOIN JETL_E_JOB_LOG AAB ON AAA.JOB_ID = AAB.JOB_ID "
					+ "AND AAB.STATUS IN (4,5) AND AAB.CREATED_DATE > IFNULL(AAA.MAX_MODIFIED_DATE_OK, CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 00:00:00') AS DATETIME))\r\n"
					+ "\t\t\tGROUP BY AAA.JOB_ID, AAA.MAX_MODIFIED_DATE_OK, AAA.MAX_MODIFIED_DATE_ERROR\r\n" + "\t) AA \r\n"
					+ "\tINNER JOIN JETL_T_JOB AB ON AA.JOB_ID = AB.JOB_ID AND AB.FG_ATV = 'S' \r\n"
					+ "\tWHERE IFNULL(AA.MAX_MODIFIED_DATE_OK, AA.MIN_CREATED_DATE_ERROR) < AA.MAX_MODIFIED_DATE_ERROR\r\n" + ") A\r\n" + "GROUP BY A.DAYS_WITHOUT_OK\r\n" + "ORDER BY 1";

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			ResultSet rsConexao = pstmt.executeQuery();
			while (rsConexao.next()) {
				// For example, "2||JETL||5" means 5 active jobs have gone 2 days without a
				// success.
				strCountStatisticsTmp = rsConexao.getString("DAYS_WITHOUT_OK") + "||JETL||" + rsConexao.getString("QTD");
				lstCountStatitics.add(strCountStatisticsTmp);
			}
			rsConexao.close();
			rsConexao	= null;
			pstmt.close();
			pstmt		= null;

		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstCountStatitics);
		return strReturn;
	}
	
	/**
	 * Get JSON list of active jobs in error counted by error type
	 * 
	 * @param mapJsonObj Map containing filters (not used)
	 * @return JSON list of "errorType||JETL||color||JETL||count" entries
	 */
	public String getWithErrorByErrorTypeJSON(LinkedHashMap mapJsonObj) {
		LinkedList<String>	lstCountStatitics		= new LinkedList<String>();
		String				strCountStatisticsTmp	= "";
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "SELECT A.ERROR_TYPE, IFNULL(B.BK_COLOR,'#4F709C') BK_COLOR, COUNT(0) QTD\r\n" + "FROM (\r\n" + "\tSELECT AA.JOB_ID, \r\n" + "  CASE \r\n";
			// Each configured error type contributes one WHEN branch built from its stored SQL condition
			Statement		stmtErrorType	= connSQL.createStatement();
			ResultSet		rsErrorType		= stmtErrorType.executeQuery("SELECT ERROR_TYPE_ID, SHDESC, DS_QUERY, ORDER_MESSAGE FROM JETL_R_ERROR_TYPE ORDER BY ORDER_MESSAGE");
			boolean 		blnAtLeastOne	= false;
			while (rsErrorType.next()) {
				blnAtLeastOne	= true;
				// Branches are appended in ORDER_MESSAGE order and CASE takes the first condition
				// that holds, so a job matching several stored conditions is counted under the
				// lowest-ordered type. SHDESC must equal the stored value for the colour join
				// below to find it.
				strSQL			= strSQL + "\t\t  WHEN "+rsErrorType.getString("DS_QUERY")+" THEN '"+rsErrorType.getString("SHDESC")+"' \r\n";
			}
			rsErrorType.close();
			rsErrorType	= null;
			stmtErrorType.close();
			stmtErrorType	= null;
			if (!blnAtLeastOne) {
				// CASE needs at least one WHEN branch
				strSQL			= strSQL + "\t\t  WHEN 1 != 1 THEN 'NA'";				
			}
			// This window starts at 23:59:59 of the day 30 days ago, not at midnight as in the
			// query by days. Each job is classified by its error row with the highest PSEQ.
			// Unmatched types get 'OTHER', colour '#4F709C' and sort position 99.
			strSQL = strSQL + "\t  \t ELSE 'OTHER' \r\n  END ERROR_TYPE \r\n"
					+ "\tFROM (\r\n"
					+ "\tSELECT AAA.JOB_ID\r\n"
					+ "\t\t, MAX(CASE WHEN AAA.STATUS = 3 THEN AAA.MODIFIED_DATE  ELSE NULL END) MAX_MODIFIED_DATE_OK\r\n"
					+ "\t\t, MAX(CASE WHEN AAA.STATUS IN (4,5) THEN AAA.MODIFIED_DATE ELSE NULL END) MAX_MODIFIED_DATE_ERROR\r\n"
					+ "\t\t, MAX(CASE WHEN AAA.STATUS IN (4,5) THEN AAA.PSEQ ELSE NULL END) MAX_PSEQ_ERROR\r\n"
					+ "\tFROM JETL_E_JOB_LOG AAA \r\n"
					+ "\tWHERE AAA.CREATED_DATE BETWEEN CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 23:59:59') AS DATETIME) AND NOW()\r\n"
					+ "\tGROUP BY AAA.JOB_ID\r\n" + "\t) AA \r\n"
					+ "\tINNER JOIN JETL_T_JOB AB ON AA.JOB_ID = AB.JOB_ID AND AB.FG_ATV = 'S' \r\n"
					+ " INNER JOIN JETL_E_JOB_LOG AC ON AA.JOB_ID = AC.JOB_ID AND AA.MAX_PSEQ_ERROR = AC.PSEQ \r\n"
					+ "\tWHERE IFNULL(AA.MAX_MODIFIED_DATE_OK, CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 23:59:59') AS DATETIME)) < AA.MAX_MODIFIED_DATE_ERROR\r\n"
					+ ") A\r\n" + "LEFT OUTER JOIN JETL_R_ERROR_TYPE B ON A.ERROR_TYPE = B.SHDESC\r\n" + "GROUP BY A.ERROR_TYPE, IFNULL(B.BK_COLOR,'#4F709C')\r\n" + "ORDER BY IFNULL(B.ORDER_MESSAGE,99)";

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			ResultSet rsConexao = pstmt.executeQuery();
			while (rsConexao.next()) {
				// For example, "OTHER||JETL||#4F709C||JETL||3".
				strCountStatisticsTmp = rsConexao.getString("ERROR_TYPE") + "||JETL||" + rsConexao.getString("BK_COLOR") + "||JETL||" + rsConexao.getString("QTD");
				lstCountStatitics.add(strCountStatisticsTmp);
			}
			rsConexao.close();
			rsConexao	= null;
			pstmt.close();
			pstmt		= null;

		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstCountStatitics);
		return strReturn;
	}


}
