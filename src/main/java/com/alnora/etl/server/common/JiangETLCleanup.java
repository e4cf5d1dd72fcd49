/*
 * Runs the cleanup rules of one ETL job, where each rule either ages files or dumps and deletes
 * table rows. File rules list a local, FTP, SFTP or SMB-share source and date each matching file
 * from its name or its modification time. Files past the purge age are deleted; files past the
 * backup age are staged, optionally compressed, in a per-job temporary folder and handed to
 * uploadFile for the destination. Table rules can export the rows about to be removed to a
 * delimited file and upload it, then run the DELETE, TRUNCATE or procedure and commit. Unless a
 * table rule has no backup, purgeFiles then removes expired backups at the destination, reading
 * the pattern and monthly-folder format that execute left in shared fields.
 */
package com.alnora.etl.server.common;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.alnora.etl.client.desktop.common.JiangComboItem;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.DirFilter;
import com.alnora.etl.common.JiangETLDbmsOutput;
import com.alnora.etl.common.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import jcifs.CIFSContext;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * The methods pass most data through these fields rather than arguments. execute sets the rule
 * values that uploadFile and purgeFiles read, and stopCleanup closes the result set, statements,
 * writer and connection kept here.
 */
public class JiangETLCleanup {
	String strDSQuery;
	String strCleanupId;
	String strCommand;
	String strJobName;
	String strParm1 = "";
	String strParm2 = "";
	String strParm3 = "";
	String strParm4 = "";
	String strParm5 = "";
	String strParm6 = "";
	String strParm7 = "";
	String strParm8 = "";
	String strUserName = "";
	/**
	 * Rule type after placeholder substitution. ARQUIVO or FILE selects the file branch and TABELA
	 * the table branch. Any other value does no work in either branch but still reaches the purge
	 * step.
	 */
	String strCleanupType;
	String strFilename;
	String strFilenameOrig;
	/**
	 * Text between the first braces of the rule file name, e.g. yyyyMMdd from
	 * sales_{yyyyMMdd}.csv. It is assigned only when the name has a brace, and purgeFiles sets
	 * yyyyMMdd for table rules that lack one.
	 */
	String strFilenameDateMask;
	/**
	 * Any value other than null or N dates each file by its modification time; N or null dates it
	 * by the characters of its name that sit where the mask sat in the pattern.
	 */
	String strFgModifiedDate;
	/**
	 * Either N or a SimpleDateFormat pattern; a pattern sends backups into, and makes purges look
	 * inside, subfolders named by the file date in that format.
	 */
	String strMonthlyFolder;
	/**
	 * Reference date in dd/MM/yyyy; file ages in execute and the cutoff date of table rules are
	 * counted from it.
	 */
	String strDataReferencia;
	/**
	 * Subfolder name passed to uploadFile; null uploads straight into the destination directory.
	 */
	String strMonthlyFolderTmp = null;
	int intSourceConnectionId;
	String strSourceDirectory;
	int intDestinyConnectionId;
	String strDestinyDirectory;
	String strCompression;
	int intBackupDays;
	int intPurgeDays;
	int intConnectionId = 0;
	/**
	 * Rows reported deleted by the last table rule, taken from executeUpdate or from a DELETED:
	 * message of the procedure, and read through getExclusionCount.
	 */
	int intExclusionCount = 0;
	/**
	 * Key under which writeLogDetail records each handled file.
	 */
	int pSeq;
	HashMap<String, String> mapConnection;
	Connection connSQLTmp;
	Statement stmt;
	Statement stmt2;
	CallableStatement callableStatement;
	ResultSet rsTmp;
	SimpleDateFormat dateFormat;
	long startTime;
	long endTime;
	long elapsed;
	Logger logger;
	/**
	 * One map per cleanup rule, keyed by column names such as FILENAME and PURGE_DAYS; combo
	 * columns hold JiangComboItem values that are read with getValue.
	 */
	Vector<LinkedHashMap<String,Object>> vctRules;
	/**
	 * Built from strMonthlyFolder inside execute and read later by purgeFiles to recognise monthly
	 * subfolders, so purgeFiles relies on execute having set it for the current rule.
	 */
	SimpleDateFormat sdfMonthlyFolder = null;
	/**
	 * Writer of the table dump, kept as a field so stopCleanup can close it while a dump is being
	 * written.
	 */
	OutputStreamWriter out;
	/**
	 * Character set used when writing the table dump file.
	 */
	String strEncoding = "Cp1252";
	/**
	 * Copy buffer of 16 MiB (2^24 bytes), used for SMB downloads, SMB uploads and the FTP client
	 * buffer; the SMB upload retries with 20480 bytes if a copy with this size fails.
	 */
	private static final int TAMANHO_BUFFER = 16777216;
	JiangUtils jUtils;
	
	/**
	 * Only stores the job parameters and the logger; no connection is opened until execute. Null
	 * or empty strParm values are skipped later, so their <<PARMn>> markers stay in the rule text
	 * unchanged.
	 */
	public JiangETLCleanup(String strCleanupId,
			HashMap<String, String> mapConnection,
			int intConnectionId,
			//Parametros do ETL
			String strJobName,
			String strParm1,
			String strParm2,
			String strParm3,
			String strParm4,
			String strParm5,
			String strParm6,
			String strParm7,
			String strParm8,
			int pSeq,
			String strUserName,
			String strDataReferencia,
			Logger logger){
		
		this.strCleanupId = strCleanupId;
		//Conexoes
		this.mapConnection = mapConnection;
		this.intConnectionId = intConnectionId; //conexao em que a cleanup ira conectar
		//Parametros do ETL
		this.strJobName = strJobName; //nome do job associado a cleanup
		this.strParm1 = strParm1; 
		this.strParm2 = strParm2;
		this.strParm3 = strParm3;
		this.strParm4 = strParm4;
		this.strParm5 = strParm5;
		this.strParm6 = strParm6;
		this.strParm7 = strParm7;
		this.strParm8 = strParm8;
		this.pSeq = pSeq;
		this.strUserName = strUserName;
		this.strDataReferencia = strDataReferencia;
		this.logger = logger;
	}
	
	/**
	 * Processes every rule of strCleanupId in list order. The first failure is logged and
	 * rethrown, so later rules do not run. For each rule it substitutes placeholders, resets the
	 * temporary folder, runs the file or table branch, purges the destination and removes the
	 * temporary folder. The logger field is cleared at the end, so methods that log must not be
	 * called on this instance afterwards.
	 */
	public void execute() throws Exception{
		try {
			// The helper is built from the server's static connection map, user and home
			// directory; if that fails, the error is logged and rethrown before any rule is read.
			jUtils = new JiangUtils(JiangETLMultiServer.mapConnection,JiangETLMultiServer.strUserName,true, JiangETLMultiServer.strHomeDir);
		} catch (Exception e) {
			logger.error("[JiangETLCleanup]["+strJobName+"][execute] Error - "+e.toString());
			throw e;
		}
		
		logger.info("[JiangETLCleanup]["+strJobName+"][execute] Connection Successful.");

		try
		{
		
			//executando query para pegar regras da cleanup
			vctRules = jUtils.getCleanupRules(Integer.parseInt(strCleanupId), mapConnection, JiangETLMultiServer.strHomeDir, false, null);
			// Rules come from getCleanupRules for the numeric cleanup id; a non-numeric
			// strCleanupId makes parseInt throw NumberFormatException before any rule runs.
			for (LinkedHashMap<String,Object> mapTmp:vctRules) {
				strCleanupType = ((JiangComboItem) mapTmp.get("CLEANUP_TYPE")).getValue();
				strFilename = mapTmp.get("FILENAME").toString();
				intSourceConnectionId = Integer.parseInt(((JiangComboItem)mapTmp.get("SOURCE_CONNECTION_ID")).getValue());
				strSourceDirectory = mapTmp.get("SOURCE_DIRECTORY").toString();
				intDestinyConnectionId = Integer.parseInt(((JiangComboItem)mapTmp.get("DESTINY_CONNECTION_ID")).getValue());
				strDestinyDirectory = mapTmp.get("DESTINY_DIRECTORY").toString();
				strCompression = mapTmp.get("COMPRESSION").toString();
				// BACKUP_DAYS and PURGE_DAYS are unboxed from Integer values in the rule map, so a
				// null in either throws NullPointerException.
				intBackupDays = (int)mapTmp.get("BACKUP_DAYS");
				intPurgeDays = (int)mapTmp.get("PURGE_DAYS");
				strFgModifiedDate = ((JiangComboItem)mapTmp.get("FG_MODIFIED_DATE")).getValue();
				strMonthlyFolder = ((JiangComboItem)mapTmp.get("MONTHLY_FOLDER")).getValue();
	
				logger.info("[JiangETLCleanup]["+strJobName+"][execute] - Cleanup Type - "+strCleanupType);
				logger.info("[JiangETLCleanup]["+strJobName+"][execute] - Filename - "+strFilename);
				logger.info("[JiangETLCleanup]["+strJobName+"][execute] - Source Directory - "+strSourceDirectory);
				logger.info("[JiangETLCleanup]["+strJobName+"][execute] - Destiny Directory - "+strDestinyDirectory);
				logger.info("[JiangETLCleanup]["+strJobName+"][execute] - Compression - "+strCompression);
				logger.info("[JiangETLCleanup]["+strJobName+"][execute] - Backup Days - "+intBackupDays);
				logger.info("[JiangETLCleanup]["+strJobName+"][execute] - Purge Days - "+intPurgeDays);
				logger.info("[JiangETLCleanup]["+strJobName+"][execute] - Flag Modified Date - "+strFgModifiedDate);
				logger.info("[JiangETLCleanup]["+strJobName+"][execute] - Monthly Folder - "+strMonthlyFolder);
				
				// Each <<PARMn>> marker is replaced in the type, file name, source, destination
				// and compression texts, but not in the monthly folder, flag or day values. With
				// strParm1 set to X1, a name in_<<PARM1>>.txt becomes in_X1.txt.
				if(strParm1 != null && strParm1.equals("") == false ){
					strCleanupType = strCleanupType.replace("<<PARM1>>", strParm1);
					strFilename = strFilename.replace("<<PARM1>>", strParm1);
					strSourceDirectory = strSourceDirectory.replace("<<PARM1>>", strParm1);
					strDestinyDirectory = strDestinyDirectory.replace("<<PARM1>>", strParm1);
					strCompression = strCompression.replace("<<PARM1>>", strParm1);
				}
				if(strParm2 != null && strParm2.equals("") == false ){
					strCleanupType = strCleanupType.replace("<<PARM2>>", strParm2);
					strFilename = strFilename.replace("<<PARM2>>", strParm2);
					strSourceDirectory = strSourceDirectory.replace("<<PARM2>>", strParm2);
					strDestinyDirectory = strDestinyDirectory.replace("<<PARM2>>", strParm2);
					strCompression = strCompression.replace("<<PARM2>>", strParm2);
				}
				if(strParm3 != null && strParm3.equals("") == false ){
					strCleanupType = strCleanupType.replace("<<PARM3>>", strParm3);
					strFilename = strFilename.replace("<<PARM3>>", strParm3);
					strSourceDirectory = strSourceDirectory.replace("<<PARM3>>", strParm3);
					strDestinyDirectory = strDestinyDirectory.replace("<<PARM3>>", strParm3);
					strCompression = strCompression.replace("<<PARM3>>", strParm3);
				}
				if(strParm4 != null && strParm4.equals("") == false ){
					strCleanupType = strCleanupType.replace("<<PARM4>>", strParm4);
					strFilename = strFilename.replace("<<PARM4>>", strParm4);
					strSourceDirectory = strSourceDirectory.replace("<<PARM4>>", strParm4);
					strDestinyDirectory = strDestinyDirectory.replace("<<PARM4>>", strParm4);
					strCompression = strCompression.replace("<<PARM4>>", strParm4);
				}
				if(strParm5 != null && strParm5.equals("") == false ){
					strCleanupType = strCleanupType.replace("<<PARM5>>", strParm5);
					strFilename = strFilename.replace("<<PARM5>>", strParm5);
					strSourceDirectory = strSourceDirectory.replace("<<PARM5>>", strParm5);
					strDestinyDirectory = strDestinyDirectory.replace("<<PARM5>>", strParm5);
					strCompression = strCompression.replace("<<PARM5>>", strParm5);
				}
				if(strParm6 != null && strParm6.equals("") == false ){
					strCleanupType = strCleanupType.replace("<<PARM6>>", strParm6);
					strFilename = strFilename.replace("<<PARM6>>", strParm6);
					strSourceDirectory = strSourceDirectory.replace("<<PARM6>>", strParm6);
					strDestinyDirectory = strDestinyDirectory.replace("<<PARM6>>", strParm6);
					strCompression = strCompression.replace("<<PARM6>>", strParm6);
				}
				if(strParm7 != null && strParm7.equals("") == false ){
					strCleanupType = strCleanupType.replace("<<PARM7>>", strParm7);
					strFilename = strFilename.replace("<<PARM7>>", strParm7);
					strSourceDirectory = strSourceDirectory.replace("<<PARM7>>", strParm7);
					strDestinyDirectory = strDestinyDirectory.replace("<<PARM7>>", strParm7);
					strCompression = strCompression.replace("<<PARM7>>", strParm7);
				}
				if(strParm8 != null && strParm8.equals("") == false ){
					strCleanupType = strCleanupType.replace("<<PARM8>>", strParm8);
					strFilename = strFilename.replace("<<PARM8>>", strParm8);
					strSourceDirectory = strSourceDirectory.replace("<<PARM8>>", strParm8);
					strDestinyDirectory = strDestinyDirectory.replace("<<PARM8>>", strParm8);
					strCompression = strCompression.replace("<<PARM8>>", strParm8);
				}
				
				//Atributos Genericos do JETL
				strCleanupType = strCleanupType.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
				// <<JETL_HOME>> is replaced with the server home directory in the same five texts,
				// after the numbered parameters, so a parameter value may itself contain
				// <<JETL_HOME>> and still be resolved.
				strFilename = strFilename.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
				strSourceDirectory = strSourceDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
				strDestinyDirectory = strDestinyDirectory.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
				strCompression = strCompression.replace("<<JETL_HOME>>", JiangETLMultiServer.strHomeDir);
				
				// Per-job scratch folder under the server temp directory. Deleting and recreating
				// it gives every rule an empty folder, and downloaded, compressed and dumped files
				// are staged there before uploadFile moves or sends them.
				String strDirectoryTmp = (JiangETLMultiServer.strTmpDir+"/"+strJobName);
				File dirCleanupTmp = new File(strDirectoryTmp);
				if(dirCleanupTmp.exists() == true) {
					JiangUtils.removeDirectory(dirCleanupTmp); //deleta o diretorio e todos os arquivos dele
				}
				dirCleanupTmp.mkdirs(); //cria o diretorio
				
				// strFilenameOrig keeps the braces for locating the date, while strFilename
				// becomes a wildcard listing pattern: sales_{yyyyMMdd}.csv gives the mask yyyyMMdd
				// and the pattern sales_*.csv. Only the first brace pair is handled, and a { with
				// no } after it makes substring throw.
				strFilenameOrig = strFilename;
				if(strFilename.indexOf("{") > -1) {
					strFilenameDateMask = strFilename.substring(strFilename.indexOf("{") + 1, strFilename.indexOf("}"));
					strFilename = strFilename.replace("{"+strFilenameDateMask+"}", "*");
				}
				
				//Arquivo
				if(strCleanupType.equals("ARQUIVO") || strCleanupType.equals("FILE")) {
					// The source connection map is loaded only for remote sources; id 0 means the
					// source directory is on this machine, and the map stays null.
					HashMap<String,String> mapSourceConnectionTmp = null;
					if(intSourceConnectionId != 0) {
						mapSourceConnectionTmp = jUtils.getConnectionMap(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
					}
					
					if(intSourceConnectionId == 0){//Significa que o diretorio eh origem eh local para o ETL
						//Listando os arquivos do diretorio-origem
						File dir = new File(strSourceDirectory);
						// Local files are listed through a DirFilter built from the wildcard
						// pattern; File.listFiles returns null when the directory is missing or
						// cannot be read.
						File[] lstFiles = dir.listFiles(new DirFilter(strFilename));
						
						SimpleDateFormat sdf = null;
						if(strFilenameDateMask != null) {
							sdf = new SimpleDateFormat(strFilenameDateMask);
						}
						
						sdfMonthlyFolder = null;
						// A monthly folder format is built only when the rule gives a pattern
						// other than N; otherwise backups go straight into the destination
						// directory.
						if(strMonthlyFolder != null && strMonthlyFolder.equals("N") == false) {
							sdfMonthlyFolder = new SimpleDateFormat(strMonthlyFolder);
						}
						
						Calendar actualCal = Calendar.getInstance();
						// The reference date is parsed as dd/MM/yyyy; any other shape throws
						// ParseException, which ends the whole run.
						actualCal.setTimeInMillis(new SimpleDateFormat("dd/MM/yyyy").parse(strDataReferencia).getTime());
						Calendar tmpCal = Calendar.getInstance();
						
						for(File file:lstFiles) {
							// The file date comes from the modification time when the flag is set;
							// otherwise it comes from the characters at the mask's position in the
							// original pattern. For sales_{yyyyMMdd}.csv the brace is at index 6,
							// so the name sales_ plus eight digits plus .csv yields the characters
							// from index 6 to 14. This direct offset holds only when no * comes
							// before the brace.
							if(strFgModifiedDate != null && strFgModifiedDate.equals("N") == false) {
								tmpCal.setTime(new Date(file.lastModified()));
							}
							else {
								String strFileDate = file.getName().substring(strFilenameOrig.indexOf("{"), 
										strFilenameOrig.indexOf("{")+strFilenameDateMask.length());
								tmpCal.setTime(sdf.parse(strFileDate));
							}
							
							// A daysBetween count of at least intBackupDays selects the file, and
							// a count of at least intPurgeDays deletes it instead of backing it
							// up. With backup 7 and purge 30, a count of 10 backs it up, 40
							// deletes it and 3 leaves it alone. When backup days are not below
							// purge days, every selected file is deleted without a backup.
							if(JiangUtils.daysBetween(actualCal, tmpCal) >= intBackupDays ) {
								if(JiangUtils.daysBetween(actualCal, tmpCal) >= intPurgeDays) {
									//apagando arquivo na origem
									boolean blnSuccess = file.delete();
									if(blnSuccess){
										logger.info("["+strJobName+"] The file "+strDirectoryTmp+"/"+file.getName()+" was deleted successfully !!!");
									}
									else{
										logger.info("["+strJobName+"] Can't delete file "+strDirectoryTmp+"/"+file.getName()+".");
									}
								}
								else {
									//fazendo upload do arquivo de backup para a conexao de destino
									JiangETLZipper zip;
									// With ZIP or GZIP the archive is written into the temporary
									// folder, the source file is deleted at once, and file then
									// points at the archive. Any other compression value hands the
									// source file itself to uploadFile, which for a local
									// destination renames it out of the source directory.
									if(strCompression.equals("ZIP")) {
										zip = new JiangETLZipper();
										zip.criarZip(new File(strDirectoryTmp+"/"+file.getName()+".zip"), file);
										//apagando arquivo original
										boolean blnSuccess = file.delete();
										if(blnSuccess){
											logger.info("["+strJobName+"] The file "+strDirectoryTmp+"/"+file.getName()+" was deleted successfully !!!");
										}
										else{
											logger.info("["+strJobName+"] Can't delete file "+strDirectoryTmp+"/"+file.getName()+".");
										}
										//atualizando o ponteiro
										file = new File(strDirectoryTmp+"/"+file.getName()+".zip");
										zip = null;
									}
									else if(strCompression.equals("GZIP")) {
										zip = new JiangETLZipper();
										zip.criarGZIP(new File(strDirectoryTmp+"/"+file.getName()+".gz"), file);
										//apagando arquivo original
										boolean blnSuccess = file.delete();
										if(blnSuccess){
											logger.info("["+strJobName+"] The file "+strDirectoryTmp+"/"+file.getName()+" was deleted successfully !!!");
										}
										else{
											logger.info("["+strJobName+"] Can't delete file "+strDirectoryTmp+"/"+file.getName()+".");
										}
										//atualizando o ponteiro
										file = new File(strDirectoryTmp+"/"+file.getName()+".gz");
										zip = null;
									}
									
									// The monthly folder name comes from the file's own date, so a
									// file lands under its own period rather than the run date.
									if(sdfMonthlyFolder != null) {
										strMonthlyFolderTmp = sdfMonthlyFolder.format(tmpCal.getTime());
									}
									uploadFile(file, intDestinyConnectionId, strMonthlyFolderTmp);
									//atualizando o log
									writeLogDetail(pSeq, file.getName().replace("'", ""), 0, 0);
									
									//apagando arquivo gerado no diretorio-temporario, se a conexao nao for local
									if(intDestinyConnectionId != 0) {
										// Only a remote destination leaves a staged copy to
										// delete; for destination 0, uploadFile has already
										// renamed the file away.
										boolean blnSuccess = file.delete();
										if(blnSuccess){
											logger.info("["+strJobName+"] The file "+strDirectoryTmp+"/"+file.getName()+" was deleted successfully !!!");
										}
										else{
											logger.info("["+strJobName+"] Can't delete file "+strDirectoryTmp+"/"+file.getName()+".");
										}
									}
								}
							}
						}	
					}
					else if(mapSourceConnectionTmp.get("tipo-conexao").equals("FTP")){
						// The client from getConnectionNotDB is used directly. Entering the source
						// folder makes the names returned by listNames usable for retrieve and
						// delete, and a failed change aborts the rule.
						FTPClient ftp = (FTPClient) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
						try {
							boolean blnSucesso = ftp.changeWorkingDirectory(strSourceDirectory);
							if(!blnSucesso){
								logger.error("[JiangETLCleanup]["+strJobName+"][executeTransmission] Diretorio nao encontrado ["+strSourceDirectory+"] !!!");
								Exception ex = new Exception("Diretorio nao encontrado ["+strSourceDirectory+"] !!!");
								throw ex;
							}
							
							SimpleDateFormat sdf = null;
							if(strFilenameDateMask != null) {
								sdf = new SimpleDateFormat(strFilenameDateMask);
							}
							
							sdfMonthlyFolder = null;
							if(strMonthlyFolder != null && strMonthlyFolder.equals("N") == false) {
								sdfMonthlyFolder = new SimpleDateFormat(strMonthlyFolder);
							}
							
							Calendar actualCal = Calendar.getInstance();
							actualCal.setTimeInMillis(new SimpleDateFormat("dd/MM/yyyy").parse(strDataReferencia).getTime());
							Calendar tmpCal = Calendar.getInstance();
							
							SimpleDateFormat dateFormatFtp = new SimpleDateFormat("yyyyMMddHHmmss");
							// Commons-net listNames returns null when no listing can be obtained,
							// so the loop runs only for a non-null result; the listing is
							// requested a second time for the array that is walked.
							if(ftp.listNames(strFilename)!=null) {
								String[] lstFiles = ftp.listNames(strFilename);
								for (String f : lstFiles) {//disparando o each de java.lang.String
									if(strFgModifiedDate != null && strFgModifiedDate.equals("N") == false) {
										// The modification-time reply is split on spaces and its
										// second part parsed as yyyyMMddHHmmss; a reply without a
										// space throws ArrayIndexOutOfBoundsException.
										String ftpTime = ftp.getModificationTime(f).split(" ")[1];
										tmpCal.setTime(dateFormatFtp.parse(ftpTime));
									}
									else {
										String strFileDate="";
										int addCharCount = 0;
										// When a * precedes the brace, the date shifts by the
										// length the star matched. The pattern tail from the star
										// to three characters before its end has the same length
										// as the name after the star match, because the star and
										// two braces are three characters missing from the name.
										// Subtracting it leaves the star match, and that length
										// minus one is added to the brace index. For
										// *_{yyyyMMdd}.csv and abc_ plus eight digits plus .csv:
										// tail 13, match abc, shift 2, date from index 4 to 12.
										if(strFilenameOrig.indexOf("*")>-1 && strFilenameOrig.indexOf("*")<strFilenameOrig.indexOf("{")) {
											String prefixTmp = strFilenameOrig.substring(0, strFilenameOrig.indexOf("*"));
											String strFileNameTmp = f;
											if(prefixTmp == null || prefixTmp.equals("")) {
												strFileNameTmp = strFileNameTmp.substring(0, strFileNameTmp.length() - strFilenameOrig.substring(strFilenameOrig.indexOf("*"),strFilenameOrig.length()-3).length());
												addCharCount += strFileNameTmp.length() - 1;
											}
											else {
												strFileNameTmp = f.substring(f.indexOf(prefixTmp)+prefixTmp.length());
												strFileNameTmp = strFileNameTmp.substring(0, strFileNameTmp.length() - strFilenameOrig.substring(strFilenameOrig.indexOf("*"),strFilenameOrig.length()-3).length());
												addCharCount += strFileNameTmp.length() - 1;
											}
											
											strFileDate = f.substring(strFilenameOrig.indexOf("{")+addCharCount, 
													strFilenameOrig.indexOf("{")+strFilenameDateMask.length()+addCharCount);
										}
										else {
											// Without a * before the brace, the date sits at the
											// same index as in the pattern.
											strFileDate = f.substring(strFilenameOrig.indexOf("{"), 
													strFilenameOrig.indexOf("{")+strFilenameDateMask.length());
										}
										// A name whose date text does not parse is logged and
										// skipped, so it is neither purged nor backed up.
										try{
											tmpCal.setTime(sdf.parse(strFileDate));
										}
										catch(ParseException ex) {
											logger.error("[JiangETLCleanup]["+strJobName+"] - "+ex.toString());
											continue;
										}
									}
									
									if(JiangUtils.daysBetween(actualCal, tmpCal) >= intBackupDays ) {
										if(JiangUtils.daysBetween(actualCal, tmpCal) >= intPurgeDays) {
											//apagando arquivo na origem
											boolean blnSuccess = ftp.deleteFile(f);
											if(blnSuccess){
												logger.info("["+strJobName+"] The file "+f+" was deleted successfully !!!");
											}
											else{
												logger.info("["+strJobName+"] Can't delete file "+f+".");
											}
										}
										else {
											//fazendo upload do arquivo de backup para a conexao de destino
											File file = new File(strDirectoryTmp+"/"+f.replace("'", ""));
											OutputStream output;
											// The file is downloaded into the temporary folder
											// under its name with apostrophes removed; a failed
											// retrieve closes the stream and aborts the run.
											output = new FileOutputStream(file);
											logger.info("["+strJobName+"] Getting file "+f+" and send to directory "+strDirectoryTmp);

											boolean blnRetrieved = ftp.retrieveFile(f, output);
											if(!blnRetrieved) {
												output.close();
												throw new Exception("Nao foi possivel obter o arquivo ["+f+"] !!!");
											}
											
											output.close();
											JiangETLZipper zip;
											
											if(strCompression.equals("ZIP")) {
												zip = new JiangETLZipper();
												zip.criarZip(new File(strDirectoryTmp+"/"+f.replace("'", "")+".zip"), file);
												//apagando arquivo original
												boolean blnSuccess = file.delete();
												if(blnSuccess){
													logger.info("["+strJobName+"] The file "+strDirectoryTmp+"/"+f.replace("'", "")+" was deleted successfully !!!");
												}
												else{
													logger.info("["+strJobName+"] Can't delete file "+strDirectoryTmp+"/"+f.replace("'", "")+".");
												}
												//atualizando o ponteiro
												file = new File(strDirectoryTmp+"/"+f.replace("'", "")+".zip");
												zip = null;
											}
											else if(strCompression.equals("GZIP")) {
												zip = new JiangETLZipper();
												zip.criarGZIP(new File(strDirectoryTmp+"/"+f.replace("'", "")+".gz"), file);
												//apagando arquivo original
												boolean blnSuccess = file.delete();
												if(blnSuccess){
													logger.info("["+strJobName+"] The file "+strDirectoryTmp+"/"+f.replace("'", "")+" was deleted successfully !!!");
												}
												else{
													logger.info("["+strJobName+"] Can't delete file "+strDirectoryTmp+"/"+f.replace("'", "")+".");
												}
												//atualizando o ponteiro
												file = new File(strDirectoryTmp+"/"+f.replace("'", "")+".gz");
												zip = null;
											}
											
											if(sdfMonthlyFolder != null) {
												strMonthlyFolderTmp = sdfMonthlyFolder.format(tmpCal.getTime());
											}
											uploadFile(file, intDestinyConnectionId, strMonthlyFolderTmp);
											//apagando arquivo gerado no diretorio-temporario, se a conexao nao for local
											if(intDestinyConnectionId != 0) {
												boolean blnSuccess = file.delete();
												if(blnSuccess){
													logger.info("["+strJobName+"] The file "+strDirectoryTmp+"/"+file.getName()+" was deleted successfully !!!");
												}
												else{
													logger.info("["+strJobName+"] Can't delete file "+strDirectoryTmp+"/"+file.getName()+".");
												}
											}
											// After the upload, the source file is deleted on the
											// server. If the control connection dropped meanwhile,
											// a new client is opened and pointed at the source
											// folder first, and ftp refers to that new client for
											// the remaining names.
											if(ftp.isConnected() == true) {
												boolean blnSuccess = ftp.deleteFile(f);
											}
											else {
												ftp = (FTPClient) jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
												ftp.changeWorkingDirectory(strSourceDirectory);
												ftp.deleteFile(f);
												}
										}
										//atualizando o log
										writeLogDetail(pSeq, f.replace("'", ""), 0, 0);
										
									}
								}
							}
							// noop then logout ends the session; the finally block disconnects
							// whenever the socket is still open, after success or failure.
							ftp.noop(); // check that control connection is working OK
							ftp.logout();						
						} catch (Exception e) {
							logger.error("[JiangETLCleanup]["+strJobName+"][execute] Error - "+e.toString());
							throw e;
						}
						finally {
							if (ftp != null && ftp.isConnected()) {
						        try {
									ftp.disconnect();
								} catch (IOException e) {
									logger.error("[JiangETLCleanup]["+strJobName+"][execute] Error - "+e.toString());
								}
						     }
					     }
					}
					else if(mapSourceConnectionTmp.get("tipo-conexao").equals("SFTP/SSH")){
						Session session = null;
						Session sessionOrigSSHTunnel = null;
						// The SSH connection is either a single Session or a list whose first item
						// is the session and second a tunnel session; both are disconnected in the
						// finally block.
						Object objTmpConnection = jUtils.getConnectionNotDB(intSourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
						if(objTmpConnection instanceof ArrayList) {
							session = (Session) ((ArrayList)objTmpConnection).get(0);
							sessionOrigSSHTunnel = (Session) ((ArrayList)objTmpConnection).get(1);
						} else {
							session = (Session) objTmpConnection;
						}
						// A new sftp channel is opened on the session for this rule and closed
						// together with it in the finally block.
						Channel channel = session.openChannel("sftp");
						channel.connect();
						ChannelSftp sftpChannel = (ChannelSftp) channel;
						try {
							logger.info("prepare to list["+strSourceDirectory+"/"+strFilename+"]...");
							// The server matches the wildcard pattern against the source folder;
							// an SftpException here, e.g. for a missing folder, is logged, wrapped
							// and rethrown.
							Vector list = sftpChannel.ls(strSourceDirectory+"/"+strFilename);
							logger.info("files listed successfully");
							
							SimpleDateFormat sdf = null;
							if(strFilenameDateMask != null) {
								sdf = new SimpleDateFormat(strFilenameDateMask);
							}
							
							sdfMonthlyFolder = null;
							if(strMonthlyFolder != null && strMonthlyFolder.equals("N") == false) {
								sdfMonthlyFolder = new SimpleDateFormat(strMonthlyFolder);
							}
							
							Calendar actualCal = Calendar.getInstance();
							actualCal.setTimeInMillis(new SimpleDateFormat("dd/MM/yyyy").parse(strDataReferencia).getTime());
							Calendar tmpCal = Calendar.getInstance();
							
						    //only regular files, ignore directories
						    for(int i=0; i<list.size(); i++){
						        ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry)list.get(i);
						        // The . and .. entries and directories are skipped, so only
						        // regular entries are aged.
						        if(!lsEntry.getFilename().equals(".")
						        		&& lsEntry.getFilename().equals("..")==false
						                && lsEntry.getAttrs().isDir()==false){
						        	
						        	if(strFgModifiedDate != null && strFgModifiedDate.equals("N") == false) {
						        		// getMTime is in seconds; multiplying by the long 1000L
						        		// makes the product a long, so times beyond 2147483
						        		// seconds do not overflow an int.
						        		tmpCal.setTime(new Date(lsEntry.getAttrs().getMTime()*1000L));
									}
									else {
										String strFileDate="";
										int addCharCount = 0;
										if(strFilenameOrig.indexOf("*")>-1 && strFilenameOrig.indexOf("*")<strFilenameOrig.indexOf("{")) {
											String prefixTmp = strFilenameOrig.substring(0, strFilenameOrig.indexOf("*"));
											String strFileNameTmp = lsEntry.getFilename();
											if(prefixTmp == null || prefixTmp.equals("")) {
												strFileNameTmp = strFileNameTmp.substring(0, strFileNameTmp.length() - strFilenameOrig.substring(strFilenameOrig.indexOf("*"),strFilenameOrig.length()-3).length());
												addCharCount += strFileNameTmp.length() - 1;
											}
											else {
												strFileNameTmp = lsEntry.getFilename().substring(lsEntry.getFilename().indexOf(prefixTmp)+prefixTmp.length());
												strFileNameTmp = strFileNameTmp.substring(0, strFileNameTmp.length() - strFilenameOrig.substring(strFilenameOrig.indexOf("*"),strFilenameOrig.length()-3).length());
												addCharCount += strFileNameTmp.length() - 1;
											}
											
											strFileDate = lsEntry.getFilename().substring(strFilenameOrig.indexOf("{")+addCharCount, 
													strFilenameOrig.indexOf("{")+strFilenameDateMask.length()+addCharCount);
										}
										else {
											strFileDate = lsEntry.getFilename().substring(strFilenameOrig.indexOf("{"), 
													strFilenameOrig.indexOf("{")+strFilenameDateMask.length());
										}
										
										try{
											tmpCal.setTime(sdf.parse(strFileDate));
										}
										catch(ParseException ex) {
											logger.error("[JiangETLCleanup]["+strJobName+"] - "+ex.toString());
											continue;
										}
									}
									
									if(JiangUtils.daysBetween(actualCal, tmpCal) >= intBackupDays ) {
										// Purged entries are removed with rm on the full source
										// path; rm returns nothing, and a failure throws
										// SftpException, which ends the run.
										if(JiangUtils.daysBetween(actualCal, tmpCal) >= intPurgeDays) {
											//apagando arquivo na origem
											logger.info("preparing to remove file "+lsEntry.getFilename()+"...");
											sftpChannel.rm(strSourceDirectory+"/"+lsEntry.getFilename());
											logger.info("["+strJobName+"] The file "+lsEntry.getFilename()+" was deleted successfully !!!");
										}
										else {
											//fazendo upload do arquivo de backup para a conexao de destino
											File file = new File(strDirectoryTmp+"/"+lsEntry.getFilename());
											// The entry is downloaded into the temporary folder,
											// and the stream is closed before compression so the
											// archive sees the complete file.
											FileOutputStream fileOutputStream = new FileOutputStream(file);
											sftpChannel.get(strSourceDirectory+"/"+lsEntry.getFilename(), fileOutputStream);
											logger.info("[JiangETLCleanup]["+strJobName+"][execute] Getting file "+strSourceDirectory+"/"+lsEntry.getFilename()+" and send to directory "+strDirectoryTmp);
											fileOutputStream.close();
											fileOutputStream = null;
											JiangETLZipper zip;
											if(strCompression.equals("ZIP")) {
												zip = new JiangETLZipper();
												zip.criarZip(new File(strDirectoryTmp+"/"+lsEntry.getFilename()+".zip"), file);
												//apagando arquivo original
												boolean blnSuccess = file.delete();
												if(blnSuccess){
													logger.info("["+strJobName+"] The file "+strDirectoryTmp+"/"+lsEntry.getFilename()+" was deleted successfully !!!");
												}
												else{
													logger.info("["+strJobName+"] Can't delete file "+strDirectoryTmp+"/"+lsEntry.getFilename()+".");
												}
												//atualizando o ponteiro
												file = new File(strDirectoryTmp+"/"+lsEntry.getFilename()+".zip");
											}
											else if(strCompression.equals("GZIP")) {
												zip = new JiangETLZipper();
												zip.criarGZIP(new File(strDirectoryTmp+"/"+lsEntry.getFilename()+".gz"), file);
												//apagando arquivo original
												boolean blnSuccess = file.delete();
												if(blnSuccess){
													logger.info("["+strJobName+"] The file "+strDirectoryTmp+"/"+lsEntry.getFilename()+" was deleted successfully !!!");
												}
												else{
													logger.info("["+strJobName+"] Can't delete file "+strDirectoryTmp+"/"+lsEntry.getFilename()+".");
												}
												//atualizando o ponteiro
												file = new File(strDirectoryTmp+"/"+lsEntry.getFilename()+".gz");
											}
											if(sdfMonthlyFolder != null) {
												strMonthlyFolderTmp = sdfMonthlyFolder.format(tmpCal.getTime());
											}
											uploadFile(file, intDestinyConnectionId, strMonthlyFolderTmp);
											
											//apagando arquivo gerado no diretorio-temporario, se a conexao nao for local
											if(intDestinyConnectionId != 0) {
												boolean blnSuccess = file.delete();
												if(blnSuccess){
													logger.info("["+strJobName+"] The file "+strDirectoryTmp+"/"+file.getName()+" was deleted successfully !!!");
												}
												else{
													logger.info("["+strJobName+"] Can't delete file "+strDirectoryTmp+"/"+file.getName()+".");
												}
											}
											
											// The source entry is removed only after uploadFile
											// returned without throwing, so a failed upload leaves
											// it in place.
											sftpChannel.rm(strSourceDirectory+"/"+lsEntry.getFilename());
										}
										//atualizando o log
										writeLogDetail(pSeq, lsEntry.getFilename(), 0, 0);
									}
						        }
						    }
						} catch (SftpException e) {
							logger.error("[JiangETLCleanup]["+strJobName+"][execute] - "+e.toString());
							Exception ex = new Exception("[JiangETLCleanup]["+strJobName+"][execute] Error "+e.toString());
							throw ex;
						} catch (OutOfMemoryError e) {
							// OutOfMemoryError is turned into an Exception carrying the same text,
							// so callers catching Exception see it.
							logger.error("[JiangETLCleanup]["+strJobName+"][execute] - "+e.toString());
							Exception ex = new Exception("[JiangETLCleanup]["+strJobName+"][execute] Error "+e.toString());
							throw ex;
						}
						finally {
							// The channel, session and any tunnel session are closed whether the
							// loop completed or threw.
							sftpChannel.disconnect();
							sftpChannel.exit();
							session.disconnect();
							if(sessionOrigSSHTunnel != null) sessionOrigSSHTunnel.disconnect();
						}
					}
					else if(mapSourceConnectionTmp.get("tipo-conexao").equals("NETWORK_SHARE")){
						// A user of the form dom/usr is split into domain dom and user usr. With
						// no slash, or a slash at index 0, the domain stays empty and the whole
						// value is the user.
						String usuario = mapSourceConnectionTmp.get("usuario");
						String domain = "";
						if(usuario.indexOf("/")>0) {
							domain = usuario.substring(0, usuario.indexOf("/"));
							usuario = usuario.substring(usuario.indexOf("/")+1, usuario.length());
						}
						String senha = mapSourceConnectionTmp.get("senha");
						// The jCIFS context is built from getJCIFSProperties with NTLM
						// credentials; the same base is reused later to authenticate each copied
						// file.
						BaseContext base = new BaseContext(new PropertyConfiguration(JiangUtils.getJCIFSProperties()));
						CIFSContext auth = base.withCredentials(new NtlmPasswordAuthenticator(domain, usuario, senha));
						String server = mapSourceConnectionTmp.get("string-conexao");
						String origemNetwork = "";
						// A directory starting with / loses that slash and gets one appended, so
						// the server string plus /in gives the server string plus in/. An empty or
						// . directory lists the share root from the server string alone, and a
						// directory without a leading / is appended as given.
						if(strSourceDirectory != null && strSourceDirectory.equals("") == false 
								&& strSourceDirectory.equals(".") == false) {
							origemNetwork = server + (strSourceDirectory.startsWith("/") ? strSourceDirectory.substring(1)+"/"
									: strSourceDirectory);
						}
						else {
							origemNetwork = server;
						}
						
						logger.info("[JiangETLCleanup]["+strJobName+"][execute] - Listando arquivos na origem ["+strFilename+"]: "+origemNetwork);
						
						//List all files from the source directory that starts with the string specified
						SmbFile sFile = new SmbFile(origemNetwork , auth);
						SmbFile[] list = null;
						try{
							// listFiles with the wildcard asks the share for matching entries. A
							// not-found message yields an empty list, and any other SMB error
							// closes the handle and is rethrown.
							list = sFile.listFiles(strFilename);
							sFile.close();
						}
						catch(SmbException e) {
							if(e.toString().equals("jcifs.smb.SmbException: The system cannot find the file specified.")) {
								list = new SmbFile[0];
								sFile.close();
							}
							else {
								try {
									sFile.close();
								} catch (Exception e1) {}
								throw e;
							}
						} catch (OutOfMemoryError e) {
							if(e.toString().equals("jcifs.smb.SmbException: The system cannot find the file specified.")) {
								list = new SmbFile[0];
								sFile.close();
							}
							else {
								try {
									sFile.close();
								} catch (Exception e1) {}								
								throw e;
							}
						}
						
						//Iniciando a transferencia...
						ArrayList<String> lstFiles = new ArrayList<String>();
						

						SimpleDateFormat sdf = null;
						if(strFilenameDateMask != null) {
							sdf = new SimpleDateFormat(strFilenameDateMask);
						}
						
						sdfMonthlyFolder = null;
						if(strMonthlyFolder != null && strMonthlyFolder.equals("N") == false) {
							sdfMonthlyFolder = new SimpleDateFormat(strMonthlyFolder);
						}
						
						Calendar actualCal = Calendar.getInstance();
						actualCal.setTimeInMillis(new SimpleDateFormat("dd/MM/yyyy").parse(strDataReferencia).getTime());
						Calendar tmpCal = Calendar.getInstance();
						
						// First pass: each listed entry is dated, then deleted at once if its age
						// reaches the purge age or queued by canonical path for backup; nothing is
						// downloaded yet.
						for (int i = 0; i < list.length; i++) {
							if(strFgModifiedDate != null && strFgModifiedDate.equals("N") == false) {
								tmpCal.setTime(new Date(list[i].getLastModified()));
							}
							else {
								// Names shorter than the brace index plus the mask length cannot
								// hold the date and are skipped.
								if(strFilenameOrig.indexOf("{")+strFilenameDateMask.length() > list[i].getName().length()) {
									continue;
								}
								
								String strFileDate="";
								int addCharCount = 0;
								if(strFilenameOrig.indexOf("*")>-1 && strFilenameOrig.indexOf("*")<strFilenameOrig.indexOf("{")) {
									String prefixTmp = strFilenameOrig.substring(0, strFilenameOrig.indexOf("*"));
									String strFileNameTmp = list[i].getName();
									if(prefixTmp == null || prefixTmp.equals("")) {
										strFileNameTmp = strFileNameTmp.substring(0, strFileNameTmp.length() - strFilenameOrig.substring(strFilenameOrig.indexOf("*"),strFilenameOrig.length()-3).length());
										addCharCount += strFileNameTmp.length() - 1;
									}
									else {
										strFileNameTmp = list[i].getName().substring(list[i].getName().indexOf(prefixTmp)+prefixTmp.length());
										strFileNameTmp = strFileNameTmp.substring(0, strFileNameTmp.length() - strFilenameOrig.substring(strFilenameOrig.indexOf("*"),strFilenameOrig.length()-3).length());
										addCharCount += strFileNameTmp.length() - 1;
									}
									
									strFileDate = list[i].getName().substring(strFilenameOrig.indexOf("{")+addCharCount, 
											strFilenameOrig.indexOf("{")+strFilenameDateMask.length()+addCharCount);
								}
								else {
									strFileDate = list[i].getName().substring(strFilenameOrig.indexOf("{"), 
											strFilenameOrig.indexOf("{")+strFilenameDateMask.length());
								}
								
								// Names whose shape does not fit the pattern are skipped before
								// parsing. Without a *, the name must be as long as the pattern
								// minus its two braces, e.g. 18 characters for
								// sales_{yyyyMMdd}.csv. With a *, the name must start with the
								// pattern text before whichever of star and date mask comes first,
								// and end with the text after the later one, which keeps the fixed
								// offsets valid.
								if( (strFilenameOrig.indexOf("*") == -1 && list[i].getName().length() != strFilenameOrig.replace("{", "").replace("}", "").length())
										|| (strFilenameOrig.indexOf("*") >= 0 && 
											(
												(strFilenameOrig.indexOf("*") >= strFilenameOrig.indexOf("{"+strFilenameDateMask+"}")
													&& (list[i].getName().startsWith(strFilenameOrig.split("\\{"+strFilenameDateMask+"\\}")[0]) == false
														|| list[i].getName().endsWith(strFilenameOrig.replace("{"+strFilenameDateMask+"}", "").split("\\*",-1)[1]) == false
													)
												) 
												|| (strFilenameOrig.indexOf("*") <= strFilenameOrig.indexOf("{"+strFilenameDateMask+"}")
													&& (list[i].getName().startsWith(strFilenameOrig.replace("{"+strFilenameDateMask+"}", "").split("\\*")[0]) == false
														|| list[i].getName().endsWith(strFilenameOrig.split("\\{"+strFilenameDateMask+"\\}",-1)[1]) == false
													)
												)
											)
									)) {
										continue;
								}
								
								try{
									tmpCal.setTime(sdf.parse(strFileDate));
								}
								catch(ParseException ex) {
									continue;
								}
							}
	
							
							// Entries past the backup age are either deleted on the share
							// immediately or, while still below the purge age, queued for the copy
							// loop.
							if(JiangUtils.daysBetween(actualCal, tmpCal) >= intBackupDays) {
								logger.info("Diff days Purge: "+JiangUtils.daysBetween(actualCal, tmpCal));
								logger.info("Days to Purge: "+intPurgeDays);
								if(JiangUtils.daysBetween(actualCal, tmpCal) >= intPurgeDays) {
									//Arquivo ja ultrapassou o numero maximo de dias para alocacao desse arquivo do diretorio de origem
									//Deletando esse arquivo na origem
							    	list[i].delete();
							    	logger.info("["+strJobName+"] The file "+list[i].getCanonicalPath()+" was deleted successfully !!!");
								}
								else {
									//caso seja um novo arquivo para ser transferido
									lstFiles.add(list[i].getCanonicalPath());
								}
							}
						}
						
						//Fazendo download dos arquivos que estao no diretorio-temporario do ETL para o diretorio de destino
				    	try {
							// Second pass: each queued file is opened with fresh credentials,
							// streamed into the temporary folder in 16 MiB reads, and compressed
							// if asked. It is then uploaded, and only after that deleted on the
							// share and logged.
							for(int i=0;i<lstFiles.size(); i++){
								logger.info("[JiangETLCleanup]["+strJobName+"][execute] - Iniciando a copia do arquivo: "+lstFiles.get(i));
							    auth = base.withCredentials(new NtlmPasswordAuthenticator(domain, usuario, senha));
							    SmbFile tmpFile = new SmbFile(lstFiles.get(i) , auth);//arquivo na origem
							    BufferedInputStream bis = new BufferedInputStream(new SmbFileInputStream(tmpFile), TAMANHO_BUFFER);
						        
						        //(1) Salvando no diretorio local
								File file = new File(strDirectoryTmp+"/"+tmpFile.getName());
								FileOutputStream output = null;
								try {
								byte[] buffer = new byte[TAMANHO_BUFFER];
								
								output = new FileOutputStream(file);
								int len;
								// read returns -1 at end of stream; the > 0 test also stops the
								// copy on a zero-length read.
								while ((len = bis.read(buffer)) > 0) {
									output.write(buffer, 0, len);
								}
								
								} finally {
									// The nested finally closes the local output even when closing
									// the SMB input throws.
									try {
										bis.close();
									} finally {
										if(output != null) output.close();
									}
								}
								
								JiangETLZipper zip;
								if(strCompression.equals("ZIP")) {
									zip = new JiangETLZipper();
									zip.criarZip(new File(strDirectoryTmp+"/"+tmpFile.getName()+".zip"), file);
									//apagando arquivo original
									boolean blnSuccess = file.delete();
									if(blnSuccess){
										logger.info("["+strJobName+"] The file "+strDirectoryTmp+"/"+tmpFile.getName()+" was deleted successfully !!!");
									}
									else{
										logger.info("["+strJobName+"] Can't delete file "+strDirectoryTmp+"/"+tmpFile.getName()+".");
									}
									//atualizando o ponteiro
									file = new File(strDirectoryTmp+"/"+tmpFile.getName()+".zip");
								}
								else if(strCompression.equals("GZIP")) {
									zip = new JiangETLZipper();
									zip.criarGZIP(new File(strDirectoryTmp+"/"+tmpFile.getName()+".gz"), file);
									//apagando arquivo original
									boolean blnSuccess = file.delete();
									if(blnSuccess){
										logger.info("["+strJobName+"] The file "+strDirectoryTmp+"/"+tmpFile.getName()+" was deleted successfully !!!");
									}
									else{
										logger.info("["+strJobName+"] Can't delete file "+strDirectoryTmp+"/"+tmpFile.getName()+".");
									}
									//atualizando o ponteiro
									file = new File(strDirectoryTmp+"/"+tmpFile.getName()+".gz");
								}
								
								//(2) Salvando no diretorio de destino
								if(strFgModifiedDate != null && strFgModifiedDate.equals("N") == false) {
									// The date is taken again from the queued file because the
									// first pass kept only paths; it names the monthly folder.
									tmpCal.setTime(new Date(tmpFile.getLastModified()));
								}
								else {
									String strFileDate = tmpFile.getName().substring(strFilenameOrig.indexOf("{"), 
											strFilenameOrig.indexOf("{")+strFilenameDateMask.length());
									try{
										tmpCal.setTime(sdf.parse(strFileDate));
									}
									catch(ParseException ex) {
										logger.error("[JiangETLCleanup]["+strJobName+"] - "+ex.toString());
										continue;
									}
								}
								
								if(sdfMonthlyFolder != null) {
									strMonthlyFolderTmp = sdfMonthlyFolder.format(tmpCal.getTime());
								}
								uploadFile(file, intDestinyConnectionId, strMonthlyFolderTmp);
								if(intDestinyConnectionId != 0) {
									boolean blnSuccess = file.delete();
									if(blnSuccess){
										logger.info("["+strJobName+"] The file "+strDirectoryTmp+"/"+file.getName()+" was deleted successfully !!!");
									}
									else{
										logger.info("["+strJobName+"] Can't delete file "+strDirectoryTmp+"/"+file.getName()+".");
									}
								}
								
								//se tudo ocorrer certo no download-upload do arquivo (temporario->destino) ira deletar o arquivo na origem
								tmpFile.delete();
								
								logger.info("[JiangETLCleanup]["+strJobName+"][execute] - The file "+tmpFile.getName()+" was copied successfully !!! ");
								writeLogDetail(pSeq, tmpFile.getName(), 0, 0);
							}
						}
						catch(Exception e) {
							logger.error("[JiangETLCleanup]["+strJobName+"][execute] Error - "+e.toString());
							throw e;
						}
						catch(OutOfMemoryError e) {
							logger.error("[JiangETLCleanup]["+strJobName+"][execute] Error - "+e.toString());
							throw e;
						}
					}
				}
				else if(strCleanupType.equals("TABELA")) {
					// Table rule: strSourceDirectory holds the exclusion SQL or procedure call,
					// and strFilenameOrig holds the dump name. With backup days below purge days,
					// the matching rows are first exported to a file and uploaded; the exclusion
					// then runs and is committed.
					try{
						File tmpFile = null;
						
						Calendar cal = Calendar.getInstance();
						try {
							// A reference date that fails to parse is only logged, and the cutoff
							// is then counted from the current time.
							cal.setTimeInMillis(new SimpleDateFormat("dd/MM/yyyy").parse(strDataReferencia).getTime());
						} catch (ParseException ex) {
							logger.info("["+strJobName+"][execute] Error - "+ex.toString());
						}
						// The cutoff is the reference date minus the backup days, e.g. seven days
						// earlier for intBackupDays 7; it fills the date placeholder and names the
						// dump.
						cal.add(Calendar.DAY_OF_MONTH, intBackupDays*-1);
						
						//Verifica se sera feito o backup dos dados na tabela
						if(intBackupDays < intPurgeDays){
							// A backup needs the SQL to start with DELETE so that its WHERE clause
							// can be reused: DELETE FROM T WHERE D < X becomes SELECT * FROM T
							// WHERE D < X. The check is case-sensitive, and every occurrence of
							// DELETE followed by a space is replaced.
							String strSQLTmp;
							//Se vai ter backup, a SQL de exclusao deve comecar com DELETE,
							//para o sistema gerar o SELECT * do backup
							if(strSourceDirectory.trim().startsWith("DELETE ") == false) {
								Exception ex = new Exception("Error - "+strFilenameOrig+" - Can't backup the data because SQL Exclusion doesn't start with \"DELETE \"");
								throw ex;								
							}
							
							strSQLTmp = strSourceDirectory.replace("DELETE ", "SELECT * ");
						
							SimpleDateFormat sdfSQLTmp = null;
							String strDateFormatTmp = null;
							String strDateFormatOrigTmp = null;
							
							//Replace dos parametros em relacao a data
							if(strSQLTmp.indexOf("<<JETL:CLEANUP") > -1) {
								// For a placeholder <<JETL:CLEANUP:fmt>>, the text after the colon
								// up to the next >> is the format, e.g. yyyyMMdd. The marker is
								// replaced by the cutoff in that format in both the SELECT and the
								// exclusion SQL; only the first marker's format is read, while
								// replace swaps every identical marker.
								strDateFormatTmp = strSQLTmp.substring(strSQLTmp.indexOf("<<JETL:CLEANUP")+ "<<JETL:CLEANUP".length()+1, 
										strSQLTmp.indexOf(">>",strSQLTmp.indexOf("<<JETL:CLEANUP")) );
								strDateFormatOrigTmp = strDateFormatTmp;
								//tratando, se existir, o parametro da data de referencia do ETL
								if(strDateFormatTmp.indexOf("#") > -1 ) {
									// A format with # parts, such as yyyyMMdd#DD#-1, shifts the
									// cutoff through getDateParm; the result is parsed back with
									// the leading format, so cal then holds the shifted date for
									// the SQL and the file name.
									strDateFormatTmp = strDateFormatOrigTmp.split("#")[0];
									String strDateTmp = getDateParm(strDateFormatOrigTmp, new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime()));
									sdfSQLTmp = new SimpleDateFormat(strDateFormatTmp);
									cal.setTime(sdfSQLTmp.parse(strDateTmp));
								}
								sdfSQLTmp = new SimpleDateFormat(strDateFormatTmp);
								strSQLTmp = strSQLTmp.replace("<<JETL:CLEANUP:"+strDateFormatOrigTmp+">>", sdfSQLTmp.format(cal.getTime()));
								strSourceDirectory = strSourceDirectory.replace("<<JETL:CLEANUP:"+strDateFormatOrigTmp+">>", sdfSQLTmp.format(cal.getTime()));
							}
						
							// The source connection opened here is reused for the exclusion step,
							// so the export query and the delete run on one connection and share a
							// single commit.
							connSQLTmp = jUtils.getConnection(intSourceConnectionId,mapConnection, JiangETLMultiServer.strHomeDir,1);
							HashMap<String,String> mapSourceConnectionTmp = jUtils.getConnectionMap(intSourceConnectionId,mapConnection, JiangETLMultiServer.strHomeDir);
							
							logger.info("SQL - "+strSQLTmp);
							stmt2 = connSQLTmp.createStatement();
							rsTmp = stmt2.executeQuery(strSQLTmp);
							
							//Preparando nome do arquivo temporario
							String strFileTmp = "";
							// With a mask, the date replaces the braces: dump_{yyyyMMdd}.txt keeps
							// dump_, inserts the cutoff in yyyyMMdd and keeps .txt, and the +2
							// skips both braces.
							if(strFilenameDateMask != null) {
								SimpleDateFormat sdf = new SimpleDateFormat(strFilenameDateMask);
								strFileTmp = strFilenameOrig.substring(0,strFilenameOrig.indexOf("{")) 
												+ sdf.format(cal.getTimeInMillis())
												+ strFilenameOrig.substring(strFilenameOrig.indexOf("{")+strFilenameDateMask.length()+2, strFilenameOrig.length());
							}
							else if(strFilenameOrig.substring(strFilenameOrig.length()-4, strFilenameOrig.length()-3).equals(".")) {
								// A dot as the fourth character from the end marks a three-letter
								// extension, so dump.txt becomes dump_ plus the cutoff in yyyyMMdd
								// plus .txt; names shorter than four characters make substring
								// throw.
								strFileTmp = strFilenameOrig.substring(0,strFilenameOrig.length()-4)+"_"+ new SimpleDateFormat("yyyyMMdd").format(cal.getTime())+strFilenameOrig.substring(strFilenameOrig.length()-4);
							}
							else {
								// Without an extension the cutoff is appended, so dump becomes
								// dump_ plus the cutoff in yyyyMMdd.
								strFileTmp = strFilenameOrig+"_"+ new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
							}
							
							tmpFile = new File(strDirectoryTmp+"/"+strFileTmp);
							// The dump is written in strEncoding, replacing any earlier file of
							// the same name in the temporary folder.
							out = new OutputStreamWriter(new FileOutputStream( new File(strDirectoryTmp+"/"+strFileTmp), false), strEncoding);
							
							ResultSetMetaData rsMetaData = rsTmp.getMetaData();
							int intColumnCount = rsMetaData.getColumnCount();
							String strLine = "";
							// Every value, header names included, is wrapped in double quotes and
							// joined with ||; quotes inside values are written as they are.
							String strFieldQualifier = "\"";
							String strFieldDelimiter = "||";
							
							//Cabecalho
							BufferedWriter bw = new BufferedWriter(out);
							// The header holds the column names, e.g. "ID"||"NAME" for columns ID
							// and NAME, with no delimiter after the last one.
							for (int intColumnCountTmp=1;intColumnCountTmp<=intColumnCount;intColumnCountTmp++){
								strLine=strLine+(strFieldQualifier.equals("")?"":strFieldQualifier)
									+ rsMetaData.getColumnName(intColumnCountTmp)
									+ (strFieldQualifier.equals("")?"":strFieldQualifier)
									+ ((intColumnCountTmp==intColumnCount)?"":strFieldDelimiter);
							}
							bw.write(strLine);
							bw.newLine();
							
							//Linhas
							while (rsTmp.next()){
								// Each row is rebuilt from an empty string, and its text depends
								// on the JDBC column type reported by the metadata.
								strLine = "";
								for (int intColumnCountTmp=1;intColumnCountTmp<=intColumnCount;intColumnCountTmp++){
									//Tratamento em relacao aos tipos de dados do campo
									switch (rsMetaData.getColumnType(intColumnCountTmp)) {
									//Numericos
									case Types.BIGINT:
									// SQL NULL is detected with getObject and written as an empty
									// pair of quotes; other values use getString.
									case Types.NUMERIC:
									case Types.DECIMAL:
									case Types.DOUBLE:
										strLine = strLine+(strFieldQualifier.equals("")?"":strFieldQualifier)+(rsTmp.getObject(intColumnCountTmp)!=null?rsTmp.getString(intColumnCountTmp):"")+(strFieldQualifier.equals("")?"":strFieldQualifier)+((intColumnCountTmp==intColumnCount)?"":strFieldDelimiter);
										break;
									//DATE
									case Types.DATE:
										// For an ORACLE source, a DATE column whose time of day is
										// not 00:00:00 is written as timestamp text with the
										// fractional part removed by the regex, so a trailing .0
										// disappears. A midnight or null time writes the plain
										// date instead.
										if(mapSourceConnectionTmp.get("tipo-conexao").equals("ORACLE")) {
											if(rsTmp.getTime(intColumnCountTmp)!=null && rsTmp.getTime(intColumnCountTmp).toString().equals("00:00:00") == false) {
												//TIMESTAMP (DATE+TIME) do Oracle
												strLine = strLine+(strFieldQualifier.equals("")?"":strFieldQualifier)+(rsTmp.getTimestamp(intColumnCountTmp)!=null?rsTmp.getTimestamp(intColumnCountTmp).toString().replaceAll("\\.[^.]*", ""):"")+(strFieldQualifier.equals("")?"":strFieldQualifier)+((intColumnCountTmp==intColumnCount)?"":strFieldDelimiter);
												break;
											}
											else {
												//DATE do Oracle
												strLine = strLine+(strFieldQualifier.equals("")?"":strFieldQualifier)+(rsTmp.getDate(intColumnCountTmp)!=null?rsTmp.getDate(intColumnCountTmp):"")+(strFieldQualifier.equals("")?"":strFieldQualifier)+((intColumnCountTmp==intColumnCount)?"":strFieldDelimiter);
												break;
											}
										}
										else {
											strLine = strLine+(strFieldQualifier.equals("")?"":strFieldQualifier)+(rsTmp.getObject(intColumnCountTmp)!=null?rsTmp.getString(intColumnCountTmp):"")+(strFieldQualifier.equals("")?"":strFieldQualifier)+((intColumnCountTmp==intColumnCount)?"":strFieldDelimiter);
											break;
										}
									//TIME e TIMESTAMP
									case Types.TIME:
									case Types.TIMESTAMP:
										strLine = strLine+(strFieldQualifier.equals("")?"":strFieldQualifier)+(rsTmp.getObject(intColumnCountTmp)!=null?rsTmp.getString(intColumnCountTmp):"")+(strFieldQualifier.equals("")?"":strFieldQualifier)+((intColumnCountTmp==intColumnCount)?"":strFieldDelimiter);
										break;
									// For TIMESTAMP & TIMESTAMPTZ data fields
									case Types.OTHER:
										// Types.OTHER values are written through toString of the
										// object the driver returns.
										strLine = strLine+(strFieldQualifier.equals("")?"":strFieldQualifier)+(rsTmp.getObject(intColumnCountTmp)!=null?rsTmp.getObject(intColumnCountTmp).toString():"")+(strFieldQualifier.equals("")?"":strFieldQualifier)+((intColumnCountTmp==intColumnCount)?"":strFieldDelimiter);
										break;
									default:
										// A value that fails to convert is logged by type and
										// written as an empty value with its quotes and
										// delimiter. The row is still written.
										try {
											strLine = strLine+(strFieldQualifier.equals("")?"":strFieldQualifier)+(rsTmp.getObject(intColumnCountTmp)!=null?rsTmp.getString(intColumnCountTmp):"")+(strFieldQualifier.equals("")?"":strFieldQualifier)+((intColumnCountTmp==intColumnCount)?"":strFieldDelimiter);
										} catch (Exception ex) {
											logger.error("Column Type: "+rsMetaData.getColumnType(intColumnCountTmp));
											strLine = strLine+(strFieldQualifier.equals("")?"":strFieldQualifier)+(strFieldQualifier.equals("")?"":strFieldQualifier)+((intColumnCountTmp==intColumnCount)?"":strFieldDelimiter);
										}
									}
								}
								bw.write(strLine);
								bw.newLine();
							}
					
							// Writer, result set and statement are closed and nulled before
							// compression, so the dump is complete and stopCleanup finds nothing
							// of them open.
							bw.close();
							out.close();
							rsTmp.close();
							rsTmp = null;
							stmt2.close();
							stmt2 = null;
							
							// After compression, the plain dump is deleted and tmpFile points at
							// the archive that is uploaded.
							if(strCompression.equals("ZIP")) {
								JiangETLZipper zip = new JiangETLZipper();
								zip.criarZip(new File(strDirectoryTmp+"/"+tmpFile.getName()+".zip"), tmpFile);
								
								boolean blnSuccess = tmpFile.delete();
								if(blnSuccess) {
									logger.info("["+strJobName+"] The file "+strDirectoryTmp+"/"+tmpFile.getName()+" was deleted successfully !!!");
								}
								else {
									logger.info("["+strJobName+"] Can't delete file "+strDirectoryTmp+"/"+tmpFile.getName()+".");
								}
								
								//atualizando o ponteiro
								tmpFile = new File(strDirectoryTmp+"/"+tmpFile.getName()+".zip");
							}
							else if(strCompression.equals("GZIP")) {
								JiangETLZipper zip = new JiangETLZipper();
								zip.criarGZIP(new File(strDirectoryTmp+"/"+tmpFile.getName()+".gz"), tmpFile);
								
								boolean blnSuccess = tmpFile.delete();
								if(blnSuccess) {
									logger.info("["+strJobName+"] The file "+strDirectoryTmp+"/"+tmpFile.getName()+" was deleted successfully !!!");
								}
								else {
									logger.info("["+strJobName+"] Can't delete file "+strDirectoryTmp+"/"+tmpFile.getName()+".");
								}
								
								//atualizando o ponteiro
								tmpFile = new File(strDirectoryTmp+"/"+tmpFile.getName()+".gz");
							}
							
							//Realizando o Upload do Arquivo
							sdfMonthlyFolder = null;
							// The monthly folder is named from the cutoff date, not from the run
							// date.
							if(strMonthlyFolder != null && strMonthlyFolder.equals("N") == false) {
								sdfMonthlyFolder = new SimpleDateFormat(strMonthlyFolder);
							}
							
							strMonthlyFolderTmp = null;
							if(sdfMonthlyFolder != null) {
								strMonthlyFolderTmp = sdfMonthlyFolder.format(cal.getTime());
							}
							uploadFile(tmpFile, intDestinyConnectionId, strMonthlyFolderTmp);
						}
						else{
							//Se nao vai ter backup, nao ha necessidade de haver SQL de abertura
							
							SimpleDateFormat sdfSQLTmp = null;
							String strDateFormatTmp = null;
							String strDateFormatOrigTmp = null;
							// Without a backup, the same date placeholder handling is applied to
							// the exclusion SQL alone, and no file is written.
							if(strSourceDirectory.indexOf("<<JETL:CLEANUP")>-1) {
								//Replace dos parametros em relacao a data
								strDateFormatTmp = strSourceDirectory.substring(strSourceDirectory.indexOf("<<JETL:CLEANUP")+ "<<JETL:CLEANUP".length()+1, strSourceDirectory.indexOf(">>", strSourceDirectory.indexOf("<<JETL:CLEANUP")) );
								strDateFormatOrigTmp = strDateFormatTmp;
								//tratando, se existir, o parametro da data de referencia do ETL
								if(strDateFormatTmp.indexOf("#") > -1 ) {
									strDateFormatTmp = strDateFormatOrigTmp.split("#")[0];
									String strDateTmp = getDateParm(strDateFormatOrigTmp, new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime()));
									sdfSQLTmp = new SimpleDateFormat(strDateFormatTmp);
									cal.setTime(sdfSQLTmp.parse(strDateTmp));
								}
								sdfSQLTmp = new SimpleDateFormat(strDateFormatTmp);
								strSourceDirectory = strSourceDirectory.replace("<<JETL:CLEANUP:"+strDateFormatOrigTmp+">>", sdfSQLTmp.format(cal.getTime()));
							}
							//Abrindo conexao
							connSQLTmp = jUtils.getConnection(intSourceConnectionId,mapConnection, JiangETLMultiServer.strHomeDir,1);
						}
						
						logger.info("SQL - "+strSourceDirectory);
						// Text starting with DELETE or TRUNCATE, in any case, runs as an update
						// whose count becomes intExclusionCount; anything else is wrapped as {call
						// ... } and run as a procedure.
						if(strSourceDirectory.trim().toUpperCase().startsWith("DELETE ") || strSourceDirectory.trim().toUpperCase().startsWith("TRUNCATE ")) {
							stmt2 = connSQLTmp.createStatement();
							intExclusionCount = stmt2.executeUpdate(strSourceDirectory);
							stmt2.close();
							stmt2 = null;
						}
						else {
							callableStatement = null;
							callableStatement = connSQLTmp.prepareCall("{call " + strSourceDirectory + " }");
							
							//activating output of messages
							JiangETLDbmsOutput dbmsOutput = new JiangETLDbmsOutput(connSQLTmp);
							// Server output is enabled with a buffer of 1000000 before the call,
							// so messages the procedure writes can be read afterwards.
							dbmsOutput.enable(1000000);
	
							//recebendo as mensagens de retorno da procedure
					        callableStatement.executeUpdate();
					        ArrayList<String> arrOutput = dbmsOutput.getMessage();
					        for(String sqlMessages : arrOutput) {
					        	// A message DELETED: 42 sets the count to 42; with several such
					        	// messages the last one wins, and non-numeric text throws
					        	// NumberFormatException.
					        	if(sqlMessages.startsWith("DELETED:")) {
					        		intExclusionCount = Integer.parseInt(sqlMessages.substring(sqlMessages.indexOf(":")+1, sqlMessages.length()).trim());
					        	}
					        }
					        
					        dbmsOutput.close();
					        dbmsOutput = null;
					        callableStatement.close();
					        callableStatement = null;
						}
				        
				        //dando commit dos dados
				        connSQLTmp.commit();
						// The commit follows the optional export and the exclusion, and the
						// connection is then closed and nulled so that stopCleanup skips it.
						connSQLTmp.close();
						connSQLTmp = null;
						
					}
					catch (Exception e)
					{
						logger.error("[JiangETLCleanup]["+strJobName+"][execute] Error - "+e.toString());
						throw e;
					}
				}
				
				//efetua a limpeza dos backups esgotados na conexao de destino, caso ainda hajam
				//verifica se eh tipo de Cleanup for do tipo TABELA e se os parametro de backup eh maior ou igual os dias do purge, 
				//nao ira executar o metodo de purge pq ja foi deletado as linhas da tabela acima
				if( !(strCleanupType.equals("TABELA") && strCleanupType.equals("TABELA") && intBackupDays >= intPurgeDays) ) {
					// The destination purge runs for file rules and for table rules with a backup;
					// a table rule whose backup days are not below its purge days wrote no backup
					// file and is skipped.
					purgeFiles(intDestinyConnectionId);
				}
				
				//deletando diretorio
				JiangUtils.removeDirectory(dirCleanupTmp);
			}
		} catch (Exception e) {
			logger.error("[JiangETLCleanup]["+strJobName+"][execute] Error - "+e.toString());
			throw e;
		}
		
		logger.info("[JiangETLCleanup]["+strJobName+"][execute] Closed Connection.");
		
    	// Clearing the logger makes any later logging call on this instance fail.
    	logger = null;
	}
	
	/**
	 * Delivers one staged file to the destination connection, into the monthly subfolder when
	 * strMonthlyFolderTmp is not null. Destination 0 renames the file into a local folder and
	 * replaces a same-named file there. FTP, SFTP and SMB destinations copy it and leave the local
	 * file for the caller to delete. Any failure is thrown and stops execute.
	 */
	public void uploadFile(File fileTmp, int intDestinyConnectionId, String strMonthlyFolderTmp) throws Exception {
		HashMap<String,String> mapDestinyConnectionTmp = null;
		if(intDestinyConnectionId != 0) {
			mapDestinyConnectionTmp = jUtils.getConnectionMap(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		}
		
		if(intDestinyConnectionId == 0){//Significa que o diretorio eh destino eh local para o ETL
			//Copiando o arquivo da pasta temporaria do ETL para o diretorio-destino
			boolean blnSucesso = false;
			if(strMonthlyFolderTmp != null) {
				// A missing monthly subfolder is created with mkdirs, and a / is inserted only
				// when the destination lacks a trailing one.
				if(new File(strDestinyDirectory.endsWith("/") ? strDestinyDirectory+strMonthlyFolderTmp : strDestinyDirectory+"/"+strMonthlyFolderTmp).exists() == false) {
					new File(strDestinyDirectory.endsWith("/") ? strDestinyDirectory+strMonthlyFolderTmp : strDestinyDirectory+"/"+strMonthlyFolderTmp).mkdirs();
				}
				
				File fileRenameTmp = new File(strDestinyDirectory.endsWith("/") ? 
						strDestinyDirectory+strMonthlyFolderTmp+"/"+fileTmp.getName() : strDestinyDirectory+"/"+strMonthlyFolderTmp+"/"+fileTmp.getName());
				// An existing target is deleted first because File.renameTo does not replace
				// existing files on every platform; if that delete fails, the upload aborts.
				if(fileRenameTmp.exists()){
					blnSucesso = fileRenameTmp.delete();
					if(!blnSucesso){
						logger.info("[JiangETLCleanup]["+strJobName+"][uploadFile] Can't delete file "+(strDestinyDirectory.endsWith("/") ? strDestinyDirectory+fileRenameTmp.getName() : strDestinyDirectory+"/"+fileRenameTmp.getName())+" !!!");
						throw new Exception("Nao foi possivel gravar o arquivo !!!");
					}
				}
				
				// renameTo moves the staged file, and its result is checked once after both paths.
				blnSucesso = fileTmp.renameTo(fileRenameTmp);
				fileRenameTmp = null;
			}
			else {
				File fileRenameTmp = new File(strDestinyDirectory.endsWith("/") ? 
						strDestinyDirectory+fileTmp.getName() : strDestinyDirectory+"/"+fileTmp.getName());
				if(fileRenameTmp.exists()){
					blnSucesso = fileRenameTmp.delete();
					if(!blnSucesso){
						logger.info("[JiangETLCleanup]["+strJobName+"][uploadFile] Can't delete file "+(strDestinyDirectory.endsWith("/") ? strDestinyDirectory+fileRenameTmp.getName() : strDestinyDirectory+"/"+fileRenameTmp.getName())+" !!!");
						throw new Exception("Nao foi possivel gravar o arquivo !!!");
					}
				}
				
				blnSucesso = fileTmp.renameTo(fileRenameTmp);
				fileRenameTmp = null;
			}
			
			if(!blnSucesso){
				logger.info("[JiangETLCleanup]["+strJobName+"][uploadFile] Can't write file "+(strDestinyDirectory.endsWith("/") ? strDestinyDirectory+fileTmp.getName() : strDestinyDirectory+"/"+fileTmp.getName())+" !!!");
				throw new Exception("Nao foi possivel gravar o arquivo !!!");
			}
		}
		else if(mapDestinyConnectionTmp.get("tipo-conexao").equals("FTP")){
				// The FTP client comes from getConnectionNotDB and gets the 16 MiB transfer
				// buffer.
				FTPClient ftp = (FTPClient) jUtils.getConnectionNotDB(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
				
				ftp.setBufferSize(TAMANHO_BUFFER); // Assign a buffer size (in bytes):
				
				FileInputStream input = null;
				try {
					boolean blnSucesso = false;
					if(strMonthlyFolderTmp != null) {
						//Verificando se o diretorio mensal existe;
						blnSucesso = ftp.changeWorkingDirectory(strDestinyDirectory.endsWith("/") ? strDestinyDirectory+strMonthlyFolderTmp : strDestinyDirectory+"/"+strMonthlyFolderTmp);
						int returnCode = ftp.getReplyCode();
			            // When entering the monthly folder fails with reply 550
			            // (FILE_UNAVAILABLE), the folder is created; any other failing reply
			            // leaves blnSucesso false and aborts.
			            if (returnCode == FTPReply.FILE_UNAVAILABLE) {
				            // directory doesn't exists
			            	blnSucesso = ftp.makeDirectory(strDestinyDirectory.endsWith("/") ? strDestinyDirectory+strMonthlyFolderTmp : strDestinyDirectory+"/"+strMonthlyFolderTmp);
			            	
			            }
						
						if(!blnSucesso){
							logger.error("[JiangETLCleanup]["+strJobName+"][uploadFile] Can't create directory ["+strSourceDirectory+"] !!!");
							Exception ex = new Exception("Diretorio nao encontrado ["+strSourceDirectory+"] !!!");
							throw ex;
						}
						
						// Entering the folder again makes the relative name in storeFile land in
						// the monthly folder, whether it was just created or already existed.
						blnSucesso = ftp.changeWorkingDirectory(strDestinyDirectory.endsWith("/") ? strDestinyDirectory+strMonthlyFolderTmp : strDestinyDirectory+"/"+strMonthlyFolderTmp);//Necessario ser executado para entrar na pasta mensal
						if(!blnSucesso){
							logger.error("[JiangETLCleanup]["+strJobName+"][uploadFile] Diretorio nao encontrado ["+strSourceDirectory+"] !!!");
							Exception ex = new Exception("Diretorio nao encontrado ["+strSourceDirectory+"] !!!");
							throw ex;
						}
					}
					else {
						blnSucesso = ftp.changeWorkingDirectory(strDestinyDirectory);
						if(!blnSucesso){
							logger.error("[JiangETLCleanup]["+strJobName+"][uploadFile] Diretorio nao encontrado ["+strSourceDirectory+"] !!!");
							Exception ex = new Exception("Diretorio nao encontrado ["+strSourceDirectory+"] !!!");
							throw ex;
						}
					}
					
					// storeFile writes under the file's own name in the current directory, and a
					// false result aborts the run.
					input = new FileInputStream(fileTmp);
					blnSucesso = ftp.storeFile(fileTmp.getName(), input);
					input.close();
					input = null;
					
					if(!blnSucesso){
						logger.info("[JiangETLCleanup]["+strJobName+"][uploadFile] Can't write file !!!");
						throw new Exception("Nao foi possivel gravar o arquivo !!!");
					}
					
					ftp.noop(); // check that control connection is working OK
					ftp.logout();
				} catch (Exception e) {
					logger.error("[JiangETLCleanup]["+strJobName+"][uploadFile] Error - "+e.toString());
					throw e;
				}
				finally {
					if(input != null) input.close();
					input = null;
					if (ftp.isConnected()) {
				        try {
							ftp.disconnect();
						} catch (IOException e) {
							logger.error("[JiangETLCleanup]["+strJobName+"][uploadFile] Error - "+e.toString());
						}
				     }
			   }
		}
		else if(mapDestinyConnectionTmp.get("tipo-conexao").equals("SFTP/SSH")){
			Session session = null;
			Session sessionOrigSSHTunnel = null;
			Object objTmpConnection = jUtils.getConnectionNotDB(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
			if(objTmpConnection instanceof ArrayList) {
				session = (Session) ((ArrayList)objTmpConnection).get(0);
				sessionOrigSSHTunnel = (Session) ((ArrayList)objTmpConnection).get(1);
			} else {
				session = (Session) objTmpConnection;
			}
			Channel channel = session.openChannel("sftp");
			channel.connect();
			ChannelSftp sftpChannel = (ChannelSftp) channel;
			
			FileInputStream input = null;
			try{
				if(strMonthlyFolderTmp != null) {
					//Verificando se o diretorio mensal existe;
					try{
						// stat throws when the monthly folder is missing; any exception there
						// leads to mkdir, which creates only the last path level.
						sftpChannel.stat(strDestinyDirectory.endsWith("/") ? strDestinyDirectory+strMonthlyFolderTmp : strDestinyDirectory+"/"+strMonthlyFolderTmp);
					}
					catch (Exception e) {
						//Nao existe esse diretorio ==> criar
						sftpChannel.mkdir(strDestinyDirectory.endsWith("/") ? strDestinyDirectory+strMonthlyFolderTmp : strDestinyDirectory+"/"+strMonthlyFolderTmp);
						
					}
					
					//Gravando o arquivo
					input = new FileInputStream(fileTmp);
					sftpChannel.put(input, (strDestinyDirectory.endsWith("/") ? strDestinyDirectory+strMonthlyFolderTmp : strDestinyDirectory+"/"+strMonthlyFolderTmp)+"/"+fileTmp.getName());
				}
				else {
					//Gravando o arquivo
					input = new FileInputStream(fileTmp);
					// Without a monthly folder, the path is the destination, a /, and the file
					// name, with no check for a trailing /.
					sftpChannel.put(input, strDestinyDirectory+"/"+fileTmp.getName());
				}
				input.close();
				input = null;
			} catch (SftpException e) {
				logger.error("[JiangETLCleanup]["+strJobName+"][uploadFile] - "+e.toString());
				Exception ex = new Exception("[JiangETLCleanup]["+strJobName+"][uploadFile] Error "+e.toString());
				throw ex;
			} catch (OutOfMemoryError e) {
				logger.error("[JiangETLCleanup]["+strJobName+"][executeTransmission] - "+e.toString());
				Exception ex = new Exception("[JiangETLCleanup]["+strJobName+"][uploadFile] Error "+e.toString());
				throw ex;
			}
			finally {
				if(input != null) input.close();
				input = null;
				sftpChannel.disconnect();
				sftpChannel.exit();
				session.disconnect();
				if(sessionOrigSSHTunnel != null) sessionOrigSSHTunnel.disconnect();
			}
		}
		else if(mapDestinyConnectionTmp.get("tipo-conexao").equals("NETWORK_SHARE")){
			FileInputStream input = null;
			try {
				String usuario = mapDestinyConnectionTmp.get("usuario");
				String domain = "";
				if(usuario.indexOf("/")>0) {
					domain = usuario.substring(0, usuario.indexOf("/"));
					usuario = usuario.substring(usuario.indexOf("/")+1, usuario.length());
				}
				String senha = mapDestinyConnectionTmp.get("senha");
				BaseContext base = new BaseContext(new PropertyConfiguration(JiangUtils.getJCIFSProperties()));
				CIFSContext auth = base.withCredentials(new NtlmPasswordAuthenticator(domain, usuario, senha));
				String server = mapDestinyConnectionTmp.get("string-conexao");
				String destinoNetwork = "";
				// Unlike the source path, a destination that does not start with / also gets a
				// trailing /.
				if(strDestinyDirectory != null && strDestinyDirectory.equals("") == false 
						&& strDestinyDirectory.equals(".") == false) {
					destinoNetwork = server + (strDestinyDirectory.startsWith("/") ? strDestinyDirectory.substring(1)+"/"
							: strDestinyDirectory+"/");
				}
				else {
					destinoNetwork = server;
				}

				//Verificando se o diretorio mensal existe;
				if(strMonthlyFolderTmp != null) {
					// A missing monthly folder is created with mkdir and is then appended to the
					// path ahead of the file name.
					if(new SmbFile( destinoNetwork+(destinoNetwork.endsWith("/") ? strMonthlyFolderTmp : "/"+strMonthlyFolderTmp) , auth).exists() == false) {
						new SmbFile( destinoNetwork+(destinoNetwork.endsWith("/") ? strMonthlyFolderTmp : "/"+strMonthlyFolderTmp) , auth).mkdir();
					}
					destinoNetwork += (destinoNetwork.endsWith("/") ? strMonthlyFolderTmp : "/"+strMonthlyFolderTmp);
				}
				
				//Gravando o arquivo;
				destinoNetwork += (destinoNetwork.endsWith("/") ? fileTmp.getName() : "/"+fileTmp.getName());

		        // The SMB output stream opens the target before the copy and writes it from the
		        // start rather than appending.
		        SmbFile sFile = new SmbFile(destinoNetwork, auth);
		        SmbFileOutputStream sfos = new SmbFileOutputStream(sFile);
				input = new FileInputStream(fileTmp);
				logger.info("[JiangETLCleanup]["+strJobName+"][executeTransmission] - Enviando o arquivo "+fileTmp.toString()+" para "+destinoNetwork);
				
				try {
					byte buf[] = new byte[TAMANHO_BUFFER]; // 16 megabyte buffer
			        int len;
			        while ( ( len = input.read( buf )) > 0 )
			        {
			            sfos.write( buf, 0, len );
			        }
			        
			        // dispose resources
			        input.close();
			        input = null;
			        sfos.close();
			        sfos = null;
			    } catch (Exception ex) {
			    	// Any exception in the 16 MiB copy closes both streams quietly. The whole copy
			    	// is then repeated from the start on a new stream to the same target with a
			    	// 20480-byte buffer, and an error in that retry reaches the outer catch and is
			    	// rethrown wrapped.
			    	logger.error("Error - "+ex.toString());
			    	try {
			    		input.close();
			    	} catch (Exception e) {
					}
			    	input = null;
			    	
			    	try {
			    		sfos.close();
			    	} catch (Exception e) {
					}
			    	sfos = null;
			    	
			    	//Nao dando certo com o tamanho do buffer de 16MB, refazendo o processo com 20K
			    	logger.info("Retrying with differente buffer size...");
			    	
			    	sFile = new SmbFile(destinoNetwork, auth);
			        sfos = new SmbFileOutputStream(sFile);
					input = new FileInputStream(fileTmp);
							    	
			    	byte buf[] = new byte[20480]; // 20k buffer
			        int len;
			        while ( ( len = input.read( buf )) > 0 )
			        {
			            sfos.write( buf, 0, len );
			        }
			        
			        // dispose resources
			        input.close();
			        input = null;
			        sfos.close();
			        sfos = null;
			    }
			} catch (Exception e) {
				logger.error("[JiangETLCleanup]["+strJobName+"][uploadFile] - "+e.toString());
				Exception ex = new Exception("[JiangETLCleanup]["+strJobName+"][uploadFile] Error "+e.toString());
				throw ex;
			}
			finally {
				if(input != null) input.close();
				input = null;
			}
			
		}
	}	
	
	/**
	 * Deletes destination files whose age reaches intPurgeDays, searching the destination
	 * directory or every subfolder whose name parses with sdfMonthlyFolder. It reuses the pattern,
	 * mask and compression execute left in fields, and appends the archive extension to
	 * strFilename, so it runs once per rule after the backup step. Ages here are counted from the
	 * current clock, not from strDataReferencia.
	 */
	public void purgeFiles(int intDestinyConnectionId) throws Exception{
		HashMap<String,String> mapDestinyConnectionTmp = null;
		if(intDestinyConnectionId != 0) {
			mapDestinyConnectionTmp = jUtils.getConnectionMap(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
		}
		
		// Table dumps without a mask were named with a yyyyMMdd suffix, so the pattern is rebuilt
		// to match. dump.txt becomes dump_{yyyyMMdd}.txt listed as dump*.txt, dump.gz becomes
		// dump_{yyyyMMdd}.gz listed as dump*.gz, and dump becomes dump_{yyyyMMdd} listed as
		// dump_*.
		if(strCleanupType.equals("TABELA") && strFilenameDateMask == null) {
			strFilenameDateMask = "yyyyMMdd";
			if(strFilenameOrig.substring(strFilenameOrig.length()-4, strFilenameOrig.length()-3).equals(".")) {
				strFilenameOrig = strFilenameOrig.substring(0,strFilenameOrig.length()-4)+"_{"+strFilenameDateMask+"}"+strFilenameOrig.substring(strFilenameOrig.length()-4,strFilenameOrig.length());
				strFilename = strFilename.substring(0,strFilename.length()-4)+"*"+strFilenameOrig.substring(strFilenameOrig.length()-4,strFilenameOrig.length());
			}
			else if(strFilenameOrig.substring(strFilenameOrig.length()-3, strFilenameOrig.length()-2).equals(".")) {
				strFilenameOrig = strFilenameOrig.substring(0,strFilenameOrig.length()-3)+"_{"+strFilenameDateMask+"}"+strFilenameOrig.substring(strFilenameOrig.length()-3,strFilenameOrig.length());
				strFilename = strFilename.substring(0,strFilename.length()-3)+"*"+strFilenameOrig.substring(strFilenameOrig.length()-3,strFilenameOrig.length());
			}
			else {
				strFilenameOrig = strFilenameOrig+"_{"+strFilenameDateMask+"}";
				strFilename = strFilename+"_*";
			}
		}
		
		// Archives carry an extra extension, so sales_*.csv becomes sales_*.csv.zip or
		// sales_*.csv.gz; the date offset in strFilenameOrig is unaffected because the suffix is
		// at the end.
		if(strCompression.equals("ZIP")) {
			strFilename = strFilename+".zip";
		}
		else if(strCompression.equals("GZIP")) {
			strFilename = strFilename+".gz";
		}
		
		LinkedList<String> lstFoldersTmp = new LinkedList<String>();
		
		if(intDestinyConnectionId == 0){//Significa que o diretorio eh destino eh local para o ETL
			//Listando os arquivos do diretorio-destino
			File dir = new File(strDestinyDirectory);
			// With monthly folders, only subdirectories whose names parse with the monthly format
			// are searched; otherwise only the destination folder itself is searched.
			if(sdfMonthlyFolder != null) {
				//Popula apenas pastas
				File[] lstFilesTmp = dir.listFiles(new FileFilter() {          
				    public boolean accept(File file) {
				        if (file.isDirectory()) {
				            try {
				            	sdfMonthlyFolder.parse(file.getName());
				                return true;
				            }
				            catch (Exception ex) {
				                return false;
				            }
				        } 
				        else {
				            return false;
				        }
				    }
				});
				for(File f:lstFilesTmp) {
					lstFoldersTmp.add(strDestinyDirectory+(strDestinyDirectory.endsWith("/") ? f.getName() : "/"+f.getName()));
				}
			}
			else {
				lstFoldersTmp.add(strDestinyDirectory+(strDestinyDirectory.endsWith("/") ? "" : "/"));
			}
			
			for(String strFolderTmp:lstFoldersTmp) {
				dir = new File(strFolderTmp);
				File[] lstFiles = dir.listFiles(new DirFilter(strFilename));
				
				SimpleDateFormat sdf = null;
				if(strFilenameDateMask != null) {
					sdf = new SimpleDateFormat(strFilenameDateMask);
				}
				
				// actualCal is the current time here, whereas execute measures from the reference
				// date.
				Calendar actualCal = Calendar.getInstance();
				Calendar tmpCal = Calendar.getInstance();
				
				for(File file:lstFiles) {
					if(strFgModifiedDate != null && strFgModifiedDate.equals("N") == false) {
						tmpCal.setTime(new Date(file.lastModified()));
					}
					else {
						String strFileDate = file.getName().substring(strFilenameOrig.indexOf("{"), 
								strFilenameOrig.indexOf("{")+strFilenameDateMask.length());
						try{
							tmpCal.setTime(sdf.parse(strFileDate));
						}
						catch(ParseException ex) {
							logger.error("[JiangETLCleanup]["+strJobName+"] - "+ex.toString());
							continue;
						}
					}
					
					// Only the purge age matters at the destination; the backup days play no part.
					if(JiangUtils.daysBetween(actualCal, tmpCal) >= intPurgeDays) {
						//Arquivo ja expirou o prazo seu log pode ser deletado
						boolean blnSuccess = file.delete();
						if(blnSuccess){
							logger.info("["+strJobName+"] The file "+strDestinyDirectory+"/"+file.getName()+" was deleted successfully !!!");
						}
						else{
							logger.info("["+strJobName+"] Can't delete file "+strDestinyDirectory+"/"+file.getName()+".");
						}
					}
				}
			}
		}
		else if(mapDestinyConnectionTmp.get("tipo-conexao").equals("FTP")){
			FTPClient ftp = (FTPClient) jUtils.getConnectionNotDB(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);		

			try {
				if(sdfMonthlyFolder != null) {
					// listDirectories on the destination supplies the candidate monthly folders.
					FTPFile[] lstFilesTmp = ftp.listDirectories(strDestinyDirectory);
					for(FTPFile f : lstFilesTmp) {
						try {
							sdfMonthlyFolder.parse(f.getName());
							lstFoldersTmp.add(strDestinyDirectory+(strDestinyDirectory.endsWith("/") ? f.getName() : "/"+f.getName()));
						}
						catch(Exception ex) {
							//ignora pastas fora do formato mensal
						}
					}
				}
				else {
					lstFoldersTmp.add(strDestinyDirectory+(strDestinyDirectory.endsWith("/") ? "" : "/"));
				}
				
				for(String strFolderTmp:lstFoldersTmp) {
					// Each folder is entered in turn so that listNames and deleteFile work on
					// relative names; a folder that cannot be entered aborts the purge.
					boolean blnSucesso = ftp.changeWorkingDirectory(strFolderTmp);
					if(!blnSucesso){
						logger.error("[JiangETLCleanup]["+strJobName+"][purgeFiles] Diretorio nao encontrado ["+strSourceDirectory+"] !!!");
						Exception ex = new Exception("Diretorio nao encontrado ["+strSourceDirectory+"] !!!");
						throw ex;
					}
					
					SimpleDateFormat sdf = null;
					if(strFilenameDateMask != null) {
						sdf = new SimpleDateFormat(strFilenameDateMask);
					}
					
					Calendar actualCal = Calendar.getInstance();
					Calendar tmpCal = Calendar.getInstance();
					
					SimpleDateFormat dateFormatFtp = new SimpleDateFormat("yyyyMMddHHmmss");
					if(ftp.listNames(strFilename)!=null) {
						String[] lstFiles = ftp.listNames(strFilename);
						for (String f : lstFiles) {//disparando o each de java.lang.String
							if(strFgModifiedDate != null && strFgModifiedDate.equals("N") == false) {
								String ftpTime = ftp.getModificationTime(f).split(" ")[1];
								tmpCal.setTime(dateFormatFtp.parse(ftpTime));
							}
							else {
								String strFileDate = f.substring(strFilenameOrig.indexOf("{"), 
										strFilenameOrig.indexOf("{")+strFilenameDateMask.length());
								try{
									tmpCal.setTime(sdf.parse(strFileDate));
								}
								catch(ParseException ex) {
									logger.error("[JiangETLCleanup]["+strJobName+"] - "+ex.toString());
									continue;
								}
							}
							
							// The result of deleteFile is not checked, and the loop continues with
							// the next name.
							if(JiangUtils.daysBetween(actualCal, tmpCal) >= intPurgeDays) {
								boolean blnSuccess = ftp.deleteFile(f);
								
							}
						}
					}
				}
				
				ftp.noop(); // check that control connection is working OK
				ftp.logout();						
			} catch (Exception e) {
				logger.error("[JiangETLCleanup]["+strJobName+"][purgeFiles] Error - "+e.toString());
				throw e;
			}
			finally {
				if (ftp.isConnected()) {
			        try {
						ftp.disconnect();
					} catch (IOException e) {
						logger.error("[JiangETLCleanup]["+strJobName+"][execute] Error - "+e.toString());
					}
			     }
		   }
		}
		else if(mapDestinyConnectionTmp.get("tipo-conexao").equals("SFTP/SSH")){
			Session session = null;
			Session sessionOrigSSHTunnel = null;
			Object objTmpConnection = jUtils.getConnectionNotDB(intDestinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
			if(objTmpConnection instanceof ArrayList) {
				session = (Session) ((ArrayList)objTmpConnection).get(0);
				sessionOrigSSHTunnel = (Session) ((ArrayList)objTmpConnection).get(1);
			} else {
				session = (Session) objTmpConnection;
			}
			Channel channel = session.openChannel("sftp");
			channel.connect();
			ChannelSftp sftpChannel = (ChannelSftp) channel;
			
			try {
				if(sdfMonthlyFolder != null) {
					Vector<ChannelSftp.LsEntry> lstFilesTmp = sftpChannel.ls(strDestinyDirectory);
					for(ChannelSftp.LsEntry f : lstFilesTmp) {
						if(f.getAttrs().isDir()) {
							try {
								sdfMonthlyFolder.parse(f.getFilename());
								lstFoldersTmp.add(strDestinyDirectory+(strDestinyDirectory.endsWith("/") ? f.getFilename() : "/"+f.getFilename()));
							}
							catch(Exception ex) {
								//ignora pastas fora do formato mensal
							}
						}
					}
				}
				else {
					lstFoldersTmp.add(strDestinyDirectory+(strDestinyDirectory.endsWith("/") ? "" : "/"));
				}
				
				for(String strFolderTmp:lstFoldersTmp) {
					// Each folder is listed with the pattern on the server; directories are not
					// filtered out of this listing.
					Vector list = sftpChannel.ls(strFolderTmp+"/"+strFilename);
					
					SimpleDateFormat sdf = null;
					if(strFilenameDateMask != null) {
						sdf = new SimpleDateFormat(strFilenameDateMask);
					}
					
					Calendar actualCal = Calendar.getInstance();
					Calendar tmpCal = Calendar.getInstance();
					
				    for(int i=0; i<list.size(); i++){
				        ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry)list.get(i);
				        if(strFgModifiedDate != null && strFgModifiedDate.equals("N") == false) {
				        	tmpCal.setTime(new Date(lsEntry.getAttrs().getMTime()*1000L));
						}
						else {
							String strFileDate = lsEntry.getFilename().substring(strFilenameOrig.indexOf("{"), 
									strFilenameOrig.indexOf("{")+strFilenameDateMask.length());
							try{
								tmpCal.setTime(sdf.parse(strFileDate));
							}
							catch(ParseException ex) {
								logger.error("[JiangETLCleanup]["+strJobName+"] - "+ex.toString());
								continue;
							}
						}
						
						if(JiangUtils.daysBetween(actualCal, tmpCal) >= intPurgeDays) {
							//apagando arquivo expirado
							sftpChannel.rm(strFolderTmp+"/"+lsEntry.getFilename());
						}
				    }
				}
			} catch (SftpException e) {
				logger.error("[JiangETLCleanup]["+strJobName+"][purgeFiles] - "+e.toString());
				Exception ex = new Exception("[JiangETLCleanup]["+strJobName+"][execute] Error "+e.toString());
				throw ex;
			} catch (OutOfMemoryError e) {
				logger.error("[JiangETLCleanup]["+strJobName+"][purgeFiles] - "+e.toString());
				Exception ex = new Exception("[JiangETLCleanup]["+strJobName+"][execute] Error "+e.toString());
				throw ex;
			}
			finally {
				sftpChannel.disconnect();
				sftpChannel.exit();
				session.disconnect();
				if(sessionOrigSSHTunnel != null) sessionOrigSSHTunnel.disconnect();
		   }
		}
		else if(mapDestinyConnectionTmp.get("tipo-conexao").equals("NETWORK_SHARE")){
			String usuario = mapDestinyConnectionTmp.get("usuario");
			String domain = "";
			if(usuario.indexOf("/")>0) {
				domain = usuario.substring(0, usuario.indexOf("/"));
				usuario = usuario.substring(usuario.indexOf("/")+1, usuario.length());
			}
			String senha = mapDestinyConnectionTmp.get("senha");
			BaseContext base = new BaseContext(new PropertyConfiguration(JiangUtils.getJCIFSProperties()));
			CIFSContext auth = base.withCredentials(new NtlmPasswordAuthenticator(domain, usuario, senha));

			String server = mapDestinyConnectionTmp.get("string-conexao");
			String origemNetwork = "";
			if(strDestinyDirectory != null && strDestinyDirectory.equals("") == false 
					&& strDestinyDirectory.equals(".") == false) {
				origemNetwork = server + (strDestinyDirectory.startsWith("/") ? strDestinyDirectory.substring(1)+"/"
						: strDestinyDirectory);
			}
			else {
				origemNetwork = server;
			}
			
			// Monthly folders on the share are found by listing the base path and keeping
			// directories whose names parse with the monthly format.
			if(sdfMonthlyFolder != null) {
				SmbFile sFile = new SmbFile(origemNetwork , auth);
				SmbFile[] lstFilesTmp = sFile.listFiles();
				sFile.close();
				for(SmbFile f : lstFilesTmp) {
					if(f.isDirectory()) {
						try {
							sdfMonthlyFolder.parse(f.getName());
							lstFoldersTmp.add(origemNetwork+(origemNetwork.endsWith("/") ? f.getName() : "/"+f.getName()));
						}
						catch(Exception ex) {
							//ignora pastas fora do formato mensal
						}
					}
				}
			}
			else {
				lstFoldersTmp.add(origemNetwork+(origemNetwork.endsWith("/") ? "" : "/"));
			}
			
			for(String strFolderTmp : lstFoldersTmp) {
				//List all files from the source directory that starts with the string specified
				logger.info("[JiangETLCleanup]["+strJobName+"][purgeFiles] - Listando arquivos na origem ["+strFilename+"]...");
				SmbFile sFile = new SmbFile(strFolderTmp , auth);
				SmbFile[] list = null;
				try{
					// A not-found message gives an empty list for this folder; any other SMB error
					// closes the handle and is rethrown.
					list = sFile.listFiles(strFilename);
				    sFile.close();
				}
				catch(SmbException e) {
					if(e.toString().equals("jcifs.smb.SmbException: The system cannot find the file specified.")) {
						list = new SmbFile[0];
						sFile.close();
					}
					else {
						try {
							sFile.close();
						} catch (Exception e1) {
							
						}
						throw e;
					}
				} catch (OutOfMemoryError e) {
					if(e.toString().equals("jcifs.smb.SmbException: The system cannot find the file specified.")) {
						list = new SmbFile[0];
						sFile.close();
					}
					else {
						try {
							sFile.close();
						} catch (Exception e1) {
							
						}
						throw e;
					}
				}
				
				logger.info("[JiangETLCleanup]["+strJobName+"][purgeFiles] - Iniciando a copia do arquivo...");
				
				
				ArrayList<String> lstFiles = new ArrayList<String>();
				
				SimpleDateFormat sdf = null;
				if(strFilenameDateMask != null) {
					sdf = new SimpleDateFormat(strFilenameDateMask);
				}
				
				Calendar actualCal = Calendar.getInstance();
				Calendar tmpCal = Calendar.getInstance();
				
				// Expired entries are collected by canonical path first and deleted in a separate
				// loop.
				for (int i = 0; i < list.length; i++) {
					if(strFgModifiedDate != null && strFgModifiedDate.equals("N") == false) {
						tmpCal.setTime(new Date(list[i].getLastModified()));
					}
					else {
						String strFileDate = list[i].getName().substring(strFilenameOrig.indexOf("{"), 
								strFilenameOrig.indexOf("{")+strFilenameDateMask.length());
						try{
							tmpCal.setTime(sdf.parse(strFileDate));
							
						}
						catch(ParseException ex) {
							logger.error("[JiangETLCleanup]["+strJobName+"] - "+ex.toString());
							continue;
						}
					}
					
					if(JiangUtils.daysBetween(actualCal, tmpCal) >= intPurgeDays) {
						//Arquivo ja expirou o prazo seu log pode ser deletado
						lstFiles.add(list[i].getCanonicalPath());
					}
				}
				
				//apagando os arquivos expirados
		    	try {
					// Each expired file is deleted through freshly built credentials and its
					// handle closed quietly; a failed delete stops the purge and is rethrown.
					for(int i=0;i<lstFiles.size(); i++){
					    auth = base.withCredentials(new NtlmPasswordAuthenticator(domain, usuario, senha));
					    SmbFile tmpFile = new SmbFile(lstFiles.get(i) , auth);
					    tmpFile.delete();
					    
					    try {
					    	tmpFile.close();
						} catch (Exception e) {
							
						}
					}
				}
				catch(Exception e) {
					logger.error("[JiangETLCleanup]["+strJobName+"][purgeFiles] Error - "+e.toString());
					throw e;
				}
				catch(OutOfMemoryError e) {
					logger.error("[JiangETLCleanup]["+strJobName+"][purgeFiles] Error - "+e.toString());
					throw e;
				}
			}
		}		
	}
	
	/**
	 * Rows removed by the last table rule; only table rules assign this count.
	 */
	public int getExclusionCount(){
		return intExclusionCount;
	}
	
	/**
	 * Closes the JDBC and writer resources the table branch keeps in fields, logging each failure
	 * instead of throwing. With blnForce true, the result set and statements are left alone, and
	 * only the dump writer and the connection are closed.
	 */
	public void stopCleanup(boolean blnForce) {
		//forcando o fechamento da conexao
		try {
			if(rsTmp != null && blnForce == false) rsTmp.close();
		} catch (SQLException ex) {
			logger.error("[JiangETLCleanup]["+strJobName+"][stopETLCleanup] Error - "+ex.toString());
		}
		try {
			if(stmt2 != null && blnForce == false) stmt2.close();
		} catch (SQLException ex) {
			logger.error("[JiangETLCleanup]["+strJobName+"][stopETLCleanup] Error - "+ex.toString());
		}
		try {
			if(stmt != null && blnForce == false) stmt.close();
		} catch (SQLException ex) {
			logger.error("[JiangETLCleanup]["+strJobName+"][stopETLCleanup] Error - "+ex.toString());
		}

		try {
			if(out != null){
				out.close();
				logger.info("[JiangETLCleanup]["+strJobName+"][stopETLCleanup] - Interrupted Connection !");
			}
		} catch (IOException ex) {
			logger.error("["+strJobName+"][stopETLCleanup] Error - "+ex.toString());
		}

		try {
			// isClosed skips a connection that execute has already closed.
			if(connSQLTmp != null && connSQLTmp.isClosed() == false){
				connSQLTmp.close();
				logger.info("[JiangETLCleanup]["+strJobName+"][stopETLCleanup] - Interrupted Connection !");
			}
		} catch (SQLException ex) {
			logger.error("["+strJobName+"][stopETLCleanup] Error - "+ex.toString());
		}
	}
	
	/**
	 * Inserts one row into JETL_E_JOB_LOG_DETAIL for a handled file, with creation and
	 * modification stamps of now, strUserName as both creator and modifier, and the size as text
	 * from humanReadableByteCount. Every call in this class passes 0 records and 0 bytes. The row
	 * is written through connection id 0 and committed explicitly.
	 */
	public void writeLogDetail(int pSeq, String strFilename, int intRecordCount, long longFileSize) throws Exception{
		// try-with-resources closes the connection even when the insert throws.
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE)){
			String strSQL = "INSERT INTO JETL_E_JOB_LOG_DETAIL (PSEQ, FILENAME, RECORD_COUNT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FILESIZE) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setInt(1, pSeq);
			pstmt.setString(2, strFilename);
			pstmt.setInt(3, intRecordCount);
			
			pstmt.setTimestamp(4, new Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmt.setString(5, strUserName);
			pstmt.setTimestamp(6, new Timestamp(Calendar.getInstance().getTime().getTime()));
			pstmt.setString(7, strUserName);
			
			pstmt.setString(8, JiangUtils.humanReadableByteCount(longFileSize, true));
			
			pstmt.execute();
			connSQL.commit();
			pstmt.close();
			connSQL.close();
		}
	}
	
	/**
	 * Shifts a dd/MM/yyyy reference date by a parameter fmt#unit#amount[#anchor] and returns it
	 * formatted with fmt. Braces are stripped first; units DD, MM, YY or YYYY add days, months or
	 * years, and PRIMEIRO_DIA or ULTIMO_DIA then moves to the first or last day of that month.
	 * Example: yyyyMMdd#MM#-1#ULTIMO_DIA moves back one month from the reference day and returns
	 * that month's last day in yyyyMMdd.
	 */
	public String getDateParm(String strParm, String strDataReferencia){

		strParm = strParm.replace("{", "");
		strParm = strParm.replace("}", "");
		
		//Debug
		logger.info("["+strJobName+"][getDateParm] Parameter - "+strParm);
		logger.info("["+strJobName+"][getDateParm] Reference Date - "+strDataReferencia);

		// A parameter without any # throws ArrayIndexOutOfBoundsException when the unit is read,
		// and a known unit needs a third part holding an integer. An unknown unit leaves the date
		// unshifted.
		String[] arrParmValues = strParm.split("#");
		SimpleDateFormat sdf = new SimpleDateFormat(arrParmValues[0]);
		
		Calendar cal = Calendar.getInstance();

		//serializando o horario na data de referencia
		strDataReferencia += "_"+ new SimpleDateFormat("HHmmss").format(cal.getTime());
		// The current time of day is appended as _HHmmss so the result keeps the clock time; a
		// reference date in another shape is only logged, and the current date is used.
		try {
			cal.setTimeInMillis(new SimpleDateFormat("dd/MM/yyyy_HHmmss").parse(strDataReferencia).getTime());
		} catch (ParseException ex) {
			logger.info("["+strJobName+"][getDateParm] Error - "+ex.toString());
		}
		
		if(arrParmValues[1].equals("DD")){
			cal.add(cal.DAY_OF_MONTH, Integer.parseInt(arrParmValues[2]));
		}
		else if(arrParmValues[1].equals("MM")){
			cal.add(cal.MONTH, Integer.parseInt(arrParmValues[2]));
		}
		else if(arrParmValues[1].equals("YY") || arrParmValues[1].equals("YYYY")){
			cal.add(cal.YEAR, Integer.parseInt(arrParmValues[2]));
		}
		
		//Debug
		logger.info("["+strJobName+"][getDateParm] PARM - DATE 1 - "+sdf.format(cal.getTime()));

		// An anchor applies only when there are exactly four parts; any other anchor value is
		// ignored.
		if(arrParmValues.length == 4){
			if(arrParmValues[3].equals("PRIMEIRO_DIA")){
				cal.set(cal.DAY_OF_MONTH, cal.getActualMinimum(cal.DAY_OF_MONTH));
			}
			else if(arrParmValues[3].equals("ULTIMO_DIA")){
				cal.set(cal.DAY_OF_MONTH, cal.getActualMaximum(cal.DAY_OF_MONTH));
			}
		}
		
		//Debug
		logger.info("["+strJobName+"][getDateParm] PARM - DATE - "+sdf.format(cal.getTime()));
		
		return sdf.format(cal.getTime());
	}
}
