package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Reads connection records from the repository database and returns them as JSON built with Gson.
 */
public class ConnectionDAO {

	HashMap<String, String> mapConnection = null;
	
	Logger logger = new Logger();
	Connection connection;
	JiangUtils jUtils;
	
	/**
	 * Dates are written as ISO 8601 with milliseconds and a zone offset (pattern letter X). Null
	 * fields are written as JSON null rather than left out, so the client always sees every key.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").serializeNulls().create();

	/**
	 * Returns a JSON array of at most ten connections, ordered by how many active jobs reference
	 * them, most first. The array is empty if nothing matches or the query fails.
	 */
	public String getMostUsedByJobsJSON(LinkedHashMap mapJsonObj) {
		try {
			LinkedList<Connection> lstConnection = new LinkedList<Connection>();
				
			// Needs jUtils and mapConnection set, with a "homeDir" entry. A failure while opening
			// the connection lands in the catch below like any query error, so the caller gets
			// "[]" rather than an exception.
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){
				// The method only reads, and nothing is committed before the try-with-resources
				// block closes the connection.
				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();
				

				// Counts active jobs (FG_ATV 'S') per connection across every job kind. Each
				// branch joins the job to its kind's table through COMMAND and checks the job
				// type's SHDESC, so a job counts only against the table its type points to. UNION
				// ALL keeps duplicates: a job whose source and destination are the same connection
				// counts twice, for example 1 from the source branch plus 1 from the destination
				// branch gives QTD_JOBS 2. Connections with no active job never appear. The result
				// is the ten highest counts, and rows with equal counts come back in no fixed
				// order.
				String strSQL = "SELECT B.CONNECTION_ID, B.CONNECTION_NAME, B.CONNECTION_URL, B.CONNECTION_USER, B.CONNECTION_PASSWORD, B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY\r\n"
						+ "\t, B.FG_ATV, B.CONNECTION_TYPE_ID, C.SHDESC CONNECTION_TYPE, B.INITIAL_SQL, B.CONNECTION_GROUP_ID, D.SHDESC CONNECTION_GROUP, B.RETRY_ATTEMPTS, A.QTD_JOBS \r\n"
						+ " , E.FULL_NAME CREATED_BY_FULL_NAME, F.FULL_NAME MODIFIED_BY_FULL_NAME \r\n"
						+ "FROM (\r\n"
						+ "\tSELECT A.CONNECTION_ID, COUNT(0) QTD_JOBS\r\n"
						+ "\tFROM (\r\n"
						+ "\t\tSELECT A.CONNECTION_ID, b.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB b ON A.CONNECTION_ID = b.CONNECTION_ID WHERE b.FG_ATV = 'S' \r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN JETL_T_ETL b ON A.CONNECTION_ID = b.SOURCE_CONNECTION_ID \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.ETL_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'ETL'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN JETL_T_ETL b ON A.CONNECTION_ID = b.DESTINY_CONNECTION_ID \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.ETL_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'ETL'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_transmission b ON A.CONNECTION_ID = b.SOURCE_CONNECTION_ID \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.TRANSMISSION_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'TRANSMISSAO'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_transmission b ON A.CONNECTION_ID = b.DESTINY_CONNECTION_ID \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.TRANSMISSION_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND D.SHDESC = 'TRANSMISSAO'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_mail b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.MAIL_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'EMAIL'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_LOADER b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.LOADER_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'LOADER'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_rebuild_index b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.REBUILD_INDEX_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'REBUILD_INDEX'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, C.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_tableau B ON A.CONNECTION_ID = B.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB C ON B.TABLEAU_ID = C.COMMAND AND C.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE D ON C.JOB_TYPE_ID = D.JOB_TYPE_ID AND D.SHDESC = 'TABLEAU'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, C.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_google_analytics B ON A.CONNECTION_ID = B.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB C ON B.GOOGLE_ANALYTICS_ID = C.COMMAND AND C.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE D ON C.JOB_TYPE_ID = D.JOB_TYPE_ID AND D.SHDESC = 'GOOGLE ANALYTICS'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, C.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_google_analytics B ON A.CONNECTION_ID = B.DESTINY_CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.GOOGLE_ANALYTICS_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'GOOGLE ANALYTICS'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_twitter b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.TWITTER_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'TWITTER'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_twitter b ON A.CONNECTION_ID = b.DESTINY_CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.TWITTER_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'TWITTER'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_sharepoint b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.SHAREPOINT_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'SHAREPOINT'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_sharepoint b ON A.CONNECTION_ID = b.DESTINY_CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.SHAREPOINT_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'SHAREPOINT'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT DISTINCT A.CONNECTION_ID, d.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_l_cleanup_rules b ON A.CONNECTION_ID = b.SOURCE_CONNECTION_ID\r\n"
						+ "\t\tINNER JOIN jetl_t_cleanup c ON b.CLEANUP_ID = c.CLEANUP_ID\r\n"
						+ "\t\tINNER JOIN JETL_T_JOB d ON c.CLEANUP_ID = d.COMMAND AND d.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE e ON d.JOB_TYPE_ID = e.JOB_TYPE_ID AND e.SHDESC = 'CLEANUP'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT DISTINCT A.CONNECTION_ID, d.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_l_cleanup_rules b ON A.CONNECTION_ID = b.DESTINY_CONNECTION_ID\r\n"
						+ "\t\tINNER JOIN jetl_t_cleanup c ON b.CLEANUP_ID = c.CLEANUP_ID\r\n"
						+ "\t\tINNER JOIN JETL_T_JOB d ON c.CLEANUP_ID = d.COMMAND AND d.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE e ON d.JOB_TYPE_ID = e.JOB_TYPE_ID AND e.SHDESC = 'CLEANUP'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_sqoop b ON A.CONNECTION_ID = b.SOURCE_CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.SQOOP_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'SQOOP'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_sqoop b ON A.CONNECTION_ID = b.DESTINY_CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.SQOOP_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'SQOOP'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_webservice b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.WEBSERVICE_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'WEBSERVICE'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_whatsapp b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.WHATSAPP_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'WHATSAPP'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_spark b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.SPARK_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'SPARK'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_browser b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.BROWSER_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'BROWSER'\r\n"
						+ "\t\tUNION ALL \r\n"
						+ "\t\tSELECT A.CONNECTION_ID, c.JOB_ID \r\n"
						+ "\t\tFROM jetl_t_connection A \r\n"
						+ "\t\tINNER JOIN jetl_t_msteams b ON A.CONNECTION_ID = b.CONNECTION_ID  \r\n"
						+ "\t\tINNER JOIN JETL_T_JOB c ON b.msteams_ID = c.COMMAND AND c.FG_ATV = 'S'\r\n"
						+ "\t\tINNER JOIN JETL_R_JOB_TYPE d ON c.JOB_TYPE_ID = d.JOB_TYPE_ID AND d.SHDESC = 'MSTEAMS'\r\n"
						+ "\t) A\r\n"
						+ "\tGROUP BY A.CONNECTION_ID\r\n"
						+ ") A \t\r\n"
						+ "INNER JOIN JETL_T_CONNECTION B ON A.CONNECTION_ID = B.CONNECTION_ID\r\n"
						+ "LEFT OUTER JOIN jetl_r_connection_type C ON B.CONNECTION_TYPE_ID = C.CONNECTION_TYPE_ID \r\n"
						+ "LEFT OUTER JOIN jetl_r_connection_group D ON B.CONNECTION_GROUP_ID = D.CONNECTION_GROUP_ID  \r\n"
						+ "LEFT OUTER JOIN JETL_T_USER E ON B.CREATED_BY = E.LOGIN \r\n"
						+ "LEFT OUTER JOIN JETL_T_USER F ON B.MODIFIED_BY = F.LOGIN \r\n"
						+ "ORDER BY A.QTD_JOBS DESC \r\n"
						+ "LIMIT 10";
			
			
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				while (rsConexao.next()) {
					// This local variable shadows the field of the same name, so the field is
					// never touched here.
					Connection connection = new Connection();
					connection.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
					connection.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
					connection.setConnectionURL(rsConexao.getString("CONNECTION_URL"));
					connection.setConnectionUser(rsConexao.getString("CONNECTION_USER"));
					connection.setFgAtv(rsConexao.getString("FG_ATV"));
					// getInt returns 0 for SQL NULL, so a missing type, group or retry count
					// arrives as 0 rather than null.
					connection.setConnectionTypeID(rsConexao.getInt("CONNECTION_TYPE_ID"));
					// The type comes from a LEFT OUTER JOIN and stays null when the connection has
					// no matching type row.
					connection.setConnectionTypeName(rsConexao.getString("CONNECTION_TYPE"));
					connection.setInitialSQL(rsConexao.getString("INITIAL_SQL"));
					connection.setConnectionGroupID(rsConexao.getInt("CONNECTION_GROUP_ID"));
					// The group comes from a LEFT OUTER JOIN, so a connection without a group gets
					// an empty string instead of null.
					connection.setConnectionGroupName(rsConexao.getString("CONNECTION_GROUP") == null ? "" : rsConexao.getString("CONNECTION_GROUP"));
					connection.setRetryAttempts(rsConexao.getInt("RETRY_ATTEMPTS"));
					// Timestamps go straight into the model, and Gson formats them with the
					// field's date pattern.
					connection.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					connection.setCreatedBy(rsConexao.getString("CREATED_BY"));
					connection.setModifiedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME"));
					connection.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					connection.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					connection.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME"));
					// This is the per-connection total from the grouped subquery, and it is at
					// least 1 because only connections with active jobs reach here.
					connection.setQtdJobs(rsConexao.getInt("QTD_JOBS"));
					lstConnection.add(connection);
				}
				
				rsConexao.close();
				rsConexao = null;
				
				stmt.close();
				stmt = null;

			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
			}
			
			// The list keeps the query's descending order, and an empty list serializes as "[]".
			String strReturn = gson.toJson(lstConnection);
			
			return strReturn;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
}
