/*
 * Wraps one S3Client to upload, delete, copy, move and list objects, addressed by path strings
 * instead of separate bucket and key arguments. The constructor chooses the credentials and either
 * a region or a custom endpoint once. Every public method then sends its paths through splitPath
 * to get the bucket and key. The folder-wide methods, deleteFolder and list, page through
 * ListObjectsV2 with continuation tokens. The public calls are independent of each other, so they
 * need no particular order.
 */
package com.alnora.etl.common;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3ClientBuilder;
import software.amazon.awssdk.services.s3.model.CommonPrefix;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Request;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Response;
import software.amazon.awssdk.services.s3.model.S3Object;

/**
 * Files on AWS S3 (the AWS-S3 connection: its URL is the region, e.g. us-east-1, or the endpoint
 * URL of an S3-compatible service; its user and password are the access key and the secret key).
 * Paths are bucket/key, with or without a leading "/" or "s3://"; a path ending with "/" is a
 * folder.
 */
public class AWSS3Utils {

	/**
	 * Built once in the constructor and shared by every call; the region or endpoint cannot be
	 * changed afterwards.
	 */
	S3Client s3Client;
	Logger logger;

	public AWSS3Utils(String strURL, String strAccessKey, String strSecretKey, Logger logger) {
		this.logger = logger;
		S3ClientBuilder builder = S3Client.builder();
		// A null or empty access key falls back to the SDK's default provider chain, and the
		// secret key is then ignored.
		if (strAccessKey != null && !strAccessKey.equals("")) {
			builder.credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create(strAccessKey, strSecretKey)));
		} else {
			builder.credentialsProvider(DefaultCredentialsProvider.create());
		}
		// An http or https URL is used as the service endpoint and the region is fixed to
		// us-east-1; path-style addressing puts the bucket in the URL path instead of the host
		// name.
		if (strURL != null && (strURL.startsWith("http://") || strURL.startsWith("https://"))) {
			builder.endpointOverride(URI.create(strURL)).region(Region.US_EAST_1).forcePathStyle(true);
		} else {
			// Anything else is taken as a region name, so an invalid region name is only caught by
			// the SDK.
			builder.region(Region.of(strURL == null || strURL.equals("") ? "us-east-1" : strURL));
		}
		this.s3Client = builder.build();
	}

	// "bucket/dir/file" -> {"bucket", "dir/file"}
	private String[] splitPath(String strPath) {
		// Backslashes become slashes, so a Windows-style path like "bucket\dir\a.csv" splits the
		// same way as "bucket/dir/a.csv".
		String strPathTmp = strPath.replace("\\", "/");
		if (strPathTmp.startsWith("s3://")) {
			strPathTmp = strPathTmp.substring(5);
		}
		// Every leading slash is stripped, so "//bucket/x" still yields the bucket "bucket".
		while (strPathTmp.startsWith("/")) {
			strPathTmp = strPathTmp.substring(1);
		}
		int intSeparator = strPathTmp.indexOf("/");
		// A bare bucket such as "bucket" gets an empty key, which the callers treat as the bucket
		// root.
		if (intSeparator == -1) {
			return new String[] { strPathTmp, "" };
		}
		return new String[] { strPathTmp.substring(0, intSeparator), strPathTmp.substring(intSeparator + 1) };
	}

	/**
	 * Uploads the local file into the remote folder under its own name.
	 */
	public boolean addFile(String strLocalFile, String strRemotePath) throws Exception {
		File fileLocal = new File(strLocalFile);
		String[] arrPath = splitPath(strRemotePath);
		// A slash is added only when the key is a non-empty folder without one; for example
		// "bucket/dir" with "/tmp/a.csv" gives the key "dir/a.csv", and "bucket" alone gives
		// "a.csv".
		String strKey = arrPath[1] + (arrPath[1].equals("") || arrPath[1].endsWith("/") ? "" : "/") + fileLocal.getName();
		s3Client.putObject(b -> b.bucket(arrPath[0]).key(strKey), RequestBody.fromFile(fileLocal));
		// The result is always true; failures reach the caller as exceptions from putObject.
		return true;
	}

	public boolean deleteFile(String strPath) throws Exception {
		String[] arrPath = splitPath(strPath);
		s3Client.deleteObject(b -> b.bucket(arrPath[0]).key(arrPath[1]));
		return true;
	}

	/**
	 * Deletes every object below the folder.
	 */
	public void deleteFolder(String strPath) throws Exception {
		String[] arrPath = splitPath(strPath);
		// The trailing slash keeps "dir" from also matching "dir2/...", and an empty key matches
		// the whole bucket.
		String strPrefix = arrPath[1].equals("") || arrPath[1].endsWith("/") ? arrPath[1] : arrPath[1] + "/";
		// listKeys reads every page before the first delete runs, so the deletes do not change the
		// listing while it is being paged. Each object is removed with its own request.
		for (String strKey : listKeys(arrPath[0], strPrefix)) {
			s3Client.deleteObject(b -> b.bucket(arrPath[0]).key(strKey));
		}
	}

	/**
	 * Copies an object; a destination ending with "/" receives it under its own name.
	 */
	public void copyFile(String strSource, String strDestiny) throws Exception {
		String[] arrSource = splitPath(strSource);
		String[] arrDestiny = splitPath(strDestiny);
		// A destination that is empty or ends with "/" gets the source's file name; for example
		// "b1/in/a.csv" copied to "b2/out/" becomes "out/a.csv" in b2.
		String strDestinyKey = arrDestiny[1].equals("") || arrDestiny[1].endsWith("/") ? arrDestiny[1] + FilenameUtils.getName(arrSource[1]) : arrDestiny[1];
		s3Client.copyObject(b -> b.sourceBucket(arrSource[0]).sourceKey(arrSource[1]).destinationBucket(arrDestiny[0]).destinationKey(strDestinyKey));
	}

	public void renameFile(String strSource, String strDestiny) throws Exception {
		// The copy runs first, so if it throws the source is left in place; the delete follows
		// only after the copy succeeds.
		copyFile(strSource, strDestiny);
		deleteFile(strSource);
	}

	/**
	 * The objects of a folder whose name matches the mask (* and ?), keyed by their key below the
	 * folder; without recursive only the folder's own level is read, its subfolders listed as
	 * directories.
	 */
	public HashMap<String, HashMap<String, Object>> list(String strPath, String strMask, boolean blnRecursive) throws Exception {
		HashMap<String, HashMap<String, Object>> mapFiles = new HashMap<String, HashMap<String, Object>>();
		String[] arrPath = splitPath(strPath);
		String strPrefix = arrPath[1].equals("") || arrPath[1].endsWith("/") ? arrPath[1] : arrPath[1] + "/";
		String strToken = null;
		do {
			// Each page asks again with the same prefix, carrying on from the token of the
			// previous page; the first request has a null token.
			ListObjectsV2Request.Builder request = ListObjectsV2Request.builder().bucket(arrPath[0]).prefix(strPrefix).continuationToken(strToken);
			if (!blnRecursive) {
				// With "/" as the delimiter, keys below a deeper folder come back as common
				// prefixes instead of objects.
				request.delimiter("/");
			}
			ListObjectsV2Response response = s3Client.listObjectsV2(request.build());
			for (S3Object s3Object : response.contents()) {
				String strName = s3Object.key().substring(strPrefix.length());
				// An empty name is the folder marker object whose key equals the prefix itself.
				// The mask is tested against the last path part only, so with recursion
				// "sub/a.csv" matches "*.csv".
				if (strName.equals("") || !FilenameUtils.wildcardMatch(FilenameUtils.getName(strName), strMask)) {
					continue;
				}
				HashMap<String, Object> mapFile = new HashMap<String, Object>();
				mapFile.put("FILENAME", strName);
				mapFile.put("DIRECTORY", strName.endsWith("/"));
				mapFile.put("SIZE", s3Object.size());
				// The modified date is stored as epoch milliseconds.
				mapFile.put("MODIFIED_DATE", s3Object.lastModified().toEpochMilli());
				mapFiles.put(strName, mapFile);
			}
			// These entries are the subfolders. For example, with the prefix "dir/", the key
			// "dir/sub/a.txt" gives the entry "sub/" with size and date 0. The mask is not applied
			// to these entries.
			for (CommonPrefix commonPrefix : response.commonPrefixes()) {
				String strName = commonPrefix.prefix().substring(strPrefix.length());
				HashMap<String, Object> mapFile = new HashMap<String, Object>();
				mapFile.put("FILENAME", strName);
				mapFile.put("DIRECTORY", true);
				mapFile.put("SIZE", 0L);
				mapFile.put("MODIFIED_DATE", 0L);
				mapFiles.put(strName, mapFile);
			}
			// The loop ends when a response is not truncated.
			strToken = response.isTruncated() ? response.nextContinuationToken() : null;
		} while (strToken != null);
		return mapFiles;
	}

	private ArrayList<String> listKeys(String strBucket, String strPrefix) {
		ArrayList<String> lstKeys = new ArrayList<String>();
		String strToken = null;
		do {
			// No delimiter is set, so keys at every depth below the prefix are returned.
			ListObjectsV2Response response = s3Client.listObjectsV2(ListObjectsV2Request.builder().bucket(strBucket).prefix(strPrefix).continuationToken(strToken).build());
			for (S3Object s3Object : response.contents()) {
				lstKeys.add(s3Object.key());
			}
			strToken = response.isTruncated() ? response.nextContinuationToken() : null;
		} while (strToken != null);
		return lstKeys;
	}
}
