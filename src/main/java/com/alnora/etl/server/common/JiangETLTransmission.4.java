package com.alnora.etl.server.common;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.DirFilter;
import com.alnora.etl.common.GPGUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Moves files over FTP for the different input and output modes, including
 * compression, encryption, backup and purge steps.
 */
public class JiangETLTransmission {
		String strJobName;
	
	String strTransmissionName;
	String strInputOutput; 
	String strParameter;
	
	String strTransmissionMethod;
	String strFgPurge;
	
	String strUncompressAfterTransmission = "";
	String strUncompressPasswordAfterTransmission = "";
	String strCompressBeforeTransmission = "";
	String strCompressPasswordBeforeTransmission = "";
	/**
	 * These default to empty strings, which means no compression and no decompression. An empty
	 * strFgUseTempFile selects the temp-name-then-rename path.
	 */
	String strFgUseTempFile = "";
	String strFgCreateFolder = "N";
	
	HashMap<String, String> mapConnection;
	FTPClient ftp; 
	FTPClient ftpDestiny;
	File[] files;
	  
	 // GPG encrypt / decrypt
	 String strEncryptType = "";
	 String strEncryptPrivateKeyFile = "";
	 String strEncryptPrivateKeyFilePassword = "";
	 String strEncryptPublicKeyFile = "";
	 
	 // Filter by modified date
	 Calendar calModifiedDateFilter = null;
	
	Logger logger;
	
	int pSeq;
	int sourceConnectionId, destinyConnectionId;
	
	JiangUtils jUtils;
	
	// Date format used to filter files by modification date
	SimpleDateFormat sdf = null;
	
	/**
	 * Accepts a name only if, once joined to the directory and normalized, it stays strictly below
	 * that directory. With directory "/data/in", "a.csv" passes, while "../etc/x" (becomes
	 * "/data/etc/x") and "." (becomes "/data/in" itself) fail. Path.startsWith compares whole name
	 * elements, so "/data/in2/x" does not count as inside "/data/in".
	 */
	private static boolean isInsideDirectory(String strDirectory, String strName) {
		Path base = Paths.get(strDirectory + "/").toAbsolutePath().normalize();
		Path target = Paths.get(strDirectory + "/" + strName).toAbsolutePath().normalize();
		return target.startsWith(base) && !target.equals(base);
	}
	
	/**
	 * Moves files matching strFilename. OUTPUT goes from a local folder to FTP, INPUT from FTP to
	 * a local folder, and INPUT-OUTPUT from one FTP server to another. It throws when a directory
	 * is missing, when fewer than intMinAmountFile files match, or when a write fails. Each
	 * transferred file is recorded through writeLogDetail under pSeq.
	 */
	public void executeFTPTransmission(String strFilename, String strSourceDirectory, String strDestinyDirectory, int intMinAmountFile, 
			String strBackupDirectory) throws Exception {
		
			ftp = (FTPClient) jUtils.getConnectionNotDB(sourceConnectionId, mapConnection, JiangETLMultiServer.strHomeDir); 
			logger.info("FTP connected");
			
			// Binary mode is set only for the exact value "BINARY". Otherwise the FTPClient
			// default, ASCII, stays in effect.
			if (strTransmissionMethod != null && strTransmissionMethod.equals("BINARY"))
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
			
			if (strInputOutput.equals("OUTPUT")) {
				
				try {				
					
					logger.info("OUTPUT...");
					
					// Rewrites a path recorded for the core node to this node's home directory.
					// With core "/opt/core", home "/srv/node" and path "/opt/core/out", the result
					// is "/srv/node/out". String.replace changes every occurrence, not only a
					// leading one.
					if (launcherJETL.getMapConnection().containsKey("jetl-homedir-core") && 
							!launcherJETL.getMapConnection().get("jetl-homedir-core").equals("")) {
				        
						strSourceDirectory = strSourceDirectory.replace(launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
				        
				        logger.info("FilePath adjusted to JETL Node: " + strSourceDirectory);
					}
					
					File dir = new File(strSourceDirectory);
					
					if (!dir.exists()) {
						logger.error("[" + strJobName + "] Invalid Folder [" + strSourceDirectory + "] !!!");
						Exception ex = new Exception("[" + strJobName + "] Invalid Folder [" + strSourceDirectory + "] !!!"); 
						throw ex;
					}
					
					File[] files = dir.listFiles(new DirFilter(strFilename));	
										
					ArrayList<File> lstFilesTmp = new ArrayList<File>();
					lstFilesTmp = new ArrayList<File>(Arrays.asList(files));
					
					// Files match when their modification time and the filter date format to the
					// same string with sdf, so the sdf pattern sets the granularity. Whenever
					// strParameter contains "MODIFIED_DATE=", sdf and calModifiedDateFilter must
					// both be set.
					if (strParameter != null && !strParameter.equals("") && strParameter.indexOf("MODIFIED_DATE=") > -1) {
						// Filters a copy so the original list can be cleared and refilled with
						// only the matching files.
						ArrayList<File> lstFilesTmpFilter = (ArrayList<File>)SerializationUtils.clone(lstFilesTmp);
						lstFilesTmp.clear();
						
						for (File fileTmp : lstFilesTmpFilter) {
							String strFTPTimeFormatted = sdf.format(new Date(fileTmp.lastModified()));
							
							if (strFTPTimeFormatted.equals(sdf.format(calModifiedDateFilter.getTime())))
								lstFilesTmp.add(fileTmp);
						}
					}
	
					// Fails before anything is transferred when fewer files match than required.
					// For example, a minimum of 3 with 2 matches throws. A minimum of 0 or less
					// disables the check.
					if (intMinAmountFile > (lstFilesTmp == null ? 0 : lstFilesTmp.size()) && intMinAmountFile > 0) {							 
						logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Invalid Min Amount " +
								"File [" + lstFilesTmp.size() + "] !!!"); 
						Exception ex = new Exception("Invalid min amount [" + lstFilesTmp.size() + "] !!!"); 
						throw ex;
					}
					
					File filetmp = null;
					
					// Change current directory
					logger.info("Changing work directory: " + strDestinyDirectory);
					
					// changeWorkingDirectory reports failure by returning false, not by throwing.
					// All uploads below use bare names, so they land in this directory.
					boolean blnSucesso = ftp.changeWorkingDirectory(strDestinyDirectory);
					
					// Error
					if (!blnSucesso) {
						logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Directory not " +
								"found [" + strDestinyDirectory + "] !!!"); 
						Exception ex = new Exception("Directory not found [" + strDestinyDirectory + "] !!!"); 
							throw ex; 
					}
					
					for (File f : lstFilesTmp) {
						
						logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Getting " +
								"file " + strSourceDirectory + "/" + f.getName() + " and send to directory " + 
								strDestinyDirectory + "."); 
													
						blnSucesso = false;
						InputStream input = null;
						
						// Check if use compress
						if (strCompressBeforeTransmission.equals("ZIP") || strCompressBeforeTransmission.equals("ZIP_PASSWORD")) {
							
							JiangETLZipper zip = new JiangETLZipper();
							
							if (strCompressBeforeTransmission.equals("ZIP")) {								
								zip.criarZip(new File(f.toString() + ".zip"), f);								
							} else if (strCompressBeforeTransmission.equals("ZIP_PASSWORD")) {								
								zip.criaZipWithPassword(new File(f.toString() + ".zip"), f, strCompressPasswordBeforeTransmission);
							}
							
							filetmp = new File(f.toString() + ".zip"); 
							
	                	    if (strEncryptType.equals("GPG")) {
	                	    	
	                			GPGUtils pgpUtils = new GPGUtils();	                			
	                			String strEncryptedFileName = filetmp.getAbsolutePath() + ".gpg";	                			
	                			pgpUtils.encryptFile(strEncryptedFileName, filetmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
	                	    	
	                			filetmp = new File(strEncryptedFileName);
	                	    }
	                	    
	                	    input = new FileInputStream(filetmp);
	                	    
		                	// Only "N" uploads under the final name. Any other value, including
		                	// the empty default, uploads under ".jetl_tmp" and then renames, so
		                	// readers never see a partial file under the real name.
		                	if (strFgUseTempFile.equals("N")) {
		                		blnSucesso = ftp.storeFile(filetmp.getName(), input); 
		                	} else {
			                	blnSucesso = ftp.storeFile(filetmp.getName() + ".jetl_tmp", input);
			                	 
			                	// Removes any existing target before the rename, so the rename
			                	// does not depend on whether the server overwrites on rename.
			                	if (ftp.listFiles(filetmp.getName()).length > 0) {
			                		ftp.deleteFile(filetmp.getName());
			                	}
			                	
			                	blnSucesso = ftp.rename(filetmp.getName() + ".jetl_tmp", filetmp.getName());
		                	}
						} else if (strCompressBeforeTransmission.equals("GZIP")) {
								
								JiangETLZipper zip = new JiangETLZipper();				
								zip.criarGZIP(new File(f.toString() + ".gz"), f);
								
								filetmp = new File(f.toString() + ".gz");
								
		                	    if (strEncryptType.equals("GPG")) {
		                	    	
		                			GPGUtils pgpUtils = new GPGUtils();
		                			
		                			String strEncryptedFileName = filetmp.getAbsolutePath() + ".gpg";
		                			
		                			pgpUtils.encryptFile(strEncryptedFileName, filetmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
		                	    	
		                			filetmp = new File(strEncryptedFileName);
		                	    }
		                	   
		                	    input = new FileInputStream(filetmp);
		                	    
			                	if (strFgUseTempFile.equals("N")) {
			                		blnSucesso = ftp.storeFile(filetmp.getName(), input);
			                	} else {			                	
				                	blnSucesso = ftp.storeFile(filetmp.getName() + ".jetl_tmp", input);
				                	 
				                	if (ftp.listFiles(filetmp.getName()).length > 0) {
				                		ftp.deleteFile(filetmp.getName());
				                	}
				                	
				                	blnSucesso = ftp.rename(filetmp.getName() + ".jetl_tmp", filetmp.getName());
			                	}
						} else if (strCompressBeforeTransmission.equals("7Z")) {
									
									JiangETLZipper zip = new JiangETLZipper();				
									zip.criar7z(new File(f.toString() + ".7z"), f);
									
									filetmp = new File(f.toString() + ".7z");
									
			                	    if (strEncryptType.equals("GPG")) {
			                	    	
			                			GPGUtils pgpUtils = new GPGUtils();
			                			
			                			String strEncryptedFileName = filetmp.getAbsolutePath() + ".gpg";
			                			
			                			pgpUtils.encryptFile(strEncryptedFileName, filetmp.getAbsolutePath(), strEncryptPublicKeyFile, true, true);
			                	    	
			                			filetmp = new File(strEncryptedFileName);
			                	    }
			                	   
			                	    input = new FileInputStream(filetmp);
			                	    
				                	if (strFgUseTempFile.equals("N")) {
				                		blnSucesso = ftp.storeFile(filetmp.getName(), input);
				                	} else {			                	
					                	blnSucesso = ftp.storeFile(filetmp.getName() + ".jetl_tmp", input);
					                	 
					                	if (ftp.listFiles(filetmp.getName()).length > 0) {
					                		ftp.deleteFile(filetmp.getName());
					                	}
					                	
					                	blnSucesso = ftp.rename(filetmp.getName() + ".jetl_tmp", filetmp.getName());
				                	}
						} else {						
							filetmp = f;
							
		                	if (strEncryptType.equals("GPG")) {
		                				                		
		                		GPGUtils pgpUtils = new GPGUtils();
		                		
		                		String strEncryptedFileName = f.getAbsolutePath() + ".gpg";
		                		pgpUtils.encryptFile(strEncryptedFileName, f.getAbsolutePath(), strEncryptPublicKeyFile, true, true);		                		
		                		
		                		filetmp = new File(strEncryptedFileName);
		                	}
	
		                	input = new FileInputStream(filetmp);
		                	
		                	if (strFgUseTempFile.equals("N")) {
		                		blnSucesso = ftp.storeFile(filetmp.getName(), input);  
		                	} else {
			                	blnSucesso = ftp.storeFile(filetmp.getName() + ".jetl_tmp", input);			                	 
			                	
			                	if (blnSucesso) {
				                	if (ftp.listFiles(filetmp.getName()).length > 0) {
				                		ftp.deleteFile(filetmp.getName());
				                	}
				                	
				                	blnSucesso = ftp.rename(filetmp.getName() + ".jetl_tmp", filetmp.getName());
			                	}
		                	}
						}
						
						// Error
						if (!blnSucesso) {
							logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Can't write " +
									"file !!!"); 
							throw new Exception("Nao foi possivel gravar o arquivo !!!");
						}
						
						input.close();
						
	            	    // Once the upload succeeds, the local .gpg file is deleted and filetmp
	            	    // points back to the file that was encrypted. Backup and cleanup then act
	            	    // on that file. Example: "a.csv" with ZIP and GPG uploads "a.csv.zip.gpg",
	            	    // deletes it, and leaves filetmp as "a.csv.zip".
	            	    if (strEncryptType.equals("GPG")) {
	            	    	Path zipGPGFile = Paths.get(filetmp.getAbsolutePath());
	            	        Files.deleteIfExists(zipGPGFile);
	            	        
	            	        if (strCompressBeforeTransmission.equals("ZIP") || strCompressBeforeTransmission.equals("ZIP_PASSWORD"))
	            	        	filetmp = new File(f.toString() + ".zip");
	            	        else if (strCompressBeforeTransmission.equals("GZIP"))
	            	        	filetmp = new File(f.toString() + ".gz");	            	        
	            	        else if (strCompressBeforeTransmission.equals("7Z"))
	            	        	filetmp = new File(f.toString() + ".7z");
	            	        else
	            	        	filetmp = f;
	            	    }
					
						// Backup is skipped silently when the directory is absent. A failed move
						// is only logged. The file moved is the local archive when compressing,
						// otherwise the source file itself.
						if (strBackupDirectory != null && !strBackupDirectory.equals("")) {
							File dirBackup = new File(strBackupDirectory);
							if (dirBackup.exists()) {
								logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] - Moving " +
										"file " + strSourceDirectory + "/" + f.getName() + " to " + strBackupDirectory + ".");
								 boolean sucessBackup = filetmp.renameTo(new File(strBackupDirectory  + "/" + filetmp.getName()));
								 
								 if (sucessBackup)
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Movement sucessfully performed !!!");
								 else
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Movement was not performed !!!");
								}
						}					
						
	                	long fileSize = f.length();
	                	long modifieDate = f.lastModified();
						
						// Check Purge
						if (strFgPurge != null && strFgPurge.equals("S")) {
							try {							
								// A failed or throwing delete is only logged, so a leftover source
								// file never fails a transfer that has already been uploaded.
								File fileExpurgo = new File(strSourceDirectory + "/" + f.getName());
								boolean blnExpurgo = fileExpurgo.delete();
								if (blnExpurgo)
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] The file " 
											+ strSourceDirectory + "/" + f.getName() + " was deleted successfully !!!");
								else 
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Can't delete " +
											"file " + strSourceDirectory + "/" + f.getName() + "."); 
							} catch (Exception ex) {
								logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
							} catch (OutOfMemoryError ex) {
								logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
							}
							
		            	    // Delete the local compressed copy
	                	    if (!f.getName().equals(filetmp.getName())) {
	                	    	try {
									boolean blnExpurgo = filetmp.delete();
									
									if (blnExpurgo)
										logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] " +
												"The file " + filetmp.getAbsolutePath() + " was deleted successfully !!!");
									else
										logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] " +
												"Can't delete file " + filetmp.getAbsolutePath() + "."); 
								} catch (Exception ex) {
									logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
								} catch (OutOfMemoryError ex) {
									logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
								}	        
	                	    }
		            	} else {
		            	    // Delete the local compressed copy
	                	    if (!f.getName().equals(filetmp.getName())) {
	                	    	try {
									boolean blnExpurgo = filetmp.delete();
									
									if (blnExpurgo)
										logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] " +
												"The file " + filetmp.getAbsolutePath() + " was deleted successfully !!!");
									else
										logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] " +
												"Can't delete file " + filetmp.getAbsolutePath() + "."); 
								} catch (Exception ex) {
									logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
								} catch (OutOfMemoryError ex) {
									logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
								}
	                	    }
		            	}
	            	    
	                	// Write Log info
	                	writeLogDetail(pSeq, f.getName(), 0, fileSize, modifieDate);                 
					}
					
					// Noop
					ftp.noop();
					
					ftp.logout();
					
				} catch (FTPConnectionClosedException e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] - " + e.toString());
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] - Closed Connection.");
					throw e;
				} catch (IOException e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} catch (Exception e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} catch (OutOfMemoryError e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} finally {
	
					// Disconnects on every exit path, after logout on success or directly after an
					// error.
					if (ftp.isConnected()) {
						try {
							ftp.disconnect();
						} catch (IOException e) {
							logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
						}
					}
				}
				
			} else if (strInputOutput.equals("INPUT")) {
				
				try {
	
					// Change current directory
					boolean blnSucesso = ftp.changeWorkingDirectory(strSourceDirectory);
					
					// Error
					if (!blnSucesso) {
						logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Directory not " +
								"found [" + strSourceDirectory + "] !!!");
						Exception ex = new Exception("Directory not found [" + strSourceDirectory + "] !!!"); 
						throw ex;					
					}
					
					logger.info("Checking filename " + strFilename + "....");
										
					ArrayList<String> lstFilesTmp = new ArrayList<String>();
					// NLST with the name pattern. A null result leaves the list empty, so only the
					// minimum-count check can fail on it.
					String[] ftpListNamesTmp = ftp.listNames(strFilename);
					
					if (ftpListNamesTmp != null)
						lstFilesTmp = new ArrayList<String>(Arrays.asList(ftpListNamesTmp));
					
					if (strParameter != null && !strParameter.equals("") && strParameter.indexOf("MODIFIED_DATE=") > -1) {
						// Uses a full listing because name-only listings carry no timestamps. The
						// list is rebuilt from the matching entries' names.
						ArrayList<FTPFile> lstFilesTmpFilter = new ArrayList<FTPFile>(Arrays.asList(ftp.listFiles(strFilename)));
						lstFilesTmp.clear();
						
						for (FTPFile tmpFile : lstFilesTmpFilter) {
							String strFTPTimeFormatted = sdf.format(tmpFile.getTimestamp().getTimeInMillis());
							
							if (strFTPTimeFormatted.equals(sdf.format(calModifiedDateFilter.getTime())))
								lstFilesTmp.add(tmpFile.getName());
						}
					}
	
					if (intMinAmountFile > (lstFilesTmp == null ? 0 : lstFilesTmp.size()) && intMinAmountFile > 0) {							 
						logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Invalid Min Amount " +
								"File [" + lstFilesTmp.size() + "] !!!"); 
						Exception ex = new Exception("Invalid min amount [" + lstFilesTmp.size() + "] !!!"); 
						throw ex;
					}
					
					// Same core-to-node path rewrite as in OUTPUT mode, applied to the local
					// target directory.
					if (launcherJETL.getMapConnection().containsKey("jetl-homedir-core") && 
							!launcherJETL.getMapConnection().get("jetl-homedir-core").equals("")) {
				        
				        strDestinyDirectory = strDestinyDirectory.replace(launcherJETL.getMapConnection().get("jetl-homedir-core"), launcherJETL.getHomeDir());
				        
				        logger.info("FilePath adjusted to JETL Node: " + strDestinyDirectory);
					}
					
					if (lstFilesTmp != null) {
						
						logger.info("List filename " + strFilename + "...." + (strParameter != null && !strParameter.equals("") && strParameter.indexOf("MODIFIED_DATE=") > -1 ? " with modified-date" : ""));
						
						for (String f : lstFilesTmp) {
							
							File file;
							
							// Server-supplied names are checked before any local file is opened.
							// The check strips quotes the same way as the paths written below, so
							// it tests the path actually used. One bad name aborts the whole batch
							// with an IOException.
							if (!isInsideDirectory(strDestinyDirectory, f.replace("'", ""))) {
								logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Invalid filename [" + f + "] !!!");
								throw new IOException("Invalid filename [" + f + "] !!!");
							}
							
							if (strFgUseTempFile.equals("N"))
								file = new File(strDestinyDirectory + "/" + f.replace("'", ""));	
							else
								file = new File(strDestinyDirectory + "/" + f.replace("'", "") + ".jetl_tmp");
							
							// createDirectories has no effect when the folder already exists. It
							// must run before the FileOutputStream below opens a file inside it.
							if (strFgCreateFolder.equals("S")) {
								Path path = Paths.get(strDestinyDirectory);
								Files.createDirectories(path);
							}
							
							// FileOutputStream truncates any existing local file of that name.
							OutputStream output = new FileOutputStream(file); 
	
							logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Getting file " + f + " and send to directory " + strDestinyDirectory);
														
							// Getting file
							blnSucesso = ftp.retrieveFile(f, output);
							
							output.close();
	
							// Error
							if (!blnSucesso || ftp.getReplyCode() == 550) {
								// A 550 reply counts as failure even when retrieveFile returned
								// true. The server's reply text becomes the exception message.
								Exception ex = new Exception(ftp.getReplyString()); 
								throw ex;
							}
							
							// In temp-file mode the download lands under ".jetl_tmp" and gets the
							// final name only after retrieveFile succeeds, so the final name never
							// shows a partial file. Any existing final file is removed first
							// because FileUtils.moveFile refuses an existing destination.
							if (blnSucesso && !strFgUseTempFile.equals("N")) {
								FileUtils.deleteQuietly(new File(strDestinyDirectory + "/" + f.replace("'", "")));				
			
							 	File srcFile = FileUtils.getFile(file);
			
			                	FileUtils.moveFile(srcFile, FileUtils.getFile(strDestinyDirectory + "/" + f.replace("'", "")));			                
			                	
			                	file = new File(strDestinyDirectory + "/" + f.replace("'", ""));	
							}	
	
	                	    if (strEncryptType.equals("GPG")) {
	                	    				                			
	                			GPGUtils pgpUtils = new GPGUtils();
	                			
	                			// Drops the last four characters, taken to be the ".gpg" suffix:
	                			// "/in/a.csv.gpg" becomes "/in/a.csv". Decryption runs before
	                			// decompression because the sending side compresses first and then
	                			// encrypts.
	                			String strDecrypteFileName = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 4); 
	                			pgpUtils.decryptFile(file.getAbsolutePath(), strEncryptPrivateKeyFile, strEncryptPrivateKeyFilePassword.toCharArray(), strDecrypteFileName);
	                			
	                			// Delete the encrypted file
	                			Path zipGPGFile = Paths.get(file.getAbsolutePath());
	                	        Files.deleteIfExists(zipGPGFile);
	                	        
	                	        file = new File(strDecrypteFileName);
	                	    }
							
		            	    // Archives are extracted into the destination directory, and the
		            	    // downloaded archive is then deleted. A failed delete is only logged.
		            	    if (strUncompressAfterTransmission.equals("ZIP") || strUncompressAfterTransmission.equals("ZIP_PASSWORD")) {
		            	    	
		            	    	JiangETLZipper zip = new JiangETLZipper();
								
								if (strUncompressAfterTransmission.equals("ZIP"))
									zip.extrairZip(file, new File(strDestinyDirectory));
								else if (strUncompressAfterTransmission.equals("ZIP_PASSWORD"))
									zip.extrairZipWithPassword(file, new File(strDestinyDirectory), strUncompressPasswordAfterTransmission);
								
								// Delete the temporary file
								if (file.delete())
									logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Temporary filename data " + file.getPath() + " was deleted successfully.");
								else
									logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Can't delete temporary filename data " + file.getPath() + ".");
		            	    } else if (strUncompressAfterTransmission.equals("GZIP")) {
								JiangETLZipper zip = new JiangETLZipper();					
								zip.extrairGZIP(file, new File(strDestinyDirectory));
								
								// Delete the temporary file
								if (file.delete())
									logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Temporary filename data " + file.getPath() + " was deleted successfully.");
								else
									logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Can't delete temporary filename data " + file.getPath() + ".");
							} else if (strUncompressAfterTransmission.equals("7Z")) {
								JiangETLZipper zip = new JiangETLZipper();					
								zip.extrair7z(file, new File(strDestinyDirectory));
								
								// Delete the temporary file
								if (file.delete())
									logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Temporary filename data " + file.getPath() + " was deleted successfully.");
								else
									logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Can't delete temporary filename data " + file.getPath() + ".");
							}
		            	    						
		            	    long fileSize = f.length();
		                	long modifiedDate = 0;
		                	
		                	// Server metadata is read before the backup move and purge, which
		                	// would take the remote file away. If the listing throws, the current
		                	// time is logged instead. An empty listing leaves modifiedDate at 0.
		                	try {
		                		for (FTPFile tmpFile : ftp.listFiles(f)) {
		                			modifiedDate = tmpFile.getTimestamp().getTimeInMillis();
		                			fileSize = tmpFile.getSize();
		                		}
		                	} catch (Exception ex) {
		                		logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Can't get ModifiedDate [" + f + "].");
								modifiedDate = Calendar.getInstance().getTime().getTime();
		                	}
							
							// The server-side backup runs only when listDirectories on the backup
							// path returns at least one entry. It is a rename on the source
							// server, and a failure is only logged.
							if (strBackupDirectory != null && !strBackupDirectory.equals("") && ftp.listDirectories(strBackupDirectory).length > 0) {
								logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] - Moving file " 
										+ strSourceDirectory + "/" + f.replace("'", "") + " to " + strBackupDirectory + ".");
								
								// Renaming filename in the backup folder
								 boolean sucessBackup = ftp.rename(strSourceDirectory + "/" + f.replace("'", ""), strBackupDirectory  + "/" + f.replace("'", ""));								 
								 if (sucessBackup)
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Movement sucessfully performed !!!");
								 else
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Movement was not performed !!!");				
							}
							
							// Purge 
							if (strFgPurge != null && strFgPurge.equals("S")) {
							// Deletes the remote file by its name as listed, quotes included.
							// Failure is logged, never thrown.
							try {							
								// Deleting filename
								boolean blnExpurgo = ftp.deleteFile(f);
	
								if (blnExpurgo)
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] - The file " + f + " was deleted successfully !!!");
								else
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] - Can't delete the file " + f + ".");
							} catch (Exception ex) {
								logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
							} catch (OutOfMemoryError ex) {
								logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
							}
							}
							
		                	// Write log info
		                	writeLogDetail(pSeq, f.replace("'", ""), 0, fileSize, modifiedDate);
						}
					}
	
					// Noop
					ftp.noop();
					
					ftp.logout();
					
				} catch (FTPConnectionClosedException e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} catch (IOException e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				}	
				catch (OutOfMemoryError e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				}
				finally {
	
					if (ftp.isConnected()) {
						try {
							ftp.disconnect();
						} catch (IOException e) {
							logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
						}							
					}
					
				}
				
			} else if (strInputOutput.equals("INPUT-OUTPUT")) {
				
				// A second connection is used for the destination. Both connections are closed in
				// the finally block below.
				ftpDestiny = (FTPClient) jUtils.getConnectionNotDB(destinyConnectionId, mapConnection, JiangETLMultiServer.strHomeDir);
				
				try {
	
					boolean blnSucesso = ftp.changeWorkingDirectory(strSourceDirectory);
					
					// Error
					if (!blnSucesso) {
						logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Diretorio nao encontrado " +
								"[" + strSourceDirectory + "] !!!");
						Exception ex = new Exception("Diretorio nao encontrado [" + strSourceDirectory + "] !!!"); 
						throw ex;					
					}
					
					blnSucesso = ftpDestiny.changeWorkingDirectory(strDestinyDirectory);
					
					// Error
					if (!blnSucesso) {
						logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Diretorio nao encontrado " +
								"[" + strDestinyDirectory + "] !!!");
						Exception ex = new Exception("Diretorio nao encontrado [" + strDestinyDirectory + "] !!!"); 
						throw ex;					
					}
					
					ArrayList<String> lstFilesTmp = new ArrayList<String>();
					String[] ftpListNamesTmp = ftp.listNames(strFilename);
					
					if (ftpListNamesTmp != null)
						lstFilesTmp = new ArrayList<String>(Arrays.asList(ftpListNamesTmp));
					
					if (strParameter != null && !strParameter.equals("") && strParameter.indexOf("MODIFIED_DATE=") > -1) {
						ArrayList<FTPFile> lstFilesTmpFilter = new ArrayList<FTPFile>(Arrays.asList(ftp.listFiles(strFilename)));
						lstFilesTmp.clear();
						
						for (FTPFile tmpFile : lstFilesTmpFilter) {
						
							String strFTPTimeFormatted = sdf.format(tmpFile.getTimestamp().getTimeInMillis());
							
							if (strFTPTimeFormatted.equals(sdf.format(calModifiedDateFilter.getTime())))
								lstFilesTmp.add(tmpFile.getName());
						}
					}
	
					if (intMinAmountFile > (lstFilesTmp == null ? 0 : lstFilesTmp.size()) && intMinAmountFile > 0) {							 
						logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Invalid Min Amount " +
								"File [" + lstFilesTmp.size() + "] !!!"); 
						Exception ex = new Exception("Interface [" + strTransmissionName + "] Invalid Min Amount" +
								" [" + lstFilesTmp.size() + "] !!!"); 
						throw ex;
					}
					
					if (lstFilesTmp != null) {
						
						for (String f : lstFilesTmp) {
							
							logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Getting file " + f + " " +
									"and send to directory " + strDestinyDirectory + "."); 
							
							// retrieveFileStream opens a data stream on the source that is piped
							// straight into the destination store. ftp.completePendingCommand()
							// must follow before any further command on ftp, or the source's
							// transfer reply is left unread.
							if (strFgUseTempFile.equals("N")) {
								// Get file and send to other server FTP
								blnSucesso = ftpDestiny.storeFile(f.replace("'", "'"), ftp.retrieveFileStream(f));
							} else {								
								blnSucesso = ftpDestiny.storeFile(String.valueOf(f.replace("'", "'")) + ".jetl_tmp", ftp.retrieveFileStream(f));
								 
								if (blnSucesso) {
									if (ftpDestiny.listFiles(f.replace("'", "'")).length > 0) {
										ftpDestiny.deleteFile(f.replace("'", "'"));
									}
									
									ftpDestiny.rename(String.valueOf(f.replace("'", "'")) + ".jetl_tmp", f.replace("'", "'"));
								}
							}
							
							// Complete transfer file
							ftp.completePendingCommand();														
								
							// Error
							if (!blnSucesso) {
								logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] " +
										"Can't write file !!!"); 
								throw new Exception("Nao foi possivel gravar o arquivo !!!");
							}
														
							long fileSize = f.length();
		                	long modifiedDate = 0;
		                	
		                	// Only the timestamp is taken from the listing here, and it is read
		                	// before backup or purge move the source file.
		                	try {
		                		for (FTPFile tmpFile : ftp.listFiles(f)) {
		                			modifiedDate = tmpFile.getTimestamp().getTimeInMillis();
		                		}
		                	} catch (Exception ex) {
		                		logger.info("[JiangETLTransmission][" + strTransmissionName + "][execute] Can't get ModifiedDate [" + f + "].");
								modifiedDate = Calendar.getInstance().getTime().getTime();
		                	}
															
							if (strBackupDirectory != null && !strBackupDirectory.equals("") && ftp.listDirectories(strBackupDirectory).length > 0) {
								logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] - Moving file " 
										+ strSourceDirectory + "/" + f.replace("'", "") + " to " + strBackupDirectory + ".");
								
								// Rename file of origin folder to backup folder
								 boolean sucessBackup = ftp.rename(strSourceDirectory + "/" + f.replace("'", ""), strBackupDirectory  + "/" + f.replace("'", ""));
								 
								 if (sucessBackup)
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Movement sucessfully performed !!!");
								 else
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Movement was not performed !!!");								
								}
							
							// Purge  
							if (strFgPurge != null && strFgPurge.equals("S")) {
							try {							
								boolean blnExpurgo = ftp.deleteFile(f);
								if (blnExpurgo)
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] The file " + f + " was deleted successfully !!!");
								else
									logger.info("[JiangETLTransmission][" + strJobName + "][executeTransmission] Can't delete the file " + f + "."); 
							} catch (Exception ex) {
								logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
							} catch (OutOfMemoryError ex) {
								logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + ex.toString());
							}			
							}
														
		                	// Write log info
		                	writeLogDetail(pSeq, f.replace("'", ""), 0, fileSize, modifiedDate);
						}
					}
	
					// Noop
					ftp.noop();
					
					ftp.logout();
					
					ftpDestiny.noop();
					
					ftpDestiny.logout();
					
				} catch (FTPConnectionClosedException e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} catch (IOException e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} catch (Exception e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} catch (OutOfMemoryError e) {
					logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
					throw e;
				} finally {
	
					if (ftp.isConnected()) {
						try {
							ftp.disconnect();
						} catch (IOException e) {
							logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
						}							
					}
					
					if (ftpDestiny.isConnected()) {
						try {
							ftpDestiny.disconnect();
						} catch (IOException e) {
							logger.error("[JiangETLTransmission][" + strJobName + "][executeTransmission] Error - " + e.toString());
						}							
					}
					
				}
			}
		}
}
