/*
 * Copies metadata rows between two JDBC connections by walking from one named row outward. upload
 * opens a fresh destination connection with auto-commit off for each call, while the source
 * connection is opened once and reused until closeSourceConnection. copyObject reads the source
 * row, mapReferences rewrites its foreign ids, recursing into copyObject for connections and job
 * commands and into copyReference for JETL_R rows, writeRow inserts or updates it, and
 * copyChildren replaces its child rows. Table column lists are cached per connection under "S:"
 * and "D:" keys, and the "D:" entries are dropped whenever a new destination is opened. The
 * preview flag lives in a field that writeRow and copyChildren check.
 */
package com.alnora.etl.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Copies object definitions (jobs, ETLs, exports, transmissions ...) by name from a source JETL
 * metadata database to a destination one, as the deploy job (UPLOAD, DOWNLOAD) and the object
 * upload do. The source is the connection map given to the constructor; the destination is the
 * map given to each uploadX call (for an UPLOAD, the other server's metadata connection that
 * JETLClientUtils.getConnectionParameter returned).
 *
 * An object is matched by its name: an existing row of that name is updated, else one is inserted.
 * The ids it holds are carried over by name: a connection (any *CONNECTION_ID column) is inserted
 * at the destination when it has none of that name (an existing connection is left as it is, since
 * each server keeps its own addresses and passwords), a reference row (a column X_ID with a table
 * JETL_R_X) is matched by SHDESC and inserted when missing, a job's COMMAND is the id of the object
 * of its type, which is copied first. Rules, dependencies and details of an alert, a cleanup and a
 * job are replaced by those of the source.
 *
 * Every object handled goes into getPreviewMapObject() under "name#JETL_UPLOAD#TYPE" with ID (the
 * source id), NAME, TYPE and ACTION (INSERT or UPDATE). With preview set nothing is written.
 */
public class JETLUploadUtils {

	/** type, table, id column, name column */
	static final String[][] OBJECT_TYPES = {
		{"ALERT", "JETL_T_ALERT", "ALERT_ID", "ALERT_NAME"},
		{"BROWSER", "JETL_T_BROWSER", "BROWSER_ID", "BROWSER_NAME"},
		{"CLEANUP", "JETL_T_CLEANUP", "CLEANUP_ID", "CLEANUP_NAME"},
		{"CONNECTION", "JETL_T_CONNECTION", "CONNECTION_ID", "CONNECTION_NAME"},
		{"DATAMODEL_DATA_FLOW", "JETL_T_DM_DATA_FLOW", "DATA_FLOW_ID", "DATA_FLOW_NAME"},
		{"DATAMODEL_GLOSSARY_TERM", "JETL_R_DM_GLOSSARY_TERM", "DATAMODEL_GLOSSARY_TERM_ID", "SHDESC"},
		{"DATAMODEL_PHYSICAL_ENTITY", "JETL_T_DM_PHYSICAL_ENTITY", "PHYSICAL_ENTITY_ID", "PHYSICAL_ENTITY_NAME"},
		{"DATAMODEL_PHYSICAL_MODEL", "JETL_T_DM_PHYSICAL_MODEL", "PHYSICAL_MODEL_ID", "PHYSICAL_MODEL_NAME"},
		{"DEPLOY", "JETL_T_DEPLOY", "DEPLOY_ID", "DEPLOY_NAME"},
		{"EMAIL", "JETL_T_MAIL", "MAIL_ID", "MAIL_NAME"},
		{"ETL", "JETL_T_ETL", "ETL_ID", "ETL_NAME"},
		{"EXPORT", "JETL_T_EXPORT", "EXPORT_ID", "EXPORT_NAME"},
		{"EXPORT_TYPE", "JETL_R_EXPORT_TYPE", "EXPORT_TYPE_ID", "SHDESC"},
		{"GIT", "JETL_T_GIT", "GIT_ID", "GIT_NAME"},
		{"GOOGLE ANALYTICS", "JETL_T_GOOGLE_ANALYTICS", "GOOGLE_ANALYTICS_ID", "GOOGLE_ANALYTICS_NAME"},
		{"JOB", "JETL_T_JOB", "JOB_ID", "JOB_NAME"},
		{"JOB_GROUP", "JETL_R_JOB_GROUP", "JOB_GROUP_ID", "SHDESC"},
		{"LOADER", "JETL_T_LOADER", "LOADER_ID", "LOADER_NAME"},
		{"MAIL_TEMPLATE", "JETL_T_MAIL_TEMPLATE", "MAIL_TEMPLATE_ID", "SHDESC"},
		{"MSTEAMS", "JETL_T_MSTEAMS", "MSTEAMS_ID", "MSTEAMS_NAME"},
		{"OS_COMMAND", "JETL_T_OS_COMMAND", "OS_COMMAND_ID", "OS_COMMAND_NAME"},
		{"REBUILD_INDEX", "JETL_T_REBUILD_INDEX", "REBUILD_INDEX_ID", "REBUILD_INDEX_NAME"},
		{"REST_API", "JETL_T_REST_API", "REST_API_ID", "REST_API_NAME"},
		{"SHAREPOINT", "JETL_T_SHAREPOINT", "SHAREPOINT_ID", "SHAREPOINT_NAME"},
		{"SMS", "JETL_T_SMS", "SMS_ID", "SMS_NAME"},
		{"SPARK", "JETL_T_SPARK", "SPARK_ID", "SPARK_NAME"},
		{"SQOOP", "JETL_T_SQOOP", "SQOOP_ID", "SQOOP_NAME"},
		{"TABLEAU", "JETL_T_TABLEAU", "TABLEAU_ID", "TABLEAU_NAME"},
		{"TAG", "JETL_T_TAG", "TAG_ID", "TAG_NAME"},
		{"TRANSMISSAO", "JETL_T_TRANSMISSION", "TRANSMISSION_ID", "TRANSMISSION_NAME"},
		{"TWITTER", "JETL_T_TWITTER", "TWITTER_ID", "TWITTER_NAME"},
		{"WEBSERVICE", "JETL_T_WEBSERVICE", "WEBSERVICE_ID", "WEBSERVICE_NAME"},
		{"WHATSAPP", "JETL_T_WHATSAPP", "WHATSAPP_ID", "WHATSAPP_NAME"}
	};

	/** type, child table, column holding the object's id, column left to the destination (its own key) */
	static final String[][] CHILD_TABLES = {
		{"ALERT", "JETL_L_ALERT_DEPENDENCY", "ALERT_ID", ""},
		{"CLEANUP", "JETL_L_CLEANUP_RULES", "CLEANUP_ID", "CLEANUP_RULE_ID"},
		{"JOB", "JETL_T_JOB_DETAIL", "JOB_ID", ""},
		{"JOB", "JETL_L_JOB_DEPENDENCY", "JOB_ID", ""}
	};

	/** reference columns whose table is not named after them */
	static final String[][] REFERENCE_ALIASES = {
		{"PRIVATE_KEY_ENCRYPT_FILE_ID", "JETL_R_ENCRYPT_KEY_FILE"},
		{"PUBLIC_KEY_ENCRYPT_FILE_ID", "JETL_R_ENCRYPT_KEY_FILE"}
	};

	Logger logger;
	HashMap<String, String> mapSourceConnection;
	String strUserName;
	JETLClientUtils jetlClientUtils;
	boolean blnServer;
	/**
	 * Opened lazily by startSource and kept across upload calls; only closeSourceConnection closes
	 * it.
	 */
	Connection connSource;
	/**
	 * Replaced on each upload call and closed in its finally block, so it is null between calls.
	 */
	Connection connDestiny;
	/**
	 * Set at the start of each upload so that the nested copyObject, writeRow and copyChildren
	 * calls see it without passing it down.
	 */
	boolean blnPreview;
	/**
	 * Insertion-ordered and never cleared, so it accumulates every object handled across calls.
	 * The type in the key keeps equal names of different types apart; handling the same name and
	 * type again replaces the value but keeps its first position.
	 */
	HashMap<String, HashMap<String, String>> mapPreviewObject = new LinkedHashMap<String, HashMap<String, String>>();

	/**
	 * Opens nothing; connections are made on the first upload.
	 */
	public JETLUploadUtils(Logger logger, HashMap<String, String> mapSourceConnection, String strUserName, JETLClientUtils jetlClientUtils, boolean blnServer) {
		this.logger = logger;
		this.mapSourceConnection = mapSourceConnection;
		this.strUserName = strUserName;
		this.jetlClientUtils = jetlClientUtils;
		this.blnServer = blnServer;
	}

	public HashMap<String, HashMap<String, String>> getPreviewMapObject() {
		return mapPreviewObject;
	}

	/**
	 * Set back to null so that a later upload opens a new source connection.
	 */
	public void closeSourceConnection() throws Exception {
		if (connSource != null) {
			connSource.close();
			connSource = null;
		}
	}

	/**
	 * Each of these wrappers only picks the type key of OBJECT_TYPES and drops the returned id.
	 */
	public void uploadAlert(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("ALERT", strName, mapDestiny, blnPreview); }
	public void uploadBrowser(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("BROWSER", strName, mapDestiny, blnPreview); }
	public void uploadCleanup(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("CLEANUP", strName, mapDestiny, blnPreview); }
	public void uploadDataModelDataFlow(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("DATAMODEL_DATA_FLOW", strName, mapDestiny, blnPreview); }
	public void uploadDataModelGlossaryTerm(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("DATAMODEL_GLOSSARY_TERM", strName, mapDestiny, blnPreview); }
	public void uploadDataModelPhysicalEntity(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("DATAMODEL_PHYSICAL_ENTITY", strName, mapDestiny, blnPreview); }
	public void uploadDataModelPhysicalModel(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("DATAMODEL_PHYSICAL_MODEL", strName, mapDestiny, blnPreview); }
	public void uploadDeploy(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("DEPLOY", strName, mapDestiny, blnPreview); }
	public void uploadETL(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("ETL", strName, mapDestiny, blnPreview); }
	public void uploadExport(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("EXPORT", strName, mapDestiny, blnPreview); }
	public void uploadExportType(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("EXPORT_TYPE", strName, mapDestiny, blnPreview); }
	public void uploadGit(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("GIT", strName, mapDestiny, blnPreview); }
	public void uploadGoogleAnalytics(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("GOOGLE ANALYTICS", strName, mapDestiny, blnPreview); }
	public void uploadJobGroup(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("JOB_GROUP", strName, mapDestiny, blnPreview); }
	public void uploadLoader(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("LOADER", strName, mapDestiny, blnPreview); }
	public void uploadMSTeams(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("MSTEAMS", strName, mapDestiny, blnPreview); }
	public void uploadMail(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("EMAIL", strName, mapDestiny, blnPreview); }
	public void uploadMailTemplate(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("MAIL_TEMPLATE", strName, mapDestiny, blnPreview); }
	public void uploadOSCommand(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("OS_COMMAND", strName, mapDestiny, blnPreview); }
	public void uploadRebuildIndex(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("REBUILD_INDEX", strName, mapDestiny, blnPreview); }
	public void uploadRestAPI(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("REST_API", strName, mapDestiny, blnPreview); }
	public void uploadSMS(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("SMS", strName, mapDestiny, blnPreview); }
	public void uploadSharePoint(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("SHAREPOINT", strName, mapDestiny, blnPreview); }
	public void uploadSpark(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("SPARK", strName, mapDestiny, blnPreview); }
	public void uploadSqoop(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("SQOOP", strName, mapDestiny, blnPreview); }
	public void uploadTableau(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("TABLEAU", strName, mapDestiny, blnPreview); }
	public void uploadTag(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("TAG", strName, mapDestiny, blnPreview); }
	public void uploadTransmission(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("TRANSMISSAO", strName, mapDestiny, blnPreview); }
	public void uploadTwitter(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("TWITTER", strName, mapDestiny, blnPreview); }
	public void uploadWebservice(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("WEBSERVICE", strName, mapDestiny, blnPreview); }
	public void uploadWhatsApp(String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception { upload("WHATSAPP", strName, mapDestiny, blnPreview); }

	/**
	 * Copies the job, the object its COMMAND names, its details and its dependencies on jobs that
	 * the destination has; blnDependencies also copies the jobs it depends on first. A row of
	 * JETL_E_JOB_UPLOAD_LOG records strReasonUpload (a JETL_R_REASON_UPLOAD SHDESC) and
	 * strDescriptionUpload.
	 */
	public void uploadJob(String strName, HashMap<String, String> mapDestiny, boolean blnDependencies, String strReasonUpload, String strDescriptionUpload, boolean blnPreview) throws Exception {
		// Dependencies are copied with blnDependencies false, so only direct dependencies are
		// copied, each in its own transaction before the job, which lets the job's dependency rows
		// find them at the destination. A job listed as its own dependency is skipped.
		if (blnDependencies) {
			// getSourceList opens the source connection itself, since this runs before any upload
			// has done so.
			for (String strJobDependency : getSourceList("SELECT B.JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_L_JOB_DEPENDENCY L ON L.JOB_ID = A.JOB_ID INNER JOIN JETL_T_JOB B ON B.JOB_ID = L.JOB_ID_DEPENDENCY WHERE A.JOB_NAME = ?", strName)) {
				if (!strJobDependency.equals(strName)) {
					uploadJob(strJobDependency, mapDestiny, false, strReasonUpload, strDescriptionUpload, blnPreview);
				}
			}
		}
		int intJobId = upload("JOB", strName, mapDestiny, blnPreview);
		// The id is -1 when the source has no such job and 0 for a preview insert; the log row is
		// written only for a real id outside preview.
		if (intJobId > 0 && !blnPreview) {
			// upload has already committed and closed its destination connection, so the log row
			// goes in a second transaction; if it fails, the copied job stays.
			startDestiny(mapDestiny);
			try {
				// Null when the reason is null, has no matching SHDESC, or the table has no SHDESC
				// column; setObject then stores NULL.
				Object objReason = lookupDestinyId("JETL_R_REASON_UPLOAD", strReasonUpload);
				PreparedStatement pstmt = connDestiny.prepareStatement("INSERT INTO JETL_E_JOB_UPLOAD_LOG (JOB_ID, REASON_UPLOAD_ID, DESCRIPTION_UPLOAD, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES (?, ?, ?, ?, ?, ?, ?)");
				pstmt.setInt(1, intJobId);
				pstmt.setObject(2, objReason);
				pstmt.setString(3, strDescriptionUpload);
				pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(5, strUserName);
				pstmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(7, strUserName);
				pstmt.execute();
				pstmt.close();
				connDestiny.commit();
			} finally {
				closeDestiny();
			}
		}
	}

	/**
	 * No program writes job files, so there is no format to read one from: this always throws, and
	 * the deploy records the artifact as an error.
	 */
	public void uploadJobFromFile(String strFilename, HashMap<String, String> mapDestiny, boolean blnDependencies, String strReasonUpload, String strDescriptionUpload, boolean blnPreview) throws Exception {
		throw new Exception("Job file [" + strFilename + "] can't be imported: no job file format is defined !!!");
	}

	/**
	 * Copies one object and what it refers to inside one destination transaction; returns the
	 * object's id at the destination (0 in preview when it would be inserted).
	 */
	private int upload(String strType, String strName, HashMap<String, String> mapDestiny, boolean blnPreview) throws Exception {
		// Every nested step of this call reads the preview flag from the field.
		this.blnPreview = blnPreview;
		startSource();
		// A new destination each call also drops the cached destination column lists, since
		// mapDestiny may point at another database.
		startDestiny(mapDestiny);
		try {
			// The object and everything it pulls in (connections, reference rows, command objects,
			// child rows) are written in this one transaction.
			int intId = copyObject(strType, strName);
			if (!blnPreview) {
				// In preview nothing is committed; closing the connection in finally discards it.
				connDestiny.commit();
			}
			// Only -1 logs NOT_FOUND; a preview insert, which returns 0, logs OK.
			logger.info("[JETLUploadUtils][upload] " + strType + " " + strName + (blnPreview ? " (preview)" : "") + " -> " + (intId < 0 ? "NOT_FOUND" : "OK"));
			return intId;
		} catch (Exception ex) {
			// A rollback failure is ignored so that the original exception is the one rethrown.
			try { connDestiny.rollback(); } catch (Exception ignored) {}
			throw ex;
		} finally {
			closeDestiny();
		}
	}

	/**
	 * Matches the exact type key, e.g. "GOOGLE ANALYTICS" with its space or "TRANSMISSAO"; an
	 * unknown key throws.
	 */
	public static String[] getObjectType(String strType) throws Exception {
		for (String[] arrType : OBJECT_TYPES) {
			if (arrType[0].equals(strType)) return arrType;
		}
		throw new Exception("Invalid object type [" + strType + "] !!!");
	}

	/**
	 * Copies the named object of the type; -1 when the source has no such object.
	 */
	private int copyObject(String strType, String strName) throws Exception {
		String[] arrType = getObjectType(strType);
		String strTable = arrType[1], strIdColumn = arrType[2], strNameColumn = arrType[3];
		LinkedHashMap<String, Object> mapRow = null;
		// Table and column names come from OBJECT_TYPES; only the name is bound. When several rows
		// share the name, only the first one read is copied.
		PreparedStatement pstmt = connSource.prepareStatement("SELECT * FROM " + strTable + " WHERE " + strNameColumn + " = ?");
		pstmt.setString(1, strName);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
			mapRow = readRow(rs);
		}
		rs.close();
		pstmt.close();
		if (mapRow == null) {
			return -1;
		}
		Object objSourceId = mapRow.get(strIdColumn);
		Integer intDestinyId = findDestinyId(strTable, strIdColumn, strNameColumn, strName);
		// An existing connection is returned as it is: not rewritten and not added to the preview
		// map.
		if (strType.equals("CONNECTION") && intDestinyId != null) {
			return intDestinyId;
		}
		HashMap<String, String> mapPreview = new HashMap<String, String>();
		mapPreview.put("ID", String.valueOf(objSourceId));
		mapPreview.put("NAME", strName);
		mapPreview.put("TYPE", strType);
		mapPreview.put("ACTION", intDestinyId == null ? "INSERT" : "UPDATE");
		mapPreviewObject.put(strName + "#JETL_UPLOAD#" + strType, mapPreview);

		// Without the id, an insert lets the destination generate one, and an update targets
		// intDestinyId.
		mapRow.remove(strIdColumn);
		mapReferences(mapRow, strType);
		// References are mapped before the write so the row carries destination ids; the children
		// need the id it returns.
		int intId = writeRow(strTable, strIdColumn, mapRow, intDestinyId);
		for (String[] arrChild : CHILD_TABLES) {
			if (arrChild[0].equals(strType)) {
				// Runs once per matching CHILD_TABLES entry, so a JOB replaces both its details
				// and its dependencies.
				copyChildren(arrChild[1], arrChild[2], arrChild[3], objSourceId, intId);
			}
		}
		return intId;
	}

	/**
	 * Replaces the ids of a row that point at other rows by the destination's ids of the same names.
	 */
	private void mapReferences(LinkedHashMap<String, Object> mapRow, String strType) throws Exception {
		// Read before the loop because JOB_TYPE_ID itself ends in _ID and may be replaced by a
		// destination id before COMMAND is reached, while the job type lookup below needs the
		// source id.
		Object objSourceJobTypeId = mapRow.get("JOB_TYPE_ID");
		// Iterates over a copy of the column names while values are replaced in the map.
		for (String strColumn : new ArrayList<String>(mapRow.keySet())) {
			Object objValue = mapRow.get(strColumn);
			// Null references stay null.
			if (objValue == null) {
				continue;
			}
			if (strColumn.endsWith("CONNECTION_ID")) {
				String strConnectionName = getSourceValue("SELECT CONNECTION_NAME FROM JETL_T_CONNECTION WHERE CONNECTION_ID = ?", objValue);
				// Source id to name to destination id: copyObject returns the existing
				// connection's id or inserts it (0 in preview). A dangling source id becomes null.
				mapRow.put(strColumn, strConnectionName == null ? null : copyObject("CONNECTION", strConnectionName));
			} else if (strColumn.equals("JOB_ID_DEPENDENCY") || (strColumn.equals("JOB_ID") && !strType.equals("JOB"))) {
				String strJobName = getSourceValue("SELECT JOB_NAME FROM JETL_T_JOB WHERE JOB_ID = ?", objValue);
				mapRow.put(strColumn, strJobName == null ? null : findDestinyId("JETL_T_JOB", "JOB_ID", "JOB_NAME", strJobName));
			} else if (strType.equals("JOB") && strColumn.equals("COMMAND")) {
				String strJobType = getSourceValue("SELECT SHDESC FROM JETL_R_JOB_TYPE WHERE JOB_TYPE_ID = ?", objSourceJobTypeId);
				// COMMAND holds the numeric id of the object of the job's type. E.g. job type
				// "ETL", COMMAND "12": the ETL_NAME of source ETL_ID 12, say "LOAD_SALES", is
				// copied and its destination id, say 40, is written back as "40". MAIL and
				// TRANSMISSION are renamed to their OBJECT_TYPES keys; a non-numeric COMMAND or a
				// type not in OBJECT_TYPES is left unchanged.
				String strCommandType = "MAIL".equals(strJobType) ? "EMAIL" : "TRANSMISSION".equals(strJobType) ? "TRANSMISSAO" : strJobType;
				for (String[] arrType : OBJECT_TYPES) {
					if (arrType[0].equals(strCommandType) && objValue.toString().matches("\\d+")) {
						String strObjectName = getSourceValue("SELECT " + arrType[3] + " FROM " + arrType[1] + " WHERE " + arrType[2] + " = ?", Integer.valueOf(objValue.toString()));
						if (strObjectName != null) {
							int intCommandId = copyObject(strCommandType, strObjectName);
							mapRow.put(strColumn, String.valueOf(intCommandId));
						}
					}
				}
			} else if (strColumn.endsWith("_ID")) {
				// A column whose reference table cannot be found keeps its source value.
				String strReferenceTable = getReferenceTable(strColumn);
				if (strReferenceTable != null) {
					mapRow.put(strColumn, copyReference(strReferenceTable, objValue));
				}
			}
		}
	}

	/** The JETL_R table a column X_ID points at, trying X, then X without its first words; or null. */
	private String getReferenceTable(String strColumn) throws Exception {
		for (String[] arrAlias : REFERENCE_ALIASES) {
			if (arrAlias[0].equals(strColumn)) return arrAlias[1];
		}
		// Strips "_ID" and drops leading words until a JETL_R table with SHDESC exists on the
		// source, e.g. "SOURCE_FILE_TYPE_ID" tries JETL_R_SOURCE_FILE_TYPE, JETL_R_FILE_TYPE, then
		// JETL_R_TYPE, and gives null after that.
		String strBase = strColumn.substring(0, strColumn.length() - 3);
		while (true) {
			if (tableHasColumn(connSource, "JETL_R_" + strBase, "SHDESC")) {
				return "JETL_R_" + strBase;
			}
			if (strBase.indexOf("_") < 0) return null;
			strBase = strBase.substring(strBase.indexOf("_") + 1);
		}
	}

	/** The destination id of the reference row with the source row's SHDESC, inserted when missing. */
	private Object copyReference(String strTable, Object objSourceId) throws Exception {
		// The table's first column is taken as its id column, on each side separately.
		String strIdColumn = getFirstColumn(connSource, strTable);
		PreparedStatement pstmt = connSource.prepareStatement("SELECT * FROM " + strTable + " WHERE " + strIdColumn + " = ?");
		pstmt.setObject(1, objSourceId);
		ResultSet rs = pstmt.executeQuery();
		LinkedHashMap<String, Object> mapRow = rs.next() ? readRow(rs) : null;
		rs.close();
		pstmt.close();
		// A row that is missing or has no SHDESC maps to null, so the referring column is written
		// as NULL.
		if (mapRow == null || mapRow.get("SHDESC") == null) {
			return null;
		}
		Integer intDestinyId = findDestinyId(strTable, getFirstColumn(connDestiny, strTable), "SHDESC", mapRow.get("SHDESC").toString());
		if (intDestinyId != null) {
			return intDestinyId;
		}
		mapRow.remove(strIdColumn);
		// The reference row's own references are mapped too; the empty type makes any JOB_ID in it
		// a lookup.
		mapReferences(mapRow, "");
		// Inserted with a generated id; in preview this returns 0.
		return writeRow(strTable, strIdColumn, mapRow, null);
	}

	private void copyChildren(String strTable, String strParentColumn, String strOwnKey, Object objSourceParentId, int intDestinyParentId) throws Exception {
		// Source rows are read even in preview, though nothing is done with them then.
		ArrayList<LinkedHashMap<String, Object>> lstRows = new ArrayList<LinkedHashMap<String, Object>>();
		PreparedStatement pstmt = connSource.prepareStatement("SELECT * FROM " + strTable + " WHERE " + strParentColumn + " = ?");
		pstmt.setObject(1, objSourceParentId);
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) {
			lstRows.add(readRow(rs));
		}
		rs.close();
		pstmt.close();
		if (blnPreview) {
			return;
		}
		// Delete then insert, so the destination's children become exactly the source's, minus
		// skipped dependencies.
		pstmt = connDestiny.prepareStatement("DELETE FROM " + strTable + " WHERE " + strParentColumn + " = ?");
		pstmt.setInt(1, intDestinyParentId);
		pstmt.execute();
		pstmt.close();
		for (LinkedHashMap<String, Object> mapRow : lstRows) {
			// The destination generates its own key; an empty key name removes nothing.
			mapRow.remove(strOwnKey);
			// The parent column is taken out before mapping so it is not translated as a job
			// reference, and is put back with the destination parent id afterwards.
			mapRow.remove(strParentColumn);
			mapReferences(mapRow, strTable);
			// A dependency on a job the destination lacks was mapped to null, and the row is left
			// out rather than written.
			if (mapRow.containsKey("JOB_ID_DEPENDENCY") && mapRow.get("JOB_ID_DEPENDENCY") == null) {
				logger.info("[JETLUploadUtils][copyChildren] " + strTable + " - dependency skipped: the job is not at the destination.");
				continue;
			}
			mapRow.put(strParentColumn, intDestinyParentId);
			// No id column: a plain insert whose return value is 0 and unused.
			writeRow(strTable, null, mapRow, null);
		}
	}

	/**
	 * Inserts the row (or updates the row of id intDestinyId) with the columns the destination
	 * table has, stamping the creation and modification columns; returns the row's id.
	 */
	private int writeRow(String strTable, String strIdColumn, LinkedHashMap<String, Object> mapRow, Integer intDestinyId) throws Exception {
		// Preview returns the existing id, or 0 for a row that would be inserted, and writes
		// nothing.
		if (blnPreview) {
			return intDestinyId == null ? 0 : intDestinyId;
		}
		Timestamp tsNow = new Timestamp(System.currentTimeMillis());
		mapRow.put("MODIFIED_DATE", tsNow);
		mapRow.put("MODIFIED_BY", strUserName);
		if (intDestinyId == null) {
			mapRow.put("CREATED_DATE", tsNow);
			mapRow.put("CREATED_BY", strUserName);
		} else {
			// On update the destination keeps its own creation stamp.
			mapRow.remove("CREATED_DATE");
			mapRow.remove("CREATED_BY");
		}
		ArrayList<String> lstColumns = new ArrayList<String>();
		// Only columns the destination table has are written, so a column that exists on the
		// source alone is dropped.
		for (String strColumn : mapRow.keySet()) {
			if (tableHasColumn(connDestiny, strTable, strColumn)) lstColumns.add(strColumn);
		}
		StringBuilder sbSQL = new StringBuilder();
		if (intDestinyId == null) {
			// E.g. columns [ETL_NAME, MODIFIED_DATE] give "INSERT INTO JETL_T_ETL (ETL_NAME,
			// MODIFIED_DATE) VALUES (?, ?)".
			sbSQL.append("INSERT INTO ").append(strTable).append(" (").append(String.join(", ", lstColumns)).append(") VALUES (");
			for (int i = 0; i < lstColumns.size(); i++) sbSQL.append(i == 0 ? "?" : ", ?");
			sbSQL.append(")");
		} else {
			sbSQL.append("UPDATE ").append(strTable).append(" SET ");
			for (int i = 0; i < lstColumns.size(); i++) sbSQL.append(i == 0 ? "" : ", ").append(lstColumns.get(i)).append(" = ?");
			sbSQL.append(" WHERE ").append(strIdColumn).append(" = ?");
		}
		// The generated key is requested by column name, and only for inserts of rows that have an
		// id column.
		PreparedStatement pstmt = strIdColumn != null && intDestinyId == null ? connDestiny.prepareStatement(sbSQL.toString(), new String[] { strIdColumn }) : connDestiny.prepareStatement(sbSQL.toString());
		for (int i = 0; i < lstColumns.size(); i++) {
			pstmt.setObject(i + 1, mapRow.get(lstColumns.get(i)));
		}
		if (intDestinyId != null) {
			// The id parameter comes after all the SET values, matching the WHERE placed last.
			pstmt.setInt(lstColumns.size() + 1, intDestinyId);
		}
		pstmt.execute();
		// An update returns the id it was given; an insert returns the generated key, or 0 when
		// the driver returns none.
		int intId = intDestinyId == null ? 0 : intDestinyId;
		if (strIdColumn != null && intDestinyId == null) {
			ResultSet rs = pstmt.getGeneratedKeys();
			if (rs.next()) intId = rs.getInt(1);
			rs.close();
		}
		pstmt.close();
		return intId;
	}

	private LinkedHashMap<String, Object> readRow(ResultSet rs) throws Exception {
		LinkedHashMap<String, Object> mapRow = new LinkedHashMap<String, Object>();
		ResultSetMetaData rsmd = rs.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			// Labels are upper-cased so the rest of the class can use upper-case names whatever
			// case the driver reports.
			mapRow.put(rsmd.getColumnLabel(i).toUpperCase(), rs.getObject(i));
		}
		return mapRow;
	}

	private Integer findDestinyId(String strTable, String strIdColumn, String strNameColumn, String strName) throws Exception {
		PreparedStatement pstmt = connDestiny.prepareStatement("SELECT " + strIdColumn + " FROM " + strTable + " WHERE " + strNameColumn + " = ?");
		pstmt.setString(1, strName);
		ResultSet rs = pstmt.executeQuery();
		// Only the first matching row counts; no row gives null.
		Integer intId = rs.next() ? rs.getInt(1) : null;
		rs.close();
		pstmt.close();
		return intId;
	}

	private Object lookupDestinyId(String strTable, String strShdesc) throws Exception {
		// Also null when the table does not exist, since a missing table reads as having no
		// columns.
		if (strShdesc == null || !tableHasColumn(connDestiny, strTable, "SHDESC")) return null;
		return findDestinyId(strTable, getFirstColumn(connDestiny, strTable), "SHDESC", strShdesc);
	}

	private String getSourceValue(String strSQL, Object objParameter) throws Exception {
		PreparedStatement pstmt = connSource.prepareStatement(strSQL);
		pstmt.setObject(1, objParameter);
		ResultSet rs = pstmt.executeQuery();
		// The first column of the first row as a string; no row gives null.
		String strValue = rs.next() ? rs.getString(1) : null;
		rs.close();
		pstmt.close();
		return strValue;
	}

	private ArrayList<String> getSourceList(String strSQL, String strParameter) throws Exception {
		// Opens the source connection itself because uploadJob calls this before any upload has
		// opened it.
		startSource();
		ArrayList<String> lstValues = new ArrayList<String>();
		PreparedStatement pstmt = connSource.prepareStatement(strSQL);
		pstmt.setString(1, strParameter);
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) lstValues.add(rs.getString(1));
		rs.close();
		pstmt.close();
		return lstValues;
	}

	/**
	 * Keys are "S:" or "D:" plus the table name, e.g. "D:JETL_T_ETL"; source entries live for the
	 * whole object.
	 */
	HashMap<String, ArrayList<String>> mapTableColumns = new HashMap<String, ArrayList<String>>();

	/** The columns of a table (empty when it does not exist), read once per connection. */
	private ArrayList<String> getColumns(Connection conn, String strTable) {
		// The side is chosen by comparing identities with connSource, so any other connection is
		// filed under "D:".
		String strKey = (conn == connSource ? "S:" : "D:") + strTable;
		if (!mapTableColumns.containsKey(strKey)) {
			ArrayList<String> lstColumns = new ArrayList<String>();
			// WHERE 1 = 0 returns no rows, only the result metadata with the column labels.
			try (PreparedStatement pstmt = conn.prepareStatement("SELECT * FROM " + strTable + " WHERE 1 = 0"); ResultSet rs = pstmt.executeQuery()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) lstColumns.add(rs.getMetaData().getColumnLabel(i).toUpperCase());
			} catch (Exception ex) {
				try { conn.rollback(); } catch (Exception ignored) {}
			}
			// A failed query caches an empty list, so a missing table is not queried again and
			// reads as having no columns.
			mapTableColumns.put(strKey, lstColumns);
		}
		return mapTableColumns.get(strKey);
	}

	private boolean tableHasColumn(Connection conn, String strTable, String strColumn) {
		return getColumns(conn, strTable).contains(strColumn);
	}

	private String getFirstColumn(Connection conn, String strTable) throws Exception {
		ArrayList<String> lstColumns = getColumns(conn, strTable);
		// An empty list means the table was not found; there is no first column to use as an id.
		if (lstColumns.isEmpty()) throw new Exception("Table not found [" + strTable + "] !!!");
		return lstColumns.get(0);
	}

	private void startSource() throws Exception {
		if (connSource == null) {
			// Opened once with the driver's default auto-commit and reused until
			// closeSourceConnection.
			Class.forName(mapSourceConnection.get("driver-class"));
			connSource = DriverManager.getConnection(mapSourceConnection.get("string-conexao"), mapSourceConnection.get("usuario"), mapSourceConnection.get("senha"));
		}
	}

	private void startDestiny(HashMap<String, String> mapDestiny) throws Exception {
		Class.forName(mapDestiny.get("driver-class"));
		connDestiny = DriverManager.getConnection(mapDestiny.get("string-conexao"), mapDestiny.get("usuario"), mapDestiny.get("senha"));
		// Auto-commit is off so that one upload commits or rolls back as a whole.
		connDestiny.setAutoCommit(false);
		mapTableColumns.keySet().removeIf(k -> k.startsWith("D:"));
	}

	private void closeDestiny() {
		// Close errors are ignored; the field is cleared either way so the next call opens a new
		// connection.
		try { if (connDestiny != null) connDestiny.close(); } catch (Exception ignored) {}
		connDestiny = null;
	}
}
