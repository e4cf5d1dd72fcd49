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
import parquet.hadoop.ParquetWriter;

/**
 * Holds the settings and working state for one file export. Most fields start null or at their
 * defaults until something assigns them.
 */
public class JiangETLExportFile {

	String strFilePath;
	String strFullFilePathBackup;
	String strFullFilePath;
	String strDirectory;
	String strSQLDirectory;
	String strBackupSQLDirectory;
	String strErrorSQLDirectory;
	String strFileName;
	/**
	 * The second constructor overwrites this default, even with null.
	 */
	String strEncoding="Cp1252";
	String strDSQuery;
	String strExportId;
	String strFieldDelimiter;
	String strFieldQualifier;
	String strTextQualifier;
	String strHeader;
	String strRowDelimiter;
	int intSplitFileSize;
	String strEncryptColumns="";
	String strEncryptType="";
	String strEncryptPublicKeyFile="";
	String strCommand;
	String strJobName;
	String strCompression;
	String strCompressionPassword;
	String strParameter;
	String strFileNameCompression;
	String strFileNameCompressionBackup;
	String strSkipHeaderFieldQualifier="";
	String strSheetName="";
	String strSheetNamePrevious="";
	String schemaParquet="";
	int intExportTypeId;

	int intConnectionId;
	String strExportType;
	String strExportFilter;
	String strSQL1;
	String strSQL2;
	String strSQL3;
	String strSQL4;
	HashMap<String, String> mapConnectionTmp;
	HashMap<String, String> mapConnection;
	Connection connSQLTmp;
	ResultSet rs;
	ResultSet rs2;
	PreparedStatement pstmt;
	PreparedStatement pstmt2;
	PreparedStatement pstmt3;
	PreparedStatement pstmt5;
	Statement stmt;
	long startTime;
	long endTime;
	long elapsed;
	Writer out;
	ParquetWriter<Object> parquetWriter;
	
	/**
	 * A LinkedHashMap, so iterating gives entries in the order they were added.
	 */
	LinkedHashMap<String, Integer> lstFileOutput = new LinkedHashMap<String,Integer>();
	
	Schema avroSchema;
	ArrayList<String> lstColumns;
	XSSFWorkbook workbook;
	XSSFSheet sheet;

	boolean blnExcelFile=false;
	boolean blnParquetFile=false;
	boolean blnJSONFile=false;
	
	String  strParm1="";
	String  strParm2="";
	String  strParm3="";
	String  strParm4="";
	String  strParm5="";
	String  strParm6="";
	String  strParm7="";
	String  strParm8="";
	Logger logger;
	String strLine="";
	String strSQL="";
	int intColumnCount;
	int pSeq=0;
	int intDestinyCount=0;
	String strUserName="";
	
	ResultSetMetaData rsMetaData;
	DatabaseMetaData dbMetaData;
	
	BufferedWriter bw;
	JiangUtils jUtils;
	
	boolean blnSingleBinary=false;

	int blockSize = 1024;
	int pageSize = 65535;
	int  FETCH_SIZE = 20000;

	private static final int TAMANHO_BUFFER = 20971520;
	
	public final char CR = (char) 0x0D;
	public final char LF = (char) 0x0A;
	
	/**
	 * Always two decimals: 3.14159 gives "3.14" and 5 gives "5.00".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0.00");
	
	/**
	 * 1024*1024*256 = 268,435,456 bytes, so 256 MiB. That is still below the int limit of
	 * 2,147,483,647. The page size below is 32,768 bytes.
	 */
	int intParquetRowGroupSize=1024*1024*256;
	int intParquetPageSize=1024*32;
	
	/**
	 * This pattern matches the text of Date.toString(). Month and day names parse only under an
	 * English default locale. SimpleDateFormat is not thread-safe, so one instance must not be
	 * used from several threads at once.
	 */
	SimpleDateFormat dateMongoDBWithTimezone=new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
	/**
	 * ISO 8601 with milliseconds. X writes the zone offset, or "Z" for UTC.
	 */
	SimpleDateFormat dateMongoDBWithTimezoneToFile=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");

	List<String> lstEncryptColumns = new ArrayList<String>();

	/**
	 * Sets only the export id, connection, job, the eight parameters and the logger. File and
	 * format settings stay at their field defaults.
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
	 * Takes every file setting directly. The export id is fixed to "-1" and the eight parameters
	 * to empty strings.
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
		this.strCompressionPassword="";
		this.strFileNameCompression=strFileNameCompression;
		this.strEncryptPublicKeyFile="";
		// "N" here, while the field default is an empty string.
		this.strSkipHeaderFieldQualifier="N";
		this.strEncryptType=strEncryptType;
		
		this.strSheetName="";

	}


}
