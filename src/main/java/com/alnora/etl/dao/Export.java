/*
 * Holds one export definition as a mutable bean. It carries the source query, file layout settings
 * (delimiters, qualifiers, header flag, encoding, split size, sheet name), compression and
 * encryption settings, SQL directories, audit fields, a lock flag, a screen message and the linked
 * Job list. Every property is a plain field behind a getter and setter, with no validation,
 * defaults or interaction between fields. Unset int properties read as 0 and unset object
 * properties as null, so callers cannot tell a missing ID from an explicit 0.
 */
package com.alnora.etl.dao;

import java.util.Date;
import java.util.List;

public class Export {
	
	private int exportID;
	private String exportName;
	private String dsQuery;					// Query no banco de origem
	private String fieldDelimiter;			// Delimitador de campos
	/**
	 * Like the other Y/N flags in this bean, the value is a free string; the setter stores
	 * anything given, including null.
	 */
	private String fgAtv;					// Y/N
	private String directory;	
	private String filename;			
	/**
	 * The compression flag and compressionPassword are independent: setting the flag does not
	 * require or clear a password, and the same holds for filenameCompression.
	 */
	private String compression;				// Y/N
	private String compressionPassword;
	private String parameter;				// Parametros do Report
	/**
	 * Defaults to 0 when never set, with nothing here marking 0 as invalid.
	 */
	private int exportTypeID;			
	/**
	 * The three SQL directory fields are separate strings, and none is derived from another or
	 * from directory.
	 */
	private String sqlDirectory;
	private String backupSQLDirectory;
	private String errorSQLDirectory;
	private String filenameCompression;  
	/**
	 * fieldQualifier and textQualifier are stored separately and never compared or combined here.
	 */
	private String fieldQualifier;			// Opcional
	private String textQualifier;
	private String fgHeader;				// Y/N - Se possui cabecalho
	/**
	 * An int ID rather than a charset name; turning it into an actual encoding happens outside
	 * this bean.
	 */
	private int encodingID;				// Codificacao de caracteres
	/**
	 * Stored verbatim, so escape sequences or control characters are kept exactly as the caller
	 * supplied them.
	 */
	private String rowDelimiter;
	/**
	 * No range check: 0 or a negative number is stored as passed.
	 */
	private int splitFileSizeMB;				// Quantidade de megabites em que o arquivo separara segmentacao
	/**
	 * Held as one string; how columns are separated inside it is up to whoever reads it.
	 */
	private String   encryptColumns;			// Colunas para serem criptografadas
	/**
	 * Stored separately from encryptColumns; setting one never changes the other.
	 */
	private int  encryptTypeID;			// Tipo de criptografia
	private String skipHeaderFieldQualifier;  // Indica se o cabecalho sera gerado sem o qualificador de campo (Y/N)
	private String sheetName;                 //Usado para indicar o nome dos arquivos de EXCEL ou para quais aba irá as informacoes
	/**
	 * encryptKeyFileID and encryptKeyFileShdesc are set independently, so changing the ID leaves
	 * the stored description untouched.
	 */
	private int encryptKeyFileID;             //O ID do arquivo que contem a chave de criptografia
	private String encryptKeyFileShdesc;      //Usado apenas para retornar o nome do Arquivo (FTPShdesc) onde contem a chave de criptografia
	/**
	 * The Date instance is kept by reference, so mutating it outside the bean also changes the
	 * value read back here.
	 */
	private Date createdDate;
	private String createdBy;
	private String createdByFullName;
	private Date modifiedDate;
	private String modifiedBy;
	private String modifiedByFullName;
	/**
	 * Accepts any string; Y/N is a convention, not a check.
	 */
	private String flgLocked;				// Y/N
	private String message;  //Esse campo é usado para devolver mensagens para a tela
	/**
	 * Stays null until setJobLinked is called, because the bean never allocates the list itself.
	 */
	private List<Job> jobLinked; //Lista dos Job que estão linkados com a Export

		
	public int getExportID() {
		return exportID;
	}
	
	public void setExportID(int exportID) {
		this.exportID = exportID;
	}
	
	public String getExportName() {
		return exportName;
	}
	
	public void setExportName(String exportName) {
		this.exportName = exportName;
	}
	
	public String getDsQuery() {
		return dsQuery;
	}
	
	public void setDsQuery(String dsQuery) {
		this.dsQuery = dsQuery;
	}
	
	public String getFieldDelimiter() {
		return fieldDelimiter;
	}
	
	public void setFieldDelimiter(String fieldDelimiter) {
		this.fieldDelimiter = fieldDelimiter;
	}
	
	public String getFgAtv() {
		return fgAtv;
	}
	
	public void setFgAtv(String fgAtv) {
		this.fgAtv = fgAtv;
	}
	
	public String getDirectory() {
		return directory;
	}
	
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public String getCompression() {
		return compression;
	}
	
	public void setCompression(String compression) {
		this.compression = compression;
	}
	
	public String getCompressionPassword() {
		return compressionPassword;
	}
	
	public void setCompressionPassword(String compressionPassword) {
		this.compressionPassword = compressionPassword;
	}
	
	
	public String getParameter() {
		return parameter;
	}


	public void setParameter(String parameter) {
		this.parameter = parameter;
	}


	public int getExportTypeID() {
		return exportTypeID;
	}

	
	public void setExportTypeID(int exportTypeID) {
		this.exportTypeID = exportTypeID;
	}

	
	public String getSqlDirectory() {
		return sqlDirectory;
	}

	public void setSqlDirectory(String sqlDirectory) {
		this.sqlDirectory = sqlDirectory;
	}

	public String getBackupSQLDirectory() {
		return backupSQLDirectory;
	}

	public void setBackupSQLDirectory(String backupSQLDirectory) {
		this.backupSQLDirectory = backupSQLDirectory;
	}

	public String getErrorSQLDirectory() {
		return errorSQLDirectory;
	}

	public void setErrorSQLDirectory(String errorSQLDirectory) {
		this.errorSQLDirectory = errorSQLDirectory;
	}
	
	public String getFilenameCompression() {
		return filenameCompression;
	}

	public void setFilenameCompression(String filenameCompression) {
		this.filenameCompression = filenameCompression;
	}

	public String getFieldQualifier() {
		return fieldQualifier;
	}

	public void setFieldQualifier(String fieldQualifier) {
		this.fieldQualifier = fieldQualifier;
	}

	public String getTextQualifier() {
		return textQualifier;
	}

	public void setTextQualifier(String textQualifier) {
		this.textQualifier = textQualifier;
	}

	public String getFgHeader() {
		return fgHeader;
	}

	public void setFgHeader(String fgHeader) {
		this.fgHeader = fgHeader;
	}

	public int getEncodingID() {
		return encodingID;
	}

	public void setEncodingID(int encodingID) {
		this.encodingID = encodingID;
	}

	public String getRowDelimiter() {
		return rowDelimiter;
	}

	public void setRowDelimiter(String rowDelimiter) {
		this.rowDelimiter = rowDelimiter;
	}

	public int getSplitFileSizeMB() {
		return splitFileSizeMB;
	}

	public void setSplitFileSizeMB(int splitFileSizeMB) {
		this.splitFileSizeMB = splitFileSizeMB;
	}

	public String getEncryptColumns() {
		return encryptColumns;
	}

	public void setEncryptColumns(String encryptColumns) {
		this.encryptColumns = encryptColumns;
	}

	public int getEncryptTypeID() {
		return encryptTypeID;
	}

	public void setEncryptTypeID(int encryptTypeID) {
		this.encryptTypeID = encryptTypeID;
	}

	public String getSkipHeaderFieldQualifier() {
		return skipHeaderFieldQualifier;
	}

	public void setSkipHeaderFieldQualifier(String skipHeaderFieldQualifier) {
		this.skipHeaderFieldQualifier = skipHeaderFieldQualifier;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public int getEncryptKeyFileID() {
		return encryptKeyFileID;
	}

	public void setEncryptKeyFileID(int encryptKeyFileID) {
		this.encryptKeyFileID = encryptKeyFileID;
	}

	public String getEncryptKeyFileShdesc() {
		return encryptKeyFileShdesc;
	}

	public void setEncryptKeyFileShdesc(String encryptKeyFileShdesc) {
		this.encryptKeyFileShdesc = encryptKeyFileShdesc;
	}

	
	public Date getCreatedDate() {
		return createdDate;
	}
	
	/**
	 * Stores the caller's Date object directly rather than a copy.
	 */
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public String getCreatedByFullName() {
		return createdByFullName;
	}
	
	public void setCreatedByFullName(String createdByFullName) {
		this.createdByFullName = createdByFullName;
	}
	
	public Date getModifiedDate() {
		return modifiedDate;
	}
	
	/**
	 * Like setCreatedDate, keeps the given Date reference as is.
	 */
	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public String getModifiedBy() {
		return modifiedBy;
	}
	
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	public String getModifiedByFullName() {
		return modifiedByFullName;
	}
	
	public void setModifiedByFullName(String modifiedByFullName) {
		this.modifiedByFullName = modifiedByFullName;
	}
	
	public String getFlgLocked() {
		return flgLocked;
	}
	
	public void setFlgLocked(String flgLocked) {
		this.flgLocked = flgLocked;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Hands out the stored list itself, so callers that modify it change this bean's list.
	 */
	public List<Job> getJobLinked() {
		return jobLinked;
	}

	/**
	 * Keeps the caller's list reference, and later changes to that list are seen through
	 * getJobLinked.
	 */
	public void setJobLinked(List<Job> jobLinked) {
		this.jobLinked = jobLinked;
	}
		
}
