/*
 * Widens the text columns of a destination table that this loader created, by issuing
 * database-specific DDL on the shared destination connection and keeping a running total of column
 * sizes. It also writes per-file detail rows to a job log table and tears down any open
 * statements, the connection, the child process and the workbooks when a run is interrupted. The
 * column name and size lists are indexed by column position, and each widening updates both the
 * recorded size and the row total.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import org.apache.poi.ss.usermodel.Workbook;

public class JiangETLSQLLoader {

	String strJobName, strSQL, strDestinyTable;
	String strUserName = "";
	Connection connSQLDestiny;
	Statement stmtDestiny;
	PreparedStatement pstmtDestiny;

	HashMap<String, String> mapConnection, mapDestinyConnection; 

	/**
	 * rowSize is the running sum of recorded column sizes, used to decide when a wider column
	 * would break a per-row limit; maxRowSize of -1 means no limit is checked in the SQL Server
	 * branch.
	 */
	int intDestinyCount = 0, intExclusionCount = 0, intCommitSize, intConnectionId, rowSize = 0, maxRowSize=-1;
	Logger logger;
	Workbook workbookSR, workbook;
	Process proc;
	/**
	 * Parallel to arrCreatedTableColumnName by index; a recorded size of 0 marks a column already
	 * turned into an unbounded type, which the Oracle and SQL Server branches then leave alone.
	 */
	LinkedList<Integer> arrCreatedTableColumnSize = new LinkedList<Integer>();
	LinkedList<String> arrCreatedTableColumnName = new LinkedList<String>();
	JiangUtils jUtils;


	/**
	 * Each resource is released in its own try block, so a failure on one is logged and the rest
	 * are still cancelled or closed; statements are cancelled before the connection they run on is
	 * closed.
	 */
	public void stopSQLLoader(){

		try	{
			if ( this.stmtDestiny != null){
				this.stmtDestiny.cancel();
			}
			logger.debug("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Interrupted Execution !");
		} catch(Exception ex){
			logger.error("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Error - "+ex.toString());
		}
		try	{
			if ( this.pstmtDestiny != null){
				this.pstmtDestiny.cancel();
			}
			logger.debug("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Interrupted Execution !");
		} catch(Exception ex){
			logger.error("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Error - "+ex.toString());
		}

		try {
			if (this.connSQLDestiny != null) {

				this.connSQLDestiny.close();

			}
			logger.debug("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Interrupted Connection !");
		} catch (Exception ex) {
			logger.error("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Error - "+ex.toString());
		}

		try {
			if (this.proc != null) {
				this.proc.destroy();
			}
		} catch (Exception ex) {
			logger.error("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Error - "+ex.toString());
		}

		try {
			if (this.workbookSR != null) {
				this.workbookSR.close();
			}
		} catch (Exception ex) {
			logger.error("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Error - "+ex.toString());
		}

		try {
			if (this.workbook != null) {
				this.workbook.close();
			}
		} catch (Exception ex) {
			logger.error("[JiangETLSQLLoader]["+strJobName+"][stopSQLLoader] Error - "+ex.toString());
		}

		connSQLDestiny = null;
	}


	public int getTotalRegistrosProcessados(){
		return this.intDestinyCount;
	}

	public int getTotalRegistrosExcluidos(){
		return this.intExclusionCount;
	}

	/**
	 * Opens a fresh connection for every call, inserts one detail row, commits it and closes the
	 * connection in finally, so log writes never share the load transaction.
	 */
	public void writeLogDetail(int pSeq, String strFilename, int intRecordCount, long longFileSize, long longModifiedDate) throws Exception{
		Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
		try {
			String strSQL = "INSERT INTO JETL_E_JOB_LOG_DETAIL (PSEQ, FILENAME, RECORD_COUNT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FILESIZE, FILESIZE_IN_BYTES, FILESIZE_MODIFIED_DATE) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			pstmt.setInt(1, pSeq);
			pstmt.setString(2, strFilename);
			pstmt.setInt(3, intRecordCount);
			// Creation and modification times come from two separate clock reads, so they can
			// differ by a few milliseconds.
			pstmt.setTimestamp(4, new Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmt.setString(5, strUserName);
			pstmt.setTimestamp(6, new Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmt.setString(7, strUserName);
			pstmt.setString(8, JiangUtils.humanReadableByteCount(longFileSize, false));
			// The byte count is stored both as the formatted text above and as its raw decimal
			// string.
			pstmt.setString(9, String.valueOf(longFileSize));
			pstmt.setTimestamp(10, new Timestamp(longModifiedDate));

			pstmt.execute();

			connSQL.commit();


			pstmt.close();
		} finally {
			if (connSQL != null) {
				connSQL.close();
			}
		}
	}

	/**
	 * Chooses the DDL by the destination's tipo-conexao value, runs it, and then records newSize
	 * at columnIndex; callers must pass a position valid in both column lists.
	 */
	public void increaseSizeColumn(int columnIndex, int newSize) throws Exception{
		if(mapDestinyConnection.get("tipo-conexao").equals("ORACLE")){
			Statement stmtDestiny = null;
			// A recorded size of 0 means the column is already a CLOB, so nothing is altered and 0
			// stays recorded.
			if(arrCreatedTableColumnSize.get(columnIndex)==0){
				newSize = 0;
			} else if(newSize <= 4000){
				strSQL = "ALTER TABLE "+strDestinyTable+" MODIFY "+arrCreatedTableColumnName.get(columnIndex)+" VARCHAR2("+newSize+")";
				stmtDestiny = connSQLDestiny.createStatement();
				stmtDestiny.executeUpdate(strSQL);
			} else {
				// past the VARCHAR2 limit: park the data in a temporary column and turn the column into a CLOB via LONG
				strSQL = "ALTER TABLE "+strDestinyTable+" ADD TMP_COLUMN VARCHAR2(4000)";
				stmtDestiny = connSQLDestiny.createStatement();
				stmtDestiny.executeUpdate(strSQL);
				
				strSQL = "UPDATE "+strDestinyTable+" SET TMP_COLUMN = "+arrCreatedTableColumnName.get(columnIndex);
				stmtDestiny.executeUpdate(strSQL);
				
				strSQL = "UPDATE "+strDestinyTable+" SET "+arrCreatedTableColumnName.get(columnIndex)+" = NULL ";
				stmtDestiny.executeUpdate(strSQL);
				
				strSQL = "ALTER TABLE "+strDestinyTable+" MODIFY "+arrCreatedTableColumnName.get(columnIndex)+" LONG ";
				stmtDestiny.executeUpdate(strSQL);
				
				strSQL = "ALTER TABLE "+strDestinyTable+" MODIFY "+arrCreatedTableColumnName.get(columnIndex)+" CLOB ";
				stmtDestiny.executeUpdate(strSQL);
				
				strSQL = "UPDATE "+strDestinyTable+" SET "+arrCreatedTableColumnName.get(columnIndex)+" = TMP_COLUMN ";
				stmtDestiny.executeUpdate(strSQL);
				
				strSQL = "ALTER TABLE "+strDestinyTable+" DROP COLUMN TMP_COLUMN ";
				stmtDestiny.executeUpdate(strSQL);
				
				newSize = 0;
				rowSize -= arrCreatedTableColumnSize.get(columnIndex);
			}
			if(stmtDestiny!=null) {
				stmtDestiny.close();
				stmtDestiny = null;
			}
		} else if(mapDestinyConnection.get("tipo-conexao").equals("TERADATA")){
			strSQL = "ALTER TABLE "+strDestinyTable+" ADD "+arrCreatedTableColumnName.get(columnIndex)+" VARCHAR("+(newSize <= 8000 ? newSize : "MAX")+")";
			Statement stmtDestiny = connSQLDestiny.createStatement();
			stmtDestiny.executeUpdate(strSQL);
			stmtDestiny.close();
			stmtDestiny = null;
		} else if(mapDestinyConnection.get("tipo-conexao").equals("MARIADB") || mapDestinyConnection.get("tipo-conexao").equals("MYSQL")){
			// Stays VARCHAR only while the new row total is within 15000 and the column within
			// 4000; for example rowSize 12000, old size 200 and new size 3500 give 15300, so the
			// column becomes TEXT.
			if(rowSize + (newSize-arrCreatedTableColumnSize.get(columnIndex)) <= 15000 && newSize <= 4000) {
				strSQL = "ALTER TABLE "+strDestinyTable+" MODIFY COLUMN "+arrCreatedTableColumnName.get(columnIndex)+" VARCHAR("+newSize+")";
			} else {
				strSQL = "ALTER TABLE "+strDestinyTable+" MODIFY COLUMN "+arrCreatedTableColumnName.get(columnIndex)+" TEXT";
			}

			Statement stmtDestiny = connSQLDestiny.createStatement();
			stmtDestiny.executeUpdate(strSQL);
			stmtDestiny.close();
			stmtDestiny = null;
		} else if(mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER")){
			if(arrCreatedTableColumnSize.get(columnIndex)==0){
				newSize = 0;
			} else {
				// NTEXT is chosen when the widened row would reach maxRowSize; for example rowSize
				// 7000, old size 500, new size 2000 and maxRowSize 8000 give 8500, so NTEXT,
				// otherwise NVARCHAR up to 4000 or NVARCHAR(MAX).
				strSQL = "ALTER TABLE "+strDestinyTable+" ALTER COLUMN ["+arrCreatedTableColumnName.get(columnIndex)+"] "+(	(rowSize + (newSize-arrCreatedTableColumnSize.get(columnIndex)) >= maxRowSize) && maxRowSize != -1 ? "NTEXT" : (newSize <= 4000 ? "NVARCHAR("+newSize+")" : "NVARCHAR(MAX)"));
				Statement stmtDestiny = connSQLDestiny.createStatement();
				stmtDestiny.executeUpdate(strSQL);
				stmtDestiny.close();
				stmtDestiny = null;
				// Repeats the type choice from the ALTER so that an NTEXT column is recorded as
				// size 0 and its old size is taken out of rowSize.
				if((	(rowSize + (newSize-arrCreatedTableColumnSize.get(columnIndex)) >= maxRowSize) && maxRowSize != -1 ? "NTEXT" : (newSize <= 4000 ? "NVARCHAR("+newSize+")" : "NVARCHAR(MAX)")).equals("NTEXT")){
					newSize = 0;
					rowSize -= arrCreatedTableColumnSize.get(columnIndex);
					arrCreatedTableColumnSize.set(columnIndex, newSize);
				}
			}
		} else if(mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") || mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")){
			// Sizes above 65535 become TEXT; for example newSize 70000 yields TYPE TEXT, while
			// 3000 yields VARCHAR(3000).
			strSQL = "ALTER TABLE "+strDestinyTable+" ALTER COLUMN "+arrCreatedTableColumnName.get(columnIndex)+" TYPE "+( newSize <= 65535 ? "VARCHAR("+newSize+")" : " TEXT");
			// The DDL runs on its own auto-commit connection, which is closed right after, so it
			// is applied apart from the load work on connSQLDestiny.
			Connection connSQLDestinyAlterTable = jUtils.getConnection(intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);
			connSQLDestinyAlterTable.setAutoCommit(true);
			Statement stmtDestiny = null;
			stmtDestiny = connSQLDestinyAlterTable.createStatement();
			stmtDestiny.executeUpdate(strSQL);
			stmtDestiny.close();
			stmtDestiny = null;
			connSQLDestinyAlterTable.close();
			connSQLDestinyAlterTable = null;
		} else if(mapDestinyConnection.get("tipo-conexao").equals("SNOWFLAKE")) {
			// Above 8000 the length is dropped and the column becomes a plain VARCHAR.
			strSQL = "ALTER TABLE "+strDestinyTable+" ALTER COLUMN "+arrCreatedTableColumnName.get(columnIndex)+" VARCHAR"+(newSize <= 8000 ? ("("+newSize+")") : ("") );
			Statement stmtDestiny = null;
			stmtDestiny = connSQLDestiny.createStatement();
			stmtDestiny.executeUpdate(strSQL);
			stmtDestiny.close();
			stmtDestiny = null;
		} else if(mapDestinyConnection.get("tipo-conexao").equals("SAS_IOM") || mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA") || mapDestinyConnection.get("tipo-conexao").equals("IMPALA-CLOUDERA") || mapDestinyConnection.get("tipo-conexao").equals("BMC REMEDY") || mapDestinyConnection.get("tipo-conexao").equals("NETEZZA") || mapDestinyConnection.get("tipo-conexao").equals("DB2") || mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY") || mapDestinyConnection.get("tipo-conexao").equals("SAP-HANA")) {
			// columns are not altered for these connection types
		} else {
			// Any other connection type uses VARCHAR with MAX beyond 8000.
			strSQL = "ALTER TABLE "+strDestinyTable+" ALTER COLUMN "+arrCreatedTableColumnName.get(columnIndex)+" VARCHAR("+(newSize <= 8000 ? newSize : "MAX")+")";
			Statement stmtDestiny = null;
			stmtDestiny = connSQLDestiny.createStatement();
			stmtDestiny.executeUpdate(strSQL);
			stmtDestiny.close();
			stmtDestiny = null;
		}
		if(!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY") && !mapDestinyConnection.get("tipo-conexao").equals("POSTGRESQL") || !mapDestinyConnection.get("tipo-conexao").equals("AWS-REDSHIFT")){
			connSQLDestiny.commit();
		}
		// Shifts the row total by the size difference; for example old size 100 and new size 250
		// raise rowSize by 150.
		rowSize += newSize-arrCreatedTableColumnSize.get(columnIndex);
		arrCreatedTableColumnSize.set(columnIndex, newSize);
	}
}
