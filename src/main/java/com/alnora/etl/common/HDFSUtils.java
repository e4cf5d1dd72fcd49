package com.alnora.etl.common;

import java.io.FileNotFoundException;
import java.net.URI;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * Files on a Hadoop file system (the HADOOP connection: its URL, e.g. hdfs://namenode:8020 or
 * file:///, and its user). Paths are absolute paths on that file system.
 */
public class HDFSUtils {

	private static final HashMap<String, FileSystem> mapFileSystems = new HashMap<String, FileSystem>();

	FileSystem fileSystem;
	Logger logger;

	public HDFSUtils(String strURL, String strUser, Logger logger) throws Exception {
		this.logger = logger;
		Configuration configuration = new Configuration();
		configuration.set("fs.defaultFS", strURL);
		String strKey = strURL + "\n" + (strUser == null ? "" : strUser);
		synchronized (mapFileSystems) {
			this.fileSystem = mapFileSystems.get(strKey);
			if (this.fileSystem == null) {
				if (strUser != null && !strUser.equals("")) {
					this.fileSystem = FileSystem.newInstance(new URI(strURL), configuration, strUser);
				} else {
					this.fileSystem = FileSystem.newInstance(new URI(strURL), configuration);
				}
				mapFileSystems.put(strKey, this.fileSystem);
			}
		}
	}

	/**
	 * Copies the local file into the remote folder, keeping its name and replacing a file of the
	 * same name.
	 */
	public boolean addFile(String strLocalFile, String strRemotePath) throws Exception {
		Path pathRemote = new Path(strRemotePath);
		if (!fileSystem.exists(pathRemote)) {
			fileSystem.mkdirs(pathRemote);
		}
		fileSystem.copyFromLocalFile(false, true, new Path(strLocalFile), pathRemote);
		return true;
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public boolean deleteFile(String strPath) throws Exception {
		Path path = new Path(strPath);
		if (!fileSystem.exists(path)) {
			throw new FileNotFoundException(strPath + " does not exists");
		}
		return fileSystem.delete(path, true);
	}

	/**
	 * The entries of a folder whose name matches the mask (* and ?), keyed by their path below the
	 * folder; with recursive the subfolders are walked too.
	 */
	public HashMap<String, HashMap<String, Object>> list(String strPath, String strMask, boolean blnRecursive) throws Exception {
		HashMap<String, HashMap<String, Object>> mapFiles = new HashMap<String, HashMap<String, Object>>();
		listFolder(new Path(strPath), "", strMask, blnRecursive, mapFiles);
		return mapFiles;
	}

	private void listFolder(Path path, String strPrefix, String strMask, boolean blnRecursive, HashMap<String, HashMap<String, Object>> mapFiles) throws Exception {
		for (FileStatus fileStatus : fileSystem.listStatus(path)) {
			String strName = strPrefix + fileStatus.getPath().getName();
			if (FilenameUtils.wildcardMatch(fileStatus.getPath().getName(), strMask)) {
				HashMap<String, Object> mapFile = new HashMap<String, Object>();
				mapFile.put("FILENAME", strName);
				mapFile.put("DIRECTORY", fileStatus.isDirectory());
				mapFile.put("SIZE", fileStatus.getLen());
				mapFile.put("MODIFIED_DATE", fileStatus.getModificationTime());
				mapFiles.put(strName, mapFile);
			}
			if (blnRecursive && fileStatus.isDirectory()) {
				listFolder(fileStatus.getPath(), strName + "/", strMask, blnRecursive, mapFiles);
			}
		}
	}
}
