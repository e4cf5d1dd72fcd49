/*
 * Reads system-monitor samples from the database and returns them to callers as JSON strings. Each
 * public method takes a map of request values, opens a new connection through jUtils, and runs one
 * parameterised query built by string concatenation. It maps the rows into SystemMonitor objects
 * or plain strings and serialises the list with the shared gson instance. A failure inside the
 * query block is logged and returned as a one-entry JSON array holding the exception text, not
 * thrown. For the FILESYSTEM_STATISTICS type, queries filter on the text before the first
 * '||JETL||' delimiter of the statistics column, which is matched against systemMonitorValue.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class SystemMonitorDAO {
	
	// DEMAIS Variaveis
	HashMap<String , String> mapConnection = null;
	/**
	 * Login name passed to the JiangUtils constructor, which builds the connection helper.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	
	// LOG e JSON
	Logger logger = new Logger();
	String strCommand ;
	long startTime , endTime , elapsed;
	String strMessage = "";
	Connection connection;
	JiangUtils jUtils;
    /**
     * Serialises Timestamp fields as year-month-day, a literal T,
     * hours:minutes:seconds.milliseconds, then an ISO zone offset; every method shares this one
     * instance.
     */
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	
	
	/**
	 * jUtils is built here, so a method call works only after construction; mapConnection is
	 * expected to carry a "homeDir" entry, whose value is passed both here and to every
	 * getConnection call.
	 */
	public SystemMonitorDAO(HashMap<String , String> mapConnection){
		this.mapConnection = mapConnection;
		jUtils = new JiangUtils(mapConnection , this.strUserName , true , mapConnection.get("homeDir") , false);
	}
	
	
	// //*********************************************************************************************************
	// JSON - Recebe parametros em um LinkedHashMap e retorna uma String JSON de acordo ao retorno do banco
	// *********************************************************************************************************
	public String getBySystemMonitorTypeJSON(LinkedHashMap mapJsonObj) {
		
		// Both keys are read before the try block, so a missing key throws NullPointerException
		// out to the caller and never becomes a JSON error entry.
		String strSystemMonitorType = mapJsonObj.get("systemMonitorType").toString();
		String strCollectDate = mapJsonObj.get("collectDate").toString();


		
		LinkedList<SystemMonitor> lstSystemMonitor = new LinkedList<SystemMonitor>();
		
		try {
			// The try-with-resources closes the connection when the block ends, on success and on
			// exception alike.
			try(java.sql.Connection connSQL = jUtils.getConnection(
					0 , mapConnection , mapConnection.get("homeDir") , Integer.MIN_VALUE);) {
			
			
			connSQL.setAutoCommit(false);
			
			

			String strSQL = "";
			
			// Left-joins the type table so rows can be filtered by its short description, and
			// joins the user table twice to get creator and modifier full names. The day is
			// compared as yyyy-mm-dd text. SUBSTRING_INDEX with count 1 keeps the text before the
			// first delimiter, so "A||JETL||B" yields "A". ORDER BY 1 DESC puts the highest PSEQ
			// first.
			strSQL = new StringBuilder()
					.append("SELECT A.PSEQ, A.COLLECT_DATE, A.SYSTEM_MONITOR_TYPE_ID, B.SHDESC SYSTEM_MONITOR_TYPE, A.SYSTEM_MONITOR_STATISTICS, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, C.FULL_NAME CREATED_BY_FULL_NAME, D.FULL_NAME MODIFIED_BY_FULL_NAME ")
					.append("FROM JETL_T_SYSTEM_MONITOR A LEFT OUTER JOIN JETL_R_SYSTEM_MONITOR_TYPE B ON A.SYSTEM_MONITOR_TYPE_ID = B.SYSTEM_MONITOR_TYPE_ID LEFT OUTER JOIN JETL_T_USER C ON A.CREATED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_USER D ON A.MODIFIED_BY = D.LOGIN ")
					.append("WHERE B.SHDESC = ? AND DATE_FORMAT(COLLECT_DATE , '%Y-%m-%d') = ?").append(strSystemMonitorType.equals("FILESYSTEM_STATISTICS") ? " AND SUBSTRING_INDEX(SYSTEM_MONITOR_STATISTICS , '||JETL||', 1) = ?" : "")
					.append("ORDER BY 1 DESC").toString();

			
			
			
			// Placeholder positions follow the order the clauses were appended: type, then day,
			// then the filesystem value, which is bound only when its clause was added.
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setString(1, strSystemMonitorType);
			pstmt.setString(2, strCollectDate);
			if (strSystemMonitorType.equals("FILESYSTEM_STATISTICS")) {
				pstmt.setString(3, mapJsonObj.get("systemMonitorValue").toString());
			}
			ResultSet rsConexao = pstmt.executeQuery();
			
			// Each row becomes one SystemMonitor; JDBC getInt gives 0 for a NULL integer column,
			// while NULL timestamps and strings stay null.
			while(rsConexao.next()) {
				
				SystemMonitor systemMonitor = new SystemMonitor();
				systemMonitor.setPseq(rsConexao.getInt("PSEQ"));
				systemMonitor.setCollectDate(rsConexao.getTimestamp("COLLECT_DATE"));
				systemMonitor.setSystemMonitorTypeID(rsConexao.getInt("SYSTEM_MONITOR_TYPE_ID"));
				systemMonitor.setSystemMonitorTypeDesc(rsConexao.getString("SYSTEM_MONITOR_TYPE"));
				systemMonitor.setSystemMonitorStatistics(rsConexao.getString("SYSTEM_MONITOR_STATISTICS"));
				systemMonitor.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				systemMonitor.setCreatedBy(rsConexao.getString("CREATED_BY"));
				systemMonitor.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME"));
				systemMonitor.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				systemMonitor.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				systemMonitor.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				
				
				lstSystemMonitor.add(systemMonitor);
				
			}
			
			
			// The statement and result set are closed by hand; only the connection is managed by
			// try-with-resources.
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
			
			
			
		}
		
		
		}catch(Exception ex) {
			// Clearing drops any rows already read, so on failure the JSON holds exactly one
			// object, with only its message set.
			logger.error("Error - " + ex.toString());
			
			SystemMonitor systemMonitor = new SystemMonitor();
			
			systemMonitor.setMessage(ex.toString());
			
			lstSystemMonitor.clear();
			lstSystemMonitor.add(systemMonitor);
			
		}
		
		// An empty result serialises as "[]", which callers can tell apart from the one-object
		// error form.
		String strReturn = gson.toJson(lstSystemMonitor);
		
		
		return(strReturn);
		
	}
	
	
	// //*********************************************************************************************************
	// JSON - Recebe parametros em um LinkedHashMap e retorna uma String JSON de acordo ao retorno do banco
	// *********************************************************************************************************
	public String getByAvailableDatesJSON(LinkedHashMap mapJsonObj) {
		
		// Lists the distinct days that have samples of the given type, as yyyy-mm-dd strings.
		// Because the format is zero-padded, the descending text sort is also newest-day-first.
		String strSystemMonitorType = mapJsonObj.get("systemMonitorType").toString();


		
		LinkedList<String> lstSystemMonitor = new LinkedList<String>();
		
		try {
			try(java.sql.Connection connSQL = jUtils.getConnection(
					0 , mapConnection , mapConnection.get("homeDir") , Integer.MIN_VALUE);) {
			
			
			connSQL.setAutoCommit(false);
			
			

			String strSQL = "";
			
			strSQL = new StringBuilder()
					.append("SELECT DISTINCT DATE_FORMAT(COLLECT_DATE , '%Y-%m-%d') COLLECT_DATE ")
					.append("FROM JETL_T_SYSTEM_MONITOR A LEFT OUTER JOIN JETL_R_SYSTEM_MONITOR_TYPE B ON A.SYSTEM_MONITOR_TYPE_ID = B.SYSTEM_MONITOR_TYPE_ID ")
					.append("WHERE B.SHDESC = ?").append(strSystemMonitorType.equals("FILESYSTEM_STATISTICS") ? " AND SUBSTRING_INDEX(SYSTEM_MONITOR_STATISTICS , '||JETL||', 1) = ?" : "")
					.append("ORDER BY 1 DESC").toString();

			
			
			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setString(1, strSystemMonitorType);
			if (strSystemMonitorType.equals("FILESYSTEM_STATISTICS")) {
				pstmt.setString(2, mapJsonObj.get("systemMonitorValue").toString());
			}
			ResultSet rsConexao = pstmt.executeQuery();
			
			while(rsConexao.next()) {
				
				lstSystemMonitor.add(rsConexao.getString("COLLECT_DATE"));
				
			}
			
			
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
			
			
			
		}
		
		
		}catch(Exception ex) {
			logger.error("Error - " + ex.toString());
			
			lstSystemMonitor.clear();
			// On failure the exception text goes into the same array of strings that normally
			// holds dates.
			lstSystemMonitor.add(ex.toString());
			
		}
		
		String strReturn = gson.toJson(lstSystemMonitor);
		
		
		return(strReturn);
		
	}
	
	
	// //*********************************************************************************************************
	// JSON - Recebe parametros em um LinkedHashMap e retorna uma String JSON de acordo ao retorno do banco
	// *********************************************************************************************************
	public String getByAvailableFSJSON(LinkedHashMap mapJsonObj) {
		
		// Lists the distinct first fields of the statistics column for the type, in ascending
		// order. Only systemMonitorType is read; no day or value filter applies here.
		String strSystemMonitorType = mapJsonObj.get("systemMonitorType").toString();


		
		LinkedList<String> lstSystemMonitor = new LinkedList<String>();
		
		try {
			try(java.sql.Connection connSQL = jUtils.getConnection(
					0 , mapConnection , mapConnection.get("homeDir") , Integer.MIN_VALUE);) {
			
			
			connSQL.setAutoCommit(false);
			
			

			String strSQL = "";
			
			strSQL = "SELECT DISTINCT SUBSTRING_INDEX(SYSTEM_MONITOR_STATISTICS , '||JETL||', 1) FS " + 
					"FROM JETL_T_SYSTEM_MONITOR A LEFT OUTER JOIN JETL_R_SYSTEM_MONITOR_TYPE B ON A.SYSTEM_MONITOR_TYPE_ID = B.SYSTEM_MONITOR_TYPE_ID " + 
					"WHERE B.SHDESC = ?" + 
					"ORDER BY 1";

			
			
			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setString(1, strSystemMonitorType);
			ResultSet rsConexao = pstmt.executeQuery();
			
			while(rsConexao.next()) {
				
				lstSystemMonitor.add(rsConexao.getString("FS"));
				
			}
			
			
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
			
			
			
		}
		
		
		}catch(Exception ex) {
			logger.error("Error - " + ex.toString());
			
			lstSystemMonitor.clear();
			lstSystemMonitor.add(ex.toString());
			
		}
		
		String strReturn = gson.toJson(lstSystemMonitor);
		
		
		return(strReturn);
		
	}
	
	
	// //*********************************************************************************************************
	// JSON - Recebe parametros em um LinkedHashMap e retorna uma String JSON de acordo ao retorno do banco
	// *********************************************************************************************************
	public String getBySystemMonitorStatisticsJSON(LinkedHashMap mapJsonObj) {
		
		// Only systemMonitorType is required. The other keys default to "", 20 points and value
		// index 1. A non-numeric maximumPoints or valueIndex throws NumberFormatException before
		// the try block.
		String strSystemMonitorType = mapJsonObj.get("systemMonitorType").toString();
		String strCollectDate = mapJsonObj.get("collectDate") != null ? mapJsonObj.get("collectDate").toString() : "";
		int intMaximumPoints = mapJsonObj.get("maximumPoints") != null ? Integer.parseInt(mapJsonObj.get("maximumPoints").toString()) : 20;
		String strStartTime = mapJsonObj.get("startTime") != null ? mapJsonObj.get("startTime").toString() : "";
		String strEndTime = mapJsonObj.get("endTime") != null ? mapJsonObj.get("endTime").toString() : "";
		int intValueIndex = Integer.parseInt(mapJsonObj.get("valueIndex") != null ? mapJsonObj.get("valueIndex").toString() : "1");


		
		LinkedList<SystemMonitor> lstSystemMonitor = new LinkedList<SystemMonitor>();
		
		try {
			try(java.sql.Connection connSQL = jUtils.getConnection(
					0 , mapConnection , mapConnection.get("homeDir") , Integer.MIN_VALUE);) {
			
			
			connSQL.setAutoCommit(false);
			
			

			String strSQL = "";
			// Outer column list read from the derived table A, which has already resolved
			// SYSTEM_MONITOR_TYPE from B.SHDESC; it adds the two full names taken from the user
			// joins.
			String strSQLColumnsBase = "SELECT A.PSEQ, A.COLLECT_DATE, A.SYSTEM_MONITOR_TYPE_ID, A. SYSTEM_MONITOR_TYPE, A.SYSTEM_MONITOR_STATISTICS, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY\r\n" +
					 ", C.FULL_NAME CREATED_BY_FULL_NAME, D.FULL_NAME MODIFIED_BY_FULL_NAME";
			// Inner filtered select. Each optional filter adds one placeholder, always in the
			// order type, day, filesystem value, start time, end time, and every binding branch
			// below follows that order. Times are compared as HH:MM text, and both bounds are
			// inclusive.
			String strSQLFromBase = new StringBuilder()
					.append("SELECT A.PSEQ, A.COLLECT_DATE, A.SYSTEM_MONITOR_TYPE_ID, B.SHDESC SYSTEM_MONITOR_TYPE, A.SYSTEM_MONITOR_STATISTICS, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY\r\n")
					.append("FROM JETL_T_SYSTEM_MONITOR A \r\nLEFT OUTER JOIN JETL_R_SYSTEM_MONITOR_TYPE B ON A.SYSTEM_MONITOR_TYPE_ID = B.SYSTEM_MONITOR_TYPE_ID \t\r\nWHERE B.SHDESC = ? ")
					.append(!strCollectDate.equals("") ? "AND DATE_FORMAT(COLLECT_DATE , '%Y-%m-%d') = ?" : "")
					.append(strSystemMonitorType.equals("FILESYSTEM_STATISTICS") ? " AND SUBSTRING_INDEX(SYSTEM_MONITOR_STATISTICS , '||JETL||', 1) = ?" : "")
					.append(!strStartTime.equals("") ? " and DATE_FORMAT(COLLECT_DATE , '%H:%i') >= ?" : "")
					.append(!strEndTime.equals("") ? "\tand DATE_FORMAT(COLLECT_DATE , '%H:%i') <= ?" : "")
					.toString();

			// The user joins sit outside the derived table, so they run only on rows that have
			// already been limited.
			String strSQLLoginBase = "LEFT OUTER JOIN JETL_T_USER C ON A.CREATED_BY = C.LOGIN \r\n" +
									  "LEFT OUTER JOIN JETL_T_USER D ON A.MODIFIED_BY = D.LOGIN ";

			
			// Monta a SQL dependendo dos parametros que são passados
			if(strCollectDate.equals("")) {
				// With no day given, this takes the newest maximumPoints rows by PSEQ across all
				// days.
				strSQL = new StringBuilder()
						.append(strSQLColumnsBase).append(" FROM ( ")
						.append(strSQLFromBase).append(" ORDER BY 1 DESC LIMIT ? ) A ").append(strSQLLoginBase)
						.toString();
			}else if(strStartTime.equals("") && strEndTime.equals("")) {
				// With a day but no time bounds, this takes the newest maximumPoints rows of that
				// day.
				strSQL = new StringBuilder()
						.append(strSQLColumnsBase).append(" FROM ( ")
						.append(strSQLFromBase).append(" ORDER BY 1 DESC LIMIT ?").append(" ) A ").append(strSQLLoginBase)
						.toString();
			}else {
				// With a time bound, the query is a union of three parts: the lowest-PSEQ row in
				// the window; up to maximumPoints-2 rows with the largest value, re-sorted by
				// ascending PSEQ; and the highest-PSEQ row. The middle part excludes the min PSEQ
				// when startTime is set and the max PSEQ when endTime is set, so the edge rows are
				// not repeated. With 20 points that gives 1 + 18 + 1 rows.
				strSQL = new StringBuilder()
						.append("select a.* from (")
						.append("\t(").append(strSQLColumnsBase)
                			.append(" FROM ( ").append(strSQLFromBase).append(" ORDER BY 1 limit 1) A ").append(strSQLLoginBase)
                		.append(" )")
						.append("\t) a ")
						.append("union all ")
                		.append("select b.* from (")
                		.append("\tselect bb.* from (")
                		.append("\t\t").append(strSQLColumnsBase)
                		.append(" FROM (").append(strSQLFromBase)
                			.append(!strStartTime.equals("") ? " and pseq not in (select min(pseq) from (" + strSQLFromBase + ") bbb)" : "")
                			.append(!strEndTime.equals("") ? " and pseq not in (select max(pseq) from (" + strSQLFromBase + ") bbb)" : "")
                		.append(" ORDER BY cast(SUBSTRING_INDEX(SYSTEM_MONITOR_STATISTICS , '||JETL||', ?) as DOUBLE) desc limit ?) A ").append(strSQLLoginBase)
						.append("\t\t) bb order by 1 asc limit ?")
                		.append(") b ")
						.append("union all ")
                		.append("select c.* from (")
						.append("\t(").append(strSQLColumnsBase)
                			.append(" FROM ( ").append(strSQLFromBase).append(" ) A ").append(strSQLLoginBase)
						.append(" ORDER BY 1 desc limit 1)")
						.append("\t) c ")
						.toString();
			}
				// If strSQLFromBase holds k placeholders, the three-part query uses 5k+3 of them
				// when both times are set and 4k+3 when only one is set. For example, FILESYSTEM
				// with both bounds gives k=5, so 28 values.
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				
			// Monta a PreparedStatement dependendo dos parametros que são passados
			if (strCollectDate.equals("")) {
				
				// With no day given, only positions 1 and 2 are bound: the type and the LIMIT.
				pstmt.setString(1, strSystemMonitorType);
				pstmt.setInt(2, intMaximumPoints);
				
			}else if (strSystemMonitorType.equals("FILESYSTEM_STATISTICS") && (!strStartTime.equals("") && !strEndTime.equals(""))) {
				
				// Each group of five values binds one copy of strSQLFromBase. In order, the copies
				// are: the first-row part, the middle part, the min-PSEQ subquery, the max-PSEQ
				// subquery, and the last-row part. The three integers are valueIndex and the two
				// LIMIT values of the middle part.
				pstmt.setString(1, strSystemMonitorType);
				pstmt.setString(2, strCollectDate);
				pstmt.setString(3, mapJsonObj.get("systemMonitorValue").toString());
				pstmt.setString(4, strStartTime);
				pstmt.setString(5, strEndTime);
				
				// Primeira conexão
				pstmt.setString(6, strSystemMonitorType);
				pstmt.setString(7, strCollectDate);
				pstmt.setString(8, mapJsonObj.get("systemMonitorValue").toString());
				pstmt.setString(9, strStartTime);
				pstmt.setString(10, strEndTime);
				
				// Segunda conexão
				pstmt.setString(11, strSystemMonitorType);
				pstmt.setString(12, strCollectDate);
				pstmt.setString(13, mapJsonObj.get("systemMonitorValue").toString());
				pstmt.setString(14, strStartTime);
				pstmt.setString(15, strEndTime);

				// Terceira conexão
				pstmt.setString(16, strSystemMonitorType);
				pstmt.setString(17, strCollectDate);
				pstmt.setString(18, mapJsonObj.get("systemMonitorValue").toString());
				pstmt.setString(19, strStartTime);
				pstmt.setString(20, strEndTime);
				
				// Tabela bb
				pstmt.setInt(21, intValueIndex);
				pstmt.setInt(22, intMaximumPoints-2);
				pstmt.setInt(23, intMaximumPoints-2);
				
				// Ultima conexão
				pstmt.setString(24, strSystemMonitorType);
				pstmt.setString(25, strCollectDate);
				pstmt.setString(26, mapJsonObj.get("systemMonitorValue").toString());
				pstmt.setString(27, strStartTime);
				pstmt.setString(28, strEndTime);
				
				
			}else if(!strSystemMonitorType.equals("FILESYSTEM_STATISTICS") && (!strStartTime.equals("") && !strEndTime.equals(""))) {

				// Same layout as the branch above with k=4, because there is no filesystem value:
				// positions 1-16 cover four copies, 17-19 take the integers, and 20-23 the
				// last-row copy.
				pstmt.setString(1, strSystemMonitorType);
				pstmt.setString(2, strCollectDate);
				pstmt.setString(3, strStartTime);
				pstmt.setString(4, strEndTime);
				
				// Primeira conexão
				pstmt.setString(5, strSystemMonitorType);
				pstmt.setString(6, strCollectDate);
				pstmt.setString(7, strStartTime);
				pstmt.setString(8, strEndTime);
				
				// Segunda conexão
				pstmt.setString(9, strSystemMonitorType);
				pstmt.setString(10, strCollectDate);
				pstmt.setString(11, strStartTime);
				pstmt.setString(12, strEndTime);

				// Terceira conexão
				pstmt.setString(13, strSystemMonitorType);
				pstmt.setString(14, strCollectDate);
				pstmt.setString(15, strStartTime);
				pstmt.setString(16, strEndTime);
				
				// Tabela bb
				pstmt.setInt(17, intValueIndex);
				pstmt.setInt(18, intMaximumPoints-2);
				pstmt.setInt(19, intMaximumPoints-2);
				
				// Ultima conexão
				pstmt.setString(20, strSystemMonitorType);
				pstmt.setString(21, strCollectDate);
				pstmt.setString(22, strStartTime);
				pstmt.setString(23, strEndTime);
				
				
			}else if(strSystemMonitorType.equals("FILESYSTEM_STATISTICS") && !strEndTime.equals("")){
				
				// With one bound there is only one exclusion subquery, so there are four copies of
				// four values each around the three integers, 19 in total.
				pstmt.setString(1, strSystemMonitorType);
				pstmt.setString(2, strCollectDate);
				pstmt.setString(3, mapJsonObj.get("systemMonitorValue").toString());
				pstmt.setString(4, strEndTime);
				
				// Primeira conexão
				pstmt.setString(5, strSystemMonitorType);
				pstmt.setString(6, strCollectDate);
				pstmt.setString(7, mapJsonObj.get("systemMonitorValue").toString());
				pstmt.setString(8, strEndTime);
				
				// Segunda conexão
				pstmt.setString(9, strSystemMonitorType);
				pstmt.setString(10, strCollectDate);
				pstmt.setString(11, mapJsonObj.get("systemMonitorValue").toString());
				pstmt.setString(12, strEndTime);

				// Tabela bb
				pstmt.setInt(13, intValueIndex);
				pstmt.setInt(14, intMaximumPoints-2);
				pstmt.setInt(15, intMaximumPoints-2);

				// Ultima conexão
				pstmt.setString(16, strSystemMonitorType);
				pstmt.setString(17, strCollectDate);
				pstmt.setString(18, mapJsonObj.get("systemMonitorValue").toString());
				pstmt.setString(19, strEndTime);
				
			}else if(strSystemMonitorType.equals("FILESYSTEM_STATISTICS") && !strStartTime.equals("")){
				
				// Mirrors the end-only branch with startTime in the fourth slot of each copy; here
				// the exclusion subquery removes the min PSEQ rather than the max.
				pstmt.setString(1, strSystemMonitorType);
				pstmt.setString(2, strCollectDate);
				pstmt.setString(3, mapJsonObj.get("systemMonitorValue").toString());
				pstmt.setString(4, strStartTime);
				
				// Primeira conexão
				pstmt.setString(5, strSystemMonitorType);
				pstmt.setString(6, strCollectDate);
				pstmt.setString(7, mapJsonObj.get("systemMonitorValue").toString());
				pstmt.setString(8, strStartTime);
				
				// Segunda conexão
				pstmt.setString(9, strSystemMonitorType);
				pstmt.setString(10, strCollectDate);
				pstmt.setString(11, mapJsonObj.get("systemMonitorValue").toString());
				pstmt.setString(12, strStartTime);

				// Tabela bb
				pstmt.setInt(13, intValueIndex);
				pstmt.setInt(14, intMaximumPoints-2);
				pstmt.setInt(15, intMaximumPoints-2);

				// Ultima conexão
				pstmt.setString(16, strSystemMonitorType);
				pstmt.setString(17, strCollectDate);
				pstmt.setString(18, mapJsonObj.get("systemMonitorValue").toString());
				pstmt.setString(19, strStartTime);
				
			}else if(!strSystemMonitorType.equals("FILESYSTEM_STATISTICS") && !strEndTime.equals("")){
				
				// Without the filesystem filter k=3, so four copies of three values plus three
				// integers give 15 positions.
				pstmt.setString(1, strSystemMonitorType);
				pstmt.setString(2, strCollectDate);
				pstmt.setString(3, strEndTime);
				
				// Primeira conexão
				pstmt.setString(4, strSystemMonitorType);
				pstmt.setString(5, strCollectDate);
				pstmt.setString(6, strEndTime);
				
				// Segunda conexão
				pstmt.setString(7, strSystemMonitorType);
				pstmt.setString(8, strCollectDate);
				pstmt.setString(9, strEndTime);

				// Tabela bb
				pstmt.setInt(10, intValueIndex);
				pstmt.setInt(11, intMaximumPoints-2);
				pstmt.setInt(12, intMaximumPoints-2);

				// Ultima conexão
				pstmt.setString(13, strSystemMonitorType);
				pstmt.setString(14, strCollectDate);
				pstmt.setString(15, strEndTime);
				
			}else if(!strSystemMonitorType.equals("FILESYSTEM_STATISTICS") && !strStartTime.equals("")){
				
				pstmt.setString(1, strSystemMonitorType);
				pstmt.setString(2, strCollectDate);
				pstmt.setString(3, strStartTime);
				
				// Primeira conexão
				pstmt.setString(4, strSystemMonitorType);
				pstmt.setString(5, strCollectDate);
				pstmt.setString(6, strStartTime);
				
				// Segunda conexão
				pstmt.setString(7, strSystemMonitorType);
				pstmt.setString(8, strCollectDate);
				pstmt.setString(9, strStartTime);

				// Tabela bb
				pstmt.setInt(10, intValueIndex);
				pstmt.setInt(11, intMaximumPoints-2);
				pstmt.setInt(12, intMaximumPoints-2);

				// Ultima conexão
				pstmt.setString(13, strSystemMonitorType);
				pstmt.setString(14, strCollectDate);
				pstmt.setString(15, strStartTime);
			}else if(strSystemMonitorType.equals("FILESYSTEM_STATISTICS")){
				
				// A day without time bounds uses the simple shape, with the LIMIT placed after the
				// filter values.
				pstmt.setString(1, strSystemMonitorType);
				pstmt.setString(2, strCollectDate);
				pstmt.setString(3, mapJsonObj.get("systemMonitorValue").toString());
				pstmt.setInt(4, intMaximumPoints);
				
			}else if(!strSystemMonitorType.equals("FILESYSTEM_STATISTICS")){
				
				// Here only the type, day and LIMIT are bound.
				pstmt.setString(1, strSystemMonitorType);
				pstmt.setString(2, strCollectDate);
				pstmt.setInt(3, intMaximumPoints);
			}
			
				ResultSet rsConexao = pstmt.executeQuery();
			
			// Rows arrive in the order the chosen shape produces. In the three-part query that is
			// the first, middle and last parts in turn, with the middle sorted by ascending PSEQ.
			while(rsConexao.next()) {
				
				SystemMonitor systemMonitor = new SystemMonitor();
				systemMonitor.setPseq(rsConexao.getInt("PSEQ"));
				systemMonitor.setCollectDate(rsConexao.getTimestamp("COLLECT_DATE"));
				systemMonitor.setSystemMonitorTypeID(rsConexao.getInt("SYSTEM_MONITOR_TYPE_ID"));
				systemMonitor.setSystemMonitorTypeDesc(rsConexao.getString("SYSTEM_MONITOR_TYPE"));
				systemMonitor.setSystemMonitorStatistics(rsConexao.getString("SYSTEM_MONITOR_STATISTICS"));
				systemMonitor.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				systemMonitor.setCreatedBy(rsConexao.getString("CREATED_BY"));
				systemMonitor.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME"));
				systemMonitor.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				systemMonitor.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				systemMonitor.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				
				
				lstSystemMonitor.add(systemMonitor);
				
			}
			
			
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
			
			
			
		}
		
		
		}catch(Exception ex) {
			// A failure caught here, including a placeholder count that does not match the bound
			// values, produces the same one-object error array as the other methods.
			logger.error("Error - " + ex.toString());
			
			SystemMonitor systemMonitor = new SystemMonitor();
			
			systemMonitor.setMessage(ex.toString());
			
			lstSystemMonitor.clear();
			lstSystemMonitor.add(systemMonitor);
			
		}
		
		// Timestamps are written using the gson date pattern, so the collect dates in the output
		// carry milliseconds and a zone offset.
		String strReturn = gson.toJson(lstSystemMonitor);
		
		
		return(strReturn);
		
	}
	
}
