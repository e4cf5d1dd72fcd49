/*
 * Runs one preview word in a child process and reports to the parent through the standard streams.
 * execute reads the server conf properties from the home dir, splits the client input on "||" and
 * hands the fields to run. run treats field 0 as the user name and usually field 1 as a connection
 * id, then calls the Google Analytics, Twitter, SharePoint or MS Graph helper the word names.
 * execute serializes whatever run returns, or prints the marker error line when anything is
 * thrown. The marker table in marker decides both which words are accepted and what prefixes their
 * error line.
 */
package com.alnora.etl.common;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.microsoft.schemas.sharepoint.soap.ListsSoap;
import com.panxoloto.sharepoint.rest.PLGSharepointClient;

import twitter4j.GeoLocation;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The children that the socket protocol starts as launcherJETL "word" "client input" to preview
 * Google Analytics, Twitter, SharePoint and MS Teams data. Each prints its result on stdout as
 * "JETL OBJECT BEGIN - <Base64 of the serialized object> - END OBJECT", or its error on stderr as
 * "<marker> - [Result] - <message>", the lines JiangETLMultiServerProtocol reads.
 */
public class JETLSimulateUtils {

	/** True for the words this class runs. */
	public static boolean isSimulateCommand(String _strWord) {
		// Recognition and the error marker come from the same switch, so a word added to marker
		// but not to run is accepted here and then fails in run with "Unknown command".
		return marker(_strWord) != null;
	}

	/**
	 * The "ga" words report under longer googleAnalytics* markers; every other word reports under
	 * its own name. Unknown words give null.
	 */
	private static String marker(String _strWord) {
		switch (_strWord) {
		case "gaView": return "googleAnalyticsView";
		case "gaQueryParameters": return "googleAnalyticsQueryParameters";
		case "gaSimulate": return "googleAnalyticsSimulate";
		case "twitterSimulate": return "twitterSimulate";
		case "sharePointList": return "sharePointList";
		case "sharePointListSimulate": return "sharePointListSimulate";
		case "msTeamsChatID": return "msTeamsChatID";
		default: return null;
		}
	}

	/** Runs the word on the client input; returns false when it failed (its error printed). */
	public static boolean execute(String _strWord, String _strInput) {
		try {
			String strHomeDir = launcherJETL.getHomeDir();
			HashMap<String, String> mapConnection = JiangUtilsV2.readConfProperties(strHomeDir + JiangConstants.strServerConfFile);
			// The -1 limit keeps trailing empty fields, so "admin||3||" gives ["admin", "3", ""]
			// and the later positional reads still find an empty last field instead of running
			// past the array.
			Object objResult = run(_strWord, _strInput.split("\\|\\|", -1), mapConnection, strHomeDir);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The stream is closed before toByteArray is read, so every buffered byte has been
			// flushed into baos by then.
			try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
				oos.writeObject(objResult);
			}
			// The basic Base64 encoder inserts no line breaks, so the whole object travels as a
			// single stdout line between the two markers.
			System.out.println("JETL OBJECT BEGIN - " + Base64.getEncoder().encodeToString(baos.toByteArray()) + " - END OBJECT");
			return true;
		} catch (Throwable ex) {
			// The parent skips one character after the marker.
			System.err.println(marker(_strWord) + " - [Result] -  " + ex.toString());
			// Any Throwable, including a too-short input array, ends here: the caller gets false
			// and the parent reads the stderr line.
			return false;
		}
	}

	private static Object run(String _strWord, String[] _arrInput, HashMap<String, String> _mapConnection, String _strHomeDir) throws Exception {
		Logger logger = new Logger();
		String strUserName = _arrInput[0];
		// Built for every word, though only the Twitter and SharePoint words use it, to turn the
		// connection id in field 1 into a connection map.
		JiangUtils jUtils = new JiangUtils(_mapConnection, strUserName, true, _strHomeDir);
		switch (_strWord) {
		case "gaView":
			return new GoogleAnalyticsUtils(_mapConnection, strUserName, _strHomeDir, logger).getGoogleAnalyticsViews(_arrInput[1], _arrInput[2], false);
		case "gaQueryParameters":
			return new GoogleAnalyticsUtils(_mapConnection, strUserName, _strHomeDir, logger).getGoogleAnalyticsQueryParameters(Integer.parseInt(_arrInput[1]), false, _mapConnection);
		case "gaSimulate":
			// Fields 2 to 12 are passed on in order, so the input needs at least 13 fields; fewer
			// throw ArrayIndexOutOfBoundsException, which execute reports as an error.
			return new GoogleAnalyticsUtils(_mapConnection, strUserName, _strHomeDir, logger).getGoogleAnalyticsSimulation(Integer.parseInt(_arrInput[1]), false,
					_arrInput[2], _arrInput[3], _arrInput[4], _arrInput[5], _arrInput[6], _arrInput[7], _arrInput[8], _arrInput[9], _arrInput[10], _arrInput[11], _arrInput[12],
					_mapConnection, _strHomeDir);
		case "twitterSimulate":
			// Fields 2 to 7 are the start date, end date, search text, language, result type and
			// geo string, in that order.
			return twitterSimulate(jUtils.getConnectionMap(Integer.parseInt(_arrInput[1]), _mapConnection, _strHomeDir), _arrInput[2], _arrInput[3], _arrInput[4], _arrInput[5], _arrInput[6], _arrInput[7]);
		case "sharePointList":
		// Both words authenticate the same way and differ only in the final call: the list
		// catalogue or the items of one list.
		case "sharePointListSimulate": {
			SharePointUtils sharePointUtils = new SharePointUtils();
			HashMap<String, String> mapConnectionTmp = jUtils.getConnectionMap(Integer.parseInt(_arrInput[1]), _mapConnection, _strHomeDir);
			String strURL = mapConnectionTmp.get("string-conexao");
			if ("SHAREPOINT".equals(mapConnectionTmp.get("tipo-conexao"))) {
				if (!strURL.endsWith("_vti_bin/Lists.asmx")) {
					strURL += strURL.endsWith("/") ? "_vti_bin/Lists.asmx" : "/_vti_bin/Lists.asmx";
				}
				ListsSoap port = sharePointUtils.sharePointListsAuth(mapConnectionTmp.get("usuario"), mapConnectionTmp.get("senha"), strURL);
				if (_strWord.equals("sharePointList")) {
					return sharePointUtils.getSharePointListAndView(port);
				}
				// Field 2 is the list, field 3 the comma-separated columns and field 4 is passed
				// on after them; the fixed "100" goes to the helper as given.
				return sharePointUtils.displaySharePointListItems(port, _arrInput[2], "100", columns(_arrInput[3]), _arrInput[4], "", "", "", "", true);
			}
			PLGSharepointClient wrapper;
			// A "||JETL||" in the URL splits it in two: the first part is the id handed to
			// MSGraphUtils.getToken, the second the site URL. The token reply is split the same
			// way and its fields 1 to 4 feed the SharePoint token and the client.
			if (strURL.indexOf("||JETL||") > -1) {
				String[] arrParameters = strURL.split("\\|\\|JETL\\|\\|", -1);
				MSGraphUtils msGraphUtils = new MSGraphUtils(logger, _mapConnection, strUserName, _strHomeDir);
				String[] arrToken = msGraphUtils.getToken(Integer.parseInt(arrParameters[0])).split("\\|\\|JETL\\|\\|", -1);
				String strTokenSharePoint = msGraphUtils.getTokenSharePoint365(arrToken[3], arrToken[2], arrToken[1], arrParameters[1]).split("\\|\\|JETL\\|\\|", -1)[0];
				wrapper = sharePointUtils.sharePointAuth365(arrToken[3], arrToken[4], arrParameters[1], strTokenSharePoint, _mapConnection, strUserName);
			} else {
				// Without the separator the connection's own user and password are used, with an
				// empty token.
				wrapper = sharePointUtils.sharePointAuth365(mapConnectionTmp.get("usuario"), mapConnectionTmp.get("senha"), strURL, "", _mapConnection, strUserName);
			}
			if (_strWord.equals("sharePointList")) {
				return sharePointUtils.getSharePointListAndView365(wrapper);
			}
			return sharePointUtils.displaySharePointListItems365(wrapper, _arrInput[2], _arrInput[4], columns(_arrInput[3]), true, "100", _arrInput[5],
					_arrInput.length > 6 && _arrInput[6].equals("S"));
		}
		case "msTeamsChatID":
			return new MSGraphUtils(logger, _mapConnection, strUserName, _strHomeDir).getChatId(Integer.parseInt(_arrInput[1]), _mapConnection, strUserName, _strHomeDir, "", _arrInput[2]);
		default:
			throw new Exception("Unknown command " + _strWord);
		}
	}

	/**
	 * Null or empty gives an empty list; "A,B" gives [A, B]. Values are not trimmed, so "A, B"
	 * keeps the leading space of " B".
	 */
	private static ArrayList<String> columns(String _strColumns) {
		ArrayList<String> lstColumns = new ArrayList<String>();
		if (_strColumns != null && !_strColumns.equals("")) {
			for (String strColumn : _strColumns.split(",")) {
				lstColumns.add(strColumn);
			}
		}
		return lstColumns;
	}

	/** The first page (up to 100 tweets) of the search as the TWITTER job builds it: HEADER and DATA. */
	private static Object twitterSimulate(HashMap<String, String> _mapConnectionTmp, String _strStartDate, String _strEndDate, String _strSearch,
			String _strLanguage, String _strResultType, String _strGeoLocation) throws Exception {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		// Access token and secret come from the connection's user and password; the consumer key
		// and secret come from "#"-separated items in the connection string, e.g.
		// "CONSUMER_KEY=k#CONSUMER_SECRET=s". Items with other prefixes are ignored.
		cb.setDebugEnabled(false).setOAuthAccessToken(_mapConnectionTmp.get("usuario")).setOAuthAccessTokenSecret(_mapConnectionTmp.get("senha"));
		for (String strParameter : _mapConnectionTmp.get("string-conexao").split("#")) {
			if (strParameter.startsWith("CONSUMER_KEY=")) {
				cb.setOAuthConsumerKey(strParameter.substring("CONSUMER_KEY=".length()));
			} else if (strParameter.startsWith("CONSUMER_SECRET=")) {
				cb.setOAuthConsumerSecret(strParameter.substring("CONSUMER_SECRET=".length()));
			}
		}
		Twitter twitter = new TwitterFactory(cb.build()).getInstance();
		Query query = new Query(_strSearch);
		// An empty string means no filter for that field.
		if (!_strStartDate.equals("")) query.setSince(_strStartDate);
		if (!_strEndDate.equals("")) query.setUntil(_strEndDate);
		if (!_strLanguage.equals("")) query.setLang(_strLanguage);
		// valueOf needs the exact enum constant name; any other text throws
		// IllegalArgumentException and becomes the error line.
		if (!_strResultType.equals("")) query.setResultType(Query.ResultType.valueOf(_strResultType));
		// The geo string is "latitude#longitude#radius#unit", e.g. "-23.5#-46.6#10#km". Any other
		// number of parts sets no geocode, and any unit other than "km" is taken as miles.
		String[] arrGeo = _strGeoLocation.split("#");
		if (arrGeo.length == 4) {
			query.setGeoCode(new GeoLocation(Double.valueOf(arrGeo[0]), Double.valueOf(arrGeo[1])), Double.valueOf(arrGeo[2]), arrGeo[3].equals("km") ? Query.Unit.km : Query.Unit.mi);
		}
		// Only one search call is made, so the preview holds at most this one page of 100 tweets.
		query.setCount(100);
		QueryResult result = twitter.search(query);
		Vector<Object> vctHeader = new Vector<Object>(java.util.List.of("ID", "CREATED_AT", "SCREEN_NAME", "RETWEET_FLAG", "SOURCE", "RETWEET_COUNT",
				"FAVORITE_COUNT", "GEO_LOCATION", "REPLY_SCREEN_NAME", "IS_FAVORITED", "IS_POSSIBLY_SENSITIVE", "TEXT", "SEARCH_TEXT"));
		Vector<Object> vctData = new Vector<Object>();
		for (Status tweet : result.getTweets()) {
			Vector<Object> vctRow = new Vector<Object>();
			vctRow.add(String.valueOf(tweet.getId()));
			// A new formatter per tweet, in the JVM's default time zone.
			vctRow.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tweet.getCreatedAt()));
			vctRow.add(tweet.getUser().getScreenName());
			vctRow.add(String.valueOf(tweet.isRetweet()));
			vctRow.add(tweet.getSource());
			vctRow.add(String.valueOf(tweet.getRetweetCount()));
			vctRow.add(String.valueOf(tweet.getFavoriteCount()));
			// String.valueOf turns a missing location into the text "null", while the reply screen
			// name below stays a real null.
			vctRow.add(String.valueOf(tweet.getGeoLocation()));
			vctRow.add(tweet.getInReplyToScreenName());
			vctRow.add(String.valueOf(tweet.isFavorited()));
			vctRow.add(String.valueOf(tweet.isPossiblySensitive()));
			vctRow.add(tweet.getText());
			vctRow.add(_strSearch);
			vctData.add(vctRow);
		}
		// LinkedHashMap keeps HEADER ahead of DATA; the header names are in the same order as the
		// values added to each row.
		LinkedHashMap<String, Object> mapResult = new LinkedHashMap<String, Object>();
		mapResult.put("HEADER", vctHeader);
		mapResult.put("DATA", vctData);
		return mapResult;
	}
}
