/*
 * Queries Google Analytics through the Core Reporting and Management API v3 for the GOOGLE
 * ANALYTICS connection. Every public method builds a client through getAnalytics, which signs in
 * with a service account and its P12 key, through a proxy when asked. The views query takes the
 * key file and account directly. The parameter and simulation queries read them, with the view id,
 * from the connection string through getConnectionParameters. Tabular answers are packed by result
 * into a map of header and rows.
 */
package com.alnora.etl.common;

import java.io.File;
import java.net.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.analytics.Analytics;
import com.google.api.services.analytics.AnalyticsScopes;
import com.google.api.services.analytics.model.Column;
import com.google.api.services.analytics.model.Columns;
import com.google.api.services.analytics.model.GaData;
import com.google.api.services.analytics.model.Profile;
import com.google.api.services.analytics.model.Profiles;

/**
 * Google Analytics (Core Reporting and Management API v3) for the GOOGLE ANALYTICS connection,
 * whose URL holds "SERVICE_ACCOUNT_ID=...#P12_FILE=...#PROFILE_ID=..." like the job reads it:
 * the views a service account sees, the metrics and dimensions of the API, and a query's first
 * page. Results are LinkedHashMaps with "HEADER" and "DATA" (Vectors), or lists of names.
 */
public class GoogleAnalyticsUtils {
	/**
	 * The map, user name and home folder are passed to JiangUtils to look up the proxy and the
	 * connection definition.
	 */
	HashMap<String, String> mapConnection;
	String strUserName;
	String strHomeDir;
	Logger logger;

	public GoogleAnalyticsUtils(HashMap<String, String> _mapConnection, String _strUserName, String _strHomeDir, Logger _logger) {
		mapConnection = _mapConnection;
		strUserName = _strUserName;
		strHomeDir = _strHomeDir;
		logger = _logger;
	}

	/** The views (profiles) the service account reaches: account, property and view ids and names. */
	public Object getGoogleAnalyticsViews(String _strP12File, String _strServiceAccountEmail, boolean _blnUseProxy) throws Exception {
		Analytics analytics = getAnalytics(_strP12File, _strServiceAccountEmail, _blnUseProxy);
		Vector<Object> vctHeader = new Vector<Object>(List.of("ACCOUNT_ID", "WEB_PROPERTY_ID", "PROFILE_ID", "PROFILE_NAME"));
		Vector<Object> vctData = new Vector<Object>();
		// Using "~all" for both account and property lists every view reachable by the service
		// account.
		Profiles profiles = analytics.management().profiles().list("~all", "~all").execute();
		// The item list is null when the account sees no views, which leaves DATA empty.
		if (profiles.getItems() != null) {
			for (Profile profile : profiles.getItems()) {
				vctData.add(new Vector<Object>(List.of(profile.getAccountId(), profile.getWebPropertyId(), profile.getId(), profile.getName())));
			}
		}
		return result(vctHeader, vctData);
	}

	/** The metrics and dimensions of the API: "METRICS" and "DIMENSIONS", each a Vector of ids. */
	public Object getGoogleAnalyticsQueryParameters(int _intConnectionId, boolean _blnUseProxy, HashMap<String, String> _mapConnection) throws Exception {
		// The array holds {account id, P12 file, view id}, and getAnalytics takes the file first,
		// hence the order 1, 0.
		String[] arrParameters = getConnectionParameters(_intConnectionId, _mapConnection);
		Analytics analytics = getAnalytics(arrParameters[1], arrParameters[0], _blnUseProxy);
		Vector<String> vctMetrics = new Vector<String>();
		Vector<String> vctDimensions = new Vector<String>();
		Columns columns = analytics.metadata().columns().list("ga").execute();
		if (columns.getItems() != null) {
			for (Column column : columns.getItems()) {
				// A column whose "type" attribute is anything but METRIC, including a missing
				// attribute, is counted as a dimension.
				if ("METRIC".equals(column.getAttributes().get("type"))) {
					vctMetrics.add(column.getId());
				} else {
					vctDimensions.add(column.getId());
				}
			}
		}
		LinkedHashMap<String, Object> mapResult = new LinkedHashMap<String, Object>();
		mapResult.put("METRICS", vctMetrics);
		mapResult.put("DIMENSIONS", vctDimensions);
		return mapResult;
	}

	/** The first page of the query on the connection's view, as the GOOGLE ANALYTICS job would read it. */
	public Object getGoogleAnalyticsSimulation(int _intConnectionId, boolean _blnUseProxy, String _strStartDate, String _strEndDate, String _strMetrics,
			String _strDimensions, String _strSort, String _strFilters, String _strSegments, String _strSamplingLevel, String _strIncludeEmptyRows,
			String _strStartIndex, String _strMaxResults, HashMap<String, String> _mapConnection, String _strHomeDir) throws Exception {
		String[] arrParameters = getConnectionParameters(_intConnectionId, _mapConnection);
		Analytics analytics = getAnalytics(arrParameters[1], arrParameters[0], _blnUseProxy);
		// The view id gets the "ga:" prefix, so PROFILE_ID=12345 queries "ga:12345".
		Analytics.Data.Ga.Get ga = analytics.data().ga().get("ga:" + arrParameters[2], _strStartDate, _strEndDate, _strMetrics);
		// An empty string leaves the option unset, so the API default applies.
		if (!_strDimensions.equals("")) ga.setDimensions(_strDimensions);
		if (!_strSort.equals("")) ga.setSort(_strSort);
		if (!_strFilters.equals("")) ga.setFilters(_strFilters);
		if (!_strSegments.equals("")) ga.setSegment(_strSegments);
		// For sampling level and start index, "0" also counts as unset.
		if (!_strSamplingLevel.equals("") && !_strSamplingLevel.equals("0")) ga.setSamplingLevel(_strSamplingLevel);
		// Any non-empty value other than "N" includes empty rows: "Y" gives true and "N" gives
		// false.
		if (!_strIncludeEmptyRows.equals("")) ga.setIncludeEmptyRows(!_strIncludeEmptyRows.equals("N"));
		if (!_strStartIndex.equals("") && !_strStartIndex.equals("0")) ga.setStartIndex(Integer.parseInt(_strStartIndex));
		// Rows are capped at 100 for a preview: "" or "0" gives 100, "250" gives 100, and "20"
		// gives 20. A non-numeric value throws NumberFormatException.
		ga.setMaxResults(!_strMaxResults.equals("") && !_strMaxResults.equals("0") ? Math.min(Integer.parseInt(_strMaxResults), 100) : 100);
		GaData results = ga.execute();
		Vector<Object> vctHeader = new Vector<Object>();
		// Column headers follow the order of the cells in each row, so HEADER lines up with every
		// DATA row.
		for (GaData.ColumnHeaders ch : results.getColumnHeaders()) {
			vctHeader.add(ch.getName());
		}
		Vector<Object> vctData = new Vector<Object>();
		// getRows is null when the query matches nothing, which leaves DATA empty.
		if (results.getRows() != null) {
			for (List<String> row : results.getRows()) {
				vctData.add(new Vector<Object>(row));
			}
		}
		return result(vctHeader, vctData);
	}

	/** SERVICE_ACCOUNT_ID, P12_FILE and PROFILE_ID of the connection. */
	private String[] getConnectionParameters(int _intConnectionId, HashMap<String, String> _mapConnection) throws Exception {
		JiangUtils jUtils = new JiangUtils(_mapConnection, strUserName, true, strHomeDir);
		String[] arrResult = new String[] { "", "", "" };
		// The connection string is split on "#". For example,
		// "SERVICE_ACCOUNT_ID=a#P12_FILE=b#PROFILE_ID=c" gives {"a","b","c"}, and an item that is
		// absent stays "".
		for (String strItem : jUtils.getConnectionMap(_intConnectionId, _mapConnection, strHomeDir).get("string-conexao").split("#")) {
			if (strItem.startsWith("SERVICE_ACCOUNT_ID=")) {
				arrResult[0] = strItem.split("=")[1];
			} else if (strItem.startsWith("P12_FILE=")) {
				arrResult[1] = strItem.split("=")[1];
			} else if (strItem.startsWith("PROFILE_ID=")) {
				arrResult[2] = strItem.split("=")[1];
			}
		}
		return arrResult;
	}

	/** The Analytics client of a service account with a P12 key, through JETL's proxy when asked. */
	private Analytics getAnalytics(String _strP12File, String _strServiceAccountEmail, boolean _blnUseProxy) throws Exception {
		JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
		HttpTransport httpTransport;
		// The proxy is looked up only when asked for; a null proxy falls back to the direct
		// transport.
		Proxy proxy = _blnUseProxy ? new JiangUtils(mapConnection, strUserName, true, strHomeDir).getProxy(strHomeDir) : null;
		if (proxy != null) {
			// The proxied transport trusts Google's certificate store, the same trust used by
			// newTrustedTransport on the direct path.
			httpTransport = new NetHttpTransport.Builder().trustCertificates(GoogleUtils.getCertificateTrustStore()).setProxy(proxy).build();
		} else {
			httpTransport = GoogleNetHttpTransport.newTrustedTransport();
		}
		// The credential requests every Analytics scope, so one client serves management, metadata
		// and report calls.
		GoogleCredential credential = new GoogleCredential.Builder().setTransport(httpTransport).setJsonFactory(jsonFactory)
				.setServiceAccountId(_strServiceAccountEmail).setServiceAccountPrivateKeyFromP12File(new File(_strP12File))
				.setServiceAccountScopes(AnalyticsScopes.all()).build();
		return new Analytics.Builder(httpTransport, jsonFactory, credential).setApplicationName("JETL").build();
	}

	private static LinkedHashMap<String, Object> result(Vector<Object> _vctHeader, Vector<Object> _vctData) {
		// A LinkedHashMap keeps HEADER before DATA when the map is iterated.
		LinkedHashMap<String, Object> mapResult = new LinkedHashMap<String, Object>();
		mapResult.put("HEADER", _vctHeader);
		mapResult.put("DATA", _vctData);
		return mapResult;
	}
}
