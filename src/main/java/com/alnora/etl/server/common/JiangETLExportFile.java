/*
 * Runs a configured SQL query against a destination connection and writes the rows to files:
 * delimited text, JSON lines, an XLSX sheet or Parquet. Special export types write one file per
 * filter value or one file per SQL script in a directory, or hand the query to BigQueryUtils. A
 * caller constructs the object and calls execute. execute loads or takes the settings, opens
 * connSQLTmp, fills placeholders, and calls startExport once per tag row or once overall.
 * startExport shares many fields with execute; it may split output by size, then compress,
 * GPG-encrypt and record each file through writeLogDetail.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.io.BufferedWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.parquet.hadoop.ParquetWriter;
import com.alnora.etl.common.launcherJETL;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.common.BigQueryUtils;
import com.alnora.etl.common.EncryptUtils;
import com.alnora.etl.common.GPGUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.update.CheckUpdate;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.TimeZone;
import org.apache.avro.generic.GenericData;
import org.apache.commons.io.FilenameUtils;
import org.apache.hadoop.fs.Path;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.bson.Document;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.apache.parquet.avro.AvroParquetWriter;
import org.apache.parquet.hadoop.metadata.CompressionCodecName;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Holds every setting and every live JDBC and file handle of one export run as mutable fields, so
 * one instance serves one run. execute must come first: it creates jUtils, connSQLTmp and
 * mapConnectionTmp, which startExport uses. execute sets logger to null on exit.
 */
public class JiangETLExportFile {

	String strFilePath;
	/**
	 * Template of the output path while the per-filter branch rewrites strFullFilePath. Each
	 * filter value replaces <<FILTRO_EXPORT>> in the original text, not in the path built for the
	 * previous filter.
	 */
	String strFullFilePathBackup;
	/**
	 * When loaded from the catalogue this is DIRECTORY + "/" + FILENAME. Parameter, home-dir, tag
	 * and node substitutions then rewrite it before any file is opened.
	 */
	String strFullFilePath;
	/**
	 * Output directory. The SQL-directory branch appends a separator and writes each result here;
	 * the BigQuery branch passes it to exportSQL.
	 */
	String strDirectory;
	/**
	 * For DIRETORIO_SQL exports: a directory plus a file-name pattern with at most one '*', for
	 * example /sql/in/rep_*.sql. The text after the last separator is the pattern.
	 */
	String strSQLDirectory;
	/**
	 * After a SQL file exports successfully it is moved here. When this is empty the file is
	 * deleted instead.
	 */
	String strBackupSQLDirectory;
	/**
	 * A SQL file whose final query fails is moved here, but only when this directory exists; the
	 * exception is rethrown either way.
	 */
	String strErrorSQLDirectory;
	String strFileName;
	/**
	 * Character set name for the output writer, Cp1252 by default. The pseudo name UTF-8-BOM is
	 * opened as UTF-8 and gets U+FEFF as its first character.
	 */
	String strEncoding="Cp1252";
	String strDSQuery;
	/**
	 * Catalogue key of the export. The value "-1" marks settings passed to the second constructor.
	 * It makes execute skip the catalogue lookup and selects the qualifier-doubling branches of
	 * the JSON and text writers.
	 */
	String strExportId;
	String strFieldDelimiter;
	/**
	 * When non-empty, wraps text-file fields. In the qualifying branch any occurrence of it inside
	 * a value is doubled, so "a"b" becomes "a""b".
	 */
	String strFieldQualifier;
	/**
	 * Wraps only text-like fields (VARCHAR, NVARCHAR, OTHER and default types), inside the field
	 * qualifier when both are set.
	 */
	String strTextQualifier;
	/**
	 * "S" writes a header row of column labels. A null catalogue value also becomes "S".
	 */
	String strHeader;
	/**
	 * One of the tokens {LF}, {CR}{LF} or {CR}. Any other text is not written; rows then end with
	 * System.lineSeparator().
	 */
	String strRowDelimiter;
	/**
	 * Split threshold in whole megabytes, compared after integer division by 1024*1024. 0 or less
	 * writes a single file.
	 */
	int intSplitFileSize;
	/**
	 * Used two ways. For SHA-256 it is a comma-separated list of 1-based column positions such as
	 * "1,3". For GPG it is the file name the encrypted output gets, in the same directory as the
	 * file being encrypted.
	 */
	String strEncryptColumns="";
	/**
	 * "SHA-256" passes the listed columns through encryptUtils.encrypt. "GPG" encrypts each
	 * finished file with strEncryptPublicKeyFile and deletes the unencrypted one.
	 */
	String strEncryptType="";
	/**
	 * Path of the GPG public key. On a node whose launcher map has jetl-homedir-core, execute
	 * rewrites that prefix to the local home.
	 */
	String strEncryptPublicKeyFile="";
	String strCommand;
	String strJobName;
	/**
	 * ZIP, ZIP_PASSWORD, GZIP or 7Z select an archive step after writing; any other value leaves
	 * files as written.
	 */
	String strCompression;
	/**
	 * Password for ZIP_PASSWORD. The catalogue value is decrypted through launcherJETL before use.
	 */
	String strCompressionPassword;
	String strParameter;
	/**
	 * Archive path. Defaults to the output file name plus "." and the lowercased compression name.
	 * With several split files, a zero-padded counter is inserted before the extension.
	 */
	String strFileNameCompression;
	/**
	 * Template of the archive path kept while the per-filter branch replaces <<FILTRO_EXPORT>> in
	 * strFileNameCompression.
	 */
	String strFileNameCompressionBackup;
	/**
	 * "S" leaves header names unwrapped even when qualifiers are set; rows are still wrapped.
	 */
	String strSkipHeaderFieldQualifier="";
	/**
	 * Worksheet name for XLSX output. When empty, the file name without ".xlsx" is used. The
	 * BigQuery branch uses this as the bucket path prefix instead.
	 */
	String strSheetName="";
	/**
	 * Sheet written by the previous startExport call. A different sheet name forces a fresh header
	 * even in append mode.
	 */
	String strSheetNamePrevious="";
	/**
	 * Avro record schema as JSON text, built from column labels during the header pass. Every
	 * field is a nullable string.
	 */
	String schemaParquet="";
	int intExportTypeId;

	/**
	 * Destination connection id passed to jUtils. execute rejects 0.
	 */
	int intConnectionId;
	/**
	 * Export type name, such as SINGLE FILE, SINGLE FILE CSV, BIGQUERY BUCKET CSV or
	 * DIRETORIO_SQL. Any other non-empty name selects the per-filter branch.
	 */
	String strExportType;
	/**
	 * Value of the FILTRO_EXPORT column for the filter row being exported.
	 */
	String strExportFilter;
	/**
	 * Query reading DS_QUERY and CONNECTION_ID of the export type. It is built from the integer
	 * id, so only digits enter the text.
	 */
	String strSQL1;
	/**
	 * Filter query of the export type. Each of its rows names one FILTRO_EXPORT value and so one
	 * output file.
	 */
	String strSQL2;
	/**
	 * strSQL with <<FILTRO_EXPORT>> replaced, then cut down to its last statement after the
	 * earlier ones run as setup.
	 */
	String strSQL3;
	String strSQL4;
	/**
	 * Properties of the destination connection. Its "tipo-conexao" value picks statement types,
	 * date handling and whether to commit. Its "string-conexao" value carries the BigQuery
	 * attributes.
	 */
	HashMap<String, String> mapConnectionTmp;
	/**
	 * Connection settings handed to every jUtils.getConnection call, for both the catalogue and
	 * the destination.
	 */
	HashMap<String, String> mapConnection;
	/**
	 * Destination connection where the export query and setup statements run. It stays open across
	 * every startExport call of a run and is closed at the end of execute.
	 */
	Connection connSQLTmp;
	ResultSet rs;
	/**
	 * Result set being exported in the main path. The SQL-directory branch declares a local of the
	 * same name instead.
	 */
	ResultSet rs2;
	/**
	 * Catalogue query in execute, then each setup statement of a script. stopETLExport cancels it
	 * if still referenced.
	 */
	PreparedStatement pstmt = null;
	/**
	 * Prepared export query on most connection types; stopETLExport cancels it to interrupt a
	 * running query.
	 */
	PreparedStatement pstmt2;
	PreparedStatement pstmt3;
	PreparedStatement pstmt5;
	/**
	 * Plain statement used instead of pstmt2 for MONGODB and the Hive and Impala types; also
	 * carries the job-name SET statements.
	 */
	Statement stmt;
	/**
	 * Reset before each SQL file, compression and encryption step, so each logged duration covers
	 * the latest step only.
	 */
	long startTime;
	long endTime;
	long elapsed;
	Writer out;
	ParquetWriter<Object> parquetWriter;
	
	/**
	 * Output files of the current startExport call in creation order, each mapped to the rows
	 * written to it. The counts feed writeLogDetail and getLstFiles.
	 */
	LinkedHashMap<String, Integer> lstFileOutput = new LinkedHashMap<String,Integer>();
	
	Schema avroSchema;
	/**
	 * Column labels with '.' replaced by '_'; index 0 is column 1. Filled during the header pass.
	 * The JSON, Parquet and writer code match JETL__PARM names against it.
	 */
	ArrayList<String> lstColumns = null;
	XSSFWorkbook workbook;
	XSSFSheet sheet;

	/**
	 * Chosen by startExport from the output extension and never cleared, so a later call on the
	 * same instance keeps them.
	 */
	boolean blnExcelFile=false;
	boolean blnParquetFile=false;
	boolean blnJSONFile=false;
	
	/**
	 * Job parameters 1 to 8. Each non-empty one replaces <<PARMn>> placeholders. Each also
	 * supplies the value of result columns whose label starts with JETL__PARMn.
	 */
	String  strParm1="";
	String  strParm2="";
	String  strParm3="";
	String  strParm4="";
	String  strParm5="";
	String  strParm6="";
	String  strParm7="";
	String  strParm8="";
	Logger logger = null;
	String strLine="";
	/**
	 * Query to run. Built from strDSQuery by placeholder, tag and parameter substitution, then cut
	 * to its final statement where scripts are split.
	 */
	String strSQL="";
	/**
	 * Set from the metadata on a non-append pass; in append mode the earlier call's count is
	 * reused.
	 */
	int intColumnCount;
	/**
	 * Written as PSEQ into every log detail row, tying each produced file to the job run.
	 */
	int pSeq=0;
	/**
	 * Total rows written across all files and all startExport calls of this instance.
	 */
	int intDestinyCount=0;
	/**
	 * Recorded as CREATED_BY and MODIFIED_BY in the log detail rows.
	 */
	String strUserName="";
	
	ResultSetMetaData rsMetaData;
	/**
	 * Product name and version of the destination database, read to choose how LONGVARBINARY
	 * values become text.
	 */
	DatabaseMetaData dbMetaData;
	
	/**
	 * Writer for text and JSON output with a 20 MiB buffer. stopETLExport closes it if set.
	 */
	BufferedWriter bw = null;
	JiangUtils jUtils = null;
	
	/**
	 * Set when a single-column result holds a BLOB. The BLOB bytes become the output file, and
	 * later row, record and workbook writes are skipped.
	 */
	boolean blnSingleBinary=false;

	int blockSize = 1024;
	int pageSize = 65535;
	/**
	 * Rows requested per driver round trip for the export query.
	 */
	int  FETCH_SIZE = 20000;

	private static final int TAMANHO_BUFFER = 20971520;
	
	public final char CR = (char) 0x0D;
	public final char LF = (char) 0x0A;
	
	DecimalFormat decimalFormat = new DecimalFormat("0.00");
	
	/**
	 * 256 * 1024 * 1024 = 268,435,456 bytes per Parquet row group; the page size below is 32 *
	 * 1024 = 32,768 bytes.
	 */
	int intParquetRowGroupSize=1024*1024*256;
	int intParquetPageSize=1024*32;
	
	SimpleDateFormat dateMongoDBWithTimezone=new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
	/**
	 * Output form for MongoDB date strings in JSON exports. startExport sets its zone to GMT
	 * before any row is written.
	 */
	SimpleDateFormat dateMongoDBWithTimezoneToFile=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");

	/**
	 * Column positions from strEncryptColumns, compared against String.valueOf of the 1-based
	 * column index.
	 */
	List<String> lstEncryptColumns = new ArrayList<String>();

	/**
	 * Takes only identity, connection and parameters. execute later reads the remaining settings
	 * from JETL_T_EXPORT using strExportId.
	 */
	public JiangETLExportFile(String strExportId,HashMap<String, String> mapConnection,int intConnectionId,String strJobName,
			String strParm1,String strParm2,String strParm3,String strParm4,String strParm5,String strParm6,String strParm7,String strParm8,
			int pSeq,String strUserName,Logger logger) {

		this.strExportId=strExportId;
		this.mapConnection=mapConnection;
		this.intConnectionId=intConnectionId;
		this.strJobName=strJobName;
		
		this.strParm1=strParm1;
		this.strParm2=strParm2;
		this.strParm3=strParm3;
		this.strParm4=strParm4;
		this.strParm5=strParm5;
		this.strParm6=strParm6;
		this.strParm7=strParm7;
		this.strParm8=strParm8;

		this.pSeq=pSeq;
		this.strUserName=strUserName;
		this.logger=logger;
		
	}
	
	/**
	 * Takes every setting directly and sets strExportId to "-1". execute then skips the catalogue
	 * lookup, and the JSON and text writers double qualifier characters found in values.
	 */
	public JiangETLExportFile(HashMap<String, String> mapConnection,int intConnectionId,String strJobName,int pSeq,String strUserName,
			Logger logger, String strDirectory, String strEncryptColumns,
			String strExportType, String strDSQuery, String strFullFilePath,String strHeader,
			String strFieldDelimiter, String strFieldQualifier, String strTextQualifier,String strRowDelimiter,int intSplitFileSize,
			String strEncoding, int intExportTypeId, String strCompression, String strFileNameCompression, String strEncryptType) {
		
		this.strExportId="-1";
		this.mapConnection=mapConnection;
		this.intConnectionId=intConnectionId;
		this.strJobName=strJobName;
		
		this.strParm1="";
		this.strParm2="";
		this.strParm3="";
		this.strParm4="";
		this.strParm5="";
		this.strParm6="";
		this.strParm7="";
		this.strParm8="";

		this.pSeq=pSeq;
		this.strUserName=strUserName;
		this.logger=logger;
		
		this.strEncryptColumns=strEncryptColumns;
		this.strExportType=strExportType;
		this.strFullFilePath=strFullFilePath;
		this.strHeader=strHeader;
		this.strDirectory=strDirectory;
		this.strFieldDelimiter=strFieldDelimiter;
		this.strFieldQualifier=strFieldQualifier;
		this.strTextQualifier=strTextQualifier;
		this.strRowDelimiter=strRowDelimiter;
		this.intSplitFileSize=intSplitFileSize;
		this.strEncoding=strEncoding;
		this.strSQLDirectory="";
		this.strBackupSQLDirectory="";
		this.strErrorSQLDirectory="";
		this.strDSQuery=strDSQuery;
		this.strParameter="";
		this.intExportTypeId=intExportTypeId;
		this.strCompression=strCompression;
		// No password or key file can be passed this way, so ZIP_PASSWORD and GPG run with empty
		// values on this path.
		this.strCompressionPassword="";
		this.strFileNameCompression=strFileNameCompression;
		this.strEncryptPublicKeyFile="";
		this.strSkipHeaderFieldQualifier="N";
		this.strEncryptType=strEncryptType;
		
		this.strSheetName="";

	}



/**
 * Entry point of a run. It loads settings, opens the destination connection, fills placeholders,
 * and calls startExport once or once per tag row. It then commits where the connection type
 * allows, closes the connection and clears handles. Any exception propagates to the caller.
 */
public void execute() throws Exception {
	
	String strTag = "";
	String strTagName = "";
	String strTagAttribute = "";

	logger.debug("[" + strJobName + "] Starting Connection...");

	startTime = System.currentTimeMillis();

	// Built from the server's static settings. getConnection, getConnectionMap and getTagValueList
	// below all go through this instance.
	jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, 
							JiangETLMultiServer.strUserName,
							true,
							JiangETLMultiServer.strHomeDir);

	// A null id or "-1" means the settings came from the second constructor, so no catalogue read
	// is needed.
	if (strExportId != null && !strExportId.equals("-1")) {
		// Connection id 0 is the one holding the JETL_ tables read here. try-with-resources closes
		// it even when the export is disabled.
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) {

			logger.debug("[" + strJobName + "] Connection Successful.");

			connSQL.setAutoCommit(false);
			
			// the id is passed as a bound parameter of the query
			pstmt = connSQL.prepareStatement("SELECT A.EXPORT_ID, A.EXPORT_NAME, A.DS_QUERY, A.FIELD_DELIMITER, A.DIRECTORY, A.FILENAME, A.COMPRESSION, A.PARAMETER, "
					+ "A.EXPORT_TYPE_ID, A.SQL_DIRECTORY, A.BACKUP_SQL_DIRECTORY, A.ERROR_SQL_DIRECTORY, A.EXPORT_TYPE_ID, A.FILENAME_COMPRESSION, A.FIELD_QUALIFIER, A.TEXT_QUALIFIER, "
					+ "A.FG_HEADER, A.ROW_DELIMITER, A.SPLIT_FILE_SIZE_MB, A.ENCRYPT_COLUMNS, A.SKIP_HEADER_FIELD_QUALIFIER, A.SHEET_NAME, A.COMPRESSION_PASSWORD, "
					+ "E.KEY_FILE PUBLIC_KEY_FILE, B.SHDESC EXPORT_TYPE, C.SHDESC ENCODING, D.SHDESC ENCRYPT_TYPE "
					+ "FROM JETL_T_EXPORT A LEFT OUTER JOIN JETL_R_EXPORT_TYPE B ON A.EXPORT_TYPE_ID = B.EXPORT_TYPE_ID LEFT OUTER JOIN JETL_R_ENCODING C ON A.ENCODING_ID = C.ENCODING_ID "
					+ "LEFT OUTER JOIN JETL_R_ENCRYPT_TYPE D ON A.ENCRYPT_TYPE_ID = D.ENCRYPT_TYPE_ID LEFT OUTER JOIN JETL_R_ENCRYPT_KEY_FILE E ON A.ENCRYPT_KEY_FILE_ID = E.ENCRYPT_KEY_FILE_ID "
					+ "WHERE A.EXPORT_ID = ? AND A.FG_ATV = 'S'");
			pstmt.setString(1, strExportId);

			rs = pstmt.executeQuery();

			// Only an active row (FG_ATV = 'S') is returned. Nulls become defaults below: no
			// qualifiers, header "S", row delimiter {LF}, encoding Cp1252.
			if (rs.next()) {
				strFullFilePath = rs.getString("DIRECTORY") + "/" + rs.getString("FILENAME");
				strDirectory =rs.getString("DIRECTORY");
				strFieldDelimiter = rs.getString("FIELD_DELIMITER");
				strFieldQualifier = rs.getString("FIELD_QUALIFIER") == null ? "" : rs.getString("FIELD_QUALIFIER");
				strTextQualifier = rs.getString("TEXT_QUALIFIER") == null ? "" : rs.getString("TEXT_QUALIFIER");
				strHeader = rs.getString("FG_HEADER") == null ? "S" : rs.getString("FG_HEADER");
				strRowDelimiter = rs.getString("ROW_DELIMITER") == null ? "{LF}" : rs.getString("ROW_DELIMITER");
				// JDBC getInt returns 0 for SQL NULL, so a missing split size means one file.
				intSplitFileSize = rs.getInt("SPLIT_FILE_SIZE_MB");
				strEncoding = rs.getString("ENCODING") == null ? "Cp1252" : rs.getString("ENCODING");
				strSQLDirectory = rs.getString("SQL_DIRECTORY") == null ? "" : rs.getString("SQL_DIRECTORY");
				strBackupSQLDirectory = rs.getString("BACKUP_SQL_DIRECTORY") == null ? "" : rs.getString("BACKUP_SQL_DIRECTORY");
				strExportType = rs.getString("EXPORT_TYPE") == null ? "" : rs.getString("EXPORT_TYPE");
				strErrorSQLDirectory = rs.getString("ERROR_SQL_DIRECTORY") == null ? "" : rs.getString("ERROR_SQL_DIRECTORY");
				strDSQuery = rs.getString("DS_QUERY") == null ? "" : rs.getString("DS_QUERY");
				strParameter = rs.getString("PARAMETER") == null ? "" : rs.getString("PARAMETER");
				intExportTypeId = rs.getInt("EXPORT_TYPE_ID");
				
				strCompression = rs.getString("COMPRESSION") == null ? "" : rs.getString("COMPRESSION");
				strCompressionPassword = rs.getString("COMPRESSION_PASSWORD") == null ? "" : 
					launcherJETL.getEncryptDecrypt().decrypt(rs.getString("COMPRESSION_PASSWORD"));
				// Example: DIRECTORY "/data", FILENAME "out.csv", empty FILENAME_COMPRESSION and
				// COMPRESSION "GZIP" give "/data/out.csv.gzip".
				strFileNameCompression = rs.getString("DIRECTORY") + "/" +
										(rs.getString("FILENAME_COMPRESSION") != null && !rs.getString("FILENAME_COMPRESSION").equals("") ? rs.getString("FILENAME_COMPRESSION") : rs.getString("FILENAME") + "." + strCompression.toLowerCase());
				strEncryptColumns = rs.getString("ENCRYPT_COLUMNS") == null ? "" : rs.getString("ENCRYPT_COLUMNS");
				strEncryptPublicKeyFile = rs.getString("PUBLIC_KEY_FILE") == null ? "" : rs.getString("PUBLIC_KEY_FILE");
				strSkipHeaderFieldQualifier = rs.getString("SKIP_HEADER_FIELD_QUALIFIER") == null ? "N" : rs.getString("SKIP_HEADER_FIELD_QUALIFIER");
				strEncryptType = rs.getString("ENCRYPT_TYPE") == null ? "" : rs.getString("ENCRYPT_TYPE");
				strSheetName = rs.getString("SHEET_NAME") == null ? "" : rs.getString("SHEET_NAME");
				
				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;
			} else {
				// No active row stops the run before any connection to the destination is made.
				throw new Exception("Export command is disabled !");
			}
		}
	} // if comando nao vazio

	// On a node whose launcher map names a core home directory, the key file path is moved to this
	// node's home. For example, core "/opt/jetl" and node home "/srv/jetl" turn
	// "/opt/jetl/keys/a.asc" into "/srv/jetl/keys/a.asc".
	if (!launcherJETL.getMapConnection().containsKey("jetl-homedir-core") ||
		launcherJETL.getMapConnection().get("jetl-homedir-core").equals("")) {

	} else {

		strEncryptPublicKeyFile = strEncryptPublicKeyFile.replace(launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
	}

	// A connection id of 0 is treated as missing; the run stops with an exception.
	if (intConnectionId == 0) {
		logger.error("Error - Empty connection !");
		throw new Exception("Error - Empty connection !");
	} else {
		logger.debug("[" + strJobName + "] Starting Destiny Connection ...");

		// The map is read before the connection is opened. Its "tipo-conexao" decides later
		// whether to commit and which statement type to use.
		mapConnectionTmp = jUtils.getConnectionMap(intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
				
		connSQLTmp = jUtils.getConnection(intConnectionId, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);

		logger.debug("[" + strJobName + "] Destiny Connection Successful.");
	}

	// Work on a copy; strDSQuery keeps the template with its placeholders.
	strSQL = strDSQuery;
	
	// Collects the non-empty parameters under PARM1..PARM8 for getTagValueList, so a tag query can
	// depend on them.
	HashMap<String, String> mapParameters = new HashMap<String, String>();

	// Each non-empty parameter is pasted as raw text into the query, paths, sheet name and
	// delimiters. For example strParm1 "X" turns WHERE c = '<<PARM1>>' into WHERE c = 'X'. An
	// empty parameter leaves its placeholder in place. All eleven strings must be non-null here,
	// since String.replace on null throws NullPointerException.
	if (strParm1 != null && !strParm1.equals("")) {
		strSQL = strSQL.replace("<<PARM1>>", strParm1);
		strFullFilePath = strFullFilePath.replace("<<PARM1>>", strParm1);
		strFileNameCompression = strFileNameCompression.replace("<<PARM1>>", strParm1);
		strSQLDirectory = strSQLDirectory.replace("<<PARM1>>", strParm1);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM1>>", strParm1);
		strDirectory = strDirectory.replace("<<PARM1>>", strParm1);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM1>>", strParm1);
		strEncryptColumns = strEncryptColumns.replace("<<PARM1>>", strParm1);
		strSheetName = strSheetName.replace("<<PARM1>>", strParm1);
		strRowDelimiter = strRowDelimiter.replace("<<PARM1>>", strParm1);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM1>>", strParm1);

		mapParameters.put("PARM1", strParm1);
	}

	if (strParm2 != null && !strParm2.equals("")) {
		strSQL = strSQL.replace("<<PARM2>>", strParm2);
		strFullFilePath = strFullFilePath.replace("<<PARM2>>", strParm2);
		strFileNameCompression = strFileNameCompression.replace("<<PARM2>>", strParm2);
		strSQLDirectory = strSQLDirectory.replace("<<PARM2>>", strParm2);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM2>>", strParm2);
		strDirectory = strDirectory.replace("<<PARM2>>", strParm2);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM2>>", strParm2);
		strEncryptColumns = strEncryptColumns.replace("<<PARM2>>", strParm2);
		strSheetName = strSheetName.replace("<<PARM2>>", strParm2);
		strRowDelimiter = strRowDelimiter.replace("<<PARM2>>", strParm2);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM2>>", strParm2);

		mapParameters.put("PARM2", strParm2);
	}

	if (strParm3 != null && !strParm3.equals("")) {
		strSQL = strSQL.replace("<<PARM3>>", strParm3);
		strFullFilePath = strFullFilePath.replace("<<PARM3>>", strParm3);
		strFileNameCompression = strFileNameCompression.replace("<<PARM3>>", strParm3);
		strSQLDirectory = strSQLDirectory.replace("<<PARM3>>", strParm3);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM3>>", strParm3);
		strDirectory = strDirectory.replace("<<PARM3>>", strParm3);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM3>>", strParm3);
		strEncryptColumns = strEncryptColumns.replace("<<PARM3>>", strParm3);
		strSheetName = strSheetName.replace("<<PARM3>>", strParm3);
		strRowDelimiter = strRowDelimiter.replace("<<PARM3>>", strParm3);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM3>>", strParm3);

		mapParameters.put("PARM3", strParm3);
	}

	if (strParm4 != null && !strParm4.equals("")) {
		strSQL = strSQL.replace("<<PARM4>>", strParm4);
		strFullFilePath = strFullFilePath.replace("<<PARM4>>", strParm4);
		strFileNameCompression = strFileNameCompression.replace("<<PARM4>>", strParm4);
		strSQLDirectory = strSQLDirectory.replace("<<PARM4>>", strParm4);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM4>>", strParm4);
		strDirectory = strDirectory.replace("<<PARM4>>", strParm4);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM4>>", strParm4);
		strEncryptColumns = strEncryptColumns.replace("<<PARM4>>", strParm4);
		strSheetName = strSheetName.replace("<<PARM4>>", strParm4);
		strRowDelimiter = strRowDelimiter.replace("<<PARM4>>", strParm4);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM4>>", strParm4);

		mapParameters.put("PARM4", strParm4);
	}

	if (strParm5 != null && !strParm5.equals("")) {
		strSQL = strSQL.replace("<<PARM5>>", strParm5);
		strFullFilePath = strFullFilePath.replace("<<PARM5>>", strParm5);
		strFileNameCompression = strFileNameCompression.replace("<<PARM5>>", strParm5);
		strSQLDirectory = strSQLDirectory.replace("<<PARM5>>", strParm5);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM5>>", strParm5);
		strDirectory = strDirectory.replace("<<PARM5>>", strParm5);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM5>>", strParm5);
		strEncryptColumns = strEncryptColumns.replace("<<PARM5>>", strParm5);
		strSheetName = strSheetName.replace("<<PARM5>>", strParm5);
		strRowDelimiter = strRowDelimiter.replace("<<PARM5>>", strParm5);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM5>>", strParm5);

		mapParameters.put("PARM5", strParm5);
	}

	if (strParm6 != null && !strParm6.equals("")) {
		strSQL = strSQL.replace("<<PARM6>>", strParm6);
		strFullFilePath = strFullFilePath.replace("<<PARM6>>", strParm6);
		strFileNameCompression = strFileNameCompression.replace("<<PARM6>>", strParm6);
		strSQLDirectory = strSQLDirectory.replace("<<PARM6>>", strParm6);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM6>>", strParm6);
		strDirectory = strDirectory.replace("<<PARM6>>", strParm6);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM6>>", strParm6);
		strEncryptColumns = strEncryptColumns.replace("<<PARM6>>", strParm6);
		strSheetName = strSheetName.replace("<<PARM6>>", strParm6);
		strRowDelimiter = strRowDelimiter.replace("<<PARM6>>", strParm6);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM6>>", strParm6);

		mapParameters.put("PARM6", strParm6);
	}
	
	if (strParm7 != null && !strParm7.equals("")) {
		strSQL = strSQL.replace("<<PARM7>>", strParm7);
		strFullFilePath = strFullFilePath.replace("<<PARM7>>", strParm7);
		strFileNameCompression = strFileNameCompression.replace("<<PARM7>>", strParm7);
		strSQLDirectory = strSQLDirectory.replace("<<PARM7>>", strParm7);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM7>>", strParm7);
		strDirectory = strDirectory.replace("<<PARM7>>", strParm7);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM7>>", strParm7);
		strEncryptColumns = strEncryptColumns.replace("<<PARM7>>", strParm7);
		strSheetName = strSheetName.replace("<<PARM7>>", strParm7);
		strRowDelimiter = strRowDelimiter.replace("<<PARM7>>", strParm7);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM7>>", strParm7);

		mapParameters.put("PARM7", strParm7);
	}

	if (strParm8 != null && !strParm8.equals("")) {
		strSQL = strSQL.replace("<<PARM8>>", strParm8);
		strFullFilePath = strFullFilePath.replace("<<PARM8>>", strParm8);
		strFileNameCompression = strFileNameCompression.replace("<<PARM8>>", strParm8);
		strSQLDirectory = strSQLDirectory.replace("<<PARM8>>", strParm8);
		strBackupSQLDirectory = strBackupSQLDirectory.replace("<<PARM8>>", strParm8);
		strDirectory = strDirectory.replace("<<PARM8>>", strParm8);
		strErrorSQLDirectory = strErrorSQLDirectory.replace("<<PARM8>>", strParm8);
		strEncryptColumns = strEncryptColumns.replace("<<PARM8>>", strParm8);
		strSheetName = strSheetName.replace("<<PARM8>>", strParm8);
		strRowDelimiter = strRowDelimiter.replace("<<PARM8>>", strParm8);
		strFieldDelimiter = strFieldDelimiter.replace("<<PARM8>>", strParm8);

		mapParameters.put("PARM8", strParm8);
	}

	// <<JETL_HOME>> is always replaced with the server home directory, whether or not any
	// parameter was given.
	strSQL = strSQL.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strFullFilePath = strFullFilePath.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strFileNameCompression = strFileNameCompression.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strSQLDirectory = strSQLDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strBackupSQLDirectory = strBackupSQLDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strDirectory = strDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strErrorSQLDirectory = strErrorSQLDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strEncryptColumns = strEncryptColumns.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strSheetName = strSheetName.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strRowDelimiter = strRowDelimiter.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	strFieldDelimiter = strFieldDelimiter.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
	
	// Snapshots after parameter substitution. Each tag row restores these, so it sees its own
	// placeholders and not text already filled by the previous row.
	String strSQLOrig = strSQL;
	String strFullFilePathOrig = strFullFilePath;
	String strFileNameCompressionOrig = strFileNameCompression;
	String strSQLDirectoryOrig = strSQLDirectory;
	String strBackupSQLDirectoryOrig = strBackupSQLDirectory;
	String strDirectoryOrig = strDirectory;
	String strErrorSQLDirectoryOrig = strErrorSQLDirectory;
	String strEncryptColumnsOrig = strEncryptColumns;
	String strSheetNameOrig = strSheetName;
	String strRowDelimiterOrig = strRowDelimiter;
	String strFieldDelimiterOrig = strFieldDelimiter;
		
	// Tag expansion applies only to the SINGLE FILE types. The other types go straight to
	// startExport.
	if (strExportType.equals("SINGLE FILE") ||
		strExportType.equals("SINGLE FILE CSV") ||
		strExportType.equals("SINGLE FILE EXCEL") ||
		strExportType.equals("SINGLE FILE PARQUET") ||
		strExportType.equals("SINGLE FILE JSON")
	) {

		// Any of the eleven strings containing a tag placeholder triggers expansion, not only the
		// query.
		if (strSQL.indexOf("<<JETL:TAG:") > -1 ||
			strFullFilePath.indexOf("<<JETL:TAG:") > -1 ||
			strFileNameCompression.indexOf("<<JETL:TAG:") > -1 ||
			strSQLDirectory.indexOf("<<JETL:TAG:") > -1 ||
			strBackupSQLDirectory.indexOf("<<JETL:TAG:") > -1 ||
			strDirectory.indexOf("<<JETL:TAG:") > -1 ||
			strErrorSQLDirectory.indexOf("<<JETL:TAG:") > -1 ||
			strEncryptColumns.indexOf("<<JETL:TAG:") > -1 ||
			strSheetName.indexOf("<<JETL:TAG:") > -1 ||
			strRowDelimiter.indexOf("<<JETL:TAG:") > -1 ||
			strFieldDelimiter.indexOf("<<JETL:TAG:") > -1) {

			// The first field that holds a tag, in this fixed order, decides which tag's rows
			// drive the loop. The 11 skipped characters are the length of "<<JETL:TAG:".
			if (strSQL.indexOf("<<JETL:TAG:") > -1) {
				strTag = strSQL.substring(strSQL.indexOf("<<JETL:TAG:") + 11, strSQL.indexOf(">>", strSQL.indexOf("<<JETL:TAG:") + 11));
			} else if (strFullFilePath.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strFullFilePath.substring(strFullFilePath.indexOf("<<JETL:TAG:") + 11, strFullFilePath.indexOf(">>", strFullFilePath.indexOf("<<JETL:TAG:") + 11));
			} else if (strFileNameCompression.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strFileNameCompression.substring(strFileNameCompression.indexOf("<<JETL:TAG:") + 11, strFileNameCompression.indexOf(">>", strFileNameCompression.indexOf("<<JETL:TAG:") + 11));
			} else if (strSQLDirectory.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strSQLDirectory.substring(strSQLDirectory.indexOf("<<JETL:TAG:") + 11, strSQLDirectory.indexOf(">>", strSQLDirectory.indexOf("<<JETL:TAG:") + 11));
			} else if (strBackupSQLDirectory.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strBackupSQLDirectory.substring(strBackupSQLDirectory.indexOf("<<JETL:TAG:") + 11, strBackupSQLDirectory.indexOf(">>", strBackupSQLDirectory.indexOf("<<JETL:TAG:") + 11));
			} else if (strDirectory.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strDirectory.substring(strDirectory.indexOf("<<JETL:TAG:") + 11, strDirectory.indexOf(">>", strDirectory.indexOf("<<JETL:TAG:") + 11));
			} else if (strErrorSQLDirectory.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strErrorSQLDirectory.substring(strErrorSQLDirectory.indexOf("<<JETL:TAG:") + 11, strErrorSQLDirectory.indexOf(">>", strErrorSQLDirectory.indexOf("<<JETL:TAG:") + 11));
			} else if (strEncryptColumns.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strEncryptColumns.substring(strEncryptColumns.indexOf("<<JETL:TAG:") + 11, strEncryptColumns.indexOf(">>", strEncryptColumns.indexOf("<<JETL:TAG:") + 11));
			} else if (strSheetName.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strSheetName.substring(strSheetName.indexOf("<<JETL:TAG:") + 11, strSheetName.indexOf(">>", strSheetName.indexOf("<<JETL:TAG:") + 11));
			} else if (strRowDelimiter.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strRowDelimiter.substring(strRowDelimiter.indexOf("<<JETL:TAG:") + 11, strRowDelimiter.indexOf(">>", strRowDelimiter.indexOf("<<JETL:TAG:") + 11));
			} else if (strFieldDelimiter.indexOf("<<JETL:TAG:") > -1) {	
				strTag = strFieldDelimiter.substring(strFieldDelimiter.indexOf("<<JETL:TAG:") + 11, strFieldDelimiter.indexOf(">>", strFieldDelimiter.indexOf("<<JETL:TAG:") + 11));
			}
			
			// Example: "<<JETL:TAG:BRANCH:CODE>>" yields strTag "BRANCH:CODE", tag name "BRANCH"
			// and attribute "CODE". Without a colon, the name doubles as the attribute.
			if (strTag.indexOf(":") > -1) {
				strTagName = strTag.substring(0, strTag.indexOf(":"));
				strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
			} else {
				strTagName = strTag;
				strTagAttribute = strTag;
			}

			// Each entry maps attribute names to values for one run. Sentinel keys report a
			// missing tag or a tag without rows.
			ArrayList<HashMap<String, String>> arrTagValue = jUtils.getTagValueList(strTagName, mapParameters, mapConnection, logger);

			for (int i = 0; i < arrTagValue.size(); i++) {
				
				if (arrTagValue.get(i).containsKey("<<TAG_NAO_ENCONTRADA>>")) {
					// A tag that cannot be found aborts the whole run; files already written for
					// earlier rows stay.
					throw new Exception("A Tag " + arrTagValue.get(i).get("<<TAG_NAO_ENCONTRADA>>") + " nao foi encontrada !!!");
				} else if (arrTagValue.get(i).containsKey("<<TAG_NAO_POSSUI_REGISTROS>>")) {
					logger.info("The Job will not run because the TAG doesn't return records.");
					// Stops at the sentinel row, so neither that row nor any later one is
					// exported.
					break;
				}

				// restore SQL to pick up other tag
				strSQL = strSQLOrig;
				strFullFilePath = strFullFilePathOrig;
				strFileNameCompression = strFileNameCompressionOrig;
				strSQLDirectory = strSQLDirectoryOrig;
				strBackupSQLDirectory = strBackupSQLDirectoryOrig;
				strDirectory = strDirectoryOrig;
				strErrorSQLDirectory = strErrorSQLDirectoryOrig;
				strEncryptColumns = strEncryptColumnsOrig;
				strSheetName = strSheetNameOrig;
				strRowDelimiter = strRowDelimiterOrig;
				strFieldDelimiter = strFieldDelimiterOrig;

				// Resolves every tag placeholder left in the eleven strings, one distinct tag per
				// pass. Each tag reads its attribute from the current row i, and a missing
				// attribute becomes "". A pass replaces every occurrence of the placeholder it
				// found, so the loop ends once none remain.
				while(strSQL.indexOf("<<JETL:TAG:") > -1 ||
					  strFullFilePath.indexOf("<<JETL:TAG:") > -1 ||
					  strFileNameCompression.indexOf("<<JETL:TAG:") > -1 ||
					  strSQLDirectory.indexOf("<<JETL:TAG:") > -1 ||
					  strBackupSQLDirectory.indexOf("<<JETL:TAG:") > -1 ||
					  strDirectory.indexOf("<<JETL:TAG:") > -1 ||
					  strErrorSQLDirectory.indexOf("<<JETL:TAG:") > -1 ||
					  strEncryptColumns.indexOf("<<JETL:TAG:") > -1 ||
					  strSheetName.indexOf("<<JETL:TAG:") > -1 ||
					  strRowDelimiter.indexOf("<<JETL:TAG:") > -1 ||
					  strFieldDelimiter.indexOf("<<JETL:TAG:") > -1) {

					if (strSQL.indexOf("<<JETL:TAG:") > -1) {
						strTag = strSQL.substring(strSQL.indexOf("<<JETL:TAG:") + 11, strSQL.indexOf(">>", strSQL.indexOf("<<JETL:TAG:") + 11));
					} else if (strFullFilePath.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strFullFilePath.substring(strFullFilePath.indexOf("<<JETL:TAG:") + 11, strFullFilePath.indexOf(">>", strFullFilePath.indexOf("<<JETL:TAG:") + 11));
					} else if (strFileNameCompression.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strFileNameCompression.substring(strFileNameCompression.indexOf("<<JETL:TAG:") + 11, strFileNameCompression.indexOf(">>", strFileNameCompression.indexOf("<<JETL:TAG:") + 11));
					} else if (strSQLDirectory.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strSQLDirectory.substring(strSQLDirectory.indexOf("<<JETL:TAG:") + 11, strSQLDirectory.indexOf(">>", strSQLDirectory.indexOf("<<JETL:TAG:") + 11));
					} else if (strBackupSQLDirectory.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strBackupSQLDirectory.substring(strBackupSQLDirectory.indexOf("<<JETL:TAG:") + 11, strBackupSQLDirectory.indexOf(">>", strBackupSQLDirectory.indexOf("<<JETL:TAG:") + 11));
					} else if (strDirectory.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strDirectory.substring(strDirectory.indexOf("<<JETL:TAG:") + 11, strDirectory.indexOf(">>", strDirectory.indexOf("<<JETL:TAG:") + 11));
					} else if (strErrorSQLDirectory.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strErrorSQLDirectory.substring(strErrorSQLDirectory.indexOf("<<JETL:TAG:") + 11, strErrorSQLDirectory.indexOf(">>", strErrorSQLDirectory.indexOf("<<JETL:TAG:") + 11));
					} else if (strEncryptColumns.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strEncryptColumns.substring(strEncryptColumns.indexOf("<<JETL:TAG:") + 11, strEncryptColumns.indexOf(">>", strEncryptColumns.indexOf("<<JETL:TAG:") + 11));
					} else if (strSheetName.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strSheetName.substring(strSheetName.indexOf("<<JETL:TAG:") + 11, strSheetName.indexOf(">>", strSheetName.indexOf("<<JETL:TAG:") + 11));
					} else if (strRowDelimiter.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strRowDelimiter.substring(strRowDelimiter.indexOf("<<JETL:TAG:") + 11, strRowDelimiter.indexOf(">>", strRowDelimiter.indexOf("<<JETL:TAG:") + 11));
					} else if (strFieldDelimiter.indexOf("<<JETL:TAG:") > -1) {	
						strTag = strFieldDelimiter.substring(strFieldDelimiter.indexOf("<<JETL:TAG:") + 11, strFieldDelimiter.indexOf(">>", strFieldDelimiter.indexOf("<<JETL:TAG:") + 11));
					}
					
					if (strTag.indexOf(":") > -1) {
						strTagName = strTag.substring(0, strTag.indexOf(":"));
						strTagAttribute = strTag.substring(strTag.indexOf(":") + 1, strTag.length());
					} else {
						strTagName = strTag;
						strTagAttribute = strTag;
					}

					strSQL = strSQL.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strFullFilePath = strFullFilePath.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strFileNameCompression = strFileNameCompression.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strSQLDirectory = strSQLDirectory.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strBackupSQLDirectory = strBackupSQLDirectory.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strDirectory = strDirectory.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strErrorSQLDirectory = strErrorSQLDirectory.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strEncryptColumns = strEncryptColumns.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strSheetName = strSheetName.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strRowDelimiter = strRowDelimiter.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
					strFieldDelimiter = strFieldDelimiter.replace("<<JETL:TAG:" + strTag + ">>", arrTagValue.get(i).get(strTagAttribute) == null ? "" : arrTagValue.get(i).get(strTagAttribute));
				}

				// A tag in the file path gives each tag value a file of its own.
				if (strFullFilePathOrig.indexOf("<<JETL:TAG:") >= 0) {
					// blnLastFile is true on every row here, so each row's file gets its own
					// compression, encryption and log entry.
					startExport(false, true);
				} else {
				    // Se a chamada no do for da TAG e a primeira chamada, nao adiciona no arquivo.
					if (i > 0 && strFullFilePathOrig.indexOf("<<JETL:TAG:") == -1) {
						// With three tag rows and a fixed path, the calls are (false,false),
						// (true,false) and (true,true). The first row creates the file, later rows
						// append, and only the last one compresses and logs the final result.
						startExport(true, (i + 1 ==  arrTagValue.size() ? true : false));
					} else {
						startExport(false, (i + 1 ==  arrTagValue.size() ? true : false));
					}
				}
			}
		} else {
			// The type supports tags but none are present: one plain export.
			startExport(false, true);
		}
		
	} else {
		startExport(false, true);
	}
	
	// Hive and BigQuery connections are not committed; every other type commits work done by setup
	// statements in the scripts.
	if (!mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE") &&
		!mapConnectionTmp.get("tipo-conexao").equals("BIG QUERY")) {
		connSQLTmp.commit();
	}
	connSQLTmp.close();
	logger.debug("[JiangETLExportFile][" + strJobName + "][execute] Closed Connection.");
	
	rs = null;
	pstmt = null;
	connSQLTmp = null;
	// Clearing the logger leaves the instance without one, so it is not meant to run again.
	logger = null;
}
	
	// Writes one column value of the current row into the text line
	interface MapExportColumns
	{
		/**
		 * Implementations append one formatted field, plus the delimiter unless it is the last
		 * column, to strLine and return it. The caller assigns the result back to strLine, so this
		 * default's null would replace the line.
		 */
		default String writeField(int intFieldCount, String strLine, String strFileOutputTmp)
		{
			return null;
		}
	}
	
	/**
	 * Exports the current strSQL into files according to strExportType and the connection type.
	 * blnAppendToFile appends to an existing file and skips the header. blnLastFile allows the
	 * compression, encryption and logging that follow the last call of a tag loop. Each branch
	 * returns early; the default path writes text, JSON, Excel or Parquet.
	 */
	public void startExport(boolean blnAppendToFile, boolean blnLastFile) throws Exception	
    {
        try
        {
        	EncryptUtils encryptUtils = new EncryptUtils();
        	PreparedStatement stmt3;
        	Statement stmt4;
        	
        	// "1,3" becomes ["1","3"]. Spaces are kept, so " 3" would not match column 3.
        	if ((strEncryptColumns != null) && (!strEncryptColumns.equals("")))
        	{
                lstEncryptColumns = Arrays.asList(strEncryptColumns.split(","));
        	}
        	
        	// strParameter lists tag placeholders separated by ':', such as "<<A>>:<<B>>". Each is
        	// resolved from JETL_T_TAG and pasted into strSQL, strFullFilePath and
        	// strFileNameCompression.
        	if ((strParameter != null) && (!strParameter.equals("")))
        	{
	        	String strSQLParameter = strParameter; 
	        	
	            logger.debug("[JiangETLExportFile][" + strJobName + "][execute] PARAMETER - " + strSQLParameter);
	            String[] arrParameter = strSQLParameter.split("\\:");
	            
	            String strTagNameParameter = "";
	            
	            String strParameterValue = "";
	            
	            String sql3 = "";
	            
	            ResultSet rs3;
	            
	            for (int contador=0;contador<arrParameter.length;contador++)
	            {
		            logger.debug("[JiangETLExportFile][" + strJobName + "][execute] Get Parameter - " + arrParameter[contador] + ".");
		            
		            // Recuperar Parâmetro
					try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) 
					{
		        		// "<<A>>" becomes the tag name "A" used in the lookup; the original text
		        		// with brackets is what gets replaced.
		        		strTagNameParameter = arrParameter[contador].replace("<<", "");
		        		strTagNameParameter = strTagNameParameter.replace(">>", "");
		            		
		        		stmt3 = connSQL.prepareStatement("SELECT A.TAG_ID, A.TAG_NAME, A.VALUE, B.SHDESC TAG_TYPE FROM JETL_T_TAG A INNER JOIN JETL_R_TAG_TYPE B ON A.TAG_TYPE_ID = B.TAG_TYPE_ID WHERE A.TAG_NAME = ?");
		        		stmt3.setString(1, strTagNameParameter);
		            	rs3 = stmt3.executeQuery();
		            	if (rs3.next())
		            	{
		            		// An SQL tag runs its VALUE on the destination connection and takes
		            		// the first column of the first row. A TEXTO tag uses VALUE as it is.
		            		if (rs3.getString("TAG_TYPE").equals("SQL"))
		            		{
		            			sql3 = rs3.getString("VALUE");
		            			
		            	    	stmt4 = connSQLTmp.createStatement();
		            	        ResultSet rs4 = stmt4.executeQuery(sql3);
		            	        if (rs4.next())
		            	        {
		            	        	strParameterValue = rs4.getString(1);
		            	        }
		            	        
		            	        rs4.close();
		            	        stmt4.close();
		            		}
		            		else if (rs3.getString("TAG_TYPE").equals("TEXTO"))
		            		{
		            			strParameterValue = rs3.getString("VALUE");
		            		}
		            		
							logger.debug("[JiangETLExportFile][" + strJobName + "][execute] Parameter Value " + strParameterValue);
		            		
		            		// Replaces every occurrence of the raw item, such as "<<A>>",
		            		// including inside the output and archive paths.
		            		this.strSQL = this.strSQL.replace(arrParameter[contador], strParameterValue);
		            		strFullFilePath = strFullFilePath.replace(arrParameter[contador], strParameterValue);
		            		strFileNameCompression = strFileNameCompression.replace(arrParameter[contador], strParameterValue);
		            	}
		            	else
		            	{
			            	// An unknown tag leaves its placeholder in the query and paths.
			            	logger.info("[JiangETLExportFile][" + strJobName + "][execute] Parameter " + strTagNameParameter + " was not found.");
		            	}
		        		
		            	rs3.close();
		            	rs3 = null;
		        		
		        		stmt3.close();
		        		stmt3 = null;	            	
	    			}
	            }
        	}
        	
        	// Check if this is a JETL Nodes
        	if ((launcherJETL.getMapConnection().containsKey("jetl-homedir-core")) && (!launcherJETL.getMapConnection().get("jetl-homedir-core").equals("")))
        	{
            	// Same node adjustment as for the key file: the core home prefix in output paths
            	// is swapped for this node's home so files land locally.
            	strFullFilePath = strFullFilePath.replace(launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
            	logger.info("FilePath adjusted to JETL Node[FullFilePath]: " + strFullFilePath);
            	
            	strFileNameCompression = strFileNameCompression.replace(launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
            	logger.info("FilePath adjusted to JETL Node[FileNameCompression]: " + strFileNameCompression);
        	}
        	
        	// Verificar o tipo de exportação
        	if ((strExportType != null) && (!strExportType.equals("")) && (!strExportType.equals("SINGLE FILE")) && (!strExportType.equals("SINGLE FILE CSV")) && (!strExportType.equals("SINGLE FILE EXCEL")) && (!strExportType.equals("SINGLE FILE PARQUET")) && (!strExportType.equals("SINGLE FILE JSON")) && (!strExportType.equals("BIGQUERY BUCKET CSV")) && (!strExportType.equals("BIGQUERY BUCKET CSV GZIP")) && (!strExportType.equals("DIRETORIO_SQL")))
        	{
        		// Buscar query a ser utilizada
    			strSQL1 = "SELECT DS_QUERY, CONNECTION_ID FROM JETL_R_EXPORT_TYPE WHERE EXPORT_TYPE_ID = '" + intExportTypeId + "'";
	            // Per-filter branch: the export type's DS_QUERY lists filter values in a
	            // FILTRO_EXPORT column. Each value gets its own copy of strSQL and its own file,
	            // for example /out/s_<<FILTRO_EXPORT>>.txt becomes /out/s_01.txt and
	            // /out/s_02.txt.
	            logger.debug("[JiangETLExportFile][" + strJobName + "][execute] SQL - " + strSQL1);
	            int intConnectionIdExportType = 0;
	            
				try(Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)) 
				{
		    		pstmt3 = connSQL.prepareStatement(strSQL1);
		    		
		    		ResultSet rs3 = pstmt3.executeQuery();
		    		
		    		// With several rows for one id, the last row's query and connection id win.
		    		while (rs3.next())
		            {
		            	// Only PARM placeholders and <<JETL_HOME>> are filled in the filter query;
		            	// tags and parameter lists are not applied to it.
		            	strSQL2 = rs3.getString("DS_QUERY");
		            	
		            	if ((strParm1 != null) && (!strParm1.equals("")))
		            	{
		            		strSQL2 = strSQL2.replace("<<PARM1>>", strParm1);
		            	}
		            	
		            	if ((strParm2 != null) && (!strParm2.equals("")))
		            	{
		            		strSQL2 = strSQL2.replace("<<PARM2>>", strParm2);
		            	}
		            	
		            	if ((strParm3 != null) && (!strParm3.equals("")))
		            	{
		            		strSQL2 = strSQL2.replace("<<PARM3>>", strParm3);
		            	}
		            	
		            	if ((strParm4 != null) && (!strParm4.equals("")))
		            	{
		            		strSQL2 = strSQL2.replace("<<PARM4>>", strParm4);
		            	}
		            	
		            	if ((strParm5 != null) && (!strParm5.equals("")))
		            	{
		            		strSQL2 = strSQL2.replace("<<PARM5>>", strParm5);
		            	}
		            	
		            	if ((strParm6 != null) && (!strParm6.equals("")))
		            	{
		            		strSQL2 = strSQL2.replace("<<PARM6>>", strParm6);
		            	}
		            	
		            	if ((strParm7 != null) && (!strParm7.equals("")))
		            	{
		            		strSQL2 = strSQL2.replace("<<PARM7>>", strParm7);
		            	}
		            	
		            	if ((strParm8 != null) && (!strParm8.equals("")))
		            	{
		            		strSQL2 = strSQL2.replace("<<PARM8>>", strParm8);
		            	}
		            	
		            	// JETL Home Dir
		            	strSQL2 = strSQL2.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
		            	
		            	intConnectionIdExportType = rs3.getInt("CONNECTION_ID");
		            }
		    		
		    		rs3.close();
		    		pstmt3.close();
	    		}
	            
	            // Conectar no Banco de Dados do Cliente
	            Connection connSQLTmp2 = jUtils.getConnection(intConnectionIdExportType, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
	            
				// Validate Connection
				if (connSQLTmp2 == null)
				{
					// A null connection stops the branch before any file is opened.
					throw new Exception("[JiangETLExportFile][" + strJobName + "] Cant get connection !!! - Connection Id: " + intConnectionIdExportType);
				}
				else
				{
					logger.debug("[JiangETLTransmission][execute] Connection Successful.");
				}
	            	
				// Processar a SQL para diferentes filiais
				stmt4 = connSQLTmp2.createStatement();

	            logger.debug("[JiangETLExportFile][" + strJobName + "][execute] SQL - " + strSQL2);
                // Runs on its own connection (connSQLTmp2); the per-filter queries run on
                // connSQLTmp.
                ResultSet rs4 = stmt4.executeQuery(strSQL2);
		
                strFullFilePathBackup = strFullFilePath;
                strFileNameCompressionBackup = strFileNameCompression;
                
                while (rs4.next())
                {
	                strExportFilter = rs4.getString("FILTRO_EXPORT");
	                
	                // this.strSQL is copied, not changed, so every filter starts from the same
	                // template.
	                strSQL3 = this.strSQL;
	                strSQL3 = strSQL3.replace("<<FILTRO_EXPORT>>", strExportFilter);
	                
	                String[] arrSQL = null;
					// Splits the script into statements. GO + line end takes precedence over ; +
					// line end. \r\n is tested before \n because it contains \n. Example: "DELETE
					// FROM t;\nSELECT * FROM t;\n" gives ["DELETE FROM t", "SELECT * FROM t"],
					// since split drops trailing empty strings.
					if (strSQL3.indexOf("\r\n") > -1)
					{
						if (strSQL3.indexOf("GO\r\n") > -1)
						{
							arrSQL = strSQL3.split("GO\r\n");
						}
						else
						{
							arrSQL = strSQL3.split(";\r\n"); // Windows
						}
					}
					else if (strSQL3.indexOf("\n") > -1)
					{
						if (strSQL3.indexOf("GO\n") > -1)
						{
							arrSQL = strSQL3.split("GO\n");
						}
						else
						{
							arrSQL = strSQL3.split(";\n"); // Unix
						}
					}
					else if (strSQL3.indexOf("\r") > -1)
					{
						if (strSQL3.indexOf("GO\r") > -1)
						{
							arrSQL = strSQL3.split("GO\r");
						}
						else
						{
							arrSQL = strSQL3.split(";\r"); // Mac
						}
					}
					else
					{
						arrSQL = new String[] { strSQL3 };
					}
					
					// Execute SQL
					for (int countSQL=0;countSQL<arrSQL.length-1;countSQL++) 
					{
						// Every statement but the last runs as setup on the destination connection
						// before the extraction query.
						logger.info("[JiangETLExportFile][" + strJobName + "] - Executing SQL...\n" + arrSQL[countSQL]);
						
						pstmt = connSQLTmp.prepareStatement(arrSQL[countSQL]);
						pstmt.execute();
						pstmt.close();
						pstmt = null;
					}
					
					// The last piece is the extraction query; a script without a separator runs
					// whole.
					if (arrSQL.length > 1)
					{
						strSQL3 = arrSQL[arrSQL.length-1];
					}
					else
					{
						strSQL3 = arrSQL[0];
					}
					
	    			// Executar query para extrair os dados
		    		pstmt5 = connSQLTmp.prepareStatement(strSQL3, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		    		// A forward-only, read-only cursor lets the driver stream rows instead of
		    		// buffering them for scrolling.
		    		pstmt5.setFetchDirection(ResultSet.FETCH_FORWARD);
		    		logger.debug("[JiangETLExportFile][" + strJobName + "][execute] SQL - " + strSQL3);
		            
		    		ResultSet rs5 = pstmt5.executeQuery();
		    		
	            	// Built from the backups so each filter's <<FILTRO_EXPORT>> lands in a fresh
	            	// copy of the path.
	            	strFullFilePath = strFullFilePathBackup.replace("<<FILTRO_EXPORT>>", strExportFilter);
	            	strFileNameCompression = strFileNameCompressionBackup.replace("<<FILTRO_EXPORT>>", strExportFilter);
		    		
					logger.debug("[JiangETLExportFile][" + strJobName + "][execute] FILEPATH - " + strFullFilePath);
					
					// Open output file
					if (blnAppendToFile) 
					{
						out = new OutputStreamWriter(new FileOutputStream(new File(strFullFilePath), true), strEncoding);
					} 
					else
					{
						out = new OutputStreamWriter(new FileOutputStream(new File(strFullFilePath), false), strEncoding);
					}
					
					// A 20 MiB buffer cuts the number of writes to the file per exported row.
					bw = new BufferedWriter(out, 20*1024*1024);
	        		
		    		// Processar resultado
	        		if (!blnAppendToFile)
	        		{
		        		// The header here always lists labels, with '.' turned into '_', whatever
		        		// strHeader says. In append mode the metadata from the earlier call is
		        		// reused.
		        		rsMetaData = rs5.getMetaData();
		        		intColumnCount = rsMetaData.getColumnCount();
		
		        		strLine = "";
		                for (int intColumnCountTmp=1; intColumnCountTmp<=intColumnCount; intColumnCountTmp++)
		                {
		                    strLine += rsMetaData.getColumnLabel(intColumnCountTmp).replace(".", "_") + (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
		                }
		                
		                // This branch ends lines with the platform separator and ignores
		                // strRowDelimiter.
		                strLine += System.lineSeparator();
		        		
		        		bw.write(strLine);
	        		}
		        		
	                while (rs5.next())
	                {
	                    strLine = "";
	                    for (int intColumnCountTmp=1; intColumnCountTmp<=intColumnCount; intColumnCountTmp++)
	                    {
		                    if (strTextQualifier == null) strTextQualifier = "";
		                    switch (rsMetaData.getColumnType(intColumnCountTmp))
		                    {
		                    // Numeric and time types are written without the text qualifier; SQL
		                    // NULL becomes an empty field.
		                    case java.sql.Types.BIGINT:
		                    case java.sql.Types.NUMERIC:
		                    case java.sql.Types.DECIMAL:
		                    case java.sql.Types.DOUBLE:
		                    case java.sql.Types.TIME:
		                    case java.sql.Types.TIMESTAMP:
		                        strLine += (rs5.getObject(intColumnCountTmp) != null ?rs5.getString(intColumnCountTmp):"") + (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
		                        break;
		                    case java.sql.Types.DATE:
		                        // On ORACLE, a DATE whose time part is not 00:00:00 is written as
		                        // a full timestamp without the fraction (…12:30:45.0 becomes
		                        // …12:30:45); otherwise only the date part is written.
		                        if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))
		                        {
		                            if ((rs5.getTime(intColumnCountTmp) != null) && (!rs5.getTime(intColumnCountTmp).toString().equals("00:00:00")))
		                            {
		                                strLine +=  (rs5.getTimestamp(intColumnCountTmp) != null ? rs5.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", ""):"") + (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
		                            }
		                            else
		                            {
		                                strLine +=  (rs5.getDate(intColumnCountTmp) != null ? rs5.getDate(intColumnCountTmp).toString():"") + (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
		                            }
		                        }
		                        else
		                        {
		                            strLine +=  (rs5.getObject(intColumnCountTmp) != null ? rs5.getString(intColumnCountTmp):"") + (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
		                        }
		                        break;
		                    case java.sql.Types.OTHER:
	                            // OTHER values use toString of the driver object, wrapped in the
	                            // text qualifier when one is set.
	                            strLine += (!strTextQualifier.equals("")?strTextQualifier:"") + (rs5.getObject(intColumnCountTmp) != null ?rs5.getObject(intColumnCountTmp).toString():"") + (!strTextQualifier.equals("")?strTextQualifier:"") + (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
		                        break;
		                    default:
		                        try
		                        {
		                            strLine +=  (!strTextQualifier.equals("")?strTextQualifier:"") + (rs5.getObject(intColumnCountTmp) != null ?rs5.getString(intColumnCountTmp):"") + (!strTextQualifier.equals("")?strTextQualifier:"") + (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
		                        }
		                        catch(Exception ex)
		                        {
		                            // A value that fails to convert is logged by type code and
		                            // left out of the line, so that row loses one field.
		                            logger.error("Column Type: " + rsMetaData.getColumnType(intColumnCountTmp));
		                        }
		                        break;
		                    }
	                    }
	                    
                        strLine += System.lineSeparator();

	                    bw.write(strLine);
	                }
	                
	                endTime = System.currentTimeMillis();
	                elapsed = endTime - startTime;
	                logger.info("[JiangETLExportFile][" + strJobName + "][execute] - Export was executed in " + JiangUtilsV2.formatDuration(elapsed) + "."); 
	                
					// Close file
					bw.close();
	
					// Check if compression is required
					if ((strCompression != null) && (strCompression.equals("ZIP")))
					{
		    			// Each filter's file is archived right after it closes; the uncompressed
		    			// file is then deleted. This branch writes no log detail rows.
		    			JiangETLZipper zip = new JiangETLZipper();
		    			zip.criarZip(new File(strFileNameCompression), new File(strFullFilePath));
		    			
		    			// Remover arquivo previamente compactado
		    			File file2 = new File(strFullFilePath);
		    			file2.delete();
					}
					else if ((strCompression != null) && (strCompression.equals("ZIP_PASSWORD")))
					{
		    			JiangETLZipper zip = new JiangETLZipper();
		    			// The ZIP_PASSWORD archive uses the password decrypted in execute.
		    			zip.criaZipWithPassword(new File(strFileNameCompression), new File(strFullFilePath), strCompressionPassword);
		    			
		    			// Remover arquivo previamente compactado
		    			File file2 = new File(strFullFilePath);
		    			file2.delete();
					}
					else if ((strCompression != null) && (strCompression.equals("GZIP")))
					{
		    			JiangETLZipper zip = new JiangETLZipper();
		    			zip.criarGZIP(new File(strFileNameCompression), new File(strFullFilePath));
		    			
		    			// Remover arquivo previamente compactado
		    			File file2 = new File(strFullFilePath);
		    			file2.delete();
					}
					else if ((strCompression != null) && (strCompression.equals("7Z")))
					{
		    			JiangETLZipper zip = new JiangETLZipper();
		    			zip.criar7z(new File(strFileNameCompression), new File(strFullFilePath));
		    			
		    			// Remover arquivo previamente compactado
		    			File file2 = new File(strFullFilePath);
		    			file2.delete();
					}
	                rs5.close();
	                rs5 = null;
	                pstmt5.close();
	                pstmt5 = null;
                }
                
                rs4.close();
                stmt4.close();
        		connSQLTmp2.close();
        		connSQLTmp2 = null;
        		pstmt3.close();	
	            // Returns here so none of the single-query code below runs for per-filter exports.
	            return; // Exportação para uma única query parametrizada e executada para muitas filiais
        	}
        	else if((strExportType != null) && ((strExportType.equals("BIGQUERY BUCKET CSV")) || (strExportType.equals("BIGQUERY BUCKET CSV GZIP"))))
        	{
        		// Decode Bigquery Credentials
        		String[] arrBigQueryParameters = mapConnectionTmp.get("string-conexao").split("#");
        		// Collects only KEY_PATH from the '#'-separated connection attributes; the other
        		// recognised attributes are passed over.
        		String strJSONCredentialPath = "";
        		for (String strAttributeTmp : arrBigQueryParameters)
        		{
        			if (strAttributeTmp.startsWith("SERVICE_ACCOUNT_ID="))
        			{
        			}
        			else if ((strAttributeTmp.startsWith("KEY_PATH=")))
        			{
        				// Keeps the text between the first and second '='. Doubled backslashes
        				// collapse to one, so C:\\keys\\a.json becomes C:\keys\a.json.
        				strJSONCredentialPath = strAttributeTmp.split("=")[1].replace("\\\\", "\\");
        			}
        			else if ((strAttributeTmp.startsWith("PROJECT=")) || (strAttributeTmp.startsWith("ADD_PROJECTS=")) || (strAttributeTmp.startsWith("ADD_PROJECTS=")) || (strAttributeTmp.startsWith("OAUTH_TYPE=")) || (strAttributeTmp.startsWith("HOST=")) || (strAttributeTmp.startsWith("PORT=")))
        			{
        				
        			}
        		}
        		
        		// Connect in BigQuery
        		BigQueryUtils bqu = new BigQueryUtils(mapConnection, JiangETLMultiServer.strUserName, launcherJETL.getHomeDir(), logger, strJSONCredentialPath);
        		
        		// Check Bucket Name
        		String bucketName = strSheetName + (strSheetName.endsWith("/")?"":"/") + strJobName + "/" + strFullFilePath.substring(strFullFilePath.lastIndexOf("/")+1);

        		// Example bucket path: sheet "bkt/exports", job "Daily" and file "/data/out.csv"
        		// give "bkt/exports/Daily/out.csv".
        		boolean blnHeader = (strHeader != null) && (strHeader.equals("S"));
        		
        		// Export Data to GCS Bucket
        		ArrayList<String> lstFileOutput = bqu.exportSQL(strSQL, bucketName, strDirectory, blnHeader, strFieldDelimiter, ((strExportType.equals("BIGQUERY BUCKET CSV GZIP"))?true:false));
        		
        		// After export, do compression and encryption
				MessageDigest md5Digest;
				// The local lstFileOutput below shadows the field, so getLstFiles does not report
				// files from this branch.
				File fileZIPtmp;
        		
				// Numbers each returned file. The first keeps strFileNameCompression; later ones
				// insert "_n" before the last four characters, so "/out/r.zip" becomes
				// "/out/r_1.zip".
				int qtdFileOutput = 0;
        		for (String strFileOutputTmp : lstFileOutput)
        		{
    				File fileOutputTmp = new File(strFileOutputTmp);
    				
        			// Compression waits for the last call of a tag loop, so appended output is
        			// archived once.
        			if ((strCompression != null) && (strCompression.equals("ZIP")) && (blnLastFile))
        			{
    	    			JiangETLZipper zip = new JiangETLZipper();
    	    			fileZIPtmp = null;
    	    			
    	    			// Excel output is zipped without an encoding argument; text output passes
    	    			// strEncoding to criarZip.
    	    			if (blnExcelFile)
    	    			{
    	    				fileZIPtmp = new File((qtdFileOutput>0?(strFileNameCompression.substring(0, strFileNameCompression.length()-4) + "_" + qtdFileOutput + strFileNameCompression.substring(strFileNameCompression.length()-4)):strFileNameCompression));
    	    				zip.criarZip(fileZIPtmp, fileOutputTmp);
    	    				fileZIPtmp = new File((qtdFileOutput>0?(strFileNameCompression.substring(0, strFileNameCompression.length()-4) + "_" + qtdFileOutput + strFileNameCompression.substring(strFileNameCompression.length()-4)):strFileNameCompression));
    	    			}
    	    			else
    	    			{
    	    				fileZIPtmp = new File((qtdFileOutput>0?(strFileNameCompression.substring(0, strFileNameCompression.length()-4) + "_" + qtdFileOutput + strFileNameCompression.substring(strFileNameCompression.length()-4)):strFileNameCompression));
    	    				zip.criarZip(fileZIPtmp, fileOutputTmp, strEncoding);
    	    				fileZIPtmp = new File((qtdFileOutput>0?(strFileNameCompression.substring(0, strFileNameCompression.length()-4) + "_" + qtdFileOutput + strFileNameCompression.substring(strFileNameCompression.length()-4)):strFileNameCompression));
    	    			}
    	    			
    					// The MD5 is taken from the archive before GPG runs, so the logged
    					// checksum belongs to the unencrypted archive.
    					md5Digest = MessageDigest.getInstance("MD5");
    					String checksum = JiangUtils.getFileChecksum(md5Digest, fileZIPtmp);
    					
    					if (strEncryptType.equals("GPG"))
    					{
    			            GPGUtils pgpUtils = new GPGUtils();
    			            
    			            // The encrypted file takes the name held in strEncryptColumns, in the
    			            // archive's directory.
    			            String strEncryptedFileName = fileZIPtmp.getParent() + "/" + strEncryptColumns;
    			            pgpUtils.encryptFile(strEncryptedFileName, fileZIPtmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
    			            
    			            // Delete unencrypted file
    			            Files.deleteIfExists(Paths.get(fileZIPtmp.getAbsolutePath()));
    			            
    			            // From here on the log row describes the encrypted file's name, size
    			            // and time.
    			            fileZIPtmp = new File(strEncryptedFileName);
    					}
    					
    					// Generate Log Detail
    					writeLogDetail(pSeq, fileZIPtmp.getName(), 0, fileZIPtmp.length(), checksum, fileZIPtmp.lastModified());
    					
    	    			// Remover arquivo previamente compactado
    	    			fileOutputTmp.delete();
        			}
        			
					if ((strCompression != null) && (strCompression.equals("ZIP_PASSWORD")) && (blnLastFile))
					{
		    			JiangETLZipper zip = new JiangETLZipper();
		    			fileZIPtmp = null;
	
			    		// The password archive path gets the same "_n" numbering as ZIP.
			    		fileZIPtmp = new File((qtdFileOutput>0?(strFileNameCompression.substring(0, strFileNameCompression.length()-4) + "_" + qtdFileOutput + strFileNameCompression.substring(strFileNameCompression.length()-4)):strFileNameCompression));
			    		zip.criarZip(fileZIPtmp, fileOutputTmp);
			    		zip.criaZipWithPassword(fileZIPtmp, fileOutputTmp, strCompressionPassword);
			    		fileZIPtmp = new File((qtdFileOutput>0?(strFileNameCompression.substring(0, strFileNameCompression.length()-4) + "_" + qtdFileOutput + strFileNameCompression.substring(strFileNameCompression.length()-4)):strFileNameCompression));
	
						md5Digest = MessageDigest.getInstance("MD5");
						String checksum = JiangUtils.getFileChecksum(md5Digest, fileZIPtmp);
	    				
    					if (strEncryptType.equals("GPG"))
    					{
    			            GPGUtils pgpUtils = new GPGUtils();
    			            
    			            String strEncryptedFileName = fileZIPtmp.getParent() + "/" + strEncryptColumns;
    			            pgpUtils.encryptFile(strEncryptedFileName, fileZIPtmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
    			            
    			            // Delete unencrypted file
    			            Files.deleteIfExists(Paths.get(fileZIPtmp.getAbsolutePath()));
    			            
    			            fileZIPtmp = new File(strEncryptedFileName);
    					}
	
						// Generate Log Detail
						writeLogDetail(pSeq, fileZIPtmp.getName(), 0, fileZIPtmp.length(), checksum, fileZIPtmp.lastModified());
						
						// Remover arquivo descompactado
		    			fileOutputTmp.delete();
					}
        			else if((strCompression != null) && (strCompression.equals("GZIP")) && (blnLastFile))
        			{
	    				JiangETLZipper zip = new JiangETLZipper();
        				
	    				// GZIP names insert "_n" before the last three characters, so "/out/r.gz"
	    				// becomes "/out/r_1.gz".
	    				File fileGZIPtmp = new File((qtdFileOutput>0?(strFileNameCompression.substring(0, strFileNameCompression.length()-3) + "_" + qtdFileOutput + strFileNameCompression.substring(strFileNameCompression.length()-3)):strFileNameCompression));
	    				zip.criarGZIP(fileGZIPtmp, fileOutputTmp);
	    				fileGZIPtmp = new File((qtdFileOutput>0?(strFileNameCompression.substring(0, strFileNameCompression.length()-3) + "_" + qtdFileOutput + strFileNameCompression.substring(strFileNameCompression.length()-3)):strFileNameCompression));
	
						md5Digest = MessageDigest.getInstance("MD5");
						String checksum = JiangUtils.getFileChecksum(md5Digest, fileGZIPtmp);
	    				
    					if (strEncryptType.equals("GPG"))
    					{
    			            GPGUtils pgpUtils = new GPGUtils();
    			            
    			            String strEncryptedFileName = fileGZIPtmp.getParent() + "/" + strEncryptColumns;
    			            pgpUtils.encryptFile(strEncryptedFileName, fileGZIPtmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
    			            
    			            // Delete unencrypted file
    			            Files.deleteIfExists(Paths.get(fileGZIPtmp.getAbsolutePath()));
    			            
    			            fileGZIPtmp = new File(strEncryptedFileName);
    					}
	
						// Generate Log Detail
						writeLogDetail(pSeq, fileGZIPtmp.getName(), 0, fileGZIPtmp.length(), checksum, fileGZIPtmp.lastModified());
						
						// Remover arquivo descompactado
		    			fileOutputTmp.delete();
        			}
        			else if((strCompression != null) && (strCompression.equals("7Z")) && (blnLastFile))
        			{
	    				JiangETLZipper zip = new JiangETLZipper();
        				
	    				// 7Z names use the same three-character cut as GZIP: "/out/r.7z" becomes
	    				// "/out/r_1.7z".
	    				File file7ztmp = new File((qtdFileOutput>0?(strFileNameCompression.substring(0, strFileNameCompression.length()-3) + "_" + qtdFileOutput + strFileNameCompression.substring(strFileNameCompression.length()-3)):strFileNameCompression));
	    				zip.criar7z(file7ztmp, fileOutputTmp);
	    				file7ztmp = new File((qtdFileOutput>0?(strFileNameCompression.substring(0, strFileNameCompression.length()-3) + "_" + qtdFileOutput + strFileNameCompression.substring(strFileNameCompression.length()-3)):strFileNameCompression));
	
						md5Digest = MessageDigest.getInstance("MD5");
						String checksum = JiangUtils.getFileChecksum(md5Digest, file7ztmp);
	    				
    					if (strEncryptType.equals("GPG"))
    					{
    			            GPGUtils pgpUtils = new GPGUtils();
    			            
    			            String strEncryptedFileName = file7ztmp.getParent() + "/" + strEncryptColumns;
    			            pgpUtils.encryptFile(strEncryptedFileName, file7ztmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
    			            
    			            // Delete unencrypted file
    			            Files.deleteIfExists(Paths.get(file7ztmp.getAbsolutePath()));
    			            
    			            file7ztmp = new File(strEncryptedFileName);
    					}
	
						// Generate Log Detail
						writeLogDetail(pSeq, file7ztmp.getName(), 0, file7ztmp.length(), checksum, file7ztmp.lastModified());
						
						// Remover arquivo descompactado
		    			fileOutputTmp.delete();
        			}
        			else
        			{
						// Reached whenever ZIP_PASSWORD, GZIP and 7Z do not apply to this file.
						// The file at fileOutputTmp's path is checksummed, then optionally
						// GPG-encrypted.
						md5Digest = MessageDigest.getInstance("MD5");
						String checksum = JiangUtils.getFileChecksum(md5Digest, fileOutputTmp);
	
    					if (strEncryptType.equals("GPG"))
    					{
    			            GPGUtils pgpUtils = new GPGUtils();
    			            
    			            String strEncryptedFileName = fileOutputTmp.getParent() + "/" + strEncryptColumns;
    			            pgpUtils.encryptFile(strEncryptedFileName, fileOutputTmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
    			            
    			            // Delete unencrypted file
    			            Files.deleteIfExists(Paths.get(fileOutputTmp.getAbsolutePath()));
    			            
    			            fileOutputTmp = new File(strEncryptedFileName);
    					}
    					
						// Generate Log Detail
						writeLogDetail(pSeq, fileOutputTmp.getName(), 0, fileOutputTmp.length(), checksum, fileOutputTmp.lastModified());
        			}
        			
        			// Counts processed files so the next archive name gets the next "_n".
        			qtdFileOutput++;
        		}
        		
        		// Exit method
        		return;
        	}
        	else if((strExportType != null) && (strExportType.equals("DIRETORIO_SQL")))
        	{
        		// Any '/' in the setting selects '/' as separator; otherwise '\' is assumed.
        		String strDirDelimiter = "";
        		
        		if (strSQLDirectory.indexOf("/") >= 0)
        		{
        			strDirDelimiter = "/";
        		}
        		else
        		{
        			strDirDelimiter = "\\";
        		}
        		
        		// Validar caminho do arquivo e executar cada um dos arquivos do diretório um de cada vez
        		File dir = new File(strSQLDirectory.substring(0,strSQLDirectory.lastIndexOf(strDirDelimiter)));
        		
        		// Example: "/sql/in/rep_*.sql" gives directory "/sql/in" and pattern "rep_*.sql".
        		String strFileNameFilter = strSQLDirectory.substring(strSQLDirectory.lastIndexOf(strDirDelimiter)+1, strSQLDirectory.length());
        		
        		// Filtro dos arquivos do diretório
        		FilenameFilter filenameFilter = new FilenameFilter() 
        		{
    			    @Override
    			    public boolean accept(File dir, String name) 
    			    {
    			        // A '*' splits the pattern into prefix and suffix. An empty part matches
    			        // anything, so "rep_*.sql" accepts "rep_a.sql" and "*" accepts every file.
    			        // Without '*' the name must match exactly.
    			        if (strFileNameFilter.indexOf("*") >= 0)
    			        {
    			        	String strPrefix = strFileNameFilter.substring(0, strFileNameFilter.indexOf("*")) == null ? "" : strFileNameFilter.substring(0, strFileNameFilter.indexOf("*"));
    			        	String strSuffix = strFileNameFilter.substring(strFileNameFilter.indexOf("*")+1, strFileNameFilter.length()) == null ? "" : strFileNameFilter.substring(strFileNameFilter.indexOf("*")+1, strFileNameFilter.length());
    			        	
    			        	// Validar se começa e termina com a mesma string
    			            if (((!strPrefix.equals("")) && (!name.startsWith(strPrefix))) || ((!strSuffix.equals("")) && (!name.endsWith(strSuffix))))
    			            {
    			                return false;
    			            }
    			            
    			            return true;
    			        }
    			        else
    			        {
    			            return name.equals(strFileNameFilter);
    			        }
    			    }
    			};
        		
    			// Ler e operar execução do arquivos que estão dentro do diretório
    			for(File f : dir.listFiles(filenameFilter))
    			{
    				// Subdirectories that match the pattern are skipped. listFiles gives no
    				// ordering guarantee, so scripts run in the order the file system returns.
    				if(!f.isDirectory()) 
    				{
    					// Timing restarts per file, so each log line covers one script.
    					startTime = System.currentTimeMillis();
    	    			logger.debug("[JiangETLExportFile][" + strJobName + "][execute] Starting export of file " + f.getPath() + ".");
    	    			
    	    			strSQL = "";
    					
    	    			FileInputStream fstream = new FileInputStream(f);

    	    			DataInputStream in = new DataInputStream(fstream);
    	    			// Reads with the platform default charset. readLine strips line ends and
    	    			// each line is re-joined with "\n", so the \n checks below are the ones
    	    			// that match for a non-empty file.
    	    			BufferedReader br = new BufferedReader(new InputStreamReader(in));
    	    			
    	    			String strLineTmp;
    	    			
    	    			while ((strLineTmp = br.readLine()) != null)   
    	    			{
    	    				strSQL = strSQL + strLineTmp + "\n";
    	    			}

    	    			br.close();
    	    			in.close();
    	    			fstream.close();
    	    			
    	  	            logger.debug("[JiangETLExportFile][" + strJobName + "][execute] SQL - " + strSQL);
    	    			
    					String[] arrSQL = null;
    					String strDelimiterSQL = "";
    					if (strSQL.indexOf("\r\n") > -1)
    					{
    						if (strSQL.indexOf("GO\r\n") > -1)
    						{
    							strDelimiterSQL = "GO\r\n";
    							
    							arrSQL = strSQL.split(strDelimiterSQL);
    						}
    						else
    						{
    							strDelimiterSQL = ";\r\n"; // Windows
    							
    							arrSQL = strSQL.split(strDelimiterSQL);
    						}
    					}
    					else if (strSQL.indexOf("\n") > -1)
    					{
    						if (strSQL.indexOf("GO\n") > -1)
    						{
    							strDelimiterSQL = "GO\n";
    							
    							arrSQL = strSQL.split(strDelimiterSQL);
    						}
    						else
    						{
    							strDelimiterSQL = ";\n"; // Unix
    							
    							arrSQL = strSQL.split(strDelimiterSQL);
    						}
    					}
    					else if (strSQL.indexOf("\r") > -1)
    					{
    						if (strSQL.indexOf("GO\r") > -1)
    						{
    							strDelimiterSQL = "GO\r";
    							
    							arrSQL = strSQL.split(strDelimiterSQL);
    						}
    						else
    						{
    							strDelimiterSQL = ";\r"; // Mac
    							
    							arrSQL = strSQL.split(strDelimiterSQL);
    						}
    					}
    					
    					// Execute SQL
    					for (int countSQL=0;countSQL<arrSQL.length-1;countSQL++) 
    					{
    						// Statements before the last one run as setup, each in its own
    						// prepared statement.
    						logger.info("[JiangETLExportFile][" + strJobName + "] - Executing SQL...\n" + arrSQL[countSQL]);
    						
    						pstmt = connSQLTmp.prepareStatement(arrSQL[countSQL]);
    						pstmt.execute();
    						pstmt.close();
    						pstmt = null;
    					}
    					
    					if (arrSQL.length > 1)
    					{
    						strSQL = arrSQL[arrSQL.length-1];
    					}
    					else
    					{
    						strSQL = arrSQL[0];
    					}
    					
    	    			// Executar a query para extrair os dados
    	    			ResultSet rs2;
    	    			try
    	    			{
    	    				// The final statement is the query whose rows fill this file's output.
    	    				logger.info("[JiangETLExportFile][" + strJobName + "] - Executing SQL...\n" + strSQL);
    	    				
    	    				pstmt2 = connSQLTmp.prepareStatement(strSQL);
    	    				rs2 = pstmt2.executeQuery();
    	    			}
    	    			catch(SQLException ex)
    	    	        {
    	            		// On failure the script is moved to the error directory, replacing any
    	            		// file of the same name there. The exception is rethrown, so later
    	            		// scripts in the directory are not processed.
    	            		logger.error("[JiangETLExportFile][" + strJobName + "][execute] Error - " + f.getName() + ". " + ex.toString());
    	            		
    	                    if (!strErrorSQLDirectory.equals(""))
    	                    {
            		        	File errorSQLDirectory = new File(strErrorSQLDirectory);
            		        	if(errorSQLDirectory.exists())
            		        	{
            		        		logger.debug("[JiangETLExportFile][" + strJobName + "][execute] Moving file " + f.getPath() + " to " + strErrorSQLDirectory);
            		        		
            		        		// File to move
            		        		File filetmp = new File(f.toString());
            		        		
            		        		// Delete target if it already exists
            		        		File fileCheck = new File(strErrorSQLDirectory + "/" + f.getName());
            		        		if (fileCheck.exists())
            		        		{
            		        			fileCheck.delete();
            		        		}
            		        		fileCheck = null;
            		        		
            		        		// Move file to error directory
            		        		boolean sucessBackup = filetmp.renameTo(new File(strErrorSQLDirectory + "/" + f.getName()));
            		        		if(sucessBackup)
            		        		{
            		    				logger.debug("[JiangETLExportFile][" + strJobName + "][execute] Movement successfully performed !!!");
            		        		}
            		        		else
            		        		{
                		    			logger.debug("[JiangETLExportFile][" + strJobName + "][execute] Movement was not performed !!!");
            		        		}
            		        	}
                    		}
    	            		
    	                    // Rethrowing ends startExport and execute; the connection is not
    	                    // committed.
    	                    throw ex;
    	    			}
    					
						// Guarantees a separator between the directory and the output name.
						if (!strDirectory.endsWith(strDirDelimiter))
						{
							strDirectory = strDirectory + strDirDelimiter;
						}
						
						// Retirar extensão do nome do arquivo original e colocar como .txt
						String strFileNameOutput = f.getName();
						// Drops the last extension and adds ".txt": "rep_a.sql" becomes
						// "rep_a.txt", and "README", which has no dot, becomes "README.txt".
						strFileNameOutput = strFileNameOutput.substring(0, (strFileNameOutput.lastIndexOf(".")+1)==0?strFileNameOutput.length():strFileNameOutput.lastIndexOf(".")) + ".txt";
						
						if (blnAppendToFile) 
						{
							out = new OutputStreamWriter(new FileOutputStream(new File(strDirectory + strFileNameOutput), true), strEncoding);
						} 
						else
						{
							out = new OutputStreamWriter(new FileOutputStream(new File(strDirectory + strFileNameOutput), false), strEncoding);
						}
						
						bw = new BufferedWriter(out, 20*1024*1024);
		        		
			    		// Processar resultado
		        		if (!blnAppendToFile)
		        		{
			        		// Header labels are always written here when not appending, whatever
			        		// strHeader says. Lines end through newLine, the platform separator.
			        		rsMetaData = rs2.getMetaData();
			        		intColumnCount = rsMetaData.getColumnCount();
			
			        		strLine = "";
			                for (int intColumnCountTmp=1; intColumnCountTmp<=intColumnCount; intColumnCountTmp++)
			                {
			                    strLine += rsMetaData.getColumnLabel(intColumnCountTmp).replace(".", "_") + (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                }
			                
			        		bw.write(strLine);
			        		bw.newLine();
		        		}
			        		
		                while (rs2.next())
		                {
		                    strLine = "";
		                    for (int intColumnCountTmp=1; intColumnCountTmp<=intColumnCount; intColumnCountTmp++)
		                    {
			                    if (strTextQualifier == null) strTextQualifier = "";
			                    switch (rsMetaData.getColumnType(intColumnCountTmp))
			                    {
			                    case java.sql.Types.BIGINT:
			                    case java.sql.Types.NUMERIC:
			                    case java.sql.Types.DECIMAL:
			                    case java.sql.Types.DOUBLE:
			                    case java.sql.Types.TIME:
			                    case java.sql.Types.TIMESTAMP:
			                        strLine += (rs2.getObject(intColumnCountTmp) != null ?rs2.getString(intColumnCountTmp):"") + (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                        break;
			                    case java.sql.Types.DATE:
			                        if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))
			                        {
			                            if ((rs2.getTime(intColumnCountTmp) != null) && (!rs2.getTime(intColumnCountTmp).toString().equals("00:00:00")))
			                            {
			                                strLine +=  (rs2.getTimestamp(intColumnCountTmp) != null ? rs2.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", ""):"") + (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            }
			                            else
			                            {
			                                strLine +=  (rs2.getDate(intColumnCountTmp) != null ? rs2.getDate(intColumnCountTmp).toString():"") + (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            }
			                        }
			                        else
			                        {
			                            strLine +=  (rs2.getObject(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp):"") + (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                        }
			                        break;
			                    case java.sql.Types.OTHER:
		                            strLine += (!strTextQualifier.equals("")?strTextQualifier:"") + (rs2.getObject(intColumnCountTmp) != null ?rs2.getObject(intColumnCountTmp).toString():"") + (!strTextQualifier.equals("")?strTextQualifier:"") + (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                        break;
			                    default:
			                        try
			                        {
			                            strLine +=  (!strTextQualifier.equals("")?strTextQualifier:"") + (rs2.getObject(intColumnCountTmp) != null? rs2.getString(intColumnCountTmp):"") + (!strTextQualifier.equals("")?strTextQualifier:"") + (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                        }
			                        catch(Exception ex)
			                        {
			                            logger.error("Column Type: " + rsMetaData.getColumnType(intColumnCountTmp));
			                        }
			                        break;
			                    }
		                    }
			                
			        		bw.write(strLine);
			        		bw.newLine();
		                }
		                
		                endTime = System.currentTimeMillis();
		                elapsed = endTime - startTime;
	    	            logger.info("[JiangETLExportFile][" + strJobName + "][execute] Export was executed in " + JiangUtilsV2.formatDuration(elapsed) + ".");
		                
						// Close file
						bw.close();
		
						// Check if compression is required
						if ((strCompression != null) && (strCompression.equals("ZIP")))
						{
			    			JiangETLZipper zip = new JiangETLZipper();
			    			// Archive names add the extension to the full output name, such as
			    			// "rep_a.txt.zip", ".gz" or ".7z".
			    			zip.criarZip(new File(strDirectory + strFileNameOutput + ".zip"), new File(strDirectory + strFileNameOutput));
			    			
			    			// Remover arquivo previamente compactado
			    			File file2 = new File(strDirectory + strFileNameOutput);
			    			file2.delete();
						}
						else if ((strCompression != null) && (strCompression.equals("GZIP")))
						{
			    			JiangETLZipper zip = new JiangETLZipper();
			    			zip.criarGZIP(new File(strDirectory + strFileNameOutput + ".gz"), new File(strDirectory + strFileNameOutput));
			    			
			    			// Remover arquivo previamente compactado
			    			File file2 = new File(strDirectory + strFileNameOutput);
			    			file2.delete();
						}
						else if ((strCompression != null) && (strCompression.equals("7Z")))
						{
			    			JiangETLZipper zip = new JiangETLZipper();
			    			zip.criar7z(new File(strDirectory + strFileNameOutput + ".7z"), new File(strDirectory + strFileNameOutput));
			    			
			    			// Remover arquivo previamente compactado
			    			File file2 = new File(strDirectory + strFileNameOutput);
			    			file2.delete();
						}
		                
		                // Timing is logged twice, once after writing and once after compression,
		                // both from the file's start time.
		                pstmt2.close();
		                
		                endTime = System.currentTimeMillis();
		                elapsed = endTime - startTime;
		                logger.info("[JiangETLExportFile][" + strJobName + "][execute] Export was executed in " + JiangUtilsV2.formatDuration(elapsed) + "."); 
    	                
                        // Mover arquivo para backup
                        if (!strBackupSQLDirectory.equals(""))
                        {
                	        	// After a successful export, the script moves to the backup
                	        	// directory, replacing any file there of the same name. When no
                	        	// backup directory is set the script is deleted, so a later run
                	        	// does not export it again.
                	        	File dirBackup = new File(strBackupSQLDirectory);
                	        	if(dirBackup.exists())
                	        	{
                	        		logger.debug("[JiangETLExportFile][" + strJobName + "][execute] Moving file " + f.getPath() + " to " + strBackupSQLDirectory);
                	        		
                	        		// File to move
                	        		File filetmp = new File(f.toString());
                	        		
                	        		// Delete target if it already exists
                	        		File fileCheck = new File(strBackupSQLDirectory + "/" + f.getName());
                	        		if (fileCheck.exists())
                	        		{
                	        			fileCheck.delete();
                	        		}
                	        		fileCheck = null;
                	        		
                	        		// Move file to backup directory
                	        		boolean sucessBackup = filetmp.renameTo(new File(strBackupSQLDirectory + "/" + f.getName()));
                	        		if(sucessBackup)
                	        		{
                	    				logger.debug("[JiangETLExportFile][" + strJobName + "][execute] Movement successfully performed !!!");
                	        		}
                	        		else
                	        		{
                    	    			logger.debug("[JiangETLExportFile][" + strJobName + "][execute] Movement was not performed !!!");
                	        		}
                	        	}
                        }
                        else
                        {
    		    			logger.info("[JiangETLExportFile][" + strJobName + "][execute] Deleting file " + f.getPath() + ".");
    		    			// Remover arquivo
    		    			if (f.delete())
    		    			{
    		    				logger.info("[JiangETLExportFile][" + strJobName + "][execute] The file " + f.getPath() + " was deleted successfully.");
    		    			}
    		    			else
    		    			{
    		    				logger.info("[JiangETLExportFile][" + strJobName + "][execute] The file " + f.getPath() + " was not deleted.");
    		    			}
                        }
    	    		}
    			}
    			
            	// Returns so the single-query path below does not run for directory exports.
            	return; // Exportação de diretório de arquivos SQL
    		}
        	else if((mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE")) || (mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA")) || (mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA")))
        	{
				// Hive and Impala scripts are split on " GO" + line end or ; + line end. The
				// leading space before GO keeps words ending in "go" from splitting.
				String[] arrSQL = null;
				String strDelimiterSQL = "";
				if (strSQL.indexOf("\r\n") > -1)
				{
					if (strSQL.indexOf(" GO\r\n") > -1)
					{
						strDelimiterSQL = " GO\r\n";
					}
					else
					{
						strDelimiterSQL = ";\r\n"; // Windows
					}
				}
				else if (strSQL.indexOf("\n") > -1)
				{
					if (strSQL.indexOf(" GO\n") > -1)
					{
						strDelimiterSQL = " GO\n";
					}
					else
					{
						strDelimiterSQL = ";\n"; // Unix
					}
				}
				else if (strSQL.indexOf("\r") > -1)
				{
					if (strSQL.indexOf(" GO\r") > -1)
					{
						strDelimiterSQL = " GO\r";
					}
					else
					{
						strDelimiterSQL = ";\r"; // Mac
					}
				}
				
				// Last Clean SQL
				if ((!this.strSQL.trim().equals("")) && (this.strSQL.length() > 5))
				{
					// A trailing ';' on the whole script is removed before splitting, so the last
					// statement arrives without one.
					if (this.strSQL.trim().endsWith(";"))
					{
						this.strSQL = this.strSQL.trim().substring(0, this.strSQL.trim().length()-1);
					}
				}
				
				if (strDelimiterSQL.equals(""))
				{
					// With no line end found, this fixed pattern becomes the delimiter; a script
					// not containing it stays one element.
					strDelimiterSQL = "\\|\\|@@##\\|\\|";
				}
				arrSQL = this.strSQL.split(strDelimiterSQL);
				
				if (arrSQL != null)
				{
					// Execute SQL
					for (int countSQL=0;countSQL<arrSQL.length-1;countSQL++) 
					{
						if (!arrSQL[countSQL].trim().equals(""))
						{
							// Blank pieces and pieces of five characters or fewer are skipped;
							// each statement is sent without its trailing ';'.
							if (arrSQL[countSQL].length() > 5)
							{
								logger.info("[JiangETLExportFile][" + strJobName + "] - [JETL] SQL - " + "\n" + arrSQL[countSQL]);
								
								pstmt = connSQLTmp.prepareStatement((arrSQL[countSQL].trim().endsWith(";")?arrSQL[countSQL].trim().substring(0, arrSQL[countSQL].trim().length()-1):arrSQL[countSQL].trim()));
								pstmt.execute();
								pstmt.close();
								pstmt = null;
							}
						}
					}
					
					if (arrSQL.length > 1)
					{
						if (!arrSQL[arrSQL.length-1].trim().equals(""))
						{
							// The last piece becomes the export query only if it has at least five
							// characters; otherwise strSQL keeps the whole script.
							if (arrSQL[arrSQL.length-1].trim().length() >= 5)
							{
								String strStatementTmp = (arrSQL[arrSQL.length-1].trim().endsWith(";")?arrSQL[arrSQL.length-1].trim().substring(0, arrSQL[arrSQL.length-1].trim().length()-1):arrSQL[arrSQL.length-1].trim());
								
								this.strSQL = strStatementTmp;
							}
						}
					}
					else
					{
						if (!arrSQL[0].trim().equals(""))
						{
							if (arrSQL[0].trim().length() >= 5)
							{
								String strStatementTmp = (arrSQL[0].trim().endsWith(";")?arrSQL[0].trim().substring(0, arrSQL[0].trim().length()-1):arrSQL[0].trim());
								
								this.strSQL = strStatementTmp;
							}
						}
					}
				}
        	}
        	
        	if (!(mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE")) && (!mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA")) && (!mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA")))
        	{
        		logger.info("[JiangETLExportFile][" + strJobName + "] - [JETL] SQL - " + "\n" + strSQL);
        	}
        	
			// MongoDB and the Hive and Impala types use a plain Statement; the rest get a prepared
			// statement below.
			if ((mapConnectionTmp.get("tipo-conexao").equals("MONGODB")) || (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE")) || (mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA")) || (mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA")))
			{
				stmt = connSQLTmp.createStatement();
				
				if((mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE")) || (mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA")))
				{
					try
					{
						// Names the cluster job after the export: "Daily Sales" becomes set
						// mapred.job.name="Daily_Sales", with double quotes removed so the value
						// stays quoted.
						String strSQLJobName = "set mapred.job.name=\"" + strJobName.replace(" ", "_").replace("\"", "") + "\"";
						logger.info("[JETL] SQL: " + strSQLJobName);
						
						stmt.execute(strSQLJobName);
					}
					catch(Exception ex) 
					{
						// A server that forbids changing mapred.job.name at runtime is expected;
						// that message is not logged, while other failures are logged as warnings.
						if (ex.toString().indexOf("Cannot modify mapred.job.name at runtime. It is not in list of params that are allowed to be modified at runtime") == -1)
						{
							logger.warn("Error - " + ex.toString());
						}
					}
					
					try
					{
						// The same name is sent as tez.job.name. Both SET statements are
						// best-effort and never stop the export.
						String strSQLJobName = "set tez.job.name=\"" + strJobName.replace(" ", "_").replace("\"", "") + "\"";
						logger.info("[JETL] SQL: " + strSQLJobName);
						
						stmt.execute(strSQLJobName);
					}
					catch(Exception ex) 
					{
						logger.warn("Error - " + ex.toString());
					}
					
					logger.info("[JiangETLExportFile][" + strJobName + "] - [JETL] SQL - " + "\n" + strSQL);
				}
			}
				
			strLine = "";
			rs2 = null;
			
			if (!((mapConnectionTmp.get("tipo-conexao").equals("MONGODB")) || (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE")) || (mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA")) || (mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA"))))
			{
	    		pstmt2 = connSQLTmp.prepareStatement(strSQL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				pstmt2.setFetchDirection(ResultSet.FETCH_FORWARD);
				// Asks the driver for 20,000 rows per round trip instead of its default.
				pstmt2.setFetchSize(FETCH_SIZE);

		        // Scripts or procedures may produce update counts before the rows. Those are
		        // skipped until a result set appears or getUpdateCount returns -1, which means no
		        // more results.
		        boolean hasResults = pstmt2.execute();
		        
		        int intCountUpdate = pstmt2.getUpdateCount();
			
		        // Skip update counts until the first result set
		        while ((!hasResults) && (intCountUpdate != -1)) 
		        {
		            hasResults = pstmt2.getMoreResults();
		            if (!hasResults) 
		            {
		                intCountUpdate = pstmt2.getUpdateCount();
		            }
		        }
		        
	            // rs2 is the first result set the statement produced.
	            rs2 = pstmt2.getResultSet();
			}
			else
			{
				stmt.setFetchDirection(ResultSet.FETCH_FORWARD);
				stmt.setFetchSize(FETCH_SIZE);
				
				rs2 = stmt.executeQuery(strSQL);
			}
			
			String strFileOutputTmp = strFullFilePath;
			
			// Reset per call, so the map lists only files of this call and the size counter
			// restarts at 0.
			lstFileOutput = new LinkedHashMap<String, Integer>();
				
			// Check if is to use split file
			if (intSplitFileSize > 0)
			{
				if (strFullFilePath.toLowerCase().endsWith(".parquet"))
				{
					// With splitting on, even the first file carries a counter before the
					// extension: "/out/a.csv" becomes "/out/a_000000000.csv". The extension length
					// taken is 8 for ".parquet", 5 for ".json" and 4 otherwise.
					strFileOutputTmp = strFullFilePath.substring(0, strFullFilePath.length()-8) + "_" + String.format("%09d", lstFileOutput.size()) + strFullFilePath.substring(strFullFilePath.length()-8);
				}
				else if (strFullFilePath.toLowerCase().endsWith(".json"))
				{
					strFileOutputTmp = strFullFilePath.substring(0, strFullFilePath.length()-5) + "_" + String.format("%09d", lstFileOutput.size()) + strFullFilePath.substring(strFullFilePath.length()-5);
				}
				else
				{
					strFileOutputTmp = strFullFilePath.substring(0, strFullFilePath.length()-4) + "_" + String.format("%09d", lstFileOutput.size()) + strFullFilePath.substring(strFullFilePath.length()-4);
				}
			}
			
			logger.info("Exporting to file " + strFileOutputTmp);
	            
			String strWorkSheetNameTmp = "";
			
			// Check if export to Excel file
	        if (strFullFilePath.toUpperCase().endsWith(".XLSX"))
	        {
	        	// An existing workbook is loaded, so its other sheets survive; only the target
	        	// sheet is rebuilt.
	        	if (new File(strFileOutputTmp).exists())
	        	{
	        		this.workbook = new XSSFWorkbook(new FileInputStream(strFileOutputTmp));
	        	}
	        	else
	        	{
	        		this.workbook = new XSSFWorkbook();
	        	}

	        	// Check worksheet name
	        	if ((strSheetName != null) && (!strSheetName.equals("")))
	        	{
	        		strWorkSheetNameTmp = strSheetName;
	        	}
	        	else
	        	{
			        strWorkSheetNameTmp = FilenameUtils.getName(strFileOutputTmp); // Recover file name from full file path
			        // Drops ".xlsx", the last five characters: "/out/Report.xlsx" gives sheet
			        // "Report".
			        strWorkSheetNameTmp = strWorkSheetNameTmp.substring(0, strWorkSheetNameTmp.length()-5); // Remove file extension
	        	}
	        	
	        	// Names longer than 30 characters are cut to their first 30.
	        	if (strWorkSheetNameTmp.length() > 30)
	        	{
	        		strWorkSheetNameTmp = strWorkSheetNameTmp.substring(0, 30);
	        	}
	        	
	        	// A sheet of the same name is removed first so it is recreated empty at the end of
	        	// the workbook.
	        	if (this.workbook.getSheetIndex(strWorkSheetNameTmp) > -1)
	        	{
	        		this.workbook.removeSheetAt(this.workbook.getSheetIndex(strWorkSheetNameTmp)); // get sheet index by sheet name
	        	}
	        	
		        this.sheet = this.workbook.createSheet(strWorkSheetNameTmp);

		        this.blnExcelFile = true;
	        }
	        else if (strFullFilePath.toUpperCase().endsWith(".PARQUET"))
	        {
	        	logger.debug("[JiangETLExportFile][" + strJobName + "][execute] Parquet file ");
	        	
	        	blnParquetFile = true;
	        	
    			// On Windows, hadoop.home.dir points at the bundled win32_x64 directory under the
    			// launcher home before any Parquet writer is created.
    			if (launcherJETL.getOSName().toLowerCase().indexOf("windows") >= 0)
    			{
    				// Define hadoop.home.dir
    				System.setProperty("hadoop.home.dir", launcherJETL.getHomeDir() + "\\hadoop-home\\win32_x64");
    			}
	        }
	        else
	        {
	        	if (strFullFilePath.toUpperCase().endsWith(".JSON"))
	        	{
	        		blnJSONFile = true;
	        		
	        		// JSON output prints MongoDB dates in GMT through convertMongoDate.
	        		dateMongoDBWithTimezoneToFile.setTimeZone(TimeZone.getTimeZone("GMT"));
	        	}
	        	
	        	String strEncodingTmp = strEncoding;
	        	// Java has no "UTF-8-BOM" charset, so the writer opens as UTF-8 and the mark is
	        	// written by hand below.
	        	if (strEncodingTmp.equals("UTF-8-BOM"))
	        	{
	        		strEncodingTmp = "UTF-8";
	        	}
	        	
				// Open output file
				if (blnAppendToFile) 
				{
					out = new OutputStreamWriter(new FileOutputStream(new File(strFileOutputTmp), true), strEncodingTmp);
				} 
				else
				{
					out = new OutputStreamWriter(new FileOutputStream(new File(strFileOutputTmp), false), strEncodingTmp);
				}
				
				bw = new BufferedWriter(out, 20*1024*1024);
				
				if (strEncoding.equals("UTF-8-BOM"))
				{
					bw.write('\uFEFF');
				}
	        }
			
			// The first file is registered with 0 rows; its count is filled in when it is split or
			// when the export ends.
			lstFileOutput.put(strFileOutputTmp, 0);

			// Database Connection
            dbMetaData = connSQLTmp.getMetaData();
        	rsMetaData = rs2.getMetaData();
        	intColumnCount = rsMetaData.getColumnCount();
        	
            // Timestamp used in side-file names for BLOB values, down to milliseconds.
            SimpleDateFormat withMilliSecondsFormatter = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        	
            if (blnExcelFile)
            {
            	// A new sheet has just been created, so it needs a header even in append mode; the
            	// name is remembered for the next call.
            	if ((strSheetNamePrevious == null) || (!strSheetNamePrevious.equals(strWorkSheetNameTmp)))
            	{
            		blnAppendToFile = false;
            		strSheetNamePrevious = strWorkSheetNameTmp;
            	}
            }
        	
    		// Processar resultado
    		if (!blnAppendToFile && ((strHeader != null) && (strHeader.equals("S")) || (blnParquetFile) || (blnJSONFile)))
    		{
        		// The header pass runs without a header setting too when the output is Parquet or
        		// JSON, because it also fills lstColumns and the Avro schema that rows need.
        		XSSFRow row = null;
        		
        		if (blnExcelFile)
        		{
	        		row = sheet.createRow(0);
        		}
        		
        		if (blnParquetFile)
        		{
        			this.schemaParquet = "{\"namespace\": \"com.alnora.etl.server\",\"type\": \"record\",\"name\": \"JiangETLExportFile\",\"fields\": [";
        		}
        		
                for (int intColumnCountTmp=1; intColumnCountTmp<=intColumnCount; intColumnCountTmp++)
                {
                	if (blnExcelFile)
                	{
	                	Cell cell = row.createCell(intColumnCountTmp-1);
	            		cell.setCellValue(rsMetaData.getColumnLabel(intColumnCountTmp).replace(".", "_"));
                	}
                	else if (blnParquetFile)
                	{
                		// Build the column name for the schema
                		String strColumnName = rsMetaData.getColumnLabel(intColumnCountTmp).replace(".", "_");
                		// A label such as "JETL__PARM1_REGION_" is cut after its first 11
                		// characters. The leading and trailing '_' are removed, so the header or
                		// schema field reads "REGION". A bare "JETL__PARM1" keeps its full label.
                		if (strColumnName.startsWith("JETL__PARM") && (strColumnName.length() > 11))
                		{
		                	String strColumnNameTmp = strColumnName.substring(11);
		                	if (strColumnNameTmp.startsWith("_"))
		                	{
		                		strColumnNameTmp = strColumnNameTmp.substring(1);
		                	}
		                	if (strColumnNameTmp.endsWith("_"))
		                	{
		                		strColumnNameTmp = strColumnNameTmp.substring(0, strColumnNameTmp.length()-1);
		                	}
		                	if ((!strColumnNameTmp.equals("")) && (!strColumnNameTmp.equals("_")) && (!strColumnNameTmp.equals("__")))
		                	{
		                		strColumnName = strColumnNameTmp;
		                	}
                		}
                		
                		// Every Parquet field is declared as a union of string and null, so all
                		// values are stored as text.
                		this.schemaParquet += (intColumnCountTmp>1?",":"") + " {\"name\": \"" + strColumnName + "\",  \"type\": [\"string\", \"null\"]}";
                	}
                	else
                	{
                		String strColumnName = rsMetaData.getColumnLabel(intColumnCountTmp).replace(".", "_");
                		if (strColumnName.startsWith("JETL__PARM") && (strColumnName.length() > 11))
                		{
		                	String strColumnNameTmp = strColumnName.substring(11);
		                	if (strColumnNameTmp.startsWith("_"))
		                	{
		                		strColumnNameTmp = strColumnNameTmp.substring(1);
		                	}
		                	if (strColumnNameTmp.endsWith("_"))
		                	{
		                		strColumnNameTmp = strColumnNameTmp.substring(0, strColumnNameTmp.length()-1);
		                	}
		                	if ((!strColumnNameTmp.equals("")) && (!strColumnNameTmp.equals("_")) && (!strColumnNameTmp.equals("__")))
		                	{
		                		strColumnName = strColumnNameTmp;
		                	}
                		}
	                	
	                    // Example: field qualifier '"', no text qualifier and delimiter ';' turn
	                    // columns ID, NAME into "ID";"NAME". With strSkipHeaderFieldQualifier "S"
	                    // the header reads ID;NAME.
	                    strLine += ((strFieldQualifier.equals("")) || (strSkipHeaderFieldQualifier.equals("S")) ? "" : strFieldQualifier) + 
	                    (((strTextQualifier.equals("")) || (strSkipHeaderFieldQualifier.equals("S")))?"":strTextQualifier) + 
	                    strColumnName +
	                    ((strFieldQualifier.equals("")) || (strSkipHeaderFieldQualifier.equals("S")) ? "" : strFieldQualifier) + 
	                    (((strTextQualifier.equals("")) || (strSkipHeaderFieldQualifier.equals("S")))?"":strTextQualifier) + 
	                    (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
                	}
                	
                	if (intColumnCountTmp == 1)
                	{
                		lstColumns = new ArrayList<String>();
                	}
                	// lstColumns keeps the label with only '.' replaced; record and JSON keys use
                	// these full labels.
                	lstColumns.add(rsMetaData.getColumnLabel(intColumnCountTmp).replace(".", "_"));
                }
				
                if (blnParquetFile)
                {
        			this.schemaParquet += " ]}";
        			
        			// Validation makes the parser reject field names Avro does not allow before
        			// any file is created.
        			Schema.Parser parser = new Schema.Parser().setValidate(true);
        			avroSchema = parser.parse(this.schemaParquet);
        			
                	// Checked if file already exists
            		Files.deleteIfExists(Paths.get(strFileOutputTmp));
            		
    				// Any file left at this path has just been removed. Parquet is written
    				// uncompressed, with 256 MiB row groups, 32 KiB pages and dictionary encoding
    				// off.
    				parquetWriter = (ParquetWriter) new AvroParquetWriter(new Path(strFileOutputTmp), avroSchema, CompressionCodecName.UNCOMPRESSED, intParquetRowGroupSize, intParquetPageSize, false);
                }
                
                // Excel, Parquet and JSON carry column names in their own structure, so only
                // delimited text gets a header line.
                if ((!blnExcelFile) && (!blnParquetFile) && (!blnJSONFile))
                {
	                if (strRowDelimiter.equals("{LF}"))
	                {
	                	strLine += LF;
	                }
	                else if (strRowDelimiter.equals("{CR}{LF}"))
	                {
	                	strLine += "\r\n";
	                }
	                else if (strRowDelimiter.equals("{CR}"))
	                {
	                	strLine += CR;
	                }
	                else // Default
	                {
	                	strLine += System.lineSeparator();
	                }
	                
	        		bw.write(strLine);
                }
    		}
    		
    		// Starts at 1, so row 0 of a sheet is the header, and after n rows the counter is n+1.
    		// The final tally therefore starts its subtraction at 1.
    		int intRowCount = 1;
    		
    		XSSFRow row = null;
    		GenericData.Record record = null;
    		
    		if (blnExcelFile)
    		{
        		// Excel rows are built in memory and written to disk only when the export ends.
        		while (rs2.next())
                {
    				row = sheet.createRow(intRowCount);

                    for (int intColumnCountTmp=1; intColumnCountTmp<=intColumnCount; intColumnCountTmp++)
                    {
                    	// Listed positions get encryptUtils.encrypt of the string value instead of
                    	// the raw value.
                    	if ((strEncryptType.equals("SHA-256")) && (lstEncryptColumns.size() > 0) && (lstEncryptColumns.contains(String.valueOf(intColumnCountTmp))))
                    	{
	                    	Cell cell = row.createCell(intColumnCountTmp-1);
	                        cell.setCellValue(encryptUtils.encrypt(rs2.getString(intColumnCountTmp), strEncryptType));
                    	}
                    	else if ((lstColumns != null) && (lstColumns.get(intColumnCountTmp-1) != null) && (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM")))
                    	{
	                    	Cell cell = row.createCell(intColumnCountTmp-1);
	                    	if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM1"))
	                    	{
		                        cell.setCellValue(strParm1);
	                    	}
	                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM2"))
	                    	{
		                        cell.setCellValue(strParm2);
	                    	}
	                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM3"))
	                    	{
		                        cell.setCellValue(strParm3);
	                    	}
	                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM4"))
	                    	{
		                        cell.setCellValue(strParm4);
	                    	}
	                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM5"))
	                    	{
		                        cell.setCellValue(strParm5);
	                    	}
	                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM6"))
	                    	{
		                        cell.setCellValue(strParm6);
	                    	}
	                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM7"))
	                    	{
		                        cell.setCellValue(strParm7);
	                    	}
	                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM8"))
	                    	{
		                        cell.setCellValue(strParm8);
	                    	}
	                    	else
	                    	{
		                        cell.setCellValue(rs2.getString(intColumnCountTmp));
	                    	}
                    	}
                    	else
                    	{
		                    Cell cell = null;
		                    switch (rsMetaData.getColumnType(intColumnCountTmp))
		                    {
		                    case java.sql.Types.NVARCHAR:
		                    case java.sql.Types.INTEGER:
		                    case java.sql.Types.VARCHAR:
		                        cell = row.createCell(intColumnCountTmp-1);
		                        cell.setCellValue(rs2.getString(intColumnCountTmp));
		                        break;
		                    case java.sql.Types.LONGVARBINARY:
		                        // On the product name tested here, the version is compared with
		                        // 10.00.0 after normalising both with CheckUpdate. Older versions
		                        // read the value as a string.
		                        if (dbMetaData.getDatabaseProductName().equals("Microsoft SQL Server") && dbMetaData.getDatabaseProductName().equals("Microsoft SQL Server"))
		                        {
		                            String s1 = CheckUpdate.normalisedVersion(dbMetaData.getDatabaseProductVersion(), ".", 4);
		                            String s2 = CheckUpdate.normalisedVersion("10.00.0", ".", 4);
		                            if (s1.compareTo(s2) < 0)
		                            {
		                                cell = row.createCell(intColumnCountTmp-1);
		                                cell.setCellValue(rs2.getString(intColumnCountTmp));
		                                break;
		                            }
		                            cell = row.createCell(intColumnCountTmp-1);
		                            cell.setCellValue(rs2.getObject(intColumnCountTmp).toString());
		                            break;
		                        }
		                        cell = row.createCell(intColumnCountTmp-1);
		                        cell.setCellValue(rs2.getObject(intColumnCountTmp).toString());
		                        break;
		                    // The BLOB is read, but no cell is created for this type, so the cell
		                    // stays empty.
		                    case java.sql.Types.VARBINARY:
		                        rs2.getBlob(intColumnCountTmp);
		                        break;
		                    case java.sql.Types.DATE:
		                        if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))
		                        {
		                            // An ORACLE DATE with a time part is shown as a timestamp
		                            // without fraction; midnight values show only the date.
		                            if ((rs2.getTime(intColumnCountTmp) != null) && (!rs2.getTime(intColumnCountTmp).toString().equals("00:00:00")))
		                            {
		                                cell = row.createCell(intColumnCountTmp-1);
		                                cell.setCellValue((rs2.getTimestamp(intColumnCountTmp) == null?null:rs2.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", "")));
		                            }
		                            else
		                            {
		                                cell = row.createCell(intColumnCountTmp-1);
		                                cell.setCellValue((rs2.getDate(intColumnCountTmp) == null?null:rs2.getDate(intColumnCountTmp).toString()));
		                            }
		                        }
		                        else
		                        {
		                            cell = row.createCell(intColumnCountTmp-1);
		                        }
		                        cell.setCellValue((rs2.getObject(intColumnCountTmp) == null ? null : rs2.getObject(intColumnCountTmp).toString()));
		                        break;
		                    case java.sql.Types.TIMESTAMP:
		                        cell = row.createCell(intColumnCountTmp-1);
		                        // The fraction after the seconds is dropped: …12:30:45.0 becomes
		                        // …12:30:45.
		                        cell.setCellValue((rs2.getTimestamp(intColumnCountTmp) == null?"":rs2.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", "")));
		                        break;
		                    case java.sql.Types.BLOB:
		                    {
		                    	Object objTmp = rs2.getBlob(intColumnCountTmp);
		                    	if (objTmp == null)
		                    	{
		                    		objTmp = "";		                    		
		                    	}
		                    	else
		                    	{
			                        String strFileBinaryOutput = "";
			                        // With several columns, each non-null BLOB goes to its own
			                        // side file beside the output, named from the output path
			                        // without extension plus "_" and the current milliseconds.
			                        if (intColumnCount != 1)
			                        {
			                            strFileBinaryOutput = getFreeSideFileName(strFileOutputTmp.substring(0, strFileOutputTmp.lastIndexOf(".")) + "_" + withMilliSecondsFormatter.format(System.currentTimeMillis()));
			                        }
			                        else
			                        {
			                            // A lone BLOB column becomes the output file itself. The
			                            // workbook is closed without writing, and blnSingleBinary
			                            // stops the final save.
			                            this.blnSingleBinary = true;
			                            strFileBinaryOutput = strFileOutputTmp;
			                            
			                            workbook.close();
			                        }
			                        
			                        jUtils.blobToFile(rs2.getBlob(intColumnCountTmp), strFileBinaryOutput);
		                    	}
		                        break;
		                    }
		                    case java.sql.Types.CLOB:
		                    {
		                    	Object objTmp = rs2.getClob(intColumnCountTmp);
		                    	if (objTmp == null)
		                    	{
		                    		objTmp = "";		                    		
		                    	}
		                    	else
		                    	{
		                    		// The CLOB content becomes the cell text; a null CLOB becomes
		                    		// "".
		                    		objTmp = jUtils.clobToString(rs2.getClob(intColumnCountTmp));
		                    	}
		                        
		                        cell = row.createCell(intColumnCountTmp-1);
		                        cell.setCellValue((objTmp != null ? objTmp.toString() : ""));
		                        break;
		                    }
		                    default:
		                        try
		                        {
		                            cell = row.createCell(intColumnCountTmp-1);
		                            cell.setCellValue(rs2.getString(intColumnCountTmp));
		                        }
		                        catch(Exception ex)
		                        {
		                            logger.error("Column Type: " + rsMetaData.getColumnType(intColumnCountTmp));
		                        }
		                        break;
		                    }
                    	}
                    }

                    intRowCount++;
                }
            }
    		else if (blnParquetFile)
    		{
    			// Get a Record from Schema
    			record = new GenericData.Record(avroSchema);
    			
    			// One Avro record is reused for every row; each row overwrites its fields before
    			// the write.
    			while (rs2.next())
                {
                    for (int intColumnCountTmp=1; intColumnCountTmp<=intColumnCount; intColumnCountTmp++)
                    {
                    	if ((strEncryptType.equals("SHA-256")) && (lstEncryptColumns.size() > 0) && (lstEncryptColumns.contains(String.valueOf(intColumnCountTmp))))
                    	{
	                        record.put(lstColumns.get(intColumnCountTmp-1), encryptUtils.encrypt(rs2.getString(intColumnCountTmp), strEncryptType));
                    	}
                    	else if ((lstColumns != null) && (lstColumns.get(intColumnCountTmp-1) != null) && (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM")))
                    	{
	                    	if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM1"))
	                    	{
		                        record.put(lstColumns.get(intColumnCountTmp-1), strParm1);
	                    	}
	                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM2"))
	                    	{
		                        record.put(lstColumns.get(intColumnCountTmp-1), strParm2);
	                    	}
	                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM3"))
	                    	{
		                        record.put(lstColumns.get(intColumnCountTmp-1), strParm3);
	                    	}
	                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM4"))
	                    	{
		                        record.put(lstColumns.get(intColumnCountTmp-1), strParm4);
	                    	}
	                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM5"))
	                    	{
		                        record.put(lstColumns.get(intColumnCountTmp-1), strParm5);
	                    	}
	                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM6"))
	                    	{
		                        record.put(lstColumns.get(intColumnCountTmp-1), strParm6);
	                    	}
	                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM7"))
	                    	{
		                        record.put(lstColumns.get(intColumnCountTmp-1), strParm7);
	                    	}
	                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM8"))
	                    	{
		                        record.put(lstColumns.get(intColumnCountTmp-1), strParm8);
	                    	}
	                    	else
	                    	{
		                        // A JETL__PARM label with a suffix other than 1-8 falls back to
		                        // the queried value, with SQL NULL as "".
		                        record.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp):""));
	                    	}
                    	}
                    	else
                    	{
						    try
						    {
			                    switch (rsMetaData.getColumnType(intColumnCountTmp))
			                    {
			                    case java.sql.Types.NVARCHAR:
			                    case java.sql.Types.INTEGER:
			                    case java.sql.Types.VARCHAR:
			                        record.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp):""));
			                        break;
			                    case java.sql.Types.LONGVARBINARY:
			                        if (dbMetaData.getDatabaseProductName().equals("Microsoft SQL Server") && dbMetaData.getDatabaseProductName().equals("Microsoft SQL Server"))
			                        {
			                            String s1 = CheckUpdate.normalisedVersion(dbMetaData.getDatabaseProductVersion(), ".", 4);
			                            String s2 = CheckUpdate.normalisedVersion("10.00.0", ".", 4);
			                            if (s1.compareTo(s2) < 0)
			                            {
			                                record.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp):""));
			                                break;
			                            }
			                            record.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? rs2.getObject(intColumnCountTmp).toString():""));
			                            break;
			                        }
			                        record.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? rs2.getObject(intColumnCountTmp).toString():""));
			                        break;
			                    // A non-null binary value is stored as an empty string; the bytes
			                    // are not exported in this branch.
			                    case java.sql.Types.VARBINARY:
			                    {
			                        Object objTmp = rs2.getBlob(intColumnCountTmp);
			                        if (objTmp == null)
			                        {
			                            objTmp = "";
			                        }
			                        else
			                        {
			                            record.put(lstColumns.get(intColumnCountTmp-1), "");
			                        }
			                        break;
			                    }
			                    case java.sql.Types.DATE:
			                        if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))
			                        {
			                            if ((rs2.getTime(intColumnCountTmp) != null) && (!rs2.getTime(intColumnCountTmp).toString().equals("00:00:00")))
			                            {
			                                record.put(lstColumns.get(intColumnCountTmp-1), (rs2.getTimestamp(intColumnCountTmp) == null?"":rs2.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", "")));
			                            }
			                            else
			                            {
			                                record.put(lstColumns.get(intColumnCountTmp-1), (rs2.getDate(intColumnCountTmp) == null?"":rs2.getDate(intColumnCountTmp).toString()));
			                            }
			                        }
			                        else
			                        {
			                            record.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) == null?"":rs2.getObject(intColumnCountTmp).toString()));
			                        }
			                        break;
			                    case java.sql.Types.TIMESTAMP:
			                        // Timestamps are stored without their fraction, matching the
			                        // Excel and text output.
			                        record.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) == null?"":rs2.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", "")));
			                        break;
			                    case java.sql.Types.BLOB:
			                    {
			                        Object objTmp = rs2.getBlob(intColumnCountTmp);
			                        if (objTmp == null)
			                        {
			                            objTmp = "";		                    		
			                        }
			                        else
			                        {
			                            String strFileBinaryOutput = "";
			                            // A lone BLOB column's bytes go to the output path;
			                            // blnSingleBinary then stops further record writes.
			                            if (intColumnCount != 1)
			                            {
			                                strFileBinaryOutput = getFreeSideFileName(strFileOutputTmp.substring(0, strFileOutputTmp.lastIndexOf(".")) + "_" + withMilliSecondsFormatter.format(System.currentTimeMillis()));
			                            }
			                            else
			                            {
			                                this.blnSingleBinary = true;
			                                strFileBinaryOutput = strFileOutputTmp;
			                                record.put(lstColumns.get(intColumnCountTmp-1), "");
			                            }
			                            
			                            jUtils.blobToFile(rs2.getBlob(intColumnCountTmp), strFileBinaryOutput);
			                        }
			                        break;
			                    }
			                    case java.sql.Types.CLOB:
			                    {
			                    	Object objTmp = rs2.getClob(intColumnCountTmp);
			                    	if (objTmp == null)
			                    	{
			                    		objTmp = "";		                    		
			                    	}
			                    	else
			                    	{
			                    		objTmp = jUtils.clobToString(rs2.getClob(intColumnCountTmp));
			                    	}
			                    	
			                        record.put(lstColumns.get(intColumnCountTmp-1), (objTmp == null?"":objTmp.toString()));
			                        break;
			                    }
			                    default:
			                        try
			                        {
			                            record.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) == null?"":rs2.getString(intColumnCountTmp)));
			                        }
			                        catch(Exception ex)
			                        {
			                            logger.error("Column Type: " + rsMetaData.getColumnType(intColumnCountTmp));
			                            
			                            record.put(lstColumns.get(intColumnCountTmp-1), "");
			                        }
			                        break;
			                    }
						    }
						    catch(Exception ex)
						    {
		                    	// A value whose type handling threw is retried as a plain string;
		                    	// if that fails too it is stored as "" so every field stays set.
		                    	try
		                    	{
			                        record.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) == null?"":rs2.getString(intColumnCountTmp)));
		                    	}
		                    	catch(Exception ex2)
		                    	{
		                            logger.error("Column Type: " + rsMetaData.getColumnType(intColumnCountTmp));
		                            
			                        record.put(lstColumns.get(intColumnCountTmp-1), "");
		                    	}
						    }
                    	}
                    }

                    // Writing record to Parquet file //
                	if (!blnSingleBinary)
                	{
                		// In single-binary mode the output path already holds the BLOB bytes, so
                		// no records are added.
                		parquetWriter.write(record);
                	}
                	
	            	// Verificar se deve dividir o arquivo
					if (intSplitFileSize > 0)
					{
						// getDataSize covers the bytes the writer holds for the current file. With
						// intSplitFileSize 100, the file rolls over once it reaches 100 * 1024 *
						// 1024 bytes.
						if (parquetWriter.getDataSize()/(1024*1024) >= intSplitFileSize)
		    			{
		    				// Close current parquet writer
							parquetWriter.close();
							// Closing writes the Parquet footer; the file is complete before the
							// next one starts.
							parquetWriter = null;
		    				
		    				// Delete crc file
		    				boolean blnSucess = Files.deleteIfExists(Paths.get(strFileOutputTmp.replace(FilenameUtils.getName(strFileOutputTmp), "." + FilenameUtils.getName(strFileOutputTmp) + ".crc")));
		    				// Hadoop's local file system leaves a "." + name + ".crc" checksum
		    				// file beside the output; it is deleted after each close.
		    				logger.info("CRC File Deleted: " + blnSucess);
		    				logger.info("Exists: " + Files.exists(Paths.get(strFileOutputTmp + ".crc")));
		    				
		    				// Register a new file to export
		    				int intTotalRecordPrevious = 0;
		                    for (String strKeyTmp : lstFileOutput.keySet()) 
		                    {
		                        intTotalRecordPrevious += lstFileOutput.get(strKeyTmp);
		                    }
		                    // Rows in this file = intRowCount minus rows recorded for earlier
		                    // files. The current row is not yet counted into intRowCount, so the
		                    // file gets exactly the rows written to it.
		                    lstFileOutput.replace(strFileOutputTmp, (intRowCount-intTotalRecordPrevious));
		                    intDestinyCount += (intRowCount-intTotalRecordPrevious);
		                    
		                    // Follow-on Parquet files use '-' before the counter: after
		                    // "/out/a_000000000.parquet" comes "/out/a-000000001.parquet".
		                    strFileOutputTmp = strFullFilePath.substring(0, strFullFilePath.length()-8) + "-" + String.format("%09d", lstFileOutput.size()) + strFullFilePath.substring(strFullFilePath.length()-8);
		                    
		                    lstFileOutput.put(strFileOutputTmp, 0);
		                    
		                    logger.info("[JiangETLExportFile][" + strJobName + "][execute] Exporting to file " + strFileOutputTmp);
		                    
		                    // Criar escritor para o novo arquivo
		                    parquetWriter = (ParquetWriter) new AvroParquetWriter(new Path(strFileOutputTmp), avroSchema, CompressionCodecName.UNCOMPRESSED, intParquetRowGroupSize, intParquetPageSize, false);
		    			}
					}
                	
					// Counts the row after any split so the split arithmetic above sees rows
					// written so far.
					intRowCount++;
                }
            }
            else // Text file
    		{
            	if (blnJSONFile)
            	{
            		// Parser JSON
            		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
            		
            		// A LinkedHashMap keeps the columns in query order in each JSON line; it is
            		// cleared after every row.
            		LinkedHashMap<String, Object> lstJSONRecord = new LinkedHashMap<String, Object>();
            		
	    			JSONParser jsonParser = new JSONParser();
	    			
	    			ContainerFactory orderedKeyFactory = new ContainerFactory() {
	    			     public List creatArrayContainer() {
	    			        return null;
	    			     }

	    			     // Parsed MongoDB documents become LinkedHashMaps, so their key order
	    			     // survives into the output line.
	    			     public Map createObjectContainer() {
	    			        return new LinkedHashMap();
	    			     }

	    			};
	                while (rs2.next())
	                {
	                    strLine = "";
	                    if (strTextQualifier == null) strTextQualifier = "";

                        for (int intColumnCountTmp=1; intColumnCountTmp<=intColumnCount; intColumnCountTmp++)
	                    {
	                    	if ((strEncryptType.equals("SHA-256")) && (lstEncryptColumns.size() > 0) && (lstEncryptColumns.contains(String.valueOf(intColumnCountTmp))))
	                    	{
	                        	// SQL NULL becomes "" instead of being passed to encrypt.
	                        	lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null?encryptUtils.encrypt(rs2.getString(intColumnCountTmp), strEncryptType):""));
	                    	}
	                    	else if ((lstColumns != null) && (lstColumns.get(intColumnCountTmp-1) != null) && (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM")))
	                    	{
		                    	if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM1"))
		                    	{
		                    		// If a field qualifier is set its occurrences are doubled;
		                    		// otherwise the text qualifier's are. An absent parameter
		                    		// becomes "".
		                    		lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (strParm1 != null ? (!strFieldQualifier.equals("")?strParm1.replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?strParm1.replace(strTextQualifier,strTextQualifier+strTextQualifier):strParm1)) : ""));
		                    	}
		                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM2"))
		                    	{
	                                lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (strParm2 != null ? (!strFieldQualifier.equals("")?strParm2.replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?strParm2.replace(strTextQualifier,strTextQualifier+strTextQualifier):strParm2)) : ""));
		                    	}
		                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM3"))
		                    	{
	                                lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (strParm3 != null ? (!strFieldQualifier.equals("")?strParm3.replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?strParm3.replace(strTextQualifier,strTextQualifier+strTextQualifier):strParm3)) : ""));
		                    	}
		                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM4"))
		                    	{
	                                lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (strParm4 != null ? (!strFieldQualifier.equals("")?strParm4.replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?strParm4.replace(strTextQualifier,strTextQualifier+strTextQualifier):strParm4)) : ""));
		                    	}
		                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM5"))
		                    	{
	                                lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (strParm5 != null ? (!strFieldQualifier.equals("")?strParm5.replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?strParm5.replace(strTextQualifier,strTextQualifier+strTextQualifier):strParm5)) : ""));
		                    	}
		                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM6"))
		                    	{
	                                lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (strParm6 != null ? (!strFieldQualifier.equals("")?strParm6.replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?strParm6.replace(strTextQualifier,strTextQualifier+strTextQualifier):strParm6)) : ""));
		                    	}
		                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM7"))
		                    	{
	                                lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (strParm7 != null ? (!strFieldQualifier.equals("")?strParm7.replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?strParm7.replace(strTextQualifier,strTextQualifier+strTextQualifier):strParm7)) : ""));
		                    	}
		                    	else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM8"))
		                    	{
	                                lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (strParm8 != null ? (!strFieldQualifier.equals("")?strParm8.replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?strParm8.replace(strTextQualifier,strTextQualifier+strTextQualifier):strParm8)) : ""));
		                    	}
		                    	else
		                    	{
	                                lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strTextQualifier,strTextQualifier+strTextQualifier):rs2.getString(intColumnCountTmp))) : ""));
		                    	}
	                    	}
	                    	else if (strExportId.equals("-1")) // Qualify column values
	                    	{    	                		
		                    // The qualifying branch, used when settings came through the second
		                    // constructor, doubles qualifier characters inside string values
		                    // before Gson escapes them.
		                    switch (rsMetaData.getColumnType(intColumnCountTmp))
		                    {
		                    case java.sql.Types.NVARCHAR:
		                    case java.sql.Types.INTEGER:
		                    case java.sql.Types.VARCHAR:
		                        lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strTextQualifier,strTextQualifier+strTextQualifier):rs2.getString(intColumnCountTmp))) : ""));
		                        break;
		                    case java.sql.Types.LONGVARBINARY:
		                        if (dbMetaData.getDatabaseProductName().equals("Microsoft SQL Server") && dbMetaData.getDatabaseProductName().equals("Microsoft SQL Server"))
		                        {
		                            String s1 = CheckUpdate.normalisedVersion(dbMetaData.getDatabaseProductVersion(), ".", 4);
		                            String s2 = CheckUpdate.normalisedVersion("10.00.0", ".", 4);
		                            if (s1.compareTo(s2) < 0)
		                            {
		                                lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strTextQualifier,strTextQualifier+strTextQualifier):rs2.getString(intColumnCountTmp))) : ""));
		                                break;
		                            }
		                            lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getObject(intColumnCountTmp).toString().replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?rs2.getObject(intColumnCountTmp).toString().replace(strTextQualifier,strTextQualifier+strTextQualifier):rs2.getObject(intColumnCountTmp).toString())) : ""));
		                            break;
		                        }
		                        lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getObject(intColumnCountTmp).toString().replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?rs2.getObject(intColumnCountTmp).toString().replace(strTextQualifier,strTextQualifier+strTextQualifier):rs2.getObject(intColumnCountTmp).toString())) : ""));
		                        break;
		                    case java.sql.Types.VARBINARY:
		                    case java.sql.Types.BLOB:
		                    {
		                        Object objTmp = rs2.getBlob(intColumnCountTmp);
		                        if (objTmp == null)
		                        {
		                          objTmp = "";		                    		
		                        }
		                        else
		                        {
		                          String strFileBinaryOutput = "";
		                          // Multi-column BLOBs go to side files; the JSON line holds no
		                          // value for them.
		                          if (intColumnCount != 1)
		                          {
		                              strFileBinaryOutput = getFreeSideFileName(strFileOutputTmp.substring(0, strFileOutputTmp.lastIndexOf(".")) + "_" + withMilliSecondsFormatter.format(System.currentTimeMillis()));
		                          }
		                          else
		                          {
		                              this.blnSingleBinary = true;
		                              strFileBinaryOutput = strFileOutputTmp;
		                              
		                              // A lone BLOB column closes the JSON writer so the bytes can
		                              // go to the output path instead.
		                              bw.close();
		                          }
		                          
		                          jUtils.blobToFile(rs2.getBlob(intColumnCountTmp), strFileBinaryOutput);
		                        }
		                        break;
		                    }
		                    case java.sql.Types.DATE:
		                        if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))
		                        {
		                            if ((rs2.getTime(intColumnCountTmp) != null) && (!rs2.getTime(intColumnCountTmp).toString().equals("00:00:00")))
		                            {
		                                lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getTimestamp(intColumnCountTmp) != null ? rs2.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", "") : ""));
		                            }
		                            else
		                            {
		                                lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getDate(intColumnCountTmp) != null ? rs2.getDate(intColumnCountTmp).toString() : ""));
		                            }
		                        }
		                        else
		                        {
	                                lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? rs2.getObject(intColumnCountTmp).toString() : ""));
		                        }
		                        break;
		                    case java.sql.Types.TIMESTAMP:
	                            // getObject is tested first, so a NULL timestamp becomes ""
	                            // without calling toString on null.
	                            lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? rs2.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", "") : ""));
		                        break;
		                    case java.sql.Types.CLOB:
		                    {
		                    	Object objTmp = rs2.getClob(intColumnCountTmp);
		                    	if (objTmp == null)
		                    	{
		                    		objTmp = "";		                    		
		                    	}
		                    	else
		                    	{
		                    		objTmp = jUtils.clobToString(rs2.getClob(intColumnCountTmp));
		                    	}
		                    	
	                            lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (objTmp != null?(!strFieldQualifier.equals("") ? objTmp.toString().replace(strFieldQualifier,strFieldQualifier+strFieldQualifier) : (!strTextQualifier.equals("") ? objTmp.toString().replace(strTextQualifier,strTextQualifier+strTextQualifier) : objTmp.toString())):""));
		                        break;
		                    }
		                    default:
		                        try
		                        {
		                            lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strTextQualifier,strTextQualifier+strTextQualifier):rs2.getString(intColumnCountTmp))) : ""));
		                        }
		                        catch(Exception ex)
		                        {
		                            logger.error("Column Type: " + rsMetaData.getColumnType(intColumnCountTmp));
		                        }
		                        break;
		                    }	                    
	                    	}
	                    	else
	                    	{
		                    switch (rsMetaData.getColumnType(intColumnCountTmp))
		                    {
		                    case java.sql.Types.NVARCHAR:
		                    case java.sql.Types.INTEGER:
		                        lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp):""));
		                        break;
		                    case java.sql.Types.VARCHAR:
		                        // Unlike the other types in this branch, a VARCHAR SQL NULL is
		                        // stored as null rather than "".
		                        lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp):null));
		                        break;
		                    case java.sql.Types.LONGVARBINARY:
		                        if (dbMetaData.getDatabaseProductName().equals("Microsoft SQL Server") && dbMetaData.getDatabaseProductName().equals("Microsoft SQL Server"))
		                        {
		                            String s1 = CheckUpdate.normalisedVersion(dbMetaData.getDatabaseProductVersion(), ".", 4);
		                            String s2 = CheckUpdate.normalisedVersion("10.00.0", ".", 4);
		                            if (s1.compareTo(s2) < 0)
		                            {
		                                lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp) : ""));
		                                break;
		                            }
		                            lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? rs2.getObject(intColumnCountTmp).toString() : ""));
		                            break;
		                        }
		                        lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? rs2.getObject(intColumnCountTmp).toString() : ""));
		                        break;
		                    case java.sql.Types.VARBINARY:
		                    case java.sql.Types.BLOB:
		                    {
		                        Object objTmp = rs2.getBlob(intColumnCountTmp);
		                        if (objTmp == null)
		                        {
		                          objTmp = "";		                    		
		                        }
		                        else
		                        {
		                          String strFileBinaryOutput = "";
		                          if (intColumnCount != 1)
		                          {
		                              strFileBinaryOutput = getFreeSideFileName(strFileOutputTmp.substring(0, strFileOutputTmp.lastIndexOf(".")) + "_" + withMilliSecondsFormatter.format(System.currentTimeMillis()));
		                          }
		                          else
		                          {
		                              this.blnSingleBinary = true;
		                              strFileBinaryOutput = strFileOutputTmp;
		                              
		                              bw.close();
		                          }
		                          
		                          jUtils.blobToFile(rs2.getBlob(intColumnCountTmp), strFileBinaryOutput);
		                        }
		                        break;
		                    }
		                    case java.sql.Types.DATE:
		                        if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))
		                        {
		                            if ((rs2.getTime(intColumnCountTmp) != null) && (!rs2.getTime(intColumnCountTmp).toString().equals("00:00:00")))
		                            {
		                                lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getTimestamp(intColumnCountTmp) != null ? rs2.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", "") : ""));
		                            }
		                            else
		                            {
		                                lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getDate(intColumnCountTmp) != null ? rs2.getDate(intColumnCountTmp).toString() : ""));
		                            }
		                        }
		                        else
		                        {
		                            lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? rs2.getObject(intColumnCountTmp).toString() : ""));
		                        }
		                        break;
		                    case java.sql.Types.TIMESTAMP:
		                        lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? rs2.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", "") : ""));
		                        break;
		                    case java.sql.Types.CLOB:
		                    {
		                    	Object objTmp = rs2.getClob(intColumnCountTmp);
		                    	if (objTmp == null)
		                    	{
		                    		objTmp = "";		                    		
		                    	}
		                    	else
		                    	{
		                    		objTmp = jUtils.clobToString(rs2.getClob(intColumnCountTmp));
		                    	}
		                    	
		                    	lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (objTmp != null?objTmp.toString():""));
		                        break;
		                    }
		                    case java.sql.Types.OTHER:
		                    {
		                    	Object objTmp;
		                    	if (rs2.getObject(intColumnCountTmp) != null)
		                    	{
		                    		// MongoDB values whose text starts with "[Document" or
		                    		// "Document{" are turned into JSON text and parsed back into
		                    		// ordered maps, so they appear as nested JSON instead of
		                    		// quoted strings.
		                    		if ((rs2.getString(intColumnCountTmp).startsWith("[Document")) && (mapConnectionTmp.get("tipo-conexao").equals("MONGODB")))
		                        	{
		                    			objTmp = rs2.getObject(intColumnCountTmp);
		                    			if (objTmp instanceof ArrayList<?>)
		                    			{
		                        			ArrayList<Document> arrDocument = (ArrayList<Document>) objTmp;
	                        				// A list of documents becomes "[" + each toJson + " ,"
	                        				// with the last two characters cut before "]". Two
	                        				// documents give [{…} ,{…}].
	                        				String strDocumentoTmp = "[";
		                        			for (Document docTmp : arrDocument) {
		                        				strDocumentoTmp += docTmp.toJson() + " ,";
		                        			}
		                        			objTmp = strDocumentoTmp.substring(0, strDocumentoTmp.length()-2)+"]";
		                    			}
		                    			else if (objTmp instanceof Document)
		                    			{
		                            		Document docTmp = (Document) objTmp;
		                            		objTmp = docTmp.toJson();
		                    			}
		                    			
	    			            		// Parsing with orderedKeyFactory keeps the document's key
	    			            		// order when Gson writes the line.
	    			            		objTmp = jsonParser.parse(objTmp.toString(), orderedKeyFactory);
	    			            		
		                        		lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (objTmp != null?objTmp:""));
		                        	}
		                    		else if ((rs2.getString(intColumnCountTmp).startsWith("Document{")) && (mapConnectionTmp.get("tipo-conexao").equals("MONGODB")))
		                        	{
		                    			objTmp = rs2.getObject(intColumnCountTmp);
		                    			if (objTmp instanceof ArrayList<?>)
		                    			{
		                        			ArrayList<Document> arrDocument = (ArrayList<Document>) objTmp;
	                        				String strDocumentoTmp = "[";
		                        			for (Document docTmp : arrDocument) {
		                        				strDocumentoTmp += docTmp.toJson() + " ,";
		                        			}
		                        			objTmp = strDocumentoTmp.substring(0, strDocumentoTmp.length()-2)+"]";
		                    			}
		                    			else if (objTmp instanceof Document)
		                    			{
		                            		Document docTmp = (Document) objTmp;
		                            		objTmp = docTmp.toJson();
		                    			}
		                    			
	    			            		objTmp = jsonParser.parse(objTmp.toString(), orderedKeyFactory);
	    			            		
		                        		lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (objTmp != null?objTmp:""));
		                        	}
			                  		else if ((rs2.getString(intColumnCountTmp).indexOf("GMT-") > -1) && (mapConnectionTmp.get("tipo-conexao").equals("MONGODB")))
			                  		{
			                  			// A MongoDB date string containing "GMT-" is reformatted
			                  			// in GMT; if it cannot be parsed the original text is
			                  			// kept.
			                  			objTmp = convertMongoDate(rs2.getString(intColumnCountTmp));
			                            lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (objTmp != null ? objTmp.toString() : ""));
			                  		}
		                    		else
		                    		{
			                            objTmp = rs2.getString(intColumnCountTmp);
			                            lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (objTmp != null ? objTmp.toString() : ""));
		                    		}
		                    	}
		                    	else
		                    	{
		                            // SQL NULL in an OTHER column becomes "".
		                            objTmp = "";
		                            lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (objTmp != null ? objTmp.toString() : ""));
		                    	}

	                            break;
		                    }
		                    default:
		                        try
		                        {
		                        	lstJSONRecord.put(lstColumns.get(intColumnCountTmp-1), (rs2.getObject(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp):""));
		                        }
		                        catch(Exception ex)
		                        {
		                            logger.error("Column Type: " + rsMetaData.getColumnType(intColumnCountTmp));
		                        }
		                        break;
		                    }
	                    	}
	                    }

	                	if (!blnSingleBinary)
	                	{
		                    if (!mapConnectionTmp.get("tipo-conexao").equals("MONGODB"))
		                    {
	                			strLine = gson.toJson(lstJSONRecord);
		                    }
		                    else
		                    {
                    			// A MongoDB row whose only column is "json" is written as
                    			// {"json":…} from the value's text; every other row goes through
                    			// Gson.
                    			if (!(lstJSONRecord.containsKey("json") && (lstJSONRecord.size() == 1)))
                    			{
                        			strLine = gson.toJson(lstJSONRecord);
                    			}
                    			else
                    			{
                        			strLine = "{\"json\":" + ((lstJSONRecord.containsKey("json")?lstJSONRecord.get("json").toString():"")) + "}";
                    			}
		                    }
	                		
	                		lstJSONRecord.clear();

	                        // Each JSON line ends with the configured row delimiter, so the file
	                        // holds one object per line.
	                        if (strRowDelimiter.equals("{LF}"))
	                        {
	                        	strLine += LF;
	                        }
	                        else if (strRowDelimiter.equals("{CR}{LF}"))
	                        {
	                        	strLine += "\r\n";
	                        }
	                        else if (strRowDelimiter.equals("{CR}"))
	                        {
	                        	strLine += CR;
	                        }
	                        else // Default
	                        {
	                        	strLine += System.lineSeparator();
	                        }
	                        
			        		bw.write(strLine);
	                	}

	            		if (intSplitFileSize > 0)
						{
	            			if (!blnExcelFile)
	            			{
	            				if (!blnSingleBinary)
	            				{
	            					// Flushing makes Files.size below see every byte written so
	            					// far.
	            					bw.flush();
	            				}
	            				// Integer division in megabytes: with a threshold of 50, a file of
	            				// 52,428,799 bytes reads as 49 and stays open; at 52,428,800 bytes
	            				// it reads as 50 and is closed.
	            				if ((Files.size(Paths.get(strFileOutputTmp)))/(1024*1024) >= intSplitFileSize)
	            				{
	            					// Close file
	            					bw.close();
	            					
	            					// Register a new file to export
	            					int intTotalRecordPrevious = 0;
	            					for (String strKeyTmp : lstFileOutput.keySet()) 
	            					{
	            						intTotalRecordPrevious += lstFileOutput.get(strKeyTmp);
	            					}
	            					// Example: 10 rows with a split after row 6 records 6 here.
	            					// The final tally later gives the second file 10+1-(1+6) = 4.
	            					lstFileOutput.replace(strFileOutputTmp, (intRowCount-intTotalRecordPrevious));
	            					intDestinyCount += (intRowCount-intTotalRecordPrevious);
	            					
	            					if (strFullFilePath.toLowerCase().endsWith(".parquet"))
	            					{
	            						strFileOutputTmp = strFullFilePath.substring(0, strFullFilePath.length()-8) + "_" + String.format("%09d", lstFileOutput.size()) + strFullFilePath.substring(strFullFilePath.length()-8);
	            					}
	            					else if (strFullFilePath.toLowerCase().endsWith(".json"))
	            					{
	            						strFileOutputTmp = strFullFilePath.substring(0, strFullFilePath.length()-5) + "_" + String.format("%09d", lstFileOutput.size()) + strFullFilePath.substring(strFullFilePath.length()-5);
	            					}
	            					else
	            					{
	            						strFileOutputTmp = strFullFilePath.substring(0, strFullFilePath.length()-4) + "_" + String.format("%09d", lstFileOutput.size()) + strFullFilePath.substring(strFullFilePath.length()-4);
	            					}
	            					
	            					// The new name's counter is lstFileOutput.size() before the
	            					// put, so the second file ends "_000000001".
	            					lstFileOutput.put(strFileOutputTmp, 0);
	            					
	                    			logger.debug("[JiangETLExportFile][" + strJobName + "][execute] Exporting to file " + strFileOutputTmp);
	                    					                    			
	                    			// Open output file
	                    			if (blnAppendToFile) 
	                    			{
	                    				// Follow-on files use plain UTF-8 for UTF-8-BOM and get no
	                    				// byte-order mark.
	                    				out = new OutputStreamWriter(new FileOutputStream(new File(strFileOutputTmp), true), (strEncoding.equals("UTF-8-BOM") ? "UTF-8" : strEncoding));
	                    			} 
	                    			else
	                    			{
	                    				out = new OutputStreamWriter(new FileOutputStream(new File(strFileOutputTmp), false), (strEncoding.equals("UTF-8-BOM") ? "UTF-8" : strEncoding));
	                    			}
	                    			
	                    			bw = new BufferedWriter(out, 20*1024*1024);
	            				}
	            			}
						}

						intRowCount++;
	                }
            	}
            	else
            	{
	                // Maps each column number to a writer chosen once from the first row's
	                // metadata. Later rows reuse it instead of testing the type per value.
	                Map<Integer, MapExportColumns> mapWriteMethod = new HashMap<Integer, MapExportColumns>();
	                
	                while (rs2.next())
	                {
	                    strLine = "";
	                    if (strTextQualifier == null) strTextQualifier = "";
	                    
	                    // Writers are built once, on the first row. They read rs2, the qualifiers
	                    // and the parameters when called, so each row's current values are used.
	                    if (mapWriteMethod.size() == 0)
	                    {
		                    for (int intColumnCountTmp=1; intColumnCountTmp<=intColumnCount; intColumnCountTmp++)
		                    {
		                    	// Selection order per column: SHA-256 list first, then JETL__PARM
		                    	// labels, then the type switch. In the type switch the qualifying
		                    	// variant is used when strExportId is "-1".
		                    	if ((strEncryptType.equals("SHA-256")) && (lstEncryptColumns.size() > 0) && (lstEncryptColumns.contains(String.valueOf(intColumnCountTmp))))
		                    	{
		                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
		                    			
			    			           // The parameter shadows the loop variable; the column read
			    			           // is the one passed at call time, which equals the key the
			    			           // writer is stored under.
			    			           public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                           {
			                    		   // Generar hash de acordo con o tipo setado no param
		                                   try
		                                   {
		                                       // Only the field qualifier wraps hashed values; a
		                                       // failure is logged and the field is left out of the
		                                       // line.
		                                       strLine += 
		                                       (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
		                                       (rs2.getObject(intColumnCountTmp) != null ? encryptUtils.encrypt(rs2.getString(intColumnCountTmp), strEncryptType):"") + 
		                                       (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
		                                       (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
		                                   }
		                                   catch(Exception ex)
		                                   {
		                                	   logger.error("Error - " + ex.toString());
		                                   }
		                            		
			                               return strLine;
			                           }
		                    		});
		                    	}
		                    	else if ((lstColumns != null) && (lstColumns.get(intColumnCountTmp-1) != null) && (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM")))
		                    	{
		                    		if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM1"))
		                    		{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
		
				    			            public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                            {
				                            	try
				                            	{
				    				            	// Parameter columns write the job parameter whatever
				    				            	// the query returned, with no qualifier doubling.
				    				            	strLine += 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (strParm1 != null ? strParm1 : "") + 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
				                            	}
			                            		catch(Exception ex)
			                            		{
			                            			logger.error("Error - " + ex.toString());
			                            		}
			    				            	
				                                return strLine;
				                            }
			                    		});
		                    		}
		                    		else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM2"))
		                    		{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
		
				    			            public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                            {
			                            		try
			                            		{
				    				            	strLine += 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (strParm2 != null ? strParm2 : "") + 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            		}
			                            		catch(Exception ex)
			                            		{
			                            			logger.error("Error - " + ex.toString());
			                            		}
			    				            	
				                                return strLine;
				                            }
			                    		});
		                    		}
		                    		else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM3"))
		                    		{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
		
				    			            public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                            {
			                            		try
			                            		{
				    				            	strLine += 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (strParm3 != null ? strParm3 : "") + 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            		}
			                            		catch(Exception ex)
			                            		{
			                            			logger.error("Error - " + ex.toString());
			                            		}
			    				            	
				                                return strLine;
				                            }
			                    		});
		                    		}
		                    		else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM4"))
		                    		{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
		
				    			            public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                            {
			                            		try
			                            		{
				    				            	strLine += 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (strParm4 != null ? strParm4 : "") + 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            		}
			                            		catch(Exception ex)
			                            		{
			                            			logger.error("Error - " + ex.toString());
			                            		}
			    				            	
				                                return strLine;
				                            }
			                    		});
		                    		}
		                    		else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM5"))
		                    		{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
		
				    			            public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                            {
			                            		try
			                            		{
				    				            	strLine += 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (strParm5 != null ? strParm5 : "") + 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            		}
			                            		catch(Exception ex)
			                            		{
			                            			logger.error("Error - " + ex.toString());
			                            		}
			    				            	
				                                return strLine;
				                            }
			                    		});
		                    		}
		                    		else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM6"))
		                    		{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
		
				    			            public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                            {
			                            		try
			                            		{
				    				            	strLine += 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (strParm6 != null ? strParm6 : "") + 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            		}
			                            		catch(Exception ex)
			                            		{
			                            			logger.error("Error - " + ex.toString());
			                            		}
			    				            	
				                                return strLine;
				                            }
			                    		});
		                    		}
		                    		else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM7"))
		                    		{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
		
				    			            public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                            {
			                            		try
			                            		{
				    				            	strLine += 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (strParm7 != null ? strParm7 : "") + 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            		}
			                            		catch(Exception ex)
			                            		{
			                            			logger.error("Error - " + ex.toString());
			                            		}
			    				            	
				                                return strLine;
				                            }
			                    		});
		                    		}
		                    		else if (lstColumns.get(intColumnCountTmp-1).startsWith("JETL__PARM8"))
		                    		{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
		
				    			            public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                            {
			                            		try
			                            		{
				    				            	strLine += 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (strParm8 != null ? strParm8 : "") + 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            		}
			                            		catch(Exception ex)
			                            		{
			                            			logger.error("Error - " + ex.toString());
			                            		}
			    				            	
				                                return strLine;
				                            }
			                    		});
		                    		}
		                    		else
		                    		{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
		
				    			            public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                            {
			                            		try
			                            		{
				    				            	// A JETL__PARM label with a suffix other than 1-8
				    				            	// writes the queried value.
				    				            	strLine += 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (rs2.getObject(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp):"") + 
				                                    (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                                    (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            		}
			                            		catch(Exception ex)
			                            		{
			                            			logger.error("Error - " + ex.toString());
			                            		}
			    				            	
				                                return strLine;
				                            }
			                    		});
		                    		}
		                    	}
		                    	else if (strExportId.equals("-1")) // Qualify column values
		                    	{	                		
			                    switch (rsMetaData.getColumnType(intColumnCountTmp))
			                    {
			                    case java.sql.Types.NVARCHAR:
			                    {
			                		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			
					            	public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                        {
	                            		try
	                            		{
			                        		// NVARCHAR with text qualifier '"' and no field
			                        		// qualifier: He said "hi" is written as "He said
			                        		// ""hi""".
			                        		strLine += 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (!strTextQualifier.equals("")?strTextQualifier:"") + 
				                            (rs2.getObject(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strTextQualifier,strTextQualifier+strTextQualifier):rs2.getString(intColumnCountTmp))) : "") + 
				                            (!strTextQualifier.equals("")?strTextQualifier:"") + 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            		}
	                            		catch(Exception ex)
	                            		{
	                            			logger.error("Error - " + ex.toString());
	                            		}
				    				            	
			                            return strLine;
			                        }
			                		});
			                        break;
			                    }
			                    case java.sql.Types.BIGINT:
			                    case java.sql.Types.DECIMAL:
			                    case java.sql.Types.INTEGER:
			                    case java.sql.Types.FLOAT:
			                    case java.sql.Types.REAL:
			                    {
			                		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			
					            	public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                        {
	                            		try
	                            		{
				                    		// Numeric types get only the field qualifier;
				                    		// occurrences of it in the text are doubled.
				                    		strLine += 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (rs2.getObject(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):rs2.getString(intColumnCountTmp)) : "") + 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            		}
	                            		catch(Exception ex)
	                            		{
	                            			logger.error("Error - " + ex.toString());
	                            		}
				    				            	
			                            return strLine;
			                        }
			                		});				                        
			                        break;
			                    }
			                    case java.sql.Types.LONGVARBINARY:
			                    {
			                		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			
					            	public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                        {
	                            		try
	                            		{
	                            			// The existing version rule applies to SQL Server:
	                            			// before 10.00.0 the value is read as a string,
	                            			// otherwise through getObject().toString().
	                            			if (dbMetaData.getDatabaseProductName().equals("Microsoft SQL Server") && dbMetaData.getDatabaseProductName().equals("Microsoft SQL Server"))
	                            			{
	                            				String s1 = CheckUpdate.normalisedVersion(dbMetaData.getDatabaseProductVersion(), ".", 4);
	                            				String s2 = CheckUpdate.normalisedVersion("10.00.0", ".", 4);
	                            				if (s1.compareTo(s2) < 0)
	                            				{
	                            					strLine += 
	                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
	                            					(rs2.getObject(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strTextQualifier,strTextQualifier+strTextQualifier):rs2.getString(intColumnCountTmp))) : "") + 
	                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
	                            					(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            				}
	                            				else
	                            				{
	                            					strLine += 
	                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
	                            					(rs2.getObject(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getObject(intColumnCountTmp).toString().replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?rs2.getObject(intColumnCountTmp).toString().replace(strTextQualifier,strTextQualifier+strTextQualifier):rs2.getObject(intColumnCountTmp).toString())) : "") + 
	                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
	                            					(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            				}
	                            			}
	                            			else
	                            			{
	                            				strLine += 
	                            				(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
	                            				(rs2.getObject(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getObject(intColumnCountTmp).toString().replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?rs2.getObject(intColumnCountTmp).toString().replace(strTextQualifier,strTextQualifier+strTextQualifier):rs2.getObject(intColumnCountTmp).toString())) : "") + 
	                            				(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
	                            				(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            			}
	                            		}
	                            		catch(Exception ex)
	                            		{
	                            			logger.error("Error - " + ex.toString());
	                            		}
				    				            	
			                            return strLine;
			                        }
			                		});				                        
			                        break;
			                    }
			                    case java.sql.Types.VARBINARY:
			                    case java.sql.Types.BLOB:
			                    {
				            		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
					
					                    public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                        {
			                            	try
			                            	{
				                        		Object objTmp = rs2.getBlob(intColumnCountTmp);
				                        		if (objTmp == null)
				                        		{
				                        			objTmp = "";		                    		
				                        		}
				                        		else
				                        		{
					                                String strFileBinaryOutput = "";
					                                // Multi-column BLOBs go to side files named by
					                                // getFreeSideFileName and add nothing to the line;
					                                // the next field still starts after the previous
					                                // delimiter.
					                                if (intColumnCount != 1)
					                                {
					                                    strFileBinaryOutput = getFreeSideFileName(strFileOutputTmp.substring(0, strFileOutputTmp.lastIndexOf(".")) + "_" + withMilliSecondsFormatter.format(System.currentTimeMillis()));
					                                }
					                                else
					                                {
					                                    // A lone BLOB column closes the text writer; the
					                                    // BLOB bytes become the output file and row writing
					                                    // stops.
					                                    blnSingleBinary = true;
					                                    strFileBinaryOutput = strFileOutputTmp;
					                                    
					                                    bw.close();
					                                }
					                                
					                                jUtils.blobToFile(rs2.getBlob(intColumnCountTmp), strFileBinaryOutput);
				                        		}
			                            	}
			                            	catch(Exception ex)
			                            	{
			                            		logger.error("Error - " + ex.toString());
			                            	}
					
					                        return strLine;
					                    }
				                	});				                        
				                    break;
			                    }
			                    case java.sql.Types.NUMERIC:
			                    {
			                    	// NUMERIC has two writers: with a field qualifier the value is
			                    	// always wrapped and doubled; otherwise it is written as it
			                    	// is.
			                    	if (!strFieldQualifier.equals(""))
			                    	{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			                    			
			                    			public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                    			{
			                    				try
			                    				{
			                    					// getString is tested for null, so SQL NULL becomes
			                    					// an empty wrapped field, such as "" between
			                    					// delimiters.
			                    					strLine += 
			                    					strFieldQualifier + 
			                    					(rs2.getString(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp).replace(strFieldQualifier,strFieldQualifier+strFieldQualifier) : "") + 
			                    					strFieldQualifier + 
			                    					(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                    				}
			                    				catch(Exception ex)
			                    				{
			                    					logger.error("Error - " + ex.toString());
			                    				}
			                    				
			                    				return strLine;
			                    			}
			                    		});
			                    		break;
			                    	}
			                		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			
					            	public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                        {
	                            		try
	                            		{
				                    		strLine += 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (rs2.getObject(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):rs2.getString(intColumnCountTmp)) : "") + 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            		}
	                            		catch(Exception ex)
	                            		{
	                            			logger.error("Error - " + ex.toString());
	                            		}
				    				            	
			                            return strLine;
			                        }
			                		});				                        
			                        break;
			                    }
			                    case java.sql.Types.DOUBLE:
			                    {
			                    	if (!strFieldQualifier.equals(""))
			                    	{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			                    			
			                    			public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                    			{
			                    				try
			                    				{
			                    					strLine += 
			                    					strFieldQualifier + 
			                    					(rs2.getObject(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp).replace(strFieldQualifier,strFieldQualifier+strFieldQualifier) : "") + 
			                    					strFieldQualifier + 
			                    					(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                    				}
			                    				catch(Exception ex)
			                    				{
			                    					logger.error("Error - " + ex.toString());
			                    				}
			                    				
			                    				return strLine;
			                    			}
			                    		});
			                    		break;
			                    	}
			                		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			
					            	public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                        {
	                            		try
	                            		{
				                    		strLine += 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (rs2.getObject(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):rs2.getString(intColumnCountTmp)) : "") + 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            		}
	                            		catch(Exception ex)
	                            		{
	                            			logger.error("Error - " + ex.toString());
	                            		}
				    				            	
			                            return strLine;
			                        }
			                		});				                        
			                        break;
			                    }
			                    case java.sql.Types.VARCHAR:
			                    {
			                    	// VARCHAR picks one of three writers: text qualifier (inside
			                    	// the field qualifier if set), field qualifier only, or no
			                    	// wrapping.
			                    	if (!strTextQualifier.equals(""))
			                    	{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			                    			
			                    			public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                    			{
			                    				try
			                    				{
			                    					strLine += 
			                    					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
			                    					(!strTextQualifier.equals("")?strTextQualifier:"") + 
			                    					(rs2.getObject(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strTextQualifier,strTextQualifier+strTextQualifier):rs2.getString(intColumnCountTmp))) : "") + 
			                    					(!strTextQualifier.equals("")?strTextQualifier:"") + 
			                    					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
			                    					(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                    				}
			                    				catch(Exception ex)
			                    				{
			                    					logger.error("Error - " + ex.toString());
			                    				}
			                    				
			                    				return strLine;
			                    			}
			                    		});
			                    		break;
			                    	}
			                    	if (!strFieldQualifier.equals(""))
			                    	{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			                    			
			                    			public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                    			{
			                    				try
			                    				{
			                    					strLine += 
			                    					strFieldQualifier + 
			                    					(rs2.getString(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):rs2.getString(intColumnCountTmp)) : "") + 
			                    					strFieldQualifier + 
			                    					(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                    				}
			                    				catch(Exception ex)
			                    				{
			                    					logger.error("Error - " + ex.toString());
			                    				}
			                    				
			                    				return strLine;
			                    			}
			                    		});
			                    		break;
			                    	}
			                		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			
					            	public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                        {
	                            		try
	                            		{
				                    		strLine += 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (rs2.getString(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):rs2.getString(intColumnCountTmp)) : "") + 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            		}
	                            		catch(Exception ex)
	                            		{
	                            			logger.error("Error - " + ex.toString());
	                            		}
				    				            	
			                            return strLine;
			                        }
			                		});				                        
			                        break;
			                    }
			                    case java.sql.Types.DATE:
			                    {
			                    	if (!strFieldQualifier.equals(""))
			                    	{			                    	
				                        // The ORACLE choice is made when the writer is built,
				                        // because the connection type does not change during the
				                        // export.
				                        if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))
				                        {
				                        	mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
						
				                        		public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
						                        {
				                            		try
				                            		{
				                            			if ((rs2.getTime(intColumnCountTmp) != null) && (!rs2.getTime(intColumnCountTmp).toString().equals("00:00:00")))
						                                {
						                                    strLine += 
						                                    	strFieldQualifier + 
						                                    	(rs2.getTimestamp(intColumnCountTmp) != null ? rs2.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", "") : "") + 
						                                    	strFieldQualifier + 
						                                        (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
						                                }
						                                else
						                                {
						                                    strLine += 
						                                    	strFieldQualifier + 
						                                    	(rs2.getDate(intColumnCountTmp) != null ? rs2.getDate(intColumnCountTmp).toString() : "") + 
						                                    	strFieldQualifier + 
							                                    (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
						                                }
				                            		}
				                            		catch(Exception ex)
				                            		{
				                            			logger.error("Error - " + ex.toString());
				                            		}
							
						                            return strLine;
						                        }
						                	});
			                        	
					                        break;
				                        }
				                        
				                        mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
				                        	
				                        	public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                        	{
				                        		try
				                        		{
				                        			strLine += 
				                        			strFieldQualifier + 
				                        			(rs2.getObject(intColumnCountTmp) != null ? rs2.getObject(intColumnCountTmp).toString() : "") + 
				                        			strFieldQualifier + 
				                        			(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
				                        		}
				                        		catch(Exception ex)
				                        		{
				                        			logger.error("Error - " + ex.toString());
				                        		}
				                        		
				                        		return strLine;
				                        	}
				                        });
				                        break;
			                    	}
				                    
		                        	// Without a field qualifier the ORACLE test happens per call;
		                        	// date and timestamp forms match the other branches.
		                        	mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			
		                        		public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                        {
		                            		try
		                            		{
		                            			if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))
		                            			{
		                            				if ((rs2.getTime(intColumnCountTmp) != null) && (!rs2.getTime(intColumnCountTmp).toString().equals("00:00:00")))
		                            				{
		                            					strLine += 
		                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
		                            					(rs2.getTimestamp(intColumnCountTmp) != null ? rs2.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", "") : "") + 
		                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
		                            					(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
		                            				}
		                            				else
		                            				{
		                            					strLine += 
		                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
		                            					(rs2.getDate(intColumnCountTmp) != null ? rs2.getDate(intColumnCountTmp).toString() : "") + 
		                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
		                            					(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
		                            				}
		                            			}
		                            			else
		                            			{
		                            				strLine += 
		                            				(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
		                            				(rs2.getObject(intColumnCountTmp) != null ? rs2.getObject(intColumnCountTmp).toString() : "") + 
		                            				(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
		                            				(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
		                            			}
		                            		}
		                            		catch(Exception ex)
		                            		{
		                            			logger.error("Error - " + ex.toString());
		                            		}
					
				                            return strLine;
				                        }
				                	});				                        
			                        
			                        break;
				                }
			                    case java.sql.Types.TIMESTAMP:
			                    {
			                		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			
					            	public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                        {
	                            		try
	                            		{
				                    		// getObject is tested before getTimestamp so SQL NULL
				                    		// never reaches toString.
				                    		strLine += 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (rs2.getObject(intColumnCountTmp) != null ? rs2.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", "") : "") + 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            		}
	                            		catch(Exception ex)
	                            		{
	                            			logger.error("Error - " + ex.toString());
	                            		}
			
			                            return strLine;
			                        }
					            });				                        
			                    break;
			                    }
			                    case java.sql.Types.CLOB:
			                    {
				            		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
					
					                    public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
					                    {
			                            	try
			                            	{
			                            		// A CLOB is read fully into a string; qualifier
			                            		// doubling then applies as for text.
			                            		Object objTmp = rs2.getClob(intColumnCountTmp);
					                        	if (objTmp == null)
					                        	{
					                        		objTmp = "";		                    		
					                        	}
				                        		else
				                        		{
				                        			objTmp = jUtils.clobToString(rs2.getClob(intColumnCountTmp));
				                        		}
					                        	
						                        strLine += 
						                        (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
						                        (objTmp != null?(!strFieldQualifier.equals("") ? objTmp.toString().replace(strFieldQualifier,strFieldQualifier+strFieldQualifier) : (!strTextQualifier.equals("") ? objTmp.toString().replace(strTextQualifier,strTextQualifier+strTextQualifier) : objTmp.toString())):"") + 
						                        (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
						                        (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            	}
			                            	catch(Exception ex)
			                            	{
			                            		logger.error("Error - " + ex.toString());
			                            	}
					
					                        return strLine;
					                    }
				                	});				                        
				                    break;
				                }
				                default:
			                    {
				            		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
					
				            			public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                        {
			                            	try
			                            	{
					                            // Other types are wrapped in both qualifiers with
					                            // doubling. A failure logs the error and the type
					                            // code, and the field is left out.
					                            strLine += 
						                        (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				            					(!strTextQualifier.equals("")?strTextQualifier:"") + 
						                        (rs2.getObject(intColumnCountTmp) != null ? (!strFieldQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strFieldQualifier,strFieldQualifier+strFieldQualifier):(!strTextQualifier.equals("")?rs2.getString(intColumnCountTmp).replace(strTextQualifier,strTextQualifier+strTextQualifier):rs2.getString(intColumnCountTmp))) : "") + 
				            				    (!strTextQualifier.equals("")?strTextQualifier:"") + 
				                                (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
						                        (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            	}
			                            	catch(Exception ex)
			                            	{
			                            		logger.error("Error - " + ex.toString());
					                            try
					                            {
							    					logger.error("Column Type: " + rsMetaData.getColumnType(intColumnCountTmp));
					                            }
					                            catch(Exception ex2)
					                            {
					                            	logger.error("Error - " + ex2.toString());
					                            }
			                            	}
					
				                            return strLine;
				                        }
				                	});				                        
			                        break;
				                }
		                    }
		                    }
		                    else // Dont qualify column values
		                    {	                		
			                    // Non-qualifying branch: values are written raw, with no doubling
			                    // of qualifier characters inside them.
			                    switch (rsMetaData.getColumnType(intColumnCountTmp))
			                    {
			                    case java.sql.Types.NVARCHAR:
			                    {
			                		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			
					            	public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                        {
	                            		try
	                            		{
			                        		// Both qualifiers wrap NVARCHAR values unchanged.
			                        		strLine += 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (!strTextQualifier.equals("")?strTextQualifier:"") + 
				                            (rs2.getObject(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp):"") + 
				                            (!strTextQualifier.equals("")?strTextQualifier:"") + 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            		}
	                            		catch(Exception ex)
	                            		{
	                            			logger.error("Error - " + ex.toString());
	                            		}
				    				            	
			                            return strLine;
			                        }
			                		});
			                        break;
			                    }
			                    case java.sql.Types.BIGINT:
			                    case java.sql.Types.DECIMAL:
			                    case java.sql.Types.INTEGER:
			                    case java.sql.Types.FLOAT:
			                    case java.sql.Types.REAL:
			                    {
			                		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			
					            	public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                        {
	                            		try
	                            		{
				                    		strLine += 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (rs2.getObject(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp):"") + 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            		}
	                            		catch(Exception ex)
	                            		{
	                            			logger.error("Error - " + ex.toString());
	                            		}
				    				            	
			                            return strLine;
			                        }
			                		});				                        
			                        break;
			                    }
			                    case java.sql.Types.LONGVARBINARY:
			                    {
			                		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			
					            	public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                        {
	                            		try
	                            		{
	                            			if (dbMetaData.getDatabaseProductName().equals("Microsoft SQL Server") && dbMetaData.getDatabaseProductName().equals("Microsoft SQL Server"))
	                            			{
	                            				String s1 = CheckUpdate.normalisedVersion(dbMetaData.getDatabaseProductVersion(), ".", 4);
	                            				String s2 = CheckUpdate.normalisedVersion("10.00.0", ".", 4);
	                            				if (s1.compareTo(s2) < 0)
	                            				{
	                            					strLine += 
	                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
	                            					(rs2.getObject(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp) : "") + 
	                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
	                            					(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            				}
	                            				else
	                            				{
	                            					strLine += 
	                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
	                            					(rs2.getObject(intColumnCountTmp) != null ? rs2.getObject(intColumnCountTmp).toString() : "") + 
	                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
	                            					(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            				}
	                            			}
	                            			else
	                            			{
	                            				strLine += 
	                            				(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
	                            				(rs2.getObject(intColumnCountTmp) != null ? rs2.getObject(intColumnCountTmp).toString() : "") + 
	                            				(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
	                            				(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            			}
	                            		}
	                            		catch(Exception ex)
	                            		{
	                            			logger.error("Error - " + ex.toString());
	                            		}
				    				            	
			                            return strLine;
			                        }
			                		});				                        
			                        break;
			                    }
			                    case java.sql.Types.VARBINARY:
			                    case java.sql.Types.BLOB:
			                    {
				            		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
					
					                    public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                        {
			                            	try
			                            	{
				                        		Object objTmp = rs2.getBlob(intColumnCountTmp);
				                        		if (objTmp == null)
				                        		{
				                        			objTmp = "";		                    		
				                        		}
				                        		else
				                        		{
					                                String strFileBinaryOutput = "";
					                                if (intColumnCount != 1)
					                                {
					                                    strFileBinaryOutput = getFreeSideFileName(strFileOutputTmp.substring(0, strFileOutputTmp.lastIndexOf(".")) + "_" + withMilliSecondsFormatter.format(System.currentTimeMillis()));
					                                }
					                                else
					                                {
					                                    blnSingleBinary = true;
					                                    strFileBinaryOutput = strFileOutputTmp;
					                                    
					                                    bw.close();
					                                }
					                                
					                                jUtils.blobToFile(rs2.getBlob(intColumnCountTmp), strFileBinaryOutput);
				                        		}
			                            	}
			                            	catch(Exception ex)
			                            	{
			                            		logger.error("Error - " + ex.toString());
			                            	}
					
					                        return strLine;
					                    }
				                	});				                        
				                    break;
			                    }
			                    case java.sql.Types.NUMERIC:
			                    case java.sql.Types.DOUBLE:
			                    {
			                    	if (!strFieldQualifier.equals(""))
			                    	{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			                    			
			                    			public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                    			{
			                    				try
			                    				{
			                    					// With a field qualifier, NUMERIC and DOUBLE values
			                    					// are wrapped but not doubled.
			                    					strLine += 
			                    					strFieldQualifier + 
			                    					(rs2.getString(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp) : "") + 
			                    					strFieldQualifier + 
			                    					(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                    				}
			                    				catch(Exception ex)
			                    				{
			                    					logger.error("Error - " + ex.toString());
			                    				}
			                    				
			                    				return strLine;
			                    			}
			                    		});
			                    		break;
			                    	}
			                		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			
					            	public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                        {
	                            		try
	                            		{
				                    		strLine += 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (rs2.getObject(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp):"") + 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            		}
	                            		catch(Exception ex)
	                            		{
	                            			logger.error("Error - " + ex.toString());
	                            		}
				    				            	
			                            return strLine;
			                        }
			                		});				                        
			                        break;
			                    }
			                    case java.sql.Types.VARCHAR:
			                    {
			                    	if (!strTextQualifier.equals(""))
			                    	{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			                    			
			                    			public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                    			{
			                    				try
			                    				{
			                    					strLine += 
			                    					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
			                    					(!strTextQualifier.equals("")?strTextQualifier:"") + 
			                    					(rs2.getString(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp) : "") + 
			                    					(!strTextQualifier.equals("")?strTextQualifier:"") + 
			                    					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
			                    					(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                    				}
			                    				catch(Exception ex)
			                    				{
			                    					logger.error("Error - " + ex.toString());
			                    				}
			                    				
			                    				return strLine;
			                    			}
			                    		});
			                    		break;
			                    	}
			                    	// Reached only with no text qualifier. With an empty field
			                    	// qualifier this writer writes the raw value, the same text as
			                    	// the writer after it.
			                    	if (strFieldQualifier.equals(""))
			                    	{
			                    		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			                    			
			                    			public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                    			{
			                    				try
			                    				{
			                    					strLine += 
			                    					strFieldQualifier + 
			                    					(rs2.getString(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp) : "") + 
			                    					strFieldQualifier + 
			                    					(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                    				}
			                    				catch(Exception ex)
			                    				{
			                    					logger.error("Error - " + ex.toString());
			                    				}
			                    				
			                    				return strLine;
			                    			}
			                    		});
			                    		break;
			                    	}
			                		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			
					            	public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
			                        {
	                            		try
	                            		{
				                    		strLine += 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (rs2.getString(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp):"") + 
				                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				                            (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
	                            		}
	                            		catch(Exception ex)
	                            		{
	                            			logger.error("Error - " + ex.toString());
	                            		}
				    				            	
			                            return strLine;
			                        }
			                		});				                        
			                        break;
			                    }
			                    case java.sql.Types.DATE:
			                    {
			            			if (!strFieldQualifier.equals(""))
			            			{
				                    	if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))
				                        {
				                        	mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
						
				                        		public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                                {
			                                    	try
			                                    	{
			                                			if ((rs2.getTime(intColumnCountTmp) != null) && (!rs2.getTime(intColumnCountTmp).toString().equals("00:00:00")))
						                                {
						                                    strLine += 
						                                    	strFieldQualifier + 
						                                    	(rs2.getTimestamp(intColumnCountTmp) != null ? rs2.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", "") : "") + 
						                                    	strFieldQualifier + 
						                                        (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
						                                }
						                                else
						                                {
						                                    strLine += 
						                                    	strFieldQualifier + 
						                                    	(rs2.getDate(intColumnCountTmp) != null ?rs2.getDate(intColumnCountTmp).toString() : "") + 
						                                    	strFieldQualifier + 
							                                    (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
						                                }
			                                    	}
			                                    	catch(Exception ex)
			                                    	{
			                                    		logger.error("Error - " + ex.toString());
			                                    	}
						
						                            return strLine;
						                        }
						                	});
				                        	
						                    break;
					                    }
				                    	
				                    	mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
				                    		
				                    		public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                    		{
				                    			try
				                    			{
				                    				strLine += 
				                    				strFieldQualifier + 
				                    				(rs2.getObject(intColumnCountTmp) != null ? rs2.getObject(intColumnCountTmp).toString() : "") + 
				                    				strFieldQualifier + 
				                    				(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
				                    			}
				                    			catch(Exception ex)
				                    			{
				                    				logger.error("Error - " + ex.toString());
				                    			}
				                    			
				                    			return strLine;
				                    		}
				                    	});
				                    	break;
			            			}
			                        	
			                        mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
			
			                        		public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
					                        {
			                            		try
			                            		{
			                            			if (mapConnectionTmp.get("tipo-conexao").equals("ORACLE"))
			                            			{
			                            				if ((rs2.getTime(intColumnCountTmp) != null) && (!rs2.getTime(intColumnCountTmp).toString().equals("00:00:00")))
			                            				{
			                            					strLine += 
			                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
			                            					(rs2.getTimestamp(intColumnCountTmp) != null ? rs2.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", "") : "") + 
			                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
			                            					(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            				}
			                            				else
			                            				{
			                            					strLine += 
			                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
			                            					(rs2.getDate(intColumnCountTmp) != null ? rs2.getDate(intColumnCountTmp).toString() : "") + 
			                            					(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
			                            					(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            				}
			                            			}
			                            			else
			                            			{
			                            				strLine += 
			                            				(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
			                            				(rs2.getObject(intColumnCountTmp) != null ? rs2.getObject(intColumnCountTmp).toString() : "") + 
			                            				(!strFieldQualifier.equals("")?strFieldQualifier:"") + 
			                            				(intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            			}
			                            		}
			                            		catch(Exception ex)
			                            		{
			                            			logger.error("Error - " + ex.toString());
			                            		}
						
					                            return strLine;
					                        }
					                	});
				                        
				                        break;
					                }
				                    case java.sql.Types.TIMESTAMP:
				                    {
					            		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
					
					            			public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
					                        {
				                            	try
				                            	{
						                            strLine += 
							                        (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
							                        (rs2.getObject(intColumnCountTmp) != null ? rs2.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", "") : "") + 
							                        (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
							                        (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
				                            	}
				                            	catch(Exception ex)
				                            	{
				                            		logger.error("Error - " + ex.toString());
				                            	}
					
						                            return strLine;
						                    }
							            });				                        
					                    break;
				                    }
				                    case java.sql.Types.CLOB:
				                    {
					            		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
						
						                    public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
						                    {
				                            	try
				                            	{
					                        		Object objTmp = rs2.getClob(intColumnCountTmp);
							                        if (objTmp == null)
							                        {
							                        	objTmp = "";		                    		
							                        }
					                        		else
					                        		{
								                        objTmp = jUtils.clobToString(rs2.getClob(intColumnCountTmp));
					                        		}
						                        
							                        strLine += 
						                            (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
							                        (objTmp != null ? objTmp.toString() : "") + 
							                        (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
							                        (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
				                            	}
				                            	catch(Exception ex)
				                            	{
				                            		logger.error("Error - " + ex.toString());
				                            	}
						
						                        return strLine;
						                    }
					                	});				                        
					                    break;
					                }
				                    default:
				                    {
				            		mapWriteMethod.put(intColumnCountTmp, new MapExportColumns(){
				
				            			public String writeField(int intColumnCountTmp, String strLine, String strFileOutputTmp)
				                        {
			                            	try
			                            	{
					                        	// Both qualifiers wrap other types; failures are
					                        	// logged with the type code.
					                        	strLine += 
						                        (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
				            					(!strTextQualifier.equals("")?strTextQualifier:"") + 
						                        (rs2.getObject(intColumnCountTmp) != null ? rs2.getString(intColumnCountTmp):"") + 
				            				    (!strTextQualifier.equals("")?strTextQualifier:"") + 
				                                (!strFieldQualifier.equals("")?strFieldQualifier:"") + 
						                        (intColumnCountTmp==intColumnCount?"":strFieldDelimiter);
			                            	}
			                            	catch(Exception ex)
			                            	{
			                            		logger.error("Error - " + ex.toString());
			                            		
			                            		try
			                            		{
				    		    					logger.error("Column Type: " + rsMetaData.getColumnType(intColumnCountTmp));
			                            		}
			                            		catch(Exception ex2)
			                            		{
			                            			logger.error("Error - " + ex2.toString());
			                            		}
			                            	}
				
					                            return strLine;
					                    }
						            });				                        
				                    break;
				                    }
		                    }
		                    }
		                    }
	                    }
	                    
                        for (int intFieldCount=1;intFieldCount<=intColumnCount;intFieldCount++)
                        {
                        	// Runs the writers in column order; each appends its field to the line
                        	// built so far.
                        	strLine = mapWriteMethod.get(intFieldCount).writeField(intFieldCount, strLine, strFileOutputTmp);
                        }
                        
                    	// In single-binary mode the writer is closed and the output path holds the
                    	// BLOB, so no line is written.
                    	if (!blnSingleBinary)
                    	{
		                    if (strRowDelimiter.equals("{LF}"))
		                    {
		                    	strLine += LF;
		                    }
		                    else if (strRowDelimiter.equals("{CR}{LF}"))
		                    {
		                    	strLine += "\r\n";
		                    }
		                    else if (strRowDelimiter.equals("{CR}"))
		                    {
		                    	strLine += CR;
		                    }
		                    else // Default
		                    {
		                    	strLine += System.lineSeparator();
		                    }
		                    
		                    bw.write(strLine);
                    	}

	            		if (intSplitFileSize > 0)
						{
	            			if (!blnExcelFile)
	            			{
	            				if (!blnSingleBinary)
	            				{
	            					bw.flush();
	            				}
	            				// Same megabyte check and rollover as the JSON branch; counts and
	            				// names follow the same arithmetic.
	            				if ((Files.size(Paths.get(strFileOutputTmp)))/(1024*1024) >= intSplitFileSize)
	            				{
	            					// Close file
	            					bw.close();
	            					
	            					// Register a new file to export
	            					int intTotalRecordPrevious = 0;
	            					for (String strKeyTmp : lstFileOutput.keySet()) 
	            					{
	            						intTotalRecordPrevious += lstFileOutput.get(strKeyTmp);
	            					}
	            					lstFileOutput.replace(strFileOutputTmp, (intRowCount-intTotalRecordPrevious));
	            					intDestinyCount += (intRowCount-intTotalRecordPrevious);
	            					
	            					if (strFullFilePath.toLowerCase().endsWith(".parquet"))
	            					{
	            						strFileOutputTmp = strFullFilePath.substring(0, strFullFilePath.length()-8) + "_" + String.format("%09d", lstFileOutput.size()) + strFullFilePath.substring(strFullFilePath.length()-8);
	            					}
	            					else if (strFullFilePath.toLowerCase().endsWith(".json"))
	            					{
	            						strFileOutputTmp = strFullFilePath.substring(0, strFullFilePath.length()-5) + "_" + String.format("%09d", lstFileOutput.size()) + strFullFilePath.substring(strFullFilePath.length()-5);
	            					}
	            					else
	            					{
	            						strFileOutputTmp = strFullFilePath.substring(0, strFullFilePath.length()-4) + "_" + String.format("%09d", lstFileOutput.size()) + strFullFilePath.substring(strFullFilePath.length()-4);
	            					}
	            					
	            					lstFileOutput.put(strFileOutputTmp, 0);
	            					
	                    			logger.debug("[JiangETLExportFile][" + strJobName + "][execute] Exporting to file " + strFileOutputTmp);
	                    					                    			
	                    			// Open output file
	                    			if (blnAppendToFile) 
	                    			{
	                    				out = new OutputStreamWriter(new FileOutputStream(new File(strFileOutputTmp), true), (strEncoding.equals("UTF-8-BOM") ? "UTF-8" : strEncoding));
	                    			} 
	                    			else
	                    			{
	                    				out = new OutputStreamWriter(new FileOutputStream(new File(strFileOutputTmp), false), (strEncoding.equals("UTF-8-BOM") ? "UTF-8" : strEncoding));
	                    			}
	                    			
	                    			bw = new BufferedWriter(out, 20*1024*1024);
	            				}
	            			}
						}
						
						intRowCount++;
	                }
            	}
    		}
    		
    		// Starts at 1 to offset intRowCount's start value. Example: 3 rows and no split leave
    		// intRowCount 4, so 4 - (1 + 0) = 3 rows for the only file.
    		int intTotalRecordPrevious = 1;
            for (String strKeyTmp : lstFileOutput.keySet()) 
            {
                intTotalRecordPrevious += lstFileOutput.get(strKeyTmp);
            }
            lstFileOutput.replace(strFileOutputTmp, (intRowCount-intTotalRecordPrevious));
            // Adds this call's rows to the run total reported by getDestinyCount.
            intDestinyCount += (intRowCount-intTotalRecordPrevious);
            
            // Finish time
            endTime = System.currentTimeMillis();
            elapsed = endTime - startTime;
            logger.info("[JiangETLExportFile][" + strJobName + "][execute] Export was executed in " + JiangUtilsV2.formatDuration(elapsed) + "."); 
    		
			// Close file
            if (!blnSingleBinary)
        	{
            	// The whole workbook is written from memory to strFileOutputTmp only now, so an
            	// interrupted run leaves no partial XLSX.
            	if (blnExcelFile)
            	{
			        
			        try (FileOutputStream outputStream = new FileOutputStream(strFileOutputTmp)) 
			        {
			    		// Write to excel file
					    this.workbook.write(outputStream);				
					    this.workbook.close();
			        }
            	}
            	else
            	{
					if (blnParquetFile)
					{
						// Closing writes the footer; the Hadoop checksum file is then removed as
						// after each split.
						parquetWriter.close();
						
	    				// Delete crc file
	    				boolean blnSucess = Files.deleteIfExists(Paths.get(strFileOutputTmp.replace(FilenameUtils.getName(strFileOutputTmp), "." + FilenameUtils.getName(strFileOutputTmp) + ".crc")));
	    				logger.info("CRC File Deleted: " + blnSucess);
	    				logger.info("Exists: " + Files.exists(Paths.get(strFileOutputTmp + ".crc")));
					}
					else
					{
						// Closing flushes the 20 MiB buffer; the file is complete only from here.
						bw.close();
					}
            	}
        	}

            // Counter for archive names, matching each file's creation order in lstFileOutput.
            int qtdFileOutput = 0;
            String strFileNameCompressionTmp = "";
            
    		for (String strFileOutputTmp2 : lstFileOutput.keySet())
    		{
				File fileOutputTmp = new File(strFileOutputTmp2);
    			// When blnLastFile is false (an intermediate tag row appending to the same file),
    			// every compression branch is skipped and the final else logs the file as it
    			// stands.
    			if ((strCompression != null) && (strCompression.equals("ZIP")) && (blnLastFile))
    			{
	    			JiangETLZipper zip = new JiangETLZipper();
	    			File fileZIPtmp = null;
	    			
	    			if (lstFileOutput.size() > 1)
	    			{
	    				// Several files get a counter before the archive's extension.
	    				// "/out/a.csv.zip" gives "/out/a_000000000.csv.zip" then
	    				// "/out/a_000000001.csv.zip", and "/out/a.zip" gives
	    				// "/out/a_000000000.zip". A name with no dot at these positions gets the
	    				// counter appended. The name must have at least eight characters, since it
	    				// is cut at length-8.
	    				if ((strFileNameCompression.substring(strFileNameCompression.length()-8,strFileNameCompression.length()-7).equals("."))
	    					&& (strFileNameCompression.substring(strFileNameCompression.length()-4,strFileNameCompression.length()-3).equals(".")))
	    				{
	    					strFileNameCompressionTmp = strFileNameCompression.substring(0, strFileNameCompression.length()-8) + "_" + String.format("%09d", qtdFileOutput) + strFileNameCompression.substring(strFileNameCompression.length()-8);	
	    				}
	    				else if (strFileNameCompression.substring(strFileNameCompression.length()-4,strFileNameCompression.length()-3).equals("."))
	    				{
	    					strFileNameCompressionTmp = strFileNameCompression.substring(0, strFileNameCompression.length()-4) + "_" + String.format("%09d", qtdFileOutput) + strFileNameCompression.substring(strFileNameCompression.length()-4);	    					
	    				}
	    				else if ((strFileNameCompression.substring(strFileNameCompression.length()-5,strFileNameCompression.length()-4).equals("."))
	    					&& (strFileNameCompression.substring(strFileNameCompression.length()-4,strFileNameCompression.length()-3).equals(".")))
	    				{
	    					strFileNameCompressionTmp = strFileNameCompression.substring(0, strFileNameCompression.length()-5) + "_" + String.format("%09d", qtdFileOutput) + strFileNameCompression.substring(strFileNameCompression.length()-5);	    					
	    				}
	    				else
	    				{
	    					strFileNameCompressionTmp = strFileNameCompression + "_" + String.format("%09d", qtdFileOutput);	    					
	    				}
	    			}
	    			else
	    			{
	    				// A single file keeps the configured archive name as it is.
	    				strFileNameCompressionTmp = strFileNameCompression;
	    			}
	    			
	    			fileZIPtmp = new File(strFileNameCompressionTmp);
	    			
	                startTime = System.currentTimeMillis();

	    			// Excel output is zipped without the text encoding; other output passes
	    			// strEncoding.
	    			if (blnExcelFile)
	    			{
		    			zip.criarZip(fileZIPtmp, fileOutputTmp);
	    			}
	    			else
	    			{
		    			zip.criarZip(fileZIPtmp, fileOutputTmp, strEncoding);
	    			}
	    			
	    			endTime = System.currentTimeMillis();
	                elapsed = endTime - startTime;
	    	        logger.info("[JiangETLExportFile][" + strJobName + "][execute] Compression was executed in " + JiangUtilsV2.formatDuration(elapsed) + "."); 

    				fileZIPtmp = new File(strFileNameCompressionTmp);
    				
					// The MD5 covers the archive before any GPG step, so the logged checksum is of
					// the unencrypted archive.
					MessageDigest md5Digest = MessageDigest.getInstance("MD5");
					String checksum = JiangUtils.getFileChecksum(md5Digest, fileZIPtmp);
    				
    				if (strEncryptType.equals("GPG"))
    				{
    					startTime = System.currentTimeMillis();
    					
    		            GPGUtils pgpUtils = new GPGUtils();
    		            
    		            // The encrypted file takes its name from strEncryptColumns, in the
    		            // archive's directory; the archive is then deleted.
    		            String strEncryptedFileName = fileZIPtmp.getParent() + "/" + strEncryptColumns;
    		            pgpUtils.encryptFile(strEncryptedFileName, fileZIPtmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
    		            
    		            // Delete unencrypted file
    		            Files.deleteIfExists(Paths.get(fileZIPtmp.getAbsolutePath()));
    		            
    		            fileZIPtmp = new File(strEncryptedFileName);
    		            
                		endTime = System.currentTimeMillis();
    	                elapsed = endTime - startTime;
    	    	        logger.info("[JiangETLExportFile][" + strJobName + "][execute] Encryption was executed in " + JiangUtilsV2.formatDuration(elapsed) + "."); 
    				}
    				
    				// Generate Log Detail
    				writeLogDetail(pSeq, fileZIPtmp.getName(), lstFileOutput.get(strFileOutputTmp2), fileZIPtmp.length(), checksum, fileZIPtmp.lastModified());
    				
	    			// Remover arquivo previamente compactado
	    			fileOutputTmp.delete();
    			}
    			else if ((strCompression != null) && (strCompression.equals("ZIP_PASSWORD")) && (blnLastFile))
    			{
	    			JiangETLZipper zip = new JiangETLZipper();
	    			File fileZIPtmp = null;
	    			
	    			// Password archives are numbered exactly like ZIP archives.
	    			if (lstFileOutput.size() > 1)
	    			{
	    				if ((strFileNameCompression.substring(strFileNameCompression.length()-8,strFileNameCompression.length()-7).equals("."))
	    					&& (strFileNameCompression.substring(strFileNameCompression.length()-4,strFileNameCompression.length()-3).equals(".")))
	    				{
	    					strFileNameCompressionTmp = strFileNameCompression.substring(0, strFileNameCompression.length()-8) + "_" + String.format("%09d", qtdFileOutput) + strFileNameCompression.substring(strFileNameCompression.length()-8);	
	    				}
	    				else if (strFileNameCompression.substring(strFileNameCompression.length()-4,strFileNameCompression.length()-3).equals("."))
	    				{
	    					strFileNameCompressionTmp = strFileNameCompression.substring(0, strFileNameCompression.length()-4) + "_" + String.format("%09d", qtdFileOutput) + strFileNameCompression.substring(strFileNameCompression.length()-4);	    					
	    				}
	    				else if ((strFileNameCompression.substring(strFileNameCompression.length()-5,strFileNameCompression.length()-4).equals("."))
	    					&& (strFileNameCompression.substring(strFileNameCompression.length()-4,strFileNameCompression.length()-3).equals(".")))
	    				{
	    					strFileNameCompressionTmp = strFileNameCompression.substring(0, strFileNameCompression.length()-5) + "_" + String.format("%09d", qtdFileOutput) + strFileNameCompression.substring(strFileNameCompression.length()-5);	    					
	    				}
	    				else
	    				{
	    					strFileNameCompressionTmp = strFileNameCompression + "_" + String.format("%09d", qtdFileOutput);	    					
	    				}
	    			}
	    			else
	    			{
	    				strFileNameCompressionTmp = strFileNameCompression;
	    			}

	    			fileZIPtmp = new File(strFileNameCompressionTmp);
	    			
	                startTime = System.currentTimeMillis();

	    			// Builds the archive with strCompressionPassword, decrypted from the catalogue
	    			// in execute.
	    			zip.criaZipWithPassword(fileZIPtmp, fileOutputTmp, strCompressionPassword);
	    			
	    			endTime = System.currentTimeMillis();
	                elapsed = endTime - startTime;
	    	        logger.info("[JiangETLExportFile][" + strJobName + "][execute] Compression was executed in " + JiangUtilsV2.formatDuration(elapsed) + "."); 

    				fileZIPtmp = new File(strFileNameCompressionTmp);
    				
					MessageDigest md5Digest = MessageDigest.getInstance("MD5");
					String checksum = JiangUtils.getFileChecksum(md5Digest, fileZIPtmp);
    				
    				if (strEncryptType.equals("GPG"))
    				{
    					startTime = System.currentTimeMillis();
    					
    		            GPGUtils pgpUtils = new GPGUtils();
    		            
    		            String strEncryptedFileName = fileZIPtmp.getParent() + "/" + strEncryptColumns;
    		            pgpUtils.encryptFile(strEncryptedFileName, fileZIPtmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
    		            
    		            // Delete unencrypted file
    		            Files.deleteIfExists(Paths.get(fileZIPtmp.getAbsolutePath()));
    		            
    		            fileZIPtmp = new File(strEncryptedFileName);
    		            
                		endTime = System.currentTimeMillis();
    	                elapsed = endTime - startTime;
    	    	        logger.info("[JiangETLExportFile][" + strJobName + "][execute] Encryption was executed in " + JiangUtilsV2.formatDuration(elapsed) + "."); 
    				}
    				
    				// Generate Log Detail
    				writeLogDetail(pSeq, fileZIPtmp.getName(), lstFileOutput.get(strFileOutputTmp2), fileZIPtmp.length(), checksum, fileZIPtmp.lastModified());
    				
	    			// Remover arquivo previamente compactado
	    			fileOutputTmp.delete();
    			}
    			else if((strCompression != null) && (strCompression.equals("GZIP")) && (blnLastFile))
    			{
    				logger.info("Filename Compression[1]: " + strFileNameCompressionTmp);
    				
	    			JiangETLZipper zip = new JiangETLZipper();
	    			
	    			// GZIP numbering depends on splitting being on, not on the file count, so one
	    			// file still gets a counter. "/out/a.csv.gz" becomes
	    			// "/out/a_000000000.csv.gz", and "/out/a.gz" becomes "/out/a_000000000.gz".
	    			if (intSplitFileSize > 0)
	    			{
	    				if ((strFileNameCompression.substring(strFileNameCompression.length()-7,strFileNameCompression.length()-6).equals(".")) 
		    					&& (strFileNameCompression.substring(strFileNameCompression.length()-3,strFileNameCompression.length()-2).equals(".")))
		    				{
		    					strFileNameCompressionTmp = strFileNameCompression.substring(0, strFileNameCompression.length()-7) + "_" + String.format("%09d", qtdFileOutput) + strFileNameCompression.substring(strFileNameCompression.length()-7);		    				
		    				}
	    				else if (strFileNameCompression.substring(strFileNameCompression.length()-3,strFileNameCompression.length()-2).equals("."))
		    				{
		    					strFileNameCompressionTmp = strFileNameCompression.substring(0, strFileNameCompression.length()-3) + "_" + String.format("%09d", qtdFileOutput) + strFileNameCompression.substring(strFileNameCompression.length()-3);		    				
		    				}
	    				else if ((strFileNameCompression.substring(strFileNameCompression.length()-9,strFileNameCompression.length()-8).equals("."))
		    					&& (strFileNameCompression.substring(strFileNameCompression.length()-5,strFileNameCompression.length()-4).equals(".")))
		    				{
		    					strFileNameCompressionTmp = strFileNameCompression.substring(0, strFileNameCompression.length()-9) + "_" + String.format("%09d", qtdFileOutput) + strFileNameCompression.substring(strFileNameCompression.length()-9);		    				
		    				}
	    				else if ((strFileNameCompression.substring(strFileNameCompression.length()-4,strFileNameCompression.length()-3).equals(".")) && (strFileNameCompression.substring(strFileNameCompression.length()-3,strFileNameCompression.length()-2).equals(".")))
		    				{
	    						strFileNameCompressionTmp = strFileNameCompression.substring(0, strFileNameCompression.length()-7) + "_" + String.format("%09d", qtdFileOutput) + strFileNameCompression.substring(strFileNameCompression.length()-4);		    				
		    				}
	    				else if ((strFileNameCompression.substring(strFileNameCompression.length()-6,strFileNameCompression.length()-5).equals(".")) && (strFileNameCompression.substring(strFileNameCompression.length()-2,strFileNameCompression.length()-1).equals(".")))
		    				{
	    						strFileNameCompressionTmp = strFileNameCompression.substring(0, strFileNameCompression.length()-9) + "_" + String.format("%09d", qtdFileOutput) + strFileNameCompression.substring(strFileNameCompression.length()-6);		    				
		    				}
		    				else
		    				{
		    					strFileNameCompressionTmp = strFileNameCompression + "_" + String.format("%09d", qtdFileOutput);		    				
		    				}
	    			}
	    			else
	    			{
	    				strFileNameCompressionTmp = strFileNameCompression;
	    			}

    				logger.info("Filename Compression[2]: " + strFileNameCompressionTmp);

                    startTime = System.currentTimeMillis();

	    			// Each split file is gzipped on its own; the uncompressed file is deleted
	    			// after logging.
	    			File fileGZIPtmp = new File(strFileNameCompressionTmp);
    				zip.criarGZIP(fileGZIPtmp, fileOutputTmp);
	
            		endTime = System.currentTimeMillis();
                    elapsed = endTime - startTime;
        	        logger.info("[JiangETLExportFile][" + strJobName + "][execute] Compression was executed in " + JiangUtilsV2.formatDuration(elapsed) + "."); 

                    fileGZIPtmp = new File(strFileNameCompressionTmp);
    				
					MessageDigest md5Digest = MessageDigest.getInstance("MD5");
					String checksum = JiangUtils.getFileChecksum(md5Digest, fileGZIPtmp);
    				
    				if (strEncryptType.equals("GPG"))
    				{
    					startTime = System.currentTimeMillis();
    					
    		            GPGUtils pgpUtils = new GPGUtils();
    		            
    		            String strEncryptedFileName = fileGZIPtmp.getParent() + "/" + strEncryptColumns;
    		            pgpUtils.encryptFile(strEncryptedFileName, fileGZIPtmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
    		            
    		            // Delete unencrypted file
    		            Files.deleteIfExists(Paths.get(fileGZIPtmp.getAbsolutePath()));
    		            
    		            fileGZIPtmp = new File(strEncryptedFileName);
    		            
                		endTime = System.currentTimeMillis();
    	                elapsed = endTime - startTime;
    	    	        logger.info("[JiangETLExportFile][" + strJobName + "][execute] Encryption was executed in " + JiangUtilsV2.formatDuration(elapsed) + "."); 
    				}

    				// Generate Log Detail
					writeLogDetail(pSeq, fileGZIPtmp.getName(), lstFileOutput.get(strFileOutputTmp2), fileGZIPtmp.length(), checksum, fileGZIPtmp.lastModified());
					
					// Remover arquivo descompactado
	    			fileOutputTmp.delete();
    			}
    			else if((strCompression != null) && (strCompression.equals("7Z")) && (blnLastFile))
    			{
	    			JiangETLZipper zip = new JiangETLZipper();
    				
	    			// 7Z numbering: "/out/a.csv.7z" gives "/out/a_000000000.csv.7z" and
	    			// "/out/a.7z" gives "/out/a_000000000.7z" when more than one file exists.
	    			if (lstFileOutput.size() > 1)
	    			{
	    				if ((strFileNameCompression.substring(strFileNameCompression.length()-7,strFileNameCompression.length()-6).equals(".")) 
		    					&& (strFileNameCompression.substring(strFileNameCompression.length()-3,strFileNameCompression.length()-2).equals(".")))
		    				{
		    					strFileNameCompressionTmp = strFileNameCompression.substring(0, strFileNameCompression.length()-7) + "_" + String.format("%09d", qtdFileOutput) + strFileNameCompression.substring(strFileNameCompression.length()-7);		    				
		    				}
	    				else if (strFileNameCompression.substring(strFileNameCompression.length()-3,strFileNameCompression.length()-2).equals("."))
		    				{
		    					strFileNameCompressionTmp = strFileNameCompression.substring(0, strFileNameCompression.length()-3) + "_" + String.format("%09d", qtdFileOutput) + strFileNameCompression.substring(strFileNameCompression.length()-3);		    				
		    				}
	    				else if ((strFileNameCompression.substring(strFileNameCompression.length()-4,strFileNameCompression.length()-3).equals(".")) && (strFileNameCompression.substring(strFileNameCompression.length()-3,strFileNameCompression.length()-2).equals(".")))
	    				{
    						strFileNameCompressionTmp = strFileNameCompression.substring(0, strFileNameCompression.length()-4) + "_" + String.format("%09d", qtdFileOutput) + strFileNameCompression.substring(strFileNameCompression.length()-4);		    				
	    				}
		    				else
		    				{
		    					strFileNameCompressionTmp = strFileNameCompression + "_" + String.format("%09d", qtdFileOutput);		    				
		    				}
	    			}
	    			else
	    			{
	    				strFileNameCompressionTmp = strFileNameCompression;
	    			}
	    			
		            startTime = System.currentTimeMillis();

        			File file7ztmp = new File(strFileNameCompressionTmp);
    				zip.criar7z(file7ztmp, fileOutputTmp);
    				
    				file7ztmp = new File(strFileNameCompressionTmp);

	                endTime = System.currentTimeMillis();
	                elapsed = endTime - startTime;
	    	        logger.info("[JiangETLExportFile][" + strJobName + "][execute] Compression was executed in " + JiangUtilsV2.formatDuration(elapsed) + "."); 

					MessageDigest md5Digest = MessageDigest.getInstance("MD5");
					String checksum = JiangUtils.getFileChecksum(md5Digest, file7ztmp);
    				
    				if (strEncryptType.equals("GPG"))
    				{
    					startTime = System.currentTimeMillis();
    					
    		            GPGUtils pgpUtils = new GPGUtils();
    		            
    		            String strEncryptedFileName = file7ztmp.getParent() + "/" + strEncryptColumns;
    		            pgpUtils.encryptFile(strEncryptedFileName, file7ztmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
    		            
    		            // Delete unencrypted file
    		            Files.deleteIfExists(Paths.get(file7ztmp.getAbsolutePath()));
    		            
    		            file7ztmp = new File(strEncryptedFileName);
    		            
                		endTime = System.currentTimeMillis();
    	                elapsed = endTime - startTime;
    	    	        logger.info("[JiangETLExportFile][" + strJobName + "][execute] Encryption was executed in " + JiangUtilsV2.formatDuration(elapsed) + "."); 
    				}

    				// Generate Log Detail
					writeLogDetail(pSeq, file7ztmp.getName(), lstFileOutput.get(strFileOutputTmp2), file7ztmp.length(), checksum, file7ztmp.lastModified());
					
					// Remover arquivo descompactado
	    			fileOutputTmp.delete();
    			}
    			else
    			{
					MessageDigest md5Digest = MessageDigest.getInstance("MD5");
					// Files that are not compressed are checksummed as they stand, then optionally
					// GPG-encrypted under the strEncryptColumns name.
					String checksum = JiangUtils.getFileChecksum(md5Digest, fileOutputTmp);
					
    				if (strEncryptType.equals("GPG"))
    				{
    					startTime = System.currentTimeMillis();
    					
    		            GPGUtils pgpUtils = new GPGUtils();
    		            
    		            String strEncryptedFileName = fileOutputTmp.getParent() + "/" + strEncryptColumns;
    		            pgpUtils.encryptFile(strEncryptedFileName, fileOutputTmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
    		            
    		            // Delete unencrypted file
    		            Files.deleteIfExists(Paths.get(fileOutputTmp.getAbsolutePath()));
    		            
    		            fileOutputTmp = new File(strEncryptedFileName);
    		            
                		endTime = System.currentTimeMillis();
    	                elapsed = endTime - startTime;
    	    	        logger.info("[JiangETLExportFile][" + strJobName + "][execute] Encryption was executed in " + JiangUtilsV2.formatDuration(elapsed) + "."); 
    				}

    				// Generate Log Detail
					writeLogDetail(pSeq, fileOutputTmp.getName(), lstFileOutput.get(strFileOutputTmp2), fileOutputTmp.length(), checksum, fileOutputTmp.lastModified());
    			}
    			
    			// Advances the counter used in the next file's archive name.
    			qtdFileOutput++;
    		}

            // Close recordset
            rs2.close();
            
            // Close statements
            if ((mapConnectionTmp.get("tipo-conexao").equals("MONGODB")) || (mapConnectionTmp.get("tipo-conexao").equals("HADOOP/HIVE")) || (mapConnectionTmp.get("tipo-conexao").equals("HIVE-CLOUDERA")) || (mapConnectionTmp.get("tipo-conexao").equals("IMPALA-CLOUDERA")))
            {
            	// The statement type depends on the connection type, matching the choice made
            	// before the query ran.
            	stmt.close();
            }
            else
            {
            	pstmt2.close();
            }
        }
        catch (Throwable thrown)
        {
        	// Throws the original Throwable unchanged; checked exceptions reach the caller with
        	// their own type.
        	throw rethrow(thrown);
        }
    }

	/**
	 * Interrupts a run: closes the writer, cancels each prepared statement still referenced, and
	 * closes the destination connection. Each step has its own try, so a failure in one is logged
	 * and the next still runs.
	 */
	public void stopETLExport() {
		if (bw != null) {
			try {
				// Closing the writer flushes what is buffered; any error is ignored so the cancels
				// below still run.
				bw.close();
			} catch (Exception e) {}
		}

		try {
			if (pstmt != null) {
				// JDBC cancel lets another thread abort a statement that is still executing, where
				// the driver supports it.
				pstmt.cancel();
				pstmt = null;
			}
		} catch (Exception ex) {
			logger.error("[JiangETLExportFile][" + strJobName + "][execute] Error - "
					+ ex.toString());
		}

		try {
			if (pstmt2 != null) {
				pstmt2.cancel();
				pstmt2 = null;
			}
		} catch (Exception ex) {
			logger.error("[JiangETLExportFile][" + strJobName + "][execute] Error - "
					+ ex.toString());
		}

		try {
			if (pstmt3 != null) {
				pstmt3.cancel();
				pstmt3 = null;
			}
		} catch (Exception ex) {
			logger.error("[JiangETLExportFile][" + strJobName + "][execute] Error - "
					+ ex.toString());
		}

		try {
			if (pstmt5 != null) {
				pstmt5.cancel();
				pstmt5 = null;
			}
		} catch (Exception ex) {
			logger.error("[JiangETLExportFile][" + strJobName + "][execute] Error - "
					+ ex.toString());
		}

		try {
			// The connection is closed only if still open; the export thread's next use of it then
			// fails and ends the run.
			if (connSQLTmp != null && !connSQLTmp.isClosed()) {
				connSQLTmp.close();
				connSQLTmp = null;
				logger.debug("[JiangETLExportFile][" + strJobName
						+ "][execute] Interrupted Connection !");
			}
		} catch (Exception ex) {
			logger.error("[JiangETLExportFile][" + strJobName + "][execute] Error - "
					+ ex.toString());
		}
	}

	/**
	 * Records one produced file in JETL_E_JOB_LOG_DETAIL on the catalogue connection: job
	 * sequence, name, row count, size, checksum and file time. The row is committed before the
	 * connection closes.
	 */
	public void writeLogDetail(int pSeq, String strFilename, int intRecordCount,
			long longFileSize, String strCheckSum, long longModifiedDate) throws Exception {
		try (Connection connSQL = jUtils.getConnection(0, mapConnection,
				JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);) {
			String strSQL = "INSERT INTO JETL_E_JOB_LOG_DETAIL (PSEQ, FILENAME, RECORD_COUNT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FILESIZE, CHECKSUM, FILESIZE_IN_BYTES, FILESIZE_MODIFIED_DATE) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setInt(1, pSeq);
			pstmt.setString(2, strFilename);
			pstmt.setInt(3, intRecordCount);
			pstmt.setTimestamp(4, new Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmt.setString(5, strUserName);
			pstmt.setTimestamp(6, new Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmt.setString(7, strUserName);
			// FILESIZE holds the human-readable size; FILESIZE_IN_BYTES keeps the exact byte count
			// as text.
			pstmt.setString(8, JiangUtils.humanReadableByteCount(longFileSize, false));
			pstmt.setString(9, strCheckSum);
			pstmt.setString(10, String.valueOf(longFileSize));
			// The file's own last-modified time, separate from the creation and modification times
			// of the log row.
			pstmt.setTimestamp(11, new Timestamp(longModifiedDate));
			pstmt.execute();
			connSQL.commit();
			pstmt.close();
		}
	}

	/**
	 * Total rows written to files by all startExport calls on this instance.
	 */
	public int getDestinyCount() {
		return intDestinyCount;
	}
	/**
	 * Returns the same total as getDestinyCount: rows written to files.
	 */
	public int getSourceCount() {
		return intDestinyCount;
	}

	/**
	 * Labels from the latest header pass, with '.' replaced by '_'; null until a header pass has
	 * run.
	 */
	public ArrayList<String> getLstColumns() {
		return lstColumns;
	}

	/**
	 * Files of the latest single-query export mapped to their row counts. The BigQuery branch uses
	 * a local list and does not fill this.
	 */
	public java.util.LinkedHashMap<String, Integer> getLstFiles() {
		return lstFileOutput;
	}

	/**
	 * The side file of a BLOB value: strFileBinaryBase + ".data", or, when a side file written
	 * earlier in the same millisecond already has that name, strFileBinaryBase + "_<n>.data".
	 */
	private String getFreeSideFileName(String strFileBinaryBase) {
		String strFileBinaryOutput = strFileBinaryBase + ".data";
		// With base.data and base_1.data present, the loop tries "_1", then "_2", and returns
		// base_2.data.
		for (int intSideFileTmp = 1; new File(strFileBinaryOutput).exists(); intSideFileTmp++) {
			strFileBinaryOutput = strFileBinaryBase + "_" + intSideFileTmp + ".data";
		}
		return strFileBinaryOutput;
	}

	/**
	 * Tries five date patterns in order, then falls back to milliseconds since the epoch. parse
	 * with a ParsePosition returns null rather than throwing when a pattern does not match, which
	 * lets the next pattern be tried. Input that fits none of them throws an Exception.
	 */
	public Calendar parseDateTime(String s) throws Exception {
	    // Test several formats
		SimpleDateFormat f1 = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
	    SimpleDateFormat f2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
	    SimpleDateFormat f3 = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
	    SimpleDateFormat f4 = new SimpleDateFormat("EEE MM/dd/yyyy HH:mm:ss.SSS", Locale.ENGLISH);
	    SimpleDateFormat f5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.zzzzzzz", Locale.ENGLISH);
	    Date d = null;

	    try {
	        d = f1.parse(s, new ParsePosition(0));
	    } catch (Exception ex){}

	    if (d == null) {
	        try {
	            d = f2.parse(s, new ParsePosition(0));
	        } catch (Exception ex){}
	    }

	    if (d == null) {
	        try {
	            d = f3.parse(s, new ParsePosition(0));
	        } catch (Exception ex){}
	    }
	    
	    if (d == null) {
	        try {
	            d = f4.parse(s, new ParsePosition(0));
	        } catch (Exception ex){}
	    }
	    
	    if (d == null) {
	        try {
	            d = f5.parse(s, new ParsePosition(0));
	        } catch (Exception ex){}
	    }

	    // The first pattern that yields a Date wins; later patterns are not tried.
	    if (d != null){
	    	GregorianCalendar gcal = new GregorianCalendar();
	    	gcal.setTime(d);
	    	return gcal;
	    } else {
	    	// Fall back to a timestamp in milliseconds
	    	try {
	    		// A string of digits is read as milliseconds since the epoch; any other text ends
	    		// in the exception below.
	    		long timestamp = Long.parseLong(s);
	    		GregorianCalendar gcal = new GregorianCalendar();
	    		gcal.setTimeInMillis(timestamp);
	    		return gcal;
	    	} catch(Exception ex){
	    		throw new Exception("Unable to parse the date, see documentation for correct usage");
	    	}
	    }

	}

	/**
	 * Reformats a MongoDB date string with dateMongoDBWithTimezoneToFile, set to GMT for JSON
	 * exports. On any failure it prints the stack trace and returns the input unchanged, so an
	 * unparseable date is exported as it was read.
	 */
	private String convertMongoDate(String val) {
		Calendar calTimeTmp;
		try {
			calTimeTmp = parseDateTime(val);
			String finalStr = dateMongoDBWithTimezoneToFile.format(calTimeTmp.getTime());
			return finalStr;
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Throws any Throwable without wrapping or declaring it. The type parameter is inferred as an
	 * unchecked type at the call site, which lets startExport pass checked exceptions through
	 * unchanged.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
