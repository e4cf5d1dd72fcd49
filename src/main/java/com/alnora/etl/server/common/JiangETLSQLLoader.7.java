package com.alnora.etl.server.common;

import com.fasterxml.uuid.Generators;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.BigQueryUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import com.univocity.parsers.common.AbstractParser;
import com.univocity.parsers.csv.CsvFormat;
import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;
import com.univocity.parsers.csv.UnescapedQuoteHandling;
import com.univocity.parsers.fixed.FixedWidthFields;
import com.univocity.parsers.fixed.FixedWidthFormat;
import com.univocity.parsers.fixed.FixedWidthParser;
import com.univocity.parsers.fixed.FixedWidthParserSettings;
import com.univocity.parsers.tsv.TsvParser;
import com.univocity.parsers.tsv.TsvParserSettings;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

public class JiangETLSQLLoader {

	/**
	 * Job name used as the bracketed prefix of most log and error messages.
	 */
	String strJobName;
	
	/**
	 * Connection settings handed to jUtils.getConnection and to BigQueryUtils to open the
	 * destination.
	 */
	HashMap<String, String> mapConnection;
	/**
	 * Destination description: "tipo-conexao" picks the behaviour (SQL SERVER, BIG QUERY,
	 * TERADATA, HADOOP/HIVE, HIVE-CLOUDERA) and "string-conexao" is checked for TYPE=FASTLOAD and
	 * KEY_PATH=. "tipo-conexao" is compared on every bound value, so it must be present.
	 */
	HashMap<String, String> mapDestinyConnection;
	
	/**
	 * Opened anew for every loaded file and closed at the end of that file's iteration.
	 */
	Connection connSQLDestiny;
	
	PreparedStatement pstmtDestiny;
	
	/**
	 * Last time-based UUID generated for a <<GUID>> column; a new one is made for every row.
	 */
	String guidTmp = "";
	
	/**
	 * Running total of rows loaded across all files; the Tmp field holds only the count of the
	 * most recent file, which is what gets written to the log detail.
	 */
	int intDestinyCount = 0;
	int intDestinyCountTmp = 0;
	
	/**
	 * Count of files whose load finished and whose log detail was written.
	 */
	int intTotalAmountFile = 0;
	
	/**
	 * Stays -1 unless MAX_ROW_SIZE is given as all digits; because it is a field, a value read for
	 * an earlier file carries over to later files that omit the option.
	 */
	int maxRowSize = -1;
	
	/**
	 * Sequence value passed as the first argument of writeLogDetail for every loaded file.
	 */
	int pSeq;
	
	Logger logger;
	
	/**
	 * Charset of the InputStreamReader that feeds the parser; Cp1252 is the Windows-1252 encoding.
	 */
	String strEncoding = "Cp1252";
	
	String strLoaderName;
	/**
	 * KEY=VALUE options separated by `<<JETL:SEP>>`, such as FILETYPE, FIELDS, FIELD_DELIMITER,
	 * ENCLOSED_CHARACTER, TRIM_COLUMNS, REPLACE_TEXT, SKIP_ROWS, INDEX_ORDER and MAX_ROW_SIZE.
	 */
	String strFilenameConfig;
	/**
	 * Batch size. It must be positive, because totalRecords % intCommitSize divides by it; with
	 * 1000, batches run at rows 1000, 2000 and so on, and the remainder is flushed after parsing.
	 */
	int intCommitSize;
	int intConnectionId;
	/**
	 * Base skip count as a numeric string. A positive value only switches header extraction on; it
	 * is overwritten for each file with the base value plus SKIP_ROWS.
	 */
	String strSkipRows;
	/**
	 * May be schema-qualified. For SQL Server catalog lookups only the text after the first dot is
	 * used.
	 */
	String strDestinyTable;
	
	/**
	 * An empty backup directory sends the source file to the purge branch instead; strFgPurge "S"
	 * deletes it there. strUncompressBeforeLoader selects ZIP, GZIP, RAR or 7Z extraction, and any
	 * other value loads files as they are.
	 */
	String strBackupDirectory;
	String strFgPurge;
	String strUncompressBeforeLoader;
	String strCompressBeforeMove;
	/**
	 * Where the file of a failed load is moved after an SQLException; an empty value leaves it in
	 * place.
	 */
	String strErrorDirectory;
	
	/**
	 * "S" lets the first accepted row call createTable when blnExistTable and blnCreatedTable are
	 * both false.
	 */
	String strFgCreateTable;
	
	/**
	 * INSERT text for the current file. It is reset to "" per file, and that empty value is what
	 * triggers the rebuild on the first accepted row.
	 */
	String strSQL;
	
	/**
	 * Comma-separated destination column list placed in the INSERT, or used as BigQuery keys; it
	 * is bracketed for the SQL Server identity case.
	 */
	String strSQLColumnsName;
	
	/**
	 * Format <<CURRENT_DATE>> and <<CURRENT_DATETIME>> values from longCurrentTime; the date-time
	 * format is also used for <<FILE_MODIFIED_DATE>>.
	 */
	SimpleDateFormat sdfCurrentDate;
	SimpleDateFormat sdfCurrentDateTime;
	
	JiangUtils jUtils;
	
	/**
	 * Recorded width of each created-table column, looked up by output position and compared with
	 * value lengths to decide when increaseSizeColumn is needed; it is reset for every file.
	 */
	LinkedList<Integer> arrCreatedTableColumnSize = new LinkedList<Integer>();
	
	LinkedList<String> arrCreatedTableColumnName = new LinkedList<String>();
	
	/**
	 * When true, every bound value is length-checked against arrCreatedTableColumnSize before it
	 * is bound.
	 */
	boolean blnCreatedTable = false;
	
	/**
	 * Receives the buffered lstRows through insertAllRows for BigQuery destinations.
	 */
	BigQueryUtils bigQueryUtilsTmp = null;
	
	/**
	 * Trimmed destination column names. Index i is the key for output column i in rowContent.
	 */
	String[] arrDestinyColumns = null;
	
	/**
	 * BigQuery rows waiting to be sent; the list is cleared after each insertAllRows.
	 */
	ArrayList<Map<String, Object>> lstRows = new ArrayList<Map<String, Object>>();
	
	/**
	 * Row being assembled for BigQuery. It is recreated for each row and cloned into lstRows, so
	 * later rows never alter buffered ones.
	 */
	HashMap<String, Object> rowContent = new HashMap<String, Object>();
	
	/**
	 * Service-account key path taken from KEY_PATH= in the BigQuery connection string.
	 */
	String strJSONCredentialPath = "";
	
	boolean blnNeedEnableIdentityInsert = false;
	
	String[] arrIndexOrder;
	
	/**
	 * When true, createTable is never called, whatever strFgCreateTable holds.
	 */
	boolean blnExistTable;
	
	/**
	 * Single timestamp for the current-date columns, so every row gets the same value.
	 */
	long longCurrentTime;
	
	String strDestinyTableIdentityColumn;
	
	String strIndexOrderTmp;
	
	/**
	 * Incremented once per `?` placeholder while the INSERT is built; it caps the binding loop
	 * when INDEX_ORDER is absent.
	 */
	int totalColumns;
	
	/**
	 * Throws when files is null; dir is the extraction target for archives and appears in that
	 * error message. Each file is decompressed if configured, each extracted entry is parsed and
	 * inserted on its own connection, and then the original file is moved or purged.
	 */
	public void flatFileLoader(File[] files, File dir) throws Exception {

		
		// Keeps the configured base skip count, because strSkipRows is rewritten for each file
		// below.
		String strSkipRowsOrig = this.strSkipRows;
		
		if (files != null) {
			
			for (File f : files) {

				// Maps each entry to load to its kind. Extractor results tag directories as
				// "FOLDER", so they are skipped while loading and deleted afterwards for ZIP.
				LinkedHashMap<File, String> arrExtractedFiles = new LinkedHashMap<File, String>();
			
				// When an archive format is configured, a file without the matching extension is
				// skipped completely: it is not loaded, moved or purged.
				if (this.strUncompressBeforeLoader.equals("ZIP")) {
					
					if (f.toString().toLowerCase().endsWith(".zip")) {
						
						JiangETLZipper zip = new JiangETLZipper();
						
						arrExtractedFiles = zip.extrairZip(f, dir);
						
					} else {
						
						continue;
						
					}
					
				} else if (this.strUncompressBeforeLoader.equals("GZIP")) {
					
					if (f.toString().toLowerCase().endsWith(".gz")) {
						JiangETLZipper zip = new JiangETLZipper();
						
						arrExtractedFiles = zip.extrairGZIP(f, dir);
					} else {
						continue;
					}
					
				} else if (this.strUncompressBeforeLoader.equals("RAR")) {
					
					if (f.toString().toLowerCase().endsWith(".rar")) {
						
						JiangETLZipper zip = new JiangETLZipper();
						
						arrExtractedFiles = zip.extrairRAR(f, dir);
						
					} else {
						
						continue;
						
					}
					
				} else if (this.strUncompressBeforeLoader.equals("7Z")) {
					
					if (f.toString().toLowerCase().endsWith(".7z")) {
						
						JiangETLZipper zip = new JiangETLZipper();
						
						arrExtractedFiles = zip.extrair7z(f, dir);
						
					} else {
						
						continue;
						
					}
					
				} else {
					
					// No decompression, so the file itself is the only entry to load.
					arrExtractedFiles.put(f, "FILE");
					
				}

				// Each extracted entry gets its own connection, option parse, parser and INSERT
				// statement.
				for (File fileArrItem : arrExtractedFiles.keySet()) {
					
					if (arrExtractedFiles.get(fileArrItem).equals("FOLDER")) {
						
						continue;
						
					}

					String strFilenameData = fileArrItem.toString();
				
					logger.info("[JiangETLSQLLoader][" + this.strLoaderName + "][execute] Flat File - Loading file " + strFilenameData + ".");
			
					int totalRecords = 0;
					
					
					logger.info("Getting destiny connection...");
						
					// The commit size is passed along with the connection settings. This
					// connection is closed at the end of the entry, even when no rows were
					// inserted.
					this.connSQLDestiny = jUtils.getConnection(this.intConnectionId, this.mapConnection, JiangETLMultiServer.strHomeDir, intCommitSize);

					// Stays null until the first accepted row builds the INSERT. While it is null,
					// batch execution and the final flush are skipped.
					PreparedStatement pstmtDestiny = null;
						
					logger.info("Destiny connection ready...");
					
					// Any FILETYPE other than FIXED_WIDTH is parsed as delimited text.
					String strFileType = "DELIMITED";
					
					// Every option scan below splits strFilenameConfig on the same separator, and
					// with a repeated key the last one wins. split("=")[1] keeps only the text
					// between the first and second "=", and an empty value (e.g. "FILETYPE=")
					// makes [1] throw ArrayIndexOutOfBoundsException.
					if (this.strFilenameConfig.indexOf("FILETYPE=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("FILETYPE=")) {
								
                                String[] tmpFieldDelimiterName = strItemParameter.split("=");
                                
                                strFileType = tmpFieldDelimiterName[1];
                                
							}
							
						}
						
					}
					
					//FORMATO FIXO
					LinkedHashMap<String, String> mapFixedWidthFields = new LinkedHashMap<String, String>();
						
					// FIELDS lists name:start-end pairs separated by "||" and wrapped in one
					// character on each side. For example "[ID:1-5||NAME:6-30]" becomes the
					// entries ID to "1-5" and NAME to "6-30", kept in insertion order.
					if (this.strFilenameConfig.indexOf("FIELDS=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("FIELDS=")) {
								
								String strFixedWidthFieldsTmp = strItemParameter.split("=")[1];
								
								// substring drops the first and last characters whatever they are,
								// then Pattern.quote makes "||" a literal separator rather than a
								// regex alternation.
								String[] arrFixedWidthFieldsTmp = strFixedWidthFieldsTmp.substring(1, strFixedWidthFieldsTmp.length() - 1).split(Pattern.quote("||"));
								
								String strFieldName = "";
								String strFieldValue = "";
								
								for (String strItem : arrFixedWidthFieldsTmp) {
									
									// An entry without ":" makes [1] throw; names and ranges are
									// trimmed before they are stored.
									strFieldName = strItem.split(":")[0];
									strFieldValue = strItem.split(":")[1];
									
									mapFixedWidthFields.put(strFieldName.trim(), strFieldValue.trim());
									
								}
								
							}
							
						}
						
					}
					
					// Semicolon is the default delimiter; the two-character text backslash-t
					// selects the TSV parser below.
					String strFieldDelimiter = ";";
						
					if (this.strFilenameConfig.indexOf("FIELD_DELIMITER=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("FIELD_DELIMITER=")) {
								
	                            String[] tmpFieldDelimiterName = strItemParameter.split("=");
	                            
	                            strFieldDelimiter = tmpFieldDelimiterName[1];
	                            
	                            // The value cannot hold the option separator literally without
	                            // splitting the config, so the placeholder JETL_DELIMITER is
	                            // turned back into it here.
	                            strFieldDelimiter = strFieldDelimiter.replace("JETL_DELIMITER", "<<JETL:SEP>>");

							}
							
						}
						
					}
					
					// Left empty, quoting is switched off in the CSV settings below.
					String strEnclosedCharacter = "";
						
					if (this.strFilenameConfig.indexOf("ENCLOSED_CHARACTER=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("ENCLOSED_CHARACTER=")) {
								
	                            String[] tmpEnclosedCharacterName = strItemParameter.split("=");
	                            
	                            strEnclosedCharacter = tmpEnclosedCharacterName[1];
	                            
							}
							
						}
						
					}
					
					String strUnescapedQuoteHandling = "";
					
					if (this.strFilenameConfig.indexOf("UNESCAPED_QUOTED_HANDLING=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("UNESCAPED_QUOTED_HANDLING=")) {
								
                                String[] tmpUnescapedQuoteHandling = strItemParameter.split("=");
                                
                                strUnescapedQuoteHandling = tmpUnescapedQuoteHandling[1];
                                
							}
							
						}
						
					}
					
					String strTrimField = "N";
					
					if (this.strFilenameConfig.indexOf("TRIM_COLUMNS=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("TRIM_COLUMNS=")) {
								
                                String[] tmpTrimField = strItemParameter.split("=");
                                
                                strTrimField = tmpTrimField[1];
                                
							}
							
						}
						
					}
					
					// Each REPLACE_TEXT holds a search and a replacement joined by the literal
					// "|JETL:SEP|<->|JETL:SEP|". With no replacement part the matches are deleted.
					// Several REPLACE_TEXT entries accumulate, and a repeated search text keeps
					// the last replacement.
					LinkedHashMap<String, String> mapReplaceText = new LinkedHashMap<String, String>();
					
					if (this.strFilenameConfig.indexOf("REPLACE_TEXT=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("REPLACE_TEXT=")) {
								
                                String[] tmpReplaceText = strItemParameter.split("=")[1].split("\\|JETL:SEP\\|<->\\|JETL:SEP\\|");
                                
                                if (tmpReplaceText.length == 1) {
                                	
                                	mapReplaceText.put(tmpReplaceText[0], "");
                                	
                                } else if (tmpReplaceText.length == 2) {
                                	
                                	mapReplaceText.put(tmpReplaceText[0], tmpReplaceText[1]);
                                	
                                }
                                
							}
							
						}
						
					}
					
					// Any value other than "N" makes missing values come out of the parser as ""
					// instead of null.
					String strReplaceNullField = "N";
					
					if (this.strFilenameConfig.indexOf("REPLACE_NULL_VALUE=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("REPLACE_NULL_VALUE=")) {
								
                                String[] tmpTrimField = strItemParameter.split("=");
                                
                                strReplaceNullField = tmpTrimField[1];
                                
							}
							
						}
						
					}
					
					// "N" keeps empty CSV values as "". "S" is also checked when an empty
					// INDEX_ORDER token is bound, turning it into NULL.
					String strReplaceEmptyWithNull = "N";
					
					if (this.strFilenameConfig.indexOf("REPLACE_EMPTY_NULL=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("REPLACE_EMPTY_NULL=")) {
								
                                String[] tmpTrimField = strItemParameter.split("=");
                                
                                strReplaceEmptyWithNull = tmpTrimField[1];
                                
							}
							
						}
						
					}
					
					
					// Extra leading rows the parser skips, added to the base skip count for
					// strSkipRows.
					String strSkipAdditionalRows = "0";
					
					if (this.strFilenameConfig.indexOf("SKIP_ROWS=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("SKIP_ROWS=")) {
								
                                String[] tmpTrimField = strItemParameter.split("=");
                                
                                strSkipAdditionalRows = tmpTrimField[1];
                                
							}
							
						}
						
					}
					
					//INDEX_ORDER
					String strIndexOrder = "";
					
					// INDEX_ORDER is a comma list of output columns: 1-based file column numbers,
					// "*" for all columns, placeholders like <<FILENAME>> or [NULL], or any other
					// text, which is inserted as a constant. For example "2,1,<<FILENAME>>".
					if (this.strFilenameConfig.indexOf("INDEX_ORDER=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("INDEX_ORDER=")) {
								
                                String[] tmpTrimField = strItemParameter.split("=");
                                
                                strIndexOrder = tmpTrimField[1];
                                
							}
							
						}
						
					}
					
					String strMaxRowSize = "";
					
					if (this.strFilenameConfig.indexOf("MAX_ROW_SIZE=") >= 0) {
						
						String[] arrFlatFileParameters = this.strFilenameConfig.split("<<JETL:SEP>>");
						
						for (String strItemParameter : arrFlatFileParameters) {

							if (strItemParameter.startsWith("MAX_ROW_SIZE=")) {
								
                                String[] tmpMaxRowSize = strItemParameter.split("=");
                                
                                strMaxRowSize = tmpMaxRowSize[1];
                                
							}
							
						}
						
					}
					
					
					// Only an all-digits value is accepted, so "-1" or "10k" leave maxRowSize
					// unchanged.
					if (strMaxRowSize != null && !strMaxRowSize.equals("") && StringUtils.isNumeric(strMaxRowSize)) {
						
						maxRowSize = Integer.parseInt(strMaxRowSize);
						
					}
					
					// Base name of the loaded entry, used for <<FILENAME>> values.
					String strFileName = new File(strFilenameData).getName();
					
					String strFileHeader = "";
					
					// Emptying strSQL forces the INSERT to be rebuilt on this entry's first
					// accepted row.
					this.strSQL = "";
					
					// Integer.valueOf normalises e.g. "01" to "1", and a non-numeric base throws
					// NumberFormatException here.
					this.strSkipRows = String.valueOf(Integer.valueOf(strSkipRowsOrig));
							
					String strHeader = "N";
			
					// A positive base count only means the first line the parser reads after
					// SKIP_ROWS is a header. With base "1" and SKIP_ROWS "2", two rows are
					// skipped, the third is the header, and strSkipRows becomes "3".
					if (this.strSkipRows != null && Integer.valueOf(this.strSkipRows) > 0) {
						
						strHeader = "S";
						
					}
					
					// isNumeric rejects signs, so a negative SKIP_ROWS is not added here, though
					// it still reaches setNumberOfRowsToSkip.
					if (StringUtils.isNumeric(strSkipAdditionalRows)) {
						
						this.strSkipRows = String.valueOf(Integer.valueOf(strSkipRowsOrig) + Integer.valueOf(strSkipAdditionalRows));
						
					}
					
					AbstractParser flatParser = null;
					
					Vector<String> rowTmp = null;
					
					int tmpTotalRecords = 0;
						
					// Per-entry reset of created-table widths, the destination column list and the
					// identity state, so nothing leaks from the previous entry.
					arrCreatedTableColumnSize = new LinkedList<Integer>();
					
					arrCreatedTableColumnName = new LinkedList<String>();
					
					boolean blnNeedEnableIdentityInsert = false;
					
					this.strSQLColumnsName = "";
					
					String strDestinyTableIdentityColumn = "";
					
					try {
								
						// Picks the univocity parser. The three branches share the null, trim,
						// empty-line, header and skip settings, differing only in format-specific
						// options.
						if (strFileType != null && !strFileType.equals("FIXED_WIDTH")) {
															
							if (strFieldDelimiter.equals("\\t")) {

								TsvParserSettings parserSettings = new TsvParserSettings();
								  
								// Separator detection lets files ending lines with \n, \r\n or \r
								// parse alike.
								parserSettings.setLineSeparatorDetectionEnabled(true);
								
								if (strReplaceNullField != null && !strReplaceNullField.equals("N")) {
									parserSettings.setNullValue("");
								}
			
								if (strTrimField == null || strTrimField.equals("N")) {
									parserSettings.trimValues(false);
								} else {
									parserSettings.trimValues(true);
								}
								
								parserSettings.setSkipEmptyLines(true);
								
								if (strHeader == null || strHeader.equals("N")) {
									parserSettings.setHeaderExtractionEnabled(false);
								} else {
									parserSettings.setHeaderExtractionEnabled(true);
								}
								
								if (strSkipAdditionalRows != null && !strSkipAdditionalRows.equals("")) {
									parserSettings.setNumberOfRowsToSkip(Integer.valueOf(strSkipAdditionalRows));
								}
								
								// -1 lifts the per-value length limit; at most 2000 columns are
								// accepted per row.
								parserSettings.setMaxCharsPerColumn(-1);
								parserSettings.setMaxColumns(2000);
								
								flatParser = new TsvParser(parserSettings);
								
							} else {
									
								CsvParserSettings parserSettings = new CsvParserSettings();

								parserSettings.setLineSeparatorDetectionEnabled(true);
								
								if (strReplaceNullField != null && !strReplaceNullField.equals("N")) {
									parserSettings.setNullValue("");
								}
								
								if (strReplaceEmptyWithNull == null || strReplaceEmptyWithNull.equals("N")) {
									parserSettings.setEmptyValue("");
								}
								
								if (strTrimField == null || strTrimField.equals("N")) {
									parserSettings.trimValues(false);
								} else {
									parserSettings.trimValues(true);
								}
								
								parserSettings.setSkipEmptyLines(true);
								
								parserSettings.setMaxCharsPerColumn(999999);
								
								if (strHeader == null || strHeader.equals("N")) {
									parserSettings.setHeaderExtractionEnabled(false);
								} else {
									parserSettings.setHeaderExtractionEnabled(true);
								}
			
								((CsvFormat)parserSettings.getFormat()).setDelimiter(strFieldDelimiter);
						
								// With no ENCLOSED_CHARACTER, quote and escape are set to '\0', so
								// quote characters in the data are read as plain text. Otherwise
								// the first character serves as both quote and escape, so a
								// doubled quote inside a quoted value reads as one quote.
								if (strEnclosedCharacter == null || strEnclosedCharacter.equals("")) {
									
									((CsvFormat)parserSettings.getFormat()).setQuote('\0');
									((CsvFormat)parserSettings.getFormat()).setQuoteEscape('\0');
									
								} else {
									
									((CsvFormat)parserSettings.getFormat()).setQuote(strEnclosedCharacter.toCharArray()[0]);
									((CsvFormat)parserSettings.getFormat()).setQuoteEscape(strEnclosedCharacter.toCharArray()[0]);
									
									if (strUnescapedQuoteHandling == null || strUnescapedQuoteHandling.equals("") || strUnescapedQuoteHandling.equals("")) {
										
									} else {
										
										// Names must match exactly; an unknown name leaves the
										// library's default handling in place.
										switch(strUnescapedQuoteHandling) {
											case "RAISER_ERROR" :
												parserSettings.setUnescapedQuoteHandling(UnescapedQuoteHandling.RAISE_ERROR);
												break;
											case "STOP_AT_CLOSING_QUOTE" :
												parserSettings.setUnescapedQuoteHandling(UnescapedQuoteHandling.STOP_AT_CLOSING_QUOTE);
												break;
											case "BACK_TO_DELIMITER" :
												parserSettings.setUnescapedQuoteHandling(UnescapedQuoteHandling.BACK_TO_DELIMITER);
												break;
											case "STOP_AT_DELIMITER" :
												parserSettings.setUnescapedQuoteHandling(UnescapedQuoteHandling.STOP_AT_DELIMITER);
												break;
											case "SKIP_VALUE" :
												parserSettings.setUnescapedQuoteHandling(UnescapedQuoteHandling.SKIP_VALUE);
												break;
										}
										
									}
									
								}
								
								// SKIP_ROWS lines are dropped before header extraction, so the
								// header is the first line after them.
								if (strSkipAdditionalRows != null && !strSkipAdditionalRows.equals("")) {
									parserSettings.setNumberOfRowsToSkip(Integer.valueOf(strSkipAdditionalRows));
								}
								
								parserSettings.setMaxCharsPerColumn(-1);
								parserSettings.setMaxColumns(2000);
								
								logger.info("Begin parser...");
								
								flatParser = new CsvParser(parserSettings);
																		
							}
							
						} else if (strFileType != null && strFileType.equals("FIXED_WIDTH")) {
							
							// Start-end positions are 1-based and inclusive and become widths:
							// "6-30" gives start 5, end 30 and width 25. Only widths are kept, so
							// fields are read back to back in map order and a gap between ranges
							// is not skipped.
							LinkedHashMap<String, Integer> vctFixedWidth = new LinkedHashMap<String, Integer>();
							
							for (String strKey : mapFixedWidthFields.keySet()) {
								
								String strFieldValue = mapFixedWidthFields.get(strKey);
								
								int intStartValue = Integer.valueOf(strFieldValue.split("-")[0]) - 1;
								int intEndValue = Integer.valueOf(strFieldValue.split("-")[1]);
								
								vctFixedWidth.put(strKey, intEndValue - intStartValue);
								
							}
			
							FixedWidthFields lengths = new FixedWidthFields(vctFixedWidth);
							
							FixedWidthParserSettings parserSettings = new FixedWidthParserSettings(lengths);
							
							parserSettings.setLineSeparatorDetectionEnabled(true);
							
							((FixedWidthFormat)parserSettings.getFormat()).setPadding('_');
							
							if (strReplaceNullField != null && !strReplaceNullField.equals("N")) {
								parserSettings.setNullValue("");
							}
							
							if (strTrimField == null || strTrimField.equals("N")) {
								parserSettings.trimValues(false);
							} else {
								parserSettings.trimValues(true);
							}
							
							parserSettings.setSkipEmptyLines(true);
							
							// Characters past the last field are ignored and each line ends a
							// record, so longer lines do not spill into the next record.
							parserSettings.setSkipTrailingCharsUntilNewline(true);
							parserSettings.setRecordEndsOnNewline(true);
							
							if (strHeader == null || strHeader.equals("N")) {
								parserSettings.setHeaderExtractionEnabled(false);
							} else {
								parserSettings.setHeaderExtractionEnabled(true);
							}
							
							if (strSkipAdditionalRows != null && !strSkipAdditionalRows.equals("")) {
								parserSettings.setNumberOfRowsToSkip(Integer.valueOf(strSkipAdditionalRows));
							}
								
							logger.info("Begin parser...");
							
							flatParser = new FixedWidthParser(parserSettings);
							
						}
						
						logger.info("Begin input stream...");
							
						// The reader decodes with strEncoding. The streams are closed after
						// parsing finishes, and close errors are ignored there.
						FileInputStream fis = new FileInputStream(strFilenameData);
						InputStreamReader isr = new InputStreamReader(fis, strEncoding);
													
						flatParser.beginParsing(isr);
						
						logger.info("Parser ready...");
						
						String[] row;
						
						// rowHeader starts with "#" so its positions line up with rowTmp, where
						// index 0 is the row counter. The "#" is removed before createTable and
						// cut off when columns are logged.
						Vector<String> rowHeader = new Vector<String>();
						
						rowHeader = new Vector<String>();

						rowHeader.add("#");
						
						// Header names printed by Arrays.toString, e.g. "[A, B]", become the
						// <<FILE_HEADER>> value; a null header array prints as "null".
						strFileHeader = Arrays.toString(flatParser.getRecordMetadata().headers());
						
						String[] arrIndexOrder = null;
						
						if (strIndexOrder != null && !strIndexOrder.equals("")) {
							
							// Limit -1 keeps trailing empty tokens, so "1,2," gives three entries,
							// the last being an empty constant.
							arrIndexOrder = strIndexOrder.split(",", -1);
							
						}
							
						int qtdColumns = 0;
						
						if (strHeader != null && !strHeader.equals("N")) {
														
							String[] rowHeaderTmp = flatParser.getRecordMetadata().headers();
							
							// "*" expands to every column number: with three headers,
							// "*,<<FILENAME>>" becomes "1,2,3,<<FILENAME>>". String.replace
							// expands every "*" present.
							if (strIndexOrder.indexOf("*") > -1) {
								
								String strIndexOrderTmp = "";
								
								for (int headerColumnCount = 0; headerColumnCount < rowHeaderTmp.length; headerColumnCount++) {
									
									strIndexOrderTmp += (headerColumnCount == 0 ? "" : ",") + String.valueOf(headerColumnCount + 1);
									
								}
								
								strIndexOrder = strIndexOrder.replace("*", strIndexOrderTmp);
								
								arrIndexOrder = strIndexOrder.split(",", -1);

							}
							
							qtdColumns = rowHeaderTmp.length;
							
							// Without INDEX_ORDER the file's header names are used unchanged.
							if (arrIndexOrder == null || arrIndexOrder.length <= 0) {
								
								for (int countColumn = 0; countColumn < rowHeaderTmp.length ; countColumn++) {
									
									rowHeader.add(rowHeaderTmp[countColumn]);
									
								}
								
							} else {
								
								for (String strItem : arrIndexOrder) {
									
									try {
										
										// A numeric token selects a 1-based header name, and
										// placeholders get fixed JETL_ names. Any other text
										// becomes the column name as written.
										if (strItem != null && NumberUtils.isNumber(strItem.trim())) {
											
											rowHeader.add(rowHeaderTmp[Integer.parseInt(strItem) - 1]);
											
										} else {
											
											if (strItem.equals("<<FILENAME>>")) {
												
												rowHeader.add("JETL_FILENAME");
												
											} else if (strItem.equals("<<FILE_HEADER>>")) {
												
												rowHeader.add("JETL_FILEHEADER");
												
											} else if (strItem.equals("[NULL]")) {
												
												rowHeader.add("JETL_NULL_COLUMN");
												
											} else if (strItem.equals("<<CURRENT_DATE>>")) {
												
												rowHeader.add("JETL_CURRENT_DATE");
												
											} else if (strItem.equals("<<CURRENT_DATETIME>>")) {
												
												rowHeader.add("JETL_CURRENT_DATETIME");
												
											} else if (strItem.equals("<<ROW_NUMBER>>")) {
												
												rowHeader.add("JETL_ROW_NUMBER");
												
											} else if (strItem.equals("<<GUID>>")) {
												
												rowHeader.add("JETL_GUID");
												
											} else if (strItem.equals("<<FILE_MODIFIED_DATE>>")) {
												
												rowHeader.add("FILE_MODIFIED_DATE");
												
											} else {
												
												rowHeader.add(strItem);
												
											}
											
											
										}
										
									} catch (StringIndexOutOfBoundsException | ArrayIndexOutOfBoundsException ex) {
										
										// An out-of-range number (e.g. 5 with three headers) stops
										// header building there, and later tokens get no name.
										break;
										
									}
									
								}
								
							}

						}
							
						String[] nextRow = null;
						
						String[] previousRow = null;
						
						while ((row = flatParser.parseNext()) != null) {
														
							// Without a header, the column count and any "*" expansion come from
							// the first data row.
							if (qtdColumns == 0) {
								
								qtdColumns = row.length;
								
								if (strIndexOrder != null && !strIndexOrder.equals("")) {
									
									if (strIndexOrder.indexOf("*") > -1) {
										
										String strIndexOrderTmp = "";

										for (int headerColumnCount = 0; headerColumnCount < row.length; headerColumnCount++) {
											
											strIndexOrderTmp += (headerColumnCount == 0 ? "" : ",") + String.valueOf(headerColumnCount + 1);
											
										}
										
										strIndexOrder = strIndexOrder.replace("*", strIndexOrderTmp);
										
										arrIndexOrder = strIndexOrder.split(",", -1);

									}
									
								}
								
							}
							
							// A row shorter than expected is joined with the following one(s) until it has the expected column count
							while (row.length < qtdColumns) {
								
								// The short fragment is kept and the next row is read. A null
								// first cell in the continuation, as when a line break split a
								// value, is dropped before joining. With qtdColumns 4, ["a","b"]
								// plus [null,"c","d"] gives ["a","b","c","d"]. If the joined row
								// is too long, the fragment is discarded and the next row is tried
								// alone; at end of input the fragment is kept.
								previousRow = (String[]) SerializationUtils.clone(row);
								row = flatParser.parseNext();
								
								if (row == null) {
									
									row = (String[]) SerializationUtils.clone(previousRow);
									break;
									
								} else {
									
									if (row[0] == null) {
										
										nextRow = (String[]) SerializationUtils.clone(Arrays.copyOfRange(row, 1, row.length));
										
									} else {
										
										nextRow = (String[]) SerializationUtils.clone(row);

									}
									
									row = (String[]) ArrayUtils.addAll(previousRow, nextRow);
									
									if (row.length > qtdColumns) {
										
										row = (String[]) SerializationUtils.clone(nextRow);
										
									}
									
								}
								
							}
							
							// Counts every parsed row, including ones later dropped. It is stored
							// at rowTmp index 0 and reported in error messages.
							tmpTotalRecords++;
								
								if (strSkipAdditionalRows != null 
										&& !strSkipAdditionalRows.equals("")) {
										
									// A row still shorter than qtdColumns, possible only after the
									// joining loop hit end of input, is silently dropped.
									if (row != null && row.length >= qtdColumns) {
										
										// Replacements run on every non-null cell in map order, so
										// a later rule sees the output of earlier ones.
										if (mapReplaceText != null
												&& mapReplaceText.size() > 0) {
										
											for (int countColumn = 0; countColumn < row.length; countColumn++) {
											
												for (String strKey : mapReplaceText.keySet()) {
													
													if (row[countColumn] != null) {
														row[countColumn] = row[countColumn].replace(strKey, mapReplaceText.get(strKey));
													}
													
												}
												
											}
											
										}
	
										// Index 0 holds the parse counter, so file column n lands
										// at index n, matching the 1-based INDEX_ORDER numbers.
										rowTmp = new Vector<String>();

										rowTmp.add(String.valueOf(tmpTotalRecords));
										
										for (int countColumn = 0; countColumn < row.length; countColumn++) {
											
											rowTmp.add(row[countColumn]);
											
										}
											
										//Se não tiver sql, então cria do zero.
										if (this.strSQL.equals("")) {
											// Runs at most once per loader, since blnCreatedTable
											// is not reset per file.
											if (strFgCreateTable.equals("S") && !blnExistTable && !blnCreatedTable) {
				
												//Criar Tabela de Destino
												if (strHeader != null && strHeader.equals("N") && rowTmp != null && rowTmp.size() > 0) {
												
													// With no header, names are synthesised. Without
													// INDEX_ORDER they are FIELD_1 to FIELD_n; with it,
													// "3,<<GUID>>" gives FIELD_3 and JETL_GUID, and
													// constant tokens use their own text.
													rowHeader = new Vector<String>();
													
													if (strIndexOrder == null || strIndexOrder.equals("")) {
														
														for (int countColumn = 1; countColumn < rowTmp.size(); countColumn++) {
															
															rowHeader.add("FIELD_" + countColumn);
															
														}
														
													} else {
														
														if (strIndexOrder.indexOf("*") > -1) {
															
															String strIndexOrderTmp = "";

															for (int headerColumnCount = 0; headerColumnCount < row.length; headerColumnCount++) {
																
																strIndexOrderTmp += (headerColumnCount == 0 ? "" : ",") + String.valueOf(headerColumnCount + 1);
																
															}
															
															strIndexOrder = strIndexOrder.replace("*", strIndexOrderTmp);
															
															arrIndexOrder = strIndexOrder.split(",", -1);

														}
														
														for (int countColumn = 0; countColumn < arrIndexOrder.length; countColumn++) {
															
															if (arrIndexOrder[countColumn] != null && NumberUtils.isNumber(arrIndexOrder[countColumn].trim())) {
																
																rowHeader.add("FIELD_" + Integer.parseInt(arrIndexOrder[countColumn].trim()));
																
															} else {
																
																if (arrIndexOrder[countColumn].equals("<<FILENAME>>")) {
																	
																	rowHeader.add("JETL_FILENAME");
																	
																} else if (arrIndexOrder[countColumn].equals("<<FILE_HEADER>>")) {
																	
																	rowHeader.add("JETL_FILEHEADER");
																	
																} else if (arrIndexOrder[countColumn].equals("[NULL]")) {
																	
																	rowHeader.add("JETL_NULL_COLUMN");
																	
																} else if (arrIndexOrder[countColumn].equals("<<CURRENT_DATE>>")) {
																	
																	rowHeader.add("JETL_CURRENT_DATE");
																	
																} else if (arrIndexOrder[countColumn].equals("<<CURRENT_DATETIME>>")) {
																	
																	rowHeader.add("JETL_CURRENT_DATETIME");
																	
																} else if (arrIndexOrder[countColumn].equals("<<ROW_NUMBER>>")) {
																	
																	rowHeader.add("JETL_ROW_NUMBER");
																	
																} else if (arrIndexOrder[countColumn].equals("<<GUID>>")) {
																	
																	rowHeader.add("JETL_GUID");
																	
																} else if (arrIndexOrder[countColumn].equals("<<FILE_MODIFIED_DATE>>")) {
																	
																	rowHeader.add("FILE_MODIFIED_DATE");
																	
																} else {
																	
																	rowHeader.add(arrIndexOrder[countColumn]);
																	
																}
															
															}
															
														}

													}
			
												}
												
												// createTable must receive only real column names,
												// not the "#" placeholder.
												if (rowHeader.get(0).equals("#")) {
													
													rowHeader.remove(0);
													
												}
			
												this.createTable(rowHeader.toArray(new String[rowHeader.size()]));
												
											}
			
											if (rowHeader.size() > 0) {
												
												
												String strColumnsInTheFile = String.join(",", rowHeader.toArray(new String[rowHeader.size()]));
												
												if (rowHeader.get(0).equals("#")) {
													
													// substring(2) strips the leading "#," of the joined
													// list.
													strColumnsInTheFile = strColumnsInTheFile.substring(2);
													
												}
												
												logger.info("Field(s) detected in the file: " + strColumnsInTheFile);
												
											}
										
											// SQL Server only: find the table's identity column,
											// then list all its columns. If the file has fewer
											// fields than the table, the identity column is left
											// out of the list; otherwise every column is listed
											// and IDENTITY_INSERT is switched on.
											if (mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER")) {
												
												String strDestinyTableCheckIdentity = this.strDestinyTable;
												
												if (strDestinyTableCheckIdentity.indexOf(".") > -1) {
													
													// Keeps the text after the first dot: "dbo.T" gives
													// "T" and "db.dbo.T" gives "dbo.T".
													strDestinyTableCheckIdentity = strDestinyTableCheckIdentity.substring(strDestinyTableCheckIdentity.indexOf(".") + 1);
													
												}
												
												// Matches on object name alone, and if several rows
												// come back only the first identity column is used.
												String strSQLCheckIdentity = "select a.name TABLE_NAME, b.name COLUMN_NAME from sys.objects a inner join sys.columns b on a.object_id = b.object_id where a.name = ? and b.is_identity = 1";
												
												PreparedStatement stmt2 = this.connSQLDestiny.prepareStatement(strSQLCheckIdentity);
												
												stmt2.setString(1, strDestinyTableCheckIdentity);
												
												ResultSet rsSQLCheckIdentity = stmt2.executeQuery();
												
												if (rsSQLCheckIdentity.next()) {
													
													strDestinyTableIdentityColumn = rsSQLCheckIdentity.getString("COLUMN_NAME");
													
												}
												
												rsSQLCheckIdentity.close();
												rsSQLCheckIdentity = null;
												
												stmt2.close();
												stmt2 = null;
												
												if (strDestinyTableIdentityColumn != null && !strDestinyTableIdentityColumn.equals("")) {
												
													String strSQLColumns = "SELECT TABLE_NAME, COLUMN_DEFAULT, COLUMN_NAME," +
															 "DATA_TYPE,CHARACTER_MAXIMUM_LENGTH FROM " +
															 "INFORMATION_SCHEMA.COLUMNS WHERE "
															+ "TABLE_NAME = ? ";
													
													stmt2 = this.connSQLDestiny.prepareStatement(strSQLColumns);
													
													stmt2.setString(1, strDestinyTableCheckIdentity);
													
													ArrayList<String> lstColumnsTmp = new ArrayList<String>();
											
													ResultSet rsSQLColumns = stmt2.executeQuery();
											
													while (rsSQLColumns.next()) {
														
														lstColumnsTmp.add(rsSQLColumns.getString("COLUMN_NAME"));
														
													}
													
													rsSQLColumns.close();
													rsSQLColumns = null;
													
													stmt2.close();
													stmt2 = null;
													
													for (String strColumnNameTmp : lstColumnsTmp) {
														
														// The identity column is left out when the file has fewer fields than the table
														if ((rowHeader.size() - 1) >= lstColumnsTmp.size() || !strColumnNameTmp.equals(strDestinyTableIdentityColumn)) {
															
															if (this.strSQLColumnsName.equals("")) {
																
																this.strSQLColumnsName = "[" + strColumnNameTmp + "]";
																
																
															} else {
																
																this.strSQLColumnsName += ",[" + strColumnNameTmp + "]";
																
															}
															
														}
														
													}
													
													// Example: a table of four columns with identity ID.
													// Headers "#",A,B,C give 3 >= 4 false, so the list
													// is [B],[C],[D] without ID. Four file fields give 4
													// >= 4, so all columns are listed and
													// IDENTITY_INSERT is enabled.
													if (((rowHeader.size() - 1) >= lstColumnsTmp.size())) {
														
														blnNeedEnableIdentityInsert = true;
														
													}
													
												}
												
											}
											
											
											// With INDEX_ORDER there is one placeholder per token.
											// Without it there is one per file column, so three
											// columns give "VALUES (?,?,?)". The column list
											// appears only if strSQLColumnsName is already filled
											// at this point.
											if (!strIndexOrder.equals("")) {
												
												this.strSQL = "INSERT INTO " + this.strDestinyTable;
												
												String strSQLColumnsValue = "";
												
												for (int intColumns = 0; intColumns < arrIndexOrder.length; intColumns++) {
													
													if (intColumns > 0) {
														strSQLColumnsValue += ",";
													}
													
													strSQLColumnsValue += "?";
													
													// Accumulates without a reset in this method, and
													// the binding loop compares against it.
													totalColumns ++;
													
												}
												
												if (!this.strSQLColumnsName.equals("")) {
																							
													if (mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER")) {
														
														this.strSQL += " (" + this.strSQLColumnsName + " ) ";
														
													} else {
														
														this.strSQL += " ( " + this.strSQLColumnsName + " ) ";
														
													}
													
												}
	
												this.strSQL += " VALUES ( " + strSQLColumnsValue;
												
												this.strSQL += ")";
												
											} else {
												
												this.strSQL = "INSERT INTO " + this.strDestinyTable;
												
												if (!this.strSQLColumnsName.equals("")) {
													
													if (mapDestinyConnection.get("tipo-conexao").equals("SQL SERVER")) {
														
														this.strSQL += " ( " + this.strSQLColumnsName + " ) ";
														
													} else {
														
														this.strSQL += " ( " + this.strSQLColumnsName + " ) ";
														
													}
													
												}
												
												this.strSQL += " VALUES (";
												
												for (int intColumns = 1; intColumns < rowTmp.size(); intColumns++) {
													
													if (intColumns > 1) {
														this.strSQL += ",";
													}
													
													this.strSQL += "?";
													
													totalColumns ++;
													
												}
												
												this.strSQL += ")";
												
											}
											
											// For BigQuery the column list is resolved after the
											// INSERT text is built. It maps output positions to
											// keys in rowContent and never appears in the SQL.
											if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
												
												String[] arrBigQueryParameters = mapDestinyConnection.get("string-conexao").split("#");
												
												// Only the key path is needed here; the other connection parameters are skipped
												for (String item : arrBigQueryParameters) {

													if (item.startsWith("SERVICE_ACCOUNT_ID=")) {
														
													} else if (item.startsWith("KEY_PATH=")) {
														
														// Doubled backslashes in the key path are collapsed
														// to single ones; a path containing "=" is cut at it
														// by split.
														this.strJSONCredentialPath = item.split("=")[1].replace("\\\\", "\\");
														
													} else if (item.startsWith("PROJECT=")) {
														
													} else if (item.startsWith("ADD_PROJECTS=")) {
														
													} else if (item.startsWith("ADD_PROJECTS=")) {
														
													} else if (item.startsWith("OAUTH_TYPE=")) {
														
													} else if (item.startsWith("HOST=")) {
														
													} else if (item.startsWith("PORT=")) {
														
													}
													
												}
												
												// The column order follows getColumnsTable's map
												// order. Names are joined with ", " and trimmed back
												// by the stream below.
												if (this.strSQLColumnsName == null || this.strSQLColumnsName.equals("")) {
													
													BigQueryUtils bqu = new BigQueryUtils(this.mapConnection, JiangETLMultiServer.strUserName, launcherJETL.getHomeDir(), this.strJSONCredentialPath);
																									
													LinkedHashMap<String, String> lstColumns = bqu.getColumnsTable(this.strDestinyTable, this.connSQLDestiny);
													
													this.strSQLColumnsName = "";
													
													for (String strKeyColumnName : lstColumns.keySet()) {
														
														this.strSQLColumnsName += (!this.strSQLColumnsName.equals("") ? ", " : "") + strKeyColumnName;
														
													}
													
												}
												
												arrDestinyColumns = Arrays.stream(this.strSQLColumnsName.split(",")).map(String::trim).toArray(String[]::new);
												
											}
			
											// Issued once per entry on this connection, before the
											// statement is prepared, so every batched insert may
											// supply explicit identity values.
											if (blnNeedEnableIdentityInsert) {
												
												Statement stmtEnableIdentityInsert = this.connSQLDestiny.createStatement();
												stmtEnableIdentityInsert.executeUpdate("SET IDENTITY_INSERT " + this.strDestinyTable + " ON");
												stmtEnableIdentityInsert.close();
												stmtEnableIdentityInsert = null;
												
											}
											
											if (!this.strSQLColumnsName.equals("")) {
												
												logger.info("Column(s) to be used in the table: " + this.strSQLColumnsName);
												
											}
				
											// Prepared for BigQuery too; the commit checks below
											// depend on it being non-null.
											pstmtDestiny = this.connSQLDestiny.prepareStatement(this.strSQL);
										
										}
										
										if (rowTmp.size() > 0) {
											
											if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
												
												// A fresh map per row keeps values from the previous
												// row out of this one.
												rowContent = new HashMap<String, Object>();
												
											}
										
												if (!strIndexOrder.equals("")) {
													
													for (int countColumns = 0; countColumns < arrIndexOrder.length; countColumns++) {
														
														// On a table this loader created, a value longer
														// than the recorded width widens the column before
														// binding.
														if (blnCreatedTable && NumberUtils.isNumber(arrIndexOrder[countColumns].trim()) 
																
																&& rowTmp.get(Integer.parseInt(arrIndexOrder[countColumns])) != null 
																
																&& arrCreatedTableColumnSize.get(countColumns) < rowTmp.get(Integer.parseInt(arrIndexOrder[countColumns])).length()) {
															
															this.increaseSizeColumn(countColumns, rowTmp.get(Integer.parseInt(arrIndexOrder[countColumns])).length());
															
														}
														
														if (arrIndexOrder[countColumns] != null && NumberUtils.isNumber(arrIndexOrder[countColumns].trim())) {
															
															// A number past the row's end, a null cell or the
															// literal text "[NULL]" binds SQL NULL. With three
															// file columns, token "5" fails 3 >= 5 and gives
															// NULL.
															if ((rowTmp.size() - 1) >= Integer.parseInt(arrIndexOrder[countColumns].trim())
																	&& rowTmp.get(Integer.parseInt(arrIndexOrder[countColumns].trim())) != null
																	&& !rowTmp.get(Integer.parseInt(arrIndexOrder[countColumns].trim())).equals("[NULL]")) {
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																	rowContent.put(arrDestinyColumns[countColumns], rowTmp.get(Integer.parseInt(arrIndexOrder[countColumns].trim())));
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, rowTmp.get(Integer.parseInt(arrIndexOrder[countColumns].trim())));
																	
																}
																
															} else {
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																	rowContent.put(arrDestinyColumns[countColumns], null);
																	
																} else {
																	
																	pstmtDestiny.setNull(countColumns + 1, java.sql.Types.VARCHAR);
																
																}
																
															}
															
														} else {
															
															// Placeholders bind computed values, each first
															// growing a created column to fit: the entry name,
															// the header text, NULL, or the shared current date.
															if (arrIndexOrder[countColumns].equals("<<FILENAME>>")) {
																
																if (blnCreatedTable && arrCreatedTableColumnSize.get(countColumns) < strFileName.length()) {
																	
																	this.increaseSizeColumn(countColumns, strFileName.length());
																	
																}
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																	rowContent.put(arrDestinyColumns[countColumns], strFileName);
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, strFileName);
																	
																}
																
															} else if (arrIndexOrder[countColumns].equals("<<FILE_HEADER>>")) {
																
																if (blnCreatedTable && arrCreatedTableColumnSize.get(countColumns) < strFileHeader.length()) {
																	
																	this.increaseSizeColumn(countColumns, strFileHeader.length());
																	
																}
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																	rowContent.put(arrDestinyColumns[countColumns], strFileHeader);
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, strFileHeader);
																	
																}
																
															} else if (arrIndexOrder[countColumns].equals("[NULL]")) {
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																	rowContent.put(arrDestinyColumns[countColumns], null);
																	
																} else {
																	
																	pstmtDestiny.setNull(countColumns + 1, java.sql.Types.VARCHAR);
																
																}
																
															} else if (arrIndexOrder[countColumns].equals("<<CURRENT_DATE>>")) {
																
																// 10 characters are reserved for the date and 20 for
																// date-time values.
																if (blnCreatedTable && arrCreatedTableColumnSize.get(countColumns) < 10) {
																	
																	this.increaseSizeColumn(countColumns, 10);
																	
																}
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																	rowContent.put(arrDestinyColumns[countColumns], sdfCurrentDate.format(longCurrentTime));
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, sdfCurrentDate.format(longCurrentTime));
																	
																}
																
															} else if (arrIndexOrder[countColumns].equals("<<CURRENT_DATETIME>>")) {
																
																if (blnCreatedTable && arrCreatedTableColumnSize.get(countColumns) < 20) {
																	
																	this.increaseSizeColumn(countColumns, 20);
																	
																}
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																
																	rowContent.put(arrDestinyColumns[countColumns], sdfCurrentDateTime.format(longCurrentTime));
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, sdfCurrentDateTime.format(longCurrentTime));
																	
																}
																
															} else if (arrIndexOrder[countColumns].equals("<<ROW_NUMBER>>")) {
																
																// Numbers inserted rows, not parsed ones, starting
																// at 1 per entry; rows dropped as too short leave no
																// gaps.
																if (blnCreatedTable && arrCreatedTableColumnSize.get(countColumns) < String.valueOf(totalRecords + 1).length()) {
																	
																	this.increaseSizeColumn(countColumns, String.valueOf(totalRecords + 1).length());
																	
																}
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																
																	rowContent.put(arrDestinyColumns[countColumns], String.valueOf(totalRecords + 1));
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, String.valueOf(totalRecords + 1));
																	
																}
																
															} else if (arrIndexOrder[countColumns].equals("<<GUID>>")) {
																
																// A new time-based UUID is generated for every row.
																guidTmp = String.valueOf(Generators.timeBasedGenerator().generate());
																
																if (blnCreatedTable && arrCreatedTableColumnSize.get(countColumns) < guidTmp.length()) {
																	
																	this.increaseSizeColumn(countColumns, guidTmp.length());
																	
																}
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																	rowContent.put(arrDestinyColumns[countColumns], guidTmp);
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, guidTmp);
																	
																}
																
															} else if (arrIndexOrder[countColumns].equals("<<FILE_MODIFIED_DATE>>")) {
																
																if (blnCreatedTable && arrCreatedTableColumnSize.get(countColumns) < 20) {
																	
																	this.increaseSizeColumn(countColumns, 20);
																	
																}
																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																
																	// The entry's last-modified time is formatted with
																	// the date-time format.
																	rowContent.put(arrDestinyColumns[countColumns], sdfCurrentDateTime.format(fileArrItem.lastModified()));
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns + 1, sdfCurrentDateTime.format(fileArrItem.lastModified()));
																	
																}
																
															} else {
																
																// Any other token is a constant. Empty with
																// REPLACE_EMPTY_NULL "S" binds NULL; for Hive
																// destinations "--" is written as "- -".
																if (arrIndexOrder[countColumns].equals("") && strReplaceEmptyWithNull.equals("S")) {
																	
																	if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																		rowContent.put(arrDestinyColumns[countColumns], null);
																		
																	} else {
																
																		pstmtDestiny.setNull(countColumns + 1, java.sql.Types.VARCHAR);
																		
																	}
																	
																} else {
																	
																	if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																		rowContent.put(arrDestinyColumns[countColumns], arrIndexOrder[countColumns]);
																		
																	} else if (mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE")
																			|| mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA")) {
																		
																		pstmtDestiny.setString(countColumns + 1, arrIndexOrder[countColumns].replace("--", "- -"));
																		
																	} else {
																	
																		pstmtDestiny.setString(countColumns + 1, arrIndexOrder[countColumns]);
																		
																	}
																	
																}
																
															}
															
														}
														
													}
													
												} else {
										
													// Without INDEX_ORDER, file column n binds
													// placeholder n. Binding stops at the shorter of the
													// row and totalColumns, so extra file columns are
													// ignored.
													for (int countColumns = 1; countColumns < rowTmp.size() && countColumns <= totalColumns; countColumns++) {
														
														if (blnCreatedTable && rowTmp.get(countColumns) != null && arrCreatedTableColumnSize.get(countColumns - 1) < rowTmp.get(countColumns).length()) {
															
															this.increaseSizeColumn(countColumns - 1, rowTmp.get(countColumns).length());
															
														}
														
														if (rowTmp.get(countColumns) != null && !rowTmp.get(countColumns).equals("[NULL]")) {
														
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																	
																rowContent.put(arrDestinyColumns[countColumns - 1], rowTmp.get(countColumns));
																
															} else {
															
																if (mapDestinyConnection.get("tipo-conexao").equals("HADOOP/HIVE")
																		|| mapDestinyConnection.get("tipo-conexao").equals("HIVE-CLOUDERA")) {
																	
																	pstmtDestiny.setString(countColumns, rowTmp.get(countColumns).replace("--", "- -"));
																	
																} else {
																	
																	pstmtDestiny.setString(countColumns, rowTmp.get(countColumns));
																	
																}
																
															}
															
														} else {
															
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
																
																rowContent.put(arrDestinyColumns[countColumns - 1], null);
																
															} else {
															
																pstmtDestiny.setNull(countColumns, java.sql.Types.VARCHAR);
															
															}
															
														}
														
													}
													
												}
												
												if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
												
													pstmtDestiny.addBatch();
													
												} else {
													
													// The clone decouples the buffered row from
													// rowContent.
													lstRows.add((HashMap<String, Object>) SerializationUtils.clone(rowContent));
													
												}
											
												// Counts rows added to the batch or buffer; it
												// drives the commit interval and <<ROW_NUMBER>>.
												totalRecords += 1;
											
												if (pstmtDestiny != null) {
												
													// At every multiple of intCommitSize the batch is
													// executed. With 1000 this happens at 1000 and 2000,
													// and 2500 rows leave 500 for the flush after
													// parsing.
													if ((totalRecords % intCommitSize) == 0) {
					
														pstmtDestiny.executeBatch();
													
														// Teradata FastLoad and BigQuery are not committed per batch
														if ((!mapDestinyConnection.get("tipo-conexao").equals("TERADATA")
																&& !mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY"))
																|| (mapDestinyConnection.get("tipo-conexao").equals("TERADATA")
																&& mapDestinyConnection.get("string-conexao").toUpperCase().indexOf("TYPE=FASTLOAD") == -1)) {
																
															if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
															
																// Commits only when auto-commit is off, since the
																// connection otherwise commits each statement
																// itself.
																if (!connSQLDestiny.getAutoCommit()) {
																	
																	connSQLDestiny.commit();
																	
																}
																
															} else {
																
																bigQueryUtilsTmp.insertAllRows(this.strDestinyTable, JiangETLMultiServer.strHomeDir, lstRows);
																
															}
															
														}
														
														// Clearing after execution keeps rows from being
														// sent twice in the next batch.
														if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
		
															pstmtDestiny.clearBatch();
															
														} else {
															
															lstRows.clear();
															
														}
														
													}
													
												}
											
										}
									
								}
									
							}
							
						}
						
						logger.info("Stopping parser...");
						
						// Stops the parser and releases its input; the stream closes below ignore
						// their own failures.
						flatParser.stopParsing();
						
						flatParser = null;
						
						logger.info("Parser closed...");
						
						try {
							isr.close();
						} catch (Exception e) {
						}
						
						try {
							fis.close();
						} catch (Exception e) {
						}
						
					} catch (OutOfMemoryError ex) {
					
						// The parse counter locates the failing row, and the error is then
						// rethrown unchanged.
						logger.error("[JiangETLSQLLoader][" + this.strJobName + "][execute] Error in the line " + tmpTotalRecords + ".");
						logger.error("[JiangETLSQLLoader][" + this.strJobName + "][execute] Error - " + ex.toString());
							
						throw ex;
							
					} catch (SQLException ex) {
					
						logger.error("[JiangETLSQLLoader][" + this.strJobName + "][execute] Error in the line " + tmpTotalRecords + ".");
						logger.error("[JiangETLSQLLoader][" + this.strJobName + "][execute] Error - " + ex.toString());
						SQLException exTmp = ex;
						int countError = 0;
						
						// Logs up to eleven chained exceptions: the check runs after each
						// getNextException, allowing countError values 0 to 10.
						while ((exTmp = exTmp.getNextException()) != null && countError <= 10) {
							
							logger.error("[JiangETLSQLLoader][" + this.strJobName + "][execute] Error - " + exTmp.toString());
							
							countError++;
							
						}
						
						// On an SQL error the loaded entry, compressed if configured, is moved to
						// strErrorDirectory, replacing any copy already there, and the exception
						// is rethrown.
						if (strErrorDirectory != null && !strErrorDirectory.equals("")) {
							
							String strFilenameTmp;
							File filetmp;

							if (this.strCompressBeforeMove.equals("ZIP")) {
								
								JiangETLZipper zip = new JiangETLZipper();
								
								zip.criarZip(new File(fileArrItem.toString() + ".zip"), f);
								
								strFilenameTmp = fileArrItem.getName() + ".zip";
								filetmp = new File(fileArrItem.toString() + ".zip");
								
							} else if (this.strCompressBeforeMove.equals("GZIP")) {
			
								JiangETLZipper zip = new JiangETLZipper();
								
								zip.criarGZIP(new File(fileArrItem.toString() + ".gz"), f);
								
								strFilenameTmp = fileArrItem.getName() + ".gz";
								filetmp = new File(fileArrItem.toString() + ".gz");
								
							} else if (this.strCompressBeforeMove.equals("7Z")) {
								
								JiangETLZipper zip = new JiangETLZipper();
								
								zip.criar7z(new File(fileArrItem.toString() + ".7z"), f);
								
								strFilenameTmp = fileArrItem.getName() + ".7z";
								filetmp = new File(fileArrItem.toString() + ".7z");
								
							} else {																			
															
								filetmp = new File(fileArrItem.toString());
								strFilenameTmp = fileArrItem.getName();
								
							}
							
							File dirBackupFile = new File(this.strErrorDirectory + "/" + strFilenameTmp);
						
							// An existing target is removed first because File.renameTo does not
							// reliably overwrite.
							if (dirBackupFile.exists()) {
							
								dirBackupFile.delete();
							
							}
							
							boolean sucessBackup = filetmp.renameTo(new File(this.strErrorDirectory + "/" + strFilenameTmp));
						
							if (sucessBackup) {
								
								logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] Movement Error successfully performed !!!");
							
							} else {
							
							    logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] Movement Error not performed !!!");
							    
							}

							filetmp = null;
							
						}
							
						throw ex;
											
					}
					
					//close connection
					
					logger.info("Clossing connection...");
	 
					// If the total is an exact multiple of the commit size, the loop already ran
					// the last batch, and only Teradata FastLoad, which skipped per-batch commits,
					// commits here. Otherwise the remainder, e.g. 500 of 2500 with 1000, is
					// executed and committed.
					if (pstmtDestiny != null && totalRecords > 0) {
							
						if ((totalRecords > 0) && (totalRecords % intCommitSize) == 0) {
													
							if (mapDestinyConnection.get("tipo-conexao").equals("TERADATA")
									&& mapDestinyConnection.get("string-conexao").toUpperCase().indexOf("TYPE=FASTLOAD") > -1) {

								connSQLDestiny.commit();
									
							}
							
						} else if ((totalRecords > 0) && (totalRecords % intCommitSize) != 0) {
							
							if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")) {
												
								try {
							
									pstmtDestiny.executeBatch();
									
									if (!connSQLDestiny.getAutoCommit()) {
									
										connSQLDestiny.commit();
										
									}
									
									pstmtDestiny.clearBatch();
									
								} catch (SQLException ex) {
									
									logger.error("[JiangETLSQLLoader][" + this.strJobName + "][execute] Error - " + ex.toString());
									SQLException exTmp = ex;
									int countError = 0;
									
									while ((exTmp = exTmp.getNextException()) != null && countError <= 10) {
										
										logger.error("[JiangETLSQLLoader][" + this.strJobName + "][execute] Error - " + exTmp.toString());
										
										countError++;
										
									}
							
									throw ex;
									
								}
								
							} else {
								
								// The BigQuery remainder is sent and the buffer cleared for the
								// next entry.
								bigQueryUtilsTmp.insertAllRows(this.strDestinyTable, JiangETLMultiServer.strHomeDir, lstRows);
								
								lstRows.clear();
								
							}
							
						}
						
					    pstmtDestiny.close();
						pstmtDestiny = null;
											
					}
					
					// Closed for every entry, so the next entry opens a new connection.
					connSQLDestiny.close();
					connSQLDestiny = null;
					
					logger.info("Connection closed...");
						
					intDestinyCountTmp = totalRecords;
					intDestinyCount  += totalRecords;
					
					logger.info("[JiangETLSQLLoader][" + this.strLoaderName + "][execute] Flat File - Foram carregado " + totalRecords + " registros do arquivo " + strFilenameData + ".");
					
					// An entry extracted from an archive is deleted after loading; the archive
					// itself is handled by the move or purge below.
					if (strUncompressBeforeLoader.equals("ZIP")
							|| strUncompressBeforeLoader.equals("GZIP")
							|| strUncompressBeforeLoader.equals("RAR")
							|| strUncompressBeforeLoader.equals("7Z")) {
					
						File f2Tmp = new File(strFilenameData);
				    
						if(f2Tmp.delete()) { 
							
							logger.info("[JiangETLSQLLoader][" + this.strLoaderName + "][execute] Temporary filename data " + f2Tmp.getPath() + " was deleted successfully.");
							
						} else { 
							
							logger.info("[JiangETLSQLLoader][" + this.strLoaderName + "][execute] Can't delete temporary filename data " + f2Tmp.getPath() + ".");
							
						}
					
					}

					logger.info("Writing log detail...");
					
					// Logs pSeq, the entry name, this entry's row count, a zero and the current
					// time in milliseconds.
					writeLogDetail(pSeq, fileArrItem.getName(), intDestinyCountTmp, 0, Calendar.getInstance().getTime().getTime());
							
					intTotalAmountFile++;
					
					logger.info("Log detai written...");
					
				}
					
				// Directory entries left by ZIP extraction are deleted after their files were
				// handled.
				if (strUncompressBeforeLoader.equals("ZIP")) {
					
					for (File fileArrItem : arrExtractedFiles.keySet()) {

						if (arrExtractedFiles.get(fileArrItem).equals("FOLDER")) {
							
							fileArrItem.delete();
							
						}
						
					}
					
				}
							
				// With a backup directory that exists, the original input, which is the archive
				// when decompression is used, is moved there. If it is configured but missing,
				// nothing is moved or purged.
				if (!this.strBackupDirectory.equals("")) {
					
					File dirBackup = new File(this.strBackupDirectory);
	
					if (dirBackup.exists()) {
						
						// Move file to new directory
						
						logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] Moving file " + f.toString() + " to " + this.strBackupDirectory);
						
						String strFilenameTmp;
						File filetmp;
						
						if (this.strCompressBeforeMove.equals("ZIP")) {
						
							JiangETLZipper zip = new JiangETLZipper();
							
							zip.criarZip(new File(f.toString() + ".zip"), f);
							
							strFilenameTmp = f.getName() + ".zip";
							filetmp = new File(f.toString() + ".zip");
							
							// The source is deleted after compressing, and only the compressed
							// copy is moved.
							f.delete();
							
						} else if (this.strCompressBeforeMove.equals("GZIP")) {
		
							JiangETLZipper zip = new JiangETLZipper();
							
							zip.criarGZIP(new File(f.toString() + ".gz"), f);
							
							strFilenameTmp = f.getName() + ".gz";
							filetmp = new File(f.toString() + ".gz");
							
							f.delete();
							
						} else if (this.strCompressBeforeMove.equals("7Z")) {
							
							JiangETLZipper zip = new JiangETLZipper();
							
							zip.criar7z(new File(f.toString() + ".7z"), f);
							
							strFilenameTmp = f.getName() + ".7z";
							filetmp = new File(f.toString() + ".7z");
							
							f.delete();
							
						} else {																			
														
							filetmp = new File(f.toString());
							strFilenameTmp = f.getName();
							
						}
						
						
						File dirBackupFile = new File(this.strBackupDirectory + "/" + strFilenameTmp);
					
						if (dirBackupFile.exists()) {
						
							dirBackupFile.delete();
						
						}
						
					    boolean sucessBackup = filetmp.renameTo(new File(this.strBackupDirectory + "/" + strFilenameTmp));
					
					    if (sucessBackup) {
					    	
						    logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] Movement successfully performed !!!");
					    	
					    } else {
					    	
						    logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] Movement not performed !!!");
					    	
					    }
					    
					}
									
				} else {
					
					if (this.strFgPurge.equals("S")) {
						
						logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] Deleting file " + f.getPath() + "...");

						if (f.delete()) {
							
							logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] The file " + f.getPath() + " was successfully deleted.");
						
						} else {
							
							logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] Can't delete file " + f.getPath() + ".");
							
						}
						
					}
					
				}
			
			}
				
		} else {
				
			// A null files array means no listing was available for dir, so the load stops with an
			// exception.
			logger.info("[JiangETLSQLLoader][" + this.strJobName + "][execute] The directory " + dir.getCanonicalPath()  + " is invalid !");
				
			Exception ex = new Exception("Diretorio Invalido !!!");
				
			throw ex;
				
		}

	}

}
