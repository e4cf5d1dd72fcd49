package com.alnora.etl.server.common;

import com.fasterxml.uuid.Generators;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.BigQueryUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import com.monitorjbl.xlsx.StreamingReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.OLE2NotOfficeXmlFileException;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class JiangETLSQLLoader {
	String strJobName;
	
	HashMap<String, String> mapConnection;	
	HashMap<String, String> mapDestinyConnection;
	
	Connection connSQLDestiny;
	PreparedStatement pstmtDestiny;

	String guidTmp = "";
	
	int intDestinyCount = 0;
	int intDestinyCountTmp = 0;
	
	int intTotalAmountFile = 0;
	
	int pSeq;
	
	Logger logger;

	String strLoaderName;
	String strFilenameConfig;
	int intCommitSize;
	int intConnectionId;
	String strSkipRows;
	String strDestinyTable;
	String strBackupDirectory;
	String strFgPurge;
	String strUncompressBeforeLoader;
	String strCompressBeforeMove;
	String strSQL;
	String strSQLColumnsName;
	Workbook workbookSR;
	
	SimpleDateFormat sdfCurrentDate;
	SimpleDateFormat sdfCurrentDateTime;
	JiangUtils jUtils;

	LinkedList<Integer> arrCreatedTableColumnSize = new LinkedList<Integer>();
	boolean blnCreatedTable = false;
	
	BigQueryUtils bigQueryUtilsTmp = null;
	
	String[] arrDestinyColumns = null;
	ArrayList<Map<String, Object>> lstRows = new ArrayList<Map<String, Object>>();
	HashMap<String, Object> rowContent = new HashMap<String, Object>();	
	
	LinkedList<String> lstFileLineColumnsOld;
	
	boolean blnNeedEnableIdentityInsert = false;
	String[] arrIndexOrder;
	long longCurrentTime;
	
	String strDestinyTableIdentityColumn;
	int startColumn;
	String strIndexOrderTmp;
	int totalColumns;

	public void excelLoader(File[] files,File dir) throws Exception{		
		String strTrimField = "N";
		
	    if (strFilenameConfig.indexOf("TRIM_COLUMNS=")>=0){
	    	String[] arrFlatFileParameters = strFilenameConfig.split("<<JETL:SEP>>");
	    	for (String strItemParameter : arrFlatFileParameters) {
	    		if (strItemParameter.startsWith("TRIM_COLUMNS=")){
	    			String[] tmpTrimField = strItemParameter.split("=");	    			
	    			strTrimField = tmpTrimField[1];
	    		}			
	    	}		    	
	    }	    
	    
	    LinkedHashMap<String, String> mapReplaceText = new LinkedHashMap<String, String>();
	    if (strFilenameConfig.indexOf("REPLACE_TEXT=")>=0){
	    	String[] arrFlatFileParameters = strFilenameConfig.split("<<JETL:SEP>>");
	    	for (String strItemParameter : arrFlatFileParameters) {
	    		if (strItemParameter.startsWith("REPLACE_TEXT=")){
	    			String[] tmpReplaceText = strItemParameter.split("=")[1].split("\\|JETL:SEP\\|<->\\|JETL:SEP\\|");
	    			if (tmpReplaceText.length==1){
	    				mapReplaceText.put(tmpReplaceText[0], "");
	    			}else if (tmpReplaceText.length==2){
	    				mapReplaceText.put(tmpReplaceText[0], tmpReplaceText[1]);	    				
	    			}
	    		}			
	    	}		    	
	    }
	    
		String strReplaceNullField = "N";
		
	    if (strFilenameConfig.indexOf("REPLACE_NULL_VALUE=")>=0){
	    	String[] arrFlatFileParameters = strFilenameConfig.split("<<JETL:SEP>>");
	    	for (String strItemParameter : arrFlatFileParameters) {
	    		if (strItemParameter.startsWith("REPLACE_NULL_VALUE=")){
	    			String[] tmpTrimField = strItemParameter.split("=");	    			
	    			strReplaceNullField = tmpTrimField[1];
	    		}			
	    	}		    	
	    }	    

	    String strSkipAdditionalRows = "0";
	    if (strFilenameConfig.indexOf("SKIP_ROWS=")>=0){
	    	String[] arrFlatFileParameters = strFilenameConfig.split("<<JETL:SEP>>");
	    	for (String strItemParameter : arrFlatFileParameters) {
	    		if (strItemParameter.startsWith("SKIP_ROWS=")){
	    			String[] tmpTrimField = strItemParameter.split("=");	    			
	    			strSkipAdditionalRows = tmpTrimField[1];
	    		}			
	    	}		    	
	    }
	    
	    String strIndexOrder = "";
	    if (strFilenameConfig.indexOf("<<JETL:SEP>>INDEX_ORDER=")>=0){
	    	String[] arrFlatFileParameters = strFilenameConfig.split("<<JETL:SEP>>");
			strFilenameConfig = "";	    	
	    	for (String strItemParameter : arrFlatFileParameters) {
	    		if (strItemParameter.startsWith("INDEX_ORDER=")){
	    			String[] tmpTrimField = strItemParameter.split("=");	    			
	    			strIndexOrder = tmpTrimField[1];
	    		}else{
					strFilenameConfig += strFilenameConfig.equals("")?strItemParameter:"<<JETL:SEP>>"+strItemParameter;	    			
	    		}			
	    	}		    	
	    }
	    
		ArrayList<Integer> arrLstFormatted = new ArrayList<Integer>();
	    arrIndexOrder = strIndexOrder.split(",", -1);
	    for (int i=0;i<arrIndexOrder.length;i++){
	    	if (arrIndexOrder[i].indexOf("#")>-1){
	    		arrLstFormatted.add(i);
	    		arrIndexOrder[i] = arrIndexOrder[i].split("#")[0];
	    	}	    	
	    }
	    
	    String strSkipRowsOrig = strSkipRows;
	    if (StringUtils.isNumeric(strSkipAdditionalRows)){
	    	strSkipRows = String.valueOf((Integer.valueOf(strSkipRows)+Integer.valueOf(strSkipAdditionalRows)));
	    }
		
		lstFileLineColumnsOld = new LinkedList<String>();
		
		if (files!=null){
			for(File f:files){
				LinkedHashMap<File,String> arrExtractedFiles = new LinkedHashMap<File,String>(); 
				if (strUncompressBeforeLoader.equals("ZIP")){
					if (f.toString().toLowerCase().endsWith(".zip")){
						JiangETLZipper zip = new JiangETLZipper();
						arrExtractedFiles = zip.extrairZip(f, dir);						
					}else{
						continue;
					}					
				}else if (strUncompressBeforeLoader.equals("GZIP")){
					if (f.toString().toLowerCase().endsWith(".gz")){
						JiangETLZipper zip = new JiangETLZipper();
						arrExtractedFiles = zip.extrairGZIP(f, dir);						
					}else{
						continue;
					}
				}else if (strUncompressBeforeLoader.equals("RAR")){
					if (f.toString().toLowerCase().endsWith(".rar")){
						JiangETLZipper zip = new JiangETLZipper();
						arrExtractedFiles = zip.extrairRAR(f, dir);						
					}else{
						continue;
					}					
				}else if (strUncompressBeforeLoader.equals("7Z")){
					if (f.toString().toLowerCase().endsWith(".7z")){
						JiangETLZipper zip = new JiangETLZipper();
						arrExtractedFiles = zip.extrair7z(f, dir);						
					}else{
						continue;
					}					
				}else{
					arrExtractedFiles.put(f, "FILE");
				}

				strIndexOrderTmp = "";				

				for (File fileArrItem : arrExtractedFiles.keySet()){
					if (arrExtractedFiles.get(fileArrItem).equals("FOLDER")){
						continue;
					}
					
					String strFilenameData = fileArrItem.toString();

					strIndexOrderTmp = strIndexOrder;
					
					logger.info("[JiangETLSQLLoader]["+strLoaderName+"][execute] Excel - Loading file "+strFilenameData+" into the table "+ strDestinyTable +".");
					
					FileInputStream file = new FileInputStream(new File(strFilenameData));

					int totalRecords = 0;					
					
					connSQLDestiny = jUtils.getConnection(intConnectionId,mapConnection,JiangETLMultiServer.strHomeDir,intCommitSize);

			  		blnNeedEnableIdentityInsert = false;
					
			  		strSQLColumnsName = "";			  			
					strDestinyTableIdentityColumn = "";			  			
				  			
					pstmtDestiny = null;
					
					//Get the workbook instance for the Excel file 
					ArrayList<String> lstSheet = new ArrayList<String>();
					
					String strFullFileNameTmp = "";
					
					if (strFilenameData.endsWith(".xlsb") || strFilenameData.endsWith(".XLSB")){
						com.aspose.cells.Workbook wb = new com.aspose.cells.Workbook(strFilenameData);
						File fileTmp = new File(strFilenameData);
						String fileNameTmp = fileTmp.getName().substring(0, fileTmp.getName().length()-4)+".xlsx";
						strFullFileNameTmp = launcherJETL.getHomeDir()+"/tmp/"+fileNameTmp;
						FileUtils.deleteQuietly(new File(strFullFileNameTmp));
						// save as XLSX
						wb.save(strFullFileNameTmp, 6);
						wb.dispose();
						
						try{
							InputStream is = new FileInputStream(new File(strFullFileNameTmp));
							workbookSR = StreamingReader.builder().rowCacheSize(100).bufferSize(4096).open(is);
				        } catch (Exception ex) {
				        	try{
								workbookSR = new XSSFWorkbook(new FileInputStream(strFullFileNameTmp));
				        	} catch (OfficeXmlFileException | OLE2NotOfficeXmlFileException ex2) {
								workbookSR = new HSSFWorkbook(new FileInputStream(strFullFileNameTmp));
							}							
				        }
						
					}else if (strFilenameData.endsWith(".xlsx") || strFilenameData.endsWith(".XLSX")){
				        try {
				            //Creating Input Stream
				            InputStream is = new FileInputStream(new File(strFilenameData));
				            
				            workbookSR = StreamingReader.builder().rowCacheSize(100).bufferSize(4096).open(is);
				        } catch (Exception ex) {
				        	try{
								workbookSR = new XSSFWorkbook(new FileInputStream(strFilenameData));
				        	} catch (OfficeXmlFileException | OLE2NotOfficeXmlFileException ex2) {
								workbookSR = new HSSFWorkbook(new FileInputStream(strFilenameData));
							}							
				        }					
				        
					}else{					
						try{
							workbookSR = new XSSFWorkbook(new FileInputStream(strFilenameData));
			        	} catch (OfficeXmlFileException | OLE2NotOfficeXmlFileException ex2) {
							workbookSR = new HSSFWorkbook(new FileInputStream(strFilenameData));
						}						
					}
				    
				    
					if (strFilenameConfig.indexOf("SHEETNAME=")>=0){
				    	String[] arrExcelParameters = strFilenameConfig.split("<<JETL:SEP>>");
				    	for (String excelSheetName : arrExcelParameters) {
				    		if (excelSheetName.startsWith("SHEETNAME=")){
				    			String[] tmpExcelSheetName = excelSheetName.split("=");
				    			lstSheet.add(tmpExcelSheetName[1]);	    			
				    		}			
				    	}					
					}else{
						for (Sheet sheet : workbookSR) {
							if (!sheet.getSheetName().equals("Evaluation Warning")){
								lstSheet.add(sheet.getSheetName());
							}
				        }					
					}
					
				    Sheet sheet = null;
				    totalRecords = 0;
					totalColumns = 0;
					int tmpColumnNum = 0;
					int rowNumber = 0;
			    	startColumn = -1;
			    	String strCellValue = "";
			    	strSQL = "";
			    	boolean blnEmptyRow = false;				    
				    for (String strSheetName:lstSheet){
					 	
					 	try{
							sheet = workbookSR.getSheet(strSheetName);
					 	}catch(Exception ex){
					 		try {
								file.close();
							} catch (Exception e) {
								//Do Nothing
							}
				    		throw new Exception("Sheet cannot be found. Please check the Sheet Name in Loader Config.");
					 	}				    
					    
					    rowNumber = 0;
					    //For each row, iterate through all the columns
						for (Row r : sheet) {
							if (rowNumber == Integer.valueOf(strSkipAdditionalRows)){
								if (!strIndexOrderTmp.equals("")){
									if (strIndexOrder.indexOf("*")>-1){
										String strIndexOrderTmp2 = "";
										int headerColumnCount=0;
										for (Cell c : r){
											if (c!=null){
												strIndexOrderTmp2 += (headerColumnCount==0?"":",")+String.valueOf(headerColumnCount+1);
												headerColumnCount++;
											}
										}	
										strIndexOrder = strIndexOrder.replace("*", strIndexOrderTmp2);
									    arrLstFormatted = new ArrayList<Integer>();
									    arrIndexOrder = strIndexOrder.split(",", -1);
									    for (int i=0;i<arrIndexOrder.length;i++){
									    	if (arrIndexOrder[i].indexOf("#")>-1){
									    		arrLstFormatted.add(i);
									    		arrIndexOrder[i] = arrIndexOrder[i].split("#")[0];
									    	}	    	
									    }
										strIndexOrderTmp = strIndexOrder;										
									}
									
									for (int intColumns = 0; intColumns < arrIndexOrder.length; intColumns++) {
										if (arrIndexOrder[intColumns].equals("<<FILENAME>>")){
											lstFileLineColumnsOld.add("JETL_FILENAME");
										}else if (arrIndexOrder[intColumns].equals("[NULL]")){
											lstFileLineColumnsOld.add("JETL_NULL_COLUMN");
										}else if (arrIndexOrder[intColumns].equals("<<CURRENT_DATE>>")){
											lstFileLineColumnsOld.add("JETL_CURRENT_DATE");														
										}else if (arrIndexOrder[intColumns].equals("<<CURRENT_DATETIME>>")){
											lstFileLineColumnsOld.add("JETL_CURRENT_DATETIME");														
										}else if (arrIndexOrder[intColumns].equals("<<ROW_NUMBER>>")){
											lstFileLineColumnsOld.add("JETL_ROW_NUMBER");																										
										}else if (arrIndexOrder[intColumns].equals("<<GUID>>")){
											lstFileLineColumnsOld.add("JETL_GUID");
										}else if (arrIndexOrder[intColumns].equals("<<FILE_MODIFIED_DATE>>")){
											lstFileLineColumnsOld.add("JETL_FILE_MODIFIED_DATE");											
										}else{
											
											if (!NumberUtils.isNumber(arrIndexOrder[intColumns])){
												
												lstFileLineColumnsOld.add(JiangUtils.getColumnNameFormatted(arrIndexOrder[intColumns],lstFileLineColumnsOld));
												
											}else{
												
												if (r.getCell((Integer.parseInt(arrIndexOrder[intColumns]))-1)!=null){
													
													Cell cellValue = (Cell) r.getCell((Integer.parseInt(arrIndexOrder[intColumns]))-1);													
													
													strCellValue = cellValue.getStringCellValue();
													
													if (strTrimField.equals("S")){
														strCellValue = strCellValue.trim();									
													}
													
													if (strReplaceNullField.equals("S")){
														strCellValue = strCellValue.replaceAll("\u0000", "");								
													}
													
													for (String strKey : mapReplaceText.keySet()) {
													    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
													}													
													
													lstFileLineColumnsOld.add(strCellValue);
												}															
											}	
										}
									}
									
								}else{
									for (Cell c : r) {
										if (c!=null){
											strCellValue = c.getStringCellValue();
											
											if (strTrimField.equals("S")){
												strCellValue = strCellValue.trim();									
											}
											
											if (strReplaceNullField.equals("S")){
												strCellValue = strCellValue.replaceAll("\u0000", "");								
											}											
											
											for (String strKey : mapReplaceText.keySet()) {
											    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
											}													
											
											lstFileLineColumnsOld.add(strCellValue);														
										}
									} 						
								}							
								
								if (strSQL.equals("")){
									generateExcelInsert(fileArrItem,r);
								}
							}
							
							if (rowNumber > Integer.valueOf(strSkipAdditionalRows) || Integer.valueOf(strSkipRowsOrig)==0){
								
								tmpColumnNum = 1;
								blnEmptyRow = true;
								if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
									rowContent = new HashMap<String,Object>();
								}								
								if (!strIndexOrderTmp.equals("")){
									for (int intColumns = 0; intColumns < arrIndexOrder.length; intColumns++) {														
											// These columns bind no statement parameter, so tmpColumnNum is not advanced
											if (arrIndexOrder[intColumns].equals("<<FILENAME>>")){
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<fileArrItem.getName().length())){
													increaseSizeColumn(intColumns,fileArrItem.getName().length());
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],fileArrItem.getName());
												}
												continue;
												
											}else if (arrIndexOrder[intColumns].equals("<<CURRENT_DATE>>")){
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<10)){
													increaseSizeColumn(intColumns,10);
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],sdfCurrentDate.format(longCurrentTime));
												}
												continue;
												
											}else if (arrIndexOrder[intColumns].equals("<<CURRENT_DATETIME>>")){
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<20)){
													increaseSizeColumn(intColumns,20);
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],sdfCurrentDateTime.format(longCurrentTime));
												}
												continue;
												
											}else if (arrIndexOrder[intColumns].equals("<<ROW_NUMBER>>")){
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<String.valueOf(totalRecords+1).length())){
													increaseSizeColumn(intColumns,String.valueOf(totalRecords+1).length());
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],String.valueOf(totalRecords+1));	
												}else{
													pstmtDestiny.setString(tmpColumnNum, String.valueOf(totalRecords+1));
												}
												
											}else if (arrIndexOrder[intColumns].equals("<<GUID>>")){
												guidTmp = String.valueOf(Generators.timeBasedGenerator().generate());
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<guidTmp.length())){
													increaseSizeColumn(intColumns,guidTmp.length());
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],guidTmp);
												}else{
													pstmtDestiny.setString(tmpColumnNum, guidTmp);
												}												
												
											}else if (arrIndexOrder[intColumns].equals("<<FILE_MODIFIED_DATE>>")){
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<20)){
													increaseSizeColumn(intColumns,20);
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],sdfCurrentDateTime.format(fileArrItem.lastModified()));	
												}
												continue;
												
											}else if (arrIndexOrder[intColumns].equals("[NULL]")){
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],null);
												}else{													
													pstmtDestiny.setNull(tmpColumnNum, java.sql.Types.VARCHAR);
												}												
												
											}else if (!NumberUtils.isNumber(arrIndexOrder[intColumns])){
												
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<arrIndexOrder[intColumns].length())){
													increaseSizeColumn(intColumns,arrIndexOrder[intColumns].length());
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],arrIndexOrder[intColumns]);
												}else{													
													pstmtDestiny.setString(tmpColumnNum, arrIndexOrder[intColumns]);
												}												
												
											}else if ((arrLstFormatted.contains(new Integer(intColumns)) && (r.getCell((Integer.parseInt(arrIndexOrder[intColumns]))-1)!=null))){
												
												blnEmptyRow = false;
												Cell cellValue = (Cell) r.getCell((Integer.parseInt(arrIndexOrder[intColumns]))-1);
												
												if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<cellValue.getStringCellValue().length())){
													increaseSizeColumn(intColumns,cellValue.getStringCellValue().length());
												}												
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getStringCellValue());
												}else{													
													pstmtDestiny.setString(tmpColumnNum, cellValue.getStringCellValue());
												}

											}else if (r.getCell((Integer.parseInt(arrIndexOrder[intColumns]))-1)!=null){
												
												Cell cellValue = (Cell) r.getCell((Integer.parseInt(arrIndexOrder[intColumns]))-1);
												
												switch (cellValue.getCellType()) {
													case Cell.CELL_TYPE_NUMERIC: {
														blnEmptyRow = false;
														if (DateUtil.isCellDateFormatted(cellValue)) {
															if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length())){
																increaseSizeColumn(intColumns,(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length());
															}													
															
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																rowContent.put(arrDestinyColumns[tmpColumnNum - 1],new Timestamp(cellValue.getDateCellValue().getTime()));
															}else if (mapDestinyConnection.get("tipo-conexao").equals("TERADATA") && strTrimField.equals("S") || blnCreatedTable){
																pstmtDestiny.setString(tmpColumnNum, sdfCurrentDateTime.format(new Timestamp(cellValue.getDateCellValue().getTime())));																	
															}else{
																if ((cellValue.getDateCellValue().getYear()<=10000) && (cellValue.getDateCellValue().getYear()>=-10000)){
																	pstmtDestiny.setTimestamp(tmpColumnNum, new Timestamp(cellValue.getDateCellValue().getTime()));
																}else{
					                                                pstmtDestiny.setNull(tmpColumnNum, java.sql.Types.TIMESTAMP);
																}
															}													
														} else { 															
															if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new BigDecimal(cellValue.getNumericCellValue())).toString().length())){
																increaseSizeColumn(intColumns,(new BigDecimal(cellValue.getNumericCellValue())).toString().length());
															}
															
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																rowContent.put(arrDestinyColumns[tmpColumnNum - 1],new BigDecimal(cellValue.getNumericCellValue()));
															}else{
																pstmtDestiny.setBigDecimal(tmpColumnNum, new BigDecimal(cellValue.getNumericCellValue()));
															}
														}
														break; 
													}
													case Cell.CELL_TYPE_STRING: {
														blnEmptyRow = false;
														strCellValue = cellValue.getStringCellValue();
														
														if (strTrimField.equals("S")){
															strCellValue = strCellValue.trim();									
														}
														
														if (strReplaceNullField.equals("S")){
															strCellValue = strCellValue.replaceAll("\u0000", "");								
														}
														
														for (String strKey : mapReplaceText.keySet()) {
														    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
														}
														
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
															increaseSizeColumn(intColumns,strCellValue.length());
														}														
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);
														}else{															
															pstmtDestiny.setString(tmpColumnNum, strCellValue);	
														}
														break; }
													case Cell.CELL_TYPE_BLANK:
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],"");
														}else{
															pstmtDestiny.setString(tmpColumnNum, "");
														}
														break;
													case Cell.CELL_TYPE_FORMULA: {
														blnEmptyRow = false;
														try {
															strCellValue = cellValue.getStringCellValue();
															if (strCellValue.startsWith("\"")){
																strCellValue = strCellValue.substring(1); 
															}														
															if (strCellValue.endsWith("\"")){														
																strCellValue = strCellValue.substring(0, strCellValue.length()-1); 
															}
															
															if (strTrimField.equals("S")){
																strCellValue = strCellValue.trim();									
															}
															
															if (strReplaceNullField.equals("S")){
																strCellValue = strCellValue.replaceAll("\u0000", "");								
															}
															
															for (String strKey : mapReplaceText.keySet()) {
															    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
															}															
															
															if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
																increaseSizeColumn(intColumns,strCellValue.length());
															}															
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);	
															}else{																
																pstmtDestiny.setString(tmpColumnNum, strCellValue);																
															}
															break; 
														} catch(Exception ex) {
															try {
																if (DateUtil.isCellDateFormatted(cellValue)) {																	
																	if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length())){
																		increaseSizeColumn(intColumns,(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length());
																	}																	
																	pstmtDestiny.setTimestamp(tmpColumnNum, new Timestamp(cellValue.getDateCellValue().getTime()));
																} else { 
																	if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new Double(cellValue.getNumericCellValue()).toString().length()))){
																		increaseSizeColumn(intColumns,(new Double(cellValue.getNumericCellValue()).toString().length()));
																	}
																	if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																		rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getNumericCellValue());
																	}else{																		
																		pstmtDestiny.setDouble(tmpColumnNum, cellValue.getNumericCellValue());
																	}																	
																}
																break; }
															catch(Exception ex1) {
																try {
																	if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																		rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getBooleanCellValue());
																	}else{																		
																		pstmtDestiny.setBoolean(tmpColumnNum, cellValue.getBooleanCellValue());
																	}																	
																	break; 
																}																	
																catch(Exception ex2) {															    
																	pstmtDestiny.setString(tmpColumnNum, "");
																	break; 
																}
															}								    
														}
													}
													case Cell.CELL_TYPE_BOOLEAN: {
														blnEmptyRow = false;
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new Boolean(cellValue.getBooleanCellValue()).toString().length()))){
															increaseSizeColumn(intColumns,(new Boolean(cellValue.getBooleanCellValue()).toString().length()));
														}														
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getBooleanCellValue());
														}else{															
															pstmtDestiny.setBoolean(tmpColumnNum, cellValue.getBooleanCellValue());
														}														
														break; }
													case Cell.CELL_TYPE_ERROR:
														blnEmptyRow = false;
														try {
															strCellValue = cellValue.getStringCellValue().replace("ERROR:  ", "");
															if (strCellValue.startsWith("\"")){
																strCellValue = strCellValue.substring(1); 
															}														
															if (strCellValue.endsWith("\"")){														
																strCellValue = strCellValue.substring(0, strCellValue.length()-1); 
															}
															
															if (strTrimField.equals("S")){
																strCellValue = strCellValue.trim();									
															}
															
															if (strReplaceNullField.equals("S")){
																strCellValue = strCellValue.replaceAll("\u0000", "");								
															}
															
															for (String strKey : mapReplaceText.keySet()) {
															    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
															}															
															
															if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
																increaseSizeColumn(intColumns,strCellValue.length());
															}															
															if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<cellValue.getStringCellValue().length())){
																increaseSizeColumn(intColumns,cellValue.getStringCellValue().length());
															}
															
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);	
															}else{
																pstmtDestiny.setString(tmpColumnNum, strCellValue);
															}															
															break; } 
														catch(Exception ex) {
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getStringCellValue().replace("ERROR:  ", ""));
															}else{																
																pstmtDestiny.setString(tmpColumnNum, cellValue.getStringCellValue().replace("ERROR:  ", ""));
															}															
															break; 
														}														
													default:
														blnEmptyRow = false;
														try {
															strCellValue = cellValue.getStringCellValue().replace("ERROR:  ", "");
															if (strCellValue.startsWith("\"")){
																strCellValue = strCellValue.substring(1); 
															}														
															if (strCellValue.endsWith("\"")){														
																strCellValue = strCellValue.substring(0, strCellValue.length()-1); 
															}
															
															if (strTrimField.equals("S")){
																strCellValue = strCellValue.trim();									
															}
															
															if (strReplaceNullField.equals("S")){
																strCellValue = strCellValue.replaceAll("\u0000", "");								
															}
															
															for (String strKey : mapReplaceText.keySet()) {
															    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
															}															
															
															if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
																increaseSizeColumn(intColumns,strCellValue.length());
															}															
															if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<cellValue.getStringCellValue().length())){
																increaseSizeColumn(intColumns,cellValue.getStringCellValue().length());
															}
															if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);
															}else{																
																pstmtDestiny.setString(tmpColumnNum, strCellValue);
															}															
															break; } 
														catch(Exception ex) {
															pstmtDestiny.setString(tmpColumnNum, cellValue.getStringCellValue());
															break; }
												}												
												
											}else{
												if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
													rowContent.put(arrDestinyColumns[tmpColumnNum - 1],null);
												}else{													
													pstmtDestiny.setNull(tmpColumnNum, java.sql.Types.VARCHAR);
												}												
											}
										tmpColumnNum++;
									}
									
								}else{								
									for (int intColumns = startColumn; intColumns < totalColumns; intColumns++) {
										if (r.getCell(intColumns)!=null){
											
											Cell cellValue = (Cell) r.getCell(intColumns);
											
											switch (cellValue.getCellType()) {
												case Cell.CELL_TYPE_NUMERIC: {
													blnEmptyRow = false;
													if (DateUtil.isCellDateFormatted(cellValue)) {
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(sdfCurrentDateTime.format(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length()))){
															increaseSizeColumn(intColumns,(sdfCurrentDateTime.format(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length()));
														}														
														
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],new Timestamp(cellValue.getDateCellValue().getTime()));
														}else if (mapDestinyConnection.get("tipo-conexao").equals("TERADATA") && strTrimField.equals("S") || blnCreatedTable){
															pstmtDestiny.setString(tmpColumnNum, sdfCurrentDateTime.format(new Timestamp(cellValue.getDateCellValue().getTime())));
														}else{
															if ((cellValue.getDateCellValue().getYear()<=10000) && (cellValue.getDateCellValue().getYear()>=-10000)){
																pstmtDestiny.setTimestamp(tmpColumnNum, new Timestamp(cellValue.getDateCellValue().getTime()));
															}else{
                                                                pstmtDestiny.setNull(tmpColumnNum, java.sql.Types.TIMESTAMP);
															}
														}														
													} else { 														
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<String.valueOf(new BigDecimal(cellValue.getNumericCellValue())).length())){
															if (mapDestinyConnection.get("tipo-conexao").equals("TERADATA")){
																increaseSizeColumn(intColumns,(new BigDecimal(cellValue.getNumericCellValue())).toPlainString().trim().length());
															}else{
																increaseSizeColumn(intColumns,String.valueOf(new BigDecimal(cellValue.getNumericCellValue())).length());
															}
														}
														
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],(blnCreatedTable?String.valueOf(new BigDecimal(cellValue.getNumericCellValue())):new BigDecimal(cellValue.getNumericCellValue())));
														}else{
															if (blnCreatedTable){
																pstmtDestiny.setString(tmpColumnNum, String.valueOf(new BigDecimal(cellValue.getNumericCellValue())));	
															}else{																																								
																if (mapDestinyConnection.get("tipo-conexao").equals("TERADATA") && strTrimField.equals("S")){
																	pstmtDestiny.setString(tmpColumnNum,(new BigDecimal(cellValue.getNumericCellValue())).toPlainString().trim());
																}else{
																	pstmtDestiny.setBigDecimal(tmpColumnNum, new BigDecimal(cellValue.getNumericCellValue()));
																}
															}															
														}														
													}
													break; 
												}
												case Cell.CELL_TYPE_STRING: {
													blnEmptyRow = false;
													strCellValue = cellValue.getStringCellValue();
													
													if (strTrimField.equals("S")){
														strCellValue = strCellValue.trim();									
													}
													
													if (strReplaceNullField.equals("S")){
														strCellValue = strCellValue.replaceAll("\u0000", "");								
													}
													
													for (String strKey : mapReplaceText.keySet()) {
													    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
													}															
													
													if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
														increaseSizeColumn(intColumns,strCellValue.length());
													}
													if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
														rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);
													}else{
														pstmtDestiny.setString(tmpColumnNum, strCellValue);
													}														
													break; }
												case Cell.CELL_TYPE_BLANK:
													if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
														rowContent.put(arrDestinyColumns[tmpColumnNum - 1],"");
													}else{
														pstmtDestiny.setString(tmpColumnNum, "");
													}													
													break;
												case Cell.CELL_TYPE_FORMULA: {
													blnEmptyRow = false;
													try {
														strCellValue = cellValue.getStringCellValue();
														if (strCellValue.startsWith("\"")){
															strCellValue = strCellValue.substring(1); 
														}														
														if (strCellValue.endsWith("\"")){														
															strCellValue = strCellValue.substring(0, strCellValue.length()-1); 
														}
														
														if (strTrimField.equals("S")){
															strCellValue = strCellValue.trim();									
														}
														
														if (strReplaceNullField.equals("S")){
															strCellValue = strCellValue.replaceAll("\u0000", "");								
														}
														
														for (String strKey : mapReplaceText.keySet()) {
														    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
														}															
														
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
															increaseSizeColumn(intColumns,strCellValue.length());
														}														
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);
														}else{
															pstmtDestiny.setString(tmpColumnNum, strCellValue);
														}															
														break; } 
													catch(Exception ex) {
														try {
															if (DateUtil.isCellDateFormatted(cellValue)) {																
																if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length())){
																	increaseSizeColumn(intColumns,(new Timestamp(cellValue.getDateCellValue().getTime())).toString().length());
																}																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																	rowContent.put(arrDestinyColumns[tmpColumnNum - 1],new Timestamp(cellValue.getDateCellValue().getTime()));
																}else{
																	pstmtDestiny.setTimestamp(tmpColumnNum, new Timestamp(cellValue.getDateCellValue().getTime()));
																}															
															} else { 
																if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new Double(cellValue.getNumericCellValue()).toString().length()))){
																	increaseSizeColumn(intColumns,(new Double(cellValue.getNumericCellValue()).toString().length()));
																}																
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																	rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getNumericCellValue());
																}else{
																	pstmtDestiny.setDouble(tmpColumnNum, cellValue.getNumericCellValue());
																}															
															}
															break; }
														catch(Exception ex1) {
															try {
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																	rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getBooleanCellValue());
																}else{
																	pstmtDestiny.setBoolean(tmpColumnNum, cellValue.getBooleanCellValue());
																}															
																break; 
															}																
															catch(Exception ex2) {
																if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
																	rowContent.put(arrDestinyColumns[tmpColumnNum - 1],"");
																}else{																
																	pstmtDestiny.setString(tmpColumnNum, "");
																}															
																break; 
															}
														}								    
													}
												}
												case Cell.CELL_TYPE_BOOLEAN: {
													blnEmptyRow = false;
													if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<(new Boolean(cellValue.getBooleanCellValue()).toString().length()))){
														increaseSizeColumn(intColumns,(new Boolean(cellValue.getBooleanCellValue()).toString().length()));
													}													
													if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
														rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getBooleanCellValue());
													}else{
														pstmtDestiny.setBoolean(tmpColumnNum, cellValue.getBooleanCellValue());
													}													
													break; }
												case Cell.CELL_TYPE_ERROR:
													blnEmptyRow = false;
													try {
														strCellValue = cellValue.getStringCellValue().replace("ERROR:  ", "");
														if (strCellValue.startsWith("\"")){
															strCellValue = strCellValue.substring(1); 
														}														
														if (strCellValue.endsWith("\"")){														
															strCellValue = strCellValue.substring(0, strCellValue.length()-1); 
														}
														
														if (strTrimField.equals("S")){
															strCellValue = strCellValue.trim();									
														}
														
														if (strReplaceNullField.equals("S")){
															strCellValue = strCellValue.replaceAll("\u0000", "");								
														}
														
														for (String strKey : mapReplaceText.keySet()) {
														    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
														}															
														
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
															increaseSizeColumn(intColumns,strCellValue.length());
														}														
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);
														}else{															
															pstmtDestiny.setString(tmpColumnNum, strCellValue);
														}															
														break; } 
													catch(Exception ex) {
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getStringCellValue().replace("ERROR:  ", ""));
														}else{															
															pstmtDestiny.setString(tmpColumnNum, cellValue.getStringCellValue().replace("ERROR:  ", ""));
														}														
														break; }													
												default:
													blnEmptyRow = false;
													try {
														strCellValue = cellValue.getStringCellValue().replace("ERROR:  ", "");
														if (strCellValue.startsWith("\"")){
															strCellValue = strCellValue.substring(1); 
														}														
														if (strCellValue.endsWith("\"")){														
															strCellValue = strCellValue.substring(0, strCellValue.length()-1); 
														}
														
														if (strTrimField.equals("S")){
															strCellValue = strCellValue.trim();									
														}
														
														if (strReplaceNullField.equals("S")){
															strCellValue = strCellValue.replaceAll("\u0000", "");								
														}
														
														for (String strKey : mapReplaceText.keySet()) {
														    strCellValue = strCellValue.replace(strKey, mapReplaceText.get(strKey));
														}															
														
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<strCellValue.length())){
															increaseSizeColumn(intColumns,strCellValue.length());
														}														
														if (blnCreatedTable && (arrCreatedTableColumnSize.get(intColumns).intValue()<cellValue.getStringCellValue().length())){
															increaseSizeColumn(intColumns,cellValue.getStringCellValue().length());
														}
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],strCellValue);
														}else{															
															pstmtDestiny.setString(tmpColumnNum, strCellValue);
														}														
														break; } 
													catch(Exception ex) {
														if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
															rowContent.put(arrDestinyColumns[tmpColumnNum - 1],cellValue.getStringCellValue());
														}else{															
															pstmtDestiny.setString(tmpColumnNum, cellValue.getStringCellValue());
														}														
														break; }
											}											
										}else{
											if (mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
												rowContent.put(arrDestinyColumns[tmpColumnNum - 1],null);
											}else{												
												pstmtDestiny.setNull(tmpColumnNum, java.sql.Types.VARCHAR);
											}											
										}
										tmpColumnNum++;
									}							
								}
								
								if (!blnEmptyRow){
									if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
										pstmtDestiny.addBatch();
									}else{											
										lstRows.add((Map<String, Object>) SerializationUtils.clone(rowContent));	
									}
									totalRecords++;	
								}									
								
							}
							rowNumber++;
							
						    if (pstmtDestiny!=null){
							    if (totalRecords>0 && ((totalRecords) % intCommitSize == 0)){		
								    logger.info("Total Records: "+totalRecords);
								    if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){										    		
											try {
												pstmtDestiny.executeBatch();
											    pstmtDestiny.clearBatch();
												
											    if (!connSQLDestiny.getAutoCommit()){
											    	connSQLDestiny.commit();
											    }												
											} catch (SQLException ex) {
												logger.error("[JiangETLSQLLoader]["+strJobName+"][execute] Error - "+ex.toString());
												int countError = 0;
												SQLException exTmp = ex;
												while ((exTmp = exTmp.getNextException()) != null) {
													logger.error("[JiangETLSQLLoader]["+strJobName+"][execute] Error - "+exTmp.toString());
										        	countError++;
													if (countError>10){
														break;
													}
												}											
												try {
													connSQLDestiny.close();
												} catch (Exception e) {
													//Do Nothing
												}
												
												try {
													file.close();
												} catch (Exception e1) {
													//Do Nothing
												}	
												throw ex;
											}										    		

								    }else{										    			
										bigQueryUtilsTmp.insertAllRows(strDestinyTable,JiangETLMultiServer.strHomeDir,lstRows);
										lstRows.clear();
								    }
							    }
						    }										
					    }
				    }										
						    
					if (pstmtDestiny!=null){
						if ((totalRecords % intCommitSize != 0)){		
							logger.info("Total Records: "+totalRecords);
							if (totalRecords>0){
								if (!mapDestinyConnection.get("tipo-conexao").equals("BIG QUERY")){
							    	try {
										pstmtDestiny.executeBatch();
										pstmtDestiny.clearBatch();

										if (!connSQLDestiny.getAutoCommit()){
										  	connSQLDestiny.commit();
									    }
									} catch (SQLException ex) {
										logger.error("[JiangETLSQLLoader]["+strJobName+"][execute] Error - "+ex.toString());
										int countError = 0;
										SQLException exTmp = ex;
										while ((exTmp = exTmp.getNextException()) != null) {
											logger.error("[JiangETLSQLLoader]["+strJobName+"][execute] Error - "+exTmp.toString());
								        	countError++;
											if (countError>10){
												break;
											}
										}
										
										try {
											connSQLDestiny.close();
										} catch (Exception e) {
											//Do Nothing
										}
										try {
											file.close();
										} catch (Exception e) {
											//Do Nothing
										}												
										throw ex;
									}
								}else{								    	
									bigQueryUtilsTmp.insertAllRows(strDestinyTable,JiangETLMultiServer.strHomeDir,lstRows);
									lstRows.clear();									    	
								}								
							}
							pstmtDestiny.close();
							pstmtDestiny = null;
						}
					}

					try {
						sheet = null;
						workbookSR.close();
					} catch (final Throwable ex) {
						logger.info("[JiangETLSQLLoader]["+strJobName+"][excelFileReader][finalize] Error - "+ex.toString());
						file.close();									
						file = null;	
						throw new Exception(ex);
					}								
					
					workbookSR = null;
										
					if (strFilenameData.endsWith(".xlsb") || strFilenameData.endsWith(".XLSB")){
						FileUtils.deleteQuietly(new File(strFullFileNameTmp));
					}
										
					connSQLDestiny.close();
					connSQLDestiny = null;
					file.close();
					file = null;									
					
					intDestinyCountTmp = totalRecords;
					
					intDestinyCount+=intDestinyCountTmp;
					
					logger.info("[JiangETLSQLLoader]["+strLoaderName+"][execute] Excel - Foram carregado "+totalRecords+" registros do arquivo "+strFilenameData+".");		
					
					if (strUncompressBeforeLoader.equals("ZIP") || 
							strUncompressBeforeLoader.equals("GZIP") || 
							strUncompressBeforeLoader.equals("RAR") || 
							strUncompressBeforeLoader.equals("7Z")){
					    File f2Tmp = new File(strFilenameData); 
					    if(f2Tmp.delete())
					    {
							logger.info("[JiangETLSQLLoader]["+strLoaderName+"][execute] Temporary filename data "+f2Tmp.getPath()+" was deleted successfully.");
					    }
					    else
					    {
							logger.info("[JiangETLSQLLoader]["+strLoaderName+"][execute] Can't delete temporary filename data "+f2Tmp.getPath()+".");
					    } 
					}

					writeLogDetail(pSeq,fileArrItem.getName(),intDestinyCountTmp,0,Calendar.getInstance().getTime().getTime());
					intTotalAmountFile++;										
				}										
				
				if (strUncompressBeforeLoader.equals("ZIP")){
					for (File fileArrItem : arrExtractedFiles.keySet()){
						if (arrExtractedFiles.get(fileArrItem).equals("FOLDER")){
							fileArrItem.delete();
						}					
					}					
				}			
							
				if (!strBackupDirectory.equals("")){
					File dirBackup = new File(strBackupDirectory);
					if (dirBackup.exists()){
						logger.info("[JiangETLSQLLoader]["+strJobName+"][execute] Moving file "+f.toString()+" to "+strBackupDirectory);
						
						// File (or directory) to move
						File filetmp;
						String strFilenameTmp;
						if (strCompressBeforeMove.equals("ZIP")){
							JiangETLZipper zip = new JiangETLZipper();
							zip.criarZip(new File(f.toString()+".zip"), f);
							strFilenameTmp = f.getName()+".zip";
							filetmp = new File(f.toString()+".zip");
					        f.delete();
						}else if (strCompressBeforeMove.equals("GZIP")){
							JiangETLZipper zip = new JiangETLZipper();
							zip.criarGZIP(new File(f.toString()+".gz"), f);
							strFilenameTmp = f.getName()+".gz";
							filetmp = new File(f.toString()+".gz");
					        f.delete();
						}else if (strCompressBeforeMove.equals("7Z")){
							JiangETLZipper zip = new JiangETLZipper();
							zip.criar7z(new File(f.toString()+".7z"), f);
							strFilenameTmp = f.getName()+".7z";
							filetmp = new File(f.toString()+".7z");
					        f.delete();
						}else{
							filetmp = new File(f.toString());
							strFilenameTmp = f.getName();
						}						
						
						File dirBackupFile = new File(strBackupDirectory+"/"+strFilenameTmp);
						
						if (dirBackupFile.exists()){
							dirBackupFile.delete();
						}		
						
				        // Move into the backup directory
				        boolean sucessBackup = filetmp.renameTo(new File(strBackupDirectory+"/"+strFilenameTmp));
				        if (sucessBackup){
							logger.info("[JiangETLSQLLoader]["+strJobName+"][execute] Movement successfully performed !!!");	
				        }else{
							logger.info("[JiangETLSQLLoader]["+strJobName+"][execute] Movement not performed !!!");					        	
				        }						
					}
				}else if (strFgPurge.equals("S")){
					logger.info("[JiangETLSQLLoader]["+strJobName+"][execute] Deleting file "+f.getPath()+"...");
					if (f.delete())
					{
						logger.info("[JiangETLSQLLoader]["+strJobName+"][execute] The file "+f.getPath()+" was successfully deleted.");		
					}else{
						logger.info("[JiangETLSQLLoader]["+strJobName+"][execute] Can't delete file "+f.getPath()+".");
					}
				}			
			 
			}			
		}else{
			
			logger.info("[JiangETLSQLLoader]["+strJobName+"][execute] The directory "+dir.getCanonicalPath()+" is invalid !");
			throw new Exception("Diretorio Invalido !!!");
			
		}
	}
}
