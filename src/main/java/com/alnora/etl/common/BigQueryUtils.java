/*
 * Runs BigQuery SQL and streaming inserts and manages Cloud Storage objects through two clients
 * that are built lazily and share one credential and one project id. loadCredentials fills those
 * shared fields once, and getBigQuery and getStorage each call it before building their own
 * client. exportSQL joins the two services: it snapshots the matching objects in the bucket, runs
 * an EXPORT DATA statement, and then downloads only the objects that the export created or
 * rewrote. Storage paths go through splitPath the same way in every file method, and a trailing
 * "/" selects folder behaviour.
 */
package com.alnora.etl.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

import com.google.api.gax.paging.Page;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.cloud.bigquery.BigQuery;
import com.google.cloud.bigquery.BigQueryError;
import com.google.cloud.bigquery.BigQueryOptions;
import com.google.cloud.bigquery.InsertAllRequest;
import com.google.cloud.bigquery.InsertAllResponse;
import com.google.cloud.bigquery.QueryJobConfiguration;
import com.google.cloud.bigquery.TableId;
import com.google.cloud.storage.Blob;
import com.google.cloud.storage.BlobId;
import com.google.cloud.storage.BlobInfo;
import com.google.cloud.storage.Storage;
import com.google.cloud.storage.StorageOptions;

/**
 * Google BigQuery and Google Cloud Storage (the BIG QUERY and GOOGLE STORAGE connections). The
 * credential is the service account key file (KEY_PATH= of the connection); without one the
 * application default credentials are used. The clients are built on first use, so an instance
 * made for a job that never reaches Google costs nothing. Storage paths are bucket/object, with
 * or without a leading "/" or "gs://"; a path ending with "/" is a folder.
 */
public class BigQueryUtils {

	HashMap<String, String> mapConnection;
	String strUserName;
	String strHomeDir;
	/**
	 * A file path to a credential key file; null or empty means the application default
	 * credentials are used.
	 */
	String strCredentialJson;
	Logger logger;
	/**
	 * Cached after the first load and shared by both clients.
	 */
	GoogleCredentials credentials;
	/**
	 * Set only from a service-account key file; otherwise it stays null and the client libraries
	 * pick their default project.
	 */
	String strProjectId;
	BigQuery bigQuery;
	Storage storage;

	public BigQueryUtils(HashMap<String, String> mapConnection, String strUserName, String strHomeDir, String strCredentialJson) {
		// This constructor creates a new Logger, so its caller does not have to supply one.
		this(mapConnection, strUserName, strHomeDir, new Logger(), strCredentialJson);
	}

	public BigQueryUtils(HashMap<String, String> mapConnection, String strUserName, String strHomeDir, Logger logger, String strCredentialJson) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		this.strHomeDir = strHomeDir;
		this.logger = logger;
		this.strCredentialJson = strCredentialJson;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	private void loadCredentials() throws Exception {
		// The early return means the key file is read at most once for each instance, even though
		// both client getters call this method.
		if (credentials != null) {
			return;
		}
		if (strCredentialJson != null && !strCredentialJson.equals("")) {
			try (InputStream is = new FileInputStream(strCredentialJson)) {
				credentials = GoogleCredentials.fromStream(is);
			}
			if (credentials instanceof ServiceAccountCredentials) {
				strProjectId = ((ServiceAccountCredentials) credentials).getProjectId();
			}
		} else {
			credentials = GoogleCredentials.getApplicationDefault();
		}
	}

	private BigQuery getBigQuery() throws Exception {
		// Built on the first request and reused after that; the credentials are loaded here and
		// nowhere earlier.
		if (bigQuery == null) {
			loadCredentials();
			BigQueryOptions.Builder builder = BigQueryOptions.newBuilder().setCredentials(credentials);
			if (strProjectId != null) {
				builder.setProjectId(strProjectId);
			}
			bigQuery = builder.build().getService();
		}
		return bigQuery;
	}

	private Storage getStorage() throws Exception {
		if (storage == null) {
			loadCredentials();
			StorageOptions.Builder builder = StorageOptions.newBuilder().setCredentials(credentials);
			if (strProjectId != null) {
				builder.setProjectId(strProjectId);
			}
			storage = builder.build().getService();
		}
		return storage;
	}

	// "bucket/dir/file" -> {"bucket", "dir/file"}
	private String[] splitPath(String strPath) {
		String strPathTmp = strPath.replace("\\", "/");
		if (strPathTmp.startsWith("gs://")) {
			strPathTmp = strPathTmp.substring(5);
		}
		while (strPathTmp.startsWith("/")) {
			strPathTmp = strPathTmp.substring(1);
		}
		int intSeparator = strPathTmp.indexOf("/");
		if (intSeparator == -1) {
			return new String[] { strPathTmp, "" };
		}
		return new String[] { strPathTmp.substring(0, intSeparator), strPathTmp.substring(intSeparator + 1) };
	}

	// "project.dataset.table" or "dataset.table", with or without backquotes
	private TableId getTableId(String strTable) {
		// Backquotes are removed before splitting, so "`proj.ds.tbl`" gives project proj, dataset
		// ds and table tbl, and "ds.tbl" leaves the project to the client default. A name without
		// a dot has no second part, so indexing it throws.
		String[] arrTable = strTable.replace("`", "").split("\\.");
		if (arrTable.length >= 3) {
			return TableId.of(arrTable[0], arrTable[1], arrTable[2]);
		}
		return TableId.of(arrTable[0], arrTable[1]);
	}

	public void executeSQL(String strSQL) throws Exception {
		logger.info("[BigQueryUtils][executeSQL] " + strSQL);
		// Standard SQL is used, and the query result is discarded.
		getBigQuery().query(QueryJobConfiguration.newBuilder(strSQL).setUseLegacySql(false).build());
	}

	/**
	 * Exports the rows of the query as CSV files into the bucket folder (the file name gets a
	 * shard number before its extension), then downloads them into the local folder and returns
	 * the local paths.
	 */
	public ArrayList<String> exportSQL(String strSQL, String strBucketPath, String strDirectory, boolean blnHeader, String strFieldDelimiter, boolean blnGzip) throws Exception {
		String[] arrPath = splitPath(strBucketPath);
		String strObjectName = arrPath[1];
		String strBaseName = FilenameUtils.getBaseName(strObjectName);
		String strExtension = FilenameUtils.getExtension(strObjectName);
		// The folder is whatever comes before the file name; for example "out/data.csv" gives
		// "out/".
		String strFolder = strObjectName.substring(0, strObjectName.length() - FilenameUtils.getName(strObjectName).length());
		String strShardName = strBaseName + "_*" + (strExtension.equals("") ? "" : "." + strExtension) + (blnGzip ? ".gz" : "");
		String strURI = "gs://" + arrPath[0] + "/" + strFolder + strShardName;

		// Single quotes in the URI and in the delimiter are escaped so that they stay inside the
		// SQL string literals. strSQL itself is appended unchanged after AS.
		String strExport = "EXPORT DATA OPTIONS(uri='" + strURI.replace("'", "\\'") + "', format='CSV', overwrite=true, header=" + blnHeader
				+ ", field_delimiter='" + strFieldDelimiter.replace("'", "\\'") + "'" + (blnGzip ? ", compression='GZIP'" : "") + ") AS " + strSQL;
		// This prefix covers every shard name; for the example above it is "out/data_".
		String strPrefix = strFolder + strBaseName + "_";
		HashMap<String, Long> mapPrevious = new HashMap<String, Long>();
		// Records the generation of each object that already exists, so that it can be told apart
		// from what the export writes.
		for (Blob blob : getStorage().list(arrPath[0], Storage.BlobListOption.prefix(strPrefix)).iterateAll()) {
			mapPrevious.put(blob.getName(), blob.getGeneration());
		}
		executeSQL(strExport);

		ArrayList<String> lstFiles = new ArrayList<String>();
		Page<Blob> blobs = getStorage().list(arrPath[0], Storage.BlobListOption.prefix(strPrefix));
		for (Blob blob : blobs.iterateAll()) {
			// An object is skipped only when both its name and its generation are unchanged, so
			// shards that overwrite an older file with the same name are still downloaded.
			if (mapPrevious.containsKey(blob.getName()) && Objects.equals(mapPrevious.get(blob.getName()), blob.getGeneration())) {
				continue;
			}
			// Only the file name is kept, so every shard lands directly in strDirectory.
			File fileLocal = new File(strDirectory, FilenameUtils.getName(blob.getName()));
			blob.downloadTo(fileLocal.toPath());
			logger.info("[BigQueryUtils][exportSQL] " + blob.getName() + " -> " + fileLocal.getAbsolutePath());
			lstFiles.add(fileLocal.getAbsolutePath());
		}
		return lstFiles;
	}

	/**
	 * The columns of the table and their types, in table order, read through the JDBC connection
	 * from the dataset's INFORMATION_SCHEMA.
	 */
	public LinkedHashMap<String, String> getColumnsTable(String strTable, Connection connection) throws Exception {
		LinkedHashMap<String, String> mapColumns = new LinkedHashMap<String, String>();
		String strTableTmp = strTable.replace("`", "");
		// The part after the last dot is the table name, and everything before it is used as the
		// dataset; for example "proj.ds.tbl" queries `proj.ds`.INFORMATION_SCHEMA.COLUMNS for the
		// table "tbl".
		String strTableName = strTableTmp.substring(strTableTmp.lastIndexOf(".") + 1);
		String strDataset = strTableTmp.substring(0, strTableTmp.lastIndexOf("."));
		String strSQL = "SELECT COLUMN_NAME, DATA_TYPE FROM `" + strDataset + "`.INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? ORDER BY ORDINAL_POSITION";
		try (PreparedStatement pstmt = connection.prepareStatement(strSQL)) {
			// The table name is bound as a parameter, while the dataset is written into the SQL
			// text inside backquotes.
			pstmt.setString(1, strTableName);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					mapColumns.put(rs.getString("COLUMN_NAME"), rs.getString("DATA_TYPE"));
				}
			}
		}
		return mapColumns;
	}

	/**
	 * Streams the rows into the table; values other than text, numbers and booleans are sent as
	 * their text.
	 */
	public void insertAllRows(String strTable, String strHomeDir, ArrayList<Map<String, Object>> lstRows) throws Exception {
		if (lstRows.isEmpty()) {
			// An empty list returns before any client is built, so it needs no credentials.
			return;
		}
		InsertAllRequest.Builder request = InsertAllRequest.newBuilder(getTableId(strTable));
		for (Map<String, Object> row : lstRows) {
			Map<String, Object> rowContent = new HashMap<String, Object>();
			for (Map.Entry<String, Object> entry : row.entrySet()) {
				Object value = entry.getValue();
				// Nulls are kept as they are. Any other type, such as a date or timestamp, is sent
				// as the result of its toString.
				if (value != null && !(value instanceof String) && !(value instanceof Number) && !(value instanceof Boolean)) {
					value = value.toString();
				}
				rowContent.put(entry.getKey(), value);
			}
			request.addRow(rowContent);
		}
		InsertAllResponse response = getBigQuery().insertAll(request.build());
		// The per-row errors are keyed by the row's position in lstRows and are thrown together as
		// a single exception.
		if (response.hasErrors()) {
			StringBuilder sbErrors = new StringBuilder();
			for (Map.Entry<Long, List<BigQueryError>> entry : response.getInsertErrors().entrySet()) {
				sbErrors.append("Row ").append(entry.getKey()).append(": ").append(entry.getValue()).append("; ");
			}
			throw new Exception("BigQuery insert error - " + sbErrors.toString());
		}
	}

	/**
	 * Uploads the local file into the remote folder under its own name.
	 */
	public boolean addFile(String strLocalFile, String strRemotePath) throws Exception {
		File fileLocal = new File(strLocalFile);
		String[] arrPath = splitPath(strRemotePath);
		// The key is built the same way as in the S3 upload; for example "bucket/dir" with "a.csv"
		// gives the object name "dir/a.csv".
		String strObjectName = arrPath[1] + (arrPath[1].equals("") || arrPath[1].endsWith("/") ? "" : "/") + fileLocal.getName();
		getStorage().createFrom(BlobInfo.newBuilder(BlobId.of(arrPath[0], strObjectName)).build(), Paths.get(strLocalFile));
		return true;
	}

	/**
	 * Downloads the object into the local folder under its own name.
	 */
	public boolean readFile(String strRemoteFile, String strLocalDirectory) throws Exception {
		String[] arrPath = splitPath(strRemoteFile);
		Blob blob = getStorage().get(BlobId.of(arrPath[0], arrPath[1]));
		// A missing object gives false instead of an exception.
		if (blob == null) {
			return false;
		}
		// The object is saved under its own name inside strLocalDirectory.
		blob.downloadTo(Paths.get(strLocalDirectory, FilenameUtils.getName(arrPath[1])));
		return true;
	}

	/**
	 * Deletes an object; a folder path deletes every object below it.
	 */
	public boolean deleteFile(String strPath) throws Exception {
		String[] arrPath = splitPath(strPath);
		// An empty path or one ending with "/" deletes every object under that prefix. With an
		// empty path this is every object in the bucket.
		if (arrPath[1].equals("") || arrPath[1].endsWith("/")) {
			boolean blnDeleted = false;
			for (Blob blob : getStorage().list(arrPath[0], Storage.BlobListOption.prefix(arrPath[1])).iterateAll()) {
				// The delete runs before the ||, so it is never skipped; the result is true if at
				// least one object was removed.
				blnDeleted = blob.delete() || blnDeleted;
			}
			return blnDeleted;
		}
		// The library returns false when the object does not exist.
		return getStorage().delete(BlobId.of(arrPath[0], arrPath[1]));
	}

	public void renameFile(String strSource, String strDestiny) throws Exception {
		String[] arrSource = splitPath(strSource);
		String[] arrDestiny = splitPath(strDestiny);
		// The destination name is chosen by the same rules as the S3 copy: a folder destination
		// keeps the source's file name.
		String strDestinyObject = arrDestiny[1].equals("") || arrDestiny[1].endsWith("/") ? arrDestiny[1] + FilenameUtils.getName(arrSource[1]) : arrDestiny[1];
		Blob blob = getStorage().get(BlobId.of(arrSource[0], arrSource[1]));
		if (blob == null) {
			throw new Exception("File " + strSource + " does not exist.");
		}
		// getResult waits until the copy is finished, so the source is deleted only after the copy
		// exists.
		blob.copyTo(BlobId.of(arrDestiny[0], strDestinyObject)).getResult();
		blob.delete();
	}

	/**
	 * The objects of a folder whose name matches the mask (* and ?), keyed by their name below the
	 * folder; without recursive only the folder's own level is read.
	 */
	public HashMap<String, HashMap<String, Object>> list(String strPath, String strMask, boolean blnRecursive) throws Exception {
		HashMap<String, HashMap<String, Object>> mapFiles = new HashMap<String, HashMap<String, Object>>();
		String[] arrPath = splitPath(strPath);
		// Adding the slash limits the listing to objects inside the folder, so "dir" does not
		// match "dir2".
		String strPrefix = arrPath[1].equals("") || arrPath[1].endsWith("/") ? arrPath[1] : arrPath[1] + "/";
		Page<Blob> blobs = blnRecursive ? getStorage().list(arrPath[0], Storage.BlobListOption.prefix(strPrefix))
				: getStorage().list(arrPath[0], Storage.BlobListOption.prefix(strPrefix), Storage.BlobListOption.currentDirectory());
		for (Blob blob : blobs.iterateAll()) {
			String strName = blob.getName().substring(strPrefix.length());
			// The trailing slash is cut off before the mask test, so the subfolder "sub/" is
			// tested as "sub". Empty names are the folder's own marker object.
			if (strName.equals("") || !FilenameUtils.wildcardMatch(FilenameUtils.getName(strName.endsWith("/") ? strName.substring(0, strName.length() - 1) : strName), strMask)) {
				continue;
			}
			HashMap<String, Object> mapFile = new HashMap<String, Object>();
			mapFile.put("FILENAME", strName);
			mapFile.put("DIRECTORY", blob.isDirectory() || strName.endsWith("/"));
			// Folder entries carry no size or update time, so both become 0.
			mapFile.put("SIZE", blob.getSize() == null ? 0L : blob.getSize());
			mapFile.put("MODIFIED_DATE", blob.getUpdateTimeOffsetDateTime() == null ? 0L : blob.getUpdateTimeOffsetDateTime().toInstant().toEpochMilli());
			mapFiles.put(strName, mapFile);
		}
		return mapFiles;
	}
}
