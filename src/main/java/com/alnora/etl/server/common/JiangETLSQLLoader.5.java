/*
 * Builds the INSERT statement that loads spreadsheet rows into a destination table and prepares it
 * on the destination connection. All settings come from fields that must be filled before
 * generateExcelInsert runs: the connection maps, table name, column list, index order and date
 * formats. The method may create the table first, then fills strSQLColumnsName from the
 * destination catalog. It writes the VALUES list, counting its '?' markers in totalColumns, and
 * leaves the result in pstmtDestiny.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.common.BigQueryUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class JiangETLSQLLoader {
	
	HashMap<String, String> mapConnection;
	HashMap<String, String> mapDestinyConnection;
	Connection      connSQLDestiny;
	PreparedStatement pstmtDestiny;
	
	Logger		logger;
	
	String strDestinyTable;
	String strFgCreateTable;
	
	String strSQL;
	String strSQLColumnsName;
	
	
	SimpleDateFormat	sdfCurrentDate;
	SimpleDateFormat	sdfCurrentDateTime;
	
	/**
	 * Read together with blnExistTable before calling createTable; this method never sets it.
	 */
	boolean blnCreatedTable = false;
	
	String[]	arrDestinyColumns = null;
	String 		strJSONCredentialPath = "";
	LinkedList <String> lstFileLineColumnsOld;
	boolean blnNeedEnableIdentityInsert = false;
	String[]	arrIndexOrder;
	boolean blnExistTable;
	long longCurrentTime;
	/**
	 * A field, so a column found on an earlier call stays here if the current lookup returns no
	 * row.
	 */
	String strDestinyTableIdentityColumn;
	/**
	 * Only while this holds -1 does the VALUES loop record the column index of the first non-null
	 * cell.
	 */
	int startColumn;
	String strIndexOrderTmp;
	/**
	 * Incremented once per '?' marker and never reset in this method.
	 */
	int totalColumns;
	
	// Builds the INSERT statement for a spreadsheet row and prepares it on the destination connection.
	public void generateExcelInsert(File fileArrItem, Row rowExcel) throws Exception
	{
		logger.info("Fields detected in the file: "+String.join(",", lstFileLineColumnsOld.toArray(new String[] {})));
		
		// The table is created from the file's own field names only when no column list was given,
		// the flag is "S", the table is absent and none was created yet.
		if (this.strSQLColumnsName.equals("") && strFgCreateTable.equals("S")  && !blnExistTable && !this.blnCreatedTable)
		{
			this.createTable(lstFileLineColumnsOld.toArray(new String[] {}));
			
		}
		
		
		// Any value other than the two handled here skips both branches and uses strSQLColumnsName
		// as already set.
		if (mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER"))
		{
			String strDestinyTableCheckIdentity = strDestinyTable;
			// Strip the schema prefix, the catalog queries below match on the bare table name
			if (strDestinyTableCheckIdentity.indexOf(".") > -1)
			{
				strDestinyTableCheckIdentity = strDestinyTableCheckIdentity.substring(strDestinyTableCheckIdentity.indexOf(".") + 1);
			}
			String strSQLCheckIdentity = "select a.name TABLE_NAME, b.name COLUMN_NAME from sys.objects a inner join sys.columns b on a.object_id = b.object_id where a.name = ? and b.is_identity = 1";
			PreparedStatement stmt2 = connSQLDestiny.prepareStatement(strSQLCheckIdentity);
			stmt2.setString(1, strDestinyTableCheckIdentity);
			ResultSet rsSQLCheckIdentity = stmt2.executeQuery();
			// Only the first row is read; SQL Server allows at most one identity column per table.
			if (rsSQLCheckIdentity.next())
			{
				strDestinyTableIdentityColumn = rsSQLCheckIdentity.getString("COLUMN_NAME");
			}
			
			rsSQLCheckIdentity.close();
			rsSQLCheckIdentity = null;
			stmt2.close();
			stmt2 = null;
			
			if (strDestinyTableIdentityColumn != null && !strDestinyTableIdentityColumn.equals(""))
			{
				
				String strSQLColumns = "SELECT TABLE_NAME, COLUMN_DEFAULT, COLUMN_NAME,DATA_TYPE,CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? ";
				
				stmt2 = connSQLDestiny.prepareStatement(strSQLColumns);
				stmt2.setString(1, strDestinyTableCheckIdentity);
				ArrayList <String> lstColumnsTmp = new ArrayList <String> ();
				ResultSet rsSQLColumns = stmt2.executeQuery();
				while (rsSQLColumns.next())
				{
					lstColumnsTmp.add(rsSQLColumns.getString("COLUMN_NAME"));
				}
				rsSQLColumns.close();
				rsSQLColumns = null;
				stmt2.close();
				stmt2 = null;
				
				for (String strColumnNameTmp : lstColumnsTmp)
				{
					// Names are bracketed, so Id becomes [Id], matching how the identity column is
					// compared below.
					if (!strColumnNameTmp.startsWith("["))
					{
						strColumnNameTmp = "[" + strColumnNameTmp + "]";	
					}
					
					// Leave out the identity column when the file does not provide a value for it
					if (lstFileLineColumnsOld.size() < lstColumnsTmp.size() && (strColumnNameTmp.equals(strDestinyTableIdentityColumn) || strColumnNameTmp.equals("[" + strDestinyTableIdentityColumn + "]")))
					{
						continue;
					}
					if (this.strSQLColumnsName.equals(""))
					{
						this.strSQLColumnsName = (strColumnNameTmp);	
					}else
					{
						this.strSQLColumnsName += ("," + strColumnNameTmp);
					}
				}
				
				// Example: a 5-column table with an identity column and a 5-field file keeps the
				// identity column and turns on IDENTITY_INSERT; a 4-field file skips it instead.
				if (lstFileLineColumnsOld.size() >= lstColumnsTmp.size())
				{
					blnNeedEnableIdentityInsert = true;
				}
			}
		}else if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY"))
		{
			// Parameters are '#'-separated; only KEY_PATH is used, the others are recognised and
			// ignored.
			for (String strParameterItem : mapDestinyConnection.get("string-conexao").split("#"))
			{
				if (strParameterItem.startsWith("SERVICE_ACCOUNT_ID="))
				{
					
				}else if (strParameterItem.startsWith("KEY_PATH="))
				{
					// Takes the text after the first '=', then collapses each doubled backslash to
					// one, so C:\\keys\\a.json becomes C:\keys\a.json.
					strJSONCredentialPath = strParameterItem.split("=")[1].replace("\\\\", "\\");
				}else if (strParameterItem.startsWith("PROJECT="))
				{
					
				}else if (strParameterItem.startsWith("ADD_PROJECTS="))
				{
					
				}else if (strParameterItem.startsWith("ADD_PROJECTS="))
				{
					
				}else if (strParameterItem.startsWith("OAUTH_TYPE="))
				{
					
				}else if (strParameterItem.startsWith("HOST="))
				{
					
				}else if (strParameterItem.startsWith("PORT="))
				{
					
				}
			}
			
			if (this.strSQLColumnsName == null || this.strSQLColumnsName.equals(""))
			{
				BigQueryUtils bqu = new BigQueryUtils(mapConnection, JiangETLMultiServer.strUserName, launcherJETL.getHomeDir(), strJSONCredentialPath);
				// The keys of the returned map give the column names in map order, joined with ",
				// ".
				LinkedHashMap <String, String> lstColumns = bqu.getColumnsTable(strDestinyTable, this.connSQLDestiny);
				
				this.strSQLColumnsName = "";
				for (String strKeyColumnName : lstColumns.keySet())
				{
					this.strSQLColumnsName += (!this.strSQLColumnsName.equals("")? ", ":"")+strKeyColumnName;
				}
			}
			// Splits and trims the list, so "a, b" gives {"a","b"}.
			this.arrDestinyColumns = Arrays.stream(this.strSQLColumnsName.split(",")).map(String::trim).toArray(String[]::new);
		}
		
		
		this.strSQL = "INSERT INTO " + this.strDestinyTable;
		if (!this.strSQLColumnsName.equals(""))
		{
			this.strSQL += " ( " + this.strSQLColumnsName + " ) ";
		}
		
		// A non-empty index order drives the VALUES list. Example: {"0","<<FILENAME>>","2"} for
		// x.xlsx gives ?,'x.xlsx',? and adds 2 to totalColumns.
		if (!strIndexOrderTmp.equals(""))
		{
			// Placeholders like <<FILENAME>> are written as literals, every other column becomes a parameter
			String strSQLColumnsValues = "";
			for (int intColumns = 0; intColumns < this.arrIndexOrder.length; intColumns++) {
				if (intColumns > 0)
					strSQLColumnsValues += ",";
				if (arrIndexOrder[intColumns].equals("<<FILENAME>>"))
				{
					// Single quotes are doubled so a name like O'Neil.xlsx stays a valid literal:
					// 'O''Neil.xlsx'.
					strSQLColumnsValues += "'"+fileArrItem.getName().replace("'", "''")+"'";
				}else if (arrIndexOrder[intColumns].equals("<<CURRENT_DATE>>"))
				{
					// Uses the longCurrentTime field rather than the clock.
					strSQLColumnsValues += "'"+this.sdfCurrentDate.format(longCurrentTime)+"'";
				}else if (arrIndexOrder[intColumns].equals("<<CURRENT_DATETIME>>"))
				{
					strSQLColumnsValues += "'"+this.sdfCurrentDateTime.format(longCurrentTime)+"'";
				}else if (arrIndexOrder[intColumns].equals("<<FILE_MODIFIED_DATE>>"))
				{
					strSQLColumnsValues += "'"+this.sdfCurrentDateTime.format(fileArrItem.lastModified())+"'";
				}else
				{
					strSQLColumnsValues += "?";
					totalColumns++;	
				}
			}
			
			
			this.strSQL += " VALUES (";
			this.strSQL += strSQLColumnsValues +" ";
			
			
		}else
		{
			this.strSQL += " VALUES (";
			// One '?' per non-null cell of the given row, so a row with three cells gives VALUES
			// (?,?,?.
			for (Cell cell : rowExcel)
			{
				if (cell != null)
				{
					if (totalColumns > 0)
					{
						this.strSQL += (",");		
					}
					
					this.strSQL += ("?");		
					totalColumns++;
					if (startColumn == -1)
					{
						startColumn = cell.getColumnIndex();
					}
				}
			}
		}
		// Closes the VALUES list opened by either branch.
		this.strSQL += (")");	
		

		// Enabled before the statement is prepared. The setting lasts for the session on this
		// connection, and SQL Server allows it on only one table per session.
		if (blnNeedEnableIdentityInsert)
		{
			Statement stmtEnableIdentityInsert = connSQLDestiny.createStatement();
			stmtEnableIdentityInsert.executeUpdate("SET IDENTITY_INSERT " + this.strDestinyTable + " ON");
			
			stmtEnableIdentityInsert.close();
			stmtEnableIdentityInsert = null;
		}
		// Prepared but not executed or bound here; callers use pstmtDestiny.
		this.pstmtDestiny = connSQLDestiny.prepareStatement(this.strSQL);
		
	}
}
