package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangETLDbmsOutput;
import com.alnora.etl.common.Logger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * One instance keeps a single SQL editor connection and statement between calls; concurrent calls
 * on the same instance share them and the running flag.
 */
@SuppressWarnings("all")
public class ConnectionDAO {
	HashMap<String, String> mapConnection = null;
	/**
	 * Written to CREATED_BY and MODIFIED_BY when the log row is inserted.
	 */
	String strUserName = "JETL";
	Logger logger = new Logger();
	String strCommand;
	JiangUtils jUtils;
	/**
	 * Nulls are serialized, so empty fields reach the client as null. Dates use the same pattern
	 * as sdfTimestampJSON.
	 */
	Gson gson = (new GsonBuilder()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").serializeNulls().create();
	SimpleDateFormat sdfTimestampJSON = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
	SimpleDateFormat sdfDateJSON = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat sdfTimeJSON = new SimpleDateFormat("HH:mm:ss.SSSX");
	/**
	 * This caps the statement fetch size and is also used when maxTotalRecords is 0.
	 */
	int FETCH_SIZE = 20000;
	java.sql.Connection connSQLEditor = null;
	Statement stmtSQLEditor = null;
	boolean blnSQLEditorRunning = false;
	
	/**
	 * Runs one SQL editor request and returns the Connection result as JSON. The steps run in this
	 * order: log the command in JETL_E_SQLEDITOR_DETAIL with status 2, run it on the target
	 * connection, then update the same row to status 3 on success, or to status 4 with the error
	 * text. If the log insert fails, nothing is run. Every handled failure still returns JSON,
	 * with the error as its message.
	 */
	public String sqlEditorRunSQL(LinkedHashMap mapJsonObj) {
		// CONNECTION ID
		// SQL TEXT
		// MAX TOTAL RECORDS
		String strSQL = "";
		int intConnectionID = -1;
		int intSQLNumber = 1;
		int maxTotalRecords = 200;
		String strReturn = "";
		int pSeq = -1;
		boolean blnRestoreSQLEditor = false;

		try {
			
			try {
				// A failure here is logged and ignored.
				this.runGarbageCollection();
			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
			}

			Connection connectionResult = new Connection();
			JiangETLDbmsOutput dbmsOutput = null;

			for (Object strKeyJson : mapJsonObj.keySet()) {
				
				// Null, empty and "0" values are skipped, so their defaults remain: connectionID
				// -1, sqlNumber 1, maxTotalRecords 200. A maxTotalRecords of "0" therefore gives
				// 200 rows, not an unlimited read.
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
					
					if (strKeyJson.toString().equals("connectionID")) {
						// A non-numeric value makes parseInt throw. No inner handler covers it, so
						// it reaches the final catch of Throwable and no JSON is returned.
						intConnectionID = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
					} else if (strKeyJson.toString().equals("sqlText")) {
						strSQL = mapJsonObj.get(strKeyJson).toString();
					} else if (strKeyJson.toString().equals("maxTotalRecords")) {
						maxTotalRecords = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
					} else if (strKeyJson.toString().equals("sqlNumber")) {
						intSQLNumber = Integer.parseInt(mapJsonObj.get(strKeyJson).toString());
					} else if (strKeyJson.toString().equals("restoreSQLEditor")) {
						// Anything other than "true", ignoring case, is false. It only adds the
						// reconnect note to the message.
						blnRestoreSQLEditor = Boolean.parseBoolean(mapJsonObj.get(strKeyJson).toString());
					}					
				}
			}

			try {
                
                // The log row is written through connection id 0, separate from the target
                // connection.
                try (java.sql.Connection connSQL = this.jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {

                        // START - GRAVANDO O COMANDO
                        strCommand = "INSERT INTO JETL_E_SQLEDITOR_DETAIL (CONNECTION_ID,SQL_NUMBER,SQL_TEXT,MAX_ROWS,STATUS,MESSAGE,CREATED_BY,CREATED_DATE,MODIFIED_BY,MODIFIED_DATE) VALUES (?,?,?,?,?,?,?,?,?,?)";
                        // The generated PSEQ key identifies this log row for the status updates
                        // below.
                        PreparedStatement pstmt = connSQL.prepareStatement(strCommand, new String[]{"PSEQ"});
                        pstmt.setInt(1, intConnectionID);
                        pstmt.setInt(2, intSQLNumber);
                        pstmt.setString(3, strSQL);
                        pstmt.setInt(4, maxTotalRecords);
                        pstmt.setInt(5, 2);// COMANDO EXECUTADO
                        pstmt.setString(6, "");
                        pstmt.setString(7, strUserName);
                        pstmt.setTimestamp(8, new java.sql.Timestamp(System.currentTimeMillis()));
                        pstmt.setString(9, strUserName);
                        pstmt.setTimestamp(10, new java.sql.Timestamp(System.currentTimeMillis()));
                        pstmt.execute();
                        ResultSet rs = pstmt.getGeneratedKeys();
                        rs.next();
                        pSeq = rs.getInt(1);
                        rs.close();
                        rs = null;
                        pstmt.close();
                        pstmt = null;
                        // The log row is committed before any user SQL runs, so it survives a
                        // later failure.
                        connSQL.commit();
                        // FIM - GRAVANDO O COMANDO
                        
                }

			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
				connectionResult.setMessage("Error - " + ex.toString());
				// If the command cannot be logged, it is not run at all.
				strReturn = gson.toJson(connectionResult);
				return strReturn;
			}

			try {
				String strMessageTmp = "";
				boolean hasResults = false;
				// The "tipo-conexao" value of this map selects every dialect-specific branch
				// below.
				HashMap<String, String> mapConnectionTmp = this.jUtils.getConnectionMap(intConnectionID, mapConnection, mapConnection.get("homeDir"));

				// connSQLEditor and stmtSQLEditor persist across calls and are reopened only when
				// missing, closed or failing isValid. Otherwise the previous call's connection and
				// statement are reused, with their settings.
				if (this.connSQLEditor == null || this.connSQLEditor.isClosed() || this.stmtSQLEditor == null || this.stmtSQLEditor.isClosed() || !this.connSQLEditor.isValid(5000)) {

					if (blnRestoreSQLEditor) {
						strMessageTmp = "Output: Reconnecting...";
					}

					this.connSQLEditor = this.jUtils.getConnection(intConnectionID, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
					// Autocommit is on, so each user statement commits as it runs; nothing below
					// commits or rolls back this connection.
					this.connSQLEditor.setAutoCommit(true);
					this.stmtSQLEditor = this.connSQLEditor.createStatement();

					// The fetch size is chosen only when the statement is created, and it stays
					// for later calls. For example, 200 gives 200, 50000 gives the 20000 cap, and
					// 0 gives 20000.
					if (maxTotalRecords <= this.FETCH_SIZE && maxTotalRecords != 0) {
						this.stmtSQLEditor.setFetchSize(maxTotalRecords);
					} else {
						this.stmtSQLEditor.setFetchSize(this.FETCH_SIZE);
					}
				}

				// While this flag is true, rows are read. Clearing it stops the row loop after the
				// current row, and rows already read are still returned. The return paths below
				// set it back to false.
				this.blnSQLEditorRunning = true;
				ResultSet rsConexao = null;
				int countRecordsAffected = 0;

				if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE")) {
					// CONFIGS
					dbmsOutput = new JiangETLDbmsOutput(this.connSQLEditor);
					// Enabled before any user SQL runs; its messages are read after all statements
					// finish.
					dbmsOutput.enable(1000000);

					// EQUALIZING ORACLE /N
					Statement checkOSDB = this.connSQLEditor.createStatement();
					// The banner is used only to detect a non-Windows server; for one, CR LF pairs
					// in the script become LF. If no banner row matches, the text is left as is.
					ResultSet rsDB = checkOSDB.executeQuery("SELECT BANNER FROM V$VERSION WHERE BANNER LIKE '%TNS%'");

					if (rsDB.next()) {
						if (rsDB.getString("BANNER").toUpperCase().indexOf("WINDOWS") == -1) {
							// Only CR LF pairs are replaced; a lone CR stays.
							strSQL = strSQL.replaceAll("\\r\\n", "\n");
						}
					}

					rsDB.close();
					rsDB = null;
					checkOSDB.close();
					checkOSDB = null;
				}

				// QUEBRANDO AS INSTRUÇÕES NA MÃO PARA CONTROLE EXTERNO
				LinkedList<String> arrSQL = new LinkedList<String>();

				if (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") || mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA")) {
					// HIVE: SPLIT THE SCRIPT INTO SEPARATE STATEMENTS ON ";" AND DROP THE TRAILING ";"
					try {

						String strDelimiter = "";

						// The delimiter is the first kind found in this order, so a script mixing
						// line endings is split only on that kind. Example: "SELECT 1;\nSELECT 2;"
						// loses its final ";" and splits into "SELECT 1" and "SELECT 2".
						if (strSQL.indexOf(";\r\n") > -1) {
							strDelimiter = ";\r\n";
						} else if (strSQL.indexOf(";\r") > -1) {
							strDelimiter = ";\r";
						} else {
							// LINUX
							strDelimiter = ";\n";
						}

						if (!strSQL.trim().equals("") && strSQL.length() > 5 && strSQL.endsWith(";")) {
							strSQL = strSQL.substring(0, strSQL.length() - 1);
						}

						String[] arrStatements = strSQL.split(strDelimiter);

						for (String statementTmp : arrStatements) {
							// Blank pieces and pieces of five characters or fewer, such as "USE
							// a", are dropped.
							if (!statementTmp.trim().equals("") && statementTmp.length() > 5) {
								// A trailing ";" is removed from the trimmed piece; pieces without
								// one are kept untrimmed.
								statementTmp = statementTmp.trim().endsWith(";") ? statementTmp.trim().substring(0, statementTmp.trim().length() - 1) : statementTmp;
								arrSQL.add(statementTmp);
							}
						}

					} catch (Exception ex) {
						logger.error("Error - " + ex.toString());
						connectionResult.setMessage("Error - " + ex.toString());
						strReturn = gson.toJson(connectionResult);
						this.blnSQLEditorRunning = false;
						return strReturn;
					}
				} else {
					// Other connection types get the whole script as one statement.
					arrSQL.add(strSQL);
				}
				
				LinkedList<Object> lstResultSets = new LinkedList<Object>();
				int intCountUpdate = -1;

				for (String strSQLTmp : arrSQL) {
					
					// Oracle rejects a trailing ";" on a plain SQL statement, but PL/SQL blocks
					// need theirs. So it is removed only when the text does not start with BEGIN
					// or DECLARE. The check is case-sensitive and works on the untrimmed text.
					if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE") && !strSQLTmp.startsWith("BEGIN") && !strSQLTmp.startsWith("DECLARE") && strSQLTmp.endsWith(";")) {
						strSQLTmp = strSQLTmp.substring(0, strSQLTmp.length() - 1);
					}
					
					if ((mapConnectionTmp.get("tipo-conexao").equals("SQL SERVER") || mapConnectionTmp.get("tipo-conexao").equals("AZURE_SQL_SYNAPSE") || mapConnectionTmp.get("tipo-conexao").equals("TERADATA")) && strSQLTmp.trim().toUpperCase().startsWith("SELECT") && (strSQLTmp.toUpperCase().indexOf(" INTO") == -1 && strSQLTmp.toUpperCase().indexOf("INTO ") == -1 && strSQLTmp.toUpperCase().indexOf("\nINTO") == -1 || strSQLTmp.toUpperCase().indexOf("/*INTO ") > -1 || strSQLTmp.toUpperCase().indexOf("/* INTO ") > -1)) {

						// APPLY THE ROW LIMIT WITH TOP IN THE SQL TEXT
						if (strSQLTmp.toUpperCase().indexOf(" TOP") == -1 && strSQLTmp.toUpperCase().indexOf("\nTOP ") == -1 && strSQLTmp.toUpperCase().indexOf("\nTOP\n") == -1 && strSQLTmp.toUpperCase().indexOf(" DISTINCT ") == -1 && strSQLTmp.toUpperCase().indexOf(" DISTINCT\n") == -1 && strSQLTmp.toUpperCase().indexOf("\nDISTINCT ") == -1 && maxTotalRecords > 0 && strSQLTmp.toUpperCase().indexOf(" UNION ") == -1 && strSQLTmp.toUpperCase().indexOf("\nUNION ") == -1) {
							// Example with maxTotalRecords 200: "SELECT a FROM t" becomes "SELECT
							// TOP 200  a FROM t". The rewrite is skipped when the text has TOP,
							// DISTINCT or UNION, or when maxTotalRecords is 0 or less.
							strSQLTmp = "SELECT TOP " + maxTotalRecords + " " + strSQLTmp.trim().substring("SELECT".length(), strSQLTmp.trim().length());
						} else if (strSQLTmp.toUpperCase().indexOf(" TOP") == -1 && strSQLTmp.toUpperCase().indexOf("\nTOP ") == -1 && strSQLTmp.toUpperCase().indexOf("\nTOP\n") == -1 && strSQLTmp.toUpperCase().indexOf(" DISTINCT ") == -1 && strSQLTmp.toUpperCase().indexOf(" DISTINCT\n") == -1 && strSQLTmp.toUpperCase().indexOf("\nDISTINCT ") == -1 && maxTotalRecords > 0
								&& (strSQLTmp.toUpperCase().indexOf(" UNION ") > -1 || strSQLTmp.toUpperCase().indexOf("\nUNION ") > -1)) {
							// IF THE QUERY HAS UNION WE NEED TO COVERT IN A SUBQUERY
							if (strSQLTmp.endsWith(";")) {
								// The ";" is removed because the text ends up inside parentheses.
								strSQLTmp = strSQLTmp.substring(0, strSQLTmp.length() - 1);
							}

							if (strSQLTmp.toUpperCase().indexOf(" ORDER BY ") > -1 || strSQLTmp.toUpperCase().indexOf("\nORDER BY ") > -1) {
								// REVERSE THE QUERY TO CHECK THE INDEX CORRECTLY AND KEEP THE ORDER BY TAIL AFTER THE TOP
								String strSQLTmpReverse = new StringBuilder(strSQLTmp.toUpperCase()).reverse().toString();

								// In the reversed text, a larger index for ")" than for "ORDER BY"
								// means the last ORDER BY follows the last ")". That ORDER BY
								// applies to the whole UNION, so it is moved after the wrapper.
								// With no ")" at all, indexOf gives -1 and the else branch runs.
								if (strSQLTmpReverse.indexOf(")") > strSQLTmpReverse.indexOf(new StringBuilder("ORDER BY").reverse().toString())) {
									// ORDER BY COMES AFTER THE LAST PARENTHESIS, SO IT IS KEPT AFTER THE SUBQUERY
									strSQLTmp = "SELECT TOP " + maxTotalRecords + " * FROM ( " + strSQLTmp.trim().substring(0, strSQLTmp.toUpperCase().indexOf("ORDER BY")) + " ) A " + strSQLTmp.trim().substring(strSQLTmp.toUpperCase().indexOf("ORDER BY"));
								} else {
									// Everything from the first ORDER BY onward is dropped from
									// the statement.
									strSQLTmp = "SELECT TOP " + maxTotalRecords + " * FROM ( " + strSQLTmp.trim().substring(0, strSQLTmp.toUpperCase().indexOf("ORDER BY")) + " ) A ";
								}
							} else {
								// Without ORDER BY, the whole text is wrapped, as in "SELECT TOP
								// 200 * FROM ( SELECT a FROM t UNION SELECT a FROM u ) A".
								strSQLTmp = "SELECT TOP " + maxTotalRecords + " * FROM ( " + strSQLTmp + " ) A";
							}

						} else if (strSQLTmp.toUpperCase().indexOf(" TOP") == -1 && strSQLTmp.toUpperCase().indexOf("\nTOP ") == -1 && strSQLTmp.toUpperCase().indexOf("\nTOP\n") == -1 && strSQLTmp.toUpperCase().startsWith("SELECT DISTINCT") && !mapConnectionTmp.get("tipo-conexao").equals("TERADATA") && maxTotalRecords > 0) {
							// NOT APPLIED FOR TERADATA
							strSQLTmp = "SELECT DISTINCT TOP " + maxTotalRecords + " " + strSQLTmp.trim().substring("SELECT DISTINCT".length(), strSQLTmp.trim().length());
						} else {
							// All other cases in this branch limit rows with setMaxRows instead.
							// The statement is shared, so this limit stays set for later
							// statements and later calls.
							this.stmtSQLEditor.setMaxRows((int) maxTotalRecords);
						}

					}

					hasResults = this.stmtSQLEditor.execute(strSQLTmp);
					intCountUpdate = this.stmtSQLEditor.getUpdateCount();
					// The count is a running total over the whole script, so each success message
					// shows rows changed so far, not rows changed by this statement.
					countRecordsAffected += (intCountUpdate > 0) ? intCountUpdate : 0;

					// IF THE COMMAND DONT RETURN RESULTSET AND IT DONT HAVE UPDATES THEN RETURN THE
					// SUCCESS MESSAGE TO THE
					// CLIENT
					if (!hasResults && intCountUpdate == -1) {
						// Messages are joined with "<br/>". The continue skips the result loop
						// because there is nothing to read.
						strMessageTmp += (!strMessageTmp.equals("") ? "<br/>" : "") + "Command was executed successfully. " + ((countRecordsAffected <= 0) ? "" : countRecordsAffected + " record(s) was updated.");
						continue;
					}

					// THE QUERY MAY RETURN MANY RESULT SETS SEQUENTIALLY
					while (hasResults || intCountUpdate != -1) {

						if (hasResults) {
							// RETURN THE ResultSet
							LinkedList<LinkedHashMap<String, Object>> lstRecords = new LinkedList<LinkedHashMap<String, Object>>();
							rsConexao = this.stmtSQLEditor.getResultSet();

							// A null ResultSet or a cleared running flag yields an empty list for
							// this result, with no header row.
							if (rsConexao != null && this.blnSQLEditorRunning) {
								ResultSetMetaData rsmd = rsConexao.getMetaData();
								int columnCount = rsmd.getColumnCount();
								int countRecords = 0;
								LinkedHashMap<String, Object> lstHeader = new LinkedHashMap<String, Object>();
								LinkedHashMap<String, Object> lstColumns = new LinkedHashMap<String, Object>();
								// The row-number column always comes first; its values start at 1.
								lstColumns.put("&nbsp;", "INTEGER");

								// THE FIRST RECORD ALWAYS CONTAINS THE HEADER
								for (int i = 1; i < columnCount + 1; i++) {
									// Keys are "C" + column index + "_" + label, with dots turned
									// into underscores; column 2 labelled "t.name" gives
									// "C2_t_name". The index keeps two columns with the same label
									// from overwriting each other. Data rows must build the
									// identical key.
									if (rsmd.getColumnType(i) == java.sql.Types.ARRAY) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "ARRAY");
									} else if (rsmd.getColumnType(i) == java.sql.Types.BIGINT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "BIGINT");
									} else if (rsmd.getColumnType(i) == java.sql.Types.REAL) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "REAL");
									} else if (rsmd.getColumnType(i) == java.sql.Types.BOOLEAN) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "BOOLEAN");
									} else if (rsmd.getColumnType(i) == java.sql.Types.BLOB) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "BLOB");
									} else if (rsmd.getColumnType(i) == java.sql.Types.DOUBLE) {
										// Only the exact lowercase type name "money" is marked
										// MONEY; such values are read as strings below.
										if ("money".equals(rsmd.getColumnTypeName(i))) {
											lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "MONEY");
										} else {
											lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "DOUBLE");
										}
									} else if (rsmd.getColumnType(i) == java.sql.Types.FLOAT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "FLOAT");
									} else if (rsmd.getColumnType(i) == java.sql.Types.INTEGER) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "INTEGER");
									} else if (rsmd.getColumnType(i) == java.sql.Types.NVARCHAR) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "NVARCHAR");
									} else if (rsmd.getColumnType(i) == java.sql.Types.VARCHAR) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "VARCHAR");
									} else if (rsmd.getColumnType(i) == java.sql.Types.CHAR) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "CHAR");
									} else if (rsmd.getColumnType(i) == java.sql.Types.NCHAR) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "NCHAR");
									} else if (rsmd.getColumnType(i) == java.sql.Types.LONGNVARCHAR) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "LONGNVARCHAR");
									} else if (rsmd.getColumnType(i) == java.sql.Types.LONGVARCHAR) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "LONGVARCHAR");
									} else if (rsmd.getColumnType(i) == java.sql.Types.TINYINT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "TINYINT");
									} else if (rsmd.getColumnType(i) == java.sql.Types.SMALLINT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "SMALLINT");
									} else if (rsmd.getColumnType(i) == java.sql.Types.DATE) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "DATE");
									} else if (rsmd.getColumnType(i) == java.sql.Types.TIME) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "TIME");
									} else if (rsmd.getColumnType(i) == java.sql.Types.TIMESTAMP) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "TIMESTAMP");
									} else if (rsmd.getColumnType(i) == java.sql.Types.BINARY) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "BINARY");
									} else if (rsmd.getColumnType(i) == java.sql.Types.VARBINARY) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "VARBINARY");
									} else if (rsmd.getColumnType(i) == java.sql.Types.LONGVARBINARY) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "LONGVARBINARY");
									} else if (rsmd.getColumnType(i) == java.sql.Types.BIT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "BIT");
									} else if (rsmd.getColumnType(i) == java.sql.Types.CLOB) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "CLOB");
									} else if (rsmd.getColumnType(i) == java.sql.Types.NUMERIC) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "NUMERIC");
									} else if (rsmd.getColumnType(i) == java.sql.Types.DECIMAL) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "DECIMAL");
									} else if (rsmd.getColumnType(i) == java.sql.Types.DATALINK) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "DATALINK");
									} else if (rsmd.getColumnType(i) == java.sql.Types.REF) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "REF");
									} else if (rsmd.getColumnType(i) == java.sql.Types.STRUCT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "STRUCT");
									} else if (rsmd.getColumnType(i) == java.sql.Types.DISTINCT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "DISTINCT");
									} else if (rsmd.getColumnType(i) == java.sql.Types.JAVA_OBJECT) {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "JAVA_OBJECT");
									} else {
										lstColumns.put("C".concat(String.valueOf(i)) + "_" + rsmd.getColumnLabel(i).replace(".", "_"), "OTHER");
									}
								}

								// IS NECESSARY TO HAVE THE HEADERS ORDERED
								lstHeader.put("JETL_SQLRESULT_HEADER_ROW_0", lstColumns);
								// Each result list starts with this header entry. The
								// LinkedHashMap keeps columns in select-list order, which the rows
								// follow.
								lstRecords.add(lstHeader);

								while (rsConexao.next()) {
									if (this.blnSQLEditorRunning) {
										LinkedHashMap<String, Object> lstRecordTmp = new LinkedHashMap<String, Object>();
										lstRecordTmp.put("&nbsp;", countRecords + 1);

										for (int i = 1; i < columnCount + 1; i++) {
											String column_name = rsmd.getColumnLabel(i);

											if (rsmd.getColumnType(i) == java.sql.Types.ARRAY) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getArray(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.BIGINT) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getLong(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.REAL) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getFloat(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.BOOLEAN) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getBoolean(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.BLOB) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getBlob(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.DOUBLE) {
												// This lookup depends on the header loop having
												// stored the same key for this column.
												if (lstColumns.get("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_")).equals("MONEY")) {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
												} else {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getDouble(i));
												}

											} else if (rsmd.getColumnType(i) == java.sql.Types.FLOAT) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getDouble(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.INTEGER) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getInt(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.NVARCHAR) {
												// Netezza N-type columns are read with getString;
												// other connection types use getNString.
												if (mapConnectionTmp.get("tipo-conexao").equals("NETEZZA")) {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
												} else {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getNString(i));
												}
											} else if (rsmd.getColumnType(i) == java.sql.Types.VARCHAR) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.CHAR) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.NCHAR) {
												if (mapConnectionTmp.get("tipo-conexao").equals("NETEZZA")) {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
												} else {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getNString(i));
												}
											} else if (rsmd.getColumnType(i) == java.sql.Types.LONGNVARCHAR) {
												if (mapConnectionTmp.get("tipo-conexao").equals("NETEZZA")) {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
												} else {
													lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getNString(i));
												}
											} else if (rsmd.getColumnType(i) == java.sql.Types.LONGVARCHAR) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.TINYINT) {
												// TINYINT is read as a string, not a number.
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.SMALLINT) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getShort(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.DATE) {
												//DATE
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getDate(i) == null ? "" : this.sdfDateJSON.format(rsConexao.getDate(i)));
											} else if (rsmd.getColumnType(i) == java.sql.Types.TIME) {
												//TIME
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getTime(i) == null ? "" : this.sdfTimeJSON.format(rsConexao.getTime(i)));
											} else if (rsmd.getColumnType(i) == java.sql.Types.TIMESTAMP) {
												// TIMESTAMP
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getTimestamp(i) == null ? "" : this.sdfTimestampJSON.format(rsConexao.getTimestamp(i)));
											} else if (rsmd.getColumnType(i) == java.sql.Types.BINARY) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.VARBINARY) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.LONGVARBINARY) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.BIT) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.CLOB) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.NUMERIC) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getBigDecimal(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.DECIMAL) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getBigDecimal(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.DATALINK) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.REF) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.STRUCT) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getObject(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.DISTINCT) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getObject(i));
											} else if (rsmd.getColumnType(i) == java.sql.Types.JAVA_OBJECT) {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getObject(i));
											} else {
												lstRecordTmp.put("C".concat(String.valueOf(i)) + "_" + column_name.replace(".", "_"), rsConexao.getString(i));
											}
										}

										countRecords++;
										lstRecords.add(lstRecordTmp);

										// STOP AT THE ROW LIMIT
										if (maxTotalRecords > 0 && countRecords >= maxTotalRecords) {
											break;
										}
									} else {
										break;
									}
								}
							}
							lstResultSets.add(lstRecords);
						} else {
							strMessageTmp += (!strMessageTmp.equals("") ? "<br/>" : "") + "Command was executed successfully. " + ((countRecordsAffected <= 0) ? "" : countRecordsAffected + " record(s) was updated.");
						}

						// getMoreResults also closes the current ResultSet, including one left
						// partly read by the row limit.
						hasResults = this.stmtSQLEditor.getMoreResults();
						intCountUpdate = this.stmtSQLEditor.getUpdateCount();

						if (intCountUpdate > 0) {
							countRecordsAffected += intCountUpdate;
						}

					}
				}

				connectionResult.setLstResultSets(lstResultSets);
				// CHECKING AND RETRIEVING THE WARNINGS
				if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE")) {
					// For Oracle, only the collected output lines are reported; statement warnings
					// are not read.
					ArrayList<String> arrOutput = dbmsOutput.getMessage();

					for (String sqlMessages : arrOutput) {
						strMessageTmp += "\nOutput: " + sqlMessages;
					}

					dbmsOutput.close();
				} else {
					// JDBC clears statement warnings on each execution, so only those from the
					// last statement in the script remain.
					SQLWarning sqlMessages = this.stmtSQLEditor.getWarnings();

					while (sqlMessages != null) {
						strMessageTmp += "\nOutput: " + sqlMessages.getMessage();
						sqlMessages = sqlMessages.getNextWarning();
					}
				}

				// "\nOutput: " is 9 characters, so any message of 10 characters or fewer is sent
				// as empty; "\nOutput: x" is dropped, for example.
				if (strMessageTmp.length() > "\nOutput: ".length() + 1) {
					connectionResult.setMessage(strMessageTmp);
				} else {
					connectionResult.setMessage("");
				}

				// The JSON is built before the status update. If that update fails, the response
				// is replaced by the error, even though the user SQL has already run and
				// committed.
				strReturn = gson.toJson(connectionResult);

				try {
					try (java.sql.Connection connSQL = this.jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
						
						// START - UPDATE COMMAND STATUS
						strCommand = "UPDATE JETL_E_SQLEDITOR_DETAIL SET STATUS = ?,MESSAGE = ?, MODIFIED_DATE = ? WHERE PSEQ = ?";
						PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
						pstmt.setInt(1, 3); // COMANDO CONCLUIDO COM SUCESSO
						pstmt.setString(2, "OK");
						pstmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
						pstmt.setInt(4, pSeq);
												
						pstmt.execute();
						pstmt.close();
						pstmt = null;
						connSQL.commit();
						// FIM - UPDATE COMMAND STATUS
						
					}

				} catch (Exception ex) {
					logger.error("Error - " + ex.toString());
					connectionResult.setMessage("Error - " + ex.toString());
					strReturn = gson.toJson(connectionResult);
					this.blnSQLEditorRunning = false;
					return strReturn;
				}

			} catch (Exception ex) {
				// Any failure after logging ends here. The error text becomes the response and is
				// stored on the log row with status 4.
				logger.error("Error - " + ex.toString());
				connectionResult.setMessage("Error - " + ex.toString());
				strReturn = gson.toJson(connectionResult);

				try {
                    
                    try (java.sql.Connection connSQL = this.jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
                        
                        // START - UPDATE COMMAND STATUS
                        strCommand = "UPDATE JETL_E_SQLEDITOR_DETAIL SET STATUS = ?,MESSAGE = ?, MODIFIED_DATE = ? WHERE PSEQ = ?";
                        PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
                        pstmt.setInt(1, 4); // COMANDO CONCLUIDO COM ERRO
                        pstmt.setString(2, connectionResult.getMessage());
                        pstmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
                        pstmt.setInt(4, pSeq);
                        pstmt.execute();
                        pstmt.close();
                        pstmt = null;
                        connSQL.commit();
                        // FIM - UPDATE COMMAND STATUS
                        
                    }

				} catch (Exception ex2) {
					logger.error("Error - " + ex2.toString());
					connectionResult.setMessage("Error - " + ex2.toString());
					strReturn = gson.toJson(connectionResult);
					this.blnSQLEditorRunning = false;
					return strReturn;
				}

				// CHECKING FOR CONNECTION LOST
				if (connectionResult.getMessage().indexOf("Failed to connect to server.") > -1) {
					this.connSQLEditor = null;
					this.stmtSQLEditor = null;
				}

			}

			this.blnSQLEditorRunning = false;
			return strReturn;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

}
