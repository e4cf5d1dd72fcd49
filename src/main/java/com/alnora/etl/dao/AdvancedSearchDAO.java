/*
 * Runs an advanced search over many kinds of stored objects and returns the matches as a JSON
 * string. getByFilterJSON reads objectName, objectType and objectFilterType from the request map.
 * It turns objectType, itself a JSON array of type keys, into one boolean per known kind and hands
 * everything to JiangUtils.getAdvancedSearchList. Each returned row is copied into an
 * AdvancedSearch bean by fixed column position, and the list is serialized with the shared Gson
 * instance. Any failure in that step yields one JSON object holding the exception text instead of
 * an array.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangComboItem;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

public class AdvancedSearchDAO {
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	String strMessage = "";
	JiangUtils jUtils;

	/**
	 * Every createdDate and modifiedDate in the output is written with this pattern, which has
	 * millisecond precision and a zone offset suffix.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	/**
	 * The map must hold homeDir, because it is read here while building jUtils, and a null map
	 * fails at once with NullPointerException. jUtils gets the strUserName parameter directly, so
	 * the field assignment below does not affect it.
	 */
	public AdvancedSearchDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.jUtils = new JiangUtils(this.mapConnection, strUserName, true, this.mapConnection.get("homeDir"), false);
		this.strUserName = strUserName;
	}

	/**
	 * Missing request keys become empty strings. An empty objectType leaves every kind flag false,
	 * and the result then depends on how getAdvancedSearchList treats all flags being false.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		String strObjectName = (mapJsonObj.get("objectName") == null) ? "" : mapJsonObj.get("objectName").toString();
		String strObjectType = (mapJsonObj.get("objectType") == null) ? "" : mapJsonObj.get("objectType").toString();
		String strObjectFilterType =
				(mapJsonObj.get("objectFilterType") == null) ? "" : mapJsonObj.get("objectFilterType").toString();

		boolean blnJob = false;
		boolean blnETL = false;
		boolean blnExport = false;
		boolean blnTAG = false;
		boolean blnTransmission = false;
		boolean blnMail = false;
		boolean blnLoader = false;
		boolean blnJobGroup = false;
		boolean blnAlert = false;
		boolean blnSMS = false;
		boolean blnRebuildIndex = false;
		boolean blnTableau = false;
		boolean blnGoogleAnalytics = false;
		boolean blnTwitter = false;
		boolean blnSharePoint = false;
		boolean blnCleanup = false;
		boolean blnMailTemplate = false;
		boolean blnSqoop = false;
		boolean blnWebService = false;
		boolean blnWhatsApp = false;
		boolean blnSpark = false;
		boolean blnBrowser = false;
		boolean blnMSTeams = false;
		boolean blnDeploy = false;
		boolean blnOSCommand = false;
		boolean blnConnection = false;
		boolean blnRestAPI = false;
		boolean blnGit = false;
		boolean blnExportType = false;

		// objectType arrives as JSON text such as ["JOB","ETL"], which sets blnJob and blnETL and
		// leaves every other flag false.
		if (strObjectType != null && !strObjectType.equals("")) {
			JSONParser jsonParser = new JSONParser();
			ArrayList<String> arrObjectType = new ArrayList<String>();
	
			// json-simple falls back to a JSONArray when creatArrayContainer returns null, and the
			// cast below relies on that. Objects are parsed into LinkedHashMap so their key order
			// is kept.
			ContainerFactory orderedKeyFactory = new ContainerFactory() {
				public List creatArrayContainer() {
					return null;
				}
	
				public Map createObjectContainer() {
					return new LinkedHashMap();
				}
			};
	
			// Malformed JSON, or a top-level value that is not an array, is only logged.
			// arrObjectType stays the empty list and no flag is set, so the search runs as if no
			// type had been chosen.
			try {
				Object jsonObj = jsonParser.parse(strObjectType, orderedKeyFactory);
				arrObjectType = (JSONArray) jsonObj;
			} catch (Exception ex) {
				logger.error(ex.toString());
			}
	
			// Matching is exact and case-sensitive, so "job" sets nothing. Unknown keys are
			// skipped, and a repeated key just sets the same flag again.
			for (String strKey : arrObjectType) {
				if (strKey.equals("JOB"))
					blnJob = true;
				else if (strKey.equals("ETL"))
					blnETL = true;
				else if (strKey.equals("EXPORT"))
					blnExport = true;
				else if (strKey.equals("TAG"))
					blnTAG = true;
				else if (strKey.equals("TRANSMISSION"))
					blnTransmission = true;
				else if (strKey.equals("MAIL"))
					blnMail = true;
				else if (strKey.equals("LOADER"))
					blnLoader = true;
				else if (strKey.equals("JOB_GROUP"))
					blnJobGroup = true;
				else if (strKey.equals("ALERT"))
					blnAlert = true;
				else if (strKey.equals("SMS"))
					blnSMS = true;
				else if (strKey.equals("REBUILD_INDEX"))
					blnRebuildIndex = true;
				else if (strKey.equals("TABLEAU"))
					blnTableau = true;
				else if (strKey.equals("GOOGLE_ANALYTICS"))
					blnGoogleAnalytics = true;
				else if (strKey.equals("TWITTER"))
					blnTwitter = true;
				else if (strKey.equals("SHAREPOINT"))
					blnSharePoint = true;
				else if (strKey.equals("CLEANUP"))
					blnCleanup = true;
				else if (strKey.equals("MAIL_TEMPLATE"))
					blnMailTemplate = true;
				else if (strKey.equals("SQOOP"))
					blnSqoop = true;
				else if (strKey.equals("WEBSERVICE"))
					blnWebService = true;
				else if (strKey.equals("WHATSAPP"))
					blnWhatsApp = true;
				else if (strKey.equals("SPARK"))
					blnSpark = true;
				else if (strKey.equals("BROWSER"))
					blnBrowser = true;
				else if (strKey.equals("MSTEAMS"))
					blnMSTeams = true;
				else if (strKey.equals("DEPLOY"))
					blnDeploy = true;
				else if (strKey.equals("OS_COMMAND"))
					blnOSCommand = true;
				else if (strKey.equals("CONNECTION"))
					blnConnection = true;
				else if (strKey.equals("REST_API"))
					blnRestAPI = true;
				else if (strKey.equals("GIT"))
					blnGit = true;
				else if (strKey.equals("EXPORT_TYPE"))
					blnExportType = true;
			}
		}

		String strReturn = "";
		try {
			// A date string in columns 5 or 7 that does not fit this pattern makes parse throw,
			// and the whole call then returns the error object.
			SimpleDateFormat dateFormat2 = new SimpleDateFormat(JiangUtilsV2.messageFormat("7.10"));
			// The flags are passed by position, so this argument order has to line up with the
			// parameter list of getAdvancedSearchList.
			Object[][] objAdvancedSearchTable = jUtils.getAdvancedSearchList(strObjectFilterType, strObjectName, blnJob,
					blnETL, blnExport, blnTAG, blnTransmission, blnMail, blnLoader, blnJobGroup, blnAlert, blnSMS,
					blnRebuildIndex, blnTableau, blnGoogleAnalytics, blnTwitter, blnSharePoint, blnCleanup,
					blnMailTemplate, blnSqoop, blnWebService, blnWhatsApp, blnSpark, blnBrowser, blnMSTeams, blnDeploy,
					blnOSCommand, blnConnection, blnRestAPI, blnExportType, blnGit);

			LinkedList<AdvancedSearch> lstAdvancedSearch = new LinkedList<AdvancedSearch>();

			for (int countObjects = 0; countObjects < objAdvancedSearchTable.length; countObjects++) {
				AdvancedSearch advancedSearch = new AdvancedSearch();
				// ROW ORDER MUST BE THE SAME AS DEFINED ON getAdvancedSearchList METHOD IN JiangUtils.java

				advancedSearch.setObjectGroup(String.valueOf(objAdvancedSearchTable[countObjects][0]));

				// Column 1 is a JiangComboItem: its value becomes objectID and its key becomes
				// objectName. A cell of any other type throws ClassCastException and ends in the
				// error object.
				advancedSearch.setObjectID(Integer.valueOf(((JiangComboItem) objAdvancedSearchTable[countObjects][1]).getValue()));

				advancedSearch.setObjectName(((JiangComboItem) objAdvancedSearchTable[countObjects][1]).getKey());
				advancedSearch.setObjectType(String.valueOf(objAdvancedSearchTable[countObjects][2]));
				// String.valueOf turns a null cell into the text "null" rather than failing, so
				// these string fields never receive a Java null from the table.
				advancedSearch.setFlgLocked(String.valueOf(objAdvancedSearchTable[countObjects][3]));
				advancedSearch.setCreatedBy(String.valueOf(objAdvancedSearchTable[countObjects][4]));
				advancedSearch.setCreatedDate(dateFormat2.parse(String.valueOf(objAdvancedSearchTable[countObjects][5])));
				advancedSearch.setModifiedBy(String.valueOf(objAdvancedSearchTable[countObjects][6]));
				advancedSearch.setModifiedDate(dateFormat2.parse(String.valueOf(objAdvancedSearchTable[countObjects][7])));
				lstAdvancedSearch.add(advancedSearch);
			}

			// A search with no matching rows produces the empty array [].
			strReturn = gson.toJson(lstAdvancedSearch);
		} catch (Exception ex) {
			// Callers get either a JSON array of results or one JSON object with message set to
			// the exception text, so they must check which shape came back.
			logger.error("Error - " + ex.toString());
			AdvancedSearch advancedSearch = new AdvancedSearch();
			advancedSearch.setMessage(ex.toString());
			strReturn = gson.toJson(advancedSearch);
		}
		return strReturn;
	}
}
